/*
 * Draws a scrollable railyard: ground and diagonal tracks, two bands of trees, and every owned
 * locomotive, coach and wagon laid out along the tracks, with a red start year on vehicles not yet
 * available. update must run first to sort the inventory's rolling stock into three lists, and
 * setView must supply the view size and scroll position that render and findVehicleIdAt rely on.
 * render records each drawn vehicle's center in vehicleCoordMap, which findVehicleIdAt searches
 * for the one nearest a tap. The renderer owns its SpriteBatch and five textures and frees them in
 * dispose.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pools;

import de.elvevio.railroad.CategorizedInventory;
import de.elvevio.railroad.model.Coach;
import de.elvevio.railroad.model.Locomotive;
import de.elvevio.railroad.model.Rail;
import de.elvevio.railroad.model.Vehicle;
import de.elvevio.railroad.model.Wagon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RailyardRenderer implements Disposable {
    private static final int TREES = 40;
    private final CategorizedInventory inventory;
    private final TrainTextureManager trainTextureManager;
    private final FontManager fontManager;
    /**
     * Set after repeated slow frames in render; nothing in this class clears it, and while true
     * both tree bands are skipped.
     */
    private boolean hideTrees;
    /**
     * Maps each vehicle center, without yOffset, to the vehicle id and is rebuilt on every render;
     * two units drawn at the same center share one entry because Vector2 keys compare by value.
     */
    public final Map<Vector2, String> vehicleCoordMap = new HashMap<>();
    private static final int TRACKS = 12;
    private static final int TRACK_SEGMENTS = 15;
    private static final int TRACK_DIST = 64;
    private static final int TRACK_OFFSET = 53;
    private static final int BASE_TRACKS_Y = 320;
    private static final float TRAIN_SCALE = 11f;
    /**
     * Vertical scroll added to everything drawn, set by setView and kept between height -
     * YARD_HEIGHT and 0.
     */
    private float yOffset = 0f;
    private List<Locomotive> locomotives = new ArrayList<>();
    private List<Wagon> wagons = new ArrayList<>();
    private List<Coach> coaches = new ArrayList<>();
    private SpriteBatch batch;
    private static final int BASE_Y = 352;
    private TextureRegion trGround;
    private TextureRegion trTrack;
    private TextureRegion trMarker;
    private TextureRegion trTree1;
    private TextureRegion trTree2;
    private Rectangle viewBounds;
    public static final int YARD_WIDTH = 1280;
    public static final int YARD_HEIGHT = 1536;
    private int slowFrames = 0;
    public static final float HEIGHT_RATIO = 0.414f;
    private StringBuilder stringBuilder = new StringBuilder(100);

    public RailyardRenderer(CategorizedInventory inventory,
                            TrainTextureManager trainTextureManager, FontManager fontManager) {
        this.inventory = inventory;
        this.trainTextureManager = trainTextureManager;
        this.fontManager = fontManager;
        batch = new SpriteBatch();
        trGround = new TextureRegion(new Texture(Gdx.files.internal("ui/railyard_ground.png")));
        trTrack = new TextureRegion(new Texture(Gdx.files.internal("ui/railyard_track.png")));
        trMarker = new TextureRegion(new Texture(Gdx.files.internal("ui/marker1.png")));
        trTree1 = new TextureRegion(new Texture(Gdx.files.internal("ui/tree1.png")));
        trTree2 = new TextureRegion(new Texture(Gdx.files.internal("ui/tree2.png")));

        viewBounds = new Rectangle();
    }


    /**
     * render only sees vehicles sorted here, so call this after the inventory changes; clearing
     * first keeps repeated calls from duplicating entries.
     */
    public void update() {
        locomotives.clear();
        coaches.clear();
        wagons.clear();
        // The three instanceof checks are independent, so a vehicle matching several types would
        // appear in each list.
        for(Vehicle v: inventory.getRollingStock(true)) {
            if (v instanceof Locomotive)
                locomotives.add((Locomotive)v);
            if (v instanceof Coach)
                coaches.add((Coach)v);
            if (v instanceof Wagon)
                wagons.add((Wagon)v);
        }
    }

    /**
     * Squared radius of 64 pixels, compared against squared distances in findVehicleIdAt.
     */
    private static final float MIN_TAP_DIST = 64*64;
    private float tapX;
    private float tapY;

    /**
     * Draw order gives the depth: ground and tracks, the far tree band, locomotives, coaches,
     * wagons, then the near tree band drawn over the vehicles. A year of 0 turns off the
     * start-year labels.
     */
    public void render(int year) {
        long renderStarted = System.currentTimeMillis();
        // fixed seed so the trees stay in place from frame to frame
        Random rdm = new Random(42);
        vehicleCoordMap.clear();
        batch.begin();
        renderGroundAndTracks();

        if(!hideTrees) {
            for(int i=0; i<TREES;i++){
                float x = rdm.nextInt(YARD_WIDTH);
                // Far trees sit at or below the top edge and sink further toward the left: at x =
                // 0 maxY lies between 1215 and 1536, at x = 1276 between 1534 and 1536.
                float maxY = YARD_HEIGHT - rdm.nextFloat() * (((YARD_WIDTH - x)/4+1));
                batch.draw(trTree1, x, yOffset +  maxY, 64, 64);
                x = rdm.nextInt(YARD_WIDTH);
                maxY = YARD_HEIGHT - rdm.nextFloat() * (((YARD_WIDTH - x)/4+1));
                batch.draw(trTree2, x, yOffset +  maxY, 64, 64);
            }
        }

        float x = 0;
        float y = BASE_Y;
        int row = 0;
        for (Locomotive l : locomotives) {
            for (int i = 0; i < l.getCount(); i++) {
                float w = l.getLength() * TRAIN_SCALE;
                float h = l.getLength() * TRAIN_SCALE * HEIGHT_RATIO;
                // Each unit advances half its length to its center and half again to its end,
                // stepping up and right by HEIGHT_RATIO: a length-10 unit gives w = 110 and h =
                // 45.54, so the first center is (55, 374.77) and the next unit starts at (110,
                // 397.54).
                x += w / 2;
                y += h / 2;
                stringBuilder.setLength(0);
                stringBuilder.append(l.getPrefix()).append("_").append(l.getId());
                TextureRegion texture = trainTextureManager.findTextureForVehicle(
                        stringBuilder.toString(), Rail.Direction.NE);
                // Every sprite is drawn as a 128-pixel square centered on the unit, whatever its
                // length; the texture key is prefix_id facing NE.
                batch.draw(texture, x-64, y -64+ yOffset, 128,128);
                // The center is stored without yOffset; findVehicleIdAt adds yOffset back when
                // comparing.
                vehicleCoordMap.put(new Vector2(x,y), l.getId());
                drawYearRestriction(year, x, y, l);

                x += w / 2;
                y += h / 2;

                // A unit that ends past the view width wraps to x = 0 on the next track row, 64
                // pixels higher, so setView must have set a width first; with width 0 every unit
                // starts its own row.
                if(x>viewBounds.getWidth())
                {
                    row++;
                    y=BASE_Y+row*TRACK_DIST;
                    x=0;
                }
            }
        }
        // Each vehicle category starts on a fresh row unless the last unit already wrapped and
        // left x at 0.
        if(x>0)
        {
            row++;
            y=BASE_Y+row*TRACK_DIST;
            x=0;
        }

        for (Coach c : coaches) {
            for (int i = 0; i < c.getCount(); i++) {
                float w = c.getLength() * TRAIN_SCALE;
                float h = c.getLength() * TRAIN_SCALE * HEIGHT_RATIO;
                x += w / 2;
                y += h / 2;
                stringBuilder.setLength(0);
                stringBuilder.append(c.getPrefix()).append("_").append(c.getId());
                TextureRegion texture = trainTextureManager.findTextureForVehicle(
                        stringBuilder.toString(), Rail.Direction.NE);
                batch.draw(texture, x-64, y -64+ yOffset, 128,128);
                vehicleCoordMap.put(new Vector2(x,y), c.getId());
                drawYearRestriction(year, x, y, c);

                x += w / 2;
                y += h / 2;

                if(x>viewBounds.getWidth())
                {
                    row++;
                    y=BASE_Y+row*TRACK_DIST;
                    x=0;
                }

            }
        }
        if(x>0)
        {
            row++;
            y=BASE_Y+row*TRACK_DIST;
            x=0;
        }
        for (Wagon w : wagons) {
            for (int i = 0; i < w.getCount(); i++) {
                float ww= w.getLength() * TRAIN_SCALE;
                float h = w.getLength() * TRAIN_SCALE * HEIGHT_RATIO;
                x += ww / 2;
                y += h / 2;
                stringBuilder.setLength(0);
                stringBuilder.append(w.getPrefix()).append("_").append(w.getId());
                TextureRegion texture = trainTextureManager.findTextureForVehicle(
                        stringBuilder.toString(), Rail.Direction.NE);
                batch.draw(texture,  x-64, y -64+ yOffset, 128,128);
                vehicleCoordMap.put(new Vector2(x,y), w.getId());
                drawYearRestriction(year, x, y, w);
                x += ww / 2;
                y += h / 2;

                if(x>viewBounds.getWidth())
                {
                    row++;
                    y=BASE_Y+row*TRACK_DIST;
                    x=0;
                }

            }
        }

        if(!hideTrees) {
            for(int i=0; i<TREES;i++){
                float x2 = rdm.nextInt(YARD_WIDTH);
                // Near trees continue the same seeded sequence and fill the lower band, reaching
                // higher on the right: maxY ranges up to 320 at x = 0 and up to 720 at x = 1200.
                float maxY = rdm.nextFloat() * (x2 / 3 + BASE_TRACKS_Y);
                batch.draw(trTree1, x2, yOffset +  maxY, 64, 64);
                x2 = rdm.nextInt(YARD_WIDTH);
                maxY = rdm.nextFloat() * (x2 / 3 + BASE_TRACKS_Y);
                batch.draw(trTree2, x2, yOffset +  maxY, 64, 64);
            }
        }

        batch.end();


        long duration = System.currentTimeMillis() - renderStarted;
        // A frame over 100 ms counts as slow; the counter is never reset, so on the sixth slow
        // frame in total the trees are hidden from then on.
        if(duration>100) {
            Gdx.app.log("RailyardRenderer", "rendering took " + duration + "ms which is too long");
            slowFrames++;
            if(slowFrames>5) {
                hideTrees = true;
            }

        }
    }

    private void drawYearRestriction(int year, float x, float y, Vehicle l) {
        // A label is drawn only when year is nonzero and the vehicle's start year is later: at
        // year 1900 a vehicle starting in 1925 shows 1925, centered on it by measuring the text
        // with a pooled GlyphLayout.
        String yearRequired = (year!=0 && l.getStartYear()>year)?Integer.toString(l.getStartYear()):"";
        if(yearRequired.length()>0) {
            GlyphLayout glyphLayout = Pools.get(GlyphLayout.class).obtain();
            glyphLayout.setText(fontManager.getFontRed(), yearRequired);
            fontManager.getFontRed().draw(batch,
                    yearRequired,
                    x - glyphLayout.width / 2,
                    y + glyphLayout.height / 2  + yOffset);

        }
    }

    private void renderGroundAndTracks() {
        // The ground is opaque, so blending is off while it tiles across the view width and full
        // yard height, and back on before the tracks.
        batch.disableBlending();
        for(int x=0;x<viewBounds.getWidth();x+=trGround.getRegionWidth()) {
            for(int y=0;y<YARD_HEIGHT;y+=trGround.getRegionHeight()) {
                batch.draw(trGround, x, y+yOffset);
            }
        }
        batch.enableBlending();

        for(int t=0;t<TRACKS;t++){
            for(int i=0;i<TRACK_SEGMENTS;i++){
                int trackOffset = TRACK_OFFSET;
                // Each of the 12 tracks is 15 segments laid edge to edge, each segment 53 pixels
                // higher than the last, so the tracks run diagonally up and right, 64 pixels apart
                // like the vehicle rows.
                batch.draw(trTrack, i * trTrack.getRegionWidth(), BASE_TRACKS_Y + t*TRACK_DIST + i*trackOffset +yOffset, trTrack.getRegionWidth(), trTrack.getRegionHeight());

            }
        }
    }

    private void drawTestMarker(SpriteBatch batch, float x, float y) {
        batch.draw(trMarker, x-32, y-32, 64, 64);
    }

    @Override
    public void dispose() {
        // Each TextureRegion here wraps its own Texture, so disposing each region's texture frees
        // every texture once.
        batch.dispose();
        trGround.getTexture().dispose();
        trTrack.getTexture().dispose();
        trMarker.getTexture().dispose();
        trTree1.getTexture().dispose();
        trTree2.getTexture().dispose();
    }

    public void setView(Matrix4 projectionMatrix, float x, float y,float width, float height) {
        viewBounds.set(x, y, width, height);
        // Centers the scroll on y, then clamps it: with height 800 and y = 400 the raw value is
        // -768, below the minimum 800 - 1536 = -736, so -736 is used; values above 0 become 0.
        yOffset = height/2-y - 768;
        if(yOffset< height - YARD_HEIGHT) {
            yOffset = height - YARD_HEIGHT;
        }
        if(yOffset>0)
            yOffset=0;
    }

    /**
     * Returns the id of the vehicle whose last drawn center is nearest to (x, y) within 64 pixels,
     * or null if none is that close or nothing has been rendered; on equal distances the first
     * entry in map iteration order wins.
     */
    public String findVehicleIdAt(float x, float y) {
        tapX = x;
        tapY = y + yOffset;
        String closest = null;
        float minDistance = Integer.MAX_VALUE;

        for(Map.Entry<Vector2, String> coord: this.vehicleCoordMap.entrySet())
        {
            // Squared distance between the tap and the stored center shifted by yOffset into the
            // same space as the tap.
            float d=(coord.getKey().x - x)*(coord.getKey().x- x)+(coord.getKey().y- y + yOffset)*(coord.getKey().y-y+ yOffset);
            if(d<minDistance && d < MIN_TAP_DIST)
            {
                closest = coord.getValue();
                minDistance = d;
                // tapX and tapY end up at the chosen center, or at the tap point with yOffset
                // added when nothing is hit.
                tapX = coord.getKey().x;
                tapY = coord.getKey().y;
            }
        }

        return closest;
    }
}
