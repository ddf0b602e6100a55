/*
 * Stand-in for Rabbit's game page server (the pages app.properties names), run on 127.0.0.1:18766 by
 * tests and the start command; not part of the app. It serves the logged-out page (loginOutUrl), the
 * game page (gameUrl: a small HTML game that calls the app through window.rabbitSdk and takes the app's
 * answers in sdkCallBack(name, json)) and the game's static data /static/levels.json (an extension the
 * app's CacheWebView settings cache). Every request is kept for assertions.
 */
package stubserver;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class GamePageServer {
    public static final int PORT = 18766;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    static final String LOGIN_OUT_PAGE = "<!DOCTYPE html>\n"
            + "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
            + "<title>兔子冒险</title></head>\n"
            + "<body style=\"text-align:center;font-family:sans-serif;background:#fdf3e1\">\n"
            + "<h2>兔子冒险</h2><p>登录后开始游戏</p>\n"
            + "<button onclick=\"window.rabbitSdk.toLogin()\">登录</button>\n"
            + "</body></html>\n";

    static final String GAME_PAGE = "<!DOCTYPE html>\n"
            + "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
            + "<title>兔子冒险</title></head>\n"
            + "<body style=\"text-align:center;font-family:sans-serif;background:#e8f6e8\">\n"
            + "<h2>兔子冒险</h2><p id=\"who\"></p><p id=\"level\"></p><p id=\"msg\"></p>\n"
            + "<button onclick=\"report(2)\">进入游戏</button> <button onclick=\"report(3)\">升级</button>\n"
            + "<button onclick=\"pay()\">充值 6 元</button> <button onclick=\"window.rabbitSdk.toShowAd('1')\">看广告</button>\n"
            + "<button onclick=\"window.rabbitSdk.toVaildUser(1)\">实名校验</button>\n"
            + "<button onclick=\"window.rabbitSdk.toClearnCache()\">清缓存</button>\n"
            + "<button onclick=\"window.rabbitSdk.toLoginOut()\">注销</button> <button onclick=\"window.rabbitSdk.toExit()\">退出</button>\n"
            + "<script>\n"
            + "var q = new URLSearchParams(location.search), level = 1, levels = [];\n"
            + "document.getElementById('who').textContent = '玩家: ' + q.get('username');\n"
            + "function role() {\n"
            + "  return JSON.stringify({serverId: '1', serviceName: '一区', roleId: 'r_' + q.get('username'),\n"
            + "    roleName: q.get('username') + '的兔子', roleType: '勇士', level: String(level), money: '0', vip: '0',\n"
            + "    partyName: '胡萝卜帮', roleCreateTime: 1700000000, roleChangeTime: Math.floor(Date.now() / 1000)});\n"
            + "}\n"
            + "function report(type) {\n"
            + "  if (type === 3) level++;\n"
            + "  document.getElementById('level').textContent = '等级 ' + level + (levels[level - 1] ? ' ' + levels[level - 1].name : '');\n"
            + "  window.rabbitSdk.toReport(role(), type);\n"
            + "}\n"
            + "function pay() {\n"
            + "  window.rabbitSdk.toPay(JSON.stringify({price: 6, extend_info: 'order_' + Date.now(), productId: 1, productName: '60胡萝卜'}));\n"
            + "}\n"
            + "function sdkCallBack(name, json) {\n"
            + "  var data = JSON.parse(json);\n"
            + "  document.getElementById('msg').textContent = name === 'showAd'\n"
            + "    ? (data.error ? data.error : '广告奖励已发放 (' + data.id + ')') : name + ': ' + json;\n"
            + "}\n"
            + "fetch('/static/levels.json').then(function (r) { return r.json(); })\n"
            + "  .then(function (d) { levels = d.levels; report(2); });\n"
            + "</script>\n"
            + "</body></html>\n";

    static final String LEVELS = "{\"levels\":[{\"name\":\"草地\",\"carrots\":3},{\"name\":\"森林\",\"carrots\":5},"
            + "{\"name\":\"雪山\",\"carrots\":8}]}";

    private MockWebServer server;
    private final List<RecordedRequest> recorded = new ArrayList<>();

    private GamePageServer() {
    }

    /** Starts the server on 127.0.0.1:18766 (waits up to 30 s when a side-by-side build holds the port). */
    public static GamePageServer start() {
        GamePageServer pages = new GamePageServer();
        try {
            long end = System.currentTimeMillis() + 30000;
            while (true) {
                pages.server = new MockWebServer();
                pages.server.setDispatcher(new Dispatcher() {
                    @Override
                    public MockResponse dispatch(RecordedRequest request) {
                        return pages.dispatch(request);
                    }
                });
                try {
                    pages.server.start(InetAddress.getByName("127.0.0.1"), PORT);
                    return pages;
                } catch (java.net.BindException e) {
                    if (System.currentTimeMillis() > end) {
                        throw e;
                    }
                    Thread.sleep(200);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("GamePageServer cannot start on port " + PORT, e);
        }
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (Exception ignored) {
            // already down
        }
    }

    /** Requests received for that path (query left out), in order. */
    public synchronized List<RecordedRequest> requests(String path) {
        List<RecordedRequest> list = new ArrayList<>();
        for (RecordedRequest r : recorded) {
            if (r.getRequestUrl() != null && r.getRequestUrl().encodedPath().equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    private MockResponse dispatch(RecordedRequest request) {
        synchronized (this) {
            recorded.add(request);
        }
        String path = request.getRequestUrl() == null ? "" : request.getRequestUrl().encodedPath();
        if (!"GET".equals(request.getMethod())) {
            return new MockResponse().setResponseCode(405);
        }
        switch (path) {
            case "/rabbit/logout.html":
                return page("text/html; charset=utf-8", LOGIN_OUT_PAGE);
            case "/rabbit/game.html":
                return page("text/html; charset=utf-8", GAME_PAGE);
            case "/static/levels.json":
                return page("application/json; charset=utf-8", LEVELS);
            default:
                return new MockResponse().setResponseCode(404).setBody("not found");
        }
    }

    private static MockResponse page(String type, String body) {
        return new MockResponse().setHeader("Content-Type", type).setBody(body);
    }
}
