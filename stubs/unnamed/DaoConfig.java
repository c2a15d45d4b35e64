// Stand-in for greenDAO's DaoConfig as the generated DAO code names it; part of the thin layer over
// org.greenrobot:greendao (see AbstractDao). It holds greenDAO's (final) DaoConfig; a() is
// clearIdentityScope.
package unnamed;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoConfig {
    final org.greenrobot.greendao.internal.DaoConfig config;

    DaoConfig(org.greenrobot.greendao.internal.DaoConfig config) {
        this.config = config;
    }

    @Override
    public DaoConfig clone() {
        return new DaoConfig(config.clone());
    }

    public void initIdentityScope(IdentityScopeType type) {
        config.initIdentityScope(type);
    }

    public void clearIdentityScope() {
        config.clearIdentityScope();
    }

    public void a() {
        clearIdentityScope();
    }
}
