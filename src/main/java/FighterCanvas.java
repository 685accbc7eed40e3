/*
 * Runs a two-fighter fighting game on a 176 by 220 full-screen canvas. One game thread loops in
 * run(). On each pass it lets updateState turn the held key into scene changes or fight input,
 * runs the logic of the current scene value, then repaints and waits in serviceRepaints until
 * paint() has drawn that same scene. Each fighter's live state is one int row of fighterStats,
 * picked by playerIndex and opponentIndex, and the animation, AI, collision, scoring and HUD
 * methods all read and write those rows. Images come from numbered resources whose bytes are
 * shifted by 5. The music flag and unlock progress live in musicPlayer's stored slots, which a
 * message-send callback also updates.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.sina.utils.wma.WmaCallback;
import com.sina.utils.wma.WmaSender;

/**
 * Runnable lets startGameThread run the frame loop on its own thread, and the callback interface
 * delivers message-send outcomes to onSendResult.
 */
public class FighterCanvas extends Canvas implements Runnable, WmaCallback
{
    /**
     * Static, so every canvas shares it. The constructor assigns it, and the menus use it to quit
     * and to read an application property for the unlock message.
     */
    protected static FighterMIDlet midlet;
    /**
     * Holds the thread that startGameThread creates; only the constructor starts one.
     */
    protected static Thread gameThread;
    /**
     * run() keeps looping while this is false; resetToMenu sets it back to false.
     */
    protected boolean stopped = false;
    /**
     * Frame budget in milliseconds that run() sleeps out. checkRoundEnd raises it to 200 when a
     * fighter is knocked out, so the fall animation plays slower. updateActor and resetToMenu set
     * it back to 80.
     */
    protected short frameDelay = 80;
    /**
     * Match score. applyHit adds 50 times the attack force for the player's hits, checkRoundEnd
     * adds remaining health and bonuses, and resetGame adds 1000 times the stage number.
     * resetToMenu zeroes it.
     */
    protected int score = 0;
    protected Random random = new Random();
    /**
     * Assigned in the constructor before anything reads stored values. Every sound and storage
     * call in this class goes through it, and the sound calls are skipped when musicOff is set.
     */
    protected MusicPlayer musicPlayer = null;
    // 画面基准A点坐标
    protected final short SCREEN_BASE_X = 0;
    protected final short MAX_BASE_Y = 8192;
    // 舞台背景图的数量
    protected final short BG_COUNT = 5;
    /**
     * Current stage, 0 to 4. drawStageName indexes its five names with it, drawStage and resetGame
     * pick art set mod(stage, 3), and updateRound switches to the clear scene once it reaches 5.
     */
    protected short stage = 0;
    /**
     * Round counter within a stage. resetGame sets it to 0 and updateRound adds 1 per round, so
     * the first round runs at level 1. As it grows, chooseAction's probability threshold drops and
     * its distance threshold widens.
     */
    protected short level = 0;
    /**
     * 0, 1 or 2, cycled by the main menu's difficulty entry; chooseAction raises both of its
     * probability thresholds with it.
     */
    protected byte difficulty = 1;
    protected final long ONE_SECOND = 1000L;
    protected Graphics graphics = null;
    /**
     * Layer images of the current stage. resetGame replaces the array with all images of resource
     * 6 + mod(stage, 3), and drawStage draws one layer per entry.
     */
    protected Image images[] = new Image[12];
    protected final short MAX_EDGE_RIGHT = 3;
    protected final short SCREEN_WIDTH = 176;
    protected final short SCREEN_HEIGHT = 220;
    protected final short PADDING_Y = 4;
    /**
     * Horizontal scroll: screen x = stage x + offsetX. clampFighterPosition pans it and pins it at
     * -528 or 0 at the stage ends, and updateRound centres it at -264 each round.
     */
    protected short offsetX = -88;
    /**
     * Stage width in pixels, four screens of 176; drawStage's foreground repeats four times to
     * cover it.
     */
    protected short stageWidth = 704;
    /**
     * Selected row, shared by the main menu (0 to 7) and the exit menu (0 to 3); resetToMenu sets
     * it back to 0.
     */
    protected short menuIndex = 0;
    /**
     * +1 after a move down and -1 after a move up. drawMainMenu multiplies its slide offset by it,
     * so the rows scroll the matching way.
     */
    protected short scrollDirection = 1;
    protected final short MAX_HP = 18;
    /**
     * Number of main menu rows, used by drawMainMenu's wrap and by the up and down handlers.
     */
    protected byte menuItemCount = 8;
    protected Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * True while a stage is being started. While it is set, paint runs drawFadeOut over the scene,
     * run's SCENE_INIT case waits before loading, and updateState ignores keys. drawFadeOut clears
     * it after 25 frames.
     */
    protected boolean busy = false;
    protected boolean finished = false;
    /**
     * When true, every music and sound call is skipped. It is loaded from stored slot 1 and
     * toggled from the menu or by the '0' key in a fight.
     */
    protected boolean musicOff = false;
    /**
     * Set by showProcessing and cleared at the end of resetGame; while it is set, showNotify
     * redraws the processing notice.
     */
    protected boolean processing = false;
    /**
     * Scene codes stored in scene; run() and paint() each switch on them and updateState moves
     * between them. SCENE_PROCESSING (14) has no case in either switch, so while it is set a frame
     * runs only the shared steps.
     */
    protected final short SCENE_INTRO = 1;
    protected final short SCENE_LOGO = 2;
    protected final short SCENE_MENU = 3;
    protected final short SCENE_INFO = 4;
    protected final short SCENE_ABOUT = 5;
    protected final short SCENE_PROFILE = 6;
    protected final short SCENE_VERSUS = 7;
    protected final short SCENE_INIT = 8;
    protected final short SCENE_GAME = 9;
    /**
     * Game modes stored in mode. In run's fight logic, single lets chooseAction drive the opponent
     * and demo drives both fighters. Double has no case there, so neither fighter is AI-driven.
     */
    protected final short MODE_SINGLE = 1;
    protected final short MODE_DOUBLE = 2;
    protected final short MODE_DEMO = 3;
    protected final short SCENE_EXIT_MENU = 10;
    protected final short SCENE_PAUSE = 11;
    protected final short SCENE_CLEAR = 12;
    protected final short SCENE_RESULT = 13;
    protected final short SCENE_PROCESSING = 14;
    /**
     * The program starts on the intro animation, which drawIntro runs for 70 frames before moving
     * to the logo scene by itself.
     */
    protected short scene = SCENE_INTRO;
    protected short mode = MODE_SINGLE;
    /**
     * Fight phase: 0 is the 24-frame countdown, 1 the live round and 2 the result display; run and
     * drawRoundScreen switch on it.
     */
    protected short roundState = 0;
    /**
     * Key codes as keyPressed receives them. The negative values are the device's navigation and
     * soft keys, and 48 to 57 are the character codes of '0' to '9', which matchCombo's tables
     * use.
     */
    protected final short KEY_CODE_UP = -1;
    protected final short KEY_CODE_DOWN = -2;
    protected final short KEY_CODE_LEFT = -3;
    protected final short KEY_CODE_RIGHT = -4;
    protected final short KEY_CODE_FIRE = -5;
    protected final short KEY_CODE_SOFT_LEFT = -6;
    protected final short KEY_CODE_SOFT_RIGHT = -7;
    protected final short KEY_CODE_BACK = -11;
    protected final short KEY_CODE_NUM0 = 48;
    protected final short KEY_CODE_NUM1 = 49;
    protected final short KEY_CODE_NUM2 = 50;
    protected final short KEY_CODE_NUM3 = 51;
    protected final short KEY_CODE_NUM4 = 52;
    protected final short KEY_CODE_NUM5 = 53;
    protected final short KEY_CODE_NUM6 = 54;
    protected final short KEY_CODE_NUM9 = 57;
    /**
     * Last accepted key code, after keyPressed's in-fight remapping; updateState reads it while
     * keyHeld is set.
     */
    protected short lastKey = 0;
    /**
     * Set by keyPressed and cleared by keyReleased. Most non-fight scenes clear it themselves
     * after one read, so a press acts once. In a fight it stays set, so updateState sees the key
     * on every frame until release.
     */
    protected boolean keyHeld = false;
    /**
     * Result of the last window matchCombo compared. It is not reset between calls, and matchCombo
     * prunes old keys only when it is false.
     */
    protected boolean comboMatched = false;
    /**
     * keyPressed ignores keys while this is false. resetGame and resetToMenu clear it while they
     * rebuild state, and an unlock request clears it until onSendResult arrives.
     */
    protected boolean inputEnabled = true;
    /**
     * Time at the start of the current frame, from which run works out how long to sleep.
     */
    protected long frameStart = 0L;
    /**
     * Number of fighters. It sizes the per-fighter arrays and bounds chooseOpponent's random picks
     * and the profile screen's wrap.
     */
    protected byte fighterCount = 6;
    /**
     * Per-fighter sprite lists. resetGame loads only the player's and the opponent's, each sized
     * by its resource's image count. The second half of a list holds the copies used when the
     * fighter's column 6 is nonzero.
     */
    protected Image sprites[][] = new Image[fighterCount][32];
    /**
     * One row per fighter. As the methods use them: 0 stage x, 1 foot y, 2 action, 3 frame in the
     * action, 4 and 5 sprite width and height, 6 facing (0 or 8192), 7 to 9 combo flag, step and
     * saved x, 10 a 1-to-4 counter, 11 health, 12 gauge (0 to 30), 13 attack time stamp, 14 to 18
     * separate hit box mode and rectangle, 19 hit settled, 20 hit effect kind, 21 damage trail, 22
     * effect flag, 23 walk or guard direction, 24 round result, 25 rounds won.
     */
    protected int fighterStats[][] = new int[fighterCount][26];
    /**
     * Fighter chosen on the profile screen, 0 to 5; it indexes every per-fighter table.
     */
    protected short playerIndex = 0;
    /**
     * Opponent fighter, set by chooseOpponent before each stage; it starts at 5 and resetToMenu
     * puts it back there.
     */
    protected short opponentIndex = 5;
    /**
     * Recent key codes as decimal strings, oldest first. recordInput keeps at most three, and
     * matchCombo reads and clears them.
     */
    protected Vector inputKeys;
    /**
     * Press times in milliseconds as decimal strings, each at the same index as its key in
     * inputKeys; matchCombo uses them to drop keys older than one second.
     */
    protected Vector inputTimes;
    protected final short MAX_LIFE = 100;
    protected final short MAX_ENERGY = 30;
    /**
     * Foot line of a fighter standing on the ground; updateActor snaps y back to it at the end of
     * jumps and falls.
     */
    protected short groundY = 164;
    /**
     * Per fighter and action, the sprite index shown on each frame, so an action's length is its
     * frame count. initMoveTables fills only the rows of the two fighters in the match.
     */
    byte[][][] animationSeqs = new byte[fighterCount][][];
    /**
     * Per fighter, action and frame, a {dx, dy} pair that updateActor adds to columns 0 and 1;
     * initMoveTables fills it together with animationSeqs.
     */
    byte[][][][] frameData = new byte[fighterCount][][][];
    /**
     * Index of the first mirrored sprite per fighter, which is half of that fighter's image count.
     * For example, resource 0 holds 38 images, so fighter 0's copies start at 19.
     */
    byte[] mirrorOffsets = new byte[] { 19, 20, 20, 16, 16, 13 };
    long frameTime = 0L;
    /**
     * Shared frame counter. The intro, logo, menu slide, fade, profile scroll, versus hold,
     * countdown, result and send-result display all count in it, and every scene change resets it.
     */
    short frameIndex = 0;
    /**
     * Seconds left in the round: 99 minus the whole seconds elapsed. updateRound and resetToMenu
     * set it to 0, and the info screen uses 0 to tell whether it was opened from the main menu.
     */
    int timeLeft = 0;
    /**
     * Page of the help screen, 0 to 7.
     */
    byte infoPage = 0;
    /**
     * Opponent picked for each of the five stages, so chooseOpponent can avoid repeats;
     * resetToMenu fills it with -1.
     */
    byte[] stageOpponents = new byte[5];
    // 回合计时起点(扣除暂停时间)
    long startTime = 0L;
    // 暂停开始的时间
    long pauseStartTime = 0L;
    /**
     * Size step of the profile screen's pulsing ring, cycling 1 to 5.
     */
    short pulseCounter = 0;
    /**
     * Background of the current screen. null means the next frame loads it again, so each scene
     * change that sets it to null switches the image.
     */
    Image backgroundImage = null;
    /**
     * Hit spark that drawEffect draws when style is not 0; resetGame loads it from resource 15.
     */
    Image sparkImage = null;
    /**
     * Digit images 0 to 9 from resource 12, used by drawNumber for the timer.
     */
    Image[] digitImages = new Image[10];
    /**
     * Fighter icons. In a fight they are the 12 images of resource 11 (0 to 5 for the left side, 6
     * to 11 for the right); on the profile screen they are the 6 images of resource 17, one per
     * fighter.
     */
    Image[] icons = new Image[2 * fighterCount];
    /**
     * -1 when no send result is showing, 1 after success and 0 after failure; drawSmsResult shows
     * the message while it is 0 or 1.
     */
    byte messageState = -1;
    String message = "";
    /**
     * Opened for messaging in the constructor and used by the profile screen to send unlock
     * requests; it stays null if its creation throws.
     */
    WmaSender smsSender;
    // 各项的解锁标志，发送成功后置1
    byte[] progress = new byte[6];

    /**
     * The steps run in order: storage and sender first, input buffers next and the thread last,
     * because the loop reads all of them from its first frame.
     */
    public FighterCanvas(FighterMIDlet midlet)
    {
        this.midlet = midlet;
        // Must be created before loadOptions and loadProgress, which read their values through it.
        musicPlayer = new MusicPlayer(this);
        setFullScreenMode(true);// 全屏幕显示模式
        this.loadOptions();
        this.loadProgress();

        // smsSender stays null if creating the sender throws, and the profile screen's send branch
        // tests for that null.
        try {
            this.smsSender = new WmaSender(this);
            smsSender.open("sms://");
        } catch (ClassNotFoundException cnfe) {
            // No messaging on this phone: the game still runs, and locked fighters stay locked.
        }

        // Both buffers must exist before the thread starts, since the loop appends fight keys to
        // them.
        inputKeys = new Vector(5);

        inputTimes = new Vector(5);

        // Started last, once every field the loop reads has been set.
        startGameThread();
    }

    /**
     * 游戏存储选项：声音开关
     */
    public void loadOptions()
    {
        // Stored slot 1 holds the music setting; the menu entry and the in-fight '0' key write 0
        // for off and 1 for on.
        int musicMode = musicPlayer.readValue(1);

        // A stored value of 0 in slot 1 sets musicOff. musicOff skips every closePlayer and
        // playTrack call in this class.
        if (musicMode == 0) {
            musicOff = true;
        }
        else {
            musicOff = false;
        }
    }

    public void loadProgress()
    {
        // Slot i + 2 becomes progress[i]. run() calls this at the end of every frame, so progress
        // follows whatever the stored slots hold.
        for (int i = 0; i < 6; i++) {
            progress[i] = (byte) musicPlayer.readValue(i + 2);

        }
    }

    public void showNotify()
    {
        // A notice that was showing when the canvas was hidden is drawn again under scene 14, and
        // the previous scene is restored afterwards.
        if (processing) {
            short saveState = scene;
            scene = SCENE_PROCESSING;
            showProcessing();
            scene = saveState;
        }
        // 菜单画面恢复时重新显示标志画面
        if (scene == SCENE_MENU) {
            scene = SCENE_LOGO;
            backgroundImage = null;
            // drawLogo moves to the menu when its count reaches 6, so starting at 4 shows the logo
            // for just two frames before the menu loads its own image.
            frameIndex = 4;
        }
    }

    public void hideNotify()
    {
        // Hiding the canvas mid-fight switches to the pause scene and records the time. The music
        // is closed unless musicOff is set.
        if (scene == SCENE_GAME) {
            scene = SCENE_PAUSE;
            // Each resume path adds the span since this time to startTime, so the round clock does
            // not count time spent hidden.
            pauseStartTime = currentTime();

            // 关闭音乐
            if (!musicOff) {
                musicPlayer.closePlayer();
            }
        }
    }

    public void onSendResult(String url, String addr, String msg, boolean success)
    {
        // Either outcome turns input back on, since the request turned it off. It also resets
        // frameIndex, because drawSmsResult counts its 31 display frames in it.
        if (success) {
            inputEnabled = true;
            messageState = 1;
            frameIndex = 0;
            message = "发送成功！";

            // 记录解锁状态
            progress[playerIndex] = 1;
            // Saved to slot playerIndex + 2 so loadProgress keeps the unlock. playerIndex cannot
            // have changed since the request, because keys were ignored while input was off.
            musicPlayer.writeValue(playerIndex + 2, 1);

        }
        else {
            inputEnabled = true;
            messageState = 0;
            frameIndex = 0;
            message = "发送失败！";

        }
    }

    public void drawSmsResult()
    {
        // Called at the end of every paint. Both branches draw the message centred near the top
        // for frames 0 to 30 of frameIndex and then set messageState back to -1; only the text
        // tells success from failure.
        if (messageState == 1) {
            this.fillScreen(0);// 填充屏幕
            // 设置画笔颜色
            this.graphics.setColor(0x00ff00);
            this.graphics.drawString(this.message, 88, 64, Graphics.BOTTOM
                    | Graphics.HCENTER);

            frameIndex++;
            if (frameIndex > 30) {
                frameIndex = 0;
                messageState = -1;
            }

        }
        else if (messageState == 0) {
            this.fillScreen(0);// 填充屏幕
            // 设置画笔颜色
            this.graphics.setColor(0x00ff00);
            this.graphics.drawString(this.message, 88, 64, Graphics.BOTTOM
                    | Graphics.HCENTER);

            frameIndex++;
            if (frameIndex > 30) {
                frameIndex = 0;
                messageState = -1;
            }
        }
    }

    /**
     * Frame loop for the game thread. It advances both fighters' 1-to-4 counters, lets updateState
     * act on a held key, runs the scene's own logic, repaints and waits for paint, then sleeps
     * whatever is left of frameDelay. An exception ends the loop and the thread.
     */
    public void run()
    {
        try {
            // The loop ends when stopped is set. Any exception also ends it, and with it the game
            // thread.
            while (!stopped) {
                // Taken before any work, so the sleep below accounts for the whole frame's cost,
                // including the paint.
                frameStart = currentTime();
                // 计数在1到4之间循环
                fighterStats[playerIndex][10] = fighterStats[playerIndex][10] < 4
                        ? fighterStats[playerIndex][10] + 1
                        : 1;
                // Column 10 drives the gauge blink in drawBattleHud, the foreground skip in
                // drawStage and some alternating projectile sprites in updateActor.
                fighterStats[opponentIndex][10] = fighterStats[opponentIndex][10] < 4
                        ? fighterStats[opponentIndex][10] + 1
                        : 1;

                // While keyHeld is set, updateState runs every frame before the scene logic.
                if (keyHeld) {
                    updateState();
                }

                // Scenes without logic of their own only repaint. serviceRepaints blocks until
                // paint has run, so scene changes made while drawing take effect before the next
                // pass.
                switch (scene) {
                    case SCENE_INTRO:
                        // 初始界面
                        this.repaint();
                        this.serviceRepaints();
                        break;

                    case SCENE_LOGO:
                        // 加载图片
                        if (backgroundImage == null) {
                            // Both this code and drawLogo test for null, so whichever runs first
                            // loads the image once.
                            backgroundImage = loadFirstImage(9);
                        }

                        this.repaint();
                        this.serviceRepaints();
                        break;

                    case SCENE_MENU:
                        // 加载图片
                        if (backgroundImage == null) {
                            backgroundImage = loadFirstImage(10);
                        }
                        this.repaint();
                        this.serviceRepaints();

                        break;

                    case SCENE_INFO:
                        this.repaint();
                        this.serviceRepaints();
                        break;

                    case SCENE_ABOUT:

                        this.repaint();
                        this.serviceRepaints();

                        break;

                    case SCENE_PROFILE:
                        // 加载图片
                        if (backgroundImage == null) {
                            backgroundImage = loadFirstImage(13);
                        }

                        // A null icons[0] means the profile icons are not loaded yet. Loading
                        // replaces the whole array with the six images of resource 17.
                        if (this.icons[0] == null) {
                            this.icons = this.loadImages((byte) 17);
                        }
                        this.repaint();
                        this.serviceRepaints();
                        break;

                    case SCENE_VERSUS:
                        this.repaint();
                        this.serviceRepaints();
                        break;

                    case SCENE_INIT:
                        // SCENE_INIT starts with busy set, so while the fade runs only the stage
                        // name is drawn. The match is loaded on the first frame after drawFadeOut
                        // clears busy.
                        if (!busy) {
                            // scene is 14 during the load, so a paint in between draws no scene;
                            // resetGame and then the versus card follow.
                            scene = SCENE_PROCESSING;
                            showProcessing();
                            resetGame();
                            scene = SCENE_VERSUS;

                        }
                        this.repaint();
                        this.serviceRepaints();
                        break;

                    case SCENE_GAME:
                        // In the live round, combos, AI, clock, collisions and the end test run in
                        // this order each frame.
                        if (roundState == 1) {
                            // The player's buffered keys become an action first, so chooseAction
                            // sees the player's new action when it picks a reply.
                            matchCombo();
                            switch (mode) {
                                case MODE_SINGLE:
                                    chooseAction(opponentIndex);
                                    break;
                                case MODE_DEMO:
                                    chooseAction(opponentIndex);
                                    chooseAction(playerIndex);
                                    break;
                                default:
                                    break;
                            }

                            // Example: 30500 ms since startTime gives 99 - 30 = 69, with the
                            // partial second dropped.
                            timeLeft = (int) (99L - ((currentTime() - startTime) / ONE_SECOND));
                            // Hits are applied before the end test, so a hit that empties a
                            // fighter's health is seen in the same frame.
                            resolveCollisions();
                            checkRoundEnd();
                        }
                        else {
                            // Outside the live round (roundState 0 or 2), the soft key bar is
                            // drawn with blank labels.
                            this.drawSoftKeys(0, 0);
                            if (roundState == 0) {
                                // 开场等待结束后开始计时
                                if (++frameIndex >= 24) {
                                    // The 24-frame wait lasts about 1.9 s at the 80 ms budget.
                                    // drawRoundScreen shows 3 - frameIndex / 8 during it, counting
                                    // 3, 2, 1.
                                    roundState = 1;
                                    // The round clock starts here, so the countdown does not use
                                    // up round time.
                                    startTime = currentTime();
                                    frameIndex = 0;
                                    if (!musicOff) {
                                        musicPlayer.closePlayer();
                                        musicPlayer.playTrack(opponentIndex);
                                    }
                                }
                            }
                            else if (roundState == 2 && ++frameIndex == 48) {
                                if (!musicOff) {
                                    musicPlayer.closePlayer();
                                }
                                updateRound();
                            }
                        }
                        this.repaint();
                        this.serviceRepaints();
                        break;

                    case SCENE_EXIT_MENU:
                        this.repaint();
                        this.serviceRepaints();
                        break;

                    case SCENE_PAUSE:
                        this.repaint();
                        this.serviceRepaints();
                        break;

                    case SCENE_CLEAR:
                        this.repaint();
                        this.serviceRepaints();
                        break;

                    default:
                        break;
                }

                final long frameEnd = currentTime();

                // frameDelay is the frame budget in milliseconds. A frame that took
                // 30 ms sleeps 80 - 30 = 50 ms. A frame over budget neither sleeps nor runs the
                // collector.
                if (frameEnd - frameStart < frameDelay) {
                    // The collector runs only when the frame has time left over; a frame over
                    // budget goes straight on.
                    System.gc();
                    Thread.sleep(frameDelay - (frameEnd - frameStart));

                }
                // Keeps progress in step with storage, including an unlock saved by onSendResult.
                this.loadProgress();
            }

        } catch (Exception e) {
            // Printing is the only handling here; the loop has already ended when this runs.
            System.out.println("The error is run()");
            e.printStackTrace();
        }

    }

    /**
     * 窗口绘图主入口
     */
    public void paint(Graphics g)
    {
        // run() waits in serviceRepaints until this returns. The state the draw methods change,
        // such as frameIndex, scene and fighter positions, is therefore settled before the next
        // frame's logic.
        try {
            // Kept in a field because the helper draw methods, and showProcessing and drawSoftKeys
            // when called from run, draw with it rather than taking a parameter.
            graphics = g;
            graphics.setFont(font);
            switch (scene) {

                case SCENE_INTRO:
                    drawIntro();
                    break;

                case SCENE_LOGO:
                    drawLogo();
                    break;

                case SCENE_MENU:
                    drawMainMenu();

                    drawSoftKeys(0, 1);
                    break;

                case SCENE_INFO:
                    drawFighterInfo();

                    drawSoftKeys(2, 0);

                    break;

                case SCENE_ABOUT:

                    drawAboutScreen("街霸对拳皇", "V1.0");
                    drawSoftKeys(2, 0);
                    break;

                case SCENE_PROFILE:
                    drawCharacterProfile();
                    drawSoftKeys(2, 1);

                    break;

                case SCENE_VERSUS:
                    drawVersusScreen();
                    break;

                case SCENE_INIT:

                    drawStageName();

                    drawSoftKeys(0, 0);
                    break;

                case SCENE_GAME:
                    // 游戏场景
                    drawStage();

                    // updateActor also advances each fighter's animation and position, so fight
                    // animation steps once per paint. The opponent goes first, so the player is
                    // drawn on top.
                    updateActor(opponentIndex);
                    updateActor(playerIndex);

                    // setAction sets column 20 when a hit lands. drawUnitEffect draws the mark and
                    // then clears the column, so each mark shows for one frame.
                    if (fighterStats[opponentIndex][20] != 0) {
                        drawUnitEffect(opponentIndex);
                    }

                    if (fighterStats[playerIndex][20] != 0) {
                        drawUnitEffect(playerIndex);
                    }

                    // Drawn after the fighters, so the bars and icons stay on top; drawBattleHud
                    // also counts both damage trails down.
                    drawBattleHud();
                    this.drawRoundScreen();

                    this.drawSoftKeys(3, 5);
                    break;

                case SCENE_EXIT_MENU:
                    drawExitMenu();
                    drawSoftKeys(2, 1);
                    break;

                case SCENE_PAUSE:
                    drawPauseScreen();

                    drawSoftKeys(2, 0);
                    break;

                case SCENE_CLEAR:
                    // 通关画面
                    drawGameClear();

                    drawSoftKeys(4, 3);
                    break;

                default:
                    break;
            }

            // --------------------显示繁忙-----------------------
            if (busy) {
                // The fade draws over the scene; it counts in frameIndex and clears busy after 25
                // frames.
                drawFadeOut();
            }

            // Drawn last, so a send result covers whatever the scene drew.
            this.drawSmsResult();

        } catch (Exception e) {
            System.out.println("paint() have error!");
            e.printStackTrace();
        }
    }

    /**
     * 处理数据
     */
    protected void showProcessing()
    {
        // 填充色板
        fillScreen(0);
        // 设置画笔颜色
        graphics.setColor(0xff0000);
        // Drawn at once on the stored graphics at the bottom-right, before the slow work that
        // follows.
        graphics.drawString("处理数据……", 174, 218, Graphics.BOTTOM
                | Graphics.RIGHT);
        // Stays set until resetGame finishes; showNotify uses it to restore the notice after the
        // canvas has been hidden.
        processing = true;
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * 填充色板
     * 
     * @param color
     */
    protected void fillScreen(int color)
    {
        // Also resets the clip to the whole screen, so callers start from an unclipped state. The
        // colour stays set for later drawing.
        graphics.setColor(color);
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /**
     * 开场动画
     */
    protected void drawIntro()
    {
        // 每段：源x、源y、宽、高、x偏移、y偏移
        int[][] parts = { { 0, 15, 85, 13, 16, 0 }, { 92, 0, 16, 14, 16, 0 },
                { 0, 0, 89, 15, 14, 0 }, { 0, 28, 118, 10, 0, 70 } };
        // Top-left of the logo on screen; each part's x and y offsets are added to it.
        int logoX = 29;
        int logoY = 86;

        // 背景色
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        // 加载图片
        if (null == this.backgroundImage) {
            this.backgroundImage = loadImage("/cwa.png");
        }

        // Each part shows one region of the logo sheet. The clip is set to the part's rectangle
        // and the sheet is drawn shifted back by the region's source x and y, so only that region
        // appears. Parts 1 and 3 move by changing their offsets with the frame.
        for (int part = 0; part < parts.length; part++) {
            if (part == 1) {
                if (frameIndex > 18 && frameIndex < 33) {
                    // parts is rebuilt on every call, so this adds to the base offset of 16:
                    // frameIndex 20 gives 16 + 2 * 5 = 26. Outside frames 19 to 32 the part is
                    // moved off screen to -500.
                    parts[part][4] += (frameIndex - 18) * 5;
                }
                else {
                    parts[part][4] = -500;
                }
            }
            else if (part == 3) {
                // Part 3 drops into place. frameIndex 41 gives a y offset of 25 + 6 * 6 * 3 = 133,
                // frame 44 gives 25 + 3 * 3 * 3 = 52, and from frame 45 it rests at 25.
                if (frameIndex >= 45) {
                    parts[part][5] = 25;
                }
                else if (frameIndex > 40 && frameIndex < 47) {
                    parts[part][5] = 25 + (7 - (frameIndex - 40))
                            * (7 - (frameIndex - 40)) * 3;
                }
                else {
                    parts[part][5] = -500;
                }
            }

            // 画图
            graphics.setClip(logoX + parts[part][4], logoY + parts[part][5],
                    parts[part][2], parts[part][3]);
            graphics.drawImage(this.backgroundImage, logoX - parts[part][0]
                    + parts[part][4], logoY - parts[part][1] + parts[part][5],
                    Graphics.TOP | Graphics.LEFT);

            // Part 0 starts hidden under a black rectangle. On frames 5 to 12 the rectangle's top
            // moves down one pixel per frame and its height shrinks by two, so the part opens from
            // the middle out. From frame 13 the part is fully shown.
            if (part == 0) {
                if (frameIndex < 5) {
                    graphics.fillRect(logoX + parts[part][4], logoY
                            + parts[part][5], parts[part][2], parts[part][3]);
                }
                else if (frameIndex >= 5 && frameIndex < 13) {
                    graphics.fillRect(logoX + parts[part][4], logoY
                            + parts[part][5] + (frameIndex - 5),
                            parts[part][2], parts[part][3] - (frameIndex - 5)
                                    * 2);
                }
            }
            else if (part == 2) {
                if (frameIndex < 15) {
                    // setColor keeps only the low 24 bits as RGB. 0x11000000 times a count below
                    // 16 leaves those bits zero, so on frames 0 to 14 this fill is black over the
                    // whole screen.
                    graphics.setColor(0x11000000 * (15 - frameIndex));
                    graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                }
            }
            else if (part == 3) {
                graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                // Frames 61 to 68 close black panels in from both sides, each 176 * (frameIndex -
                // 60) / 16 px wide; frame 64 gives 44 px per side.
                if (frameIndex > 60 && frameIndex < 69) {
                    graphics.fillRect(0, 0, SCREEN_WIDTH * (frameIndex - 60)
                            / 16, SCREEN_HEIGHT);
                    graphics.fillRect(SCREEN_WIDTH - SCREEN_WIDTH
                            * (frameIndex - 60) / 16, 0, SCREEN_WIDTH
                            * (frameIndex - 60) / 16, SCREEN_HEIGHT);
                }
                else if (frameIndex == 69) {
                    // At frame 69 each panel is 99 px wide, so together they cover the screen. The
                    // sheet is released and the logo scene takes over.
                    graphics.fillRect(0, 0, SCREEN_WIDTH * (frameIndex - 60)
                            / 16, SCREEN_HEIGHT);
                    graphics.fillRect(SCREEN_WIDTH - SCREEN_WIDTH
                            * (frameIndex - 60) / 16, 0, SCREEN_WIDTH
                            * (frameIndex - 60) / 16, SCREEN_HEIGHT);
                    this.backgroundImage = null;
                    frameIndex = 0;
                    scene = SCENE_LOGO;
                }
            }
        }
        // Counted after drawing, so the first call draws frame 0.
        frameIndex++;

    }

    /**
     * 标志画面
     * */
    protected void drawLogo()
    {
        // Normally run's logo case has already loaded the image; this null test covers a paint
        // that comes first.
        if (this.backgroundImage == null) {
            this.backgroundImage = this.loadFirstImage(9);
        }

        this.fillScreen(0);
        this.graphics.drawImage(this.backgroundImage, 0, 4, Graphics.TOP
                | Graphics.LEFT);

        frameIndex++;
        // When the count reaches 6, the first image of resource 14 is drawn once on top, both
        // images are released and the menu takes over.
        if (frameIndex == 6) {
            frameIndex = 0;
            this.backgroundImage = this.loadFirstImage(14);
            this.graphics.drawImage(this.backgroundImage, 2, 2, Graphics.TOP
                    | Graphics.LEFT);
            this.backgroundImage = null;
            System.gc(); // 强制JVM回收内存
            Thread.yield();// 释放线程资源

            scene = SCENE_MENU;
        }

    }

    /**
     * 通关画面
     */
    protected void drawGameClear()
    {
        // A static screen that run only repaints; updateState's clear case leaves it on a soft
        // key.
        this.fillScreen(0);
        this.graphics.setColor(0xffffff);
        this.graphics.fillRect(0, 6, SCREEN_WIDTH, 24);
        this.graphics.fillRect(0, 36, SCREEN_WIDTH, 166);
        this.graphics.setColor(0xff0000);
        this.graphics.drawString("游戏通关！", 88, 24, Graphics.BOTTOM
                | Graphics.HCENTER);
        this.graphics.setColor(0x00ff00);
        this.graphics.drawString("感谢您使用示例", 34, 58, Graphics.BOTTOM
                | Graphics.LEFT);
        this.graphics.drawString("软件公司的游戏，谢", 10, 78, Graphics.BOTTOM
                | Graphics.LEFT);
        this.graphics.drawString("谢您的大力支持！", 10, 98, Graphics.BOTTOM
                | Graphics.LEFT);

    }



	/**
	 * Same sizes as SCREEN_WIDTH and SCREEN_HEIGHT, so the midpoints are 88 and 110.
	 */
	static final int CANVAS_WIDTH = 176;
	static final int CANVAS_HEIGHT = 220;
	static final int CANVAS_MIDX = CANVAS_WIDTH / 2;
	static final int CANVAS_MIDY = CANVAS_HEIGHT / 2;

// main menu: three visible rows scrolling towards the selected entry
protected void drawMainMenu() {

    // Entries 4 and 5 are replaced below on every frame with the current difficulty and music
    // setting.
    String[] entries = {
        "霸王之路", "新手试练", "演  武  堂",
        "斗技详解", "难度：", "音乐：开",
        "关        于", "隐退江湖"
    };

    final int COLUMN_WIDTH = 78;
    final int VISIBLE_ROWS = 3;
    final int ROW_HEIGHT   = 18;
    final int TEXT_OFFSET_Y = 27;
    final int STEP_COUNT   = 6;
    // 18 / 6 = 3 px per frame, so a move slides the rows one full row height over 6 frames.
    final int SCROLL_STEP  = ROW_HEIGHT / STEP_COUNT;
    final int FRAME_PADDING = 2;

    int menuHeight = 42;
    // The box sits at x (176 - 78) / 2 = 49 and y 220 - 42 - 18 = 160, and is 78 by 42.
    int originX = (CANVAS_WIDTH - COLUMN_WIDTH) / 2;
    int originY = CANVAS_HEIGHT - menuHeight - ROW_HEIGHT;

    // 准备背景
    if (backgroundImage == null) {
        backgroundImage = loadFirstImage(10);
    }

    // clear background
    graphics.setColor(0x000000);
    // The clip limits the full-screen fill to the menu box, so only that area is cleared.
    graphics.setClip(originX, originY, COLUMN_WIDTH, menuHeight);
    graphics.fillRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);

    // Text is clipped 2 px inside the box, so rows sliding past the edge are cut at the frame.
    graphics.setClip(
        originX + FRAME_PADDING,
        originY + FRAME_PADDING,
        COLUMN_WIDTH - 2 * FRAME_PADDING,
        menuHeight - 2 * FRAME_PADDING
    );

    // update dynamic labels
    entries[4] = difficulty == 0 ? "难度：易" :
                 difficulty == 1 ? "难度：中" : "难度：难";

    entries[5] = musicOff ? "音乐：关" : "音乐：开";

    graphics.setFont(font);

    // The top row shows the entry before the selection. At menuIndex 0 it wraps to the last entry,
    // menuItemCount-1.
    int startIndex = menuIndex - 1;
    if (startIndex < 0) {
        startIndex = menuItemCount-1;
    }

    // baseX is 89 and baseY is 160 + 21 - 27 = 154. At rest the three rows sit at y 154, 172 and
    // 190, with the middle row centred in the box.
    int baseX = originX + COLUMN_WIDTH / 2 + 1;
    int baseY = originY + menuHeight / 2 - TEXT_OFFSET_Y;
    // The offset equals scrollDirection*(3*frameIndex - 18). For example, scrollDirection = 1 and frameIndex 2 give
    // -12, so the rows are drawn 12 px lower. At frameIndex 6 the offset is 0.
    int scrollOffset = -scrollDirection * ROW_HEIGHT +
        scrollDirection * frameIndex * SCROLL_STEP;

    for (int i = 0; i < VISIBLE_ROWS; i++) {

        // Row 1, the middle one, is the selection and is drawn white; the rows around it are grey.
        graphics.setColor(i == 1 ? 0xffffff : 0x999999);

        // Indexes past the last entry wrap by subtracting menuItemCount once, so menuItemCount must not
        // exceed the 8 entries.
        graphics.drawString(
            (i + startIndex > menuItemCount-1) ?
            entries[i + startIndex - menuItemCount] :
            entries[i + startIndex],
            baseX,
            baseY + i * ROW_HEIGHT - scrollOffset,
            Graphics.HCENTER | Graphics.TOP
        );
    }

    // restore clip and draw menu frame
    graphics.setClip(originX, originY, COLUMN_WIDTH, menuHeight);

    // The frame image from resource 10 is drawn over the text, clipped to the box.
    graphics.drawImage(
        backgroundImage,
        originX,
        originY,
        Graphics.LEFT | Graphics.TOP
    );

    // frameIndex stops at 6, where the offset is 0. The up and down handlers reset it to 0, so
    // each move replays the slide.
    if (frameIndex < STEP_COUNT) {
        frameIndex++;
    }
}

protected void drawFadeOut() {

    // On each frame both black bars shrink 4 px away from the middle line at y 110, uncovering the
    // scene from the centre outward.
    final int CLOSE_STEP = 4;

    // black bars above and below the middle shrink a little every frame
    graphics.setColor(0x000000);
    // The top bar is 110 - 4 * frameIndex high: 110 at frame 0, 70 at frame 10 and 14 at frame 24.
    // The bottom bar starts at 110 + 4 * frameIndex with the same height.
    graphics.setClip(0, 0, CANVAS_WIDTH, CANVAS_MIDY - CLOSE_STEP * frameIndex);
    graphics.fillRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
    graphics.setClip(0, CANVAS_MIDY + CLOSE_STEP * frameIndex, CANVAS_WIDTH, CANVAS_MIDY - CLOSE_STEP * frameIndex);
    graphics.fillRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);

    // frameIndex is shared with the scene underneath. Once it passes 24 the fade ends, busy is
    // cleared and the counter is reset for that scene.
    if (++frameIndex > 24) {
        busy = false;
        frameIndex = 0;
        System.gc();
        Thread.yield();
    }
}

/**
 * Draws the fighter select screen. It shows a portrait panel with a pulsing ring and crosshair on
 * the selected fighter, a text panel that scrolls either the fighter's profile (when unlocked) or
 * the unlock note, and the fighter's icon on the right.
 */
protected void drawCharacterProfile() {

    // ===== UI CONSTANTS =====
    final int PORTRAIT_OFFSET_X = 24;
    final int PORTRAIT_OFFSET_Y = 9;

    // The popup area is 160 by 180, placed 8 px from the left and 24 px from the top.
    final int POPUP_WIDTH = 160;
    final int POPUP_HEIGHT = 180;

    // ===== PORTRAIT OFFSETS =====
    final int[][] profileOffsets = {
        {104, 30},
        {109, 25},
        {10, 8},
        {108, 17},
        {94, 41},
        {27, 17}
    };

    // ===== POPUP IMAGE SLOTS =====
    final int IMAGE_OFFSET_TOP = 24;
    // (176 - 160) / 2 = 8.
    final int IMAGE_OFFSET_LEFT = (CANVAS_WIDTH - POPUP_WIDTH) / 2;
    final int IMAGE_HEIGHT = 98;
    final int IMAGE_PADDING = 2;

    // ===== PROFILE TEXT DATA =====
    final String[][] profileLines = {
        {
            "名字:舞", "生日:5月27日", "年龄:18", "身高:163CM",
            "体重:48KG", "血型:B", "喜好:中国艺术", "厌恶:蛇"
        },
        {
            "名字:京", "生日:9月18日", "年龄:21", "身高:178CM",
            "体重:67KG", "三围:未知", "血型:AB", "喜好:健美",
            "厌恶:办事武断"
        },
        {
            "名字:庵", "生日:5月16日", "年龄:20", "身高:174CM",
            "体重:69KG", "血型：O", "喜好:烧鸡", "厌恶:以强凌弱"
        },
        {
            "名字:龙", "生日:3月26日", "年龄:23", "身高:172CM",
            "体重:64KG", "血型:O", "喜好:羊排", "厌恶:蛇"
        },
        {
            "名字:丽", "生日:9月12日", "年龄:22", "身高:164CM",
            "体重:47KG", "血型:A", "喜好:冰糖葫芦", "厌恶:流氓"
        },
        {
            "名字:维", "生日:7月29日", "年龄:19", "身高:185CM",
            "体重:93KG", "血型:A", "喜好:滋生闹事", "厌恶:软弱的人"
        }
    };

    // Five lines, the last two empty, scrolled the same way as the profile lines.
    final String[] instructionLines = {
        "按确定键发送短", "信开启人物，收", "费1元.", "", ""
    };

    // ===== BACKGROUND =====
    fillScreen(0x000000);

    // ===== FRAME =====
    graphics.setColor(0xff7a4a);
    // An orange frame with a dark blue inner panel, 98 px tall; the portrait is drawn at (32, 33)
    // inside it.
    graphics.fillRect(IMAGE_OFFSET_LEFT, IMAGE_OFFSET_TOP,
        POPUP_WIDTH, IMAGE_HEIGHT);

    graphics.setColor(0x010156);
    graphics.fillRect(IMAGE_OFFSET_LEFT + IMAGE_PADDING,
        IMAGE_OFFSET_TOP + IMAGE_PADDING,
        POPUP_WIDTH - IMAGE_PADDING * 2,
        IMAGE_HEIGHT - IMAGE_PADDING * 2);

    // ===== PORTRAIT =====
    graphics.drawImage(backgroundImage,
        IMAGE_OFFSET_LEFT + PORTRAIT_OFFSET_X,
        IMAGE_OFFSET_TOP + PORTRAIT_OFFSET_Y,
        Graphics.LEFT | Graphics.TOP);

    // pulsing ring on the selected character
    graphics.setColor(0xff0000 | (0x3300 * (5 - pulseCounter)));
    // A ring of diameter 4 * pulseCounter, centred on the fighter's spot; fighter 0's spot is (32
    // + 104, 33 + 30) = (136, 63). The colour goes from 0xFFCC00 at pulse 1 (0x3300 * 4 = 0xCC00
    // ored into red) to plain red at pulse 5.
    graphics.drawArc(
        IMAGE_OFFSET_LEFT + PORTRAIT_OFFSET_X + profileOffsets[playerIndex][0] - pulseCounter * 2,
        IMAGE_OFFSET_TOP + PORTRAIT_OFFSET_Y + profileOffsets[playerIndex][1] - pulseCounter * 2,
        pulseCounter * 4,
        pulseCounter * 4,
        0, 360
    );

    // Clipped to the inner panel, so the crosshair lines stop at its border.
    graphics.setClip(IMAGE_OFFSET_LEFT + IMAGE_PADDING, IMAGE_OFFSET_TOP + IMAGE_PADDING,
        POPUP_WIDTH - IMAGE_PADDING * 2,
        IMAGE_HEIGHT - IMAGE_PADDING * 2);

    // cross hair through the ring centre
    graphics.drawLine(IMAGE_OFFSET_LEFT, IMAGE_OFFSET_TOP + profileOffsets[playerIndex][1] + PORTRAIT_OFFSET_Y,
        IMAGE_OFFSET_LEFT + POPUP_WIDTH, IMAGE_OFFSET_TOP + profileOffsets[playerIndex][1] + PORTRAIT_OFFSET_Y);

    // Vertical line through the same x as the ring centre; the clip cuts its end, which lies at
    // the popup's full height.
    graphics.drawLine(IMAGE_OFFSET_LEFT + profileOffsets[playerIndex][0] + PORTRAIT_OFFSET_X, IMAGE_OFFSET_TOP,
        IMAGE_OFFSET_LEFT + profileOffsets[playerIndex][0] + PORTRAIT_OFFSET_X, IMAGE_OFFSET_TOP + POPUP_HEIGHT);

    // pulseCounter starts at 0, so the very first frame draws a zero-size ring; after that it
    // cycles 1 to 5.
    if (++pulseCounter > 5) {
        pulseCounter = 1;
    }

    // ===== TEXT PANEL =====
    graphics.setClip(IMAGE_OFFSET_LEFT, IMAGE_OFFSET_TOP + IMAGE_HEIGHT + IMAGE_PADDING,
        POPUP_WIDTH - 39,
        POPUP_HEIGHT - (IMAGE_HEIGHT + IMAGE_PADDING) - 16);

    // Text panel 121 px wide under the portrait, leaving 39 px for the icon panel on the right.
    graphics.setColor(0xff7a4a);
    graphics.fillRect(IMAGE_OFFSET_LEFT, IMAGE_OFFSET_TOP + IMAGE_HEIGHT + IMAGE_PADDING,
        POPUP_WIDTH - 39,
        POPUP_HEIGHT - (IMAGE_HEIGHT + IMAGE_PADDING) - 16);

    graphics.setColor(0x000000);
    graphics.fillRect(IMAGE_OFFSET_LEFT + IMAGE_PADDING,
        IMAGE_OFFSET_TOP + IMAGE_HEIGHT + IMAGE_PADDING + 2,
        POPUP_WIDTH - 39 - 4,
        POPUP_HEIGHT - (IMAGE_HEIGHT + IMAGE_PADDING + 2) - 2 - 16);

    // Skipped while busy, since drawFadeOut is then counting in frameIndex.
    if (!busy) {

        // The inner clip starts at y 128, so lines scroll out of sight at the panel's top.
        graphics.setClip(
            IMAGE_OFFSET_LEFT + 3,
            IMAGE_OFFSET_TOP + IMAGE_HEIGHT + IMAGE_PADDING * 3,
            POPUP_WIDTH - 39 - IMAGE_PADDING * 3,
            POPUP_HEIGHT - (IMAGE_HEIGHT + IMAGE_PADDING * 3) - 4 - 16
        );

        // scrolling text: profile when unlocked, otherwise the unlock note
        if (progress[playerIndex] == 1) {

            graphics.setColor(0x00ff00);

            for (short i = 0; i < profileLines[playerIndex].length; i++) {
                graphics.drawString(
                    profileLines[playerIndex][i],
                    IMAGE_OFFSET_LEFT + 3,
                    POPUP_HEIGHT + i * 18 - frameIndex * 1 - 12,
                    Graphics.LEFT | Graphics.TOP
                );
            }

            // The scroll restarts once the text has moved n * 18 + n + 30 px for n lines; for an
            // 8-line profile, frameIndex returns to 0 after passing 182.
            if (++frameIndex >
                (profileLines[playerIndex].length * 18 +
                 profileLines[playerIndex].length + 30)) {
                frameIndex = 0;
            }

        } else {

            graphics.setColor(0xff0000);

            for (short i = 0; i < instructionLines.length; i++) {
                graphics.drawString(
                    instructionLines[i],
                    IMAGE_OFFSET_LEFT + 3,
                    POPUP_HEIGHT + i * 18 - frameIndex * 1 - 12,
                    Graphics.LEFT | Graphics.TOP
                );
            }

            // The note's 5 lines follow the same rule, so frameIndex returns to 0 after passing 5
            // * 18 + 5 + 30 = 125.
            if (++frameIndex >
                (instructionLines.length * 18 + instructionLines.length + 30)) {
                frameIndex = 0;
            }
        }
    }

    // ===== RIGHT ICON PANEL =====
    graphics.setClip(POPUP_WIDTH - 39 + IMAGE_OFFSET_LEFT + IMAGE_PADDING,
        IMAGE_OFFSET_TOP + IMAGE_HEIGHT + IMAGE_PADDING,
        39 - 2,
        POPUP_HEIGHT - (IMAGE_HEIGHT + IMAGE_PADDING) - 16);

    // Icon panel: an orange border with a green inside, 37 px wide.
    graphics.setColor(0xff7a4a);
    graphics.fillRect(POPUP_WIDTH - 39 + IMAGE_OFFSET_LEFT + IMAGE_PADDING,
        IMAGE_OFFSET_TOP + IMAGE_HEIGHT + IMAGE_PADDING,
        39 - 2,
        POPUP_HEIGHT - (IMAGE_HEIGHT + IMAGE_PADDING) - 16);

    graphics.setColor(0x00ff00);
    graphics.fillRect(POPUP_WIDTH - 39 + IMAGE_OFFSET_LEFT + IMAGE_PADDING * 2,
        IMAGE_OFFSET_TOP + IMAGE_HEIGHT + IMAGE_PADDING * 2,
        39 - 6,
        POPUP_HEIGHT - (IMAGE_HEIGHT + IMAGE_PADDING * 3) - 16);

    graphics.setClip(POPUP_WIDTH - 39 + IMAGE_OFFSET_LEFT + IMAGE_PADDING * 2,
        IMAGE_OFFSET_TOP + IMAGE_HEIGHT + IMAGE_PADDING * 2,
        39 - 6,
        POPUP_HEIGHT - (IMAGE_HEIGHT + IMAGE_PADDING * 3) - 16);

    // On this screen icons holds resource 17, loaded by run's profile case, with one image per
    // fighter.
    graphics.drawImage(icons[playerIndex],
        POPUP_WIDTH - 39 + IMAGE_OFFSET_LEFT + IMAGE_PADDING * 2 + 16,
        IMAGE_OFFSET_TOP + POPUP_HEIGHT - 5 - 16,
        Graphics.HCENTER | Graphics.BOTTOM);
}

// versus screen
protected void drawVersusScreen() {

    // The card is drawn only at frameIndex 0, then held for 16 frames before switching to scene 9.
    // playerIndex and opponentIndex (0-5) index sprites and names. The opponent's sprite column is
    // shifted by mirrorOffsets[opponentIndex].
    final int VERSUS_STYLE = 0x525288;

    if (frameIndex == 0) {

        final int IMAGE_WIDTH = 32;
        final int IMAGE_HEIGHT = 36;

        fillScreen(0x000000);

        // ===== LEFT CHARACTER =====
        graphics.setColor(VERSUS_STYLE);
        // The left frame starts at x 42 - 16 = 26 and y 110 - 36 - 2 = 72; under that clip the
        // sprite is centred at x 44.
        graphics.setClip(
            42 - IMAGE_WIDTH / 2,
            CANVAS_MIDY - IMAGE_HEIGHT - 2,
            IMAGE_WIDTH + 4,
            IMAGE_HEIGHT + 4
        );

        graphics.drawImage(
            sprites[playerIndex][0],
            CANVAS_MIDX / 2,
            CANVAS_MIDY - IMAGE_HEIGHT,
            Graphics.HCENTER | Graphics.TOP
        );

        graphics.setClip(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
        graphics.drawRect(
            42 - IMAGE_WIDTH / 2,
            CANVAS_MIDY - IMAGE_HEIGHT - 2,
            IMAGE_WIDTH + 3,
            IMAGE_HEIGHT + 3
        );

        // ===== RIGHT CHARACTER =====
        graphics.setColor(VERSUS_STYLE);
        // The right frame starts at x 132 - 16 - 2 = 114, and the sprite is centred at x 133.
        graphics.setClip(
            (CANVAS_MIDX * 3) / 2 - IMAGE_WIDTH / 2 - 2,
            CANVAS_MIDY - IMAGE_HEIGHT - 2,
            IMAGE_WIDTH + 4,
            IMAGE_HEIGHT + 4
        );

        // This index is the copy updateActor draws when column 6 is nonzero, as it is for the
        // opponent at the start of a round.
        graphics.drawImage(
            sprites[opponentIndex][0 + mirrorOffsets[opponentIndex]],
            (CANVAS_MIDX * 3) / 2 + 1,
            CANVAS_MIDY - IMAGE_HEIGHT + 1,
            Graphics.HCENTER | Graphics.TOP
        );

        graphics.setClip(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
        graphics.drawRect(
            (CANVAS_MIDX * 3) / 2 - IMAGE_WIDTH / 2 - 2,
            CANVAS_MIDY - IMAGE_HEIGHT - 2,
            IMAGE_WIDTH + 3,
            IMAGE_HEIGHT + 3
        );

        graphics.setClip(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);

        // ===== VS TEXT =====
        graphics.setColor(0xff0000);
        graphics.drawString("对",
            CANVAS_WIDTH / 2,
            79,
            Graphics.HCENTER | Graphics.TOP);

        // In fighter index order; playerIndex and opponentIndex pick the names.
        final String[] characterNames = {
            "舞", "京", "庵", "龙", "丽", "维"
        };

        // ===== NAMES UNDER PLAYERS =====
        graphics.setColor(0xff0000);

        graphics.drawString(characterNames[playerIndex],
            CANVAS_MIDX / 2,
            CANVAS_MIDY + IMAGE_HEIGHT / 2,
            Graphics.HCENTER | Graphics.TOP);

        graphics.drawString(characterNames[opponentIndex],
            (CANVAS_MIDX * 3) / 2,
            CANVAS_MIDY + IMAGE_HEIGHT / 2,
            Graphics.HCENTER | Graphics.TOP);
    }

    // The counter also runs on frames that draw nothing, so the card stays up for 16 frames, about
    // 1.3 s at 80 ms.
    if (++frameIndex >= 16) {
        frameIndex = 0;
        scene = SCENE_GAME;
    }
}

// stage name screen
protected void drawStageName() {

    // Black bars 32 px tall at the top and bottom of a white screen.
    final int BAR_HEIGHT = 32;

    // One name per stage, 0 to 4. stage never reaches 5 here, because updateRound switches to the
    // clear scene instead.
    final String[] stageNames = {
        "街    头",
        "沙    漠",
        "园    林",
        "街    头",
        "沙    漠"
    };

    // background
    fillScreen(0xffffff);

    // top black bar
    graphics.setColor(0x000000);
    graphics.fillRect(0, 0, CANVAS_WIDTH, BAR_HEIGHT);

    // bottom black bar
    graphics.fillRect(0, CANVAS_HEIGHT - BAR_HEIGHT, CANVAS_WIDTH, BAR_HEIGHT);

    // stage name
    graphics.setColor(0xff00ff);
    graphics.drawString(stageNames[stage],
                        CANVAS_WIDTH / 2,
                        CANVAS_HEIGHT / 2,
                        Graphics.HCENTER | Graphics.BOTTOM);
}

// about screen
protected void drawAboutScreen(String appName, String version) {

    // Source x, source y, width and height of the logo region; it is the same region drawIntro
    // uses for part 0.
    int[] logoData = {0, 15, 85, 13};

    // The same sheet drawIntro loads; resetToMenu releases it when the scene changes.
    if (null == backgroundImage) 
    backgroundImage = loadImage("/cwa.png");

    graphics.setColor(0x000000);
    graphics.fillRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);

    // name, version and site
    graphics.setColor(0xffff00);
    // Text baselines are at 110 - 6 - 8 - 40 = 56, then 76 and 96, stacked above the logo.
    graphics.drawString(appName, CANVAS_WIDTH / 2, CANVAS_HEIGHT / 2 - logoData[3] / 2 - 8-40,
	Graphics.BOTTOM | Graphics.HCENTER);
      graphics.drawString("Version: " + version, CANVAS_WIDTH / 2, CANVAS_HEIGHT / 2 - logoData[3] / 2 - 8-20,
	Graphics.BOTTOM | Graphics.HCENTER);
		  graphics.drawString("www.studio.example", CANVAS_WIDTH / 2, CANVAS_HEIGHT / 2 - logoData[3] / 2 - 8-0,
	Graphics.BOTTOM | Graphics.HCENTER);
	
    // logo
    graphics.setClip(CANVAS_WIDTH / 2 - logoData[2] / 2, CANVAS_HEIGHT / 2 - logoData[3] / 2 + 4, logoData[2], logoData[3]);
    // The sheet is drawn shifted back by the region's source x and y, so the clipped window at
    // (46, 108) shows just that 85 by 13 region.
    graphics.drawImage(backgroundImage, CANVAS_WIDTH / 2 - logoData[2] / 2 - logoData[0], CANVAS_HEIGHT / 2 - logoData[3] / 2 - logoData[1] + 4, Graphics.LEFT | Graphics.TOP);

    // Bottom text

    graphics.setClip(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
    // Lines at y 110 + 6 + 16 = 132 and 152, below the logo.
    graphics.drawString("Copyright Example Studio", CANVAS_WIDTH / 2, CANVAS_HEIGHT / 2 + logoData[3] / 2 + 16 + 0, Graphics.HCENTER | Graphics.TOP);
    graphics.drawString("All Rights Reserved", CANVAS_WIDTH / 2, CANVAS_HEIGHT / 2 + logoData[3] / 2 + 16 + 20, Graphics.HCENTER | Graphics.TOP);

    // Soft keys

    drawSoftKeys(0, 2);

}


	
	
	protected void drawFighterInfo(){
		// Page 0 is the introduction, page 1 the controls, and pages 2 to 7 one per fighter in
		// index order. updateState wraps infoPage within 0 to 7, so exactly eight pages are
		// needed.
		String[][] arrayOfInfo={{"游戏介绍","       精英格斗家们聚集","在这里，通过激烈的格","斗，决出谁才是真正的","格斗之王！"}
								,{"动作","前进:→/5","后退:←/4","跳:↑/1 防:←/4","拳:3 脚:6","音效:0"}
								,{"舞","花蝶扇:短9+3","龙炎舞:短9+6","花岚:长9+3[1格气]","超必杀:长9+6[3格气]"}
								,{"京","鬼烧:短9+3","琴月阳:短9+6","大蛇薙:长9+3[1格气]","超必杀:长9+6[3格气]"}
								,{"庵","鬼烧:短9+3","琴月阴:短9+6","八薙女:长9+3[1格气]","超必杀:长9+6[3格气]"}
								,{"龙","波动拳:短9+3","升龙拳:短9+6","旋风腿:长9+3[1格气]","超必杀:长9+6[3格气]"}
								,{"丽","气功拳:短9+3","百裂腿:短9+6","鹤踢蹴:长9+3[1格气]","超必杀:长9+6[3格气]"}
								,{"维","精神力爆击:短9+3","恶魔双截踢:短9+6","空踏腿:长9+3[1格气]","超必杀:长9+6[3格气]"}
				};
		this.fillScreen(0);		
		//draw bgrect of info
		graphics.setColor(0x666666);
		// Grey panel from y 18 to 204; the top of line i is at 18 + 20 * i.
		graphics.fillRect(0,18,176,186);
		graphics.setColor(0x00ff00);
		
		// infoPage picks page 0..7. Row 0 is a title centred at x 88, and later rows sit 20 px
		// apart at x 8.
		for(short i=0;i<arrayOfInfo[infoPage].length;i++){
			graphics.drawString(arrayOfInfo[infoPage][i],  i==0?88:8, 18+i*20, i==0?Graphics.TOP|Graphics.HCENTER:Graphics.TOP | Graphics.LEFT);
		}	
		
		graphics.setColor(0xffffff);
		// Hint at the bottom that up and down change the page.
		graphics.drawString("↓/↑",88, 194, Graphics.HCENTER | Graphics.BOTTOM);
		
	}
	/**
	 * Each argument picks a label from aryKeysName: 0 blank, 1 confirm, 2 back, 3 menu, 4 exit, 5
	 * pause. The left label goes at the bottom-left and the right one at the bottom-right.
	 */
	protected void drawSoftKeys(int leftKey,int rightKey) {
		String[] aryKeysName={" ","确定","返回","菜单","退出","暂停"};
		
		//paint two key info in the bottom 
		graphics.setClip(0,0,176, 220);
		graphics.setColor(0x000000);
		// The bottom 20 px are cleared first, so the bar replaces whatever the scene drew there.
		graphics.fillRect(0,200,176,20);
		graphics.setColor(0xffffff);
		
		graphics.drawString(aryKeysName[leftKey],2, 218, Graphics.BOTTOM | Graphics.LEFT);
		graphics.drawString(aryKeysName[rightKey],174, 218, Graphics.BOTTOM | Graphics.RIGHT);
		
	}
	protected void drawStage(){

		// Per stage art set and per layer, the (x, y) of each placement of that layer's image,
		// with y measured from the play area's top at 46.
		short[][][][] stageCoord={{{{0,7},{29,7},{57,7},{85,7},{114,7},{143,7}},{{25,17},{131,20}},{{27,18}},
				{{-2,43},{35,43},{58,43},{95,43},{118,43},{141,43}},
				{{0,80},{48,80},{96,80},{144,80}},
				{{0,76},{47,76},{95,76},{142,76},{25,102},{73,102},{121,102},{168,102}}},
				{{{0,44},{42,43},{137,43}},{{4,28},{117,36}},{{58,37},{79,41}},
				{{57,40},{120,45},{160,44}},
				{{22,73},{40,74},{60,78},{77,75},{160,76}},
				{{39,88},{66,90}},
				{{0,94},{17,88},{77,87},{106,87},{155,91}},
				{{3,58},{22,51},{91,55},{134,49},{146,56}}},
				{{{0,21},{18,21},{36,21},{54,21},{72,21},{90,21},{108,21},{126,21},{144,21},{162,21}},
				{{50,0},{126,0}},
				{{51,0}},
				{{65,3}},
				{{11,39},{54,39},{97,39},{140,39}},
				{{36,39},{104,36}},
				{{3,71},{27,76},{89,73},{152,76}},
				{{2,70}},
				{{99,85},{135,80},{149,82}}}
				};
		
		
		// Width of each layer's image, used only to test whether a placement's right edge is on
		// screen.
		short[][] layerWidths={{33,31,28,37,48,27},{40,58,46,6,15,26,20,19},{18,46,13,7,24,46,19,26,24}};
		
		//layer bounds: layers below [0] scroll slowest, layers above [1] are the foreground
		short[][] arrStageDynamic={{1,2},{1,5},{5,6}};
		short[][] stageForegroundOffset={{1},{5},{1}};//when hide the foreground,the player must be hit
		// Band colours per art set; the bands are filled from the top of the play area down before
		// the layers are drawn.
		int[][] stageBgColor={{16777215,3355443,15983587},{16777215,14809084,9817818,7977157,4696228,14461508,15185749,15194515},{16777215,16773071,16767376,13558257,4422822,11978094,14543002,15922635}};
		int[][] stageBgBandY={{0,42,72,128},{0,15,18,25,35,50,78,90,128},{0,10,13,28,63,69,72,80,128}};
		// One colour per fighter, used for the stripes while a combo runs.
		int[] stripeColors={-1426574040,-1426063616,-1434958849,-1429877254,-1438275850,-1426128896};
		
		// Only three art sets exist, so stages 3 and 4 reuse sets 0 and 1.
		int whichStage=mod(stage,3);
		
		// Top of the play area, which runs 128 px down to y 174.
		int minY=46;
		short i,j,repeat;
		
		
		// Clamping first settles offsetX for this frame, so the layers here and the fighters drawn
		// next use the same scroll.
		this.clampFighterPosition(playerIndex);
		this.clampFighterPosition(opponentIndex);
		this.fillScreen(0);

		
		// When either fighter has flag [7] set, the stage is replaced by black with stripes. The
		// player's colour wins if both are set, and playerIndex and opponentIndex must be below 6
		// to index stripeColors.
		if(fighterStats[playerIndex][7]==1||fighterStats[opponentIndex][7]==1){
			graphics.setColor(0);
			graphics.fillRect(0,minY,176,128);
			drawStripes(graphics,stripeColors[fighterStats[playerIndex][7]==1?playerIndex:opponentIndex]);
			
		}else if((fighterStats[playerIndex][2]==12&&mod(fighterStats[playerIndex][3],2)==0)
				||(fighterStats[opponentIndex][2]==12&&mod(fighterStats[opponentIndex][3],2)==0))
		{
			// A fighter in action 12 on an even frame turns the play area white, so the stage
			// flashes on alternate frames while that action runs.
			graphics.setColor(0xffffff);
			graphics.fillRect(0,minY,176,128);
		}else{
			graphics.setClip(0,minY,176,220);
			for(i=0;i<stageBgColor[whichStage].length;i++){
				graphics.setColor(stageBgColor[whichStage][i]);
				// stageBgBandY has one more entry than stageBgColor, so i+1 stays in range. Each
				// band runs from one y to the next: stage 0 gives bands 42, 30 and 56 high,
				// filling the 128 px play area.
				graphics.fillRect(0,minY+stageBgBandY[whichStage][i],176,stageBgBandY[whichStage][i+1]-stageBgBandY[whichStage][i]);
			}
			graphics.setClip(0,minY,176,220);
			
			
			// The number of layers comes from images, so stageCoord and layerWidths must have an entry
			// for every image of the current stage.
			for(i=0;i<images.length;i++){
				
				// Layers below the first bound move at offsetX / 6, those between the bounds at
				// offsetX / 3, and those above the second bound at offsetX itself. With offsetX at
				// -264 they shift -44, -88 and -264 px, so farther layers move less.
				if(i<arrStageDynamic[whichStage][0]){
					for(j=0;j<stageCoord[whichStage][i].length;j++){
							
							// With offsetX between -528 and 0, offsetX / 6 spans -88 to 0, so two
							// copies 176 px apart cover the screen.
							for(repeat=0;repeat<2;repeat++){
								// A tile is drawn only if its left edge (x) or right edge (x plus
								// the layerWidths width) lies strictly between 0 and 176.
								if(((offsetX/6+(176*repeat)+stageCoord[whichStage][i][j][0])<176&&(offsetX/6+(176*repeat)+stageCoord[whichStage][i][j][0])>0)||((offsetX/6+(176*repeat)+stageCoord[whichStage][i][j][0]+layerWidths[whichStage][i])<176&&(offsetX/6+(176*repeat)+stageCoord[whichStage][i][j][0]+layerWidths[whichStage][i])>0)){
										// The draw position is the layer's shift plus the copy's
										// 176 px step plus the placement x; y is the placement y
										// below the play area's top.
										graphics.drawImage(images[i],(offsetX/6)+(176*repeat)+stageCoord[whichStage][i][j][0], minY+stageCoord[whichStage][i][j][1], Graphics.LEFT | Graphics.TOP);	
									}
							}
					}
				}else if(i>arrStageDynamic[whichStage][1]){
					for(j=0;j<stageCoord[whichStage][i].length;j++){
						
						// The foreground moves by the full offsetX, down to -528, so it takes four
						// copies (704 px, the stage width) to cover it.
						for(repeat=0;repeat<4;repeat++){
							//is player is hit and whichstage is forbidden stage and image is forbidden image
							
							for(short k=0;k<stageForegroundOffset[whichStage].length;k++){
								// For the stage's listed layer, when the player's column 10 is 1
								// and randomInt(4) returns 1, drawStage returns at once and the
								// rest of this frame's foreground is not drawn.
								if(i==stageForegroundOffset[whichStage][k]&&fighterStats[playerIndex][10]==1&&randomInt(4)==1){
									return;
								}	
							}
								
							if(((offsetX+(176*repeat)+stageCoord[whichStage][i][j][0])<176&&(offsetX+(176*repeat)+stageCoord[whichStage][i][j][0])>0)||((offsetX+(176*repeat)+stageCoord[whichStage][i][j][0]+layerWidths[whichStage][i])<176&&(offsetX+(176*repeat)+stageCoord[whichStage][i][j][0]+layerWidths[whichStage][i])>0)){
									graphics.drawImage(images[i],offsetX+(176*repeat)+stageCoord[whichStage][i][j][0], minY+stageCoord[whichStage][i][j][1], Graphics.LEFT | Graphics.TOP);	
								}
						}
					}
				}else{
					// Middle layers: offsetX / 3 reaches -176, so two copies are enough here too.
					for(j=0;j<stageCoord[whichStage][i].length;j++){
						for(repeat=0;repeat<2;repeat++){
							if(((offsetX/3+(176*repeat)+stageCoord[whichStage][i][j][0])<176&&(offsetX/3+(176*repeat)+stageCoord[whichStage][i][j][0])>0)||((offsetX/3+(176*repeat)+stageCoord[whichStage][i][j][0]+layerWidths[whichStage][i])<176&&(offsetX/3+(176*repeat)+stageCoord[whichStage][i][j][0]+layerWidths[whichStage][i])>0)){
									graphics.drawImage(images[i],(offsetX/3)+(176*repeat)+stageCoord[whichStage][i][j][0], minY+stageCoord[whichStage][i][j][1], Graphics.LEFT | Graphics.TOP);	
								}
						}
					}
				}
				
			}
		}
		
	}
	//keeps the fighter inside the stage and scrolls the view with the player
	protected void clampFighterPosition(short i){
		// For the player only, a screen x left of 0 or right of 176 pans the view 4 px toward it
		// each frame.
		if(i==playerIndex&&fighterStats[i][0]+offsetX<0)
			offsetX+=4;
		if(i==playerIndex&&fighterStats[i][0]+offsetX>176)
			offsetX-=4;
		// The right edge on screen is x + width when facing 0. Otherwise it is x itself, since the
		// sprite is then drawn right-anchored at x.
		if((fighterStats[i][6]==0?fighterStats[i][0]+fighterStats[i][4]+offsetX:fighterStats[i][0]+offsetX)>176){
			// The view pans 2 px per frame until it is within 2 px of its right limit, 176 -
			// stageWidth = -528. It is then pinned there, and the fighter's right edge is placed
			// at stageWidth.
			if(offsetX<=(176-stageWidth)+(2)){
				offsetX=(short) (176-stageWidth);
				fighterStats[i][0]=(fighterStats[i][6]==0?(short) (stageWidth-fighterStats[i][4]):stageWidth);
			}else{
				offsetX-=2;
			}		
		}else if((fighterStats[i][6]==0?offsetX+fighterStats[i][0]:offsetX-fighterStats[i][4]+fighterStats[i][0])<=0){
			if(offsetX>=0){
				offsetX=0;			
				fighterStats[i][0]=(short) (fighterStats[i][6]==0?0:fighterStats[i][4]);
			}else{
				offsetX+=2;
			}
		}
		
		// Final clamp to the stage. Facing 0 keeps x within 0 to stageWidth - width; otherwise x
		// is the right edge and stays within width to stageWidth.
		if(fighterStats[i][6]==0){
			if(fighterStats[i][0]<=0){
				fighterStats[i][0]=0;
			}else if(fighterStats[i][0]>=stageWidth-fighterStats[i][4]){
				fighterStats[i][0]=(short) (stageWidth-fighterStats[i][4]);
			}
			
			// For facing 0 offsetX is capped at 0; for the other facing it is held at or above 176
			// - stageWidth.
			if(offsetX>=0)
				offsetX=0;
		}else{
			if(fighterStats[i][0]<=fighterStats[i][4]){
				fighterStats[i][0]=fighterStats[i][4];
			}else if(fighterStats[i][0]>=stageWidth){
				fighterStats[i][0]=stageWidth;
			}
			if(offsetX<=(176-stageWidth))
				offsetX=(short) (176-stageWidth);
		}				
	}



	/**
	 * Advances one fighter by one frame and draws it. It ends a finished action, moves the fighter
	 * by the frame's table values, keeps it on stage and swaps facing when the fighters cross. It
	 * then draws shadow, sprite and the projectiles of special moves, and finally steps the frame
	 * and any running combo. paint calls it for both fighters on every frame.
	 */
	protected void updateActor(short id) {
		// horizontal step per walking frame, one row per fighter
		final short walkingMovementData[][] = {{6, 6, 8, 8, 9, 8, 8, 6, 6},
				{5, 5, 7, 7, 9, 7, 7, 5, 5}, {5, 5, 7, 7, 9, 7, 7, 5, 5},
				{5, 5, 7, 7, 9, 7, 7, 5, 5}, {5, 5, 7, 7, 9, 7, 7, 5, 5},
				{5, 5, 7, 7, 9, 7, 7, 5, 5}};

		// +1 when facing 0 and -1 otherwise; it multiplies x offsets so attacks and projectiles go
		// the way the fighter faces.
		int flip = (fighterStats[id][6] == 0) ? 1 : -1;
		// Frame past the last one: action 12 holds its last frame, ends the round with roundState
		// 2 and restores the 80 ms budget. Any other action returns to idle at frame 0.
		if (fighterStats[id][3] >= animationSeqs[id][fighterStats[id][2]].length) {
			if (fighterStats[id][2] == 12) {
				roundState = 2;
				frameDelay = 80;
				fighterStats[id][3] = animationSeqs[id][fighterStats[id][2]].length - 1;
			} else {
				// Ending action 1 or 2 copies that action's step into the dx of the first idle
				// frame (-4 or 4 for fighter 0), so the fighter drifts one more step. Other
				// actions set it to 0.
				if (fighterStats[id][2] == 1) {
					frameData[id][0][0][0] = frameData[id][1][0][0];
				} else if (fighterStats[id][2] == 2) {
					frameData[id][0][0][0] = frameData[id][2][0][0];
				} else {
					frameData[id][0][0][0] = 0;
				}
				fighterStats[id][3] = 0;
				fighterStats[id][2] = 0;
				// 500000 marks no attack in progress. It is larger than any time stamp of a
				// 99-second round, so resolveCollisions gives an attacking fighter priority over
				// an idle one.
				fighterStats[id][13] = 500000;
				fighterStats[id][23] = 0;
				// Also switches the hit box back to the body box (mode 0).
				setFighterStats(id, 0, 0, 0, 0, 0);
			}
		}
		// Width and height come from the sprite shown on this frame, so the body box follows the
		// animation.
		fighterStats[id][4] = (short) sprites[id][animationSeqs[id][fighterStats[id][2]][fighterStats[id][3]]]
				.getWidth();
		fighterStats[id][5] = (short) sprites[id][animationSeqs[id][fighterStats[id][2]][fighterStats[id][3]]]
				.getHeight();

		// Actions 4 and up move by the table's dx times flip. Action 3 moves by the walk table,
		// forward for column 23 = 1 and back for 2. Actions 0 to 2 add dx without flipping.
		if (fighterStats[id][2] >= 4) {
			fighterStats[id][0] += frameData[id][fighterStats[id][2]][fighterStats[id][3]][0]
					* flip;
		} else if (fighterStats[id][2] == 3) {
			switch (fighterStats[id][23]) {
			case 1:
				fighterStats[id][0] += walkingMovementData[id][fighterStats[id][3]];
				break;

			case 2:
				fighterStats[id][0] -= walkingMovementData[id][fighterStats[id][3]];
				break;
			}
		} else {
			fighterStats[id][0] += frameData[id][fighterStats[id][2]][fighterStats[id][3]][0];
		}

		// For facing 0, x is kept between 0 and stageWidth minus the other fighter's width.
		// Otherwise x, the right edge, is kept at least the sum of both widths.
		if (fighterStats[id][6] == 0) {
			fighterStats[id][0] = (short) ((fighterStats[id][0] <= 0) ? 0
					: ((fighterStats[id][0] >= stageWidth
							- fighterStats[opponent(id)][4]) ? (stageWidth - fighterStats[opponent(id)][4])
							: fighterStats[id][0]));
		} else {
			fighterStats[id][0] = (short) ((fighterStats[id][0] <= (fighterStats[id][4] + fighterStats[opponent(id)][4])) ? (fighterStats[id][4] + fighterStats[opponent(id)][4])
					: fighterStats[id][0]);
		}
		// dy is added for every action; the snaps below put y back on the ground at fixed frames.
		fighterStats[id][1] += frameData[id][fighterStats[id][2]][fighterStats[id][3]][1];
		// Action 3 lands on its last frame, and actions 11 and 12 land eight frames before their
		// end; with 13 frames each, that is frame 5.
		if (fighterStats[id][2] == 3
				&& fighterStats[id][3] == animationSeqs[id][fighterStats[id][2]].length - 1) {
			fighterStats[id][1] = groundY;
		}
		if (fighterStats[id][2] == 11
				&& fighterStats[id][3] == animationSeqs[id][fighterStats[id][2]].length - 8) {
			fighterStats[id][1] = groundY;
		}
		if (fighterStats[id][2] == 12
				&& fighterStats[id][3] == animationSeqs[id][fighterStats[id][2]].length - 8) {
			fighterStats[id][1] = groundY;
		}
		if (fighterStats[id][2] == 0) {
			fighterStats[id][1] = groundY;
		}
		// fighters crossed each other: swap facing directions
		if (fighterStats[id][2] <= 3 && fighterStats[opponent(id)][2] <= 3
				&& ((fighterStats[id][6] == 0) ? fighterStats[id][0] + fighterStats[id][4] / 2
						: fighterStats[id][0] - fighterStats[id][4] / 2) > ((fighterStats[opponent(id)][6] == 0) ? fighterStats[opponent(id)][0]
						+ fighterStats[opponent(id)][4] / 2
						: fighterStats[opponent(id)][0] - fighterStats[opponent(id)][4]
								/ 2)
				&& fighterStats[id][6] == 0) {
			// Both fighters must be in actions 0 to 3. The one that passes the other's centre
			// takes facing 8192 and moves x by its width, because x is the left edge for facing 0
			// and the right edge otherwise. The other fighter switches to 0 and shifts back by its
			// own width.
			fighterStats[id][6] = 8192;
			fighterStats[id][0] += fighterStats[id][4];
			fighterStats[opponent(id)][6] = 0;
			fighterStats[opponent(id)][0] -= fighterStats[opponent(id)][4];
			// Recomputed so the drawing below uses the new facing.
			flip = (fighterStats[id][6] == 0) ? 1 : -1;
		}

		graphics.setColor(6710886);
		graphics.setClip(0, 0, 176, 220);
		// Grey 18 by 8 shadow centred under the sprite's middle at groundY, drawn before the
		// sprite so it sits beneath.
		graphics.fillArc(fighterStats[id][0] + offsetX
				+ flip * fighterStats[id][4] / 2 - 9, groundY - 4, 18, 8, 0,
				360);
		graphics.setClip(0, 0, 176, 220);
		// Anchored at the bottom, so [1] is the foot line. When [6] is nonzero, the sprite comes
		// from mirrorOffsets[id] plus the same frame index.
		graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][animationSeqs[id][fighterStats[id][2]][fighterStats[id][3]]]
						: sprites[id][mirrorOffsets[id]
								+ animationSeqs[id][fighterStats[id][2]][fighterStats[id][3]]],
				fighterStats[id][0] + offsetX, fighterStats[id][1],
				(fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
						: (Graphics.BOTTOM | Graphics.RIGHT));
		// Column 22 is set when an action starts. The cases below are fighter indices 0 to 5, with
		// inner cases for actions. Each projectile stores its rectangle through setFighterStats
		// with mode 1, so resolveCollisions tests it in place of the body box.
		if (fighterStats[id][22] == 1) {
			switch (id) {
			case 0:
				switch (fighterStats[id][2]) {
				case 6:
					// Fighter 0, action 6: from frame 2 a projectile moves 14 px per frame ahead
					// of the front edge (width - 14 at frame 2, width at frame 3). On frames 0 and
					// 1 a filled circle is drawn in front instead.
					if (fighterStats[id][3] > 1) {
						graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][18]
										: sprites[id][mirrorOffsets[id] + 18],
								fighterStats[id][0]
										+ offsetX
										+ flip
										* (fighterStats[id][4] + 14 * (fighterStats[id][3] - 3)),
								fighterStats[id][1] - 12,
								((fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
										: (Graphics.BOTTOM | Graphics.RIGHT)));
						// The box is in screen coordinates. For facing 8192 its x moves left by
						// the sprite width, because the image was drawn right-anchored.
						setFighterStats(
								id,
								1,
								(fighterStats[id][6] == 0) ? (fighterStats[id][0]
										+ offsetX + flip
										* (fighterStats[id][4] + 14 * (fighterStats[id][3] - 3)))
										: ((fighterStats[id][0]
												+ offsetX + flip
												* (fighterStats[id][4] + 14 * (fighterStats[id][3] - 3)))
												- sprites[id][18].getWidth()),
								fighterStats[id][1] - 12
										- sprites[id][18].getHeight(),
								sprites[id][18].getWidth(), sprites[id][18]
										.getHeight());
					} else {
						drawEffect(graphics, fighterStats[id][0]
								+ offsetX + flip * 10, fighterStats[id][1] - 16,
								2 * (fighterStats[id][3] + 1), -510680, (byte) 0);
					}
					break;
				case 7:
					// Fighter 0, action 7: sprite 14 on frames 3 and 4 and sprite 16 on frames 5
					// and 6, both 10 px inside the front edge.
					switch (fighterStats[id][3]) {
					case 3:
					case 4:

						graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][14]
										: sprites[id][mirrorOffsets[id] + 14],
								fighterStats[id][0] + offsetX + flip
										* (fighterStats[id][4] - 10),
								fighterStats[id][1] - 10,
								((fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
										: (Graphics.BOTTOM | Graphics.RIGHT)));
						setFighterStats(
								id,
								1,
								(fighterStats[id][6] == 0) ? fighterStats[id][0]
										+ offsetX + flip
										* (fighterStats[id][4] - 10)
										: (fighterStats[id][0]
												+ offsetX + flip
												* (fighterStats[id][4] - 10) - sprites[id][14]
												.getWidth()), fighterStats[id][1]
										- 10 - sprites[id][14].getHeight(),
								sprites[id][14].getWidth(), sprites[id][14]
										.getHeight());
						break;
					case 5:
					case 6:
						graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][16]
										: sprites[id][mirrorOffsets[id] + 16],
								fighterStats[id][0] + offsetX + flip
										* (fighterStats[id][4] - 10),
								fighterStats[id][1] - 10,
								((fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
										: (Graphics.BOTTOM | Graphics.RIGHT)));
						setFighterStats(
								id,
								1,
								(fighterStats[id][6] == 0) ? fighterStats[id][0]
										+ offsetX + flip
										* (fighterStats[id][4] - 10)
										: (fighterStats[id][0]
												+ offsetX + flip
												* (fighterStats[id][4] - 10) - sprites[id][16]
												.getWidth()), fighterStats[id][1]
										- 10 - sprites[id][16].getHeight(),
								sprites[id][16].getWidth(), sprites[id][16]
										.getHeight());
						break;
					}
					break;
				case 8:
					// Fighter 0, action 8: from frame 4 the sprite steps 16 px further ahead per
					// frame in cycles of five and drops 8 px per finished cycle. Frame 4 is at
					// width + 0 and y - 18, frame 8 at width + 64, and frame 9 back at width + 0
					// and y - 10.
					if (fighterStats[id][3] > 3) {
						graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][17]
										: sprites[id][mirrorOffsets[id] + 17],
								fighterStats[id][0]
										+ offsetX
										+ flip
										* (fighterStats[id][4] + mod(
												fighterStats[id][3] - 4, 5)
												* 16), fighterStats[id][1]
										- (3 - (fighterStats[id][3] - 4 - mod(
												fighterStats[id][3] - 4, 5)) / 5)
										* 8 + 6,
								((fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
										: (Graphics.BOTTOM | Graphics.RIGHT)));
						setFighterStats(
								id,
								1,
								(fighterStats[id][6] == 0) ? (fighterStats[id][0]
										+ offsetX + flip
										* (fighterStats[id][4] + mod(
												fighterStats[id][3] - 4, 5)
												* 16))
										: ((fighterStats[id][0]
												+ offsetX + flip
												* (fighterStats[id][4] + mod(
														fighterStats[id][3] - 4,
														5) * 16)) - sprites[id][17]
												.getWidth()),
								fighterStats[id][1]
										- (3 - (fighterStats[id][3] - 4 - mod(
												fighterStats[id][3] - 4, 5)) / 5)
										* 8 + 6 - sprites[id][17].getHeight(),
								sprites[id][17].getWidth(), sprites[id][17]
										.getHeight());
					} else {
						drawEffect(graphics, fighterStats[id][0]
								+ offsetX + flip * 10, fighterStats[id][1] - 16,
								2 * (fighterStats[id][3] + 1), -510680, (byte) 0);
					}
					break;
				}
				break;
			// Fighter 1, action 6: sprite 17 on frames 1 and 4 and sprite 18 on frames 2 and 3,
			// both 15 px inside the front edge.
			case 1:
				switch (fighterStats[id][2]) {
				case 6:
					switch (fighterStats[id][3]) {
					case 1:
					case 4:
						graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][17]
										: sprites[id][mirrorOffsets[id] + 17],
								fighterStats[id][0] + offsetX + flip
										* (fighterStats[id][4] - 15),
								fighterStats[id][1] - 10,
								((fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
										: (Graphics.BOTTOM | Graphics.RIGHT)));
						setFighterStats(
								id,
								1,
								(fighterStats[id][6] == 0) ? fighterStats[id][0]
										+ offsetX + flip
										* (fighterStats[id][4] - 15)
										: (fighterStats[id][0]
												+ offsetX + flip
												* (fighterStats[id][4] - 15) - sprites[id][17]
												.getWidth()), fighterStats[id][1]
										- 10 - sprites[id][17].getHeight(),
								sprites[id][17].getWidth(), sprites[id][17]
										.getHeight());
						break;
					case 2:
					case 3:
						graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][18]
										: sprites[id][mirrorOffsets[id] + 18],
								fighterStats[id][0] + offsetX + flip
										* (fighterStats[id][4] - 15),
								fighterStats[id][1] - 10,
								((fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
										: (Graphics.BOTTOM | Graphics.RIGHT)));
						setFighterStats(
								id,
								1,
								(fighterStats[id][6] == 0) ? fighterStats[id][0]
										+ offsetX + flip
										* (fighterStats[id][4] - 15)
										: (fighterStats[id][0]
												+ offsetX + flip
												* (fighterStats[id][4] - 15) - sprites[id][18]
												.getWidth()), fighterStats[id][1]
										- 10 - sprites[id][18].getHeight(),
								sprites[id][18].getWidth(), sprites[id][18]
										.getHeight());
						break;
					}
					break;
				case 7:
					// Fighter 1, action 7: frame f draws f - 3 pairs of segments, each stepping 10
					// px back and 6 px up. Every pair overwrites the stored box, so the last
					// pair's box is the one tested.
					if (fighterStats[id][3] > 3) {
						for (int segment = 0; segment < fighterStats[id][3] - 3; segment++) {
							graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][14 + segment]
											: sprites[id][mirrorOffsets[id] + (14 + segment)],
									fighterStats[id][0]
											+ offsetX
											+ flip
											* (fighterStats[id][4] - 10
													* segment), fighterStats[id][1]
											- 30 - segment * 6,
									((fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
											: (Graphics.BOTTOM | Graphics.RIGHT)));
							graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][17 - segment]
											: sprites[id][mirrorOffsets[id] + (17 - segment)],
									fighterStats[id][0]
											+ offsetX
											+ flip
											* (fighterStats[id][4] - 30 + 6
													* segment), fighterStats[id][1]
											- 35,
									((fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
											: (Graphics.BOTTOM | Graphics.RIGHT)));
							setFighterStats(
									id,
									1,
									(fighterStats[id][6] == 0) ? (fighterStats[id][0]
											+ offsetX + flip
											* (fighterStats[id][4] - 10 * segment))
											: ((fighterStats[id][0]
													+ offsetX + flip
													* (fighterStats[id][4] - 10 * segment)) - sprites[id][14 + segment]
													.getWidth()),
									fighterStats[id][1] - 35
											- sprites[id][17].getHeight(),
									sprites[id][17].getWidth(),
									sprites[id][17].getHeight());
						}
					}
					break;
				case 8:
					// Fighter 1, action 8, frames 0 to 3: a circle ahead plus a 2 by 2 cluster of
					// sprite 14 near the head, each stored as the box in turn. The break leaves
					// the case before the part below.
					if (fighterStats[id][3] < 4) {
						drawEffect(graphics, fighterStats[id][0]
								+ offsetX + flip * 28, fighterStats[id][1] - 33,
								2 * (fighterStats[id][3] + 1), -256, (byte) 0);

						for (short row = 0; row < 2; row++) {
							for (short col = 0; col < 2; col++) {
								graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][14]
												: sprites[id][mirrorOffsets[id] + 14],
										fighterStats[id][0] + offsetX + flip
												* (col * 6 - 3),
										fighterStats[id][1]
												- fighterStats[id][5] + 6
												* row,
										((fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
												: (Graphics.BOTTOM | Graphics.RIGHT)));
								setFighterStats(
										id,
										1,
										(fighterStats[id][6] == 0) ? (fighterStats[id][0]
												+ offsetX + flip
												* (col * 6 - 3))
												: ((fighterStats[id][0]
														+ offsetX + flip
														* (col * 6 - 3)) - sprites[id][14]
														.getWidth()),
										(fighterStats[id][1]
												- fighterStats[id][5] + 6
												* row)
												- sprites[id][14].getHeight(),
										sprites[id][14].getWidth(),
										sprites[id][14].getHeight());
							}
						}

						break;
					}
					// From frame 4, sprite 17 or 18 alternates with the parity of column 10 and
					// becomes the hit box; the cluster drawn beside it stores no box.
					graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][mod(
							fighterStats[id][10], 2) + 17]
							: sprites[id][mirrorOffsets[id]
									+ (mod(fighterStats[id][10], 2) + 17)],
							fighterStats[id][0] + offsetX + flip
									* (fighterStats[id][4] - 15),
							fighterStats[id][1] - 5,
							((fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
									: (Graphics.BOTTOM | Graphics.RIGHT)));
					setFighterStats(id, 1,
							(fighterStats[id][6] == 0) ? (fighterStats[id][0]
									+ offsetX + flip
									* (fighterStats[id][4] - 15))
									: ((fighterStats[id][0] + offsetX + flip
											* (fighterStats[id][4] - 15)) - sprites[id][mod(
											fighterStats[id][10], 2) + 17]
											.getWidth()), fighterStats[id][1]
									- 5
									- sprites[id][mod(fighterStats[id][10], 2)
											+ 17].getHeight(), sprites[id][mod(
									fighterStats[id][10], 2) + 17].getWidth(),
							sprites[id][mod(fighterStats[id][10], 2) + 17]
									.getHeight());

					for (short row = 0; row < 2; row++) {
						for (short col = 0; col < 2; col++) {
							graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][14]
											: sprites[id][mirrorOffsets[id] + 14],
									fighterStats[id][0] + offsetX
											+ flip
											* (col * 6 + 25),
									fighterStats[id][1] - 17 + 6
											* row,
									((fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
											: (Graphics.BOTTOM | Graphics.RIGHT)));
						}
					}

					break;
				}
				break;
			// Fighter 2, action 6: sprite 18 on frames 1 to 4, 15 px inside the front edge.
			case 2:
				switch (fighterStats[id][2]) {
				case 6:
					switch (fighterStats[id][3]) {
					case 1:
					case 4:
						graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][18]
										: sprites[id][mirrorOffsets[id] + 18],
								fighterStats[id][0] + offsetX + flip
										* (fighterStats[id][4] - 15),
								fighterStats[id][1] - 10,
								((fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
										: (Graphics.BOTTOM | Graphics.RIGHT)));
						setFighterStats(
								id,
								1,
								(fighterStats[id][6] == 0) ? fighterStats[id][0]
										+ offsetX + flip
										* (fighterStats[id][4] - 15)
										: (fighterStats[id][0]
												+ offsetX + flip
												* (fighterStats[id][4] - 15) - sprites[id][18]
												.getWidth()), fighterStats[id][1]
										- 10 - sprites[id][18].getHeight(),
								sprites[id][18].getWidth(), sprites[id][18]
										.getHeight());
						break;
					case 2:
					case 3:
						graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][18]
										: sprites[id][mirrorOffsets[id] + 18],
								fighterStats[id][0] + offsetX + flip
										* (fighterStats[id][4] - 15),
								fighterStats[id][1] - 10,
								((fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
										: (Graphics.BOTTOM | Graphics.RIGHT)));
						setFighterStats(
								id,
								1,
								(fighterStats[id][6] == 0) ? fighterStats[id][0]
										+ offsetX + flip
										* (fighterStats[id][4] - 15)
										: (fighterStats[id][0]
												+ offsetX + flip
												* (fighterStats[id][4] - 15) - sprites[id][18]
												.getWidth()), fighterStats[id][1]
										- 10 - sprites[id][18].getHeight(),
								sprites[id][18].getWidth(), sprites[id][18]
										.getHeight());
						break;
					}
					break;
				case 7:
					if (fighterStats[id][3] > 3) {
						// Fighter 2, action 7: like fighter 1's, but with sprites 16 and 17, and
						// the box taken from sprite 17 at the lower segment.
						for (int segment = 0; segment < fighterStats[id][3] - 3; segment++) {
							graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][16]
											: sprites[id][mirrorOffsets[id] + 16],
									fighterStats[id][0]
											+ offsetX
											+ flip
											* (fighterStats[id][4] - 10
													* segment), fighterStats[id][1]
											- segment * 4,
									((fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
											: (Graphics.BOTTOM | Graphics.RIGHT)));
							graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][17]
											: sprites[id][mirrorOffsets[id] + 17],
									fighterStats[id][0]
											+ offsetX
											+ flip
											* (fighterStats[id][4] - 20 + 3
													* segment),
									fighterStats[id][1],
									((fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
											: (Graphics.BOTTOM | Graphics.RIGHT)));
							setFighterStats(
									id,
									1,
									(fighterStats[id][6] == 0) ? (fighterStats[id][0]
											+ offsetX
									+ flip
											* (fighterStats[id][4] - 20 + 3 * segment))
											: ((fighterStats[id][0]
													+ offsetX
											+ flip
													* (fighterStats[id][4] - 20 + 3 * segment)) - sprites[id][17]
													.getWidth()),
									fighterStats[id][1]
											- sprites[id][17].getHeight(),
									sprites[id][17].getWidth(),
									sprites[id][17].getHeight());
						}
					}
					break;
				case 8:
					// Fighter 2, action 8: a circle on frames 0 and 1 only, with no box.
					if (fighterStats[id][3] < 2) {
						drawEffect(graphics, fighterStats[id][0]
								+ offsetX + flip * 10, fighterStats[id][1] - 16,
								2 * (mod(fighterStats[id][10], 2) * 2 + 2),
								-8895489, (byte) 0);
					}
					break;
				}
				break;
			// Fighter 3, action 6: a circle on frames 0 and 1, then sprite 15 moving 12 px per
			// frame from the front edge.
			case 3:
				switch (fighterStats[id][2]) {
				case 6:
					if (fighterStats[id][3] < 2) {
						drawEffect(graphics, fighterStats[id][0]
								+ offsetX + flip * 5, fighterStats[id][1] - 19,
								mod(fighterStats[id][10], 2) + 1, -1,
								(byte) 0);
					} else {
						graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][15]
										: sprites[id][mirrorOffsets[id] + 15],
								fighterStats[id][0]
										+ offsetX
										+ flip
										* (fighterStats[id][4] + (fighterStats[id][3] - 2)
												* 12), fighterStats[id][1] - 10,
								((fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
										: (Graphics.BOTTOM | Graphics.RIGHT)));
						setFighterStats(
								id,
								1,
								(fighterStats[id][6] == 0) ? (fighterStats[id][0]
										+ offsetX + flip
										* (fighterStats[id][4] + (fighterStats[id][3] - 2)
												* 12))
										: ((fighterStats[id][0]
												+ offsetX + flip
												* (fighterStats[id][4] + (fighterStats[id][3] - 2)
														* 12)) - sprites[id][15]
												.getWidth()),
								fighterStats[id][1] - 10
										- sprites[id][15].getHeight(),
								sprites[id][15].getWidth(), sprites[id][15]
										.getHeight());
					}
					// A hit sound plays on frame 5 only. It is stopped first so the clip restarts.
					// musicPlayer starts as null, so it must be set whenever musicOff is false.
					if (!musicOff && fighterStats[id][3] == 5) {
						musicPlayer.stopSounds();
						musicPlayer.playHitSound();
					}
					break;
				}
				break;
			case 4:
				switch (fighterStats[id][2]) {
				case 6:
					// Fighter 4: size is 0 or 1 with the parity of column 10, so the circle's
					// radius alternates between 10 and 20 px (drawEffect uses min(size + 1, 2) *
					// 10).
					if (fighterStats[id][3] < 2) {
						drawEffect(graphics, fighterStats[id][0]
								+ offsetX + flip * 5, fighterStats[id][1] - 19,
								mod(fighterStats[id][10], 2), -1, (byte) 0);
					} else {
						// From frame 2, sprite 15 sits width + 8 * frame ahead: 16 px past the
						// edge at frame 2 and 40 px at frame 5.
						graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][15]
										: sprites[id][mirrorOffsets[id] + 15],
								fighterStats[id][0]
										+ offsetX
										+ flip
										* (fighterStats[id][4] + fighterStats[id][3]
												* 8), fighterStats[id][1] - 6,
								((fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
										: (Graphics.BOTTOM | Graphics.RIGHT)));
						setFighterStats(
								id,
								1,
								(fighterStats[id][6] == 0) ? (fighterStats[id][0]
										+ offsetX + flip
										* (fighterStats[id][4] + fighterStats[id][3]
												* 8))
										: ((fighterStats[id][0]
												+ offsetX + flip
												* (fighterStats[id][4] + fighterStats[id][3]
														* 8)) - sprites[id][15]
												.getWidth()),
								fighterStats[id][1] - 6
										- sprites[id][15].getHeight(),
								sprites[id][15].getWidth(), sprites[id][15]
										.getHeight());
					}
					if (!musicOff && fighterStats[id][3] == 5) {
						musicPlayer.stopSounds();
						musicPlayer.playHitSound();
					}
					break;
				}
				break;
			// Fighter 5, action 8: from frame 7 sprite 12 is drawn 8 px ahead with no hit box, and
			// the hit sound plays on frame 7.
			case 5:
				switch (fighterStats[id][2]) {
				case 8:
					if (fighterStats[id][3] > 6) {
						graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][12]
										: sprites[id][mirrorOffsets[id] + 12],
								fighterStats[id][0] + offsetX + flip * 8,
								fighterStats[id][1],
								((fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
										: (Graphics.BOTTOM | Graphics.RIGHT)));
						if (!musicOff && fighterStats[id][3] == 7) {
							musicPlayer.stopSounds();
							musicPlayer.playHitSound();
						}
					}
					break;
				}
				break;
			}
		}

		// Actions 11 and 12 play a step sound on frames 6 and 9.
		if (fighterStats[id][2] > 10) {
			switch (fighterStats[id][3]) {
			case 6:
			case 9:
				if (!musicOff) {
					musicPlayer.stopSounds();
					musicPlayer.playStep();
				}
				break;
			}
		}

		// Action 3 plays it on frame 8, its last frame.
		if (fighterStats[id][2] == 3 && fighterStats[id][3] == 8 && !musicOff) {
			musicPlayer.stopSounds();
			musicPlayer.playStep();
		}

		// The frame advances after drawing, so the next call's end test sees whether the action is
		// done.
		fighterStats[id][3]++;

		// Column 7 set means a combo is running. On each frame the fighter is placed beside the
		// opponent, and the actions of its comboData row are played one after another.
		if (fighterStats[id][7] == 1) {
			// sequence of actions played during a combo, one row per fighter
			final short comboData[][] = { { 0, 6, 5, 5, 4, 4, 7, 8 },
					{ 0, 5, 5, 4, 6, 4, 7, 8 }, { 0, 5, 5, 4, 6, 7, 4, 8 },
					{ 0, 6, 5, 4, 6, 7, 4, 5 }, { 0, 7, 5, 5, 6, 7, 5, 4 },
					{ 0, 4, 4, 6, 6, 6, 7, 4 } };
			fighterStats[id][0] = (short) (fighterStats[opponent(id)][0] - flip
					* (2 * fighterStats[opponent(id)][4] - fighterStats[opponent(id)][4] / 2));

			if (fighterStats[id][3] == animationSeqs[id][fighterStats[id][2]].length) {
				fighterStats[id][3] = 0;
				fighterStats[id][19] = 0;
				fighterStats[id][22] = 1;
				fighterStats[id][8]++;

				if (fighterStats[id][8] == comboData[id].length) {
					fighterStats[id][7] = 0;
					fighterStats[id][8] = 0;
					fighterStats[id][2] = 0;
					fighterStats[id][0] = fighterStats[id][9];
					fighterStats[id][19] = 0;
					fighterStats[opponent(id)][2] = 11;
					fighterStats[opponent(id)][3] = 0;
				} else {
					fighterStats[id][2] = comboData[id][fighterStats[id][8]];
				}
			}
		}
	}



	protected void drawUnitEffect( short unitIdx )
	{
		// per fighter and frame: x, y, width, height of the effect area
		short[][][] spriteParts = new short[][][] {{{0, 0, 0, 0},{31, 2, 16, 15},{19, 3, 13, 11},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{26, 4, 20, 17},{6, 0, 13, 24},{0, 0, 0, 0},{28, 0, 18, 26},{20, 9, 18, 22},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0}},
{{0, 0, 0, 0},{35, 4, 17, 17},{33, 0, 17, 16},{30, 12, 18, 20},{0, 0, 0, 0},{0, 0, 0, 0},{21, 17, 16, 15},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 48, 21},{0, 0, 54, 28}},
{{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{28, 1, 19, 18},{0, 0, 0, 0},{0, 0, 38, 29},{0, 0, 0, 0},{0, 0, 0, 0},{33, 14, 17, 17},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 48, 10},{0, 0, 48, 10},{0, 0, 53, 58}},
{{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{29, 6, 16, 23},{0, 8, 15, 24},{0, 0, 0, 0},{0, 0, 0, 0},{33, 6, 11, 12},{0, 0, 0, 0},{24, 10, 10, 10},{22, 9, 12, 13},{14, 0, 16, 17}},
{{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{37, 6, 16, 14},{0, 0, 35, 12},{0, 0, 25, 8},{23, 18, 12, 12},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{31, 6, 14, 12},{21, 20, 21, 16},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 16, 13}},
{{0, 0, 0, 0},{34, 0, 18, 19},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 54, 22},{0, 0, 0, 0},{0, 0, 0, 0},{29, 0, 26, 22},{23, 0, 31, 28},{3, 26, 20, 17},{18, 15, 18, 21},{0, 0, 0, 0},{0, 0, 0, 0}}};

		int flip = fighterStats[unitIdx][6] == 0 ? 1 : -1;
		int frame = fighterStats[unitIdx][3] - 1 < 0 ? 0 : fighterStats[unitIdx][3] - 1;

		if( fighterStats[unitIdx][14] == 1 )
		{
			if( fighterStats[unitIdx][20] == 1  )
				drawEffect( graphics, fighterStats[unitIdx][15] + fighterStats[unitIdx][17] / 2, fighterStats[unitIdx][16] + fighterStats[unitIdx][18] / 2, 1, 0xfffaf2ae, (byte) 1 );
			else if(fighterStats[unitIdx][20] == 2)
				drawMarker(fighterStats[unitIdx][15] + fighterStats[unitIdx][17] / 2, fighterStats[unitIdx][16] + fighterStats[unitIdx][18] / 2, 0xfffaf2ae );

			fighterStats[unitIdx][14] = 0;
			fighterStats[unitIdx][22] = 0;
		}
		else
		{
			if( spriteParts[unitIdx][animationSeqs[unitIdx][fighterStats[unitIdx][2]][frame]][3] != 0 )
			{
				if( fighterStats[unitIdx][20] == 1 )
					drawEffect
					(
							graphics,
							offsetX + fighterStats[unitIdx][0] + flip * spriteParts[unitIdx][animationSeqs[unitIdx][fighterStats[unitIdx][2]][frame]][0] + flip * spriteParts[unitIdx][animationSeqs[unitIdx][fighterStats[unitIdx][2]][frame]][2],
							fighterStats[unitIdx][1] - fighterStats[unitIdx][5] + spriteParts[unitIdx][animationSeqs[unitIdx][fighterStats[unitIdx][2]][frame]][1] + spriteParts[unitIdx][animationSeqs[unitIdx][fighterStats[unitIdx][2]][frame]][3] / 2,
							1,
							0xffffffff,
							(byte) 1
					);
				else if( fighterStats[unitIdx][20] == 2 )
					drawMarker
					(
							offsetX + fighterStats[unitIdx][0] + flip * spriteParts[unitIdx][animationSeqs[unitIdx][fighterStats[unitIdx][2]][frame]][0] + flip * spriteParts[unitIdx][animationSeqs[unitIdx][fighterStats[unitIdx][2]][frame]][2],
							fighterStats[unitIdx][1] - fighterStats[unitIdx][5] + spriteParts[unitIdx][animationSeqs[unitIdx][fighterStats[unitIdx][2]][frame]][1] + spriteParts[unitIdx][animationSeqs[unitIdx][fighterStats[unitIdx][2]][frame]][3] / 2,
							0x66666666
					);
			}
		}

		fighterStats[unitIdx][20] = 0;
	}
	// 单位攻击/命中动画效果绘制 
	protected void drawEffect(Graphics g, int cx, int cy, int size, int color, byte style )
	{
		g.setClip( 0, 0, 176, 220);
		if( style == 0 )
		{
			g.setColor(color);
			g.fillArc(cx-( size + 1 > 2 ? 2 : size + 1 )*10, cy-( size + 1 > 2 ? 2 : size + 1 )*10, ( size + 1 > 2 ? 2 : size + 1 )*20, ( size + 1 > 2 ? 2 : size + 1 )*20, 0, 360);
		}	
		else
		{
			g.drawImage( sparkImage, cx, cy, Graphics.HCENTER|Graphics.VCENTER );
		}
	}
	



	// 绘制条纹效果
	protected void drawStripes(Graphics g, int color) {
		g.setColor(color);
		for (short i = 0; i < 6; i++) {
			int x = 4 - randomInt(8); // 基础位置 + 微抖动
			int y = 46 + randomInt(128);
			int w = 168 + randomInt(16); // 微调宽度
			int h = 1 + randomInt(1);   // 厚度
			g.fillRect(x, y, w, h);
		}
	}



	// 绘制战斗标记效果
	protected void drawMarker(int cx, int cy, int color)
	{	
		graphics.setClip( 0, 0, 176, 220);
		graphics.setColor( color );
		graphics.fillArc(cx - 6, cy - 8, 12, 18, 0, 360);
		// The sound is stopped before play so each hit restarts it. With music off it stays silent;
		// otherwise musicPlayer must be set.
		if( !musicOff )
		{
			musicPlayer.stopSounds(); 
			musicPlayer.playHitSound();
		}
	}

	protected void drawBattleHud()
	{
		String[] charNames = { "舞", "京", "庵", "龙", "丽", "维" };

		int hudBarX = 0, hudBarY = 28, hudBarW = 77, hudBarH = 7;
		int enemyHudBarW = 77, enemyHudBarH = 7, enemyHudBarX = 176 - enemyHudBarW - 1, enemyHudBarY = 28;
		int seBarW = 77, seBarH = 7, seBarX = 0, seBarY = 220 - seBarH - 28;
		int enemySeBarW = 77, enemySeBarH = 7, enemySeBarX = 176 - enemySeBarW - 1, enemySeBarY = 220 - enemySeBarH - 28;

		fighterStats[playerIndex][21] = fighterStats[playerIndex][21] - 1;
		fighterStats[playerIndex][21] = fighterStats[playerIndex][21] <= 0 ? 0 : fighterStats[playerIndex][21];
		fighterStats[opponentIndex][21] = fighterStats[opponentIndex][21] - 1;
		fighterStats[opponentIndex][21] = fighterStats[opponentIndex][21] <= 0 ? 0 : fighterStats[opponentIndex][21];

		graphics.setColor( 0x00ffffff );
		graphics.fillRect( hudBarX + 1, hudBarY + 1, hudBarW - 1, hudBarH - 1 );
		graphics.fillRect( enemyHudBarX + 1, enemyHudBarY + 1, enemyHudBarW - 1, enemyHudBarH - 1 );

		graphics.setColor( 0x00ff0000 );
		graphics.fillRect( hudBarX + 2, hudBarY + 2, ( fighterStats[playerIndex][11] + fighterStats[playerIndex][21] ) / 2, hudBarH - 3);
		graphics.fillRect( enemyHudBarX - 1 + enemyHudBarW - ( fighterStats[opponentIndex][11] + fighterStats[opponentIndex][21] ) / 2, enemyHudBarY + 2, ( fighterStats[opponentIndex][11] + fighterStats[opponentIndex][21] ) / 2, enemyHudBarH - 3);

		graphics.setColor( 0x00ffff00 );
		graphics.fillRect( hudBarX + 2, hudBarY + 2, fighterStats[playerIndex][11] * ( hudBarW - 3) / 100, hudBarH - 3);
		graphics.fillRect( enemyHudBarX - 1 + enemyHudBarW - fighterStats[opponentIndex][11] * ( enemyHudBarW - 3) / 100, enemyHudBarY + 2, fighterStats[opponentIndex][11] * ( hudBarW - 3) / 100, enemyHudBarH - 3);

		graphics.setColor( 0x00999999 );
		graphics.drawRoundRect( hudBarX, hudBarY, hudBarW, hudBarH, 2, 2 );
		graphics.drawRoundRect( enemyHudBarX, enemyHudBarY, enemyHudBarW, enemyHudBarH, 2, 2 );

		graphics.setColor( 0x00ffffff );
		graphics.fillRect( seBarX + 1, seBarY + 1, seBarW - 1, seBarH - 1 );
		graphics.fillRect( enemySeBarX + 1, enemySeBarY + 1, enemySeBarW - 1, enemySeBarH - 1 );

		graphics.setColor( 0x00441bdc );
		graphics.fillRect( seBarX + 2, seBarY + 2, fighterStats[playerIndex][12] * ( seBarW - 3 ) / 30, seBarH - 3 );
		graphics.fillRect( enemySeBarX + enemySeBarW - fighterStats[opponentIndex][12] * ( enemySeBarW - 3 ) / 30 - 1, enemySeBarY + 2, fighterStats[opponentIndex][12] * ( enemySeBarW - 3 ) / 30, enemySeBarH - 3 );

		graphics.setColor( 0x00ffffff );
		graphics.drawLine( seBarX + 2 + ( seBarW - 3 ) * 1 / 3, seBarY + 2, seBarX + 2 + ( seBarW - 3 ) * 1 / 3, seBarY + 2 + seBarH - 3 );
		graphics.drawLine( seBarX + 2 + ( seBarW - 3 ) * 2 / 3, seBarY + 2, seBarX + 2 + ( seBarW - 3 ) * 2 / 3, seBarY + 2 + seBarH - 3 );
		graphics.drawLine( enemySeBarX + 2 + ( enemySeBarW - 3 ) * 1 / 3, enemySeBarY + 2, enemySeBarX + 2 + ( enemySeBarW - 3 ) * 1 / 3, enemySeBarY + 2 + enemySeBarH - 3 );
		graphics.drawLine( enemySeBarX + 2 + ( enemySeBarW - 3 ) * 2 / 3, enemySeBarY + 2, enemySeBarX + 2 + ( enemySeBarW - 3 ) * 2 / 3, enemySeBarY + 2 + enemySeBarH - 3 );

		graphics.setColor( 0x00999999 );
		graphics.drawRoundRect( seBarX, seBarY, seBarW, seBarH, 2, 2 );
		graphics.drawRoundRect( enemySeBarX, enemySeBarY, enemySeBarW, enemySeBarH, 2, 2 );		

		graphics.setColor( fighterStats[playerIndex][10] == 1 ? 0x00441bdc : 0x0066ffcc );
		for( int i = 0; i < fighterStats[playerIndex][12] / 10; i ++ )
		{
				graphics.fillRect( seBarX + 2 + i*( (seBarW-3)/3+1 ), seBarY + 2, ( seBarW - 3 ) / 3, seBarH - 3 );
		}
		for( int i = 0; i < fighterStats[opponentIndex][12] / 10; i ++ )
		{
				graphics.fillRect( enemySeBarX + enemySeBarW - i*( (enemySeBarW-3)/3+1 ) - ( (enemySeBarW-3)/3+1 ), enemySeBarY + 2, ( enemySeBarW - 3 ) / 3, enemySeBarH - 3 );
		}
		
		graphics.drawImage( icons[playerIndex], 4, 4, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage( icons[6+opponentIndex], 171, 4, Graphics.RIGHT | Graphics.TOP);

		graphics.setClip(4, 4, 20, 20);
		graphics.drawImage( sprites[playerIndex][0], 14, 4, Graphics.TOP|Graphics.HCENTER);
		graphics.setClip(151, 4, 20, 20);
		graphics.drawImage( sprites[opponentIndex][0+mirrorOffsets[opponentIndex]], 161, 4, Graphics.TOP|Graphics.HCENTER);		
		graphics.setClip(0, 0, 176, 220);

		graphics.setColor(0x00ff0000);
		graphics.drawString( charNames[playerIndex], 30, 4, Graphics.TOP|Graphics.LEFT);
		graphics.drawString( charNames[opponentIndex], 146, 4, Graphics.TOP|Graphics.RIGHT);

		graphics.setColor(0x00ff0000);
		for( int i = 0; i < fighterStats[playerIndex][25]; i++ )
			graphics.fillRect( hudBarX + 1 + i * 6, hudBarY + 18, 4, 4 );
		for( int i = 0; i < fighterStats[opponentIndex][25]; i++ )
			graphics.fillRect( 171 - i * 6, enemyHudBarY + 10, 4, 4 );

		drawNumber( graphics, timeLeft, timeLeft < 100 ? 88 : 92, 12 );
	}

	protected void drawExitMenu()
	{
		fillScreen( 0x00000000 );	
		String[] items = { "返回游戏", "返回菜单", "帮    助", "退出游戏" };
		this.graphics.setClip( 24, 46, 128, 128 );
		this.graphics.setColor( 0x00ffffff );
		this.graphics.fillRect( 24, 46, 127, 127 );
		this.graphics.setColor( 0x00ff0000 );
		this.graphics.drawRect( 24, 46, 127, 127 );
		this.graphics.setColor( 0x00ffff00 );
		for( short i = 0; i < items.length; i++ )
			this.graphics.drawString( items[i],  88, 64+i*22, Graphics.HCENTER | Graphics.TOP );

		this.graphics.setColor( 0x00ff0000 );
		this.graphics.drawString( items[menuIndex],  88, 64+menuIndex*22, Graphics.HCENTER | Graphics.TOP );
		this.graphics.setClip( 0, 0, 176, 220 );
	}	

	protected void drawPauseScreen()
	{
		fillScreen( 0x00000000 );	
		this.graphics.setClip( 24, 46, 128, 128 );
		this.graphics.setColor( 0x00ffffff );
		this.graphics.fillRect( 24, 46, 127, 127 );
		this.graphics.setColor( 0x00ff0000 );
		this.graphics.drawRect( 24, 46, 127, 127 );
		this.graphics.drawString( "暂停……", 88, 98, Graphics.HCENTER | Graphics.TOP );
	}
		
	protected void drawNumber( Graphics graphics, int number, int x, int y )
	{
		int i = 0;
		while( number > 0 )
		{
				graphics.setColor( 0x00000000 );
				graphics.fillRect( x-i*7, y, digitImages[number>=10?mod(number,10):number].getWidth(), digitImages[number>=10?mod(number,10):number].getHeight() );
				graphics.drawImage( digitImages[ number>=10?mod(number,10):number ], x-i*7, y, 0 );
				number /= 10;
				i++;
		}
			
	}



    /**
     * 绘制回合开始的准备画面和回合结果画面
     */
    protected void drawRoundScreen()
    {

        switch (roundState)
        {
        case 0:
        {
            // 显示准备倒计时
            graphics.setClip(24, 46, 128, 128);
            graphics.setColor(0xffffff);
            graphics.fillRect(24, 46, 127, 127);
            graphics.setColor(0xff0000);
            graphics.drawRect(24, 46, 127, 127);
            graphics.drawString("准备……", 88, 104, Graphics.HCENTER
                    | Graphics.BOTTOM);
            String countdown = (3 - frameIndex / 8) + "";
            graphics.drawString(countdown, 88, 122, Graphics.HCENTER
                    | Graphics.BOTTOM);
            // 取消剪切路径
            graphics.setClip(0, 0, 176, 220);
            break;
        }
        case 2:
        {
            // 显示对战结果
            // 头像框尺寸
            int pic_width = 32;
            int pic_height = 32;
            // 胜者的台词
            String[][] winnerLines =
            { {
                    "        知道吗,其实",
                    "我是'武'!！" }, {
                    "        胜利永远属于",
                    "我!弱!" }, {
                    "        你会死的很难",
                    "看的!" }, {
                    "        学会应付升龙",
                    "拳了吗？蠢材！" }, {
                    "        呵呵，我是最",
                    "强的女人吗？" }, {
                    "        死吧！你哪里",
                    "禁得住我的一击！" } };
            // 角色名字
            String[] names =
            { "樱", "田", "烈", "龙", "丽", "维" };
            if (frameIndex < 24)
            {
                if (frameIndex == 1)
                {
                    if (fighterStats[playerIndex][24] == 2)
                    {
                        // 对手获胜
                        fighterStats[opponentIndex][25]++;
                    }
                    else if (fighterStats[playerIndex][24] == 1)
                    {
                        // 玩家获胜
                        fighterStats[playerIndex][25]++;
                    }
                }
                // 显示本回合结果
                graphics.setClip(24, 46, 128, 128);
                graphics.setColor(0xffffff);
                graphics.fillRect(24, 46, 127, 127);
                graphics.setColor(0xff0000);
                graphics.drawRect(24, 46, 127, 127);
                graphics.drawString(
                        fighterStats[playerIndex][24] == 1 ? "击  败"
                                : "被  击  败", 88, 104, Graphics.HCENTER
                                | Graphics.BOTTOM);
                // 取消剪切路径
                graphics.setClip(0, 0, 176, 220);
            }
            else
                if (frameIndex > 36)
                {
                    fillScreen(0);
                }
                else
                    if (fighterStats[playerIndex][25] == 2
                            || fighterStats[opponentIndex][25] == 2)
                        // 一方已胜两回合，显示最终结果
                    {
                        fillScreen(0);
                        graphics.setColor(0x960202);
                        graphics.fillRect(0, 0, 176, 220);
                        // 头像框的边框
                        graphics.setColor(0xffffff);
                        graphics.drawRect(
                                (176 - pic_width) / 2 - 2, 16,
                                pic_width + 3, pic_height + 3);
                        // 头像框的底色
                        graphics.setColor(0xffff00);
                        graphics.fillRect(
                                (176 - pic_width) / 2, 18, pic_width,
                                pic_height);
                        graphics.setClip(
                                (176 - pic_width) / 2 + 1, 19,
                                pic_width - 2, pic_height - 2);
                        // 胜者的头像
                        graphics.drawImage(
                                sprites[fighterStats[playerIndex][24] == 1 ? playerIndex
                                        : opponentIndex][0],
                                (176 - pic_width) / 2 + pic_width / 2,
                                18, Graphics.HCENTER | Graphics.TOP);
                        graphics.setClip(0, 0, 176, 220);
                        // 对战名字
                        graphics.setColor(0xffff00);
                        // names, winnerLines and ATTACK_FORCE are all indexed by fighter index, so each needs
                        // one entry per fighter in the same order.
                        String result = fighterStats[playerIndex][24] == 1 ? names[playerIndex]
                                + ":胜利    "
                                + names[opponentIndex]
                                + ":失败"
                                : names[playerIndex]
                                        + ":失败    "
                                        + names[opponentIndex]
                                        + ":胜利";
                        graphics.drawString(result, 88, 103,
                                Graphics.HCENTER | Graphics.TOP);
                        graphics.setColor(0xda2a2a);
                        graphics.fillRect(0, 122, 176, 92);
                        graphics.setColor(0xffffff);
                        for (int i = 0; i < winnerLines[fighterStats[playerIndex][24] == 1 ? playerIndex
                                : opponentIndex].length; i++)
                        {
                            graphics.drawString(
                                    winnerLines[fighterStats[playerIndex][24] == 1 ? playerIndex
                                            : opponentIndex][i], 32,
                                    134 + i * 18, Graphics.LEFT
                                            | Graphics.TOP);
                        }
                    }
                    else
                    {
                        // 还未分出胜负，跳过结果画面
                        frameIndex = 37;
                    }
            break;
        }
        default:
            break;
        }
    }

    /**
     * 设定角色状态的第14~18项
     * 
     * @param fighter
     *            角色索引号
     */
    protected void setFighterStats(int fighter, int boxMode, int x,
            int y, int width, int height)
    {
        fighterStats[fighter][14] = (short) boxMode;
        fighterStats[fighter][15] = (short) x;
        fighterStats[fighter][16] = (short) y;
        fighterStats[fighter][17] = (short) width;
        fighterStats[fighter][18] = (short) height;

    }

    /**
     * 命中对手后结算伤害、蓄气与得分
     */
    protected void applyHit(short attacker)
    {
        byte ATTACK_FORCE[][] =
        {
        { 4, 8, 12, 15, 20, 30 }, // 0:樱
                { 6, 8, 12, 15, 20, 32 }, // 1:田
                { 5, 9, 12, 15, 20, 32 }, // 2:烈
                { 5, 10, 15, 20, 20, 30 }, // 3:龙
                { 4, 8, 15, 18, 15, 28 }, // 4:丽
                { 5, 9, 18, 22, 18, 32 }, // 5:维
        };

        // 当前动作不是攻击动作则返回
        if (fighterStats[attacker][2]
                - 4 < 0
                || fighterStats[attacker][2]
                        - 4 >= ATTACK_FORCE[attacker].length)
        {
            return;
        }

        // 本次攻击尚未结算时
        if (fighterStats[attacker][19] == 0)
        {
            fighterStats[attacker][19] = 1;

            // 减少对方体力
            fighterStats[opponent(attacker)][11] -= ATTACK_FORCE[attacker][fighterStats[attacker][2]
                    - 4] / 2;
            fighterStats[opponent(attacker)][11] = fighterStats[opponent(attacker)][11] <= 0 ? 0
                    : fighterStats[opponent(attacker)][11];
            // 记录总伤害
            fighterStats[opponent(attacker)][21] += fighterStats[opponent(attacker)][11] <= 0 ? 0
                    : ATTACK_FORCE[attacker][fighterStats[attacker][2]
                            - 4] / 2;

            // 增加自己的蓄气
            fighterStats[attacker][12] += ATTACK_FORCE[attacker][fighterStats[attacker][2]
                    - 4] / 8;
            fighterStats[attacker][12] = fighterStats[attacker][12] >= 30 ? 30
                    : fighterStats[attacker][12]; // 自己不能溢出

            // 增加对方的蓄气
            fighterStats[opponent(attacker)][12] += ATTACK_FORCE[attacker][fighterStats[attacker][2]
                    - 4] / 4;
            fighterStats[opponent(attacker)][12] = fighterStats[opponent(attacker)][12] >= 30 ? 30
                    : fighterStats[opponent(attacker)][12]; // 对方不能溢出

            // 对战加分
            if (attacker == playerIndex)
            {
                score += 50 * ATTACK_FORCE[attacker][fighterStats[attacker][2]
                        - 4];
            }

            // 命中音效
            if (!musicOff)
            {
                musicPlayer.stopSounds();
                musicPlayer.playHitSound();
            }
        }
    }

    /**
     * 判断回合是否结束：时间用尽或一方体力为0
     */
    protected void checkRoundEnd()
    {
        if (timeLeft <= 0)
        {
            // 时间用尽则判定血量高的一方胜利
            if (fighterStats[playerIndex][11] > fighterStats[opponentIndex][11])
            {
                // playerIndex胜利
                fighterStats[playerIndex][24] = 1;
                fighterStats[opponentIndex][24] = 2;
            }
            else
            {
                // playerIndex失败
                fighterStats[playerIndex][24] = 2;
                fighterStats[opponentIndex][24] = 1;
            }

            roundState = 2;
            frameIndex = 0;

            score += fighterStats[playerIndex][11];
        } // 玩家体力为0时为KO状态
        else
            if (fighterStats[playerIndex][11] <= 0)
            {
                // playerIndex失败
                fighterStats[playerIndex][24] = 2;
                fighterStats[opponentIndex][24] = 1;

                // 尚未进入倒下动作时才处理
                if (fighterStats[playerIndex][2] != 12)
                {
                    setAction(playerIndex, 12, 0, 0, 0, 0, 0);

                    frameDelay = 200;
                    frameIndex = 0;

                    fighterStats[opponentIndex][7] = 0;

                    fighterStats[playerIndex][7] = 0;

                }
            } // 对方体力为0时KO
            else
                if (fighterStats[opponentIndex][11] <= 0)
                {
                    // playerIndex胜利
                    fighterStats[playerIndex][24] = 1;
                    fighterStats[opponentIndex][24] = 2;

                    // 尚未进入倒下动作时才处理
                    if (fighterStats[opponentIndex][2] != 12)
                    {
                        setAction(opponentIndex, 12, 0, 0, 0, 0, 0);

                        frameDelay = 200;
                        frameIndex = 0;

                        fighterStats[opponentIndex][7] = 0;

                        fighterStats[playerIndex][7] = 0;

                        // 剩余体力加分
                        score += fighterStats[playerIndex][11];

                        // 两回合全胜加分: this round's win is counted later on the result screen
                        if (fighterStats[playerIndex][25] == 1
                                && fighterStats[opponentIndex][25] == 0)
                        {
                            score += 1000;
                        }

                        // 用时越短加分越多
                        score = (int) (score + (99999L - (currentTime() - startTime)));

                        // 满血获胜加分
                        if (fighterStats[playerIndex][11] == 100)
                        {
                            // The time bonus above adds 99999 minus the round's unpaused play
                            // time, e.g. 30000 elapsed adds 69999; past 99999 it goes negative.
                            // Because every resume shifts startTime forward, pauses don't count.
                            // This bonus needs exactly 100 health, treated as full.
                            score += 2000;
                        }
                    }
                }
    }

    /**
     * 选择对手，各关卡的对手互不相同且不是玩家本人
     */
    protected void chooseOpponent()
    {
        // The first pick already avoids the player; stageOpponents[stage] keeps it as this stage's
        // opponent.
        opponentIndex = (short) randomInt(fighterCount);
        while (opponentIndex == playerIndex)
        {
            opponentIndex = (short) randomInt(fighterCount);
        }
        stageOpponents[stage] = (byte) opponentIndex;

        for (short k = 0; k <= stage; k++)
        {
            for (short j = 0; j < k; j++)
            {
                if (stageOpponents[k] == stageOpponents[j] || stageOpponents[k] == playerIndex)
                {
                    opponentIndex = (short) randomInt(fighterCount);
                    stageOpponents[k] = (byte) opponentIndex;
                    k = 0;

                }
            }
        }
    }

    /**
     * 这是检测KEY输入，根据Player的用户键入和MIDP底层传来的值转化为用户操作指令
     */
    public void keyPressed(int keyCode)
    {
        // With inputEnabled false a key press is dropped entirely; lastKey and keyHeld stay as
        // they were.
        if (inputEnabled)
        {
            // 如果开启了用户输入

            if (scene == SCENE_GAME)
            { // 对战中将部分按键映射为数字键

                if (keyCode == KEY_CODE_RIGHT)
                {
                    keyCode = KEY_CODE_NUM5;
                }
                if (keyCode == KEY_CODE_NUM2)
                {
                    keyCode = KEY_CODE_NUM9;
                }
                if (keyCode == KEY_CODE_UP)
                {
                    keyCode = KEY_CODE_NUM1;
                }
                if (keyCode == KEY_CODE_LEFT)
                {
                    keyCode = KEY_CODE_NUM4;
                }
            }
            lastKey = (short) keyCode;
            // 标记有键按下
            keyHeld = true;
        }
    }

    /**
     * 松开按键时清除按键状态
     */
    public void keyReleased(int i)
    {
        keyHeld = false;
        if (fighterStats[playerIndex] != null)
        {
            // 清空防御键入
            fighterStats[playerIndex][23] = 0;
        }
    }

    /**
     * 状态机。
     */
    protected void updateState()
    {
        // 忙碌时不处理按键
        if (busy)
        {
            // Returns without reading lastKey; busy is set when the select screen starts a stage.
            return;
        }

        switch (scene)
        {

        case SCENE_LOGO:
            frameIndex = 0;

            // 释放背景图片
            backgroundImage = null;

            // 回收内存
            java.lang.System.gc();

            Thread.yield();

            // 向菜单跳转
            scene = SCENE_MENU;

            break;

        case SCENE_MENU:

            // 忽略用户键入
            keyHeld = false;

            switch (lastKey)
            {

            case KEY_CODE_FIRE:
            case KEY_CODE_SOFT_RIGHT:

                // 根据所选项目的不同，游戏跳转至不同的状态

                switch (menuIndex)
                {

                case 0:
                    // 显示处理中画面
                    scene = SCENE_PROCESSING;
                    // scene is 14 while the processing screen is shown; the real target scene is
                    // set only after showProcessing returns.
                    drawSoftKeys(0, 0);
                    showProcessing();

                    // 进入选人画面
                    scene = SCENE_PROFILE;
                    mode = MODE_SINGLE;

                    // 初始化画面
                    frameIndex = 0;

                    break;

                case 1:
                    scene = SCENE_PROCESSING;
                    drawSoftKeys(0, 0);
                    showProcessing();

                    scene = SCENE_PROFILE;
                    mode = MODE_DOUBLE;

                    frameIndex = 0;

                    break;

                case 2:
                    scene = SCENE_PROCESSING;
                    drawSoftKeys(0, 0);
                    showProcessing();

                    scene = SCENE_PROFILE;
                    mode = MODE_DEMO;

                    frameIndex = 0;

                    break;

                case 3:

                    scene = SCENE_PROCESSING;
                    drawSoftKeys(0, 0);
                    showProcessing();

                    scene = SCENE_INFO;

                    break;

                case 4:
                    // 改变游戏难度
                    // Difficulty cycles 0, 1, 2, 0.
                    if (difficulty >= 2)
                    {
                        difficulty = 0;
                    }
                    else
                    {
                        difficulty = (byte) (difficulty + 1);
                    }

                    break;

                case 5:
                    // 声音开关
                    musicOff = !musicOff;

                    musicPlayer.writeValue(1, musicOff ? 0 : 1);
                    break;

                case 6:
                    scene = SCENE_PROCESSING;

                    drawSoftKeys(0, 0);
                    showProcessing();

                    scene = SCENE_ABOUT;

                    break;

                case 7:
                    // 退出游戏
                    midlet.quit();
                    break;
                default:
                    break;
                }

                if (!musicOff)
                {

                    musicPlayer.stopSounds();
                    musicPlayer.playKeySound();
                }

                // 释放背景图片并回收内存
                backgroundImage = null;

                java.lang.System.gc();

                Thread.yield();
                break;

            case KEY_CODE_DOWN:
                // Moving down from the last menu item wraps to 0.
                if (menuIndex >= menuItemCount - 1)
                {
                    menuIndex = 0;
                }
                else
                {
                    menuIndex = (short) (menuIndex + 1);
                }

                // scrollDirection keeps the step direction, +1 for down and -1 for up.
                scrollDirection = 1;
                frameIndex = 0;

                if (!musicOff)
                {

                    musicPlayer.stopSounds();
                    musicPlayer.playKeySound();
                }

                break;

            case KEY_CODE_UP:
                if (menuIndex <= 0)
                {
                    menuIndex = (short) (menuItemCount - 1);
                }
                else
                {
                    menuIndex = (short) (menuIndex - 1);
                }

                scrollDirection = -1;
                frameIndex = 0;

                if (!musicOff)
                {

                    musicPlayer.stopSounds();
                    musicPlayer.playKeySound();
                }

                break;
            default:
                break;
            }

            break;

        case SCENE_INFO:

            // 忽略用户键入
            keyHeld = false;
            switch (lastKey)
            {

            case KEY_CODE_BACK:
            case KEY_CODE_SOFT_LEFT:
                // 对战中进入的回到暂停菜单，否则回到主菜单

                if (timeLeft == 0)
                {
                    // Relies on timeLeft being 0 whenever settings were not opened from a fight.
                    resetToMenu();

                }
                else
                {
                    scene = SCENE_EXIT_MENU;
                }

                break;

            case KEY_CODE_UP:
                // infoPage wraps within 0 to 7 in both directions.
                if (infoPage <= 0)
                {
                    infoPage = 7;
                }
                else
                {
                    infoPage = (byte) (infoPage - 1);
                }
                break;

            case KEY_CODE_DOWN:
                if (infoPage >= 7)
                {
                    infoPage = 0;
                }
                else
                {
                    infoPage = (byte) (infoPage + 1);
                }
                break;
            default:
                break;
            }

            break;

        case SCENE_ABOUT:

            // 忽略用户键入
            keyHeld = false;

            switch (lastKey)
            {
            case KEY_CODE_SOFT_LEFT:
            case KEY_CODE_BACK:

                // 菜单复位
                resetToMenu();

                break;

            default:
                break;
            }

            break;

        // 选人画面
        case SCENE_PROFILE:

            // 忽略用户键入
            keyHeld = false;

            switch (lastKey)
            {

            case KEY_CODE_SOFT_LEFT:
            case KEY_CODE_BACK:

                // 菜单复位
                resetToMenu();
                break;
            // Only fighters with progress 1 can start a stage. For others, inputEnabled is
            // switched off and a request carrying the fighter index goes to smsSender, so keys
            // stay ignored until inputEnabled is set again.
            case KEY_CODE_FIRE:
            case KEY_CODE_SOFT_RIGHT:

                // 检测选中人物是否可用
                if (progress[playerIndex] == 1)
                {
                    // 选择对手
                    chooseOpponent();

                    // 释放背景图片
                    backgroundImage = null;
                    frameIndex = 0;

                    // 释放图标
                    for (short i = 0; i < icons.length; i++)
                    {
                        icons[i] = null;
                    }

                    java.lang.System.gc();

                    Thread.yield();
                    // 进入下一关
                    scene = SCENE_INIT;

                    busy = true;
                }
                else if (smsSender != null)
                {
                    inputEnabled = false;
                    smsSender.send("SERVICE_ID",
                            "AD,1,14,APP_ID," + midlet.getAppProperty("ChannelID")
                                    + ",002,,40," + playerIndex + ",CWA",
                            null);
                }
                break;

            case KEY_CODE_LEFT:
            case KEY_CODE_UP:
                // 释放当前角色的图片
                for (short i = 0; i < sprites[playerIndex].length; i++)
                {
                    sprites[playerIndex][i] = null;
                }

                if (playerIndex <= 0)
                {
                    playerIndex = (short) (fighterCount - 1);
                }
                else
                {
                    playerIndex = (short) (playerIndex - 1);
                }

                // 为了刷新动画
                frameIndex = 0;
                break;

            case KEY_CODE_DOWN:
            case KEY_CODE_RIGHT:
                // 释放当前角色的图片
                for (short i = 0; i < sprites[playerIndex].length; i++)
                {
                    sprites[playerIndex][i] = null;
                }

                if (playerIndex >= fighterCount - 1)
                {
                    playerIndex = 0;
                }
                else
                {
                    playerIndex = (short) (playerIndex + 1);
                }

                // 为了刷新动画
                frameIndex = 0;

                break;
            default:
                break;
            }
            if (!musicOff)
            {

                musicPlayer.stopSounds();
                musicPlayer.playKeySound();
            }

            break;

        // 对战中
        case SCENE_GAME:

            if (lastKey == KEY_CODE_SOFT_LEFT || lastKey == KEY_CODE_BACK)
            {

                // pauseStartTime is read by every resume path, which adds the paused span to
                // startTime.
                keyHeld = false;

                // 记录暂停开始的时间
                pauseStartTime = currentTime();

                // 进入暂停菜单
                scene = SCENE_EXIT_MENU;

                if (!musicOff)
                {

                    musicPlayer.stopSounds();
                    musicPlayer.playKeySound();
                    musicPlayer.closePlayer();
                }

            }
            else
                if (lastKey == KEY_CODE_SOFT_RIGHT)
                {
                    keyHeld = false;

                    // 记录暂停开始的时间
                    pauseStartTime = currentTime();

                    scene = SCENE_PAUSE;

                    if (!musicOff)
                    {

                        musicPlayer.stopSounds();
                        musicPlayer.playKeySound();
                        musicPlayer.closePlayer();
                    }
                }
                else
                    if (lastKey == KEY_CODE_NUM0)
                    {
                        // '0' toggles sound mid-fight. The branch reads the old musicOff: turning
                        // sound off stops playback, turning it on restarts the opponent's track;
                        // the flag flips afterwards.
                        keyHeld = false;
                        if (!musicOff)
                        {

                            musicPlayer.stopSounds();
                            musicPlayer.playKeySound();
                            musicPlayer.closePlayer();
                        }
                        else
                        {
                            musicPlayer.playTrack(opponentIndex);
                        }

                        // 切换声音开关
                        musicOff = !musicOff;

                        musicPlayer.writeValue(1, musicOff ? 0 : 1);
                    }
                    else
                    {
                        this.recordInput();
                    }
            break;

        // 暂停菜单
        case SCENE_EXIT_MENU:

            // 忽略用户键入
            keyHeld = false;

            switch (lastKey)
            {

            case KEY_CODE_FIRE:
            case KEY_CODE_SOFT_RIGHT:
                switch (menuIndex)
                {
                case 0:// 游戏继续
                    startTime += currentTime() - pauseStartTime;

                    scene = SCENE_GAME;
                    if (!musicOff)
                    {

                        musicPlayer.closePlayer();
                        musicPlayer.playTrack(opponentIndex);
                    }

                    break;
                case 1:// 游戏重新开始

                    // 菜单复位
                    resetToMenu();

                    break;
                case 2:
                    scene = SCENE_INFO;
                    break;
                case 3:// 退出游戏
                    midlet.quit();
                    break;
                default:
                    break;
                }
                break;
            case KEY_CODE_SOFT_LEFT:
            case KEY_CODE_BACK:

                // 游戏继续
                startTime += currentTime() - pauseStartTime;

                scene = SCENE_GAME;
                if (!musicOff)
                {

                    musicPlayer.stopSounds();
                    musicPlayer.playKeySound();
                    musicPlayer.closePlayer();
                    musicPlayer.playTrack(opponentIndex);
                }

                break;

            case KEY_CODE_UP:
                if (menuIndex <= 0)
                {
                    menuIndex = 3;
                }
                else
                {
                    menuIndex--;
                }

                if (!musicOff)
                {

                    musicPlayer.stopSounds();
                    musicPlayer.playKeySound();
                }

                break;

            case KEY_CODE_DOWN:
                if (menuIndex >= 3)
                {
                    menuIndex = 0;
                }
                else
                {
                    menuIndex++;
                }

                if (!musicOff)
                {

                    musicPlayer.stopSounds();
                    musicPlayer.playKeySound();
                }

                break;
            default:
                break;
            }
            break;
        case SCENE_PAUSE:
            // 忽略用户键入
            keyHeld = false;

            // 只有在按下两个选择键之一后才能继续
            if (lastKey == KEY_CODE_SOFT_LEFT || lastKey == KEY_CODE_BACK)
            {
                // 游戏继续
                startTime += currentTime() - pauseStartTime;

                scene = SCENE_GAME;
                if (!musicOff)
                {

                    musicPlayer.closePlayer();
                    musicPlayer.playTrack(opponentIndex);
                }
                break;

            }

            break;
        case SCENE_CLEAR:

            // 忽略用户键入
            keyHeld = false;

            // 只有在按下两个选择键之一后才能继续
            switch (lastKey)
            {

            case KEY_CODE_SOFT_LEFT:
            case KEY_CODE_BACK:
                midlet.quit();
                break;
            case KEY_CODE_SOFT_RIGHT:
            case KEY_CODE_FIRE:

                // 菜单复位
                resetToMenu();

                break;
            default:
                break;
            }

            break;

        default:
            break;
        }
    }

    /**
     * 记录对战中的按键；防御动作时设置防御方向
     */
    protected void recordInput()
    {
        if (fighterStats[playerIndex][2] == 3)
        {
            switch (lastKey)
            {
            case KEY_CODE_NUM4:
                fighterStats[playerIndex][23] = 2;
                break;
            case KEY_CODE_NUM5:
                fighterStats[playerIndex][23] = 1;
                break;
            default:
                break;
            }
        }
        else
        {
            inputKeys.addElement(intToString(lastKey));
            inputTimes.addElement(longToString(currentTime()));
        }
        // 只保留最近三次按键
        if (inputKeys.size() > 3)
        {
            inputKeys.removeElementAt(0);
            inputTimes.removeElementAt(0);
        }
    }


    //<editor-fold defaultstate="collapsed" desc="CHOOSE ACTION">
    protected void chooseAction(short fighter) {
        short action = 0;
        //PROBABILITY THRESHOLD ON BRINGING FORTH THE STATE CHANGES, ALSO RELEVANT FOR THE CHOICE BETWEEN DEFFENCE AND OFFENCE
        short probThresh = (short) (5 - level + difficulty);
        //PROBABILITY OFFER THRESHOLD ON BRINGING FORTH CERTAIN BEHAVIOUR
        short offerThresh = (short) (1 + 2 * difficulty);
        //DISTANCE THRESHOLD ON BALANCING BETWEEN ADVANCE AND RETREAT, CHOOSING ATTACKS                
        short distThresh = (short) (12 + level * 2);
        switch (fighterStats[fighter][11] / 20) {
            case 0:
            case 1:
                switch (fighterStats[opponent(fighter)][2]) {
                    case 0:
                        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                            //OFFENSE
                            action = (short) (randomInt(2 * probThresh) == 1 ? 3 + randomInt(offerThresh) : randomInt(probThresh) == 1 ? 4 + randomInt(2 * offerThresh) : randomInt(probThresh) == 1 ? (fighterStats[fighter][6] == 0 ? 1 : 2) : 0);
                        } else {
                            if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) >= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + 8 * distThresh) {
                                //ADVANCE
                                action = (short) (randomInt(probThresh) == 1 ? (fighterStats[fighter][6] == 0 ? 2 : 1) : 0);
                            } else {
                                //RETREAT
                                action = (short) (randomInt(probThresh) == 1 ? 0 : (fighterStats[fighter][6] == 0 ? 2 : 1));
                            }
                        }
                        break;
                    case 1:
                        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                            //OFFENSE
                            action = (short) (randomInt(probThresh) == 1 ? 4 + randomInt(2 * offerThresh) : 0);
                        } else {
                            //ADVANCE BEHIND OPPONENT
                            if (fighterStats[fighter][6] == 0) {
                                action = (short) (randomInt(probThresh) == 1 ? 0 : (fighterStats[opponent(fighter)][2] == 2 ? 1 : 2));
                            } else {
                                action = (short) (randomInt(probThresh) == 1 ? 0 : (fighterStats[opponent(fighter)][2] == 2 ? 2 : 1));
                            }
                        }
                        break;
                    case 2:
                        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                            //OFFENSE
                            action = (short) (randomInt(probThresh) == 1 ? 4 + randomInt(2 * offerThresh) : 0);
                        } else {
                            //ADVANCE BEHIND OPPONENT
                            if (fighterStats[fighter][6] == 0) {
                                action = (short) (randomInt(probThresh) == 1 ? 0 : (fighterStats[opponent(fighter)][2] == 2 ? 2 : 1));
                            } else {
                                action = (short) (randomInt(probThresh) == 1 ? 0 : (fighterStats[opponent(fighter)][2] == 2 ? 1 : 2));
                            }
                        }
                        break;
                    case 3:
                        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                            //ATTACK OR RETREAT, COUNTER OPPONENT
                            action = (short) (randomInt(probThresh) == 1 ? 6 + randomInt(offerThresh) : 0);
                        } else {
                            if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) >= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + 8 * distThresh) {
                                //ADVANCE
                                action = (short) (randomInt(probThresh) == 1 ? (fighterStats[fighter][6] == 0 ? 2 : 1) : (randomInt(probThresh) == 1 ? 6 : 0));
                            } else {
                                //ADVANCE OR RETREAT
                                action = (short) (randomInt(probThresh) == 1 ? (fighterStats[fighter][6] == 0 ? 1 : 2) : (fighterStats[fighter][6] == 0 ? 2 : 1));
                            }
                        }
                        break;
                    case 4:
                    case 5:
                        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                            //ATTACK OR RETREAT, COUNTER OPPONENT
                            action = (short) (randomInt(probThresh) == 1 ? 6 + randomInt(offerThresh + 1) : (fighterStats[fighter][6] == 0 ? 1 : 2));
                        } else {
                            if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) >= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + 8 * distThresh) {
                                //ADVANCE
                                action = (short) (randomInt(probThresh) == 1 ? 8 + randomInt(offerThresh) : (fighterStats[fighter][6] == 0 ? 1 : 2));
                            } else {
                                //ADVANCE OR RETREAT
                                action = (short) (randomInt(probThresh) == 1 ? 6 + randomInt(2 * offerThresh) : (fighterStats[fighter][6] == 0 ? 2 : 1));
                            }
                        }
                        break;
                    case 6:
                        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                            //ATTACK OR RETREAT, COUNTER OPPONENT
                            action = (short) (randomInt(probThresh) == 1 ? 7 + randomInt(2 * offerThresh) : (randomInt(probThresh / 2) == 1 ? 3 : 0));
                        } else {
                            if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) >= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + 8 * distThresh) {
                                //ADVANCE
                                action = (short) (randomInt(probThresh) == 1 ? 8 + randomInt(offerThresh) : 0);
                            } else {
                                //ADVANCE OR RETREAT
                                action = (short) (randomInt(2) == 1 ? 3 : 9);
                            }
                        }
                        break;
                    case 7:
                        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                            //ATTACK OR RETREAT, COUNTER OPPONENT
                            action = (short) (randomInt(probThresh) == 1 ? 7 + randomInt(2 * offerThresh) : (randomInt(probThresh / 2) == 1 ? 3 : 9));
                        } else {
                            if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) >= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + 8 * distThresh) {
                                //ADVANCE
                                action = (short) (randomInt(probThresh) == 1 ? 8 + randomInt(offerThresh) : 0);
                            } else {
                                //ADVANCE OR RETREAT
                                action = (short) (randomInt(2) == 1 ? 3 : 9);
                            }
                        }
                        break;
                    case 8:
                        action = (short) (randomInt(3 * probThresh) == 1 ? 10 : 9);
                        break;
                    case 9:
                    case 10:
                    case 11:
                        //ADVANCE OR RETREAT
                        action = (short) (randomInt(2) == 1 ? (fighterStats[fighter][6] == 0 ? 1 : 2) : 0);
                        break;
                }
                break;
            case 2:
            case 3:
                switch (fighterStats[opponent(fighter)][2]) {
                    case 0:
                        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                            //OFFENSE
                            action = (short) (randomInt(2 * probThresh) == 1 ? 3 + randomInt(offerThresh) : randomInt(probThresh) == 1 ? 6 + randomInt(offerThresh + 1) : randomInt(probThresh) == 1 ? (fighterStats[fighter][6] == 0 ? 1 : 2) : 0);
                        } else {
                            if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) >= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + 8 * distThresh) {
                                //ADVANCE
                                action = (short) (randomInt(probThresh) == 1 ? (fighterStats[fighter][6] == 0 ? 2 : 1) : (randomInt(probThresh) == 1 ? 6 : 0));
                            } else {
                                //RETREAT
                                action = (short) (randomInt(probThresh) == 1 ? 0 : (fighterStats[fighter][6] == 0 ? 2 : 1));
                            }
                        }
                        break;
                    case 1:
                        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                            //OFFENSE
                            action = (short) (randomInt(probThresh) == 1 ? 4 + randomInt(offerThresh) : 0);
                        } else {
                            //ADVANCE BEHIND OPPONENT
                            if (fighterStats[fighter][6] == 0) {
                                action = (short) (randomInt(probThresh) == 1 ? 0 : (fighterStats[opponent(fighter)][2] == 2 ? 1 : 2));
                            } else {
                                action = (short) (randomInt(probThresh) == 1 ? 0 : (fighterStats[opponent(fighter)][2] == 2 ? 2 : 1));
                            }
                        }
                        break;
                    case 2:
                        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                            //OFFENSE
                            action = (short) (randomInt(probThresh) == 1 ? 4 + randomInt(offerThresh) : 0);
                        } else {
                            //ADVANCE BEHIND OPPONENT
                            if (fighterStats[fighter][6] == 0) {
                                action = (short) (randomInt(probThresh) == 1 ? 0 : (fighterStats[opponent(fighter)][2] == 2 ? 2 : 1));
                            } else {
                                action = (short) (randomInt(probThresh) == 1 ? 0 : (fighterStats[opponent(fighter)][2] == 2 ? 1 : 2));
                            }
                        }
                        break;
                    case 3:
                        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                            //OFFENSE OR RETREAT, COUNTER OPPONENT
                            action = (short) (randomInt(probThresh) == 1 ? (randomInt(probThresh) == 1 ? 6 + randomInt(offerThresh) : (fighterStats[fighter][6] == 0 ? 1 : 2)) : 0);
                        } else {
                            if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) >= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + 8 * distThresh) {
                                //ADVANCE
                                action = (short) (randomInt(probThresh) == 1 ? (fighterStats[fighter][6] == 0 ? 1 : 2) : 0);
                            } else {
                                //ADVANCE OR RETREAT
                                action = (short) (randomInt(probThresh) == 1 ? (fighterStats[fighter][6] == 0 ? 1 : 2) : (fighterStats[fighter][6] == 0 ? 2 : 1));
                            }
                        }
                        break;
                    case 4:
                    case 5:
                        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                            //ATTACK OR RETREAT, COUNTER OPPONENT
                            action = (short) (randomInt(probThresh) == 1 ? 6 + randomInt(offerThresh) : (randomInt(probThresh) == 1 ? 3 : (fighterStats[fighter][6] == 0 ? 1 : 2)));
                        } else {
                            if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) >= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + 8 * distThresh) {
                                //ADVANCE
                                action = (short) (randomInt(probThresh) == 1 ? 6 : (randomInt(probThresh) == 1 ? 9 : (fighterStats[fighter][6] == 0 ? 2 : 1)));
                            } else {
                                //ADVANCE OR RETREAT
                                action = (short) (randomInt(probThresh) == 1 ? (6 + randomInt(offerThresh + 1)) : (randomInt(4 * probThresh) == 1 ? 11 : 9));
                            }
                        }
                        break;
                    case 6:
                        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                            //ATTACK OR RETREAT, COUNTER OPPONENT
                            action = (short) (randomInt(probThresh) == 1 ? 6 + randomInt(2 * offerThresh) : (fighterStats[fighter][6] == 0 ? 3 : 0));
                        } else {
                            if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) >= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + 8 * distThresh) {
                                //ADVANCE
                                action = (short) (randomInt(probThresh) == 1 ? 9 : (randomInt(probThresh) == 1 ? 3 : 0));
                            } else {
                                //ADVANCE OR RETREAT
                                action = (short) (randomInt(probThresh) == 1 ? 3 : 9);
                            }
                        }
                        break;
                    case 7:
                    case 8:
                        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                            //ATTACK OR RETREAT, COUNTER OPPONENT
                            action = (short) (randomInt(probThresh) == 1 ? 6 + randomInt(offerThresh + 1) : (fighterStats[fighter][6] == 0 ? 3 : 9));
                        } else {
                            if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) >= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + 8 * distThresh) {
                                //ADVANCE
                                action = (short) (randomInt(probThresh) == 1 ? 9 : (randomInt(probThresh) == 1 ? 3 : 0));
                            } else {
                                //ADVANCE OR RETREAT
                                action = (short) (randomInt(probThresh) == 1 ? 3 : 9);
                            }
                        }
                        break;
                    case 9:
                        //ATTACK OR RETREAT, COUNTER OPPONENT
                        action = (short) (randomInt(probThresh) == 1 ? (fighterStats[fighter][6] == 0 ? 2 : 1) : 6);
                        break;
                    case 10:
                    case 11:
                        //ADVANCE OR RETREAT
                        action = (short) (randomInt(probThresh) == 1 ? (fighterStats[fighter][6] == 0 ? 1 : 2) : 0);
                        break;
                }
                break;
            case 4:
            case 5:
                switch (fighterStats[opponent(fighter)][2]) {
                    case 0:
                        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                            //ATTACK OR RETREAT, COUNTER OPPONENT
                            action = (short) (randomInt(2 * probThresh) == 1 ? 3 + randomInt(offerThresh) : (randomInt(probThresh) == 1 ? 5 + randomInt(offerThresh) : (randomInt(probThresh) == 1 ? (fighterStats[fighter][6] == 0 ? 2 : 1) : 0)));
                        } else {
                            if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) >= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + 8 * distThresh) {
                                //ADVANCE
                                action = (short) (randomInt(probThresh) == 1 ? (fighterStats[fighter][6] == 0 ? 2 : 1) : 0);
                            } else {
                                //ADVANCE OR RETREAT
                                action = (short) (randomInt(probThresh) == 1 ? 0 : (fighterStats[fighter][6] == 0 ? 2 : 1));
                            }
                        }
                        break;
                    case 1:
                    case 2:
                        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                            //ATTACK OR RETREAT, COUNTER OPPONENT
                            action = (short) (randomInt(2 * probThresh) == 1 ? 3 : (randomInt(probThresh) == 1 ? 4 + randomInt(offerThresh) : (randomInt(probThresh) == 1 ? (fighterStats[fighter][6] == 0 ? 2 : 1) : 0)));
                        } else {
                            if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) >= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + 8 * distThresh) {
                                //ADVANCE
                                action = (short) (randomInt(probThresh) == 1 ? 0 : (fighterStats[opponent(fighter)][2] == 2 ? 2 : 1));
                            } else {
                                //ATTACK OR WAIT
                                action = (short) (randomInt(probThresh) == 1 ? randomInt(offerThresh) + 5 : 0);
                            }
                        }
                        break;
                    case 3:
                        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                            //ATTACK OR WAIT, COUNTER OPPONENT
                            action = (short) (randomInt(probThresh) == 1 ? 6 + randomInt(offerThresh) : 0);
                        } else {
                            if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) >= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + 8 * distThresh) {
                                //ADVANCE
                                action = (short) (randomInt(probThresh) == 1 ? (fighterStats[fighter][6] == 0 ? 2 : 1) : (randomInt(probThresh) == 1 ? 6 : 0));
                            } else {
                                //ADVANCE OR RETREAT
                                action = (short) (randomInt(probThresh) == 1 ? (fighterStats[fighter][6] == 0 ? 1 : 2) : (fighterStats[fighter][6] == 0 ? 2 : 1));
                            }
                        }
                        break;
                    case 4:
                    case 5:
                        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                            //ATTACK OR WAIT, COUNTER OPPONENT
                            action = (short) (randomInt(probThresh / 2) == 1 ? 4 + randomInt(2 * offerThresh) : (randomInt(probThresh) == 1 ? 6 + randomInt(offerThresh) : 0));
                        } else {
                            if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) >= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + 8 * distThresh) {
                                //ADVANCE OR RETREAT
                                action = (short) (randomInt(probThresh) == 1 ? 0 : (fighterStats[opponent(fighter)][6] == 0 ? 2 : 1));
                            } else {
                                //ATTACK, ADVANCE OR RETREAT
                                action = (short) (randomInt(probThresh) == 1 ? 6 : (fighterStats[opponent(fighter)][6] == 0 ? 1 : 2));
                            }
                        }
                        break;
                    case 6:
                        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                            //ATTACK OR BLOCK, COUNTER OPPONENT
                            action = (short) (randomInt(probThresh) == 1 ? 7 + randomInt(offerThresh) : (randomInt(probThresh) == 1 ? 3 : 0));
                        } else {
                            if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) >= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + 8 * distThresh) {
                                //ATTACK OR WAIT
                                action = (short) (randomInt(probThresh) == 1 ? 8 + randomInt(offerThresh) : 0);
                            } else {
                                //BLOCK OR ATTACK
                                action = (short) (randomInt(2) == 1 ? 3 : (randomInt(2) == 1 ? 6 : 9));
                            }
                        }
                        break;
                    case 7:
                        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                            //ATTACK OR BLOCK, COUNTER OPPONENT
                            action = (short) (randomInt(probThresh) == 1 ? 6 + randomInt(offerThresh + 1) : (randomInt(probThresh) == 1 ? 3 : 9));
                        } else {
                            if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) >= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + 8 * distThresh) {
                                //ATTACK OR WAIT
                                action = (short) (randomInt(probThresh) == 1 ? 8 + randomInt(offerThresh) : 0);
                            } else {
                                //BLOCK OR ATTACK
                                action = (short) (randomInt(2) == 1 ? 3 : (randomInt(offerThresh) == 1 ? 6 : 9));
                            }
                        }
                        break;
                    case 8:
                        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                            //ATTACK OR BLOCK, COUNTER OPPONENT
                            action = (short) (randomInt(probThresh) == 1 ? 6 + randomInt(offerThresh + 1) : (randomInt(probThresh) == 1 ? 3 : 9));
                        } else {
                            if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) >= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + 8 * distThresh) {
                                //ATTACK
                                action = (short) (randomInt(probThresh) == 1 ? 8 + randomInt(offerThresh) : 9);
                            } else {
                                //BLOCK OR ATTACK
                                action = (short) (randomInt(2) == 1 ? 3 : (randomInt(offerThresh) == 1 ? 6 : 9));
                            }
                        }
                        break;
                    case 9:
                    case 10:
                    case 11:
                        //ADVANCE OR RETREAT
                        action = (short) (randomInt(2) == 1 ? (fighterStats[fighter][6] == 0 ? 1 : 2) : 0);
                        break;
                }
                break;
        }

        if (fighterStats[fighter][11] > 0) {

            if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                switch (fighterStats[fighter][6]) {
                    case 0:
                        //AVOID BORDER WHILE RECUPERATING AND ADVANCE TOWARDS THE OPPONENT
                        if (fighterStats[fighter][0] + offsetX <= 10) {
                            action = (short) ((randomInt(3) == 1) ? (6 + randomInt(2)) : (randomInt(3) == 1 ? 3 : (4 + randomInt(2))));
                        }
                        break;
                    case 8192:
                        //AVOID BORDER WHILE RECUPERATING AND ADVANCE TOWARDS THE OPPONENT
                        if (fighterStats[fighter][0] >= stageWidth - 10) {
                            action = (short) ((randomInt(3) == 1) ? (6 + randomInt(2)) : (randomInt(3) == 1 ? 3 : (4 + randomInt(2))));
                        }
                        break;
                }
            }
        }

        //CHECK IF FIGHTERS ARE TOO FAR FROM EACH OTHER
        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) >= 176) {
            action = (short) ((fighterStats[fighter][6] == 0) ? 2 : 1);
        }

        if (fighterStats[opponent(fighter)][7] == 1) {
            return;
        }

        //DOUBLE BLOCK
        if (action == 3) {
            fighterStats[fighter][23] = (short) ((fighterStats[fighter][23] == 0) ? (1 + randomInt(3)) : fighterStats[fighter][23]);
        }

        if (fighterStats[fighter][2] == 0) {
            if (action >= 10) {
                if (fighterStats[fighter][12] == 30) {
                    //START QUADRANT COMPUTATION
                    fighterStats[fighter][7] = 1;
                    fighterStats[fighter][8] = 0;
                    fighterStats[fighter][9] = fighterStats[opponent(fighter)][0];
                    fighterStats[fighter][19] = 1;
                    //CONSUME HIT OPPORTUNITY
                    fighterStats[fighter][12] -= 30;
                } else {
                    //COMBO ATTACKS REQUIRE AN EXTRA HIT OPPORTUNITY
                    fighterStats[fighter][2] = 7;
                }
            } else {
                if (action == 8) {
                    if (fighterStats[fighter][12] >= 10) {
                        //PROCEED ONLY ENOUGH CHANCE
                        fighterStats[fighter][2] = 8;
                        //CONSUME HIT OPPORTUNITY
                        fighterStats[fighter][12] -= 10;
                    } else {
                        fighterStats[fighter][2] = 6;
                    }
                } else {
                    if (action == 1) {
                        //RUNNING FORWARD
                        fighterStats[fighter][2] = (short) (fighterStats[fighter][6] == 0 ? (fighterStats[opponent(fighter)][2] > 3 && fighterStats[opponent(fighter)][2] < 10 ? 2 : 1) : 1);
                    } else {
                        if (action == 2) {
                            //RUNNING BACK
                            fighterStats[fighter][2] = (short) (fighterStats[fighter][6] == 8192 ? (fighterStats[opponent(fighter)][2] > 3 && fighterStats[opponent(fighter)][2] < 10 ? 1 : 2) : 2);
                        } else {
                            fighterStats[fighter][2] = action;
                            // Actions 4 to 9 stamp [13] with the time since startTime. onAttack
                            // fires for all of them, but playAttackSound fires only for 4 to 8.
                            // Both calls are skipped with music off. musicPlayer starts null, so it
                            // has to be assigned before a match with music on reaches here.
                            if (action > 3 && action < 10) {
                                fighterStats[fighter][13] = (int) (currentTime() - startTime);
                                if (!musicOff) {
                                    musicPlayer.onAttack();
                                    if (action > 3 && action < 9) {
                                        musicPlayer.playAttackSound();
                                    }
                                }
                            } else {
                                fighterStats[fighter][13] = 500000;
                            }
                        }
                    }
                }
            }
            fighterStats[fighter][3] = 0;
            fighterStats[fighter][22] = 1;
            fighterStats[fighter][19] = 0;
        }
    }
    //</editor-fold>


/**
 * Fight screen. Each fighter is one int row in fighterStats, and run() executes on the thread made by
 * startGameThread.
 */

    // Resolves contact between the two fighters. Column 14 selects the hit box:
    // 0 uses the body box, 1 uses the separate box stored in columns 15-18.
    protected void resolveCollisions() {
        switch (fighterStats[playerIndex][14]) {
            case 0:
                switch (fighterStats[opponentIndex][14]) {
                    case 0:
                        // Body box left = offsetX + x, minus the width when column 6 is not 0; top
                        // = y - height. Example: offsetX -88, x 100, width 30, facing 1 gives left
                        // -18; y 164 with height 60 gives top 104.
                        if (intersects((short) (offsetX + (fighterStats[playerIndex][6] == 0 ? fighterStats[playerIndex][0] : fighterStats[playerIndex][0] - fighterStats[playerIndex][4])), (short) (fighterStats[playerIndex][1] - fighterStats[playerIndex][5]),
                                (short) fighterStats[playerIndex][4], (short) fighterStats[playerIndex][5],
                                (short) (offsetX + (fighterStats[opponentIndex][6] == 0 ? fighterStats[opponentIndex][0] : fighterStats[opponentIndex][0] - fighterStats[opponentIndex][4])),
                                (short) (fighterStats[opponentIndex][1] - fighterStats[opponentIndex][5]), (short) fighterStats[opponentIndex][4], (short) fighterStats[opponentIndex][5])) {
                            if (fighterStats[playerIndex][13] < fighterStats[opponentIndex][13]) {
                                if (fighterStats[playerIndex][2] >= 4 && fighterStats[playerIndex][2] < 9) {
                                    if (fighterStats[opponentIndex][2] < 9) {
                                        if (fighterStats[playerIndex][2] >= fighterStats[opponentIndex][2]) {
                                            applyHit(playerIndex);
                                            setAction(opponentIndex, fighterStats[playerIndex][2] < 6 ? fighterStats[opponentIndex][1] < groundY ? 11 : 10 : 11, 0, 0, fighterStats[playerIndex][7] == 1 ? 1 : 0,
                                                    0, 0);
                                            setAction(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                        } else {
                                            applyHit(playerIndex);
                                            applyHit(opponentIndex);
                                            setAction(opponentIndex, fighterStats[opponentIndex][1] < groundY ? 11 : 10, 0, 0, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                            setAction(playerIndex, fighterStats[playerIndex][1] < groundY ? 11 : 10, 0, 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                        }
                                    } else if (fighterStats[opponentIndex][2] == 9) {
                                        setAction(playerIndex, 0, 0, 0, 0, 2, 0);
                                        fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == 0 ? -5 : 5;
                                    }
                                } else if (fighterStats[playerIndex][2] == 9) {
                                    setAction(opponentIndex, 0, 0, 0, 0, 2, 0);
                                    fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == 0 ? -5 : 5;
                                } else if (fighterStats[playerIndex][2] >= 0 && fighterStats[playerIndex][2] < 4 && fighterStats[opponentIndex][2] >= 4 && fighterStats[opponentIndex][2] < 9) {
                                    if (fighterStats[opponentIndex][2] >= fighterStats[playerIndex][2]) {
                                        applyHit(opponentIndex);
                                        setAction(playerIndex, fighterStats[opponentIndex][2] < 6 ? fighterStats[playerIndex][1] < groundY ? 11 : 10 : 11, 0, 0, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 0,
                                                0);
                                        setAction(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 0, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                    } else {
                                        applyHit(playerIndex);
                                        applyHit(opponentIndex);
                                        setAction(opponentIndex, fighterStats[opponentIndex][1] < groundY ? 11 : 10, 0, 1, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                        setAction(playerIndex, fighterStats[playerIndex][1] < groundY ? 11 : 10, 0, 1, fighterStats[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                    }
                                }
                            } else if (fighterStats[opponentIndex][13] < fighterStats[playerIndex][13]) {
                                if (fighterStats[opponentIndex][2] >= 4 && fighterStats[opponentIndex][2] < 9) {
                                    if (fighterStats[playerIndex][2] < 9) {
                                        if (fighterStats[opponentIndex][2] >= fighterStats[playerIndex][2]) {
                                            applyHit(opponentIndex);
                                            setAction(playerIndex, fighterStats[opponentIndex][2] < 6 ? fighterStats[playerIndex][1] < groundY ? 11 : 10 : 11, 0, 0, fighterStats[opponentIndex][7] == 1 ? 1 : 0,
                                                    0, 0);
                                            setAction(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 0, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                        } else {
                                            applyHit(playerIndex);
                                            applyHit(opponentIndex);
                                            setAction(opponentIndex, fighterStats[opponentIndex][1] < groundY ? 11 : 10, 0, 0, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                            setAction(playerIndex, fighterStats[playerIndex][1] < groundY ? 11 : 10, 0, 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                        }
                                    } else if (fighterStats[playerIndex][2] == 9) {
                                        setAction(opponentIndex, 0, 0, 0, 0, 2, 0);
                                        fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == 0 ? -5 : 5;
                                    }
                                } else if (fighterStats[opponentIndex][2] == 9) {
                                    setAction(playerIndex, 0, 0, 0, 0, 2, 0);
                                    fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == 0 ? -5 : 5;
                                } else if (fighterStats[opponentIndex][2] >= 0 && fighterStats[opponentIndex][2] < 4 && fighterStats[playerIndex][2] >= 4 && fighterStats[playerIndex][2] < 9) {
                                    applyHit(playerIndex);
                                    setAction(opponentIndex, fighterStats[playerIndex][2] < 6 ? fighterStats[opponentIndex][1] < groundY ? 11 : 10 : 11, 0, 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setAction(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                }
                            } else if (fighterStats[opponentIndex][13] == fighterStats[playerIndex][13]) {
                                if (fighterStats[playerIndex][2] >= 4 && fighterStats[playerIndex][2] < 9) {
                                    if (fighterStats[opponentIndex][2] < 4) {
                                        applyHit(playerIndex);
                                        setAction(opponentIndex, fighterStats[playerIndex][2] < 6 ? fighterStats[opponentIndex][1] < groundY ? 11 : 10 : 11, 0, 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 0,
                                                0);
                                        setAction(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                    } else if (fighterStats[opponentIndex][2] >= 4 && fighterStats[opponentIndex][2] < 9) {
                                        applyHit(playerIndex);
                                        applyHit(opponentIndex);
                                        setAction(opponentIndex, fighterStats[opponentIndex][1] < groundY ? 11 : 10, 0, 0, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                        setAction(playerIndex, fighterStats[playerIndex][1] < groundY ? 11 : 10, 0, 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                    }
                                } else if (fighterStats[playerIndex][2] < 4) {
                                    if (fighterStats[opponentIndex][2] < 4) {
                                        fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == 0 ? -5 : 5;
                                        fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == 0 ? -5 : 5;
                                    } else if (fighterStats[opponentIndex][2] >= 4 && fighterStats[opponentIndex][2] < 9) {
                                        applyHit(opponentIndex);
                                        setAction(playerIndex, fighterStats[opponentIndex][2] < 6 ? fighterStats[playerIndex][1] < groundY ? 11 : 10 : 11, 0, 0, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 0,
                                                0);
                                        setAction(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 0, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                    }
                                }
                            }
                        }
                        break;
                    case 1:
                        if (intersects((short) (offsetX + (fighterStats[playerIndex][6] == 0 ? fighterStats[playerIndex][0] : fighterStats[playerIndex][0] - fighterStats[playerIndex][4])), (short) (fighterStats[playerIndex][1] - fighterStats[playerIndex][5]),
                                (short) fighterStats[playerIndex][4], (short) fighterStats[playerIndex][5], (short) fighterStats[opponentIndex][15], (short) fighterStats[opponentIndex][16],
                                (short) fighterStats[opponentIndex][17], (short) fighterStats[opponentIndex][18])) {
                            if (fighterStats[playerIndex][13] <= fighterStats[opponentIndex][13]) {
                                if (fighterStats[playerIndex][2] > 3 && fighterStats[playerIndex][2] < 9) {
                                    applyHit(opponentIndex);
                                    setAction(playerIndex, 11, 0, 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setAction(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 1, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                    break;
                                }
                                if (fighterStats[playerIndex][2] == 9) {
                                    setAction(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 1, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 2, 0);
                                    fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == 0 ? -5 : 5;
                                    break;
                                }
                                if (fighterStats[playerIndex][2] >= 0 && fighterStats[playerIndex][2] < 4) {
                                    applyHit(opponentIndex);
                                    setAction(playerIndex, 11, 0, 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setAction(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 1, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                }
                                break;
                            }
                            if (fighterStats[playerIndex][13] > fighterStats[opponentIndex][13]) {
                                if (fighterStats[playerIndex][2] < 9) {
                                    applyHit(opponentIndex);
                                    setAction(playerIndex, 11, 0, 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setAction(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 1, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                } else if (fighterStats[playerIndex][2] == 9) {
                                    setAction(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 0, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 2, 0);
                                    fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == 0 ? -5 : 5;
                                }
                            }
                            break;
                        }
                        if (intersects((short) (offsetX + (fighterStats[playerIndex][6] == 0 ? fighterStats[playerIndex][0] : fighterStats[playerIndex][0] - fighterStats[playerIndex][4])), (short) (fighterStats[playerIndex][1] - fighterStats[playerIndex][5]),
                                (short) fighterStats[playerIndex][4], (short) fighterStats[playerIndex][5],
                                (short) (offsetX + (fighterStats[opponentIndex][6] == 0 ? fighterStats[opponentIndex][0] : fighterStats[opponentIndex][0] - fighterStats[opponentIndex][4])),
                                (short) (fighterStats[opponentIndex][1] - fighterStats[opponentIndex][5]), (short) fighterStats[opponentIndex][4], (short) fighterStats[opponentIndex][5])) {
                            if (fighterStats[playerIndex][2] > 3 && fighterStats[playerIndex][2] < 9) {
                                applyHit(playerIndex);
                                setAction(opponentIndex, 11, 0, 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                setAction(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 1, fighterStats[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                            } else if (fighterStats[playerIndex][2] != 9 && fighterStats[playerIndex][2] >= 0 && fighterStats[playerIndex][2] < 4) {
                                fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == 0 ? -5 : 5;
                                fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == 0 ? -5 : 5;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (fighterStats[opponentIndex][14]) {
                    case 0:
                        if (intersects((short) fighterStats[playerIndex][15], (short) fighterStats[playerIndex][16], (short) fighterStats[playerIndex][17], (short) fighterStats[playerIndex][18],
                                (short) (offsetX + (fighterStats[opponentIndex][6] == 0 ? fighterStats[opponentIndex][0] : fighterStats[opponentIndex][0] - fighterStats[opponentIndex][4])),
                                (short) (fighterStats[opponentIndex][1] - fighterStats[opponentIndex][5]), (short) fighterStats[opponentIndex][4], (short) fighterStats[opponentIndex][5])) {
                            if (fighterStats[opponentIndex][13] <= fighterStats[playerIndex][13]) {
                                if (fighterStats[opponentIndex][2] < 9) {
                                    applyHit(playerIndex);
                                    setAction(opponentIndex, 11, 0, 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setAction(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 1, fighterStats[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                    break;
                                }
                                if (fighterStats[opponentIndex][2] == 9) {
                                    setAction(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 1, fighterStats[playerIndex][7] == 1 ? 1 : 0, 2, 0);
                                    fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == 0 ? -5 : 5;
                                }
                                break;
                            }
                            if (fighterStats[playerIndex][13] < fighterStats[opponentIndex][13]) {
                                if (fighterStats[opponentIndex][2] < 9) {
                                    applyHit(playerIndex);
                                    setAction(opponentIndex, 11, 0, 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setAction(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 1, fighterStats[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                } else if (fighterStats[opponentIndex][2] == 9) {
                                    setAction(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 1, fighterStats[playerIndex][7] == 1 ? 1 : 0, 2, 0);
                                    fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == 0 ? -5 : 5;
                                }
                            }
                            break;
                        }
                        if (intersects((short) (offsetX + (fighterStats[playerIndex][6] == 0 ? fighterStats[playerIndex][0] : fighterStats[playerIndex][0] - fighterStats[playerIndex][4])), (short) (fighterStats[playerIndex][1] - fighterStats[playerIndex][5]),
                                (short) fighterStats[playerIndex][4], (short) fighterStats[playerIndex][5],
                                (short) (offsetX + (fighterStats[opponentIndex][6] == 0 ? fighterStats[opponentIndex][0] : fighterStats[opponentIndex][0] - fighterStats[opponentIndex][4])),
                                (short) (fighterStats[opponentIndex][1] - fighterStats[opponentIndex][5]), (short) fighterStats[opponentIndex][4], (short) fighterStats[opponentIndex][5])) {
                            if (fighterStats[opponentIndex][2] > 3 && fighterStats[opponentIndex][2] < 9) {
                                applyHit(opponentIndex);
                                setAction(playerIndex, 11, 0, 0, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 0, 0);
                                setAction(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 1, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                            } else if (fighterStats[opponentIndex][2] != 9 && fighterStats[opponentIndex][2] >= 0 && fighterStats[opponentIndex][2] < 4) {
                                fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == 0 ? -5 : 5;
                            }
                        }
                        break;
                    case 1:
                        if (intersects((short) fighterStats[playerIndex][15], (short) fighterStats[playerIndex][16], (short) fighterStats[playerIndex][17], (short) fighterStats[playerIndex][18], (short) fighterStats[opponentIndex][15],
                                (short) fighterStats[opponentIndex][16], (short) fighterStats[opponentIndex][17], (short) fighterStats[opponentIndex][18])) {
                            setAction(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 1, 0, 1, 0);
                            setAction(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 1, 0, 1, 0);
                            fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == 0 ? -5 : 5;
                            fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == 0 ? -5 : 5;
                            break;
                        }
                        if (intersects((short) fighterStats[playerIndex][15], (short) fighterStats[playerIndex][16], (short) fighterStats[playerIndex][17], (short) fighterStats[playerIndex][18],
                                (short) (offsetX + (fighterStats[opponentIndex][6] == 0 ? fighterStats[opponentIndex][0] : fighterStats[opponentIndex][0] - fighterStats[opponentIndex][4])),
                                (short) (fighterStats[opponentIndex][1] - fighterStats[opponentIndex][5]), (short) fighterStats[opponentIndex][4], (short) fighterStats[opponentIndex][5])) {
                            applyHit(playerIndex);
                            setAction(opponentIndex, 11, 0, 0, fighterStats[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                            setAction(playerIndex, fighterStats[playerIndex][2], fighterStats[playerIndex][3], 1, fighterStats[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                            break;
                        }
                        if (intersects((short) (offsetX + (fighterStats[playerIndex][6] == 0 ? fighterStats[playerIndex][0] : fighterStats[playerIndex][0] - fighterStats[playerIndex][4])), (short) (fighterStats[playerIndex][1] - fighterStats[playerIndex][5]),
                                (short) fighterStats[playerIndex][4], (short) fighterStats[playerIndex][5], (short) fighterStats[opponentIndex][15], (short) fighterStats[opponentIndex][16],
                                (short) fighterStats[opponentIndex][17], (short) fighterStats[opponentIndex][18])) {
                            applyHit(opponentIndex);
                            setAction(playerIndex, 11, 0, 0, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 0, 0);
                            setAction(opponentIndex, fighterStats[opponentIndex][2], fighterStats[opponentIndex][3], 1, fighterStats[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                            break;
                        }
                        if (intersects((short) (offsetX + (fighterStats[playerIndex][6] == 0 ? fighterStats[playerIndex][0] : fighterStats[playerIndex][0] - fighterStats[playerIndex][4])), (short) (fighterStats[playerIndex][1] - fighterStats[playerIndex][5]),
                                (short) fighterStats[playerIndex][4], (short) fighterStats[playerIndex][5],
                                (short) (offsetX + (fighterStats[opponentIndex][6] == 0 ? fighterStats[opponentIndex][0] : fighterStats[opponentIndex][0] - fighterStats[opponentIndex][4])),
                                (short) (fighterStats[opponentIndex][1] - fighterStats[opponentIndex][5]), (short) fighterStats[opponentIndex][4], (short) fighterStats[opponentIndex][5])) {
                            fighterStats[opponentIndex][0] += fighterStats[opponentIndex][6] == 0 ? -5 : 5;
                            fighterStats[playerIndex][0] += fighterStats[playerIndex][6] == 0 ? -5 : 5;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    protected void setAction(short fighter, int action, int frame, int boxMode, int knockFlag, int hitState, int extra) {
        fighterStats[fighter][2] = (short) action;
        fighterStats[fighter][3] = (short) frame;
        fighterStats[fighter][14] = (short) boxMode;
        fighterStats[fighter][19] = (short) knockFlag;
        fighterStats[fighter][20] = (short) hitState;
        fighterStats[fighter][22] = (short) extra;
        // push both fighters apart
        fighterStats[fighter][0] += fighterStats[fighter][6] == 0 ? -3 : 3;
        // opponent is evaluated twice, and the row it names moves against its own facing, not
        // against the fighter's.
        fighterStats[opponent(fighter)][0] += fighterStats[opponent(fighter)][6] == 0 ? -3 : 3;
    }

    // Rectangle overlap test; each box is given as x, y, width, height.
    protected boolean intersects(short x1, short y1, short w1, short h1, short x2, short y2, short w2, short h2) {
        return x1 + w1 >= x2 && x1 <= x2 + w2 && y1 + h1 >= y2 && y1 <= y2 + h2;
    }

    protected void startGameThread() {
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Requires every array cleared below, including stageOpponents, to be non-null, and fighterCount
     * to be set. Otherwise the first .length throws NullPointerException. inputEnabled is cleared first
     * and set only after the last array is rebuilt.
     */
    protected void resetToMenu() {
        inputEnabled = false;
        stopped = false;
        frameDelay = 80;
        groundY = 164;
        stage = 0;
        level = 0;
        for (short i = 0; i < images.length; i++) {
            images[i] = null;
        }
        images = new Image[12];
        // This offset is added to every body box x in resolveCollisions.
        offsetX = -88;
        stageWidth = 704;
        menuIndex = 0;
        scrollDirection = 1;
        menuItemCount = 8;
        busy = false;
        finished = false;
        scene = SCENE_LOGO;
        mode = MODE_SINGLE;
        roundState = 0;
        lastKey = 0;
        keyHeld = false;
        comboMatched = false;
        frameStart = 0L;
        for (short i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }
        sprites = new Image[fighterCount][21];
        for (short i = 0; i < fighterStats.length; i++) {
            fighterStats[i] = null;
        }
        fighterStats = new int[fighterCount][26];
        playerIndex = 0;
        opponentIndex = 5;
        for (short i = 0; i < animationSeqs.length; i++) {
            animationSeqs[i] = null;
        }
        animationSeqs = new byte[fighterCount][][];
        for (short i = 0; i < frameData.length; i++) {
            frameData[i] = null;
        }
        frameData = new byte[fighterCount][][][];
        score = 0;
        frameTime = 0L;
        frameIndex = 0;
        timeLeft = 0;
        infoPage = 0;
        for (short i = 0; i < stageOpponents.length; i++) {
            stageOpponents[i] = -1;
        }
        startTime = 0L;
        pauseStartTime = 0L;
        pulseCounter = 0;
        backgroundImage = null;
        sparkImage = null;
        for (short i = 0; i < digitImages.length; i++) {
            digitImages[i] = null;
        }
        digitImages = new Image[10];
        for (short i = 0; i < icons.length; i++) {
            icons[i] = null;
        }
        icons = new Image[2 * fighterCount];
        inputEnabled = true;
    }



	protected void resetGame() {
		// Release the previous match resources, reload them and reset the gameplay buffers.
		inputEnabled = false;
		for (short i = 0; i < this.images.length; i += 1) {

			this.images[i] = null;
		}

		for (short i = 0; i < this.sprites.length; i += 1) {

			this.sprites[i] = null;
		}

		for (short i = 0; i < this.fighterStats.length; i += 1) {

			this.fighterStats[i] = null;
		}

		for (short i = 0; i < this.animationSeqs.length; i += 1) {

			this.animationSeqs[i] = null;
		}

		for (short i = 0; i < this.frameData.length; i += 1) {

			this.frameData[i] = null;
		}

		for (short i = 0; i < this.icons.length; i += 1) {

			this.icons[i] = null;
		}

		for (short i = 0; i < this.digitImages.length; i += 1) {

			this.digitImages[i] = null;
		}

		this.sparkImage = null;
		this.backgroundImage = null;
		this.sprites = new Image[this.fighterCount][35];
		this.sprites[opponentIndex] = loadImages((byte) opponentIndex);
		this.sprites[playerIndex] = loadImages((byte) playerIndex);
		this.images = loadImages((byte) (6 + mod(stage, 3)));
		this.icons = loadImages((byte) 11);
		this.digitImages = loadImages((byte) 12);
		this.sparkImage = loadFirstImage(15);
		this.animationSeqs = new byte[this.fighterCount][][];
		this.frameData = new byte[this.fighterCount][][][];
		this.initMoveTables();
		this.fighterStats = new int[this.fighterCount][26];
		int s;
		for (s = 0; s < this.fighterCount; s += 1) {

			int j = 0;

			while (j < this.fighterStats[s].length) {

				this.fighterStats[s][j] = 0;
				j += 1;
			}
		}

		this.level = 0;
		this.score += this.stage * 1000;
		this.frameIndex = 0;
		this.keyHeld = false;
		this.updateRound();
		this.processing = false;
		this.inputEnabled = true;
	}

	protected void updateRound() {
		// Advance to the next round and reset fighter state.
		this.frameIndex = 0;
		this.roundState = 0;
		this.timeLeft = 0;
		this.level += 1;
		this.offsetX = (short) (-(this.stageWidth - 176) / 2);
		this.fighterStats[this.playerIndex][0] = (short) ((this.stageWidth - 176) / 2 + 12);
		this.fighterStats[this.playerIndex][1] = this.groundY;
		this.fighterStats[this.playerIndex][2] = 0;
		this.fighterStats[this.playerIndex][3] = 0;
		this.fighterStats[this.playerIndex][6] = 0;
		this.fighterStats[this.playerIndex][11] = 100;
		this.fighterStats[this.playerIndex][24] = 0;
		this.fighterStats[this.opponentIndex][0] = (short) ((this.stageWidth + 176) / 2 - 12);
		this.fighterStats[this.opponentIndex][1] = this.groundY;
		this.fighterStats[this.opponentIndex][2] = 0;
		this.fighterStats[this.opponentIndex][3] = 0;
		this.fighterStats[this.opponentIndex][6] = 8192;
		this.fighterStats[this.opponentIndex][11] = 100;
		this.fighterStats[this.opponentIndex][24] = 0;
		if (this.fighterStats[this.playerIndex][25] >= 2) {

			this.stage += 1;
			// Reaching stage 5 sets scene 12 instead of picking a new opponent.
			if (this.stage >= 5) {

				this.scene = SCENE_CLEAR;
			} else {

				this.chooseOpponent();
				this.scene = SCENE_INIT;
				this.busy = true;
			}
		} else if (this.fighterStats[this.opponentIndex][25] >= 2) {

			this.onMatchLost();
		}
	}

	/**
	 * The opponent has won two rounds: the match is lost and, as with 返回菜单, the game goes back to
	 * the menu.
	 */
	protected void onMatchLost() {
		this.resetToMenu();
	}

	protected void initMoveTables() {
		// Fill animation sequences and per-frame movement values.
		byte[][][] sequences = new byte[][][]{
				{{1, 0, 1}, {2}, {2}, {0, 10, 10, 10, 10, 10, 10, 10, 10}, {8, 8, 8}, {4, 4, 4}, {5, 5, 6, 6, 6, 6, 6, 6}, {12, 12, 13, 13, 9, 9, 11}, {5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6}, {7, 7, 7}, {3, 3, 3}, {15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15}, {15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15}},
				{{0, 1, 0}, {2}, {2}, {0, 5, 5, 5, 5, 5, 5, 5, 5}, {11, 11, 11}, {3, 3, 3}, {12, 5, 5, 5, 5, 4, 4}, {8, 8, 8, 8, 13, 13, 13}, {5, 5, 5, 5, 6, 6, 6, 6, 6, 6}, {7, 7, 7}, {9, 9, 9}, {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10}, {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10}},
				{{0, 2, 0}, {1}, {1}, {0, 10, 10, 10, 10, 10, 10, 10, 10}, {6, 6, 6}, {3, 3, 3}, {4, 4, 4, 11, 11, 9, 9}, {12, 12, 12, 12, 15, 15, 15}, {12, 12, 13, 14, 13, 13, 14, 13, 13, 14}, {8, 8, 8}, {5, 5, 5}, {7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7}, {7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7}},
				{{4, 0, 0}, {2}, {2}, {0, 11, 11, 11, 11, 11, 11, 11, 11}, {13, 13, 13}, {10, 10, 10}, {1, 1, 8, 8, 8, 8, 8, 8, 8, 8}, {13, 13, 14, 14, 14, 12, 12, 12}, {0, 6, 7, 6, 7, 6, 7}, {3, 3, 3}, {5, 5, 5}, {9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9}, {9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9}},
				{{0, 12, 0}, {1}, {1}, {0, 13, 13, 13, 13, 13, 13, 13, 13}, {3, 3, 3}, {10, 10, 10}, {0, 0, 7, 7, 7, 7, 7, 7, 7, 7}, {11, 6, 10, 11, 6, 10, 11, 6, 10, 11, 6, 10}, {5, 14, 4, 5, 14, 4, 5, 14, 4, 5, 14, 4}, {2, 2, 2}, {8, 8, 8}, {9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9}, {9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9}},
				{{9, 9, 9}, {9}, {9}, {0, 3, 3, 3, 3, 3, 3, 3, 3}, {1, 1, 1}, {7, 7, 7}, {6, 6, 4, 4, 4, 4, 4}, {8, 8, 8, 10, 10, 10, 10, 10}, {3, 3, 3, 3, 3, 3, 3, 3, 9, 9}, {6, 6, 6}, {11, 11, 11}, {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5}, {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5}}
		};
		byte[][][][] moveOffsets = new byte[][][][]{
				{{{0, 0}, {0, 0}, {0, 0}}, {{-4, 0}}, {{4, 0}}, {{0, 0}, {0, -24}, {0, -16}, {0, -12}, {0, -8}, {0, 0}, {0, 16}, {0, 20}, {0, 24}}, {{2, 0}, {-2, 0}, {0, 0}}, {{2, 0}, {-2, 0}, {0, 0}}, {{-6, 0}, {0, 0}, {6, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{0, -18}, {0, -8}, {0, -2}, {0, 2}, {0, 8}, {0, 18}, {0, 0}}, {{-6, 0}, {0, 0}, {0, 0}, {0, 0}, {6, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{-4, 0}, {2, 0}, {-2, 0}}, {{-6, 0}, {3, 0}, {-3, 0}}, {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4}, {0, 0}, {0, 0}, {0, 0}}},
				{{{0, 0}, {0, 0}, {0, 0}}, {{-4, 0}}, {{4, 0}}, {{0, 0}, {0, -24}, {0, -16}, {0, -12}, {0, -8}, {0, 0}, {0, 16}, {0, 20}, {0, 24}}, {{2, 0}, {-2, 0}, {0, 0}}, {{2, 0}, {-2, 0}, {0, 0}}, {{-3, 0}, {0, -3}, {0, -3}, {0, -2}, {0, 0}, {3, 3}, {0, 5}}, {{16, 0}, {16, 0}, {16, 0}, {16, 0}, {0, 0}, {0, 0}, {0, 0}}, {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {12, 0}, {8, 0}, {6, 0}, {4, 0}, {2, 0}}, {{-6, 0}, {3, 0}, {-3, 0}}, {{-6, 0}, {3, 0}, {-3, 0}}, {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4}, {0, 0}, {0, 0}, {0, 0}}},
				{{{0, 0}, {0, 0}, {0, 0}}, {{-5, 0}}, {{5, 0}}, {{0, 0}, {0, -24}, {0, -16}, {0, -12}, {0, -8}, {0, 0}, {0, 16}, {0, 20}, {0, 24}}, {{2, 0}, {-2, 0}, {0, 0}}, {{2, 0}, {-2, 0}, {0, 0}}, {{3, 0}, {6, -6}, {3, -3}, {0, -2}, {-3, 0}, {-6, 6}, {-3, 5}}, {{16, 0}, {16, 0}, {16, 0}, {16, 0}, {0, 0}, {0, 0}, {0, 0}}, {{24, 0}, {16, 0}, {16, 0}, {12, 0}, {6, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{-6, 0}, {3, 0}, {-3, 0}}, {{-6, 0}, {3, 0}, {-3, 0}}, {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4}, {0, 0}, {0, 0}, {0, 0}}},
				{{{0, 0}, {0, 0}, {0, 0}}, {{-4, 0}}, {{4, 0}}, {{0, 0}, {0, -24}, {0, -16}, {0, -12}, {0, -8}, {0, 0}, {0, 16}, {0, 20}, {0, 24}}, {{2, 0}, {-2, 0}, {0, 0}}, {{2, 0}, {-2, 0}, {0, 0}}, {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{16, 0}, {8, 0}, {8, 0}, {4, -8}, {4, -8}, {0, -4}, {4, 10}, {2, 10}}, {{0, 0}, {18, -16}, {-14, 0}, {24, 0}, {-14, 0}, {24, 0}, {-4, 16}}, {{-6, 0}, {3, 0}, {-3, 0}}, {{-6, 0}, {3, 0}, {-3, 0}}, {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4}, {0, 0}, {0, 0}, {0, 0}}},
				{{{0, 0}, {0, 0}, {0, 0}}, {{-5, 0}}, {{5, 0}}, {{0, 0}, {0, -24}, {0, -16}, {0, -12}, {0, -8}, {0, 0}, {0, 16}, {0, 20}, {0, 24}}, {{2, 0}, {-2, 0}, {0, 0}}, {{2, 0}, {-2, 0}, {0, 0}}, {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{6, 0}, {6, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{6, -6}, {6, 0}, {6, 0}, {6, 0}, {6, 0}, {6, 0}, {6, 0}, {6, 0}, {6, 0}, {6, 0}, {6, 0}, {6, 6}}, {{-6, 0}, {3, 0}, {-3, 0}}, {{-6, 0}, {3, 0}, {-3, 0}}, {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4}, {0, 0}, {0, 0}, {0, 0}}},
				{{{0, 0}, {0, 0}, {0, 0}}, {{-4, 0}}, {{4, 0}}, {{0, 0}, {0, -24}, {0, -16}, {0, -12}, {0, -8}, {0, 0}, {0, 16}, {0, 20}, {0, 24}}, {{6, 0}, {-6, 0}, {0, 0}}, {{2, 0}, {-2, 0}, {0, 0}}, {{-3, 0}, {0, -3}, {8, -3}, {8, -2}, {8, 0}, {8, 3}, {8, 5}}, {{6, -4}, {6, 0}, {6, 0}, {12, 0}, {12, 0}, {12, 0}, {12, 0}, {6, 4}}, {{0, 0}, {4, -16}, {8, -12}, {12, -6}, {12, -6}, {12, 0}, {12, 6}, {8, 6}, {4, 12}, {2, 16}}, {{-6, 0}, {3, 0}, {-3, 0}}, {{-6, 0}, {3, 0}, {-3, 0}}, {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4}, {0, 0}, {0, 0}, {0, 0}}}
		};
		this.animationSeqs[this.playerIndex] = sequences[this.playerIndex];
		this.animationSeqs[this.opponentIndex] = sequences[this.opponentIndex];
		this.frameData[this.playerIndex] = moveOffsets[this.playerIndex];
		this.frameData[this.opponentIndex] = moveOffsets[this.opponentIndex];
	}



    // matches the buffered key inputs against the combo table, longest combos first
    protected void matchCombo () {
        if(fighterStats[opponentIndex][7] == 1) {
            return;
        }
        // key codes per fighter: '4', '5', '1', '3', '6', '9' + '3', ...
        short [][][] combos = {
            { { 52 }, { 53 }, { 49 }, { 51 }, { 54 }, { 57, 51 }, { 57, 54 }, { 57, 57, 51 }, { 57, 57, 54 } },
            { { 52 }, { 53 }, { 49 }, { 51 }, { 54 }, { 57, 51 }, { 57, 54 }, { 57, 57, 51 }, { 57, 57, 54 } },
            { { 52 }, { 53 }, { 49 }, { 51 }, { 54 }, { 57, 51 }, { 57, 54 }, { 57, 57, 51 }, { 57, 57, 54 } },
            { { 52 }, { 53 }, { 49 }, { 51 }, { 54 }, { 57, 51 }, { 57, 54 }, { 57, 57, 51 }, { 57, 57, 54 } },
            { { 52 }, { 53 }, { 49 }, { 51 }, { 54 }, { 57, 51 }, { 57, 54 }, { 57, 57, 51 }, { 57, 57, 54 } },
            { { 52 }, { 53 }, { 49 }, { 51 }, { 54 }, { 57, 51 }, { 57, 54 }, { 57, 57, 51 }, { 57, 57, 54 } }
        };

        for(short j = (short)combos[playerIndex].length; j >= 1; j--) {
            // The bound keeps start + k inside inputKeys; when fewer keys are buffered than the
            // combo needs, no window is compared.
            for(short start = 0; start <= inputKeys.size() - combos[playerIndex][j - 1].length; start++) {
                for(short k = 0; k < combos[playerIndex][j - 1].length; k++) { 
                    if(combos[playerIndex][j - 1][k] != stringToInt((String)inputKeys.elementAt(start + k))) {
                        // comboMatched keeps the result of the last window compared and is not reset
                        // before the loops, so it also decides the pruning below.
                        comboMatched = false;
                        break;
                    } else {
                        comboMatched = true;
                    }
                }
                if(!comboMatched) {
                    break;
                } else {   
                   if(fighterStats[playerIndex][2] == 0) {
                    if(j == combos[playerIndex].length) {
                        if(fighterStats[playerIndex][12] == 30) {
                            fighterStats[playerIndex][7] = 1;
                            fighterStats[playerIndex][8] = 0;
                            fighterStats[playerIndex][9] = fighterStats[playerIndex][0];
                            fighterStats[playerIndex][19] = 1;
                            fighterStats[playerIndex][12] = 0;
                        } else {
                            fighterStats[playerIndex][2] = 7;
                        } 
                    } else { 
                        if(j == 8) {
                            if(fighterStats[playerIndex][12] >= 10) {
                                fighterStats[playerIndex][2] = 8; 
                                fighterStats[playerIndex][12] -= 10;
                            } else {
                                 fighterStats[playerIndex][2] = 6; 
                            }
                        } else {
                            if(j == 1) {
                                fighterStats[playerIndex][2] = (short) (fighterStats[playerIndex][6] == 0 ? (fighterStats[opponentIndex][2] > 2 ? 9 : 1) : 1);
                            } else if(j == 2) {
                                fighterStats[playerIndex][2] = (short) (fighterStats[playerIndex][6] == 8192 ? (fighterStats[opponentIndex][2] > 2 ? 9 : 2) : 2);
                            } else {
                                if(fighterStats[opponentIndex][7] != 1) {
                                    fighterStats[playerIndex][2] = j;
                                }
                            }
                        }
                        if(j > 3 && j < 10) {
                            fighterStats[playerIndex][13] = (int) (currentTime() - startTime); // elapsed time since start
                        } else {
                            fighterStats[playerIndex][13] = 500000;
                        }
                        // musicPlayer starts as null, so it must be set before any match with music
                        // on.
                        if(!musicOff) {
                            musicPlayer.onAttack();
                            if(j > 3 && j < 9) {
                                musicPlayer.playAttackSound();
                            }
                        }
                    }
                    fighterStats[playerIndex][3] = 0;
                    fighterStats[playerIndex][22] = 1;
                    fighterStats[playerIndex][19] = 0;
                   }
                }
                
                // inputKeys and inputTimes are parallel, so they are always cleared together.
                inputKeys.removeAllElements();
                inputTimes.removeAllElements();
            }
        }
        // drop inputs older than one second
        if(!comboMatched) {
            for(short k = 0; k < inputTimes.size(); k++) {
                // inputTimes holds millisecond timestamps as decimal strings, at the same index as
                // their key in inputKeys.
                if((currentTime() - stringToLong((String)inputTimes.elementAt(k))) > 1000) {
                    inputKeys.removeElementAt(k);
                    inputTimes.removeElementAt(k);
                    // the next input has moved down to k
                    k--;
                }
            }
        }
    }

    // returns the other player
    protected short opponent(short player) {
        return player == playerIndex ? opponentIndex : playerIndex;
    } 
    // returns the current system time
    protected long currentTime() {
        return System.currentTimeMillis();
    }

    protected int abs(int a) {
        return a < 0 ? -a : a;
    }
    /* remainder of a divided by b */
    protected int mod(int a, int b) {
        return a - a / b * b;
    }

    /* converts an integer to a string */
    protected String intToString(int i)  {
        return Integer.toString(i);
    }

     /* converts a long to a string */
    protected String longToString(long s)  {
        return Long.toString(s);
    }

    // converts a string to an int 
    protected int stringToInt(String s)  {
        return Integer.parseInt(s);
    }
    // converts a string to a long 
    protected long stringToLong(String s)  {
        return Long.parseLong(s);
    }

    // returns a random integer from 0 up to, but not including, i
    protected int randomInt(int i) {
        return (random.nextInt() & 0x7fffffff) % i;
    }
    
    protected Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception ex) {
            System.out.println("The error code is 11.\n " + ex.toString());
            return null;
        }
    }
    
    // loads all images packed in one resource; its bytes are stored shifted by 5
    protected Image [] loadImages(byte num) {
        int [] fileSizes = { 16717, 15402, 16565, 17361, 16232, 12615, 1502, 2273, 2359, 4232, 440, 2570, 2072, 902, 204 , 521, 1692, 3077 };

        int [][] subSizes = { 
            { 471, 476, 455, 419, 500, 474, 467, 437, 499, 476, 455, 544, 470, 468, 333 , 395, 532, 295, 198, 471, 471, 455, 417, 499, 473, 470, 441, 498, 481, 456, 539, 468, 466, 332 , 395, 532, 291, 198 },
            { 429, 438, 428, 458, 458, 497, 455, 457, 432, 433, 412, 453, 409, 460, 240 , 219, 211, 266, 358, 197, 429, 436, 425, 456, 455, 496, 453, 454, 433, 432, 412, 447, 410, 458, 242 , 219, 211, 268, 359, 197 },
            { 492, 482, 491, 483, 452, 425, 453, 401, 449, 461, 449, 462, 436, 442, 440 , 502, 229, 205, 253, 341, 490, 481, 490, 471, 436, 417, 433, 400, 445, 449, 424, 458, 430, 454, 444, 487 , 230, 206, 251, 321 },
            { 638, 700, 644, 651, 638, 606, 725, 683, 678, 536, 662, 679, 705, 609, 825 , 229, 438, 496, 444, 446, 447, 420, 501, 478, 477, 399, 471, 463, 477, 428, 539, 229 },
            { 532, 513, 533, 608, 485, 473, 520, 542, 522, 495, 578, 589, 527, 504, 441 , 262, 525, 516, 521, 608,  481, 473, 526, 541, 522, 498, 575, 590, 525, 503, 442, 262 },
            { 507, 546, 506, 510, 505, 469, 491, 536, 494, 506, 496, 527, 224, 510, 539 , 512, 509, 496, 466, 484,  534, 495, 500, 499, 529, 225 },
            { 297 , 205 , 201 , 405 , 145 , 249 },
            { 260 , 439 , 365 , 195 , 196 , 210 , 237 , 371 },
            { 200 , 286 , 215 , 191 , 236 , 439 , 198 , 339 , 255 },
            { 4232 },
            { 440 },
            { 228 , 207 , 225 , 190 , 207 , 226 , 229 , 207 , 226 , 190 , 207 , 228 },
            { 208 , 204 , 211 , 209 , 208 , 209 , 208 , 207 , 202 , 206 },
            { 902 },
            { 204 },
            { 521 },
            { 364 , 419 , 283 , 441 , 185 },
            { 471 , 438 , 491 , 638 , 532 , 507 }
        };

        Image [] charSheets = new Image [subSizes[num].length];
        int dataSize = 0;

        byte [] modData = new byte[fileSizes[num]];
       
        int i = 0;

        try {
            InputStream in = getClass().getResourceAsStream(new StringBuffer( "/" ).append( num ).append( ".png" ).toString());

            while(i < fileSizes[num]) {
                modData[i] = (byte)(in.read() - 5);
                i++;
            }

            for(i = 0; i < charSheets.length; i++) {
                charSheets[i] = Image.createImage(modData, dataSize, subSizes[num][i]);  
                dataSize += subSizes[num][i]; 
            }

            in.close();
            in = null;
            modData = null;
            System.gc();
            Thread.yield();
        } catch(Exception e) {
            System.out.println("" + "createImage1:" + num + ".png");
            e.printStackTrace();
        }
        
        return charSheets;
    }

    // loads the first image of a packed resource
    protected Image loadFirstImage(int num) {
        Image sprite = null;

        int [] fileSizes = { 16717, 15402, 16565, 17361, 16232, 12615, 1502, 2273, 2359, 4232, 440, 2570, 2072, 902, 204 , 521, 1692, 3077 };

        int [][] subSizes = { 
            { 471, 476, 455, 419, 500, 474, 467, 437, 499, 476, 455, 544, 470, 468, 333 , 395, 532, 295, 198, 471, 471, 455, 417, 499, 473, 470, 441, 498, 481, 456, 539, 468, 466, 332 , 395, 532, 291, 198 },
            { 429, 438, 428, 458, 458, 497, 455, 457, 432, 433, 412, 453, 409, 460, 240 , 219, 211, 266, 358, 197, 429, 436, 425, 456, 455, 496, 453, 454, 433, 432, 412, 447, 410, 458, 242 , 219, 211, 268, 359, 197 },
            { 492, 482, 491, 483, 452, 425, 453, 401, 449, 461, 449, 462, 436, 442, 440 , 502, 229, 205, 253, 341, 490, 481, 490, 471, 436, 417, 433, 400, 445, 449, 424, 458, 430, 454, 444, 487 , 230, 206, 251, 321 },
            { 638, 700, 644, 651, 638, 606, 725, 683, 678, 536, 662, 679, 705, 609, 825 , 229, 438, 496, 444, 446, 447, 420, 501, 478, 477, 399, 471, 463, 477, 428, 539, 229 },
            { 532, 513, 533, 608, 485, 473, 520, 542, 522, 495, 578, 589, 527, 504, 441 , 262, 525, 516, 521, 608,  481, 473, 526, 541, 522, 498, 575, 590, 525, 503, 442, 262 },
            { 507, 546, 506, 510, 505, 469, 491, 536, 494, 506, 496, 527, 224, 510, 539 , 512, 509, 496, 466, 484,  534, 495, 500, 499, 529, 225 },
            { 297 , 205 , 201 , 405 , 145 , 249 },
            { 260 , 439 , 365 , 195 , 196 , 210 , 237 , 371 },
            { 200 , 286 , 215 , 191 , 236 , 439 , 198 , 339 , 255 },
            { 4232 },
            { 440 },
            { 228 , 207 , 225 , 190 , 207 , 226 , 229 , 207 , 226 , 190 , 207 , 228 },
            { 208 , 204 , 211 , 209 , 208 , 209 , 208 , 207 , 202 , 206 },
            { 902 },
            { 204 },
            { 521 },
            { 364 , 419 , 283 , 441 , 185 },
            { 471 , 438 , 491 , 638 , 532 , 507 }
        };
       
        int dataSize = 0;

        byte [] modData = new byte[fileSizes[num]];
        int i = 0;

        try {
            InputStream in = getClass().getResourceAsStream(new StringBuffer( "/" ).append( num ).append( ".png" ).toString());

            while(i < fileSizes[num]) {
                modData[i] = (byte)(in.read() - 5);
                i++;
            }

            sprite = Image.createImage(modData, dataSize, subSizes[num][0]);  

            in.close();
            in = null;
            modData = null;
            System.gc();
            Thread.yield();
        } catch(Exception e) {
            System.out.println("" + "createImage2:" + num + ".png");
            e.printStackTrace();
        }
        
        return sprite;
    }
}
