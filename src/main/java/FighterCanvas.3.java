import com.sina.utils.wma.WmaCallback;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FighterCanvas extends Canvas implements Runnable, WmaCallback{
	
	
	protected void drawFighterInfo(){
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
		graphics.fillRect(0,18,176,186);
		graphics.setColor(0x00ff00);
		
		// hitFlag picks page 0..7. Row 0 is a title centred at x 88, and later rows sit 20 px
		// apart at x 8.
		for(short i=0;i<arrayOfInfo[hitFlag].length;i++){
			graphics.drawString(arrayOfInfo[hitFlag][i],  i==0?88:8, 18+i*20, i==0?Graphics.TOP|Graphics.HCENTER:Graphics.TOP | Graphics.LEFT);
		}	
		
		graphics.setColor(0xffffff);
		graphics.drawString("↓/↑",88, 194, Graphics.HCENTER | Graphics.BOTTOM);
		
	}
	protected void drawSoftKeys(int LeftKeyName,int RightKeyName) {
		String[] aryKeysName={" ","确定","返回","菜单","退出","暂停"};
		
		//paint two key info in the bottom 
		graphics.setClip(0,0,176, 220);
		graphics.setColor(0x000000);
		graphics.fillRect(0,200,176,20);
		graphics.setColor(0xffffff);
		
		// Key names index aryKeysName, so 0..5 are valid and 0 draws a blank.
		graphics.drawString(aryKeysName[LeftKeyName],2, 218, Graphics.BOTTOM | Graphics.LEFT);
		graphics.drawString(aryKeysName[RightKeyName],174, 218, Graphics.BOTTOM | Graphics.RIGHT);
		
	}
	protected void drawStage(){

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
		
		
		short[][] arylen={{33,31,28,37,48,27},{40,58,46,6,15,26,20,19},{18,46,13,7,24,46,19,26,24}};
		
		//layer bounds: layers below [0] scroll slowest, layers above [1] are the foreground
		short[][] arrStageDynamic={{1,2},{1,5},{5,6}};
		short[][] stageForegroundOffset={{1},{5},{1}};//when hide the foreground,the player must be hit
		int[][] stageBgColor={{16777215,3355443,15983587},{16777215,14809084,9817818,7977157,4696228,14461508,15185749,15194515},{16777215,16773071,16767376,13558257,4422822,11978094,14543002,15922635}};
		int[][] stageBgColory={{0,42,72,128},{0,15,18,25,35,50,78,90,128},{0,10,13,28,63,69,72,80,128}};
		int[] gamePause={-1426574040,-1426063616,-1434958849,-1429877254,-1438275850,-1426128896};
		
		// Every per-stage table here holds exactly 3 rows.
		int whichStage=mod(stage,3);
		
		int minY=46;
		short i,j,stageSprites;
		
		
		// Both fighters are clamped before drawing, so offsetX is final for this frame.
		this.clampFighterPosition(playerIndex);
		this.clampFighterPosition(opponentIndex);
		this.fillScreen(0);

		
		// When either fighter has flag [7] set, the stage is replaced by black with stripes. The
		// player's colour wins if both are set, and playerIndex and opponentIndex must be below 6
		// to index gamePause.
		if(fighterStats[playerIndex][7]==1||fighterStats[opponentIndex][7]==1){
			graphics.setColor(0);
			graphics.fillRect(0,minY,176,128);
			drawStripes(graphics,gamePause[fighterStats[playerIndex][7]==1?playerIndex:opponentIndex]);
			
		}else if((fighterStats[playerIndex][2]==12&&mod(fighterStats[playerIndex][3],2)==0)
				||(fighterStats[opponentIndex][2]==12&&mod(fighterStats[opponentIndex][3],2)==0))
		{
			graphics.setColor(0xffffff);
			graphics.fillRect(0,minY,176,128);
		}else{
			graphics.setClip(0,minY,176,220);
			for(i=0;i<stageBgColor[whichStage].length;i++){
				graphics.setColor(stageBgColor[whichStage][i]);
				// stageBgColory has one more entry than stageBgColor, so i+1 stays in range. Each
				// band runs from one y to the next: stage 0 gives bands 42, 30 and 56 high,
				// filling the 128 px play area.
				graphics.fillRect(0,minY+stageBgColory[whichStage][i],176,stageBgColory[whichStage][i+1]-stageBgColory[whichStage][i]);
			}
			graphics.setClip(0,minY,176,220);
			
			
			// The number of layers comes from images, so stageCoord and arylen must have an entry
			// for every image of the current stage.
			for(i=0;i<images.length;i++){
				
				// Back layers scroll at offsetX/6, middle layers at offsetX/3 and foreground
				// layers at full offsetX. This gives the parallax depth.
				if(i<arrStageDynamic[whichStage][0]){
					for(j=0;j<stageCoord[whichStage][i].length;j++){
							
							for(stageSprites=0;stageSprites<2;stageSprites++){
								// A tile is drawn only if its left edge (x) or right edge (x plus
								// the arylen width) lies strictly between 0 and 176.
								if(((offsetX/6+(176*stageSprites)+stageCoord[whichStage][i][j][0])<176&&(offsetX/6+(176*stageSprites)+stageCoord[whichStage][i][j][0])>0)||((offsetX/6+(176*stageSprites)+stageCoord[whichStage][i][j][0]+arylen[whichStage][i])<176&&(offsetX/6+(176*stageSprites)+stageCoord[whichStage][i][j][0]+arylen[whichStage][i])>0)){
										graphics.drawImage(images[i],(offsetX/6)+(176*stageSprites)+stageCoord[whichStage][i][j][0], minY+stageCoord[whichStage][i][j][1], Graphics.LEFT | Graphics.TOP);	
									}
							}
					}
				}else if(i>arrStageDynamic[whichStage][1]){
					for(j=0;j<stageCoord[whichStage][i].length;j++){
						
						// Foreground tiles are repeated 4 screen widths to the right and back
						// layers 2, since faster layers travel further.
						for(stageSprites=0;stageSprites<4;stageSprites++){
							//is player is hit and whichstage is forbidden stage and image is forbidden image
							
							for(short k=0;k<stageForegroundOffset[whichStage].length;k++){
								// This return leaves drawStage itself, not just this tile. Any
								// layers after this one are skipped for the frame, and the 1-in-4
								// roll is made again for every tile.
								if(i==stageForegroundOffset[whichStage][k]&&fighterStats[playerIndex][10]==1&&randomInt(4)==1){
									return;
								}	
							}
								
							if(((offsetX+(176*stageSprites)+stageCoord[whichStage][i][j][0])<176&&(offsetX+(176*stageSprites)+stageCoord[whichStage][i][j][0])>0)||((offsetX+(176*stageSprites)+stageCoord[whichStage][i][j][0]+arylen[whichStage][i])<176&&(offsetX+(176*stageSprites)+stageCoord[whichStage][i][j][0]+arylen[whichStage][i])>0)){
									graphics.drawImage(images[i],offsetX+(176*stageSprites)+stageCoord[whichStage][i][j][0], minY+stageCoord[whichStage][i][j][1], Graphics.LEFT | Graphics.TOP);	
								}
						}
					}
				}else{
					for(j=0;j<stageCoord[whichStage][i].length;j++){
						for(stageSprites=0;stageSprites<2;stageSprites++){
							if(((offsetX/3+(176*stageSprites)+stageCoord[whichStage][i][j][0])<176&&(offsetX/3+(176*stageSprites)+stageCoord[whichStage][i][j][0])>0)||((offsetX/3+(176*stageSprites)+stageCoord[whichStage][i][j][0]+arylen[whichStage][i])<176&&(offsetX/3+(176*stageSprites)+stageCoord[whichStage][i][j][0]+arylen[whichStage][i])>0)){
									graphics.drawImage(images[i],(offsetX/3)+(176*stageSprites)+stageCoord[whichStage][i][j][0], minY+stageCoord[whichStage][i][j][1], Graphics.LEFT | Graphics.TOP);	
								}
						}
					}
				}
				
			}
		}
		
	}
	//keeps the fighter inside the stage and scrolls the view with the player
	protected void clampFighterPosition(short i){
		// Only the player pushes the view, 4 px per call.
		if(i==playerIndex&&fighterStats[i][0]+offsetX<0)
			offsetX+=4;
		if(i==playerIndex&&fighterStats[i][0]+offsetX>176)
			offsetX-=4;
		// When [6] is 0, x is the left edge and [4] the width. Otherwise x is the right edge.
		// offsetX stays within 176-stageWidth..0; a stageWidth of 352 gives -176..0.
		if((fighterStats[i][6]==0?fighterStats[i][0]+fighterStats[i][4]+offsetX:fighterStats[i][0]+offsetX)>176){
			// Within 2 px of the scroll limit, the view snaps to the end and the fighter is pinned
			// to the wall. Otherwise it scrolls 2 px.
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
		
		if(fighterStats[i][6]==0){
			if(fighterStats[i][0]<=0){
				fighterStats[i][0]=0;
			}else if(fighterStats[i][0]>=stageWidth-fighterStats[i][4]){
				fighterStats[i][0]=(short) (stageWidth-fighterStats[i][4]);
			}
			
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
	
	protected final short boardSize;
	protected short stageWidth;//background real width
	
	protected final short cellOffset;
	protected Graphics graphics;
	protected Image[] images;
	protected final short maxEnergy2;
	byte[][][][] frameData ;
	
	byte hitFlag;
	long frameTime;
	int frameCounter;
	
	protected int[][] fighterStats;
	
	protected short stage;
	protected short playerIndex;
	protected short opponentIndex;
	
	protected final short fghtHeight;
	
	Image[] icons;
	protected short offsetX;
			
}
