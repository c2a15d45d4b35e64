// Stand-in for greenDAO's Query as the generated DAO code names it; part of the thin layer over
// org.greenrobot:greendao (see AbstractDao). It holds greenDAO's query; b() is forCurrentThread
// and c() is list.
package unnamed;

import java.util.List;

public class Query<T> {
    private final org.greenrobot.greendao.query.Query<T> query;

    Query(org.greenrobot.greendao.query.Query<T> query) {
        this.query = query;
    }

    public Query<T> forCurrentThread() {
        return new Query<T>(query.forCurrentThread());
    }

    public Query<T> b() {
        return forCurrentThread();
    }

    public Query<T> setParameter(int index, Object parameter) {
        query.setParameter(index, parameter);
        return this;
    }

    public List<T> list() {
        return query.list();
    }

    public List<T> c() {
        return list();
    }

    public T unique() {
        return query.unique();
    }
}
