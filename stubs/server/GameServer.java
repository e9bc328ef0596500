/*
 * Answers the app's HTTP calls on the loopback address, at the port of the SDK URL read from the
 * settings file. Each route merges the query and form arguments, asks its Api for a JSON object,
 * logs the exchange and replies with HTTP 200 even when the body carries an error code; an
 * exception thrown by an Api becomes code 500 in the body. Version, default-server and real-person
 * calls are checked by signedTwice, and event paths by their trailing sign. The expansion zip is
 * built anew from the folder on each request. Reported events, chosen servers and recorded
 * real-person data are kept only in memory.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * Stand-in for the game's back end, which is not part of this project: it serves the URLs of the
 * app's settings (src/main/assets/yzadmin.properties) on this machine's loopback, checks each
 * request's signature with the app key of the same settings, and answers from what it was sent.
 * The expansion file that it serves is a zip that it makes of the folder obb/ beside this file.
 */
public final class GameServer {
    public static final String SETTINGS = "src/main/assets/yzadmin.properties";
    public static final File OBB_FOLDER = new File("stubs/server/obb");
    /** The resource version that the expansion file brings; older ones are sent to download it. */
    public static final int RES_VERSION = 2;

    /** Each event that the app reported, as "part data". */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** The server that each uid chose last. */
    public final Map<String, String> defaultSids = Collections.synchronizedMap(new HashMap<String, String>());

    private final Map<String, String[]> realNames = Collections.synchronizedMap(new HashMap<String, String[]>());
    private final Properties settings = new Properties();
    private final HttpServer http;
    private final String appId;
    private final String appKey;
    private final String sdkUrl;

    public GameServer() throws IOException {
        try (InputStream in = new FileInputStream(SETTINGS)) {
            settings.load(in);
        }
        appId = settings.getProperty("MITALIO_APPID");
        appKey = settings.getProperty("MITALIO_APPKEY");
        sdkUrl = settings.getProperty("MITALIO_SDKURL");
        URI sdk = URI.create(sdkUrl);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), sdk.getPort()), 0);

        String sdkPath = sdk.getPath();
        String realPerson = String.format("%s/%s/%s/%s/mitalio/realperson/sapi", sdkPath, appId,
                settings.getProperty("MITALIO_SDKID"), settings.getProperty("MITALIO_OPID"));
        route(realPerson, new Api() {
            public JSONObject answer(String path, Map<String, String> args) throws Exception {
                return realPerson(args);
            }
        });
        route(sdkPath + "/buildSDK/versionupdate", new Api() {
            public JSONObject answer(String path, Map<String, String> args) throws Exception {
                return versionUpdate(args);
            }
        });
        route(sdkPath + "/buildSDK/defaultsid", new Api() {
            public JSONObject answer(String path, Map<String, String> args) throws Exception {
                return defaultSid(args);
            }
        });
        route(URI.create(settings.getProperty("MITALIO_APIURL")).getPath() + "/gs/", new Api() {
            public JSONObject answer(String path, Map<String, String> args) throws Exception {
                return track(path, args);
            }
        });
        route(URI.create(settings.getProperty("MITALIO_APPURL")).getPath() + "/" + appId + "/loginApi.php", new Api() {
            public JSONObject answer(String path, Map<String, String> args) throws Exception {
                return login(args);
            }
        });
        http.createContext(sdkPath + "/obb/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, "application/zip", zip(OBB_FOLDER));
            }
        });
    }

    public GameServer start() {
        http.start();
        log("listening at " + sdkUrl);
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    private interface Api {
        JSONObject answer(String path, Map<String, String> args) throws Exception;
    }

    private void route(String path, final Api api) {
        http.createContext(path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> args = parse(exchange.getRequestURI().getRawQuery());
                args.putAll(parse(body));
                String path = exchange.getRequestURI().getPath();
                String answer;
                try {
                    answer = api.answer(path, args).toString();
                } catch (Exception e) {
                    answer = error(500, e.toString()).toString();
                }
                log(exchange.getRequestMethod() + " " + path + " " + args + " -> " + answer);
                reply(exchange, "application/json", answer.getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private JSONObject login(Map<String, String> args) throws Exception {
        String uid = args.get("uid");
        if (isEmpty(uid) || isEmpty(args.get("session"))) {
            return error(1, "uid and session are required");
        }
        JSONObject data = new JSONObject();
        data.put("uid", uid);
        data.put("userId", args.get("opid") + "_" + md5(uid).substring(0, 12));
        return ok().put("data", data);
    }

    private JSONObject versionUpdate(Map<String, String> args) throws Exception {
        if (!signedTwice(args, "key")) {
            return error(403, "bad key");
        }
        JSONObject sdkParams = new JSONObject();
        int resVersion = parseInt(args.get("resVersion"));
        if (resVersion < RES_VERSION) {
            sdkParams.put("obbUrl", sdkUrl + "/obb/res_" + RES_VERSION + ".zip");
            sdkParams.put("obbVersion", String.valueOf(RES_VERSION));
        }
        return ok()
                .put("appVersion", parseInt(args.get("appVersion")))
                .put("resVersion", Math.max(resVersion, RES_VERSION))
                .put("sdkParams", sdkParams);
    }

    private JSONObject defaultSid(Map<String, String> args) throws Exception {
        if (!signedTwice(args, "key")) {
            return error(403, "bad key");
        }
        defaultSids.put(args.get("uid"), args.get("server_id"));
        return ok().put("uid", args.get("uid")).put("server_id", args.get("server_id"));
    }

    // <APIURL>/gs/<part>/<appid>/<sign>, the sign over appid, data, timestamp and the app key
    private JSONObject track(String path, Map<String, String> args) throws Exception {
        String[] parts = path.substring(path.indexOf("/gs/") + 4).split("/");
        if (parts.length < 3) {
            return error(404, "no such event");
        }
        String part = String.join("/", java.util.Arrays.copyOfRange(parts, 0, parts.length - 2));
        String sign = md5(parts[parts.length - 2] + args.get("data") + args.get("timestamp") + appKey);
        if (!appId.equals(parts[parts.length - 2]) || !sign.equals(parts[parts.length - 1])) {
            return error(403, "bad sign");
        }
        events.add(part + " " + args.get("data"));
        return ok();
    }

    private JSONObject realPerson(Map<String, String> args) throws Exception {
        if (!signedTwice(args, "sign")) {
            return error(1, "bad sign");
        }
        String uuid = args.get("uuid");
        if ("query".equals(args.get("action"))) {
            // Only a uuid that holds a record gets data back.
            String[] record = realNames.get(uuid);
            return record == null ? ok() : ok().put("data", new JSONObject().put("uuid", uuid).put("idcard", record[1]));
        }
        if ("record".equals(args.get("action"))) {
            for (String field : new String[]{"uuid", "name", "idcard", "phone"}) {
                if (isEmpty(args.get(field))) {
                    return error(2, "missing " + field);
                }
            }
            realNames.put(uuid, new String[]{args.get("name"), args.get("idcard"), args.get("phone")});
            return ok();
        }
        return error(3, "unknown action");
    }

    // md5(md5(the values in ascending key order, the signature left out) + app key)
    private boolean signedTwice(Map<String, String> args, String signKey) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>(args);
        String sign = sorted.remove(signKey);
        StringBuilder joined = new StringBuilder();
        for (String value : sorted.values()) {
            joined.append(value);
        }
        return md5(md5(joined.toString()) + appKey).equals(sign);
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 0);
    }

    private static JSONObject error(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, folder, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        java.util.Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + file.getName() + "/"));
                zip.closeEntry();
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> args = new HashMap<>();
        if (!isEmpty(form)) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                args.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return args;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static void log(String line) {
        System.out.println("[game server] " + line);
    }
}
