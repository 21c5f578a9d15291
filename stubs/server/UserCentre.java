package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app server stand-in's client of the user centre's server (its stand-in, stubs/passport), as
 * the app's server asks it who holds a ticket. It speaks the user centre's protocol with the
 * settings of res/values/config.xml: a JSON body {data, mid, timestamp, sign}, data the AES/CBC
 * text of the request (the keys are 16 characters there) and sign the MD5 of
 * "data=..&mid=..&timestamp=..&sign=key"; the answer is {code, message, data}.
 */
final class UserCentre {
    private UserCentre() {
    }

    /** The account of the ticket (passid, nickname, avatar, phone, ...); an unknown ticket fails with 401. */
    static JsonObject user(String ticket) throws Exception {
        Map<String, String> c = AppServer.config;
        JsonObject request = new JsonObject();
        request.addProperty("ticket", ticket);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(c.get("account_uc_aes").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(c.get("account_uc_aes_iv").getBytes(StandardCharsets.UTF_8)));
        JsonObject body = new JsonObject();
        body.addProperty("data", Base64.getEncoder().encodeToString(cipher.doFinal(request.toString().getBytes(StandardCharsets.UTF_8))));
        body.addProperty("mid", c.get("account_mid"));
        body.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(("data=" + body.get("data").getAsString() + "&mid=" + c.get("account_mid")
                + "&timestamp=" + body.get("timestamp").getAsString() + "&sign=" + c.get("account_uc_key")).getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format("%02x", b & 0xff));
        }
        body.addProperty("sign", sign.toString());
        HttpURLConnection http = (HttpURLConnection) new URL(c.get("uc_server_base_url") + "/v3/user/sso/userInfoForSdk").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject answer = JsonParser.parseString(new String(AppServer.readAll(http.getInputStream()), StandardCharsets.UTF_8)).getAsJsonObject();
        if (answer.get("code").getAsInt() != 200) throw new AppServer.Fail(401, answer.get("message").getAsString());
        return answer.getAsJsonObject("data");
    }
}
