/*
 * Shows a page of HTML in a full-screen WebView, taking the markup, its base path and an optional
 * orientation from the launching Intent. Clicked links are routed by scheme and ending: mailto
 * opens a send Intent, control words close or restart the app, local xml pages are parsed and
 * opened as a new Web or SlideShow screen, media go to a player, and remote links open outside.
 * The HTML as received is kept in a field so the page can be rebuilt whenever the view lands on
 * about:blank.
 */
package com.brivenor.rsi.ibazaar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivenor.rsi.ibazaar.obj.Pagina;
import com.brivenor.rsi.ibazaar.obj.PhotoGallery;
import com.brivenor.rsi.ibazaar.obj.Rivista;
import com.brivenor.rsi.ibazaar.obj.UserInterface;
import com.brivenor.rsi.ibazaar.parser.PaginaParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Web extends Activity {

	/**
	 * Either "phone" or "tablet", set in onCreate and passed to the Rivista builders in parse to
	 * choose device-specific output.
	 */
	String tipo_device="phone";
	int width=0;
	int height=0;
	boolean removefromhistory=false;
	/**
	 * Base URL for relative links in the loaded HTML, also reused when the page is rebuilt after
	 * about:blank.
	 */
	String  basepath="";
	/**
	 * Holds the HTML before the tablet video replacement below, so a rebuild shows the unmodified
	 * markup.
	 */
	String  basecontenuto="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow(). setFlags(WindowManager.LayoutParams. FLAG_FULLSCREEN ,WindowManager.LayoutParams. FLAG_FULLSCREEN );
		Bundle extras = getIntent().getExtras();
		String orientation=null;
		// A missing extras bundle or orientation key throws here and leaves orientation null; an
		// unrecognised value also leaves it null, and both cases fall through to the device
		// default below.
		try {    
			String _orientation = extras.getString("orientation");

			if (_orientation.equalsIgnoreCase("landscape")) {
				orientation="landscape";
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (_orientation.equalsIgnoreCase("portrait")) {
				orientation="portrait";
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} catch(Exception e) {
			orientation=null;
		}
		// Without an explicit orientation, tablets are locked to landscape and phones to portrait.
		if (Utils.isTablet(getApplicationContext())) {
			tipo_device="tablet";
			if (orientation==null) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			tipo_device="phone";
			if (orientation==null) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		Log.i("ORIENTATION"," "+orientation);
		setContentView(R.layout.web);
		String contenuto="";
		// If extras is null, contenuto stays empty and basepath keeps its empty default, so an
		// empty page is loaded.
		try {    
			contenuto = extras.getString("contenuto");
			basepath = extras.getString("basepath");
			basecontenuto=contenuto;
			if (tipo_device.equals("tablet")) {
				// Runs only when "<video" appears past index 0 and a closing tag exists. The span
				// from the last "<video" through the last "</video>" (8 characters, hence the +8)
				// is swapped for a link to sigla/media/sigla.mp4, which the mp4 branch below hands
				// to the Video screen.
				if (contenuto.indexOf("<video")>0 && contenuto.indexOf("</video>")>0) {

					String video="<a name='modal' href='sigla/media/sigla.mp4'><div><img src='sigla/media/sigla.png' class='videob'/></div><br/>Clicca sull' immagine per visualizzare il video</a>";

					String contenuto1=contenuto.substring(0,contenuto.lastIndexOf("<video"));
					String contenuto2=contenuto.substring(contenuto.lastIndexOf("</video>")+8,contenuto.length());
					contenuto=contenuto1+video+contenuto2;
				}
			}
		} catch(Exception e) {

		}

		WebView webview = (WebView) findViewById(R.id.webView1);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webview.setWebChromeClient(new MyWebChromeClient());
		webview.setWebViewClient(new WebViewClient() {
			// Remembers the last URL handled so an immediate repeat of the same URL is skipped
			// once: clicks on A, A, A handle the first, skip the second and reset, then handle the
			// third.
			String currenturl="";
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (currenturl!=null && currenturl.equals(url)) {
					currenturl="";
				} else {
					currenturl=url;
					if (url.indexOf("http://")<0 && url.indexOf("https://")<0) {
						if (url.startsWith("mailto:")) {
							String [] data_email=url.split(":");
							Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
							emailIntent.setType("text/plain");
							emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{data_email[1]});
							Log.v("NOTICE", "Sending Email to: " + data_email[1]);
							startActivity(emailIntent);
						} else  if (url.endsWith("EXIT")) {
							Intent i = new Intent(getApplicationContext(), IBazarActivity.class);  
							startActivity(i);
							finish();
						} else if (url.endsWith("BACK")) {
							finish();
						}  else if (url.endsWith("HOME")) {
							finish();
						}  else if (url.endsWith("xml")) {

							parse(url);
						} else if (url.endsWith("mp4")) {
							String path=url.substring(8);

							Intent i = new Intent(getApplicationContext(), Video.class); 

							i.putExtra("type", "file");
							i.putExtra("path", path);
							startActivity(i);
						} else if (url.endsWith("mp3")) {
							try {
								Intent i = new Intent(Intent.ACTION_VIEW); 
								i.setDataAndType(Uri.parse(url), "audio/mp3");
								startActivity(i);
							} catch(Exception e) {

							}
						} else {

							// Other local links load inside this same WebView.
							try {
								view.loadUrl(url);
							} catch (Exception e) {

							}
						}
					} else {
						// Remote mp4 links stream in the Video screen; every other web link goes
						// to whatever app handles ACTION_VIEW, with failures ignored.
						if (url.endsWith("mp4")) {
							Intent i = new Intent(getApplicationContext(), Video.class); 
							i.putExtra("type", "url");
							i.putExtra("path", url);
							startActivity(i);
						} else {						
							try {
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(url));
								startActivity(i);
							} catch (Exception e) {

							}
						}
					}
				}
				// Returning true means the WebView never navigates on its own; every navigation
				// happens through the branches above.
				return true;
			}
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			}
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i("ATTENZIONE",url);
				// Catches local xml pages reached without shouldOverrideUrlLoading, such as
				// through loadUrl in the local branch: loading stops, the view steps back to the
				// previous page and the xml is parsed into a new screen instead.
				if (url.startsWith("file://") && url.endsWith("xml")) {
					Log.i("MODIFICA",url);
					view.stopLoading();
					if (view.canGoBack()) {
						view.goBack();
					}
					parse(url);
				} else if (url.equalsIgnoreCase("about:blank")) {
					// Rebuilds the page from the stored original HTML when the view ends up blank.
					view.loadDataWithBaseURL(basepath, basecontenuto, "text/html", "utf-8", null);
				}
			}
		});
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setPluginsEnabled(true);
		String urlpath=this.getApplicationContext().getCacheDir().getAbsolutePath()+"/";
		Log.i("URLPATH",urlpath);
		webview.loadDataWithBaseURL(basepath, contenuto, "text/html", "utf-8", null);

	}


	@Override
	protected void onStart() {

		super.onStart();
	}
	final class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view,String url,String message,final JsResult result) {
			Log.d("xxx",message);
			new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(true)
			.show();
			result.confirm();

			return true;          

		}

	}


	/**
	 * Reads a page description from a local xml file and opens the matching screen. Only
	 * IOException is caught; other failures propagate to the caller.
	 */
	public void parse(String url) {
		try {

			// The first eight characters of the URL are dropped to form the file path; the stream
			// is closed only after a successful parse.
			FileInputStream fis = new FileInputStream(new File(url.substring(8))); 
			PaginaParser pp = new PaginaParser();
			pp.parseXml(fis);
			fis.close();
			Rivista irivista=new Rivista();
			// The UI part is built first so its orientation can be forwarded to whichever screen
			// is opened.
			UserInterface userinterface=irivista.ottieniUI(pp.getParsedDataUserInterface(),tipo_device);			

			if (pp.getTipo()==Pagina.HTML5) {
				String     contenuto=irivista.ottieniHTML(pp.getParsedDatahtml5(),tipo_device);
				Intent i = new Intent(getApplicationContext(), Web.class);  
				i.putExtra("contenuto", contenuto);
				int lastindex=url.lastIndexOf("/")+1;
				String newbaseurl=url.substring(0,lastindex);
				Log.i("ibazar","newbaseurl  "+newbaseurl);
				i.putExtra("basepath", newbaseurl);
				i.putExtra("currenturl", url);
				if (userinterface!=null) {
					i.putExtra("orientation", userinterface.getOrientation());
				}
				startActivity(i);
			} else if (pp.getTipo()==Pagina.GALLERY) {
				ArrayList<PhotoGallery> listagallery=pp.getParsedDatagallery();
				String percorso="";
				// Keeps the path of the last entry whose target is "iphone"; with no such entry an
				// empty path is sent to SlideShow.
				for (int i=0;i<listagallery.size();i++) {
					PhotoGallery photoGallery=listagallery.get(i);
					if (photoGallery.getTarget().equalsIgnoreCase("iphone")) {
						percorso=photoGallery.getPercorso();
					}
				}
				Log.i("ibazar",percorso);
				Intent i = new Intent(getApplicationContext(), SlideShow.class);  
				i.putExtra("percorso", percorso);

				if (userinterface!=null) {
					i.putExtra("orientation", userinterface.getOrientation());
				}
				int lastindex=url.lastIndexOf("/")+1;
				String newbaseurl=url.substring(0,lastindex);
				Log.i("ibazar","newbaseurl  "+newbaseurl);
				i.putExtra("basepath", newbaseurl);
				startActivity(i);
			}

			if (removefromhistory) {
				finish();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
