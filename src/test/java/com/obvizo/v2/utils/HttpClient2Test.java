/*
 * Tests CryptoHelper token decryption and HttpClient2 requests against the local backend stub and
 * a throwaway echo server. The token test builds a token by hand the way the stub does: a 16-byte
 * IV followed by AES/CBC ciphertext, Base64-encoded. The request test follows the stub's auth flow
 * in order: a settings call without credentials, a token fetch, Basic auth from the decrypted
 * login and password, a retried settings call, then error codes for a missing file and an
 * unreachable port. TestSupport.reset runs before each test.
 */
package com.obvizo.v2.utils;

import static org.junit.Assert.*;

import android.util.Pair;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.utils.network.AbstractHttpClient;
import com.obvizo.v2.utils.network.HttpClient2;
import com.obvizo.v2.utils.network.HttpResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class HttpClient2Test {

    /**
     * The client comes from instance(); setParams on it affects the requests made after that call.
     */
    private final HttpClient2 http = HttpClient2.instance();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void decryptsTokensMadeTheDocumentedWay() throws Exception {
        // An IV that is all zeros except byte 3 keeps the token the same on every run.
        byte[] iv = new byte[16];
        iv[3] = 7;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CryptoHelper.KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv));
        // "login|pässword" is 15 UTF-8 bytes, because "ä" takes two. PKCS5 pads that to one
        // 16-byte block, so the token is exactly 16 + 16 = 32 bytes.
        byte[] text = cipher.doFinal("login|pässword".getBytes(StandardCharsets.UTF_8));
        byte[] token = new byte[32];
        System.arraycopy(iv, 0, token, 0, 16);
        System.arraycopy(text, 0, token, 16, 16);

        assertEquals("login|pässword", CryptoHelper.decrypt(Base64.getEncoder().encodeToString(token)));
        // For text that isn't Base64, decrypt returns the empty string instead of throwing.
        assertEquals("", CryptoHelper.decrypt("not base64!"));
        // Flipping one bit in the ciphertext must also give the empty string and not altered text.
        token[20] ^= 1;
        assertEquals("", CryptoHelper.decrypt(Base64.getEncoder().encodeToString(token)));
    }

    @Test
    public void getsFromTheStubWithBasicAuthFromItsToken() {
        Map<String, String> params = Collections.singletonMap("platform", "android");
        String settingsUrl = CommonConstants.BASE_URL + "/apps/getSettings";
        // Without Basic auth the stub answers 401 for settings.
        assertEquals(401, http.get(settingsUrl, params).getHTTPCode());

        HttpResult token = http.get(CommonConstants.BASE_URL + "/apps/getToken", null);
        assertTrue(token.is2XX());
        // The stub sends no Last-Modified with a token, so the timestamp reads 0.
        assertEquals(0, token.getLastModifiedTimestamp());
        // The decrypted text is "login|password". split takes a regex, so the pipe is escaped.
        String[] credentials = CryptoHelper.decrypt(Utils.getTextFromStream(token.getDownloadStream())).split("\\|");
        assertEquals(2, credentials.length);

        AbstractHttpClient.HTTPParams auth = new AbstractHttpClient.HTTPParams();
        auth.BASIC_AUTH = new Pair<String, String>(credentials[0], credentials[1]);
        http.setParams(auth);
        HttpResult settings = http.get(settingsUrl, params);
        assertEquals(200, settings.getHTTPCode());
        // The stub sends the file's modification time, and HTTP dates hold whole seconds. The
        // expected value is therefore the file time in milliseconds divided by 1000.
        assertEquals(new File("stubs/backend/data/apps/getSettings.json").lastModified() / 1000,
                settings.getLastModifiedTimestamp());
        assertTrue(Utils.getTextFromStream(settings.getDownloadStream()).contains("gbsettings"));

        HttpResult missing = http.get(CommonConstants.BASE_URL + "/no/such/file", null);
        assertEquals(404, missing.getHTTPCode());
        assertFalse(missing.is2XX());
        // Nothing answers on port 1, so the failed connection gives code -1 and a null stream
        // rather than an exception.
        HttpResult refused = http.get("http://localhost:1/", null);
        assertEquals(-1, refused.getHTTPCode());
        assertFalse(refused.is2XX());
        assertNull(refused.getDownloadStream());
    }

    @Test
    public void encodesParamsIntoTheQuery() throws Exception {
        // The stub ignores queries: this server answers the raw query it received
        HttpServer echo = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        echo.createContext("/", ex -> {
            byte[] query = ex.getRequestURI().getRawQuery().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, query.length);
            ex.getResponseBody().write(query);
            ex.close();
        });
        echo.start();
        try {
            // The server was bound to port 0, so the port is whatever the system assigned.
            String base = "http://localhost:" + echo.getAddress().getPort() + "/x";
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("q", "a b&c=é");
            params.put("lg", "us");
            // Params are form-encoded: a space becomes "+", "&" becomes %26, "=" becomes %3D, and
            // "é" becomes its two UTF-8 bytes %C3%A9. The LinkedHashMap keeps q before lg.
            assertEquals("q=a+b%26c%3D%C3%A9&lg=us", Utils.getTextFromStream(http.get(base, params).getDownloadStream()));
            // A query already in the URL is kept, and the params are appended after "&".
            assertEquals("v=1&lg=us", Utils.getTextFromStream(http.get(base + "?v=1",
                    Collections.singletonMap("lg", "us")).getDownloadStream()));
        } finally {
            echo.stop(0);
        }
    }
}
