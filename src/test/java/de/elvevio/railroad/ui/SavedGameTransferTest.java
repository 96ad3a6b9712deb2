/*
 * Checks the share of a saved game and its import at the next start. The tutorial is opened and
 * the info popup's share button is tapped, which must start an ACTION_CREATE_DOCUMENT request. The
 * test answers with a cache file, reads the JSON that was written there, and copies it to external
 * storage as usergame.json. The activity then goes through pause, stop and destroy. A returning
 * player's new run must list an "import" save. The tutorial's own per-landscape slot is deleted
 * through the continue dialog, and loading "import" must bring back the tutorial mission on its
 * landscape.
 */
package de.elvevio.railroad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import de.elvevio.railroad.model.DeleteSavedGameCommand;
import de.elvevio.railroad.model.LoadSavedGameCommand;
import device.Logs;
import device.Ui;

@RunWith(RobolectricTestRunner.class)
public class SavedGameTransferTest {

    @Test
    public void aGameSharedFromItsInfoIsExportedToADocumentAndImportedAsAUserGameAtTheNextStart() throws Exception {
        Ui ui = BuildJobsTest.tutorial();
        ui.game().getInventory().saveLifetimeScore(1500);
        ui.tap(Ui.field(ui.ui(), "ibInfo"));
        assertTrue(ui.waitFor(() -> Ui.field(ui.screen(), "popupWindow1") instanceof InfoUI));
        ui.tap(ui.button("share"));
        ShadowActivity activity = shadowOf(ui.device.activity());
        // The game started this intent expecting a result. Nothing is written until receiveResult
        // answers it.
        Intent create = activity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File document = new File(RuntimeEnvironment.getApplication().getCacheDir(), "usergame_export.json");
        // The answer is RESULT_OK with the file's URI as data, as a user picking a document would
        // send. The read on the next line relies on the export being finished when receiveResult
        // returns.
        activity.receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        String json = new String(Files.readAllBytes(document.toPath()), StandardCharsets.UTF_8);
        assertTrue(json.contains("saved.export.landscape"));

        // What the game exports, it imports as it is.
        Files.copy(document.toPath(), new File(Environment.getExternalStorageDirectory(), "usergame.json").toPath());
        // The full lifecycle runs down here, so the next Ui begins like a fresh process of the
        // game.
        ui.device.controller().pause().stop().destroy();
        // A returning player skips the welcome and data notices, so the menu comes up directly.
        Ui next = new Ui(true);
        assertTrue(next.waitFor(() -> next.screen() instanceof MenuScreen));
        assertTrue(next.game().getInventory().hasSavedGame("import"));
        next.device.run(500);
        // With the tutorial's own save deleted, the imported game alone is behind the continue button.
        next.tap(Ui.field(next.ui(), "continueGameButton"));
        // The delete button is found by its command's slot rather than by text, because each saved
        // game row carries its command as the user object.
        next.tap(next.find(Button.class, b -> b.getUserObject() instanceof DeleteSavedGameCommand
                && ((DeleteSavedGameCommand) b.getUserObject()).getSlot().equals("per_landscape.riverlandwest")));
        assertTrue(next.waitFor(() -> next.label(next.text("really_delete_savedgame")) != null));
        next.tap(next.button("yes"));
        assertTrue(next.waitFor(() -> !next.game().getInventory().hasSavedGame("per_landscape.riverlandwest")));
        // Back closes the saved game list. The continue button must still be on a stage, because
        // the import save remains after the deletion.
        next.device.back();
        next.device.run(300);
        Actor continueGame = Ui.field(next.ui(), "continueGameButton");
        assertNotNull(continueGame.getStage());
        next.tap(continueGame);
        next.tap(next.find(Button.class, b -> b.getUserObject() instanceof LoadSavedGameCommand
                && ((LoadSavedGameCommand) b.getUserObject()).getSlot().equals("import")));
        // The wait includes a non-null mission, since the screen can switch before loading has
        // finished.
        assertTrue(next.waitFor(() -> next.screen() instanceof GameScreen && next.game().getMission() != null));
        assertEquals("tutorial", next.game().getMission().getId());
        assertEquals("riverlandwest", next.game().getLandscape().getId());
        Logs.assertNoException();
    }
}
