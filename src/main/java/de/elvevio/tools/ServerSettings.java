/*
 * Fetches game settings as a Java properties text and a JSON news list from servers, each on its
 * own thread. Parsed settings are kept in a static field, so later instances answer immediately
 * from it. Results reach the listener through runnables posted to the application loop; a failed
 * or cancelled settings request delivers null instead.
 */
package de.elvevio.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.google.gson.Gson;

import de.elvevio.railroad.model.MgrNews;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

public class ServerSettings {
    private static final String LOG_TAG = "ServerSettings";

    public static final String LEADERBOARD_WEEKLY_TOP_COMPANIES = "weekly_top_companies";

    private static final String URL = Util.serverUrl("https://game-server.example/lrm4-settings");
    private static final String NEWS_URL = Util.serverUrl("https://news-server.example/ws/news?channel=default&product=6");
    
    /**
     * Static and shared by all instances; it stays null until a settings response has parsed, so
     * every instance created before then starts its own fetches.
     */
    private static Properties settings;
    private SettingsLoadedListener listener;

    public ServerSettings(SettingsLoadedListener listener) {
        // On the cached path the listener is called synchronously on the caller's thread, and news
        // is not fetched again.
        if (settings == null) {
            this.listener = listener;
            fetchSettingsAsync();
            fetchNewsAsync();
        } else {
            listener.onSettingsLoaded(settings);
        }
    }

    private void fetchNewsAsync() {
        new Thread(() -> {
            Logger.log(LOG_TAG, "server news query...");
            Net.HttpRequest request = new HttpRequestBuilder().newRequest()
                    .method("GET")
                    .url(NEWS_URL)
                    .build();

            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                // The status code is not checked here; the body is handed straight to Gson as an
                // array of MgrNews.
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    String content = httpResponse.getResultAsString();
                    Gson gson = new Gson();
                    final MgrNews[] news = gson.fromJson(content, MgrNews[].class);
                    // Posted to the application loop, the same as the settings callbacks, so
                    // listeners can touch game state.
                    Gdx.app.postRunnable(() -> {
                        Logger.log(LOG_TAG, "loaded mgrnews successfully");
                        listener.onMgrNewsLoaded(news);
                    });
                }

                public void failed(Throwable t) {
                    Logger.log(LOG_TAG, "failed: " + t.getMessage());
                }

                @Override
                public void cancelled() {
                    Logger.log(LOG_TAG, "cancelled");
                }
            });
        }).start();
    }

    private void fetchSettingsAsync() {
        new Thread(() -> {
            Logger.log(LOG_TAG, "server settings query...");
            Net.HttpRequest request = new HttpRequestBuilder().newRequest()
                    .method("GET")
                    .url(URL)
                    .build();

            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    int statusCode = httpResponse.getStatus().getStatusCode();
                    // Any status outside 200–299 goes through failed, so the listener still
                    // receives null.
                    if (statusCode < 200 || statusCode >= 300) {
                        failed(new IOException("HTTP status " + statusCode));
                        return;
                    }
                    // The body is trimmed before parsing as properties text, which drops
                    // surrounding whitespace.
                    String content = httpResponse.getResultAsString().trim();
                    Properties loaded = new Properties();
                    try {
                        loaded.load(new StringReader(content));
                        // Stored before the runnable is posted, so the listener and any later
                        // instance see the same Properties object.
                        settings = loaded;
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSettingsLoaded(settings);
                            }
                        });
                    } catch (IOException e) {
                        // A parse error is only logged; the listener is not called on this path.
                        Logger.log(LOG_TAG, "could not load settings: " + e.getMessage());
                    }
                }

                public void failed(Throwable t) {
                    Logger.log(LOG_TAG, "failed: " + t.getMessage());
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Null signals that no settings are available, while the static field
                            // stays null for the next instance.
                            listener.onSettingsLoaded(null);
                        }
                    });
                }

                @Override
                public void cancelled() {
                    Logger.log(LOG_TAG, "cancelled");
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSettingsLoaded(null);
                        }
                    });
                }
            });
        }).start();
    }


    public interface SettingsLoadedListener {
        void onSettingsLoaded(Properties settings);

        void onMgrNewsLoaded(MgrNews[] news);
    }
}
