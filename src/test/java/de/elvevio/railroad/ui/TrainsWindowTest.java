/*
 * Plays a train through the trains window in a new game with junctions, timetables and double
 * traction. Two villages are connected, a goods station is built on a track hex between them, and
 * a passenger train with two locomotives is composed. It is scheduled from, via and to, started as
 * an express, and must join the game's trains with those stations in order. The train's details
 * are then opened three times: to look at it, to reschedule it as a local without the via, and to
 * retire it. Helpers reach widgets through reflection on the screen's popup fields and on actors'
 * listeners.
 */
package de.elvevio.railroad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;

import java.util.Arrays;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.elvevio.railroad.TheGame;
import de.elvevio.railroad.model.HexagonCoord;
import de.elvevio.railroad.model.Locomotive;
import de.elvevio.railroad.model.Station;
import de.elvevio.railroad.model.Train;
import de.elvevio.railroad.model.Vehicle;
import de.elvevio.railroad.model.Village;
import device.Logs;
import device.Ui;

@RunWith(RobolectricTestRunner.class)
public class TrainsWindowTest {

    private static TrainsUI trainsWindow(Ui ui) {
        // The generic field read is cast to TrainsUI here, so a different window in popupWindow1
        // fails with a ClassCastException.
        return Ui.field(ui.screen(), "popupWindow1");
    }

    /** A vehicle of the compose screen, as the player sees it offered. */
    static void tapVehicle(Ui ui, Predicate<Vehicle> which) {
        // A matching Stack carries a listener whose class name starts with TrainsUI's name and a
        // "$". The vehicle it holds in its field val$v must satisfy the predicate.
        ui.tap(ui.find(Stack.class, s -> {
            for (EventListener l : s.getListeners())
                if (l.getClass().getName().startsWith(TrainsUI.class.getName() + "$") && which.test(Ui.field(l, "val$v"))) return true;
            return false;
        }));
    }

    /** The station picked on the minimap of the stations window that the button opened. */
    private static void choose(Ui ui, String buttonField, Station station) {
        // The button opens a StationsUI in popupWindow2. 300 ms lets its minimap lay out before a
        // station label is tapped.
        ui.tap(Ui.field(trainsWindow(ui), buttonField));
        assertTrue(ui.waitFor(() -> Ui.field(ui.screen(), "popupWindow2") instanceof StationsUI));
        ui.device.run(300);
        ui.tap(onMap(ui, station));
    }

    /** A station's name on the map of the stations window. */
    static Label onMap(Ui ui, Station station) {
        return ui.find(Label.class, b -> {
            for (EventListener l : b.getListeners())
                if (l instanceof StationsUI.StationTappedListener && Ui.field(l, "station") == station) return true;
            return false;
        });
    }

    /** The train's row in the list opened from the HUD, tapped for its details. */
    private static void openDetails(Ui ui) {
        BuildJobsTest.readTutorial(ui);
        ui.tap(Ui.field(ui.ui(), "ibTrains"));
        assertTrue(ui.waitFor(() -> Ui.field(ui.screen(), "popupWindow1") instanceof TrainsUI));
        VerticalGroup rows = Ui.field(trainsWindow(ui), "vgTrains");
        // The first row is tapped, which assumes the test's train heads the list. A non-null
        // detailTrain proves that the details opened.
        ui.tap(rows.getChildren().first());
        assertNotNull(Ui.field(trainsWindow(ui), "detailTrain"));
    }

    @Test
    public void aTrainComposedInTheTrainsWindowRunsViaAStationAndIsLookedAtRescheduledAndRetired() {
        Ui ui = BuildMoreJobsTest.newGame("junctions", "timetables", "double_traction");
        TheGame game = ui.game();
        Village westbrook = BuildJobsTest.village(ui, "Westbrook"), millford = BuildJobsTest.village(ui, "Millford");
        // The third hex of the route found between the villages is remembered before they are
        // connected, so the route needs at least three hexes.
        HexagonCoord middle = ui.route(new HexagonCoord(westbrook.getX(), westbrook.getY()), new HexagonCoord(millford.getX(), millford.getY())).get(2);
        BuildJobsTest.connect(ui, westbrook, millford);
        // A goods station on the track, from the window that a tap on the track opens.
        ui.tapHex(middle.getX(), middle.getY());
        assertTrue(ui.waitFor(() -> Ui.field(ui.screen(), "popupWindow2") instanceof BuildSpecialStationUI));
        ui.tap(Ui.field(Ui.field(ui.screen(), "popupWindow2"), "buildGoodsStation"));
        // All three stations are looked up by map coordinates. The station at the middle hex must
        // be a goods station.
        Station from = game.getRailNetwork().findStationAt(westbrook.getX(), westbrook.getY());
        Station via = game.getRailNetwork().findStationAt(middle.getX(), middle.getY());
        Station to = game.getRailNetwork().findStationAt(millford.getX(), millford.getY());
        assertTrue(via.isGoodsStation());

        BuildJobsTest.readTutorial(ui);
        ui.tap(Ui.field(ui.ui(), "ibTrains"));
        assertTrue(ui.waitFor(() -> Ui.field(ui.screen(), "popupWindow1") instanceof TrainsUI));
        ui.tap(Ui.field(trainsWindow(ui), "ibNewPassengerTrain"));
        // A locomotive with a count above one is picked before double traction, and the composed
        // train is then asserted to hold two locomotives.
        tapVehicle(ui, v -> v instanceof Locomotive && v.getCount() > 1);
        ui.tap(Ui.field(trainsWindow(ui), "ibDoubleTraction"));
        tapVehicle(ui, v -> !(v instanceof Locomotive));
        // The train being composed is the same object that must later appear in the game's trains.
        Train train = Ui.field(trainsWindow(ui), "newTrain");
        assertEquals(2, train.countLocomotives());
        ui.tap(Ui.field(trainsWindow(ui), "ibGotoSchedule"));
        choose(ui, "ibSelectFromStation", from);
        choose(ui, "ibSelectViaStation", via);
        choose(ui, "ibSelectToStation", to);
        ui.tap(Ui.field(trainsWindow(ui), "bExpress"));
        ui.tap(Ui.field(trainsWindow(ui), "ibStartTrain"));
        assertTrue(ui.waitFor(() -> game.getTrains().contains(train)));
        assertEquals(Arrays.asList(from.getId(), via.getId(), to.getId()), train.getStationIds());
        assertEquals(Train.PassengerTrainType.EXPRESS, train.getPassengerTrainType());

        openDetails(ui);
        ui.tap(Ui.field(trainsWindow(ui), "ibLookAtTrain"));
        assertSame(train, Ui.field(ui.screen(), "lookAtTrain"));

        // Rescheduled, it keeps its ends, drops the via and runs as a local train.
        openDetails(ui);
        ui.tap(Ui.field(trainsWindow(ui), "ibRescheduleTrain"));
        ui.tap(Ui.field(trainsWindow(ui), "bLocal"));
        ui.tap(Ui.field(trainsWindow(ui), "ibStartTrain"));
        // The waits key on the station list shrinking to two, since the reschedule is applied
        // asynchronously.
        assertTrue(ui.waitFor(() -> train.getStationIds().size() == 2));
        assertEquals(Arrays.asList(from.getId(), to.getId()), train.getStationIds());
        assertEquals(Train.PassengerTrainType.LOCAL, train.getPassengerTrainType());

        openDetails(ui);
        ui.tap(Ui.field(trainsWindow(ui), "ibRetireTrain"));
        ui.tap(ui.button("yes"));
        // The retire flag is set at once. The train itself leaves later, so the wait calls
        // readTutorial on each poll for up to 60 seconds.
        assertTrue(train.isRetireAtNextStop());
        assertTrue(ui.device.runUntil(() -> { BuildJobsTest.readTutorial(ui); return !game.getTrains().contains(train); }, 60000));
        Logs.assertNoException();
    }
}
