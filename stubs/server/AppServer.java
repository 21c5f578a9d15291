package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stands in for the app's own server (paths /app/config, /app/feature, /app/upload, /app/task,
 * /app/vip, /app/user), which can't be had. It speaks com.lib.http's protocol on the app's
 * base-URL setting: GET params in the query; form and multipart posts carry their params as one
 * `data` field (JSON, AES-encrypted unless the API says @RequestParamsNoEncrypt) beside the common
 * params; JSON posts carry a plain JSON body. Answers are {code, message, data}, data encrypted
 * with the app's AES key and IV (read from res/values/config.xml) except for the paths the app's
 * APIs mark @ResponseNotDecrypt, or when the client sends "Not: 1". Uploads and results are kept
 * in a temporary folder and served under /files/. The work itself is done in {@link Features}.
 */
public final class AppServer {
    /** Paths whose answers the app's APIs mark @ResponseNotDecrypt (CoreApi, ScanApi). */
    private static final String[] PLAIN = {"/app/upload/index", "/app/feature/english", "/app/feature/math",
            "/app/feature/pdfWord", "/app/feature/handwrite", "/app/feature/pdfPpt", "/app/feature/pdfImg",
            "/app/feature/excelPdf", "/app/feature/pdfExcel", "/app/feature/wordImg", "/app/feature/wordPdf"};

    static String base;
    static File root;
    static File dir;
    static ExecutorService work;
    static volatile boolean vip;
    /** The settings of res/values/config.xml by name (the user centre's too, for {@link UserCentre}). */
    static Map<String, String> config;
    private static HttpServer server;
    private static SecretKeySpec key;
    private static IvParameterSpec iv;

    /** An answer other than 200: its code and message go into the envelope. */
    static final class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * Starts the server on the base-URL setting. The project folder (for the settings and the
     * data files under stubs/server/data) is the working folder, or the appserver.root property.
     */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        root = new File(System.getProperty("appserver.root", "."));
        NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(root, "src/main/res/values/config.xml")).getElementsByTagName("string");
        config = new HashMap<>();
        for (int i = 0; i < strings.getLength(); i++) {
            Element e = (Element) strings.item(i);
            config.put(e.getAttribute("name"), e.getTextContent().trim());
        }
        base = config.get("app_server_base_url");
        key = new SecretKeySpec(config.get("app_data_aes_key").getBytes(StandardCharsets.UTF_8), "AES");
        iv = new IvParameterSpec(config.get("app_data_aes_iv").getBytes(StandardCharsets.UTF_8));
        URI uri = URI.create(base);
        dir = Files.createTempDirectory("appserver").toFile();
        work = Executors.newCachedThreadPool();
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 50);
        server.createContext("/", AppServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
        work.shutdownNow();
        server = null;
        vip = false;
        Features.tasks.clear();
        delete(dir);
    }

    /** The account the server answers for is unpaid; only a test's own call makes it a VIP. */
    public static void setVip(boolean on) {
        vip = on;
    }

    public static void main(String[] args) throws Exception {
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(AppServer::stop));
        System.out.println("App server stand-in at " + base + ", files in " + dir);
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    /** A new file in the server's folder, its name served as a URL by {@link #url}. */
    static File newFile(String ext) {
        return new File(dir, UUID.randomUUID().toString().replace("-", "") + ext);
    }

    static String url(File f) {
        return base + "/files/" + f.getName();
    }

    /** The file an earlier answer named by URL (or by name). */
    static File file(String ref) throws Fail {
        String name = ref == null ? "" : ref.substring(ref.lastIndexOf('/') + 1);
        File f = new File(dir, name);
        if (!name.matches("[\\w.-]+") || !f.isFile()) throw new Fail(400, "文件不存在");
        return f;
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") || path.startsWith("/static/") || path.startsWith("/audition/")) {
                File f = path.startsWith("/files/") ? file(path) : Features.media(path);
                send(ex, 200, Files.readAllBytes(f.toPath()));
                return;
            }
            if (path.startsWith("/h5/")) {
                // the app's web pages (RouteConst's VIP page, privacy policy, ...), a data file each
                File page = new File(root, "stubs/server/data" + path);
                if (!path.matches("/h5/\\w+\\.html") || !page.isFile()) throw new Fail(404, "");
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                send(ex, 200, Files.readAllBytes(page.toPath()));
                return;
            }
            JsonObject answer = new JsonObject();
            JsonElement data = null;
            try {
                data = Features.answer(path, params(ex));
                answer.addProperty("code", 200);
                answer.addProperty("message", "ok");
            } catch (Fail f) {
                answer.addProperty("code", f.code);
                answer.addProperty("message", f.getMessage());
            } catch (Exception e) {
                System.err.println("AppServer " + path + ": " + e);
                answer.addProperty("code", 500);
                answer.addProperty("message", "处理失败: " + e.getMessage());
            }
            if (data != null) {
                boolean plain = Arrays.asList(PLAIN).contains(path) || "1".equals(ex.getRequestHeaders().getFirst("Not"));
                if (plain) answer.add("data", data);
                else answer.addProperty("data", crypt(Cipher.ENCRYPT_MODE, data.toString()));
            }
            send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Fail f) {
            send(ex, 404, new byte[0]);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) {
        try (OutputStream out = ex.getResponseBody()) {
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            out.write(body);
        } catch (IOException ignored) {
        }
    }

    private static String crypt(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, iv);
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /**
     * The request's params as one object: the query, the form or multipart fields with their
     * `data` unpacked (decrypted when it is not plain JSON), or the JSON body. A multipart file
     * part is stored and its field holds the stored file's name. The account's ticket (the
     * Scan-Ticket header) is there as "Scan-Ticket".
     */
    private static JsonObject params(HttpExchange ex) throws Exception {
        JsonObject params = new JsonObject();
        params.addProperty("Scan-Ticket", ex.getRequestHeaders().getFirst("Scan-Ticket"));
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) fields(params, query);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            multipart(params, body, "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (type.startsWith("application/json") && body.length > 0) {
            unpack(params, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
        } else if (body.length > 0) {
            fields(params, new String(body, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void fields(JsonObject params, String form) throws Exception {
        JsonObject fields = new JsonObject();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.addProperty(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        unpack(params, fields);
    }

    private static void unpack(JsonObject params, JsonObject fields) throws Exception {
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            JsonElement v = e.getValue();
            if (e.getKey().equals("data") && v.isJsonPrimitive()) {
                String data = v.getAsString().trim();
                if (data.isEmpty()) continue;
                if (!data.startsWith("{")) data = crypt(Cipher.DECRYPT_MODE, data);
                for (Map.Entry<String, JsonElement> d : JsonParser.parseString(data).getAsJsonObject().entrySet()) {
                    params.add(d.getKey(), d.getValue());
                }
            } else {
                params.add(e.getKey(), v);
            }
        }
    }

    private static void multipart(JsonObject params, byte[] body, String boundary) throws Exception {
        byte[] mark = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary.getBytes(StandardCharsets.ISO_8859_1), 0);
        if (pos < 0) return;
        pos += boundary.length();
        JsonObject fields = new JsonObject();
        Pattern name = Pattern.compile(" name=\"([^\"]*)\""), fileName = Pattern.compile("filename=\"([^\"]*)\"");
        while (pos + 2 <= body.length && body[pos] != '-') {
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int end = indexOf(body, mark, head + 4);
            if (head < 0 || end < 0) break;
            String headers = new String(body, pos + 2, head - pos - 2, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, end);
            Matcher n = name.matcher(headers), f = fileName.matcher(headers);
            if (!n.find()) break;
            if (f.find()) {
                String upload = f.group(1);
                File stored = newFile(upload.contains(".") ? upload.substring(upload.lastIndexOf('.')) : "");
                Files.write(stored.toPath(), content);
                fields.addProperty(n.group(1), stored.getName());
            } else {
                fields.addProperty(n.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = end + mark.length;
        }
        unpack(params, fields);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
