/*
 * Draws and drives every non-game screen: the intro progress bar, splash, main and pause menus,
 * text pages, the local and downloaded score tables, and the country picker used before a score is
 * saved. screenState selects what paint draws. Several states act inside paint, by switching to
 * the bowling screen, toggling sound or exiting, and then move to another state. keyPressed and
 * handleSelect change screenState and the indexes without calling repaint, so a new state shows on
 * a later repaint, such as the one resumeMusic makes each time the timer task runs in NO_GAME.
 * Global scores are fetched on their own thread, parsed into globalScores and shown in
 * SHOW_SCORES.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * <p/>
 * This class is the main screen handler for the game.
 */
public final class MainCanvas extends FullCanvas {
    //reference to the main game
    ToiletBowlin midlet;

    //used for intro and menu screens
    int screenState;

    /**
     * The numbering matters: handleSelect adds menuIndex to START_GAME or RETURN_TO_GAME, so main
     * menu rows 0..6 become states 10..16 and pause rows 0..3 become 20..23, in the same order as
     * mainMenuItems and pauseMenuItems. Adding or reordering a menu item means renumbering these
     * to match.
     */
    static final byte
            INTRO = 0, SPLASH = 1, MAIN_MENU = 2, PAUSE_MENU = 3,
            START_GAME = 10, INSTRUCTIONS = 11,
            SOUND_ON_OFF = 12, VIEW_SCORES = 13,
            GLOBAL_SCORES = 14,
            ABOUT = 15,
            EXIT = 16,
            RETURN_TO_GAME = 20,
            NEW_GAME_FROM_PAUSE = 21,
            MAIN_MENU_FROM_PAUSE = 22,
            EXIT_FROM_PAUSE = 23,
            SHOW_SCORES = 28,
            GLOBAL_HELP_YES = 29,
            NEW_GAME = 30,
            COUNTRY_CHOICE = 60;

    //progress, selection and scroll state
    int progress, menuIndex, soundOff, scoreScroll, scoreCount, verseScroll;

    /**
     * When true, keyPressed ignores every key; nothing in this class sets it.
     */
    boolean paused;

    //the music
    Player music;

    //our main menu items;
    String[] mainMenuItems = {"Start Game", "Instructions", "Sound ON", "Top Score", "Global Scorecard", "About Acmegames", "Exit"};

    //main menu options when game is started
    String[] pauseMenuItems = {"Continue Game", "New Game", "Main menu", "Exit"};

    //used for scrolling global highscores
    String[] globalScores;
    /**
     * Raw response body, filled by fetchGlobalScores and cut down entry by entry by
     * parseGlobalScores.
     */
    private String scoreData;
    String[] globalInfoLines = {"Retrieval of Global", "Scorecard will depend", "on carrier networks", "and handset compatibility"};
    String[] submitInfoLines = {"Submit your score to", "compete with gamers", "all round the globe.", "(This feature will", "depend on carrier ", "networks and handset", "compatibility.)"};
    String[] factLines = {"Did you know that Fugu", "is a fatal delicacy?", "Now experience the same", "heart pounding but yet", "deliciously prepared",
            "menu of games @", "www.acmegames.example.", "What r u waiting for?", "Get Hooked!"};

    String[] instructionLines = {"Simple one key play.", "Press joystick / 5", "to select power,", "press it again to", "aim and finally press", "once more to set the", "spin on the roll."};

    /**
     * Nineteen lines; the START_GAME page shows eleven at a time, which is why verseScroll is
     * capped at 8.
     */
    String[] aboutLines = {"Most Toilet Bowlers", "flushed with success", "own their personal", "Toilet rolls, but for", "those who can stomach", "it, the vast majority", "of the nation's toilets", "come suitably equipped", "for their urgent needs.", "So grab some friends",
            "and visit the closest", "toilet facility to spill", "your guts in a game.",
            "Leave the crap behind,", "hit a royal flush and", "be crowned the 'Toilet", "Bowlin' King' with a", "chance to sit on your", "very own Throne."};

    //our image objects
    Image introImage, menuImage, logoImage, pressImage;


    /**
     * Twenty-six labels, one per entry of countriesByRegion, so countryIndex picks both the
     * highlighted letter and the region list.
     */
    String[] letters = {
            "a", "b", "c",
            "d", "e", "f",
            "g", "h", "i",
            "j", "k", "l",
            "m", "n", "o",
            "p", "q", "r",
            "s", "t", "u",
            "v", "w", "x", "y", "z"
    };

    /**
     * countryIndex is the region, 0..25, wrapping on left and right; countryChoice is the row
     * within it and is reset to 0 whenever the region changes, so it stays inside the new region's
     * list.
     */
    int countryIndex, countryChoice;
    String[][] countriesByRegion;

    //the constructor
    public MainCanvas(ToiletBowlin game) {
        midlet = game;
        //load our resources here
        loadResources();

        // If creating the player fails, music stays null; every later music call sits inside a
        // catch of Exception, so the game simply runs without sound.
        try {
            music = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/intro.mid"), "audio/midi");

            // realize acquires what the player needs before start; starting is left to resumeMusic
            // and the sound toggle.
            music.realize();
        } catch (IOException e) {
            System.out.println(e);
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * All images load in one try, so a failure leaves that image and every later one null and is
     * otherwise ignored; the country table is built after the try, so it is always set.
     */
    final void loadResources() {
        try {
            //load our textures
            logoImage = Image.createImage("/fuguLogo.png");
            introImage = Image.createImage("/intro.png");
            menuImage = Image.createImage("/menu.png");
            Image.createImage("/green/ball.png");
            Image.createImage("/red/ball.png");
            Image.createImage("/black/ball.png");
            Image.createImage("/blue/ball.png");
            pressImage = Image.createImage("/pess.png");

        } catch (Exception e) {
        }


        // Twenty-six regions in letter order; each list ends with "other", and two regions hold
        // only "other".
        countriesByRegion = new String[][]{{"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"}, {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"}, {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"}, {"Denmark", "other"}, {"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"}, {"Finland", "France", "other"}, {"Germany", "Ghana", "Greece", "other"}, {"Hong Kong", "Hungary", "other"}, {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"}, {"Jamaica", "Japan", "Jordan", "other"}, {"Kazakhstan", "Kenya", "Kuwait", "other"}, {"Latvia", "Lebanon", "Libya", "Lithuania", "other"}, {"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"}, {"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"}, {"Oman", "other"}, {"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"}, {"Qatar", "other"}, {"Romania", "Russia", "other"}, {"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"}, {"Taiwan", "Tanzania", "Thailand", "Turkey", "other"}, {"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"}, {"Venezuela", "Vietnam", "other"}, {"other"}, {"other"}, {"Yemen", "other"}, {"Zambia", "Zimbabwe", "other"}};
    }

    /**
     * Each line is drawn lineSpacing pixels below the previous one, starting at y, in the normal
     * font.
     */
    private void drawTextList(Graphics g, String[] lines, int x, int y, int lineSpacing) {
        for (int i = 0; i < lines.length; i++) {
            TextPainter.drawText(g, lines[i], x, y + (i * lineSpacing), 20, TextPainter.normalFont);
        }
    }

    /**
     * Rows sit 20 pixels apart from startY; only the row equal to selectedIndex uses the highlight
     * font, so an index outside the list highlights nothing.
     */
    private void drawMenu(Graphics g, String[] items, int selectedIndex, int startY) {
        for (int i = 0; i < items.length; i++) {
            if (i == selectedIndex) {
                TextPainter.drawText(g, items[i], 88, startY + (i * 20), 20, TextPainter.highlightFont);
            } else {
                TextPainter.drawText(g, items[i], 88, startY + (i * 20), 20, TextPainter.normalFont);
            }
        }
    }


    /**
     * Several cases below change screenState or the current display instead of drawing, so one
     * paint can both finish a screen and choose the next one.
     */
    public final void paint(Graphics g) {
        switch (screenState) {
            //below are the states for the intro and main menu
            case INTRO:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, 178, 208);

                //draw the progress bar
                progress += 5;
                g.drawImage(logoImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                g.setColor(255, 0, 0);
                // The red track is 100 pixels wide and progress is drawn over it one pixel per
                // unit. Progress grows by 5 per paint from 0, so it reaches exactly 100 on the
                // twentieth paint, which moves to SPLASH and resets progress.
                g.fillRect(39, 194, 100, 8);
                g.setColor(0, 0, 0);
                g.fillRect(39, 194, progress, 8);
                if (progress == 100) {
                    screenState = SPLASH;
                    progress = 0;
                }
                break;
            case SPLASH:
                g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case MAIN_MENU:
                g.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawMenu(g, mainMenuItems, menuIndex, 63);
                break;
            case PAUSE_MENU:
                g.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawMenu(g, pauseMenuItems, menuIndex, 63);
                break;
            case START_GAME:
                // A resumed game skips the text page: the flags are cleared, the bowling images
                // reloaded, the timer set to RUN and the display handed back to the game.
                // NEW_GAME_FROM_PAUSE clears resumed first, so it lands on the text page instead.
                if (midlet.bowling.resumed) {
                    //go straight back to the running game
                    midlet.bowling.resumed = false;
                    midlet.bowling.paused = false;
                    midlet.bowling.loadImages();
                    midlet.timerTask.state = GameTimerTask.RUN;
                    midlet.display.setCurrent(midlet.bowling);
                    break;
                }
                g.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Shows a window of eleven aboutLines rows from verseScroll; with nineteen lines,
                // the top index runs 0..8 and the last row shown is 8 + 10 = 18. The "}" and "{"
                // markers below appear while scrolling up or down is still possible.
                for (int i = 0; i < 11; i++) {
                    TextPainter.drawText(g, aboutLines[i + verseScroll], 88, 60 + (i * 12), 20, TextPainter.normalFont);
                }

                if (verseScroll > 0)
                    TextPainter.drawText(g, "}", 88, 198, 20, TextPainter.normalFont);


                if (verseScroll < 8)
                    TextPainter.drawText(g, "{", 88, 192, 20, TextPainter.normalFont);
                break;
            case INSTRUCTIONS:
                //we load up instructions
                g.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawTextList(g, instructionLines, 88, 70, 12);
                break;

            case SOUND_ON_OFF:
                // Toggles soundOff between 0 and 1 and keeps the label at index 2, the row that
                // maps to this state, in step. It then returns to MAIN_MENU and asks for another
                // paint, because this case draws nothing itself.
                if (soundOff == 0) {
                    try {
                        music.stop();
                    } catch (Exception e) {
                    }
                    soundOff = 1;
                    mainMenuItems[2] = "Sound OFF";
                    screenState = MAIN_MENU;
                    repaint();
                } else {
                    try {
                        music.start();
                    } catch (Exception e) {
                    }
                    soundOff = 0;
                    mainMenuItems[2] = "Sound ON";
                    screenState = MAIN_MENU;
                    repaint();
                }
                break;
            case VIEW_SCORES:
                g.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);

                String[] g_score;
                String[] g_number;

                // Row 0 is the header and rows 1..5 copy highScores.scores[0..4], so that array
                // must hold at least five entries. Rows are 20 pixels apart, with a red rule 15
                // pixels below the top of each.
                g_score = new String[6];
                g_number = new String[6];

                g_number[0] = "Top5";
                g_score[0] = "Score";

                g_number[1] = "" + 1;
                g_score[1] = "" + midlet.highScores.scores[0];

                g_number[2] = "" + 2;
                g_score[2] = "" + midlet.highScores.scores[1];

                g_number[3] = "" + 3;
                g_score[3] = "" + midlet.highScores.scores[2];

                g_number[4] = "" + 4;
                g_score[4] = "" + midlet.highScores.scores[3];

                g_number[5] = "" + 5;
                g_score[5] = "" + midlet.highScores.scores[4];

                //the header and all 5 of the scores:
                for (int row = 0; row < g_number.length; row++) {

                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    g.setColor(255, 255, 255);
                    g.drawString(g_number[row], 60, 74 + (row * 20), Graphics.TOP | Graphics.HCENTER);
                    g.drawString(g_score[row], 115, 74 + (row * 20), Graphics.TOP | Graphics.HCENTER);
                    g.setColor(255, 0, 0);
                    g.drawLine(25, 89 + (row * 20), 151, 89 + (row * 20));
                }

                break;
            case SHOW_SCORES:
                g.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                TextPainter.drawText(g, "GLOBAL SCORECARD", 88, 74, 20, TextPainter.normalFont);
                // Shows up to five entries from scoreScroll; the second condition stops early when
                // fewer remain. With 8 entries, scoreScroll runs 0..3 and the last window shows
                // entries 3..7.
                for (int i = 0; i < 5 && i + scoreScroll < globalScores.length; i++) {
                    g.setColor(255, 0, 0);
                    g.drawLine(25, 109 + (i * 20), 151, 109 + (i * 20));
                    TextPainter.drawText(g, globalScores[i + scoreScroll], 88, 94 + (i * 20), 20, TextPainter.normalFont);
                }

                if (scoreScroll > 0)
                    TextPainter.drawText(g, "}", 88, 198, 20, TextPainter.normalFont);

                // Uses the same limit as keyPressed's downward scroll, so the marker shows exactly
                // while another step down is possible.
                if (scoreScroll < globalScores.length - 5)
                    TextPainter.drawText(g, "{", 88, 192, 20, TextPainter.normalFont);
                break;
            // Information page shown before the download; key code -6 starts the fetch and -7 goes
            // back, both handled in keyPressed's default branch.
            case GLOBAL_SCORES:
                g.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawTextList(g, globalInfoLines, 88, 80, 12);
                TextPainter.drawText(g, "Back", 140, 190, 20, TextPainter.normalFont);
                TextPainter.drawText(g, "Continue", 40, 190, 20, TextPainter.normalFont);
                break;

            case ABOUT:
                g.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawTextList(g, factLines, 88, 64, 14);
                break;

            // Shown before submitting; in keyPressed, key code -6 opens the score form for a
            // network submission and -7 either returns to the menu or saves the score locally.
            case GLOBAL_HELP_YES:
                g.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawTextList(g, submitInfoLines, 88, 64, 12);
                TextPainter.drawText(g, "No", 140, 190, 20, TextPainter.normalFont);
                TextPainter.drawText(g, "Yes", 40, 190, 20, TextPainter.normalFont);
                break;

            // Stops the menu music, resets the bowling game and hands the display to it with the
            // timer in RUN; resumed is cleared so a later START_GAME shows the text page unless
            // the game sets it again.
            case NEW_GAME:
                try {
                    music.stop();
                } catch (Exception e) {
                }
                //we have to reset the game
                midlet.bowling.newGame();
                midlet.timerTask.state = GameTimerTask.RUN;
                midlet.bowling.resumed = false;
                midlet.display.setCurrent(midlet.bowling);
                break;
            // These two states only re-route to START_GAME, which on the next paint resumes or
            // shows the text page depending on resumed.
            case RETURN_TO_GAME:
                screenState = START_GAME;
                break;
            case NEW_GAME_FROM_PAUSE:
                midlet.bowling.resumed = false;
                screenState = START_GAME;
                break;
            // menuIndex is reset because pause rows 0..3 and main rows 0..6 index different lists.
            case MAIN_MENU_FROM_PAUSE:
                menuIndex = 0;
                screenState = MAIN_MENU;
                break;
            case EXIT_FROM_PAUSE:
                //here we will exit the program
                screenState = EXIT;
                break;
            // Runs the midlet's destroyApp, then notifyDestroyed tells the platform the midlet has
            // ended.
            case EXIT:
                midlet.destroyApp(false);
                midlet.notifyDestroyed();
                break;

            case COUNTRY_CHOICE:
                g.setColor(233, 233, 233);
                g.fillRect(0, 0, 240, 320);
                TextPainter.drawSpacedText(g, "select your country", 88, 10, 20, 0, TextPainter.smallFont);

                TextPainter.drawSpacedText(g, "{", 10, 30, 20, 0, TextPainter.smallFont);
                TextPainter.drawSpacedText(g, "}", 167, 30, 20, 0, TextPainter.smallFont);

                //draw the letters
                for (int i = 0; i < 15; i++) {
                    // The strip has fifteen letter slots 10 pixels apart. For countryIndex 0..14
                    // it shows a..o with the current letter highlighted; from 15 on, it shifts so
                    // the current letter sits in the last slot. For example, countryIndex 20 shows
                    // letters 6..20, g to u, with u highlighted.
                    if (countryIndex < 15) {
                        if (i == countryIndex)
                            TextPainter.drawSpacedText(g, letters[i], 18 + (i * 10), 30, 20, 0, TextPainter.smallHighlightFont);
                        else
                            TextPainter.drawSpacedText(g, letters[i], 18 + (i * 10), 30, 20, 0, TextPainter.smallFont);
                    } else {
                        if (i == 14)
                            TextPainter.drawSpacedText(g, letters[i + (countryIndex - 14)], 18 + (i * 10), 30, 20, 0, TextPainter.smallHighlightFont);
                        else
                            TextPainter.drawSpacedText(g, letters[i + (countryIndex - 14)], 18 + (i * 10), 30, 20, 0, TextPainter.smallFont);
                    }
                }


                // Lists the current region's countries 10 pixels apart from y = 50, highlighting
                // countryChoice; the longest region has twelve entries and ends at y = 160.
                for (int i = 0; i < countriesByRegion[countryIndex].length; i++) {
                    if (i == countryChoice)
                        TextPainter.drawSpacedText(g, countriesByRegion[countryIndex][i], 88, 50 + (i * 10), 20, 0, TextPainter.smallHighlightFont);
                    else
                        TextPainter.drawSpacedText(g, countriesByRegion[countryIndex][i], 88, 50 + (i * 10), 20, 0, TextPainter.smallFont);
                }


                g.drawImage(pressImage, 88, 190, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Each direction acts only on the screens that use it; other screens return without change.
     * Any exception thrown while a key is handled is swallowed by the outer catch.
     */
    public final void keyPressed(int k) {
        try {
            if (paused)
                return;

            // The switch is on the game action mapped from k, while the default branch tests the
            // raw key code k.
            switch (getGameAction(k)) {
                case UP:
                case KEY_NUM2:
                    if (screenState == MAIN_MENU) {
                        // Moving up from row 0 wraps to the last row: 0 + (7 - 1) = 6 in the main
                        // menu, and 3 in the pause menu.
                        menuIndex = (menuIndex <= 0) ? menuIndex + (mainMenuItems.length - 1) : menuIndex - 1;
                    } else if (screenState == PAUSE_MENU) {
                        menuIndex = (menuIndex <= 0) ? menuIndex + (pauseMenuItems.length - 1) : menuIndex - 1;
                    } else if (screenState == SHOW_SCORES) {
                        // Scrolling stops at the top instead of wrapping.
                        if (scoreScroll > 0) {
                            scoreScroll--;
                        } else
                            return;
                    } else if (screenState == START_GAME) {
                        if (verseScroll > 0)
                            verseScroll--;
                        else
                            return;
                    } else if (screenState == COUNTRY_CHOICE) {
                        // Wraps like the menus: up from row 0 goes to the region's last entry, its
                        // "other".
                        countryChoice = countryChoice <= 0 ? countryChoice + (countriesByRegion[countryIndex].length - 1) : countryChoice - 1;
                    } else
                        return;
                    break;

                case DOWN:
                case KEY_NUM8:
                    if (screenState == MAIN_MENU) {
                        // Moving down from the last row wraps back to row 0.
                        menuIndex = (menuIndex >= mainMenuItems.length - 1) ? 0 : menuIndex + 1;
                    } else if (screenState == PAUSE_MENU) {
                        menuIndex = (menuIndex >= pauseMenuItems.length - 1) ? 0 : menuIndex + 1;
                    } else if (screenState == SHOW_SCORES) {
                        // Stops once the last five entries are on screen; with five or fewer
                        // entries the limit is zero or negative, so scrolling never starts.
                        if (scoreScroll < globalScores.length - 5) {
                            scoreScroll++;
                        } else
                            return;
                    } else if (screenState == START_GAME) {
                        // 8 is the top index that still leaves eleven of the nineteen aboutLines
                        // on screen.
                        if (verseScroll < 8)
                            verseScroll++;
                        else
                            return;
                    } else if (screenState == COUNTRY_CHOICE) {
                        countryChoice = (countryChoice >= countriesByRegion[countryIndex].length - 1) ? 0 : countryChoice + 1;

                    } else
                        return;

                    break;

                case LEFT:
                case KEY_NUM4:
                    if (screenState == COUNTRY_CHOICE) {
                        // Wraps across the 26 regions: left from 0 goes to 25 and right from 25
                        // goes to 0, always resetting the row.
                        countryIndex = countryIndex <= 0 ? countryIndex + 25 : countryIndex - 1;
                        countryChoice = 0;
                    } else
                        return;
                    break;

                case RIGHT:
                case KEY_NUM6:
                    if (screenState == COUNTRY_CHOICE) {
                        countryIndex = countryIndex >= 25 ? 0 : countryIndex + 1;
                        countryChoice = 0;
                    } else
                        return;

                    break;

                case FIRE:
                case KEY_NUM5:

                    // Select and key 5 share handleSelect, which turns the current menu row or
                    // page into the next state.
                    handleSelect();

                    break;

                default:
                    //handle all other key pressed events
                    if (k == -6 && screenState == GLOBAL_SCORES) {
                        //get the scorecard away from the key events, as the network may block
                        new Thread() {
                            public void run() {
                                // fetchGlobalScores sets screenState itself when parsing succeeds
                                // or fails, so nothing waits for this thread.
                                fetchGlobalScores();
                            }
                        }.start();

                    } else if (k == -7 && screenState == GLOBAL_SCORES) {
                        screenState = MAIN_MENU;
                    } else if (k == -6 && screenState == GLOBAL_HELP_YES) {
                        //continue
                        midlet.submitScoreForm.submitted = true;
                        // submitted true tells handleSelect's COUNTRY_CHOICE step to go on to the
                        // network submission after saving.
                        midlet.display.setCurrent(midlet.submitScoreForm);
                    } else if (k == -7 && screenState == GLOBAL_HELP_YES) {
                        //back
                        if ((midlet.highScores.scores[0] >= midlet.bowling.score) && (midlet.highScores.scores[1] >= midlet.bowling.score) && (midlet.highScores.scores[2] >= midlet.bowling.score) && (midlet.highScores.scores[3] >= midlet.bowling.score) && (midlet.highScores.scores[4] >= midlet.bowling.score)) {
                            // Reached when bowling.score is no higher than any of the five stored
                            // scores, so there is nothing to record.
                            screenState = MAIN_MENU;
                        } else {
                            // With submitted false, the form still leads through the country
                            // picker and the local save, but handleSelect then returns to
                            // MAIN_MENU instead of submitting.
                            midlet.submitScoreForm.submitted = false;
                            midlet.display.setCurrent(midlet.submitScoreForm);
                        }
                    } else if (k == -6) //left soft key
                    {
                        // On any other screen, key code -6 acts like select.
                        handleSelect();

                        return;
                    } else
                        return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a query from the form's name and email, reads the whole body into scoreData and hands
     * it to parseGlobalScores; any exception returns to MAIN_MENU. The stream and the connection
     * are closed in finally, whether or not reading succeeded.
     */
    private void fetchGlobalScores() {
        HttpConnection conn = null;
        InputStream in = null;
        try {
            // Cleared first so a previous response never prefixes this one.
            scoreData = "";
            conn = (HttpConnection) Connector.open("http://www.acmegames.example/backend/globalhighscore1.asp?game=ToiletBowlin&name=" + GameScreen.encodeParam(midlet.submitScoreForm.name) + "&email=" + GameScreen.encodeParam(midlet.submitScoreForm.email));
            in = conn.openInputStream();

            int rawbytes;

            conn.getResponseCode();

            //read what the server actually sends rather than sizing a buffer from its declared length
            while ((rawbytes = in.read()) != -1) {
                // Each byte becomes one char, so the body is read as one byte per character.
                scoreData = scoreData + (char) rawbytes;
            }
            parseGlobalScores();

        } catch (Exception e) {
            screenState = MAIN_MENU;
            e.printStackTrace();
            return;
        } finally {
            try {
                if (in != null) in.close();
                if (conn != null) conn.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Expects entries each ended by "~~", then '{' and the entry count, for example "A~~B~~{2".
     * That gives scoreCount 2 and globalScores {"A","B"}, and the display switches to SHOW_SCORES
     * as index reaches 1.
     */
    private void parseGlobalScores() {
        try {
            //the count follows the '{', the entries are separated by "~~"
            scoreCount = Integer.parseInt(scoreData.substring((scoreData.indexOf('{') + 1), scoreData.length()));
            // With a count larger than the number of "~~" separators, index would never reach
            // scoreCount - 1, so SHOW_SCORES would never be reached; such a response goes back to
            // MAIN_MENU instead.
            if (scoreCount > countEntries(scoreData)) {
                screenState = MAIN_MENU;
                return;
            }
            // A negative count makes this allocation throw, which the catch turns into MAIN_MENU.
            globalScores = new String[scoreCount];
            int index = 0;


            while (scoreData.indexOf("~~") != -1) {
                globalScores[index] = scoreData.substring(0, scoreData.indexOf("~~"));

                scoreData = scoreData.substring(scoreData.indexOf("~~") + 2);

                //shown once the last entry is in
                if (index == scoreCount - 1) {
                    screenState = SHOW_SCORES;
                    // Brings this canvas forward from whichever screen is showing once the last
                    // counted entry is stored.
                    midlet.display.setCurrent(midlet.mainCanvas);
                }
                // index stops at scoreCount - 1, so separators beyond the count keep overwriting
                // the last slot and repeat the switch to SHOW_SCORES.
                if (index < scoreCount - 1) {
                    index++;
                }
            }
        } catch (Exception ex) {
            screenState = MAIN_MENU;
            ex.printStackTrace();
        }
    }

    /**
     * Counts non-overlapping "~~" pairs by resuming each search two characters past the last hit,
     * so "a~~~~b" gives 2 and "~~~" gives 1.
     */
    private int countEntries(String data) {
        int count = 0;
        int pos = data.indexOf("~~");
        while (pos != -1) {
            count++;
            pos = data.indexOf("~~", pos + 2);
        }
        return count;
    }

    //handle the selection of a menu item
    private void handleSelect() {
        // Screens without a case here, such as INTRO or GLOBAL_SCORES, ignore select.
        switch (screenState) {
            case SPLASH:
                screenState = MAIN_MENU;
                break;
            case MAIN_MENU:
                // Main menu row n becomes state 10 + n; for example, row 4 becomes GLOBAL_SCORES
                // (14).
                screenState = menuIndex + START_GAME;
                break;
            case PAUSE_MENU:
                // Pause row n becomes state 20 + n; for example, row 2 becomes
                // MAIN_MENU_FROM_PAUSE (22).
                screenState = menuIndex + RETURN_TO_GAME;
                break;
            case START_GAME:
                screenState = NEW_GAME;
                // Resets the scroll so the next visit to the text page starts at its top.
                verseScroll = 0;
                break;
            case INSTRUCTIONS:
                screenState = MAIN_MENU;
                break;

            case VIEW_SCORES:
                screenState = MAIN_MENU;
                break;

            case SHOW_SCORES:
                screenState = MAIN_MENU;
                break;
            case ABOUT:
                screenState = MAIN_MENU;
                break;

            case COUNTRY_CHOICE:
                // Finishes score entry: stores the chosen country and inserts the score into the
                // local table. Then it saves name, email and country, each ended by "::", the
                // layout the SubmitScoreForm constructor splits back into its fields.
                midlet.submitScoreForm.country = countriesByRegion[countryIndex][countryChoice];
                midlet.submitScoreForm.insertScore();
                midlet.highScores.savedData = midlet.submitScoreForm.name + "::" + midlet.submitScoreForm.email + "::" + midlet.submitScoreForm.country + "::";
                midlet.highScores.save();

                // With submitted true, the timer switches to SUBMIT_SCORE so it drives
                // SubmitPointsForm.tick, and that form is shown; otherwise the menu returns.
                if (midlet.submitScoreForm.submitted == true) {
                    midlet.timerTask.state = GameTimerTask.SUBMIT_SCORE;
                    midlet.submitPointsForm.prepareSubmission(midlet.submitScoreForm.score, midlet.submitScoreForm.name);
                    midlet.display.setCurrent(midlet.submitPointsForm);
                } else {
                    screenState = MAIN_MENU;
                }
                break;
        }
    }


    /**
     * GameTimerTask calls this on every tick in NO_GAME. It starts the music when sound is on and
     * the intro is over. Its repaint is what advances the intro bar by 5 per tick and shows the
     * state changes that keys make.
     */
    public final void resumeMusic() {
        try {
            if (soundOff == 0 && screenState != INTRO) {
                music.start();
            }
        } catch (Exception e) {
        }
        repaint();
    }
}
