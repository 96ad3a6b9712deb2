/*
 * Declares the services the shared game code needs from the host platform: screen size and zoom
 * range, languages and resolutions, app version and device id, key-value settings, pricing and
 * payment checks, analytics, UI-thread scheduling, dialogs, saved game export and game services.
 * LRMGame uses getScreenSize when building its fonts and forwards window resizes through resize.
 */
package de.elvevio.railroad;

import de.elvevio.socialgaming.IGameServices;

/**
 * defines an interface for getting platform specifics
 */
public interface IPlatformSpecifics {

    public int getScreenSize();
    public boolean isHiRes();

    public float getMinZoom();
    public float getMaxZoom();

    public String[] getSupportedLanguages();

    public String[] getSupportedResolutions();

    /**
     * platform name
     * @return
     */
    public String getPlatformName();

    public String getAppVersion();
    public int getAppVersionCode();
    public String getDeviceIdString();

    /**
     * Callback for showDialog; the implementation hands the resulting string to onStringProvided.
     */
    interface StringProvider {
        void onStringProvided(String path);
    }

    /**
     * getting local device account
     * @return
     */
    public String getLocalAccountName();

    public void saveSetting(String key, String value);
    public String loadSetting(String key);

    public void executeCommand(String title, Object parameter);

    public boolean supportsSettings();

    public String getLanguage();

    public String getCountryId();

    /**
     * returns if have physical back button
     * @return
     */
    public boolean hasBuiltinBackButton();
    public int getBackInputKey();

    /**
     * returns the price as String
     * @return
     */
    public String getOfficialPrice(String productId);

    public void runOnUIThread(Runnable runnable);

    public void recordAnalytics(String event, String value);

    public boolean supportsPayment(String productId);

    public IGameServices getGameServices();

    /**
     * LRMGame calls this on every window resize, after libGDX has resized the current screen.
     */
    public void resize(int width, int height);

    public void showDialog(String title, StringProvider provider);

    public void exportSavedGame(String slotName, String path);

    public boolean withMusic();

    public int getDiamondsForSolvedMission();

    /**
     * if debug build
     * @return
     */
    boolean isDebugMode();
}
