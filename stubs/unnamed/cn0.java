// Stand-in for greenDAO's DaoConfig under the shrunk name the generated DAO code uses; part of the
// thin layer over org.greenrobot:greendao (see AbstractDao). The one kind of it is DaoConfig.
package unnamed;

public abstract class cn0 {
}
