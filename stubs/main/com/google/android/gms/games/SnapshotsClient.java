/* Stand-in for Google Play services (sign-in, games, snapshots), which cannot be had here; named in README.md. */
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps each account's saved games by name: the data that was committed with its progress and
 * description. A game is opened as a copy; commitAndClose stores it.
 */
public class SnapshotsClient {

    private static final Map<String, Map<String, Snapshot>> SAVED = new ConcurrentHashMap<>();

    private final String accountId;

    SnapshotsClient(String accountId) {
        this.accountId = accountId;
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        /**
         * Never a conflict in this stub, unlike the library, which reports one when saved versions
         * disagree.
         */
        public boolean isConflict() {
            return false;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return null;
        }
    }

    public static class SnapshotConflict {
        public String getConflictId() {
            return null;
        }

        public Snapshot getSnapshot() {
            return null;
        }
    }

    private Map<String, Snapshot> saved() {
        return SAVED.computeIfAbsent(accountId, k -> new ConcurrentHashMap<>());
    }

    /**
     * forceReload is ignored, and the list comes from this process's memory.
     */
    public Task<AnnotatedData<List<SnapshotMetadata>>> load(boolean forceReload) {
        List<SnapshotMetadata> list = new ArrayList<>();
        for (Snapshot snapshot : saved().values()) list.add(snapshot.getMetadata());
        return Task.forResult(new AnnotatedData<>(list));
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
        Snapshot snapshot = saved().get(name);
        if (snapshot == null && !createIfNotFound) {
            return Task.forException(new IllegalArgumentException("no snapshot " + name));
        }
        return Task.forResult(new DataOrConflict<>(snapshot != null ? snapshot.copy()
                : new Snapshot(new SnapshotMetadata(accountId + "/" + name, "", 0), new byte[0])));
    }

    public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata) {
        String id = metadata.getSnapshotId();
        return open(id.substring(id.lastIndexOf('/') + 1), false);
    }

    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        return Task.forResult(new DataOrConflict<>(snapshot));
    }

    /**
     * Kept only in memory under the name after the last slash of the id, and nothing reaches Play
     * Games.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        String id = snapshot.getMetadata().getSnapshotId();
        SnapshotMetadata metadata = new SnapshotMetadata(id, change.getDescription(), change.getProgressValue());
        saved().put(id.substring(id.lastIndexOf('/') + 1), new Snapshot(metadata, snapshot.getSnapshotContents().readFully()));
        return Task.forResult(metadata);
    }
}
