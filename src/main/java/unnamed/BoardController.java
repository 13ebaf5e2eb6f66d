package unnamed;

/**
 * The race. Its rules, kept to what the HUD and the sprites show:
 * - Piece 0 is the player's, of the player's group; piece 1, the rival, is of the group raced.
 *   Both start on the start row, the rival one column to the right, and run down the board.
 *   The first to reach the goal's row wins and waves its banner.
 * - A piece steps one cell up, down, left or right, and only onto a cell with a tile. Each step
 *   down fills its gauge (stack) by one, up to 8.
 * - With a full gauge, fire jumps two rows down, over a gap, onto a cell with a tile, and the
 *   gauge empties.
 * - The cards the host deals lie one on every fourth row; a piece that steps on one takes it
 *   while it holds fewer than four.
 * - Fire on the cell beside the other piece, holding a card, is an attack: the first card is
 *   played into the hand (the oldest of three goes), and the other piece's gauge empties. An
 *   attack comes before a jump.
 * - The player moves by the keys. The rival takes a turn every 700, 500 or 350 ms (easy, normal,
 *   hard): it attacks or jumps if it can, else steps down, else sideways toward a tile below.
 * - When the rival leaves the player's view, the small window shows it.
 */
public final class BoardController
{
    /**
     * Indexed by Settings.getDifficulty(), so the difficulty must stay 0 to 2.
     */
    private static final int[] PACES = {700, 500, 350};

    public Board board;
    public Piece[] pieces;
    public Piece activePiece;

    private GameScreen screen;
    private Tile[] tiles;
    private Viewport view = new Viewport();
    private boolean finished;
    private long last;
    private long nextTurn;
    private long nextFrame;

    public BoardController(GameScreen screen) {
        this.screen = screen;
    }

    public void load(Tile[] map, int level) {
        this.board = GameAssets.loadLevel(level);
        this.activePiece = new Piece(Settings.groupSlots[0]);
        Piece rival = new Piece(level);
        this.pieces = new Piece[] {this.activePiece, rival};
        this.moveTo(this.activePiece, this.board.start.x, this.board.start.y);
        // The rival's start cell is not checked for a tile.
        this.moveTo(rival, this.board.start.x + 1, this.board.start.y);
        this.view.focus = this.activePiece;
        this.tiles = map;
        for (int i = 0; i < map.length; i++) {
            // Card i lies 4 * (i + 1) rows below the start row: card 0 four rows down, card 5
            // twenty-four.
            int row = this.board.start.y + 4 * (i + 1);
            // Each card goes on the first tiled cell of its row, looking from column i on.
            for (int c = 0; c < 8 && map[i].col == -1; c++) {
                if (this.board.hasTile((i + c) % 8, row)) {
                    map[i].col = (i + c) % 8;
                    map[i].row = row;
                }
            }
        }
        this.finished = false;
    }

    /**
     * Called when the race (re)starts; time spent away does not count.
     */
    public void start() {
        // A zero last makes the next update rebase every timer on its own time.
        this.last = 0;
    }

    public void update(long now) {
        if (this.finished) {
            return;
        }
        // On the first update after start, the clock and both timers begin from now, so the time
        // away adds nothing to elapsedTime and brings no burst of rival turns.
        if (this.last == 0) {
            this.last = now;
            this.nextTurn = now + PACES[Settings.getDifficulty()];
            this.nextFrame = now;
        }
        Settings.elapsedTime += now - this.last;
        this.last = now;
        // Frames advance every 100 ms, so a jump's or an attack's eight frames last 800 ms.
        if (now >= this.nextFrame) {
            for (int i = 0; i < this.pieces.length; i++) {
                Piece piece = this.pieces[i];
                piece.frame++;
                // A jump or an attack plays its eight frames once.
                if ((piece.state == 2 || piece.state == 3) && piece.frame >= 8) {
                    piece.setState(1);
                }
            }
            this.nextFrame = now + 100;
        }
        // At most one rival turn an update, however late it is.
        if (now >= this.nextTurn) {
            this.nextTurn = now + PACES[Settings.getDifficulty()];
            this.rivalTurn(this.pieces[1]);
        }
        Point corner = this.view.origin();
        Point rival = this.pieces[1].position;
        // The rival's top-left pixel is tested against the view's rectangle.
        if (rival.x < corner.x || rival.y < corner.y || rival.x >= corner.x + this.view.size.x || rival.y >= corner.y + this.view.size.y) {
            // Nothing here clears it; the host's loadRace does, before a race.
            Settings.showOverlay = true;
        }
    }

    /**
     * The player's keys: the arrows step, fire (or '5') attacks or jumps.
     */
    public void onKey(int keyCode) {
        Piece piece = this.activePiece;
        switch (keyCode) {
            // Raw key codes, not game actions: -1 to -4 are up, down, left and right, -5 fire, and
            // 53 the '5' key.
            case -1:
                this.step(piece, 0, -1);
                break;
            case -2:
                this.step(piece, 0, 1);
                break;
            case -3:
                this.step(piece, -1, 0);
                break;
            case -4:
                this.step(piece, 1, 0);
                break;
            case -5:
            case 53:
                // An attack is tried first; only when it fails does fire jump.
                if (!this.attack(piece)) {
                    this.jump(piece);
                }
                break;
        }
    }

    private void rivalTurn(Piece rival) {
        // The order is the rival's priority: attack, then jump, then a step down.
        if (this.attack(rival) || this.jump(rival) || this.step(rival, 0, 1)) {
            return;
        }
        Point cell = this.board.positionOf(rival.position);
        // Sideways toward a tile below-left if there is one, else toward the right; the other side
        // is tried when that step fails.
        int side = this.board.hasTile(cell.x - 1, cell.y + 1) ? -1 : 1;
        if (!this.step(rival, side, 0)) {
            this.step(rival, -side, 0);
        }
    }

    private boolean step(Piece piece, int dc, int dr) {
        Point cell = this.board.positionOf(piece.position);
        // Once the race is finished, no piece moves.
        if (this.finished || !this.board.hasTile(cell.x + dc, cell.y + dr)) {
            return false;
        }
        // Only steps down fill the gauge, and never past 8.
        if (dr > 0 && piece.stack < 8) {
            piece.stack++;
        }
        this.arrive(piece, cell.x + dc, cell.y + dr);
        return true;
    }

    private boolean jump(Piece piece) {
        Point cell = this.board.positionOf(piece.position);
        // Only the landing cell two rows down must have a tile; the row jumped over may hold a
        // tile or a gap.
        if (this.finished || piece.stack < 8 || !this.board.hasTile(cell.x, cell.y + 2)) {
            return false;
        }
        piece.stack = 0;
        piece.setState(2);
        this.arrive(piece, cell.x, cell.y + 2);
        return true;
    }

    private boolean attack(Piece piece) {
        Piece other = this.other(piece);
        Point cell = this.board.positionOf(piece.position);
        Point target = this.board.positionOf(other.position);
        // An attack needs a card in the first slot and the other piece on the same row, one column
        // away.
        if (this.finished || piece.cards[0] == null || cell.y != target.y || Math.abs(cell.x - target.x) != 1) {
            return false;
        }
        int slot = 0;
        // The first empty hand slot; with all three full, slot is 2 and the hand shifts left
        // below, dropping the oldest. A hand of {4, 1, 2} playing a 3 becomes {1, 2, 3}.
        while (slot < 2 && piece.hand[slot] != -1) {
            slot++;
        }
        if (piece.hand[slot] != -1) {
            piece.hand[0] = piece.hand[1];
            piece.hand[1] = piece.hand[2];
        }
        piece.hand[slot] = piece.cards[0].rank;
        // The remaining cards move up a slot, keeping the held cards packed from slot 0.
        System.arraycopy(piece.cards, 1, piece.cards, 0, 3);
        piece.cards[3] = null;
        other.stack = 0;
        piece.setState(3);
        return true;
    }

    private void arrive(Piece piece, int col, int row) {
        this.moveTo(piece, col, row);
        for (int i = 0; i < this.tiles.length; i++) {
            Tile tile = this.tiles[i];
            // A card is taken only while the last slot is empty. Because cards stay packed from
            // slot 0, the loop below always finds a free slot.
            if (tile.col == col && tile.row == row && piece.cards[3] == null) {
                int free = 0;
                while (piece.cards[free] != null) {
                    free++;
                }
                piece.cards[free] = new Card(tile.rank, Card.iconFor(piece.suit, tile.rank % 3));
                // Moved off the board, so the same card cannot be taken twice.
                tile.col = -1;
                tile.row = -1;
            }
        }
        // Any arrival on or past the goal's row wins, a jump over it too.
        if (row >= this.board.extent.y) {
            this.finished = true;
            Piece other = this.other(piece);
            piece.setState(4);
            other.setState(0);
            Settings.playerWon = piece == this.activePiece;
            this.screen.onFinished();
        }
    }

    private Piece other(Piece piece) {
        // The race has exactly two pieces.
        return piece == this.pieces[0] ? this.pieces[1] : this.pieces[0];
    }

    private void moveTo(Piece piece, int col, int row) {
        Point at = this.board.getCellPosition(col, row);
        piece.position.set(at.x, at.y);
    }
}
