/*
 * Robolectric tests for the post tab's Download button, run against two local HTTP servers started
 * once per class. MediaApiServer is set as the JVM's HTTP proxy through system properties. The
 * second server returns og meta tags for a video post or a photo post. download types a URL,
 * presses Download and waits for the dialog. save accepts the shown name and reports how many
 * DownloadManager requests exist. The tests check suggested names, the enqueued URL and media row,
 * refusals that never reach the page server, an unreadable post, refused file names, and the
 * options menu.
 */
package com.example.bap.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import mediaapi.MediaApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Downloading a post from the post tab, through the media API stand-in reached as the HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPostTest {
	/**
	 * Both servers bind port 0 so the system picks free ports; the real ports are read back after
	 * start.
	 */
	private static HttpServer api, pages;
	/**
	 * Counts requests to the page server, so a test can prove a URL was refused before any page
	 * was fetched.
	 */
	private static final AtomicInteger pageHits = new AtomicInteger();
	private static String site;
	private MainActivity activity;

	@BeforeClass
	public static void startServers() throws Exception {
		api = MediaApiServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(api.getAddress().getPort()));
		pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		pages.createContext("/", exchange -> {
			pageHits.incrementAndGet();
			// Paths ending in /video get an og:title and an og:video pointing at site's
			// /media/clip.mp4; any other path gets an og:image and an og:description. The handler
			// reads site only when a request arrives, after startServers has set it.
			String html = exchange.getRequestURI().getPath().endsWith("/video")
					? "<meta property=\"og:title\" content=\"My clip!\"><meta property=\"og:video\" content=\"" + site + "/media/clip.mp4\">"
					: "<meta property=\"og:image\" content=\"" + site + "/media/pic.jpg\"><meta property=\"og:description\" content=\"Sunset\">";
			// The response length must be the UTF-8 byte count, which is what sendResponseHeaders
			// is given.
			byte[] body = html.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		pages.start();
		site = "http://127.0.0.1:" + pages.getAddress().getPort();
	}

	@AfterClass
	public static void stopServers() {
		api.stop(0);
		pages.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Types url in the post tab, presses Download and returns the dialog that follows. */
	private AlertDialog download(String url) throws Exception {
		activity = App.enter(App.POST, R.id.url_down_edit, url);
		App.idle();
		activity.findViewById(R.id.down).performClick();
		// The dialog appears only after background work finishes, so the main looper is idled in a
		// loop until one exists.
		App.await(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Saves the dialog's file name as name and returns the DownloadManager's request count. */
	private int save(AlertDialog dialog, String name) {
		// The dialog's view is the file-name EditText; its suggested name is checked before it is
		// accepted.
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals(name, input.getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		return App.downloads(activity).getRequestCount();
	}

	@Test
	public void videoPostIsDownloadedUnderItsTitle() throws Exception {
		// The title "My clip!" becomes My_clip_.mp4: the space and the ! each become an
		// underscore, and the extension follows the og:video URL.
		assertEquals(1, save(download(site + "/instagram.com/p/video"), "My_clip_.mp4"));
		assertEquals(site + "/media/clip.mp4", shadowOf(App.downloads(activity).getRequest(0)).getUri().toString());
		// The row stores the remote media URL in filename and the saved name in basename.
		assertEquals("video IN PROGRESS My_clip_.mp4 " + site + "/media/clip.mp4", App.firstRow(activity, "type", "status", "basename", "filename"));
		// The tracker must have logged a "Down with Browser" screen view for this download.
		App.assertSent("Down with Browser");
	}

	@Test
	public void photoPostIsDownloadedUnderItsDescription() throws Exception {
		// A photo post is named from its og:description, with .jpg to match the og:image URL.
		assertEquals(1, save(download(site + "/instagram.com/p/photo"), "Sunset.jpg"));
		assertEquals("image IN PROGRESS Sunset.jpg " + site + "/media/pic.jpg", App.firstRow(activity, "type", "status", "basename", "filename"));
	}

	@Test
	public void otherSitesAndTheHomePageAreRefused() throws Exception {
		// Reset because the counter is static and the other tests also hit the page server.
		pageHits.set(0);
		// A post path under a different host segment gets the notinstagram message; the bare home
		// page instead gets the two short_url strings joined by a newline.
		AlertDialog dialog = download(site + "/example.com/p/video");
		assertEquals(activity.getString(R.string.notinstagram), shadowOf(dialog).getMessage());
		dialog = download("http://instagram.com/");
		assertEquals(activity.getString(R.string.short_url_1) + "\n" + activity.getString(R.string.short_url_2),
				shadowOf(dialog).getMessage());
		// Neither refusal fetched a page.
		assertEquals(0, pageHits.get());
	}

	@Test
	public void aPostThatCantBeReadGivesNoDialog() throws Exception {
		// Nothing is expected to answer on port 1, so the fetch fails: the tab must show an
		// Invalid Data toast, show no dialog and hide its progress bar.
		activity = App.enter(App.POST, R.id.url_down_edit, "http://127.0.0.1:1/instagram.com/p/gone");
		App.idle();
		activity.findViewById(R.id.down).performClick();
		App.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Invalid Data", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar_downpost).getVisibility());
	}

	@Test
	public void existingFilesAndNamesOutsideDownloadsAreNotEnqueued() throws Exception {
		// downloadsOf returns the folder DownloadPost checks for existing names, so this file
		// makes the first save refuse with file_exist and enqueue nothing.
		File existing = new File(App.downloadsOf(DownloadPost.class), "My_clip_.mp4");
		assertTrue(existing.createNewFile());
		assertEquals(0, save(download(site + "/instagram.com/p/video"), "My_clip_.mp4"));
		assertEquals(activity.getString(R.string.file_exist), ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = download(site + "/instagram.com/p/video");
		((EditText) shadowOf(dialog).getView()).setText("../x.mp4");
		// A name that climbs out of the Downloads folder with ../ is refused with an Invalid file
		// name toast, again with no request.
		assertEquals(0, save(dialog, "../x.mp4"));
		assertEquals("Invalid file name", ShadowToast.getTextOfLatestToast());
		existing.delete();
	}

	@Test
	public void menuOpensInstagramOrWarnsAndShowsTheTutorial() {
		activity = App.start();
		App.tab(activity, App.POST);
		ShadowActivity screen = shadowOf(activity);
		assertNotNull(screen.getOptionsMenu().findItem(R.id.action_goinsta));
		// With no app registered for the launcher intent, this menu item shows the noinstagram
		// warning; once install registers the package, the same item starts that package's
		// activity.
		screen.clickMenuItem(R.id.action_goinsta);
		assertEquals(activity.getString(R.string.noinstagram), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		App.install(activity, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.instagram.android"), "com.instagram.android");
		screen.clickMenuItem(R.id.action_goinsta);
		assertEquals("com.instagram.android", screen.getNextStartedActivity().getComponent().getPackageName());
		screen.clickMenuItem(R.id.action_tutorial);
		// The tutorial item shows the tutorial image dialog and logs a Tutorial_dpostmenu screen
		// view.
		App.assertTutorial(activity, "Tutorial_dpostmenu");
	}
}
