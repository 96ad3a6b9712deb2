/*
 * Android host activity for a libGDX game. It supplies platform services (settings, resource
 * strings, device id, version info) and Google Play Games features (sign-in, leaderboards,
 * achievements and cloud saves) through the game's platform interfaces. During the resume/pause
 * window a timer requests a redraw at a fixed rate. Sign-in results from the interactive flow in
 * onActivityResult and from the silent flow both land in signedInAccount and the persisted account
 * names. They also raise a one-shot flag that the game polls through isSignInStatusChanged. Cloud
 * save and load go through one snapshot, tagged with the same name and description on write and on
 * read.
 */
package de.elvevio.android.railroadmanager;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import de.elvevio.railroad.IPlatformSpecifics;
import de.elvevio.railroad.ResourceStringProvider;
import de.elvevio.railroad.model.Achievement;
import de.elvevio.socialgaming.IGameServices;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class BaseGdxGameActivity extends AndroidApplication implements IPlatformSpecifics, IGameServices, ResourceStringProvider {
    protected static final String LOG_TAG = "LRM/BaseGdxGame";
    /**
     * Request code for the leaderboard and achievement screens; onActivityResult has no branch for
     * it, so their results are ignored.
     */
    private static final int REQUEST_CODE_GMS = 123;
    /**
     * Request code that links the interactive sign-in intent to its result branch in
     * onActivityResult.
     */
    private static final int RC_SIGN_IN = 214;
    /**
     * Shared by signIn, signOut and signInSilently so every client is built with the same scopes
     * (games, app folder) and requests the account id.
     */
    public static final GoogleSignInOptions GOOGLE_SIGN_IN_OPTIONS;
    /**
     * Achievements unlocked in one step, keyed by game achievement type; only types present here
     * are sent by unlockAchievement.
     */
    private static final Map<Achievement.Type, String> ACHIEVEMENT_IDS_SIMPLE;
    /**
     * A list rather than a map so one type can drive several stepped achievements;
     * VEHICLE_COLLECTOR has two entries, and setAchievementValue sends the same value to both.
     */
    private static final List<Pair<Achievement.Type, String>> ACHIEVEMENT_IDS_INCREMENTAL;

    /**
     * 25 ms between render requests gives 1000 / 25 = 40 redraws per second.
     */
    public static final int FRAME_INTERVAL_MS = 25;

    /**
     * Recreated on every onResume and shut down in onPause, so a timer only runs while the
     * activity is in the foreground.
     */
    private ScheduledExecutorService executorService;


    static {
        GOOGLE_SIGN_IN_OPTIONS = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(Games.SCOPE_GAMES_LITE)
            .requestScopes(Drive.SCOPE_APPFOLDER)
            .requestId()
            .build();
        ACHIEVEMENT_IDS_SIMPLE = new HashMap<>();
        ACHIEVEMENT_IDS_SIMPLE.put(Achievement.Type.TUTORIAL_FINISHED, "CgkIm-DoqtUBEAIQsAE");
        ACHIEVEMENT_IDS_SIMPLE.put(Achievement.Type.MISSIONS, "CgkIm-DoqtUBEAIQCA");
        ACHIEVEMENT_IDS_SIMPLE.put(Achievement.Type.XMAS, "CgkIm-DoqtUBEAIQCQ");
        ACHIEVEMENT_IDS_SIMPLE.put(Achievement.Type.EASTER, "CgkIm-DoqtUBEAIQCg");
        ACHIEVEMENT_IDS_SIMPLE.put(Achievement.Type.HALLOWEEN, "CgkIm-DoqtUBEAIQCw");
        ACHIEVEMENT_IDS_SIMPLE.put(Achievement.Type.ALL_SCIENCES, "CgkIm-DoqtUBEAIQDA");
        ACHIEVEMENT_IDS_SIMPLE.put(Achievement.Type.TRANSSIB, "CgkIm-DoqtUBEAIQnAE");
        ACHIEVEMENT_IDS_SIMPLE.put(Achievement.Type.BILLIONARE, "CgkIm-DoqtUBEAIQnQE");
        ACHIEVEMENT_IDS_SIMPLE.put(Achievement.Type.YEAR2000, "CgkIm-DoqtUBEAIQngE");
        ACHIEVEMENT_IDS_SIMPLE.put(Achievement.Type.NETWORK1000, "CgkIm-DoqtUBEAIQnwE");
        ACHIEVEMENT_IDS_SIMPLE.put(Achievement.Type.ORIENTEXPRESS, "CgkIm-DoqtUBEAIQpwE");
        ACHIEVEMENT_IDS_SIMPLE.put(Achievement.Type.ELECTRIC_TRAIN, "CgkIm-DoqtUBEAIQsQE");
        ACHIEVEMENT_IDS_SIMPLE.put(Achievement.Type.BOURBON, "CgkIm-DoqtUBEAIQwgE");
        ACHIEVEMENT_IDS_SIMPLE.put(Achievement.Type.INDIANPACIFIC, "CgkIm-DoqtUBEAIQ1gE");
        ACHIEVEMENT_IDS_INCREMENTAL = new ArrayList<>();
        ACHIEVEMENT_IDS_INCREMENTAL.add(Pair.create(Achievement.Type.MISSIONS, "CgkIm-DoqtUBEAIQDg"));
        ACHIEVEMENT_IDS_INCREMENTAL.add(Pair.create(Achievement.Type.LOCO_COLLECTOR, "CgkIm-DoqtUBEAIQDw"));
        ACHIEVEMENT_IDS_INCREMENTAL.add(Pair.create(Achievement.Type.VEHICLE_COLLECTOR, "CgkIm-DoqtUBEAIQEA"));
        ACHIEVEMENT_IDS_INCREMENTAL.add(Pair.create(Achievement.Type.VEHICLE_COLLECTOR, "CgkIm-DoqtUBEAIQEQ"));
        ACHIEVEMENT_IDS_INCREMENTAL.add(Pair.create(Achievement.Type.BRIDGES, "CgkIm-DoqtUBEAIQNA"));
        ACHIEVEMENT_IDS_INCREMENTAL.add(Pair.create(Achievement.Type.PRODUCTION, "CgkIm-DoqtUBEAIQNQ"));
        ACHIEVEMENT_IDS_INCREMENTAL.add(Pair.create(Achievement.Type.NETHERLANDS_CHEESE, "CgkIm-DoqtUBEAIQpgE"));
        ACHIEVEMENT_IDS_INCREMENTAL.add(Pair.create(Achievement.Type.CREATE_MAPS, "CgkIm-DoqtUBEAIQqAE"));
    }

    @Override
    public String getString(String key, String def) {
        // Looks up a string resource by its name in this class's package; getIdentifier returns 0
        // when no resource has that name.
        int id = getResources().getIdentifier(key, "string", BaseGdxGameActivity.class.getPackage().getName());
        // A missing key yields the caller's default instead of an exception from getString(int).
        if (id == 0) return def;
        return getString(id);
    }

    /**
     * Set by the login and logout callbacks and cleared by isSignInStatusChanged, so several
     * changes between polls are reported as one.
     */
    private AtomicBoolean signInStatusChanged = new AtomicBoolean(false);

    /**
     * CRC of the classes.dex entry in the installed package; it stays 0 if the package file cannot
     * be opened.
     */
    private long dexCrc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate so the window and decor view already exist.
        hideSystemUi();
        String apkPath = getPackageCodePath();

        try {
            // The CRC comes from the zip entry's stored metadata, so the dex file itself is not
            // read.
            ZipFile zipFile = new ZipFile(apkPath);
            ZipEntry dexEntry = zipFile.getEntry("classes.dex");
            Log.i("verification", "classes.dexcrc=" + dexEntry.getCrc());
            dexCrc = dexEntry.getCrc();
        } catch (IOException e) {
            // no big deal
        }

        // Keeps the display on while this activity's window is visible, since the game redraws
        // without touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // getLocalAccountName runs first and, when nothing is stored, saves a generated id under
        // both keys, so the GMS-name check that follows then sees that stored value.
        if (!TextUtils.isEmpty(getLocalAccountName()) && getLocalGMSAccountName() != null) {
            signInSilently();
        }
    }

    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // IMMERSIVE together with the hide flags hides the status and navigation bars, lays
        // content out beneath them, and lets a swipe bring the bars back.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation bar
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE;

        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new executor is needed each time because the one from the last onPause has been shut
        // down and cannot accept work again.
        executorService = Executors.newSingleThreadScheduledExecutor();
        // Starts at once, with no initial delay, then repeats every FRAME_INTERVAL_MS; each run
        // only asks libGDX to render a frame.
        executorService.scheduleAtFixedRate(
            Gdx.graphics::requestRendering,
            0, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
        Log.i(LOG_TAG, "Starting Rendering Engine");
    }

    @Override
    protected void onPause() {
        Log.i(LOG_TAG, "Stopping Rendering Engine");

        // Null when onPause runs before any onResume; shutdown stops further runs but lets one
        // already started finish.
        if (executorService != null) {
            executorService.shutdown();
        }
        super.onPause();
    }

    @Override
    public void saveSetting(String name, String value) {
        // Game settings are kept in their own "SETTINGS" file, apart from the "game" file used for
        // account names; apply writes to disk in the background.
        SharedPreferences pref = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(name, value);
        editor.apply();
    }

    @Override
    public String loadSetting(String name) {
        // Returns null for a name that was never saved.
        return getSharedPreferences("SETTINGS", MODE_PRIVATE).getString(name, null);
    }

    @Override
    public String getAppVersion() {
        return "2025.4.0";
    }

    @Override
    public String getDeviceIdString() {
        // Falls back to the fixed "emu" when the platform gives no ANDROID_ID.
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "emu" : id;
    }

    @Override
    public boolean supportsPayment(String paymentType) {
        // Because && binds tighter than ||, "android market" is always supported, while "admob"
        // also needs canShowAds() to return true.
        return "android market".equals(paymentType) || "admob".equals(paymentType) && canShowAds();
    }

    @Override
    public void runOnUIThread(Runnable r) {
        runOnUiThread(r);
    }

    @Override
    protected void onActivityResult(int requestCode, int response, Intent extra) {
        super.onActivityResult(requestCode, response, extra);
        // Only the sign-in request is handled here; other request codes fall through after the
        // super call.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(extra);
            // A null result is only logged, with no dialog shown.
            if (result != null) {
                if (result.isSuccess()) {
                    signedInAccount = result.getSignInAccount();

                    // Persists the account id so that later launches take the silent sign-in path
                    // in onCreate.
                    saveLocalAccountName(signedInAccount.getId());

                    Log.i(LOG_TAG, "signed in to gms " + signedInAccount.getId() + " (" + signedInAccount.getDisplayName() + ")");

                    // Raises the status flag that the game reads through isSignInStatusChanged.
                    runOnUIThread(() -> notifyUIGmsLoginDone());
                } else {
                    String message = result.getStatus().getStatusMessage();
                    // When the status has no message, the text becomes the localized unknown-error
                    // string followed by the numeric status code.
                    if (message == null || message.isEmpty()) {
                        message = getString(R.string.unknown_error) + " " + result.getStatus().getStatusCode();
                    }
                    new AlertDialog.Builder(this).setMessage(message)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
                }
            } else {
                Log.w(LOG_TAG, "could not sign in");
            }
        }


    }

    /**
     * Writes the same value under both keys; commit writes synchronously, so the values are on
     * disk before the method returns.
     */
    private void saveLocalAccountName(String name) {
        SharedPreferences sp = getSharedPreferences("game", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("accountName", name);
        editor.putString("accountNameGMS", name);
        editor.commit();
    }

    public String getLocalGMSAccountName() {
        SharedPreferences sp = getSharedPreferences("game", MODE_PRIVATE);
        // Null when no sign-in or generated name has ever been saved.
        String existing = sp.getString("accountNameGMS", null);
        return existing;
    }

    @Override
    public String getLocalAccountName() {
        SharedPreferences sp = getSharedPreferences("game", MODE_PRIVATE);
        String existing = sp.getString("accountName", null);

        // A stored non-empty name wins, so a generated id stays stable across launches until a
        // sign-in overwrites it.
        if (existing != null && !TextUtils.isEmpty(existing)) {
            Log.i(LOG_TAG, "using existing accountname " + existing);
            return existing;
        }

        // Falls back to the signed-in account's id, and stores it so the first branch takes over
        // on later calls.
        if (signedInAccount != null) {
            saveLocalAccountName(signedInAccount.getId());
            Log.i(LOG_TAG, "using gms accountname " + signedInAccount.getId() + " (" + signedInAccount.getDisplayName() + ")");
            return signedInAccount.getId();
        }

        // As a last resort a random UUID is stored and returned, so the result is never null or
        // empty.
        String generated = UUID.randomUUID().toString();
        saveLocalAccountName(generated);

        Log.i(LOG_TAG, "using generated accountname " + generated);
        return generated;
    }

    /**
     * Current Play Games account. isSignedIn overwrites it from the last signed-in account, so it
     * can turn null after a sign-out.
     */
    private GoogleSignInAccount signedInAccount;

    private void signInSilently() {
        Log.i(LOG_TAG, "silent GooglesignIn...");

        // silentSignIn is called twice: the first task only logs failures, and the second handles
        // success and the not-signed-in case.
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, GOOGLE_SIGN_IN_OPTIONS);
        signInClient.silentSignIn().addOnFailureListener(this, e -> {
            Log.e(LOG_TAG, "silent signin failed, exception ", e);
        });
        signInClient.silentSignIn().addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                this.signedInAccount = task.getResult();

                Log.i(LOG_TAG, "signed silently in to gms " + signedInAccount.getId() + " (" + signedInAccount.getDisplayName() + ")");

                saveLocalAccountName(signedInAccount.getId());
                // The result is discarded; with the id just saved, this call only logs which
                // account name is in use.
                getLocalAccountName();
                runOnUIThread(() -> notifyUIGmsLoginDone());
            } else {
                Log.i(LOG_TAG, "not signed in to gms silently");
            }
        });
    }


    @Override
    public void loadInventoryFromCloudIfNewer(IGameServices.StringProvider t, int currentProgress, boolean conflict) {
        // isSignedIn also refreshes signedInAccount, so the client below is built from the current
        // account.
        if (!isSignedIn()) {
            return;
        }

        SnapshotsClient sc = Games.getSnapshotsClient(this, signedInAccount);

        // The conflict flag is passed to load as its first argument; the metadata list arrives in
        // the success listener.
        sc.load(conflict)
            .addOnFailureListener(e -> Gdx.app.log(LOG_TAG, "failed getting snapshot client", e))
            .addOnSuccessListener(r -> {
                Gdx.app.log(LOG_TAG, "gms snapshot metadata loaded");

                try {
                    List<SnapshotMetadata> list = r.get();
                    // Only the first snapshot is examined; an empty list throws inside the try,
                    // and the catch logs it and skips the load.
                    SnapshotMetadata sm = list.get(0);
                    long progress = sm.getProgressValue();
                    Gdx.app.log(LOG_TAG, "gms snapshot progress: " + progress + ", current progress on this device: " + currentProgress);
                    // Cloud data is used only when strictly newer, e.g. cloud progress 120 against
                    // local 100 loads, while 100 against 100 keeps local data.
                    if (progress > currentProgress) {
                        Gdx.app.log(LOG_TAG, "gms snapshot progress is more than ours \u2192 loading data ");


                        // Accepts only the snapshot written by sendInventoryToCloud: its id ends
                        // in "/lrm_all" and its description is "LRM", in any letter case.
                        if (sm.getSnapshotId().endsWith("/lrm_all") && "LRM".equalsIgnoreCase(sm.getDescription())) {
                            sc.open(sm).addOnSuccessListener(r2 -> {
                                if (r2.isConflict()) {
                                    Gdx.app.log(LOG_TAG, "gms snapshot is in conflict!");
                                    String conflictId = r2.getConflict().getConflictId();
                                    // The conflict is resolved in favour of the server's copy, and
                                    // that resolved data is what gets loaded.
                                    Snapshot server = r2.getConflict().getSnapshot();

                                    // If resolving reports yet another conflict, nothing is loaded
                                    // and local data stays as it is.
                                    sc.resolveConflict(conflictId, server).addOnSuccessListener(r3 -> {
                                        if (r3.isConflict()) {
                                            // really? 3-way-conflict?
                                            Gdx.app.log(LOG_TAG, "gms snapshot is STILL in conflict - not loading!");
                                        } else {
                                            // finally!
                                            loadDataFromSnapshot(t, r3.getData());
                                        }
                                    });

                                } else {
                                    loadDataFromSnapshot(t, r2.getData());
                                }
                            });
                        }


                    }

                } catch (Exception e) {
                    Gdx.app.log(LOG_TAG, "failed to process gms snapshot metadata");

                }

            });

    }

    /**
     * Snapshots with invalid data are skipped silently; otherwise the bytes are decoded as UTF-8
     * and handed to the caller's callback.
     */
    private void loadDataFromSnapshot(IGameServices.StringProvider t, Snapshot data) {
        if (data.isDataValid()) {
            SnapshotContents sc = data.getSnapshotContents();


            try {
                byte[] bytes = sc.readFully();
                String s = new String(bytes, "utf-8");

                Gdx.app.log(LOG_TAG, "gms snapshot contents loaded");
                t.provideString(s);
            } catch (IOException e) {
                Gdx.app.log(LOG_TAG, "gms snapshot could not be read");

            }
        }
    }

    @Override
    public void sendInventoryToCloud(String inventory, int progress) {
        if (!isSignedIn()) {
            return;
        }

        SnapshotsClient sc = Games.getSnapshotsClient(this, signedInAccount);

        // Opens the fixed snapshot "lrm_all" and creates it if missing; this is the name the
        // loader expects.
        sc.open("lrm_all", true).addOnSuccessListener(r -> {
            // On conflict nothing is written; the id is only logged, and the data stays as it was.
            if (r.isConflict()) {
                Gdx.app.log(LOG_TAG, "conflict in snapshot data! " + r.getConflict().getConflictId());
            } else {
                // The inventory string is encoded with the platform default charset before it is
                // written.
                r.getData().getSnapshotContents().writeBytes(inventory.getBytes(Charset.defaultCharset()));

                // The progress value is what loadInventoryFromCloudIfNewer compares against the
                // device's own progress, and "LRM" is the description it checks.
                SnapshotMetadataChange md = new SnapshotMetadataChange.Builder()
                    .setProgressValue(progress)
                    .setDescription("LRM")
                    .build();

                // Writing and committing happen in the open callback; the log line below runs once
                // the commit is issued, not when it completes.
                sc.commitAndClose(r.getData(), md);

                Gdx.app.log(LOG_TAG, "saved everything to cloud with progress " + progress);

            }


        });

    }


    @Override
    public String getUserId_2() {
        // Null when no account is held; unlike isSignedIn, this does not refresh the account
        // first.
        return signedInAccount != null ? signedInAccount.getId() : null;
    }

    @Override
    public void signIn() {
        Log.i(LOG_TAG, "GooglesignIn...");
        Intent signInIntent = GoogleSignIn.getClient(this, GOOGLE_SIGN_IN_OPTIONS).getSignInIntent();
        // The outcome arrives in onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void signOut() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, GOOGLE_SIGN_IN_OPTIONS);
        // The flag is raised whether or not sign-out succeeded; signedInAccount is left in place
        // until the next isSignedIn refreshes it.
        signInClient.signOut().addOnCompleteListener(this, task -> {
            runOnUIThread(() -> notifyUIGmsLogoutDone());
        });
    }

    private void notifyUIGmsLogoutDone() {
        signInStatusChanged.set(true);
    }

    private void notifyUIGmsLoginDone() {
        signInStatusChanged.set(true);
    }

    @Override
    public void submitScore(String leaderboardId, long score) {
        // Scores are dropped silently when no account is held or the account has expired.
        if (signedInAccount != null && !signedInAccount.isExpired()) {
            LeaderboardsClient lc = Games.getLeaderboardsClient(this, signedInAccount);
            lc.submitScore(leaderboardId, score);
        }
    }

    @Override
    public void unlockAchievement(Achievement.Type type) {
        // Types missing from the simple map, including those only in the stepped list, are ignored
        // here.
        if (ACHIEVEMENT_IDS_SIMPLE.containsKey(type)) {
            if (signedInAccount != null && !signedInAccount.isExpired()) {

                AchievementsClient ac = Games.getAchievementsClient(this, signedInAccount);

                String achievementId = ACHIEVEMENT_IDS_SIMPLE.get(type);
                ac.unlock(achievementId);
            }
        }
    }

    @Override
    public void setAchievementValue(Achievement.Type type, int value) {
        // Every entry matching the type is updated, so one call can set several achievements to
        // the same step count.
        for (Pair<Achievement.Type, String> test : ACHIEVEMENT_IDS_INCREMENTAL) {
            if (test.first.equals(type)) {
                if (signedInAccount != null && !signedInAccount.isExpired()) {
                    AchievementsClient ac = Games.getAchievementsClient(this, signedInAccount);

                    String achievementId = test.second;
                    ac.setSteps(achievementId, value);
                }
            }
        }
    }

    @Override
    public void showLeaderboards() {
        // Uses the cached account without refreshing it, unlike isSignedIn.
        if (signedInAccount == null || signedInAccount.isExpired()) {
            return;
        }
        Log.i(LOG_TAG, "showing leaderboards...");

        Games.getLeaderboardsClient(this, signedInAccount)
            .getAllLeaderboardsIntent()
            .addOnSuccessListener(lb -> startActivityForResult(lb, REQUEST_CODE_GMS));
    }

    @Override
    public void showAchievements() {
        if (signedInAccount == null || signedInAccount.isExpired()) {
            Log.w(LOG_TAG, "cannot show achievements: " + (signedInAccount == null ? "signedInAccount is null" : "signedInAccount is expired"));
            return;
        }
        Log.i(LOG_TAG, "showing achievements...");

        Games.getAchievementsClient(this, signedInAccount)
            .getAchievementsIntent()
            .addOnSuccessListener(a -> {
                startActivityForResult(a, REQUEST_CODE_GMS);
            });
    }

    @Override
    public boolean isSignedIn() {
        // Side effect: replaces the cached account with the one the sign-in library last stored,
        // which may be null.
        signedInAccount = GoogleSignIn.getLastSignedInAccount(this);
        return signedInAccount != null && !signedInAccount.isExpired();
    }


    /**
     * A missing browser or handler is swallowed, so the call simply does nothing.
     */
    protected void gotoWebpage(String uri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            // urgh...
        }
    }

    @Override
    public void gotoShop() {
    }

    @Override
    public int getAppVersionCode() {
        // Numeric version code returned alongside the version string from getAppVersion.
        return 250400;
    }

    public long getDexCrc() {
        return dexCrc;
    }

    @Override
    public void tick() {

    }

    @Override
    public boolean isSignInStatusChanged() {
        // Returns true at most once per change, because the flag is cleared by the same atomic
        // read.
        return signInStatusChanged.getAndSet(false);
    }

    @Override
    public String name() {
        return "Google";
    }

    @Override
    public IGameServices getGameServices() {
        // This activity is itself the IGameServices implementation, so callers get the same object
        // back.
        return this;
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }
}
