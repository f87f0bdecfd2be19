package com.activeandroid;

import android.content.ContentValues;

import com.activeandroid.content.ContentProvider;

import java.util.Objects;

/**
 * Stand-in for ActiveAndroid (not served by any registry): base class of stored models. A row is
 * identified by its integer primary key; two models are equal when they are of the same class
 * and have the same id.
 */
public abstract class Model {

    /**
     * Transient so that Gson, which builds models from JSON and skips transient fields, neither
     * fills nor clashes with it. Null until the row is saved or loaded.
     */
    private transient Long mId;

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    /**
     * Inserts the row when it has no id yet (the id is then set), otherwise updates the row with
     * that id. Referenced models are stored as their ids, so callers save them first.
     */
    public final void save() {
        TableInfo info = TableInfo.of(getClass());
        ContentValues values = info.toValues(this);
        if (mId == null) {
            long id = Cache.openDatabase().insert(info.getName(), null, values);
            if (id != -1) {
                mId = id;
            }
        } else {
            Cache.openDatabase().update(info.getName(), values, info.getIdName() + " = ?",
                    new String[]{mId.toString()});
        }
        notifyChange();
    }

    /**
     * Deletes the row with this id; rows referencing it with ON DELETE CASCADE go with it.
     */
    public final void delete() {
        TableInfo info = TableInfo.of(getClass());
        Cache.openDatabase().delete(info.getName(), info.getIdName() + " = ?", new String[]{String.valueOf(mId)});
        notifyChange();
    }

    private void notifyChange() {
        Cache.getContext().getContentResolver().notifyChange(ContentProvider.createUri(getClass(), mId), null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other != null && other.getClass() == getClass() && mId != null && mId.equals(((Model) other).mId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), mId);
    }
}
