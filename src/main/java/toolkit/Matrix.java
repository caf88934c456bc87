package toolkit;

import java.util.Vector;

/**
 * A grid stored as a Vector holding one row Vector per line.
 */
public class Matrix {
    private Vector data;
    private int lineCount;
    private int columnCount;

    public Matrix() {
        data = new Vector();
        lineCount = 0;
        columnCount = 0;
    }

    public int getLineCount() {
        return lineCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Enlarges lines and columns before storing when the given index exceeds the current count.
     */
    public void put(int line, int column, Object o) {
        if (lineCount < line) {
            setNumberOfLines(line + 1);
        }
        if (columnCount < column) {
            setNumberOfColumns(column + 1);
        }

        Vector v = (Vector) data.get(line);
        v.set(column, o);
    }

    /**
     * Both indexes are checked against the counts before reading. Positions outside them raise
     * ArrayIndexOutOfBoundsException.
     */
    public Object get(int line, int column) {
        if (lineCount > line && columnCount > column) {
            Vector v = (Vector) data.get(line);
            return v.get(column);
        } else {
            throw new ArrayIndexOutOfBoundsException("Illegal matrix position: (" + line + " , " + column + ")");
        }
    }

    /**
     * New lines added by setSize start as null entries.
     */
    public void setNumberOfLines(int m) {
        data.setSize(m);
        lineCount = m;
    }

    /**
     * Once columns exist, every row is resized in place. Before that, each row slot gets a fresh
     * empty Vector with capacity n.
     */
    public void setNumberOfColumns(int n) {
        if (columnCount > 0) {
            for (int i = 0; i < data.size(); i++) {
                ((Vector) data.get(i)).setSize(n);
            }
        } else {
            for (int i = 0; i < data.size(); i++) {
                data.set(i, new Vector(n));
            }
        }
        columnCount = n;
    }
}
