/* Stand-in for Google Play services (sign-in, games, snapshots), which cannot be had here; named in README.md. */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {

    private long progressValue;
    private String description;

    public static class Builder {
        private final SnapshotMetadataChange change = new SnapshotMetadataChange();

        public Builder setProgressValue(long progressValue) {
            change.progressValue = progressValue;
            return this;
        }

        public Builder setDescription(String description) {
            change.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return change;
        }
    }

    /**
     * Without setProgressValue this gives 0 in this stub, unlike Play Games services, which gives
     * null when the value is unchanged.
     */
    public long getProgressValue() {
        return progressValue;
    }

    public String getDescription() {
        return description;
    }
}
