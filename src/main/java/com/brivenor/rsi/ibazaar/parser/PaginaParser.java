/*
 * Parses one page description from a caller-supplied stream into lists of Html5 contents, photo
 * galleries and user interfaces, and records in tipo which page kind the document declares.
 * parseXml builds the DOM and reads the type attribute of the first mod element. It fills either
 * the HTML5 or the gallery list from that type, then always fills the user-interface list from
 * element tags. The lists and tipo belong to the instance and are never reset, so results of
 * repeated calls accumulate. Callers read them through the getters after parseXml returns true.
 */
package com.brivenor.rsi.ibazaar.parser;

import android.util.Log;

import com.brivenor.rsi.ibazaar.obj.Html5;
import com.brivenor.rsi.ibazaar.obj.Pagina;
import com.brivenor.rsi.ibazaar.obj.PhotoGallery;
import com.brivenor.rsi.ibazaar.obj.UserInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PaginaParser {

	ArrayList<Html5> parsedDatahtml5 = new ArrayList<Html5>();
	ArrayList<UserInterface> parsedDataUserInterface = new ArrayList<UserInterface>();
	ArrayList<PhotoGallery> parsedDatagallery = new ArrayList<PhotoGallery>();
	/**
	 * Stays Pagina.UNDEFINED unless parseXml finds an html5 or gallery mod type.
	 */
	int tipo = Pagina.UNDEFINED;
	
	static void vDebug(String debugString) {
		Log.v("DomParsing", debugString + "\n");
	}

	static void eDebug(String debugString) {
		Log.e("DomParsing", debugString + "\n");
	}

	public ArrayList<Html5> getParsedDatahtml5() {
		return parsedDatahtml5;
	}
	
	public ArrayList<UserInterface> getParsedDataUserInterface() {
		return parsedDataUserInterface;
	}
	
	public ArrayList<PhotoGallery> getParsedDatagallery() {
		return parsedDatagallery;
	}

	
	public boolean parseXml(InputStream raw) {
		
		Document doc = null;

		try {
			// DocumentBuilderFactory is used to get DOM document
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			// Coalescing merges CDATA into the neighbouring text. getFirstChild then returns an
			// element's whole text in one node, not only a leading whitespace piece before a CDATA
			// section.
			factory.setCoalescing(true);
			// Entity references stay as reference nodes and are not replaced by their text.
			factory.setExpandEntityReferences(false);
			factory.setIgnoringComments(true);
			// entita' esterne disattivate dove il parser lo permette
			try {
				// An unsupported feature throws here and is ignored, leaving that parser default
				// in place.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {
			}
			DocumentBuilder builder=factory.newDocumentBuilder();
	
			doc = builder.parse(raw);
			
			
		} catch (SAXException e) {
			eDebug(e.toString());
		} catch (IOException e) {
			eDebug(e.toString());
		} catch (ParserConfigurationException e) {
			eDebug(e.toString());
		} catch (Exception e) {
		}

		// Only a parsed document makes parseXml return true, even if it yields no entries.
		if (doc != null) {
			try {

				Element root = doc.getDocumentElement();
				vDebug("Root element :" + root.getNodeName());

				// Only the first mod counts. A document without one is read with no type.
				Element edict = (Element) doc.getElementsByTagName("mod")
						.item(0);
				// getAttribute gives an empty string for a missing attribute, so a mod without
				// type matches neither branch below.
				String tipos = (edict == null) ? "" : edict.getAttribute("type");

				// The comparison ignores case, so HTML5 or Gallery also match.
				if (tipos.equalsIgnoreCase("html5")) {

					// Every content element under the root is collected, at any depth.
					NodeList sentry = root.getElementsByTagName("content");
					tipo = Pagina.HTML5;
					parseHTML5(sentry);

				} else if (tipos.equalsIgnoreCase("gallery")) {

					NodeList sentry = root.getElementsByTagName("gallery");
					tipo = Pagina.GALLERY;
					parseGALLERY(sentry);
				}

				// User interfaces are read for every page kind, including an undefined one.
				NodeList uientry = root.getElementsByTagName("element");

				parseUserInterface(uientry);

			} catch (FactoryConfigurationError e) {
				eDebug(e.toString());
			}
			return true;
		}
		return false;
	}

	private void parseHTML5(NodeList entry) {

		for (int j = 0; j < entry.getLength(); j++) {
			Html5 newHtml5 = new Html5();
			try {
				Node c1 = entry.item(j);
				if (c1.getNodeType() == Node.ELEMENT_NODE) {
					Element detail = (Element) c1;
					String nodeName = detail.getNodeName();

					// An element with no child node throws here, and because add comes later in
					// the try, that entry is left out of the list.
					String nodeValue = detail.getFirstChild().getNodeValue();

					if (nodeName.equals("content")) {
						// A missing target attribute becomes an empty string, which no device name
						// searched by Rivista.ottieniHTML can match.
						newHtml5.setTarget(detail.getAttribute("target"));
						newHtml5.setContenuto(nodeValue);
					}
				}
				parsedDatahtml5.add(newHtml5);
			} catch (Exception e1) {
			}

		}

	}
	// PhotoGallery

	private void parseGALLERY(NodeList entry) {

		for (int j = 0; j < entry.getLength(); j++) {
			PhotoGallery newPhotoGallery = new PhotoGallery();
			try {
				Node c1 = entry.item(j);
				if (c1.getNodeType() == Node.ELEMENT_NODE) {
					Element detail = (Element) c1;
					String nodeName = detail.getNodeName();
					// An empty gallery element throws here and is dropped, even if it carries
					// target and transition attributes.
					String nodeValue = detail.getFirstChild().getNodeValue();

					if (nodeName.equals("gallery")) {
						newPhotoGallery.setTarget(detail.getAttribute("target"));

						newPhotoGallery.setTransition(detail
								.getAttribute("transition"));

						NodeList dirlist = detail.getChildNodes();

						// Only direct children named dir are read. With several, the last one sets
						// the path, and an empty dir is skipped by its own catch.
						for (int s = 0; s < dirlist.getLength(); s++) {

							try {
								Node cl = dirlist.item(s);
								if (cl.getNodeType() == Node.ELEMENT_NODE) {
									Element detailnode = (Element) cl;
									String nName = detailnode.getNodeName();

									String nValue = detailnode
											.getFirstChild().getNodeValue();

									if (nName.equals("dir")) {
										newPhotoGallery.setPercorso(nValue);
									}
								}
							} catch (Exception e1) {
							}
						}

					}

				}// NodeType
				parsedDatagallery.add(newPhotoGallery);
			} catch (Exception e1) {
			}
		}
	}
	
	/**
	 * Parsa le userinterface della pagina
	 * 
	 * @param entry
	 */
	private void parseUserInterface(NodeList entry) {		
		for (int j = 0; j < entry.getLength(); j++) {
			UserInterface newUserInterface = new UserInterface();
			try {
				Node c1 = entry.item(j);
				if (c1.getNodeType() == Node.ELEMENT_NODE) {
					Element detail = (Element) c1;
					String nodeName = detail.getNodeName();
					// As in the other parse methods, an element with no child node is dropped
					// before any field is set.
					String nodeValue = detail.getFirstChild().getNodeValue();

					if (nodeName.equals("element")) {
						newUserInterface.setTarget(detail.getAttribute("target"));				

						// Each known child name sets one field. Unknown names are ignored, and a
						// repeated name overwrites the earlier value.
						NodeList itemDetails = c1.getChildNodes();
						
						for (int w = 0; w < itemDetails.getLength(); w++) {
							try {
								Node c2 = itemDetails.item(w);
								if (c2.getNodeType() == Node.ELEMENT_NODE) {
									Element subdetail = (Element) c2;
									String subnodeName = subdetail.getNodeName();			
									String subnodeValue = subdetail.getFirstChild().getNodeValue();
						
									if (subnodeName.equals("title")){				
										try{
											newUserInterface.setTitle(subnodeValue);
										}
										catch (Exception e){
											
										}							
									}						
									if (subnodeName.equals("statusbarhidden")){						
										try{
											// Boolean.parseBoolean never throws: "true" in any
											// case gives true, and anything else, such as yes or
											// 1, gives false.
											newUserInterface.setStatusbarhidden(Boolean.parseBoolean(subnodeValue));
										}
										catch (Exception e){								
											
										}							
									}					
									if (subnodeName.equals("backtransition")){								
										try{
											newUserInterface.setBacktransition(subnodeValue);
										}
										catch (Exception e){
											
										}
									}						
									if (subnodeName.equals("forwardtransition")){						
										try{
											newUserInterface.setForwardtransition(subnodeValue);
										}
										catch (Exception e){
											
										}
									}							
									if (subnodeName.equals("orientation")){												
										try{
											newUserInterface.setOrientation(subnodeValue);
										}
										catch (Exception e){
											
										}
									}
								}
							} catch (Exception e1) {
							}
						}					
					}
				}
				// Added even with no recognised children, in which case only its target is set.
				parsedDataUserInterface.add(newUserInterface);
			} 
			catch (Exception e1) {
			}
		}		
	}	
	
	/**
	 * Read after parseXml to learn whether the html5 list, the gallery list or neither was filled.
	 */
	public int getTipo() {
		return tipo;
	}
}
