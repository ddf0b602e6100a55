/*
 * Finds a working API host by walking an ordered list of encrypted domain entries.
 * getAvailableBaseUrl decrypts the entry at currentIndex with a key from app resources, sends a
 * GET carrying game and optional device parameters, and decrypts the reply to read api_url. A
 * failed request or unparsable reply goes to callBackFail, which advances currentIndex and retries
 * until the list runs out, then reports onFail. The singleton keeps the index, list and callback
 * between attempts, so a fresh search starts at entry 0 only after reset. getJsonArr supplies the
 * list from stored preferences or bundled asset files.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测域名可用性工具类
 */

public class InitSdkUrl{

    /**
     * getInstance is synchronized, so concurrent first calls still create a single object; every
     * caller then shares the search state below.
     */
    private static InitSdkUrl instance;

    /**
     * Position in the domain list of the entry being tried. It only grows during a search and
     * returns to 0 only through reset, so a later search without reset resumes from the last
     * index.
     */
    private int currentIndex;
    private int listLenth;
    private CallBack callBack;
    private String jsonArr;

    private InitSdkUrl() {}

    public static synchronized InitSdkUrl getInstance(){
        if(instance == null){
            instance = new InitSdkUrl();
        }
        return instance;
    }


    /**
     * Re-parses jsonArr and re-reads the dec_domain_key string resource on every attempt, then
     * requests the decrypted entry at currentIndex. A parsed api_url goes to
     * callBack.availableBaseUrl; any failure moves on through callBackFail.
     */
    public void getAvailableBaseUrl(final Activity activity, final String jsonArr, final CallBack callBack) {
        this.callBack = callBack;
        this.jsonArr = jsonArr;
        JSONArray array = null;
        try {
            array = new JSONArray(jsonArr);
            listLenth = array.length();
            String dec_domain_key = activity.getResources().getString(XResourceUtil.getStringId(activity,"dec_domain_key"));
            getDomain(Decrypt(array.getString(currentIndex),dec_domain_key), new OKHttpCallback() {
                @Override
                public void onSuccess(String result, Object obj) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String data = jsonObject.getString("data");
                        String iv = jsonObject.getString("iv");
                        // The reply must carry data and iv fields; both go to AESEncryptor.decrypt
                        // with ParamsGenerate.getEncryptKey(), and the decrypted text must itself
                        // be a JSON object.
                        String decryptedData = (AESEncryptor.decrypt(ParamsGenerate.getEncryptKey(),
                                iv, data));
                        JSONObject jsonData = new JSONObject(decryptedData);
                        // optString yields an empty string when api_url is absent, and that empty
                        // value is still passed to availableBaseUrl rather than being treated as a
                        // failure.
                        String api_url = jsonData.optString("api_url");
                        callBack.availableBaseUrl(api_url);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBackFail(activity, callBack);
                        LogUtil.d(Constant.TAG, "解析域名地址失败: " + e.getMessage());
                    }
                }
                @Override
                public void onFailure(Exception e) {
                    LogUtil.d(Constant.TAG, "获取域名地址失败: " + e.getMessage());
                    callBackFail(activity, callBack);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // The toast is posted through runOnUiThread so it is shown on the main thread even
            // when this method runs from a non-UI thread.
            MainController.getInstance().mGameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.toastShort(MainController.getInstance().mGameActivity.getApplicationContext(), "domain.json文件缺失,请确保该文件存放在assert目录下");
                }
            });
        }
    }

    /**
     * With 3 entries, failures at index 0 and 1 advance to 1 and 2 and retry. A failure at index 2
     * meets 2 >= 3 - 1 and reports onFail.
     */
    private void callBackFail(Activity activity, CallBack callBack) {
        if(currentIndex >= listLenth - 1){
            callBack.onFail("域名地址获取失败");
        }else {
            currentIndex += 1;
            if(currentIndex >= listLenth){
                return;
            }
            // Recurses into getAvailableBaseUrl with the same list and callback, so the next
            // attempt runs the full parse, decrypt and request sequence again.
            getAvailableBaseUrl(activity,jsonArr, callBack);
        }
    }


    /**
     * back chooses the list: true reads the main_services preference with main.json as the
     * fallback, and false reads get_services with domain.json as the fallback.
     */
    public String getJsonArr(boolean back) {
        String jsonmain = (String) XPreferenceUtil.getPreference(MainController.getInstance().mGameActivity, "main_services", "");
        String getServices = (String) XPreferenceUtil.getPreference(MainController.getInstance().mGameActivity, "get_services", "");
        if (back) {
            try {
                // An empty stored string makes the JSONArray constructor throw, so that case falls
                // back through the catch, while a stored "[]" falls back through the length check.
                JSONArray jsonmainServices = new JSONArray(jsonmain);
                if (TextUtils.isEmpty(jsonmain) || jsonmainServices.length()<=0) {
                    Log.d("SPSDK", "assets下的json文件中的main服务域名"+jsonmain);
                    return XCommUtil.getJson("main.json", MainController.getInstance().mGameActivity);
                }else {
                    return jsonmain;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return XCommUtil.getJson("main.json", MainController.getInstance().mGameActivity);
            }
        }
        //获取get域名
        else {
            try {
                JSONArray jsonGetServices = new JSONArray(getServices);
                if (TextUtils.isEmpty(getServices) || jsonGetServices.length()<=0) {
                    Log.d("SPSDK", "获取assets下的json文件中的get服务域名"+jsonmain);
                    return XCommUtil.getJson("domain.json", MainController.getInstance().mGameActivity);
                }else {
                    Log.d("SPSDK", "本地存储的get服务" + getServices);
                    return getServices;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return XCommUtil.getJson("domain.json", MainController.getInstance().mGameActivity);
            }
        }
    }


    public interface CallBack {
        void availableBaseUrl(String url);
        void onFail(String msg);
    }

    private void getDomain(String url, OKHttpCallback callBack) {
        Log.d("SPSDK", "当前请求服务域名" + url);
        OkHttpParams params = new OkHttpParams();
        addParams(params);
        OkHttp.getInstance(MainController.getInstance().mGameActivity).get(url, params, callBack);
    }

    /**
     * platform is always "3", and sdk_ver, game_id, channel and app_pack are always sent. The six
     * device_ fields are added only when the IS_AGREE_LOGIN_SCHEME preference is true.
     */
    private void addParams(OkHttpParams params) {
        params.put("sdk_ver",MainSDK.getSdkBaseConfig().get("SDK_VERSION"));
        params.put("platform","3");
        params.put("game_id",MasterAPI.getInstance().getGameParams().getGameId());
        params.put("channel",MasterAPI.getInstance().getGameParams().getReferer());
        if (XPreferenceUtil.getPreference(MainController.getInstance().mGameActivity,Constant.IS_AGREE_LOGIN_SCHEME,false))
        {
            params.put("device_imei", XDeviceManager.getInstance().getImei(MainController.getInstance().mGameActivity));
            params.put("device_model", XDevicesUtil.getPhoneModel());
            params.put("device_os", "Android "+XDevicesUtil.getSysVersion());
            params.put("device_isp",XDevicesUtil.getCarrierType(MainController.getInstance().mGameActivity)+"");
            params.put("device_cpuinfo", XDevicesUtil.getCpuName());
            params.put("device_network", XDevicesUtil.buildNetworkState(MainController.getInstance().mGameActivity));
        }
        params.put("app_pack", MainController.getInstance().mGameActivity.getPackageName());
    }

    /**
     * Only the index is cleared; listLenth, jsonArr and callBack are overwritten by the next
     * getAvailableBaseUrl call anyway.
     */
    public void reset(){
        currentIndex = 0;
    }

    /**
     * Decodes Base64 content and decrypts it with AES in ECB mode, using the UTF-8 bytes of
     * keyWord as the key, so keyWord must encode to 16, 24 or 32 bytes or init fails. Any failure,
     * including a null keyWord, wrong key or bad padding, returns null instead of throwing.
     */
    public static String Decrypt(String content, String keyWord) {
        if (keyWord == null)
        {
            return null;
        }
        try {
            byte[] keyByty = keyWord.getBytes("utf-8");
            SecretKeySpec secketKeySpec = new SecretKeySpec(keyByty, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secketKeySpec);
            byte[] encryptedBytes = Base64.decodeBase64(content.getBytes());
            try {
                byte[] result = cipher.doFinal(encryptedBytes);
                String desResult = new String(result, "utf-8");
                LogUtil.d("dec  url == "+desResult);
                return desResult;
            } catch (Exception e) {
                Log.e("spsdk","解析aes字符串异常，请检查清单文件配置"+e.toString());
            }
        } catch (Exception e) {
            Log.e("spsdk","解析aes字符串异常"+e.toString());
        }
        return null;
    }

    /**
     * Inverse of Decrypt, using the same transformation and key rule and returning the ciphertext
     * as Base64, so Decrypt(encrypt(s, k), k) gives back s. Any exception, including one from a
     * null argument, makes it return null.
     */
    public static String encrypt(String content, String keyWord ) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] keyByty = keyWord.getBytes("utf-8");
            SecretKeySpec secketKeySpec = new SecretKeySpec(keyByty,"AES");
            cipher.init(Cipher.ENCRYPT_MODE, secketKeySpec);
            byte[] byt = content.getBytes("utf-8");
            byte[] result = cipher.doFinal(byt);
            String base64String = new String(Base64.encodeBase64(result));
            return base64String;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
