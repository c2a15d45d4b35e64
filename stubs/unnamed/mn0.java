// Stand-in for greenDAO's QueryBuilder under a shrunk name the app's code uses; part of the thin
// layer over org.greenrobot:greendao (see AbstractDao). a(...) is where and e() is unique; the one
// kind of it is QueryBuilder.
package unnamed;

public interface mn0<T> {
    mn0<T> a(org.greenrobot.greendao.query.WhereCondition condition, org.greenrobot.greendao.query.WhereCondition... more);

    T e();
}
