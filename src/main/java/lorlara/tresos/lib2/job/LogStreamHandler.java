/*
 * Reads an input stream line by line on its own thread and hands each non-empty line to the
 * consumer. An IOException from reading or closing is kept in a volatile field, so another thread
 * can rethrow it through failedWithIOException once this thread has ended.
 */
package lorlara.tresos.lib2.job;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.function.Consumer;

public class LogStreamHandler extends Thread {
  InputStream in;
  Consumer<String> lineConsumer;
  volatile IOException ioex = null;

  public LogStreamHandler(InputStream in, Consumer<String> lineConsumer) {
    this.in = in;
    this.lineConsumer = lineConsumer;
  }

  public void failedWithIOException() throws IOException {
    if (ioex != null)
      throw ioex;
  }

  public void run() {
    BufferedReader br = new BufferedReader(new InputStreamReader(in));
    try {
      for (String line; (line = br.readLine()) != null;) {
        if (line.isEmpty()) {
          continue;
        }
        lineConsumer.accept(line);
      }
    } catch (IOException ex) {
      ioex = ex;
    } finally {
      try {
        br.close();
      } catch (IOException ex) {
        // The close error is kept only when reading did not already fail, so the first failure
        // wins.
        if (ioex == null)
          ioex = ex;
      }
    }
  }
}
