/*
 * Draws map tile layers in a staggered-column hex layout, visiting only the cell window set by
 * setMapBounds. renderTileLayer computes each cell's position and passes every texture region of
 * its tile to drawTile, which fills one shared 20-float vertex array and hands it to the batch.
 * When an overlay type, callback and overlay region are all set, a tinted overlay quad is drawn
 * over each cell whose callback value is nonzero. drawTile also writes each tile's drawn center
 * back onto the tile.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.BatchTiledMapRenderer;

/**
 * Renders tile layers as a hexagonal grid, similar to HexagonalTiledMapRenderer,
 * limited to the bounds given by setMapBounds
 *
 */
public class RailroadMapRenderer extends BatchTiledMapRenderer {
    @Override
    public void renderObject(MapObject object) {

    }

    /**
     * All four bounds are inclusive cell indices; until this is called they are all 0, so only
     * cell (0,0) is visited.
     */
    public void setMapBounds(int col1, int col2, int row1, int row2) {
        this.col1 = col1;
        this.col2 = col2;
        this.row1 = row1;
        this.row2 = row2;
    }

    public RailroadMapRenderer(TiledMap map) {
        super(map);
        init();
    }

    public RailroadMapRenderer(TiledMap map, float unitScale) {
        super(map, unitScale);
        init();
    }

    public RailroadMapRenderer(TiledMap map, float unitScale, SpriteBatch batch) {
        super(map, unitScale, batch);
    }

    public RailroadMapRenderer(TiledMap map, SpriteBatch batch) {
        super(map, batch);
        init();
    }

    /**
     * Only assigned here, so odd columns use the plain row position and even columns get the
     * half-tile raise in renderTileLayer.
     */
    private boolean yDown = false;
    /**
     * Holds one quad of 4 vertices times 5 floats (x, y, packed color, u, v), refilled for every
     * draw so no array is allocated per tile.
     */
    private float vertices[] = new float[20];
    private int col1;
    private int col2;
    private int row1;
    private int row2;
    private OverlayManager.Type currentOverlayType;
    private OverlayCallback overlayCallback;
    private TextureRegion overlayTextureRegion;


    @Override
    public void renderTileLayer(TiledMapTileLayer layer) {
        long tsStart = System.currentTimeMillis();
        final Color batchColor = getBatch().getColor();
        final int layerWidth = layer.getWidth();
        final int layerHeight = layer.getHeight();

        final float layerTileWidth = layer.getTileWidth() * unitScale;
        final float layerTileHeight = layer.getTileHeight() * unitScale;

        final float layerOffsetX = 0;
        final float layerOffsetY = 0;

        final float halfTileHeight = layerTileHeight * 0.5f;

        final float tileWidthThreeQuarters = layerTileWidth * 0.75f;

        float y = 0;

        float[] vertices = this.vertices;

        // Rows run from row2 down to row1, so lower rows are drawn later and overlap the rows
        // above them.
        for (int row = row2; row >= row1; row--) {
            for (int col = col1; col < col2 + 1; col++) {
                // Hex columns interlock, so each column starts three quarters of a tile width
                // after the previous one: with a 256-wide tile at unitScale 1, column 4 starts at
                // x = 768.
                float xx = ((col * tileWidthThreeQuarters) + layerOffsetX);
                // every other column is shifted up by half a tile
                if ((col % 2 == (yDown ? 0 : 1))) {
                    // With a 256-high tile, column 3 row 2 lands at y = 512, while column 2 row 2
                    // lands at 512 + 128 = 640.
                    y = ((row * layerTileHeight) + layerOffsetY);
                } else {
                    y = ((row * layerTileHeight) + layerOffsetY)
                            + halfTileHeight;
                }

                // getCell returns null outside the layer, so bounds larger than the layer are
                // skipped here rather than failing.
                TiledMapTileLayer.Cell cell = layer.getCell(col, row);
                if (cell == null)
                    continue;
                // Every tile in a rendered layer must be a RailroadMapTile; any other tile type
                // fails this cast.
                final RailroadMapTile tile = (RailroadMapTile) cell.getTile();
                if (tile == null)
                    continue;


                // Regions are drawn in list order at the same spot, so later regions stack on top
                // of earlier ones; null entries are skipped.
                for (int i = 0; i < tile.getTextureRegions().size(); i++) {
                    TextureRegion region = tile.getTextureRegions().get(i);
                    if (region==null)
                        continue;
                    drawTile(layer, batchColor, vertices, xx, y, tile, region);
                }


                if (currentOverlayType != null && currentOverlayType != OverlayManager.Type.NONE) {
                    if (overlayCallback != null) {
                        if (overlayTextureRegion != null) {
                            int value = overlayCallback.getValue(currentOverlayType, col, row);
                            // A value of 0 means no overlay for this cell; any other value is
                            // mapped to a tint for the overlay region drawn over the tile.
                            if (value != 0) {
                                Color overlayColor = OverlayManager.valueToColor(currentOverlayType, value);
                                drawTile(layer, overlayColor, vertices, xx, y, tile, overlayTextureRegion);
                            }
                        }
                    }
                }
            }
        }

        long tsDuration = System.currentTimeMillis() - tsStart;
        if(tsDuration > 30)
            Gdx.app.log(LOG_TAG, "render took " + tsDuration + "ms");
    }

    /**
     * Draws region as a 256 by 256 quad with its lower-left corner at (xx, yy), independent of
     * unitScale and the region's own size, tinted by batchColor with alpha scaled by the layer
     * opacity.
     */
    private void drawTile(TiledMapTileLayer layer, Color batchColor, float[] vertices, float xx, float yy, RailroadMapTile tile, TextureRegion region) {
        float x1 = xx;
        float y1 = yy;
        float x2 = xx + 256;
        float y2 = yy + 256;

        final float SCALE_X = 1f;
        final float SCALE_Y = 1f;

        final float u1 = region.getU();
        // V coordinates are swapped because texture v grows downward while y grows upward here, so
        // the region's top edge maps to the quad's top edge y2.
        final float v1 = region.getV2();
        final float u2 = region.getU2();
        final float v2 = region.getV();

        final float colorBits = Color.toFloatBits(batchColor.r, batchColor.g,
                batchColor.b, batchColor.a * layer.getOpacity());
        vertices[0] = x1;
        vertices[1] = y1;
        vertices[2] = colorBits;
        vertices[3] = u1 * SCALE_X;
        vertices[4] = v1 * SCALE_Y;

        vertices[5] = x1;
        vertices[6] = y2;
        vertices[7] = colorBits;
        vertices[8] = u1 * SCALE_X;
        vertices[9] = v2 * SCALE_Y;

        vertices[10] = x2;
        vertices[11] = y2;
        vertices[12] = colorBits;
        vertices[13] = u2 * SCALE_X;
        vertices[14] = v2 * SCALE_Y;

        vertices[15] = x2;
        vertices[16] = y1;
        vertices[17] = colorBits;
        vertices[18] = u2 * SCALE_X;
        vertices[19] = v1 * SCALE_Y;

        // The batch copies the 20 floats into its own buffer, which is why the shared array can be
        // refilled for the next quad.
        getBatch().draw(region.getTexture(), vertices, 0, 20);
        // Records the quad's center, half of 256 on each axis, so distance2 on the tile measures
        // from where it was last drawn; each region and overlay draw writes the same point.
        tile.setCenter(xx+128, yy+128);
    }

    public OverlayManager.Type getCurrentOverlayType() {
        return currentOverlayType;
    }

    public void setCurrentOverlayType(OverlayManager.Type currentOverlayType) {
        this.currentOverlayType = currentOverlayType;
    }

    public OverlayCallback getOverlayCallback() {
        return overlayCallback;
    }

    public void setOverlayCallback(OverlayCallback overlayCallback) {
        this.overlayCallback = overlayCallback;
    }

    public TextureRegion getOverlayTextureRegion() {
        return overlayTextureRegion;
    }

    public void setOverlayTextureRegion(TextureRegion overlayTextureRegion) {
        this.overlayTextureRegion = overlayTextureRegion;
    }

    private static final String LOG_TAG = "LRM/RailroadMapRenderer";
    private static final long LOG_FUNCTION_DURATION_MS = 30;

    private static final int VERTEX1_X_OFFSET = 0;
    private static final int VERTEX1_Y_OFFSET = 1;
    private static final int VERTEX1_COLOR_OFFSET = 2;
    private static final int VERTEX1_U_OFFSET = 3;
    private static final int VERTEX1_V_OFFSET = 4;

    private static final int VERTEX2_X_OFFSET = 5;
    private static final int VERTEX2_Y_OFFSET = 6;
    private static final int VERTEX2_COLOR_OFFSET = 7;
    private static final int VERTEX2_U_OFFSET = 8;
    private static final int VERTEX2_V_OFFSET = 9;

    private static final int VERTEX3_X_OFFSET = 10;
    private static final int VERTEX3_Y_OFFSET = 11;
    private static final int VERTEX3_COLOR_OFFSET = 12;
    private static final int VERTEX3_U_OFFSET = 13;
    private static final int VERTEX3_V_OFFSET = 14;

    private static final int VERTEX4_X_OFFSET = 15;
    private static final int VERTEX4_Y_OFFSET = 16;
    private static final int VERTEX4_COLOR_OFFSET = 17;
    private static final int VERTEX4_U_OFFSET = 18;
    private static final int VERTEX4_V_OFFSET = 19;


    private void init() {

    }
}
