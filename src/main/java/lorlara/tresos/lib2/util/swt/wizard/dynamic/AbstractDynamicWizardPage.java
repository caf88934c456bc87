package lorlara.tresos.lib2.util.swt.wizard.dynamic;

import lorlara.tresos.lib2.util.OperationStatus;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 *
 * Data containing class of a dynamic wizard page.
 * 
 */
public abstract class AbstractDynamicWizardPage {
	/** has the class been initialized? */
	private boolean m_initialized = false;
	
	/** the id of this class */
	private String m_id = "";
	
	/** the id of the preceding page */
	private String m_dependsOn = "";

	/** all listeners listening to dynamic page changes */
	private Vector<IDynamicWizardPageListener> m_dynamicWizardPageListeners = null;
	
	/** 
	 * default constructor 
	 */
	public AbstractDynamicWizardPage() {
		// The list is created eagerly so that add, remove and notify never see null.
		m_dynamicWizardPageListeners = new Vector<IDynamicWizardPageListener>();
	}
	
	/**
	 * initialize the page with the correct id and next page
	 * @param id the id of the class
	 * @param dependsOn the id of the preceding page
	 */
	public void init(String id,
			 	   	 String dependsOn,
			 	   	 OperationStatus status) {
		// May be called again and then overwrites both ids. Until it is called, the getters and
		// the listener methods throw.
		m_id = id;
		m_dependsOn = dependsOn;
					   	 
		m_initialized = true;
	}
	
	/**
	 * @return the id of this class
	 */
	public String getId() {
		if (!m_initialized) {
			throw new IllegalStateException("Class mut be initialized through the init-method");
		}
		return m_id;
	}
	
	/**
	 * @return the id of the page containing this page
	 */
	public String getDependsOn() {
		if (!m_initialized) {
			throw new IllegalStateException("Class mut be initialized through the init-method");
		}
		return m_dependsOn;
	}
	
	/**
	 * Used as the JFace page name by DynamicWizardPageContainer. DynamicWizard.getPage looks pages
	 * up by this name.
	 */
	public abstract String getPageName();
	
	/**
	 * Should create the control for this page
	 * 
	 * @param parent
	 *            the parent in which the control should be created
	 * @param status
	 * 			  the operation status- when not ok upon
	 * 			  return the operation is skipped for the
	 * 			  definitive soure
	 * @return the created control
	 */
	public abstract Control createControl(Composite parent, 
										  OperationStatus status);
	
	/**
	 * Should check whether the pages contens are valid for start up next pages
	 * 
	 * @return null when the content is correct, an error message when it is
	 *         incorrect
	 */
	public abstract String checkPageContent();
	
	/**
	 * @return the title of the page
	 */
	public abstract String getTitle();
	
	/**
	 * @return the intro message of the page
	 */
	public abstract String getMessage();
	
	/**
	 * @return the image to display for a page
	 */
	public abstract ImageDescriptor getImageDescriptor();
	
	/**
	 * called to cancel this page. Implementations should reset to 
	 * a clean state. 
	 * 
	 * @param status
	 * 			contains the operation status
	 */
	public abstract void performCancel(OperationStatus status);

	/**
	 * called to finish the dialog
	 * 
	 * @param status
	 * 			  the operation status- when not ok upon
	 * 			  return the operation is skipped for the
	 * 			  definitive soure
	 */
	public abstract void performFinish(OperationStatus status);
	
	/**
	 * called when this dynamic page has been selected by the user
	 * 
	 * default implementation is empty
	 */
	public void pageSelected() {
		
	}
	
	/**
	 * register a listeners for pages
	 * @param listener the listener to notify on changes of pages
	 */
	public void addDynamicWizardPageListener(IDynamicWizardPageListener listener) {
		// DynamicWizardPageContainer registers itself from its constructor, so init must run
		// before the page data is wrapped.
		if (!m_initialized) {
			throw new IllegalStateException("Class mut be initialized through the init-method");
		}
		
		m_dynamicWizardPageListeners.add(listener);
	}
	
	/**
	 * unregister a listener for pages
	 * @param listener the listener to no longer notify on changes of pages
	 */
	public void removeDynamicWizardPageListener(IDynamicWizardPageListener listener) {
		if (!m_initialized) {
			throw new IllegalStateException("Class mut be initialized through the init-method");
		}
		
		// Removes only the first occurrence, so a listener added twice stays registered once.
		m_dynamicWizardPageListeners.remove(listener);
	}
	
	/**
	 * A class listening for changes in wizard pages
	 */
    public interface IDynamicWizardPageListener {
        
    	/**
    	 * called when the associated dynamic wizard page is changed
    	 */
    	void notifyPageChange();
    }
 
	/**
	 * Subclasses call this when their content changes, so each container can re-check completeness
	 * and its error message.
	 */
	protected void notifyPageChange() {
		if (!m_initialized) {
			throw new IllegalStateException("Class mut be initialized through the init-method");
		}
		
		// The Vector iterator is fail-fast: a listener that adds or removes listeners during
		// notification causes a ConcurrentModificationException.
		Iterator<IDynamicWizardPageListener> iter = m_dynamicWizardPageListeners.iterator();
		while (iter.hasNext()) {
        	IDynamicWizardPageListener listener = iter.next();
        	listener.notifyPageChange();
        }
	}
}
