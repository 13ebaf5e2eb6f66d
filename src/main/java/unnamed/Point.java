package unnamed;

/**
 * A position in pixels, or a board cell where a caller says so.
 */
public final class Point
{
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Pixel position of the board tile under view cell (col, row), as Grid.mapCell maps it: a
     * view row is 20 pixels across and a tile two of them, a view column is 20 pixels down.
     */
    public void setFromCell(int col, int row) {
        // View cell (3, 5) gives (80, 60), the pixel of board cell (2, 3).
        this.x = (row >> 1) * 40;
        this.y = col * 20;
    }
}
