/*
 * Lets the user browse in an embedded WebView and download either an Instagram post or a video
 * link tapped while browsing, through the system DownloadManager. The Download button runs
 * check_web_page. For a post URL it starts AsyncDownload, which asks a media API for JSON
 * describing a video, or scrapes the post page's og:image tag when the API answers "e". The
 * parsers leave their results in static fields (basename, codecs, links, type), and showAlert
 * reads them to build a dialog with a suggested file name. Callback also fills those fields and
 * calls showAlert when a tapped link's path ends in a video extension. On confirm, the chosen name
 * is checked to stay inside Downloads, a download is enqueued and it is recorded in MediaContent.
 */
package com.example.bap.app;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mivelor.bap.provider.MediaContent;
import com.mivelor.bap.util.FetchUrl;
import com.mivelor.bap.util.Utils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most download state is held in static fields, so every instance of this fragment shares it and
 * it outlives a recreated fragment; onCreate resets only the four per-format lists.
 */
public class DownloadPost extends Fragment {

	/**
	 * Log tag passed to Utils.logger and Log.e throughout.
	 */
	public static final String DEBUG_TAG = "DownpostFragment";

	private String type;
	/**
	 * URL the confirm button hands to DownloadManager; showAlert sets it from links before the
	 * dialog opens.
	 */
	public static String urlGlobal;
	/**
	 * Id returned by DownloadManager.enqueue for the latest download; it is also passed as text as
	 * the first argument to MediaContent.Media.addMedia.
	 */
	public static long reference;
	/**
	 * Public Downloads directory, resolved once when the class loads; isInsideFolder checks each
	 * chosen destination against it.
	 */
	private static File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	/**
	 * First holds the suggested "basename.codecs" name, then whatever the user typed in the
	 * dialog.
	 */
	private static String filenameComplete = "";
	private File chooserFolder;
	EditText editText;
	/**
	 * This instance's WebView, set in start_webpage.
	 */
	WebView mWebView = null;
	/**
	 * Extension of the last URL seen by Callback; "tmp" means the path ended in none of the eight
	 * video suffixes.
	 */
	private static String extension = "";
	private boolean sshInfoCheckboxEnabled;
	private boolean shareTutCbEnabled;
	private boolean fileRenameEnabled;
	private AlertDialog.Builder helpBuilder;
	private AlertDialog helpDialog;
	/**
	 * basename, codecs and links are the result of whichever parse or caught link ran last;
	 * showAlert turns them into the file name and download URL.
	 */
	private static String basename;
	private static String codecs;
	private static String links;

	/**
	 * Title as read from the JSON, before the " - YouTube" suffix and HTML entities are removed.
	 */
	private static String titleRaw;

	public static ArrayList<String> reference_list = new ArrayList<String>();

	/**
	 * 1 when the URL field still equals url_temp, the page the WebView last reported, and 0 when
	 * its text differs; the confirm handler uses it only to pick the analytics screen name.
	 */
	public int url_flag = 0;

	/**
	 * Updated by Callback on every page start and finish, so it tracks the WebView's current URL.
	 */
	public String url_temp;
	public static String title;

	/**
	 * start_title, start_url, ext and url are scratch values written by parseJsonImg while it
	 * scrapes a post page.
	 */
	public int start_title;
	public int start_url;
	public String ext;
	public String url;

	private ImageView imgView;
	private int pos;
	private TextView userFilename;
	private String validatedLink;

	/**
	 * Service names are compared with == (by reference), which works only because service is
	 * assigned from these same constants.
	 */
	private static final String YOUTUBE = "youtube";
	private static final String YOUKU = "youku";
	private static final String VIMEO = "vimeo";
	private static final String DAUM = "daum";
	private static final String FC2 = "fc2";
	private static final String TUDOU = "tudou";
	private static final String NAVER = "naver";
	private static final String VIKI = "viki";
	private static final String DAILY = "daily";
	private static final String BAND = "bandcamp";
	private static final String BLINKX = "blinkx";
	private static final String BLIP = "blip";
	private static final String META = "metacafe";
	private static final String VUCLIP = "vuclip";
	private static final String VEOH = "veoh";
	private static final String TED = "ted";
	private static final String RUTUBE = "rutube";
	private static final String KEEK = "keek";
	private static final String YAHOO = "yahoo";
	private static final String LIVELEAK = "liveleak";
	private static final String FOD = "FOD";
	private static final String MTV = "MTV";
	private static final String BREAK = "break";
	public static final String INSTAGRAM = "instagram";
	public static final String NOTKNOWN = "notknown";
	/**
	 * check_web_page sets this to INSTAGRAM or NOTKNOWN on each Download click.
	 */
	public static String service = null;
	/**
	 * Per-format lists filled by the parse methods; because they are static, onCreate clears them
	 * so entries from an earlier instance do not carry over.
	 */
	private static List<String> qualities = new ArrayList<String>();
	private static List<String> sizes = new ArrayList<String>();
	private static List<String> itagsText = new ArrayList<String>();
	private static List<Integer> itags = new ArrayList<Integer>();

	private String videoId = "";

	private boolean isAsyncDownloadRunning = false;
	private boolean isAsyncSizesFillerRunning = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Clearing here, not in the field initialisers, also drops what a previous fragment
		// instance left behind.
		qualities.clear();
		sizes.clear();
		itagsText.clear();
		itags.clear();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to container.
        View v = inflater.inflate(R.layout.fragment_downpost, container, false);

        Button button_down = (Button) v.findViewById(R.id.down);
        button_down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The URL is read from the field at click time, not when the view is built.
                check_web_page();
            }

        });
        // The spinner stays hidden until check_web_page starts a fetch; showAlert hides it on
        // success and onPostExecute hides it on failure.
        progressBar = (ProgressBar)v.findViewById(R.id.progressBar_downpost);
        progressBar.setVisibility(View.GONE);

        return v;
    }
	@Override

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        // start_webpage needs getView(), which exists here because onCreateView has already
        // returned.
        if (isAdded()) {
            start_webpage();
        }
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The fragment's items are inflated before super so both sets end up in the same menu.
		inflater.inflate(R.menu.menu_dpost, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		PackageManager manager;
		switch (item.getItemId()) {

		case R.id.action_goinsta:
			// getLaunchIntentForPackage returns null when the package is not installed; any
			// exception from launching is caught and shown as the warning dialog.
			manager = getActivity().getPackageManager();
			try {
				intent = manager.getLaunchIntentForPackage("com.instagram.android");
				startActivity(intent);
			} catch (Exception e) {
				new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.warning))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(getString(R.string.noinstagram))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.ok), null)
				.show();
			}
			break;
		case R.id.action_tutorial:
			showTutorial();
			break;
		default:
			// Items not handled here go to super; the handled ones fall through to return true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	public ProgressBar progressBar;
	public void check_web_page(){
		editText = (EditText) getView().findViewById(R.id.url_down_edit);
		String current_url = editText.getText().toString();
		// Equality means the field still shows the page being browsed rather than text the user
		// edited.
		if (url_temp.equals(current_url))
		{
			url_flag = 1;
		}  
		else {
			url_flag = 0;
		}

		if (current_url.contains("instagram.com")){
			service = INSTAGRAM;
			// Only these three exact strings are refused; they are the site root and the login
			// page that start_webpage opens, which are not posts.
			if (!current_url.equals("http://instagram.com/") && !current_url.equals("https://instagram.com/") && !current_url.equals("https://instagram.com/accounts/login/") ) {
				progressBar.setVisibility(View.VISIBLE);
				// Each click starts a new task; its outcome arrives in onPostExecute on the UI
				// thread.
				new AsyncDownload().execute(current_url);
			}else{
                new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.warning))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(getString(R.string.short_url_1)+"\n"+getString(R.string.short_url_2))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok), null)
                .show();
			}
		}

		else{

			service = NOTKNOWN;

			new AlertDialog.Builder(getActivity())
			.setTitle(getString(R.string.warning))
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(getString(R.string.notinstagram))
			.setCancelable(true)
			.setPositiveButton(getString(R.string.ok), null)
			.show();

		}

	}

	/**
	 * Wires the URL field to the WebView and opens the Instagram login page; must run after the
	 * view exists, as onActivityCreated ensures.
	 */
	public void start_webpage(){ 

		editText = (EditText) getView().findViewById(R.id.url_down_edit);
		// The listener reads mWebView only when a key arrives, by which time it has been assigned
		// below.
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Reacting only to ACTION_DOWN loads the page once per Enter press instead of on
				// both down and up; returning true consumes the key.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&(keyCode == KeyEvent.KEYCODE_ENTER)) {
					mWebView.loadUrl(editText.getText().toString());
					return true;
				}
				return false;
			}
		});
		mWebView = (WebView) getView().findViewById(R.id.weatheronweb1);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Callback catches video links and mirrors each page's URL into the field.
		mWebView.setWebViewClient(new Callback());
		// The starting page is one of the URLs check_web_page refuses, so the user must browse to
		// a post first.
		mWebView.loadUrl("https://instagram.com/accounts/login/");
		// Hides the activity's title-bar spinner; page progress is not shown there.
		getActivity().setProgressBarIndeterminateVisibility(false);       

	}

	public static Uri videoUri;
	/**
	 * Count of parses that reached a result; the parse methods add one each time and nothing in
	 * this class resets it.
	 */
	public static int buffer_size = 0;
	private Bitmap img;

	/**
	 * Watches WebView navigation: catches links to video files and keeps the URL field and
	 * url_temp in step with the page shown.
	 */
	private class Callback extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			boolean urlcheck = false;
			Uri query_uri = Uri.parse(url);

			String query_scheme = query_uri.getScheme();
			String query_host = query_uri.getHost();
			// String.valueOf turns a null path into the text "null", so the endsWith tests below
			// never see null.
			String query_path = String.valueOf(query_uri.getPath());

			// Links such as mailto: and tel: have no host.
			if (query_host != null && query_host.contains("vuclip.com"))
			{


			}
			

			// title here is whatever the last finished page set, not the title of the URL being
			// tested.
			Utils.logger("d",query_scheme+": "+query_host+": "+query_uri+": "+title,DEBUG_TAG);

			// The end of the URL's path is tested, so neither its host nor its query counts.
			if (query_path.endsWith(".3gp"))
				extension = "3gp";
			else if (query_path.endsWith(".mp4"))
				extension = "mp4";
			else if (query_path.endsWith(".avi"))
				extension = "avi";
			else if (query_path.endsWith(".mpg"))
				extension = "mpg";
			else if (query_path.endsWith(".mpeg"))
				extension = "mpeg";
			else if (query_path.endsWith(".mov"))
				extension = "mov";
			else if (query_path.endsWith(".wmv"))
				extension = "wmv";
			else if (query_path.endsWith(".mkv"))
				extension = "mkv";
			else
				extension = "tmp";

			// A caught link is what the dialog offers: a video, at that URL, with that extension.
			if (!extension.equals("tmp")) {
				// type "video" is what the confirm handler records with MediaContent for this
				// download.
				type = "video";
				links = url;
				codecs = extension;
			}

			// Each branch below does the same three steps; urlcheck is set before showAlert, so if
			// showAlert throws, the exception is swallowed and the link is still kept from
			// loading.
			if (query_path.endsWith(".3gp"))
			{
				try{ 
					
					urlcheck = true;
					urlGlobal=url;
					// showAlert copies links into urlGlobal; links was set to this same url above,
					// so the value does not change.
					showAlert();

				}
				catch (Exception e){}

			}

			else if (query_path.endsWith(".mp4"))
			{
				try{ 

					urlcheck = true;
					urlGlobal=url;
					showAlert();

				}
				catch (Exception e){}

			}

			else if(query_path.endsWith(".avi")) {
				try{ 
					urlcheck = true;
					urlGlobal=url;
					showAlert(); 

				}
				catch (Exception e){}
			}

			else if(query_path.endsWith(".mpg")) {
				try{ 

					urlcheck = true;
					urlGlobal=url;
					showAlert(); 
				}
				catch (Exception e){}
			}

			else if(query_path.endsWith(".mpeg")) {
				try{

					urlcheck = true;
					urlGlobal=url;
					showAlert(); 
				}
				catch (Exception e){}
			}

			else if(query_path.endsWith(".mov")) {
				try{

					urlcheck = true;
					urlGlobal=url;
					showAlert(); 
				}
				catch (Exception e){}
			}

			else if(query_path.endsWith(".wmv")) {
				try{

					urlcheck = true;
					urlGlobal=url;
					showAlert(); 

				}
				catch (Exception e){}
			}

			else if(query_path.endsWith(".mkv")) {
				try{ 

					urlcheck = true;
					urlGlobal=url;
					showAlert(); 

				}
				catch (Exception e){}
			}

			// true only when a video suffix matched, false for every other URL.
			return urlcheck;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			String url_current = view.getUrl() ;
			url_temp = url_current;
			editText.setText(url_current);
			title = view.getTitle();
		}
		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Same mirroring on page start, so the field updates as soon as navigation begins.
			String url_current = view.getUrl() ;
			url_temp = url_current;
			editText.setText(url_current);
		}

	}

	/**
	 * Fetches the media info of a post off the UI thread and shows the
	 * download dialog when done.
	 */
	private class AsyncDownload extends AsyncTask<String, Integer, String> {

		/**
		 * Returns "ok" or "e" and leaves its results in the static fields that showAlert reads.
		 * The media API is asked first; an answer of exactly "e" switches to scraping the post
		 * page as an image.
		 */
		@Override
		protected String doInBackground(String... params) {
			String status = "";
			String current_url = params[0];
			// The post URL stands in as title until a page finishes loading and sets a real one.
			title = current_url;
			try {
				
				Utils.logger("d","doInBackground...",DEBUG_TAG);
				FetchUrl fu = new FetchUrl(getActivity());
                // nextInt yields one of the array's indices, 0..2. For example, 1 picks
                // "002", giving host mediaapi002.
                String [] server={"001","002","003"};
                Random generator = new Random();
                int randInt = generator.nextInt(server.length);
                // The API host is chosen at random among the three on each request, and the post
                // URL is appended as the url query parameter.
                String content = fu.doFetch("http://mediaapi"+server[randInt]+".backend.example/api/?url="+current_url);
				
				Utils.logger("v","current url:\n"+ current_url,DEBUG_TAG);
				Utils.logger("v","content fetched from server:\n"+ content,DEBUG_TAG);
				
				// Three outcomes: an empty reply fails, "e" means fall back to the image page, and
				// anything else is parsed as video JSON.
				if (!content.isEmpty()) {
					if (!content.equals("e")){
						type = "video";
						// parseJson gives 1 for an error answer or JSON it can't read.
						status = parseJson(content) == 0 ? "ok" : "e";
					}
					else
					{
						type = "image";
						// A second fetch, this time of the post page itself, whose HTML
						// parseJsonImg scrapes.
						String postPage = fu.doFetch(current_url);

						Utils.logger("v","current url:\n"+ current_url,DEBUG_TAG);
						Utils.logger("v","image download\n",DEBUG_TAG);
						
						Utils.logger("v","content fetched with URL:\n"+postPage,DEBUG_TAG);
						parseJsonImg(postPage);
						// parseJsonImg always returns 0, so this path is "ok" unless it throws.
						status = "ok";
					}
				} else {
					status = "e";
				}
			

			} catch (Exception e) {
				// Any exception, from either fetch or from parsing, becomes status "e", and
				// onPostExecute turns that into a Toast.
				Log.e(DEBUG_TAG, "downloadUrl: "+e.getMessage());
				status = "e";
			} 

			return status;
		}

		/**
		 * Runs on the UI thread, where dialogs and Toasts may be shown.
		 */
		@Override   
		protected void onPostExecute(String result) {
			
				// The dialog is shown only for a post that was read. On failure the spinner goes and
				// the user is told.
				if (result.equals("ok")) {
					showAlert();
				} else {
					// On success showAlert hides the spinner itself; here it must be hidden by
					// hand.
					progressBar.setVisibility(View.GONE);
					Toast.makeText(getActivity(), "Invalid Data",
							Toast.LENGTH_SHORT).show();
				}
			
		}
		private int parseJsonImg(String imgcontent) {

			start_url = imgcontent.indexOf("http",imgcontent.indexOf("og:image"));
			url = imgcontent.substring(start_url, imgcontent.indexOf("\"", start_url));
			Utils.logger("v","url:\n"+ url,DEBUG_TAG);

			ext= url.substring(url.lastIndexOf(".") + 1);
			
			Utils.logger("v","ext:\n"+ ext,DEBUG_TAG);

			// Skips to the first quote after "content=" that follows og:description, plus one, so
			// start_title is the first character of the value.
			start_title = imgcontent.indexOf("\"", imgcontent.indexOf("content=",imgcontent
					.indexOf("og:description"))) + 1;
			basename = imgcontent.substring(start_title, imgcontent.indexOf("\"",
					start_title));
			Utils.logger("v","basename:\n"+ basename,DEBUG_TAG);

			links = url;
			codecs = ext;
			
			buffer_size = buffer_size + 1;
			return 0;

		}
		/**
		 * Reads the media API's JSON: a top-level "error" key returns 1, and a "videos" key fills
		 * basename, codecs and links from its first entry. A reply with neither key still returns
		 * 0.
		 */
		private int parseJson(String jsonResult) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonResult);

				Utils.logger("v","current json:\n"+jsonResult,DEBUG_TAG);

				// Keys are handled one at a time, so fields set from "videos" stay set even if an
				// "error" key comes after it.
				for (@SuppressWarnings("unchecked") Iterator<String> ids = jsonObject.keys(); ids.hasNext();) {
					String id = ids.next();
					if (id.compareTo("error") == 0) {
						return 1;
					}
					if (id.compareTo("videos") == 0) {
						JSONArray videoArray = jsonObject.getJSONArray(id);
						// Only the first entry of the videos array is used.
						JSONObject videoObject = videoArray.getJSONObject(0);
						titleRaw = videoObject.getString("title");
						
						// Strips a trailing " - YouTube" and then decodes HTML entities, so "Clip
						// &amp; More - YouTube" becomes "Clip & More".
						titleRaw = titleRaw.replaceAll("\\s*-\\s*YouTube",""); 
						titleRaw = Html.fromHtml(titleRaw).toString();
						// Every non-word character becomes an underscore, so "Clip & More" gives
						// basename "Clip___More".
						basename = titleRaw.replaceAll("\\W", "_");

						if (videoObject.has("formats")) {
							JSONArray formatArray = videoObject.getJSONArray("formats");
							// Each format overwrites codecs and links, so the last format in the
							// array is what the dialog offers; with formats [mp4 at A, webm at B]
							// the result is codecs "webm" and links B.
							for (int j = 0, leng = formatArray.length(); j < leng; j++) {
								JSONObject formatObject = formatArray.getJSONObject(j);

								String ext = formatObject.getString("ext");
								// org.json's getString throws JSONException for a missing key, so
								// an absent "ext" or "url" lands in the catch below and the method
								// returns 1.
								if (ext != null) {
									codecs = ext;
								} else {
									codecs = "";
								}
								String url = formatObject.getString("url");
								if (url != null) {
									links = url;
								} else {
									links = "";
								}
							}
						} else {
							// With no formats array, ext and url are read straight from the video
							// entry.
							String ext = videoObject.getString("ext");
							if (ext != null) {
								codecs = ext;
							} else {
								codecs = "";
							}
							String url = videoObject.getString("url");
							if (url != null) {
								links = url;
							} else {
								links = "";
							}
							sizes.add("");

						}
						// Counts this successful video parse in the shared buffer_size counter.
						buffer_size = buffer_size + 1;
					}
				}
			} catch (JSONException e) {
				Log.e(DEBUG_TAG, "JSONException @ parseJson: "+e.getMessage());
				// No Toast can be made off the UI thread: onPostExecute tells the user.
				return 1;
			}
			return 0;
		}
		private int parseJsonOrg(String jsonResult) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonResult);

				Utils.logger("v","current json:\n"+jsonResult,DEBUG_TAG);

				for (@SuppressWarnings("unchecked") Iterator<String> ids = jsonObject.keys(); ids.hasNext();) {
					String id = ids.next();
					if (id.compareTo("error") == 0) {
						return 1;
					}
					if (id.compareTo("videos") == 0) {
						JSONArray videoArray = jsonObject.getJSONArray(id);
						JSONObject videoObject = videoArray.getJSONObject(0);
						titleRaw = videoObject.getString("title");
						
						titleRaw = titleRaw.replaceAll("\\s*-\\s*YouTube",""); 
						titleRaw = Html.fromHtml(titleRaw).toString();
						
						basename = titleRaw.replaceAll("\\W", "_");

						if (videoObject.has("formats")) {
							JSONArray formatArray = videoObject.getJSONArray("formats");
							for (int j = 0, leng = formatArray.length(); j < leng; j++) {
								JSONObject formatObject = formatArray.getJSONObject(j);
								String itag = formatObject.getString("format_id");
								if (itag != null) {
									if (service == DAUM) {
										if (itag.compareTo("LOW") == 0) {
											itags.add(0);
										}
										else if (itag.compareTo("MAIN") == 0) {
											itags.add(1);
										}
										else if (itag.compareTo("BASE") == 0) {
											itags.add(2);
										}
										else if (itag.compareTo("HIGH") == 0) {
											itags.add(3);
										}
										else {
											itags.add(4);
										}
									}
									else if (service != VIMEO && service != DAILY) {
										if (service == BAND) {
											itags.add(0);
										}
										else if (service == BLINKX) {
											if (itag.compareTo("flv-493k-320") == 0) {
												itags.add(0);
											}
											else if (itag.compareTo("h264-301k-448") == 0) {
												itags.add(1);
											}
											else if (itag.compareTo("h264-484k-448") == 0) {
												itags.add(2);
											}
											else if (itag.compareTo("vp6f-696k-448") == 0) {
												itags.add(3);
											}
											else if (itag.compareTo("h264-772k-448") == 0) {
												itags.add(4);
											}
											else if (itag.compareTo("h264-771k-854") == 0) {
												itags.add(5);
											}
											else if (itag.compareTo("h264-772k-1280") == 0) {
												itags.add(6);
											}

											else {
												itags.add(7);
											}

										}
										else if (service == TED) {
											if (itag.compareTo("low") == 0) {
												itags.add(0);
											}
											else if (itag.compareTo("medium") == 0) {
												itags.add(1);
											} 
											else if (itag.compareTo("high") == 0) {
												itags.add(2);
											}
											else {
												itags.add(3);
											}
										}
										else {
											itags.add(Integer.parseInt(itag));
										}
									} else {
										if (itag.compareTo("h264-mobile") == 0) {
											itags.add(0);
										}
										else if (itag.compareTo("h264-sd") == 0) {
											itags.add(1);
										}
										else if (itag.compareTo("h264-hd") == 0) {
											itags.add(2);
										}
										else
											itags.add(3);

									}
								} else {
									itags.add(0);
								}

								String ext = formatObject.getString("ext");
								if (ext != null) {
									codecs = ext;
								} else {
									codecs = "";
									ext = "NONE";
								}

								String quality = formatObject.getString("format");
								if (quality != null) {
									qualities.add(quality);
									if (service == NAVER) {
										itagsText.add("MP4_" + quality.replace("-", "_").replace( "x", "_").replace(" ", "_"));
									}
									else if (service == DAUM) {
										if (quality.compareTo("LOW - unknown") == 0) {
											itagsText.add("MP4_LOW");
										}
										else if (quality.compareTo("MAIN - unknown") == 0) {
											itagsText.add("MP4_MAIN");
										}
										else if (quality.compareTo("BASE - unknown") == 0) {
											itagsText.add("MP4_BASE");
										}
										else if (quality.compareTo("HIGH - unknown") == 0) {
											itagsText.add("MP4_HIGH");
										}
										else {
											itagsText.add("MP4_BASE");
										}
									}
									else if (service == VIMEO) {
										itagsText.add("MP4_" + quality.replace("-", "_").replace( "x", "_").replace(" ", "_"));
									}
									else if (service == BAND) {
										itagsText.add("mp3_good");
									}
									else {
										itagsText.add(ext + "_" + quality.replace("-", "_").replace( "x", "_").replace(" ", "_"));
									}
								} else {
									qualities.add("");
								}

								String url = formatObject.getString("url");
								if (url != null) {
									links = url;
								} else {
									links = "";
								}
								sizes.add("");
							}
						} else {
							if (videoObject.has("format_id")) {
								String itag = videoObject.getString("format_id");
								if (service== YOUTUBE) {
									itags.add(Integer.parseInt(itag));
								}
								else {
									itags.add(0);
								}
							} else {
								itags.add(0);
							}

							String ext = videoObject.getString("ext");
							if (ext != null) {
								codecs = ext;
							} else {
								codecs = "";
								ext = "NONE";
							}

							if (videoObject.has("format")) {
								String quality = videoObject.getString("format");
								qualities.add(quality);
								if (service == NAVER || service == VIMEO) {
									itagsText.add("MP4 1280x720");
								}
								else if (service == DAUM) {
									itagsText.add("MP4 320p");
								}
								else {
									itagsText.add(ext + "_" + quality);
								}
							} else {
								if (service == YOUKU) {
									qualities.add("unknown");
									itagsText.add("FLV unknown");
								} else {
									qualities.add("");
								}
							}

							String url = videoObject.getString("url");
							if (url != null) {
								links = url;
							} else {
								links = "";
							}
							sizes.add("");

						}

						String id_ = videoObject.getString("id");
						if (id_ != null) {
							videoId = id_;
						} else {
							videoId = "";
						}

						if (videoObject.has("thumbnail")) {
							String thumbnail = videoObject.getString("thumbnail");
							Utils.logger("d","Thumbnail: "+thumbnail,DEBUG_TAG);
						}
						else {
							Utils.logger("d","No Thumbnail: ",DEBUG_TAG);
							img = null;
						}
					}
				}
			} catch (JSONException e) {
				Log.e(DEBUG_TAG, "JSONException @ parseJson: "+e.getMessage());
				Toast.makeText(getActivity(), "Invalid Data",
						Toast.LENGTH_SHORT).show();
			}
			return 0;
		}

		private Bitmap downloadThumbnail(String fileUrl) {
			Bitmap bitmap = null;
			try {
				URL myFileUrl =new URL(fileUrl);
				HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				bitmap = BitmapFactory.decodeStream(conn.getInputStream());
			} catch (IOException e) {
				Log.e(DEBUG_TAG, "IOException:"+e.getMessage());	
			}

			return bitmap;

		}

		private int parseJson1(String jsonResult) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonResult);

				Utils.logger("v","current json:\n"+jsonResult,DEBUG_TAG);

				for (@SuppressWarnings("unchecked") Iterator<String> ids = jsonObject.keys(); ids.hasNext();) {
					String id = ids.next();
					if (id.compareTo("error") == 0) {
						return 1;
					}
					if (id.compareTo("videos") == 0) {
						JSONArray videoArray = jsonObject.getJSONArray(id);
						JSONObject videoObject = videoArray.getJSONObject(0);
						titleRaw = videoObject.getString("title");
						titleRaw = titleRaw.replaceAll("\\s*-\\s*YouTube","");
						titleRaw = Html.fromHtml(titleRaw).toString();
						basename = titleRaw.replaceAll("\\W", "_");

						if (videoObject.has("formats")) {
							JSONArray formatArray = videoObject.getJSONArray("formats");
							for (int j = 0, leng = formatArray.length(); j < leng; j++) {
								JSONObject formatObject = formatArray.getJSONObject(j);
								String itag = formatObject.getString("format_id");
								if (itag != null) {
									if (service == DAUM) {
										if (itag.compareTo("LOW") == 0) {
											itags.add(0);
										}
										else if (itag.compareTo("MAIN") == 0) {
											itags.add(1);
										}
										else if (itag.compareTo("BASE") == 0) {
											itags.add(2);
										}
										else if (itag.compareTo("HIGH") == 0) {
											itags.add(3);
										}
										else {
											itags.add(4);
										}
									}
									else if (service != VIMEO && service != DAILY) {
										if (service == BAND) {
											itags.add(0);
										}
										else if (service == BLINKX) {
											if (itag.compareTo("flv-493k-320") == 0) {
												itags.add(0);
											}
											else if (itag.compareTo("h264-301k-448") == 0) {
												itags.add(1);
											}
											else if (itag.compareTo("h264-484k-448") == 0) {
												itags.add(2);
											}
											else if (itag.compareTo("vp6f-696k-448") == 0) {
												itags.add(3);
											}
											else if (itag.compareTo("h264-772k-448") == 0) {
												itags.add(4);
											}
											else if (itag.compareTo("h264-771k-854") == 0) {
												itags.add(5);
											}
											else if (itag.compareTo("h264-772k-1280") == 0) {
												itags.add(6);
											}

											else {
												itags.add(7);
											}

										}
										else if (service == TED) {
											if (itag.compareTo("low") == 0) {
												itags.add(0);
											}
											else if (itag.compareTo("medium") == 0) {
												itags.add(1);
											} 
											else if (itag.compareTo("high") == 0) {
												itags.add(2);
											}
											else {
												itags.add(3);
											}
										}
										else {
											itags.add(Integer.parseInt(itag));
										}
									} else {
										if (itag.compareTo("h264-mobile") == 0) {
											itags.add(0);
										}
										else if (itag.compareTo("h264-sd") == 0) {
											itags.add(1);
										}
										else if (itag.compareTo("h264-hd") == 0) {
											itags.add(2);
										}
										else
											itags.add(3);

									}
								} else {
									itags.add(0);
								}

								String ext = formatObject.getString("ext");
								if (ext != null) {
									codecs = ext;
								} else {
									codecs = "";
									ext = "NONE";
								}

								String quality = formatObject.getString("format");
								if (quality != null) {
									qualities.add(quality);
									if (service == NAVER) {
										itagsText.add("MP4_" + quality.replace("-", "_").replace( "x", "_").replace(" ", "_"));
									}
									else if (service == DAUM) {
										if (quality.compareTo("LOW - unknown") == 0) {
											itagsText.add("MP4_LOW");
										}
										else if (quality.compareTo("MAIN - unknown") == 0) {
											itagsText.add("MP4_MAIN");
										}
										else if (quality.compareTo("BASE - unknown") == 0) {
											itagsText.add("MP4_BASE");
										}
										else if (quality.compareTo("HIGH - unknown") == 0) {
											itagsText.add("MP4_HIGH");
										}
										else {
											itagsText.add("MP4_BASE");
										}
									}
									else if (service == VIMEO) {
										itagsText.add("MP4_" + quality.replace("-", "_").replace( "x", "_").replace(" ", "_"));
									}
									else if (service == BAND) {
										itagsText.add("mp3_good");
									}
									else {
										itagsText.add(ext + "_" + quality.replace("-", "_").replace( "x", "_").replace(" ", "_"));
									}
								} else {
									qualities.add("");
								}

								String url = formatObject.getString("url");
								if (url != null) {
									links = url;
								} else {
									links = "";
								}
								sizes.add("");
							}
						} else {
							if (videoObject.has("format_id")) {
								String itag = videoObject.getString("format_id");
								if (service== YOUTUBE) {
									itags.add(Integer.parseInt(itag));
								}
								else {
									itags.add(0);
								}
							} else {
								itags.add(0);
							}

							String ext = videoObject.getString("ext");
							if (ext != null) {
								codecs = ext;
							} else {
								codecs = "";
								ext = "NONE";
							}

							if (videoObject.has("format")) {
								String quality = videoObject.getString("format");
								qualities.add(quality);
								if (service == NAVER || service == VIMEO) {
									itagsText.add("MP4 1280x720");
								}
								else if (service == DAUM) {
									itagsText.add("MP4 320p");
								}
								else {
									itagsText.add(ext + "_" + quality);
								}
							} else {
								if (service == YOUKU) {
									qualities.add("unknown");
									itagsText.add("FLV unknown");
								} else {
									qualities.add("");
								}
							}

							String url = videoObject.getString("url");
							if (url != null) {
								links = url;
							} else {
								links = "";
							}
							sizes.add("");

						}

						String id_ = videoObject.getString("id");
						if (id_ != null) {
							videoId = id_;
						} else {
							videoId = "";
						}

						if (videoObject.has("thumbnail")) {
							String thumbnail = videoObject.getString("thumbnail");
							Utils.logger("d","Thumbnail: "+thumbnail,DEBUG_TAG);
						}
						else {
							Utils.logger("d","No Thumbnail: ",DEBUG_TAG);
							img = null;
						}
					}
				}
			} catch (JSONException e) {
				Log.e(DEBUG_TAG, "JSONException @ parseJson: "+e.getMessage());
				Toast.makeText(getActivity(), "Invalid Data",
						Toast.LENGTH_SHORT).show();
			}
			return 0;
		}
	}

    /**
     * Builds and shows the play-or-download dialog from the static fields the last parse or caught
     * link filled. It is called from onPostExecute and from Callback, both on the UI thread. The
     * text box is prefilled with the suggested name, and confirming starts the download.
     */
    public void showAlert(){
        helpBuilder = new AlertDialog.Builder(getActivity());
        helpBuilder.setIcon(android.R.drawable.ic_dialog_info);

        helpBuilder.setTitle(getString(R.string.play_or_download));
        // basename and codecs are static and set by the parse methods (codecs also by a caught
        // link), so the suggested name reflects the last parse that ran. If none has run, basename
        // is null and the result is "null.<ext>", or "null.null".
        filenameComplete = basename+ "." +codecs;
        // The download URL is taken from links, the last URL a parse method or a caught link
        // stored. Any value urlGlobal held before is overwritten here.
        urlGlobal = links;
        // This text box is where the user may rename the file; its text is read only when the
        // download button is pressed.
        final EditText input = new EditText(getActivity());
        input.setText(filenameComplete);//prefill with the suggested file name
        helpBuilder.setView(input);
        helpBuilder.setMessage(getString(R.string.title)+filenameComplete+"\n\n"+getString(R.string.changeTitle));

        helpBuilder.setPositiveButton(getString(R.string.download),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Analytics screen name: url_flag 0 logs "Down with Instagram" and 1 logs "Down
                // with Browser".
                Tracker t = ((BasicAndroidPlatform) getActivity().getApplication())
                        .getTracker(BasicAndroidPlatform.TrackerName.APP_TRACKER);
                if (url_flag == 0 ){
                    t.setScreenName("Down with Instagram");
                }

                else{
                    t.setScreenName("Down with Browser");
                }

                t.send(new HitBuilders.AppViewBuilder().build());

                // The typed name replaces the suggestion. For example "../x.mp4" resolves to a
                // file beside Downloads rather than inside it, so isInsideFolder rejects it and
                // nothing is enqueued, while "sub/clip.mp4" passes the check.
                filenameComplete = input.getText().toString();
                File dest = new File(path, filenameComplete);
                if (!isInsideFolder(path, dest)) {
                    Log.e(DEBUG_TAG, "file name outside of downloads folder: " + filenameComplete);
                    Toast.makeText(getActivity(), "Invalid file name", Toast.LENGTH_LONG).show();
                    return;
                }

                // local_path is only logged and stored with MediaContent; the real destination is
                // set separately through setDestinationInExternalPublicDir.
                String local_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"///"+filenameComplete;

                // An existing file is never overwritten; the user gets the file-exists Toast
                // instead.
                if(!dest.exists())
                {
                    DownloadManager downloadmanager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(urlGlobal);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    // Lets the media scanner index the finished file so it appears in gallery and
                    // media apps.
                    request.allowScanningByMediaScanner();
                    request.setTitle(filenameComplete);
                    // The MIME type follows the extension; an unknown one leaves the server's.
                    request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(codecs));
                    // Same directory and name that dest was checked against, so the check covers
                    // the file DownloadManager writes.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filenameComplete);
                    // enqueue returns right away with an id; the transfer runs in the system
                    // download service.
                    reference = downloadmanager.enqueue(request);

                    Utils.logger("d",local_path+"\n"+urlGlobal+"\n"+filenameComplete+"\n"+Long.toString(reference),DEBUG_TAG);

                    // The record starts with the in-progress string as its status, and type is
                    // whatever the last parse or caught link set.
                    MediaContent.Media.addMedia(getActivity(), Long.toString(reference), type, getString(R.string.in_progress), local_path, urlGlobal,
                            filenameComplete,"", "0", "0", "thumbnail");

                }else {
                    Toast.makeText(getActivity(), R.string.file_exist, Toast.LENGTH_LONG).show();
                }
            }
        });
        // The spinner is hidden as the dialog appears, whichever path called showAlert.
        progressBar.setVisibility(View.GONE);

        helpDialog = helpBuilder.create();
        helpDialog.show();
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and adds a trailing
     * separator to the base so a sibling such as "/Download2/x" does not pass against base
     * "/Download". An IOException counts as outside, so the name is rejected.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            Log.e(DEBUG_TAG, "IOException:" + e.getMessage());
            return false;
        }
    }
    /**
     * Logs a tutorial screen view, then shows the tutorial image in a plain dialog built from
     * fragment_tutorial.
     */
    public void showTutorial(){
        try {
            Tracker t = ((BasicAndroidPlatform) getActivity().getApplication())
                    .getTracker(BasicAndroidPlatform.TrackerName.APP_TRACKER);
            t.setScreenName("Tutorial_dpostmenu");
            t.send(new HitBuilders.AppViewBuilder().build());

            Context mContext = getActivity();
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated with no parent because the dialog becomes its container
            // through setView.
            View layout = inflater.inflate(R.layout.fragment_tutorial,
                    null);
            ImageView image = (ImageView) layout.findViewById(R.id.imageview_tutorial);
            image.setImageResource(R.drawable.insta_tutorial);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setView(layout);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }
        catch (ActivityNotFoundException anfe) {

        }

    }
}
