// Stand-in for greenDAO's AbstractDaoSession as the generated DaoSession names it; part of the thin
// layer over org.greenrobot:greendao (see AbstractDao). It is greenDAO's session; clear() empties
// every DAO's identity scope.
package unnamed;

public class AbstractDaoSession extends org.greenrobot.greendao.AbstractDaoSession {

    public AbstractDaoSession(Database db) {
        super(db);
    }

    /**
     * Hands greenDAO the Engine, not this layer's DAO.
     */
    protected <T> void registerDao(Class<T> entityClass, AbstractDao<T, ?> dao) {
        registerDao(entityClass, dao.engine);
    }

    /** Forgets every entity the session's DAOs hold in their identity scopes. */
    public void clear() {
        for (org.greenrobot.greendao.AbstractDao<?, ?> dao : getAllDaos()) {
            dao.detachAll();
        }
    }
}
