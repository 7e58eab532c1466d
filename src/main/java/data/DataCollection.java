package data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import common.F;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Properties;

/**
 * Records keyed by an id: either one SQLite table, kept in memory and written through on every
 * change, or a read-only properties file from the assets. In the properties file every line is
 * <id>.<property>=<value>, e.g. "terminal.constructionCash=500"; the id of a record is also
 * readable as its value for the id column.
 */
public class DataCollection {
	private static final ArrayList<DataCollection> all = new ArrayList<DataCollection>();

	private final String table, idColumn;
	private String[] columns = new String[0];
	private final LinkedHashMap<String, Record> cache = new LinkedHashMap<String, Record>();

	private DataCollection(String table, String idColumn) {
		this.table = table;
		this.idColumn = idColumn;
	}

	/**
	 * Creates the table if needed with the given query and reads all its rows.
	 */
	public static DataCollection fromSqLite(String table, String idColumn, String createQuery) {
		Database.instance.exec(createQuery);
		DataCollection collection = new DataCollection(table, idColumn);
		collection.collectCache();
		synchronized (all) {
			for (int i = all.size() - 1; i >= 0; i--)
				if (table.equals(all.get(i).table))
					all.remove(i);
			all.add(collection);
		}
		return collection;
	}

	public static DataCollection fromPropertiesFile(String assetPath, final String idColumn) {
		final DataCollection collection = new DataCollection(null, idColumn);
		// keeps the order of the file
		Properties properties = new Properties() {
			@Override
			public synchronized Object put(Object key, Object value) {
				String k = (String) key;
				int dot = k.lastIndexOf('.');
				if (dot > 0) {
					String id = k.substring(0, dot);
					Record record = collection.cache.get(id);
					if (record == null) {
						record = new Record();
						record.setId(idColumn, id);
						collection.cache.put(id, record);
					}
					record.setValue(k.substring(dot + 1), (String) value);
				}
				return null;
			}
		};
		InputStream is = null;
		try {
			is = Database.getContext().getAssets().open(assetPath);
			properties.load(is);
		} catch (IOException e) {
			F.debug(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return collection;
	}

	// the SQLite collections
	public static ArrayList<DataCollection> getAll() {
		synchronized (all) {
			return new ArrayList<DataCollection>(all);
		}
	}

	// the text as an SQL string literal
	public static String toSql(String s) {
		if (s == null)
			return "NULL";
		return "'" + s.replace("'", "''") + "'";
	}

	/**
	 * Reads all rows of the table again, for rows written to the database directly.
	 */
	public synchronized void collectCache() {
		if (table == null)
			return;
		cache.clear();
		Cursor cursor = Database.instance.query("SELECT * FROM " + table, null);
		try {
			columns = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				Record record = new Record();
				for (int i = 0; i < columns.length; i++)
					record.setValue(columns[i], cursor.getString(i));
				record.setId(idColumn, record.getValue(idColumn));
				cache.put(record.getId(), record);
			}
		} finally {
			cursor.close();
		}
	}

	public synchronized void truncateData() {
		if (table != null)
			Database.instance.getDatabase().delete(table, null, null);
		cache.clear();
	}

	// the highest numeric id plus one
	public synchronized int getNewId() {
		int max = 0;
		for (String id : cache.keySet())
			max = Math.max(max, F.toInt(id, 0));
		return max + 1;
	}

	public synchronized void print() {
		F.debug((table != null ? table : "properties") + ": " + cache.size() + " records");
		for (Record record : cache.values())
			F.debug(record.toString());
	}

	public synchronized ArrayList<Record> getAllRecords() {
		return new ArrayList<Record>(cache.values());
	}

	public synchronized ArrayList<Record> getAllRecordsWherePropertyIsValue(String property, String value) {
		ArrayList<Record> result = new ArrayList<Record>();
		for (Record record : cache.values()) {
			String v = record.getValue(property);
			if (v == null ? value == null : v.equals(value))
				result.add(record);
		}
		return result;
	}

	public synchronized ArrayList<Record> getAllRecordsWherePropertyIsNotEmpty(String property) {
		ArrayList<Record> result = new ArrayList<Record>();
		for (Record record : cache.values()) {
			String v = record.getValue(property);
			if (v != null && v.length() > 0)
				result.add(record);
		}
		return result;
	}

	public synchronized void delete(String id) {
		if (table != null)
			Database.instance.getDatabase().delete(table, idColumn + "=?", new String[] { id });
		cache.remove(id);
	}

	public synchronized boolean recordWithIdExists(String id) {
		return cache.containsKey(id);
	}

	public void update(Record record) {
		update(record.getId(), record);
	}

	/**
	 * Stores the record under the id, replacing the row with that id or adding one.
	 */
	public synchronized void update(String id, Record record) {
		Record stored = new Record();
		stored.data.putAll(record.data);
		stored.setId(idColumn, id);

		if (table != null) {
			ContentValues values = new ContentValues();
			for (String column : columns)
				if (!column.equals(idColumn))
					values.put(column, stored.getValue(column));
			SQLiteDatabase db = Database.instance.getDatabase();
			if (db.update(table, values, idColumn + "=?", new String[] { id }) == 0) {
				values.put(idColumn, id);
				db.insert(table, null, values);
			}
		}
		cache.put(id, stored);
	}

	public synchronized HashMap<String, String> getDataById(String id) {
		Record record = cache.get(id);
		return record != null ? record.getData() : null;
	}

	public synchronized Record getRecordById(String id) {
		return cache.get(id);
	}

	/**
	 * One row: column name to value. The id is also one of the values.
	 */
	public static class Record {
		private String idColumn = "id", id;
		private final HashMap<String, String> data = new HashMap<String, String>();

		public Record() {
		}

		public Record(String id, HashMap<String, String> values) {
			data.putAll(values);
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public void setId(String idColumn, String id) {
			this.idColumn = idColumn;
			this.id = id;
			data.put(idColumn, id);
		}

		public String getValue(String column) {
			String value = data.get(column);
			if (value == null && column.equals(idColumn))
				return id;
			return value;
		}

		public void setValue(String column, String value) {
			data.put(column, value);
		}

		public HashMap<String, String> getData() {
			return data;
		}

		@Override
		public String toString() {
			return idColumn + "=" + id + " " + data;
		}
	}
}
