// Stand-in for greenDAO's Property as the generated DAO code names it; part of the thin layer over
// org.greenrobot:greendao (see AbstractDao). a(value) is eq, b(value) is notEq.
package unnamed;

public class Property extends org.greenrobot.greendao.Property {
    public Property(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        super(ordinal, type, name, primaryKey, columnName);
    }

    @Override
    public WhereCondition eq(Object value) {
        return new WhereCondition.Wrapper(super.eq(value));
    }

    @Override
    public WhereCondition notEq(Object value) {
        return new WhereCondition.Wrapper(super.notEq(value));
    }

    @Override
    public WhereCondition like(String value) {
        return new WhereCondition.Wrapper(super.like(value));
    }

    public WhereCondition a(Object value) {
        return eq(value);
    }

    public WhereCondition b(Object value) {
        return notEq(value);
    }
}
