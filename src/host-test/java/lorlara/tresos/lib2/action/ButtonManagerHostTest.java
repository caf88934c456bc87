/*
 * Checks that ButtonManager.createButton builds a button that mirrors a JFace action: the text,
 * tooltip and enabled state are taken over when the button is made, later changes to the action
 * reach the button, a selection event runs the action, and disposing the button disposes its
 * image. A second case covers an action that has only an image.
 */
package lorlara.tresos.lib2.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.form.swt.FormHost;
import lorlara.tresos.lib2.hosttest.Gui;
import lorlara.tresos.lib2.hosttest.HostTestRunner;
import lorlara.tresos.lib2.platform.Images;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * A button made for an action shows the action, runs it and follows its enabled state.
 */
@Tag(HostTestRunner.GUI)
class ButtonManagerHostTest {

    @Test
    void buttonFollowsItsAction() {
        FormHost.inShell((shell, toolkit) -> {
            // A one-element array lets the anonymous action count its runs, since a local captured
            // by the lambda must stay effectively final.
            int[] runs = { 0 };
            Action action = new Action("Run", Images.getIconDescriptor("add.gif")) {
                @Override
                public void run() {
                    runs[0]++;
                }
            };
            action.setToolTipText("Runs it");
            // Disabling before the button exists makes the first checks test what creation copies.
            action.setEnabled(false);
            Button button = ButtonManager.createButton(shell, SWT.PUSH, action);
            assertEquals("Run", button.getText());
            assertEquals("Runs it", button.getToolTipText());
            assertFalse(button.getEnabled());

            // Enabling after creation must still reach the button, so the button has to follow the
            // action's changes.
            action.setEnabled(true);
            assertTrue(button.getEnabled());
            // One synthetic selection event must run the action exactly once.
            Gui.send(button, SWT.Selection);
            assertEquals(1, runs[0]);
            Image image = button.getImage();
            button.dispose();
            // The image made from the descriptor belongs to the button and goes with it.
            assertTrue(image.isDisposed());
            // Changing the action after the button is disposed must not throw.
            action.setEnabled(false);
        });
    }

    @Test
    void imageOnlyActionGetsAButton() {
        FormHost.inShell((shell, toolkit) -> {
            Action action = new Action() {
            };
            action.setImageDescriptor(Images.getIconDescriptor("add.gif"));
            // The action has no text, so the button shows an empty text.
            assertEquals("", ButtonManager.createButton(shell, SWT.PUSH, action).getText());
        });
    }
}
