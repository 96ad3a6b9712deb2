/*
 * Requests the entries of one named leaderboard, capped by max, from /ws/leaderboard and hands the
 * Gson-parsed JSON array to the success listener as a list.
 */
package de.elvevio.railroad.requestqueue;

import com.google.gson.Gson;

import de.elvevio.railroad.model.LeaderboardEntry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public class GetLeaderboardQueueItem extends QueueItem {

    private final Gson gson = new Gson();
    private final String leaderboard;
    private final int max;
    private final OnSuccessListener onSuccessListener;
    private final OnFailureListener onFailureListener;

    public interface OnSuccessListener {
        void onSuccess(List<LeaderboardEntry> myScores);
    }

    public interface OnFailureListener {
        void onFailure(String error);
    }

    public GetLeaderboardQueueItem(String leaderboard, int max, OnSuccessListener onSuccessListener, OnFailureListener onFailureListener) {
        this.leaderboard = leaderboard;
        this.max = max;
        this.onSuccessListener = onSuccessListener;
        this.onFailureListener = onFailureListener;
    }

    @Override
    public String params() {
        try {
            // The leaderboard name is encoded with CHARSET, so "top ten" becomes "top+ten"; max
            // and the product id are numbers and need no encoding.
            return "leaderboard=" + URLEncoder.encode(this.leaderboard, CHARSET) +
                    "&max=" + this.max +
                    "&product=" + PRODUCT_ID;
        } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException can only come from an unknown charset name, so it is
            // wrapped as an unchecked IllegalStateException instead of being declared on params.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onSuccess(Object result) {
        String body = (String) result;
        LeaderboardEntry[] list = gson.fromJson(body, LeaderboardEntry[].class);
        // The list keeps the order of the JSON array and is fixed-size, because Arrays.asList only
        // wraps the array.
        onSuccessListener.onSuccess(Arrays.asList(list));
    }

    @Override
    public String getWebserviceAddress() {
        return "/ws/leaderboard";
    }
}
