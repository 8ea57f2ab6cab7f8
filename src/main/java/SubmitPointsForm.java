/*
 * Shows what will be submitted, sends the score to the scores server over HTTP and reports the
 * result. prepareSubmission fills the form and adds OK. OK, or Try Again after a failure, sets
 * waitTicks to 1; tick, called by the timer task in SUBMIT_SCORE state, then counts it up, and
 * submitScore runs on the tick that reaches 10. Success clears the form and returns to the main
 * menu with the timer in NO_GAME, failure swaps in Try Again, and Cancel returns to the menu at
 * any time.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * This form handles the submitting of points.
 * It is basicly just a little status window.
 *
 */
public final class SubmitPointsForm extends Form implements CommandListener
{
		//reference to the main game object
		ToiletBowlin game;

       //command objects
       private Command okCommand;
       private Command tryAgainCommand;
       private Command cancelCommand;

       /**
        * Captured by prepareSubmission and sent by submitScore.
        */
       private int score;
       private String name;

       //the number of times we have waited
       public int waitTicks;
       /**
        * Stops repeated OK or Try Again presses from restarting the wait: only the press that
        * brings it to 1 starts a submission.
        */
       private int attempts;

		/**
		 * Constructor.
		 */
		SubmitPointsForm(ToiletBowlin g)
		{
                  //create the gui
                  super("Submit Points");
                  game = g;
				  okCommand = new Command("OK",Command.SCREEN,1);
                  tryAgainCommand = new Command("Try Again",Command.SCREEN,1);
                  cancelCommand = new Command("Cancel",Command.CANCEL,1);
                  addCommand(cancelCommand);
                  setCommandListener(this);
		}

		/**
		 * waitTicks 0 means idle and never advances. Once set to 1, it grows by one per call and
		 * reaches 10 nine calls later; after that it keeps growing past 10, so submitScore runs
		 * once per start.
		 */
		final void tick()
		{
				//count ticks while a submission is pending and submit on the tenth
				if(waitTicks>0) waitTicks++;

				if(waitTicks == 10)
				{
					submitScore();
				}
		}

		/**
		 * Submits the high score.
		 */
		private void submitScore()
		{
                HttpConnection conn = null;

                try
                {

                        // Spaces in the name become underscores before encoding; email and country
                        // come from SubmitScoreForm.
                        conn = (HttpConnection)Connector.open("http://www.acmegames.example/backend/scoresubmission.asp?game=ToiletBowlin&name="+GameScreen.encodeParam(name.replace(' ','_'))+"&score="+score+"&series=N60&email="+GameScreen.encodeParam(game.submitScoreForm.email)+"&country="+GameScreen.encodeParam(game.submitScoreForm.country));
                        int rc = conn.getResponseCode();
                        // A non-OK answer is thrown so it takes the same failure path as a
                        // connection error.
                        if(rc != HttpConnection.HTTP_OK) throw new IOException("the server answered " + rc);

                                // Empties the form, because prepareSubmission only appends.
                                while(size() > 0)
                                {
                                        delete(size()-1);
                                }


								removeCommand(okCommand);
								removeCommand(tryAgainCommand);
								game.mainCanvas.screenState = MainCanvas.MAIN_MENU;
								game.timerTask.state = GameTimerTask.NO_GAME;

                                game.display.setCurrent(game.mainCanvas);
                                return;
                }
				catch(Exception e)
				{
						//connection failed
						e.printStackTrace();

                        //OFFER THE PLAYER THE CHANCE TO TRY AGAIN


						removeCommand(okCommand);
						addCommand(tryAgainCommand);

						while(size() >= 1)
						{
								delete(size()-1);
						}

                        // Resetting attempts lets the next Try Again press start a new wait;
                        // waitTicks has already reached 10 and only grows, so nothing resubmits
                        // until Try Again sets it back to 1.
                        attempts = 0; //allow another attempt
                        append("Connection Failed\n");
                }
                finally
                {
                        try
                        {
                                if(conn != null) conn.close();
                        }
                        catch(IOException e){}
                }


		}

		/**
		 * Gets called when a command is chosen.
		 */
		public final void commandAction(Command com, Displayable dis)
		{
				if(com == cancelCommand)
				{
						while(size() > 0)
						{
								delete(size()-1);
						}

                        removeCommand(okCommand);
                        removeCommand(tryAgainCommand);


                        // Moving the timer to NO_GAME stops the tick calls, so a pending wait
                        // never reaches submitScore.
                        attempts = 0;
						game.mainCanvas.screenState = MainCanvas.MAIN_MENU;
						game.timerTask.state = GameTimerTask.NO_GAME;
                        game.display.setCurrent(game.mainCanvas);
                        return;
                }

                if(com == okCommand)
                {
						attempts++;
                        if(attempts == 1)
                        {
								waitTicks = 1;
								append("Submiting your score please wait...");
						}
				}

				if(com == tryAgainCommand)
				{
						attempts++;
						if(attempts == 1)
                        {
								waitTicks = 1;
								// Keeps the first item, the failure message, and puts the wait
								// message after it.
								while(size() > 1)
								{
										delete(size()-1);
								}
								append("Submiting your score please wait...");
						}
				}
		}

		/**
		 * Prepares to submit points.
		 */
		final void prepareSubmission(int points, String playerName)
		{
                // Resets the counters so the new submission stays idle until OK is pressed.
                score = points;
                waitTicks = 0;
                attempts = 0;

                //append a description of what we are submitting
                name = playerName;

                // Only appends, so earlier items must already have been cleared by a success or by
                // Cancel.
                append("Name: "+playerName+"\nEmail: "+game.submitScoreForm.email+"\nContry: "+game.submitScoreForm.country+"\nScore: "+score+"\n");
                addCommand(okCommand);
		}

}
