// Stand-in for greenDAO's QueryBuilder as the generated DAO code names it; part of the thin layer
// over org.greenrobot:greendao (see AbstractDao). It holds greenDAO's builder: a(...) is where,
// b(sql) is orderRaw, a() is build, d() is list, e() is unique, f() is uniqueOrThrow.
package unnamed;

import java.util.List;

public class QueryBuilder<T> implements EntityQuery<T> {
    private final org.greenrobot.greendao.query.QueryBuilder<T> builder;

    QueryBuilder(org.greenrobot.greendao.query.QueryBuilder<T> builder) {
        this.builder = builder;
    }

    @Override
    public QueryBuilder<T> where(org.greenrobot.greendao.query.WhereCondition condition, org.greenrobot.greendao.query.WhereCondition... more) {
        builder.where(condition, more);
        return this;
    }

    public QueryBuilder<T> a(org.greenrobot.greendao.query.WhereCondition condition, org.greenrobot.greendao.query.WhereCondition... more) {
        return where(condition, more);
    }

    public QueryBuilder<T> whereOr(org.greenrobot.greendao.query.WhereCondition first, org.greenrobot.greendao.query.WhereCondition second,
                                   org.greenrobot.greendao.query.WhereCondition... more) {
        builder.whereOr(first, second, more);
        return this;
    }

    public QueryBuilder<T> orderAsc(org.greenrobot.greendao.Property... properties) {
        builder.orderAsc(properties);
        return this;
    }

    public QueryBuilder<T> orderRaw(String rawOrder) {
        builder.orderRaw(rawOrder);
        return this;
    }

    public QueryBuilder<T> b(String rawOrder) {
        return orderRaw(rawOrder);
    }

    public Query<T> build() {
        return new Query<T>(builder.build());
    }

    public Query<T> a() {
        return build();
    }

    public List<T> list() {
        return builder.list();
    }

    public List<T> d() {
        return list();
    }

    @Override
    public T unique() {
        return builder.unique();
    }

    public T e() {
        return unique();
    }

    public T uniqueOrThrow() {
        return builder.uniqueOrThrow();
    }

    public T f() {
        return uniqueOrThrow();
    }

    public long count() {
        return builder.count();
    }
}
