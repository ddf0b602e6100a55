/*
 * Acts as the one game-facing controller: it routes SDK calls either to the platform's own
 * MasterAPI flow or to a plugged-in IChannelAPI. The choice depends on the SDK_CHANNEL game
 * setting and, for login, pay, logout and exit, also on MasterAPI's login-system value. Startup
 * runs onCreate, then either initSDK and init or MasterAPI.initSDKConfig first, and init hands off
 * to initChannel. The channel callback in initChannel checks stored permission choices before it
 * opens the local database, crash reporting and activation reporting. The isInit flag set there is
 * what login and pay check first, and lifecycle hooks forward to both the channel and MasterAPI
 * while recording each call as a preference marker.
 */
package com.sp.sdk.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.plugin.interfaces.PluginListener;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.activity.SplashActivity;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.ExtendCallback;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.RewardVideoCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.core.callback.SPCommonCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.BoxUser;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.gm.config.GMAdManagerHolder;
import com.sp.sdk.gm.view.BannerFloatManager;
import com.sp.sdk.gm.view.GMRewardVideo;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.InitSdkUrl;
import com.sp.sdk.logic.MsgBroadcastReceiver;
import com.sp.sdk.master.IChannelAPI;
import com.sp.sdk.master.IGameController;
import com.sp.sdk.plugin.AdSystem;
import com.sp.sdk.plugin.OaIdApi;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ContextUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.PermissionUtils;
import com.sp.sdk.utils.SensorManagerHelper;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.view.AlertDialog;
import com.sp.sdk.view.FloatManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.util.List;

import org.json.JSONObject;

public class MainController implements IGameController {
    /**
     * Filled from the DEBUG_TAG config value inside init, so log calls made before init runs, such
     * as the first one in onCreate, still see it unset.
     */
    private String TAG;
    private ConfigParams mConfigParams;
    private InitCallback mSPInitCallback;
    private IChannelAPI mIChannelAPI;
    private LogoutCallback mLogoutListener;
    private Bundle mSavedInstanceState;
    public Activity mGameActivity;
    /**
     * True when the game config's SDK_CHANNEL text is exactly "0". It decides when the game's init
     * callback fires: channel builds get it as soon as the channel reports success, own-platform
     * builds only after the permission and setup steps in initChannel.
     */
    private boolean isSpChannel;
    /**
     * Launch counter read from and saved back to the "start_times" preference in onCreate. From
     * the tenth launch on, initChannel asks for permissions without the explanatory dialog and
     * carries on without waiting, and permission results no longer rerun initChannel.
     */
    private int startTimes;
    private MsgBroadcastReceiver mMsgBroadcastReceiver;//广播接收器
    private boolean isRunSplash = false; // SDK启动页是否已经展示了
    private int mScreenOrientation = 0; // 横竖屏参

    /**
     * Set true only by a successful channel result in initChannel, and reset by every onCreate.
     * login and pay refuse to do anything while it is false, and initChannel compares its old
     * value so the channel-build callback fires once per onCreate.
     */
    private boolean isInit = false; // 是否初始化成功

    /**
     * Numeric form of the SDK_CHANNEL setting, parsed in onCreate; 0 sends work to MasterAPI
     * alone, any other value involves mIChannelAPI. It holds 1 until onCreate runs.
     */
    private int SDK_CHANNEL = 1;//SDK渠道类型

    @Override
    public void startSurroundingMalls(Activity activity, SPCommonCallback commonCallback) {
        // The mall page needs the session id that ppLogin stores in Constant.sessionId after a
        // successful login; without one, the caller gets an error and no page opens.
        if (TextUtils.isEmpty(Constant.sessionId)) {
            commonCallback.onError("请先登录");
            return;
        }
        // Example: base URL plus "?session_id=abc&game_id=12", then "&_sid=3" is appended only if
        // role data with server id 3 was earlier submitted through setGameData.
        String url = Constant.BASE_MALL_HOME_URL + "?session_id=" + Constant.sessionId + "&game_id=" + MainSDK.getGameConfig().get("GAME_ID");
        if (MasterAPI.getInstance().getGameData() != null) {
            url = url + "&_sid=" + MasterAPI.getInstance().getGameData().getServerid();
        }
        Intent intent = new Intent();
        intent.setClass(activity, SPWebviewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("webview_ismalls", true);
        intent.putExtra("JAVASCRIPT_INTERFACE", "spsdk");
        activity.startActivity(intent);
        // Success is reported as soon as the web page activity is started, so it carries nothing
        // from the page itself.
        commonCallback.onSuccess("");
    }

    /**
     * initChannel, setLogoutListener and the lifecycle forwards call this object without a null
     * check, so it must be set before onCreate runs.
     */
    public void setChannelAPI(IChannelAPI iChannelAPI) {
        mIChannelAPI = iChannelAPI;
    }

    /**
     * Holder idiom: the JVM loads this nested class and builds INSTANCE on the first getInstance
     * call, which gives lazy, thread-safe creation without explicit locking.
     */
    private static class SPGameControllerHolder {
        private static final MainController INSTANCE = new MainController();
    }

    private MainController() {

    }

    public static MainController getInstance() {
        return SPGameControllerHolder.INSTANCE;
    }

    /**
     * Both MainSDK configs must already be loaded or this throws at once. The init result does not
     * go through the callback parameter; it reaches the game through mSPInitCallback, which
     * onCreate stores.
     */
    private void init(Activity activity, int orientation, InitCallback callback) {
        if (MainSDK.getSdkBaseConfig() == null) {
            throw new RuntimeException("包名:" + mGameActivity.getPackageName() + "--" + "请检查MainSDK的init方法是否调用,其次是检查文件'plugin_config.properties'是否在Assets目录下");
        }
        if (MainSDK.getGameConfig() == null) {
            throw new RuntimeException("包名:" + mGameActivity.getPackageName() + "--" + "请检查MainSDK的init方法是否调用,其次是检查文件'game_config.properties'是否在Assets目录下");
        }
        mConfigParams = new ConfigParams(MainSDK.getSdkBaseConfig());
        // The debug tag is copied into both the shared Constant.TAG and this controller's own TAG
        // field.
        Constant.TAG = mConfigParams.getString("DEBUG_TAG");
        TAG = mConfigParams.getString("DEBUG_TAG");
        Log.i(TAG, "start sp init...");
        // The string comparison is what splits own-platform builds ("0") from channel builds for
        // the rest of initialisation.
        isSpChannel = MainSDK.getGameConfig().get("SDK_CHANNEL").equals("0");
        GMAdManagerHolder.init(activity);//初始化广告
        initChannel();
        // 开启Splash动画等
        startRunSplash(orientation);
    }

    /**
     * 初始化Bugly信息收集与X5环境
     *
     * @param context
     */
    private static void initBuglyTbs(Context context) {
        // The crash-report app id comes from the SDK base config, not the game config.
        String buglyId = MainSDK.getSdkBaseConfig().get("BUGLY_ID");
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = XDevicesUtil.getAppProcessName(context);
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);

        strategy.setAppPackageName(packageName);
        strategy.setAppVersion(XDeviceManager.getVersionName(context));
        // 设置是否为上报进程
        strategy.setUploadProcess(processName == null || processName.equals(packageName));

        // The third argument is the library's debug flag, passed as false.
        CrashReport.initCrashReport(context, buglyId, false);
        Log.d(Constant.TAG, " buglyId====== " + buglyId);
        // 初始化X5环境
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5CoreLoaded) {
                // x5内核初始化完成的回调，为true表示x5内核加载成功
                Log.d(Constant.TAG, " x5内核加载是否成功 " + isX5CoreLoaded);
            }

            @Override
            public void onCoreInitFinished() {
            }
        });
    }

    /**
     * The OAID plugin answers through its listener. The listener rereads the id from the plugin
     * singleton, logs it, and stores it in XDeviceManager only when it is non-empty. Exceptions
     * from the plugin are swallowed, so an OAID failure does not stop initChannel.
     */
    private void getOaid() {
        try {
            OaIdApi oaIdApi = OaIdApi.getInstance();
            oaIdApi.init(mGameActivity, new PluginListener() {
                @Override
                public void onOaIdInitResult(String oaid) {
                    String oid = OaIdApi.getInstance().getOAID();
                    LogUtil.i(Constant.TAG, "oid=" + oid);
                    if (!TextUtils.isEmpty(oid)) {
                        XDeviceManager.getInstance().setOAID(oid);
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }


    /**
     * Asks the channel to create itself and, on status 1, continues setup on the UI thread; any
     * other status leaves isInit false. This method runs again after the permission dialog is
     * confirmed, after permission results 102 and 107, after activity result 109 and from
     * permission(). Each rerun calls mIChannelAPI.onCreate again, and setup goes only as far as
     * the next unmet permission gate.
     */
    private void initChannel() {
        Log.i(TAG, "start sp initChannel...");
        mIChannelAPI.onCreate(mGameActivity, mSavedInstanceState, mConfigParams, new InitCallback() {
            @Override
            public void onResult(final int status, final String msg) {
                mGameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (status == 1) {
                            //SDK处于初始化成功状态
                            boolean wasInit = isInit;
                            isInit = true;
                            getOaid();
                            // The agree-login-scheme flag is saved as true on each successful
                            // pass.
                            XPreferenceUtil.savePreference(mGameActivity, Constant.IS_AGREE_LOGIN_SCHEME, true);
                            // Channel builds are told init succeeded here, before any permission,
                            // database or crash-report step; own-platform builds wait until
                            // further down.
                            if (!isSpChannel && !wasInit) {
                                initSuccessCallBack(status, msg);
                            }
                            // From the tenth launch, for example startTimes 10, phone-state and
                            // storage read permissions are requested together under code 107, and
                            // setup continues straight to the database step without waiting for
                            // the answer.
                            if (startTimes >= 10) {
                                //第十次起启动时直接申请权限
                                PermissionUtils.cheackMorePermissionAndRequest(mGameActivity, new String[]{
                                        Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE}, 107);
                            } else {
                                AdSystem.getInstance().getSpChannel(mGameActivity);
                                // On the first pass ever, while the "permission" preference is
                                // false, an explanatory dialog is shown and setup stops. Below
                                // Android Q the text mentions phone and storage access; from Q on,
                                // storage only. Confirming saves the flag and reruns initChannel,
                                // so the dialog is not shown again.
                                if (!XPreferenceUtil.getPreference(mGameActivity, "permission", false)) {
                                    String permissionMsg = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? "我们将申请“电话权限”用于获取您的设备id帮助我们完成登录,\n我们将申请“存储权限”帮助我们读取账号进行登录，并用于账号的存储。" : "我们将申请“存储权限”帮助我们读取账号进行登录，并用于账号的存储。\n";
                                    new AlertDialog.Builder(mGameActivity)
                                            .content(permissionMsg)
                                            .positiveText("确认并申请权限")
                                            .onPositive(new AlertDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(AlertDialog dialog, AlertDialog.DialogAction which) {
                                                    XPreferenceUtil.savePreference(mGameActivity, "permission", true);
                                                    dialog.dismiss();
                                                    initChannel();
                                                }
                                            }).build().show();
                                    return;
                                }
                                // Phone state is asked for only below Android Q and only while the
                                // "107" preference is 0; a denial sets it to 1, which skips this
                                // gate later. When the helper reports the permission missing,
                                // setup stops and resumes from onRequestPermissionsResult.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ((int) XPreferenceUtil.getPreference(mGameActivity, "107", 0)) == 0 && !PermissionUtils.cheackPermissionAndRequest(mGameActivity, Manifest.permission.READ_PHONE_STATE, 107)) {
                                    //电话权限
                                    return;
                                }
                                String[] writeStoragePermissions = new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                String[] storagePermissions;
                                // READ_EXTERNAL_STORAGE was added in API 16 (Jelly Bean), so older
                                // devices are asked for write access alone.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    storagePermissions = new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE};
                                } else {
                                    storagePermissions = writeStoragePermissions;
                                }

                                // Same pattern for storage under code 102: while the "102"
                                // preference is 0, a missing permission stops setup until the
                                // result comes back. After one denial the gate is skipped, so
                                // setup continues without storage access.
                                if (((int) XPreferenceUtil.getPreference(mGameActivity, "102", 0)) == 0 && !PermissionUtils.cheackMorePermissionAndRequest(mGameActivity, storagePermissions, 102)) {
                                    //存储权限
                                    return;
                                }
                            }
                            // A failure to open the database session is only printed. afterCreate
                            // still runs after it, in that order as its note requires.
                            try {
                                CommonUtil.initDaoSession(mGameActivity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            MasterAPI.getInstance().afterCreate(mGameActivity);//在initDaoSession后调用
                            initBuglyTbs(mGameActivity);
                            // Own-platform builds report success only here, once every permission
                            // gate has been passed and the database and crash reporting are set
                            // up.
                            if (isSpChannel) {
                                initSuccessCallBack(status, msg);
                            }
                            //延迟上报激活
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MasterAPI.getInstance().mMainModel.active(mGameActivity);
                                }
                            }, 2000);
                            // The ad system's activation report, unlike the main model's, is sent
                            // immediately.
                            AdSystem.getInstance().upActive(mGameActivity);
                        }
                    }
                });

            }
        });
    }

    /**
     * Does nothing when no init callback was given to onCreate.
     */
    private void initSuccessCallBack(int status, String msg) {
        if (mSPInitCallback != null) {
            mSPInitCallback.onResult(status, msg);
        }
    }


    /**
     * 初始化
     *
     * @param activity      传入Activity对象
     * @param savedInstanceState Activity保存的状态
     * @param orientation   横竖屏参数
     * @param initCallback  初始化回调
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState, int orientation, InitCallback initCallback) {

        Log.i(TAG, "start sp onCreate");
        MasterAPI masterAPI = MasterAPI.getInstance();
        // Kept so that initChannel, including its later reruns, can hand the activity's saved
        // state to the channel's onCreate.
        mSavedInstanceState = savedInstanceState;
        setActivity(activity);
        mConfigParams = new ConfigParams(MainSDK.getSdkBaseConfig());
        mSPInitCallback = initCallback;
        isInit = false; // 每次 onCreate 的初始化结果都告知一次
        mScreenOrientation = orientation;
        // Read, increment, save: if 9 is stored, startTimes becomes 10 and 10 is saved, so this
        // launch takes the tenth-launch path in initChannel.
        startTimes = (int) XPreferenceUtil.getPreference(mGameActivity, "start_times", 0);
        XPreferenceUtil.savePreference(mGameActivity, "start_times", ++startTimes);
        // Integer.parseInt throws NumberFormatException if SDK_CHANNEL is missing or not numeric,
        // which stops onCreate here.
        SDK_CHANNEL = Integer.parseInt(MainSDK.getGameConfig().get("SDK_CHANNEL"));
        MasterAPI.getInstance().checkEmulator(activity);
        InitSdkUrl.getInstance().reset();
        String spChannel = AdSystem.getInstance().getSpChannel(mGameActivity);
        // When MasterAPI already holds its config, initialisation goes straight to initSDK.
        // Otherwise initSDKConfig is handed the activity, orientation, a true flag and the game's
        // callback.
        if (masterAPI.isInitConfig) {
            initSDK(activity, orientation, initCallback);
        } else {
            masterAPI.initSDKConfig(mGameActivity, mScreenOrientation, true, initCallback);
        }
        // The ad system is initialised on each onCreate unless the channel string contains the
        // excluded substring.
        if (!spChannel.contains("baidu")) {
            AdSystem.getInstance().init(mGameActivity);
            Log.d("SPSDK", "ad+++====+++init..");
        }
        // 注册广播接收器,销毁的时候再进行解注册
        if (null == mMsgBroadcastReceiver) {
            mMsgBroadcastReceiver = new MsgBroadcastReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sp.msg");
        activity.registerReceiver(mMsgBroadcastReceiver, intentFilter);
        // Stores a "called" marker under the method's name; most public methods here leave the
        // same kind of marker.
        XPreferenceUtil.savePreference(activity, "onCreate", "已调用");
    }

    /**
     * 初始化后台SDK,加载渠道SDK (广播接收器已在onCreate中注册)
     *
     * @param activity
     * @param orientation
     * @param initCallback
     */
    public void initSDK(Activity activity, int orientation, InitCallback initCallback) {
        // MasterAPI.init receives the stored game activity and orientation fields rather than the
        // method's parameters; both were set by onCreate.
        MasterAPI masterAPI = MasterAPI.getInstance();
        masterAPI.init(mGameActivity, mScreenOrientation, true);
        //初始化SDK容器组件
        init(activity, orientation, initCallback);
        // Writes the same marker as onCreate, so it is also set when initSDK is called on its own.
        XPreferenceUtil.savePreference(activity, "onCreate", "已调用");
    }

    /**
     * 按配置和动画开关启动闪屏页
     */
    private void startRunSplash(int orientation) {
        // The splash opens on every call when SDK_SPLASH is 1, 2 or 3. Otherwise it opens only
        // when the stored animation switch is 1, and then only once per process because
        // isRunSplash stays true. Example: SDK_SPLASH 0 with switch 1 shows the splash on the
        // first call and skips it after.
        int splashstage = mConfigParams.getInt("SDK_SPLASH");
        int animationSwitch = (int) XPreferenceUtil.getPreference(mGameActivity, "animation_switch", -1);
        if ((isRunSplash == false && animationSwitch == 1) || splashstage == 1 || splashstage == 2 || splashstage == 3) {
            isRunSplash = true;
            Intent intent = new Intent();
            intent.setClass(mGameActivity, SplashActivity.class);
            intent.putExtra("splashImgName", "sp_splash_img"); // 闪屏图片的资源名称
            intent.putExtra("orientation", orientation); // 传递横竖屏参数
            mGameActivity.startActivity(intent);
            // Passing 0 for both animations removes the transition, so the splash appears without
            // a slide or fade.
            mGameActivity.overridePendingTransition(0, 0);
        }
    }


    /**
     * Any non-null argument passes the instanceof check; a null argument falls back to the current
     * activity from ContextUtils. Either way MasterAPI and this controller end up sharing the same
     * activity reference.
     */
    private void setActivity(Activity activity) {
        if (activity instanceof Activity) {
            MasterAPI.getInstance().mActivity = activity;
            getInstance().mGameActivity = activity;
        } else {
            MasterAPI.getInstance().mActivity = ContextUtils.getCurrentActivity();
            getInstance().mGameActivity = ContextUtils.getCurrentActivity();
        }
    }

    /**
     * 登录
     */
    @Override
    public void login(final LoginCallback callBack) {
        Log.i(TAG, "start sp doLogin...");
        XPreferenceUtil.savePreference(mGameActivity, "login", "已调用");
        setActivity(mGameActivity);
        //登录前先判断sdk是否处于初始化状态,以及参数是否完整
        if (isInit && MasterAPI.getInstance().getGameParams() != null) {
            if (SDK_CHANNEL != 0) {
                //渠道
                final LoginCallback loginCallback = new LoginCallback() {
                    @Override
                    public void onResult(final LoginResult response) {
                        MasterAPI.getInstance().setUserName(response.getUsername());
                        if (response.getStatus() == 1) {
                            MasterAPI.getInstance().startScrollText();
                        }
                        if (callBack != null) {
                            MainController.this.mGameActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The game id is parsed from the params each time and keys the
                                    // local account store below.
                                    int game_id = Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId());
                                    // Status 8 from the channel switches the login system, then
                                    // gives each stored account of this game an empty password
                                    // replaced with the encrypted device IMEI. The accounts are
                                    // written back in one transaction and login is redone through
                                    // ppLogin, so the game gets ppLogin's result instead of this
                                    // one.
                                    if (response.getStatus() == 8) {
                                        MasterAPI.getInstance().updateLoginSys();//登录方式修改
                                        List<Account> gameAllAccount = CommonUtil.getGameAllAccount(game_id);
                                        for (Account gameAccount : gameAllAccount) {
                                            //密码为空的账号补上加密后的密码
                                            if (TextUtils.isEmpty(gameAccount.getPassword())) {
                                                // Encryption uses ParamsGenerate.ENCRYPT_KEY and the
                                                // fixed literal as its second argument, with the
                                                // IMEI from XDeviceManager as input.
                                                gameAccount.setPassword(AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", XDeviceManager.getInstance().getImei(mGameActivity)));
                                            }
                                        }
                                        CommonUtil.getDaoSession().getAccountDao().insertOrReplaceInTx(gameAllAccount);
                                        ppLogin(callBack);
                                    } else {
                                        // Fields are copied into a fresh LoginResult rather than
                                        // passing the channel's object through.
                                        LoginResult loginResult = new LoginResult();
                                        loginResult.setUsername(response.getUsername());
                                        loginResult.setSessionId(response.getSessionId());
                                        loginResult.setToken(response.getToken());
                                        loginResult.setMoney(response.getMoney());
                                        loginResult.setTimestamp(response.getTimestamp());
                                        loginResult.setMsg(response.getMsg());
                                        loginResult.setStatus(response.getStatus());
                                        callBack.onResult(loginResult);
                                    }
                                    // Only a successful login not made by code is saved locally.
                                    // An existing account keeps its stored password; a new one
                                    // gets the encrypted IMEI.
                                    if (response.getStatus() == 1 && !response.isCodeLogin()) {
                                        Account loginAccount = CommonUtil.getLoginAccount(response.getUsername());
                                        if (loginAccount == null) {
                                            String password = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", XDeviceManager.getInstance().getImei(mGameActivity));
                                            CommonUtil.saveLoginAccount(mGameActivity, response.getUsername(), password, game_id);
                                        } else {
                                            CommonUtil.saveLoginAccount(mGameActivity, response.getUsername(), loginAccount.getPassword(), game_id);
                                        }
                                    }
                                }
                            });
                        }
                    }
                };
                // Login systems 1 and 2 go through the platform's own ppLogin; 0 and any other
                // value go to the channel.
                switch (MasterAPI.getInstance().getLoginSys()) {
                    case 1:
                        ppLogin(callBack);
                        break;
                    case 2:
                        ppLogin(callBack);
                        break;
                    case 0:
                    default:
                        mIChannelAPI.login(loginCallback);
                        break;
                }
            } else {
                //PP分包直接登录
                ppLogin(callBack);
            }
        } else {
            if (callBack != null) {
                LoginResult loginResult = new LoginResult();
                loginResult.setMsg("SDK未能正常初始化,请重启游戏");
                loginResult.setStatus(404);
                callBack.onResult(loginResult);
            }
            Log.i(TAG, "Login error: SDK未能初始化");
        }
    }

    private void ppLogin(final LoginCallback callBack) {
        final MasterAPI masterAPI = MasterAPI.getInstance();
        // CP params are rebuilt from the CP_NAME config before each platform login.
        masterAPI.setCpParams(new CPParams(mConfigParams.getString("CP_NAME")));
        masterAPI.login(mGameActivity, new SPCallback<LoginResult>() {
            @Override
            public void onSuccess(int status, final LoginResult response) {
                masterAPI.setUserName(response.getUsername());
                masterAPI.startScrollText();
                masterAPI.getPushOrder();
                // The game receives status 1, money 0 and the server's session fields. The float
                // view, shake listener, session id, voucher check and box login below are all
                // inside this null check, so none of them happen when the game passed no callback.
                if (callBack != null) {
                    LoginResult loginSuccessResult = new LoginResult();
                    loginSuccessResult.setStatus(1);
                    loginSuccessResult.setMsg("登录成功");
                    loginSuccessResult.setMoney(0);
                    loginSuccessResult.setSessionId(response.getSessionId());
                    loginSuccessResult.setTimestamp(response.getTimestamp());
                    loginSuccessResult.setToken(response.getToken());
                    loginSuccessResult.setUsername(response.getUsername());
                    loginSuccessResult.setRealAuth(response.isRealAuth());
                    callBack.onResult(loginSuccessResult);
                    mGameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The float view is created at once if the activity's window is
                            // visible, otherwise 2000 ms later.
                            if (mGameActivity.getWindow().getDecorView().getVisibility() == View.VISIBLE) {
                                showFloatView();
                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showFloatView();
                                    }
                                }, 2000);
                            }
                            // Shaking recreates the float view, but only while a username is
                            // stored, that is after a login.
                            SensorManagerHelper sensorManagerHelper = new SensorManagerHelper(mGameActivity);
                            sensorManagerHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
                                @Override
                                public void onShake() {
                                    //判断浮标状态
                                    if (!TextUtils.isEmpty(masterAPI.getUserName())) {
                                        FloatManager.getInstance(mGameActivity).createView();
                                    }
                                }
                            });
                        }
                    });
                    // Stored here so startSurroundingMalls can build its URL.
                    Constant.sessionId = response.getSessionId();
                    masterAPI.getIsHadVoucher();
                    //登录成功后进行盒子登陆
                    MasterAPI.getInstance().mMainModel.boxLogin(new OKHttpCallback<BoxUser>() {
                        @Override
                        public void onSuccess(String msg, BoxUser boxUser) {
                            MasterAPI.mBoxUser = boxUser;
                        }

                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                            LogUtil.d("盒子登陆失败");
                        }
                    });
                }
            }

            @Override
            public void onFailure(int status) {
                // Status 8 from the platform login switches the login system, removes the float
                // view and falls back to the channel's login. The result is then handled the same
                // way as in login(), including another ppLogin on a second status 8.
                if (status == 8) {
                    masterAPI.updateLoginSys();//登录方式修改
                    FloatManager.getInstance(mGameActivity).removeView();
                    mIChannelAPI.login(new LoginCallback() {
                        @Override
                        public void onResult(final LoginResult response) {
                            masterAPI.setUserName(response.getUsername());
                            if (callBack != null) {
                                MainController.this.mGameActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        int game_id = Integer.parseInt(masterAPI.getGameParams().getGameId());
                                        if (response.getStatus() == 8) {
                                            masterAPI.updateLoginSys();//登录方式修改
                                            List<Account> gameAllAccount = CommonUtil.getGameAllAccount(game_id);
                                            for (Account gameAccount : gameAllAccount) {
                                                //密码为空的账号补上加密后的密码
                                                if (TextUtils.isEmpty(gameAccount.getPassword())) {
                                                    gameAccount.setPassword(AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", XDeviceManager.getInstance().getImei(mGameActivity)));
                                                }
                                            }
                                            CommonUtil.getDaoSession().getAccountDao().insertOrReplaceInTx(gameAllAccount);
                                            ppLogin(callBack);
                                        } else {
                                            LoginResult loginResult = new LoginResult();
                                            loginResult.setUsername(response.getUsername());
                                            loginResult.setSessionId(response.getSessionId());
                                            loginResult.setToken(response.getToken());
                                            loginResult.setMoney(response.getMoney());
                                            loginResult.setTimestamp(response.getTimestamp());
                                            loginResult.setMsg(response.getMsg());
                                            loginResult.setStatus(response.getStatus());
                                            callBack.onResult(loginResult);
                                        }

                                        if (response.getStatus() == 1 && !response.isCodeLogin()) {
                                            Account loginAccount = CommonUtil.getLoginAccount(response.getUsername());
                                            if (loginAccount == null) {
                                                String password = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", XDeviceManager.getInstance().getImei(mGameActivity));
                                                CommonUtil.saveLoginAccount(mGameActivity, response.getUsername(), password, game_id);
                                            } else {
                                                CommonUtil.saveLoginAccount(mGameActivity, response.getUsername(), loginAccount.getPassword(), game_id);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    if (callBack != null) {
                        LoginResult loginFailResult = new LoginResult();
                        loginFailResult.setStatus(404);
                        // Status 202 gets the user-cancelled message, and every other failure the
                        // not-initialised one; both are reported as status 404.
                        loginFailResult.setMsg(status == 202 ? "用户取消登陆" : "登陆失败--SDK未初始化");
                        callBack.onResult(loginFailResult);
                    }
                }
            }

            @Override
            public void onStartLogin(int status, String msg) {
            }
        });
    }


    private void showFloatView() {

        FloatManager floatManager = FloatManager.getInstance(mGameActivity);
        // Points the float manager at the current activity before the view is created.
        floatManager.updateWindowManager(mGameActivity);
        floatManager.createView();
    }

    /**
     * 登出
     */
    @Override
    public void logout() {
        Log.i(TAG, "start sp doLogout...");
        XPreferenceUtil.savePreference(mGameActivity, "logout", "已调用");
        // The game's logout listener is told first, then the channel logs out only for channel
        // builds on login system 0. MasterAPI logs out last, and only if a username is stored.
        if (mLogoutListener != null) {
            mLogoutListener.onResult();//通知CP登出
        }
        if (SDK_CHANNEL != 0 && MasterAPI.getInstance().getLoginSys() == 0) {
            mIChannelAPI.logout();
        }
        if (!TextUtils.isEmpty(MasterAPI.getInstance().getUserName())) {
            MasterAPI.getInstance().logout();
        }
    }

    /**
     * 设置登出监听器
     *
     * @param logoutListener
     */
    @Override
    public void setLogoutListener(LogoutCallback logoutListener) {
        XPreferenceUtil.savePreference(mGameActivity, "setLogoutListener", "已调用");
        mLogoutListener = logoutListener;
        // The same listener is kept here for logout() and also handed to the channel.
        mIChannelAPI.setLogoutListener(logoutListener);
    }

    public LogoutCallback getLogoutListener() {
        return mLogoutListener;
    }

    /**
     * 充值
     *
     * @param price
     * @param productId
     * @param productName
     * @param extendInfo
     * @param callBack
     */
    @Override
    public void pay(final String price, String productId, String productName, String extendInfo, final PayCallback callBack) {
        Log.i(TAG, "start sp doPay...");
        XPreferenceUtil.savePreference(mGameActivity, "pay", "已调用");
        setActivity(mGameActivity);
        //充值前先判断sdk是否处于初始化状态,以及参数是否完整
        if (isInit && MasterAPI.getInstance().getGameParams() != null) {
            if (SDK_CHANNEL != 0) {
                // Only login system 0 pays through the channel; its result is copied field by
                // field into a new PayOrder on the UI thread.
                if (MasterAPI.getInstance().getLoginSys() == 0) {
                    final PayCallback payCallback = new PayCallback() {
                        @Override
                        public void onResult(final PayOrder response) {
                            if (callBack != null) {
                                MainController.this.mGameActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PayOrder payOrder = new PayOrder();
                                        payOrder.setMoney(response.getMoney());
                                        payOrder.setExtendInfo(response.getExtendInfo());
                                        payOrder.setAccount(response.getAccount());
                                        payOrder.setAccountname(response.getAccountname());
                                        payOrder.setOrderid(response.getOrderid());
                                        payOrder.setProcessing(response.isProcessing());
                                        payOrder.setProductid(response.getProductid());
                                        payOrder.setProductname(response.getProductname());
                                        payOrder.setProductdesc(response.getProductdesc());
                                        payOrder.setStatus(response.getStatus());
                                        callBack.onResult(payOrder);
                                    }
                                });
                            }
                        }
                    };
                    mIChannelAPI.pay(price, productId, productName, extendInfo, payCallback);
                } else {
                    // thirdPay is called and a PayOrder with status 7 is passed back right after
                    // it returns. The same happens for own-platform builds below.
                    MasterAPI.getInstance().thirdPay(price, extendInfo, productId);
                    PayOrder payOrder = new PayOrder();
                    payOrder.setStatus(7);
                    if (callBack != null) {
                        callBack.onResult(payOrder);
                    }
                }
            } else {
                MasterAPI.getInstance().thirdPay(price, extendInfo, productId);
                PayOrder payOrder = new PayOrder();
                payOrder.setStatus(7);
                if (callBack != null) {
                    callBack.onResult(payOrder);
                }
            }
        } else {
            if (callBack != null) {
                PayOrder payOrder = new PayOrder();
                payOrder.setMsg("SDK未能正常初始化,请重启游戏");
                payOrder.setStatus(404);
                callBack.onResult(payOrder);
            }
            Log.i(TAG, "Pay error: SDK未能初始化");
        }
    }

    /**
     * 提交游戏角色数据
     */
    @Override
    public void setGameData(GameData gameData, int type) {
        Log.i(TAG, "start sp set gameData...");
        XPreferenceUtil.savePreference(mGameActivity, "setGameData", "已调用");
        // The caller's GameData object itself is stamped with the type and the configured game
        // name, then stored in MasterAPI. getServerid on this stored object feeds the mall URL.
        gameData.setDataType(type);
        gameData.setGameName(mConfigParams.getString("game_name"));
        MasterAPI.getInstance().setGameData(gameData);
        if (SDK_CHANNEL != 0) {
            // Channel builds pass the same stamped object on to the channel.
            mIChannelAPI.setGameData(gameData);
        }
    }

    @Override
    public void getRewardVideo(RewardVideoCallback callback) {
        // Reward video and banner go through the GM ad classes whatever the channel setting is.
        GMRewardVideo.getInstance(mGameActivity).initRdVideo(callback);
    }

    @Override
    public void getBanner(int miss_time) {
        BannerFloatManager bannerFloatManager = BannerFloatManager.getInstance(mGameActivity);
        bannerFloatManager.createView(miss_time);
    }

    @Override
    public void getUnifiedAD() {
        // These ad calls silently do nothing when no channel API is set.
        if (mIChannelAPI != null) {
            mIChannelAPI.getUnifiedAD();
        }
    }

    @Override
    public void getFullScreenVideo() {
        if (mIChannelAPI != null) {
            mIChannelAPI.getFullScreenVideo();
        }
    }

    @Override
    public void getDrawFeed() {
        if (mIChannelAPI != null) {
            mIChannelAPI.getDrawFeed();
        }
    }

    @Override
    public void getPersonalCenter() {
        // These three methods open the float menu's account, package and service entries directly.
        FloatManager floatManager = FloatManager.getInstance(mGameActivity);
        floatManager.onFloatAccountClick();
    }

    @Override
    public void getPackageCenter() {
        FloatManager floatManager = FloatManager.getInstance(mGameActivity);
        floatManager.onFloatPackageClick();
    }

    @Override
    public void getServiceCenter() {
        FloatManager floatManager = FloatManager.getInstance(mGameActivity);
        floatManager.onFloatServiceClick();
    }

    @Override
    public void validUser(String version, int status) {
        XPreferenceUtil.savePreference(mGameActivity, "validUser", "已调用");
        MasterAPI.getInstance().validUser(version, status);
    }

    /**
     * 实名认证
     * @param callback
     */
    @Override
    public void showCertification(CertificationCallback callback) {
        XPreferenceUtil.savePreference(mGameActivity, "showCertification", "已调用");
        MasterAPI.getInstance().showCertification(callback);
    }

    @Override
    public void getCertificationInfo(CertificationInfoCallback callback) {
        // With the config's mock flag on, the callback receives fixed values at once and no one is
        // asked. Otherwise own-platform builds ask MasterAPI and channel builds ask the channel.
        if (MasterAPI.getInstance().getConfigInfo().getAntiAddictionReportMock() == true) {
            if (callback != null) {
                callback.onResult(11, 18, "已成年");
            }
        } else {
            if (SDK_CHANNEL == 0) {
                MasterAPI.getInstance().getCertificationInfo(callback);
            } else {
                mIChannelAPI.getCertificationInfo(callback);
            }
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "start sp onActivityResult");
        XPreferenceUtil.savePreference(mGameActivity, "onActivityResult", "已调用");
        mIChannelAPI.onActivityResult(activity, requestCode, resultCode, data);
        MasterAPI.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        // Both the channel and MasterAPI see the result first; request code 109 then reruns
        // initChannel.
        switch (requestCode) {
            case 109:
                initChannel();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "start sp onRequestPermissionsResult");
        XPreferenceUtil.savePreference(activity, "onRequestPermissionsResult", "已调用");
        if (null != mIChannelAPI) {
            mIChannelAPI.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
        AdSystem.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isViable = false;//判断用户是否禁止后不再提示并拒绝授权
        // An empty permissions array, as when a request is interrupted, leaves isViable false and
        // avoids indexing element 0.
        if (permissions.length > 0) {
            isViable = !ActivityCompat.shouldShowRequestPermissionRationale(mGameActivity, permissions[0]);
        }
        switch (requestCode) {
            case 102:
                // A grant reruns initChannel only below the tenth launch, since from then on setup
                // already went ahead. A denial sets the "102" preference to 1, so the storage gate
                // is skipped on later passes, and then calls permission().
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 第十次起申请权限时初始化已继续, 授权后不再重新初始化
                    if (startTimes < 10) {
                        initChannel();
                    }
                } else {
                    XPreferenceUtil.savePreference(mGameActivity, "102", 1);
                    permission(isViable, requestCode, "需要获取手机存储权限用于账号保存和新版本下载等功能", "无法自动登陆,若要自动登陆请在设置中开启读写权限");
                }
                break;
            case 107:
                // Handled like 102, with the "107" preference controlling the phone-state gate.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (startTimes < 10) {
                        initChannel();
                    }
                } else {
                    XPreferenceUtil.savePreference(mGameActivity, "107", 1);
                    permission(isViable, requestCode, "需要获取手机状态用于提供更优质的游戏服务", "无法初始化SDK,请在设置里启用读取手机权限");
                }
                break;
            // A granted camera permission goes straight into code login; a refusal only shows a
            // toast.
            case FloatManager.REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FloatManager floatManager = FloatManager.getInstance(mGameActivity);
                    floatManager.codeLogin();
                } else {
                    ToastUtils.clientToastLong(mGameActivity, "无法使用扫一扫功能,若要使用扫码功能请在设置中开启相机权限");
                }
                break;
            default:
                break;
        }
    }

    /**
     * After a denial, own-platform builds below the tenth launch rerun initChannel, which now
     * passes the gate whose preference was just set. Channel builds and later launches take no
     * action here.
     */
    private void permission(boolean isViable, int requestCode, String permission, String permissiondetails) {
        if (isSpChannel && startTimes < 10) {
            initChannel();
        }
    }

    @Override
    public void onStart(Activity activity) {
        Log.i(TAG, "start sp onStart");
        XPreferenceUtil.savePreference(activity, "onStart", "已调用");
        // Each lifecycle forward calls the channel first and MasterAPI second.
        mIChannelAPI.onStart(activity);
        MasterAPI.getInstance().onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        Log.i(TAG, "start sp onResume");
        XPreferenceUtil.savePreference(mGameActivity, "onResume", "已调用");
        mIChannelAPI.onResume(activity);
        MasterAPI.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        Log.i(TAG, "start sp onPause");
        XPreferenceUtil.savePreference(mGameActivity, "onPause", "已调用");
        mIChannelAPI.onPause(activity);
        MasterAPI.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        Log.i(TAG, "start sp onStop");
        XPreferenceUtil.savePreference(mGameActivity, "onStop", "已调用");
        mIChannelAPI.onStop(activity);
        MasterAPI.getInstance().onStop(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        Log.i(TAG, "start sp onRestart");
        XPreferenceUtil.savePreference(mGameActivity, "onRestart", "已调用");
        mIChannelAPI.onRestart(activity);
        MasterAPI.getInstance().onRestart(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "start sp onNewIntent");
        XPreferenceUtil.savePreference(mGameActivity, "onNewIntent", "已调用");
        // onNewIntent reaches only the channel, not MasterAPI.
        mIChannelAPI.onNewIntent(activity, intent);
    }

    @Override
    public void onBackPressed(Activity activity) {
        Log.i(TAG, "start sp onBackPressed");
        XPreferenceUtil.savePreference(mGameActivity, "onBackPressed", "已调用");
        // After the channel handles back, a float popup that is showing is dismissed.
        mIChannelAPI.onBackPressed(activity);
        // 关闭正在显示的浮标弹窗
        if (FloatManager.getInstance(activity).getFloatIsShowing()) {
            FloatManager.getInstance(activity).getPopupWindow().dismiss();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.i(TAG, "start sp onDestroy");
        XPreferenceUtil.savePreference(mGameActivity, "onDestroy", "已调用");
        // The channel, MasterAPI and the banner are cleaned up first. The receiver must be
        // unregistered from the same activity that registered it in onCreate, or Android throws
        // IllegalArgumentException; clearing the field lets the next onCreate create a new one.
        mIChannelAPI.onDestroy(activity);
        MasterAPI.getInstance().onDestroy(activity);
        BannerFloatManager.getInstance(activity).clean();
        //销毁广播监听器
        if (null != mMsgBroadcastReceiver) {
            activity.unregisterReceiver(mMsgBroadcastReceiver);
            mMsgBroadcastReceiver = null;
        }
    }

    @Override
    public void extendMethod(Activity activity, String eventName, JSONObject jsonResult, ExtendCallback callback) {
        // Without a channel API the call is dropped and no marker is written.
        if (null != mIChannelAPI) {
            Log.d(TAG, "start sp extendMethod");
            XPreferenceUtil.savePreference(activity, "extendMethod", "已调用");
            mIChannelAPI.extendMethod(activity, eventName, jsonResult, callback);
        }
    }

    /**
     * 退出
     */
    @Override
    public void exit(final ExitListener exitListener) {
        Log.i(TAG, "start sp exit...");
        XPreferenceUtil.savePreference(mGameActivity, "exit", "已调用");
        // Own-platform builds, and channel builds whose login system is not 0, exit through
        // MasterAPI. Otherwise the channel's exit is wrapped so a null game listener is tolerated.
        if (SDK_CHANNEL == 0) {
            MasterAPI.getInstance().exit(exitListener);
        } else {
            if (MasterAPI.getInstance().getLoginSys() == 0) {
                mIChannelAPI.exit(new ExitListener() {
                    @Override
                    public void onExit(int status, String msg) {
                        if (exitListener != null) {
                            exitListener.onExit(status, msg);
                        }
                    }
                });
            } else {
                MasterAPI.getInstance().exit(exitListener);
            }
        }
    }
}
