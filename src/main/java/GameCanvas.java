/*
 * Runs a day-by-day delivery game on a fixed 176x208 full screen: the player walks four joined 6x6
 * boards, buys six kinds of stock, serves orders that appear on houses, and after each day settles
 * rent, health, lessons and speed. One integer, gameState, picks both the key handler in
 * dispatchState and the screen in drawState. keyPressed only stores the key code, and the thread
 * in run() applies it, requests a repaint and sleeps frameDelay ms. Game time moves forward inside
 * painting: the play-related draw methods call updateOrders to spawn, age and count entries of
 * orders, which are mirrored as cell values in the boardGrid tables that handleMove reads, and
 * drawStatusBar moves the clock whose end-of-day code paintGame acts on. Images load in groups
 * from .dat resources through loadAssets and are released with clearImages around screen changes,
 * and saveGameState, loadGameState and the settings pair keep state in record stores as fixed int
 * slots.
 */
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Extends the FullCanvas class of the Nokia UI API, so the canvas covers the whole display and
 * receives the soft keys as ordinary key codes. As a Runnable it supplies the loop that start()
 * runs on its own thread, while paint and keyPressed are called by the system on its event thread.
 */
public class GameCanvas extends FullCanvas implements Runnable {

	// Key codes - Nokia soft and direction keys
	public static final int UP_KEY = -1;
	/**
	 * The direction, fire and soft keys arrive as negative codes. Every handler compares keyCode
	 * directly with these values, so they must match the codes the device sends.
	 */
	public static final int LEFT_KEY = -3;
	public static final int RIGHT_KEY = -4;
	public static final int DOWN_KEY = -2;
	public static final int FIRE_KEY = -5;
	/**
	 * SOFT_LEFT_KEY usually confirms or opens a menu, and SOFT_RIGHT_KEY usually backs out, skips
	 * or opens the detail panel, depending on which handler gameState selects.
	 */
	public static final int SOFT_LEFT_KEY = -6;
	public static final int SOFT_RIGHT_KEY = -7;

	// Numeric keys
	public static final int KEY_NUM0 = 48;
	/**
	 * The numeric keys use their character codes, so KEY_NUM1 is '1' (49) and each digit adds one.
	 * handleOrderKey relies on keys 1 to 6 to pick item slots 0 to 5.
	 */
	public static final int KEY_NUM1 = 49;
	public static final int KEY_NUM2 = 50;
	public static final int KEY_NUM3 = 51;
	public static final int KEY_NUM4 = 52;
	public static final int KEY_NUM5 = 53;
	public static final int KEY_NUM6 = 54;
	public static final int KEY_NUM7 = 55;
	public static final int KEY_NUM8 = 56;
	public static final int KEY_NUM9 = 57;
	/**
	 * The '*' key only toggles minimapHidden in handleMove, which hides or shows the minimap that
	 * drawStatusBar draws.
	 */
	public static final int KEY_STAR = 42;
	/**
	 * Key code 35 is '#'. In handleMove and handleShopKey the '#' key opens state 11 or reverts
	 * the pending purchase.
	 */
	public static final int KEY_POUND = 35;
	/**
	 * The font is static, so every canvas instance shares it.
	 */
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/** 在状态0时被隐藏 */
	private boolean hidden = false;
	/**
	 * Full-screen picture that drawIntro draws once introFrame reaches 20. It is loaded in the
	 * constructor from /l.png and stays null if that load throws.
	 */
	Image logoImage;
	Image splashImage;
	/**
	 * Marker that drawOrders draws for an order with 2000 ms or less of lifetime left. It is read
	 * from the order resource and released with image group 2.
	 */
	Image orderMarkLate;
	/**
	 * Drawn centred by drawIntro during the first 19 intro frames. It is loaded in the constructor
	 * from /m.png.
	 */
	Image menuImage;
	/**
	 * Helper whose splitDigits call fills the shared digits array least significant digit first
	 * and returns the index of the highest digit. Every multi-digit number on screen goes through
	 * it.
	 */
	DigitDecomposer digitDecomposer;
	/**
	 * Plays, stops and enables sound. It is created before loadSettings runs, because loadSettings
	 * switches it on or off from the saved setting.
	 */
	SoundPlayer soundPlayer;
	/**
	 * Game-time clock that drawStatusBar advances. startDay clears its hour, minute and state
	 * fields, and loadGameState clears its state.
	 */
	GameClock clock;
	/**
	 * Owning application, used only to end the program when the main-menu exit entry is chosen.
	 */
	Midlet midlet;
	Display display;
	/**
	 * Ten digit images for the settlement pages, loaded with group 3 and released by
	 * clearImages(3).
	 */
	Image[] settleDigits;
	/**
	 * Eleven digit images from the order resource. Index 10 lets a count of 10, or the price 1000
	 * (1000/100), be drawn as a single image.
	 */
	Image[] digitImages;
	Image cursorImage;
	Image frameImage;
	Image panelImage;
	Image[] iconImages;
	Image titleImage;
	Image arrowImage;
	Image boxImage;
	Image barImage;
	Image barFillImage;
	Image pauseImage;
	Image dialogImage;
	Image[] numberImages;
	Image[] smallDigitImages;
	Image[] scoreDigitImages;
	Image[] bombImages;
	Image starImage;
	Image[] explodeImages;
	Image[] sparkImages;
	Image[] comboImages;
	Image[] levelImages;
	Image[] lifeImages;
	Image[] effectImages;
	Image[] rowIcons;
	Image[] itemIcons;
	Image[] heroImages;
	Image[] enemyImages;
	Image[] tileImages;
	Image[] cellImages;
	Image[] blockImages;
	Image[] markerImages;
	Image[] columnImages;
	Image[] glowImages;
	Image[] bonusImages;
	Image[] badgeImages;
	Image[] flagImages;
	Image[] medalImages;
	Image[] leftArrowImages;
	Image[] rightArrowImages;
	Image[] upArrowImages;
	Image[] downArrowImages;
	Image[] introImages;
	Image[] faceImages;
	Image[] loadingFrames;
	Image[] clockImages;
	Image clockImage;
	Image topBarImage;
	Image resultImage;
	Image winImage;
	Image loseImage;
	Image clearImage;
	Image helpImage;
	Image helpBackImage;
	Image helpNextImage;
	Image helpTitleImage;
	Image helpCloseImage;
	Image helpArrowImage;
	Image helpStarImage;
	Image helpCursorImage;
	Image rightKeyIcon;
	Image leftKeyIcon;
	Image blinkIcon;
	Image selectImage;
	Image levelSelectImage;
	Image difficultyImage;
	Image[] helpPageImages;
	Image[] optionIcons;
	Image[] smallDigits;
	Image[] characterImages;
	Image[] ringImages;
	Image[] waveImages;
	Image[] trailImages;
	Image shadowImage;
	Image lockImage;
	int lastKey;
	int keyState;
	// Estados y flags
	int panelState = -1;

	// Game states
	final int stateLogo;
	/**
	 * Each of these names is set once in the constructor. The switches in dispatchState and
	 * drawState and the handlers compare gameState with plain numbers, so these fields only record
	 * which number belongs to which screen.
	 */
	final int stateTitle;
	final int stateMainMenu;
	final int stateStory;
	final int stateLevelSelect;
	final int stateCharacterIntro;
	final int stateOptionScreen;
	final int statePlay;
	final int stateShop;
	final int stateGameMenu;
	final int stateOrder;
	final int stateStatus;
	final int stateGameComplete;
	final int stateHelp;
	final int stateDaySummary;
	final int stateDayAccounts;
	final int stateShopPage1;
	final int stateShopPage2;
	final int stateLedger;
	final int stateAttributes;
	final int stateBadEnding;
	final int stateGoodEnding;
	final int stateHuntTutorial;
	final int stateHuntReward;
	final int stateErrand;

	/**
	 * Single generator for order houses, item picks and amounts, reaction frames, event kinds, bag
	 * spots and the event cursor jitter.
	 */
	Random random;
	/**
	 * Game-loop thread, created anew by each call to start().
	 */
	Thread thread;
	/**
	 * Loop flag read by run(). stop() clears it, and the loop ends after it finishes its current
	 * pass and sleep.
	 */
	boolean running;
	/**
	 * Column and row of the order cell the player bumped into. handleMove stores them before
	 * stepping the cursor back; drawOrderPanel uses them to find the order, and handleOrderKey
	 * uses them to clear that grid cell.
	 */
	int orderRow;
	int orderCol;
	/**
	 * Player cell on the current 6x6 board. The grid lookups index row first, and drawPlayer
	 * places the sprite at boardX + 29*col, boardY + 32*row.
	 */
	int playerRow;
	int playerCol;
	/**
	 * Direction of the last move: 0 up, 1 down, 2 right, 3 left. drawPlayer picks the sprite pair
	 * from it.
	 */
	int facing;
	boolean paused;
	/**
	 * Walk animation frame, 0 or 1. It toggles once per handled key, through animDirty.
	 */
	int walkFrame;
	/**
	 * Running grade of the current serve. Each met item slot adds one and each unmet slot takes
	 * one away; afterwards -4 or 4 replace it for an empty or over-filled hand-over. It is reset
	 * to 0 when the order panel closes.
	 */
	int serveResult;
	/**
	 * Value that clock.advance returned on the frame it ran, otherwise 0. paintGame ends the day
	 * when it reads 3.
	 */
	int clockStatus;
	/**
	 * Rotating customer kind 0 to 3, written into field 12 of each spawned order.
	 */
	int nextCustomer;
	/**
	 * While this is nonzero, updateOrders skips spawnOrder. paintGame clears it at the end of the
	 * day, and startDay resets it.
	 */
	int spawnStopped;
	/**
	 * Page of the current dialog (hunt tutorial, hunt reward or errand). It indexes the text
	 * tables, and each handler sets it back to 0 when the dialog closes.
	 */
	int dialogPage;
	int pauseTicks;
	int wonFlag;
	int roundCount;
	int levelBonus;
	int scoreBase;
	int chainCount;
	int extraLives;
	/**
	 * Per-item limit on bought stock, also shown in the shop and order panels. It is taken from a
	 * five-entry table by speed.
	 */
	int stockCap;
	/**
	 * Holds -1 while an event started by a lesson purchase is active and 3 when none is.
	 * paintEvents draws event effects only at -1.
	 */
	int eventState;
	/**
	 * Lesson level divided by 3 at the last event. handleSecondShopPageKey rolls a new event only
	 * once lessonLevel/3 goes past it.
	 */
	int lastEventStep;
	int gridSize;
	/**
	 * Kind of the active event: 0 and 1 are errands that open the errand dialog, 2 is the bag
	 * hunt, and -1 means none.
	 */
	int eventKind;
	/**
	 * State to return to from the option screens (state 6) and from the detail panel (state 19).
	 */
	int savedState;
	int posX;
	int posY;
	/**
	 * Shop item 0 to 5 under the cursor. shopRow is its position on screen and shopScroll is the
	 * first visible item; the up and down keys move all three together, so shopItem stays equal to
	 * shopScroll + shopRow.
	 */
	int shopItem;
	/**
	 * Help page 0 to 5 shown by option screen 1. The left and right keys wrap it around.
	 */
	int helpPageIndex;
	/**
	 * Together with savedCol and previousBoard, this is the position before the current key. It is
	 * restored when the move is blocked.
	 */
	int savedRow;
	/**
	 * Cost of units added in the shop but not yet confirmed. On confirm it is charged to balance
	 * and added to spent; '#' clears it.
	 */
	int bill;
	public int hoverIndex;
	/**
	 * Money on hand. Shop purchases, settlement rows, serves and bag pickups change it, and it is
	 * saved in slot 4.
	 */
	int balance;
	/**
	 * Balance at the start of the day. The summary mood and the account totals are measured
	 * against it, and handleLedgerKey sets it from balance before a new day.
	 */
	int startBalance;
	int moveCount;
	int level;
	/**
	 * Milliseconds left until spawnOrder may place the next order. It drops by frameDelay each
	 * frame and is set back to spawnInterval after each try.
	 */
	int spawnTimer;
	/**
	 * Wait in ms at the start of the day before orders appear. While it is not negative,
	 * updateOrders only counts it down and no order marks are drawn.
	 */
	int spawnDelay;
	/**
	 * Value that spawnTimer is reset to. resetState and applyLevelDifficulty set it, and it is
	 * saved in slot 23.
	 */
	int spawnInterval;
	/**
	 * Static game time, hour first and then the second field, passed to clock.advance as its
	 * output array. startDay sets it to 8 and 0, and loadGameState keeps the hour within 8 to 9.
	 */
	static int[] clockTime = new int[2];
	/**
	 * Lifetime in ms given to each new order. With frameDelay 200, the starting 11000 lasts about
	 * 56 frames.
	 */
	int orderLifetime;
	boolean handVisible;
	/**
	 * Health, changed by the second settlement row and capped at 10. Reaching 0 or less queues the
	 * bad-ending text.
	 */
	int health;
	/**
	 * Rent still owed in the current period. The first settlement row pays it down, and when it
	 * and rentDays both reach 0 a new period of 50000 starts.
	 */
	int rentOwed;
	/**
	 * Days left to clear rentOwed. Each confirm on the rent row takes one away, and the value
	 * indexes the eleven dayDigits images.
	 */
	int rentDays;
	int dayStep;
	/**
	 * Day counter starting at 1. Each lesson purchase adds one, the lesson and attribute panels
	 * show 41 minus it, and day 40 triggers the check for an unfinished lesson level.
	 */
	int dayNumber;
	/**
	 * Phase of the bag cycle in updateBagHunt: 0 places a bag, 1 shows it, 2 clears it and 3 is a
	 * short wait.
	 */
	int bagPhase;
	/**
	 * Frame countdown used in bag phases 1 and 3.
	 */
	int bagTimer;
	/**
	 * Row of orders shown in the order panel. updateBagHunt also stores its chosen table row here,
	 * so the two features share this field.
	 */
	int selectedOrder;
	/**
	 * Tenths of the serve time used, 0 to 10, derived from progressCount.
	 */
	int progress;
	/**
	 * Set to 1 once the player confirms, which stops the serve-time bar.
	 */
	int progressStarted;
	/**
	 * Frames spent in the order panel, counted up to serveTimeLimits[serveTimeLevel].
	 */
	int progressCount;
	int scoreX;
	int scoreY;
	int savedRentDays;
	int savedRentOwed;
	/**
	 * Set to 1 when a settlement purchase leaves rent unpaid after its days run out, drops health
	 * to 0 or below, or leaves the lesson level short on day 40. The next confirm in panelState 2
	 * opens text panel 3, and confirming that panel leads to the bad ending.
	 */
	int badEndingPending;
	int hintCount;
	/**
	 * Lesson level before the current purchase, shown while the purchase animates.
	 */
	int savedLessonLevel;
	int savedSlot;
	int[][] board;
	int savedPick;
	/**
	 * Lesson level 0 to 20, raised by the third settlement row. At 20 the ledger leads to the good
	 * ending, and applyLevelDifficulty sets the day's limits from it.
	 */
	int lessonLevel;
	int[][] markBoard;
	int fadeStep;
	int scoreValue;
	/**
	 * Board 0 to 3 being shown: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, as the
	 * edge crossings in handleMove and the minimap layout both show.
	 */
	int currentBoard;
	int[] columnHeights;
	int[] columnOffsets;
	int selectedCol;
	/**
	 * Highlighted row 0 to 2 among the three visible shop rows.
	 */
	int shopRow;
	int lastFrame;
	int comboCount;
	int comboTimer;
	int score;
	int highScore;
	int targetScore;
	int timeLeft;
	int timeLimit;
	int lives;
	int stage;
	int levelIndex;
	int itemCount;
	int itemTimer;
	int shakeTimer;
	int shakeOffset;
	int messageTimer;
	int[] dropOffsets;
	int[] dropSpeeds;
	int explodeTimer;
	int explodeFrame;
	/**
	 * Width and height of the clip that reveals the title. drawWipeIn grows them by 11 and 13
	 * pixels per frame until they pass the canvas size.
	 */
	int wipeWidth;
	int wipeHeight;
	int[] digitBuffer;
	int digitCount;
	int[] scoreDigits;
	int countdown;
	/**
	 * Loading animation frame, 0 to 2.
	 */
	int loadingFrame;
	int[] comboDigits;
	/**
	 * Offset 0 to 115 of the highlight window in drawScrollingBanner.
	 */
	int bannerScroll;
	int[] levelScores;
	/**
	 * Count of frames drawn by drawIntro. At 20, run() loads the assets.
	 */
	int introFrame;
	int menuTop;
	int menuOffset;
	int helpPage;
	int helpLine;
	int optionIndex;
	int soundLevel;
	int musicLevel;
	int vibrateFlag;
	int selectRow;
	int selectCol;
	int[] recordData;
	int recordId;
	int recordCount;
	/**
	 * Store handle shared by the load and save methods. Each method sets it back to null after
	 * closing.
	 */
	RecordStore recordStore;
	RecordEnumeration recordEnum;
	int[][] levelTable;
	int matchCount;
	int removedCount;
	int[] matchList;
	int emptyX;
	int emptyY;
	public int[][] ballX;
	public int[][] ballY;
	public int[][] ballColors;
	public int[][] ballStates;
	int[][] effectX;
	int[][] effectY;
	int[][] effectFrames;
	int[][] effectTypes;
	String[] titleTexts;
	String[] menuItems;
	String[] difficultyNames;
	private String[] levelNames;
	public String[] hintTexts;
	/**
	 * Loop counter 0 to 100, advanced once per pass of run(). drawStatusBar advances the clock on
	 * passes where it is a multiple of 3.
	 */
	private int loopTick;
	// Flag de loading
	private boolean loading;
	/**
	 * Blink counter shared by the minimap border and the hunt tutorial frame. paintStory also
	 * writes 4 or 5 into it.
	 */
	private int blinkPhase;
	private int introStep;
	private int holdTimer;
	private int repeatTimer;
	private int exitTimer;

    /**
     * 游戏的主画布类
     */

    Image[] images;

    /** 当前游戏状态，-1 表示尚未初始化 */
    int gameState = -1;

    /**
     * State numbers 0 to 24, copied into the state name fields by the constructor.
     */
    final int cell0 = 0x000;
    final int cell1 =0x001;
    final int cell2 =0x002;
    final int cell3 =0x003;
    final int cell4 =0x004;
    final int cell5 =0x005;
    final int cell6 =0x006;
    final int cell7 =0x007;
    final int cell8 =0x008;
    final int cell9 =0x009;
    final int cell10 =0x00a;
    final int cell11 =0x00b;
    final int cell12 =0x00c;
    final int cell13 =0x00d;
    final int cell14 =0x00e;
    final int cell15 =0x00f;
    final int cell16=0x010;
    final int cell17=0x011;
    final int cell18=0x012;
    final int cell19=0x013;
    final int cell20=0x014;
    final int cell21=0x015;
    final int cell22=0x016;
    final int cell23=0x017;
    final int cell24=0x018;
    final int kind0=0x000;
    final int kind1=0x001;
    final int kind2=0x002;
    final int kind3=0x003;
    final int minValue=0x004;
    final int kind5=0x005;
    final int mode0=0x000;
    final int mode1=0x001;
    final int mode2=0x002;
    // Constantes
    final int capacity=0x003;
    final int mode4=0x004;
    final int mode5=0x005;
    final int mode6=0x006;
    final int mode7=0x007;
    final int mode8=0x008;
    final int mode9=0x009;
    final int mode10=0x00a;
    final int modeNone=-1;
    final int zeroMode=0x000;
    final int maxLevel=0x000;
    final int unitOne=1;
    final int offsetA=-6;
    final int offsetB=-7;

    /**
     * Sleep per loop pass in ms. It is also the step by which spawnDelay, spawnTimer and order
     * lifetimes shrink each played frame, so changing it changes both the frame rate and the pace
     * of the game.
     */
    int frameDelay = 200;

    /**
     * Resource opened by openResource and read by readImage. Only one stream is open at a time.
     */
    InputStream inputStream = null;

    boolean busy = false;

    /**
     * Sound-effect setting, 1 for on. It is stored in slot 1 of the settings record.
     */
    int sfxVolume = 1;

    /**
     * Music setting, 1 on and 0 off, changed by option screen 2. It is stored in slot 0 of the
     * settings record and applied to soundPlayer by loadSettings.
     */
    int musicVolume = 1;

    int rowHeight = 18;

    /**
     * Shared animation state for nextTick: [0] counts calls within a frame and [1] holds the
     * frame. Every screen uses the same pair, so screens call resetTick when an animation starts.
     */
    int[] tickState = new int[2];

    int counter;

    int stepSize = 2;

    /**
     * Four slots, the same length as rowsDone and rowSteps.
     */
    int[] boardOrderCounts = new int[4];  

    /**
     * Count of failed or expired orders. It drives the satisfaction bar, good serves lower it, and
     * a value above 21 ends the run in the bad ending.
     */
    int dissatisfaction = 0;

    /**
     * Nine slots.
     */
    // 数字拆分缓冲
    int[] digits = new int[9];

    int lastCardCount = 0;

    boolean roundOver = false;

    /**
     * Shop counts per item that are not yet confirmed. drawShop seeds them from stock, the arrow
     * keys change them, and confirm copies them into stock.
     */
    int[] shopCounts = new int[6];

    /**
     * Units of each of the six items the player carries. Serving moves them into handedCounts, and
     * startDay empties them, so unsold stock does not carry over to the next day.
     */
    int[] stock = new int[6];

    /**
     * Six entries, one for each slot of shopCounts and stock.
     */
    int[] prices = {100, 200, 300, 400, 600, 1000};

    /**
     * Bags picked up in the current hunt. Each is worth 2000 in balance and in the day's totals.
     */
    int bagsFound;

    /**
     * Money taken from serves this day. startDay resets it.
     */
    int earned = 0;

    /**
     * Twenty-eight order houses, each {column, row, taken flag, board}. spawnOrder sets the flag
     * to -1 while an order sits there, and drawOrders clears it when that order is released.
     */
    int[][] houses = { {4, 1, 0, 0}, {4, 2, 0, 0}, {0, 4, 0, 0}, {1, 4, 0, 0}, {2, 4, 0, 0}, {3, 4, 0, 0}, {0, 0, 0, 1}, {3, 0, 0, 1}, {1, 2, 0, 1}, {1, 3, 0, 1}, {4, 3, 0, 1}, {0, 5, 0, 1}, {1, 5, 0, 1}, {2, 5, 0, 1}, 
            {0, 0, 0, 2}, {4, 0, 0, 2}, {2, 2, 0, 2}, {5, 2, 0, 2}, {5, 3, 0, 2}, {1, 5, 0, 2}, {4, 5, 0, 2}, {5, 5, 0, 2}, {2, 0, 0, 3}, {1, 2, 0, 3}, {3, 2, 0, 3}, {5, 3, 0, 3}, {1, 4, 0, 3}, {3, 4, 0, 3}
    };

    int baseAmount = 5000;

    /**
     * Fifteen order slots of 14 ints each. Field 0 is the state (its own index when active, -1
     * free, -2 expired), 1 the house row, 2 the board, 3 the time left, 4 the column, 5 the row, 6
     * to 11 three (item, amount) pairs, 12 the customer kind and 13 the errand flag.
     */
    int[][] orders = new int[15][14];

    /**
     * Number of order slots in use, indexed by maxOrdersLevel. Every entry is 15, the full size of
     * orders.
     */
    int[] maxOrders = {15, 15, 15, 15, 15};

    /**
     * Upper bound on each ordered amount, chosen by amountRange. Entry 0 allows only 1, entry 1
     * allows 1 or 2, and entry 2 allows 1 to 3.
     */
    int[] amountRanges = {1, 2, 3};

    /**
     * Flag per settlement row 0 to 3, set when that row is bought this day. A set flag covers the
     * row's step slots.
     */
    int[] rowsDone = {0, 0, 0, 0};

    /**
     * Chosen step 0 to 3 for each settlement row. It picks the price column in rowPrices and the
     * size of the effect.
     */
    int[] rowSteps = {0, 0, 0, 0};

    /**
     * Current bag position as {column, row, board}.
     */
    int[] bagSpot = {0, 0, 0};

    /**
     * Units handed to the current customer per item. Keys 1 to 6 fill it, and it is cleared when
     * the panel closes.
     */
    int[] handedCounts = new int[6];

    /**
     * Five limits falling from 100 to 40, one for each of the five maxOrders slots.
     */
    int[] serveTimeLimits = {100, 80, 60, 50, 40};

    /**
     * Sale price per item, paid for each unit up to the amount ordered. For item 0 that is 200,
     * against a buying price of 100.
     */
    int[] salePrices = {200, 400, 500, 700, 1000, 2000};

    int[] stockCounts = new int[20];

    /**
     * Price per settlement row and step: row 0 is rent, 1 health, 2 lessons and 3 speed. Step 0 is
     * free in every row.
     */
    int[][] rowPrices = {{0, 5000, 10000, 15000}, {0, 4000, 10000, 30000}, {0, 5000, 10000, 15000}, {0, 4000, 10000, 30000}};

    /**
     * Amount paid on each settlement row, listed by the ledger.
     */
    int[] payments = new int[4];

    /**
     * The four public 6x6 grids below use -1, 0 and 2 only; the four 6x6 grids after them use -1
     * and small non-negative values.
     */
    public int[][] boardGrid0 = {{0, 0, 0, 0, 0, 0}, {-1, -1, 2, 2, -1, 0}, {-1, -1, -1, -1, -1, 0}, {-1, -1, -1, -1, -1, 0}, {-1, -1, -1, -1, -1, 0}, {0, 0, 0, 0, 0, 0}};

    public int[][] boardGrid1 = {{-1, -1, -1, -1, 0, 0}, {0, 0, 0, -1, -1, 0}, {-1, -1, -1, -1, -1, 0}, {-1, -1, -1, -1, -1, 0}, {0, 0, 0, 0, 0, 0}, {-1, -1, -1, 0, 2, 2}};

    public int[][] boardGrid2 = {{-1, -1, -1, 0, -1, -1}, {0, 0, 0, 0, 0, 0}, {-1, 0, -1, -1, -1, -1}, {-1, 0, 2, 2, -1, -1}, {0, 0, 0, 0, 0, 0}, {-1, -1, -1, -1, -1, -1}};

    public int[][] boardGrid3 = {{2, 2, -1, 0, -1, -1}, {0, 0, 0, 0, 0, 0}, {0, -1, -1, -1, 0, -1}, {0, 0, -1, -1, 0, -1}, {0, -1, -1, -1, 0, 0}, {0, 0, 0, 0, 0, -1}};

    /**
     * Tile image index per cell of board 0, or -1 for none. drawBackground lays these tiles over
     * the base tile.
     */
    int[][] boardTiles0 = {{-1, -1, -1, -1, -1, -1}, {16, 17, 0, 1, 4, 8}, {-1, 12, -1, -1, 5, -1}, {-1, -1, -1, 13, 6, -1}, {7, 4, 7, 4, 12, 8}, {-1, -1, -1, 9, -1, -1}};

    int[][] boardTiles1 = {{6, 14, 15, 7, -1, -1}, {-1, -1, -1, 13, 13, -1}, {13, 4, 7, 12, 5, -1}, {5, 6, 10, 11, 4, -1}, {-1, -1, -1, -1, -1, -1}, {4, 5, 6, -1, 0, 1}};

    int[][] boardTiles2 = {{6, 19, 18, -1, 6, 13}, {-1, -1, -1, -1, -1, -1}, {4, -1, 10, 11, 13, 4}, {6, -1, 0, 1, 13, 7}, {-1, -1, -1, -1, -1, -1}, {12, 7, 12, 13, 7, 4}};

    int[][] boardTiles3 = {{0,1,4,-1,4,13},{-1,-1,-1,-1,-1,-1},{-1,6,7,5,-1,13},{-1,-1,13,4,-1,6},{-1,7,10,11,-1,-1},{-1,-1,-1,-1,-1,12}};

    String[] keyLabels = {"#a", "#b", "#c", "#d", "#e", "#f", "#g", "#h", "#i", "#j", "#k", "#l", "#m", "#n", "#o", "#p"};

    String[] symbols = {"!", "@", "#", "$", "%", "^", "&", "*", "!a", "!b", "!c", "!d", "!e", "!f", "!g", "!h"};

    /**
     * Index 3 is the text shown while the game is being saved.
     */
    String[] confirmTexts = { "返回主菜单", "1.确认", "2.取消", "存储中", "-ok-"};

    /**
     * Headings of the six help pages, indexed by helpPageIndex.
     */
    private String[] helpTitles = { "=操作方法=", "=出售牛奶=", "=购买牛奶=", "=游戏规则=", "=游戏规则=", "=游戏规则="};

    /**
     * Thirty lines in blocks of about five, one block per heading in helpTitles; empty strings pad a
     * block to keep that spacing.
     */
    private String[] helpPages = { "呼出菜单：左软键", 
                                                      "移动：方向键或数", 
                                                      "　　字键2,4,6,8", 
                                                      "小地图：　*号键", 
                                                      "状态信息：#号键", 
                                                      "1~6键：选奶产品", 
                                                      "确定键：出售", 
                                                      "", 
                                                      "", 
                                                      "", 
                                                      "上/下键：选择种类", 
                                                      "左/右键：选择数量", 
                                                      "确定键：选择购买", 
                                                      "数字7键：全部购买", 
                                                      "#号键：取消购买",
                                                      "通过屋顶上的叹号", 
                                                      "或地图上的数字找", 
                                                      "到有需求的房子，", 
                                                      "并且在最短的时间", 
                                                      "内正确地卖给顾客", 
                                                      "需要的奶产品。", 
                                                      "送奶时间是早上8", 
                                                      "点到10点，当天没", 
                                                      "有卖完的牛奶不能", 
                                                      "保留到第二天出售。", 
                                                      "屏幕下方的进度条", 
                                                      "代表顾客的满意度", 
                                                      "，如果成功送货会", 
                                                      "使它增长，否则也", 
                                                      "会减少。" };

    /**
     * Lines shown by option screen 6.
     */
    private String[] linkLines = {"查看由《星河软件", 
                                  "》提供的经典手机", 
                                  "游戏。需要网络连", 
                                  "接，是否连接？只", 
                                  "收GPRS数据流量费"};

    /**
     * Fourteen lines that story panel 0 scrolls upwards.
     */
    public String[] storyLines = { "美丽的后街村里有", 
                                  "个叫小强的男孩，", 
                                  "他梦想着自己有朝", 
                                  "一日能够成为一名", 
                                  "画家。虽然男孩的", 
                                  "家里很穷，但是身", 
                                  "边有疼爱他的爷爷", 
                                  "和可爱的小狗帕特", 
                                  "，他感到很幸福。", 
                                  "突然有一天，爷爷", 
                                  "因为劳累过度病倒", 
                                  "了，为了给爷爷看", 
                                  "病，小强开始了送", 
                                  "牛奶赚钱的生活。" };

    /**
     * Lines of story panel 1. The first is drawn as a heading with a one-pixel shadow.
     */
    public String[] infoLines = { "**通知**", 
                                  "　　教堂里将举行", 
                                  "美术展览会。欢迎", 
                                  "各位的参与。展览", 
                                  "会时间：40日后" };

    /**
     * Four lines of story panel 2.
     */
    public String[] storyEndLines = { "对了！我可以用美", 
                                     "术展览会的奖金给", 
                                     "爷爷治病。加油!", "" };

    /**
     * Three lines for each mood tier 0 to 4, chosen in paintSummaryPanel.
     */
    public String[][] moodTexts = { {   "这个月怎么熬啊", 
                                     "。爷爷的药费", 
                                     "怎么办。", "" }, 
                                 {   "今天卖的不好。", 
                                     "今天怎么过呀。", "", "" }, 
                                 {   "哎~~ 一天就这", 
                                     "么过去了，也没", 
                                     "挣多少钱 -_-", "" }, 
                                 {   "好了，总算准备", 
                                     "好房租了。再加", 
                                     "把劲吧。", "" }, 
                                 {   "真希望每天卖的", 
                                     "都这么好。得赶", 
                                     "紧回家了。", "" } };

    /**
     * Errand dialog lines for pages 0, 2 and 3. Page 1 reads errandTargets by eventKind instead.
     */
    public String[][] errandTexts = { { "小强~~", 
                                 "帮我送件东西", 
                                 "吧。", }, { "", 
                                 "", "" }, { 
                                 "各十个当作礼", 
                                 "物。位置是标", 
                                 "示出来的" }, { 
                                 "", "地区。那拜托", "你了。" } };

    /**
     * Page 1 of the errand dialog, one row per errand kind, 0 and 1.
     */
    public String[][] errandTargets = { { "给上面村里的韩", 
                                  "少爷送豆奶，酸", 
                                  "奶和乳酪" }, { 
                                  "给隔壁村里的老", 
                                  "婆婆送豆奶，酸", 
                                  "奶和乳酪" } };

    /**
     * Eight pages of three lines for the hunt tutorial.
     */
    public String[][] huntTexts = { { "呜呜....", 
                                "", 
                                "" }, { "您好!", 
                                "有什么事吗?", 
                                "" }, { "小强呀...", 
                                "孩子他爸丢掉了一", 
                                "大笔钱。" }, { "那是我们全家人全", 
                                "部财产啊。", 
                                "小强，你能不能一" }, { "边送牛奶，一边帮", 
                                "助我找钱袋呀？", 
                                "总共有十个。" }, { "小强，每袋给你", 
                                "二千元，拜托你", 
                                "一定要帮我找啊" }, { "地图中用红色边", 
                                "框表示的地方，", 
                                "就会有钱袋。" }, { "不用担心，我", 
                                "一定会找到的。", 
                                "" } };

    /**
     * Two pages for the hunt reward box.
     */
    public String[][] rewardTexts = { { "小强，十个钱袋", 
                                "中，找到的金币", 
                                "金额是", }, { "一定要花在有用", 
                                "的地方啊。", 
                                "" } };

    /**
     * The first settlement page's text panel shows row 0 or 1, and the second page's text panel
     * shows row 3.
     */
    public String[][] badEndingTexts = { { "哎~ ", 
                                 "小强，应该及时支", 
                                 "付房租呀 。", "" }, { 
                                 "爷爷不在了，", 
                                 "你也要坚强的活下", 
                                 "去呀。", "" }, { 
                                 "你要是继续这", 
                                 "样送牛奶的话,", 
                                 "以后不用到我", 
                                 "们村来了。" }, { 
                                 "咳咳咳~~ 小强", 
                                 "啊，美术展览会", 
                                 "要结束了。你怎", 
                                 "么没好好画画呢。" } };

    /**
     * Lines of the good ending.
     */
    public String[] goodEndingTexts = { "小强用奖金给爷爷治",  
                                    "好病后继续刻苦练习",  
                                    "绘画，从此一家人又", 
                                    "过上了幸福的生活。" };

    /**
     * Main menu entry 0 to 5: 0 loads a saved game, 1 starts the story, 2 to 4 open option screens
     * and 5 exits.
     */
    private int menuIndex = 0;

    private boolean dialogShown = false;

    private int scrollOffset = 0;

    private int pageIndex = 0;

    private int tickCount = 0;

    /**
     * Index 0 to 13 into reactionImages, chosen by scoreServedOrder.
     */
    private int reactionFrame = 0;

    /**
     * Frame parity for the bobbing icon in drawStatusBar.
     */
    private int blinkCounter = 0;

    /**
     * Runs on the creating thread before start(). Everything here must be ready before the first
     * paint, which draws state 0 with the four images loaded below.
     */
    public GameCanvas(Midlet midlet, Display display) {
        this.midlet = midlet;
        this.display = display;
        // The named states are the values 0..24 that gameState takes.
        stateLogo = cell0;
        stateTitle = cell1;
        stateMainMenu = cell2;
        stateStory = cell3;
        stateLevelSelect = cell4;
        stateCharacterIntro = cell5;
        stateOptionScreen = cell6;
        statePlay = cell7;
        stateShop = cell8;
        stateGameMenu = cell9;
        stateOrder = cell10;
        stateStatus = cell11;
        stateGameComplete = cell12;
        stateHelp = cell13;
        stateDaySummary = cell14;
        stateDayAccounts = cell15;
        stateShopPage1 = cell16;
        stateShopPage2 = cell17;
        stateLedger = cell18;
        stateAttributes = cell19;
        stateBadEnding = cell20;
        stateGoodEnding = cell21;
        stateHuntTutorial = cell22;
        stateHuntReward = cell23;
        stateErrand = cell24;
        // The layout is fixed at 176x208 (see initLayout).
        baseWidth = 176;
        baseHeight = 208;
        // The helpers must exist before initLayout and loadSettings; loadSettings in particular
        // calls soundPlayer.
        this.clock = new GameClock();
        this.digitDecomposer = new DigitDecomposer();
        this.random = new Random();
        this.soundPlayer = new SoundPlayer(this);
        // The layout must be set before any drawing reads centerX or canvasWidth.
        initLayout();
        // A failure in any of the four reads is swallowed, leaving that image and any after it
        // null.
        try {
            this.menuImage = Image.createImage("/m.png");
            this.splashBottom = Image.createImage("/s.png");
            this.logoImage2 = Image.createImage("/b.png");
            this.logoImage = Image.createImage("/l.png");
        } catch (Exception e3) {
        }
        // Runs after soundPlayer exists, because it enables or disables it.
        loadSettings();
        // Setting 0 last starts the intro. Until now gameState was -1, which draws a plain white
        // screen.
        this.gameState = 0;
    }

    /**
     * Called when the canvas leaves the screen. Play (7) is moved to the game menu (9), so the
     * player comes back to the menu rather than to a game that keeps running.
     */
    public void hideNotify() {
        this.soundPlayer.stopCurrent();
        if (this.gameState == 0) {
            this.hidden = true;
        }
        if (this.gameState == 7) {
            this.gameState = 9;
        }
    }

    /**
     * Music is restarted only when an option screen (state 6) comes back into view.
     */
    public void showNotify() {
        if (this.gameState == 6) {
            this.soundPlayer.replay();
        }
    }

    /**
     * Sets running before the thread starts, so the loop condition holds on its first check.
     */
    public void start() {
        this.running = true;
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * Full-screen game canvas: a game thread calls run(), which applies queued key presses, repaints
     * and sleeps; gameState picks both the key handler and the screen drawn.
     */

    public static final int IDLE_LEVEL = -4;
    /**
     * Checked by run() before it starts the title music once loading finishes.
     */
    private boolean musicStarted = false;
    Image splashBottom;
    Image logoImage2;
    Image[] titleImages;
    Image[] mainMenuFrames;
    Image[] arrowDownImages;
    Image[] mainMenuIcons;
    Image storyImage;
    Image[] frameCorners;
    Image[] arrowUpImages;
    Image[] mapTiles;
    Image[] eventFrames;
    Image[] faceFrames;
    Image[] itemNames;
    Image[] menuImages;
    Image[] countImages;
    Image[] orderPanelImages;
    Image[] orderItemIcons;
    Image[] reactionImages;
    Image[] minimapImages;
    Image[] buttonImages3;
    Image[] customerImages;
    Image[] shopPanelImages;
    Image[] playerImages;
    Image[] accountLabels;
    Image[] shopRowLabels;
    Image[] ledgerLabels;
    Image[] rowNameImages;
    Image[] stepIcons;
    Image eventBackground;
    Image backdropImage;
    Image orderMarkNew;
    Image orderMarkMid;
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
    Image headerImage;
    Image boardImage;
    Image gridImage;
    Image[] totalDigits;
    Image[] dayDigits;
    Image[] costDigits;
    Image[] priceDigits;
    Image[] badFrames;
    Image[] goodFrames;
    Image backgroundImage2;
    Image buttonHighlight;
    /**
     * Divisor in drawLoading. It is set before each load that shows the loading screen: 2 for the
     * title, 4 for the settlement pages and 13 for the play images.
     */
    int loadingSteps;
    /**
     * Paints counted while loading is set. It is set back to 0 right after each load.
     */
    int elapsedTicks;
    int loadingStep;
    int lastLoadingStep;
    /**
     * Set by keyPressed and cleared after dispatchState has handled the key.
     */
    boolean inputPending;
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
    /**
     * Top-left corner of the 120x128 panels centred on screen, which is (28, 40).
     */
    int boxX;
    int boxY;
    int rightPanelX;
    int rightPanelY;
    /**
     * Last key code from keyPressed, read by the handler for the current state.
     */
    int keyCode;
    /**
     * Which option screen state 6 shows: 0 the no-save prompt, 1 help, 2 sound, 3 a single image,
     * 4 saving, 5 the quit prompt and 6 the link text.
     */
    int optionScreen;
    int previousBoard;
    /**
     * Item index recorded by handleOrderKey when the player asks for an item that has no stock
     * left.
     */
    int emptyItem;

    /**
     * The loop sees this on its next condition check.
     */
    public void stop() {
        running = false;
    }

    /**
     * Fixed 176x208 layout. centerX 88 and centerY 104 give boxX 28, boxY 40, rightPanelX 148 and
     * rightPanelY 168, the corners of the 120x128 panels.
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
     * Each pass applies at most one queued key, then repaints and sleeps frameDelay ms. loopTick
     * cycles through 0..100.
     */
    public void run() {
        // Each pass handles the key first, so a state change made by the key is drawn in the same
        // pass.
        while (running) {
            // Wraps after 101 values, so the multiples of 3 that the clock checks still come about
            // every third pass.
            loopTick++;
            if (loopTick > 100) {
                loopTick = 0;
            }
            // At most one key is handled per pass. keyPressed keeps only the last code, so keys
            // pressed faster than one per pass replace each other.
            if (inputPending) {
                dispatchState();
            }
            // Assets load once the intro reaches frame 20, either on its own or because
            // finishIntroDelay jumped there, even if extra paints carried it past 20. It fires
            // once, because the state then leaves 0.
            if (gameState == 0 && introFrame >= 20) {
                repaint();
                loadAssets(0);
                loadAssets(1);
                soundPlayer.loadSounds();
                // The state changes to the wipe only after images and sounds are loaded, because
                // drawWipeIn uses titleImages.
                gameState = 1;
                resetTick();
                if (!musicStarted) {
                    soundPlayer.play(0, -1);
                }
            }
            // repaint only requests a paint. The paint happens on the system's thread while this
            // thread sleeps.
            repaint();
            try {
                Thread.sleep(frameDelay);
            }
            catch (Exception ex) {
                // An interrupted sleep moves on to the next pass.
                continue;
            }
        }
    }

    /**
     * Draws the loading screen. A new digit is drawn only when loadingStep changes, and the
     * digits cycle 0, 1, 2. loadingSteps must not be 0 here. Example: with loadingSteps = 13, tick 1
     * gives 10*1/13 = 0 and tick 2 gives 20/13 = 1, so the step changes about every 1.3 ticks.
     */
    private void drawLoading(Graphics g) {
        // Counts paints while loading is set. The caller resets it to 0 right after each
        // loadAssets call.
        ++elapsedTicks;
        loadingStep = 10 * elapsedTicks / loadingSteps;
        if (loadingStep != lastLoadingStep) {
            lastLoadingStep = loadingStep;
            // The screen is cleared only when a new step is reached.
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            // Anchor 3 is HCENTER|VCENTER, so the frame is centred on the screen.
            g.drawImage(loadingFrames[loadingFrame], centerX, centerY, 3);
            ++loadingFrame;
            if (loadingFrame == 3) {
                loadingFrame = 0;
            }
        }
    }

    /**
     * Called on the event thread. Only the code is stored, and run() handles it on the game thread
     * at its next pass.
     */
    public void keyPressed(int keyCode) {
        this.keyCode = keyCode;
        inputPending = true;
    }

    /**
     * States with no case here (4, 5, 12 and 13) ignore keys.
     */
    private void dispatchState() {
        switch (gameState) {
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
                handleStoryKeys();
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
                handleShopKey();
                break;
            }
            case 9: {
                handleGameMenuKey();
                break;
            }
            case 10: {
                handleOrderKey();
                break;
            }
            case 11: {
                handleStatusKey();
                break;
            }
            case 14: {
                handleSummaryKey();
                break;
            }
            case 15: {
                handleDayAccountsKey();
                break;
            }
            case 16: {
                handleFirstShopPageKey();
                break;
            }
            case 17: {
                handleSecondShopPageKey();
                break;
            }
            case 18: {
                handleLedgerKey();
                break;
            }
            case 19: {
                restorePending();
                break;
            }
            case 20: {
                handleBadEndingKey();
                break;
            }
            case 21: {
                handleGoodEndingKey();
                break;
            }
            case 22: {
                handleHuntTutorialKey();
                break;
            }
            case 23: {
                handleHuntRewardKey();
                break;
            }
            case 24: {
                handleErrandKey();
            }
        }
        // Cleared after the handler runs, so the same code is not applied twice.
        inputPending = false;
    }

    /**
     * A key during the intro jumps straight to frame 20, which makes run() start loading on its
     * next pass.
     */
    private void finishIntroDelay() {
        if (introFrame < 20) {
            introFrame = 20;
        }
    }

    /**
     * Called by the system for each repaint request.
     */
    public void paint(Graphics g) {
        // While loading is set, every state except the intro shows only the loading screen.
        if (loading && gameState != 0) {
            this.drawLoading(g);
            return;
        }
        this.drawState(g);
    }

    /**
     * Clears to white, then draws the screen for the current state. States without a case show
     * only white.
     */
    private void drawState(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        switch (gameState) {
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
                // Once the wipe has gone past the width, the banner is drawn over it.
                // advanceFromWipe uses the same test to let keys through.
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
                this.paintStory(g);
                break;
            }
            case 6: {
                drawOptionScreens(g);
                break;
            }
            case 7: {
                this.paintGame(g);
                break;
            }
            case 8: {
                this.drawShop(g);
                break;
            }
            case 9: {
                this.drawGameMenu(g);
                break;
            }
            case 10: {
                this.drawOrderPanel(g);
                break;
            }
            case 11: {
                this.paintStatusPanel(g);
                break;
            }
            case 14: {
                this.paintSummaryPanel(g);
                break;
            }
            case 15: {
                this.paintDayAccounts(g);
                break;
            }
            case 16: {
                this.paintFirstShopPage(g);
                break;
            }
            case 17: {
                paintSecondShopPage(g);
                break;
            }
            case 18: {
                this.paintLedger(g);
                break;
            }
            case 19: {
                this.drawAttributePanel(g);
                break;
            }
            case 20: {
                this.drawBadEnding(g);
                break;
            }
            case 21: {
                this.drawGoodEnding(g);
                break;
            }
            case 22: {
                this.drawHuntTutorial(g);
                break;
            }
            case 23: {
                this.drawHuntReward(g);
                break;
            }
            case 24: {
                this.drawErrandDialog(g);
            }
        }
    }

    /**
     * Keys are ignored until the wipe is complete. After that, any key opens the main menu with
     * the tick reset.
     */
    private void advanceFromWipe() {
        if (wipeWidth > canvasWidth) {
            resetTick();
            gameState = 2;
        }
    }

    /**
     * The clip uses the old size and grows afterwards. Starting from 0, both sizes reach their
     * clamp after 17 frames: 16 steps of 11 give 176, which is not yet past 176, and the 17th
     * gives 187, clamped to 177.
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
        // Anchor 20 is TOP|LEFT. The two halves of the title stack at y 0 and y 104.
        g.drawImage(titleImages[0], 0, 0, 20);
        g.drawImage(titleImages[1], 0, 104, 20);
        // The clip is reset so later drawing in the same frame is not cut off.
        g.setClip(0, 0, canvasWidth, canvasHeight);
    }

    /**
     * A 20 px wide window moves 4 px per frame across titleImages[3], starting at centerX - 56. It
     * wraps after bannerScroll passes 115, which is 29 steps. Drawing the same image again inside
     * this clip shows a moving highlight strip.
     */
    private void drawScrollingBanner(Graphics g) {
        // Anchor 17 is TOP|HCENTER.
        g.drawImage(titleImages[2], centerX, canvasHeight - 15, 17);
        g.drawImage(titleImages[3], centerX, 40, 17);
        g.setClip(centerX - 56 + bannerScroll, 39, 20, 47);
        g.drawImage(titleImages[3], centerX, 39, 17);
        bannerScroll += 4;
        if (bannerScroll > 115) {
            bannerScroll = 0;
        }
        g.setClip(0, 0, canvasWidth, canvasHeight);
    }

    // Releases one group of images so the memory can be reclaimed.
    private void clearImages(int group) {
        // Group numbers follow loadAssets: 1 title, 2 map and play, 3 settlement, 4 bad ending, 5
        // good ending.
        switch (group) {
            case 1: {
                titleImages = null;
                storyImage = null;
                arrowUpImages = null;
                mainMenuIcons = null;
                arrowDownImages = null;
                break;
            }
            case 2: {
                eventFrames = null;
                customerImages = null;
                buttonImages3 = null;
                minimapImages = null;
                smallDigits = null;
                digitImages = null;
                playerImages = null;
                shopPanelImages = null;
                reactionImages = null;
                orderItemIcons = null;
                orderPanelImages = null;
                countImages = null;
                menuImages = null;
                itemNames = null;
                itemIcons = null;
                faceImages = null;
                faceFrames = null;
                mapTiles = null;
                eventFrameImage = null;
                eventIconImage = null;
                eventLabelImage = null;
                eventButtonImage = null;
                eventCursorImage = null;
                closeImage = null;
                eventBackground = null;
                hudImage = null;
                cornerImage = null;
                orderMarkLate = null;
                orderMarkMid = null;
                orderMarkNew = null;
                backdropImage = null;
                doorImage = null;
                break;
            }
            case 3: {
                backgroundImage2 = null;
                floorImage = null;
                emptyImage = null;
                bottomLeftIcon = null;
                chestImage = null;
                bottomCenterIcon = null;
                bottomRightIcon = null;
                headerImage = null;
                stepIcons = null;
                rowIcons = null;
                rowNameImages = null;
                accountLabels = null;
                shopRowLabels = null;
                ledgerLabels = null;
                settleDigits = null;
                totalDigits = null;
                dayDigits = null;
                costDigits = null;
                priceDigits = null;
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
        // Asks for garbage collection after the references are dropped, so the next load has room.
        System.gc();
    }

    // Shared animation counter: moves to the next frame every ticksPerFrame calls and returns the current frame.
    private int nextTick(int ticksPerFrame, int frameCount) {
        // Example with nextTick(3, 2) after a reset: calls 1 to 3 return 0, call 4 moves to frame
        // 1 and returns it, and the frame keeps switching every 3 calls. Two callers in one paint
        // make the shared counter advance twice as fast.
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

    /**
     * Starts the shared animation again from frame 0. Screens call it when they open, or every
     * frame to hold it still, as paintSummaryPanel does.
     */
    private void resetTick() {
        tickState[0] = 0;
        tickState[1] = 0;
    }

    private void drawIntro(Graphics g) {
        ++introFrame;
        if (introFrame < 20) {
            g.drawImage(menuImage, centerX, centerY, 33);
            g.drawImage(splashBottom, centerX, centerY + 8, 17);
        } else {
            g.drawImage(logoImage, 0, 0, 20);
            g.drawImage(logoImage2, centerX, centerY, 3);
            g.setColor(0x990099);
            // The bar grows 6 pixels per frame outward from the centre; at frame 25 it starts at x
            // 76 and is 24 wide. At frame 20 the width is negative, so nothing is drawn.
            g.fillRect(canvasWidth / 2 - (introFrame - 21) * 3, canvasHeight - 5, (introFrame - 21) * 6, 3);
        }
    }

    private void handleMenuKeys() {
        // The title music is restarted only if a different track is playing.
        soundPlayer.playIfDifferent(0, -1, true);
        switch (keyCode) {
            case SOFT_LEFT_KEY: 
            case FIRE_KEY: 
            case KEY_NUM5: {
                // Entry 0 loads a saved game. On success loadGameState has already set the state.
                if (menuIndex == 0) {
                    // If no saved game loads, the "no saved game" prompt opens (optionScreen 0),
                    // with the main menu as the screen to return to.
                    if (!this.loadGameState()) {
                        gameState = 6;
                        savedState = 2;
                        optionScreen = 0;
                    }
                } else if (menuIndex == 1) {
                    // Entry 1 starts the story at panel 0 with its music.
                    gameState = 3;
                    panelState = 0;
                    menuIndex = 0;
                    soundPlayer.play(1, -1);
                } else if (menuIndex == 5) {
                    soundPlayer.stopCurrent();
                    midlet.notifyDestroyed();
                } else {
                    // Entries 2..4 open option screens with optionScreen 1..3, and savedState is
                    // where those screens return to.
                    savedState = gameState;
                    gameState = 6;
                    // Entries 2, 3 and 4 map to option screens 1, 2 and 3.
                    if (menuIndex < 5) {
                        optionScreen = menuIndex - 1;
                    } else {
                        optionScreen = menuIndex + 1;
                    }
                }
                break;
            }
            case DOWN_KEY: 
            case KEY_NUM8: {
                ++menuIndex;
                // Down or 8 wraps from 5 to 0, and up or 2 wraps from 0 to 5.
                if (menuIndex != 6) break;
                menuIndex = 0;
                break;
            }
            case UP_KEY: 
            case KEY_NUM2: {
                --menuIndex;
                if (menuIndex != -1) break;
                menuIndex = 5;
            }
        }
    }

    private void drawMenu(Graphics g) {
        // The wipe is already complete here, so drawWipeIn just redraws the full title.
        drawWipeIn(g);
        this.drawScrollingBanner(g);
        g.setFont(smallFont);
        this.drawPanelAt(centerX, 145, 85, 75, g);
        // Frame 0 or 1, switching on every call, so the highlight icon and the arrows blink each
        // frame.
        int dir = this.nextTick(1, 2);
        if (dir == 0) {
            // Entry 5 uses image 6, so slot 5 of the icon and frame arrays is never shown.
            int icon = menuIndex == 5 ? 6 : menuIndex;
            g.drawImage(mainMenuIcons[icon], centerX, 138, 17);
        }
        // Shows the previous, current and next entries. At menuIndex 0 these are 5, 0 and 1,
        // wrapping both ways.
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
     * Same drawing as drawPanelAt, centred on the screen. The corner anchors are 20 TOP|LEFT, 24
     * TOP|RIGHT, 40 BOTTOM|RIGHT and 36 BOTTOM|LEFT, so each corner image sits inside its own
     * corner.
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
     * Filled panel with a one-pixel inset outline and a corner image at each corner, centred on
     * (cx, cy).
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
     * Key handling for the option screens. The meaning depends on optionScreen. Right soft
     * usually returns to savedState.
     */
    private void handleOptionKeys() {
        // Screen 0 asks whether to start over when no save loads. Confirm starts the story, and
        // right soft returns to the main menu.
        if (optionScreen == 0) {
            if (keyCode == SOFT_LEFT_KEY || keyCode == KEY_NUM5 || keyCode == FIRE_KEY) {
                gameState = 3;
                panelState = 0;
                menuIndex = 0;
                soundPlayer.play(1, -1);
            } else if (keyCode == SOFT_RIGHT_KEY) {
                gameState = 2;
            }
        } else if (optionScreen == 1) {
            // Screen 1 pages through the six help pages, wrapping around.
            switch (keyCode) {
                case SOFT_RIGHT_KEY: {
                    gameState = savedState;
                    break;
                }
                case RIGHT_KEY: 
                case KEY_NUM6: {
                    ++helpPageIndex;
                    if (helpPageIndex != 6) break;
                    helpPageIndex = 0;
                    break;
                }
                case LEFT_KEY: 
                case KEY_NUM4: {
                    --helpPageIndex;
                    if (helpPageIndex != -1) break;
                    helpPageIndex = 5;
                }
            }
        } else if (optionScreen == 2) {
            // Screen 2: right turns music off and left turns it on. The setting is saved only when
            // the screen is left with the right soft key.
            switch (keyCode) {
                case SOFT_RIGHT_KEY: {
                    if (savedState == 2) {
                        // Back on the main menu the title music starts again, if music is switched
                        // on.
                        soundPlayer.play(0, -1);
                    }
                    gameState = savedState;
                    this.saveSettings();
                    break;
                }
                case RIGHT_KEY: 
                case KEY_NUM6: {
                    soundPlayer.stopCurrent();
                    soundPlayer.setEnabled(false);
                    // Falls through into the cases below, which only break.
                    musicVolume = 0;
                }
                case DOWN_KEY: 
                case UP_KEY: 
                case KEY_NUM2: 
                case KEY_NUM8: 
                case SOFT_LEFT_KEY: 
                case FIRE_KEY: 
                case KEY_NUM5: {
                    break;
                }
                case LEFT_KEY: 
                case KEY_NUM4: {
                    soundPlayer.setEnabled(true);
                    musicVolume = 1;
                }
            }
        } else if (optionScreen == 3) {
            // Screen 3 shows a single image and can only be closed.
            if (keyCode == SOFT_RIGHT_KEY) {
                gameState = savedState;
            }
        } else if (optionScreen == 5) {
            // Screen 5 confirms quitting to the main menu, which frees the play images and loads
            // the title images. Right soft returns to the game menu.
            switch (keyCode) {
                case SOFT_LEFT_KEY: 
                case FIRE_KEY: 
                case KEY_NUM5: {
                    // Frees group 2 before loading group 1 so both groups are not in memory at
                    // once. Resetting elapsedTicks restarts the loading screen, which uses
                    // loadingSteps = 2.
                    clearImages(2);
                    loadingSteps = 2;
                    // loadAssets(1) continues into group 2, so the map and play images are read in
                    // again as well.
                    loadAssets(1);
                    elapsedTicks = 0;
                    gameState = 2;
                    break;
                }
                case SOFT_RIGHT_KEY: {
                    gameState = 9;
                }
            }
        } else if (optionScreen == 6) {
            // Screen 6 closes with either soft key.
            switch (keyCode) {
                case SOFT_RIGHT_KEY: 
                case SOFT_LEFT_KEY: {
                    gameState = savedState;
                }
            }
        }
    }

    private void drawOptionScreens(Graphics g) {
        // From the main menu the title backdrop is drawn. From the game the playfield is drawn
        // without moving orders, and the clock stays still because state 6 is not one that
        // drawStatusBar advances.
        if (savedState == 2) {
            drawWipeIn(g);
        } else {
            this.drawBackground(g);
            this.drawPlayer(g);
            this.drawStatusBar(g);
        }
        if (optionScreen == 0) {
            this.drawPanel(120, 80, g);
            g.setFont(smallFont);
            g.setColor(255, 255, 255);
            g.drawString("*\u6ca1\u6709\u5b58\u50a8\u8bb0\u5f55*", centerX, centerY - 35, 17);
            g.drawString("\u91cd\u65b0\u5f00\u59cb\u5417\uff1f", centerX, centerY - 15, 17);
            // Both soft-key icons at the bottom corners of the panel.
            drawCorners(g, 1, 1, centerX - 55, centerY + 35, centerX + 55, centerY + 35);
        } else if (optionScreen == 1) {
            this.drawPanel(120, 150, g);
            g.setFont(smallFont);
            g.setColor(7, 237, 131);
            g.drawString(helpTitles[helpPageIndex], centerX, centerY - 65, 17);
            g.setColor(255, 255, 255);
            for (int i = 0; i < 5; ++i) {
                // Five lines per page, so helpPages needs at least 30 entries for helpPageIndex
                // 0..5.
                g.drawString(helpPages[helpPageIndex * 5 + i], centerX - 50, centerY - 40 + i * 19, 20);
            }
            // Alternates the two pairs of button images every 3 calls.
            int t = nextTick(3, 2);
            if (t == 0) {
                g.drawImage(helpBackImage, centerX - 50, centerY + 60 - 1, 17);
                g.drawImage(helpNextImage, centerX + 20, centerY + 60 - 1, 17);
            } else {
                g.drawImage(helpArrowImage, centerX - 50, centerY + 60 - 1, 17);
                g.drawImage(helpCloseImage, centerX + 20, centerY + 60 - 1, 17);
            }
            // Six page markers, with the current page drawn on top in optionIcons[4].
            for (int i = 0; i < 6; ++i) {
                g.drawImage(optionIcons[5], centerX - 40 + i * 10, centerY + 57, 17);
            }
            g.drawImage(optionIcons[4], centerX - 40 + helpPageIndex * 10, centerY + 57, 17);
            drawCorners(g, 0, 1, 0, 0, centerX + 50, centerY + 65);
        } else if (optionScreen == 2) {
            this.drawPanel(120, 100, g);
            int onIdx;
            int offIdx;
            // The chosen setting gets optionIcons[4] and the other gets optionIcons[5].
            if (musicVolume == 1) {
                onIdx = 4;
                offIdx = 5;
            } else {
                onIdx = 5;
                offIdx = 4;
            }
            g.drawImage(optionIcons[onIdx], boxX + 70, boxY + 56 + 5, 3);
            g.drawImage(optionIcons[offIdx], boxX + 90, boxY + 56 + 5, 3);
            if (musicVolume == 1) {
                g.drawImage(optionIcons[2], boxX + 35, boxY + 56 + 5, 3);
            } else {
                g.drawImage(optionIcons[0], boxX + 35, boxY + 56 + 5, 3);
            }
            drawCorners(g, 0, 1, 0, 0, centerX + 50, centerY + 40);
        } else if (optionScreen == 3) {
            this.drawPanel(120, 150, g);
            g.drawImage(helpTitleImage, centerX, centerY - 8, 3);
            drawCorners(g, 0, 1, 0, 0, centerX + 50, centerY + 65);
        } else if (optionScreen == 4) {
            // Screen 4 saves during the paint itself and then switches to the game menu, so its
            // text is seen for one frame. saveGameState records gameState as 6 at this moment.
            this.drawPanel(80, 40, g);
            g.setColor(255, 255, 255);
            g.setFont(smallFont);
            g.drawString(confirmTexts[3], centerX, centerY - 8, 17);
            this.saveGameState();
            gameState = 9;
        } else if (optionScreen == 5) {
            this.drawPanel(100, 50, g);
            g.setColor(255, 255, 255);
            g.setFont(smallFont);
            g.drawString(confirmTexts[0], centerX, centerY - 18, 17);
            // Both soft-key icons for the quit prompt.
            drawCorners(g, 1, 1, centerX - 40, centerY + 18, centerX + 40, centerY + 18);
        } else if (optionScreen == 6) {
            this.drawPanel(120, 120, g);
            g.setFont(smallFont);
            g.setColor(0xFFFFFF);
            // One line every 18 pixels, starting at y 52.
            for (int i = 0; i < linkLines.length; ++i) {
                g.drawString(linkLines[i], centerX, 52 + 18 * i, 17);
            }
            drawCorners(g, 1, 1, centerX - 50, centerY + 50, centerX + 50, centerY + 50);
        }
    }

    /**
     * Fills the whole panel rectangle, which initLayout makes the full screen.
     */
    private void fillBackground(int red, int green, int blue, Graphics g) {
        g.setColor(red, green, blue);
        g.fillRect(panelX, panelY, panelWidth, panelHeight);
    }

    /**
     * Restores a full-screen clip after a narrower one.
     */
    private void clipToScreen(Graphics g) {
        g.setClip(0, 0, panelWidth, panelHeight);
    }

    /**
     * The story has three panels. Confirm moves to the next panel; right soft skips the rest. Both
     * paths then run the same start-game sequence.
     */
    private void handleStoryKeys() {
        // Confirm counts through panels 0, 1 and 2. The third confirm starts the game, as the skip
        // does.
        switch (keyCode) {
            case SOFT_LEFT_KEY: 
            case FIRE_KEY: 
            case KEY_NUM5: {
                ++panelState;
                // Example: from panel 2 a confirm makes panelState 3, which is set back to 0 and
                // starts day one.
                if (panelState == 3) {
                    soundPlayer.stopCurrent();
                    panelState = 0;
                    // Old images are freed before the game images load, to keep peak memory down.
                    // elapsedTicks is reset so the loading screen starts from zero.
                    clearImages(1);
                    loadingSteps = 13;
                    loadAssets(2);
                    elapsedTicks = 0;
                    gameState = 7;
                    // resetState must run before startDay, because startDay reads speed to set
                    // stockCap. The save follows, so the new game replaces the old record.
                    resetState();
                    startDay();
                    saveGameState();
                    soundPlayer.play(3, -1);
                }
                break;
            }
            case SOFT_RIGHT_KEY: {
                // Skipping runs the same start sequence from any panel.
                soundPlayer.stopCurrent();
                panelState = 0;
                clearImages(1);
                loadingSteps = 13;
                loadAssets(2);
                elapsedTicks = 0;
                gameState = 7;
                resetState();
                startDay();
                saveGameState();
                soundPlayer.play(3, -1);
            }
        }
    }

    // Draws the soft-key labels in the bottom corners; an empty label is skipped.
    private void drawFooter(Graphics g, String left, String right) {
        // Anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) keep the labels in the bottom corners, 2
        // pixels in from the edges.
        g.setFont(smallFont);
        if (left != "") {
            g.drawString(left, 2, canvasHeight - 2, 36);
        }
        if (right != "") {
            g.drawString(right, canvasWidth - 2, canvasHeight - 2, 40);
        }
    }

    /**
     * A flag above 0 draws that soft-key icon, anchored by its outer bottom corner at the given
     * point.
     */
    private void drawCorners(Graphics g, int leftIcon, int rightIcon, int lx, int ly, int rx, int ry) {
        if (leftIcon > 0) {
            g.drawImage(leftKeyIcon, lx, ly, 36);
        }
        if (rightIcon > 0) {
            g.drawImage(rightKeyIcon, rx, ry, 40);
        }
    }

    /**
     * Full-screen canvas that draws the intro dialog, the four-board play field, the HUD and the
     * purchase screen. It also turns key codes into state changes through gameState.
     */

    boolean animDirty;
    /**
     * Player column before the key, saved by handleMove.
     */
    int savedCol;
    /**
     * Grid value of the cell the player moved onto: -1 blocked, 0 open, 1 order, 2 shop, 4 hunt
     * start, 5 bag, 6 errand.
     */
    int tileType;
    /**
     * 0 until drawShop has copied stock into shopCounts for the current visit. It is cleared when
     * the shop closes.
     */
    int initDone;
    /**
     * First visible shop item, 0 to 3.
     */
    int shopScroll;
    /**
     * Money paid in the shop this day. startDay resets it.
     */
    int spent;
    /**
     * Speed 2 to 10, set by the fourth settlement row. It picks stockCap, and its bar is drawn at
     * 6 pixels per point.
     */
    int speed;
    /**
     * Index into maxOrders.
     */
    int maxOrdersLevel;
    /**
     * Index into amountRanges, set by resetState and applyLevelDifficulty.
     */
    int amountRange;
    int dayTotal;
    int dayPhase;
    /**
     * Hunt phase: 0 until the tutorial is done, 1 during the timed hunt.
     */
    int huntPhase;
    /**
     * Bags placed so far in the hunt. At 10, updateBagHunt ends the hunt.
     */
    int bagsPlaced;
    /**
     * Index into serveTimeLimits, set by applyLevelDifficulty.
     */
    int serveTimeLevel;
    /**
     * A nonzero value hides the minimap. '*' toggles it.
     */
    int minimapHidden;
    int[] stateValues;

    /**
     * Draws the story panels. panelState 0 scrolls the text, 1 shows the info box and 2 shows the
     * four choices. Each panel ends with the same two soft-key labels.
     */
    private void paintStory(Graphics g) {
        // Clears to black, then draws the panel chosen by panelState. paint calls this every
        // frame, so the scroll moves without any key.
        fillBackground(0, 0, 0, g);
        g.setFont(GameCanvas.smallFont);
        switch (panelState) {
            case 0:
                //绘制文字界面进场动画
                int scroll = nextTick(3, 43);
                g.setClip(panelX, centerY - 80, canvasWidth, 160);
                g.setColor(255, 255, 255);
                for (int i = 0; i < 14; i++) {
                    if (i > 9) {
                        blinkPhase = 5;
                    } else {
                        blinkPhase = 4;
                    }
                    // Lines are 18 pixels apart and move up 10 pixels per frame. At frame 0 the
                    // first line sits at boxY + 176 = 216, below the clip.
                    g.drawString(storyLines[i], boxX + 60 + 1, boxY + 158 + 18 + 18 * i - 10 * scroll, Graphics.HCENTER | Graphics.BASELINE);
                }
                clipToScreen(g);
                // The last of 43 frames moves on to the info panel. At 3 paints per frame the
                // scroll lasts about 129 paints.
                if (scroll == 42) {
                    resetTick();
                    panelState = 1;
                }
                g.setColor(0xFFFFFF);
                drawFooter(g, "继续", "跳过");
                break;
            case 1:
                // Info box of 160x148 with a 6-pixel border drawn as nested one-pixel rectangles.
                g.setColor(255, 219, 85);
                g.fillRect(boxX - 20, boxY - 10, 160, 148);
                g.setColor(140, 98, 56);
                for (int i = 0; i < 6; i++) {
                    g.drawRect(boxX - 20 + i, boxY - 10 + i, 159 - 2 * i, 147 - 2 * i);
                }
                g.setColor(255, 255, 255);
                g.drawString(infoLines[0], boxX + 60, boxY + 18, Graphics.HCENTER | Graphics.BASELINE);
                // The heading is drawn in white, then in black one pixel right and down, which
                // gives it an edge.
                g.setColor(0, 0, 0);
                g.drawString(infoLines[0], boxX + 61, boxY + 19, Graphics.HCENTER | Graphics.BASELINE);
                for (int i = 1; i < 5; i++) {
                    g.drawString(infoLines[i], boxX + 10, boxY + 18 + (20 * i), Graphics.LEFT | Graphics.TOP);
                }

                g.setColor(0xFFFFFF);
                drawFooter(g, "继续", "跳过");
                break;
            case 2:
                // Final panel: a picture plus a four-line text box.
                g.drawImage(storyImage, panelX + 18, boxY - 2, Graphics.LEFT | Graphics.TOP);
                g.setColor(127, 127, 63);
                g.fillRect(centerX - 70, centerY - 40, 140, 60);
                g.setColor(191, 191, 127);
                g.drawRect(centerX - 70, centerY - 40, 140, 60);
                g.setColor(0, 0, 0);
                for (int i = 0; i < 4; i++) {
                    g.drawString(storyEndLines[i], centerX - 50, centerY - 34 + 18 * i, Graphics.LEFT | Graphics.TOP);
                }
                g.setColor(0xFFFFFF);
                drawFooter(g, "继续", "跳过");
        }
    }

    //绘制背景

    private void drawBackground(Graphics g) {
        // Each cell is 29x32, at x = 1 + 29*col and y = 32*row. The base tile goes down first and
        // the table's tile goes over it.
        g.setColor(0, 0, 0);                  //绘制背景
        g.fillRect(0, 0, canvasWidth, canvasHeight);


        // Board 0 uses base tile 2 and the others use base tile 3. The tile tables must hold -1 or
        // an index below 20.
        switch (currentBoard) {
            case 0:
                // Board 0 uses base tile mapTiles[2]; boards 1 to 3 use mapTiles[3].
                for (int i = 0; i < 6; i++) {
                    for (int j = 0; j < 6; j++) {
                        g.drawImage(mapTiles[2], 1 + 29 * j, 0 + 32 * i, Graphics.LEFT | Graphics.TOP);

                        if (boardTiles0[i][j] != -1) {
                            g.drawImage(mapTiles[boardTiles0[i][j]], 1 + 29 * j, 0 + 32 * i, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
                break;
            case 1:
                for (int i = 0; i < 6; i++) {
                    for (int j = 0; j < 6; j++) {
                        g.drawImage(mapTiles[3], 1 + 29 * j, 0 + 32 * i, Graphics.LEFT | Graphics.TOP);

                        if (boardTiles1[i][j] != -1) {
                            g.drawImage(mapTiles[boardTiles1[i][j]], 1 + 29 * j, 0 + 32 * i, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
                break;
            case 2:
                for (int i = 0; i < 6; i++) {
                    for (int j = 0; j < 6; j++) {
                        g.drawImage(mapTiles[3], 1 + 29 * j, 0 + 32 * i, Graphics.LEFT | Graphics.TOP);

                        if (boardTiles2[i][j] != -1) {
                            g.drawImage(mapTiles[boardTiles2[i][j]], 1 + 29 * j, 0 + 32 * i, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
                break;
            case 3:
                for (int i = 0; i < 6; i++) {
                    for (int j = 0; j < 6; j++) {
                        g.drawImage(mapTiles[3], 1 + 29 * j, 0 + 32 * i, Graphics.LEFT | Graphics.TOP);

                        if (boardTiles3[i][j] != -1) {
                            g.drawImage(mapTiles[boardTiles3[i][j]], 1 + 29 * j, 0 + 32 * i, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
        }
    }

    /**
     * Draws the player sprite at the cursor cell. playerImages holds two frames per direction: 0-1
     * down (facing 1), 2-3 up (facing 0), 4-5 left (facing 3), 6-7 right (facing 2).
     */
    private void drawPlayer(Graphics g) {
        // animDirty is set once per handled key, so the walk frame alternates once per move, not
        // once per frame.
        if (animDirty) {
            if (walkFrame == 1) {
                walkFrame = 0;
            } else {
                walkFrame++;
            }
        }
        animDirty = false;
        if (facing == 2) {
            // The sprite is anchored at its centre, so column 0 sits at x 16, about the middle of
            // the first 29-pixel cell.
            g.drawImage(playerImages[6 + walkFrame], boardX + 29 * playerCol, boardY + 32 * playerRow, Graphics.HCENTER | Graphics.VCENTER);
        } else if (facing == 3) {
            g.drawImage(playerImages[4 + walkFrame], boardX + 29 * playerCol, boardY + 32 * playerRow, Graphics.HCENTER | Graphics.VCENTER);
        } else if (facing == 1) {
            g.drawImage(playerImages[0 + walkFrame], boardX + 29 * playerCol, boardY + 32 * playerRow, Graphics.HCENTER | Graphics.VCENTER);
        } else if (facing == 0) {
            g.drawImage(playerImages[2 + walkFrame], boardX + 29 * playerCol, boardY + 32 * playerRow, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Draws the bottom status strip, the top-right minimap with the order counts, the satisfaction
     * bar and the clock digits. It also advances the clock while play is running.
     */
    private void drawStatusBar(Graphics g) {
        // Bottom bar, 16 pixels high.
        g.setColor(146, 73, 0);
        g.fillRect(0, canvasHeight - 16, canvasWidth, 16);
        g.drawImage(smallDigits[0], centerX - 27, canvasHeight - 8, Graphics.LEFT | Graphics.TOP);
        g.drawImage(smallDigits[3], centerX + 10, canvasHeight - 8, Graphics.LEFT | Graphics.TOP);
        g.drawImage(smallDigits[4], canvasWidth - 40, canvasHeight - 8, Graphics.LEFT | Graphics.TOP);
        // Only during play, the icon bobs 2 pixels on every other paint.
        if (gameState == 7) {
            blinkCounter++;
            if (blinkCounter % 2 == 0) {
                g.drawImage(blinkIcon, 5, canvasHeight - 8, Graphics.LEFT | Graphics.TOP);
                blinkCounter = 0;
            } else if (blinkCounter % 2 == 1) {
                g.drawImage(blinkIcon, 5, canvasHeight - 6, Graphics.LEFT | Graphics.TOP);
            }
        }
        // The minimap is 2x2: board 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left. The
        // highlight and the order counts use the same layout.
        if (minimapHidden == 0) {
            g.drawImage(smallDigits[2], canvasWidth - 15, 1, Graphics.LEFT | Graphics.TOP);
            if (currentBoard == 0) {
                g.drawImage(minimapImages[0], canvasWidth - 15, 1, Graphics.LEFT | Graphics.TOP);
            } else if (currentBoard == 1) {
                g.drawImage(minimapImages[1], canvasWidth - 15 + 8, 1, Graphics.LEFT | Graphics.TOP);
            } else if (currentBoard == 2) {
                g.drawImage(minimapImages[2], canvasWidth - 15 + 8, 9, Graphics.LEFT | Graphics.TOP);
            } else if (currentBoard == 3) {
                g.drawImage(minimapImages[3], canvasWidth - 15, 9, Graphics.LEFT | Graphics.TOP);
            }
            // Each count indexes the eleven smallDigits images, so it is drawn directly for values
            // 0 to 10.
            g.drawImage(smallDigits[boardOrderCounts[0]], canvasWidth - 10, 9, 40);
            g.drawImage(smallDigits[boardOrderCounts[1]], canvasWidth - 2, 9, 40);
            g.drawImage(smallDigits[boardOrderCounts[2]], canvasWidth - 2, 17, 40);
            g.drawImage(smallDigits[boardOrderCounts[3]], canvasWidth - 10, 17, 40);      //绘制边框的闪烁动画
            // Flashes the border of the bag's quadrant while a bag is shown or being cleared.
            if (eventKind == 2 && ((bagPhase == 1) || (bagPhase == 2))) {
                // blinkPhase cycles 0 (white), then any other value (red, set back to -1), then
                // the increment below brings it to 0 again. The border colour therefore
                // alternates each frame, whatever value the story panel left in blinkPhase.
                if (blinkPhase == 0) {
                    g.setColor(0xFFFFFF);
                } else {
                    g.setColor(0xFF0000);
                    blinkPhase = -1;
                }
                // bagSpot[2] picks which minimap quadrant gets the flashing border, using the
                // same order as the direction icons above.
                if (bagSpot[2] == 0) {
                    g.drawRect(canvasWidth - 15, 1, 8, 9);          //繪製邊框
                } else if ((bagSpot[2] == 1) && (eventKind == 2)) {
                    g.drawRect(canvasWidth - 7, 1, 5, 9);
                } else if ((bagSpot[2] == 2) && (eventKind == 2)) {
                    g.drawRect(canvasWidth - 7, 9, 5, 8);
                } else if ((bagSpot[2] == 3) && (eventKind == 2)) {
                    g.drawRect(canvasWidth - 15, 9, 8, 8);
                }
                blinkPhase++;
            }
        }
        // Label at the left of the satisfaction bar.
        g.drawImage(smallDigits[5], 4, canvasHeight - 14, Graphics.LEFT | Graphics.TOP);
        // Bar colour by dissatisfaction: above 15 it flashes black and red with the tick, 11-15 is
        // red, 6-10 is cyan, and 0-5 is green.
        if (15 < dissatisfaction) {
            if (nextTick(3, 2) == 0) {
                g.setColor(0, 0, 0);
            } else {
                g.setColor(255, 0, 0);
            }
        } else if (10 < dissatisfaction) {
            resetTick();
            g.setColor(0xfe010d);
        } else if (5 < dissatisfaction) {
            g.setColor(0x01f5fe);
        } else {
            g.setColor(0x02fc14);
        }
        //耐久
        if (dissatisfaction < 0) {
            dissatisfaction = 0;
        }
        // The bar loses 7 pixels per expired unit. For example, dissatisfaction 10 gives 147-70 = 77
        // pixels. At 21 the width reaches 0, and paintGame ends the run once the count passes 21.
        g.fillRect(24, canvasHeight - 13, (147 - (7 * dissatisfaction)), 4);
        // clockStatus is cleared on every frame, so paintGame acts on a code of 3 only in the frame
        // where advance returned it.
        clockStatus = 0;
        // The clock only moves in the play states 7, 11, 24 and 22. Even then it moves only when
        // loopTick is a multiple of 3.
        if (gameState == 7 || gameState == 11 || gameState == 24 || gameState == 22) {
            if (loopTick % 3 == 0) {
                clockStatus = clock.advance(clockTime[0], clockTime[1], 10, 0, 0, clockTime, 1);
            }
        }
        // Clears the clock area before the new digits are drawn.
        g.setColor(146, 73, 0);
        g.fillRect(canvasWidth - 21, canvasHeight - 8, 21, 9);
        g.drawImage(smallDigits[7], canvasWidth - 15, canvasHeight - 2, 40);
        // digits[0] is drawn as the rightmost digit and digits[1] to its left. clockTime[1] always
        // shows two digits. The tens digit of clockTime[0] is left out when it is zero.
        digitDecomposer.splitDigits(digits, clockTime[1]);
        g.drawImage(digitImages[digits[0]], canvasWidth - 6, canvasHeight - 1, 40);
        g.drawImage(digitImages[digits[1]], canvasWidth - 10, canvasHeight - 1, 40);
        digitDecomposer.splitDigits(digits, clockTime[0]);
        g.drawImage(digitImages[digits[0]], canvasWidth - 18, canvasHeight - 1, 40);
        if (digits[1] > 0) {
            g.drawImage(digitImages[digits[1]], canvasWidth - 22, canvasHeight - 1, 40);
        }
    }

    /**
     * Puts the starting economy and counters back for a fresh save: balance and startBalance at
     * 80000, orderLifetime 11000 and speed 6.
     */
    private void resetState() {
        // Starting rent period: 50000 owed within 10 days.
        this.lessonLevel = 0;
        this.rentOwed = 50000;
        this.rentDays = 10;
        this.dayPhase = 2;
        this.dayTotal = 2;
        this.dayStep = 2;
        this.startBalance = 80000;
        this.balance = 80000;

        this.dayNumber = 1;
        this.eventState = 3;
        this.huntPhase = 0;
        // Clears any event cells left on the boards: the hunt start on board 0 (row 0, column 4)
        // and the errand cell on board 3 (row 1, column 1).
        this.boardGrid0[0][4] = 0;
        this.bagsPlaced = 0;
        this.boardGrid3[1][1] = 0;
        this.eventState = 3;
        this.eventKind = -1;
        this.lastEventStep = 0;
        // orderLifetime and spawnInterval match the values applyLevelDifficulty gives for levels
        // below 5.
        this.orderLifetime = 11000;
        this.maxOrdersLevel = 0;
        this.amountRange = 1;
        this.spawnInterval = 5500;
        this.serveTimeLevel = 0;
        this.dissatisfaction = 0;
        this.speed = 6;
        this.health = 6;
        this.selectedRow = 0;
    }

    /**
     * Sets up a new day: position, empty stock, clock at 8, no orders, free houses and a fresh
     * hunt. It reads speed, so it must run after any change to speed.
     */
    private void startDay() {
        // stockCap is the per-item purchase cap, indexed by speed/2-1. With speed 6 that is index
        // 2, giving 12. speed must be an even number from 2 to 10, or the index falls outside the
        // table.
        int[] caps = {6, 9, 12, 15, 18};
        this.stockCap = caps[speed / 2 - 1];
        // Every day starts on board 0, column 1, row 0, facing right.
        this.playerCol = 1;
        this.playerRow = 0;
        this.currentBoard = 0;
        this.facing = 2;
        for (int i = 0; i < 6; i++) {
            this.stock[i] = 0;                        //重置数量
        }
        this.spent = 0;
        this.earned = 0;

        this.minimapHidden = 0;
        // The clock starts at 8 with the second field at 0. The digit drawing in drawStatusBar reads
        // these two fields.
        clockTime[0] = 8;
        clockTime[1] = 0;
        this.panelState = 0;
        this.dialogPage = 0;
        resetTick();
        // A -1 in the first column marks each of the 15 order rows as empty.
        for (int i = 0; i < 15; i++) {
            this.orders[i][0] = -1;
        }
        this.spawnStopped = 0;
        // Orders begin after 5000 ms, which is 25 frames of 200 ms.
        this.spawnDelay = 5000;
        this.boardOrderCounts[3] = 0;
        this.boardOrderCounts[2] = 0;
        this.boardOrderCounts[1] = 0;
        this.boardOrderCounts[0] = 0;
        // Clears the taken flag in rows 0 to 26 of houses.
        for (int i = 0; i < 27; i++) {
            this.houses[i][2] = 0;
        }
        // The bag timer and spot are reset so a new hunt starts clean.
        this.bagTimer = 200;
        for (int i = 0; i < 3; i++) {
            this.bagSpot[i] = 0;
        }
        this.bagPhase = 0;
        this.bagsPlaced = 0;
        this.bagsFound = 0;
        this.huntPhase = 0;
        for (int i = 0; i < 4; i++) {
            this.rowSteps[i] = 0;
            this.rowsDone[i] = 0;
        }
        this.clock.hour = 0;
        this.clock.minute = 0;
        this.clock.state = 0;
    }

    /**
     * Moves the player one cell, turns to the key's direction, and reacts to the grid value of the
     * cell entered. Soft left, '#' and '*' switch screens or the minimap without moving.
     */
    private void handleMove() {
        // Saved so that a blocked or special cell can put the player back.
        this.animDirty = true;
        this.savedCol = this.playerCol;
        this.savedRow = this.playerRow;
        this.previousBoard = this.currentBoard;
        switch (this.keyCode) {
            case UP_KEY:
            case KEY_NUM2:
                this.facing = 0;
                this.playerRow--;
                break;
            case SOFT_LEFT_KEY:
                // Stops the music. State 9 is the game menu, and its resume entry restarts the
                // music.
                this.soundPlayer.stopCurrent();
                this.gameState = 9;
                break;
            case RIGHT_KEY:
            case KEY_NUM6:
                this.facing = 2;
                this.playerCol++;
                break;
            case LEFT_KEY:
            case KEY_NUM4:
                this.facing = 3;
                this.playerCol--;
                break;
            case DOWN_KEY:
            case KEY_NUM8:
                this.facing = 1;
                this.playerRow++;
                break;
            case KEY_POUND:
                this.gameState = 11;
                break;
            case KEY_STAR:
                if (this.minimapHidden == 0) {
                    this.minimapHidden = 1;
                } else {
                    this.minimapHidden = 0;
                }
                break;
        }
        // Inside the board the target cell's grid value decides what happens. Outside it, one of
        // the four edges is handled below.
        if (this.playerCol >= 0 && this.playerCol < 6 && this.playerRow >= 0 && this.playerRow < 6) {
            switch (this.currentBoard) {
                case 0:
                    this.tileType = this.boardGrid0[this.playerRow][this.playerCol];
                    break;
                case 1:
                    this.tileType = this.boardGrid1[this.playerRow][this.playerCol];
                    break;
                case 2:
                    this.tileType = this.boardGrid2[this.playerRow][this.playerCol];
                    break;
                case 3:
                    this.tileType = this.boardGrid3[this.playerRow][this.playerCol];
                    break;
            }
            // Values other than 0 are handled here. A 0 lets the move stand.
            if (this.tileType != 0) {
                switch (this.tileType) {
                    case -1:
                        this.playerCol = this.savedCol;
                        this.playerRow = this.savedRow;
                        return;
                    case 1:
                        // The target cell is remembered in orderCol/orderRow before the cursor
                        // steps back, so state 10 knows which cell was used.
                        this.orderCol = this.playerCol;
                        this.orderRow = this.playerRow;
                        this.playerCol = this.savedCol;
                        this.playerRow = this.savedRow;
                        this.gameState = 10;
                        this.panelState = 0;
                        return;
                    case 2:
                        // A shop cell opens the purchase screen, with the player left beside it.
                        this.playerCol = this.savedCol;
                        this.playerRow = this.savedRow;
                        this.gameState = 8;
                        return;
                    case 4:
                        // The hunt start cell opens the hunt tutorial (state 22).
                        this.playerCol = this.savedCol;
                        this.playerRow = this.savedRow;
                        this.gameState = 22;
                        return;
                    case 5:
                        // A pickup adds 2000 to balance and sets bagPhase 2, which drives the
                        // minimap border flash. It counts once: its cell keeps the 5 until the next
                        // frame clears it, and a key pressed on the cell before that adds nothing.
                        if (this.bagPhase == 1) {
                            this.bagsFound += 1;
                            this.bagPhase = 2;
                            this.balance += 2000;
                        }
                        return;
                    case 6:
                        // The errand cell opens the errand dialog (state 24) only for errand kinds
                        // 0 and 1, and resets the dialog page either way.
                        this.playerCol = this.savedCol;
                        this.playerRow = this.savedRow;
                        if (this.eventKind == 0) {
                            this.gameState = 24;
                        } else if (this.eventKind == 1) {
                            this.gameState = 24;
                        }
                        this.dialogPage = 0;
                        return;
                    // Other values, such as 3, let the player stand on the cell.
                    default:
                        return;
                }
            }
        } else if (this.playerCol == -1) {
            // 越界时切换到相邻的区域，否则退回原位置
            if ((this.currentBoard == 1) && (this.playerRow == 1)) {
                // Boards join in a 2x2 square: 0 top-left, 1 top-right, 3 bottom-left, 2
                // bottom-right. Sideways crossings exist only at rows 1 and 4, and up or down
                // crossings only at column 3. The arrival cell is not looked up, and tileType is
                // set to 0.
                this.currentBoard = 0;
                this.playerCol = 5;
                this.playerRow = 1;
                this.tileType = 0;
            } else if ((this.currentBoard == 1) && (this.playerRow == 4)) {
                this.currentBoard = 0;
                this.playerCol = 5;
                this.playerRow = 4;
                this.tileType = 0;
            } else if ((this.currentBoard == 2) && (this.playerRow == 4)) {
                this.currentBoard = 3;
                this.playerCol = 5;
                this.playerRow = 4;
                this.tileType = 0;
            } else if ((this.currentBoard == 2) && (this.playerRow == 1)) {
                this.currentBoard = 3;
                this.playerCol = 5;
                this.playerRow = 1;
                this.tileType = 0;
            } else {
                // There is no crossing at this row, so the move is undone.
                this.playerCol = this.savedCol;
                this.playerRow = this.savedRow;
            }
        } else if (this.playerCol == 6) {
            if ((this.currentBoard == 0) && (this.playerRow == 1)) {
                this.currentBoard = 1;
                this.playerCol = 0;
                this.playerRow = 1;
                this.tileType = 0;
            } else if ((this.currentBoard == 0) && (this.playerRow == 4)) {
                this.currentBoard = 1;
                this.playerCol = 0;
                this.playerRow = 4;
                this.tileType = 0;
            } else if ((this.currentBoard == 3) && (this.playerRow == 4)) {
                this.currentBoard = 2;
                this.playerCol = 0;
                this.playerRow = 4;
                this.tileType = 0;
            } else if ((this.currentBoard == 3) && (this.playerRow == 1)) {
                this.currentBoard = 2;
                this.playerCol = 0;
                this.playerRow = 1;
                this.tileType = 0;
            } else {
                this.playerCol = this.savedCol;
                this.playerRow = this.savedRow;
            }
        } else if (this.playerRow == -1) {
            if ((this.currentBoard == 2) && (this.playerCol == 3)) {
                this.currentBoard = 1;
                this.playerCol = 3;
                this.playerRow = 5;
                this.tileType = 0;
            } else if ((this.currentBoard == 3) && (this.playerCol == 3)) {
                this.currentBoard = 0;
                this.playerCol = 3;
                this.playerRow = 5;
                this.tileType = 0;
            } else {
                this.playerCol = this.savedCol;
                this.playerRow = this.savedRow;
            }
        } else if (this.playerRow == 6) {
            if ((this.currentBoard == 0) && (this.playerCol == 3)) {
                this.currentBoard = 3;
                this.playerCol = 3;
                this.playerRow = 0;
                this.tileType = 0;
            } else if ((this.currentBoard == 1) && (this.playerCol == 3)) {
                this.currentBoard = 2;
                this.playerCol = 3;
                this.playerRow = 0;
                this.tileType = 0;
            } else {
                this.playerCol = this.savedCol;
                this.playerRow = this.savedRow;
            }
        }
    }

    /**
     * Order matters. Timers update before drawing. Background, sprite and overlay are drawn so
     * that later layers cover earlier ones. The end checks run after drawStatusBar has set
     * clockStatus and clamped dissatisfaction.
     */
    private void paintGame(Graphics g) {
        // updateOrders advances the order timers once per paint.
        updateOrders();
        drawBackground(g);
        drawPlayer(g);
        drawStatusBar(g);
        // Marks appear only after the start-of-day delay.
        if (this.spawnDelay < 0) {
            drawOrders(g);
        }
        paintEvents(g);
        // Clock code 3 ends the day: the summary screen opens and any active event is dropped.
        if (this.clockStatus == 3) {
            this.soundPlayer.play(5, 0);
            this.gameState = 14;
            if (this.eventState == -1) {
                this.eventState = 3;
            }
            this.spawnStopped = 0;
        }
        // More than 21 expired units ends the run. The play images are released and the bad-ending
        // images loaded.
        if (this.dissatisfaction > 21) {
            clearImages(2);
            loadAssets(4);
            this.gameState = 20;
            this.soundPlayer.play(9, 0);
        }
    }

    /**
     * Draws extra effects only while eventState is -1 and the run has not expired. The effect
     * depends on eventKind, huntPhase and the board being shown.
     */
    private void paintEvents(Graphics g) {
        // Effects are drawn only while an event is active and the run has not failed.
        if (this.eventState == -1 && this.dissatisfaction < 21) {
            switch (this.eventKind) {
                case 0:
                case 1:
                    // Errand events show their jitter only on board 3, the board that holds the
                    // errand cell.
                    if (this.currentBoard == 3) {
                        this.drawEventJitter(g);
                        return;
                    }
                    break;
                case 2:
                    // Hunt phase 0 shows the start marker on board 0, and phase 1 runs the bag
                    // cycle each frame.
                    if (this.huntPhase == 0) {
                        if (this.currentBoard == 0) {
                            this.drawHuntMarker(g);
                        }
                    } else if (this.huntPhase == 1) {
                        this.updateBagHunt(g);
                        return;
                    } else if (this.huntPhase == 2) {
                        this.drawHuntReward(g);
                    }
                    break;
                default:
                    break;
            }
        }


    }

    /**
     * Purchase screen. shopCounts holds counts not yet confirmed, and stock holds the counts
     * already bought. bill is the unpaid total of the selection.
     */
    private void handleShopKey() {
        // Keys change only shopCounts and bill. stock and balance change only on confirm.
        switch (this.keyCode) {
            case SOFT_LEFT_KEY:
            case FIRE_KEY:
                // balance and spent change by bill only in the first pass. bill is zero after that,
                // so the total is charged once.
                for (int i = 0; i < 6; i++) {
                    this.stock[i] = this.shopCounts[i];
                    this.balance -= this.bill;
                    this.spent += this.bill;
                    this.bill = 0;
                }
                // Confirm returns to play and resets the shop cursor. initDone 0 makes the next
                // visit seed shopCounts from stock again.
                this.gameState = 7;
                this.bill = 0;
                this.shopScroll = 0;
                this.shopRow = 0;
                this.shopItem = 0;
                this.initDone = 0;
                return;
            case RIGHT_KEY:
            case KEY_NUM6:
                // A count goes up only while it stays at or below stockCap, and only if the
                // remaining balance, minus what is already selected, covers the price.
                this.shopCounts[this.shopItem] = this.shopCounts[this.shopItem] + 1;
                if (this.shopCounts[this.shopItem] < this.stockCap + 1) {
                    if (this.balance - this.bill >= this.prices[this.shopItem]) {
                        this.bill += this.prices[this.shopItem];
                    } else {
                        this.shopCounts[this.shopItem] = this.shopCounts[this.shopItem] - 1;
                    }
                }
                if (this.shopCounts[this.shopItem] == this.stockCap + 1) {
                    this.shopCounts[this.shopItem] = this.stockCap;
                    return;
                }
                return;
            case LEFT_KEY:
            case KEY_NUM4:
                // Left removes one unit. If that would drop below the stock already held while
                // bill is not negative, the unit is put back; otherwise bill is lowered by the
                // item's price. These literal refunds repeat the prices table, so a price change
                // has to be made in both places.
                this.shopCounts[this.shopItem] = this.shopCounts[this.shopItem] - 1;
                if (this.shopCounts[this.shopItem] <= this.stock[this.shopItem] - 1 && this.bill >= 0) {
                    this.shopCounts[this.shopItem] = this.shopCounts[this.shopItem] + 1;
                } else if (this.shopItem == 0) {
                    this.bill -= 100;
                } else if (this.shopItem == 1) {
                    this.bill -= 200;
                } else if (this.shopItem == 2) {
                    this.bill -= 300;
                } else if (this.shopItem == 3) {
                    this.bill -= 400;
                } else if (this.shopItem == 4) {
                    this.bill -= 600;
                } else if (this.shopItem == 5) {
                    this.bill -= 1000;
                }
                // A count never goes below 0.
                if (this.shopCounts[this.shopItem] == -1) {
                    this.shopCounts[this.shopItem] = 0;
                    return;
                }
                return;
            case DOWN_KEY:
            // Down moves to the next item, and the list scrolls once the highlight is on the last
            // visible row.
            case KEY_NUM8:
                // shopItem stays within 0 to 5. shopRow moves 0 to 2 first, then shopScroll
                // moves 0 to 3, to scroll the list.
                if (this.shopItem != 5) {
                    this.shopItem++;
                }
                if (this.shopRow != 2) {
                    this.shopRow++;
                    return;
                } else if (this.shopRow == 2 && this.shopScroll != 3) {
                    this.shopScroll++;
                    return;
                } else {
                    return;
                }
            case UP_KEY:
            case KEY_NUM2:
                if (this.shopItem != 0) {
                    this.shopItem--;
                }
                if (this.shopRow != 0) {
                    this.shopRow--;
                    return;
                } else if (this.shopRow == 0 && this.shopScroll != 0) {
                    this.shopScroll--;
                    return;
                } else {
                    return;
                }
            case KEY_POUND:
                // '#' drops all unconfirmed changes and clears bill.
                for (int i = 0; i < 6; i++) {
                    this.shopCounts[i] = this.stock[i];
                    this.bill = 0;
                }
                return;
            // Key 7 adds one unit of each item in order 0 to 5, each only while it is under
            // stockCap and affordable from the balance left after bill.
            case KEY_NUM7:
                for (int i = 0; i < 6; i++) {
                    this.shopCounts[i] = this.shopCounts[i] + 1;
                    if (this.shopCounts[i] < this.stockCap + 1) {
                        if (this.balance - this.bill >= this.prices[i]) {
                            this.bill += this.prices[i];
                        } else {
                            this.shopCounts[i] = this.shopCounts[i] - 1;
                        }
                    }
                    if (this.shopCounts[i] == this.stockCap + 1) {
                        this.shopCounts[i] = this.stockCap;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Main game screen. The screen drawn and the key handling used depend on panelState, gameState
     * and spawnDelay. Orders are kept in orders and marked on the four board grids.
     */

    int gameMenuIndex;

    /**
     * Draws the price panel over the playfield. It shows three of the six item rows at once,
     * starting at shopScroll, with each row's price, count, cap and profit.
     */
    private void drawShop(Graphics graphics)
    {
        // Draws the playfield without updating orders, so order timers stop while the shop is
        // open. The clock stops too, because drawStatusBar does not advance it in state 8.
        drawBackground(graphics);
        drawPlayer(graphics);
        drawStatusBar(graphics);
        // Orders are drawn only while spawnDelay is negative, which is the same condition under
        // which updateOrders moves them.
        if(spawnDelay < 0)
            drawOrders(graphics);
        // Six border colours from dark outside to light inside, drawn as nested rectangles one
        // pixel apart.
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
            graphics.drawRect((centerX - 60) - index - 1, (centerY - 64) - index - 1, 120 + 2 * (index + 1) - 1, 128 + 2 * (index + 1) - 1);
        }

        // Panel anchor 20 is TOP|LEFT, at (28, 40).
        graphics.drawImage(shopPanelImages[0], centerX - 60, centerY - 64, 20);
        graphics.drawImage(shopPanelImages[1], centerX - 60, centerY + 32, 20);
        // shopCounts is seeded from stock only on the first draw after initDone is cleared.
        // The profit column then shows only what changed since that moment.
        if(initDone == 0)
        {
            for(int index = 0; index < 6; index++)
                shopCounts[index] = stock[index];

            initDone++;
        }
        // Scroll track at the right edge of the item list.
        graphics.drawImage(shopPanelImages[2], centerX + 52, centerY - 27, 20);
        graphics.setColor(91, 54, 0);
        graphics.drawLine(centerX - 60, centerY - 27, centerX - 60, centerY + 31);
        graphics.setColor(109, 36, 0);
        graphics.drawLine((centerX - 60) + 1, centerY - 27, (centerX - 60) + 1, centerY + 31);
        graphics.setColor(146, 109, 0);
        graphics.fillRect((centerX - 60) + 2, centerY - 27, 110, 59);
        graphics.setColor(73, 54, 0);
        // Each row is 19 pixels tall. Row shopRow (0..2) gets the darker highlight band.
        graphics.fillRect((centerX - 60) + 2, (centerY - 27) + 19 * shopRow, 110, 19);
        // Cursor icon on the highlighted row.
        graphics.drawImage(shopPanelImages[3], centerX + 9, (centerY - 27) + 19 * shopRow, 20);
        int offset = 0;
        // The last scroll position (shopScroll 3) shows rows 3..5. The marker gets an extra 2
        // pixels so it sits at the bottom of its track.
        if(shopScroll == 3)
            offset = 2;
        graphics.drawImage(shopPanelImages[4], centerX + 53, (centerY - 21) + 12 * shopScroll + offset, 20);
        for(int row = 0; row < 3; row++)
        {
            // shopScroll + row must stay within 0..5, so shopScroll is limited to 0..3 for the
            // six-entry arrays.
            graphics.drawImage(itemIcons[shopScroll + row], centerX - 58, (centerY - 27) + 19 * row, 20);
            graphics.drawImage(itemNames[shopScroll + row], centerX - 42, (centerY - 23) + 19 * row, 20);
            // The price's hundreds are drawn as one image, with two zero images added to its
            // right. 300 shows '3', '0', '0', and 1000 uses digit image 10.
            graphics.drawImage(digitImages[prices[shopScroll + row] / 100], (centerX + 3) - 10, (centerY - 14) + 19 * row, 40);
            for(int col = 0; col < 2; col++)
                graphics.drawImage(digitImages[0], (centerX + 3) - 5 * col, (centerY - 14) + 19 * row, 40);

            // Counts up to 10 fit in one image. Larger ones are split into digits drawn 4 pixels
            // apart from the right.
            if(shopCounts[shopScroll + row] > 10)
            {
                // splitDigits fills digits least significant first, and returns
                // the index of the highest one. For example, 123 gives {3,2,1} and returns 2.
                int top = digitDecomposer.splitDigits(digits, shopCounts[shopScroll + row]);
                for(int col = 0; col < top + 1; col++)
                    graphics.drawImage(digitImages[digits[col]], (boxX + 75) - 4 * col, (boxY + 50) + 19 * row, 40);

            } else
            {
                graphics.drawImage(digitImages[shopCounts[shopScroll + row]], boxX + 75, (boxY + 50) + 19 * row, 40);
            }
            graphics.drawImage(shopPanelImages[5], centerX + 14, (centerY - 21) + 19 * row, 20);
            // The cap follows a separator image. Values up to 10 use a single image.
            if(stockCap > 10)
            {
                int top = digitDecomposer.splitDigits(digits, stockCap);
                for(int col = 0; col < top + 1; col++)
                    graphics.drawImage(digitImages[digits[col]], (boxX + 87) - 4 * col, (boxY + 50) + 19 * row, 40);

            } else
            {
                graphics.drawImage(digitImages[stockCap], boxX + 79, (boxY + 50) + 19 * row, 36);
            }
            // Profit equals price times the units added since seeding. For example, price 200 with
            // a shop count of 5 and a stock of 3 gives 400.
            int profit = prices[shopScroll + row] * (shopCounts[shopScroll + row] - stock[shopScroll + row]);
            int top = digitDecomposer.splitDigits(digits, profit);
            for(int slot = 0; slot < top + 1; slot++)
                graphics.drawImage(digitImages[digits[slot]], (centerX + 51) - 4 * slot, (centerY - 14) + 19 * row, 40);

        }

        // The bill and balance lines below the list.
        graphics.setColor(0, 0, 0);
        // The bill area is cleared to black first, so a shorter number does not leave old digits
        // behind.
        graphics.fillRect(centerX + 20, centerY + 41, 39, 10);
        int cashTop = digitDecomposer.splitDigits(digits, bill);
        for(int row = 0; row < cashTop + 1; row++)
            graphics.drawImage(digitImages[digits[row]], (centerX + 58) - 4 * row, centerY + 48, 40);

        int balanceTop = digitDecomposer.splitDigits(digits, balance);
        for(int row = 0; row < balanceTop + 1; row++)
            graphics.drawImage(digitImages[digits[row]], (centerX + 57) - 4 * row, centerY + 61, 40);

    }

    /**
     * Menu keys. Up, down and the 2/8 keys move gameMenuIndex, wrapping around within 0..5. Select,
     * soft key and 5 act on the entry.
     */
    private void handleGameMenuKey()
    {
        // Up and down wrap over the six entries, confirm acts on the chosen entry, and right soft
        // resumes play with the game music.
        switch(keyCode)
        {
        default:
            break;

        case DOWN_KEY:
        case KEY_NUM8:
            gameMenuIndex++;
            if(gameMenuIndex == 6)
                gameMenuIndex = 0;
            break;

        case UP_KEY:
        case KEY_NUM2:
            gameMenuIndex--;
            if(gameMenuIndex == -1)
                gameMenuIndex = 5;
            break;

        case FIRE_KEY:
        case SOFT_LEFT_KEY:
        case KEY_NUM5:
            switch(gameMenuIndex)
            {
            // Entry 0 resumes play.
            case 0:
                soundPlayer.play(3, -1);
                gameState = 7;
                break;

            // This entry returns to state 9 afterwards. The others return to whatever gameState
            // held before being switched to 6.
            case 1:
                savedState = 9;
                gameState = 6;
                optionScreen = 4;
                break;

            case 2:
                // Entries 2 to 5 open help, sound, the single-image screen and the quit prompt.
                // savedState is 9 here, so each returns to this menu.
                savedState = gameState;
                gameState = 6;
                optionScreen = 1;
                break;

            case 3:
                savedState = gameState;
                gameState = 6;
                optionScreen = 2;
                break;

            case 4:
                savedState = gameState;
                gameState = 6;
                optionScreen = 3;
                break;

            case 5:
                savedState = gameState;
                gameState = 6;
                optionScreen = 5;
                break;
            }
            break;

        case SOFT_RIGHT_KEY:
            soundPlayer.play(3, -1);
            gameState = 7;
            break;
        }
    }

    /**
     * Draws the six-entry menu, with the entry at gameMenuIndex highlighted. Each row is 14 pixels
     * apart.
     */
    private void drawGameMenu(Graphics graphics)
    {
        // The playfield is drawn without order updates, so orders freeze while the menu is open.
        drawBackground(graphics);
        drawPlayer(graphics);
        drawStatusBar(graphics);
        graphics.setColor(144, 144, 85);
        graphics.fillRect(centerX - 25, centerY - 47, 50, 75);
        // Frame pieces around the six entries.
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

        // Highlight drawn over the selected entry, 14 pixels per step.
        graphics.setColor(36, 73, 85);
        graphics.fillRect(centerX - 24, (centerY - 46) + 14 * gameMenuIndex, 47, 13);
        graphics.setColor(0, 109, 170);
        graphics.drawRect(centerX - 24, (centerY - 46) + 14 * gameMenuIndex, 47, 12);
        for(int index = 0; index < 6; index++)
            graphics.drawImage(menuImages[index], centerX, (centerY - 40) + 14 * index, 3);

    }

    /**
     * Orders spawn, expire and are counted only once spawnDelay has run below zero. Until then each
     * frame just counts it down by frameDelay.
     */
    private void updateOrders()
    {
        // Called once per paint of the play screen, status panel, hunt tutorial and errand dialog,
        // so order time passes only on those screens.
        if(spawnDelay < 0)
        {
            // A nonzero spawnStopped stops new spawns but still lets existing orders age and be
            // counted.
            if(spawnStopped == 0)
                spawnOrder();
            // Orders expire before they are counted, so the minimap counts leave out orders that
            // expired this frame.
            expireOrders();
            countOrders();
        } else
        {
            // From startDay's 5000, with frameDelay 200, this reaches 0 after 25 frames and turns
            // negative on the 26th.
            spawnDelay -= frameDelay;
        }
    }

    /**
     * Once every spawnInterval milliseconds of frameDelay ticks, places at most one new order. It
     * uses the first free order slot (marked -1) and a random board cell out of 28.
     */
    private void spawnOrder()
    {
        // Places one order in a free slot on a random free house, marks the house as taken and the
        // grid cell as an order, and fills in the order's items, amounts, time and customer.
        int cell;
        int picks[];
        // Any exception during spawning is swallowed, so no order is placed that frame.
        try
        {
            // Example with spawnInterval 5500: after a reset, 28 frames of 200 bring the timer to
            // -100, and the next frame spawns, so an order comes about every 29 frames.
            if(spawnTimer <= 0)
            {
                // Each free slot gets one random house. If that house is taken, the next free slot
                // tries another, so a period may add no order.
                for(int index = 0; index < maxOrders[maxOrdersLevel]; index++)
                    if(orders[index][0] == -1)
                    {
                        cell = Math.abs(random.nextInt()) % 28;
                        if(houses[cell][2] != -1)
                        {
                            // A slot holding its own index (0 or more) marks it as active. -1
                            // means free, and -2 means expired and waiting for drawOrders to
                            // release it.
                            orders[index][0] = index;
                            orders[index][1] = cell;
                            houses[cell][2] = -1;
                            // The board comes from the house's fourth field.
                            orders[index][2] = houses[cell][3];
                            // Field 3 is the remaining lifetime, counted down by expireOrders.
                            // Fields 4 and 5 are the grid column and row, and field 2 picks which
                            // of the four grids is marked.
                            orders[index][3] = orderLifetime;
                            orders[index][4] = houses[cell][0];
                            orders[index][5] = houses[cell][1];
                            // Three different items from 0 to 5, so an order never asks for the
                            // same item twice.
                            picks = new int[3];
                            shuffleIndices(picks);
                            orders[index][6] = picks[0];
                            // Each of the three picks gets an amount from 1 to
                            // amountRanges[amountRange].
                            orders[index][7] = (Math.abs(random.nextInt()) % amountRanges[amountRange]) + 1;
                            orders[index][8] = picks[1];
                            orders[index][9] = (Math.abs(random.nextInt()) % amountRanges[amountRange]) + 1;
                            orders[index][10] = picks[2];
                            orders[index][11] = (Math.abs(random.nextInt()) % amountRanges[amountRange]) + 1;
                            // nextCustomer is wrapped before use, so field 12 is always 0..3. This
                            // matches the four rows of offsets and the face-frame pairs.
                            if(nextCustomer == 4)
                                nextCustomer = 0;
                            orders[index][12] = nextCustomer;
                            nextCustomer++;
                            // Field 13 is 0 for normal orders; only the errand order sets it.
                            orders[index][13] = 0;
                            // Marks the house cell with 1, so handleMove opens the order panel
                            // when the player walks into it.
                            switch(orders[index][2])
                            {
                            case 0:
                                boardGrid0[orders[index][5]][orders[index][4]] = 1;
                                break;

                            case 1:
                                boardGrid1[orders[index][5]][orders[index][4]] = 1;
                                break;

                            case 2:
                                boardGrid2[orders[index][5]][orders[index][4]] = 1;
                                break;

                            case 3:
                                boardGrid3[orders[index][5]][orders[index][4]] = 1;
                                break;
                            }
                            // Stop after placing one order, so each timer period adds at most one.
                            break;
                        }
                    }

                // Reset whether or not an order was placed.
                spawnTimer = spawnInterval;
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
        // Draws three random values and, on a clash, steps forward from the drawn value to the
        // next unused one, wrapping at 6. Example: draws of 2, 2, 5 give 2, 3, 5.
        int[] remaining = {
            0, 1, 2, 3, 4, 5
        };
        picks[0] = Math.abs(random.nextInt()) % 6;
        picks[1] = Math.abs(random.nextInt()) % 6;
        picks[2] = Math.abs(random.nextInt()) % 6;
        for(int index = 0; index < 3; index++)
            for(int step = 0; step < 6; step++)
                if(remaining[picks[index]] > -1)
                {
                    // remaining[v] holds v until v is taken and -1 after that, so this assigns the
                    // value itself and marks it as used.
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
     * Counts down the lifetime of each active order. When it drops below zero, the order is marked
     * -2, its grid cell is set to -1 and dissatisfaction is incremented.
     */
    private void expireOrders()
    {
        // Example: a lifetime of 11000 loses 200 per frame, is 0 after 55 frames and expires on
        // the 56th.
        for(int index = 0; index < maxOrders[maxOrdersLevel]; index++)
            if(orders[index][0] > -1)
            {
                orders[index][3] -= frameDelay;
                if(orders[index][3] < 0)
                {
                    dissatisfaction++;
                    // -2 keeps the slot out of the counts until drawOrders frees it. The grid cell
                    // becomes -1, which blocks the house.
                    orders[index][0] = -2;
                    switch(orders[index][2])
                    {
                    case 0:
                        boardGrid0[orders[index][5]][orders[index][4]] = -1;
                        break;

                    case 1:
                        boardGrid1[orders[index][5]][orders[index][4]] = -1;
                        break;

                    case 2:
                        boardGrid2[orders[index][5]][orders[index][4]] = -1;
                        break;

                    case 3:
                        boardGrid3[orders[index][5]][orders[index][4]] = -1;
                        break;
                    }
                }
            }

    }

    /**
     * Rebuilds the per-board count of active orders from scratch each frame. Expired (-2) and free
     * (-1) slots are not counted.
     */
    private void countOrders()
    {
        // All four counts are rebuilt from scratch, so a released order leaves no old count
        // behind.
        boardOrderCounts[3] = boardOrderCounts[2] = boardOrderCounts[1] = boardOrderCounts[0] = 0;
        for(int index = 0; index < maxOrders[maxOrdersLevel]; index++)
            if(orders[index][0] > -1)
                switch(orders[index][2])
                {
                case 0:
                    boardOrderCounts[0]++;
                    break;

                case 1:
                    boardOrderCounts[1]++;
                    break;

                case 2:
                    boardOrderCounts[2]++;
                    break;

                case 3:
                    boardOrderCounts[3]++;
                    break;
                }

    }

    /**
     * Besides drawing, this releases expired slots. Cleanup of -2 slots therefore happens only on
     * frames where orders are drawn.
     */
    private void drawOrders(Graphics graphics)
    {
        // Frees expired slots and draws a mark at each active order on the current board. Marks
        // are centred at 15 + 29*col, 14 + 32*row.
        for(int index = 0; index < maxOrders[maxOrdersLevel]; index++)
            if(orders[index][0] == -2)
            {
                orders[index][0] = -1;
                // When field 13 is set, only the flag is cleared. The board cell stays marked
                // taken in houses instead of being reopened.
                if(orders[index][13] == 1)
                    orders[index][13] = 0;
                else
                    houses[orders[index][1]][2] = 0;
            } else
            if(orders[index][0] > -1 && orders[index][2] == currentBoard)
            {
                int cellX = orders[index][4];
                int cellY = orders[index][5];
                // More than 5000 ms left shows the new mark, more than 2000 the middle one, and
                // otherwise the late one.
                if(orders[index][3] > 5000)
                    graphics.drawImage(orderMarkNew, 15 + 29 * cellX, (panelY + 14) + 32 * cellY, 3);
                else
                if(orders[index][3] > 2000)
                    graphics.drawImage(orderMarkMid, 15 + 29 * cellX, (panelY + 14) + 32 * cellY, 3);
                else
                    graphics.drawImage(orderMarkLate, 15 + 29 * cellX, (panelY + 14) + 32 * cellY, 3);
            }

    }

    /**
     * Keys 1 to 6 move one unit from stock to handedCounts for that item. When the item has
     * run out, its index is recorded in emptyItem instead.
     */
    private void handleOrderKey()
    {
        // While the panel is open, keys 1 to 6 hand over one unit of items 0 to 5. Confirm scores
        // the serve, and a second confirm closes the panel.
        switch(keyCode)
        {
        case KEY_NUM1:
            if(stock[0] != 0)
            {
                stock[0]--;
                handedCounts[0]++;
            } else
            {
                // Only the empty item's index is recorded; nothing else changes.
                emptyItem = 0;
            }
            break;

        case KEY_NUM2:
            if(stock[1] != 0)
            {
                stock[1]--;
                handedCounts[1]++;
            } else
            {
                emptyItem = 1;
            }
            break;

        case KEY_NUM3:
            if(stock[2] != 0)
            {
                stock[2]--;
                handedCounts[2]++;
            } else
            {
                emptyItem = 2;
            }
            break;

        case KEY_NUM4:
            if(stock[3] != 0)
            {
                stock[3]--;
                handedCounts[3]++;
            } else
            {
                emptyItem = 3;
            }
            break;

        case KEY_NUM5:
            if(stock[4] != 0)
            {
                stock[4]--;
                handedCounts[4]++;
            } else
            {
                emptyItem = 4;
            }
            break;

        case KEY_NUM6:
            if(stock[5] != 0)
            {
                stock[5]--;
                handedCounts[5]++;
            } else
            {
                emptyItem = 5;
            }
            break;

        case SOFT_LEFT_KEY:
        case FIRE_KEY:
            // The first press opens the result panel. The second press clears the choices, removes
            // the selected order and its grid mark, and switches to state 7.
            if(panelState == 0)
            {
                panelState = 1;
                progressStarted = 1;
                // scoreServedOrder pays for the handed units and adjusts dissatisfaction.
                // progressStarted 1 stops the serve-time bar.
                scoreServedOrder();
            } else
            if(panelState == 1)
            {
                // Second press: the serve state and the hand counts are reset.
                progress = 0;
                serveResult = 0;
                progressStarted = 0;
                for(int index = 0; index < 6; index++)
                    handedCounts[index] = 0;

                // Marking -2 lets drawOrders free the slot and reopen the board cell on a later
                // frame.
                orders[selectedOrder][0] = -2;
                progressCount = 0;
                switch(currentBoard)
                {
                case 0:
                    // Uses the cell stored by handleMove. The player cannot change boards while
                    // the panel is open.
                    boardGrid0[orderRow][orderCol] = -1;
                    break;

                case 1:
                    boardGrid1[orderRow][orderCol] = -1;
                    break;

                case 2:
                    boardGrid2[orderRow][orderCol] = -1;
                    break;

                case 3:
                    boardGrid3[orderRow][orderCol] = -1;
                    break;
                }
                gameState = 7;
                // Closing the errand order ends its event and clears the flag. When drawOrders
                // then frees the slot, it clears the taken flag of house row 0, the errand's field
                // 1.
                if(orders[selectedOrder][13] == 1)
                {
                    eventState = 3;
                    orders[selectedOrder][13] = 0;
                }
                // Points the panel back at slot 0 for its next opening. drawOrderPanel searches
                // for the matching slot in any case.
                selectedOrder = 0;
            }
            break;
        }
    }

    private void drawOrderPanel(Graphics graphics)
    {
        // Draws the playfield without advancing orders, then the order panel. The panel shows
        // stock per item with its cap, the order's three wanted items and amounts, the customer,
        // the handed units, the reaction after serving, and the serve-time bar, which this paint
        // also advances.
        drawBackground(graphics);
        drawPlayer(graphics);
        drawStatusBar(graphics);
        if(spawnDelay < 0)
            drawOrders(graphics);
        // Face-frame offsets for customer kinds 0 to 3.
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
        // Panel frame and its six pieces, placed at the offsets above.
        graphics.drawImage(orderPanelImages[0], centerX - 60, centerY - 64, 20);
        graphics.setColor(219, 219, 255);
        graphics.fillRect((centerX - 60) + 12, (centerY - 64) + 56, 101, 19);
        for(int index = 0; index < 6; index++)
        {
            graphics.drawImage(orderPanelImages[index + 1], (centerX - 60) + gemOffsets[index][0], (centerY - 64) + gemOffsets[index][1], 20);
            graphics.drawImage(orderPanelImages[7], (centerX - 60) + 9, ((centerY - 64) + 80) + 7 * index, 20);
        }

        graphics.drawImage(orderPanelImages[8], centerX - 60, (centerY - 64) + 118, 20);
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
        int item = 0;
        // A 2x3 grid of items 0 to 5, each with its count plate.
        for(int row = 0; row < 2; row++)
        {
            for(int col = 0; col < 3; col++)
            {
                graphics.drawImage(shopPanelImages[5], (centerX - 60) + xs1[col], (centerY - 64) + ys1[row], 20);
                graphics.drawImage(itemIcons[item], (centerX - 60) + xs2[col], (centerY - 64) + ys2[row], 20);
                graphics.drawImage(countImages[item], (centerX - 60) + xs3[col], (centerY - 64) + ys3[row], 20);
                item++;
            }

        }

        // Finds the active order under the cursor on the current board; freed slots keep their old
        // place and are skipped. If none matches, selectedOrder keeps its previous value.
        for(int cell = 0; cell < maxOrders[maxOrdersLevel]; cell++)
            if(orders[cell][0] > -1 && orders[cell][4] == orderCol && orders[cell][5] == orderRow && orders[cell][2] == currentBoard)
            {
                selectedOrder = cell;
                break;
            }

        for(int row = 0; row < 3; row++)
        {
            // Fields 6, 8 and 10 give the item icons and fields 7, 9 and 11 the amounts, one row
            // every 13 pixels.
            graphics.drawImage(orderItemIcons[orders[selectedOrder][6 + 2 * row]], centerX + 7, (centerY - 59) + 13 * row, 20);
            graphics.drawImage(smallDigits[orders[selectedOrder][7 + 2 * row]], centerX + 38, (centerY - 59) + 13 * row, 20);
        }

        // Customer picture chosen by field 12, kind 0 to 3.
        graphics.drawImage(customerImages[orders[selectedOrder][12]], centerX - 30, centerY - 20, 33);
        int slot = 0;
        for(int row = 0; row < 2; row++)
        {
            for(int col = 0; col < 3; col++)
            {
                // Each cell shows stockCap and then the units in stock, using splitDigits only
                // above 10.
                if(stockCap > 10)
                {
                    int top = digitDecomposer.splitDigits(digits, stockCap);
                    for(int digit = 0; digit < top + 1; digit++)
                        graphics.drawImage(digitImages[digits[digit]], ((centerX - 60) + 42 + 34 * col) - 4 * digit, ((centerY - 64) + 93) + 18 * row, 40);

                } else
                {
                    graphics.drawImage(digitImages[stockCap], (centerX - 60) + 34 + 34 * col, ((centerY - 64) + 86) + 18 * row, 20);
                }
                if(stock[slot] > 10)
                {
                    int top = digitDecomposer.splitDigits(digits, stock[slot]);
                    for(int digit = 0; digit < top + 1; digit++)
                        graphics.drawImage(digitImages[digits[digit]], ((centerX - 60) + 29 + 34 * col) - 4 * digit, ((centerY - 64) + 93) + 18 * row, 40);

                } else
                {
                    graphics.drawImage(digitImages[stock[slot]], (centerX - 60) + 29 + 34 * col, ((centerY - 64) + 93) + 18 * row, 40);
                }
                slot++;
            }

        }

        // Only items with a nonzero handed count get a column. The first five are drawn 16 pixels
        // apart, and item 5 is handled separately below.
        for(int coin = 0; coin < 5; coin++)
        {
            if(handedCounts[coin] == 0)
                continue;
            graphics.drawImage(hudImage, (centerX - 45) + 16 * coin, centerY - 21, 20);
            graphics.drawImage(itemIcons[coin], (centerX - 45) + 16 * coin, centerY - 10, 20);
            if(handedCounts[coin] > 9)
            {
                int top = digitDecomposer.splitDigits(digits, handedCounts[coin]);
                for(int digit = 0; digit < top + 1; digit++)
                    graphics.drawImage(smallDigits[digits[digit]], ((centerX - 36) - 3 * digit) + 16 * coin, centerY - 14, 40);

            } else
            {
                graphics.drawImage(smallDigits[handedCounts[coin]], (centerX - 41) + 16 * coin, centerY - 19, 20);
            }
        }

        // Item 5 is drawn 80 pixels right of item 0, with its icon 3 pixels lower.
        if(handedCounts[5] != 0)
        {
            graphics.drawImage(hudImage, (centerX - 45) + 80, centerY - 21, 20);
            graphics.drawImage(itemIcons[5], (centerX - 45) + 80, centerY - 7, 20);
            if(handedCounts[5] > 10)
            {
                int top = digitDecomposer.splitDigits(digits, handedCounts[5]);
                for(int coin = 0; coin < top + 1; coin++)
                    graphics.drawImage(smallDigits[digits[coin]], ((centerX - 36) - 3 * coin) + 80, centerY - 14, 40);

            } else
            {
                graphics.drawImage(smallDigits[handedCounts[5]], (centerX - 41) + 80, centerY - 19, 20);
            }
        }
        // After scoring, a reaction image and the customer's face are drawn: the even face frame
        // (kind*2) for a grade of 3 or more, the odd one otherwise.
        if(panelState == 1)
        {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(boxX + 54, boxY + 3, 62, 38);
            int kind = orders[selectedOrder][12];
            if(serveResult >= 3)
            {
                graphics.drawImage(reactionImages[reactionFrame], centerX + 25, centerY - 43, 3);
                graphics.drawImage(faceFrames[kind << 1], centerX - offsets[kind][0], centerY - offsets[kind][1], 20);
            } else
            {
                graphics.drawImage(reactionImages[reactionFrame], centerX + 25, centerY - 43, 3);
                graphics.drawImage(faceFrames[(kind << 1) + 1], centerX - offsets[kind][0], centerY - offsets[kind][1], 20);
            }
        }
        graphics.setColor(255, 255, 255);
        graphics.fillRect(centerX - 13, centerY + 58, 47, 2);
        // The countdown bar shrinks in tenths. progress =
        // progressCount*10/serveTimeLimits[serveTimeLevel], and the width is 47 - 5*progress. For
        // example, a limit of 50 at count 25 gives progress 5 and a width of 22.
        if(progressCount < serveTimeLimits[serveTimeLevel])
        {
            if(progressStarted == 0)
            {
                // The count only grows until the player confirms.
                progressCount++;
                progress = (progressCount * 10) / serveTimeLimits[serveTimeLevel];
            }
            graphics.setColor(255, 0, 0);
            graphics.fillRect(centerX - 13, centerY + 58, 47 - 5 * progress, 2);
            // On the frame the count reaches the limit, progress becomes 10 and the order is
            // scored as if confirmed. Later frames skip this block because the count is no longer
            // below the limit.
            if(progress > 9)
            {
                scoreServedOrder();
                panelState = 1;
            }
        }
    }
   /**
    * Balance before the current settlement purchase, shown while it animates.
    */
   int savedBalance;
   int savedHealth;
   /**
    * Settlement row being chosen on the current page, 0 or 1. A purchase advances it, so 2 means
    * both rows of the page are done.
    */
   int selectedRow;

   /**
    * Pays for the handed units of the selected order, grades the serve into serveResult, changes
    * dissatisfaction by the grade and picks a reaction image. Example: an order for 1 of item 2, 2
    * of item 0 and 1 of item 5, served with 1, 1 and 3 units, meets two slots and misses one. That
    * gives serveResult 1, a gain of 500 + 200 + 2000 = 2700, and one more point of
    * dissatisfaction.
    */
   private void scoreServedOrder() {
      int gain = 0;
      int neededSum = 0;

      // Each of the three slots reads an (item, needed count) pair from columns 6/7, 8/9 and 10/11
      // of the selected row; a met slot adds one to serveResult and an unmet one subtracts one, so
      // serveResult moves by at most three from its value on entry.
      for (int slot = 0; slot < 3; slot++) {
         int item = this.orders[this.selectedOrder][6 + 2 * slot];
         int need = this.orders[this.selectedOrder][7 + 2 * slot];
         if (this.handedCounts[item] >= need) {
            this.serveResult++;
            // A met slot pays only for the amount ordered. Extra units earn nothing, but they are
            // still gone from stock.
            gain += this.salePrices[item] * need;
            neededSum += need;
         } else {
            // An unmet slot pays for whatever was handed over.
            gain += this.salePrices[item] * this.handedCounts[item];
            this.serveResult--;
         }
      }

      // earned feeds the day's totals, and balance receives the money at once.
      this.earned += gain;
      this.balance += gain;
      int held = 0;

      // Sums the held counts of all six items, so item indices read from orders must stay below
      // 6.
      for (int itemx = 0; itemx < 6; itemx++) {
         if (this.handedCounts[itemx] != 0) {
            held += this.handedCounts[itemx];
         }
      }

      if (held == 0) {
         this.serveResult = -4;
      } else if (held > neededSum && this.serveResult == 3) {
         this.serveResult = 4;
      }

      // Results of -4 and of -1 through 2 each add one expired point, 3 removes one and 4 removes
      // two; both decrements are clamped so dissatisfaction never goes below zero. Values of -2 and
      // below other than -4 leave it unchanged.
      if (this.serveResult == -4) {
         this.dissatisfaction++;
      } else if (-2 < this.serveResult && this.serveResult < 3) {
         this.dissatisfaction++;
      } else if (this.serveResult == 3) {
         this.dissatisfaction--;
         if (this.dissatisfaction < 0) {
            this.dissatisfaction = 0;
         }
      } else if (this.serveResult == 4) {
         this.dissatisfaction -= 2;
         if (this.dissatisfaction < 0) {
            this.dissatisfaction = 0;
         }
      }

      // pick a random animation from the range belonging to the result
      if (this.serveResult >= 3) {
         if (this.serveResult == 4) {
            // Grade 4 picks reaction 0 to 3, grade 3 picks 4 to 6, an empty hand-over picks 12 to
            // 13, and any other grade picks 7 to 11, covering all 14 reaction images.
            this.reactionFrame = Math.abs(this.random.nextInt()) % 4;
         } else if (this.serveResult == 3) {
            this.reactionFrame = Math.abs(this.random.nextInt()) % 3 + 4;
         }
      } else if (this.serveResult == -4) {
         this.reactionFrame = Math.abs(this.random.nextInt()) % 2 + 12;
      } else {
         this.reactionFrame = Math.abs(this.random.nextInt()) % 5 + 7;
      }
   }

   /**
    * Closes the status panel and returns to play.
    */
   private void handleStatusKey() {
      // Both the right soft key and the '#' key request state 7.
      if (this.keyCode == SOFT_RIGHT_KEY || this.keyCode == KEY_POUND) {
         this.gameState = 7;
      }
   }

   private void paintStatusPanel(Graphics g) {
      // Orders and the clock keep running under this panel, because it calls updateOrders and the
      // clock advances in state 11.
      this.updateOrders();
      this.drawBackground(g);
      this.drawPlayer(g);
      this.drawStatusBar(g);
      // Orders are drawn only while spawnDelay is negative.
      if (this.spawnDelay < 0) {
         this.drawOrders(g);
      }

      this.paintEvents(g);
      // Panel of 140x148, centred, with a double border and small corner squares.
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

      // Three shaded fields for the net, balance and reward lines.
      for (int row = 0; row < 3; row++) {
         g.setColor(146, 73, 170);
         g.drawRect(this.centerX + 18, this.centerY - 60 + 17 * row, 35, 12);
         g.setColor(182, 146, 170);
         g.drawRect(this.centerX + 17, this.centerY - 61 + 17 * row, 36, 13);
         g.setColor(206, 154, 156);
         g.fillRect(this.centerX + 19, this.centerY - 59 + 17 * row, 34, 11);
      }

      int net;
      // When eventKind is 2, eventState is -1 and huntPhase is 0, net profit also counts the
      // reward at 2000 per bag found; for example bagsFound 3, earned 500 and spent 4000 give
      // 6000 + 500 - 4000 = 2500.
      if (this.eventKind == 2 && this.eventState == -1 && this.huntPhase == 0) {
         net = this.bagsFound * 2000 + this.earned - this.spent;
      } else {
         net = this.earned - this.spent;
      }

      // A negative net is drawn as its absolute value after a sign image.
      if (net < 0) {
         net *= -1;
         g.setColor(0, 0, 0);
         g.drawImage(this.eventFrameImage, this.centerX + 20, this.centerY - 55, 20);
      }

      g.setColor(0, 0, 0);
      g.drawString("净利润", this.centerX + 16, this.centerY - 44, 40);
      // splitDigits fills digits with the digits of the value and returns the index of the
      // highest one; digit 0 is drawn rightmost and each higher digit sits 4 pixels further left.
      int netLevel = this.digitDecomposer.splitDigits(this.digits, net);

      for (int digit = 0; digit < netLevel + 1; digit++) {
         g.drawImage(this.digitImages[this.digits[digit]], this.centerX - 60 + 12 + 100 - 4 * digit, this.centerY - 49, 40);
      }

      g.drawString("剩余资金", this.centerX + 16, this.centerY - 27, 40);
      int balanceLevel = this.digitDecomposer.splitDigits(this.digits, this.balance);

      for (int digit = 0; digit < balanceLevel + 1; digit++) {
         g.drawImage(this.digitImages[this.digits[digit]], this.centerX - 60 + 12 + 100 - 4 * digit, this.centerY - 32, 40);
      }

      // During the hunt, the reward line shows bags placed above bags found.
      if (this.eventKind == 2 && this.eventState == -1) {
         g.drawString("报酬 ", this.centerX + 16, this.centerY - 10, 40);
         g.drawImage(this.digitImages[this.bagsPlaced], this.centerX + 46, this.centerY - 22, 20);
         g.drawImage(this.shopPanelImages[5], this.centerX + 43, this.centerY - 15, 40);
         g.drawImage(this.digitImages[this.bagsFound], this.centerX + 33, this.centerY - 15, 40);
      }

      // Stock section: item icons in a 2x3 grid with their stock and cap.
      g.setColor(204, 153, 153);
      g.fillRect(this.centerX - 54, this.centerY + 7, 107, 48);
      g.setColor(0, 0, 0);
      g.drawRect(this.centerX - 54, this.centerY + 7, 106, 47);
      g.drawImage(this.doorImage, this.centerX - 55, this.centerY - 1, 20);
      int cell = 0;

      for (int r = 0; r < 2; r++) {
         for (int c = 0; c < 3; c++) {
            // The six cells form a 2x3 grid, but the last one (row 1, column 2) is skipped here
            // and itemIcons[5] is drawn separately just below. cell still advances, so the
            // indices stay in step.
            if (r != 1 || c != 2) {
               g.drawImage(this.itemIcons[cell], this.centerX - 51 + 34 * c, this.centerY + 13 + 21 * r, 20);
            }

            cell++;
         }
      }

      g.drawImage(this.itemIcons[5], this.centerX + 17, this.centerY + 32, 20);
      int slot = 0;

      for (int r = 0; r < 2; r++) {
         for (int c = 0; c < 3; c++) {
            // Each cell shows the stock on the left and stockCap to the right of a separator.
            g.drawImage(this.shopPanelImages[5], this.centerX - 33 + 34 * c, this.centerY + 17 + 21 * r, 20);
            // Values of 10 or more need splitDigits, while a single digit indexes digitImages
            // directly with a different anchor; a negative stockCap would give an invalid index.
            if (this.stockCap > 9) {
               int bonusLevel = this.digitDecomposer.splitDigits(this.digits, this.stockCap);

               for (int digit = 0; digit < bonusLevel + 1; digit++) {
                  g.drawImage(this.digitImages[this.digits[digit]], this.centerX - 19 - 4 * digit + 34 * c, this.centerY + 24 + 21 * r, 40);
               }
            } else {
               g.drawImage(this.digitImages[this.stockCap], this.centerX - 27 + 34 * c, this.centerY + 24 + 21 * r, 36);
            }

            if (this.stock[slot] > 9) {
               int baseLevel = this.digitDecomposer.splitDigits(this.digits, this.stock[slot]);

               for (int digit = 0; digit < baseLevel + 1; digit++) {
                  g.drawImage(this.digitImages[this.digits[digit]], this.centerX - 32 - 4 * digit + 34 * c, this.centerY + 24 + 21 * r, 40);
               }
            } else {
               g.drawImage(this.digitImages[this.stock[slot]], this.centerX - 32 + 34 * c, this.centerY + 24 + 21 * r, 40);
            }

            slot++;
         }
      }

      this.drawCorners(g, 0, 1, 0, 0, this.centerX + 60, this.centerY + 65);
   }

   private void handleSummaryKey() {
      // Only the left soft key opens the day's accounts. Assets for group 2 are cleared before group
      // 3 is loaded, and the game state is saved after the switch to state 15 is set up.
      if (this.keyCode == SOFT_LEFT_KEY) {
         // Leaving the day summary swaps the play images for the settlement ones and saves the
         // game as state 15, so a later load resumes at the accounts.
         this.soundPlayer.stopCurrent();
         this.clearImages(2);
         this.loadingSteps = 4;
         this.loadAssets(3);
         this.elapsedTicks = 0;
         this.gameState = 15;
         this.saveGameState();
      }
   }

   private void paintSummaryPanel(Graphics g) {
      // Playfield without order updates under the mood box. The clock does not run in state 14.
      this.drawBackground(g);
      this.drawPlayer(g);
      this.drawStatusBar(g);
      if (this.spawnDelay < 0) {
         this.drawOrders(g);
      }

      g.setColor(255, 255, 255);
      g.fillRoundRect(this.centerX - 57, this.centerY - 13, 113, 70, 3, 3);
      g.setColor(0, 0, 0);
      g.drawRoundRect(this.centerX - 57, this.centerY - 13, 113, 70, 3, 3);

      int diff;
      int tier;
      // The mood tier comes from the balance change against startBalance: below -10000 gives 0,
      // below -5000 gives 1, above 10000 gives 4, above 5000 gives 3 and everything else gives 2.
      // It indexes both faceImages and moodTexts, so each needs five entries.
      if ((diff = this.balance - this.startBalance) < -10000) {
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
         g.drawString(this.moodTexts[tier][line], this.centerX, this.centerY - 10 + 18 * line, 17);
      }

      this.drawCorners(g, 1, 0, this.centerX - 52, this.centerY + 55, 0, 0);
      // Keeps the shared tick at 0 while this screen is shown.
      this.resetTick();
   }

   /**
    * Shared backdrop of the settlement pages: a pale fill, three row lines, a column line, four
    * step slots on each of two rows, and the prices of steps 1 to 3.
    */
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
            g.drawImage(this.stepIcons[8], this.boxX + 38 + 20 * col, this.boxY + 40 + 36 * r, 20);
         }
      }

      int offset = 0;
      int[] columnX = {68, 91, 115};
      int[] rowY = {58, 93};

      // Each row of prices is right-aligned at x offsets 68, 91 and 115.
      for (int r = 0; r < 2; r++) {
         for (int c = 1; c < 4; c++) {
            // offset is fixed at 0, so only rowPrices rows 0 and 1 are shown; column 0 is skipped
            // and columns 1..3 map onto columnX[0..2].
            int level = this.digitDecomposer.splitDigits(this.digits, this.rowPrices[r + offset][c]);

            for (int digit = 0; digit < level + 1; digit++) {
               g.drawImage(this.priceDigits[this.digits[digit]], this.boxX + columnX[c - 1] - 4 * digit, this.boxY + rowY[r], 40);
            }
         }
      }
   }

   /**
    * Result card for a settlement row. i picks the colour and icon of the lower-left block: 0
    * rent, 1 health, 2 lessons, 3 speed.
    */
   private void paintCardPanel(int i, Graphics g) {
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
      g.drawImage(this.rowIcons[8], this.boxX + 8, this.boxY + 37, 20);
      g.drawImage(this.rowNameImages[0], this.boxX + 33, this.boxY + 37, 20);
      g.drawImage(this.rowIcons[i], this.boxX + 8, this.boxY + 60, 20);
      g.drawImage(this.leftKeyIcon, this.boxX + 61, this.boxY + 86, 20);
   }

   private void handleDayAccountsKey() {
      // Right soft opens the attribute detail (state 19), which returns here. Confirm opens the
      // first settlement page at its choosing panel.
      if (this.keyCode == SOFT_RIGHT_KEY) {
         this.soundPlayer.play(6, 0);
         this.savedState = this.gameState;
         this.gameState = 19;
      } else if (this.keyCode == SOFT_LEFT_KEY || this.keyCode == FIRE_KEY || this.keyCode == KEY_NUM5) {
         this.soundPlayer.play(6, 0);
         this.gameState = 16;
         this.panelState = 0;
      }
   }

   /**
    * Day accounts: start balance, money spent, money earned, bag reward and the total.
    */
   private void paintDayAccounts(Graphics g) {
      g.setColor(255, 255, 170);
      g.fillRect(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
      g.setColor(194, 194, 194);

      for (int row = 0; row < 4; row++) {
         g.drawLine(this.boxX + 5, this.boxY + 28 + 14 * row, this.boxX + 110, this.boxY + 28 + 14 * row);
      }

      g.drawImage(this.headerImage, this.boxX + 44, this.boxY + 9, 20);

      for (int row = 0; row < 3; row++) {
         g.drawImage(this.accountLabels[row], this.boxX + 12, this.boxY + 30 + 15 * row, 20);
      }

      // The bag line appears only when bags were found.
      if (this.bagsFound > 0) {
         g.drawImage(this.chestImage, this.boxX + 11, this.boxY + 73, 20);
         g.drawImage(this.accountLabels[4], this.boxX + 70, this.boxY + 74, 20);
         // The reward is shown at 2000 per bag found, the same rate used in the net and total
         // figures.
         int amountLevel = this.digitDecomposer.splitDigits(this.digits, this.bagsFound * 2000);

         for (int digit = 0; digit < amountLevel + 1; digit++) {
            g.drawImage(this.settleDigits[this.digits[digit]], this.boxX + 109 - 6 * digit, this.boxY + 79, 40);
         }
      }

      g.setColor(0, 0, 0);
      g.drawLine(this.boxX + 7, this.boxY + 84, this.boxX + 110, this.boxY + 84);
      g.drawImage(this.accountLabels[3], this.boxX + 11, this.boxY + 86, 20);
      int baseLevel = this.digitDecomposer.splitDigits(this.digits, this.startBalance);

      for (int digit = 0; digit < baseLevel + 1; digit++) {
         g.drawImage(this.settleDigits[this.digits[digit]], this.boxX + 109 - 6 * digit, this.boxY + 39, 40);
      }

      int costLevel = this.digitDecomposer.splitDigits(this.digits, this.spent);

      for (int digit = 0; digit < costLevel + 1; digit++) {
         g.drawImage(this.costDigits[this.digits[digit]], this.boxX + 109 - 6 * digit, this.boxY + 53, 40);
      }

      int counterLevel = this.digitDecomposer.splitDigits(this.digits, this.earned);

      for (int digit = 0; digit < counterLevel + 1; digit++) {
         g.drawImage(this.settleDigits[this.digits[digit]], this.boxX + 109 - 6 * digit, this.boxY + 67, 40);
      }

      for (int row = 0; row < 2; row++) {
         g.drawImage(this.accountLabels[row + 4], this.boxX + 70, this.boxY + 62 - 12 * row, 20);
      }

      // The final total is startBalance - spent + earned + bagsFound*2000; for example 10000 - 4000
      // + 500 + 2*2000 = 10500.
      int total = this.startBalance - this.spent + this.earned + this.bagsFound * 2000;
      int totalLevel = this.digitDecomposer.splitDigits(this.digits, total);

      for (int digit = 0; digit < totalLevel + 1; digit++) {
         g.drawImage(this.totalDigits[this.digits[digit]], this.boxX + 109 - 6 * digit, this.boxY + 94, 40);
      }

      g.setColor(0);
      this.drawFooter(g, "继续", "明细列表");
   }

   /**
    * First settlement page, with rent as row 0 and health as row 1. Left and right move the
    * current row's step within 0 to 3. Confirm buys the row when it is affordable, advances
    * selectedRow and starts the result animation. panelState 2 waits for the next confirm, and 3
    * leads to the bad ending.
    */
   private void handleFirstShopPageKey() {
      if (this.keyCode == LEFT_KEY) {
         this.soundPlayer.play(8, 0);
         this.rowSteps[this.selectedRow]--;
         if (this.rowSteps[this.selectedRow] == -1) {
            this.rowSteps[this.selectedRow] = 0;
            return;
         }
      } else if (this.keyCode == RIGHT_KEY) {
         this.soundPlayer.play(8, 0);
         this.rowSteps[this.selectedRow]++;
         if (this.rowSteps[this.selectedRow] == 4) {
            this.rowSteps[this.selectedRow] = 3;
            return;
         }
      } else if (this.keyCode == FIRE_KEY || this.keyCode == SOFT_LEFT_KEY || this.keyCode == KEY_NUM5) {
         switch (this.panelState) {
            case 0:
               // Row 0 pays rent.
               if (this.selectedRow == 0) {
                  // Row 0 is accepted only if the balance covers the chosen price and rentOwed is
                  // non-zero.
                  if (this.balance >= this.rowPrices[this.selectedRow][this.rowSteps[this.selectedRow]] && this.rentOwed != 0) {
                     this.rowsDone[0] = 1;
                     this.panelState = 1;
                     this.savedRentDays = this.rentDays;
                     this.savedRentOwed = this.rentOwed;
                     this.savedBalance = this.balance;
                     int payment;
                     // When rentOwed is below the price, only rentOwed is charged and the choice
                     // snaps to the tier of 0, 5000, 10000 or 15000 that equals rentOwed; any
                     // other rentOwed leaves the choice unchanged.
                     if (this.rentOwed < this.rowPrices[this.selectedRow][this.rowSteps[this.selectedRow]]) {
                        payment = this.rentOwed;
                        if (this.rentOwed == 0) {
                           this.rowSteps[this.selectedRow] = 0;
                        } else if (this.rentOwed == 5000) {
                           this.rowSteps[this.selectedRow] = 1;
                        } else if (this.rentOwed == 10000) {
                           this.rowSteps[this.selectedRow] = 2;
                        } else if (this.rentOwed == 15000) {
                           this.rowSteps[this.selectedRow] = 3;
                        }
                     } else {
                        payment = this.rowPrices[this.selectedRow][this.rowSteps[this.selectedRow]];
                     }

                     // Example: owing 50000 and paying step 3 (15000) leaves 35000 owed and takes
                     // 15000 from balance.
                     this.rentOwed -= payment;
                     if (this.rentOwed < 0) {
                        this.rentOwed = 0;
                     }

                     this.balance -= payment;
                     this.payments[0] = payment;
                     // When rentDays reaches 0 at the same moment rentOwed is used up, both are
                     // reset to 11 and 50000, and the following decrement leaves rentDays at 10.
                     if (this.rentDays <= 0 && this.rentOwed > 0) {
                        this.badEndingPending = 1;
                     } else if (this.rentDays == 0 && this.rentOwed == 0) {
                        this.rentDays = 11;
                        this.rentOwed = 50000;
                     }

                     // Each rent confirm uses up one day, so 10 becomes 9.
                     this.rentDays--;
                     this.selectedRow++;
                     this.soundPlayer.play(7, 0);
                     return;
                  }

                  // With rentOwed already 0 and rentDays not below zero, row 0 still advances
                  // with a zero charge even when the balance is short.
                  if (this.rentOwed == 0 && this.rentDays > -1) {
                     this.payments[0] = 0;
                     if (this.rentDays == 0 && this.rentOwed == 0) {
                        this.rentDays = 11;
                        this.rentOwed = 50000;
                     }

                     this.rentDays--;
                     this.rowsDone[0] = 1;
                     this.panelState = 1;
                     this.rowSteps[this.selectedRow] = 0;
                     this.soundPlayer.play(7, 0);
                     this.selectedRow++;
                     return;
                  }

                  // Tune 2 marks a refused purchase; nothing else changes.
                  this.soundPlayer.play(2, 0);
                  return;
               }

               // Row 1 buys health at the chosen step.
               if (this.selectedRow == 1) {
                  if (this.balance >= this.rowPrices[this.selectedRow][this.rowSteps[this.selectedRow]]) {
                     this.rowsDone[1] = 1;
                     this.panelState = 1;
                     this.savedHealth = this.health;
                     this.savedBalance = this.balance;
                     this.balance -= this.rowPrices[this.selectedRow][this.rowSteps[this.selectedRow]];
                     this.payments[1] = this.rowPrices[this.selectedRow][this.rowSteps[this.selectedRow]];
                     // The choices 0..3 shift health by -2..+1; the result is capped at 10,
                     // and reaching 0 or below raises badEndingPending without any clamp.
                     int[] adjust = new int[]{-2, -1, 0, 1};
                     this.health += adjust[this.rowSteps[this.selectedRow]];
                     if (this.health > 10) {
                        this.health = 10;
                     } else if (this.health <= 0) {
                        this.badEndingPending = 1;
                     }

                     // The row index moves on before the animation, which reads it.
                     this.selectedRow++;
                     this.soundPlayer.play(7, 0);
                     return;
                  }

                  this.soundPlayer.play(2, 0);
                  return;
               }
               break;
            case 2:
               // In panel state 2 a set badEndingPending sends the panel to state 3 and is cleared
               // before it can act a second time.
               if (this.selectedRow == 1) {
                  if (this.badEndingPending == 1) {
                     this.panelState = 3;
                     this.badEndingPending = 0;
                  } else {
                     this.panelState = 0;
                     this.resetTick();
                  }

                  return;
               }

               if (this.selectedRow == 2) {
                  if (this.badEndingPending == 1) {
                     this.panelState = 3;
                     this.badEndingPending = 0;
                     return;
                  }

                  // After row 1 the second settlement page opens at row 0.
                  this.soundPlayer.play(6, 0);
                  this.panelState = 0;
                  this.gameState = 17;
                  this.selectedRow = 0;
                  this.resetTick();
               }
            // Case 2 reaches this break whenever it did not return above.
            case 1:
            default:
               break;
            case 3:
               // Text panel 3 confirmed: the bad-ending images load on top of the settlement ones,
               // and handleBadEndingKey frees both groups later.
               this.loadAssets(4);
               this.gameState = 20;
               this.soundPlayer.play(9, 0);
         }
      } else if (this.keyCode == SOFT_RIGHT_KEY) {
         // Right soft opens the detail panel only while a row is being chosen.
         switch (this.panelState) {
            case 0:
               this.soundPlayer.play(6, 0);
               this.savedState = this.gameState;
               this.gameState = 19;
            default:
         }
      }
   }
    /**
     * These three icons sit under each settlement page; they are loaded with group 3.
     */
    Image bottomRightIcon;
    Image bottomLeftIcon;
    Image bottomCenterIcon;
    /**
     * Drawn in place of a day count once that count is negative.
     */
    Image emptyImage;
    Image[] spriteImages;
    /**
     * Design size set in the constructor. The layout itself uses the fixed values from initLayout.
     */
    final int baseWidth;
    final int baseHeight;
    int gameMode;
    int[] counters;
    /**
     * Speed before the speed purchase, shown while it animates.
     */
    int savedSpeed;
    /**
     * Day number before the lesson purchase, used for the remaining days shown while it animates.
     */
    int savedDayNumber;

    /**
     * This page shows shop rows 0 and 1. Their steps are rowSteps[0..1] and their done flags are
     * rowsDone[0..1].
     */
    private void paintFirstShopPage(Graphics graphics) {
        // Draws the grid backdrop, row labels, step hands and selection frame, then the result
        // card or the text panel according to panelState.
        paintGridPanel(graphics);
        graphics.drawImage(headerImage, boxX + 44, boxY + 9, 20);
        for (int i = 0; i < 2; i++) {
            graphics.drawImage(shopRowLabels[i], boxX + 8, boxY + 35 + 35 * i, 20);
            graphics.drawImage(rowIcons[i], boxX + 10, boxY + 50 + 32 * i, 20);
            graphics.drawImage(shopRowLabels[4], boxX + 32, boxY + 53 + 35 * i, 20);
        }
        // A bought row has every step slot covered by stepIcons[13].
        for (int i = 0; i < 4; i++) {
            if (rowsDone[0] != 0) {
                graphics.drawImage(stepIcons[13], boxX + 38 + 20 * i, boxY + 40, 20);
            }
            if (rowsDone[1] != 0) {
                graphics.drawImage(stepIcons[13], boxX + 38 + 20 * i, boxY + 40 + 36, 20);
            }
        }
        for (int i = 0; i < 2; i++) {
            // Hands stepIcons[9] and [10] mark rows 0 and 1 at their chosen step, 20 pixels per
            // step.
            graphics.drawImage(stepIcons[i + 9], boxX + 38 + 20 * rowSteps[i], boxY + 40 + 36 * i, 20);
        }
        // The red frame marks the row being chosen until both rows are bought.
        if (selectedRow < 2 && (rowsDone[0] != 1 || rowsDone[1] != 1)) {
            graphics.setColor(255, 0, 0);
            graphics.drawRect(boxX, boxY + 32 + 36 * selectedRow, 119, 35);
        }
        graphics.drawImage(bottomLeftIcon, boxX + 61 - 15, boxY + 110, 20);
        graphics.drawImage(bottomCenterIcon, boxX + 59, boxY + 110, 20);
        graphics.drawImage(bottomRightIcon, boxX + 61 + 17, boxY + 110, 20);
        switch (panelState) {
            case 1:
            case 2:
                {
                    // selectedRow has already moved past the bought row, so 1 here means rent was
                    // just paid and 2 means health was just bought.
                    int bar = 0;
                    if (panelState == 1) {
                        // The animation runs until nextTick reports frame 7, then the result
                        // view (panelState 2) takes over.
                        int step = nextTick(1, 8);
                        switch (selectedRow) {
                            case 2:
                                bar = savedHealth;
                                break;
                            default:
                                break;
                        }
                        // Eight frames at one call each, then the result view.
                        if (step == 7) {
                            panelState = 2;
                        }
                    } else {
                        switch (selectedRow) {
                            case 2:
                                bar = health;
                                break;
                            default:
                                break;
                        }
                    }
                    if (selectedRow == 1) {
                        paintCardPanel(0, graphics);
                        // A negative rentDays shows the empty image instead of a day count.
                        if (this.rentDays > -1) {
                            graphics.drawImage(rowIcons[6], boxX + 104, boxY + 62, 20);
                            graphics.drawImage(dayDigits[this.rentDays], boxX + 91 + 11, boxY + 62 + 9, 40);
                        } else {
                            graphics.drawImage(emptyImage, boxX + 71, boxY + 62, 20);
                        }
                        int digitCount = digitDecomposer.splitDigits(digits, this.rentOwed);
                        for (int j = 0; j < digitCount + 1; j++) {
                            graphics.drawImage(settleDigits[digits[j]], boxX + 110 - 5 * j, boxY + 81, 40);
                        }
                        graphics.drawImage(rowNameImages[1], boxX + 33, boxY + 62, 20);
                    } else if (selectedRow == 2) {
                        paintCardPanel(1, graphics);
                        graphics.drawImage(rowNameImages[2], boxX + 33, boxY + 61, 20);
                        graphics.drawImage(rowIcons[5], boxX + 31, boxY + 74, 20);
                        graphics.setColor(255, 255, 0);
                        graphics.fillRect(boxX + 47, boxY + 76, 61, 4);
                        graphics.setColor(0, 0, 0);
                        graphics.drawRect(boxX + 47, boxY + 76, 61, 3);
                        graphics.setColor(255, 0, 0);
                        // Health bar at 6 pixels per point. The animation frames show the old
                        // value and the result view shows the new one.
                        graphics.fillRect(boxX + 48, boxY + 77, 6 * bar, 2);
                    }
                    int digitCount = digitDecomposer.splitDigits(digits, balance);
                    for (int j = 0; j < digitCount + 1; j++) {
                        graphics.drawImage(settleDigits[digits[j]], boxX + 110 - 5 * j, boxY + 56, 40);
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
                    int textIndex = 0;
                    // Text row 1 if health was bought, otherwise row 0.
                    if (rowsDone[0] == 1) {
                        textIndex = 0;
                    }
                    if (rowsDone[1] == 1) {
                        textIndex = 1;
                    }
                    graphics.setFont(smallFont);
                    for (int j = 0; j < 4; j++) {
                        graphics.drawString(badEndingTexts[textIndex][j], boxX + 12, boxY + 32 + 18 * j, 20);
                    }
                    break;
                }
            default:
                break;
        }
        graphics.setColor(0);
        graphics.setFont(smallFont);
        // The footer becomes a single label on the text panel.
        switch (panelState) {
            case 0:
                drawFooter(graphics, "\u7ee7\u7eed", "\u660e\u7ec6\u5217\u8868");
                return;
            case 1:
            case 2:
                drawFooter(graphics, "\u7ee7\u7eed", "\u660e\u7ec6\u5217\u8868");
                return;
            case 3:
                drawFooter(graphics, "\u786e\u5b9a", "");
                break;
            default:
                break;
        }
    }

    /**
     * Second settlement page, with lessons as row 0 (rowSteps[2]) and speed as row 1
     * (rowSteps[3]). It works like the first page.
     */
    private void handleSecondShopPageKey() {
        if (keyCode == LEFT_KEY) {
            if (selectedRow > 1) {
                selectedRow = 1;
            }
            rowSteps[selectedRow + 2]--;
            if (rowSteps[selectedRow + 2] == -1) {
                rowSteps[selectedRow + 2] = 0;
            }
            soundPlayer.play(8, 0);
            return;
        }
        if (keyCode == RIGHT_KEY) {
            if (selectedRow > 1) {
                selectedRow = 1;
            }
            rowSteps[selectedRow + 2]++;
            if (rowSteps[selectedRow + 2] == 4) {
                rowSteps[selectedRow + 2] = 3;
            }
            soundPlayer.play(8, 0);
            return;
        }
        // Any key other than fire, left soft key or '5' falls through here. Right soft key opens
        // the detail panel (state 19) only while choosing, and remembers the current panel in
        // savedState so restorePending can return to it.
        if (keyCode != FIRE_KEY && keyCode != SOFT_LEFT_KEY && keyCode != KEY_NUM5) {
            if (keyCode == SOFT_RIGHT_KEY) {
                switch (panelState) {
                    case 0:
                        soundPlayer.play(6, 0);
                        savedState = gameState;
                        gameState = 19;
                        break;
                    default:
                        break;
                }
            }
            return;
        }
        // panelState 0 is choosing, 1 animates the result, 2 shows it and waits for a key, and 3
        // shows the text panel.
        switch (panelState) {
            case 0:
                if (selectedRow == 0) {
                    // A purchase needs money of at least the price for the current step. Otherwise
                    // only tune 2 plays and nothing changes.
                    if (balance >= rowPrices[selectedRow + 2][rowSteps[selectedRow + 2]]) {
                        // The balance, level and day number are saved before the changes so the
                        // animation in paintSecondShopPage can show the old values first.
                        savedBalance = balance;
                        savedLessonLevel = lessonLevel;
                        savedDayNumber = dayNumber;
                        dayNumber++;
                        rowsDone[2] = 1;
                        panelState = 1;
                        // The level is capped at 20 by shrinking the step. For example, with
                        // level 18 and step 3 the step becomes 2, and the price is then
                        // read for that reduced step.
                        if (lessonLevel + rowSteps[selectedRow + 2] >= 20) {
                            rowSteps[selectedRow + 2] = 20 - lessonLevel;
                        }
                        // Example: level 18 with step 3 is cut to step 2, so it costs
                        // rowPrices[2][2] = 10000 and ends at level 20.
                        balance -= rowPrices[selectedRow + 2][rowSteps[selectedRow + 2]];
                        payments[2] = rowPrices[selectedRow + 2][rowSteps[selectedRow + 2]];
                        // Adds the step count to lessonLevel, one level at a time.
                        for (int i = 0; i < rowSteps[selectedRow + 2]; i++) {
                            lessonLevel++;
                        }
                        // selectedRow moves on to row 1 before the day-40 check, so that check
                        // reads the step of row 1 (rowSteps[3]), not the step just bought.
                        selectedRow++;
                        // On exactly day 40 with the level still short of 20, the next
                        // confirm opens text panel 3 instead of moving on.
                        if (dayNumber == 40 && lessonLevel + rowSteps[selectedRow + 2] < 20) {
                            badEndingPending = 1;
                        }
                        soundPlayer.play(7, 0);
                        return;
                    }
                    soundPlayer.play(2, 0);
                    return;
                }
                // Row 1 buys speed at the chosen step.
                if (selectedRow == 1) {
                    if (balance >= rowPrices[selectedRow + 2][rowSteps[selectedRow + 2]]) {
                        rowsDone[3] = 1;
                        panelState = 1;
                        savedSpeed = speed;
                        savedBalance = balance;
                        balance -= rowPrices[selectedRow + 2][rowSteps[selectedRow + 2]];
                        payments[3] = rowPrices[selectedRow + 2][rowSteps[selectedRow + 2]];
                        int[] speedSteps = {-2, -1, 0, 1};
                        // Steps 0 to 3 change speed by -2 to +1, kept within 2 and 10. stockCap
                        // picks up the new speed at the next startDay.
                        speed += speedSteps[rowSteps[selectedRow + 2]];
                        if (speed > 10) {
                            speed = 10;
                        } else if (speed < 2) {
                            speed = 2;
                        }
                        selectedRow++;
                        // Every third lesson level triggers a random event.
                        if (lessonLevel > 2 && lessonLevel / 3 > lastEventStep) {
                            // Example: at level 3 with lastEventStep 0, 3/3 = 1 is greater than 0,
                            // so an event of kind 0, 1 or 2 starts and lastEventStep becomes 1.
                            // The next event needs level 6.
                            eventKind = Math.abs(random.nextInt()) % 3;
                            eventState = -1;
                            lastEventStep = lessonLevel / 3;
                        } else {
                            eventState = 3;
                            eventKind = -1;
                        }
                        // eventState -1 marks an event. Kinds 0 and 1 change boardGrid3[1][1], and
                        // kind 2 changes boardGrid0[0][4].
                        if (eventState == -1) {
                            if (eventKind != 0 && eventKind != 1) {
                                if (eventKind == 2) {
                                    // Kind 2 places the hunt start on board 0, row 0, column 4.
                                    boardGrid0[0][4] = 4;
                                }
                            } else {
                                // Kinds 0 and 1 place the errand cell on board 3, row 1, column 1.
                                boardGrid3[1][1] = 6;
                            }
                        }
                        soundPlayer.play(7, 0);
                        return;
                    }
                    soundPlayer.play(2, 0);
                    return;
                }
                break;
            // A confirm in the result view either shows the pending day-40 text first or
            // continues. After row 1 this page resets. After row 2 it goes to panel 18 with the
            // selection back at row 0.
            case 2:
                if (selectedRow == 1) {
                    if (badEndingPending == 1) {
                        panelState = 3;
                        badEndingPending = 0;
                        return;
                    }
                    panelState = 0;
                    resetTick();
                    return;
                }
                if (selectedRow == 2) {
                    if (badEndingPending == 1) {
                        panelState = 3;
                        badEndingPending = 0;
                        return;
                    }
                    soundPlayer.play(6, 0);
                    panelState = 0;
                    gameState = 18;
                    selectedRow = 0;
                    resetTick();
                    return;
                }
                break;
            case 3:
                // Text panel 3 confirmed: on to the bad ending.
                loadAssets(4);
                gameState = 20;
                soundPlayer.play(9, 0);
                break;
            default:
                break;
        }
    }

    /**
     * This page shows shop rows 2 and 3, using rowSteps[2..3] and rowsDone[2..3]. Its layout
     * mirrors the first page.
     */
    private void paintSecondShopPage(Graphics graphics) {
        // Same structure as the first page, for rows 2 and 3.
        paintGridPanel(graphics);
        graphics.drawImage(headerImage, boxX + 44, boxY + 9, 20);
        for (int i = 0; i < 2; i++) {
            graphics.drawImage(shopRowLabels[i + 2], boxX + 8, boxY + 35 + 35 * i, 20);
            graphics.drawImage(rowIcons[i + 2], boxX + 10, boxY + 47 + 32 * i, 20);
            graphics.drawImage(shopRowLabels[4], boxX + 32, boxY + 53 + 35 * i, 20);
        }
        for (int i = 0; i < 4; i++) {
            if (rowsDone[2] != 0) {
                graphics.drawImage(stepIcons[13], boxX + 38 + 20 * i, boxY + 40, 20);
            }
            if (rowsDone[3] != 0) {
                graphics.drawImage(stepIcons[13], boxX + 38 + 20 * i, boxY + 40 + 36, 20);
            }
        }
        // Slots 11 and 12 of stepIcons are the hands for rows 2 and 3, placed by step as on the
        // first page.
        for (int i = 2; i < 4; i++) {
            graphics.drawImage(stepIcons[i + 9], boxX + 38 + 20 * rowSteps[i], boxY + 40 + 36 * (i - 2), 20);
        }
        if (selectedRow < 2 && (rowsDone[2] != 1 || rowsDone[3] != 1)) {
            graphics.setColor(255, 0, 0);
            graphics.drawRect(boxX, boxY + 32 + 36 * selectedRow, 119, 35);
        }
        graphics.drawImage(bottomLeftIcon, boxX + 61 - 15, boxY + 110, 20);
        graphics.drawImage(bottomCenterIcon, boxX + 59, boxY + 110, 20);
        graphics.drawImage(bottomRightIcon, boxX + 61 + 17, boxY + 110, 20);
        switch (panelState) {
            case 1:
            case 2:
                {
                    int bar = 0;
                    int shownMoney = 0;
                    int shownLevel = 0;
                    int shownTurns = 0;
                    if (panelState == 1) {
                        // Ten frames, then the result view.
                        int step = nextTick(1, 10);
                        switch (selectedRow) {
                            // selectedRow 1 here means the lesson row was just bought, and 2 means
                            // speed.
                            case 1:
                                shownMoney = this.savedBalance;
                                shownLevel = this.savedLessonLevel;
                                // Remaining days are shown as 41 minus the day number. For
                                // example, day 40 shows 1 and day 41 shows 0.
                                shownTurns = 41 - savedDayNumber;
                                break;
                            case 2:
                                bar = savedSpeed;
                                shownMoney = this.savedBalance;
                                break;
                            default:
                                break;
                        }
                        if (step == 9) {
                            panelState = 2;
                        }
                    } else {
                        switch (selectedRow) {
                            case 1:
                                {
                                    shownMoney = this.balance;
                                    shownLevel = lessonLevel;
                                    shownTurns = 41 - dayNumber;
                                    panelState = 2;
                                    break;
                                }
                            case 2:
                                bar = speed;
                                shownMoney = balance;
                                break;
                            default:
                                break;
                        }
                    }
                    if (selectedRow == 1) {
                        paintCardPanel(2, graphics);
                        graphics.drawImage(rowNameImages[3], boxX + 33, boxY + 61, 20);
                        graphics.drawImage(rowIcons[7], boxX + 31, boxY + 74, 20);
                        graphics.setColor(255, 255, 0);
                        graphics.fillRect(boxX + 47, boxY + 76, 61, 4);
                        graphics.setColor(0, 0, 0);
                        graphics.drawRect(boxX + 47, boxY + 76, 61, 3);
                        graphics.setColor(0, 182, 0);
                        // Lesson bar at 3 pixels per level, in green.
                        graphics.fillRect(boxX + 48, boxY + 77, 3 * shownLevel, 2);
                        int digitCount = digitDecomposer.splitDigits(digits, shownMoney);
                        for (int j = 0; j < digitCount + 1; j++) {
                            graphics.drawImage(settleDigits[digits[j]], boxX + 110 - 5 * j, boxY + 44, 40);
                        }
                        // Once the remaining-days value goes negative, the empty image is drawn
                        // in place of the count.
                        if (shownTurns > -1) {
                            graphics.drawImage(rowIcons[6], boxX + 104, boxY + 62, 20);
                            int turnDigits = digitDecomposer.splitDigits(digits, shownTurns);
                            for (int j = 0; j < turnDigits + 1; j++) {
                                graphics.drawImage(dayDigits[digits[j]], boxX + 102 - 5 * j, boxY + 71, 40);
                            }
                            break;
                        }
                        graphics.drawImage(emptyImage, boxX + 71, boxY + 62, 20);
                        break;
                    }
                    if (selectedRow == 2) {
                        paintCardPanel(3, graphics);
                        graphics.drawImage(rowNameImages[4], boxX + 33, boxY + 61, 20);
                        graphics.drawImage(rowIcons[5], boxX + 31, boxY + 74, 20);
                        graphics.setColor(255, 255, 0);
                        graphics.fillRect(boxX + 47, boxY + 76, 61, 4);
                        graphics.setColor(0, 0, 0);
                        graphics.drawRect(boxX + 47, boxY + 76, 61, 3);
                        graphics.setColor(51, 153, 255);
                        // Speed bar at 6 pixels per point, in blue.
                        graphics.fillRect(boxX + 48, boxY + 77, 6 * bar, 2);
                        int digitCount = digitDecomposer.splitDigits(digits, shownMoney);
                        for (int j = 0; j < digitCount + 1; j++) {
                            graphics.drawImage(settleDigits[digits[j]], boxX + 110 - 5 * j, boxY + 56, 40);
                        }
                    }
                    break;
                }
            case 3:
                // Text panel shown when the lesson level was still short on day 40.
                graphics.setColor(255, 255, 255);
                graphics.fillRect(boxX + 9, boxY + 30, 101, 75);
                graphics.setColor(0, 0, 0);
                graphics.drawRect(boxX + 9, boxY + 30, 100, 74);
                graphics.drawImage(helpCloseImage, boxX + 86, boxY + 4, 20);
                graphics.setFont(smallFont);
                for (int i = 0; i < 4; i++) {
                    graphics.drawString(badEndingTexts[3][i], boxX + 12, boxY + 32 + 15 * i, 20);
                }
                break;
            default:
                break;
        }
        graphics.setColor(0);
        graphics.setFont(smallFont);
        switch (panelState) {
            case 0:
                drawFooter(graphics, "\u7ee7\u7eed", "\u660e\u7ec6\u5217\u8868");
                return;
            case 1:
            case 2:
                drawFooter(graphics, "\u7ee7\u7eed", "\u660e\u7ec6\u5217\u8868");
                return;
            case 3:
                drawFooter(graphics, "\u786e\u5b9a", "");
                break;
            default:
                break;
        }
    }

    /**
     * The right soft key opens the detail panel and remembers this one. Confirm either ends the
     * run or starts the next day.
     */
    private void handleLedgerKey() {
        // Right soft opens the detail panel. Confirm either ends the game at level 20 or starts
        // the next day.
        if (keyCode == SOFT_RIGHT_KEY) {
            soundPlayer.play(6, 0);
            savedState = gameState;
            gameState = 19;
            return;
        }
        if (keyCode == SOFT_LEFT_KEY || keyCode == KEY_NUM5 || keyCode == FIRE_KEY) {
            // Reaching the level cap of 20 moves to panel 21 with resource set 5 instead of
            // another day.
            if (lessonLevel >= 20) {
                gameState = 21;
                loadAssets(5);
                soundPlayer.play(10, -1);
                return;
            }
            // The balance is snapshotted as startBalance, which the ledger total is computed from.
            startBalance = balance;
            // Settlement images out, play images in. loadAssets(2) covers only the map and play
            // group.
            clearImages(3);
            loadingSteps = 13;
            loadAssets(2);
            // Day setup order matters: loading steps and resources come first, then the frame
            // counter and panel reset, then the board, shop rows and limits. Tune 3 plays last.
            elapsedTicks = 0;
            gameState = 7;
            startDay();
            // resetShopRows clears the settlement pages for the next evening, and
            // applyLevelDifficulty then sets limits for the current lesson level.
            resetShopRows();
            applyLevelDifficulty();
            soundPlayer.play(3, -1);
        }
    }

    private void paintLedger(Graphics graphics) {
        // Ledger: the day total, the four payments, and the balance after them.
        graphics.setColor(255, 255, 170);
        graphics.fillRect(panelX, panelY, panelWidth, panelHeight);
        graphics.setColor(194, 194, 194);
        for (int i = 0; i < 5; i++) {
            graphics.drawLine(boxX + 5, boxY + 28 + 14 * i, boxX + 110, boxY + 28 + 14 * i);
        }
        graphics.drawImage(accountLabels[3], boxX + 12, boxY + 30, 20);
        for (int i = 0; i < 5; i++) {
            graphics.drawImage(ledgerLabels[i], boxX + 12, boxY + 45 + 14 * i, 20);
        }
        graphics.setColor(0, 0, 0);
        graphics.drawLine(boxX + 7, boxY + 98, boxX + 110, boxY + 98);
        graphics.drawImage(ledgerLabels[5], boxX + 44, boxY + 6, 20);
        // For example, a start of 5000, spending of 1200, earnings of 800 and 2 bags give 5000 -
        // 1200 + 800 + 4000 = 8600.
        int total = startBalance - spent + earned + bagsFound * 2000;
        int digitCount = digitDecomposer.splitDigits(digits, total);
        for (int j = 0; j < digitCount + 1; j++) {
            graphics.drawImage(totalDigits[digits[j]], boxX + 110 - 5 * j, boxY + 38, 40);
        }
        // There are four payment rows, one per shop row, from payments[0..3], placed 14 pixels
        // apart.
        for (int j = 0; j < 4; j++) {
            int top = digitDecomposer.splitDigits(digits, payments[j]);
            for (int k = 0; k < top + 1; k++) {
                graphics.drawImage(costDigits[digits[k]], boxX + 111 - 5 * k, boxY + 52 + 14 * j, 40);
            }
        }
        for (int j = 0; j < 4; j++) {
            graphics.setColor(255, 0, 0);
            graphics.drawImage(accountLabels[5], boxX + 63, boxY + 48 + 14 * j, 20);
        }
        // Balance after today's payments.
        int moneyDigits = digitDecomposer.splitDigits(digits, balance);
        for (int j = 0; j < moneyDigits + 1; j++) {
            graphics.drawImage(settleDigits[digits[j]], boxX + 111 - 5 * j, boxY + 95 + 15, 40);
        }
        graphics.setColor(0);
        graphics.setFont(smallFont);
        drawFooter(graphics, "\u786e\u5b9a", "\u660e\u7ec6\u5217\u8868");
    }

    /**
     * The right soft key returns from the detail panel to the panel stored in savedState. Other
     * keys are ignored.
     */
    private void restorePending() {
        // Returns to the screen saved when the detail panel opened.
        if (keyCode == SOFT_RIGHT_KEY) {
            soundPlayer.play(6, 0);
            gameState = savedState;
        }
    }

    /**
     * Main game screen and logic.
     *
     */

    private int extraValue;

    /**
     * 绘制属性面板
     */
    private void drawAttributePanel(Graphics graphics) {
        // Attribute panel over the grid backdrop: five labelled rows with bars for health, lessons
        // and speed, and numbers for balance, rent and remaining days, framed with bevelled edges.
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
        // The bar is 6 pixels per health point and fits in 59 pixels, so up to about 9 points.
        graphics.fillRect(boxX + 48, boxY + 69, health * 6, 2);

        for (int i = 0; i < 5; i++) {
            graphics.drawImage(rowNameImages[i], boxX + 32, boxY + 5 + i * 25, 20);
        }

        for (int i = 0; i < 2; i++) {
            graphics.drawImage(rowIcons[5], boxX + 32, boxY + 66 + 50 * i,
                20);
        }
        graphics.drawImage(rowIcons[7], boxX + 31, boxY + 79 - 13 + 25,
            20);
        graphics.drawImage(rowIcons[6], boxX + 100, boxY + 30, 20);
        // rentDays indexes dayDigits directly, so it is drawn for values 0 to 10.
        graphics.drawImage(dayDigits[rentDays], boxX + 90, boxY + 30,
            20);

        int n = digitDecomposer.splitDigits(digits, rentOwed);
        for (int i = 0; i < n + 1; i++) {
            graphics.drawImage(settleDigits[digits[i]],
                boxX + 110 - 5 * i, boxY + 59 - 12, 40);
        }
        n = digitDecomposer.splitDigits(digits, balance);
        for (int i = 0; i < n + 1; i++) {
            graphics.drawImage(settleDigits[digits[i]],
                boxX + 110 - 5 * i, boxY + 33 - 12, 40);
        }

        graphics.setColor(0xffff00);
        graphics.fillRect(boxX + 47, boxY + 94, 61, 4);
        graphics.setColor(0);
        graphics.drawRect(boxX + 47, boxY + 94, 61, 3);
        graphics.setColor(0xb600);
        // Lesson levels use 3 pixels each, so about 19 levels fill the bar.
        graphics.fillRect(boxX + 48, boxY + 95, lessonLevel * 3, 2);
        graphics.drawImage(rowIcons[6], boxX + 100, boxY + 80, 20);
        // Shows the remaining count as 41 minus dayNumber. A value above 41 would be negative and
        // would depend on how splitDigits handles that.
        n = digitDecomposer.splitDigits(digits, 41 - dayNumber);
        for (int i = 0; i < n + 1; i++) {
            graphics.drawImage(dayDigits[digits[i]],
                boxX + 98 - 5 * i, boxY + 89, 40);
        }

        graphics.setColor(0xffff00);
        graphics.fillRect(boxX + 47, boxY + 119, 61, 4);
        graphics.setColor(0);
        graphics.drawRect(boxX + 47, boxY + 119, 61, 3);
        graphics.setColor(0x3399ff);
        // Speed bar at 6 pixels per point, so the maximum of 10 gives 60 pixels.
        graphics.fillRect(boxX + 48, boxY + 120, speed * 6, 2);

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
        graphics.drawImage(rowIcons[8], boxX + 8, boxY + 4, 20);
        graphics.drawImage(rowIcons[0], boxX + 8, boxY + 25 + 4, 20);
        graphics.drawImage(rowIcons[1], boxX + 8, boxY + 50 + 4, 20);
        graphics.drawImage(rowIcons[2], boxX + 8, boxY + 75 + 4, 20);
        graphics.drawImage(rowIcons[3], boxX + 8, boxY + 100 + 4, 20);
        // 边框
        graphics.setColor(0x926d00);
        graphics.drawRect(boxX, boxY, 119, 127);
        // 立体边线
        int a1[] = {20, 82};
        graphics.setColor(0x6d4900);
        for (int i = 0; i < 5; i++) {
            // Dark lines on the top and left of each block and light lines on the bottom and right
            // give a raised look.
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

    private void handleGoodEndingKey() {
        // Back to the main menu: settlement and ending images are freed and the title group is
        // loaded. That load also reads group 2, because loadAssets(1) continues into it.
        if ((keyCode == KEY_NUM5) || (keyCode == SOFT_LEFT_KEY) || (keyCode == FIRE_KEY)) {
            panelState = 0;
            resetTick();
            clearImages(3);
            clearImages(5);
            loadingSteps = 2;
            loadAssets(1);
            elapsedTicks = 0;
            gameState = 2;
            soundPlayer.play(0, -1);
        }
    }

    private void drawGoodEnding(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(panelX, panelY, panelWidth, panelHeight);

        // Ending picture at the top, with four centred text lines below it.
        graphics.drawImage(goodFrames[0], centerX, 10, 17);

        graphics.setColor(0xffffff);
        graphics.setFont(smallFont);
        for (int i = 0; i < goodEndingTexts.length; i++) {
            graphics.drawString(goodEndingTexts[i], centerX, 120 + 18 * i, 17);
        }
        graphics.setColor(0xffffff);
        drawFooter(graphics, "确定", "");
    }

    /**
     * 确定
     */
    private void handleBadEndingKey() {
        // Same return to the main menu as the good ending, but it frees the bad-ending group.
        if ((keyCode == KEY_NUM5) || (keyCode == SOFT_LEFT_KEY) || (keyCode == FIRE_KEY)) {
            panelState = 0;
            resetTick();
            clearImages(3);
            clearImages(4);
            loadingSteps = 2;
            loadAssets(1);
            elapsedTicks = 0;
            gameState = 2;
            soundPlayer.play(0, -1);
        }
    }

    private void drawBadEnding(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(panelX, panelY, panelWidth, panelHeight);

        // Two ending images, centred 20 pixels above and 50 pixels below the middle.
        graphics.drawImage(badFrames[0], centerX, centerY - 20, 3);
        graphics.drawImage(badFrames[1], centerX, centerY + 50, 3);

        graphics.setColor(0xffffff);
        drawFooter(graphics, "确定", "");

    }

    /**
     * 按大端序读取第 index 个整数
     */
    public static int readInt(int index, byte data[]) {
        // Reads four bytes at index*4, most significant first. Bytes 0, 0, 1, 44 give 300.
        return (data[(0 + index * 4)] & 0xff) << 24
            | (data[(1 + index * 4)] & 0xff) << 16
            | (data[(2 + index * 4)] & 0xff) << 8
            | (data[(3 + index * 4)] & 0xff) << 0;
    }

    /**
     * 按大端序写入第 index 个整数
     */
    public static void writeInt(int index, byte data[], int value) {
        // Stores the value as four bytes at index*4, the inverse of readInt. 300 becomes 0, 0, 1,
        // 44.
        data[(0 + index * 4)] = (byte) ((value >> 24) & 0xff);
        data[(1 + index * 4)] = (byte) ((value >> 16) & 0xff);
        data[(2 + index * 4)] = (byte) ((value >> 8) & 0xff);
        data[(3 + index * 4)] = (byte) ((value >> 0) & 0xff);
    }

    /**
     * Reads every record in the settings store, and the last one read wins. Any failure, including
     * a missing record, falls back to both settings on.
     */
    private void loadSettings() {
        byte buffer[] = new byte[1000];
        try {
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
            musicVolume = 1;
            sfxVolume = 1;
        }
        // Applies the music setting to the sound player.
        if (musicVolume == 1) {
            soundPlayer.setEnabled(true);
        } else {
            soundPlayer.setEnabled(false);
        }
    }

    /**
     * Deletes the first record, then adds a 1000-byte record whose ints 0 and 1 hold the music and
     * effect settings. On failure both settings are reset to 1 and nothing is saved.
     */
    private void saveSettings() {
        byte buffer[] = new byte[1000];
        try {
            recordStore = RecordStore.openRecordStore("ray_backboy_set", true);
            recordEnum = recordStore.enumerateRecords(null, null, false);
            if (recordEnum.hasNextElement()) {
                int i = recordEnum.nextRecordId();
                recordStore.deleteRecord(i);
            }
            writeInt(0, buffer, musicVolume);
            writeInt(1, buffer, sfxVolume);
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

    /**
     * Reads the last game record and restores the scalar fields, the event cells and stockCap.
     * Then, depending on the saved state, it restores either the full play field or the start of
     * the settlement pages. It returns false on any exception or when the saved state is 0.
     */
    private boolean loadGameState() {
        byte buffer[] = new byte[1000];
        try {
            recordStore = RecordStore.openRecordStore("ray_backboy_game", true);
            recordEnum = recordStore.enumerateRecords(null, null, false);
            while (recordEnum.hasNextElement()) {
                int i = recordEnum.nextRecordId();
                // This allocation is replaced by getRecord on the next line. If the store is
                // empty, buffer stays all zeros and gameState reads as 0, so the method returns
                // false.
                buffer = new byte[recordStore.getRecordSize(i)];
                buffer = recordStore.getRecord(i);
            }
            recordEnum.destroy();
            recordStore.closeRecordStore();
            recordStore = null;
            recordEnum = null;
            // Slot layout: 2 to 24 hold scalar fields, 25 to 234 hold 15 cells of 14 ints each,
            // 235 to 244 hold counts, cursor and facing, and 245 to 246 hold the clock time.
            // saveGameState must write the same slots.
            gameState = readInt(2, buffer);
            dissatisfaction = readInt(3, buffer);
            balance = readInt(4, buffer);
            startBalance = readInt(5, buffer);
            spent = readInt(6, buffer);
            earned = readInt(7, buffer);
            speed = readInt(8, buffer);
            health = readInt(9, buffer);
            rentOwed = readInt(10, buffer);
            rentDays = readInt(11, buffer);
            dayNumber = readInt(12, buffer);
            lessonLevel = readInt(13, buffer);
            lastEventStep = readInt(14, buffer);
            eventKind = readInt(15, buffer);
            eventState = readInt(16, buffer);
            bagsPlaced = readInt(17, buffer);
            bagsFound = readInt(18, buffer);
            huntPhase = readInt(19, buffer);
            orderLifetime = readInt(20, buffer);
            maxOrdersLevel = readInt(21, buffer);
            amountRange = readInt(22, buffer);
            spawnInterval = readInt(23, buffer);
            serveTimeLevel = readInt(24, buffer);

            // Restores board flags that depend on the saved event, because those table
            // entries are not themselves stored in the record.
            if ((eventState == -1)
                && ((eventKind == 0) || (eventKind == 1))) {
                boardGrid3[1][1] = 6;
            } else if ((eventState == -1) && (eventKind == 2)) {
                if (huntPhase == 0) {
                    boardGrid0[0][4] = 4;
                } else {
                    bagPhase = 0;
                    bagTimer = 200;
                }
            }

            // speed is clamped to at least 2 so the index below is never negative. speed 2 or 3
            // gives stockCap 6, and 10 or 11 gives stockCap 18. A value of 12 or more overflows the
            // array and falls into the catch, so the load fails.
            if (speed < 2) {
                speed = 2;
            }
            int[] caps = {6, 9, 12, 15, 18};
            stockCap = caps[speed / 2 - 1];

            // A saved state of 0 means there is no game, and the main menu then shows the new-game
            // prompt.
            if (gameState == 0) {
                return false;
            }

            System.out.println("gameSection:" + gameState);
            // The story start saves state 7, and the in-game save screen saves while gameState is
            // 6. Both resume in play.
            if ((gameState == 7) || (gameState == 6)
                || (gameState == 21)) {
                for (int i = 0; i < 15; i++) {
                    orders[i][0] = readInt((25 + i * 14 + 0), buffer);
                    orders[i][1] = readInt((25 + i * 14 + 1), buffer);
                    orders[i][2] = readInt((25 + i * 14 + 2), buffer);
                    orders[i][3] = readInt((25 + i * 14 + 3), buffer);
                    orders[i][4] = readInt((25 + i * 14 + 4), buffer);
                    orders[i][5] = readInt((25 + i * 14 + 5), buffer);
                    orders[i][6] = readInt((25 + i * 14 + 6), buffer);
                    orders[i][7] = readInt((25 + i * 14 + 7), buffer);
                    orders[i][8] = readInt((25 + i * 14 + 8), buffer);
                    orders[i][9] = readInt((25 + i * 14 + 9), buffer);
                    orders[i][10] = readInt((25 + i * 14 + 10),
                        buffer);
                    orders[i][11] = readInt((25 + i * 14 + 11),
                        buffer);
                    orders[i][12] = readInt((25 + i * 14 + 12),
                        buffer);
                    orders[i][13] = readInt((25 + i * 14 + 13),
                        buffer);
                    // Active orders are marked on their grids again, because the grids themselves
                    // are not saved.
                    if (orders[i][0] > -1) {
                        if (orders[i][2] == 0) {
                            boardGrid0[orders[i][5]][orders[i][4]] = 1;
                        } else if (orders[i][2] == 1) {
                            boardGrid1[orders[i][5]][orders[i][4]] = 1;
                        } else if (orders[i][2] == 2) {
                            boardGrid2[orders[i][5]][orders[i][4]] = 1;
                        } else if (orders[i][2] == 3) {
                            boardGrid3[orders[i][5]][orders[i][4]] = 1;
                        }
                    }
                }

                // Stock, position, board and facing follow the orders, in slots 235 to 244.
                stock[0] = readInt(235, buffer);
                stock[1] = readInt(236, buffer);
                stock[2] = readInt(237, buffer);
                stock[3] = readInt(238, buffer);
                stock[4] = readInt(239, buffer);
                stock[5] = readInt(240, buffer);
                playerCol = readInt(241, buffer);
                playerRow = readInt(242, buffer);
                currentBoard = readInt(243, buffer);
                facing = readInt(244, buffer);

                clockTime[0] = readInt(245, buffer);
                // Any clockTime[0] outside 8 to 9 is reset to 8.
                if (clockTime[0] < 8) {
                    clockTime[0] = 8;
                }
                if (clockTime[0] > 9) {
                    clockTime[0] = 8;
                }
                clockTime[1] = readInt(246, buffer);
                clock.state = 0;
                // Orders start at once, and the first new one waits 3000 ms, which is 15 frames.
                spawnDelay = -1;
                spawnTimer = 3000;
                clearImages(1);
                loadingSteps = 13;
                loadAssets(2);
                elapsedTicks = 0;
                soundPlayer.play(3, -1);
                gameState = 7;
                panelState = 0;
            } else if (gameState == 15) {
                resetShopRows();
                clearImages(1);
                loadingSteps = 4;
                loadAssets(3);
                elapsedTicks = 0;
                gameState = 15;
                panelState = 0;
            }
        } catch (Exception e) {
            return false;
        }

        // Animations start again from frame 0 after a load.
        resetTick();
        return true;
    }

    /**
     * Rewrites the single game record. It deletes the first record found, fills a 1000-byte buffer
     * with ints in the slots that loadGameState reads, and adds that buffer. Any exception ends
     * the method quietly.
     */
    private void saveGameState() {
        byte buffer[] = new byte[1000];
        try {
            recordStore = RecordStore.openRecordStore("ray_backboy_game", true);
            recordEnum = recordStore.enumerateRecords(null, null, false);
            if (recordEnum.hasNextElement()) {
                int i = recordEnum.nextRecordId();
                recordStore.deleteRecord(i);
            }

            // While a bag is up in the hunt, the saved bag count is one lower. On reload that bag
            // is then placed again instead of being counted twice.
            int cs = bagsPlaced;
            if ((eventState == -1) && (eventKind == 2)
                && (huntPhase == 1)) {
                if (bagPhase == 1) {
                    cs = bagsPlaced - 1;
                }
            }

            writeInt(2, buffer, gameState);
            writeInt(3, buffer, dissatisfaction);
            writeInt(4, buffer, balance);
            writeInt(5, buffer, startBalance);
            writeInt(6, buffer, spent);
            writeInt(7, buffer, earned);
            writeInt(8, buffer, speed);
            writeInt(9, buffer, health);
            writeInt(10, buffer, rentOwed);
            writeInt(11, buffer, rentDays);
            writeInt(12, buffer, dayNumber);
            writeInt(13, buffer, lessonLevel);
            writeInt(14, buffer, lastEventStep);
            writeInt(15, buffer, eventKind);
            writeInt(16, buffer, eventState);
            writeInt(17, buffer, cs);
            writeInt(18, buffer, bagsFound);
            writeInt(19, buffer, huntPhase);
            writeInt(20, buffer, orderLifetime);
            writeInt(21, buffer, maxOrdersLevel);
            writeInt(22, buffer, amountRange);
            writeInt(23, buffer, spawnInterval);
            writeInt(24, buffer, serveTimeLevel);

            // Slot number is 25 + 14*row + field, so row 14, field 13 lands in slot 234, the last
            // one before stock.
            for (int j = 0; j < 15; j++)
                for (int i = 0; i < 14; i++) {
                    writeInt((25 + j * 14 + i), buffer,
                        orders[j][i]);
                }

            writeInt(235, buffer, stock[0]);
            writeInt(236, buffer, stock[1]);
            writeInt(237, buffer, stock[2]);
            writeInt(238, buffer, stock[3]);
            writeInt(239, buffer, stock[4]);
            writeInt(240, buffer, stock[5]);
            writeInt(241, buffer, playerCol);
            writeInt(242, buffer, playerRow);
            writeInt(243, buffer, currentBoard);
            writeInt(244, buffer, facing);

            // The clock hour and second field go last, in slots 245 and 246. The 247 ints use 988
            // of the 1000 bytes.
            writeInt(245, buffer, clockTime[0]);
            writeInt(246, buffer, clockTime[1]);
            recordStore.addRecord(buffer, 0, buffer.length);
            recordEnum.destroy();
            recordStore.closeRecordStore();
            recordStore = null;
            recordEnum = null;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Blinking marker over board 0, row 0, column 4, the hunt start cell. It alternates only
     * during play, and any exception while drawing is printed and otherwise ignored.
     */
    private void drawHuntMarker(Graphics graphics) {
        try {
            int n = 0;
            if (gameState == 7) {
                n = nextTick(1, 2);
            }
            if (n == 0) {
                graphics.drawImage(eventFrames[0], boxX + 98, panelY + 14,
                    Graphics.HCENTER | Graphics.VCENTER);
            } else if (n == 1) {
                graphics.drawImage(eventFrames[1], boxX + 98, panelY + 14,
                    Graphics.HCENTER | Graphics.VCENTER);
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    private void handleHuntTutorialKey() {
        // Confirm turns the page. Right soft, or reaching page 8, closes the tutorial.
        if ((keyCode == KEY_NUM5) || (keyCode == SOFT_LEFT_KEY) || (keyCode == FIRE_KEY)) {
            dialogPage++;
        }
        // The right soft key skips the tutorial. Otherwise eight confirmations finish it, which
        // matches huntTexts pages 0 to 7.
        if ((keyCode == SOFT_RIGHT_KEY) || (dialogPage == 8)) {
            panelState = 0;
            dialogPage = 0;
            gameState = 7;
            // Clears the cell that opened the tutorial, and moves the hunt into its timed
            // phase.
            boardGrid0[0][4] = 0;
            huntPhase = 1;
        }
    }

    private void drawHuntTutorial(Graphics graphics) {
        // Orders keep running behind the tutorial, and so does the clock, since it advances in
        // state 22.
        updateOrders();
        drawBackground(graphics);
        drawPlayer(graphics);
        drawStatusBar(graphics);

        graphics.drawImage(eventFrames[1], boxX + 98, panelY + 14,
            Graphics.HCENTER | Graphics.VCENTER);

        graphics.setColor(0xffffff);
        graphics.fillRect(centerX - 60, centerY - 44, 120, 95);
        graphics.setColor(0);
        graphics.drawRect(centerX - 60, centerY - 44, 119, 94);

        // Page art: a face on pages 1 and 7, a blinking framed sample on page 6, and a close image
        // on the other pages.
        switch (dialogPage) {
            case 1:
            case 7:
                graphics.drawImage(faceImages[3], centerX - 59,
                    centerY - 43, Graphics.TOP | Graphics.LEFT);
                break;
            case 6:
                graphics.drawImage(buttonImages3[2], centerX - 47,
                    centerY - 35, Graphics.TOP | Graphics.LEFT);
                // Red on one frame and black on the next, through blinkPhase.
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
            // Requires huntTexts[dialogPage] to have at least three lines for each page 0 to 7.
            graphics.drawString(huntTexts[dialogPage][i], centerX - 60 + 5, centerY - 44 + 29 + 18 *i,
                Graphics.TOP | Graphics.LEFT);
        }
        drawCorners(graphics, 1, 1, centerX - 55, centerY + 47, centerX + 55,
            centerY + 47);

    }

    /**
     * Runs one step of the bag cycle per frame. It picks from eight fixed spots, two per board,
     * places a bag cell, shows it, clears it and pauses before the next bag.
     */
    private void updateBagHunt(Graphics graphics) {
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
        // Event cycle: 0 picks a cell and marks it with 5, 1 shows the label until bagTimer drops
        // below 30, 2 clears the cell, and 3 waits 20 ticks before restarting with bagTimer 200.
        if (bagPhase == 0) {
            // After 10 bags the hunt ends by switching to state 23.
            if (bagsPlaced == 10) {
                gameState = 23;
                return;
            }
            // Picks one of the eight rows. selectedOrder holds the choice so phase 2 can clear
            // that row's used flag.
            selectedOrder = Math.abs(random.nextInt()) % 8;
            if (eventTable[selectedOrder][3] == 0) {
                eventTable[selectedOrder][3] = -1;
                for (int j = 0; j < 3; j++) {
                    bagSpot[j] = eventTable[selectedOrder][j];
                }
                int col = bagSpot[0];
                int row = bagSpot[1];
                if (bagSpot[2] == 0) {
                    // Grid value 5 makes handleMove count a pickup when the player steps onto the
                    // cell.
                    boardGrid0[row][col] = 5;
                } else if (bagSpot[2] == 1) {
                    boardGrid1[row][col] = 5;
                } else if (bagSpot[2] == 2) {
                    boardGrid2[row][col] = 5;
                } else if (bagSpot[2] == 3) {
                    boardGrid3[row][col] = 5;
                }
                // The bag counts as placed when it appears, whether or not it is found.
                bagPhase = 1;
                bagsPlaced++;
                return;
            }
        } else if (bagPhase == 1) {
            int col = bagSpot[0];
            int row = bagSpot[1];
            if (bagSpot[2] == currentBoard) {
                // Label drawn over the bag when its board is shown, at x = 4 + 28*col + 14 and y =
                // 14 + 28*row. Column 4, row 0 gives (130, 14).
                graphics.drawImage(eventLabelImage, centerX - 84
                    + col * 28 + 14, panelY + row * 28 + 14,
                    Graphics.HCENTER | Graphics.VCENTER);
            }
            bagTimer--;
            // Starting from 200, the timer reaches 29 after 171 frames and the bag is cleared,
            // about 34 seconds at 200 ms per frame.
            if (bagTimer < 30) {
                bagPhase = 2;
                return;
            }
        } else if (bagPhase == 2) {
            int col = bagSpot[0];
            int row = bagSpot[1];
            if (bagSpot[2] == 0) {
                boardGrid0[row][col] = 0;
            } else if (bagSpot[2] == 1) {
                boardGrid1[row][col] = 0;
            } else if (bagSpot[2] == 2) {
                boardGrid2[row][col] = 0;
            } else if (bagSpot[2] == 3) {
                boardGrid3[row][col] = 0;
            }
            eventTable[selectedOrder][3] = 0;
            bagPhase = 3;
            // Phase 3 counts down from 20 until it drops below 0, which takes 21 frames.
            bagTimer = 20;
            return;
        } else if (bagPhase == 3) {
            bagTimer--;
            if (bagTimer < 0) {
                bagPhase = 0;
                bagTimer = 200;
            }
        }
    }

    private void handleHuntRewardKey() {
        // Confirm turns the reward page. Right soft, or reaching page 2, ends the hunt.
        if ((keyCode == KEY_NUM5) || (keyCode == SOFT_LEFT_KEY) || (keyCode == FIRE_KEY)) {
            dialogPage++;
        }
        // This page closes after two confirmations or the right soft key. It also ends the hunt
        // and clears its bag count.
        if ((keyCode == SOFT_RIGHT_KEY) || (dialogPage == 2)) {
            dialogPage = 0;
            gameState = 7;
            panelState = 0;
            eventState = 3;
            huntPhase = 0;
            bagsPlaced = 0;
        }
    }

   /**
    * Draws the hunt's reward box over the normal scene. dialogPage picks a row of
    * rewardTexts, so it must stay within that array's first dimension.
    */
   private void drawHuntReward(Graphics g) {
      // Reward box over the playfield. Nothing here advances orders, and the clock does not run in
      // state 23.
      drawBackground(g);
      drawPlayer(g);
      drawStatusBar(g);
      g.setColor(255, 255, 255);
      g.fillRect(centerX - 50, centerY - 30, 100, 70);
      g.setColor(0, 0, 0);
      g.drawRect(centerX - 50, centerY - 30, 100, 70);
      g.drawImage(closeImage, centerX - 49, centerY - 56, 20);
      g.setFont(smallFont);
      g.setColor(255, 0, 0);
      if (dialogPage == 0) {
         // The reward is shown only on the first step. It is bagsFound times 2000, so 3 bags show
         // 6000, followed by the currency sign. Anchor 40 is RIGHT|BOTTOM, so the text ends at the
         // given point.
         g.drawString(bagsFound * 2000 + "\u5143", centerX + 40, centerY + 20, 40);
      }
      g.setColor(0, 0, 0);
      for (int i = 0; i < 3; i++) {
         // The three lines of the current page.
         g.drawString(rewardTexts[dialogPage][i], centerX - 42, centerY - 28 + 18 * i, 20);
      }
      drawCorners(g, 1, 1, centerX - 45, centerY + 35, centerX + 45, centerY + 35);
   }
   /**
    * Errand event effect on board 3: the background at (46, 42), near row 1, column 1, with a
    * cursor shifted 0 or 1 pixel at random each frame so it jitters.
    */
   private void drawEventJitter(Graphics g) {
      g.drawImage(eventBackground, centerX - 84 + 42, panelY + 42, 3);
      int dx = Math.abs(random.nextInt()) % 2;
      int dy = Math.abs(random.nextInt()) % 2;
      g.drawImage(eventCursorImage, centerX - 84 + 62 + dx, panelY + 42 + dy, 3);
   }
   /**
    * Runs the errand dialog one key at a time. Left soft, '5' and fire move dialogPage on by one
    * step. The right soft key skips to the end.
    */
   private void handleErrandKey() {
      if (keyCode == SOFT_LEFT_KEY || keyCode == KEY_NUM5 || keyCode == FIRE_KEY) {
         dialogPage++;
      }
      // Reaching step 4, or the right soft key at any step, takes the errand. It adds its order and
      // clears the dialog. It also queues state 7 through gameState and sets eventState to 3.
      // eventKind is then -1, so it must not be used to index errandTargets or choose a slot type
      // until it is set again.
      if (keyCode == SOFT_RIGHT_KEY || dialogPage == 4) {
         // The errand order is added while eventKind still holds 0 or 1, before it is cleared
         // below.
         addErrandOrder();
         dialogPage = 0;
         panelState = 0;
         gameState = 7;
         // Both event cells are cleared, whichever one was set.
         boardGrid3[1][1] = 0;
         boardGrid0[0][4] = 0;
         eventState = 3;
         eventKind = -1;
      }
   }
   /**
    * Sets the day's limits from the highest threshold that lessonLevel has reached, so the branches
    * must stay in descending order. Levels 7 to 12 set neither serveTimeLevel nor amountRange, and
    * keep whatever values those fields already hold.
    */
   private void applyLevelDifficulty() {
      // Example: level 14 gives orders 8000 ms of life, a new order every 2000 ms, and serve level
      // 3, which is a serve limit of 50 frames.
      if (lessonLevel >= 17) {
         orderLifetime = 5000;
         spawnInterval = 2000;
         serveTimeLevel = 4;
      } else if (lessonLevel >= 16) {
         orderLifetime = 6000;
         spawnInterval = 2000;
         serveTimeLevel = 4;
      } else if (lessonLevel >= 15) {
         orderLifetime = 7000;
         spawnInterval = 2000;
         serveTimeLevel = 4;
      } else if (lessonLevel >= 14) {
         orderLifetime = 8000;
         spawnInterval = 2000;
         serveTimeLevel = 3;
      } else if (lessonLevel >= 13) {
         orderLifetime = 10000;
         spawnInterval = 2500;
         serveTimeLevel = 1;
      } else if (lessonLevel >= 10) {
         orderLifetime = 10000;
         spawnInterval = 3000;
      } else if (lessonLevel >= 7) {
         orderLifetime = 12000;
         spawnInterval = 3000;
      } else if (lessonLevel == 6) {
         orderLifetime = 12000;
         spawnInterval = 3800;
      } else if (lessonLevel >= 5) {
         orderLifetime = 10000;
         spawnInterval = 6000;
         amountRange = 2;
      } else {
         // Below level 5 the day uses the same start values as resetState.
         orderLifetime = 11000;
         spawnInterval = 5500;
         amountRange = 1;
      }
   }
   /**
    * Draws the errand dialog for the current value of dialogPage, 0 to 3. Timers advance before
    * drawing, so this call must happen once per frame.
    */
   private void drawErrandDialog(Graphics g) {
      // Orders keep running behind the dialog, and the clock runs in state 24.
      updateOrders();
      drawBackground(g);
      drawPlayer(g);
      drawStatusBar(g);
      // The errand event background stays visible behind the box.
      g.drawImage(eventBackground, centerX - 84 + 42, panelY + 42, 3);
      g.setColor(255, 255, 255);
      g.fillRect(centerX - 50, centerY - 35, 100, 80);
      g.setColor(0, 0, 0);
      g.drawRect(centerX - 50, centerY - 35, 99, 79);
      g.setColor(0, 0, 0);
      g.setFont(smallFont);
      for (int i = 0; i < 3; i++) {
         // Step 1 shows the option text for eventKind, so eventKind must be 0 or 1 here. Every
         // other step uses errandTexts, indexed by step.
         if (dialogPage == 1) {
            g.drawString(errandTargets[eventKind][i], centerX - 45, centerY - 15 + 18 * i, 20);
         } else {
            g.drawString(errandTexts[dialogPage][i], centerX - 45, centerY - 15 + 18 * i, 20);
         }
      }
      g.drawImage(closeImage, centerX + 26, centerY - 60, 20);
      // On the last step the two map tiles for the chosen kind are shown. They come from columns 1
      // and 2 of row 0 of boardTiles1 or boardTiles2, and those values must be valid mapTiles
      // indexes (0 to 19).
      if (dialogPage == 3 && eventKind == 0) {
         g.drawImage(mapTiles[boardTiles1[0][1]], centerX - 12, centerY - 33, 20);
         g.drawImage(mapTiles[boardTiles1[0][2]], centerX + 8, centerY - 33, 20);
      } else if (dialogPage == 3 && eventKind == 1) {
         g.drawImage(mapTiles[boardTiles2[0][1]], centerX - 12, centerY - 33, 20);
         g.drawImage(mapTiles[boardTiles2[0][2]], centerX + 8, centerY - 33, 20);
      }
      drawCorners(g, 1, 1, centerX - 45, centerY + 40, centerX + 45, centerY + 40);
   }
   /**
    * Clears the four shop rows' steps and done flags and puts the day counters back to their start
    * values. rowSteps and rowsDone must both hold at least four entries.
    */
   private void resetShopRows() {
      for (int i = 0; i < 4; i++) {
         rowSteps[i] = 0;
         rowsDone[i] = 0;
      }
      selectedRow = 0;
      dayPhase = 2;
      dayStep = 2;
      dayTotal = 0;
   }
   /**
    * Fills the first free row of orders with the errand order. A row counts as free when column 0 is
    * -1. Only the first maxOrders[maxOrdersLevel] rows are searched.
    */
   private void addErrandOrder() {
      // Starts order processing at once, even during the start-of-day delay.
      spawnDelay = -1;
      int i = 0;
      // If no row is free, i stays 0 and row 0 is overwritten.
      for (int row = 0; row < maxOrders[maxOrdersLevel]; row++) {
         if (orders[row][0] == -1) {
            i = row;
            break;
         }
      }
      orders[i][0] = i;
      // Field 1 is house row 0. Because field 13 is set, drawOrders will only clear the flag and
      // will leave that house's taken flag alone.
      orders[i][1] = 0;
      // Kind 0 goes on board 1 and kind 1 on board 2, both at row 0, column 1.
      if (eventKind == 0) {
         orders[i][2] = 1;
      } else if (eventKind == 1) {
         orders[i][2] = 2;
      }
      // 7000 ms reaches 0 after 35 frames.
      orders[i][3] = 7000;
      orders[i][4] = 1;
      orders[i][5] = 0;
      // Asks for 10 each of items 3, 4 and 5.
      orders[i][6] = 3;
      orders[i][7] = 10;
      orders[i][8] = 4;
      orders[i][9] = 10;
      orders[i][10] = 5;
      orders[i][11] = 10;
      if (eventKind == 0) {
         orders[i][12] = 0;
      } else if (eventKind == 1) {
         orders[i][12] = 3;
      }
      // The errand flag: handleOrderKey ends the event when this order is closed.
      orders[i][13] = 1;
      if (eventKind == 0) {
         boardGrid1[0][1] = 1;
      } else if (eventKind == 1) {
         boardGrid2[0][1] = 1;
      }
   }
   /**
    * Opens "/<name>.dat" from the application's resources. The stream is null if the resource is
    * missing.
    */
   private void openResource(String s) {
      inputStream = this.getClass().getResourceAsStream("/" + s + ".dat");
   }
   /**
    * Close failures are ignored, and garbage collection then reclaims the read buffers.
    */
   private void closeResource() {
      try { inputStream.close(); } catch (IOException ex) {}
      System.gc();
   }
   /**
    * Reads one image: a five-character decimal length, then that many bytes, which are handed to
    * Image.createImage. Example: the text 01234 announces 1234 bytes.
    */
   private Image readImage() {
      int length = 0;
      // Cada imagen va precedida por su longitud en 5 bytes de texto
      byte[] lengthBytes = new byte[5];
      byte[] data = null;
      try {
         // readFully waits for every byte, as a stream may hand over fewer than asked per read.
         DataInputStream in = new DataInputStream(inputStream);
         in.readFully(lengthBytes);
         data = new byte[length = Integer.parseInt(new String(lengthBytes))];
         in.readFully(data, 0, length);
      } catch (IOException ex) {}
      return Image.createImage(data, 0, length);
   }
   /**
    * Sets loading so paint shows only the loading screen, then reads each group's resources in
    * order. The reads must follow the order of the images in each file, and the repaint calls
    * between reads let the loading screen move on.
    */
   private void loadAssets(int i) {
      loading = true;
      switch (i) {
         case 0: // loading
            // Group 0 holds the loading frames, help images, panel corners and soft-key icons used
            // by every later screen.
            openResource("loading");
            loadingFrames = new Image[3];
            loadingFrames[0] = readImage();
            loadingFrames[1] = readImage();
            loadingFrames[2] = readImage();
            closeResource();
            openResource("help"); // help
            optionIcons = new Image[8];
            helpPageImages = new Image[2];
            frameCorners = new Image[4];
            repaint();
            optionIcons[0] = readImage();
            optionIcons[1] = readImage();
            optionIcons[2] = readImage();
            optionIcons[3] = readImage();
            optionIcons[4] = readImage();
            repaint();
            optionIcons[5] = readImage();
            optionIcons[6] = readImage();
            optionIcons[7] = readImage();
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
            leftKeyIcon = readImage();
            rightKeyIcon = readImage();
            repaint();
            closeResource();
            break;
         case 1: // title
            // Group 1 reads the title and main-menu images, then continues into group 2 because
            // there is no break.
            openResource("title");
            titleImages = new Image[4];
            titleImages[0] = readImage();
            repaint();
            titleImages[1] = readImage();
            titleImages[2] = readImage();
            titleImages[3] = readImage();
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
            storyImage = readImage();
            repaint();
            arrowUpImages[0] = readImage();
            arrowUpImages[1] = readImage();
            repaint();
            closeResource();
            // sigue cargando los recursos del caso 2
         case 2: // map
            // Group 2 holds the map tiles, event art, faces, items, in-game menu, order panel,
            // shop, player, order marks and digits, customers and the bottom bar.
            openResource("map");
            // Map tiles 0 to 19 are read in order, and drawErrandDialog indexes into them using
            // values from the board tile tables.
            mapTiles = new Image[20];
            mapTiles[0] = readImage();
            mapTiles[1] = readImage();
            mapTiles[2] = readImage();
            mapTiles[3] = readImage();
            mapTiles[4] = readImage();
            mapTiles[5] = readImage();
            mapTiles[6] = readImage();
            mapTiles[7] = readImage();
            repaint();
            mapTiles[8] = readImage();
            mapTiles[9] = readImage();
            mapTiles[10] = readImage();
            mapTiles[11] = readImage();
            mapTiles[12] = readImage();
            mapTiles[13] = readImage();
            mapTiles[14] = readImage();
            mapTiles[15] = readImage();
            mapTiles[16] = readImage();
            mapTiles[17] = readImage();
            repaint();
            mapTiles[18] = readImage();
            mapTiles[19] = readImage();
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
            itemIcons = new Image[6];
            itemNames = new Image[6];
            itemIcons[0] = readImage();
            itemIcons[1] = readImage();
            itemIcons[2] = readImage();
            repaint();
            itemIcons[3] = readImage();
            itemIcons[4] = readImage();
            itemIcons[5] = readImage();
            itemNames[0] = readImage();
            itemNames[1] = readImage();
            itemNames[2] = readImage();
            itemNames[3] = readImage();
            itemNames[4] = readImage();
            itemNames[5] = readImage();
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
            orderPanelImages = new Image[9];
            orderItemIcons = new Image[6];
            reactionImages = new Image[14];
            countImages[0] = readImage();
            countImages[1] = readImage();
            countImages[2] = readImage();
            countImages[3] = readImage();
            countImages[4] = readImage();
            countImages[5] = readImage();
            orderPanelImages[0] = readImage();
            orderPanelImages[1] = readImage();
            repaint();
            orderPanelImages[2] = readImage();
            orderPanelImages[3] = readImage();
            orderPanelImages[4] = readImage();
            orderPanelImages[5] = readImage();
            orderPanelImages[6] = readImage();
            orderPanelImages[7] = readImage();
            orderPanelImages[8] = readImage();
            backdropImage = readImage();
            orderItemIcons[0] = readImage();
            orderItemIcons[1] = readImage();
            orderItemIcons[2] = readImage();
            orderItemIcons[3] = readImage();
            orderItemIcons[4] = readImage();
            orderItemIcons[5] = readImage();
            reactionImages[0] = readImage();
            reactionImages[1] = readImage();
            reactionImages[2] = readImage();
            reactionImages[3] = readImage();
            reactionImages[4] = readImage();
            reactionImages[5] = readImage();
            reactionImages[6] = readImage();
            reactionImages[7] = readImage();
            reactionImages[8] = readImage();
            reactionImages[9] = readImage();
            reactionImages[10] = readImage();
            reactionImages[11] = readImage();
            reactionImages[12] = readImage();
            reactionImages[13] = readImage();
            closeResource();
            openResource("milksupport");
            shopPanelImages = new Image[6];
            shopPanelImages[0] = readImage();
            shopPanelImages[1] = readImage();
            shopPanelImages[2] = readImage();
            repaint();
            shopPanelImages[3] = readImage();
            shopPanelImages[4] = readImage();
            shopPanelImages[5] = readImage();
            closeResource();
            openResource("nero");
            playerImages = new Image[8];
            playerImages[0] = readImage();
            playerImages[1] = readImage();
            playerImages[2] = readImage();
            playerImages[3] = readImage();
            repaint();
            playerImages[4] = readImage();
            playerImages[5] = readImage();
            playerImages[6] = readImage();
            playerImages[7] = readImage();
            closeResource();
            openResource("order");
            digitImages = new Image[11];
            smallDigits = new Image[11];
            orderMarkNew = readImage();
            orderMarkMid = readImage();
            orderMarkLate = readImage();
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
            smallDigits[0] = readImage();
            smallDigits[1] = readImage();
            smallDigits[2] = readImage();
            smallDigits[3] = readImage();
            smallDigits[4] = readImage();
            smallDigits[5] = readImage();
            smallDigits[6] = readImage();
            smallDigits[7] = readImage();
            smallDigits[8] = readImage();
            smallDigits[9] = readImage();
            smallDigits[10] = readImage();
            closeResource();
            openResource("person");
            customerImages = new Image[4];
            customerImages[0] = readImage();
            customerImages[1] = readImage();
            repaint();
            customerImages[2] = readImage();
            customerImages[3] = readImage();
            closeResource();
            openResource("underbar");
            minimapImages = new Image[4];
            buttonImages3 = new Image[8];
            cornerImage = readImage();
            hudImage = readImage();
            minimapImages[0] = readImage();
            minimapImages[1] = readImage();
            minimapImages[2] = readImage();
            minimapImages[3] = readImage();
            buttonImages3[0] = readImage();
            buttonImages3[1] = readImage();
            buttonImages3[2] = readImage();
            buttonImages3[3] = readImage();
            repaint();
            buttonImages3[4] = readImage();
            buttonImages3[5] = readImage();
            // Slot 6 is not filled; the image that follows slot 5 in the file goes into slot 7.
            buttonImages3[7] = readImage();
            closeResource();
            break;
         case 3: // settle
            // Group 3 holds the settlement pages.
            openResource("settle");
            stepIcons = new Image[14];
            backgroundImage2 = readImage();
            floorImage = readImage();
            stepIcons[0] = readImage();
            stepIcons[1] = readImage();
            // Here the file stores stepIcons in the order 0, 1, 10 to 13, then 2 to 9. The indexes
            // follow that order, so they must not be resorted.
            stepIcons[10] = readImage();
            stepIcons[11] = readImage();
            stepIcons[12] = readImage();
            repaint();
            stepIcons[13] = readImage();
            stepIcons[2] = readImage();
            stepIcons[3] = readImage();
            stepIcons[4] = readImage();
            stepIcons[5] = readImage();
            stepIcons[6] = readImage();
            stepIcons[7] = readImage();
            stepIcons[8] = readImage();
            stepIcons[9] = readImage();
            closeResource();
            openResource("settleinfo");
            rowIcons = new Image[9];
            rowNameImages = new Image[5];
            emptyImage = readImage();
            rowIcons[0] = readImage();
            rowIcons[1] = readImage();
            rowIcons[2] = readImage();
            rowIcons[3] = readImage();
            rowIcons[4] = readImage();
            rowIcons[5] = readImage();
            rowIcons[6] = readImage();
            rowIcons[7] = readImage();
            repaint();
            rowIcons[8] = readImage();
            rowNameImages[0] = readImage();
            rowNameImages[1] = readImage();
            rowNameImages[2] = readImage();
            rowNameImages[3] = readImage();
            rowNameImages[4] = readImage();
            closeResource();
            openResource("settletext");
            accountLabels = new Image[6];
            shopRowLabels = new Image[5];
            ledgerLabels = new Image[6];
            bottomLeftIcon = readImage();
            chestImage = readImage();
            bottomCenterIcon = readImage();
            bottomRightIcon = readImage();
            repaint();
            accountLabels[0] = readImage();
            accountLabels[1] = readImage();
            accountLabels[2] = readImage();
            accountLabels[3] = readImage();
            accountLabels[4] = readImage();
            accountLabels[5] = readImage();
            shopRowLabels[0] = readImage();
            shopRowLabels[1] = readImage();
            shopRowLabels[2] = readImage();
            shopRowLabels[3] = readImage();
            shopRowLabels[4] = readImage();
            ledgerLabels[0] = readImage();
            ledgerLabels[1] = readImage();
            ledgerLabels[2] = readImage();
            ledgerLabels[3] = readImage();
            ledgerLabels[4] = readImage();
            ledgerLabels[5] = readImage();
            headerImage = readImage();
            closeResource();
            openResource("number");
            settleDigits = new Image[10];
            totalDigits = new Image[10];
            dayDigits = new Image[11];
            costDigits = new Image[10];
            priceDigits = new Image[10];
            settleDigits[0] = readImage();
            settleDigits[1] = readImage();
            settleDigits[2] = readImage();
            settleDigits[3] = readImage();
            repaint();
            settleDigits[4] = readImage();
            settleDigits[5] = readImage();
            settleDigits[6] = readImage();
            settleDigits[7] = readImage();
            settleDigits[8] = readImage();
            settleDigits[9] = readImage();
            totalDigits[0] = readImage();
            totalDigits[1] = readImage();
            totalDigits[2] = readImage();
            totalDigits[3] = readImage();
            totalDigits[4] = readImage();
            totalDigits[5] = readImage();
            totalDigits[6] = readImage();
            totalDigits[7] = readImage();
            totalDigits[8] = readImage();
            totalDigits[9] = readImage();
            dayDigits[0] = readImage();
            dayDigits[1] = readImage();
            // dayDigits is stored as 0, 1, 10, then 2 to 9. Slot 10 is read third to match the
            // file.
            dayDigits[10] = readImage();
            dayDigits[2] = readImage();
            dayDigits[3] = readImage();
            dayDigits[4] = readImage();
            dayDigits[5] = readImage();
            dayDigits[6] = readImage();
            dayDigits[7] = readImage();
            dayDigits[8] = readImage();
            dayDigits[9] = readImage();
            costDigits[0] = readImage();
            costDigits[1] = readImage();
            costDigits[2] = readImage();
            costDigits[3] = readImage();
            costDigits[4] = readImage();
            costDigits[5] = readImage();
            costDigits[6] = readImage();
            costDigits[7] = readImage();
            costDigits[8] = readImage();
            costDigits[9] = readImage();
            priceDigits[0] = readImage();
            priceDigits[1] = readImage();
            priceDigits[2] = readImage();
            priceDigits[3] = readImage();
            priceDigits[4] = readImage();
            priceDigits[5] = readImage();
            priceDigits[6] = readImage();
            priceDigits[7] = readImage();
            priceDigits[8] = readImage();
            priceDigits[9] = readImage();
            closeResource();
            break;
         case 4: // bad
            // Groups 4 and 5 each hold the two images of one ending.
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
      repaint();
      // Cleared after the final repaint request, so paint goes back to drawing the normal screens.
      loading = false;
   }
}
