// Stand-in for the YouTube Data API v3 server (youtube.googleapis.com), which cannot be reached
// here. It is the HTTP transport under the app's YouTube client (youtube.YouTubeApi.transport) and
// answers the two calls the app makes, search.list and videos.list, from the small catalogue in
// assets/youtube_catalogue.json. A search lists the catalogue videos whose title, channel,
// description or tags hold every word of q, in catalogue order, at most maxResults of them
// (default 5, as the API). videos.list returns the catalogue entries named in id, in that order.
// As on the real server, a request without an API key is refused with 403. Nothing leaves the
// device.
package youtube;

import android.content.Context;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class YouTubeCatalogueTransport extends HttpTransport {
    static final String CATALOGUE_ASSET = "youtube_catalogue.json";

    private JSONArray catalogue;

    @Override
    protected LowLevelHttpRequest buildRequest(String method, String url) {
        return new CatalogueRequest(method, url);
    }

    /** The catalogue's "videos" array, read once from the application's assets. */
    synchronized JSONArray catalogue() throws IOException {
        if (catalogue == null) {
            try (InputStream in = applicationContext().getAssets().open(CATALOGUE_ASSET)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                catalogue = new JSONObject(out.toString("UTF-8")).getJSONArray("videos");
            } catch (JSONException e) {
                throw new IOException("bad catalogue " + CATALOGUE_ASSET, e);
            }
        }
        return catalogue;
    }

    private static Context applicationContext() throws IOException {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IOException("no application to read " + CATALOGUE_ASSET + " from", e);
        }
    }

    /** Builds the JSON answer for one request; the status code goes into status[0]. */
    String answer(String method, String url, int[] status) throws IOException {
        GenericUrl request = new GenericUrl(url);
        Object key = request.getFirst("key");
        try {
            if (!"GET".equals(method)) {
                status[0] = 405;
                return error(405, "Method not allowed");
            }
            // Any non-blank key passes here; the real server also refuses keys that are not valid,
            // which this never does.
            if (key == null || key.toString().trim().isEmpty()) {
                status[0] = 403;
                return error(403, "The request is missing a valid API key.");
            }
            String path = request.getRawPath();
            if (path.endsWith("/search")) {
                status[0] = 200;
                return search(request);
            }
            if (path.endsWith("/videos")) {
                status[0] = 200;
                return videos(request);
            }
            status[0] = 404;
            return error(404, "Not found: " + path);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Only q and maxResults are read; part, type, pageToken and every other parameter are ignored.
     */
    private String search(GenericUrl request) throws IOException, JSONException {
        Object q = request.getFirst("q");
        String[] words = q == null ? new String[0]
                : q.toString().toLowerCase(Locale.ROOT).trim().split("\\s+");
        long maxResults = 5;
        Object max = request.getFirst("maxResults");
        if (max != null) {
            // Out-of-range values are clamped into 0 to 50 here, where the real API refuses them
            // with an error; a value that is not a number throws NumberFormatException, which is
            // not caught and so leaves answer and execute unchanged.
            maxResults = Math.max(0, Math.min(50, Long.parseLong(max.toString())));
        }
        JSONArray items = new JSONArray();
        JSONArray videos = catalogue();
        for (int i = 0; i < videos.length() && items.length() < maxResults; i++) {
            JSONObject video = videos.getJSONObject(i);
            if (!matches(video, words)) {
                continue;
            }
            JSONObject id = new JSONObject()
                    .put("kind", "youtube#video")
                    .put("videoId", video.getString("id"));
            JSONObject thumbnails = new JSONObject()
                    .put("default", new JSONObject().put("url", video.optString("thumbnail"))
                            .put("width", 120).put("height", 90));
            JSONObject snippet = new JSONObject()
                    .put("title", video.getString("title"))
                    .put("channelTitle", video.optString("channelTitle"))
                    .put("description", video.optString("description"))
                    .put("thumbnails", thumbnails);
            items.put(new JSONObject().put("kind", "youtube#searchResult").put("id", id)
                    .put("snippet", snippet));
        }
        // totalResults counts only the items returned, not all matches, and no nextPageToken is
        // ever sent, so a client sees a single page.
        return new JSONObject()
                .put("kind", "youtube#searchListResponse")
                .put("pageInfo", new JSONObject().put("totalResults", items.length())
                        .put("resultsPerPage", maxResults))
                .put("items", items)
                .toString();
    }

    private static boolean matches(JSONObject video, String[] words) {
        StringBuilder text = new StringBuilder()
                .append(video.optString("title")).append(' ')
                .append(video.optString("channelTitle")).append(' ')
                .append(video.optString("description"));
        JSONArray tags = video.optJSONArray("tags");
        if (tags != null) {
            for (int i = 0; i < tags.length(); i++) {
                text.append(' ').append(tags.optString(i));
            }
        }
        // Matching is plain case-insensitive substring containment with no ranking, so the word
        // "cat" also matches "education", unlike the real relevance-ranked search.
        String haystack = text.toString().toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (!word.isEmpty() && !haystack.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private String videos(GenericUrl request) throws IOException, JSONException {
        JSONArray items = new JSONArray();
        // The client sends a list of ids as repeated id parameters; a comma-separated list works
        // too.
        StringBuilder ids = new StringBuilder();
        for (Object value : request.getAll("id")) {
            ids.append(value).append(',');
        }
        if (ids.length() > 0) {
            JSONArray videos = catalogue();
            for (String id : ids.toString().split(",")) {
                if (id.trim().isEmpty()) {
                    continue;
                }
                for (int i = 0; i < videos.length(); i++) {
                    JSONObject video = videos.getJSONObject(i);
                    if (video.getString("id").equals(id.trim())) {
                        // Every item carries contentDetails and statistics and nothing else,
                        // whatever part asks for, while the real API returns exactly the requested
                        // parts.
                        items.put(new JSONObject()
                                .put("kind", "youtube#video")
                                .put("id", video.getString("id"))
                                .put("contentDetails", new JSONObject()
                                        .put("duration", video.getString("duration")))
                                .put("statistics", new JSONObject()
                                        .put("viewCount", String.valueOf(video.optLong("viewCount")))));
                        break;
                    }
                }
            }
        }
        return new JSONObject()
                .put("kind", "youtube#videoListResponse")
                .put("pageInfo", new JSONObject().put("totalResults", items.length())
                        .put("resultsPerPage", items.length()))
                .put("items", items)
                .toString();
    }

    private static String error(int code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject()
                .put("code", code)
                .put("message", message)
                .put("errors", new JSONArray().put(new JSONObject()
                        .put("message", message).put("domain", "global")))).toString();
    }

    private class CatalogueRequest extends LowLevelHttpRequest {
        private final String method;
        private final String url;

        CatalogueRequest(String method, String url) {
            this.method = method;
            this.url = url;
        }

        @Override
        public void addHeader(String name, String value) {
        }

        @Override
        public LowLevelHttpResponse execute() throws IOException {
            int[] status = new int[1];
            String body = answer(method, url, status);
            return new CatalogueResponse(status[0], body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static class CatalogueResponse extends LowLevelHttpResponse {
        private final int statusCode;
        private final byte[] body;

        CatalogueResponse(int statusCode, byte[] body) {
            this.statusCode = statusCode;
            this.body = body;
        }

        @Override
        public InputStream getContent() {
            return new ByteArrayInputStream(body);
        }

        @Override
        public String getContentEncoding() {
            return null;
        }

        @Override
        public long getContentLength() {
            return body.length;
        }

        @Override
        public String getContentType() {
            return "application/json; charset=UTF-8";
        }

        @Override
        public String getStatusLine() {
            return "HTTP/1.1 " + statusCode + " " + getReasonPhrase();
        }

        @Override
        public int getStatusCode() {
            return statusCode;
        }

        @Override
        public String getReasonPhrase() {
            switch (statusCode) {
                case 200: return "OK";
                case 403: return "Forbidden";
                case 404: return "Not Found";
                case 405: return "Method Not Allowed";
                default: return "";
            }
        }

        @Override
        public int getHeaderCount() {
            return 0;
        }

        @Override
        public String getHeaderName(int index) {
            return null;
        }

        @Override
        public String getHeaderValue(int index) {
            return null;
        }
    }
}
