/*
 * Lists the titles saved by RivistaDBOpenHelper, one tappable row each, and turns a tap into a Web
 * activity. onCreate fixes the orientation from the device type and reads scelta. onResume calls
 * popolaWallet, which clears the layout before building rows, so rows are never doubled.
 * cartellaRivista is the single place where both the cover lookup and apriRivista get the title's
 * folder, so the two always agree on where the files are.
 */
package com.brivenor.rsi.ibazaar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivenor.rsi.ibazaar.db.RivistaDBOpenHelper;
import com.brivenor.rsi.ibazaar.obj.Rivista;
import com.brivenor.rsi.ibazaar.obj.UserInterface;
import com.brivenor.rsi.ibazaar.parser.PaginaParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * First tab. With scelta WALLET it lists the titles the user has downloaded, as RivistaDBOpenHelper
 * saved them: cover, title and plot in the title's own colours. A tap opens the title's
 * welcome.xml in Web. The list is rebuilt each time the tab comes back, so a title downloaded in
 * the newsstand shows up.
 */
public class Wallet extends Activity {

	/**
	 * Passed to Rivista.ottieniHTML and ottieniUI to pick device-specific content; onCreate sets
	 * it to tablet or phone.
	 */
	String tipo_device = "phone";
	/**
	 * Takes WALLET when the intent has no scelta extra; any other value leaves the list empty.
	 */
	int scelta = 0;
	LinearLayout mainlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Utils.isTablet(getApplicationContext())) {
			tipo_device = "tablet";
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			tipo_device = "phone";
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.wallet);
		mainlayout = (LinearLayout) findViewById(R.id.linear_wallet);
		scelta = getIntent().getIntExtra("scelta", IBazarActivity.WALLET);
	}

	@Override
	protected void onResume() {
		super.onResume();
		popolaWallet();
	}

	private void popolaWallet() {
		// Clearing comes before the scelta check, so a screen whose scelta is not WALLET always
		// ends up empty rather than keeping old rows.
		mainlayout.removeAllViews();
		if (scelta != IBazarActivity.WALLET) {
			return;
		}
		// A helper is opened for each rebuild and closed once every row has been added.
		RivistaDBOpenHelper rivistadb = new RivistaDBOpenHelper(getApplicationContext());
		for (final Rivista rivista : rivistadb.ottienimappa()) {
			LinearLayout riga = new LinearLayout(this);
			riga.setBackgroundColor(rivista.getBackgroundcolor_correct());
			riga.setPadding(10, 5, 10, 5);

			ImageView copertina = new ImageView(this);
			// The cover's file name is the part of imageurl after its last slash. For example, an
			// imageurl ending in covers/rivista1.png gives rivista1.png inside the title folder;
			// with no slash, lastIndexOf is -1 and the whole string is used.
			File immagine = new File(cartellaRivista(rivista),
					rivista.getImageurl().substring(rivista.getImageurl().lastIndexOf("/") + 1));
			// Shows the bundled placeholder until the cover file exists on disk.
			if (immagine.exists())
				copertina.setImageURI(Uri.fromFile(immagine));
			else
				copertina.setImageResource(R.drawable.segnaposto);
			copertina.setAdjustViewBounds(true);
			// The width cap with adjustViewBounds keeps the cover's aspect ratio when it is
			// narrowed.
			copertina.setMaxWidth(150);
			riga.addView(copertina);

			LinearLayout testi = new LinearLayout(this);
			testi.setOrientation(LinearLayout.VERTICAL);
			testi.setPadding(10, 0, 0, 0);
			TextView titolotxt = new TextView(this);
			titolotxt.setTypeface(null, Typeface.BOLD);
			titolotxt.setText(rivista.getTitle());
			titolotxt.setTextColor(rivista.getTextcolor_correct());
			testi.addView(titolotxt);
			TextView tramatxt = new TextView(this);
			tramatxt.setText(rivista.getTrama());
			tramatxt.setTextColor(rivista.getTextcolor_correct());
			testi.addView(tramatxt);
			riga.addView(testi);

			// rivista is final, so each listener keeps its own row's title.
			riga.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					apriRivista(rivista);
				}
			});
			mainlayout.addView(riga);
		}
		rivistadb.close();
	}

	/**
	 * The folder Edicola unzipped the title into: the zip's name without extension, under
	 * Android/data/PACKAGE/files on mounted external storage, else under the cache folder.
	 */
	private File cartellaRivista(Rivista rivista) {
		// The cache folder is the default and mounted external storage takes over, so the path
		// depends on the storage state at the moment of the call.
		File cartella = getApplicationContext().getCacheDir();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cartella = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/Android/data/" + getPackageName() + "/files/");
		}
		return new File(cartella, rivista.getRepository());
	}

	/**
	 * Parses welcome.xml in the title folder, picks the HTML and UI for tipo_device, and hands
	 * them to Web with the folder as the base URL, so relative links in the page resolve inside
	 * it.
	 */
	private void apriRivista(Rivista rivista) {
		File cartella = cartellaRivista(rivista);
		try {
			PaginaParser pp = new PaginaParser();
			// A missing welcome.xml lands in the catch below, so the tap only logs and opens
			// nothing.
			pp.parseXml(new FileInputStream(new File(cartella, "welcome.xml")));
			String contenuto = rivista.ottieniHTML(pp.getParsedDatahtml5(), tipo_device);
			UserInterface userinterface = rivista.ottieniUI(pp.getParsedDataUserInterface(), tipo_device);
			Intent i = new Intent(getApplicationContext(), Web.class);
			i.putExtra("contenuto", contenuto);
			i.putExtra("basepath", "file:///" + cartella.getAbsolutePath() + "/");
			// The orientation extra is added only when welcome.xml yields a UserInterface;
			// otherwise none is passed.
			if (userinterface != null)
				i.putExtra("orientation", userinterface.getOrientation());
			startActivity(i);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
