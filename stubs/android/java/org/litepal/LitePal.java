// Stand-in for LitePal (org.litepal), written for this project: only the members the app calls.
package org.litepal;

import android.content.Context;

import org.litepal.crud.TableMapper;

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

    /** All rows in id order. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        // This stub ignores the ids argument and always returns every row, whereas LitePal returns
        // only the rows with the given ids when any are passed.
        return TableMapper.query(modelClass, null, "id", null);
    }

    /** Deletes the row with this id; returns the number of rows deleted. */
    public static int delete(Class<?> modelClass, long id) {
        return TableMapper.deleteAll(modelClass, new String[]{"id = ?", String.valueOf(id)});
    }

    /** Deletes the matching rows (all rows without conditions); returns how many. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return TableMapper.deleteAll(modelClass, conditions);
    }
}
