/*
 * Draws a side view of one map tile into a SpriteBatch: tiled ground, a diagonal station layout of
 * tracks and platforms, the trains standing or moving on them, steam smoke, and a grid of cargo
 * slots. updateVillageAndStation rebuilds the ordered list of StationPart rows from the station
 * size and the rail element on the tile, then assigns each train on or entering the tile to a row
 * as a DisplayedTrain. updateNewTrain and updateAvailableCargo feed in the train being assembled
 * and the cargo list. setBs, updateAvailableCargo and updateVillageAndStation must run before
 * render, which reads baseSize, availableCargo and tile. Every draw adds the shared scroll value
 * yOffset, which setyOffset clamps using maxDrawnY, the furthest extent recorded while drawing.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import de.elvevio.libgdx.tools.MapFeatureManager;
import de.elvevio.libgdx.tools.MapTileManager;
import de.elvevio.libgdx.tools.TextureRegionCache;
import de.elvevio.railroad.CargoGenerator;
import de.elvevio.railroad.TheGame;
import de.elvevio.railroad.Translator;
import de.elvevio.railroad.model.Cargo;
import de.elvevio.railroad.model.CargoPack;
import de.elvevio.railroad.model.HexagonCoord;
import de.elvevio.railroad.model.Industry;
import de.elvevio.railroad.model.Landmark;
import de.elvevio.railroad.model.Locomotive;
import de.elvevio.railroad.model.Rail;
import de.elvevio.railroad.model.RailNetwork;
import de.elvevio.railroad.model.ScienceList;
import de.elvevio.railroad.model.Smoke;
import de.elvevio.railroad.model.Station;
import de.elvevio.railroad.model.Train;
import de.elvevio.railroad.model.Vehicle;
import de.elvevio.railroad.model.Village;
import de.elvevio.tools.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class VillageRenderer {
	/**
	 * Vertical rise per unit of horizontal travel along the diagonal track; renderTrain uses it
	 * for a train's vertical offset and for each vehicle's footprint height.
	 */
	public static final float HEIGHT_RATIO = 0.414f;

	/**
	 * Binds a train to a row of parts through partIndex, which is -1 when no suitable row exists,
	 * so no row draws it. Direction is +1 or -1, and position scales how far along the row the
	 * train's head is drawn.
	 */
	static class DisplayedTrain {
		Train train;
		int direction;
		float position;
		int partIndex;
	}

	/**
	 * One row of the layout. yoffset is the pixel distance of the row below the first track row.
	 * index is the track number for station tracks, the travel direction (+1 or -1) for passing
	 * tracks, and -1 for cargo platforms.
	 */
	static class StationPart {
		PartType partType;
		int yoffset;
		int index;

		/**
		 * Used by drawTrackSegment to tell whether neighbouring rows belong to the same group of
		 * tracks.
		 */
		boolean isTrack() {
			return partType.equals(PartType.TRACK_PERSONTRAINS) || partType.equals(PartType.TRACK_LOAD) || partType.equals(PartType.TRACK_PASS) || partType.equals(PartType.TRACK_UNLOAD);
		}
	}

	/**
	 * SPACE rows draw nothing in renderParts, but they still get gravel and can anchor
	 * calcLastLoadTrackY.
	 */
	enum PartType {
		BUILDING, TRACK_PERSONTRAINS, PLATFORM, PLATFORM_CARGO, TRACK_PASS, TRACK_LOAD, TRACK_UNLOAD, SPACE
	}

	private static final String LOG_TAG = "VillageRenderer";
	private static final float TRAIN_SCALE = 10;
	public static final int CARGO_DESCR_MAXLENGTH = 15;

	private static final int TRAIN_OFFSET_Y = -33;
	private static final int TRACK1_OFFSET_Y = 150;
	private static final int STATION_OFFSET_Y = 205;
	private static final int PLATFORM1_OFFSET_Y = 110;

	/**
	 * Each segment step moves a track or platform tile one region width sideways and this many
	 * pixels down, which gives the diagonal.
	 */
	private static final int TRACK_OFFSET = 53;
	/**
	 * Vertical gap between consecutive rows added by constructParts.
	 */
	private static final int TRACK_DIST = 27;

	/**
	 * Tracks are drawn for segments -11 to 11 around the centre, gravel for segments -12 to 11.
	 */
	private static final int TRACK_SEGMENTS = 12;
	/**
	 * Used as the platform half-length only when no station is set; otherwise the station size is
	 * used.
	 */
	private static final int PLATFORM_SEGMENTS = 3;
	private static final int VERTICAL_OFFSET = 0;

	public static final float SMOKE_SPEED_V = 50;
	public static final float SMOKE_INTERVAL = 0.2f;
	public static final float SMOKE_INTERVAL_DRIVING = 0.1f;

	/**
	 * Shared source of jitter for the smoke fade rate.
	 */
	private static final Random rnd = new Random();

	private final TheGame theGame;
	private final MapFeatureManager.FeatureType featureType;
	/**
	 * Reused for every vehicle to build its texture key.
	 */
	private final StringBuilder stringBuilder = new StringBuilder();
	private final TrainTextureManager trainTextureManager;
	/**
	 * Util.createCluster takes vectors from this pool, and renderCargo returns each one after
	 * drawing.
	 */
	private final Pool<Vector2> vector2Pool = Pools.get(Vector2.class);
	/**
	 * Particles created in renderTrain and advanced and removed in renderSmoke; renderTrain stops
	 * adding once there are 100.
	 */
	private final List<Smoke> smoke = new ArrayList<>();
	private final Translator translator;

	public static final float PACK_WIDTH_FACTOR = 2.2f;

	private SpriteBatch batch;
	private TextureRegion trGround;
	private TextureRegion trStationBuilding;
	private TextureRegion trPlatform;
	private TextureRegion trCatenary;
	private TextureRegion trCatenary2;
	private TextureRegion trPlatformCargo;
	private TextureRegion trGravel;
	private TextureRegion trPeople;
	private TextureRegion trTrack;
	private TextureRegion trTree1;
	private TextureRegion trTree2;
	private TextureRegion trBuildings;

	/**
	 * Seeds the tree layout so trees stay in the same place every frame. It comes from the
	 * landmark's id hash and is replaced by the station's id hash when a station is set.
	 */
	private long seed;

	private Station station;
	private HexagonCoord tile;

	private final BitmapFont fontCargoInfo;
	private final BitmapFont fontRed;

	private final OrthographicCamera camera;
	private final ExtendViewport viewport;

	/**
	 * Stays empty when there is neither a station nor rail on the tile; that is the only case in
	 * which render draws trees.
	 */
	private List<StationPart> parts = Collections.emptyList();
	/**
	 * Window height from the last render, used by calcMaxY.
	 */
	private int height;
	private float baseSize;
	/**
	 * Vertical scroll added to the y of every draw.
	 */
	private float yOffset=0;

	/**
	 * Unscrolled centre of each drawn cargo pack, used for hit testing. updateAvailableCargo
	 * replaces it with an empty map.
	 */
	private Map<CargoPack, Vector2> cargoPosMap;
	private List<CargoPack> availableCargo;

	private Set<DisplayedTrain> displayedTrains = new HashSet<>();
	/**
	 * Number of platform segments that get the people overlay, counted across PLATFORM rows in
	 * order.
	 */
	private int waitingPassengerGroupCount;
	/**
	 * Largest extent reached by recorded drawings. It only grows, until a station change resets it
	 * to 0.
	 */
	private int maxDrawnY;

	/**
	 * Ground comes from the shared cache and depends on the tile type. The other regions wrap
	 * textures created here, and dispose releases them. The camera is centred on a 1600×900
	 * ExtendViewport.
	 */
	public VillageRenderer(TheGame theGame, FontManager fontManager,
						   Translator translator, MapTileManager.TileType type, MapFeatureManager.FeatureType featureType) {
		this.theGame = theGame;
		this.featureType = featureType;
		this.trainTextureManager = TrainTextureManager.getInstance();
		this.translator = translator;
		batch = new SpriteBatch();
		trGround = TextureRegionCache.getInstance().get(type.equals(MapTileManager.TileType.DESERT)?"ui/village_ground_desert.png":"ui/village_ground.png");
		trStationBuilding = new TextureRegion(new Texture(Gdx.files.internal("hexascape/village_station1.png")));
		trPlatform = new TextureRegion(new Texture(Gdx.files.internal("hexascape/village_platform.png")));
		trCatenary = new TextureRegion(new Texture(Gdx.files.internal("hexascape/village_catenary.png")));
		trCatenary2 = new TextureRegion(new Texture(Gdx.files.internal("hexascape/village_catenary2.png")));
		trPlatformCargo = new TextureRegion(new Texture(Gdx.files.internal("hexascape/village_platform_cargo.png")));
		trGravel = new TextureRegion(new Texture(Gdx.files.internal("hexascape/village_gravel.png")));
		trPeople = new TextureRegion(new Texture(Gdx.files.internal("hexascape/village_platform_passengers.png")));
		trTrack = new TextureRegion(new Texture(Gdx.files.internal("ui/railyard_track.png")));
		trTree1 = new TextureRegion(new Texture(Gdx.files.internal("ui/tree1.png")));
		trTree2 = new TextureRegion(new Texture(Gdx.files.internal("ui/tree2.png")));
		fontCargoInfo = fontManager.getSmallFontBlack();
		fontRed = fontManager.getFontRed();

		camera = new OrthographicCamera();
		viewport = new ExtendViewport(1600, 900, camera);
		viewport.apply();
		camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);
	}

	/**
	 * Draw order sets layering: opaque ground, then trees (only when there are no rows), then rows
	 * with their trains, extra buildings, smoke and cargo on top. Last comes an optional black
	 * overlay whose alpha is darkening/255; for example, 128 gives about half opacity over the
	 * whole window.
	 */
	public void render(int offsetX, int offsetY, int windowWidth, int windowHeight, int darkening) {
		camera.update();
		this.height = windowHeight;

		// SpriteBatch.begin throws if the batch is already drawing, so an open batch is ended
		// first.
		if (batch.isDrawing()) batch.end();
		batch.begin();
		batch.setColor(1f,1f,1f,1f);

		renderGround(offsetX, offsetY + VERTICAL_OFFSET, windowWidth, windowHeight);

		if (parts.isEmpty() && MapFeatureManager.hasTrees(featureType)) renderLandscape(offsetX, offsetY, windowWidth, windowHeight);
		renderParts(offsetX, offsetY, windowWidth, windowHeight);
		if (!parts.isEmpty()) renderExtraBuildings(offsetX, offsetY, windowWidth, windowHeight);
		renderSmoke();

		batch.setColor(1f,1f,1f,1f);
		renderCargo(offsetX, offsetY, windowWidth, windowHeight);

		if (darkening > 0) {
			batch.setColor(1f, 1f, 1f, darkening / 255f);
			batch.draw(TextureRegionCache.getInstance().get("ui/black.png"), 0, 0, windowWidth, windowHeight);
		}

		batch.end();

	}

	/**
	 * The loading crane and container terminal appear only with their sciences. Both are anchored
	 * to the lowest load, pass or space row, so they move down as the station layout grows.
	 */
	private void renderExtraBuildings(int offsetx, int offsety, int windowWidth, int windowHeight) {

		int lastTrackY = calcLastLoadTrackY();

		if (ScienceList.hasScience(theGame.getScience(), "loading_crane")) {
			TextureRegion loading_crane = TextureRegionCache.getInstance().get("hexascape/loading_crane.png");
			// The crane sits four track widths left of the window centre and is drawn 1.5 ×
			// baseSize square.
			float x = (windowWidth/2) - trTrack.getRegionWidth() * 4;
			float y =  (windowHeight - loading_crane.getRegionHeight())  - STATION_OFFSET_Y + PLATFORM1_OFFSET_Y + 26 - lastTrackY+ VERTICAL_OFFSET;
			batch.draw(loading_crane, x, y + yOffset,baseSize*1.5f,baseSize*1.5f);
		}

		if (ScienceList.hasScience(theGame.getScience(), "container_terminal")) {
			TextureRegion container_terminal = TextureRegionCache.getInstance().get("hexascape/container_terminal.png");
			// The terminal sits three track widths right of the window centre and is drawn 3 × 2
			// baseSize.
			int x = trTrack.getRegionWidth() * 3 + (windowWidth/2);
			float y =  (windowHeight - container_terminal.getRegionHeight()) - TRACK1_OFFSET_Y + 333.90002f - lastTrackY+ VERTICAL_OFFSET;
			batch.draw(container_terminal, x, y + yOffset,baseSize*3,baseSize*2);
		}


	}

	public void resize(int width, int height) {
		viewport.update(width, height);
		camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);
	}

	/**
	 * Hit-tests against a square of side PACK_WIDTH_FACTOR × baseSize around each stored centre.
	 * yOffset is subtracted from y because centres are stored unscrolled. It returns the first
	 * match in map iteration order, or null if nothing matches. It synchronizes with
	 * updateAvailableCargo, so the map is not swapped out during the scan.
	 */
	public synchronized CargoPack findClicked(int x, int y) {
		for (CargoPack cp : cargoPosMap.keySet()) {
			Vector2 position = cargoPosMap.get(cp);
			if (x > position.x - PACK_WIDTH_FACTOR * baseSize / 2f && x < position.x + PACK_WIDTH_FACTOR * baseSize / 2f) {
				if (y-yOffset > position.y - PACK_WIDTH_FACTOR * baseSize / 2f && y-yOffset < position.y + PACK_WIDTH_FACTOR * baseSize / 2f) {
					return cp;
				}
			}
		}
		return null;
	}

	/**
	 * Lays out 16 slots in rows of 1, 3, 5 and 7 (1+3+5+7 = 16). Each row starts half a slot from
	 * the right edge and steps left by one slot. After the last slot of a row, the next row begins
	 * 1.05 slots lower. Slot i shows availableCargo[i] when the list is that long.
	 */
	private void renderCargo(int offsetX, int offsetY, int windowWidth, int windowHeight) {
		float cargoSize = baseSize * PACK_WIDTH_FACTOR;
		// Hi-res platforms enlarge slots by 1.2; for example, a baseSize of 40 gives 88 × 1.2 =
		// 105.6 pixels.
		if (theGame.getPlatformSpecifics().isHiRes()) {
			cargoSize *= 1.2f;
		}
		int cargoRow = 1;
		int cargoColumn = 0;

		float cargoWidth2 = cargoSize * 0.5f;

		int x = Math.round((windowWidth - cargoWidth2));
		// The first row starts level with the lowest loading row, so the grid follows the layout
		// height.
		int y = (int) (windowHeight - calcLastLoadTrackY());

		int maxCargo = 16;

		for (int i = 0; i< maxCargo; i++) {
			boolean validSlot = true;
			// Slot frames are drawn only when there is a station. Slots at or beyond
			// CargoGenerator.calcMaxCargoCapacity use the red frame, and without a station every
			// slot counts as valid.
			if (station != null) {
				validSlot = i<CargoGenerator.calcMaxCargoCapacity(station);
				TextureRegion trCargoSlot = TextureRegionCache.getInstance().get(validSlot?"ui/cargoslot.png":"ui/cargoslot_red.png");
				batch.draw(trCargoSlot, x - cargoWidth2, y - cargoWidth2 + yOffset, cargoSize, cargoSize);
			}

			CargoPack cargo = i>= availableCargo.size()?null:availableCargo.get(i);

			if (cargo == null) {

				if (!validSlot) {
					// invalid slot
					String info = "requirement";
					// The label names the station size that unlocks the slot: indices 4–8 show
					// size 2, 9 and above show size 3, and lower indices keep the plain text; for
					// example, slot 6 shows size 2.
					if (i >= 4) info = translator.i8n("station_size", "") + " 2";
					if (i >= 9) info = translator.i8n("station_size", "") + " 3";

					// The layout is only used to measure text height for placement. If setText
					// throws, the pool is cleared and drawing continues with whatever height the
					// layout holds.
					Pool<GlyphLayout> layoutPool = Pools.get(GlyphLayout.class);
					GlyphLayout glyphLayout = layoutPool.obtain();
					try {
						glyphLayout.setText(fontCargoInfo, info);
					} catch (ArrayIndexOutOfBoundsException e) {
						Gdx.app.log(LOG_TAG, "glyphlayout threw ArrayIndexOutOfBoundsException, clearing layoutpool");
						layoutPool.clear();
					}
					batch.draw(TextureRegionCache.getInstance().get("ui/paperbanner_red.png"), x - cargoWidth2,
							y - cargoWidth2 + yOffset, cargoSize * 1f, cargoSize * 0.11f);
					fontCargoInfo.draw(batch, info,
							(x - cargoWidth2),
							y - cargoWidth2 + (glyphLayout.height * 1f) + yOffset);
				}
				// Records the extent of this slot so calcMaxY lets the view scroll far enough to
				// reveal it.
				maxDrawnY = Math.max(maxDrawnY, Math.round(y + cargoSize * 3f - windowHeight));
			} else if (cargo.getAmount() > 0) {
				// Only the first position is stored. Because the map is reset together with the
				// list, clicks match the layout of the first frame after each update.
				if (!cargoPosMap.containsKey(cargo)) {
					cargoPosMap.put(cargo, new Vector2(x, y));
				}
				TextureRegion specialCargo = null;

				// These checks run in order and each match overwrites the previous one, so a type
				// listed in several sets gets the last matching container (sacks win).
				if (Cargo.CARGO_IN_BARRELS.contains(cargo.getType())) {
					specialCargo = TextureRegionCache.getInstance().get("goods/barrel.png");
				}
				if (Cargo.CARGO_IN_WOODBARRELS.contains(cargo.getType())) {
					specialCargo = TextureRegionCache.getInstance().get("goods/woodbarrel.png");
				}
				if (Cargo.CARGO_IN_CRATES.contains(cargo.getType())) {
					specialCargo = TextureRegionCache.getInstance().get("goods/crate.png");
				}
				if (Cargo.CARGO_IN_SACKS.contains(cargo.getType())) {
					specialCargo = TextureRegionCache.getInstance().get("goods/sack.png");
				}

				TextureRegion container2 = TextureRegionCache.getInstance().get("goods/goods_" + cargo.getType().name() + ".png");

				// Scatters one point per unit of cargo within half a slot of the slot centre; each
				// vector is returned to the pool after its icon is drawn.
				Vector2[] cargoVectors = Util.createCluster(cargo.getAmount(), x, y, Math.round(cargoSize / 2f), vector2Pool);

				for (int c = 0; c < cargo.getAmount(); c++) {
					// With a container, the container is drawn at a third of the slot and the
					// goods icon at a ninth on top. Without one, the goods icon is a quarter of
					// the slot; for example, a 90-pixel slot gives 30 and 10, or 22.5.
					float goodsSize = cargoSize / 3f;
					if (specialCargo != null) {
						batch.draw(specialCargo, cargoVectors[c].x - goodsSize / 2f, cargoVectors[c].y - goodsSize / 2f + yOffset,
								goodsSize, goodsSize);
						goodsSize /= 3f;
					} else {
						goodsSize = cargoSize / 4f;
					}

					batch.draw(container2, cargoVectors[c].x - goodsSize / 2f, cargoVectors[c].y - goodsSize / 2f + yOffset,
							goodsSize, goodsSize);
					vector2Pool.free(cargoVectors[c]);
				}
				// The translation key is the lower-case cargo type name, and the raw name is the
				// fallback; the amount is prefixed as in "3x ".
				String cargoString = cargo.getAmount() + "x " + translator.i8n("cargotype_" + cargo.getType().name().toLowerCase(), cargo.getType().name());
				String destString = cargo.getDestination() + " $" + cargo.calcValue();
				Pool<GlyphLayout> layoutPool = Pools.get(GlyphLayout.class);

				GlyphLayout glyphLayout = layoutPool.obtain();
				GlyphLayout glyphLayout2 = layoutPool.obtain();
				try {
					glyphLayout.setText(fontCargoInfo, cargoString);
					glyphLayout2.setText(fontCargoInfo, destString);
				} catch (ArrayIndexOutOfBoundsException e) {
					Gdx.app.log(LOG_TAG, "glyphlayout threw ArrayIndexOutOfBoundsException, clearing layoutpool");
					layoutPool.clear();
				}
				batch.draw(TextureRegionCache.getInstance().get("ui/paperbanner.png"), x - cargoWidth2,
						y - cargoWidth2 + yOffset,
						cargoSize * 1f, cargoSize * 0.24f);
				// Both lines are cut in the middle with ".." to at most CARGO_DESCR_MAXLENGTH
				// characters. They sit 3 and 1.5 text heights above the slot's lower edge, both
				// measured from the first layout.
				fontCargoInfo.draw(batch, StringUtils.abbreviateMiddle(cargoString, "..", CARGO_DESCR_MAXLENGTH),
						(x - cargoWidth2),
						y - cargoWidth2 + (glyphLayout.height * 3f) + yOffset);
				fontCargoInfo.draw(batch, StringUtils.abbreviateMiddle(destString, "..", CARGO_DESCR_MAXLENGTH),
						(x - cargoWidth2),
						y - cargoWidth2 + (glyphLayout.height * 1.5f) + yOffset);
				maxDrawnY = Math.max(maxDrawnY, Math.round(y + cargoSize * 3f - windowHeight));
			}
			// Steps one slot left. Once the column count reaches the row length, the row length
			// grows by two and x returns to the right edge.
			x = (int) (x - cargoSize);
			cargoColumn++;
			if (cargoColumn >= cargoRow) {
				cargoColumn = 0;
				cargoRow += 2;
				x = Math.round((windowWidth - cargoWidth2));
				y = (int) (y - cargoSize * 1.05f);
			}
		}

	}

	/**
	 * Returns the yoffset of the lowest TRACK_LOAD row, falling back to the lowest TRACK_PASS row
	 * and then the lowest SPACE row; it returns 0 with no rows. With a station, a load row always
	 * exists. Without one, the pass row at 81 or 108 is used.
	 */
	private int calcLastLoadTrackY() {
		int lastTrackY = 0;
		if (parts.size() > 0) {
			StationPart stationPart = findLastOfType(PartType.TRACK_LOAD);
			if (stationPart == null) {
				stationPart = findLastOfType(PartType.TRACK_PASS);
				if (stationPart == null) {
					stationPart = findLastOfType(PartType.SPACE);
				}
			}

			lastTrackY = stationPart.yoffset;
		}
		return lastTrackY;
	}

	/**
	 * A fresh Random with the same seed replays the same sequence each frame, giving 50–99
	 * iterations with two trees each. Positions are drawn even for skipped trees, so the sequence
	 * and thus the layout stay stable. Trees are skipped where x ≤ half width and y ≥ three
	 * quarters of the height, keeping that upper-left area clear.
	 */
	private void renderLandscape(int offsetX, int offsetY, int windowWidth, int windowHeight) {
		Random lr = new Random(seed);
		int treeCount = lr.nextInt(50) + 50;
		for (int i = 0; i < treeCount; i++) {
			int nx = lr.nextInt(windowWidth);
			int ny = lr.nextInt(windowHeight);
			if (nx > windowWidth/2 || ny < windowHeight*3/4) {
				batch.draw(trTree1, nx, ny + yOffset, 64f, 64f);
			}
			nx = lr.nextInt(windowWidth);
			ny = lr.nextInt(windowHeight);
			if (nx > windowWidth/2 || ny < windowHeight*3/4) {
				batch.draw(trTree2, nx, ny + yOffset, 64f, 64f);
			}
		}
	}

	/**
	 * Walks the rows in order. Track rows draw their diagonal segments and then any train assigned
	 * to that row, so the train lies on top. Platform rows draw platform tiles and people. The
	 * building row adds the station building and the science extras. SPACE rows fall through the
	 * switch.
	 */
	private void renderParts(int offsetX, int offsetY, int windowWidth, int windowHeight) {
		int xh = windowWidth;
		int yh = windowHeight;

		int personsCount = waitingPassengerGroupCount;

		RailNetwork.Element ele = theGame.getRailNetwork().getAt(tile.getX(), tile.getY());
		// Without a rail element the catenary is never drawn. tile must already be set by
		// updateVillageAndStation.
		boolean electric = ele!=null && ele.isElectric();

		for (int index = 0; index < parts.size(); index++) {
			StationPart part = parts.get(index);
			int platformShift = 1;
			switch (part.partType) {
				case TRACK_LOAD:
				case TRACK_PASS:
				case TRACK_UNLOAD:
				case TRACK_PERSONTRAINS:
					for (int t = 0; t < TRACK_SEGMENTS; t++) {
						drawTrackSegment(xh, yh, electric, index, part, t);
						// Drawing t and -t covers segments -11 to 11 while drawing segment 0 once.
						if (t != 0) drawTrackSegment(xh, yh, electric, index, part, -t);
					}
					// Anchors the train at the horizontal centre of the track tile on this row's
					// vertical position.
					renderTrainForPart(index, xh/2 + trTrack.getRegionWidth() / 2, yh - trStationBuilding.getRegionHeight() / 4 - TRACK1_OFFSET_Y - part.yoffset, xh, yh);
					break;

				case PLATFORM_CARGO:
					// cargo platforms of smaller stations are drawn without shift
					if (station.getSize() < 3) {
						platformShift = 0;
					}
					// falls through
				case PLATFORM:
					// Covers segment -size+shift to size+shift; for example, size 2 with shift 1
					// spans -1 to 3, which is five tiles. The bound is re-evaluated each pass
					// through platformSegments.
					for (int p = -platformSegments() + platformShift; p <= platformSegments() + platformShift; p++) {
						// Only the platform row added right after BUILDING, and the one for track
						// 0, have index 0. Cargo platforms have index -1, so they are never
						// skipped here.
						if ((p==1||p==2)&&part.index==0) continue;
						int platformX = -p * trTrack.getRegionWidth() + xh / 2 - trTrack.getRegionWidth() / 2;
						int platformY = part.yoffset + p * TRACK_OFFSET;
						batch.draw(part.partType==PartType.PLATFORM?trPlatform:trPlatformCargo, platformX,
								yh - trStationBuilding.getRegionHeight() / 2 - PLATFORM1_OFFSET_Y + VERTICAL_OFFSET - platformY + yOffset, 256, 128);
						if(personsCount>0 && part.partType == PartType.PLATFORM) {
							batch.draw(trPeople, platformX,
									yh - trStationBuilding.getRegionHeight() / 2 - PLATFORM1_OFFSET_Y + VERTICAL_OFFSET - platformY + yOffset, 256, 128);
							personsCount--;
						}
						// Records how far down this platform tile reaches for calcMaxY.
						maxDrawnY = Math.max(maxDrawnY, trStationBuilding.getRegionHeight() / 2 + PLATFORM1_OFFSET_Y + VERTICAL_OFFSET + platformY);
					}
					break;
				case BUILDING:
					// The building is drawn at 80% of its texture size, starting three quarters of
					// its width left of the centre.
					batch.draw(trStationBuilding,
							xh / 2 - trStationBuilding.getRegionWidth() * 6 / 8,
							yh - trStationBuilding.getRegionHeight() * 0.5f - STATION_OFFSET_Y + VERTICAL_OFFSET + yOffset,
							Math.round(trStationBuilding.getRegionWidth()*0.8f),Math.round(trStationBuilding.getRegionHeight()*0.8f));
					if (ScienceList.hasScience(theGame.getScience(), "laboratory")) {
						TextureRegion laboratory = TextureRegionCache.getInstance().get("hexascape/laboratory.png");
						float xPos = (xh / 2 - trStationBuilding.getRegionWidth() * 6 / 8) + trStationBuilding.getRegionWidth() / 4 + trStationBuilding.getRegionWidth()/4;
						float yPos = yh - trStationBuilding.getRegionHeight() / 2 - STATION_OFFSET_Y + laboratory.getRegionHeight()/2;
						batch.draw(laboratory, xPos, yPos + yOffset,baseSize*1.5f*2.5f,baseSize*1.5f*1.5f);
					}
					if (ScienceList.hasScience(theGame.getScience(), "telegraphy")) {
						TextureRegion telegraph = TextureRegionCache.getInstance().get("hexascape/telegraphy.png");
						float pw = telegraph.getRegionWidth()/2;
						// Telegraph poles go on three segments, r = -2 to 0, along the building
						// row, sized from half the texture width.
						for (int r = -2; r <= 0; r++) {
							int xx = (-r * trTrack.getRegionWidth()) + (xh / 2) - trTrack.getRegionWidth() / 2 ;
							int yy = (r * TRACK_OFFSET) + part.yoffset;
							batch.draw(telegraph, xx , yh - trStationBuilding.getRegionHeight() / 2 - PLATFORM1_OFFSET_Y + VERTICAL_OFFSET - yy + yOffset, pw, pw * 0.6f);
						}
					}
					break;

			}
		}

	}

	private int platformSegments() {
		if (station != null) {
			return station.getSize();
		}
		return PLATFORM_SEGMENTS;
	}

	/**
	 * Draws one track tile of a row at segment t. It returns true when the tile lies wholly beyond
	 * the left edge.
	 */
	private boolean drawTrackSegment(int xh, int yh, boolean electric, int index, StationPart part, int t) {
		int xx;
		int trackX = xx = -t * trTrack.getRegionWidth() + xh / 2 + trTrack.getRegionWidth() / 2;
		int trackY = part.yoffset + t * TRACK_OFFSET;
		batch.draw(trTrack, trackX,
				yh - trStationBuilding.getRegionHeight() / 4 - TRACK1_OFFSET_Y - trackY + yOffset);
		// catenary only on the outermost track of a group
		if (electric && (index + 1 >= parts.size() || !parts.get(index + 1).isTrack())) {
			// A track with a track row above it gets the second catenary style, and a lone track
			// gets the first.
			if (index > 0 && parts.get(index - 1).isTrack()) {
				batch.draw(trCatenary2, trackX, yh - trStationBuilding.getRegionHeight() / 4 - TRACK1_OFFSET_Y - trackY + yOffset, 128, 128);
			} else {
				batch.draw(trCatenary, trackX, yh - trStationBuilding.getRegionHeight() / 4 - TRACK1_OFFSET_Y - trackY + yOffset, 128, 128);

			}
			maxDrawnY = Math.max(maxDrawnY, trStationBuilding.getRegionHeight() / 4 + TRACK1_OFFSET_Y + trackY);
		}
		if (xx + trTrack.getRegionWidth() < 0) return true;
		return false;
	}

	/**
	 * Only the first DisplayedTrain on the row, in HashSet order, is drawn.
	 */
	private void renderTrainForPart(int partIndex, int partX, int partY, int sizeX, int sizeY) {
		for (DisplayedTrain dt : displayedTrains) {
			if (dt.partIndex == partIndex) {
				renderTrain(partX, partY, sizeX, dt);
				break;
			}
		}
	}

	/**
	 * The head point lies direction × sizeX × (position + 0.2) × 0.8 from the anchor, rising by
	 * HEIGHT_RATIO per pixel. For example, sizeX 1600 with position 0 moving +1 gives 256 pixels
	 * right and about 106 up. Each vehicle is centred half its length back from the current point,
	 * and the point then moves a whole length back, so vehicles line up behind the first.
	 */
	private void renderTrain(int partX, int partY, int sizeX, DisplayedTrain dt) {
		float sizeMultiplier = 0.8f;
		float projectedLength = sizeX * (dt.position + 0.2f) * sizeMultiplier;
		float dx = partX + dt.direction * projectedLength;
		float dy = partY + dt.direction * projectedLength * HEIGHT_RATIO;
		for (Vehicle v : dt.train.getVehicles()) {
			float tw = v.getIsoLength() * TRAIN_SCALE;
			float th = v.getIsoLength() * TRAIN_SCALE * HEIGHT_RATIO;
			float x, y;
			if (dt.direction > 0) {
				x = dx - tw / 2f;
				y = dy - th / 2f;
			} else {
				x = dx + tw / 2f;
				y = dy + th / 2f;
			}
			stringBuilder.setLength(0);
			stringBuilder.append(v.getPrefix()).append("_").append(v.getId());
			// Texture keys are prefix_id, with the NE view for +1 and the SW view for -1.
			TextureRegion tr = trainTextureManager.findTextureForVehicle(stringBuilder.toString(), dt.direction > 0 ? Rail.Direction.NE : Rail.Direction.SW);
			batch.draw(tr, x - 64f, y - 64f - TRAIN_OFFSET_Y + VERTICAL_OFFSET + yOffset, 128f, 128f);

			if (dt.direction > 0) {
				dx = x - tw / 2f;
				dy = y - th / 2f;
			} else {
				dx = x + tw / 2f;
				dy = y + th / 2f;
			}
			// Steam locomotives accumulate frame time while driving and emit a puff every
			// SMOKE_INTERVAL_DRIVING seconds. The puff appears at the rear of the locomotive,
			// starts with life 5, and is subject to the 100-particle cap.
			if (v instanceof Locomotive&&((Locomotive)v).getType().equals(Locomotive.Type.STEAM)
					&&(dt.train.isDriving())) {
				dt.train.addSmoked(Gdx.graphics.getDeltaTime());
				if (dt.train.getSmoked() > (dt.train.isDriving() ?SMOKE_INTERVAL_DRIVING: SMOKE_INTERVAL)) {
					dt.train.setSmoked(0);
					if (smoke.size() < 100) {
						Smoke s = new Smoke(dx, dy - TRAIN_OFFSET_Y + VERTICAL_OFFSET + yOffset, 5f);
						smoke.add(s);
					}
				}
			}
		}


	}

	/**
	 * Size is 32 × (5 − life) and alpha is life/5, so puffs grow while fading; for example, life
	 * 2.5 gives 80 pixels at half alpha. Life drops by 0.9–1.9 per second, giving roughly 2.6–5.6
	 * seconds per puff, while the puff rises 50 pixels per second. The batch colour is restored
	 * afterwards.
	 */
	private void renderSmoke() {
		float deltaTime = Gdx.graphics.getDeltaTime();
		Color color = new Color(batch.getColor());
		Iterator<Smoke> iterator = smoke.iterator();
		while (iterator.hasNext()) {
			Smoke s = iterator.next();
			float wh = 32*(5- s.t);
			batch.setColor(1,1,1,s.t/5);
			batch.draw(TextureRegionCache.getInstance().get("hexascape/smoke.png"), s.x - wh / 2f, s.y - wh / 2f + 16f, wh, wh);
			s.t -= (rnd.nextFloat() + 1 - 0.1f) * deltaTime;
			if (s.t < 0) {
				iterator.remove();
			} else {
				s.y += SMOKE_SPEED_V * deltaTime;
			}
		}
		batch.setColor(color);
	}

	/**
	 * Releases the batch and the textures this class created; regions taken from
	 * TextureRegionCache other than the ground are left to the cache.
	 */
	public void dispose() {
		batch.dispose();
		TextureRegionCache.getInstance().remove("ui/village_ground.png");
		trPeople.getTexture().dispose();
		trTree1.getTexture().dispose();
		trTree2.getTexture().dispose();
		trTrack.getTexture().dispose();
		trGravel.getTexture().dispose();
		trCatenary.getTexture().dispose();
		trCatenary2.getTexture().dispose();
		if (trStationBuilding != null) trStationBuilding.getTexture().dispose();
		if (trBuildings != null) trBuildings.getTexture().dispose();
		trPlatform.getTexture().dispose();
		trPlatformCargo.getTexture().dispose();
	}

	/**
	 * The ground is tiled opaque with blending off, in 128-pixel squares from the top down. Gravel
	 * is then laid under every row, including platforms and spaces, for segments -12 to 11.
	 * Finally the buildings image is drawn at the top left, sized by its texture width.
	 */
	private void renderGround(int offsetX, int offsetY, int windowWidth, int windowHeight) {
		batch.disableBlending();
		for (int x = offsetX; x < windowWidth; x += trGround.getRegionWidth()) {
			// The loop limit includes yOffset, so scrolling down fills in extra ground rows.
			for (int y = offsetY; y < windowHeight +yOffset; y += trGround.getRegionHeight()) {
				batch.draw(trGround, x,
						(windowHeight - y - trGround.getRegionHeight())+yOffset,
						128,128);
			}
		}
		batch.enableBlending();
		for (int index = 0; index < parts.size(); index++) {
			StationPart part = parts.get(index);
			for (int p = -TRACK_SEGMENTS; p < TRACK_SEGMENTS; p++) {
				int gravelX = -p * trTrack.getRegionWidth() + windowWidth / 2 + trTrack.getRegionWidth() / 2;
				int gravelY = part.yoffset + p * TRACK_OFFSET;
				batch.draw(trGravel, gravelX,
						windowHeight - trStationBuilding.getRegionHeight() / 4 - TRACK1_OFFSET_Y - gravelY + yOffset,256,128);
			}
		}
		if (trBuildings!=null) {
			if (trBuildings.getRegionWidth()>=960) {
				// Images at least 960 wide span half the window width, with their height derived
				// from that width.
				batch.draw(trBuildings,0,windowHeight - windowWidth *0.4948f/2f + yOffset,windowWidth/2,windowWidth *0.4948f/2f);
			} else if (trBuildings.getRegionWidth()<=256) {
				// Images at most 256 wide are drawn at a quarter of the width and a sixth of the
				// height, offset a sixth from the left.
				batch.draw(trBuildings,windowWidth /6,windowHeight - windowHeight /6 + yOffset,windowWidth /4,windowHeight /6);
			} else {
				batch.draw(trBuildings,0,windowHeight - windowHeight /3 + yOffset,windowWidth /2,windowHeight /3);
			}
		}
	}

	/**
	 * Shows the train being assembled on the loading row (TRACK_LOAD with index 0). A null or
	 * empty train removes that row's entry only while its status is CREATING. A cargo train reuses
	 * or creates the entry, facing +1 at position 0. Non-cargo trains leave the display unchanged.
	 */
	public void updateNewTrain(Train train) {
		int trackIndex = findPart(PartType.TRACK_LOAD, 0);
		DisplayedTrain found = null;
		if (train == null || train.getVehicles().isEmpty()) {
			for (DisplayedTrain dt : displayedTrains) {
				if (dt.partIndex == trackIndex) {
					found = dt;
					break;
				}
			}
			if (found != null && Train.Status.CREATING.equals(found.train.getStatus())) {
				displayedTrains.remove(found);
			}
			return;
		}
		if (train.isCargo()) {
			for (DisplayedTrain dt : displayedTrains) {
				if (dt.partIndex == trackIndex) {
					found = dt;
					break;
				}
			}
			if (found == null) {
				found = new DisplayedTrain();
				found.partIndex = trackIndex;
				found.position = 0;
				found.direction = 1;
				displayedTrains.add(found);
			}
			found.train = train;
		}
	}

	/**
	 * Only the station reference is cleared; rows and trains stay as they are.
	 */
	public void removeStation() {
		station = null;
	}

	/**
	 * A landmark sets the tile, the buildings image and the seed. A different station object
	 * resets scroll and rows, then rebuilds them from the station, whose id and coordinate
	 * override the landmark's. Trains on the tile are shown at getDistance(), trains entering next
	 * at getDistance() − 1, and all others are removed. Any exception is logged and swallowed,
	 * which can leave the update half applied.
	 */
	public void updateVillageAndStation(Landmark landmark, Station station) {
		try {
			if (landmark != null) {
				this.tile = landmark.getHexagonCoord();

				if (landmark instanceof Village) {
					if (trBuildings != null) trBuildings.getTexture().dispose();
					trBuildings = new TextureRegion(new Texture(Gdx.files.internal("hexascape/village_buildings" + ((Village) landmark).calcSizeFactor() + ".png")));
					this.seed = landmark.getId().hashCode();
				} else if (landmark instanceof Industry) {
					if (trBuildings != null) trBuildings.getTexture().dispose();
					trBuildings = new TextureRegion(new Texture(Gdx.files.internal("hexascape/industry_" + ((Industry) landmark).getLook().toLowerCase() + ".png")));
					this.seed = landmark.getId().hashCode();
				}
			}

			// This is a reference comparison, so passing the same station object keeps rows,
			// scroll and maxDrawnY.
			if (station != this.station) {
				if (station != null) this.seed = station.getId().hashCode();
				yOffset = 0;
				maxDrawnY = 0;
				this.station = station;
				this.parts = new ArrayList<>();
				if (station != null) {
					if (trStationBuilding != null) {
						trStationBuilding.getTexture().dispose();
					}
					trStationBuilding = new TextureRegion(new Texture(Gdx.files.internal("hexascape/village_station" + station.getSize() + ".png")));
					this.tile = station.getCoord();
					constructParts(station);
				}
			}


			// With no station and no rows, the bare layout is retried on every call. It stays
			// empty while the tile has no rail.
			if (station == null && this.parts.isEmpty()) {
				this.parts = new ArrayList<>();
				constructParts(null);
			}

			// Ends up holding only displayed trains that are absent from the game's list, so those
			// are removed too.
			Set<Train> existingTrains = new HashSet<>();
			for (DisplayedTrain dt : displayedTrains) {
				existingTrains.add(dt.train);
			}


			for (Train train : theGame.getTrains()) {

				if (train.getCurrentHexagonCoord()!=null && train.getCurrentHexagonCoord().equals(tile)) {
					addDisplayedTrain(train, train.getDistance());
				} else if (train.getNextHexagonCoord()!=null && train.getNextHexagonCoord().equals(tile)) {
					addDisplayedTrain(train, train.getDistance() - 1);
				} else {
					removeDisplayedTrain(train);
				}

				existingTrains.remove(train);
			}

			for (Train train : existingTrains) {
				removeDisplayedTrain(train);
			}
		} catch (Exception e) {
			Gdx.app.log(LOG_TAG,"exception",e);
		}
	}

	/**
	 * Removes every entry whose train equals the given one.
	 */
	public void removeDisplayedTrain(Train train) {
		Iterator<DisplayedTrain> iterator = displayedTrains.iterator();
		while (iterator.hasNext()) {
			DisplayedTrain dt = iterator.next();
			if (dt.train.equals(train)) {
				iterator.remove();
			}
		}
	}

	/**
	 * An existing entry keeps its row and only updates its direction and position; a new entry
	 * gets its row from newDisplayedTrain. Directions N, NE and SE map to +1, and any other maps
	 * to -1.
	 */
	public void addDisplayedTrain(Train train, float position) {
		for (DisplayedTrain existing : displayedTrains) {
			if (existing.train.equals(train)) {
				Train.LocationAndDirection currentLocation = train.calcCurrentLocation(0);
				if (currentLocation.getDirection().equals(Rail.Direction.N) || currentLocation.getDirection().equals(Rail.Direction.NE) || currentLocation.getDirection().equals(Rail.Direction.SE)) {
					existing.direction = 1;
					existing.position = position;
				} else {
					existing.direction = -1;
					existing.position = position;
				}
				return;
			}
		}
		DisplayedTrain dt = newDisplayedTrain(train);
		dt.position = position;
		displayedTrains.add(dt);
	}

	/**
	 * The row is chosen in this order. A cargo train whose first station is this station goes on
	 * the loading track. Otherwise, a train stopping here goes on unload track 1 if it carries
	 * cargo, or on a free passenger track if it does not. Any other train, including every train
	 * when no station is set, goes on the passing track whose index matches its direction.
	 */
	private DisplayedTrain newDisplayedTrain(Train train) {
		DisplayedTrain dt = new DisplayedTrain();
		dt.train = train;
		Train.LocationAndDirection currentLocation = train.calcCurrentLocation(0);
		if (currentLocation.getDirection().equals(Rail.Direction.N) || currentLocation.getDirection().equals(Rail.Direction.NE) || currentLocation.getDirection().equals(Rail.Direction.SE)) {
			dt.direction = 1;
		} else {
			dt.direction = -1;
		}
		if (!train.isCargo()||station == null || !train.getStationIds().get(0).equals(station.getId())) {
			if (station != null && train.stopsAtStation(station.getId())) {
				if (train.isCargo()) {
					dt.partIndex = determineNextFreeUnloadingPlatformTrack(dt.direction);
				} else {
					dt.partIndex = determineNextFreePersonsPlatformTrack(dt.direction);
				}
			} else {
				dt.partIndex = determinePassingTrackForDirection(dt.direction);
			}
		} else {
			dt.partIndex = findPart(PartType.TRACK_LOAD, 0);
		}
		return dt;
	}

	/**
	 * Passing rows carry +1 or -1 as index, ordered in constructParts by which side traffic drives
	 * on.
	 */
	private int determinePassingTrackForDirection(int direction) {
		return findPart(PartType.TRACK_PASS, direction);
	}

	/**
	 * Returns the first row matching both type and index, or -1 if none matches.
	 */
	private int findPart(PartType partType, int index) {
		for (int i = 0; i < parts.size(); i++) {
			if (parts.get(i).partType==partType && parts.get(i).index == index) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Always returns the unload row numbered 1, or -1 if there is none.
	 */
	private int determineNextFreeUnloadingPlatformTrack(int direction) {
		return findPart(PartType.TRACK_UNLOAD,1);
	}
	/**
	 * Returns the first passenger track with no displayed train. If every one is taken, it falls
	 * back to track 1, and that track is then shared.
	 */
	private int determineNextFreePersonsPlatformTrack(int direction) {
		for (int i = 0; i < parts.size(); i++) {
			if (parts.get(i).partType.equals(PartType.TRACK_PERSONTRAINS)&&!existsTrainOnPart(i)) {
				return i;
			}
		}
		return findPart(PartType.TRACK_PERSONTRAINS,1);
	}

	private boolean existsTrainOnPart(int i) {
		for (DisplayedTrain dt : displayedTrains) {
			if (dt.partIndex == i) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For a size-1 passenger station on rail with two directions, the rows are: BUILDING 0,
	 * PLATFORM 0, tracks 1–3 at 27, 54 and 108 with a PLATFORM at 81 after track 2, SPACE 135,
	 * PASS 162 and 189, SPACE 216, UNLOAD 243 with its cargo platform at 270, and LOAD 297 with
	 * its cargo platform at 324. Goods stations skip the building and platforms but keep the gaps.
	 * Without a station, one or two passing rows sit at 81 and 108.
	 */
	private void constructParts(Station station) {
		int offset = 0;

		RailNetwork.Element ele = theGame.getRailNetwork().getAt(tile.getX(), tile.getY());

		if (station != null) {
			if (!station.isGoodsStation()) {
				parts.add(newStationPart(PartType.BUILDING, 0,0));

				parts.add(newStationPart(PartType.PLATFORM, 0, 0));
			}

			offset += TRACK_DIST;
			for (int t = 1; t <= getTrackCount(station); t++) {
				parts.add(newStationPart(PartType.TRACK_PERSONTRAINS, offset, t));
				offset += TRACK_DIST;
				if (t % 2 == 0) {
					if (!station.isGoodsStation()) parts.add(newStationPart(PartType.PLATFORM, offset, t));
					offset += TRACK_DIST;
				}
			}

			parts.add(newStationPart(PartType.SPACE, offset,0));

			offset += TRACK_DIST;
			// add passing track(s)
			if (ele != null && ele.getDirections().size() > 1) {
				parts.add(newStationPart(PartType.TRACK_PASS, offset, theGame.getLandscape().isDrivingOnRight() ? 1 : -1));
				offset += TRACK_DIST;
				parts.add(newStationPart(PartType.TRACK_PASS, offset, theGame.getLandscape().isDrivingOnRight() ? -1 : 1));
				offset += TRACK_DIST;
			}

			parts.add(newStationPart(PartType.SPACE, offset, 0));
			offset += TRACK_DIST;

			for (int t = 0; t < getCargoTrackCount(station); t++) {
				parts.add(newStationPart(PartType.TRACK_UNLOAD, offset, t+1));
				parts.add(newStationPart(PartType.PLATFORM_CARGO, offset + TRACK_DIST, -1));
				offset += TRACK_DIST * 2;
			}

			parts.add(newStationPart(PartType.TRACK_LOAD, offset, 0));
			parts.add(newStationPart(PartType.PLATFORM_CARGO, offset + TRACK_DIST, -1));
		} else if (ele != null && !ele.getDirections().isEmpty()) {
			parts.add(newStationPart(PartType.TRACK_PASS, TRACK_DIST * 3, theGame.getLandscape().isDrivingOnRight() ? 1 : -1));
			if (ele.getTracks() > 1) {
				parts.add(newStationPart(PartType.TRACK_PASS, TRACK_DIST * 4, theGame.getLandscape().isDrivingOnRight() ? -1 : 1));
			}
		}
	}

	/**
	 * Finds the row with the largest yoffset strictly above 0; ties keep the first, and a row at
	 * offset 0 is never returned.
	 */
	private StationPart findLastOfType(PartType partType) {
		int lastTrackY = 0;
		StationPart stationPart = null;
		for (StationPart part : parts) {
			if (part.partType == partType) {
				if (part.yoffset > lastTrackY) {
					lastTrackY = part.yoffset;
					stationPart = part;
				}
			}
		}
		return stationPart;
	}

	/**
	 * Sizes 1, 2 and 3 give 3, 5 and 7 station tracks; any other size gives none.
	 */
	private int getTrackCount(Station station) {
		switch (station.getSize()) {
			case 3:
				return 7;
			case 2:
				return 5;
			case 1:
				return 3;
		}
		return 0;
	}
	/**
	 * Sizes 1, 2 and 3 give 1, 2 and 3 unloading tracks; any other size gives none.
	 */
	private int getCargoTrackCount(Station station) {
		switch (station.getSize()) {
			case 3:
				return 3;
			case 2:
				return 2;
			case 1:
				return 1;
		}
		return 0;
	}

	private StationPart newStationPart(PartType partType, int yOffset, int index) {
		StationPart ret = new StationPart();
		ret.partType = partType;
		ret.yoffset = yOffset;
		ret.index = index;
		return ret;
	}

	/**
	 * Keeps the given list and resets the stored positions, which the next render repopulates.
	 */
	public synchronized void updateAvailableCargo(List<CargoPack> availableCargo) {
		this.availableCargo = availableCargo;
		cargoPosMap = new HashMap<>();
	}

	/**
	 * Clamps only from above; the value passed in sets any lower limit.
	 */
	public void setyOffset(float yOffset) {
		this.yOffset = Math.min(yOffset, calcMaxY());
	}

	/**
	 * The scroll limit is the drawn extent minus the window height less six baseSize units,
	 * floored at 0. For example, maxDrawnY 1200, height 900 and baseSize 50 give 1200 − 600 = 600.
	 */
	public float calcMaxY() {
		return Math.max(0, maxDrawnY - (height - baseSize * 6));
	}

	public void setBs(float bs) {
		this.baseSize = bs;
	}

	public void setWaitingPassengerGroupCount(int waitingPassengerGroupCount) {
		this.waitingPassengerGroupCount = waitingPassengerGroupCount;
	}
}
