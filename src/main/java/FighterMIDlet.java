/*
 * Acts as the MIDlet for the game canvas: starting shows the canvas, pausing forwards to its
 * hideNotify, and quit ends the application through the static instance set in the constructor.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FighterMIDlet extends MIDlet
{
    FighterCanvas canvas = new FighterCanvas(this);

    static FighterMIDlet instance;

    public FighterMIDlet()
    {
        instance = this;
    }


    public void startApp()
    {
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp()
    {
        canvas.hideNotify();
    }

    public void destroyApp(boolean flag)
    {
    }

    public void quit()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
