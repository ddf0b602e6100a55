/*
 * Builds one greenDAO session over a database. It clones the shared per-table configs and gives
 * each clone an identity scope of the requested type. It then creates the Account and
 * AntiAddiction DAOs and registers each under its entity class, so the base session's generic
 * entity methods reach the right DAO. The config map must hold entries for both DAO classes.
 */
package com.sp.sdk.greendao;

import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.AntiAddiction;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * greenDAO 生成式 DaoSession: 持有各表的 DAO.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig accountDaoConfig;
    private final DaoConfig antiAddictionDaoConfig;

    private final AccountDao accountDao;
    private final AntiAddictionDao antiAddictionDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache apart from other sessions built from the
        // same config map.
        accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
        accountDaoConfig.initIdentityScope(type);

        antiAddictionDaoConfig = daoConfigMap.get(AntiAddictionDao.class).clone();
        antiAddictionDaoConfig.initIdentityScope(type);

        accountDao = new AccountDao(accountDaoConfig, this);
        antiAddictionDao = new AntiAddictionDao(antiAddictionDaoConfig, this);

        registerDao(Account.class, accountDao);
        registerDao(AntiAddiction.class, antiAddictionDao);
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }

    public AntiAddictionDao getAntiAddictionDao() {
        return antiAddictionDao;
    }
}
