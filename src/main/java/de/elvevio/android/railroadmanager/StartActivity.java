/*
 * Android activity that hosts the libGDX game and supplies its platform services: consent-gated
 * rewarded video ads, in-app purchases, saved-game export, a text input dialog and links out of
 * the app. onCreate starts consent gathering and the BillingManager, then builds PackManager,
 * TheGame and LRMGame, passes the game to initialize, and only then reads the PaymentManager from
 * TheGame. Billing runs through listener callbacks: finished setup queries prices into
 * mSkuDetails, which the "purchase" command and getOfficialPrice look up later. Purchase updates
 * go through handlePurchase to acknowledgement or consumption, and acknowledged purchases reach
 * finishPurchase, which credits the matching GIAP2Option. Ad rewards are also credited through the
 * PaymentManager.
 */
package de.elvevio.android.railroadmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import de.elvevio.android.util.BillingManager;
import de.elvevio.railroad.IPlatformSpecifics;
import de.elvevio.railroad.LRMGame;
import de.elvevio.railroad.PackManager;
import de.elvevio.railroad.TheGame;
import de.elvevio.railroad.payment.GIAP2Option;
import de.elvevio.railroad.payment.PaymentInfo;
import de.elvevio.railroad.payment.PaymentManager;
import de.elvevio.railroad.payment.PaymentOption;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class StartActivity extends LRMGdxGameActivity implements BillingManager.BillingUpdatesListener {

    private static final String LOG_TAG = "LRM/Start";
    /**
     * Request code sent with the create-document intent in exportSavedGame and checked in
     * onActivityResult to recognise the returned save location.
     */
    public static final int REQUEST_CODE_SAVEGAME = 1122;
    private static final int RC_REQUEST = 214;
    /**
     * Asset path of the typeface applied to the title, input field and button of the dialog built
     * in showDialog.
     */
    private static final String FONTPATH = "fonts/typoderm.ttf";
    private static final String REWARDED_AD_BLOCK_ID = "ca-app-pub-0000000000000000/0000000000";
    private BillingManager billingManager;
    /**
     * Starts as an empty list, so lookups made before prices arrive find nothing instead of
     * failing; the SKU details query replaces it as a whole.
     */
    private List<SkuDetails> mSkuDetails = Collections.emptyList();
    private LRMGame game;
    /**
     * JSON text held between exportSavedGame and onActivityResult, because the document picker
     * returns its URI asynchronously; null means there is nothing to write.
     */
    private String gameToSave;
    private PaymentManager paymentManager;
    private ConsentInformation consentInformation;
    /**
     * Lets initializeMobileAdsSdk do its work at most once, even though onCreate and the consent
     * callback can each call it.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * The currently loaded rewarded ad; it is set back to null once shown, failed or dismissed, so
     * the posted show step skips it.
     */
    private RewardedAd mRewardedAd;
    private TheGame theGame;
    private PackManager packManager;

    @Override
    public void resize(int width, int height) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception thrown during setup is caught and logged below, so fields assigned after
        // the failing step, such as theGame or paymentManager, stay null.
        try {
            init();
            // The activity is both the context and the BillingUpdatesListener, so billing events
            // return to onBillingClientSetupFinished, onPurchasesUpdated, onAcknowledged,
            // onConsumeFinished and onError below.
            billingManager = new BillingManager(this, this);

            // Create a ConsentRequestParameters object.
            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .build();

            consentInformation = UserMessagingPlatform.getConsentInformation(this);
            // The update runs asynchronously. On success the consent form is shown only if the
            // platform requires one, and after it closes, with or without an error, the ads SDK is
            // started if consent now allows ad requests. A failed update is only logged.
            consentInformation.requestConsentInfoUpdate(
                    this,
                    params,
                    () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            StartActivity.this,
                            (FormError loadAndShowError) -> {
                                // Consent gathering failed.
                                if (loadAndShowError != null) {
                                    Log.w(LOG_TAG, String.format("%s: %s",
                                            loadAndShowError.getErrorCode(),
                                            loadAndShowError.getMessage()));
                                }

                                // Consent has been gathered.
                                if (consentInformation.canRequestAds()) {
                                    initializeMobileAdsSdk();
                                }
                            }
                    ),
                    (FormError requestConsentError) -> {
                        // Consent gathering failed.
                        Log.w(LOG_TAG, String.format("%s: %s",
                                requestConsentError.getErrorCode(),
                                requestConsentError.getMessage()));
                    });
            // canRequestAds reflects consent stored from an earlier session, so a returning user's
            // ads SDK can start without waiting for the asynchronous update above.
            if (consentInformation.canRequestAds()) {
                initializeMobileAdsSdk();
            }

            AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
            config.useAccelerometer = false;
            config.useCompass = false;
            config.useWakelock = false;
            config.useImmersiveMode = true;

            // assetsManager, userInventory, catalog and shopService are not declared in this
            // class, so they are inherited fields. TheGame must exist before LRMGame wraps it.
            packManager=new PackManager(assetsManager);
            theGame = new TheGame(this, userInventory, catalog, shopService, this, packManager);
            game = new LRMGame(theGame);
            initialize(game, config);
            // The PaymentManager comes from TheGame, so it can only be read after the game is
            // constructed; debug mode is then switched off for it.
            paymentManager = theGame.getPaymentManager();
            paymentManager.setDebug(false);
            Graphics graphics = Gdx.graphics;
            // With continuous rendering off, libGDX draws frames only on input events or explicit
            // render requests instead of every frame.
            graphics.setContinuousRendering(false);
            Log.i(LOG_TAG, "screen: density=" + graphics.getDensity() + ", size=" + graphics.getWidth() + "x" + graphics.getHeight());
            // Initialize the Google Mobile Ads SDK.
            if (consentInformation.canRequestAds()) {
                // Repeats the consent check after game setup; the AtomicBoolean guard makes this a
                // no-op if the SDK was already started.
                initializeMobileAdsSdk();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception: ", e);
        }
    }

    private void initializeMobileAdsSdk() {
        // getAndSet returns the old value, so only the first caller sees false and initialises; if
        // the consent callback and onCreate both call, MobileAds.initialize still runs once.
        if (isMobileAdsInitializeCalled.getAndSet(true)) return;
        MobileAds.initialize(this);
    }

    @Override
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public String[] getSupportedLanguages() {
        return new String[0];
    }

    @Override
    public String[] getSupportedResolutions() {
        return new String[0];
    }

    @Override
    public boolean supportsSettings() {
        return false;
    }

    @Override
    public void executeCommand(String command, Object arg) {
        // Dispatches string commands sent by the game and ignores unknown ones. UI work is posted
        // with runOnUIThread, while the purchase branch runs on the calling thread.
        if ("showAppStorePage".equals(command)) {
            runOnUIThread(this::gotoShop);
        } else if ("gotoWebsite".equals(command)) {
            runOnUIThread(() -> gotoWebpage((String) arg));
        } else if ("feedback".equals(command)) {
            runOnUIThread(() -> {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "feedback@support.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Railroad Manager Feedback");
                // The mail body starts with the app version and the caller's text, followed by a
                // blank line and a localised label under which the user writes.
                intent.putExtra(Intent.EXTRA_TEXT, "Version: " + getAppVersion() + "," + ((String) arg) + "\r\n\r\n"+getString(R.string.message)+": ");
                startActivity(Intent.createChooser(intent, null));
            });
        } else if ("purchase".equals(command)) {
            // arg must be a PaymentInfo for this command; only purchases whose shop name is
            // "android market" go to billing, and any other shop is ignored here.
            PaymentInfo paymentInfo = (PaymentInfo) arg;
            String shopname = paymentInfo.getShopname();
            if ("android market".equals(shopname)) {
                String articleId = paymentInfo.getArticleId();
                Log.d(LOG_TAG, "launchPurchaseFlow for SKU " + articleId);
                // Null until onBillingClientSetupFinished has stored prices, or when the article
                // id is not among them; in that case the purchase is only logged.
                SkuDetails skuDetails = skuDetailsForArticleId(articleId);
                if (skuDetails == null) {
                    Log.e(LOG_TAG, "no skuDetails for articleId " + articleId);
                } else {
                    billingManager.initiatePurchaseFlow(skuDetails, BillingClient.SkuType.INAPP);
                }
            }
        } else if ("start_admob".equals(command)) {
            // Ads are requested only with consent; without it the command only logs.
            if (consentInformation.canRequestAds()) {
                runOnUIThread(this::startRewardedAd);
            } else {
                Log.i(LOG_TAG, "no consent for ads");
            }
        }
    }

    @Override
    public boolean canShowAds() {
        return consentInformation.canRequestAds();
    }

    private void startRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        final ProgressDialog pd = new ProgressDialog(this, 5);
        pd.setMessage(getString(R.string.loading_video_ad));
        pd.show();
        // Loading is asynchronous, and the progress dialog shown above is dismissed in both the
        // failure and the success callback.
        RewardedAd.load(this, REWARDED_AD_BLOCK_ID, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.w(LOG_TAG, "ad failed to load: " + loadAdError);
                // The no-ad message is posted to the UI thread, and the stored ad is cleared so
                // nothing stale can be shown.
                runOnUIThread(() ->
                        new AlertDialog.Builder(StartActivity.this).setMessage(R.string.no_ad_available).show());
                pd.dismiss();
                mRewardedAd = null;
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                mRewardedAd = rewardedAd;

                // Success
                Log.i(LOG_TAG, "ad loaded");
                pd.dismiss();
                // Every full-screen outcome clears mRewardedAd, so a used or failed ad is never
                // shown again and each "start_admob" command loads a fresh one.
                mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.w(LOG_TAG, "Ad was shown - SUCCESS");
                        // Success
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.w(LOG_TAG, "Ad failed to show.");
                        mRewardedAd = null;

                        // Failure
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.w(LOG_TAG, "Ad was dismissed.");
                        mRewardedAd = null;

                        // dismissed - failure
                    }
                });
                // Showing is posted through the inherited handler; the null check skips the show
                // if one of the callbacks above cleared the ad before the posted runnable ran.
                handler.post(() -> {
                    if (mRewardedAd != null) {
                        mRewardedAd.show(StartActivity.this, item -> {
                            // Handle the reward.
                            int rewardAmount = item.getAmount();
                            Log.i(LOG_TAG, "The user earned the reward: " + rewardAmount + "x " + item.getType());
                            // Credits the "admob" payment option with its configured diamonds. The
                            // id joins user id and current time in milliseconds, e.g.
                            // "reward_<user>_<millis>", so rewards received at different
                            // milliseconds get different ids.
                            PaymentOption paymentOption = paymentManager.findPaymentOptionByShopname("admob");
                            paymentManager.onSuccess(paymentOption,
                                    paymentOption.getDiamonds(),
                                    "reward_" + getUserId_2() + "_" + System.currentTimeMillis(),
                                    rewardAmount, null);
                        });
                    }
                });
            }
        });
    }

    private void showToast(final String text) {
        // Posted through the inherited handler with a 100 ms delay rather than shown directly.
        handler.postDelayed(() -> Toast.makeText(
                getApplicationContext(),
                text,
                Toast.LENGTH_SHORT
        ).show(), 100);
    }

    /**
     * Returns the first entry whose SKU matches the article id ignoring case, skipping null
     * entries; returns null when the list is null or nothing matches.
     */
    private SkuDetails skuDetailsForArticleId(String articleId) {
        if (mSkuDetails == null) return null;
        for (SkuDetails sd : mSkuDetails) {
            if (sd != null && sd.getSku().equalsIgnoreCase(articleId)) return sd;
        }
        return null;
    }

    @Override
    public int getDiamondsForSolvedMission() {
        return 0;
    }

    @Override
    public float getMaxZoom() {
        return 2.5f;
    }

    @Override
    public float getMinZoom() {
        return 0.3f;
    }

    @Override
    public boolean hasBuiltinBackButton() {
        return true;
    }

    @Override
    public int getScreenSize() {
        return getResources().getInteger(R.integer.screen_size);
    }

    @Override
    public String getCountryId() {
        return getResources().getConfiguration().locale.getCountry();
    }

    @Override
    public void exportSavedGame(String name, String data) {
        // Only stores the data and opens the system picker; the write happens in onActivityResult.
        // For name "track" the suggested file is "usergame_track.json".
        gameToSave = data;
        Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("application/json")
                .putExtra(Intent.EXTRA_TITLE, "usergame_" + name + ".json");
        startActivityForResult(i, REQUEST_CODE_SAVEGAME);
    }

    @Override
    public String getOfficialPrice(String articleId) {
        SkuDetails sd = skuDetailsForArticleId(articleId);
        // Null while prices are not loaded yet or when the article id is unknown.
        return sd != null ? sd.getPrice() : null;
    }


    @Override
    public void showDialog(String title, final IPlatformSpecifics.StringProvider nameProvider) {
        // Built on the UI thread. The provider is called only from the OK button, so closing the
        // dialog by touching outside never delivers a value.
        runOnUIThread(() -> {
            Typeface font = Typeface.createFromAsset(getAssets(), FONTPATH);

            final Dialog dlg = new Dialog(StartActivity.this,
                    android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
            dlg.setContentView(R.layout.dlg_generic_input);
            dlg.setCanceledOnTouchOutside(true);
            TextView titleText = (TextView) dlg.findViewById(R.id.title);
            titleText.setTypeface(font);
            titleText.setText(title);
            final EditText input = (EditText) dlg.findViewById(R.id.input);
            input.setTypeface(font);
            Button okBtn = (Button) dlg.findViewById(R.id.okay);
            okBtn.setTypeface(font);
            okBtn.setOnClickListener(v -> {
                dlg.dismiss();
                nameProvider.onStringProvided(input.getText().toString().trim());
            });
            dlg.show();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Writes only for the save request, a successful result and pending data; a cancelled
        // picker leaves nothing written.
        if (requestCode == REQUEST_CODE_SAVEGAME && resultCode == Activity.RESULT_OK && gameToSave != null) {
            Uri uri = data.getData();
            // The descriptor is opened in "w" mode; try-with-resources also closes both resources
            // when the write throws, and any IOException is only logged.
            try (ParcelFileDescriptor pfd = getContentResolver().
                        openFileDescriptor(uri, "w");
                 FileOutputStream fileOutputStream =
                        new FileOutputStream(pfd.getFileDescriptor())) {
                fileOutputStream.write(gameToSave.getBytes());
                // Let the document provider know you're done by closing the stream.
                fileOutputStream.close();
                pfd.close();

            } catch (IOException e) {
                Log.e(LOG_TAG, "exception", e);
            }
        }
        // Called for every result, so the base class still sees requests other than the save
        // request.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // Autosaves before pausing; the null check covers a setup that failed before theGame was
        // created.
        if (theGame != null) theGame.autosave();
        super.onPause();
    }

    /**
     * Unacknowledged purchases are acknowledged, with the outcome returning through
     * onAcknowledged; purchases already acknowledged are consumed directly, reported through
     * onConsumeFinished.
     */
    private void handlePurchase(Purchase purchase) {
        Log.i(LOG_TAG, "handling purchase " + purchase.toString());

        if (!purchase.isAcknowledged()) {
            billingManager.acknowledgePurchase(purchase);
        } else {
            billingManager.consumeAsync(purchase.getPurchaseToken());
        }
    }

    private void finishPurchase(Purchase purchase) {
        // Drops the purchase unless its order id starts with one of the two accepted prefixes,
        // debug mode is on, or it equals the fixed test id; e.g. an id beginning "GPA.13" passes
        // while one beginning "GPA.12" is logged and dropped outside debug.
        if (!(purchase.getOrderId().startsWith("GPA.13") || purchase.getOrderId().startsWith("GPA.33"))
                && !isDebugMode() && !(purchase.getOrderId().equalsIgnoreCase("transactionId.android.test.purchased"))) {
            // transaction id starts with GPA.13 or GPA.33
            Log.e(LOG_TAG, "suspicious orderId: " + purchase.getOrderId());
            return;
        }

        // Each SKU needs a GIAP2Option registered under "android market"; it is credited with
        // quantity 1 under the order id, then the purchase token is consumed.
        for (String sku : purchase.getSkus()) {
            Log.i(LOG_TAG, "finishing purchase for " + sku + ", " + purchase.getOrderId() + "...");
            GIAP2Option opt = (GIAP2Option) paymentManager.findPaymentOptionByShopnameAndArticleId("android market", sku);
            PaymentInfo info = new PaymentInfo("android market", sku, 1);
            opt.handleExternalPaymentSuccess(purchase.getOrderId(), info);
            billingManager.consumeAsync(purchase.getPurchaseToken());
        }
    }

    @Override
    public void onBillingClientSetupFinished() {
        Log.i(LOG_TAG, "billing client setup finished");
        // The SKU list holds the article codes of the GIAP2Option entries only; other payment
        // options are not queried.
        List<String> skuList = new ArrayList<>();
        for (PaymentOption opt : paymentManager.getPaymentOptions()) {
            if (opt instanceof GIAP2Option) skuList.add(opt.getElvevioArticleCode());
        }
        Log.i(LOG_TAG, "billing - SKUs: " + TextUtils.join(",", skuList));
        // Query item prices.
        billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetailsList) {
                int code = responseCode.getResponseCode();
                // Only an OK response with a non-null list replaces mSkuDetails; any other outcome
                // keeps the previous list and just logs.
                if (code == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList == null) {
                        Log.e(LOG_TAG, "billing - no skuDetailsList");
                        return;
                    }
                    for (SkuDetails sd : skuDetailsList) {
                        Log.i(LOG_TAG, "billing - available sku: " + sd.getSku() + "=" + sd.getDescription() + " (" + sd.getPrice() + ")");
                    }
                    mSkuDetails = skuDetailsList;
                } else {
                    String debugMessage = responseCode.getDebugMessage();
                    Log.w(LOG_TAG, "billing - querySkuDetails error code " + code + ", result: " + debugMessage);
                }
            }
        });
    }

    @Override
    public void onConsumeFinished(String token, BillingResult result) {
        // Only logs the outcome; crediting has already happened in finishPurchase.
        int code = result.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK) {
            Log.i(LOG_TAG, "billing - consume finished for " + token);
        } else {
            String debugMessage = result.getDebugMessage();
            Log.w(LOG_TAG, "billing - consume error for " + token + ", result: " + debugMessage);
        }
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchaseList) {
        // Each updated purchase is routed separately through handlePurchase.
        for (Purchase purchase : purchaseList) {
            handlePurchase(purchase);
        }
    }

    @Override
    public void onAcknowledged(Purchase purchase) {
        // Credits only when the returned Purchase object still reports not acknowledged; one that
        // reports acknowledged is ignored here.
        if (!purchase.isAcknowledged()) finishPurchase(purchase);
    }

    @Override
    public void onError(String errorMessage) {
        // Billing errors reach the user only as a short toast.
        showToast(errorMessage);
    }
}
