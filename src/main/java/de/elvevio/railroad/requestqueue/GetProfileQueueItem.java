/*
 * Looks up a profile at /ws/user by user id, key and account name, then turns the JSON reply into
 * at most one listener call. An "error" field goes to the failure listener. A reply naming the
 * requested account passes registration key, id and name to the success listener, and any other
 * object reports "unknown". A null or empty body ends the call without invoking either listener.
 */
package de.elvevio.railroad.requestqueue;

import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class GetProfileQueueItem extends QueueItem {

    private final String accountname;
    private final String key;
    private final int userId;
    private final OnSuccessListener onSuccessListener;
    private final OnFailureListener onFailureListener;

    public interface OnSuccessListener {
        void onSuccess(String registrationKey, int id, String accountname);
    }

    public interface OnFailureListener {
        void onFailure(String error);
    }

    public GetProfileQueueItem(String accountname, String key, int userId, OnSuccessListener onSuccessListener, OnFailureListener onFailureListener) {
        this.accountname = accountname;
        this.key = key;
        this.userId = userId;
        this.onSuccessListener = onSuccessListener;
        this.onFailureListener = onFailureListener;
    }

    @Override
    public String params() {
        // userId and the product id are numbers and go in raw; key and account name are
        // URL-encoded, so '&' or '=' inside them stays within their values.
        return "userId="+this.userId+
                "&product="+PRODUCT_ID+
                "&key="+ URLEncoder.encode(this.key)+
                "&user="+ URLEncoder.encode(this.accountname);
    }

    @Override
    public String getWebserviceAddress() {
        return "/ws/user";
    }

    @Override
    public void onSuccess(Object result) {
        try {
            String body = (String) result;
            if (body != null && !body.isEmpty()) {
                JSONObject jsonObject = new JSONObject(body);
                String errorValue = jsonObject.optString("error", null);
                if (errorValue != null) {
                    String error = jsonObject.getString("error");
                    onFailureListener.onFailure(error);
                    return;
                }

                String accountNameValue = jsonObject.optString("accountname", null);
                // A reply for a different account name is not treated as success, so the caller
                // only learns the id and key for the name it asked about.
                if (StringUtils.equals(this.accountname, accountNameValue)) {
                    String registrationKey = jsonObject.getString("registrationKey");
                    int id = jsonObject.getInt("id");
                    onSuccessListener.onSuccess(registrationKey, id, jsonObject.getString("accountname"));
                    return;
                }

                onFailureListener.onFailure("unknown");
            }
        } catch (Throwable t) {
            sneakyThrow(t);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
