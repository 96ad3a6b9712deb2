package de.elvevio.railroad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

    @Test
    public void whereATrainRanTheOverlaysTheInfoAndTheStationsListShowIt() {
        Ui ui = BuildMoreJobsTest.newGame();
        TheGame game = ui.game();
        Village westbrook = BuildJobsTest.village(ui, "Westbrook"), millford = BuildJobsTest.village(ui, "Millford");
        HexagonCoord track = ui.route(new HexagonCoord(westbrook.getX(), westbrook.getY()), new HexagonCoord(millford.getX(), millford.getY())).get(1);
        BuildJobsTest.connect(ui, westbrook, millford);
        Station from = game.getRailNetwork().findStationAt(westbrook.getX(), westbrook.getY());
        Station to = game.getRailNetwork().findStationAt(millford.getX(), millford.getY());
        Train train = BuildJobsTest.passengerTrain(ui, from, to);
        // Utilization counts the trains seen lately, so the look is taken while it passes.
        assertTrue(ui.device.runUntil(() -> { BuildJobsTest.readTutorial(ui); return track.equals(train.getCurrentHexagonCoord()); }, 60000));

        // The speed overlay, switched on as its button in the HUD's overlay menu does, shows its
        // value at the tapped hex.
        ((GameScreen) ui.screen()).activateOverlay(OverlayManager.Type.SPEED);
        ui.tapHex(track.getX(), track.getY());
        OverlayInfo info = Ui.field(ui.screen(), "overlayInfo");
        assertTrue(Integer.parseInt(info.getDisplayValue()) > 0);
        assertEquals(OverlayManager.Type.SPEED, ((GameScreen) ui.screen()).getCurrentOverlay());
        // the values that the map colours its hexes by in the other overlays
        OverlayManager overlays = Ui.field(ui.screen(), "overlayManager");
        assertTrue(overlays.getValue(OverlayManager.Type.UTILIZATION, track.getX(), track.getY()) > 0);
        assertTrue(overlays.getValues(OverlayManager.Type.LINES, track.getX(), track.getY()).contains(Integer.parseInt(train.getId())));
        assertTrue(overlays.getValue(OverlayManager.Type.TRAVELLERS, track.getX(), track.getY()) > 0);
        ((GameScreen) ui.screen()).activateOverlay(OverlayManager.Type.NONE);
        assertNull(Ui.field(ui.screen(), "overlayInfo"));

        BuildJobsTest.readTutorial(ui);
        ui.tap(Ui.field(ui.ui(), "ibInfo"));
        assertTrue(ui.waitFor(() -> Ui.field(ui.screen(), "popupWindow1") instanceof InfoUI));
        // the progress as the window was built, a day ago at most
        com.badlogic.gdx.scenes.scene2d.ui.Label progress = ui.find(com.badlogic.gdx.scenes.scene2d.ui.Label.class, l -> l.getText().toString().matches("\\d+%"));
        assertTrue(game.calcMissionProgress() - Integer.parseInt(progress.getText().toString().replace("%", "")) <= 1);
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
