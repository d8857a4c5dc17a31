/**
 * Holds a row, a column and a data reference; the constructors fill in row and column, with 0 for
 * any not given.
 */
public final class Cell {
    int row = 0;
    int col = 0;
    Object data = null;

    public Cell() {
    }

    public Cell(int row) {
        this(row, 0, null);
    }

    public Cell(int row, int col) {
        this(row, col, null);
    }

    private Cell(int row, int col, Object value) {
        this.row = row;
        this.col = col;
        this.data = null;
    }
}
