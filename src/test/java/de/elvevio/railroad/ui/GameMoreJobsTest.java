/*
 * Drives a game hosted by Robolectric through its HUD to check three gameplay paths. The first
 * hires engineers, spends the science points they earn on junctions, and then builds a goods
 * station at an industry. The second buys rolling stock in the railyard with diamonds, is refused
 * without them, and returns to the same game screen. The third turns grain added to a village into
 * beer. Each test builds its game with the BuildMoreJobsTest and BuildJobsTest helpers, reaches
 * widgets by their private field names through Ui.field, advances time with game.act, and ends by
 * asserting that no exception was logged.
 */
package de.elvevio.railroad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.elvevio.railroad.LRMInventory;
import de.elvevio.railroad.TheGame;
import de.elvevio.railroad.model.Cargo;
import de.elvevio.railroad.model.Science;
import device.Logs;
import device.Ui;

@RunWith(RobolectricTestRunner.class)
public class GameMoreJobsTest {

    @Test
    public void engineersRaiseTheSciencePointsForTheirCostAndASciencePaidWithThemIsResearched() {
        Ui ui = BuildMoreJobsTest.newGame();
        TheGame game = ui.game();
        de.elvevio.railroad.model.Village westbrook = BuildJobsTest.village(ui, "Westbrook");
        BuildJobsTest.buildStationAt(ui, westbrook);
        BuildJobsTest.buildTrack(ui, westbrook, BuildJobsTest.village(ui, "Millford"));
        ui.tap(Ui.field(ui.ui(), "ibResearch"));
        // The research window becomes the screen's popupWindow1, and later taps look it up again
        // there instead of keeping a reference.
        assertTrue(ui.waitFor(() -> Ui.field(ui.screen(), "popupWindow1") instanceof ResearchUI));
        // The assertion after these two taps expects each tap on ibPlus to add one engineer to a
        // start of none.
        ui.tap(Ui.field(Ui.field(ui.screen(), "popupWindow1"), "ibPlus"));
        ui.tap(Ui.field(Ui.field(ui.screen(), "popupWindow1"), "ibPlus"));
        assertEquals(2, game.getPlayer().getEngineers());
        // The points are read before time passes, so the later comparison proves that the
        // engineers raised them.
        int points = game.getPlayer().getSciencePoints();
        // Sixty-two one-day steps run the simulation for about two months, long enough for points
        // to rise and for an engineers cost to be booked.
        for (int day = 0; day < 62; day++) game.act(1f);
        ui.device.run(300);
        assertTrue(game.getPlayer().getSciencePoints() > points);
        // The engineers' wages show as a cash item whose text is the raw word engineers and whose
        // amount is negative.
        assertTrue(game.getPlayer().getCashItems().stream().anyMatch(c -> c.getText().equals("engineers") && c.getAmount() < 0));

        // The window is closed and reopened so that its buy buttons are built again with the
        // points earned meanwhile.
        ui.device.back();
        ui.tap(Ui.field(ui.ui(), "ibResearch"));
        assertTrue(ui.waitFor(() -> Ui.field(ui.screen(), "popupWindow1") instanceof ResearchUI));
        // The button carries no identifier, so it is found through its listener: the listener's
        // class is matched by simple name and its private science field is read reflectively until
        // junctions turns up.
        Button buyJunctions = ui.find(Button.class, b -> {
            for (EventListener l : b.getListeners())
                if (l.getClass().getSimpleName().equals("BuyScienceListener")
                        && ((Science) Ui.field(l, "science")).getId().equals("junctions")) return true;
            return false;
        });
        assertNotNull(buyJunctions);
        ui.tap(buyJunctions);
        // The tap researches the science at once, paid with the points the engineers raised.
        assertTrue(game.getSimulation().hasScience("junctions"));

        // Junctions researched, an industry gets a goods station from its window.
        ui.device.back();
        // get() fails the test if the landscape has no industry landmark with the id Green Farm.
        de.elvevio.railroad.model.Industry farm = game.getLandscape().getIndustryLandmarks().stream()
                .filter(i -> i.getId().equals("Green Farm")).findFirst().get();
        BuildJobsTest.buildStationAt(ui, farm);
        // With junctions researched, the station put on the industry's hex must be a goods
        // station.
        assertTrue(game.getRailNetwork().findStationAt(farm.getX(), farm.getY()).isGoodsStation());
        Logs.assertNoException();
    }

    /** The eye button on the vehicle's picture in the railyard's catalog. */
    private static void details(Ui ui, String vehicle) {
        // peek() returns the last child of the picture's Stack, a Table of buttons on top of the
        // image, and its first child is the eye button that opens the vehicle's details.
        Stack picture = (Stack) ui.image("vehicles/loco_" + vehicle + "_s.jpg").getParent();
        ui.tap(((Table) picture.getChildren().peek()).getChildren().first());
    }

    @Test
    public void theRailyardOfTheHudSellsRollingStockForDiamondsRefusesWithoutAndLeadsBack() {
        Ui ui = BuildMoreJobsTest.newGame();
        LRMInventory inventory = ui.game().getInventory();
        BuildJobsTest.readTutorial(ui);
        ui.tap(Ui.field(ui.ui(), "ibRailyard"));
        assertTrue(ui.waitFor(() -> ui.screen() instanceof RailyardScreen));
        ui.device.run(500);
        // The counts are taken once the railyard has settled, so the buy's effect is measured
        // exactly.
        int vehicles = inventory.countTotalVehicles();
        int diamonds = inventory.getPremiumCurrency();
        details(ui, "lswr_bwt");
        // The first enabled RightImageTextButton in the details view is taken as the buy button.
        ui.tap(ui.find(RightImageTextButton.class, b -> !b.isDisabled()));
        // The vehicle costs three diamonds, so the balance falls by exactly three while the
        // vehicle count grows by one.
        assertEquals(diamonds - 3, inventory.getPremiumCurrency());
        assertEquals(vehicles + 1, inventory.countTotalVehicles());
        // Without diamonds left, the next vehicle's buy button stays disabled.
        details(ui, "elT1589a");
        // The button is tapped whatever its state, and because it is disabled the vehicle count
        // must stay the same.
        ui.tap(ui.find(RightImageTextButton.class, b -> true));
        assertEquals("refused without diamonds", vehicles + 1, inventory.countTotalVehicles());
        ui.tap(Ui.field(ui.ui(), "closeButton"));
        assertTrue(ui.waitFor(() -> ui.screen() instanceof GameScreen));
        // A second visit leads back to the same game screen, not to a disposed one.
        ui.tap(Ui.field(ui.ui(), "ibRailyard"));
        assertTrue(ui.waitFor(() -> ui.screen() instanceof RailyardScreen));
        ui.tap(Ui.field(ui.ui(), "closeButton"));
        assertTrue(ui.waitFor(() -> ui.screen() instanceof GameScreen));
        // The returned GameScreen's private disposed flag must be false, which shows that the same
        // screen instance came back.
        assertFalse(Ui.<Boolean>field(ui.screen(), "disposed"));
        Logs.assertNoException();
    }

    @Test
    public void grainDeliveredToAVillageThatBrewsIsTurnedIntoBeerForTheNetwork() {
        Ui ui = BuildMoreJobsTest.newGame();
        TheGame game = ui.game();
        de.elvevio.railroad.model.Village westbrook = BuildJobsTest.village(ui, "Westbrook"), millford = BuildJobsTest.village(ui, "Millford");
        BuildJobsTest.connect(ui, westbrook, millford);
        // A station full of waiting cargo makes nothing: the cargo that piled up while the
        // track was built is taken away, as a train loading it would.
        millford.getAvailableCargo().clear();
        // what unloading a wagon of grain at Millford does
        game.addProductionMaterialToLandmark(millford, Cargo.Type.grain, 4);
        // Before any day passes, exactly the four units of grain that were added are available.
        assertEquals(4, millford.countAvailableMaterial(Cargo.Type.grain));
        // Days pass one at a time until the player shows any production, with a cap of 400 so a
        // failure still ends.
        for (int day = 0; day < 400 && game.getPlayer().getProduction() == 0; day++) game.act(1f);
        assertTrue(game.getPlayer().getProduction() > 0);
        assertTrue(millford.countAvailableMaterial(Cargo.Type.grain) < 4);
        // Production uses up some of the grain and puts beer with Millford as its source into the
        // village's own cargo.
        assertTrue(millford.getAvailableCargo().stream().anyMatch(c -> c.getType() == Cargo.Type.beer && c.getSource().equals("Millford")));
        Logs.assertNoException();
    }
}
