// Stand-in for greenDAO's Property under the shrunk name the generated DAO code uses; part of the
// thin layer over org.greenrobot:greendao (see AbstractDao). It is greenDAO's Property, so that
// greenDAO finds the columns in a DAO's Properties class.
package unnamed;

public class tm0 extends org.greenrobot.greendao.Property {
    public tm0(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        super(ordinal, type, name, primaryKey, columnName);
    }
}
