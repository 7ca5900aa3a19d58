// Stand-in for LitePal (org.litepal), written for this project: only the members the app calls.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;

import org.litepal.crud.TableMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point: initialise once with a context, then query the model tables. No litepal.xml is
 * read; a model's table is created on first use. "conditions" are a where clause followed by the
 * values of its ? placeholders, e.g. {@code where("orderId = ? and type = ?", orderId, type)};
 * booleans are stored as 1/0.
 */
public class LitePal {

    public static void initialize(Context context) {
        TableMapper.init(context);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    /** The row with this id, or null. */
    public static <T> T find(Class<T> modelClass, long id) {
        List<T> rows = TableMapper.query(modelClass, new String[]{"id = ?", String.valueOf(id)}, null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** All rows in id order, or only the rows with the given ids. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return TableMapper.query(modelClass, null, "id", null);
        }
        List<T> rows = new ArrayList<>();
        for (long id : ids) {
            T row = find(modelClass, id);
            if (row != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The row with the lowest id, or null. */
    public static <T> T findFirst(Class<T> modelClass) {
        List<T> rows = TableMapper.query(modelClass, null, "id", "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Deletes the row with this id; returns the number of rows deleted. */
    public static int delete(Class<?> modelClass, long id) {
        return TableMapper.deleteAll(modelClass, new String[]{"id = ?", String.valueOf(id)});
    }

    /** Deletes the matching rows (all rows without conditions); returns how many. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return TableMapper.deleteAll(modelClass, conditions);
    }

    /** Sets the given column values on the matching rows (all without conditions); returns how many. */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return TableMapper.updateAll(modelClass, values, conditions);
    }
}
