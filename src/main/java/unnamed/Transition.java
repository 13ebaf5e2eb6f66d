package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A wipe the host draws over the play area after the scene: mode 1 opens from the middle to the
 * sides, mode 2 from the top down, speed 8-pixel steps a frame; mode 0 draws nothing.
 */
public final class Transition
{
    private int mode;
    private int speed;
    private int step;

    public void setMode(int mode, int speed) {
        this.mode = mode;
        this.speed = speed;
        this.step = 0;
    }

    void paint(Graphics g) {
        if (this.mode == 0) {
            return;
        }
        // Each frame widens the opening by speed times 8 pixels: at speed 1, mode 1 covers 80
        // pixels a side after one frame, then 72.
        this.step += this.speed * 8;
        // 88 is half the 176-pixel width, since mode 1 closes from both sides; 208 is the full
        // height for mode 2.
        int left = this.mode == 1 ? 88 - this.step : 208 - this.step;
        // Once nothing is left covered the wipe ends itself, so later frames draw nothing until
        // setMode is called again.
        if (left <= 0) {
            this.mode = 0;
            return;
        }
        g.setClip(32, 56, 176, 208);
        g.setColor(0);
        if (this.mode == 1) {
            g.fillRect(32, 56, left, 208);
            g.fillRect(208 - left, 56, left, 208);
        } else {
            // 264 is the bottom of the play area (56 + 208), so the black band shrinks toward the
            // bottom edge.
            g.fillRect(32, 264 - left, 176, left);
        }
    }
}
