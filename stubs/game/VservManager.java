/*
 * Stand-in for the ad SDK's VservManager, which can't be had here. It shows no ad: it only
 * hands the MIDlet back its start and end, the way the SDK does once its ad screens are done.
 */
package game;

import java.util.Hashtable;

public class VservManager
{
	private RJMidlet midlet;

	public VservManager(RJMidlet midlet, Hashtable config)
	{
		this.midlet = midlet;
	}

	/**
	 * Builds the MIDlet's canvas and menu and shows them.
	 */
	public void showAtStart()
	{
		midlet.constructorMainApp();
		midlet.startMainApp();
	}

	/**
	 * Called on exit, after destroyApp(true): ends the MIDlet.
	 */
	public void showAtEnd()
	{
		midlet.notifyDestroyed();
	}
}
