/*
 * A forms Section whose reflow lays out its own ancestors up to the nearest ScrolledForm or
 * ScrolledComposite, with redraw switched off along that chain meanwhile. Afterwards it sets the
 * nearest scrolled composite's minimum size from its content and takes focus. createSection builds
 * a styled section from a TresosFormToolkit. It gives the section focus on click, the parent's
 * context menu, toggle colours, a bold title font created once under a fixed key, and title bar
 * colours when a title bar style is set.
 */
package lorlara.tresos.lib2.form.swt;

import lorlara.tresos.lib2.platform.Fonts;
import lorlara.tresos.lib2.util.swt.GUIConnector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.ToggleHyperlink;

public class FixedSection extends Section {

    private final static String BOLD_FONT_KEY = "FixedSectionBoldFont";

    public FixedSection(Composite parent, int style) {
        super(parent, style);
        GUIConnector.incHandles(this);
    }

    protected void reflow() {

        Control wc = this;

        // Pauses reflow during state change.
        while (wc != null) {
            // Turns redraw off on this section and on each parent up to, but not including, the
            // first scrolled ancestor; the third loop re-enables exactly the same chain.
            wc.setRedraw(false);
            wc = wc.getParent();
            if (wc instanceof ScrolledForm || wc instanceof ScrolledComposite)
                break;
        }

        // Reflow.
        wc = this;
        while (wc != null) {
            // A ScrolledForm ancestor is reflowed as a whole and ends the walk. A
            // ScrolledComposite is laid out itself and then ends it, and every control before it
            // gets a plain layout.
            if (wc instanceof ScrolledForm) {
                ((ScrolledForm) wc).reflow(true);
                break;
            }
            ((Composite) wc).layout(true);
            if (wc instanceof ScrolledComposite)
                break;
            wc = wc.getParent();
        }

        // Turns on redraw after reflow.
        wc = this;
        while (wc != null) {
            wc.setRedraw(true);
            wc = wc.getParent();
            if (wc instanceof ScrolledForm || wc instanceof ScrolledComposite)
                break;
        }

        // Adjusts min size.
        wc = this;
        // Walks up to the nearest ScrolledComposite ancestor only; without one, no minimum size is
        // changed.
        while (wc != null) {
            if (wc instanceof ScrolledComposite) {
                ScrolledComposite sc = (ScrolledComposite) wc;
                if (sc.getContent() != null) {
                    // Using the content's preferred size lets scroll bars appear once expanded
                    // content outgrows the viewport.
                    sc.setMinSize(sc.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT));
                }
                break;
            }
            wc = wc.getParent();
        }
        setFocus();
    }

    public ToggleHyperlink getToggle() {
        // Exposes the inherited protected toggle, which createSection checks for null before use.
        return toggle;
    }

    public static FixedSection createSection(TresosFormToolkit toolKit, Composite parent, int sectionStyle) {

        FormColors colors = toolKit.getColors();

        final FixedSection section = new FixedSection(parent, sectionStyle);

        section.addMouseListener(new MouseAdapter() {
            public void mouseUp(MouseEvent e) {
                section.setFocus();
            }
        });
        // Shares the parent's context menu, so right-clicking the section shows the same entries.
        section.setMenu(parent.getMenu());

        toolKit.adapt(section, true, true);

        if (section.getToggle() != null && !section.getToggle().isDisposed()) {
            section.getToggle().setHoverDecorationColor(colors.getColor("org.eclipse.ui.forms.TB_TOGGLE_HOVER"));
            section.getToggle().setDecorationColor(colors.getColor("org.eclipse.ui.forms.TB_TOGGLE"));
        }

        /* embold title Font */
        Font boldFont = Fonts.getFont(BOLD_FONT_KEY);
        // The bold font is built once from the first caller's parent font and stored in Fonts
        // under BOLD_FONT_KEY. Later sections reuse it even if their parent uses a different font.
        if (null == boldFont) {
            FontData[] fontData = parent.getFont().getFontData();
            for (FontData fontData2 : fontData) {
                fontData2.setStyle(fontData2.getStyle() | SWT.BOLD);
            }
            Fonts.addFont(BOLD_FONT_KEY, fontData);
            boldFont = Fonts.getFont(BOLD_FONT_KEY);
        }
        section.setFont(boldFont);

        // Title bar colours apply only with TITLE_BAR or SHORT_TITLE_BAR.
        // initializeSectionToolBarColors runs first so that the TB_ colour keys are registered
        // before they are looked up.
        if ((sectionStyle & Section.TITLE_BAR) != 0 || (sectionStyle & Section.SHORT_TITLE_BAR) != 0) {

            colors.initializeSectionToolBarColors();

            section.setTitleBarBackground(colors.getColor("org.eclipse.ui.forms.TB_BG"));
            section.setTitleBarBorderColor(colors.getColor("org.eclipse.ui.forms.TB_BORDER"));
            section.setTitleBarGradientBackground(colors.getColor("org.eclipse.ui.forms.TB_BG"));
            section.setTitleBarForeground(colors.getColor("org.eclipse.ui.forms.TB_FG"));
        }
        return section;
    }
}
