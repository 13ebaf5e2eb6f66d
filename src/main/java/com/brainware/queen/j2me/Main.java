package com.brainware.queen.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameHost;
import unnamed.MenuScreen2;
import unnamed.Settings;

/**
 * The MIDlet: shows the splash at once, then loads the rest behind it.
 */
public class Main extends MIDlet
{
    // Everything is loaded; the splash waits for it.
    public volatile boolean ready;
    private GameHost host;

    protected void startApp() {
        if (this.host != null) {
            // Back from pauseApp: the loop goes on.
            return;
        }
        // The saved options, emblems and records rows are read before any screen is built from
        // them.
        Settings.loadItems();
        MenuScreen2 menu = new MenuScreen2(this);
        this.host = new GameHost(this, menu);
        Display.getDisplay(this).setCurrent(this.host);
        // The loop starts before the loading below, so the splash is painted while it runs; ready
        // tells it when the loading is done.
        new Thread(this.host).start();
        menu.loadResources();
        this.host.loadScenes();
        // Set last, once the menu's resources and both scenes exist.
        this.ready = true;
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Ends the host's loop.
        this.host.state = 9;
    }

    /**
     * 1 plays or resumes, 6 leaves the race; 4, the end, goes through the host's saving scene.
     */
    public void setState(int state) {
        this.host.setState(state == 4 ? 7 : state);
    }
}
