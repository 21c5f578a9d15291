package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app server stand-in's answers, in the shapes of the app's beans (com.smart.scan.lib.data,
 * com.telrovik.core.bean, com.lib.account.data). Config comes from the data files in
 * stubs/server/data ("{base}" there is the base-URL setting); recognition, speech, audio and
 * documents are done by {@link Tools}. Where no program does the work (translation, grading,
 * recognising objects, handwriting erase, speech-service credentials) a plain answer is computed
 * from the request. The account is unpaid: feature auth refuses the features whose links in the
 * config ask for a VIP check (key_check_vip=1), and no paid order waits for a report.
 */
final class Features {
    /** Task status by id: 0 committed, 1 processing, 2 done (result is a URL), 3 failed. */
    static final Map<String, JsonObject> tasks = new ConcurrentHashMap<>();
    private static final Pattern SUM = Pattern.compile("(\\d+)([-+xX×*÷/])(\\d+)=(\\d*)");
    /** detect* answers: the list and the name field of each bean. */
    private static final String[][] OBJECTS = {{"Animal", "tags", "tag"}, {"Plant", "tags", "tag"},
            {"Scene", "tags", "tag"}, {"Landmark", "tags", "tag"}, {"Food", "foods", "food"},
            {"Fruit", "fruits", "fruit"}, {"Logo", "logos", "logo"}, {"Wine", "wines", "name"},
            {"Currency", "currencies", "name"}};

    private Features() {
    }

    static JsonElement answer(String path, JsonObject p) throws Exception {
        switch (path) {
            case "/app/upload/index":
                return obj("file", AppServer.url(file(p)));
            case "/app/task/queryRecord":
                JsonArray list = new JsonArray();
                for (JsonElement id : p.has("taskIds") ? p.getAsJsonArray("taskIds") : new JsonArray()) {
                    list.add(tasks.getOrDefault(id.getAsString(), task(id.getAsString(), 3, null)));
                }
                return obj("tasks", list);
            case "/app/feature/auth":
                if (!AppServer.vip && (needsVip("index", str(p, "type")) || needsVip("tools", str(p, "type")))) {
                    throw new AppServer.Fail(403, "该功能需开通会员");
                }
                return null;
            case "/app/user/info":
                return user(str(p, "uid"), str(p, "Scan-Ticket"));
            case "/app/user/logout":
            case "/app/vip/finishReport":
                return null;
            case "/app/vip/needReport":
                return obj("orderList", new JsonArray());
            case "/app/feature/recogWord":
                return Tools.ocr(image(p));
            case "/app/feature/imageTrans":
                JsonObject ocr = Tools.ocr(image(p));
                for (JsonElement line : ocr.getAsJsonArray("lines")) {
                    JsonObject l = line.getAsJsonObject();
                    l.addProperty("text", translate(l.get("text").getAsString(), p));
                }
                return ocr;
            case "/app/feature/textTrans":
                return obj("result", translate(str(p, "text"), p));
            case "/app/feature/fileScan":
                return scan(file(p));
            case "/app/feature/english":
                return composition(Tools.text(Tools.ocr(image(p))));
            case "/app/feature/math":
                return math(Tools.ocr(image(p)));
            case "/app/feature/handwrite":
                // stand-in: light strokes (pencil, faint ink) turn white on a grey copy
                File erased = Tools.ffmpeg(image(p), "format=gray,lut=c0='if(gt(val,150),255,val)'", ".png");
                return obj("result", Base64.getEncoder().encodeToString(Files.readAllBytes(erased.toPath())));
            case "/app/feature/pdfWord":
                return obj("result", AppServer.url(Tools.office(file(p), "docx", "writer_pdf_import")));
            case "/app/feature/pdfPpt":
                return obj("result", AppServer.url(Tools.office(file(p), "pptx", "impress_pdf_import")));
            case "/app/feature/pdfImg":
                return obj("result", AppServer.url(Tools.pages(file(p))));
            case "/app/feature/wordPdf":
            case "/app/feature/excelPdf":
                return obj("result", AppServer.url(Tools.office(file(p), "pdf", null)));
            case "/app/feature/wordImg":
                return obj("result", AppServer.url(Tools.pages(Tools.office(file(p), "pdf", null))));
            case "/app/feature/pdfExcel":
                return obj("result", AppServer.url(Tools.sheet(file(p))));
            case "/app/feature/imagePdf":
                List<File> images = new ArrayList<>();
                for (JsonElement f : p.getAsJsonArray("files")) images.add(AppServer.file(f.getAsString()));
                return obj("result", AppServer.url(Tools.pdf(images)));
            case "/app/feature/audioRecog":
                return obj("result", words(Tools.listen(file(p))));
            case "/app/feature/audioToText":
                JsonArray sentences = Tools.listen(file(p));
                JsonObject heard = obj("content", words(sentences));
                heard.add("sentences", sentences);
                return heard;
            case "/app/feature/readFileContent":
                File doc = file(p);
                String ext = str(p, "ext").isEmpty() ? doc.getName().replaceAll(".*\\.", "") : str(p, "ext");
                return obj("result", Tools.read(doc, ext));
            case "/app/feature/recordToText":
                // stand-in credentials of the speech service, which the NUI stand-in does not check
                JsonObject nui = obj("appKey", "local-" + (str(p, "code").isEmpty() ? "zh" : str(p, "code")));
                nui.addProperty("token", UUID.randomUUID().toString());
                return nui;
            case "/app/feature/textToAudio":
                JsonObject anchor = anchor("textToAudio", str(p, "anchorman"));
                String text = str(p, "text");
                int speed = level(p, "speechRate"), volume = level(p, "volume"), pitch = level(p, "pitchRate");
                return task(() -> Tools.speak(text, str(anchor, "voice"), speed, volume, pitch),
                        p.has("audition") && p.get("audition").getAsBoolean());
            case "/app/feature/audioChanger":
                File voice = file(p);
                String filter = str(anchor("audioChanger", str(p, "anchorman")), "filter");
                return task(() -> Tools.ffmpeg(voice, filter, ".mp3"), false);
            case "/app/feature/audioSeparator":
                // accompaniment: the centre (where the voice sits) cancels out; voice: the centre, speech band
                File song = file(p);
                String part = str(p, "featureType").equals("AUDIO_SEPARATOR_MUSIC")
                        ? "aformat=channel_layouts=stereo,pan=stereo|c0=c0-c1|c1=c1-c0"
                        : "aformat=channel_layouts=stereo,pan=mono|c0=0.5*c0+0.5*c1,highpass=f=150,lowpass=f=4000";
                return task(() -> Tools.ffmpeg(song, part, ".mp3"), false);
            default:
                if (path.matches("/app/config/\\w+")) return config(path.substring(12));
                for (String[] o : OBJECTS) {
                    if (path.equals("/app/feature/detect" + o[0])) return recognise(image(p), o[1], o[2]);
                }
                throw new AppServer.Fail(404, "未知接口");
        }
    }

    /** Placeholder art (/static/NAME.png, one solid colour from the name) and anchormen's audition samples. */
    static synchronized File media(String path) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!name.matches("[\\w-]+\\.(png|mp3)")) throw new AppServer.Fail(404, "");
        File f = new File(AppServer.dir, path.split("/")[1] + "-" + name);
        if (f.isFile()) return f;
        if (path.startsWith("/static/")) {
            Tools.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", String.format("color=c=0x%06x:s=96x96",
                    0x404040 | (name.hashCode() & 0x7f7f7f)), "-frames:v", "1", f.getName());
        } else {
            JsonObject a = anchor("textToAudio", name.replace(".mp3", ""));
            Files.move(Tools.speak(str(a, "name") + ", " + str(a, "desc"), str(a, "voice"), 5, 5, 5).toPath(), f.toPath());
        }
        return f;
    }

    static JsonObject config(String name) throws Exception {
        File f = new File(AppServer.root, "stubs/server/data/" + name + ".json");
        if (!f.isFile()) throw new AppServer.Fail(404, "未知配置");
        String json = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{base}", AppServer.base);
        JsonObject data = JsonParser.parseString(json).getAsJsonObject();
        if (name.equals("index")) data.add("languages", config("textTrans").get("languages"));
        return data;
    }

    private static boolean needsVip(String config, String type) throws Exception {
        for (JsonElement f : config(config).getAsJsonArray("features")) if (needsVip(f.getAsJsonObject(), type)) return true;
        return false;
    }

    private static boolean needsVip(JsonObject feature, String type) {
        if (type.equals(str(feature, "type")) && str(feature, "link").contains("key_check_vip=1")) return true;
        if (feature.has("subFeatures")) {
            for (JsonElement f : feature.getAsJsonArray("subFeatures")) if (needsVip(f.getAsJsonObject(), type)) return true;
        }
        return false;
    }

    private static JsonObject anchor(String config, String id) throws Exception {
        JsonArray anchormen = config(config).getAsJsonArray("anchormen");
        for (JsonElement a : anchormen) if (id.equals(str(a.getAsJsonObject(), "id"))) return a.getAsJsonObject();
        return anchormen.get(0).getAsJsonObject();
    }

    /** The account of the ticket as the user centre knows it; a ticket it does not know is refused. */
    private static JsonObject user(String uid, String ticket) throws Exception {
        JsonObject account = UserCentre.user(ticket);
        JsonObject u = obj("uid", uid);
        u.addProperty("userNo", uid);
        for (String key : new String[]{"passid", "nickname", "avatar", "phone"}) u.add(key, account.get(key));
        u.addProperty("vipPlan", "");
        u.addProperty("vipStatus", AppServer.vip ? 1 : 0);
        u.addProperty("vipStartDate", "");
        u.addProperty("vipEndDate", "");
        return u;
    }

    /** A job run now (sync) or as a task that /app/task/queryRecord reports on: a TaskResult. */
    private static JsonObject task(Callable<File> job, boolean sync) throws Exception {
        JsonObject result = new JsonObject();
        result.addProperty("sync", sync);
        if (sync) {
            result.addProperty("result", AppServer.url(job.call()));
            return result;
        }
        String id = UUID.randomUUID().toString();
        tasks.put(id, task(id, 0, null));
        AppServer.work.submit(() -> {
            tasks.put(id, task(id, 1, null));
            try {
                tasks.put(id, task(id, 2, AppServer.url(job.call())));
            } catch (Exception e) {
                System.err.println("AppServer task " + id + ": " + e);
                tasks.put(id, task(id, 3, null));
            }
        });
        result.addProperty("taskId", id);
        return result;
    }

    private static JsonObject task(String id, int status, String url) {
        JsonObject t = obj("taskId", id);
        t.addProperty("status", status);
        if (url != null) t.addProperty("result", url);
        return t;
    }

    /** Stand-in translation: the text, marked with the target language it was asked for. */
    private static String translate(String text, JsonObject p) {
        return "[" + str(p, "sourceLanguage") + "→" + str(p, "targetLanguage") + "] " + text;
    }

    /** Document scan: ffmpeg raises the contrast of the whole page; a FileScanData. */
    private static JsonObject scan(File page) throws Exception {
        int[] size = Tools.size(page);
        JsonObject image = obj("image", AppServer.url(Tools.ffmpeg(page, "eq=contrast=1.3:brightness=0.05:saturation=0.6", ".jpg")));
        image.addProperty("croppedWidth", size[0]);
        image.addProperty("croppedHeight", size[1]);
        image.addProperty("angle", 0);
        image.add("position", corners(0, 0, size[0], size[1]));
        JsonObject data = obj("imageList", array(image));
        data.addProperty("imageAngle", 0);
        data.addProperty("originWidth", size[0]);
        data.addProperty("originHeight", size[1]);
        return data;
    }

    /** Math homework: each recognised line "a op b = c" is worked out and marked YES, NO or EMPTY; an ItemData. */
    private static JsonObject math(JsonObject ocr) {
        JsonArray items = new JsonArray();
        for (JsonElement line : ocr.getAsJsonArray("lines")) {
            Matcher m = SUM.matcher(line.getAsJsonObject().get("text").getAsString().replace(" ", ""));
            if (!m.find()) continue;
            long a = Long.parseLong(m.group(1)), b = Long.parseLong(m.group(3));
            String op = m.group(2);
            long want = op.equals("+") ? a + b : op.equals("-") ? a - b : "xX×*".contains(op) ? a * b
                    : b != 0 && a % b == 0 ? a / b : Long.MIN_VALUE;
            JsonArray box = line.getAsJsonObject().getAsJsonArray("position");
            JsonObject coord = obj("x", box.get(0).getAsInt());
            coord.addProperty("y", box.get(1).getAsInt());
            coord.addProperty("width", box.get(2).getAsInt() - box.get(0).getAsInt());
            coord.addProperty("height", box.get(5).getAsInt() - box.get(1).getAsInt());
            JsonObject item = obj("item", m.group(4).isEmpty() ? "EMPTY" : Long.parseLong(m.group(4)) == want ? "YES" : "NO");
            item.add("itemCoord", coord);
            items.add(item);
        }
        return obj("items", items);
    }

    /**
     * English composition, a stand-in grader: four aspects of 25 points from counts in the
     * recognised text (word variety, sentence length, paragraphs, length) and per-sentence
     * suggestions on capitals, end punctuation and repeated words; a CompositionContext.
     */
    private static JsonObject composition(String text) {
        String[] words = text.trim().isEmpty() ? new String[0] : text.trim().split("[^\\p{L}\\p{N}']+");
        long distinct = java.util.Arrays.stream(words).map(String::toLowerCase).distinct().count();
        String[] sentences = text.trim().split("(?<=[.!?])\\s+");
        int paragraphs = text.split("\n\\s*\n").length;
        int n = Math.max(1, words.length);
        JsonObject cat = new JsonObject();
        float total = 0;
        String[] names = {"words", "sentences", "structure", "content"};
        float[] shares = {(float) distinct / n, Math.min(1f, (float) n / sentences.length / 12),
                Math.min(1f, paragraphs / 3f), Math.min(1f, n / 120f)};
        for (int i = 0; i < 4; i++) {
            JsonObject aspect = obj("name", names[i]);
            aspect.addProperty("score", 25 * shares[i]);
            aspect.addProperty("percentage", Math.round(100 * shares[i]));
            cat.add(names[i], aspect);
            total += 25 * shares[i];
        }
        cat.addProperty("score", total);
        cat.addProperty("percentage", total);
        JsonArray comments = new JsonArray();
        for (int i = 0; i < sentences.length; i++) {
            String s = sentences[i].trim();
            JsonArray suggestions = new JsonArray();
            if (!s.isEmpty() && Character.isLowerCase(s.charAt(0))) suggestions.add(obj("message", "Begin the sentence with a capital letter."));
            if (!s.isEmpty() && !s.matches("(?s).*[.!?]$")) suggestions.add(obj("message", "End the sentence with a full stop."));
            Matcher twice = Pattern.compile("(?i)\\b(\\w+)\\s+\\1\\b").matcher(s);
            if (twice.find()) suggestions.add(obj("message", "Repeated word: " + twice.group(1)));
            JsonObject sentence = obj("sentence", s);
            sentence.addProperty("paraID", 0);
            sentence.addProperty("sentenceID", i);
            JsonObject comment = new JsonObject();
            comment.add("sentence", sentence);
            comment.add("suggestions", suggestions);
            comments.add(comment);
        }
        JsonObject correct = new JsonObject();
        correct.addProperty("score", total);
        correct.add("scoreCat", cat);
        correct.addProperty("comment", words.length + " words in " + sentences.length + " sentences");
        correct.add("sentenceComments", comments);
        JsonObject data = obj("content", text);
        data.add("correctData", correct);
        return data;
    }

    /**
     * Stand-in object recognition: one item named by the picture's first line of text, else by
     * its mean colour, with score 0 (nothing was recognised).
     */
    private static JsonObject recognise(File image, String list, String name) throws Exception {
        String text = Tools.text(Tools.ocr(image)), colour = Tools.colour(image);
        JsonObject item = obj(name, text.isEmpty() ? "未识别 " + colour : text.split("\n")[0]);
        item.addProperty("score", 0);
        item.add("baikeInfo", obj("desc", "平均颜色 " + colour));
        return obj(list, array(item));
    }

    private static String words(JsonArray sentences) {
        StringBuilder text = new StringBuilder();
        for (JsonElement s : sentences) text.append(text.length() > 0 ? " " : "").append(s.getAsJsonObject().get("text").getAsString());
        return text.toString();
    }

    /** An image sent as Base64 (or as the URL of an upload). */
    private static File image(JsonObject p) throws Exception {
        String image = str(p, "image");
        if (image.startsWith("http")) return AppServer.file(image);
        byte[] bytes = Base64.getMimeDecoder().decode(image);
        if (bytes.length == 0) throw new AppServer.Fail(400, "图片为空");
        File f = AppServer.newFile(bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' ? ".png" : ".jpg");
        Files.write(f.toPath(), bytes);
        return f;
    }

    private static File file(JsonObject p) throws AppServer.Fail {
        return AppServer.file(str(p, "file"));
    }

    private static int level(JsonObject p, String key) {
        return p.has(key) ? Math.max(1, Math.min(10, p.get(key).getAsInt())) : 5;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    private static JsonArray array(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    static JsonArray corners(int l, int t, int r, int b) {
        JsonArray a = new JsonArray();
        for (int v : new int[]{l, t, r, t, r, b, l, b}) a.add(v);
        return a;
    }
}
