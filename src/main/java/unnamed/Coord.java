package unnamed;

/**
 * A cell: of the board (col across, row down), or of the 20 x 20 pixel view grid, whose row
 * counts across and col down.
 */
public final class Coord
{
    public int col;
    public int row;

    public Coord(int col, int row) {
        this.col = col;
        this.row = row;
    }

    /**
     * The view cell holding a pixel; rounds down, so pixels left of or above 0 fall in cell -1.
     */
    public void setFromPixel(int x, int y) {
        // Java's division rounds toward zero, so negatives are pulled down first: -1 and -20 give
        // -1, -21 gives -2. Note x sets row and y sets col.
        this.row = (x < 0 ? x - 19 : x) / 20;
        this.col = (y < 0 ? y - 19 : y) / 20;
    }
}
