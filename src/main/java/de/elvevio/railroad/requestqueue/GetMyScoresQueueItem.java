/*
 * Requests one user's score entries from /ws/myscores: params sends the encoded user name and the
 * product id, and onSuccess parses the JSON array with Gson into a list for the success listener.
 */
package de.elvevio.railroad.requestqueue;

import com.google.gson.Gson;

import de.elvevio.railroad.model.LeaderboardEntry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public class GetMyScoresQueueItem extends QueueItem {

    private Gson gson = new Gson();
    private final String accountname;
    private final OnSuccessListener onSuccessListener;
    private final OnFailureListener onFailureListener;

    public GetMyScoresQueueItem(String accountName, OnSuccessListener onSuccessListener, OnFailureListener onFailureListener) {
        this.accountname = accountName;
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
        try {
            // The user name is the only free-text value, so it alone passes through URLEncoder
            // with CHARSET; the product id is appended as a number.
            return "user=" + URLEncoder.encode(accountname, CHARSET)+"&product="+ PRODUCT_ID;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onSuccess(Object result) {
        String body = (String) result;
        LeaderboardEntry[] list = gson.fromJson(body, LeaderboardEntry[].class);
        // The listener receives a fixed-size list view over the parsed array, in the order the
        // entries appear in the body.
        onSuccessListener.onSuccess(Arrays.asList(list));
    }

    @Override
    public String getWebserviceAddress() {
        return "/ws/myscores";
    }
}
