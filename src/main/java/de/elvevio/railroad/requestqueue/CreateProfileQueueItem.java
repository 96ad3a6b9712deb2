/*
 * Registers a new profile by sending a form-encoded query to /ws/create and turning the JSON reply
 * into at most one listener call. A reply with an "error" field goes to the failure listener with
 * that text. A reply whose "accountname" matches the requested one passes registration key, id and
 * name to the success listener. Any other reply reports "unknown".
 */
package de.elvevio.railroad.requestqueue;

import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CreateProfileQueueItem extends QueueItem {

    private final String accountname;
    private final String avatarImage;
    private String deviceId;
    private final String gameStoreKey;
    private final String email;
    private final OnSuccessListener onSuccessListener;
    private final OnFailureListener onFailureListener;

    public interface OnSuccessListener {
        void onSuccess(String registrationKey, int id, String accountname);
    }

    public interface OnFailureListener {
        void onFailure(String error);
    }

    public CreateProfileQueueItem(String accountname, String avatarImage, String deviceId, String gameStoreKey, String email, OnSuccessListener onSuccessListener, OnFailureListener onFailureListener) {
        this.accountname = accountname;
        this.avatarImage = avatarImage;
        this.deviceId = deviceId;
        this.gameStoreKey = gameStoreKey;
        this.email = email;
        this.onSuccessListener = onSuccessListener;
        this.onFailureListener = onFailureListener;
    }

    @Override
    public String params() {
        // Account name, avatar, email and store key are URL-encoded, so a name like "a&b" goes out
        // as "a%26b" and cannot start a new parameter; the product id and deviceId are appended as
        // they are.
        return "product="+PRODUCT_ID+
                "&username=" + URLEncoder.encode(this.accountname) +
                "&deviceId=" + this.deviceId +
                "&avatarImage=" + URLEncoder.encode(this.avatarImage) +
                "&email=" + URLEncoder.encode(this.email) +
                "&activationKey=" + URLEncoder.encode(this.gameStoreKey);
    }

    @Override
    public String getWebserviceAddress() {
        return "/ws/create";
    }

    @Override
    public void onSuccess(Object result) {

        try {
            String body = (String) result;
            JSONObject jsonObject = new JSONObject(body);

            // optString with a null default yields null when "error" is absent or JSON null, so
            // only a real error value takes the failure branch.
            String errorValue = jsonObject.optString("error", null);
            if(errorValue != null) {
                String error = jsonObject.getString("error");
                onFailureListener.onFailure(error);
                return;
            }

            String accountNameValue = jsonObject.optString("accountname", null);
            // StringUtils.equals is null-safe, so a reply without "accountname" matches only if
            // the requested name was null too.
            if(StringUtils.equals(this.accountname, accountNameValue)) {
                String registrationKey = jsonObject.getString("registrationKey");
                int id = jsonObject.getInt("id");
                onSuccessListener.onSuccess(registrationKey, id, jsonObject.getString("accountname"));
                return;
            }

            onFailureListener.onFailure("unknown");

        } catch (Throwable t) {
            // Any Throwable is rethrown unchanged and undeclared, such as a JSONException from
            // getInt on a missing "id" or a ClassCastException for a non-String result, so no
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
