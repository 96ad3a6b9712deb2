/*
 * Shows a popup for managing trains in three layouts: a list of running trains, the composition of
 * a new train from inventory vehicles, and a schedule step that picks the from, via and to
 * stations and a passenger type before the train starts. Every click handler changes fields such
 * as mode, newTrain or the chosen stations and then calls update(), which clears the window and
 * rebuilds the layout for the current mode. Station picks go through the stations UI: handle()
 * fills the game's forbidden-station set, registers this window as the selection listener, and
 * onStationSelected stores the pick and rebuilds. In list mode the rows are refreshed in place by
 * a once-per-second timer. The input processor that was active at construction is restored on
 * dispose.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Align;

import de.elvevio.libgdx.tools.SimpleClickListener;
import de.elvevio.railroad.model.Coach;
import de.elvevio.railroad.model.LandmarkAndLocomotive;
import de.elvevio.railroad.model.Locomotive;
import de.elvevio.railroad.model.RailNetwork;
import de.elvevio.railroad.model.Station;
import de.elvevio.railroad.model.Train;
import de.elvevio.railroad.model.Vehicle;
import de.elvevio.railroad.model.Wagon;
import de.elvevio.tools.ScaledImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements SelectedStationListener so the stations UI can report a picked station back through
 * onStationSelected while a schedule is being edited.
 */
public class TrainsUI extends PopupWindowUI implements SelectedStationListener {

    /**
     * Chooses which of the three layouts update() builds; a fresh window starts in LIST.
     */
    private enum Mode {
        LIST, NEW, SCHEDULE,
    }

    /**
     * The timer must exceed this value before a refresh runs, so with 1 the rows are refreshed on
     * every second call of actOncePerSecond.
     */
    private static final int RELOAD_SECONDS = 1;
    /**
     * The same object as gameScreen, held under the controller type for setLookAtTrain and
     * setSelectedStationListener.
     */
    private final GameScreenController controller;
    /**
     * Tiled track strip reused as a horizontal divider and rail under the drawn trains in every
     * layout.
     */
    private final TiledDrawable drawableTracks;
    /**
     * The processor that was active before this window existed; list mode replaces it with this
     * window and dispose puts it back.
     */
    private final InputProcessor inputProcessor;
    /**
     * Buttons from here on are created once in the constructor. Each rebuild positions them again
     * and adds them to the window again.
     */
    private ImageTextButton ibNewPassengerTrain;
    private ImageTextButton ibNewCargoTrain;
    private ImageTextButton ibBuyRollingStock;
    private ImageButton ibGotoSchedule;
    private ImageButton ibStartTrain;
    private ImageButton ibBackToNewTrain;
    private ImageButton ibRetireTrain;
    private ImageButton ibLookAtTrain;
    private ImageButton ibRescheduleTrain;

    /**
     * Scroller for the coach or wagon row of the new-train layout; scrollerLocos holds the
     * locomotive row above it.
     */
    private ScrollPane scroller2;
    private ScrollPane scrollerLocos;

    /**
     * Created only when double traction is researched and a second copy of the chosen loco is
     * free; handle() compares the event's listener actor against it.
     */
    private ImageButton ibDoubleTraction;

    /**
     * Column of train rows in list mode. It stays null until a non-empty list has been built, and
     * updateTrainList does nothing while it is null.
     */
    private VerticalGroup vgTrains;

    /**
     * Chosen start of the schedule; the via and to stations below work the same way and may be
     * null until picked.
     */
    private Station fromStation;
    private Station viaStation;
    private ImageButton ibSelectFromStation;
    private ImageButton ibSelectToStation;

    private ImageButton ibSelectViaStation;
    private Station toStation;

    /**
     * Current layout, read by update(), actOncePerSecond and onStationSelected.
     */
    private Mode mode = Mode.LIST;
    /**
     * Train being composed. updateForNewTrain creates it lazily, and removing its loco sets it
     * back to null so a new number is drawn on the next rebuild.
     */
    private Train newTrain;
    /**
     * Train whose row was last tapped. While it is set, the list layout shows its details and
     * actions instead of the railyard button.
     */
    private Train detailTrain;
    /**
     * Set only by the reschedule button. Each list rebuild clears it, so a back press from
     * rescheduling leaves no trace of it.
     */
    private Train rescheduleTrain;
    /**
     * Seconds counted since the last in-place refresh of the list rows.
     */
    private int reloadTimer;

    /**
     * Toggle buttons for the passenger type; handle() keeps exactly one of the three checked.
     */
    private TextButton bExpress;
    private TextButton bLocal;

    private TextButton bSpecial;
    /**
     * Type passed to prepareTrain. It starts as LOCAL and is forced to EXPRESS when the scheduled
     * train's first vehicle has the function "express".
     */
    private Train.PassengerTrainType passengerTrainType = Train.PassengerTrainType.LOCAL;

    /**
     * These two flags tell onStationSelected which slot a pick fills; when both are false, the
     * pick is taken as the destination.
     */
    private boolean currentlySelectingFromStation;
    private boolean currentlySelectingViaStation;
    /**
     * Set only by startWithChooseLocoForCargoTrain. It switches the new-train layout from coaches
     * to wagons, hides railcar locos and opens the village UI after a loco is chosen.
     */
    private boolean forCargoTrain;
    /**
     * Train shown in schedule mode, set by update() to newTrain or else rescheduleTrain. handle()
     * compares it with rescheduleTrain to tell rescheduling from a new train.
     */
    private Train scheduleTrain;

    /**
     * Builds the reusable buttons and records the current input processor, then builds the first
     * layout, which is the train list, and fades in.
     */
    public TrainsUI(GameScreen gameScreen) {
        super(gameScreen);
        this.controller = gameScreen;

        drawableTracks = new TiledDrawable(getTextureRegion("ui/tracks_side.png"));

        ibNewPassengerTrain = newWideImageTextButton(i8n("passenger_train"), "ui/icon_new_passenger_train.png");
        ibNewCargoTrain = newWideImageTextButton(i8n("cargo_train"), "ui/icon_new_cargo_train.png");
        ibBuyRollingStock = newWideImageTextButton(i8n("railyard"), "ui/icon_railyard.png");
        ibGotoSchedule = newImageButton("ui/icon_next.png");
        ibStartTrain = newImageButton("ui/icon_next.png");
        ibBackToNewTrain = newImageButton("ui/icon_previous.png");
        ibRetireTrain = newImageButton("ui/icon_remove_train.png");
        ibLookAtTrain = newImageButton("ui/icon_eye.png");
        ibRescheduleTrain = newImageButton("ui/icon_reschedule.png");

        // Must run before update(), because a non-empty list layout installs this window as the
        // input processor and the original would otherwise be lost.
        inputProcessor = Gdx.input.getInputProcessor();

        update();
        fadeIn();
    }

    /**
     * Jumps straight to the composition layout with a known start station. The start becomes the
     * only forbidden station and the recommendations are cleared.
     */
    public void startWithChooseLoco(final Station start) {
        this.mode = Mode.NEW;
        this.fromStation = start;
        game.getForbiddenStations().clear();
        game.getForbiddenStations().add(start);
        game.getRecommendedStations().clear();
        update();
    }

    /**
     * Same as startWithChooseLoco, but also switches the composition to cargo: wagons instead of
     * coaches, and no railcar locos.
     */
    public void startWithChooseLocoForCargoTrain(final Station start) {
        this.mode = Mode.NEW;
        this.fromStation = start;
        game.getForbiddenStations().clear();
        game.getForbiddenStations().add(start);
        game.getRecommendedStations().clear();
        forCargoTrain = true;
        update();
    }

    /**
     * Drops every actor and rebuilds the header and body for the current mode. Schedule mode needs
     * newTrain or rescheduleTrain to be non-null, because the title reads the train's id.
     */
    protected synchronized void update() {
        clear();

        if (mode == Mode.LIST) {
            super.update(i8n("trains"), false, true);
            updateForTrainList();
        } else if (mode == Mode.NEW) {
            super.update(i8n("new_train"), false, true);
            updateForNewTrain();
        } else if (mode == Mode.SCHEDULE) {
            // newTrain takes precedence. The reschedule button sets newTrain to null first, so
            // rescheduleTrain is picked in that case.
            final Train t = newTrain == null ? rescheduleTrain : newTrain;
            this.scheduleTrain = t;
            super.update(i8n("schedule_train") + " " + t.getId(), false, true);
            updateForSchedule();
        }
    }

    /**
     * Refreshes the train rows only in list mode. With RELOAD_SECONDS at 1, the timer goes 1 (no
     * refresh), then 2 (refresh and reset to 0), so the labels update every other second.
     */
    @Override
    protected void actOncePerSecond() {
        super.actOncePerSecond();
        if (mode == Mode.LIST) {
            reloadTimer++;
            if (reloadTimer > RELOAD_SECONDS) {
                reloadTimer = 0;
                updateTrainList();
            }
        }
    }

    /**
     * Updates the existing rows instead of rebuilding the window. Rows are matched to trains by
     * the id kept in each row's user object; rows without a match collapse and are removed, and
     * any train left unmatched gets a new row.
     */
    private void updateTrainList() {
        if (vgTrains == null) {
            return;
        }
        // Works on a sorted copy so that matched trains can be removed from it without touching
        // the game's own list.
        final List<Train> trains = new ArrayList<>();
        trains.addAll(game.getTrains());
        Collections.sort(trains);
        for (final Actor a : vgTrains.getChildren()) {
            final String id = (String) a.getUserObject();

            Train foundTrain = null;
            for (final Train t : trains) {
                if (t.getId() == id) {
                    updateTrainListViews((Group) a, t);
                    foundTrain = t;
                    break;
                }
            }

            // No live train has this row's id, so the row is squashed vertically to zero over 0.2
            // seconds and then removed from the column.
            if (foundTrain == null) {
                final ScaleToAction sta = new ScaleToAction();
                sta.setScale(1f, 0f);
                sta.setDuration(0.2f);
                a.addAction(new SequenceAction(sta, new RemoveActorAction()));
            } else {
                // Removing the match means that whatever is left after the loop is a train that
                // has no row yet.
                trains.remove(foundTrain);
            }
        }
        // New rows are appended at the bottom, so until the next full rebuild they do not take
        // their place in the sorted order.
        for (final Train t : trains) {
            addTrainToTable(vgTrains, t, createTapEventListenerForTrain(t));
        }
    }

    /**
     * Builds the schedule layout: the train drawn above a rail strip, the from, via and to rows
     * with station buttons handled by handle(), the three passenger-type toggles, the back button,
     * and a start button that appears only when the schedule is complete.
     */
    private void updateForSchedule() {
        StringBuilder sb;

        final Image tracks = new Image(drawableTracks);
        tracks.setSize(getWidth() - this.margin * 2, bs() / 16f);
        tracks.setPosition(this.margin, bs() * 5.5f - bs() / 16f);
        addActor(tracks);

        // Draws the scheduled train on the rail strip placed just below bs() * 5.5.
        addTrainToScreen(bs() * 5.5f, bs() / 2f, margin,
                scheduleTrain, null, null, 0, false);

        sb = new StringBuilder(i8n("from"));
        sb.append(" ");
        if (fromStation == null) {
            sb.append("(" + i8n("please_choose") + ")");
        } else {
            sb.append(fromStation.getId());
        }
        final Label trainLabelFrom = new Label(sb.toString(), labelStyle);
        trainLabelFrom.setSize(getWidth(), bs());
        scaleLabelFont(trainLabelFrom, 1.5f);
        trainLabelFrom.setAlignment(Align.left);
        trainLabelFrom.setPosition(this.margin + bs() * 1.5f, bs() * 4.f);
        addActor(trainLabelFrom);
        ibSelectFromStation = newImageButton("ui/icon_station.png");
        ibSelectFromStation.setSize(bs(), bs());
        ibSelectFromStation.setPosition(bs() / 2f, bs() * 4f);
        ibSelectFromStation.addListener(this);
        addActor(ibSelectFromStation);

        // The via row exists only once "timetables" is researched; otherwise viaStation stays as
        // it was and is usually null.
        if (game.getSimulation().hasScience("timetables")) {
            sb = new StringBuilder(i8n("via"));
            sb.append(" ");
            if (viaStation == null) {
                sb.append("(" + i8n("optional") + ")");
            } else {
                sb.append(viaStation.getId());
            }
            final Label trainLabelVia = new Label(sb.toString(), labelStyle);
            trainLabelVia.setSize(getWidth(), bs());
            scaleLabelFont(trainLabelVia, 1.5f);
            trainLabelVia.setAlignment(Align.left);
            trainLabelVia.setPosition(this.margin + getWidth() / 2 + bs() * 1.5f, bs() * 4f);
            addActor(trainLabelVia);
            ibSelectViaStation = newImageButton("ui/icon_station.png");
            ibSelectViaStation.setSize(bs(), bs());
            ibSelectViaStation.setPosition(this.margin + bs() / 2f + getWidth() / 2, bs() * 4f);
            ibSelectViaStation.addListener(this);
            addActor(ibSelectViaStation);
        }

        sb = new StringBuilder(i8n("to"));
        sb.append(" ");
        if (toStation == null) {
            sb.append("(" + i8n("please_choose") + ")");
        } else {
            sb.append(toStation.getId());
        }
        final Label trainLabelTo = new Label(sb.toString(), labelStyle);
        trainLabelTo.setSize(getWidth(), bs());
        scaleLabelFont(trainLabelTo, 1.5f);
        trainLabelTo.setAlignment(Align.left);
        trainLabelTo.setPosition(this.margin + bs() * 1.5f, bs() * 3.f);
        addActor(trainLabelTo);
        ibSelectToStation = newImageButton("ui/icon_station.png");
        ibSelectToStation.setSize(bs(), bs());
        ibSelectToStation.setPosition(bs() / 2f, bs() * 3f);
        ibSelectToStation.addListener(this);
        addActor(ibSelectToStation);

        // The first vehicle must exist here. Reading index 0 as the lead vehicle matches
        // addVehicleToNewTrainListener, which always inserts locomotives at position 0.
        boolean disableLocal = false;
        List<Vehicle> vehicles = scheduleTrain.getVehicles();
        if ("express".equals(vehicles.get(0).getFunction())) {
            passengerTrainType = Train.PassengerTrainType.EXPRESS;
            disableLocal = true;
        }
        // Each toggle's checked state mirrors passengerTrainType. handle() switches all three
        // together when one is tapped.
        bExpress = new TextButton(i8n("express_train"), buttonStyle);
        bExpress.setSize(bs() * 4, bs());
        bExpress.setPosition(bs() * 6, bs() * 1.5f);
        bExpress.setChecked(passengerTrainType.equals(Train.PassengerTrainType.EXPRESS));
        bExpress.addListener(this);
        addActor(bExpress);
        bLocal = new TextButton(i8n("local_train") + "(" + i8n("local_descr") + ")", buttonStyle);
        bLocal.setSize(bs() * 4, bs());
        bLocal.setPosition(bs() * 2, bs() * 1.5f);
        bLocal.setChecked(passengerTrainType.equals(Train.PassengerTrainType.LOCAL));
        bLocal.setDisabled(disableLocal);
        bLocal.addListener(this);
        addActor(bLocal);
        bSpecial = new TextButton(i8n("special_train") + "(" + i8n("special_descr") + ")", buttonStyle);
        bSpecial.setSize(bs() * 8, bs());
        bSpecial.setPosition(bs() * 2, bs() / 2f);
        bSpecial.setChecked(passengerTrainType.equals(Train.PassengerTrainType.SPECIAL));
        bSpecial.addListener(this);
        addActor(bSpecial);

        // Start needs a valid train and two distinct end stations. If any of these is missing, the
        // start button is simply not added and the player must go on picking.
        if (isTrainValid(scheduleTrain) && fromStation != null && toStation != null && !fromStation.equals(toStation)) {
            ibStartTrain.getImage().setDrawable(new TextureRegionDrawable(getTextureRegion("ui/icon_next.png")));
            ibStartTrain.setSize(bs(), bs());
            ibStartTrain.setPosition(getWidth() - bs() * 1.1f, bs() / 2f);
            final SimpleClickListener startClickListener = new SimpleClickListener(this, () -> {
                // A rescheduled train keeps no via, because null is passed in its place; only a
                // new train passes the chosen via. The second argument of startTrainAsync differs
                // between the two cases, false here and true below.
                if (rescheduleTrain != null) {
                    rescheduleTrain.prepareTrain(fromStation.getId(), null, toStation.getId(), passengerTrainType);
                    if (game != null) {
                        game.startTrainAsync(rescheduleTrain, false);
                    }
                } else {
                    newTrain.prepareTrain(fromStation.getId(), viaStation != null ? viaStation.getId() : null,
                            toStation.getId(), passengerTrainType);
                    if (game != null) {
                        game.startTrainAsync(newTrain, true);
                    }
                }
                // After the train is handed off, the whistle plays and the whole popup closes, so
                // no further layout is built.
                gameScreen.playSound("trainwhistle");
                gameScreen.closePopupWindow1();
            });
            ibStartTrain.addListener(startClickListener);
            ibStartTrain.addListener(newTooltip(i8n("tooltip_start_train"), startClickListener, ibStartTrain));
            addActor(ibStartTrain);
        }

        ibBackToNewTrain.getImage().setDrawable(new TextureRegionDrawable(getTextureRegion("ui/icon_previous.png")));
        ibBackToNewTrain.setSize(bs(), bs());
        ibBackToNewTrain.setPosition(margin, bs() / 2f);
        // Back leads to the list when rescheduling, because there is no composition to return to;
        // otherwise it leads to the composition of newTrain.
        ibBackToNewTrain.addListener(new SimpleClickListener(this, () -> {
            mode = rescheduleTrain != null ? Mode.LIST : Mode.NEW;
            update();
        }));
        addActor(ibBackToNewTrain);

        // Summary line for the train at the bottom edge of the window.
        final Label trainInfo = new Label(createTrainInfo(scheduleTrain), labelStyle);
        trainInfo.setSize(getWidth(), bs() / 2f);
        trainInfo.setAlignment(Align.center);
        trainInfo.setPosition(0, margin / 2f);
        addActor(trainInfo);
    }

    /**
     * Builds the list layout: a scrolling column of train rows or an empty hint, buttons for a new
     * passenger train and a new cargo train, and at the bottom either the railyard button or the
     * detail strip for the tapped train.
     */
    private void updateForTrainList() {
        StringBuilder sb;
        // Leaving the schedule step for the list always ends a reschedule, so later schedule
        // layouts fall back to newTrain.
        rescheduleTrain = null;
        final List<Train> trains = new ArrayList<>();
        trains.addAll(game.getTrains());
        Collections.sort(trains);
        if (trains.isEmpty()) {
            final Label trainsLabelEmpty = new Label(i8n("no_trains_hint"), labelStyleRed);
            trainsLabelEmpty.setSize(getWidth(), bs());
            trainsLabelEmpty.setAlignment(Align.center);
            trainsLabelEmpty.setPosition(0, bs() * 4f);
            addActor(trainsLabelEmpty);
        } else {
            // addTrainToTable reads this height as the vehicle image height, so every row's
            // vehicles are drawn bs() / 2 tall.
            vgTrains = new VerticalGroup();
            vgTrains.setHeight(bs() / 2f);
            vgTrains.align(Align.bottom);
            for (final Train t : trains) {
                addTrainToTable(vgTrains, t, createTapEventListenerForTrain(t));
            }
            vgTrains.setWidth(getWidth() - margin * 2);

            // The scroll area fills the window except bs() * 5 of height.
            // setScrollingDisabled(true, false) allows only vertical scrolling.
            final ScrollPane scroller = new ScrollPane(vgTrains);
            scroller.setSize(getWidth() - margin * 2, getHeight() - bs() * 5f);
            scroller.setPosition(margin, bs() * 2f);
            scroller.setScrollingDisabled(true, false);
            addActor(scroller);

            // Installed only when there are trains to list; dispose restores the earlier
            // processor.
            Gdx.input.setInputProcessor(this);
        }

        // When the landscape has no passenger traffic, a red notice takes the place of the
        // new-passenger-train button.
        if (game.getLandscape().getPassengerFactor() == 0) {
            final Label noPassengerTraffic = new Label(i8n("no_passenger_traffic"), labelStyleRed);
            noPassengerTraffic.setPosition(bs() / 2f, getHeight() - bs() * 3f);
            addActor(noPassengerTraffic);
        } else {
            ibNewPassengerTrain.setPosition(bs() / 2f, getHeight() - bs() * 3f);
            // The toasts only warn. The layout still switches to composition, and any leftover
            // newTrain is emptied so the player starts from scratch.
            final SimpleClickListener ibNewPassengerTrainClickLisener = new SimpleClickListener(this, () -> {
                if (game.countAvailableLocomotives() == 0) {
                    showToastRed(i8n("no_loco"));
                }
                if (game.countAvailableCoaches() == 0) {
                    showToastRed(i8n("no_coach"));
                }
                mode = Mode.NEW;
                if (newTrain != null) {
                    newTrain.clear();
                }
                update();
            });
            ibNewPassengerTrain.addListener(ibNewPassengerTrainClickLisener);
            ibNewPassengerTrain.addListener(
                    newTooltip("tooltip_new_passenger_train", ibNewPassengerTrainClickLisener, ibNewPassengerTrain));
            addActor(ibNewPassengerTrain);
        }

        ibNewCargoTrain.setPosition(getWidth() - ibNewCargoTrain.getWidth() - bs() / 2f,
                getHeight() - bs() * 3f);
        // A cargo train first needs a start station. Stations without connections are forbidden,
        // the stations UI opens with the cargo-start intent, and this popup closes.
        final SimpleClickListener ibNewCargoTrainClickLisener = new SimpleClickListener(this, () -> {
            if (game != null) {
                game.getForbiddenStations().clear();
                game.getForbiddenStations().addAll(game.findStationsWithoutConnections());
                game.getRecommendedStations().clear();
            }
            gameScreen.showUI(BaseGameUI.UI.STATIONS, BaseGameUI.UIIntent.CHOOSE_START_FOR_CARGO_TRAIN, null);
            ((GameScreen) gameScreen).closePopupWindow1();
        });
        ibNewCargoTrain.addListener(ibNewCargoTrainClickLisener);
        ibNewCargoTrain
                .addListener(newTooltip("tooltip_new_cargo_train", ibNewCargoTrainClickLisener, ibNewCargoTrain));
        addActor(ibNewCargoTrain);

        // With no train tapped, the bottom row offers the railyard; once a row is tapped, the same
        // space shows that train and its actions.
        if (detailTrain == null) {
            ibBuyRollingStock.setPosition(getWidth() - bs() * 4f - bs() / 2f, bs() * 0.5f);
            final SimpleClickListener ibBuyRollingStockClickLisener = new SimpleClickListener(this,
                    () -> gameScreen.showUI(BaseGameUI.UI.RAILYARD, null, null));
            ibBuyRollingStock.addListener(ibBuyRollingStockClickLisener);
            ibBuyRollingStock
                    .addListener(newTooltip("tooltip_buy_rolling_stock", ibBuyRollingStockClickLisener,
                            ibBuyRollingStock));
            addActor(ibBuyRollingStock);
        } else {
            final Image tracks = new Image(drawableTracks);
            tracks.setSize(getWidth() - this.margin * 2, bs() / 16f);
            tracks.setPosition(this.margin, bs() / 2f - bs() / 16f);
            addActor(tracks);

            // Builds "train <id>: <info>" as the title line of the detail strip.
            sb = new StringBuilder(i8n("train"));
            sb.append(" ");
            sb.append(detailTrain.getId());
            sb.append(": ");
            sb.append(createTrainInfo(detailTrain));

            // train details
            final Label trainTitle = new Label(sb.toString(), labelStyle);
            trainTitle.setSize(getWidth(), bs() / 2f);
            trainTitle.setAlignment(Align.center);
            trainTitle.setPosition(0, margin / 2f);
            addActor(trainTitle);

            ibLookAtTrain.getImage().setDrawable(new TextureRegionDrawable(getTextureRegion("ui/icon_eye.png")));
            ibLookAtTrain.setSize(bs(), bs());
            ibLookAtTrain.setPosition(bs() * 1.1f, bs() / 2f);
            // Hands the train to the controller as the camera target and closes the popup.
            final SimpleClickListener ibLookAtTrainClickLisener = new SimpleClickListener(this, () -> {
                controller.setLookAtTrain(detailTrain);
                gameScreen.closePopupWindow1();
            });
            ibLookAtTrain.addListener(ibLookAtTrainClickLisener);
            ibLookAtTrain.addListener(newTooltip("tooltip_look_at_train", ibLookAtTrainClickLisener, ibLookAtTrain));
            addActor(ibLookAtTrain);

            ibRescheduleTrain.setSize(bs(), bs());
            ibRescheduleTrain.setPosition(bs() * 2.2f, bs() / 2f);
            // Prepares a reschedule with the train's current first and last stations as defaults,
            // then goes straight to the schedule layout and skips composition.
            ibRescheduleTrain.addListener(new SimpleClickListener(this, () -> {
                // The train keeps its ends unless the player picks others; its via is dropped.
                rescheduleTrain = detailTrain;
                newTrain = null;
                // Both ends are looked up as non-junction stations by the ids at the two ends of
                // the train's station list.
                fromStation = game.getRailNetwork().findNonJunctionStationById(detailTrain.getStationIds().get(0));
                toStation = game.getRailNetwork().findNonJunctionStationById(
                        detailTrain.getStationIds().get(detailTrain.getStationIds().size() - 1));
                viaStation = null;
                mode = Mode.SCHEDULE;
                update();
            }));
            addActor(ibRescheduleTrain);

            // Retiring is offered only for trains that are not cargo trains.
            if (!detailTrain.isCargo()) {
                ibRetireTrain.setSize(bs(), bs());
                ibRetireTrain.setPosition(getWidth() - bs() * 1.1f, bs() / 2f);
                final SimpleClickListener ibRetireTrainClickLisener = new SimpleClickListener(this, () -> {
                    // The "§t" placeholder in the question text is replaced by the train id.
                    final String msg = i8n("really_retire_question").replace("§t", detailTrain.getId());
                    gameScreen.showQuestionPopup(msg, new QuestionPopupUI.QuestionPopupResultListener() {
                        @Override
                        public void onResult(final boolean yes) {
                            // Nothing happens on "no"; on "yes" the train is only marked, and it
                            // leaves service at its next stop.
                            if (yes) {
                                detailTrain.retireAtNextStop();
                            }
                        }
                    });
                });
                ibRetireTrain.addListener(ibRetireTrainClickLisener);
                ibRetireTrain.addListener(newTooltip("tooltip_retire_train", ibRetireTrainClickLisener, ibRetireTrain));
                addActor(ibRetireTrain);
            }

            // Draws the tapped train on the bottom rail strip, leaving bs() * 1.2 free on the
            // right.
            addTrainToScreen(bs() / 2f, bs() / 2f, bs() * 1.2f,
                    detailTrain, null, null, 0, false);
        }
    }

    /**
     * A tap on any vehicle image of a row selects that train for the detail strip. The choice
     * survives later rebuilds because it lives in detailTrain.
     */
    private ClickListener createTapEventListenerForTrain(final Train t) {
        return new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                detailTrain = t;
                update();
            }
        };
    }

    /**
     * Adds one row for a train: a horizontal strip of vehicle images plus a status icon, and a
     * label below them. The row's children are named so that updateTrainListViews can find them,
     * and the train id is stored as the row's user object. Trains without a locomotive get no row.
     */
    private void addTrainToTable(final VerticalGroup vg, final Train t, final EventListener tapEventListener) {

        if (!t.hasLocomotive()) {
            return;
        }

        final VerticalGroup perTrain = new VerticalGroup();

        final HorizontalGroup hg1 = new HorizontalGroup();
        final List<Vehicle> trainVehicles = t.getVehicles();
        final int numVehicles = trainVehicles.size();
        // Walks the vehicles from last to first, so the locomotive at index 0 ends up at the right
        // end of the strip.
        for (int i = numVehicles - 1; i >= 0; i--) {
            final Vehicle v = trainVehicles.get(i);
            final Image image = getVehicleImage(v, vg.getHeight());
            image.setAlign(Align.bottom);
            if (tapEventListener != null) {
                image.addListener(tapEventListener);
                // Passenger trains also get a tooltip listing their passengers, shown on the same
                // tap listener.
                if (t.isPassengerTrain()) {
                    image.addListener(newTooltip("passengers", tapEventListener, image, ": " + t.dumpPassengers()));
                }
            }
            hg1.addActor(image);
        }
        // add status icon
        final Image icon = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/icon_blocked.png")));
        // The blocked icon is only a placeholder; updateTrainListViews replaces it straight after
        // the row is built.
        icon.setSize(bs() / 2f, bs() / 2f);
        hg1.addActor(icon);
        icon.setName("trainstatus");

        hg1.bottom();
        hg1.rowBottom();
        perTrain.addActor(hg1);

        final Label label = new Label("", labelStyle);
        label.setSize(bs(), bs());
        label.setAlignment(Align.right);
        label.setName("traininfo");

        perTrain.addActor(label);

        // This id is what updateTrainList matches against to decide whether the row's train still
        // exists.
        perTrain.setUserObject(t.getId());

        vg.addActor(perTrain);
        updateTrainListViews(perTrain, t);
    }

    /**
     * Rewrites a row's label and status icon from the train's current state. It is used both when
     * a row is built and on each timed refresh.
     */
    private void updateTrainListViews(final Group perTrain, final Train t) {
        final String patternTrainDetail = i8n("train_detail");

        String from = "";
        String to = "";
        // A positive direction runs from the first to the last station and a negative one the
        // other way round; a direction of exactly 0 leaves both names empty.
        if (t.getDirection() > 0) {
            from = t.getStationIds().get(0);
            to = t.getStationIds().get(t.getStationIds().size() - 1);
        }
        if (t.getDirection() < 0) {
            to = t.getStationIds().get(0);
            from = t.getStationIds().get(t.getStationIds().size() - 1);
        }

        // Placeholders in the localized pattern: §t is the type, §n the id, §f the from station
        // and §d the to station.
        String trainInfo = patternTrainDetail.replace("§t", getTrainType(t)).replace("§n", t.getId())
                .replace("§f", from).replace("§d", to);
        if (t.getStatus().equals(Train.Status.DRIVING)) {
            // Speed is shown as a whole number without sign: a velocity of -42.6 rounds to -43 and
            // is shown as 43.
            if (t.getVelocity() != 0) {
                trainInfo = trainInfo + " - " + Math.abs(Math.round(t.getVelocity())) + i8n("kph");
            }
            if (t.isPassengerTrain()) {
                trainInfo = trainInfo + " - " + i8n("utilisation") + " " + Integer.toString(t.calcUtilisation()) + "%";
                // Earnings are added only after the train has run for at least 365 days, next to
                // the yearly rate.
                if (t.getLifetimeDays() >= 365) {
                    trainInfo = trainInfo + ", $" + t.getLifetimeEarnings() + "(" + Math.round(t.calcEarningsPerYear()) + "/" + i8n("year") + ")";
                }
            }
        }
        ((Label) perTrain.findActor("traininfo")).setText(trainInfo);

        final String iconName;
        // Any status other than the four listed falls back to the blocked icon.
        switch (t.getStatus()) {
        case DRIVING:
            iconName = "icon_driving";
            break;
        case BLOCKED:
            iconName = "icon_blocked";
            break;
        case LOADING:
            iconName = "train_loading";
            break;
        case UNLOADING:
            iconName = "train_unloading";
            break;
        default:
            iconName = "icon_blocked";
            break;
        }
        ((Image) perTrain.findActor("trainstatus"))
                .setDrawable(new TextureRegionDrawable(getTextureRegion("ui/" + iconName + ".png")));
    }

    /**
     * Express is checked before cargo, so a train that reports both is labelled as an express
     * train.
     */
    private String getTrainType(final Train t) {
        if (t.isExpress()) {
            return i8n("express_train");
        }
        if (t.isCargo()) {
            return i8n("cargo_train");
        }
        return i8n("passenger_train");
    }

    /**
     * Builds the composition layout: the loco row, the coach or wagon row, the train as composed
     * so far with tap-to-remove, its weight against the pull limit, an optional double-traction
     * button, and the next button once the train is valid.
     */
    private void updateForNewTrain() {

        Gdx.app.log("LRM/BaseGameUI", "updateForTrain");

        // The train number is drawn only when no composition is in progress, so leaving and coming
        // back keeps the same number.
        if (newTrain == null) {
            newTrain = new Train(Integer.toString(game.calcNextTrainNumber()));
        }

        final Label vehicleLabel = new Label(i8n("choose_loco"), labelStyle);
        vehicleLabel.setSize(getWidth(), bs());
        scaleLabelFont(vehicleLabel, 1.5f);
        vehicleLabel.setAlignment(Align.left);
        vehicleLabel.setPosition(this.margin, bs() * 5.f);
        // Once a loco is coupled, its description is appended to the heading.
        if (newTrain != null && newTrain.hasLocomotive()) {
            final Locomotive loco = (Locomotive) newTrain.getLocomotives().get(0);
            vehicleLabel.setText(vehicleLabel.getText() + " - " + loco.getDescription());
        }
        addActor(vehicleLabel);

        final Image tracksTop = new Image(drawableTracks);
        tracksTop.setSize(getWidth() - this.margin * 2, bs() / 8f);
        tracksTop.setPosition(this.margin, bs() * 4f - bs() / 8f);
        addActor(tracksTop);

        // add all available locomotives

        final List<Locomotive> uniqueLocos = game.getInventory().getLocomotives();
        // Lower rating comes first, and ties are broken by smaller max pull load: ratings 3 and 3
        // with pull 400 and 600 put the 400 loco first.
        Collections.sort(uniqueLocos, (o1, o2) -> {
            final int rating1 = o1.getRating();
            final int rating2 = o2.getRating();
            final int diff = rating1 - rating2;
            if (diff != 0) {
                return diff;
            }
            return o1.getMaxPullLoad() - o2.getMaxPullLoad();
        });
        addAvailableLocos(0, uniqueLocos);

        // add coaches or wagons
        final Image tracks = new Image(drawableTracks);
        tracks.setSize(getWidth() - this.margin * 2, bs() / 8f);
        tracks.setPosition(this.margin, bs() * 2f - bs() / 8f);
        addActor(tracks);

        // Receives the weight of the last coach or wagon listed, which serves as a guess for what
        // one more vehicle would add.
        float lastVehicleWeight = 0f;
        if (forCargoTrain) {
            lastVehicleWeight = addAvailableWagons(lastVehicleWeight);
        } else {
            lastVehicleWeight = addAvailableCoaches(lastVehicleWeight);
        }

        final Image tracks2 = new Image(drawableTracks);
        tracks2.setSize(getWidth() - this.margin * 2, bs() / 16f);
        tracks2.setPosition(this.margin, bs() / 2f - bs() / 16f);
        addActor(tracks2);

        // train details
        final Label trainInfo = new Label(createTrainInfo(newTrain), labelStyle);
        trainInfo.setSize(getWidth(), bs() / 2f);
        trainInfo.setAlignment(Align.center);
        trainInfo.setPosition(0, margin);
        addActor(trainInfo);

        if (newTrain.hasLocomotive()) {
            final int maxPullLoad = game.calcMaxPullLoad(newTrain);
            final String weightLabelText = i8n("weight") + " " + newTrain.getTotalWeight() + "/" + maxPullLoad;
            // The label shows the current total, but it turns red when one more vehicle of the
            // last listed weight would exceed the limit. With a total of 300, a last weight of 50
            // and a maximum of 320, 350 > 320, so "300/320" is shown in red.
            final boolean weightExceeded = newTrain.getTotalWeight() + lastVehicleWeight > maxPullLoad;
            final Label weightLabel = new Label(weightLabelText, weightExceeded ? labelStyleRed : labelStyle);
            scaleLabelFont(weightLabel, 1.5f);
            weightLabel.setSize(getWidth(), bs());
            weightLabel.setAlignment(Align.left);
            weightLabel.setPosition(this.margin, margin + bs() / 4f);
            addActor(weightLabel);
        }

        float buttonsRightSpace = bs() * 1.2f;
        if (game.getSimulation().hasScience("double_traction") && newTrain.countLocomotives() == 1) {
            // how many available locos for double traction?
            int inUse = game.countVehiclesCurrentlyInUse((Vehicle) newTrain.getLocomotives().get(0), newTrain);
            // The free count is the inventory count of the first loco's id minus the copies
            // already in use. If at least one is free, the button offers a second loco.
            int numAvailable = game.getInventory().findVehicle(((Locomotive) newTrain.getLocomotives().get(0)).getId()).getCount()
                    - inUse;
            if (numAvailable > 0) {
                ibDoubleTraction = newImageButton("ui/research_double_traction.png");
                // Each extra button widens the space kept free on the right, so the drawn train
                // does not run under it.
                buttonsRightSpace += ibDoubleTraction.getWidth();
                ibDoubleTraction.setPosition(getWidth() - buttonsRightSpace, bs() / 2f);
                addActor(ibDoubleTraction);
                ibDoubleTraction.addListener(this);
            }
        }

        // current train
        addTrainToScreen(bs() / 2f, bs() / 2f, buttonsRightSpace,
                newTrain, removeVehicleListener, null, 0, false);

        // The next button appears only once isTrainValid accepts the composition.
        if (isTrainValid(newTrain)) {
            ibGotoSchedule.getImage().setDrawable(new TextureRegionDrawable(getTextureRegion("ui/icon_next.png")));
            ibGotoSchedule.setSize(bs(), bs());
            ibGotoSchedule.setPosition(getWidth() - bs() * 1.1f, bs() / 2f);
            ibGotoSchedule.addListener(new SimpleClickListener(this, () -> {
                mode = Mode.SCHEDULE;
                update();
            }));
            addActor(ibGotoSchedule);
        }
    }

    /**
     * Lists every coach type that has a free copy and is in service in the current year: the start
     * year is at or before it, and the end year is 0 or after it. Returns the weight of the last
     * coach listed, or the given value when none qualifies.
     */
    private float addAvailableCoaches(float lastVehicleWeight) {
        final Label coachLabel = new Label(i8n("choose_coaches"), labelStyle);
        coachLabel.setSize(getWidth(), bs());
        scaleLabelFont(coachLabel, 1.5f);
        coachLabel.setAlignment(Align.left);
        coachLabel.setPosition(this.margin, bs() * 3.f);
        addActor(coachLabel);

        final HorizontalGroup availableVehicles2 = new HorizontalGroup();
        availableVehicles2.align(Align.topLeft);
        availableVehicles2.setHeight(bs() * 1.5f);

        int actualWidth;
        int numCoaches2 = 0;
        actualWidth = 0;
        for (final Coach c : game.getInventory().getCoaches()) {

            final int inUse = game.countVehiclesCurrentlyInUse(c, newTrain);
            final int numAvailable = c.getCount() - inUse;

            if (numAvailable > 0 &&
                    c.getStartYear() <= game.getCurrentYear() &&
                    (c.getEndYear() == 0 || c.getEndYear() > game.getCurrentYear())) {
                final Stack stack = new Stack();
                String capacityText =
                        game.i8n("capacity", "") + " " + c.getMaxLoad();
                final Image vehicleImage = createVehicleStack(availableVehicles2, c, numAvailable, stack,
                        capacityText);

                // A coach is always shown, but it becomes tappable only if a loco is coupled and
                // its weight still fits: with a maximum of 500, a total of 460 and a coach of 50,
                // 510 > 500, so no listener is added.
                if (!newTrain.getLocomotives().isEmpty() &&
                        game.calcMaxPullLoad(newTrain) >= newTrain.getTotalWeight() + c.getWeight()) {
                    Gdx.app.log("LRM/BaseGameUI", "adding vehicle listener for " + c.getId());
                    final ClickListener addVehicleToTrainListener = addVehicleToNewTrainListener(c);
                    stack.addListener(addVehicleToTrainListener);
                    stack.addListener(newTooltip("tooltip_add_to_train", addVehicleToTrainListener, stack,
                            " (" + capacityText + ")"));
                }
                float width = vehicleImage.getWidth();
                numCoaches2++;
                availableVehicles2.addActor(stack);
                actualWidth += stack.getWidth();
                lastVehicleWeight = c.getWeight();
            }
        }
        // When no coach qualifies, a red hint replaces the scroller.
        if (numCoaches2 == 0) {
            final Label allCoachesInUseLabel = new Label(i8n("all_coaches_in_use_hint"), labelStyleRed);
            allCoachesInUseLabel.setSize(getWidth(), bs());
            allCoachesInUseLabel.setAlignment(Align.center);
            allCoachesInUseLabel.setPosition(0, bs() * 2f);
            addActor(allCoachesInUseLabel);
        } else {
            scroller2 = new ScrollPane(availableVehicles2);
            scroller2.setSize(getWidth() - bs() / 8f, availableVehicles2.getHeight());
            scroller2.setPosition(bs() / 16f, bs() * 1.75f);
            scroller2.setScrollingDisabled(false, true);
            scroller2.setSmoothScrolling(false);
            addActor(scroller2);
            scroller2.layout();
        }
        // The strip's width is the sum of the stack widths, so it matches the content placed in
        // the scroller.
        availableVehicles2.setWidth(actualWidth);
        return lastVehicleWeight;
    }

    /**
     * Lists wagon types with the same free-copy and year rules as coaches and returns the last
     * listed wagon's weight. Wagon stacks get no add-to-train listener here.
     */
    private float addAvailableWagons(float lastVehicleWeight) {
        final Label wagonLabel = new Label(i8n("available_wagons"), labelStyle);
        wagonLabel.setSize(getWidth(), bs());
        scaleLabelFont(wagonLabel, 1.5f);
        wagonLabel.setAlignment(Align.left);
        wagonLabel.setPosition(this.margin, bs() * 3.f);
        addActor(wagonLabel);

        final HorizontalGroup availableVehicles2 = new HorizontalGroup();
        availableVehicles2.align(Align.topLeft);
        availableVehicles2.setHeight(bs() * 1.5f);

        int actualWidth = 0;
        int numVehicles = 0;
        int currentRowWidth = 0;
        for (final Wagon c : game.getInventory().getWagons()) {

            final int inUse = game.countVehiclesCurrentlyInUse(c, newTrain);
            final int numAvailable = c.getCount() - inUse;

            if (numAvailable > 0 &&
                    c.getStartYear() <= game.getCurrentYear() &&
                    (c.getEndYear() == 0 || c.getEndYear() > game.getCurrentYear())) {
                final Stack stack = new Stack();
                String capacityText =
                        game.i8n("capacity", "") + " " + c.getMaxLoad();
                final Image vehicleImage = createVehicleStack(availableVehicles2, c, numAvailable, stack,
                        capacityText);
                float width = vehicleImage.getWidth();
                int newWidth = (int) (currentRowWidth + width);
                if (newWidth > getWidth()) {
                    currentRowWidth = 0;
                } else {
                    currentRowWidth = newWidth;
                }
                numVehicles++;
                lastVehicleWeight = c.getWeight();

                availableVehicles2.addActor(stack);
                actualWidth += stack.getWidth();
            }
        }
        // When no wagon qualifies, a red hint replaces the scroller.
        if (numVehicles == 0) {
            final Label allWagonsInUseLabel = new Label(i8n("all_wagons_in_use_hint"),
                    labelStyleRed);
            allWagonsInUseLabel.setSize(getWidth(), bs());
            allWagonsInUseLabel.setAlignment(Align.center);
            allWagonsInUseLabel.setPosition(0, bs() * 2f);
            addActor(allWagonsInUseLabel);
        } else {
            scroller2 = new ScrollPane(availableVehicles2);
            scroller2.setSize(getWidth() - bs() / 8f, availableVehicles2.getHeight());
            scroller2.setPosition(bs() / 16f, bs() * 1.75f);
            scroller2.setScrollingDisabled(false, true);
            scroller2.setSmoothScrolling(false);
            addActor(scroller2);
            scroller2.layout();
        }
        availableVehicles2.setWidth(actualWidth);
        return lastVehicleWeight;
    }

    /**
     * Lists the locos that have a free copy and are in service this year. Electric locos appear
     * only if the network has an electric segment, and cargo trains exclude railcar locos. The
     * numVehicles argument is the starting count and is 0 at the only call.
     */
    private void addAvailableLocos(int numVehicles, final List<Locomotive> uniqueLocos) {
        final HorizontalGroup availableVehicles = new HorizontalGroup();
        availableVehicles.align(Align.topLeft);
        availableVehicles.setHeight(bs() * 1.5f);

        int actualWidth = 0;
        for (final Locomotive loco : uniqueLocos) {
            final int inUse = game.countVehiclesCurrentlyInUse(loco, newTrain);
            final int numAvailable = loco.getCount() - inUse;

            if (numAvailable > 0 &&
                    loco.getStartYear() <= game.getCurrentYear() &&
                    (loco.getEndYear() == 0 || loco.getEndYear() > game.getCurrentYear()) &&
                    (!loco.isElectric() || game.getRailNetwork().hasAnyElectricSegment()) &&
                    (!forCargoTrain || loco.getRailcars() == 0)) {
                final Stack stack = new Stack();
                String capacityText =
                        game.i8n("maxpullload", "") + " " + loco.getMaxPullLoad();
                final Image vehicleImage = createVehicleStack(availableVehicles, loco, numAvailable, stack,
                        capacityText);
                // One loco per train, or two once double traction is researched. When the train is
                // full, the stacks are still shown but are no longer tappable.
                int maxLocosPerTrain = 1;
                if (game.getSimulation().hasScience("double_traction")) {
                    maxLocosPerTrain = 2;
                }
                if (newTrain != null && newTrain.getLocomotives().size() < maxLocosPerTrain) {
                    Gdx.app.log("LRM/BaseGameUI", "adding vehicle listener for " + loco);
                    final ClickListener addVehicleToTrainListener = addVehicleToNewTrainListener(loco);
                    stack.addListener(addVehicleToTrainListener);
                    stack.addListener(newTooltip("tooltip_add_loco_to_train", addVehicleToTrainListener, stack,
                            " (" + capacityText + ")"));
                }
                numVehicles++;
                availableVehicles.addActor(stack);
                actualWidth += stack.getWidth();
            }
            // Runs inside the loop, so the strip's width is the running total after each loco.
            availableVehicles.setWidth(actualWidth);
        }
        // When no loco qualifies, a red hint replaces the loco scroller.
        if (numVehicles == 0) {
            final Label allLocoInUseLabel = new Label(i8n("all_loco_in_use_hint"), labelStyleRed);
            allLocoInUseLabel.setSize(getWidth(), bs());
            allLocoInUseLabel.setAlignment(Align.center);
            allLocoInUseLabel.setPosition(0, bs() * 4f);
            addActor(allLocoInUseLabel);
        } else {
            scrollerLocos = new ScrollPane(availableVehicles);
            scrollerLocos.setSize(getWidth() - bs() / 8f, availableVehicles.getHeight());
            scrollerLocos.setPosition(bs() / 16f, bs() * 3.8f);
            scrollerLocos.setScrollingDisabled(false, true);
            scrollerLocos.setSmoothScrolling(false);
            addActor(scrollerLocos);
            scrollerLocos.layout();
        }
    }

    /**
     * A train counts as valid when it has a loco and either at least one more vehicle or a railcar
     * loco. A single ordinary loco has one vehicle and no railcars, so it is rejected.
     */
    private boolean isTrainValid(final Train t) {
        return !t.getLocomotives().isEmpty()
                && (t.getVehicles().size() > 1 || ((Locomotive) t.getLocomotives().get(0)).getRailcars() > 0);
    }

    /**
     * Returns a tap listener that couples a vehicle of the given type to newTrain, updates the
     * weight and rebuilds. For a cargo train, tapping a loco then also opens the village UI for
     * the start station.
     */
    private ClickListener addVehicleToNewTrainListener(final Vehicle v) {

        return new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                super.clicked(event, x, y);
                Gdx.app.log("LRM/BaseGameUI", "adding copy of vehicle " + v + " to new train");

                // Locos are inserted at position 0 and other vehicles appended. This keeps the
                // first-vehicle and loco lookups elsewhere in the file pointed at the loco.
                if (v instanceof Locomotive) {
                    newTrain.addVehicleAt(0, v.copy());
                } else {
                    newTrain.addVehicle(v.copy());
                }

                if (v instanceof Locomotive) {
                    Locomotive l = (Locomotive) v;
                    // A railcar loco brings its fixed vehicles along, looked up by id in the
                    // inventory and inserted right behind it. With 2 railcars they land at
                    // positions 1 and 2.
                    if (l.getRailcars() > 0 && l.getRailcarVehicles().length > 0) {
                        for (int i = 0; i < l.getRailcars(); i++) {
                            Vehicle vv = game.getInventory().findRailcarVehicle(l.getRailcarVehicles()[i]);
                            newTrain.addVehicleAt(i + 1, vv.copy());
                        }
                    }
                }

                // Must happen before update(), which reads the total weight for the weight label
                // and for the coach listeners.
                newTrain.updateTotalWeight();

                gameScreen.playSound("coupling");

                // The rebuild comes first, so the composition is already redrawn when the village
                // UI opens on top of it.
                update();
                if (v instanceof Locomotive &&
                        forCargoTrain) {
                    LandmarkAndLocomotive landmarkAndLocomotive = !forCargoTrain ? null
                            : new LandmarkAndLocomotive(
                            game.getLandscape().getLandmarkWithStation(fromStation),
                            (Locomotive) v);
                    gameScreen.showUI(BaseGameUI.UI.VILLAGE, BaseGameUI.UIIntent.CREATE_CARGO_TRAIN_WITH_LOCO,
                            landmarkAndLocomotive);
                }
            }
        };
    }

    /**
     * Tap-to-remove for vehicles drawn in the composition, returning true when newTrain exists. A
     * loco can be removed only when the train has no coaches or wagons; removing it also discards
     * newTrain, so the next rebuild starts a new train.
     */
    private final VehicleTappedListener removeVehicleListener = new VehicleTappedListener() {
        @Override
        public boolean tappedVehicle(final Vehicle v) {
            if (newTrain != null) {
                if (v instanceof Locomotive) {
                    if (newTrain.hasCoaches() || newTrain.hasWagons()) {
                        // cannot remove loco, there are coaches
                    } else {
                        newTrain.removeVehicle(v);
                        newTrain = null;
                        gameScreen.playSound("coupling");
                    }
                } else {
                    // When the lead loco is a railcar with fixed vehicles, tapping any of them
                    // empties the whole train, because those vehicles cannot be uncoupled one by
                    // one.
                    if (((Locomotive) newTrain.getLocomotives().get(0)).getRailcars() > 0
                            && ((Locomotive) newTrain.getLocomotives().get(0)).getRailcarVehicles().length > 0) {
                        newTrain.clear(); // wagons on a special loco
                    }
                    newTrain.removeVehicle(v);
                    gameScreen.playSound("coupling");
                }
                update();
                return true;
            }
            return false;
        }
    };

    /**
     * Acts only on touch-up input events after the superclass declines them. When tapPossible()
     * refuses, the event is still consumed. Each branch matches the event's listener actor against
     * one of the schedule or composition buttons.
     */
    @Override
    public boolean handle(final Event e) {
        if (super.handle(e)) {
            return true;
        }
        if (e instanceof InputEvent && !((InputEvent) e).getType().equals(InputEvent.Type.touchUp)) {
            return false;
        }
        if (!tapPossible()) {
            return true;
        }
        notifyTap();

        // Picking the start resets the forbidden set to stations without connections and then
        // narrows it further before opening the stations UI.
        if (e.getListenerActor() == ibSelectFromStation) {
            currentlySelectingFromStation = true;
            currentlySelectingViaStation = false;

            game.getForbiddenStations().clear();
            game.getRecommendedStations().clear();
            game.getForbiddenStations().addAll(game.findStationsWithoutConnections());

            // also, for rescheduling train: don't allow them except first and last
            if (scheduleTrain == rescheduleTrain) {
                // When rescheduling, the start must be the current first station or one of its
                // direct neighbours that is not already on the train's current path. Every other
                // station of the route is forbidden.
                String keepThis = rescheduleTrain.getStationIds().get(0);
                Set<Station> directNeighbours = new HashSet<>();
                HashSet<Station> keepThese = new HashSet<>();
                game.getRailNetwork().findDirectNeighbourStations(
                        game.getRailNetwork().findNonJunctionStationById(keepThis), directNeighbours, keepThese);
                for (String s : rescheduleTrain.getStationIds()) {
                    if (!keepThis.equals(s)) {
                        game.getForbiddenStations().add(game.getRailNetwork().findNonJunctionStationById(s));
                    }
                }
                for (Station s : game.getRailNetwork().getStations()) {
                    if (directNeighbours.contains(s)) {
                        if (rescheduleTrain.getCurrentPath().contains(s.getCoord())) {
                            // already on the current path: ban this one
                            game.getForbiddenStations().add(s);
                        }
                    } else {
                        // not a direct neighbour
                        game.getForbiddenStations().add(s);
                    }
                }
            }

            // exclude all non electric stations if we need electric power
            if (scheduleTrain.needsElectric()) {
                // A train that needs electric power may only start at a station whose network
                // element exists and is electric.
                for (final Station s : game.getRailNetwork().getStations()) {
                    final RailNetwork.Element e1 = game.getRailNetwork().getAt(s.getX(), s.getY());
                    if (e1 == null || !e1.isElectric()) {
                        game.getForbiddenStations().add(s);
                    }
                }
            }
 
            // Passenger trains may not use goods stations.
            if (scheduleTrain.isPassengerTrain()) {
                game.getForbiddenStations().addAll(game.getRailNetwork().findStationByType("GoodsStation"));
            }

            // Registering this window makes the stations UI report the pick back to
            // onStationSelected.
            controller.setSelectedStationListener(TrainsUI.this);
            gameScreen.showUI(BaseGameUI.UI.STATIONS, BaseGameUI.UIIntent.TRAIN_FROM, null);
            return true;
        }

        // Unlike the start, the via pick does not reset the forbidden set; it adds the stations
        // unreachable from the start to whatever is already there.
        if (e.getListenerActor() == ibSelectViaStation) {
            currentlySelectingFromStation = false;
            currentlySelectingViaStation = true;

            if (fromStation != null) {
                game.getForbiddenStations().addAll(game.findStationsNotReachableFrom(fromStation));
            }

            controller.setSelectedStationListener(TrainsUI.this);
            gameScreen.showUI(BaseGameUI.UI.STATIONS, BaseGameUI.UIIntent.TRAIN_VIA, null);
            return true;
        }

        // The destination pick also builds on the existing forbidden set, which onStationSelected
        // reset to the start and its unreachable stations after the start was chosen.
        if (e.getListenerActor() == ibSelectToStation) {
            currentlySelectingFromStation = false;
            currentlySelectingViaStation = false;

            if (fromStation != null) {
                // these are not reachable from fromStation
                game.getForbiddenStations().addAll(game.findStationsNotReachableFrom(fromStation));
            }

            // also, for rescheduling train: don't allow them except first and last
            if (scheduleTrain == rescheduleTrain) {
                // When rescheduling, this mirrors the start rules from the other end: only the
                // current last station or its direct neighbours off the current path stay allowed.
                String keepThis = rescheduleTrain.getStationIds().get(rescheduleTrain.getStationIds().size() - 1);
                Set<Station> directNeighbours = new HashSet<>();
                HashSet<Station> keepThese = new HashSet<>();
                game.getRailNetwork().findDirectNeighbourStations(
                        game.getRailNetwork().findNonJunctionStationById(keepThis), directNeighbours, keepThese);
                for (String s : rescheduleTrain.getStationIds()) {
                    if (!keepThis.equals(s)) {
                        game.getForbiddenStations().add(game.getRailNetwork().findNonJunctionStationById(s));
                    }
                }
                for (Station s : game.getRailNetwork().getStations()) {
                    if (directNeighbours.contains(s)) {
                        if (rescheduleTrain.getCurrentPath().contains(s.getCoord())) {
                            // already on the current path: ban this one
                            game.getForbiddenStations().add(s);
                        }
                    } else {
                        // not a direct neighbour
                        game.getForbiddenStations().add(s);
                    }
                }
            }

            // exclude all non electric stations if we need electric power
            if (scheduleTrain.needsElectric()) {
                for (final Station s : game.getRailNetwork().getStations()) {
                    if (game.getRailNetwork().getAt(s.getX(), s.getY()) == null
                            || !game.getRailNetwork().getAt(s.getX(), s.getY()).isElectric()) {
                        game.getForbiddenStations().add(s);
                    }
                }
            }
 
            if (scheduleTrain.isPassengerTrain()) {
                game.getForbiddenStations().addAll(game.getRailNetwork().findStationByType("GoodsStation"));
            }

            controller.setSelectedStationListener(TrainsUI.this);
            gameScreen.showUI(BaseGameUI.UI.STATIONS, BaseGameUI.UIIntent.TRAIN_DESTINATION, null);
            return true;
        }
        // The type toggles fall through to the final return false after switching, so the event is
        // not marked as handled.
        if (e.getListenerActor() == bExpress) {
            passengerTrainType = Train.PassengerTrainType.EXPRESS;
            bExpress.setChecked(true);
            bLocal.setChecked(false);
            bSpecial.setChecked(false);
        }
        if (e.getListenerActor() == bLocal) {
            passengerTrainType = Train.PassengerTrainType.LOCAL;
            bExpress.setChecked(false);
            bLocal.setChecked(true);
            bSpecial.setChecked(false);
        }
        if (e.getListenerActor() == bSpecial) {
            passengerTrainType = Train.PassengerTrainType.SPECIAL;
            bExpress.setChecked(false);
            bLocal.setChecked(false);
            bSpecial.setChecked(true);
        }
        // Adds a second copy of the current loco through the inventory and rebuilds, which also
        // removes this button because the train now has two locos.
        if (e.getListenerActor() == ibDoubleTraction) {
            newTrain.duplicateLoco(game.getInventory());
            gameScreen.playSound("coupling");
            update();
            return true;
        }
        return false;
    }

    /**
     * Puts back the input processor recorded in the constructor.
     */
    @Override
    public void dispose() {
        super.dispose();
        Gdx.input.setInputProcessor(inputProcessor);
    }

    /**
     * Accepts picks only in schedule mode. The start and the destination must not be junctions,
     * while a via pick may be any station. After an accepted pick the listener is unregistered; a
     * rejected junction pick leaves it registered and just rebuilds.
     */
    @Override
    public void onStationSelected(final Station selection) {

        if (mode == Mode.SCHEDULE) {
            if (currentlySelectingFromStation && !selection.isJunction()) {
                fromStation = selection;
                Gdx.app.log("LRM/BaseGameUI", "selected from station: " + fromStation);
                // After a start is chosen, the forbidden set becomes that station plus everything
                // unreachable from it, which is the base the later via and destination picks add
                // to.
                game.getForbiddenStations().clear();
                game.getForbiddenStations().add(fromStation);
                game.getForbiddenStations().addAll(game.findStationsNotReachableFrom(fromStation));
                controller.setSelectedStationListener(null);
            } else if (currentlySelectingViaStation) {
                viaStation = selection;
                Gdx.app.log("LRM/BaseGameUI", "selected via station: " + viaStation);
                controller.setSelectedStationListener(null);
            } else if (!selection.isJunction()) {
                toStation = selection;
                // After a destination is chosen, the forbidden set is emptied, which leaves no
                // stations greyed out for later station views.
                game.getForbiddenStations().clear();
                Gdx.app.log("LRM/BaseGameUI", "selected to station: " + toStation);
                controller.setSelectedStationListener(null);
            }
            update();
        }
    }
}
