/*
 * Plays whole days and checks the states they pass through. Play (7) runs to 10:00 and the
 * settlement (14), then the ledger (15) with its other page (19), shop pages 16 and 17, and the
 * next-day screen 18, which returns to play at 8:00. The helpers chain together, so one test can
 * replay from an ending to the shop several times. Rigged fields then push a purchase into a bad
 * ending (panel 3, then state 20) or the good one (21). Each ending leads back to the main menu
 * (2).
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The day from 8:00 to 10:00, its settlement, and the endings. */
public class DayTest extends GameTestBase {
    /** From an ending: the main menu, a new game, its day played out, then shop page 1. */
    void nextGameToShop() throws Exception {
        // From an ending, FIRE returns to the menu, and DOWN, FIRE, SOFT_RIGHT start a new game
        // past its story, as newGame does.
        press(FIRE, DOWN, FIRE, SOFT_RIGHT);
        endDay();
        press(FIRE);
    }

    void expectBadEnding() throws Exception {
        assertEquals(3, game.panelState);
        press(FIRE);
        assertEquals(20, game.gameState);
    }

    @Test
    public void dayRunsToTenThenSettlesThroughLedgerShopAndAccountsToTheNextDay() throws Exception {
        newGame();
        game.spawnDelay = 1 << 30;
        playWhile(7, 1000);
        assertEquals(14, game.gameState);
        assertEquals(10, GameCanvas.clockTime[0]);
        assertEquals(0, GameCanvas.clockTime[1]);
        assertEquals(5, tune());
        press(FIRE);
        assertEquals(14, game.gameState);
        press(SOFT_LEFT);
        assertEquals(15, game.gameState);
        assertNotNull(game.totalDigits);
        press(SOFT_RIGHT);
        assertEquals(19, game.gameState);
        press(SOFT_RIGHT);
        assertEquals(15, game.gameState);
        press(FIRE);
        assertEquals(16, game.gameState);
        // Rows are bought in order; the balance checks show that the first two page-1 rows cost
        // 30000 together and that the lesson row costs 5000.
        buyRow();
        assertEquals(9, game.rentDays);
        press(RIGHT, RIGHT, RIGHT);
        buyRow();
        assertEquals(7, game.health);
        assertEquals(80000 - 30000, game.balance);
        assertEquals(17, game.gameState);
        press(RIGHT);
        buyRow();
        assertEquals(1, game.lessonLevel);
        assertEquals(2, game.dayNumber);
        buyRow();
        assertEquals(18, game.gameState);
        assertEquals(80000 - 30000 - 5000, game.balance);
        press(FIRE);
        assertEquals(7, game.gameState);
        assertEquals(8, GameCanvas.clockTime[0]);
        // startBalance keeps the balance the new day begins with: 80000 minus the 35000 spent in
        // the shop.
        assertEquals(80000 - 35000, game.startBalance);
        assertEquals(0, game.rowSteps[2]);
        assertEquals(3, tune());
    }

    @Test
    public void badEndingsForSatisfactionRentHealthAndTheExhibitionEachReturnToTheMenu() throws Exception {
        newGame();
        // At 22 the next frame ends the game; BonusTest holds dissatisfaction at 21 without this
        // happening.
        game.dissatisfaction = 22;
        frame();
        assertEquals(20, game.gameState);
        assertEquals(9, tune());
        assertNotNull(game.badFrames[1]);
        nextGameToShop();
        // With no rent days left, the first row's purchase opens the bad-ending panel.
        game.rentDays = 0;
        buyRow();
        expectBadEnding();

        nextGameToShop();
        // With health at 1, the first row passes and the second row's purchase ends the game.
        game.health = 1;
        buyRow();
        buyRow();
        expectBadEnding();

        nextGameToShop();
        buyRow();
        buyRow();
        // On day 39, the third row's purchase ends the game.
        game.dayNumber = 39;
        buyRow();
        expectBadEnding();
        press(FIRE);
        assertEquals(2, game.gameState);
    }

    @Test
    public void goodEndingWhenLessonsReachLevelTwentyAndTheNextGameStartsItsEventsOver() throws Exception {
        newGame();
        endDay();
        press(FIRE);
        buyRow();
        buyRow();
        // Level 19 plus one lesson reaches 20, and the next confirmation then leads to the good
        // ending instead of the next-day screen.
        game.lessonLevel = 19;
        press(RIGHT, RIGHT, RIGHT);
        buyRow();
        assertEquals(20, game.lessonLevel);
        buyRow();
        press(FIRE);
        assertEquals(21, game.gameState);
        assertNotNull(game.goodFrames[0]);
        assertEquals(10, tune());
        press(FIRE);
        assertEquals(2, game.gameState);
        press(DOWN, FIRE, SOFT_RIGHT);
        // lastEventStep back at 0 shows that the new game does not carry over the old game's event
        // progress.
        assertEquals(0, game.lastEventStep);
    }
}
