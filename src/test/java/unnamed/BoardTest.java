/*
 * Unit tests that build their own BoardController on the running host's game screen, load a
 * three-tile deck into it, and drive it by calling onKey and update directly with chosen clock
 * values instead of through the phone's loop. Before each test, load brings the MIDlet to its
 * title menu, sets difficulty 1 and clears Settings.showOverlay, so the overlay test starts from
 * false. The helpers set a piece's pixel position from a cell and read its cell back through the
 * board's own conversions, so a test can put a piece anywhere without walking it there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The board's arithmetic and the race rules the controller keeps. */
public class BoardTest
{
    /**
     * Created anew for each test, since JUnit builds a fresh instance of this class per test
     * method; player and rival are taken from it after loading.
     */
    private BoardController race;
    private Piece player;
    private Piece rival;
    private Tile[] deck;
    /**
     * First column, counting up from 0, that has no tile in row 3; the gauge and rival tests need
     * that gap.
     */
    private int hole;

    @Before
    public void load() throws Exception {
        Phone.title();
        Settings.setDifficulty(1);
        Settings.showOverlay = false;
        this.race = new BoardController((GameScreen) Phone.get(Phone.host, "gameScreen"));
        this.deck = new Tile[] {new Tile(0), new Tile(3), new Tile(4)};
        // Loading lays the deck's tiles on board cells, which the cards test reads back through
        // each tile's col and row.
        this.race.load(this.deck, 2);
        this.player = this.race.activePiece;
        this.rival = this.race.pieces[1];
        // No bound: the scan ends only when row 3 turns out to have a column without a tile.
        while (this.race.board.hasTile(this.hole, 3)) {
            this.hole++;
        }
    }

    /**
     * Sets the position directly and never goes through onKey, so the controller sees no step.
     */
    private void place(Piece piece, int col, int row) {
        Point at = this.race.board.getCellPosition(col, row);
        piece.position.set(at.x, at.y);
    }

    /**
     * The cell comes back with its column in x and its row in y.
     */
    private Point cell(Piece piece) {
        return this.race.board.positionOf(piece.position);
    }

    @Test
    public void viewGridPixelsAndCellsAgree() {
        Board board = this.race.board;
        Coord view = new Coord(0, 0);
        Coord cell = new Coord(0, 0);
        Point tile = new Point(0, 0);
        int[] pixels = {-41, -1, 0, 19, 20, 39, 40, 131};
        for (int i = 0; i < pixels.length; i++) {
            for (int j = 0; j < pixels.length; j++) {
                view.setFromPixel(pixels[i], pixels[j]);
                board.grid.mapCell(view.col, view.row, cell);
                tile.setFromCell(view.col, view.row);
                Point position = board.getCellPosition(cell.col, cell.row);
                assertEquals(position.x, tile.x);
                assertEquals(position.y, tile.y);
                assertTrue(pixels[i] >= tile.x && pixels[i] < tile.x + 40);
                assertTrue(pixels[j] >= tile.y && pixels[j] < tile.y + 20);
                // positionOf is checked only for pixels that are not negative.
                if (pixels[i] >= 0 && pixels[j] >= 0) {
                    Point back = board.positionOf(new Point(pixels[i], pixels[j]));
                    assertEquals(cell.col, back.x);
                    assertEquals(cell.row, back.y);
                }
            }
        }
        assertFalse(board.hasTile(-1, 1));
        assertFalse(board.hasTile(this.hole, 3));
        assertTrue(board.hasTile(this.hole, 2));
    }

    @Test
    public void gaugeFillsByStepsDownAndAFullOneJumpsAGap() {
        this.place(this.player, this.hole, 1);
        this.player.stack = 7;
        // Stepping from row 1 onto row 2 raises the stack from 7 to 8.
        this.race.onKey(-2);
        assertEquals(8, this.player.stack);
        // This column has no tile in row 3, so the step is refused and the piece stays on row 2.
        this.race.onKey(-2);
        assertEquals(2, this.cell(this.player).y);
        this.race.onKey(-1);
        // Afterwards the piece is on row 1 and its stack is still 8, so the fire key spent nothing
        // here.
        this.race.onKey(-5);
        assertEquals(1, this.cell(this.player).y);
        assertEquals(8, this.player.stack);
        this.race.onKey(-2);
        this.player.stack = 7;
        // A stack of 7 is one short of full, and the piece stays on row 2.
        this.race.onKey(-5);
        assertEquals(2, this.cell(this.player).y);
        this.player.stack = 8;
        // With a full stack of 8, key 53 carries the piece from row 2 across the gap to row 4,
        // empties the stack and sets state 2.
        this.race.onKey(53);
        assertEquals(4, this.cell(this.player).y);
        assertEquals(0, this.player.stack);
        assertEquals(2, this.player.state);
    }

    @Test
    public void cardsLieOnTheBoardAndAreTakenUpToFour() {
        Tile first = this.deck[0];
        assertEquals(this.race.board.start.y + 4, first.row);
        this.place(this.player, first.col, first.row - 1);
        this.race.onKey(-2);
        assertEquals(first.rank, this.player.cards[0].rank);
        assertEquals(-1, first.col);

        Tile second = this.deck[1];
        for (int i = 1; i < 4; i++) {
            this.player.cards[i] = new Card(1, 0);
        }
        this.place(this.player, second.col, second.row - 1);
        this.race.onKey(-2);
        assertEquals(1, this.player.cards[3].rank);
        assertEquals(second.row, this.deck[1].row);
    }

    @Test
    public void attackBesideTheOtherPiecePlaysTheFirstCard() {
        this.place(this.player, 1, 6);
        this.place(this.rival, 2, 6);
        this.player.cards[0] = new Card(3, 0);
        this.player.cards[1] = new Card(4, 0);
        this.player.hand = new int[] {0, 1, 2};
        this.player.stack = 8;
        this.rival.stack = 6;
        this.race.onKey(-5);
        assertEquals(6, this.cell(this.player).y);
        assertEquals(0, this.rival.stack);
        assertEquals(3, this.player.state);
        assertEquals(4, this.player.cards[0].rank);
        assertNull(this.player.cards[1]);
        assertEquals(1, this.player.hand[0]);
        assertEquals(3, this.player.hand[2]);

        // Once the rival is no longer beside the player, the same key plays no card and moves the
        // player from row 6 to row 8 instead.
        this.place(this.rival, 3, 6);
        this.race.onKey(-5);
        assertEquals(4, this.player.cards[0].rank);
        assertEquals(8, this.cell(this.player).y);
    }

    @Test
    public void rivalStepsAroundAHoleAndShowsInTheWindowWhenOutOfView() {
        this.place(this.rival, this.hole, 2);
        this.rival.stack = 0;
        this.race.start();
        this.race.update(1000);
        this.race.update(1500);
        assertEquals(2, this.cell(this.rival).y);
        assertTrue(this.race.board.hasTile(this.cell(this.rival).x, 3));
        this.race.update(2000);
        assertEquals(3, this.cell(this.rival).y);
        assertFalse(Settings.showOverlay);

        this.place(this.rival, 1, 20);
        this.race.update(2100);
        assertTrue(Settings.showOverlay);
    }

    @Test
    public void rivalReachingTheGoalFirstLosesTheRaceAndSavesNothing() throws Exception {
        Settings.newGame = true;
        Settings.training = false;
        int rows = Settings.items.length;
        this.place(this.rival, 1, this.race.board.extent.y - 1);
        this.race.start();
        this.race.update(1000);
        this.race.update(1500);
        assertFalse(Settings.playerWon);
        assertEquals(4, this.rival.state);
        assertEquals(0, this.player.state);
        assertEquals(2, Phone.host.state);
        assertEquals(73, Phone.host.textIndex);
        assertEquals(rows, Settings.items.length);
        assertEquals(-1, Settings.pendingMessage);
    }
}
