/*
 * Loads an image as a libGDX Texture, using a per-instance texture, then a one-hour file cache,
 * then an HTTP GET. Network responses with status 200 are written to the cache before decoding.
 * Decoding always happens in a runnable posted to the application loop, where the listener
 * receives the texture.
 */
package de.elvevio.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.net.HttpStatus;

public class ImageDownloader implements Net.HttpResponseListener {
    private static final String LOG_TAG = "ImageDownloader";
    private static final String URL = Util.serverUrl("https://game-server.example/");
    private static final int MAX_AGE_SECONDS = 3600;

    private OnImageDownloadedListener listener;
    private Net.HttpRequest httpRequest;
    private Texture texture;
    private FileCache cache;
    private String url;

    public ImageDownloader(String url) {
        this.url = url;
        this.cache = new FileCache();
    }

    public void downloadImage(OnImageDownloadedListener listener) {
        this.listener = listener;
        // A texture already built by this instance is reused, so repeated calls skip both cache
        // and network.
        if (texture != null) {
            listener.onImageDownloaded(texture);
            return;
        }
        // The relative url doubles as the cache name, so the same image path shares one cache file
        // across instances.
        if (cache.exists(url) && !cache.isExpired(url, MAX_AGE_SECONDS)) {
            byte[] imageBytes = cache.get(url);
            Gdx.app.log(LOG_TAG, "image loaded from cache, length=" + imageBytes.length);
            returnImage(imageBytes);
            return;
        }
        httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
        // The relative url is appended to the base URL constant, which Util.serverUrl may have
        // redirected.
        httpRequest.setUrl(URL + url);
        httpRequest.setContent(null);
        Gdx.app.log(LOG_TAG, "now downloading image from " + URL + url);
        Gdx.net.sendHttpRequest(httpRequest, this);
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        int statusCode = httpResponse.getStatus().getStatusCode();

        // Non-200 responses, failures and cancellations are only logged; the listener is not
        // called in these cases.
        if (statusCode != HttpStatus.SC_OK) {
            Gdx.app.log(LOG_TAG, "An error ocurred since statusCode is not OK");
            return;
        }

        byte[] imageBytes = httpResponse.getResult();
        cache.put(url, imageBytes);
        Gdx.app.log(LOG_TAG, "image written to cache, length=" + imageBytes.length);
        returnImage(imageBytes);
    }

    public void returnImage(final byte[] finalImageBytes) {
        // Posted to the application loop because creating a Texture needs the GL context; the
        // Pixmap can be disposed once its pixels have been uploaded into the Texture.
        Gdx.app.postRunnable(() -> {
            Pixmap p = new Pixmap(finalImageBytes, 0, finalImageBytes.length);
            Gdx.app.log(LOG_TAG, "image downloaded successfully");
            texture = new Texture(p);
            p.dispose();
            listener.onImageDownloaded(texture);
        });
    }

    @Override
    public void failed(Throwable t) {
        Gdx.app.log(LOG_TAG, "HTTP request failed", t);
    }

    @Override
    public void cancelled() {
        Gdx.app.log(LOG_TAG, "HTTP request cancelled");
    }

    public interface OnImageDownloadedListener {
        void onImageDownloaded(Texture texture);
    }
}
