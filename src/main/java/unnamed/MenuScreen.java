/*
 * Draws a list screen of entries loaded from Settings. A titled header has an arrow icon at each
 * end, and below it a panel of rows shows each entry's name on the left and its stored label on
 * the right, with the row in Settings.selectedRow highlighted. tick must run before any rows
 * appear, since it loads the entries and sets the loaded flag that drawItems checks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends BaseScene {
    private MenuItem[] items;
    private Label textBank;
    private int rowY;
    private Image arrowIcon;
    private byte[][] itemLabels;
    private Image background;
    private boolean loaded = false;

    public MenuScreen() {
        this.textBank = GameAssets.getRenderer();
        this.background = GameAssets.loadCachedImage("i", "g", true);
        this.itemLabels = new byte[6][];
        this.arrowIcon = GameAssets.loadCachedImage("i", "c", true);
        this.bgColor = 16777198;
    }

    public final void tick() {
        this.loaded = false;
        // Settings.loadItems must return at most six items, the size of itemLabels. loaded stays
        // false while the labels are filled, so a paint in between skips the rows.
        this.items = Settings.loadItems();

        for(int index = 0; index < this.items.length; ++index) {
            this.itemLabels[index] = Label.textFor(this.items[index].textId);
        }

        this.loaded = true;
        this.rightItem = 1;
    }

    public final void paintScreen(Graphics g) {
        drawHeader(g);
        drawItems(g);
        super.paintSoftKeys(g);
    }

    private void drawHeader(Graphics g) {
        int centerX = 102;
        int arrowTop = 86;
        int arrowSpacing = 5;

        g.drawImage(background, 32, 56, 20);

        g.setColor(16777198);
        g.fillRoundRect(47, 86, 150, 20, 17, 17);
        
        textBank.drawAt(g, centerX, 91, 7);

        g.drawImage(arrowIcon, 52, arrowTop, 20);
        g.drawImage(arrowIcon, 197 - arrowIcon.getWidth() - arrowSpacing, arrowTop, 20);

        g.setColor(16777198);
        // The list panel starts 30 pixels below the title bar and is 120 pixels tall, room for six
        // 20-pixel rows.
        g.fillRoundRect(47, 86 + 30, 150, 120, 17, 17);
    }

    private void drawItems(Graphics g) {
        if (!this.loaded) {
            return;
        }

        this.rowY = 122;
        Font font = GameAssets.getSmallFont();

        if (Settings.selectedRow != -1) {
            g.setColor(16746632);
            // Rows are 20 pixels apart, starting 2 pixels into the panel, so selectedRow 2 puts
            // the highlight at 86 + 30 + 2 + 40 = 158; -1 means no highlight.
            int highlightY = 86 + 30 + 2 + Settings.selectedRow * 20;
            g.fillRoundRect(47, highlightY, 150, 20, 17, 17);
        }

        for (int j = 0; j < this.items.length; ++j) {
            byte[] label = null;
            
            // Entries of kind 2 get text 19 appended to their name, but only when that text is
            // longer than one byte.
            if (this.items[j].kind == 2 && this.textBank.textFor(19).length > 1) {
                byte[] itemName = this.textBank.textFor(GameAssets.mapIndexToId(this.items[j].kind));
                byte[] bracket = this.textBank.textFor(19);
                
                label = new byte[itemName.length + bracket.length];

                System.arraycopy(itemName, 0, label, 0, itemName.length);
                System.arraycopy(bracket, 0, label, itemName.length, bracket.length);
            } else {
                label = this.textBank.textFor(GameAssets.mapIndexToId(this.items[j].kind));
            }

            font.drawText(g, label, 52, this.rowY);
            font.drawText(g, this.itemLabels[j], 167, this.rowY);

            this.rowY += 20;
        }
    }
}
