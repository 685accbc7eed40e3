import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts FighterMIDlet in MicroEmulator's headless mode (RecordStore in memory) and
 * plays it through the emulator's key events.
 */
class Game
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    final FighterMIDlet midlet;
    final FighterCanvas canvas;
    final DisplayAccess display;

    Game()
    {
        Headless.main(new String[] {"--usesystemclassloader", "FighterMIDlet"});
        midlet = (FighterMIDlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        waitFor("the canvas shown", () -> display.getCurrent() == canvas);
    }

    /** A started game, its intro hurried on (frameIndex set near its end), waiting on the menu. */
    static Game atMenu()
    {
        Game game = new Game();
        game.waitFor("intro", () -> game.canvas.scene == 1);
        game.canvas.frameIndex = 60;
        game.waitFor("menu", () -> game.canvas.scene == 3);
        return game;
    }

    /** From the menu: fires the menu entry at index, waits until a fight with the first fighter is on. */
    Game fight(int entry)
    {
        for (int i = 0; i < entry; i++)
        {
            press(DOWN);
        }
        press(FIRE);
        waitFor("character select", () -> canvas.scene == 6);
        press(FIRE);
        waitFor("the round clock", () -> canvas.scene == 9 && canvas.roundState == 1 && canvas.timeLeft > 0);
        waitFor("the track", () -> MusicPlayer.player != null && MusicPlayer.player.getState() == Player.STARTED);
        return this;
    }

    /** Holds the key for a few frames, so the game thread sees it, then lets go. */
    void press(int keyCode)
    {
        display.keyPressed(keyCode);
        sleep(240);
        display.keyReleased(keyCode);
        sleep(120);
    }

    void waitFor(String what, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what + " in scene " + canvas.scene);
            }
            sleep(10);
        }
    }

    /** Ends the game thread, so a test can drive the canvas's methods alone. */
    Game quiet()
    {
        canvas.stopped = true;
        try
        {
            FighterCanvas.gameThread.join(5000);
        }
        catch (InterruptedException e)
        {
            throw new AssertionError(e);
        }
        return this;
    }

    static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            throw new AssertionError(e);
        }
    }
}
