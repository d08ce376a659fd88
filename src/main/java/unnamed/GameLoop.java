/*
 * Runs the runner game on its own thread. The game state (position, speed, score, timers) lives in
 * static fields, so the static drawing methods can read it directly. run initialises once and then
 * loops, checking input every 50 ms, the road animation every 300 ms, a movement tick every
 * tickDelay ms and a speed change every second. It redraws into the canvas buffer and flushes
 * after each tick. The player drifts by speed and left/right keys push back; leaving a band around
 * the centre ends the game. stopGame and showGameOver hand control back to MenuController, and
 * resumeGame loads images, starts the thread if needed and sets running.
 */
package unnamed;

import game.RJMidlet;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameLoop extends Thread
{
	static
	{
		new Random(System.currentTimeMillis());
	}

	/**
	 * Счетчик анимации (для дорожного покрытия)
	 */
	private static int animFrame = 0;

	/**
	 * Время обновления анимации
	 */
	private static long lastAnimTime;

	/**
	 * Время последней обработки ввода
	 */
	private static long lastUpdateTime;

	/**
	 * Координата персонажа
	 */
	private static int playerX;

	/**
	 * Кадр анимации игрового персонажа
	 */
	private static int playerFrame = 0;

	/**
	 * Скорость "бега" персонажа
	 */
	private static int speed;

	/**
	 * Время между игровыми итерациями
	 */
	private static int tickDelay;

	/**
	 * Набранные очки
	 */
	private static int score;

	/**
	 * Время обновления игрового состояния
	 */
	private static long lastMoveTime;

	/**
	 * Игровой счетчик (для набора очков)
	 */
	private static int tickCount;
	private static int subTick;

	/**
	 * Время обновления скорости
	 */
	private static long lastSpeedTime;

	/**
	 * Ссылка на Canvas
	 */
	private static GameCanvas canvas;
	private int startValue;

	/**
	 * Ссылка на меню
	 */
	private MenuController menu = null;

	/**
	 * Ссылка на Midlet
	 */
	private RJMidlet midlet = null;

	/**
	 * Флаг движения
	 */
	private boolean running = true;

	/**
	 * Состояние управления с клавиатуры
	 */
	public static int mode = 2;

	/**
	 * Пункты сообщений (например, о наборе рекорда)
	 */
	private static String[] messageLines = new String[10];

	/**
	 * Флаг побитого рекорда
	 */
	private static boolean newRecord = false;

	/**
	 * Параметр для анимации
	 */
	private static int shakeDir = 1;    

	public GameLoop(RJMidlet midlet, MenuController m, GameCanvas c)
	{
		menu = m;
		this.midlet = midlet;
		canvas = c;
		running = true;
	}

    public final void run()
    {
        // Runs once per thread, so state is reset only when a new GameLoop is started.
        initGame(startValue);
        Thread.yield();
        paintCanvas();
        drawFrame();
        // The header is drawn only here and on resume; drawFrame repaints the area below it.
        drawHeader(GameCanvas.getBufferGraphics());
        flushScreen();
    
        // The outer loop keeps the thread alive while paused, because a Thread can be started only
        // once. resumeGame just sets running again.
        while (true)
        {
            Thread.yield();
    
            while (running)
            {
                long time = System.currentTimeMillis();
                if (time - lastUpdateTime >= 50L)
                {
                    handleInput();
                    lastUpdateTime = time;
                }
    
                // handleInput may have called stopGame. continue then re-tests running and leaves
                // the inner loop without advancing the game.
                if (!running)
                    continue;
                
                boolean isRedrawNeeded = false;
    
                if (time - lastAnimTime > 300L)
                {
                    lastAnimTime = time;
                    animFrame = ((animFrame + 1) % GameAssets.roadImages.length);
                }
        
                // Movement tick: advance the player frame, move by speed and count toward the next
                // point.
                if (time - lastMoveTime > tickDelay)
                {
                    subTick += 1;
                    lastMoveTime = time;
                    playerFrame = ((playerFrame + 1) % GameAssets.playerImages.length);
                    subTick = 0;
                    // At tickDelay 40 the move is halved with truncation toward zero: speed 3
                    // moves 1 pixel and -3 moves -1.
                    playerX += adjustForSpeed(speed);
                    tickCount += 1;
        
                    // One point every 10 ticks at 80 ms (about 800 ms) or every 15 ticks at 40 ms
                    // (about 600 ms).
                    if ((((tickCount % 10 == 0) && (tickDelay == 80)) || ((tickCount % 15 == 0) && (tickDelay == 40))) && (tickCount != 0))
                    {
                        score += 1;
                        tickCount = 0;
                    }
        
                    // This is checked on every tick, so while score sits at a nonzero multiple of
                    // 10, speedStep climbs one per tick up to the cap of 4.
                    if ((score % 10 == 0) && (score != 0) && (speedStep < 4))
                        speedStep += 1;
        
                    isRedrawNeeded = true;

                    // With width 128 the centre is 64, so the game ends at playerX <= 24 or >=
                    // 104.
                    if ((playerX <= canvas.getWidth() / 2 - 40) || (playerX >= canvas.getWidth() / 2 + 40))
                    {
                        showGameOver(score);
                        // Leaves the inner loop; the outer loop then only yields until resumeGame
                        // sets running again.
                        break;
                    }
                }
            
                // Once per second, speed grows away from zero by speedStep in its current
                // direction. For example, 3 becomes 4 with step 1. A speed of exactly 0 counts as
                // non-positive and goes negative.
                if (time - lastSpeedTime > 1000L)
                {
                    lastSpeedTime = time;
    
                    if (speed > 0)
                    {
                        speed += speedStep;
                    }
                    else
                    {
                        speed -= speedStep;
                    }
                }
    
                if (isRedrawNeeded)
                {
                    drawFrame();
                    flushScreen(); 
                }           
     
                Thread.yield();
    
                // pauseApp calls stopGame, which clears running and shows the pause menu.
                if (!canvas.isShown())
                    midlet.pauseApp();
            }
        }
    }

	/**
	 * Возврат подобранной скорости уровня
	 */
	private int adjustForSpeed(int value)
	{
		return tickDelay == 80 ? value : value / 2;
	}

	/**
	 * Инициализация игровых переменных
	 */
	private void initGame(int startValue)
	{
		// All timers start at now, so each periodic action first fires a full period later. The
		// starting speed of 3 drifts the player right.
		long time = System.currentTimeMillis();

		lastAnimTime = time;
		lastMoveTime = time;
		tickDelay = 80;
		lastUpdateTime = time;
		lastSpeedTime = time;
		speed = 3;
		speedStep = 1;
		score = 0;
		tickCount = 0;
		subTick = 0;
		playerX = canvas.getWidth() / 2;
	}

	/**
	 * Проверка нажатий клавиш
	 */
	public final void handleInput()
	{
        // Code 8 (the * key) stops the game from any mode.
        switch (canvas.keyAction)
		{
			case 8:
				// выход
				stopGame();
				return;
			default:
				break;
		}

        // Mode 1 returns for every key, so input has no effect there.
        if (mode == 1)
		{
            switch (canvas.keyAction)
			{
    			case 0:
    			case 1:
    			case 2:
    			case 3:
    			case 4:
    				return;
    			default:
    		        return;
    		}
        }
        else
		if (mode == 2)
		{
            switch (canvas.keyAction)
    		{
        		case 0:
        			// The limit is checked before adding, so speed can pass 7: 6 plus a step of 4
        			// gives 10.
        			if (speed < 7){
        				speed += speedStep;
        			}
        			break;
        		case 2:
        			if (speed > -7){
        				speed -= speedStep;
        			}
        			break;
                case 1:
                case 3:
        		case 4:
        		case 5:
        		case 6:
        		case 7:
        			break;
        		// Codes with no case here, including -1 for no key, return before tickDelay is
        		// recomputed.
        		default:
        	        return;
    		}

    		// Speeds beyond ±2 switch to the 40 ms tick. A held key keeps acting every 50 ms
    		// because keyAction stays set until release.
    		if (Math.abs(speed) > 2){
    			tickDelay = 40;
    		}else{
    			tickDelay = 80;
            }
            return;
        }
    }

	/**
	 * Отрисовка фона
	 */
	public static final void drawDecor(Graphics g)
	{
       	// The lower backdrop sits just below the header image's height; the current road frame is
       	// anchored to the bottom edge.
       	g.drawImage(GameAssets.backImages[1], canvas.getWidth() / 2, GameAssets.backImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
	    g.drawImage(GameAssets.roadImages[animFrame], canvas.getWidth() / 2, canvas.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
	}

	/**
	 * Отрисовка верхнего фона
	 */
	public static final void drawHeader(Graphics g)
	{
    	g.drawImage(GameAssets.backImages[0], canvas.getWidth() / 2, 0, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Отрисовка персонажа
	 */
	public static final void drawPlayer(Graphics g)
	{
       	g.drawImage(GameAssets.playerImages[playerFrame], playerX, 124, Graphics.HCENTER | Graphics.BOTTOM);
	}

	/**
	 * Заливка фона
	 */
	public final void paintCanvas()
	{
		Graphics g = GameCanvas.getBufferGraphics();

		//Заливка фона
		canvas.paintBackground(g);
	}

	/**
	 * Отрисовка игрового кадра
	 */
	public final void drawFrame()
	{
		Graphics g = GameCanvas.getBufferGraphics();

		//Фон
		drawDecor(g);
        
		//Персонаж
		drawPlayer(g);
        
		//Счет
		drawScore(g);
	}

	/**
	 * Отрисовка (вывод на экран)
	 */
	public static final void flushScreen()
	{
        // serviceRepaints blocks until paint has copied the buffer, so the next drawing cannot
        // overlap the copy.
        canvas.repaint();
        canvas.serviceRepaints();
	}

	/**
	 * Отрисовка панели с рамкой
	 */
	public static final void drawPanel(Graphics g, int x, int y, int w, int h)
	{
		g.setColor(0x511F02);
		g.fillRect(x, y, w, h);
		g.setColor(0x888888);
		g.drawRect(x, y, w, h);
		g.setColor(0xFFFFFF);
		// The white top and left edges over the grey border give the panel a raised look.
		g.drawLine(x, y, x + w, y);
		g.drawLine(x, y, x, y + h);
	}

	/**
	 * Отрисовка строк текста по центру экрана
	 */
	public static final void drawLines(Graphics g, String[] l)
	{
		// Line i is centred at 64 - (n/2)*dh + i*(dh+1) + dh/2, where n/2 uses integer division.
		// For example, n = 10 and dh = 8 gives centres starting at 28 and spaced 9 apart.
		int dh = TextRenderer.getLineHeight();
		for (int i = 0; i < l.length; i++)
		    TextRenderer.drawText(g, l[i], 64, 64 - l.length / 2 * dh + i * (dh + 1) + dh / 2, Graphics.HCENTER | Graphics.VCENTER);
	}

	public static final void drawScore(Graphics g)
	{
        String str = "PASSED: " + score + " М.";
		// The width assumes every character is the same fixed width. The panel starts 8 pixels
		// left of the text and is 14 pixels wider and taller than it.
		int w = str.length() * TextRenderer.getCharWidth();
        
		int x = 64 - w / 2 - 1;
		drawPanel(g, x - 8, 2, w + 14, TextRenderer.getLineHeight() + 14);
   	    TextRenderer.drawText(g, str, x, 10, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Останавливает игру
	 */
	public final void stopGame()
	{
		// Clearing running first makes the game thread's inner loop exit. Game images are freed
		// and collected before menu images load, so both sets are not held at once.
		running = false;
		drawLoading(GameCanvas.getBufferGraphics());
		GameAssets.getInstance().unloadGameImages();
        System.gc();
		GameAssets.getInstance().loadMenuImages();
        showPauseMenu();
	}
    
	/**
	 * Amount added to speed by each key press and each second; it rises from 1 to at most 4.
	 */
	private static int speedStep;

	/**
	 * Отображение окончания игры и возврат в меню
	 */
	private void showGameOver(int finalScore)
	{
		newRecord = false;

		running = false;

        // The screen waits for code 4 (fire), so a stale code must not skip it at once.
        canvas.clearKeyAction();
		Graphics g = GameCanvas.getBufferGraphics();
		
        GameAssets.getInstance().stopMusic();
		messageLines[0] = "";
		messageLines[1] = " ";
		messageLines[3] = "";
		messageLines[5] = "GAME OVER.";
		
        // A new record replaces the GAME OVER line and saves the score; otherwise the stored
        // record is shown.
        if (menu.getScore() < finalScore)
		{
			messageLines[5] = "";
			menu.setScore(finalScore);
			newRecord = true;
		}
		else
		{
			messageLines[3] = "RECORD: " + menu.getScore() + " М.";
		}

		messageLines[2] = "";
		messageLines[4] = "";
		messageLines[6] = "";
		messageLines[7] = "";
		messageLines[8] = "ZABULDIGA PASSED";
		messageLines[9] = finalScore + " М.";

		long lastShakeTime = System.currentTimeMillis() - 180L;

		// This wait runs on the game thread and reads keyAction directly, because the canvas has
		// no menu set during play.
		while (canvas.keyAction != 4)
		{
			drawScene(g);
			flushScreen();

			if (System.currentTimeMillis() - lastShakeTime > 180L)
			{
				// Flips between +1 and -1 every 180 ms, so the record image wobbles by one pixel.
				shakeDir = -shakeDir;
				lastShakeTime = System.currentTimeMillis();
			}
            
			Thread.yield();

			// If backImages has been cleared, the wait ends without going back to the menu.
			if (GameAssets.backImages == null)
				return;
		}

		drawLoading(GameCanvas.getBufferGraphics());
		GameAssets.getInstance().unloadGameImages();
        System.gc();
		GameAssets.getInstance().loadMenuImages();                    
        menu.returnToMenu(finalScore);
	}

	/**
	 * Отрисовка экрана окончания игры
	 */
	public static final void drawScene(Graphics g)
	{
		drawHeader(g);
		drawDecor(g);

		// The losing image is drawn on the side where the player left the band, with its edge at
		// playerX.
		if (playerX < canvas.getWidth() / 2)
    		g.drawImage(GameAssets.looseImages[0], playerX, 124, Graphics.RIGHT | Graphics.BOTTOM);
		else
		    g.drawImage(GameAssets.looseImages[1], playerX, 124, Graphics.LEFT | Graphics.BOTTOM);
        
		if (newRecord)
		    g.drawImage(GameAssets.recordImages[0], canvas.getWidth() / 2 + shakeDir, canvas.getHeight() / 2 + shakeDir, Graphics.HCENTER | Graphics.VCENTER);
        
		drawLines(g, messageLines);
	}

	/**
	 * Вызов меню паузы
	 */
	private void showPauseMenu()
	{
		menu.showPauseMenu();	
    }

	public static final void drawLoading(Graphics g)
	{
		canvas.paintBackground(g);
		g.setColor(0x511F02);
		TextRenderer.drawText(g, "LOADING...", canvas.getWidth() / 2, canvas.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		flushScreen();
	}

	/**
	 * Загрузка ресурсов и старт игры
	 */
	public final void resumeGame()
	{
		drawLoading(GameCanvas.getBufferGraphics());

        // GameCanvas.menu is static, so clearing it stops key forwarding to the menu everywhere.
        canvas.setMenu(null);
		flushScreen();        
		GameAssets.getInstance().loadGameImages();

		// A Thread can be started only once; after the first call the thread is still alive in its
		// outer loop.
		if (!isAlive())
            start();

        // When resuming a stopped game, the buffer holds the loading screen, so the current state
        // is redrawn.
        if (!running)
		{
			paintCanvas();
            drawFrame();
	        drawHeader(GameCanvas.getBufferGraphics());
			flushScreen();
		}

		running = true;
		// Clearing the key code stops the menu's selecting key from being read as game input.
		canvas.clearKeyAction();
        flushScreen();
	}
}
