/*
 * The SDK login dialog. It reads two input panels (account/password, and phone with image captcha
 * and SMS code), sends requests through LoginModel, and handles every answer in onLoginResult. A
 * successful answer goes straight to loginComplete, or first through Certification when the
 * account is unverified, or through LoginHandler's anti-addiction prompt when the player is under
 * 18. loginComplete and close both set mFinished, so the callback gets at most one onSuccess or
 * onFailure and later answers are dropped. Static nested classes hold a back reference to the
 * dialog and do the timed and asynchronous work.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.AntiAddiction;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.Response;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseDialog;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 登录对话框: 账号密码登录 (上次的账号自动填入并延迟自动登录), 手机号 + 图片验证码 + 短信验证码登录,
 * 忘记密码入口. 登录应答先过实名 (Certification) 与防沉迷 (LoginHandler) 检查, 再经 loginComplete 交给回调;
 * 玩家关闭对话框时回调 onFailure(202).
 */
public class SPLogin extends BaseDialog {
    /** 回调 onFailure 的状态: 玩家取消登录. */
    private static final int STATUS_CANCEL = 202;
    /** 保存的密码为此值时是第三方登录的账号, 按用户名快速登录. */
    static final String OTHER_LOGIN = "OtherLogin";

    private final Activity mContext;
    private final SPCallback<LoginResult> mCallback;
    private final LoginHandler mHandler;
    private final AutoLogin mAutoLogin;
    /**
     * The receiver is created once with the dialog, registered on each onStart and unregistered on
     * each onStop.
     */
    private final LoginPageReceiver mReceiver = new LoginPageReceiver();

    View mTxtRefreshCode;
    ImageView ivCode;
    TextView mBtSendVerificationCode;
    /** 上次登录账号保存的密码. */
    String password = "";
    LoginModel mLoginModel;
    EditText mEtUserName;

    private EditText mEtPassword;
    private EditText mEtPhone;
    private EditText mEtAnswer;
    private EditText mEtCode;
    private View mUserModule;
    private View mPhoneModule;
    private View mAutoLoginRow;
    private TextView mTvAutoLoginName;

    /** 登录成功后随账号保存的密码; 验证码登录不保存账号. */
    private String mSavePassword;
    /** 正在实名认证的登录应答. */
    private Certification mCertification;
    /**
     * Set once, by loginComplete or close. After that, login answers, close and completion do
     * nothing.
     */
    private boolean mFinished;

    public SPLogin(Activity activity, SPCallback<LoginResult> callback) {
        super(activity, false);
        mContext = activity;
        mCallback = callback;
        // These helpers are created before the views exist. They touch views only later, from
        // their own callbacks.
        mHandler = new LoginHandler(this);
        mAutoLogin = new AutoLogin(this);
        mLoginModel = new LoginModel(activity);
        // Every login request from this dialog reports back through onLoginResult, including the
        // one sent by the auto-login timer.
        mLoginModel.setLoginListener(this::onLoginResult);
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_dialog_login");
    }

    @Override
    protected void findViewById() {
        mUserModule = findViewById(XResourceUtil.getId(mContext, "username_login_module"));
        mPhoneModule = findViewById(XResourceUtil.getId(mContext, "phone_login_module"));
        mAutoLoginRow = findViewById(XResourceUtil.getId(mContext, "rl_auto_login"));
        mTvAutoLoginName = findViewById(XResourceUtil.getId(mContext, "tv_auto_login_username"));
        mEtUserName = findViewById(XResourceUtil.getId(mContext, "et_login_username"));
        mEtPassword = findViewById(XResourceUtil.getId(mContext, "et_login_password"));
        mEtPhone = findViewById(XResourceUtil.getId(mContext, "et_login_phone"));
        mEtAnswer = findViewById(XResourceUtil.getId(mContext, "et_answer"));
        mEtCode = findViewById(XResourceUtil.getId(mContext, "et_verification_code"));
        ivCode = findViewById(XResourceUtil.getId(mContext, "ivCode"));
        mTxtRefreshCode = findViewById(XResourceUtil.getId(mContext, "txt_refresh_code"));
        mBtSendVerificationCode = findViewById(XResourceUtil.getId(mContext, "bt_send_verification_code"));
    }

    @Override
    protected void setListener() {
        // Every listed view goes to onClick, which tells them apart by comparing ids.
        String[] clickable = {"btn_login_login", "txt_login_forget_password", "txt_login_phone", "txt_touser_login",
                "tv_change_account", "ivCode", "txt_refresh_code", "bt_send_verification_code", "btn_login_phone",
                "img_close"};
        for (String name : clickable) {
            findViewById(XResourceUtil.getId(mContext, name)).setOnClickListener(this);
        }
    }

    /**
     * 填入最近登录的账号; 它存有密码时延迟自动登录.
     */
    @Override
    protected void processLogic() {
        // Only the first account in the list is used. The list order comes from CommonUtil.
        List<Account> accounts = CommonUtil.getGameAllAccount(gameId());
        if (accounts == null || accounts.isEmpty()) {
            return;
        }
        Account last = accounts.get(0);
        String username = last.getUsername();
        // A null saved password becomes empty, so the equals checks and the auto-login condition
        // below need no null test.
        password = last.getPassword() == null ? "" : last.getPassword();
        mEtUserName.setText(username);
        // The OTHER_LOGIN marker is not a real password, so it is kept out of the field. It still
        // starts auto-login below.
        if (!OTHER_LOGIN.equals(password)) {
            mEtPassword.setText(password);
        }
        // A username "abc" with the stored marker "OtherLogin" starts the timer. With no stored
        // password, the fields are filled but nothing logs in automatically.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            mTvAutoLoginName.setText(username + " 正在登录…");
            mAutoLoginRow.setVisibility(View.VISIBLE);
            mAutoLogin.start(username);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(Constant.LOGIN_PAGE_RECEIVER);
        // From API 33 the flag form is available. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This pairs with onStart, so the receiver is registered only while the dialog is started.
        mContext.unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name on every click, and each branch checks one view.
        if (id == XResourceUtil.getId(mContext, "btn_login_login")) {
            login();
        } else if (id == XResourceUtil.getId(mContext, "txt_login_forget_password")) {
            // Every action that changes what would be submitted stops the pending auto-login
            // first.
            stopAutoLogin();
            new ForgetPasswordDialog(mContext).show();
        } else if (id == XResourceUtil.getId(mContext, "txt_login_phone")) {
            showPhoneLogin(true);
        } else if (id == XResourceUtil.getId(mContext, "txt_touser_login")) {
            showPhoneLogin(false);
        } else if (id == XResourceUtil.getId(mContext, "tv_change_account")) {
            stopAutoLogin();
            // Clears the saved password and both fields so another account can be typed. The
            // stored account list is not changed.
            password = "";
            mEtUserName.setText("");
            mEtPassword.setText("");
        } else if (id == XResourceUtil.getId(mContext, "ivCode") || id == XResourceUtil.getId(mContext, "txt_refresh_code")) {
            // Tapping the image or the refresh text both fetch a new captcha.
            mHandler.loadCaptcha();
        } else if (id == XResourceUtil.getId(mContext, "bt_send_verification_code")) {
            sendCode();
        } else if (id == XResourceUtil.getId(mContext, "btn_login_phone")) {
            codeLogin();
        } else if (id == XResourceUtil.getId(mContext, "img_close")) {
            close();
        }
    }

    /**
     * 账号密码登录 (登录按钮, 自动登录倒计时结束).
     */
    void login() {
        // Auto-login is stopped here as well because the timer also calls this method. A manual
        // tap during the countdown is not followed by a second automatic request.
        stopAutoLogin();
        String username = mEtUserName.getText().toString().trim();
        // Unlike the username, the password is not trimmed and is sent exactly as typed.
        String pwd = mEtPassword.getText().toString();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.clientToastShort(mContext, "请输入您的账号");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.clientToastShort(mContext, "请输入密码");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog stays open; the answer comes back through onLoginResult.
        mLoginModel.login(json, new ParamsGenerate(mContext));
    }

    private void codeLogin() {
        String phone = mEtPhone.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.clientToastShort(mContext, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.clientToastShort(mContext, "请输入验证码");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("cellphone", phone);
            json.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This request carries cellphone, which onLoginResult uses to tell a code login from a
        // password login.
        mLoginModel.codeLogin(json, new ParamsGenerate(mContext));
    }

    private void sendCode() {
        String phone = mEtPhone.getText().toString().trim();
        String captcha = mEtAnswer.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.clientToastShort(mContext, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.clientToastShort(mContext, "您还没输入图片中的答案");
            return;
        }
        // 应答前禁用, 防止重复发送.
        mBtSendVerificationCode.setEnabled(false);
        JSONObject json = new JSONObject();
        try {
            json.put("cellphone", phone);
            json.put("captcha", captcha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The captcha answer is sent along with the phone number, and the server's reply arrives
        // in onCodeSent.
        mLoginModel.sendPhoneCode(json, this::onCodeSent);
    }

    private void onCodeSent(String code, Response data) {
        // Status 0 means the code was sent, and the button stays disabled until SendCodeCountDown
        // finishes. Any other status re-enables the button and loads a fresh captcha for the next
        // attempt.
        if (data.getStatus() == 0) {
            ToastUtils.clientToastShort(mContext, "验证码发送成功，请注意查收");
            mHandler.startCountDown();
        } else {
            mBtSendVerificationCode.setEnabled(true);
            ToastUtils.toastLong(mContext, data.getMsg());
            mHandler.loadCaptcha();
        }
    }

    private void showPhoneLogin(boolean phone) {
        stopAutoLogin();
        mUserModule.setVisibility(phone ? View.GONE : View.VISIBLE);
        mPhoneModule.setVisibility(phone ? View.VISIBLE : View.GONE);
        // A captcha is fetched only when the phone panel has no image: the first time it opens, or
        // after a failed load cleared the image.
        if (phone && ivCode.getDrawable() == null) {
            mHandler.loadCaptcha();
        }
    }

    private void stopAutoLogin() {
        mAutoLogin.cancel();
        mAutoLoginRow.setVisibility(View.GONE);
    }

    /**
     * 登录应答: 失败提示服务端的 msg; 成功时未实名的先实名认证, 未成年人先过防沉迷, 其余直接完成登录.
     */
    private void onLoginResult(JSONObject request, Response response, JSONObject data) {
        // Answers that arrive after completion or cancel are dropped.
        if (mFinished) {
            return;
        }
        if (response.getStatus() != 0) {
            ToastUtils.toastLong(mContext, response.getMsg());
            return;
        }
        // A request with cellphone is a code login and saves no password. A request whose
        // method_name is NATIVE_INTERFACE is the timer's quick login and saves the OTHER_LOGIN
        // marker. Any other request saves the typed password.
        boolean codeLogin = request.has("cellphone");
        if (codeLogin) {
            mSavePassword = null;
        } else if (Constant.NATIVE_INTERFACE.equals(request.optString("method_name"))) {
            mSavePassword = OTHER_LOGIN;
        } else {
            mSavePassword = request.optString("password");
        }
        // Verification is checked before age, so an unverified adult still goes through
        // Certification. A missing age reads as 0, which counts as under 18 and goes to the
        // anti-addiction check.
        if (!data.optBoolean("is_real_auth")) {
            mCertification = new Certification(this, data);
            mCertification.askCertification();
        } else if (data.optInt("age") >= 18) {
            loginComplete(data, codeLogin);
        } else {
            mHandler.checkAntiAddiction(data);
        }
    }

    /**
     * 完成登录: 保存账号 (验证码登录除外), 关闭对话框, 把结果交给回调.
     *
     * @param loginJson 登录应答的 data
     * @param codeLogin 是验证码登录 (应答的 is_code_login 也算)
     */
    void loginComplete(JSONObject loginJson, boolean codeLogin) {
        if (mFinished) {
            return;
        }
        // The flag is set before any other work, so a second completion path, such as a
        // certification result arriving after the gate, returns early.
        mFinished = true;
        mAutoLogin.cancel();
        boolean isCodeLogin = codeLogin || loginJson.optBoolean("is_code_login");
        String username = loginJson.optString("username");
        // Only non-code logins with a non-empty password to save are stored. A code login, or an
        // answer whose request had no password, leaves the account list unchanged.
        if (!isCodeLogin && !TextUtils.isEmpty(mSavePassword)) {
            CommonUtil.saveLoginAccount(mContext, username, mSavePassword, gameId());
        }
        LoginResult result = new LoginResult();
        result.setStatus(1);
        result.setMsg("登录成功");
        result.setUsername(username);
        result.setSessionId(loginJson.optString("session_id"));
        result.setToken(loginJson.optString("token"));
        result.setTimestamp(loginJson.optLong("timestamp"));
        // 经 Certification 认证后才完成的登录已实名.
        result.setRealAuth(loginJson.optBoolean("is_real_auth")
                || (mCertification != null && mCertification.data == loginJson));
        result.setCodeLogin(isCodeLogin);
        result.setAge(loginJson.optInt("age"));
        result.setMoney(loginJson.optDouble("money", 0));
        // The dialog is dismissed before the callback, so the game sees it closed when onSuccess
        // runs.
        dismiss();
        mCallback.onSuccess(1, result);
    }

    /**
     * 玩家关闭对话框.
     */
    private void close() {
        if (mFinished) {
            return;
        }
        mFinished = true;
        mAutoLogin.cancel();
        dismiss();
        mCallback.onFailure(STATUS_CANCEL);
    }

    private static int gameId() {
        // The game id string is parsed on every call. A non-numeric id throws
        // NumberFormatException.
        return Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId());
    }

    /**
     * 找回密码后 ForgetPasswordDialog 通知登录页 (Native=register): 保存的旧密码作废, 不再自动登录或填入.
     */
    class LoginPageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("register".equals(intent.getStringExtra(Constant.NATIVE_INTERFACE))) {
                // The countdown is stopped because it would otherwise submit the old password.
                stopAutoLogin();
                password = "";
                mEtPassword.setText("");
            }
        }
    }

    /**
     * 上次登录的账号延迟自动登录. start 开始 AutoLoginTimer 倒计时, 倒计时结束时它替玩家点登录
     * (或按用户名快速登录); 玩家切换账号, 改用别的登录方式或关闭对话框时 cancel.
     */
    static class AutoLogin {
        /** 自动登录前等待的时间 (毫秒), 玩家可在此期间切换账号. */
        static final long AUTO_LOGIN_DELAY = 3000;

        SPLogin login;
        private CountDownTimer timer;

        AutoLogin(SPLogin login) {
            this.login = login;
        }

        void start(String lastLoginUsername) {
            // Any earlier timer is cancelled first, so at most one countdown runs.
            cancel();
            // The timer ticks every second, but only onFinish acts. With the 3000 ms delay, the
            // request goes out about three seconds after start.
            timer = new AutoLoginTimer(this, AUTO_LOGIN_DELAY, 1000, lastLoginUsername).start();
        }

        void cancel() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * A countdown whose finish performs the auto-login for the username captured at start.
     */
    static class AutoLoginTimer extends CountDownTimer {
        final AutoLogin parent;
        final String lastLoginUsername;

        AutoLoginTimer(AutoLogin parent, long millisInFuture, long countDownInterval, String lastLoginUsername) {
            super(millisInFuture, countDownInterval);
            this.parent = parent;
            this.lastLoginUsername = lastLoginUsername;
        }

        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            // The dialog's password field is read at finish time. The OTHER_LOGIN marker sends a
            // quick login by username with method_name set, which onLoginResult recognises. Any
            // other value runs login() with whatever the input fields hold.
            if (parent.login.password.equals(OTHER_LOGIN)) {
                JSONObject json = new JSONObject();

                try {
                    json.put("method_name", Constant.NATIVE_INTERFACE);
                    json.put("username", lastLoginUsername);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.e(Constant.TAG, "qqwx_quick_login");
                parent.login.mLoginModel.login(json, new ParamsGenerate(parent.login.mContext));
            } else {
                parent.login.login();
            }
        }
    }

    /**
     * 登录对话框在主线程上的事件处理: 图片验证码 (网络线程取图, ShowCaptcha 在主线程显示),
     * 发送验证码后的倒计时 (SendCodeCountDown), 未成年人登录应答 loginData 的防沉迷放行
     * (EnterGameGate 完成登录).
     */
    static class LoginHandler extends Handler implements Callback {
        private static final int MSG_CAPTCHA_FAILED = 1;

        final SPLogin login;
        /** 等待防沉迷放行的登录应答 data. */
        JSONObject loginData;

        LoginHandler(SPLogin login) {
            // The handler is bound to the main looper, so messages and posted runnables touch
            // views on the UI thread even though the OkHttp callbacks below run on another thread.
            super(Looper.getMainLooper());
            this.login = login;
        }

        /**
         * 取一张新的图片验证码 (Cookie 保持验证码会话).
         */
        void loadCaptcha() {
            // The handler itself is the OkHttp callback, so onFailure and onResponse both land in
            // this class.
            OkHttp.getInstance(login.mContext).get(Constant.BASE_URL + Constant.IMG_CODE_URL, this);
        }

        @Override
        public void onFailure(Call call, IOException e) {
            sendEmptyMessage(MSG_CAPTCHA_FAILED);
        }

        @Override
        public void onResponse(Call call, okhttp3.Response response) {
            Bitmap bitmap = null;
            // try-with-resources accepts a null body and skips closing it. A read error leaves
            // bitmap null and is treated like a failed download.
            try (ResponseBody body = response.body()) {
                if (response.isSuccessful() && body != null) {
                    byte[] data = body.bytes();
                    // decodeByteArray returns null for bytes that are not an image, which also
                    // ends in MSG_CAPTCHA_FAILED.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                // The bitmap is shown by a posted Runnable that carries it, rather than by a
                // message.
                post(new ShowCaptcha(this, bitmap));
            } else {
                sendEmptyMessage(MSG_CAPTCHA_FAILED);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CAPTCHA_FAILED) {
                // 取图失败时显示 "点击刷新", 玩家点它重取.
                login.ivCode.setImageBitmap(null);
                login.mTxtRefreshCode.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 验证码已发出: 按钮禁用, 倒计时结束后恢复.
         */
        void startCountDown() {
            login.mBtSendVerificationCode.setEnabled(false);
            // The countdown length is Constant.CHECK_CODE_INSTANCE milliseconds, with one tick per
            // second.
            new SendCodeCountDown(this, Constant.CHECK_CODE_INSTANCE, 1000).start();
        }

        /**
         * 已实名的未成年人: 防沉迷限制生效时只提示, 不能进入; 否则提示游戏时间受限, 确认后进入.
         */
        void checkAntiAddiction(JSONObject data) {
            // The answer is stored before either branch, because EnterGameGate reads it when the
            // player confirms.
            loginData = data;
            // With is_limit set, only the notice is shown and nothing completes the login, so the
            // login dialog stays open.
            if (data.optBoolean("is_limit")) {
                new AlertDialog.Builder(login.mContext)
                        .content("您是未成年人，根据国家防沉迷规定，当前时段无法进入游戏。")
                        .positiveText("我知道了")
                        .build().show();
                return;
            }
            // The gate is handed to the button callback, which calls it once the player taps the
            // enter button.
            final IAdultAnti gate = new EnterGameGate(this);
            new AlertDialog.Builder(login.mContext)
                    .content("您是未成年人，根据国家防沉迷规定，游戏时间受限，请合理安排游戏时间。")
                    .positiveText("进入游戏")
                    .onPositive((dialog, which) -> {
                        dialog.dismiss();
                        gate.isCanEnterGame(true);
                    })
                    .build().show();
        }
    }

    static class EnterGameGate implements IAdultAnti {
        final LoginHandler parent;

        EnterGameGate(LoginHandler parent) {
            this.parent = parent;
        }

        public void isCanEnterGame(boolean isCan) {
            // Completes with the stored loginData as a non-code login, unless the answer itself
            // has is_code_login.
            parent.login.loginComplete(parent.loginData, false);
        }
    }

    /**
     * Runs on the main thread through the handler. It hides the refresh hint and shows the new
     * captcha image.
     */
    static class ShowCaptcha implements Runnable {
        final LoginHandler parent;
        final Bitmap bitmap;

        ShowCaptcha(LoginHandler parent, Bitmap bitmap) {
            this.parent = parent;
            this.bitmap = bitmap;
        }

        public void run() {
            parent.login.mTxtRefreshCode.setVisibility(View.GONE);
            parent.login.ivCode.setImageBitmap(bitmap);
        }
    }

    static class SendCodeCountDown extends CountDownTimer {
        final LoginHandler parent;

        SendCodeCountDown(LoginHandler parent, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.parent = parent;
        }

        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, so 59999 ms displays "59s".
            parent.login.mBtSendVerificationCode.setText(millisUntilFinished / 1000 + "s");
        }

        public void onFinish() {
            parent.login.mBtSendVerificationCode.setEnabled(true);
            // Restores the button label from the btn_validatecode string resource.
            parent.login.mBtSendVerificationCode.setText(parent.login.mContext.getString(XResourceUtil.getStringId(parent.login.mContext, "btn_validatecode")));
        }
    }

    /**
     * 账号未实名的登录应答. 先让玩家实名认证, CertificationResult 在认证成功
     * (且没有防沉迷限制或已满 18 岁) 后才完成登录.
     */
    static class Certification {
        SPLogin login;
        /** 应答的 is_limit: 防沉迷限制生效时, 未成年人认证后也不能进入. */
        boolean isLimited;
        /** 登录应答的 data. */
        JSONObject data;

        Certification(SPLogin login, JSONObject data) {
            this.login = login;
            this.data = data;
            // is_limit is captured from the original answer, since certification itself does not
            // change it here.
            this.isLimited = data.optBoolean("is_limit");
        }

        void askCertification() {
            // 实名页与认证请求代表这个账号, 要用它的会话.
            Constant.sessionId = data.optString("session_id");
            ToastUtils.toastLong(login.mContext, "根据国家防沉迷规定，请先完成实名认证");
            // The outcome of certification arrives through CertificationResult.
            MasterAPI.getInstance().showCertification(new CertificationResult(this));
        }
    }

    static class CertificationResult implements CertificationCallback {
        final Certification parent;

        CertificationResult(Certification parent) {
            this.parent = parent;
        }

        /**
         * Only flag 1 counts as success. Any other flag leaves the dialog open with nothing
         * completed.
         */
        public void onResult(int flag, String msg) {
            if (flag == 1) {
                // Age is taken from MasterAPI after certification, not from the original answer. A
                // limited account certified at 20 proceeds; one certified at 16 does not.
                int age = MasterAPI.getInstance().getAge();
                if (!parent.isLimited || age >= 18) {
                    // Any locally stored AntiAddiction record for the username in the field is
                    // deleted before completing.
                    AntiAddiction antiAddiction = CommonUtil.getAntiAddiction(parent.login.mEtUserName.getText().toString().trim());
                    if (antiAddiction != null) {
                        CommonUtil.getDaoSession().getAntiAddictionDao().deleteInTx(antiAddiction);
                    }

                    // Completes with the original response object, which loginComplete then
                    // reports as verified because it is mCertification.data.
                    parent.login.loginComplete(parent.data, false);
                }
            }
        }
    }
}
