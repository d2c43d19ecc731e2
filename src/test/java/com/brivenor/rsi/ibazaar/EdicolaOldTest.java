/*
 * Exercises EdicolaOld, which puts one panel per catalogue title into a view flipper. apri
 * installs the main-thread network guard before starting the activity and waits until the flipper
 * has children, so a catalogue fetch on the main thread fails the test. testi and testo flatten a
 * panel into its text views and buttons in tree order; the tests read titles, plots and labels
 * through them, and carica uses them to find the button to press.
 */
package com.brivenor.rsi.ibazaar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivenor.rsi.ibazaar.db.RivistaDBOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EdicolaOldTest {

	@Rule
	public ContentServerRule server = new ContentServerRule();

	EdicolaOld apri() throws Exception {
		server.refuseNetworkOnMainThread();
		EdicolaOld edicola = Robolectric.setupActivity(EdicolaOld.class);
		// Waiting on the child count covers both outcomes: catalogue panels, or the single alert
		// panel.
		ContentServerRule.waitFor(() -> edicola.viewFlipper.getChildCount() > 0);
		return edicola;
	}

	/** The text views and buttons of a panel, in order. */
	static List<TextView> testi(View view, List<TextView> testi) {
		// Button extends TextView, so buttons are collected too, in depth-first order.
		if (view instanceof TextView)
			testi.add((TextView) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				testi(((ViewGroup) view).getChildAt(i), testi);
		return testi;
	}

	static String testo(View panel) {
		StringBuilder testo = new StringBuilder();
		for (TextView t : testi(panel, new ArrayList<TextView>()))
			testo.append(t.getText()).append('|');
		return testo.toString();
	}

	@Test
	public void onePanelPerTitleWithLoadOrPresent() throws Exception {
		// Records title 2 as already downloaded, so its panel shows the present label instead of
		// Carica.
		WalletTest.salvaTitolo(2, "rivista2");
		EdicolaOld edicola = apri();
		assertEquals(2, edicola.viewFlipper.getChildCount());
		String primo = testo(edicola.viewFlipper.getChildAt(0));
		assertTrue(primo, primo.startsWith("Rivista Uno|Il numero di dicembre: articoli e interviste.|Carica|"));
		// Reaches the cover through the panel's first child's first child, so any change to the
		// panel layout moves it.
		ImageView copertina = (ImageView) ((ViewGroup) ((ViewGroup) edicola.viewFlipper.getChildAt(0)).getChildAt(0)).getChildAt(0);
		// Compares the cover bitmap's top-left pixel with a fixed colour, so a different image
		// fails the test.
		assertEquals(Color.rgb(0, 90, 160), ((BitmapDrawable) copertina.getDrawable()).getBitmap().getPixel(0, 0));
		String secondo = testo(edicola.viewFlipper.getChildAt(1));
		assertTrue(secondo, secondo.startsWith("Rivista Due|Le foto della settimana.|Nei miei titoli|"));
	}

	@Test
	public void failedDownloadOrInstallSaysSoAndClosesTheDialog() throws Exception {
		EdicolaOld edicola = apri();
		String bundle = edicola.listaedicola.get(0).getZipfile();
		// Points the first title at a bundle URL that the test expects to fail to download.
		edicola.listaedicola.get(0).setZipfile("http://localhost:18765/mancante.bun");
		carica(edicola);
		ContentServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(edicola.getString(R.string.alertrete), ShadowToast.getTextOfLatestToast());
		// On failure the progress dialog must be dismissed, not left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The real bundle is restored, but a plain file now takes the title folder's path, so
		// installing fails and no database record may result.
		edicola.listaedicola.get(0).setZipfile(bundle);
		assertTrue(new File(edicola.getCacheDir(), "rivista1").createNewFile());
		carica(edicola);
		ContentServerRule.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(new RivistaDBOpenHelper(edicola).getEsiste(1));
	}

	static void carica(EdicolaOld edicola) {
		// Clicks every button in the first panel; on a title not yet loaded that is the Carica
		// button.
		for (TextView t : testi(edicola.viewFlipper.getChildAt(0), new ArrayList<TextView>()))
			if (t instanceof Button)
				t.performClick();
	}

	@Test
	public void alertPanelWithoutCatalogue() throws Exception {
		// With the server stopped before the activity starts, the catalogue fetch fails and one
		// panel carries only the alertrete text.
		server.stop();
		EdicolaOld edicola = apri();
		assertEquals(1, edicola.viewFlipper.getChildCount());
		assertEquals(edicola.getString(R.string.alertrete) + "|", testo(edicola.viewFlipper.getChildAt(0)));
	}

	@Test
	public void loadDownloadsSavesAndOpensTheTitle() throws Exception {
		EdicolaOld edicola = apri();
		carica(edicola);
		Intent[] web = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled.
		ContentServerRule.waitFor(() -> (web[0] = shadowOf(edicola).getNextStartedActivity()) != null);
		assertEquals(Web.class.getName(), web[0].getComponent().getClassName());
		assertTrue(web[0].getStringExtra("contenuto").contains("Benvenuti nel numero di dicembre"));
		assertTrue(new RivistaDBOpenHelper(edicola).getEsiste(1));
		assertTrue(testo(edicola.viewFlipper.getChildAt(0)).contains("Nei miei titoli"));
		// The cover file may still be written after Web starts, so the test waits for it
		// separately.
		ContentServerRule.waitFor(() -> new File(edicola.getCacheDir(), "rivista1/rivista1.png").length() > 0);
	}

	@Test
	public void swipeMovesBetweenPanelsAndBackFinishes() throws Exception {
		EdicolaOld edicola = apri();
		// A horizontal drag from x 300 to 50 moves forward one panel, and 50 to 300 moves back.
		edicola.viewFlipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		edicola.viewFlipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 100, 0));
		assertEquals(1, edicola.viewFlipper.getDisplayedChild());
		edicola.viewFlipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
		edicola.viewFlipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 100, 0));
		assertEquals(0, edicola.viewFlipper.getDisplayedChild());
		edicola.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(edicola.isFinishing());
	}
}
