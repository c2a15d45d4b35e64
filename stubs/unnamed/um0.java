// Stand-in for greenDAO's Database under the shrunk name the generated DAO code uses; part of the
// thin layer over org.greenrobot:greendao (see AbstractDao). a(sql) is execSQL.
package unnamed;

public interface um0 {
    void a(String sql);
}
