import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {
   public static final int IDLE_LEVEL = -4;
   GameClock controller2;
   DigitDecomposer boardLogic;
   SoundPlayer controller;
   Image coinImage;
   Image[] faceImages;
   Image[] buttonImages;
   Image[] cardImages;
   Image[] digitImages;
   Image[] ballImages2;
   Image[] arrowImages2;
   Image[] itemImages;
   Image[] frameImages;
   Image[] cellIcons;
   Image[] blockImages;
   Image doorImage;
   Image eventFrameImage;
   Image chestImage;
   Image headerImage;
   Image[] ballImages;
   Image[] numberIcons;
   Image[] keyArtImages;
   Image[] numberMini;
   Image[] badFrames;
   Image backgroundImage2;
   public static Font smallFont = Font.getFont(0, 0, 8);
   int panelState;
   int savedState;
   int pendingState = -1;
   Random random;
   int nextState;
   int elapsedTicks;
   int centerX;
   int centerY;
   int panelX;
   int panelY;
   int panelWidth;
   int panelHeight;
   int boxX;
   int boxY;
   int keyCode;
   int expiredCount;
   int[] thresholds;
   int[] baseCounts;
   int cash;
   int balance;
   int baseValue;
   int counterA;
   int bonus;
   int cost;
   int hitCount;
   int[][] cellData;
   int costLimit;
   int iconIndex;
   int bonusFlag;
   int difficulty3;
   int checkStage;
   int bonusKind;
   int difficulty;
   int[] chosenFlags;
   int[] handStates;
   int amount;
   int selectedItem;
   int[] choiceCounts;
   int frame;
   int animFrame;
   int[] unitValues;
   int hintValue;
   int dayCount;
   int savedBalance;
   int eventFlag;
   int levelValue2;
   RecordStore recordStore;
   int[][] priceTable;
   int selectedRow;
   int[] deltas;
   public String[][] labels;
   private int frameClock;

   private void updateTrend() {
      int gain = 0;
      int neededSum = 0;

      // Each of the three slots reads an (item, needed count) pair from columns 6/7, 8/9 and 10/11
      // of the selected row; a met slot adds one to frame and an unmet one subtracts one, so frame
      // moves by at most three from its value on entry.
      for (int slot = 0; slot < 3; slot++) {
         int item = this.cellData[this.selectedItem][6 + 2 * slot];
         int need = this.cellData[this.selectedItem][7 + 2 * slot];
         if (this.choiceCounts[item] >= need) {
            this.frame++;
            // A met slot is credited only the needed quantity, never the surplus; an unmet slot is
            // credited everything held of that item.
            gain += this.unitValues[item] * need;
            neededSum += need;
         } else {
            gain += this.unitValues[item] * this.choiceCounts[item];
            this.frame--;
         }
      }

      this.counterA += gain;
      this.balance += gain;
      int held = 0;

      // Sums the held counts of all six items, so item indices read from cellData must stay below
      // 6.
      for (int itemx = 0; itemx < 6; itemx++) {
         if (this.choiceCounts[itemx] != 0) {
            held += this.choiceCounts[itemx];
         }
      }

      // Holding nothing at all forces the result to -4 whatever the slots scored.
      if (held == 0) {
         this.frame = -4;
      } else if (held > neededSum && this.frame == 3) {
         this.frame = 4;
      }

      // Results of -4 and of -1 through 2 each add one expired point, 3 removes one and 4 removes
      // two; both decrements are clamped so expiredCount never goes below zero. Values of -2 and
      // below other than -4 leave it unchanged.
      if (this.frame == -4) {
         this.expiredCount++;
      } else if (-2 < this.frame && this.frame < 3) {
         this.expiredCount++;
      } else if (this.frame == 3) {
         this.expiredCount--;
         if (this.expiredCount < 0) {
            this.expiredCount = 0;
         }
      } else if (this.frame == 4) {
         this.expiredCount -= 2;
         if (this.expiredCount < 0) {
            this.expiredCount = 0;
         }
      }

      // pick a random animation from the range belonging to the result
      if (this.frame >= 3) {
         // Animation ranges by result: 4 gives 0..3, 3 gives 4..6, anything else below 3 gives
         // 7..11 and -4 gives 12..13. Math.abs of Integer.MIN_VALUE stays negative, so the modulo
         // can yield a negative index in that one case.
         if (this.frame == 4) {
            this.animFrame = Math.abs(this.random.nextInt()) % 4;
         } else if (this.frame == 3) {
            this.animFrame = Math.abs(this.random.nextInt()) % 3 + 4;
         }
      } else if (this.frame == -4) {
         this.animFrame = Math.abs(this.random.nextInt()) % 2 + 12;
      } else {
         this.animFrame = Math.abs(this.random.nextInt()) % 5 + 7;
      }
   }

   private void checkExitKey() {
      // Both the right soft key (-7) and the '#' key (35) request state 7.
      if (this.keyCode == -7 || this.keyCode == 35) {
         this.pendingState = 7;
      }
   }

   private void paintMainPanel(Graphics g) {
      this.prepareFrame();
      this.drawBackground(g);
      this.drawHud(g);
      this.drawOverlay(g);
      // Pieces are drawn only while hitCount is negative.
      if (this.hitCount < 0) {
         this.drawPieces(g);
      }

      this.paintOverlay(g);
      g.setColor(255, 219, 170);
      g.fillRect(this.centerX - 70, this.centerY - 74, 140, 148);
      g.setColor(146, 109, 0);
      g.drawRect(this.centerX - 70, this.centerY - 74, 139, 147);
      g.drawRect(this.centerX - 68, this.centerY - 72, 135, 143);
      g.drawRect(this.centerX - 70, this.centerY - 74, 5, 5);
      g.drawRect(this.centerX - 70, this.centerY + 68, 5, 5);
      g.drawRect(this.centerX + 64, this.centerY - 74, 5, 5);
      g.drawRect(this.centerX + 64, this.centerY + 68, 5, 5);
      g.setColor(255, 255, 170);
      g.drawRect(this.centerX - 60, this.centerY - 68, 120, 60);
      g.setColor(0, 0, 0);
      g.drawLine(this.centerX + 60, this.centerY - 68, this.centerX + 60, this.centerY - 8);
      g.drawLine(this.centerX - 60, this.centerY - 8, this.centerX + 60, this.centerY - 8);

      for (int row = 0; row < 3; row++) {
         g.setColor(146, 73, 170);
         g.drawRect(this.centerX + 18, this.centerY - 60 + 17 * row, 35, 12);
         g.setColor(182, 146, 170);
         g.drawRect(this.centerX + 17, this.centerY - 61 + 17 * row, 36, 13);
         g.setColor(206, 154, 156);
         g.fillRect(this.centerX + 19, this.centerY - 59 + 17 * row, 34, 11);
      }

      int net;
      // When bonusKind is 2, bonusFlag is -1 and difficulty3 is 0, net profit also counts the
      // reward at 2000 per unit of amount; for example amount 3, counterA 500 and cost 4000 give
      // 6000 + 500 - 4000 = 2500.
      if (this.bonusKind == 2 && this.bonusFlag == -1 && this.difficulty3 == 0) {
         net = this.amount * 2000 + this.counterA - this.cost;
      } else {
         net = this.counterA - this.cost;
      }

      // A loss is flipped to its magnitude for digit drawing, and the eventFrameImage marks it as
      // negative.
      if (net < 0) {
         net *= -1;
         g.setColor(0, 0, 0);
         g.drawImage(this.eventFrameImage, this.centerX + 20, this.centerY - 55, 20);
      }

      g.setColor(0, 0, 0);
      g.drawString("净利润", this.centerX + 16, this.centerY - 44, 40);
      // splitDigits fills thresholds with the digits of the value and returns the index of the
      // highest one; digit 0 is drawn rightmost and each higher digit sits 4 pixels further left.
      int netLevel = this.boardLogic.splitDigits(this.thresholds, net);

      for (int digit = 0; digit < netLevel + 1; digit++) {
         g.drawImage(this.digitImages[this.thresholds[digit]], this.centerX - 60 + 12 + 100 - 4 * digit, this.centerY - 49, 40);
      }

      g.drawString("剩余资金", this.centerX + 16, this.centerY - 27, 40);
      int balanceLevel = this.boardLogic.splitDigits(this.thresholds, this.balance);

      for (int digit = 0; digit < balanceLevel + 1; digit++) {
         g.drawImage(this.digitImages[this.thresholds[digit]], this.centerX - 60 + 12 + 100 - 4 * digit, this.centerY - 32, 40);
      }

      if (this.bonusKind == 2 && this.bonusFlag == -1) {
         g.drawString("报酬 ", this.centerX + 16, this.centerY - 10, 40);
         g.drawImage(this.digitImages[this.checkStage], this.centerX + 46, this.centerY - 22, 20);
         g.drawImage(this.ballImages2[5], this.centerX + 43, this.centerY - 15, 40);
         g.drawImage(this.digitImages[this.amount], this.centerX + 33, this.centerY - 15, 40);
      }

      g.setColor(204, 153, 153);
      g.fillRect(this.centerX - 54, this.centerY + 7, 107, 48);
      g.setColor(0, 0, 0);
      g.drawRect(this.centerX - 54, this.centerY + 7, 106, 47);
      g.drawImage(this.doorImage, this.centerX - 55, this.centerY - 1, 20);
      int cell = 0;

      for (int r = 0; r < 2; r++) {
         for (int c = 0; c < 3; c++) {
            // The six cells form a 2x3 grid, but the last one (row 1, column 2) is skipped here
            // and buttonImages[5] is drawn separately just below. cell still advances, so the
            // indices stay in step.
            if (r != 1 || c != 2) {
               g.drawImage(this.buttonImages[cell], this.centerX - 51 + 34 * c, this.centerY + 13 + 21 * r, 20);
            }

            cell++;
         }
      }

      g.drawImage(this.buttonImages[5], this.centerX + 17, this.centerY + 32, 20);
      int slot = 0;

      for (int r = 0; r < 2; r++) {
         for (int c = 0; c < 3; c++) {
            g.drawImage(this.ballImages2[5], this.centerX - 33 + 34 * c, this.centerY + 17 + 21 * r, 20);
            // Values of 10 or more need splitDigits, while a single digit indexes digitImages
            // directly with a different anchor; a negative bonus would give an invalid index.
            if (this.bonus > 9) {
               int bonusLevel = this.boardLogic.splitDigits(this.thresholds, this.bonus);

               for (int digit = 0; digit < bonusLevel + 1; digit++) {
                  g.drawImage(this.digitImages[this.thresholds[digit]], this.centerX - 19 - 4 * digit + 34 * c, this.centerY + 24 + 21 * r, 40);
               }
            } else {
               g.drawImage(this.digitImages[this.bonus], this.centerX - 27 + 34 * c, this.centerY + 24 + 21 * r, 36);
            }

            if (this.baseCounts[slot] > 9) {
               int baseLevel = this.boardLogic.splitDigits(this.thresholds, this.baseCounts[slot]);

               for (int digit = 0; digit < baseLevel + 1; digit++) {
                  g.drawImage(this.digitImages[this.thresholds[digit]], this.centerX - 32 - 4 * digit + 34 * c, this.centerY + 24 + 21 * r, 40);
               }
            } else {
               g.drawImage(this.digitImages[this.baseCounts[slot]], this.centerX - 32 + 34 * c, this.centerY + 24 + 21 * r, 40);
            }

            slot++;
         }
      }

      this.drawCorners(g, 0, 1, 0, 0, this.centerX + 60, this.centerY + 65);
   }

   private void startRound() {
      // Only the left soft key (-6) starts the round. Assets for group 2 are cleared before group
      // 3 is loaded, and the game state is saved after the switch to state 15 is set up.
      if (this.keyCode == -6) {
         this.controller.stopCurrent();
         this.clearImages(2);
         this.nextState = 4;
         this.loadAssets(3);
         this.elapsedTicks = 0;
         this.pendingState = 15;
         this.saveGameState();
      }
   }

   private void paintSummaryPanel(Graphics g) {
      this.drawBackground(g);
      this.drawHud(g);
      this.drawOverlay(g);
      if (this.hitCount < 0) {
         this.drawPieces(g);
      }

      g.setColor(255, 255, 255);
      g.fillRoundRect(this.centerX - 57, this.centerY - 13, 113, 70, 3, 3);
      g.setColor(0, 0, 0);
      g.drawRoundRect(this.centerX - 57, this.centerY - 13, 113, 70, 3, 3);

      int diff;
      int tier;
      // The mood tier comes from the balance change against baseValue: below -10000 gives 0, below
      // -5000 gives 1, above 10000 gives 4, above 5000 gives 3 and everything else gives 2. It
      // indexes both faceImages and labels, so each needs five entries.
      if ((diff = this.balance - this.baseValue) < -10000) {
         tier = 0;
      } else if (diff < -5000) {
         tier = 1;
      } else if (diff > 10000) {
         tier = 4;
      } else if (diff > 5000) {
         tier = 3;
      } else {
         tier = 2;
      }

      g.drawImage(this.faceImages[tier], this.centerX - 55, this.centerY - 40, 20);
      g.setColor(0, 0, 0);
      g.setFont(smallFont);

      for (int line = 0; line < 3; line++) {
         g.drawString(this.labels[tier][line], this.centerX, this.centerY - 10 + 18 * line, 17);
      }

      this.drawCorners(g, 1, 0, this.centerX - 52, this.centerY + 55, 0, 0);
      this.resetTick();
   }

   private void paintGridPanel(Graphics g) {
      g.setColor(255, 255, 170);
      g.fillRect(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
      g.setColor(182, 182, 170);

      for (int row = 0; row < 3; row++) {
         g.drawLine(this.boxX + 6, this.boxY + 32 + 35 * row, this.boxX + 117, this.boxY + 32 + 35 * row);
      }

      g.drawLine(this.boxX + 30, this.boxY + 33, this.boxX + 30, this.boxY + 102);

      for (int col = 0; col < 4; col++) {
         for (int r = 0; r < 2; r++) {
            g.drawImage(this.cellIcons[8], this.boxX + 38 + 20 * col, this.boxY + 40 + 36 * r, 20);
         }
      }

      int offset = 0;
      int[] columnX = {68, 91, 115};
      int[] rowY = {58, 93};

      for (int r = 0; r < 2; r++) {
         for (int c = 1; c < 4; c++) {
            // offset is fixed at 0, so only priceTable rows 0 and 1 are shown; column 0 is skipped
            // and columns 1..3 map onto columnX[0..2].
            int level = this.boardLogic.splitDigits(this.thresholds, this.priceTable[r + offset][c]);

            for (int digit = 0; digit < level + 1; digit++) {
               g.drawImage(this.numberMini[this.thresholds[digit]], this.boxX + columnX[c - 1] - 4 * digit, this.boxY + rowY[r], 40);
            }
         }
      }
   }

   private void paintCardPanel(int i, Graphics g) {
      // The reds, greens and blues tables are indexed by i, so i must be 0..3.
      int[] reds = {255, 109, 219, 219};
      int[] greens = {146, 182, 73, 146};
      int[] blues = {0, 0, 170, 85};
      g.setColor(153, 204, 255);
      g.fillRect(this.boxX + 6, this.boxY + 35, 25, 24);
      g.setColor(0, 0, 0);
      g.drawRect(this.boxX + 6, this.boxY + 35, 25, 24);
      g.setColor(255, 204, 153);
      g.fillRect(this.boxX + 30, this.boxY + 35, 85, 24);
      g.setColor(0, 0, 0);
      g.drawRect(this.boxX + 30, this.boxY + 35, 85, 24);
      g.setColor(255, 204, 153);
      g.fillRect(this.boxX + 29, this.boxY + 58, 86, 35);
      g.setColor(0, 0, 0);
      g.drawRect(this.boxX + 29, this.boxY + 58, 86, 35);
      g.setColor(reds[i], greens[i], blues[i]);
      g.fillRect(this.boxX + 6, this.boxY + 58, 24, 35);
      g.setColor(0, 0, 0);
      g.drawRect(this.boxX + 6, this.boxY + 58, 24, 35);
      g.drawImage(this.itemImages[8], this.boxX + 8, this.boxY + 37, 20);
      g.drawImage(this.frameImages[0], this.boxX + 33, this.boxY + 37, 20);
      g.drawImage(this.itemImages[i], this.boxX + 8, this.boxY + 60, 20);
      g.drawImage(this.coinImage, this.boxX + 61, this.boxY + 86, 20);
   }

   private void handleMenuKey() {
      if (this.keyCode == -7) {
         this.controller.play2(6, 0);
         // savedState remembers the state to return to before the switch to state 19.
         this.savedState = this.pendingState;
         this.pendingState = 19;
      } else if (this.keyCode == -6 || this.keyCode == -5 || this.keyCode == 53) {
         this.controller.play2(6, 0);
         this.pendingState = 16;
         this.panelState = 0;
      }
   }

   private void paintDetailPanel(Graphics g) {
      g.setColor(255, 255, 170);
      g.fillRect(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
      g.setColor(194, 194, 194);

      for (int row = 0; row < 4; row++) {
         g.drawLine(this.boxX + 5, this.boxY + 28 + 14 * row, this.boxX + 110, this.boxY + 28 + 14 * row);
      }

      g.drawImage(this.headerImage, this.boxX + 44, this.boxY + 9, 20);

      for (int row = 0; row < 3; row++) {
         g.drawImage(this.arrowImages2[row], this.boxX + 12, this.boxY + 30 + 15 * row, 20);
      }

      if (this.amount > 0) {
         g.drawImage(this.chestImage, this.boxX + 11, this.boxY + 73, 20);
         g.drawImage(this.arrowImages2[4], this.boxX + 70, this.boxY + 74, 20);
         // The reward is shown at 2000 per unit of amount, the same rate used in the net and total
         // figures.
         int amountLevel = this.boardLogic.splitDigits(this.thresholds, this.amount * 2000);

         for (int digit = 0; digit < amountLevel + 1; digit++) {
            g.drawImage(this.ballImages[this.thresholds[digit]], this.boxX + 109 - 6 * digit, this.boxY + 79, 40);
         }
      }

      g.setColor(0, 0, 0);
      g.drawLine(this.boxX + 7, this.boxY + 84, this.boxX + 110, this.boxY + 84);
      g.drawImage(this.arrowImages2[3], this.boxX + 11, this.boxY + 86, 20);
      int baseLevel = this.boardLogic.splitDigits(this.thresholds, this.baseValue);

      for (int digit = 0; digit < baseLevel + 1; digit++) {
         g.drawImage(this.ballImages[this.thresholds[digit]], this.boxX + 109 - 6 * digit, this.boxY + 39, 40);
      }

      int costLevel = this.boardLogic.splitDigits(this.thresholds, this.cost);

      for (int digit = 0; digit < costLevel + 1; digit++) {
         g.drawImage(this.keyArtImages[this.thresholds[digit]], this.boxX + 109 - 6 * digit, this.boxY + 53, 40);
      }

      int counterLevel = this.boardLogic.splitDigits(this.thresholds, this.counterA);

      for (int digit = 0; digit < counterLevel + 1; digit++) {
         g.drawImage(this.ballImages[this.thresholds[digit]], this.boxX + 109 - 6 * digit, this.boxY + 67, 40);
      }

      for (int row = 0; row < 2; row++) {
         g.drawImage(this.arrowImages2[row + 4], this.boxX + 70, this.boxY + 62 - 12 * row, 20);
      }

      // The final total is baseValue - cost + counterA + amount*2000; for example 10000 - 4000 +
      // 500 + 2*2000 = 10500.
      int total = this.baseValue - this.cost + this.counterA + this.amount * 2000;
      int totalLevel = this.boardLogic.splitDigits(this.thresholds, total);

      for (int digit = 0; digit < totalLevel + 1; digit++) {
         g.drawImage(this.numberIcons[this.thresholds[digit]], this.boxX + 109 - 6 * digit, this.boxY + 94, 40);
      }

      g.setColor(0);
      this.drawFooter(g, "继续", "明细列表");
   }

   private void handleSelectKey() {
      if (this.keyCode == -3) {
         this.controller.play2(8, 0);
         // Left and right move the selected row's choice through 0..3, clamped at both ends;
         // hitting a bound returns early.
         this.handStates[this.selectedRow]--;
         if (this.handStates[this.selectedRow] == -1) {
            this.handStates[this.selectedRow] = 0;
            return;
         }
      } else if (this.keyCode == -4) {
         this.controller.play2(8, 0);
         this.handStates[this.selectedRow]++;
         if (this.handStates[this.selectedRow] == 4) {
            this.handStates[this.selectedRow] = 3;
            return;
         }
      } else if (this.keyCode == -5 || this.keyCode == -6 || this.keyCode == 53) {
         switch (this.panelState) {
            case 0:
               if (this.selectedRow == 0) {
                  // Row 0 is accepted only if the balance covers the chosen price and costLimit is
                  // non-zero.
                  if (this.balance >= this.priceTable[this.selectedRow][this.handStates[this.selectedRow]] && this.costLimit != 0) {
                     this.chosenFlags[0] = 1;
                     this.panelState = 1;
                     this.hintValue = this.iconIndex;
                     this.dayCount = this.costLimit;
                     this.savedBalance = this.balance;
                     int payment;
                     // When costLimit is below the price, only costLimit is charged and the choice
                     // snaps to the tier of 0, 5000, 10000 or 15000 that equals costLimit; any
                     // other costLimit leaves the choice unchanged.
                     if (this.costLimit < this.priceTable[this.selectedRow][this.handStates[this.selectedRow]]) {
                        payment = this.costLimit;
                        if (this.costLimit == 0) {
                           this.handStates[this.selectedRow] = 0;
                        } else if (this.costLimit == 5000) {
                           this.handStates[this.selectedRow] = 1;
                        } else if (this.costLimit == 10000) {
                           this.handStates[this.selectedRow] = 2;
                        } else if (this.costLimit == 15000) {
                           this.handStates[this.selectedRow] = 3;
                        }
                     } else {
                        payment = this.priceTable[this.selectedRow][this.handStates[this.selectedRow]];
                     }

                     this.costLimit -= payment;
                     if (this.costLimit < 0) {
                        this.costLimit = 0;
                     }

                     this.balance -= payment;
                     this.deltas[0] = payment;
                     // When iconIndex reaches 0 at the same moment costLimit is used up, both are
                     // reset to 11 and 50000, and the following decrement leaves iconIndex at 10.
                     if (this.iconIndex <= 0 && this.costLimit > 0) {
                        this.eventFlag = 1;
                     } else if (this.iconIndex == 0 && this.costLimit == 0) {
                        this.iconIndex = 11;
                        this.costLimit = 50000;
                     }

                     this.iconIndex--;
                     this.selectedRow++;
                     this.controller.play2(7, 0);
                     return;
                  }

                  // With costLimit already 0 and iconIndex not below zero, row 0 still advances
                  // with a zero charge even when the balance is short.
                  if (this.costLimit == 0 && this.iconIndex > -1) {
                     this.deltas[0] = 0;
                     if (this.iconIndex == 0 && this.costLimit == 0) {
                        this.iconIndex = 11;
                        this.costLimit = 50000;
                     }

                     this.iconIndex--;
                     this.chosenFlags[0] = 1;
                     this.panelState = 1;
                     this.handStates[this.selectedRow] = 0;
                     this.controller.play2(7, 0);
                     this.selectedRow++;
                     return;
                  }

                  this.controller.play2(2, 0);
                  return;
               }

               if (this.selectedRow == 1) {
                  if (this.balance >= this.priceTable[this.selectedRow][this.handStates[this.selectedRow]]) {
                     this.chosenFlags[1] = 1;
                     this.panelState = 1;
                     this.levelValue2 = this.difficulty;
                     this.savedBalance = this.balance;
                     this.balance -= this.priceTable[this.selectedRow][this.handStates[this.selectedRow]];
                     this.deltas[1] = this.priceTable[this.selectedRow][this.handStates[this.selectedRow]];
                     // The choices 0..3 shift difficulty by -2..+1; the result is capped at 10,
                     // and reaching 0 or below raises eventFlag without any clamp.
                     int[] adjust = new int[]{-2, -1, 0, 1};
                     this.difficulty += adjust[this.handStates[this.selectedRow]];
                     if (this.difficulty > 10) {
                        this.difficulty = 10;
                     } else if (this.difficulty <= 0) {
                        this.eventFlag = 1;
                     }

                     this.selectedRow++;
                     this.controller.play2(7, 0);
                     return;
                  }

                  this.controller.play2(2, 0);
                  return;
               }
               break;
            case 2:
               // In state 2 a pending eventFlag sends the panel to state 3 and is cleared before
               // it can act a second time.
               if (this.selectedRow == 1) {
                  if (this.eventFlag == 1) {
                     this.panelState = 3;
                     this.eventFlag = 0;
                  } else {
                     this.panelState = 0;
                     this.resetTick();
                  }

                  return;
               }

               if (this.selectedRow == 2) {
                  if (this.eventFlag == 1) {
                     this.panelState = 3;
                     this.eventFlag = 0;
                     return;
                  }

                  this.controller.play2(6, 0);
                  this.panelState = 0;
                  this.pendingState = 17;
                  this.selectedRow = 0;
                  this.resetTick();
               }
            // The selectedRow 2 path above falls through into this break, so it never reaches case
            // 3.
            case 1:
            default:
               break;
            case 3:
               this.loadAssets(4);
               this.pendingState = 20;
               this.controller.play2(9, 0);
         }
      } else if (this.keyCode == -7) {
         switch (this.panelState) {
            case 0:
               this.controller.play2(6, 0);
               this.savedState = this.pendingState;
               this.pendingState = 19;
            // The right soft key opens state 19 only from panel state 0; other panel states ignore
            // it.
            default:
         }
      }
   }
}
