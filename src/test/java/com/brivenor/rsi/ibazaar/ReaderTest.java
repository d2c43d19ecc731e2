/*
 * Tests the reading screens: Web shows contenuto at basepath and routes links, SlideShow lists a
 * folder's images, and Video plays a file or a URL. TITOLO is the rivista2 folder as a file URL,
 * and apri opens Web on it with the given markup. tocca hands a URL to an activity's WebViewClient
 * and returns the Intent it started, or null when none was started. The expected intents and
 * counts depend on the files in stubs/content.
 */
package com.brivenor.rsi.ibazaar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

/** Web, SlideShow and Video on the title folders of stubs/content, as downloaded on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	/** A file URL as the app builds it: "file:///" and the absolute path. */
	static final String TITOLO = "file:///" + new File("stubs/content/rivista2").getAbsolutePath() + "/";

	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	static Web apri(String contenuto) {
		Intent intent = new Intent().putExtra("contenuto", contenuto).putExtra("basepath", TITOLO);
		// No orientation extra is passed, so the orientation follows the screen size, as the first
		// two tests show.
		return Robolectric.buildActivity(Web.class, intent).setup().get();
	}

	static Intent tocca(Activity activity, int webViewId, String url) {
		WebView webview = (WebView) activity.findViewById(webViewId);
		shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, url);
		// getNextStartedActivity consumes the intent, so each call sees only what its own URL
		// started.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void showsTheContentAtItsBasePathInTheGivenOrientation() {
		Web web = Robolectric.buildActivity(Web.class, new Intent().putExtra("contenuto", "<p>uno</p>")
				.putExtra("basepath", TITOLO).putExtra("orientation", "landscape")).setup().get();
		WebView webview = (WebView) web.findViewById(R.id.webView1);
		assertEquals(TITOLO, shadowOf(webview).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals("<p>uno</p>", shadowOf(webview).getLastLoadDataWithBaseURL().data);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, web.getRequestedOrientation());
		// Without the extra, a phone-sized configuration gets portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, apri("<p>uno</p>").getRequestedOrientation());
	}

	/**
	 * The xlarge qualifier gives a tablet-sized screen, so Web locks landscape and rewrites video
	 * tags.
	 */
	@Test
	@Config(qualifiers = "xlarge")
	public void onATabletVideoBecomesATapToPlayLink() {
		Web web = apri("<p>a</p><video src=\"sigla.mp4\"></video><p>b</p>");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, web.getRequestedOrientation());
		String data = shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
		// The video tag becomes a modal link whose href is name/media/file, so sigla.mp4 gives
		// sigla/media/sigla.mp4, with any markup allowed before the prompt text; the paragraphs
		// around it stay intact.
		assertTrue(data, data.matches("<p>a</p><a name='modal' href='sigla/media/sigla.mp4'>.*Clicca sull' immagine per visualizzare il video</a><p>b</p>"));
	}

	@Test
	public void descriptorLinksOpenTheReaderOrTheGallery() {
		Web web = apri("<p>uno</p>");
		Intent pagina = tocca(web, R.id.webView1, TITOLO + "welcome.xml");
		assertEquals(Web.class.getName(), pagina.getComponent().getClassName());
		// The rivista2 welcome page opens in Web headed Rivista Due, at the same basepath and in
		// portrait.
		assertTrue(pagina.getStringExtra("contenuto").contains("<h1>Rivista Due</h1><p>Le foto della settimana."));
		assertEquals(TITOLO, pagina.getStringExtra("basepath"));
		assertEquals("portrait", pagina.getStringExtra("orientation"));
		Intent galleria = tocca(web, R.id.webView1, TITOLO + "galleria.xml");
		assertEquals(SlideShow.class.getName(), galleria.getComponent().getClassName());
		assertEquals("foto/", galleria.getStringExtra("percorso"));
		assertEquals(TITOLO, galleria.getStringExtra("basepath"));
		assertEquals("portrait", galleria.getStringExtra("orientation"));
	}

	@Test
	public void linksOpenPlayersMailBrowserAndAlerts() {
		Web web = apri("<p>uno</p>");
		Intent video = tocca(web, R.id.webView1, TITOLO + "sigla.mp4");
		assertEquals(Video.class.getName(), video.getComponent().getClassName());
		// Local files go out as type file with an absolute path; http and https links go out as
		// type url, unchanged.
		assertEquals("file", video.getStringExtra("type"));
		assertEquals(new File("stubs/content/rivista2/sigla.mp4").getAbsolutePath(), video.getStringExtra("path"));
		video = tocca(web, R.id.webView1, "http://localhost/sigla.mp4");
		assertEquals("url", video.getStringExtra("type"));
		assertEquals("http://localhost/sigla.mp4", video.getStringExtra("path"));
		video = tocca(web, R.id.webView1, "https://localhost/sigla.mp4");
		assertEquals("url", video.getStringExtra("type"));
		assertEquals("https://localhost/sigla.mp4", video.getStringExtra("path"));
		Intent audio = tocca(web, R.id.webView1, TITOLO + "intervista.mp3");
		assertEquals(Intent.ACTION_VIEW, audio.getAction());
		assertEquals("audio/mp3", audio.getType());
		Intent email = tocca(web, R.id.webView1, "mailto:redazione@example.org");
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// A mailto link becomes ACTION_SEND with the address in EXTRA_EMAIL.
		assertArrayEquals(new String[] { "redazione@example.org" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Intent browser = tocca(web, R.id.webView1, "http://localhost/altro.html");
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost/altro.html", browser.getDataString());
		WebView webview = (WebView) web.findViewById(R.id.webView1);
		// A JavaScript alert from the page appears as a native alert dialog with the same message.
		shadowOf(webview).getWebChromeClient().onJsAlert(webview, TITOLO, "Attenzione", new JsResult(result -> { }));
		assertEquals("Attenzione", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(web.isFinishing());
	}

	@Test
	public void exitOpensTheMainScreenBackAndHomeFinish() {
		Web web = apri("<p>uno</p>");
		// EXIT returns to the main screen and finishes; BACK and HOME finish without starting
		// anything, so tocca returns null.
		assertEquals(IBazarActivity.class.getName(), tocca(web, R.id.webView1, TITOLO + "EXIT").getComponent().getClassName());
		assertTrue(web.isFinishing());
		for (String link : new String[] { "BACK", "HOME" }) {
			web = apri("<p>uno</p>");
			assertNull(tocca(web, R.id.webView1, TITOLO + link));
			assertTrue(web.isFinishing());
		}
	}

	@Test
	public void slideShowShowsTheFolderImagesButDbFiles() throws Exception {
		File foto = cartella.newFolder("foto");
		Files.copy(new File("stubs/content/rivista2/foto/uno.png").toPath(), new File(foto, "uno.png").toPath());
		// Thumbs.db sits beside the image but must not be counted, which leaves one entry.
		new File(foto, "Thumbs.db").createNewFile();
		String basepath = "file:///" + cartella.getRoot().getAbsolutePath() + "/";
		Intent intent = new Intent().putExtra("basepath", basepath).putExtra("percorso", "foto/").putExtra("orientation", "landscape");
		SlideShow slideShow = Robolectric.buildActivity(SlideShow.class, intent).setup().get();
		assertEquals(1, ((Gallery) slideShow.findViewById(R.id.gallery1)).getAdapter().getCount());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, slideShow.getRequestedOrientation());
		// A folder that does not exist gives an empty gallery rather than an error.
		slideShow = Robolectric.buildActivity(SlideShow.class, intent.putExtra("percorso", "assente/")).setup().get();
		assertEquals(0, ((Gallery) slideShow.findViewById(R.id.gallery1)).getAdapter().getCount());
	}

	@Test
	public void videoFileIsCopiedPlayedAndClosesAtTheEnd() throws Exception {
		File clip = cartella.newFile("clip.mp4");
		Files.write(clip.toPath(), new byte[] { 1, 2, 3 });
		Video video = Robolectric.buildActivity(Video.class,
				new Intent().putExtra("type", "file").putExtra("path", clip.getAbsolutePath())).setup().get();
		ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.videoView1));
		// A file source is copied under its own name to the root of external storage and played
		// from there, so the test checks both the path and the bytes.
		File copia = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
		assertEquals(copia.getAbsolutePath(), player.getVideoPath());
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(copia.toPath()));
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		// Completion finishes the activity, returning to the page.
		player.getOnCompletionListener().onCompletion(null);
		assertTrue(video.isFinishing());
	}

	@Test
	public void videoUrlPlaysDirectlyAndResumesWhenRecreated() {
		ActivityController<Video> controller = Robolectric.buildActivity(Video.class,
				new Intent().putExtra("type", "url").putExtra("path", "http://localhost/sigla.mp4")).setup();
		VideoView player = (VideoView) controller.get().findViewById(R.id.videoView1);
		assertEquals("http://localhost/sigla.mp4", shadowOf(player).getVideoURIString());
		player.seekTo(4200);
		// recreate goes through saving and restoring state, so the new VideoView must resume at
		// 4200 ms.
		controller.recreate();
		assertEquals(4200, ((VideoView) controller.get().findViewById(R.id.videoView1)).getCurrentPosition());
	}
}
