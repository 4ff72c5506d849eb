// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: keeps objects in SQLite.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps objects of a class in a table of the database the DaoConfig names: one column per field
 * that is neither static nor @Transient. The field "id" (long or int) is the key, filled in on
 * save.
 */
public class DbUtils {
    private static final String ID = "id";

    private final SQLiteDatabase database;
    private final Set<String> createdTables = new HashSet<String>();

    private DbUtils(DaoConfig config) {
        database = openDatabase(config);
    }

    /**
     * Each call here opens a new database connection, whereas xUtils 2 keeps one DbUtils per
     * database name and hands that one out again.
     */
    public static DbUtils create(DaoConfig daoConfig) {
        return new DbUtils(daoConfig);
    }

    private static SQLiteDatabase openDatabase(DaoConfig config) {
        SQLiteDatabase db;
        if (!TextUtils.isEmpty(config.getDbDir())) {
            File dir = new File(config.getDbDir());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            db = SQLiteDatabase.openOrCreateDatabase(new File(dir, config.getDbName()), null);
        } else {
            db = config.getContext().openOrCreateDatabase(config.getDbName(), Context.MODE_PRIVATE, null);
        }
        // This stub only writes the new version number, whereas xUtils 2 first calls the
        // configured upgrade listener or, when none is set, drops all tables, except when the old
        // version is 0.
        if (db.getVersion() != config.getDbVersion()) {
            db.setVersion(config.getDbVersion());
        }
        return db;
    }

    /**
     * Inserts the object as a new row and sets its id to the new row's id.
     */
    public boolean saveBindingId(Object entity) throws DbException {
        try {
            createTableIfNotExist(entity.getClass());
            long rowId = database.insertOrThrow(tableName(entity.getClass()), null, toValues(entity, false));
            if (rowId == -1) {
                return false;
            }
            idField(entity.getClass()).set(entity, convert(idField(entity.getClass()).getType(), rowId));
            return true;
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /**
     * An object without an id is inserted (and gets one); otherwise its row is replaced.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        try {
            if (((Number) idField(entity.getClass()).get(entity)).longValue() == 0) {
                saveBindingId(entity);
                return;
            }
            createTableIfNotExist(entity.getClass());
            database.replaceOrThrow(tableName(entity.getClass()), null, toValues(entity, true));
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /**
     * Removes the row with the object's id.
     */
    public void delete(Object entity) throws DbException {
        try {
            createTableIfNotExist(entity.getClass());
            Object id = idField(entity.getClass()).get(entity);
            database.delete(tableName(entity.getClass()), "\"" + ID + "\" = ?", new String[]{String.valueOf(id)});
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(entityType, null, null, null);
    }

    /**
     * The first row that meets the selector's condition, or null.
     */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<?> list = query(selector.getEntityType(), selector.getWhere(), selector.getWhereArgs(), "1");
        return list.isEmpty() ? null : (T) list.get(0);
    }

    private <T> List<T> query(Class<T> entityType, String where, String[] whereArgs, String limit)
            throws DbException {
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            createTableIfNotExist(entityType);
            cursor = database.query(tableName(entityType), null, where, whereArgs, null, null,
                    "\"" + ID + "\"", limit);
            List<Field> fields = columns(entityType);
            while (cursor.moveToNext()) {
                T entity = entityType.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index != -1 && !cursor.isNull(index)) {
                        field.set(entity, read(cursor, index, field.getType()));
                    }
                }
                result.add(entity);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (InstantiationException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private synchronized void createTableIfNotExist(Class<?> entityType) {
        String table = tableName(entityType);
        if (createdTables.contains(table)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
        sql.append("\"").append(ID).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(entityType)) {
            if (!ID.equals(field.getName())) {
                sql.append(", \"").append(field.getName()).append("\" ").append(columnType(field.getType()));
            }
        }
        sql.append(")");
        database.execSQL(sql.toString());
        createdTables.add(table);
    }

    private static String tableName(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        if (table != null && !TextUtils.isEmpty(table.name())) {
            return table.name();
        }
        return entityType.getName().replace('.', '_');
    }

    /** The stored fields of the class and its superclasses. */
    private static List<Field> columns(Class<?> entityType) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> type = entityType; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(Transient.class)) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> entityType) {
        for (Field field : columns(entityType)) {
            if (ID.equals(field.getName())) {
                return field;
            }
        }
        throw new IllegalArgumentException(entityType.getName() + " has no id field");
    }

    private static ContentValues toValues(Object entity, boolean withId) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columns(entity.getClass())) {
            if (!withId && ID.equals(field.getName())) {
                continue;
            }
            Object value = field.get(entity);
            String name = field.getName();
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                values.put(name, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Integer) {
                values.put(name, (Integer) value);
            } else if (value instanceof Long) {
                values.put(name, (Long) value);
            } else if (value instanceof Float) {
                values.put(name, (Float) value);
            } else if (value instanceof Double) {
                values.put(name, (Double) value);
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    private static String columnType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getString(index);
    }

    private static Object convert(Class<?> idType, long rowId) {
        return (idType == int.class || idType == Integer.class) ? (Object) (int) rowId : (Object) rowId;
    }

    /**
     * Where the database lives: dbName inside dbDir, or in the app's database folder when no
     * dbDir is set.
     */
    public static class DaoConfig {
        private Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private String dbDir;

        public DaoConfig(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public String getDbName() {
            return dbName;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public String getDbDir() {
            return dbDir;
        }

        public void setDbDir(String dbDir) {
            this.dbDir = dbDir;
        }
    }
}
