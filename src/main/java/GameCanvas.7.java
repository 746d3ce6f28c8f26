import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {
    public static Font smallFont = Font.getFont(0, 0, 8);
    NumberUtil numbers;
    Controller controller;
    Image bottomRightIcon;
    Image bottomLeftIcon;
    Image bottomCenterIcon;
    Image[] spriteImages;
    Image[] tileImages;
    Image[] iconImages;
    Image[] ledgerImages;
    Image[] buttonImages3;
    Image[] ledgerLabels;
    Image[] itemImages;
    Image[] headingImages;
    Image[] markerImages;
    Image[] effectImages;
    Image headerImage;
    Image[] digitImages;
    Image[] totalDigitImages;
    Image[] smallDigitImages;
    Image[] costDigitImages;
    Image helpCloseImage;
    Image emptyImage;
    int subState;
    int pendingState;
    int panelState = -1;
    final int baseWidth;
    final int baseHeight;
    Random random;
    int stageId;
    int frameCounter;
    int panelX;
    int panelY;
    int panelWidth;
    int panelHeight;
    int boxX;
    int boxY;
    int keyCode;
    int[] digitBuffer;
    int gameMode;
    int money;
    int startMoney;
    int earnedMoney;
    int spentMoney;
    int speed;
    int[] counters;
    int bonusValue;
    int bonusIndex;
    int turnCount;
    int bonusFlag;
    int bonusKind;
    int barLevel;
    int[] chosenFlags;
    int[] handStates;
    int levelCount;
    int lastValue;
    int lastIndex;
    int savedBalance;
    int eventFlag;
    int prevBarLevel;
    int savedSpeed;
    int savedLevel;
    int savedTurn;
    int upgradeLevel;
    int lastEventStep;
    RecordStore recordStore;
    int[][] priceTable;
    int selectedRow;
    int[] deltas;
    public int[][] costTableA;
    public int[][] costTableB;
    public String[][] panelTexts;
    private int counter;

    /**
     * This page shows shop rows 0 and 1. Their steps are handStates[0..1] and their done flags are
     * chosenFlags[0..1].
     */
    private void paintFirstShopPage(Graphics graphics) {
        paintPanelBackground(graphics);
        graphics.drawImage(headerImage, boxX + 44, boxY + 9, 20);
        // Anchor 20 is TOP|LEFT. Anchor 40, used for digits, is TOP|RIGHT, so numbers grow
        // leftwards from a fixed right edge.
        for (int i = 0; i < 2; i++) {
            graphics.drawImage(buttonImages3[i], boxX + 8, boxY + 35 + 35 * i, 20);
            graphics.drawImage(itemImages[i], boxX + 10, boxY + 50 + 32 * i, 20);
            graphics.drawImage(buttonImages3[4], boxX + 32, boxY + 53 + 35 * i, 20);
        }
        for (int i = 0; i < 4; i++) {
            if (chosenFlags[0] != 0) {
                graphics.drawImage(markerImages[13], boxX + 38 + 20 * i, boxY + 40, 20);
            }
            if (chosenFlags[1] != 0) {
                graphics.drawImage(markerImages[13], boxX + 38 + 20 * i, boxY + 40 + 36, 20);
            }
        }
        // Each row's hand marker sits in one of four 20-pixel slots starting at x 38, chosen by
        // its step 0..3.
        for (int i = 0; i < 2; i++) {
            graphics.drawImage(markerImages[i + 9], boxX + 38 + 20 * handStates[i], boxY + 40 + 36 * i, 20);
        }
        // The red selection box is hidden once both rows are done, and it is also hidden for row 2
        // and beyond.
        if (selectedRow < 2 && (chosenFlags[0] != 1 || chosenFlags[1] != 1)) {
            graphics.setColor(255, 0, 0);
            graphics.drawRect(boxX, boxY + 32 + 36 * selectedRow, 119, 35);
        }
        graphics.drawImage(bottomLeftIcon, boxX + 61 - 15, boxY + 110, 20);
        graphics.drawImage(bottomCenterIcon, boxX + 59, boxY + 110, 20);
        graphics.drawImage(bottomRightIcon, boxX + 61 + 17, boxY + 110, 20);
        switch (subState) {
            case 1:
            case 2:
                {
                    int bar = 0;
                    if (subState == 1) {
                        // The animation runs until advanceFrame reports frame 7, then the result
                        // view (subState 2) takes over.
                        int frame = advanceFrame(1, 8);
                        switch (selectedRow) {
                            case 1:
                                {
                                    int value = lastValue;
                                    int index = lastIndex;
                                    break;
                                }
                            case 2:
                                bar = prevBarLevel;
                                break;
                            default:
                                break;
                        }
                        if (frame == 7) {
                            subState = 2;
                        }
                    } else {
                        switch (selectedRow) {
                            case 1:
                                {
                                    int bonusIndex = this.bonusIndex;
                                    int bonusValue = this.bonusValue;
                                    break;
                                }
                            case 2:
                                bar = barLevel;
                                break;
                            default:
                                break;
                        }
                    }
                    if (selectedRow == 1) {
                        paintItemIcon(0, graphics);
                        if (this.bonusIndex > -1) {
                            graphics.drawImage(itemImages[6], boxX + 104, boxY + 62, 20);
                            graphics.drawImage(smallDigitImages[this.bonusIndex], boxX + 91 + 11, boxY + 62 + 9, 40);
                        } else {
                            graphics.drawImage(emptyImage, boxX + 71, boxY + 62, 20);
                        }
                        int digitCount = numbers.splitDigits(digitBuffer, this.bonusValue);
                        // Digits 0..digitCount are drawn, with entry 0 rightmost at x 110 and each
                        // next entry 5 pixels further left.
                        for (int j = 0; j < digitCount + 1; j++) {
                            graphics.drawImage(digitImages[digitBuffer[j]], boxX + 110 - 5 * j, boxY + 81, 40);
                        }
                        graphics.drawImage(headingImages[1], boxX + 33, boxY + 62, 20);
                    } else if (selectedRow == 2) {
                        paintItemIcon(1, graphics);
                        graphics.drawImage(headingImages[2], boxX + 33, boxY + 61, 20);
                        graphics.drawImage(itemImages[5], boxX + 31, boxY + 74, 20);
                        graphics.setColor(255, 255, 0);
                        graphics.fillRect(boxX + 47, boxY + 76, 61, 4);
                        graphics.setColor(0, 0, 0);
                        graphics.drawRect(boxX + 47, boxY + 76, 61, 3);
                        graphics.setColor(255, 0, 0);
                        // The bar is 6 pixels per speed point, so the maximum speed of 10 gives 60
                        // pixels, which fits inside the 61-pixel frame.
                        graphics.fillRect(boxX + 48, boxY + 77, 6 * bar, 2);
                    }
                    int digitCount = numbers.splitDigits(digitBuffer, money);
                    for (int j = 0; j < digitCount + 1; j++) {
                        graphics.drawImage(digitImages[digitBuffer[j]], boxX + 110 - 5 * j, boxY + 56, 40);
                    }
                    break;
                }
            case 3:
                {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(boxX + 9, boxY + 30, 101, 75);
                    graphics.setColor(0, 0, 0);
                    graphics.drawRect(boxX + 9, boxY + 30, 100, 74);
                    graphics.drawImage(helpCloseImage, boxX + 86, boxY + 4, 20);
                    // If both flags are set, the text for row 1 wins because it is checked last.
                    int textIndex = 0;
                    if (chosenFlags[0] == 1) {
                        textIndex = 0;
                    }
                    if (chosenFlags[1] == 1) {
                        textIndex = 1;
                    }
                    graphics.setFont(smallFont);
                    for (int j = 0; j < 4; j++) {
                        graphics.drawString(panelTexts[textIndex][j], boxX + 12, boxY + 32 + 18 * j, 20);
                    }
                    break;
                }
            default:
                break;
        }
        graphics.setColor(0);
        graphics.setFont(smallFont);
        switch (subState) {
            case 0:
                paintSoftKeys(graphics, "\u7ee7\u7eed", "\u660e\u7ec6\u5217\u8868");
                return;
            case 1:
            case 2:
                paintSoftKeys(graphics, "\u7ee7\u7eed", "\u660e\u7ec6\u5217\u8868");
                return;
            case 3:
                paintSoftKeys(graphics, "\u786e\u5b9a", "");
                break;
            default:
                break;
        }
    }

    // Key codes: -3 left, -4 right, -5 fire, -6 left soft key, -7 right soft key, 53 the '5' key.
    private void handleSecondShopPageKey() {
        if (keyCode == -3) {
            if (selectedRow > 1) {
                selectedRow = 1;
            }
            handStates[selectedRow + 2]--;
            if (handStates[selectedRow + 2] == -1) {
                handStates[selectedRow + 2] = 0;
            }
            controller.fire(8, 0);
            return;
        }
        if (keyCode == -4) {
            if (selectedRow > 1) {
                selectedRow = 1;
            }
            handStates[selectedRow + 2]++;
            if (handStates[selectedRow + 2] == 4) {
                handStates[selectedRow + 2] = 3;
            }
            controller.fire(8, 0);
            return;
        }
        // Any key other than fire, left soft key or '5' falls through here. Right soft key opens
        // the detail panel (state 19) only while choosing, and remembers the current panel in
        // pendingState so restorePending can return to it.
        if (keyCode != -5 && keyCode != -6 && keyCode != 53) {
            if (keyCode == -7) {
                switch (subState) {
                    case 0:
                        controller.fire(6, 0);
                        pendingState = panelState;
                        panelState = 19;
                        break;
                    default:
                        break;
                }
            }
            return;
        }
        // subState 0 is choosing, 1 animates the result, 2 shows it and waits for a key, and 3
        // shows the text panel.
        switch (subState) {
            case 0:
                if (selectedRow == 0) {
                    // A purchase needs money of at least the price for the current step. Otherwise
                    // only event 2 is fired and nothing changes.
                    if (money >= priceTable[selectedRow + 2][handStates[selectedRow + 2]]) {
                        // The balance, level and turn are saved before the changes so the
                        // animation in paintSecondShopPage can show the old values first.
                        savedBalance = money;
                        savedLevel = upgradeLevel;
                        savedTurn = turnCount;
                        turnCount++;
                        chosenFlags[2] = 1;
                        subState = 1;
                        // The level is capped at 20 by shrinking the step. For example, with
                        // upgradeLevel 18 and step 3 the step becomes 2, and the price is then
                        // read for that reduced step.
                        if (upgradeLevel + handStates[selectedRow + 2] >= 20) {
                            handStates[selectedRow + 2] = 20 - upgradeLevel;
                        }
                        money -= priceTable[selectedRow + 2][handStates[selectedRow + 2]];
                        deltas[2] = priceTable[selectedRow + 2][handStates[selectedRow + 2]];
                        for (int i = 0; i < handStates[selectedRow + 2]; i++) {
                            upgradeLevel++;
                        }
                        // selectedRow moves on to row 1 before the turn-40 check, so that check
                        // reads the step of row 1 (handStates[3]), not the step just bought.
                        selectedRow++;
                        // On exactly the 40th turn with the level still short of 20, the next
                        // confirm opens text panel 3 instead of moving on.
                        if (turnCount == 40 && upgradeLevel + handStates[selectedRow + 2] < 20) {
                            eventFlag = 1;
                        }
                        controller.fire(7, 0);
                        return;
                    }
                    controller.fire(2, 0);
                    return;
                }
                if (selectedRow == 1) {
                    if (money >= priceTable[selectedRow + 2][handStates[selectedRow + 2]]) {
                        chosenFlags[3] = 1;
                        subState = 1;
                        savedSpeed = speed;
                        savedBalance = money;
                        money -= priceTable[selectedRow + 2][handStates[selectedRow + 2]];
                        deltas[3] = priceTable[selectedRow + 2][handStates[selectedRow + 2]];
                        // Indexed by step 0..3, so step 0 lowers speed by 2 and step 3 raises it
                        // by 1. The result is clamped to 2..10. For example, speed 3 with step 0
                        // gives 1, which becomes 2.
                        int[] speedSteps = {-2, -1, 0, 1};
                        speed += speedSteps[handStates[selectedRow + 2]];
                        if (speed > 10) {
                            speed = 10;
                        } else if (speed < 2) {
                            speed = 2;
                        }
                        selectedRow++;
                        // Every third upgrade level triggers a random bonus event.
                        if (upgradeLevel > 2 && upgradeLevel / 3 > lastEventStep) {
                            bonusKind = Math.abs(random.nextInt()) % 3;
                            bonusFlag = -1;
                            lastEventStep = upgradeLevel / 3;
                        } else {
                            bonusFlag = 3;
                            bonusKind = -1;
                        }
                        // bonusFlag -1 marks an event. Kinds 0 and 1 change costTableB[1][1], and
                        // kind 2 changes costTableA[0][4].
                        if (bonusFlag == -1) {
                            if (bonusKind != 0 && bonusKind != 1) {
                                if (bonusKind == 2) {
                                    costTableA[0][4] = 4;
                                }
                            } else {
                                costTableB[1][1] = 6;
                            }
                        }
                        controller.fire(7, 0);
                        return;
                    }
                    controller.fire(2, 0);
                    return;
                }
                break;
            // A confirm in the result view either shows the pending turn-40 text first or
            // continues. After row 1 this page resets. After row 2 it goes to panel 18 with the
            // selection back at row 0.
            case 2:
                if (selectedRow == 1) {
                    if (eventFlag == 1) {
                        subState = 3;
                        eventFlag = 0;
                        return;
                    }
                    subState = 0;
                    resetShop();
                    return;
                }
                if (selectedRow == 2) {
                    if (eventFlag == 1) {
                        subState = 3;
                        eventFlag = 0;
                        return;
                    }
                    controller.fire(6, 0);
                    subState = 0;
                    panelState = 18;
                    selectedRow = 0;
                    resetShop();
                    return;
                }
                break;
            // Confirming the text panel loads resource set 4 and switches to panel 20.
            case 3:
                loadResources(4);
                panelState = 20;
                controller.fire(9, 0);
                break;
            default:
                break;
        }
    }

    /**
     * This page shows shop rows 2 and 3, using handStates[2..3] and chosenFlags[2..3]. Its layout
     * mirrors the first page.
     */
    private void paintSecondShopPage(Graphics graphics) {
        paintPanelBackground(graphics);
        graphics.drawImage(headerImage, boxX + 44, boxY + 9, 20);
        for (int i = 0; i < 2; i++) {
            graphics.drawImage(buttonImages3[i + 2], boxX + 8, boxY + 35 + 35 * i, 20);
            graphics.drawImage(itemImages[i + 2], boxX + 10, boxY + 47 + 32 * i, 20);
            graphics.drawImage(buttonImages3[4], boxX + 32, boxY + 53 + 35 * i, 20);
        }
        for (int i = 0; i < 4; i++) {
            if (chosenFlags[2] != 0) {
                graphics.drawImage(markerImages[13], boxX + 38 + 20 * i, boxY + 40, 20);
            }
            if (chosenFlags[3] != 0) {
                graphics.drawImage(markerImages[13], boxX + 38 + 20 * i, boxY + 40 + 36, 20);
            }
        }
        // Slots 11 and 12 of markerImages are the hands for rows 2 and 3, placed by step as on the
        // first page.
        for (int i = 2; i < 4; i++) {
            graphics.drawImage(markerImages[i + 9], boxX + 38 + 20 * handStates[i], boxY + 40 + 36 * (i - 2), 20);
        }
        if (selectedRow < 2 && (chosenFlags[2] != 1 || chosenFlags[3] != 1)) {
            graphics.setColor(255, 0, 0);
            graphics.drawRect(boxX, boxY + 32 + 36 * selectedRow, 119, 35);
        }
        graphics.drawImage(bottomLeftIcon, boxX + 61 - 15, boxY + 110, 20);
        graphics.drawImage(bottomCenterIcon, boxX + 59, boxY + 110, 20);
        graphics.drawImage(bottomRightIcon, boxX + 61 + 17, boxY + 110, 20);
        switch (subState) {
            case 1:
            case 2:
                {
                    int bar = 0;
                    int shownMoney = 0;
                    int shownLevel = 0;
                    int shownTurns = 0;
                    if (subState == 1) {
                        // This animation lasts ten frames (ending at frame 9) and shows the saved
                        // values captured before the purchase. The result view then shows the
                        // current values.
                        int frame = advanceFrame(1, 10);
                        switch (selectedRow) {
                            case 1:
                                shownMoney = this.savedBalance;
                                shownLevel = this.savedLevel;
                                // Remaining turns are shown as 41 minus the turn count. For
                                // example, turn 40 shows 1 and turn 41 shows 0.
                                shownTurns = 41 - savedTurn;
                                break;
                            case 2:
                                bar = savedSpeed;
                                shownMoney = this.savedBalance;
                                break;
                            default:
                                break;
                        }
                        if (frame == 9) {
                            subState = 2;
                        }
                    } else {
                        switch (selectedRow) {
                            case 1:
                                {
                                    int balance = this.savedBalance;
                                    int level = this.savedLevel;
                                    int turns = 41 - savedTurn;
                                    shownMoney = money;
                                    shownLevel = upgradeLevel;
                                    shownTurns = 41 - turnCount;
                                    subState = 2;
                                    break;
                                }
                            case 2:
                                bar = speed;
                                shownMoney = money;
                                break;
                            default:
                                break;
                        }
                    }
                    if (selectedRow == 1) {
                        paintItemIcon(2, graphics);
                        graphics.drawImage(headingImages[3], boxX + 33, boxY + 61, 20);
                        graphics.drawImage(itemImages[7], boxX + 31, boxY + 74, 20);
                        graphics.setColor(255, 255, 0);
                        graphics.fillRect(boxX + 47, boxY + 76, 61, 4);
                        graphics.setColor(0, 0, 0);
                        graphics.drawRect(boxX + 47, boxY + 76, 61, 3);
                        graphics.setColor(0, 182, 0);
                        // The level bar uses 3 pixels per level, so the cap of 20 gives 60 pixels,
                        // which fits the 61-pixel frame.
                        graphics.fillRect(boxX + 48, boxY + 77, 3 * shownLevel, 2);
                        int digitCount = numbers.splitDigits(digitBuffer, shownMoney);
                        for (int j = 0; j < digitCount + 1; j++) {
                            graphics.drawImage(digitImages[digitBuffer[j]], boxX + 110 - 5 * j, boxY + 44, 40);
                        }
                        // Once the remaining-turns value goes negative, the empty image is drawn
                        // in place of the count.
                        if (shownTurns > -1) {
                            graphics.drawImage(itemImages[6], boxX + 104, boxY + 62, 20);
                            int turnDigits = numbers.splitDigits(digitBuffer, shownTurns);
                            for (int j = 0; j < turnDigits + 1; j++) {
                                graphics.drawImage(smallDigitImages[digitBuffer[j]], boxX + 102 - 5 * j, boxY + 71, 40);
                            }
                            break;
                        }
                        graphics.drawImage(emptyImage, boxX + 71, boxY + 62, 20);
                        break;
                    }
                    if (selectedRow == 2) {
                        paintItemIcon(3, graphics);
                        graphics.drawImage(headingImages[4], boxX + 33, boxY + 61, 20);
                        graphics.drawImage(itemImages[5], boxX + 31, boxY + 74, 20);
                        graphics.setColor(255, 255, 0);
                        graphics.fillRect(boxX + 47, boxY + 76, 61, 4);
                        graphics.setColor(0, 0, 0);
                        graphics.drawRect(boxX + 47, boxY + 76, 61, 3);
                        graphics.setColor(51, 153, 255);
                        // The speed bar uses 6 pixels per point, the same scale as the first page.
                        graphics.fillRect(boxX + 48, boxY + 77, 6 * bar, 2);
                        int digitCount = numbers.splitDigits(digitBuffer, shownMoney);
                        for (int j = 0; j < digitCount + 1; j++) {
                            graphics.drawImage(digitImages[digitBuffer[j]], boxX + 110 - 5 * j, boxY + 56, 40);
                        }
                    }
                    break;
                }
            case 3:
                graphics.setColor(255, 255, 255);
                graphics.fillRect(boxX + 9, boxY + 30, 101, 75);
                graphics.setColor(0, 0, 0);
                graphics.drawRect(boxX + 9, boxY + 30, 100, 74);
                graphics.drawImage(helpCloseImage, boxX + 86, boxY + 4, 20);
                graphics.setFont(smallFont);
                for (int i = 0; i < 4; i++) {
                    graphics.drawString(panelTexts[3][i], boxX + 12, boxY + 32 + 15 * i, 20);
                }
                break;
            default:
                break;
        }
        graphics.setColor(0);
        graphics.setFont(smallFont);
        switch (subState) {
            case 0:
                paintSoftKeys(graphics, "\u7ee7\u7eed", "\u660e\u7ec6\u5217\u8868");
                return;
            case 1:
            case 2:
                paintSoftKeys(graphics, "\u7ee7\u7eed", "\u660e\u7ec6\u5217\u8868");
                return;
            case 3:
                paintSoftKeys(graphics, "\u786e\u5b9a", "");
                break;
            default:
                break;
        }
    }

    /**
     * The right soft key opens the detail panel and remembers this one. Confirm either ends the
     * run or starts the next stage.
     */
    private void handleLedgerKey() {
        if (keyCode == -7) {
            controller.fire(6, 0);
            pendingState = panelState;
            panelState = 19;
            return;
        }
        if (keyCode == -6 || keyCode == 53 || keyCode == -5) {
            // Reaching the level cap of 20 moves to panel 21 with resource set 5 instead of
            // another stage.
            if (upgradeLevel >= 20) {
                panelState = 21;
                loadResources(5);
                controller.fire(10, -1);
                return;
            }
            // The balance is snapshotted as startMoney, which the ledger total is computed from.
            startMoney = money;
            setupStage(3);
            stageId = 13;
            loadResources(2);
            // Stage setup order matters: stage and resources come first, then the frame counter
            // and panel reset, then the board, pieces and timers. Event 3 is fired last.
            frameCounter = 0;
            panelState = 7;
            resetBoard();
            resetPieces();
            resetTimers();
            controller.fire(3, -1);
        }
    }

    private void paintLedger(Graphics graphics) {
        graphics.setColor(255, 255, 170);
        graphics.fillRect(panelX, panelY, panelWidth, panelHeight);
        graphics.setColor(194, 194, 194);
        for (int i = 0; i < 5; i++) {
            graphics.drawLine(boxX + 5, boxY + 28 + 14 * i, boxX + 110, boxY + 28 + 14 * i);
        }
        graphics.drawImage(ledgerImages[3], boxX + 12, boxY + 30, 20);
        for (int i = 0; i < 5; i++) {
            graphics.drawImage(ledgerLabels[i], boxX + 12, boxY + 45 + 14 * i, 20);
        }
        graphics.setColor(0, 0, 0);
        graphics.drawLine(boxX + 7, boxY + 98, boxX + 110, boxY + 98);
        graphics.drawImage(ledgerLabels[5], boxX + 44, boxY + 6, 20);
        // For example, a start of 5000, spending of 1200, earnings of 800 and 2 levels give 5000 -
        // 1200 + 800 + 4000 = 8600.
        int total = startMoney - spentMoney + earnedMoney + levelCount * 2000;
        int digitCount = numbers.splitDigits(digitBuffer, total);
        for (int j = 0; j < digitCount + 1; j++) {
            graphics.drawImage(totalDigitImages[digitBuffer[j]], boxX + 110 - 5 * j, boxY + 38, 40);
        }
        // There are four cost rows, one per shop row, from deltas[0..3], placed 14 pixels apart.
        for (int j = 0; j < 4; j++) {
            int costDigits = numbers.splitDigits(digitBuffer, deltas[j]);
            for (int k = 0; k < costDigits + 1; k++) {
                graphics.drawImage(costDigitImages[digitBuffer[k]], boxX + 111 - 5 * k, boxY + 52 + 14 * j, 40);
            }
        }
        for (int j = 0; j < 4; j++) {
            graphics.setColor(255, 0, 0);
            graphics.drawImage(ledgerImages[5], boxX + 63, boxY + 48 + 14 * j, 20);
        }
        // The current balance is drawn on the bottom line at y + 110, right-aligned at x 111.
        int moneyDigits = numbers.splitDigits(digitBuffer, money);
        for (int j = 0; j < moneyDigits + 1; j++) {
            graphics.drawImage(digitImages[digitBuffer[j]], boxX + 111 - 5 * j, boxY + 95 + 15, 40);
        }
        graphics.setColor(0);
        graphics.setFont(smallFont);
        paintSoftKeys(graphics, "\u786e\u5b9a", "\u660e\u7ec6\u5217\u8868");
    }

    /**
     * The right soft key returns from the detail panel to the panel stored in pendingState. Other
     * keys are ignored.
     */
    private void restorePending() {
        if (keyCode == -7) {
            controller.fire(6, 0);
            panelState = pendingState;
        }
    }
}
