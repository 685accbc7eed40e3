import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.sina.utils.wma.WmaCallback;
import com.sina.utils.wma.WmaSender;

public class FighterCanvas extends Canvas implements Runnable, WmaCallback
{
    /**
     * Static field, so the last canvas constructed sets it for all instances.
     */
    protected static FighterMIDlet midlet;
    protected static Thread gameThread;
    protected boolean paused = false;
    protected short FPS = 80;
    protected int score = 0;
    protected Random random = new Random();
    protected MusicPlayer callback = null;
    // 画面基准A点坐标
    protected final short SCREEN_BASE_X = 0;
    protected final short MAX_BASE_Y = 8192;
    // 舞台背景图的数量
    protected final short BG_COUNT = 5;
    protected short stage = 0;
    protected short level = 0;
    protected byte Union = 1;
    protected final long ONE_SECOND = 1000L;
    protected Graphics graphics = null;
    protected Image images[] = new Image[12];
    protected final short MAX_EDGE_RIGHT = 3;
    protected final short SCREEN_WIDTH = 176;
    protected final short SCREEN_HEIGHT = 220;
    protected final short PADDING_Y = 4;
    /**
     * -88 is minus half of the 176 px screen width. stageWidth 704 is four screen widths.
     */
    protected short offsetX = -88;
    protected short stageWidth = 704;
    protected short menuIndex = 0;
    protected short level2 = 1;
    protected final short MAX_HP = 18;
    protected byte fontSize = 8;
    protected Font font = Font.getFont(0, 1, (int) fontSize);
    protected boolean busy = false;
    protected boolean finished = false;
    protected boolean demoMode = false;
    protected boolean processing = false;
    protected final short SCENE_INTRO = 1;
    protected final short SCENE_LOGO = 2;
    protected final short SCENE_MENU = 3;
    protected final short SCENE_INFO = 4;
    protected final short SCENE_ABOUT = 5;
    protected final short SCENE_PROFILE = 6;
    protected final short SCENE_VERSUS = 7;
    protected final short SCENE_INIT = 8;
    protected final short SCENE_GAME = 9;
    protected final short MODE_SINGLE = 1;
    protected final short MODE_DOUBLE = 2;
    protected final short MODE_DEMO = 3;
    protected final short SCENE_EXIT_MENU = 10;
    protected final short SCENE_PAUSE = 11;
    protected final short SCENE_CLEAR = 12;
    protected final short SCENE_RESULT = 13;
    protected final short SCENE_PROCESSING = 14;
    protected short scene = 1;
    protected short mode = 1;
    protected short roundState = 0;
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
    protected short index = 0;
    protected boolean fireHeld = false;
    protected boolean jumpHeld = false;
    protected boolean inputEnabled = true;
    protected long frameStart = 0L;
    protected byte fighterCount = 6;
    /**
     * Field initializers run in declaration order, so fighterCount must be declared above every
     * array sized by it.
     */
    protected Image sprites[][] = new Image[fighterCount][32];
    protected int fighterStats[][] = new int[fighterCount][26];
    protected short playerIndex = 0;
    protected short opponentIndex = 5;
    protected Vector effects;
    protected Vector inputTimes;
    protected final short MAX_LIFE = 100;
    protected final short MAX_ENERGY = 30;
    protected short GROUND_LEVEL1 = 164;
    byte[][][] animationSeqs = new byte[fighterCount][][];
    byte[][][][] frameData = new byte[fighterCount][][][];
    byte[] levelDelays = new byte[] { 19, 20, 20, 16, 16, 13 };
    long frameTime = 0L;
    short frameIndex = 0;
    int animTick = 0;
    byte hitFlag = 0;
    byte[] keyStates = new byte[5];
    long startTime = 0L;
    long elapsedTime = 0L;
    short pulseCounter = 0;
    Image backgroundImage = null;
    Image bgImage = null;
    Image[] effectImages = new Image[10];
    Image[] icons = new Image[2 * fighterCount];
    byte messageState = -1;
    String message = "";
    WmaSender analytics;
    // 各项的解锁标志，发送成功后置1
    byte[] progress = new byte[6];

    public FighterCanvas(FighterMIDlet midlet)
    {
        this.midlet = midlet;
        callback = new MusicPlayer(this);
        setFullScreenMode(true);// 全屏幕显示模式
        this.loadOptions();
        this.loadProgress();

        try {
            this.analytics = new WmaSender(this);
            analytics.open("sms://");
        } catch (ClassNotFoundException cnfe) {
            return;
        }

        effects = new Vector(5);

        inputTimes = new Vector(5);

        startGameThread();
    }

    /**
     * 游戏存储选项：声音开关
     */
    public void loadOptions()
    {
        int musicMode = callback.readValue(1);

        // A stored value of 0 in slot 1 sets demoMode. demoMode skips every closePlayer and
        // playTrack call in this class.
        if (musicMode == 0) {
            demoMode = true;
        }
        else {
            demoMode = false;
        }
    }

    public void loadProgress()
    {
        for (int iIdx = 0; iIdx < 6; iIdx++) {
            // Record slots 2 to 7 hold progress[0] to progress[5]. onSendResult writes slot
            // playerIndex + 2, so playerIndex must stay below 6.
            progress[iIdx] = (byte) callback.readValue(iIdx + 2);

        }
    }

    public void showNotify()
    {
        // Scene 14 is set only while the processing text is drawn. The previous scene is then
        // restored.
        if (processing) {
            short saveState = scene;
            scene = 14;
            showProcessing();
            scene = saveState;
        }
        // 菜单画面恢复时重新显示标志画面
        if (scene == 3) {
            scene = 2;
            backgroundImage = null;
            frameIndex = 4;
        }
    }

    public void hideNotify()
    {
        // Hiding the canvas mid-fight switches to the pause scene and records the time. The music
        // is closed unless demoMode is set.
        if (scene == 9) {
            scene = 11;
            elapsedTime = currentTime();

            // 关闭音乐
            if (!demoMode) {
                callback.closePlayer();
            }
        }
    }

    public void onSendResult(String url, String addr, String msg, boolean sucess)
    {
        if (sucess) {
            // Both outcomes re-enable input and start the message timer. frameIndex is also used
            // as the counter of the scene animations, so it restarts here.
            inputEnabled = true;
            messageState = 1;
            frameIndex = 0;
            message = "发送成功！";

            // 记录解锁状态
            progress[playerIndex] = 1;
            // Same slot mapping as loadProgress. The run loop re-reads these slots every frame.
            callback.writeValue(playerIndex + 2, 1);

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
        if (messageState == 1) {
            this.fillScreen(0);// 填充屏幕
            // 设置画笔颜色
            this.graphics.setColor(0x00ff00);
            // 88 is half the screen width, used with HCENTER to centre the text.
            this.graphics.drawString(this.message, 88, 64, Graphics.BOTTOM
                    | Graphics.HCENTER);

            // The message stays up while frameIndex counts from 1 to 30 and disappears on the 31st
            // paint.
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

    public void run()
    {
        try {
            // The loop ends when paused is set. Any exception also ends it, and with it the game
            // thread.
            while (!paused) {
                frameStart = currentTime();
                // 计数在1到4之间循环
                fighterStats[playerIndex][10] = fighterStats[playerIndex][10] < 4
                        ? fighterStats[playerIndex][10] + 1
                        : 1;
                fighterStats[opponentIndex][10] = fighterStats[opponentIndex][10] < 4
                        ? fighterStats[opponentIndex][10] + 1
                        : 1;

                // While fireHeld is set, updateState runs every frame before the scene logic.
                if (fireHeld) {
                    updateState();
                }

                switch (scene) {
                    case 1:
                        // 初始界面
                        this.repaint();
                        this.serviceRepaints();
                        break;

                    case 2:
                        // 加载图片
                        if (backgroundImage == null) {
                            backgroundImage = loadFirstImage(9);
                        }

                        this.repaint();
                        this.serviceRepaints();
                        break;

                    case 3:
                        // 加载图片
                        if (backgroundImage == null) {
                            backgroundImage = loadFirstImage(10);
                        }
                        this.repaint();
                        this.serviceRepaints();

                        break;

                    case 4:
                        this.repaint();
                        this.serviceRepaints();
                        break;

                    case 5:

                        this.repaint();
                        this.serviceRepaints();

                        break;

                    case 6:
                        // 加载图片
                        if (backgroundImage == null) {
                            backgroundImage = loadFirstImage(13);
                        }

                        // icons is loaded once. Only a null first entry triggers loadImages.
                        if (this.icons[0] == null) {
                            this.icons = this.loadImages((byte) 17);
                        }
                        this.repaint();
                        this.serviceRepaints();
                        break;

                    case 7:
                        this.repaint();
                        this.serviceRepaints();
                        break;

                    case 8:
                        // While busy is set, this step is skipped and the scene only repaints.
                        // Otherwise it shows the processing text under scene 14, resets the game,
                        // then moves to the versus scene.
                        if (!busy) {
                            scene = 14;
                            showProcessing();
                            resetGame();
                            scene = 7;

                        }
                        this.repaint();
                        this.serviceRepaints();
                        break;

                    case 9:
                        if (roundState == 1) {
                            matchCombo();
                            switch (mode) {
                                case 1:
                                    chooseAction(opponentIndex);
                                    break;
                                case 3:
                                    chooseAction(opponentIndex);
                                    chooseAction(playerIndex);
                                    break;
                                default:
                                    break;
                            }

                            // Seconds left on the round clock, counting down from 99. Integer
                            // division truncates, so 30500 ms after startTime gives 99 - 30 = 69.
                            // Nothing here keeps the value from going below zero.
                            animTick = (int) (99L - ((currentTime() - startTime) / ONE_SECOND));
                            resolveCollisions();
                            checkRoundEnd();
                        }
                        else {
                            this.drawSoftKeys(0, 0);
                            if (roundState == 0) {
                                // 开场等待结束后开始计时
                                if (++frameIndex >= 24) {
                                    roundState = 1;
                                    startTime = currentTime();
                                    frameIndex = 0;
                                    if (!demoMode) {
                                        callback.closePlayer();
                                        callback.playTrack(opponentIndex);
                                    }
                                }
                            }
                            else if (roundState == 2 && ++frameIndex == 48) {
                                if (!demoMode) {
                                    callback.closePlayer();
                                }
                                updateRound();
                            }
                        }
                        this.repaint();
                        this.serviceRepaints();
                        break;

                    case 10:
                        this.repaint();
                        this.serviceRepaints();
                        break;

                    case 11:
                        this.repaint();
                        this.serviceRepaints();
                        break;

                    case 12:
                        this.repaint();
                        this.serviceRepaints();
                        break;

                    default:
                        break;
                }

                final long frameEnd = currentTime();

                // FPS is a frame budget in milliseconds, not frames per second. A frame that took
                // 30 ms sleeps 80 - 30 = 50 ms. A frame over budget neither sleeps nor runs the
                // collector.
                if (frameEnd - frameStart < FPS) {
                    System.gc();
                    Thread.sleep(FPS - (frameEnd - frameStart));

                }
                this.loadProgress();
            }

        } catch (Exception e) {
            System.out.println("The error is run()");
            e.printStackTrace();
        }

    }

    /**
     * 窗口绘图主入口
     */
    public void paint(Graphics g)
    {
        try {
            graphics = g;
            graphics.setFont(font);
            switch (scene) {

                case 1:
                    drawIntro();
                    break;

                case 2:
                    drawLogo();
                    break;

                case 3:
                    drawMainMenu();

                    drawSoftKeys(0, 1);
                    break;

                case 4:
                    drawFighterInfo();

                    drawSoftKeys(2, 0);

                    break;

                case 5:

                    drawAboutScreen("街霸对拳皇", "V1.0");
                    drawSoftKeys(2, 0);
                    break;

                case 6:
                    drawCharacterProfile();
                    drawSoftKeys(2, 1);

                    break;

                case 7:
                    drawVersusScreen();
                    break;

                case 8:

                    drawStageName();

                    drawSoftKeys(0, 0);
                    break;

                case 9:
                    // 游戏场景
                    drawStage();

                    // The opponent is drawn before the player, so the player appears on top.
                    // Effects are drawn only when entry 20 is non-zero.
                    updateActor(opponentIndex);
                    updateActor(playerIndex);

                    if (fighterStats[opponentIndex][20] != 0) {
                        drawUnitEffect(opponentIndex);
                    }

                    if (fighterStats[playerIndex][20] != 0) {
                        drawUnitEffect(playerIndex);
                    }

                    drawBattleHud();
                    this.drawOverlay();

                    this.drawSoftKeys(3, 5);
                    break;

                case 10:
                    drawExitMenu();
                    drawSoftKeys(2, 1);
                    break;

                case 11:
                    drawPauseScreen();

                    drawSoftKeys(2, 0);
                    break;

                case 12:
                    // 通关画面
                    drawGameClear();

                    drawSoftKeys(4, 3);
                    break;

                default:
                    break;
            }

            // --------------------显示繁忙-----------------------
            if (busy) {
                // The busy overlay is drawn after the scene, and the send result after that, so
                // both cover it.
                drawFadeOut();
            }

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
        // Anchored at the bottom-right, 2 px inside the 176 by 220 screen.
        graphics.drawString("处理数据……", 174, 218, Graphics.BOTTOM
                | Graphics.RIGHT);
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
        graphics.setColor(color);
        // Resets the clip to the whole screen. drawIntro leaves it narrowed to one logo piece.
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
        int logoX = 29;
        int logoY = 86;

        // 背景色
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        // 加载图片
        if (null == this.backgroundImage) {
            this.backgroundImage = loadImage("/cwa.png");
        }

        for (int part = 0; part < parts.length; part++) {
            if (part == 1) {
                if (frameIndex > 18 && frameIndex < 33) {
                    // parts is rebuilt on every call, so += starts from 16 each frame. At frame 20
                    // the x offset is 16 + 2 * 5 = 26. Outside frames 19 to 32 the piece is parked
                    // at -500, off screen.
                    parts[part][4] += (frameIndex - 18) * 5;
                }
                else {
                    parts[part][4] = -500;
                }
            }
            else if (part == 3) {
                if (frameIndex >= 45) {
                    parts[part][5] = 25;
                }
                else if (frameIndex > 40 && frameIndex < 47) {
                    // Drop-in easing for frames 41 to 44. At 41 the y offset is 25 + 6 * 6 * 3 =
                    // 133, and at 44 it is 25 + 3 * 3 * 3 = 52. The frame >= 45 test comes first,
                    // so frames 45 and 46 already rest at 25.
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

            if (part == 0) {
                if (frameIndex < 5) {
                    graphics.fillRect(logoX + parts[part][4], logoY
                            + parts[part][5], parts[part][2], parts[part][3]);
                }
                else if (frameIndex >= 5 && frameIndex < 13) {
                    // Frames 5 to 12 shrink the cover by 2 px in height while moving it down 1 px,
                    // so the piece is revealed from its middle. At frame 12 the height is 13 - 14
                    // = -1 and nothing is filled.
                    graphics.fillRect(logoX + parts[part][4], logoY
                            + parts[part][5] + (frameIndex - 5),
                            parts[part][2], parts[part][3] - (frameIndex - 5)
                                    * 2);
                }
            }
            else if (part == 2) {
                if (frameIndex < 15) {
                    graphics.setColor(0x11000000 * (15 - frameIndex));
                    graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                }
            }
            else if (part == 3) {
                graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                if (frameIndex > 60 && frameIndex < 69) {
                    // Two bars close in from both sides at 176 / 16 = 11 px per frame, using the
                    // colour last set on the graphics.
                    graphics.fillRect(0, 0, SCREEN_WIDTH * (frameIndex - 60)
                            / 16, SCREEN_HEIGHT);
                    graphics.fillRect(SCREEN_WIDTH - SCREEN_WIDTH
                            * (frameIndex - 60) / 16, 0, SCREEN_WIDTH
                            * (frameIndex - 60) / 16, SCREEN_HEIGHT);
                }
                else if (frameIndex == 69) {
                    graphics.fillRect(0, 0, SCREEN_WIDTH * (frameIndex - 60)
                            / 16, SCREEN_HEIGHT);
                    graphics.fillRect(SCREEN_WIDTH - SCREEN_WIDTH
                            * (frameIndex - 60) / 16, 0, SCREEN_WIDTH
                            * (frameIndex - 60) / 16, SCREEN_HEIGHT);
                    // Leaving the intro clears backgroundImage, so the logo scene loads its own
                    // image.
                    this.backgroundImage = null;
                    frameIndex = 0;
                    scene = 2;
                }
            }
        }
        frameIndex++;

    }

    /**
     * 标志画面
     * */
    protected void drawLogo()
    {
        if (this.backgroundImage == null) {
            this.backgroundImage = this.loadFirstImage(9);
        }

        this.fillScreen(0);
        this.graphics.drawImage(this.backgroundImage, 0, 4, Graphics.TOP
                | Graphics.LEFT);

        frameIndex++;
        // On the sixth paint the second image is drawn once and released before moving to the
        // menu. The menu loads its own image because backgroundImage is null.
        if (frameIndex == 6) {
            frameIndex = 0;
            this.backgroundImage = this.loadFirstImage(14);
            this.graphics.drawImage(this.backgroundImage, 2, 2, Graphics.TOP
                    | Graphics.LEFT);
            this.backgroundImage = null;
            System.gc(); // 强制JVM回收内存
            Thread.yield();// 释放线程资源

            scene = 3;
        }

    }

    /**
     * 通关画面
     */
    protected void drawGameClear()
    {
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

}
