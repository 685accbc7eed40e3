import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.sina.utils.wma.WmaCallback;

public class FighterCanvas extends Canvas implements Runnable,
	WmaCallback 
{
   /**
    * One row per fighter, indexed by id. As used here: [0] x on the stage, [1] foot y, [2] action,
    * [3] frame within it, [4] and [5] current sprite size, [6] facing (0 or 8192), [7] combo flag,
    * [8] combo step, [9] x restored after a combo, [22] effect switch, [23] walking direction.
    */
   protected int fighterStats[][];

	protected final short boardSize;

	protected Image sprites[][];

	/**
	 * animationSeqs[id][action][frame] gives the sprite index to draw.
	 */
	byte animationSeqs[][][];

	protected short groundY;

	protected final short maxEnergy2;

	Image icons[];

	protected short stageWidth;

	/**
	 * Added to every draw x, turning stage x into screen x. It is not added for the stage clamp.
	 */
	protected short offsetX;

	/**
	 * frameData[id][action][frame] holds the x step in [0] and the y step in [1].
	 */
	byte frameData[][][][];
	
	protected short frameDelay=80;

	protected short combo;

	protected boolean demoMode;

	byte levelDelays[];

	protected MusicPlayer callback=null;

	int animTick;
   protected Graphics graphics;

	protected void updateActor(short id) {
		// horizontal step per walking frame, one row per fighter
		final short walkingMovementData[][] = {{6, 6, 8, 8, 9, 8, 8, 6, 6},
				{5, 5, 7, 7, 9, 7, 7, 5, 5}, {5, 5, 7, 7, 9, 7, 7, 5, 5},
				{5, 5, 7, 7, 9, 7, 7, 5, 5}, {5, 5, 7, 7, 9, 7, 7, 5, 5},
				{5, 5, 7, 7, 9, 7, 7, 5, 5}};

		int flip = (fighterStats[id][6] == 0) ? 1 : -1;
		// [3] was incremented at the end of the previous call, so it can equal the sequence length
		// here. It must be brought back in range before the sprite lookups below index with it.
		if (fighterStats[id][3] >= animationSeqs[id][fighterStats[id][2]].length) {
			// Action 12 holds its last frame instead of returning to action 0.
			if (fighterStats[id][2] == 12) {
				combo = 2;
				frameDelay = 80;
				fighterStats[id][3] = animationSeqs[id][fighterStats[id][2]].length - 1;
			} else {
				// Carries the x step of the first frame of action 1 or 2 into the first frame of
				// action 0, which is added unflipped below.
				if (fighterStats[id][2] == 1) {
					frameData[id][0][0][0] = frameData[id][1][0][0];
				} else if (fighterStats[id][2] == 2) {
					frameData[id][0][0][0] = frameData[id][2][0][0];
				} else {
					frameData[id][0][0][0] = 0;
				}
				fighterStats[id][3] = 0;
				fighterStats[id][2] = 0;
				// Resetting to action 0 also resets [13], [23] and the effect rectangle.
				fighterStats[id][13] = 500000;
				fighterStats[id][23] = 0;
				setFighterStats(id, 0, 0, 0, 0, 0);
			}
		}
		// Width and height always come from the unmirrored sprite, even when the mirrored copy is
		// drawn.
		fighterStats[id][4] = (short) sprites[id][animationSeqs[id][fighterStats[id][2]][fighterStats[id][3]]]
				.getWidth();
		fighterStats[id][5] = (short) sprites[id][animationSeqs[id][fighterStats[id][2]][fighterStats[id][3]]]
				.getHeight();

		// Actions 4 and up scale the frame's x step by facing. Actions 0 to 2 add it as is.
		// Walking (action 3) ignores facing: [23] 1 always adds to x, 2 always subtracts, and any
		// other value does not move.
		if (fighterStats[id][2] >= 4) {
			fighterStats[id][0] += frameData[id][fighterStats[id][2]][fighterStats[id][3]][0]
					* flip;
		} else if (fighterStats[id][2] == 3) {
			switch (fighterStats[id][23]) {
			case 1:
				// walkingMovementData rows have 9 entries, so a walking sequence longer than 9
				// frames would index past the row.
				fighterStats[id][0] += walkingMovementData[id][fighterStats[id][3]];
				break;

			case 2:
				fighterStats[id][0] -= walkingMovementData[id][fighterStats[id][3]];
				break;
			}
		} else {
			fighterStats[id][0] += frameData[id][fighterStats[id][2]][fighterStats[id][3]][0];
		}

		// With [6] 0, x is the left edge and is kept in 0..stageWidth minus the opponent's width.
		// For example, 176 - 40 gives 136. With [6] nonzero, x is the right edge and only has a
		// lower bound of both fighters' widths added.
		if (fighterStats[id][6] == 0) {
			fighterStats[id][0] = (short) ((fighterStats[id][0] <= 0) ? 0
					: ((fighterStats[id][0] >= stageWidth
							- fighterStats[opponent(id)][4]) ? (stageWidth - fighterStats[opponent(id)][4])
							: fighterStats[id][0]));
		} else {
			fighterStats[id][0] = (short) ((fighterStats[id][0] <= (fighterStats[id][4] + fighterStats[opponent(id)][4])) ? (fighterStats[id][4] + fighterStats[opponent(id)][4])
					: fighterStats[id][0]);
		}
		fighterStats[id][1] += frameData[id][fighterStats[id][2]][fighterStats[id][3]][1];
		// The walking step ends back on the ground, so y offsets summed over the walk cannot leave
		// the fighter off the floor.
		if (fighterStats[id][2] == 3
				&& fighterStats[id][3] == animationSeqs[id][fighterStats[id][2]].length - 1) {
			fighterStats[id][1] = groundY;
		}
		// Actions 11 and 12 land 8 frames before their end. A sequence shorter than 8 never
		// matches here.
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
			fighterStats[id][6] = 8192;
			// Moving the anchor by the width keeps the sprite on the same pixels, since the draw
			// anchor switches between the left and right edge.
			fighterStats[id][0] += fighterStats[id][4];
			fighterStats[opponent(id)][6] = 0;
			fighterStats[opponent(id)][0] -= fighterStats[opponent(id)][4];
			// Recomputed because the shadow, sprite and effects below all use the new facing.
			flip = (fighterStats[id][6] == 0) ? 1 : -1;
		}

		graphics.setColor(6710886);
		graphics.setClip(0, 0, 176, 220);
		// Shadow ellipse 18x8 centred under the sprite on groundY, drawn before the sprite so the
		// sprite covers it. With x 50, width 30 and flip 1 it spans 56..74.
		graphics.fillArc(fighterStats[id][0] + offsetX
				+ flip * fighterStats[id][4] / 2 - 9, groundY - 4, 18, 8, 0,
				360);
		graphics.setClip(0, 0, 176, 220);
		// Anchored at the bottom, so [1] is the foot line. When [6] is nonzero, the sprite comes
		// from levelDelays[id] plus the same frame index.
		graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][animationSeqs[id][fighterStats[id][2]][fighterStats[id][3]]]
						: sprites[id][levelDelays[id]
								+ animationSeqs[id][fighterStats[id][2]][fighterStats[id][3]]],
				fighterStats[id][0] + offsetX, fighterStats[id][1],
				(fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
						: (Graphics.BOTTOM | Graphics.RIGHT));
		// Effect sprite numbers and offsets differ per fighter, so id selects the table. Each
		// drawn effect also passes its rectangle to setFighterStats with 1: left, top, width,
		// height in screen coordinates.
		if (fighterStats[id][22] == 1) {
			switch (id) {
			case 0:
				switch (fighterStats[id][2]) {
				case 6:
					// Moves 14 px per frame. At frame 2 the offset is width - 14, and at frame 3
					// it is exactly the width.
					if (fighterStats[id][3] > 1) {
						graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][18]
										: sprites[id][levelDelays[id] + 18],
								fighterStats[id][0]
										+ offsetX
										+ flip
										* (fighterStats[id][4] + 14 * (fighterStats[id][3] - 3)),
								fighterStats[id][1] - 12,
								((fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
										: (Graphics.BOTTOM | Graphics.RIGHT)));
						// For the right-anchored case, the rectangle's left edge is the anchor
						// minus the effect's width. The top is always the bottom minus the height.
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
					switch (fighterStats[id][3]) {
					case 3:
					case 4:

						graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][14]
										: sprites[id][levelDelays[id] + 14],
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
										: sprites[id][levelDelays[id] + 16],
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
					if (fighterStats[id][3] > 3) {
						graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][17]
										: sprites[id][levelDelays[id] + 17],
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
			case 1:
				switch (fighterStats[id][2]) {
				case 6:
					switch (fighterStats[id][3]) {
					case 1:
					case 4:
						graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][17]
										: sprites[id][levelDelays[id] + 17],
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
										: sprites[id][levelDelays[id] + 18],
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
						// Draws one more segment per frame after frame 3. Indices 14 + segment and
						// 17 - segment stay within 14..17 only up to frame 6.
						for (int segment = 0; segment < fighterStats[id][3] - 3; segment++) {
							graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][14 + segment]
											: sprites[id][levelDelays[id] + (14 + segment)],
									fighterStats[id][0]
											+ offsetX
											+ flip
											* (fighterStats[id][4] - 10
													* segment), fighterStats[id][1]
											- 30 - segment * 6,
									((fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
											: (Graphics.BOTTOM | Graphics.RIGHT)));
							graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][17 - segment]
											: sprites[id][levelDelays[id] + (17 - segment)],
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
					// For the first four frames, the break leaves case 8, so the later sprites are
					// skipped. The alternating sprite is picked by the parity of [10].
					if (fighterStats[id][3] < 4) {
						drawEffect(graphics, fighterStats[id][0]
								+ offsetX + flip * 28, fighterStats[id][1] - 33,
								2 * (fighterStats[id][3] + 1), -256, (byte) 0);

						for (short row = 0; row < 2; row++) {
							for (short col = 0; col < 2; col++) {
								graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][14]
												: sprites[id][levelDelays[id] + 14],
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
					graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][mod(
							fighterStats[id][10], 2) + 17]
							: sprites[id][levelDelays[id]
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
											: sprites[id][levelDelays[id] + 14],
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
			case 2:
				switch (fighterStats[id][2]) {
				case 6:
					switch (fighterStats[id][3]) {
					case 1:
					case 4:
						graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][18]
										: sprites[id][levelDelays[id] + 18],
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
										: sprites[id][levelDelays[id] + 18],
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
						for (int segment = 0; segment < fighterStats[id][3] - 3; segment++) {
							graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][16]
											: sprites[id][levelDelays[id] + 16],
									fighterStats[id][0]
											+ offsetX
											+ flip
											* (fighterStats[id][4] - 10
													* segment), fighterStats[id][1]
											- segment * 4,
									((fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
											: (Graphics.BOTTOM | Graphics.RIGHT)));
							graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][17]
											: sprites[id][levelDelays[id] + 17],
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
					if (fighterStats[id][3] < 2) {
						drawEffect(graphics, fighterStats[id][0]
								+ offsetX + flip * 10, fighterStats[id][1] - 16,
								2 * (mod(fighterStats[id][10], 2) * 2 + 2),
								-8895489, (byte) 0);
					}
					break;
				}
				break;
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
										: sprites[id][levelDelays[id] + 15],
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
										* (fighterStats[id][4] + fighterStats[id][3]
												* 7))
										: ((fighterStats[id][0]
												+ offsetX + flip
												* (fighterStats[id][4] + fighterStats[id][3]
														* 7)) - sprites[id][15]
												.getWidth()),
								fighterStats[id][1] - 10
										- sprites[id][15].getHeight(),
								sprites[id][15].getWidth(), sprites[id][15]
										.getHeight());
					}
					// A hit sound plays on frame 5 only. It is stopped first so the clip restarts.
					// callback starts as null, so it must be set whenever demoMode is false.
					if (!demoMode && fighterStats[id][3] == 5) {
						callback.stop();
						callback.playHit();
					}
					break;
				}
				break;
			case 4:
				switch (fighterStats[id][2]) {
				case 6:
					if (fighterStats[id][3] < 2) {
						drawEffect(graphics, fighterStats[id][0]
								+ offsetX + flip * 5, fighterStats[id][1] - 19,
								mod(fighterStats[id][10], 2), -1, (byte) 0);
					} else {
						graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][15]
										: sprites[id][levelDelays[id] + 15],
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
										* (fighterStats[id][4] + (fighterStats[id][3] - 2)
												* 12))
										: ((fighterStats[id][0]
												+ offsetX + flip
												* (fighterStats[id][4] + (fighterStats[id][3] - 2)
														* 12)) - sprites[id][15]
												.getWidth()),
								fighterStats[id][1] - 6
										- sprites[id][15].getHeight(),
								sprites[id][15].getWidth(), sprites[id][15]
										.getHeight());
					}
					if (!demoMode && fighterStats[id][3] == 5) {
						callback.stop();
						callback.playHit();
					}
					break;
				}
				break;
			case 5:
				switch (fighterStats[id][2]) {
				case 8:
					if (fighterStats[id][3] > 6) {
						graphics.drawImage((fighterStats[id][6] == 0) ? sprites[id][12]
										: sprites[id][levelDelays[id] + 12],
								fighterStats[id][0] + offsetX + flip * 8,
								fighterStats[id][1],
								((fighterStats[id][6] == 0) ? (Graphics.BOTTOM | Graphics.LEFT)
										: (Graphics.BOTTOM | Graphics.RIGHT)));
						// The sprite shows from frame 7 on, but the hit sound plays only on its
						// first frame.
						if (!demoMode && fighterStats[id][3] == 7) {
							callback.stop();
							callback.playHit();
						}
					}
					break;
				}
				break;
			}
		}

		// Actions above 10 play a step sound on frames 6 and 9.
		if (fighterStats[id][2] > 10) {
			switch (fighterStats[id][3]) {
			case 6:
			case 9:
				if (!demoMode) {
					callback.stop();
					callback.playStep();
				}
				break;
			}
		}

		// Frame 8 is the last entry of a walking row.
		if (fighterStats[id][2] == 3 && fighterStats[id][3] == 8 && !demoMode) {
			callback.stop();
			callback.playStep();
		}

		// Advanced after drawing, so the next call checks the end of the sequence before any
		// lookup.
		fighterStats[id][3]++;

		if (fighterStats[id][7] == 1) {
			// sequence of actions played during a combo, one row per fighter
			final short comboData[][] = { { 0, 6, 5, 5, 4, 4, 7, 8 },
					{ 0, 5, 5, 4, 6, 4, 7, 8 }, { 0, 5, 5, 4, 6, 7, 4, 8 },
					{ 0, 6, 5, 4, 6, 7, 4, 5 }, { 0, 7, 5, 5, 6, 7, 5, 4 },
					{ 0, 4, 4, 6, 6, 6, 7, 4 } };
			// While [7] is 1, x is pinned to the opponent every frame, ignoring the movement
			// applied above. With the opponent at x 100, width 40 and flip 1: 100 - (80 - 20) =
			// 40.
			fighterStats[id][0] = (short) (fighterStats[opponent(id)][0] - flip
					* (2 * fighterStats[opponent(id)][4] - fighterStats[opponent(id)][4] / 2));

			// Comparing against the full length catches the step that just finished, before the
			// next call's end-of-sequence check at the top would send the fighter back to action 0
			// instead of the next combo action.
			if (fighterStats[id][3] == animationSeqs[id][fighterStats[id][2]].length) {
				// Starts the next combo action at frame 0, clears [19] and sets [22] so its
				// effects are drawn.
				fighterStats[id][3] = 0;
				fighterStats[id][19] = 0;
				fighterStats[id][22] = 1;
				fighterStats[id][8]++;

				// comboData rows hold 8 actions, so the combo ends after the eighth finished
				// sequence. Entry 0 is never read here, because [8] is incremented before it is
				// used as an index.
				if (fighterStats[id][8] == comboData[id].length) {
					fighterStats[id][7] = 0;
					fighterStats[id][8] = 0;
					fighterStats[id][2] = 0;
					// Restores the x saved in [9], since the pinning above has overwritten [0] on
					// every combo frame.
					fighterStats[id][0] = fighterStats[id][9];
					fighterStats[id][19] = 0;
					// Leaves the opponent in action 11 from frame 0, which lands it 8 frames
					// before that sequence ends.
					fighterStats[opponent(id)][2] = 11;
					fighterStats[opponent(id)][3] = 0;
				} else {
					fighterStats[id][2] = comboData[id][fighterStats[id][8]];
				}
			}
		}
	}
}
