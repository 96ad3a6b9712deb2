/*
 * Holds one tracked event: the user, the event name, a value, a running total and the app version
 * code. equals and hashCode use all five fields, so two records match only when every field
 * matches. Both methods dereference username and event, so either being null makes them throw
 * NullPointerException.
 */
package de.elvevio.railroad.model;

public class Tracking {

	private String username;
    private String event;
    private int value;
    private int total;
    private final int versionCode;

    public Tracking(String username, String event, int value, int total, int versionCode) {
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

        Tracking tracking = (Tracking) o;

        if (value != tracking.value) return false;
        if (total != tracking.total) return false;
        if (versionCode != tracking.versionCode) return false;
        if (!username.equals(tracking.username)) return false;
        return event.equals(tracking.event);
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual multiplier 31; any field added to equals must be
        // added here too, or equal objects could hash differently.
        int result = username.hashCode();
        result = 31 * result + event.hashCode();
        result = 31 * result + value;
        result = 31 * result + total;
        result = 31 * result + versionCode;
        return result;
    }

    public String getEvent() {
		return event;
	}
    
    public int getTotal() {
		return total;
	}
    
    public String getUsername() {
		return username;
	}
    
    public int getValue() {
		return value;
	}
    
    public int getVersionCode() {
		return versionCode;
	}
}
