// Stand-in for greenDAO's AbstractDao as some of the app's code names it (the DAO's insert calls);
// part of the thin layer over org.greenrobot:greendao (see AbstractDao).
package unnamed;

public interface EntityDao<T> {
    long insert(T entity);

    void insertInTx(Iterable<T> entities);
}
