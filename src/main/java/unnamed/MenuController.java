package unnamed;

import game.RJMidlet;
import game.VservManager;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives the menus on the shared canvas. screenState picks how to draw (0 list, 1 text page, 3
 * logo). screenKind picks the key handler: 0 main menu, 1 pause menu, 2 help pages, 3 options, 6
 * best result.
 */
public final class MenuController implements Runnable
{
	/**
	 * Ссылка на игровое ядро
	 */
	private GameLoop game;

	/**
	 * Флаг паузы игры
	 */
	private boolean paused;

	/**
	 * Флаг, разрешающий использование программного аудио
	 */
	private static boolean soundOn = true;

	/**
	 * Состояние меню: 0 - меню; 1 - текстовый экран; 3 - экран логотипа;
	 */
	private int screenState;

	/**
	 * Пункты текущего списка
	 */
	private String[] lines;
	private String[] pageLines; //строки текста страницы
	private int lineIndex; //текущий пункт списка выбора
	private int screenKind; //тип экрана меню

	/**
	 * Ссылка на Midlet
	 */
	private RJMidlet midlet;

	/**
	 * Ссылка на Canvas
	 */
	private GameCanvas canvas;

	/**
	 * Главная нить
	 */
	private Thread thread;

	/**
	 * Класс сохраняемых данных
	 */
	private ScoreStore saveData;

	/**
	 * Текущая страница
	 */
	private int pageIndex;

	/**
	 * Таймер
	 */
	private long startTime = System.currentTimeMillis();

	private boolean running = true;
	static Hashtable configHashTable;
    
	/**
	 * Инициализация экземпляра класса
	 */
	public MenuController(RJMidlet r, GameCanvas c)
	{
		paused = false;
		screenState = 3;
		pageLines = null;
		game = null;
		lineIndex = 0;
		midlet = null;
		canvas = null;
		thread = null;

        canvas = c;
		canvas.setMenu(this);

        GameAssets.getInstance().loadMenuImages();    

		try
		{
			// If the store cannot be opened, soundOn keeps its default of true.
			saveData = new ScoreStore();
			soundOn = saveData.soundEnabled;
		}
		catch (Exception ex)
		{
		}

		if (soundOn)
			GameAssets.getInstance().playMusic();

		// The thread shows the logo for 2.5 s, and keys are ignored until it switches to the main
		// menu.
		thread = new Thread(this);
		thread.start();

		midlet = r;
	}

	/**
	 * Отображение страниц с текстом
	 */
	public final void showPage()
	{
		String[] pageLabels = null;
		
		// Only pages 0 to 2 are set up; handleHelpPageKey never moves pageIndex past 2.
		switch(pageIndex)
		{
			case 0: //инфо-панель
			    pageLabels = GameAssets.nextText;
			    pageLines = GameAssets.storyText;
				break;
			case 1:
				pageLabels = GameAssets.nextText;
				pageLines = GameAssets.tipText;
				break;
			case 2: //информационная панель; информация о игре
				pageLabels = GameAssets.menuText;
				pageLines = GameAssets.aboutText;
				break;
			default:
				break;
		}
        
		// setLines resets screenState to 0, so the text state has to be set after it.
		setLines(pageLabels, 2);
		screenState = 1;
		repaintScreen();
	}

	/**
	 * Показывает состояние звука
	 */
	private void showSoundMessage()
	{
		// The label is written into the shared GameAssets.optionLabels array, so every other user
		// of that array sees the change too.
		String[] messageLabel = GameAssets.optionLabels;

		if (soundOn){
			messageLabel[0] = "ЗВУК ВКЛЮЧЕН";
		}else{
			messageLabel[0] = "ЗВУК ВЫКЛЮЧЕН";
		}
		setLines(messageLabel, 3);
	}

	/**
	 * Возвращает высоту экрана
	 */
	public final int getScreenHeight()
	{
		// Fixed to the 128x128 offscreen buffer, not the real display size.
		return 128;
	}

	/**
	 * Возвращает ширину экрана
	 */
	public final int getScreenWidth()
	{
		return 128;
	}

	/**
	 * Считывает данные из хранилища и отображает их на экране
	 */
	private void showResult()
	{
		pageLines = new String[3];
		pageLines[0] = "BEST RESULT";
		pageLines[1] = " ";

    	try
		{
            // pageLines[2] is filled only if reading the score succeeds.
            pageLines[2] = "PASSED: " + saveData.score + " М.";
		}
		catch (Exception ex)
		{
		}
        
		setLines(GameAssets.menuText, 6);
		screenState = 1;
		repaintScreen();
	}

	/**
	 * Отображает главное меню
	 */
	public final void showMainMenu()
	{
		setLines(GameAssets.mainMenuLabels, 0);
	}

	/**
	 * Возвращает в главное меню
	 */
	public final void returnToMenu(int score)
	{
        // Keys are routed back to the menu, since the game clears this while it runs. The key that
        // closed the game-over screen is dropped so it does not select a menu item.
        canvas.setMenu(this);
		paused = false;

		if (soundOn)
			GameAssets.getInstance().playMusic();

		showMainMenu();
		repaintScreen();
		canvas.clearKeyAction();
	}

	/**
	 * Возвращает очки
	 */
	public final int getScore()
	{
		return saveData.score;
	}

	/**
	 * Заполняет используемое хранилище данных
	 */
	public final void setScore(int scoreVal)
	{
		try
		{
			saveData.score = scoreVal;
			saveData.saveRecord();
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Вызывает меню паузы
	 */
	public final void showPauseMenu()
	{
		canvas.setMenu(this);
		// paused makes the options and text screens return here instead of to the main menu.
		paused = true;
		setLines(GameAssets.pauseMenuLabels, 1);
	}

	/**
	 * Заполняет список меню новыми значениями
	 */
	private void setLines(String[] menuArray, int kind)
	{
		screenState = 0;
		lines = menuArray;
		lineIndex = 0;
		screenKind = kind;
		repaintScreen();
	}

	/**
	 * Перерисовка экрана у меню
	 */
	public final void repaintScreen()
	{
		// Everything is drawn into the offscreen buffer; canvas.paint only copies it.
		Graphics g = GameCanvas.getBufferGraphics();

		switch(screenState)
		{
			case 0: //главное меню
				drawMenu(g);
				break;
			case 1: //текстовый экран
				drawPage(g);
				break;
			case 3: //логотип
				g.drawImage(GameAssets.getInstance().getLogoImage(0), getScreenWidth() / 2, getScreenHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
				break;
			default:
				break;
		}

		canvas.repaint();
	}

	/**
	 * Функция обработки нажатий клавиш
	 */
	public final void handleKey(int keyVal)
	{
		// Keys are ignored while the logo timer runs.
		if (running)
			return;

		switch (screenState)
		{
			case 0://меню
    		    handleMenuKey(keyVal);
				break;
			case 1:// текстовый экран
    		    handleTextScreenKey(keyVal);
				break;
			default:
				break;
		}
        
		// Starting or resuming the game sets the canvas menu to null. In that case no repaint
		// happens, so the menu does not draw over the game.
		if (canvas.getMenu() != null)
			repaintScreen();
	}

	/**
	 * Отрисовка меню
	 */
	private void drawMenu(Graphics g)
	{
		g.setColor(0x511F02);
		g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
		g.drawImage(GameAssets.getInstance().getLogoImage(1), getScreenWidth() / 2, getScreenHeight()/2, Graphics.HCENTER | Graphics.VCENTER);

		g.setColor(0);

		Image menuImage = null;

		int labelIndex = 0;
		// The selected line is looked up in GameAssets.labels, and the same index picks its button
		// image. With no match or no image, the text is drawn in angle brackets instead.
		for (labelIndex = 0; labelIndex < GameAssets.labels.length; labelIndex++){
            if (lines[lineIndex].equals(GameAssets.labels[labelIndex])){
    			break;
            }
		}
			
		if (labelIndex < GameAssets.labels.length){
			menuImage = GameAssets.buttonImages[labelIndex];
		}

		if (menuImage == null)
		{
		    TextRenderer.drawText(g, "<" + lines[lineIndex] + ">", getScreenWidth() / 2, getScreenHeight() - 10, Graphics.HCENTER | Graphics.VCENTER);
			return;
		}

		g.setColor(0);
		g.fillRect(0, canvas.getHeight() - menuImage.getHeight(), canvas.getWidth(), menuImage.getHeight());
		g.drawImage(menuImage, canvas.getWidth() / 2, canvas.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
	}

	/**
	 * Рисование текстовых страниц
	 */
	private void drawPage(Graphics g)
	{
		g.setColor(0x511F02);
		g.fillRect(0, 0, getScreenWidth(),getScreenHeight());

		g.setColor(0);

		int h = TextRenderer.getLineHeight();

		GameLoop.drawLines(g, pageLines);

		String str = lines[lineIndex];

		// Brackets show that the choice can be cycled; a single choice is shown plain.
		if (lines.length > 1){
			str = "<" + str + ">";
		}

		int y = getScreenHeight() - h;
		TextRenderer.drawText(g, str, getScreenWidth() / 2, y, Graphics.HCENTER | Graphics.VCENTER);
	}
    
	/**
	 * Обработка нажатий в меню
	 */
	private void handleMenuKey(int keyVal)
	{
		// keyVal is a GameCanvas keyAction code: 0 right, 2 left, 4 fire.
		switch (screenKind) //выбор экрана
		{
			case 1: //меню паузы
				handlePauseMenuKey(keyVal);
				break;
			case 0: //главное меню
				handleMainMenuKey(keyVal);
				break;
			case 3: //настройки
				handleOptionsKey(keyVal);
				break;
			default:
				break;
		}
	}

	/**
	 * Обработка нажатий на текстовых экранах
	 */
	private void handleTextScreenKey(int keyVal)
	{
		switch (screenKind) //выбор экрана
		{
			case 2: //страницы справки
				handleHelpPageKey(keyVal);
				break;
			case 6: //лучший результат
				handleBestResultKey(keyVal);
				break;
			default:
				break;
		}
	}

	/**
	 * Обработчик нажатий на экране настроек
	 */
	private void handleOptionsKey(int keyVal)
	{
		if (moveCursor(keyVal)) //движение по пунтам списка
		    return;
		
		switch (keyVal)
		{
			case 4: //выбор нужного действия
				switch (lineIndex) //действие: включение и выключение звука
				{
					case 0:
					    soundOn = !soundOn;                    
                        try
                        {
                            // If saving fails, the error is ignored and the toggle is kept only in
                            // memory.
                            saveData.soundEnabled = soundOn;
                            saveData.saveRecord();
                        }
                        catch (Exception ex)
                        {
                        }
						showSoundMessage();

						if (soundOn)
							GameAssets.getInstance().playMusic();
						else
							GameAssets.getInstance().stopMusic();

						break;
					case 2: //действие: выход из меню
						if (!paused)
							showMainMenu();
						else
							showPauseMenu();
						break;
						
                    case 1: //действие: сброс рекорда
						try
                        {
                            saveData.resetScores();
						}
						catch (Exception ex)
                        {
                        }
                        break;
                        
					default:
						break;
				}

			default:
				break;
		}
	}

	/**
	 * Обработчик нажатий в меню паузы
	 */
	private void handlePauseMenuKey(int keyVal)
	{
        //перемещение по пунтам списка; курсор назад; движение вперед
		if (moveCursor(keyVal))
		    return;
		
		switch (keyVal)
		{
			case 4: //выбор нужного действия
				switch (lineIndex) //действие
				{
					case 0: //продолжение игры
						GameLoop.drawLoading(GameCanvas.getBufferGraphics());
						canvas.repaint();
						GameAssets.getInstance().unloadMenuImages();
						game.resumeGame();
						break;
					case 1: //начало игры
						startGame();
						break;

					case 2: //переходы на информационные экраны
						pageIndex = 0;
						showPage();
						break;
					case 3:
						showResult();
						break;
					case 4: //звук
						showSoundMessage();						
						break;
					case 5: //выход и показ рекламы
                        try
                        {
                            saveData.close();
                        }
						catch (Exception ex)
                        {
                        }                        
						GameAssets.getInstance().stopMusic();
                        midlet.destroyApp(true);
						configHashTable = new Hashtable(); 
		
						configHashTable.put("showAt", "both");
						configHashTable.put("appId", "YOUR_APP_ID");
						configHashTable.put("viewMandatory", "true");
						VservManager vservManager = new VservManager(midlet, configHashTable);
						vservManager.showAtEnd();
						break;
					default:
						break;
				}
			default:
				break;
		}
	}

	/**
	 * Обработчик экрана лучшего результата
	 */
	private void handleBestResultKey(int keyVal)
	{
		if (!paused)
			showMainMenu();
		else
			showPauseMenu();
	}

	/**
	 * Обработчик страниц справки
	 */
	private void handleHelpPageKey(int keyVal)
	{
		// Help pages run 0, 1, 2. Any key moves to the next page, and a key on the last page
		// leaves.
		if ((screenKind == 2) && (pageIndex < 2))
		{
			pageIndex += 1;
			showPage();
			return;
		}

		if (!paused)
			showMainMenu();
		else
			showPauseMenu();
	}

	/**
	 * Обработчик нажатий в главном меню
	 */
	private void handleMainMenuKey(int keyVal)
	{
		if (moveCursor(keyVal)) //движение по пунтам списка
		    return;

		switch (keyVal)
		{
			case 4: //выбор нужного действия
				switch (lineIndex) //действие
				{
					case 0: //начало игры
						startGame();
						break;
					case 1: //список страниц
						pageIndex = 0;
						showPage();
						break;
					case 2:
						showResult();
						break;
					case 3: //звук 
						showSoundMessage();
						break;
					case 4: //показ рекламы
						GameAssets.getInstance().stopMusic();		
						midlet.destroyApp(true);
						configHashTable = new Hashtable(); 
		
						configHashTable.put("showAt", "both");
						configHashTable.put("appId", "YOUR_APP_ID");
						configHashTable.put("viewMandatory", "true");
						VservManager vservManager = new VservManager(midlet, configHashTable);
						vservManager.showAtEnd();
						break;
					default:
						break;
				}
			default:
				break;
		}
	}

	/**
	 * Обрабтчик нажатий на стрелки меню
	 */
	private boolean moveCursor(int keyVal)
	{
		switch (keyVal)
		{
			// The cursor wraps at both ends: with 5 lines, right from 4 gives 0 and left from 0
			// gives 4.
			case 0:
                //движение вперед
				lineIndex = ((lineIndex + 1) % lines.length);
				return true;
				
			case 2:
                //курсор назад
				if (lineIndex == 0)
					lineIndex = lines.length - 1;
				else
					lineIndex -= 1;
                    
				return true;
		}
                
		return false;
	}

	/**
	 * Начало игрового процесса
	 */
	private void startGame()
	{
        // A new GameLoop is made each time; its static state is reset by initGame when the thread
        // starts.
        game = new GameLoop(midlet, this, canvas);
		midlet.setGame(game);
		paused = false;
		// Menu images are freed and collected before resumeGame loads the game images, so both sets
		// are not held at once.
		GameAssets.getInstance().unloadMenuImages();
        System.gc();
        game.resumeGame();
	}

	/**
	 * Таймер
	 */
	public final void run()
	{
	    repaintScreen();
        startTime = System.currentTimeMillis();

        // Spins without sleeping. After 2500 ms it clears running, which also lets handleKey act.
        while (running)
        {
            if(System.currentTimeMillis() - startTime > 2500)
            {
                running = false;
                showMainMenu();
            }
        }
	}
}
