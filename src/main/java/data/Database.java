package data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import engine.SSActivity;

/**
 * The game's SQLite database. The tables are created by the collections that use them
 * (DataCollection.fromSqLite), so onCreate has nothing to do.
 */
public class Database extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "game.db";
	private static final int DATABASE_VERSION = 1;

	public static Database instance;
	private static Context context;

	private Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// opens the database; it must be called before any other use
	public static synchronized void setContext(Context c) {
		context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
		if (instance == null)
			instance = new Database(context);
		instance.getWritableDatabase();
	}

	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (SSActivity.dcm != null)
			SSActivity.dcm.upgrade(db, oldVersion, newVersion);
	}

	public void exec(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	public Cursor query(String sql, String[] args) {
		return getWritableDatabase().rawQuery(sql, args);
	}

	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}

	// closes the connection; a later use opens it again
	public void disconnect() {
		close();
	}
}
