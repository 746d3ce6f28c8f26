import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * 游戏的主画布类
 */
public class GameCanvas extends FullCanvas implements Runnable {
    /** 在状态0时被隐藏 */
    private boolean hidden = false;
    
    Image menuImage;
    
    Image splashImage;
    
    Image backgroundImage;
    
    Image logoImage;
    
    GameClock clock;
    
    DigitDecomposer digitDecomposer;
    
    SoundPlayer soundPlayer;
    
    Midlet midlet;
    
    Display display;
    
    Image[] images;
    
    Image frameImage;
    
    /** 当前游戏状态，-1 表示尚未初始化 */
    int gameState = -1;
    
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
     * Starts at 200.
     */
    int frameDelay = 200;
    
    Random random;
    
    InputStream inputStream = null;
    
    Thread thread;
    
    boolean running;
    
    boolean busy = false;
    
    int sfxVolume = 1;
    
    int musicVolume = 1;
    
    /**
     * Starts at 18.
     */
    int rowHeight = 18;
    
    /**
     * Two slots.
     */
    int[] tickState = new int[2];
    
    int counter;
    
    int stepSize = 2;
    
    /**
     * Four slots, the same length as chosenFlags and handStates.
     */
    int[] handCards = new int[4];  
    
    int expiredCount = 0;
    
    /**
     * Nine slots.
     */
    int[] thresholds = new int[9];
    
    int lastCardCount = 0;
    
    boolean roundOver = false;
    
    int[] betCounts = new int[6];
    
    int[] baseCounts = new int[6];
    
    /**
     * Six entries, one for each slot of betCounts and baseCounts.
     */
    int[] bonusValues = {100, 200, 300, 400, 600, 1000};
    
    int amount;
    
    int counterA = 0;
    
    /**
     * Each row holds four small values; the last column groups rows 0 to 3 in runs of 6, 8, 8 and
     * 6 rows.
     */
    int[][] positionTable = { {4, 1, 0, 0}, {4, 2, 0, 0}, {0, 4, 0, 0}, {1, 4, 0, 0}, {2, 4, 0, 0}, {3, 4, 0, 0}, {0, 0, 0, 1}, {3, 0, 0, 1}, {1, 2, 0, 1}, {1, 3, 0, 1}, {4, 3, 0, 1}, {0, 5, 0, 1}, {1, 5, 0, 1}, {2, 5, 0, 1}, 
            {0, 0, 0, 2}, {4, 0, 0, 2}, {2, 2, 0, 2}, {5, 2, 0, 2}, {5, 3, 0, 2}, {1, 5, 0, 2}, {4, 5, 0, 2}, {5, 5, 0, 2}, {2, 0, 0, 3}, {1, 2, 0, 3}, {3, 2, 0, 3}, {5, 3, 0, 3}, {1, 4, 0, 3}, {3, 4, 0, 3}
    };
    
    int baseAmount = 5000;
    
    /**
     * 15 by 14 cells.
     */
    int[][] mapGrid = new int[15][14];
    
    /**
     * Five entries, each starting at 15.
     */
    int[] itemCounts = {15, 15, 15, 15, 15};
    
    int[] ranges = {1, 2, 3};
    
    int[] chosenFlags = {0, 0, 0, 0};
    
    int[] handStates = {0, 0, 0, 0};
    
    int[] handFlags = {0, 0, 0};
    
    int[] choiceCounts = new int[6];
    
    /**
     * Five limits falling from 100 to 40, one for each of the five itemCounts slots.
     */
    int[] timeLimits = {100, 80, 60, 50, 40};
    
    int[] unitValues = {200, 400, 500, 700, 1000, 2000};
    
    /**
     * Twenty slots.
     */
    int[] stockCounts = new int[20];
    
    /**
     * Four rows of four prices; each row starts at 0, and rows 0 and 2 match, as do rows 1 and 3.
     */
    int[][] priceTable = {{0, 5000, 10000, 15000}, {0, 4000, 10000, 30000}, {0, 5000, 10000, 15000}, {0, 4000, 10000, 30000}};
    
    int[] deltas = new int[4];
    
    /**
     * The six public 6x6 grids below use -1, 0 and 2 only; the four 6x6 grids after them use -1
     * and small non-negative values.
     */
    public int[][] costTableA = {{0, 0, 0, 0, 0, 0}, {-1, -1, 2, 2, -1, 0}, {-1, -1, -1, -1, -1, 0}, {-1, -1, -1, -1, -1, 0}, {-1, -1, -1, -1, -1, 0}, {0, 0, 0, 0, 0, 0}};
    
    public int[][] ballGrid = {{-1, -1, -1, -1, 0, 0}, {0, 0, 0, -1, -1, 0}, {-1, -1, -1, -1, -1, 0}, {-1, -1, -1, -1, -1, 0}, {0, 0, 0, 0, 0, 0}, {-1, -1, -1, 0, 2, 2}};
    
    public int[][] buyFlags = {{-1, -1, -1, 0, -1, -1}, {0, 0, 0, 0, 0, 0}, {-1, 0, -1, -1, -1, -1}, {-1, 0, 2, 2, -1, -1}, {0, 0, 0, 0, 0, 0}, {-1, -1, -1, -1, -1, -1}};
    
    public int[][] costTableB = {{2, 2, -1, 0, -1, -1}, {0, 0, 0, 0, 0, 0}, {0, -1, -1, -1, 0, -1}, {0, 0, -1, -1, 0, -1}, {0, -1, -1, -1, 0, 0}, {0, 0, 0, 0, 0, -1}};
    
    int[][] overlayA = {{-1, -1, -1, -1, -1, -1}, {16, 17, 0, 1, 4, 8}, {-1, 12, -1, -1, 5, -1}, {-1, -1, -1, 13, 6, -1}, {7, 4, 7, 4, 12, 8}, {-1, -1, -1, 9, -1, -1}};
    
    int[][] optionsA = {{6, 14, 15, 7, -1, -1}, {-1, -1, -1, 13, 13, -1}, {13, 4, 7, 12, 5, -1}, {5, 6, 10, 11, 4, -1}, {-1, -1, -1, -1, -1, -1}, {4, 5, 6, -1, 0, 1}};
    
    int[][] optionsB = {{6, 19, 18, -1, 6, 13}, {-1, -1, -1, -1, -1, -1}, {4, -1, 10, 11, 13, 4}, {6, -1, 0, 1, 13, 7}, {-1, -1, -1, -1, -1, -1}, {12, 7, 12, 13, 7, 4}};
    
    int[][] overlayD = {{0,1,4,-1,4,13},{-1,-1,-1,-1,-1,-1},{-1,6,7,5,-1,13},{-1,-1,13,4,-1,6},{-1,7,10,11,-1,-1},{-1,-1,-1,-1,-1,12}};
    
    String[] keyLabels = {"#a", "#b", "#c", "#d", "#e", "#f", "#g", "#h", "#i", "#j", "#k", "#l", "#m", "#n", "#o", "#p"};
    
    String[] symbols = {"!", "@", "#", "$", "%", "^", "&", "*", "!a", "!b", "!c", "!d", "!e", "!f", "!g", "!h"};
    
    /**
     * Index 3 is the text shown while settings are being stored.
     */
    String[] confirmTexts = { "返回主菜单", "1.确认", "2.取消", "存储中", "-ok-"};
    
    private String[] labels2 = { "=操作方法=", "=出售牛奶=", "=购买牛奶=", "=游戏规则=", "=游戏规则=", "=游戏规则="};
    
    /**
     * Thirty lines in blocks of about five, one block per heading in labels2; empty strings pad a
     * block to keep that spacing.
     */
    private String[] recordTexts = { "呼出菜单：左软键", 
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
    
    private String[] helpLines = {"查看由《星河软件", 
                                  "》提供的经典手机", 
                                  "游戏。需要网络连", 
                                  "接，是否连接？只", 
                                  "收GPRS数据流量费"};
    
    public String[] menuLines = { "美丽的后街村里有", 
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
    
    public String[] infoLines = { "**通知**", 
                                  "　　教堂里将举行", 
                                  "美术展览会。欢迎", 
                                  "各位的参与。展览", 
                                  "会时间：40日后" };
    
    public String[] choiceLabels = { "对了！我可以用美", 
                                     "术展览会的奖金给", 
                                     "爷爷治病。加油!", "" };
    
    /**
     * Every inner array has exactly four lines, with empty strings filling unused ones, so code
     * can step through four lines per entry.
     */
    public String[][] labels = { {   "这个月怎么熬啊", 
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
     * Inner arrays hold three lines each; some lines are empty.
     */
    public String[][] menuTexts = { { "小强~~", 
                                 "帮我送件东西", 
                                 "吧。", }, { "", 
                                 "", "" }, { 
                                 "各十个当作礼", 
                                 "物。位置是标", 
                                 "示出来的" }, { 
                                 "", "地区。那拜托", "你了。" } };
    
    public String[][] optionTexts = { { "给上面村里的韩", 
                                  "少爷送豆奶，酸", 
                                  "奶和乳酪" }, { 
                                  "给隔壁村里的老", 
                                  "婆婆送豆奶，酸", 
                                  "奶和乳酪" } };
    
    public String[][] helpText = { { "呜呜....", 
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
    
    public String[][] dialogTexts = { { "小强，十个钱袋", 
                                "中，找到的金币", 
                                "金额是", }, { "一定要花在有用", 
                                "的地方啊。", 
                                "" } };
    
    public String[][] panelTexts = { { "哎~ ", 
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
    
    public String[] endingTexts = { "小强用奖金给爷爷治",  
                                    "好病后继续刻苦练习",  
                                    "绘画，从此一家人又", 
                                    "过上了幸福的生活。" };
    
    private int menuIndex = 0;
    
    private boolean dialogShown = false;
    
    private int scrollOffset = 0;
    
    private int pageIndex = 0;
    
    private int tickCount = 0;
    
    private int animFrame = 0;
    
    private int blinkCounter = 0;
    
    public GameCanvas(Midlet midlet, Display display) {
        this.midlet = midlet;
        this.display = display;
        this.clock = new GameClock();
        this.digitDecomposer = new DigitDecomposer();
        this.random = new Random();
        // The sound player is given this canvas, so the canvas must already hold its midlet and
        // display references at this point.
        this.soundPlayer = new SoundPlayer(this);
        // Layout is set up before any image is loaded, so it cannot depend on image sizes.
        initLayout();
        // The four images are loaded in one try block, so a failure on any one leaves it and every
        // image after it null; the exception is swallowed and construction continues, so drawing
        // code must cope with null images.
        try {
            this.menuImage = Image.createImage("/m.png");
            this.splashImage = Image.createImage("/s.png");
            this.backgroundImage = Image.createImage("/b.png");
            this.logoImage = Image.createImage("/l.png");
        } catch (Exception e3) {
        }
        // Settings are read only after the images and helpers exist, and gameState is set to 0
        // last, so the canvas reports itself as initialised only once everything above has run.
        loadSettings();
        this.gameState = 0;
    }
    
    /**
     * Called when the canvas leaves the screen; sound is stopped whatever the state.
     */
    public void hideNotify() {
        this.soundPlayer.stopCurrent();
        // Only state 0 records that the canvas was hidden; in other states the flag is left as it
        // was.
        if (this.gameState == 0) {
            this.hidden = true;
        }
        // A hide during state 7 moves the game to state 9, so it does not resume in state 7 when
        // shown again.
        if (this.gameState == 7) {
            this.gameState = 9;
        }
    }
    
    /**
     * Only state 6 restarts its sound on return; other states stay silent until something else
     * plays.
     */
    public void showNotify() {
        if (this.gameState == 6) {
            this.soundPlayer.replay();
        }
    }
    
    /**
     * Each call creates and starts a new thread without stopping an earlier one, so calling this
     * twice runs two loops at once.
     */
    public void start() {
        // The flag is set before the thread starts, so run() sees true from its first check.
        this.running = true;
        this.thread = new Thread(this);
        this.thread.start();
    }
}
