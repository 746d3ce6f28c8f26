import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Main game screen and logic.
 *
 */
public class GameCanvas extends FullCanvas implements Runnable {

    public static Font smallFont = Font.getFont(0, 0, 8);
    Image loading;
    GameClock controller2;
    BoardLogic boardLogic;
    SoundPlayer controller;
    Image frameIcons[];
    Image menuImages[];
    Image mainMenuIcons[];
    Image eventFrames[];
    Image faceImages[];
    Image buttonImages3[];
    Image itemImages[];
    Image frameImages[];
    Image cursorImage2;
    Image backgroundImage;
    Image closeImage;
    Image eventLabelImage;
    Image ballImages[];
    Image altDigitIcons[];
    Image badFrames[];
    Image goodFrames[];
    Image backgroundImage2;

    int panelState;
    int savedState;
    int pendingState = -1;
    final int maxLevel;
    Random random;
    int nextState;
    int elapsedTicks;
    int sfxVolume;
    int musicVolume;
    int centerX;
    int centerY;
    int panelX;
    int panelY;
    int panelWidth;
    int panelHeight;
    int boxX;
    int boxY;
    int keyCode;
    int scoreValue;
    int activeType;
    int cursorCol2;
    int cursorRow2;
    int facing;
    int expiredCount;
    static int settings[] = new int[2];
    // 数字拆分缓冲
    int thresholds[];
    int baseCounts[];
    int cash;
    int balance;
    int baseValue;
    int counterA;
    int bonus;
    int cost;
    int levelA;
    int spawnTimer;
    int hitCount;
    int cellData[][];
    int ammo;
    int bonusLimit;
    int hpValue;
    int difficulty2;
    int costLimit;
    int iconIndex;
    int ballCount;
    int bonusFlag;
    int difficulty3;
    int checkStage;
    int bonusKind;
    int actionCount;
    int difficulty;
    int amount;
    int flashState;// 闪烁状态
    int confirmed;// 教程页计数
    int delay;// 闪烁延时
    int handFlags[];
    int selectedItem;
    int limitValue;
    int dayCount;
    int day;
    int bonus2;
    RecordStore recordStore;
    RecordEnumeration recordEnum;
    int blinkPhase;// 眨眼相位变量
    public int costTableA[][];
    public int ballGrid[][];
    public int buyFlags[][];
    public int costTableB[][];
    public String helpText[][];
    public String endingTexts[];
    private int extraValue;

    /**
     * 绘制属性面板
     */
    private void drawPanel(Graphics graphics) {
        paintGridPanel(graphics);
        // 内部主区域底色
        graphics.setColor(0xffdbaa);
        graphics.fillRect(boxX, boxY, 120, 128);
        graphics.setColor(0xdbb6aa);
        for (int i = 0; i < 5; i++) {
            graphics.fillRect(boxX + 31, boxY + 4 + 25 * i, 81, 20);
        }
        graphics.setColor(0xffff00);
        graphics.fillRect(boxX + 47, boxY + 68, 61, 4);
        graphics.setColor(0);
        graphics.drawRect(boxX + 47, boxY + 68, 61, 3);
        graphics.setColor(0xff0000);
        // The bar is 6 pixels per difficulty point and fits in 59 pixels, so up to about 9 points.
        graphics.fillRect(boxX + 48, boxY + 69, difficulty * 6, 2);

        for (int i = 0; i < 5; i++) {
            graphics.drawImage(frameImages[i], boxX + 32, boxY + 5 + i * 25, 20);
        }

        for (int i = 0; i < 2; i++) {
            graphics.drawImage(itemImages[5], boxX + 32, boxY + 66 + 50 * i,
                20);
        }
        graphics.drawImage(itemImages[7], boxX + 31, boxY + 79 - 13 + 25,
            20);
        graphics.drawImage(itemImages[6], boxX + 100, boxY + 30, 20);
        graphics.drawImage(altDigitIcons[iconIndex], boxX + 90, boxY + 30,
            20);

        // splitDigits returns the index of the highest digit, so the loop draws n+1 digits from
        // right to left, 5 pixels apart.
        int n = boardLogic.splitDigits(thresholds, costLimit);
        for (int i = 0; i < n + 1; i++) {
            graphics.drawImage(ballImages[thresholds[i]],
                boxX + 110 - 5 * i, boxY + 59 - 12, 40);
        }
        n = boardLogic.splitDigits(thresholds, balance);
        for (int i = 0; i < n + 1; i++) {
            graphics.drawImage(ballImages[thresholds[i]],
                boxX + 110 - 5 * i, boxY + 33 - 12, 40);
        }

        graphics.setColor(0xffff00);
        graphics.fillRect(boxX + 47, boxY + 94, 61, 4);
        graphics.setColor(0);
        graphics.drawRect(boxX + 47, boxY + 94, 61, 3);
        graphics.setColor(0xb600);
        // Days use 3 pixels each, so about 19 days fill the bar.
        graphics.fillRect(boxX + 48, boxY + 95, day * 3, 2);
        graphics.drawImage(itemImages[6], boxX + 100, boxY + 80, 20);
        // Shows the remaining count as 41 minus ballCount. A value above 41 would be negative and
        // would depend on how splitDigits handles that.
        n = boardLogic.splitDigits(thresholds, 41 - ballCount);
        for (int i = 0; i < n + 1; i++) {
            graphics.drawImage(altDigitIcons[thresholds[i]],
                boxX + 98 - 5 * i, boxY + 89, 40);
        }

        graphics.setColor(0xffff00);
        graphics.fillRect(boxX + 47, boxY + 119, 61, 4);
        graphics.setColor(0);
        graphics.drawRect(boxX + 47, boxY + 119, 61, 3);
        graphics.setColor(0x3399ff);
        graphics.fillRect(boxX + 48, boxY + 120, levelA * 6, 2);

        graphics.setColor(0xffdbaa);
        graphics.fillRect(boxX, boxY + 8, 18, 111);
        // 左侧色块
        int c1[] = {0x92, 0xff, 0x6d, 0xdb, 0xdb};
        int c2[] = {0xb6, 0x92, 0xb6, 0x49, 0x92};
        int c3[] = {0xff, 0x00, 0x00, 0xaa, 0x55};
        for (int i = 0; i < 5; i++) {
            graphics.setColor(c1[i], c2[i], c3[i]);
            graphics.fillRect(boxX + 8, boxY + 4 + 25 * i, 19, 20);
        }
        graphics.drawImage(itemImages[8], boxX + 8, boxY + 4, 20);
        graphics.drawImage(itemImages[0], boxX + 8, boxY + 25 + 4, 20);
        graphics.drawImage(itemImages[1], boxX + 8, boxY + 50 + 4, 20);
        graphics.drawImage(itemImages[2], boxX + 8, boxY + 75 + 4, 20);
        graphics.drawImage(itemImages[3], boxX + 8, boxY + 100 + 4, 20);
        // 边框
        graphics.setColor(0x926d00);
        graphics.drawRect(boxX, boxY, 119, 127);
        // 立体边线
        int a1[] = {20, 82};
        graphics.setColor(0x6d4900);
        for (int i = 0; i < 5; i++) {
            graphics.drawLine(boxX + 7, boxY + 3 + i * 25,
                boxX + 7 + a1[0], boxY + 3 + i * 25);
            graphics.drawLine(boxX + 7, boxY + 3 + i * 25,
                boxX + 7, boxY + 3 + i * 25 + a1[0]);

            graphics.drawLine(boxX + 30, boxY + 3 + i * 25,
                boxX + 30 + a1[1], boxY + 3 + i * 25);
            graphics.drawLine(boxX + 30, boxY + 3 + i * 25,
                boxX + 30, boxY + 3 + i * 25 + a1[0]);
        }
        int a2[] = {-20, -82};
        graphics.setColor(0xffffaa);
        for (int i = 0; i < 5; i++) {
            graphics.drawLine(boxX + 27, boxY - 12 + 36 + i * 25,
                boxX + 27 + a2[0], boxY - 12 + 36 + i * 25);
            graphics.drawLine(boxX + 27, boxY - 12 + 36 + i * 25,
                boxX + 27, boxY - 12 + 36 + i * 25 + a2[0]);

            graphics.drawLine(boxX + 112, boxY - 12 + 36 + i * 25,
                boxX + 112 + a2[1], boxY - 12 + 36 + i * 25);
            graphics.drawLine(boxX + 112, boxY - 12 + 36 + i * 25,
                boxX + 112, boxY - 12 + 36 + i * 25 + a2[0]);
        }

        graphics.setColor(0);
        drawFooter(graphics, "", "返回");
    }

    private void restartGame() {
        // Key 53 is the '5' key. -5 and -6 are the Nokia fire and left soft key codes.
        if ((keyCode == 53) || (keyCode == -6) || (keyCode == -5)) {
            panelState = 0;
            resetTick();
            // Frees these image groups before loading group 1, so both sets are never held in
            // memory at once.
            clearImages(3);
            clearImages(5);
            nextState = 2;
            loadAssets(1);
            elapsedTicks = 0;
            pendingState = 2;
            controller.play2(0, -1);
        }
    }

    private void drawMessageBox(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(panelX, panelY, panelWidth, panelHeight);

        graphics.drawImage(goodFrames[0], centerX, 10, 17);

        graphics.setColor(0xffffff);
        graphics.setFont(smallFont);
        for (int i = 0; i < endingTexts.length; i++) {
            graphics.drawString(endingTexts[i], centerX, 120 + 18 * i, 17);
        }
        graphics.setColor(0xffffff);
        drawFooter(graphics, "确定", "");
    }

    /**
     * 确定
     */
    private void advanceToMenu() {
        if ((keyCode == 53) || (keyCode == -6) || (keyCode == -5)) {
            panelState = 0;
            resetTick();
            clearImages(3);
            clearImages(4);
            nextState = 2;
            loadAssets(1);
            elapsedTicks = 0;
            pendingState = 2;
            controller.play2(0, -1);
        }
    }

    private void drawConfirmBox(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(panelX, panelY, panelWidth, panelHeight);

        graphics.drawImage(badFrames[0], centerX, centerY - 20, 3);
        graphics.drawImage(badFrames[1], centerX, centerY + 50, 3);

        graphics.setColor(0xffffff);
        drawFooter(graphics, "确定", "");

    }

    /**
     * 按大端序读取第 index 个整数
     */
    public static int readInt(int index, byte data[]) {
        // Reads four bytes starting at index*4, most significant first; index 2 reads bytes 8 to
        // 11. The data array must hold at least index*4+4 bytes.
        return (data[(0 + index * 4)] & 0xff) << 24
            | (data[(1 + index * 4)] & 0xff) << 16
            | (data[(2 + index * 4)] & 0xff) << 8
            | (data[(3 + index * 4)] & 0xff) << 0;
    }

    /**
     * 按大端序写入第 index 个整数
     */
    public static void writeInt(int index, byte data[], int value) {
        // Inverse of readInt. Writing value 0x01020304 at index 0 stores bytes 1, 2, 3, 4 at
        // positions 0 to 3.
        data[(0 + index * 4)] = (byte) ((value >> 24) & 0xff);
        data[(1 + index * 4)] = (byte) ((value >> 16) & 0xff);
        data[(2 + index * 4)] = (byte) ((value >> 8) & 0xff);
        data[(3 + index * 4)] = (byte) ((value >> 0) & 0xff);
    }

    private void loadSettings() {
        byte buffer[] = new byte[1000];
        try {
            // The store is created if absent. Each save replaces the single record, so the loop
            // below ends holding the last record found.
            recordStore = RecordStore.openRecordStore("ray_backboy_set", true);
            recordEnum = recordStore.enumerateRecords(null, null, false);
            while (recordEnum.hasNextElement()) {
                int i = recordEnum.nextRecordId();
                buffer = recordStore.getRecord(i);
                musicVolume = readInt(0, buffer);
                sfxVolume = readInt(1, buffer);
            }
            recordEnum.destroy();
            recordStore.closeRecordStore();
            recordStore = null;
            recordEnum = null;
        } catch (Exception e) {
            // On any storage failure both volumes fall back to 1, which also enables sound below.
            musicVolume = 1;
            sfxVolume = 1;
        }
        // Only a music volume of exactly 1 enables the sound player. Any other stored value
        // silences it.
        if (musicVolume == 1) {
            controller.setEnabled(true);
        } else {
            controller.setEnabled(false);
        }
    }

    private void saveSettings() {
        byte buffer[] = new byte[1000];
        try {
            recordStore = RecordStore.openRecordStore("ray_backboy_set", true);
            recordEnum = recordStore.enumerateRecords(null, null, false);
            // Only the first record is deleted before adding, so the store keeps at most one
            // record as long as saves go through this method.
            if (recordEnum.hasNextElement()) {
                int i = recordEnum.nextRecordId();
                recordStore.deleteRecord(i);
            }
            writeInt(0, buffer, musicVolume);
            writeInt(1, buffer, sfxVolume);
            // The whole 1000-byte buffer is stored, room for 250 ints. The layout uses slots 2
            // through 246, and slots 0 and 1 stay zero.
            recordStore.addRecord(buffer, 0, buffer.length);
            recordEnum.destroy();
            recordStore.closeRecordStore();
            recordStore = null;
            recordEnum = null;
        } catch (Exception e) {
            musicVolume = 1;
            sfxVolume = 1;
        }
    }

    private boolean loadGameState() {
        byte buffer[] = new byte[1000];
        try {
            recordStore = RecordStore.openRecordStore("ray_backboy_game", true);
            recordEnum = recordStore.enumerateRecords(null, null, false);
            while (recordEnum.hasNextElement()) {
                int i = recordEnum.nextRecordId();
                // This allocation is replaced by getRecord on the next line. If the store is
                // empty, buffer stays all zeros and pendingState reads as 0, so the method returns
                // false.
                buffer = new byte[recordStore.getRecordSize(i)];
                buffer = recordStore.getRecord(i);
            }
            recordEnum.destroy();
            recordStore.closeRecordStore();
            recordStore = null;
            recordEnum = null;
            // Slot layout: 2 to 24 hold scalar fields, 25 to 234 hold 15 cells of 14 ints each,
            // 235 to 244 hold counts, cursor and facing, and 245 to 246 hold settings.
            // saveGameState must write the same slots.
            pendingState = readInt(2, buffer);
            expiredCount = readInt(3, buffer);
            balance = readInt(4, buffer);
            baseValue = readInt(5, buffer);
            cost = readInt(6, buffer);
            counterA = readInt(7, buffer);
            levelA = readInt(8, buffer);
            difficulty = readInt(9, buffer);
            costLimit = readInt(10, buffer);
            iconIndex = readInt(11, buffer);
            ballCount = readInt(12, buffer);
            day = readInt(13, buffer);
            bonus2 = readInt(14, buffer);
            bonusKind = readInt(15, buffer);
            bonusFlag = readInt(16, buffer);
            checkStage = readInt(17, buffer);
            amount = readInt(18, buffer);
            difficulty3 = readInt(19, buffer);
            hpValue = readInt(20, buffer);
            ammo = readInt(21, buffer);
            difficulty2 = readInt(22, buffer);
            bonusLimit = readInt(23, buffer);
            actionCount = readInt(24, buffer);

            // Restores board flags that depend on the saved bonus stage, because those table
            // entries are not themselves stored in the record.
            if ((bonusFlag == -1)
                && ((bonusKind == 0) || (bonusKind == 1))) {
                costTableB[1][1] = 6;
            } else if ((bonusFlag == -1) && (bonusKind == 2)) {
                if (difficulty3 == 0) {
                    costTableA[0][4] = 4;
                } else {
                    flashState = 0;
                    delay = 200;
                }
            }

            // levelA is clamped to at least 2 so the index below is never negative. levelA 2 or 3
            // gives bonus 6, and 10 or 11 gives bonus 18. A value of 12 or more overflows the
            // array and falls into the catch, so the load fails.
            if (levelA < 2) {
                levelA = 2;
            }
            int a[] = {6, 9, 12, 15, 18};
            bonus = a[(levelA / 2 - 1)];

            // A saved state of 0 means there is no game to resume.
            if (pendingState == 0) {
                return false;
            }

            System.out.println("gameSection:" + pendingState);
            // Only these three states restore the board. Each of them resumes into state 7.
            if ((pendingState == 7) || (pendingState == 6)
                || (pendingState == 21)) {
                for (int i = 0; i < 15; i++) {
                    // Cell i occupies slots 25+i*14 through 38+i*14. For example, cell 1 starts at
                    // slot 39.
                    cellData[i][0] = readInt((25 + i * 14 + 0), buffer);
                    cellData[i][1] = readInt((25 + i * 14 + 1), buffer);
                    cellData[i][2] = readInt((25 + i * 14 + 2), buffer);
                    cellData[i][3] = readInt((25 + i * 14 + 3), buffer);
                    cellData[i][4] = readInt((25 + i * 14 + 4), buffer);
                    cellData[i][5] = readInt((25 + i * 14 + 5), buffer);
                    cellData[i][6] = readInt((25 + i * 14 + 6), buffer);
                    cellData[i][7] = readInt((25 + i * 14 + 7), buffer);
                    cellData[i][8] = readInt((25 + i * 14 + 8), buffer);
                    cellData[i][9] = readInt((25 + i * 14 + 9), buffer);
                    cellData[i][10] = readInt((25 + i * 14 + 10),
                        buffer);
                    cellData[i][11] = readInt((25 + i * 14 + 11),
                        buffer);
                    cellData[i][12] = readInt((25 + i * 14 + 12),
                        buffer);
                    cellData[i][13] = readInt((25 + i * 14 + 13),
                        buffer);
                    // A negative first field marks an empty cell. Otherwise field 2 selects the
                    // table, and fields 5 and 4 give the row and column to mark as occupied.
                    if (cellData[i][0] > -1) {
                        if (cellData[i][2] == 0) {
                            costTableA[cellData[i][5]][cellData[i][4]] = 1;
                        } else if (cellData[i][2] == 1) {
                            ballGrid[cellData[i][5]][cellData[i][4]] = 1;
                        } else if (cellData[i][2] == 2) {
                            buyFlags[cellData[i][5]][cellData[i][4]] = 1;
                        } else if (cellData[i][2] == 3) {
                            costTableB[cellData[i][5]][cellData[i][4]] = 1;
                        }
                    }
                }

                baseCounts[0] = readInt(235, buffer);
                baseCounts[1] = readInt(236, buffer);
                baseCounts[2] = readInt(237, buffer);
                baseCounts[3] = readInt(238, buffer);
                baseCounts[4] = readInt(239, buffer);
                baseCounts[5] = readInt(240, buffer);
                cursorCol2 = readInt(241, buffer);
                cursorRow2 = readInt(242, buffer);
                activeType = readInt(243, buffer);
                facing = readInt(244, buffer);

                settings[0] = readInt(245, buffer);
                // Any settings[0] outside 8 to 9 is reset to 8.
                if (settings[0] < 8) {
                    settings[0] = 8;
                }
                if (settings[0] > 9) {
                    settings[0] = 8;
                }
                settings[1] = readInt(246, buffer);
                controller2.state = 0;
                hitCount = -1;
                spawnTimer = 3000;
                clearImages(1);
                nextState = 13;
                loadAssets(2);
                elapsedTicks = 0;
                controller.play2(3, -1);
                pendingState = 7;
                panelState = 0;
            } else if (pendingState == 15) {
                resetDay();
                clearImages(1);
                nextState = 4;
                loadAssets(3);
                elapsedTicks = 0;
                pendingState = 15;
                panelState = 0;
            }
        } catch (Exception e) {
            return false;
        }

        resetTick();
        return true;
    }

    private void saveGameState() {
        byte buffer[] = new byte[1000];
        try {
            recordStore = RecordStore.openRecordStore("ray_backboy_game", true);
            recordEnum = recordStore.enumerateRecords(null, null, false);
            if (recordEnum.hasNextElement()) {
                int i = recordEnum.nextRecordId();
                recordStore.deleteRecord(i);
            }

            // While the timed event is showing in the bonus stage, the saved stage count is one
            // lower. On reload that event is then rolled again instead of being counted twice.
            int cs = checkStage;
            if ((bonusFlag == -1) && (bonusKind == 2)
                && (difficulty3 == 1)) {
                if (flashState == 1) {
                    cs = checkStage - 1;
                }
            }

            writeInt(2, buffer, pendingState);
            writeInt(3, buffer, expiredCount);
            writeInt(4, buffer, balance);
            writeInt(5, buffer, baseValue);
            writeInt(6, buffer, cost);
            writeInt(7, buffer, counterA);
            writeInt(8, buffer, levelA);
            writeInt(9, buffer, difficulty);
            writeInt(10, buffer, costLimit);
            writeInt(11, buffer, iconIndex);
            writeInt(12, buffer, ballCount);
            writeInt(13, buffer, day);
            writeInt(14, buffer, bonus2);
            writeInt(15, buffer, bonusKind);
            writeInt(16, buffer, bonusFlag);
            writeInt(17, buffer, cs);
            writeInt(18, buffer, amount);
            writeInt(19, buffer, difficulty3);
            writeInt(20, buffer, hpValue);
            writeInt(21, buffer, ammo);
            writeInt(22, buffer, difficulty2);
            writeInt(23, buffer, bonusLimit);
            writeInt(24, buffer, actionCount);

            // Writes cell j field i to slot 25+j*14+i, which matches the read loop in
            // loadGameState.
            for (int j = 0; j < 15; j++)
                for (int i = 0; i < 14; i++) {
                    writeInt((25 + j * 14 + i), buffer,
                        cellData[j][i]);
                }

            writeInt(235, buffer, baseCounts[0]);
            writeInt(236, buffer, baseCounts[1]);
            writeInt(237, buffer, baseCounts[2]);
            writeInt(238, buffer, baseCounts[3]);
            writeInt(239, buffer, baseCounts[4]);
            writeInt(240, buffer, baseCounts[5]);
            writeInt(241, buffer, cursorCol2);
            writeInt(242, buffer, cursorRow2);
            writeInt(243, buffer, activeType);
            writeInt(244, buffer, facing);

            writeInt(245, buffer, settings[0]);
            writeInt(246, buffer, settings[1]);
            recordStore.addRecord(buffer, 0, buffer.length);
            recordEnum.destroy();
            recordStore.closeRecordStore();
            recordStore = null;
            recordEnum = null;
        } catch (Exception e) {
            return;
        }
    }

    private void drawStatusIcon(Graphics graphics) {
        try {
            int n = 0;
            if (pendingState == 7) {
                // In state 7 the icon alternates between the two images over ticks. In every other
                // state it shows the first image.
                n = nextTick(1, 2);
            }
            if (n == 0) {
                graphics.drawImage(mainMenuIcons[0], boxX + 98, panelY + 14,
                    Graphics.HCENTER | Graphics.VCENTER);
            } else if (n == 1) {
                graphics.drawImage(mainMenuIcons[1], boxX + 98, panelY + 14,
                    Graphics.HCENTER | Graphics.VCENTER);
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    private void advanceTimer() {
        if ((keyCode == 53) || (keyCode == -6) || (keyCode == -5)) {
            confirmed++;
        }
        // The right soft key skips the tutorial. Otherwise eight confirmations finish it, which
        // matches helpText pages 0 to 7.
        if ((keyCode == -7) || (confirmed == 8)) {
            panelState = 0;
            confirmed = 0;
            pendingState = 7;
            // Clears the marker set for this stage at load, and moves the bonus stage into its
            // timed phase.
            costTableA[0][4] = 0;
            difficulty3 = 1;
        }
    }

    private void drawHelpDialog(Graphics graphics) {
        updateTimers();
        drawBackground(graphics);
        drawHud(graphics);
        drawOverlay(graphics);

        graphics.drawImage(mainMenuIcons[1], boxX + 98, panelY + 14,
            Graphics.HCENTER | Graphics.VCENTER);

        graphics.setColor(0xffffff);
        graphics.fillRect(centerX - 60, centerY - 44, 120, 95);
        graphics.setColor(0);
        graphics.drawRect(centerX - 60, centerY - 44, 119, 94);

        switch (confirmed) {
            case 1:
            case 7:
                graphics.drawImage(faceImages[3], centerX - 59,
                    centerY - 43, Graphics.TOP | Graphics.LEFT);
                break;
            case 6:
                graphics.drawImage(buttonImages3[2], centerX - 47,
                    centerY - 35, Graphics.TOP | Graphics.LEFT);
                // Toggles the highlight colour each frame: 0, then red, then a reset to -1, then
                // incremented back to 0.
                if (blinkPhase == 0) {
                    graphics.setColor(0xff0000);
                } else {
                    graphics.setColor(0);
                    blinkPhase = -1;
                }
                blinkPhase++;
                graphics.drawRect(centerX - 47, centerY - 35, 7, 7);
                break;
            default:
                graphics.drawImage(closeImage, centerX + 58,
                    centerY - 44 + 1, Graphics.TOP | Graphics.RIGHT);
                break;
        }

        graphics.setColor(0);
        graphics.setFont(smallFont);
        for (int i = 0; i < 3; i++) {
            // Requires helpText[confirmed] to have at least three lines for each page 0 to 7.
            graphics.drawString(helpText[confirmed][i], centerX - 60 + 5, centerY - 44 + 29 + 18 *i,
                Graphics.TOP | Graphics.LEFT);
        }
        drawCorners(graphics, 1, 1, centerX - 55, centerY + 47, centerX + 55,
            centerY + 47);

    }

    private void updateSpawnEffect(Graphics graphics) {
        // col, row, type, used
        int eventTable[][] = {
            {1, 0, 0, 0},
            {4, 0, 0, 0},
            {1, 1, 1, 0},
            {4, 4, 1, 0},
            {1, 1, 2, 0},
            {2, 4, 2, 0},
            {2, 1, 3, 0},
            {4, 2, 3, 0}};
        // Event cycle: 0 picks a cell and marks it with 5, 1 shows the label until the delay drops
        // below 30, 2 clears the cell, and 3 waits 20 ticks before restarting with a delay of 200.
        if (flashState == 0) {
            // After 10 events the stage ends by switching to state 23.
            if (checkStage == 10) {
                pendingState = 23;
                return;
            }
            // Math.abs of Integer.MIN_VALUE stays negative, which would give a negative index
            // here.
            selectedItem = Math.abs(random.nextInt()) % 8;
            if (eventTable[selectedItem][3] == 0) {
                eventTable[selectedItem][3] = -1;
                for (int j = 0; j < 3; j++) {
                    handFlags[j] = eventTable[selectedItem][j];
                }
                int col = handFlags[0];
                int row = handFlags[1];
                if (handFlags[2] == 0) {
                    costTableA[row][col] = 5;
                } else if (handFlags[2] == 1) {
                    ballGrid[row][col] = 5;
                } else if (handFlags[2] == 2) {
                    buyFlags[row][col] = 5;
                } else if (handFlags[2] == 3) {
                    costTableB[row][col] = 5;
                }
                flashState = 1;
                checkStage++;
                return;
            }
        } else if (flashState == 1) {
            int col = handFlags[0];
            int row = handFlags[1];
            // The label is drawn only while the selected table type matches the one on screen.
            if (handFlags[2] == activeType) {
                graphics.drawImage(eventLabelImage, centerX - 84
                    + col * 28 + 14, panelY + row * 28 + 14,
                    Graphics.HCENTER | Graphics.VCENTER);
            }
            delay--;
            if (delay < 30) {
                flashState = 2;
                return;
            }
        } else if (flashState == 2) {
            int col = handFlags[0];
            int row = handFlags[1];
            if (handFlags[2] == 0) {
                costTableA[row][col] = 0;
            } else if (handFlags[2] == 1) {
                ballGrid[row][col] = 0;
            } else if (handFlags[2] == 2) {
                buyFlags[row][col] = 0;
            } else if (handFlags[2] == 3) {
                costTableB[row][col] = 0;
            }
            eventTable[selectedItem][3] = 0;
            flashState = 3;
            delay = 20;
            return;
        } else if (flashState == 3) {
            delay--;
            if (delay < 0) {
                flashState = 0;
                delay = 200;
            }
        }
    }

    private void tickCountdown() {
        if ((keyCode == 53) || (keyCode == -6) || (keyCode == -5)) {
            confirmed++;
        }
        // This page closes after two confirmations or the right soft key. It also starts the next
        // bonus stage with its counter at zero.
        if ((keyCode == -7) || (confirmed == 2)) {
            confirmed = 0;
            pendingState = 7;
            panelState = 0;
            bonusFlag = 3;
            difficulty3 = 0;
            checkStage = 0;
        }
    }

}
