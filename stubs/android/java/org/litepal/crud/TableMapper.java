// Stand-in for LitePal (org.litepal), written for this project: only the members the app calls.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.litepal.annotation.Column;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in's storage engine (not a LitePal class): one SQLite file, a table per model class
 * named after the class, one column per stored field, created lazily on first use. Values are
 * always bound as statement arguments.
 */
public final class TableMapper {
    private static final String DB_NAME = "litepal.db";
    private static final Set<Class<?>> SUPPORTED = new HashSet<>(Arrays.<Class<?>>asList(
            String.class, int.class, Integer.class, long.class, Long.class, short.class, Short.class,
            boolean.class, Boolean.class, double.class, Double.class, float.class, Float.class));

    private static Context appContext;
    private static SQLiteDatabase db;
    private static final Set<Class<?>> created = new HashSet<>();
    private static final Map<Class<?>, Model> models = new HashMap<>();

    private TableMapper() {
    }

    /** Fields of one model class: the stored columns and the optional "id" field. */
    private static final class Model {
        final String table;
        final List<Field> columns = new ArrayList<>();
        Field idField;

        Model(Class<?> type) {
            table = type.getSimpleName();
            for (Class<?> c = type; c != null && c != LitePalSupport.class && c != Object.class;
                 c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    Column col = f.getAnnotation(Column.class);
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || (col != null && col.ignore()) || !SUPPORTED.contains(f.getType())) {
                        continue;
                    }
                    f.setAccessible(true);
                    if (f.getName().equalsIgnoreCase("id")) {
                        if (idField == null && f.getType() != String.class) {
                            idField = f;
                        }
                    } else {
                        columns.add(f);
                    }
                }
            }
        }
    }

    /** Remembers the application context; a later call (e.g. a new test) starts afresh. */
    public static synchronized void init(Context context) {
        if (db != null) {
            db.close();
            db = null;
        }
        created.clear();
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    private static synchronized Model model(Class<?> type) {
        Model m = models.get(type);
        if (m == null) {
            m = new Model(type);
            models.put(type, m);
        }
        return m;
    }

    /** The database, with the table for {@code type} created or completed. */
    private static synchronized SQLiteDatabase db(Class<?> type) {
        if (appContext == null) {
            throw new IllegalStateException("LitePal.initialize(context) was not called");
        }
        if (db == null) {
            db = appContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        if (created.add(type)) {
            createTable(model(type));
        }
        return db;
    }

    private static String q(String name) {
        return '"' + name + '"';
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    private static String columnDef(Field f, boolean withUnique) {
        StringBuilder sb = new StringBuilder(q(f.getName())).append(' ').append(sqlType(f.getType()));
        Column col = f.getAnnotation(Column.class);
        if (col != null) {
            if (!col.nullable()) {
                sb.append(" NOT NULL");
            }
            if (col.unique() && withUnique) {
                sb.append(" UNIQUE");
            }
            if (!col.defaultValue().isEmpty()) {
                sb.append(" DEFAULT ").append(col.defaultValue());
            }
        }
        return sb.toString();
    }

    private static void createTable(Model m) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(m.table))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : m.columns) {
            sql.append(", ").append(columnDef(f, true));
        }
        db.execSQL(sql.append(')').toString());
        // A table from an older model version gets the missing columns added.
        Set<String> existing = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + q(m.table) + ")", null)) {
            int nameIdx = c.getColumnIndex("name");
            while (c.moveToNext()) {
                existing.add(c.getString(nameIdx).toLowerCase());
            }
        }
        for (Field f : m.columns) {
            if (!existing.contains(f.getName().toLowerCase())) {
                db.execSQL("ALTER TABLE " + q(m.table) + " ADD COLUMN " + columnDef(f, false));
            }
        }
    }

    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object o, Object v) {
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void bind(SQLiteStatement st, int index, Object v) {
        if (v == null) {
            st.bindNull(index);
        } else if (v instanceof Boolean) {
            st.bindLong(index, (Boolean) v ? 1 : 0);
        } else if (v instanceof Double || v instanceof Float) {
            st.bindDouble(index, ((Number) v).doubleValue());
        } else if (v instanceof Number) {
            st.bindLong(index, ((Number) v).longValue());
        } else {
            st.bindString(index, v.toString());
        }
    }

    /** Puts {@code rowId} into the object and into its "id" field if it has one. */
    static void setId(LitePalSupport o, long rowId) {
        o.baseObjId = rowId;
        Field idField = model(o.getClass()).idField;
        if (idField == null) {
            return;
        }
        Class<?> t = idField.getType();
        if (t == long.class || t == Long.class) {
            set(idField, o, rowId);
        } else if (t == int.class || t == Integer.class) {
            set(idField, o, (int) rowId);
        } else if (t == short.class || t == Short.class) {
            set(idField, o, (short) rowId);
        }
    }

    /** Inserts a new row with every stored field; returns the row id, or -1 on failure. */
    static long insert(LitePalSupport o) {
        Model m = model(o.getClass());
        SQLiteDatabase d = db(o.getClass());
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (Field f : m.columns) {
            names.append(names.length() == 0 ? "" : ", ").append(q(f.getName()));
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        String sql = m.columns.isEmpty()
                ? "INSERT INTO " + q(m.table) + " DEFAULT VALUES"
                : "INSERT INTO " + q(m.table) + " (" + names + ") VALUES (" + marks + ")";
        SQLiteStatement st = d.compileStatement(sql);
        try {
            for (int i = 0; i < m.columns.size(); i++) {
                bind(st, i + 1, get(m.columns.get(i), o));
            }
            long rowId = st.executeInsert();
            if (rowId > 0) {
                setId(o, rowId);
            }
            return rowId;
        } finally {
            st.close();
        }
    }

    /** Writes the object's fields into row {@code id}; skipDefaults leaves out null and primitive 0/false. */
    static int update(LitePalSupport o, long id, boolean skipDefaults) {
        Model m = model(o.getClass());
        SQLiteDatabase d = db(o.getClass());
        List<Field> fields = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Field f : m.columns) {
            Object v = get(f, o);
            boolean isDefault = v == null || f.getType().isPrimitive() && (Boolean.FALSE.equals(v)
                    || v instanceof Number && ((Number) v).doubleValue() == 0);
            if (skipDefaults && isDefault) {
                continue;
            }
            fields.add(f);
            values.add(v);
        }
        if (fields.isEmpty()) {
            return 0;
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(q(m.table)).append(" SET ");
        for (int i = 0; i < fields.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(q(fields.get(i).getName())).append(" = ?");
        }
        sql.append(" WHERE id = ?");
        SQLiteStatement st = d.compileStatement(sql.toString());
        try {
            for (int i = 0; i < values.size(); i++) {
                bind(st, i + 1, values.get(i));
            }
            st.bindLong(values.size() + 1, id);
            return st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }

    static int delete(Class<?> type, long id) {
        return db(type).delete(q(model(type).table), "id = ?", new String[]{String.valueOf(id)});
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2
                ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** Rows of {@code type} matching {@code conditions} (clause, then its ? arguments). */
    public static <T> List<T> query(Class<T> type, String[] conditions, String orderBy, String limit) {
        Model m = model(type);
        List<T> result = new ArrayList<>();
        try (Cursor c = db(type).query(q(m.table), null, clause(conditions), args(conditions),
                null, null, orderBy, limit)) {
            int idIdx = c.getColumnIndex("id");
            while (c.moveToNext()) {
                T row = newInstance(type);
                for (Field f : m.columns) {
                    int idx = c.getColumnIndex(f.getName());
                    if (idx >= 0 && !c.isNull(idx)) {
                        set(f, row, read(c, idx, f.getType()));
                    } else if (idx >= 0 && !f.getType().isPrimitive()) {
                        set(f, row, null);
                    }
                }
                setId((LitePalSupport) row, c.getLong(idIdx));
                result.add(row);
            }
        }
        return result;
    }

    private static Object read(Cursor c, int idx, Class<?> t) {
        if (t == String.class) {
            return c.getString(idx);
        } else if (t == int.class || t == Integer.class) {
            return c.getInt(idx);
        } else if (t == long.class || t == Long.class) {
            return c.getLong(idx);
        } else if (t == short.class || t == Short.class) {
            return c.getShort(idx);
        } else if (t == boolean.class || t == Boolean.class) {
            return c.getLong(idx) != 0;
        } else if (t == double.class || t == Double.class) {
            return c.getDouble(idx);
        } else {
            return c.getFloat(idx);
        }
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        }
    }

    public static int deleteAll(Class<?> type, String[] conditions) {
        return db(type).delete(q(model(type).table), clause(conditions), args(conditions));
    }
}
