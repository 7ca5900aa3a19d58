// Stand-in for LitePal (org.litepal), written for this project: only the members the app calls.
package org.litepal.crud;


/**
 * Base class of a stored model. Each subclass gets its own table (created on first use) with an
 * auto-increment "id" column; a model field named "id" is that column and is filled after save().
 */
public class LitePalSupport {
    /** Row id of this object, 0 while unsaved. Set by save() and by the finders. */
    long baseObjId;

    /** Inserts the object (or rewrites its row when it was saved before). False on any failure. */
    public boolean save() {
        try {
            if (baseObjId > 0 && TableMapper.update(this, baseObjId, false) > 0) {
                return true;
            }
            return TableMapper.insert(this) > 0;
        } catch (RuntimeException e) {
            android.util.Log.w("LitePal", "save failed", e);
            return false;
        }
    }

    /**
     * Writes this object's values into row {@code id}. As in LitePal, fields holding their type's
     * default value (null, or 0/false in a primitive field) are left unchanged. Returns the number
     * of rows changed.
     */
    public int update(long id) {
        return TableMapper.update(this, id, true);
    }

    /** Deletes this object's row; returns the number of rows deleted (0 if never saved). */
    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int rows = TableMapper.delete(getClass(), baseObjId);
        baseObjId = 0;
        return rows;
    }
}
