package unnamed;

/**
 * A card the host deals for a race; the controller lays it on a cell of the board, and the first
 * piece to step there takes it.
 */
public final class Tile
{
    /**
     * Col and row stay -1 while the card lies on no cell, as after a piece takes it.
     */
    public int col = -1;
    public int row = -1;
    public int rank;

    public Tile(int rank) {
        this.rank = rank;
    }
}
