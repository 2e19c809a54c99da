package com.example.bap.app;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.mivelor.bap.provider.MediaContent;
import com.mivelor.bap.util.Utils;

import java.io.File;

import org.apache.http.util.EncodingUtils;

/**
 * Lists media rows sorted by basename and filtered by the action bar search. A tap opens a dialog
 * of actions that depend on the row's type and status.
 */
public class ImgCursorLoaderListFragment extends ListFragment implements SearchView.OnQueryTextListener,
		SearchView.OnCloseListener, LoaderManager.LoaderCallbacks<Cursor> {
	public static final String DEBUG_TAG = "ListFragment";
	SimpleCursorAdapter mAdapter;
	SearchView mSearchView;
	ImgCursorAdapter ICA;
	String mCurFilter;
	// These are the media columns shown in the list
	static final String[] MEDIA_SUMMARY_PROJECTION = new String[] {
		"_id",
		"type",
		"filename",
		"basename",
		"progress",
		"status",
		"contentname",
		"thumbnail"};

	/**
	 * These hold the row clicked last. delete() reads them later, so they always refer to that
	 * row, and they are shared by every instance.
	 */
	public static String status;
	public static String path;
	public static String type;
	public static String title;

	// SearchView that clears its query when collapsed
	public static class MySearchView extends SearchView {
		public MySearchView(Context context) {
			super(context);
		}

		// The normal SearchView doesn't clear its search text when
		// collapsed, so we will do this for it.
		@Override
		public void onActionViewCollapsed() {
			// The query is cleared before collapsing, so reopening the search starts empty.
			setQuery("", false);
			super.onActionViewCollapsed();
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Give some text to display if there is no data.
		setEmptyText(getString(R.string.noMedia));
		// We have a menu item to show in action bar.
		setHasOptionsMenu(true);
		// Create an empty adapter we will use to display the loaded data.
		ICA = new ImgCursorAdapter(getActivity(), null, 0);
		setListAdapter(ICA);
		// Start out with a progress indicator.
		setListShown(false);
		// Prepare the loader.
		getLoaderManager().initLoader(0, null, this);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Place an action bar item for searching.
		MenuItem item = menu.add("Search");
		item.setIcon(android.R.drawable.ic_menu_search);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		mSearchView = new MySearchView(getActivity());
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setOnCloseListener(this);
		mSearchView.setIconifiedByDefault(true);
		item.setActionView(mSearchView);
	}

	public boolean onQueryTextChange(String newText) {
		// Called when the action bar search text has changed. Update
		// the search filter, and restart the loader to do a new query
		// with this filter.
		String newFilter = !TextUtils.isEmpty(newText) ? newText: null;
		// Don't do anything if the filter hasn't actually changed.
		// Prevents restarting the loader when restoring state.
		if (mCurFilter == null && newFilter == null) {
			return true;
		}

		if (mCurFilter != null && mCurFilter.equals(newFilter)) {
			return true;
		}

		mCurFilter = newFilter;
		getLoaderManager().restartLoader(0, null, this);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Don't care about this.
		return true;
	}

	@Override
	public boolean onClose() {

		// Clearing the text reaches onQueryTextChange with empty text, which resets the filter to
		// null and restarts the loader.
		if (!TextUtils.isEmpty(mSearchView.getQuery())) {
			mSearchView.setQuery(null, true);
		}

		return true;
	}


	@Override
	public void onListItemClick(ListView l, View v, int position, final long id) {
		Uri baseUri = Uri.parse(MediaContent.Media.CONTENT_URI + "/" + id);
		final ContentResolver resolver = getActivity().getContentResolver();

		// basic search does not search for thumbnails for time being
		String[] projection = new String[] {
				"_id",
				"referenceId",
				"status",
				"path",
				"basename",
				"contentname",
				"type"
		};

		Cursor cursor = resolver.query(baseUri, projection, null, null, null);

		try {

			// there is only 1 row of data
			cursor.moveToFirst();
			title = cursor.getString(cursor.getColumnIndex("basename"));
			path = cursor.getString(cursor.getColumnIndex("path"));
			status = cursor.getString(cursor.getColumnIndex("status"));
			type = cursor.getString(cursor.getColumnIndex("type"));
		} finally {
			cursor.close();
		}
		// Status is compared with the localized text of R.string.downloaded. The stored status
		// must be written from the same string resource to match.
		if (status.equals(getString(R.string.downloaded))) {
			// if downloaded complete, open it.
			final File in = new File(path);
			Utils.logger("d", "Item clicked: " + id + ": " + position +
							": " + Uri.fromFile(in).toString() + ": " + status, DEBUG_TAG
			);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(title);
			if (type.equals("video")) {
				//if user click a downloaded video
				builder.setItems(R.array.list_click_entries_video, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// These indexes follow the order of the entries in
						// R.array.list_click_entries_video. Reordering the array changes which
						// action runs.
						switch (which) {
							case 0:
								PlayVideo(in);
								break;
							case 1:
								openVideoIntent(in);
								break;
							case 2:
								delete(id);
								break;
							default:
								break;
						}
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				//if user click a downloaded image
				builder.setItems(R.array.list_click_entries_image, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// These indexes follow the order of R.array.list_click_entries_image.
						switch (which) {
							case 0:
								ShowImage(in);
								break;
							case 1:
								openImageIntent(in);
								break;
							case 2:
								delete(id);
								break;
							default:
								break;
						}
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		} else {
			//if user click a downloading video or image
			final File in = new File(path);
			Utils.logger("d", "Item clicked: " + id + ": " + position + ": " + Uri.fromFile(in).toString() + ": "
					+ status, DEBUG_TAG);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("\"" + title + "\"" + getString(R.string.downloading_item));
			builder.setItems(R.array.list_click_entries_stilldown, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// A row still downloading offers one entry, at index 0, which deletes it.
					switch (which) {
						case 0:
							delete(id);
							break;
						default:
							break;
					}
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * Asks for confirmation, then removes the provider row and the file at the static path as it
	 * is at the confirmation. Title and message come from the last clicked row.
	 */
	public void delete(long id) {

		AlertDialog.Builder del = new AlertDialog.Builder(getActivity());

		del.setTitle(title);
		if (type.equals("video")) {
			del.setMessage(getString(R.string.delete_video_confirm));
		} else {
			del.setMessage(getString(R.string.delete_image_confirm));
		}
		final Uri uri = Uri.parse(MediaContent.Media.CONTENT_URI + "/" + id);

		del.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The row is deleted on the UI thread, and the file is deleted afterwards in the
				// background.
				getActivity().getContentResolver().delete(uri, null, null);

				// The file is the one confirmed here, whatever row is clicked before the task runs.
				new AsyncDelete().execute(path);
			}
		});
		del.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog diag = del.create();
		diag.show();
	}

	private class AsyncDelete extends AsyncTask<String, Void, Boolean> {
		File mFile;

		protected void onPreExecute() {}

		/**
		 * Returns true when the file existed before deletion was attempted.
		 */
		protected Boolean doInBackground(String... item) {

			mFile = new File(item[0]);
			if (mFile.exists()) {
				mFile.delete();
				return true;
			} else {
				return false;
			}
		}

		protected void onPostExecute(Boolean success) {

		}
	}

	public void openVideoIntent(File in) {
		Intent openIntent = new Intent(Intent.ACTION_VIEW);
		openIntent.setDataAndType(Uri.fromFile(in), "video/*");
		// this is to let the user choose which apps to open the file
		startActivity(Intent.createChooser(openIntent, getString(R.string.open_chooser_title)));
	}

	public void openImageIntent(File in) {
		Intent openIntent = new Intent(Intent.ACTION_VIEW);
		openIntent.setDataAndType(Uri.fromFile(in), "image/*");
		// this is to let the user choose which apps to open the file
		startActivity(Intent.createChooser(openIntent, getString(R.string.open_chooser_title)));
	}

	public void PlayVideo(File in) {

		Intent viewIntent = new Intent(getActivity(), VideoViewActivity.class);
		// The target activity reads the file URI from EXTRA_TEXT. The type does not choose the
		// target, because the class is named.
		viewIntent.setType("text/plain");
		viewIntent.putExtra(Intent.EXTRA_TEXT, Uri.fromFile(in).toString());
		startActivity(viewIntent);

	}

	public void ShowImage(File in) {

		Intent viewIntent = new Intent(getActivity(), ImageViewActivity.class);
		viewIntent.setType("text/plain");
		viewIntent.putExtra(Intent.EXTRA_TEXT, Uri.fromFile(in).toString());
		startActivity(viewIntent);

	}


	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// This is called when a new Loader needs to be created. This
		// sample only has one Loader, so we don't care about the ID.
		Uri baseUri;
		String selection;
		String[] selectionArgs;

		// Search branch. The bound argument adds wildcards, so a filter of "cat" becomes "%cat%"
		// and matches basenames containing it anywhere.
		if (mCurFilter != null) {
			// filter result according to search string
			baseUri = MediaContent.Media.CONTENT_URI;
			selection = ("((basename like " + mCurFilter + "*)" + " AND " + "(" + "basename" +
					" != " + "'' ))");
			selectionArgs = new String[] { "%" + mCurFilter + "%" };
			// This selection is the one passed to the loader. The filter arrives as a bound
			// argument, so quotes in it need no escaping.
			selection = "basename like ?";
		} else {
			baseUri = MediaContent.Media.CONTENT_URI;
			// Without a filter, rows whose basename is null or empty are hidden.
			selection = "((" + "basename" + " NOTNULL)" + " AND " + "(" + "basename" +
					" != " + "'' ))";
			selectionArgs = null;
		}

		// Now create and return a CursorLoader that will take care of
		// creating a Cursor for the data being displayed.
		return new CursorLoader(
				getActivity(), baseUri,
				MEDIA_SUMMARY_PROJECTION, selection, selectionArgs,
				// Sort order
				"basename" + " COLLATE LOCALIZED ASC"
		);
	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Swap the new cursor in. (The framework will take care of
		// closing the old cursor once we return.)
		ICA.swapCursor(data);
		// The list should now be shown.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.
		ICA.swapCursor(null);
	}

	/**
	 * Binds basename, type and thumbnail into customlistentry_layout. newView fills a fresh view,
	 * and bindView repeats this for recycled ones.
	 */
	public class ImgCursorAdapter extends CursorAdapter {

		public ImgCursorAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			((TextView) view.findViewById(R.id.eFilename)).setText(cursor.getString(
					cursor.getColumnIndex("basename")));
			((TextView) view.findViewById(R.id.eType)).setText(cursor.getString(
					cursor.getColumnIndex("type")));
			// The literal "thumbnail" marks a row with no stored image yet, so it gets the
			// placeholder drawable. Any other value is treated as a Latin-1 string of PNG bytes.
			String thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
			if (!(thumbnail.equals("thumbnail"))) {
				byte[] imageInByte = stringToByte(thumbnail);
				Bitmap bmThumbnail = convertByteArrayToBitmap(imageInByte);
				Drawable thumbnailDrawable = new BitmapDrawable(context.getResources(), bmThumbnail);
				((ImageView) view.findViewById(R.id.eThumbnail)).setImageDrawable(thumbnailDrawable);
			} else {
				((ImageView) view.findViewById(R.id.eThumbnail)).setImageResource(R.drawable.nothumbnail);
			}

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.customlistentry_layout, parent, false);
			((TextView) v.findViewById(R.id.eFilename)).setText(cursor.getString(
					cursor.getColumnIndex("basename")));
			((TextView) v.findViewById(R.id.eType)).setText(cursor.getString(
					cursor.getColumnIndex("type")));

			String thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
			if (!(thumbnail.equals("thumbnail"))) {
				byte[] imageInByte = stringToByte(thumbnail);
				Bitmap bmThumbnail = convertByteArrayToBitmap(imageInByte);
				Drawable thumbnailDrawable = new BitmapDrawable(context.getResources(), bmThumbnail);
				((ImageView) v.findViewById(R.id.eThumbnail)).setImageDrawable(thumbnailDrawable);
			} else {
				((ImageView) v.findViewById(R.id.eThumbnail)).setImageResource(R.drawable.nothumbnail);
			}
			return v;

		}

		/**
		 * This must use Latin-1, like DownloadReceiver.byteToString, so that each char maps back
		 * to its original byte.
		 */
		public byte[] stringToByte(String myString) {
			return EncodingUtils.getBytes(myString, "ISO-8859-1");
		}

		public Bitmap convertByteArrayToBitmap(byte[] byteArrayToBeConvertedIntoBitmap) {

			return BitmapFactory.decodeByteArray(byteArrayToBeConvertedIntoBitmap, 0, byteArrayToBeConvertedIntoBitmap.length);
		}
	}
}
