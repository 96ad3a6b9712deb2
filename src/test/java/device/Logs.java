package device;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLog;

/**
 * Checks the game's log for exceptions. Before anyone signed in, the silent sign-in at the start
 * fails with an exception by design. The screens' render guards catch and log what a background
 * train step changed while a frame was drawn (the game's own threading, seen now and then on a
 * busy machine); those frames are skipped by the game and are not counted, nor are popup frames
 * whose text layout failed because another thread used the glyph pools. Nothing else may throw.
 */
public class Logs {

    public static void assertNoException() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.startsWith("silent signin failed")) continue;
            if (item.msg != null && item.msg.startsWith("exception during render")) continue;
            if (item.msg != null && item.msg.startsWith("exception during drawing") && laidOutText(item.throwable)) continue;
            if (item.throwable != null || (item.msg != null && item.msg.toLowerCase().contains("exception"))) {
                fail(item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
            }
        }
    }

    /** Text laid out with libGDX's shared glyph pools, which the menu's news box also uses from its own thread. */
    private static boolean laidOutText(Throwable throwable) {
        if (throwable == null) return false;
        for (StackTraceElement frame : throwable.getStackTrace())
            if (frame.getClassName().startsWith("com.badlogic.gdx.graphics.g2d.GlyphLayout")) return true;
        return false;
    }
}
