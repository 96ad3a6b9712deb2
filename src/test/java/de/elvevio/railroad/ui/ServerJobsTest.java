/*
 * Runs a returning player's menu against the test GameServer for three server-backed features: the
 * company profile, the news box and bonus codes. Server data is seeded first through createProfile
 * or registerCode. The menu is then driven, and results are checked both in the local LRMInventory
 * and on the server. saveCompany fills the libGDX company editor. enterCode works the Android
 * dialog behind the bonus code tile, found through ShadowDialog. Server answers arrive
 * asynchronously, so checks either wait on a condition or run fixed device time before comparing.
 */
package de.elvevio.railroad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.elvevio.android.railroadmanager.R;
import de.elvevio.railroad.LRMInventory;
import de.elvevio.railroad.model.NewsInfo;
import de.elvevio.railroad.payment.BonusCodePaymentOption;
import de.elvevio.tools.ServerSettings;
import device.Logs;
import device.Ui;
import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * A null name leaves the text field as it is, so only the logo changes. The logo slider is
     * picked by its maximum value, and the first visible slider with that maximum is the one set.
     */
    private static void saveCompany(Ui ui, String name, int logo) {
        if (name != null) ui.find(TextField.class, t -> true).setText(name);
        ui.find(Slider.class, s -> s.getMaxValue() == 17).setValue(logo);
        ui.tap(ui.button("save"));
    }

    @Test
    public void myCompanyIsCreatedThenChangedAndATakenNameIsRefused() {
        Ui ui = Ui.menu();
        LRMInventory inventory = ui.game().getInventory();
        // The clash is seeded under the upper-case name, while the player types mixed case. The
        // refusal shows that names are compared after the upper-casing also seen in "ACME RAIL".
        GameServer.createProfile("RIVAL RAIL", "another-account");
        ui.tap(Ui.field(ui.ui(), "companyButton"));
        saveCompany(ui, "Rival Rail", 2);
        assertTrue(ui.waitFor(() -> ui.label("name taken") != null));
        // A null access key shows that no profile was created for the player.
        assertEquals(null, inventory.getUserAccessKey());

        saveCompany(ui, "Acme Rail", 3);
        // Both the name and the access key are waited for, because they are set only once the
        // server has answered.
        assertTrue(ui.waitFor(() -> "ACME RAIL".equals(inventory.getCompanyName()) && inventory.getUserAccessKey() != null));
        assertEquals(3, inventory.getLogoId());
        assertEquals("3", GameServer.profileLogo("ACME RAIL"));

        // A tap on the shown company name reopens the editor.
        ui.tap(ui.label("ACME RAIL"));
        saveCompany(ui, null, 5);
        assertTrue(ui.waitFor(() -> inventory.getLogoId() == 5));
        assertEquals("ACME RAIL", inventory.getCompanyName());
        assertEquals("5", GameServer.profileLogo("ACME RAIL"));
        Logs.assertNoException();
    }

    @Test
    public void theServersNewsShowInTheMenusNewsBox() {
        Ui ui = Ui.menu();
        // News are fetched once a process; each try builds the menu as a process's first.
        boolean loaded = false;
        // Each attempt clears the static ServerSettings and rebuilds the menu, so the news are
        // fetched as in a new process. Up to three attempts are made, each waiting up to ten
        // seconds.
        for (int attempt = 0; attempt < 3 && !loaded; attempt++) {
            Ui.setStatic(ServerSettings.class, "settings", null);
            ui.lrmGame().switchToMenu();
            // The list is read after switchToMenu, because the rebuild replaces the menu's UI
            // object.
            List<NewsInfo> news = Ui.field(ui.ui(), "newsRotation");
            loaded = ui.device.runUntil(() -> news.stream().anyMatch(n -> n.getText() != null && n.getText().contains("Sun Valley is now in the shop.")), 10000);
        }
        assertTrue(loaded);
        // The server's news and the settings' banner stay in the rotation when the menu is rebuilt.
        ui.tap(Ui.field(ui.ui(), "campaignButton"));
        ui.device.back();
        ui.device.run(300);
        List<NewsInfo> news = Ui.field(ui.ui(), "newsRotation");
        // This is the banner from the settings, recognised by its target.
        assertTrue(news.stream().anyMatch(n -> "https://railgame.example/news".equals(n.getTarget())));
        assertTrue(news.stream().anyMatch(n -> n.getText() != null && n.getText().contains("Sun Valley is now in the shop.")));
        // A tap on a text news shows the next one; a banner or the top list links elsewhere, so
        // there the player waits the ten seconds until the box turns on by itself. The box rests
        // beside the left cog.
        assertTrue(ui.device.runUntil(() -> {
            if (ui.label("Sun Valley is now in the shop.") != null) return true;
            com.badlogic.gdx.scenes.scene2d.Actor box = Ui.field(ui.ui(), "stackNewsBox");
            if (box != null && box.getStage() != null && box.getY() == 0) {
                assertTrue(box.getX() > 0);
                if (box.getUserObject() == null || "".equals(box.getUserObject())) ui.tap(box);
            }
            return false;
        }, 150000));
        assertNotNull(ui.label("Sun Valley is now in the shop."));
        Logs.assertNoException();
    }

    @Test
    public void anUnknownOrEmptyBonusCodeIsRefusedAndARegisteredOneCredits() {
        Ui ui = Ui.menu();
        LRMInventory inventory = ui.game().getInventory();
        int diamonds = inventory.getPremiumCurrency();
        ui.tap(Ui.field(ui.ui(), "getDiamondsButton"));

        // An unknown code and an empty one each get two seconds for the server's reply, and the
        // diamond count must stay the same.
        enterCode(ui, "NOSUCHCODE");
        ui.device.run(2000);
        assertEquals(diamonds, inventory.getPremiumCurrency());
        enterCode(ui, "");
        ui.device.run(2000);
        assertEquals(diamonds, inventory.getPremiumCurrency());

        // Once the code is registered for 7 diamonds, entering it must raise the count by exactly
        // 7.
        GameServer.registerCode("RAILFAN", 7, "");
        enterCode(ui, "RAILFAN");
        assertTrue(ui.waitFor(() -> inventory.getPremiumCurrency() == diamonds + 7));
        Logs.assertNoException();
    }

    private static void enterCode(Ui ui, String code) {
        // The tile is recognised by the BonusCodePaymentOption in its user object.
        Button tile = ui.find(Button.class, b -> b.getUserObject() instanceof BonusCodePaymentOption);
        ui.tap(tile);
        // One frame lets the Android dialog open before it is fetched as the latest dialog.
        ui.device.frame();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.input)).setText(code);
        dialog.findViewById(R.id.okay).performClick();
        ui.device.run(300);
    }
}
