/*
 * Drives every screen outside play: the splash bar, intro, main and pause menus, story,
 * instructions, top-five table, global scorecard, submit prompt and country picker. The int state
 * selects what paint draws and how keyPressed and confirmSelection react. Keys mostly change
 * state, cursors and scroll offsets, and the next paint shows the result. Several states (15,
 * 20..23, 30, 40) draw nothing; paint acts on them once, either moving to another state or handing
 * the display to the bowling screen with the timer set to run. The global scorecard is downloaded
 * on its own thread, then parsed into scores and shown as state 28.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas
{
	/**
	 * Owning MIDlet, used to reach the bowling screen, display, timer task, high-score store and
	 * the submit forms.
	 */
	ToiletBowlin midlet;
	
	/**
	 * Current screen. Values 0..3 are splash, intro, main menu and pause menu, 10..15 the
	 * main-menu targets, 20..23 the pause-menu targets, 28 and 29 the scorecard and submit prompt,
	 * 30 and 40 start play, and 60 is the country picker.
	 */
	int state;
	/**
	 * Country picker cursor: countryIndex picks a row of countries by first letter (0..25), and
	 * countryChoice picks an entry within that row.
	 */
	int countryIndex, countryChoice;

		 
	String[] mainMenu = { "Start Game", "Instructions", "Top Score", "Global Scorecard", "About Examplesoft", "Exit" };
	String[] pauseMenu = { "Continue Game", "New Game", "Main menu", "Exit" };
	
	String[] globalText = { "Retrieval of", "Global Scorecard", "will depend on", "carrier networks", "and handset", "compatibility" };
	String[] submitText = {	"Submit your score to", "compete with gamers", "all round the globe.", "(This feature will", 
							"depend on carrier ", "networks and handset", "compatibility.)" };
	
	String[] knowText = { "Did you know that", "Fugu is a fatal", "delicacy? Now", "experience the", "same heart", 
									"pounding but", "yet deliciously", "prepared menu", "of games @ www.", "examplesoft.example.", 
									"What r u waiting", "for? Get Hooked!" };
	
	String[] infoText = { "Simple one key play.", "Press joystick / 5", "to select power,", "press it again to",
							"aim and finally press", "once more to set the", "spin on the roll."};
	
	
	String[] story = { "Most Toilet Bowlers", "flushed with success", "own their personal", "Toilet rolls, but for", "those who can stomach", "it, the vast majority", 
						"of the nation's toilets", "come suitably equipped","for their urgent needs.", "So grab some friends", "and visit the closest",
						"toilet facility to spill", "your guts in a game.", "Leave the crap behind,","hit a royal flush and",
						"be crowned the 'Toilet", "Bowlin' King' with a", "chance to sit on your", "very own Throne."   };
	
	/**
	 * Backgrounds for the splash, intro and every menu or text screen; unloadImages clears them
	 * before play starts.
	 */
	Image imgLogo, imgIntro, imgMainMenu;
	
	/**
	 * Only the three screen images are kept in fields; the ball and other images are created and
	 * not stored. Any failure is swallowed, so a missing resource stops the remaining loads and
	 * leaves later fields null.
	 */
	final void loadImages()
	{
		try
		{
			imgLogo = Image.createImage("/fuguLogo.png");
			imgIntro = Image.createImage("/intro.png");
			imgMainMenu = Image.createImage("/menu.png");
			Image.createImage("/green/ball4.png");
			Image.createImage("/red/ball4.png");
			Image.createImage("/black/ball4.png");
			Image.createImage("/blue/ball4.png");
			Image.createImage("/pess.png");
		}
		catch(Exception e){}
	}
	
	/**
	 * Drops the screen image references while the bowling screen runs; nothing in this class loads
	 * them again.
	 */
	private void unloadImages()
	{
		imgLogo = null;
		imgIntro = null;
		imgMainMenu = null;
	}
	
	/**
	 * Draws each string on its own line, h pixels below the previous one, starting at (x, y).
	 */
	private void drawTextOnStrings(Graphics g, String[] s, int x, int y, int h)
	{
		for(int i = 0; i < s.length; i++)
			TextPainter.drawText(g, s[i], x, y + i * h, Graphics.LEFT | Graphics.TOP, TextPainter.normalFont);
	}
	
	/**
	 * Lines are 15 pixels apart starting at y, and only the entry at index current uses the
	 * highlight font.
	 */
	private void drawMenu(Graphics g, String[] s, int current, int y)
	{
		int i = 0;
		
		while(i < s.length)
		{
			if(i == current)
				TextPainter.drawText(g, s[i], 64, y + i * 15, Graphics.LEFT | Graphics.TOP, TextPainter.highlightFont);
			else
				TextPainter.drawText(g, s[i], 64, y + i * 15, Graphics.LEFT | Graphics.TOP, TextPainter.normalFont);
			i++;
		}		
	}
	
	
	/**
	 * selection is the menu cursor, scroll the first visible global score, storyScroll the first
	 * visible story line, and scoreCount the entry count the server reported.
	 */
	int selection, scroll, scoreCount, storyScroll;
	/**
	 * While true, keyPressed ignores every key.
	 */
	boolean isKeysLocked;
	/**
	 * Raw scorecard response text; parseScores consumes it from the front.
	 */
	private String scoreData;

	/**
	 * Parsed scorecard lines, one per entry; null until a fetch has been parsed.
	 */
	String[] scores;
	
	
	/**
	 * Letter strip for the country picker; letter i labels row i of countries, so both must keep
	 * 26 entries.
	 */
	String[] alphabet = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u",
						 "v", "w", "x", "y", "z"};
	
	/**
	 * One row per letter a..z. Every row ends with "other", so no row is empty and countryChoice 0
	 * always exists.
	 */
	String countries[][] = { 
	{    "Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"}, 
	{    "Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"}, 
	{    "Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"}, 
	{    "Denmark", "other"},
	{    "Ecuador", "Egypt", "Estonia", "Ethiopia", "other"},
	{    "Finland", "France", "other"}, 
	{    "Germany", "Ghana", "Greece", "other"}, 
	{    "Hong Kong", "Hungary", "other"},  
	{    "India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"}, 
	{    "Jamaica", "Japan", "Jordan", "other"}, 
	{    "Kazakhstan", "Kenya", "Kuwait", "other"}, 
	{    "Latvia", "Lebanon", "Libya", "Lithuania", "other"},  
	{    "Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"}, 
	{    "Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"}, 
	{    "Oman", "other"}, 
	{    "Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"}, 
	{    "Qatar", "other"}, 
	{    "Romania", "Russia", "other"}, 
	{    "Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"}, 
	{    "Taiwan", "Tanzania", "Thailand", "Turkey", "other"}, 
	{    "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other" }, 
	{    "Venezuela", "Vietnam", "other"}, 
	{    "other"},
	{    "other"},
	{    "Yemen", "other"}, 
	{    "Zambia", "Zimbabwe", "other" } 
};
	
	/**
	 * Images are loaded here, and state starts at 0, the splash screen.
	 */
	public GameScreen(ToiletBowlin midlet)
	{
		this.midlet = midlet;
		
		loadImages();
	}
	
	int progress;
	
	/**
	 * Most states draw a screen; the transition states change state or the display instead, and
	 * the next paint shows the outcome.
	 */
	public final void paint(Graphics g)
	{
		switch(state)
		{
		case 0:
			
			g.setColor(0xffffff);
			g.fillRect(0, 0, 128, 128);
			
			// The bar grows 5 pixels per paint, so the 70-pixel bar fills after 14 paints and the
			// intro follows. The exact equality check relies on progress stepping by 5 from 0.
			progress += 5;
			
			g.drawImage(imgLogo, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			
			g.setColor(0xff0000);
			g.fillRect(28, 120, 70, 8);
			
			g.setColor(0x000000);
			
			g.fillRect(28, 120, progress, 8);
			
			if(progress == 70)
			{
				state = 1;
				progress = 0;
			}
			
			break;

		case 1:
			
			g.drawImage(imgIntro, 0, 0, Graphics.LEFT | Graphics.TOP);
			
			break;
			
		case 2:
			
			g.drawImage(imgMainMenu, 0, 0, Graphics.LEFT | Graphics.TOP);
			
			drawMenu(g, mainMenu, selection, 20);
			
			break;
			
		case 3:
			
			g.drawImage(imgMainMenu, 0, 0, Graphics.LEFT | Graphics.TOP);
			
			drawMenu(g, pauseMenu, selection, 20);
			
			break;
			
		case 10:
			
			// a paused game is resumed instead of showing the story again
			if(midlet.bowling.resumed) state = 30;
			else
			{
				g.drawImage(imgMainMenu, 0, 0, Graphics.LEFT | Graphics.TOP);
				
				for(int i = 0; i < 8; i++)
					TextPainter.drawText(g, story[i + storyScroll], 64, 20 + i * 12, Graphics.LEFT | Graphics.TOP, TextPainter.normalFont);
				
				// "}" and "{" act as scroll markers and appear only when there is more text above
				// or below.
				if(storyScroll > 0)
					TextPainter.drawText(g, "}", 64, 121, Graphics.LEFT | Graphics.TOP, TextPainter.normalFont);
				
				if(storyScroll < 11)
					TextPainter.drawText(g, "{", 64, 115, Graphics.LEFT | Graphics.TOP, TextPainter.normalFont);
				
			}
			
			break;
			
		case 11: 
			
			g.drawImage(imgMainMenu, 0, 0, Graphics.LEFT | Graphics.TOP);
			
			drawTextOnStrings(g, infoText, 64, 20, 11);
			
			break;
			
		case 12: 
			
			g.drawImage(imgMainMenu, 0, 0, Graphics.LEFT | Graphics.TOP);
			
			// Ranks and scores are paired by index, so scores[0] shows as rank 1 and the store
			// must hold at least five scores.
			String[] rank = {"Top5", "1", "2", "3", "4", "5"};
			
			String[] scoreS = {"Score", 
					midlet.highScores.scores[0] + "", 
					midlet.highScores.scores[1] + "",
					midlet.highScores.scores[2] + "",
					midlet.highScores.scores[3] + "",
					midlet.highScores.scores[4] + "" };
			
			for(int i = 0; i < rank.length; i++)
			{
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				g.setColor(255, 255, 255);
				g.drawString(rank[i], 40, 20 + i * 15, Graphics.TOP | Graphics.HCENTER);
				g.drawString(scoreS[i], 90, 20 + i * 15, Graphics.TOP | Graphics.HCENTER);
				
				g.setColor(255, 0, 0); g.drawLine(15, 32 + i * 15, 113, 32 + i * 15);
			}
			
			break;
			
		case 13:
			
			g.drawImage(imgMainMenu, 0, 0, Graphics.LEFT | Graphics.TOP);
			
			drawTextOnStrings(g, globalText, 64, 20, 11);
			
			TextPainter.drawText(g, "(#)Back", 100, 110, Graphics.LEFT | Graphics.TOP, TextPainter.normalFont);
			TextPainter.drawText(g, "Continue(*)", 30, 110, Graphics.LEFT | Graphics.TOP, TextPainter.normalFont);
			
			break;
			
		case 14:
			
			g.drawImage(imgMainMenu, 0, 0, Graphics.LEFT | Graphics.TOP);
			
			drawTextOnStrings(g, knowText, 64, 5, 10);
			
			break;
			
		case 15:
			
			midlet.destroyApp(false);
			midlet.notifyDestroyed();
			
			break;
			
			
		// States 20..23 only redirect. Continue goes to the story state, which jumps straight to
		// play while resumed is set.
		case 20:
			
			state = 10;
			
			break;
			
		case 21:
			
			// New Game clears resumed, so the story is shown and play later starts through state
			// 40.
			midlet.bowling.resumed = false;
			state = 10;
			
			break;
			
		case 22:
			
			selection = 0;
			state = 2;
			
			break;
			
		case 23:
			
			state = 15;
			
			break;
			
		case 28:
			
			g.drawImage(imgMainMenu, 0, 0, Graphics.LEFT | Graphics.TOP);
			
			TextPainter.drawText(g, "GLOBAL SCORECARD", 64, 20, Graphics.LEFT | Graphics.TOP, TextPainter.normalFont);
			
			// Shows up to five entries starting at scroll; the length check covers lists shorter
			// than five.
			for(int i = 0; i < 5 && i + scroll < scores.length; i++)
			{
				g.setColor(255, 0, 0); g.drawLine(15, 52 + i * 15, 113, 52 + i * 15);
				TextPainter.drawText(g, scores[i + scroll], 64, 40 + i * 15, Graphics.LEFT | Graphics.TOP, TextPainter.normalFont);
			}
			
			if(scroll > 0)
				TextPainter.drawText(g, "}", 64, 121, Graphics.LEFT | Graphics.TOP, TextPainter.normalFont);
			
			if(scroll < scores.length - 5)
				TextPainter.drawText(g, "{", 64, 115, Graphics.LEFT | Graphics.TOP, TextPainter.normalFont);
			
			break;
			
		case 29:
		
			g.drawImage(imgMainMenu, 0, 0, Graphics.LEFT | Graphics.TOP);
			
			drawTextOnStrings(g, submitText, 64, 20, 12);
			
			TextPainter.drawText(g, "(#)No", 100, 110, Graphics.LEFT | Graphics.TOP, TextPainter.normalFont);
			TextPainter.drawText(g, "Yes(*)", 30, 110, Graphics.LEFT | Graphics.TOP, TextPainter.normalFont);
			
			break;
			
		case 30:

			// Releases the menu images, resets the bowling screen and clears both of its flags,
			// then switches the timer and display to play. Unlike state 40, it does not reload the
			// bowling images.
			unloadImages();
			
			midlet.bowling.resetGame();
			midlet.bowling.resumed = false;
			midlet.bowling.paused = false;
			
			midlet.timerTask.state = GameTimerTask.RUN;
			midlet.display.setCurrent(midlet.bowling);
			
			break;
			
			
		case 40:
			
			unloadImages();
			
			midlet.bowling.resetGame();
			midlet.bowling.loadImages();
			
			midlet.timerTask.state = GameTimerTask.RUN;
			
			midlet.bowling.paused = false;
			midlet.bowling.resumed = false;
			
			midlet.display.setCurrent(midlet.bowling);
			
			break;
			
		case 60:
			
			TextPainter.drawSpacedText(g, "your country", 64, 5, Graphics.LEFT | Graphics.TOP, 0, TextPainter.smallFont);
			
			TextPainter.drawSpacedText(g, "{", 5, 17, Graphics.LEFT | Graphics.TOP, 0, TextPainter.smallFont);
			TextPainter.drawSpacedText(g, "}", 124, 17, Graphics.LEFT | Graphics.TOP, 0, TextPainter.smallFont);
			
			// The strip shows 11 of the 26 letters. Up to index 10 it starts at "a"; beyond that
			// it shifts so the chosen letter sits in the last slot. For example, countryIndex 15
			// shows alphabet[5..15] with "p" highlighted at x 113.
			for(int i = 0; i < 11; i++)
			{	
				if(countryIndex < 11)
				{
					if(i == countryIndex)
						TextPainter.drawSpacedText(g, alphabet[i], 13 + i * 10, 17, Graphics.LEFT | Graphics.TOP, 0, TextPainter.smallHighlightFont);
					else
						TextPainter.drawSpacedText(g, alphabet[i], 13 + i * 10, 17, Graphics.LEFT | Graphics.TOP, 0, TextPainter.smallFont);
				}
				else
				{
					if(i == 10)
						TextPainter.drawSpacedText(g, alphabet[i + (countryIndex - 10)], 13 + i * 10, 17, Graphics.LEFT | Graphics.TOP, 0, TextPainter.smallHighlightFont);
					else
						TextPainter.drawSpacedText(g, alphabet[i + (countryIndex  - 10)], 13 + i * 10, 17, Graphics.LEFT | Graphics.TOP, 0, TextPainter.smallFont);
				}
			}
			
			
			
			// Rows of at most five countries are listed whole; longer rows scroll through a
			// five-line window.
			if(countries[countryIndex].length <= 5)
			{
				for(int i = 0; i < countries[countryIndex].length; i++)
				{
					if(i == countryChoice)
						TextPainter.drawSpacedText(g, countries[countryIndex][i], 64, 37 + i * 10, Graphics.LEFT | Graphics.TOP, 0, TextPainter.smallHighlightFont);
					else TextPainter.drawSpacedText(g, countries[countryIndex][i], 64, 37 + i * 10, Graphics.LEFT | Graphics.TOP, 0, TextPainter.smallFont);
				}
			}
			else
			{
				for(int i = 0; i < 5; i++)
				{
					if(countryChoice < 5)
					{
						if(i == countryChoice) TextPainter.drawSpacedText(g, countries[countryIndex][i], 64, 37 + i * 10, Graphics.LEFT | Graphics.TOP, 0, TextPainter.smallHighlightFont);
						else TextPainter.drawSpacedText(g, countries[countryIndex][i], 64, 37 + i * 10, Graphics.LEFT | Graphics.TOP, 0, TextPainter.smallFont);
					}	
					else
					{
						// Once the choice passes the first five, the window starts at
						// countryChoice - 4 so the choice sits on the last line. For example,
						// choice 7 in the 12-entry row for "s" shows entries 3..7.
						if(i == 4) TextPainter.drawSpacedText(g, countries[countryIndex][i + (countryChoice - 4)], 64, 37 + i * 10, Graphics.LEFT | Graphics.TOP, 0, TextPainter.smallHighlightFont);
						else TextPainter.drawSpacedText(g, countries[countryIndex][i + (countryChoice - 4)], 64, 37 + i * 10, Graphics.LEFT | Graphics.TOP, 0, TextPainter.smallFont);
					}
					
				}
			}
			
			
			break;
		}
	}
	
	/**
	 * Updates state, cursors and scroll offsets, and for a few keys switches the display; it does
	 * not repaint itself. Any exception is swallowed.
	 */
	public final void keyPressed(int keyCode)
	{	
		try
		{
			if(isKeysLocked) return;
			
			switch(getGameAction(keyCode))
			{
			case FIRE:
			case KEY_NUM5:
				
				confirmSelection();
				
				return;
				
			case UP:
			case KEY_NUM2:
				
				// Up wraps from the first entry to the last: with six main-menu entries, selection
				// 0 becomes 5.
				if(state == 2)
					selection = (selection <= 0) ? mainMenu.length - 1 + selection : selection - 1;
				else if(state == 3)
					selection = (selection <= 0) ? pauseMenu.length - 1 + selection : selection - 1;
				else if(state == 28)
				{
					if(scroll > 0) scroll--;
					else return;
				}
				else if(state == 10)
				{
					if(storyScroll > 0) storyScroll--;
					else return;
				}
				else if(state == 60)
				{
					// Moves within the current letter's countries, wrapping between the first
					// entry and "other" at the end.
					countryChoice = (countryChoice <= 0) ? countries[countryIndex].length - 1 + countryChoice : countryChoice - 1;
				}
				else return;
				
	  			break;
	  			
			case DOWN: 
			case KEY_NUM8:
				
				if(state == 2)
					selection = (selection >= mainMenu.length - 1) ? 0 : selection + 1;
				else if(state == 3)
					selection = (selection >= pauseMenu.length - 1) ? 0 : selection + 1;
				else if(state == 28)
				{
					// Scrolling stops once the last five entries are visible, matching the window
					// that paint draws.
					if(scroll < scores.length - 5) scroll++;
					else return;
				}
				else if(state == 10)
				{
					if(storyScroll < 11) storyScroll++;
					else return;
				}
				else if(state == 60)
				{
					countryChoice = (countryChoice >= countries[countryIndex].length - 1) ? 0: countryChoice + 1;
				}
				else return;
				
				break;
				
			case LEFT:
			case KEY_NUM4:
				
				if(state == 60)
				{
					// Left and right step through the 26 letters with wrap-around. They reset the
					// choice to 0 because rows differ in length.
					countryIndex = (countryIndex <= 0) ? 25 + countryIndex : countryIndex - 1;
					countryChoice = 0;
				}
				else return;
				
				break;
				
			case RIGHT:
			case KEY_NUM6:
				
				if(state == 60)
				{
					countryIndex = (countryIndex >= 25) ? 0 : countryIndex + 1;
					countryChoice = 0;
				}
				else return;
				
				break;
				
				
	  		default:
	  			
	  			// soft keys (-6 / -7) and the '*' / '#' keys
	  			// the scorecard is fetched away from the key events, as the network may block
	  			if(keyCode == -6 && state == 13 || keyCode == KEY_STAR && state == 13) new Thread() { public void run() { fetchScores(); } }.start();
	  			else if(keyCode == -7 && state == 13 || keyCode == KEY_POUND && state == 13) state = 2;
	  			else if(keyCode == -6 && state == 29 || keyCode == KEY_STAR && state == 29) { midlet.submitScoreForm.submitted = true; midlet.display.setCurrent(midlet.submitScoreForm); }
	  			else if(keyCode == -7 && state == 29 || keyCode == KEY_POUND && state == 29) 
	  			{
	  				// Declining at the submit prompt: if the score beats none of the five stored
	  				// scores, go back to the main menu. Otherwise open the submit form with
	  				// submitted false, which the country step checks to skip sending the score.
	  				if(midlet.highScores.scores[0] >= midlet.bowling.score && midlet.highScores.scores[1] >= midlet.bowling.score && midlet.highScores.scores[2] >= midlet.bowling.score &&
	  				   midlet.highScores.scores[3] >= midlet.bowling.score && midlet.highScores.scores[4] >= midlet.bowling.score) { state = 2; }
	  				else { midlet.submitScoreForm.submitted = false; midlet.display.setCurrent(midlet.submitScoreForm); }
	  			}
	  			else if(keyCode == -6 || keyCode == KEY_STAR) confirmSelection();
	  			else
	  				break;
	  			
	  			return;
			}
			
		}catch(Exception e){}
	}
	
	// percent-encodes a value for use as a URL query parameter
	static String encodeParam(String value) throws java.io.UnsupportedEncodingException
	{
		final String hex = "0123456789ABCDEF";
		// Encoding to UTF-8 first lets each byte be escaped on its own.
		byte[] bytes = String.valueOf(value).getBytes("UTF-8");
		StringBuffer encoded = new StringBuffer();
		
		for(int i = 0; i < bytes.length; i++)
		{
			int unit = bytes[i] & 0xff;
			
			// Only ASCII letters, digits and - _ . ~ pass through; every other byte becomes %XX. A
			// space (0x20) becomes %20, and a two-byte UTF-8 character becomes two escapes.
			if((unit >= 'a' && unit <= 'z') || (unit >= 'A' && unit <= 'Z') || (unit >= '0' && unit <= '9')
					|| unit == '-' || unit == '_' || unit == '.' || unit == '~')
				encoded.append((char) unit);
			else
			{
				encoded.append('%');
				encoded.append(hex.charAt(unit >> 4));
				encoded.append(hex.charAt(unit & 0xf));
			}
		}
		
		return encoded.toString();
	}
	
	/**
	 * Requests the scorecard with the player's name and email as query parameters, reads the whole
	 * body into scoreData and parses it. Any failure returns the screen to the main menu, and the
	 * stream and connection are closed in every case.
	 */
	private void fetchScores()
	{
		HttpConnection conn = null;
		InputStream in = null;
		
		try
		{
			scoreData = "";
			
			String url = "http://www.examplesoft.example/backend/globalhighscore1.asp?game=ToiletBowlin&name=" + encodeParam(midlet.submitScoreForm.name) + "&email=" + encodeParam(midlet.submitScoreForm.email);
			
			conn = (HttpConnection) Connector.open(url);		
			in = conn.openInputStream();	
			
			int length = (int) conn.getLength();
			conn.getResponseCode();
			
			// A known content length is read in one readFully. An unknown length (-1) or zero
			// falls back to reading byte by byte until end of stream, appending each byte as one
			// char.
			if (length > 0)
			{
				byte rawData[] = new byte[length];		        
				new java.io.DataInputStream(in).readFully(rawData);	
				
				for(int i = 0; i < rawData.length; i++)
					
					scoreData += (char) rawData[i];
				

			} 
			else
			{
				int chr = -1;

				while( (chr = in.read()) != -1)
				{
					scoreData += (char) chr;
				}	
				
			}
			
			parseScores();
			
		}
		catch(Exception e) { state = 2; e.printStackTrace();}
		finally
		{
			try
			{
				if(in != null) in.close();
				if(conn != null) conn.close();
			}
			catch(Exception e){}
		}
	}
	
	// entries are separated by "~~"; the entry count follows the '{'
	private void parseScores()
	{
		try
		{
			// The count is the text from the first "{" to the end. For example, "Ann 90~~Bob
			// 75~~{2" gives scoreCount 2 and scores "Ann 90" and "Bob 75". The trailing "{2" holds
			// no separator, which ends the loop.
			scoreCount = Integer.parseInt(scoreData.substring(scoreData.indexOf('{') + 1, scoreData.length()));
			
			scores = new String[scoreCount];
			
			int i = 0;
			
			while(scoreData.indexOf("~~") != -1)
			{
				scores[i] = scoreData.substring(0, scoreData.indexOf("~~"));
				scoreData = scoreData.substring(scoreData.indexOf("~~") + 2);
				
				// shown once the last entry is in
				if(i == scoreCount - 1)
				{
					state = 28;
					midlet.display.setCurrent(this);
				}
				
				// i stops at the last slot, so extra entries overwrite it instead of running past
				// the array. A non-numeric count throws, and the catch returns the screen to the
				// main menu.
				if(i < (scoreCount - 1))
				{
					i++;
				}
			}
			
		}
		catch(Exception e) { state = 2; e.printStackTrace(); }
	}
	
	/**
	 * Runs on fire/5, or on the left soft key or "*" outside states 13 and 29. It leaves the
	 * intro, opens the chosen menu entry, starts play from the story, or returns to the main menu
	 * from the text and score screens.
	 */
	private void confirmSelection()
	{
		switch(state)
		{
		case 1:
			
			state = 2;
			
			break;
			
		case 2:
			
			// main menu entries map to states 10..15
			state = selection + 10;
			
			break;
			
		case 3:
			
			// pause menu entries map to states 20..23
			state = selection + 20;
			
			break;
			
		// Leaving the story starts a fresh game through state 40 and rewinds the story for its
		// next showing.
		case 10:
			
			state = 40;
			
			storyScroll = 0;
			
			break;
			
		case 11:
			
			state = 2;
			
			break;
			
		case 12:
			
			state = 2;
			
			break;
			
		case 14:
			
			state = 2;
			
			break;
			
		case 28:
			
			state = 2;
			
			break;
			
		case 60:
			
			// Records the score with the chosen country and saves name, email and country joined
			// by "::" as the stored player data. Then it sends the score through the points form,
			// with the timer in submit mode, or returns to the main menu, depending on the flag
			// set at the submit prompt.
			midlet.submitScoreForm.country = countries[countryIndex][countryChoice];
			
			midlet.submitScoreForm.insertScore();
			midlet.highScores.savedData = midlet.submitScoreForm.name + "::" + midlet.submitScoreForm.email + "::" + midlet.submitScoreForm.country + "::";
			midlet.highScores.save();
			
			if(midlet.submitScoreForm.submitted)
			{
				midlet.timerTask.state = GameTimerTask.SUBMIT_SCORE;
				midlet.submitPointsForm.prepareSubmission(midlet.submitScoreForm.score, midlet.submitScoreForm.name);
				midlet.display.setCurrent(midlet.submitPointsForm); 
			}
			else state = 2;
			
		default:
			
		}
	}
	
	/**
	 * Only requests a repaint; paint runs later on the UI thread.
	 */
	public final void refresh()
	{
		repaint();
	}
}
