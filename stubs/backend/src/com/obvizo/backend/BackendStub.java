/*
 * Backend stub: stands in for the app's server, which can't be had here. The app's base_url
 * (http://localhost:18765) points at it. It serves the folder stubs/backend/data (relative to the
 * working directory; the first argument or the system property backend.data names another):
 * - /apps/getToken: a fresh login and password, encrypted as CryptoHelper.decrypt reads them;
 * - /apps/getSettings and /apps/getLanguage: data/apps/getSettings.json and getLanguage.json, only
 *   with the Basic auth of a login and password it issued, else 401;
 * - any other path: the file under data/; 410 when the path is listed in data/gone.txt (the feed
 *   of a deactivated app), 404 when missing.
 * Files are answered with their modification time as Last-Modified.
 */
package com.obvizo.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BackendStub {

    public static final int PORT = 18765;

    /** The key the app's CryptoHelper decrypts tokens with. */
    private static final byte[] KEY = "obvizo-token-key".getBytes(StandardCharsets.UTF_8);

    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter
            .ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
    private static final SecureRandom RANDOM = new SecureRandom();
    /** "login:password" of every token issued. */
    private static final Set<String> ISSUED = ConcurrentHashMap.newKeySet();

    private static HttpServer server;
    private static File data;
    private static boolean refuseNextToken;

    private BackendStub() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 0) {
            System.setProperty("backend.data", args[0]);
        }
        serve();
        System.out.println("Backend stub on http://localhost:" + PORT + " serving " + data);
    }

    /** Starts the stub once per JVM; does nothing when the port is taken (another stub serves). */
    public static synchronized void start() {
        if (server == null) {
            try {
                serve();
            } catch (BindException e) {
                // Another JVM's stub serves the same data.
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Stops the stub this JVM started, so that the app finds no server. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The next token issued is forgotten at once, as when the server expires it: its use gets 401. */
    public static synchronized void refuseNextToken() {
        refuseNextToken = true;
    }

    private static void serve() throws IOException {
        data = new File(System.getProperty("backend.data", "stubs/backend/data")).getAbsoluteFile();
        HttpServer s = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        s.createContext("/", BackendStub::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("/apps/getToken".equals(path)) {
                send(ex, 200, token(), 0);
            } else if ("/apps/getSettings".equals(path) || "/apps/getLanguage".equals(path)) {
                if (ISSUED.contains(credentials(ex))) {
                    sendFile(ex, new File(data, path + ".json"));
                } else {
                    send(ex, 401, "unauthorized", 0);
                }
            } else if (Files.readAllLines(new File(data, "gone.txt").toPath()).contains(path)) {
                send(ex, 410, "gone", 0);
            } else {
                sendFile(ex, new File(data, path));
            }
        } finally {
            ex.close();
        }
    }

    private static String token() {
        String login = random();
        String password = random();
        synchronized (BackendStub.class) {
            if (refuseNextToken) {
                refuseNextToken = false;
            } else {
                ISSUED.add(login + ":" + password);
            }
        }
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] text = cipher.doFinal((login + "|" + password).getBytes(StandardCharsets.UTF_8));
            byte[] token = new byte[iv.length + text.length];
            System.arraycopy(iv, 0, token, 0, iv.length);
            System.arraycopy(text, 0, token, iv.length, text.length);
            return Base64.getEncoder().encodeToString(token);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String random() {
        return Long.toHexString(RANDOM.nextLong());
    }

    /** "login:password" of the request's Basic auth, "" when it has none. */
    private static String credentials(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return "";
        }
        return new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
    }

    private static void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, "not found", 0);
        } else {
            send(ex, 200, Files.readAllBytes(file.toPath()), file.lastModified());
        }
    }

    private static void send(HttpExchange ex, int code, String body, long lastModified) throws IOException {
        send(ex, code, body.getBytes(StandardCharsets.UTF_8), lastModified);
    }

    private static void send(HttpExchange ex, int code, byte[] body, long lastModified) throws IOException {
        if (lastModified > 0) {
            ex.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(lastModified)));
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
