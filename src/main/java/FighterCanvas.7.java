import javax.microedition.lcdui.Canvas;
import com.sina.utils.wma.WmaCallback;

//<editor-fold defaultstate="collapsed" desc="Class Representing Fighting Match [FIGHTER CANVAS]">        
public class FighterCanvas extends Canvas implements Runnable, WmaCallback {

    //<editor-fold defaultstate="collapsed" desc="Members">    
    protected MusicPlayer musicPlayer0 = null;
    protected final short maxEnergy;
    protected short level;
    protected byte difficulty;
    /**
     * Added to x only in the border check for [6] equal to 0.
     */
    protected short offsetX;
    /**
     * The border check for [6] equal to 8192 triggers within 10 of this width.
     */
    protected short stageWidth;
    /**
     * When true, attacks are still chosen and stamped, but no attack sounds are played.
     */
    protected boolean demoMode;
    protected final short jumpSpeed;
    protected final short horizontalJumpSpeed;
    protected final short jumpInterval;
    /**
     * One row per fighter, and opponent(fighter) selects the other row. [0] is the x position
     * checked against offsetX and stageWidth. [2] is the state, where 0 means free to take a new
     * action. [4] is added into the contact distance. [6] is tested against 0 and 8192. [12] holds
     * the points spent by actions 8 and 10 or more. [13] is the attack timestamp.
     */
    protected int[][] fighterStats;
    int aiProb;
    /**
     * Base subtracted from currentTime() when an attack is stamped into [13].
     */
    long startTime;
    //</editor-fold>        

    //<editor-fold defaultstate="collapsed" desc="CHOOSE ACTION">
    protected void chooseAction(short fighter) {
        // Picks the fighter's next action from its [11] band, the opponent's state [2] and the gap
        // between their [0] values. It then applies the border and distance overrides and, if the
        // fighter is idle, turns the action into a state. action stays 0 whenever no case matches.
        // Level 1 at difficulty 0 gives probThresh 4, offerThresh 1 and distThresh 14. Level 3 at
        // difficulty 2 gives 4, 5 and 18. probThresh reaches 0 at level 5 + difficulty, and that
        // value goes straight into randomInt.
        short action = 0;
        //PROBABILITY THRESHOLD ON BRINGING FORTH THE STATE CHANGES, ALSO RELEVANT FOR THE CHOICE BETWEEN DEFFENCE AND OFFENCE
        short probThresh = (short) (5 - level + difficulty);
        //PROBABILITY OFFER THRESHOLD ON BRINGING FORTH CERTAIN BEHAVIOUR
        short offerThresh = (short) (1 + 2 * difficulty);
        //DISTANCE THRESHOLD ON BALANCING BETWEEN ADVANCE AND RETREAT, CHOOSING ATTACKS                
        short distThresh = (short) (12 + level * 2);
        // [11] / 20 chooses the band: 0 to 39 gives cases 0 and 1, 40 to 79 gives 2 and 3, 80 to
        // 119 gives 4 and 5. At 120 or more no case matches and action stays 0. Integer division
        // truncates toward zero, so -1 to -19 also land in the first band.
        switch (fighterStats[fighter][11] / 20) {
            case 0:
            case 1:
                // Inner switch on the opponent's state [2]. A state outside 0 to 11 matches no
                // case and leaves action 0.
                switch (fighterStats[opponent(fighter)][2]) {
                    case 0:
                        // Contact test: the gap is at most the two [4] values plus distThresh.
                        // With [4] of 10 and 12 and distThresh 14, contact means a gap of 36 or
                        // less.
                        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                            //OFFENSE
                            action = (short) (randomInt(2 * probThresh) == 1 ? 3 + randomInt(offerThresh) : randomInt(probThresh) == 1 ? 4 + randomInt(2 * offerThresh) : randomInt(probThresh) == 1 ? (fighterStats[fighter][6] == 0 ? 1 : 2) : 0);
                        } else {
                            // Far band: the gap is at least the two [4] values plus 8 *
                            // distThresh. With the same numbers that is 22 + 112 = 134. Gaps
                            // between 37 and 133 take the middle branch.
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
                                // Inside case 1 the opponent's [2] is 1, so this test always takes
                                // its second branch. The same holds at 60, 169 and 171.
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
                                // Inside case 2 the opponent's [2] is 2, so this test always takes
                                // its first branch. The same holds at 73, 182 and 184.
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
                        // For opponent state 8 in this band the distance is ignored. The result is
                        // mostly 9, and 10 on a roll over 3 * probThresh, which is 12 when
                        // probThresh is 4.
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

        // The border escape replaces the rolled action only while [11] is positive and the
        // fighters are within contact distance.
        if (fighterStats[fighter][11] > 0) {

            if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) <= fighterStats[opponent(fighter)][4] + fighterStats[fighter][4] + distThresh) {
                // A [6] value other than 0 or 8192 skips the escape entirely.
                switch (fighterStats[fighter][6]) {
                    case 0:
                        //M3 - AVOID BORDER WHILE RECUPERATING AND ADVANCE TOWARDS THE OPPONENT
                        if (fighterStats[fighter][0] + offsetX <= 10) {
                            action = (short) ((randomInt(3) == 1) ? (6 + randomInt(2)) : (randomInt(3) == 1 ? 3 : (4 + randomInt(2))));
                        }
                        break;
                    case 8192:
                        //M3 - AVOID BORDER WHILE RECUPERATING AND ADVANCE TOWARDS THE OPPONENT
                        if (fighterStats[fighter][0] >= stageWidth - 10) {
                            action = (short) ((randomInt(3) == 1) ? (6 + randomInt(2)) : (randomInt(3) == 1 ? 3 : (4 + randomInt(2))));
                        }
                        break;
                }
            }
        }

        //M4 - CHECK IF FIGHTERS ARE TOO FAR FROM EACH OTHER
        if (abs(fighterStats[opponent(fighter)][0] - fighterStats[fighter][0]) >= 176) {
            action = (short) ((fighterStats[fighter][6] == 0) ? 2 : 1);
        }

        // While the opponent's [7] is 1 (the flag set when a quadrant computation starts below),
        // the method returns before writing anything. The rolled action, the border escape and the
        // 176 override are all discarded, and [23] is left as it is.
        if (fighterStats[opponent(fighter)][7] == 1) {
            return;
        }

        //M5 - DOUBLE BLOCK
        if (action == 3) {
            // The block counter [23] is rolled only when it is 0, so a running count is never
            // re-rolled. This runs before the idle check, so a busy fighter choosing 3 still gets
            // a count.
            fighterStats[fighter][23] = (short) ((fighterStats[fighter][23] == 0) ? (1 + randomInt(3)) : fighterStats[fighter][23]);
        }

        // The rolled action becomes the fighter's state [2] only while [2] is 0. Otherwise
        // everything below is skipped and the action is lost.
        if (fighterStats[fighter][2] == 0) {
            // Every action of 10 or more lands here, not only 10 and 11. This includes the larger
            // values that 6 + randomInt(2 * offerThresh) and 8 + randomInt(offerThresh) can
            // produce once difficulty raises offerThresh (difficulty 2 gives 5).
            if (action >= 10) {
                // [12] must equal exactly 30, not merely reach it. The full 30 is spent at once,
                // leaving 0. Any other value gives state 7 and spends nothing.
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
                    // Action 8 needs at least 10 in [12] and spends 10; for example 25 leaves 15.
                    // Below 10 the fighter takes state 6 instead and keeps its points.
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
                            // Both calls are skipped in demo mode. musicPlayer0 starts null, so it
                            // has to be assigned before a non-demo match reaches here.
                            if (action > 3 && action < 10) {
                                fighterStats[fighter][13] = (int) (currentTime() - startTime);
                                if (!demoMode) {
                                    musicPlayer0.onAttack();
                                    if (action > 3 && action < 9) {
                                        musicPlayer0.playAttackSound();
                                    }
                                }
                            } else {
                                // Only actions 0 and 3 reach this branch, because 1, 2, 8 and 10
                                // or more were routed away above. They get the fixed 500000
                                // instead of a timestamp.
                                fighterStats[fighter][13] = 500000;
                            }
                        }
                    }
                }
            }
            // These resets run after whichever branch above set [2], including the quadrant start.
            // So every action adopted while idle ends with [3] at 0, [22] at 1 and [19] at 0.
            fighterStats[fighter][3] = 0;
            fighterStats[fighter][22] = 1;
            fighterStats[fighter][19] = 0;
        }
    }
    //</editor-fold>        
}
//</editor-fold>
