/*
 * Canvas that shows a fixed 128x128 offscreen image, centred on the real screen, and turns key
 * presses into small action codes. The game loop and the menu draw into the shared static buffer
 * through getBufferGraphics, then request a repaint that copies it here. Key presses are stored in
 * keyAction and also passed to whichever MenuController is set. While a game runs, the menu is set
 * to null and the game loop polls keyAction instead.
 */
package unnamed;

import game.RJMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
{
	public int keyAction = -1;

	/**
	 * Buffer for the canvas.
	 */
	private static Image buffer;

	/**
	 * Реальные размеры экрана.
	 */
	private int width;
	private int height;

	/**
	 * Ссылка на меню.
	 */
	private static MenuController menu = null;

    /**
     * Флаг рисования
     */
	private boolean firstPaint;
	private boolean painting = false;

    static
	{
		// One buffer for all instances, sized to match the 128 that getWidth and getHeight report.
		buffer = Image.createImage(128, 128);
	}

    public GameCanvas(RJMidlet midlet)
    {
		setFullScreenMode(true);

		// super is used because this class's own getWidth/getHeight always return 128; these
		// fields keep the real screen size for centring.
		width = super.getWidth();
		height = super.getHeight();
        firstPaint = true;
	}

	public final MenuController getMenu()
	{
		return menu;
	}

	public final void setMenu(MenuController l)
	{
		menu = l;
	}

	public final int getHeight()
	{
		return 128;
	}

	public final int getWidth()
	{
		return 128;
	}

   /**
    * Заливка фона
    */
    public final void paintBackground(Graphics g)
    {
		g.setColor(0x511F02);
		// Fills past the real width and far below it, so on a real screen the whole area gets the
		// colour; on the 128x128 buffer the excess is clipped.
		g.fillRect(0, 0, super.getWidth() + 50, 480);
	}

	/**
	 * Возвращает графический контекст оффскрин-буфера.
	 */
	public static final Graphics getBufferGraphics()
	{
	    return buffer.getGraphics();
	}

    private void setupClip(Graphics g)
	{
		// Skips setting up the clip while the painting flag is already set.
		if (painting)
			return;

		int screenH = getHeight();
		int screenW = getWidth();

		// Centres the 128 square. For example, on a 240x320 screen x = 120 - 64 = 56 and y = 160 -
		// 64 = 96.
		int x = width / 2 - screenW / 2;
		int y = height / 2 - screenH / 2;

		// A screen more than 4 pixels narrower (or shorter) than 128 is drawn from the edge rather
		// than at a negative offset.
		if (width + 4 < screenW)
			x = 0;
		if (height + 4 < screenH)
			y = 0;

		g.setClip(x, y, screenW, screenH);
        g.translate(x, y);
	}

    public final void paint(Graphics g)
    {
        // The first paint fills the whole real screen before clipping, so the borders around the
        // centred square get the background colour.
        if (firstPaint)
        {
            paintBackground(g);
            firstPaint = false;
        }

        try
        {
            setupClip(g);
            painting = true;
            
            if (buffer == null)
                return;

		    g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);		    
        }
        catch(Exception e)
		{
			e.printStackTrace();
		}
        
        painting = false;
	}

	public final void clearKeyAction(){
		keyAction = -1;
	}

    /**
     * Codes set here: 0 right, 1 up, 2 left, 3 down, 4 fire; keypad 2/4/6/8/5 give the same codes.
     * Keys 1 and 7 give 6, keys 3 and 9 give 5, keys 0 and # give 7, and * gives 8.
     */
    public final void keyPressed(int keyVal){
        //Флаг: клавиша не соответствует игровому действию
		boolean isNotGameAction = false;
		//определяем игровое действие соответствующее нажатию клавиши
        switch (getGameAction(keyVal))
		{
            case UP:
                //user is trying to go up
                keyAction = 1;
                break;
            case LEFT:
                //user is trying to go left
                keyAction = 2;
                break;
            case RIGHT:
                //user is trying to go right
                keyAction = 0;
                break;
            case DOWN:
                //user is trying to go down
                keyAction = 3;
                break;
            case FIRE:
                //fire was pressed
                keyAction = 4;
                break;
            default:
                isNotGameAction = true;
                break;
        }

		// The keypad numbers are checked only when the key maps to no game action. A key matching
		// neither switch leaves keyAction at its previous value.
		if (isNotGameAction)
		{
			switch (keyVal)
			{
				case KEY_NUM1:
				case KEY_NUM7:
					keyAction = 6;
					break;
				case KEY_NUM3:
				case KEY_NUM9:
					keyAction = 5;
					break;
				case KEY_NUM2:
					keyAction = 1;
					break;
				case KEY_NUM4:
					keyAction = 2;
					break;
				case KEY_NUM6:
					keyAction = 0;
					break;
				case KEY_NUM8:
					keyAction = 3;
					break;
				case KEY_NUM5:
					keyAction = 4;
					break;
				case KEY_NUM0:
				case KEY_POUND:
					keyAction = 7;
					break;
                case KEY_STAR:
					keyAction = 8;
					break;
				default:
					break;
			}
		}

		// The menu receives the code on every press. GameLoop.resumeGame sets the menu to null, so
		// during play keys reach only the polling loop.
		if (menu != null)
			menu.handleKey(keyAction);
	}

	public final void keyReleased(int keyVal)
	{
		// Clearing on release stops the game loop's 50 ms polling from repeating an action after
		// the key is let go.
		keyAction = -1;
	}
}
