// Stand-in for xUtils 2 in this project (no registry serves xUtils): only what the app calls.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores entities in the SQLite database "xUtils.db", one instance per database file, its
 * methods synchronized so that the UI thread and AsyncTasks can share it.
 * A table per entity class (its @Table name, else the class name with '.' turned to '_') is
 * created on the first save, with a column per declared non-static, non-transient field
 * (String as TEXT; boolean/Boolean as 0/1 and int/long as INTEGER). The field "id" is the
 * autoincrement key. The finds answer null while the table does not exist.
 */
public class DbUtils {
	private static final String DB_NAME = "xUtils.db";
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	private final SQLiteDatabase database;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static synchronized DbUtils create(Context context) {
		String path = context.getDatabasePath(DB_NAME).getAbsolutePath();
		DbUtils dbUtils = INSTANCES.get(path);
		if (dbUtils == null) {
			dbUtils = new DbUtils(context.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
			INSTANCES.put(path, dbUtils);
		}
		return dbUtils;
	}

	/** Inserts the entity (all columns but id) and writes the new row id into its id field. */
	public synchronized boolean saveBindingId(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		try {
			createTableIfNotExist(type);
			long rowId = database.insertOrThrow(tableName(type), null, values(entity, null));
			Field idField = idField(type);
			if (idField.getType() == int.class || idField.getType() == Integer.class) {
				idField.set(entity, (int) rowId);
			} else {
				idField.set(entity, rowId);
			}
			return true;
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public synchronized void saveBindingIdAll(List<?> entities) throws DbException {
		database.beginTransaction();
		try {
			for (Object entity : entities) {
				saveBindingId(entity);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/** Writes the given columns (all when none are given) of the row with the entity's id. */
	public synchronized void update(Object entity, String... updateColumnNames) throws DbException {
		Class<?> type = entity.getClass();
		if (!tableExists(type)) {
			return;
		}
		try {
			database.update(tableName(type), values(entity, updateColumnNames), "\"id\" = ?",
					new String[] { String.valueOf(idField(type).get(entity)) });
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public synchronized void updateAll(List<?> entities, String... updateColumnNames) throws DbException {
		database.beginTransaction();
		try {
			for (Object entity : entities) {
				update(entity, updateColumnNames);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/** Deletes the row with the entity's id; a null entity does nothing. */
	public synchronized void delete(Object entity) throws DbException {
		if (entity == null || !tableExists(entity.getClass())) {
			return;
		}
		try {
			database.delete(tableName(entity.getClass()), "\"id\" = ?",
					new String[] { String.valueOf(idField(entity.getClass()).get(entity)) });
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public synchronized void deleteAll(List<?> entities) throws DbException {
		if (entities == null) {
			return;
		}
		database.beginTransaction();
		try {
			for (Object entity : entities) {
				delete(entity);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public synchronized <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		List<T> list = query(entityType, "\"id\" = ?", new String[] { String.valueOf(idValue) }, true);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public synchronized <T> T findFirst(Class<T> entityType) throws DbException {
		return findFirst(Selector.from(entityType));
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T findFirst(Selector selector) throws DbException {
		List<T> list = (List<T>) select(selector, true);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(entityType, null, null, false);
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		return (List<T>) select(selector, false);
	}

	private List<?> select(Selector selector, boolean first) throws DbException {
		WhereBuilder where = selector.getWhere();
		return query(selector.getEntityType(), where == null ? null : where.getSql(),
				where == null ? null : where.getArgs(), first);
	}

	/** Rows of the entity's table as new entities; null while the table does not exist. */
	private <T> List<T> query(Class<T> type, String where, String[] args, boolean first) throws DbException {
		if (!tableExists(type)) {
			return null;
		}
		String sql = "SELECT * FROM \"" + tableName(type) + "\"" + (where == null ? "" : " WHERE " + where)
				+ (first ? " LIMIT 1" : "");
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				T entity = type.getDeclaredConstructor().newInstance();
				for (Field field : columns(type)) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0) {
						read(cursor, index, field, entity);
					}
				}
				result.add(entity);
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Only String, boolean, int and long and their boxed forms are mapped here, and any other
	 * field type throws. xUtils 2 also converts types such as Date, float, double and byte[]
	 * through its column converters.
	 */
	private static void read(Cursor cursor, int index, Field field, Object entity) throws IllegalAccessException, DbException {
		Class<?> t = field.getType();
		if (cursor.isNull(index)) {
			if (!t.isPrimitive()) {
				field.set(entity, null);
			}
		} else if (t == String.class) {
			field.set(entity, cursor.getString(index));
		} else if (t == boolean.class || t == Boolean.class) {
			field.set(entity, cursor.getInt(index) != 0);
		} else if (t == int.class || t == Integer.class) {
			field.set(entity, cursor.getInt(index));
		} else if (t == long.class || t == Long.class) {
			field.set(entity, cursor.getLong(index));
		} else {
			throw new DbException("unsupported column type " + t.getName() + " of " + field.getName());
		}
	}

	/** The entity's columns (id excluded) as ContentValues; only the named ones when names are given. */
	private static ContentValues values(Object entity, String[] only) throws IllegalAccessException, DbException {
		ContentValues values = new ContentValues();
		for (Field field : columns(entity.getClass())) {
			String name = field.getName();
			if (name.equals("id") || (only != null && only.length > 0 && !Arrays.asList(only).contains(name))) {
				continue;
			}
			Object value = field.get(entity);
			if (value == null) {
				values.putNull(name);
			} else if (value instanceof String) {
				values.put(name, (String) value);
			} else if (value instanceof Boolean) {
				values.put(name, (Boolean) value ? 1 : 0);
			} else if (value instanceof Integer || value instanceof Long) {
				values.put(name, ((Number) value).longValue());
			} else {
				// The same four types as in read are the only ones written here, unlike xUtils 2.
				throw new DbException("unsupported column type " + value.getClass().getName() + " of " + name);
			}
		}
		return values;
	}

	private void createTableIfNotExist(Class<?> type) throws DbException {
		if (tableExists(type)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE \"").append(tableName(type)).append("\" (");
		// The key is always an autoincrement INTEGER here, whatever the id field's type. xUtils 2
		// makes it autoincrement only for an int or long id.
		sql.append("\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
		idField(type);
		for (Field field : columns(type)) {
			if (!field.getName().equals("id")) {
				sql.append(", \"").append(field.getName()).append("\" ")
						.append(field.getType() == String.class ? "TEXT" : "INTEGER");
			}
		}
		database.execSQL(sql.append(")").toString());
	}

	private boolean tableExists(Class<?> type) {
		Cursor cursor = database.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { tableName(type) });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	private static String tableName(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		return table != null && table.name().length() > 0 ? table.name() : type.getName().replace('.', '_');
	}

	private static Field idField(Class<?> type) throws DbException {
		try {
			Field field = type.getDeclaredField("id");
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			throw new DbException("field 'id' not found in " + type.getName());
		}
	}

	/** The declared non-static, non-transient fields, made accessible. */
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}
}
