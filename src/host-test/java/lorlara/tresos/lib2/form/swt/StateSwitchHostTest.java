/*
 * Tests the state switch icon of number entries on the workbench display. In the first test, the
 * icon's popup menu switches the radix and digit separators that a text entry and a combo entry
 * show. In the second, the icon's painted overlays follow its error, warning, comment, variant,
 * auto and import flags. Both tests run inside FormHost.inShell and open a menu by sending MouseUp
 * to the icon through popup. switchFormat runs one scenario for both entry kinds, which differ
 * only in factory, icon, widget and restore method. paints checks an overlay set by looking up the
 * composed image registered under its key after a Paint event.
 */
package lorlara.tresos.lib2.form.swt;

import static lorlara.tresos.lib2.form.swt.FormHost.click;
import static lorlara.tresos.lib2.form.swt.FormHost.inShell;
import static lorlara.tresos.lib2.form.swt.FormHost.popup;
import static lorlara.tresos.lib2.form.swt.FormHost.texts;
import static lorlara.tresos.lib2.hosttest.Gui.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.generated.nls.FormNLS;
import lorlara.tresos.lib2.hosttest.HostTestRunner;
import lorlara.tresos.lib2.platform.Images;
import lorlara.tresos.lib2.plugin.PlugInLib2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The display-format menu of number entries; the state icon's overlays and menu.
 */
@Tag(HostTestRunner.GUI)
class StateSwitchHostTest {

    /** How an entry restores its saved display state. */
    private interface Restorer {
        /**
         * Lets switchFormat call SWTTextEntry::restoreState and SWTComboBoxEntry::restoreState
         * through one type.
         */
        void restoreState(int radix, StateSwitchItem[] items, boolean showSeparators);
    }

    /** Through the menu of a text and a combo entry, the base and separators of a number change and are saved. */
    @Test
    void displayFormatMenuSwitchesBaseAndSeparators() {
        inShell((shell, toolkit) -> {
            SWTTextEntry text = new SWTTextEntry(shell, toolkit, 1, -1, null, null);
            text.setConverter(new IntegerTextConverter());
            // Both entries go through the same scenario, so both must show 1048575 as 0xFFFFF,
            // then 0xF'FFFF, then 03'777'777, then 1'048'575.
            switchFormat(text, new SWTTextStateSwitchActionFactory(text), text.getStateSwitchIcon(),
                    text.getWidget(), text.getWidget()::getText, text::restoreState);

            SWTComboBoxEntry combo = new SWTComboBoxEntry(shell, toolkit, 1, -1, null, null);
            combo.setConverter(new IntegerTextConverter());
            switchFormat(combo, new SWTComboBoxStateSwitchActionFactory(combo), combo.getStateSwitchIcon(),
                    combo.getWidget(), combo.getWidget()::getText, combo::restoreState);
        });
    }

    /**
     * The entry's converter must be an IntegerTextConverter, because the cast below and the saved
     * strings depend on its radix and separator flag.
     */
    private static void switchFormat(AbstractEntry entry, AbstractStateSwitchActionFactory factory, StateSwitchIcon icon,
            Control widget, Supplier<String> shown, Restorer restorer) {
        IntegerTextConverter converter = (IntegerTextConverter) entry.getConverter();
        List<String> saved = new ArrayList<>();
        // Each save appends the converter's current format to saved, so the list shows which menu
        // clicks triggered a save and in what order.
        entry.setStateSaver(new IStateSaver() {
            @Override
            public void doLoadState() {
                // nothing saved before
            }

            @Override
            public void doSaveState() {
                // A radix of 16 with separators on is recorded as "16 with separators", and
                // without separators as plain "16".
                saved.add(converter.getRadix() + (converter.isAddSeparators() ? " with separators" : "")); //$NON-NLS-1$
            }
        });
        entry.setValue("1048575");
        // Radix -1 with no separators starts from the state in which item 0, the one that turns
        // off auto display, is the selected item.
        restorer.restoreState(-1, factory.getStateItems(-1, false), false);

        // The 5000 ms limit bounds the wait for the menu that MouseUp on the icon opens.
        Menu menu = popup(() -> send(icon, SWT.MouseUp), 5000);
        assertEquals(List.of(FormNLS.ACTION_DISABLE_AUTODISPLAY(), FormNLS.ACTION_AUTODISPLAY_HEX(),
                FormNLS.ACTION_AUTODISPLAY_BIN(), FormNLS.ACTION_AUTODISPLAY_DEC(), FormNLS.ACTION_AUTODISPLAY_OCT(), "-",
                FormNLS.ACTION_SHOW_SEPARATORS()), texts(menu));
        // Item 0 is the auto-display-off entry, so its selection confirms the -1 radix set by
        // restoreState.
        assertTrue(menu.getItem(0).getSelection());
        FormHost.Recorder listener = new FormHost.Recorder(entry);
        // Item 1 is hex: the value 1048575 is 0xFFFFF, and without separators it is shown as
        // "0xFFFFF".
        click(menu.getItem(1));
        assertEquals("0xFFFFF", shown.get());
        send(widget, SWT.FocusOut); // a change of view is no edit: nothing to commit
        // The stored value keeps its decimal form, and the recorder sees only focusLost, with no
        // start, stop or changed.
        assertEquals("1048575", entry.getValue());
        assertEquals(List.of("focusLost"), listener.take());

        menu = popup(() -> send(icon, SWT.MouseUp), 5000);
        assertTrue(menu.getItem(1).getSelection());
        // Item 6 follows the separator at index 5 and turns separators on, which groups the hex
        // digits by four as 0xF'FFFF.
        click(menu.getItem(6));
        assertEquals("0xF'FFFF", shown.get());
        // Two saves are expected, one per menu click: first hex without separators, then hex with
        // them.
        assertEquals(List.of("16", "16 with separators"), saved);

        // a saved state restored after the menu was used: octal with separators
        restorer.restoreState(8, factory.getStateItems(8, true), true);
        // After a direct restoreState, the entry and the icon are refreshed explicitly so that the
        // widget's text and the menu's selection follow the restored format.
        entry.refreshComponent();
        icon.refresh();
        // 1048575 in octal is 3777777; with the leading 0 and groups of three it reads 03'777'777.
        assertEquals("03'777'777", shown.get());
        menu = popup(() -> send(icon, SWT.MouseUp), 5000);
        // Item 4 (octal) and item 6 (separators) must both be checked after the restore.
        assertTrue(menu.getItem(4).getSelection() && menu.getItem(6).getSelection());
        click(menu.getItem(3));
        // Item 3 is decimal; the separators stay on, so the digits are grouped by three as
        // 1'048'575.
        assertEquals("1'048'575", shown.get());
    }

    /** Error, warning, comment, variant and import overlays; preferred menu entries before the state items. */
    @Test
    void stateIconShowsOverlaysAndMenu() {
        inShell((shell, toolkit) -> {
            Image base = new Image(shell.getDisplay(), 16, 16); // not disposed: a new one must not reuse its name
            // The icon is built around the 16x16 base image that paints uses in every registry
            // key.
            StateSwitchIcon icon = toolkit.getSwitchIcon(shell, base, null, true);
            icon.setError(true);
            icon.setWarning(true);
            icon.setCommented(true);
            icon.setAuto(true);
            // The error and warning flags are both set, but only marker_error.gif is expected top
            // right; the auto flag shows ImporterInfo_AUTO_NOCALC.gif bottom right, and the
            // bottom-left corner stays empty.
            assertTrue(paints(icon, base, "Icon_comment.png", null, "marker_error.gif", "ImporterInfo_AUTO_NOCALC.gif"));
            icon.setError(false);
            icon.setAuto(false);
            // With auto off, the import info "@CALC" selects ImporterInfo_CALC.gif for the
            // bottom-right corner.
            icon.setImportInfo("@CALC");
            icon.setVariantAffected(true);
            // With the error cleared, the warning marker takes the top right, and the variant flag
            // fills the bottom left.
            assertTrue(paints(icon, base, "Icon_comment.png", "Icon_variants_affected.png", "marker_warning.gif",
                    "ImporterInfo_CALC.gif"));
            icon.setVariantAffected(false);
            // With no state items or menu entries yet, no menu opens; the short 300 ms limit keeps
            // this negative wait brief.
            assertNull(popup(() -> send(icon, SWT.MouseUp), 300));

            List<String> selected = new ArrayList<>();
            SelectionAdapter listener = new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    selected.add(((MenuItem) e.widget).getText());
                }
            };
            // The two radio items share one listener, which records the text of each selected menu
            // item; bin starts selected.
            icon.restoreState(-1, new StateSwitchItem[] {
                new StateSwitchItem("marker_bin.gif", SWT.RADIO, "bin", true, null, listener),
                new StateSwitchItem("marker_oct.gif", SWT.RADIO, "oct", false, null, listener) });
            icon.addMenu(SWT.PUSH, "Go to", null, listener);
            Menu menu = popup(() -> send(icon, SWT.MouseUp), 5000);
            // The entry added through addMenu comes before the state items, and a separator
            // divides the two groups.
            assertEquals(List.of("Go to", "-", "bin", "oct"), texts(menu));
            click(menu.getItem(0));
            click(menu.getItem(3));
            // After Go to and the click on oct, the deselected bin item is expected to report
            // before oct.
            assertEquals(List.of("Go to", "bin", "oct"), selected);
            // The selected state item's image, here marker_oct.gif, now fills the bottom-left
            // corner that the variant flag left free.
            assertTrue(paints(icon, base, "Icon_comment.png", "marker_oct.gif", "marker_warning.gif",
                    "ImporterInfo_CALC.gif"));

            List<String> updates = new ArrayList<>();
            // The updater logs each call; removing Go to from the menu update shows that the
            // update runs before the menu appears.
            icon.setContextMenuUpdater(new IContexMenuManager() {
                @Override
                public void updateContextMenuItems() {
                    updates.add("menu");
                    icon.removeMenu("Go to");
                }

                @Override
                public void updateToolTip() {
                    updates.add("tooltip");
                }
            });
            send(icon, SWT.MouseEnter);
            // Without Go to, the separator goes as well, and only the state items remain.
            assertEquals(List.of("bin", "oct"), texts(popup(() -> send(icon, SWT.MouseUp), 5000)));
            // MouseEnter led to the tooltip update, and the following MouseUp led to the menu
            // update, in that order.
            assertEquals(List.of("tooltip", "menu"), updates);
            icon.setForceDisable(true);
            // Even with state items present, a forced disable prevents the menu from opening.
            assertNull(popup(() -> send(icon, SWT.MouseUp), 300));
        });
    }

    /**
     * Whether painting the icon composed its base with these overlays (null for none): the composed
     * image is registered under the base and the overlays' names. The base must be used nowhere else.
     */
    static boolean paints(StateSwitchIcon icon, Image base, String topLeft, String bottomLeft, String topRight,
            String bottomRight) {
        // A throwaway 20x20 target gives the Paint event a GC; the target and the GC are both
        // disposed in the finally block even if a listener throws.
        Image target = new Image(icon.getDisplay(), 20, 20);
        GC gc = new GC(target);
        try {
            Event e = new Event();
            e.gc = gc;
            icon.notifyListeners(SWT.Paint, e);
        } finally {
            gc.dispose();
            target.dispose();
        }
        // A null corner becomes an empty field, so the first check looks up the base followed by
        // ":Icon_comment.png::marker_error.gif:ImporterInfo_AUTO_NOCALC.gif".
        String key = base + ":" + Objects.toString(topLeft, "") + ":" + Objects.toString(bottomLeft, "") + ":"
                + Objects.toString(topRight, "") + ":" + Objects.toString(bottomRight, "");
        return Images.getRegisteredImage(PlugInLib2.ID, key) != null;
    }
}
