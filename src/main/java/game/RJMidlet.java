/*
 * Runs the MIDlet's lifecycle. The first startApp call builds a configuration table, passes it to
 * VservManager and calls showAtStart. Later startApp calls go to startMainApp, which puts the
 * canvas on the display once constructorMainApp has created the canvas and menu. pauseApp stops
 * whichever game loop was registered through setGame.
 */
package game;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameLoop;
import unnamed.MenuController;

public class RJMidlet extends MIDlet
{
	private GameLoop game;

	/**
	 * Ссылка на меню
	 */
	private MenuController menu;

	/**
	 * Ссылка на Canvas
	 */
	private GameCanvas canvas;
    static Hashtable configHashTable;
    /**
     * Static, so the showAtStart branch runs only on the first startApp call after the class
     * loads.
     */
    static boolean isStartInstanceRunning = false;
    
    public void startMainApp()
    {
        // Until constructorMainApp has run, menu is null and resuming changes nothing on the
        // display.
        if(menu != null)
        {
            Display display = Display.getDisplay(this);
            display.setCurrent(canvas);
        }
    }
    
	public void setGame(GameLoop l)
	{
		game = l;
	}

	public void pauseApp()
	{
        if(game != null)
            game.stopGame();
	}

	public void destroyApp(boolean unconditional)
	{
	}

	public void constructorMainApp()
	{
		game = null;

		menu = null;

		canvas = null;

		canvas = new GameCanvas(this);
		menu = new MenuController(this, canvas);
	}

    	protected void startApp() {
		if(!isStartInstanceRunning) {
			isStartInstanceRunning = true;
			configHashTable = new Hashtable(); 
			
			configHashTable.put("showAt", "both");
			configHashTable.put("appId", "YOUR_APP_ID");
			configHashTable.put("viewMandatory", "true");
		    VservManager vservManager = new VservManager(this, configHashTable);
		    vservManager.showAtStart();
		}	
		else {
			startMainApp();
		}
    	}
}
