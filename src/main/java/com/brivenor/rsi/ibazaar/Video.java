/*
 * Plays a video chosen by the intent's type and path extras: for type file it copies the local
 * file into the external storage root and plays the copy, for type url it streams path directly.
 * Both branches attach a MediaController, seek to a saved position above zero and finish the
 * activity when playback completes. onSaveInstanceState stores the current position under pos,
 * which onCreate reads back when the activity is recreated.
 */
package com.brivenor.rsi.ibazaar;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Video extends Activity {
	/**
	 * Assigned in the url branch and in onSaveInstanceState; the file branch uses a local
	 * VideoView of the same name.
	 */
	VideoView videoview=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		
	   Log.i("mPos", "START");
		int mPos =0;
		String path="";
		String type="";
		try{
		// On a first launch savedInstanceState is null, so this throws and mPos stays 0, starting
		// playback from the beginning.
		mPos = savedInstanceState.getInt("pos");
		Log.i("mPos", String.valueOf(mPos)+"start");
		}catch(Exception ex){}
	
		setContentView(R.layout.video);
	
		Bundle extras = getIntent().getExtras();
		// With no extras the exception is swallowed and type stays empty, so neither branch below
		// runs and nothing plays.
		try{
		
		type = extras.getString("type");
		path = extras.getString("path");
		}catch(Exception ex){}
		
		if(type.equals("file")) {
			// Keeps only the last path segment, so /data/x/clip.mp4 is copied to clip.mp4 in the
			// storage root, replacing any earlier copy with that name.
			String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
			File destinationFile = new File(Environment.getExternalStorageDirectory() + "/"+ fileName);
			try (InputStream in = new BufferedInputStream(new FileInputStream(path));
					OutputStream out = new FileOutputStream(destinationFile)) {

				byte[] buf = new byte[1024];
				int len;
				// A failed copy is only logged; playback below still uses destinationFile.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} catch (Exception e) {
				Log.d("CopyFileFromAssetsToSD", e.getMessage());
			}

			final VideoView videoview=(VideoView)findViewById(R.id.videoView1);
			Log.i("ibazar",path);
		
			videoview.setVideoPath(destinationFile.getAbsolutePath());
			MediaController mediaController=new MediaController(this);
			videoview.setMediaController(mediaController);
			videoview.requestFocus();
			videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					Video.this.finish();
				}
				});
			// 0 means no position was saved, so only a positive value seeks.
			if(mPos>0)
			videoview.seekTo(mPos) ;
			videoview.start();
		}
		else
			if(type.equals("url")){
				
				videoview=(VideoView)findViewById(R.id.videoView1);
				Log.i("ibazar",path);
			
				videoview.setVideoURI(Uri.parse(path));
		  
				MediaController mediaController=new MediaController(this);
				videoview.setMediaController(mediaController);
				videoview.requestFocus();
				videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						Video.this.finish();
					}
					});
				if(mPos>0)
					videoview.seekTo(mPos) ;
				videoview.start();
				
				
			}
			
		
		
	}
	/**
	 * The pause, stop, restart and resume overrides only log; the playback position is kept
	 * through onSaveInstanceState alone.
	 */
	@Override
    protected void onPause() {
    	super.onPause();
    	 Log.i("mPos", "PAUSE");
    }
	@Override
    protected void onStop() {
 
        Log.i("mPos", "STOP");
        super.onStop();
    }
	
	
	@Override
    protected void onRestart() {
    	  Log.i("mPos", "RESTART");
        super.onRestart();
    }
    @Override
    protected void onResume() {
        Log.i("mPos", "RESUME");
    	super.onResume();
    }
    
     @Override
    protected void onSaveInstanceState(Bundle outState) {
    	 
    	 
        Log.i("mPos", "onSaveInstanceState");
         
        // Looked up here because the file branch leaves the field unset; the value saved under pos
        // is read back in onCreate.
        videoview=(VideoView)findViewById(R.id.videoView1);
        if (videoview!=null)
        {
        	Log.i("mPos", String.valueOf(videoview.getCurrentPosition())+"Video");
        	outState.putInt("pos", videoview.getCurrentPosition());
        }
    }
	
}
