import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * <p/>
 * The MIDlet: it creates the screens and the game loop and hands them to each other.
 */
public final class ToiletBowlin extends MIDlet {
    //milliseconds between two ticks of the game loop
    static final int TICK_PERIOD = 50;

    Display display;
    HighScores highScores;
    MainCanvas mainCanvas;
    BowlingCanvas bowling;
    SubmitScoreForm submitScoreForm;
    SubmitPointsForm submitPointsForm;
    GameTimerTask timerTask;
    Timer timer;

    protected final void startApp() {
        display = Display.getDisplay(this);
        //the forms read the saved details, so they are loaded first
        highScores = new HighScores();
        mainCanvas = new MainCanvas(this);
        bowling = new BowlingCanvas(this);
        submitScoreForm = new SubmitScoreForm(this);
        submitPointsForm = new SubmitPointsForm(this);
        timerTask = new GameTimerTask(this);
        timer = new Timer();
        timer.schedule(timerTask, 0, TICK_PERIOD);
        display.setCurrent(mainCanvas);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        timer.cancel();
    }
}
