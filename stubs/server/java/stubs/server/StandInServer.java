package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubs.server.Json.obj;

/**
 * Stands in for the app's backend, its config and update hosts, the media (image upload) service
 * and the emoji pack downloads, on one loopback port:
 * <ul>
 * <li>GET cfg.txt: {"function_urls":{"core":["&lt;base&gt;api"]}}</li>
 * <li>GET up/android.txt: the update description</li>
 * <li>GET/POST api?c=&lt;controller&gt;&amp;a=&lt;action&gt;&amp;...: the API (see Store); POST
 * bodies are form-encoded; the session key is the fourth field of the "user-param" header</li>
 * <li>POST media/upload?dir=&amp;name= with the file as body: {"url":"&lt;base&gt;media/dir/name"};
 * GET of that URL serves the file, also with an "@..." size suffix</li>
 * <li>GET emoji/&lt;id&gt;.zip: an emoji pack, folder &lt;id&gt;/ holding plane_png and 1_png..8_png</li>
 * </ul>
 * start() reads stubs/server/announcements.json and the pictures under stubs/server/media/ when
 * run from the project folder; the seed data is loaded only by main() or loadSeed().
 */
public final class StandInServer {
    private static final File DATA_DIR = new File("stubs/server");
    private static final int[] COLOURS = {0xFFFFC107, 0xFFFF5722, 0xFF4CAF50, 0xFF2196F3, 0xFF9C27B0,
            0xFFE91E63, 0xFF00BCD4, 0xFF795548, 0xFF607D8B};

    private final HttpServer http;
    private final Store store = new Store();
    private final Map<String, byte[]> media = new HashMap<>();

    private StandInServer(HttpServer http) {
        this.http = http;
    }

    /** Serves on 127.0.0.1:port (0 = any free port). */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final StandInServer server = new StandInServer(http);
        File announcements = new File(DATA_DIR, "announcements.json");
        if (announcements.isFile()) {
            server.store.loadAnnouncements((List<?>) Json.parse(read(announcements)));
        }
        server.loadMedia(new File(DATA_DIR, "media"), "");
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        });
        http.start();
        return server;
    }

    /** Adds seed data; "{media}" in it stands for getMediaUrl(). */
    public void loadSeed(String json) {
        Map<String, Object> seed = Json.parseObject(json.replace("{media}", getMediaUrl()));
        if (seed == null) {
            throw new IllegalArgumentException("seed: a JSON object expected");
        }
        store.load(seed);
    }

    public void loadSeed(File file) throws IOException {
        loadSeed(read(file));
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public String getConfigUrl() {
        return getBaseUrl() + "cfg.txt";
    }

    public String getUpdateUrl() {
        return getBaseUrl() + "up/android.txt";
    }

    public String getMediaUrl() {
        return getBaseUrl() + "media/";
    }

    public String getApiUrl() {
        return getBaseUrl() + "api";
    }

    /** The SMS code last sent to this phone (the server also prints it), or null. */
    public String lastCaptcha(String phone) {
        return store.lastCaptcha(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            boolean post = "POST".equals(exchange.getRequestMethod());
            if (path.equals("/cfg.txt")) {
                json(exchange, obj("function_urls", obj("core", Collections.singletonList(getApiUrl()))));
            } else if (path.equals("/up/android.txt")) {
                json(exchange, obj("version_code", 1, "version_name", "1.0.0", "force", 0,
                        "download_url", "", "description", "当前已是最新版本"));
            } else if (path.equals("/api")) {
                params.putAll(form(new String(body, StandardCharsets.UTF_8)));
                String userParam = exchange.getRequestHeaders().getFirst("user-param");
                String[] fields = userParam == null ? new String[0] : userParam.split(",", -1);
                String session = fields.length > 3 ? fields[3] : "";
                json(exchange, store.call(params.get("c"), params.get("a"), params, session));
            } else if (path.equals("/media/upload") && post) {
                String key = upload(params.get("dir"), params.get("name"), body);
                json(exchange, obj("url", getMediaUrl() + encodePath(key)));
            } else if (path.startsWith("/media/")) {
                String key = path.substring("/media/".length());
                int at = key.indexOf('@', key.lastIndexOf('/') + 1);
                byte[] file;
                synchronized (media) {
                    file = media.get(at < 0 ? key : key.substring(0, at));
                }
                send(exchange, file == null ? 404 : 200, type(key), file == null ? new byte[0] : file);
            } else if (path.matches("/emoji/\\d+\\.zip")) {
                send(exchange, 200, "application/zip", emojiPack(path.substring(7, path.length() - 4)));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Stores the file under dir/name (a taken name gets a number added) and returns that path. */
    private String upload(String dir, String name, byte[] body) {
        String folder = clean(dir == null ? "" : dir);
        String file = clean(name == null ? "" : name).replace('/', '_');
        if (file.isEmpty()) {
            file = System.currentTimeMillis() + ".bin";
        }
        String base = folder.isEmpty() ? file : folder + "/" + file;
        String extension = file.lastIndexOf('.') > 0 ? file.substring(file.lastIndexOf('.')) : "";
        String stem = base.substring(0, base.length() - extension.length());
        synchronized (media) {
            String key = base;
            for (int n = 1; media.containsKey(key); n++) {
                key = stem + "-" + n + extension;
            }
            media.put(key, body);
            return key;
        }
    }

    private void loadMedia(File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                loadMedia(file, prefix + file.getName() + "/");
            } else {
                synchronized (media) {
                    media.put(prefix + file.getName(), Files.readAllBytes(file.toPath()));
                }
            }
        }
    }

    /** A pack zip: "<id>/" holding the tab picture plane_png and the emoji 1_png .. 8_png. */
    private static byte[] emojiPack(String id) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry(id + "/"));
        zip.closeEntry();
        int colour = COLOURS[Integer.parseInt(id) % COLOURS.length];
        zip.putNextEntry(new ZipEntry(id + "/plane_png"));
        zip.write(Png.disc(48, 48, 0, colour));
        zip.closeEntry();
        for (int n = 1; n <= 8; n++) {
            zip.putNextEntry(new ZipEntry(id + "/" + n + "_png"));
            zip.write(Png.disc(96, 96, 0, COLOURS[n]));
            zip.closeEntry();
        }
        zip.close();
        return out.toByteArray();
    }

    private static String clean(String path) {
        StringBuilder sb = new StringBuilder();
        for (String part : path.replace('\\', '/').split("/")) {
            if (!part.isEmpty() && !part.equals(".") && !part.equals("..")) {
                sb.append(sb.length() == 0 ? "" : "/").append(part);
            }
        }
        return sb.toString();
    }

    private static String encodePath(String path) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String part : path.split("/")) {
            sb.append(sb.length() == 0 ? "" : "/").append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
        }
        return sb.toString();
    }

    private static String type(String key) {
        String name = key.toLowerCase();
        name = name.contains("@") ? name.substring(0, name.lastIndexOf('@')) : name;
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".webp")) return "image/webp";
        return "application/octet-stream";
    }

    private static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (!key.isEmpty()) {
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return map;
    }

    private static void json(HttpExchange exchange, Object value) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Arguments: [port (default 8080)] [seed file (default stubs/server/seed.json)]. */
    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        File seed = args.length > 1 ? new File(args[1]) : new File(DATA_DIR, "seed.json");
        if (args.length > 1 || seed.isFile()) {
            server.loadSeed(seed);
        }
        System.out.println("config: " + server.getConfigUrl());
        System.out.println("update: " + server.getUpdateUrl());
        System.out.println("media:  " + server.getMediaUrl());
        System.out.println("api:    " + server.getApiUrl());
    }
}
