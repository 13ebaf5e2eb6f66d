package unnamed;

import com.brainware.queen.j2me.Main;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas and its loop. It shows one Drawable, the owner, and hands it the paint, the keys
 * and the clock. States: 0 the menus, 1 the race, 2 the race's end, 3 the race menu, 4 a race
 * loading, 5 the result of a race of the new game, 8 that of quick play or training, 7 saving
 * before the end, 9 ended, 11 a message of its own (a training choice, an error), 12 the race
 * interrupted, 16 the wait for a key before the countdown. Message scenes close to the state
 * that follows them.
 */
public final class GameHost extends Canvas implements Screen, Runnable
{
    /**
     * Read by the loop on each pass; 9 ends the loop.
     */
    public int state;
    public Transition transition = new Transition();
    // The emblem slot of the last result, and the text of the result panel.
    public int slotIndex;
    public int textIndex;
    // The text of message state 11.
    public int itemIndex;
    public Drawable owner;

    private Drawable shown;
    /**
     * Starts at -1, so the first pass treats the state as new.
     */
    private int shownState = -1;
    private Main main;
    private MenuScreen2 menu;
    private GameScreen gameScreen;
    private FrameScreen frameScreen;
    private Random random = new Random();

    public GameHost(Main main, MenuScreen2 menu) {
        this.main = main;
        this.menu = menu;
        this.owner = menu;
        this.setFullScreenMode(true);
    }

    /**
     * The race and message scenes, loaded behind the splash.
     */
    public void loadScenes() {
        this.gameScreen = new GameScreen(this);
        this.frameScreen = new FrameScreen(this);
    }

    public synchronized void setState(int state) {
        int last = this.state;
        this.state = state;
        // Whatever the state shows is started on the next frame, even when it was shown before.
        this.shown = null;
        switch (state) {
            case 0:
                this.owner = this.menu;
                this.menu.onSelect();
                return;
            case 1:
                // From the menus, or after the race menu's restart, state 1 starts a new race;
                // from any other state it resumes the one running.
                if (last == 0 || Settings.restartPending) {
                    // A new race from the menus, or the race menu's restart, which it allows once.
                    if (Settings.restartPending) {
                        Settings.restartPending = false;
                        // One restart a race; the race menu reads this.
                        Settings.restarts = 1;
                    }
                    if (Settings.newGame) {
                        Settings.level = Settings.selectedGroup;
                    }
                    // Training from the menus first asks its choice in message state 11.
                    if (last == 0 && Settings.training) {
                        this.itemIndex = 40 + Settings.selectedOptions[0];
                        this.setState(11);
                    } else {
                        this.setState(4);
                    }
                    return;
                }
                if (last == 3) {
                    // The menu waits on the title for the end of the race.
                    this.menu.setScreen(0);
                }
                this.owner = this.gameScreen;
                return;
            case 2:
                this.show(Settings.newGame && !Settings.training ? 5 : 8, 0, 0);
                return;
            case 3:
                this.gameScreen.hideScreen();
                this.owner = this.menu;
                this.menu.setScreen(8);
                return;
            case 4:
                this.show(16, 0, 0);
                return;
            case 5:
            case 8:
                this.show(0, 8, 0);
                return;
            case 6:
                // 6 is never kept: the host moves straight to 0 for the menus.
                this.state = 0;
                this.owner = this.menu;
                this.menu.setScreen(0);
                return;
            case 7:
                this.show(9, 0, 0);
                return;
            case 9:
                this.main.notifyDestroyed();
                return;
            case 11:
                this.show(4, 8, 0);
                return;
            case 12:
                this.show(1, 8, 0);
                return;
            case 16:
                this.show(1, 0, 1);
                return;
        }
    }

    /**
     * Puts the message scene of the state up, to close to page; the player closes it with the
     * soft key item, or any key when a pending item is given, and the host closes it when neither is.
     */
    private void show(int page, int item, int pending) {
        this.frameScreen.stop();
        this.frameScreen.setPage(page);
        this.frameScreen.rightItem = item;
        this.frameScreen.pendingItem = pending;
    }

    /**
     * The countdown is over: the race clock starts.
     */
    public void onFinished() {
        Settings.elapsedTime = 0;
    }

    /**
     * The state is set directly, skipping setState's switch, and the error message goes up.
     */
    public synchronized void showError(int text) {
        this.itemIndex = text;
        this.state = 11;
        this.show(6, 8, 0);
    }

    /**
     * The race is over. A won race of the new game earns the level's emblem and its records row,
     * which are saved.
     */
    public synchronized void showScreen(int state) {
        int[] emblems = Settings.emblems;
        int count = 0;
        // Counts the won emblems, which are kept packed from slot 0.
        while (count < emblems.length && emblems[count] != -1) {
            count++;
        }
        this.slotIndex = count;
        this.textIndex = 73;
        if (Settings.playerWon && Settings.newGame && !Settings.training) {
            int slot = 0;
            // The level's own slot if it was won before, else the first empty slot.
            while (slot < count && emblems[slot] != Settings.level) {
                slot++;
            }
            // Only when all five slots are full and the level is not among them: {0, 1, 2, 3, 4}
            // winning 5 becomes {1, 2, 3, 4, 5}, slot 4.
            if (slot == emblems.length) {
                // All slots hold an emblem: the oldest makes room.
                System.arraycopy(emblems, 1, emblems, 0, --slot);
            }
            emblems[slot] = Settings.level;
            this.slotIndex = slot;

            MenuItem[] rows = Settings.items;
            int row = 0;
            // One row a group: the level's row is replaced, or the array grows by one.
            while (row < rows.length && rows[row].kind != Settings.level) {
                row++;
            }
            if (row == rows.length) {
                Settings.items = new MenuItem[row + 1];
                System.arraycopy(rows, 0, Settings.items, 0, row);
            }
            // Text 31, 32 or 33 for easy, normal or hard.
            Settings.items[row] = new MenuItem(Settings.level, 31 + Settings.getDifficulty());
            Settings.selectedRow = row;
            // Text 72 tells a saved result; 73 is the default.
            Settings.pendingMessage = this.textIndex = 72;
            // Saves the emblems and the records rows.
            Settings.setEditing(true);
        }
        this.setState(state);
    }

    /**
     * FrameScreen goes on to the host's setState by itself.
     */
    public void onItemSelected(BaseScene scene, int item) {
    }

    public void run() {
        while (this.state != 9) {
            synchronized (this) {
                long now = System.currentTimeMillis();
                if (this.shown != this.owner) {
                    this.shown = this.owner;
                    this.owner.tick();
                }
                if (this.shownState != this.state) {
                    // A state's scene is painted once before the work behind it.
                    this.shownState = this.state;
                } else if (this.state == 4) {
                    // Called again on each later pass for as long as the state stays 4.
                    this.loadRace();
                } else if (this.state == 7) {
                    Settings.setEditing(true);
                    this.frameScreen.clearItems();
                }
                this.owner.onTimer(now);
            }
            this.repaint();
            // Outside the lock: paint takes the same lock and serviceRepaints waits for it to end,
            // so calling it inside would block both threads.
            this.serviceRepaints();
            try {
                // About 25 passes a second.
                Thread.sleep(40);
            } catch (InterruptedException e) {
            }
        }
    }

    private void loadRace() {
        Settings.pendingMessage = -1;
        Settings.selectedRow = -1;
        Settings.showOverlay = false;
        Settings.hardMode = Settings.getDifficulty() == 2;
        // Six cards, each built from a random number 0 to 4.
        Tile[] deck = new Tile[6];
        for (int i = 0; i < deck.length; i++) {
            deck[i] = new Tile(this.random.nextInt(5));
        }
        try {
            this.gameScreen.load(deck, Settings.level);
        } catch (RuntimeException e) {
            // Out of memory: showError has put its message up.
            return;
        }
        this.frameScreen.clearItems();
    }

    protected synchronized void paint(Graphics g) {
        // The screen is taken as 240 x 320 and cleared to black each frame.
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        this.owner.paintScreen(g);
        // The transition is painted over the owner.
        this.transition.paint(g);
    }

    protected void keyPressed(int keyCode) {
        this.key(keyCode, true);
    }

    protected void keyReleased(int keyCode) {
        this.key(keyCode, false);
    }

    private synchronized void key(int keyCode, boolean pressed) {
        // The left soft key opens the race menu.
        if (pressed && keyCode == -6 && this.state == 1) {
            this.setState(3);
            return;
        }
        // The owner gets both the game action and the raw code.
        this.owner.onKey(this.getGameAction(keyCode), keyCode, pressed);
    }

    protected synchronized void hideNotify() {
        this.owner.hideScreen();
        // A race cut short by the phone waits behind a message.
        if (this.state == 1) {
            this.setState(12);
        }
    }
}
