/*
 * Shows a catalogue page in a WebView. The page is fetched over HTTP with device details added as
 * query parameters, and a bundle marker comment in the returned HTML is rewritten into a status
 * label or a download/update link. Every link tap is intercepted: special URL endings close the
 * screen, reload the home list, start a download or hand media to a player, and any other link is
 * fetched again through the same pipeline. A download parses the bundle XML found at
 * lastbundleurl, downloads the first bundle's zip with a progress dialog, unzips it, stores the
 * record, fetches its cover image, and opens Web with the parsed welcome.xml. elaborabundleinfo
 * writes lastbundleurl and lastbundleid, the DOWNLOAD branch writes listaedicola, and DownloadFile
 * reads listaedicola afterwards, so these steps must run in that order.
 */
package com.brivenor.rsi.ibazaar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brivenor.rsi.ibazaar.db.RivistaDBOpenHelper;
import com.brivenor.rsi.ibazaar.obj.Rivista;
import com.brivenor.rsi.ibazaar.obj.UserInterface;
import com.brivenor.rsi.ibazaar.parser.EdicolaParser;
import com.brivenor.rsi.ibazaar.parser.PaginaParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Edicola extends Activity {
	WebView webview;
	
	LinearLayout mainlayout;
	Button btn_carica;

	/**
	 * Set by checkExternalStorage; only the writeable flag decides whether checkFileDir uses
	 * external storage or the app cache directory.
	 */
	boolean mExternalStorageAvailable=false;  
	boolean mExternalStorageWriteable=false;  

	//variabili schermo
	int width =0;
	/**
	 * Filled from the default display in onCreate and sent as "screen=WIDTHxHEIGHT" in every
	 * request URL.
	 */
	int height=0;
	float dpiDensity=0;
	/**
	 * Either "phone" or "tablet", chosen in onCreate; sent as the family parameter and passed to
	 * Rivista when building the HTML and UI of an opened bundle.
	 */
	String tipo_device="phone";

	ProgressBar progressbar;
	ProgressDialog mProgressDialog;

	/**
	 * Written only when elaborabundleinfo emits a Scarica or Aggiorna link, so a DOWNLOAD tap
	 * always uses the URL of the last such marker processed; it stays null if no marker was seen.
	 */
	String lastbundleurl=null;
	int lastbundleid=0;

	/**
	 * Replaced on each DOWNLOAD tap; DownloadFile.onPostExecute indexes it with the position
	 * passed to startdownload, so it must still hold that list when the download ends.
	 */
	ArrayList<Rivista> listaedicola=null;

	boolean connesso=true;
	String contenuto="";
	String basepath="";

	/**
	 * Comes from the "urlpath" intent extra; it is also the base URL when fetched HTML is loaded
	 * into the WebView.
	 */
	String urlpath="";

	String[] altroArray;	






	/**
	 * The orientation is fixed from the tablet check before the layout is set. The storage check
	 * must run before any download, because checkFileDir relies on its flags.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//identifica se è phone o tablet
		if (Utils.isTablet(getApplicationContext())==true)
		{
			tipo_device="tablet";
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		}
		else
		{
			tipo_device="phone";
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();


		setContentView(R.layout.edicolaweb);
		webview  = (WebView) findViewById(R.id.webViewEdicola);

		progressbar = (ProgressBar)findViewById(R.id.progressBar1);
		showProgressBar();
		checkExternalStorage();
		Bundle extras = getIntent().getExtras();
         try
         {
         // With no extras, getExtras returns null, the call throws, and urlpath stays "", so the
         // first fetch falls through to the last branch of caricaContenuto.
         urlpath=extras.getString("urlpath");
         }
         catch(Exception e)
         {

         }
		
		inizializzaWebView();
		// The page is fetched off the UI thread; the task's onPostExecute passes the HTML to
		// caricaContenuto.
		RetreiveEdicolaTask mRetrieveEdicolaTask=new RetreiveEdicolaTask();	
		mRetrieveEdicolaTask.execute(urlpath);

	}

	private void inizializzaWebView()
	{

		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webview.setBackgroundColor(Color.TRANSPARENT);

		// shouldOverrideUrlLoading always returns true, so the WebView never navigates by itself
		// and every link goes through the branches below, tested in this order.
		webview.setWebViewClient(new WebViewClient() {

			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url.endsWith("EXIT"))
				{
					finish();
				}
				else
					if (url.endsWith("BACK"))
					{
						goHome();
					}
					else if (url.endsWith("HOME"))
					{
						goHome();
					}
					else if (url.endsWith("DOWNLOAD")||(url.contains("DOWNLOAD")))
					{
						new AsyncTask<String, Void, ArrayList<Rivista>>() {
							protected ArrayList<Rivista> doInBackground(String... urls) {
								return inizializzaLista(urls[0]);
							}
							protected void onPostExecute(ArrayList<Rivista> lista) {
								listaedicola=lista;
								if ((listaedicola!=null)&&(listaedicola.size()>0))
								{
									Rivista larivista=listaedicola.get(0);
									// Position 0 is passed on so DownloadFile later reads the same
									// entry back from listaedicola.
									startdownload(larivista,0);			
								}
								else
									Toast.makeText(Edicola.this,"Connection problem.Retry later or check network connection",Toast.LENGTH_SHORT).show();
							}
						}.execute(lastbundleurl);
					}
					else if (url.endsWith("mp4"))
					{
						String path=url.substring(8);
						Intent i=new Intent(getApplicationContext(),Video.class);
						i.putExtra("type", "file");
						i.putExtra("path",path);
						startActivity(i);
					}
					else if (url.endsWith("mp3"))
					{
						try
						{
							Intent i=new Intent(Intent.ACTION_VIEW);
							// Handed to any external player through ACTION_VIEW; if nothing can
							// handle it, the exception is ignored.
							i.setDataAndType(Uri.parse(url), "audio/mp3");
							startActivity(i);
						}	
						catch(Exception e)
						{

						}
					}
					else
					{
						//modifica per cambiare i puntamenti ai link successivi dell'html nel caso di una pagina ricevuta dal carousel
						try
						{
							String baseurl=url.substring(0,url.lastIndexOf("/")+1);

							// The page goes through callurl, so it receives the device parameters
							// and bundle marker rewriting, just like the first page.
							view.loadDataWithBaseURL(baseurl,callurl(url), "text/html", "utf-8",null);		
						}
						catch(Exception e)
						{

						}
					}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			}   
		});


		WebSettings settings = webview.getSettings();
		// Scripts in the served pages run, since their links and buttons drive the branches above.
		settings.setJavaScriptEnabled(true);
		settings.setPluginsEnabled(true);


	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Chooses what to show. HTML longer than 10 characters is loaded with urlpath as its base;
	 * otherwise a urlpath longer than 6 characters is loaded directly with the screen parameter;
	 * otherwise contenuto, possibly null, is loaded with basepath.
	 */
	public void caricaContenuto(String pcontenuto)
	{

		contenuto=pcontenuto;
		hideProgressBar();

		if ((contenuto!=null)&&(contenuto.length()>10))
		{
			webview.loadDataWithBaseURL(urlpath,contenuto ,"text/html","utf-8",null );
		}
		else if ((urlpath!=null)&&(urlpath.length()>6))
		{			
			webview.loadUrl(prepareurl_forscreensize(urlpath));

		}
		else	webview.loadDataWithBaseURL(basepath,contenuto ,"text/html","utf-8",null );

	}

	public String prepareurl_forscreensize(String originalurl)
	{
		String newurl=null;
		if (originalurl.indexOf("?")>-1)
		{
			newurl=originalurl+"&screen="+width+"x"+height;
		}
		else
		{
			newurl=originalurl+"?screen="+width+"x"+height;
		}
		return newurl;

	}
    
	/**
	 * Used for the BACK and HOME links and for the hardware back key; it reloads the listoff_url
	 * resource through the same fetch task.
	 */
	private void goHome()
	{
		String ipath=getString(R.string.listoff_url);	
		new RetreiveEdicolaTask().execute(ipath);
	}

	/**
	 * Gathers device details, appends them to the URL as a query string, performs a GET, and joins
	 * the body lines into one string. It then replaces the first bundle marker with the label or
	 * link built by elaborabundleinfo.
	 */
	private String callurl(String murlpath)
	{

		String uuid="0";

		try {
			uuid = Secure.getString(getContentResolver(),Secure.ANDROID_ID); 
			// A null ANDROID_ID, or one of three characters or fewer, is reported as "0".
			if ((uuid==null)||(uuid.length()<=3))
			{
				uuid="0";

			}

		}
		catch(Exception e)
		{
			uuid="0";

		}



		String family=tipo_device;

		String model=null;
		try
		{
			// Parts are joined with underscores and spaces become underscores, so a model "Pixel
			// 5" contributes "Pixel_5".
			model=Build.MANUFACTURER +"_"+ Build.PRODUCT + "_"+ Build.MODEL   + "_"+ Build.DEVICE;        				
			model=model.replaceAll(" ", "_");
		}
		catch(Exception e)
		{
			model="Android";
		}        			


		String osversion="unknown";
		try
		{    				
			osversion=String.valueOf(android.os.Build.VERSION.SDK_INT);
		}
		catch(Exception e)
		{

		}
		String appVer="";  
		try {
			appVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e1) {

		}
		String osrelease="unknown";
		try
		{    				
			// Android version
			osrelease=Build.VERSION.RELEASE;
		}
		catch(Exception e)
		{

		}


		String macvalue="";
		try 
		{
			WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			String macAddr = wifiInf.getMacAddress();
			// Colons are removed, so "aa:bb:cc:dd:ee:ff" is sent as "aabbccddeeff"; any failure
			// leaves "".
			macvalue=macAddr.replaceAll(":", "");
			Log.i("MAC",macvalue);
		}
		catch(Exception e)
		{

		}



		// The capacity of 2 is only a starting size; the list grows to nine pairs.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("udid", String.valueOf(uuid)));
		nameValuePairs.add(new BasicNameValuePair("userID", String.valueOf(macvalue)));
		nameValuePairs.add(new BasicNameValuePair("family", family));
		nameValuePairs.add(new BasicNameValuePair("devModel",model));
		nameValuePairs.add(new BasicNameValuePair("appVer",appVer));         
		nameValuePairs.add(new BasicNameValuePair("osVer",osversion));
		nameValuePairs.add(new BasicNameValuePair("osRelease",osrelease));

		//Display info
		nameValuePairs.add(new BasicNameValuePair("screen",width+"x"+height));
		nameValuePairs.add(new BasicNameValuePair("dpiDensity",String.valueOf(dpiDensity)));
		String contenuto="";   

		InputStreamReader isr=getData(nameValuePairs, murlpath);
		// With no response "" is returned, which caricaContenuto treats as too short and replaces
		// with a direct load of urlpath.
		if (isr==null)
			return contenuto;
		BufferedReader rd=new BufferedReader(isr);

		String line;
		try {
			while ((line = rd.readLine()) != null) 
			{ 
				// Lines are joined without separators, so line breaks in the body are lost.
				contenuto=contenuto + line;
			}
		} catch (IOException e) {

			e.printStackTrace();
		} 

		//controlla se c'è la stringa per l'aggiornamento
		if ((contenuto.indexOf("<!-- bundle=")>0)&&(contenuto.indexOf("} -->")>0))
		{
			int start=contenuto.indexOf("<!-- bundle=");
			int end=contenuto.indexOf("} -->");

			String inizio=contenuto.substring(0,start);
			// end+5 covers the five characters of "} -->", so the whole comment is cut out and
			// replaced.
			String dacambiare=contenuto.substring(start,end+5);
			String fine=contenuto.substring(end+5);

			//estrai solo la parte tra { e }
			String nuovaetichetta=elaborabundleinfo(dacambiare.substring(dacambiare.indexOf("{")+1,dacambiare.indexOf("}")));

			contenuto=inizio+nuovaetichetta+fine;


		}

		return contenuto;

	}

	/**
	 * Splits the marker text on commas and strips quotes. Token 0 is ignored, token 1 is the id,
	 * token 2 the bundle XML URL, and token 3 a date in "dd/MM/yyyy HH:mm:ss". A missing or
	 * non-numeric id leaves id at 0, and "" is returned, which removes the marker from the page.
	 */
	private String elaborabundleinfo(String dacambiare)
	{
		String nuovastringa="";
		StringTokenizer st = new StringTokenizer(dacambiare,",",false);
		int id=0;
		String bundleurl="";
		String bundledata="";
		int tokenNumber=0;

		while (st.hasMoreTokens()) {
			String valore=st.nextToken().replaceAll("\"", "");

			switch (tokenNumber) {
			case 1:
				try {
					id=Integer.parseInt(valore);
				} catch (Exception e) {

				}
				break;
			case 2:
				bundleurl=valore;
				break;
			case 3:
				bundledata=valore;
				break;

			}

			tokenNumber++;
		}

		if (id>0)
		{
			//inserisci il messaggio più bello prendendo i dati dal DB
			RivistaDBOpenHelper rivistadb = new RivistaDBOpenHelper(getApplicationContext());
			// A bundle already stored gets either a label or an Aggiorna link; an unknown one gets
			// a Scarica link.
			if (rivistadb.getEsiste(id))
			{

				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

				Date ladatasalvata=null;
				try {
					ladatasalvata=rivistadb.getMaxDate(id);
				} catch (Exception e) {

				}
				Date lanuovadata=null;
				try {
					lanuovadata=dateFormat.parse(bundledata);
				} catch (ParseException e) {

				}


				// The stored copy counts as current when its date plus 60000 ms is not earlier
				// than the new date. A new date 30 seconds later still shows the label, and one
				// two minutes later shows the update link. An unreadable date on either side also
				// shows the update link.
				if ((lanuovadata!=null)&&(ladatasalvata!=null)&&(
						(ladatasalvata.getTime()+60000)>=lanuovadata.getTime()))
				{

					nuovastringa="<span id=\"mieititolilabel\">Nei miei titoli</span>";
				}
				else
				{
					nuovastringa="<center><a class=\"link_button_update\" id=\"id_link_"+id+"_update\" href=\"DOWNLOAD\">"+
							"<span " +
							"class=\"span_button_update\" id=\"id_button_"+id+"_update\">Aggiorna</span></a></center>";
					// Only the branches that emit a DOWNLOAD link record the URL and id that the
					// DOWNLOAD handler will use.
					lastbundleurl=bundleurl;
					lastbundleid=id;	

				}



			}
			else
			{
				nuovastringa +="<center><a class=\"link_button_download\" id=\"id_link_"+id+"_download\" href=\"DOWNLOAD\">"+
						"<span "
						+"class=\"span_button_download\" id=\"id_button_"+id+"_download\">Scarica</span></a></center>";
				lastbundleurl=bundleurl;
				lastbundleid=id;	                					 

			}				


		}

		return nuovastringa;

	}


	protected String addLocationToUrl(List<NameValuePair> nameValuePairs, String url) {

		if (!url.endsWith("?") && url.indexOf("?")==-1)
			url = url + ("?");
		else
			if (url.indexOf("?")>0)url += ("&");


		// Names and values are percent-encoded as UTF-8.
		String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");

		url+= paramString;
		return url;
	}	
	public InputStreamReader getData(List<NameValuePair> nameValuePairs, String url_tocall) {
		return getData(addLocationToUrl(nameValuePairs, url_tocall));		
	}	
	/**
	 * Uses a 5-second connect timeout and a 6-second read timeout. It returns a reader over the
	 * body, or null when the request fails; only the two timeout cases show a toast.
	 */
	public InputStreamReader getData(String url_tocall) {
		InputStreamReader isr=null;

		HttpParams httpParameters = new BasicHttpParams();

		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 5000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 6000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpGet httpget = new HttpGet(url_tocall);
		Log.i("URL WITH DATA", url_tocall);
		try 
		{

			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			InputStream instream = entity.getContent();
			// getContentLength is a long; only sizes beyond int range are rejected, and an unknown
			// length of -1 passes.
			if (entity.getContentLength() > Integer.MAX_VALUE) {
				throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
			}       	
			// The charset is taken from the Content-Type header, with UTF-8 when none is given.
			String charset = getContentCharSet(entity);
			if (charset == null) {
				charset = "UTF-8";
			}

			isr=new InputStreamReader(instream, charset);
		}	 			 
		catch (ConnectTimeoutException e)
		{
			Toast.makeText(this,"Connection problem.Retry later or check network connection",Toast.LENGTH_SHORT).show();	

		}
		catch (SocketTimeoutException e)
		{
			Toast.makeText(this,"Connection problem.Retry later or check network connection",Toast.LENGTH_SHORT).show();	

		}
		catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		return isr;
	}	

	/**
	 * Same timeouts, charset handling and null-on-failure result as getData, but the pairs are
	 * sent as a form-encoded POST body.
	 */
	public InputStreamReader post_Data(List<NameValuePair> nameValuePairs, String url_tocall) {

		InputStreamReader isr=null;

		HttpParams httpParameters = new BasicHttpParams();

		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 5000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 6000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(url_tocall);

		try 
		{
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			InputStream instream = entity.getContent();
			if (entity.getContentLength() > Integer.MAX_VALUE) {
				throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
			}       	
			String charset = getContentCharSet(entity);
			if (charset == null) {
				charset = "UTF-8";
			}

			isr=new InputStreamReader(instream, charset);
		}	 			 
		catch (ConnectTimeoutException e)
		{
			Toast.makeText(this,"Connection problem.Retry later or check network connection",Toast.LENGTH_SHORT).show();	

		}
		catch (SocketTimeoutException e)
		{
			Toast.makeText(this,"Connection problem.Retry later or check network connection",Toast.LENGTH_SHORT).show();	

		}
		catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		return isr;
	}	
	/**
	 * Reads the charset parameter of the first Content-Type element, for example "text/html;
	 * charset=ISO-8859-1" gives "ISO-8859-1". It returns null without that header or parameter,
	 * and throws for a null entity.
	 */
	public String getContentCharSet(final HttpEntity entity) throws android.net.ParseException {
		if (entity == null) {
			throw new IllegalArgumentException("HTTP entity may not be null");
		}

		String charset = null;
		if (entity.getContentType() != null) {
			HeaderElement values[] = entity.getContentType().getElements();
			if (values.length > 0) {
				NameValuePair param = values[0].getParameterByName("charset");
				if (param != null) {
					charset = param.getValue();
				}
			}
		}
		return charset;
	}

	/**
	 * The dialog is stored in a field because DownloadFile's progress and completion callbacks
	 * update it. The task receives the remote URL, the local directory, the local file name and
	 * the list position as a string.
	 */
	private  void startdownload(Rivista rivista,int loc_riv)
	{
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.downloading));
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		final DownloadFile downloadFile = new DownloadFile();

		String remotefile=rivista.getZipfile();
		String localpath=checkFileDir().getAbsolutePath();
		String localfile=rivista.getZipfile().substring(rivista.getZipfile().lastIndexOf("/")+1);

		downloadFile.execute(remotefile,localpath,localfile,String.valueOf(loc_riv));

		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog cancels the task with interrupt allowed.
				downloadFile.cancel(true);
				Log.i("ok","Download fermato");

			}
		});
		mProgressDialog.show();
	}

	/**
	 * Returns null when parseXml reports failure or anything throws; the DOWNLOAD handler treats
	 * null or an empty list as a connection problem.
	 */
	private ArrayList<Rivista> inizializzaLista(String urlbundlexml)
	{
		EdicolaParser xmlp;
		boolean ok=false;
		ArrayList<Rivista> rivistaList=null;

		try {
			xmlp=new EdicolaParser();		
			ok=xmlp.parseXml(urlbundlexml);
			if (!ok)
			{
				return null;
			}
			rivistaList=xmlp.getParsedData();



		} catch (Exception e) {


		}

		return rivistaList;

	}

	public void checkExternalStorage() {  

		// Get the external storage state  
		String state = android.os.Environment.getExternalStorageState();  

		// If the external storage is ready to be interacted  
		if(android.os.Environment.MEDIA_MOUNTED.equals(state)) {  

			// We can read and write the file  
			mExternalStorageAvailable = mExternalStorageWriteable = true;  
		}  
		// If the external storage is only readable  
		else if(android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {  

			mExternalStorageAvailable = true;  
			mExternalStorageWriteable = false;  
		}    
		// If the external storage is nor readable neither writable  
		else {  

			mExternalStorageAvailable = mExternalStorageWriteable = false;  
		}  
	}

	/**
	 * With writeable external storage, it creates Android, data, the package folder and files one
	 * level at a time, since mkdir makes only the last level, and returns the files folder.
	 * Otherwise it returns the app cache directory.
	 */
	private File checkFileDir() {
		File directory=null;

		try {
			if(mExternalStorageWriteable) {
				File _location = Environment.getExternalStorageDirectory(); 
				directory=new File(_location.getAbsolutePath() + "/Android/");
				if (!directory.exists()) {
					directory.mkdir();
				}
				directory=new File(_location.getAbsolutePath() + "/Android/data/");
				if (!directory.exists()) {
					directory.mkdir();
				}
				directory=new File(_location.getAbsolutePath() + "/Android/data/" +getPackageName() + "/");
				if (!directory.exists()) {
					directory.mkdir();
				}
				directory=new File(_location.getAbsolutePath() + "/Android/data/" +getPackageName() + "/files/");
				if (!directory.exists()) {
					directory.mkdir();
				}

			}
			else
			{
				File _location = getApplicationContext().getCacheDir();
				directory=new File(_location.getAbsolutePath() + "/");

			}


		} catch (Exception e) {

		}


		return directory;	
	}


	/**
	 * Copies the response body to filepath in 1 KB chunks. Any failure is swallowed, so the cover
	 * image may be missing without notice.
	 */
	final void download_bundleimage(String urlfile,String filepath)
	{
		int count;

		try {

			URL download_url = new URL(urlfile);

			HttpURLConnection c = (HttpURLConnection) download_url
					.openConnection();
			c.setRequestMethod("GET");
			c.setDoOutput(false);
			c.connect();

			int lenghtOfFile = c.getContentLength();

			InputStream input = c.getInputStream();		

			FileOutputStream f = new FileOutputStream(filepath);

			long total = 0;
			byte data[] = new byte[1024];
			while ((count = input.read(data)) > 0) 
			{
				total += count;

				f.write(data, 0, count);
			}
			f.flush();
			f.close();
			input.close();

		} 

		catch (Exception e) {

		}

		return ;

	}

	/**
	 * Extracts every entry under path, creating directory entries and writing file entries to
	 * locations checked by entryFile. Any exception makes the result false, and the zip is deleted
	 * in both cases.
	 */
	final boolean unzip(String path,String file)
	{
		ZipInputStream zis=null;
		boolean result=false;
		
		File _location = new File(path);
        
		try 
		{
			result=true;

			FileInputStream fis = new FileInputStream(new File(_location, file));
			zis = new ZipInputStream(new BufferedInputStream(fis));          
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				if (ze.isDirectory()) {
					_dirChecker(entryFile(_location,ze.getName()));
				}
				else {
					FileOutputStream fout = new FileOutputStream(entryFile(_location,ze.getName()));
					BufferedOutputStream bufout = new BufferedOutputStream(fout);

					byte[] buffer = new byte[1024];
					int read = 0;
					// read returns -1 at the end of the current entry, which ends the copy of that
					// file.
					while ((read = zis.read(buffer, 0, 1024)) >= 0) {
						bufout.write(buffer, 0, read);
					}
					zis.closeEntry();
					bufout.close();
					fout.close();
				}
			}
			zis.close();
		} catch (Exception e) 
		{
			Log.e("ibazar", "unzip", e);
			result=false;
		}

		String zippath=_location.getAbsolutePath()+"/"+file;
		deleteFile(new File(zippath));

		return result;
	}

	/**
	 * Resolves both paths canonically. The entry "../x" under base "/d" resolves to "/x", which is
	 * not under "/d/", so an IOException is thrown and unzip returns false. Adding the separator
	 * stops a sibling such as "/d2" from matching base "/d".
	 */
	private File entryFile(File base, String name) throws IOException
	{
		File target = new File(base, name);
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Zip entry outside target directory: " + name);
		}
		return target;
	}

	private void deleteFile(File file)
	{
		try
		{
			if (file.exists()) 
				file.delete();
		}
		catch (Exception e){

		}
	}
	private void _dirChecker(File f) {


		if (!f.isDirectory()) {
			// mkdirs also creates any missing parent folders.
			f.mkdirs();
		}
	}

	/**
	 * Children are removed before their parent because a directory is only deleted once it is
	 * empty.
	 */
	private void DeleteRecursive(File fileOrDirectory) 
	{
		try 
		{
			if (fileOrDirectory.isDirectory()) 
				for (File child : fileOrDirectory.listFiles()) 
					DeleteRecursive(child);

			Log.i("Delete",fileOrDirectory.getAbsolutePath());
			fileOrDirectory.delete();
		}
		catch(Exception e)
		{

		}

	}

	public void parse(String path,String file)
	{    
		File _location =new File (path);

		try
		{
			String mpath=_location.getAbsolutePath() +"/" +file.replace(".bun", "")+"/"+"welcome.xml";		   

			FileInputStream fis =new FileInputStream(new File(mpath));

			PaginaParser pp=new PaginaParser();
			pp.parseXml(fis);		
			fis.close();

			//apri la webactivity
			Rivista irivista=new Rivista();
			String contenuto=irivista.ottieniHTML(pp.getParsedDatahtml5(),tipo_device);
			UserInterface userinterface=irivista.ottieniUI(pp.getParsedDataUserInterface(),tipo_device);
			Intent i=new Intent(getApplicationContext(),Web.class);

			i.putExtra("contenuto",contenuto);
			i.putExtra("basepath","file:///"+_location.getAbsolutePath() +"/" +file.replace(".bun", "")+"/");
			if (userinterface!=null)	
				i.putExtra("orientation", userinterface.getOrientation());
			startActivity(i);

		}

		catch(IOException e)
		{
			e.printStackTrace();
		}


	}

	/**
	 * Removes the database record first, then the bundle folder under checkFileDir and its zip
	 * file.
	 */
	private void removeRivista(Rivista rivista_daeliminare)
	{

		RivistaDBOpenHelper rdb = new RivistaDBOpenHelper(getApplicationContext());
		rdb.deleteRecord(rivista_daeliminare.getIdrivista());
		rdb.close();
		try
		{
			File _location = checkFileDir(); 
			String path=_location.getAbsolutePath()+"/"+rivista_daeliminare.getRepository()+"/";
			DeleteRecursive(new File(path));

			String zippath=_location.getAbsolutePath()+"/"+rivista_daeliminare.getFilename();
			deleteFile(new File(zippath));
		}
		catch(Exception e)
		{

		}
	}

	/**
	 * Steps back in the WebView history when possible; otherwise, if close is true, the task is
	 * moved to the background.
	 */
	private void backsection(boolean close)
	{
		if ((webview!=null)&&(webview.canGoBack()))
		{
			webview.goBack();
		}
		else
			if (close)moveTaskToBack(true);

	}

	/**
	 * The back key always reloads the home list and is consumed, so it never leaves this screen;
	 * other keys keep their default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean consumato=false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) 
		{
			goHome();
			consumato=true;
		}
		else
			consumato=super.onKeyDown(keyCode, event);

		return consumato;
	}

	/**
	 * Hides the WebView while content loads; caricaContenuto reverses this through
	 * hideProgressBar.
	 */
	private void showProgressBar()
	{
		try
		{
			webview.setVisibility(View.INVISIBLE);
			progressbar.setVisibility(View.VISIBLE);
		}
		catch(Exception e)
		{

		}

	}

	private void hideProgressBar()
	{
		try
		{
			webview.setVisibility(View.VISIBLE);
			progressbar.setVisibility(View.INVISIBLE);
		}
		catch(Exception e)
		{

		}

	}

	/**
	 * If Utils.checkIfURLExists accepts the URL, the page is fetched through callurl; otherwise
	 * the bundled connection.html is read instead. An exception leaves null, which caricaContenuto
	 * turns into a direct load of urlpath.
	 */
	class RetreiveEdicolaTask extends AsyncTask <String,Void,String > {  

		@Override  
		protected String doInBackground(String... urls) {  
			String mcontenuto=null;

			try
			{						
				String url = urls[0];
				if  (Utils.checkIfURLExists(url,15)==true)
				{				
					mcontenuto=callurl(url);

				} 
				else
				{

					mcontenuto=Utils.ReadFromfile("connection.html", getBaseContext());

				}				    	        
			}

			catch (Exception e)
			{				

				Log.e("Retrieve contenuto error","error",e);
			}              

			return mcontenuto;
		}

		protected void onPostExecute(String rcontenuto) {


			caricaContenuto(rcontenuto);


		} 
	}

	/**
	 * Arguments come in the order remote URL, local directory, file name and list position.
	 * doInBackground returns null on success or the exception text on failure. onPostExecute then
	 * unzips, stores the record and opens the bundle.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String> {
		private String zipfile;
		private String zippath;
		private int rivistalocation;

		@Override
		protected String doInBackground(String... url) {
			int count;
			zippath = url[1];
			zipfile = url[2];
			try {

				// A position that cannot be parsed leaves rivistalocation at 0.
				rivistalocation = Integer.parseInt(url[3]);
			} catch (Exception e) {

			}

			try {

				URL download_url = new URL(url[0]);

				HttpURLConnection c = (HttpURLConnection) download_url
						.openConnection();

				c.setRequestMethod("GET");
				c.connect();

				int lenghtOfFile = c.getContentLength();
				InputStream input = c.getInputStream();

				FileOutputStream f = new FileOutputStream(zippath + "/"
						+ zipfile);

				long total = 0;

				byte data[] = new byte[1024];

				while ((count = input.read(data)) > 0) 
				{
					total += count;
					if (lenghtOfFile > 0)
						publishProgress((int) (total * 100 / lenghtOfFile));
					f.write(data, 0, count);
				}

				f.flush();
				f.close();
				input.close();
			}

			catch (Exception e) {

				Log.i("Error", "download" + e.toString());
				return e.toString();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			mProgressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			mProgressDialog.setProgress(100);
			mProgressDialog.dismiss();
			// Any error text stops here with a toast, and nothing is unzipped.
			if (result != null)
			{
				Toast.makeText(Edicola.this,"Connection problem.Retry later or check network connection",Toast.LENGTH_SHORT).show();
				return;
			}
			mProgressDialog.setMessage(getString(R.string.install));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.show();
			boolean res = unzip(zippath, zipfile);
			mProgressDialog.dismiss();

			if(res==true)
			{		


				// Relies on listaedicola still holding the list parsed by the DOWNLOAD branch that
				// started this download.
				final Rivista rivistascelta = listaedicola.get(rivistalocation);

				// The cover image is saved inside the bundle's repository folder, under the name
				// after the last slash of its URL.
				final String filetosave=checkFileDir().getAbsolutePath() + "/"+rivistascelta.getRepository()+"/"+rivistascelta.getImageurl().substring(rivistascelta.getImageurl().lastIndexOf("/")+1);
				new Thread() {
					public void run() {
						download_bundleimage(rivistascelta.getImageurl(), filetosave);
					}
				}.start();

				RivistaDBOpenHelper rivistadb = new RivistaDBOpenHelper(getApplicationContext());
				// Deleting before adding replaces an older record of the same bundle instead of
				// adding a second one.
				rivistadb.deleteRecord(rivistascelta.getIdrivista());
				rivistadb.addEvent(rivistascelta);
				parse(zippath,zipfile);
			}

		}
	}

}
