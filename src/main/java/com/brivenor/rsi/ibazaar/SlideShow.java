/*
 * Shows the images of the gallery folder named by the percorso and basepath extras in a Gallery
 * widget. It can also force the orientation given by the orientation extra.
 */
package com.brivenor.rsi.ibazaar;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Gallery;
import android.widget.VideoView;

public class SlideShow extends Activity{

	VideoView videoview=null;
	int width=0;
	int height=0;
	String tipo_device ="phone";
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		Bundle myParam = getIntent()
		.getExtras();
		String mode=null;
		
		// A missing extras bundle or orientation value throws here and is caught, which leaves
		// mode null and the orientation unchanged.
		try{
			mode=myParam.getString("orientation");
			if (mode.equalsIgnoreCase("landscape")){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else if (mode.equalsIgnoreCase("portrait")){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else mode=null;
		} catch (Exception e) {
			mode=null;
		}
		
		

		if (Utils.isTablet(getApplicationContext())) {
			tipo_device="tablet";
		} else {
			tipo_device="phone";
		}

		
		
		
		Log.i("ORIENTATION", " "+mode);
		
		setContentView(R.layout.gallery);
		
		
		String percorso="";
		String basepath="";
		
		try{
			percorso=myParam.getString("percorso");
			basepath=myParam.getString("basepath");
			
		} catch (Exception e){
			
		}
		
		
		
		
		
		
        Gallery gallery = (Gallery) findViewById(R.id.gallery1);
        gallery.setAdapter(new ImageAdapter(this,basepath.substring(8)+percorso));
		
		
	}

}
