/*
 * Follows the MIDlet from startApp through its own game thread into the main menu, then stops that
 * thread and drives the rest by hand. The tests cover the intro and loading states (0 and 1) with
 * their assets, and the wipe that delays keys before the menu. They also cover image records read
 * from a stream that yields one byte per read, the main menu's wrapping cursor and exit entry, and
 * pausing through hideNotify and shutdown through destroyApp.
 */
import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import org.junit.Test;

/** Start, main menu, leaving and returning. */
public class StartTest extends GameTestBase {
    @Test
    public void startShowsIntroThenLoadsAndReachesTheMainMenuWithTheTitleTune() throws Exception {
        midlet = new Midlet();
        midlet.startApp();
        game = midlet.canvas;
        assertEquals(0, game.gameState);
        assertNotNull(game.menuImage);
        assertNotNull(game.splashBottom);
        assertNotNull(game.logoImage);
        assertNotNull(game.logoImage2);
        game.keyPressed(FIRE);
        // The game's own thread loads the assets. Polling for up to 100 × 50 ms waits for state 1
        // before the thread is stopped and joined, so later frames come only from the test.
        for (int i = 0; i < 100 && game.gameState != 1; i++) {
            Thread.sleep(50);
        }
        game.stop();
        game.thread.join(5000);
        assertEquals(1, game.gameState);
        assertNotNull(game.loadingFrames[2]);
        assertNotNull(game.titleImages[3]);
        assertNotNull(game.mainMenuIcons[6]);
        assertEquals(0, tune());
        press(FIRE);
        assertEquals("keys wait for the wipe", 1, game.gameState);
        // Seventeen frames let the wipe finish, so the next FIRE reaches the menu.
        frames(17);
        press(FIRE);
        assertEquals(2, game.gameState);

        // A resource stream may hand over fewer bytes than asked for; the records still load whole.
        game.inputStream = new FilterInputStream(getClass().getResourceAsStream("/loading.dat")) {
            // Caps every read at one byte, so readImage has to keep reading until each record is
            // whole.
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        for (int i = 0; i < 3; i++) {
            assertNotNull(call("readImage"));
        }

        // Extra paints carried the intro past frame 20 before the loop looked: it still loads.
        game = new GameCanvas(midlet, midlet.display);
        // Twenty-one paints before start push the intro past frame 20; the thread still reaches
        // loading.
        frames(21);
        game.start();
        for (int i = 0; i < 100 && game.gameState != 1; i++) {
            Thread.sleep(50);
        }
        game.stop();
        game.thread.join(5000);
        assertEquals(1, game.gameState);
    }

    @Test
    public void mainMenuWrapsAndExitEndsTheMidlet() throws Exception {
        startToMenu();
        // UP from the first of six entries wraps to 5, and KEY_NUM8 wraps forward to 0.
        press(UP);
        assertEquals(5, value("menuIndex"));
        press(GameCanvas.KEY_NUM8);
        assertEquals(0, value("menuIndex"));
        // 0 wraps up to 5, then goes to 4, and DOWN returns to 5.
        press(GameCanvas.KEY_NUM2, GameCanvas.KEY_NUM2, DOWN);
        assertEquals(5, value("menuIndex"));
        // FIRE on the last entry ends the MIDlet: sound stops while gameState stays 2.
        press(FIRE);
        assertEquals(-1, tune());
        assertEquals(2, game.gameState);
    }

    @Test
    public void hidingDuringPlayOpensTheGameMenuAndDestroyStopsGameAndSound() throws Exception {
        newGame();
        assertEquals(3, tune());
        // hideNotify during play switches to the game menu and silences the tune; FIRE after
        // showNotify resumes both play and music.
        game.hideNotify();
        assertEquals(9, game.gameState);
        assertEquals(-1, tune());
        game.showNotify();
        press(FIRE);
        assertEquals(7, game.gameState);
        assertEquals(3, tune());
        // destroyApp clears the running flag and stops the sound.
        midlet.destroyApp(true);
        assertFalse(game.running);
        assertEquals(-1, tune());
    }
}
