import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

    public static Font smallFont = Font.getFont(0, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   Image logoImage;
   Image[] countdownDigits;
   Image[] choiceIcons;
   Image helpBackImage;


   Image helpNextImage;
   Image helpTitleImage;
   Image[] helpPageImages;
   Image helpCloseImage;
   Image helpArrowImage;
   Image helpStarImage;
   Image helpCursorImage;
   Image blinkIcon;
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

   // Estados y flags
   int panelState;
   int savedState;
   int pendingState = -1;

   // Constantes
   final int capacity;

   Random random;
   InputStream inputStream;
   int centerX;
   int centerY;
   int panelY;
   int keyCode;
   int animFrame2;
   int cash;
   int hitCount;
   int[][] cellData;
   int[] itemCounts;
   int ammo;
   int bonusLimit;
   int hpValue;
   int difficulty2;
   int dayStep;
   int dayTotal;
   int dayPhase;
   int bonusFlag;
   int bonusKind;
   int actionCount;
   int[] chosenFlags;
   int[] handStates;
   int amount;
   int confirmed;
   int dayCount;
   int day;
   int selectedRow;
   public int[][] costTableA;
   public int[][] ballGrid;
   public int[][] buyFlags;
   public int[][] costTableB;
   int[][] optionsA;
   int[][] optionsB;
   private String[] labels2;
   public String[][] menuTexts;
   public String[][] optionTexts;
   public String[][] dialogTexts;

   // Flag de loading
   private boolean loading;
   private int frameClock;
   /**
    * Draws the purchase confirmation box over the normal scene. confirmed picks a row of
    * dialogTexts, so it must stay within that array's first dimension.
    */
   private void drawPurchaseDialog(Graphics g) {
      drawBackground(g);
      drawHud(g);
      drawOverlay(g);
      g.setColor(255, 255, 255);
      g.fillRect(centerX - 50, centerY - 30, 100, 70);
      g.setColor(0, 0, 0);
      g.drawRect(centerX - 50, centerY - 30, 100, 70);
      g.drawImage(closeImage, centerX - 49, centerY - 56, 20);
      g.setFont(smallFont);
      g.setColor(255, 0, 0);
      if (confirmed == 0) {
         // The price is shown only on the first step. It is amount times 2000, so amount 3 shows
         // 6000, followed by the currency sign. Anchor 40 is RIGHT|BOTTOM, so the text ends at the
         // given point.
         g.drawString(new StringBuffer().append("").append(amount * 2000).append("\u5143").toString(), centerX + 40, centerY + 20, 40);
      }
      g.setColor(0, 0, 0);
      // Each dialog page has exactly three lines, 18 pixels apart, drawn with the TOP|LEFT anchor
      // (20).
      for (int i = 0; i < 3; i++) {
         g.drawString(dialogTexts[confirmed][i], centerX - 42, centerY - 28 + 18 * i, 20);
      }
      // The two corner markers sit on the box's bottom edge, 45 pixels either side of the centre.
      drawCorners(g, 1, 1, centerX - 45, centerY + 35, centerX + 45, centerY + 35);
   }
   /**
    * Redraws the event cursor shifted by 0 or 1 pixel on each axis per frame, so it looks like it
    * shakes.
    */
   private void drawEventJitter(Graphics g) {
      g.drawImage(eventBackground, centerX - 84 + 42, panelY + 42, 3);
      // Even when nextInt returns Integer.MIN_VALUE and Math.abs leaves it negative, the remainder
      // is 0, so the offset is always 0 or 1.
      int i1 = Math.abs(random.nextInt()) % 2;
      int i2 = Math.abs(random.nextInt()) % 2;
      g.drawImage(eventCursorImage, centerX - 84 + 62 + i1, panelY + 42 + i2, 3);
   }
   /**
    * Runs the bonus dialog one key at a time. Keys -6, 53 and -5 move confirmed on by one step.
    * Key -7 skips to the end.
    */
   private void handleBonusKey() {
      if (keyCode == -6 || keyCode == 53 || keyCode == -5) {
         confirmed++;
      }
      // Reaching step 4, or pressing -7 at any step, grants the bonus. It adds a slot and clears
      // the dialog. It also queues state 7 through pendingState and sets bonusFlag to 3. bonusKind
      // is then -1, so it must not be used to index optionTexts or choose a slot type until it is
      // set again.
      if (keyCode == -7 || confirmed == 4) {
         addSlot();
         confirmed = 0;
         panelState = 0;
         pendingState = 7;
         costTableB[1][1] = 0;
         costTableA[0][4] = 0;
         bonusFlag = 3;
         bonusKind = -1;
      }
   }
   /**
    * Sets the day's limits from the highest threshold that day has reached, so the branches must
    * stay in descending order. Days 7 to 12 set neither actionCount nor difficulty2, and keep
    * whatever values those fields already hold.
    */
   private void applyDayDifficulty() {
      if (day >= 17) {
         hpValue = 5000;
         bonusLimit = 2000;
         actionCount = 4;
      } else if (day >= 16) {
         hpValue = 6000;
         bonusLimit = 2000;
         actionCount = 4;
      } else if (day >= 15) {
         hpValue = 7000;
         bonusLimit = 2000;
         actionCount = 4;
      } else if (day >= 14) {
         hpValue = 8000;
         bonusLimit = 2000;
         actionCount = 3;
      } else if (day >= 13) {
         hpValue = 10000;
         bonusLimit = 2500;
         actionCount = 1;
      } else if (day >= 10) {
         hpValue = 10000;
         bonusLimit = 3000;
      } else if (day >= 7) {
         hpValue = 12000;
         bonusLimit = 3000;
      } else if (day == 6) {
         hpValue = 12000;
         bonusLimit = 3800;
      } else if (day >= 5) {
         hpValue = 10000;
         bonusLimit = 6000;
         difficulty2 = 2;
      } else {
         hpValue = 11000;
         bonusLimit = 5500;
         difficulty2 = 1;
      }
   }
   /**
    * Draws the bonus dialog for the current value of confirmed, 0 to 3. Timers advance before
    * drawing, so this call must happen once per frame.
    */
   private void drawBonusDialog(Graphics g) {
      updateTimers();
      drawBackground(g);
      drawHud(g);
      drawOverlay(g);
      g.drawImage(eventBackground, centerX - 84 + 42, panelY + 42, 3);
      g.setColor(255, 255, 255);
      g.fillRect(centerX - 50, centerY - 35, 100, 80);
      g.setColor(0, 0, 0);
      g.drawRect(centerX - 50, centerY - 35, 99, 79);
      g.setColor(0, 0, 0);
      g.setFont(smallFont);
      for (int i = 0; i < 3; i++) {
         // Step 1 shows the option text for bonusKind, so bonusKind must be 0 or 1 here. Every
         // other step uses menuTexts, indexed by step.
         if (confirmed == 1) {
            g.drawString(optionTexts[bonusKind][i], centerX - 45, centerY - 15 + 18 * i, 20);
         } else {
            g.drawString(menuTexts[confirmed][i], centerX - 45, centerY - 15 + 18 * i, 20);
         }
      }
      g.drawImage(closeImage, centerX + 26, centerY - 60, 20);
      // On the last step the two banners for the chosen kind are shown. They come from columns 1
      // and 2 of row 0 of optionsA or optionsB, and those values must be valid bannerImages
      // indexes (0 to 19).
      if (confirmed == 3 && bonusKind == 0) {
         g.drawImage(bannerImages[optionsA[0][1]], centerX - 12, centerY - 33, 20);
         g.drawImage(bannerImages[optionsA[0][2]], centerX + 8, centerY - 33, 20);
      } else if (confirmed == 3 && bonusKind == 1) {
         g.drawImage(bannerImages[optionsB[0][1]], centerX - 12, centerY - 33, 20);
         g.drawImage(bannerImages[optionsB[0][2]], centerX + 8, centerY - 33, 20);
      }
      drawCorners(g, 1, 1, centerX - 45, centerY + 40, centerX + 45, centerY + 40);
   }
   /**
    * Clears the first four hand entries and puts the day counters back to their start values.
    * handStates and chosenFlags must both hold at least four entries.
    */
   private void resetHandStates() {
      for (int i = 0; i < 4; i++) {
         handStates[i] = 0;
         chosenFlags[i] = 0;
      }
      selectedRow = 0;
      dayPhase = 2;
      dayStep = 2;
      dayTotal = 0;
   }
   /**
    * Fills the first free row of cellData with a new slot. A row counts as free when column 0 is
    * -1. Only the first itemCounts[ammo] rows are searched.
    */
   private void addSlot() {
      hitCount = -1;
      // If no free row is found, i stays 0, and row 0 is overwritten.
      int i = 0;
      for (int i5 = 0; i5 < itemCounts[ammo]; i5++) {
         if (cellData[i5][0] == -1) {
            i = i5;
            break;
         }
      }
      // Column 0 becomes the row's own index. That marks the row as used, so the next search skips
      // it.
      cellData[i][0] = i;
      cellData[i][1] = 0;
      // The kind decides the values in columns 2 and 12, and which flag is set at the end: kind 0
      // gives 1 and 0, kind 1 gives 2 and 3. Any other kind leaves those two columns as they were.
      if (bonusKind == 0) {
         cellData[i][2] = 1;
      } else if (bonusKind == 1) {
         cellData[i][2] = 2;
      }
      cellData[i][3] = 7000;
      cellData[i][4] = 1;
      cellData[i][5] = 0;
      cellData[i][6] = 3;
      cellData[i][7] = 10;
      cellData[i][8] = 4;
      cellData[i][9] = 10;
      cellData[i][10] = 5;
      cellData[i][11] = 10;
      if (bonusKind == 0) {
         cellData[i][12] = 0;
      } else if (bonusKind == 1) {
         cellData[i][12] = 3;
      }
      cellData[i][13] = 1;
      if (bonusKind == 0) {
         ballGrid[0][1] = 1;
      } else if (bonusKind == 1) {
         buyFlags[0][1] = 1;
      }
   }
   /**
    * Opens the resource named "/<s>.dat" from the class path. inputStream stays shared until
    * closeResource, so only one resource can be open at a time.
    */
   private void openResource(String s) {
      inputStream = this.getClass().getResourceAsStream(new StringBuffer().append("/").append(s).append(".dat").toString());
   }
   /**
    * Errors on close are ignored. The collector call frees the bytes read so far before the next
    * file opens.
    */
   private void closeResource() {
      try { inputStream.close(); } catch (IOException ex) {}
      System.gc();
   }
   /**
    * Reads the next image from inputStream. Each call moves the stream past one record, so the
    * order of calls must match the order of records in the file exactly.
    */
   private Image readImage() {
      int length = 0;
      // Cada imagen va precedida por su longitud en 5 bytes de texto
      byte[] lengthBytes = new byte[5];
      byte[] data = null;
      try {
         inputStream.read(lengthBytes);
         // The five-character prefix is parsed as a decimal length, for example "01234" gives 1234
         // bytes. A prefix that is not a number throws NumberFormatException, which is not caught
         // here.
         data = new byte[length = Integer.parseInt(new String(lengthBytes))];
         inputStream.read(data, 0, length);
      } catch (IOException ex) {}
      Image createImage = Image.createImage(data, 0, length);
      return createImage;
   }
   /**
    * Loads the images for one screen group: 0 loading and help, 1 title plus everything in group
    * 2, 2 map and play, 3 settle, 4 bad, 5 good. While it runs, loading is true, and the repaint
    * calls in between let the screen update during long loads.
    */
   private void loadAssets(int i) {
      loading = true;
      switch (i) {
         case 0: // loading
            openResource("loading");
            // The loading digits are read first, so the loading screen can be drawn while the help
            // images are still being read.
            countdownDigits = new Image[3];
            countdownDigits[0] = readImage();
            countdownDigits[1] = readImage();
            countdownDigits[2] = readImage();
            closeResource();
            openResource("help"); // help
            choiceIcons = new Image[8];
            helpPageImages = new Image[2];
            frameCorners = new Image[4];
            repaint();
            choiceIcons[0] = readImage();
            choiceIcons[1] = readImage();
            choiceIcons[2] = readImage();
            choiceIcons[3] = readImage();
            choiceIcons[4] = readImage();
            repaint();
            choiceIcons[5] = readImage();
            choiceIcons[6] = readImage();
            choiceIcons[7] = readImage();
            helpNextImage = readImage();
            helpBackImage = readImage();
            repaint();
            helpTitleImage = readImage();
            helpPageImages[0] = readImage();
            helpPageImages[1] = readImage();
            frameCorners[0] = readImage();
            frameCorners[1] = readImage();
            frameCorners[2] = readImage();
            frameCorners[3] = readImage();
            repaint();
            helpCloseImage = readImage();
            helpArrowImage = readImage();
            helpStarImage = readImage();
            helpCursorImage = readImage();
            blinkIcon = readImage();
            coinImage = readImage();
            helpIconImage = readImage();
            repaint();
            closeResource();
            break;
         // Nothing breaks out of this case, so a title load also covers every image in case 2. A
         // separate load of group 2 is needed only when group 1 was not loaded.
         case 1: // title
            openResource("title");
            frameIcons = new Image[4];
            frameIcons[0] = readImage();
            repaint();
            frameIcons[1] = readImage();
            frameIcons[2] = readImage();
            frameIcons[3] = readImage();
            repaint();
            closeResource();
            openResource("mainmenu");
            arrowDownImages = new Image[2];
            mainMenuFrames = new Image[7];
            mainMenuIcons = new Image[7];
            arrowUpImages = new Image[2];
            repaint();
            arrowDownImages[0] = readImage();
            arrowDownImages[1] = readImage();
            repaint();
            mainMenuFrames[0] = readImage();
            mainMenuFrames[1] = readImage();
            mainMenuFrames[2] = readImage();
            repaint();
            mainMenuFrames[3] = readImage();
            mainMenuFrames[4] = readImage();
            mainMenuFrames[5] = readImage();
            mainMenuFrames[6] = readImage();
            mainMenuIcons[0] = readImage();
            repaint();
            mainMenuIcons[1] = readImage();
            mainMenuIcons[2] = readImage();
            mainMenuIcons[3] = readImage();
            mainMenuIcons[4] = readImage();
            repaint();
            mainMenuIcons[5] = readImage();
            mainMenuIcons[6] = readImage();
            bgImage = readImage();
            repaint();
            arrowUpImages[0] = readImage();
            arrowUpImages[1] = readImage();
            repaint();
            closeResource();
            // sigue cargando los recursos del caso 2
         case 2: // map
            openResource("map");
            // Banner slots 0 to 19 are read in order, and drawBonusDialog indexes into them using
            // values from the option tables.
            bannerImages = new Image[20];
            bannerImages[0] = readImage();
            bannerImages[1] = readImage();
            bannerImages[2] = readImage();
            bannerImages[3] = readImage();
            bannerImages[4] = readImage();
            bannerImages[5] = readImage();
            bannerImages[6] = readImage();
            bannerImages[7] = readImage();
            repaint();
            bannerImages[8] = readImage();
            bannerImages[9] = readImage();
            bannerImages[10] = readImage();
            bannerImages[11] = readImage();
            bannerImages[12] = readImage();
            bannerImages[13] = readImage();
            bannerImages[14] = readImage();
            bannerImages[15] = readImage();
            bannerImages[16] = readImage();
            bannerImages[17] = readImage();
            repaint();
            bannerImages[18] = readImage();
            bannerImages[19] = readImage();
            closeResource();
            openResource("event");
            eventFrames = new Image[2];
            eventBackground = readImage();
            eventFrames[0] = readImage();
            eventFrames[1] = readImage();
            repaint();
            closeImage = readImage();
            eventCursorImage = readImage();
            eventButtonImage = readImage();
            eventLabelImage = readImage();
            eventIconImage = readImage();
            eventFrameImage = readImage();
            closeResource();
            openResource("face");
            faceFrames = new Image[8];
            faceFrames[0] = readImage();
            faceFrames[1] = readImage();
            faceFrames[2] = readImage();
            faceFrames[3] = readImage();
            repaint();
            faceFrames[4] = readImage();
            faceFrames[5] = readImage();
            faceFrames[6] = readImage();
            faceFrames[7] = readImage();
            closeResource();
            openResource("gameState");
            faceImages = new Image[5];
            faceImages[0] = readImage();
            faceImages[1] = readImage();
            repaint();
            faceImages[2] = readImage();
            faceImages[3] = readImage();
            faceImages[4] = readImage();
            doorImage = readImage();
            closeResource();
            openResource("item");
            buttonImages = new Image[6];
            buttonImages2 = new Image[6];
            buttonImages[0] = readImage();
            buttonImages[1] = readImage();
            buttonImages[2] = readImage();
            repaint();
            buttonImages[3] = readImage();
            buttonImages[4] = readImage();
            buttonImages[5] = readImage();
            buttonImages2[0] = readImage();
            buttonImages2[1] = readImage();
            buttonImages2[2] = readImage();
            buttonImages2[3] = readImage();
            buttonImages2[4] = readImage();
            buttonImages2[5] = readImage();
            closeResource();
            openResource("middlemenu");
            menuImages = new Image[10];
            menuImages[0] = readImage();
            menuImages[1] = readImage();
            menuImages[2] = readImage();
            menuImages[3] = readImage();
            menuImages[4] = readImage();
            repaint();
            menuImages[5] = readImage();
            menuImages[6] = readImage();
            menuImages[7] = readImage();
            menuImages[8] = readImage();
            menuImages[9] = readImage();
            closeResource();
            openResource("milkhome");
            countImages = new Image[6];
            gemImages = new Image[9];
            cardImages = new Image[6];
            arrowImages = new Image[14];
            countImages[0] = readImage();
            countImages[1] = readImage();
            countImages[2] = readImage();
            countImages[3] = readImage();
            countImages[4] = readImage();
            countImages[5] = readImage();
            gemImages[0] = readImage();
            gemImages[1] = readImage();
            repaint();
            gemImages[2] = readImage();
            gemImages[3] = readImage();
            gemImages[4] = readImage();
            gemImages[5] = readImage();
            gemImages[6] = readImage();
            gemImages[7] = readImage();
            gemImages[8] = readImage();
            backdropImage = readImage();
            cardImages[0] = readImage();
            cardImages[1] = readImage();
            cardImages[2] = readImage();
            cardImages[3] = readImage();
            cardImages[4] = readImage();
            cardImages[5] = readImage();
            arrowImages[0] = readImage();
            arrowImages[1] = readImage();
            arrowImages[2] = readImage();
            arrowImages[3] = readImage();
            arrowImages[4] = readImage();
            arrowImages[5] = readImage();
            arrowImages[6] = readImage();
            arrowImages[7] = readImage();
            arrowImages[8] = readImage();
            arrowImages[9] = readImage();
            arrowImages[10] = readImage();
            arrowImages[11] = readImage();
            arrowImages[12] = readImage();
            arrowImages[13] = readImage();
            closeResource();
            openResource("milksupport");
            ballImages2 = new Image[6];
            ballImages2[0] = readImage();
            ballImages2[1] = readImage();
            ballImages2[2] = readImage();
            repaint();
            ballImages2[3] = readImage();
            ballImages2[4] = readImage();
            ballImages2[5] = readImage();
            closeResource();
            openResource("nero");
            facingImages = new Image[8];
            facingImages[0] = readImage();
            facingImages[1] = readImage();
            facingImages[2] = readImage();
            facingImages[3] = readImage();
            repaint();
            facingImages[4] = readImage();
            facingImages[5] = readImage();
            facingImages[6] = readImage();
            facingImages[7] = readImage();
            closeResource();
            openResource("order");
            digitImages = new Image[11];
            coinImages = new Image[11];
            bigIcon = readImage();
            cursorImage2 = readImage();
            backgroundImage = readImage();
            digitImages[0] = readImage();
            digitImages[1] = readImage();
            digitImages[2] = readImage();
            digitImages[3] = readImage();
            digitImages[4] = readImage();
            digitImages[5] = readImage();
            digitImages[6] = readImage();
            digitImages[7] = readImage();
            repaint();
            digitImages[8] = readImage();
            digitImages[9] = readImage();
            digitImages[10] = readImage();
            coinImages[0] = readImage();
            coinImages[1] = readImage();
            coinImages[2] = readImage();
            coinImages[3] = readImage();
            coinImages[4] = readImage();
            coinImages[5] = readImage();
            coinImages[6] = readImage();
            coinImages[7] = readImage();
            coinImages[8] = readImage();
            coinImages[9] = readImage();
            coinImages[10] = readImage();
            closeResource();
            openResource("person");
            headerImages = new Image[4];
            headerImages[0] = readImage();
            headerImages[1] = readImage();
            repaint();
            headerImages[2] = readImage();
            headerImages[3] = readImage();
            closeResource();
            openResource("underbar");
            dirImages = new Image[4];
            buttonImages3 = new Image[8];
            cornerImage = readImage();
            hudImage = readImage();
            dirImages[0] = readImage();
            dirImages[1] = readImage();
            dirImages[2] = readImage();
            dirImages[3] = readImage();
            buttonImages3[0] = readImage();
            buttonImages3[1] = readImage();
            buttonImages3[2] = readImage();
            buttonImages3[3] = readImage();
            repaint();
            buttonImages3[4] = readImage();
            buttonImages3[5] = readImage();
            // Slot 6 of buttonImages3 is never read, so it stays null. The record after slot 5 in
            // the file goes to slot 7.
            buttonImages3[7] = readImage();
            closeResource();
            break;
         case 3: // settle
            openResource("settle");
            cellIcons = new Image[14];
            backgroundImage2 = readImage();
            floorImage = readImage();
            cellIcons[0] = readImage();
            cellIcons[1] = readImage();
            // Here the file stores cellIcons in the order 0, 1, 10 to 13, then 2 to 9. The indexes
            // follow that order, so they must not be resorted.
            cellIcons[10] = readImage();
            cellIcons[11] = readImage();
            cellIcons[12] = readImage();
            repaint();
            cellIcons[13] = readImage();
            cellIcons[2] = readImage();
            cellIcons[3] = readImage();
            cellIcons[4] = readImage();
            cellIcons[5] = readImage();
            cellIcons[6] = readImage();
            cellIcons[7] = readImage();
            cellIcons[8] = readImage();
            cellIcons[9] = readImage();
            closeResource();
            openResource("settleinfo");
            itemImages = new Image[9];
            frameImages = new Image[5];
            gridImage = readImage();
            itemImages[0] = readImage();
            itemImages[1] = readImage();
            itemImages[2] = readImage();
            itemImages[3] = readImage();
            itemImages[4] = readImage();
            itemImages[5] = readImage();
            itemImages[6] = readImage();
            itemImages[7] = readImage();
            repaint();
            itemImages[8] = readImage();
            frameImages[0] = readImage();
            frameImages[1] = readImage();
            frameImages[2] = readImage();
            frameImages[3] = readImage();
            frameImages[4] = readImage();
            closeResource();
            openResource("settletext");
            arrowImages2 = new Image[6];
            beamImages = new Image[5];
            flameImages = new Image[6];
            buttonHighlight = readImage();
            chestImage = readImage();
            cursorImage = readImage();
            boardImage = readImage();
            repaint();
            arrowImages2[0] = readImage();
            arrowImages2[1] = readImage();
            arrowImages2[2] = readImage();
            arrowImages2[3] = readImage();
            arrowImages2[4] = readImage();
            arrowImages2[5] = readImage();
            beamImages[0] = readImage();
            beamImages[1] = readImage();
            beamImages[2] = readImage();
            beamImages[3] = readImage();
            beamImages[4] = readImage();
            flameImages[0] = readImage();
            flameImages[1] = readImage();
            flameImages[2] = readImage();
            flameImages[3] = readImage();
            flameImages[4] = readImage();
            flameImages[5] = readImage();
            headerImage = readImage();
            closeResource();
            openResource("number");
            ballImages = new Image[10];
            numberIcons = new Image[10];
            altDigitIcons = new Image[11];
            keyArtImages = new Image[10];
            numberMini = new Image[10];
            ballImages[0] = readImage();
            ballImages[1] = readImage();
            ballImages[2] = readImage();
            ballImages[3] = readImage();
            repaint();
            ballImages[4] = readImage();
            ballImages[5] = readImage();
            ballImages[6] = readImage();
            ballImages[7] = readImage();
            ballImages[8] = readImage();
            ballImages[9] = readImage();
            numberIcons[0] = readImage();
            numberIcons[1] = readImage();
            numberIcons[2] = readImage();
            numberIcons[3] = readImage();
            numberIcons[4] = readImage();
            numberIcons[5] = readImage();
            numberIcons[6] = readImage();
            numberIcons[7] = readImage();
            numberIcons[8] = readImage();
            numberIcons[9] = readImage();
            altDigitIcons[0] = readImage();
            altDigitIcons[1] = readImage();
            // altDigitIcons is stored as 0, 1, 10, then 2 to 9. Slot 10 is read third to match the
            // file.
            altDigitIcons[10] = readImage();
            altDigitIcons[2] = readImage();
            altDigitIcons[3] = readImage();
            altDigitIcons[4] = readImage();
            altDigitIcons[5] = readImage();
            altDigitIcons[6] = readImage();
            altDigitIcons[7] = readImage();
            altDigitIcons[8] = readImage();
            altDigitIcons[9] = readImage();
            keyArtImages[0] = readImage();
            keyArtImages[1] = readImage();
            keyArtImages[2] = readImage();
            keyArtImages[3] = readImage();
            keyArtImages[4] = readImage();
            keyArtImages[5] = readImage();
            keyArtImages[6] = readImage();
            keyArtImages[7] = readImage();
            keyArtImages[8] = readImage();
            keyArtImages[9] = readImage();
            numberMini[0] = readImage();
            numberMini[1] = readImage();
            numberMini[2] = readImage();
            numberMini[3] = readImage();
            numberMini[4] = readImage();
            numberMini[5] = readImage();
            numberMini[6] = readImage();
            numberMini[7] = readImage();
            numberMini[8] = readImage();
            numberMini[9] = readImage();
            closeResource();
            break;
         case 4: // bad
            openResource("bad");
            badFrames = new Image[2];
            badFrames[0] = readImage();
            badFrames[1] = readImage();
            closeResource();
            break;
         case 5: // good
            openResource("good");
            goodFrames = new Image[2];
            goodFrames[0] = readImage();
            goodFrames[1] = readImage();
            closeResource();
            break;
         default:
            break;
      }
      // One last repaint shows the loaded screen before the flag is cleared.
      repaint();
      loading = false;
   }
}
