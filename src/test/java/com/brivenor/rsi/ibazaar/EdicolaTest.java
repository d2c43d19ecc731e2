/*
 * Tests Edicola, the WebView newsstand that renders the catalogue from urlpath as HTML and acts on
 * link URLs such as DOWNLOAD, HOME, BACK and EXIT. apri starts it with listoff_url after
 * installing the main-thread network guard and waits for the first loadDataWithBaseURL, so every
 * page comes from background work. pagina reads the last loaded page, and tocca feeds a URL to its
 * WebViewClient as a tap would. salva writes a Rivista record holding only an id and a version
 * date, enough to change what the page shows for that title.
 */
package com.brivenor.rsi.ibazaar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.brivenor.rsi.ibazaar.db.RivistaDBOpenHelper;
import com.brivenor.rsi.ibazaar.obj.Rivista;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class EdicolaTest {

	@Rule
	public ContentServerRule server = new ContentServerRule();

	@Rule
	public TemporaryFolder temporanea = new TemporaryFolder();

	Edicola edicola;
	WebView webview;

	void apri() throws Exception {
		server.refuseNetworkOnMainThread();
		// urlpath is the extra the main screen's Edicola tab passes, as MainScreenTest checks.
		Intent intent = new Intent().putExtra("urlpath", RuntimeEnvironment.getApplication().getString(R.string.listoff_url));
		edicola = Robolectric.buildActivity(Edicola.class, intent).setup().get();
		webview = (WebView) edicola.findViewById(R.id.webViewEdicola);
		// The page is loaded off the main thread, so the test polls for it instead of reading it
		// right after setup.
		ContentServerRule.waitFor(() -> shadowOf(webview).getLastLoadDataWithBaseURL() != null);
	}

	ShadowWebView.LoadDataWithBaseURL pagina() {
		return shadowOf(webview).getLastLoadDataWithBaseURL();
	}

	void tocca(String url) {
		shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, url);
	}

	static void salva(int id, String versione) throws Exception {
		Rivista rivista = new Rivista();
		rivista.setIdrivista(id);
		// The pattern puts the day first, then the month, with a 24-hour clock.
		rivista.setVersiondate(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(versione));
		new RivistaDBOpenHelper(RuntimeEnvironment.getApplication()).addEvent(rivista);
	}

	@Test
	public void showsTheNewsstandWithADownloadButton() throws Exception {
		apri();
		assertEquals(View.VISIBLE, webview.getVisibility());
		// Once the page is shown the progress bar is INVISIBLE, so it keeps its space in the
		// layout.
		assertEquals(View.INVISIBLE, edicola.findViewById(R.id.progressBar1).getVisibility());
		String html = pagina().data;
		assertTrue(html.contains("href=\"DOWNLOAD\"><span class=\"span_button_download\" id=\"id_button_1_download\">Scarica</span></a></center></div>"));
		// The button links to DOWNLOAD alone, with no bundle address embedded in the page.
		assertFalse(html.contains("bundle="));
	}

	@Test
	public void markerTellsAnOlderCopyFromACurrentOneWithinAMinute() throws Exception {
		// A copy saved one second before the one saved below shows Aggiorna. The later copy shows
		// the present label and no DOWNLOAD link once HOME rebuilds the page.
		salva(1, "01/12/2026 09:58:59");
		apri();
		assertTrue(pagina().data.contains(">Aggiorna</span>"));
		// The record is replaced rather than edited, and HOME forces a rebuild so the page
		// reflects the new version.
		new RivistaDBOpenHelper(edicola).deleteRecord(1);
		salva(1, "01/12/2026 09:59:00");
		tocca("HOME");
		ContentServerRule.waitFor(() -> pagina().data.contains("<span id=\"mieititolilabel\">Nei miei titoli</span>"));
		assertFalse(pagina().data.contains("DOWNLOAD"));
	}

	@Test
	public void showsConnectionPageWhenTheServerIsDown() throws Exception {
		server.stop();
		apri();
		// With the server down the page shows the unreachable message rather than staying empty.
		assertTrue(pagina().data.contains("Edicola non raggiungibile"));
	}

	@Test
	public void backKeyWithTheServerDownShowsTheConnectionPage() throws Exception {
		apri();
		server.stop();
		// Back returns true, so it is consumed, and reloads the catalogue, which now fails.
		assertTrue(edicola.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		ContentServerRule.waitFor(() -> pagina().data.contains("Edicola non raggiungibile"));
	}

	@Test
	public void cancelledUpdateKeepsTheTitle() throws Exception {
		salva(1, "01/12/2026 09:00:00");
		apri();
		// An existing copy makes DOWNLOAD an update, and cancelling its dialog must leave the
		// record in place.
		tocca("DOWNLOAD");
		ContentServerRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().cancel();
		assertTrue(new RivistaDBOpenHelper(edicola).getEsiste(1));
	}

	@Test
	public void failedDownloadSaysSoAndInstallsNothing() throws Exception {
		File catalogo = temporanea.newFile("catalogo.xml");
		// A one-entry catalogue whose only title, id 3, points at a bundle the download is
		// expected to fail on. lastbundleurl is switched to it after the page loads so that
		// DOWNLOAD uses it.
		Files.write(catalogo.toPath(), ("<plist><array><dict><stringentryid>3</stringentryid>"
				+ "<zipfile>http://localhost:18765/mancante.bun</zipfile></dict></array></plist>").getBytes());
		apri();
		edicola.lastbundleurl = "file:///" + catalogo.getAbsolutePath();
		tocca("DOWNLOAD");
		ContentServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Matching the literal text ties the test to the default-locale string.
		assertEquals("Connection problem.Retry later or check network connection", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(new RivistaDBOpenHelper(edicola).getEsiste(3));
	}

	@Test
	public void downloadSavesTheTitleAndOpensIt() throws Exception {
		apri();
		// The DOWNLOAD marker is also recognised with a host in front of it, not only bare.
		tocca("http://localhost/DOWNLOAD");
		Intent[] web = new Intent[1];
		ContentServerRule.waitFor(() -> (web[0] = shadowOf(edicola).getNextStartedActivity()) != null);
		assertEquals(Web.class.getName(), web[0].getComponent().getClassName());
		assertTrue(web[0].getStringExtra("contenuto").contains("Benvenuti nel numero di dicembre"));
		assertEquals("portrait", web[0].getStringExtra("orientation"));
		File cartella = new File(edicola.getCacheDir(), "rivista1");
		assertEquals("file:///" + cartella.getAbsolutePath() + "/", web[0].getStringExtra("basepath"));
		// The cover may arrive after Web starts, so it is awaited, and the downloaded bundle must
		// not be left in the cache.
		ContentServerRule.waitFor(() -> new File(cartella, "rivista1.png").length() > 0);
		assertFalse(new File(edicola.getCacheDir(), "rivista1.bun").exists());
		assertTrue(new RivistaDBOpenHelper(edicola).getEsiste(1));

		// A Wallet built afterwards lists exactly one row, which ties the download to the first
		// tab.
		Wallet wallet = Robolectric.buildActivity(Wallet.class, new Intent().putExtra("scelta", IBazarActivity.WALLET)).setup().get();
		assertEquals(1, ((LinearLayout) wallet.findViewById(R.id.linear_wallet)).getChildCount());
	}

	@Test
	public void linksExitReloadOrOpenPlayers() throws Exception {
		apri();
		// Remembers the catalogue's base URL so that each return can be told apart from the
		// sub-page.
		String home = pagina().baseUrl;
		// The BACK link, the HOME link and the back key must each leave the edicola2 sub-page and
		// reload the catalogue, whose first button id differs from the sub-page's.
		for (String ritorno : new String[] { "BACK", "HOME", "back key" }) {
			tocca("http://localhost:18765/edicola2.html");
			assertEquals("http://localhost:18765/", pagina().baseUrl);
			assertTrue(pagina().data.contains("id_button_2_download"));
			if (ritorno.equals("back key"))
				assertTrue(edicola.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			else
				tocca("http://localhost:18765/" + ritorno);
			// Right after the return the base URL is still the server root, so the check waits for
			// the reload.
			assertEquals("http://localhost:18765/", pagina().baseUrl);
			ContentServerRule.waitFor(() -> home.equals(pagina().baseUrl) && pagina().data.contains("id_button_1_download"));
		}
		tocca("file:///sdcard/sigla.mp4");
		Intent video = shadowOf(edicola).getNextStartedActivity();
		assertEquals(Video.class.getName(), video.getComponent().getClassName());
		assertEquals("sdcard/sigla.mp4", video.getStringExtra("path"));
		tocca("http://localhost:18765/audio.mp3");
		Intent audio = shadowOf(edicola).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, audio.getAction());
		// mp3 links go to an outside player through ACTION_VIEW with type audio/mp3, not to Video.
		assertEquals("audio/mp3", audio.getType());
		assertFalse(edicola.isFinishing());
		tocca("http://localhost:18765/EXIT");
		assertTrue(edicola.isFinishing());
	}
}
