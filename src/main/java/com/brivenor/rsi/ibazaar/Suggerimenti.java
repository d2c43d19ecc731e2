/*
 * Collects a feedback email and text from two fields and posts them, together with device details,
 * as a URL-encoded form to the address in the suggerimenti_url string resource. A tap on the send
 * button runs invia_dati, which reads the fields on the UI thread and passes them to an AsyncTask.
 * Its background step calls senddata, which builds the form, calls postData and reads the reply
 * into one string. onPostExecute closes the screen on a reply containing ok and otherwise shows a
 * retry toast and stays open.
 */
package com.brivenor.rsi.ibazaar;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Suggerimenti extends Activity {

	/**
	 * tipo_device records the choice made in onCreate; width, height and dpiDensity are sent as
	 * the screen and dpiDensity form fields, so with their initial values they go out as 0x0 and
	 * 0.0.
	 */
	String tipo_device="phone";
	int width=0;
	int height=0;
	float dpiDensity = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		 // Utils.isTablet is true for the large and xlarge screen size buckets, so those screens
		 // are locked to landscape and all others to portrait.
		 if(Utils.isTablet(getApplicationContext()))
		 {
			 tipo_device="tablet";
			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		 }
		 else
		 {
			 tipo_device="phone";
			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 }
          setContentView(R.layout.suggerimenti); 
          // -- listeners --
          final Button btn_invia = (Button) findViewById(R.id.buttonInvia);
          final Button btn_annulla = (Button) findViewById(R.id.buttonAnnulla);
          btn_invia.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  				// Each tap starts its own background send, independent of any earlier one still
  				// running.
  				invia_dati();
  			}
  		});
          btn_annulla.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				finish();
    			}
    		});
          // Keeps the keyboard hidden when the screen opens, although the layout has two text
          // fields.
          getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    
    }
    @Override
    protected void onStart() {
        super.onStart();
       
    }
	private void invia_dati() {
		
	
		// The fields are read here on the UI thread because the background task must not touch
		// views; empty fields are sent as empty strings.
		EditText etemail = (EditText) findViewById(R.id.editTextEmail);
		String email = etemail.getText().toString();
	 
		EditText ettext = (EditText) findViewById(R.id.editTextSuggerimento);
		String text = ettext.getText().toString();
		Toast.makeText(this,"Stiamo inviando la tua segnalazione",Toast.LENGTH_SHORT).show();
		// Sent off the UI thread; the reply is read whole or until a timeout set in postData.
		new AsyncTask<String, Void, String>() {
			protected String doInBackground(String... dati) {
				// dati[0] is the email and dati[1] the text, following the order of
				// execute(email,text) and of senddata's parameters.
				return senddata(dati[0],dati[1]);
			}
			protected void onPostExecute(String risposta) {
				// null means postData returned no reader; otherwise any reply containing the
				// substring ok counts as success, such as ok or {"status":"ok"}.
				if(risposta!=null && risposta.contains("ok"))
				{
					Toast.makeText(Suggerimenti.this,"Grazie. Segnalazione inviata correttamente",Toast.LENGTH_SHORT).show();
					Suggerimenti.this.finish();
				}
				else
					Toast.makeText(Suggerimenti.this,"Problemi di connessione.Riprova piu' tardi" ,Toast.LENGTH_SHORT).show();
			}
		}.execute(email,text);
	}
      
	/**
	 * Runs on the background thread. Each device value has a default kept when reading it throws,
	 * so no single value stops the send; returns the reply body, or null when postData gave no
	 * reader.
	 */
	private String senddata(String email,String testo){
     	
    	String uuid="0";
	   	try{
	   		uuid=Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID); 
	   		// An ANDROID_ID that is null or at most three characters long is replaced with 0, as
	   		// is any failure to read it.
	   		if(uuid==null || uuid.length()<=3)
	   			uuid="0";
	   	}catch(Exception ex)
	   	{
	   		uuid="0";
	   	}
	   	String family ="Android";
	   	String model ="Android";
	   	try{
			model=Build.MANUFACTURER+ "_"+Build.PRODUCT+"_"+Build.MODEL+"_"+Build.DEVICE;
			// Joins manufacturer, product, model and device with underscores, then turns spaces
			// into underscores as well, so a model of A B becomes A_B.
			model = model.replaceAll(" ", "_");	
	   	}catch(Exception ex)
		{}
	 
	   	String osversion = "unknown"; 
	   	try{
	   		osversion = String.valueOf(android.os.Build.VERSION.SDK_INT);
	   	}catch(Exception ex){}
	   	
	   	String appVer = "";
	   	
	   	try {
			appVer = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (Exception e) {}
	 
		String osrelease = "unknown";
		try{
	   		osrelease =  android.os.Build.VERSION.RELEASE;
	   	}catch(Exception ex){}
	   	
		
        // The capacity of 2 is only a starting size; the list grows to hold all ten fields, which
        // are posted in this order.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("udid",String.valueOf(uuid)));
        nameValuePairs.add(new BasicNameValuePair("family",family)); 
        nameValuePairs.add(new BasicNameValuePair("devModel",model));
        nameValuePairs.add(new BasicNameValuePair("appVer",appVer));
        nameValuePairs.add(new BasicNameValuePair("osVer",osversion));
        nameValuePairs.add(new BasicNameValuePair("osRelease",osrelease));
        nameValuePairs.add(new BasicNameValuePair("screen",width+"x" +height));
        nameValuePairs.add(new BasicNameValuePair("dpiDensity",String.valueOf(dpiDensity)));
    
        nameValuePairs.add(new BasicNameValuePair("testo",testo));
        nameValuePairs.add(new BasicNameValuePair("email",email));
        
        
        InputStreamReader isr = postData(nameValuePairs,getString(R.string.suggerimenti_url));
        // no response available: the caller reports the connection problem
        if (isr == null)
        	return null;
        BufferedReader rd = new BufferedReader(isr);

		String line = "";
		String contenuto = "";
 		try {
 			// readLine strips line endings, so a two-line reply of ok and done becomes okdone; a
 			// read error keeps whatever was read before it.
 			while ((line = rd.readLine()) != null) {
 		 
			 	contenuto +=line;
 			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				rd.close();
			} catch (IOException e) {
			}
		}
       return contenuto;
	}
 
	/**
	 * Sends one POST with a 6000 ms connect timeout and a 7000 ms socket timeout and returns a
	 * reader over the response body, or null on failure. Timeouts also show a toast; protocol and
	 * other I/O errors return null silently. The body is read later by the caller, so the socket
	 * timeout still applies there.
	 */
	public  InputStreamReader postData(List<NameValuePair> nameValuePairs,String url_tocall) {
 
		 HttpParams httpParameters = new BasicHttpParams();
		
		 int timeoutConnection = 6000;
		 HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		 int timeoutSocket = 7000;
		 HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		 HttpClient httpclient = new DefaultHttpClient(httpParameters);
 		 HttpPost httppost = new HttpPost(url_tocall);

		 InputStreamReader isr=null;
	    try {
	    	 	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		    	HttpResponse response = httpclient.execute(httppost);
					
			 	HttpEntity entity = response.getEntity();

		    	InputStream instream=entity.getContent();
		 
			    // This exception is not among those caught below, so it leaves postData rather
			    // than producing null.
			    if (entity.getContentLength() > Integer.MAX_VALUE) {
			        throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
			    }
 	
			    // A Content-Type of text/html; charset=ISO-8859-1 yields ISO-8859-1, and a missing
			    // parameter falls back to UTF-8; an unknown name throws
			    // UnsupportedEncodingException, an IOException, so postData returns null.
			    String charset = getContentCharSet(entity);
			    if (charset == null) {
			        charset = "UTF-8";
			    }
	 		    isr=new InputStreamReader(instream,charset);
	    } catch (ConnectTimeoutException e) {
	    	avvisaConnessione();

	    } catch (SocketTimeoutException e) {
	    	avvisaConnessione();
	    } catch (ClientProtocolException  e) {

	    } catch (IOException e) {

	    }

	return isr;

 	}
	 
	/** Shows the connection toast on the UI thread, whichever thread postData runs on. */
	private void avvisaConnessione() {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(Suggerimenti.this,"Connection problem.Retry later or check network connection",Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns the charset parameter of the first element of the Content-Type header, or null when
	 * the header, element or parameter is missing; a null entity throws IllegalArgumentException.
	 */
	public String getContentCharSet(final HttpEntity entity) throws ParseException {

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

}
