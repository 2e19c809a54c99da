/*
 * Reacts to the system's download-complete broadcast by attaching a thumbnail to the media
 * provider rows that were waiting for that download. onReceive looks the id up in DownloadManager.
 * For a successful download it walks the provider rows whose referenceId holds that id, builds a
 * small bitmap from the saved file and encodes it as PNG. byteToString turns those bytes into
 * text, which goes to MediaContent.Media.updateStatus with the local URI. stringToByte and
 * convertByteArrayToBitmap reverse that encoding.
 */
package com.example.bap.app;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.Toast;

import com.mivelor.bap.provider.MediaContent;
import com.mivelor.bap.util.Utils;

import java.io.ByteArrayOutputStream;

import org.apache.http.util.EncodingUtils;

public class DownloadReceiver extends BroadcastReceiver {
	private long enqueue;
	public static final String DEBUG_TAG = "DownloadReceiver";
	/**
	 * Scratch state that onReceive overwrites for each matching row, so afterwards it holds the
	 * last row's bitmaps, bytes and thumbnail text.
	 */
	public Bitmap bitmap_org;
	public Bitmap bmThumbnail;
	public byte[] imageInByte;
	public String imageInString;



	@Override
	public void onReceive(Context context, Intent intent) {
		final ContentResolver resolver = context.getContentResolver();
		String[] projection = new String[] { "_id",
				"referenceId", "status",
				"progress", "path",
				"type", "thumbnail"};
		String action = intent.getAction();
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
			// A broadcast without the id extra yields 0, which is then queried like any other id.
			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor c = dm.query(query);
			if (c.moveToFirst()) {
				int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
				// Only successful downloads touch the provider; rows of failed ones stay
				// unchanged.
				if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
					String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					Toast.makeText(context, uriString, Toast.LENGTH_LONG).show();
					Utils.logger("d", uriString, DEBUG_TAG);
					// No selection is given, so every provider row is read and filtered in the
					// loop below.
					Cursor cursor = resolver
							.query(MediaContent.Media.CONTENT_URI, projection, null, null, null);
					try {
                        while (cursor.moveToNext()) {
                            int column_index = cursor.getColumnIndex("referenceId");
                            int cursor_count = cursor.getCount();
                            int cursor_position = cursor.getPosition();
                            final String reference_string = cursor.getString(cursor.getColumnIndex("referenceId"));
                            int base_id = cursor.getInt(cursor.getColumnIndex("_id"));
                            Utils.logger("d", column_index + ":" + cursor_count + ":" + cursor_position + ":" + reference_string + ":" + base_id + ":" + Long.toString(downloadId), DEBUG_TAG);
                            // referenceId is kept as text, so the id is compared in decimal form:
                            // download 42 matches "42". Every matching row is updated, not only
                            // the first.
                            if (reference_string.equals(Long.toString(downloadId))) {
                                //create Thumbnail
                                if (cursor.getString(cursor.getColumnIndex("type")).equals("video")) {
                                    // MICRO_KIND asks for a 96x96 frame, the same size the image
                                    // branch scales to; null comes back when no frame can be
                                    // extracted.
                                    bmThumbnail = ThumbnailUtils.createVideoThumbnail(cursor.getString(cursor.getColumnIndex("path")), MediaStore.Images.Thumbnails.MICRO_KIND);
                                } else {
                                    bitmap_org = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex("path")));
                                    // Images are forced to 96x96 whatever their aspect ratio; true
                                    // turns on filtering while scaling. A file that doesn't decode
                                    // gets no thumbnail.
                                    bmThumbnail = bitmap_org == null ? null : Bitmap.createScaledBitmap(bitmap_org, 96, 96, true);
                                }
                                // Without a thumbnail the row keeps the marker that the list shows
                                // as the placeholder.
                                imageInString = MediaContent.Media.THUMBNAIL;
                                if (bmThumbnail != null) {
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    // PNG is lossless, so the quality value 100 is ignored.
                                    bmThumbnail.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    imageInByte = stream.toByteArray();

                                    // ISO-8859-1 maps each byte value 0–255 to exactly one char,
                                    // so stringToByte recovers the same bytes; a byte of 200
                                    // becomes U+00C8 and returns as 200.
                                    imageInString = byteToString(imageInByte);
                                }

                                // The list compares a row's status with this same
                                // R.string.downloaded text before offering to open it.
                                MediaContent.Media.updateStatus(context, base_id,
                                        "progress", context.getString(R.string.downloaded), uriString, imageInString);
                                Utils.logger("d", "DB updated with Download Success.", DEBUG_TAG);
                            }
                        }
                    } finally {
						cursor.close();
					}
				}
			}
			c.close();
		}
	}

	public static String byteToString(byte[] imageByte) {
		return EncodingUtils.getString(imageByte, 0, imageByte.length, "ISO-8859-1");
	}

	public static byte[] stringToByte(String myString) {
		return EncodingUtils.getBytes(myString, "ISO-8859-1");
	}

	/**
	 * Returns null when the bytes don't decode as an image.
	 */
	public static Bitmap convertByteArrayToBitmap(byte[] byteArrayToBeConvertedIntoBitmap) {

		return BitmapFactory.decodeByteArray(byteArrayToBeConvertedIntoBitmap, 0, byteArrayToBeConvertedIntoBitmap.length);
	}

}
