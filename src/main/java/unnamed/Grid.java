package unnamed;

/**
 * Maps the view grid of MapView onto board cells: a view column is a board row, and two view
 * rows make one 40 pixel board column.
 */
public final class Grid
{
    public void mapCell(int x, int y, Coord out) {
        // View cell (3, 5) maps to board column 2, row 3.
        out.col = y >> 1;
        out.row = x;
    }
}
