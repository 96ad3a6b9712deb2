/*
 * Defines the contract a game-services backend fulfils: sign-in state, leaderboard scores,
 * achievements, shop, ads and syncing an inventory string with a cloud copy. Callers are expected
 * to poll tick and isSignInStatusChanged regularly. StringProvider and TimestampProvider are
 * single-method callbacks, so results can arrive asynchronously instead of as return values.
 */
package de.elvevio.socialgaming;

import de.elvevio.railroad.LeaderboardManager;
import de.elvevio.railroad.model.Achievement;

public interface IGameServices {

    boolean isSignedIn();

    String getUserId_2();

    void submitScore(String leaderboardId, long score);

    /**
     * The default body is empty, so onEntry is never called unless an implementation overrides
     * this; the same holds for getMyLeaderboardEntry.
     */
    default void getTopLeaderboardEntry(String leaderboardId, LeaderboardManager.OnLeaderboardEntry onEntry) {
    }

    default void getMyLeaderboardEntry(String leaderboardId, LeaderboardManager.OnLeaderboardEntry onEntry) {
    }

    void showLeaderboards();

    void unlockAchievement(Achievement.Type achievementType);

    void setAchievementValue(Achievement.Type achievementType, int value);

    void showAchievements();

    void gotoShop();

    void signIn();

    void signOut();

    boolean canShowAds();

    void tick();

    /**
     * @return true if sign-in status changed from last check
     */
    boolean isSignInStatusChanged();

    /**
     * The result is delivered through stringProvider rather than returned; the int timestamp is
     * compared by the implementation, and loadInventoryIfEqual decides the tie case.
     */
    void loadInventoryFromCloudIfNewer(StringProvider stringProvider, int currentInventoryTimestamp, boolean loadInventoryIfEqual);

    void sendInventoryToCloud(String json, int timestamp);

    String name();

    interface StringProvider {
        void provideString(String str);
    }

    interface TimestampProvider {
        void provideTimestamp(long timestamp);
    }
}
