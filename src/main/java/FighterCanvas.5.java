import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.sina.utils.wma.WmaCallback;

public class FighterCanvas extends Canvas implements Runnable, WmaCallback {
	// 游戏状态与菜单
	protected MusicPlayer callback = null;

	protected final short boardSize;
	protected Graphics graphics;

	protected short offsetX;

	protected short menuIndex ;

	
	protected boolean demoMode;

	protected final short maxEnergy2;

	protected final short cellOffset;
	protected final short borderWidth;

	protected byte fighterCount;

	protected Image[][] sprites;
	protected int[][] fighterStats;

	protected short playerIndex ;
	protected short opponentIndex;

	byte[][][] animationSeqs;
	byte[] levelDelays; 

	int animTick;	// value shown by drawNumber at the top of the HUD



	Image bgImage;
	Image[] effectImages;

	Image[] icons;

	protected void drawUnitEffect( short unitIdx )
	{
		// per fighter and frame: x, y, width, height of the effect area
		short[][][] spriteParts = new short[][][] {{{0, 0, 0, 0},{31, 2, 16, 15},{19, 3, 13, 11},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{26, 4, 20, 17},{6, 0, 13, 24},{0, 0, 0, 0},{28, 0, 18, 26},{20, 9, 18, 22},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0}},
{{0, 0, 0, 0},{35, 4, 17, 17},{33, 0, 17, 16},{30, 12, 18, 20},{0, 0, 0, 0},{0, 0, 0, 0},{21, 17, 16, 15},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 48, 21},{0, 0, 54, 28}},
{{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{28, 1, 19, 18},{0, 0, 0, 0},{0, 0, 38, 29},{0, 0, 0, 0},{0, 0, 0, 0},{33, 14, 17, 17},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 48, 10},{0, 0, 48, 10},{0, 0, 53, 58}},
{{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{29, 6, 16, 23},{0, 8, 15, 24},{0, 0, 0, 0},{0, 0, 0, 0},{33, 6, 11, 12},{0, 0, 0, 0},{24, 10, 10, 10},{22, 9, 12, 13},{14, 0, 16, 17}},
{{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{37, 6, 16, 14},{0, 0, 35, 12},{0, 0, 25, 8},{23, 18, 12, 12},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 0, 0},{31, 6, 14, 12},{21, 20, 21, 16},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 16, 13}},
{{0, 0, 0, 0},{34, 0, 18, 19},{0, 0, 0, 0},{0, 0, 0, 0},{0, 0, 54, 22},{0, 0, 0, 0},{0, 0, 0, 0},{29, 0, 26, 22},{23, 0, 31, 28},{3, 26, 20, 17},{18, 15, 18, 21},{0, 0, 0, 0},{0, 0, 0, 0}}};

		// Stat 6 is the facing: 0 gives +1, anything else mirrors the table offsets with -1.
		int mag = fighterStats[unitIdx][6] == 0 ? 1 : -1;
		// Stat 3 is treated as a 1-based frame counter; 0 or below falls back to frame 0.
		int frame = fighterStats[unitIdx][3] - 1 < 0 ? 0 : fighterStats[unitIdx][3] - 1;

		if( fighterStats[unitIdx][14] == 1 )
		{
			if( fighterStats[unitIdx][20] == 1  )
				drawEffect( graphics, fighterStats[unitIdx][15] + fighterStats[unitIdx][17] / 2, fighterStats[unitIdx][16] + fighterStats[unitIdx][18] / 2, 1, 0xfffaf2ae, (byte) 1 );
			else if(fighterStats[unitIdx][20] == 2)
				drawMarker(fighterStats[unitIdx][15] + fighterStats[unitIdx][17] / 2, fighterStats[unitIdx][16] + fighterStats[unitIdx][18] / 2, 0xfffaf2ae );

			// Stats 14 and 22 are cleared once the effect from the stored rectangle (stats 15–18)
			// is drawn, so it fires once.
			fighterStats[unitIdx][14] = 0;
			fighterStats[unitIdx][22] = 0;
		}
		else
		{
			// Each fighter's row in spriteParts has a different length, so every frame value in
			// that fighter's animationSeqs must index inside its own row. A zero height means the
			// frame has no effect area.
			if( spriteParts[unitIdx][animationSeqs[unitIdx][fighterStats[unitIdx][2]][frame]][3] != 0 )
			{
				if( fighterStats[unitIdx][20] == 1 )
					drawEffect
					(
							graphics,
							offsetX + fighterStats[unitIdx][0] + mag * spriteParts[unitIdx][animationSeqs[unitIdx][fighterStats[unitIdx][2]][frame]][0] + mag * spriteParts[unitIdx][animationSeqs[unitIdx][fighterStats[unitIdx][2]][frame]][2],
							fighterStats[unitIdx][1] - fighterStats[unitIdx][5] + spriteParts[unitIdx][animationSeqs[unitIdx][fighterStats[unitIdx][2]][frame]][1] + spriteParts[unitIdx][animationSeqs[unitIdx][fighterStats[unitIdx][2]][frame]][3] / 2,
							1,
							0xffffffff,
							(byte) 1
					);
				else if( fighterStats[unitIdx][20] == 2 )
					drawMarker
					(
							offsetX + fighterStats[unitIdx][0] + mag * spriteParts[unitIdx][animationSeqs[unitIdx][fighterStats[unitIdx][2]][frame]][0] + mag * spriteParts[unitIdx][animationSeqs[unitIdx][fighterStats[unitIdx][2]][frame]][2],
							fighterStats[unitIdx][1] - fighterStats[unitIdx][5] + spriteParts[unitIdx][animationSeqs[unitIdx][fighterStats[unitIdx][2]][frame]][1] + spriteParts[unitIdx][animationSeqs[unitIdx][fighterStats[unitIdx][2]][frame]][3] / 2,
							0x66666666
					);
			}
		}

		// Stat 20 is cleared on every call, so a requested effect is drawn for one frame only.
		fighterStats[unitIdx][20] = 0;
	}
	// 单位攻击/命中动画效果绘制 
	protected void drawEffect(Graphics g, int cx, int cy, int size, int color, byte mode )
	{
		// The clip is reset first because the HUD and menus leave smaller clips behind.
		g.setClip( 0, 0, 176, 220);
		if( mode == 0 )
		{
			g.setColor(color);
			// The radius is (size+1)*10, capped at 20: size 0 gives a 20 px circle, size 1 or more
			// gives 40 px.
			g.fillArc(cx-( size + 1 > 2 ? 2 : size + 1 )*10, cy-( size + 1 > 2 ? 2 : size + 1 )*10, ( size + 1 > 2 ? 2 : size + 1 )*20, ( size + 1 > 2 ? 2 : size + 1 )*20, 0, 360);
		}	
		else
		{
			g.drawImage( bgImage, cx, cy, Graphics.HCENTER|Graphics.VCENTER );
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
		// The sound is stopped before play so each hit restarts it. In demo mode it stays silent.
		// Outside demo mode, callback must be set.
		if( !demoMode )
		{
			callback.stop(); 
			callback.play();
		}
	}

	protected void drawBattleHud()
	{
		String[] charNames = { "舞", "京", "庵", "龙", "丽", "维" };

		int hudBarX = 0, hudBarY = 28, hudBarW = 77, hudBarH = 7;
		int enemyHudBarW = 77, enemyHudBarH = 7, enemyHudBarX = 176 - enemyHudBarW - 1, enemyHudBarY = 28;
		int seBarW = 77, seBarH = 7, seBarX = 0, seBarY = 220 - seBarH - 28;
		int enemySeBarW = 77, enemySeBarH = 7, enemySeBarX = 176 - enemySeBarW - 1, enemySeBarY = 220 - enemySeBarH - 28;

		// Stat 21 drops by one per HUD draw and stops at 0, which makes the red part shrink over
		// time.
		fighterStats[playerIndex][21] = fighterStats[playerIndex][21] - 1;
		fighterStats[playerIndex][21] = fighterStats[playerIndex][21] <= 0 ? 0 : fighterStats[playerIndex][21];
		fighterStats[opponentIndex][21] = fighterStats[opponentIndex][21] - 1;
		fighterStats[opponentIndex][21] = fighterStats[opponentIndex][21] <= 0 ? 0 : fighterStats[opponentIndex][21];

		graphics.setColor( 0x00ffffff );
		graphics.fillRect( hudBarX + 1, hudBarY + 1, hudBarW - 1, hudBarH - 1 );
		graphics.fillRect( enemyHudBarX + 1, enemyHudBarY + 1, enemyHudBarW - 1, enemyHudBarH - 1 );

		graphics.setColor( 0x00ff0000 );
		// The red bar uses stat 11 plus the decaying stat 21 and is drawn first, so the yellow
		// stat-11 bar on top leaves red showing only for the recent loss.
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
		// Stat 12 is scaled to 30 points; 30 fills all 74 inner pixels.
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
		// Each full 10 points of stat 12 fills one 24-pixel third, stepped 25 px apart. For
		// example, 25 points gives two filled thirds.
		for( int i = 0; i < fighterStats[playerIndex][12] / 10; i ++ )
		{
				graphics.fillRect( seBarX + 2 + i*( (seBarW-3)/3+1 ), seBarY + 2, ( seBarW - 3 ) / 3, seBarH - 3 );
		}
		for( int i = 0; i < fighterStats[opponentIndex][12] / 10; i ++ )
		{
				graphics.fillRect( enemySeBarX + enemySeBarW - i*( (enemySeBarW-3)/3+1 ) - ( (enemySeBarW-3)/3+1 ), enemySeBarY + 2, ( enemySeBarW - 3 ) / 3, enemySeBarH - 3 );
		}
		
		graphics.drawImage( icons[playerIndex], 4, 4, Graphics.LEFT | Graphics.TOP);
		// The right-side icon comes from the second half of icons, so icons needs 6 entries past
		// the opponent's index.
		graphics.drawImage( icons[6+opponentIndex], 171, 4, Graphics.RIGHT | Graphics.TOP);

		// The 20x20 clip crops each sprite to a portrait. The full-screen clip must come back
		// afterwards or later drawing is cut.
		graphics.setClip(4, 4, 20, 20);
		graphics.drawImage( sprites[playerIndex][0], 14, 4, Graphics.TOP|Graphics.HCENTER);
		graphics.setClip(151, 4, 20, 20);
		graphics.drawImage( sprites[opponentIndex][0+levelDelays[opponentIndex]], 161, 4, Graphics.TOP|Graphics.HCENTER);		
		graphics.setClip(0, 0, 176, 220);

		graphics.setColor(0x00ff0000);
		graphics.drawString( charNames[playerIndex], 30, 4, Graphics.TOP|Graphics.LEFT);
		graphics.drawString( charNames[opponentIndex], 146, 4, Graphics.TOP|Graphics.RIGHT);

		graphics.setColor(0x00ff0000);
		for( int i = 0; i < fighterStats[playerIndex][25]; i++ )
			graphics.fillRect( hudBarX + 1 + i * 6, hudBarY + 18, 4, 4 );
		for( int i = 0; i < fighterStats[opponentIndex][25]; i++ )
			graphics.fillRect( 171 - i * 6, enemyHudBarY + 10, 4, 4 );

		// A three-digit value starts 4 px further right, because digits grow leftward from x.
		drawNumber( graphics, animTick, animTick < 100 ? 88 : 92, 12 );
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
		// menuIndex must be 0–3. The chosen item is drawn again in red over its yellow copy.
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
		// Digits are drawn from the least significant one at x, each next one 7 px left. For
		// example, 123 draws 3 at x, 2 at x-7 and 1 at x-14. Zero or a negative number draws
		// nothing.
		while( number > 0 )
		{
				// A black box the size of the digit image is cleared first so the previous value
				// doesn't show through.
				graphics.setColor( 0x00000000 );
				graphics.fillRect( x-i*7, y, effectImages[number>=10?mod(number,10):number].getWidth(), effectImages[number>=10?mod(number,10):number].getHeight() );
				graphics.drawImage( effectImages[ number>=10?mod(number,10):number ], x-i*7, y, 0 );
				number /= 10;
				i++;
		}
			
	}

}
