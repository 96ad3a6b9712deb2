/*
 * Shared base for payment providers: it reads the device's Android ID, builds one
 * PurchaseWebservice for a fixed product id, and sends each account-server call on a new
 * background thread. Subclasses supply the payment options, handle in-app purchase results and
 * dispose of resources. fetchPaymentKey hands the key to a consumer from the worker thread, while
 * the notify methods only log connectivity failures.
 */
package de.elvevio.android.tools;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.transport.PurchaseWebservice;
import de.elvevio.railroad.payment.PaymentKeyConsumer;
import de.elvevio.railroad.payment.PaymentOption;

import java.util.List;

public abstract class BasePaymentOptionProvider {
	private static final int ELVEVIO_ACCOUNT_PRODUCT_ID = 6;

	private static final String LOG_TAG = "BPOP";
	
	public static final int REQUEST_CODE_IAP_PURCHASE = 3333;

	protected final Activity activity;
	protected String userId;
	protected String androidId;
	
	protected PurchaseWebservice purchaseWebservice;
	
	public BasePaymentOptionProvider(Activity activity, String userId) {
		this.activity = activity;
		// The Android ID from secure settings is sent as the device identifier in every webservice
		// call below.
		init(userId, Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
	}
	
	private void init(String userId, String androidId) {
		this.userId = userId;
		this.androidId = androidId;
		purchaseWebservice = new PurchaseWebservice(ELVEVIO_ACCOUNT_PRODUCT_ID);
	}

	public abstract void handleInAppPurchaseResult(Intent data);

	public abstract List<PaymentOption> getPaymentOptions();

	public abstract void dispose();
	
	/**
	 * Each call starts a new thread that is not pooled, and callers get no handle to join or
	 * cancel it.
	 */
	protected void executeInBackground(Runnable task) {
		new Thread(task).start();
	}



	/**
	 * Fire-and-forget: the server's result code is discarded and a ConnectivityException is only
	 * logged, so a failed notification is not retried.
	 */
	protected void notifyAccountServer(final String productId, final String paymentKey, final String orderId, final float price, final String source) {
		executeInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					purchaseWebservice.finishPayment(userId, paymentKey, productId, orderId, androidId, price, source);
				} catch (ConnectivityException e) {
					Log.e(LOG_TAG, "ConnectivityException during finishPayment:", e);
				}
			}
		});
	}

	
	/**
	 * The consumer is called on the background thread, not the UI thread, and is not called at all
	 * when a ConnectivityException occurs.
	 */
	public void fetchPaymentKey(final String productId, final PaymentKeyConsumer consumer) {
		executeInBackground(new Runnable() {
			@Override
			public void run() {
							
				try {
					Log.d(LOG_TAG, "fetching payment key for "+productId+"...");
					
					final String paymentKey = purchaseWebservice.getPaymentKey(userId, productId, androidId);

					Log.d(LOG_TAG, "fetched payment key for: " + productId);

					consumer.providePaymentKey(paymentKey);
					
				} catch (ConnectivityException ce) {
					Log.e(LOG_TAG, "ConnectivityException during finishPayment:", ce);
				}
			}
		});
	}

	/**
	 * Reports the coins under the fixed article id diamond_sp, and the server's returned code is
	 * ignored.
	 */
	public void notifySponsorPayCoins(final int coins, final String transactionId) {
		executeInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					purchaseWebservice.notifyOtherPayment(userId, "diamond_sp", transactionId, androidId, coins);
				} catch (ConnectivityException e) {
					Log.e(LOG_TAG, "ConnectivityException during finishPayment:", e);
				}
			}
		});
	}
	
}
