package de.elvevio.railroad.ui;

import de.elvevio.railroad.model.NewsInfo;

import java.util.Locale;
import java.util.Random;

/**
 * Chooses banners for self promotion, 
 * as well as uris for when they are tapped on
 * 
 *
 */
class SelfPromoManager {

	private static final Random rnd = new Random();

	/**
	 * BANNERS and BANNER_LINKS are matched by index, so both arrays must have the same length.
	 */
	private static final String[] BANNERS = 
			new String[]{
					"banner_youtube_channel",
	};
	
	private static final String[] BANNER_LINKS = 
			new String[]{
		"https://youtube.com/playlist?list=EXAMPLE_PLAYLIST_ID",
	};
	
	/**
	 * chooses one of the available banner images
	 * @return index of the banner
	 */
	public static int chooseBanner() {
		// Picks a uniform random index. It throws if BANNERS is empty.
		return rnd.nextInt(BANNERS.length);

	}

	public static NewsInfo createImageNewsInfo() {
		int chooseBanner = chooseBanner();
		String banner = BANNERS[chooseBanner];
		Locale defaultLocale = Locale.getDefault();
		// A German default locale gets the _de banner image; every other language gets _en.
		if("de".equalsIgnoreCase(defaultLocale	.getLanguage())) {
			banner=banner+"_de";
		} else {
			banner=banner+"_en";
		}
		NewsInfo newsInfo = NewsInfo.createImageNewsInfo(banner);
		newsInfo.setTarget(BANNER_LINKS[chooseBanner]);
		return newsInfo;
	}
	
	
}
