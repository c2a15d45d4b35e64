// Stand-in for greenDAO's DatabaseStatement as the generated DAO code names it; part of the thin
// layer over org.greenrobot:greendao (see AbstractDao). Every call goes to greenDAO's statement;
// b() is clearBindings and a(index, value) binds.
package unnamed;

public class DatabaseStatement implements org.greenrobot.greendao.database.DatabaseStatement {
    private final org.greenrobot.greendao.database.DatabaseStatement statement;

    public DatabaseStatement(org.greenrobot.greendao.database.DatabaseStatement statement) {
        this.statement = statement;
    }

    public void b() {
        clearBindings();
    }

    public void a(int index, long value) {
        bindLong(index, value);
    }

    public void a(int index, String value) {
        bindString(index, value);
    }

    public void a(int index, double value) {
        bindDouble(index, value);
    }

    @Override
    public void execute() {
        statement.execute();
    }

    @Override
    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    @Override
    public void bindNull(int index) {
        statement.bindNull(index);
    }

    @Override
    public long executeInsert() {
        return statement.executeInsert();
    }

    @Override
    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        statement.bindBlob(index, value);
    }

    @Override
    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    @Override
    public void clearBindings() {
        statement.clearBindings();
    }

    @Override
    public void bindDouble(int index, double value) {
        statement.bindDouble(index, value);
    }

    @Override
    public void close() {
        statement.close();
    }

    @Override
    public Object getRawStatement() {
        return statement.getRawStatement();
    }
}
