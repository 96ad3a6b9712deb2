/*
 * Holds one process-wide GameHelper, created on the first call; later calls return that same
 * instance and ignore their activity and clients arguments.
 */
package de.elvevio.android.railroadmanager;

import android.app.Activity;

import com.google.example.games.basegameutils.GameHelper;

public class GameHelperWrapper {
    private static GameHelper gameHelper;

    public static GameHelper getGameHelper(Activity activity, int clients) {
        if(gameHelper == null) {
            gameHelper = new GameHelper(activity, clients);
        }
        return gameHelper;
    }
}
