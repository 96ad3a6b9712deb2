/*
 * Queues one tracking record per currency change onto an account server client created for each
 * instance. Each record holds the user id, a description, the change, the resulting balance and
 * the version code fixed at construction.
 */
package de.elvevio.railroad;

import de.elvevio.railroad.payment.AccountServerClient;
import de.elvevio.railroad.requestqueue.TrackingQueueItem;

public class TrackingService {

    private final AccountServerClient client;
    private final int versionCode;

    public TrackingService(int versionCode) {
        this.versionCode = versionCode;
        this.client = new AccountServerClient();
    }

    public void addToTracking(String uniqueUserId, String description, int diamondChange, int totalDiamonds) {
        client.addQueueItem(new TrackingQueueItem(uniqueUserId, description, diamondChange, totalDiamonds, versionCode));
    }

}
