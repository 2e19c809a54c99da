/*
 * Shows one image full screen under a banner ad. It reads the image's URI string from the
 * launching intent's EXTRA_TEXT.
 */
package com.example.bap.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ImageViewActivity extends FragmentActivity{
    String ImageURL = "";
    ImageView imageview;

 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.imageview_main);


     AdView adView = (AdView) findViewById(R.id.adView);

     AdRequest adRequest = new AdRequest.Builder().build();

     adView.loadAd(adRequest);

   Intent intent = getIntent();
   ImageURL = intent.getStringExtra(Intent.EXTRA_TEXT);
     Log.d("TEST",ImageURL);

   imageview = (ImageView) findViewById(R.id.imagepopup);
   Uri imageUri =  Uri.parse(ImageURL);
   imageview.setImageURI(imageUri);

 }



}
