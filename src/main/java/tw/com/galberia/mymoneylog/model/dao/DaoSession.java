/*
 * Opens one unit of work over the database. The constructor builds one DAO per entity type, each
 * from its own clone of the master's config, and registers each DAO under its entity class. The
 * getters hand out those same DAO instances. Every DAO receives this session, so CycleRecordDao
 * can pass it on to loaded entities for resolving relations. Each DAO gets a fresh identity scope,
 * so objects loaded through one session are not shared with another.
 */
package tw.com.galberia.mymoneylog.model.dao;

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

    /**
     * All final and set once in the constructor; the getters never create new DAOs.
     */
    private final BudgetDao budgetDao;
    private final BudgetCustValDao budgetCustValDao;
    private final CustomIconDao customIconDao;
    private final CycleRecordDao cycleRecordDao;
    private final MoneyAcDao moneyAcDao;
    private final MoneyAcRecordDao moneyAcRecordDao;
    private final MtypeDao mtypeDao;
    private final MyConfigDao myConfigDao;
    private final RecordDao recordDao;
    private final RecordPicDao recordPicDao;
    private final RecordPicTempDao recordPicTempDao;
    private final RecordSmallPicDao recordSmallPicDao;
    private final StypeDao stypeDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // For example, BudgetDao gets a copy of its registered config with a fresh identity scope
        // of the requested type, plus a reference to this session.
        budgetDao = new BudgetDao(config(daoConfigMap, BudgetDao.class, type), this);
        budgetCustValDao = new BudgetCustValDao(config(daoConfigMap, BudgetCustValDao.class, type), this);
        customIconDao = new CustomIconDao(config(daoConfigMap, CustomIconDao.class, type), this);
        cycleRecordDao = new CycleRecordDao(config(daoConfigMap, CycleRecordDao.class, type), this);
        moneyAcDao = new MoneyAcDao(config(daoConfigMap, MoneyAcDao.class, type), this);
        moneyAcRecordDao = new MoneyAcRecordDao(config(daoConfigMap, MoneyAcRecordDao.class, type), this);
        mtypeDao = new MtypeDao(config(daoConfigMap, MtypeDao.class, type), this);
        myConfigDao = new MyConfigDao(config(daoConfigMap, MyConfigDao.class, type), this);
        recordDao = new RecordDao(config(daoConfigMap, RecordDao.class, type), this);
        recordPicDao = new RecordPicDao(config(daoConfigMap, RecordPicDao.class, type), this);
        recordPicTempDao = new RecordPicTempDao(config(daoConfigMap, RecordPicTempDao.class, type), this);
        recordSmallPicDao = new RecordSmallPicDao(config(daoConfigMap, RecordSmallPicDao.class, type), this);
        stypeDao = new StypeDao(config(daoConfigMap, StypeDao.class, type), this);

        // Maps each entity class to its DAO, so AbstractDaoSession's entity-level methods such as
        // insert, update and delete can pick the DAO from the object's class.
        registerDao(Budget.class, budgetDao);
        registerDao(BudgetCustVal.class, budgetCustValDao);
        registerDao(CustomIcon.class, customIconDao);
        registerDao(CycleRecord.class, cycleRecordDao);
        registerDao(MoneyAc.class, moneyAcDao);
        registerDao(MoneyAcRecord.class, moneyAcRecordDao);
        registerDao(Mtype.class, mtypeDao);
        registerDao(MyConfig.class, myConfigDao);
        registerDao(Record.class, recordDao);
        registerDao(RecordPic.class, recordPicDao);
        registerDao(RecordPicTemp.class, recordPicTempDao);
        registerDao(RecordSmallPic.class, recordSmallPicDao);
        registerDao(Stype.class, stypeDao);
    }

    /** A copy of the master's config for one DAO, with its own identity scope. */
    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
            Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloning leaves the master's shared config unchanged; the DAO class must have been
        // registered in DaoMaster, or get returns null and clone throws NullPointerException.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        // Creates the cache for the chosen scope type; with None, no cache is created.
        config.initIdentityScope(type);
        return config;
    }

    public BudgetDao getBudgetDao() {
        return budgetDao;
    }

    public BudgetCustValDao getBudgetCustValDao() {
        return budgetCustValDao;
    }

    public CustomIconDao getCustomIconDao() {
        return customIconDao;
    }

    public CycleRecordDao getCycleRecordDao() {
        return cycleRecordDao;
    }

    /**
     * CycleRecord.getMoneyAc loads its related account through this DAO.
     */
    public MoneyAcDao getMoneyAcDao() {
        return moneyAcDao;
    }

    public MoneyAcRecordDao getMoneyAcRecordDao() {
        return moneyAcRecordDao;
    }

    public MtypeDao getMtypeDao() {
        return mtypeDao;
    }

    public MyConfigDao getMyConfigDao() {
        return myConfigDao;
    }

    public RecordDao getRecordDao() {
        return recordDao;
    }

    public RecordPicDao getRecordPicDao() {
        return recordPicDao;
    }

    public RecordPicTempDao getRecordPicTempDao() {
        return recordPicTempDao;
    }

    public RecordSmallPicDao getRecordSmallPicDao() {
        return recordSmallPicDao;
    }

    /**
     * CycleRecord.getStype loads its related row through this DAO.
     */
    public StypeDao getStypeDao() {
        return stypeDao;
    }
}
