/*
 * Activity that parses the Intent's EXTRA_TEXT string as a URI, hands it to a VideoView with a
 * MediaController attached, and starts playback as soon as it is created, without waiting for a
 * user tap.
 */
package com.example.bap.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video URI string passed in EXTRA_TEXT, with media controls.
 */
public class VideoViewActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview_main);
		VideoView videoView = (VideoView) findViewById(R.id.videoview);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(Intent.EXTRA_TEXT)));
		videoView.start();
	}
}
