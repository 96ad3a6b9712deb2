/*
 * Checks the main menu on a Robolectric device: the background swipe, the first-run welcome and
 * data notice, and the rating and update prompts that open the store through an Android view
 * intent. It also covers starting campaign and free games, buying a map with diamonds, and the
 * back key climbing menu modes before it finishes the activity. The static helpers open a menu at
 * a set lifetime score, give MenuUI its type, and find buttons by the ChosenMission,
 * PreparedMission or Landscape object stored as their user object. Widgets and modes are read from
 * private fields by name, and every test except the back-key one ends by asserting that no
 * exception was logged.
 */
package de.elvevio.railroad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.elvevio.railroad.LRMInventory;
import de.elvevio.railroad.model.ChosenMission;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.PreparedMission;
import device.Logs;
import device.Ui;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    /** The main menu of a player with that lifetime score, who declined to rate the game. */
    private static Ui menuAtScore(int score) {
        // The score is saved before switchToMenu so that the rebuilt menu reads it, and a rating
        // prompt shown at that score is answered no so that it cannot cover later taps.
        Ui ui = Ui.menu();
        ui.game().getInventory().saveLifetimeScore(score);
        ui.lrmGame().switchToMenu();
        ui.device.run(500);
        if (ui.label(ui.text("please_rate")) != null) ui.tap(ui.button("no"));
        return ui;
    }

    private static MenuUI menuUI(Ui ui) {
        // ui.ui() is generic, so this helper fixes its result to MenuUI for field lookups.
        return ui.ui();
    }

    private static Button missionButton(Ui ui, String missionId) {
        // Returns the first button whose ChosenMission user object has the given mission id, or
        // null if there is none.
        return ui.find(Button.class, b -> b.getUserObject() instanceof ChosenMission
                && ((ChosenMission) b.getUserObject()).getMissionId().equals(missionId));
    }

    private static void startPreparedMission(Ui ui) {
        // Taps the first button that holds a PreparedMission, and that tap starts the mission.
        ui.tap(ui.find(Button.class, b -> b.getUserObject() instanceof PreparedMission));
    }

    @Test
    public void aSwipeChangesTheMenusBackground() {
        Ui ui = menuAtScore(4000);
        // currentBgIndex starts at zero, a leftward swipe from x 900 to x 200 moves it to one, and
        // the opposite swipe moves it back to zero.
        assertEquals(0, (int) Ui.field(menuUI(ui), "currentBgIndex"));
        ui.device.swipe(900, 300, 200, 320, 6);
        ui.device.run(300);
        assertEquals(1, (int) Ui.field(menuUI(ui), "currentBgIndex"));
        ui.device.swipe(200, 300, 900, 320, 6);
        ui.device.run(300);
        assertEquals(0, (int) Ui.field(menuUI(ui), "currentBgIndex"));
        // The menu rebuilt for another of its screens and back still takes the swipe.
        ui.tap(Ui.field(menuUI(ui), "campaignButton"));
        ui.device.back();
        ui.device.run(300);
        ui.device.swipe(900, 300, 200, 320, 6);
        ui.device.run(300);
        assertEquals(1, (int) Ui.field(menuUI(ui), "currentBgIndex"));
        Logs.assertNoException();
    }

    @Test
    public void theFirstRunsWelcomeStartsTheCampaignAndTheDataNoticeFollows() {
        // A fresh Ui with no stored state shows the welcome dialog, and its okay icon starts the
        // campaign.
        Ui ui = new Ui();
        assertTrue(ui.waitFor(() -> ui.screen() instanceof MenuScreen && ui.image("ui/icon_okay.png") != null));
        ui.tap(ui.image("ui/icon_okay.png"));
        assertTrue(ui.waitFor(() -> ui.screen() instanceof GameScreen && ui.game().getMission() != null));
        // The mission that starts must be the first entry of the inventory's campaign.
        assertEquals(ui.game().getInventory().getCampaign().get(0).getMission(), ui.game().getMission().getId());
        // A second okay dialog appears in the game and is closed before back returns to the menu,
        // where the data notice waits and okay removes it.
        assertTrue(ui.waitFor(() -> ui.image("ui/icon_okay.png") != null));
        ui.tap(ui.image("ui/icon_okay.png"));
        ui.device.back();
        assertTrue(ui.waitFor(() -> ui.screen() instanceof MenuScreen && ui.label(ui.text("data_hint")) != null));
        ui.tap(ui.button("okay"));
        assertNull(ui.label(ui.text("data_hint")));
        Logs.assertNoException();
    }

    @Test
    public void aPlayerWhoReachedANewLevelIsAskedToRateTheGame() {
        Ui ui = Ui.menu();
        // A lifetime score of 2500 puts the player on a new level, so switching to the menu raises
        // the rating question.
        ui.game().getInventory().saveLifetimeScore(2500);
        ui.lrmGame().switchToMenu();
        assertTrue(ui.waitFor(() -> ui.label(ui.text("please_rate")) != null));
        ui.tap(ui.button("yes"));
        // The activity's shadow records the intent that the yes answer started, and it must be a
        // view action aimed at the store page.
        Intent store = shadowOf(ui.device.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("play.google.com"));
        Logs.assertNoException();
    }

    @Test
    public void aMinimumVersionAboveTheAppsAsksToUpdate() {
        Ui ui = Ui.menu();
        Properties settings = new Properties();
        // A minimum version far above the app's own makes the menu ask for an update once these
        // properties are passed to onSettingsLoaded directly.
        settings.setProperty("minVersionOnAndroid", "999999");
        menuUI(ui).onSettingsLoaded(settings);
        assertTrue(ui.waitFor(() -> ui.label(ui.text("update_available")) != null));
        ui.tap(ui.button("yes"));
        assertTrue(shadowOf(ui.device.activity()).getNextStartedActivity().getDataString().contains("play.google.com"));
        Logs.assertNoException();
    }

    @Test
    public void aCampaignStarterStartsItsMission() {
        Ui ui = Ui.menu();
        ui.tap(Ui.field(menuUI(ui), "campaignButton"));
        // While the tutorial is unfinished, no button is offered for the tutorial2 starter, so the
        // lookup returns null.
        assertNull("later starters are locked", ui.find(Button.class, b -> b.getUserObject() instanceof PreparedMission
                && ((PreparedMission) b.getUserObject()).getMissionId().equals("tutorial2")));
        // The first offered starter is the tutorial, which opens on the riverlandwest landscape.
        startPreparedMission(ui);
        assertTrue(ui.waitFor(() -> ui.screen() instanceof GameScreen));
        assertEquals("tutorial", ui.game().getMission().getId());
        assertEquals("riverlandwest", ui.game().getLandscape().getId());
        Logs.assertNoException();
    }

    @Test
    public void aFreeGameStartsOnAChosenMapAndAMatchingSavedGameIsOfferedToContinue() {
        Ui ui = menuAtScore(40000);
        ui.tap(Ui.field(menuUI(ui), "newGameButton"));
        ui.tap(ui.find(Button.class, b -> b.getUserObject() instanceof Landscape && ((Landscape) b.getUserObject()).getId().equals("riverland")));
        ui.tap(missionButton(ui, "choose_start_year"));
        startPreparedMission(ui);
        assertTrue(ui.waitFor(() -> ui.screen() instanceof GameScreen && ui.game().getMission() != null));
        assertEquals("choose_start_year", ui.game().getMission().getId());
        // A second of play followed by back leaves a saved game for this map and mission, and the
        // second round looks for it.
        ui.device.run(1000);
        ui.device.back();
        assertTrue(ui.waitFor(() -> ui.screen() instanceof MenuScreen));
        ui.device.run(500);

        ui.tap(Ui.field(menuUI(ui), "newGameButton"));
        ui.tap(ui.find(Button.class, b -> b.getUserObject() instanceof Landscape && ((Landscape) b.getUserObject()).getId().equals("riverland")));
        ui.tap(missionButton(ui, "choose_start_year"));
        startPreparedMission(ui);
        // Choosing the same map and mission again asks whether to continue the saved game, and yes
        // loads it.
        assertTrue(ui.waitFor(() -> ui.label(ui.text("saved_game_exists")) != null));
        ui.tap(ui.button("yes"));
        assertTrue(ui.waitFor(() -> ui.screen() instanceof GameScreen && ui.game().getMission() != null));
        assertEquals("choose_start_year", ui.game().getMission().getId());
        Logs.assertNoException();
    }

    @Test
    public void aMapIsBoughtWithDiamondsAtItsDiscountAndRefusedWithoutEnough() {
        Ui ui = menuAtScore(40000);
        LRMInventory inventory = ui.game().getInventory();
        ui.tap(Ui.field(menuUI(ui), "newGameButton"));
        Button sunvalley = ui.find(Button.class, b -> b.getUserObject() instanceof Landscape && ((Landscape) b.getUserObject()).getId().equals("sunvalley"));
        ui.tap(sunvalley);
        // Without diamonds, the sunvalley buy button shows the discounted price of 8 and stays
        // disabled.
        assertTrue(ui.waitFor(() -> ui.find(Button.class, b -> b.isDisabled() && b instanceof com.badlogic.gdx.scenes.scene2d.ui.TextButton
                && ((com.badlogic.gdx.scenes.scene2d.ui.TextButton) b).getText().toString().equals(ui.text("buy_for") + " 8Æ")) != null));

        // Ten diamonds are added, and switchToMenu rebuilds the menu so that the buy button is
        // built again with the new balance.
        inventory.addPremiumCurrency(10);
        ui.lrmGame().switchToMenu();
        ui.device.run(300);
        ui.tap(Ui.field(menuUI(ui), "newGameButton"));
        ui.tap(ui.find(Button.class, b -> b.getUserObject() instanceof Landscape && ((Landscape) b.getUserObject()).getId().equals("sunvalley")));
        ui.tap(ui.find(com.badlogic.gdx.scenes.scene2d.ui.TextButton.class, b -> b.getText().toString().equals(ui.text("buy_for") + " 8Æ")));
        assertTrue(ui.waitFor(() -> inventory.getInstalledLandscapeIds().contains("sunvalley")));
        // The player had 3 diamonds before the 10 were added, so paying 8 leaves 13 - 8 = 5.
        assertEquals(13 - 8, inventory.getPremiumCurrency());
        Logs.assertNoException();
    }

    @Test
    public void theBackKeyGoesUpOneLevelThenLeavesTheApp() {
        Ui ui = Ui.menu();
        ui.tap(Ui.field(menuUI(ui), "campaignButton"));
        // mode names the menu's current view, and the campaign button sets it to
        // CHOOSE_CAMPAIGNSTARTER.
        assertEquals("CHOOSE_CAMPAIGNSTARTER", Ui.field(menuUI(ui), "mode").toString());
        ui.device.back();
        ui.device.run(300);
        assertEquals("MAIN", Ui.field(menuUI(ui), "mode").toString());
        // The first back only returns to MAIN, and only a back pressed from MAIN finishes the
        // activity.
        assertFalse(ui.device.activity().isFinishing());
        ui.device.back();
        ui.device.run(300);
        assertTrue(ui.device.activity().isFinishing());
    }
}
