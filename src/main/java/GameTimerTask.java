import java.util.TimerTask;

/**
 * <p/>
 * This controls our game.
 */
public final class GameTimerTask extends TimerTask {
    //selects what runs on each tick
    int state;

    public static final int
            NO_GAME = 0;
    public static final int
            RUN = 1;
    public static final int
    SUBMIT_SCORE = 3;


    //refrence to main midlet
    ToiletBowlin game;

    //constructor
    public GameTimerTask(ToiletBowlin g) {
        game = g;
    }


    //called by the timer
    public final void run() {
        switch (state) {
            case RUN:
                game.bowling.updateGame();
                break;
            case SUBMIT_SCORE:
                game.submitPointsForm.tick();
                break;
            case NO_GAME:
                //wait
                game.mainCanvas.resumeMusic();
                break;
        }
    }
}
