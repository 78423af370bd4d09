// Stand-in for the LitePal library (not served here): models kept in SQLite, only what this app calls.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of a model kept in the database. Each model class has a table of its simple name, with an
 * "id" row key and one column for each non-static, non-transient field of a number, boolean, char
 * or String type. Column names are quoted in the SQL, so fields may be named like SQL words
 * ("index"); field names inside callers' conditions and orderings are quoted the same way.
 */
public class DataSupport {

    private static final Set<Class<?>> createdTables = new HashSet<>();
    private static final Pattern TOKEN = Pattern.compile("\"[^\"]*\"|'[^']*'|[A-Za-z_][A-Za-z0-9_]*");

    /**
     * Row id, 0 while the object is not in the database.
     */
    private transient long objId;
    /**
     * Fields reset by setToDefault; the next update writes them too.
     */
    private transient Set<String> fieldsToDefault;

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /**
     * Deletes the rows matching conditions (all rows when none are given); returns how many.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = whereClause(modelClass, conditions);
        return database().delete(tableOf(modelClass), where.isEmpty() ? null : where.substring(" WHERE ".length()),
                whereArgs(conditions));
    }

    public long getObjId() {
        return objId;
    }

    /**
     * Writes every column: a new row for an object not yet saved, else its own row.
     */
    public boolean save() {
        String table = tableOf(getClass());
        ContentValues values = new ContentValues();
        for (Field field : columns(getClass())) {
            putValue(values, field, getValue(field));
        }
        if (objId > 0 && database().update(table, values, "id = ?", new String[]{String.valueOf(objId)}) > 0) {
            return true;
        }
        long id = database().insert(table, null, values);
        if (id == -1) {
            return false;
        }
        objId = id;
        return true;
    }

    /**
     * Writes the fields that do not hold their type's default value (0, false, null) to row id,
     * and the fields reset by setToDefault since the last update. Returns the rows changed.
     */
    public int update(long id) {
        ContentValues values = new ContentValues();
        for (Field field : columns(getClass())) {
            Object value = getValue(field);
            if (!isDefault(value) || (fieldsToDefault != null && fieldsToDefault.contains(field.getName()))) {
                putValue(values, field, value);
            }
        }
        if (fieldsToDefault != null) {
            fieldsToDefault.clear();
        }
        if (values.size() == 0) {
            return 0;
        }
        return database().update(tableOf(getClass()), values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes this object's row; afterwards the object counts as not saved.
     */
    public int delete() {
        if (objId <= 0) {
            return 0;
        }
        int rows = database().delete(tableOf(getClass()), "id = ?", new String[]{String.valueOf(objId)});
        objId = 0;
        return rows;
    }

    /**
     * Sets the field to its type's default value (0, false, null) now, and has the next update
     * write that value.
     */
    public void setToDefault(String fieldName) {
        for (Field field : columns(getClass())) {
            if (field.getName().equals(fieldName)) {
                try {
                    field.set(this, defaultOf(field.getType()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                if (fieldsToDefault == null) {
                    fieldsToDefault = new HashSet<>();
                }
                fieldsToDefault.add(fieldName);
                return;
            }
        }
    }

    static SQLiteDatabase database() {
        return LitePal.getDatabase();
    }

    /**
     * The model's quoted table name; the table is created on first use.
     */
    static String tableOf(Class<?> modelClass) {
        String table = quote(modelClass.getSimpleName());
        synchronized (createdTables) {
            if (!createdTables.contains(modelClass)) {
                // An existing table never gains columns for fields added later here, whereas
                // LitePal alters its tables when the version in litepal.xml goes up.
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                        .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field field : columns(modelClass)) {
                    sql.append(", ").append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
                }
                database().execSQL(sql.append(')').toString());
                createdTables.add(modelClass);
            }
        }
        return table;
    }

    static String whereClause(Class<?> modelClass, String[] conditions) {
        if (conditions == null || conditions.length == 0 || conditions[0] == null || conditions[0].isEmpty()) {
            return "";
        }
        return " WHERE " + quoteColumns(modelClass, conditions[0]);
    }

    static String[] whereArgs(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        return Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /**
     * Quotes every word of sql that names a column of the model (or "id").
     */
    static String quoteColumns(Class<?> modelClass, String sql) {
        Set<String> names = new HashSet<>();
        names.add("id");
        for (Field field : columns(modelClass)) {
            names.add(field.getName().toLowerCase(Locale.ROOT));
        }
        Matcher matcher = TOKEN.matcher(sql);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String token = matcher.group();
            matcher.appendReplacement(out, Matcher.quoteReplacement(
                    names.contains(token.toLowerCase(Locale.ROOT)) ? quote(token) : token));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    static <T> T fromCursor(Class<T> modelClass, Cursor cursor) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            ((DataSupport) model).objId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            for (Field field : columns(modelClass)) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                Object value;
                if (type == int.class || type == Integer.class) {
                    value = cursor.getInt(index);
                } else if (type == long.class || type == Long.class) {
                    value = cursor.getLong(index);
                } else if (type == short.class || type == Short.class) {
                    value = cursor.getShort(index);
                } else if (type == byte.class || type == Byte.class) {
                    value = (byte) cursor.getInt(index);
                } else if (type == boolean.class || type == Boolean.class) {
                    value = cursor.getInt(index) != 0;
                } else if (type == float.class || type == Float.class) {
                    value = cursor.getFloat(index);
                } else if (type == double.class || type == Double.class) {
                    value = cursor.getDouble(index);
                } else if (type == char.class || type == Character.class) {
                    String s = cursor.getString(index);
                    value = s.isEmpty() ? '\0' : s.charAt(0);
                } else {
                    value = cursor.getString(index);
                }
                field.set(model, value);
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Fields of other types, such as Date, get no column here and are not stored, though LitePal
     * stores Date fields.
     */
    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        return null;
    }

    private static String quote(String name) {
        return name.startsWith("\"") ? name : "\"" + name + "\"";
    }

    private static Object defaultOf(Class<?> type) {
        if (!type.isPrimitive()) {
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return '\0';
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        return 0;
    }

    private static boolean isDefault(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof Boolean) {
            return !((Boolean) value);
        }
        if (value instanceof Character) {
            return (Character) value == '\0';
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() == 0;
        }
        return false;
    }

    private Object getValue(Field field) {
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void putValue(ContentValues values, Field field, Object value) {
        String column = quote(field.getName());
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Number) {
            if (value instanceof Float || value instanceof Double) {
                values.put(column, ((Number) value).doubleValue());
            } else {
                values.put(column, ((Number) value).longValue());
            }
        } else {
            values.put(column, value.toString());
        }
    }
}
