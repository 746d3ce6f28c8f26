import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that draws the intro dialog, the four-board play field, the HUD and the
 * purchase screen. It also turns key codes into state changes through pendingState.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Key code 35 is '#'. In handleMove and handleBetInput the '#' key opens state 11 or reverts
     * the pending purchase.
     */
    public static final int HOLD_KEY = 35;

    public static Font smallFont = Font.getFont(0, 0, 8);
    Image backgroundImage;
    GameClock controller2;
    DigitDecomposer boardLogic;
    SoundPlayer controller;
    Image blinkIcon;
    Image bgImage;
    Image[] bannerImages;
    Image[] frameImages;
    Image[] dirImages;
    Image[] coinImages;
    Image[] digitImages;
    Image[] markerImages;
    Image[] facingImages;
    Image[] gemImages;
    Image[] blockImages;
    Image logoImage;
    Image backgroundImage2;

    int panelState;
    int pendingState = -1;
    final int maxLevel;

    int canvasWidth;
    int canvasHeight;
    int centerX;
    int centerY;
    int panelX;
    int boardX;
    int boardY;
    int boxX;
    int boxY;

    int keyCode;
    int activeType;
    int animFrame2;
    int cursorCol2;
    int cursorRow2;
    int facing;
    int[] handCards;
    int expiredCount;
    static int[] settings = new int[2];
    int[] thresholds;
    boolean animDirty;
    int savedCol;
    int savedRow;
    int levelValue;
    int tileType;
    int cursorCol;
    int cursorRow;
    int initDone;
    int[] betCounts;
    int[] baseCounts;
    int[] prices;
    int cursorSlot;
    int cursorSub;
    int cash;
    int balance;
    int baseValue;
    int counterA;
    int bonus;
    int cost;
    int selectedIndex;
    int levelA;
    int[][] slotStates;
    int hitCount;
    int[][] cellData;
    int flagValue;
    int ammo;
    int bonusLimit;
    int hpValue;
    int difficulty2;
    int costLimit;
    int iconIndex;
    int dayStep;
    int dayTotal;
    int dayPhase;
    int ballCount;
    int bonusFlag;
    int difficulty3;
    int checkStage;
    int bonusKind;
    int actionCount;
    int difficulty;
    int showHand;
    int[] chosenFlags;
    int[] handStates;
    int amount;
    int flashState;
    int confirmed;
    int delay;
    int[] handFlags;
    int[] stateValues;
    int dayCount;
    int day;
    int resultCode;
    int blinkPhase;
    public int[][] costTableA;
    public int[][] ballGrid;
    public int[][] buyFlags;
    public int[][] costTableB;
    int[][] overlayA;
    int[][] optionsA;
    int[][] optionsB;
    int[][] overlayD;

    private String[] labels2;
    public String[] menuLines;
    public String[] infoLines;
    public String[] choiceLabels;

    private int blinkTick;
    private int frameClock;
    private int blinkCounter;

    /**
     * Draws the intro panels. panelState 0 scrolls the text, 1 shows the info box and 2 shows the
     * four choices. Each panel ends with the same two soft-key labels.
     */
    private void paintDialog(Graphics g) {
        fillBackground(0, 0, 0, g);
        g.setFont(GameCanvas.smallFont);
        switch (panelState) {
            case 0:
                //绘制文字界面进场动画
                int x2 = nextTick(3, 43);
                // Clipping to a 160-pixel band keeps scrolled lines from drawing over the footer
                // and the top of the screen.
                g.setClip(panelX, centerY - 80, canvasWidth, 160);
                g.setColor(255, 255, 255);
                for (int i = 0; i < 14; i++) {
                    if (i > 9) {
                        blinkPhase = 5;
                    } else {
                        blinkPhase = 4;
                    }
                    // Every line starts 18 pixels below the last, and the whole block moves up
                    // with the tick.
                    g.drawString(menuLines[i], boxX + 60 + 1, boxY + 158 + 18 + 18 * i - 10 * x2, Graphics.HCENTER | Graphics.BASELINE);
                }
                clipToScreen(g);
                if (x2 == 42) {
                    // The tick is reset before leaving, so the next user of nextTick starts
                    // counting from zero.
                    resetTick();
                    panelState = 1;
                }
                g.setColor(0xFFFFFF);
                drawFooter(g, "继续", "跳过");
                break;
            case 1:
                g.setColor(255, 219, 85);
                g.fillRect(boxX - 20, boxY - 10, 160, 148);
                g.setColor(140, 98, 56);
                for (int i = 0; i < 6; i++) {
                    // Six nested rectangles, each shrunk by 1 pixel per side, give a 6-pixel frame
                    // inside the filled box.
                    g.drawRect(((boxX - 20) + i), ((boxY - 10) + i), (159 + ((-2) * i)), (147 + ((-2) * i)));
                }
                g.setColor(255, 255, 255);
                // The title is drawn twice: first in white, then in black 1 pixel right and down,
                // to give a shadow effect.
                g.drawString(infoLines[0], boxX + 60, boxY + 18, Graphics.HCENTER | Graphics.BASELINE);
                g.setColor(0, 0, 0);
                g.drawString(infoLines[0], boxX + 61, boxY + 19, Graphics.HCENTER | Graphics.BASELINE);
                for (int i = 1; i < 5; i++) {
                    g.drawString(infoLines[i], boxX + 10, boxY + 18 + (20 * i), Graphics.LEFT | Graphics.TOP);
                }

                g.setColor(0xFFFFFF);
                drawFooter(g, "继续", "跳过");
                break;
            case 2:
                g.drawImage(bgImage, panelX + 18, boxY - 2, Graphics.LEFT | Graphics.TOP);
                g.setColor(127, 127, 63);
                g.fillRect(centerX - 70, centerY - 40, 140, 60);
                g.setColor(191, 191, 127);
                g.drawRect(centerX - 70, centerY - 40, 140, 60);
                g.setColor(0, 0, 0);
                for (int i = 0; i < 4; i++) {
                    g.drawString(choiceLabels[i], centerX - 50, centerY - 34 + 18 * i, Graphics.LEFT | Graphics.TOP);
                }
                g.setColor(0xFFFFFF);
                drawFooter(g, "继续", "跳过");
        }
    }

    //绘制背景

    private void drawBackground(Graphics g) {
        g.setColor(0, 0, 0);                  //绘制背景
        g.fillRect(0, 0, canvasWidth, canvasHeight);


        switch (activeType) {
            case 0:
                // Board 0 uses base tile bannerImages[2]; boards 1 to 3 use bannerImages[3].
                for (int i = 0; i < 6; i++) {
                    for (int j = 0; j < 6; j++) {
                        g.drawImage(bannerImages[2], 1 + 29 * j, 0 + 32 * i, Graphics.LEFT | Graphics.TOP);

                        if (overlayA[i][j] != -1) {
                            g.drawImage(bannerImages[overlayA[i][j]], 1 + 29 * j, 0 + 32 * i, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
                break;
            case 1:
                for (int i = 0; i < 6; i++) {
                    for (int j = 0; j < 6; j++) {
                        g.drawImage(bannerImages[3], 1 + 29 * j, 0 + 32 * i, Graphics.LEFT | Graphics.TOP);

                        if (optionsA[i][j] != -1) {
                            g.drawImage(bannerImages[optionsA[i][j]], 1 + 29 * j, 0 + 32 * i, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
                break;
            case 2:
                for (int i = 0; i < 6; i++) {
                    for (int j = 0; j < 6; j++) {
                        g.drawImage(bannerImages[3], 1 + 29 * j, 0 + 32 * i, Graphics.LEFT | Graphics.TOP);

                        if (optionsB[i][j] != -1) {
                            g.drawImage(bannerImages[optionsB[i][j]], 1 + 29 * j, 0 + 32 * i, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
                break;
            case 3:
                for (int i = 0; i < 6; i++) {
                    for (int j = 0; j < 6; j++) {
                        g.drawImage(bannerImages[3], 1 + 29 * j, 0 + 32 * i, Graphics.LEFT | Graphics.TOP);

                        if (overlayD[i][j] != -1) {
                            g.drawImage(bannerImages[overlayD[i][j]], 1 + 29 * j, 0 + 32 * i, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
        }
    }

    /**
     * Draws the player sprite at the cursor cell. facingImages holds two frames per direction: 0-1
     * down (facing 1), 2-3 up (facing 0), 4-5 left (facing 3), 6-7 right (facing 2).
     */
    private void drawHud(Graphics g) {
        // The walk frame flips between 0 and 1 only after a move has set animDirty, so a sprite
        // that is standing still does not animate.
        if (animDirty) {
            if (animFrame2 == 1) {
                animFrame2 = 0;
            } else {
                animFrame2++;
            }
        }
        animDirty = false;
        if (facing == 2) {
            // HCENTER|VCENTER anchoring means boardX and boardY must be the centre of cell (0,0),
            // not its corner.
            g.drawImage(facingImages[6 + animFrame2], boardX + 29 * cursorCol2, boardY + 32 * cursorRow2, Graphics.HCENTER | Graphics.VCENTER);
        } else if (facing == 3) {
            g.drawImage(facingImages[4 + animFrame2], boardX + 29 * cursorCol2, boardY + 32 * cursorRow2, Graphics.HCENTER | Graphics.VCENTER);
        } else if (facing == 1) {
            g.drawImage(facingImages[0 + animFrame2], boardX + 29 * cursorCol2, boardY + 32 * cursorRow2, Graphics.HCENTER | Graphics.VCENTER);
        } else if (facing == 0) {
            g.drawImage(facingImages[2 + animFrame2], boardX + 29 * cursorCol2, boardY + 32 * cursorRow2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Draws the bottom status strip, the top-right minimap with the hand markers, the durability
     * bar and the clock digits. It also advances the clock while play is running.
     */
    private void drawOverlay(Graphics g) {
        g.setColor(146, 73, 0);
        g.fillRect(0, canvasHeight - 16, canvasWidth, 16);
        g.drawImage(coinImages[0], centerX - 27, canvasHeight - 8, Graphics.LEFT | Graphics.TOP);
        g.drawImage(coinImages[3], centerX + 10, canvasHeight - 8, Graphics.LEFT | Graphics.TOP);
        g.drawImage(coinImages[4], canvasWidth - 40, canvasHeight - 8, Graphics.LEFT | Graphics.TOP);
        if (pendingState == 7) {
            blinkCounter++;
            // blinkCounter alternates between 1 and 0, so the icon moves 2 pixels up and down on
            // each frame.
            if (blinkCounter % 2 == 0) {
                g.drawImage(blinkIcon, 5, canvasHeight - 8, Graphics.LEFT | Graphics.TOP);
                blinkCounter = 0;
            } else if (blinkCounter % 2 == 1) {
                g.drawImage(blinkIcon, 5, canvasHeight - 6, Graphics.LEFT | Graphics.TOP);
            }
        }
        if (showHand == 0) {
            g.drawImage(coinImages[2], canvasWidth - 15, 1, Graphics.LEFT | Graphics.TOP);
            if (activeType == 0) {
                g.drawImage(dirImages[0], canvasWidth - 15, 1, Graphics.LEFT | Graphics.TOP);
            } else if (activeType == 1) {
                g.drawImage(dirImages[1], canvasWidth - 15 + 8, 1, Graphics.LEFT | Graphics.TOP);
            } else if (activeType == 2) {
                g.drawImage(dirImages[2], canvasWidth - 15 + 8, 9, Graphics.LEFT | Graphics.TOP);
            } else if (activeType == 3) {
                g.drawImage(dirImages[3], canvasWidth - 15, 9, Graphics.LEFT | Graphics.TOP);
            }
            // Anchor 40 is BOTTOM|RIGHT. The four markers form a 2x2 square that matches the
            // minimap quadrants.
            g.drawImage(markerImages[handCards[0]], canvasWidth - 10, 9, 40);
            g.drawImage(markerImages[handCards[1]], canvasWidth - 2, 9, 40);
            g.drawImage(markerImages[handCards[2]], canvasWidth - 2, 17, 40);
            g.drawImage(markerImages[handCards[3]], canvasWidth - 10, 17, 40);      //绘制边框的闪烁动画
            if (bonusKind == 2 && ((flashState == 1) || (flashState == 2))) {
                // blinkPhase cycles 0 (white), then 1 (red, set back to -1), then the increment
                // below brings it to 0 again. The border colour therefore alternates each frame.
                if (blinkPhase == 0) {
                    g.setColor(0xFFFFFF);
                } else if (blinkPhase == 1) {
                    g.setColor(0xFF0000);
                    blinkPhase = -1;
                }
                // handFlags[2] picks which minimap quadrant gets the flashing border, using the
                // same order as the direction icons above.
                if (handFlags[2] == 0) {
                    g.drawRect(canvasWidth - 15, 1, 8, 9);          //繪製邊框
                } else if ((handFlags[2] == 1) && (bonusKind == 2)) {
                    g.drawRect(canvasWidth - 7, 1, 5, 9);
                } else if ((handFlags[2] == 2) && (bonusKind == 2)) {
                    g.drawRect(canvasWidth - 7, 9, 5, 8);
                } else if ((handFlags[2] == 3) && (bonusKind == 2)) {
                    g.drawRect(canvasWidth - 15, 9, 8, 8);
                }
                blinkPhase++;
            }
        }
        g.drawImage(coinImages[5], 4, canvasHeight - 14, Graphics.LEFT | Graphics.TOP);
        // Bar colour by expiredCount: above 15 it flashes black and red with the tick, 11-15 is
        // red, 6-10 is cyan, and 0-5 is green.
        if (15 < expiredCount) {
            if (nextTick(3, 2) == 0) {
                g.setColor(0, 0, 0);
            } else {
                g.setColor(255, 0, 0);
            }
        } else if (10 < expiredCount) {
            resetTick();
            g.setColor(0xfe010d);
        } else if (5 < expiredCount) {
            g.setColor(0x01f5fe);
        } else {
            g.setColor(0x02fc14);
        }
        //耐久
        if (expiredCount < 0) {
            expiredCount = 0;
        }
        // The bar loses 7 pixels per expired unit. For example, expiredCount 10 gives 147-70 = 77
        // pixels. At 21 the width reaches 0, and paintGame ends the run once the count passes 21.
        g.fillRect(24, canvasHeight - 13, (147 - (7 * expiredCount)), 4);
        // resultCode is cleared on every frame, so paintGame acts on a code of 3 only in the frame
        // where advance returned it.
        resultCode = 0;
        // The clock only moves in the play states 7, 11, 24 and 22. Even then it moves only when
        // blinkTick is a multiple of 3.
        if (pendingState == 7 || pendingState == 11 || pendingState == 24 || pendingState == 22) {
            if (blinkTick % 3 == 0) {
                resultCode = controller2.advance(settings[0], settings[1], 10, 0, 0, settings, 1);
            }
        }
        g.setColor(146, 73, 0);
        g.fillRect(canvasWidth - 21, canvasHeight - 8, 21, 9);
        g.drawImage(coinImages[7], canvasWidth - 15, canvasHeight - 2, 40);
        // thresholds[0] is drawn as the rightmost digit and thresholds[1] to its left. settings[1]
        // always shows two digits. The tens digit of settings[0] is left out when it is zero.
        boardLogic.splitDigits(thresholds, settings[1]);
        g.drawImage(digitImages[thresholds[0]], canvasWidth - 6, canvasHeight - 1, 40);
        g.drawImage(digitImages[thresholds[1]], canvasWidth - 10, canvasHeight - 1, 40);
        boardLogic.splitDigits(thresholds, settings[0]);
        g.drawImage(digitImages[thresholds[0]], canvasWidth - 18, canvasHeight - 1, 40);
        if (thresholds[1] > 0) {
            g.drawImage(digitImages[thresholds[1]], canvasWidth - 22, canvasHeight - 1, 40);
        }
    }

    /**
     * Puts the starting economy and counters back for a fresh save: balance and baseValue at
     * 80000, hpValue 11000 and levelA 6.
     */
    private void resetState() {
        this.day = 0;
        this.costLimit = 50000;
        this.iconIndex = 10;
        this.dayPhase = 2;
        this.dayTotal = 2;
        this.dayStep = 2;
        this.baseValue = 80000;
        this.balance = 80000;

        this.ballCount = 1;
        this.bonusFlag = 3;
        this.difficulty3 = 0;
        this.costTableA[0][4] = 0;
        this.checkStage = 0;
        this.costTableB[1][1] = 0;
        this.bonusFlag = 3;
        this.bonusKind = -1;
        this.hpValue = 11000;
        this.ammo = 0;
        this.difficulty2 = 1;
        this.bonusLimit = 5500;
        this.actionCount = 0;
        this.expiredCount = 0;
        this.levelA = 6;
        this.difficulty = 6;
    }

    private void startNewGame() {
        // bonus is the per-item purchase cap, indexed by levelA/2-1. With levelA 6 that is index
        // 2, giving 12. levelA must be an even number from 2 to 10, or the index falls outside the
        // table.
        int[] i = {6, 9, 12, 15, 18};
        this.bonus = i[levelA / 2 - 1];
        this.cursorCol2 = 1;
        this.cursorRow2 = 0;
        this.activeType = 0;
        this.facing = 2;
        for (int i2 = 0; i2 < 6; i2++) {
            this.baseCounts[i2] = 0;                        //重置数量
        }
        this.cost = 0;
        this.counterA = 0;

        this.showHand = 0;
        // The clock starts at 8 with the second field at 0. The digit drawing in drawOverlay reads
        // these two fields.
        settings[0] = 8;
        settings[1] = 0;
        this.panelState = 0;
        this.confirmed = 0;
        resetTick();
        // A -1 in the first column marks each of the 15 cellData rows as empty.
        for (int i3 = 0; i3 < 15; i3++) {
            this.cellData[i3][0] = -1;
        }
        this.flagValue = 0;
        this.hitCount = 5000;
        int[] iArr = this.handCards;
        this.handCards[3] = 0;
        iArr[2] = 0;
        iArr[1] = 0;
        iArr[0] = 0;
        for (int i4 = 0; i4 < 27; i4++) {
            this.slotStates[i4][2] = 0;
        }
        this.delay = 200;
        for (int i5 = 0; i5 < 3; i5++) {
            this.handFlags[i5] = 0;
        }
        this.flashState = 0;
        this.checkStage = 0;
        this.amount = 0;
        this.difficulty3 = 0;
        for (int i6 = 0; i6 < 4; i6++) {
            int[] iArr2 = this.chosenFlags;
            this.handStates[i6] = 0;
            iArr2[i6] = 0;
        }
        this.controller2.hour = 0;
        this.controller2.minute = 0;
        this.controller2.state = 0;
    }

    /**
     * Moves the cursor one cell for a direction key, on '2','4','6','8' or the arrows. Any other
     * key only changes state. The old position is saved first so that blocked cells and events can
     * put the cursor back.
     */
    private void handleMove() {
        this.animDirty = true;
        this.savedCol = this.cursorCol2;
        this.savedRow = this.cursorRow2;
        this.levelValue = this.activeType;
        switch (this.keyCode) {
            // Negative codes are the FullCanvas keys: -1 up, -2 down, -3 left, -4 right, -5
            // select, -6 left soft key.
            case -1:
            case 50:
                this.facing = 0;
                this.cursorRow2--;
                break;
            case -6:
                this.controller.stopCurrent();
                this.pendingState = 9;
                break;
            case -4:
            case 54:
                this.facing = 2;
                this.cursorCol2++;
                break;
            case -3:
            case 52:
                this.facing = 3;
                this.cursorCol2--;
                break;
            case -2:
            case 56:
                this.facing = 1;
                this.cursorRow2++;
                break;
            case 35:
                this.pendingState = 11;
                break;
            case 42:
                if (this.showHand == 0) {
                    this.showHand = 1;
                } else {
                    this.showHand = 0;
                }
                break;
        }
        // Inside the board, the cell value decides the result. 0 walks on and -1 blocks. Values 1,
        // 2, 4 and 6 send back and open a state, and 5 is a pickup the cursor stays on.
        if (this.cursorCol2 >= 0 && this.cursorCol2 < 6 && this.cursorRow2 >= 0 && this.cursorRow2 < 6) {
            switch (this.activeType) {
                case 0:
                    this.tileType = this.costTableA[this.cursorRow2][this.cursorCol2];
                    break;
                case 1:
                    this.tileType = this.ballGrid[this.cursorRow2][this.cursorCol2];
                    break;
                case 2:
                    this.tileType = this.buyFlags[this.cursorRow2][this.cursorCol2];
                    break;
                case 3:
                    this.tileType = this.costTableB[this.cursorRow2][this.cursorCol2];
                    break;
            }
            if (this.tileType != 0) {
                switch (this.tileType) {
                    case -1:
                        this.cursorCol2 = this.savedCol;
                        this.cursorRow2 = this.savedRow;
                        return;
                    case 1:
                        // The target cell is remembered in cursorCol/cursorRow before the cursor
                        // steps back, so state 10 knows which cell was used.
                        this.cursorCol = this.cursorCol2;
                        this.cursorRow = this.cursorRow2;
                        this.cursorCol2 = this.savedCol;
                        this.cursorRow2 = this.savedRow;
                        this.pendingState = 10;
                        this.panelState = 0;
                        return;
                    case 2:
                        this.cursorCol2 = this.savedCol;
                        this.cursorRow2 = this.savedRow;
                        this.pendingState = 8;
                        return;
                    case 4:
                        this.cursorCol2 = this.savedCol;
                        this.cursorRow2 = this.savedRow;
                        this.pendingState = 22;
                        return;
                    case 5:
                        // A pickup adds 2000 to balance and sets flashState 2, which drives the
                        // minimap border flash.
                        this.amount += 1;
                        this.flashState = 2;
                        this.balance += 2000;
                        return;
                    case 6:
                        this.cursorCol2 = this.savedCol;
                        this.cursorRow2 = this.savedRow;
                        if (this.bonusKind == 0) {
                            this.pendingState = 24;
                        } else if (this.bonusKind == 1) {
                            this.pendingState = 24;
                        }
                        this.confirmed = 0;
                        return;
                    default:
                        return;
                }
            }
        } else if (this.cursorCol2 == -1) {
            // 越界时切换到相邻的区域，否则退回原位置
            if ((this.activeType == 1) && (this.cursorRow2 == 1)) {
                this.activeType = 0;
                this.cursorCol2 = 5;
                this.cursorRow2 = 1;
                // tileType is cleared so nothing is carried over from the cell on the old board.
                this.tileType = 0;
            } else if ((this.activeType == 1) && (this.cursorRow2 == 4)) {
                this.activeType = 0;
                this.cursorCol2 = 5;
                this.cursorRow2 = 4;
                this.tileType = 0;
            } else if ((this.activeType == 2) && (this.cursorRow2 == 4)) {
                this.activeType = 3;
                this.cursorCol2 = 5;
                this.cursorRow2 = 4;
                this.tileType = 0;
            } else if ((this.activeType == 2) && (this.cursorRow2 == 1)) {
                this.activeType = 3;
                this.cursorCol2 = 5;
                this.cursorRow2 = 1;
                this.tileType = 0;
            } else {
                this.cursorCol2 = this.savedCol;
                this.cursorRow2 = this.savedRow;
            }
        } else if (this.cursorCol2 == 6) {
            if ((this.activeType == 0) && (this.cursorRow2 == 1)) {
                this.activeType = 1;
                this.cursorCol2 = 0;
                this.cursorRow2 = 1;
                this.tileType = 0;
            } else if ((this.activeType == 0) && (this.cursorRow2 == 4)) {
                this.activeType = 1;
                this.cursorCol2 = 0;
                this.cursorRow2 = 4;
                this.tileType = 0;
            } else if ((this.activeType == 3) && (this.cursorRow2 == 4)) {
                this.activeType = 2;
                this.cursorCol2 = 0;
                this.cursorRow2 = 4;
                this.tileType = 0;
            } else if ((this.activeType == 3) && (this.cursorRow2 == 1)) {
                this.activeType = 2;
                this.cursorCol2 = 0;
                this.cursorRow2 = 1;
                this.tileType = 0;
            } else {
                this.cursorCol2 = this.savedCol;
                this.cursorRow2 = this.savedRow;
            }
        } else if (this.cursorRow2 == -1) {
            if ((this.activeType == 2) && (this.cursorCol2 == 3)) {
                this.activeType = 1;
                this.cursorCol2 = 3;
                this.cursorRow2 = 5;
                this.tileType = 0;
            } else if ((this.activeType == 3) && (this.cursorCol2 == 3)) {
                this.activeType = 0;
                this.cursorCol2 = 3;
                this.cursorRow2 = 5;
                this.tileType = 0;
            } else {
                this.cursorCol2 = this.savedCol;
                this.cursorRow2 = this.savedRow;
            }
        } else if (this.cursorRow2 == 6) {
            if ((this.activeType == 0) && (this.cursorCol2 == 3)) {
                this.activeType = 3;
                this.cursorCol2 = 3;
                this.cursorRow2 = 0;
                this.tileType = 0;
            } else if ((this.activeType == 1) && (this.cursorCol2 == 3)) {
                this.activeType = 2;
                this.cursorCol2 = 3;
                this.cursorRow2 = 0;
                this.tileType = 0;
            } else {
                this.cursorCol2 = this.savedCol;
                this.cursorRow2 = this.savedRow;
            }
        }
    }

    /**
     * Order matters. Timers update before drawing. Background, sprite and overlay are drawn so
     * that later layers cover earlier ones. The end checks run after drawOverlay has set
     * resultCode and clamped expiredCount.
     */
    private void paintGame(Graphics g) {
        updateTimers();
        drawBackground(g);
        drawHud(g);
        drawOverlay(g);
        if (this.hitCount < 0) {
            drawPieces(g);
        }
        paintOverlay(g);
        if (this.resultCode == 3) {
            this.controller.play2(5, 0);
            this.pendingState = 14;
            if (this.bonusFlag == -1) {
                this.bonusFlag = 3;
            }
            this.flagValue = 0;
        }
        // This is the same limit at which the durability bar reaches zero width. Image set 2 is
        // released before set 4 loads for state 20.
        if (this.expiredCount > 21) {
            clearImages(2);
            loadAssets(4);
            this.pendingState = 20;
            this.controller.play2(9, 0);
        }
    }

    /**
     * Draws extra effects only while bonusFlag is -1 and the run has not expired. The effect
     * depends on bonusKind, difficulty3 and the board being shown.
     */
    private void paintOverlay(Graphics g) {
        if (this.bonusFlag == -1 && this.expiredCount < 21) {
            switch (this.bonusKind) {
                case 0:
                case 1:
                    if (this.activeType == 3) {
                        this.drawSparkle(g);
                        return;
                    }
                    break;
                case 2:
                    if (this.difficulty3 == 0) {
                        if (this.activeType == 0) {
                            this.drawStatusIcon(g);
                        }
                    } else if (this.difficulty3 == 1) {
                        this.updateSpawnEffect(g);
                        return;
                    } else if (this.difficulty3 == 2) {
                        this.drawPriceBox(g);
                    }
                    break;
                default:
                    break;
            }
        }


    }

    /**
     * Purchase screen. betCounts holds counts not yet confirmed, and baseCounts holds the counts
     * already bought. cash is the unpaid total of the selection.
     */
    private void handleBetInput() {
        switch (this.keyCode) {
            case -6:
            case -5:
                // balance and cost change by cash only in the first pass. cash is zero after that,
                // so the total is charged once.
                for (int i = 0; i < 6; i++) {
                    this.baseCounts[i] = this.betCounts[i];
                    this.balance -= this.cash;
                    this.cost += this.cash;
                    this.cash = 0;
                }
                this.pendingState = 7;
                this.cash = 0;
                this.cursorSub = 0;
                this.cursorSlot = 0;
                this.selectedIndex = 0;
                this.initDone = 0;
                return;
            case -4:
            case 54:
                // A count goes up only while it stays at or below bonus, and only if the remaining
                // balance, minus what is already selected, covers the price.
                this.betCounts[this.selectedIndex] = this.betCounts[this.selectedIndex] + 1;
                if (this.betCounts[this.selectedIndex] < this.bonus + 1) {
                    if (this.balance - this.cash >= this.prices[this.selectedIndex]) {
                        this.cash += this.prices[this.selectedIndex];
                    } else {
                        this.betCounts[this.selectedIndex] = this.betCounts[this.selectedIndex] - 1;
                    }
                }
                if (this.betCounts[this.selectedIndex] == this.bonus + 1) {
                    this.betCounts[this.selectedIndex] = this.bonus;
                    return;
                }
                return;
            case -3:
            case 52:
                this.betCounts[this.selectedIndex] = this.betCounts[this.selectedIndex] - 1;
                // A count cannot drop below what was bought earlier. In that case the decrement is
                // undone and no refund is made.
                if (this.betCounts[this.selectedIndex] <= this.baseCounts[this.selectedIndex] - 1 && this.cash >= 0) {
                    this.betCounts[this.selectedIndex] = this.betCounts[this.selectedIndex] + 1;
                } else if (this.selectedIndex == 0) {
                    this.cash -= 100;
                } else if (this.selectedIndex == 1) {
                    this.cash -= 200;
                } else if (this.selectedIndex == 2) {
                    this.cash -= 300;
                } else if (this.selectedIndex == 3) {
                    this.cash -= 400;
                } else if (this.selectedIndex == 4) {
                    this.cash -= 600;
                } else if (this.selectedIndex == 5) {
                    this.cash -= 1000;
                }
                // Floors the count at zero.
                if (this.betCounts[this.selectedIndex] == -1) {
                    this.betCounts[this.selectedIndex] = 0;
                    return;
                }
                return;
            case -2:
            case 56:
                // selectedIndex stays within 0 to 5. cursorSlot moves 0 to 2 first, then cursorSub
                // moves 0 to 3, to scroll the list.
                if (this.selectedIndex != 5) {
                    this.selectedIndex++;
                }
                if (this.cursorSlot != 2) {
                    this.cursorSlot++;
                    return;
                } else if (this.cursorSlot == 2 && this.cursorSub != 3) {
                    this.cursorSub++;
                    return;
                } else {
                    return;
                }
            case -1:
            case 50:
                if (this.selectedIndex != 0) {
                    this.selectedIndex--;
                }
                if (this.cursorSlot != 0) {
                    this.cursorSlot--;
                    return;
                } else if (this.cursorSlot == 0 && this.cursorSub != 0) {
                    this.cursorSub--;
                    return;
                } else {
                    return;
                }
            case 35:
                // '#' drops all unconfirmed changes and clears cash.
                for (int i2 = 0; i2 < 6; i2++) {
                    this.betCounts[i2] = this.baseCounts[i2];
                    this.cash = 0;
                }
                return;
            case 55:
                // '7' tries to add one of every item, using the same cap and balance checks as a
                // single increase.
                for (int i3 = 0; i3 < 6; i3++) {
                    this.betCounts[i3] = this.betCounts[i3] + 1;
                    if (this.betCounts[i3] < this.bonus + 1) {
                        if (this.balance - this.cash >= this.prices[i3]) {
                            this.cash += this.prices[i3];
                        } else {
                            this.betCounts[i3] = this.betCounts[i3] - 1;
                        }
                    }
                    if (this.betCounts[i3] == this.bonus + 1) {
                        this.betCounts[i3] = this.bonus;
                    }
                }
                return;
            default:
                return;
        }
    }
}
