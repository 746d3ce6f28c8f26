import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game screen. The screen drawn and the key handling used depend on panelState, pendingState
 * and hitCount. Pieces live in cellData and are placed on the four per-type grids.
 */
public class GameCanvas extends FullCanvas implements Runnable
{
    public static final int IDLE_LEVEL = -4;
    Image logoImage;
    DigitDecomposer boardLogic;
    SoundPlayer controller;
    Image[] faceFrames;
    Image[] buttonImages;
    Image[] buttonImages2;
    Image[] menuImages;
    Image[] countImages;
    Image[] gemImages;
    Image[] cardImages;
    Image[] arrowImages;
    Image[] digitImages;
    Image[] coinImages;
    Image[] headerImages;
    Image[] ballImages2;
    Image[] frameImages;
    Image[] blockImages;
    Image bigIcon;
    Image cursorImage2;
    Image backgroundImage;
    Image hudImage;
    Image backgroundImage2;
    int panelState;
    int savedState;
    int pendingState=-1;
    final int capacity;
    int frameDelay;
    Random random;
    int layoutX;
    int centerX;
    int centerY;
    int panelY;
    int boxX;
    int boxY;
    int keyCode;
    int pieceKind;
    int activeType;
    int handCards[];
    int expiredCount;
    int thresholds[];
    int cursorCol;
    int cursorRow;
    int initDone;
    int betCounts[];
    int baseCounts[];
    int prices[];
    int cursorSlot;
    int cursorSub;
    int cash;
    int balance;
    int bonus;
    int menuIndex2;
    int slotStates[][];
    int spawnTimer;
    int hitCount;
    int cellData[][];
    int colorIndex;
    int flagValue;
    int itemCounts[];
    int ranges[];
    int ammo;
    int bonusLimit;
    int hpValue;
    int difficulty2;
    int bonusFlag;
    int actionCount;
    int selectedItem;
    int choiceCounts[];
    int frame;
    int animFrame;
    int timeLimits[];
    int progress;
    int progressStarted;
    int progressCount;
    int limitValue;
    int dayCount;
    public int costTableA[][];
    public int ballGrid[][];
    public int buyFlags[][];
    public int costTableB[][];
    private int frameClock;

    /**
     * Draws the price panel over the playfield. It shows three of the six item rows at once,
     * starting at cursorSub, with each row's price, count, bonus and profit.
     */
    private void drawPlayfield(Graphics graphics)
    {
        drawBackground(graphics);
        drawHud(graphics);
        drawOverlay(graphics);
        // Pieces are drawn only while hitCount is negative, which is the same condition under
        // which updateTimers moves them.
        if(hitCount < 0)
            drawPieces(graphics);
        int colorR[] = {
            0, 0x6d, 0xb6, 0x4f, 0x6d, 0xb6
        };
        int colorG[] = {
            0, 0x49, 0x92, 0x24, 0x49, 0x92
        };
        int colorB[] = {
            0, 0x55, 0x55, 0x55, 0x55, 0x55
        };
        // Six nested one-pixel rectangles, each one pixel larger on every side than the last. This
        // builds a shaded border from dark to light around the 120x128 box.
        for(int index = 0; index < 6; index++)
        {
            graphics.setColor(colorR[index], colorG[index], colorB[index]);
            graphics.drawRect((centerX - 60) - index - 1, (centerY - 64) - index - 1, 120 + 2 * (index + 1) - 1, 128 + 2 * (index + 1) - 1);
        }

        graphics.drawImage(ballImages2[0], centerX - 60, centerY - 64, 20);
        graphics.drawImage(ballImages2[1], centerX - 60, centerY + 32, 20);
        // betCounts is seeded from baseCounts only on the first draw after initDone is cleared.
        // The profit column then shows only what changed since that moment.
        if(initDone == 0)
        {
            for(int index = 0; index < 6; index++)
                betCounts[index] = baseCounts[index];

            initDone++;
        }
        graphics.drawImage(ballImages2[2], centerX + 52, centerY - 27, 20);
        graphics.setColor(91, 54, 0);
        graphics.drawLine(centerX - 60, centerY - 27, centerX - 60, centerY + 31);
        graphics.setColor(109, 36, 0);
        graphics.drawLine((centerX - 60) + 1, centerY - 27, (centerX - 60) + 1, centerY + 31);
        graphics.setColor(146, 109, 0);
        graphics.fillRect((centerX - 60) + 2, centerY - 27, 110, 59);
        graphics.setColor(73, 54, 0);
        // Each row is 19 pixels tall. Row cursorSlot (0..2) gets the darker highlight band.
        graphics.fillRect((centerX - 60) + 2, (centerY - 27) + 19 * cursorSlot, 110, 19);
        graphics.drawImage(ballImages2[3], centerX + 9, (centerY - 27) + 19 * cursorSlot, 20);
        int offset = 0;
        // The last scroll position (cursorSub 3) shows rows 3..5. The marker gets an extra 2
        // pixels so it sits at the bottom of its track.
        if(cursorSub == 3)
            offset = 2;
        graphics.drawImage(ballImages2[4], centerX + 53, (centerY - 21) + 12 * cursorSub + offset, 20);
        for(int row = 0; row < 3; row++)
        {
            // cursorSub + row must stay within 0..5, so cursorSub is limited to 0..3 for the
            // six-entry arrays.
            graphics.drawImage(buttonImages[cursorSub + row], centerX - 58, (centerY - 27) + 19 * row, 20);
            graphics.drawImage(buttonImages2[cursorSub + row], centerX - 42, (centerY - 23) + 19 * row, 20);
            // Only the hundreds digit of the price is looked up. The two digits drawn after it are
            // always zero, so a price such as 300 shows as "3","0","0".
            graphics.drawImage(digitImages[prices[cursorSub + row] / 100], (centerX + 3) - 10, (centerY - 14) + 19 * row, 40);
            for(int col = 0; col < 2; col++)
                graphics.drawImage(digitImages[0], (centerX + 3) - 5 * col, (centerY - 14) + 19 * row, 40);

            // Values above 10 are split into digits and drawn right to left, 4 pixels apart.
            // Smaller values index digitImages directly.
            if(betCounts[cursorSub + row] > 10)
            {
                // splitDigits fills thresholds with digits, least significant first, and returns
                // the index of the highest one. For example, 123 gives {3,2,1} and returns 2.
                int top = boardLogic.splitDigits(thresholds, betCounts[cursorSub + row]);
                for(int col = 0; col < top + 1; col++)
                    graphics.drawImage(digitImages[thresholds[col]], (boxX + 75) - 4 * col, (boxY + 50) + 19 * row, 40);

            } else
            {
                graphics.drawImage(digitImages[betCounts[cursorSub + row]], boxX + 75, (boxY + 50) + 19 * row, 40);
            }
            graphics.drawImage(ballImages2[5], centerX + 14, (centerY - 21) + 19 * row, 20);
            if(bonus > 10)
            {
                int top = boardLogic.splitDigits(thresholds, bonus);
                for(int col = 0; col < top + 1; col++)
                    graphics.drawImage(digitImages[thresholds[col]], (boxX + 87) - 4 * col, (boxY + 50) + 19 * row, 40);

            } else
            {
                graphics.drawImage(digitImages[bonus], boxX + 79, (boxY + 50) + 19 * row, 36);
            }
            // Profit equals price times the units added since seeding. For example, price 200 with
            // bet 5 and base 3 gives 400.
            int profit = prices[cursorSub + row] * (betCounts[cursorSub + row] - baseCounts[cursorSub + row]);
            int top = boardLogic.splitDigits(thresholds, profit);
            for(int slot = 0; slot < top + 1; slot++)
                graphics.drawImage(digitImages[thresholds[slot]], (centerX + 51) - 4 * slot, (centerY - 14) + 19 * row, 40);

        }

        graphics.setColor(0, 0, 0);
        // The cash area is cleared to black first, so a shorter number does not leave old digits
        // behind.
        graphics.fillRect(centerX + 20, centerY + 41, 39, 10);
        int cashTop = boardLogic.splitDigits(thresholds, cash);
        for(int row = 0; row < cashTop + 1; row++)
            graphics.drawImage(digitImages[thresholds[row]], (centerX + 58) - 4 * row, centerY + 48, 40);

        int balanceTop = boardLogic.splitDigits(thresholds, balance);
        for(int row = 0; row < balanceTop + 1; row++)
            graphics.drawImage(digitImages[thresholds[row]], (centerX + 57) - 4 * row, centerY + 61, 40);

    }

    /**
     * Menu keys. Up, down and the 2/8 keys move menuIndex2, wrapping around within 0..5. Select,
     * soft key and 5 act on the entry.
     */
    private void handleNavigation()
    {
        switch(keyCode)
        {
        default:
            break;

        case -2:
        case 56: // '8'
            menuIndex2++;
            if(menuIndex2 == 6)
                menuIndex2 = 0;
            break;

        case -1:
        case 50: // '2'
            menuIndex2--;
            if(menuIndex2 == -1)
                menuIndex2 = 5;
            break;

        case -5:
        case -6:
        case 53: // '5'
            switch(menuIndex2)
            {
            case 0: // '\0'
                controller.play2(3, -1);
                pendingState = 7;
                break;

            // This entry returns to state 9 afterwards. The others return to whatever pendingState
            // held before being switched to 6.
            case 1: // '\001'
                savedState = 9;
                pendingState = 6;
                pieceKind = 4;
                break;

            case 2: // '\002'
                savedState = pendingState;
                pendingState = 6;
                pieceKind = 1;
                break;

            case 3: // '\003'
                savedState = pendingState;
                pendingState = 6;
                pieceKind = 2;
                break;

            case 4: // '\004'
                savedState = pendingState;
                pendingState = 6;
                pieceKind = 3;
                break;

            case 5: // '\005'
                savedState = pendingState;
                pendingState = 6;
                pieceKind = 5;
                break;
            }
            break;

        case -7:
            controller.play2(3, -1);
            pendingState = 7;
            break;
        }
    }

    /**
     * Draws the six-entry menu, with the entry at menuIndex2 highlighted. Each row is 14 pixels
     * apart.
     */
    private void drawMenu2(Graphics graphics)
    {
        drawBackground(graphics);
        drawHud(graphics);
        drawOverlay(graphics);
        graphics.setColor(144, 144, 85);
        graphics.fillRect(centerX - 25, centerY - 47, 50, 75);
        graphics.drawImage(menuImages[6], centerX + 25, centerY - 46, 20);
        graphics.drawImage(menuImages[7], centerX - 33, centerY - 54, 20);
        graphics.drawImage(menuImages[8], centerX - 33, (centerY + 23) + 14, 20);
        graphics.drawImage(menuImages[9], centerX - 33, centerY - 46, 20);
        for(int index = 0; index < 6; index++)
        {
            graphics.setColor(182, 182, 170);
            graphics.fillRect(centerX - 24, (centerY - 46) + 14 * index, 47, 13);
            graphics.setColor(109, 109, 85);
            graphics.drawRect(centerX - 24, (centerY - 46) + 14 * index, 47, 12);
        }

        graphics.setColor(36, 73, 85);
        graphics.fillRect(centerX - 24, (centerY - 46) + 14 * menuIndex2, 47, 13);
        graphics.setColor(0, 109, 170);
        graphics.drawRect(centerX - 24, (centerY - 46) + 14 * menuIndex2, 47, 12);
        for(int index = 0; index < 6; index++)
            graphics.drawImage(menuImages[index], centerX, (centerY - 40) + 14 * index, 3);

    }

    /**
     * Pieces spawn, expire and are counted only once hitCount has run below zero. Until then each
     * frame just counts it down by frameDelay.
     */
    private void updateTimers()
    {
        if(hitCount < 0)
        {
            // A nonzero flagValue stops new spawns but still lets existing pieces age and be
            // counted.
            if(flagValue == 0)
                spawnPiece();
            expirePieces();
            countPieces();
        } else
        {
            hitCount -= frameDelay;
        }
    }

    /**
     * Once every bonusLimit milliseconds of frameDelay ticks, places at most one new piece. It
     * uses the first free cellData slot (marked -1) and a random board cell out of 28.
     */
    private void spawnPiece()
    {
        int cell;
        int picks[];
        // Any exception during spawning is swallowed, so no piece is placed that frame.
        try
        {
            if(spawnTimer <= 0)
            {
                for(int index = 0; index < itemCounts[ammo]; index++)
                    if(cellData[index][0] == -1)
                    {
                        cell = Math.abs(random.nextInt()) % 28;
                        // A cell marked -1 is already taken. The slot is left empty and the next
                        // free slot tries another random cell in this same pass.
                        if(slotStates[cell][2] != -1)
                        {
                            // A slot holding its own index (0 or more) marks it as active. -1
                            // means free, and -2 means expired and waiting for drawPieces to
                            // release it.
                            cellData[index][0] = index;
                            cellData[index][1] = cell;
                            slotStates[cell][2] = -1;
                            cellData[index][2] = slotStates[cell][3];
                            // Field 3 is the remaining lifetime, counted down by expirePieces.
                            // Fields 4 and 5 are the grid column and row, and field 2 picks which
                            // of the four grids is marked.
                            cellData[index][3] = hpValue;
                            cellData[index][4] = slotStates[cell][0];
                            cellData[index][5] = slotStates[cell][1];
                            picks = new int[3];
                            shuffleIndices(picks);
                            cellData[index][6] = picks[0];
                            // Each of the three picks gets an amount from 1 to
                            // ranges[difficulty2].
                            cellData[index][7] = (Math.abs(random.nextInt()) % ranges[difficulty2]) + 1;
                            cellData[index][8] = picks[1];
                            cellData[index][9] = (Math.abs(random.nextInt()) % ranges[difficulty2]) + 1;
                            cellData[index][10] = picks[2];
                            cellData[index][11] = (Math.abs(random.nextInt()) % ranges[difficulty2]) + 1;
                            // colorIndex is wrapped before use, so field 12 is always 0..3. This
                            // matches the four rows of offsets and the face-frame pairs.
                            if(colorIndex == 4)
                                colorIndex = 0;
                            cellData[index][12] = colorIndex;
                            colorIndex++;
                            cellData[index][13] = 0;
                            switch(cellData[index][2])
                            {
                            case 0: // '\0'
                                costTableA[cellData[index][5]][cellData[index][4]] = 1;
                                break;

                            case 1: // '\001'
                                ballGrid[cellData[index][5]][cellData[index][4]] = 1;
                                break;

                            case 2: // '\002'
                                buyFlags[cellData[index][5]][cellData[index][4]] = 1;
                                break;

                            case 3: // '\003'
                                costTableB[cellData[index][5]][cellData[index][4]] = 1;
                                break;
                            }
                            // Stop after placing one piece, so each timer period adds at most one.
                            break;
                        }
                    }

                spawnTimer = bonusLimit;
            } else
            {
                spawnTimer -= frameDelay;
            }
            return;
        }
        catch(Exception exception)
        {
            return;
        }
    }

    // Fills picks with three distinct values from 0..5.
    private void shuffleIndices(int[] picks)
    {
        int[] remaining = {
            0, 1, 2, 3, 4, 5
        };
        // For example, if all three draws are 2, the results become 2, 3 and 4.
        picks[0] = Math.abs(random.nextInt()) % 6;
        picks[1] = Math.abs(random.nextInt()) % 6;
        picks[2] = Math.abs(random.nextInt()) % 6;
        for(int index = 0; index < 3; index++)
            for(int step = 0; step < 6; step++)
                if(remaining[picks[index]] > -1)
                {
                    picks[index] = remaining[picks[index]];
                    remaining[picks[index]] = -1;
                    break;
                } else
                {
                    picks[index]++;
                    if(picks[index] == 6)
                        picks[index] = 0;
                }

    }

    /**
     * Counts down the lifetime of each active piece. When it drops below zero, the piece is marked
     * -2, its grid cell is set to -1 and expiredCount is incremented.
     */
    private void expirePieces()
    {
        for(int index = 0; index < itemCounts[ammo]; index++)
            if(cellData[index][0] > -1)
            {
                cellData[index][3] -= frameDelay;
                if(cellData[index][3] < 0)
                {
                    expiredCount++;
                    cellData[index][0] = -2;
                    switch(cellData[index][2])
                    {
                    case 0: // '\0'
                        costTableA[cellData[index][5]][cellData[index][4]] = -1;
                        break;

                    case 1: // '\001'
                        ballGrid[cellData[index][5]][cellData[index][4]] = -1;
                        break;

                    case 2: // '\002'
                        buyFlags[cellData[index][5]][cellData[index][4]] = -1;
                        break;

                    case 3: // '\003'
                        costTableB[cellData[index][5]][cellData[index][4]] = -1;
                        break;
                    }
                }
            }

    }

    /**
     * Rebuilds the per-type count of active pieces from scratch each frame. Expired (-2) and free
     * (-1) slots are not counted.
     */
    private void countPieces()
    {
        handCards[3] = handCards[2] = handCards[1] = handCards[0] = 0;
        for(int index = 0; index < itemCounts[ammo]; index++)
            if(cellData[index][0] > -1)
                switch(cellData[index][2])
                {
                case 0: // '\0'
                    handCards[0]++;
                    break;

                case 1: // '\001'
                    handCards[1]++;
                    break;

                case 2: // '\002'
                    handCards[2]++;
                    break;

                case 3: // '\003'
                    handCards[3]++;
                    break;
                }

    }

    /**
     * Besides drawing, this releases expired slots. Cleanup of -2 slots therefore happens only on
     * frames where pieces are drawn.
     */
    private void drawPieces(Graphics graphics)
    {
        for(int index = 0; index < itemCounts[ammo]; index++)
            if(cellData[index][0] == -2)
            {
                cellData[index][0] = -1;
                // When field 13 is set, only the flag is cleared. The board cell stays marked
                // taken in slotStates instead of being reopened.
                if(cellData[index][13] == 1)
                    cellData[index][13] = 0;
                else
                    slotStates[cellData[index][1]][2] = 0;
            } else
            if(cellData[index][0] > -1 && cellData[index][2] == activeType)
            {
                int cellX = cellData[index][4];
                int cellY = cellData[index][5];
                // The icon changes as the lifetime runs out: one image above 5000, another above
                // 2000, and a third for the rest.
                if(cellData[index][3] > 5000)
                    graphics.drawImage(bigIcon, 15 + 29 * cellX, (panelY + 14) + 32 * cellY, 3);
                else
                if(cellData[index][3] > 2000)
                    graphics.drawImage(cursorImage2, 15 + 29 * cellX, (panelY + 14) + 32 * cellY, 3);
                else
                    graphics.drawImage(backgroundImage, 15 + 29 * cellX, (panelY + 14) + 32 * cellY, 3);
            }

    }

    /**
     * Keys 1 to 6 move one unit from baseCounts to choiceCounts for that item. When the item has
     * run out, its index is recorded in limitValue instead.
     */
    private void handleAction()
    {
        switch(keyCode)
        {
        case 49: // '1'
            if(baseCounts[0] != 0)
            {
                baseCounts[0]--;
                choiceCounts[0]++;
            } else
            {
                limitValue = 0;
            }
            break;

        case 50: // '2'
            if(baseCounts[1] != 0)
            {
                baseCounts[1]--;
                choiceCounts[1]++;
            } else
            {
                limitValue = 1;
            }
            break;

        case 51: // '3'
            if(baseCounts[2] != 0)
            {
                baseCounts[2]--;
                choiceCounts[2]++;
            } else
            {
                limitValue = 2;
            }
            break;

        case 52: // '4'
            if(baseCounts[3] != 0)
            {
                baseCounts[3]--;
                choiceCounts[3]++;
            } else
            {
                limitValue = 3;
            }
            break;

        case 53: // '5'
            if(baseCounts[4] != 0)
            {
                baseCounts[4]--;
                choiceCounts[4]++;
            } else
            {
                limitValue = 4;
            }
            break;

        case 54: // '6'
            if(baseCounts[5] != 0)
            {
                baseCounts[5]--;
                choiceCounts[5]++;
            } else
            {
                limitValue = 5;
            }
            break;

        case -6:
        case -5:
            // The first press opens the result panel. The second press clears the choices, removes
            // the selected piece and its grid mark, and switches to state 7.
            if(panelState == 0)
            {
                panelState = 1;
                progressStarted = 1;
                updateTrend();
            } else
            if(panelState == 1)
            {
                progress = 0;
                frame = 0;
                progressStarted = 0;
                for(int index = 0; index < 6; index++)
                    choiceCounts[index] = 0;

                // Marking -2 lets drawPieces free the slot and reopen the board cell on a later
                // frame.
                cellData[selectedItem][0] = -2;
                selectedItem = 0;
                progressCount = 0;
                switch(activeType)
                {
                case 0: // '\0'
                    costTableA[cursorRow][cursorCol] = -1;
                    break;

                case 1: // '\001'
                    ballGrid[cursorRow][cursorCol] = -1;
                    break;

                case 2: // '\002'
                    buyFlags[cursorRow][cursorCol] = -1;
                    break;

                case 3: // '\003'
                    costTableB[cursorRow][cursorCol] = -1;
                    break;
                }
                pendingState = 7;
                if(cellData[selectedItem][13] == 1)
                {
                    bonusFlag = 3;
                    cellData[selectedItem][13] = 0;
                }
            }
            break;
        }
    }

    private void drawStatus(Graphics graphics)
    {
        drawBackground(graphics);
        drawHud(graphics);
        drawOverlay(graphics);
        if(hitCount < 0)
            drawPieces(graphics);
        int[][] offsets = {
            {
                42, 48
            }, {
                42, 47
            }, {
                43, 48
            }, {
                42, 49
            }
        };
        int colorR[] = {
            0, 0x6d, 0xb6, 0x4f, 0x6d, 0xb6
        };
        int colorG[] = {
            0, 0x49, 0x92, 0x24, 0x49, 0x92
        };
        int colorB[] = {
            0, 0x55, 0x55, 0x55, 0x55, 0x55
        };
        for(int index = 0; index < 6; index++)
        {
            graphics.setColor(colorR[index], colorG[index], colorB[index]);
            graphics.drawRect((boxX - index) - 1, (boxY - index) - 1, 120 + 2 * (index + 1) - 1, 128 + 2 * (index + 1) - 1);
        }

        int[][] gemOffsets = {
            {
                0, 44
            }, {
                113, 56
            }, {
                0, 56
            }, {
                0, 75
            }, {
                115, 83
            }, {
                9, 75
            }
        };
        graphics.drawImage(gemImages[0], centerX - 60, centerY - 64, 20);
        graphics.setColor(219, 219, 255);
        graphics.fillRect((centerX - 60) + 12, (centerY - 64) + 56, 101, 19);
        for(int index = 0; index < 6; index++)
        {
            graphics.drawImage(gemImages[index + 1], (centerX - 60) + gemOffsets[index][0], (centerY - 64) + gemOffsets[index][1], 20);
            graphics.drawImage(gemImages[7], (centerX - 60) + 9, ((centerY - 64) + 80) + 7 * index, 20);
        }

        graphics.drawImage(gemImages[8], centerX - 60, (centerY - 64) + 118, 20);
        int[] xs1 = {
            28, 62, 96
        };
        int[] ys1 = {
            86, 104
        };
        int[] xs2 = {
            10, 44, 78
        };
        int[] ys2 = {
            81, 99
        };
        int[] xs3 = {
            16, 50, 84
        };
        int[] ys3 = {
            89, 107
        };
        int iconIndex = 0;
        for(int row = 0; row < 2; row++)
        {
            for(int col = 0; col < 3; col++)
            {
                graphics.drawImage(ballImages2[5], (centerX - 60) + xs1[col], (centerY - 64) + ys1[row], 20);
                graphics.drawImage(buttonImages[iconIndex], (centerX - 60) + xs2[col], (centerY - 64) + ys2[row], 20);
                graphics.drawImage(countImages[iconIndex], (centerX - 60) + xs3[col], (centerY - 64) + ys3[row], 20);
                iconIndex++;
            }

        }

        // Finds the piece under the cursor on the active grid. If none matches, selectedItem keeps
        // its previous value.
        for(int cell = 0; cell < itemCounts[ammo]; cell++)
            if(cellData[cell][4] == cursorCol && cellData[cell][5] == cursorRow && cellData[cell][2] == activeType)
            {
                selectedItem = cell;
                break;
            }

        for(int row = 0; row < 3; row++)
        {
            // Fields 6, 8 and 10 are the three picks, and fields 7, 9 and 11 are their amounts.
            // They are drawn as three rows 13 pixels apart.
            graphics.drawImage(cardImages[cellData[selectedItem][6 + 2 * row]], centerX + 7, (centerY - 59) + 13 * row, 20);
            graphics.drawImage(coinImages[cellData[selectedItem][7 + 2 * row]], centerX + 38, (centerY - 59) + 13 * row, 20);
        }

        graphics.drawImage(headerImages[cellData[selectedItem][12]], centerX - 30, centerY - 20, 33);
        int slot = 0;
        for(int row = 0; row < 2; row++)
        {
            for(int col = 0; col < 3; col++)
            {
                if(bonus > 10)
                {
                    int top = boardLogic.splitDigits(thresholds, bonus);
                    for(int digit = 0; digit < top + 1; digit++)
                        graphics.drawImage(digitImages[thresholds[digit]], ((centerX - 60) + 42 + 34 * col) - 4 * digit, ((centerY - 64) + 93) + 18 * row, 40);

                } else
                {
                    graphics.drawImage(digitImages[bonus], (centerX - 60) + 34 + 34 * col, ((centerY - 64) + 86) + 18 * row, 20);
                }
                if(baseCounts[slot] > 10)
                {
                    int top = boardLogic.splitDigits(thresholds, baseCounts[slot]);
                    for(int digit = 0; digit < top + 1; digit++)
                        graphics.drawImage(digitImages[thresholds[digit]], ((centerX - 60) + 29 + 34 * col) - 4 * digit, ((centerY - 64) + 93) + 18 * row, 40);

                } else
                {
                    graphics.drawImage(digitImages[baseCounts[slot]], (centerX - 60) + 29 + 34 * col, ((centerY - 64) + 93) + 18 * row, 40);
                }
                slot++;
            }

        }

        // Only items with a nonzero choice count get a column. The first five are drawn 16 pixels
        // apart, and item 5 is handled separately below.
        for(int coin = 0; coin < 5; coin++)
        {
            if(choiceCounts[coin] == 0)
                continue;
            graphics.drawImage(hudImage, (centerX - 45) + 16 * coin, centerY - 21, 20);
            graphics.drawImage(buttonImages[coin], (centerX - 45) + 16 * coin, centerY - 10, 20);
            if(choiceCounts[coin] > 9)
            {
                int top = boardLogic.splitDigits(thresholds, choiceCounts[coin]);
                for(int digit = 0; digit < top + 1; digit++)
                    graphics.drawImage(coinImages[thresholds[digit]], ((centerX - 36) - 3 * digit) + 16 * coin, centerY - 14, 40);

            } else
            {
                graphics.drawImage(coinImages[choiceCounts[coin]], (centerX - 41) + 16 * coin, centerY - 19, 20);
            }
        }

        if(choiceCounts[5] != 0)
        {
            graphics.drawImage(hudImage, (centerX - 45) + 80, centerY - 21, 20);
            graphics.drawImage(buttonImages[5], (centerX - 45) + 80, centerY - 7, 20);
            if(choiceCounts[5] > 10)
            {
                int top = boardLogic.splitDigits(thresholds, choiceCounts[5]);
                for(int coin = 0; coin < top + 1; coin++)
                    graphics.drawImage(coinImages[thresholds[coin]], ((centerX - 36) - 3 * coin) + 80, centerY - 14, 40);

            } else
            {
                graphics.drawImage(coinImages[choiceCounts[5]], (centerX - 41) + 80, centerY - 19, 20);
            }
        }
        if(panelState == 1)
        {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(boxX + 54, boxY + 3, 62, 38);
            int kind = cellData[selectedItem][12];
            // Each kind has two face frames, kind*2 and kind*2+1. Frame values of 3 or more show
            // the even one.
            if(frame >= 3)
            {
                graphics.drawImage(arrowImages[animFrame], centerX + 25, centerY - 43, 3);
                graphics.drawImage(faceFrames[kind << 1], centerX - offsets[kind][0], centerY - offsets[kind][1], 20);
            } else
            {
                graphics.drawImage(arrowImages[animFrame], centerX + 25, centerY - 43, 3);
                graphics.drawImage(faceFrames[(kind << 1) + 1], centerX - offsets[kind][0], centerY - offsets[kind][1], 20);
            }
        }
        graphics.setColor(255, 255, 255);
        graphics.fillRect(centerX - 13, centerY + 58, 47, 2);
        // The countdown bar shrinks in tenths. progress =
        // progressCount*10/timeLimits[actionCount], and the width is 47 - 5*progress. For example,
        // a limit of 50 at count 25 gives progress 5 and a width of 22.
        if(progressCount < timeLimits[actionCount])
        {
            // The counter advances only while the panel has not been opened. Opening it freezes
            // the bar.
            if(progressStarted == 0)
            {
                progressCount++;
                progress = (progressCount * 10) / timeLimits[actionCount];
            }
            graphics.setColor(255, 0, 0);
            graphics.fillRect(centerX - 13, centerY + 58, 47 - 5 * progress, 2);
            // When the bar reaches the end, the panel opens by itself, as if select had been
            // pressed the first time.
            if(progress > 9)
            {
                updateTrend();
                panelState = 1;
            }
        }
    }
}
