/*
 * Google Play in-app purchase option with two forms. One is a diamond pack with a fixed diamond
 * count and generated title. The other is a pack with its own identifier, title and description,
 * and zero diamonds. startPayment sends a purchase command to the platform, and the store result
 * returns through handleExternalPaymentSuccess, which forwards it to the result listener. The
 * display price prefers the store's own price string over the locally formatted one.
 */
package de.elvevio.railroad.payment;

import de.elvevio.railroad.IPlatformSpecifics;

import java.util.Locale;

public class GIAP2Option implements ExternalPaymentOption {


    public static final String SHOPNAME = "android market";
    private final IPlatformSpecifics platformSpecifics;
    private final PaymentOptionResultListener resultListener;
    /**
     * Not final: a test purchase rewrites it after success.
     */
    private String articleCode;
    private final float price;
    private final String drawableId;
    private final String title;
    private final String priceString;
    private final String description;
    private final int diamonds;
    private final String packId;
    /**
     * Defaults to false and is only changed through setNew.
     */
    private boolean isNew;
    public final static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    public GIAP2Option(String articleCode, float price, String drawableId,
                       int diamonds, IPlatformSpecifics platformSpecifics,
                       final PaymentOptionResultListener listener) {
        this.articleCode = articleCode;
        this.price = price;
        this.drawableId = drawableId;
        this.diamonds = diamonds;
        this.packId = null;
        this.platformSpecifics = platformSpecifics;
        this.resultListener = listener;
        // The article code is compared ignoring case, so "Android.Test.Purchased" also gets the
        // test title.
        if ( "android.test.purchased".equalsIgnoreCase(articleCode)) {
            this.title = "Test Purchase";
        } else {
            this.title = "Diamond Pack";
        }
        this.priceString = String.format( Locale.ENGLISH, "%.2f", price);
        this.description = Integer.toString(diamonds) + " Æ";
    }

    public GIAP2Option(String articleCode, float price, String drawableId,
                       String packId, String title, String description,
                       IPlatformSpecifics platformSpecifics,  PaymentOptionResultListener listener) {
        this.articleCode = articleCode;
        this.price = price;
        this.drawableId = drawableId;
        // Pack options credit no diamonds, and getPackId returns the pack identifier instead of
        // null.
        this.diamonds = 0;
        this.packId = packId;
        this.platformSpecifics = platformSpecifics;
        this.resultListener = listener;
        // Locale.ENGLISH gives "4.99" instead of a comma-separated form.
        this.priceString = String.format( Locale.ENGLISH, "%.2f", price);
        this.title = title;
        this.description = description;
    }

    @Override
    public void handleExternalPaymentSuccess(String consumedToken, PaymentInfo action) {
        // A test purchase is reported as a real article with a fixed token. From then on
        // getElvevioArticleCode returns "diamondpack100".
        if ( "android.test.purchased".equalsIgnoreCase(articleCode)) {
            articleCode = "diamondpack100";
            consumedToken = "GPA.TestPurchase";
        }
        resultListener.onSuccess(this, diamonds, consumedToken, action.getAmount(), "");
    }

    @Override
    public void handleExternalPaymentFailure() {
    }

    @Override
    public String getElvevioArticleCode() {
        return articleCode;
    }

    @Override
    public void startPayment(int amount) {
        platformSpecifics.executeCommand( "purchase", new PaymentInfo(SHOPNAME, articleCode, amount) );
    }

    @Override
    public void provideData( PaymentOptionDataConsumer dataConsumer ) {
        // Falls back to the local price string when the platform returns null, for example before
        // store prices are loaded.
        String officialPrice = platformSpecifics.getOfficialPrice(articleCode);
        dataConsumer.data(title, description, drawableId, officialPrice != null ? officialPrice : priceString );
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
        return isNew;
    }

    public void setNew( boolean isNew ){
        this.isNew = isNew;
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
        // Unlike the Amazon option, this returns false.
        return false;
    }

    @Override
    public String getPipe() {
        return "in-app";
    }

    @Override
    public void refresh(PaymentResultListener listener) {

    }

    @Override
    public String getPackId() {
        return packId;
    }
}
