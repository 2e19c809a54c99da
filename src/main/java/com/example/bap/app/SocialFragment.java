/*
 * Builds a preference screen from R.xml.fragment_social and turns three of its entries into
 * actions: a tutorial dialog, a share chooser and the store's rating page. onCreate loads the XML
 * first, then looks each entry up by key and attaches a click listener. Each action first reports
 * a screen view to the application's analytics tracker. showTutorial inflates a layout holding one
 * image and shows it in an AlertDialog.
 */
package com.example.bap.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SocialFragment extends PreferenceFragment {
	public static final String DEBUG_TAG = "SocialFragment";
	private Preference weather;
	private Preference tw;
	private Preference loc;
	private Preference qvd;
	private Preference share;
	private Preference ratethisapp;
	private Preference jump;
	private Preference tutorial;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must run before any findPreference call, which would otherwise return null and make the
		// following setOnPreferenceClickListener throw.
		addPreferencesFromResource(R.xml.fragment_social);

		tutorial = findPreference("tutorial");
		tutorial.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				showTutorial();
				// Returning true marks the click as handled.
				return true;
			}
		});

		// Share app
		share = findPreference("share");
		share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				try {
					// The cast requires the application object to be BasicAndroidPlatform; a
					// ClassCastException here isn't caught by the handler below.
					Tracker t = ((BasicAndroidPlatform) getActivity()
							.getApplication()).getTracker(BasicAndroidPlatform.TrackerName.APP_TRACKER);
					t.setScreenName("Share");
					// The hit is sent before the intent starts, so it is counted even when the
					// share then fails.
					t.send(new HitBuilders.AppViewBuilder().build());

					Intent shareIntent = new Intent(Intent.ACTION_SEND);

					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_SUBJECT,
							"InstaMate Instagram Photo and Video Downloader");

					String shareMessage = "\n" + getString(R.string.shareinstamate) + "\n"
							+ "https://play.google.com/store/apps/details?id=com.example." +
							"instamate";

					shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
					// The message also serves as the chooser's title.
					startActivity(Intent.createChooser(shareIntent, shareMessage));
				}catch (ActivityNotFoundException e) {
				}
				return true;
			}
		});

		// Rate this app
		ratethisapp = findPreference("ratethisapp");
		ratethisapp
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						try{
							Tracker t = ((BasicAndroidPlatform) getActivity()
									.getApplication()).getTracker(BasicAndroidPlatform.TrackerName.APP_TRACKER);
							t.setScreenName("Rate this app");
							t.send(new HitBuilders.AppViewBuilder().build());

							Context mContext = getActivity();
							mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse(String.format("market://details?id=%s",
											mContext.getPackageName()))));

						}
						catch (ActivityNotFoundException e) {
						}

						return true;
					}
				});


	}


	public void showTutorial(){
		try {
			Tracker t = ((BasicAndroidPlatform) getActivity()
					.getApplication()).getTracker(BasicAndroidPlatform.TrackerName.APP_TRACKER);
			t.setScreenName("Tutorial_preferences");
			t.send(new HitBuilders.AppViewBuilder().build());
			Context mContext = getActivity();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// No parent is given because the dialog supplies the container through setView.
			View layout = inflater.inflate(R.layout.fragment_tutorial,null);

			ImageView imageview_tutorial = (ImageView)layout.findViewById(R.id.imageview_tutorial);
			imageview_tutorial.setImageResource(R.drawable.insta_tutorial);

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setView(layout);

			AlertDialog alertDialog = builder.create();


			alertDialog.show();
			}
		catch (ActivityNotFoundException e) {
		}

	}

}
