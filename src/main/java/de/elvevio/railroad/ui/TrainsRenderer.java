/*
 * Projects each train's vehicles from world coordinates onto the screen and draws their textures,
 * then draws per-train marker overlays and drifting steam smoke. drawTrains must run before
 * drawTrainMarkers in a frame, because it rebuilds screenCoords with the screen position of each
 * train's first locomotive, which the markers are anchored to. drawTrains also appends Smoke
 * entries that drawSmoke later ages, draws and removes. It also compares whether a driving steam
 * locomotive was drawn in this call against the previous call, raising one-call flags read through
 * isPlaySteamSound and isStopSteamSound.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Pools;

import de.elvevio.libgdx.tools.TextureRegionCache;
import de.elvevio.railroad.TheGame;
import de.elvevio.railroad.model.Locomotive;
import de.elvevio.railroad.model.Rail;
import de.elvevio.railroad.model.RailNetwork;
import de.elvevio.railroad.model.Smoke;
import de.elvevio.railroad.model.Train;
import de.elvevio.railroad.model.Vehicle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Draws trains on a world-map
 */
public class TrainsRenderer {

    /**
     * Reference screen height; scale() maps pixel sizes designed for this height to the actual
     * height.
     */
    protected static final int DEF_HEIGHT_PIX = 800;
    /**
     * Multiplier on the sideways shift given to vehicles on curves in drawTrains.
     */
    private static final float CURVE_OFFSET_FACTOR = 2f;
    /**
     * Seconds a driving steam train must accumulate through addSmoked before one smoke puff is
     * spawned.
     */
    private static final float SMOKE_INTERVAL = 0.5f;
    /**
     * Upward drift of smoke puffs in world units per second, applied in drawSmoke.
     */
    private static final float SMOKE_SPEED_V = 20;
    /**
     * Length factor of the lateral shift vector built in calcDoubleTrackOffset.
     */
    private static final float DOUBLE_TRACK_OFFSET = 1f;

    static final int SMOKE_SIZE = 32;
    /**
     * Cap on live smoke puffs; spawns beyond it are dropped, not queued.
     */
    static final int SMOKE_MAX = 100;
    /**
     * Starting value of Smoke.t; a puff is removed once t falls below zero.
     */
    static final float SMOKE_LIFETIME = 5f;
    /**
     * Extra upward screen shift of smoke, divided by the camera zoom.
     */
    static final float SMOKE_Y_OFFSET = 16f;
    /**
     * Multiplier on locomotive length used for the offsets of the smoke spawn point.
     */
    private static final int STEAM_OFFSET_LOCO = 4;

    private static final int TACHO_SIZE = 42;
    /**
     * Velocity at which the tacho needle reaches its 330-degree stop.
     */
    private static final float TACHO_MAX_VELOCITY = 110f;

    /**
     * Reused to build texture keys without allocating a new builder per vehicle.
     */
    private StringBuilder stringBuilder = new StringBuilder();


    /**
     * Created lazily in calcDoubleTrackOffset and overwritten on every call; callers get this same
     * instance back.
     */
    private Vector2 doubleTrackOffset;
    private TheGame game;
    /**
     * playSteamSound and stopSteamSound are reset at the start of each drawTrains call, so each
     * stays true for at most one call.
     */
    private boolean playSteamSound;
    private boolean stopSteamSound;
    private Random rnd = new Random();

    private TrainTextureManager trainTextureManager;
    /**
     * Live smoke puffs, appended in drawTrains and pruned in drawSmoke.
     */
    private List<Smoke> smoke = new ArrayList<>();
    /**
     * Screen position of each train's first drawn locomotive; trains with no locomotive drawn in
     * the last drawTrains call are absent.
     */
    Map<Train, Vector2> screenCoords = new HashMap<>();
    /**
     * Kept across calls so the sound flags are raised only when the presence of a steam train
     * changes.
     */
    private boolean steamTrainCurrentlyVisible;
    private final BitmapFont fontTrainInfos;

    public TrainsRenderer(TheGame game, TrainTextureManager trainTextureManager, BitmapFont fontTrainInfos) {
        this.game = game;
        this.trainTextureManager = trainTextureManager;
        this.fontTrainInfos = fontTrainInfos;
    }

    /**
     * Draws trains
     */
    @SuppressWarnings("ConstantConditions")
    public void drawTrains(SpriteBatch batch, float  delta, List<Train> trains , OrthographicCamera camera) {
        // Cleared first so markers appear only for trains drawn in this call.
        screenCoords.clear();
        stopSteamSound = false;
        playSteamSound = false;
        boolean steamTrainPresent = false;
        for (Train t : trains) {
            // Trains without waypoints are skipped entirely.
            if (t.getWaypoints() == null)
                continue;
            // Pooled vector holding the smoke spawn point of this train; it goes back to the pool
            // after the vehicle loop.
            Vector2 pos = Pools.obtain(Vector2.class);
            int vi = 0;
            for (Vehicle v : t.getVehicles()) {
                // vi is the vehicle's index within the train; a null location stops drawing the
                // rest of this train's vehicles.
                Train.LocationAndDirection lad = t.calcCurrentLocation(vi);
                if(lad == null) {
                    break;
                }
                // calculate screen coords
                Vector2 zoomedPos = Pools.obtain(Vector2.class);
                zoomedPos.set(lad.getLocation());
                // On a curve the vehicle is shifted sideways by sin(angle) * length * 2, e.g.
                // angle 30 and length 2 give 0.5 * 2 * 2 = 2 units, perpendicular to travel:
                // counterclockwise when entering the curve, clockwise when leaving.
                if (lad.getAngle() != 0) { // on curve
                    final float angleOffset = MathUtils.sinDeg(lad.getAngle()) * v.getLength() * CURVE_OFFSET_FACTOR;
                    int clockwise = lad.isEnteringCurve() ? 1: -1;
                    zoomedPos.add(lad.getDir().nor().rotate90(clockwise).scl(angleOffset));
                }
                // The projection returns a new Vector2, so zoomedPos can be returned to the pool
                // right away.
                Vector2 spos = worldToScreen(camera, zoomedPos);
                Pools.free(zoomedPos);
                RailNetwork.Element rn = game.getRailNetwork().getAt(lad.getHexagon().getX(), lad.getHexagon().getY());

                // Sets the shared doubleTrackOffset field and returns it; it shifts both the
                // screen position and the smoke spawn point.
                final Vector2 dtOffset = calcDoubleTrackOffset(lad.getDirection());
                // On tiles with more than one track the screen position moves by the offset times
                // 9/zoom, e.g. zoom 0.5 gives 18 pixels per offset unit; cpy leaves the shared
                // field unscaled.
                if(rn != null && rn.getTracks() > 1) {
                    spos.add(doubleTrackOffset.cpy().scl(9/camera.zoom));
                }
                boolean isLoco = v instanceof Locomotive;
                if(isLoco) {
                    Locomotive locomotive = (Locomotive) v;
                    pos.set(lad.xWithOffset((locomotive.getLength() * STEAM_OFFSET_LOCO) / 2f),
                            lad.yWithOffset(locomotive.getLength() * STEAM_OFFSET_LOCO));
                    pos.add(dtOffset);
                    // Only the first locomotive of a train becomes the marker anchor.
                    if(!screenCoords.containsKey(t)) {
                        screenCoords.put(t, spos);
                    }
                }
                // Texture key has the form prefix + "_" + id.
                stringBuilder.setLength(0);
                stringBuilder.append(v.getPrefix());
                stringBuilder.append("_");
                stringBuilder.append(v.getId());

                final TextureRegion tr = trainTextureManager.findTextureForVehicle(stringBuilder.toString(),
                        lad.getDirection());

                // Drawn size is the region width divided by the zoom, so a smaller zoom enlarges
                // vehicles; both sides use the width.
                final float scaleX = tr.getRegionWidth() / camera.zoom;
                float scaleY = tr.getRegionWidth() / camera.zoom;
                float rotation = lad.getAngle();
                // getScale3d is read as a percentage: 100 gives a scale of 1.0.
                final float scaleXY = v.getScale3d() * 0.01f;
                // The origin is the sprite centre, so rotating by the curve angle pivots about the
                // vehicle's screen position.
                batch.draw(tr, spos.x - scaleX / 2,
                        spos.y - scaleY / 2,
                        scaleX/2, scaleY/2,
                        scaleX, scaleY,
                        scaleXY, scaleXY, rotation);
                // spawn smoke
                if (isLoco
                        && ((Locomotive)v).getType().equals(Locomotive.Type.STEAM)
                        && t.isDriving()) {
                    // The smoke timer runs only while a steam locomotive drives; with delta 0.2 it
                    // passes 0.5 on the third frame, spawns one puff and restarts at 0, dropping
                    // the excess.
                    t.addSmoked(delta);
                    if(t.getSmoked() > SMOKE_INTERVAL) {
                        t.setSmoked(0);
                        if(smoke.size() < SMOKE_MAX) {
                            smoke.add(new Smoke(pos.x, pos.y, SMOKE_LIFETIME));
                        }

                    }
                    // Marks a driving steam train for the sound transition check after the loop.
                    steamTrainPresent = true;
                }
                ++vi;
            }
            Pools.free(pos);
        }
        // Sound flags fire only on changes: the first call with a steam train present requests
        // play, the first call without one requests stop.
        if(steamTrainPresent && !steamTrainCurrentlyVisible) {
            playSteamSound = true;
            steamTrainCurrentlyVisible = true;
        }
        if(!steamTrainPresent && steamTrainCurrentlyVisible) {
            steamTrainCurrentlyVisible = false;
            stopSteamSound = true;
        }
    }

    /**
     * Projects a world point through the camera; allocates a new Vector3 and Vector2 per call.
     */
    private Vector2 worldToScreen(OrthographicCamera camera, float x, float y) {
        Vector3 m3 = new Vector3(x, y, 0);
        camera.project(m3);
        final Vector2 spos = new Vector2(m3.x, m3.y);
        return spos;
    }

    /**
     * Uses a pooled Vector3 for the projection and returns a new Vector2 that the caller owns.
     */
    private Vector2 worldToScreen(OrthographicCamera camera, Vector2 vector2) {
        Vector3 vector3 = Pools.obtain(Vector3.class);
        vector3.set(vector2, 0);
        camera.project(vector3);
        Vector2 screen = new Vector2(vector3.x, vector3.y);
        Pools.free(vector3);
        return screen;
    }


    /**
     * Integer division happens before Math.round, so the result is truncated, e.g. i = 64 at
     * height 1080 gives 69120 / 800 = 86.
     */
    public int scale(int i, int screenHeight) {
        return Math.round((i * screenHeight) / DEF_HEIGHT_PIX);
    }

    /**
     * Reads screenCoords, so it shows markers only for trains whose locomotive was drawn by the
     * preceding drawTrains call.
     */
    public void drawTrainMarkers(SpriteBatch batch, List<Train> trains, int screenHeight) {
        for(Train train : trains) {
            final Vector2 screenPos = screenCoords.get(train);
            if(screenPos == null) // no locomotive drawn for this train
                continue;
            TextureRegion trainMarkerBg;
            if(train.isCargo()) {
                trainMarkerBg = TextureRegionCache.getInstance().get("ui/train_marker_bg_brown.png");
            } else { // passengers
                trainMarkerBg = TextureRegionCache.getInstance().get("ui/train_marker_bg_blue.png");
            }
            // The passenger train type overrides the cargo or passenger background: EXPRESS and
            // SPECIAL get their own colours whatever isCargo returned.
            final Train.PassengerTrainType passengerTrainType = train.getPassengerTrainType();
            if(passengerTrainType.equals(Train.PassengerTrainType.EXPRESS)) {
                trainMarkerBg = TextureRegionCache.getInstance().get("ui/train_marker_bg_green.png");
            }else if(passengerTrainType.equals(Train.PassengerTrainType.SPECIAL)) {
                trainMarkerBg = TextureRegionCache.getInstance().get("ui/train_marker_bg_red.png");
            }
            // Background is 128 by 256 reference pixels, starting 64 left of and 50 below the
            // locomotive's screen position.
            batch.draw(trainMarkerBg,
                    screenPos.x - scale(64, screenHeight),
                    screenPos.y - scale(50, screenHeight),
                    scale(128, screenHeight), scale(256, screenHeight));
            TextureRegion trainType;
            if(train.needsElectric()) {
                trainType = TextureRegionCache.getInstance().get("ui/train_marker_electric.png");
            } else {
                trainType = TextureRegionCache.getInstance().get("ui/train_marker_steam.png");
            }
            batch.draw(trainType,
                    screenPos.x - scale(52, screenHeight),
                    screenPos.y + scale(152, screenHeight),
                    scale(50, screenHeight), scale(50, screenHeight));
            // The tachometer is drawn only for trains that are not blocked.
            if(!train.isBlocked()) {
                TextureRegion tacho_bg = TextureRegionCache.getInstance().get("ui/tacho_bg.png");
                batch.draw(tacho_bg,
                        screenPos.x + scale(18, screenHeight),
                        screenPos.y + scale(158, screenHeight),
                        scale(TACHO_SIZE, screenHeight), scale(TACHO_SIZE, screenHeight));
                TextureRegion tacho = TextureRegionCache.getInstance().get("ui/tacho_needle.png");
                // Needle angle is |velocity| / 110 * 330 degrees, clamped at 330, e.g. velocity 55
                // gives 165; it is drawn negated so the needle turns clockwise.
                float speedNormalized = train.getVelocity() / TACHO_MAX_VELOCITY;
                float angle = Math.abs(speedNormalized * 330);
                if(angle > 330) {
                    angle = 330;
                }

                batch.draw(tacho,
                        screenPos.x + scale(18, screenHeight),
                        screenPos.y + scale(158, screenHeight),
                        scale(21, screenHeight), scale(21, screenHeight),
                        scale(42, screenHeight), scale(42, screenHeight),
                        1, 1, -angle);
            }
            // Train id is written above the marker icons.
            fontTrainInfos.draw(batch, train.getId(),
                    screenPos.x,
                    screenPos.y + scale(183, screenHeight));
            // Loading wins over unloading; only when neither applies is the cargo value or
            // passenger count shown.
            if(train.isLoading()) {
                TextureRegion icon;
                icon = TextureRegionCache.getInstance().get("ui/train_loading.png");
                batch.draw(icon, screenPos.x - scale(32, screenHeight),
                        screenPos.y + scale(120, screenHeight), scale(64, screenHeight), scale(32, screenHeight));

            } else if(train.isUnloading()) {
                TextureRegion icon;
                icon = TextureRegionCache.getInstance().get("ui/train_unloading.png");
                batch.draw(icon, screenPos.x - scale(32, screenHeight),
                        screenPos.y + scale(120, screenHeight), scale(64, screenHeight), scale(32, screenHeight));
            }else{
                TextureRegion icon;
                if(train.isCargo()) {
                    int cargoValue = train.calcTotalCargoValue();
                    String label;
                    label = Integer.toString(cargoValue);
                    fontTrainInfos.draw(batch, label,
                            screenPos.x - scale(10, screenHeight),
                            screenPos.y + scale(142, screenHeight));
                    icon = TextureRegionCache.getInstance().get("ui/icon_cash.png");
                    batch.draw(icon, screenPos.x - scale(48, screenHeight),
                            screenPos.y + scale(120, screenHeight), scale(32, screenHeight), scale(32, screenHeight));
                } else {
                    // passengers
                    train.calcMaxPassengers();
                    // Passenger count is written next to the people icon, 4 reference pixels
                    // higher than the cargo value label.
                    int numPassengers = train.calcLoadedPassengers();
                    String label;
                    label = Integer.toString(numPassengers);
                    fontTrainInfos.draw(batch, label,
                            screenPos.x - scale(10, screenHeight),
                            screenPos.y + scale(146, screenHeight));

                    icon = TextureRegionCache.getInstance().get("ui/icon_people.png");

                    batch.draw(icon, screenPos.x - scale(48, screenHeight),
                            screenPos.y + scale(125, screenHeight), scale(32, screenHeight), scale(32, screenHeight));
                }
                // Lies inside the last branch, so the blocked icon appears only while the train is
                // neither loading nor unloading.
                if(train.isBlocked()) {
                    TextureRegion tr = TextureRegionCache.getInstance().get("ui/icon_blocked.png");
                    batch.draw(tr, screenPos.x + scale(24, screenHeight),
                            screenPos.y + scale(156, screenHeight), scale(32, screenHeight), scale (32, screenHeight));
                }
            }

        }
    }


    public void drawSmoke(SpriteBatch batch, float delta, OrthographicCamera camera) {
        // Copies the batch colour so the alpha tinting below can be undone.
        Color oldColor = new Color(batch.getColor());
        Iterator<Smoke> iter= smoke.iterator();
        while (iter.hasNext()) {
            Smoke s= iter.next();
            // Size grows while alpha fades as t falls: t = 5 gives size 0 and alpha 1, t = 2.5
            // gives size 80 and alpha 0.5.
            final float ts = (SMOKE_LIFETIME-s.t) * SMOKE_SIZE;
            batch.setColor(1,1,1,s.t/SMOKE_LIFETIME);
            Vector2 pos = worldToScreen(camera, s.x, s.y);
            TextureRegion tr = TextureRegionCache.getInstance().get("hexascape/smoke.png");
            batch.draw(tr, pos.x - ts / 2, pos.y - ts / 2 + SMOKE_Y_OFFSET / camera.zoom, ts, ts);
            // Each frame lowers t by 0.9 to 1.9 times delta, so a puff lasts roughly 2.6 to 5.6
            // seconds.
            s.t -= (rnd.nextFloat() + 1.0f - 0.1f) * delta;
            if (s.t < 0) {
                // Removal goes through the iterator so the list can shrink during the loop.
                iter.remove();
            } else {
                // Only surviving puffs rise.
                s.y += SMOKE_SPEED_V * delta;
            }
        }
        batch.setColor(oldColor);
    }

    private Vector2 calcDoubleTrackOffset(Rail.Direction direction) {
        if(doubleTrackOffset == null)
            doubleTrackOffset = new Vector2();
        // The sign flips with the driving side, mirroring the offset to the other side of the
        // track.
        int clockwise = game.getLandscape().isDrivingOnRight() ? +1: -1;
        // N and S shift only horizontally; diagonals use 0.44 horizontal and 0.66 vertical. A
        // direction matching no case leaves the previous value.
        switch(direction) {
            case N:
                doubleTrackOffset.set(clockwise * +1 * DOUBLE_TRACK_OFFSET, 0);
                break;
            case S:
                doubleTrackOffset.set(clockwise * -1 * DOUBLE_TRACK_OFFSET, 0);
                break;
            case NW:
                doubleTrackOffset.set(clockwise *(+1* DOUBLE_TRACK_OFFSET * 0.44f), clockwise *(+1* DOUBLE_TRACK_OFFSET * 0.66f));
                break;
            case NE:
                doubleTrackOffset.set(clockwise *(-1* DOUBLE_TRACK_OFFSET * 0.44f), clockwise *(-1* DOUBLE_TRACK_OFFSET * 0.66f));
                break;
            case SW:
                doubleTrackOffset.set(clockwise *(-1* DOUBLE_TRACK_OFFSET * 0.44f), clockwise *(+1* DOUBLE_TRACK_OFFSET * 0.66f));
                break;
            case SE:
                doubleTrackOffset.set(clockwise *(+1* DOUBLE_TRACK_OFFSET * 0.44f), clockwise *(-1* DOUBLE_TRACK_OFFSET * 0.66f));
                break;
        }
        return doubleTrackOffset;
    }

    /**
     * True only for the call in which a driving steam train first appears.
     */
    public boolean isPlaySteamSound() {
        return playSteamSound;
    }

    /**
     * True only for the call in which no driving steam train remains after one was present.
     */
    public boolean isStopSteamSound() {
        return stopSteamSound;
    }
}
