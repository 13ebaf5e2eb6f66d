/*
 * Tests that play a race through the host's own loop. toPressAKey and startRace reach the race by
 * title-menu keys, and pieces are moved with place, so that the next key acts from the chosen
 * cell. Because the race runs on the host's timing, the tests wait in frames and sleeps rather
 * than calling update. Before each test the title menu is shown and difficulty is set to 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The race, started from the menus and played by keys as a player plays it. */
public class RaceTest
{
    @Before
    public void title() throws Exception {
        Phone.title();
        Settings.setDifficulty(1);
    }

    /** New game, race, the first group: the race loads and waits for a key. */
    static void toPressAKey() throws Exception {
        Phone.press(-5);
        Phone.press(-5);
        Phone.press(-5);
        // Returns once the host reaches state 16.
        Phone.await(16);
    }

    /** The countdown runs once a key is pressed. */
    static void startRace() throws Exception {
        toPressAKey();
        Phone.press(-5);
        Phone.await(1);
    }

    /**
     * Waits up to 120 frames for timed to clear when the countdown ends, and fails if it never
     * does.
     */
    static void awaitRunning() throws Exception {
        GameScreen screen = (GameScreen) Phone.get(Phone.host, "gameScreen");
        for (int i = 0; i < 120 && screen.timed; i++) {
            Phone.frames(1);
        }
        assertFalse(screen.timed);
    }

    /**
     * The cell comes back with its column in x and its row in y.
     */
    static Point cell(Piece piece) throws Exception {
        return Phone.race().board.positionOf(piece.position);
    }

    /** Puts a piece on a cell, as if it had walked there. */
    static void place(Piece piece, int col, int row) throws Exception {
        Point at = Phone.race().board.getCellPosition(col, row);
        piece.position.set(at.x, at.y);
    }

    /** Walks the player's piece onto the goal row. */
    static void finish() throws Exception {
        BoardController race = Phone.race();
        place(race.activePiece, 1, race.board.extent.y - 1);
        // The rival goes back to the start row, so only the player can finish on this key.
        place(race.pieces[1], 3, race.board.start.y);
        Phone.press(-2);
    }

    @Test
    public void raceFromGroupMenuCountsDownThenRuns() throws Exception {
        // During the countdown the player's state is 0; once the race runs, both pieces are in
        // state 1 and elapsedTime grows from frame to frame.
        startRace();
        GameScreen screen = (GameScreen) Phone.get(Phone.host, "gameScreen");
        assertSame(screen, Phone.host.owner);
        assertEquals(1, Settings.level);
        assertTrue(screen.timed);
        assertEquals(0, Phone.race().activePiece.state);
        awaitRunning();
        assertEquals(1, Phone.race().activePiece.state);
        assertEquals(1, Phone.race().pieces[1].state);
        long clock = Settings.elapsedTime;
        Phone.frames(4);
        assertTrue(Settings.elapsedTime > clock);
    }

    @Test
    public void playerStepsOnlyOntoTilesAndOtherPieceRunsByItself() throws Exception {
        startRace();
        awaitRunning();
        BoardController race = Phone.race();
        Piece player = race.activePiece;
        int hole = 0;
        while (race.board.hasTile(hole, 3)) {
            hole++;
        }
        place(player, hole, 1);
        // Two columns over, wrapped by 5, keeps the rival out of the player's column.
        place(race.pieces[1], (hole + 2) % 5, 1);
        player.stack = 0;
        Phone.press(-2);
        assertEquals(hole, cell(player).x);
        assertEquals(2, cell(player).y);
        // The step onto row 2 raises an empty stack to 1. The refused step toward the gap in row 3
        // leaves both the row and the stack unchanged.
        assertEquals(1, player.stack);
        Phone.press(-2);
        assertEquals(2, cell(player).y);
        assertEquals(1, player.stack);
        place(player, 0, 1);
        // From column 0, -3 leaves the column at 0.
        Phone.press(-3);
        assertEquals(0, cell(player).x);

        int row = cell(race.pieces[1]).y;
        // Without any key, the rival moves down at least one row within 1.2 seconds.
        Thread.sleep(1200);
        assertTrue(cell(race.pieces[1]).y > row);
    }

    @Test
    public void finishedRaceShowsEndAndResultThenTheSavedRecord() throws Exception {
        // Clearing every emblem to -1 lets the test see the win write 1 into emblems[0].
        for (int i = 0; i < Settings.emblems.length; i++) {
            Settings.emblems[i] = -1;
        }
        startRace();
        awaitRunning();
        finish();
        assertEquals(2, Phone.host.state);
        assertTrue(Settings.playerWon);
        assertEquals(4, Phone.race().activePiece.state);
        // After the win the host reaches state 5 with text 72 and slot 0, and the selected record
        // row becomes kind 1 with text 32. Then -7 shows that row in the records box on screen 16,
        // and a second -7 leads to menu 2.
        Phone.await(5);
        assertEquals(72, Phone.host.textIndex);
        assertEquals(0, Phone.host.slotIndex);
        assertEquals(1, Settings.emblems[0]);
        MenuItem row = Settings.items[Settings.selectedRow];
        assertEquals(1, row.kind);
        assertEquals(32, row.textId);
        Phone.press(-7);
        assertEquals(0, Phone.host.state);
        assertEquals(16, Phone.menuScreen());
        MenuItem[] shown = (MenuItem[]) Phone.get(Phone.holder(), "items");
        assertEquals(32, shown[Settings.selectedRow].textId);
        Phone.press(-7);
        assertEquals(2, Phone.menuScreen());
    }

    @Test
    public void raceMenuContinuesRestartsOnceAndQuits() throws Exception {
        // -6 opens menu 8 in host state 3, and fire continues with the piece where it was; the
        // next down press still steps one row.
        Settings.restarts = 0;
        startRace();
        awaitRunning();
        Piece player = Phone.race().activePiece;
        Phone.press(-2);
        Point before = cell(player);
        Phone.press(-6);
        assertEquals(3, Phone.host.state);
        assertEquals(8, Phone.menuScreen());
        Phone.press(-5);
        assertEquals(1, Phone.host.state);
        assertEquals(before.y, cell(player).y);
        Phone.press(-2);
        assertEquals(before.y + 1, cell(player).y);

        // Choosing the second row restarts the race: the restarts counter becomes 1 and the player
        // is back on the start row. After that one restart, the menu's third entry holds 14.
        Phone.press(-6);
        Phone.press(-2);
        Phone.press(-5);
        Phone.await(16);
        assertEquals(1, Settings.restarts);
        Phone.press(-5);
        assertEquals(Phone.race().board.start.y, cell(Phone.race().activePiece).y);
        Phone.press(-6);
        assertEquals(14, ((int[]) Phone.get(Phone.get(Phone.host, "menu"), "menuItems"))[2]);
        Phone.press(-2);
        Phone.press(-2);
        // Screen 13 then asks, and the row below its cursor quits to the title menu.
        Phone.press(-5);
        assertEquals(13, Phone.menuScreen());
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(0, Phone.host.state);
        assertEquals(0, Phone.menuScreen());
    }

    @Test
    public void quickPlayReturnsToTitleOnItsItem() throws Exception {
        // The second title item starts a race without a new game and, once finished, brings the
        // host to state 8 with no message pending. -7 then returns to the title with the cursor
        // back on item 1.
        Phone.press(-2);
        Phone.press(-5);
        assertFalse(Settings.newGame);
        Phone.await(16);
        Phone.press(-5);
        awaitRunning();
        finish();
        Phone.await(8);
        assertEquals(-1, Settings.pendingMessage);
        Phone.press(-7);
        assertEquals(0, Phone.menuScreen());
        assertEquals(1, Phone.cursor());
    }
}
