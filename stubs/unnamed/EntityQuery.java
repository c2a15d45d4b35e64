// Stand-in for greenDAO's QueryBuilder as some of the app's code names it; part of the thin layer
// over org.greenrobot:greendao (see AbstractDao). The one kind of it is QueryBuilder.
package unnamed;

public interface EntityQuery<T> {
    EntityQuery<T> where(org.greenrobot.greendao.query.WhereCondition condition, org.greenrobot.greendao.query.WhereCondition... more);

    T unique();
}
