/*
 * Maps plain Java objects to SQLite tables by reflection. Each non-static, non-transient,
 * non-synthetic declared field becomes a column named after the field, and a field named id is the
 * autoincrement key. create caches one instance per database file path. Every public operation
 * first calls checkTable, which issues CREATE TABLE IF NOT EXISTS once per table per instance and
 * records the table in checkedTables. save and update turn an entity into ContentValues through
 * toValues, while query rebuilds entities from a cursor through a no-argument constructor and a
 * per-type setter chain.
 */
package com.welnodor.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welnodor.afinal.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 轻量 ORM：实体字段即列名（id 为自增主键），表在第一次使用时创建
 */
public class FinalDb {
    private static final String TAG = "FinalDb";
    /**
     * Keyed by the absolute database path, so two configs naming the same file share one instance,
     * and the first config's debug, version and listener settings stay in effect.
     */
    private static final Map<String, FinalDb> daoMap = new HashMap<>();

    private final SQLiteDatabase db;
    private final DaoConfig config;
    /**
     * Tables this instance has already created; lets checkTable skip the DDL after the first use
     * of each entity class.
     */
    private final Set<String> checkedTables = new HashSet<>();

    private FinalDb(DaoConfig config) {
        this.config = config;
        // Opening the writable database here runs SqliteDbHelper's version check and any upgrade
        // listener at construction time, before any table is touched.
        this.db = new SqliteDbHelper(config).getWritableDatabase();
    }

    /**
     * Relies on the DaoConfig defaults: database afinal.db, version 1, debug off and no upgrade
     * listener.
     */
    public static FinalDb create(Context context) {
        DaoConfig config = new DaoConfig();
        config.setContext(context);
        return create(config);
    }

    /**
     * synchronized so that two concurrent first calls for the same path cannot build two helpers;
     * later calls return the cached instance and ignore the new config.
     */
    public static synchronized FinalDb create(DaoConfig daoConfig) {
        String path = daoConfig.context.getDatabasePath(daoConfig.dbName).getPath();
        FinalDb dao = daoMap.get(path);
        if (dao == null) {
            dao = new FinalDb(daoConfig);
            daoMap.put(path, dao);
        }
        return dao;
    }

    public void save(Object entity) {
        checkTable(entity.getClass());
        ContentValues values = toValues(entity);
        debugSql("insert into " + tableName(entity.getClass()) + " " + values);
        // The returned rowid is narrowed to int and written into the entity's id field, so the
        // same object can later be passed to update.
        long id = db.insert(tableName(entity.getClass()), null, values);
        try {
            // setInt needs the id field to be a primitive int.
            idField(entity.getClass()).setInt(entity, (int) id);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void update(Object entity) {
        checkTable(entity.getClass());
        try {
            // The row is matched on id using the entity's current value; the values written never
            // include id, because toValues skips that field.
            String id = String.valueOf(idField(entity.getClass()).getInt(entity));
            debugSql("update " + tableName(entity.getClass()) + " where id=" + id);
            db.update(tableName(entity.getClass()), toValues(entity), "id=?", new String[]{id});
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void deleteAll(Class<?> clazz) {
        checkTable(clazz);
        debugSql("delete from " + tableName(clazz));
        // A null where clause removes every row but keeps the table.
        db.delete(tableName(clazz), null, null);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return query(clazz, null, null);
    }

    public <T> List<T> findAll(Class<T> clazz, String orderBy) {
        return query(clazz, null, orderBy);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        return query(clazz, strWhere, null);
    }

    /**
     * where and orderBy are passed as raw SQL fragments; null means no filter and the default
     * order.
     */
    private <T> List<T> query(Class<T> clazz, String where, String orderBy) {
        checkTable(clazz);
        debugSql("select from " + tableName(clazz) + " where " + where + " order by " + orderBy);
        List<T> list = new ArrayList<>();
        // try-with-resources closes the cursor even when reflection fails partway through a row.
        try (Cursor cursor = db.query(tableName(clazz), null, where, null, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                // Each row needs a no-argument constructor, and it runs once per row.
                T entity = clazz.getDeclaredConstructor().newInstance();
                for (Field field : fields(clazz)) {
                    // A column that is absent from the result or holds NULL leaves the field at
                    // its constructor value; fields of types not listed below are also left
                    // untouched.
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        field.set(entity, cursor.getString(index));
                    } else if (type == int.class || type == Integer.class) {
                        field.set(entity, cursor.getInt(index));
                    } else if (type == long.class || type == Long.class) {
                        field.set(entity, cursor.getLong(index));
                    } else if (type == boolean.class || type == Boolean.class) {
                        // toValues stores booleans as 1 or 0, and any non-zero value reads back as
                        // true.
                        field.set(entity, cursor.getInt(index) != 0);
                    } else if (type == Date.class) {
                        // Dates are stored as epoch milliseconds; for example 1000 reads back as
                        // one second after the epoch.
                        field.set(entity, new Date(cursor.getLong(index)));
                    } else if (type == float.class || type == Float.class) {
                        field.set(entity, cursor.getFloat(index));
                    } else if (type == double.class || type == Double.class) {
                        field.set(entity, cursor.getDouble(index));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    private ContentValues toValues(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(entity.getClass())) {
                Object value = field.get(entity);
                // id is skipped so that SQLite assigns it on insert and update never rewrites the
                // key.
                if (field.getName().equals("id")) {
                    continue;
                } else if (value == null) {
                    // Null fields are written as explicit NULL, so update clears the column rather
                    // than keeping the old value.
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Date) {
                    values.put(field.getName(), ((Date) value).getTime());
                } else if (value instanceof Float || value instanceof Double) {
                    // Float and Double are widened to double. This check runs before the generic
                    // Number branch, which would truncate 2.5 to 2 through longValue.
                    values.put(field.getName(), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    // Other numbers such as Integer, Long, Short and Byte are stored as long; any
                    // non-number object falls through to toString.
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private void checkTable(Class<?> clazz) {
        String table = tableName(clazz);
        if (checkedTables.contains(table)) {
            return;
        }
        // String fields get TEXT and every other field gets INTEGER. An existing table is left as
        // it is, so fields added to a class later get no column here.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields(clazz)) {
            if (!field.getName().equals("id")) {
                sql.append(", ").append(field.getName())
                        .append(field.getType() == String.class ? " TEXT" : " INTEGER");
            }
        }
        sql.append(")");
        debugSql(sql.toString());
        db.execSQL(sql.toString());
        checkedTables.add(table);
    }

    private static String tableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        // Without @Table, the table is named after the fully qualified class name with dots
        // replaced, for example com.example.User becomes com_example_User.
        return table != null ? table.name() : clazz.getName().replace('.', '_');
    }

    /**
     * Only fields declared on the class itself are included, not inherited ones. Each is made
     * accessible so private fields can be read and set.
     */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())
                    && !field.isSynthetic()) {
                field.setAccessible(true);
                list.add(field);
            }
        }
        return list;
    }

    private static Field idField(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals("id")) {
                return field;
            }
        }
        // save and update reach this point for a class with no field named id; the query path does
        // not need one.
        throw new IllegalArgumentException(clazz + " has no id field");
    }

    private void debugSql(String sql) {
        if (config.debug) {
            Log.d(TAG, sql);
        }
    }

    /**
     * These settings are read only when the FinalDb for a path is first created.
     */
    public static class DaoConfig {
        private Context context;
        private String dbName = "afinal.db";
        private boolean debug;
        private int dbVersion = 1;
        private DbUpdateListener dbUpdateListener;

        public void setContext(Context context) {
            this.context = context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDebug(boolean debug) {
            this.debug = debug;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDbUpdateListener(DbUpdateListener dbUpdateListener) {
            this.dbUpdateListener = dbUpdateListener;
        }
    }

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private static class SqliteDbHelper extends SQLiteOpenHelper {
        private final DbUpdateListener listener;

        /**
         * The null CursorFactory selects default cursors; dbVersion decides whether onUpgrade
         * runs.
         */
        SqliteDbHelper(DaoConfig config) {
            super(config.context, config.dbName, null, config.dbVersion);
            this.listener = config.dbUpdateListener;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (listener != null) {
                listener.onUpgrade(db, oldVersion, newVersion);
            }
        }
    }
}
