import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FighterCanvas extends Canvas implements Runnable, com.sina.utils.wma.a
{
    // 所属的MIDlet
    protected static FighterMIDlet midlet;
    // 画面帧延迟
    protected short frameDelay = 80;
    // 得分
    protected int score = 0;
    // 音效播放器
    protected MusicPlayer callback = null;
    protected final short boardSize;
    // 当前关卡
    protected short stage;
    // 游戏难度(0~2)
    protected byte difficulty;
    // 绘图用的Graphics
    protected Graphics graphics;
    // 菜单索引
    protected short menuIndex;
    // 菜单索引增减量
    protected short level2;
    // 菜单项总数目
    protected byte fontSize;
    // 为true时不处理按键
    protected boolean busy;
    // 是否关闭声音
    protected boolean demoMode;
    protected final short maxHealth;
    protected final short maxEnergy2;
    protected final short cellOffset;
    // 游戏状态
    protected short state;
    // 游戏模式(1~3)
    protected short mode;
    // 对战阶段：0.准备 2.显示结果
    protected short combo;
    protected final short jumpSpeed;
    protected final short maxStamina;
    protected final short keyThree;
    // 最近按下的键值
    protected short cursor;
    // 是否有键按下
    protected boolean fireHeld;
    // 是否开启用户输入检测
    protected boolean inputEnabled;
    // 可选角色数目
    protected byte fighterCount;
    // 角色图片
    protected Image[][] sprites;
    // 角色状态数组
    protected int[][] fighterStats;
    // 玩家索引
    protected short playerIndex;
    // 对手索引
    protected short opponentIndex;
    // 最近的按键记录
    protected Vector effects;
    // 按键记录对应的时间
    protected Vector inputTimes;
    protected short groundY;
    long tickTime;
    // 帧计数
    short frameIndex;
    // 回合剩余时间
    int animTick;
    // 设置画面中的选项(0~7)
    byte hitFlag;
    // 各关卡的对手
    byte[] keyStates;
    // 回合计时起点(扣除暂停时间)
    long elapsedTime;
    // 暂停开始的时间
    long startTime;
    // 背景图片
    Image backgroundImage;
    // 图标
    Image[] icons;
    com.sina.utils.wma.b analytics;
    // 各角色是否可用，1为可用
    byte[] progress;

    /**
     * 绘制回合开始的准备画面和回合结果画面
     */
    protected void drawRoundScreen()
    {

        switch (combo)
        {
        case 0:
        {
            // 显示准备倒计时
            graphics.setClip(24, 46, 128, 128);
            graphics.setColor(0xffffff);
            // drawRect covers width + 1 pixels, so 127 fills the same 128-pixel square as the
            // clip.
            graphics.fillRect(24, 46, 127, 127);
            graphics.setColor(0xff0000);
            graphics.drawRect(24, 46, 127, 127);
            graphics.drawString("准备……", 88, 104, Graphics.HCENTER
                    | Graphics.BOTTOM);
            // Countdown from frameIndex: 0 to 7 show 3, 8 to 15 show 2, 16 to 23 show 1, so the
            // prompt lasts 24 frames.
            String s = (3 - frameIndex / 8) + "";
            graphics.drawString(s, 88, 122, Graphics.HCENTER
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
            String[][] s3 =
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
            String[] s2 =
            { "樱", "田", "烈", "龙", "丽", "维" };
            if (frameIndex < 24)
            {
                // Round wins [25] are counted only on frame 1, so each result screen adds one win
                // as long as frameIndex passes 1 once. In the player's [24], 1 means the player
                // won and 2 that the player lost.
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
                        // Reached only when one side has two round wins; otherwise frameIndex
                        // jumps to 37, past the > 36 check, so this screen is skipped.
                        fillScreen(0);
                        graphics.setColor(0x960202);
                        graphics.fillRect(0, 0, 176, 220);
                        // 头像框的边框
                        graphics.setColor(0xffffff);
                        // Frame around the 32x32 portrait: x = (176 - 32) / 2 - 2 = 70, 35 wide;
                        // the fill starts at 72 and the clip one pixel further in, at 73, 30 by
                        // 30.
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
                        // s2, s3 and ATTACK_FORCE are all indexed by fighter index, so each needs
                        // one entry per fighter in the same order.
                        String s1 = fighterStats[playerIndex][24] == 1 ? s2[playerIndex]
                                + ":胜利    "
                                + s2[opponentIndex]
                                + ":失败"
                                : s2[playerIndex]
                                        + ":失败    "
                                        + s2[opponentIndex]
                                        + ":胜利";
                        graphics.drawString(s1, 88, 103,
                                Graphics.HCENTER | Graphics.TOP);
                        graphics.setColor(0xda2a2a);
                        graphics.fillRect(0, 122, 176, 92);
                        graphics.setColor(0xffffff);
                        // Lines of the winner's words are drawn 18 pixels apart starting at y =
                        // 134.
                        for (int i = 0; i < s3[fighterStats[playerIndex][24] == 1 ? playerIndex
                                : opponentIndex].length; i++)
                        {
                            graphics.drawString(
                                    s3[fighterStats[playerIndex][24] == 1 ? playerIndex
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
    protected void setFighterStats(int fighter, int value0, int value1,
            int value2, int value3, int value4)
    {
        // Each value is narrowed to short before storing, so values outside -32768..32767 wrap,
        // e.g. 40000 is stored as -25536.
        fighterStats[fighter][14] = (short) value0;
        fighterStats[fighter][15] = (short) value1;
        fighterStats[fighter][16] = (short) value2;
        fighterStats[fighter][17] = (short) value3;
        fighterStats[fighter][18] = (short) value4;

    }

    /**
     * 命中对手后结算伤害、蓄气与得分
     */
    protected void applyHit(short Index)
    {
        // Rows follow fighter index; columns follow attack action minus 4, so only actions 4 to 9
        // are attacks and any other action returns with nothing changed.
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
        if (fighterStats[Index][2]
                - 4 < 0
                || fighterStats[Index][2]
                        - 4 >= ATTACK_FORCE[Index].length)
        {
            return;
        }

        // 本次攻击尚未结算时
        if (fighterStats[Index][19] == 0)
        {
            // [19] marks the current attack as settled, so an attack touching over several frames
            // applies damage, gauge and score once, until [19] is back to 0.
            fighterStats[Index][19] = 1;

            // 减少对方体力
            fighterStats[opponent(Index)][11] -= ATTACK_FORCE[Index][fighterStats[Index][2]
                    - 4] / 2;
            // Health floors at 0. Worked example with force 15: opponent loses 15 / 2 = 7,
            // attacker gains 15 / 8 = 1 gauge, opponent gains 15 / 4 = 3. The total in [21] is
            // added after this clamp, so a hit leaving 0 health adds nothing to it.
            fighterStats[opponent(Index)][11] = fighterStats[opponent(Index)][11] <= 0 ? 0
                    : fighterStats[opponent(Index)][11];
            // 记录总伤害
            fighterStats[opponent(Index)][21] += fighterStats[opponent(Index)][11] <= 0 ? 0
                    : ATTACK_FORCE[Index][fighterStats[Index][2]
                            - 4] / 2;

            // 增加自己的蓄气
            fighterStats[Index][12] += ATTACK_FORCE[Index][fighterStats[Index][2]
                    - 4] / 8;
            // Gauge [12] is capped at 30 on both sides.
            fighterStats[Index][12] = fighterStats[Index][12] >= 30 ? 30
                    : fighterStats[Index][12]; // 自己不能溢出

            // 增加对方的蓄气
            fighterStats[opponent(Index)][12] += ATTACK_FORCE[Index][fighterStats[Index][2]
                    - 4] / 4;
            fighterStats[opponent(Index)][12] = fighterStats[opponent(Index)][12] >= 30 ? 30
                    : fighterStats[opponent(Index)][12]; // 对方不能溢出

            // 对战加分
            if (Index == playerIndex)
            {
                // Only the player's hits score, 50 per point of force, e.g. force 15 gives 750.
                score += 50 * ATTACK_FORCE[Index][fighterStats[Index][2]
                        - 4];
            }

            // 命中音效
            if (!demoMode)
            {
                callback.stopSound();
                callback.playHitSound();
            }
        }
    }

    /**
     * 判断回合是否结束：时间用尽或一方体力为0
     */
    protected void checkRoundEnd()
    {
        // At time-out the comparison is strict, so equal health counts as a player loss. The
        // player's remaining health is added to score.
        if (animTick <= 0)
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

            // Hands the round to the result phase of drawRoundScreen, from frame 0.
            combo = 2;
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
                    // Action 12 is the fall; the check above keeps this KO setup from repeating
                    // while health stays at 0.
                    setUnitAction(playerIndex, 12, 0, 0, 0, 0, 0);

                    // Raises the frame delay above its starting 80 while the fall plays.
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
                        setUnitAction(opponentIndex, 12, 0, 0, 0, 0, 0);

                        frameDelay = 200;
                        frameIndex = 0;

                        fighterStats[opponentIndex][7] = 0;

                        fighterStats[playerIndex][7] = 0;

                        // 剩余体力加分
                        score += fighterStats[playerIndex][11];

                        // 两回合全胜加分
                        if (fighterStats[playerIndex][25] == 2
                                && fighterStats[opponentIndex][25] == 0)
                        {
                            score += 1000;
                        }

                        // 用时越短加分越多
                        score = (int) (score + (99999L - (currentTime() - elapsedTime)));

                        // 满血获胜加分
                        if (fighterStats[playerIndex][11] == 100)
                        {
                            // The time bonus above adds 99999 minus the round's unpaused play
                            // time, e.g. 30000 elapsed adds 69999; past 99999 it goes negative.
                            // Because every resume shifts elapsedTime forward, pauses don't count.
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
        // The first pick already avoids the player; keyStates[stage] keeps it as this stage's
        // opponent.
        opponentIndex = (short) randomInt(fighterCount);
        while (opponentIndex == playerIndex)
        {
            opponentIndex = (short) randomInt(fighterCount);
        }
        keyStates[stage] = (byte) opponentIndex;

        // Checks every stage's opponent against all earlier stages and the player; any clash
        // re-rolls that stage and restarts the scan from k = 0. It can only finish if fighterCount
        // - 1 > stage, since each stage needs a different fighter other than the player; with 6
        // fighters stage can be at most 4.
        for (short k = 0; k <= stage; k++)
        {
            for (short j = 0; j < k; j++)
            {
                if (keyStates[k] == keyStates[j] || keyStates[k] == playerIndex)
                {
                    opponentIndex = (short) randomInt(fighterCount);
                    keyStates[k] = (byte) opponentIndex;
                    // After the loop increment k becomes 1, which is enough because stage 0 has no
                    // earlier entry to clash with.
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
        // With inputEnabled false a key press is dropped entirely; cursor and fireHeld stay as
        // they were.
        if (inputEnabled)
        {
            // 如果开启了用户输入

            if (state == 9)
            { // 对战中将部分按键映射为数字键

                // During a fight these keys are rewritten to the digit codes '5', '9', '1' and
                // '4', so fight handling only sees digits; other states get key codes unchanged.
                if (keyCode == -4)
                {
                    keyCode = 53;
                }
                if (keyCode == 50)
                {
                    keyCode = 57;
                }
                if (keyCode == -1)
                {
                    keyCode = 49;
                }
                if (keyCode == -3)
                {
                    keyCode = 52;
                }
            }
            cursor = (short) keyCode;
            // 标记有键按下
            fireHeld = true;
        }
    }

    /**
     * 松开按键时清除按键状态
     */
    public void keyReleased(int i)
    {
        fireHeld = false;
        // The row may not exist yet. Clearing [23] drops the guard direction set in recordInput,
        // so guarding lasts only while the key is held.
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
            // Returns without reading cursor; busy is set when the select screen starts a stage.
            return;
        }

        short index;
        byte value;

        switch (state)
        {

        case 2:
            frameIndex = 0;

            // 释放背景图片
            backgroundImage = null;

            // 回收内存
            java.lang.System.gc();

            Thread.yield();

            // 向菜单跳转
            state = 3;

            break;

        case 3:

            // 忽略用户键入
            fireHeld = false;

            switch (cursor)
            {

            case -5:
            case -7:

                // 根据所选项目的不同，游戏跳转至不同的状态

                switch (menuIndex)
                {

                case 0:
                    // 显示处理中画面
                    state = 14;
                    // state is 14 while the processing screen is shown; the real target state is
                    // set only after showProcessing returns.
                    drawSoftKeys(0, 0);
                    showProcessing();

                    // 进入选人画面
                    state = 6;
                    mode = 1;

                    // 初始化画面
                    frameIndex = 0;

                    break;

                case 1:
                    state = 14;
                    drawSoftKeys(0, 0);
                    showProcessing();

                    state = 6;
                    mode = 2;

                    frameIndex = 0;

                    break;

                case 2:
                    state = 14;
                    drawSoftKeys(0, 0);
                    showProcessing();

                    state = 6;
                    mode = 3;

                    frameIndex = 0;

                    break;

                case 3:

                    state = 14;
                    drawSoftKeys(0, 0);
                    showProcessing();

                    state = 4;

                    break;

                case 4:
                    // 改变游戏难度
                    byte value2;
                    // Difficulty cycles 0, 1, 2, 0.
                    if (difficulty >= 2)
                    {
                        value2 = 0;
                    }
                    else
                    {
                        value2 = (byte) (difficulty + 1);
                        difficulty = value2;
                    }
                    difficulty = value2;

                    break;

                case 5:
                    // 声音开关
                    demoMode = !demoMode;

                    // Passes 0 when sound is off and 1 when it is on.
                    callback.writeValue(1, demoMode ? 0 : 1);
                    break;

                case 6:
                    state = 14;

                    drawSoftKeys(0, 0);
                    showProcessing();

                    state = 5;

                    break;

                case 7:
                    // 退出游戏
                    midlet.quit();
                    break;
                default:
                    break;
                }

                if (!demoMode)
                {

                    callback.stopSound();
                    callback.playKeySound();
                }

                // 释放背景图片并回收内存
                backgroundImage = null;

                java.lang.System.gc();

                Thread.yield();
                break;

            case -2:
                // fontSize holds the menu item count; moving down from the last item wraps to 0.
                if (menuIndex >= fontSize - 1)
                {
                    index = 0;
                }
                else
                {
                    index = (short) (menuIndex + 1);
                    menuIndex = index;
                }
                menuIndex = index;

                // level2 keeps the step direction, +1 for down and -1 for up.
                level2 = 1;
                frameIndex = 0;

                if (!demoMode)
                {

                    callback.stopSound();
                    callback.playKeySound();
                }

                break;

            case -1:
                if (menuIndex <= 0)
                {
                    index = (short) (fontSize - 1);
                }
                else
                {
                    index = (short) (menuIndex - 1);
                    menuIndex = index;
                }
                menuIndex = index;

                level2 = -1;
                frameIndex = 0;

                if (!demoMode)
                {

                    callback.stopSound();
                    callback.playKeySound();
                }

                break;
            default:
                break;
            }

            break;

        case 4:

            // 忽略用户键入
            fireHeld = false;
            switch (cursor)
            {

            case -11:
            case -6:
                // 对战中进入的回到暂停菜单，否则回到主菜单

                if (animTick == 0)
                {
                    // Relies on animTick being 0 whenever settings were not opened from a fight.
                    resetGame2();

                }
                else
                {
                    state = 10;
                }

                break;

            case -1:
                // hitFlag wraps within 0 to 7 in both directions.
                if (hitFlag <= 0)
                {
                    value = (byte) (7);
                    hitFlag = value;
                }
                else
                {
                    value = (byte) (hitFlag - 1);
                    hitFlag = value;
                }
                hitFlag = value;
                break;

            case -2:
                if (hitFlag >= 7)
                {
                    value = 0;
                }
                else
                {
                    value = (byte) (hitFlag + 1);
                    hitFlag = value;
                }
                hitFlag = value;
                break;
            default:
                break;
            }

            break;

        case 5:

            // 忽略用户键入
            fireHeld = false;

            switch (cursor)
            {
            case -6:
            case -11:

                // 菜单复位
                resetGame2();

                break;

            default:
                break;
            }

            break;

        // 选人画面
        case 6:

            // 忽略用户键入
            fireHeld = false;

            switch (cursor)
            {

            case -6:
            case -11:

                // 菜单复位
                resetGame2();
                break;
            // Only fighters with progress 1 can start a stage. For others, inputEnabled is
            // switched off and a request carrying the fighter index goes to analytics, so keys
            // stay ignored until inputEnabled is set again.
            case -5:
            case -7:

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
                    state = 8;

                    busy = true;
                }
                else
                {
                    inputEnabled = false;
                    analytics.a("SERVICE_ID",
                            "AD,1,14,APP_ID," + midlet.getAppProperty("ChannelID")
                                    + ",002,,40," + playerIndex + ",CWA",
                            null);
                }
                break;

            // Images of the fighter being left are dropped so only the highlighted fighter's
            // sprites stay referenced; the index wraps over fighterCount.
            case -3:
            case -1:
                // 释放当前角色的图片
                for (short i = 0; i < sprites[playerIndex].length; i++)
                {
                    sprites[playerIndex][i] = null;
                }

                if (playerIndex <= 0)
                {
                    index = (short) (fighterCount - 1);
                }
                else
                {
                    index = (short) (playerIndex - 1);
                    playerIndex = index;
                }

                playerIndex = index;

                // 为了刷新动画
                frameIndex = 0;
                break;

            case -2:
            case -4:
                // 释放当前角色的图片
                for (short i = 0; i < sprites[playerIndex].length; i++)
                {
                    sprites[playerIndex][i] = null;
                }

                if (playerIndex >= fighterCount - 1)
                {
                    index = 0;
                }
                else
                {
                    index = (short) (playerIndex + 1);
                    playerIndex = index;
                }

                playerIndex = index;

                // 为了刷新动画
                frameIndex = 0;

                break;
            default:
                break;
            }
            // The key sound plays for any key on this screen, including ones that do nothing.
            if (!demoMode)
            {

                callback.stopSound();
                callback.playKeySound();
            }

            break;

        // 对战中
        case 9:

            if (cursor == -6 || cursor == -11)
            {

                // startTime is read by every resume path, which adds the paused span to
                // elapsedTime.
                fireHeld = false;

                // 记录暂停开始的时间
                startTime = currentTime();

                // 进入暂停菜单
                state = 10;

                if (!demoMode)
                {

                    callback.stopSound();
                    callback.playKeySound();
                    callback.closePlayer();
                }

            }
            else
                if (cursor == -7)
                {
                    fireHeld = false;

                    // 记录暂停开始的时间
                    startTime = currentTime();

                    state = 11;

                    if (!demoMode)
                    {

                        callback.stopSound();
                        callback.playKeySound();
                        callback.closePlayer();
                    }
                }
                else
                    if (cursor == 48)
                    {
                        // '0' toggles sound mid-fight. The branch reads the old demoMode: turning
                        // sound off stops playback, turning it on restarts the opponent's track;
                        // the flag flips afterwards.
                        fireHeld = false;
                        if (!demoMode)
                        {

                            callback.stopSound();
                            callback.playKeySound();
                            callback.closePlayer();
                        }
                        else
                        {
                            callback.playTrack(opponentIndex);
                        }

                        // 切换声音开关
                        demoMode = !demoMode;

                        callback.writeValue(1, demoMode ? 0 : 1);
                    }
                    else
                    {
                        this.recordInput();
                    }
            break;

        // 暂停菜单
        case 10:

            // 忽略用户键入
            fireHeld = false;

            switch (cursor)
            {

            case -5:
            case -7:
                switch (menuIndex)
                {
                case 0:// 游戏继续
                    // Moves the round start forward by the paused span so the time bonus ignores
                    // pauses.
                    elapsedTime += currentTime() - startTime;

                    state = 9;
                    if (!demoMode)
                    {

                        callback.closePlayer();
                        callback.playTrack(opponentIndex);
                    }

                    break;
                case 1:// 游戏重新开始

                    // 菜单复位
                    resetGame2();

                    break;
                case 2:
                    state = 4;
                    break;
                case 3:// 退出游戏
                    midlet.quit();
                    break;
                default:
                    break;
                }
                break;
            case -6:
            case -11:

                // 游戏继续
                elapsedTime += currentTime() - startTime;

                state = 9;
                if (!demoMode)
                {

                    callback.stopSound();
                    callback.playKeySound();
                    callback.closePlayer();
                    callback.playTrack(opponentIndex);
                }

                break;

            // The pause menu has four fixed items, 0 to 3, wrapping at both ends.
            case -1:
                if (menuIndex <= 0)
                {
                    menuIndex = 3;
                }
                else
                {
                    menuIndex--;
                }

                if (!demoMode)
                {

                    callback.stopSound();
                    callback.playKeySound();
                }

                break;

            case -2:
                if (menuIndex >= 3)
                {
                    menuIndex = 0;
                }
                else
                {
                    menuIndex++;
                }

                if (!demoMode)
                {

                    callback.stopSound();
                    callback.playKeySound();
                }

                break;
            default:
                break;
            }
            break;
        // This pause ends only on the soft keys; every other key is ignored.
        case 11:
            // 忽略用户键入
            fireHeld = false;

            // 只有在按下两个选择键之一后才能继续
            if (cursor == -6 || cursor == -11)
            {
                // 游戏继续
                elapsedTime += currentTime() - startTime;

                state = 9;
                if (!demoMode)
                {

                    callback.closePlayer();
                    callback.playTrack(opponentIndex);
                }
                break;

            }

            break;
        case 12:

            // 忽略用户键入
            fireHeld = false;

            // 只有在按下两个选择键之一后才能继续
            switch (cursor)
            {

            case -6:
            case -11:
                midlet.quit();
                break;
            case -7:
            case -5:

                // 菜单复位
                resetGame2();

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
        // Action 3 is guarding: '4' sets guard direction 2 and '5' sets 1; keys pressed while
        // guarding are not recorded.
        if (fighterStats[playerIndex][2] == 3)
        {
            switch (cursor)
            {
            case 52:
                fighterStats[playerIndex][23] = 2;
                break;
            case 53:
                fighterStats[playerIndex][23] = 1;
                break;
            default:
                break;
            }
        }
        else
        {
            // Key code and time go in as strings at matching indices.
            effects.addElement(intToString(cursor));
            inputTimes.addElement(longToString(currentTime()));
        }
        // 只保留最近三次按键
        if (effects.size() > 3)
        {
            // Both vectors are trimmed together so the same index still pairs a key with its time.
            effects.removeElementAt(0);
            inputTimes.removeElementAt(0);
        }
    }

}
