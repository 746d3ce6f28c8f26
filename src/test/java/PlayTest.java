/*
 * Exercises ordinary play through the key and frame helpers. It covers starting a game and its
 * first save, moving on and between boards, and the buying screen (state 8) with its limits. It
 * also covers orders that spawn, are served and expire, the status panel (11), the game menu (9)
 * with save and quit, and continuing a saved game. savedSlot reads the first record of the game's
 * record store back through GameCanvas.readInt. Save checks therefore test what was written, not
 * just the fields in memory.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** New game, walking, buying, orders, status, game menu, save. */
public class PlayTest extends GameTestBase {
    /**
     * Passes the slot straight to readInt; it takes the first enumerated record and does not
     * interpret the record's layout.
     */
    int savedSlot(int slot) throws Exception {
        RecordStore store = RecordStore.openRecordStore("ray_backboy_game", true);
        byte[] record = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        store.closeRecordStore();
        return GameCanvas.readInt(slot, record);
    }

    @Test
    public void newGameTellsTheStoryThenPlaysWithTheStartingMoneyAndSaves() throws Exception {
        startToMenu();
        press(DOWN, FIRE);
        assertEquals(3, game.gameState);
        assertEquals(1, tune());
        press(FIRE, FIRE);
        assertEquals(2, game.panelState);
        press(FIRE);
        assertEquals(7, game.gameState);
        assertEquals(80000, game.balance);
        assertEquals(12, game.stockCap);
        assertEquals(3, tune());
        // The save made on entering play matches gameState 7 and the 80000 balance.
        assertEquals(7, savedSlot(2));
        assertEquals(80000, savedSlot(4));
    }

    @Test
    public void walkingIsBlockedByWallsAndCrossesBoardEdges() throws Exception {
        newGame();
        // DOWN from row 0 is refused, so the player stays put.
        press(DOWN);
        assertEquals(0, game.playerRow);
        press(LEFT, LEFT);
        assertEquals(0, game.playerCol);
        assertEquals(0, game.currentBoard);
        // RIGHT and four KEY_NUM6 presses reach column 5, the last of board 0; DOWN then RIGHT
        // steps off that edge onto column 0 of board 1.
        press(RIGHT, GameCanvas.KEY_NUM6, GameCanvas.KEY_NUM6, GameCanvas.KEY_NUM6, GameCanvas.KEY_NUM6, DOWN, RIGHT);
        assertEquals(1, game.currentBoard);
        assertEquals(0, game.playerCol);
        assertEquals(1, game.playerRow);
        // KEY_NUM4 crosses the same edge back, to column 5.
        press(GameCanvas.KEY_NUM4);
        assertEquals(0, game.currentBoard);
        assertEquals(5, game.playerCol);
        press(GameCanvas.KEY_STAR);
        assertEquals(1, game.minimapHidden);
        press(GameCanvas.KEY_STAR);
        assertEquals(0, game.minimapHidden);
    }

    @Test
    public void buyingKeepsToTheCapAndTheMoneyAndConfirmPays() throws Exception {
        newGame();
        press(RIGHT, DOWN);
        assertEquals(8, game.gameState);
        // Thirteen presses against a cap of 12: the count stops at 12, and 12 × 100 = 1200.
        for (int i = 0; i < 13; i++) {
            press(RIGHT);
        }
        assertEquals(12, game.shopCounts[0]);
        assertEquals(1200, game.bill);
        // KEY_POUND clears the whole basket.
        press(GameCanvas.KEY_POUND);
        assertEquals(0, game.shopCounts[0]);
        assertEquals(0, game.bill);
        // KEY_NUM7 makes a bill of 2600 on its own and lands as one unit in stock[5].
        press(GameCanvas.KEY_NUM7);
        assertEquals(2600, game.bill);
        press(FIRE);
        assertEquals(7, game.gameState);
        assertEquals(77400, game.balance);
        assertEquals(2600, game.spent);
        assertEquals(1, game.stock[5]);
        // With 250 left, two of the 100-priced item still fit, so both RIGHT presses count and the
        // bill is 200.
        game.balance = 250;
        press(DOWN, DOWN, RIGHT, RIGHT);
        assertEquals(8, game.gameState);
        assertEquals(2, game.shopCounts[1]);
        assertEquals(200, game.bill);
    }

    @Test
    public void ordersAppearExpireAndAreServedForMoneyAndSatisfaction() throws Exception {
        newGame();
        // Buys three KEY_NUM7 lots before waiting for an order whose index 2, its board, is 0.
        press(RIGHT, DOWN, GameCanvas.KEY_NUM7, GameCanvas.KEY_NUM7, GameCanvas.KEY_NUM7, FIRE);
        int order = -1;
        for (int i = 0; i < 2000 && order < 0; i++) {
            frame();
            for (int j = 0; j < 15; j++) {
                if (game.orders[j][0] > -1 && game.orders[j][2] == 0) {
                    order = j;
                }
            }
        }
        // The order moves to the last slot; its old slot is free but keeps the house's place.
        game.orders[14] = game.orders[order].clone();
        // Index 0 of each order holds its own slot, so the copy gets 14 and the old slot is freed
        // with -1.
        game.orders[14][0] = 14;
        game.orders[order][0] = -1;
        order = 14;
        int col = game.orders[order][4];
        int row = game.orders[order][5];
        // Indices 4 and 5 are the house's column and row; value 1 in boardGrid0 marks it there.
        assertEquals(1, game.boardGrid0[row][col]);
        assertTrue(game.boardOrderCounts[0] > 0);
        // Starting from 3 makes the one-point drop after a full serve visible.
        game.dissatisfaction = 3;
        game.playerCol = col;
        game.playerRow = row - 1;
        // Facing the house from above, DOWN opens serving (state 10) without moving the player.
        press(DOWN);
        assertEquals(10, game.gameState);
        assertEquals(row - 1, game.playerRow);
        int paid = 0;
        for (int k = 0; k < 3; k++) {
            int item = game.orders[order][6 + 2 * k];
            for (int n = 0; n < game.orders[order][7 + 2 * k]; n++) {
                // KEY_NUM1 + item hands over one unit of that item. paid adds that item's sale
                // price each time, which is what a full serve should pay.
                press(GameCanvas.KEY_NUM1 + item);
                paid += game.salePrices[item];
            }
        }
        int before = game.balance;
        press(FIRE);
        assertEquals(3, game.serveResult);
        assertEquals(paid, game.balance - before);
        assertEquals(2, game.dissatisfaction);
        press(FIRE);
        assertEquals(7, game.gameState);
        assertEquals(-1, game.boardGrid0[row][col]);
        assertEquals("the order served is the one at the house", -1, game.orders[order][0]);
        // Slot 0 becomes a live order whose index 3 is already 0. With spawnDelay at -1, the next
        // frame handles it and dissatisfaction rises by one.
        game.spawnDelay = 100000;
        game.orders[0][0] = 0;
        game.orders[0][3] = 0;
        game.spawnDelay = -1;
        frame();
        assertEquals("an unserved order expires", 3, game.dissatisfaction);
    }

    @Test
    public void statusPanelOpensWithPoundAndCloses() throws Exception {
        newGame();
        // KEY_POUND toggles the status panel, and SOFT_RIGHT also closes it.
        press(GameCanvas.KEY_POUND);
        assertEquals(11, game.gameState);
        press(GameCanvas.KEY_POUND);
        assertEquals(7, game.gameState);
        press(GameCanvas.KEY_POUND, SOFT_RIGHT);
        assertEquals(7, game.gameState);
    }

    @Test
    public void gameMenuResumesSavesAndQuitsAfterConfirmation() throws Exception {
        newGame();
        // Opening the game menu stops the play tune; resuming with FIRE restarts it.
        press(SOFT_LEFT);
        assertEquals(9, game.gameState);
        assertEquals(-1, tune());
        press(FIRE);
        assertEquals(7, game.gameState);
        assertEquals(3, tune());
        // The game menu's second entry saves, after which slot 241 of the record holds 2.
        press(RIGHT, SOFT_LEFT, DOWN, FIRE);
        assertEquals(9, game.gameState);
        assertEquals(2, savedSlot(241));
        // The fifth entry asks before quitting (optionScreen 5): SOFT_RIGHT cancels, while FIRE,
        // FIRE confirms and reaches the main menu with its icons loaded.
        press(DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(5, game.optionScreen);
        press(SOFT_RIGHT);
        assertEquals(9, game.gameState);
        press(FIRE, FIRE);
        assertEquals(2, game.gameState);
        assertNotNull(game.mainMenuIcons);
    }

    @Test
    public void continueRestoresTheSavedDayOrOffersANewGame() throws Exception {
        startToMenu();
        // With no save, Continue opens notice 0, whose FIRE starts a new game instead.
        press(FIRE);
        assertEquals(6, game.gameState);
        assertEquals(0, game.optionScreen);
        press(FIRE);
        assertEquals(3, game.gameState);
        // Saves from the game menu and then changes the balance only in memory; after the restart,
        // Continue restores the saved 80000 and column 3.
        press(SOFT_RIGHT, RIGHT, RIGHT, SOFT_LEFT, DOWN, FIRE);
        game.balance = 1234;
        startToMenu();
        press(FIRE);
        assertEquals(7, game.gameState);
        assertEquals(3, game.playerCol);
        assertEquals(80000, game.balance);
    }
}
