package de.elvevio.railroad.requestqueue;

/**
 * A request to a web service. Subclasses supply the address and the parameters
 * and may handle the response in #onSuccess.
 */
public abstract class QueueItem {

    /**
     * Most items here send this as the product parameter.
     */
    protected static final int PRODUCT_ID = 6;

    protected static final String CHARSET = "utf-8";

    public abstract String params();

    /**
     * By default the response is ignored, as it is for scores and tracking.
     */
    public void onSuccess(Object body) {
    }

    protected boolean mustWait = false;

    public boolean isMustWait() {
        return this.mustWait;
    }

    public abstract String getWebserviceAddress();
}
