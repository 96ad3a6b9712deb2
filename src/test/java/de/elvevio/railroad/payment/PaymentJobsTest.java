/*
 * Drives the diamond shop end to end under Robolectric and asserts what the inventory was
 * credited. Most tests open the shop from the menu, tap an option tile and then let the store, ad
 * or sign-in service answer. The billing, rewarded-ad and achievement classes used here expose
 * hooks such as completePurchase and makeAvailable, so a test decides when and how that service
 * replies. Each test ends by checking that no exception was logged.
 */
package de.elvevio.railroad.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import de.elvevio.android.railroadmanager.R;
import de.elvevio.railroad.LRMInventory;
import de.elvevio.railroad.model.Achievement;
import device.Logs;
import device.Ui;
import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    /**
     * Opens the shop from the main menu and gives it 500 ms of device time, so its tiles exist
     * before a test looks for them.
     */
    private static Ui getDiamonds() {
        Ui ui = Ui.menu();
        ui.tap(Ui.field(ui.ui(), "getDiamondsButton"));
        ui.device.run(500);
        return ui;
    }

    /**
     * Matches a tile whose user object is an instance of the option class and, when an article
     * code is given, carries that code. The code check casts to PaymentOption, so an article is
     * only passed for option classes of that type; with a null article, any tile of the class
     * matches.
     */
    private static Button tile(Ui ui, Class<?> option, String article) {
        return ui.find(Button.class, b -> option.isInstance(b.getUserObject())
                && (article == null || article.equals(((PaymentOption) b.getUserObject()).getElvevioArticleCode())));
    }

    @Test
    public void theOptionsShowTheirStorePricesAndAPackShowsItsContentBeforeThePurchase() {
        Ui ui = getDiamonds();
        // The price label does not show at once, so the test waits for it instead of asserting
        // right away.
        assertTrue(ui.waitFor(() -> ui.label("€1.99") != null));
        // Tapping a pack first shows its content; only the purchase button in that view starts the
        // buy.
        ui.tap(tile(ui, GIAP2Option.class, "starter"));
        assertTrue(ui.waitFor(() -> ui.find(TextButton.class, b -> b.getText().toString().startsWith(ui.text("purchase"))) != null));
        ui.tap(ui.find(TextButton.class, b -> b.getText().toString().startsWith(ui.text("purchase"))));
        ui.device.run(1000);
        // The inventory starts with 3 diamonds, as the unpaid check in the next test also asserts.
        // The starter pack therefore adds a second BayCV and no diamonds.
        assertEquals(3, ui.game().getInventory().getPremiumCurrency());
        assertEquals(2, ui.game().getInventory().findVehicle("BayCV").getCount());
        Logs.assertNoException();
    }

    @Test
    public void aPlayPurchaseCreditsOnlyWhenTheStoreCompletesItWithAGenuineOrderId() {
        Ui ui = getDiamonds();
        LRMInventory inventory = ui.game().getInventory();
        ui.tap(tile(ui, GIAP2Option.class, "diamondpack100"));
        ui.device.run(1000);
        // Tapping the tile only starts the store flow; until the store reports a completed
        // purchase, the count stays at its starting 3.
        assertEquals("unpaid: nothing credited", 3, inventory.getPremiumCurrency());

        BillingClient.completePurchase("diamondpack100", "XYZ.1234");
        ui.device.run(1000);
        // A completion carrying the order id XYZ.1234 is not accepted, and nothing is credited.
        assertEquals("suspicious order id", 3, inventory.getPremiumCurrency());

        BillingClient.completePurchase("diamondpack100", "GPA.1300-0000-0000-00001");
        // The accepted order adds 60 diamonds, so 3 becomes 63.
        assertTrue(ui.waitFor(() -> inventory.getPremiumCurrency() == 63));
        // Each purchase that the store reports is credited once, also when the next one arrives.
        BillingClient.completePurchase("diamondpack200", "GPA.3300-0000-0000-00002");
        assertTrue(ui.waitFor(() -> inventory.getPremiumCurrency() == 63 + 125));
        BillingClient.completePurchase("starter", "GPA.3300-0000-0000-00003");
        assertTrue(ui.waitFor(() -> inventory.findVehicle("BayCV").getCount() == 3));
        // The starter completion also brings KPEV_C3 to 7, which the assertion expresses as 5
        // after subtracting 2.
        assertEquals(5, inventory.findVehicle("KPEV_C3").getCount() - 2);
        ui.device.run(1000);
        // After another second the total is still 3 + 60 + 125 = 188. So no completion was
        // credited twice, and the starter pack added no diamonds.
        assertEquals(3 + 60 + 125, inventory.getPremiumCurrency());
        // The credited purchase is also reported to the game server under its transaction id.
        assertTrue(ui.waitFor(() -> GameServer.notifications().stream().anyMatch(n -> "GPA.1300-0000-0000-00001".equals(n.get("transaction")))));
        Logs.assertNoException();
    }

    @Test
    public void aRewardedAdCreditsItsFractionOfADiamondOnlyWhenOneIsAvailable() {
        Ui ui = getDiamonds();
        LRMInventory inventory = ui.game().getInventory();
        ui.tap(tile(ui, RewardedAdPaymentOption.class, null));
        ui.device.run(300);
        // With no ad loaded, the tile opens an alert with the no_ad_available text instead of
        // crediting anything.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ui.device.activity().getString(R.string.no_ad_available), shadowOf(dialog).getMessage());
        dialog.dismiss();

        RewardedAd.makeAvailable(1, "diamond");
        ui.tap(tile(ui, RewardedAdPaymentOption.class, null));
        // One watched ad gives half a diamond, kept as a fraction, and leaves the whole count at
        // 3.
        assertTrue(ui.waitFor(() -> inventory.getDiamondFractions() == 0.5));
        assertEquals(3, inventory.getPremiumCurrency());
        RewardedAd.makeAvailable(1, "diamond");
        ui.tap(tile(ui, RewardedAdPaymentOption.class, null));
        // The second half completes a diamond: the count goes from 3 to 4 and the fraction falls
        // back to 0.
        assertTrue(ui.waitFor(() -> inventory.getPremiumCurrency() == 4));
        assertEquals(0, inventory.getDiamondFractions(), 0.001);
        Logs.assertNoException();
    }

    @Test
    public void theDailyFreeDiamondIsGivenOnceADay() {
        Ui ui = getDiamonds();
        LRMInventory inventory = ui.game().getInventory();
        ui.tap(tile(ui, DailyFreePaymentOption.class, null));
        // The free diamond takes the count from 3 to 4.
        assertTrue(ui.waitFor(() -> inventory.getPremiumCurrency() == 4));
        ui.device.run(1000);
        // Once it has been used, the daily tile is gone from the shop, so tile() finds nothing.
        assertEquals("no second diamond today", null, tile(ui, DailyFreePaymentOption.class, null));
        assertEquals(4, inventory.getPremiumCurrency());
        Logs.assertNoException();
    }

    @Test
    public void signingInRestoresANewerCloudSaveShowsTheAchievementsAndSigningOutEnds() throws Exception {
        Ui ui = Ui.menu();
        LRMInventory inventory = ui.game().getInventory();
        // The cloud copy is the inventory's own serialized form with only diamonds and score
        // changed, so a restore can be recognised by those two fields.
        JSONObject cloud = new JSONObject(inventory.serialize(null));
        cloud.put("player.diamonds", 42);
        cloud.put("player.score", 5000);

        ui.tap(ui.image("ui/button_google_signin.png"));
        ShadowActivity activity = shadowOf(ui.device.activity());
        // Sign-in starts an activity for a result. The test answers it as the sign-in screen
        // would, with RESULT_OK and an account extra.
        Intent signIn = activity.getNextStartedActivityForResult().intent;
        activity.receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, "player@example"));
        assertTrue(ui.game().getPlatformSpecifics().getGameServices().isSignedIn());
        // A cloud save sent with score 5000 replaces the local inventory, so the diamonds become
        // 42 and the lifetime score becomes 5000.
        ui.game().getPlatformSpecifics().getGameServices().sendInventoryToCloud(cloud.toString(), 5000);
        assertTrue(ui.waitFor(() -> inventory.getPremiumCurrency() == 42));
        assertEquals(5000, inventory.getLifetimeScore());

        ui.game().getPlatformSpecifics().getGameServices().unlockAchievement(Achievement.Type.TUTORIAL_FINISHED);
        // The unlock is recorded in the achievements client's UNLOCKED map, under the signed-in
        // account and the game's id for this achievement.
        assertTrue(com.google.android.gms.games.AchievementsClient.UNLOCKED.get("player@example").contains("CgkIm-DoqtUBEAIQsAE"));
        // What the trophy button calls: the games service's achievements are shown.
        ui.game().getPlatformSpecifics().getGameServices().showAchievements();
        boolean shown = false;
        // Drains every activity started so far and looks for the achievements view among them,
        // since other activities may have been started before it.
        for (Intent i = activity.getNextStartedActivity(); i != null; i = activity.getNextStartedActivity())
            shown |= "com.google.android.gms.games.SHOW_ACHIEVEMENTS".equals(i.getAction());
        assertTrue(shown);

        ui.game().getPlatformSpecifics().getGameServices().signOut();
        assertTrue(!ui.game().getPlatformSpecifics().getGameServices().isSignedIn());
        Logs.assertNoException();
    }
}
