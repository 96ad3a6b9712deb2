/*
 * Logs through libGDX when an application exists, otherwise prints only the message, without the
 * tag, to standard output.
 */
package de.elvevio.tools;

import com.badlogic.gdx.Gdx;

public class Logger {
    public static void log(String tag, String msg) {
        if (Gdx.app != null) {
            Gdx.app.log(tag, msg);
        } else {
            System.out.println(msg);
        }
    }
}
