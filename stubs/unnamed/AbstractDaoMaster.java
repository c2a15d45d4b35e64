// Stand-in for greenDAO's AbstractDaoMaster as the generated DaoMaster names it; part of the thin
// layer over org.greenrobot:greendao (see AbstractDao). Each registered DAO class gets greenDAO's
// DaoConfig, made from the class's TABLENAME and Properties.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDaoMaster {
    public final Database db;
    public final Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap;

    /**
     * schemaVersion is dropped, unlike greenDAO's AbstractDaoMaster, which keeps it for
     * getSchemaVersion().
     */
    public AbstractDaoMaster(Database db, int schemaVersion) {
        this.db = db;
        this.daoConfigMap = new HashMap<Class<? extends AbstractDao<?, ?>>, DaoConfig>();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void registerDaoClass(Class<? extends AbstractDao<?, ?>> daoClass) {
        daoConfigMap.put(daoClass, new DaoConfig(new org.greenrobot.greendao.internal.DaoConfig(db, (Class) daoClass)));
    }
}
