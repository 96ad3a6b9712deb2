package de.elvevio.android.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingManager implements PurchasesUpdatedListener {

  public interface BillingUpdatesListener {
    void onBillingClientSetupFinished();
    void onConsumeFinished(String token, BillingResult result);
    void onError(String message);
    void onPurchasesUpdated(List<Purchase> purchases);
    void onAcknowledged(Purchase purchase);
  }

  public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

  private static final String TAG = "BillingManager";

  private BillingClient mBillingClient;
  private final Activity mActivity;
  private final BillingUpdatesListener mBillingUpdatesListener;
  private final List<Purchase> mPurchases = new ArrayList<>();

  /** true while the billing service is connected. */
  private boolean mIsServiceConnected;
  private Set<String> mTokensToBeConsumed;

  /** Response code returned with the most recent response to onBillingSetupFinished(),
   *  or BILLING_MANAGER_NOT_INITIALIZED before the first response.
   */
  private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

  public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
    Log.d(TAG, "Creating Billing client.");
    mActivity = activity;
    mBillingUpdatesListener = updatesListener;
    mBillingClient = BillingClient.newBuilder(mActivity)
		.setListener(this).enablePendingPurchases().build();

    Log.d(TAG, "Starting setup.");
    startServiceConnection(() -> {
      // Notifying the listener that billing client is ready
      mBillingUpdatesListener.onBillingClientSetupFinished();
      // IAB is fully set up. Now, let's get an inventory of stuff we own.
      Log.d(TAG, "Setup successful. Querying inventory.");
      queryPurchases();
    });
  }

  /**
   * Handle a callback that purchases were updated from the Billing library
   */
  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      for (Purchase purchase : purchases) {
        handlePurchase(purchase);
      }
      mBillingUpdatesListener.onPurchasesUpdated(purchases);
    } else if (billingResult.getResponseCode()
        == BillingClient.BillingResponseCode.USER_CANCELED) {
      Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
    	for (Purchase p:purchases) {
    		Log.w(TAG, "onPurchasesUpdated() returned ITEM_ALREADY_OWNED, trying to finish purchase, purchase: "+p.getSkus().get(0)+", "+p.getOrderId()+", ack: "+p.isAcknowledged()+", state: "+p.getPurchaseState());
    		acknowledgePurchase(p);
    	}
    } else {
      Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode()+", "+billingResult.getDebugMessage());
      mBillingUpdatesListener.onError("Billing error: " + billingResult.getDebugMessage());
    }
  }

  /**
   * Start a purchase flow
   */
  public void initiatePurchaseFlow(final SkuDetails skuDetails, final String oldSku) {
    executeServiceRequest(() -> {
      Log.d(TAG, "Launching in-app purchase flow for sku " + skuDetails.getSku());
      BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
          .setSkuDetails(skuDetails).build();
      mBillingClient.launchBillingFlow(mActivity, purchaseParams);
    });
  }

  public Context getContext() {
    return mActivity;
  }

  /**
   * Clean up the billing client.
   */
  public void destroy() {
    Log.d(TAG, "Destroying the manager.");

    if (mBillingClient != null && mBillingClient.isReady()) {
      mBillingClient.endConnection();
      mBillingClient = null;
    }
  }

  public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
	  // Creating a runnable from the request to use it inside our connection retry policy below
	  Runnable queryRequest = new Runnable() {
		  @Override
		  public void run() {
			  // Query the purchase async
			  SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
			  params.setSkusList(skuList).setType(itemType);
			  mBillingClient.querySkuDetailsAsync(params.build(),
					  new SkuDetailsResponseListener() {
						  @Override
						  public void onSkuDetailsResponse(BillingResult billingResult,
								  List<SkuDetails> skuDetailsList) {
							  listener.onSkuDetailsResponse(billingResult, skuDetailsList);
						  }
					  });
		  }
	  };

	  executeServiceRequest(queryRequest);
  }

  public void acknowledgePurchase(Purchase p) {
	  if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return; // only purchased items can be acknowledged
	  Log.i(getClass().getSimpleName(), "acknowledging purchase "+p.getSkus().get(0)+", "+p.getOrderId());
	  if (!p.isAcknowledged()) {
	      AcknowledgePurchaseParams acknowledgePurchaseParams =
	              AcknowledgePurchaseParams.newBuilder()
	                      .setPurchaseToken(p.getPurchaseToken())
	                      .build();
    	  mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                  new AcknowledgePurchaseResponseListener() {
										@Override
										public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
											mBillingUpdatesListener.onAcknowledged(p);
										}
									}
          );
	  }
	  }

  /**
   * Consumes the purchase with the given token asynchronously. The listener is notified
   * through onConsumeFinished(purchaseToken, billingResult).
   */
  public void consumeAsync(final String purchaseToken) {
    // If we've already scheduled to consume this token - no action is needed
    if (mTokensToBeConsumed == null) {
      mTokensToBeConsumed = new HashSet<>();
    } else if (mTokensToBeConsumed.contains(purchaseToken)) {
      Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
      return;
    }
    mTokensToBeConsumed.add(purchaseToken);

    // Generating Consume Response listener
    final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
      @Override
      public void onConsumeResponse(final BillingResult billingResult, final String purchaseToken) {
        mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult);
      }
    };

    // Creating a runnable from the request to use it inside our connection retry policy below
    Runnable consumeRequest = new Runnable() {
      @Override
      public void run() {
        // Consume the purchase async
        ConsumeParams consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        mBillingClient.consumeAsync(consumeParams, onConsumeListener);
      }
    };

    executeServiceRequest(consumeRequest);
  }

  /**
   * Returns the value Billing client response code or BILLING_MANAGER_NOT_INITIALIZED if the
   * client connection response was not received yet.
   */
  public int getBillingClientResponseCode() {
    return mBillingClientResponseCode;
  }

  /**
   * Handles the purchase
   * @param purchase Purchase to be handled
   */
  private void handlePurchase(Purchase purchase) {
      Log.i(TAG, "Got a verified purchase: " + purchase);

      mPurchases.add(purchase);
  }

  private void onQueryPurchasesFinished(List<Purchase> result) {
    // Update the UI and purchases inventory with new list of purchases
    mPurchases.clear();
    onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), result);
  }

  public boolean areSubscriptionsSupported() {
    BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
      Log.w(TAG, "areSubscriptionsSupported() got an error response: " + billingResult);
    }
    return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
  }

  /**
   * Query in-app purchases and deliver the result through the listener
   */
  public void queryPurchases() {
    Runnable queryToExecute = () -> {
      long time = System.currentTimeMillis();
      QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
        .setProductType(BillingClient.ProductType.INAPP)
        .build();
      mBillingClient.queryPurchasesAsync(params, (billingResult, list) -> {
        Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
            + "ms");
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          onQueryPurchasesFinished(list);
        }
      });

    };

    executeServiceRequest(queryToExecute);
  }

  public void startServiceConnection(final Runnable executeOnSuccess) {
    mBillingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        int billingResponseCode = billingResult.getResponseCode();
        Log.d(TAG, "Setup finished. Response code: " + billingResponseCode);

        if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
          mIsServiceConnected = true;
          if (executeOnSuccess != null) {
            executeOnSuccess.run();
          }
        }
        mBillingClientResponseCode = billingResponseCode;
      }
      @Override
      public void onBillingServiceDisconnected() {
        mIsServiceConnected = false;
      }
    });
  }

  private void executeServiceRequest(Runnable runnable) {
    if (mIsServiceConnected) {
      runnable.run();
    } else {
      // Not connected: reconnect and run the request once setup succeeds.
      startServiceConnection(runnable);
    }
  }

}
