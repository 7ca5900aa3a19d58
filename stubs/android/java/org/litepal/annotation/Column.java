// Stand-in for LitePal (org.litepal), written for this project: only the members the app calls.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Column options for a field of a LitePalSupport model. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /** UNIQUE constraint on the column (only when the table is created). */
    boolean unique() default false;

    /** NOT NULL constraint when false. */
    boolean nullable() default true;

    /** SQL default value, written as given (e.g. "0" or "'text'"). */
    String defaultValue() default "";

    /** The field gets no column and is never stored. */
    boolean ignore() default false;
}
