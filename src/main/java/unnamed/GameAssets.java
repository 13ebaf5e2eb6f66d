/*
 * Reads resources bundled with the application: named entries from packed archives "/<name>.dat",
 * decoded as images or returned as raw bytes, and level maps from "/m<index>". Sprite sheets are
 * cut into equal frames by sliceFrames, using the per-type size tables at the top, indexed by a
 * type number from 0 to 5. Images enter the Hashtable cache only through loadCachedImage. The
 * fonts, label renderer and value table are created on first use and then shared by all callers.
 * buildSlots and buildPanel compose layout points and a panel image from these pieces.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Asset loading and resource helpers.
 * Provides access to packed archives (images, level maps, text data)
 * and a few UI utilities.
 */
public final class GameAssets 
{
    /**
     * Per-type tables with six entries each, indexed by the typeIndex passed to the load*Frames
     * methods; frameWidths and trackWidths hold the full width of a two-frame sheet.
     */
    private static final int[] frameWidths = { 140, 138, 140, 140, 158, 142 };
    private static final int[] trackWidths = { 276, 276, 276, 276, 276, 276 };

    private static final int[] frameHeights = { 166, 167, 168, 165, 168, 166 };
    public static final int[] rowHeights = { 41, 63, 61, 20, 49, 39 };
    public static final int[] rowOffsets = {48, 54, 56, 50, 49, 46};
    public static final int[] cellHeights = {48, 48, 48, 48, 48, 48};
    public static final int[] spacings = { 26, 26, 26, 26, 26, 26 };
    public static final Point[] offsets = {
        new Point(32, -12),
        new Point(12, -22),
        new Point(10, -15),
        new Point(24, 28),
        new Point(26, -10),
        new Point(32, 0)
    };    
    
    public static final Point[] smallSizes = {
        new Point(50, 28),
        new Point(50, 28)
    };
    public static final Point[] tallSizes = {
        new Point(22, 118),
        new Point(22, 118)
    };

    /**
     * Shared result of buildSlots: each call puts ten new points into this same array, so an array
     * returned earlier changes too.
     */
    private static Point[] slots = new Point[10];
    
    public static final int[] maxLengths = {300, 300};
    public static final int[] minLengths = {200, 200};

    private static int[] values = null;

    private static Label renderer;
    private static Font smallFont;
    private static Font largeFont;
    private static Hashtable imageCache = new Hashtable();

    /**
     * Created on first call as ten entries of 100; the same array is returned every time, so
     * changes made by any caller are seen by all.
     */
    public static int[] getValues() {
        if (values == null) {
            values = new int[10];
            for (int i = 0; i < values.length; i++) {
                values[i] = 100;
            }
        }
        return values;
    }
    
    public static Point[] getSizes(boolean small) {
        return small ? smallSizes : tallSizes;
    }
    /**
     * The frame at column value of the 20 px grid is cut once, and the same Image fills all ten
     * slots.
     */
    public static Image[] loadEmblemFrames(int value) {
        Image sheet = loadImage("i", "o");
        Image emblem = sliceFrames(sheet, value, 1, 20, 20)[0];
        Image[] result = new Image[10];
        for (int i = 0; i < 10; i++) {
            result[i] = emblem;
        }
        return result;
    }
    
    /**
     * The start height is 161 raised 27 px per bar, with one bar fewer for the left side; only the
     * left side then steps 8 px up for each of the first four slots. Example: 3 bars on the left
     * give y 107, 99, 91, 83, then 75 for the other six; on the right every slot sits at 161 - 81
     * = 80.
     */
    public static Point[] buildSlots(int numBars, boolean isLeft) {
        int y = 161;
        int dir = 0;
        if (isLeft) {
            dir = -1;
        }
        
        if (dir != numBars) {
                y = 161 - 27 * (numBars + dir);
        }
        
        for (int i = 0; i < 10; i++) {
            slots[i] = new Point(48, y);
            if (i < 4) {
                y += 8 * dir;
            }
        }
        return slots;
    }
    
    public static Image buildPanel() {
        Image panel = Image.createImage(176, 208);
        Graphics g = panel.getGraphics();
        Image sheet = loadImage("i", "o");
        Image[] frames = sliceFrames(sheet, 0, 6, 20, 20);
        
        int y = 161;
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the image's top-left corner.
        g.drawImage(loadCachedImage("i", "g", true), 0, 0, 20);
        int current = 0;
        // Each emblem won, where -1 means none, is drawn in a box stacked upward 27 pixels at a
        // time from y = 161.
        for (int i = 0; i < 5; i++) {
            g.setColor(0xFF0000FF);
            current = Settings.emblems[i];
            if (current != -1) {
                g.fillRoundRect(116, y - 2, frames[current].getWidth() + 4, frames[current].getHeight() + 4, 5, 5);
                g.drawImage(frames[current], 118, y, 20);
                y -= 27;
            }
        }
        
        // The cursor box takes the size of an emblem; all six emblems are the same size.
        g.fillRoundRect(116, y - 2, frames[0].getWidth() + 4, frames[0].getHeight() + 4, 5, 5);
        // The cursor sits 27 px above the last emblem drawn: with emblems at 161 and 134, it goes
        // at 107.
        g.drawImage(loadCachedImage("i", "c", true), 118, y, 20);
        return panel;
    }

    /**
     * Four frames, each a quarter of the sheet wide, with the height taken from rowOffsets for
     * this type.
     */
    public static Image[] loadBodyFrames(int typeIndex) {
        Image sheet = loadImage("g" + typeIndex, "gc");
        return sliceFrames(sheet, 0, 4, sheet.getWidth() / 4, rowOffsets[typeIndex]);
    }

    public static Image[] loadLegFrames(int typeIndex) {
        Image sheet = loadImage("g" + typeIndex, "gd");
        return sliceFrames(sheet, 0, 2, spacings[typeIndex], cellHeights[typeIndex]);
    }

    public static Image firstFrame(Image sheet) {
        return sliceFrames(sheet, 0, 1, 32, 50)[0];
    }

    public static Image[] splitBanner(Image sheet) {
        return sliceFrames(sheet, 25, 8, 32, 50);
    }

    public static Image[] splitWalk(Image sheet) {
        return sliceFrames(sheet, 1, 8, 32, 50);
    }

    public static Image[] splitJump(Image sheet) {
        return sliceFrames(sheet, 9, 8, 32, 50);
    }

    public static Image[] splitAttack(Image sheet) {
        return sliceFrames(sheet, 17, 8, 32, 50);
    }

    public static Image[] loadWideFrames(int typeIndex) {
        Image sheet = loadImage("g" + typeIndex, "gw");
        // Two side-by-side frames: type 4 gives 79 x 168 px frames from a 158 px sheet.
        return sliceFrames(sheet, 0, 2, frameWidths[typeIndex] / 2, frameHeights[typeIndex]);
    }

    public static Image[] loadLowFrames(int typeIndex) {
        Image sheet = loadImage("g" + typeIndex, "gl");
        return sliceFrames(sheet, 0, 2, trackWidths[typeIndex] / 2, 91);
    }

    public static Image[] loadHandFrames(int typeIndex) {
        Image sheet = loadImage("g" + typeIndex, "gh");
        // Ten frames, each a tenth of the sheet wide, whose height comes from rowHeights; a type-3
        // frame is 20 px tall.
        return sliceFrames(sheet, 0, 10, sheet.getWidth() / 10, rowHeights[typeIndex]);
    }

    public static Image[] loadIcons() {
        Image sheet = loadCachedImage("i", "i", true);
        return sliceFrames(sheet, 0, 20, 11, 11);
    }

    /**
     * Returns the image stored under archive name plus key if there is one; otherwise the entry is
     * read and decoded again, and this method does not cache it.
     */
    public static Image loadImage(String archiveName, String key) {
        if (imageCache.containsKey(archiveName + key)) {
            return (Image) imageCache.get(archiveName + key);
        } else {
            byte[] data = readPackedEntry(archiveName, key);
            return Image.createImage(data, 0, data.length);
        }
    }
    
    /**
     * When cache is true, the decoded image is kept under archive name plus key, so later
     * loadImage calls return it without reading the archive.
     */
    public static Image loadCachedImage(String archiveName, String key, boolean cache) {
        Image out = loadImage(archiveName, key);
        if (out != null && cache) {
            if (!imageCache.containsKey(archiveName + key)) {
                imageCache.put(archiveName + key, out);
            }
        }
        return out;
    }
    
    /**
     * All frames come from the top row of the sheet, and frame k is the cell at column offset + k.
     * Example: splitWalk (offset 1, width 32) takes x = 32, 64, ... 256, and splitBanner (offset
     * 25) starts at x = 800.
     */
    public static Image[] sliceFrames(Image source, int offset, int frameCount, int frameWidth, int frameHeight) {
        Image[] frames = new Image[frameCount];
        for (int i = 0; i < frameCount + offset; i++) {
            if (i >= offset) {
                frames[i - offset] = Image.createImage(source, i * frameWidth, 0, frameWidth, frameHeight, Sprite.TRANS_NONE);
            }
        }
        return frames;
    }

    /**
     * Map layout: a tile-set byte, width and height as shorts, four coordinate pairs of shorts,
     * then width * height tile shorts. A missing resource or a short read is caught and yields
     * null rather than a partly built Board.
     */
    public static Board loadLevel(int index) {
        InputStream im = new GameAssets().getClass().getResourceAsStream("/m" + index);
        DataInputStream dis = new DataInputStream(im);
        Board mapData = null;
        try {
            byte tileSet = dis.readByte();
            short w = dis.readShort();
            short h = dis.readShort();
            Coord start = new Coord(dis.readShort(), dis.readShort());
            Coord goal = new Coord(dis.readShort(), dis.readShort());
            Coord thirdCoord = new Coord(dis.readShort(), dis.readShort());
            Coord fourthCoord = new Coord(dis.readShort(), dis.readShort());
            short[] data = new short[w * h];
            for (int i = 0; i < data.length; i++) {
                data[i] = dis.readShort();
            }
            mapData = new Board(w, h, tileSet, data, start, goal, thirdCoord, fourthCoord);
        } catch (NullPointerException ex) {
        } catch (IOException ioe) {
        } finally {
            try {
                im.close();
            } catch (Exception e) {
                // A missing resource has no stream to close.
            }
        }
        return mapData;
    }

    public static byte[] loadGroupData(int typeIndex) {
        return loadTextData("g" + typeIndex + "i");
    }

    public static byte[] loadTextData(String key) {
        return readPackedEntry("t", key);
    }

    /**
     * Archive layout: entry count, total payload size, then a size and a UTF name for each entry,
     * then the entry bytes in that same order. If a name appears twice the last one wins; an
     * unknown key or an IOException returns null.
     */
    private static byte[] readPackedEntry(String archive, String key) {
        byte[] result = null;
        InputStream in = new GameAssets().getClass().getResourceAsStream("/" + archive + ".dat");
        DataInputStream dis = new DataInputStream(in);
        try {
            int numFiles = dis.readInt();
            int totalSize = dis.readInt();
            byte[] payload = new byte[totalSize];
            int matchIndex = -1;
            int[] sizes = new int[numFiles];
            for (int i = 0; i < numFiles; i++) {
                sizes[i] = dis.readInt();
                if (dis.readUTF().equals(key)) {
                    matchIndex = i;
                }
            }
            // Entries follow one another; read each into the buffer until the requested one is reached.
            for (int i = 0; i < numFiles; i++) {
                // Every entry before the match is read into the same buffer and overwritten, so
                // after the break the buffer's start holds the matched entry's bytes.
                dis.readFully(payload, 0, sizes[i]);
                if (i == matchIndex) {
                    break;
                }
            }
            if (matchIndex != -1) {
                result = new byte[sizes[matchIndex]];
                // The copy is sized to the entry, so callers get exactly its bytes and not the
                // whole buffer.
                System.arraycopy(payload, 0, result, 0, sizes[matchIndex]);
            }
        } catch (IOException e) {
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return result;
    }

    public static Label getRenderer() {
        if (renderer == null) {
            renderer = new Label();
        }
        return renderer;
    }

    /**
     * Character widths come from text entry "fr": an int count followed by that many shorts.
     */
    public static Font getSmallFont() {
        if (smallFont == null) {
            short[] charWidths = null;
            ByteArrayInputStream bais = new ByteArrayInputStream(loadTextData("fr"));
            DataInputStream dis = new DataInputStream(bais);
            try {
                charWidths = new short[dis.readInt()];
                for (int i = 0; i < charWidths.length; i++) {
                    charWidths[i] = dis.readShort();
                }
                dis.close();
                bais.close();
            } catch (IOException ex) {
            }
            smallFont = new Font(loadImage("p", "t1"), '\0', '\u00ff', charWidths, (byte) 12);
        }
        return smallFont;
    }

    public static Font getLargeFont() {
        if (largeFont == null) {
            // Eleven entries, one for each character from '0' to ':' inclusive, the range passed
            // to Font below.
            short[] charWidths = new short[]{
                0, 8, 12, 19, 26, 33, 41, 49, 57, 64, 72
            };
            largeFont = new Font(loadImage("i", "t"), '0', ':', charWidths, (byte) 12);
        }
        return largeFont;
    }

    /**
     * Indexes 0 to 5 map to ids 16, 17, 18, 20, 21 and 22, so 19 is never returned; any other
     * index gives -1.
     */
    public static int mapIndexToId(int index) {
        switch (index) {
            case 0:
                return 0x10;
            case 1:
            case 2:
                return index + 0x10;
            case 3:
                return 20;
            case 4:
                return 21;
            case 5:
                return 22;
            default:
                return -1;
        }
    }
}
