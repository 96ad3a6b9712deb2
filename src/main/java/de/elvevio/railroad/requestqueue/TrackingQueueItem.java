/*
 * Holds one tracked event (user, event name, value, total, app version code) and turns it into an
 * "f=track" request for /ws/track. The request carries a checksum over the numeric fields and the
 * length of the user name. equals and hashCode compare all five fields, so two items built from
 * the same values are interchangeable in hash-based collections.
 */
package de.elvevio.railroad.requestqueue;

import de.elvevio.tools.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TrackingQueueItem extends QueueItem {

    private String username;
    private String event;
    private int value;
    private int total;
    private final int versionCode;

    public TrackingQueueItem(String username, String event, int value, int total, int versionCode) {

        this.username = username;
        this.event = event;
        this.value = value;
        this.total = total;
        this.versionCode = versionCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrackingQueueItem that = (TrackingQueueItem) o;

        if (value != that.value) return false;
        if (total != that.total) return false;
        if (versionCode != that.versionCode) return false;
        if (!username.equals(that.username)) return false;
        return event.equals(that.event);

    }

    @Override
    public int hashCode() {
        // Fields are folded with the usual 31 multiplier: user "a" (97) and event "b" (98) with
        // value 2, total 5 and version 7 give 3105, 96257, 2983972 and finally 92503139; larger
        // values wrap around int silently.
        int result = username.hashCode();
        result = 31 * result + event.hashCode();
        result = 31 * result + value;
        result = 31 * result + total;
        result = 31 * result + versionCode;
        return result;
    }

    public String getUsername() {
        return username;
    }

    public String getEvent() {
        return event;
    }

    public int getValue() {
        return value;
    }

    public int getTotal() {
        return total;
    }

    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String params() {
        try {
            // Only the two strings need encoding; the checksum uses this.username's raw length, so
            // a name "a b" counts 3 even though it is sent as "a+b".
            final CharSequence userName = URLEncoder.encode(this.username, CHARSET);
            final String eventName = URLEncoder.encode(this.event, CHARSET);
            final int eventValue = this.value;
            final int total = this.total;
            final int version_code = this.versionCode;

            String params = "f=track" +
                    "&user=" +  userName +
                    "&product=" + PRODUCT_ID +
                    "&event=" + eventName +
                    "&value=" + eventValue +
                    "&total=" + total +
                    "&version=" + versionCode +
                    "&checksum="+ Util.checksum(eventValue, version_code, total, this.username.length());
            return params;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getWebserviceAddress() {
        return "/ws/track";
    }
}
