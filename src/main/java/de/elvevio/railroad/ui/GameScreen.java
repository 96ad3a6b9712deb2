/*
 * Runs the main hex-map screen: turns the landscape and rail network into two tiled layers, draws
 * them with trains, catenary, labels and build costs under a tilted camera, and turns touches into
 * building, bulldozing or info popups. The constructor and show lead to initMap, which creates the
 * layers, renderers and camera; updateMap rebuilds every tile after the network changes. A frame
 * moves the camera, derives the visible hex range, then draws landscape, trains, features, labels,
 * particles, popups and UI in that order. Simulation events arrive through onEvent. Input routing
 * is rebuilt from popupWindow1 and popupWindow2 by updateInputProcessor, so that call must follow
 * any popup change.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.input.GestureDetector.GestureListener;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer.Cell;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import de.elvevio.libgdx.tools.MapFeatureManager;
import de.elvevio.libgdx.tools.MapFeatureManager.FeatureType;
import de.elvevio.libgdx.tools.MapTileManager;
import de.elvevio.libgdx.tools.MapTileManager.TileType;
import de.elvevio.libgdx.tools.TextureRegionCache;
import de.elvevio.railroad.LRMGame;
import de.elvevio.railroad.LandscapeGenerator;
import de.elvevio.railroad.TheGame;
import de.elvevio.railroad.TrackCostCalculator;
import de.elvevio.railroad.TrackCostCalculatorImpl;
import de.elvevio.railroad.model.BridgeType;
import de.elvevio.railroad.model.CargoPack;
import de.elvevio.railroad.model.HexagonCoord;
import de.elvevio.railroad.model.Industry;
import de.elvevio.railroad.model.Landmark;
import de.elvevio.railroad.model.LandmarkAndLocomotive;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.Mission;
import de.elvevio.railroad.model.MissionEvent;
import de.elvevio.railroad.model.MissionEvent.Trigger;
import de.elvevio.railroad.model.Rail;
import de.elvevio.railroad.model.Rail.Direction;
import de.elvevio.railroad.model.RailNetwork.Element;
import de.elvevio.railroad.model.Station;
import de.elvevio.railroad.model.Storage;
import de.elvevio.railroad.model.Train;
import de.elvevio.railroad.model.TrainIncome;
import de.elvevio.railroad.model.Vehicle;
import de.elvevio.railroad.model.Village;
import de.elvevio.railroad.ui.BaseGameUI.UI;
import de.elvevio.railroad.ui.BaseGameUI.UIIntent;
import de.elvevio.railroad.ui.OverlayManager.Type;
import de.elvevio.railroad.ui.QuestionPopupUI.QuestionPopupResultListener;
import de.elvevio.railroad.ui.StationsUI.ChooseType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Registers itself with the game as its event listener in initLandscapeAndMission, so simulation
 * events reach onEvent on this screen.
 */
public class GameScreen extends BaseGameScreen implements GameEventListener,
		GameScreenController {

	private static final int COG_SPINNING_FRAMES = 140;

	/**
	 * Used as the tile width of both map layers; the layer tile height is derived from it as
	 * round(216 * sqrt(3) / 2) = 187, the height of a regular flat-topped hexagon that wide.
	 */
	private static final int TILE_HEIGHT = 216;

	private static final String LOG_TAG = "LRM/GameScreen";

	/**
	 * Evaluated once when the class loads, so Gdx.graphics must already be set up by then.
	 * Example: a density of 2 gives a factor of 1, a density of 1 gives 2.
	 */
	private static final float DRAG_FACTOR = 2f / Gdx.graphics.getDensity();

	/**
	 * Scales fling velocities in MapGestureDetector.fling; it grows and shrinks with DRAG_FACTOR.
	 */
	private static final float FLING_FACTOR = DRAG_FACTOR * 4f;

	/**
	 * Divisor in MapGestureDetector.pan, so a smaller PAN_FACTOR on denser screens makes the same
	 * finger delta move the camera further.
	 */
	private static final float PAN_FACTOR = DRAG_FACTOR * 4f;

	/**
	 * In actMap the velocity is multiplied by (1 - delta * 5) every frame; at 60 frames per second
	 * that is about 0.917 per frame, so a fling fades within roughly a second.
	 */
	private static final float CAM_VELOCITY_DECEL = 5f;

	/**
	 * Lower clamps for the camera position in actMap; the upper clamps are derived from the world
	 * size.
	 */
	private static final float CAM_X_MIN = 0;

	private static final float CAM_Y_MIN = 0;

	private static final boolean HIDE_LANDMARK_CAPTIONS = false;

	/**
	 * The camera sits this far above the map plane, and screenToWorld adds the same distance to y
	 * because the tilted view meets the ground that far ahead of the camera.
	 */
	private static final int CAM_DIST = 400;

	/**
	 * Tilt in degrees about the X axis, applied once in initMap; screenToWorld is built around
	 * this fixed angle.
	 */
	private static final int CAM_ANGLE = 45;

	/**
	 * Holds one feature tile per hex or an empty cell; render draws it in a separate pass after
	 * the trains, so features are painted over them.
	 */
	private TiledMapTileLayer featuresLayer;

	private TrainsRenderer rendererTrains;

	/**
	 * Derived from tile size times landscape height in initMap, or 48 * 32 from show when there is
	 * no landscape; actMap clamps the camera against it.
	 */
	private float worldHeight;

	private float worldWidth;

	private TiledMap map;

	private RailroadMapRenderer rendererMap;

	private MapTileManager mapTileManager;

	private RailMapTileManager railTileManager;

	private MapFeatureManager mapFeatureManager;

	private TrackCostCalculator trackCostCalculator;

	/**
	 * Placeholder zoom limits; the constructor replaces both with platform values before initMap
	 * calls setZoom.
	 */
	private float minZoom = 0.3f;

	private float maxZoom = 2.5f;

	private Mission mission;

	private Landscape landscape;

	private TiledMapTileLayer landscapeLayer;

	/**
	 * Set by a tap while an overlay is active, cleared when the overlay type becomes NONE, and
	 * drawn each frame by drawOverlayValue when present.
	 */
	private OverlayInfo overlayInfo;

	private OrthographicCamera camMap;

	private GestureDetector gestureDetectorMap;

	/**
	 * Feeds PopupGestureDetector; updateInputProcessor attaches it only while popupWindow1 is the
	 * topmost popup.
	 */
	private GestureDetector gestureDetectorPopup;

	private final PopupGestureDetector popupGestureDetector;

	/**
	 * Unit scale times layer tile width; worldToHex, hexagonToWorldCoord and the camera clamps all
	 * compute with these two values.
	 */
	private float layerTileWidth;

	private float layerTileHeight;

	/**
	 * Screen corners mapped to world space, recomputed every frame in render before the hex
	 * corners are derived from them.
	 */
	private Vector2 viewportCorner1;

	private Vector2 viewportCorner2;

	/**
	 * Added to the camera position each frame by actMap and decayed there; pan and fling overwrite
	 * it, hitting a world edge zeroes it, and updateInputProcessor zeroes it whenever input
	 * returns to the map.
	 */
	private Vector3 cameraVelocity = new Vector3(150f / DRAG_FACTOR, 100f / DRAG_FACTOR, 0);

	/**
	 * Time in milliseconds after which actMap removes the tap highlight; 0 means no highlight is
	 * waiting for removal.
	 */
	private long removeTileMarkTimestamp;

	private static final long SHOW_TILE_MARK_ON_TAP_MS = 5000;

	private Random rnd = new Random();

	/**
	 * Reused for every cargo icon path in drawLandmarkNames, cleared with setLength(0) before each
	 * use.
	 */
	private final StringBuilder stringBuilder = new StringBuilder(100);

	/**
	 * Text size per landmark id, measured once with whichever font the label first used and reused
	 * on later frames.
	 */
	private final Map<String, Vector2> villageNameSizes = new HashMap<String, Vector2>();

	/**
	 * Build cost per neighbour hex of the network, keyed by the hex coordinates as a Vector2,
	 * which compares by value; only costs above zero are stored.
	 */
	private Map<Vector2, Integer> buildingCost = new HashMap<Vector2, Integer>();

	private final BitmapFont fontVillageNames;

	private final BitmapFont fontTrainInfos;

	/**
	 * Set through setGameScreenUI; the event and hint code calls this reference, while the gameUI
	 * field is the one that gets created and disposed here.
	 */
	private GameScreenUI gameScreenUI;

	/**
	 * Hex under the top-left screen corner; it has the smaller column and the larger row of the
	 * two corners.
	 */
	private HexagonCoord hexCorner1;

	/**
	 * Hex under the bottom-right screen corner, moved one row further down in render so the bottom
	 * edge is fully covered.
	 */
	private HexagonCoord hexCorner2;

	private final InputProcessor wheelProcessor;

	private TrainTextureManager trainTextureManager;

	private OverlayManager overlayManager;

	private SelectedStationListener selectedStationListener;

	private Music gameMusic;

	/**
	 * While set, actMap keeps the camera on this train instead of applying momentum; any pan or
	 * fling clears it.
	 */
	private Train lookAtTrain;

	public GameScreen(TheGame game, LRMGame libGdxGame,
			FontManager fontManager) {
		super(game, libGdxGame, fontManager);

		// The platform zoom limits must be in place before initLandscapeAndMission, because
		// initMap calls setZoom, which clamps to them.
		minZoom = game.getPlatformSpecifics().getMinZoom();
		maxZoom = game.getPlatformSpecifics().getMaxZoom();

		initLandscapeAndMission(game);

		// Effects are stored under "build", "coins", "gears" and "diamonds", the names later
		// passed to startParticleEffect.
		ParticleEffect particleBuild = new ParticleEffect();
		particleBuild.load(
				Gdx.files.internal("particles/buildtrack.pe"),
				Gdx.files.internal("particles"));
		addParticleEffect("build", particleBuild);

		ParticleEffect particleCoins = new ParticleEffect();
		particleCoins
				.load(Gdx.files.internal("particles/coins.pe"),
						Gdx.files.internal("particles"));
		addParticleEffect("coins", particleCoins);

		ParticleEffect particleGears = new ParticleEffect();
		particleGears.load(Gdx.files.internal("particles/gear.pe"),
				Gdx.files.internal("particles"));
		addParticleEffect("gears", particleGears);

		ParticleEffect particleDiamonds = new ParticleEffect();
		particleDiamonds.load(
				Gdx.files.internal("particles/diamonds.pe"),
				Gdx.files.internal("particles"));
		addParticleEffect("diamonds", particleDiamonds);

		fontVillageNames = getFontManager().getFontGold();
		fontTrainInfos = getFontManager().getSmallFontBlack();

		MapGestureDetector mapGestureDetectorListener = new MapGestureDetector();
		// GestureDetector takes half tap square size, tap count interval, long press duration and
		// maximum fling delay; the popup detector below only uses a shorter fling delay.
		gestureDetectorMap = new GestureDetector(20f, 0.5f, 2, 0.15f,
				mapGestureDetectorListener);

		popupGestureDetector = new PopupGestureDetector();
		gestureDetectorPopup = new GestureDetector(20f, 0.5f, 2, 0.12f,
				popupGestureDetector);

		wheelProcessor = new WheelProcessor(this);

		// Sounds and music load off the render thread, so gameMusic can still be null for a while;
		// dispose checks for that.
		executeInBackground(() -> {
				// load sounds in background
				loadSound("coupling");
				loadSound("trainwhistle");
				loadSound("coins");
				loadSound("cogs");
				loadSound("buildtrack");
				loadSound("steamtrain");
				loadSound("bulldozer");
				loadSound("buildstation");

				gameMusic = Gdx.audio.newMusic(Gdx.files.internal("sound/music_relaxing_rails.ogg"));
				gameMusic.setLooping(true);

				// The setting is a percentage and defaults to "100" when missing; 60 gives a
				// volume of 0.6, while 0 or sound switched off leaves the music stopped.
				int volume = Integer.parseInt(getGame().getPlatformSpecifics().loadSetting("music_volume")==null?"100":getGame().getPlatformSpecifics().loadSetting("music_volume")); 
				if (volume > 0 && getGame().isSoundOn()) {
					gameMusic.setVolume(volume*0.01f);
	        		gameMusic.play();
				}
		} );


		trainTextureManager = TrainTextureManager.getInstance();
	}

	/**
	 * Scrolls popup contents vertically: pan moves yOffset directly, fling stores a velocity that
	 * act applies and decays, and yOffset stays within 0 to maxY.
	 */
	public class PopupGestureDetector implements GestureListener{

		private float yOffset = 0;
		private float maxY;
		private float yVelocity = 0;

		/** reset yOffset and velocity */
		void reset() {
			// Called before a new village popup opens so it starts at the top and does not keep
			// moving from an earlier fling.
			yOffset = 0;
			yVelocity = 0;
		}

		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			return false;
		}

		@Override
		public boolean tap(float x, float y, int count, int button) {
			// A tap is consumed only when popupWindow1 exists; otherwise it falls through to later
			// processors.
			if (!tapPossible()) return false;
			notifyTap();
			if (popupWindow1 != null) {
				popupWindow1.onTap(x, y, count, button);
				return true;
			}

			return false;
		}

		@Override
		public boolean longPress(float x, float y) {
			return false;
		}

		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			yVelocity = velocityY;
			return true;
		}

		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			// move window up or down by given deltaY
			yOffset-= deltaY;
			
			if (yOffset < 0) yOffset = 0;
			if (yOffset > maxY) yOffset = maxY;
			
			return true;
		}

		/** called by popup render routines to update speed/deceleration */
		public void act(float dt) {
			// Example: velocity 1000 and dt 0.016 lower the offset by 16 in this step. The 0.75
			// decay applies per call regardless of dt, so after ten calls about 6% of the velocity
			// is left.
			yOffset -= dt * yVelocity;
			
			if (yOffset < 0) yOffset = 0;
			if (yOffset > maxY) yOffset = maxY;
			
			yVelocity *= 0.75f;
		}

		/** offset to move popup contents with finger drag */
		float getyOffset() {
			return yOffset;
		}

		void setyOffset(float yOffset) {
			this.yOffset = yOffset;
		}

		public float getyVelocity() {
			return yVelocity;
		}

		@Override
		public boolean panStop(float x, float y, int pointer, int button) {
			return false;
		}

		@Override
		public boolean zoom(float initialDistance, float distance) {
			return false;
		}

		@Override
		public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2,
				Vector2 pointer1, Vector2 pointer2) {
			return false;
		}

		@Override
		public void pinchStop() {
		}

		/** maximum scroll value, must be provided by renderer */
		void setMaxY(float maxY) {
			this.maxY = maxY;
		}

	}

	/**
	 * Drives the map camera from touch gestures and turns taps into tile actions through
	 * onTileTapped.
	 */
	private class MapGestureDetector implements GestureListener {

		/**
		 * Camera zoom captured at touch down, so a pinch scales relative to the zoom it started
		 * with rather than compounding on every event.
		 */
		float initialScale = 1f;

		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			if (camMap != null)
				initialScale = camMap.zoom;
			return false;
		}

		@Override
		public boolean tap(float x, float y, int count, int button) {
			if (!tapPossible()) return false;
			// Screen coordinates are rounded to ints because screenToWorld takes pixel positions.
			Vector2 worldTouchPos = screenToWorld(Math.round(x), Math.round(y));
			HexagonCoord coord = worldToHex(worldTouchPos);
			Gdx.app.log(LOG_TAG, "tapped at " + x + "/" + y + " = "
					+ worldTouchPos + ", hexcoords " + coord);

			float x1 = worldTouchPos.x;
			float y1 = worldTouchPos.y;

			// Starts above any real squared distance, so the first tile checked always becomes the
			// current nearest.
			float minDist2 = Integer.MAX_VALUE;
			RailroadMapTile nearestTile = null;
			// Checks every landscape cell by squared distance to the touch point, so the cost
			// grows with map size but needs no hex arithmetic.
			for (int i = 0; i < landscape.getHeight(); i++) {
				for (int j = 0; j < landscape.getWidth(); j++) {
					RailroadMapTile tile = (RailroadMapTile) landscapeLayer
							.getCell(j, i).getTile();
					float dist2 = tile.distance2(x1, y1);
					if (dist2 < minDist2) {
						nearestTile = tile;
						minDist2 = dist2;
					}
				}
			}
			if (nearestTile != null) {
				Gdx.app.log(LOG_TAG, "tapped tile " + nearestTile + " ("
						+ nearestTile.getName());
				onTileTapped(nearestTile);
				return true;
			}

			return false;
		}

		@Override
		public boolean longPress(float x, float y) {
			return false;
		}

		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			clearLookAtTrain();
			// X is negated so a rightward swipe moves the camera left; y keeps its sign because
			// screen y grows downward while world y grows upward. Scaling by zoom makes swipes
			// cover more world when zoomed out.
			cameraVelocity.set(-FLING_FACTOR * camMap.zoom * velocityX
					/ getWidth() * getDisplaySize() / 4f, FLING_FACTOR
					* camMap.zoom * velocityY / getHeight() * getDisplaySize()
					/ 4f, 0);
			return true;
		}

		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			clearLookAtTrain();
			// Sets a velocity instead of moving the camera, so actMap applies the drag on the next
			// frame with the same decay as a fling.
			float d = camMap.zoom * getDisplaySize() / PAN_FACTOR;
			// Deltas are normalised against a 1280 by 800 reference screen; on exactly that size
			// both ratios are 1.
			cameraVelocity.set(-deltaX * d * 1280f / getWidth(), deltaY * d
					* 800f / getHeight(), 0);
			return true;
		}

		@Override
		public boolean panStop(float x, float y, int pointer, int button) {
			return false;
		}

		@Override
		public boolean zoom(float initialDistance, float distance) {
			// Spreading the fingers makes distance larger and the zoom value smaller, which
			// magnifies. Example: starting zoom 1 and fingers moving from 200 to 400 pixels apart
			// give zoom 0.5, then clamped by setZoom.
			setZoom((initialScale * (initialDistance / distance)));
			return false;
		}

		@Override
		public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2,
				Vector2 pointer1, Vector2 pointer2) {
			return false;
		}

		@Override
		public void pinchStop() {
		}

	}

	PopupGestureDetector getPopupGestureDetector() {
		return popupGestureDetector;
	}

	/**
	 * Takes landscape and mission from the game and builds the map when a landscape exists; gameUI
	 * is still null when this runs from the constructor.
	 */
	private void initLandscapeAndMission(TheGame game) {
		this.game = game;
		landscape = game.getLandscape();
		mission = game.getMission();
		if (landscape != null)
			initMap();
		game.setGameEventListener(this);

		if (gameUI != null)
			gameUI.clearToasts();

		overlayManager = new OverlayManager(game);
	}

	@Override
	public void show() {
		super.show();
		if (landscape != null) {
			initMap();
		} else {
			worldWidth = 40 * 32;
			worldHeight = 48 * 32;
		}
		createGameUI();
	}

	@SuppressWarnings("unchecked")
	private void initMap() {
		Gdx.app.log(LOG_TAG, "landscape " + landscape.getId() + ",  size is "
				+ landscape.getWidth() + "/" + landscape.getHeight()
				+ ", screen size " + getWidth() + "x" + getHeight());
		fixMap();

		trackCostCalculator = new TrackCostCalculatorImpl(game.getRailNetwork(), landscape);

		map = new TiledMap();

		// hexascape tiles
		int tileWidth = getGame().getPlatformSpecifics().isHiRes() ? 256 : 128;
		String tileSetName = getGame().getPlatformSpecifics().isHiRes() ? "maptiles"
				: "maptiles2";
		mapTileManager = new MapTileManager(Gdx.files.internal("hexascape/"
				+ tileSetName + ".png"), tileWidth);
		railTileManager = new RailMapTileManager();
		String featureSetName = getGame().getPlatformSpecifics().isHiRes() ? "features"
				: "features2";
		mapFeatureManager = new MapFeatureManager(Gdx.files.internal("hexascape/"
				+ featureSetName + ".png"), tileWidth);

		landscapeLayer = new TiledMapTileLayer(landscape.getWidth(),
				landscape.getHeight(), TILE_HEIGHT, (int) Math
						.round((TILE_HEIGHT * Math.sqrt(3)) / 2f));
		featuresLayer = new TiledMapTileLayer(landscape.getWidth(),
				landscape.getHeight(), TILE_HEIGHT, (int) Math
						.round((TILE_HEIGHT * Math.sqrt(3)) / 2f));

		updateMap();

		map.getLayers().add(landscapeLayer);
		map.getLayers().add(featuresLayer);

		rendererMap = new RailroadMapRenderer(map);
		layerTileWidth = rendererMap.getUnitScale()
				* landscapeLayer.getTileWidth();
		layerTileHeight = rendererMap.getUnitScale()
				* landscapeLayer.getTileHeight();

		rendererTrains = new TrainsRenderer(game, trainTextureManager, fontTrainInfos);

		worldWidth = layerTileWidth * landscape.getWidth();
		worldHeight = layerTileHeight * landscape.getHeight();

		// Tilted 45 degrees and placed 400 above the map; the near and far planes are very wide so
		// none of the tilted ground is clipped.
		camMap = new OrthographicCamera(Gdx.graphics.getWidth(),
				Gdx.graphics.getHeight());
		camMap.position.set(0, 0, CAM_DIST);
		camMap.rotate(CAM_ANGLE, 1, 0, 0);
		camMap.near = 1e-18f;
		camMap.far = 1e16f;
		camMap.update(true);

		int vx = game.getCameraView().getX();
		int vy = game.getCameraView().getY();
		setZoom(game.getCameraView().getZoom());
		Gdx.app.log(LOG_TAG, "start coord " + vx + ";" + vy);
		// The camera view can hold either hex coordinates or world coordinates, since
		// saveCamPosToGameCameraView stores world coordinates. Values at or beyond the landscape
		// size in either axis are taken as world coordinates. Values smaller in both axes are
		// taken as hex coordinates. Example: on a 40x48 map, (30,60) is read as a world position.
		if (vx >= landscape.getWidth() || vy >= landscape.getHeight()) {
			camMap.position.set(new float[] { vx, vy, camMap.position.z });
		} else {

			Vector2 position = hexagonToWorldCoord(vx, vy);
			camMap.position.set(new float[] { position.x, position.y,
					camMap.position.z });

		}

		// Recomputes the matrices after the position is set, so screenToWorld and project see the
		// new view.
		camMap.update(true);
		HexagonCoord hexCenter = worldToHex(screenToWorld(getWidth() / 2,
				getHeight() / 2));
		Gdx.app.log(LOG_TAG, "now at world coord " + hexCenter);
	}

	public void saveCamPosToGameCameraView() {
		// save world coords
		game.getCameraView().setX(Math.round(camMap.position.x));
		game.getCameraView().setY(Math.round(camMap.position.y));
	}

	/**
	 * Relocates any landmark that shares its hex with another landmark to a random free tile that
	 * is not in LandscapeGenerator.NON_CITY_TILETYPES and has no landmark on or beside it.
	 */
	private void fixMap() {
		for (Landmark l1 : landscape.getLandmarks()) {
			HexagonCoord c = l1.getHexagonCoord();
			for (Landmark l2 : landscape.getLandmarks()) {
				if (l2 == l1)
					continue;
				if (c.equals(l2.getHexagonCoord())) {
					Gdx.app.log(LOG_TAG, "found extra landmark at " + c + ": "
							+ l1 + " - moving...");
					int ax;
					int ay;
					// Picks random tiles until one lies outside NON_CITY_TILETYPES, holds no
					// landmark and has no landmark among its neighbours. The loop has no
					// other exit, so at least one tile must qualify.
					do {
						ax = rnd.nextInt(landscape.getWidth());
						ay = rnd.nextInt(landscape.getHeight());
						boolean forest = false;
						// check all neighbours...
						Landmark at = landscape.findLandmarkAt(ax, ay);
						forest = at != null;
						if (at == null) {
							for (Rail.Direction dir : Rail.Direction.values()) {
								int nx = Rail.distX(ax, dir);
								int ny = Rail.distY(ax, ay, dir);
								Landmark n = landscape.findLandmarkAt(nx, ny);
								if (n != null) {
									forest = true;
								}
							}
						}

						// A tile qualifies only when its type is outside NON_CITY_TILETYPES and no
						// landmark sits on it or next to it.
						if (!Arrays.asList(LandscapeGenerator.NON_CITY_TILETYPES)
								.contains(landscape.getTileType(ax, ay))
								&& !forest)
							break;
					} while (true);
					l1.moveTo(ax, ay);
				}
			}
		}
	}

	private void createGameUI() {
		// A UI left over from another screen type is replaced, because the rest of this class
		// casts gameUI to GameScreenUI.
		if (gameUI == null) {
			gameUI = new GameScreenUI(this);
		} else {
			if (!(gameUI instanceof GameScreenUI)) {
				gameUI = null;
				gameUI = new GameScreenUI(this);
			}
		}
		// The popup state may have changed, so input routing is rebuilt.
		updateInputProcessor();
	}

	@Override
	public void updateMap() {
		long t = System.currentTimeMillis();
		for (int y = 0; y < landscape.getHeight(); y++) {
			for (int x = 0; x < landscape.getWidth(); x++) {
				Cell cell = new Cell();
				TileType type = landscape.getTileType(x, y);

				// check for rivers, replace by grass if <= 2 water or border neighbours
				boolean isRiver = (landscape.countWaterNeighbours(x, y)
						+ landscape.countBorderNeighbours(x, y) <= 2)
						&& !landscape.hasTwoAdjacentWaterNeighbours(x, y)
						&& type == TileType.WATER
						&& landscape.countOceanNeighbours(x, y) == 0
						&& landscape.countWaterNeighbours(x, y) != 0;
				if (isRiver) {
					type = TileType.GRASS1;
				}

				TextureRegion textureRegion = mapTileManager.getTextureRegion(
						type, x, y);
				RailroadMapTile tile = new RailroadMapTile(textureRegion);
				tile.setMapCoord(x, y);

				// add river texture
				if (isRiver) {
					// One river segment is added toward each neighbouring water tile, so the
					// segments join up with the neighbours.
					for (Direction dir : Direction.values()) {
						int nx = Rail.distX(x, dir);
						int ny = Rail.distY(x, y, dir);
						if (landscape.getTileType(nx, ny) == TileType.WATER) {
							tile.addTextureRegion(railTileManager
									.getTextureRegionForRiver(dir));
						}
					}
				}

				Element elementAt = game.getRailNetwork().getAt(x, y);
				if (elementAt != null) {
					// Bridges take their orientation from the element's first direction; stone and
					// steel bridges also have a double-track version, while wooden bridges do not.
					if (BridgeType.WOOD.equals(elementAt.getBridgeType())) {
						Direction dir = elementAt.getDirections().iterator()
								.next();
						tile.addTextureRegion(railTileManager
								.getTextureRegionForWoodBridge(dir));
					} else if (BridgeType.STONE.equals(elementAt
							.getBridgeType())) {
						Direction dir = elementAt.getDirections().iterator()
								.next();
						tile.addTextureRegion(railTileManager
								.getTextureRegionForStoneBridge(dir,
										elementAt.getTracks() > 1));
					} else if (BridgeType.STEEL.equals(elementAt
							.getBridgeType())) {
						Direction dir = elementAt.getDirections().iterator()
								.next();
						tile.addTextureRegion(railTileManager
								.getTextureRegionForSteelBridge(dir,
										elementAt.getTracks() > 1));
					} else {
						// Plain track gets a texture only for one or two tracks; any other count
						// leaves the tile without track.
						if (elementAt.getTracks() == 1) {
							TextureRegion trackTexture = railTileManager
									.getTextureRegion(elementAt.getDirections());
							tile.addTextureRegion(trackTexture);
						} else if (elementAt.getTracks() == 2) {
							TextureRegion trackTexture = railTileManager
									.getTextureRegionDoubleTrack(elementAt
											.getDirections());
							tile.addTextureRegion(trackTexture);
						}
					}
				}

				cell.setTile(tile);
				landscapeLayer.setCell(x, y, cell);

				FeatureType feature = landscape.getFeatureType(x, y);
				if (feature != null) {
					Cell fcell = new Cell();
					TextureRegion fTextureRegion = mapFeatureManager
							.getTextureRegion(feature);
					RailroadMapTile fTile = new RailroadMapTile(fTextureRegion);
					fcell.setTile(fTile);
					featuresLayer.setCell(x, y, fcell);
				} else {
					// Cells without a feature are set to null so a feature removed from the
					// landscape does not linger from a previous build.
					featuresLayer.setCell(x, y, null);
				}

			}
		}
		updateBuildingCost();
		t = System.currentTimeMillis() - t;
		if (t > 20)
			Gdx.app.log(LOG_TAG, "updateMap took " + t + "ms");
	}

	/**
	 * Removes the highlight from every tile, then adds it to the tile at x, y; coordinates outside
	 * the map, such as Integer.MAX_VALUE, therefore just clear it.
	 */
	private void markTile(int x, int y) {
		for (int i = 0; i < landscape.getHeight(); i++) {
			for (int j = 0; j < landscape.getWidth(); j++) {
				RailroadMapTile tile = (RailroadMapTile) landscapeLayer.getCell(
						j, i).getTile();
				tile.getTextureRegions().remove(mapFeatureManager.getHighlight());
				if (j == x && i == y) {
					tile.addTextureRegion(mapFeatureManager.getHighlight());
				}
			}
		}
	}

	void activateOverlay(Type type) {
		// The overlay texture and callback are set on every call; only the type differs between
		// activations.
		rendererMap.setOverlayTextureRegion(mapFeatureManager.getOverlay());
		rendererMap.setOverlayCallback(overlayManager);
		rendererMap.setCurrentOverlayType(type);
		if (type == Type.NONE)
			overlayInfo = null;
	}
	
	public Type getCurrentOverlay() {
		return rendererMap.getCurrentOverlayType();
	}

	@Override
	public void markElectric(boolean marked) {
		for (int i = 0; i < landscape.getHeight(); i++) {
			for (int j = 0; j < landscape.getWidth(); j++) {
				RailroadMapTile tile = (RailroadMapTile) landscapeLayer.getCell(
						j, i).getTile();
				tile.getTextureRegions().remove(mapFeatureManager.getElectricMarker());
				if (game.getRailNetwork().getAt(j, i)!=null && game.getRailNetwork().getAt(j, i).isElectric()) {
					tile.addTextureRegion(mapFeatureManager.getElectricMarker());
				}
			}
		}
	}

	@Override
	public synchronized void render(float delta) {
		if (disposed)
			return;
		delta = Gdx.graphics.getDeltaTime(); // always use actual delta
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		Gdx.gl.glClearColor(0.8f, 0.75f, 1f, 1f);
		if (game.getMission() == null && game.getLandscape() == null) {
			return;
		}
		actMap(delta);
		
		if (popupGestureDetector!=null) popupGestureDetector.act(delta);

		// The view rectangle is the camera viewport centred on its position, matching the
		// renderer's expected origin at the lower left.
		rendererMap.setView(camMap.combined, camMap.position.x - camMap.viewportWidth / 2f,
				camMap.position.y - camMap.viewportHeight / 2f, camMap.viewportWidth,
				camMap.viewportHeight);
		viewportCorner1 = screenToWorld(0, 0);
		viewportCorner2 = screenToWorld(Gdx.graphics.getWidth() - 1,
				Gdx.graphics.getHeight() - 1);
		hexCorner1 = worldToHex(viewportCorner1);
		hexCorner2 = worldToHex(viewportCorner2);
		// Moving the bottom corner down one row, plus the one-hex margin on each side, keeps
		// partly visible hexes at the edges drawn. Example: corners (3,10) and (12,2) become
		// bounds x 2 to 13 and y 0 to 11.
		hexCorner2.setY(hexCorner2.getY()-1);
		rendererMap.setMapBounds(hexCorner1.getX() - 1, hexCorner2.getX() + 1,
				hexCorner2.getY() - 1, hexCorner1.getY() + 1);

		// The landscape layer is drawn alone first so trains can be painted over the ground but
		// under the feature layer drawn next.
		landscapeLayer.setVisible(true);
		featuresLayer.setVisible(false);
		rendererMap.render();

		List<Train> trains = game.getTrainsSortedByPriorityAscending();
		// Trains and map labels are skipped while either popup is open; the popup covers them.
		if (popupWindow1 == null && popupWindow2 == null) {
			try {
				batch.begin();
				// calculate missing or outdated train waypoints, then draw trains
				for (Train train : trains) {
					// Waypoints are rebuilt when missing or when their count no longer matches the
					// current path, which happens after the path changes.
					if (train.getWaypoints().isEmpty()
							|| train.getWaypoints().size() != train
									.getCurrentPath().size()) {
						calcTrainWorldWaypoints(train);
					}
				}
				rendererTrains.drawTrains(batch, delta, trains, camMap);

				if (rendererTrains.isPlaySteamSound()) {
					playSound("steamtrain");
				} else if (rendererTrains.isStopSteamSound()) {
					stopSound("steamtrain");
				}

				drawCatenary(batch, delta);
				
				rendererTrains.drawSmoke(batch, delta, camMap);

				// Restores an untinted batch colour, since train and smoke drawing may leave a
				// tint behind.
				batch.setColor(1, 1, 1, 1);
			} catch (Exception e) {
				Gdx.app.log(LOG_TAG, "exception during render", e);
			} finally {
				batch.end();
			}
		}

		landscapeLayer.setVisible(false);
		featuresLayer.setVisible(true);
		rendererMap.render();

		// render names, cash animations using sprite batch

		if (popupWindow1 == null && popupWindow2 == null) {
			// don't render game screen objects while popup is active!
			try {
				batch.begin();
				drawLandmarkNames(batch);
				if (gameScreenUI.isBuildMode()) {
					drawBuildingCost(batch);
				}
				drawOverlayValue();
				drawTestMarker(batch);
				// On platforms reporting a screen size above 10 the markers get half the screen
				// height as their height value.
				rendererTrains.drawTrainMarkers(batch, trains, getHeight()/(game.getPlatformSpecifics().getScreenSize()>10?2:1));
			} catch (Exception e) {
				Gdx.app.log(LOG_TAG, "exception during render", e);
			} finally {
				batch.end();
			}
		}

		renderParticleEffects(delta);

		renderPopups();

		try {
			BaseGameUI gameScreenUI = gameUI;
			// While a popup is open, toasts are cleared and the action footer hidden so they do
			// not show through it.
			if (popupWindow1 == null && popupWindow2 == null) {
				((GameScreenUI)gameScreenUI).hideActionFooter(false);
			} else {
				gameScreenUI.clearToasts();
				((GameScreenUI)gameScreenUI).hideActionFooter(true);
			}
			gameScreenUI.act(Gdx.graphics.getDeltaTime());
			gameScreenUI.draw();
		} catch (Exception e) {
			Gdx.app.log(LOG_TAG, "exception during render of gameUI", e);
		} finally {
			// reset!
			try {
				// Ends the UI batch if an exception left it drawing; libGDX refuses to begin a
				// batch that is already drawing, so the next frame would fail otherwise.
				if (gameUI.getBatch() != null) {
					if (gameUI.getBatch().isDrawing())
						gameUI.getBatch().end();
				}
			} catch (Exception e) {
				Gdx.app.log(LOG_TAG, "exception during end of gameUI batch", e);
			}
		}
	}
	
	
	/**
	 * Draws catenary only after the "electrification" science: for each visible electric element,
	 * one sprite per track direction, sized ww/2 where ww = 64 / zoom and shifted by the offset
	 * tables. Example at zoom 0.5: ww is 128, sprites are 64 pixels, and a single-track NE wire
	 * sits 89.6 right and 51.2 up of the hex centre.
	 */
	private void drawCatenary(SpriteBatch batch, float delta) {
		if (game.getSimulation().hasScience("electrification")) {
			for (Element e : game.getRailNetwork().getNetwork()) {
				if (insideViewport(e.getX(), e.getY())) {
					if (e.isElectric()) {
						Vector2 c = hexagonToWorldCoord(e.getX(), e.getY());
						Vector2 screenC = worldToScreen(c.x, c.y);
						float ww = 64f / camMap.zoom;
						float h = ww;
						for (Direction dir : e.getDirections()) {
							float ofx = getCatenaryOffsetX(dir, e.getTracks());
							float x = screenC.x + ofx * h/2f;
							float y = screenC.y + getCatenaryOffsetY(dir, e.getTracks()) * ww/2f;
							TextureRegion textureRegion = getCatenaryTexture(dir, e.getTracks());
							// Subtracting a quarter of ww centres the half-size sprite on the
							// computed point.
							batch.draw(textureRegion, x-ww/4f, y-h/4f, ww/2f, h/2f);
						}
					}
				}
			}
		}
		
	}

	/**
	 * Offsets are in units of half the catenary size; the vertical offset depends only on
	 * direction, not on the track count.
	 */
	private float getCatenaryOffsetY(Direction dir, int tracks) {
		switch (dir) {
		case N:
			return 1f;
		case S:
			return -1f;
		case NE:
		case NW:
			return .8f;
		case SE:
		case SW:
			return -.35f;
		}
		return 0;
	}

	/**
	 * Double track moves the wire sideways for each direction, for example NE from 1.4 to 1.8
	 * half-sizes.
	 */
	private float getCatenaryOffsetX(Direction dir, int tracks) {
		switch (dir) {
		case N:
		case S:
			return tracks>1?.2f:0.0f;
		case NE:
			return tracks > 1 ? 1.8f : 1.4f;
		case NW:
			return tracks > 1 ? -1.8f : -1.4f;
		case SE:
			return tracks > 1 ? 1.2f : 1.4f;
		case SW:
			return tracks > 1 ? -1f : -1.4f;
		}
		return 0;
	}

	/**
	 * Opposite directions share one image and double track uses the "catenary2" variant; a
	 * direction not listed returns null.
	 */
	private TextureRegion getCatenaryTexture(Direction dir, int tracks) {
		switch (dir) {
		case N:
		case S:
			return TextureRegionCache.getInstance().get("hexascape/catenary"+(tracks>1?"2":"")+"_n.png");
		case NE:
		case SW:
			return TextureRegionCache.getInstance().get("hexascape/catenary"+(tracks>1?"2":"")+"_sw.png");
		case NW:
		case SE:
			return TextureRegionCache.getInstance().get("hexascape/catenary"+(tracks>1?"2":"")+"_nw.png");
		}
		return null;
	}

	/**
	 * Column is x divided by three quarters of a tile width; even columns are shifted half a tile
	 * up, so that shift is removed before dividing by the tile height. Example with tiles 216 by
	 * 187: x 400 gives column 2 (even), and y 400 gives floor(306.5 / 187) = row 1.
	 */
	private HexagonCoord worldToHex(Vector2 viewportCorner1) {
		final int h = (int) Math.floor(viewportCorner1.x / (layerTileWidth * 0.75f));
		final int v = (int) Math.floor((viewportCorner1.y - (h % 2 == 0 ? layerTileHeight / 2f : 0)) / layerTileHeight);
		HexagonCoord hexagonCoord = new HexagonCoord(h, v);
		return hexagonCoord;
	}

	@Override
	public void updateBuildingCost() {
		// Costs are cleared first so stale entries never remain, even when gameUI does not exist
		// yet and nothing is recomputed.
		buildingCost.clear();
		if (gameUI == null) {
			return;
		}
		long t = System.currentTimeMillis();
		// Costs depend on the current double-track and electric settings, so they must be
		// recomputed when either setting changes.
		boolean buildDoubleTracks = ((GameScreenUI)gameUI).isBuildingDoubleTracks();
		boolean buildElectric = ((GameScreenUI)gameUI).isBuildingElectric();
		// Only hexes next to the existing network get a cost, which is why labels appear just
		// around the network.
		for (HexagonCoord n : game.getRailNetwork().calcNetworkNeighbours()) {
			int cost = game.calcBuildingCostAt(n.getX(), n.getY(), buildDoubleTracks, buildElectric, trackCostCalculator);
			if (cost > 0) {
				buildingCost.put(new Vector2(n.getX(), n.getY()), cost);
			}
		}
		t = System.currentTimeMillis() - t;
		if (t > 20)
			Gdx.app.log(LOG_TAG, "updateBuildingCost took " + t + "ms");
	}

	private void drawBuildingCost(SpriteBatch batch) {
		// Uses the same hex range as insideViewport; the cost is looked up per visible hex instead
		// of iterating the whole map.
		for (int x = hexCorner1.getX() - 1; x <= hexCorner2.getX(); x++) {
			for (int y = hexCorner2.getY(); y <= hexCorner1.getY(); y++) {
				Integer cost = buildingCost.get(new Vector2(x, y));
				if (cost != null && cost > 0) {
					final String str = "$" + cost;
					// The layout comes from the shared pool and is freed after measuring, so no
					// layout is allocated per label per frame.
					Pool<GlyphLayout> layoutPool = Pools.get(GlyphLayout.class);
					GlyphLayout v = layoutPool.obtain();
					BitmapFont font = fontVillageNames;
					// Costs above the player's cash are drawn in the red font.
					if (cost > game.getPlayer().getCash()) {
						font = getFontManager().getFontRed();
					}
					v.setText(font, str);
					Vector2 c = hexagonToWorldCoord(x, y);
					Vector2 screenCenter = worldToScreen(c.x, c.y);
					font.draw(batch, str, screenCenter.x - v.width / 2, screenCenter.y + v.height * 1.5f);
					layoutPool.free(v);
				}
			}
		}
	}

	private void drawOverlayValue() {
		if (overlayInfo != null) {
			// The label text is looked up under "overlay_" plus the lower-case overlay type name,
			// followed by the tapped hex value.
			final String str = game.i8n("overlay_" + overlayInfo.getOverlayType().name().toLowerCase(), "") + " " + overlayInfo.getDisplayValue();
			Pool<GlyphLayout> layoutPool = Pools.get(GlyphLayout.class);
			GlyphLayout v = layoutPool.obtain();
			v.setText(fontVillageNames, str);
			Vector2 c = hexagonToWorldCoord(overlayInfo.getX(), overlayInfo.getY());
			Vector2 screenCenter = worldToScreen(c.x, c.y);
			fontVillageNames.draw(batch, str, screenCenter.x - v.width / 2, screenCenter.y + v.height * 1.5f);
			layoutPool.free(v);
		}
	}

	private void drawTestMarker(SpriteBatch batch) {
	}

	private void drawTileMarkers(SpriteBatch batch) {
	}

	/**
	 * Draws, for each visible landmark, its name above the hex and a centred row of cargo icons;
	 * the landmark's world coordinate is cached on first use.
	 */
	private void drawLandmarkNames(SpriteBatch batch) {
		for (Landmark landmark : game.getLandscape().getLandmarks()) {
			if (insideViewport(landmark.getX(), landmark.getY())) {
				Vector2 c = hexagonToWorldCoord(landmark.getX(), landmark.getY());
				if (landmark.getWorldCoord() == null)
					landmark.setWorldCoord(c);
				Vector2 screenCenter = worldToScreen(c.x, c.y);
				// Moves the label up by a quarter tile, divided by zoom to get screen pixels.
				screenCenter.add(0, layerTileHeight / 4f / camMap.zoom);

				// color red if neither station nor connection
				BitmapFont font = fontVillageNames;
				// Red marks a landmark that has neither a station with a connection nor a
				// connection of its own.
				if (!game.getRailNetwork().hasStationAndConnection(
						landmark.getX(), landmark.getY())
						&& !landmark.isConnected()) {
					font = getFontManager().getFontRed();
				}

				Vector2 v = villageNameSizes.get(landmark.getId());
				if (v == null) {
					Pool<GlyphLayout> layoutPool = Pools.get(GlyphLayout.class);
					GlyphLayout tmpV = layoutPool.obtain();
					try {
						tmpV.setText(font, landmark.getId());
					} catch (ArrayIndexOutOfBoundsException e) {
						// clear pool
						Gdx.app.log(LOG_TAG, "glyphlayout threw ArrayIndexOutOfBoundsException, clearing layoutpool");
						// After the exception the pool is emptied and the size still read from the
						// layout is cached.
						layoutPool.clear();
					}
					v = new Vector2(tmpV.width, tmpV.height);
					layoutPool.free(tmpV);
					villageNameSizes.put(landmark.getId(), v);
				}

				font.draw(batch, landmark.getId(), screenCenter.x - v.x / 2,
						screenCenter.y + v.y * 2.5f);

				// draw cargo
				int n = landmark.getAvailableCargo().size();
				// Icons are squares as tall as the name text. Example: 3 cargo packs and h 20
				// start at centre x minus 30 and step by 20.
				float h = v.y;
				int currentCargo = 0;
				for (CargoPack cargo : landmark.getAvailableCargo()) {
					stringBuilder.setLength(0);
					stringBuilder.append("goods/goods_")
							.append(cargo.getType().name()).append(".png");
					batch.draw(gameUI.getTextureRegion(stringBuilder.toString()), screenCenter.x
							- n * h / 2f + currentCargo * h, screenCenter.y, h, h);
					currentCargo++;
				}
			}
		}

	}

	/**
	 * The column range reaches one column left of the top-left corner but not past the right one;
	 * rows run from the bottom corner to the top corner.
	 */
	private boolean insideViewport(int x, int y) {
		return x >= hexCorner1.getX() - 1 && x <= hexCorner2.getX()
				&& y >= hexCorner2.getY() && y <= hexCorner1.getY();
	}

	/**
	 * Draws a 64-pixel marker centred on each corner of the visible hex range.
	 */
	private void drawViewportHexMarkers(SpriteBatch batch) {
		Vector2 w1 = hexagonToWorldCoord(hexCorner1.getX(), hexCorner1.getY());
		Vector2 w2 = hexagonToWorldCoord(hexCorner2.getX(), hexCorner2.getY());
		Vector2 v = worldToScreen(w1.x, w1.y);
		batch.draw(TextureRegionCache.getInstance().get("ui/marker1.png"), v.x-32, v.y-32, 64, 64);
		v = worldToScreen(w1.x, w2.y);
		batch.draw(TextureRegionCache.getInstance().get("ui/marker1.png"), v.x-32, v.y-32, 64, 64);
		v = worldToScreen(w2.x, w1.y);
		batch.draw(TextureRegionCache.getInstance().get("ui/marker1.png"), v.x-32, v.y-32, 64, 64);
		v = worldToScreen(w2.x, w2.y);
		batch.draw(TextureRegionCache.getInstance().get("ui/marker1.png"), v.x-32, v.y-32, 64, 64);
	}

	/**
	 * Draws a 64-pixel marker centred on each corner of the world-space viewport.
	 */
	private void drawViewportMarkers(SpriteBatch batch) {
		Vector2 v = worldToScreen(viewportCorner1.x, viewportCorner1.y);
		batch.draw(TextureRegionCache.getInstance().get("ui/marker2.png"), v.x-32, v.y-32, 64, 64);
		v = worldToScreen(viewportCorner1.x, viewportCorner2.y);
		batch.draw(TextureRegionCache.getInstance().get("ui/marker2.png"), v.x-32, v.y-32, 64, 64);
		v = worldToScreen(viewportCorner2.x, viewportCorner2.y);
		batch.draw(TextureRegionCache.getInstance().get("ui/marker2.png"), v.x-32, v.y-32, 64, 64);
		v = worldToScreen(viewportCorner2.x, viewportCorner1.y);
		batch.draw(TextureRegionCache.getInstance().get("ui/marker2.png"), v.x-32, v.y-32, 64, 64);
	}

	/**
	 * Asks the network for the train's path, converts each hex to its world centre and stores the
	 * list; returns false and leaves the waypoints untouched when the path is empty.
	 */
	boolean calcTrainWorldWaypoints(Train train) {
		Gdx.app.log(LOG_TAG, "calc waypoints for train: " + train);
		game.getRailNetwork().calcTrainPathForStations(train);
		if (train.getCurrentPath().isEmpty())
			return false;
		List<Vector2> waypoints = new ArrayList<Vector2>();
		for (HexagonCoord coord : train.getCurrentPath()) {
			waypoints
					.add(hexagonToWorldCoord(coord.getX(), coord.getY()));
		}
		train.setWaypoints(waypoints);
		return true;
	}

	/**
	 * Example with tiles 216 by 187 and unit scale 1: hex (3,2) is odd, so posX = 486 and posY =
	 * 374, giving (614, 502) after the 128 offset added to both axes.
	 */
	private Vector2 hexagonToWorldCoord(int x, int y) {
		float posX = layerTileWidth * 0.75f * x;
		float posY = (x % 2 == 1 ? 0 : layerTileHeight * 0.5f) + layerTileHeight * y;
		return new Vector2(posX + rendererMap.getUnitScale() * 128, posY + rendererMap.getUnitScale() * 128);
	}

	private void actMap(float delta) {
		if (lookAtTrain!=null) {
			// Follow mode puts the camera 200 / zoom world units below the train and skips the
			// world-edge clamps.
			Train.LocationAndDirection loc = lookAtTrain.calcCurrentLocation(0);
			if (loc != null) {
				camMap.translate(loc.getLocation().x - camMap.position.x, loc.getLocation().y - camMap.position.y - 200/camMap.zoom);
			}
		} else {
			// add momentum
			camMap.position.add(cameraVelocity.scl(1f - delta
					* CAM_VELOCITY_DECEL));
			if (camMap.position.x < CAM_X_MIN) {
				camMap.position.x = CAM_X_MIN;
				cameraVelocity.set(0, 0, 0);
			}
				if (camMap.position.y < CAM_Y_MIN) {
				camMap.position.y = CAM_Y_MIN;
				cameraVelocity.set(0, 0, 0);
			}
			// The far edges stop three tile widths and two tile heights short of the world size,
			// and hitting any edge cancels all momentum.
			if (camMap.position.x > worldWidth - layerTileWidth * 3) {
				camMap.position.x = worldWidth - layerTileWidth * 3;
				cameraVelocity.set(0, 0, 0);
			}
			if (camMap.position.y > worldHeight - layerTileHeight * 2) {
				camMap.position.y = worldHeight - layerTileHeight * 2;
				cameraVelocity.set(0, 0, 0);
			}
		}
		camMap.update();

		// The tap highlight is cleared once its time passes, by marking a hex that lies outside
		// the map.
		if (removeTileMarkTimestamp != 0
				&& System.currentTimeMillis() > removeTileMarkTimestamp) {
			removeTileMarkTimestamp = 0;
			markTile(Integer.MAX_VALUE, Integer.MAX_VALUE);
		}
		
		// check hint updates
		MissionEvent event = game.getCurrentBonusMissionEvent();
		if (event != null) {
			if (event.getOpt() > 0) {
				String details = game.bonusMissionEventAsString(event);
				gameScreenUI.setCurrentHint(details);
			} else {
				gameScreenUI.setCurrentHint(null);
			}
		}
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		if (camMap != null) {
			camMap.viewportWidth = getWidth();
			camMap.viewportHeight = getHeight();
			camMap.update();
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		if (disposed)
			return;
		if (gameMusic != null) {
			gameMusic.stop();
			gameMusic.dispose();
		}
		if (Gdx.input.getInputProcessor()!=null && Gdx.input.getInputProcessor() instanceof InputMultiplexer) {
			((InputMultiplexer)Gdx.input.getInputProcessor()).clear();
		}
		Gdx.input.setInputProcessor(null);
		if (gameUI != null) {
			gameUI.dispose();
			gameUI = null;
		}
		if (rendererMap != null) {
			rendererMap.dispose();
		}
		if (map != null) {
			map.dispose();
		}
		if (railTileManager != null) {
			railTileManager.dispose();
		}
		if (mapTileManager != null)
			mapTileManager.dispose();
		if (mapFeatureManager != null)
			mapFeatureManager.dispose();
		if (trainTextureManager != null) 
			trainTextureManager.dispose();
		batch.dispose();
	}

	/**
	 * Approximates the tilted projection: horizontal offset from the screen centre scales with
	 * zoom, vertical offset is stretched by 1.4, and CAM_DIST shifts to where the 45 degree view
	 * meets the ground. Example: height 800, zoom 1, y 100 gives camera y plus 420 plus 400.
	 */
	private Vector2 screenToWorld(int x, int y) {
		float d = (getHeight() / 2 - y) * 1.4f;
		float ty = camMap.position.y + d * camMap.zoom
				+ (float) CAM_DIST;
		float tx = camMap.position.x + (x - getWidth() / 2) * camMap.zoom;
		return new Vector2(tx, ty);
	}

	/**
	 * Returns coordinates with the origin at the lower left, as SpriteBatch drawing expects.
	 */
	private Vector2 worldToScreen(float x, float y) {
		Vector3 tmp = new Vector3(x, y, 0);
		camMap.project(tmp);
		return new Vector2(tmp.x, tmp.y);
	}

	/**
	 * Highlights the tapped hex for five seconds and records overlay values, then either builds or
	 * bulldozes in build mode, or opens a village, station or junction popup; outside build mode
	 * it may also offer to build a goods station or junction.
	 */
	private void onTileTapped(RailroadMapTile tile) {
		TileType tileType = landscape.getTileType(tile.getX(), tile.getY());
		FeatureType featureType = landscape.getFeatureType(tile.getX(),
				tile.getY());
		Landmark lm = landscape.findLandmarkAt(tile.getX(), tile.getY());
		markTile(tile.getX(), tile.getY());
		removeTileMarkTimestamp = System.currentTimeMillis()
				+ SHOW_TILE_MARK_ON_TAP_MS;

		if (rendererMap.getCurrentOverlayType() != null
				&& rendererMap.getCurrentOverlayType() != Type.NONE) {
			int v = overlayManager.getValue(rendererMap.getCurrentOverlayType(),
					tile.getX(), tile.getY());
			// The lines overlay also selects the tapped line and keeps all values for the hex
			// instead of a single one.
			if (rendererMap.getCurrentOverlayType() == Type.LINES) {
				overlayManager.setChosenLine(v);
				overlayInfo = new OverlayInfo(tile.getX(), tile.getY(),
						rendererMap.getCurrentOverlayType(),
						overlayManager.getValues(rendererMap.getCurrentOverlayType(),
								tile.getX(), tile.getY()));
			} else {
				overlayInfo = new OverlayInfo(tile.getX(), tile.getY(),
						rendererMap.getCurrentOverlayType(), v);
			}
		}

		if (gameUI instanceof GameScreenUI) {
			if (((GameScreenUI)gameUI).isBuildMode()) {
				if (((GameScreenUI)gameUI).isBulldozing()) {
					bulldozerAt(tile);
				} else {
					buildAt(tile, tileType, featureType);
				}
                // refresh marker if electric
				markElectric(true);
				return;
			} else {
				if (lm instanceof Village || lm instanceof Industry) {
					showUI(UI.VILLAGE, null, lm);
					return;
				} else if (game.getRailNetwork().hasGoodsStation(tile.getX(), tile.getY())) {
					showUI(UI.VILLAGE, null, game.getRailNetwork().findStationAt(tile.getX(), tile.getY()));
					return;
				} else if (game.getRailNetwork().hasJunctionAt(tile.getX(), tile.getY())) {
					showBuildSpecialStationPopup(tile.getX(), tile.getY(), result -> GameScreen.this.updateMap(), game.getRailNetwork().findStationAt(tile.getX(), tile.getY()));
				}
			}
		}
		if (game.canBuildGoodsStationHere(tile.getX(), tile.getY()) ||
		    game.canBuildJunction(tile.getX(), tile.getY())) {
			showBuildSpecialStationPopup(tile.getX(), tile.getY(), result -> GameScreen.this.updateMap(), game.getRailNetwork().findStationAt(tile.getX(), tile.getY()));
		}
	}

	private void bulldozerAt(RailroadMapTile tile) {
		Gdx.app.log(LOG_TAG, "bulldozer at " + tile);
		game.bulldozer(tile.getX(), tile.getY());
		// Costs are refreshed because removing track changes which hexes border the network.
		updateBuildingCost();
	}

	/** track building */
	private void buildAt(RailroadMapTile tile, TileType tileType, FeatureType featureType) {
		boolean buildDoubleTracks = ((GameScreenUI)gameUI).isBuildingDoubleTracks();
		boolean buildElectric = ((GameScreenUI)gameUI).isBuildingElectric();
		String lang_building_cost = game.i8n("building_cost", "");
		Integer cost = buildingCost.get(new Vector2(tile.getX(), tile.getY()));
		if (cost == null || cost == 0) {
			cost = game.calcBuildingCostAt(tile.getX(), tile.getY(), buildDoubleTracks, buildElectric, trackCostCalculator);
		}
		if (game.getPlayer().getCash() < cost && cost > 0) {
			String msg = game.i8n("not_enough_cash", "").replace("§c", Integer.toString(cost));
			gameUI.showToastRed(msg);
		} else if (cost > 0){
			BridgeType bridgeType = null;
			if (game.canBuildBridgeOnTileType(tileType, buildDoubleTracks)) {
				bridgeType = game.determineBestBridgeType(buildDoubleTracks);
				if (bridgeType != BridgeType.NONE) {
					cost = game.getRailNetwork().buildBridge(tile.getX(),
							tile.getY(), trackCostCalculator, buildDoubleTracks, buildElectric, bridgeType, game, false);
				}
			} else {
				// The cost is replaced by what the network reports for the actual build, and only
				// a positive result is charged.
				cost = game.getRailNetwork().buildTrack(tile.getX(), tile.getY(), buildDoubleTracks, buildElectric, trackCostCalculator, false);
			}
			if (cost > 0) {
				Gdx.app.log(LOG_TAG, "building at " + tile + ", cost=" + cost);
				game.getPlayer().addCash(-cost, "builtTrack");
				((GameScreenUI)gameUI).addBuildingSessionCost(cost);
				if (bridgeType != null && bridgeType != BridgeType.NONE) {
					game.getPlayer().addBridge();
					game.getMissionEventManager().notifyMissionEventTrigger(Trigger.BUILT_BRIDGE);
				}
				Village nearbyVillage = landscape.findVillageAtOrNextTo(
						tile.getX(), tile.getY());
				
				// offer to build a station in a nearby village that has none
				final Village v = nearbyVillage;
				if (v != null && game.getRailNetwork().findStationAt(v.getX(), v.getY()) == null) {
					// The offer appears only when the player can pay for a size 1 station; its
					// answer arrives later, after this method has finished.
					if (game.getPlayer().getCash()>=game.getStationBuildingCost(1)) {
                    showQuestionPopup(game.i8n("no_station_in_village_build_question", "").replace("§v", v.getId()), 
                            new QuestionPopupResultListener() {
                        
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                game.buildStation(v.getId(), 1, v.getX(), v.getY());
                                // After the station is built the track on the tapped tile is built
                                // again and its cost charged.
                                int trackCost = game.getRailNetwork().buildTrack(tile.getX(), tile.getY(), 
                                		buildDoubleTracks, buildElectric, trackCostCalculator, false);
                                // remove cost from player
                                game.getPlayer().addCash(-trackCost, "builtTrack");
                                
                                playSound("buildtrack");
                                updateMap();
                            }
                        }
                    });
					} else {
						gameUI.showToastRedLater(game.i8n("not_enough_cash_for_station", ""));
					}
				}

				updateMap();

				Vector2 screenPos = worldToScreen(tile.getWorldCoordinates().x,
						tile.getWorldCoordinates().y);
				startParticleEffect("build", screenPos.x, screenPos.y);
				playSound("buildtrack");

				// §a becomes this build's cost and §t the running total of the building session.
				String infostring = lang_building_cost
						.replace("§a", Integer.toString(cost))
						.replace("§t",
								Integer.toString(((GameScreenUI)gameUI).getBuildingSessionTotalCost()));
				gameUI.showToastRed(infostring);
			}
		}
	}

	@Override
	public void showUI(UI ui, UIIntent uiIntent, Object payload) {
		Gdx.app.log("LRM/GameScreen", "switch to ui: " + ui.name());
		if (UI.GAME.equals(ui)) {
			createGameUI();
			if (UIIntent.NEW_GAME.equals(uiIntent)) {
				((GameScreenUI)gameUI).reset();
			}
			// The map is built lazily when switching back to the game; without a landscape the
			// game is left instead.
			if (rendererMap == null) {
				if (landscape != null) {
					Gdx.app.log(LOG_TAG, "initializing map for landscape " + landscape.getId());
				} else {
					Gdx.app.log(LOG_TAG, "cannot switch to map, closing");
					game.leave();
					return;
				}
				((GameScreenUI)gameUI).reset();
				initMap();
			}
			closePopupWindow1();
			closePopupWindow2();
			return;
		}
		if (UI.VILLAGE.equals(ui)) {
			// A village payload opens its own popup; other landmarks open the popup of the station
			// on their hex.
			if (payload instanceof LandmarkAndLocomotive) {
		        popupGestureDetector.reset();
				LandmarkAndLocomotive payloadLandmark = (LandmarkAndLocomotive) payload;
				Landmark landmark = payloadLandmark.getLandmark();
				if (landmark instanceof Village) {
					Village vhic = (Village) landmark;
					popupWindow1 = new VillageUI(this, uiIntent, vhic, payloadLandmark.getLocomotive());
				} else {
					popupWindow1 = new VillageUI(this, uiIntent, game.getRailNetwork().findStationAt(landmark.getX(), landmark.getY()), payloadLandmark.getLocomotive());
				}
				updateInputProcessor();
				return;
			} else if (payload instanceof Village) {
		        popupGestureDetector.reset();
				Village vhic = (Village) payload;
				popupWindow1 = new VillageUI(this, uiIntent, vhic, null);
				updateInputProcessor();
				return;
			} else if (payload instanceof Industry) {
				popupGestureDetector.reset();
				Industry ihic = (Industry) payload;
				popupWindow1 = new VillageUI(this, uiIntent, ihic, null);
				updateInputProcessor();
				return;
			} else if (payload instanceof Station) {
                popupGestureDetector.reset();
                Station shic = (Station) payload;
                popupWindow1 = new VillageUI(this, uiIntent, shic, null);
                updateInputProcessor();
                return;
			}
		}
		if (UI.TRAINS.equals(ui)) {
			TrainsUI trainsUI = new TrainsUI(this);
			popupWindow1 = trainsUI;
			if (UIIntent.CHOOSE_LOCO.equals(uiIntent)) {
				trainsUI.startWithChooseLoco((Station) payload);
			}
			if (UIIntent.CHOOSE_LOCO_FOR_CARGO_TRAIN.equals(uiIntent)) {
				trainsUI.startWithChooseLocoForCargoTrain((Station) payload);
			}
			updateInputProcessor();
			return;
		}
		if (UI.STATIONS.equals(ui)) {
			if (UIIntent.CHOOSE_VILLAGE.equals(uiIntent)) {
				game.getForbiddenStations().clear();
				game.getRecommendedStations().clear();
			}
			// The three train intents all open the station list in TRAIN_DESTINATION mode;
			// anything else just looks at stations.
			ChooseType chooseType = StationsUI.ChooseType.LOOK_AT;
			if (UIIntent.TRAIN_FROM.equals(uiIntent)) {
				chooseType = ChooseType.TRAIN_DESTINATION;
			} else if (UIIntent.TRAIN_DESTINATION.equals(uiIntent)) {
				chooseType = ChooseType.TRAIN_DESTINATION;
			}
			else if (UIIntent.TRAIN_VIA.equals(uiIntent)) {
				chooseType = ChooseType.TRAIN_DESTINATION;
			}
			popupWindow2 = new StationsUI(this, chooseType);
			updateInputProcessor();
			// A selection listener is installed only for these two intents and stays in place
			// until another one replaces it.
			if (UIIntent.CHOOSE_VILLAGE.equals(uiIntent) || UIIntent.CHOOSE_START_FOR_CARGO_TRAIN.equals(uiIntent)) {
				setSelectedStationListener(new SelectedStationListener() {

					@Override
					public void onStationSelected(Station station) {
						if (game.getLandscape() == null)
							return;
						Landmark landmark = game.getLandscape()
								.getLandmarkWithStation(station);
						if (landmark instanceof Village) {
						    // For a cargo train start, the trains popup opens directly with the
						    // chosen station instead of the village view.
						    if (uiIntent.equals(UIIntent.CHOOSE_START_FOR_CARGO_TRAIN)) {
						        final TrainsUI trainsUI = new TrainsUI(GameScreen.this);
                                popupWindow1 = trainsUI;
                                trainsUI.startWithChooseLocoForCargoTrain(station);
                                updateInputProcessor();
						    } else {
	                            showUI(UI.VILLAGE, null, landmark);
						    }
						} else if (landmark instanceof Storage) {
							showUI(UI.VILLAGE, null, station);
						} else if (landmark instanceof Industry) {
							showUI(UI.VILLAGE, null, landmark);
						}
					}
				});
			}
			return;
		}
		if (UI.RESEARCH.equals(ui)) {
			popupWindow1 = new ResearchUI(this);
			updateInputProcessor();
			return;
		}
		if (UI.INFO.equals(ui)) {
			popupWindow1 = new InfoUI(this);
			updateInputProcessor();
			return;
		}
		if (UI.CASH_ITEMS.equals(ui)) {
			popupWindow1 = new CashItemsUI(this);
			updateInputProcessor();
			return;
		}
		if (UI.TUTORIAL.equals(ui)) {
			closePopupWindow1();
			closePopupWindow2();
			popupWindow2 = new TutorialPopupUI(this, (Integer) payload);
			updateInputProcessor();
			return;
		}
		if (UI.RAILYARD.equals(ui)) {
			closePopupWindow1();
			closePopupWindow2();
			getController().switchToRailyard();
			game.getMissionEventManager().notifyMissionEventTrigger(Trigger.VISITED_RAILYARD);
			return;
		}
	}

	@Override
	public void notifyStationSelected(Station station) {
		if (selectedStationListener != null)
			selectedStationListener.onStationSelected(station);
	}

	@Override
	public void setSelectedStationListener(
			SelectedStationListener selectedStationListener) {
		this.selectedStationListener = selectedStationListener;
	}

	@Override
	public void onEvent(int x, int y, GameEventType event, Object info) {
		Gdx.app.log(LOG_TAG, "incoming game event " + event + "...");
		if (GameEventType.EVENT_BULLDOZER_FAILED.equals(event)) {
			gameUI.showToastRed(game.i8n("bulldozer_blocked", ""));
			return;
		} else if (GameEventType.EVENT_BULLDOZER.equals(event)) {
			playSound("bulldozer");
			updateMap();
			return;
		} else if (GameEventType.EVENT_TRAIN_CRASHED.equals(event)) {
			playSound("bulldozer");
			gameScreenUI.addToTickerRed(game.i8n("train_crashed", "Train Crash"));
			return;
		} else if (GameEventType.EVENT_COINS_SOUND.equals(event)) {
			playSound("coins");
			return;
		} else if (GameEventType.EVENT_VEHICLE_BOUGHT.equals(event)) {
			startParticleEffect("diamonds");
			if (gameScreenUI != null) {
				gameScreenUI.resetCurrentLocomotiveCount();
			}
			return;
		} else if (GameEventType.EVENT_MAINTENANCE_MONTH.equals(event)) {
			String infostring = game.i8n("maintenance_cost_month", "").replace("§c", Integer.toString((Integer)info));
			gameScreenUI.addToTickerRed(infostring);
			return;
		} else if (GameEventType.EVENT_MAINTENANCE_YEAR.equals(event)) {
			String infostring = game.i8n("maintenance_cost_year", "").replace("§c", Integer.toString((Integer)info));
			gameUI.showToastRedLater(infostring);
			if (gameScreenUI != null) {
				gameScreenUI.resetCurrentLocomotiveCount();
			}
			return;
		} else if (GameEventType.EVENT_SCIENCEPOINTS.equals(event)) {
			if (popupWindow1 instanceof ResearchUI) {
				((ResearchUI)popupWindow1).update();
			}
			if (gameScreenUI != null) {
				// Spins the research cog for 140 frames.
				gameScreenUI.startCogSpinning(140);
			}
			playCogsSound();
			return;
		} else if (GameEventType.EVENT_SCIENCE_DISABLED.equals(event)) {
			gameScreenUI.addToTickerRed(game.i8n("science_disabled", ""));
			return;
		} else if (GameEventType.EVENT_COGS_SOUND.equals(event)) {
			playCogsSound();
			return;
		} else if (GameEventType.EVENT_NEW_VEHICLES.equals(event)) {
			List<Vehicle> vehicleList = (List<Vehicle>) info;
			String vehicles = "";
			// Builds a comma-separated list such as "A (desc), B (desc)" for the §v placeholder.
			for (Vehicle v : vehicleList) {
				if (!vehicles.isEmpty()) vehicles+=", ";
				vehicles+=v.getId() + " ("+v.getDescription()+")";
			}
			String infostring = game.i8n("new_vehicles_available", "");
			infostring = infostring.replace("§v", vehicles);
			if (gameScreenUI != null) {
				gameScreenUI.resetCurrentLocomotiveCount();
			}
			gameScreenUI.addToTicker(infostring);
		} else if (GameEventType.EVENT_BANKRUPTCY_WARNING.equals(event)) {
			String infostring = game.i8n("bankruptcy_warning", "");
			infostring = infostring.replace("§v", info.toString());
			gameScreenUI.addToTickerRed(infostring);
			return;
		} else if (GameEventType.EVENT_TUTORIAL.equals(event)) {
			showUI(UI.TUTORIAL, null, info);
			if (gameScreenUI != null) {
				gameScreenUI.setCurrentHint(game.i8n("tutorial_"+Integer.toString((Integer)info), ""));
			}
			return;
		} else if (GameEventType.EVENT_HINT.equals(event)) {
			String infostring = (String) info;
			if (gameScreenUI != null) {
				gameScreenUI.setCurrentHint(infostring);
			}
			return;
		} else if (GameEventType.EVENT_STRING_HINT.equals(event)) {
			gameScreenUI.addToTicker(info.toString());
			if (gameScreenUI != null) {
				gameScreenUI.setCurrentHint(info.toString());
			}
			return;
		} else if (GameEventType.EVENT_BONUS.equals(event)) {
			// update gamescreenui
			MissionEvent bme = game.getCurrentBonusMissionEvent();
			if (bme != null) {
				String info2 = game.i8n("bonus_event", "") + ": " + game.bonusMissionEventAsString(bme);
				Gdx.app.log(LOG_TAG, "new bonus event: "+ info2);
				gameScreenUI.setCurrentHint(info2);
			} else {
				Gdx.app.log(LOG_TAG, "mission bonus event outdated");
				gameScreenUI.setCurrentHint(null);
			}
			return;
		} else if (GameEventType.EVENT_MONTH.equals(event)) {
			gameScreenUI.startCalendarAnimation();
			return;
		} else if (GameEventType.EVENT_BONUS_SUCCESS.equals(event)) {
			String infostring = game.i8n("bonus_success", "");
			infostring = infostring.replace("§b", Integer.toString((Integer)info));
			gameScreenUI.addToTicker(infostring);
			return;
		} else if (GameEventType.EVENT_BANKRUPTCY.equals(event)) {
			// Bankruptcy, success and end date all return to the menu with the mission result.
			getController().switchToMenu(
					UIIntent.SHOW_MISSION_RESULT, info);
			return;
		} else if (GameEventType.EVENT_SUCCESS.equals(event)) {
			getController().switchToMenu(
					UIIntent.SHOW_MISSION_RESULT, info);
			return;
		} else if (GameEventType.EVENT_ENDDATE.equals(event)) {
			closePopupWindow1();
			closePopupWindow2();
			getController().switchToMenu(
					UIIntent.SHOW_MISSION_RESULT, info);
			return;
		} else if (GameEventType.EVENT_GAME_STOPPED.equals(event)) {
			return;
		} else if (GameEventType.EVENT_NO_PASSENGER_TRAINS.equals(event)) {
			if (gameUI != null) {
				gameScreenUI.setCurrentHint(game.i8n("msg_no_passenger_traffic", "No passenger traffic possible"));
			}
			return;
		} else if (GameEventType.EVENT_DIAMONDS.equals(event)) {
			startParticleEffect("diamonds");
			if (gameUI != null) {
				gameUI.showToast("+"+info + " Æ");
			}
			return;
		} else if (GameEventType.EVENT_NEW_SUBURB.equals(event)) {
			Village v = (Village) info;
			String infostring = game.i8n("new_suburb", "") + ": " + v.getId();
			gameScreenUI.addToTicker(infostring);
			startParticleEffect("build", x, y);
			updateMap();
			return;
		} else if (GameEventType.EVENT_NEW_INDUSTRY.equals(event)) {
			Industry i = (Industry) info;
			String infostring = game.i8n("new_industry", "") + ": " +i.getId();
			gameScreenUI.addToTicker(infostring);
			startParticleEffect("build", x, y);
			updateMap();
			return;
		} else if (GameEventType.EVENT_CARGO_LOST.equals(event)) {
			Station s = (Station) info;
			String infostring = game.i8n("cargo_lost", "") + " " + s.getId();
			gameScreenUI.addToTicker(infostring);
			return;
		}

		// Only cash and building events reach this point, and they need the event hex as a screen
		// position for their effects.
		Vector2 v = hexagonToWorldCoord(x, y);
		Vector2 v2 = worldToScreen(v.x, v.y);
		if (GameEventType.EVENT_CASH.equals(event)) {
			if (info instanceof TrainIncome) {
				TrainIncome ti = (TrainIncome) info;
				startCoinsEffect(v2.x, v2.y);
				String infostring = game.i8n("train_earned", "");
				infostring = infostring.replace("§c", Integer.toString(ti.income));
				infostring = infostring.replace("§t", ti.train);
				gameScreenUI.addToTicker(infostring);
			} else if (info instanceof Integer) {
				Integer income = (Integer) info;
				startCoinsEffect(v2.x, v2.y);
				String infostring = "+ $ " + income;
				gameScreenUI.addToTicker(infostring);
			}
		} else if (GameEventType.EVENT_BUILDING.equals(event)) {
			startParticleEffect("build", v2.x, v2.y);
			playSound("buildtrack");
			updateMap();
		}
		
	}

	/**
	 * Plays the coin sound, starts the coin effect at the given screen point and animates the cash
	 * display together.
	 */
	protected void startCoinsEffect(float x, float y) {
		playSound("coins");
		startParticleEffect("coins", x, y);
		gameScreenUI.startCashAnimation();
	}

	public void playCogsSound() {
		playSound("cogs");
	}

	public void setGameScreenUI(GameScreenUI gameScreenUI) {
		this.gameScreenUI = gameScreenUI;
	}

	@Override
	public void setLookAtTrain(Train train) {
		this.lookAtTrain = train;
	}
	
	/**
	 * Clamps to the platform range and writes the result back to the saved camera view. Example:
	 * 3.0 with a maximum of 2.5 is stored as 2.5. camMap must already exist.
	 */
	public void setZoom(float z) {
		camMap.zoom = z;
		if (camMap.zoom > maxZoom) {
			camMap.zoom = maxZoom;
		}
		if (camMap.zoom < minZoom) {
			camMap.zoom = minZoom;
		}
		game.getCameraView().setZoom(camMap.zoom);
	}
	
	public float getZoom() {
		return camMap.zoom;
	}

	private void clearLookAtTrain() {
		lookAtTrain = null;
	}

	@Override
	public TheGame getGame() {
		return game;
	}

	@Override
	public String getId() {
		return "game";
	}

	
	@Override
	public void updateInputProcessor() {
		// update input processors for popup and mapscreen
		InputMultiplexer inputMultiplexer = new InputMultiplexer();
		if (popupWindow2 != null) {
			Gdx.app.log("LRM/GameScreen", "input from popupwindow2");
			inputMultiplexer.clear();
			inputMultiplexer.addProcessor(popupWindow2);
		} else if (popupWindow1 != null) {
			Gdx.app.log("LRM/GameScreen", "input from popupwindow1");
			inputMultiplexer.clear();
			inputMultiplexer.addProcessor(popupWindow1);
			inputMultiplexer.addProcessor(gestureDetectorPopup);
		} else {
			Gdx.app.log("LRM/GameScreen", "input from gameui and gamescreen");
			inputMultiplexer.clear();
			if (gameUI != null) inputMultiplexer.addProcessor(gameUI);
			if (gestureDetectorMap != null) {
				// Cancelling drops any gesture still in progress from before the popup closed.
				gestureDetectorMap.cancel();
				inputMultiplexer.addProcessor(gestureDetectorMap);
			}
			if (wheelProcessor != null) {
				inputMultiplexer.addProcessor(wheelProcessor);
			}
			// reset camera velocity
			cameraVelocity.set(0, 0, 0);
		}
		Gdx.input.setInputProcessor(inputMultiplexer);
		Gdx.input.setCatchBackKey(true);
	}

	public Music getGameMusic() {
		return gameMusic;
	}

}
