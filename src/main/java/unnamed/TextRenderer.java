package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws text with the bitmap font from GameAssets.getFontImage(): one row of 6x8 cells, in the
 * order of the characters in chars.
 */
public final class TextRenderer
{
	/**
	 * Символы шрифта в порядке ячеек
	 */
	private static final String chars = " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ.,:!`()[]<>АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";

	private static final int charWidth = 6;
	private static final int lineHeight = 8;

	public static final int getCharWidth()
	{
		return charWidth;
	}

	public static final int getLineHeight()
	{
		return lineHeight;
	}

	/**
	 * The anchor places the text's box (length x charWidth, lineHeight) as MIDP anchors do.
	 */
	public static final void drawText(Graphics g, String text, int x, int y, int anchor)
	{
		if ((anchor & Graphics.HCENTER) != 0)
			x -= text.length() * charWidth / 2;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= text.length() * charWidth;

		if ((anchor & Graphics.VCENTER) != 0)
			y -= lineHeight / 2;
		else if ((anchor & Graphics.BOTTOM) != 0)
			y -= lineHeight;

		Image font = GameAssets.getInstance().getFontImage();

		for (int i = 0; i < text.length(); i++)
		{
			// A character outside the font only advances the pen. drawRegion keeps the clip.
			int cell = chars.indexOf(text.charAt(i));
			if (cell >= 0)
				g.drawRegion(font, cell * charWidth, 0, charWidth, lineHeight, Sprite.TRANS_NONE, x + i * charWidth, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
