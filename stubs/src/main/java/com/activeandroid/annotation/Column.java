package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for ActiveAndroid (not served by any registry): marks a model field stored in a
 * column. Only fields carrying it are written and read.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    enum ConflictAction { ROLLBACK, ABORT, FAIL, IGNORE, REPLACE }

    enum ForeignKeyAction { SET_NULL, SET_DEFAULT, CASCADE, RESTRICT, NO_ACTION }

    String name();

    boolean unique() default false;

    /** Used with unique: what SQLite does when a saved value is already stored. */
    ConflictAction onUniqueConflict() default ConflictAction.FAIL;

    /** Used with a model-typed field: what happens to this row when the referenced row goes. */
    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;
}
