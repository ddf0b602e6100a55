/*
 * Runs a three-step password reset in a dialog: fetch a captcha image, check the captcha with the
 * account name, have a verification code sent, then submit that code with a new password.
 * processLogic builds a Handler on the thread that calls it and loads the first image. The OkHttp
 * callbacks never touch views; they post SUCCESS or FALL messages to that Handler, which shows
 * either the image or a tap-to-retry text. onClick sends step "0", and only when the server
 * returns status 0 does getCode send step "1" and start a 60 second lock on the code button. The
 * reset button sends step "2".
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.ParamsGenerate;
import okhttp3.Call;
import com.sp.sdk.http.OkHttp;
import okhttp3.Response;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.DefNativeCallback;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordDialog extends BaseDialog {


    private EditText mEtUserName;
    private EditText mEtPassWord;
    private EditText mEtPsAgain;
    private EditText mEtAnswer;
    private EditText mEtCode;
    private TextView mTvTitle;
    private TextView mTvContactService;
    private Button mBtnForgetPassword;
    private ImageView mIvBack;
    private ImageView mImAnswer;
    private TextView mTvAnswer;

    private TextView mBtnCode;

    /**
     * Set by the code button click and read again by getCode, so getCode relies on onClick having
     * stored it first.
     */
    private String username;

    private String captcha;

    /**
     * Message codes sent from the image request callbacks to mHandler: SUCCESS carries the raw
     * image bytes in obj, and FALL carries no payload.
     */
    private final static int SUCCESS =1;

    private final static int FALL =2;

    private Handler mHandler;

    private Context mContext;

    private LoginModel model;
    /**
     * The context is cast to Activity for LoginModel, so passing any other Context throws
     * ClassCastException here.
     */
    public ForgetPasswordDialog(Context context) {
        super(context,true);
        this.mContext =context;
        model = new LoginModel((Activity) context);
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_forget_password");
    }

    @Override
    protected void findViewById() {
        mEtUserName =findViewById(XResourceUtil.getId(getContext(),"et_account"));
        mEtAnswer =findViewById(XResourceUtil.getId(getContext(),"et_answer"));
        mEtCode =findViewById(XResourceUtil.getId(getContext(),"et_code"));
        mEtPassWord =findViewById(XResourceUtil.getId(getContext(),"et_password"));
        mEtPsAgain =findViewById(XResourceUtil.getId(getContext(),"et_password_again"));
        mImAnswer =findViewById(XResourceUtil.getId(getContext(),"img_answer"));
        mTvAnswer =findViewById(XResourceUtil.getId(getContext(),"tv_answer"));
        mTvTitle =findViewById(XResourceUtil.getId(getContext(),"tv_title"));
        mTvContactService =findViewById(XResourceUtil.getId(getContext(),"tv_contact_service"));
        mBtnCode =findViewById(XResourceUtil.getId(getContext(),"btn_code"));
        mBtnForgetPassword =findViewById(XResourceUtil.getId(getContext(),"btn_forget_password"));
        mIvBack=findViewById(XResourceUtil.getId(getContext(),"iv_back"));
        mTvTitle.setText(mContext.getString(XResourceUtil.getStringId(mContext,"sp_forget_password")));
    }



    @Override
    protected void setListener() {
        mImAnswer.setOnClickListener(this);
        mBtnCode.setOnClickListener(this);
        mBtnForgetPassword.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mTvAnswer.setOnClickListener(this);
        mImAnswer.setOnClickListener(this);
        mTvContactService.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        // Created with no Looper argument, so it binds to the calling thread's Looper, and the
        // network callbacks reach the views only through it.
        mHandler =new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case SUCCESS:
                        // Decodes the whole byte array. Success shows the image and hides the
                        // fallback text, and FALL reverses the two visibilities.
                        byte[] data =(byte[]) msg.obj;
                        Bitmap bitmap =BitmapFactory.decodeByteArray(data,0,data.length);
                        mImAnswer.setImageBitmap(bitmap);
                        mImAnswer.setVisibility(View.VISIBLE);
                        mTvAnswer.setVisibility(View.GONE);
                        break;

                    case FALL:
                        mTvAnswer.setVisibility(View.VISIBLE);
                        mImAnswer.setVisibility(View.GONE);
                        break;
                        default:
                            break;
                }
            }
        };
        // Must come after mHandler is assigned, because both image callbacks post to mHandler.
        getImage();
    }

    /**
     * Asynchronous GET for a new captcha image. Every outcome ends as exactly one SUCCESS or FALL
     * message.
     */
    private void getImage() {
        OkHttp okHttp =OkHttp.getInstance(mContext);
        okHttp.get(Constant.BASE_URL+Constant.IMG_CODE_URL,new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message =mHandler.obtainMessage();
                message.what =FALL;
                mHandler.sendMessage(message);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()){
                    try {
                        byte[] data=response.body().bytes();
                        Message message =mHandler.obtainMessage();
                        message.obj=data;
                        message.what=SUCCESS;
                        mHandler.sendMessage(message);
                        // Returns early so that a good image is not followed by the FALL message
                        // below.
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on a non-2xx response or when reading the body throws, so the user gets
                // the text that lets them reload.
                mHandler.sendEmptyMessage(FALL);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==XResourceUtil.getId(getContext(),"iv_back")){
            dismiss();
        }else if (view.getId()== XResourceUtil.getId(getContext(),"btn_code")){
            // Step "0": both the account and the captcha answer must be non-empty before the
            // server checks the captcha.
            username =mEtUserName.getText().toString();
            captcha =mEtAnswer.getText().toString();
            if (TextUtils.isEmpty(username)){
                ToastUtils.clientToastShort(mContext,"请输入您的账号");
                return;
            }
            if (TextUtils.isEmpty(captcha)){
                ToastUtils.clientToastShort(mContext,"您还没输入图片中的答案");
                return;
            }
            JSONObject jsonObject =new JSONObject();
            try {
                jsonObject.put("captcha",captcha);
                jsonObject.put("username",username);
                jsonObject.put("step","0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            model.getCode2(jsonObject, new DefNativeCallback<com.sp.sdk.entity.Response>() {
                @Override
                public void onResult(String code, com.sp.sdk.entity.Response data) {
                    if (data.getStatus()==0){
                        // Requests the verification code only after the captcha step returns
                        // status 0. Any other status loads a fresh image and shows the server
                        // message.
                        getCode();
                    }else {
                        getImage();
                       ToastUtils.toastLong(mContext,data.getMsg());
                    }
                }
            });
        }else if (view.getId()==XResourceUtil.getId(getContext(),"btn_forget_password")){
            // Step "2": the username is read again here, so an account edited after the code
            // request is the one submitted.
            String code =mEtCode.getText().toString();
            String newPassword =mEtPassWord.getText().toString();
            String psAgain =mEtPsAgain.getText().toString();
            username =mEtUserName.getText().toString();

            if (TextUtils.isEmpty(username)){
                ToastUtils.clientToastShort(mContext,"请输入您的账号");
                return;
            }
            if (TextUtils.isEmpty(code)){
                ToastUtils.clientToastShort(mContext,"请输入验证码");
                return;
            }

            // Compares the two password fields exactly. Two empty fields count as equal and pass
            // this check.
            if (!newPassword.equals(psAgain)) {
                ToastUtils.clientToastLong(mContext,"两次密码不一致");
                return;
            }

            JSONObject jsonObject =new JSONObject();
            try {
                jsonObject.put("username", username);
                jsonObject.put("step","2");
                jsonObject.put("code",code);
                jsonObject.put("password",newPassword);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            model.getPassword(jsonObject, new ParamsGenerate(mContext), new DefNativeCallback<com.sp.sdk.entity.Response>() {
                @Override
                public void onResult(String code, com.sp.sdk.entity.Response data) {
                    // On status 0, any saved login for this account has its stored password
                    // blanked, and a broadcast with extra Native=register goes to the login page.
                    // The dialog closes even if no saved account is found.
                    if (data.getStatus()==0){
                        ToastUtils.clientToastShort(mContext,"密码修改成功");
                        Account account =CommonUtil.getLoginAccount(username);
                        if (account!=null) {
                            account.setPassword("");
                            CommonUtil.saveLoginAccount(account);
                            Intent intent = new Intent();
                            intent.setAction("com.sp.loginpage");
                            intent.putExtra("Native", "register");
                            getContext().sendBroadcast(intent);
                        }
                        dismiss();
                    }
                    // Runs on every result, so the server message also shows after a successful
                    // reset.
                    ToastUtils.toastLong(mContext,data.getMsg());

                }
            });
        }else if (view.getId()==XResourceUtil.getId(getContext(),"img_answer")){
            // Tapping the image or the fallback text fetches a new captcha.
            getImage();
        }else if (view.getId()==XResourceUtil.getId(getContext(),"tv_answer")){
            getImage();
        }else if (view.getId()==XResourceUtil.getId(getContext(),"tv_contact_service")){
            new CustomerDialog(mContext,false).show();
        }
    }

    /**
     * Step "1": asks the server to send a code to the account stored in username. The button is
     * disabled before the request, so repeated taps cannot send again.
     */
    private void getCode() {
        if (mBtnCode.isEnabled()){
            mBtnCode.setEnabled(false);
        }
        JSONObject jsonObject =new JSONObject();
        try {
            jsonObject.put("username",username);
            jsonObject.put("step","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        model.getCode2(jsonObject, new DefNativeCallback<com.sp.sdk.entity.Response>() {
            @Override
            public void onResult(String code, com.sp.sdk.entity.Response data) {
                if (data.getStatus()==0){
                    ToastUtils.clientToastShort(mContext,"验证码发送成功，请注意查收");

                    // Counts down 60000 ms in 1000 ms ticks, then re-enables the button and
                    // restores its label.
                    new CountDownTimer(60 * 1000,1000){
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Integer division truncates, so 59400 ms left shows "59s".
                            mBtnCode.setText(millisUntilFinished/1000+"s");
                        }

                        @Override
                        public void onFinish() {
                            mBtnCode.setEnabled(true);
                            mBtnCode.setText(getContext().getString(XResourceUtil.getStringId(getContext(),"btn_validatecode")));
                        }
                    }.start();
                }else {
                    // On failure, the image is reloaded and the button unlocked at once, with no
                    // countdown.
                    getImage();
                    mBtnCode.setEnabled(true);
                    ToastUtils.toastLong(mContext,data.getMsg());
                }
            }
        });
    }
}
