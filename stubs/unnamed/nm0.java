// Stand-in for greenDAO's AbstractDao under the shrunk name the generated DAO code uses; part of
// the thin layer over org.greenrobot:greendao (see AbstractDao).
package unnamed;

public abstract class nm0<T, K> extends AbstractDao<T, K> {
    public nm0(cn0 config, AbstractDaoSession daoSession) {
        super((DaoConfig) config, daoSession);
    }
}
