/*
 * Runs the race screen, with a main viewport that follows the active piece, a small 71 by 83
 * overlay viewport, and a BoardController that holds the board and the pieces. load must run
 * before paintScreen, because it fills pieces and board and resets the countdown. tick then starts
 * the controller and the countdown clock. While timed is set, onTimer only counts down and onKey
 * ignores keys; after the countdown passes zero, onTimer passes the time on to the controller.
 * Play-area coordinates are shifted by 32,56 when drawn, which is the top-left of a 176 by 208
 * play area.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Drawable {
    private Image boardImage;
    private Image background;
    private Image footer;
    private Image marker;
    private Image counterIcon;
    private Image[] icons;

    private Label startLabel;
    private Font font;

    private Board board;
    private Viewport viewport;
    private Piece[] pieces;
    private Viewport shadow;
    private MapView mapView;
    private BoardController controller;
    private GameHost host;

    /**
     * Minutes and seconds as four characters, refilled by formatTime on every HUD paint.
     */
    private char[] timeDigits = new char[4];
    /**
     * View positions of the two board corners, recomputed on each paint and passed to drawHalf.
     */
    private int highlightX, highlightY, targetX, targetY;

    private long lastTickTime;
    public boolean running = false;
    public boolean timed;
    /**
     * Seconds shown before the start; 0 shows the start label, and going below 0 ends the
     * countdown.
     */
    public int countdown = 3;

    public GameScreen(GameHost host) {
        this.host = host;
        viewport = new Viewport();
        mapView = new MapView();
        shadow = new Viewport(71, 83);
        controller = new BoardController(this);

        startLabel = GameAssets.getRenderer();
        font = GameAssets.getLargeFont();
        boardImage = GameAssets.loadImage("p", "f");
        background = GameAssets.loadImage("i", "u");
        footer = GameAssets.loadImage("i", "d");
        marker = GameAssets.loadCachedImage("i", "p", true);

        icons = GameAssets.loadIcons();
        counterIcon = GameAssets.loadImage("i", "b");
    }

    /**
     * Exceptions from painting the map background are swallowed, so the pieces and the HUD still
     * draw.
     */
    public final void paintScreen(Graphics g) {
        try {
            mapView.paintBackground(g, viewport);
        } catch (Exception e) {
        }

        // The piece lower on the board is drawn last, so it overlaps the one above it.
        if (pieces[0].position.y > pieces[1].position.y) {
            pieces[1].draw(g, viewport, 0, 0);
            pieces[0].draw(g, viewport, 0, 0);
        } else {
            pieces[0].draw(g, viewport, 0, 0);
            pieces[1].draw(g, viewport, 0, 0);
        }

        Point corner = board.corner(true);
        Point vp = viewport.toView(corner);
        highlightX = vp.x;
        highlightY = vp.y;

        corner = board.corner(false);
        vp = viewport.toView(corner);
        targetX = vp.x;
        targetY = vp.y;

        // Each half is drawn only when its own edge test passes, and drawHalf repeats the same
        // test for its half.
        if (highlightX + 93 >= 0 && highlightY + 141 >= 0 || targetX <= 176 && targetY + 141 < 208) {
            drawHalf(g, true, highlightX, highlightY);
            drawHalf(g, false, targetX, targetY);
        }

        // setClip takes x, y, width and height, so this is the 176 by 208 play area at 32,56.
        g.setClip(32, 56, 176, 208);
        drawHud(g);
        if (Settings.showOverlay) {
            // The overlay follows whichever piece is not active.
            if (controller.activePiece == pieces[1]) {
                shadow.focus = pieces[0];
            } else {
                shadow.focus = pieces[1];
            }

            // The overlay is painted while the other piece's overlay rectangle touches or crosses
            // any edge of the main view.
            if (shadow.origin().x <= viewport.origin().x || shadow.origin().y <= viewport.origin().y ||
                    shadow.size.x + shadow.origin().x >= (viewport.origin().x + viewport.size.x) || shadow.size.y + shadow.origin().y >= (viewport.origin().y + viewport.size.y)) {
                mapView.paintScene(g, pieces, shadow);
            } else {
                // The other piece is fully visible in the main view, so the overlay is no longer needed
                Settings.showOverlay = false;
                mapView.frame = null;
                // Returning here also skips the countdown box for this frame.
                return;
            }

        }

        if (timed) {
            drawCountdown(g);
        }
    }

    private void drawHud(Graphics g) {
        g.drawImage(background, 32, 56, Graphics.TOP | Graphics.LEFT);

        // Board rows from start.y to extent.y map onto a 115-pixel progress bar.
        int steps = controller.board.start.y;
        int total = controller.board.extent.y - steps;

        int progress;
        int barLeader = 0;
        Piece[] racers = controller.pieces;
        for (int i = 0; i < racers.length; i++) {
            progress = controller.board.positionOf(racers[i].position).y - steps;
            int otherProgress = controller.board.positionOf(racers[barLeader].position).y - steps;
            // For example, a total of 100 and a progress of 50 give an xOff of 7 + 57 = 64.
            int xOff = 7 + progress * 115 / total;
            // With >=, a tie goes to the later piece; the leader is shown counting from 1.
            if (progress >= otherProgress) {
                barLeader = i;
            }
            // Each marker is an 8 by 8 window, and shifting the image left by i*8 shows the i-th
            // 8-pixel frame of the marker strip.
            g.setClip(xOff + 32, 58, 8, 8);
            g.drawImage(marker, xOff - i * 8 + 32, 58, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(32, 56, 176, 208);
        font.draw(g, barLeader + 1, 174, 61);

        g.drawImage(footer, 32, 240, Graphics.TOP | Graphics.LEFT);

        g.setClip(184, 236, 21, 25);
        g.drawImage(counterIcon, 184, 236, Graphics.TOP | Graphics.LEFT);

        // progress is reused here for the active piece's stack.
        progress = controller.activePiece.stack;
        if (progress > 0) {
            // The filled part grows up from the bottom at 3 pixels per unit, using the frame 21
            // pixels further right in the icon strip: a stack of 8 shows all 24 rows from y 237,
            // and a stack of 4 shows 12 rows from y 249.
            g.setClip(184, 237 + (8 - progress) * 3, 21, 24 - (8 - progress) * 3);
            g.drawImage(counterIcon, 163, 236, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(32, 56, 208, 264);
        int bx = 77;
        for (Card card : controller.activePiece.cards) {
            g.setClip(bx, 250, 11, 11);

            if (card != null) {
                // Ranks 0 to 2 use icon 18 and ranks 3 to 4 use icon 19; any other rank uses the
                // card's own icon.
                g.drawImage(icons[card.rank <= -1 || card.rank >= 5 ? card.icon : (18 + card.rank / 3)], bx, 250, Graphics.TOP | Graphics.LEFT);
            }
            bx += 13;
        }

        g.setClip(32, 56, 208, 264);
        bx = 33;
        for (int i = 0; i < 3; ++i) {
            // progress is reused here for slot i's suit icon.
            progress = Card.iconFor(controller.activePiece.suit, i);
            int value = controller.activePiece.hand[i];
            g.setClip(bx, 247, 11, 11);
            // A value of 5 or more leaves the slot empty, and a negative value shows the suit
            // icon.
            if (value < 5) {
                g.drawImage(icons[value <= -1 || value >= 5 ? progress : (18 + value / 3)], bx, 247, Graphics.TOP | Graphics.LEFT);
            }
            bx += 14;
        }

        g.setClip(32, 56, 208, 264);
        formatTime(Settings.elapsedTime);

        int j;
        for (j = 0; j < 4; j++) {
            // The digits land at x 133, 144, 157 and 168, so an extra 13 pixels separate the
            // minutes from the seconds.
            font.drawChar(g, timeDigits[j], 133 + 11 * (j > 1 ? (j - 1) : j) + (j > 1 ? 13 : 0), 248);
        }
    }

    /**
     * boardImage holds both halves side by side; the first half shows its right 93 columns at x,
     * and the second half shows its left 93.
     */
    private void drawHalf(Graphics g, boolean firstHalf, int x, int y) {
        if (x + 93 >= 0 && y + 141 >= 0 && firstHalf || x <= 176 && y + 141 < 208 && !firstHalf) {
            // Clamps the 93 by 141 half to the play area; for example, x = -20 gives a clip left
            // edge of 32 and a width of 73.
            g.setClip(x + 32 < 32 ? 32 : x + 32, y + 56 < 56 ? 56 : y + 56,
                    x + 93 > 176 ? 176 - x : x < 0 ? 93 + x : 93, y + 141 > 208 ? 208 - y : y < 0 ? 141 + y : 141);
            g.drawImage(boardImage, firstHalf ? x - 93 + 32 : x + 32, y + 56, Graphics.TOP | Graphics.LEFT);

            g.setColor(14595851);
            // Two one-pixel lines in two colours run along the half's right edge from row 74 to
            // row 141, limited by the clip.
            g.drawLine((x + 32) - 2 + 93, (y + 56) + 74, (x + 32) - 2 + 93, (y + 56) + 141);
            g.setColor(10192128);
            g.drawLine((x + 32) - 1 + 93, (y + 56) + 74, (x + 32) - 1 + 93, (y + 56) + 141);
        }
    }

    private void drawCountdown(Graphics g) {
        g.setColor(0xFFFFEE);
        g.fillRoundRect(96, 155, 60, 26, 18, 18);

        if (countdown > 0) {
            font.draw(g, countdown, 123, 163);
        } else {
            startLabel.drawText(g, 108, 163, 52);
        }
    }

    /**
     * The timestamp only matters while timed is set, because tickCountdown measures seconds from
     * it.
     */
    public final void tick() {
        running = true;

        if (timed) {
            lastTickTime = System.currentTimeMillis();
        }
        controller.start();
    }

    public final void hideScreen() {
        this.running = false;
    }

    public final void stop() {
        this.running = false;
    }

    public final void onTimer(long ms) {
        if (running) {
            if (timed) {
                tickCountdown(ms);
            } else {
                controller.update(ms);
            }
        }
    }

    private void tickCountdown(long ms) {
        // Starting at 3, the box shows 3, 2, 1 and then the start label at 0; at the fourth second
        // the countdown drops to -1 and the race starts.
        if (ms - lastTickTime >= 1000) {
            countdown--;
            if (countdown < 0) {
                timed = false;
                host.onFinished();
                pieces[0].setState(1);
                pieces[1].setState(1);
            }
            // Resets to the time of this tick, so any delay beyond a full second is not carried
            // over.
            lastTickTime = ms;
        }
    }

    /**
     * An OutOfMemoryError reports error 74 and aborts with a RuntimeException; other exceptions
     * are swallowed and leave the earlier state in place.
     */
    public final void load(Tile[] map, int level) {
        try {
            controller.load(map, level);
            pieces = controller.pieces;
            viewport.focus = controller.activePiece;
            board = controller.board;
            mapView.setLevel(board, viewport);

            // Every load restarts the countdown at 3, and it stays stopped until tick is called.
            timed = true;
            countdown = 3;
            running = false;
        } catch (OutOfMemoryError e) {
            host.showError(74);
            throw new RuntimeException();
        } catch (Exception e) {
        }
        System.gc();
    }

    /**
     * For example, 125000 ms gives minutes 2, written as '0','2', and seconds 5, written as
     * '0','5'.
     */
    private void formatTime(long ms) {
        int j, num;
        for (j = 0; j < 2; j++) {
            num = (int) (j < 1 ? (ms / 60000L) : ((ms / 1000L) % 60L));
            if (num < 10) {
                timeDigits[j * 2] = '0';
                timeDigits[j * 2 + 1] = Font.digitChar(num);
            } else {
                timeDigits[j * 2] = Font.digitChar(num / 10);
                timeDigits[j * 2 + 1] = Font.digitChar(num % 10);
            }
        }
    }

    public final void onKey(int action, int keyCode, boolean down) {
        // Keys move the piece once the countdown is over.
        if (down && running && !timed) {
            controller.onKey(keyCode);
        }
    }

    public final void onFinished() {
        host.showScreen(2);
    }
}
