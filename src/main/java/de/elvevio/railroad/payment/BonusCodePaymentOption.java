/*
 * Lets the user redeem a code in place of paying. startPayment opens a platform dialog, and the
 * entered code is reported to the result listener as a success worth zero diamonds, leaving its
 * value to whatever consumes the listener. Prices, diamonds and amounts are all zero.
 */
package de.elvevio.railroad.payment;

import de.elvevio.railroad.IPlatformSpecifics;

public class BonusCodePaymentOption implements PaymentOption {

    private final PaymentOptionResultListener listener;
    private final IPlatformSpecifics platformSpecifics;

    public BonusCodePaymentOption(PaymentOptionResultListener listener, IPlatformSpecifics platformSpecifics) {
        this.listener = listener;
        this.platformSpecifics = platformSpecifics;
    }

    @Override
    public String getElvevioArticleCode() {
        return "";
    }

    @Override
    public void provideData(PaymentOptionDataConsumer dataConsumer) {
        // The description and price are empty strings; only the title and image identifier are
        // set.
        dataConsumer.data("enter_code", "", "paymentoption_enter_code","" );
    }

    @Override
    public void startPayment(int amount) {
        // For code ABC the listener gets 0 diamonds, token "code:ABC", amount 1 and the raw code
        // "ABC" as the last argument.
        platformSpecifics.showDialog("Code", code -> listener.onSuccess(this, 0, "code:" + code, 1, code));
    }

    @Override
    public String getShop() {
        return "free";
    }

    @Override
    public String getDomain() {
        return "Android";
    }

    @Override
    public String getPipe() {
        return "code";
    }

    @Override
    public boolean usePaymentKey() {
        return true;
    }

    @Override
    public float calcAmount(int amount, float amountPerDiamond) {
        // Always 0, whatever the amount or rate.
        return 0;
    }

    @Override
    public float getDiamonds() {
        return 0;
    }

    @Override
    public String getPackId() {
        return null;
    }

    @Override
    public float getSalesPrice() {
        return 0;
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
    public void refresh(PaymentResultListener listener) {

    }
}
