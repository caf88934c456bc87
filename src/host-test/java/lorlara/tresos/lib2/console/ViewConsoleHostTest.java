/*
 * Checks the path from ConsoleService into the Eclipse console view once ViewConsoleFactory is
 * set. Text written to a named output and error stream must show up in one ViewConsole document,
 * and the error text must carry the colour registered under ViewConsole.COLOR_KEY_ERROR. When the
 * console is removed from the console manager, the next write must bring a new console of that
 * name. Switching back to CommandlineConsoleFactory must leave no console of that name in the
 * manager.
 */
package lorlara.tresos.lib2.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.hosttest.Gui;
import lorlara.tresos.lib2.hosttest.HostTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleDocumentPartitioner;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IConsoleView;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * With the view console factory, the ConsoleService streams write into a console shown in the
 * console view, the error stream in its color; closing it there closes it in the service.
 */
@Tag(HostTestRunner.GUI)
class ViewConsoleHostTest {

    /**
     * Streams and the manager's consoles are both matched by this name.
     */
    private static final String NAME = "lib2 host test";

    @Test
    void showsTheConsoleServiceStreamsInTheConsoleView() throws Exception {
        // Set before the first stream is requested, so the streams come from the view factory.
        ConsoleService.INSTANCE.setConsoleFactory(ViewConsoleFactory.INSTANCE);
        IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
        try {
            ConsoleService.INSTANCE.getOutputStream(NAME).write("to out\n".getBytes(StandardCharsets.UTF_8));
            ConsoleService.INSTANCE.getErrorStream(NAME).write("to err\n".getBytes(StandardCharsets.UTF_8));
            // After both writes the console must be in the manager; orElse(null) lets
            // assertNotNull report a missing console instead of throwing.
            ViewConsole console = (ViewConsole) Arrays.stream(manager.getConsoles())
                    .filter(c -> NAME.equals(c.getName())).findFirst().orElse(null);
            assertNotNull(console);
            manager.showConsoleView(console);

            RGB[] errorColor = new RGB[1];
            // The view and the document fill on the display thread later, so the check is polled
            // for up to 10000 ms, with the document text as the failure message.
            assertTrue(Gui.waitFor(() -> {
                IConsoleView view = (IConsoleView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                        .findView(IConsoleConstants.ID_CONSOLE_VIEW);
                String text = console.getDocument().get();
                // Returning false keeps polling until the view shows this console and both lines
                // have arrived.
                if (view == null || view.getConsole() != console || !text.contains("to out\n")
                        || !text.contains("to err\n")) {
                    return false;
                }
                // the error stream in the color of its key
                StyleRange[] error = ((IConsoleDocumentPartitioner) console.getDocument().getDocumentPartitioner())
                        .getStyleRanges(text.indexOf("to err"), 1);
                // Only the first character of "to err" is asked for its style; with no style or no
                // foreground null is kept, which makes the equality check below fail.
                errorColor[0] = error.length == 0 || error[0].foreground == null ? null : error[0].foreground.getRGB();
                return true;
            }, 10000), console.getDocument().get());
            // Without this, a missing registry colour and a missing style would both be null and
            // pass the next check.
            assertNotNull(JFaceResources.getColorRegistry().getRGB(ViewConsole.COLOR_KEY_ERROR));
            assertEquals(JFaceResources.getColorRegistry().getRGB(ViewConsole.COLOR_KEY_ERROR), errorColor[0]);

            // removed from the console view, the console is closed in the service too: a new one follows
            manager.removeConsoles(new org.eclipse.ui.console.IConsole[] { console });
            // A one-byte write after the removal should make the service create a console again.
            ConsoleService.INSTANCE.getOutputStream(NAME).write('x');
            assertFalse(Arrays.asList(manager.getConsoles()).contains(console));
            assertTrue(Arrays.stream(manager.getConsoles()).anyMatch(c -> NAME.equals(c.getName())));
        } finally {
            // Restored in finally so that later tests in the same runtime get command-line
            // consoles even after a failed assertion.
            ConsoleService.INSTANCE.setConsoleFactory(CommandlineConsoleFactory.INSTANCE);
        }
        assertFalse(Arrays.stream(manager.getConsoles()).anyMatch(c -> NAME.equals(c.getName())));
    }
}
