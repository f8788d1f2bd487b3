// Stand-in for xUtils' DbUtils: keeps one class's fields in an SQLite table named after the class.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
    private static final Map<String, DbUtils> dbs = new HashMap<>();
    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    // 同一路径共用一个连接
    public static synchronized DbUtils create(DaoConfig config) {
        String path = new File(config.dbDir, config.dbName).getPath();
        DbUtils utils = dbs.get(path);
        if (utils == null) {
            utils = new DbUtils(SQLiteDatabase.openOrCreateDatabase(path, null));
            utils.db.setVersion(config.dbVersion);
            dbs.put(path, utils);
        }
        return utils;
    }

    // 非 static 字段为列, long id 为主键; 建表
    private List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + type.getSimpleName()
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : type.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                fields.add(f);
                if (!f.getName().equals("id")) {
                    sql.append(", ").append(f.getName()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
                }
            }
        }
        db.execSQL(sql.append(")").toString());
        return fields;
    }

    // id 为 0 时插入并回写 id, 否则按 id 更新
    public void saveOrUpdate(Object entity) {
        String table = entity.getClass().getSimpleName();
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(entity.getClass())) {
                Object value = f.get(entity);
                values.put(f.getName(), value == null ? null : value.toString());
            }
            values.remove("id");
            Field id = entity.getClass().getField("id");
            if (id.getLong(entity) == 0) {
                id.setLong(entity, db.insert(table, null, values));
            } else {
                db.update(table, values, "id = ?", new String[]{String.valueOf(id.getLong(entity))});
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    // 按插入顺序
    public <T> List<T> findAll(Class<T> type) {
        List<Field> fields = fields(type);
        List<T> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT * FROM " + type.getSimpleName() + " ORDER BY id", null)) {
            while (c.moveToNext()) {
                T entity = type.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    f.set(entity, f.getType() == String.class ? c.getString(i)
                            : f.getType() == int.class ? (Object) c.getInt(i) : c.getLong(i));
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    public static class DaoConfig {
        private String dbName;
        private String dbDir;
        private int dbVersion;

        public DaoConfig(Context context) {
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbDir(String dbDir) {
            this.dbDir = dbDir;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }
    }
}
