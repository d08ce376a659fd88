package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs game.RJMidlet once in headless MicroEmulator and drives it through the canvas keys, in
 * name order: the game keeps static state, so it starts once per JVM, and exit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest
{
	private static MIDlet midlet;
	private static GameCanvas canvas;
	private static MenuController menu;
	private static long startTime;
	private static int fire, left, right;

	@BeforeClass
	public static void start() throws Exception
	{
		startTime = System.currentTimeMillis();
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "game.RJMidlet"});
		midlet = MIDletBridge.getCurrentMIDlet();
		waitFor(() -> Display.getDisplay(midlet).getCurrent() != null, 2000);
		canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
		menu = canvas.getMenu();
		fire = canvas.getKeyCode(Canvas.FIRE);
		left = canvas.getKeyCode(Canvas.LEFT);
		right = canvas.getKeyCode(Canvas.RIGHT);
	}

	private static Object get(Object owner, String name) throws Exception
	{
		Class c = owner instanceof Class ? (Class) owner : owner.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner instanceof Class ? null : owner);
	}

	private static void set(Class c, String name, int value) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(null, value);
	}

	private static void waitFor(Callable<Boolean> done, long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (!done.call())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Held for 100 ms, as a player does, so the game loop's 50 ms poll sees it. */
	private static void press(int key) throws Exception
	{
		canvas.keyPressed(key);
		Thread.sleep(100);
		canvas.keyReleased(key);
	}

	private static void select(int index) throws Exception
	{
		for (int i = 0; i < index; i++)
			press(right);
		assertEquals(index, get(menu, "lineIndex"));
		press(fire);
	}

	private static int kind() throws Exception
	{
		return (Integer) get(menu, "screenKind");
	}

	private static void waitForMenu(final int kind) throws Exception
	{
		waitFor(() -> canvas.getMenu() == menu && kind() == kind && (Integer) get(menu, "screenState") == 0, 5000);
	}

	/** Starts a game with the given item of the current menu and waits for its game-over screen. */
	private static void playToGameOver(int item) throws Exception
	{
		final GameLoop before = (GameLoop) get(midlet, "game");
		select(item);
		waitFor(() -> get(midlet, "game") != before && canvas.getMenu() == null, 3000);
		waitFor(() -> !(Boolean) get(get(midlet, "game"), "running"), 5000);
		// showGameOver clears running before it writes the screen's lines.
		Thread.sleep(200);
	}

	/** Fire is held until returnToMenu, the last step back to the main menu, clears it. */
	private static void leaveGameOver() throws Exception
	{
		canvas.keyPressed(fire);
		waitFor(() -> canvas.keyAction == -1, 3000);
		canvas.keyReleased(fire);
		waitForMenu(0);
	}

	@Test
	public void t01StartShowsLogoThenMainMenu() throws Exception
	{
		assertEquals(3, get(menu, "screenState"));
		waitForMenu(0);
		assertTrue(System.currentTimeMillis() - startTime >= 2500);
		assertSame(canvas, Display.getDisplay(midlet).getCurrent());
		assertSame(GameAssets.mainMenuLabels, get(menu, "lines"));
	}

	@Test
	public void t02MenuCursorWrapsAtBothEnds() throws Exception
	{
		for (int i = 1; i <= 5; i++)
		{
			press(right);
			assertEquals(i % 5, get(menu, "lineIndex"));
		}
		press(left);
		assertEquals(4, get(menu, "lineIndex"));
		press(right);
		assertEquals(0, get(menu, "lineIndex"));
	}

	@Test
	public void t03GamePlayedToGameOver() throws Exception
	{
		String[] message = (String[]) get(GameLoop.class, "messageLines");

		menu.setScore(0);
		playToGameOver(0);
		int score = menu.getScore();
		assertTrue(score > 0);
		assertEquals(score, new ScoreStore().score);
		assertTrue((Boolean) get(GameLoop.class, "newRecord"));
		assertEquals("", message[5]);
		assertEquals(score + " М.", message[9]);
		leaveGameOver();

		// Below the record the screen says so and shows the record.
		menu.setScore(1000);
		playToGameOver(0);
		assertFalse((Boolean) get(GameLoop.class, "newRecord"));
		assertEquals("GAME OVER.", message[5]);
		assertEquals("RECORD: 1000 М.", message[3]);
		assertEquals(1000, menu.getScore());
		leaveGameOver();
	}

	@Test
	public void t04PauseAndContinueTheSameGame() throws Exception
	{
		press(fire);
		final GameLoop game = (GameLoop) get(midlet, "game");
		waitFor(() -> (Integer) get(GameLoop.class, "playerX") != 64, 3000);
		press('*');
		waitForMenu(1);
		int x = (Integer) get(GameLoop.class, "playerX");

		// Help from the pause menu goes back to the pause menu.
		select(2);
		press(fire);
		press(fire);
		press(fire);
		waitForMenu(1);

		canvas.keyPressed(fire);
		assertTrue(Math.abs((Integer) get(GameLoop.class, "playerX") - x) <= 10);
		canvas.keyReleased(fire);
		assertNull(canvas.getMenu());
		assertSame(game, get(midlet, "game"));
		assertTrue((Boolean) get(game, "running"));

		// The host hides the canvas, as for a call: the game thread pauses the MIDlet itself. A
		// later startApp shows the canvas again.
		Display.getDisplay(midlet).setCurrent(new Form(""));
		waitForMenu(1);
		MIDletBridge.getMIDletAccess(midlet).startApp();
		waitFor(() -> Display.getDisplay(midlet).getCurrent() == canvas, 2000);
		assertSame(menu, canvas.getMenu());

		playToGameOver(1);
		leaveGameOver();
	}

	@Test
	public void t05HelpPages() throws Exception
	{
		select(1);
		for (int page = 0; page < 3; page++)
		{
			assertEquals(2, kind());
			assertEquals(page, get(menu, "pageIndex"));
			assertEquals(1, get(menu, "screenState"));
			press(fire);
		}
		waitForMenu(0);
	}

	@Test
	public void t06BestResult() throws Exception
	{
		select(2);
		assertEquals(6, kind());
		assertEquals("PASSED: " + menu.getScore() + " М.", ((String[]) get(menu, "pageLines"))[2]);
		press(left);
		waitForMenu(0);
	}

	@Test
	public void t07Options() throws Exception
	{
		select(3);
		assertEquals(3, kind());
		assertEquals("ЗВУК ВКЛЮЧЕН", ((String[]) get(menu, "lines"))[0]);
		press(fire);
		assertEquals("ЗВУК ВЫКЛЮЧЕН", ((String[]) get(menu, "lines"))[0]);
		assertFalse(new ScoreStore().soundEnabled);
		press(fire);
		assertTrue(new ScoreStore().soundEnabled);

		menu.setScore(77);
		select(1);
		assertEquals(10, menu.getScore());
		press(right);
		press(fire);
		waitForMenu(0);
	}

	@Test
	public void t09SavedDataAndItsDefaults() throws Exception
	{
		menu.setScore(123);
		assertEquals(123, new ScoreStore().score);

		// An empty store starts from the defaults.
		RecordStore.openRecordStore("RJ SCORE", false).closeRecordStore();
		RecordStore.deleteRecordStore("RJ SCORE");
		ScoreStore store = new ScoreStore();
		assertEquals(10, store.score);
		assertTrue(store.soundEnabled);

		// A damaged record is replaced by the defaults.
		store.close();
		RecordStore.deleteRecordStore("RJ SCORE");
		RecordStore.openRecordStore("RJ SCORE", true).addRecord(new byte[] {1, 2, 3}, 0, 3);
		store = new ScoreStore();
		assertEquals(10, store.score);
		assertTrue(store.soundEnabled);
		assertEquals(10, new ScoreStore().score);

		// Reset keeps the saved sound choice.
		store.score = 50;
		store.soundEnabled = false;
		store.saveRecord();
		store.resetScores();
		store = new ScoreStore();
		assertEquals(10, store.score);
		assertFalse(store.soundEnabled);
	}

	@Test
	public void t10TextIsDrawnInAnchoredFontCells() throws Exception
	{
		Image image = Image.createImage(128, 128);
		Graphics g = image.getGraphics();
		int[] font = new int[1];
		GameAssets.getInstance().getFontImage().getRGB(font, 0, 1, 0, 0, 1, 1);
		int[] px = new int[128 * 128];

		// The box of "A?" is 12x8: centred on (64, 64) it spans x 58..69, y 60..67. '?' is not in
		// the font, so its cell stays empty.
		TextRenderer.drawText(g, "A?", 64, 64, Graphics.HCENTER | Graphics.VCENTER);
		// Anchored at its bottom right corner, "B" spans x 122..127, y 120..127.
		TextRenderer.drawText(g, "B", 128, 128, Graphics.RIGHT | Graphics.BOTTOM);
		image.getRGB(px, 0, 128, 0, 0, 128, 128);

		for (int y = 0; y < 128; y++)
			for (int x = 0; x < 128; x++)
			{
				boolean inCell = (x >= 58 && x < 64 && y >= 60 && y < 68) || (x >= 122 && y >= 120);
				assertEquals(x + "," + y, inCell, px[y * 128 + x] == font[0]);
			}
	}

	@Test
	public void t11KeyMapping() throws Exception
	{
		canvas.setMenu(null);
		try
		{
			int[][] keys = {
				{right, 0}, {canvas.getKeyCode(Canvas.UP), 1}, {left, 2}, {canvas.getKeyCode(Canvas.DOWN), 3}, {fire, 4},
				{'6', 0}, {'2', 1}, {'4', 2}, {'8', 3}, {'5', 4}, {'3', 5}, {'9', 5}, {'1', 6}, {'7', 6},
				{'0', 7}, {'#', 7}, {'*', 8}};
			for (int[] k : keys)
			{
				canvas.keyPressed(k[0]);
				assertEquals("key " + k[0], k[1], canvas.keyAction);
			}
			// An unmapped key leaves the action as it was; a release clears it.
			canvas.keyPressed(-100);
			assertEquals(8, canvas.keyAction);
			canvas.keyReleased(-100);
			assertEquals(-1, canvas.keyAction);
		}
		finally
		{
			canvas.setMenu(menu);
		}
	}

	@Test
	public void t12SpeedLimitsAndTickDelay() throws Exception
	{
		GameLoop game = new GameLoop(null, menu, canvas);
		canvas.setMenu(null);
		try
		{
			// Right adds the step while speed is below 7, so a step of 4 reaches 10 and stops.
			set(GameLoop.class, "speed", 6);
			set(GameLoop.class, "speedStep", 4);
			set(GameLoop.class, "tickDelay", 80);
			canvas.keyAction = 0;
			game.handleInput();
			game.handleInput();
			assertEquals(10, get(GameLoop.class, "speed"));
			assertEquals(40, get(GameLoop.class, "tickDelay"));

			// Left down to |speed| <= 2 switches back to 80 ms ticks; below -7 it stops.
			set(GameLoop.class, "speed", 3);
			set(GameLoop.class, "speedStep", 1);
			canvas.keyAction = 2;
			game.handleInput();
			assertEquals(2, get(GameLoop.class, "speed"));
			assertEquals(80, get(GameLoop.class, "tickDelay"));
			set(GameLoop.class, "speed", -7);
			game.handleInput();
			assertEquals(-7, get(GameLoop.class, "speed"));
			assertEquals(40, get(GameLoop.class, "tickDelay"));

			// No key keeps the tick delay as it was.
			set(GameLoop.class, "speed", 0);
			canvas.keyAction = -1;
			game.handleInput();
			assertEquals(40, get(GameLoop.class, "tickDelay"));
		}
		finally
		{
			canvas.keyAction = -1;
			canvas.setMenu(menu);
		}
	}

	@Test
	public void t13PackedImagesLoad() throws Exception
	{
		GameAssets.getInstance().unloadGameImages();
		GameAssets.getInstance().loadGameImages();
		try
		{
			assertEquals(2, GameAssets.playerImages.length);
			for (int i = 0; i < 2; i++)
			{
				assertEquals(16, GameAssets.playerImages[i].getWidth());
				assertEquals(32, GameAssets.playerImages[i].getHeight());
			}
		}
		finally
		{
			GameAssets.getInstance().unloadGameImages();
		}

		// A stream that hands the image over in two reads, as a JAR entry can.
		byte[] png = Files.readAllBytes(Paths.get(GameJobsTest.class.getResource("/img128x128/back.png").toURI()));
		int size = png.length;
		Method read = GameAssets.class.getDeclaredMethod("readImage", DataInputStream.class, int.class);
		read.setAccessible(true);
		DataInputStream split = new DataInputStream(new SequenceInputStream(
			new ByteArrayInputStream(png, 0, size / 2), new ByteArrayInputStream(png, size / 2, size - size / 2)));
		assertEquals(96, ((Image) read.invoke(GameAssets.getInstance(), split, size)).getWidth());
	}

	@Test
	public void t99ExitEndsTheMidlet() throws Exception
	{
		waitForMenu(0);
		select(4);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
