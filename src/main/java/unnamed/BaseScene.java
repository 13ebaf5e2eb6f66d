/*
 * Holds up to two labelled choices, a left and a right item, plus a fallback pending item, where 0
 * means no item. onKey turns a key press into a chosen item, clearItems resets all three items and
 * reports the choice to the owning Screen, and tick clears selected for the next press.
 * paintSoftKeys draws the set choices as rounded boxes along the bottom.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shared scene behavior: handles soft keys and selection logic.
 */
public abstract class BaseScene implements Drawable
{
    public int leftItem = 0;
    public int rightItem = 0;
    public int pendingItem = 0;

    public Screen owner;
    public int bgColor = 0xEDD360;
    public int selected;
    public int focus;

    /**
     * Key codes -7 and -4 take the right item, and -6, 42 and -3 take the left one. -5 takes
     * whichever side is set when the other is 0, and leaves selected unchanged when both are set;
     * any other code also leaves it unchanged.
     */
    public void onKey(int action, int keyCode, boolean pressed) {
        if (pressed) {
            switch (keyCode) {
                case -7:
                    selected = rightItem;
                    break;
                case 42:
                case -6:
                    selected = leftItem;
                    break;
                case -5:
                    if (leftItem == 0) {
                        selected = rightItem;
                    } else if (rightItem == 0) {
                        selected = leftItem;
                    }
                    break;
                case -4:
                    selected = rightItem;
                    break;
                case -3:
                    selected = leftItem;
                    break;
            }

            // When neither side gave an item, the pending item is used, so a scene that sets only
            // pendingItem reports it on a press once tick has reset selected.
            if (selected == 0) {
                selected = pendingItem;
            }
            if (selected != 0) {
                clearItems();
            }
        }
    }

    public void tick() {
        selected = 0;
    }

    public final void hideScreen() {
    }

    /**
     * Items are zeroed before the owner is told, so new choices set inside the owner's callback
     * are not wiped afterwards.
     */
    public void clearItems() {
        leftItem = 0;
        rightItem = 0;
        pendingItem = 0;
        if (owner != null) {
            owner.onItemSelected(this, selected);
        }
    }

    public void onTimer(long now) {
    }

    public void paintSoftKeys(Graphics g) {
        Font font = GameAssets.getSmallFont();
        Label renderer = GameAssets.getRenderer();

        if (leftItem != 0) {
            byte[] text = renderer.textFor(iconForItem(leftItem));
            int w = font.stringWidth(text) + 10;
            g.setColor(bgColor);
            g.fillRoundRect(38, 247, w, 16, 17, 17);
            g.setColor(0);
            g.drawRoundRect(38, 247, w, 16, 17, 17);
            renderer.drawText(g, 44, 249, iconForItem(leftItem));
        }

        if (rightItem != 0) {
            byte[] text = renderer.textFor(iconForItem(rightItem));
            int textWidth = font.stringWidth(text);
            // The right box is right-aligned so its text ends 6 px before x 202. A 30 px label
            // gives x = 166 and a 40 px box, with the text at 172.
            int x = 202 - (textWidth + 6);
            int w = textWidth + 10;
            g.setColor(bgColor);
            g.fillRoundRect(x, 247, w, 16, 17, 17);
            g.setColor(0);
            g.drawRoundRect(x, 247, w, 16, 17, 17);
            renderer.drawText(g, x + 6, 249, iconForItem(rightItem));
        }
    }

    /**
     * Items 1 to 7 map to fixed text ids for the label renderer; any other item, 0 included, gets
     * the same id as item 5.
     */
    public int iconForItem(int item) {
        int icon = 0;
        switch (item) {
            case 1:
                icon = 1;
                break;
            case 2:
                icon = 71;
                break;
            case 3:
                icon = 59;
                break;
            case 4:
                icon = 60;
                break;
            case 5:
                icon = 2;
                break;
            case 6:
                icon = 69;
                break;
            case 7:
                icon = 70;
                break;
            default:
                icon = 2;
                break;
        }
        return icon;
    }
}
