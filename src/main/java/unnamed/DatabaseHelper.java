/*
 * An SQLiteOpenHelper for the file printio.db at schema version 1; both the creation and upgrade
 * hooks do nothing.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's local database, created on the first run (ActivitySideMenu.initDatabase). It holds no
 * tables yet: nothing stores data in it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		// The null factory means default cursors are used.
		super(context, "printio.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
