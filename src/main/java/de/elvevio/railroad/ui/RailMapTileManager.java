/*
 * Loads every texture for track, double-track, bridge and river tiles once and hands out
 * TextureRegion views into them by direction. Plain and double track come from sheets cut into
 * grids of square tiles, looked up by the value Rail.val computes for a set of directions. Bridges
 * and rivers use per-direction maps that the constructor fills. The textures stay loaded until
 * dispose, and after that every region handed out points at released textures.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;

import de.elvevio.railroad.model.Rail;
import de.elvevio.railroad.model.Rail.Direction;
import de.elvevio.tools.Logger;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

public class RailMapTileManager implements Disposable {
    private final Texture trackTextureBridgeStone2;
    private final Texture trackTextureBridgeSteel2;
    private final Texture trackTexture;
    private final Texture trackTextureBridgeWood;
    private final Texture trackTextureBridgeStone;
    private final Texture trackTextureBridgeSteel;
    private final Texture riverTexture;
    private final Texture dtrackTexture;
    /**
     * This matches the lo-res tile width that the constructor picks.
     */
    public static final int TRACK_TILE_WIDTH = 128;

    /**
     * The constructor fills each map for N, NE, SE, S, SW and NW.
     */
    private Map<Direction, TextureRegion> tilesBridgeWood = new EnumMap<>(Direction.class);
    private Map<Direction, TextureRegion> tilesBridgeStone = new EnumMap<>(Direction.class);
    private Map<Direction, TextureRegion> tilesBridgeSteel = new EnumMap<>(Direction.class);
    private Map<Direction, TextureRegion> tilesBridgeStone2 = new EnumMap<>(Direction.class);
    private Map<Direction, TextureRegion> tilesBridgeSteel2 = new EnumMap<>(Direction.class);
    private Map<Direction, TextureRegion> tilesRiver = new EnumMap<>(Direction.class);

    /**
     * These grids are indexed [row][column] and come from TextureRegion.split.
     */
    private TextureRegion[][] curvedTiles;
    private TextureRegion[][] curvedTilesDoubleTrack;

    public RailMapTileManager() {
        trackTextureBridgeWood = new Texture(Gdx.files.internal("hexascape/bridge_wood.png"));
        trackTextureBridgeStone = new Texture(Gdx.files.internal("hexascape/bridge_stone.png"));
        trackTextureBridgeSteel = new Texture(Gdx.files.internal("hexascape/bridge_steel.png"));
        trackTextureBridgeStone2 = new Texture(Gdx.files.internal("hexascape/bridge_stone2.png"));
        trackTextureBridgeSteel2 = new Texture(Gdx.files.internal("hexascape/bridge_steel2.png"));

        riverTexture = new Texture(Gdx.files.internal("hexascape/rivertiles2.png"));

        // large native heap: hi-res track tiles, otherwise lo-res
        long heapSMB = Gdx.app.getNativeHeap() / 1024 / 1024;
        int trackTileWidth;
        if(heapSMB>4096){
            Logger.log(this.getClass().getSimpleName(), "native heap is "+heapSMB+" - using hi-res tracks");
            trackTileWidth=256;
            trackTexture = new Texture(Gdx.files.internal("hexascape/tracktiles2.png"));
            dtrackTexture = new Texture(Gdx.files.internal("hexascape/dtracktiles2.png"));
        }
        else {
            Logger.log(this.getClass().getSimpleName(), "native heap is "+heapSMB+" - using lo-res tracks");
            trackTileWidth=128;
            trackTexture = new Texture(Gdx.files.internal("hexascape/tracktiles3.png"));
            dtrackTexture = new Texture(Gdx.files.internal("hexascape/dtracktiles3.png"));
        }

        // split cuts each sheet into rows of square tiles of the chosen width, and a leftover
        // strip narrower than a tile at the right or bottom edge is dropped.
        curvedTiles =  TextureRegion.split(trackTexture, trackTileWidth, trackTileWidth);
        curvedTilesDoubleTrack =  TextureRegion.split(dtrackTexture, trackTileWidth, trackTileWidth);

        // Each bridge sheet holds one column of 256-pixel tiles, and opposite directions share a
        // tile: N and S use row 0, NW and SE row 1, NE and SW row 2.
        tilesBridgeWood.put(Direction.N, new TextureRegion(trackTextureBridgeWood, 0*256, 0*256, 256, 256));
        tilesBridgeWood.put(Direction.S, new TextureRegion(trackTextureBridgeWood, 0*256, 0*256, 256, 256));
        tilesBridgeWood.put(Direction.NW, new TextureRegion(trackTextureBridgeWood, 0*256, 1*256, 256, 256));
        tilesBridgeWood.put(Direction.SE, new TextureRegion(trackTextureBridgeWood, 0*256, 1*256, 256, 256));
        tilesBridgeWood.put(Direction.NE, new TextureRegion(trackTextureBridgeWood, 0*256, 2*256, 256, 256));
        tilesBridgeWood.put(Direction.SW, new TextureRegion(trackTextureBridgeWood, 0*256, 2*256, 256, 256));

        tilesBridgeStone.put(Direction.N, new TextureRegion(trackTextureBridgeStone, 0*256, 0*256, 256, 256));
        tilesBridgeStone.put(Direction.S, new TextureRegion(trackTextureBridgeStone, 0*256, 0*256, 256, 256));
        tilesBridgeStone.put(Direction.NW, new TextureRegion(trackTextureBridgeStone, 0*256, 1*256, 256, 256));
        tilesBridgeStone.put(Direction.SE, new TextureRegion(trackTextureBridgeStone, 0*256, 1*256, 256, 256));
        tilesBridgeStone.put(Direction.NE, new TextureRegion(trackTextureBridgeStone, 0*256, 2*256, 256, 256));
        tilesBridgeStone.put(Direction.SW, new TextureRegion(trackTextureBridgeStone, 0*256, 2*256, 256, 256));

        tilesBridgeSteel.put(Direction.N, new TextureRegion(trackTextureBridgeSteel, 0*256, 0*256, 256, 256));
        tilesBridgeSteel.put(Direction.S, new TextureRegion(trackTextureBridgeSteel, 0*256, 0*256, 256, 256));
        tilesBridgeSteel.put(Direction.NW, new TextureRegion(trackTextureBridgeSteel, 0*256, 1*256, 256, 256));
        tilesBridgeSteel.put(Direction.SE, new TextureRegion(trackTextureBridgeSteel, 0*256, 1*256, 256, 256));
        tilesBridgeSteel.put(Direction.NE, new TextureRegion(trackTextureBridgeSteel, 0*256, 2*256, 256, 256));
        tilesBridgeSteel.put(Direction.SW, new TextureRegion(trackTextureBridgeSteel, 0*256, 2*256, 256, 256));

        tilesBridgeStone2.put(Direction.N, new TextureRegion(trackTextureBridgeStone2, 0*256, 0*256, 256, 256));
        tilesBridgeStone2.put(Direction.S, new TextureRegion(trackTextureBridgeStone2, 0*256, 0*256, 256, 256));
        tilesBridgeStone2.put(Direction.NW, new TextureRegion(trackTextureBridgeStone2, 0*256, 1*256, 256, 256));
        tilesBridgeStone2.put(Direction.SE, new TextureRegion(trackTextureBridgeStone2, 0*256, 1*256, 256, 256));
        tilesBridgeStone2.put(Direction.NE, new TextureRegion(trackTextureBridgeStone2, 0*256, 2*256, 256, 256));
        tilesBridgeStone2.put(Direction.SW, new TextureRegion(trackTextureBridgeStone2, 0*256, 2*256, 256, 256));

        tilesBridgeSteel2.put(Direction.N, new TextureRegion(trackTextureBridgeSteel2, 0*256, 0*256, 256, 256));
        tilesBridgeSteel2.put(Direction.S, new TextureRegion(trackTextureBridgeSteel2, 0*256, 0*256, 256, 256));
        tilesBridgeSteel2.put(Direction.NW, new TextureRegion(trackTextureBridgeSteel2, 0*256, 1*256, 256, 256));
        tilesBridgeSteel2.put(Direction.SE, new TextureRegion(trackTextureBridgeSteel2, 0*256, 1*256, 256, 256));
        tilesBridgeSteel2.put(Direction.NE, new TextureRegion(trackTextureBridgeSteel2, 0*256, 2*256, 256, 256));
        tilesBridgeSteel2.put(Direction.SW, new TextureRegion(trackTextureBridgeSteel2, 0*256, 2*256, 256, 256));

        // River tiles are 128 pixels in a three-by-two grid with a distinct tile per direction: N,
        // NE and SE across the top row, then S, SW and NW below.
        tilesRiver.put(Direction.N, new TextureRegion(riverTexture, 0*128, 0*128, 128, 128));
        tilesRiver.put(Direction.NE, new TextureRegion(riverTexture, 1*128, 0*128, 128, 128));
        tilesRiver.put(Direction.SE, new TextureRegion(riverTexture, 2*128, 0*128, 128, 128));
        tilesRiver.put(Direction.S, new TextureRegion(riverTexture, 0*128, 1*128, 128, 128));
        tilesRiver.put(Direction.SW, new TextureRegion(riverTexture, 1*128, 1*128, 128, 128));
        tilesRiver.put(Direction.NW, new TextureRegion(riverTexture, 2*128, 1*128, 128, 128));
    }

    /**
     * The row is val/8 and the column val&7, which equals val%8 for a non-negative val. For
     * example, val 13 gives row 1, column 5. A val past the sheet's tiles raises
     * ArrayIndexOutOfBoundsException.
     */
    public TextureRegion getTextureRegion(Set<Direction> directions) {
        int val=Rail.val(directions);

        // tiles are laid out 8 per row
        int row=val/8;
        int col=val&0x07;

        return curvedTiles[row][col];

    }
    /**
     * Uses the same row and column arithmetic as getTextureRegion, applied to the double-track
     * grid.
     */
    public TextureRegion getTextureRegionDoubleTrack(Set<Direction> directions) {
        int val=Rail.val(directions);

        int row=val/8;
        int col=val&0x07;

        return curvedTilesDoubleTrack[row][col];

    }

    @Override
    public void dispose() {
        // All eight textures are released, so no region from the maps or grids may be drawn after
        // this.
        trackTextureBridgeStone2.dispose();
        trackTextureBridgeSteel2.dispose();

        trackTexture.dispose();
        dtrackTexture.dispose();
        trackTextureBridgeWood.dispose();
        trackTextureBridgeStone.dispose();
        trackTextureBridgeSteel.dispose();
        riverTexture.dispose();
    }

    /**
     * Wood bridges come from a single map with no double-track variant.
     */
    public TextureRegion getTextureRegionForWoodBridge(Direction direction) {
        return tilesBridgeWood.get(direction);
    }

    public TextureRegion getTextureRegionForRiver(Direction direction) {
        return tilesRiver.get(direction);
    }

    /**
     * doubleTrack picks the stone2 map or the single one; in both, opposite directions share a
     * tile.
     */
    public TextureRegion getTextureRegionForStoneBridge(Direction direction, boolean doubleTrack) {
        return (doubleTrack?tilesBridgeStone2:tilesBridgeStone).get(direction);
    }

    public TextureRegion getTextureRegionForSteelBridge(Direction direction, boolean doubleTrack) {
        return (doubleTrack?tilesBridgeSteel2:tilesBridgeSteel).get(direction);
    }
}
