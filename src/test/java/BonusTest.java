/*
 * Drives the two bonus events end to end with GameTestBase's key and frame helpers. Each test arms
 * an event by setting eventState to -1 and choosing eventKind, places that event's marker cell on
 * a board grid, and walks the player into it. The errand's dialog (state 24) takes four FIRE
 * presses before play resumes with a marked order. The hunt loops frames and moves the player
 * beside each bag while bagPhase reports one, until state 23 shows ten bags found.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The gift errand and the money-bag hunt. */
public class BonusTest extends GameTestBase {
    @Test
    public void giftErrandOpensItsDialogAndPlacesTheSpecialOrder() throws Exception {
        newGame();
        game.eventState = -1;
        game.eventKind = 1;
        game.boardGrid3[1][1] = 6;
        game.currentBoard = 3;
        game.playerCol = 1;
        game.playerRow = 2;
        frame();
        // UP from row 2 aims at the marker in row 1; the row check that follows shows the step is
        // refused while the dialog opens.
        press(UP);
        assertEquals(24, game.gameState);
        assertEquals(2, game.playerRow);
        press(FIRE, FIRE, FIRE);
        assertEquals(24, game.gameState);
        press(FIRE);
        assertEquals(7, game.gameState);
        assertEquals(3, game.eventState);
        assertEquals(0, game.boardGrid3[1][1]);
        assertEquals(1, game.boardGrid2[0][1]);
        int slot = 0;
        // Stops at the first order whose index 13 is 1, the mark the errand leaves.
        while (game.orders[slot][13] != 1) {
            slot++;
        }
        assertEquals(2, game.orders[slot][2]);
        assertEquals(10, game.orders[slot][7]);
        // Makes the next slot a live order, selects it and jumps straight to serving (state 10,
        // panel 1), so FIRE serves that order and not the errand's.
        game.orders[slot + 1][0] = slot + 1;
        game.selectedOrder = slot + 1;
        game.gameState = 10;
        game.panelState = 1;
        press(FIRE);
        assertEquals("serving another order keeps the errand's mark", 1, game.orders[slot][13]);
    }

    @Test
    public void moneyBagHuntPaysTwoThousandABagAndEndsWithTheReward() throws Exception {
        newGame();
        game.eventState = -1;
        game.eventKind = 2;
        game.boardGrid0[0][4] = 4;
        game.playerCol = 3;
        press(RIGHT);
        assertEquals(22, game.gameState);
        for (int i = 0; i < 8; i++) {
            press(FIRE);
        }
        assertEquals(7, game.gameState);
        assertEquals(1, game.huntPhase);
        int before = game.balance;
        // A huge spawn delay keeps regular orders out of the hunt, and zeroing dissatisfaction
        // each frame keeps a bad ending from stopping the loop.
        game.spawnDelay = 1 << 30;
        for (int i = 0; i < 5000 && game.gameState == 7; i++) {
            frame();
            game.dissatisfaction = 0;
            if (game.bagPhase == 1) {
                // bagSpot holds column, row and board; standing one row below the bag lets UP
                // reach it.
                game.currentBoard = game.bagSpot[2];
                game.playerCol = game.bagSpot[0];
                game.playerRow = game.bagSpot[1] + 1;
                // At the edge of a bad ending the frame leaves the taken bag's cell; keys pressed
                // on it take nothing more.
                game.dissatisfaction = 21;
                press(UP, GameCanvas.KEY_STAR, GameCanvas.KEY_STAR);
            }
        }
        assertEquals(23, game.gameState);
        assertEquals(10, game.bagsFound);
        // Ten bags at 2000 each make the 20000 gain.
        assertEquals(before + 20000, game.balance);
        press(FIRE, FIRE);
        assertEquals(7, game.gameState);
        assertEquals(3, game.eventState);
    }
}
