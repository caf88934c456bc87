package lorlara.tresos.lib2.util.swt;

import lorlara.tresos.lib2.platform.FrameworkException;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;

/**
 * Provides some useful methods for workbench components.
 * 
 */
public class WorkbenchShortcuts {

  /**
   * Returns the workbench.
   * 
   * @return The workbench.
   */
  public static IWorkbench getWorkbench() {
    return PlatformUI.getWorkbench();
  }

  /**
   * Returns the display of the workbench - useful for displaying dialogs
   * in the workbench environment.
   * 
   * @return The display of the workbench.
   * @throws FrameworkException Thrown in case no Workbench exists.
   */
  public static Display getDisplay() throws FrameworkException {
    IWorkbench wb = getWorkbench();
    if (wb != null) {
      // This is the workbench's own display, not necessarily Display.getDefault.
      return wb.getDisplay();
    } else {
      throw new FrameworkException("Workbench is null.");
    }

  }

  /**
   * Gets active selection of specified <b>part</b> by {@link IWorkbenchPart}.
   * 
   * @param part The part.
   * @return The selection or <code>null</code> if no selection provider available.
   */
  public static ISelection getActiveSelection(IWorkbenchPart part) {
    // A missing part, site or provider each yield null, so null means no selection source rather
    // than an empty selection.
    if (part == null) {
      return null;
    }
    IWorkbenchPartSite site = part.getSite();
    if (site == null) {
      return null;
    }
    ISelectionProvider selectionProvider = site.getSelectionProvider();
    if (selectionProvider == null) {
      return null;
    }
    return selectionProvider.getSelection();
  }

}
