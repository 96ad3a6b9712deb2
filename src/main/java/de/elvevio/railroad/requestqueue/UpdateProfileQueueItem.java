/*
 * Updates a profile at /ws/update from key, account name, avatar, activation key and email, and
 * turns the JSON reply into at most one listener call. An "error" field goes to the failure
 * listener. A reply echoing the requested account name passes registration key, id and name to the
 * success listener, and anything else reports "unknown".
 */
package de.elvevio.railroad.requestqueue;

import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class UpdateProfileQueueItem extends QueueItem {

    private final String key;
    private final String accountname;
    private final String avatarImage;
    private final String activationKey;
    private final String email;
    private final OnSuccessListener onSuccessListener;
    private final OnFailureListener onFailureListener;

    public interface OnSuccessListener {
        void onSuccess(String registrationKey, int id, String accountname);
    }

    public interface OnFailureListener {
        void onFailure(String error);
    }

    public UpdateProfileQueueItem(String key, String accountname, String avatarImage, String activationKey, String email, OnSuccessListener onSuccessListener, OnFailureListener onFailureListener) {
        this.key = key;
        this.accountname = accountname;
        this.avatarImage = avatarImage;
        this.activationKey = activationKey;
        this.email = email;
        this.onSuccessListener = onSuccessListener;
        this.onFailureListener = onFailureListener;
    }

    @Override
    public String params() {
        // The query starts with the literal userId 0 and has no product parameter; the five
        // strings are URL-encoded, so '&', '=' or spaces inside them cannot change how the
        // parameters split.
        return "userId="+0+
                "&key="+ URLEncoder.encode(this.key)+
                "&accountName="+ URLEncoder.encode(this.accountname)+
                "&avatarImage="+ URLEncoder.encode(this.avatarImage)+
                "&email="+ URLEncoder.encode(this.email)+
                "&activationKey="+ URLEncoder.encode(this.activationKey);
    }

    @Override
    public String getWebserviceAddress() {
        return "/ws/update";
    }

    @Override
    public void onSuccess(Object result) {
        try {
            String body = (String) result;
            JSONObject jsonObject = new JSONObject(body);
            // A missing or JSON-null "error" gives the null default, so only an actual error value
            // ends here with the failure listener.
            String errorValue = jsonObject.optString("error", null);
            if (errorValue != null) {
                String error = jsonObject.getString("error");
                onFailureListener.onFailure(error);
                return;
            }

            String accountNameValue = jsonObject.optString("accountname", null);
            // StringUtils.equals treats two nulls as equal, so any other name in the reply, or
            // none at all, falls through to "unknown".
            if (StringUtils.equals(this.accountname, accountNameValue)) {
                String registrationKey = jsonObject.getString("registrationKey");
                int id = jsonObject.getInt("id");
                onSuccessListener.onSuccess(registrationKey, id, jsonObject.getString("accountname"));
                return;
            }

            onFailureListener.onFailure("unknown");
        } catch (Throwable t) {
            // Errors while reading the reply, such as a JSONException for a missing "id" or a body
            // that is not a String, are rethrown unchanged without being declared, so neither
            // listener is called.
            sneakyThrow(t);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
