package lorlara.tresos.lib2.util.swt.wizard.dynamic;

import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.util.OperationStatus;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 *
 * Container class for the dynamiuc wizard page. It simply forwards all requests
 * in the wizard page lifecycle to the class containing the actual data
 * 
 */
public class DynamicWizardPageContainer extends WizardPage 
	implements AbstractDynamicWizardPage.IDynamicWizardPageListener {
	
	/** the data providing class */
	private AbstractDynamicWizardPage m_pageData = null;
	
	/**
	 * @see org.eclipse.jface.wizard.WizardPage#WizardPage(java.lang.String)
	 * @param pageData
	 * 			the base page providing the actual data 
	 */
	public DynamicWizardPageContainer(AbstractDynamicWizardPage pageData){
		// The page data must already be initialised, because init() registers a listener and that
		// throws otherwise.
		super(pageData.getPageName());
		
		m_pageData = pageData;
		init();
	}
	
	/**
	 * initialize the content
	 */
	protected final void init() {
		// Lets content changes in the page data update this page's completeness and message.
		m_pageData.addDynamicWizardPageListener(this);
		
		// Title, message and image are applied only when non-null, leaving the WizardPage defaults
		// otherwise.
		if (m_pageData.getTitle() != null) {
			setTitle(m_pageData.getTitle());
		}
		if (m_pageData.getMessage() != null) {
			setMessage(m_pageData.getMessage());
		}
		if (m_pageData.getImageDescriptor() != null) {
			setImageDescriptor(m_pageData.getImageDescriptor());
		}
	}   
	
	/**
	 * @see org.eclipse.jface.wizard.WizardPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		OperationStatus status = OperationStatus.getOkStatus();
		
		// create the control
		Control control = m_pageData.createControl(parent, status);
		
		// A failed status is logged, but the returned control is still installed.
		if (!status.isOk()) {
			ErrorLog.INSTANCE.log(status);
		}
		
		// set the control to be used
		setControl(control);
	}
	
	/**
	 * @see org.eclipse.jface.wizard.WizardPage#isPageComplete()
	 */
	public boolean isPageComplete() {
		// get the content that indicates whether the dialog is complete
		String result = m_pageData.checkPageContent();
		// Re-validates on every call and updates the error message as a side effect, ignoring the
		// flag stored by setPageComplete.
		setErrorMessage(result);
		return (result == null);
	}
	
	/**
	 * called to cancel this page. Implementations should reset to 
	 * a clean state. 
	 * 
	 * @param status
	 * 			contains the operation status
	 */
	public void performCancel(OperationStatus status) {
		m_pageData.performCancel(status);
	}

	/**
	 * called to finish the dialog
	 * 
	 * @param status
	 * 			  the operation status- when not ok upon
	 * 			  return the operation is skipped for the
	 * 			  definitive soure
	 */
	public void performFinish(OperationStatus status) {
		m_pageData.performFinish(status);
	}
	
	/**
	 * @see AbstractDynamicWizardPage.IDynamicWizardPageListener#notifyPageChange()
	 */
	public void notifyPageChange() {
		// the page changes in the content
		// update the content accordingly and provide feedback to the 
		// user of the incorrect changes
		String errorMessage = m_pageData.checkPageContent();
		
		boolean complete = (errorMessage == null);
		// setPageComplete lets JFace refresh the wizard buttons while this page is current.
		setPageComplete(complete);
		setErrorMessage(errorMessage);
	}
	
	public void pageSelected() {
		// when the page is selected forward it to the relevant page
		m_pageData.pageSelected();
	}
	
	/**
	 * The wizard dialog shows a page through setVisible(true): the page is selected then.
	 * 
	 * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			pageSelected();
		}
	}
	
	@Override
	public boolean canFlipToNextPage() {
		// Allows moving on whenever a next page exists, even if this page is incomplete, unlike
		// the WizardPage default.
		return (getNextPage() != null);
	}
	
	/** 
	 * @return true when the page is the current active page
	 */
	public boolean isCurrentPage() {
		// Widened to public so DynamicWizard can give the current page's error message priority.
		return super.isCurrentPage();
	}
}
