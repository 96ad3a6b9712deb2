/* Stand-in for Google Play services (sign-in, games, snapshots), which cannot be had here; named in README.md. */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class Auth {

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    public static class GoogleSignInApi {

        /**
         * The sign-in screen's answer: an intent that names an account (extra "account") signs that
         * account in; anything else means the player cancelled.
         */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return GoogleSignIn.resultOf(data);
        }
    }
}
