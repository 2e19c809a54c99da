/*
 * Robolectric tests for what happens after a download finishes. startWithDownloads writes a red
 * PNG and an empty video file whose metadata and frame are faked through
 * ShadowMediaMetadataRetriever. It adds a media row for each file plus one for a video still
 * downloading, and broadcasts completion for the first two. The tests read the provider to check
 * status and thumbnails, and render the downloads tab's adapter rows. They also filter those rows
 * through the search view, open the action dialog of each row, start the image and video viewers
 * from their intents, and delete a row after a confirmation answered No, then Yes.
 */
package com.example.bap.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.mivelor.bap.provider.MediaContent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Download complete, the downloads list, its row actions and the two viewers. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	private MainActivity activity;
	private ImgCursorLoaderListFragment list;

	/** Starts the app with a downloaded image, a downloaded video and a video still downloading. */
	private File[] startWithDownloads() throws Exception {
		activity = App.start();
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		downloads.mkdirs();
		File[] files = {new File(downloads, "a_photo.png"), new File(downloads, "b_video.mp4"), new File(downloads, "c_cat.mp4")};
		Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(files[0])) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(files[1].createNewFile());
		String video = files[1].getPath();
		// The video file is empty; the shadow answers 64x64 and a 64x64 red frame at time 1000 for
		// its path, so a thumbnail can be made without decoding anything.
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2");
		ShadowMediaMetadataRetriever.addFrame(video, 1000, Bitmap.createScaledBitmap(picture, 64, 64, true));
		for (File file : files) {
			// The third file, c_cat.mp4, is left in progress, with no completion broadcast.
			download(file, file != files[2]);
		}
		list = App.tab(activity, App.DOWNLOADS);
		// The list loads its rows in the background, so the test idles until all three are there.
		App.await(() -> list.getListAdapter().getCount() == 3);
		return files;
	}

	/** Adds an in-progress row for file's download and, if completed, broadcasts its completion. */
	private void download(File file, boolean completed) {
		DownloadManager dm = (DownloadManager) activity.getSystemService(DownloadManager.class);
		long id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/" + file.getName()))
				.setDestinationUri(Uri.fromFile(file)));
		// The row is keyed by the DownloadManager id as a string, the same id the completion
		// broadcast carries; type is video for .mp4 names and image otherwise.
		MediaContent.Media.addMedia(activity, Long.toString(id), file.getName().endsWith("mp4") ? "video" : "image",
				activity.getString(R.string.in_progress), file.getPath(), "http://127.0.0.1/" + file.getName(),
				file.getName(), "", "0", "0", "thumbnail");
		if (completed) {
			// The shadow request is marked successful before the broadcast so that anything
			// querying DownloadManager for this id sees a finished download.
			shadowOf(App.downloads(activity).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
			activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
					.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
			App.idle();
		}
	}

	@Test
	public void downloadsWithNoThumbnailAreMarkedDownloadedWithThePlaceholder() throws Exception {
		activity = App.start();
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		downloads.mkdirs();
		for (String name : new String[] {"not_an_image.jpg", "unknown_video.mp4"}) {
			File file = new File(downloads, name);
			// Three bytes are neither a decodable image nor a video the shadow knows, so no
			// thumbnail can be made; both rows must still become DOWNLOADED and keep the stored
			// thumbnail value.
			Files.write(file.toPath(), new byte[] {1, 2, 3});
			download(file, true);
		}
		try (Cursor c = activity.getContentResolver().query(MediaContent.Media.CONTENT_URI,
				new String[] {"status", "thumbnail"}, null, null, null)) {
			while (c.moveToNext()) {
				assertEquals("DOWNLOADED thumbnail", c.getString(0) + " " + c.getString(1));
			}
			// The count is checked after the loop so an empty cursor can't pass by skipping it.
			assertEquals(2, c.getCount());
		}
	}

	private List<String> shownRows() {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			View row = list.getListAdapter().getView(i, null, list.getListView());
			ImageView thumbnail = row.findViewById(R.id.eThumbnail);
			// Each row renders as name, type and thumb, where thumb is "placeholder" for the
			// nothumbnail drawable and otherwise the bitmap's width.
			rows.add(((TextView) row.findViewById(R.id.eFilename)).getText() + " " + ((TextView) row.findViewById(R.id.eType)).getText()
					+ " " + (shadowOf(thumbnail.getDrawable()).getCreatedFromResId() == R.drawable.nothumbnail
					? "placeholder" : ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth()));
		}
		return rows;
	}

	@Test
	public void completedDownloadsGetThumbnailsAndAreListedSortedAndSearched() throws Exception {
		File[] files = startWithDownloads();
		try (Cursor c = activity.getContentResolver().query(MediaContent.Media.CONTENT_URI,
				new String[] {"status", "contentname", "thumbnail"}, null, null, "_id")) {
			for (int i = 0; i < 2; i++) {
				c.moveToNext();
				assertEquals("DOWNLOADED " + Uri.fromFile(files[i]), c.getString(0) + " " + c.getString(1));
				Bitmap thumbnail = DownloadReceiver.convertByteArrayToBitmap(DownloadReceiver.stringToByte(c.getString(2)));
				// The 200x100 photo gives a 96x96 thumbnail and the 64x64 frame a 64x64 one; pixel
				// (48, 48) lies inside both and must still be red.
				assertEquals(i == 0 ? 96 : 64, thumbnail.getWidth());
				assertEquals(thumbnail.getWidth(), thumbnail.getHeight());
				assertEquals(Color.RED, thumbnail.getPixel(48, 48));
			}
		}
		// The video still downloading has no thumbnail yet, so its row shows the placeholder.
		assertEquals(List.of("a_photo.png image 96", "b_video.mp4 video 64", "c_cat.mp4 video placeholder"), shownRows());
		// Searching "vid" leaves only b_video.mp4; c_cat.mp4 drops out even though its type is
		// video.
		list.mSearchView.setQuery("vid", false);
		App.await(() -> list.getListAdapter().getCount() == 1);
		assertEquals(List.of("b_video.mp4 video 64"), shownRows());
		// An empty query brings all three rows back.
		list.mSearchView.setQuery("", false);
		App.await(() -> list.getListAdapter().getCount() == 3);
	}

	/** Taps row position and returns the dialog of its actions. */
	private AlertDialog tap(int position, String... actions) {
		ListView view = list.getListView();
		view.performItemClick(null, position, view.getItemIdAtPosition(position));
		App.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's items must equal actions exactly and in order.
		assertArrayEquals(actions, shadowOf(dialog).getItems());
		return dialog;
	}

	private Intent choose(int position, int action, String... actions) {
		shadowOf(tap(position, actions)).clickOnItem(action);
		App.idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void rowsOfferActionsByTypeAndStatus() throws Exception {
		File[] files = startWithDownloads();
		String[] image = {"Show", "Open with", "Delete"}, video = {"Play", "Open with", "Delete"};

		// Show on the image row starts an intent whose EXTRA_TEXT is the file URI;
		// ImageViewActivity built from it shows the picture and an adView.
		Intent show = choose(0, 0, image);
		assertEquals(Uri.fromFile(files[0]).toString(), show.getStringExtra(Intent.EXTRA_TEXT));
		ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, show).setup().get();
		assertNotNull(viewer.findViewById(R.id.adView));
		assertNotNull(((ImageView) viewer.findViewById(R.id.imagepopup)).getDrawable());
		Intent open = choose(0, 1, image).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(files[0]) + " image/*", open.getData() + " " + open.getType());

		Intent play = choose(1, 0, video);
		VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
		VideoView videoView = player.findViewById(R.id.videoview);
		assertEquals(Uri.fromFile(files[1]).toString(), shadowOf(videoView).getVideoURIString());
		// The player must already be playing once set up, with the file URI as its video.
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
		open = choose(1, 1, video).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(files[1]) + " video/*", open.getData() + " " + open.getType());

		// A row still downloading offers only Delete, and its title names the file as still
		// downloading.
		AlertDialog stillDownloading = tap(2, "Delete");
		assertEquals("\"c_cat.mp4\" is still downloading", shadowOf(stillDownloading).getTitle().toString());
	}

	@Test
	public void deleteAsksAndYesRemovesTheRowAndTheFile() throws Exception {
		File[] files = startWithDownloads();
		List<Runnable> tasks = new ArrayList<>();
		// Two rounds on row 1: No must keep three rows and the file, Yes must leave two rows and
		// delete b_video.mp4.
		for (String answer : new String[] {"No", "Yes"}) {
			shadowOf(tap(1, "Play", "Open with", "Delete")).clickOnItem(2);
			App.idle();
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(R.string.delete_video_confirm), shadowOf(confirm).getMessage());
			// Background work waits until another row is tapped.
			ShadowPausedAsyncTask.overrideExecutor(tasks::add);
			confirm.getButton(answer.equals("Yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			App.idle();
			// Row 0 is tapped while the answer's background tasks are still held, and they run
			// only after the override is cleared; the wait below then shows the deletion still
			// completes.
			tap(0, "Show", "Open with", "Delete");
			ShadowPausedAsyncTask.overrideExecutor(null);
			tasks.forEach(Runnable::run);
			// left is an effectively final local so the lambda can use it; the file must exist
			// exactly when three rows remain.
			int left = answer.equals("Yes") ? 2 : 3;
			App.await(() -> list.getListAdapter().getCount() == left && files[1].exists() == (left == 3));
		}
		// The image row was never deleted, so its file must remain.
		assertTrue(files[0].exists());
		// After Yes, the still-downloading c_cat.mp4 has moved up to position 1 and offers only
		// Delete, which still asks for the same confirmation.
		shadowOf(tap(1, "Delete")).clickOnItem(0);
		App.idle();
		assertEquals(activity.getString(R.string.delete_video_confirm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
