// Stand-in for greenDAO's AbstractDao as the generated DAO code names it, with the shrunk method
// names that code calls and overrides. Together with the other files of this layer (DaoConfig,
// Property, WhereCondition, Query, QueryBuilder, EntityQuery, Database, DatabaseStatement,
// DatabaseOpenHelper, AbstractDaoMaster, AbstractDaoSession, EntityDao)
// it is a thin layer over org.greenrobot:greendao 3.3.0: every call is handed on to greenDAO.
//
// greenDAO's AbstractDao is held as "engine": it does the work and asks this DAO back for its
// hooks. Each hook has greenDAO's name and the shrunk name; a DAO overrides one of the two and the
// other hands on to it: readEntity = a(Cursor,int), readKey = b(Cursor,int),
// readEntity(Cursor,T,int) = a(Cursor,T,int), bindValues = a(stmt,T), updateKeyAfterInsert =
// a(T,long), getKey = d(T), hasKey = f(T), isEntityUpdateable = g(), attachEntity = a(T).
// Calls: h = load, g(T) = insert, k = update, b(T) = delete, i(T) = refresh, i() = queryBuilder,
// a(Iterable) = deleteInTx.
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

public abstract class AbstractDao<T, K> implements EntityDao<T> {
    final Engine engine;

    /**
     * Unlike greenDAO, where the DAO itself is registered, the session registers the inner Engine,
     * so greenDAO's getDao and getAllDaos hand back engines, not these DAOs.
     */
    public AbstractDao(DaoConfig config, AbstractDaoSession daoSession) {
        engine = new Engine(config.config, daoSession);
    }

    /** greenDAO's DAO, asking this one for the entity's mapping. */
    final class Engine extends org.greenrobot.greendao.AbstractDao<T, K> {
        Engine(org.greenrobot.greendao.internal.DaoConfig config, org.greenrobot.greendao.AbstractDaoSession daoSession) {
            super(config, daoSession);
        }

        @Override
        protected T readEntity(Cursor cursor, int offset) {
            return AbstractDao.this.readEntity(cursor, offset);
        }

        @Override
        protected K readKey(Cursor cursor, int offset) {
            return AbstractDao.this.readKey(cursor, offset);
        }

        @Override
        protected void readEntity(Cursor cursor, T entity, int offset) {
            AbstractDao.this.readEntity(cursor, entity, offset);
        }

        @Override
        protected void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, T entity) {
            AbstractDao.this.bindValues((DatabaseStatement) stmt, entity);
        }

        @Override
        protected void bindValues(SQLiteStatement stmt, T entity) {
            AbstractDao.this.bindValues(stmt, entity);
        }

        @Override
        protected K updateKeyAfterInsert(T entity, long rowId) {
            return AbstractDao.this.updateKeyAfterInsert(entity, rowId);
        }

        @Override
        protected K getKey(T entity) {
            return AbstractDao.this.getKey(entity);
        }

        @Override
        protected boolean hasKey(T entity) {
            return AbstractDao.this.hasKey(entity);
        }

        @Override
        protected boolean isEntityUpdateable() {
            return AbstractDao.this.isEntityUpdateable();
        }

        @Override
        protected void attachEntity(T entity) {
            AbstractDao.this.attachEntity(entity);
        }
    }

    // ---- hooks (a DAO overrides one name of each pair) ----

    public T readEntity(Cursor cursor, int offset) {
        return a(cursor, offset);
    }

    /**
     * In greenDAO readEntity, readKey, both bindValues, updateKeyAfterInsert, getKey, hasKey and
     * isEntityUpdateable are abstract. Here a DAO that overrides neither name of a pair still
     * compiles. It fails with UnsupportedOperationException only when greenDAO first calls that
     * hook.
     */
    public T a(Cursor cursor, int offset) {
        throw new UnsupportedOperationException("readEntity");
    }

    public K readKey(Cursor cursor, int offset) {
        return b(cursor, offset);
    }

    public K b(Cursor cursor, int offset) {
        throw new UnsupportedOperationException("readKey");
    }

    public void readEntity(Cursor cursor, T entity, int offset) {
        a(cursor, entity, offset);
    }

    public void a(Cursor cursor, T entity, int offset) {
        throw new UnsupportedOperationException("readEntity");
    }

    public void bindValues(DatabaseStatement stmt, T entity) {
        a(stmt, entity);
    }

    public void a(DatabaseStatement stmt, T entity) {
        throw new UnsupportedOperationException("bindValues");
    }

    public void bindValues(SQLiteStatement stmt, T entity) {
        a(stmt, entity);
    }

    public void a(SQLiteStatement stmt, T entity) {
        throw new UnsupportedOperationException("bindValues");
    }

    public K updateKeyAfterInsert(T entity, long rowId) {
        return a(entity, rowId);
    }

    public K a(T entity, long rowId) {
        throw new UnsupportedOperationException("updateKeyAfterInsert");
    }

    public K getKey(T entity) {
        return d(entity);
    }

    public K d(T entity) {
        throw new UnsupportedOperationException("getKey");
    }

    public boolean hasKey(T entity) {
        return f(entity);
    }

    public boolean f(T entity) {
        throw new UnsupportedOperationException("hasKey");
    }

    public boolean isEntityUpdateable() {
        return g();
    }

    public boolean g() {
        throw new UnsupportedOperationException("isEntityUpdateable");
    }

    public void attachEntity(T entity) {
        a(entity);
    }

    public void a(T entity) {
    }

    // ---- calls, handed on to greenDAO ----

    public T load(K key) {
        return engine.load(key);
    }

    public T h(K key) {
        return load(key);
    }

    public List<T> loadAll() {
        return engine.loadAll();
    }

    @Override
    public long insert(T entity) {
        return engine.insert(entity);
    }

    public long g(T entity) {
        return insert(entity);
    }

    public long insertOrReplace(T entity) {
        return engine.insertOrReplace(entity);
    }

    @Override
    public void insertInTx(Iterable<T> entities) {
        engine.insertInTx(entities);
    }

    public void update(T entity) {
        engine.update(entity);
    }

    public void k(T entity) {
        update(entity);
    }

    public void updateInTx(Iterable<T> entities) {
        engine.updateInTx(entities);
    }

    public void delete(T entity) {
        engine.delete(entity);
    }

    public void b(T entity) {
        delete(entity);
    }

    public void deleteInTx(Iterable<T> entities) {
        engine.deleteInTx(entities);
    }

    public void a(Iterable<T> entities) {
        deleteInTx(entities);
    }

    public void refresh(T entity) {
        engine.refresh(entity);
    }

    public void i(T entity) {
        refresh(entity);
    }

    public long count() {
        return engine.count();
    }

    public String[] getAllColumns() {
        return engine.getAllColumns();
    }

    public void detachAll() {
        engine.detachAll();
    }

    public QueryBuilder<T> queryBuilder() {
        return new QueryBuilder<T>(engine.queryBuilder());
    }

    public QueryBuilder<T> i() {
        return queryBuilder();
    }
}
