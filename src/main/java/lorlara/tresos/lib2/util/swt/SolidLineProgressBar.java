package lorlara.tresos.lib2.util.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Custom progress bar that always shows solid fillings.
 *
 */
public class SolidLineProgressBar extends Canvas implements PaintListener {
    private int m_minimum = 0;
    private int m_maximum = 100;
    private int m_selection = 0;

    /**
     * The height actually painted is also capped at the widget's height in paintControl.
     */
    private int m_barHeight = 24;

    private Color m_colorBorder = null;
    private Color m_colorBackground = null;
    private Color m_colorForeground = null;

    /**
     * Constructs a progress bar with the system's widget border and widget
     * background colors and the list selection color as foreground.
     *
     * @param composite
     *            Parent composite.
     * @param style
     *            Style bits.
     */
    public SolidLineProgressBar(Composite composite, int style) {
        super(composite, style);

        Display display = composite.getDisplay();
        m_colorBorder = display.getSystemColor(SWT.COLOR_WIDGET_BORDER);
        m_colorBackground = display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        m_colorForeground = display.getSystemColor(SWT.COLOR_LIST_SELECTION);

        // The widget paints itself by acting as its own paint listener.
        addPaintListener(this);
    }

    /**
     * Sets a new minimum value for the progress bar.
     *
     * @param minimum
     *            The minimum value, which must be equal to or greater than zero
     *            and less than or equal the original maximum value.
     */
    public void setMinimum(int minimum) {
        // The minimum is checked against the current maximum. To raise both values, set the
        // maximum first.
        if (minimum < 0 || minimum > m_maximum) {
            throw new IllegalArgumentException("Illegal progress bar minimum " + minimum);
        }
        m_minimum = minimum;
    }

    /**
     * Returns the currently set minimum value.
     *
     * @return The current minimum.
     */
    public int getMinimum() {
        return m_minimum;
    }

    /**
     * Sets a new progress bar maximum.
     *
     * @param maximum
     *            The new maximum value, which must be greater or equal the
     *            minimum.
     */
    public void setMaximum(int maximum) {
        // The maximum is checked against the current minimum. To lower both values, set the
        // minimum first.
        if (maximum < m_minimum) {
            throw new IllegalArgumentException("Illegal progress bar maximum " + maximum);
        }
        m_maximum = maximum;
        // A selection above the new maximum is lowered to it, and the bar is redrawn.
        if (m_selection > maximum) {
            setSelection(maximum);
        }
    }

    /**
     * Returns the currently set minimum.
     *
     * @return The current maximum.
     */
    public int getMaximum() {
        return m_maximum;
    }

    /**
     * Sets the current selection. Adjusts new selection to limits and
     * initiates redraw, if necessary.
     *
     * @param selection
     *            The new selection, which must be within minimum and maximum
     *            values.
     */
    public void setSelection(int selection) {
        // adjust selection
        if (selection < m_minimum) {
            selection = m_minimum;
        }
        // Out-of-range values are clamped rather than rejected. For example, 150 with a maximum of
        // 100 becomes 100.
        if (selection > m_maximum) {
            selection = m_maximum;
        }

        // selection unchanged?
        if (m_selection == selection) {
            return;
        }

        // A redraw is triggered only when the clamped value actually changes.
        m_selection = selection;
        redraw();
    }

    /**
     * Returns the current progress bar selection.
     *
     * @return The current selection.
     */
    public int getSelection() {
        return m_selection;
    }

    /**
     * Set new border color. No border is drawn if color is null.
     *
     * @param colorBorder
     *            The new border color.
     */
    public void setColorBorder(Color colorBorder) {
        // None of the color setters redraw, so a new color shows up on the next paint.
        m_colorBorder = colorBorder;
    }

    /**
     * Set background color. The system's widget background color is taken as
     * default color if no color is specified.
     *
     * @param background
     *            The new color.
     */
    public void setBackground(Color background) {
        if (background == null) {
            // Null maps to the system default, so the paint code never sees a null background.
            background = getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        }

        m_colorBackground = background;
    }

    /**
     * Set foreground color. The system's list selection color is taken as
     * default color if no color is specified.
     *
     * @param foreground
     *            The new color.
     */
    public void setForeground(Color foreground) {
        if (foreground == null) {
            foreground = getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
        }

        m_colorForeground = foreground;
    }

    /**
     * Returns bar height.
     *
     * @return The current height in pixels.
     */
    public int getBarHeight() {
        return m_barHeight;
    }

    /**
     * Sets new bar height. Minimum height is 3 (one additional pixel for the
     * border), maximum height is the height of the widget.
     *
     * @param barHeight
     *            The new bar height.
     */
    public void setBarHeight(int barHeight) {
        // Values below 3 are raised to 3. No upper bound is applied here, because paintControl
        // caps the height at the widget height.
        if (barHeight < 3) {
            barHeight = 3;
        }
        m_barHeight = barHeight;
    }

    /**
     * Paints the control (=progress bar).
     *
     * @param e
     *            The paint event.
     */
    @Override
    public void paintControl(PaintEvent e) {
        final Rectangle bounds = getBounds();

        int x = 0;
        int y = 0;

        int width = bounds.width;
        int height = Math.min(m_barHeight, bounds.height);

        // drawRectangle covers width + 1 by height + 1 pixels, so both sizes are reduced by one to
        // stay inside the widget.
        width--;
        height--;

        // border color set?
        if (m_colorBorder != null) {
            // yes, draw border
            // always draw minimum progress bar height (only one pixel for
            // border and filling)
            e.gc.setForeground(m_colorBorder);
            e.gc.drawRectangle(x, y, width, height);
        }

        // The fill is inset one pixel on every side even when no border is drawn. For example,
        // bounds of 102x30 with a bar height of 24 give a fill at (1,1) of size 100x22.
        x++;
        y++;
        height--;
        width--;

        // calculate 1 percent width
        final double width1pc = (double) width / (m_maximum - m_minimum);

        // calculate filling for the progress bar
        int widthProgress = 0;
        if (m_selection > m_minimum) {
            // The fill width is truncated. For example, an inner width of 100 with minimum 0,
            // maximum 200 and selection 50 gives 25 pixels.
            widthProgress = (int) (width1pc * (m_selection - m_minimum));
        }

        // draw fillings, if needed
        if (widthProgress > 0) {
            e.gc.setBackground(m_colorForeground);
            e.gc.fillRectangle(x, y, widthProgress, height);
        }
        // The rest of the bar is painted in the background color, so earlier fillings are
        // overwritten.
        if (widthProgress < width) {
            e.gc.setBackground(m_colorBackground);
            e.gc.fillRectangle(x + widthProgress, y, width - widthProgress, height);
        }
    }
}
