/*
 * Lets a wizard page hand the flow over to a nested switchable wizard that the subclass supplies.
 * Next opens that wizard's starting page, adding its pages on first request. This page counts as
 * complete only when its own state and all of the nested wizard's pages are complete.
 */
package lorlara.tresos.lib2.util.swt.wizard.switchable;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

public abstract class AbstractWizardSwitcher extends WizardPage {

	protected AbstractWizardSwitcher(String pageName) {
		super(pageName);
	}

	protected AbstractWizardSwitcher(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	protected abstract ISwitchableWizard getDynamicWizard();

	@Override
	public boolean canFlipToNextPage() {
		return (getDynamicWizard() != null) && (getDynamicWizard().getPageCount() > 0);
	}

	@Override
	public IWizardPage getNextPage() {
		ISwitchableWizard wizard = getDynamicWizard();
		if (wizard == null) {
			return null;
		}

		// Pages are added lazily and only once, so pressing Next again does not add them a second
		// time.
		if (!wizard.isPagesAdded()) {
			getDynamicWizard().addPages();
		}

		// after pages are added
		return wizard.getStartingPage();
	}

	@Override
	public boolean isPageComplete() {
		boolean superResult = super.isPageComplete();

		ISwitchableWizard wizard = getDynamicWizard();
		if (wizard == null) {
			return superResult;
		}

		return superResult && wizard.arePagesComplete();
	}

}
