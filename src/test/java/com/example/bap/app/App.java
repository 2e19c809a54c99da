package com.example.bap.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivelor.bap.provider.MediaContent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

/** Test helper: starts the app from its launcher Activity and plays the main thread. */
final class App {
	static final int POST = 0, BROWSER = 1, DOWNLOADS = 2, MORE = 3;

	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Starts the app on tab, finishes its web view's page load and enters url in its field fieldId. */
	static MainActivity enter(int tab, int fieldId, String url) {
		MainActivity activity = start();
		tab(activity, tab);
		shadowOf((WebView) activity.findViewById(R.id.weatheronweb1)).performSuccessfulPageLoadClientCallbacks();
		EditText field = activity.findViewById(fieldId);
		field.setText(url);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		return activity;
	}

	/** Selects tab i and returns the fragment it shows. */
	@SuppressWarnings("unchecked")
	static <F extends Fragment> F tab(MainActivity activity, int i) {
		activity.getActionBar().getTabAt(i).select();
		idle();
		return (F) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	static ShadowDownloadManager downloads(Context context) {
		return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/** The Downloads folder that cls keeps in its static path since it was loaded, in an earlier test too. */
	static File downloadsOf(Class<?> cls) throws ReflectiveOperationException {
		Field path = cls.getDeclaredField("path");
		path.setAccessible(true);
		File downloads = (File) path.get(null);
		downloads.mkdirs();
		return downloads;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main thread until done holds, while background threads work. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The texts of the shown TextViews under view. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The latest dialog is the tutorial, and screen went to the tracker. */
	static void assertTutorial(Activity activity, String screen) {
		App.idle();
		ImageView image = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.imageview_tutorial);
		assertEquals(R.drawable.insta_tutorial, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertSent(screen);
	}

	static void assertSent(String screen) {
		assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(l -> l.msg.equals("screen view: " + screen)));
	}

	/** Makes an app of package pkg take intent, as if it were installed. */
	static void install(Context context, Intent intent, String pkg) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = pkg;
		app.activityInfo.name = "Main";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, app);
	}

	/** The first media row's columns, joined by spaces. */
	static String firstRow(Context context, String... columns) {
		try (Cursor c = context.getContentResolver().query(MediaContent.Media.CONTENT_URI, columns, null, null, null)) {
			assertTrue(c.moveToFirst());
			List<String> values = new ArrayList<>();
			for (int i = 0; i < columns.length; i++) {
				values.add(c.getString(i));
			}
			return String.join(" ", values);
		}
	}
}
