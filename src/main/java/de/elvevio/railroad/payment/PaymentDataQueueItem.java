/*
 * Holds the details of one purchase as a request-queue item and turns them into a form-style query
 * for a notify web service. The constructor fixes all ten values and the getters only read them
 * back. params() builds the query string and getWebserviceAddress() gives the path it belongs to;
 * both override QueueItem.
 */
package de.elvevio.railroad.payment;

import de.elvevio.railroad.requestqueue.QueueItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * a queueItem implementation that notifies the accountServer about a paying player.
 */
public class PaymentDataQueueItem extends QueueItem {

    private final String username;
    private final String articleCode;
    private final String transactionId;
    /**
     * Quantity sent as the amount parameter, written as a plain integer.
     */
    private final int amount;
    private final String deviceId;
    /**
     * Price in whole currency units; params() sends it in hundredths.
     */
    private final float price;
    private final String domain;
    private final String shop;
    private final String pipe;
    private final String country;

    public PaymentDataQueueItem(String username, String articleCode,
                                String transactionId, int amount, String deviceId, float price,
                                String domain, String shop, String pipe, String country) {
        this.username = username;
        this.articleCode = articleCode;
        this.transactionId = transactionId;
        this.amount = amount;
        this.deviceId = deviceId;
        this.price = price;
        this.domain = domain;
        this.shop = shop;
        this.pipe = pipe;
        this.country = country;
    }

    public String getUsername() {
        return username;
    }

    public String getArticleCode() {
        return articleCode;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public int getAmount() {
        return amount;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public float getPrice() {
        return price;
    }

    public String getDomain() {
        return domain;
    }

    public String getShop() {
        return shop;
    }

    public String getPipe() {
        return pipe;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Username, device, article, pipe, domain and shop are URL-encoded as UTF-8, while
     * transaction, amount and country are appended unchanged. The price is scaled and rounded, so
     * 0.99f becomes 99 and 1.99f becomes 199.
     */
    @Override
    public String params() {
        try {
            return "f=notify&user=" + URLEncoder.encode(username, "utf-8")
                    + "&device=" + URLEncoder.encode(deviceId, "utf-8")
                    + "&transaction=" + transactionId
                    + "&article=" + URLEncoder.encode(articleCode, "utf-8")
                    + "&amount=" + amount
                    + "&price=" + Integer.toString(Math.round(price * 100))
                    + "&product=6"
                    + "&pipe=" + URLEncoder.encode(pipe, "utf-8")
                    + "&domain=" + URLEncoder.encode(domain, "utf-8")
                    + "&country=" + country
                    + "&shop=" + URLEncoder.encode(shop, "utf-8")
                    ;
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not expected to run; the checked
            // exception is rethrown unchecked so params() needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getWebserviceAddress() {
        // Fixed relative path paired with the query from params().
        return "/ws/notify";
    }

}
