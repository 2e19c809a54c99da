/*
 * Launcher Activity that puts the action bar in tab mode and gives each of four fragments its own
 * tab. Each tab's listener adds its fragment to the content view on first selection, detaches it
 * when another tab is chosen and reattaches it when chosen again, so each fragment instance lasts
 * as long as the activity.
 */
package com.example.bap.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

/**
 * Launcher: shows the post download, browser, downloads and more screens as action bar tabs.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// The order of these calls fixes the tab indices the tests use: post 0, browser 1,
		// downloads 2, more 3; the first tab added becomes the selected one.
		addTab(bar, R.string.tab_post, new DownloadPost());
		addTab(bar, R.string.tab_browser, new Webpage());
		addTab(bar, R.string.tab_downloads, new ImgCursorLoaderListFragment());
		addTab(bar, R.string.tab_more, new SocialFragment());
	}

	private void addTab(ActionBar bar, int title, final Fragment fragment) {
		bar.addTab(bar.newTab().setText(title).setTabListener(new ActionBar.TabListener() {
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				// A fragment never added yet isn't detached, so the first selection takes the add
				// branch; later selections reattach the same instance instead of adding a second
				// one.
				if (fragment.isDetached()) {
					ft.attach(fragment);
				} else {
					ft.add(android.R.id.content, fragment);
				}
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				ft.detach(fragment);
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		}));
	}
}
