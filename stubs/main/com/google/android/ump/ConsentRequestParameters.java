/* Stand-in for the User Messaging Platform (consent), which cannot be had here; named in README.md. */
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
