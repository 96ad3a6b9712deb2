/* Stand-in for Google Play services (sign-in, games, snapshots), which cannot be had here; named in README.md. */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {

    private final String snapshotId;
    private final String description;
    private final long progressValue;

    public SnapshotMetadata(String snapshotId, String description, long progressValue) {
        this.snapshotId = snapshotId;
        this.description = description;
        this.progressValue = progressValue;
    }

    public String getSnapshotId() {
        return snapshotId;
    }

    public String getDescription() {
        return description;
    }

    public long getProgressValue() {
        return progressValue;
    }
}
