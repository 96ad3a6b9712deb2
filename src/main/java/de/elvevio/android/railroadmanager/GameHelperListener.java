/*
 * Listener type adding sign-in success and failure callbacks to GameHelper's listener.
 */
package de.elvevio.android.railroadmanager;

import com.google.example.games.basegameutils.GameHelper;

public interface GameHelperListener extends GameHelper.GameHelperListener {
    void onSignInSucceeded();
    void onSignInFailed();
}
