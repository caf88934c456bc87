/*
 * Checks that console streams from ConsoleService.INSTANCE write through to System.out and
 * System.err. Each test swaps the process streams for byte buffers and restores them in a finally
 * block, so a failure does not leave later tests writing into a buffer.
 */
package lorlara.tresos.lib2.console;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ConsoleServiceTest {

    /** The streams of the console "Console" reach the process streams, also after a factory change. */
    @Test
    void consoleStreamsReachProcessStreamsAfterFactoryChange() throws IOException {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        // The auto-flushing PrintStreams pass bytes to the buffers at once; the explicit flushes
        // below push out whatever the console streams still hold before the process streams are
        // restored.
        System.setOut(new PrintStream(outBytes, true));
        System.setErr(new PrintStream(errBytes, true));
        try {
            OutputStream o = ConsoleService.INSTANCE.getOutputStream(ConsoleService.DEFAULT_NAME);
            OutputStream e = ConsoleService.INSTANCE.getErrorStream("Console");
            o.write("out1 ".getBytes());
            e.write("err1 ".getBytes());
            // closes the cached consoles; the process streams must stay usable
            ConsoleService.INSTANCE.setConsoleFactory(CommandlineConsoleFactory.INSTANCE);
            // o and e were fetched before the factory change, yet their writes must still arrive,
            // so the change must not close the process streams under them.
            o.write("out2".getBytes());
            e.write("err2".getBytes());
            ConsoleService.INSTANCE.getOutputStream("Console").write('!');
            o.flush();
            e.flush();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // The "!" comes from a stream fetched after the change and must land in the same process
        // output.
        assertEquals("out1 out2!", outBytes.toString());
        assertEquals("err1 err2", errBytes.toString());
    }

    /** Closing a console's stream leaves the process stream open for later output. */
    @Test
    void closingAConsoleStreamKeepsTheProcessStreamOpen() throws IOException {
        PrintStream out = System.out;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(outBytes, true));
        try {
            ConsoleService.INSTANCE.setConsoleFactory(CommandlineConsoleFactory.INSTANCE);
            ConsoleService.INSTANCE.getOutputStream("closed").close();
            ConsoleService.INSTANCE.getOutputStream(ConsoleService.DEFAULT_NAME).write('a');
            // Both "a" through a console and "b" through System.out must arrive, which fails if
            // closing the "closed" console had closed System.out.
            System.out.print('b');
        } finally {
            System.setOut(out);
        }
        assertEquals("ab", outBytes.toString());
    }
}
