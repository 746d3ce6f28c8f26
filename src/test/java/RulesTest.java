/*
 * Checks the game's core calculations directly, mostly away from the screen flow. DigitDecomposer
 * and GameClock are tested on their own. Order scoring calls scoreServedOrder through reflection
 * on a rigged order. The shop's rows are tested through real key presses, and a save is followed
 * by a restart that loads it. Each test sets the fields it depends on just before the call or key
 * that reads them. Results therefore come from the rule under test and not from earlier play.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The rules the game rests on: digits, the clock, order scoring, the shop rows, the save slots. */
public class RulesTest extends GameTestBase {
    @Test
    public void digitsAreSplitLeastSignificantFirstAndStaleDigitsCleared() {
        DigitDecomposer digits = new DigitDecomposer();
        int[] nums = new int[9];
        // 305 splits into 5, 0, 3 from index 0 upward; the return value is the index of the
        // highest digit, 2, not the digit count.
        assertEquals(2, digits.splitDigits(nums, 305));
        assertArrayEquals(new int[] {5, 0, 3, 0, 0, 0, 0, 0, 0}, nums);
        // A shorter number zeroes the digits left over from 305.
        assertEquals(0, digits.splitDigits(nums, 7));
        assertArrayEquals(new int[] {7, 0, 0, 0, 0, 0, 0, 0, 0}, nums);
        assertEquals(5, digits.splitDigits(nums, 100000));
        assertEquals(1, nums[5]);
        assertEquals(8, digits.splitDigits(nums, 123456789));
        assertArrayEquals(new int[] {9, 8, 7, 6, 5, 4, 3, 2, 1}, nums);
        // 1234567890 has ten digits, more than the nine cells, so every cell is filled with 9.
        assertEquals(8, digits.splitDigits(nums, 1234567890));
        assertArrayEquals("past nine digits", new int[] {9, 9, 9, 9, 9, 9, 9, 9, 9}, nums);
    }

    @Test
    public void clockLoadsTheStartMovesEveryOtherCallAndReportsHalfPastNineAndTheEnd() {
        GameClock clock = new GameClock();
        int[] shown = new int[2];
        // The first call loads the start and returns 1; hour 13 is shown as 1.
        assertEquals(1, clock.advance(13, 5, 10, 0, 0, shown, 1));
        assertArrayEquals(new int[] {1, 5}, shown);
        // The clock moves only on every other call, so the second call leaves 1:05 and the third
        // shows 1:06.
        clock.advance(13, 5, 10, 0, 0, shown, 1);
        assertArrayEquals("skipped call", new int[] {1, 5}, shown);
        clock.advance(13, 5, 10, 0, 0, shown, 1);
        assertArrayEquals(new int[] {1, 6}, shown);

        clock = new GameClock();
        clock.advance(9, 28, 10, 0, 0, shown, 0);
        assertEquals(0, clock.advance(9, 28, 10, 0, 0, shown, 0));
        // The third call, the first move from 9:28, returns 4.
        assertEquals(4, clock.advance(9, 28, 10, 0, 0, shown, 0));
        int status = 0;
        // Runs until status 3 or 30 calls; at the end the display reads 10:00 and state is back at
        // 0.
        for (int i = 0; i < 30 && status != 3; i++) {
            status = clock.advance(9, 28, 10, 0, 0, shown, 0);
        }
        assertEquals(3, status);
        assertArrayEquals(new int[] {10, 0}, shown);
        assertEquals("the next call starts over", 0, clock.state);

        clock = new GameClock();
        // Starting at 23:59, with the end at 0:00 and the fifth argument 1, the first move returns
        // 3 and counts a day in dayCount.
        clock.advance(23, 59, 0, 0, 1, shown, 0);
        assertEquals(3, clock.advance(23, 59, 0, 0, 1, shown, 0));
        assertEquals(1, clock.dayCount);
        // A further load and move end the same way.
        clock.advance(23, 59, 0, 0, 1, shown, 0);
        assertEquals("the next run ends too", 3, clock.advance(23, 59, 0, 0, 1, shown, 0));
    }

    /** Sets up an order for 2 of item 0, 1 of item 1 and 3 of item 2, and what is handed over. */
    void scoreOrder(int item0, int item1, int item2, int other) throws Exception {
        game.selectedOrder = 4;
        // Indices 6 to 11 hold item and count pairs: item 0 ×2, item 1 ×1, item 2 ×3.
        // handedCounts[3] is an item the order never asks for.
        game.orders[4] = new int[] {4, 0, 0, 0, 0, 0, 0, 2, 1, 1, 2, 3, 0, 0};
        game.handedCounts = new int[] {item0, item1, item2, other, 0, 0};
        game.serveResult = 0;
        game.balance = 0;
        game.dissatisfaction = 5;
        call("scoreServedOrder");
    }

    @Test
    public void orderScoringPaysForWhatWasNeededAndMovesSatisfaction() throws Exception {
        newGame();
        scoreOrder(2, 1, 3, 0);
        assertEquals(3, game.serveResult);
        // Prices of 200, 400 and 500 give 2×200 + 400 + 3×500 = 2300, and the exact serve takes
        // dissatisfaction from 5 to 4.
        assertEquals(2 * 200 + 400 + 3 * 500, game.balance);
        assertEquals(4, game.dissatisfaction);
        // Extra units earn nothing: pay stays at 2300, yet result 4 takes dissatisfaction from 5
        // to 3.
        scoreOrder(5, 1, 3, 0);
        assertEquals("surplus of a needed item", 4, game.serveResult);
        assertEquals(2 * 200 + 400 + 3 * 500, game.balance);
        assertEquals(3, game.dissatisfaction);
        scoreOrder(2, 1, 3, 1);
        assertEquals("an item not asked for", 4, game.serveResult);
        // A short serve pays only for what was handed: 2×200 + 1×500 = 900. It scores -1 and
        // raises dissatisfaction from 5 to 6.
        scoreOrder(2, 0, 1, 0);
        assertEquals(-1, game.serveResult);
        assertEquals(2 * 200 + 500, game.balance);
        assertEquals(6, game.dissatisfaction);
        // Handing over nothing scores -4 and also leaves dissatisfaction at 6.
        scoreOrder(0, 0, 0, 0);
        assertEquals(-4, game.serveResult);
        assertEquals(6, game.dissatisfaction);
        scoreOrder(2, 1, 3, 0);
        // Scoring the same exact serve again from 0 tests the lower bound.
        game.dissatisfaction = 0;
        game.serveResult = 0;
        call("scoreServedOrder");
        assertEquals("never below zero", 0, game.dissatisfaction);
    }

    /** Ends the first day with no orders and opens shop page 1. */
    void toShop() throws Exception {
        newGame();
        endDay();
        press(FIRE);
    }

    @Test
    public void rentIsCappedAtWhatIsOwedAndABalanceShortOfThePriceBuysNothing() throws Exception {
        toShop();
        // With 5000 owed and no days left, two RIGHT presses and FIRE pay just the 5000, counted
        // in rowSteps[0].
        game.rentOwed = 5000;
        game.rentDays = 0;
        press(RIGHT, RIGHT);
        press(FIRE);
        assertEquals(80000 - 5000, game.balance);
        assertEquals(1, game.rowSteps[0]);
        assertEquals("a paid rent starts a new term", 10, game.rentDays);
        assertEquals(50000, game.rentOwed);
        assertEquals(0, game.badEndingPending);
        frames(12);
        press(FIRE);
        // 3000 is short of the next row's price, so FIRE leaves the panel closed, the selection on
        // row 1 and health at 6.
        game.balance = 3000;
        press(RIGHT, FIRE);
        assertEquals(0, game.panelState);
        assertEquals(1, game.selectedRow);
        assertEquals(6, game.health);
        // With health set to 10, the row leaves it at 10.
        game.health = 10;
        press(RIGHT, RIGHT, FIRE);
        assertEquals(10, game.health);
    }

    @Test
    public void lessonsStopAtLevelTwentyAndSpeedStaysWithinTwoToTenAndEveryThirdLevelBringsAnEvent() throws Exception {
        toShop();
        buyRow();
        buyRow();
        assertEquals(17, game.gameState);
        // From level 18, one purchase leaves the level at 20, rowSteps[2] at 2 and 10000 spent.
        game.lessonLevel = 18;
        press(RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals(20, game.lessonLevel);
        assertEquals(2, game.rowSteps[2]);
        assertEquals(80000 - 10000, game.balance);
        frames(12);
        press(FIRE);
        // Speed 3 falls to 2. Level 20 arms an event (eventState -1) with lastEventStep at 20 / 3
        // = 6.
        game.speed = 3;
        press(FIRE);
        assertEquals(2, game.speed);
        assertEquals(-1, game.eventState);
        assertEquals(6, game.lastEventStep);
        // Either event may be chosen, so the check accepts whichever marker was placed: 4 on board
        // 0 for kind 2, and 6 on board 3 otherwise.
        assertTrue(game.eventKind == 2 ? game.boardGrid0[0][4] == 4 : game.boardGrid3[1][1] == 6);
        frames(12);
        press(FIRE);
        assertEquals(18, game.gameState);
    }

    @Test
    public void saveWritesItsSlotsAndLoadRestoresThemIntoPlay() throws Exception {
        newGame();
        game.balance = 12345;
        game.lastEventStep = 4;
        // These values are set only in memory and then saved through the game menu; speed 11 and
        // hour 12 lie outside what a normal game produces.
        game.speed = 11;
        game.playerCol = 4;
        GameCanvas.clockTime[0] = 12;
        GameCanvas.clockTime[1] = 30;
        game.orders[2] = new int[] {2, 5, 1, 9000, 3, 2, 0, 1, 1, 2, 2, 3, 1, 0};
        press(SOFT_LEFT, DOWN, FIRE);
        // The restart builds a fresh canvas, so everything checked next comes from the record
        // store; stockCap reads 18 here, against 12 in a new game.
        startToMenu();
        press(FIRE);
        assertEquals(7, game.gameState);
        assertEquals(12345, game.balance);
        assertEquals(4, game.lastEventStep);
        assertEquals(18, game.stockCap);
        assertEquals(4, game.playerCol);
        assertEquals("an hour outside the day starts at 8", 8, GameCanvas.clockTime[0]);
        assertEquals(30, GameCanvas.clockTime[1]);
        assertEquals(5, game.orders[2][1]);
        // Index 2 names the board and indices 4 and 5 the column and row, so loading order 2 marks
        // boardGrid1[2][3] with 1.
        assertEquals(1, game.boardGrid1[2][3]);
    }
}
