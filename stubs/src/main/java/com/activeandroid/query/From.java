package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.content.ContentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ActiveAndroid (not served by any registry): a query on the table of one model
 * class. The where, on and order by clauses are the callers' SQL text; the where arguments are
 * bound as parameters (booleans as 1/0, dates as milliseconds, models as their ids).
 */
public final class From {

    private final TableInfo table;
    private final Class<? extends Model> type;
    private final boolean delete;
    private final StringBuilder joins = new StringBuilder();
    private String where;
    private Object[] arguments = new Object[0];
    private String orderBy;

    From(Class<? extends Model> type, boolean delete) {
        this.table = TableInfo.of(type);
        this.type = type;
        this.delete = delete;
    }

    From join(String join) {
        joins.append(join);
        return this;
    }

    public Join innerJoin(Class<? extends Model> table) {
        return new Join(this, table);
    }

    public From where(String clause, Object... args) {
        where = clause;
        arguments = args;
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * A Select returns the matching rows; a Delete deletes them, notifies the table's Uri and
     * returns an empty list.
     */
    public <T extends Model> List<T> execute() {
        if (delete) {
            Object[] values = new Object[arguments.length];
            for (int i = 0; i < arguments.length; i++) {
                values[i] = TableInfo.toSql(arguments[i]);
            }
            ActiveAndroid.getDatabase().execSQL("DELETE FROM " + table.getName()
                    + (where != null ? " WHERE " + where : ""), values);
            Cache.getContext().getContentResolver().notifyChange(ContentProvider.createUri(type, null), null);
            return new ArrayList<>();
        }
        return table.select(toSql(""), arguments);
    }

    /**
     * The first matching row, or null.
     */
    public <T extends Model> T executeSingle() {
        List<T> rows = table.select(toSql(" LIMIT 1"), arguments);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private String toSql(String limit) {
        return "SELECT " + table.getName() + ".* FROM " + table.getName() + joins
                + (where != null ? " WHERE " + where : "")
                + (orderBy != null ? " ORDER BY " + orderBy : "") + limit;
    }
}
