/*
 * Holds one DAO per entity for a single unit of work over the shared database. The constructor
 * copies each DAO's config from the master's map, gives the copy the requested identity scope,
 * builds the DAO around it and registers it under its entity class. Callers then reach a DAO
 * either through the getters or through session-wide operations keyed by entity class.
 */
package se.zenrera.falcon.dbase;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig myAccountDbDaoConfig;
    private final DaoConfig loyaltyModelDBDaoConfig;
    private final DaoConfig menuTitleDBDaoConfig;
    private final DaoConfig menuItemDBDaoConfig;

    private final MyAccountDbDao myAccountDbDao;
    private final LoyaltyModelDBDao loyaltyModelDBDao;
    private final MenuTitleDBDao menuTitleDBDao;
    private final MenuItemDBDao menuItemDBDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps this session's identity scope separate from other sessions made from the
        // same master. get returns null, and the call throws, if the DAO class was never
        // registered in DaoMaster.
        myAccountDbDaoConfig = daoConfigMap.get(MyAccountDbDao.class).clone();
        myAccountDbDaoConfig.initIdentityScope(type);

        loyaltyModelDBDaoConfig = daoConfigMap.get(LoyaltyModelDBDao.class).clone();
        loyaltyModelDBDaoConfig.initIdentityScope(type);

        menuTitleDBDaoConfig = daoConfigMap.get(MenuTitleDBDao.class).clone();
        menuTitleDBDaoConfig.initIdentityScope(type);

        menuItemDBDaoConfig = daoConfigMap.get(MenuItemDBDao.class).clone();
        menuItemDBDaoConfig.initIdentityScope(type);

        // Each DAO receives this session, so it runs on the same database and identity scope.
        myAccountDbDao = new MyAccountDbDao(myAccountDbDaoConfig, this);
        loyaltyModelDBDao = new LoyaltyModelDBDao(loyaltyModelDBDaoConfig, this);
        menuTitleDBDao = new MenuTitleDBDao(menuTitleDBDaoConfig, this);
        menuItemDBDao = new MenuItemDBDao(menuItemDBDaoConfig, this);

        // registerDao maps the entity class to its DAO, which is how session-level calls given
        // only an entity find the right table.
        registerDao(MyAccountDb.class, myAccountDbDao);
        registerDao(LoyaltyModelDB.class, loyaltyModelDBDao);
        registerDao(MenuTitleDB.class, menuTitleDBDao);
        registerDao(MenuItemDB.class, menuItemDBDao);
    }

    public MyAccountDbDao getMyAccountDbDao() {
        return myAccountDbDao;
    }

    public LoyaltyModelDBDao getLoyaltyModelDBDao() {
        return loyaltyModelDBDao;
    }

    public MenuTitleDBDao getMenuTitleDBDao() {
        return menuTitleDBDao;
    }

    public MenuItemDBDao getMenuItemDBDao() {
        return menuItemDBDao;
    }

}
