/*
 * Drives the value widgets through their SWT controls and compares the values they return and
 * report. Each test collects the values passed to addValueChangeListener in one list, so the order
 * and number of notifications are checked alongside getValue and setValue. Changes made through
 * the native controls are simulated with select plus an explicit Selection event, or with the
 * click and press helpers. Setting a selection in SWT code fires no listener, so without these
 * steps nothing would be reported.
 */
package lorlara.tresos.lib2.util.swt.combo;

import static lorlara.tresos.lib2.hosttest.Gui.button;
import static lorlara.tresos.lib2.hosttest.Gui.click;
import static lorlara.tresos.lib2.hosttest.Gui.inShell;
import static lorlara.tresos.lib2.hosttest.Gui.press;
import static lorlara.tresos.lib2.hosttest.Gui.send;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.hosttest.HostTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The value widgets show and report their values.
 */
@Tag(HostTestRunner.GUI)
class ValueWidgetsHostTest {

    @Test
    void dataMappingComboMapsLabelsToValues() {
        List<String> changes = new ArrayList<>();
        inShell(shell -> {
            shell.setLayout(new GridLayout(2, false));
            // Values and labels pair by index, so "v1" is shown as "One".
            DataMappingCombo combo = new DataMappingCombo(shell, new String[] { "v1", "v2", "v3" },
                    new String[] { "One", "Two", "Three" }, 0);
            combo.addValueChangeListener(changes::add);
            Combo widget = (Combo) combo.getControl();
            assertArrayEquals(new String[] { "One", "Two", "Three" }, widget.getItems());
            assertEquals("One", widget.getText());
            assertEquals("v1", combo.getValue());

            // the user picks a label: its value is reported once
            widget.select(2);
            // select alone sends no event, so Selection is sent by hand to reach the listener.
            send(widget, SWT.Selection);
            assertEquals(List.of("v3"), changes);
            assertEquals("v3", combo.getValue());

            // set and reset by value: the combo and getValue agree
            assertEquals("v2", combo.setValue("v2"));
            assertEquals("Two", widget.getText());
            assertEquals("v2", combo.getValue());
            combo.resetValue();
            assertEquals(-1, widget.getSelectionIndex());
            assertNull(combo.getValue());
            combo.setValue("v2");
            assertNull(combo.setValue("v9"));
            assertNull(combo.getValue());

            // new data: the selected value keeps its selection at its new place, a vanished one gives the first
            combo.setValue("v3");
            changes.clear();
            // "v3" is still present, now at index 1, so "Three" stays selected and no change is
            // reported.
            combo.updateData(new String[] { "v0", "v3" }, new String[] { "Zero", "Three" });
            assertEquals("Three", widget.getText());
            assertEquals("v3", combo.getValue());
            assertEquals(List.of(), changes);
            // Neither old value remains, so the first entry, "a", is selected and reported once.
            combo.updateData(new String[] { "a", "b" }, new String[] { "A", "B" });
            assertEquals("A", widget.getText());
            assertEquals(List.of("a"), changes);

            // single and empty choices by the flags
            DataMappingCombo single = new DataMappingCombo(shell, new String[] { "only" }, new String[] { "Only" },
                    DataMappingCombo.FLAG_SELECT_FIRST_ON_SINGLE_CHOICE | DataMappingCombo.FLAG_DISABLE_ON_SINGLE_CHOICE);
            // With the single-choice flags, resetValue still leaves the only value selected. The
            // control stays disabled even though setEnabled(true) makes isEnabled report true.
            single.resetValue();
            assertEquals("only", single.getValue());
            single.setEnabled(true);
            assertTrue(single.isEnabled());
            assertFalse(single.getControl().isEnabled());
            // Null arrays give an empty combo, which the flag keeps disabled until updateData
            // supplies entries.
            DataMappingCombo empty = new DataMappingCombo(shell, null, null, DataMappingCombo.FLAG_DISABLE_ON_EMPTY_CHOICE);
            assertFalse(empty.getControl().isEnabled());
            empty.updateData(new String[] { "x", "y" }, new String[] { "X", "Y" });
            assertTrue(empty.getControl().isEnabled());
        });
    }

    @Test
    void checkBoxRadioButtonsAndTextBoxReportTheirValues() {
        List<String> changes = new ArrayList<>();
        inShell(shell -> {
            shell.setLayout(new GridLayout(2, false));
            CheckBox check = new CheckBox(shell, "Check");
            check.addValueChangeListener(changes::add);
            // A click toggles the box on and reports "true".
            click((Button) check.getControl());
            assertEquals(CheckBox.VALUE_TRUE, check.getValue());
            // setValue accepts only the two CheckBox constants; anything else, such as "yes",
            // throws IllegalArgumentException.
            assertEquals(CheckBox.VALUE_FALSE, check.setValue(CheckBox.VALUE_FALSE));
            assertThrows(IllegalArgumentException.class, () -> check.setValue("yes"));

            RadioButtons radios = new RadioButtons(shell, "Pick", new String[] { "A", "B" }, new String[] { "a", "b" });
            radios.addValueChangeListener(changes::add);
            Composite group = (Composite) radios.getControl();
            assertEquals("Pick", ((Group) group).getText());
            // With no button selected, the value is the empty string.
            assertEquals("", radios.getValue());
            press(group, "B");
            assertEquals("b", radios.getValue());
            // a click on A: SWT also sends Selection to B, which loses it
            button(group, "B").setSelection(false);
            send(button(group, "B"), SWT.Selection);
            press(group, "A");
            assertEquals("a", radios.setValue("a"));
            assertFalse(button(group, "B").getSelection());
            assertEquals("a", radios.getValue());
            // An unknown value returns null and leaves no button selected, so getValue gives "".
            assertNull(radios.setValue("c"));
            assertEquals("", radios.getValue());

            TextBox box = new TextBox(shell);
            box.addValueChangeListener(changes::add);
            ((Text) box.getControl()).setText("typed");
            assertEquals("set", box.setValue("set"));
            box.resetValue();
            assertEquals("", box.getValue());

            // setValue on the check box and on the radio buttons adds nothing; the text box
            // reports typed text, setValue and resetValue alike.
            assertEquals(List.of("true", "b", "a", "typed", "set", ""), changes);
        });
    }
}
