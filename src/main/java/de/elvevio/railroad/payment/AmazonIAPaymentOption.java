/*
 * Diamond pack sold through the platform's Amazon in-app purchase. startPayment hands a purchase
 * command to IPlatformSpecifics, and the platform later reports back through
 * handleExternalPaymentSuccess, which passes the fixed diamond count to the result listener.
 * Display data comes from fields set in the constructor, and no store lookup is made.
 */
package de.elvevio.railroad.payment;

import de.elvevio.railroad.IPlatformSpecifics;

import java.util.Locale;

public class AmazonIAPaymentOption implements ExternalPaymentOption {

    private static final String LOG_TAG = "LRM/AmazonIAP";
    private final IPlatformSpecifics platformSpecifics;
    private final PaymentOptionResultListener resultListener;
    private final String elvevioArticleCode;
    private final float price;
    private final String drawableId;
    private final String title;
    private final String priceString;
    private final String description;
    private final int diamonds;
    private static final String SHARED_PREFS_NAME = "AmazonIAP";
    public static final String SHOPNAME = "amazon";


    public AmazonIAPaymentOption(String elvevioArticleCode, float price, String drawableId, int diamonds,
                                 IPlatformSpecifics platformSpecifics, PaymentOptionResultListener resultListener) {
        this.elvevioArticleCode = elvevioArticleCode;
        this.price = price;
        this.drawableId = drawableId;
        this.diamonds = diamonds;
        this.platformSpecifics = platformSpecifics;
        this.resultListener = resultListener;
        this.title = "Diamond Pack";
        // Locale.ENGLISH keeps a dot as decimal separator: 1.5 becomes "1.50".
        this.priceString = String.format( Locale.ENGLISH, "%.2f", price);
        this.description = Integer.toString(diamonds) + " Æ";
    }

    @Override
    public String getElvevioArticleCode() {
        return elvevioArticleCode;
    }

    @Override
    public void handleExternalPaymentSuccess(String consumedToken, PaymentInfo action) {
        // The diamond count comes from the constructor and the amount from the returned
        // PaymentInfo; the last argument is always empty.
        resultListener.onSuccess(this, diamonds, consumedToken, action.getAmount(), "");
    }

    @Override
    public void handleExternalPaymentFailure() {
    }

    @Override
    public String getPackId() {
        return null;
    }

    @Override
    public void startPayment(int amount) {
        // Only issues the command; the result arrives later through the ExternalPaymentOption
        // callbacks.
        platformSpecifics.executeCommand( "purchase", new PaymentInfo(SHOPNAME, elvevioArticleCode, amount) );
    }

    @Override
    public void provideData( PaymentOptionDataConsumer dataConsumer ) {
        // Always shows the locally formatted price, unlike GIAP2Option, which asks the platform
        // first.
        String officialPrice = priceString;
        dataConsumer.data(title, description, drawableId, officialPrice);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean saveToAccountServer() {
        return true;
    }

    @Override
    public boolean isNew() {
        return false;
    }

    @Override
    public String getShop() {
        return SHOPNAME;
    }

    @Override
    public float getSalesPrice() {
        return price;
    }

    @Override
    public float calcAmount(int amount, float amountPerDiamond) {
        // Returns the amount unchanged and ignores amountPerDiamond.
        return amount;
    }

    @Override
    public String getDomain() {
        return "Android";
    }

    @Override
    public float getDiamonds() {
        return diamonds;
    }

    @Override
    public boolean usePaymentKey() {
        return true;
    }

    @Override
    public String getPipe() {
        return "in-app";
    }

    @Override
    public void refresh(PaymentResultListener listener) {

    }



}
