import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class GameOverTest {
    private Phone phone = Phone.start();

    @After
    public void stop() throws Exception {
        phone.stop();
    }

    //a game of 3 and 4 in the last frame and nothing before
    private void scoreSeven() {
        phone.playToTheTenthFrame();
        phone.roll(3, 4);
    }

    @Test
    public void yesTakesTheDetailsAndTheCountryThenSubmitPoints() throws Exception {
        scoreSeven();
        phone.key(Phone.LEFT_SOFT);
        assertSame(phone.game.submitScoreForm, phone.current());
        phone.enterDetails("", "ann@example.com");
        assertSame(phone.game.submitScoreForm, phone.current());

        phone.enterDetails("Ann", "ann@example.com");
        assertSame(phone.menu(), phone.current());
        assertEquals(MainCanvas.COUNTRY_CHOICE, phone.menu().screenState);
        phone.key(Phone.LEFT);
        assertEquals(25, phone.menu().countryIndex);
        phone.key(Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.UP, Phone.UP);
        assertEquals(9, phone.menu().countryChoice);
        phone.key(Phone.DOWN, Phone.DOWN, Phone.FIRE);

        assertEquals(7, phone.game.highScores.scores[0]);
        assertEquals("Ann", phone.game.highScores.names[0]);
        assertEquals("Ann::ann@example.com::Bangladesh::", phone.game.highScores.savedData);
        assertSame(phone.game.submitPointsForm, phone.current());
        assertEquals(GameTimerTask.SUBMIT_SCORE, phone.game.timerTask.state);
        assertTrue(Phone.text(phone.game.submitPointsForm).contains("Score: 7"));
    }

    @Test
    public void noOpensTheFormForAScoreThatTakesAPlaceInTheTopFive() throws Exception {
        phone.game.highScores.scores = new int[]{50, 40, 30, 20, 5};
        phone.game.highScores.names = new String[]{"A", "B", "C", "D", "E"};
        scoreSeven();
        phone.key(Phone.RIGHT_SOFT);
        assertSame(phone.game.submitScoreForm, phone.current());
        phone.enterDetails("Ann", "");
        phone.key(Phone.FIRE);
        assertArrayEquals(new int[]{50, 40, 30, 20, 7}, phone.game.highScores.scores);
        assertArrayEquals(new String[]{"A", "B", "C", "D", "Ann"}, phone.game.highScores.names);
        assertSame(phone.menu(), phone.current());
        assertEquals(MainCanvas.MAIN_MENU, phone.menu().screenState);
    }

    @Test
    public void noWithAScoreOutsideTheTopFiveGoesToTheMainMenu() {
        phone.game.highScores.scores = new int[]{50, 40, 30, 20, 10};
        scoreSeven();
        phone.key(Phone.RIGHT_SOFT);
        assertSame(phone.menu(), phone.current());
        assertEquals(MainCanvas.MAIN_MENU, phone.menu().screenState);
    }
}
