/*
 * Opens the SQLite database file that stores the media table, with columns named by
 * MediaContent.Media. Android calls onCreate to run the create statement the first time the file
 * is opened. Raising DATABASE_VERSION makes Android call onUpgrade, which leaves the schema
 * unchanged.
 */
package com.mivelor.bap.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class MediaDatabase extends SQLiteOpenHelper {

	/**
	 * Database name
	 */
	private static final String DATABASE_NAME = "media_db";

	/**
	 * Database version
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Database creation string
	 */
	private static final String DATABASE_CREATE = "create table "
			+ MediaContent.Media.TABLE_NAME + " ("
			+ MediaContent.Media._ID + " integer primary key autoincrement, "
			+ MediaContent.Media.REFID + " text not null, "
			+ MediaContent.Media.TYPE + " text not null, "
			+ MediaContent.Media.STATUS + " text not null, "
			+ MediaContent.Media.PATH + " text not null, "
			+ MediaContent.Media.FILENAME + " text not null, "
			+ MediaContent.Media.BASENAME +  " text not null, "
			+ MediaContent.Media.CONTENTNAME+  " text not null, "
			+ MediaContent.Media.SIZE +  " text not null, "
			+ MediaContent.Media.PROGRESS +  " text not null, "
			+ MediaContent.Media.THUMBNAIL +  " text not null);";

	private static final String DATABASE_UPDATE = "alter table "
			+ MediaContent.Media.TABLE_NAME + " add column test text";

	/**
	 * Passes a null cursor factory, so default cursors are used; the file is opened or created
	 * only on the first getReadableDatabase or getWritableDatabase call.
	 */
	public MediaDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet, so later changes to DATABASE_CREATE
		// do not reach an installed database.
		db.execSQL(DATABASE_CREATE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		/**
		 * Ignore the upgrade, this is the first version
		 */
	}
}
