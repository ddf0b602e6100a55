/*
 * Groups asset-config reading, screen height, URL host extraction and the greenDAO account store.
 * initDaoSession opens one process-wide session on sp_sdk.db, and every account and anti-addiction
 * query reuses it. It must run before any of those queries, because they dereference the session
 * directly.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.plugin.utils.CommonUtils;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.AntiAddiction;
import com.sp.sdk.greendao.AccountDao;
import com.sp.sdk.greendao.AntiAddictionDao;
import com.sp.sdk.greendao.DaoMaster;
import com.sp.sdk.greendao.DaoSession;

import java.util.List;
import java.util.Map;

/**
 * 杂项: assets 配置, 账号库 (greenDAO, 数据库 sp_sdk.db), 屏幕尺寸.
 */
public class CommonUtil {
    public static final String DB_NAME = "sp_sdk.db";

    /**
     * Shared by all the static methods; initDaoSession replaces all three together under the class
     * lock.
     */
    private static DaoMaster.DevOpenHelper sOpenHelper;
    private static Context sDbContext;
    private static DaoSession sDaoSession;

    public static int getHeightMetrics(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @return assets 下 .properties 文件的键值; 文件不存在或读不出时返回 null
     */
    public static Map<String, String> getAssetPropConfig(Context context, String fileName) {
        return CommonUtils.getAssetPropConfig(context, fileName);
    }

    /**
     * 打开账号库; 同一个 Application 已打开时沿用.
     */
    public static synchronized void initDaoSession(Context context) {
        // Falls back to the given context when it has no application context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Repeat calls with the same application return at once. A different application closes
        // the old helper and opens a new one.
        if (sDaoSession != null && sDbContext == appContext) {
            return;
        }
        if (sOpenHelper != null) {
            sOpenHelper.close();
        }
        sOpenHelper = new DaoMaster.DevOpenHelper(appContext, DB_NAME);
        sDbContext = appContext;
        sDaoSession = new DaoMaster(sOpenHelper.getWritableDb()).newSession();
    }

    /**
     * @return initDaoSession 打开的会话, 之前为 null
     */
    public static DaoSession getDaoSession() {
        return sDaoSession;
    }

    public static AntiAddiction getAntiAddiction(String username) {
        // greenDAO's unique() returns null when no row matches the user name.
        return sDaoSession.getAntiAddictionDao().queryBuilder()
                .where(AntiAddictionDao.Properties.Username.eq(username))
                .unique();
    }

    public static Account getLoginAccount(String username) {
        return sDaoSession.getAccountDao().queryBuilder()
                .where(AccountDao.Properties.Username.eq(username))
                .unique();
    }

    /**
     * 保存改过的账号 (如清空的密码), 不改动登录时间.
     */
    public static void saveLoginAccount(Account account) {
        sDaoSession.getAccountDao().insertOrReplace(account);
    }

    /**
     * 记下一次登录: 按用户名新建或更新, 登录时间记为现在.
     */
    public static void saveLoginAccount(Context context, String username, String password, int gameId) {
        // Reusing the existing row keeps its id, so insertOrReplace updates that account instead
        // of adding a second row with the same user name.
        Account account = getLoginAccount(username);
        if (account == null) {
            account = new Account();
            account.setUsername(username);
        }
        account.setPassword(password);
        account.setGameId(gameId);
        // getGameAllAccount sorts by this login time, so this call moves the account to the front
        // of that list.
        account.setLoginTime(System.currentTimeMillis());
        sDaoSession.getAccountDao().insertOrReplace(account);
    }

    /**
     * @return 该游戏保存的账号, 最近登录的在前
     */
    public static List<Account> getGameAllAccount(int gameId) {
        // When two accounts have the same login time, the one with the higher id comes first.
        return sDaoSession.getAccountDao().queryBuilder()
                .where(AccountDao.Properties.GameId.eq(gameId))
                .orderDesc(AccountDao.Properties.LoginTime, AccountDao.Properties.Id)
                .list();
    }

    /**
     * @return url 的 "协议://主机" (Cookie 按主机保存); 没有主机时原样返回
     */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // A URL without a scheme or host, such as a relative path like /a/b, is returned
        // unchanged. Otherwise the port, path and query are all dropped, so a URL with port 8080
        // yields only its scheme and host.
        if (TextUtils.isEmpty(uri.getScheme()) || TextUtils.isEmpty(uri.getHost())) {
            return url;
        }
        return uri.getScheme() + "://" + uri.getHost();
    }
}
