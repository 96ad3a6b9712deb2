/*
 * Queues profile requests (create, update and fetch) onto an account server client owned by each
 * instance. No method returns a value, so results reach the caller only through the success and
 * failure listeners passed in.
 */
package de.elvevio.railroad;

import de.elvevio.railroad.payment.AccountServerClient;
import de.elvevio.railroad.requestqueue.CreateProfileQueueItem;
import de.elvevio.railroad.requestqueue.GetProfileQueueItem;
import de.elvevio.railroad.requestqueue.UpdateProfileQueueItem;

public class UserProfileService {

    private final AccountServerClient client;

    public UserProfileService() {
        this.client = new AccountServerClient();
    }

    /**
     * Create and update send the same five fields; only the queued item type and the listener
     * types differ.
     */
    public void createProfile(String uniqueUserId, String playername, String playeremail, String playerpassword, String selectedCountryCode, CreateProfileQueueItem.OnSuccessListener onSuccessListener, CreateProfileQueueItem.OnFailureListener onFailureListener) {
        client.addQueueItem(new CreateProfileQueueItem(uniqueUserId, playername, playeremail, playerpassword, selectedCountryCode, onSuccessListener, onFailureListener));
    }

    public void updateProfile(String uniqueUserId, String playername, String playeremail, String playerpassword, String selectedCountryCode, UpdateProfileQueueItem.OnSuccessListener onSuccessListener, UpdateProfileQueueItem.OnFailureListener onFailureListener) {
        client.addQueueItem(new UpdateProfileQueueItem(uniqueUserId, playername, playeremail, playerpassword, selectedCountryCode, onSuccessListener, onFailureListener));

    }

    /**
     * The request item receives the email before the password, the reverse of this method's
     * parameter order.
     */
    public void getProfile(String playerpassword, String playeremail, int limit, GetProfileQueueItem.OnSuccessListener onSuccessListener, GetProfileQueueItem.OnFailureListener onFailureListener) {
        client.addQueueItem(new GetProfileQueueItem(playeremail, playerpassword, limit, onSuccessListener, onFailureListener));

    }
}
