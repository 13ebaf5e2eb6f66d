package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpPage extends BaseScene {
    private Image background;
    private Image scrollThumb;
    private Image[] symbols;
    private Image[] emblems;
    /**
     * Pixels scrolled, kept to a multiple of 13 between 0 and maxScroll.
     */
    private int scrollOffset = 0;
    private short[][] lines;
    /**
     * 0 means none, 1 means up and 2 means down; it is cleared on key release or on any other key.
     */
    private int pendingScroll;

    public HelpPage() {
        background = GameAssets.loadCachedImage("i", "r", true);
        scrollThumb = GameAssets.loadCachedImage("i", "n", true);
        symbols = GameAssets.loadIcons();
        emblems = GameAssets.sliceFrames(GameAssets.loadImage("i", "o"), 0, 6, 20, 20);
    }

    public final void paintScreen(Graphics g) {
        g.drawImage(background, 32, 56, Graphics.TOP | Graphics.LEFT);
        int y = 76 - this.scrollOffset;

        g.setClip(35, 59, 166, 184);
        for (int i = 0; i < this.lines.length; i++) {
            this.drawLine(g, 38, y + 13 * i, this.lines[i]);
        }

        g.setClip(32, 56, 208, 264);

        int maxScroll = this.maxScroll();
        // Exactly 13 lines give a maxScroll of 0 and return here, before the soft keys are drawn.
        if (maxScroll == 0) {
            return;
        }
        // Thumb travels 127 pixels; at half the maximum scroll it sits at 82 + 63 = 145. A page
        // shorter than 13 lines cannot scroll: it keeps its soft keys but shows no thumb.
        if (maxScroll > 0) {
            int thumbY = 82 + this.scrollOffset * 127 / maxScroll;
            g.drawImage(scrollThumb, 199, thumbY, Graphics.TOP | Graphics.LEFT);
        }

        super.paintSoftKeys(g);
    }

    private void scrollUp() {
        this.scrollOffset -= 13;
        if (this.scrollOffset < 0) {
            // Undoing the step, rather than clamping to 0, keeps the offset a multiple of 13.
            this.scrollOffset += 13;
        }
    }

    private void scrollDown() {
        this.scrollOffset += 13;
        if (this.scrollOffset > this.maxScroll()) {
            this.scrollOffset -= 13;
        }
    }

    private int maxScroll() {
        // 169 pixels is 13 visible rows of 13 pixels; for example, 20 lines give a maximum of 91.
        return 13 * this.lines.length - 169;
    }

    public final void onKey(int action, int keyCode, boolean down) {
        if (down) {
            switch (keyCode) {
                // -2 scrolls down and -1 scrolls up; any other key goes to the base scene.
                case -2: {
                    this.pendingScroll = 2;
                    return;
                }

                case -1: {
                    this.pendingScroll = 1;
                    return;
                }

                default: {
                    this.pendingScroll = 0;
                    super.onKey(action, keyCode, down);
                    return;
                }
            }
        } else {
            this.pendingScroll = 0;
        }
    }

    public final void onTimer(long ms) {
        // Moves at most one line per timer call for as long as the key is held.
        switch (this.pendingScroll) {
            case 0:
                return;
            case 1:
                this.scrollUp();
                return;
            case 2:
                this.scrollDown();
                return;
        }
    }

    private void setLines(Vector vector) {
        int len = vector.size();
        short[][] arr = new short[len][];
        for (int i = 0; i < len; ++i) {
            arr[i] = (short[]) vector.elementAt(i);
        }
        this.lines = arr;
        // New text always starts at the top.
        this.scrollOffset = 0;
    }

    public final void load(byte[] text) {
        Vector vector = new Vector();
        parseLines(text, vector);
        setLines(vector);
    }

    // Splits the text into lines of tokens; "<a.b>" becomes an image token (a in the high byte, b in the low byte)
    private static void parseLines(byte[] text, Vector vector) {
        int i = 0;
        int length = 0;
        // The buffer holds up to 64 tokens per line, and tokens after the last CR are never added
        // to the vector.
        short[] tokens = new short[64];

        do {
            if (i >= text.length) return;
            switch (text[i] & 255) {
                case 13: {
                    i++; // CR ends the line

                    // Copies the tokens into a row of exact length and zeroes the buffer for the
                    // next line.
                    short[] row = new short[length];
                    for (int j = 0; j < length; ++j) {
                        row[j] = tokens[j];
                        tokens[j] = 0;
                    }
                    vector.addElement(row);
                    length = 0;
                    break;
                }

                case 10:
                    i++; // LF is ignored directly
                    break;

                case 60:
                    ++i;
                    byte[] digits = new byte[4];
                    int j = 0;
                    byte next;
                    // Each number can have at most 4 digits; substring(0, j) drops the unused
                    // bytes of digits.
                    while ((next = text[i++]) != 46) { // until '.'
                        digits[j++] = next;
                    }
                    String firstNum = new String(digits);
                    byte first = Integer.valueOf(firstNum.substring(0, j)).byteValue();

                    j = 0;
                    while ((next = text[i++]) != 62) { // until '>'
                        digits[j++] = next;
                    }

                    String secondNum = new String(digits);
                    byte second = Integer.valueOf(secondNum.substring(0, j)).byteValue();
                    // For example, "<1.3>" gives 0x0103 = 259, which drawLine draws as emblems[3];
                    // byteValue keeps only the low 8 bits of each number.
                    tokens[length++] = (short) ((first << 8) | (second & 255));
                    break;

                default:
                    tokens[length++] = (short) (text[i] & 255);
                    i++;
                    break;
            }
        }
        while (true);
    }


    private void drawLine(Graphics g, int x, int y, short[] line) {
        int xOff = x;
        Font smallFont = GameAssets.getSmallFont();

        for (int i = 0; i < line.length; i++) {
            short token = line[i];
            // A high byte of 0 is a character, 256 is an emblem and 512 is a symbol; any other
            // category draws nothing and does not advance xOff.
            int category = token & 0xFF00;
            int operand = token & 0xFF;
            switch (category) {
                case 0:
                    char ch = (char) operand;
                    // A character's top sits at y+1; the 20-pixel emblems start at y-9 and the
                    // symbols at y.
                    smallFont.drawChar(g, ch, xOff, (y + 13) - 12);
                    xOff += smallFont.charWidth(ch) + 1;
                    break;
                case 256:
                    g.drawImage(emblems[operand], xOff, ((y + 13) - 20) - 2, Graphics.TOP | Graphics.LEFT);
                    xOff += 21;
                    break;
                case 512:
                    g.drawImage(symbols[operand], xOff, ((y + 13) - 11) - 2, Graphics.TOP | Graphics.LEFT);
                    xOff += 12;
                    break;
            }
        }
    }
}
