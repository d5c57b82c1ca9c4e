/*
 * Creates the recent_played table the first time the database is opened, and recreates it empty
 * whenever the schema version passed to the constructor rises.
 */
package app.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.security.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Runs as one extra SQL statement after the table is created, but only when it holds non-empty
	 * text.
	 */
	private static String extraSchema = null;

	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Create table recent played if it does not exist
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "recent_played"
				+ " (profile_id INTEGER," + " video_id TEXT NULL,"
				+ " video_title TEXT NULL," + " video_url TEXT NULL,"
				+ " time_stamp TEXT NULL," + " videos_id INTEGER" + ");");

		if (extraSchema != null && !extraSchema.equalsIgnoreCase("")) {
			db.execSQL(extraSchema);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Logger.logWarning(DatabaseHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Dropping the table before calling onCreate means every stored row is lost on an upgrade.
		db.execSQL("DROP TABLE IF EXISTS recent_played");
		onCreate(db);

	}

}
