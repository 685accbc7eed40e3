import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import com.sina.utils.wma.WmaCallback;

/**
 * Per-fighter arrays are indexed by fighter id, with only the playerIndex and opponentIndex rows
 * filled.
 */
public class FighterCanvas extends Canvas implements Runnable, WmaCallback {

	protected final short boardSize;
	protected int score = 0;
	protected short stage;

	protected short level;
	protected Image[] images;

	protected short offsetX;
	protected short stageWidth;
	protected boolean busy;
	protected boolean processing;
	protected final short maxEnergy2;
	protected final short cellOffset;

	protected short state;
	protected short combo;
	protected final short maxStamina;
	protected boolean fireHeld;
	protected boolean inputEnabled;
	protected byte fighterCount;
	protected Image[][] sprites;
	protected int[][] fighterStats;
	protected short playerIndex;
	protected short opponentIndex;

	protected Vector effects;
	protected short groundY;
	byte[][][] animationSeqs;

	byte[][][][] frameData;
	short frameIndex;
	int animTick;
	Image backgroundImage;
	Image bgImage;

	Image[] effectImages;
	Image[] icons;
	String message;

	protected void resetGame() {
		// Release the previous match resources, reload them and reset the gameplay buffers.
		inputEnabled = false;
		// Clearing the old references first lets the previous match's images and tables be
		// collected before the new ones load.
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

			this.animationSeqs[i] = (byte[][]) null;
		}

		for (short i = 0; i < this.frameData.length; i += 1) {

			this.frameData[i] = (byte[][][]) null;
		}

		for (short i = 0; i < this.icons.length; i += 1) {

			this.icons[i] = null;
		}

		for (short i = 0; i < this.effectImages.length; i += 1) {

			this.effectImages[i] = null;
		}

		this.bgImage = null;
		this.backgroundImage = null;
		// Only the player and opponent rows are replaced below; other rows stay arrays of nulls.
		this.sprites = new Image[this.fighterCount][35];
		this.sprites[opponentIndex] = loadImages((byte) opponentIndex);
		this.sprites[playerIndex] = loadImages((byte) playerIndex);
		this.images = new Image[12];
		this.images = loadImages((byte) (6 + mod(stage, 3)));
		this.icons = new Image[2 * this.fighterCount];
		this.icons = loadImages((byte) 11);
		this.effectImages = loadImages((byte) 12);
		this.bgImage = loadFirstImage(15);
		// These must be allocated before initMoveTables, which stores into them by fighter index.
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
		// The bonus grows with the stage: stage 0 adds nothing, stage 3 adds 3000.
		this.score += this.stage * 1000;
		this.frameIndex = 0;
		this.fireHeld = false;
		// This must follow the fighterStats allocation, since updateRound writes into it. Slot 25
		// was just zeroed, so neither end-of-match branch fires here, and level goes from 0 to 1.
		this.updateRound();
		// Input is re-enabled only after every table is rebuilt; it was disabled at the start of
		// this method.
		this.processing = false;
		this.inputEnabled = true;
	}

	protected void updateRound() {
		// Advance to the next round and reset fighter state.
		this.frameIndex = 0;
		this.combo = 0;
		this.animTick = 0;
		this.level += 1;
		// This centres a 176-wide view on the stage: stageWidth 336 gives offsetX -80, and odd
		// widths truncate toward zero.
		this.offsetX = (short) (-(this.stageWidth - 176) / 2);
		// The player starts 12 px inside the left edge of the view: (336 - 176) / 2 + 12 = 92.
		this.fighterStats[this.playerIndex][0] = (short) ((this.stageWidth - 176) / 2 + 12);
		this.fighterStats[this.playerIndex][1] = this.groundY;
		this.fighterStats[this.playerIndex][2] = 0;
		this.fighterStats[this.playerIndex][3] = 0;
		this.fighterStats[this.playerIndex][6] = 0;
		this.fighterStats[this.playerIndex][11] = 100;
		this.fighterStats[this.playerIndex][24] = 0;
		// The opponent starts 12 px inside the right edge: (336 + 176) / 2 - 12 = 244.
		this.fighterStats[this.opponentIndex][0] = (short) ((this.stageWidth + 176) / 2 - 12);
		this.fighterStats[this.opponentIndex][1] = this.groundY;
		this.fighterStats[this.opponentIndex][2] = 0;
		this.fighterStats[this.opponentIndex][3] = 0;
		// Slot 6 is the only slot set differently for the two fighters at round start.
		this.fighterStats[this.opponentIndex][6] = 8192;
		this.fighterStats[this.opponentIndex][11] = 100;
		this.fighterStats[this.opponentIndex][24] = 0;
		// Slot 25 is checked for the player first, so if both fighters reach 2 the player's branch
		// wins. Slot 25 is reset only in resetGame, not per round.
		if (this.fighterStats[this.playerIndex][25] >= 2) {

			this.stage += 1;
			// Reaching stage 5 sets state 12 instead of picking a new opponent.
			if (this.stage >= 5) {

				this.state = 12;
			} else {

				this.chooseOpponent();
				this.state = 8;
				this.busy = true;
			}
		} else if (this.fighterStats[this.opponentIndex][25] >= 2) {

			this.onMatchLost();
		}
	}

	/**
	 * Both tables have six rows indexed by fighter id, so playerIndex and opponentIndex must stay
	 * below 6 as well as below fighterCount. Each fighter has 13 sequences.
	 */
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
		// Each inner list holds one {dx, dy} pair per frame of the matching sequence above, so the
		// two must keep equal lengths. The jump row's dy values sum to zero
		// (-24-16-12-8+0+16+20+24 = 0), returning the fighter to groundY.
		byte[][][][] moveOffsets = new byte[][][][]{
				{{{0, 0}, {0, 0}, {0, 0}}, {{-4, 0}}, {{4, 0}}, {{0, 0}, {0, -24}, {0, -16}, {0, -12}, {0, -8}, {0, 0}, {0, 16}, {0, 20}, {0, 24}}, {{2, 0}, {-2, 0}, {0, 0}}, {{2, 0}, {-2, 0}, {0, 0}}, {{-6, 0}, {0, 0}, {6, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{0, -18}, {0, -8}, {0, -2}, {0, 2}, {0, 8}, {0, 18}, {0, 0}}, {{-6, 0}, {0, 0}, {0, 0}, {0, 0}, {6, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{-4, 0}, {2, 0}, {-2, 0}}, {{-6, 0}, {3, 0}, {-3, 0}}, {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4}, {0, 0}, {0, 0}, {0, 0}}},
				{{{0, 0}, {0, 0}, {0, 0}}, {{-4, 0}}, {{4, 0}}, {{0, 0}, {0, -24}, {0, -16}, {0, -12}, {0, -8}, {0, 0}, {0, 16}, {0, 20}, {0, 24}}, {{2, 0}, {-2, 0}, {0, 0}}, {{2, 0}, {-2, 0}, {0, 0}}, {{-3, 0}, {0, -3}, {0, -3}, {0, -2}, {0, 0}, {3, 3}, {0, 5}}, {{16, 0}, {16, 0}, {16, 0}, {16, 0}, {0, 0}, {0, 0}, {0, 0}}, {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {12, 0}, {8, 0}, {6, 0}, {4, 0}, {2, 0}}, {{-6, 0}, {3, 0}, {-3, 0}}, {{-6, 0}, {3, 0}, {-3, 0}}, {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4}, {0, 0}, {0, 0}, {0, 0}}},
				{{{0, 0}, {0, 0}, {0, 0}}, {{-5, 0}}, {{5, 0}}, {{0, 0}, {0, -24}, {0, -16}, {0, -12}, {0, -8}, {0, 0}, {0, 16}, {0, 20}, {0, 24}}, {{2, 0}, {-2, 0}, {0, 0}}, {{2, 0}, {-2, 0}, {0, 0}}, {{3, 0}, {6, -6}, {3, -3}, {0, -2}, {-3, 0}, {-6, 6}, {-3, 5}}, {{16, 0}, {16, 0}, {16, 0}, {16, 0}, {0, 0}, {0, 0}, {0, 0}}, {{24, 0}, {16, 0}, {16, 0}, {12, 0}, {6, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{-6, 0}, {3, 0}, {-3, 0}}, {{-6, 0}, {3, 0}, {-3, 0}}, {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4}, {0, 0}, {0, 0}, {0, 0}}},
				{{{0, 0}, {0, 0}, {0, 0}}, {{-4, 0}}, {{4, 0}}, {{0, 0}, {0, -24}, {0, -16}, {0, -12}, {0, -8}, {0, 0}, {0, 16}, {0, 20}, {0, 24}}, {{2, 0}, {-2, 0}, {0, 0}}, {{2, 0}, {-2, 0}, {0, 0}}, {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{16, 0}, {8, 0}, {8, 0}, {4, -8}, {4, -8}, {0, -4}, {4, 10}, {2, 10}}, {{0, 0}, {18, -16}, {-14, 0}, {24, 0}, {-14, 0}, {24, 0}, {-4, 16}}, {{-6, 0}, {3, 0}, {-3, 0}}, {{-6, 0}, {3, 0}, {-3, 0}}, {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4}, {0, 0}, {0, 0}, {0, 0}}},
				{{{0, 0}, {0, 0}, {0, 0}}, {{-5, 0}}, {{5, 0}}, {{0, 0}, {0, -24}, {0, -16}, {0, -12}, {0, -8}, {0, 0}, {0, 16}, {0, 20}, {0, 24}}, {{2, 0}, {-2, 0}, {0, 0}}, {{2, 0}, {-2, 0}, {0, 0}}, {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{6, 0}, {6, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{6, -6}, {6, 0}, {6, 0}, {6, 0}, {6, 0}, {6, 0}, {6, 0}, {6, 0}, {6, 0}, {6, 0}, {6, 0}, {6, 6}}, {{-6, 0}, {3, 0}, {-3, 0}}, {{-6, 0}, {3, 0}, {-3, 0}}, {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4}, {0, 0}, {0, 0}, {0, 0}}},
				{{{0, 0}, {0, 0}, {0, 0}}, {{-4, 0}}, {{4, 0}}, {{0, 0}, {0, -24}, {0, -16}, {0, -12}, {0, -8}, {0, 0}, {0, 16}, {0, 20}, {0, 24}}, {{6, 0}, {-6, 0}, {0, 0}}, {{2, 0}, {-2, 0}, {0, 0}}, {{-3, 0}, {0, -3}, {8, -3}, {8, -2}, {8, 0}, {8, 3}, {8, 5}}, {{6, -4}, {6, 0}, {6, 0}, {12, 0}, {12, 0}, {12, 0}, {12, 0}, {6, 4}}, {{0, 0}, {4, -16}, {8, -12}, {12, -6}, {12, -6}, {12, 0}, {12, 6}, {8, 6}, {4, 12}, {2, 16}}, {{-6, 0}, {3, 0}, {-3, 0}}, {{-6, 0}, {3, 0}, {-3, 0}}, {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4}, {0, 0}, {0, 0}, {0, 0}}}
		};
		// Only the two active fighters get table rows; other rows stay null.
		this.animationSeqs[this.playerIndex] = sequences[this.playerIndex];
		this.animationSeqs[this.opponentIndex] = sequences[this.opponentIndex];
		this.frameData[this.playerIndex] = moveOffsets[this.playerIndex];
		this.frameData[this.opponentIndex] = moveOffsets[this.opponentIndex];
	}


}
