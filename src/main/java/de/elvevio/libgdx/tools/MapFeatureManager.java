/*
 * Cuts a feature tile sheet into a grid of equal square tiles and maps each feature type to a
 * fixed cell, so drawing code can look up a texture region by type. The constructor loads the
 * texture and fills the map; the getters only read it, and dispose clears the map and frees the
 * texture, after which regions handed out earlier still point at the freed texture. Two static
 * arrays group feature types, and hasTrees tests membership in one of them.
 */
package de.elvevio.libgdx.tools;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

public class MapFeatureManager implements Disposable {

	public static FeatureType[] REMOVED_FEATURETYPES = {
		FeatureType.FOREST_LIGHT,
		FeatureType.FOREST_DENSE,
		FeatureType.FOREST_COLD,
		FeatureType.FOREST_MIXED,
		FeatureType.FOREST_TROPIC,
		FeatureType.GRASS,
		FeatureType.CACTUS,
		FeatureType.ROCKS,
		FeatureType.FARM,
		FeatureType.FARM2,
		FeatureType.FOREST_EVERGREEN,
		FeatureType.FLOWER_FIELD,
		FeatureType.FOREST_GREEN,
		FeatureType.FARM2,
		FeatureType.INDUSTRY
	};

	public enum FeatureType {
		FOREST_LIGHT,
		FOREST_DENSE,
		FOREST_EVERGREEN,
		FOREST_COLD,
		VILLAGE,
		CITY,
		BIGCITY,
		FARM,
		FOREST_CORNIFEROUS,
		JUNCTION,
		GOODS_STATION,
		FOREST_TROPIC,
		GRASS,
		CACTUS,
		ROCKS,
		FOREST_MIXED,
		HIGHLIGHT, 
		FOREST_DEAD, 
		LAVA, 
		FOREST_GREEN,
		FLOWER_FIELD, 
		ELECTRIC_MARKER, 
		OVERLAY_MARKER,
		FARM2,
		INDUSTRY,
		INDUSTRY_FARM,
		INDUSTRY_COAL_MINE,
		INDUSTRY_OIL_WELL,
		INDUSTRY_STEEL_WORKS,
		INDUSTRY_PORT
	}

	/**
	 * Feature types for which hasTrees returns true; it includes FOREST_DEAD and
	 * FOREST_CORNIFEROUS along with the other forest types.
	 */
	public static FeatureType[] HAS_TREES = new FeatureType[] {
			FeatureType.FOREST_LIGHT,
			FeatureType.FOREST_COLD,
			FeatureType.FOREST_CORNIFEROUS,
			FeatureType.FOREST_DEAD,
			FeatureType.FOREST_DENSE,
			FeatureType.FOREST_EVERGREEN,
			FeatureType.FOREST_GREEN,
			FeatureType.FOREST_LIGHT,
			FeatureType.FOREST_MIXED,
			FeatureType.FOREST_TROPIC
	};


	private Map<FeatureType, TextureRegion> tiles = new EnumMap<FeatureType, TextureRegion>(FeatureType.class);
	private Texture tex;

	/**
	 * 
	 * @param ts width and height of each tile
	 */
	public MapFeatureManager(FileHandle tilesImage, int ts) {
		// The sheet must hold at least 4 rows and 7 columns of ts-sized tiles, because cells up to
		// trs[3][6] are read; with ts = 64 that means at least 448 by 256 pixels, or the lookup
		// throws ArrayIndexOutOfBoundsException.
		tex = new Texture(tilesImage);
		TextureRegion[][] trs = TextureRegion.split(tex, ts, ts);

		// Each cell is copied into its own region sharing the one texture; the grid position, not
		// the enum order, decides which picture a type gets, so a changed sheet layout means
		// changing these coordinates.
		tiles.put(FeatureType.VILLAGE, new TextureRegion(trs[0][0]));
		tiles.put(FeatureType.CITY, new TextureRegion(trs[0][1]));
		tiles.put(FeatureType.BIGCITY, new TextureRegion(trs[0][2]));
		tiles.put(FeatureType.ROCKS, new TextureRegion(trs[0][3]));
		tiles.put(FeatureType.FARM, new TextureRegion(trs[0][4]));
		tiles.put(FeatureType.FOREST_CORNIFEROUS, new TextureRegion(trs[0][5]));
		tiles.put(FeatureType.GOODS_STATION, new TextureRegion(trs[0][6]));

		tiles.put(FeatureType.FOREST_LIGHT, new TextureRegion(trs[1][0]));
		tiles.put(FeatureType.FOREST_MIXED, new TextureRegion(trs[1][1]));
		tiles.put(FeatureType.FOREST_COLD, new TextureRegion(trs[1][2]));
		tiles.put(FeatureType.FOREST_TROPIC, new TextureRegion(trs[1][3]));
		tiles.put(FeatureType.FOREST_DENSE, new TextureRegion(trs[1][4]));
		tiles.put(FeatureType.FOREST_DEAD, new TextureRegion(trs[1][5]));
		tiles.put(FeatureType.INDUSTRY_PORT, new TextureRegion(trs[1][6]));

		tiles.put(FeatureType.GRASS, new TextureRegion(trs[2][0]));
		tiles.put(FeatureType.HIGHLIGHT, new TextureRegion(trs[2][1]));
		tiles.put(FeatureType.JUNCTION, new TextureRegion(trs[2][2]));
		tiles.put(FeatureType.CACTUS, new TextureRegion(trs[2][3]));
		tiles.put(FeatureType.FOREST_EVERGREEN, new TextureRegion(trs[2][4]));
		tiles.put(FeatureType.LAVA, new TextureRegion(trs[2][5]));
		tiles.put(FeatureType.INDUSTRY_STEEL_WORKS, new TextureRegion(trs[2][6]));

		tiles.put(FeatureType.FOREST_GREEN, new TextureRegion(trs[3][0]));
		tiles.put(FeatureType.FLOWER_FIELD, new TextureRegion(trs[3][1]));
		tiles.put(FeatureType.ELECTRIC_MARKER, new TextureRegion(trs[3][2]));
		tiles.put(FeatureType.OVERLAY_MARKER, new TextureRegion(trs[3][3]));
		tiles.put(FeatureType.INDUSTRY_FARM, new TextureRegion(trs[3][4]));
		tiles.put(FeatureType.INDUSTRY_COAL_MINE, new TextureRegion(trs[3][5]));
		tiles.put(FeatureType.INDUSTRY_OIL_WELL, new TextureRegion(trs[3][6]));
	}

	/**
	 * Returns null for FARM2 and INDUSTRY, the two types that get no cell in the constructor.
	 */
	public TextureRegion getTextureRegion(FeatureType type) {
		return tiles.get(type);
	}

	public TextureRegion getHighlight() {
		return tiles.get(FeatureType.HIGHLIGHT);
	}

	public TextureRegion getElectricMarker() {
		return tiles.get(FeatureType.ELECTRIC_MARKER);
	}
	
	public TextureRegion getOverlay() {
		return tiles.get(FeatureType.OVERLAY_MARKER);
	}

	@Override
	public void dispose() {
		tiles.clear();
		tex.dispose();
	}

	/**
	 * Wraps the array in a list on each call and scans it linearly; true only for types listed in
	 * HAS_TREES.
	 */
	public static boolean hasTrees(FeatureType type) {
		return Arrays.asList(MapFeatureManager.HAS_TREES).contains(type);
	}
}
