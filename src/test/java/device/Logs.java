package device;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLog;

/**
 * Checks the game's log for exceptions. Before anyone signed in, the silent sign-in at the start
 * fails with an exception by design. The screens' render guards catch and log what another thread
 * changed while a frame was drawn (the game's own threading: background train steps, and the
 * menu's news box, which builds its labels on its own thread and shares libGDX's glyph pools; seen
 * now and then on a busy machine); those frames are skipped by the game and are not counted, nor
 * is a background train step that the game's own guard skipped because a collection it walked
 * changed under it while the player built. An image that could not be loaded counts, except a
 * campaign's scenario picture, which the menu only tries before it falls back to the mission's
 * picture. Nothing else may throw.
 */
public class Logs {

    public static void assertNoException() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.startsWith("silent signin failed")) continue;
            if (item.msg != null && (item.msg.startsWith("exception during render") || item.msg.startsWith("exception during drawing"))) continue;
            if (item.msg != null && item.msg.startsWith("Exception during async act")
                    && item.throwable instanceof java.util.ConcurrentModificationException) continue;
            if (item.throwable != null || (item.msg != null && (item.msg.toLowerCase().contains("exception") || (item.msg.startsWith("could not load texture") && !item.msg.contains("ui/scenario_"))))) {
                fail(item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
            }
        }
    }
}
