/*
 * Plays each menu job through Game, which starts the MIDlet headless and sends key codes to its
 * display, then checks the FighterCanvas fields those keys should change: scene, menuIndex, mode,
 * difficulty, fighterStats and the music player's state. Each test builds its own Game in the
 * field game, and stopGame ends that game's thread after every test. A check made right after
 * press needs no wait because press holds and releases the key with sleeps between; state the game
 * thread reaches later is awaited with waitFor, which fails after 30 seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job the game offers, played through the emulator's keys. */
public class JobsTest
{
    /**
     * Set first thing in each test; it stays null only if a test fails before its Game is built,
     * which stopGame allows for.
     */
    private Game game;

    @After
    public void stopGame()
    {
        if (game != null)
        {
            // quiet sets stopped and joins the game thread for up to five seconds, so a thread
            // left running does not go on changing shared static state such as MusicPlayer.player
            // under the next test.
            game.quiet();
        }
    }

    @Test
    public void startShowsIntroLogoAndMenu()
    {
        // Built directly rather than with atMenu, which would set frameIndex and hurry the intro;
        // here scenes 1, 2 and 3 are each awaited in turn at their own pace.
        game = new Game();
        FighterCanvas c = game.canvas;
        game.waitFor("intro", () -> c.scene == 1);
        game.waitFor("logo", () -> c.scene == 2);
        game.waitFor("menu", () -> c.scene == 3);
    }

    @Test
    public void mainMenuWrapsAndOpensEntries()
    {
        game = Game.atMenu();
        FighterCanvas c = game.canvas;
        // From index 0, UP wraps to 7 and DOWN from 7 wraps back to 0, so the menu indices run 0
        // to 7.
        game.press(Game.UP);
        assertEquals(7, c.menuIndex);
        game.press(Game.DOWN);
        assertEquals(0, c.menuIndex);
        game.press(Game.DOWN);
        assertEquals(1, c.menuIndex);
        // Entry 1 opens character select in mode 2; fight(1) below takes the same entry.
        game.press(Game.FIRE);
        game.waitFor("character select", () -> c.scene == 6);
        assertEquals(2, c.mode);
    }

    @Test
    public void roadOfTheOverlordFightsTheComputerStageByStage()
    {
        // Entry 0 gives mode 1; the opponent's index 2 must turn non-zero once before the loop,
        // which shows the computer is driving it.
        game = Game.atMenu().fight(0);
        FighterCanvas c = game.canvas;
        assertEquals(1, c.mode);
        short first = c.opponentIndex;
        game.waitFor("the computer to act", () -> c.fighterStats[c.opponentIndex][2] != 0);
        for (int round = 0; round < 2; round++)
        {
            game.waitFor("round on", () -> c.scene == 9 && c.roundState == 1);
            // Zeroing the opponent's index 11 lets the game thread end the round by itself; two
            // such rounds must pass before stage becomes 1.
            c.fighterStats[c.opponentIndex][11] = 0;
            game.waitFor("round won", () -> c.roundState == 2);
            game.waitFor("round over", () -> c.roundState != 2);
        }
        // The new stage brings a new opponent, neither the last one nor the player's own fighter.
        game.waitFor("next stage", () -> c.stage == 1 && c.scene == 9);
        assertNotEquals(first, c.opponentIndex);
        assertNotEquals(c.playerIndex, c.opponentIndex);
    }

    @Test
    public void clearScreenSoftKeyGoesBackToTheMenu()
    {
        game = Game.atMenu();
        FighterCanvas c = game.canvas;
        // Scene 12 is set by hand instead of clearing every stage; updateRound reaching it is
        // checked in RulesTest.
        c.scene = 12;
        game.press(Game.SOFT_RIGHT);
        game.waitFor("menu", () -> c.scene == 3);
    }

    @Test
    public void trialOpponentDoesNotAct()
    {
        // Entry 1 (mode 2): the opponent's index 2 is sampled twenty times about 100 ms apart and
        // must stay 0 throughout.
        game = Game.atMenu().fight(1);
        FighterCanvas c = game.canvas;
        for (int i = 0; i < 20; i++)
        {
            assertEquals(0, c.fighterStats[c.opponentIndex][2]);
            Game.sleep(100);
        }
    }

    @Test
    public void hallOfArtsLetsTheComputerFightBothSides()
    {
        // Entry 2: no key is pressed, yet the player's own index 2 must take a value from 1 to 9.
        game = Game.atMenu().fight(2);
        FighterCanvas c = game.canvas;
        game.waitFor("the player's side to act", () -> c.fighterStats[c.playerIndex][2] > 0
                && c.fighterStats[c.playerIndex][2] < 10);
    }

    @Test
    public void movesListPagesAndReturns()
    {
        game = Game.atMenu();
        FighterCanvas c = game.canvas;
        // Setting menuIndex directly skips the key presses; FIRE on entry 3 opens scene 4.
        c.menuIndex = 3;
        game.press(Game.FIRE);
        game.waitFor("moves list", () -> c.scene == 4);
        // Pages wrap like the main menu: UP from page 0 gives 7, DOWN from 7 gives 0.
        game.press(Game.UP);
        assertEquals(7, c.infoPage);
        game.press(Game.DOWN);
        assertEquals(0, c.infoPage);
        game.press(Game.SOFT_LEFT);
        game.waitFor("menu", () -> c.scene == 3);

        // The same list is reached from a fight: SOFT_LEFT opens the fight menu (scene 10), two
        // DOWNs reach its list entry, and leaving returns to scene 10, not the main menu.
        game.fight(0);
        game.press(Game.SOFT_LEFT);
        game.press(Game.DOWN);
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        game.waitFor("moves list", () -> c.scene == 4);
        game.press(Game.SOFT_LEFT);
        game.waitFor("fight menu", () -> c.scene == 10);
    }

    @Test
    public void difficultyCycles()
    {
        game = Game.atMenu();
        FighterCanvas c = game.canvas;
        // FIRE on entry 4 steps difficulty 1, 2, 0, 1: it starts at 1 and wraps after 2.
        c.menuIndex = 4;
        assertEquals(1, c.difficulty);
        game.press(Game.FIRE);
        assertEquals(2, c.difficulty);
        game.press(Game.FIRE);
        assertEquals(0, c.difficulty);
        game.press(Game.FIRE);
        assertEquals(1, c.difficulty);
    }

    @Test
    public void musicSwitchIsKeptForTheNextStart() throws Exception
    {
        game = Game.atMenu();
        FighterCanvas c = game.canvas;
        // Entry 5 toggles music; the choice is written to value 1 of the music player's store, 0
        // for off and 1 for on.
        c.menuIndex = 5;
        game.press(Game.FIRE);
        assertTrue(c.musicOff);
        assertEquals(0, c.musicPlayer.readValue(1));
        // A second canvas reads the switch back when constructed, and stopped is set on it at
        // once; store sf1 still holding 7 records shows that constructing it added none.
        FighterCanvas next = new FighterCanvas(game.midlet);
        next.stopped = true;
        assertTrue(next.musicOff);
        assertEquals("a start adds no settings records", 7, RecordStore.openRecordStore("sf1", false).getNumRecords());
        game.press(Game.FIRE);
        assertEquals(false, c.musicOff);
        assertEquals(1, c.musicPlayer.readValue(1));
    }

    @Test
    public void aboutScreenGoesBack()
    {
        game = Game.atMenu();
        FighterCanvas c = game.canvas;
        // Entry 6 opens the about screen, scene 5.
        c.menuIndex = 6;
        game.press(Game.FIRE);
        game.waitFor("about", () -> c.scene == 5);
        game.press(Game.SOFT_LEFT);
        game.waitFor("menu", () -> c.scene == 3);
    }

    @Test
    public void retireQuitsTheMidlet()
    {
        game = Game.atMenu();
        // Entry 7 ends this MIDlet, so the bridge no longer returns it as the current one.
        game.canvas.menuIndex = 7;
        game.press(Game.FIRE);
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void characterSelectBrowsesAndLockedFighterFailsToBuy()
    {
        game = Game.atMenu();
        FighterCanvas c = game.canvas;
        // FIRE on entry 0 opens character select; LEFT from fighter 0 wraps to 5, and two RIGHTs
        // go 5, 0, 1.
        game.press(Game.FIRE);
        game.waitFor("character select", () -> c.scene == 6);
        game.press(Game.LEFT);
        assertEquals(5, c.playerIndex);
        game.press(Game.RIGHT);
        game.press(Game.RIGHT);
        assertEquals(1, c.playerIndex);
        assertEquals(0, c.progress[1]);
        // Fighter 1 is locked (progress[1] is 0), so FIRE tries to buy it; WmaSender.send answers
        // unpaid at once, so progress, stored value 3 and the scene stay as they were and input is
        // enabled again.
        game.press(Game.FIRE);
        assertEquals("发送失败！", c.message);
        assertEquals(0, c.progress[1]);
        assertEquals(0, c.musicPlayer.readValue(3));
        assertTrue(c.inputEnabled);
        assertEquals(6, c.scene);
    }

    @Test
    public void fightersWalkKickAndScore()
    {
        game = Game.atMenu().fight(1);
        FighterCanvas c = game.canvas;
        int player = c.playerIndex, opponent = c.opponentIndex;
        // RIGHT is held, not pressed, until the opponent's left edge (index 0 minus index 4) comes
        // within 8 of the player's right edge (index 0 plus index 4).
        game.display.keyPressed(Game.RIGHT);
        game.waitFor("the fighters to meet", () -> c.fighterStats[opponent][0] - c.fighterStats[opponent][4]
                - c.fighterStats[player][0] - c.fighterStats[player][4] < 8);
        game.display.keyReleased(Game.RIGHT);
        // A one-element array lets the lambda keep the last x between polls; -1 makes the first
        // poll fail, and each poll sleeps 200 ms, so success means the player held still that long
        // with index 2 at 0.
        int[] x = {-1};
        game.waitFor("the fighters to stand still", () -> {
            int was = x[0];
            Game.sleep(200);
            x[0] = c.fighterStats[player][0];
            return c.fighterStats[player][2] == 0 && was == x[0];
        });
        // Key '6' gives action 5 in matchCombo (see RulesTest); it is held until the opponent's
        // index 11 drops below 100.
        game.display.keyPressed('6');
        game.waitFor("a kick to land", () -> c.fighterStats[opponent][11] < 100);
        game.display.keyReleased('6');
        // The landed hit raised the score and both fighters' index 12, and the clock has moved
        // down from 99.
        assertTrue(c.score > 0);
        assertTrue(c.fighterStats[player][12] > 0);
        assertTrue(c.fighterStats[opponent][12] > 0);
        assertTrue(c.timeLeft < 99);
    }

    @Test
    public void fightMenuAndPauseStopTheRoundClock()
    {
        game = Game.atMenu().fight(1);
        FighterCanvas c = game.canvas;
        // startTime is pushed forward by the time spent in the fight menu or in pause, so the
        // round clock loses none of it; each check needs at least the 1000 ms slept.
        long start = c.startTime;
        game.press(Game.SOFT_LEFT);
        assertEquals(10, c.scene);
        Game.sleep(1000);
        game.press(Game.UP);
        game.press(Game.FIRE);
        assertEquals(9, c.scene);
        assertTrue(c.startTime - start >= 1000);

        start = c.startTime;
        // SOFT_RIGHT pauses into scene 11 and SOFT_LEFT resumes into scene 9.
        game.press(Game.SOFT_RIGHT);
        assertEquals(11, c.scene);
        Game.sleep(1000);
        game.press(Game.SOFT_LEFT);
        assertEquals(9, c.scene);
        assertTrue(c.startTime - start >= 1000);

        // Fight menu, DOWN, FIRE: leaves the fight for the main menu.
        game.press(Game.SOFT_LEFT);
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        game.waitFor("menu", () -> c.scene == 3);
    }

    @Test
    public void hiddenFightPausesAndShownMenuShowsLogo()
    {
        game = Game.atMenu().fight(1);
        FighterCanvas c = game.canvas;
        // pauseApp is called as the platform calls it when the MIDlet is hidden: the fight drops
        // into pause and the track is closed, not merely stopped.
        MIDletBridge.getMIDletAccess(game.midlet).pauseApp();
        assertEquals(11, c.scene);
        assertEquals(Player.CLOSED, MusicPlayer.player.getState());
        // The first SOFT_LEFT resumes, the second opens the fight menu, and FIRE there leads back
        // to the main menu.
        game.press(Game.SOFT_LEFT);
        game.press(Game.SOFT_LEFT);
        game.press(Game.FIRE);
        game.waitFor("menu", () -> c.scene == 3);
        // showNotify while on the menu sends it to scene 2, the logo.
        c.showNotify();
        assertEquals(2, c.scene);
    }

    private void waitForTrack(int state)
    {
        // MusicPlayer.player is static and may be null between tracks, hence the null check before
        // reading its state.
        game.waitFor("track state " + state, () -> MusicPlayer.player != null && MusicPlayer.player.getState() == state);
    }

    @Test
    public void musicFollowsTheFightAndTheAudioDevice()
    {
        game = Game.atMenu().fight(1);
        FighterCanvas c = game.canvas;
        // The track played in a fight is the one numbered by the opponent's index.
        assertEquals(c.opponentIndex, c.musicPlayer.trackId);
        game.press(Game.SOFT_RIGHT);
        waitForTrack(Player.CLOSED);
        game.press(Game.SOFT_LEFT);
        waitForTrack(Player.STARTED);

        // playerUpdate is called directly with device events: losing the device closes the track
        // and getting it back starts it again.
        c.musicPlayer.playerUpdate(MusicPlayer.player, PlayerListener.DEVICE_UNAVAILABLE, null);
        assertEquals(Player.CLOSED, MusicPlayer.player.getState());
        c.musicPlayer.playerUpdate(MusicPlayer.player, PlayerListener.DEVICE_AVAILABLE, null);
        assertEquals(Player.STARTED, MusicPlayer.player.getState());

        // Key '0' toggles music during a fight and writes the same stored value as menu entry 5.
        game.press('0');
        assertTrue(c.musicOff);
        assertEquals(0, c.musicPlayer.readValue(1));
        waitForTrack(Player.CLOSED);
        game.press('0');
        waitForTrack(Player.STARTED);
    }
}
