/*
 * Checks how PaginaParser reads a page document from a stream. The type attribute of mod sets the
 * page type, and only the matching content is collected: content elements for HTML5, gallery
 * elements for a gallery. element entries are read for any type. leggi asserts that parseXml
 * returned true, and unreadableInputGivesFalse covers the false result.
 */
package com.brivenor.rsi.ibazaar.parser;

import static org.junit.Assert.*;

import com.brivenor.rsi.ibazaar.obj.Pagina;
import com.brivenor.rsi.ibazaar.obj.UserInterface;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaginaParserTest {

	static PaginaParser leggi(String xml) {
		PaginaParser parser = new PaginaParser();
		// getBytes uses the platform charset. That does not matter here because every document is
		// plain ASCII.
		assertTrue(parser.parseXml(new ByteArrayInputStream(xml.getBytes())));
		return parser;
	}

	@Test
	public void html5PageWithItsUserInterfaces() {
		// The first content mixes two CDATA sections with an entity, and is expected as one string
		// with &amp; decoded. statusbarhidden is true for "TRUE", so case is ignored. It is false
		// for " true", because the leading space is not. An empty backtransition stays null.
		PaginaParser parser = leggi("<page><mod type=\"HTML5\">"
				+ "<content target=\"iphone\"><![CDATA[<p>a</p>]]>&amp;<![CDATA[<p>b</p>]]></content>"
				+ "<content target=\"ipad\">tablet</content></mod>"
				+ "<ui><element target=\"android_phone_all\"><title>Uno</title><orientation>portrait</orientation>"
				+ "<statusbarhidden>TRUE</statusbarhidden><backtransition/></element>"
				+ "<element target=\"ipad\"><statusbarhidden> true</statusbarhidden></element></ui></page>");
		assertEquals(Pagina.HTML5, parser.getTipo());
		assertEquals(2, parser.getParsedDatahtml5().size());
		assertEquals("iphone", parser.getParsedDatahtml5().get(0).getTarget());
		assertEquals("<p>a</p>&<p>b</p>", parser.getParsedDatahtml5().get(0).getContenuto());
		assertEquals("tablet", parser.getParsedDatahtml5().get(1).getContenuto());
		UserInterface ui = parser.getParsedDataUserInterface().get(0);
		assertEquals("android_phone_all", ui.getTarget());
		assertEquals("Uno", ui.getTitle());
		assertEquals("portrait", ui.getOrientation());
		assertTrue(ui.isStatusbarhidden());
		assertNull(ui.getBacktransition());
		assertFalse(parser.getParsedDataUserInterface().get(1).isStatusbarhidden());
		assertTrue(parser.getParsedDatagallery().isEmpty());
	}

	@Test
	public void galleryPageKeepsItsLastFolder() {
		// With two dir elements the last one wins, so percorso is foto/.
		PaginaParser parser = leggi("<page><mod type=\"gallery\"><gallery target=\"iphone\" transition=\"fade\">"
				+ "<dir>prima/</dir><dir>foto/</dir></gallery></mod></page>");
		assertEquals(Pagina.GALLERY, parser.getTipo());
		assertEquals("iphone", parser.getParsedDatagallery().get(0).getTarget());
		assertEquals("fade", parser.getParsedDatagallery().get(0).getTransition());
		assertEquals("foto/", parser.getParsedDatagallery().get(0).getPercorso());
		assertTrue(parser.getParsedDatahtml5().isEmpty());
	}

	@Test
	public void otherTypeReadsOnlyTheUserInterface() {
		// A type other than HTML5 or gallery gives UNDEFINED, and its content elements are
		// skipped. An element outside any ui wrapper is still read as a user interface.
		PaginaParser parser = leggi("<page><mod type=\"pdf\"><content target=\"iphone\">x</content></mod>"
				+ "<element target=\"iphone\"><orientation>landscape</orientation></element></page>");
		assertEquals(Pagina.UNDEFINED, parser.getTipo());
		assertTrue(parser.getParsedDatahtml5().isEmpty());
		assertEquals("landscape", parser.getParsedDataUserInterface().get(0).getOrientation());
	}

	@Test
	public void documentWithoutModIsReadWithNoType() {
		// Without a mod element no type is set, and parsing still succeeds.
		assertEquals(Pagina.UNDEFINED, leggi("<page/>").getTipo());
	}

	@Test
	public void unreadableInputGivesFalse() {
		// Text that is not XML makes parseXml return false instead of throwing.
		assertFalse(new PaginaParser().parseXml(new ByteArrayInputStream("non xml".getBytes())));
	}
}
