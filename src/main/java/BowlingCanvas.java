/*
 * Runs one game of ten-frame bowling on a Nokia FullCanvas. Each roll goes through the power, aim,
 * wait, spin and roll phases, then the ball leaves the approach view and carries on down a lane
 * view, where it knocks pins that can knock further pins. updateGame advances one tick of that
 * state machine and of the scoring. paint draws whichever view the shared flags select: pause bar,
 * lane, score sheet or approach. The fire key steps through the phases and, at a frame's end,
 * either racks fresh pins or, after the tenth frame, hands control back to the midlet's main
 * canvas; positions are kept both as thousandths of a pixel and as whole pixels.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game state lives in these package-visible fields. keyPressed and updateGame change it, and paint
 * also changes it once per roll through drawRollAndStop. newGame loads the images that paint needs
 * and that releaseImages drops when control passes to the menu.
 */
public final class BowlingCanvas extends FullCanvas {
    boolean resumed;
    /**
     * When true, updateGame only repaints and paint shows only the pause bar. The pound key
     * toggles it, and leaving for the menu sets it.
     */
    boolean paused;
    /**
     * While true, updateGame also skips the tick.
     */
    boolean busy;
    /**
     * False while the ball is on the approach view. drawRollAndStop sets it when the ball passes y
     * 40 there, which switches paint and updateGame to the lane view. resetRound clears it, and so
     * does the end of the result display after a frame's last roll.
     */
    boolean ballRolling;
    /**
     * Set by a roll that completes the frame. While true, updateGame only runs the result timer,
     * paint shows the score sheet once ballRolling drops, and fire moves on to the next rack or
     * ends the game.
     */
    boolean frameOver;
    /**
     * Counts 0 to 15 on approach ticks; paint shows one figure image below 8 and the other from 8
     * on.
     */
    int manFrame;
    /**
     * Counts 0 to 19 on approach ticks and picks the eyes and lips images in the bands 0-7, 8-15
     * and 16-19.
     */
    int eyeFrame;
    /**
     * Zero while no roll result is showing. It is set to 1 when the ball reaches the end of the
     * lane, then rises by one per tick and is reset to 0 when it reaches 76, which ends the result
     * display.
     */
    int strikeTimer;
    /**
     * Result of the last roll, used by the animation: 1 strike, 2 spare, 0 anything else. A gutter
     * ball is then told apart by gutterSide.
     */
    int markType;
    int bgScrollA;
    int bgScrollB;
    int bgOffsetA;
    int bgOffsetB;
    /**
     * Tick counter for the aim arrow, which moves one step every second tick.
     */
    int arrowTick;
    /**
     * Pins counted as down by the current roll only. resetRound zeroes it, and pins already at -1
     * from the frame's first roll are not counted again.
     */
    int pinsDown;
    /**
     * Running total of settled frames only; strike and spare frames are added when their bonus
     * rolls arrive.
     */
    int score;
    /**
     * Ranges 0 to 10 in phase 0, where 0 occurs only before the first rise. It scales ball speed
     * in both views and the upward speed given to struck pins.
     */
    int powerLevel;
    int phase; // 0=power,1=aim,2=wait,3=spin,4=roll
    /**
     * 0 while powerLevel rises, 1 while it falls.
     */
    int powerDir;
    /**
     * Ranges 0 to 6. Each step away from the middle value 3 adds 500 thousandths of a pixel of
     * sideways drift per tick, from -1500 at 0 to +1500 at 6.
     */
    int aimIndex;
    /**
     * 0 while aimIndex rises, 1 while it falls.
     */
    int aimDir;
    /**
     * Ticks spent in phase 2; phase 3 starts when it reaches 30.
     */
    int waitTimer;
    /**
     * X position of the spin marker, swept between 6 and 86 in steps of 4 from the neutral 46.
     * Each pixel away from 46 adds 40 thousandths of a pixel of drift per tick, so spin alone
     * gives -1600 to +1600.
     */
    int spinPos;
    /**
     * 0 while spinPos rises, 1 while it falls.
     */
    int spinDir;
    /**
     * Whole-pixel ball position, recomputed after each move by dividing the fixed values by 1000.
     * It is in approach-view pixels until drawRollAndStop maps it to lane-view pixels.
     */
    int ballX;
    int ballY;
    /**
     * Ball position in thousandths of a pixel, so fractional per-tick steps add up instead of
     * being lost to rounding.
     */
    int ballXFixed;
    int ballYFixed;
    /**
     * 0 while the ball is on the lane, otherwise 1 or 2 for a ball that left it. A non-zero value
     * replaces aimed motion with a fixed gutter path, and in the lane view it skips pin hits.
     */
    int gutterSide;
    /**
     * Index in markScores of the next roll. Frames 0 to 8 use slots 2f and 2f+1, and frame 9 uses
     * slots 18 to 20; 21 means the game is over.
     */
    int rollIndex;
    /**
     * Images filled by loadImages and set to null by releaseImages; paint and drawRollAndStop read
     * them.
     */
    Image gameBg, powerBg, aimArrow1, aimArrow2, aimArrow3, aimArrow4, aimArrow5, aimArrow6, aimArrow7;
    Image spinBar, spinLine, spinKnob;
    Image pin0, pin1, pin2, pin3, pin4, pin5, pin6, pin7, pin8;
    Image rollImage2, rollImage3, rollImage4, rollImage5, rollImage6;
    Image bottle1, bottle2, bottle3, bottle4;
    Image topBg, scoreBg, missedImg, spareImg, strikeImg, topBg2;
    Image paperImage2, paperImage3, paperImage4, paperImage5, paperImage6, rollBottom;
    Image manImage1, manImage0, eyesImage0, eyesImage1, lipImage0, lipImage1;
    Image strikeAnim0, strikeAnim1, strikeAnim2, strikeAnim3, strikeAnim4, broom;
    /**
     * Per pin: 0 standing, 1 to 8 falling and drawn with the pin image of that number, -1 counted
     * as down. drawPin does not draw state -1, and the hit tests ignore it.
     */
    int[] pinState = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Top-left pin positions in whole pixels. resetGame replaces these starting values with the
     * lane-view rack before any roll.
     */
    int[] pinX = new int[]{120, 100, 140, 80, 120, 160, 60, 100, 140, 180};
    int[] pinY = new int[]{230, 195, 195, 160, 160, 160, 125, 125, 125, 125};
    /**
     * Per-tick sideways speed of a falling pin, multiplied by (2 + powerLevel) when applied.
     */
    int[] pinVelX = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Per-tick upward speed of a falling pin in thousandths of a pixel, subtracted directly from
     * its y.
     */
    int[] pinVelY = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Pin positions in thousandths of a pixel, kept in step with pinX and pinY.
     */
    int[] pinXFixed = new int[]{120000, 100000, 140000, 80000, 120000, 160000, 60000, 100000, 140000, 180000};
    int[] pinYFixed = new int[]{230000, 195000, 195000, 160000, 160000, 160000, 125000, 125000, 125000, 125000};
    // per frame: -1 unplayed, -10 strike and -20 double strike awaiting bonus, -11 spare awaiting bonus
    int[] frameScores = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    // per roll: -5 unplayed, -1 strike, -2 spare, -3 miss, otherwise pins knocked down
    int[] markScores = new int[]{-5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5};
    /**
     * Trail of ball positions, one per moving tick, stored as decimal strings and parsed back in
     * paint. The two vectors stay the same length because every add and clear touches both.
     */
    Vector rollXs = new Vector();
    Vector rollYs = new Vector();
    Random random = new Random();
    /**
     * Owning midlet, used to reach the main canvas, the display and the timer task when leaving
     * the game.
     */
    ToiletBowlin midlet;

    public BowlingCanvas(ToiletBowlin game) {
        midlet = game;
    }

    //a fresh ten-frame game
    final void newGame() {
        // Scores are cleared here rather than in resetGame, because resetGame also runs between
        // frames.
        score = 0;
        rollIndex = 0;
        for (int i = 0; i < frameScores.length; i++) {
            frameScores[i] = -1;
        }
        for (int i = 0; i < markScores.length; i++) {
            markScores[i] = -5;
        }
        paused = false;
        // resetGame sets up the first rack, and loadImages restores the images that releaseImages
        // cleared when the previous game left for the menu.
        resetGame();
        loadImages();
    }

    /**
     * Sets up a fresh rack of ten standing pins and a fresh roll. keyPressed calls it between
     * frames, so it leaves the scores and rollIndex alone.
     */
    public final void resetGame() {
        resetRound();
        frameOver = false;
        // New arrays replace the old ones, which also puts back the pins knocked over or moved in
        // the previous frame.
        pinState = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        pinX = new int[]{58, 48, 68, 38, 58, 78, 28, 48, 68, 88};
        pinY = new int[]{106, 88, 88, 70, 70, 70, 52, 52, 52, 52};
        pinVelX = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        pinVelY = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        pinXFixed = new int[]{58000, 48000, 68000, 38000, 58000, 78000, 28000, 48000, 68000, 88000};
        pinYFixed = new int[]{106000, 88000, 88000, 70000, 70000, 70000, 52000, 52000, 52000, 52000};
    }

    /**
     * Prepares the next roll: clears the trail, returns the ball to its start and the controls to
     * the power phase. It keeps pinState, so the second roll of a frame faces only the pins still
     * standing.
     */
    private void resetRound() {
        rollXs.removeAllElements();
        rollYs.removeAllElements();
        strikeTimer = 0;
        markType = 0;
        bgScrollA = 79;
        bgScrollB = 439;
        bgOffsetA = 0;
        bgOffsetB = 0;
        ballRolling = false;
        phase = 0;
        powerLevel = 0;
        arrowTick = 0;
        aimIndex = 0;
        // Zeroed per roll so the second roll of a frame counts only the pins it knocks down.
        pinsDown = 0;
        powerDir = 0;
        aimDir = 0;
        spinDir = 0;
        gutterSide = 0;
        waitTimer = 0;
        // 46 is the neutral spin position, giving no sideways drift.
        spinPos = 46;
        // Start of the ball in approach-view pixels; the fixed copies below must agree with it,
        // times 1000.
        ballX = 34;
        ballY = 170;
        ballXFixed = 34000;
        ballYFixed = 170000;
        manFrame = 0;
        eyeFrame = 0;
    }

    /**
     * Loads every image from the resources. Any exception stops loading at the failing image and
     * is ignored, so the fields after it keep their previous values.
     */
    final void loadImages() {
        try {
            gameBg = Image.createImage("/gamebg.png");
            powerBg = Image.createImage("/powerbg.png");
            aimArrow1 = Image.createImage("/arr1.png");
            aimArrow2 = Image.createImage("/arr2.png");
            aimArrow3 = Image.createImage("/arr3.png");
            aimArrow4 = Image.createImage("/arr4.png");
            aimArrow5 = Image.createImage("/arr5.png");
            aimArrow6 = Image.createImage("/arr6.png");
            aimArrow7 = Image.createImage("/arr7.png");
            spinBar = Image.createImage("/spinBar.png");
            spinLine = Image.createImage("/spinLine.png");
            spinKnob = Image.createImage("/spin.png");
            bottle1 = Image.createImage("/bottle/1.png");
            bottle2 = Image.createImage("/bottle/2.png");
            bottle3 = Image.createImage("/bottle/3.png");
            bottle4 = Image.createImage("/bottle/4.png");
            pin0 = Image.createImage("/bot/0.png");
            pin1 = Image.createImage("/bot/1.png");
            pin2 = Image.createImage("/bot/2.png");
            pin3 = Image.createImage("/bot/3.png");
            pin4 = Image.createImage("/bot/4.png");
            pin5 = Image.createImage("/bot/5.png");
            pin6 = Image.createImage("/bot/6.png");
            pin7 = Image.createImage("/bot/7.png");
            pin8 = Image.createImage("/bot/8.png");
            topBg = Image.createImage("/topbg.png");
            scoreBg = Image.createImage("/sbg.png");
            topBg2 = Image.createImage("/topbg2.png");
            missedImg = Image.createImage("/missed.png");
            spareImg = Image.createImage("/spare.png");
            strikeImg = Image.createImage("/strike.png");
            rollImage2 = Image.createImage("/paper/roll2.png");
            rollImage3 = Image.createImage("/paper/roll3.png");
            rollImage4 = Image.createImage("/paper/roll4.png");
            rollImage5 = Image.createImage("/paper/roll5.png");
            rollImage6 = Image.createImage("/paper/roll6.png");
            paperImage2 = Image.createImage("/paper/paper2.png");
            paperImage3 = Image.createImage("/paper/paper3.png");
            paperImage4 = Image.createImage("/paper/paper4.png");
            paperImage5 = Image.createImage("/paper/paper5.png");
            paperImage6 = Image.createImage("/paper/paper6.png");
            rollBottom = Image.createImage("/paper/roll_bottom.png");
            manImage0 = Image.createImage("/man0.png");
            manImage1 = Image.createImage("/man1.png");
            eyesImage0 = Image.createImage("/eyes0.png");
            eyesImage1 = Image.createImage("/eyes1.png");
            lipImage0 = Image.createImage("/lip0.png");
            lipImage1 = Image.createImage("/lip1.png");
            strikeAnim0 = Image.createImage("/strike0.png");
            strikeAnim1 = Image.createImage("/strike1.png");
            strikeAnim2 = Image.createImage("/strike2.png");
            strikeAnim3 = Image.createImage("/strike3.png");
            strikeAnim4 = Image.createImage("/strike4.png");
            broom = Image.createImage("/broom.png");
        } catch (Exception e) {
        }
    }

    /**
     * Drops this canvas's references to every game image before control passes to the menu;
     * newGame loads them again.
     */
    private void releaseImages() {
        gameBg = null;
        powerBg = null;
        topBg2 = null;
        aimArrow1 = null;
        aimArrow2 = null;
        aimArrow3 = null;
        aimArrow4 = null;
        aimArrow5 = null;
        aimArrow6 = null;
        aimArrow7 = null;
        spinBar = null;
        spinLine = null;
        spinKnob = null;
        bottle1 = null;
        bottle2 = null;
        bottle3 = null;
        bottle4 = null;
        pin0 = null;
        pin1 = null;
        pin2 = null;
        pin3 = null;
        pin4 = null;
        pin5 = null;
        pin6 = null;
        pin7 = null;
        pin8 = null;
        topBg = null;
        scoreBg = null;
        missedImg = null;
        spareImg = null;
        strikeImg = null;
        rollImage2 = null;
        rollImage3 = null;
        rollImage4 = null;
        rollImage5 = null;
        rollImage6 = null;
        paperImage2 = null;
        paperImage3 = null;
        paperImage4 = null;
        paperImage5 = null;
        paperImage6 = null;
        rollBottom = null;
        manImage0 = null;
        manImage1 = null;
        eyesImage0 = null;
        eyesImage1 = null;
        lipImage0 = null;
        lipImage1 = null;
        strikeAnim0 = null;
        strikeAnim1 = null;
        strikeAnim2 = null;
        strikeAnim3 = null;
        strikeAnim4 = null;
        broom = null;
    }

    /**
     * Draws the rolling ball on the approach view, using a smaller image shifted further right for
     * each 20-pixel band as y falls toward the top. Once y is 40 or less it draws nothing and
     * hands the ball over to the lane view instead.
     */
    private void drawRollAndStop(Graphics g, int x, int y) {
        if (y > 120) {
            g.drawImage(rollImage2, x, y, 20);
        } else if (y > 100 && y <= 120) {
            g.drawImage(rollImage3, x + 2, y, 20);
        } else if (y > 80 && y <= 100) {
            g.drawImage(rollImage4, x + 3, y, 20);
        } else if (y > 60 && y <= 80) {
            g.drawImage(rollImage5, x + 4, y, 20);
        } else if (y > 40 && y <= 60) {
            g.drawImage(rollImage6, x + 5, y, 20);
        } else {
            // Setting ballRolling here, inside paint, is what ends phase 4: the next updateGame
            // tick takes the lane-view branch.
            ballRolling = true;
            rollXs.removeAllElements();
            rollYs.removeAllElements();
            // A ball that already left the approach lane keeps its gutterSide and is placed just
            // outside the lane view, at x 116 or -13.
            if (gutterSide == 1) {
                ballX = 116;
                ballXFixed = 116000;
                ballYFixed = 160000;
                ballY = 170;
            } else if (gutterSide == 2) {
                ballX = -13;
                ballXFixed = -13000;
                ballYFixed = 160000;
                ballY = 170;
            } else {
                // Maps approach x to lane x at 3.36 lane pixels per approach pixel, measured from
                // x 26. For example, ballX 34 gives 22000 + 3360 * 8 = 48880, so the lane ball
                // starts at x 48.
                ballXFixed = 22000 + 3360 * (ballX - 26);
                ballX = ballXFixed / 1000;
                ballYFixed = 160000;
                ballY = 170;
            }
        }
    }

    /**
     * Sends the ball to a gutter when it crosses the approach lane's edges, which close in as the
     * ball rises. At ballY 90 the right test fires when ballXFixed + 1000 exceeds 71000, and the
     * left test when ballXFixed + 11000 drops below 9000. At ballY 60 those limits become 61490
     * and 17100.
     */
    private void steerBall() {
        if ((ballXFixed + 1000) > (71000 - 317 * (90 - ballY))) {
            gutterSide = 1;
            ballXFixed -= 3000;
            ballX = ballXFixed / 1000;
        } else if ((ballXFixed + 11000) < (9000 + 270 * (90 - ballY))) {
            gutterSide = 2;
            ballXFixed -= 10000;
            ballX = ballXFixed / 1000;
        }
    }

    /**
     * Runs once per lane-view tick, before the ball moves. It flags a ball that ran off the lane
     * and starts the fall of every standing pin the ball overlaps. It also lets at most one
     * falling pin knock over one standing pin, returning at that first chain hit, so the pins
     * after it are not examined this tick.
     */
    private void checkPinHits() {
        // Off either side of the lane view, the ball is parked outside it at -13 or 116 and
        // follows the gutter path from the next tick on.
        if (ballX < -2) {
            gutterSide = 1;
            ballX = -13;
            ballXFixed = -13000;
        } else if (ballX > 103) {
            gutterSide = 2;
            ballX = 116;
            ballXFixed = 116000;
        }
        for (int i = 0; i < pinState.length; i++) {
            switch (pinState[i]) {
                case 0:
                    // Overlap of the pin's box, 18 wide and 8 tall from its top-left, with the
                    // ball's box, which runs from ballX + 1 to ballX + 24 and from ballY + 1 to
                    // ballY + 18.
                    if (((pinY[i] + 8 >= ballY + 1) && (pinY[i] <= ballY + 18)) &&
                            ((pinX[i] <= ballX + 24) && ((pinX[i] + 18) >= ballX + 1))) {
                        // Sideways speed grows as the ball meets the pin further to its left and
                        // more squarely. The overlap test keeps the numerator within 11..52 and
                        // the divisor within 10..35, so the value is 314 to 5200. For example, pin
                        // 0 at (58, 106) hit by the ball at (48, 100) gives 38000 / 22 = 1727.
                        pinVelX[i] = (pinX[i] + 11 - ballX + 17) * 1000 / ((ballY + 17 - pinY[i]) + 11);
                        // Upward speed depends only on power; for example, power 4 gives 7200,
                        // about 7 pixels per tick.
                        pinVelY[i] = (powerLevel + 2) * 1200;
                        // The speed picks the fall image: above 500 uses 2, below 400 uses 8, and
                        // 400 to 500 uses 1. The example value 1727 gives image 2.
                        if (pinVelX[i] > 500) {
                            pinState[i] = 2;
                        } else if (pinVelX[i] < 400) {
                            pinState[i] = 8;
                        } else
                            pinState[i] = 1;
                    }
                    break;
                case 1:
                    // A pin falling with image 1 knocks the first standing pin j lying within 12
                    // pixels to either side of it and from 7 above to 21 below its top; each fall
                    // image has its own such zone.
                    for (int j = 0; j < pinState.length; j++) {
                        if (j != i && pinState[j] == 0 &&
                                (((pinY[j] + 8 >= pinY[i] + 1) && (pinY[j] <= pinY[i] + 21)) &&
                                        ((pinX[j] <= pinX[i] + 12) && ((pinX[j] + 12) >= pinX[i])))) {
                            // The knocked pin gets a random fall image 1 to 7, because the
                            // absolute remainder of nextInt by 7 is 0 to 6. Its sideways speed is
                            // 0 to 2100 and its upward speed 0 to 2375 thousandths; the other fall
                            // images give at most 900 and 1125.
                            pinState[j] = Math.abs(random.nextInt() % 7) + 1;
                            pinVelX[j] = Math.abs(random.nextInt() % 15) * 150;
                            pinVelY[j] = Math.abs(random.nextInt() % 20) * 125;
                            // Returning here ends the whole scan for this tick, so each tick adds
                            // at most one chain knock.
                            return;
                        }
                    }
                    continue;
                // Images 2, 4 and 6 share a zone reaching from 10 left to 25 right of pin i and
                // from 3 above to 20 below its top.
                case 2: for (int j = 0; j < pinState.length; j++) {
                            if (j != i && pinState[j] == 0 &&
                                    (((pinY[j] + 8 >= pinY[i] + 5) && (pinY[j] <= pinY[i] + 20)) &&
                                            ((pinX[j] <= pinX[i] + 25) && ((pinX[j] + 12) >= pinX[i] + 2)))) {
                                pinState[j] = Math.abs(random.nextInt() % 7) + 1;
                                pinVelX[j] = Math.abs(random.nextInt() % 7) * 150;
                                pinVelY[j] = Math.abs(random.nextInt() % 10) * 125;
                                return;
                            }
                        }
                        continue;
                // Images 3 and 7 use a flatter zone: from 11 left to 30 right, and from 7 above to
                // 8 below.
                case 3: for (int j = 0; j < pinState.length; j++) {
                            if (j != i && pinState[j] == 0 &&
                                    (((pinY[j] + 8 >= pinY[i] + 1) && (pinY[j] <= pinY[i] + 8)) &&
                                            ((pinX[j] <= pinX[i] + 30) && ((pinX[j] + 12) >= pinX[i] + 1)))) {
                                pinState[j] = Math.abs(random.nextInt() % 7) + 1;
                                pinVelX[j] = Math.abs(random.nextInt() % 7) * 150;
                                pinVelY[j] = Math.abs(random.nextInt() % 10) * 125;
                                return;
                            }
                        }
                        continue;
                case 4: for (int j = 0; j < pinState.length; j++) {
                            if (j != i && pinState[j] == 0 &&
                                    (((pinY[j] + 8 >= pinY[i] + 5) && (pinY[j] <= pinY[i] + 20)) &&
                                            ((pinX[j] <= pinX[i] + 25) && ((pinX[j] + 12) >= pinX[i] + 2)))) {
                                pinState[j] = Math.abs(random.nextInt() % 7) + 1;
                                pinVelX[j] = Math.abs(random.nextInt() % 7) * 150;
                                pinVelY[j] = Math.abs(random.nextInt() % 10) * 125;
                                return;
                            }
                        }
                        continue;
                // Image 5 uses a narrow zone, 11 pixels to either side, from 7 above to 20 below.
                case 5: for (int j = 0; j < pinState.length; j++) {
                            if (j != i && pinState[j] == 0 &&
                                    (((pinY[j] + 8 >= pinY[i] + 1) && (pinY[j] <= pinY[i] + 20)) &&
                                            ((pinX[j] <= pinX[i] + 11) && ((pinX[j] + 12) >= pinX[i] + 1)))) {
                                pinState[j] = Math.abs(random.nextInt() % 7) + 1;
                                pinVelX[j] = Math.abs(random.nextInt() % 7) * 150;
                                pinVelY[j] = Math.abs(random.nextInt() % 10) * 125;
                                return;
                            }
                        }
                        continue;
                case 6: for (int j = 0; j < pinState.length; j++) {
                            if (j != i && pinState[j] == 0 &&
                                    (((pinY[j] + 8 >= pinY[i] + 5) && (pinY[j] <= pinY[i] + 20)) &&
                                            ((pinX[j] <= pinX[i] + 25) && ((pinX[j] + 12) >= pinX[i] + 2)))) {
                                pinState[j] = Math.abs(random.nextInt() % 7) + 1;
                                pinVelX[j] = Math.abs(random.nextInt() % 7) * 150;
                                pinVelY[j] = Math.abs(random.nextInt() % 10) * 125;
                                return;
                            }
                        }
                        continue;
                case 7: for (int j = 0; j < pinState.length; j++) {
                            if (j != i && pinState[j] == 0 &&
                                    (((pinY[j] + 8 >= pinY[i] + 1) && (pinY[j] <= pinY[i] + 8)) &&
                                            ((pinX[j] <= pinX[i] + 30) && ((pinX[j] + 12) >= pinX[i] + 1)))) {
                                pinState[j] = Math.abs(random.nextInt() % 7) + 1;
                                pinVelX[j] = Math.abs(random.nextInt() % 7) * 150;
                                pinVelY[j] = Math.abs(random.nextInt() % 10) * 125;
                                return;
                            }
                        }
                        continue;
                // Image 8 uses the same zone as images 2, 4 and 6, except that it reaches 12 above
                // instead of 3.
                case 8: for (int j = 0; j < pinState.length; j++) {
                            if (j != i && pinState[j] == 0 &&
                                    (((pinY[j] + 17 >= pinY[i] + 5) && (pinY[j] <= pinY[i] + 20)) &&
                                            ((pinX[j] <= pinX[i] + 25) && ((pinX[j] + 12) >= pinX[i] + 2)))) {
                                pinState[j] = Math.abs(random.nextInt() % 7) + 1;
                                pinVelX[j] = Math.abs(random.nextInt() % 7) * 150;
                                pinVelY[j] = Math.abs(random.nextInt() % 10) * 125;
                                return;
                            }
                        }
            }
        }
    }

    /**
     * Draws a pin with the image matching its state; state -1 matches no case, so counted pins
     * vanish from the lane view.
     */
    private void drawPin(Graphics g, int type, int x, int y) {
        switch (type) {
            case 0:
                g.drawImage(pin0, x, y, 20);
                return;
            case 1:
                g.drawImage(pin1, x, y, 20);
                return;
            case 2:
                g.drawImage(pin2, x, y, 20);
                return;
            case 3:
                g.drawImage(pin3, x, y, 20);
                return;
            case 4:
                g.drawImage(pin4, x, y, 20);
                return;
            case 5:
                g.drawImage(pin5, x, y, 20);
                return;
            case 6:
                g.drawImage(pin6, x, y, 20);
                return;
            case 7:
                g.drawImage(pin7, x, y, 20);
                return;
            case 8:
                g.drawImage(pin8, x, y, 20);
        }
    }

    /**
     * Chooses one view from the flags, in priority order: pause bar, lane view while ballRolling,
     * score sheet when frameOver, otherwise the approach view with the current phase's controls.
     * Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER.
     */
    public final void paint(Graphics g) {
        // Only the bar is drawn, over whatever the screen last showed.
        if (paused) {
            g.setColor(158, 158, 158);
            g.fillRect(5, 60, 118, 20);
            TextPainter.drawText(g, "PAUSA", 64, 67, 20, TextPainter.pauseStyle);
        } else if (ballRolling) {
            g.drawImage(topBg, 0, 0, 20);
            // Clips pin, trail and ball drawing to the lane area below the header.
            g.setClip(0, 20, 128, 110);
            for (int i = 0; i < pinState.length; i++) {
                drawPin(g, pinState[i], pinX[i], pinY[i]);
            }
            // The trail is drawn as bottom images 7 pixels below each recorded ball position, and
            // the ball is drawn over them last.
            for (int i = 0; i < rollXs.size(); i++) {
                int px = Integer.parseInt(rollXs.elementAt(i).toString());
                int py = Integer.parseInt(rollYs.elementAt(i).toString());
                g.drawImage(rollBottom, px, py + 7, 20);
            }
            g.drawImage(rollImage4, ballX, ballY, 20);
            // The clip is widened again before the header image and the result drawings.
            g.setClip(0, 0, 240, 320);
            g.drawImage(topBg2, 64, -30, 17);
            // For a strike, the five animation images play in 5-tick steps up to tick 24 of
            // strikeTimer.
            if (markType == 1) {
                if (strikeTimer < 5) {
                    g.drawImage(strikeAnim0, 42, -8, 20);
                } else if (strikeTimer >= 5 && strikeTimer < 10) {
                    g.drawImage(strikeAnim1, 43, -8, 20);
                } else if (strikeTimer >= 10 && strikeTimer < 15) {
                    g.drawImage(strikeAnim2, 44, -7, 20);
                } else if (strikeTimer >= 15 && strikeTimer < 20) {
                    g.drawImage(strikeAnim3, 49, 0, 20);
                } else if (strikeTimer >= 20 && strikeTimer < 25) {
                    g.drawImage(strikeAnim4, 54, 3, 20);
                }
            }
            // The result label is revealed from the right edge as the clip widens by 5 pixels per
            // tick, while the broom is drawn moving left at the same rate. At strikeTimer 10 the
            // clip starts at x 78 and is 50 wide. Strike, spare and gutter each show their own
            // label; a plain roll shows none.
            if (strikeTimer > 0) {
                if (markType == 1) {
                    g.drawImage(broom, 3 - strikeTimer * 5, 90, 20);
                    g.setClip(128 - strikeTimer * 5, 90, strikeTimer * 5, 55);
                    g.drawImage(strikeImg, 64, 103, 17);
                } else if (markType == 2) {
                    g.drawImage(broom, 3 - strikeTimer * 5, 90, 20);
                    g.setClip(128 - strikeTimer * 5, 90, strikeTimer * 5, 55);
                    g.drawImage(spareImg, 64, 103, 17);
                } else if (gutterSide != 0) {
                    g.drawImage(broom, 3 - strikeTimer * 5, 90, 20);
                    g.setClip(128 - strikeTimer * 5, 90, strikeTimer * 5, 55);
                    g.drawImage(missedImg, 64, 93, 17);
                }
                g.setClip(0, 0, 240, 320);
            }
        } else if (frameOver) {
            g.drawImage(scoreBg, 64, 0, 17);
            // First-roll slots show a count only for 0 to 9; a strike's 10 is left blank and
            // marked by X in the following slot.
            if (markScores[0] >= 0 && markScores[0] < 10) {
                TextPainter.drawText(g, "" + markScores[0], 9, 18, 20, TextPainter.scoreStyle);
            }
            if (markScores[2] >= 0 && markScores[2] < 10) {
                TextPainter.drawText(g, "" + markScores[2], 41, 18, 20, TextPainter.scoreStyle);
            }
            if (markScores[4] >= 0 && markScores[4] < 10) {
                TextPainter.drawText(g, "" + markScores[4], 73, 18, 20, TextPainter.scoreStyle);
            }
            if (markScores[6] >= 0 && markScores[6] < 10) {
                TextPainter.drawText(g, "" + markScores[6], 103, 18, 20, TextPainter.scoreStyle);
            }
            if (markScores[8] >= 0 && markScores[8] < 10) {
                TextPainter.drawText(g, "" + markScores[8], 9, 50, 20, TextPainter.scoreStyle);
            }
            if (markScores[10] >= 0 && markScores[10] < 10) {
                TextPainter.drawText(g, "" + markScores[10], 41, 50, 20, TextPainter.scoreStyle);
            }
            if (markScores[12] >= 0 && markScores[12] < 10) {
                TextPainter.drawText(g, "" + markScores[12], 73, 50, 20, TextPainter.scoreStyle);
            }
            if (markScores[14] >= 0 && markScores[14] < 10) {
                TextPainter.drawText(g, "" + markScores[14], 103, 50, 20, TextPainter.scoreStyle);
            }
            if (markScores[16] >= 0 && markScores[16] < 10) {
                TextPainter.drawText(g, "" + markScores[16], 9, 82, 20, TextPainter.scoreStyle);
            }
            // Second-roll slots show X for -1, / for -2, - for -3 and the count for other
            // non-negative values; an unplayed -5 shows nothing.
            if (markScores[1] == -1) {
                TextPainter.drawText(g, "X", 24, 18, 20, TextPainter.scoreStyle);
            } else if (markScores[1] == -2) {
                TextPainter.drawText(g, "/", 24, 18, 20, TextPainter.scoreStyle);
            } else if (markScores[1] == -3) {
                TextPainter.drawText(g, "-", 24, 18, 20, TextPainter.scoreStyle);
            } else if (markScores[1] >= 0) {
                TextPainter.drawText(g, "" + markScores[1], 24, 18, 20, TextPainter.scoreStyle);
            }
            if (markScores[3] == -1) {
                TextPainter.drawText(g, "X", 56, 18, 20, TextPainter.scoreStyle);
            } else if (markScores[3] == -2) {
                TextPainter.drawText(g, "/", 56, 18, 20, TextPainter.scoreStyle);
            } else if (markScores[3] == -3) {
                TextPainter.drawText(g, "-", 56, 18, 20, TextPainter.scoreStyle);
            } else if (markScores[3] >= 0) {
                TextPainter.drawText(g, "" + markScores[3], 56, 18, 20, TextPainter.scoreStyle);
            }
            if (markScores[5] == -1) {
                TextPainter.drawText(g, "X", 88, 18, 20, TextPainter.scoreStyle);
            } else if (markScores[5] == -2) {
                TextPainter.drawText(g, "/", 88, 18, 20, TextPainter.scoreStyle);
            } else if (markScores[5] == -3) {
                TextPainter.drawText(g, "-", 88, 18, 20, TextPainter.scoreStyle);
            } else if (markScores[5] >= 0) {
                TextPainter.drawText(g, "" + markScores[5], 88, 18, 20, TextPainter.scoreStyle);
            }
            if (markScores[7] == -1) {
                TextPainter.drawText(g, "X", 120, 18, 20, TextPainter.scoreStyle);
            } else if (markScores[7] == -2) {
                TextPainter.drawText(g, "/", 120, 18, 20, TextPainter.scoreStyle);
            } else if (markScores[7] == -3) {
                TextPainter.drawText(g, "-", 120, 18, 20, TextPainter.scoreStyle);
            } else if (markScores[7] >= 0) {
                TextPainter.drawText(g, "" + markScores[7], 120, 18, 20, TextPainter.scoreStyle);
            }
            if (markScores[9] == -1) {
                TextPainter.drawText(g, "X", 24, 50, 20, TextPainter.scoreStyle);
            } else if (markScores[9] == -2) {
                TextPainter.drawText(g, "/", 24, 50, 20, TextPainter.scoreStyle);
            } else if (markScores[9] == -3) {
                TextPainter.drawText(g, "-", 24, 50, 20, TextPainter.scoreStyle);
            } else if (markScores[9] >= 0) {
                TextPainter.drawText(g, "" + markScores[9], 24, 50, 20, TextPainter.scoreStyle);
            }
            if (markScores[11] == -1) {
                TextPainter.drawText(g, "X", 56, 50, 20, TextPainter.scoreStyle);
            } else if (markScores[11] == -2) {
                TextPainter.drawText(g, "/", 56, 50, 20, TextPainter.scoreStyle);
            } else if (markScores[11] == -3) {
                TextPainter.drawText(g, "-", 56, 50, 20, TextPainter.scoreStyle);
            } else if (markScores[11] >= 0) {
                TextPainter.drawText(g, "" + markScores[11], 56, 50, 20, TextPainter.scoreStyle);
            }
            if (markScores[13] == -1) {
                TextPainter.drawText(g, "X", 88, 50, 20, TextPainter.scoreStyle);
            } else if (markScores[13] == -2) {
                TextPainter.drawText(g, "/", 88, 50, 20, TextPainter.scoreStyle);
            } else if (markScores[13] == -3) {
                TextPainter.drawText(g, "-", 88, 50, 20, TextPainter.scoreStyle);
            } else if (markScores[13] >= 0) {
                TextPainter.drawText(g, "" + markScores[13], 88, 50, 20, TextPainter.scoreStyle);
            }
            if (markScores[15] == -1) {
                TextPainter.drawText(g, "X", 120, 50, 20, TextPainter.scoreStyle);
            } else if (markScores[15] == -2) {
                TextPainter.drawText(g, "/", 120, 50, 20, TextPainter.scoreStyle);
            } else if (markScores[15] == -3) {
                TextPainter.drawText(g, "-", 120, 50, 20, TextPainter.scoreStyle);
            } else if (markScores[15] >= 0) {
                TextPainter.drawText(g, "" + markScores[15], 120, 50, 20, TextPainter.scoreStyle);
            }
            if (markScores[17] == -1) {
                TextPainter.drawText(g, "X", 24, 82, 20, TextPainter.scoreStyle);
            } else if (markScores[17] == -2) {
                TextPainter.drawText(g, "/", 24, 82, 20, TextPainter.scoreStyle);
            } else if (markScores[17] == -3) {
                TextPainter.drawText(g, "-", 24, 82, 20, TextPainter.scoreStyle);
            } else if (markScores[17] >= 0) {
                TextPainter.drawText(g, "" + markScores[17], 24, 82, 20, TextPainter.scoreStyle);
            }
            // Tenth-frame slots show a stored 10 as X, because the tenth frame keeps raw counts
            // for strikes.
            if (markScores[18] == 10) {
                TextPainter.drawText(g, "X", 41, 82, 20, TextPainter.scoreStyle);
            } else if (markScores[18] >= 0) {
                TextPainter.drawText(g, "" + markScores[18], 41, 82, 20, TextPainter.scoreStyle);
            }
            if (markScores[19] == 10) {
                TextPainter.drawText(g, "X", 57, 82, 20, TextPainter.scoreStyle);
            } else if (markScores[19] == -2) {
                TextPainter.drawText(g, "/", 57, 82, 20, TextPainter.scoreStyle);
            } else if (markScores[19] == -3) {
                TextPainter.drawText(g, "-", 57, 82, 20, TextPainter.scoreStyle);
            } else if (markScores[19] >= 0) {
                TextPainter.drawText(g, "" + markScores[19], 57, 82, 20, TextPainter.scoreStyle);
            }
            if (markScores[20] == 10) {
                TextPainter.drawText(g, "X", 74, 82, 20, TextPainter.scoreStyle);
            } else if (markScores[20] == -2) {
                TextPainter.drawText(g, "/", 74, 82, 20, TextPainter.scoreStyle);
            } else if (markScores[20] == -3) {
                TextPainter.drawText(g, "-", 74, 82, 20, TextPainter.scoreStyle);
            } else if (markScores[20] >= 0) {
                TextPainter.drawText(g, "" + markScores[20], 74, 82, 20, TextPainter.scoreStyle);
            }
            // Each settled frame shows the running total through it, summed from frame 0. A
            // pending frame is still negative and shows nothing. For example, frame values 7 and 9
            // show 7 and 16.
            if (frameScores[0] >= 0) {
                TextPainter.drawText(g, "" + frameScores[0], 15, 33, 20, TextPainter.scoreStyle);
            }
            if (frameScores[1] >= 0) {
                TextPainter.drawText(g, "" + (frameScores[0] + frameScores[1]), 47, 33, 20, TextPainter.scoreStyle);
            }
            if (frameScores[2] >= 0) {
                TextPainter.drawText(g, "" + (frameScores[0] + frameScores[1] + frameScores[2]), 79, 33, 20, TextPainter.scoreStyle);
            }
            if (frameScores[3] >= 0) {
                TextPainter.drawText(g, "" + (frameScores[0] + frameScores[1] + frameScores[2] + frameScores[3]), 112, 33, 20, TextPainter.scoreStyle);
            }
            if (frameScores[4] >= 0) {
                TextPainter.drawText(g, "" + (frameScores[0] + frameScores[1] + frameScores[2] + frameScores[3] + frameScores[4]), 15, 65, 20, TextPainter.scoreStyle);
            }
            if (frameScores[5] >= 0) {
                TextPainter.drawText(g, "" + (frameScores[0] + frameScores[1] + frameScores[2] + frameScores[3] + frameScores[4] + frameScores[5]), 47, 65, 20, TextPainter.scoreStyle);
            }
            if (frameScores[6] >= 0) {
                TextPainter.drawText(g, "" + (frameScores[0] + frameScores[1] + frameScores[2] + frameScores[3] + frameScores[4] + frameScores[5] + frameScores[6]), 79, 65, 20, TextPainter.scoreStyle);
            }
            if (frameScores[7] >= 0) {
                TextPainter.drawText(g, "" + (frameScores[0] + frameScores[1] + frameScores[2] + frameScores[3] + frameScores[4] + frameScores[5] + frameScores[6] + frameScores[7]), 112, 65, 20, TextPainter.scoreStyle);
            }
            if (frameScores[8] >= 0) {
                TextPainter.drawText(g, "" + (frameScores[0] + frameScores[1] + frameScores[2] + frameScores[3] + frameScores[4] + frameScores[5] + frameScores[6] + frameScores[7] + frameScores[8]), 15, 97, 20, TextPainter.scoreStyle);
            }
            if (frameScores[9] >= 0) {
                TextPainter.drawText(g, "" + (frameScores[0] + frameScores[1] + frameScores[2] + frameScores[3] + frameScores[4] + frameScores[5] + frameScores[6] + frameScores[7] + frameScores[8] + frameScores[9]), 57, 97, 20, TextPainter.scoreStyle);
            }
            // The grand total of settled frames is drawn apart from the frame boxes.
            TextPainter.drawText(g, "" + score, 104, 90, 20, TextPainter.scoreStyle);
        } else {
            // Approach view: background, animated figure, power bar, standing pins and the current
            // phase's controls.
            g.drawImage(gameBg, 0, 0, 20);
            if (manFrame < 8) {
                g.drawImage(manImage1, 9, 29, 20);
            } else {
                g.drawImage(manImage0, 9, 28, 20);
            }
            if (eyeFrame < 8) {
                g.drawImage(eyesImage1, 99, 10, 20);
                g.drawImage(lipImage0, 103, 19, 20);
            } else if (eyeFrame >= 8 && eyeFrame < 16) {
                g.drawImage(eyesImage1, 99, 10, 20);
                g.drawImage(lipImage1, 103, 19, 20);
            } else {
                g.drawImage(eyesImage0, 99, 11, 20);
                g.drawImage(lipImage1, 103, 19, 20);
            }
            // Clips the power image to a bar that grows upward with powerLevel. At 10 the clip
            // starts at y 68 with height 90, at 5 it starts at y 98 with height 45, and at 0
            // nothing shows.
            g.setClip(109, 128 - powerLevel * 6, 17, powerLevel * 9);
            g.drawImage(powerBg, 109, 67, 20);
            g.setClip(0, 0, 128, 160);
            // Only standing pins are drawn, back row first, so nearer rows overlap farther ones
            // and pin 0 ends on top.
            if (pinState[6] == 0) g.drawImage(bottle4, 31, 30, 20);
            if (pinState[7] == 0) g.drawImage(bottle4, 37, 30, 20);
            if (pinState[8] == 0) g.drawImage(bottle4, 44, 30, 20);
            if (pinState[9] == 0) g.drawImage(bottle4, 51, 30, 20);
            if (pinState[3] == 0) g.drawImage(bottle3, 33, 30, 20);
            if (pinState[4] == 0) g.drawImage(bottle3, 41, 30, 20);
            if (pinState[5] == 0) g.drawImage(bottle3, 48, 30, 20);
            if (pinState[1] == 0) g.drawImage(bottle2, 36, 30, 20);
            if (pinState[2] == 0) g.drawImage(bottle2, 44, 30, 20);
            if (pinState[0] == 0) g.drawImage(bottle1, 40, 30, 20);
            // The arrow stays visible through aiming and the first 15 ticks of the wait, then
            // disappears until the spin phase.
            if (phase == 1 || (phase == 2 && waitTimer < 15)) {
                switch (aimIndex) {
                    case 0: g.drawImage(aimArrow1, 3, 101, 20); return;
                    case 1: g.drawImage(aimArrow2, 14, 94, 20); return;
                    case 2: g.drawImage(aimArrow3, 26, 89, 20); return;
                    case 3: g.drawImage(aimArrow4, 36, 89, 20); return;
                    case 4: g.drawImage(aimArrow5, 47, 89, 20); return;
                    case 5: g.drawImage(aimArrow6, 53, 94, 20); return;
                    case 6: g.drawImage(aimArrow7, 59, 101, 20); return;
                }
            } else if (phase == 3) {
                g.drawImage(spinKnob, 36, 88, 20);
                g.drawImage(spinBar, 3, 109, 20);
                g.drawImage(spinLine, spinPos, 104, 20);
            } else if (phase == 4) {
                for (int i = 0; i < rollXs.size(); i++) {
                    int px = Integer.parseInt(rollXs.elementAt(i).toString());
                    int py = Integer.parseInt(rollYs.elementAt(i).toString());
                    if (py > 120) {
                        g.drawImage(paperImage2, px - 3, py + 16, 20);
                    } else if (py > 100 && py <= 120) {
                        g.drawImage(paperImage3, px, py + 14, 20);
                    } else if (py > 80 && py <= 100) {
                        g.drawImage(paperImage4, px + 1, py + 12, 20);
                    } else if (py > 60 && py <= 80) {
                        g.drawImage(paperImage5, px + 3, py + 10, 20);
                    } else if (py > 40 && py <= 60) {
                        g.drawImage(paperImage6, px + 4, py + 8, 20);
                    }
                }
                // Drawn last; on the tick the ball passes y 40 it switches the game to the lane
                // view instead of drawing.
                drawRollAndStop(g, ballX, ballY);
            }
        }
    }

    /**
     * Directional actions do nothing. Fire advances the control phase or moves past a finished
     * frame. Keys without a game action fall to the raw key codes in the default branch.
     */
    public final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
            case KEY_NUM2: return;
            case LEFT:
            case KEY_NUM4: return;
            case RIGHT:
            case KEY_NUM6: return;
            case DOWN:
            case KEY_NUM8: return;
            case FIRE:
            // Fire acts only at a finished frame and in phases 0, 1 and 3. Phase 2 ends by itself,
            // and a press during phase 4 before the frame ends does nothing.
            case KEY_NUM5: if (frameOver) {
                // Below 21 another frame remains, so a fresh rack is set up. At 21 the game is
                // over and control returns to the main canvas with its first item set to start a
                // game.
                if (rollIndex < 21) {
                    resetGame();
                } else {
                    // paused makes any further updateGame call on this canvas skip its work while
                    // the images are gone.
                    paused = true;
                    releaseImages();
                    midlet.mainCanvas.loadResources();
                    midlet.mainCanvas.mainMenuItems[0] = "Start Game";
                    midlet.mainCanvas.screenState = MainCanvas.GLOBAL_HELP_YES;
                    midlet.timerTask.state = GameTimerTask.NO_GAME;
                    midlet.display.setCurrent(midlet.mainCanvas);
                }
            } else if (phase == 0) {
                phase = 1;
            } else if (phase == 1) {
                phase = 2;
            } else if (phase == 3) {
                phase = 4;
            }
            break;
            default:
                // Keys that map to no handled game action are matched by raw key code.
                switch (keyCode) {
                    case -6:
                    // Code -6 or the star key opens the pause menu with its first item selected,
                    // releasing images as at the game's end.
                    case KEY_STAR:
                        paused = true;
                        resumed = true;
                        releaseImages();
                        midlet.mainCanvas.loadResources();
                        midlet.mainCanvas.menuIndex = 0;
                        midlet.mainCanvas.screenState = MainCanvas.PAUSE_MENU;
                        midlet.timerTask.state = GameTimerTask.NO_GAME;
                        midlet.display.setCurrent(midlet.mainCanvas);
                        return;
                    case -7:
                    // Code -7 or the pound key toggles the pause and repaints at once, so the bar
                    // appears or clears without waiting for a tick.
                    case KEY_POUND:
                        paused = !paused;
                        repaint();
                }
        }
    }

    /**
     * Advances the game by one tick. The checks run in order: pause, then the result timer, then
     * ball and pins in the lane view while ballRolling, and otherwise the approach phases.
     */
    public final void updateGame() {
        if (paused || busy) {
        } else {
            // While a roll result shows, nothing else moves. At tick 76 a frame still in play gets
            // a new roll on the same rack, while a finished frame drops to the score sheet by
            // clearing ballRolling.
            if (strikeTimer > 0) {
                strikeTimer++;
                if (strikeTimer == 76) {
                    strikeTimer = 0;
                    if (!frameOver) {
                        resetRound();
                    } else {
                        ballRolling = false;
                        rollXs.removeAllElements();
                        rollYs.removeAllElements();
                    }
                }
            } else if (!frameOver) {
                if (ballRolling) {
                    // The ball reaching y 25 or less ends the roll. Gutter balls arrive here too,
                    // because they keep moving up.
                    if (ballY <= 25 && !frameOver && strikeTimer == 0) {
                        strikeTimer = 1;
                        // Every pin falling now is counted and set to -1; pins already at -1 from
                        // the frame's first roll are skipped.
                        for (int i = 0; i < pinState.length; i++) {
                            if (pinState[i] > 0) {
                                pinState[i] = -1;
                                pinsDown++;
                            }
                        }
                        // Stored first as a raw count; the strike, spare and miss cases below
                        // overwrite it with their marks.
                        markScores[rollIndex] = pinsDown;
                        // Frames 0 to 8: an even rollIndex is a first roll, an odd one a second
                        // roll.
                        if (rollIndex < 18) {
                            if (rollIndex % 2 == 0) {
                                // A strike stores 10, puts X in the second slot, and skips that
                                // slot by advancing rollIndex by 2.
                                if (pinsDown == 10) {
                                    markType = 1;
                                    markScores[rollIndex] = 10;
                                    markScores[rollIndex + 1] = -1;
                                    // Each pending earlier frame takes this strike as a bonus
                                    // roll. A strike still waiting on two rolls (-10) becomes -20,
                                    // a -20 strike settles at 30, and a spare (-11) settles at 20.
                                    // For example, strikes in frames 0, 1 and 2 settle frame 0 at
                                    // 30 here.
                                    for (int i = 0; i < rollIndex / 2; i++) {
                                        if (frameScores[i] == -10) {
                                            frameScores[i] = -20;
                                        } else if (frameScores[i] == -20) {
                                            frameScores[i] = 30;
                                            score += 30;
                                        } else if (frameScores[i] == -11) {
                                            frameScores[i] = 20;
                                            score += 20;
                                        }
                                    }
                                    // This frame itself now waits for two bonus rolls.
                                    frameScores[rollIndex / 2] = -10;
                                    rollIndex += 2;
                                    frameOver = true;
                                } else {
                                    // A non-strike first roll settles a pending spare at 10 plus
                                    // these pins and a -20 strike at 20 plus them, while a -10
                                    // strike still needs the next roll. For example, after strikes
                                    // in frames 0 and 1, a first roll of 6 in frame 2 settles
                                    // frame 0 at 26.
                                    for (int i = 0; i < rollIndex / 2; i++) {
                                        if (frameScores[i] == -11) {
                                            frameScores[i] = 10 + pinsDown;
                                            score += 10 + pinsDown;
                                        } else if (frameScores[i] == -20) {
                                            frameScores[i] = 20 + pinsDown;
                                            score += 20 + pinsDown;
                                        }
                                    }
                                    // The rack stays as it is for the second roll, because
                                    // frameOver remains false.
                                    rollIndex++;
                                }
                            } else {
                                // markScores[rollIndex - 1] holds this frame's first count, 0 to
                                // 9, so a sum of 10 is a spare.
                                if (markScores[rollIndex] + markScores[rollIndex - 1] == 10) {
                                    markType = 2;
                                    markScores[rollIndex] = -2;
                                    // A spare's two rolls complete a -10 strike's bonus at 20, and
                                    // a -20 strike settles at 30.
                                    for (int i = 0; i < rollIndex / 2; i++) {
                                        if (frameScores[i] == -10) {
                                            frameScores[i] = 20;
                                            score += 20;
                                        } else if (frameScores[i] == -20) {
                                            frameScores[i] = 30;
                                            score += 30;
                                        }
                                    }
                                    // The spare then waits for one bonus roll.
                                    frameScores[rollIndex / 2] = -11;
                                    frameOver = true;
                                    rollIndex++;
                                } else if (markScores[rollIndex] == 0) {
                                    markScores[rollIndex] = -3;
                                    frameScores[rollIndex / 2] = markScores[rollIndex - 1];
                                    // Pending strikes get 10 or 20 plus this frame's total before
                                    // the frame's own value is added to score.
                                    for (int i = 0; i < rollIndex / 2; i++) {
                                        if (frameScores[i] == -10) {
                                            frameScores[i] = 10 + frameScores[rollIndex / 2];
                                            score += 10 + frameScores[rollIndex / 2];
                                        } else if (frameScores[i] == -20) {
                                            frameScores[i] = 20 + frameScores[rollIndex / 2];
                                            score += 20 + frameScores[rollIndex / 2];
                                        }
                                    }
                                    score += frameScores[rollIndex / 2];
                                    frameOver = true;
                                    rollIndex++;
                                } else {
                                    // An open frame is worth its two counts. For example, a -10
                                    // strike before a frame of 4 and 3 settles at 17, and score
                                    // rises by 17 and then by 7.
                                    frameScores[rollIndex / 2] = markScores[rollIndex] + markScores[rollIndex - 1];
                                    for (int i = 0; i < rollIndex / 2; i++) {
                                        if (frameScores[i] == -10) {
                                            frameScores[i] = 10 + frameScores[rollIndex / 2];
                                            score += 10 + frameScores[rollIndex / 2];
                                        } else if (frameScores[i] == -20) {
                                            frameScores[i] = 20 + frameScores[rollIndex / 2];
                                            score += 20 + frameScores[rollIndex / 2];
                                        }
                                    }
                                    score += frameScores[rollIndex / 2];
                                    frameOver = true;
                                    rollIndex++;
                                }
                            }
                        } else if (rollIndex == 18) {
                            if (pinsDown == 10) {
                                markType = 1;
                                for (int i = 0; i < rollIndex / 2; i++) {
                                    if (frameScores[i] == -10) {
                                        frameScores[i] = -20;
                                    } else if (frameScores[i] == -20) {
                                        frameScores[i] = 30;
                                        score += 30;
                                    } else if (frameScores[i] == -11) {
                                        frameScores[i] = 20;
                                        score += 20;
                                    }
                                }
                                // The -10 marker leaves frame 9's value to roll 20, which adds the
                                // two later counts to it.
                                frameScores[9] = -10;
                                frameOver = true;
                                rollIndex++;
                            } else {
                                for (int i = 0; i < rollIndex / 2; i++) {
                                    if (frameScores[i] == -11) {
                                        frameScores[i] = 10 + pinsDown;
                                        score += 10 + pinsDown;
                                    } else if (frameScores[i] == -20) {
                                        frameScores[i] = 20 + pinsDown;
                                        score += 20 + pinsDown;
                                    }
                                }
                                rollIndex++;
                            }
                        } else if (rollIndex == 19) {
                            if (markScores[18] == 10) {
                                // A second strike after a strike sets frame 9 to -20, so roll 20
                                // can add 20 plus its own count.
                                if (pinsDown == 10) {
                                    markType = 1;
                                    for (int i = 0; i < rollIndex / 2; i++) {
                                        if (frameScores[i] == -10) {
                                            frameScores[i] = -20;
                                        } else if (frameScores[i] == -20) {
                                            frameScores[i] = 30;
                                            score += 30;
                                        }
                                    }
                                    frameScores[9] = -20;
                                    rollIndex++;
                                    frameOver = true;
                                } else {
                                    // After a first-ball strike, a non-strike only settles earlier
                                    // frames. The remaining pins stay for roll 20, because
                                    // frameOver stays false.
                                    for (int i = 0; i < rollIndex / 2; i++) {
                                        if (frameScores[i] == -11) {
                                            frameScores[i] = 10 + pinsDown;
                                            score += 10 + pinsDown;
                                        } else if (frameScores[i] == -20) {
                                            frameScores[i] = 20 + pinsDown;
                                            score += 20 + pinsDown;
                                        }
                                    }
                                    rollIndex++;
                                }
                            } else if (markScores[19] + markScores[18] == 10) {
                                markType = 2;
                                markScores[19] = -2;
                                for (int i = 0; i < rollIndex / 2; i++) {
                                    if (frameScores[i] == -10) {
                                        frameScores[i] = 20;
                                        score += 20;
                                    } else if (frameScores[i] == -20) {
                                        frameScores[i] = 30;
                                        score += 30;
                                    }
                                }
                                frameScores[9] = -11;
                                frameOver = true;
                                rollIndex++;
                            } else if (markScores[19] == 0) {
                                markScores[19] = -3;
                                frameScores[9] = markScores[18];
                                for (int i = 0; i < rollIndex / 2; i++) {
                                    if (frameScores[i] == -10) {
                                        frameScores[i] = 10 + frameScores[rollIndex / 2];
                                        score += 10 + frameScores[rollIndex / 2];
                                    } else if (frameScores[i] == -20) {
                                        frameScores[i] = 20 + frameScores[rollIndex / 2];
                                        score += 20 + frameScores[rollIndex / 2];
                                    }
                                }
                                score += frameScores[9];
                                frameOver = true;
                                rollIndex = 21;
                            } else {
                                frameScores[9] = markScores[19] + markScores[18];
                                for (int i = 0; i < rollIndex / 2; i++) {
                                    if (frameScores[i] == -10) {
                                        frameScores[i] = 10 + frameScores[rollIndex / 2];
                                        score += 10 + frameScores[rollIndex / 2];
                                    } else if (frameScores[i] == -20) {
                                        frameScores[i] = 20 + frameScores[rollIndex / 2];
                                        score += 20 + frameScores[rollIndex / 2];
                                    }
                                }
                                score += frameScores[9];
                                frameOver = true;
                                rollIndex = 21;
                            }
                        } else if (rollIndex == 20) {
                            // markScores[19] can only hold 10 after a strike on roll 18, because a
                            // 10 after a non-strike is stored as a spare mark. Frame 9 is then 20
                            // plus this count; for example, 20 + 7 = 27.
                            if (markScores[19] == 10) {
                                if (pinsDown == 10) {
                                    markType = 1;
                                }
                                frameScores[9] = -frameScores[9] + pinsDown;
                                score += frameScores[9];
                                frameOver = true;
                                rollIndex++;
                            } else if (frameScores[9] == -11) {
                                frameScores[9] = 10 + pinsDown;
                                score += frameScores[9];
                                frameOver = true;
                                rollIndex++;
                            } else if (markScores[20] + markScores[19] == 10) {
                                markType = 2;
                                markScores[20] = -2;
                                frameScores[9] = -frameScores[9] + markScores[19] + pinsDown;
                                score += frameScores[9];
                                frameOver = true;
                                rollIndex++;
                            } else if (markScores[20] == 0) {
                                markScores[20] = -3;
                                frameScores[9] = -frameScores[9] + markScores[19];
                                score += frameScores[9];
                                frameOver = true;
                                rollIndex = 21;
                            } else {
                                // Otherwise frame 9 is 10 plus both counts; for example, 10 + 3 +
                                // 4 = 17.
                                frameScores[9] = -frameScores[9] + markScores[20] + markScores[19];
                                score += frameScores[9];
                                frameOver = true;
                                rollIndex = 21;
                            }
                        }
                    } else {
                        // A gutter ball in the lane view goes straight up 4 pixels per tick, with
                        // no pin hits.
                        if (gutterSide == 1) {
                            ballYFixed -= 4000;
                            ballY = ballYFixed / 1000;
                        } else if (gutterSide == 2) {
                            ballYFixed -= 4000;
                            ballY = ballYFixed / 1000;
                        } else {
                            // Hits are tested at the ball's position from the previous tick,
                            // before it moves.
                            checkPinHits();
                            if (ballY > 25) {
                                // Lane speed is (2 + powerLevel) * 800 thousandths per tick. Power
                                // 4 gives 4800, taking the ball from y 160 to 25 in 28 ticks.
                                ballYFixed -= (2 + powerLevel) * 800;
                                ballY = ballYFixed / 1000;
                                // Sideways drift is the aim step plus the spin term. For example,
                                // aimIndex 5 with spinPos 26 gives 1000 - 800 = 200 thousandths
                                // per tick toward larger x.
                                switch (aimIndex) {
                                    case 0:
                                        ballXFixed -= 1500 - (spinPos - 46) * 40;
                                        ballX = ballXFixed / 1000;
                                        break;
                                    case 1:
                                        ballXFixed -= 1000 - (spinPos - 46) * 40;
                                        ballX = ballXFixed / 1000;
                                        break;
                                    case 2:
                                        ballXFixed -= 500 - (spinPos - 46) * 40;
                                        ballX = ballXFixed / 1000;
                                        break;
                                    case 3:
                                        ballXFixed += (spinPos - 46) * 40;
                                        ballX = ballXFixed / 1000;
                                        break;
                                    case 4:
                                        ballXFixed += 500 + (spinPos - 46) * 40;
                                        ballX = ballXFixed / 1000;
                                        break;
                                    case 5:
                                        ballXFixed += 1000 + (spinPos - 46) * 40;
                                        ballX = ballXFixed / 1000;
                                        break;
                                    case 6:
                                        ballXFixed += 1500 + (spinPos - 46) * 40;
                                        ballX = ballXFixed / 1000;
                                        break;
                                }
                            }
                        }
                        // Trail points are kept only while ballY is above 25.
                        if (ballY > 25) {
                            rollXs.addElement("" + ballX);
                            rollYs.addElement("" + ballY);
                        }
                        // Falling pins move every tick, gutter ticks included. Their y drops by
                        // pinVelY, and their x grows by (2 + powerLevel) * pinVelX while pinX is
                        // between 31 and 209. Pin 6 starts at x 28, so it moves only vertically;
                        // at power 4, a pinVelX of 1727 moves a pin about 10 pixels per tick.
                        for (int i = 0; i < pinState.length; i++) {
                            if (pinState[i] > 0) {
                                if (pinX[i] > 30 && pinX[i] < 210) {
                                    pinXFixed[i] += (2 + powerLevel) * pinVelX[i];
                                    pinX[i] = pinXFixed[i] / 1000;
                                }
                                pinYFixed[i] -= pinVelY[i];
                                pinY[i] = pinYFixed[i] / 1000;
                            }
                        }
                    }
                } else {
                    // The idle animations and the phase controls run only while the ball is on the
                    // approach view.
                    manFrame++;
                    if (manFrame == 16) {
                        manFrame = 0;
                    }
                    eyeFrame++;
                    if (eyeFrame == 20) {
                        eyeFrame = 0;
                    }
                    bgOffsetA += 4;
                    bgScrollA -= 4;
                    bgOffsetB += 4;
                    bgScrollB -= 4;
                    if (bgOffsetA == 408) {
                        bgScrollA = 360 + bgScrollB;
                        bgOffsetA = -405;
                    } else if (bgOffsetB == 816) {
                        bgScrollB = 360 + bgScrollA;
                        bgOffsetB = 0;
                    }
                    // Phases 0, 1 and 3 sweep a value back and forth until fire fixes it. Phase 2
                    // counts 30 ticks by itself, and phase 4 moves the ball.
                    switch (phase) {
                        case 0:
                            // Power climbs from 0 to 10, then sweeps from 10 down to 1 and back
                            // up, one step per tick.
                            if (powerDir == 0) {
                                powerLevel++;
                                if (powerLevel == 10) {
                                    powerDir = 1;
                                }
                            } else if (powerDir == 1) {
                                powerLevel--;
                                if (powerLevel == 1) {
                                    powerDir = 0;
                                }
                            }
                            break;
                        case 1:
                            // The arrow steps on every second tick, bouncing between 0 and 6.
                            if (aimDir == 0) {
                                arrowTick++;
                                if (arrowTick == 2) {
                                    aimIndex++;
                                    if (aimIndex == 6) {
                                        aimDir = 1;
                                    }
                                    arrowTick = 0;
                                }
                            } else if (aimDir == 1) {
                                arrowTick++;
                                if (arrowTick == 2) {
                                    aimIndex--;
                                    if (aimIndex == 0) {
                                        aimDir = 0;
                                    }
                                    arrowTick = 0;
                                }
                            }
                            break;
                        case 2:
                            waitTimer++;
                            if (waitTimer == 30) {
                                phase = 3;
                            }
                            break;
                        case 3:
                            // From 46 the marker goes up to 86, then sweeps between 6 and 86 at 4
                            // per tick.
                            if (spinDir == 0) {
                                spinPos += 4;
                                if (spinPos >= 86) {
                                    spinDir = 1;
                                }
                            } else if (spinDir == 1) {
                                spinPos -= 4;
                                if (spinPos <= 6) {
                                    spinDir = 0;
                                }
                            }
                            break;
                        case 4:
                            // A gutter ball on the approach slides sideways 1500 thousandths and
                            // up 4000 thousandths per tick.
                            if (gutterSide == 1) {
                                ballXFixed -= 1500;
                                ballYFixed -= 4000;
                                ballY = ballYFixed / 1000;
                                ballX = ballXFixed / 1000;
                            } else if (gutterSide == 2) {
                                ballXFixed += 1500;
                                ballYFixed -= 4000;
                                ballY = ballYFixed / 1000;
                                ballX = ballXFixed / 1000;
                            } else {
                                // The edge test uses the position from before this tick's move.
                                steerBall();
                                // Approach speed is (powerLevel + 2) * 300 thousandths per tick.
                                // Power 4 gives 1800, taking y from 170 to 40, where
                                // drawRollAndStop hands over, in 72 ticks.
                                ballYFixed -= (powerLevel + 2) * 300;
                                ballY = ballYFixed / 1000;
                                // Same drift rule as in the lane view, so aim and spin carry over
                                // after the hand-over.
                                switch (aimIndex) {
                                    case 0:
                                        ballXFixed -= 1500 - (spinPos - 46) * 40;
                                        ballX = ballXFixed / 1000;
                                        break;
                                    case 1:
                                        ballXFixed -= 1000 - (spinPos - 46) * 40;
                                        ballX = ballXFixed / 1000;
                                        break;
                                    case 2:
                                        ballXFixed -= 500 - (spinPos - 46) * 40;
                                        ballX = ballXFixed / 1000;
                                        break;
                                    case 3:
                                        ballXFixed += (spinPos - 46) * 40;
                                        ballX = ballXFixed / 1000;
                                        break;
                                    case 4:
                                        ballXFixed += 500 + (spinPos - 46) * 40;
                                        ballX = ballXFixed / 1000;
                                        break;
                                    case 5:
                                        ballXFixed += 1000 + (spinPos - 46) * 40;
                                        ballX = ballXFixed / 1000;
                                        break;
                                    case 6:
                                        ballXFixed += 1500 + (spinPos - 46) * 40;
                                        ballX = ballXFixed / 1000;
                                        break;
                                }
                            }
                            // Every approach tick is recorded, gutter or not, for the paper images
                            // drawn in paint.
                            rollXs.addElement("" + ballX);
                            rollYs.addElement("" + ballY);
                            break;
                    }
                }
            }
        }
        // Repaints even when paused or busy.
        repaint();
    }
}
