/*
 * Static helpers for the form widgets. They set background colors from an OperationStatus, give
 * icons for numeric type codes, and build overlay icons cached per base image and corner names.
 * They also scroll a control into view inside its ScrolledComposite. Color changes and scrolling
 * run in UI.run bodies that recheck null and disposal. getOverlayImage layers the corners one at a
 * time and registers the result with Images under a key, so later calls with the same arguments
 * reuse it.
 */
package lorlara.tresos.lib2.form.swt;

import lorlara.tresos.lib2.job.AbstractWorkerJob;
import lorlara.tresos.lib2.job.WorkerThread;
import lorlara.tresos.lib2.platform.Colors;
import lorlara.tresos.lib2.platform.Images;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.swt.IR;
import lorlara.tresos.lib2.util.swt.OverlayImageIcon;
import lorlara.tresos.lib2.util.swt.RIR;
import lorlara.tresos.lib2.util.swt.UI;

import java.awt.Rectangle;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A helper class that provide common helper functions.
 * 
 */
public class SWTHelper {
    /**
     * Set error colors.
     * 
     * @param widget the row edit widget to set error color
     * @param s the operation status
     */
    public static void setErrors(Control widget, OperationStatus s) {
        // A null status paints the normal active background, as does a status that is neither
        // error nor warning; error wins when both are set.
        if (s == null) {    
            SWTHelper.setColor(widget, "actbg", Colors.COLOR_ACTIVE_BG);
        } else if (s.isError()) {
            SWTHelper.setColor(widget, "error", Colors.COLOR_ERROR);
        } else if (s.isWarning()) {
            SWTHelper.setColor(widget, "warm", Colors.COLOR_WARNING);
        } else {
            SWTHelper.setColor(widget, "actbg", Colors.COLOR_ACTIVE_BG);
        }
    }
    
    /**
     * Colors are looked up by key through Colors.getColor on the widget's display; the body holds
     * the widget's monitor while checking disposal and setting the background.
     */
    private static void setColor(final Control widget, final String key, final RGB color) {
        UI.run(new IR() {
            public void r() {
                if (widget == null) return;
                synchronized (widget) {
                    if (widget.isDisposed()) return;
                    widget.setBackground(Colors.getColor(widget.getDisplay(), key, color));
                }
            }});
    }
    
    /**
     * Several codes share an icon (0, 11 and 13 a file, 8 and 12 a folder), and any unlisted code,
     * such as 10, throws IllegalArgumentException.
     */
    public static Image getTypeImage(int type) {
        switch (type) {
        	case 0:
        	case 11:
        	case 13:
        	    return Images.getIcon("file_obj.gif");
        	
        	case 8:
        	case 12:
        		return Images.getIcon("fldr_obj.gif");
        		
        	case 1:
        	    return Images.getIcon("numbersheet.gif");

        	case 2:
                return Images.getIcon("floatsheet.gif");

        	case 3:
        	    return Images.getIcon("generic_xml_obj.gif");
                
        	case 7:
        	case 14:
        	    return Images.getIcon("datasheet.gif");

        	case 4:
        	    return Images.getIcon("javadoc_location_attrib.gif");
        	    
        	case 6:
        	    return Images.getIcon("copy_edit.gif");
        	    
        	case 15:
                return Images.getIcon("file_obj_multiline.gif");
                    
        	case 5:
        	    return Images.getIcon("metharg_obj.gif");
        	    
        	case 9:
        		return Images.getIcon("info.gif");

        	default: throw new IllegalArgumentException("Unknown type " + type);
        }
    }
    
    public static Image getOverlayImage(String pluginId, Image baseImage, String topLeftImageName, String bottomLeftImageName, String topRightImageName, String bottomRightImageName) {
        // With no overlay names the base image is returned as is, even when it is null.
        if (topLeftImageName == null && bottomLeftImageName == null && topRightImageName == null && bottomRightImageName == null) return baseImage;
        
        if (baseImage == null) return null;
        
        if (pluginId == null) {
            pluginId = "lorlara.tresos.lib2.plugin";
        }
        
        // Cache key: the base image's toString followed by the four names in corner order, each
        // preceded by a colon and empty when null; with only topRight 'a.gif' the key ends in
        // ':::a.gif:'.
        StringBuilder sBuilder = new StringBuilder(baseImage.toString());
        sBuilder.append(":");
        if (topLeftImageName != null) sBuilder.append(topLeftImageName);
        sBuilder.append(":");
        if (bottomLeftImageName != null) sBuilder.append(bottomLeftImageName);
        sBuilder.append(":");
        if (topRightImageName != null) sBuilder.append(topRightImageName);
        sBuilder.append(":");
        if (bottomRightImageName != null) sBuilder.append(bottomRightImageName);
        
        String overlayIconName = sBuilder.toString();
        
        // On a hit the registered image is returned and no corner is built.
        Image img = Images.getPluginIcon(pluginId, overlayIconName);
        
        if (img == null) {
            img = baseImage;
            
            // overlay positions: 1 top left, 3 bottom left, 2 top right, 4 bottom right
            if (topLeftImageName != null) {
                // A corner whose descriptor is not found is skipped and the remaining corners
                // still apply.
                ImageDescriptor d = Images.getPlugInIconDescriptor(pluginId, topLeftImageName);
                if (d != null) {
                    img = new OverlayImageIcon(img, d, 1).createImage();
                }
            }
                
            if (bottomLeftImageName != null) {
                ImageDescriptor d = Images.getPlugInIconDescriptor(pluginId, bottomLeftImageName);
                if (d != null) {
                    Image oldImage = img;
                    img = new OverlayImageIcon(img, d, 3).createImage();
                    // Each intermediate image is disposed once the next layer replaces it; the
                    // base image is never disposed here.
                    if (oldImage != baseImage) oldImage.dispose();
                }
            }
            
            if (topRightImageName != null) {
                ImageDescriptor d = Images.getPlugInIconDescriptor(pluginId, topRightImageName);
                if (d != null) {
                    Image oldImage = img;
                    img = new OverlayImageIcon(img, d, 2).createImage();
                    if (oldImage != baseImage) oldImage.dispose();
                }
            }
            
            if (bottomRightImageName != null) {
                ImageDescriptor d = Images.getPlugInIconDescriptor(pluginId, bottomRightImageName);
                if (d != null) {
                    Image oldImage = img;
                    img = new OverlayImageIcon(img, d, 4).createImage();
                    if (oldImage != baseImage) oldImage.dispose();
                }
            }
                
            // Registered under the key so the same base image and names give back this image
            // instead of building a new one.
            Images.registerImage(pluginId, overlayIconName, img);
        }
        
        return img;
    }

    public static Image getOverlayImage(Image baseImage, String topLeftImageName, String bottomLeftImageName, String topRightImageName, String bottomRightImageName) {
        return SWTHelper.getOverlayImage("lorlara.tresos.lib2.plugin", baseImage, topLeftImageName, bottomLeftImageName, topRightImageName, bottomRightImageName);
    }
    
    /**
     * An unknown type code makes getTypeImage throw before any overlay is built.
     */
    public static Image getOverlayImage(int type, String topLeftImageName, String bottomLeftImageName, String topRightImageName, String bottomRightImageName) {
        Image baseImage = SWTHelper.getTypeImage(type);
        
        return SWTHelper.getOverlayImage(baseImage, topLeftImageName, bottomLeftImageName, topRightImageName, bottomRightImageName);
    }
    
    /**
     * Error wins over warning; with neither set the result is null, which getOverlayImage treats
     * as no overlay for that corner.
     */
    public static String getErrorMarker(boolean hasError, boolean hasWarning) {
        String errorMarker = null;
        if (hasError) {
            errorMarker = "marker_error.gif";
        } else if (hasWarning) {
            errorMarker = "marker_warning.gif";
        }
        return errorMarker;
    }
    
    /**
     * The codes of getTypeImage, except that 1 and 2 share one icon.
     */
    public static Image getLinkTypeImage(int type) {
        switch (type) {
        	case 0:
        	case 11:
        	case 13: return Images.getIcon("file_obj_link.gif");
        	
        	case 8:
        	case 12: return Images.getIcon("fldr_obj_link.gif");
        		
        	case 1:
        	case 2: return Images.getIcon("numbersheet_link.gif");

        	case 3: return Images.getIcon("generic_xml_obj_link.gif");
        		
        	case 7:
        	case 14: return Images.getIcon("datasheet_link.gif");
        	
        	case 4: return Images.getIcon("javadoc_location_attrib_link.gif");
        	
        	case 6: return Images.getIcon("copy_edit_link.gif");
        	
        	case 15: return Images.getIcon("file_obj_multiline_link.gif");
        	
        	case 5: return Images.getIcon("metharg_obj_link.gif");
        	
        	case 9:
        	    return Images.getIcon("info_link.gif");
        	default: throw new IllegalArgumentException("Unknown type " + type);
        }
    }
    
    
    /**
     * Runs the walk at once when the control is visible. Otherwise it schedules an asynchronous
     * worker job with a start delay of 50 that runs the same walk. A null control counts as not
     * visible, and the walk itself then returns early.
     */
    public static void scrollToView(final Control control, final Composite rootComposite) {
        
        final IR ir = new IR() {
            public void r() throws Exception {
                if (control == null || control.isDisposed() || rootComposite == null || rootComposite.isDisposed()) return;
                Control currentControl = control;
                // Offsets start at the control's own location and add each ancestor's location up
                // to the nearest ScrolledComposite, counting negative ancestor offsets as 0.
                int x = currentControl.getLocation().x;
                int y = currentControl.getLocation().y;
                currentControl = currentControl.getParent();
                if (currentControl == null) return;
                while (currentControl != null && !(currentControl instanceof ScrolledComposite)) {
                    x += (currentControl.getLocation().x > 0) ? currentControl.getLocation().x : 0;
                    y += (currentControl.getLocation().y > 0) ? currentControl.getLocation().y : 0;
                    // Collapsed Sections on the way are expanded so the control can be shown at
                    // all.
                    if (currentControl instanceof Section) {
                        Section section = (Section)currentControl;
                        if (!section.isExpanded()) {
                            section.setExpanded(true);
                        }
                    }
                    currentControl = currentControl.getParent();
                    // Reaching the top without a ScrolledComposite leaves nothing to scroll.
                    if (currentControl == null) return;
                }
                if (currentControl != null && !(currentControl instanceof ScrolledComposite)) return;
                ScrolledComposite scroller = (ScrolledComposite)currentControl;
                // The shown rectangle is the scroller's origin with its client area size. The
                // origin moves only when the control's point lies outside it. Example: origin
                // (0,0), client area 400x300 and control at (20,500) set the origin to (20,500).
                Rectangle shownContentRect = new Rectangle(scroller.getOrigin().x, scroller.getOrigin().y, scroller.getClientArea().width, scroller.getClientArea().height);
                if (!shownContentRect.contains(x, y)) {
                    scroller.setOrigin(x,y);
                }
            }};
            
            
            
        Boolean visible = UI.run(new RIR<Boolean>() {
            public Boolean rr() throws Exception {
                return control != null && control.isVisible();
            }}, true);

        if (visible) {
            UI.run(ir);
        } else {
            
            WorkerThread.scheduleAsyncWriter(
                    new AbstractWorkerJob("scroll to composite", false) {
                        public OperationStatus doRun() {
                            UI.run(ir);
                            return OperationStatus.getOkStatus();
                        }
                        
                        public long getStartDelay() {
                            return 50;
                        }
                    });
        }
    }
}
