/* Stand-in for Google Play services (sign-in, games, snapshots), which cannot be had here; named in README.md. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

public class Drive {

    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
}
