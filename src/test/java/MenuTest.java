import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    private Phone phone = Phone.start();

    @After
    public void stop() throws Exception {
        phone.stop();
    }

    @Test
    public void startShowsTheIntroThenTheSplashThenTheMainMenu() {
        assertSame(phone.menu(), phone.current());
        assertEquals(MainCanvas.INTRO, phone.menu().screenState);
        phone.tick(3);
        assertTrue(phone.menu().progress > 0);
        phone.toMainMenu();
        assertEquals(MainCanvas.MAIN_MENU, phone.menu().screenState);
        phone.key(Phone.UP);
        assertEquals("Exit", phone.menu().mainMenuItems[phone.menu().menuIndex]);
        phone.key(Phone.DOWN);
        assertEquals(0, phone.menu().menuIndex);
    }

    @Test
    public void instructionsAboutAndTopScoreShowTheirPageThenReturn() {
        phone.toMainMenu();
        byte[] pages = {MainCanvas.INSTRUCTIONS, MainCanvas.ABOUT, MainCanvas.VIEW_SCORES};
        String[] items = {"Instructions", "About Acmegames", "Top Score"};
        for (int i = 0; i < items.length; i++) {
            phone.choose(items[i]);
            assertEquals(pages[i], phone.menu().screenState);
            phone.key(Phone.FIRE);
            assertEquals(MainCanvas.MAIN_MENU, phone.menu().screenState);
        }
    }

    @Test
    public void soundStopsAndStartsTheMusic() {
        phone.toMainMenu();
        assertEquals(Player.STARTED, phone.menu().music.getState());
        phone.choose("Sound ON");
        assertEquals("Sound OFF", phone.menu().mainMenuItems[2]);
        assertEquals(MainCanvas.MAIN_MENU, phone.menu().screenState);
        assertNotEquals(Player.STARTED, phone.menu().music.getState());
        phone.tick(3);
        assertNotEquals(Player.STARTED, phone.menu().music.getState());
        phone.choose("Sound OFF");
        assertEquals("Sound ON", phone.menu().mainMenuItems[2]);
        assertEquals(Player.STARTED, phone.menu().music.getState());
    }

    @Test
    public void exitEndsTheMidlet() {
        phone.toMainMenu();
        phone.choose("Exit");
        assertNotSame(phone.game, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void aSecondStartShowsTheSavedTopFiveAndPrefillsTheForm() throws Exception {
        phone.playToTheTenthFrame();
        phone.roll(3, 4);
        phone.key(Phone.RIGHT_SOFT);
        phone.enterDetails("Ann", "ann@example.com");
        phone.key(Phone.FIRE);
        assertEquals(MainCanvas.MAIN_MENU, phone.menu().screenState);
        phone.choose("Exit");

        phone.restart();
        assertEquals(7, phone.game.highScores.scores[0]);
        assertEquals("Ann", ((TextField) phone.game.submitScoreForm.get(0)).getString());
        assertEquals("ann@example.com", ((TextField) phone.game.submitScoreForm.get(1)).getString());
    }
}
