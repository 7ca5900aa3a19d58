// Stand-in for LitePal (org.litepal), written for this project: only the members the app calls.
package org.litepal;

import org.litepal.crud.TableMapper;

import java.util.List;

/** A query built by LitePal.where(...), optionally ordered and limited, run by find/findFirst. */
public class FluentQuery {
    private String[] conditions;
    private String orderBy;
    private String limit;

    FluentQuery() {
    }

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    /** SQL order, e.g. "id desc". */
    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        this.limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return TableMapper.query(modelClass, conditions, orderBy, limit);
    }

    /** The first matching row (by the given order, else by id), or null. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> rows = TableMapper.query(modelClass, conditions, orderBy != null ? orderBy : "id", "1");
        return rows.isEmpty() ? null : rows.get(0);
    }
}
