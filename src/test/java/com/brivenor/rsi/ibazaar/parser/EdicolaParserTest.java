/*
 * Feeds EdicolaParser small plist catalogues written to a temporary file and checks the Rivista
 * built from the single dict. leggi wraps the given fields in plist, array and dict elements, then
 * passes the file's URI to parseXml. It also requires exactly one parsed item, so each test only
 * states the fields and what they become.
 */
package com.brivenor.rsi.ibazaar.parser;

import static org.junit.Assert.*;

import com.brivenor.rsi.ibazaar.obj.Rivista;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EdicolaParserTest {

	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	Rivista leggi(String dict) throws Exception {
		File catalogo = cartella.newFile();
		// The file has no XML declaration, and its bytes are UTF-8.
		Files.write(catalogo.toPath(), ("<plist><array><dict>" + dict + "</dict></array></plist>").getBytes("UTF-8"));
		EdicolaParser parser = new EdicolaParser();
		assertTrue(parser.parseXml(catalogo.toURI().toString()));
		assertEquals(1, parser.getParsedData().size());
		return parser.getParsedData().get(0);
	}

	@Test
	public void readsEveryFieldAndTheVersionDate() throws Exception {
		// The asserts below show how fields are mapped. stringentryid is kept as written and also
		// read as a number without its spaces (" 7 " gives 7). The repository is the zipfile's
		// file name without .bun (uno.bun gives uno). version is kept both as text and as a Date
		// in dd/MM/yyyy HH:mm:ss.
		Rivista rivista = leggi("<stringentryid> 7 </stringentryid><title>Uno</title><trama>Trama</trama>"
				+ "<image>http://x/c.png</image><zipfile>http://x/uno.bun</zipfile><version>01/12/2026 10:00:30</version>"
				+ "<backgroundcolor>0x003366</backgroundcolor><textcolor>0xFFFFFF</textcolor>");
		assertEquals(7, rivista.getIdrivista());
		assertEquals(" 7 ", rivista.getStringentryid());
		assertEquals("Uno", rivista.getTitle());
		assertEquals("Trama", rivista.getTrama());
		assertEquals("http://x/c.png", rivista.getImageurl());
		assertEquals("uno", rivista.getRepository());
		assertEquals("0x003366", rivista.getBackgroundcolor());
		assertEquals("0xFFFFFF", rivista.getTextcolor());
		assertEquals("01/12/2026 10:00:30", rivista.getVersion());
		assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse("01/12/2026 10:00:30"), rivista.getVersiondate());
	}

	@Test
	public void badValuesSkipOnlyTheirField() throws Exception {
		// A bad value leaves only its own field unset. "abc" is not a number, so the id stays 0
		// while the raw string is kept. An empty title stays null. A date in another pattern
		// leaves both version fields null. trama is still read.
		Rivista rivista = leggi("<stringentryid>abc</stringentryid><title/><trama>Trama</trama><version>2026-12-01</version>");
		assertEquals(0, rivista.getIdrivista());
		assertEquals("abc", rivista.getStringentryid());
		assertNull(rivista.getTitle());
		assertEquals("Trama", rivista.getTrama());
		assertNull(rivista.getVersion());
		assertNull(rivista.getVersiondate());
	}

	@Test
	public void unreachableAddressGivesFalse() throws Exception {
		// The file is never created, so parseXml is expected to return false rather than throw.
		assertFalse(new EdicolaParser().parseXml(new File(cartella.getRoot(), "assente.xml").toURI().toString()));
	}
}
