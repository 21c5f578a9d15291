package passport;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lib.base.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the user centre's server (the sign-in service, which is not rebuilt here). It
 * speaks the SDK's protocol on the base URL of res/values/config.xml: a JSON body {data, mid,
 * timestamp, sign} with data the AES/CBC text of the (twice serialized) request and sign the MD5
 * of "data=..&mid=..&timestamp=..&sign=key"; answers are {code, message, data}, 200 for success.
 * Accounts live in memory: a code sent to a phone (logged) signs that phone in, a password signs
 * in an account added with addAccount, and sign-in codes buy tickets that give the user info.
 * A signed-in account (its syncCode or ticket) binds or changes its phone and email with codes
 * sent to them, sets its password, nickname and avatar, and cancels itself; a forgotten password
 * is reset with a code sent to the account's phone or email.
 */
public class PassportServer {
    private static final String TAG = "PassportServer";
    private final HttpServer server;
    private final String mid;
    private final String aesKey;
    private final String aesIv;
    private final String signKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Account> syncCodes = new ConcurrentHashMap<>();
    private final Map<String, Account> tickets = new ConcurrentHashMap<>();
    /** The uploaded avatars by their path on this server. */
    private final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    private final String baseUrl;
    private int nextPassid = 10001;

    static class Account {
        int passid;
        String phone = "";
        String username;
        String passwordMd5 = "";
        String email = "";
        String nickname = "";
        String avatar = "";
        long regTime = System.currentTimeMillis() / 1000;
    }

    public PassportServer(Context context) throws IOException {
        mid = context.getString(R.string.account_mid);
        aesKey = context.getString(R.string.account_uc_aes);
        aesIv = context.getString(R.string.account_uc_aes_iv);
        signKey = context.getString(R.string.account_uc_key);
        baseUrl = context.getString(R.string.uc_server_base_url).replaceAll("/+$", "");
        Uri base = Uri.parse(baseUrl);
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/", this::handle);
        server.createContext("/avatar/", this::avatar);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * An account that signs in with its phone or username and this password; gives its passid.
     */
    public synchronized int addAccount(String phone, String username, String password) {
        Account account = account(phone.isEmpty() ? username : phone);
        account.phone = phone;
        account.username = username;
        account.passwordMd5 = md5(password);
        accounts.put(username, account);
        return account.passid;
    }

    /**
     * The code last sent to the phone (as the SMS would carry it), or null.
     */
    public String codeFor(String phone) {
        return codes.get(phone);
    }

    /**
     * Whether the account of this username is there and signs in with this password.
     */
    public boolean hasPassword(String username, String password) {
        Account account = accounts.get(username);
        return account != null && account.passwordMd5.equals(md5(password));
    }

    private synchronized Account account(String phone) {
        Account account = accounts.get(phone);
        if (account == null) {
            account = new Account();
            account.passid = nextPassid++;
            account.phone = phone;
            account.username = phone;
            accounts.put(phone, account);
        }
        return account;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        try {
            JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String data = body.get("data").getAsString();
            String sign = md5("data=" + data + "&mid=" + body.get("mid").getAsString() + "&timestamp=" + body.get("timestamp").getAsString() + "&sign=" + signKey);
            if (!mid.equals(body.get("mid").getAsString()) || !sign.equals(body.get("sign").getAsString())) {
                answer = answer(401, "签名错误", null);
            } else {
                JsonElement request = JsonParser.parseString(decrypt(data));
                if (request.isJsonPrimitive()) {
                    request = JsonParser.parseString(request.getAsString());
                }
                answer = route(exchange.getRequestURI().getPath(), request.getAsJsonObject());
            }
        } catch (Exception e) {
            answer = answer(400, "请求错误", null);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Serves an uploaded avatar, or 404. */
    private void avatar(HttpExchange exchange) throws IOException {
        byte[] bytes = avatars.get(exchange.getRequestURI().getPath());
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) out.write(bytes);
        }
    }

    private JsonObject route(String path, JsonObject request) {
        switch (path) {
            case "/v3/user/cloud/query":
                return answer(200, "ok", JsonParser.parseString("{\"neConfig\":{\"captchaStatus\":1,\"captchaId\":\"uc-local-captcha\",\"captchaType\":\"smart\"},"
                        + "\"loginPriority\":{\"topTab\":[\"phone\",\"password\"],\"footIcon\":[\"weixin\"]},"
                        + "\"sdkConfig\":{\"needShanyan\":0,\"protocolStatus\":0,\"refreshTime\":28800},\"logoffType\":\"1\"}"));
            case "/v3/user/members/sendCode": {
                String phone = string(request, "phone");
                if (!phone.matches("1\\d{10}")) {
                    return answer(400, "手机号格式错误", null);
                }
                String code = String.valueOf(100000 + random.nextInt(900000));
                codes.put(phone, code);
                Log.i(TAG, "code for " + phone + ": " + code);
                return answer(200, "发送成功", null);
            }
            case "/v3/user/login/phone": {
                String phone = string(request, "phone");
                String code = codes.get(phone);
                if (code == null || !code.equals(string(request, "smsCode"))) {
                    return answer(303, "验证码错误", null);
                }
                codes.remove(phone);
                return loginModel(account(phone));
            }
            case "/v3/user/login/username": {
                Account account = accounts.get(string(request, "username"));
                if (string(request, "NECaptchaValidate").isEmpty()) {
                    return answer(304, "请先完成验证", null);
                }
                if (account == null || account.passwordMd5.isEmpty() || !account.passwordMd5.equals(string(request, "password"))) {
                    return answer(301, "账号或密码错误", null);
                }
                return loginModel(account);
            }
            case "/v3/user/login/wxLogin":
            case "/v3/user/login/qqLogin":
                return loginModel(account((path.endsWith("wxLogin") ? "wx_" : "qq_") + string(request, "code")));
            case "/v3/user/sso/verifySsoForSdk": {
                Account account = syncCodes.get(string(request, "syncCode"));
                if (account != null) {
                    String ticket = token();
                    tickets.put(ticket, account);
                    return answer(200, "ok", ticket("522", ticket, string(request, "syncCode"), string(request, "fp")));
                }
                String ticket = string(request, "ticket");
                if (tickets.containsKey(ticket)) {
                    return answer(200, "ok", ticket("520", ticket, string(request, "syncCode"), string(request, "fp")));
                }
                return answer(401, "登录已失效，请重新登录", null);
            }
            case "/v3/user/sso/userInfoForSdk": {
                Account account = tickets.get(string(request, "ticket"));
                if (account == null) {
                    return answer(401, "登录已失效，请重新登录", null);
                }
                JsonObject user = new JsonObject();
                user.addProperty("passid", account.passid);
                user.addProperty("phone", account.phone);
                user.addProperty("username", account.username);
                user.addProperty("nickname", account.nickname.isEmpty() ? account.username : account.nickname);
                user.addProperty("bindPhone", account.phone.matches("1\\d{10}") ? 1 : 0);
                user.addProperty("email", account.email);
                user.addProperty("bindEmail", account.email.isEmpty() ? 0 : 1);
                user.addProperty("avatar", account.avatar);
                return answer(200, "ok", user);
            }
            case "/v3/user/sso/clearSsoForSdk": {
                JsonObject status = new JsonObject();
                status.addProperty("status", tickets.remove(string(request, "ticket")) != null);
                return answer(200, "ok", status);
            }
            default:
                return manage(path, request);
        }
    }

    /**
     * The account pages: the account is the one signed in with the request's syncCode or ticket.
     */
    private JsonObject manage(String path, JsonObject request) {
        if (path.contains("/members/") && (path.contains("Find") || path.contains("findPwd"))) {
            return findPassword(path, request);
        }
        Account account = path.contains("/logoff/") ? tickets.get(string(request, "ticket")) : syncCodes.get(string(request, "syncCode"));
        if (account == null) {
            return answer(401, "登录已失效，请重新登录", null);
        }
        JsonObject data = new JsonObject();
        switch (path) {
            case "/v3/user/members/sendBindCodeForSdk":
                // a new phone needs the token that checking the old one gave
                if ("newBind".equals(string(request, "act"))) {
                    return tokenOk(account, request) ? send(string(request, "phone")) : answer(400, "请先验证原手机号", null);
                }
                return send(account.phone);
            case "/v3/user/members/checkBindCodeForSdk":
            case "/v3/user/members/checkBindEmail": {
                String to = path.endsWith("Email") ? account.email : account.phone;
                if (!checkCode(to, request, path.endsWith("Email") ? "code" : "smsCode")) {
                    return answer(303, "验证码错误", null);
                }
                data.addProperty("token", token());
                codes.put("token:" + account.passid, data.get("token").getAsString());
                return answer(200, "ok", data);
            }
            case "/v3/user/members/bindPhone":
            case "/v3/user/members/changePhoneForSdk": {
                String phone = string(request, "phone");
                if (path.endsWith("changePhoneForSdk") && !tokenOk(account, request)) {
                    return answer(400, "请先验证原手机号", null);
                }
                if (!checkCode(phone, request, "smsCode")) {
                    return answer(303, "验证码错误", null);
                }
                Account owner = accounts.get(phone);
                if (owner != null && owner != account) {
                    return answer(400, "该手机号已被其他账号绑定", null);
                }
                accounts.remove(account.phone);
                account.phone = phone;
                accounts.put(phone, account);
                return answer(200, "绑定成功", data);
            }
            case "/v3/user/members/sendBindEmail":
                if ("oldBind".equals(string(request, "act"))) {
                    return send(account.email);
                }
                if ("newBind".equals(string(request, "act")) && !tokenOk(account, request)) {
                    return answer(400, "请先验证原邮箱", null);
                }
                return string(request, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? send(string(request, "email")) : answer(400, "邮箱格式错误", null);
            case "/v3/user/members/changeBindEmail": {
                String email = string(request, "email");
                if (!account.email.isEmpty() && !tokenOk(account, request)) {
                    return answer(400, "请先验证原邮箱", null);
                }
                if (!checkCode(email, request, "code")) {
                    return answer(303, "验证码错误", null);
                }
                account.email = email;
                accounts.put(email, account);
                return answer(200, "ok", data);
            }
            case "/v3/user/members/setPassword":
                if (string(request, "password").length() != 32) {
                    return answer(400, "密码不能为空", null);
                }
                account.passwordMd5 = string(request, "password");
                return answer(200, "ok", data);
            case "/v3/user/members/updateNicknameAvatarForSdk": {
                byte[] avatar = Base64.decode(string(request, "avatarBase64"), Base64.NO_WRAP);
                if (avatar.length > 0) {
                    String file = "/avatar/" + account.passid + "/" + md5(Base64.encodeToString(avatar, Base64.NO_WRAP));
                    avatars.put(file, avatar);
                    account.avatar = baseUrl + file;
                    data.addProperty("avatarUrl", account.avatar);
                } else if (string(request, "nickname").trim().isEmpty()) {
                    return answer(400, "昵称不能为空", null);
                } else {
                    account.nickname = string(request, "nickname");
                }
                return answer(200, "", data);
            }
            case "/v3/user/members/thirdInfo":
                return answer(200, "ok", JsonParser.parseString("{\"thirdInfo\":{}}"));
            case "/v3/user/logoff/guide":
                data.addProperty("logoffWay", account.phone.matches("1\\d{10}") ? "phone" : account.passwordMd5.isEmpty() ? "noway" : "pwd");
                data.addProperty("logoffType", string(request, "logoffType"));
                data.addProperty("regTime", String.valueOf(account.regTime));
                data.addProperty("phone", account.phone);
                return answer(200, "ok", data);
            case "/v3/user/logoff/sendCode":
                return send(account.phone);
            case "/v3/user/logoff/logoff": {
                boolean byPhone = "phone".equals(string(request, "logoffWay"));
                if (byPhone ? !checkCode(account.phone, request, "code") : !account.passwordMd5.equals(string(request, "code"))) {
                    return answer(byPhone ? 303 : 301, byPhone ? "验证码错误" : "密码错误", null);
                }
                accounts.values().removeIf(a -> a == account);
                syncCodes.values().removeIf(a -> a == account);
                tickets.values().removeIf(a -> a == account);
                return answer(200, "注销成功", null);
            }
            default:
                return answer(404, "不支持的请求", null);
        }
    }

    /**
     * Finding a password: the account's phone and email, a code to one of them, a token for it,
     * then the new password.
     */
    private JsonObject findPassword(String path, JsonObject request) {
        Account account = accounts.get(string(request, "username"));
        if (account == null) {
            return answer(400, "账号不存在", null);
        }
        String to = "email".equals(string(request, "act")) ? account.email : account.phone;
        JsonObject data = new JsonObject();
        switch (path) {
            case "/v3/user/members/findPwdType":
                data.addProperty("phone", account.phone);
                data.addProperty("email", account.email);
                data.addProperty("username", account.username);
                return answer(200, "ok", data);
            case "/v3/user/members/sendFindCode":
                return send(to);
            case "/v3/user/members/checkFindCode":
                if (!checkCode(to, request, "code")) {
                    return answer(303, "验证码错误", null);
                }
                data.addProperty("token", token());
                codes.put("token:" + account.passid, data.get("token").getAsString());
                return answer(200, "ok", data);
            default:
                if (!tokenOk(account, request)) {
                    return answer(400, "验证已失效，请重新验证", null);
                }
                account.passwordMd5 = string(request, "password");
                return answer(200, "ok", data);
        }
    }

    /**
     * A code to a phone or email, logged as the SMS or mail would carry it.
     */
    private JsonObject send(String to) {
        if (to.isEmpty()) {
            return answer(400, "未绑定手机号或邮箱", null);
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(to, code);
        Log.i(TAG, "code for " + to + ": " + code);
        return answer(200, "发送成功", null);
    }

    private boolean checkCode(String to, JsonObject request, String key) {
        String code = codes.get(to);
        return code != null && !to.isEmpty() && code.equals(string(request, key)) && codes.remove(to) != null;
    }

    private boolean tokenOk(Account account, JsonObject request) {
        String token = codes.get("token:" + account.passid);
        return token != null && token.equals(string(request, "token"));
    }

    private JsonObject loginModel(Account account) {
        String syncCode = token();
        syncCodes.put(syncCode, account);
        JsonObject model = new JsonObject();
        model.addProperty("syncCode", syncCode);
        model.addProperty("fp", token());
        return answer(200, "ok", model);
    }

    private JsonObject ticket(String ticketStatus, String ticket, String syncCode, String fp) {
        JsonObject model = new JsonObject();
        model.addProperty("tokenStatus", "510");
        model.addProperty("ticketStatus", ticketStatus);
        model.addProperty("ticket", ticket);
        model.addProperty("syncCode", syncCode);
        model.addProperty("fp", fp);
        model.addProperty("i", "i=" + md5(ticket));
        return model;
    }

    private static JsonObject answer(int code, String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private static String string(JsonObject request, String key) {
        JsonElement value = request.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private String token() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private String decrypt(String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(pad(aesKey), "AES"), new IvParameterSpec(pad(aesIv)));
        return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    /**
     * The SDK's key form: cut or filled with '0' to 16 characters.
     */
    private static byte[] pad(String key) {
        StringBuilder sb = new StringBuilder(key);
        while (sb.length() < 16) {
            sb.append('0');
        }
        return sb.substring(0, 16).getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
