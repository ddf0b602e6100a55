package com.sp.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.activity.WebViewActivity;
import com.sp.sdk.logic.Constant;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * assets 读取与 SDK 网页启动.
 */
public class XCommUtil {

    /**
     * 读取 assets 下的文本文件 (UTF-8).
     *
     * @return 文件内容, 文件不存在或读取失败时为 null
     */
    public static String getJson(String assetName, Context context) {
        // try-with-resources closes the stream on failure as well.
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding happens after all bytes are collected, so multi-byte characters split
            // across 4096-byte reads stay intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.d("读取 assets/" + assetName + " 失败: " + e);
            return null;
        }
    }

    /**
     * 打开 SDK 网页 (SPWebviewActivity).
     *
     * @param title           标题, 为空时不显示标题栏
     * @param jsInterfaceName 注入页面的 JS 对象名, 为空时不注入
     * @param loadCache       是否使用网页缓存
     * @param header          JSON, 其字段作为 POST 表单提交; null 时 GET
     * @param isMall          是否商城页面
     */
    public static void startWebViewActivity(Activity activity, String title, String url, String jsInterfaceName,
                                            boolean loadCache, String header, boolean isMall) {
        Intent intent = new Intent(activity, SPWebviewActivity.class);
        intent.putExtra(WebViewActivity.TITLE_TEXT_TAG, title);
        intent.putExtra(WebViewActivity.URL_TAG, url);
        intent.putExtra(WebViewActivity.JAVASCRIPT_INTERFACE_TAG, jsInterfaceName);
        intent.putExtra(WebViewActivity.LOAD_CACHE, loadCache);
        intent.putExtra(WebViewActivity.HEADER, header);
        intent.putExtra(Constant.WEBVIEW_ISMALLS, isMall);
        activity.startActivity(intent);
    }
}
