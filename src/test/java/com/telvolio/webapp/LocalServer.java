package com.telvolio.webapp;

import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

/** The configured server (127.0.0.1:18080) for the tests and the start run; paths under /slow/ trickle. */
public class LocalServer {
    public static final Map<String, byte[]> FILES = new HashMap<>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        put("/index.html", "<html><head><title>Home page</title></head><body>home</body></html>");
        put("/find.html", "<html><head><title>Find</title></head><body>find</body></html>");
        put("/adve.json", "{\"datas\":{\"ad_url\":\"http://127.0.0.1:18080/ad.html\",\"ad_delay_time\":2000,"
                + "\"ad_image\":\"http://127.0.0.1:18080/ad.png\"}}");
        put("/update.json", "{\"versionCode\":2,\"versionName\":\"1.1\",\"url\":\"http://127.0.0.1:18080/app.apk\",\"content\":\"new\"}");
        FILES.put("/ad.png", Files.readAllBytes(Paths.get("src/main/res/mipmap-xhdpi/guide_1.png")));
        byte[] apk = new byte[300_000];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31 + i / 7);
        FILES.put("/app.apk", apk);
        FILES.put("/slow/app.apk", apk);
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = FILES.get(path);
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
            if (from > 0) ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = from; i < body.length; i += 8192) {
                    out.write(body, i, Math.min(8192, body.length - i));
                    if (path.startsWith("/slow/")) Thread.sleep(20);
                }
            } catch (IOException | InterruptedException e) {
                // the client stopped reading
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static void put(String path, String text) {
        FILES.put(path, text.getBytes());
    }

    /** What the real WebView does with the URL it was given: fetch it, report its title and the load. */
    public static String load(WebView view) throws IOException {
        String url = shadowOf(view).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            String title = html.replaceAll("(?s).*<title>(.*)</title>.*", "$1");
            shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
            shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
            shadowOf(view).getWebViewClient().onPageFinished(view, url);
            ShadowLooper.idleMainLooper();
            return title;
        }
    }
}
