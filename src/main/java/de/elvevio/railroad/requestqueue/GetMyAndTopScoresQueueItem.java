/*
 * Sends a user name and a leaderboard name to /ws/myandtop and passes the Gson-parsed JSON array
 * of entries to the success listener as a list.
 */
package de.elvevio.railroad.requestqueue;

import com.google.gson.Gson;

import de.elvevio.railroad.model.LeaderboardEntry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public class GetMyAndTopScoresQueueItem extends QueueItem {

    private final String leaderboard;
    /**
     * Created once in the constructor and reused for every onSuccess call on this item.
     */
    private Gson gson;
    private final String accountname;
    private final OnSuccessListener onSuccessListener;
    private final OnFailureListener onFailureListener;

    public interface OnSuccessListener {
        void onSuccess(List<LeaderboardEntry> myScores);
    }

    public interface OnFailureListener {
        void onFailure(String error);
    }

    public GetMyAndTopScoresQueueItem(String accountname, String leaderboard, OnSuccessListener onSuccessListener, OnFailureListener onFailureListener) {
        this.leaderboard = leaderboard;
        this.gson = new Gson();
        this.accountname = accountname;
        this.onSuccessListener = onSuccessListener;
        this.onFailureListener = onFailureListener;

    }

    @Override
    public String params() {
        try {
            // Both user and leaderboard are encoded with CHARSET, so a name such as "Jo & Al" goes
            // out as "Jo+%26+Al" and stays one parameter value.
            return "user=" + URLEncoder.encode(this.accountname, CHARSET) +
                    "&leaderboard=" + URLEncoder.encode(this.leaderboard, CHARSET)+
                    "&product=" + PRODUCT_ID;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onSuccess(Object result) {
        String body = (String) result;
        // A body that is not a JSON array of entry objects makes Gson throw, and the exception
        // leaves onSuccess without any listener call.
        LeaderboardEntry[] list = gson.fromJson(body, LeaderboardEntry[].class);
        onSuccessListener.onSuccess(Arrays.asList(list));
    }

    @Override
    public String getWebserviceAddress() {
        return "/ws/myandtop";
    }
}
