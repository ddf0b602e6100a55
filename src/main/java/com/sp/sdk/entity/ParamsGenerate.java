/*
 * Builds an encrypted request body from a JSON object. The object holds base fields (SDK version,
 * platform, game, channel, package name, and device details once the privacy agreement is stored
 * as accepted) plus caller fields added with put. getHttpParams wraps the object with the uri
 * under "_POST" or "_GET", draws a fresh random iv and AES-encrypts the result with ENCRYPT_KEY.
 * getPrefixURL then appends "1" plus that iv to the base URL, so the two must be called in that
 * order on the same instance.
 */
package com.sp.sdk.entity;

import android.content.Context;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XMD5;
import com.sp.sdk.utils.XPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.SecureRandom;

public class ParamsGenerate {

    // 默认密钥，初始化时由资源文件中的配置覆盖
    public static String ENCRYPT_KEY = "1234567890123456";
    private static final String PREFIX = "1";
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Empty until getHttpParams runs, then replaced on every call; getPrefixURL reads whatever
     * value it holds.
     */
    private String iv = "";

    public static String getEncryptKey() {
        return ENCRYPT_KEY;
    }

    private JSONObject data;

    /**
     * 构造：默认添加基本参数
     */
    public ParamsGenerate(Context context) {
        // Same as passing isJson true, so the request carries json=1.
        initParamsGenerate(context, true);
    }

    /**
     * 构造：判断是否添加json=1
     */
    public ParamsGenerate(Context context, boolean isJson) {
        initParamsGenerate(context, isJson);
    }

    // 添加基本参数
    public void initParamsGenerate(Context context, boolean isJson) {
        // A new object each time, so calling this again drops fields added earlier.
        data = new JSONObject();
        try {
            // Needs MainSDK.init first; before it getSdkBaseConfig returns null, the exception is
            // caught and data stays empty.
            String sdk_version = MainSDK.getSdkBaseConfig().get("SDK_VERSION");
            if (isJson) {
                put("json", "1");
            }
            put("sdk_ver", sdk_version);
            put("platform", "3");
            put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
            put("channel", MasterAPI.getInstance().getGameParams().getReferer());
            // Device fields are added only when the stored agreement flag is true.
            boolean isAgreen = XPreferenceUtil.getPreference(context, Constant.IS_AGREE_LOGIN_SCHEME, false);// 是否同意了隐私协议
            if (isAgreen) {
                put("device_imei", XDeviceManager.getInstance().getImei(context));
                put("device_model", XDevicesUtil.getPhoneModel());
                put("device_os", "Android " + XDevicesUtil.getSysVersion());
                put("device_isp", String.valueOf(XDevicesUtil.getCarrierType(context)));
                put("device_cpuinfo", XDevicesUtil.getCpuName());
                put("device_network", XDevicesUtil.buildNetworkState(context));
            }
            // Added last, so an exception in any earlier step leaves the package name out as well.
            put("app_pack", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /***
     *获取http params
     * @param uri 接口请求uri
     * @param method RequestType.GET 或 RequestType.POST
     * @return  AES加密后的参数串，失败时为空串
     */
    public String getHttpParams(String uri, int method) {
        String params = "";
        try {
            JSONObject dataPost = new JSONObject();
            dataPost.put("uri", uri);
            // For uri "/login" and POST this gives {"uri":"/login","_POST":{...base and caller
            // fields...}}; any method other than POST is sent as "_GET".
            dataPost.put(method == RequestType.POST ? "_POST" : "_GET", data);
            // The random number lies in [0, 2^128), so its hex form varies in length; hashing it
            // gives a fixed 32 hex chars, whose first 16 become the iv.
            String md5_str = XMD5.getMD5(new BigInteger(128, RANDOM).toString(16));// 得到32位MD5
            this.iv = md5_str.substring(0, 16);// 取16位MD5作为iv
            params = AESEncryptor.encrypt(getEncryptKey(), this.iv, dataPost.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns "" when anything fails; the iv may already have been replaced by then.
        return params;
    }

    public String getPrefixURL(String url) {
        String prefixedUrl = "";
        if (url.endsWith("/")) {
            prefixedUrl = url + PREFIX + this.iv;
        } else {
            prefixedUrl = url + "/" + PREFIX + this.iv;
        }
        return prefixedUrl;
    }

    public void put(String key, String value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, int value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, boolean value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, double value) {
        try {
            // org.json rejects NaN and infinite doubles; that exception is caught here and the key
            // is left unset.
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, long value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getHttpParams compares only against POST.
     */
    public class RequestType {
        public static final int GET = 0;
        public static final int POST = 1;
    }
}
