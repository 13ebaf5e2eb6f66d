package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The text bank: entry "l" of the "t" archive holds one text a line, its id being the line's
 * number. Texts are drawn in the small font.
 */
public final class Label
{
    private static byte[][] texts;

    public static byte[] textFor(int id) {
        if (texts == null) {
            byte[] data = GameAssets.loadTextData("l");
            // n newlines make n + 1 texts; a trailing newline gives an empty last text.
            int count = 1;
            for (int i = 0; i < data.length; i++) {
                if (data[i] == 10) {
                    count++;
                }
            }
            texts = new byte[count][];
            int start = 0;
            int line = 0;
            // The extra pass at data.length ends the last line when it has no newline.
            for (int i = 0; i <= data.length; i++) {
                if (i == data.length || data[i] == 10) {
                    texts[line] = new byte[i - start];
                    System.arraycopy(data, start, texts[line++], 0, i - start);
                    start = i + 1;
                }
            }
        }
        // Loaded once and kept for the run; an id past the last line throws.
        return texts[id];
    }

    public void drawText(Graphics g, int x, int y, int id) {
        // Id -1 draws nothing; drawAt has no such check.
        if (id != -1) {
            GameAssets.getSmallFont().drawText(g, textFor(id), x, y);
        }
    }

    public void drawAt(Graphics g, int centerX, int y, int id) {
        GameAssets.getSmallFont().drawText(g, textFor(id), centerX, y, true);
    }
}
