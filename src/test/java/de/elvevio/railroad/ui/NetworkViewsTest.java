package de.elvevio.railroad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.elvevio.railroad.TheGame;
import de.elvevio.railroad.model.HexagonCoord;
import de.elvevio.railroad.model.Station;
import de.elvevio.railroad.model.Train;
import de.elvevio.railroad.model.Village;
import device.Logs;
import device.Ui;

@RunWith(RobolectricTestRunner.class)
public class NetworkViewsTest {

    /** The overlay picked in the HUD's overlay menu, then a tap on the hex; the value shown there. */
    private static String overlayAt(Ui ui, String button, HexagonCoord hex) {
        BuildJobsTest.readTutorial(ui);
        ui.tap(Ui.field(ui.ui(), "ibOverlays"));
        ui.tap(Ui.field(ui.ui(), button));
        ui.tapHex(hex.getX(), hex.getY());
        OverlayInfo info = Ui.field(ui.screen(), "overlayInfo");
        assertNotNull(button, info);
        return info.getDisplayValue();
    }

    @Test
    public void whereATrainRanTheOverlaysTheInfoAndTheStationsListShowIt() {
        Ui ui = BuildJobsTest.tutorial();
        TheGame game = ui.game();
        Village westbrook = BuildJobsTest.village(ui, "Westbrook"), millford = BuildJobsTest.village(ui, "Millford");
        HexagonCoord track = ui.route(new HexagonCoord(westbrook.getX(), westbrook.getY()), new HexagonCoord(millford.getX(), millford.getY())).get(1);
        BuildJobsTest.connect(ui, westbrook, millford);
        Station from = game.getRailNetwork().findStationAt(westbrook.getX(), westbrook.getY());
        Station to = game.getRailNetwork().findStationAt(millford.getX(), millford.getY());
        Train train = BuildJobsTest.passengerTrain(ui, from, to);
        // Utilization counts the trains seen lately, so the look is taken while it passes.
        assertTrue(ui.device.runUntil(() -> { BuildJobsTest.readTutorial(ui); return track.equals(train.getCurrentHexagonCoord()); }, 60000));

        assertTrue(Integer.parseInt(overlayAt(ui, "ibOverlaySpeed", track)) > 0);
        assertTrue(Integer.parseInt(overlayAt(ui, "ibOverlayUtilization", track)) > 0);
        assertTrue(overlayAt(ui, "ibOverlayLines", track).contains(train.getId()));
        overlayAt(ui, "ibOverlayTravellers", track);
        assertEquals(OverlayManager.Type.TRAVELLERS, ((GameScreen) ui.screen()).getCurrentOverlay());
        ui.tap(Ui.field(ui.ui(), "ibOverlays"));
        ui.tap(Ui.field(ui.ui(), "ibOverlayOff"));
        assertEquals(OverlayManager.Type.NONE, ((GameScreen) ui.screen()).getCurrentOverlay());

        BuildJobsTest.readTutorial(ui);
        ui.tap(Ui.field(ui.ui(), "ibInfo"));
        assertTrue(ui.waitFor(() -> Ui.field(ui.screen(), "popupWindow1") instanceof InfoUI));
        assertNotNull(ui.label(game.calcMissionProgress() + "%"));
        assertNotNull(ui.label(Long.toString(game.getRailNetwork().calcTotalNetworkLength())));
        ui.device.back();

        // The stations list, and a tap on a station of its map opens the village.
        BuildJobsTest.readTutorial(ui);
        ui.tap(Ui.field(ui.ui(), "ibStations"));
        assertTrue(ui.waitFor(() -> Ui.field(ui.screen(), "popupWindow2") instanceof StationsUI));
        ui.device.run(300);
        ui.tap(TrainsWindowTest.onMap(ui, to));
        assertTrue(ui.waitFor(() -> Ui.field(ui.screen(), "popupWindow1") instanceof VillageUI));
        assertEquals(millford, Ui.field(Ui.field(ui.screen(), "popupWindow1"), "landmark"));
        Logs.assertNoException();
    }
}
