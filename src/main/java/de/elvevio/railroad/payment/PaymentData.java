/*
 * Carries the details of one payment: who paid, which article, the transaction id, amount, device,
 * price, store domain, shop, pipe and country. All fields are fixed at construction and read back
 * only through getters, so a changed value needs a new object.
 */
package de.elvevio.railroad.payment;

public class PaymentData {
    
    private final String username;
    private final String articleCode;
    private final String transactionId;
    private final int amount;
    private final String deviceId;
    private final float price;
    private final String domain;
    private final String shop;
    private final String pipe;
    private final String country;

    /**
     * Several adjacent parameters are Strings, so swapping for example domain and shop still
     * compiles but puts wrong values in the record; keep the order exactly as declared.
     */
    public PaymentData(String username, String articleCode, String transactionId, int amount,
            String deviceId, float price, String domain, String shop, String pipe, String country) {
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

    public int getAmount()
    {
        return amount;
    }

    public String getArticleCode()
    {
        return articleCode;
    }

    public String getCountry()
    {
        return country;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public String getDomain()
    {
        return domain;
    }

    public String getPipe()
    {
        return pipe;
    }

    public float getPrice()
    {
        return price;
    }

    public String getShop()
    {
        return shop;
    }

    public String getTransactionId()
    {
        return transactionId;
    }

    public String getUsername()
    {
        return username;
    }

}
