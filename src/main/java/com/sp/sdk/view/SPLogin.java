package com.sp.sdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.Response;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 登录对话框: 账号密码登录 (上次的账号自动填入并延迟自动登录), 手机号 + 图片验证码 + 短信验证码登录,
 * 忘记密码入口. 登录应答先过实名 (SPLogin$16) 与防沉迷 (SPLogin$13) 检查, 再经 loginComplete 交给回调;
 * 玩家关闭对话框时回调 onFailure(202).
 * 不得含匿名类或局部类: javac 会把它们命名为 SPLogin$1.. 而与 SPLogin$5/$13/$16 冲突 (lambda 不生成类文件).
 */
public class SPLogin extends BaseDialog {
    /** 回调 onFailure 的状态: 玩家取消登录. */
    private static final int STATUS_CANCEL = 202;
    /** 保存的密码为此值时是第三方登录的账号, 按用户名快速登录. */
    static final String OTHER_LOGIN = "OtherLogin";

    private final Activity mContext;
    private final SPCallback<LoginResult> mCallback;
    private final SPLogin$13 mHandler;
    private final SPLogin$5 mAutoLogin;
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
    private SPLogin$16 mCertification;
    private boolean mFinished;

    public SPLogin(Activity activity, SPCallback<LoginResult> callback) {
        super(activity, false);
        mContext = activity;
        mCallback = callback;
        mHandler = new SPLogin$13(this);
        mAutoLogin = new SPLogin$5(this);
        mLoginModel = new LoginModel(activity);
        mLoginModel.setLoginListener(this::onLoginResult);
    }

    static Context access$100(SPLogin login) {
        return login.mContext;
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
        List<Account> accounts = CommonUtil.getGameAllAccount(gameId());
        if (accounts == null || accounts.isEmpty()) {
            return;
        }
        Account last = accounts.get(0);
        String username = last.getUsername();
        password = last.getPassword() == null ? "" : last.getPassword();
        mEtUserName.setText(username);
        if (!OTHER_LOGIN.equals(password)) {
            mEtPassword.setText(password);
        }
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
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mContext.unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == XResourceUtil.getId(mContext, "btn_login_login")) {
            login();
        } else if (id == XResourceUtil.getId(mContext, "txt_login_forget_password")) {
            stopAutoLogin();
            new ForgetPasswordDialog(mContext).show();
        } else if (id == XResourceUtil.getId(mContext, "txt_login_phone")) {
            showPhoneLogin(true);
        } else if (id == XResourceUtil.getId(mContext, "txt_touser_login")) {
            showPhoneLogin(false);
        } else if (id == XResourceUtil.getId(mContext, "tv_change_account")) {
            stopAutoLogin();
            password = "";
            mEtUserName.setText("");
            mEtPassword.setText("");
        } else if (id == XResourceUtil.getId(mContext, "ivCode") || id == XResourceUtil.getId(mContext, "txt_refresh_code")) {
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
        stopAutoLogin();
        String username = mEtUserName.getText().toString().trim();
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
        mLoginModel.sendPhoneCode(json, this::onCodeSent);
    }

    private void onCodeSent(String code, Response data) {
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
        if (mFinished) {
            return;
        }
        if (response.getStatus() != 0) {
            ToastUtils.toastLong(mContext, response.getMsg());
            return;
        }
        boolean codeLogin = request.has("cellphone");
        if (codeLogin) {
            mSavePassword = null;
        } else if (Constant.NATIVE_INTERFACE.equals(request.optString("method_name"))) {
            mSavePassword = OTHER_LOGIN;
        } else {
            mSavePassword = request.optString("password");
        }
        if (!data.optBoolean("is_real_auth")) {
            mCertification = new SPLogin$16(this, data);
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
        mFinished = true;
        mAutoLogin.cancel();
        boolean isCodeLogin = codeLogin || loginJson.optBoolean("is_code_login");
        String username = loginJson.optString("username");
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
        // 经 SPLogin$16 认证后才完成的登录已实名.
        result.setRealAuth(loginJson.optBoolean("is_real_auth")
                || (mCertification != null && mCertification.data == loginJson));
        result.setCodeLogin(isCodeLogin);
        result.setAge(loginJson.optInt("age"));
        result.setMoney(loginJson.optDouble("money", 0));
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
        return Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId());
    }

    /**
     * 找回密码后 ForgetPasswordDialog 通知登录页 (Native=register): 保存的旧密码作废, 不再自动登录或填入.
     */
    class LoginPageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("register".equals(intent.getStringExtra(Constant.NATIVE_INTERFACE))) {
                stopAutoLogin();
                password = "";
                mEtPassword.setText("");
            }
        }
    }
}
