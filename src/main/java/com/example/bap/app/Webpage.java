/*
 * Lets the user browse in a WebView and intercepts links whose path ends in one of eight video
 * extensions, offering to play or download them instead of loading them. Callback stores the link
 * in urlGlobal and its extension before it calls showAlert, which also reads the title saved by
 * the last onPageFinished, so those statics must be set first. Download hands the URL to the
 * system DownloadManager and adds a row through MediaContent.Media.addMedia, keyed by the download
 * id. Play opens VideoViewActivity with the URL. Both buttons read the static file name and URL
 * when pressed, not when the dialog was built.
 */
package com.example.bap.app;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivelor.bap.provider.MediaContent;
import com.mivelor.bap.util.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Fragment that browses in a WebView and offers to play or download links that look like video
 * files. State other than the WebView lives in static fields, so it is shared by every instance
 * and outlives the fragment.
 */
public class Webpage extends Fragment {

	public static final String DEBUG_TAG = "WebpageFragment";
	WebView mWebView = null;
	EditText editText;
	/**
	 * Public Downloads directory, resolved once when the class loads; the Download button checks
	 * it for an existing file of the same name.
	 */
	private static File path = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	/**
	 * Built by showAlert as basename plus "." plus extension, and read later by the Download
	 * button's click handler.
	 */
	private static String filenameComplete = "";
	/**
	 * Set by Callback for every intercepted navigation, and "tmp" when no video suffix matches;
	 * showAlert reads it for the file name and the MIME type.
	 */
	private static String extension = "";
	String url = null;

	/**
	 * Id returned by the latest DownloadManager.enqueue call; its decimal string becomes the media
	 * row's reference id.
	 */
	public static long reference;
	public static ArrayList<String> reference_list = new ArrayList<String>();

	// Global current url
	public static String urlGlobal;

	// Global title
	public static String title;

	// Global videoUri
	public static Uri videoUri;

	// Cleaned title and file base name derived from it
	private static String titleRaw, basename;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_webpage, container, false);

		return v;
	}

	/**
	 * start_webpage calls getView(), which is only non-null after onCreateView, so the setup waits
	 * until here, and only while the fragment is attached.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true); // Register to get onCreateOptionsMenu
		if (isAdded()) {
			start_webpage();
		}
	}

	/**
	 * Text typed into the URL box is passed to loadUrl unchanged, so no scheme is added to it.
	 */
	public void start_webpage() {

		editText = (EditText) getView().findViewById(R.id.url_edit);
		editText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only an Enter key-down is consumed; every other key falls through to the
				// EditText's normal handling.
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					mWebView.loadUrl(editText.getText().toString());
					handled = true;
				}
				return handled;
			}
		});

		mWebView = (WebView) getView().findViewById(R.id.weatheronweb1);
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

		// The client is installed before the first loadUrl, so the start page's own start and
		// finish callbacks already update the URL box and title.
		mWebView.setWebViewClient(new Callback());
		mWebView.loadUrl("http://www.google.com");
		// Hides the indeterminate progress indicator in the hosting activity's title bar.
		getActivity().setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Decides which navigations leave the WebView for the play-or-download dialog, and mirrors the
	 * current URL into the edit box.
	 */
	private class Callback extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returned to the WebView: true means the link is handled here and the WebView does
			// not load it.
			boolean valid = true;
			Uri query_uri = Uri.parse(url);
			String query_scheme = query_uri.getScheme();
			String query_host = query_uri.getHost();
			// For opaque links such as "mailto:x" getPath returns null, and String.valueOf turns
			// that into "null", which matches no suffix.
			String query_path = String.valueOf(query_uri.getPath());
			// Links such as mailto: and tel: have no host.
			if (query_host != null && query_host.contains("vuclip.com")) {
			}

			Utils.logger(
					"d",
					query_scheme + ": " + query_host + ": " + query_uri
							+ ": " + title, DEBUG_TAG);

			// Matches the end of the URL's path, so neither its host nor its query counts.
			if (query_path.endsWith(".3gp")) {
				// The suffix tests are case-sensitive, so ".../clip.mp4" gives "mp4" while
				// ".../clip.MP4" falls through to "tmp" and loads normally.
				extension = "3gp";
			} else if (query_path.endsWith(".mp4")) {
				extension = "mp4";
			} else if (query_path.endsWith(".avi")) {
				extension = "avi";
			} else if (query_path.endsWith(".mpg")) {
				extension = "mpg";
			} else if (query_path.endsWith(".mpeg")) {
				extension = "mpeg";
			} else if (query_path.endsWith(".mov")) {
				extension = "mov";
			} else if (query_path.endsWith(".wmv")) {
				extension = "wmv";
			} else if (query_path.endsWith(".mkv")) {
				extension = "mkv";
			} else {
				extension = "tmp";
			}

			// Repeats the same eight tests in the same order, so each extension set above has a
			// matching branch. Any exception from showAlert is discarded, and the link is still
			// reported as handled.
			if (query_path.endsWith(".3gp")) {
				try {
					urlGlobal = url;
					showAlert();
				} catch (Exception e) {
				}
			} else if (query_path.endsWith(".mp4")) {
				try {
					urlGlobal = url;
					showAlert();
				} catch (Exception e) {
				}
			} else if (query_path.endsWith(".avi")) {
				try {
					urlGlobal = url;
					showAlert();
				} catch (Exception e) {
				}
			} else if (query_path.endsWith(".mpg")) {
				try {
					urlGlobal = url;
					showAlert();
				} catch (Exception e) {
				}
			} else if (query_path.endsWith(".mpeg")) {
				try {
					urlGlobal = url;
					showAlert();
				} catch (Exception e) {
				}
			} else if (query_path.endsWith(".mov")) {
				try {
					urlGlobal = url;
					showAlert();
				} catch (Exception e) {
				}
			} else if (query_path.endsWith(".wmv")) {
				try {
					urlGlobal = url;
					showAlert();
				} catch (Exception e) {
				}
			} else if (query_path.endsWith(".mkv")) {
				try {
					urlGlobal = url;
					showAlert();
				} catch (Exception e) {
				}
			} else {
				// Any other path is left for the WebView to load itself.
				valid = false;
			}
			return valid;
		}

		/**
		 * The title is captured only here, so showAlert names a file after the last page that
		 * finished loading, not after the link's target.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Uses the WebView's current URL rather than the url argument.
			String url_current = view.getUrl();
			editText.setText(url_current);
			title = view.getTitle();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			String url_current = view.getUrl();
			editText.setText(url_current);
		}

	}

	private boolean isAsyncDownloadRunning = false;
	private boolean shareTutCbEnabled;
	private AlertDialog.Builder helpBuilder;
	private AlertDialog helpDialog;
	private boolean sshInfoCheckboxEnabled;
	private String validatedLink;
	private File chooserFolder;
	private TextView userFilename;
	private boolean fileRenameEnabled;
	private boolean isAsyncSizesFillerRunning = false;
	private ImageView imgView;
	private Bitmap img;
	private String videoId = "";
	private int pos;

	/**
	 * Needs an attached fragment for getActivity and getString, and needs urlGlobal and extension
	 * already set by Callback.
	 */
	public void showAlert() {
		helpBuilder = new AlertDialog.Builder(getActivity());
		helpBuilder.setIcon(android.R.drawable.ic_dialog_info);

		helpBuilder.setTitle(getString(R.string.play_or_download));

		// title is null until a page has finished loading.
		if (title != null && !title.isEmpty()) {
			// Strips a trailing "- Downloaded", then decodes HTML entities, then turns every
			// non-word character into "_". For example, "My &amp; Clip - Downloaded" becomes "My &
			// Clip", then "My___Clip", and with extension "mp4" the name is "My___Clip.mp4".
			titleRaw = title.replaceAll("\\s*-\\s*Downloaded", "");
			titleRaw = Html.fromHtml(titleRaw).toString();
			basename = titleRaw.replaceAll("\\W", "_");
		} else {
			// For example, with no title and extension "mkv" the file is named
			// "Downloaded_Video.mkv".
			basename = "Downloaded_Video";
		}

		filenameComplete = basename + "." + extension;

		helpBuilder.setMessage(filenameComplete);

		helpBuilder.setPositiveButton(getString(R.string.download),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// If a file with this name already exists in Downloads, nothing is queued
						// and only a toast is shown.
						File dest = new File(path, filenameComplete);
						String local_path = Environment
								.getExternalStoragePublicDirectory(
										Environment.DIRECTORY_DOWNLOADS)
								.toString() + "///" + filenameComplete;

						if (!dest.exists()) {

							DownloadManager downloadmanager = (DownloadManager) getActivity()
									.getSystemService(Context.DOWNLOAD_SERVICE);
							Uri uri = Uri.parse(urlGlobal);
							DownloadManager.Request request = new DownloadManager.Request(
									uri);
							// Lets the media scanner index the finished file.
							request.allowScanningByMediaScanner();
							request.setTitle(filenameComplete);
							request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
							request.setDestinationInExternalPublicDir(
									Environment.DIRECTORY_DOWNLOADS,
									filenameComplete);

							// enqueue returns at once with the id while the system service
							// downloads in the background, which is why the row is added with an
							// in-progress status.
							reference = downloadmanager.enqueue(request);

							Utils.logger(
									"d",
									local_path
											+ "\n"
											+ urlGlobal
											+ "\n"
											+ filenameComplete
											+ "\n"
											+ Long.toString(reference),
									DEBUG_TAG);

							// By position the file path goes into the path column, the URL into
							// filename and the full file name into basename. contentname is empty,
							// size and progress are "0", and thumbnail holds the THUMBNAIL
							// column-name string.
							MediaContent.Media.addMedia(getActivity(),
									Long.toString(reference),
									MediaContent.Media.MEDIA_VIDEO,
									getString(R.string.in_progress),
									local_path, urlGlobal, filenameComplete, "",
									"0", "0", MediaContent.Media.THUMBNAIL);
						} else {

							Toast.makeText(getActivity(), R.string.file_exist,
									Toast.LENGTH_LONG).show();
						}
					}
				});
		// Play passes the link's URL as plain-text EXTRA_TEXT; the video is never saved.
		helpBuilder.setNegativeButton(getString(R.string.play),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent viewIntent = new Intent(getActivity(),
								VideoViewActivity.class);
						viewIntent.setType("text/plain");
						viewIntent.putExtra(Intent.EXTRA_TEXT, urlGlobal);
						startActivity(viewIntent);
					}
				});
		// The builder and dialog fields are replaced on each call.
		helpDialog = helpBuilder.create();
		helpDialog.show();

	}

}
