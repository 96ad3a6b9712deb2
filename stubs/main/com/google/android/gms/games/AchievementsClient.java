/* Stand-in for Google Play services (sign-in, games, snapshots), which cannot be had here; named in README.md. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps each account's unlocked achievements and the steps of its incremental ones.
 */
public class AchievementsClient {

    public static final Map<String, Set<String>> UNLOCKED = new ConcurrentHashMap<>();
    public static final Map<String, Map<String, Integer>> STEPS = new ConcurrentHashMap<>();

    private final String accountId;

    AchievementsClient(String accountId) {
        this.accountId = accountId;
    }

    public void unlock(String achievementId) {
        UNLOCKED.computeIfAbsent(accountId, k -> ConcurrentHashMap.newKeySet()).add(achievementId);
    }

    public void setSteps(String achievementId, int steps) {
        STEPS.computeIfAbsent(accountId, k -> new ConcurrentHashMap<>()).merge(achievementId, steps, Math::max);
    }

    public Task<Intent> getAchievementsIntent() {
        return Task.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}
