package com.example.bap.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starting the app; run alone it is the app's start command, saving target/screen-<tab>.png per tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsWithFourTabsEachShowingItsScreen() throws Exception {
		MainActivity activity = App.start();
		ActionBar bar = activity.getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		String[] titles = {"Post", "Browser", "Downloads", "More"};
		String[] shown = {"Download", "", "No downloads yet.", "Share this app"};
		int[] views = {R.id.url_down_edit, R.id.url_edit, android.R.id.list, android.R.id.list};
		Class<?>[] fragments = {DownloadPost.class, Webpage.class, ImgCursorLoaderListFragment.class,
				SocialFragment.class};
		assertEquals(4, bar.getTabCount());
		Fragment[] first = new Fragment[4];
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], bar.getTabAt(i).getText());
			first[i] = App.tab(activity, i);
			assertEquals(fragments[i], first[i].getClass());
			View root = activity.getWindow().getDecorView();
			String text = shown[i];
			App.await(() -> App.texts(root).contains(text));
			assertTrue(activity.findViewById(views[i]) != null);
			Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(screen));
			try (FileOutputStream out = new FileOutputStream(new File("target", "screen-" + titles[i] + ".png"))) {
				screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		assertTrue(activity.findViewById(R.id.url_edit) == null);
		for (int i = 2; i >= 0; i--) {
			assertSame(first[i], App.tab(activity, i));
			View view = first[i].getView();
			String text = shown[i];
			App.await(() -> view.isShown() && App.texts(view).contains(text));
			assertTrue(view.findViewById(views[i]) != null);
		}
	}
}
