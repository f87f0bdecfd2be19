package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

/**
 * Stand-in for ActiveAndroid (not served by any registry): an INNER JOIN waiting for its ON
 * condition.
 */
public final class Join {

    private final From from;
    private final Class<? extends Model> table;

    Join(From from, Class<? extends Model> table) {
        this.from = from;
        this.table = table;
    }

    /**
     * The condition is SQL text, with tables named by their table names.
     */
    public From on(String condition) {
        return from.join(" INNER JOIN " + TableInfo.of(table).getName() + " ON " + condition);
    }
}
