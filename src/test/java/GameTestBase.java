import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.runner.RunWith;

/**
 * Drives the game the way its own loop does: a key goes through keyPressed and the state's
 * handler, a frame through paint. Test classes run with MidletRunner.
 */
@RunWith(MidletRunner.class)
public abstract class GameTestBase {
    /**
     * Negative key codes for the navigation and soft keys, passed straight to keyPressed.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /**
     * Paint target for frames; 176 by 208 pixels.
     */
    private final Graphics screen = Image.createImage(176, 208).getGraphics();
    Midlet midlet;
    GameCanvas game;

    @Before
    public void clearStores() throws Exception {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            RecordStore.deleteRecordStore(names[i]);
        }
    }

    /** Starts the MIDlet as the phone does, lets its loop load the assets, then takes over its frames. */
    GameCanvas startToMenu() throws Exception {
        midlet = new Midlet();
        midlet.startApp();
        game = midlet.canvas;
        // FIRE passes the intro; the loop then loads the assets and reaches state 1, waited for up
        // to 100 x 50 ms.
        game.keyPressed(FIRE);
        for (int i = 0; i < 100 && game.gameState != 1; i++) {
            Thread.sleep(50);
        }
        // Stopping the game's own thread leaves the test as the only driver of keys and frames.
        game.stop();
        game.thread.join(5000);
        // Twenty frames let the wipe finish; keys pressed before that are ignored.
        frames(20);
        press(FIRE);
        return game;
    }

    /** From the main menu: new game, skip the story, then play on the first board. */
    GameCanvas newGame() throws Exception {
        startToMenu();
        press(DOWN, FIRE, SOFT_RIGHT);
        return game;
    }

    /** Plays the day to its end with no orders, then opens the ledger. */
    void endDay() throws Exception {
        game.spawnDelay = 1 << 30;
        playWhile(7, 1000);
        assertEquals(14, game.gameState);
        press(SOFT_LEFT);
        assertEquals(15, game.gameState);
    }

    /** Confirms the selected shop row and lets its result animation run. */
    void buyRow() throws Exception {
        press(FIRE);
        // Twelve frames let the purchase's result animation finish before FIRE dismisses it.
        frames(12);
        press(FIRE);
    }

    /** Frames until the state changes from the given one. */
    void playWhile(int state, int maxFrames) throws Exception {
        for (int i = 0; i < maxFrames && game.gameState == state; i++) {
            frame();
        }
    }

    /** One pass of the game loop for a key: keyPressed, the state's handler, then a frame. */
    void press(int... keys) throws Exception {
        for (int key : keys) {
            game.keyPressed(key);
            // The loop thread is stopped, so the state handler has to be called here.
            call("dispatchState");
            frame();
        }
    }

    /** One frame of the loop: its tick counter (0..100), then the paint. */
    void frame() throws Exception {
        Field tick = GameCanvas.class.getDeclaredField("loopTick");
        tick.setAccessible(true);
        // loopTick wraps from 100 back to 0, as it does in the loop.
        tick.setInt(game, tick.getInt(game) >= 100 ? 0 : tick.getInt(game) + 1);
        game.paint(screen);
    }

    void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    Object call(String method) throws Exception {
        Method m = GameCanvas.class.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(game);
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    int value(String name) throws Exception {
        return ((Integer) field(game, name)).intValue();
    }

    /** The tune the sound player is playing, -1 for none. */
    int tune() throws Exception {
        return ((Integer) field(game.soundPlayer, "currentIndex")).intValue();
    }
}
