/*
 * Holds a map tile that can stack several texture regions, together with an optional name, its map
 * cell coordinates and the world-space center where the renderer last drew it, which distance2
 * uses for squared-distance lookups.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

public class RailroadMapTile extends StaticTiledMapTile {


    private List<TextureRegion> textureRegions = new ArrayList<>();
    private String name = "";
    private Vector2 world = new Vector2();
    int x;
    int y;
    private OverlayCallback overlayCallback;
    float overlayValue = 0f;

    public RailroadMapTile(TextureRegion textureRegion) {
        super(textureRegion);
        // The base region becomes the first entry, so it is drawn beneath any regions added later.
        addTextureRegion(textureRegion);
    }

    public void addTextureRegion(TextureRegion textureRegion) {
        this.textureRegions.add(textureRegion);
    }

    public List<TextureRegion> getTextureRegions() {
        return textureRegions;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null and empty names both count as no name.
     */
    public boolean hasName() {
        return name != null && name.length() > 0;
    }

    public void setCenter(float x, float y) {
        this.world.set(x,y);

    }

    /**
     * Returns the squared distance, avoiding a square root, so callers must compare it against
     * squared radii.
     */
    public float distance2(float x, float y) {
        return world.dst2(x,y);
    }

    public Vector2 getWorldCoordinates() {
        return world;
    }

    @Override
    public String toString() {
        // A tile named depot at cell (3, 5) prints as depot@3;5.
        return name+"@"+x+";"+y;
    }

    public void setMapCoord(int x, int y) {
        this.x=x;
        this.y=y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setOverlayCallback(OverlayCallback overlayCallback) {
        this.overlayCallback = overlayCallback;
    }
}
