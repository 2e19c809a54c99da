/*
 * Robolectric tests for the web views of the post and browser tabs. open loads a page through the
 * shared App helpers, then each test calls the tab's WebViewClient directly with
 * shouldOverrideUrlLoading to see which links are caught as videos. A caught video raises a
 * dialog. Its positive button enqueues a DownloadManager request and adds a media row. On the
 * browser tab, its negative button starts VideoViewActivity. A file of the same name already in
 * the Downloads folder blocks the download with a toast.
 */
package com.example.bap.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The web views of the post and browser tabs, and the browser tab's play-or-download dialog. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	private static final String PAGE = "http://127.0.0.1/funny-cats";
	private static final String VIDEO = "http://127.0.0.1/v/cats.mp4?s=1";
	private MainActivity activity;
	private WebView web;

	/** Opens tab, loads PAGE by Enter in fieldId, and returns the tab's WebViewClient. */
	private WebViewClient open(int tab, int fieldId) {
		activity = App.enter(tab, fieldId, PAGE);
		web = activity.findViewById(R.id.weatheronweb1);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		EditText field = activity.findViewById(fieldId);
		// After the field is cleared and the main looper idles, the field must hold PAGE again, so
		// the tab writes the loaded URL back into it rather than keeping what the user typed.
		field.setText("");
		App.idle();
		assertEquals(PAGE, field.getText().toString());
		return shadowOf(web).getWebViewClient();
	}

	@Test
	public void bothWebViewsLoadTypedUrlsAndCatchVideoLinksOnly() {
		int[][] tabs = {{App.POST, R.id.url_down_edit}, {App.BROWSER, R.id.url_edit}};
		for (int[] tab : tabs) {
			WebViewClient client = open(tab[0], tab[1]);
			// Each of these eight extensions must be caught, while an ordinary page, a host whose
			// name merely contains "movies" and a mailto link must be left to the WebView.
			for (String ext : new String[] {"3gp", "mp4", "avi", "mpg", "mpeg", "mov", "wmv", "mkv"}) {
				assertTrue(ext, client.shouldOverrideUrlLoading(web, "http://127.0.0.1/v/a." + ext));
			}
			assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/page.html"));
			assertFalse(client.shouldOverrideUrlLoading(web, "http://www.movies.example/"));
			assertFalse(client.shouldOverrideUrlLoading(web, "mailto:a@example.com"));
		}
	}

	@Test
	public void postTabDownloadsTheCaughtVideoLink() {
		open(App.POST, R.id.url_down_edit);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, VIDEO);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// On the post tab the dialog's view is an EditText with the suggested file name, which
		// must keep the video's extension.
		assertTrue(((EditText) shadowOf(dialog).getView()).getText().toString().endsWith(".mp4"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals(VIDEO, shadowOf(App.downloads(activity).getRequest(0)).getUri().toString());
		// The download also adds a media provider row whose type is video.
		assertEquals("video", App.firstRow(activity, "type"));
	}

	private AlertDialog catchVideo() {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, VIDEO);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("http___127_0_0_1_funny_cats.mp4", shadowOf(dialog).getMessage());
		return dialog;
	}

	@Test
	public void caughtVideoIsDownloadedOrPlayed() throws Exception {
		open(App.BROWSER, R.id.url_edit);
		catchVideo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals(VIDEO, shadowOf(App.downloads(activity).getRequest(0)).getUri().toString());
		// Until the download completes, the row keeps the literal thumbnail value and the
		// in-progress status.
		assertEquals("video IN PROGRESS http___127_0_0_1_funny_cats.mp4 thumbnail",
				App.firstRow(activity, "type", "status", "basename", "thumbnail"));

		// The negative button plays instead of saving: the started intent names VideoViewActivity
		// and carries the video URL in EXTRA_TEXT, the extra that activity parses.
		catchVideo().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.idle();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(VIDEO, play.getStringExtra(Intent.EXTRA_TEXT));

		// downloadsOf returns the folder Webpage checks for existing names, so a file created
		// there makes the next positive click refuse.
		File existing = new File(App.downloadsOf(Webpage.class), "http___127_0_0_1_funny_cats.mp4");
		assertTrue(existing.createNewFile());
		catchVideo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		// Deleted before the assertions so the file doesn't outlive this test when one of them
		// fails.
		existing.delete();
		assertEquals(activity.getString(R.string.file_exist), ShadowToast.getTextOfLatestToast());
		// Still one request: the refused download enqueued nothing.
		assertEquals(1, App.downloads(activity).getRequestCount());
	}
}
