/*
 * Base for the data-access classes, which open the app's SQLite database through one
 * DatabaseHelper per instance and close it again after each operation.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.database.helper.DatabaseHelper;
import app.security.Logger;

abstract class AbstractDatabaseDao {

	final Context context;
	final DatabaseHelper helper;
	SQLiteDatabase database;

	AbstractDatabaseDao(Context context) {
		this.context = context;
		this.helper = new DatabaseHelper(context, "jarusdb", null, 13);
	}

	public void close() {
		if (database != null) {
			database.close();
		}
	}

	public void open() {
		try {
			database = helper.getWritableDatabase();
		} catch (Exception exception) {
			Logger.logVerbose("Open database exception caught",
					exception.getMessage());
			// If opening for writing throws, this falls back to a readable handle, so a later
			// write can fail inside the caller's own try block.
			database = helper.getReadableDatabase();
		}
	}

}
