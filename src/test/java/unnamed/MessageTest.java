/*
 * Tests of the message scenes the host shows. Each test reaches a scene through menu keys or a
 * direct host call, compares the scene's first text by identity with Label.textFor, then closes
 * the scene and checks the host state that follows. Every test starts on the title menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The message scenes the host puts up, each closing to the state that follows it. */
public class MessageTest
{
    @Before
    public void title() throws Exception {
        Phone.title();
    }

    /**
     * Reads the first entry of the texts field of whatever scene the host currently has in front.
     */
    static byte[] message() throws Exception {
        return ((byte[][]) Phone.get(Phone.host.owner, "texts"))[0];
    }

    @Test
    public void loadingShowsArrowsUntilTheRaceIsLoaded() throws Exception {
        Phone.press(-5);
        Phone.press(-5);
        // Pressing without releasing lets state 4 be checked before loading finishes; await then
        // waits for state 16.
        Phone.host.keyPressed(-5);
        assertEquals(4, Phone.host.state);
        assertSame(Label.textFor(48), message());
        assertTrue(((Boolean) Phone.get(Phone.host.owner, "scrolling")).booleanValue());
        Phone.await(16);
    }

    @Test
    public void pressAKeyWaitsWithoutBackgroundThenAnyKeyStartsTheCountdown() throws Exception {
        RaceTest.toPressAKey();
        assertSame(Label.textFor(53), message());
        assertNull(Phone.get(Phone.host.owner, "background"));
        Phone.press(50);
        assertEquals(1, Phone.host.state);
        assertTrue(((GameScreen) Phone.host.owner).timed);
    }

    @Test
    public void trainingChoiceIsShownBeforeItsRace() throws Exception {
        // This sequence of fires and -7 presses goes through the training pages to menu 10.
        Phone.press(-5);
        Phone.press(-2);
        Phone.press(-5);
        Phone.press(-7);
        Phone.press(-7);
        Phone.press(-5);
        Phone.press(-7);
        Phone.press(-5);
        Phone.press(-7);
        assertEquals(10, Phone.menuScreen());
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(11, Phone.host.state);
        assertEquals(41, Phone.host.itemIndex);
        assertSame(Label.textFor(41), message());
        Phone.press(-7);
        Phone.await(16);
    }

    @Test
    public void interruptedRaceWaitsBehindAMessage() throws Exception {
        RaceTest.toPressAKey();
        Phone.press(-5);
        GameScreen screen = (GameScreen) Phone.host.owner;
        // hideNotify stops the race and puts up text 47 in state 12; -7 resumes state 1 with the
        // screen running again.
        Phone.host.hideNotify();
        assertEquals(12, Phone.host.state);
        assertFalse(screen.running);
        assertSame(Label.textFor(47), message());
        Phone.press(-7);
        assertEquals(1, Phone.host.state);
        assertTrue(screen.running);
    }

    @Test
    public void errorShowsItsTextAndLeavesToTheTitleMenu() throws Exception {
        Phone.press(-2);
        // After the error closes, the title menu's cursor is back on 0, even though the down press
        // had moved it.
        Phone.host.showError(74);
        assertEquals(11, Phone.host.state);
        assertSame(Label.textFor(74), message());
        Phone.press(-7);
        assertEquals(0, Phone.host.state);
        assertEquals(0, Phone.menuScreen());
        assertEquals(0, Phone.cursor());
    }
}
