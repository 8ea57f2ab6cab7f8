import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * <p/>
 * A form for entering in your high score.
 */
public final class SubmitScoreForm extends Form implements CommandListener {
    //reference to the main midlet
    ToiletBowlin game;
    private Command okCommand;
    //command objects
    private Command cancelCommand;
    //string to hold our previous data if possible
    private String previousData;
    //array to hold the seperate fields for parsing
    private String[] fields = new String[4];
    //text fields for name and email
    private TextField nameField;
    private TextField emailField;
    String email;
    String country;
    String name;
    int score;
    boolean submitted;

    //constructor
    SubmitScoreForm(ToiletBowlin g) {

        super("Submit your score");
        game = g;
        okCommand = new Command("OK", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        nameField = new TextField("Your name:", "", 15, TextField.ANY);
        emailField = new TextField("Email:", "", 30, TextField.ANY);

        //load our data and tokenize it
        int index = 0;
        if ((game.highScores.savedData != null) && (game.highScores.savedData != "")) {
            previousData = game.highScores.savedData;
            while (previousData.indexOf("::") != -1) {
                fields[index] = previousData.substring(0, previousData.indexOf("::"));
                previousData = previousData.substring(previousData.indexOf("::") + 2);
                index++;
            }

            nameField.setString(fields[0]);
            emailField.setString(fields[1]);
            email = fields[1];
        }

        addCommand(okCommand);
        addCommand(cancelCommand);

        append(nameField);
        append(emailField);
        setCommandListener(this);
        name = fields[0];
        email = fields[1];
    }

    /**
     * Inserts the current score into the local high score table
     */
    final void insertScore() {
        //find a place to insert this score
        for (int g = 0; g < game.highScores.scores.length; g++) {
            if (game.highScores.scores[g] < game.bowling.score) {
                //we've found a place for our score
                //bump all the names and scores down
                for (int h = g; h < game.highScores.scores.length - 1; h++) {
                    int tempScore = game.highScores.scores[h + 1];
                    String tempName = game.highScores.names[h + 1];
                    game.highScores.scores[h + 1] = game.highScores.scores[g];
                    game.highScores.names[h + 1] = game.highScores.names[g];
                    game.highScores.scores[g] = tempScore;
                    game.highScores.names[g] = tempName;
                }
                //insert our name and score
                game.highScores.scores[g] = game.bowling.score;
                game.highScores.names[g] = name;
                break;
            }
        }
    }


    /**
     * Gets called when a command is chosen.
     */
    public final void commandAction(Command com, Displayable dis) {
        if (com == okCommand) {
            if (nameField.getString().length() != 0) {
                score = game.bowling.score;
                name = nameField.getString();
                email = emailField.getString();

                //display the country choice screen
                game.mainCanvas.menuIndex = 0;
                game.mainCanvas.screenState = MainCanvas.COUNTRY_CHOICE;

                game.timerTask.state = GameTimerTask.NO_GAME;
                game.display.setCurrent(game.mainCanvas);
            }
        } else if (com == cancelCommand) {
            game.mainCanvas.screenState = MainCanvas.MAIN_MENU;
            game.display.setCurrent(game.mainCanvas);
        }
    }

}
