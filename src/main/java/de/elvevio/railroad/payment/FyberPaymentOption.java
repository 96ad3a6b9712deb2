/*
 * Payment option that opens an offerwall instead of charging money. startPayment asks the platform
 * layer to run the showOfferwall command and hands it the result listener. A success reports back
 * to that listener with the amount from the payment details, and a failure does nothing. The
 * option always reports itself as available and not new, always asks to be saved on the account
 * server, and shows a price of 0.00 in provideData.
 */
package de.elvevio.railroad.payment;

import de.elvevio.railroad.IPlatformSpecifics;

import java.util.Locale;

public class FyberPaymentOption implements ExternalPaymentOption {

    public static final String SHOPNAME = "Fyber";
    private String articleCode;
    private final IPlatformSpecifics platformSpecifics;
    private final PaymentOptionResultListener resultListener;

    public FyberPaymentOption(String articleCode,IPlatformSpecifics platformSpecifics, PaymentOptionResultListener resultListener) {
        this.articleCode = articleCode;
        this.platformSpecifics = platformSpecifics;
        this.resultListener = resultListener;
    }

    @Override
    public boolean saveToAccountServer() {
        return true;
    }

    @Override
    public float calcAmount(int code, float packSize) {
        // The credited amount is the code times the pack size, so code 3 with pack size 10 gives
        // 30.
        return code * packSize;
    }

    @Override
    public float getDiamonds() {
        return 1;
    }

    @Override
    public String getDomain() {
        // Reports ios when the platform supports AppStore payments, otherwise Android.
        return platformSpecifics.supportsPayment("AppStore")?"ios":"Android";
    }

    @Override
    public String getElvevioArticleCode() {
        return articleCode;
    }

    @Override
    public String getPackId() {
        return null;
    }

    @Override
    public String getPipe() {
        return "offerwall";
    }

    @Override
    public float getSalesPrice() {
        return 0.01f;
    }

    @Override
    public String getShop()
    {
        return SHOPNAME;
    }

    @Override
    public void handleExternalPaymentFailure()
    {
    }

    @Override
    public void handleExternalPaymentSuccess(String articleCode, PaymentInfo details)
    {
        // The count 1 and the empty string are fixed; the amount comes from the details, not from
        // the amount given to startPayment.
        resultListener.onSuccess(this, 1, articleCode, details.getAmount(), "");
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    @Override
    public boolean isNew()
    {
        return false;
    }

    @Override
    public void provideData(PaymentOptionDataConsumer dataConsumer)
    {
        dataConsumer.data("sponsored_free","","paymentoption_sponsored", String.format(Locale.ENGLISH,"%.2f", (float)0));
    }

    @Override
    public void refresh(PaymentResultListener listener)
    {
    }

    @Override
    public void startPayment(int amount)
    {
        // The requested amount is ignored, because the offerwall decides what is earned.
        platformSpecifics.executeCommand("showOfferwall", resultListener);
    }

    @Override
    public boolean usePaymentKey()
    {
        return false;
    }
}
