/*
 * Talks to the account server over libGDX HTTP in two ways. Payments are posted at once from a
 * fresh thread, while other requests are queued as QueueItem objects and sent at most one per tick
 * by a single scheduled executor. Each tick first drops cache entries older than ten minutes, then
 * polls one item. A 2xx response is cached under the web-service address plus the parameter
 * string, so the same request within that window is answered without a network call. The volatile
 * working flag is shared by the executor, network callbacks and the application thread, and it
 * holds back items that must wait while a request is in flight.
 */
package de.elvevio.railroad.payment;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;

import de.elvevio.railroad.requestqueue.QueueItem;
import de.elvevio.tools.Logger;
import de.elvevio.tools.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountServerClient {

    private static final String LOG_TAG = "LRM/AccountServerClient";

    private static final String ACCOUNT_SERVER_BASE_URL = Util.serverUrl("https://accounts.example");
    private static final String PAYMENT_BASE_URL = ACCOUNT_SERVER_BASE_URL + "/ws/payment";
    private static final String MYSCORES_BASE_URL = ACCOUNT_SERVER_BASE_URL + "/ws/myscores";
    private static final String SCORE_BASE_URL = ACCOUNT_SERVER_BASE_URL + "/ws/score";
    private static final String LEADERBOARD_BASE_URL = ACCOUNT_SERVER_BASE_URL + "/ws/leaderboard";
    private static final String TRACKING_BASE_URL = ACCOUNT_SERVER_BASE_URL + "/ws/track";
    private static final String TRACKED_BASE_URL = ACCOUNT_SERVER_BASE_URL + "/ws/tracked";

    private static final String NOTIFY_BASE_URL = ACCOUNT_SERVER_BASE_URL + "/ws/notify";


    /**
     * Timeout in milliseconds applied to every request built here.
     */
    private static final int HTTP_TIMEOUT = 10000; // max wait

    /**
     * Sent as the product parameter with payments and tracked queries.
     */
    private static final int PRODUCT_ID = 6;

    /**
     * 10 * 60 * 1000 = 600000 ms, the age after which cleanupCache drops an entry.
     */
    private static final long CACHE_MAXAGE_MS = 10 * 60 * 1000;
    private static final String CHARSET = "utf-8";

    /**
     * Static, so every instance drains the same queue; a blocking queue because callers and
     * network callbacks add while the executor polls.
     */
    private static final Queue<QueueItem> queue = new LinkedBlockingQueue<>();
    /**
     * Static and shared like the queue; synchronizedSet does not lock iteration, so cleanupCache
     * and findInCache lock on the set themselves. AccountServerCacheItem keeps Object equality, so
     * two responses for the same key can both be stored.
     */
    private static Set<AccountServerCacheItem> cache = Collections.synchronizedSet(new HashSet<AccountServerCacheItem>());
    private final ScheduledExecutorService executor;
    /**
     * Set true when a send starts and cleared when its result is delivered, dropped or re-queued;
     * read on the executor thread, hence volatile.
     */
    private volatile boolean working;


    /**
     * sends a finished payment to the account server
     */
    public void finishPayment(final String userId, final String paymentId, final String codeOrOrderId, final String googleOrderId,
                              final int usedDiamonds, final String deviceId, final float price,
                              final String domain, final String shopName, final String isoCountryCode, final OnPaymentResultSuccessListener listener,
                              final Runnable failedListener
                              ){
        // Runs on its own thread and goes straight to the payment endpoint, bypassing both the
        // queue and the cache.
        new Thread(() -> {
            Logger.log(LOG_TAG, "account server call for payment...");
            HttpRequestBuilder builder = new HttpRequestBuilder();

            try {
                // Only user, device, domain and shop pass through URLEncoder; the other values are
                // concatenated as given.
                String params = "f=payment" +
                        "&user=" + URLEncoder.encode(userId, CHARSET) +
                        "&paykey=" + paymentId +
                        "&device=" + URLEncoder.encode(deviceId, CHARSET) +
                        "&external=" + googleOrderId +
                        "&article=" + codeOrOrderId +
                        "&amount=" + usedDiamonds +
                        "&price=" + Float.toString(price) +
                        "&product=" + PRODUCT_ID +
                        "&domain=" + URLEncoder.encode(domain, CHARSET) +
                        "&country=" + isoCountryCode +
                        "&shop=" + URLEncoder.encode(shopName, CHARSET)
                        ;
                Net.HttpRequest request = builder.newRequest().method("POST")
                        .url(PAYMENT_BASE_URL).timeout(HTTP_TIMEOUT)
                        .content(params).build();

                Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                    @Override
                    public void handleHttpResponse(Net.HttpResponse httpResponse) {
                        // The body is trimmed first, so whitespace before a JSON object or a plain
                        // number does not change which branch runs.
                        String resultStr = httpResponse.getResultAsString().trim();
                        Logger.log(LOG_TAG, "account server response: " + resultStr );
                        try {
                            // Two reply formats are handled. A JSON object with an error key
                            // fails. Otherwise result and articleCode are passed on, so
                            // {"result":100,"articleCode":"x"} calls onSuccess(100, "x"). optInt
                            // yields 0 when result is absent.
                            if ( resultStr.startsWith("{") ){
                                JSONObject rootNode = new JSONObject(resultStr);
                                if ( rootNode.has("error") ){
                                    failedListener.run();
                                } else {
                                    int diamonds = rootNode.optInt("result");
                                    String articleId = rootNode.optString("articleCode");
                                    listener.onSuccess(diamonds, articleId);
                                }
                            } else {
                                // Plain-number reply: "150" calls onSuccess(150, codeOrOrderId),
                                // and "0" or a negative number calls failedListener. Listeners
                                // here are called directly from the response callback and are not
                                // posted to the application thread.
                                int diamonds = Integer.parseInt( resultStr );
                                if (diamonds > 0){
                                    listener.onSuccess(diamonds, codeOrOrderId);
                                } else {
                                    failedListener.run();
                                }
                            }
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void failed(Throwable throwable) {
                        Logger.log(LOG_TAG, "finishPayment failed: " + throwable );
                        failedListener.run();
                    }

                    @Override
                    public void cancelled() {
                        Logger.log(LOG_TAG, "cancelled");
                        failedListener.run();
                    }
                });
            } catch (UnsupportedEncodingException e) {
                // An encoding failure means no request is sent and the failure listener runs at
                // once.
                failedListener.run();
            }
        }).start();
    }


    /**
     * Receives the credited diamond count and the article code from finishPayment.
     */
    public interface OnPaymentResultSuccessListener {
        void onSuccess(int diamonds, String articleCode);
    }

    /**
     * Receives the trimmed response body of a queued request.
     */
    public interface OnResponseListener {

        void onResponse(String resultString);
    }

    /**
     * Each instance starts its own executor, but the queue and cache are static, so every executor
     * polls the same shared queue.
     */
    public AccountServerClient(){
        executor = Executors.newSingleThreadScheduledExecutor();
        Runnable periodicTask = this::processQueues;
        // The first run comes after 5000 ms; each later run starts 1000 ms after the previous one
        // ends.
        executor.scheduleWithFixedDelay(periodicTask, 5000, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * No deduplication: the same request added twice is sent twice, although the second may be
     * served from the cache.
     */
    public void addQueueItem(QueueItem queueItem) {
        queue.add(queueItem);
    }

    /**
     * asks the account server for what was tracked for a mission on a landscape between from and to
     */
    public void getTracked(final String mission, final String landscape, final String from, final String to, final OnResponseListener listener) {
        // The parameters are built lazily in params(), when the item is actually sent, and each
        // value is URL-encoded.
        addQueueItem(new QueueItem() {
            @Override
            public String params() {
                try {
                    return "f=tracked" +
                            "&product=" + PRODUCT_ID +
                            "&mission=" + URLEncoder.encode(mission, CHARSET) +
                            "&landscape=" + URLEncoder.encode(landscape, CHARSET) +
                            "&from=" + URLEncoder.encode(from, CHARSET) +
                            "&to=" + URLEncoder.encode(to, CHARSET);
                } catch (UnsupportedEncodingException e) {
                    // An encoding failure becomes unchecked here because params() cannot throw a
                    // checked exception.
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onSuccess(Object body) {
                // The cast holds because sendQueueItem only ever passes the trimmed response
                // string or a cached string.
                listener.onResponse((String) body);
            }

            @Override
            public String getWebserviceAddress() {
                // Appended to the base URL, and also the first part of the cache key.
                return "/ws/tracked";
            }
        });
    }

    /**
     * At most one item is handled per tick, so ten queued items take about ten seconds.
     */
    private void processQueues() {
        cleanupCache();
        QueueItem queueItem = queue.poll();
        if (queueItem != null) {
            // An item that does not need to wait is sent even while another request is running. A
            // waiting item goes back to the tail, so items behind it can move ahead.
            if ( !queueItem.isMustWait() || !working) {
                sendQueueItem(queueItem);
            } else {
                // a request is still running - put the item back for later
                queue.add(queueItem);
            }
        }
    }

    /**
     * Runs every tick before any send, so findInCache only sees entries younger than about ten
     * minutes.
     */
    private void cleanupCache(){
        synchronized (cache) {
            Iterator<AccountServerCacheItem> it = cache.iterator();
            while (it.hasNext()) {
                if (it.next().isOlderThan(CACHE_MAXAGE_MS)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Counts only queued items; a request already in flight has been polled out and is not
     * included.
     */
    public boolean hasPendingQueueItems() {
        return !queue.isEmpty();
    }

    /**
     * Public, so it can also be called directly, outside the one-item-per-tick rhythm of
     * processQueues.
     */
    public void sendQueueItem(final QueueItem queueItem){
        working = true;
        HttpRequestBuilder builder = new HttpRequestBuilder();
        String params = queueItem.params();
        // The cache key is the address, a slash and the parameter string, for example
        // "/ws/tracked/f=tracked&product=6&...".
        AccountServerCacheItem cacheItem = findInCache(queueItem.getWebserviceAddress() + "/" + params);
        if ( cacheItem != null ){
            Logger.log(LOG_TAG, "returning cached entry for " + queueItem.getWebserviceAddress() + " with params: " + params);
            // A cached result is still delivered through postRunnable, so listeners always run on
            // the application thread, and working is cleared there.
            Runnable runnable = () -> {
                queueItem.onSuccess(cacheItem.getResult());
                working = false;
            };
            Gdx.app.postRunnable(runnable);
            return;
        }
        Net.HttpRequest request = builder.newRequest().method("POST")
                .url(ACCOUNT_SERVER_BASE_URL + queueItem.getWebserviceAddress()).timeout(HTTP_TIMEOUT)
                .content(params).build();
        Logger.log(LOG_TAG, "sending accountServer request to " + request.getUrl());
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                // Integer division keeps only the first digit: 204 / 100 is 2 and continues, while
                // 404 / 100 is 4. A non-2xx reply is dropped without a callback and is not
                // re-queued.
                if (httpResponse.getStatus().getStatusCode() / 100 != 2) {
                    working = false;
                    return;
                }
                final String resultStr = httpResponse.getResultAsString().trim();
                // Cached before delivery, so an identical request made meanwhile is served from
                // the cache.
                cache.add( new AccountServerCacheItem(queueItem.getWebserviceAddress() + "/" + params, resultStr) );
                Runnable runnable = () -> {
                    queueItem.onSuccess(resultStr);
                    working = false;
                };
                Gdx.app.postRunnable(runnable);
            }

            @Override
            public void failed(Throwable throwable) {
                Logger.log(LOG_TAG, "sending queueItem failed, trying again later... " + throwable.getLocalizedMessage());
                throwable.printStackTrace();
                // Failed and cancelled sends go back to the tail of the queue and are retried on a
                // later tick with no retry limit.
                queue.add(queueItem);
                working = false;
            }

            @Override
            public void cancelled() {
                Logger.log(LOG_TAG, "sending queueItem cancelled");
                queue.add(queueItem);
                working = false;
            }
        });
    }

    /**
     * A linear scan under the set lock that returns the first matching entry, or null.
     */
    private AccountServerCacheItem findInCache(String params){
        synchronized (cache) {
            for ( AccountServerCacheItem item : cache ){
                if ( item.fits(params) ){
                    return item;
                }
            }
        }
        return null;
    }

}
