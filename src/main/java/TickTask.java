/*
 * Timer callback that, depending on phase, repaints the main canvas, advances the bowling game or
 * ticks the points-submission form; any other phase does nothing.
 */
import java.util.TimerTask;

public final class TickTask extends TimerTask 
{
	ToiletBowlin midlet;
	int phase;
	
	public TickTask(ToiletBowlin midlet)
	{
		this.midlet = midlet;
	}
	
	public final void run()
	{
		switch(phase)
		{
		case 0:
			
			midlet.mainCanvas.repaint();
			
			break;
			
		case 1:
			
			midlet.bowling.updateGame();
			
			break;
			
		case 3:
			
			midlet.submitPointsForm.tick();
			
			break;
		}
	}

}
