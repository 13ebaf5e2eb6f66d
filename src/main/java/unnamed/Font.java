package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font: the glyphs first to last stand side by side in one strip, glyph i starting at
 * positions[i] and ending where the next starts (the last at the strip's end).
 */
public final class Font
{
    private Image strip;
    private char first;
    private char last;
    private short[] positions;
    private byte height;

    public Font(Image strip, char first, char last, short[] positions, byte height) {
        this.strip = strip;
        this.first = first;
        this.last = last;
        this.positions = positions;
        this.height = height;
    }

    public int charWidth(char c) {
        // A character outside first to last has width 0, so it draws nothing and text moves on by
        // the one pixel of spacing only.
        if (c < this.first || c > this.last) {
            return 0;
        }
        int i = c - this.first;
        // The last glyph runs to the strip's right edge.
        int end = i + 1 < this.positions.length ? this.positions[i + 1] : this.strip.getWidth();
        return end - this.positions[i];
    }

    /**
     * Each character takes its glyph's width and one pixel of space.
     */
    public int stringWidth(byte[] text) {
        int width = 0;
        for (int i = 0; i < text.length; i++) {
            // The & 255 reads each byte as 0 to 255, so bytes above 127 do not become negative
            // characters.
            width += this.charWidth((char) (text[i] & 255)) + 1;
        }
        return width;
    }

    public void drawChar(Graphics g, char c, int x, int y) {
        int width = this.charWidth(c);
        if (width == 0) {
            return;
        }
        // The glyph is cut out of the strip with the clip; the caller's clip comes back after.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // clipRect intersects with the caller's clip, so a glyph never draws outside it either.
        g.clipRect(x, y, width, this.height);
        // The strip is shifted left by the glyph's start, so the glyph lands at x.
        g.drawImage(this.strip, x - this.positions[c - this.first], y, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public void drawText(Graphics g, byte[] text, int x, int y) {
        for (int i = 0; i < text.length; i++) {
            char c = (char) (text[i] & 255);
            this.drawChar(g, c, x, y);
            x += this.charWidth(c) + 1;
        }
    }

    public void drawText(Graphics g, byte[] text, int x, int y, boolean centred) {
        // The centred width counts the one pixel after the last character too.
        this.drawText(g, text, centred ? x - this.stringWidth(text) / 2 : x, y);
    }

    public void draw(Graphics g, int number, int x, int y) {
        this.drawText(g, String.valueOf(number).getBytes(), x, y);
    }

    public static char digitChar(int digit) {
        // Only for digit 0 to 9.
        return (char) ('0' + digit);
    }
}
