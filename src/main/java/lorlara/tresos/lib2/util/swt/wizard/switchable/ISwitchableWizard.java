package lorlara.tresos.lib2.util.swt.wizard.switchable;

import org.eclipse.jface.wizard.IWizard;

/**
 * Wizard whose pages are added on demand by an AbstractWizardSwitcher.
 */
public interface ISwitchableWizard extends IWizard {

	/**
	 * Whether pages are added to this wizard.
	 */
	boolean isPagesAdded();

	/**
	 * Whether or not the pages are complete.
	 */
	boolean arePagesComplete();
}
