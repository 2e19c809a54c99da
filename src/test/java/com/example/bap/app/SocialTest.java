package com.example.bap.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The more tab: tutorial, share and rate, each sending its screen view. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	@Test
	public void tutorialShareAndRate() {
		MainActivity activity = App.start();
		App.tab(activity, App.MORE);
		ListView items = activity.findViewById(android.R.id.list);
		ShadowActivity screen = shadowOf(activity);
		items.performItemClick(null, 0, 0);
		App.assertTutorial(activity, "Tutorial_preferences");

		items.performItemClick(null, 1, 1);
		Intent chooser = screen.getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND + " text/plain",
				chooser.getAction() + " " + send.getAction() + " " + send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.shareinstamate) + "\nhttps://"));
		App.assertSent("Share");

		shadowOf(activity.getApplication()).checkActivities(true);
		items.performItemClick(null, 2, 2);
		assertNull(screen.getNextStartedActivity());
		App.assertSent("Rate this app");
		Uri market = Uri.parse("market://details?id=com.example.bap.app");
		App.install(activity, new Intent(Intent.ACTION_VIEW, market), "store");
		items.performItemClick(null, 2, 2);
		assertEquals(market, screen.getNextStartedActivity().getData());
	}
}
