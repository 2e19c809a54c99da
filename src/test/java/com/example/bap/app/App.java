package com.example.bap.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;

/** Test helper: starts the app from its launcher Activity and plays the main thread. */
final class App {
	static final int POST = 0, BROWSER = 1, DOWNLOADS = 2, MORE = 3;

	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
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
}
