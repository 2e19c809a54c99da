/*
 * ContentProvider over MediaDatabase's media table: a UriMatcher sorts each URI into the whole
 * table or one row by id, and where and whereArgs fold that id into the caller's selection, so
 * query, update and delete share one path. Every method goes through match, which rejects unknown
 * URIs with IllegalArgumentException. Query cursors register for their URI and every write calls
 * notifyChange, so a cursor on the table URI hears about changes to rows under it.
 */
package com.mivelor.bap.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

/**
 * Serves MediaDatabase's media table at content://com.mivelor.bap.provider/media and
 * /media/<id>.
 */
public class MediaProvider extends ContentProvider {

	private static final int MEDIA = 1;
	private static final int MEDIA_ID = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(MediaContent.AUTHORITY, MediaContent.Media.TABLE_NAME, MEDIA);
		// The # wildcard matches only a numeric segment, so a path like /media/abc gets no match
		// and is rejected.
		MATCHER.addURI(MediaContent.AUTHORITY, MediaContent.Media.TABLE_NAME + "/#", MEDIA_ID);
	}

	private MediaDatabase mDatabase;

	@Override
	public boolean onCreate() {
		mDatabase = new MediaDatabase(getContext());
		return true;
	}

	private static int match(Uri uri) {
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}

	/**
	 * The selection, narrowed to the row's id for /media/<id>.
	 */
	private static String where(Uri uri, String selection) {
		// concatenateWhere joins the two parts as (a) AND (b), or returns the id test alone when
		// selection is empty; e.g. /media/7 with "type=?" gives (_id=?) AND (type=?).
		return match(uri) == MEDIA_ID
				? DatabaseUtils.concatenateWhere(MediaContent.Media._ID + "=?", selection)
				: selection;
	}

	/**
	 * The selection arguments, led by the row's id for /media/<id>.
	 */
	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (match(uri) == MEDIA) {
			return selectionArgs;
		}
		// The id goes first because its placeholder comes first in the clause where builds; e.g.
		// /media/7 with args {"video"} gives {"7", "video"}.
		String[] id = { uri.getLastPathSegment() };
		return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public String getType(Uri uri) {
		return match(uri) == MEDIA_ID ? MediaContent.Media.CONTENT_ITEM_TYPE
				: MediaContent.Media.CONTENT_TYPE;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = mDatabase.getReadableDatabase().query(MediaContent.Media.TABLE_NAME,
				projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null,
				sortOrder);
		// Registering the cursor for this URI is what lets the notifyChange calls in insert,
		// update and delete reach it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only the table URI accepts inserts; the new row's URI is built from the row id the
		// database returns.
		if (match(uri) != MEDIA) {
			throw new IllegalArgumentException("Insert needs " + MediaContent.Media.CONTENT_URI + ": " + uri);
		}
		// insertOrThrow throws on failure instead of returning -1, so a failed insert sends no
		// notification and returns no URI.
		long id = mDatabase.getWritableDatabase().insertOrThrow(MediaContent.Media.TABLE_NAME,
				null, values);
		Uri row = ContentUris.withAppendedId(MediaContent.Media.CONTENT_URI, id);
		notifyChange(row);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mDatabase.getWritableDatabase().update(MediaContent.Media.TABLE_NAME, values,
				where(uri, selection), whereArgs(uri, selectionArgs));
		// The notification goes out even when no row matched and count is 0.
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mDatabase.getWritableDatabase().delete(MediaContent.Media.TABLE_NAME,
				where(uri, selection), whereArgs(uri, selectionArgs));
		notifyChange(uri);
		return count;
	}
}
