import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen game canvas: a game thread calls run(), which applies queued key presses, repaints
 * and sleeps; pendingState picks both the key handler and the screen drawn.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    public static final int IDLE_LEVEL = -4;
    public static final int HOLD_KEY = 35;
    public static Font smallFont = Font.getFont(0, 0, 8);
    private boolean musicStarted = false;
    Image menuImage;
    Image splashBottom;
    Image logoImage;
    Image logoImage2;
    GameClock controller2;
    SoundPlayer controller;
    Midlet midlet;
    Image[] countdownDigits;
    Image[] choiceIcons;
    Image helpBackImage;
    Image helpNextImage;
    Image helpTitleImage;
    Image helpCloseImage;
    Image helpArrowImage;
    Image coinImage;
    Image helpIconImage;
    Image[] frameIcons;
    Image[] mainMenuFrames;
    Image[] arrowDownImages;
    Image[] mainMenuIcons;
    Image bgImage;
    Image[] frameCorners;
    Image[] arrowUpImages;
    Image[] bannerImages;
    Image[] eventFrames;
    Image[] faceFrames;
    Image[] faceImages;
    Image[] buttonImages;
    Image[] buttonImages2;
    Image[] menuImages;
    Image[] countImages;
    Image[] gemImages;
    Image[] cardImages;
    Image[] arrowImages;
    Image[] dirImages;
    Image[] buttonImages3;
    Image[] digitImages;
    Image[] coinImages;
    Image[] headerImages;
    Image[] ballImages2;
    Image[] facingImages;
    Image[] arrowImages2;
    Image[] beamImages;
    Image[] flameImages;
    Image[] itemImages;
    Image[] frameImages;
    Image[] cellIcons;
    Image eventBackground;
    Image backdropImage;
    Image bigIcon;
    Image cursorImage2;
    Image backgroundImage;
    Image cornerImage;
    Image hudImage;
    Image closeImage;
    Image eventCursorImage;
    Image eventButtonImage;
    Image eventLabelImage;
    Image eventIconImage;
    Image doorImage;
    Image eventFrameImage;
    Image floorImage;
    Image chestImage;
    Image cursorImage;
    Image headerImage;
    Image boardImage;
    Image gridImage;
    Image[] ballImages;
    Image[] numberIcons;
    Image[] altDigitIcons;
    Image[] keyArtImages;
    Image[] numberMini;
    Image[] badFrames;
    Image[] goodFrames;
    Image backgroundImage2;
    Image buttonHighlight;
    int panelState;
    int savedState;
    int pendingState = -1;
    final int capacity;
    final int maxLevel;
    int frameDelay;
    boolean running;
    int nextState;
    int elapsedTicks;
    int countdownStep;
    int lastCountdownStep;
    int countdownFrame;
    boolean inputPending;
    int musicVolume;
    int layoutX;
    int canvasWidth;
    int canvasHeight;
    int centerX;
    int centerY;
    int panelX;
    int panelY;
    int panelWidth;
    int panelHeight;
    int boardX;
    int boardY;
    int boxX;
    int boxY;
    int rightPanelX;
    int rightPanelY;
    int keyCode;
    int pieceKind;
    int[] tickState;
    int menuIndex;
    int choiceIndex;
    int scoreValue;
    int animFrame2;
    int levelValue;
    int[] baseCounts;
    int cash;
    int hitCount;
    int flagValue;
    int[] itemCounts;
    int[] choiceCounts;
    int limitValue;
    int dayCount;
    RecordStore recordStore;
    String[] labels;
    private String[] labels2;
    private String[] recordTexts;
    private String[] helpLines;
    private int blinkTick;
    private boolean loading;
    private int wipeWidth;
    private int wipeHeight;
    private int frameClock;
    private int introFrame;

    public void stop() {
        running = false;
    }

    /**
     * Layout is fixed at 176x208 rather than read from the canvas. Derived values: boxX = 28, boxY
     * = 40, rightPanelX = 148, rightPanelY = 168.
     */
    private void initLayout() {
        canvasWidth = 176;
        canvasHeight = 208;
        centerX = 88;
        centerY = 104;
        boxX = centerX - 60;
        boxY = centerY - 64;
        rightPanelX = centerX + 60;
        rightPanelY = centerY + 64;
        panelX = 0;
        panelY = 0;
        panelWidth = canvasWidth;
        panelHeight = canvasHeight;
        boardX = 16;
        boardY = 16;
    }

    /**
     * Each pass applies at most one queued key, then repaints and sleeps frameDelay ms. blinkTick
     * cycles through 0..100.
     */
    public void run() {
        while (running) {
            blinkTick++;
            if (blinkTick > 100) {
                blinkTick = 0;
            }
            // Keys are applied here on the game thread, not in keyPressed, so state changes never
            // happen in the middle of a paint.
            if (inputPending) {
                dispatchState();
            }
            // Assets load only once the intro reaches frame 20, either on its own or because
            // finishIntroDelay jumped there. This needs an exact match, so it fires once and not
            // on later frames.
            if (pendingState == 0 && introFrame == 20) {
                ((Canvas)this).repaint();
                // The intro frame is painted before the slow loads below, so the screen is not
                // left blank while they run.
                loadAssets(0);
                loadAssets(1);
                controller.loadSounds();
                // The state changes to the wipe only after images and sounds are loaded, because
                // drawWipeIn uses frameIcons.
                pendingState = 1;
                resetTick();
                if (!musicStarted) {
                    controller.play2(0, -1);
                }
            }
            ((Canvas)this).repaint();
            try {
                Thread.sleep(frameDelay);
            }
            catch (Exception ex) {
                // An interrupted sleep just starts the next pass. The loop still ends only when
                // stop() clears running.
                continue;
            }
        }
    }

    /**
     * Draws the loading screen. A new digit is drawn only when countdownStep changes, and the
     * digits cycle 0, 1, 2. nextState must not be 0 here. Example: with nextState = 13, tick 1
     * gives 10*1/13 = 0 and tick 2 gives 20/13 = 1, so the step changes about every 1.3 ticks.
     */
    private void drawCountdown(Graphics g) {
        ++elapsedTicks;
        countdownStep = 10 * elapsedTicks / nextState;
        if (countdownStep != lastCountdownStep) {
            lastCountdownStep = countdownStep;
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.drawImage(countdownDigits[countdownFrame], centerX, centerY, 3);
            ++countdownFrame;
            if (countdownFrame == 3) {
                countdownFrame = 0;
            }
        }
    }

    /**
     * Only the last key is kept. A second press before the game thread dispatches overwrites the
     * first.
     */
    public void keyPressed(int keyCode) {
        this.keyCode = keyCode;
        inputPending = true;
    }

    /**
     * Sends the pending key to the handler for the current state. States with no case here ignore
     * keys, but the key is still used up.
     */
    private void dispatchState() {
        switch (pendingState) {
            case 0: {
                finishIntroDelay();
                break;
            }
            case 1: {
                advanceFromWipe();
                break;
            }
            case 2: {
                handleMenuKeys();
                break;
            }
            case 3: {
                handleIntroKeys();
                break;
            }
            case 6: {
                handleOptionKeys();
                break;
            }
            case 7: {
                handleMove();
                break;
            }
            case 8: {
                handleBetInput();
                break;
            }
            case 9: {
                handleNavigation();
                break;
            }
            case 10: {
                handleAction();
                break;
            }
            case 11: {
                checkExitKey();
                break;
            }
            case 14: {
                startRound();
                break;
            }
            case 15: {
                handleMenuKey();
                break;
            }
            case 16: {
                handleSelectKey();
                break;
            }
            case 17: {
                handleBackKeys();
                break;
            }
            case 18: {
                handleFire();
                break;
            }
            case 19: {
                handleOkKeys();
                break;
            }
            case 20: {
                handleSaveKeys();
                break;
            }
            case 21: {
                restartGame();
                break;
            }
            case 22: {
                advanceTimer();
                break;
            }
            case 23: {
                tickCountdown();
                break;
            }
            case 24: {
                handleMenuInput();
            }
        }
        // The flag is cleared after every dispatch, including ignored keys, so a key is never
        // applied twice.
        inputPending = false;
    }

    /**
     * Skips the rest of the splash by jumping straight to the frame that triggers asset loading in
     * run().
     */
    private void finishIntroDelay() {
        if (introFrame < 20) {
            introFrame = 20;
        }
    }

    public void paint(Graphics g) {
        // While loading is set, every state except the intro shows only the countdown.
        if (loading && pendingState != 0) {
            this.drawCountdown(g);
            return;
        }
        this.drawState(g);
    }

    /**
     * The screen is cleared to white first, so states with no case here show a blank white screen.
     */
    private void drawState(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        switch (pendingState) {
            case -1: {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, canvasWidth, canvasHeight);
                break;
            }
            case 0: {
                drawIntro(g);
                break;
            }
            case 1: {
                drawWipeIn(g);
                // When the wipe has finished, the banner is drawn on top and painting stops for
                // this frame.
                if (wipeWidth > canvasWidth) {
                    this.drawScrollingBanner(g);
                    return;
                }
                break;
            }
            case 2: {
                drawMenu(g);
                break;
            }
            case 3: {
                this.paintDialog(g);
                break;
            }
            case 6: {
                drawScreens(g);
                break;
            }
            case 7: {
                this.paintGame(g);
                break;
            }
            case 8: {
                this.drawPlayfield(g);
                break;
            }
            case 9: {
                this.drawMenu2(g);
                break;
            }
            case 10: {
                this.drawStatus(g);
                break;
            }
            case 11: {
                this.paintMainPanel(g);
                break;
            }
            case 14: {
                this.paintSummaryPanel(g);
                break;
            }
            case 15: {
                this.paintDetailPanel(g);
                break;
            }
            case 16: {
                this.drawSelectScreen(g);
                break;
            }
            case 17: {
                drawFrames(g);
                break;
            }
            case 18: {
                this.drawLabels(g);
                break;
            }
            case 19: {
                this.drawOkScreen(g);
                break;
            }
            case 20: {
                this.drawConfirmBox(g);
                break;
            }
            case 21: {
                this.drawMessageBox(g);
                break;
            }
            case 22: {
                this.drawHelpDialog(g);
                break;
            }
            case 23: {
                this.drawPriceBox(g);
                break;
            }
            case 24: {
                this.drawMenuPanel(g);
            }
        }
    }

    /**
     * Keys are ignored until the wipe has fully opened. After that, any key goes to the main menu.
     */
    private void advanceFromWipe() {
        if (wipeWidth > canvasWidth) {
            resetTick();
            pendingState = 2;
        }
    }

    /**
     * Reveals the frame images through a clip that grows 11x13 px per frame. The clip is set
     * before growing, so each frame shows the previous size. Width passes 176 after 17 frames. It
     * is clamped to one past the canvas so later "> canvasWidth" checks stay true.
     */
    private void drawWipeIn(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        g.setClip(0, 0, wipeWidth, wipeHeight);
        wipeWidth += 11;
        wipeHeight += 13;
        if (wipeWidth > canvasWidth) {
            wipeWidth = canvasWidth + 1;
        }
        if (wipeHeight > canvasHeight) {
            wipeHeight = canvasHeight + 1;
        }
        g.drawImage(frameIcons[0], 0, 0, 20);
        g.drawImage(frameIcons[1], 0, 104, 20);
        // The full-screen clip is restored so the next drawing is not cut off by the wipe.
        g.setClip(0, 0, canvasWidth, canvasHeight);
    }

    /**
     * A 20 px wide window moves 4 px per frame across frameIcons[3], starting at centerX - 56. It
     * wraps after frameClock passes 115, which is 29 steps. Drawing the same image again inside
     * this clip shows a moving highlight strip.
     */
    private void drawScrollingBanner(Graphics g) {
        g.drawImage(frameIcons[2], centerX, canvasHeight - 15, 17);
        g.drawImage(frameIcons[3], centerX, 40, 17);
        g.setClip(centerX - 56 + frameClock, 39, 20, 47);
        g.drawImage(frameIcons[3], centerX, 39, 17);
        frameClock += 4;
        if (frameClock > 115) {
            frameClock = 0;
        }
        g.setClip(0, 0, canvasWidth, canvasHeight);
    }

    // Releases one group of images so the memory can be reclaimed.
    private void clearImages(int group) {
        switch (group) {
            case 1: {
                frameIcons = null;
                bgImage = null;
                arrowUpImages = null;
                mainMenuIcons = null;
                arrowDownImages = null;
                break;
            }
            case 2: {
                eventFrames = null;
                headerImages = null;
                buttonImages3 = null;
                dirImages = null;
                coinImages = null;
                digitImages = null;
                facingImages = null;
                ballImages2 = null;
                arrowImages = null;
                cardImages = null;
                gemImages = null;
                countImages = null;
                menuImages = null;
                buttonImages2 = null;
                buttonImages = null;
                faceImages = null;
                faceFrames = null;
                bannerImages = null;
                eventFrameImage = null;
                eventIconImage = null;
                eventLabelImage = null;
                eventButtonImage = null;
                eventCursorImage = null;
                closeImage = null;
                eventBackground = null;
                hudImage = null;
                cornerImage = null;
                backgroundImage = null;
                cursorImage2 = null;
                bigIcon = null;
                backdropImage = null;
                doorImage = null;
                break;
            }
            case 3: {
                backgroundImage2 = null;
                floorImage = null;
                gridImage = null;
                buttonHighlight = null;
                chestImage = null;
                cursorImage = null;
                boardImage = null;
                headerImage = null;
                cellIcons = null;
                itemImages = null;
                frameImages = null;
                arrowImages2 = null;
                beamImages = null;
                flameImages = null;
                ballImages = null;
                numberIcons = null;
                altDigitIcons = null;
                keyArtImages = null;
                numberMini = null;
                break;
            }
            case 4: {
                badFrames = null;
                break;
            }
            case 5: {
                goodFrames = null;
            }
        }
        System.gc();
    }

    // Shared animation counter: moves to the next frame every ticksPerFrame calls and returns the current frame.
    private int nextTick(int ticksPerFrame, int frameCount) {
        if (tickState[0] >= ticksPerFrame) {
            tickState[1]++;
            if (tickState[1] >= frameCount) {
                tickState[1] = 0;
            }
            tickState[0] = 0;
        }
        tickState[0]++;
        return tickState[1];
    }

    private void resetTick() {
        tickState[0] = 0;
        tickState[1] = 0;
    }

    /**
     * Shows the splash for the first 19 frames, then the logo with a purple bar that grows 6 px
     * per frame, centred on the bottom edge.
     */
    private void drawIntro(Graphics g) {
        ++introFrame;
        if (introFrame < 20) {
            g.drawImage(menuImage, centerX, centerY, 33);
            g.drawImage(splashBottom, centerX, centerY + 8, 17);
        } else {
            g.drawImage(logoImage, 0, 0, 20);
            g.drawImage(logoImage2, centerX, centerY, 3);
            g.setColor(0x990099);
            g.fillRect(canvasWidth / 2 - (introFrame - 21) * 3, canvasHeight - 5, (introFrame - 21) * 6, 3);
        }
    }

    /**
     * The main menu has six entries (0..5) that wrap in both directions. Keys 5, fire and left
     * soft select; 2 and up move back; 8 and down move forward.
     */
    private void handleMenuKeys() {
        controller.play2(0, -1, true);
        switch (keyCode) {
            case -6: 
            case -5: 
            case 53: {
                if (menuIndex == 0) {
                    // If no saved game loads, the "no saved game" prompt opens (pieceKind 0), with
                    // the main menu as the screen to return to.
                    if (!this.loadGameState()) {
                        pendingState = 6;
                        savedState = 2;
                        pieceKind = 0;
                    }
                } else if (menuIndex == 1) {
                    pendingState = 3;
                    panelState = 0;
                    menuIndex = 0;
                    controller.play2(1, -1);
                } else if (menuIndex == 5) {
                    controller.stopCurrent();
                    ((MIDlet)midlet).notifyDestroyed();
                } else {
                    // Entries 2..4 open option screens with pieceKind 1..3, and savedState is
                    // where those screens return to.
                    savedState = pendingState;
                    pendingState = 6;
                    if (menuIndex < 5) {
                        pieceKind = menuIndex - 1;
                    } else {
                        pieceKind = menuIndex + 1;
                    }
                }
                break;
            }
            case -2: 
            case 56: {
                ++menuIndex;
                if (menuIndex != 6) break;
                menuIndex = 0;
                break;
            }
            case -1: 
            case 50: {
                --menuIndex;
                if (menuIndex != -1) break;
                menuIndex = 5;
            }
        }
    }

    private void drawMenu(Graphics g) {
        drawWipeIn(g);
        this.drawScrollingBanner(g);
        g.setFont(smallFont);
        // Below the banner, shows three entries centred on the selection, with wrap-around. Entry
        // 5 uses image index 6, so the menu arrays need at least seven images.
        this.drawPanelAt(centerX, 145, 85, 75, g);
        // Period 1 with two frames makes the selected icon and the arrow frames alternate every
        // frame.
        int dir = this.nextTick(1, 2);
        if (dir == 0) {
            int icon = menuIndex == 5 ? 6 : menuIndex;
            g.drawImage(mainMenuIcons[icon], centerX, 138, 17);
        }
        for (int i = 0; i < 3; ++i) {
            int idx = menuIndex - 1 + i;
            if (idx < 0) {
                idx = 5;
            }
            if (idx > 5) {
                idx = 0;
            }
            int icon = idx == 5 ? 6 : idx;
            g.drawImage(mainMenuFrames[icon], centerX, 120 + i * 18, 17);
        }
        g.drawImage(arrowUpImages[dir], centerX, 112, 17);
        g.drawImage(arrowDownImages[dir], centerX, 174, 17);
    }

    /**
     * Blue box centred on the screen. The four corner images are anchored inward: 20 top-left, 24
     * top-right, 40 bottom-right, 36 bottom-left.
     */
    private void drawPanel(int w, int h, Graphics g) {
        g.setColor(33, 36, 173);
        g.fillRect(centerX - w / 2, centerY - h / 2, w, h);
        g.setColor(51, 204, 255);
        g.drawRect(centerX - w / 2 + 1, centerY - h / 2 + 1, w - 3, h - 3);
        g.drawImage(frameCorners[2], centerX - w / 2, centerY - h / 2, 20);
        g.drawImage(frameCorners[3], centerX + w / 2, centerY - h / 2, 24);
        g.drawImage(frameCorners[0], centerX + w / 2, centerY + h / 2, 40);
        g.drawImage(frameCorners[1], centerX - w / 2, centerY + h / 2, 36);
    }

    /**
     * Same box as drawPanel, but centred on (cx, cy).
     */
    private void drawPanelAt(int cx, int cy, int w, int h, Graphics g) {
        g.setColor(33, 36, 173);
        g.fillRect(cx - w / 2, cy - h / 2, w, h);
        g.setColor(51, 204, 255);
        g.drawRect(cx - w / 2 + 1, cy - h / 2 + 1, w - 3, h - 3);
        g.drawImage(frameCorners[2], cx - w / 2, cy - h / 2, 20);
        g.drawImage(frameCorners[3], cx + w / 2, cy - h / 2, 24);
        g.drawImage(frameCorners[0], cx + w / 2, cy + h / 2, 40);
        g.drawImage(frameCorners[1], cx - w / 2, cy + h / 2, 36);
    }

    /**
     * Key handling for the option screens. The meaning depends on pieceKind. Right soft (-7)
     * usually returns to savedState.
     */
    private void handleOptionKeys() {
        if (pieceKind == 0) {
            if (keyCode == -6 || keyCode == 53 || keyCode == -5) {
                pendingState = 3;
                panelState = 0;
                menuIndex = 0;
                controller.play2(1, -1);
            } else if (keyCode == -7) {
                pendingState = 2;
            }
        } else if (pieceKind == 1) {
            switch (keyCode) {
                case -7: {
                    pendingState = savedState;
                    break;
                }
                case -4: 
                case 54: {
                    // Six record pages (0..5) that wrap around.
                    ++choiceIndex;
                    if (choiceIndex != 6) break;
                    choiceIndex = 0;
                    break;
                }
                case -3: 
                case 52: {
                    --choiceIndex;
                    if (choiceIndex != -1) break;
                    choiceIndex = 5;
                }
            }
        } else if (pieceKind == 2) {
            switch (keyCode) {
                case -7: {
                    if (savedState == 2) {
                        controller.play2(0, -1);
                    }
                    pendingState = savedState;
                    this.saveSettings();
                    break;
                }
                // Right and 6 turn sound off, then fall through to the break. Left and 4 turn it
                // on. Other keys do nothing. The setting is saved only on exit.
                case -4: 
                case 54: {
                    controller.stopCurrent();
                    controller.setEnabled(false);
                    musicVolume = 0;
                }
                case -2: 
                case -1: 
                case 50: 
                case 56: 
                case -6: 
                case -5: 
                case 53: {
                    break;
                }
                case -3: 
                case 52: {
                    controller.setEnabled(true);
                    musicVolume = 1;
                }
            }
        } else if (pieceKind == 3) {
            if (keyCode == -7) {
                pendingState = savedState;
            }
        } else if (pieceKind == 5) {
            switch (keyCode) {
                case -6: 
                case -5: 
                case 53: {
                    // Frees group 2 before loading group 1 so both groups are not in memory at
                    // once. Resetting elapsedTicks restarts the countdown, which uses nextState =
                    // 2.
                    clearImages(2);
                    nextState = 2;
                    loadAssets(1);
                    elapsedTicks = 0;
                    pendingState = 2;
                    break;
                }
                case -7: {
                    pendingState = 9;
                }
            }
        } else if (pieceKind == 6) {
            switch (keyCode) {
                case -7: 
                case -6: {
                    pendingState = savedState;
                }
            }
        }
    }

    /**
     * When opened from the main menu, the option screens draw over the wipe background. Otherwise
     * they draw over the game scene.
     */
    private void drawScreens(Graphics g) {
        if (savedState == 2) {
            drawWipeIn(g);
        } else {
            this.drawBackground(g);
            this.drawHud(g);
            this.drawOverlay(g);
        }
        if (pieceKind == 0) {
            this.drawPanel(120, 80, g);
            g.setFont(smallFont);
            g.setColor(255, 255, 255);
            g.drawString("*\u6ca1\u6709\u5b58\u50a8\u8bb0\u5f55*", centerX, centerY - 35, 17);
            g.drawString("\u91cd\u65b0\u5f00\u59cb\u5417\uff1f", centerX, centerY - 15, 17);
            drawCorners(g, 1, 1, centerX - 55, centerY + 35, centerX + 55, centerY + 35);
        } else if (pieceKind == 1) {
            this.drawPanel(120, 150, g);
            g.setFont(smallFont);
            g.setColor(7, 237, 131);
            g.drawString(labels2[choiceIndex], centerX, centerY - 65, 17);
            g.setColor(255, 255, 255);
            for (int i = 0; i < 5; ++i) {
                // Five lines per page, so recordTexts needs at least 30 entries for choiceIndex
                // 0..5.
                g.drawString(recordTexts[choiceIndex * 5 + i], centerX - 50, centerY - 40 + i * 19, 20);
            }
            int t = nextTick(3, 2);
            if (t == 0) {
                g.drawImage(helpBackImage, centerX - 50, centerY + 60 - 1, 17);
                g.drawImage(helpNextImage, centerX + 20, centerY + 60 - 1, 17);
            } else {
                g.drawImage(helpArrowImage, centerX - 50, centerY + 60 - 1, 17);
                g.drawImage(helpCloseImage, centerX + 20, centerY + 60 - 1, 17);
            }
            // Six page markers, with the current page drawn on top in choiceIcons[4].
            for (int i = 0; i < 6; ++i) {
                g.drawImage(choiceIcons[5], centerX - 40 + i * 10, centerY + 57, 17);
            }
            g.drawImage(choiceIcons[4], centerX - 40 + choiceIndex * 10, centerY + 57, 17);
            drawCorners(g, 0, 1, 0, 0, centerX + 50, centerY + 65);
        } else if (pieceKind == 2) {
            this.drawPanel(120, 100, g);
            int onIdx;
            int offIdx;
            // The selected sound setting uses icon 4 and the other uses icon 5.
            if (musicVolume == 1) {
                onIdx = 4;
                offIdx = 5;
            } else {
                onIdx = 5;
                offIdx = 4;
            }
            g.drawImage(choiceIcons[onIdx], boxX + 70, boxY + 56 + 5, 3);
            g.drawImage(choiceIcons[offIdx], boxX + 90, boxY + 56 + 5, 3);
            if (musicVolume == 1) {
                g.drawImage(choiceIcons[2], boxX + 35, boxY + 56 + 5, 3);
            } else {
                g.drawImage(choiceIcons[0], boxX + 35, boxY + 56 + 5, 3);
            }
            drawCorners(g, 0, 1, 0, 0, centerX + 50, centerY + 40);
        } else if (pieceKind == 3) {
            this.drawPanel(120, 150, g);
            g.drawImage(helpTitleImage, centerX, centerY - 8, 3);
            drawCorners(g, 0, 1, 0, 0, centerX + 50, centerY + 65);
        } else if (pieceKind == 4) {
            this.drawPanel(80, 40, g);
            g.setColor(255, 255, 255);
            g.setFont(smallFont);
            g.drawString(labels[3], centerX, centerY - 8, 17);
            // This screen saves while it is being painted, then moves to state 9. It shows for one
            // frame only.
            this.saveGameState();
            pendingState = 9;
        } else if (pieceKind == 5) {
            this.drawPanel(100, 50, g);
            g.setColor(255, 255, 255);
            g.setFont(smallFont);
            g.drawString(labels[0], centerX, centerY - 18, 17);
            drawCorners(g, 1, 1, centerX - 40, centerY + 18, centerX + 40, centerY + 18);
        } else if (pieceKind == 6) {
            this.drawPanel(120, 120, g);
            g.setFont(smallFont);
            g.setColor(0xFFFFFF);
            for (int i = 0; i < helpLines.length; ++i) {
                g.drawString(helpLines[i], centerX, 52 + 18 * i, 17);
            }
            drawCorners(g, 1, 1, centerX - 50, centerY + 50, centerX + 50, centerY + 50);
        }
    }

    private void fillBackground(int red, int green, int blue, Graphics g) {
        g.setColor(red, green, blue);
        g.fillRect(panelX, panelY, panelWidth, panelHeight);
    }

    private void clipToScreen(Graphics g) {
        g.setClip(0, 0, panelWidth, panelHeight);
    }

    /**
     * The intro has three panels. Confirm moves to the next panel; right soft skips the rest. Both
     * paths then run the same start-game sequence.
     */
    private void handleIntroKeys() {
        switch (keyCode) {
            case -6: 
            case -5: 
            case 53: {
                ++panelState;
                if (panelState == 3) {
                    controller.stopCurrent();
                    panelState = 0;
                    // Old images are freed before the game images load, to keep peak memory down.
                    // elapsedTicks is reset so the countdown starts from zero.
                    clearImages(1);
                    nextState = 13;
                    loadAssets(2);
                    elapsedTicks = 0;
                    pendingState = 7;
                    startNewGame();
                    resetState();
                    saveGameState();
                    controller.play2(3, -1);
                }
                break;
            }
            case -7: {
                controller.stopCurrent();
                panelState = 0;
                clearImages(1);
                nextState = 13;
                loadAssets(2);
                elapsedTicks = 0;
                pendingState = 7;
                startNewGame();
                resetState();
                saveGameState();
                controller.play2(3, -1);
            }
        }
    }

    // Draws the soft-key labels in the bottom corners; an empty label is skipped.
    private void drawFooter(Graphics g, String left, String right) {
        g.setFont(smallFont);
        if (left != "") {
            g.drawString(left, 2, canvasHeight - 2, 36);
        }
        if (right != "") {
            g.drawString(right, canvasWidth - 2, canvasHeight - 2, 40);
        }
    }

    /**
     * An icon is drawn only when its flag is above 0. The left icon is anchored by its bottom-left
     * corner and the right icon by its bottom-right corner.
     */
    private void drawCorners(Graphics g, int leftIcon, int rightIcon, int lx, int ly, int rx, int ry) {
        if (leftIcon > 0) {
            g.drawImage(coinImage, lx, ly, 36);
        }
        if (rightIcon > 0) {
            g.drawImage(helpIconImage, rx, ry, 40);
        }
    }
}
