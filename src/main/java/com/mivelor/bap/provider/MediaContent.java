/*
 * Defines the contract for the content provider at this authority: its URIs, the media table's
 * column names, status and media-type values, and MIME types. The static helpers in Media build
 * ContentValues or a selection and go through the caller's ContentResolver, so whatever provider
 * is registered for the authority performs the insert, delete or update. Webpage inserts through
 * addMedia; deleteMedia and updateStatus act on rows by their _ID.
 */
package com.mivelor.bap.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

public class MediaContent {

	/**
	 * Unique authority for our ContentProvider
	 */
	public static final String AUTHORITY = "com.mivelor.bap.provider";

	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
	
	public static class Media implements BaseColumns {

		/**
		 * Column names and value constants for media rows
		 */
		public static final String PATH = "path";
		public static final String SIZE = "size";
		public static final String TYPE = "type";
		public static final String STATUS = "status";
		public static final String PROGRESS = "progress";
		public static final String BASENAME = "basename";
		public static final String FILENAME = "filename";
		public static final String REFID = "referenceId";
		public static final String CONTENTNAME = "contentname";
		public static final String THUMBNAIL = "thumbnail";
		public static final String STATUS_IN_PROGRESS = "IN PROGRESS";
		public static final String STATUS_DOWNLOADED = "DOWNLOADED";
		public static final String MEDIA_IMAGE = "image";
		public static final String MEDIA_AUDIO = "audio";
		public static final String MEDIA_VIDEO = "video";
		static final String TABLE_NAME = "media";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, TABLE_NAME);

		/**
		 * The mime type of a directory of items
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd."
				+ MediaContent.AUTHORITY
				+ "."
				+ TABLE_NAME;

		/**
		 * The mime type of a single item
		 */
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd."
				+ MediaContent.AUTHORITY
				+ "."
				+ TABLE_NAME;

		/**
		 * Inserts a new media row through the content resolver.
		 */
		public static void addMedia(Context context,
				String refId, String type, String status, String path,
				String filename, String basename, String contentname,
				String size, String progress, String thumbnail) {
			// Each column receives a string, size and progress included; MediaDatabase declares
			// every column not null.
			ContentValues initialValues = new ContentValues();
			initialValues.put(TYPE, type);
			initialValues.put(REFID, refId);
			initialValues.put(STATUS, status);
			initialValues.put(PATH, path);
			initialValues.put(FILENAME, filename);
			initialValues.put(BASENAME, basename);
			initialValues.put(CONTENTNAME, contentname);
			initialValues.put(SIZE, size);
			initialValues.put(PROGRESS, progress);
			initialValues.put(THUMBNAIL, thumbnail);

			// The Uri returned by insert is discarded, so callers identify the row by its refId
			// instead.
			context.getContentResolver().insert(CONTENT_URI, initialValues);
		}

		/**
		 * The selection is built by concatenation, for example id 7 gives "_id=7", with no
		 * selection arguments.
		 */
		public static void deleteMedia(Context context, int id) {
			String where = _ID + "=" + id;
			context.getContentResolver().delete(CONTENT_URI, where, null);
		}

		/**
		 * Appends the id to CONTENT_URI, for example ".../media/7", with no selection, so the
		 * provider picks the row from the URI alone. Only progress, status, contentname and
		 * thumbnail change; the result is false when no row was updated.
		 */
		public static boolean updateStatus(Context context, long id,
				String progress, String status,
				String content_url, String thumbnail) {
			ContentValues values = new ContentValues();
			values.put(PROGRESS, progress);
			values.put(STATUS, status);
			values.put(CONTENTNAME, content_url);
			values.put(THUMBNAIL, thumbnail);

			Uri uri = ContentUris.withAppendedId(CONTENT_URI, id);
			int count = context.getContentResolver().update(uri, values, null,
					null);
			return count > 0;
		}

	};
}
