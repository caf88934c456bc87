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
     * Enlarges lines and columns before storing when the given index lies outside the current counts.
     */
    public void put(int line, int column, Object o) {
        if (lineCount <= line) {
            setNumberOfLines(line + 1);
        }
        if (columnCount <= column) {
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
     * New lines get the current number of columns, holding null.
     */
    public void setNumberOfLines(int m) {
        data.setSize(m);
        lineCount = m;
        setNumberOfColumns(columnCount);
    }

    /**
     * Every row is resized in place to n entries; a row slot still empty first gets a fresh Vector.
     */
    public void setNumberOfColumns(int n) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) == null) {
                data.set(i, new Vector());
            }
            ((Vector) data.get(i)).setSize(n);
        }
        columnCount = n;
    }
}
