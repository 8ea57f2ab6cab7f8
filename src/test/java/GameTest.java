import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameTest {
    private Phone phone = Phone.start();

    @After
    public void stop() throws Exception {
        phone.stop();
    }

    @Test
    public void theStoryScrollsAndEnterStartsANewGame() {
        phone.toMainMenu();
        phone.choose("Start Game");
        assertEquals(MainCanvas.START_GAME, phone.menu().screenState);
        phone.key(Phone.DOWN, Phone.DOWN, Phone.UP);
        assertEquals(1, phone.menu().verseScroll);
        phone.key(Phone.FIRE);
        assertSame(phone.lane(), phone.current());
        assertEquals(GameTimerTask.RUN, phone.game.timerTask.state);
        assertEquals(0, phone.lane().rollIndex);
    }

    @Test
    public void tenFramesArePlayedThenTheGameEnds() {
        phone.newGame();
        phone.bowl();
        assertTrue(phone.lane().markScores[0] > 0);
        while (phone.current() == phone.lane()) {
            phone.bowl();
        }
        BowlingCanvas lane = phone.lane();
        assertEquals(21, lane.rollIndex);
        int total = 0;
        for (int frame = 0; frame < 10; frame++) {
            assertTrue(lane.frameScores[frame] >= 0);
            total += lane.frameScores[frame];
        }
        assertEquals(total, lane.score);
        assertSame(phone.menu(), phone.current());
        assertEquals(MainCanvas.GLOBAL_HELP_YES, phone.menu().screenState);
    }

    @Test
    public void theHeadPinFliesSidewaysWhenTheBallHitsIt() {
        phone.newGame();
        phone.throwBall();
        assertNotEquals(0, phone.lane().pinState[0]);
        assertNotEquals(58, phone.lane().pinX[0]);
    }

    @Test
    public void poundPausesAndStarLeavesForThePauseMenu() {
        phone.newGame();
        phone.key(Phone.POUND);
        assertTrue(phone.lane().paused);
        int power = phone.lane().powerLevel;
        phone.tick(5);
        assertEquals(power, phone.lane().powerLevel);
        phone.key(Phone.RIGHT_SOFT);
        assertFalse(phone.lane().paused);

        phone.roll(4);
        phone.key(Phone.STAR);
        assertSame(phone.menu(), phone.current());
        assertEquals(MainCanvas.PAUSE_MENU, phone.menu().screenState);
        phone.key(Phone.FIRE);
        phone.tick(1);
        assertSame(phone.lane(), phone.current());
        assertNotNull(phone.lane().gameBg);
        assertEquals(1, phone.lane().rollIndex);
        assertEquals(4, phone.lane().markScores[0]);

        phone.key(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
        assertEquals(MainCanvas.START_GAME, phone.menu().screenState);
        phone.key(Phone.FIRE);
        assertSame(phone.lane(), phone.current());
        assertEquals(0, phone.lane().rollIndex);

        phone.key(Phone.STAR, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(MainCanvas.MAIN_MENU, phone.menu().screenState);
    }

    @Test
    public void exitFromThePauseMenuEndsTheMidlet() {
        phone.newGame();
        phone.key(Phone.STAR, Phone.UP, Phone.FIRE);
        phone.tick(2);
        assertNotSame(phone.game, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void strikesAndSparesEarnTheNextRollsAsBonus() {
        phone.newGame();
        phone.roll(10, 3, 4, 7, 3, 4, 2);
        int[] frames = phone.lane().frameScores;
        assertEquals(17, frames[0]);
        assertEquals(7, frames[1]);
        assertEquals(14, frames[2]);
        assertEquals(6, frames[3]);
        assertEquals(44, phone.lane().score);
        phone.roll(10, 10, 10, 0, 0);
        assertEquals(30, frames[4]);
        assertEquals(20, frames[5]);
        assertEquals(10, frames[6]);
        assertEquals(104, phone.lane().score);
    }

    @Test
    public void aPerfectGameScoresThreeHundred() {
        phone.newGame();
        phone.roll(10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10);
        assertEquals(300, phone.lane().score);
        assertEquals(MainCanvas.GLOBAL_HELP_YES, phone.menu().screenState);
    }

    @Test
    public void aStrikeThenASpareInTheTenthFrameCountsTwenty() {
        phone.playToTheTenthFrame();
        phone.roll(10, 3, 7);
        assertEquals(20, phone.lane().frameScores[9]);
        assertEquals(MainCanvas.GLOBAL_HELP_YES, phone.menu().screenState);
    }

    @Test
    public void aTenthFrameSpareEarnsOneBonusRoll() {
        phone.playToTheTenthFrame();
        phone.roll(6, 4, 8);
        assertEquals(18, phone.lane().score);
        assertEquals(MainCanvas.GLOBAL_HELP_YES, phone.menu().screenState);
    }

    @Test
    public void anOpenTenthFrameEndsTheGame() {
        phone.playToTheTenthFrame();
        phone.roll(3, 4);
        assertEquals(7, phone.lane().score);
        assertEquals(MainCanvas.GLOBAL_HELP_YES, phone.menu().screenState);
    }
}
