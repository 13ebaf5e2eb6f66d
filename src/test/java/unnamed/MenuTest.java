/*
 * Tests of the title menu and the screens it opens. Each step goes through Phone.press, which
 * sends a press and a release to the host and waits three frames, and the menu's private fields,
 * such as currentScreen, cursorIndex and screenHolder, are read back by reflection. Every test
 * starts on the title menu through title(). A few tests compare rendered pixels against
 * Phone.text, and one reloads GameAssets under a class loader whose resource streams return at
 * most 7 bytes per read.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The menu jobs, driven by key codes through the host as a player drives them. */
public class MenuTest
{
    @Before
    public void title() throws Exception {
        Phone.title();
    }

    @Test
    public void splashIsWhiteForASecondThenShowsLoadingUntilReady() throws Exception {
        // The splash is built here rather than taken from the host, and its timer is fed times
        // relative to start: at 500 ms its first pixel is still white.
        MenuScreen2 splash = new MenuScreen2(Phone.main);
        Image image = Image.createImage(240, 320);
        long start = System.currentTimeMillis();
        splash.tick();
        splash.onTimer(start + 500);
        splash.paintScreen(image.getGraphics());
        assertEquals(0xFFFFFF, Phone.pixels(image)[0] & 0xFFFFFF);

        // Clearing ready holds the splash on its loading text at 5000 ms. The finally block sets
        // it back because Phone.start waits for ready, and later tests depend on that.
        Phone.main.ready = false;
        try {
            splash.onTimer(start + 5000);
            splash.paintScreen(image.getGraphics());
            int[] shown = Phone.pixels(image);
            assertEquals(0, shown[0] & 0xFFFFFF);
            // The band of rows 248 to 259 must match text 0 drawn alone, centred at x 120.
            assertTrue(Phone.sameBand(shown, Phone.text(0, 120, 248), 248));
            splash.onKey(0, -5, true);
            assertEquals(15, ((Integer) Phone.get(splash, "currentScreen")).intValue());
        } finally {
            Phone.main.ready = true;
        }
    }

    @Test
    public void startShowsSplashThenAnyKeyOpensTitleMenu() throws Exception {
        // After a restart the menu sits on screen 15. The loop waits up to 60 frames for the first
        // pixel to turn black, then expects text 53 in the same band; key 50 then opens screen 0.
        Phone.restart();
        assertEquals(15, Phone.menuScreen());
        int[] shown = Phone.screen();
        for (int i = 0; i < 60 && (shown[0] & 0xFFFFFF) != 0; i++) {
            Phone.frames(1);
            shown = Phone.screen();
        }
        assertTrue(Phone.sameBand(shown, Phone.text(53, 120, 248), 248));
        Phone.press(50);
        assertEquals(0, Phone.menuScreen());
    }

    @Test
    public void titleCursorWrapsAndFireOrRightSoftKeyChooses() throws Exception {
        // From item 0, the up press wraps the cursor to the last item, 7, and the down press wraps
        // it back to 0. Fire and -7 both open screen 1, and -6 goes back.
        Phone.press(-1);
        assertEquals(7, Phone.cursor());
        Phone.press(-2);
        assertEquals(0, Phone.cursor());
        Phone.press(-5);
        assertEquals(1, Phone.menuScreen());
        Phone.press(-6);
        assertEquals(0, Phone.menuScreen());
        Phone.press(-7);
        assertEquals(1, Phone.menuScreen());
    }

    @Test
    public void optionsChangeSettingsAndLastAfterRestart() throws Exception {
        // The third title item opens screen 7 with its cursor on row 1, where fire flips the
        // option.
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(7, Phone.menuScreen());
        assertEquals(1, Phone.cursor());
        boolean option = Settings.isOptionEnabled();
        int difficulty = Settings.getDifficulty();
        Phone.press(-5);
        assertEquals(!option, Settings.isOptionEnabled());
        Phone.press(-2);
        assertEquals(3, Phone.cursor());
        // Each fire on row 3 moves difficulty to the next level in this table, 0 to 1, 1 to 2 and
        // 2 to 0, so three presses return to the starting value.
        int[] next = {1, 2, 0};
        Phone.press(-5);
        assertEquals(next[difficulty], Settings.getDifficulty());
        Phone.press(-5);
        Phone.press(-5);
        assertEquals(difficulty, Settings.getDifficulty());
        // This fourth press leaves next[difficulty], which the restart below must bring back from
        // the record store in the home folder.
        Phone.press(-5);
        Phone.press(-6);
        assertEquals(0, Phone.menuScreen());

        // Only the saved record can bring the new values back.
        Settings.setOptionEnabled(option);
        Settings.setDifficulty(difficulty);
        Phone.restart();
        assertEquals(!option, Settings.isOptionEnabled());
        assertEquals(next[difficulty], Settings.getDifficulty());
    }

    @Test
    public void recordsBoxListsSavedRowsAndItsSoftKeyCloses() throws Exception {
        // The fourth title item opens screen 16, a MenuScreen with rightItem 1 that lists as many
        // rows as Settings.loadItems returns. Closing it with -7 leaves the cursor on item 3.
        for (int i = 0; i < 3; i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
        assertEquals(16, Phone.menuScreen());
        Object box = Phone.holder();
        assertTrue(box instanceof MenuScreen);
        assertEquals(1, ((MenuScreen) box).rightItem);
        assertEquals(Settings.loadItems().length, ((MenuItem[]) Phone.get(box, "items")).length);
        Phone.press(-7);
        assertEquals(0, Phone.menuScreen());
        assertEquals(3, Phone.cursor());
    }

    @Test
    public void helpPagesScrollAndDrawTheThumb() throws Exception {
        // The fifth item opens screen 14, whose second entry shows page 4. Holding the down key
        // for three frames scrolls in whole 13-pixel lines.
        for (int i = 0; i < 4; i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
        assertEquals(14, Phone.menuScreen());
        Phone.press(-2);
        Phone.press(-5);
        Object page = Phone.holder();
        assertEquals(4, ((HelpPage) page).focus);
        Phone.host.keyPressed(-2);
        Phone.frames(3);
        Phone.host.keyReleased(-2);
        int offset = ((Integer) Phone.get(page, "scrollOffset")).intValue();
        assertTrue(offset > 0 && offset % 13 == 0);
        // max is the scroll range: 13 pixels per line, less a 169-pixel view. The thumb's row is
        // 84 + offset * 127 / max at column 200; for example, offset 13 with max 130 gives 84 +
        // 1651 / 130 = 96.
        int max = 13 * ((short[][]) Phone.get(page, "lines")).length - 169;
        assertEquals(0xFFFFFF, Phone.screen()[(84 + offset * 127 / max) * 240 + 200] & 0xFFFFFF);
        // One frame of the up key scrolls back, again by whole lines.
        Phone.host.keyPressed(-1);
        Phone.frames(1);
        Phone.host.keyReleased(-1);
        int back = ((Integer) Phone.get(page, "scrollOffset")).intValue();
        assertTrue(back < offset && back % 13 == 0);
        Phone.press(-7);
        assertEquals(14, Phone.menuScreen());

        // The next entry opens screen 6, whose first entry shows page 1. Each -7 or -6 climbs back
        // one level.
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(6, Phone.menuScreen());
        Phone.press(-5);
        assertEquals(1, ((HelpPage) Phone.holder()).focus);
        Phone.press(-7);
        assertEquals(6, Phone.menuScreen());
        Phone.press(-6);
        assertEquals(14, Phone.menuScreen());
    }

    /** A resource stream, such as a jar's, may hand over fewer bytes a read than asked for. */
    @Test
    public void helpTextIsWholeFromAStreamThatReadsShort() throws Exception {
        final String name = GameAssets.class.getName();
        // The loader defines GameAssets from its bytes itself and passes every other class to the
        // parent, so the copy it makes finds its resources through this loader. Because the class
        // bytes are read with the single-byte read, which the filter leaves untouched, only the
        // copy's own reads of 8 bytes or more are cut to 7.
        ClassLoader shortReads = new ClassLoader(GameAssets.class.getClassLoader()) {
            protected Class loadClass(String type, boolean resolve) throws ClassNotFoundException {
                if (!type.equals(name)) {
                    return super.loadClass(type, resolve);
                }
                try {
                    InputStream in = this.getResourceAsStream(type.replace('.', '/') + ".class");
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    for (int b = in.read(); b != -1; b = in.read()) {
                        out.write(b);
                    }
                    return this.defineClass(type, out.toByteArray(), 0, out.size());
                } catch (IOException e) {
                    throw new ClassNotFoundException(type, e);
                }
            }

            public InputStream getResourceAsStream(String resource) {
                return new FilterInputStream(super.getResourceAsStream(resource)) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        return super.read(b, off, Math.min(len, 7));
                    }
                };
            }
        };
        // The copy is a distinct class, so it is called through reflection, and its text must
        // equal what the normal class returns.
        Object text = shortReads.loadClass(name).getMethod("loadTextData", String.class).invoke(null, "hlp");
        assertArrayEquals(GameAssets.loadTextData("hlp"), (byte[]) text);
    }

    @Test
    public void aboutShowsTheMidletVersion() throws Exception {
        // The sixth title item shows page 2; the next item, after closing, shows page 3. Each line
        // of that page is an array of char codes, joined here to search for the version that Phone
        // writes into the jad.
        for (int i = 0; i < 5; i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
        assertEquals(2, ((HelpPage) Phone.holder()).focus);
        Phone.press(-7);
        Phone.press(-2);
        Phone.press(-5);
        Object page = Phone.holder();
        assertEquals(3, ((HelpPage) page).focus);
        StringBuffer text = new StringBuffer();
        short[][] lines = (short[][]) Phone.get(page, "lines");
        for (int i = 0; i < lines.length; i++) {
            for (int j = 0; j < lines[i].length; j++) {
                text.append((char) lines[i][j]);
            }
        }
        assertTrue(text.toString(), text.indexOf("Version " + System.getProperty("midlet.version")) != -1);
        Phone.press(-7);
        assertEquals(0, Phone.menuScreen());
    }

    @Test
    public void newGameGroupMenuShowsAndSkipsTheExtraRow() throws Exception {
        // Two fires open screen 2, where menuItems[3] holds 19. The cursor goes down from 2 to 4
        // and up from 4 to 2, passing over index 3 both ways.
        Phone.press(-5);
        Phone.press(-5);
        assertEquals(2, Phone.menuScreen());
        int[] items = (int[]) Phone.get(Phone.get(Phone.host, "menu"), "menuItems");
        assertEquals(19, items[3]);
        Phone.press(-2);
        Phone.press(-2);
        assertEquals(2, Phone.cursor());
        Phone.press(-2);
        assertEquals(4, Phone.cursor());
        Phone.press(-1);
        assertEquals(2, Phone.cursor());
        Phone.press(-6);
        assertEquals(1, Phone.menuScreen());
        Phone.press(-6);
        assertEquals(0, Phone.menuScreen());
    }

    @Test
    public void trainingWalksThroughItsPagesAndBack() throws Exception {
        Phone.press(-5);
        Phone.press(-2);
        Phone.press(-5);
        int[] focuses = {5, 9};
        for (int i = 0; i < focuses.length; i++) {
            assertEquals(focuses[i], ((HelpPage) Phone.holder()).focus);
            Phone.press(-7);
        }
        assertEquals(4, Phone.menuScreen());
        Phone.press(-5);
        assertEquals(6, ((HelpPage) Phone.holder()).focus);
        Phone.press(-7);
        assertEquals(5, Phone.menuScreen());
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(3, Settings.groupSlots[0]);
        Phone.press(-7);
        assertEquals(10, Phone.menuScreen());

        Phone.press(-6);
        assertEquals(7, ((HelpPage) Phone.holder()).focus);
        Phone.press(-6);
        assertEquals(5, Phone.menuScreen());
        Phone.press(-6);
        assertEquals(6, ((HelpPage) Phone.holder()).focus);
    }

    @Test
    public void exitAsksThenSavesBehindArrowsAndEnds() throws Exception {
        // The up press wraps to the last item, which opens screen 12 with its cursor on 2, and
        // fire there returns to the title menu.
        Phone.press(-1);
        Phone.press(-5);
        assertEquals(12, Phone.menuScreen());
        assertEquals(2, Phone.cursor());
        Phone.press(-5);
        assertEquals(0, Phone.menuScreen());

        // This time a step down and then a fire confirm, and the press alone moves the host to
        // state 7, which shows text 48 scrolling. Phone.start treats state 9 as ended.
        Phone.press(-5);
        Phone.press(-2);
        Settings.setDifficulty(2);
        Phone.host.keyPressed(-5);
        assertEquals(7, Phone.host.state);
        Object scene = Phone.host.owner;
        assertSame(Label.textFor(48), ((byte[][]) Phone.get(scene, "texts"))[0]);
        assertTrue(((Boolean) Phone.get(scene, "scrolling")).booleanValue());
        Phone.await(9);
        // Clearing difficulty in memory and reloading the records brings back 2, so the exit must
        // have saved it.
        Settings.setDifficulty(0);
        Settings.loadItems();
        assertEquals(2, Settings.getDifficulty());
    }
}
