import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import com.sina.utils.wma.WmaCallback;

/**
 * Fight screen. Each fighter is one int row in fighters, and run() executes on the thread made by
 * startThread.
 */
public class FighterCanvas extends Canvas implements Runnable, WmaCallback {
    /**
     * Static, so it is shared by every instance, and each startThread call overwrites it.
     */
    protected static Thread gameThread;
    protected boolean roundOver = false;
    protected short roundTime = 80;
    protected int score = 0;
    protected final short screenWidth;
    protected short scrollX;
    protected short scrollY;
    protected Image[] stageImages;
    protected short cameraX;
    protected short stageWidth;
    protected short stageIndex;
    protected short roundNumber;
    protected byte frameDelay;
    protected boolean paused;
    protected boolean menuOpen;
    protected final short screenHeight;
    protected short roundsToWin;
    protected short difficulty;
    protected short playerWins;
    protected short enemyWins;
    protected boolean knockout;
    protected boolean timeUp;
    protected boolean ready;
    protected long roundStartTime;
    protected byte fighterCount;
    protected Image[][] fighterImages;
    /**
     * One row of 26 ints per fighter. As used here, column 0 is x and 1 is the y of the body box
     * bottom. Columns 2 and 3 are the action and frame, 4 and 5 the body width and height, and 6
     * the facing (0 means the box extends right of x). Column 13 settles clashes, with the lower
     * value taking precedence. Columns 15-18 hold the second box, used as is without adding
     * cameraX.
     */
    protected int[][] fighters;
    protected short playerIndex;
    /**
     * resetGame sets this to 5, so fighters needs at least 6 rows or checkCollisions indexes out
     * of bounds.
     */
    protected short enemyIndex;
    protected Vector effects;
    protected short groundY;
    byte[][][] frameData;
    byte[][][][] animationData;
    long lastFrameTime;
    short comboCount;
    int hitCount;
    byte inputCount;
    byte[] inputBuffer;
    long lastInputTime;
    long lastHitTime;
    short flashTimer;
    Image backgroundImage;
    Image overlayImage;
    Image[] digitImages;
    Image[] portraitImages;

    // Resolves contact between the two fighters. Column 14 selects the hit box:
    // 0 uses the body box, 1 uses the separate box stored in columns 15-18.
    protected void checkCollisions() {
        // Within each pairing the first overlapping box test decides the outcome and breaks. Later
        // tests in the same case are then skipped for this call.
        switch (fighters[playerIndex][14]) {
            case 0:
                switch (fighters[enemyIndex][14]) {
                    case 0:
                        // Body box left = cameraX + x, minus the width when column 6 is not 0; top
                        // = y - height. Example: cameraX -88, x 100, width 30, facing 1 gives left
                        // -18; y 164 with height 60 gives top 104.
                        if (intersects((short) (cameraX + (fighters[playerIndex][6] == 0 ? fighters[playerIndex][0] : fighters[playerIndex][0] - fighters[playerIndex][4])), (short) (fighters[playerIndex][1] - fighters[playerIndex][5]),
                                (short) fighters[playerIndex][4], (short) fighters[playerIndex][5],
                                (short) (cameraX + (fighters[enemyIndex][6] == 0 ? fighters[enemyIndex][0] : fighters[enemyIndex][0] - fighters[enemyIndex][4])),
                                (short) (fighters[enemyIndex][1] - fighters[enemyIndex][5]), (short) fighters[enemyIndex][4], (short) fighters[enemyIndex][5])) {
                            // Strictly lower column 13 acts first here. The two branches after
                            // this one cover the higher and the equal cases.
                            if (fighters[playerIndex][13] < fighters[enemyIndex][13]) {
                                // Only actions 4 to 8 can land a hit. Action 9 is handled on its
                                // own below, and 0-3 never hits.
                                if (fighters[playerIndex][2] >= 4 && fighters[playerIndex][2] < 9) {
                                    if (fighters[enemyIndex][2] < 9) {
                                        // When both fighters are in 4-8, the equal or higher
                                        // action number wins. Otherwise both trade hits and both
                                        // fall into 10 or 11.
                                        if (fighters[playerIndex][2] >= fighters[enemyIndex][2]) {
                                            landHit(playerIndex);
                                            // The reaction is 10 on the ground and 11 while y <
                                            // groundY for attack actions 4-5. For actions 6-8 it
                                            // is always 11. The knock flag copies the attacker's
                                            // column 7, turned into 0 or 1.
                                            setAction(enemyIndex, fighters[playerIndex][2] < 6 ? fighters[enemyIndex][1] < groundY ? 11 : 10 : 11, 0, 0, fighters[playerIndex][7] == 1 ? 1 : 0,
                                                    0, 0);
                                            // The attacker keeps its action and frame and only
                                            // gets hitState 1. Each setAction call also shifts two
                                            // rows by 3 px.
                                            setAction(playerIndex, fighters[playerIndex][2], fighters[playerIndex][3], 0, fighters[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                        } else {
                                            landHit(playerIndex);
                                            landHit(enemyIndex);
                                            setAction(enemyIndex, fighters[enemyIndex][1] < groundY ? 11 : 10, 0, 0, fighters[enemyIndex][7] == 1 ? 1 : 0, 1, 0);
                                            setAction(playerIndex, fighters[playerIndex][1] < groundY ? 11 : 10, 0, 0, fighters[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                        }
                                    } else if (fighters[enemyIndex][2] == 9) {
                                        // A defender in action 9 resets the attacker to action 0
                                        // with hitState 2 and slides 5 px opposite its own facing.
                                        setAction(playerIndex, 0, 0, 0, 0, 2, 0);
                                        fighters[enemyIndex][0] += fighters[enemyIndex][6] == 0 ? -5 : 5;
                                    }
                                } else if (fighters[playerIndex][2] == 9) {
                                    setAction(enemyIndex, 0, 0, 0, 0, 2, 0);
                                    fighters[playerIndex][0] += fighters[playerIndex][6] == 0 ? -5 : 5;
                                } else if (fighters[playerIndex][2] >= 0 && fighters[playerIndex][2] < 4 && fighters[enemyIndex][2] >= 4 && fighters[enemyIndex][2] < 9) {
                                    if (fighters[enemyIndex][2] >= fighters[playerIndex][2]) {
                                        landHit(enemyIndex);
                                        setAction(playerIndex, fighters[enemyIndex][2] < 6 ? fighters[playerIndex][1] < groundY ? 11 : 10 : 11, 0, 0, fighters[enemyIndex][7] == 1 ? 1 : 0, 0,
                                                0);
                                        setAction(enemyIndex, fighters[enemyIndex][2], fighters[enemyIndex][3], 0, fighters[enemyIndex][7] == 1 ? 1 : 0, 1, 0);
                                    } else {
                                        landHit(playerIndex);
                                        landHit(enemyIndex);
                                        setAction(enemyIndex, fighters[enemyIndex][1] < groundY ? 11 : 10, 0, 1, fighters[enemyIndex][7] == 1 ? 1 : 0, 1, 0);
                                        setAction(playerIndex, fighters[playerIndex][1] < groundY ? 11 : 10, 0, 1, fighters[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                    }
                                }
                            } else if (fighters[enemyIndex][13] < fighters[playerIndex][13]) {
                                // Mirror of the branch above with player and enemy swapped.
                                if (fighters[enemyIndex][2] >= 4 && fighters[enemyIndex][2] < 9) {
                                    if (fighters[playerIndex][2] < 9) {
                                        if (fighters[enemyIndex][2] >= fighters[playerIndex][2]) {
                                            landHit(enemyIndex);
                                            setAction(playerIndex, fighters[enemyIndex][2] < 6 ? fighters[playerIndex][1] < groundY ? 11 : 10 : 11, 0, 0, fighters[enemyIndex][7] == 1 ? 1 : 0,
                                                    0, 0);
                                            setAction(enemyIndex, fighters[enemyIndex][2], fighters[enemyIndex][3], 0, fighters[enemyIndex][7] == 1 ? 1 : 0, 1, 0);
                                        } else {
                                            landHit(playerIndex);
                                            landHit(enemyIndex);
                                            setAction(enemyIndex, fighters[enemyIndex][1] < groundY ? 11 : 10, 0, 0, fighters[enemyIndex][7] == 1 ? 1 : 0, 1, 0);
                                            setAction(playerIndex, fighters[playerIndex][1] < groundY ? 11 : 10, 0, 0, fighters[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                        }
                                    } else if (fighters[playerIndex][2] == 9) {
                                        setAction(enemyIndex, 0, 0, 0, 0, 2, 0);
                                        fighters[playerIndex][0] += fighters[playerIndex][6] == 0 ? -5 : 5;
                                    }
                                } else if (fighters[enemyIndex][2] == 9) {
                                    setAction(playerIndex, 0, 0, 0, 0, 2, 0);
                                    fighters[enemyIndex][0] += fighters[enemyIndex][6] == 0 ? -5 : 5;
                                } else if (fighters[enemyIndex][2] >= 0 && fighters[enemyIndex][2] < 4 && fighters[playerIndex][2] >= 4 && fighters[playerIndex][2] < 9) {
                                    landHit(playerIndex);
                                    setAction(enemyIndex, fighters[playerIndex][2] < 6 ? fighters[enemyIndex][1] < groundY ? 11 : 10 : 11, 0, 0, fighters[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setAction(playerIndex, fighters[playerIndex][2], fighters[playerIndex][3], 0, fighters[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                }
                            } else if (fighters[enemyIndex][13] == fighters[playerIndex][13]) {
                                // Equal column 13. An attack lands on a fighter in 0-3, and two
                                // attacks trade. Two fighters in 0-3 just slide apart 5 px each,
                                // and action 9 on either side does nothing.
                                if (fighters[playerIndex][2] >= 4 && fighters[playerIndex][2] < 9) {
                                    if (fighters[enemyIndex][2] < 4) {
                                        landHit(playerIndex);
                                        setAction(enemyIndex, fighters[playerIndex][2] < 6 ? fighters[enemyIndex][1] < groundY ? 11 : 10 : 11, 0, 0, fighters[playerIndex][7] == 1 ? 1 : 0, 0,
                                                0);
                                        setAction(playerIndex, fighters[playerIndex][2], fighters[playerIndex][3], 0, fighters[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                    } else if (fighters[enemyIndex][2] >= 4 && fighters[enemyIndex][2] < 9) {
                                        landHit(playerIndex);
                                        landHit(enemyIndex);
                                        setAction(enemyIndex, fighters[enemyIndex][1] < groundY ? 11 : 10, 0, 0, fighters[enemyIndex][7] == 1 ? 1 : 0, 1, 0);
                                        setAction(playerIndex, fighters[playerIndex][1] < groundY ? 11 : 10, 0, 0, fighters[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                    }
                                } else if (fighters[playerIndex][2] < 4) {
                                    if (fighters[enemyIndex][2] < 4) {
                                        fighters[enemyIndex][0] += fighters[enemyIndex][6] == 0 ? -5 : 5;
                                        fighters[playerIndex][0] += fighters[playerIndex][6] == 0 ? -5 : 5;
                                    } else if (fighters[enemyIndex][2] >= 4 && fighters[enemyIndex][2] < 9) {
                                        landHit(enemyIndex);
                                        setAction(playerIndex, fighters[enemyIndex][2] < 6 ? fighters[playerIndex][1] < groundY ? 11 : 10 : 11, 0, 0, fighters[enemyIndex][7] == 1 ? 1 : 0, 0,
                                                0);
                                        setAction(enemyIndex, fighters[enemyIndex][2], fighters[enemyIndex][3], 0, fighters[enemyIndex][7] == 1 ? 1 : 0, 1, 0);
                                    }
                                }
                            }
                        }
                        break;
                    case 1:
                        // Player body against the enemy's second box. Any overlap ends the switch
                        // at the breaks below, so the body-to-body test only runs when this one
                        // misses.
                        if (intersects((short) (cameraX + (fighters[playerIndex][6] == 0 ? fighters[playerIndex][0] : fighters[playerIndex][0] - fighters[playerIndex][4])), (short) (fighters[playerIndex][1] - fighters[playerIndex][5]),
                                (short) fighters[playerIndex][4], (short) fighters[playerIndex][5], (short) fighters[enemyIndex][15], (short) fighters[enemyIndex][16],
                                (short) fighters[enemyIndex][17], (short) fighters[enemyIndex][18])) {
                            // For actions 0-8 the enemy lands, on both sides of the column 13
                            // comparison. Action 9 makes the player slide instead.
                            if (fighters[playerIndex][13] <= fighters[enemyIndex][13]) {
                                if (fighters[playerIndex][2] > 3 && fighters[playerIndex][2] < 9) {
                                    landHit(enemyIndex);
                                    setAction(playerIndex, 11, 0, 0, fighters[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setAction(enemyIndex, fighters[enemyIndex][2], fighters[enemyIndex][3], 1, fighters[enemyIndex][7] == 1 ? 1 : 0, 1, 0);
                                    break;
                                }
                                if (fighters[playerIndex][2] == 9) {
                                    setAction(enemyIndex, fighters[enemyIndex][2], fighters[enemyIndex][3], 1, fighters[enemyIndex][7] == 1 ? 1 : 0, 2, 0);
                                    fighters[playerIndex][0] += fighters[playerIndex][6] == 0 ? -5 : 5;
                                    break;
                                }
                                if (fighters[playerIndex][2] >= 0 && fighters[playerIndex][2] < 4) {
                                    landHit(enemyIndex);
                                    setAction(playerIndex, 11, 0, 0, fighters[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setAction(enemyIndex, fighters[enemyIndex][2], fighters[enemyIndex][3], 1, fighters[enemyIndex][7] == 1 ? 1 : 0, 1, 0);
                                }
                                break;
                            }
                            if (fighters[playerIndex][13] > fighters[enemyIndex][13]) {
                                if (fighters[playerIndex][2] < 9) {
                                    landHit(enemyIndex);
                                    setAction(playerIndex, 11, 0, 0, fighters[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setAction(enemyIndex, fighters[enemyIndex][2], fighters[enemyIndex][3], 1, fighters[enemyIndex][7] == 1 ? 1 : 0, 1, 0);
                                } else if (fighters[playerIndex][2] == 9) {
                                    // Unlike the branch above, this one sets the enemy's box mode
                                    // back to 0.
                                    setAction(enemyIndex, fighters[enemyIndex][2], fighters[enemyIndex][3], 0, fighters[enemyIndex][7] == 1 ? 1 : 0, 2, 0);
                                    fighters[playerIndex][0] += fighters[playerIndex][6] == 0 ? -5 : 5;
                                }
                            }
                            break;
                        }
                        // Bodies only. A player attack in 4-8 lands with no column 13 check, and
                        // the enemy's action is not looked at.
                        if (intersects((short) (cameraX + (fighters[playerIndex][6] == 0 ? fighters[playerIndex][0] : fighters[playerIndex][0] - fighters[playerIndex][4])), (short) (fighters[playerIndex][1] - fighters[playerIndex][5]),
                                (short) fighters[playerIndex][4], (short) fighters[playerIndex][5],
                                (short) (cameraX + (fighters[enemyIndex][6] == 0 ? fighters[enemyIndex][0] : fighters[enemyIndex][0] - fighters[enemyIndex][4])),
                                (short) (fighters[enemyIndex][1] - fighters[enemyIndex][5]), (short) fighters[enemyIndex][4], (short) fighters[enemyIndex][5])) {
                            if (fighters[playerIndex][2] > 3 && fighters[playerIndex][2] < 9) {
                                landHit(playerIndex);
                                setAction(enemyIndex, 11, 0, 0, fighters[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                setAction(playerIndex, fighters[playerIndex][2], fighters[playerIndex][3], 1, fighters[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                            } else if (fighters[playerIndex][2] != 9 && fighters[playerIndex][2] >= 0 && fighters[playerIndex][2] < 4) {
                                fighters[enemyIndex][0] += fighters[enemyIndex][6] == 0 ? -5 : 5;
                                fighters[playerIndex][0] += fighters[playerIndex][6] == 0 ? -5 : 5;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (fighters[enemyIndex][14]) {
                    case 0:
                        // Player's second box against the enemy body. Any enemy action below 9
                        // takes the hit, whatever column 13 holds.
                        if (intersects((short) fighters[playerIndex][15], (short) fighters[playerIndex][16], (short) fighters[playerIndex][17], (short) fighters[playerIndex][18],
                                (short) (cameraX + (fighters[enemyIndex][6] == 0 ? fighters[enemyIndex][0] : fighters[enemyIndex][0] - fighters[enemyIndex][4])),
                                (short) (fighters[enemyIndex][1] - fighters[enemyIndex][5]), (short) fighters[enemyIndex][4], (short) fighters[enemyIndex][5])) {
                            if (fighters[enemyIndex][13] <= fighters[playerIndex][13]) {
                                if (fighters[enemyIndex][2] < 9) {
                                    landHit(playerIndex);
                                    setAction(enemyIndex, 11, 0, 0, fighters[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setAction(playerIndex, fighters[playerIndex][2], fighters[playerIndex][3], 1, fighters[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                    break;
                                }
                                if (fighters[enemyIndex][2] == 9) {
                                    setAction(playerIndex, fighters[playerIndex][2], fighters[playerIndex][3], 1, fighters[playerIndex][7] == 1 ? 1 : 0, 2, 0);
                                    fighters[enemyIndex][0] += fighters[enemyIndex][6] == 0 ? -5 : 5;
                                }
                                break;
                            }
                            if (fighters[playerIndex][13] < fighters[enemyIndex][13]) {
                                if (fighters[enemyIndex][2] < 9) {
                                    landHit(playerIndex);
                                    setAction(enemyIndex, 11, 0, 0, fighters[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setAction(playerIndex, fighters[playerIndex][2], fighters[playerIndex][3], 1, fighters[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                } else if (fighters[enemyIndex][2] == 9) {
                                    setAction(playerIndex, fighters[playerIndex][2], fighters[playerIndex][3], 1, fighters[playerIndex][7] == 1 ? 1 : 0, 2, 0);
                                    fighters[enemyIndex][0] += fighters[enemyIndex][6] == 0 ? -5 : 5;
                                }
                            }
                            break;
                        }
                        // Bodies only. An enemy attack in 4-8 lands without a column 13 check. For
                        // enemy actions 0-3 only the player row slides.
                        if (intersects((short) (cameraX + (fighters[playerIndex][6] == 0 ? fighters[playerIndex][0] : fighters[playerIndex][0] - fighters[playerIndex][4])), (short) (fighters[playerIndex][1] - fighters[playerIndex][5]),
                                (short) fighters[playerIndex][4], (short) fighters[playerIndex][5],
                                (short) (cameraX + (fighters[enemyIndex][6] == 0 ? fighters[enemyIndex][0] : fighters[enemyIndex][0] - fighters[enemyIndex][4])),
                                (short) (fighters[enemyIndex][1] - fighters[enemyIndex][5]), (short) fighters[enemyIndex][4], (short) fighters[enemyIndex][5])) {
                            if (fighters[enemyIndex][2] > 3 && fighters[enemyIndex][2] < 9) {
                                landHit(enemyIndex);
                                setAction(playerIndex, 11, 0, 0, fighters[enemyIndex][7] == 1 ? 1 : 0, 0, 0);
                                setAction(enemyIndex, fighters[enemyIndex][2], fighters[enemyIndex][3], 1, fighters[enemyIndex][7] == 1 ? 1 : 0, 1, 0);
                            } else if (fighters[enemyIndex][2] != 9 && fighters[enemyIndex][2] >= 0 && fighters[enemyIndex][2] < 4) {
                                fighters[playerIndex][0] += fighters[playerIndex][6] == 0 ? -5 : 5;
                            }
                        }
                        break;
                    case 1:
                        // Tested in order: both second boxes, player second box on enemy body,
                        // player body on enemy second box, then bodies. A second-box clash gives
                        // no hit to either side. Both keep their action with box mode 1 and knock
                        // flag 0, and both slide 5 px.
                        if (intersects((short) fighters[playerIndex][15], (short) fighters[playerIndex][16], (short) fighters[playerIndex][17], (short) fighters[playerIndex][18], (short) fighters[enemyIndex][15],
                                (short) fighters[enemyIndex][16], (short) fighters[enemyIndex][17], (short) fighters[enemyIndex][18])) {
                            setAction(enemyIndex, fighters[enemyIndex][2], fighters[enemyIndex][3], 1, 0, 1, 0);
                            setAction(playerIndex, fighters[playerIndex][2], fighters[playerIndex][3], 1, 0, 1, 0);
                            fighters[enemyIndex][0] += fighters[enemyIndex][6] == 0 ? -5 : 5;
                            fighters[playerIndex][0] += fighters[playerIndex][6] == 0 ? -5 : 5;
                            break;
                        }
                        if (intersects((short) fighters[playerIndex][15], (short) fighters[playerIndex][16], (short) fighters[playerIndex][17], (short) fighters[playerIndex][18],
                                (short) (cameraX + (fighters[enemyIndex][6] == 0 ? fighters[enemyIndex][0] : fighters[enemyIndex][0] - fighters[enemyIndex][4])),
                                (short) (fighters[enemyIndex][1] - fighters[enemyIndex][5]), (short) fighters[enemyIndex][4], (short) fighters[enemyIndex][5])) {
                            landHit(playerIndex);
                            setAction(enemyIndex, 11, 0, 0, fighters[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                            setAction(playerIndex, fighters[playerIndex][2], fighters[playerIndex][3], 1, fighters[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                            break;
                        }
                        if (intersects((short) (cameraX + (fighters[playerIndex][6] == 0 ? fighters[playerIndex][0] : fighters[playerIndex][0] - fighters[playerIndex][4])), (short) (fighters[playerIndex][1] - fighters[playerIndex][5]),
                                (short) fighters[playerIndex][4], (short) fighters[playerIndex][5], (short) fighters[enemyIndex][15], (short) fighters[enemyIndex][16],
                                (short) fighters[enemyIndex][17], (short) fighters[enemyIndex][18])) {
                            landHit(enemyIndex);
                            setAction(playerIndex, 11, 0, 0, fighters[enemyIndex][7] == 1 ? 1 : 0, 0, 0);
                            setAction(enemyIndex, fighters[enemyIndex][2], fighters[enemyIndex][3], 1, fighters[enemyIndex][7] == 1 ? 1 : 0, 1, 0);
                            break;
                        }
                        if (intersects((short) (cameraX + (fighters[playerIndex][6] == 0 ? fighters[playerIndex][0] : fighters[playerIndex][0] - fighters[playerIndex][4])), (short) (fighters[playerIndex][1] - fighters[playerIndex][5]),
                                (short) fighters[playerIndex][4], (short) fighters[playerIndex][5],
                                (short) (cameraX + (fighters[enemyIndex][6] == 0 ? fighters[enemyIndex][0] : fighters[enemyIndex][0] - fighters[enemyIndex][4])),
                                (short) (fighters[enemyIndex][1] - fighters[enemyIndex][5]), (short) fighters[enemyIndex][4], (short) fighters[enemyIndex][5])) {
                            fighters[enemyIndex][0] += fighters[enemyIndex][6] == 0 ? -5 : 5;
                            fighters[playerIndex][0] += fighters[playerIndex][6] == 0 ? -5 : 5;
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

    /**
     * Overwrites columns 2, 3, 14, 19, 20 and 22 of one row, then shifts two rows by 3 px. Each
     * value is cast to short before it is stored in the int row, so 40000 is stored as -25536.
     */
    protected void setAction(short fighter, int action, int frame, int boxMode, int knockFlag, int hitState, int extra) {
        fighters[fighter][2] = (short) action;
        fighters[fighter][3] = (short) frame;
        fighters[fighter][14] = (short) boxMode;
        fighters[fighter][19] = (short) knockFlag;
        fighters[fighter][20] = (short) hitState;
        fighters[fighter][22] = (short) extra;
        // push both fighters apart
        fighters[fighter][0] += fighters[fighter][6] == 0 ? -3 : 3;
        // opponentOf is evaluated twice, and the row it names moves against its own facing, not
        // against the fighter's.
        fighters[opponentOf(fighter)][0] += fighters[opponentOf(fighter)][6] == 0 ? -3 : 3;
    }

    // Rectangle overlap test; each box is given as x, y, width, height.
    protected boolean intersects(short x1, short y1, short w1, short h1, short x2, short y2, short w2, short h2) {
        boolean overlap = false;
        // Edges are inclusive, so boxes that only touch count as overlapping. For example x1 0, w1
        // 10, x2 10 gives 0 + 10 >= 10. The sums are computed as int, but callers have already cut
        // the inputs down to short.
        if (x1 + w1 >= x2 && x1 <= x2 + w2 && y1 + h1 >= y2 && y1 <= y2 + h2) {
            overlap = true;
        }
        return overlap;
    }

    protected void startThread() {
        // A second call starts another thread. The earlier one is no longer referenced here, but
        // it is not stopped.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Requires every array cleared below, including inputBuffer, to be non-null, and fighterCount
     * to be set. Otherwise the first .length throws NullPointerException. ready is cleared first
     * and set only after the last array is rebuilt.
     */
    protected void resetGame() {
        ready = false;
        roundOver = false;
        roundTime = 80;
        groundY = 164;
        scrollX = 0;
        scrollY = 0;
        for (short i = 0; i < stageImages.length; i++) {
            stageImages[i] = null;
        }
        // Replaced with 12 empty slots, whatever length the old array had.
        stageImages = new Image[12];
        // This offset is added to every body box x in checkCollisions.
        cameraX = -88;
        stageWidth = 704;
        stageIndex = 0;
        roundNumber = 1;
        frameDelay = 8;
        paused = false;
        menuOpen = false;
        roundsToWin = 2;
        difficulty = 1;
        playerWins = 0;
        enemyWins = 0;
        knockout = false;
        timeUp = false;
        roundStartTime = 0L;
        for (short i = 0; i < fighterImages.length; i++) {
            fighterImages[i] = null;
        }
        // 21 image slots per fighter.
        fighterImages = new Image[fighterCount][21];
        for (short i = 0; i < fighters.length; i++) {
            fighters[i] = null;
        }
        // 26 columns per fighter. The highest column touched in this file is 22, and all values
        // start at 0.
        fighters = new int[fighterCount][26];
        playerIndex = 0;
        // With fighterCount below 6, this row does not exist.
        enemyIndex = 5;
        for (short i = 0; i < frameData.length; i++) {
            frameData[i] = (byte[][]) null;
        }
        frameData = new byte[fighterCount][][];
        for (short i = 0; i < animationData.length; i++) {
            animationData[i] = (byte[][][]) null;
        }
        animationData = new byte[fighterCount][][][];
        score = 0;
        lastFrameTime = 0L;
        comboCount = 0;
        hitCount = 0;
        inputCount = 0;
        for (short i = 0; i < inputBuffer.length; i++) {
            // The buffer keeps its existing length. Only its contents are reset, and every slot
            // becomes -1.
            inputBuffer[i] = -1;
        }
        lastInputTime = 0L;
        lastHitTime = 0L;
        flashTimer = 0;
        backgroundImage = null;
        overlayImage = null;
        for (short i = 0; i < digitImages.length; i++) {
            digitImages[i] = null;
        }
        digitImages = new Image[10];
        for (short i = 0; i < portraitImages.length; i++) {
            portraitImages[i] = null;
        }
        // Two portrait slots per fighter, for example 12 for 6 fighters.
        portraitImages = new Image[2 * fighterCount];
        ready = true;
    }
}
