/*
 * Tests menu flows that depend on stored player data: continuing and then deleting a saved game,
 * creating a custom map with diamonds and playing it, and the credits with their web and mail
 * links. menuWithSavedGame plays into the campaign's first mission and backs out, which leaves the
 * riverlandwest saved game that the first test uses. Buttons are found by the command, generator
 * settings or mission object set as their user object. Intents started by taps are read back
 * through the activity's Robolectric shadow.
 */
package de.elvevio.railroad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.elvevio.railroad.LRMInventory;
import de.elvevio.railroad.LandscapeGenerator;
import de.elvevio.railroad.model.DeleteSavedGameCommand;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.LoadSavedGameCommand;
import de.elvevio.railroad.model.PreparedMission;
import device.Logs;
import device.Ui;

@RunWith(RobolectricTestRunner.class)
public class MenuMoreJobsTest {

    /** A returning player who has a saved game of the campaign's first mission. */
    private static Ui menuWithSavedGame() {
        // The mission is started from the campaign, its okay dialog is closed, and a second of
        // play passes before back, so a saved game exists when the menu returns.
        Ui ui = Ui.menu();
        ui.game().getInventory().saveLifetimeScore(1500);
        ui.tap(Ui.field(ui.ui(), "campaignButton"));
        ui.tap(ui.find(Button.class, b -> b.getUserObject() instanceof PreparedMission));
        assertTrue(ui.waitFor(() -> ui.screen() instanceof GameScreen && ui.image("ui/icon_okay.png") != null));
        ui.tap(ui.image("ui/icon_okay.png"));
        ui.device.run(1000);
        ui.device.back();
        assertTrue(ui.waitFor(() -> ui.screen() instanceof MenuScreen));
        ui.device.run(300);
        return ui;
    }

    @Test
    public void aSavedGameIsContinuedAndAnotherDeletedAfterTheQuestion() {
        Ui ui = menuWithSavedGame();
        LRMInventory inventory = ui.game().getInventory();
        // Saved games are kept per landscape, and the key for the campaign's map is
        // per_landscape.riverlandwest.
        assertTrue(inventory.hasSavedGame("per_landscape.riverlandwest"));
        ui.tap(Ui.field(ui.ui(), "continueGameButton"));
        // The continue view offers load and delete commands as button user objects, and the load
        // command resumes the tutorial.
        ui.tap(ui.find(Button.class, b -> b.getUserObject() instanceof LoadSavedGameCommand));
        assertTrue(ui.waitFor(() -> ui.screen() instanceof GameScreen && ui.game().getMission() != null));
        assertEquals("tutorial", ui.game().getMission().getId());
        ui.device.run(500);
        // An okay dialog may show again on resuming, so it is tapped only if it is present.
        if (ui.image("ui/icon_okay.png") != null) ui.tap(ui.image("ui/icon_okay.png"));
        ui.device.back();
        assertTrue(ui.waitFor(() -> ui.screen() instanceof MenuScreen));
        ui.device.run(300);

        ui.tap(Ui.field(ui.ui(), "continueGameButton"));
        // Delete first asks for confirmation, and the saved game is gone only after yes.
        ui.tap(ui.find(Button.class, b -> b.getUserObject() instanceof DeleteSavedGameCommand));
        assertTrue(ui.waitFor(() -> ui.label(ui.text("really_delete_savedgame")) != null));
        ui.tap(ui.button("yes"));
        assertTrue(ui.waitFor(() -> !inventory.hasSavedGame("per_landscape.riverlandwest")));
        Logs.assertNoException();
    }

    @Test
    public void aMapIsCreatedForFiveDiamondsFromLevelFiveAndCanBePlayed() {
        Ui ui = Ui.menu();
        LRMInventory inventory = ui.game().getInventory();
        // A lifetime score of 9000 reaches the level that the map creator needs, and the five
        // diamonds added pay for the map.
        inventory.saveLifetimeScore(9000);
        inventory.addPremiumCurrency(5);
        ui.lrmGame().switchToMenu();
        ui.device.run(500);
        if (ui.label(ui.text("please_rate")) != null) ui.tap(ui.button("no"));
        ui.tap(Ui.field(ui.ui(), "newGameButton"));
        ui.tap(ui.find(Button.class, b -> b.getUserObject() instanceof LandscapeGenerator.Settings));
        ui.find(TextField.class, t -> true).setText("Testland");
        // A wide map: the ratio slider holds ten times the ratio.
        ui.find(Slider.class, sl -> sl.getMaxValue() == 20).setValue(17);
        // The price label is buy_for followed by a space, the price, another space and the diamond
        // sign.
        ui.tap(ui.find(TextButton.class, b -> b.getText().toString().equals(ui.text("buy_for") + " 5 Æ")));
        // waitFor polls until some installed landscape id resolves through findCustomLandscape,
        // which marks the new map.
        assertTrue(ui.waitFor(() -> inventory.getInstalledLandscapeIds().stream().anyMatch(id -> inventory.findCustomLandscape(id) != null)));
        // Five diamonds were added and five spent, so the 3 left are the balance the player
        // started with.
        assertEquals(3, inventory.getPremiumCurrency());
        String id = inventory.getInstalledLandscapeIds().stream().filter(i -> inventory.findCustomLandscape(i) != null).findFirst().get();
        assertEquals("Testland", inventory.findCustomLandscape(id).getName());
        // The slider value of 17 stands for a ratio of 1.7, so the width is 12 / 1.7 = 7.06,
        // rounded to 7.
        assertEquals(Math.round(12 / 1.7f), inventory.findCustomLandscape(id).getWidth());
        // Once created, the map is offered as a PreparedMission on its landscape id, and tapping
        // it starts a game there.
        assertTrue(ui.waitFor(() -> ui.find(Button.class, b -> b.getUserObject() instanceof PreparedMission
                && ((PreparedMission) b.getUserObject()).getLandscapeId().equals(id)) != null));
        ui.tap(ui.find(Button.class, b -> b.getUserObject() instanceof PreparedMission
                && ((PreparedMission) b.getUserObject()).getLandscapeId().equals(id)));
        assertTrue(ui.waitFor(() -> ui.screen() instanceof GameScreen && ui.game().getLandscape() != null));
        assertEquals(id, ui.game().getLandscape().getId());
        Logs.assertNoException();
    }

    @Test
    public void theCreditsShowTheUserIdAndTheirLinksOpenWebsiteAndMail() {
        Ui ui = Ui.menu();
        ui.tap(Ui.field(ui.ui(), "infoButton"));
        // The credits window shows the player's unique user id as a label.
        assertTrue(ui.waitFor(() -> ui.label(ui.game().getInventory().getUniqueUserId()) != null));
        ui.tap(ui.find(TextButton.class, b -> b.getText().toString().equals("Facebook")));
        Intent web = shadowOf(ui.device.activity()).getNextStartedActivity();
        assertEquals("https://railgame.example/facebook", web.getDataString());
        ui.tap(ui.image("ui/mail.png"));
        Intent mail = shadowOf(ui.device.activity()).getNextStartedActivity();
        // The mail icon starts a chooser intent that wraps the actual mailto intent as its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent sendTo = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sendTo.getDataString().startsWith("mailto:"));
        Logs.assertNoException();
    }
}
