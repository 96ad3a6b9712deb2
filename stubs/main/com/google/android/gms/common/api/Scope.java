/* Stand-in for Google Play services (sign-in, games, snapshots), which cannot be had here; named in README.md. */
package com.google.android.gms.common.api;

public class Scope {

    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
