/*
 * Grants one coin per calendar day, with a lifetime cap of 30 claims. The day is decided by a
 * timestamp fetched from a time server, not by the device clock. Both the last claim time and the
 * claim count are stored through platform settings. The constructor and provideData fetch the
 * timestamp to refresh the display. startPayment fetches it again and then, on the application
 * thread, checks isAvailable, records the claim and reports one coin to the listener.
 */
package de.elvevio.railroad.payment;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;

import de.elvevio.railroad.IPlatformSpecifics;
import de.elvevio.tools.Logger;
import de.elvevio.tools.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DailyFreePaymentOption implements PaymentOption {

    private static final String LOG_TAG = "LRM/DailyFreeDiamond";

    /**
     * Coins granted per successful claim; also the value of getDiamonds.
     */
    public static final int COINS = 1;

    /**
     * Expected to answer with a Unix time in seconds.
     */
    private static final String TIMESTAMP_URL=Util.serverUrl("https://timeserver.example/timestamp.php");
    /**
     * Settings key holding the server time of the last claim, in milliseconds.
     */
    private static final String USED_DATE_KEY="DAILY_FREE_PAYMENT_OPTION";
    /**
     * Settings key holding the number of claims made so far.
     */
    private static final String USED_FREE_DIAMOND = "DAILY_FREE_PAYMENT_OPTION_USED";
    /**
     * Lifetime cap on claims; nothing shown ever resets the count.
     */
    public static final int MAXUSE = 30;
    private final IPlatformSpecifics platformSpecifics;
    private final PaymentOptionResultListener listener;
    /**
     * Milliseconds; stays 0 until a fetch succeeds, and isAvailable returns false while it is 0.
     */
    private long serverTimestamp;
    /**
     * The last consumer given to provideData, refilled after each timestamp response.
     */
    private PaymentOptionDataConsumer delayedConsumer;

    public DailyFreePaymentOption(IPlatformSpecifics platformSpecifics, PaymentOptionResultListener listener) {
        this.platformSpecifics = platformSpecifics;
        this.listener = listener;
        fetchTimestampAsync(false);
    }

    /**
     * Each call starts a separate thread, so several fetches can overlap.
     */
    private void fetchTimestampAsync(final boolean provideDiamond){
        new Thread(() -> fetchFromServer(provideDiamond)).start();
    }

    private void fetchFromServer(final boolean provideDiamond){
        HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
        Net.HttpRequest request = httpRequestBuilder.newRequest().method( "GET").url(TIMESTAMP_URL).build();
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                String resultStr = httpResponse.getResultAsString().trim();
                try {
                    // Runs before the parse, so the display is refreshed even when the body is not
                    // a number.
                    provideData();
                    // Seconds to milliseconds: "1700000000" becomes 1700000000000.
                    serverTimestamp = Long.parseLong(resultStr)*1000;
                    if ( provideDiamond) {
                        // The check and the writes run on the application thread. The date is
                        // stored before the count is raised, and both before the listener is told.
                        Gdx.app.postRunnable(() -> {
                            if (isAvailable()) {
                                Logger.log(LOG_TAG, "providing free coins for today at " + serverTimestamp);
                                setLastUsedDate();
                                addUsedTimes();
                                listener.onSuccess(DailyFreePaymentOption.this, COINS, "", 1, "");
                            } else {
                                Logger.log(LOG_TAG, "not providing free coins, already used today or already used 30 times");
                                listener.onFailure("already used today");
                            }
                        });
                    }
                } catch ( NumberFormatException nfex){
                    Logger.log(LOG_TAG, "numberformatxception (propably loaded wrong page)");
                }
            }

            @Override
            public void failed(Throwable throwable) {
                Logger.log(LOG_TAG, "failed: " + throwable.getMessage());
            }

            @Override
            public void cancelled() {
                Logger.log(LOG_TAG, "cancelled");
            }
        });
    }

    private void provideData() {
        if ( delayedConsumer != null ) {
            // The description is the remaining claim count, so 28 used gives "2"; the price shows
            // as "0.00".
            delayedConsumer.data("daily_free", Integer.toString(MAXUSE-getUsedTimes()),  "paymentoption_dailyfree", String.format(Locale.ENGLISH, "%.2f", 0.00f));
        }
    }

    @Override
    public String getElvevioArticleCode() {
        return "3000";
    }

    @Override
    public void startPayment(int amount) {
        fetchTimestampAsync(true);
    }

    /**
     * Compares day-of-year and year in the device's default time zone. True when the timestamp
     * falls on the same calendar day as the last fetched server time.
     */
    public boolean isToday(long timestamp) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(timestamp);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis( serverTimestamp );
        boolean alreadyUsed = cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        if ( alreadyUsed){
            Logger.log(LOG_TAG, "already used today: " + SimpleDateFormat.getDateTimeInstance().format(cal1.getTime()) );
        } else {
            Logger.log(LOG_TAG, "not used today, last use was: " + SimpleDateFormat.getDateTimeInstance().format(cal1.getTime()) );
        }
        return alreadyUsed;
    }

    @Override
    public boolean isAvailable() {
        // Checked in order: no server time yet, cap reached, never claimed, already claimed today.
        if (serverTimestamp == 0 ){
            return false;
        }
        if ( getUsedTimes() >= MAXUSE ){
            return false;
        }
        String savedTimestampStr = platformSpecifics.loadSetting(USED_DATE_KEY);
        if ( savedTimestampStr == null ){
            return true;
        }
        long savedTimestamp = Long.parseLong( savedTimestampStr );
        if ( isToday( savedTimestamp )){
            return false;
        }
        return true;
    }

    @Override
    public void provideData(PaymentOptionDataConsumer dataConsumer) {
        // The consumer is filled at once with the current count and again when the fetch returns.
        delayedConsumer = dataConsumer;
        fetchTimestampAsync(false);
        provideData();
    }

    @Override
    public String getShop() {
        return "lrm";
    }

    @Override
    public String getDomain() {
        // Reports "ios" when the platform supports AppStore payment, otherwise "Android".
        return platformSpecifics.supportsPayment("AppStore") ? "ios" : "Android";
    }

    @Override
    public String getPipe() {
        return "free";
    }


    private void setLastUsedDate() {
        platformSpecifics.saveSetting(USED_DATE_KEY, Long.toString( serverTimestamp) );
    }

    private void addUsedTimes() {
        platformSpecifics.saveSetting(USED_FREE_DIAMOND, Integer.toString( getUsedTimes() +1) );
    }

    public int getUsedTimes() {
        String usedStr = platformSpecifics.loadSetting(USED_FREE_DIAMOND);
        if ( usedStr == null ){
            return 0;
        }
        int used = Integer.parseInt(usedStr);
        return used;
    }

    @Override
    public float calcAmount(int amount, float amountPerDiamond) {
        // Scales by the rate: 2 * 0.5 gives 1.0.
        return amount * amountPerDiamond;
    }

    @Override
    public float getDiamonds() {
        return COINS;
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
    public boolean saveToAccountServer() {
        // Free claims are not sent to the account server and use no payment key.
        return false;
    }

    @Override
    public boolean usePaymentKey() {
        return false;
    }

    @Override
    public boolean isNew() {
        return false;
    }

    @Override
    public void refresh(PaymentResultListener listener) {

    }

}
