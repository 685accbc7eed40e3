/*
 * Checks the fight rules by calling FighterCanvas methods directly on a single canvas whose game
 * thread quiet has ended, so nothing changes its fields between a test's calls and its asserts.
 * The game is started once for the class and shared by all tests, and loadMatch resets it before
 * each one. Tests that need other fighters or another stage set playerIndex, opponentIndex or
 * stage and call resetGame again. Fighter state is read and written through fighterStats rows by
 * numeric index, with the meaning of each index shown only by what the asserts expect.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the fight rests on, driven on a started game whose thread has been ended. Each test
 * begins with the game's own reset and match loading: fighter 0 against fighter 5 on stage 0.
 */
public class RulesTest
{
    /**
     * Static so one started MIDlet serves every test; forget drops the references once the class
     * is done.
     */
    private static Game game;
    private static FighterCanvas c;

    @BeforeClass
    public static void startQuietGame()
    {
        game = new Game().quiet();
        c = game.canvas;
    }

    @AfterClass
    public static void forget()
    {
        game = null;
        c = null;
    }

    @Before
    public void loadMatch()
    {
        // Run before every test because tests leave stage, scene, score and fighter rows changed.
        c.resetToMenu();
        c.resetGame();
    }

    @Test
    public void applyHitSettlesOneAttackOnce()
    {
        // With action 7 the opponent's index 11 goes from 100 to 93, the attacker's index 12 from
        // 0 to 1, the defender's from 28 to 30, and score gains 750.
        c.fighterStats[0][2] = 7; // force 15
        c.fighterStats[5][12] = 28;
        c.applyHit((short) 0);
        assertEquals(100 - 7, c.fighterStats[5][11]);
        assertEquals(1, c.fighterStats[0][12]);
        assertEquals(30, c.fighterStats[5][12]);
        assertEquals(750, c.score);

        // A second call for the same attack leaves health and score where they were.
        c.applyHit((short) 0);
        assertEquals(100 - 7, c.fighterStats[5][11]);
        assertEquals(750, c.score);

        // The opponent's action 4 takes 2 from the player and adds no score.
        c.fighterStats[5][2] = 4; // the opponent's hit scores nothing
        c.applyHit((short) 5);
        assertEquals(100 - 2, c.fighterStats[0][11]);
        assertEquals(750, c.score);

        // With index 19 cleared and action 3, the player's index 11 stays at 98.
        c.fighterStats[5][19] = 0;
        c.fighterStats[5][2] = 3; // not an attack
        c.applyHit((short) 5);
        assertEquals(100 - 2, c.fighterStats[0][11]);
    }

    @Test
    public void checkRoundEndDecidesByTimeOrKnockOut()
    {
        // Time 0 with both at full health: the player's index 24 becomes 2 and roundState 2.
        c.timeLeft = 0;
        c.checkRoundEnd();
        assertEquals("equal health at time-out loses", 2, c.fighterStats[0][24]);
        assertEquals(2, c.roundState);

        c.resetGame();
        c.timeLeft = 50;
        c.score = 0;
        c.startTime = c.currentTime();
        // The player already has one round (index 25 is 1), so the opponent's knock-out gives the
        // player index 24 of 1, the opponent action 12 and frameDelay 200, and the score must pass
        // 103000.
        c.fighterStats[0][25] = 1;
        c.fighterStats[5][11] = 0;
        c.checkRoundEnd();
        assertEquals(1, c.fighterStats[0][24]);
        assertEquals(12, c.fighterStats[5][2]);
        assertEquals(200, c.frameDelay);
        assertTrue("the knock-out that ends a two-to-nothing match earns the 1000", c.score > 103000);

        c.resetGame();
        c.timeLeft = 50;
        // The player's own knock-out marks the player with index 24 of 2 and action 12.
        c.fighterStats[0][11] = 0;
        c.checkRoundEnd();
        assertEquals(2, c.fighterStats[0][24]);
        assertEquals(12, c.fighterStats[0][2]);
    }

    @Test
    public void updateRoundAdvancesClearsOrLoses()
    {
        // Two rounds won at stage 0 move to stage 1, scene 8 and an opponent other than fighter 0.
        c.fighterStats[0][25] = 2;
        c.updateRound();
        assertEquals(1, c.stage);
        assertEquals(8, c.scene);
        assertNotEquals(0, c.opponentIndex);

        c.stage = 4;
        c.resetGame();
        // resetGame may have picked a new opponent, so the row is taken from playerIndex; at stage
        // 4 the win leads to scene 12.
        c.fighterStats[c.playerIndex][25] = 2;
        c.updateRound();
        assertEquals(12, c.scene);

        c.resetGame();
        // The opponent winning two rounds ends the match and sets stage back to 0.
        c.fighterStats[c.opponentIndex][25] = 2;
        c.updateRound();
        assertEquals("a lost match goes back through the logo to the menu", 2, c.scene);
        assertEquals(0, c.stage);
    }

    @Test
    public void chooseOpponentNeverPicksThePlayerOrARepeat()
    {
        // For each fighter 0 to 5 and stages 0 to 4, the pick is stored in stageOpponents[stage];
        // across the five stages none is the player and none repeats, which uses up all five other
        // fighters.
        for (short player = 0; player < 6; player++)
        {
            c.playerIndex = player;
            for (c.stage = 0; c.stage < 5; c.stage++)
            {
                c.chooseOpponent();
                assertEquals(c.opponentIndex, c.stageOpponents[c.stage]);
            }
            for (int k = 0; k < 5; k++)
            {
                assertNotEquals(player, c.stageOpponents[k]);
                for (int j = 0; j < k; j++)
                {
                    assertNotEquals(c.stageOpponents[j], c.stageOpponents[k]);
                }
            }
        }
    }

    /** Buffers the keys as recordInput does, with the given gauge, and returns the player's action. */
    private int combo(int gauge, int... keys)
    {
        // resetGame empties the key buffers; each key and the current time go in as strings
        // through intToString and longToString, so no key counts as old.
        c.resetGame();
        c.fighterStats[0][12] = gauge;
        for (int key : keys)
        {
            c.inputKeys.addElement(c.intToString(key));
            c.inputTimes.addElement(c.longToString(c.currentTime()));
        }
        c.matchCombo();
        return c.fighterStats[0][2];
    }

    @Test
    public void matchComboTurnsKeysIntoActions()
    {
        // Single keys '4', '5', '1', '3', '6' give actions 1 to 5; '9' then '3' or '6' gives 6 or
        // 7; each match empties the buffer.
        assertEquals(1, combo(0, '4'));
        assertEquals(2, combo(0, '5'));
        assertEquals(3, combo(0, '1'));
        assertEquals(4, combo(0, '3'));
        assertEquals(5, combo(0, '6'));
        assertEquals(6, combo(0, '9', '3'));
        assertEquals(7, combo(0, '9', '6'));
        assertEquals(0, c.inputKeys.size());

        // '9', '9', '3' gives 8 with gauge 25 and takes 10 (25 to 15); with gauge 9 it falls back
        // to 6 and the gauge stays.
        assertEquals(8, combo(25, '9', '9', '3'));
        assertEquals(15, c.fighterStats[0][12]);
        assertEquals(6, combo(9, '9', '9', '3'));
        assertEquals(9, c.fighterStats[0][12]);

        // '9', '9', '6' with gauge 30 spends all 30 and sets index 7 to 1; with 29 it falls back
        // to 7 and keeps 29.
        combo(30, '9', '9', '6');
        assertEquals(1, c.fighterStats[0][7]);
        assertEquals(0, c.fighterStats[0][12]);
        assertEquals(7, combo(29, '9', '9', '6'));
        assertEquals(29, c.fighterStats[0][12]);
    }

    @Test
    public void matchComboGuardsAndForgetsOldKeys()
    {
        c.resetGame();
        c.fighterStats[5][2] = 4;
        // The buffer holds key strings in the form intToString writes.
        c.inputKeys.addElement("52");
        c.inputTimes.addElement(c.longToString(c.currentTime()));
        c.matchCombo();
        assertEquals("4 against an attack guards", 9, c.fighterStats[0][2]);

        c.resetGame();
        // A key stamped 2000 ms ago is dropped from the buffer without giving an action.
        c.inputKeys.addElement("57");
        c.inputTimes.addElement(c.longToString(c.currentTime() - 2000));
        c.matchCombo();
        assertEquals(0, c.inputKeys.size());
        assertEquals(0, c.fighterStats[0][2]);
    }

    /** Places both fighters 32x48 on the ground, the player facing right at 300, and the opponent's left edge at left. */
    private void place(int left)
    {
        for (int f = 0; f <= 5; f += 5)
        {
            c.fighterStats[f][4] = 32;
            c.fighterStats[f][5] = 48;
        }
        c.fighterStats[0][0] = 300;
        c.fighterStats[5][0] = left + 32;
        c.fighterStats[0][2] = 4;
        c.fighterStats[0][13] = 100;
        c.fighterStats[5][13] = 500000;
    }

    @Test
    public void resolveCollisionsHitsOnlyOverlappingFighters()
    {
        // The opponent's left edge at 320 lies within the player's span from 300 to 332: it loses
        // 2 and takes action 10; at 600 there is no overlap and nothing changes.
        place(320);
        c.resolveCollisions();
        assertEquals(98, c.fighterStats[5][11]);
        assertEquals(10, c.fighterStats[5][2]);

        c.resetGame();
        place(600);
        c.resolveCollisions();
        assertEquals(100, c.fighterStats[5][11]);
        assertEquals(0, c.fighterStats[5][2]);
    }

    @Test
    public void specialEffectHitsWhereItIsDrawn()
    {
        c.playerIndex = 3;
        c.opponentIndex = 4;
        c.resetGame();
        // updateActor draws, so graphics must paint onto a real image; 176 by 220 is used here.
        c.graphics = Image.createImage(176, 220).getGraphics();
        int[][] fighterAndShift = {{3, 12}, {4, 24}}; // frame 3 of action 6: (3 - 2) * 12 and 3 * 8
        for (int[] f : fighterAndShift)
        {
            int[] stats = c.fighterStats[f[0]];
            stats[2] = 6;
            stats[3] = 3;
            stats[6] = 0;
            stats[22] = 1;
            c.updateActor((short) f[0]);
            // Index 15 must equal the fighter's index 0 plus offsetX plus width plus the shift: 12
            // for fighter 3, 24 for fighter 4.
            assertEquals(stats[0] + c.offsetX + stats[4] + f[1], stats[15]);
        }
    }

    @Test
    public void paidUnlockIsKeptForTheNextStart()
    {
        c.playerIndex = 2;
        // onSendResult with success true is how a paid send arrives: fighter 2 is unlocked, stored
        // value 4 becomes 1, and a new canvas reads it back while fighter 3 stays locked.
        c.onSendResult("sms://", "SERVICE_ID", "unlock", true);
        assertEquals("发送成功！", c.message);
        assertEquals(1, c.progress[2]);
        assertEquals(1, c.musicPlayer.readValue(4));
        FighterCanvas next = new FighterCanvas(game.midlet);
        next.stopped = true;
        assertEquals(1, next.progress[2]);
        assertEquals(0, next.progress[3]);
    }

    @Test
    public void loadImagesUnpacksEveryImageOfAResource()
    {
        // Resource 6 unpacks into six images with these widths; resource 9's first image is 176
        // wide; resource 16 yields an array whose first entry is null.
        int[] widths = {33, 31, 28, 37, 48, 27};
        Image[] tiles = c.loadImages((byte) 6);
        assertEquals(widths.length, tiles.length);
        for (int i = 0; i < widths.length; i++)
        {
            assertEquals(widths[i], tiles[i].getWidth());
        }
        assertEquals(176, c.loadFirstImage(9).getWidth());
        Image[] missing = c.loadImages((byte) 16);
        assertNull(missing[0]);
    }
}
