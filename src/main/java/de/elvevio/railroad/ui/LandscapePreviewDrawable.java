/*
 * Draws a hex-grid landscape as a scaled preview inside whatever rectangle it is given. For each
 * cell it draws the tile texture, then any feature texture on top at the same position and size.
 * The constructor fixes a minimum size of 30 units per cell. draw derives a column step, a row
 * step and small margins from the given width and height, and hands them to the private calc
 * helpers. Screen rows are laid out from the top down, while the landscape is read with a flipped
 * row index.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

import de.elvevio.libgdx.tools.MapFeatureManager;
import de.elvevio.libgdx.tools.MapTileManager;
import de.elvevio.railroad.model.Landscape;

public class LandscapePreviewDrawable extends BaseDrawable {
    private final Landscape landscape;
    private final MapTileManager mapTileManager;
    private final MapFeatureManager featureManager;


    public LandscapePreviewDrawable(MapTileManager mapTileManager, MapFeatureManager featureManager, Landscape landscape) {
        this.mapTileManager = mapTileManager;
        this.featureManager = featureManager;
        this.landscape = landscape;
        // A 10x8 landscape, for example, asks for at least 300x240.
        setMinWidth(landscape.getWidth() * 30f);
        setMinHeight(landscape.getHeight() * 30f);
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        if (landscape == null)
            return;

        // The column step is 98% of the per-column width and the row step is 90% of the per-row
        // height; both margins are 1%. With width 300 and 10 columns, hexSize is 29.4 and
        // spaceBouterX is 0.3.
        float hexSize = width / landscape.getWidth() * .98f;
        float spaceBetweenY1 = height / landscape.getHeight() * .90f;
        float spaceBouterX = width / landscape.getWidth() * .01f;
        float spaceBouterY = height / landscape.getHeight() * .01f;
        for (int row = 0; row < landscape.getHeight(); row++) {
            for (int col = 0; col < landscape.getWidth(); col++) {
                // Screen row 0 sits at the top (see calcY), so the landscape's last row is drawn
                // there. The feature lookup below uses the same flip so both land on the same
                // cell.
                MapTileManager.TileType tile = landscape.getTileType(col, landscape.getHeight() - row - 1);
                batch.draw(
                        mapTileManager.getTextureRegion(tile, col, row),
                        calcX(x, hexSize, spaceBouterX, col),
                        calcY(y, height, spaceBetweenY1, spaceBouterY, row, col),
                        calcW(hexSize),
                        calcH(spaceBetweenY1)
                );
                MapFeatureManager.FeatureType feature = landscape.getFeatureType(col, landscape.getHeight() - row - 1);
                if (feature != null) {
                    batch.draw(
                            featureManager.getTextureRegion(feature),
                            calcX(x, hexSize, spaceBouterX, col),
                            calcY(y, height, spaceBetweenY1, spaceBouterY, row, col),
                            calcW(hexSize),
                            calcH(spaceBetweenY1)
                    );
                }

            }

        }
    }

    /**
     * The width is 1.32 times the column step, so neighbouring hexes overlap; a step of 29.4 gives
     * a width of about 38.8.
     */
    private float calcW(float hexSize) {
        return hexSize * 1.32f;
    }

    /**
     * The height is 1.25 times the row step, so vertically adjacent hexes overlap as well.
     */
    private float calcH(float spaceBetweenY1) {
        return spaceBetweenY1 * 1.25f;
    }

    private float calcX(float x, float spaceBetweenX, float spaceBouterX, int col) {
        return x + col * spaceBetweenX + spaceBouterX;
    }

    // odd columns are shifted down by half a hex
    private float calcY(float y, float height, float spaceBetweenY1, float spaceBouterY, int row, int col) {
        // The position is measured down from the top edge by half a row step, the margin and one
        // full row step, then by row steps. With y=0, height 240 and 8 rows the step is 27, so row
        // 0 gives 240-13.5-0.3-27 = 199.2 in an even column and 185.7 in an odd one.
        float halfHex = spaceBetweenY1 / 2f;
        return y + height - halfHex - spaceBouterY - spaceBetweenY1 - (row * spaceBetweenY1 + ((col % 2 == 0) ? 0 : halfHex));
    }


}
