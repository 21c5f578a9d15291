package upgradeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the upgrade server, which can't be had here. It answers the upgrade check (a form
 * POST to /server/api3/NormalDiffApiV3 with authkey and data, data being the check's parameters
 * as Base64 JSON) from the version list it is given, and serves those versions' APK and patch
 * files under /files/ (with Range, so downloads can go on).
 * A version is a JSON object: "version" (its version code), "user_version", "apk" (the full
 * package), optionally "patches" ({"MD5 of the build it applies to": "patch file"}), and any
 * fields of the answer's data (update_level, updatelog, need_update, ...), passed on as given.
 * The check gets the newest version above the app's version code, with its package's URL, MD5
 * and size, and the patch's (diff_*) when one fits the app's old_md5; else updatetype "none".
 */
public class UpgradeServer {
    private final String authKey;
    private final JsonArray versions;
    private final Map<String, File> files = new HashMap<>();
    private HttpServer server;
    private String baseUrl;

    public UpgradeServer(String authKey, JsonArray versions) {
        this.authKey = authKey;
        this.versions = versions;
    }

    /** Listens on 127.0.0.1 at the port of baseUrl, the upgrade server's setting. */
    public UpgradeServer start(String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(baseUrl).getPort()), 0);
        server.createContext("/server/api3/NormalDiffApiV3", this::check);
        server.createContext("/files/", this::file);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void check(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        JsonObject answer = new JsonObject();
        if (!authKey.equals(form.get("authkey"))) {
            answer.addProperty("code", 401);
            answer.addProperty("msg", "bad authkey");
            send(exchange, answer);
            return;
        }
        JsonObject params = JsonParser.parseString(new String(Base64.getDecoder().decode(form.get("data")), StandardCharsets.UTF_8)).getAsJsonObject();
        int installed = Integer.parseInt(params.get("version").getAsString());
        JsonObject newest = null;
        for (JsonElement version : versions) {
            int code = version.getAsJsonObject().get("version").getAsInt();
            if (code > installed && (newest == null || code > newest.get("version").getAsInt())) {
                newest = version.getAsJsonObject();
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("updatetype", "none");
        if (newest != null) {
            File apk = new File(newest.get("apk").getAsString());
            data.addProperty("updatetype", "update");
            data.addProperty("update_level", 1);
            data.addProperty("packname", params.get("package_name").getAsString());
            data.addProperty("downurl", serve(apk));
            data.addProperty("md5", md5(apk));
            data.addProperty("filesize", String.valueOf(apk.length()));
            JsonObject patches = newest.has("patches") ? newest.getAsJsonObject("patches") : new JsonObject();
            String oldMd5 = params.has("old_md5") ? params.get("old_md5").getAsString() : "";
            if (patches.has(oldMd5)) {
                File patch = new File(patches.get(oldMd5).getAsString());
                data.addProperty("diff_downurl", serve(patch));
                data.addProperty("diff_file_md5", md5(patch));
                data.addProperty("diff_check_merge_md5", md5(apk));
                data.addProperty("diff_filesize", patch.length());
            }
            for (Map.Entry<String, JsonElement> field : newest.entrySet()) {
                if (!field.getKey().equals("apk") && !field.getKey().equals("patches")) {
                    data.add(field.getKey(), field.getValue());
                }
            }
            data.addProperty("version", newest.get("version").getAsString());
        }
        answer.addProperty("code", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        send(exchange, answer);
    }

    private String serve(File file) {
        files.put(file.getName(), file);
        return baseUrl + "/files/" + file.getName();
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        long start = range != null && range.matches("bytes=\\d+-") ? Long.parseLong(range.substring(6, range.length() - 1)) : 0;
        if (start > 0 && start < file.length()) {
            exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + (file.length() - 1) + "/" + file.length());
            exchange.sendResponseHeaders(206, file.length() - start);
        } else {
            start = 0;
            exchange.sendResponseHeaders(200, file.length());
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static void send(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** Started by hand: the version list's JSON file; the address and authkey from the app's config.xml. */
    public static void main(String[] args) throws Exception {
        NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/res/values/config.xml")).getElementsByTagName("string");
        Map<String, String> config = new HashMap<>();
        for (int i = 0; i < strings.getLength(); i++) {
            config.put(((Element) strings.item(i)).getAttribute("name"), strings.item(i).getTextContent());
        }
        JsonArray versions = JsonParser.parseString(new String(Files.readAllBytes(new File(args[0]).toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        new UpgradeServer(config.get("upgrade_auth_key"), versions).start(config.get("upgrade_server_base_url"));
        System.out.println("upgrade server stand-in on " + config.get("upgrade_server_base_url"));
    }
}
