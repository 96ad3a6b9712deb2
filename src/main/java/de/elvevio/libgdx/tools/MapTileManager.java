/*
 * Cuts a terrain tile sheet into square tiles and groups them by terrain type, allowing several
 * picture variants per type, then picks a variant from map coordinates. The constructor walks
 * GFX_TILES across the sheet; getTextureRegion only reads the result.
 */
package de.elvevio.libgdx.tools;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class MapTileManager implements Disposable {

	public static final TileType[] TILE_TYPES_DISALLOWING_TRACKS = new TileType[] { TileType.MOUNTAIN, TileType.MOUNTAINS, TileType.OCEAN,
    		TileType.WATER, TileType.GLACIER};

    public static final TileType[] TILE_TYPES_ALLOWING_BRIDGES = new TileType[] { TileType.WATER };

    public enum TileType {
		HILLS1, HILLS2, WATER, MOUNTAIN, MOUNTAINS, DESERT, GRASS1, GRASS2, GRASS3, EMPTY, OCEAN, GRASS_DARK, SNOW, BEACH, GLACIER, SWAMP, DESERT_HILL, DUNES, COLDDESERT, GREYLAND
    }

    /**
     * Lists the sheet's cells in row-major order, 7 per row, 21 in all; a type named twice, such
     * as GRASS2 or GRASS3, gets two variants.
     */
    private TileType GFX_TILES[] = { TileType.GRASS_DARK, TileType.WATER, TileType.OCEAN, TileType.GRASS1, TileType.GRASS2,
            TileType.GRASS3, TileType.DUNES, TileType.MOUNTAINS, TileType.DESERT, TileType.SNOW, TileType.COLDDESERT, TileType.BEACH,
            TileType.MOUNTAIN, TileType.GREYLAND, TileType.GRASS3, TileType.SWAMP, TileType.HILLS1, TileType.GRASS2, TileType.HILLS2,
            TileType.GLACIER, TileType.DESERT_HILL };

    private int GFX_COLUMNS = 7;
    
	private Map<TileType, List<TextureRegion>> tiles = new EnumMap<TileType, List<TextureRegion>>(TileType.class);
	private Texture tex;

	public MapTileManager(FileHandle tilesImage, int ts) {
		tex = new Texture(tilesImage);
		TextureRegion[][] trs = TextureRegion.split(tex, ts, ts);

		int col = 0;
		int row = 0;
		for (TileType tileType : GFX_TILES) {
			if (!tiles.containsKey(tileType)) {
				List<TextureRegion> list = new ArrayList<TextureRegion>();
				list.add(new TextureRegion(trs[row][col]));
				tiles.put(tileType, list);
			} else {
				tiles.get(tileType).add(new TextureRegion(trs[row][col]));
			}

			col++;
			if (col == GFX_COLUMNS) {
				row++;
				col = 0;
			}
		}
		
		// EMPTY maps to null so getTextureRegion returns null for it; every other type appears in
		// GFX_TILES.
		tiles.put(TileType.EMPTY, null);
	}

	public TextureRegion getTextureRegion(TileType type, int x, int y) {
		if (tiles.get(type) == null) return null;
		// For GRASS2 with 2 variants at x=3, y=4, (3+4+2)%2 = 1 picks the second; an x+y below -2
		// gives a negative index and throws.
		int idx = (x+y+2)%tiles.get(type).size();
		return tiles.get(type).get(idx);
	}

	@Override
	public void dispose() {
		tiles.clear();
		tex.dispose();
	}

}
