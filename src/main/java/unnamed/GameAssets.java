/*
 * Loads and releases the game's images and plays its looping background music, all held in static
 * fields behind one lazily created instance. Building that instance loads the font image; menu and
 * game images are each loaded on demand into arrays and released by emptying those arrays. Most
 * images come from single files under one image directory, while the player frames come from one
 * packed resource that holds a count, a size table and the image bytes back to back. Load failures
 * are swallowed, so arrays can hold null entries.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameAssets 
{
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static GameAssets instance = null;
	//шрифт
	private static String fontFiles[] = new String[]
	{
		"cw_font.png",
	};

	private static Image fontImages[] = null;

	//фон для игровой сцены
	private static String backFiles[] = new String[]
	{
		"back1.png",
		"back2.png",
	};

	private static String looseFiles[] = new String[]
	{
		"leftLoose.png", 
		"rightLoose.png", 
	};

	//рекорд
	private static String recordFiles[] = new String[]
	{
		"record.png", 
	};

	/**
	 * Has no file extension: it names the packed resource that loadPackedImages splits into
	 * several images.
	 */
	private static String playerImagePath = getImagePath() + "best"; 

	//сцена игры
	private static String roadFiles[] = new String[]
	{
		"road1.png",
		"road2.png",
		"road3.png",
	};

	/**
	 * These stay null until loadGameImages runs and are set back to null by unloadGameImages, so
	 * readers must not assume they are filled.
	 */
	public static Image backImages[] = null;
	public static Image playerImages[] = null;
	public static Image roadImages[] = null;
	public static Image looseImages[] = null;
	public static Image recordImages[] = null;

	public static final String nextText[] = 
	{
		"[NEXT]",
	};

	public static final String storyText[] = 
	{
		"MAIN POINT OF THE",
		"IS TO HELP ZABULDIGA",
		"FEDOT REACH THE NEXT",
		"VILLAGE, WHERE HIS",
		"FRIEND NICODIM LIVES",
		"THE WAY IS HARD,",
		"THERE`S GREAT DESIRE",
		"TO FALL DOWN AND TO",
		"SLEEP ON THE WAYSIDE",
	};

	public static final String tipText[] =
	{
		"HELP FEDOT TO GET",
		"OVER THE DIFFICULTIES",
		"WORTHILY! MIND YOUR",
		"EYE!!! THE BEST",
		"RESULTS ARE GAINED",
		"WHEN DRUNK!",
	};

	public static final String menuText[] = 
	{
		"MENU",
	};

	public static final String aboutText[] = 
	{
		"ABOUT",
		" ",
		"DEVELOPMENT:",
		"ACME GAMES",
		"WAP.ACMEGAMES.EXAMPLE",
		" ",
		" ",
		"(C) 2006",
	};

	//меню
	public static final String optionLabels[] = 
	{
		"ЗВУК ВКЛЮЧЕН",
		"СБРОСИТЬ РЕКОРД",
		"НАЗАД",
	};

	public static final String mainMenuLabels[] = 
	{
		"НАЧАТЬ",
		"ПОМОЩЬ",
		"РЕКОРДЫ",
		"НАСТРОЙКИ",
		"ВЫХОД",
	};

	public static final String pauseMenuLabels[] = 
	{
		"ПРОДОЛЖИТЬ",
		"НАЧАТЬ СНАЧАЛА",
		"ПОМОЩЬ",
		"РЕКОРДЫ",
		"НАСТРОЙКИ",
		"ВЫХОД",
	};

	private static String logoFiles[] = new String[]
	{
		"mlogo.png",
		"drunker.png",
	};

	/**
	 * Holds eleven entries, the same count as buttonFiles.
	 */
	public static String labels[] = new String[]
	{
		"ПОМОЩЬ",
		"ВЫХОД",
		"НАЧАТЬ",
		"НАСТРОЙКИ",
		"РЕКОРДЫ",
		"ЗВУК ВКЛЮЧЕН",
		"ЗВУК ВЫКЛЮЧЕН",
		"СБРОСИТЬ РЕКОРД",
		"НАЗАД",
		"ПРОДОЛЖИТЬ",
		"НАЧАТЬ СНАЧАЛА",
	};

	private static String buttonFiles[] = new String[]
	{
		"babout.png",
		"exit.png",
		"start.png",
		"options.png",
		"mrecord.png",
		"soundon.png",
		"soundoff.png",
		"resetrecord.png",
		"back.png",
		"continue.png",
		"begin.png",
	};

	private static Image logoImages[] = null;
	public static Image buttonImages[] = null;

	//-------------------------------------------------------------------------

	public static final GameAssets getInstance()
	{
		if (instance == null)
		{
			instance = new GameAssets();
		}

		return instance;
	}

	//-------------------------------------------------------------------------

	public static final String getImagePath()
	{
		// Every image path, including the packed player resource, is built by prefixing this
		// directory.
		return "/img128x128/";
	}

	//-------------------------------------------------------------------------

	private Image readImage(DataInputStream data, int size)
	{
		// The size comes from the packed header, so the whole image is read in one piece.
		byte[] buffer = new byte[size];

		try
		{
			data.readFully(buffer);
		}
		catch(java.lang.Exception e)
		{
			e.printStackTrace();
		}

		// A failed read is only printed, and the buffer is decoded as it stands.
		return Image.createImage(buffer, 0, size);
	}

	/**
	 * The resource format is a count n, then n ints giving each image's byte length, then the n
	 * images' bytes in the same order. For example, 2, 500, 700 means 500 bytes for image 0 and
	 * then 700 bytes for image 1.
	 */
	private Image[] loadPackedImages(String path)
	{
		DataInputStream data = new DataInputStream(this.getClass().getResourceAsStream(path));

		Image[] images = null;

		try
		{
			// All sizes are read before any image bytes, because the size table comes first in the
			// stream.
			int count = data.readInt();
			int sizes[] = new int[count];

			for (int i = 0; i < count; ++i)
			{
				sizes[i] = data.readInt();
			}

			images = new Image[count];
			for (int i = 0; i < images.length; ++i)
			{
				// Images must be read in order, since each read consumes exactly its own bytes
				// from the shared stream.
				images[i] = readImage(data, sizes[i]);
			}

			data.close();
		}
		catch(java.lang.Exception e)
		{
		}

		// Is null if the header could not be read, or an array with null tail entries if reading
		// stopped partway.
		return images;
	}

	private Image[] loadImageFiles(String[] files)
	{
		Image[] result = new Image[files.length];

		for (int i = 0; i < files.length; ++i)
		{
			try
			{
				// A file that fails to load leaves its slot null, but the other files still load.
				result[i] = Image.createImage(getImagePath() + files[i]);
			}

			catch (java.lang.Exception e)
			{
			}
		}

		return result;
	}

	//-------------------------------------------------------------------------

	public final void unloadGameImages()
	{
		// Emptying the array also empties it for any caller still holding a reference to it.
		if (backImages != null)
		{
			clearImages(backImages);
		}

		if (playerImages != null)
		{
			clearImages(playerImages);
		}

		if (roadImages != null)
		{
			clearImages(roadImages);
		}

		if (looseImages != null)
		{
			clearImages(looseImages);
		}

		if (recordImages != null)
		{
			clearImages(recordImages);
		}

		// Setting the fields back to null is what lets a later loadGameImages load them again.
		backImages = null;
		playerImages = null;
		roadImages = null;
		looseImages = null;
		recordImages = null;
	}

	//-------------------------------------------------------------------------

	public final void loadGameImages()
	{
		// Each group is loaded only if it is absent, so repeated calls do not reload images that
		// are already loaded.
		if (backImages == null)
		{
			backImages = loadImageFiles(backFiles);
		}

		if (playerImages == null)
		{
			playerImages = loadPackedImages(playerImagePath);
		}

		if (roadImages == null)
		{
			roadImages = loadImageFiles(roadFiles);
		}

		if (looseImages == null)
		{
			looseImages = loadImageFiles(looseFiles);
		}

		if (recordImages == null)
		{
			recordImages = loadImageFiles(recordFiles);
		}
	}

	//-------------------------------------------------------------------------

	public final Image getFontImage()
	{
		// The font is loaded by the constructor, so this needs getInstance to have run, and it
		// returns null if the file failed to load.
		return fontImages[0];
	}

	//-------------------------------------------------------------------------

	private GameAssets()
	{
		// The font array is static, so it is loaded only once even though it is loaded here in the
		// constructor.
		if (fontImages == null)
		{
			fontImages = loadImageFiles(fontFiles);
		}
	}

	//-------------------------------------------------------------------------
	
	public final void loadMenuImages()
	{
		if (logoImages == null)
		{
			logoImages = loadImageFiles(logoFiles);
		}

		if (buttonImages == null)
		{
			buttonImages = loadImageFiles(buttonFiles);
		}
	}

	//-------------------------------------------------------------------------

	private void clearImages(Image images[])
	{
		// The caller must pass a non-null array; the unload methods check for null first.
		for (int i = 0; i < images.length; ++i)
		{
			images[i] = null;
		}
	}

	//-------------------------------------------------------------------------

	public final Image getLogoImage(int index)
	{
		// Needs loadMenuImages to have run first. With two logos, index 1 returns the second
		// image, while index 2 or -1 returns null.
		if (index >= 0 && logoImages.length > index)
		{
			return logoImages[index];
		}

		return null;
	}
	//-------------------------------------------------------------------------

	public final void unloadMenuImages()
	{
		if (logoImages != null)
		{
			clearImages(logoImages);
		}

		if (buttonImages != null)
		{
			clearImages(buttonImages);
		}

		logoImages = null;
		buttonImages = null;
	}

	//-------------------------------------------------------------------------

	private static Player musicPlayer = null;

	//-------------------------------------------------------------------------

	public final void stopMusic()
	{
		try
		{
			if (musicPlayer != null)
			{
				// Stopping, deallocating and then closing releases the player's resources in
				// order.
				musicPlayer.stop();
				musicPlayer.deallocate();
				musicPlayer.close();
				// Clearing the field makes a second stopMusic call do nothing.
				musicPlayer = null;
			}
		}
		catch(java.lang.Exception ex)
		{
		}
	}

	//-------------------------------------------------------------------------

	public final void playMusic() 
	{
		try
		{
			InputStream is = this.getClass().getResourceAsStream("/musicMID/music.mid");

			musicPlayer = Manager.createPlayer(is, "audio/midi");
			// The MIDI clip is set to play 1000 times, which keeps it looping through a session.
			musicPlayer.setLoopCount(1000);
			musicPlayer.start();
		}
		catch(java.lang.Exception e)
		{
		}
	}
}
