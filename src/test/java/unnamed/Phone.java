package unnamed;

import com.brainware.queen.j2me.Main;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless phone, with the record store in files under a
 * fresh home folder so that it lasts across restarts, and presses its keys.
 */
final class Phone
{
    static Main main;
    static GameHost host;
    private static String jad;

    static synchronized void start() throws Exception {
        // Tests share one running MIDlet; a new one starts only when none is up or the host has
        // reached state 9.
        if (host != null && host.state != 9) {
            return;
        }
        if (jad == null) {
            // A temp file is swapped for a folder so each run gets a fresh home; user.home must be
            // set before the emulator starts so the file record store lands there.
            File home = File.createTempFile("phone", "");
            home.delete();
            home.mkdirs();
            System.setProperty("user.home", home.getPath());
            File file = new File(home, "game.jad");
            FileWriter out = new FileWriter(file);
            // midlet.version comes from the build, and the About page must show it.
            out.write("MIDlet-Name: Unnamed\nMIDlet-Vendor: Unnamed\nMIDlet-Version: " + System.getProperty("midlet.version") + "\n");
            out.close();
            jad = file.getPath();
        }
        // The previous instance is kept so the wait ends only on a new, ready Main; 200 polls of
        // 50 ms give ten seconds.
        Main last = main;
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--propertiesjad", jad, Main.class.getName()});
        for (int i = 0; i < 200 && (main == last || !main.ready); i++) {
            Thread.sleep(50);
            if (MIDletBridge.getCurrentMIDlet() instanceof Main) {
                main = (Main) MIDletBridge.getCurrentMIDlet();
            }
        }
        host = (GameHost) Display.getDisplay(main).getCurrent();
    }

    /** Ends the running MIDlet as the phone does, and starts it again. */
    static void restart() throws Exception {
        // start relaunches only if destroying left the host in state 9.
        MIDletBridge.getMIDletAccess(main).destroyApp(true);
        main.notifyDestroyed();
        start();
    }

    /** A started MIDlet on its title menu. */
    static void title() throws Exception {
        start();
        // Pending message -1 keeps a leftover message from showing over the title.
        host.setState(6);
        Settings.pendingMessage = -1;
        frames(2);
    }

    static void press(int keyCode) throws Exception {
        host.keyPressed(keyCode);
        host.keyReleased(keyCode);
        // Room for the loop to start what the key put up.
        frames(3);
    }

    static void frames(int count) throws InterruptedException {
        // 45 ms a frame plus 20 ms slack: three frames wait 155 ms.
        Thread.sleep(45 * count + 20);
    }

    /** Waits up to ten seconds for the host to reach a state. */
    static void await(int state) throws Exception {
        for (int i = 0; i < 200 && host.state != state; i++) {
            Thread.sleep(50);
        }
        frames(2);
        if (host.state != state) {
            throw new AssertionError("host state " + host.state + ", expected " + state);
        }
    }

    /**
     * Walks up the superclasses to read private fields; past Object the last NoSuchFieldException
     * is thrown.
     */
    static Object get(Object owner, String name) throws Exception {
        Class type = owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    static int menuScreen() throws Exception {
        return ((Integer) get(get(host, "menu"), "currentScreen")).intValue();
    }

    static int cursor() throws Exception {
        return ((Integer) get(get(host, "menu"), "cursorIndex")).intValue();
    }

    /** What the menu shows as its screen 16: a page or the records box. */
    static Object holder() throws Exception {
        return get(get(host, "menu"), "screenHolder");
    }

    static BoardController race() throws Exception {
        return (BoardController) get(get(host, "gameScreen"), "controller");
    }

    /** The screen as the host paints it now, a pixel an int. */
    static int[] screen() {
        // 240 by 320 is the screen size the tests check pixels against.
        Image image = Image.createImage(240, 320);
        host.paint(image.getGraphics());
        return pixels(image);
    }

    static int[] pixels(Image image) {
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    /** What the small font draws of a text, centred on x, alone on a black screen. */
    static int[] text(int id, int x, int y) {
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        GameAssets.getSmallFont().drawText(g, Label.textFor(id), x, y, true);
        return pixels(image);
    }

    /** Whether the band of rows y to y + 11 of two screens is the same. */
    static boolean sameBand(int[] a, int[] b, int y) {
        // Twelve rows from y, with alpha masked off since only colour is compared.
        for (int i = y * 240; i < (y + 12) * 240; i++) {
            if ((a[i] & 0xFFFFFF) != (b[i] & 0xFFFFFF)) {
                return false;
            }
        }
        return true;
    }
}
