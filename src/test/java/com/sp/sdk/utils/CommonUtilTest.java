/*
 * Checks the saved-account store behind CommonUtil. saveLoginAccount keeps one row per username,
 * getGameAllAccount lists one game's accounts newest first, and getLoginAccount finds an account
 * by name. openStore opens the DAO session and empties the account and anti-addiction tables
 * before each test, so counts start from zero. The test replays in turn how a login, a password
 * reset and a bulk re-save use the store.
 */
package com.sp.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.text.TextUtils;

import com.sp.sdk.entity.Account;
import com.sp.sdk.greendao.AccountDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void openStore() {
        CommonUtil.initDaoSession(context);
        CommonUtil.getDaoSession().getAccountDao().deleteAll();
        CommonUtil.getDaoSession().getAntiAddictionDao().deleteAll();
    }

    /**
     * Maps accounts to their usernames, keeping list order, so order can be compared as a plain
     * list.
     */
    private static List<String> names(List<Account> accounts) {
        List<String> names = new ArrayList<>();
        for (Account account : accounts) {
            names.add(account.getUsername());
        }
        return names;
    }

    @Test
    public void loginsAreKeptOnePerUsernameAndListedMostRecentFirstPerGame() throws Exception {
        // MainController after a login: saveLoginAccount(ctx, username, password, game_id)
        CommonUtil.saveLoginAccount(context, "alice", "p1", 7);
        // The short sleeps give later saves a later time than earlier ones, so their order is
        // unambiguous.
        Thread.sleep(5);
        CommonUtil.saveLoginAccount(context, "bob", "p2", 7);
        CommonUtil.saveLoginAccount(context, "carol", "p3", 8);
        Thread.sleep(5);
        // Saving alice again replaces her row instead of adding one: three rows remain and her
        // password becomes p4.
        CommonUtil.saveLoginAccount(context, "alice", "p4", 7);

        AccountDao dao = CommonUtil.getDaoSession().getAccountDao();
        dao.detachAll(); // read back from the database, not the session cache
        assertEquals(3, dao.count());
        // Game 7 lists alice before bob because alice's second save is the latest; carol belongs
        // to game 8 and is left out.
        assertEquals(List.of("alice", "bob"), names(CommonUtil.getGameAllAccount(7)));
        assertEquals("p4", CommonUtil.getLoginAccount("alice").getPassword());
        // An unknown username yields null rather than an exception.
        assertNull(CommonUtil.getLoginAccount("dave"));

        // ForgetPasswordDialog: the reset account's saved password is cleared
        Account bob = CommonUtil.getLoginAccount("bob");
        bob.setPassword("");
        CommonUtil.saveLoginAccount(bob);
        // MainController (status 8): empty passwords are filled, the game's accounts stored in one go
        List<Account> all = CommonUtil.getGameAllAccount(7);
        for (Account account : all) {
            if (TextUtils.isEmpty(account.getPassword())) {
                account.setPassword("enc");
            }
        }
        // insertOrReplaceInTx writes all rows in one transaction, replacing existing ones, so the
        // count stays 3 and the listing order is unchanged.
        CommonUtil.getDaoSession().getAccountDao().insertOrReplaceInTx(all);

        dao.detachAll();
        assertEquals("enc", CommonUtil.getLoginAccount("bob").getPassword());
        assertEquals(List.of("alice", "bob"), names(CommonUtil.getGameAllAccount(7)));
        assertEquals(3, dao.count());
    }
}
