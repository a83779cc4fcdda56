/*
 * Keeps the HTTP transport and JSON factory that this package's YouTube client code builds on, as
 * static fields that are package-visible and not final, so code in the package can reassign them.
 */
package youtube;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;

/**
 * The HTTP transport and JSON factory the YouTube Data API client is built on. The transport is
 * the catalogue stand-in for the YouTube Data API server (stubs/youtube/YouTubeCatalogueTransport).
 */
public class YouTubeApi {
    static HttpTransport transport = new YouTubeCatalogueTransport();
    /**
     * GsonFactory.getDefaultInstance returns one shared factory instance.
     */
    static JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    private YouTubeApi() {
    }
}
