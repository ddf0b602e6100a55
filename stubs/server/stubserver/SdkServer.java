/*
 * Stand-in for the game-platform server (the SDK's API server), run on 127.0.0.1:18765 by tests and
 * the start commands; not part of the app. It speaks the SDK's protocol:
 * POST /1<iv> with form field data = AES/CBC(pupu_client_id, iv, {"uri", "_POST"|"_GET"}), plain
 * JSON answers {"status","msg","data"} computed from the request and an in-memory state (accounts,
 * sessions, codes, QR login codes, captcha, orders). Orders stay unpaid unless a test calls markPaid.
 */
package stubserver;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class SdkServer {
    public static final int PORT = 18765;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    private static final class Account {
        final long uid;
        final String username;
        String password;
        String realName;
        String idCard;

        Account(long uid, String username, String password) {
            this.uid = uid;
            this.username = username;
            this.password = password;
        }
    }

    private static final class Session {
        final Account account;
        final boolean codeLogin;

        Session(Account account, boolean codeLogin) {
            this.account = account;
            this.codeLogin = codeLogin;
        }
    }

    private static final class Order {
        final String id;
        final Account account;
        final String money;
        final String productName;
        boolean paid;

        Order(String id, Account account, String money, String productName) {
            this.id = id;
            this.account = account;
            this.money = money;
            this.productName = productName;
        }
    }

    private MockWebServer server;
    private final String key;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> phones = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** QR login codes: pending ones map to null, confirmed ones to the user who confirmed them. */
    private final Map<String, String> qrcodes = new HashMap<>();
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private final List<RecordedRequest> recorded = new ArrayList<>();
    private final JSONObject config = new JSONObject();
    private String lastCaptcha;
    private long orderSeq;
    private boolean down;

    private SdkServer(String key) throws Exception {
        this.key = key;
        config.put("login_sys", 1).put("anti_addiction_report_mock", false).put("is_limit", false)
                .put("box_url", BASE + "/box").put("h5_url", BASE + "/h5").put("mall_url", BASE + "/h5/mall")
                .put("ws_url", "ws://127.0.0.1:" + PORT).put("customer_service", BASE + "/h5/kefu");
    }

    /** Starts the server on 127.0.0.1:18765 with the request key {@code pupu_client_id} of the app's resources. */
    public static SdkServer start(Context context) {
        int id = context.getResources().getIdentifier("pupu_client_id", "string", context.getPackageName());
        if (id == 0) {
            throw new IllegalStateException("string resource pupu_client_id is missing");
        }
        try {
            SdkServer sdkServer = new SdkServer(context.getString(id));
            // builds that run side by side share the port: wait up to 30 s for it, then fail
            long end = System.currentTimeMillis() + 30000;
            while (true) {
                sdkServer.server = new MockWebServer();
                sdkServer.server.setDispatcher(new Dispatcher() {
                    @Override
                    public MockResponse dispatch(RecordedRequest request) {
                        return sdkServer.dispatch(request);
                    }
                });
                try {
                    sdkServer.server.start(InetAddress.getByName("127.0.0.1"), PORT);
                    return sdkServer;
                } catch (java.net.BindException e) {
                    if (System.currentTimeMillis() > end) {
                        throw e;
                    }
                    Thread.sleep(200);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("SdkServer cannot start on port " + PORT, e);
        }
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- test API

    public synchronized void addAccount(String username, String password) {
        accounts.put(username, new Account(accounts.size() + 1001, username, password));
    }

    public synchronized void addAccount(String username, String password, String realName, String idCard) {
        addAccount(username, password);
        accounts.get(username).realName = realName;
        accounts.get(username).idCard = idCard;
    }

    public synchronized void addPhone(String cellphone, String username) {
        phones.put(cellphone, username);
    }

    /** Answer of the latest captcha image served. */
    public synchronized String captchaAnswer() {
        return lastCaptcha;
    }

    /** Latest code sent to that username or phone (null if none is pending). */
    public synchronized String smsCode(String usernameOrPhone) {
        return codes.get(usernameOrPhone);
    }

    /** A new pending QR login code, as the helper box app asks for one (the text its QR code shows). */
    public synchronized String produceQrcode() {
        String code = randomHex(24);
        qrcodes.put(code, null);
        return code;
    }

    /** The user who confirmed that QR login code, or null. */
    public synchronized String qrcodeUser(String code) {
        return qrcodes.get(code);
    }

    /** From now on every request is answered 503: the port stays held (no other build's stand-in answers) but nothing works. */
    public synchronized void goDown() {
        down = true;
    }

    public synchronized void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    /** Overrides a field of the /sdk/config answer. */
    public synchronized void setConfig(String name, Object value) {
        try {
            config.put(name, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Decrypted field objects received for that uri (leading "/" optional), in order; "domain" = domain discovery queries. */
    public synchronized List<JSONObject> requests(String uri) {
        List<JSONObject> list = received.get(uri.replaceFirst("^/", ""));
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public synchronized List<RecordedRequest> recordedRequests() {
        return new ArrayList<>(recorded);
    }

    // ---------------------------------------------------------------- transport

    private synchronized MockResponse dispatch(RecordedRequest request) {
        recorded.add(request);
        if (down) {
            return new MockResponse().setResponseCode(503);
        }
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        try {
            if (path.matches("/1[0-9A-Za-z]{16}") && "POST".equals(request.getMethod())) {
                return api(path.substring(2), form(request.getBody().clone().readUtf8()), cookie(request, "sp_captcha"));
            } else if (path.equals("/domain")) {
                record("domain", query(url));
                JSONObject plain = new JSONObject().put("api_url", BASE + "/");
                String iv = randomHex(16);
                return json(200, new JSONObject().put("data", encrypt(iv, plain.toString())).put("iv", iv));
            } else if (path.equals("/index/captcha")) {
                return captcha();
            } else if (path.equals("/box/api/v1/login/sp_session")) {
                Session session = sessions.get(form(request.getBody().clone().readUtf8()).optString("session_id"));
                if (session == null) {
                    return json(200, answer(1, "登录已失效,请重新登录", new JSONObject()));
                }
                return json(200, answer(0, "成功", new JSONObject().put("uid", session.account.uid).put("token", randomHex(32))));
            } else if (path.equals("/pay/order/socket_connect")) {
                return socket(url.queryParameter("session_id"), url.queryParameter("order_id"));
            } else if (path.startsWith("/h5/")) {
                return page(path.substring(4), url);
            }
            return new MockResponse().setResponseCode(404);
        } catch (Exception e) {
            return json(500, answer(500, "服务器错误: " + e, new JSONObject()));
        }
    }

    private MockResponse api(String iv, JSONObject form, String captchaCookie) throws Exception {
        JSONObject payload;
        try {
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, iv);
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(form.optString("data")));
            payload = new JSONObject(new String(plain, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return json(200, answer(1, "请求数据解密失败", new JSONObject()));
        }
        String uri = payload.optString("uri").replaceFirst("^/", "");
        JSONObject fields = payload.has("_POST") ? payload.optJSONObject("_POST") : payload.optJSONObject("_GET");
        if (fields == null) {
            fields = new JSONObject();
        }
        record(uri, fields);
        JSONObject answer = handle(uri, fields, captchaCookie);
        return answer == null ? json(404, answer(404, "接口不存在: " + uri, new JSONObject())) : json(200, answer);
    }

    // ---------------------------------------------------------------- endpoints

    private JSONObject handle(String uri, JSONObject fields, String captchaCookie) throws Exception {
        JSONObject empty = new JSONObject();
        switch (uri) {
            case "sdk/config":
                return answer(0, "成功", new JSONObject(config.toString()));
            case "advertise/config":
                return answer(0, "成功", new JSONObject().put("configs", new JSONObject()
                        .put("banner", "gm_banner_1").put("full_screen_video", "gm_full_1").put("reward_video", "gm_reward_1")));
            case "sdk/device_active":
                return answer(0, "成功", empty);
            case "form/item/get/model/game_announcement":
                return answer(0, "成功", new JSONObject().put("content", "游戏" + fields.optString("game_id") + "公告: 欢迎来到游戏, 祝您游戏愉快!"));
            case "register": {
                String username = fields.optString("username");
                if (username.isEmpty() || fields.optString("password").isEmpty()) {
                    return answer(1, "账号或密码不能为空", empty);
                }
                if (accounts.containsKey(username)) {
                    return answer(1, "账号已存在", empty);
                }
                addAccount(username, fields.optString("password"));
                return login(accounts.get(username), false, "注册成功");
            }
            case "login": {
                Account account = accounts.get(fields.optString("username"));
                if ("Native".equals(fields.optString("method_name"))) {
                    return account == null ? answer(1, "账号不存在", empty) : login(account, false, "登录成功");
                }
                if (account == null || !account.password.equals(fields.optString("password"))) {
                    return answer(1, "账号或密码错误", empty);
                }
                return login(account, false, "登录成功");
            }
            case "user/phone/send_user_phone_captcha": {
                String phone = fields.optString("cellphone");
                if (!phones.containsKey(phone)) {
                    return answer(1, "手机号未注册", empty);
                }
                codes.put(phone, randomDigits(6));
                return answer(0, "验证码已发送", empty);
            }
            case "login/openid/!/type/cellphone": {
                String phone = fields.optString("cellphone");
                if (!phones.containsKey(phone)) {
                    return answer(1, "手机号未注册", empty);
                }
                if (!fields.optString("code").equals(codes.get(phone))) {
                    return answer(1, "验证码错误", empty);
                }
                codes.remove(phone);
                return login(accounts.get(phones.get(phone)), true, "登录成功");
            }
            case "user/center/get_pass":
                return getPass(fields, captchaCookie);
            case "user/qrcode_auth/produce_qrcode":
                return answer(0, "成功", new JSONObject().put("qrcode", produceQrcode()));
            default:
                break;
        }
        if (!isUserUri(uri)) {
            return null;
        }
        Session session = sessions.get(fields.optString("session_id"));
        if (session == null) {
            return answer(1, "登录已失效,请重新登录", empty);
        }
        Account account = session.account;
        switch (uri) {
            case "user/center/edit_pass":
                if (fields.has("old_password") ? !account.password.equals(fields.optString("old_password")) : !session.codeLogin) {
                    return answer(1, "原密码错误", empty);
                }
                if (fields.optString("password").isEmpty()) {
                    return answer(1, "密码不能为空", empty);
                }
                account.password = fields.optString("password");
                return answer(0, "密码修改成功", empty);
            case "user/center/certification": {
                int age = age(fields.optString("id_card"));
                if (age < 0) {
                    return answer(1, "身份证号码格式错误", empty);
                }
                account.realName = fields.optString("real_name");
                account.idCard = fields.optString("id_card");
                return answer(0, "认证成功", new JSONObject().put("is_real_auth", true).put("age", age));
            }
            case "user/center/anti_addiction": {
                int age = account.idCard == null ? 0 : age(account.idCard);
                int status = account.idCard == null ? 9 : age < 18 ? 10 : 11;
                return answer(0, "成功", new JSONObject().put("status", status).put("age", age));
            }
            case "sdk/valid_user":
                return answer(0, "成功", new JSONObject().put("is_real_auth", account.idCard != null)
                        .put("age", account.idCard == null ? 0 : age(account.idCard)));
            case "pay/order/submit": {
                String money = fields.optString("money");
                if (!money.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(money) <= 0) {
                    return answer(1, "金额错误", empty);
                }
                String id = String.format("SP%d%04d", System.currentTimeMillis() / 1000, ++orderSeq);
                orders.put(id, new Order(id, account, money, fields.optString("product_name")));
                return answer(0, "下单成功", new JSONObject().put("order_id", id).put("pay_url", BASE + "/h5/pay?order_id=" + id));
            }
            case "pay/order/sdk_query": {
                Order order = orders.get(fields.optString("order_id"));
                if (order == null || order.account != account) {
                    return answer(1, "订单不存在", empty);
                }
                return answer(0, "成功", new JSONObject().put("order_id", order.id).put("paid", order.paid));
            }
            case "pay/order/get_push_orders": {
                JSONArray list = new JSONArray();
                for (Order order : orders.values()) {
                    if (order.account == account && !order.paid) {
                        list.put(new JSONObject().put("order_id", order.id).put("money", order.money).put("product_name", order.productName));
                    }
                }
                return answer(0, "成功", new JSONObject().put("orders", list));
            }
            case "user/qrcode_auth/verify_qrcode": {
                String code = fields.optString("qrcode");
                if (!qrcodes.containsKey(code) || qrcodes.get(code) != null) {
                    return answer(1, "二维码已失效,请刷新后重新扫码", empty);
                }
                qrcodes.put(code, account.username);
                return answer(0, "扫码登录成功", empty);
            }
            case "user/voucher/is_had_available_voucher":
                return answer(0, "成功", new JSONObject().put("has_voucher", false));
            default:
                // enter_game, create_role, game_level, behavior_record/*: recorded above
                return answer(0, "成功", empty);
        }
    }

    private static boolean isUserUri(String uri) {
        return uri.startsWith("user/") || uri.startsWith("pay/order/") || uri.equals("sdk/valid_user")
                || uri.equals("sdk/enter_game") || uri.equals("reward/reward/create_role") || uri.equals("reward/reward/game_level");
    }

    private JSONObject getPass(JSONObject fields, String captchaCookie) throws Exception {
        String username = fields.optString("username");
        JSONObject empty = new JSONObject();
        switch (fields.optString("step")) {
            case "0": {
                String expected = captchaCookie == null ? null : captchas.get(captchaCookie);
                if (expected == null || !expected.equalsIgnoreCase(fields.optString("captcha"))) {
                    return answer(1, "图片答案错误", empty);
                }
                return accounts.containsKey(username) ? answer(0, "成功", empty) : answer(1, "账号不存在", empty);
            }
            case "1":
                if (!accounts.containsKey(username)) {
                    return answer(1, "账号不存在", empty);
                }
                codes.put(username, randomDigits(6));
                return answer(0, "验证码已发送", empty);
            case "2":
                if (!accounts.containsKey(username) || !fields.optString("code").equals(codes.get(username))) {
                    return answer(1, "验证码错误", empty);
                }
                if (fields.optString("password").isEmpty()) {
                    return answer(1, "密码不能为空", empty);
                }
                codes.remove(username);
                accounts.get(username).password = fields.optString("password");
                return answer(0, "密码设置成功", empty);
            default:
                return answer(1, "参数错误", empty);
        }
    }

    /** Login answer: the login fields both at the top level and in "data". */
    private JSONObject login(Account account, boolean codeLogin, String msg) throws Exception {
        String sessionId = randomHex(32);
        sessions.put(sessionId, new Session(account, codeLogin));
        int age = account.idCard == null ? 0 : age(account.idCard);
        JSONObject data = new JSONObject().put("username", account.username).put("session_id", sessionId)
                .put("token", randomHex(32)).put("timestamp", System.currentTimeMillis() / 1000)
                .put("is_real_auth", account.idCard != null).put("age", age).put("money", 0)
                .put("is_limit", account.idCard != null && age < 18);
        if (codeLogin) {
            data.put("is_code_login", true);
        }
        JSONObject answer = answer(0, msg, data);
        for (java.util.Iterator<String> it = data.keys(); it.hasNext(); ) {
            String name = it.next();
            answer.put(name, data.get(name));
        }
        return answer;
    }

    /** Age in years from an 18-char id card (birth date at chars 6..13), or -1 if the number is malformed. */
    private static int age(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return -1;
        }
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return birth.isAfter(LocalDate.now()) ? -1 : Period.between(birth, LocalDate.now()).getYears();
        } catch (Exception e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- captcha, websocket, pages

    private MockResponse captcha() throws IOException {
        String answer = randomDigits(4);
        String cookie = randomHex(16);
        captchas.put(cookie, answer);
        lastCaptcha = answer;
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(answer, 15, 30);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new MockResponse().setHeader("Content-Type", "image/png")
                .addHeader("Set-Cookie", "sp_captcha=" + cookie + "; Path=/")
                .setBody(new Buffer().write(png.toByteArray()));
    }

    private MockResponse socket(String sessionId, String orderId) {
        if (!sessions.containsKey(sessionId)) {
            return json(403, answer(1, "登录已失效,请重新登录", new JSONObject()));
        }
        Order order = orders.get(orderId);
        final boolean paid = order != null && order.paid;
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                try {
                    webSocket.send(new JSONObject().put("type", "pay_result").put("order_id", orderId).put("paid", paid).toString());
                } catch (Exception e) {
                    webSocket.close(1011, e.toString());
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, null);
            }
        });
    }

    private MockResponse page(String name, HttpUrl url) {
        Session session = sessions.get(url.queryParameter("session_id"));
        String user = session == null ? "未登录" : session.account.username;
        String title;
        String body;
        switch (name) {
            case "pay": {
                Order order = orders.get(url.queryParameter("order_id"));
                if (order == null) {
                    return html(404, "订单不存在", "<p>订单不存在</p>");
                }
                title = "订单支付";
                body = "<p>订单号: " + order.id + "</p><p>商品: " + order.productName + "</p><p>金额: " + order.money
                        + " 元</p><p>状态: " + (order.paid ? "已支付" : "未支付") + "</p>";
                break;
            }
            case "mall":
                title = "商城";
                body = "<p>用户: " + user + "</p><p>游戏: " + url.queryParameter("game_id") + "</p>";
                break;
            case "certification":
                title = "实名认证";
                body = "<p>用户: " + user + "</p><p>状态: " + (session != null && session.account.idCard != null ? "已实名" : "未实名")
                        + "</p><form><input name=\"real_name\"><input name=\"id_card\"></form>";
                break;
            case "user":
                title = "个人中心";
                body = "<p>用户: " + user + "</p>";
                break;
            case "package":
                title = "礼包中心";
                body = "<p>用户: " + user + "</p>";
                break;
            case "kefu":
                title = "客服中心";
                body = "<p>客服时间 9:00-18:00</p>";
                break;
            default:
                return new MockResponse().setResponseCode(404);
        }
        return html(200, title, body);
    }

    private static MockResponse html(int code, String title, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                        + title + "</h1>" + body + "</body></html>");
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject answer(int status, String msg, JSONObject data) {
        try {
            return new JSONObject().put("status", status).put("msg", msg).put("data", data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static MockResponse json(int code, JSONObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }

    private void record(String uri, JSONObject fields) {
        received.computeIfAbsent(uri, k -> new ArrayList<>()).add(fields);
    }

    private Cipher cipher(int mode, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    private String encrypt(String iv, String plain) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    private static JSONObject form(String body) throws Exception {
        JSONObject fields = new JSONObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static String cookie(RecordedRequest request, String name) {
        String header = request.getHeader("Cookie");
        if (header != null) {
            for (String pair : header.split(";")) {
                if (pair.trim().startsWith(name + "=")) {
                    return pair.trim().substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private static JSONObject query(HttpUrl url) throws Exception {
        JSONObject fields = new JSONObject();
        for (String name : url.queryParameterNames()) {
            fields.put(name, url.queryParameter(name));
        }
        return fields;
    }

    private String randomHex(int length) {
        StringBuilder builder = new StringBuilder();
        while (builder.length() < length) {
            builder.append(Integer.toHexString(random.nextInt(16)));
        }
        return builder.toString();
    }

    private String randomDigits(int length) {
        StringBuilder builder = new StringBuilder();
        while (builder.length() < length) {
            builder.append(random.nextInt(10));
        }
        return builder.toString();
    }
}
