package lorlara.tresos.lib2.errorlog.entry.internal;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Line reader with one line of lookahead. Lines starting with "#" and blank lines are never
 * returned.
 */
public class ErrorLogReader {

    private BufferedReader m_reader;
    private String m_peekedLine = null;

    public ErrorLogReader(BufferedReader reader) {
        this.m_reader = reader;
    }

    /**
     * @param marker
     * @param optional
     * @return
     * @throws IOException
     *             If the next non-empty line does not begin with the given marker the method returns <code>null</code>
     *             if the marker is optional. Otherwise an IllegalStateException is thrown.
     * @throws EOFException
     */
    public List<String> getAttributeContent(String marker, boolean optional) throws IOException {
        // Returns null only for an absent optional marker. End of input throws
        // IllegalStateException even when the marker is optional.
        if (!checkMarkerInNextLine(marker, optional)) {
            return null;
        }
        List<String> result = new ArrayList<String>();
        // The marker prefix is cut from the first line. Each following line indented by two spaces
        // adds one more element, e.g. "X: a" then "  b" gives ["a", "b"] for marker "X:".
        result.add(getNonemptyLine().substring(marker.length()).trim());
        while (lineIsContinued()) {
            result.add(getNonemptyLine().substring("  ".length()).trim());
        }
        return result;
    }

    private boolean checkMarkerInNextLine(String marker, boolean optional) throws IOException {
        String line = peekNextNonemptyLine();
        if (line == null) {
            throw new IllegalStateException("error reading error log entries, "
                    + "premature end of file, marker " + marker + " expected");
        } else if (!line.startsWith(marker)) {
            if (optional) {
                return false;
            } else {
                throw new IllegalStateException("error reading error log entries, "
                        + "marker " + marker + " expected. Current line is: " + line);
            }
        }
        return true;
    }

    private boolean lineIsContinued() throws IOException {
        // The second call returns the cached line, so no extra line is read.
        return peekNextNonemptyLine() != null && peekNextNonemptyLine().startsWith("  ");
    }

    /**
     * @return The next non-empty line.
     * @throws IOException
     * @throws EOFException
     *             If the next line is <code>null</code> (an empty line not included).
     */
    public String getNonemptyLine() throws IOException {
        // A line buffered by a peek must be returned first, or it would be skipped.
        if (this.m_peekedLine != null) {
            String line = this.m_peekedLine;
            this.m_peekedLine = null;
            return line;
        }
        String line = getNextNonemptyLine();
        if (line == null) {
            throw new EOFException();
        }
        return line;
    }

    /**
     * @return The next line. Empty lines are skipped. If the end of the stream is reached <code>null</code> is
     *         returned.
     * @throws IOException
     */
    public String peekNextNonemptyLine() throws IOException {
        if (this.m_peekedLine != null) {
            return this.m_peekedLine;
        }
        this.m_peekedLine = getNextNonemptyLine();
        return this.m_peekedLine;
    }

    private String getNextNonemptyLine() throws IOException {
        String line = this.m_reader.readLine();
        // A whitespace-only line is skipped even inside a continued attribute, so it never adds an
        // empty element.
        while (line != null && (line.startsWith("#") || "".equals(line.trim()))) {
            line = this.m_reader.readLine();
        }
        return line;
    }

}
