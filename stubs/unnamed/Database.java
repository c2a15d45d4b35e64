// Stand-in for greenDAO's Database as the generated DAO code names it; part of the thin layer over
// org.greenrobot:greendao (see AbstractDao). Every call goes to greenDAO's database; a(sql) is
// execSQL.
package unnamed;

import android.database.Cursor;
import android.database.SQLException;

public class Database implements org.greenrobot.greendao.database.Database {
    private final org.greenrobot.greendao.database.Database database;

    public Database(org.greenrobot.greendao.database.Database database) {
        this.database = database;
    }

    public void a(String sql) {
        execSQL(sql);
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    @Override
    public void execSQL(String sql) throws SQLException {
        database.execSQL(sql);
    }

    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public boolean inTransaction() {
        return database.inTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        database.execSQL(sql, bindArgs);
    }

    @Override
    public DatabaseStatement compileStatement(String sql) {
        return new DatabaseStatement(database.compileStatement(sql));
    }

    @Override
    public boolean isDbLockedByCurrentThread() {
        return database.isDbLockedByCurrentThread();
    }

    @Override
    public boolean isOpen() {
        return database.isOpen();
    }

    @Override
    public void close() {
        database.close();
    }

    @Override
    public Object getRawDatabase() {
        return database.getRawDatabase();
    }
}
