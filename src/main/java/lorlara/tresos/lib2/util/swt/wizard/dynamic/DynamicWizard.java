package lorlara.tresos.lib2.util.swt.wizard.dynamic;

import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.swt.wizard.switchable.ISwitchableWizard;

import java.util.List;
import java.util.Vector;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;

/**
 * A wizard containing dynamic pages. This class can be used to add 
 * dynamic pages that are correctly initialized at runtime. The
 * implementation animated with this interface must ensure that the 
 * correct list of pages is provided 
 *
 */
public class DynamicWizard extends Wizard implements ISwitchableWizard {
	
	/** the general page for the dynamic wizard pages */
	protected IWizardPage m_generalPage;
	
	/** the dynamic pages added to the wizard */
	private List<IWizardPage> m_pages = new Vector<IWizardPage>();
	
	/** should the next and previous buttons be forced? */
	private boolean m_forcePreviousAndNextButtons = false;
	
	/** finish even when the pages are not complete? */
	private boolean m_canFinishOnPageErrors = false;

	
	/**
	 * @param newGeneralPage
	 *            the general page for the wizard
	 */
	public DynamicWizard(IWizardPage newGeneralPage) {
		// The general page is not in m_pages. It only takes part in canFinish, the window title
		// and dispose.
		this.m_generalPage = newGeneralPage;
	}
	
	/**
	 * Disposes the wizard resources.
	 */
	@Override
    public void dispose() {
		// Disposes all dynamic pages, then the general page. Both are cleared, so a second dispose
		// call does nothing further.
		synchronized (m_pages) {
			for (int i = 0; i < m_pages.size(); ++i) {
				m_pages.get(i).dispose();
			}
			m_pages.clear();		
			
			if (m_generalPage != null) {
			    m_generalPage.dispose();
			}
			m_generalPage = null;
		}
        
		super.dispose();
    }
	
	/**
	 * @see lorlara.tresos.lib2.util.swt.wizard.switchable.ISwitchableWizard#isPagesAdded()
	 */
	public boolean isPagesAdded() {
		// Always true because pages arrive through addPage rather than through addPages.
		return true;
	}
	
	/**
	 * @see lorlara.tresos.lib2.util.swt.wizard.switchable.ISwitchableWizard#addPages()
	 */
	public void addPages() {
		// do nothing!
	}
	
	/**
	 * @see org.eclipse.jface.wizard.Wizard#addPage(org.eclipse.jface.wizard.IWizardPage)
	 */
	public void addPage(IWizardPage page) {
		// Insertion order is the navigation order. A page added twice is found by indexOf at its
		// first position.
		m_pages.add(page);
		page.setWizard(this);
	}
	
	/**
	 * @see org.eclipse.jface.wizard.Wizard#removePage(org.eclipse.jface.wizard.IWizardPage)
	 */
	public void removePage(IWizardPage page) {
        // The page is disposed even if it was not in the list.
        m_pages.remove(page);
        page.dispose();
	}
	
	/**
	 * @see org.eclipse.jface.wizard.Wizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		// Example with three pages: index 2 and unknown pages (index -1) give null, and index 0
		// gives the page at index 1.
		int index = m_pages.indexOf(page);
		if (index == (m_pages.size() - 1) || index == -1) {
            // last page or page not found
            return null;
        }
        return m_pages.get(index + 1);
	}

	/**
	 * @see org.eclipse.jface.wizard.Wizard#getPage(java.lang.String)
	 */
	public IWizardPage getPage(String name) {
		for (int i = 0; i < m_pages.size(); ++i) {
			// get the page 
			IWizardPage page = m_pages.get(i);
			
			// assume that the name is stored in the name tag of the page
			String pageName = page.getName();
			// Returns the first page whose name matches.
			if (pageName.equals(name)) {
				return page;
			}
		}
		
		// no page found
		return null;
	}
	
	/**
	 * @see org.eclipse.jface.wizard.Wizard#getPageCount()
	 */
	public int getPageCount() {
		return m_pages.size();
	}
	
	/**
	 * @see org.eclipse.jface.wizard.Wizard#getPages()
	 */
	public IWizardPage[] getPages() {
		return m_pages.toArray(new IWizardPage[0]);
	}
	
	/**
	 * @see org.eclipse.jface.wizard.Wizard#getPreviousPage(org.eclipse.jface.wizard.IWizardPage)
	 */
	public IWizardPage getPreviousPage(IWizardPage page) {
		int index = m_pages.indexOf(page);
		if (index == 0 || index == -1) {
            // first page or page not found
            return null;
        }
        return m_pages.get(index - 1);
	}
	
	/**
	 * @see org.eclipse.jface.wizard.Wizard#getStartingPage()
	 */
	public IWizardPage getStartingPage() {
		if (m_pages.size() == 0) {
			return null;
		}
		
		return m_pages.get(0);
	}
	
	/**
	 * @see org.eclipse.jface.wizard.Wizard#needsPreviousAndNextButtons()
	 */
	public boolean needsPreviousAndNextButtons() {
		// Next and Previous are shown for two or more pages, or when forced.
		return m_forcePreviousAndNextButtons || (m_pages.size() > 1);
	}

	/**
	 * @see org.eclipse.jface.wizard.Wizard#createPageControls(org.eclipse.swt.widgets.Composite)
	 */
	public void createPageControls(Composite pageContainer) {
		// do nothing on purpose!
	}   
	
	/**
	 * @param force true to force the wizard needing the next/previous buttons
	 */
	public void setForcePreviousAndNextButtons(boolean force) {
		m_forcePreviousAndNextButtons = force;
	}
	/**
	 * @see org.eclipse.jface.wizard.Wizard#canFinish()
	 */
	public boolean canFinish() {
		/* If the configuration page doesn't allow to finish ? */
		if ((m_generalPage != null) && !m_generalPage.isPageComplete()) {
		    return false;
		}
	
		// An incomplete general page blocks finishing even when m_canFinishOnPageErrors is set.
		// arePagesComplete runs first, so error messages are refreshed either way.
		return arePagesComplete() || isCanFinishOnPageErrors();
	}
	
	/**
	 * @return true if all pages are correct and complete
	 */
	public boolean arePagesComplete() {
		// Every page is checked, with no early exit, so each container re-validates. The last
		// incomplete page's message is used unless the current page is incomplete.
		boolean pagesComplete = true;
		
		String errorMsg = null;
		String currentPageMsg = null;
		
		for (IWizardPage page : m_pages) {
            if (!page.isPageComplete()) {
            	pagesComplete = false;
            	errorMsg = page.getErrorMessage();
            	if (page instanceof DynamicWizardPageContainer) {
		       		if (((DynamicWizardPageContainer) page).isCurrentPage()) {
		       			currentPageMsg = errorMsg;
		       		} 	
            	}
            } 
        }
		
		// the message of the current page has priority! 
		if (currentPageMsg != null) {
			errorMsg = currentPageMsg;
		}
		
		// update all pages with the page error message
		for (IWizardPage otherPage : m_pages) {
            // All containers show the same message. When every page is complete it is null, which
            // clears the old messages.
            if (otherPage instanceof DynamicWizardPageContainer) {
            	((DynamicWizardPageContainer) otherPage).setErrorMessage(errorMsg);
            }
        }
		
		return pagesComplete;
	}
	/**
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		// Always returns true, so the dialog closes even when a page failed; the failure is only
		// logged.
		OperationStatus status = OperationStatus.getOkStatus();
		finishWizardPages(status);	
		
		// issue the error message if the status is not ok
		if (!status.isOk()) {
			ErrorLog.INSTANCE.log(status);
		}
		
		return true;
	}
	
	/**
	 * correctly finish all added wizard pages 
	 *
	 */
	private void finishWizardPages(OperationStatus status) {
		// Pages finish in list order, and each one is disposed right after it succeeds. The first
		// non-ok status stops the loop, leaving later pages unfinished and undisposed.
		for (IWizardPage page : m_pages) { 
			if (page instanceof DynamicWizardPageContainer) {
				DynamicWizardPageContainer dynamicPage = (DynamicWizardPageContainer) page;
				
				dynamicPage.performFinish(status);

            	// when the performFinish return an error, stop the update process
            	if (!status.isOk()) {
            		return;
            	}
            
            	// dispose the dynamic page 
            	dynamicPage.dispose();
            }
        }
	}
	
	/**
	 * @see org.eclipse.jface.wizard.Wizard#performCancel()
	 */
	public boolean performCancel() {
		OperationStatus status = OperationStatus.getOkStatus();
		clearWizardPages(status);
		
		// issue the error message if the status is not ok
		if (!status.isOk()) {
			ErrorLog.INSTANCE.log(status);
		}
		
		return super.performCancel();
	}
	
	/**
	 * logic to clear all pages
	 * 
	 * @param status
	 * 		the operation status
	 */
	public void clearWizardPages(OperationStatus status) { 
		// Every container is cancelled and disposed regardless of errors. Non-container pages are
		// disposed and dropped from the list.
		synchronized (m_pages) {
			if (m_pages.isEmpty()) {
				return;
			}
			
			for (IWizardPage page : m_pages) {
				if (page instanceof DynamicWizardPageContainer) {
					DynamicWizardPageContainer dynamicPage = (DynamicWizardPageContainer) page;
					
					dynamicPage.performCancel(status);
					
					dynamicPage.dispose();
	            } else {
					page.dispose();
	            }
	        }
			
			m_pages.clear();
		}
	}

	@Override
	public String getWindowTitle() {
		// An explicitly set title wins. Otherwise the general page's title is used, or "" when
		// there is no general page.
		if (super.getWindowTitle() != null) {
			return super.getWindowTitle();
		}
		
		return (m_generalPage != null) ? m_generalPage.getTitle() : "";
	}
	
	/**
	 * @param canFinish set to true to be able to finish the wizard in case of page errors
	 */
	public void setCanFinishOnPageErrors(boolean canFinish) {
		m_canFinishOnPageErrors = canFinish;
	}
	
	/**
	 * @return true to be able to finish the wizard in case of page errors
	 */
	public boolean isCanFinishOnPageErrors() {
		return m_canFinishOnPageErrors;
	}
	
}
