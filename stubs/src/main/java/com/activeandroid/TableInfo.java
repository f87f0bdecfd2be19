/*
 * Keeps one TableInfo per model class, built from its annotated fields, and uses those fields both
 * to write the CREATE TABLE text and row values and to read query rows back into models.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ActiveAndroid (not served by any registry), used by its other classes: the table of
 * one model class as its @Table and @Column annotations describe it, and the mapping between its
 * rows and model objects. Column types: String as TEXT; int, long, boolean (0/1), Date
 * (milliseconds) and referenced models (their ids) as INTEGER.
 */
public final class TableInfo {

    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<>();

    private final Class<? extends Model> type;
    private final String name;
    private final String idName;
    private final List<Field> columns = new ArrayList<>();

    private TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(type + " has no @Table");
        }
        this.type = type;
        this.name = table.name();
        this.idName = table.id();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    columns.add(field);
                }
            }
        }
    }

    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo info = TABLES.get(type);
        if (info == null) {
            info = new TableInfo(type);
            TABLES.put(type, info);
        }
        return info;
    }

    public String getName() {
        return name;
    }

    public String getIdName() {
        return idName;
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (").append(idName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns) {
            Column column = field.getAnnotation(Column.class);
            Class<?> fieldType = field.getType();
            sql.append(", ").append(column.name()).append(fieldType == String.class ? " TEXT" : " INTEGER");
            // Only String, int, long, boolean, Date and model fields are accepted in this stub;
            // ActiveAndroid also stores float and double fields, as REAL columns.
            if (!Model.class.isAssignableFrom(fieldType) && !Arrays.asList(String.class, int.class, Integer.class,
                    long.class, Long.class, boolean.class, Boolean.class, Date.class).contains(fieldType)) {
                throw new IllegalArgumentException("Unsupported column type " + field);
            }
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
            if (Model.class.isAssignableFrom(fieldType)) {
                TableInfo target = of(fieldType.asSubclass(Model.class));
                sql.append(" REFERENCES ").append(target.name).append('(').append(target.idName)
                        .append(") ON DELETE ").append(column.onDelete().name().replace('_', ' '));
            }
        }
        return sql.append(')').toString();
    }

    /**
     * The value stored for a field value or bound for a query argument: a Long, Double, String
     * or null. Booleans become 1/0, dates milliseconds, models their id.
     */
    public static Object toSql(Object value) {
        if (value instanceof Model) {
            return ((Model) value).getId();
        } else if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        } else if (value instanceof Date) {
            return ((Date) value).getTime();
        } else if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        } else if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null ? null : value.toString();
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        for (Field field : columns) {
            String column = field.getAnnotation(Column.class).name();
            Object value;
            try {
                value = toSql(field.get(model));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (value instanceof Long) {
                values.put(column, (Long) value);
            } else if (value instanceof Double) {
                values.put(column, (Double) value);
            } else if (value != null) {
                values.put(column, (String) value);
            } else {
                values.putNull(column);
            }
        }
        return values;
    }

    /**
     * Runs a query on the database with its arguments bound by type (see toSql).
     */
    public static Cursor query(String sql, Object[] args) {
        return Cache.openDatabase().rawQueryWithFactory((db, driver, editTable, query) -> {
            for (int i = 0; i < args.length; i++) {
                Object value = toSql(args[i]);
                if (value instanceof Long) {
                    query.bindLong(i + 1, (Long) value);
                } else if (value instanceof Double) {
                    query.bindDouble(i + 1, (Double) value);
                } else if (value != null) {
                    query.bindString(i + 1, (String) value);
                } else {
                    query.bindNull(i + 1);
                }
            }
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null);
    }

    /**
     * Runs a query selecting rows of this table and returns them as models, each with every
     * column field filled; model-typed fields hold the rows they reference.
     */
    public <T extends Model> List<T> select(String sql, Object[] args) {
        return loadAll(query(sql, args), new HashMap<>());
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> loadAll(Cursor cursor, Map<String, Model> loaded) {
        List<T> models = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                models.add((T) load(cursor, loaded));
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /**
     * Objects loaded during one query are kept in loaded by table and id, so a row referenced
     * twice is one object and references that lead back to a row do not recurse.
     */
    private Model load(Cursor cursor, Map<String, Model> loaded) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(idName));
        // In this stub a row is shared as one object only within a single query, whereas
        // ActiveAndroid keeps loaded models in its cache across queries.
        Model model = loaded.get(name + '/' + id);
        if (model != null) {
            return model;
        }
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            model = constructor.newInstance();
            model.setId(id);
            loaded.put(name + '/' + id, model);
            for (Field field : columns) {
                int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                if (index >= 0) {
                    Class<?> fieldType = field.getType();
                    if (cursor.isNull(index)) {
                        if (!fieldType.isPrimitive()) {
                            field.set(model, null);
                        }
                    } else if (fieldType == String.class) {
                        field.set(model, cursor.getString(index));
                    } else if (fieldType == int.class || fieldType == Integer.class) {
                        field.set(model, cursor.getInt(index));
                    } else if (fieldType == long.class || fieldType == Long.class) {
                        field.set(model, cursor.getLong(index));
                    } else if (fieldType == boolean.class || fieldType == Boolean.class) {
                        field.set(model, cursor.getLong(index) != 0);
                    } else if (fieldType == Date.class) {
                        field.set(model, new Date(cursor.getLong(index)));
                    } else {
                        field.set(model, loadReference(fieldType.asSubclass(Model.class), cursor.getLong(index), loaded));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load " + type, e);
        }
        return model;
    }

    private static Model loadReference(Class<? extends Model> referenced, long id, Map<String, Model> loaded) {
        TableInfo info = of(referenced);
        Model model = loaded.get(info.name + '/' + id);
        if (model != null) {
            return model;
        }
        List<Model> rows = info.loadAll(query("SELECT * FROM " + info.name + " WHERE " + info.idName + " = ?",
                new Object[]{id}), loaded);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
