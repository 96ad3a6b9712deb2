/*
 * Shows a popup that lists the rail network's non-junction stations beside a minimap and reports
 * the station the player taps to the controller. update builds the list rows, and addMiniMap
 * renders the network into a Pixmap-backed texture with clickable station labels. The per-landmark
 * and per-station maps filled during that build let updateStations refresh happiness icons, cargo
 * icons and waiting counts in place every few seconds without rebuilding anything. The popup takes
 * over Gdx input while open and hands it back in dispose. Closing through the close button empties
 * the game's recommended and forbidden station collections.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import de.elvevio.railroad.model.CargoPack;
import de.elvevio.railroad.model.Industry;
import de.elvevio.railroad.model.Landmark;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.Station;
import de.elvevio.railroad.model.Storage;
import de.elvevio.railroad.model.Village;
import de.elvevio.tools.ScaledImage;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Choose station from list mode
 */
public class StationsUI extends PopupWindowUI {

	/**
	 * LOOK_AT rows get an eye icon; TRAIN_DESTINATION gives non-junction rows a next icon instead.
	 */
	public static enum ChooseType {
		LOOK_AT, TRAIN_DESTINATION
	}
	/**
	 * Upper bound on distinct cargo types drawn per landmark row; further types are not shown.
	 */
	private static final int MAX_AVAILABLE_CARGO_TO_SHOW_IN_STATIONS_LIST = 5;
	/**
	 * actOncePerSecond refreshes only once the counter exceeds this value, so with 2 the refresh
	 * runs on every third call.
	 */
	private static final int RELOAD_SECONDS = 2;
	/**
	 * Processor that was active before the popup opened; dispose restores it.
	 */
	private final InputProcessor inputProcessor;
	private final GameScreenController controller;
	private final ChooseType chooseType;

	private ScrollPane scroller;
	private Image iMiniMap;
	private Texture txMiniMap;
	private Pixmap pmMiniMap;
	private MiniMapBuilder miniMapBuilder;

	/**
	 * Filled only for Village, Storage and Industry landmarks during update; the update helpers
	 * return early for any landmark missing here.
	 */
	private Map<Landmark, HorizontalGroup> cargoGroups = new HashMap<>();
	private Map<Landmark, Image> happinessImages = new HashMap<>();

	/**
	 * Entries exist only for stations whose landmark got a cargo row; passengersLabel additionally
	 * requires a positive passenger factor.
	 */
	private Map<Station, Label> cargoLabel = new HashMap<>();
	private Map<Station, Label> passengersLabel = new HashMap<>();

	private int reloadTimer;




	public StationsUI(GameScreen controller, ChooseType chooseType) {
		super(controller);
		this.controller = controller;
		this.chooseType = chooseType;
		String title = i8n("choose_station");
		// Captured before update runs, because update installs this popup as the input processor.
		inputProcessor = Gdx.input.getInputProcessor();
		update(title);
	}

	@Override
	protected void actOncePerSecond() {
		super.actOncePerSecond();
		// Trace: calls 1 and 2 leave the counter at 1 and 2; call 3 makes it 3 > 2, which
		// refreshes and resets it to 0.
		reloadTimer++;
		if (reloadTimer>RELOAD_SECONDS) {
			reloadTimer =0;
			updateStations();
		}

	}

	/**
	 * Refreshes the widgets created by update without rebuilding the table; stations or landmarks
	 * that got no widget are skipped by the helpers' null checks.
	 */
	private void updateStations() {
		List<Station> stations = game.getRailNetwork().getNonJunctionStations();
		Collection<Station> forbiddenStations = game.getForbiddenStations();
		Landscape landscape = game.getLandscape();
		if (landscape==null) return;
		for (Station station : stations) {
			if (forbiddenStations.contains(station)) continue;

			Landmark lm = landscape.getLandmarkWithStation(station);
			if (lm!=null) {
				updateAvailableCargo(lm);
				if (lm instanceof Village) {
					Village village = (Village) lm;
					updateHappiness(village);
				}
			}

			updateCargoWaiting(station);
			updatePassengersWaiting(station);
		}
	}

	@Override
	protected void update(String title) {
		// Builds the whole window once, with the minimap on the right half and a scrollable table
		// on the left. Each row holds the station icon, its id (green if recommended), optional
		// happiness, cargo and passenger cells, then an action button.
		super.update(title, false, true);
		List<Station> stations = game.getRailNetwork().getNonJunctionStations();
		Collection<Station> forbiddenStations = game.getForbiddenStations();
		Collection<Station> recommendedStations = game.getRecommendedStations();
		Landscape landscape = game.getLandscape();
		// Without a landscape nothing is built and input is not taken over.
		if (landscape==null) return;

		addMiniMap(stations,forbiddenStations,recommendedStations);

		Table table = new Table();
		for (Station station : stations) {
			if (forbiddenStations.contains(station)) continue;

			String imageName = station.getImageName();
			Image i = new ScaledImage(new TextureRegionDrawable(getTextureRegion("hexascape/station_"+imageName+".png")));

			i.setSize(bs(), bs());

			table.add(i).padTop(bs()/8f).padBottom(bs()/8f);

			Label sl = new Label(station.getId(), recommendedStations.contains(station)?labelStyleGreen:labelStyle);
			sl.setAlignment(Align.left);
			table.add(sl).left().padRight(bs()/8f);

			Landmark lm = landscape.getLandmarkWithStation(station);
			if (lm!=null && (lm instanceof Village || lm instanceof Storage || lm instanceof Industry)) {
				Image h = new ScaledImage(new TextureRegionDrawable(
						getTextureRegion("ui/happiness_"+getHappinessString(lm)+".png")));
				h.setSize(bs()/3f, bs()/3f);
				happinessImages.put(lm, h);
				updateHappiness(lm);

				table.add(h).padRight(bs()/8f);

				HorizontalGroup cg = new HorizontalGroup();
				cargoGroups.put(lm,cg);

				updateAvailableCargo(lm);

				table.add(cg);

				Label cl = new Label("", labelStyle);
				cargoLabel.put(station, cl);
				updateCargoWaiting(station);
				table.add(cl).padRight(bs()/8f);

				// The passenger icon and count column appears only when the landscape's passenger
				// factor is positive.
				if (game.getLandscape().getPassengerFactor()>0) {
					Image p = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/icon_people.png")));
					p.setSize(bs() / 3f, bs() / 3f);
					table.add(p).padRight(bs() / 8f);

					Label pl = new Label("", labelStyle);
					passengersLabel.put(station, pl);
					updatePassengersWaiting(station);
					table.add(pl).padRight(bs() / 4f);
				}
			}
			String imgName = "ui/icon_eye.png";
			if (chooseType == ChooseType.TRAIN_DESTINATION && !station.isJunction())
				imgName = "ui/icon_next.png";
			ImageButton b = newImageButton(imgName);
			b.setSize(bs()*0.75f, bs()*0.75f);
			table.add(b).padRight(bs()/4f);
			b.addListener(new StationTappedListener(station));

			// row() closes the current row so the next station starts a new line.
			table.padBottom(bs()/10f).row();

		}
		table.row();
		table.setWidth(getWidth()-bs()*4f);

		scroller = new ScrollPane(table);
		scroller.setSize(getWidth()/2f-bs(), getEffHeight()-2*bs());
		scroller.setPosition(margin+bs()/2f, 0.5f*bs());
		// Only vertical scrolling is allowed; the first argument disables the x axis.
		scroller.setScrollingDisabled(true,false);
		scroller.setFadeScrollBars(false);

		addActor(scroller);
		Gdx.input.setInputProcessor(this);

	}
	/**
	 * Swaps the drawable for the icon matching the landmark's current happiness; does nothing for
	 * landmarks without a row.
	 */
	private void updateHappiness(Landmark lm) {
		Image h = happinessImages.get(lm);
		if (h==null) return;
		happinessImages.put(lm, h);
		h.setDrawable(new TextureRegionDrawable(
				getTextureRegion("ui/happiness_"+getHappinessString(lm)+".png")));
	}
	/**
	 * Non-village landmarks use the "none" icon.
	 */
	private String getHappinessString(Landmark lm) {
		if (lm instanceof Village) {
			Village v = (Village)lm;
			return v.getHappinessString();
		} else {
			return "none";
		}
	}

	private void updatePassengersWaiting(Station station) {
		Label l = passengersLabel.get(station);
		if (l==null) return;
		int people = game.calcPassengersWaitingAt(station);
		// Zero passengers shows an empty label rather than 0.
		l.setText(people>0?Integer.toString(people):"");
	}

	private void updateCargoWaiting(Station station) {
		Label l = cargoLabel.get(station);
		if (l==null) return;
		// The localized template carries §c for the cargo amount and §v for its value; both are
		// substituted here.
		String s = i8n("cargo_waiting");
		l.setText(
				s.replace("§c", Integer.toString(game.calcTotalCargoAmountAt(station)))
				.replace("§v", Integer.toString(game.calcTotalCargoValueAt(station)))
		);
	}

	private void updateAvailableCargo(Landmark lm) {
		HorizontalGroup cg = cargoGroups.get(lm);
		if (cg==null) return;
		// Cleared first so each refresh rebuilds the icon row instead of appending to it.
		cg.clear();
		// Tracks the types already drawn, so several packs of one type give a single icon.
		Set<Object> ctAdded = new HashSet<>();
		for (CargoPack p : lm.getAvailableCargo()) {
			if (ctAdded.contains(p.getType())) continue;
			Image c = new ScaledImage(new TextureRegionDrawable(
					getTextureRegion("goods/goods_"+p.getType().name()+".png")));
			ctAdded.add(p.getType());
			c.setSize(bs()/3f, bs()/3f);
			cg.addActor(c);
			// Stops once 5 distinct types have been drawn.
			if (ctAdded.size()>= MAX_AVAILABLE_CARGO_TO_SHOW_IN_STATIONS_LIST) break;
		}
	}

	private void addMiniMap(List<Station> stations,Collection<Station> forbiddenStations,
							Collection<Station> recommendedStations) {
		// The old pixmap and texture are disposed before being replaced, so repeated calls don't
		// leak native memory.
		if (pmMiniMap!=null) pmMiniMap.dispose();
		// The pixmap is 1.6 times wide and 2 times high relative to the window height; a height of
		// 500 gives 800 × 1000 pixels.
		pmMiniMap = new Pixmap((int)(getHeight()*2f/1.25f),(int)(getHeight()*2f), Pixmap.Format.RGBA8888);
		miniMapBuilder = new MiniMapBuilder(game.getRailNetwork(), recommendedStations, forbiddenStations,
				(int)(getHeight()*(game.getPlatformSpecifics().isHiRes()?0.01f:0.02f)));
		miniMapBuilder.build(pmMiniMap);
		if (txMiniMap!=null) txMiniMap.dispose();
		txMiniMap = new Texture(pmMiniMap);
		iMiniMap = new Image(txMiniMap);
		iMiniMap.setSize(getWidth()/2f-3*bs(),getHeight()-3*bs());
		// Stretch maps the whole pixmap onto the set size, which the label placement below relies
		// on when converting pixmap coordinates.
		iMiniMap.setScaling(Scaling.stretch);
		addActor(iMiniMap);
		iMiniMap.setPosition(getWidth()/2f+bs()/2f,bs()/2f);

		for (Station station : stations) {
			if (station.isJunction()) continue;
			Vector2 pos = miniMapBuilder.getStationVector2Map().get(station);
			if (pos==null) continue;
			// Green for a recommended station that is not forbidden, red for a forbidden one, the
			// default style otherwise.
			Label l = new Label(station.getId(), recommendedStations.contains(station)&&
					!forbiddenStations.contains(station)?labelStyleGreen:
					forbiddenStations.contains(station)?labelStyleRed:labelStyle);

			final float factor = 0.8f;
			scaleLabelFont(l, 0.8f);
			// The offset shifts the label left by half of 80% of its width, centring it on the
			// station point at the 0.8 font scale.
			float rWidth = factor * l.getWidth();
			float offset = -rWidth / 2.0f;

			// Pixmap coordinates are scaled into image space, and y is flipped because pixmap rows
			// count from the top while the stage y axis points up.
			l.setPosition(
					iMiniMap.getX()+iMiniMap.getWidth()*pos.x / pmMiniMap.getWidth()+offset,
					iMiniMap.getY()+iMiniMap.getHeight()*(1f - pos.y / pmMiniMap.getHeight()));
			addActor(l);
			// Forbidden stations are labelled on the map but cannot be selected.
			if (!forbiddenStations.contains(station)) {
				StationTappedListener listener = new StationTappedListener(station);
				l.addListener(listener);
				l.addListener(newTooltip("tooltip_choose_station", listener, l,": "+station.getId()));
			}
		}


	}

	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(inputProcessor);
		if (txMiniMap!=null) txMiniMap.dispose();
		txMiniMap = null;
		if (pmMiniMap!=null) pmMiniMap.dispose();
		pmMiniMap = null;
		super.dispose();
	}

	@Override
	public boolean handle(Event event) {
		if (event.getListenerActor()==closeButton) {
			if (!tapPossible()) return false;
			notifyTap();
			startButtonPressAction(closeButton);
			closeSelf();
			return true;
		}
		return super.handle(event);
	}
	@Override
	protected void closeSelf() {
		// These collections are owned by the game; clearing them means the next popup shows no
		// highlighting unless they are filled again.
		game.getRecommendedStations().clear();
		game.getForbiddenStations().clear();
		gameScreen.closePopupWindow2();
	}

	/**
	 * Selects its station on touchDown; used by both the list buttons and the minimap labels.
	 */
	class StationTappedListener implements EventListener {
		private Station station;
		StationTappedListener(Station station) {
			this.station = station;

		}

		@Override
		public boolean handle(Event event) {
			if (event instanceof InputEvent) {
				// Only touchDown reacts, so one tap does not fire again on touchUp.
				if (!((InputEvent)event).getType().equals(InputEvent.Type.touchDown)) return false;
				// Locking the popup makes the tapPossible check and notifyTap run as one step. It
				// closes through closePopupWindow2 directly, so unlike closeSelf it leaves the
				// recommended and forbidden collections as they are.
				synchronized (StationsUI.this) {
					if (!tapPossible()) return false;
					notifyTap();
					controller.notifyStationSelected(station);
					gameScreen.closePopupWindow2();
				}
			}
			// Non-input events are also reported as handled.
			return true;
		}
	}
}
