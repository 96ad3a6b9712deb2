/*
 * Fetches entries from /ws/leaders with only the product id as parameter, parses the String body
 * as a JSON array with Gson and hands it to the success listener as a list.
 */
package de.elvevio.railroad.requestqueue;

import com.google.gson.Gson;

import de.elvevio.railroad.model.LeaderboardEntry;

import java.util.Arrays;
import java.util.List;

public class GetLeaderScoresQueueItem extends QueueItem {

    private Gson gson = new Gson();
    private final OnSuccessListener onSuccessListener;
    private final OnFailureListener onFailureListener;

    public GetLeaderScoresQueueItem(OnSuccessListener onSuccessListener, OnFailureListener onFailureListener) {
        this.onSuccessListener = onSuccessListener;
        this.onFailureListener = onFailureListener;
    }

    public interface OnSuccessListener {
        void onSuccess(List<LeaderboardEntry> myScores);
    }

    public interface OnFailureListener {
        void onFailure(String error);
    }

    @Override
    public String params() {
        return "product="+PRODUCT_ID;
    }

    @Override
    public void onSuccess(Object result) {
        String body = (String) result;
        LeaderboardEntry[] list = gson.fromJson(body, LeaderboardEntry[].class);
        // Arrays.asList wraps the parsed array without copying, so the listener gets a fixed-size
        // list that rejects add and remove.
        onSuccessListener.onSuccess(Arrays.asList(list));
    }

    @Override
    public String getWebserviceAddress() {
        return "/ws/leaders";
    }
}
