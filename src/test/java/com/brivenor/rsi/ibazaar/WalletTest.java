/*
 * Fills the app's database and cache folder with saved titles, then opens Wallet under
 * Robolectric. It checks the rows Wallet lists and the Web intent that a tap starts. salvaTitolo
 * is the shared setup: it stores a Rivista through RivistaDBOpenHelper and writes a welcome.xml
 * page into a cache subfolder named after the title. The tap test expects the page text and
 * orientation in the intent to come from that file.
 */
package com.brivenor.rsi.ibazaar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.brivenor.rsi.ibazaar.db.RivistaDBOpenHelper;
import com.brivenor.rsi.ibazaar.obj.Rivista;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/**
	 * The id keys the database row. nome names the cache folder and also appears in the title,
	 * plot and URLs. The page targets android_phone_all, which RivistaTest shows is chosen for a
	 * phone at any SDK level.
	 */
	static void salvaTitolo(int id, String nome) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Rivista rivista = new Rivista();
		rivista.setIdrivista(id);
		rivista.setTitle("Titolo " + nome);
		rivista.setTrama("Trama " + nome);
		rivista.setImageurl("http://localhost/" + nome + ".png");
		rivista.setZipfile("http://localhost/" + nome + ".bun");
		rivista.setBackgroundcolor("0x003366");
		rivista.setTextcolor("0xFFFFFF");
		new RivistaDBOpenHelper(context).addEvent(rivista);
		File cartella = new File(context.getCacheDir(), nome);
		// The result of mkdirs is ignored. If the folder is already there, FileWriter simply
		// overwrites welcome.xml.
		cartella.mkdirs();
		try (FileWriter welcome = new FileWriter(new File(cartella, "welcome.xml"))) {
			welcome.write("<page><mod type=\"html5\"><content target=\"android_phone_all\">benvenuti in "
					+ nome + "</content></mod><ui><element target=\"android_phone_all\">"
					+ "<orientation>landscape</orientation></element></ui></page>");
		}
	}

	@Test
	public void listsSavedTitlesAndOpensOneOnTap() throws Exception {
		salvaTitolo(1, "primo");
		salvaTitolo(2, "secondo");
		// The scelta extra selects the wallet mode. setup() takes the activity through create,
		// start and resume, so the list exists before the asserts run.
		Wallet wallet = Robolectric.buildActivity(Wallet.class, new Intent().putExtra("scelta", IBazarActivity.WALLET)).setup().get();
		LinearLayout lista = (LinearLayout) wallet.findViewById(R.id.linear_wallet);
		assertEquals(2, lista.getChildCount());
		// With two titles saved, index 1 holds the one saved first. The list therefore shows the
		// title saved second at index 0.
		LinearLayout riga = (LinearLayout) lista.getChildAt(1);
		// The second child of each row is a layout whose first child is the title's TextView.
		assertEquals("Titolo primo", ((TextView) ((LinearLayout) riga.getChildAt(1)).getChildAt(0)).getText().toString());
		riga.performClick();
		Intent web = shadowOf(wallet).getNextStartedActivity();
		assertEquals(Web.class.getName(), web.getComponent().getClassName());
		assertEquals("benvenuti in primo", web.getStringExtra("contenuto"));
		assertEquals("landscape", web.getStringExtra("orientation"));
		// basepath is expected to name the title's own cache folder, with a trailing slash.
		assertTrue(web.getStringExtra("basepath").endsWith("/primo/"));
	}

	@Test
	public void emptyWithNoSavedTitles() {
		Wallet wallet = Robolectric.buildActivity(Wallet.class, new Intent().putExtra("scelta", IBazarActivity.WALLET)).setup().get();
		assertEquals(0, ((LinearLayout) wallet.findViewById(R.id.linear_wallet)).getChildCount());
	}
}
