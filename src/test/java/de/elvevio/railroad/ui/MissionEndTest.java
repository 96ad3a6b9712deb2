/*
 * Plays a short mission to its end and follows the score from the game to the menu and on to the
 * leaderboards. The company name is saved first, and the test waits for the inventory to hold a
 * user access key. Then the turbo mission is started on riverlandwest and two villages are joined
 * by a station and track. Days pass until the game hands over to the menu, whose missionResult
 * must be a success with a positive score, shown on screen and then listed next to the company
 * name in capitals.
 */
package de.elvevio.railroad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.elvevio.railroad.TheGame;
import de.elvevio.railroad.model.MissionResult;
import de.elvevio.railroad.model.Village;
import device.Logs;
import device.Ui;

@RunWith(RobolectricTestRunner.class)
public class MissionEndTest {

    @Test
    public void aMissionWonAtItsEndIsScoredShownAndReachesTheLeaderboards() {
        Ui ui = Ui.menu();
        TheGame game = ui.game();
        ui.tap(Ui.field(ui.ui(), "companyButton"));
        ui.find(TextField.class, t -> true).setText("Fast Freight");
        ui.find(Slider.class, s -> s.getMaxValue() == 17).setValue(4);
        ui.tap(ui.button("save"));
        // The save is awaited until the inventory holds an access key.
        assertTrue(ui.waitFor(() -> game.getInventory().getUserAccessKey() != null));

        game.startNew("riverlandwest", "turbo");
        // startNew prepares the model, and switchToGame then opens its screen as a new game.
        ui.lrmGame().switchToGame(BaseGameUI.UIIntent.NEW_GAME, null);
        assertTrue(ui.waitFor(() -> ui.screen() instanceof GameScreen));
        ui.device.run(1000);
        Village westbrook = BuildJobsTest.village(ui, "Westbrook"), millford = BuildJobsTest.village(ui, "Millford");
        BuildJobsTest.buildStationAt(ui, westbrook);
        BuildJobsTest.buildTrack(ui, westbrook, millford);
        assertEquals(2, game.getRailNetwork().getConnectedVillageStations());

        // Two years of the game pass, a day a frame.
        for (int day = 0; day < 800 && ui.screen() instanceof GameScreen; day++) {
            // A frame after each day lets the screens react, so the loop stops as soon as the menu
            // replaces the game, with 800 days as the limit.
            game.act(1f);
            ui.device.frame();
        }
        assertTrue(ui.waitFor(() -> ui.screen() instanceof MenuScreen));
        MissionResult result = Ui.field(ui.ui(), "missionResult");
        assertTrue(result.success);
        assertTrue(result.score > 0);
        assertEquals("MISSION_RESULT", Ui.field(ui.ui(), "mode").toString());
        assertTrue(ui.waitFor(() -> ui.label(Integer.toString(result.score)) != null));

        ui.device.back();
        ui.tap(Ui.field(ui.ui(), "leaderboardsButton"));
        // The leaderboards list the company name in capitals together with the score.
        assertTrue(ui.waitFor(() -> ui.label("FAST FREIGHT") != null && ui.label(Integer.toString(result.score)) != null));
        Logs.assertNoException();
    }
}
