// Stand-in (stubs/): the hot-update server and the tracking collector, on port 443.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in of the servers that the SDK calls and that can't be had here, on this machine's port
 * 443: the hot-update server (/api/app/hotupdate on api.example and api-test.example, with the
 * patches it holds under /patch/) and the tracking collector (/api/tracking/upload). The code's
 * hosts reach it through the JVM settings -Djdk.net.hosts.file=stubs/hosts and the trust store
 * stubs/stub-server.p12 (-Djavax.net.ssl.trustStore), whose key it serves with. It keeps every
 * request it receives.
 */
public class StubServer {

    public static class Received {
        public final String path;
        public final String body;

        Received(String path, String body) {
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return path + " " + body;
        }
    }

    private final HttpsServer server;
    private final Map<String, String> appKeys = new HashMap<String, String>();
    private final Map<String, JSONObject> patches = new TreeMap<String, JSONObject>();
    private final Map<String, byte[]> patchFiles = new HashMap<String, byte[]>();
    private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());

    public StubServer() throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/app/hotupdate", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = read(exchange);
                answer(exchange, 200, hotUpdate(body, exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/patch/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                read(exchange);
                byte[] file = patchFiles.get(exchange.getRequestURI().getPath().substring("/patch/".length()));
                answer(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
            }
        });
        server.createContext("/api/tracking/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                read(exchange);
                answer(exchange, 200, "{\"code\":1}".getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** An app the update server knows, by the appId and appKey that sign its requests. */
    public void addApp(String appId, String appKey) {
        appKeys.put(appId, appKey);
    }

    /** A patch for a bundle, served at /patch/pkg-version.apk and offered to known apps; its manifest entry. */
    public void addPatch(String pkg, int version, String versionName, byte[] apk) throws Exception {
        patches.put(pkg, new JSONObject().put("pkg", pkg).put("version", version).put("versionName", versionName));
        patchFiles.put(pkg + "-" + version + ".apk", apk);
    }

    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<Received>(received);
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private String read(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(new Received(exchange.getRequestURI().getPath(), body));
        return body;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    /** code 0 for an unknown app or a wrong _sign, else code 1 with the patches held. */
    private String hotUpdate(String body, String host) {
        try {
            Map<String, String> params = new TreeMap<String, String>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
                }
            }
            String appKey = appKeys.get(params.get("_appid"));
            String sign = params.remove("_sign");
            if (appKey == null) {
                return "{\"code\":0,\"msg\":\"unknown app\"}";
            }
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, String> kv : params.entrySet()) {
                signed.append(kv.getKey()).append('=').append(URLEncoder.encode(kv.getValue(), "utf-8")).append('&');
            }
            signed.append("key=").append(sha1(appKey + params.get("_timestamp")));
            if (!sha1(signed.toString()).equals(sign)) {
                return "{\"code\":0,\"msg\":\"wrong sign\"}";
            }
            JSONArray updates = new JSONArray();
            JSONArray bundles = new JSONArray();
            for (JSONObject patch : patches.values()) {
                Object pkg = patch.get("pkg"), version = patch.get("version");
                updates.put(new JSONObject().put("pkg", pkg).put("version", version)
                        .put("url", "https://" + host + "/patch/" + pkg + "-" + version + ".apk"));
                bundles.put(patch);
            }
            JSONObject data = new JSONObject().put("updates", updates)
                    .put("manifest", new JSONObject().put("bundles", bundles));
            return new JSONObject().put("code", 1).put("data", data).toString();
        } catch (Exception e) {
            return "{\"code\":0,\"msg\":\"" + e.getMessage() + "\"}";
        }
    }

    private static String sha1(String data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
