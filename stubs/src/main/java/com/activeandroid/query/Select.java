package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stand-in for ActiveAndroid (not served by any registry): starts a query for the rows of one
 * model class, with all of its columns.
 */
public final class Select {

    public Select all() {
        return this;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
