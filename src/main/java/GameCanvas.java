import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen Nokia canvas that also implements Runnable, so its run method can drive the game
 * loop on the thread stored in the thread field.
 */
public class GameCanvas extends FullCanvas implements Runnable {

	// Key codes - Nokia soft and direction keys
	public static final int UP_KEY = -1;
	/**
	 * Direction, fire and soft keys have negative codes on this platform, so they can never
	 * collide with the positive character codes of the keypad keys below.
	 */
	public static final int LEFT_KEY = -3;
	public static final int RIGHT_KEY = -4;
	public static final int DOWN_KEY = -2;
	public static final int FIRE_KEY = -5;
	public static final int SOFT_LEFT_KEY = -6;
	public static final int SOFT_RIGHT_KEY = -7;

	// Numeric keys
	public static final int KEY_NUM0 = 48;
	/**
	 * Keypad codes are the character codes of the printed symbols, so '1' is 49 and each digit key
	 * n maps to 48 + n. A key code can therefore be turned into its digit by subtracting KEY_NUM0.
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
	 * Star is the character code of '*' (42).
	 */
	public static final int KEY_STAR = 42;
	/**
	 * This is the character code of '#' (35). The code maps the pound key to the hold action, so
	 * renaming it does not change which key is read.
	 */
	public static final int HOLD_KEY = 35;
	/**
	 * The arguments are face 0, style 0 and size 8, which are the MIDP values for the system face,
	 * plain style and small size. The font is static, so every canvas instance shares it.
	 */
	public static Font smallFont = Font.getFont(0, 0, 8);
	private boolean hidden = false;
	Image logoImage;
	Image splashImage;
	Image backgroundImage;
	Image menuImage;
	BoardLogic boardLogic;
	SoundPlayer soundPlayer;
	GameClock clock;
	Midlet midlet;
	Display display;
	Image[] ballImages;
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
	Image[] itemImages;
	Image[] buttonImages;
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
	Image[] countdownDigits;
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
	Image helpIconImage;
	Image coinImage;
	Image blinkIcon;
	Image selectImage;
	Image levelSelectImage;
	Image difficultyImage;
	Image[] helpPageImages;
	Image[] choiceIcons;
	Image[] coinImages;
	Image[] characterImages;
	Image[] ringImages;
	Image[] waveImages;
	Image[] trailImages;
	Image shadowImage;
	Image lockImage;
	int lastKey;
	int keyState;
	/**
	 * Starts at -1 so that the first value assigned always differs from the initial one; any check
	 * against the previous panel state will see a change.
	 */
	int panelState = -1;

	// Game states
	final int stateLogo;
	/**
	 * These are blank finals, so Java requires each one to be assigned exactly once in every
	 * constructor. They cannot be changed once the object is built.
	 */
	final int stateSplash;
	final int stateMainMenu;
	final int stateDifficulty;
	final int stateLevelSelect;
	final int stateCharacterIntro;
	final int stateLevelIntro;
	final int stateCountdown;
	final int statePlaying;
	final int statePaused;
	final int stateLevelClear;
	final int stateResult;
	final int stateGameComplete;
	final int stateHelp;
	final int stateAbout;
	final int stateOptions;
	final int stateHighScore;
	final int stateExitConfirm;
	final int stateLoading;
	final int stateGameOver;
	final int stateRestartConfirm;
	final int stateSound;
	final int stateContinue;
	final int stateSave;
	final int stateQuit;
	int gameState;
	/**
	 * Board geometry and tuning values are blank finals as well, so they are fixed for the life of
	 * the canvas.
	 */
	final int boardLeft;
	final int boardTop;
	final int cellSize;
	final int columnCount;
	final int rowCount;
	final int ballTypes;
	final int maxLevel;
	final int topBarHeight;
	final int bottomBarHeight;
	final int menuItemCount;
	final int helpPageCount;
	final int comboLimit;
	final int scorePerBall;
	final int bonusPerCombo;
	final int levelTime;
	final int frameDelay;
	final int blinkPeriod;
	final int fadeSteps;
	final int dropSpeed;
	final int wipeStep;
	final int countdownStart;
	final int introFrames;
	final int resultDelay;
	int tickCount;
	Random random;
	InputStream inputStream;
	Thread thread;
	boolean running;
	int cursorRow;
	int cursorCol;
	int cursorRow2;
	int cursorCol2;
	int facing;
	boolean paused;
	int animFrame;
	int animFrame2;
	int frame;
	int expiredCount;
	int resultCode;
	int colorIndex;
	int flagValue;
	int confirmed;
	int pauseTicks;
	int wonFlag;
	int roundCount;
	int levelBonus;
	int scoreBase;
	int chainCount;
	int extraLives;
	int bonus;
	int bonusFlag;
	int bonus2;
	int gridSize;
	int[] handCards;
	int bonusKind;
	int savedState;
	int posX;
	int posY;
	int selectedIndex;
	int menuIndex;
	int choiceIndex;
	int savedRow;
	int[] thresholds;
	int cash;
	public int hoverIndex;
	int balance;
	int baseValue;
	int moveCount;
	int level;
	int spawnTimer;
	int hitCount;
	int bonusLimit;
	/**
	 * Static and sized to two entries, so the values live with the class rather than an instance
	 * and are shared by every canvas created. Any index other than 0 or 1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static int[] settings = new int[2];
	int[] tickState;
	int hpValue;
	boolean handVisible;
	int difficulty;
	int costLimit;
	int iconIndex;
	int dayStep;
	int ballCount;
	int flashState;
	int delay;
	int[] handFlags;
	int[] handStates;
	int[] itemCounts;
	int selectedItem;
	int progress;
	int progressStarted;
	int progressCount;
	int scoreX;
	int scoreY;
	int hintValue;
	int dayCount;
	int eventFlag;
	int hintCount;
	int savedLevel;
	int savedSlot;
	int[][] board;
	int savedPick;
	int day;
	int[][] markBoard;
	int fadeStep;
	int scoreValue;
	int activeType;
	int[] columnHeights;
	int[] columnOffsets;
	int selectedCol;
	int cursorSlot;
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
	int wipeWidth;
	int wipeHeight;
	int[] digitBuffer;
	int digitCount;
	int[] scoreDigits;
	int countdown;
	int countdownFrame;
	int[] comboDigits;
	int blinkCounter;
	int frameClock;
	int[] levelScores;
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
	RecordStore recordStore;
	RecordEnumeration recordEnum;
	int[][] levelTable;
	int matchCount;
	int removedCount;
	int[] matchList;
	int emptyX;
	int emptyY;
	/**
	 * The per-ball position, colour and state grids are public, so code outside this class can
	 * read and write them directly.
	 */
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
	private String[] recordTexts;
	private String[] levelNames;
	private String[] helpLines;
	public String[] hintTexts;
	public String[] menuLines;
	public String[] infoLines;
	public String[][] labels;
	public String[][] menuTexts;
	public String[][] optionTexts;
	public String[][] helpText;
	public String[][] dialogTexts;
	public String[][] panelTexts;
	public String[] endingTexts;
	private int blinkTick;
	private boolean loading;
	private int blinkPhase;
	private int introStep;
	private int holdTimer;
	private int repeatTimer;
	private int exitTimer;
}
