package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What the host shows: it paints, starts when it becomes current, hides, follows the clock and
 * takes the keys.
 */
public interface Drawable
{
    void paintScreen(Graphics g);

    /**
     * Called by the host's loop once each time this becomes the owner.
     */
    void tick();

    void hideScreen();

    /**
     * Called on every pass of the host's loop, about every 40 ms.
     */
    void onTimer(long now);

    void onKey(int action, int keyCode, boolean pressed);
}
