/*
 * Changes the logged-in user's password from a dialog. When MasterAPI reports PHONE_LOGIN, the
 * old-password field is hidden, it is never checked, and it is left out of the request.
 * processLogic also hides and pre-fills that field for an account whose name is the device
 * identifier and whose saved password is the second half of it. onClick checks the fields, then
 * calls LoginModel.modifyPassword. On status 0 it closes and broadcasts a dismiss to the user
 * page.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.Response;
import com.sp.sdk.logic.DefNativeCallback;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseHeadDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordDialog extends BaseHeadDialog  {


    private TextView mTvTitle;
    private Button mBtnModifyPassWord,mBtnCode;
    private EditText mEtOldPassword,mEtPassWord,mEtPsAgain,mEtAnswer,mEtCode;
    private ImageView mIvBack;
    private TextView mTvAnswer;

    private Context mContext;
    /**
     * Visual part of the old-password row, hidden together with the field.
     */
    private View mView_oldPassword;

    public ModifyPasswordDialog(Context context) {
        super(context,true);
        mContext =context;
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_modify_password");
    }

    @Override
    protected void findViewById() {
       
        mIvBack=findViewById(XResourceUtil.getId(getContext(),"iv_back"));
         mTvTitle=findViewById(XResourceUtil.getId(getContext(),"tv_title"));
        mBtnModifyPassWord =findViewById(XResourceUtil.getId(getContext(),"btn_modify_password"));
        mEtPassWord=findViewById(XResourceUtil.getId(getContext(),"et_password"));
        mEtPsAgain =findViewById(XResourceUtil.getId(getContext(),"et_password_again"));
        mEtOldPassword =findViewById(XResourceUtil.getId(getContext(),"et_old_password"));
        mView_oldPassword =findViewById(XResourceUtil.getId(getContext(),"v_old_password"));
        // Phone logins have no old password to enter, so the row is removed before the user sees
        // it.
        if(MasterAPI.getInstance().loginState==MasterAPI.PHONE_LOGIN){
            mView_oldPassword.setVisibility(View.GONE);
            mEtOldPassword.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mBtnModifyPassWord.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        mTvTitle.setText(mContext.getString(XResourceUtil.getStringId(mContext,"txt_modifypwd")));
        // The device identifier doubles as the name of a device-based account.
        String autoLoginName = XDeviceManager.getInstance().getImei(mContext);
        // Saved login for the current user. A missing record leaves autoLoginPwd empty, which
        // keeps the field visible.
        Account account=CommonUtil.getLoginAccount(MasterAPI.getInstance().getUserName());
        String autoLoginPwd = "";
        if(account!=null){
            autoLoginPwd = account.getPassword();
        }
        // Second half of the identifier, e.g. length 14 gives the substring from index 7; empty
        // when the device gives no identifier.
        String imei = TextUtils.isEmpty(autoLoginName) ? "" : autoLoginName.substring(autoLoginName.length()/2);
        if(!TextUtils.isEmpty(autoLoginName)&&!TextUtils.isEmpty(autoLoginPwd)&&MasterAPI.getInstance().getUserName().equals(autoLoginName)&&imei.equals(autoLoginPwd)) {
           mEtOldPassword.setVisibility(View.GONE);
           // The field is filled even though hidden, so the old-password checks in onClick pass
           // with the identifier half.
           mEtOldPassword.setText(imei);
            mView_oldPassword.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (XResourceUtil.getId(getContext(), "iv_back") == v.getId()) {
            dismiss();
        }
        if (XResourceUtil.getId(getContext(), "btn_modify_password") == v.getId()) {
            String oldPassword = mEtOldPassword.getText().toString();
            String password = mEtPassWord.getText().toString();
            String psAgain = mEtPsAgain.getText().toString();
            // Only non-phone logins must supply an old password.
            if(MasterAPI.getInstance().loginState != MasterAPI.PHONE_LOGIN) {
                    if (TextUtils.isEmpty(oldPassword)) {
                        ToastUtils.clientToastLong(mContext, mContext.getString(XResourceUtil.getStringId(mContext, "sp_old_password")));
                        return;
                    }
            }
              if (TextUtils.isEmpty(password)) {
                    ToastUtils.clientToastLong(mContext, mContext.getString(XResourceUtil.getStringId(mContext, "sp_new_password")));
                    return;
                }
                    // Exact match of the new password and its repeat. It is checked after the
                    // non-empty test, so an empty repeat fails here.
                    if (!password.equals(psAgain)) {
                        ToastUtils.clientToastLong(mContext, "两次密码不一致");
                        return;
                    }
            if(MasterAPI.getInstance().loginState != MasterAPI.PHONE_LOGIN) {
                    // Rejects reuse only when an old password is in play. For phone logins
                    // oldPassword is ignored.
                    if (oldPassword.equals(password)) {
                        ToastUtils.clientToastLong(mContext, "新密码不能与旧密码相同");
                        return;
                    }
            }

            // Requires mContext to be an Activity, otherwise the cast throws.
            LoginModel loginModel =new LoginModel((Activity) mContext);
            JSONObject jsonObject=new JSONObject();
            try {
                // The request omits old_password for phone logins, matching the skipped checks
                // above.
                if(MasterAPI.getInstance().loginState != MasterAPI.PHONE_LOGIN) {
                    jsonObject.put("old_password", oldPassword);
                }
                jsonObject.put("password",password);
                loginModel.modifyPassword(jsonObject, new DefNativeCallback<Response>() {
                    @Override
                    public void onResult(String code, Response data) {
                        // On status 0, the dialog closes and broadcasts type=dismiss to the user
                        // page. The server message is shown in either case.
                        if(data.getStatus()==0){
                            dismiss();
                            Intent intent = new Intent();
                            intent.setAction("com.sp.userpage");
                            intent.putExtra("type","dismiss");
                            mContext.sendBroadcast(intent);
                        }
                        ToastUtils.toastLong(mContext,data.getMsg());
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
