// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: marks a class DbUtils keeps.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the table that holds objects of the marked class.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    /**
     * Lacks execAfterTableCreated of xUtils 2.
     */
    String name() default "";
}
