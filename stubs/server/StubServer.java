// Stand-in for the gallery service and the house-ads file host, which cannot be had here: one small
// HTTPS server on 127.0.0.1:443 (the tests' hosts file points both host names here). It answers
//   /?skip=&limit=&folder=  {"token": Base64(AES/ECB/PKCS5Padding(JSON array of {large, thumb}))}
//                           over the images in stubs/gallery/<folder>/, keyed md5("skip!limit@folder#")
//   /gallery/<folder>/<file> the image itself
//   /s/...                  the house-ads list, stubs/ads.txt
// Run as: java stubs/server/StubServer.java <stubs dir> <PKCS12 key store>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves every request through one handler over TLS, with a key store whose password is fixed in
 * main; handle picks a branch by path prefix, then by a folder= query, and answers any thrown
 * exception with an empty 500. galleryAnswer sorts the folder's file names, clamps skip and limit
 * to that listing, gives the same URL for large and thumb, and encrypts with the 32 hex characters
 * of the MD5 as a 256-bit AES key. Empty bodies go out with length -1, which means no body.
 */
public class StubServer {

    private static final String GALLERY_HOST = "https://wallpaper-api.gallery-service.example";
    private static Path root;

    public static void main(String[] args) throws Exception {
        root = Path.of(args[0]).toAbsolutePath().normalize();
        char[] password = "stubpass".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", StubServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        try {
            if (path.startsWith("/gallery/")) {
                Path file = root.resolve(path.substring(1)).normalize();
                if (!file.startsWith(root.resolve("gallery")) || !Files.isRegularFile(file)) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "image/png", Files.readAllBytes(file));
                }
            } else if (path.startsWith("/s/")) {
                send(exchange, 200, "text/plain", Files.readAllBytes(root.resolve("ads.txt")));
            } else if (query != null && query.contains("folder=")) {
                send(exchange, 200, "application/json", galleryAnswer(query).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    /** The page of folder's images that skip and limit select, encrypted as the app decrypts it. */
    static String galleryAnswer(String query) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        String skip = params.getOrDefault("skip", "0");
        String limit = params.getOrDefault("limit", "0");
        String folder = params.getOrDefault("folder", "");
        String[] names = root.resolve("gallery").resolve(folder).toFile().list();
        if (folder.contains("/") || folder.contains("..") || names == null) {
            names = new String[0];
        }
        Arrays.sort(names);
        StringBuilder json = new StringBuilder("[");
        int from = Math.min(Integer.parseInt(skip), names.length);
        int to = Math.min(from + Integer.parseInt(limit), names.length);
        for (int i = from; i < to; i++) {
            String url = GALLERY_HOST + "/gallery/" + folder + "/" + names[i];
            json.append(i > from ? "," : "").append("{\"large\":\"").append(url)
                    .append("\",\"thumb\":\"").append(url).append("\"}");
        }
        json.append("]");
        String key = md5(skip + "!" + limit + "@" + folder + "#");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] token = cipher.doFinal(json.toString().getBytes(StandardCharsets.UTF_8));
        return "{\"token\":\"" + Base64.getEncoder().encodeToString(token) + "\"}";
    }

    static String md5(String input) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
