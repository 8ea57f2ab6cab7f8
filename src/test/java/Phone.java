import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The game started as the README starts it, under MicroEmulator with no window:
 * the test holds the MIDlet's timer and ticks the game loop itself.
 */
final class Phone {
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7,
            STAR = Canvas.KEY_STAR, POUND = Canvas.KEY_POUND;

    ToiletBowlin game;

    static Phone start() {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "ToiletBowlin"});
        return new Phone().attach();
    }

    //starts the game again in the same emulator, which keeps its record stores
    Phone restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return attach();
    }

    private Phone attach() {
        game = (ToiletBowlin) MIDletBridge.getCurrentMIDlet();
        game.timer.cancel();
        sync();
        return this;
    }

    void stop() throws Exception {
        if (MIDletBridge.getCurrentMIDlet() == game) {
            MIDletBridge.getMIDletAccess(game).destroyApp(true);
        }
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(game).getDisplayAccess();
    }

    //waits for the screen to handle what was sent to it: keys, paints, and the screen changes that those make
    void sync() {
        try {
            for (int round = 0; round < 3; round++) {
                CountDownLatch done = new CountDownLatch(1);
                game.display.callSerially(done::countDown);
                for (int wait = 0; !done.await(10, TimeUnit.MILLISECONDS); wait++) {
                    if (MIDletBridge.getCurrentMIDlet() != game) {
                        return;
                    }
                    assertTrue("the screen stopped answering", wait < 500);
                }
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    void tick(int times) {
        for (int i = 0; i < times; i++) {
            game.timerTask.run();
            sync();
        }
    }

    void key(int... codes) {
        for (int code : codes) {
            display().keyPressed(code);
            sync();
            tick(1);
        }
    }

    void tickUntil(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("waited too long", i < 2000);
            tick(1);
        }
    }

    Displayable current() {
        return game.display.getCurrent();
    }

    MainCanvas menu() {
        return game.mainCanvas;
    }

    //chooses a main menu item, as the player does from the top of the menu
    void choose(String item) {
        while (!menu().mainMenuItems[menu().menuIndex].equals(item)) {
            key(DOWN);
        }
        key(FIRE);
    }

    //the intro runs and the splash waits for Enter
    void toMainMenu() {
        for (int i = 0; i < 100 && menu().screenState != MainCanvas.SPLASH; i++) {
            tick(1);
        }
        key(FIRE);
    }

    BowlingCanvas lane() {
        return game.bowling;
    }

    //from the splash through the story to the first roll
    void newGame() {
        toMainMenu();
        choose("Start Game");
        key(FIRE);
    }

    //a new game with nothing knocked down in the first nine frames
    void playToTheTenthFrame() {
        newGame();
        for (int frame = 0; frame < 9; frame++) {
            roll(0, 0);
        }
    }

    //one roll as the player makes it, then the score sheet if the frame is over
    void bowl() {
        throwBall();
        finishRoll();
    }

    //power, aim at the head pin, no spin, and the ball rolls until it is past the pins
    void throwBall() {
        key(FIRE);
        tickUntil(() -> lane().aimIndex == 3);
        key(FIRE);
        tickUntil(() -> lane().phase == 3);
        key(FIRE);
        tickUntil(() -> lane().strikeTimer > 0);
    }

    //rolls that knock down the given numbers of standing pins, the ball already past them
    void roll(int... knocked) {
        for (int pins : knocked) {
            for (int i = 0; i < lane().pinState.length && pins > 0; i++) {
                if (lane().pinState[i] == 0) {
                    lane().pinState[i] = 1;
                    pins--;
                }
            }
            lane().ballRolling = true;
            lane().ballY = 25;
            tick(1);
            finishRoll();
        }
    }

    private void finishRoll() {
        tickUntil(() -> lane().strikeTimer == 0);
        if (lane().frameOver) {
            key(FIRE);
        }
    }

    void command(String label) throws Exception {
        Displayable screen = current();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector<?>) commands.invoke(screen)) {
            if (((Command) command).getLabel().equals(label)) {
                display().commandAction((Command) command, screen);
                sync();
                tick(1);
                return;
            }
        }
        throw new AssertionError("no " + label + " on " + screen);
    }

    //the name and email form, filled in and sent with OK
    void enterDetails(String name, String email) throws Exception {
        ((TextField) game.submitScoreForm.get(0)).setString(name);
        ((TextField) game.submitScoreForm.get(1)).setString(email);
        command("OK");
    }

    static String text(Form form) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            text.append(((StringItem) form.get(i)).getText());
        }
        return text.toString();
    }
}
