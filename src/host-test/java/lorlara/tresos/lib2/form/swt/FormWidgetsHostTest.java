/*
 * Host tests for the form widgets, each run by FormHost.inShell in an open shell with the
 * display's shared TresosFormToolkit. They cover SWTEntryLabel's marks, colours, enable check box
 * and enabled state, and SWTLabelEntry's text, tooltip and disabled look. They also cover the
 * toolkit's sharing, adapting and handle counting, and a FixedSection reflowing its scrolled
 * parent. Further cases cover SWTGroupEntry passing its enabled state to attached groups, and
 * SWTHelper's status colours, type icons and cached overlay images. Clicks and key strokes are
 * synthetic events sent through Gui and FormHost.
 */
package lorlara.tresos.lib2.form.swt;

import static lorlara.tresos.lib2.form.swt.FormHost.inShell;
import static lorlara.tresos.lib2.form.swt.FormHost.key;
import static lorlara.tresos.lib2.hosttest.Gui.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.generated.operationstatus.TestOperationStatus;
import lorlara.tresos.lib2.hosttest.HostTestRunner;
import lorlara.tresos.lib2.platform.Colors;
import lorlara.tresos.lib2.platform.Images;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.swt.GUIConnector;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.Section;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Captions and their enable button, labels, the toolkit, the section, groups, and
 * SWTHelper's colours and images.
 */
@Tag(HostTestRunner.GUI)
class FormWidgetsHostTest {

    /** The caption's modified and dirty marks; the enable button asks its listener, a veto keeps the check mark. */
    @Test
    void captionMarksAndEnableButton() {
        inShell((shell, toolkit) -> {
            List<Boolean> asked = new ArrayList<>();
            boolean[] allow = { false };
            // The listener gets the requested state and returns whether to allow it; allow[0]
            // switches it between veto and consent.
            SWTEntryLabel label = new SWTEntryLabel(shell, toolkit, "Name", true, enable -> {
                asked.add(enable);
                return allow[0];
            }, false);
            Text caption = (Text) label.getLabel();
            // The caption keeps a mark slot and a space after the text: "Name  " unmarked, "Name*
            // " when modified, so its width stays the same.
            assertEquals("Name  ", caption.getText());
            label.setModified(true);
            assertEquals("Name* ", caption.getText());
            assertEquals(Colors.COLOR_MODIFIED, caption.getForeground().getRGB());
            label.setDirty(true);
            // With both marks set, the dirty colour wins over the modified colour.
            assertEquals(Colors.COLOR_DIRTY, caption.getForeground().getRGB());
            label.setDirty(false);
            label.setModified(false);
            assertEquals("Name  ", caption.getText());
            // Clearing both marks brings back the plain text and the toolkit's title colour.
            assertEquals(toolkit.getColors().getColor(IFormColors.TITLE), caption.getForeground());

            // a click checks the box on GTK before the listener is asked
            Button check = (Button) label.getChildren()[0];
            // Checking the box before sending the event mimics GTK; on a veto the label must
            // uncheck it again.
            check.setSelection(true);
            send(check, SWT.Selection);
            assertFalse(check.getSelection());
            allow[0] = true;
            check.setSelection(true);
            send(check, SWT.Selection);
            // With consent the check mark stays.
            assertTrue(check.getSelection());
            check.setSelection(false);
            send(check, SWT.Selection);
            // Unchecking asks the listener with false and, once allowed, disables the caption.
            assertFalse(check.getSelection());
            assertFalse(caption.getEnabled());
            // Each of the three clicks asks once, with the state the box was set to.
            assertEquals(List.of(true, true, false), asked);
        });
    }

    /** A disabled caption is redrawn once enabled; a forced disable ends in the state from before. */
    @Test
    void captionKeepsItsEnabledState() {
        inShell((shell, toolkit) -> {
            SWTEntryLabel label = new SWTEntryLabel(shell, toolkit, "Name", false, null, false);
            Text caption = (Text) label.getLabel();
            // Forcing a disable and releasing it must restore the state from before, here enabled.
            label.setForceDisable(true);
            label.setForceDisable(false);
            assertTrue(caption.getEnabled());
            label.setEnabled(false);
            assertFalse(label.isEnabled());
            label.setModified(true);
            // While disabled, the modified mark is not drawn.
            assertEquals("Name  ", caption.getText());
            label.setEnabled(true);
            // Enabling redraws the caption, so the pending mark appears.
            assertEquals("Name* ", caption.getText());
        });
    }

    /** A label entry shows its text and tooltip and keeps the title colour when disabled. */
    @Test
    void labelEntryShowsText() {
        inShell((shell, toolkit) -> {
            SWTLabelEntry entry = toolkit.getLabel(shell, "Caption");
            Text label = (Text) entry.getLabel();
            assertEquals("Caption", label.getText());
            entry.setText("Other");
            entry.setToolTipText("tip");
            entry.setEnabled(false);
            assertEquals("Other", label.getText());
            assertEquals("tip", label.getToolTipText());
            assertFalse(label.getEnabled());
            // A disabled label entry keeps the title colour instead of a greyed foreground.
            assertEquals(toolkit.getColors().getColor(IFormColors.TITLE), label.getForeground());
        });
    }

    /** One toolkit per display; adapted composites take its background and their parent's menu; handles are counted. */
    @Test
    void toolkitIsSharedAndAdapts() {
        inShell((shell, toolkit) -> {
            // The same display always gives the same toolkit instance.
            assertSame(toolkit, TresosFormToolkit.get(shell.getDisplay()));
            Menu menu = new Menu(shell);
            shell.setMenu(menu);
            Composite composite = new Composite(shell, SWT.NONE);
            toolkit.adapt(composite);
            assertEquals(toolkit.getColors().getBackground(), composite.getBackground());
            // The adapted composite takes the shell's menu as its own.
            assertSame(menu, composite.getMenu());

            // The count is compared as a difference, so other widgets alive in the runtime don't
            // matter: one toolkit text adds one handle and disposing it removes it.
            long handles = GUIConnector.getHandleCount();
            Text text = toolkit.createText(shell, "x", SWT.BORDER);
            assertEquals(handles + 1, GUIConnector.getHandleCount());
            text.dispose();
            assertEquals(handles, GUIConnector.getHandleCount());
            assertTrue((toolkit.getComboBox(shell, 6).getStyle() & SWT.READ_ONLY) != 0);
            GridData icon = (GridData) toolkit.getSwitchIcon(shell, null, null, true).getLayoutData();
            // The switch icon gets a fixed layout width of 16 pixels.
            assertEquals(16, icon.widthHint);
        });
    }

    /** A section has a bold title; expanding it lays out its scrolled container anew. */
    @Test
    void sectionReflowsWhenExpanded() {
        inShell((shell, toolkit) -> {
            ScrolledComposite scrolled = new ScrolledComposite(shell, SWT.V_SCROLL);
            scrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            Composite content = toolkit.createComposite(scrolled);
            content.setLayout(new GridLayout());
            scrolled.setContent(content);
            FixedSection section = FixedSection.createSection(toolkit, content, Section.TITLE_BAR | Section.TWISTIE);
            section.setText("Section");
            section.setClient(toolkit.createLabel(section, "1\n2\n3\n4\n5\n6\n7\n8"));
            // The content is sized to its preferred size while the section is collapsed, which
            // gives the baseline height.
            content.setSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
            int collapsed = content.getSize().y;
            assertTrue((section.getFont().getFontData()[0].getStyle() & SWT.BOLD) != 0);
            assertEquals(toolkit.getColors().getColor(IFormColors.TB_BG), section.getTitleBarBackground());

            // Enter on the toggle expands the section through the keyboard path.
            key(section.getToggle(), SWT.CR, 0);
            assertTrue(section.isExpanded());
            // After expanding, the scrolled composite's minimum height must equal the content's
            // new preferred height, showing the layout was redone.
            assertEquals(content.computeSize(SWT.DEFAULT, SWT.DEFAULT).y, scrolled.getMinHeight());
            assertTrue(scrolled.getMinHeight() > collapsed);
        });
    }

    /** A group passes its enabled state to the groups attached to it; isEnabled is its own flag. */
    @Test
    void groupPassesEnabledState() {
        inShell((shell, toolkit) -> {
            SWTGroupEntry group = new SWTGroupEntry(shell, SWT.NONE);
            SWTGroupEntry attached = new SWTGroupEntry(shell, SWT.NONE);
            // The inner group is an SWT child, not an attached group, so it must keep its own
            // flag.
            SWTGroupEntry inner = new SWTGroupEntry(group, SWT.NONE);
            group.addChildWidget(attached);
            group.setEnabled(false);
            // Disabling reaches the group attached by addChildWidget.
            assertFalse(group.isEnabled() || attached.isEnabled());
            // The inner group's own flag stays true even though its parent is disabled.
            assertTrue(inner.isEnabled());
            group.setEnabled(true);
            assertTrue(attached.isEnabled());
        });
    }

    /** Background colours of statuses; type icons and composed overlay images. */
    @Test
    void helperColoursAndImages() {
        inShell((shell, toolkit) -> {
            Text text = new Text(shell, SWT.BORDER);
            // An error status paints the background in the error colour, a warning in the warning
            // colour, and an OK status restores the active background.
            SWTHelper.setErrors(text, TestOperationStatus.TEST_ERROR("a", "b"));
            assertEquals(Colors.COLOR_ERROR, text.getBackground().getRGB());
            SWTHelper.setErrors(text, TestOperationStatus.TEST_WARNING("a", "b"));
            assertEquals(Colors.COLOR_WARNING, text.getBackground().getRGB());
            SWTHelper.setErrors(text, OperationStatus.getOkStatus());
            assertEquals(Colors.COLOR_ACTIVE_BG, text.getBackground().getRGB());

            // Type ids map to cached icons; link variants have their own icons, and an unknown id
            // such as 99 is rejected.
            Image number = SWTHelper.getTypeImage(1);
            assertSame(Images.getIcon("numbersheet.gif"), number);
            assertSame(Images.getIcon("numbersheet_link.gif"), SWTHelper.getLinkTypeImage(2));
            assertSame(Images.getIcon("file_obj_link.gif"), SWTHelper.getLinkTypeImage(13));
            assertSame(Images.getIcon("datasheet_link.gif"), SWTHelper.getLinkTypeImage(14));
            assertThrows(IllegalArgumentException.class, () -> SWTHelper.getTypeImage(99));
            // With no overlays the base image itself comes back.
            assertSame(number, SWTHelper.getOverlayImage(number, null, null, null, null));
            Image composed = SWTHelper.getOverlayImage(1, "Icon_comment.png", null, SWTHelper.getErrorMarker(false, true), null);
            assertNotSame(number, composed);
            // The composed image is a new image with the same size as its base.
            assertEquals(number.getBounds(), composed.getBounds());
            // Asked again with the same base image, comment overlay and marker, the cached
            // composed image must come back; the test expects getErrorMarker(false, true) to name
            // marker_warning.gif.
            assertSame(composed, SWTHelper.getOverlayImage(number, "Icon_comment.png", null, "marker_warning.gif", null));
        });
    }
}
