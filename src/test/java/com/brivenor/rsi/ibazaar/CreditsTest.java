/*
 * Checks Credits. By default it loads index.html from assets; given contenuto and basepath extras,
 * it loads that markup instead; and its WebViewClient routes link URLs. tocca reuses ReaderTest's
 * helper, so each link check reads the Intent that was started. Descriptor links become Credits or
 * SlideShow intents, media and web links go to Video or the browser, and the EXIT, BACK and HOME
 * asset links finish the activity.
 */
package com.brivenor.rsi.ibazaar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreditsTest {

	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	static Intent tocca(Credits credits, String url) {
		// Passes this screen's WebView id to ReaderTest.tocca; the result is null when the link
		// starts nothing.
		return ReaderTest.tocca(credits, R.id.webViewCredits, url);
	}

	@Test
	public void showsIndexOrTheContentItIsGiven() {
		Credits credits = Robolectric.setupActivity(Credits.class);
		WebView webview = (WebView) credits.findViewById(R.id.webViewCredits);
		assertEquals("file:///android_asset/index.html", shadowOf(webview).getLastLoadedUrl());
		assertEquals(Suggerimenti.class.getName(), tocca(credits, "file:///android_asset/SUGGERIMENTO").getComponent().getClassName());

		Intent intent = new Intent().putExtra("contenuto", "<p>grazie</p>").putExtra("basepath", ReaderTest.TITOLO);
		credits = Robolectric.buildActivity(Credits.class, intent).setup().get();
		webview = (WebView) credits.findViewById(R.id.webViewCredits);
		assertEquals("<p>grazie</p>", shadowOf(webview).getLastLoadDataWithBaseURL().data);
		assertEquals(ReaderTest.TITOLO, shadowOf(webview).getLastLoadDataWithBaseURL().baseUrl);
		// When content is given the asset page is never loaded, so no plain URL load is recorded.
		assertNull(shadowOf(webview).getLastLoadedUrl());
	}

	@Test
	public void descriptorLinksOpenCreditsOrTheGallery() throws Exception {
		File pagina = cartella.newFile("pagina.xml");
		// The only target is iphone, and the test expects a phone to pick it, which fits a
		// substring match of phone within iphone.
		Files.write(pagina.toPath(), "<page><mod type=\"html5\"><content target=\"iphone\">chi siamo</content></mod></page>".getBytes());
		String url = "file:///" + pagina.getAbsolutePath();
		Credits credits = Robolectric.setupActivity(Credits.class);
		Intent html = tocca(credits, url);
		assertEquals(Credits.class.getName(), html.getComponent().getClassName());
		assertEquals("chi siamo", html.getStringExtra("contenuto"));
		// basepath is the descriptor's folder, not the file itself, and ends with a slash.
		assertEquals("file:///" + cartella.getRoot().getAbsolutePath() + "/", html.getStringExtra("basepath"));
		// The gallery descriptor in the rivista2 folder yields percorso foto/ and keeps the
		// caller's basepath.
		Intent galleria = tocca(credits, ReaderTest.TITOLO + "galleria.xml");
		assertEquals(SlideShow.class.getName(), galleria.getComponent().getClassName());
		assertEquals("foto/", galleria.getStringExtra("percorso"));
		assertEquals(ReaderTest.TITOLO, galleria.getStringExtra("basepath"));
	}

	@Test
	public void linksOpenVideoOrBrowserOrFinish() {
		Credits credits = Robolectric.setupActivity(Credits.class);
		Intent video = tocca(credits, ReaderTest.TITOLO + "sigla.mp4");
		assertEquals(Video.class.getName(), video.getComponent().getClassName());
		// For Video the file URL prefix is removed, leaving a plain absolute path.
		assertEquals(new File("stubs/content/rivista2/sigla.mp4").getAbsolutePath(), video.getStringExtra("path"));
		Intent browser = tocca(credits, "http://localhost/altro.html");
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost/altro.html", browser.getDataString());
		// Media over https also goes to Video with type url, while an https page link opens the
		// browser just as an http one does.
		video = tocca(credits, "https://localhost/sigla.mp4");
		assertEquals("url", video.getStringExtra("type"));
		assertEquals("https://localhost/sigla.mp4", video.getStringExtra("path"));
		assertEquals("https://localhost/altro.html", tocca(credits, "https://localhost/altro.html").getDataString());
		assertFalse(credits.isFinishing());
		// Each special link gets a fresh activity, because one that is already finishing cannot be
		// checked again.
		for (String link : new String[] { "EXIT", "BACK", "HOME" }) {
			credits = Robolectric.setupActivity(Credits.class);
			tocca(credits, "file:///android_asset/" + link);
			assertTrue(credits.isFinishing());
		}
	}
}
