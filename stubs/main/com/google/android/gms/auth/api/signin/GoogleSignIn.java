/* Stand-in for Google Play services (sign-in, games, snapshots), which cannot be had here; named in README.md. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;

/**
 * Keeps the account that signed in last on this device: none until the sign-in screen's result
 * names one.
 */
public class GoogleSignIn {

    public static final String EXTRA_ACCOUNT = "account";
    static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static GoogleSignInResult resultOf(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (id == null || id.isEmpty()) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, ""));
        }
        lastSignedInAccount = new GoogleSignInAccount(id, id);
        return new GoogleSignInResult(lastSignedInAccount, new Status(0, "signed in"));
    }
}
