/*
 * UI-level tests of building and running a railroad, driven by taps on the real screens under
 * Robolectric. The static helpers start the tutorial, find villages, build stations and track hex
 * by hex, and run a passenger train; BuildMoreJobsTest reuses some of them. Tutorial pages can
 * open at any time and catch the next tap, so the helpers and tests call readTutorial between
 * steps. Tests reach widgets and state through Ui.field by field name, so renaming such a field
 * breaks them.
 */
package de.elvevio.railroad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.elvevio.railroad.PathfinderDijkstra;
import de.elvevio.railroad.TheGame;
import de.elvevio.railroad.model.HexagonCoord;
import de.elvevio.railroad.model.Station;
import de.elvevio.railroad.model.BridgeType;
import de.elvevio.railroad.model.CargoPack;
import de.elvevio.railroad.model.MissionResult;
import de.elvevio.railroad.model.Player;
import de.elvevio.railroad.model.Rail;
import de.elvevio.railroad.model.Train;
import de.elvevio.railroad.model.Village;
import device.Logs;
import device.Ui;

@RunWith(RobolectricTestRunner.class)
public class BuildJobsTest {

    /** The tutorial, started from the welcome, with its first page read. */
    static Ui tutorial() {
        Ui ui = new Ui();
        // The same okay icon appears on both the menu and the game screen, so each wait also
        // checks the screen type.
        assertTrue(ui.waitFor(() -> ui.screen() instanceof MenuScreen && ui.image("ui/icon_okay.png") != null));
        ui.tap(ui.image("ui/icon_okay.png"));
        assertTrue(ui.waitFor(() -> ui.screen() instanceof GameScreen && ui.image("ui/icon_okay.png") != null));
        ui.tap(ui.image("ui/icon_okay.png"));
        return ui;
    }

    /** Reads and closes a tutorial page, if one shows. */
    static void readTutorial(Ui ui) {
        // 300 ms lets a page that is still opening appear before the check; when no page is
        // showing, nothing is tapped.
        ui.device.run(300);
        if (Ui.field(ui.screen(), "popupWindow2") instanceof TutorialPopupUI) ui.tap(ui.image("ui/icon_okay.png"));
    }

    static Village village(Ui ui, String name) {
        // get() throws when no village has that id, so a missing village fails the test at this
        // point.
        return ui.game().getLandscape().getVillageLandmarks().stream().filter(v -> v.getId().equals(name)).findFirst().get();
    }

    /** A station built from the village's (or industry's) window. */
    static void buildStationAt(Ui ui, de.elvevio.railroad.model.Landmark village) {
        ui.tapHex(village.getX(), village.getY());
        // The window opens only after the tap is handled, so the test waits for it before reaching
        // its button.
        assertTrue(ui.waitFor(() -> Ui.field(ui.screen(), "popupWindow1") instanceof VillageUI));
        ui.tap(Ui.field(Ui.field(ui.screen(), "popupWindow1"), "ibBuildStation"));
        // Back closes the village window so that the map receives the next taps.
        ui.device.back();
    }

    /** Track laid hex by hex in build mode, from one village to the next, accepting the offered station. */
    static void buildTrack(Ui ui, Village from, Village to) {
        buildTrack(ui, from, to, false);
    }

    static void buildTrack(Ui ui, Village from, Village to, boolean bridges) {
        readTutorial(ui);
        GameScreenUI hud = ui.ui();
        // ibBuild toggles build mode; the assertions here and at the end check that it switched
        // each time.
        ui.tap(Ui.field(hud, "ibBuild"));
        assertTrue(hud.isBuildMode());
        // Each hex of the route is tapped in order, so every tap lays track on from the previous
        // one.
        List<HexagonCoord> route = ui.route(new HexagonCoord(from.getX(), from.getY()), new HexagonCoord(to.getX(), to.getY()), bridges);
        for (HexagonCoord c : route) {
            ui.tapHex(c.getX(), c.getY());
            // Reaching a village without a station brings up a question naming that village.
            // Answering yes builds the station there, so the track ends in a station.
            if (ui.label(ui.text("no_station_in_village_build_question").replace("§v", to.getId())) != null) ui.tap(ui.button("yes"));
            // A tutorial page that opens mid-route would catch the next hex tap, so every step
            // reads it.
            readTutorial(ui);
        }
        ui.tap(Ui.field(hud, "ibBuild"));
        assertFalse(hud.isBuildMode());
    }

    /** A station at one village, track to the next with its offered station, the tutorial read. */
    static void connect(Ui ui, Village from, Village to) {
        buildStationAt(ui, from);
        buildTrack(ui, from, to);
        readTutorial(ui);
    }

    /** A passenger train composed and scheduled as the trains window does, run until it has carried passengers. */
    static Train passengerTrain(Ui ui, Station from, Station to) {
        TheGame game = ui.game();
        Train train = new Train(Integer.toString(game.calcNextTrainNumber()));
        // The train is made of copies of inventory entries: one RR1Royal locomotive and two blb1
        // wagons.
        train.addVehicle(game.getInventory().findVehicle("RR1Royal").copy());
        train.addVehicle(game.getInventory().findVehicle("blb1").copy());
        train.addVehicle(game.getInventory().findVehicle("blb1").copy());
        train.prepareTrain(from.getId(), null, to.getId(), Train.PassengerTrainType.LOCAL);
        // startTrainAsync adds the train later, so the test waits until it appears in the game's
        // train list.
        game.startTrainAsync(train, true);
        assertTrue(ui.waitFor(() -> game.getTrains().contains(train)));
        // Gives the train up to 90 s of device time, reading any tutorial page on the way, until
        // the player's passenger count rises above 0.
        assertTrue(ui.device.runUntil(() -> { readTutorial(ui); return game.getPlayer().getPassengers() > 0; }, 90000));
        return train;
    }

    @Test
    public void aPassengerTrainComposedAndScheduledAsTheTrainsWindowDoesRunsCarriesAndEarns() {
        Ui ui = tutorial();
        TheGame game = ui.game();
        Village westbrook = village(ui, "Westbrook"), millford = village(ui, "Millford");
        connect(ui, westbrook, millford);
        Station from = game.getRailNetwork().findStationAt(westbrook.getX(), westbrook.getY());
        Station to = game.getRailNetwork().findStationAt(millford.getX(), millford.getY());

        Train train = passengerTrain(ui, from, to);
        // Waits until the train stands on a hex with no station, which is a hex of track between
        // the two stations.
        assertTrue(ui.device.runUntil(() -> train.getCurrentHexagonCoord() != null
                && game.getRailNetwork().findStationAt(train.getCurrentHexagonCoord()) == null, 30000));
        HexagonCoord occupied = train.getCurrentHexagonCoord();
        GameScreenUI hud = ui.ui();
        ui.tap(Ui.field(hud, "ibBuild"));
        ui.tap(Ui.field(hud, "ibBulldozer"));
        int before = game.getPlayer().getCash();
        // Bulldozing a hex under a train is refused: the rail stays and no cash is taken.
        ui.tapHex(occupied.getX(), occupied.getY());
        assertNotNull("refused under a train", game.getRailNetwork().getAt(occupied.getX(), occupied.getY()));
        assertEquals(before, game.getPlayer().getCash());
        // The train's earnings appear as a positive cash item whose text starts with the localized
        // word for train and the train's id.
        assertTrue(game.getPlayer().getCashItems().stream().anyMatch(c -> c.getText().startsWith(ui.text("train") + " " + train.getId()) && c.getAmount() > 0));
        Logs.assertNoException();
    }

    @Test
    public void aCargoTrainComposedInTheVillageWindowDeliversEarnsAndWinsTheTutorial() {
        Ui ui = tutorial();
        TheGame game = ui.game();
        Village westbrook = village(ui, "Westbrook"), millford = village(ui, "Millford");
        connect(ui, westbrook, millford);
        // Cargo that a wagon of the yard can take waits at one of the two villages for the other.
        java.util.function.Predicate<Village> loadable = v -> game.getAvailableCargoAt(v).stream()
                .anyMatch(c -> !game.findWagonsForCargoType(c.getType(), null).isEmpty());
        assertTrue(ui.device.runUntil(() -> { readTutorial(ui); return loadable.test(westbrook) || loadable.test(millford); }, 90000));
        // The village that has such cargo becomes the source, and the station at the other village
        // becomes the destination.
        Village source = loadable.test(westbrook) ? westbrook : millford;
        Station to = game.getRailNetwork().findStationAt(source == westbrook ? millford.getX() : westbrook.getX(), source == westbrook ? millford.getY() : westbrook.getY());

        // The village's window: a new cargo train, its locomotive picked in the trains window.
        readTutorial(ui);
        ui.tapHex(source.getX(), source.getY());
        assertTrue(ui.waitFor(() -> Ui.field(ui.screen(), "popupWindow1") instanceof VillageUI));
        ui.tap(Ui.field(Ui.field(ui.screen(), "popupWindow1"), "ibNewCargoTrain"));
        // ibNewCargoTrain may first open the trains window to pick a locomotive. Any vehicle with
        // a count above 0 is taken, and then the village window returns.
        if (Ui.field(ui.screen(), "popupWindow1") instanceof TrainsUI) TrainsWindowTest.tapVehicle(ui, v -> v.getCount() > 0);
        assertTrue(ui.waitFor(() -> Ui.field(ui.screen(), "popupWindow1") instanceof VillageUI));
        VillageUI window = Ui.field(ui.screen(), "popupWindow1");
        ui.device.run(300);
        // a tap on waiting cargo couples a wagon loaded with it, where the yard has a wagon for it
        java.util.Map<CargoPack, com.badlogic.gdx.math.Vector2> packs = Ui.field(Ui.field(window, "rendererVillage"), "cargoPosMap");
        Train train = Ui.field(window, "newTrain");
        // Iterates over a copy of the positions, since a tap that couples a wagon may change the
        // map. The loop stops as soon as the train has a wagon.
        for (com.badlogic.gdx.math.Vector2 pack : new java.util.ArrayList<>(packs.values())) {
            if (train.hasWagons()) break;
            // The tap flips y against the window height to turn the drawn position of the pack
            // into a screen position.
            ui.device.tap(pack.x, window.getHeight() - pack.y);
            ui.device.run(300);
        }
        assertTrue(train.hasWagons());
        ui.tap(Ui.field(window, "ibScheduleTrain"));
        // Scheduling opens the stations window as the second popup, and the destination is picked
        // on its map.
        assertTrue(ui.waitFor(() -> Ui.field(ui.screen(), "popupWindow2") instanceof StationsUI));
        ui.device.run(300);
        ui.tap(TrainsWindowTest.onMap(ui, to));
        assertTrue(ui.waitFor(() -> game.getTrains().contains(train)));

        Player player = game.getPlayer();
        // Tutorial pages are read only while the game screen shows. After the mission ends, the
        // loop just waits for the delivered amount to rise above 0.
        assertTrue(ui.device.runUntil(() -> { if (ui.screen() instanceof GameScreen) readTutorial(ui); return player.calcDeliveredTotalCargoAmount() > 0; }, 90000));
        assertTrue(player.getCashItems().stream().anyMatch(c -> c.getText().startsWith(ui.text("train") + " " + train.getId()) && c.getAmount() > 0));
        // The tutorial asks for one delivery, so it is won.
        assertTrue(ui.waitFor(() -> ui.screen() instanceof MenuScreen));
        // The outcome is read from the missionResult field of the menu UI that the game returned
        // to.
        assertTrue(((MissionResult) Ui.field(ui.ui(), "missionResult")).success);
        Logs.assertNoException();
    }

    @Test
    public void overWaterTheTrackBecomesABridgeOfTheResearchedType() {
        // The game starts with wood bridges researched, because without them no bridge could be
        // built.
        Ui ui = BuildMoreJobsTest.newGame("wood_bridges");
        TheGame game = ui.game();
        Village westbrook = village(ui, "Westbrook"), ashby = village(ui, "Ashby");
        buildStationAt(ui, westbrook);
        // A crossing of the river where the land on both banks lies straight across the water.
        HexagonCoord land = null, water = null, bank = null;
        // Scans column 10 for rows 2 to 11, trying the NE and SE directions at each row. The first
        // row where both neighbours are buildable and free of landmarks supplies the land, water
        // and far-bank hexes, and the outer loop ends once water is set.
        for (int y = 2; y < 12 && water == null; y++) {
            for (Rail.Direction d : new Rail.Direction[]{Rail.Direction.NE, Rail.Direction.SE}) {
                HexagonCoord w = new HexagonCoord(10, y);
                // o is the neighbour in direction d and l the one opposite it, so l, w and o lie
                // in a straight line across w.
                HexagonCoord o = new HexagonCoord(Rail.distX(10, d), Rail.distY(10, y, d));
                HexagonCoord l = new HexagonCoord(Rail.distX(10, Rail.opposite(d)), Rail.distY(10, y, Rail.opposite(d)));
                if (game.mayBuildAt(o.getX(), o.getY()) && game.mayBuildAt(l.getX(), l.getY())
                        && game.getLandscape().findLandmarkAt(o.getX(), o.getY()) == null && game.getLandscape().findLandmarkAt(l.getX(), l.getY()) == null) {
                    land = l; water = w; bank = o;
                    break;
                }
            }
        }
        readTutorial(ui);
        GameScreenUI hud = ui.ui();
        ui.tap(Ui.field(hud, "ibBuild"));
        for (HexagonCoord c : ui.route(new HexagonCoord(westbrook.getX(), westbrook.getY()), land)) ui.tapHex(c.getX(), c.getY());
        // Tapping the land hex and then the water hex extends the track onto the water as a
        // bridge.
        ui.tapHex(land.getX(), land.getY());
        ui.tapHex(water.getX(), water.getY());
        assertNotNull("bridge tail on the far bank", game.getRailNetwork().getAt(bank.getX(), bank.getY()));
        // From the far bank the track continues to Ashby, accepting the station offer on arrival.
        for (HexagonCoord c : ui.route(bank, new HexagonCoord(ashby.getX(), ashby.getY()))) {
            ui.tapHex(c.getX(), c.getY());
            if (ui.label(ui.text("no_station_in_village_build_question").replace("§v", "Ashby")) != null) ui.tap(ui.button("yes"));
        }
        ui.tap(Ui.field(hud, "ibBuild"));
        // The player's bridge count and a WOOD element in the network show that the bridge took
        // the researched type.
        assertTrue(game.getPlayer().getBridges() > 0);
        assertTrue(game.getRailNetwork().getNetwork().stream().anyMatch(e -> e.getBridgeType() == BridgeType.WOOD));
        // Two connected village stations mean the track over the river links Westbrook to Ashby.
        assertEquals(2, game.getRailNetwork().getConnectedVillageStations());
        Logs.assertNoException();
    }

    @Test
    public void stationsAndTrackConnectTwoVillagesAtTheirCostAndTheTutorialPays() {
        Ui ui = tutorial();
        TheGame game = ui.game();
        Village westbrook = village(ui, "Westbrook"), millford = village(ui, "Millford");
        int cash = game.getPlayer().getCash();

        buildStationAt(ui, westbrook);
        Station first = game.getRailNetwork().findStationAt(westbrook.getX(), westbrook.getY());
        assertNotNull(first);
        // 1500 ms gives the tutorial time to react to the new station and pay its reward.
        ui.device.run(1500);
        // With starting cash C, the balance is C minus the cost of a size-1 station plus the
        // reward of 100.
        assertEquals("station cost, plus the tutorial's reward", cash - game.getStationBuildingCost(1) + 100, game.getPlayer().getCash());

        buildTrack(ui, westbrook, millford);
        Station second = game.getRailNetwork().findStationAt(millford.getX(), millford.getY());
        assertNotNull(second);
        // A non-empty Dijkstra path between the two station hexes shows that the track is
        // continuous.
        assertFalse(new PathfinderDijkstra(game.getRailNetwork()).findPathFromTo(first.getCoord(), second.getCoord(), false).isEmpty());
        assertEquals(2, game.getRailNetwork().getConnectedVillageStations());
        assertTrue(game.getPlayer().getCash() < cash);

        // Route index 1 is a hex of the track just laid, used as the target for the bulldozer.
        HexagonCoord middle = ui.route(first.getCoord(), second.getCoord()).get(1);
        GameScreenUI hud = ui.ui();
        // A tutorial page may open at any moment; the player reads it and goes on.
        for (int i = 0; i < 5 && game.getRailNetwork().getAt(middle.getX(), middle.getY()) != null; i++) {
            readTutorial(ui);
            if (!hud.isBuildMode()) ui.tap(Ui.field(hud, "ibBuild"));
            if (!(boolean) Ui.field(hud, "bulldozing")) ui.tap(Ui.field(hud, "ibBulldozer"));
            ui.tapHex(middle.getX(), middle.getY());
        }
        assertNull(game.getRailNetwork().getAt(middle.getX(), middle.getY()));
        // The removal is booked as a cash item named bulldozer with an amount of -350.
        assertTrue(game.getPlayer().getCashItems().stream().anyMatch(c -> c.getText().equals("bulldozer") && c.getAmount() == -350));
        Logs.assertNoException();
    }
}
