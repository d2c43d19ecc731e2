/*
 * Drives the Suggerimenti form under Robolectric. Each test fills the email and suggestion fields,
 * presses a button, and checks which toasts appear and whether the activity finishes. Sending is
 * expected to finish after the click returns, so the tests poll with ContentServerRule.waitFor
 * instead of asserting straight away. The posted form is read back from
 * stubs/content/suggerimenti.txt, the file ContentServer appends each suggestion to.
 */
package com.brivenor.rsi.ibazaar;

import static org.junit.Assert.*;

import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SuggerimentiTest {

	@Rule
	public ContentServerRule server = new ContentServerRule();

	/**
	 * Starts a fresh activity for every call. The email is fixed so the posted body can be matched
	 * exactly. An empty text is passed where a test never sends.
	 */
	Suggerimenti compila(String testo) {
		Suggerimenti suggerimenti = Robolectric.setupActivity(Suggerimenti.class);
		((EditText) suggerimenti.findViewById(R.id.editTextEmail)).setText("lettore@example.org");
		((EditText) suggerimenti.findViewById(R.id.editTextSuggerimento)).setText(testo);
		return suggerimenti;
	}

	@Test
	public void sendPostsTheFormAndCloses() throws Exception {
		// nanoTime makes the text unique on every run, because the suggestions file is opened in
		// append mode and may still hold lines from earlier runs.
		String testo = "Piu foto " + System.nanoTime();
		Suggerimenti suggerimenti = compila(testo);
		suggerimenti.findViewById(R.id.buttonInvia).performClick();
		assertEquals("Stiamo inviando la tua segnalazione", ShadowToast.getTextOfLatestToast());
		// Checked before waiting, to show that the click does not close the activity. It is
		// expected to close only once the server has answered.
		assertFalse(suggerimenti.isFinishing());
		ContentServerRule.waitFor(() -> suggerimenti.isFinishing());
		assertEquals("Grazie. Segnalazione inviata correttamente", ShadowToast.getTextOfLatestToast());
		String ricevuto = new String(Files.readAllBytes(new File("stubs/content/suggerimenti.txt").toPath()), "UTF-8");
		// ContentServer URL-decodes the body before storing it, so the text and email appear as
		// typed, with testo before email.
		assertTrue(ricevuto.contains("testo=" + testo + "&email=lettore@example.org"));
		assertTrue(ricevuto.contains("family=Android"));
	}

	@Test
	public void serverDownKeepsTheForm() throws Exception {
		server.stop();
		Suggerimenti suggerimenti = compila("Piu foto");
		suggerimenti.findViewById(R.id.buttonInvia).performClick();
		// Two toasts are expected: the "sending" one first, then the connection error. Waiting on
		// the count keeps the assert from reading the first toast.
		ContentServerRule.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Problemi di connessione.Riprova piu' tardi", ShadowToast.getTextOfLatestToast());
		assertFalse(suggerimenti.isFinishing());
	}

	@Test
	public void cancelCloses() {
		Suggerimenti suggerimenti = compila("");
		suggerimenti.findViewById(R.id.buttonAnnulla).performClick();
		// Checked with no waiting, so cancelling is expected to finish the activity within the
		// click itself.
		assertTrue(suggerimenti.isFinishing());
	}
}
