package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app server stand-in's work, handed to Debian's programs: tesseract (text recognition, image
 * to PDF), espeak-ng (speech), ffmpeg (audio and image filters), pocketsphinx (speech to text),
 * LibreOffice headless and poppler (documents). Each runs in the server's folder; what they print
 * on stderr goes to its tools.log.
 */
final class Tools {
    private Tools() {
    }

    static byte[] run(String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).directory(AppServer.dir)
                .redirectError(ProcessBuilder.Redirect.appendTo(new File(AppServer.dir, "tools.log"))).start();
        p.getOutputStream().close();
        byte[] out = AppServer.readAll(p.getInputStream());
        if (!p.waitFor(5, TimeUnit.MINUTES) || p.exitValue() != 0) {
            p.destroy();
            throw new IOException(cmd[0] + " failed");
        }
        return out;
    }

    /**
     * Lines of text as tesseract's TSV gives them (read as one column of text, --psm 4; words
     * grouped by block, paragraph and line), each with its box as four corners and its mean word
     * confidence as score (0-1).
     */
    static JsonObject ocr(File image) throws Exception {
        String[] rows = new String(run("tesseract", image.getPath(), "stdout", "-l", "eng", "--psm", "4", "tsv"), StandardCharsets.UTF_8).split("\n");
        JsonObject data = new JsonObject();
        Map<String, List<String[]>> lines = new LinkedHashMap<>();
        for (String row : rows) {
            String[] c = row.split("\t", -1);
            if (c.length < 12 || !c[0].matches("\\d")) continue;
            if (c[0].equals("1")) {
                data.addProperty("angle", 0);
                data.addProperty("width", Integer.parseInt(c[8]));
                data.addProperty("height", Integer.parseInt(c[9]));
            } else if (c[0].equals("5") && !c[11].trim().isEmpty()) {
                lines.computeIfAbsent(c[2] + "." + c[3] + "." + c[4], k -> new ArrayList<>()).add(c);
            }
        }
        JsonArray out = new JsonArray();
        for (List<String[]> words : lines.values()) {
            StringBuilder text = new StringBuilder();
            int l = Integer.MAX_VALUE, t = Integer.MAX_VALUE, r = 0, b = 0;
            float conf = 0;
            for (String[] w : words) {
                int x = Integer.parseInt(w[6]), y = Integer.parseInt(w[7]);
                l = Math.min(l, x);
                t = Math.min(t, y);
                r = Math.max(r, x + Integer.parseInt(w[8]));
                b = Math.max(b, y + Integer.parseInt(w[9]));
                conf += Float.parseFloat(w[10]);
                text.append(text.length() > 0 ? " " : "").append(w[11].trim());
            }
            JsonObject line = new JsonObject();
            line.addProperty("text", text.toString());
            line.addProperty("score", conf / words.size() / 100);
            line.addProperty("type", "");
            line.add("position", Features.corners(l, t, r, b));
            line.addProperty("direction", 0);
            line.addProperty("angle", 0);
            line.addProperty("handwritten", 0);
            out.add(line);
        }
        data.add("lines", out);
        return data;
    }

    /** The recognised lines' text, one a line. */
    static String text(JsonObject ocr) {
        StringBuilder text = new StringBuilder();
        ocr.getAsJsonArray("lines").forEach(l -> text.append(text.length() > 0 ? "\n" : "")
                .append(l.getAsJsonObject().get("text").getAsString()));
        return text.toString();
    }

    /** espeak-ng speaks the text with the voice and settings (1-10, 5 its defaults); ffmpeg makes an MP3. */
    static File speak(String text, String voice, int speed, int volume, int pitch) throws Exception {
        File in = AppServer.newFile(".txt"), wav = AppServer.newFile(".wav");
        Files.write(in.toPath(), text.getBytes(StandardCharsets.UTF_8));
        run("espeak-ng", "-v", voice, "-s", String.valueOf(80 + 19 * speed), "-a", String.valueOf(20 * volume),
                "-p", String.valueOf(Math.min(99, 10 * pitch)), "-f", in.getName(), "-w", wav.getName());
        return ffmpeg(wav, "anull", ".mp3");
    }

    /**
     * ffmpeg runs the input through the filter (audio "-af" for sound, "-vf" for images); a .pcm
     * upload is read as the app's recorder writes it, 16-bit mono PCM at 16 kHz, with no header.
     */
    static File ffmpeg(File in, String filter, String ext) throws Exception {
        File out = AppServer.newFile(ext);
        if (ext.equals(".jpg") || ext.equals(".png")) {
            run("ffmpeg", "-v", "error", "-i", in.getName(), "-vf", filter, "-frames:v", "1", out.getName());
        } else if (in.getName().endsWith(".pcm")) {
            run("ffmpeg", "-v", "error", "-f", "s16le", "-ar", "16000", "-ac", "1", "-i", in.getName(), "-af", filter, out.getName());
        } else {
            run("ffmpeg", "-v", "error", "-i", in.getName(), "-vn", "-af", filter, out.getName());
        }
        return out;
    }

    /** Width and height of an image (ffprobe). */
    static int[] size(File image) throws Exception {
        String[] wh = new String(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height", "-of", "csv=p=0", image.getName()), StandardCharsets.UTF_8).trim().split(",");
        return new int[]{Integer.parseInt(wh[0]), Integer.parseInt(wh[1])};
    }

    /** The image's mean colour as #rrggbb: ffmpeg scales it to one pixel. */
    static String colour(File image) throws Exception {
        byte[] rgb = run("ffmpeg", "-v", "error", "-i", image.getName(), "-vf", "scale=1:1", "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        return String.format("#%02x%02x%02x", rgb[0] & 255, rgb[1] & 255, rgb[2] & 255);
    }

    /**
     * pocketsphinx (English model) recognises the audio, 16 kHz mono from ffmpeg; each utterance
     * is a sentence {text, beginTime, endTime} in ms. It prints an utterance's text, then its
     * words with times in seconds between <s> and </s>.
     */
    static JsonArray listen(File audio) throws Exception {
        File wav = AppServer.newFile(".wav");
        run("ffmpeg", "-v", "error", "-i", audio.getName(), "-ar", "16000", "-ac", "1", wav.getName());
        String[] out = new String(run("pocketsphinx_continuous", "-infile", wav.getName(), "-time", "yes",
                "-logfn", "/dev/null"), StandardCharsets.UTF_8).split("\n");
        JsonArray sentences = new JsonArray();
        String text = "";
        long begin = 0;
        for (String line : out) {
            String[] w = line.trim().split(" ");
            if (!line.trim().matches("\\S+( [-0-9.e]+){3}")) {
                text = line.trim();
            } else if (w[0].equals("<s>")) {
                begin = Math.round(Double.parseDouble(w[1]) * 1000);
            } else if (w[0].equals("</s>") && !text.isEmpty()) {
                JsonObject s = new JsonObject();
                s.addProperty("text", text);
                s.addProperty("beginTime", begin);
                s.addProperty("endTime", Math.round(Double.parseDouble(w[2]) * 1000));
                sentences.add(s);
                text = "";
            }
        }
        return sentences;
    }

    /**
     * LibreOffice headless converts the document ("docx", "pdf", "txt:Text"...), with an import
     * filter when given (writer_pdf_import and impress_pdf_import read PDFs). One at a time: the
     * conversions share a profile in the server's folder.
     */
    static synchronized File office(File in, String to, String filter) throws Exception {
        File outDir = AppServer.newFile("");
        outDir.mkdir();
        List<String> cmd = new ArrayList<>(List.of("soffice", "--headless", "--norestore",
                "-env:UserInstallation=file://" + new File(AppServer.dir, "office").getAbsolutePath()));
        if (filter != null) cmd.add("--infilter=" + filter);
        cmd.addAll(List.of("--convert-to", to, "--outdir", outDir.getName(), in.getName()));
        run(cmd.toArray(new String[0]));
        File[] out = outDir.listFiles();
        if (out == null || out.length != 1) throw new IOException("soffice made nothing");
        File result = AppServer.newFile(out[0].getName().substring(out[0].getName().lastIndexOf('.')));
        Files.move(out[0].toPath(), result.toPath());
        outDir.delete();
        return result;
    }

    /** pdftoppm renders each page as a PNG; they come back in one zip. */
    static File pages(File pdf) throws Exception {
        File pagesDir = AppServer.newFile(""), zip = AppServer.newFile(".zip");
        pagesDir.mkdir();
        run("pdftoppm", "-r", "100", "-png", pdf.getName(), pagesDir.getName() + "/page");
        File[] pngs = pagesDir.listFiles();
        java.util.Arrays.sort(pngs);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File png : pngs) {
                out.putNextEntry(new ZipEntry(png.getName()));
                out.write(Files.readAllBytes(png.toPath()));
                out.closeEntry();
            }
        }
        return zip;
    }

    /** PDF to a spreadsheet: pdftotext keeps the layout; runs of 2+ spaces split cells; LibreOffice writes xlsx. */
    static File sheet(File pdf) throws Exception {
        StringBuilder csv = new StringBuilder();
        for (String line : new String(run("pdftotext", "-layout", pdf.getName(), "-"), StandardCharsets.UTF_8).split("\n")) {
            if (line.trim().isEmpty()) continue;
            for (String cell : line.trim().split("\\s{2,}")) csv.append('"').append(cell.replace("\"", "\"\"")).append("\",");
            csv.setCharAt(csv.length() - 1, '\n');
        }
        File in = AppServer.newFile(".csv");
        Files.write(in.toPath(), csv.toString().getBytes(StandardCharsets.UTF_8));
        return office(in, "xlsx", "CSV:44,34,76");
    }

    /** Images to one PDF, a page each: tesseract's PDF renderer (the image, with its text as a hidden layer). */
    static File pdf(List<File> images) throws Exception {
        File list = AppServer.newFile(".txt"), out = AppServer.newFile("");
        StringBuilder names = new StringBuilder();
        for (File image : images) names.append(image.getName()).append('\n');
        Files.write(list.toPath(), names.toString().getBytes(StandardCharsets.UTF_8));
        run("tesseract", list.getName(), out.getName(), "-l", "eng", "pdf");
        return new File(out.getPath() + ".pdf");
    }

    /** The text of a document: pdftotext for PDF, tesseract for images, LibreOffice for the rest. */
    static String read(File f, String ext) throws Exception {
        return readAny(f, ext).replaceFirst("^\uFEFF", "");
    }

    private static String readAny(File f, String ext) throws Exception {
        switch (ext.toLowerCase()) {
            case "txt":
                return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            case "pdf":
                return new String(run("pdftotext", f.getName(), "-"), StandardCharsets.UTF_8);
            case "jpg": case "jpeg": case "png": case "bmp": case "webp":
                return text(ocr(f));
            case "xls": case "xlsx": case "ods": case "csv":
                return new String(Files.readAllBytes(office(f, "csv", null).toPath()), StandardCharsets.UTF_8);
            default:
                return new String(Files.readAllBytes(office(f, "txt:Text", null).toPath()), StandardCharsets.UTF_8);
        }
    }
}
