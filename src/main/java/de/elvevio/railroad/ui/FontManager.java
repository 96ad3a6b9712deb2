/*
 * Builds the game's six coloured fonts once, in two sizes, and afterwards only hands them out. The
 * constructor scales both sizes from the screen height and a factor chosen by screenSize. It then
 * renders each font from one shared generator, which it disposes before returning.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;

import de.elvevio.libgdx.tools.LRMFontGenerator;

/**
 * The game's fonts, generated once from its font asset and shared by every screen. Their size
 * follows the screen as BaseGameUI.bs() scales the UI: a tenth of the height times the factor for
 * the device's screen size.
 */
public class FontManager {

	private static final String FONT_PATH = "fonts/typoderm.ttf";

	private final BitmapFont fontGold;
	private final BitmapFont fontGoldSmall;
	private final BitmapFont fontRed;
	private final BitmapFont fontGreen;
	private final BitmapFont fontDark;
	private final BitmapFont smallFontBlack;

	public FontManager(int screenSize, int width, int height) {
		// Example: screenSize 5 gives a factor of 1.2, so a height of 1080 gives bs 129.6, a size
		// of round(51.84) = 52 and a small size of round(36.29) = 36.
		float bs = height * sizeFactor(screenSize) * .1f;
		// The floors of 8 and 6 keep tiny screens readable: a height of 100 with factor .5 gives
		// bs 5, which rounds to 2 and 1, and these are raised to 8 and 6.
		int size = Math.max(8, Math.round(bs * .4f));
		int smallSize = Math.max(6, Math.round(bs * .28f));
		LRMFontGenerator generator = new LRMFontGenerator(Gdx.files.internal(FONT_PATH));
		try {
			fontGold = generate(generator, size, new Color(1f, .84f, .3f, 1f));
			fontGoldSmall = generate(generator, smallSize, new Color(1f, .84f, .3f, 1f));
			fontRed = generate(generator, size, new Color(1f, .3f, .25f, 1f));
			fontGreen = generate(generator, size, new Color(.4f, .9f, .35f, 1f));
			fontDark = generate(generator, size, new Color(.15f, .12f, .1f, 1f));
			smallFontBlack = generate(generator, smallSize, Color.BLACK);
		} finally {
			// Runs even if a generate call throws; the generator is needed only while the fonts
			// are being made.
			generator.dispose();
		}
	}

	/**
	 * The factors of BaseGameUI.deviceUIElementSizeFactor: larger screens get smaller elements.
	 */
	private static float sizeFactor(int screenSize) {
		// The thresholds are checked from the largest down, so the first one reached wins: 12
		// gives .85 and 4 gives 1.3.
		if (screenSize >= 19) return .5f;
		if (screenSize >= 16) return .6f;
		if (screenSize >= 10) return .85f;
		if (screenSize >= 7) return 1f;
		if (screenSize >= 5) return 1.2f;
		return 1.3f;
	}

	private static BitmapFont generate(LRMFontGenerator generator, int size, Color color) {
		FreeTypeFontParameter parameter = new FreeTypeFontParameter();
		parameter.size = size;
		parameter.color = color;
		// Glyphs outside this set are not in the font, so a new accented letter must be added here
		// before it can show.
		parameter.characters = FreeTypeFontGenerator.DEFAULT_CHARS + "€¥ÆæØøÅåÄäÖöÜüßÉéÈèÊêÇçÑñ§→";
		return generator.generateFont(parameter);
	}

	public BitmapFont getFontGold() {
		return fontGold;
	}

	public BitmapFont getFontGoldSmall() {
		return fontGoldSmall;
	}

	public BitmapFont getFontRed() {
		return fontRed;
	}

	public BitmapFont getFontGreen() {
		return fontGreen;
	}

	public BitmapFont getFontDark() {
		return fontDark;
	}

	public BitmapFont getSmallFontBlack() {
		return smallFontBlack;
	}
}
