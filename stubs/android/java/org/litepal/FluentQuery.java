// Stand-in for LitePal (org.litepal), written for this project: only the members the app calls.
package org.litepal;

import org.litepal.crud.TableMapper;

import java.util.List;

/** A query built by LitePal.where(...), run by find/findFirst. */
public class FluentQuery {
    private String[] conditions;

    FluentQuery() {
    }

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return TableMapper.query(modelClass, conditions, null, null);
    }

    /** The first matching row by id, or null. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> rows = TableMapper.query(modelClass, conditions, "id", "1");
        return rows.isEmpty() ? null : rows.get(0);
    }
}
