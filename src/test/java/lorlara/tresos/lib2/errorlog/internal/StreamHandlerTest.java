/*
 * Checks that StreamHandler closes a writer left idle and opens a new one on the next getWriter
 * call, and that this happens again after the first reopen, not just once.
 */
package lorlara.tresos.lib2.errorlog.internal;

import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.io.File;
import java.io.Writer;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamHandlerTest {

    @Test
    void closesIdleWriterEveryTime(@TempDir Path dir) throws InterruptedException {
        Object semaphore = new Object();
        StreamHandler handler = new StreamHandler(new File(dir.toFile(), "log"), semaphore, 50);
        Writer first = handler.getWriter();
        Thread.sleep(400);
        Writer second = handler.getWriter();
        assertNotSame(first, second);
        Thread.sleep(400);
        assertNotSame(second, handler.getWriter());
        handler.close();
    }
}
