package lorlara.tresos.lib2.util.swt;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Helper for widget creation.
 */
public class SWTUtils {

    /**
     * Mouse button for {@link org.eclipse.swt.events.MouseEvent#button}:
     * left button.
     */
    public static final int MOUSE_BUTTON_LEFT = 1;
    /**
     * Mouse button for {@link org.eclipse.swt.events.MouseEvent#button}:
     * middle button.
     */
    public static final int MOUSE_BUTTON_MIDDLE = 2;
    /**
     * Mouse button for {@link org.eclipse.swt.events.MouseEvent#button}: right
     * button.
     */
    public static final int MOUSE_BUTTON_RIGHT = 3;

    /**
     * Answers the font height in pixels for the given Graphic object.
     *
     * @param d
     *            draw object, e.g. paraemt widget or a GC instance
     * @return the height in pixels
     */
    public static int getFontHeight(Drawable d) {
        // A GC holds a native resource and must be disposed after measuring.
        GC gc = new GC(d);
        int height = gc.getFontMetrics().getHeight();
        gc.dispose();
        return height;
    }

    /**
     * Answers the font width in pixels for the given Graphic object.
     *
     * @param d
     *            draw object, e.g. paraemt widget or a GC instance
     * @return the width in pixels
     */
    public static int getFontWidth(Drawable d) {
        GC gc = new GC(d);
        int width = gc.getFontMetrics().getAverageCharWidth();
        gc.dispose();
        return width;
    }

    /**
     * Answers the text width in pixels for a control with a given number of
     * characters.
     *
     * @param c
     *            control
     * @param chars
     *            character amount
     * @return the width in pixels
     */
    public static int getMaximumTextWidth(Control c, int chars) {
        // The int count is widened so that both overloads share one implementation.
        return getMaximumTextWidth(c, (long) chars);
    }

    /**
     * Answers the text width in pixels for a control with a given number of
     * characters.
     *
     * @param c
     *            control
     * @param chars
     *            character amount
     * @return the width in pixels
     */
    public static int getMaximumTextWidth(Control c, long chars) {
        // 'X' serves as a wide character. For example, chars = 10 measures "XXXXXXXXXX". A count
        // of zero or less measures the empty string.
        char maxWidthChar = 'X';
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < chars; i++) {
            text.append(maxWidthChar);
        }
        return getExpectedTextWidth(c, text.toString());
    }

    /**
     * Answers the text width in pixels for a control and a given text.
     *
     * @param c
     *            control
     * @param text
     *            text
     * @return the width in pixels
     */
    public static int getExpectedTextWidth(Control c, String text) {
        // The GC is created on the display, not the control, so the control's font is set
        // explicitly. The finally block disposes it even if measuring throws.
        GC gc = new GC(c.getDisplay());
        try {
            gc.setFont(c.getFont());
            return gc.stringExtent(text).x;
        } finally {
            gc.dispose();
        }
    }

    /**
     * Adds a separator to the given parent and layouts it with an appropriate
     * layout data.
     *
     * @param parent
     *            parent control
     * @param horizontalSpan
     *            for the layout
     * @return the created separator
     */
    public static Label addSeparator(Composite parent, int horizontalSpan) {
        final Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        final GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = horizontalSpan;
        separator.setLayoutData(gridData);
        return separator;
    }

    /**
     * Centers the given shell on the given display.
     *
     * @param shell
     *            the shell to be moved.
     */
    public static void centerShell(Shell shell) {
        Display display = shell.getDisplay();

        final int dWidth = display.getBounds().width;
        final int dHeight = display.getBounds().height;
        final int sWidth = shell.getSize().x;
        final int sHeight = shell.getSize().y;
        // For example, a 1920x1080 display and an 800x600 shell give (560, 240). A shell larger
        // than the display is clamped to 0, so its top-left corner stays on screen.
        int shellX = (dWidth - sWidth) / 2;
        if (shellX < 0) {
            shellX = 0;
        }
        int shellY = (dHeight - sHeight) / 2;
        if (shellY < 0) {
            shellY = 0;
        }
        shell.setLocation(shellX, shellY);

    }

    /**
     * Adds the control to a tab list of the parent. If the tab list does not
     * exist, it is created and the only entry is the given control.<br>
     * Be aware that it is not possible to add a control twice. In such a case,
     * tab navigation from this control fails.
     *
     * @param parent
     *            Parent composite.
     * @param c
     *            Control to be added to the parent's tab list.
     */
    public static void addToTabList(Composite parent, Control c) {
        if (c == null) {
            return;
        }
        // Only direct children are accepted, because a tab list may only hold the parent's
        // children.
        if (c.getParent() != parent) {
            throw new IllegalArgumentException(c + " not a child of " + parent);
        }

        Control[] newTabList = null;
        Control[] origTabList = parent.getTabList();
        boolean createNew = false;
        // When c is already in the list, createNew is set and the list shrinks to c alone. A
        // control therefore never appears twice.
        if (origTabList == null || origTabList.length < 1) {
            createNew = true;
        } else {
            for (Control tab : origTabList) {
                if (tab == c) {
                    createNew = true;
                    break;
                }
            }
        }

        if (createNew) {
            newTabList = new Control[1];
        } else {
            newTabList = new Control[origTabList.length + 1];
            System.arraycopy(origTabList, 0, newTabList, 0, origTabList.length);
        }
        // The new control goes last, and the sort then moves it to its position among the
        // children.
        newTabList[newTabList.length - 1] = c;
        orderAsDrawn(newTabList);
        parent.setTabList(newTabList);
    }

    private static void orderAsDrawn(Control[] array) {
        // The first element is used to find the parent, so the array must be non-empty and share
        // one parent.
        if (array == null || array.length == 0) // not null before firstElement
        {
            return;
        }
        Arrays.sort(array, new ControlComparator(array[0].getParent()));
    }

    /**
     * Enables a scrolled composite as suggested in the javadocs of
     * {@link ScrolledComposite}.
     *
     * @param scrolledComposite
     *            The currently used scrolled composite.
     * @param horizontalScrollIncrement
     *            scroll increment.
     * @param verticalScrollIncrement scoll increment
     * @see ScrolledComposite
     */
    public static void fixScrolledComposite(final ScrolledComposite scrolledComposite,
            final int horizontalScrollIncrement, final int verticalScrollIncrement) {
        // Both expand flags let the content fill the visible area whenever that area exceeds the
        // minimum size.
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);

        // ScrolledComposite's layout, which runs right after each Resize event, sets increments of
        // its own; so ours are set once the resize has been handled.
        scrolledComposite.addListener(SWT.Resize, new Listener() {
            @Override
            public void handleEvent(Event e) {
                e.display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (scrolledComposite.isDisposed()) {
                            return;
                        }
                        final Rectangle clientArea = scrolledComposite.getClientArea();
                        final ScrollBar verticalBar = scrolledComposite.getVerticalBar();
                        verticalBar.setIncrement(verticalScrollIncrement);
                        // A page step is the visible extent minus one line. For example, height 400
                        // with increment 20 gives 380, so one line stays visible after paging.
                        verticalBar.setPageIncrement(clientArea.height - verticalBar.getIncrement());
                        final ScrollBar horizontalBar = scrolledComposite.getHorizontalBar();
                        horizontalBar.setIncrement(horizontalScrollIncrement);
                        horizontalBar.setPageIncrement(clientArea.width - horizontalBar.getIncrement());
                    }
                });
            }
        });

        // The minimum size comes from the content's preferred size, now and at each Show. The
        // content must be set before this call, and later content changes take effect only on the
        // next Show.
        scrolledComposite.setMinSize(scrolledComposite.getContent().computeSize(SWT.DEFAULT,
                SWT.DEFAULT));
        scrolledComposite.addListener(SWT.Show, new Listener() {
            @Override
            public void handleEvent(Event e) {
                scrolledComposite.setMinSize(scrolledComposite.getContent().computeSize(SWT.DEFAULT,
                        SWT.DEFAULT));
            }
        });
    }

    /**
     * Returns a label that is always resizing itself to the correct hight with
     * also correct wrapped amount of lines. The label is set to a grid data
     * with
     * <code>GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);</code>
     *
     * @param parent
     *            parent composite that must use a layout
     * @param text
     *            for the label
     * @return the label
     */
    public static Label wrappingLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.WRAP | SWT.LEFT);
        // Only horizontal space is grabbed. Wrapping depends on the width that the parent's layout
        // gives the label.
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        label.setLayoutData(gridData);
        label.setText(text);
        return label;
    }

    /**
     * Controls are ordered by their index in the parent's children, using a snapshot taken when
     * the comparator is created.
     */
    private static class ControlComparator implements Comparator<Control> {
        private Control[] m_children;

        public ControlComparator(Composite parent) {
            m_children = parent.getChildren();
        }

        @Override
        public int compare(Control o1, Control o2) {
            // Null entries sort before everything else.
            if (o1 == null) {
                return -1;
            }
            if (o2 == null) {
                return 1;
            }

            // Whichever of o1 and o2 comes first among the children is ordered first.
            for (Control child : m_children) {
                // always return -1 to just keep the order for control not
                // known by the parent.
                if (child == o1) {
                    // order o1 smaller than o2
                    return -1;
                }
                if (child == o2) {
                    // order o1 greater than o2
                    return 1;
                }
            }
            return -1;
        }
    }
}
