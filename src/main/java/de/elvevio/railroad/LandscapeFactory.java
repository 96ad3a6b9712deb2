/*
 * Builds Landscape objects in two ways: a priced catalogue entry with empty map data, and a 10x10
 * demo map. The demo map's tiles and five villages come from one fixed-seed Random, so every call
 * produces the same map.
 */
package de.elvevio.railroad;

import de.elvevio.libgdx.tools.MapTileManager;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.Village;

import java.util.Random;

public class LandscapeFactory {
	private static final String LOG_TAG="LRM/LandscapeFactory";
	
	public Landscape createCatalogueEntry(final String landscapeId, final String title, final String description, final int price) {
		// The placeholder has size 0x0 and empty strings; only its id, texts, price and catalogue
		// flag carry meaning.
		final Landscape landscape = new Landscape(landscapeId, title, description, "", false, 0, 0, 0, 0, "", "", false, 0, 1, 1);
		landscape.setPrice(price);
		landscape.setCatalogue(true);
		return landscape;
	}

	private static final String[] CITY_NAMES = new String[]{"Adorf", "Bestadt", "Cehausen", "Dedingen", "Eseln"};
	/**
	 * Demo map size; the constructor also receives w/2, h/2 = 5, 5.
	 */
	private static int w=10;
	private static int h=10;
	
	/** creates a fixed-seed map, for demo/testing purposes */
	public static Landscape createDemo() {
		Landscape l = new Landscape("random", "Random", "A totally random map", "", false, w, h, w / 2, h / 2, "", "", false, 0, 1, 1);
		// With a fixed seed, tiles and populations are the same on every call.
		Random rnd = new Random(123);
		
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				MapTileManager.TileType tt = MapTileManager.TileType.DESERT;
				// nextInt(12) weights the tiles: GRASS_DARK 3/12, GRASS1 and GRASS2 2/12 each, and
				// the remaining types 1/12 each. Every value is covered, so the initial DESERT is
				// only a default.
				final int r = rnd.nextInt(12);
				switch (r) {
					case 0:
					case 1:
					tt = MapTileManager.TileType.GRASS1;
					break;
					case 2:
					case 3:
					tt = MapTileManager.TileType.GRASS2;
					break;
					case 4:
					case 5:
					case 6:
					tt = MapTileManager.TileType.GRASS_DARK;
					break;
					case 7:
					tt = MapTileManager.TileType.HILLS1;
					break;
					case 8:
					tt = MapTileManager.TileType.GREYLAND;
					break;
					case 9:
					tt = MapTileManager.TileType.DESERT;
					break;
					case 10:
					tt = MapTileManager.TileType.SNOW;
					break;
					case 11:
					tt = MapTileManager.TileType.HILLS2;
					break;
				}
				l.setTileType(i, j, tt);
			}
		}
		
		Village c1 = new Village(CITY_NAMES[0], 0, 0);
		// Populations range from 10000 to 29000 in steps of 1000. They are drawn after the 100
		// tile draws, so they depend on the tile loop.
		c1.setBasePopulation(10000 + rnd.nextInt(20) * 1000);
		l.addLandmark(c1);
		Village c2 = new Village(CITY_NAMES[1], 0, 4);
		c2.setBasePopulation(10000 + rnd.nextInt(20) * 1000);
		l.addLandmark(c2);
		Village c3 = new Village(CITY_NAMES[2], 6, 1);
		c3.setBasePopulation(10000 + rnd.nextInt(20) * 1000);
		l.addLandmark(c3);
		Village c4 = new Village(CITY_NAMES[3], 1, 2);
		c4.setBasePopulation(10000 + rnd.nextInt(20) * 1000);
		l.addLandmark(c4);
		Village c5 = new Village(CITY_NAMES[4], 8, 2);
		c5.setBasePopulation(10000 + rnd.nextInt(20) * 1000);
		l.addLandmark(c5);
		
		// Weights are computed after all five villages are added.
		l.calcLandmarkWeights();
		
		return l;
	}
}
