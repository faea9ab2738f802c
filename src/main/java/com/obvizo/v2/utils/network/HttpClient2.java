/*
 * Sends GET requests over HttpURLConnection through one lazily created shared instance. get
 * appends the encoded query, adds Basic auth from the inherited params, reads the whole body of a
 * success or an error, and wraps the code, body and Last-Modified into an HttpResult. A connection
 * failure becomes code -1 with no body, and any opened connection is disconnected afterwards.
 */
package com.obvizo.v2.utils.network;

import android.util.Pair;

import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * The app's HTTP client, on HttpURLConnection. One instance is shared by the whole app.
 */
public class HttpClient2 extends AbstractHttpClient {
    private static final String TAG = HttpClient2.class.getSimpleName();

    private static HttpClient2 instance = null;

    public static synchronized HttpClient2 instance()
    {
        // Being synchronized, concurrent first calls still create a single instance.
        if (instance == null) {
            instance = new HttpClient2();
        }
        return instance;
    }

    /**
     * GET of url with params URL-encoded as its query string, and Basic auth when BASIC_AUTH is
     * set. The body is read fully.
     */
    @Override
    public HttpResult get(String url, Map<String, String> params)
    {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url + query(url, params)).openConnection();

            Pair<String, String> auth = getParams().BASIC_AUTH;
            if (auth != null) {
                String credentials = auth.first + ":" + auth.second;
                connection.setRequestProperty("Authorization", "Basic "
                        + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            }

            int code = connection.getResponseCode();
            // Codes of 400 and above carry their body on the error stream, where getInputStream
            // would throw; getErrorStream may return null, which getBinaryFromStream turns into a
            // null body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body = Utils.getBinaryFromStream(in);
            // getHeaderFieldDate gives milliseconds, or 0 when the header is absent; dividing by
            // 1000 gives seconds, so a missing header stays 0.
            long lastModified = connection.getHeaderFieldDate("Last-Modified", 0) / 1000;
            return new HttpResult(code, body, lastModified);
        } catch (IOException e) {
            GBLog.w(TAG, "GET " + url + " failed: " + e);
            // A malformed URL is also an IOException, so it too yields code -1.
            return new HttpResult(-1, null, 0);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * @return "?k=v&..." ('&' first when url has a query already), "" when there are no params
     */
    private static String query(String url, Map<String, String> params) throws IOException
    {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Only the first pair's separator depends on the url: "a?x=1" with {k: v} gives
            // "&k=v", while "a" gives "?k=v".
            sb.append(sb.length() == 0 ? (url.contains("?") ? '&' : '?') : '&');
            sb.append(URLEncoder.encode(param.getKey(), "UTF-8"));
            sb.append('=');
            sb.append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
