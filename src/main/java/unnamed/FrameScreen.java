/*
 * Shows a full-screen interstitial picked from the host's current state: a win or loss animation,
 * an emblem panel, a scrolling busy bar or a plain message. Each is drawn with one line of text
 * inside a 208 by 240 area offset to (32, 56). setPage sets up the content and starts timing
 * through tick, onTimer advances the frames or the arrow bar, and paintScreen draws whatever is
 * set. When an animation ends with no soft keys showing, or a nonzero timeout runs out, clearItems
 * hands control back to the host with the state passed to setPage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameScreen extends BaseScene {
    private Point[] textPositions;
    private int barWidth;
    private int mode;
    private Image[] frameImages;
    private Image[] scrollArrows;
    private GameHost host;
    private boolean running;
    private int scrollLeft;
    private int frameIndex;
    private int halfBarHeight;
    private long timeoutMillis;
    private long startTime;
    private Label messages;
    private int frameCount;
    private boolean scrolling = false;
    private Point[] frameOrigins;
    private int loopCount;
    private int nextState;
    private Image background;
    private int barHeight;
    private long lastFrameTime;
    private boolean suppressed;
    private byte[][] texts;
    private int barX;
    private int barTop;
    private int[] frameDelays;
    private int barY;
    private int barCenterX;
    private int scrollStep;

    /**
     * Lays out the scrolling bar near the bottom of the 208-pixel-high area, 5 pixels above the
     * bottom edge; its height is the arrow image height plus 2. With 8-pixel-tall arrows,
     * barHeight is 10, barTop is 193 and barY is 198, the bar's vertical middle.
     */
    public FrameScreen(GameHost host) {
        this.host = host;
        this.owner = host;
        this.messages = GameAssets.getRenderer();
        this.background = GameAssets.loadCachedImage("i", "g", true);
        this.scrollArrows = GameAssets.sliceFrames(GameAssets.loadCachedImage("i", "p", true), 0, 2, 8, 8);
        this.barHeight = this.scrollArrows[0].getHeight() + 2;
        this.halfBarHeight = this.barHeight / 2;
        this.barWidth = 176;
        this.barX = 0;
        this.barTop = 208 - this.barHeight - 5;
        // barCenterX still holds 0 here, so this evaluates to 88, half the bar width.
        this.barCenterX = (this.barCenterX + this.barWidth) / 2;
        this.barY = this.barTop + this.halfBarHeight;
        this.bgColor = 16777198;
    }

    /**
     * Restarts the clock, the frame counter and the loop count. setPage calls it last, so any
     * animation or timeout is measured from the moment the page was set up.
     */
    public final void tick() {
        this.startTime = System.currentTimeMillis();
        this.lastFrameTime = this.startTime;
        this.frameIndex = 0;
        this.loopCount = 0;
        this.running = true;
    }

    /**
     * Ends the page: stops timer work, drops the animation frames and switches the host to the
     * state stored by setPage.
     */
    public final void clearItems() {
        this.running = false;
        super.clearItems();
        this.frameImages = null;
        this.host.setState(this.nextState);
    }

    /**
     * Does nothing until tick has set running. When animation frames are present it runs only the
     * frame logic and returns, so the timeout and the scroll bar apply only to pages without
     * frames.
     */
    public final void onTimer(long now) {
        if (!this.running) return;
        if (this.frameImages != null) {
            // Each frame stays up for its own delay, since frameDelays is indexed in step with
            // frameImages.
            if (now - this.lastFrameTime < this.frameDelays[this.frameIndex]) return;
            this.frameIndex++;
            if (this.frameIndex >= this.frameImages.length) {
                this.loopCount++;
                // After frameCount full passes (6 for the win or loss animation, 1 for the
                // emblem), the index steps back so the last frame stays on screen. The page closes
                // itself only if neither soft key is set; otherwise it waits for input.
                if (this.loopCount >= this.frameCount) {
                    this.frameIndex--;
                    if (leftItem == 0 && rightItem == 0) {
                        this.clearItems();
                    }
                } else {
                    this.frameIndex = 0;
                }
            }
            this.lastFrameTime = now;
            return;
        }
        // A timeout of 0 turns off auto-closing.
        if (this.timeoutMillis != 0L && System.currentTimeMillis() - this.startTime > this.timeoutMillis) {
            this.clearItems();
        }
        // Advance the scrolling arrows every 50 ms, wrapping after 20 steps
        if (this.scrolling && now - this.lastFrameTime >= 50L) {
            // Each step moves both arrow pairs 8 pixels inward from opposite ends. After 20 steps
            // from 0, scrollLeft is 160 and the right-hand arrows sit at x = 176 - 160 = 16, then
            // both offsets reset to 0.
            if (this.frameIndex >= 20) {
                this.frameIndex = 0;
                this.scrollLeft = 0;
                this.scrollStep = 0;
            } else {
                this.frameIndex++;
                this.scrollLeft += 8;
                this.scrollStep += 8;
            }
            this.lastFrameTime = now;
        }
    }

    /**
     * Clears the whole 240 by 320 screen to black, then draws nothing more while suppressed.
     * setPage sets that flag during its setup, so a paint in between shows only black.
     */
    public final void paintScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (this.suppressed) return;
        if (this.background != null) {
            // Page coordinates are relative, so every draw adds 32 and 56; anchor 20 is
            // Graphics.TOP | Graphics.LEFT.
            g.drawImage(this.background, 32, 56, 20);
        }
        if (this.frameImages != null) {
            g.drawImage(this.frameImages[this.frameIndex], this.frameOrigins[this.frameIndex].x + 32, this.frameOrigins[this.frameIndex].y + 56, 20);
        }
        this.drawTexts(g);
        if (this.scrolling) {
            g.setColor(16777198);
            g.fillRect(this.barX + 32, this.barTop + 56, this.barWidth, this.barHeight);
            g.setColor(0);
            g.drawRect(this.barX + 32, this.barTop + 56, this.barWidth, this.barHeight);
            // Clipping to the bar lets the arrows slide past its edges without being drawn outside
            // it.
            g.setClip(this.barX + 32, this.barTop + 56, this.barWidth, this.barHeight);
            // Two copies of each arrow, 8 pixels apart, move in from the left (scrollArrows[1])
            // and from the right (scrollArrows[0]), drawn 3 pixels above barY.
            g.drawImage(this.scrollArrows[1], this.scrollLeft + 32, this.barY - 3 + 56, 20);
            g.drawImage(this.scrollArrows[0], this.barX + this.barWidth - this.scrollStep + 32, this.barY - 3 + 56, 20);
            g.drawImage(this.scrollArrows[1], this.scrollLeft + 8 + 32, this.barY - 3 + 56, 20);
            g.drawImage(this.scrollArrows[0], this.barX + this.barWidth - (this.scrollStep + 8) + 32, this.barY - 3 + 56, 20);
            // Puts back the clip drawTexts left, which takes in the soft keys at row 247.
            g.setClip(32, 56, 208, 240);
        }
        super.paintSoftKeys(g);
    }

    /**
     * Draws each text at the matching entry of textPositions, so both arrays must have the same
     * length, as showMessage makes them; it then resets the clip to the page area.
     */
    private void drawTexts(Graphics g) {
        if (this.texts == null) {
            return;
        }

        int index = 0;

        Font smallFont = GameAssets.getSmallFont();
        for (index = 0; index < this.texts.length; index++) {
            int x = this.textPositions[index].x;
            int y = this.textPositions[index].y;
            
            smallFont.drawText(g, this.texts[index], x + 32, y + 56, true);
        }
        g.setClip(32, 56, 208, 240);
    }

    /**
     * Ignored while a page is running, so a new page can be set only after clearItems or stop. The
     * host's state picks the content, and page becomes the state restored on exit.
     */
    public final void setPage(int page) {
        if (this.running) {
            return;
        }

        this.selected = 0;
        this.mode = this.host.state;
        this.suppressed = true;
        this.background = GameAssets.loadImage("i", "g");
        this.scrolling = false;
        this.texts = null;
        this.frameImages = null;
        // On the first pass scrolling starts 120 pixels in; after the first wrap the arrows
        // restart from the bar's edges.
        this.scrollLeft = 120;
        this.scrollStep = 120;
        this.timeoutMillis = 0L;
        this.nextState = page;

        switch(this.mode) {
            case 2:
                int messageId;
                // A win uses the wide frames and message 68 in hard mode, or 54 otherwise; a loss
                // uses the low frames and message 55. Each branch also sets the host's transition
                // mode.
                if (Settings.playerWon) {
                    this.frameImages = GameAssets.loadWideFrames(Settings.level);
                    this.frameOrigins = GameAssets.getSizes(true);
                    this.frameDelays = GameAssets.maxLengths;
                    messageId = Settings.hardMode ? 68 : 54;
                    this.host.transition.setMode(1, 1);
                } else {
                    this.frameImages = GameAssets.loadLowFrames(Settings.level);
                    this.frameOrigins = GameAssets.getSizes(false);
                    this.frameDelays = GameAssets.minLengths;
                    messageId = 55;
                    this.host.transition.setMode(2, 1);
                }

                this.showMessage(this.messages.textFor(messageId), new Point(88, 8));
                this.frameCount = 6;
                break;
            case 4:
            case 7:
                this.showMessage(this.messages.textFor(48), null);
                this.scrolling = true;
                break;
            case 5:
            case 8:
                // The emblem plays once over a built panel, and its message sits 10 pixels below
                // the first frame origin.
                this.background = GameAssets.buildPanel();
                this.frameImages = GameAssets.loadEmblemFrames(Settings.level);
                this.frameDelays = GameAssets.getValues();
                this.frameCount = 1;
                this.frameOrigins = GameAssets.buildSlots(this.host.slotIndex, Settings.playerWon);
                this.showMessage(Label.textFor(this.host.textIndex), new Point(95, this.frameOrigins[0].y + 10));
                break;
            case 11:
                this.showMessage(this.messages.textFor(this.host.itemIndex), null);
                break;
            case 12:
                this.showMessage(this.messages.textFor(47), null);
                break;
            case 16:
                this.showMessage(this.messages.textFor(53), null);
                // Message 53 appears on plain black because the background is dropped. States not
                // listed show only the reloaded background, with no text and no timeout.
                this.background = null;
        }

        // Suppression is lifted only after the owner and the timing are set, so paintScreen draws
        // the finished page.
        this.host.owner = this;
        this.tick();
        this.suppressed = false;
    }

    /**
     * Replaces any earlier text with a single line; a null position means the default (88, 104).
     */
    private void showMessage(byte[] text, Point position) {
        this.texts = new byte[1][];
        this.textPositions = new Point[1];
        this.texts[0] = text;
        if (position == null) {
            position = new Point(88, 104);
        }

        this.textPositions[0] = position;
    }

    /**
     * Item 8 uses icon 3 on this screen; other items use the base mapping.
     */
    public final int iconForItem(int itemId) {
        return itemId == 8 ? 3 : super.iconForItem(itemId);
    }

    /**
     * Halts timing and clears every soft-key item and the selection, which also lets setPage run
     * again.
     */
    public final void stop() {
        this.running = false;
        this.leftItem = this.rightItem = this.pendingItem = 0;
        this.selected = 0;
    }
}
