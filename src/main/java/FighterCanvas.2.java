import com.sina.utils.wma.WmaCallback;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the game's screens on a fixed 176x220 layout. The draw methods share frameIndex as their
 * animation counter, so each screen starts its animation from whatever value frameIndex holds on
 * entry.
 */
public class FighterCanvas extends Canvas implements Runnable, WmaCallback {

	/**
	 * All layout below is computed from these fixed sizes, not from the real canvas size.
	 */
	static final int CANVAS_WIDTH = 176;
	static final int CANVAS_HEIGHT = 220;
	static final int CANVAS_MIDX = CANVAS_WIDTH / 2;
	static final int CANVAS_MIDY = CANVAS_HEIGHT / 2;

protected final short baseX;
protected final short boardSize;
protected short stage;
protected byte difficulty;
protected Graphics graphics;
protected short menuIndex;
protected short level2;
protected byte fontSize;
protected Font font;
protected boolean busy;
protected boolean demoMode;
protected final short originX;
protected final short cellOffset;
protected short state;
protected final short keyFour;
protected boolean inputEnabled;
protected Image[][] sprites;
protected short playerIndex;
protected short opponentIndex;
byte[][][][] frameData;
byte[] levelDelays;
/**
 * Step counter shared by the animated screens. The menu caps it at 6, the fade and versus screens
 * reset it to 0 when they finish, and the profile text wraps it.
 */
short frameIndex;

int animTick;

byte hitFlag;
short pulseCounter;

Image backgroundImage;
Image[] icons;
byte[] progress;

// main menu: three visible rows scrolling towards the selected entry
protected void drawMainMenu() {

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
    final int SCROLL_STEP  = ROW_HEIGHT / STEP_COUNT;
    final int FRAME_PADDING = 2;

    int menuHeight = 42;
    // With the fixed sizes the menu box is 78x42 at (49, 160).
    int originX = (CANVAS_WIDTH - COLUMN_WIDTH) / 2;
    int originY = CANVAS_HEIGHT - menuHeight - ROW_HEIGHT;

    // 准备背景
    if (backgroundImage == null) {
        backgroundImage = loadFirstImage(10);
    }

    // clear background
    graphics.setColor(0x000000);
    // This clip confines the full-screen fill to the menu box.
    graphics.setClip(originX, originY, COLUMN_WIDTH, menuHeight);
    graphics.fillRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);

    graphics.setClip(
        originX + FRAME_PADDING,
        originY + FRAME_PADDING,
        COLUMN_WIDTH - 2 * FRAME_PADDING,
        menuHeight - 2 * FRAME_PADDING
    );

    // update dynamic labels
    entries[4] = difficulty == 0 ? "难度：易" :
                 difficulty == 1 ? "难度：中" : "难度：难";

    entries[5] = demoMode ? "音乐：关" : "音乐：开";

    graphics.setFont(font);

    // The top row shows the entry before the selection. At menuIndex 0 it wraps to the last entry,
    // fontSize-1.
    int startIndex = menuIndex - 1;
    if (startIndex < 0) {
        startIndex = fontSize-1;
    }

    // Rows rest at y 154, 172 and 190, while the inner clip spans y 162 to 200. The top row starts
    // above the clip, so only its part below 162 shows.
    int baseX = originX + COLUMN_WIDTH / 2 + 1;
    int baseY = originY + menuHeight / 2 - TEXT_OFFSET_Y;
    // The offset equals level2*(3*frameIndex - 18). For example, level2 = 1 and frameIndex 2 give
    // -12, so the rows are drawn 12 px lower. At frameIndex 6 the offset is 0.
    int scrollOffset = -level2 * ROW_HEIGHT +
        level2 * frameIndex * SCROLL_STEP;

    for (int i = 0; i < VISIBLE_ROWS; i++) {

        graphics.setColor(i == 1 ? 0xffffff : 0x999999);

        // Indexes past the last entry wrap by subtracting fontSize once, so fontSize must not
        // exceed the 8 entries.
        graphics.drawString(
            (i + startIndex > fontSize-1) ?
            entries[i + startIndex - fontSize] :
            entries[i + startIndex],
            baseX,
            baseY + i * ROW_HEIGHT - scrollOffset,
            Graphics.HCENTER | Graphics.TOP
        );
    }

    // restore clip and draw menu frame
    graphics.setClip(originX, originY, COLUMN_WIDTH, menuHeight);

    // This is drawn after the text so the frame image lies over the rows.
    graphics.drawImage(
        backgroundImage,
        originX,
        originY,
        Graphics.LEFT | Graphics.TOP
    );

    // The counter stops at 6 so the rows settle. Restarting the slide needs frameIndex reset to 0.
    if (frameIndex < STEP_COUNT) {
        frameIndex++;
    }
}

/**
 * At frameIndex 0 the bars cover the whole screen. At 24 each bar is 14 px (110 - 4*24). Each
 * frame draws over the previous one.
 */
protected void drawFadeOut() {

    final int CLOSE_STEP = 4;

    // black bars above and below the middle shrink a little every frame
    graphics.setColor(0x000000);
    graphics.setClip(0, 0, CANVAS_WIDTH, CANVAS_MIDY - CLOSE_STEP * frameIndex);
    graphics.fillRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
    graphics.setClip(0, CANVAS_MIDY + CLOSE_STEP * frameIndex, CANVAS_WIDTH, CANVAS_MIDY - CLOSE_STEP * frameIndex);
    graphics.fillRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);

    // The effect runs frames 0 through 24, then clears busy and frees frameIndex for the next
    // screen.
    if (++frameIndex > 24) {
        busy = false;
        frameIndex = 0;
        System.gc();
        Thread.yield();
    }
}

/**
 * Profile popup for playerIndex, which must be 0-5 to index profileOffsets, profileLines, progress
 * and icons. backgroundImage must already hold the portrait picture.
 */
protected void drawCharacterProfile() {

    // ===== UI CONSTANTS =====
    final int PORTRAIT_OFFSET_X = 24;
    final int PORTRAIT_OFFSET_Y = 9;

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
    // (176 - 160) / 2 = 8 centres the popup.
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

    final String[] instructionLines = {
        "按确定键发送短", "信开启人物，收", "费1元.", "", ""
    };

    // ===== BACKGROUND =====
    fillScreen(0x000000);

    // ===== FRAME =====
    graphics.setColor(0xff7a4a);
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
    // The ring's box is 4p square, centred on the offset point, where p = pulseCounter cycles 1 to
    // 5. Its colour runs from 0xffcc00 at p=1 to 0xff0000 at p=5. A pulseCounter of 0 gives a
    // zero-size ring.
    graphics.drawArc(
        IMAGE_OFFSET_LEFT + PORTRAIT_OFFSET_X + profileOffsets[playerIndex][0] - pulseCounter * 2,
        IMAGE_OFFSET_TOP + PORTRAIT_OFFSET_Y + profileOffsets[playerIndex][1] - pulseCounter * 2,
        pulseCounter * 4,
        pulseCounter * 4,
        0, 360
    );

    // The crosshair is clipped to the inside of the frame. The ring drawn before it is not.
    graphics.setClip(IMAGE_OFFSET_LEFT + IMAGE_PADDING, IMAGE_OFFSET_TOP + IMAGE_PADDING,
        POPUP_WIDTH - IMAGE_PADDING * 2,
        IMAGE_HEIGHT - IMAGE_PADDING * 2);

    // cross hair through the ring centre
    graphics.drawLine(IMAGE_OFFSET_LEFT, IMAGE_OFFSET_TOP + profileOffsets[playerIndex][1] + PORTRAIT_OFFSET_Y,
        IMAGE_OFFSET_LEFT + POPUP_WIDTH, IMAGE_OFFSET_TOP + profileOffsets[playerIndex][1] + PORTRAIT_OFFSET_Y);

    graphics.drawLine(IMAGE_OFFSET_LEFT + profileOffsets[playerIndex][0] + PORTRAIT_OFFSET_X, IMAGE_OFFSET_TOP,
        IMAGE_OFFSET_LEFT + profileOffsets[playerIndex][0] + PORTRAIT_OFFSET_X, IMAGE_OFFSET_TOP + POPUP_HEIGHT);

    if (++pulseCounter > 5) {
        pulseCounter = 1;
    }

    // ===== TEXT PANEL =====
    graphics.setClip(IMAGE_OFFSET_LEFT, IMAGE_OFFSET_TOP + IMAGE_HEIGHT + IMAGE_PADDING,
        POPUP_WIDTH - 39,
        POPUP_HEIGHT - (IMAGE_HEIGHT + IMAGE_PADDING) - 16);

    graphics.setColor(0xff7a4a);
    // The text panel is 121x64 at (8, 124), leaving the right 39 px for the icon panel.
    graphics.fillRect(IMAGE_OFFSET_LEFT, IMAGE_OFFSET_TOP + IMAGE_HEIGHT + IMAGE_PADDING,
        POPUP_WIDTH - 39,
        POPUP_HEIGHT - (IMAGE_HEIGHT + IMAGE_PADDING) - 16);

    graphics.setColor(0x000000);
    graphics.fillRect(IMAGE_OFFSET_LEFT + IMAGE_PADDING,
        IMAGE_OFFSET_TOP + IMAGE_HEIGHT + IMAGE_PADDING + 2,
        POPUP_WIDTH - 39 - 4,
        POPUP_HEIGHT - (IMAGE_HEIGHT + IMAGE_PADDING + 2) - 2 - 16);

    // While busy, the text is skipped and frameIndex stays put, so the scroll pauses.
    if (!busy) {

        // The text clip spans y 128 to 184.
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
                // Line i sits at y = 168 + 18i - frameIndex. It enters at the bottom and rises 1
                // px per frame.
                graphics.drawString(
                    profileLines[playerIndex][i],
                    IMAGE_OFFSET_LEFT + 3,
                    POPUP_HEIGHT + i * 18 - frameIndex * 1 - 12,
                    Graphics.LEFT | Graphics.TOP
                );
            }

            // The scroll wraps only after every line has left the top. For 8 lines the limit is
            // 8*18 + 8 + 30 = 182, which puts the last line at y 112, above the clip top of 128.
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

            // Five lines wrap after 125 frames. The empty strings lengthen the gap before the note
            // repeats.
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

    // The icon is centred at x 149 with its bottom at y 183.
    graphics.drawImage(icons[playerIndex],
        POPUP_WIDTH - 39 + IMAGE_OFFSET_LEFT + IMAGE_PADDING * 2 + 16,
        IMAGE_OFFSET_TOP + POPUP_HEIGHT - 5 - 16,
        Graphics.HCENTER | Graphics.BOTTOM);
}

// UI helpers: vs
protected void drawVersusScreen() {

    // The card is drawn only at frameIndex 0, then held for 16 frames before switching to state 9.
    // playerIndex and opponentIndex (0-5) index sprites and names. The opponent's sprite column is
    // shifted by levelDelays[opponentIndex].
    final int VERSUS_STYLE = 0x525288;

    if (frameIndex == 0) {

        final int IMAGE_WIDTH = 32;
        final int IMAGE_HEIGHT = 36;

        fillScreen(0x000000);

        // ===== LEFT CHARACTER =====
        graphics.setColor(VERSUS_STYLE);
        // The clip is 36x40 at (26, 72), around the left sprite centred at x 44.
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
        // drawRect covers width+1 pixels, so 35 gives a 36 px border that matches the clip.
        graphics.drawRect(
            42 - IMAGE_WIDTH / 2,
            CANVAS_MIDY - IMAGE_HEIGHT - 2,
            IMAGE_WIDTH + 3,
            IMAGE_HEIGHT + 3
        );

        // ===== RIGHT CHARACTER =====
        graphics.setColor(VERSUS_STYLE);
        // The right box starts at x 114 (132 - 16 - 2), and its sprite is placed 1 px right of and
        // below x 132.
        graphics.setClip(
            (CANVAS_MIDX * 3) / 2 - IMAGE_WIDTH / 2 - 2,
            CANVAS_MIDY - IMAGE_HEIGHT - 2,
            IMAGE_WIDTH + 4,
            IMAGE_HEIGHT + 4
        );

        graphics.drawImage(
            sprites[opponentIndex][0 + levelDelays[opponentIndex]],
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

        // The names are in the same order as the profiles.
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

    // Frames 1 to 15 draw nothing.
    if (++frameIndex >= 16) {
        frameIndex = 0;
        state = 9;
    }
}

// UI helpers: stagename
protected void drawStageName() {

    final int BAR_HEIGHT = 32;

    // stage must be 0-4.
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
    // The text is bottom-anchored at mid-height, so it sits just above the centre.
    graphics.drawString(stageNames[stage],
                        CANVAS_WIDTH / 2,
                        CANVAS_HEIGHT / 2,
                        Graphics.HCENTER | Graphics.BOTTOM);
}

// about screen
protected void drawAboutScreen(String appName, String version) {

    // The entries are source x, source y, width and height of the logo within the image.
    int[] logoData = {0, 15, 85, 13};

    // drawMainMenu also loads into this field only when it is null, so whichever screen loads
    // first keeps its image until the field is cleared.
    if (null == backgroundImage) 
    backgroundImage = loadImage("/cwa.png");

    graphics.setColor(0x000000);
    graphics.fillRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);

    // name, version and site
    graphics.setColor(0xffff00);
    // The three lines are bottom-anchored at y 56, 76 and 96, above the logo.
    graphics.drawString(appName, CANVAS_WIDTH / 2, CANVAS_HEIGHT / 2 - logoData[3] / 2 - 8-40,
	Graphics.BOTTOM | Graphics.HCENTER);
      graphics.drawString("Version: " + version, CANVAS_WIDTH / 2, CANVAS_HEIGHT / 2 - logoData[3] / 2 - 8-20,
	Graphics.BOTTOM | Graphics.HCENTER);
		  graphics.drawString("www.studio.example", CANVAS_WIDTH / 2, CANVAS_HEIGHT / 2 - logoData[3] / 2 - 8-0,
	Graphics.BOTTOM | Graphics.HCENTER);
	
    // logo
    graphics.setClip(CANVAS_WIDTH / 2 - logoData[2] / 2, CANVAS_HEIGHT / 2 - logoData[3] / 2 + 4, logoData[2], logoData[3]);
    // Shifting the image by -0 and -15 under the 85x13 clip at (46, 108) shows only the logo
    // region.
    graphics.drawImage(backgroundImage, CANVAS_WIDTH / 2 - logoData[2] / 2 - logoData[0], CANVAS_HEIGHT / 2 - logoData[3] / 2 - logoData[1] + 4, Graphics.LEFT | Graphics.TOP);

    // Bottom text

    graphics.setClip(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
    // The full clip is restored first; otherwise the logo clip would hide these lines at y 132 and
    // 152.
    graphics.drawString("Copyright Example Studio", CANVAS_WIDTH / 2, CANVAS_HEIGHT / 2 + logoData[3] / 2 + 16 + 0, Graphics.HCENTER | Graphics.TOP);
    graphics.drawString("All Rights Reserved", CANVAS_WIDTH / 2, CANVAS_HEIGHT / 2 + logoData[3] / 2 + 16 + 20, Graphics.HCENTER | Graphics.TOP);

    // Soft keys

    drawSoftKeys(0, 2);

}

}
