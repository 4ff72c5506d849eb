// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: a query for DbUtils.findFirst.
package com.lidroid.xutils.db.sqlite;

/**
 * One table and one condition, e.g. from(X.class).where("url", "=", url).
 */
public class Selector {
    private final Class<?> entityType;
    private String columnName;
    private String op;
    private Object value;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * Holds only one condition, and a second call replaces it. xUtils 2 adds more with and/or.
     */
    public Selector where(String columnName, String op, Object value) {
        this.columnName = columnName;
        this.op = op;
        this.value = value;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The condition with a ? for the value, or null when there is none. */
    public String getWhere() {
        return columnName == null ? null : "\"" + columnName + "\" " + op + " ?";
    }

    public String[] getWhereArgs() {
        return columnName == null ? null : new String[]{String.valueOf(value)};
    }
}
