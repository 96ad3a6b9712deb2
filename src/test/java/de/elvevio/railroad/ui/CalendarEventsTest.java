/*
 * Checks month and year events by setting the simulation's date with its setters and then stepping
 * game days one frame at a time. The tests expect a new vehicle to be announced in the ticker,
 * monthly maintenance to be charged, and a negative balance first to warn and then to end the game
 * with a bankruptcy failure. Results are read from the ticker label, the player's cash items and
 * the mission result.
 */
package de.elvevio.railroad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.Calendar;
import java.util.Comparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.elvevio.railroad.TheGame;
import de.elvevio.railroad.model.MissionResult;
import de.elvevio.railroad.model.Player;
import de.elvevio.railroad.model.Simulation;
import de.elvevio.railroad.model.Vehicle;
import device.Logs;
import device.Ui;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventsTest {

    private static String ticker(Ui ui) {
        return ((Label) Ui.field(ui.ui(), "labelTicker")).getText().toString();
    }

    /** Game days, a day a frame, until the month changes. */
    private static void toNextMonth(Ui ui) {
        Simulation simulation = ui.game().getSimulation();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(simulation.getDate());
        int month = day.get(Calendar.MONTH);
        // At most 32 days, which is more than the longest month. The loop also stops if the screen
        // leaves the game, as happens when the game ends.
        for (int i = 0; i < 32 && day.get(Calendar.MONTH) == month && ui.screen() instanceof GameScreen; i++) {
            ui.game().act(1f);
            ui.device.frame();
            day.setTimeInMillis(simulation.getDate());
        }
    }

    @Test
    public void theYearAnnouncesNewVehiclesAndTheMonthsChargeMaintenanceWarnAndEndABankruptCompany() {
        Ui ui = BuildMoreJobsTest.newGame();
        TheGame game = ui.game();
        Simulation simulation = game.getSimulation();
        Player player = game.getPlayer();
        // The last day of the year before a vehicle of the catalog enters service.
        Vehicle next = game.getInventory().getRollingStock(true).stream().filter(v -> v.getStartYear() > game.getCurrentYear())
                .min(Comparator.comparingInt(Vehicle::getStartYear)).get();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(simulation.getDate());
        day.set(next.getStartYear() - 1, Calendar.DECEMBER, 31);
        simulation.setDate(day.getTimeInMillis());
        // The end date is set a year later, beyond the months this test steps through.
        day.add(Calendar.YEAR, 1);
        simulation.setEndDate(day.getTime());
        // what the trains' runs of the month added up to
        simulation.setMaintenanceCostMonth(120);
        int cash = player.getCash();

        toNextMonth(ui);
        assertTrue(ticker(ui).contains(next.getId()));
        assertTrue(ticker(ui).contains(ui.text("maintenance_cost_month").replace("§c", "120")));
        assertEquals(cash - 120, player.getCash());
        assertTrue(player.getCashItems().stream().anyMatch(c -> c.getText().equals("maintenance") && c.getAmount() == -120));

        // Below nine tenths of the bankruptcy line a month warns; below the line the next one ends the game.
        player.addCash(-player.getCash() - 950, "test");
        toNextMonth(ui);
        assertTrue(ticker(ui).contains(ui.text("bankruptcy_warning").replace("§v", "-1000")));
        assertTrue(ui.screen() instanceof GameScreen);
        // Another 100 takes the balance to -1050, below the line, so the next month ends the game.
        player.addCash(-100, "test");
        toNextMonth(ui);
        assertTrue(ui.waitFor(() -> ui.screen() instanceof MenuScreen));
        MissionResult result = Ui.field(ui.ui(), "missionResult");
        assertFalse(result.success);
        assertEquals("failure_reason_bankruptcy", result.failureReason);
        Logs.assertNoException();
    }
}
