/*
 * Shows a browsable catalog of magazine titles read from a remote XML list, and downloads and
 * opens a chosen title. onCreate starts a background thread whose run() loads the list plus each
 * title's cover and bundle size, then messages the handler so the panels are built on the UI
 * thread. Each title becomes one page of the view flipper, and horizontal swipes move between
 * pages. The load button starts a DownloadFile task that saves the zip bundle, unzips it, saves
 * the cover and records the title in the database, then parses the bundle's welcome.xml and opens
 * the Web activity. listaedicola, copertine and dimensioni share one index per title, and
 * mProgressDialog is shared by every download stage.
 */
package com.brivenor.rsi.ibazaar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivenor.rsi.ibazaar.db.RivistaDBOpenHelper;
import com.brivenor.rsi.ibazaar.obj.Rivista;
import com.brivenor.rsi.ibazaar.parser.EdicolaParser;
import com.brivenor.rsi.ibazaar.parser.PaginaParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Also acts as the Runnable for the loading thread started in onCreate, so run() below is the
 * thread body.
 */
public class EdicolaOld extends Activity implements Runnable {
	/**
	 * Set by checkExternalStorage; checkFileDir writes to external storage only when
	 * mExternalStorageWriteable is true and otherwise falls back to the cache directory.
	 */
	boolean mExternalStorageAvailable = false;
	boolean mExternalStorageWriteable = false;
	Button btn_carica;
	ProgressDialog mProgressDialog;
	int width = 0;
	int height = 0;
	/**
	 * Set in onCreate from the screen size and later passed to ottieniHTML when a downloaded
	 * bundle is opened.
	 */
	String tipo_device = "phone";
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Stays null when the list cannot be fetched or parsed, and preparaEdicola then shows the
	 * empty panel; a position in this list is the same index used in copertine, dimensioni and the
	 * download's rivistalocation.
	 */
	ArrayList<Rivista> listaedicola = null;
	// per title, read with the list on the loading thread: the cover, and the bundle size in Mb
	// (-1 when the bundle can't be reached)
	Drawable[] copertine;
	int[] dimensioni;
	/**
	 * Only read in the shown code; when false, caricaEdicola skips the network and leaves the list
	 * null.
	 */
	boolean connesso = true;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	/**
	 * Holds one page per title, or the single notice page when there is nothing to show; every
	 * rebuild empties it first.
	 */
	SafeViewFlipper viewFlipper;
	LinearLayout mainlayout;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	String[] altroArray;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Created during field initialization on the UI thread, so handleMessage runs there and
	 * preparaEdicola can safely touch views after the loading thread finishes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			preparaEdicola();
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		// Both sides must be at least 600 px to count as a tablet: 800x1280 gives tablet and
		// landscape, 480x800 fails on width and gives phone and portrait.
		if ((height >= 600) && (width >= 600)) {
			tipo_device = "tablet";
			// The orientation is requested only when it differs from the current request, so the
			// call is not repeated needlessly.
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			tipo_device = "phone";
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		}
		setContentView(R.layout.edicola);
		// Must run before any download, because the storage flags start false and checkFileDir
		// would otherwise pick the cache directory.
		checkExternalStorage();
		mainlayout = (LinearLayout) this.findViewById(R.id.linear_edicola);
		viewFlipper = new SafeViewFlipper(this);
		
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this,R.anim.slide_right_out);
		// The detector is attached to the flipper, so swipes are only seen over the magazine
		// pages.
		ActivitySwipeDetector activitySwipeDetector = new ActivitySwipeDetector(
				this);
		viewFlipper.setOnTouchListener(activitySwipeDetector);
		// The list, covers and sizes come over the network, so they are loaded off the UI thread;
		// run() posts to the handler when done.
		Thread thread =  new Thread(this);
		thread.start();
	}
	
	/**
	 * Runs on the loading thread and fills the three parallel structures; each title's cover and
	 * size are fetched separately, so one failing title only loses its own cover or size.
	 */
	private void caricaEdicola() {
		if (connesso==false) {
			listaedicola = null;
		} else {
			listaedicola = inizializzaLista();
			// A null list gives zero-length arrays, so the later indexing loops simply do nothing.
			int numero = (listaedicola == null) ? 0 : listaedicola.size();
			copertine = new Drawable[numero];
			dimensioni = new int[numero];
			for (int i=0;i<numero;i++) {
				Rivista rivista = listaedicola.get(i);
				try (InputStream content = (InputStream) new URL(rivista.getImageurl()).getContent()) {
					// A failed cover leaves null in copertine, and popolaEdicola then shows the
					// placeholder image.
					copertine[i] = Drawable.createFromStream(content, "src");
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (Exception e) {}
				// -1 marks an unknown size; it stays when the URL is missing, the connection fails
				// or the request throws.
				dimensioni[i] = -1;
				try {
					// Only zip URLs longer than 8 characters are probed; a null or shorter value
					// keeps -1.
					if ((rivista.getZipfile()!=null) && (rivista.getZipfile().length()>8)){
						URL url = new URL(rivista.getZipfile());
						URLConnection conection = url.openConnection();
						conection.connect();
						conection.getLastModified();
						// Integer division truncates to whole Mb: 15728640 bytes gives 15, 900000
						// bytes gives 0, and an unknown length of -1 also gives 0, which still
						// counts as ready.
						dimensioni[i] = conection.getContentLength() / (1024 * 1024);
					}
				} catch (Exception e) {};
			}
		}
	}
	
	/**
	 * Builds the single page that shows the alertrete message centered; both containers are
	 * cleared first so repeated calls never stack pages.
	 */
	private void creavuoto() {
		mainlayout.removeAllViews();
		viewFlipper.removeAllViews();
		LinearLayout.LayoutParams lpmain = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mainlayout.addView(viewFlipper, lpmain);
		RelativeLayout rel_layout = new RelativeLayout(this);
		rel_layout.setPadding(5, 5, 5, 5);
		RelativeLayout.LayoutParams lprl = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rel_layout.setLayoutParams(lprl);
		TextView titolotxt = new TextView(this);
		titolotxt.setTypeface(null, Typeface.BOLD);
		titolotxt.setText(getString(R.string.alertrete));
		titolotxt.setTextColor(Color.parseColor("#FFFFFF"));
		titolotxt.setPadding(30, 5, 30 ,5);
		titolotxt.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		rel_layout.addView(titolotxt, params);
		viewFlipper.addView(rel_layout);
	}
	
	/**
	 * Called from the handler after loading, and again by parse after an install, so the panels
	 * are rebuilt and the installed title shows the "present" label instead of the button.
	 */
	private void preparaEdicola() {
		if ((listaedicola==null) || (listaedicola.size()==0)) {
			// crea vuoto
			creavuoto();
		} else {
			// popola con le riviste
			popolaEdicola();
		}
	
	}
	
	
	/**
	 * Builds one centered panel per title with its cover, title, scrollable plot and either a load
	 * button or a "present" label. Colors come from the title's strings with "0x" turned into "#",
	 * so "0xFF3366" is parsed as "#FF3366".
	 */
	private void popolaEdicola() {
		mainlayout.removeAllViews();
		viewFlipper.removeAllViews();
		LinearLayout.LayoutParams lpmain = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mainlayout.addView(viewFlipper, lpmain);
		for (int i=0;i<listaedicola.size();i++) {
			final Rivista rivista = listaedicola.get(i);
			// A final copy of the index lets the button's listener pass the same position to
			// startdownload, which the install step uses to find this title again.
			final int loc_riv = i;
			// crea il pannello
			RelativeLayout rel_layout = new RelativeLayout(this);
			RelativeLayout.LayoutParams lprl = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			rel_layout.setLayoutParams(lprl);
			LinearLayout fl = new LinearLayout(this);
			fl.setOrientation(LinearLayout.VERTICAL);
			fl.setGravity(Gravity.CENTER_HORIZONTAL);
			fl.setBackgroundColor(Color.parseColor(rivista.getBackgroundcolor().replace("0x", "#")));
			LinearLayout.LayoutParams lpfl = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpfl.setMargins(10, 5, 10, 5);
			fl.setLayoutParams(lpfl);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
	
			ImageView imagetestata = new ImageView(this);
			imagetestata.setAdjustViewBounds(true);
			Drawable d = copertine[i];
			if (d!=null) imagetestata.setImageDrawable(d);
			else imagetestata.setImageResource(R.drawable.segnaposto);
			// Both branches cap the cover at two thirds of the screen width; narrow screens also
			// get a minimum panel width and top padding. For example, width 240 gives a 192 px
			// minimum panel and a 160 px image cap, while width 720 gives a 480 px cap.
			if (width>0) {
				int maxlarge;
				 if (width<250) {
					 fl.setMinimumWidth(width*4/5);
					 maxlarge = width*2/3;
					 imagetestata.setPadding(0, 5, 0, 0);
				 }
				 else {
					 maxlarge = width*2/3;
				 }
				 imagetestata.setMaxWidth(maxlarge);
				 imagetestata.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			 } 
			imagetestata.setBackgroundColor(Color.parseColor(rivista.getBackgroundcolor().replace("0x", "#")));
			imagetestata.setLayoutParams(new  ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			fl.addView(imagetestata);
			TextView titolotxt = new TextView(this);
			titolotxt.setTypeface(null, Typeface.BOLD);
			titolotxt.setText(rivista.getTitle());
			titolotxt.setTextColor(Color.parseColor(rivista.getTextcolor().replace("0x", "#")));
			titolotxt.setBackgroundColor(Color.parseColor(rivista.getBackgroundcolor().replace("0x", "#")));
			titolotxt.setPadding(10, 5, 10 ,5);
			ScrollView scrollview = new ScrollView(this);
			scrollview.setFillViewport(true);
			// On screens shorter than 350 px the plot area is fixed at 80 px high, so long text
			// scrolls inside it.
			if (height<350) scrollview.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, 80));
			TextView tramatxt = new TextView(this);
			tramatxt.setText(rivista.getTrama());
			tramatxt.setTextColor(Color.parseColor(rivista.getTextcolor().replace("0x", "#")));
			tramatxt.setBackgroundColor(Color.parseColor(rivista.getBackgroundcolor().replace("0x", "#")));
			tramatxt.setPadding(10, 5, 10 ,5);
			scrollview.addView(tramatxt, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			// The field is replaced on every pass; each listener captures its own rivista, loc_riv
			// and internalsize, so buttons do not interfere.
			btn_carica = new Button(this);
			int idrivista = 0;
			try {
				// A non-numeric id leaves 0, which hides both the load button and the "present"
				// label for that title.
				idrivista = Integer.parseInt(rivista.getStringentryid());
			} catch (Exception e) {};
			// An unknown size of -1 becomes 0 for display, while bundleready is false, so no
			// button is offered for it.
			int size = Math.max(dimensioni[i], 0);
			boolean bundleready = dimensioni[i] >= 0;
			final int internalsize = size;
			if ((idrivista>0) && bundleready) {
				btn_carica.setBackgroundResource(R.layout.button_shape);
				btn_carica.setText(getString(R.string.load));
				btn_carica.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				btn_carica.setPadding(10, 5, 10 ,5);
				btn_carica.setGravity(Gravity.CENTER_VERTICAL);
				btn_carica.setTextColor(Color.parseColor(rivista.getBackgroundcolor().replace("0x", "#")));
				btn_carica.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	// Bundles over 10 Mb ask for confirmation first: 15 shows the dialog, and
	                	// 10 or less starts the download at once.
	                	if (internalsize>10) {
		                	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		            		    @Override
		            		    public void onClick(DialogInterface dialog, int which) {
		            		        switch (which){
		            		        case DialogInterface.BUTTON_POSITIVE:
		            		        	startdownload(rivista,loc_riv);
		            		            break;
		
		            		        case DialogInterface.BUTTON_NEGATIVE:
		            		            break;
		            		        }
		            		    }
		            		};
		
		            		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		            		builder.setMessage("Attenzione devi scaricare " + internalsize + " Mb, vuoi procedere ?").setPositiveButton("SI", dialogClickListener)
		            		    .setNegativeButton("NO", dialogClickListener).show();
	                	} else {
	                		startdownload(rivista,loc_riv);
	                	}
	                }
	            });
			}
			TextView spacetxt = new TextView(this);
			spacetxt.setBackgroundColor(Color.parseColor(rivista.getBackgroundcolor().replace("0x", "#")));
			spacetxt.setText(" ");
			spacetxt.setPadding(0, 0, 0, 0);
			fl.addView(titolotxt);
			fl.addView(scrollview);
			// The database lookup decides between the "present" label and the load button, and
			// only titles with a valid id and known size get either.
			RivistaDBOpenHelper rivistadb = new RivistaDBOpenHelper(getApplicationContext());
			TextView presentetxt = new TextView(this);
			if ((idrivista>0) && bundleready) {
				if (rivistadb.getEsiste(idrivista )) {
					presentetxt.setText(getString(R.string.rivista_presente));
					presentetxt.setTextColor(Color.parseColor(rivista.getTextcolor().replace("0x", "#")));
					presentetxt.setTypeface(null, Typeface.BOLD);
					presentetxt.setBackgroundColor(Color.parseColor(rivista.getBackgroundcolor().replace("0x", "#")));
					presentetxt.setPadding(10, 5, 10 ,5);
					fl.addView(presentetxt);
				} else {
					fl.addView(btn_carica);
				}
			}
			
			// The spacer at the bottom is added only when the screen is wider than 250 px.
			if (width>250) fl.addView(spacetxt);
			rel_layout.addView(fl, params);
			viewFlipper.addView(rel_layout);
		}
		
	}
	
	/**
	 * The dialog is stored in the field because DownloadFile's callbacks update and dismiss it.
	 * The execute arguments are positional: remote URL, local folder, file name, and the list
	 * index as text.
	 */
	private void startdownload(final Rivista rivista,final int loc_riv) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.downloading));
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		DownloadFile downloadFile = new DownloadFile();
		String remotefile = rivista.getZipfile();
		String localpath = checkFileDir().getAbsolutePath();
		// The local name is the last path segment of the zip URL, so ".../issues/num1.bun" is
		// saved as "num1.bun".
		String localfile = rivista.getZipfile().substring(rivista.getZipfile().lastIndexOf("/") + 1);
		downloadFile.execute(remotefile , localpath, localfile, String.valueOf(loc_riv));
		mProgressDialog.show();
	
	}
	
	
	/**
	 * Returns the parser's list, or null when parseXml reports failure or anything throws.
	 */
	private ArrayList<Rivista> inizializzaLista() {
		ArrayList<Rivista> rivistaList = null;
		try {
			EdicolaParser xmlp = new EdicolaParser();
			boolean ok = xmlp.parseXml(this.getString(R.string.listoff_url_old));
			if (!ok) {
				return null;
			} else {
				rivistaList = xmlp.getParsedData();
			}
		}
		catch (Exception e) {
			return rivistaList;
		}
		return rivistaList;
			
	}
	
	/**
	 * A mounted volume is readable and writable, a read-only mount is readable only, and any other
	 * state is neither.
	 */
	public void checkExternalStorage() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageWriteable = true;
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageWriteable = false;
			mExternalStorageAvailable = false;
		}
	}
	
	/**
	 * Downloads the bundle in the background; doInBackground returns null on success or the
	 * exception text on failure, and onPostExecute branches on that.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String> {
		private String zippath;
		private String zipfile;
		private int rivistalocation;
		@Override
	    protected String doInBackground(String... url) {
	        int count;
	        zippath = url[1];
	        zipfile = url[2];
	        try {
	        	// A bad index text leaves rivistalocation at 0.
	        	rivistalocation = Integer.parseInt(url[3]);
	        } catch (Exception e) {}
	        try {
	            URL download_url = new URL(url[0]);
	            HttpURLConnection c = (HttpURLConnection) download_url.openConnection();
	            c.setRequestMethod("GET");
	            c.setDoOutput(false);
	            c.connect();
	            int lenghtOfFile = c.getContentLength();
	            InputStream input = c.getInputStream();
	            FileOutputStream f = new FileOutputStream(zippath +"/" + zipfile);
	            long total = 0;
	            byte data[] = new byte[1024];
	            while ((count = input.read(data)) > 0) {
	                total += count;
	                // Progress is published only when the server sends a length: 5 MB read out of
	                // 20 MB gives 25.
	                if (lenghtOfFile > 0)
	                	publishProgress((int) (total * 100 / lenghtOfFile));
	                f.write(data, 0, count);
	            }
	            f.flush();
	            f.close();
	            input.close();
	        } catch (Exception ex) {
	        	return ex.toString();
	        }
	        return null;
	    }
		
		@Override
	    protected void onProgressUpdate(Integer... values) {
	        mProgressDialog.setProgress(values[0]);
	    }
		
		@Override
	    protected void onPostExecute(String result) { 
			// The bar is forced to 100 and closed; any failure only shows the alertrete toast and
			// stops before installing.
			mProgressDialog.setProgress(100);
			mProgressDialog.dismiss();
			if (result != null) {
				Toast.makeText(EdicolaOld.this, getString(R.string.alertrete), Toast.LENGTH_SHORT).show();
				return;
			}
	        // The same dialog is shown again as a spinner while the bundle is unpacked.
	        mProgressDialog.setMessage(getString(R.string.install));
	        mProgressDialog.setIndeterminate(true);
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        mProgressDialog.show();
	        // unzip and cover download run off the UI thread; the title opens back on it
	        new Thread() {
	        	public void run() {
	        		// unzip removes the zip file whether or not extraction succeeded.
	        		boolean res = unzip(zippath,zipfile);
	        		mProgressDialog.dismiss();
	        		if (res) {
	        			// rivistalocation is the index passed by startdownload, so it selects the
	        			// title whose button was pressed.
	        			Rivista rivistascelta = listaedicola.get(rivistalocation);
	        			File basedir = checkFileDir();
	        			// The cover goes to base/repository/last URL segment, and isInsideDir
	        			// skips the save if the repository value would place it outside the base
	        			// folder.
	        			String filetosave = basedir.getAbsolutePath() + "/"+ rivistascelta.getRepository() + "/" + rivistascelta.getImageurl().substring(rivistascelta.getImageurl().lastIndexOf("/") + 1);
	        			if (isInsideDir(basedir, new File(filetosave))) {
	        				download_bundleimage(rivistascelta.getImageurl(),filetosave);
	        			}
	        			RivistaDBOpenHelper rivistadb = new RivistaDBOpenHelper(getApplicationContext());
	        			// Recording the title makes the rebuilt panel show the "present" label
	        			// instead of the button.
	        			rivistadb.addEvent(rivistascelta);
	        			// parse rebuilds views and starts an activity, so it is posted back to the
	        			// UI thread.
	        			runOnUiThread(new Runnable() {
	        				public void run() {
	        					parse(zippath,zipfile);
	        				}
	        			});
	        		}
	        	}
	        }.start();
	    }
	}
	
	/**
	 * Creates Android, data, the package folder and files one level at a time, because mkdir makes
	 * only the last folder; errors are swallowed and the last assigned folder is returned.
	 */
	private File checkFileDir() {
		File directory = null;
		try {
				if (mExternalStorageWriteable == true) {
					try {
						directory = new File(Environment
								.getExternalStorageDirectory().getAbsolutePath() + "/Android/");
						if (!directory.exists())
							directory.mkdir();
						directory = new File(Environment
								.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/");
						if (!directory.exists())
							directory.mkdir();
						directory = new File(Environment
								.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + this.getPackageName()+"/");
						if (!directory.exists())
							directory.mkdir();
						directory = new File(Environment
								.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + this.getPackageName()+"/files/");
						if (!directory.exists())
							directory.mkdir();
					} catch (Exception e) {
					}
				} else {
					// Without writable external storage, bundles go to the app's cache directory.
					File _location = this.getApplicationContext().getCacheDir();
					directory = new File(_location.getAbsolutePath() + "/");
				}
		}
		catch (Exception e) {
		}
		return directory;
	}
	
	/**
	 * Copies the body of the URL into filepath; any error is swallowed, so a missing cover fails
	 * silently.
	 */
	final void download_bundleimage(String urlfile, String filepath) {
        try {
            URL download_url = new URL(urlfile);
            HttpURLConnection c = (HttpURLConnection) download_url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();
            @SuppressWarnings("unused")
			int lenghtOfFile = c.getContentLength();
            InputStream input = c.getInputStream();
            FileOutputStream f = new FileOutputStream(filepath);
            long total = 0;
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) > 0) {
                total += count;
                f.write(data, 0, count);
            }
            f.flush();
            f.close();
            input.close();
        } catch (Exception ex) {
        }
        return;
    }
    
    /**
     * Extracts every entry of path/file into path and returns false if anything throws. A file
     * entry's folder must already exist from an earlier directory entry, or opening the output
     * throws and the whole unzip returns false.
     */
    final boolean unzip(String path, String file) {
            File _location = new File(path);
            boolean result = true;
            try {
                    FileInputStream fis = new FileInputStream(new File(_location,file));
                    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
                    ZipEntry ze = null;
                    while ((ze = zis.getNextEntry()) != null) {
                            // skip entries whose path would end up outside the target folder
                            if (!new File(_location, ze.getName()).getCanonicalPath()
                                    .startsWith(_location.getCanonicalPath() + File.separator)) {
                                    continue;
                            }
                            if (ze.isDirectory()) {
                                    _dirChecker(new File(_location,ze.getName()));
                            }
                            else{
                            	
                            	FileOutputStream fout = new FileOutputStream(new File(_location.getAbsolutePath() + "/" + ze.getName()));
                                BufferedOutputStream out = new BufferedOutputStream(fout);
                                byte[] b = new byte[1024];
                                int n;
                                // read returns -1 at the end of the current entry, which ends the
                                // copy for that entry only.
                                while ((n = zis.read(b, 0, 1024)) >= 0) {
                                        out.write(b, 0, n);
                                }
                                zis.closeEntry();
                                out.close();
                                fout.close();
                                
                            }
                    }
                    zis.close();    
            } catch (Exception  ex) {
                    Log.e("ibazar", "unzip", ex);
                    result = false;
            }
            // The zip is deleted after both success and failure.
            final String zippath = _location.getAbsolutePath() + "/" + file;
            deleteFile(new File(zippath));
            return result;
    }
    /**
     * Compares canonical paths so ".." segments and links are resolved first; the added separator
     * keeps "/base2/x" from counting as inside "/base", and any error answers false.
     */
    private boolean isInsideDir(File base, File target) {
    	try {
    		return target.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator);
    	} catch (Exception e) {
    		return false;
    	}
    }
    private void deleteFile(File file) {
    	try {
    		 if(file.exists()){
    			 file.delete();
    		 }
    	}
    	catch(Exception e) {
        }
    }
 
    /**
     * mkdirs also creates missing parent folders, unlike the single-level mkdir used in
     * checkFileDir.
     */
    private void _dirChecker(File f) {
            if(!f.isDirectory()){
                  f.mkdirs();
            } 
    }
    @SuppressWarnings("unused")
	private void DeleteRecursive(File fileOrDirectory) {
    	try {
	        if (fileOrDirectory.isDirectory())
	            for (File child : fileOrDirectory.listFiles())
	                DeleteRecursive(child);
	 
	        Log.i("Delete", fileOrDirectory.getAbsolutePath());
	        fileOrDirectory.delete();
    	} catch (Exception e) {}
    }
	public void parse(String path, String file) {
		File _location = new File(path);
		try {
	             //get our folder
	             //set up a file reader
	             //init the parsing engine
	             String mpath = _location.getAbsolutePath() + "/" + file.replace(".bun", "") + "/" + "welcome.xml";
	             FileInputStream fis = new FileInputStream(new File(mpath));
	             PaginaParser pp = new PaginaParser();
	             pp.parseXml(fis);
	             fis.close();
	             Rivista irivista = new Rivista();
	             final String contenuto = irivista.ottieniHTML(pp.getParsedDatahtml5(), tipo_device);
	             try {
	             	this.preparaEdicola();
	             } catch (Exception e) {
	            	 
	             };
	             Log.i("ibazar", contenuto);
	             Intent i1 = new Intent(getApplicationContext(), Web.class);
	             i1.putExtra("contenuto", contenuto);
	             i1.putExtra("basepath", "file:///" + _location.getAbsolutePath() + "/" + file.replace(".bun", "") + "/");
	             startActivity(i1);
	         } catch (IOException e) {
	             e.printStackTrace();
	         }
		
	}
	/**
	 * Records where a touch starts and compares it with where it lifts; only horizontal moves
	 * change the page.
	 */
	class ActivitySwipeDetector implements View.OnTouchListener {

		static final String logTag = "ActivitySwipeDetector";
		private Activity activity;
		static final int MIN_DISTANCE = 100;
		private float downX, downY, upX, upY;

		public ActivitySwipeDetector(Activity activity) {
			this.activity = activity;
		}

		public void onRightToLeftSwipe() {
			Log.i(logTag, "RightToLeftSwipe!");
			viewFlipper.setInAnimation(slideLeftIn);
			viewFlipper.setOutAnimation(slideLeftOut);
			viewFlipper.showNext();
		}

		public void onLeftToRightSwipe() {
			Log.i(logTag, "LeftToRightSwipe!");
			viewFlipper.setInAnimation(slideRightIn);
			viewFlipper.setOutAnimation(slideRightOut);
			viewFlipper.showPrevious();
		}

		public void onTopToBottomSwipe() {
			Log.i(logTag, "onTopToBottomSwipe!");
		}

		public void onBottomToTopSwipe() {
			Log.i(logTag, "onBottomToTopSwipe!");
		}

		public boolean onTouch(View v, MotionEvent event) {
			boolean b = false;
			switch (event.getAction()) {
			// Returning true for the down event keeps the following up event coming to this
			// listener.
			case MotionEvent.ACTION_DOWN: {
				downX = event.getX();
				downY = event.getY();
				b = true;
				break;
			}
			case MotionEvent.ACTION_UP: {
				upX = event.getX();
				upY = event.getY();

				// deltaX is start minus end, so moving the finger left gives a positive value:
				// down at 300 and up at 150 gives 150, which is over 100 and shows the next page.
				float deltaX = downX - upX;
				float deltaY = downY - upY;

				// swipe horizontal?
				if (Math.abs(deltaX) > MIN_DISTANCE) {
					if (deltaX < 0) {
						this.onLeftToRightSwipe();
						b = true;
						return b;
					}
					if (deltaX > 0) {
						this.onRightToLeftSwipe();
						b = true;
						return b;
					}
				} else {
					Log.i(logTag, "Swipe was only " + Math.abs(deltaX)
							+ " long, need at least " + MIN_DISTANCE);
					b = true;
				}
				// swipe vertical?
				if (Math.abs(deltaY) > MIN_DISTANCE) {
					if (deltaY < 0) {
						this.onTopToBottomSwipe();
						b = true;
					}
					if (deltaY > 0) {
						this.onBottomToTopSwipe();
						b = true;
					}
				} else {
					Log.i(logTag, "Swipe was only " + Math.abs(deltaX)
							+ " long, need at least " + MIN_DISTANCE);
					b = true;
				}

				return b;
			}
			}
			return b;
		}

	}

	/**
	 * Any failure while loading is swallowed so the handler message is always sent; the UI is then
	 * built, showing the empty notice if the list is missing.
	 */
	public void run() {
		try {
			this.caricaEdicola();
		} catch (Exception e) {
		}
		handler.sendEmptyMessage(0);
	}

	/**
	 * Back closes this activity directly; all other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean riscontro = true;
		if (keyCode ==KeyEvent.KEYCODE_BACK) {
			this.finish();
		} else {
			riscontro = super.onKeyDown(keyCode, event);
		}
		return riscontro;
	}
}
