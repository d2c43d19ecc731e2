/*
 * Static helpers without shared state: copying a stream, MD5 hex digests of a string, checks for
 * an active network or a reachable URL, a screen-size test for tablets, and reading a text asset
 * into one string. Most of them report failure through a fallback value such as false, an empty
 * string or a partial result rather than by throwing; getMD5 instead declares
 * NoSuchAlgorithmException.
 */
package com.brivenor.rsi.ibazaar;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Utils {
	/**
	 * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, and any
	 * exception ends the copy silently, leaving os with what was written so far.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
		}
	}
    /**
     * Hashes the default-charset bytes; BigInteger.toString(16) drops leading zeros, so a digest
     * whose first byte is 0x0a gives 31 characters starting with a instead of 32 starting with 0a.
     */
    public static String getMD5(String toconvert)throws NoSuchAlgorithmException
    {
    	MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
        digest.update(toconvert.getBytes());
        return new BigInteger(1,digest.digest()).toString(16);
    }
	/**
	 * Same digest as getMD5, but every byte becomes exactly two hex digits, so the result is
	 * always 32 lowercase characters; an empty string is returned only when MD5 is unavailable.
	 */
	public final static String md5(final String s)  {
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	        
	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i=0; i<messageDigest.length; i++) {
	           
	            // Masking with 0xFF turns a negative byte such as -1 into 255, giving ff instead
	            // of ffffffff; the loop below pads a value like 0x0a to 0a.
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            while (h.length() < 2)h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();
	        
	    } catch(NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}
	
	/**
	 * True only when an active network exists and is both connected or connecting and available;
	 * no active network, or any exception such as a null ConnectivityManager, gives false.
	 */
	public static boolean checkConn(Context ctx)
    {
    	try{
    	    ConnectivityManager conMgr =  (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
	    	if (activeNetwork != null && activeNetwork.isConnectedOrConnecting() && activeNetwork.isAvailable()) 
	    		return true;
	    	 else 
	             return false;
	    }catch(Exception ex){
	    	  return false;
	    }  
    }
    /**
     * Opens the URL with a 6000 ms connect timeout and returns true only for status 200; any other
     * status, a malformed URL or an I/O error gives false.
     */
    public static boolean checkUrlConn(String staticpage)
    {
    	try
		{				
			URL url=new URL(staticpage);
			HttpURLConnection urlc=(HttpURLConnection)url.openConnection();
			urlc.setRequestProperty("User-Agent","Android Application:PardoPdP");
			urlc.setRequestProperty("Connection","close");
			urlc.setConnectTimeout(6000); 
			urlc.connect();
			int code=urlc.getResponseCode();
			urlc.disconnect();
			 if (code == HttpURLConnection.HTTP_OK)
				return true;
		
		}
		catch(MalformedURLException e1)
		{
			e1.printStackTrace();
			return false;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
		 
		return false;       
    }
    /**
     * Extracts the size bucket from screenLayout with SCREENLAYOUT_SIZE_MASK; large and xlarge
     * count as tablets, small and normal do not.
     */
    public static boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }
    
    /**
     * Sends a HEAD request with both timeouts set to waitsecond seconds, so 5 gives 5000 ms each;
     * 200, 301 and 302 count as existing, other codes or any exception give false, and the client
     * is closed in every case.
     */
    public static boolean checkIfURLExists(String targetUrl,int waitsecond) { 
		  boolean response=false;	
		  AndroidHttpClient client = AndroidHttpClient.newInstance(null);
		  try {        
	  		    HttpUriRequest request = new HttpHead(targetUrl);

	  		      Log.i("HEAD URL", targetUrl);

	  		      HttpParams httpParameters = client.getParams();
	  		      HttpConnectionParams.setConnectionTimeout(
	  		          httpParameters, waitsecond*1000
	  		      );
	  		      HttpConnectionParams.setSoTimeout(
	  		          httpParameters, waitsecond*1000
	  		      );
	  		    HttpResponse httpResponse = client.execute(request);
	  		    int code = httpResponse.getStatusLine().getStatusCode();
	  		    Log.i("Response Code: ", "code:"+httpResponse.getStatusLine().getStatusCode());
	  		    Log.i("Response Message: ",httpResponse.getStatusLine().getReasonPhrase());
	  		    
	      		if(code==HttpURLConnection.HTTP_OK || code==HttpURLConnection.HTTP_MOVED_TEMP || code==HttpURLConnection.HTTP_MOVED_PERM)
	             response=true;
	      		
	      		
	        	} catch (Exception e) {
	        		System.out.println("Error: " + e.getMessage());
	       
	        		response= false;
	        	} finally {
	        		client.close();
	        	}
		    return response;	
	 }
   
   /**
    * Reads an asset line by line and joins the lines without separators, so a file with lines a
    * and b returns ab; on any error it returns the text read so far, possibly empty, after closing
    * the opened streams.
    */
   public static String ReadFromfile(String fileName, Context context) {
       StringBuilder returnString = new StringBuilder();
       InputStream fIn = null;
       InputStreamReader isr = null;
       BufferedReader input = null;
       try {
           fIn = context.getResources().getAssets()
                   .open(fileName, AssetManager.ACCESS_RANDOM);
           isr = new InputStreamReader(fIn);
           input = new BufferedReader(isr);
           String line = "";
           while ((line = input.readLine()) != null) {
               returnString.append(line);
           }
       } catch (Exception e) {
           e.getMessage();
       } finally {
       	try {
              if (isr != null)
                   isr.close();
               if (fIn != null)
                   fIn.close();
               if (input != null)
                   input.close();
           } catch (Exception e2) {
               e2.getMessage();
           }
       }
       return returnString.toString();
   }

}
