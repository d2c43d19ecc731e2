/*
 * Downloads an XML document from a URL, parses it with DOM and turns every dict element into a
 * Rivista, appending each to parsedData, which getParsedData returns. Each dict's child elements
 * are matched by name to Rivista fields. A bad field or entry is skipped silently and does not end
 * the parse. parsedData is never cleared, so repeated calls on one instance add to the same list.
 */
package com.brivenor.rsi.ibazaar.parser;

import android.util.Log;

import com.brivenor.rsi.ibazaar.obj.Rivista;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EdicolaParser {
	
	ArrayList<Rivista> parsedData = new ArrayList<Rivista>();
	
    static void vDebug(String debugString) {
        Log.v("DomParsing", debugString + "\n");
    }
    static void eDebug(String debugString) {
        Log.e("DomParsing", debugString + "\n");
    }
	public ArrayList<Rivista> getParsedData() {
		return parsedData;
	}
	
	
	
 /**
  * Scarica l'xml dall'url indicato e ne ricava l'elenco delle riviste
  *
  * @param xml_url
  * @return true se il documento e' stato letto
  */
 public boolean parseXml(String xml_url) {
      Document doc = null;
      // Format expected in the version element: day/month/year, then 24-hour time with seconds.
      DateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss");
      
      
      
  try {
     // DocumentBuilderFactory is used to get DOM document
     DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
     // entita' esterne disattivate dove il parser lo permette
     try {
           // setFeature throws when the parser lacks a feature; the catch lets parsing go ahead
           // with that parser default.
           factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
           factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
           factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
     } catch (ParserConfigurationException e) {
     }
     // The download runs on the calling thread, and try-with-resources closes the stream even when
     // parsing fails.
     try (InputStream in = new URL(xml_url).openStream()) {
           doc = factory.newDocumentBuilder().parse(in);
     }
  } catch (SAXException e) {
         eDebug(e.toString());
  } catch (IOException e) {
         eDebug(e.toString());
  } catch (ParserConfigurationException e) {
         eDebug(e.toString());
  } catch (Exception e) {}

  // Any download or parse failure leaves doc null, whether it was logged or not, so false is
  // returned. A parsed document gives true even if it holds no dict.
  if (doc != null) {
        try {
             
              Element root = doc.getDocumentElement();
              vDebug("Root element :" + root.getNodeName());
              
              
              // On the root, getElementsByTagName finds dict elements at any depth but not the
              // root itself. The document-level search is the fallback, and it also covers a root
              // that is itself a dict.
              NodeList entry = root.getElementsByTagName("dict");
              if (entry.getLength()==0)
            	  entry = doc.getElementsByTagName("dict");
              
              for (int i = 0; i < entry.getLength(); i++) {
            	  try {
	            	  Node c = entry.item(i);  
	            	  // One Rivista is built per dict and added even if none of its fields were
	            	  // recognised.
	            	  Rivista newRivista = new Rivista();
	            	  
	                  NodeList itemDetails = c.getChildNodes();
	                  for (int j = 0; j < itemDetails.getLength(); j++) {
                    	  try {
		                      Node c1 = itemDetails.item(j);
		                      // Whitespace text between child elements is passed over by this
		                      // node-type check.
		                      if (c1.getNodeType() == Node.ELEMENT_NODE) {
		                    	  Element detail = (Element) c1;
		                    	  String nodeName = detail.getNodeName();
	
		                    	  // An empty element has no first child, so this throws and the
		                    	  // inner catch skips just that field.
		                    	  String nodeValue = detail.getFirstChild()
		                                      .getNodeValue();
		                                                  
		
			                      if (nodeName.equals("version")) {
			                    	  try {
			                    		  
			                    		  // The version string is stored only after the date
			                    		  // parses, so a value in another format leaves both
			                    		  // version and versiondate unset.
			                    		  newRivista.setVersiondate(formatter.parse(nodeValue));
				                    	  newRivista.setVersion(nodeValue);		                    	  
			                    	  } catch (Exception e) {
			                    		  
			                    	  }
			
			                      }
			                      if (nodeName.equals("stringentryid")) {
			                    	  newRivista.setStringentryid(nodeValue);
	                    			  try{
	                    				  // The raw text is always kept, but idrivista is set only
	                    				  // if the trimmed text is a whole integer: " 42 " gives
	                    				  // 42.
	                    				  newRivista.setIdrivista(Integer.parseInt(nodeValue.trim()));
	                    			  } catch (Exception e){
	                    				  
	                    			  }
			                      }
			                      
			                      // A later element with the same name overwrites the value from
			                      // an earlier one.
			                      if (nodeName.equals("image"))
			                    	  newRivista.setImageurl(nodeValue);
	                      
			                      if (nodeName.equals("splashimage"))
			                    	  newRivista.setSplashimage(nodeValue);
		                      
		                      
			                      if (nodeName.equals("zipfile"))
			                    	  newRivista.setZipfile(nodeValue);
		                      
			                      if (nodeName.equals("title"))
			                    	  newRivista.setTitle(nodeValue);
		                      
			                      if (nodeName.equals("trama"))
			                    	  newRivista.setTrama(nodeValue);
		                    	  
			                      if (nodeName.equals("backgroundcolor"))
			                    	  newRivista.setBackgroundcolor(nodeValue);
			                      
			                      if (nodeName.equals("textcolor"))
			                    	  newRivista.setTextcolor(nodeValue);
		                    	  
		                      }
                    	  } catch (Exception e1) {
                		  
                    	  }
                      }
	                  parsedData.add(newRivista);
            	  } catch (Exception e1){
            		  
            	  }
              }
              
        } catch (FactoryConfigurationError e) {
              eDebug(e.toString());
        }
        return true;
  } 
  return false;
 }

 
 
 

}
