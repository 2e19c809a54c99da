package com.mivelor.bap.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.mivelor.bap.provider.MediaContent.Media;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The media rows: the manifest's provider, through MediaContent.Media and the app's queries. */
@RunWith(RobolectricTestRunner.class)
public class MediaProviderTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();

	private long add(String basename, String refId) {
		Media.addMedia(context, refId, Media.MEDIA_VIDEO, Media.STATUS_IN_PROGRESS, "/d/" + basename,
				"http://h/" + basename, basename, "", "0", "0", "thumbnail");
		try (Cursor c = resolver.query(Media.CONTENT_URI, new String[] {"_id"}, "basename=?",
				new String[] {basename}, null)) {
			c.moveToFirst();
			return c.getLong(0);
		}
	}

	private List<String> basenames(String selection, String[] args) {
		List<String> names = new ArrayList<>();
		try (Cursor c = resolver.query(Media.CONTENT_URI, new String[] {"basename"}, selection, args,
				"basename COLLATE LOCALIZED ASC")) {
			while (c.moveToNext()) {
				names.add(c.getString(0));
			}
		}
		return names;
	}

	@Test
	public void addsQueriesUpdatesAndDeletesRows() {
		List<Uri> changed = new ArrayList<>();
		resolver.registerContentObserver(Media.CONTENT_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				changed.add(uri);
			}
		});
		long id = add("clip.mp4", "7");
		try (Cursor c = resolver.query(ContentUris.withAppendedId(Media.CONTENT_URI, id),
				new String[] {"referenceId", "type", "status", "path", "filename", "thumbnail"}, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("7|video|IN PROGRESS|/d/clip.mp4|http://h/clip.mp4|thumbnail",
					String.join("|", c.getString(0), c.getString(1), c.getString(2), c.getString(3),
							c.getString(4), c.getString(5)));
		}

		assertTrue(Media.updateStatus(context, id, "100", Media.STATUS_DOWNLOADED, "file:///d/clip.mp4", "png"));
		assertFalse(Media.updateStatus(context, id + 1, "100", Media.STATUS_DOWNLOADED, "x", "png"));
		try (Cursor c = resolver.query(Media.CONTENT_URI, new String[] {"status", "contentname", "thumbnail"},
				null, null, null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("DOWNLOADED file:///d/clip.mp4 png", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
		}

		long other = add("photo.jpg", "8");
		assertEquals(1, resolver.delete(ContentUris.withAppendedId(Media.CONTENT_URI, id), null, null));
		Media.deleteMedia(context, (int) other);
		assertEquals(0, basenames(null, null).size());
		assertEquals(6, changed.size());
	}

	@Test
	public void filtersAndSortsAsTheListDoes() {
		add("b_cat.mp4", "1");
		add("A_cat.jpg", "2");
		add("dog.mp4", "3");
		assertEquals(List.of("A_cat.jpg", "b_cat.mp4", "dog.mp4"), basenames(null, null));
		assertEquals(List.of("A_cat.jpg", "b_cat.mp4"), basenames("basename like ?", new String[] {"%cat%"}));
		assertEquals(List.of(), basenames("basename like ?", new String[] {"%x'%"}));
	}

	@Test
	public void typesAndUnknownUris() {
		assertEquals(Media.CONTENT_TYPE, resolver.getType(Media.CONTENT_URI));
		assertEquals(Media.CONTENT_ITEM_TYPE, resolver.getType(Uri.withAppendedPath(Media.CONTENT_URI, "3")));
		Uri unknown = Uri.withAppendedPath(MediaContent.AUTHORITY_URI, "files");
		for (Runnable call : new Runnable[] {
				() -> resolver.getType(unknown),
				() -> resolver.query(unknown, null, null, null, null),
				() -> resolver.delete(Uri.withAppendedPath(Media.CONTENT_URI, "x"), null, null)}) {
			try {
				call.run();
				throw new AssertionError("accepted an unknown URI");
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
