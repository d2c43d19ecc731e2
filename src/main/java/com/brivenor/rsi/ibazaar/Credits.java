/*
 * Shows an HTML page in a WebView and turns link clicks into app actions: closing the screen,
 * opening suggestions, playing a video, opening a browser, or reading an XML page descriptor. The
 * WebViewClient set in onCreate routes every clicked URL. XML links go to parse, which reads the
 * descriptor with PaginaParser and starts either a new Credits holding the chosen HTML or a
 * SlideShow for a gallery. A Credits started this way gets its HTML and base folder through the
 * contenuto and basepath extras, and onCreate checks for these before falling back to the bundled
 * index.html.
 */
package com.brivenor.rsi.ibazaar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivenor.rsi.ibazaar.obj.Html5;
import com.brivenor.rsi.ibazaar.obj.Pagina;
import com.brivenor.rsi.ibazaar.obj.PhotoGallery;
import com.brivenor.rsi.ibazaar.parser.PaginaParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Credits extends Activity {
	String tipo_device ="phone";

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		// Tablets are locked to landscape and phones to portrait, and tipo_device records which
		// case applied.
		if (Utils.isTablet(getApplicationContext())) {
			tipo_device="tablet";
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		} else {
			tipo_device="phone";
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		}
		
	
		setContentView(R.layout.credits);

		final WebView webview = (WebView) findViewById(R.id.webViewCredits);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				if (url.indexOf("http://")<0 && url.indexOf("https://")<0){
					//apri il path
					if (url.endsWith("EXIT")) {
						finish();
					} else if (url.endsWith("BACK")) {
						finish();
					} else if (url.endsWith("HOME")) {
						finish();
					} 
					else if (url.endsWith("SUGGERIMENTO")) {						
						// open suggestion
						Intent i = new Intent(
								getApplicationContext(),
								Suggerimenti.class);
						startActivity(i);

					} 
					else if (url.endsWith("xml")) {						
						parse(url);
						

					} 
					else if (url.endsWith("mp4")) {						
						String path=url.substring(8);
						Intent i = new Intent(getApplicationContext(),
								Video.class);
						i.putExtra("type", "file");
						i.putExtra("path", path);
						
						startActivity(i);

					} else {
						try {view.loadUrl(url);}catch(Exception e){}
					}	
					
				} else {
					//apri una url
					if (url.endsWith("mp4")) {						
						// apri media player se fosse un video
						Intent i = new Intent(getApplicationContext(),
								Video.class);
						i.putExtra("type", "url");
						i.putExtra("path", url);
						
						startActivity(i);

					} else {
						// open browser
						try {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							// Any exception, such as no app being able to open the link, is
							// swallowed and the click does nothing.
							startActivity(i);
						} catch (Exception e) {}
					
					}
				}
				// Returning true stops the WebView from loading the URL itself, so only the
				// explicit loadUrl above navigates inside this view.
				return true;

				

			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

		});
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);
		webview.clearHistory();
		String contenuto = getIntent().getStringExtra("contenuto");
		// These extras are set by parse, so relative links in the HTML resolve against the folder
		// of the XML descriptor.
		if (contenuto != null)
			webview.loadDataWithBaseURL(getIntent().getStringExtra("basepath"), contenuto, "text/html", "utf-8", null);
		else
			webview.loadUrl("file:///android_asset/index.html");

	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	/**
	 * Reads the XML descriptor at url. An HTML5 page opens Credits with its content, a gallery opens
	 * SlideShow, and any other type does nothing. A missing file is only printed.
	 */
	public void parse(String url) {
		
		try{
			// Uses the same eight-character prefix strip as for videos. An IOException from here
			// or from the parser is only printed; other exceptions are not caught here.
			FileInputStream fis=new FileInputStream(new File(url.substring(8)));
			PaginaParser pp=new PaginaParser(); 
			pp.parseXml(fis);
			fis.close();
			
			if (pp.getTipo()==Pagina.HTML5) {

				ArrayList<Html5> listahtml5=pp.getParsedDatahtml5();
				String contenuto="";
				for (int i = 0; i < listahtml5.size(); i++) {
					Html5 html5 = listahtml5.get(i);
					// Keeps the content of the last entry whose target is iphone, in any letter
					// case. With no such entry the page is empty.
					if (html5.getTarget().equalsIgnoreCase("iphone")){
						contenuto=html5.getContenuto();
					}
					
				}
				
				Log.i("ibazar", contenuto);

				// visto che e' un web apro strumento web
				Intent i1 = new Intent(
						getApplicationContext(),
						Credits.class);

				i1.putExtra("contenuto", contenuto);
				
				//trova il nome della cartella base
				int lastindex=url.lastIndexOf("/")+1;
				String newbaseurl=url.substring(0, lastindex);
				
				
				Log.i("ibazar", "newbaseurl  "+newbaseurl);
				
				i1.putExtra("basepath", newbaseurl);

				startActivity(i1);

			} else if (pp.getTipo()==Pagina.GALLERY) {

				ArrayList<PhotoGallery> listagallery = pp.getParsedDatagallery();
				String percorso="";
				for (int i = 0; i < listagallery.size(); i++) {
					PhotoGallery photoGallery = listagallery.get(i);
					if (photoGallery.getTarget().equalsIgnoreCase("iphone")){
						percorso =photoGallery.getPercorso();
					}
					
				}
				
				Log.i("ibazar", percorso);

				// visto che e' un gallery apro web di tipo gallery

				Intent i1 = new Intent(
						getApplicationContext(),
						SlideShow.class);

				i1.putExtra("percorso", percorso);
				
				//trova il nome della cartella base
				int lastindex=url.lastIndexOf("/")+1;
				String newbaseurl=url.substring(0, lastindex);
				
				
				Log.i("ibazar", "newbaseurl  "+newbaseurl);
				
				i1.putExtra("basepath", newbaseurl);

				startActivity(i1);
				
				
			} 

		} catch (IOException e){
			e.printStackTrace();
		}
				
		
	}

}
