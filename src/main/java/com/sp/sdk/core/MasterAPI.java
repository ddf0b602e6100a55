/*
 * Keeps the SDK's process-wide state in one singleton: the current game Activity, the login
 * session, age and real-name flags, role data, the pending payment order, and the ad and server
 * configuration. Every server call goes through api(), which posts a ParamsGenerate through OkHttp
 * and reduces the reply to status, msg and data, with -1 standing for a failed request or an
 * unparseable body. Requests tied to a user build their parameters with sessionParams(), so they
 * depend on the session id that login() stores and logout() clears. initSDKConfig finds a
 * reachable base URL and loads /sdk/config, whose values rewrite Constant.BASE_URL and the H5,
 * box, mall and websocket URLs used by later requests and pages. thirdPay records an order id, and
 * onResume checks it through queryPayOrder once setIsPay(true) has been called.
 */
package com.sp.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.king.zxing.CaptureActivity;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.WebViewActivity;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.AdvertiseConfig;
import com.sp.sdk.entity.BoxUser;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.GameParams;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.InitSdkUrl;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.plugin.AdSystem;
import com.sp.sdk.utils.ContextUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.FloatManager;
import com.sp.sdk.view.SPLogin;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 核心状态: 会话, 登录体系, 支付, 实名, 广告配置.
 */
public class MasterAPI {
    /** loginState: 未登录. */
    public static final int NO_LOGIN = 0;
    /** loginState: 账号密码登录. */
    public static final int ACCOUNT_LOGIN = 1;
    /** loginState: 手机号验证码登录. */
    public static final int PHONE_LOGIN = 2;

    /**
     * Static user object shared across the process; logout() resets it to null.
     */
    public static BoxUser mBoxUser;

    /**
     * Created eagerly when the class loads, so getInstance() needs no locking.
     */
    private static final MasterAPI INSTANCE = new MasterAPI();

    /**
     * Holds one of NO_LOGIN, ACCOUNT_LOGIN or PHONE_LOGIN; login() picks PHONE_LOGIN when the
     * result reports a code login, and logout() puts it back to NO_LOGIN.
     */
    public int loginState;
    /**
     * Written by login, validUser, the success path of showCertification and getCertificationInfo;
     * logout resets it to false.
     */
    public boolean isRealAuth;
    /**
     * Becomes true only after /sdk/config has answered with status 0 and a data object.
     */
    public boolean isInitConfig;
    /**
     * Replaced by most entry and lifecycle methods; onDestroy nulls it only when that same
     * instance is destroyed, and activity() falls back to ContextUtils while it is null.
     */
    public Activity mActivity;
    /**
     * Built lazily by init() and then kept for the rest of the process.
     */
    public MainModel mMainModel;

    private String mUserName;
    /**
     * Age in years, where 0 means unknown; login only overwrites it with a positive value,
     * validUser keeps it when the reply has no age, and getCertificationInfo sets it from the
     * reply, so a missing field there yields 0.
     */
    private int mAge;
    /**
     * Starts at 0 and is replaced by login_sys from /sdk/config, or flipped by updateLoginSys().
     */
    private int mLoginSys;
    /**
     * Only written by checkEmulator(); it stays false until that method runs.
     */
    private boolean isEmulator;
    private GameParams mGameParams;
    private GameData mGameData;
    private CPParams mCpParams;
    /**
     * Created eagerly so getConfigInfo() never returns null; applySdkConfig changes it in place
     * rather than replacing it.
     */
    private ConfigInfo mConfigInfo = new ConfigInfo();
    /** 广告位配置, 取到 /advertise/config 之前为 null. */
    private AdvertiseConfig mAdvertiseConfig;
    /** 打开过钱包 (微信/支付宝) 后置为 true, 下次 onResume 查询订单结果. */
    private boolean isPay;
    /**
     * Order id of the last successful submit; queryPayOrder clears it after a confirmed payment,
     * but only if it still names the order that was queried.
     */
    private String mPayOrderId;
    /**
     * Amount string from thirdPay, parsed as a double when the payment is reported to the ad
     * plugin.
     */
    private String mPayMoney;

    /**
     * 服务端应答 {status, msg, data}: status 0 = 成功; 网络失败时 status 为 -1.
     */
    private interface ApiCallback {
        /**
         * status is the reply's status field, or -1 when that field is absent, the body is not
         * JSON, or the request failed; data may be null in any of these cases.
         */
        void onResult(int status, String msg, JSONObject data);
    }

    private MasterAPI() {
    }

    public static MasterAPI getInstance() {
        return INSTANCE;
    }

    /**
     * Prefers the stored Activity and may still return null, so every caller checks the result
     * before using it.
     */
    private Activity activity() {
        return mActivity != null ? mActivity : ContextUtils.getCurrentActivity();
    }

    /**
     * 发出一个 SDK 接口请求, 在主线程回调.
     */
    private void api(Context context, String uri, ParamsGenerate params, final ApiCallback callback) {
        // Both outcomes end in the same ApiCallback, so callers tell success from failure by
        // status alone.
        OkHttp.getInstance(context).postApi(uri, params, new OKHttpCallback<Object>() {
            @Override
            public void onSuccess(String body, Object tag) {
                try {
                    JSONObject json = new JSONObject(body);
                    // Example: {"status":0,"msg":"ok","data":{}} gives (0, "ok", that object),
                    // while {"msg":"x"} gives (-1, "x", null) because both optInt and
                    // optJSONObject fall back on a missing key.
                    callback.onResult(json.optInt("status", -1), json.optString("msg"), json.optJSONObject("data"));
                } catch (JSONException e) {
                    // A body that is not a JSON object is reported like a network failure, with -1
                    // and no data.
                    callback.onResult(-1, "服务器应答无法解析", null);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(Constant.TAG, "request failed: " + e.getMessage());
                callback.onResult(-1, "网络连接失败,请检查网络", null);
            }
        });
    }

    /**
     * 代表已登录用户的请求参数 (带 session_id).
     */
    private ParamsGenerate sessionParams(Context context) {
        ParamsGenerate params = new ParamsGenerate(context);
        // The session id is read at call time, so a request built after logout() carries the
        // cleared value; callers that need a user check isLogin() first.
        params.put("session_id", Constant.sessionId);
        return params;
    }

    private static boolean isLogin() {
        // Login is defined only by a non-empty session id, which login() sets and logout() nulls.
        return !TextUtils.isEmpty(Constant.sessionId);
    }

    public AdvertiseConfig getAdvertiseConfig() {
        // Null until the /advertise/config request started in init() succeeds.
        return mAdvertiseConfig;
    }

    public ConfigInfo getConfigInfo() {
        return mConfigInfo;
    }

    public void setIsPay(boolean isPay) {
        // Marks that a wallet was opened; onResume consumes this flag once and then queries the
        // order.
        this.isPay = isPay;
    }

    public int getAge() {
        return mAge;
    }

    public boolean isEmulator() {
        return isEmulator;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public GameParams getGameParams() {
        return mGameParams;
    }

    public void setGameParams(GameParams gameParams) {
        mGameParams = gameParams;
    }

    public GameData getGameData() {
        return mGameData;
    }

    /**
     * 角色数据: 按 dataType 上报服务端 (1 创角, 2 进入游戏, 3 升级; 需已登录), 并交给广告插件.
     */
    public void setGameData(GameData gameData) {
        // Stored before reporting so that thirdPay can attach the role and server fields to later
        // orders.
        mGameData = gameData;
        JSONObject json = toJson(gameData);
        String uri = null;
        // Types outside 1 to 3, such as 4, leave uri null, so nothing goes to the server, but the
        // data still reaches the ad plugin at the end.
        switch (gameData.getDataType()) {
            case 1:
                uri = Constant.ENTER_ROLE;
                break;
            case 2:
                uri = Constant.ENTER_GAME;
                break;
            case 3:
                uri = Constant.ENTER_LEVEL;
                break;
            default:
                break;
        }
        Activity activity = activity();
        // A server report needs a mapped type, a session and an Activity; if any is missing only
        // the ad-plugin call runs.
        if (uri != null && isLogin() && activity != null) {
            ParamsGenerate params = sessionParams(activity);
            // Copies every field of the payload into the request under the same keys toJson used.
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, json.opt(key));
            }
            // Copied into a final local because the anonymous callback below can only capture
            // effectively final variables.
            final String report = uri;
            api(activity, uri, params, new ApiCallback() {
                @Override
                public void onResult(int status, String msg, JSONObject data) {
                    LogUtil.d(Constant.TAG, report + " status=" + status + " " + msg);
                }
            });
        }
        // Runs whether or not a server report was sent.
        AdSystem.getInstance().upGameData(json);
    }

    private static JSONObject toJson(GameData gameData) {
        JSONObject json = new JSONObject();
        // Builds one payload shared by the server report and the ad plugin; on a JSONException the
        // object keeps the fields put before it.
        try {
            json.put("dataType", gameData.getDataType());
            json.put("roleId", gameData.getRoleId());
            json.put("roleName", gameData.getRoleName());
            json.put("roleType", gameData.getRoleType());
            json.put("level", gameData.getLevel());
            json.put("vip", gameData.getVip());
            json.put("gamemoney", gameData.getGamemoney());
            json.put("partyName", gameData.getPartyName());
            json.put("serverid", gameData.getServerid());
            json.put("serverName", gameData.getServerName());
            json.put("roleCTime", gameData.getRoleCTime());
            json.put("rolechangeTime", gameData.getRolechangeTime());
            json.put("gameName", gameData.getGameName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 初始化完成 (账号库已建立) 之后: 记下游戏 Activity.
     */
    public void afterCreate(Activity activity) {
        mActivity = activity;
    }

    /**
     * 判断是否运行在模拟器上 (随设备激活上报).
     */
    public void checkEmulator(Activity activity) {
        // String.valueOf turns a null Build field into the text "null", so the string checks below
        // cannot throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        // Any single match marks the device as an emulator; for example, a hardware value of
        // "ranchu" is enough on its own.
        isEmulator = fingerprint.startsWith("generic")
                || fingerprint.contains("emulator")
                || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || hardware.contains("goldfish")
                || hardware.contains("ranchu")
                || hardware.contains("vbox");
        LogUtil.d(Constant.TAG, "isEmulator=" + isEmulator);
    }

    /**
     * 找可用域名 (main.json 的域名都不通时用 domain.json 的), 再取 /sdk/config;
     * 成功后 isInitConfig = true, isInit 为 true 时接着 MainController.initSDK. 都失败时 callback(404).
     */
    public void initSDKConfig(final Activity activity, final int orientation, final boolean isInit, final InitCallback callback) {
        mActivity = activity;
        final InitSdkUrl initSdkUrl = InitSdkUrl.getInstance();
        // Reset before each probe pass; the same reset-then-probe sequence runs again for the
        // fallback list.
        initSdkUrl.reset();
        // The boolean argument selects the candidate list, with true for the primary set tried
        // first.
        initSdkUrl.getAvailableBaseUrl(activity, initSdkUrl.getJsonArr(true), new InitSdkUrl.CallBack() {
            @Override
            public void availableBaseUrl(String url) {
                loadSdkConfig(activity, orientation, isInit, url, callback);
            }

            @Override
            public void onFail(String msg) {
                // 主域名都不可用: 改用备用域名
                initSdkUrl.reset();
                initSdkUrl.getAvailableBaseUrl(activity, initSdkUrl.getJsonArr(false), new InitSdkUrl.CallBack() {
                    @Override
                    public void availableBaseUrl(String url) {
                        loadSdkConfig(activity, orientation, isInit, url, callback);
                    }

                    @Override
                    public void onFail(String msg) {
                        if (callback != null) {
                            // The caller hears 404 only after both candidate lists have failed.
                            callback.onResult(404, msg);
                        }
                    }
                });
            }
        });
    }

    private void loadSdkConfig(final Activity activity, final int orientation, final boolean isInit, String baseUrl, final InitCallback callback) {
        // An empty URL keeps the previous BASE_URL; otherwise a missing trailing slash is appended
        // and a URL that already ends in "/" is kept as it is.
        if (!TextUtils.isEmpty(baseUrl)) {
            Constant.BASE_URL = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        }
        api(activity, Constant.SDK_CONFIG, new ParamsGenerate(activity), new ApiCallback() {
            @Override
            public void onResult(int status, String msg, JSONObject data) {
                // Any failed or empty reply becomes 404, with the server's message when it sent
                // one or a default text otherwise.
                if (status != 0 || data == null) {
                    if (callback != null) {
                        callback.onResult(404, TextUtils.isEmpty(msg) ? "SDK配置获取失败" : msg);
                    }
                    return;
                }
                // The flag is set only after the config has been applied, so a true value means
                // the URLs are already updated.
                applySdkConfig(data);
                isInitConfig = true;
                // When isInit is false, success ends here and the callback is not called by this
                // method.
                if (isInit) {
                    MainController.getInstance().initSDK(activity, orientation, callback);
                }
            }
        });
    }

    private void applySdkConfig(JSONObject data) {
        // The current value is the optInt fallback, so a reply without login_sys keeps the
        // previous system.
        mLoginSys = data.optInt("login_sys", mLoginSys);
        // optBoolean reads a missing key as false, which turns the mock flag off.
        mConfigInfo.setAntiAddictionReportMock(data.optBoolean("anti_addiction_report_mock"));
        // Each URL keeps its previous value when the reply lacks the key.
        Constant.BASE_BOX_URL = data.optString("box_url", Constant.BASE_BOX_URL);
        Constant.BASE_H5_URL = data.optString("h5_url", Constant.BASE_H5_URL);
        Constant.BASE_MALL_HOME_URL = data.optString("mall_url", Constant.BASE_MALL_HOME_URL);
        String wsUrl = data.optString("ws_url");
        // Only a non-empty ws_url replaces WEBSOCKET_URL, with WEBSOCKET_URLDATA appended to it.
        if (!TextUtils.isEmpty(wsUrl)) {
            Constant.WEBSOCKET_URL = wsUrl + Constant.WEBSOCKET_URLDATA;
        }
    }

    /**
     * SDK 初始化: 建立请求模型, loadAdvertise 为 true 时取广告位配置 (/advertise/config).
     */
    public void init(Activity activity, int orientation, boolean loadAdvertise) {
        mActivity = activity;
        // The model is built with the first Activity passed in; later calls keep that instance.
        if (mMainModel == null) {
            mMainModel = new MainModel(activity);
        }
        // Returning here still leaves the model created and the Activity recorded.
        if (!loadAdvertise) {
            return;
        }
        api(activity, Constant.ADVERTISE_CONFIG, new ParamsGenerate(activity), new ApiCallback() {
            @Override
            public void onResult(int status, String msg, JSONObject data) {
                // A missing data or configs object leaves mAdvertiseConfig as it was, which is
                // null on the first run.
                JSONObject configs = data == null ? null : data.optJSONObject("configs");
                if (status != 0 || configs == null) {
                    LogUtil.d(Constant.TAG, "advertise config failed: " + msg);
                    return;
                }
                // Missing slot keys become empty strings, because optString defaults to "".
                AdvertiseConfig.Configs adConfigs = new AdvertiseConfig.Configs();
                adConfigs.setBanner(configs.optString("banner"));
                adConfigs.setFull_screen_video(configs.optString("full_screen_video"));
                adConfigs.setReward_video(configs.optString("reward_video"));
                AdvertiseConfig advertiseConfig = new AdvertiseConfig();
                advertiseConfig.setConfigs(adConfigs);
                // Published only after it is fully built, so getAdvertiseConfig() never returns a
                // half-filled object.
                mAdvertiseConfig = advertiseConfig;
            }
        });
    }

    /**
     * 扫码登录的结果 (FloatManager.REQUEST_SCAN): 为已登录用户确认扫到的二维码, 提示服务端的结果.
     */
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, cancelled scans, empty results and calls made without a
        // session.
        if (requestCode != FloatManager.REQUEST_SCAN || resultCode != Activity.RESULT_OK || data == null || !isLogin()) {
            return;
        }
        ParamsGenerate params = sessionParams(activity);
        params.put("qrcode", data.getStringExtra(CaptureActivity.SCAN_RESULT));
        api(activity, Constant.VERIFY_QRCODE, params, new ApiCallback() {
            @Override
            public void onResult(int status, String msg, JSONObject answer) {
                // Shows the server's message whatever the status, including the network-failure
                // text from api().
                ToastUtils.toastLong(activity, msg);
            }
        });
    }

    public void onStart(Activity activity) {
        mActivity = activity;
    }

    /**
     * 回到游戏: 通知广告插件; 打开过钱包时查询订单并告诉玩家结果.
     */
    public void onResume(Activity activity) {
        mActivity = activity;
        // Ads are told about every resume, before any payment check.
        AdSystem.getInstance().onResume(activity);
        if (isPay && !TextUtils.isEmpty(mPayOrderId)) {
            // The flag is cleared before the query starts, so a second resume during the query
            // does not start another one.
            isPay = false;
            queryPayOrder(activity);
        }
    }

    public void onPause(Activity activity) {
        AdSystem.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
        // 后台时没有要暂停的 SDK 状态 (浮标随 Activity 的窗口隐藏).
    }

    public void onRestart(Activity activity) {
        mActivity = activity;
    }

    /**
     * 游戏 Activity 销毁: 移除挂在它窗口上的浮标.
     */
    public void onDestroy(Activity activity) {
        // The float view is removed for any destroyed Activity, not only the stored one.
        FloatManager.getInstance(activity).removeView();
        // Compared by identity so that destroying an older Activity does not clear a newer one
        // stored after it.
        if (mActivity == activity) {
            mActivity = null;
        }
    }

    /**
     * 登录后显示游戏公告.
     */
    public void startScrollText() {
        final Activity activity = activity();
        if (activity == null) {
            return;
        }
        api(activity, Constant.SCROLL_TEXT_URL, new ParamsGenerate(activity), new ApiCallback() {
            @Override
            public void onResult(int status, String msg, JSONObject data) {
                // Only a successful reply with non-empty content is shown; failures stay silent.
                String content = data == null ? "" : data.optString("content");
                if (status == 0 && !TextUtils.isEmpty(content)) {
                    ToastUtils.toastLong(activity, content);
                }
            }
        });
    }

    /**
     * 切换登录体系 (状态 8): 渠道登录 (0) 与 SDK 自有登录 (1) 互换.
     */
    public void updateLoginSys() {
        // 0 becomes 1 and every other value becomes 0; for example, a login_sys of 2 turns into 0.
        mLoginSys = mLoginSys == 0 ? 1 : 0;
    }

    /**
     * 登录体系: 0 = 渠道登录, 1/2 = SDK 自有登录 (来自 /sdk/config 的 login_sys).
     */
    public int getLoginSys() {
        return mLoginSys;
    }

    public void setCpParams(CPParams cpParams) {
        mCpParams = cpParams;
    }

    /**
     * SDK 登录框; 成功时先记下登录状态, 上报登录行为, 再交给 callback.
     */
    public void login(final Activity activity, final SPCallback<LoginResult> callback) {
        // Stored so that activity() finds this Activity for the requests made after login.
        mActivity = activity;
        new SPLogin(activity, new SPCallback<LoginResult>() {
            @Override
            public void onSuccess(int status, LoginResult result) {
                setUserName(result.getUsername());
                // The session id is stored before the behavior report below, because sessionParams
                // reads it when building that request.
                Constant.sessionId = result.getSessionId();
                loginState = result.isCodeLogin() ? PHONE_LOGIN : ACCOUNT_LOGIN;
                isRealAuth = result.isRealAuth();
                // A non-positive age leaves the previous value in place.
                if (result.getAge() > 0) {
                    mAge = result.getAge();
                }
                // The report's outcome is only logged and does not hold back the game's callback.
                api(activity, Constant.BEHAVIOR_RECORD_LOGIN, sessionParams(activity), new ApiCallback() {
                    @Override
                    public void onResult(int status, String msg, JSONObject data) {
                        LogUtil.d(Constant.TAG, "behavior login status=" + status);
                    }
                });
                AdSystem.getInstance().upLogin(result.isCodeLogin() ? "phone" : "account", result.getUsername());
                // Runs after all login state is set, so the game's callback sees a logged-in SDK.
                callback.onSuccess(status, result);
            }

            @Override
            public void onFailure(int status) {
                // Failures and the login-start event are passed through unchanged, without
                // touching any state.
                callback.onFailure(status);
            }

            @Override
            public void onStartLogin(int status, String msg) {
                callback.onStartLogin(status, msg);
            }
        }).show();
    }

    /**
     * 登录后提示玩家未完成支付的订单.
     */
    public void getPushOrder() {
        final Activity activity = activity();
        if (activity == null || !isLogin()) {
            return;
        }
        api(activity, Constant.GET_PUSH_ORDERS, sessionParams(activity), new ApiCallback() {
            @Override
            public void onResult(int status, String msg, JSONObject data) {
                JSONArray orders = data == null ? null : data.optJSONArray("orders");
                // Example: a successful reply with three orders shows a toast counting 3 unpaid
                // orders; an empty array shows nothing.
                if (status == 0 && orders != null && orders.length() > 0) {
                    ToastUtils.toastLong(activity, "您有" + orders.length() + "笔订单尚未完成支付");
                }
            }
        });
    }

    /**
     * 登录后提示玩家有可用的代金券.
     */
    public void getIsHadVoucher() {
        final Activity activity = activity();
        if (activity == null || !isLogin()) {
            return;
        }
        api(activity, Constant.IS_HAD_VOUCHER, sessionParams(activity), new ApiCallback() {
            @Override
            public void onResult(int status, String msg, JSONObject data) {
                // A missing has_voucher key reads as false and shows nothing.
                if (status == 0 && data != null && data.optBoolean("has_voucher")) {
                    ToastUtils.toastLong(activity, "您有可用的代金券,充值时可以使用");
                }
            }
        });
    }

    /**
     * 登出: 上报登出行为, 清除登录状态, 移除浮标.
     */
    public void logout() {
        Activity activity = activity();
        // The report is sent before the session id is cleared below, because sessionParams copies
        // it while this request is being built.
        if (activity != null && isLogin()) {
            api(activity, Constant.BEHAVIOR_RECORD_LOOUT, sessionParams(activity), new ApiCallback() {
                @Override
                public void onResult(int status, String msg, JSONObject data) {
                    LogUtil.d(Constant.TAG, "behavior logout status=" + status);
                }
            });
        }
        // Resets every per-user field, including the pending order and the isPay flag, so the next
        // login starts with no earlier order.
        mUserName = null;
        Constant.sessionId = null;
        loginState = NO_LOGIN;
        isRealAuth = false;
        mAge = 0;
        mBoxUser = null;
        mGameData = null;
        isPay = false;
        mPayOrderId = null;
        mPayMoney = null;
        // The float view stays in place when no Activity can be found.
        if (activity != null) {
            FloatManager.getInstance(activity).removeView();
        }
    }

    /**
     * SDK 支付: 下单 (/pay/order/submit), 再在 SDK 网页打开支付页.
     */
    public void thirdPay(final String money, String extendInfo, String productId) {
        final Activity activity = activity();
        if (activity == null) {
            return;
        }
        // A missing session shows a prompt and stops before any request is made.
        if (!isLogin()) {
            ToastUtils.toastLong(activity, "请先登录");
            return;
        }
        // The amount is sent as the caller's string; the CP name and the role fields are added
        // only when they were set earlier.
        ParamsGenerate params = sessionParams(activity);
        params.put("money", money);
        params.put("product_id", productId);
        params.put("extend_info", extendInfo);
        if (mCpParams != null) {
            params.put("cp_name", mCpParams.getCpName());
        }
        if (mGameData != null) {
            params.put("role_id", mGameData.getRoleId());
            params.put("role_name", mGameData.getRoleName());
            params.put("server_id", mGameData.getServerid());
            params.put("server_name", mGameData.getServerName());
        }
        api(activity, Constant.PAY_SUBMIT, params, new ApiCallback() {
            @Override
            public void onResult(int status, String msg, JSONObject data) {
                if (status != 0 || data == null) {
                    ToastUtils.toastLong(activity, TextUtils.isEmpty(msg) ? "下单失败,请稍后再试" : msg);
                    return;
                }
                // The order is remembered here, but onResume queries it only after setIsPay(true)
                // has been called.
                mPayOrderId = data.optString("order_id");
                mPayMoney = money;
                // The page title comes from the string resource named "pay".
                String title = activity.getString(XResourceUtil.getStringId(activity, "pay"));
                XCommUtil.startWebViewActivity(activity, title, data.optString("pay_url"), "spsdk", false, null, false);
            }
        });
    }

    private void queryPayOrder(final Activity activity) {
        // Copied to locals so an order submitted while this query is running does not change what
        // gets reported.
        final String orderId = mPayOrderId;
        final String money = mPayMoney;
        ParamsGenerate params = sessionParams(activity);
        params.put("order_id", orderId);
        api(activity, Constant.PAY_STATUS_QUERY, params, new ApiCallback() {
            @Override
            public void onResult(int status, String msg, JSONObject data) {
                // Failures end with a toast showing the server's message or a default text, and
                // mPayOrderId stays set.
                if (status != 0 || data == null) {
                    ToastUtils.toastLong(activity, TextUtils.isEmpty(msg) ? "订单查询失败" : msg);
                    return;
                }
                // An unpaid order keeps mPayOrderId, so a later query can still look at it.
                if (!data.optBoolean("paid")) {
                    ToastUtils.toastLong(activity, "订单尚未支付完成");
                    return;
                }
                // Cleared only when no newer order has replaced it since the query began.
                if (orderId.equals(mPayOrderId)) {
                    mPayOrderId = null;
                }
                ToastUtils.toastLong(activity, "支付成功");
                JSONObject payData = new JSONObject();
                double amount = 0;
                try {
                    // Example: "12.5" gives 12.5; a value that is not a number leaves amount at 0
                    // and, because the exception skips both puts, an empty payData.
                    amount = Double.parseDouble(money);
                    payData.put("order_id", orderId);
                    payData.put("amount", money);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The ad plugin is told about a payment only after the server confirms it as paid.
                AdSystem.getInstance().upPay(amount, payData);
            }
        });
    }

    /**
     * 校验用户 (sdk/valid_user): 未实名时进入实名认证.
     */
    public void validUser(String version, int status) {
        final Activity activity = activity();
        if (activity == null || !isLogin()) {
            return;
        }
        ParamsGenerate params = sessionParams(activity);
        params.put("version", version);
        // Inside the callback below, the parameter named status is the reply's status and hides
        // this method's status argument.
        params.put("status", status);
        api(activity, Constant.VALID_USER, params, new ApiCallback() {
            @Override
            public void onResult(int status, String msg, JSONObject data) {
                if (status != 0 || data == null) {
                    LogUtil.d(Constant.TAG, "valid_user failed: " + msg);
                    return;
                }
                // A missing is_real_auth reads as false, which opens the certification page.
                isRealAuth = data.optBoolean("is_real_auth");
                // Keeps the current age when the reply has no age field.
                mAge = data.optInt("age", mAge);
                if (!isRealAuth) {
                    showCertification(new CertificationCallback() {
                        @Override
                        public void onResult(int status, String msg) {
                            // Any result other than 1 that has a message is shown as a toast;
                            // success stays silent.
                            if (status != 1 && !TextUtils.isEmpty(msg)) {
                                ToastUtils.toastLong(activity, msg);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 打开实名认证页; 页面报告认证成功 (1) 时先更新年龄再回调, 其余结果原样回调.
     */
    public void showCertification(final CertificationCallback callback) {
        Activity activity = activity();
        if (activity == null || !isLogin()) {
            if (callback != null) {
                // Without an Activity or a session the callback gets 404 at once and no page
                // opens.
                callback.onResult(404, "请先登录");
            }
            return;
        }
        // Registered through WebViewActivity's static setter; the listener clears itself on its
        // first call, so later pages do not trigger it again.
        WebViewActivity.setWebViewListener(new WebViewActivity.WebViewListener() {
            @Override
            public void onFinish(final int code, final String msg) {
                WebViewActivity.setWebViewListener(null);
                // Any code other than 1 goes to the callback unchanged and skips the age refresh.
                if (code != 1) {
                    if (callback != null) {
                        callback.onResult(code, msg);
                    }
                    return;
                }
                // Marked as real-name verified before the age is refreshed; the refresh result is
                // not checked, and the callback always gets 1 with the page's message.
                isRealAuth = true;
                getCertificationInfo(new CertificationInfoCallback() {
                    @Override
                    public void onResult(int status, int realAge, String info) {
                        if (callback != null) {
                            callback.onResult(1, msg);
                        }
                    }
                });
            }
        });
        // The page is loaded from the H5 base URL with the current session id as a query
        // parameter.
        String url = Constant.BASE_H5_URL + "/certification?session_id=" + Constant.sessionId;
        XCommUtil.startWebViewActivity(activity, "实名认证", url, "spsdk", false, null, false);
    }

    /**
     * 实名信息 (/user/center/anti_addiction): 9 未实名, 10 未成年, 11 已成年; 失败时 404.
     */
    public void getCertificationInfo(final CertificationInfoCallback callback) {
        Activity activity = activity();
        if (activity == null || !isLogin()) {
            if (callback != null) {
                callback.onResult(404, 0, "请先登录");
            }
            return;
        }
        // Requires a session, just like showCertification, and answers 404 without one.
        api(activity, Constant.ANTI_ADDICTION, sessionParams(activity), new ApiCallback() {
            @Override
            public void onResult(int status, String msg, JSONObject data) {
                if (status != 0 || data == null) {
                    if (callback != null) {
                        callback.onResult(404, 0, TextUtils.isEmpty(msg) ? "实名信息获取失败" : msg);
                    }
                    return;
                }
                // A missing status reads as 0.
                int realStatus = data.optInt("status");
                mAge = data.optInt("age");
                // Example: 10 gives isRealAuth true and the minor text; 9 gives false; any other
                // value, such as 0, gives true while the text says not verified.
                isRealAuth = realStatus != 9;
                String info = realStatus == 11 ? "已成年" : realStatus == 10 ? "未成年" : "未实名认证";
                if (callback != null) {
                    // The callback gets the server's raw status and the age just stored.
                    callback.onResult(realStatus, mAge, info);
                }
            }
        });
    }

    /**
     * 退出确认框: 确认时回调 onExit(1), 取消只关闭.
     */
    public void exit(final ExitListener exitListener) {
        Activity activity = activity();
        if (activity == null) {
            return;
        }
        // A MainDialog with the extra button hidden, so only the confirm and cancel buttons show.
        final MainDialog dialog = new MainDialog(activity);
        dialog.setTitleText("退出游戏");
        dialog.setTipText("确定要退出游戏吗?");
        dialog.setConfimText("退出");
        dialog.setCancelText("取消");
        dialog.setOhterIsGone(true);
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes and the ad plugin is told before the game's listener runs.
                dialog.dismiss();
                AdSystem.getInstance().onExitApp();
                if (exitListener != null) {
                    exitListener.onExit(1, "退出游戏");
                }
            }
        });
        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Dismissing the dialog by back press or an outside tap acts like cancel and never calls
        // the listener.
        dialog.setCancelable(true);
        dialog.show();
    }
}
