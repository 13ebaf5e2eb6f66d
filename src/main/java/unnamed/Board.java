package unnamed;

/**
 * The race's board: width x height cells of tile ids, -1 where there is no tile. A cell is a
 * 38 x 20 tile on a 40 x 20 pixel pitch.
 */
public final class Board
{
    public int tileSet;
    public MapView mapView;
    public Grid grid = new Grid();
    // The start cell and the goal cell; the race is won on the goal's row.
    public Point start;
    public Point extent;

    private int width;
    private int height;
    private short[] tiles;
    private Coord third;
    private Coord fourth;

    public Board(int width, int height, int tileSet, short[] tiles, Coord start, Coord goal, Coord third, Coord fourth) {
        this.width = width;
        this.height = height;
        this.tileSet = tileSet;
        this.tiles = tiles;
        this.start = new Point(start.col, start.row);
        this.extent = new Point(goal.col, goal.row);
        this.third = third;
        this.fourth = fourth;
    }

    public boolean hasTile(int col, int row) {
        // A cell off the board counts as having no tile, so callers may probe neighbours at the
        // edges without their own checks.
        return col >= 0 && row >= 0 && col < this.width && row < this.height && this.tiles[row * this.width + col] >= 0;
    }

    public int getTile(int col, int row) {
        // Unlike hasTile, this has no bounds check: call hasTile first, or keep col and row on the
        // board.
        return this.tiles[row * this.width + col];
    }

    public Point getCellPosition(int col, int row) {
        // The top-left pixel of a cell: cell (2, 3) starts at (80, 60).
        return new Point(col * 40, row * 20);
    }

    /**
     * Where the goal gate's halves stand: the third cell of the map for the first, the fourth for
     * the other.
     */
    public Point corner(boolean first) {
        Coord cell = first ? this.third : this.fourth;
        return this.getCellPosition(cell.col, cell.row);
    }

    public Point positionOf(Point pixels) {
        // The inverse of getCellPosition for pixels at 0 or more: (85, 47) lies in cell (2, 2).
        return new Point(pixels.x / 40, pixels.y / 20);
    }
}
