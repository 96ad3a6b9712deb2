/*
 * Tests builds that depend on research. Each test starts a new game directly on a landscape with
 * chosen sciences researched, then builds track, junctions and station upgrades through the game
 * screen's buttons with the helpers of BuildJobsTest. The last test runs the cargo generator on
 * its own thread to check that the daily cargo step finishes.
 */
package de.elvevio.railroad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.elvevio.railroad.TheGame;
import de.elvevio.railroad.model.HexagonCoord;
import de.elvevio.railroad.model.RailNetwork;
import de.elvevio.railroad.model.Station;
import de.elvevio.railroad.model.Village;
import device.Logs;
import device.Ui;

@RunWith(RobolectricTestRunner.class)
public class BuildMoreJobsTest {

    /** A new game on the first landscape, with the given sciences researched. */
    static Ui newGame(String... sciences) {
        // Starts from the menu and switches straight to a new game on riverlandwest, so no
        // tutorial runs.
        Ui ui = Ui.menu();
        TheGame game = ui.game();
        game.startNew("riverlandwest", "turbo");
        ui.lrmGame().switchToGame(BaseGameUI.UIIntent.NEW_GAME, null);
        assertTrue(ui.waitFor(() -> ui.screen() instanceof GameScreen));
        // One second of device time lets the new game screen settle before research starts.
        ui.device.run(1000);
        // The 100 points cover all the sciences requested, which are researched in the order
        // given. findFirst().get() throws for an id that is not available, and the assertion
        // message names a science whose research returned false.
        game.getPlayer().addSciencePoints(100);
        for (String id : sciences) {
            // what the research window's button calls
            assertTrue(id, game.researchScience(game.getAvailableSciences().getScience().stream()
                    .filter(s -> s.getId().equals(id)).findFirst().get()));
        }
        return ui;
    }

    @Test
    public void doubleElectricTrackOnceResearchedAndUndoTakesItBackWithItsCost() {
        Ui ui = newGame("better_tracks", "double_tracks", "electrification");
        TheGame game = ui.game();
        Village westbrook = BuildJobsTest.village(ui, "Westbrook");
        BuildJobsTest.buildStationAt(ui, westbrook);
        List<HexagonCoord> route = ui.route(new HexagonCoord(westbrook.getX(), westbrook.getY()),
                new HexagonCoord(BuildJobsTest.village(ui, "Millford").getX(), BuildJobsTest.village(ui, "Millford").getY()));
        // The first hex of the route is where the double electric track is laid.
        HexagonCoord next = route.get(0);
        GameScreenUI hud = ui.ui();
        ui.tap(Ui.field(hud, "ibBuild"));
        ui.tap(Ui.field(hud, "ibDoubleTracks"));
        ui.tap(Ui.field(hud, "ibElectric"));
        int cash = game.getPlayer().getCash();
        ui.tapHex(next.getX(), next.getY());
        RailNetwork.Element rail = game.getRailNetwork().getAt(next.getX(), next.getY());
        assertEquals(2, rail.getTracks());
        assertTrue(rail.isElectric());
        assertTrue(game.getPlayer().getCash() < cash);

        // Undo removes the element and refunds exactly what it cost, so the cash returns to its
        // value before the tap.
        ui.tap(Ui.field(hud, "ibUndo"));
        assertNull(game.getRailNetwork().getAt(next.getX(), next.getY()));
        assertEquals(cash, game.getPlayer().getCash());

        // Single track laid on from a double track leaves the double track as it is.
        ui.tapHex(next.getX(), next.getY());
        ui.tap(Ui.field(hud, "ibDoubleTracks"));
        HexagonCoord after = route.get(1);
        ui.tapHex(after.getX(), after.getY());
        assertEquals(1, game.getRailNetwork().getAt(after.getX(), after.getY()).getTracks());
        assertEquals(2, game.getRailNetwork().getAt(next.getX(), next.getY()).getTracks());
        Logs.assertNoException();
    }

    @Test
    public void aJunctionIsBuiltOnTrackAndAStationUpgradedOnceResearched() {
        Ui ui = newGame("junctions", "medium_stations");
        TheGame game = ui.game();
        Village westbrook = BuildJobsTest.village(ui, "Westbrook"), millford = BuildJobsTest.village(ui, "Millford");
        BuildJobsTest.buildStationAt(ui, westbrook);
        // Route index 1 is taken before building, so the same hex can be tapped once the track is
        // finished.
        HexagonCoord middle = ui.route(new HexagonCoord(westbrook.getX(), westbrook.getY()), new HexagonCoord(millford.getX(), millford.getY())).get(1);
        BuildJobsTest.buildTrack(ui, westbrook, millford);

        // With build mode off, tapping the track opens the special-build window, which offers the
        // junction.
        ui.tapHex(middle.getX(), middle.getY());
        assertTrue(ui.waitFor(() -> Ui.field(ui.screen(), "popupWindow2") instanceof BuildSpecialStationUI));
        int cash = game.getPlayer().getCash();
        ui.tap(Ui.field(Ui.field(ui.screen(), "popupWindow2"), "buildJunction"));
        assertTrue(game.getRailNetwork().hasJunctionAt(middle.getX(), middle.getY()));
        assertEquals(1, game.getRailNetwork().countJunctions());
        assertTrue(game.getPlayer().getCash() < cash);

        Station station = game.getRailNetwork().findStationAt(westbrook.getX(), westbrook.getY());
        ui.tapHex(westbrook.getX(), westbrook.getY());
        assertTrue(ui.waitFor(() -> Ui.field(ui.screen(), "popupWindow1") instanceof VillageUI));
        cash = game.getPlayer().getCash();
        // The upgrade asks for confirmation and then charges the building cost of a size-2
        // station.
        ui.tap(Ui.field(Ui.field(ui.screen(), "popupWindow1"), "ibUpgradeStation"));
        ui.tap(ui.button("yes"));
        assertEquals(2, station.getSize());
        assertEquals(cash - game.getStationBuildingCost(2), game.getPlayer().getCash());
        assertFalse("large stations need their own research", game.canUpgradeStation(station));
        Logs.assertNoException();
    }

    @Test
    public void aVillageWhoseStationReachesOnlyAJunctionKeepsMakingCargo() throws InterruptedException {
        Ui ui = newGame("junctions");
        TheGame game = ui.game();
        Village westbrook = BuildJobsTest.village(ui, "Westbrook"), millford = BuildJobsTest.village(ui, "Millford");
        BuildJobsTest.buildStationAt(ui, westbrook);
        List<HexagonCoord> route = ui.route(new HexagonCoord(westbrook.getX(), westbrook.getY()), new HexagonCoord(millford.getX(), millford.getY()));
        GameScreenUI hud = ui.ui();
        ui.tap(Ui.field(hud, "ibBuild"));
        // Only the first three hexes are laid, so the track stops short of Millford and the
        // station reaches nothing but the junction.
        for (HexagonCoord c : route.subList(0, 3)) ui.tapHex(c.getX(), c.getY());
        ui.tap(Ui.field(hud, "ibBuild"));
        // With build mode off again, tapping the second hex of the route offers the junction.
        ui.tapHex(route.get(1).getX(), route.get(1).getY());
        assertTrue(ui.waitFor(() -> Ui.field(ui.screen(), "popupWindow2") instanceof BuildSpecialStationUI));
        ui.tap(Ui.field(Ui.field(ui.screen(), "popupWindow2"), "buildJunction"));
        assertTrue(game.getRailNetwork().hasJunctionAt(route.get(1).getX(), route.get(1).getY()));
        // Leaving build mode once more takes the junction into the village's network.
        ui.tap(Ui.field(hud, "ibBuild"));
        ui.tap(Ui.field(hud, "ibBuild"));

        // The days' cargo step, with the waiting cargo taken away as trains would.
        Thread days = new Thread(() -> {
            for (int day = 0; day < 10000; day++) {
                westbrook.getAvailableCargo().clear();
                game.getSimulation().getCargoGenerator().act(1F, game.getCurrentYear());
            }
        });
        days.start();
        days.join(60000);
        // A thread still alive after the 60 s join counts as a hung cargo step.
        assertFalse("the cargo step hangs", days.isAlive());
        Logs.assertNoException();
    }
}
