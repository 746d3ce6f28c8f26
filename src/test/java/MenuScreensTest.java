/*
 * Walks the option screens (state 6, with optionScreen telling which one) from the main menu (2)
 * and the game menu (9). It checks that each screen returns to where it was opened and that the
 * help pages wrap at both ends. It also checks that turning sound off reaches the settings record
 * store only when the screen is left, and that a new canvas then starts silent.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** Help, sound setting and about, from the main menu and the game menu. */
public class MenuScreensTest extends GameTestBase {
    @Test
    public void helpHasSixPagesThatWrapFromBothMenus() throws Exception {
        startToMenu();
        press(DOWN, DOWN, FIRE);
        assertEquals(6, game.gameState);
        assertEquals(1, game.optionScreen);
        // LEFT from page 0 wraps to page 5, the last of six.
        press(LEFT);
        assertEquals(5, game.helpPageIndex);
        // KEY_NUM6 and RIGHT both step forward: 5 wraps to 0, then goes to 1.
        press(GameCanvas.KEY_NUM6, RIGHT);
        assertEquals(1, game.helpPageIndex);
        press(GameCanvas.KEY_NUM4);
        assertEquals(0, game.helpPageIndex);
        press(SOFT_RIGHT);
        assertEquals(2, game.gameState);
        // UP moves the cursor from help to the new-game entry. After the story is skipped,
        // SOFT_LEFT opens the game menu, whose third entry is also help.
        press(UP, FIRE, SOFT_RIGHT, SOFT_LEFT, DOWN, DOWN, FIRE);
        assertEquals(6, game.gameState);
        assertEquals(1, game.optionScreen);
        press(SOFT_RIGHT);
        assertEquals(9, game.gameState);
    }

    @Test
    public void soundOffIsStoredOnLeavingAndAppliedAtTheNextStart() throws Exception {
        startToMenu();
        press(DOWN, DOWN, DOWN, FIRE, RIGHT);
        assertEquals(-1, tune());
        assertEquals(0, game.musicVolume);
        // Nothing is written while the screen is still open.
        assertEquals(0, RecordStore.openRecordStore("ray_backboy_set", true).getNumRecords());
        press(SOFT_RIGHT);
        assertEquals(2, game.gameState);
        RecordStore store = RecordStore.openRecordStore("ray_backboy_set", true);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        // A fresh canvas reads the stored setting in its constructor, so this shows what the next
        // start would apply.
        GameCanvas next = new GameCanvas(midlet, midlet.display);
        assertEquals(0, next.musicVolume);
        assertEquals(Boolean.FALSE, field(next.soundPlayer, "enabled"));
        // Turning sound back on and leaving stores volume 1, and the menu tune (0) plays again.
        press(FIRE, LEFT, SOFT_RIGHT);
        assertEquals(0, tune());
        assertEquals(1, new GameCanvas(midlet, midlet.display).musicVolume);
    }

    @Test
    public void aboutOpensAndReturnsToWhereItCameFrom() throws Exception {
        startToMenu();
        press(UP, UP, FIRE);
        assertEquals(6, game.gameState);
        assertEquals(3, game.optionScreen);
        press(FIRE);
        assertEquals(6, game.gameState);
        press(SOFT_RIGHT);
        assertEquals(2, game.gameState);
    }
}
