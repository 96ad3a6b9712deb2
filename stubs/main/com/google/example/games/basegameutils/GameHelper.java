/* Stand-in for the games sample's GameHelper (basegameutils), which is not served anywhere; named in README.md. */
package com.google.example.games.basegameutils;

import android.app.Activity;

public class GameHelper {

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    public GameHelper(Activity activity, int clientsToUse) {
    }
}
