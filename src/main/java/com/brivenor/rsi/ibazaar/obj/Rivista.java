/*
 * Describes one magazine entry that EdicolaParser reads from the downloaded XML: its zip URL,
 * images, title, plot text, colours and version. The zip URL is the single source from which the
 * file name, repository name and data path are derived on each call. The colour strings are
 * normalised into Android colour ints. ottieniHTML and ottieniUI choose, from a page's parsed
 * HTML5 contents or user interfaces, the entry whose target fits this device, trying names with
 * the exact API level first and generic names after.
 */
package com.brivenor.rsi.ibazaar.obj;

import android.graphics.Color;
import android.os.Build;

import java.util.ArrayList;
import java.util.Date;

public class Rivista {

	String xmldata;
	String stringentryid;
	String imageurl;
	String splashimage;
	String zipfile;
	String title;
	String trama;
	String backgroundcolor;
	String textcolor;
	String version;
	Date versiondate;
	/**
	 * Set only when stringentryid parses as an integer, otherwise it stays 0.
	 */
	int idrivista;
	
	/**
	 * Hold the last values derived by the getters below; they have no setters and change only when
	 * a derivation succeeds.
	 */
	String filename;
	String repository;
	String datapath;

	public int getIdrivista() {
		return idrivista;
	}

	public void setIdrivista(int idrivista) {
		this.idrivista = idrivista;
	}
	
	/**
	 * Ricava il nome del file Zip dal suo url
	 * 
	 * @return
	 */
	public String getFilename() {
		try {
			// Takes the text after the last slash, so issues/n12.zip gives n12.zip, and a value
			// with no slash comes back whole. If zipfile is null the exception is swallowed and
			// the previously stored value (null at first) is returned.
			filename = this.getZipfile().substring(this.getZipfile().lastIndexOf("/") + 1);
		} catch (Exception e) {
		}
		return filename;
	}

	/**
	 * Lo restituisce senza estensione
	 * 
	 * @return
	 */
	public String getRepository() {
		try {
			// Drops the last extension from getFilename, so n12.zip gives n12. A name with no dot
			// makes substring(0, -1) throw, and the earlier stored value is returned instead.
			repository = this.getFilename().substring(0, this.getFilename().lastIndexOf("."));
		} catch (Exception e) {
		}

		return repository;
	}

	public String getDatapath() {
		try {
			// Keeps everything before the last slash, so issues/n12.zip gives issues. With no
			// slash substring(0, -1) throws, and the stored value is returned unchanged.
			datapath = this.getZipfile().substring(0, this.getZipfile().lastIndexOf("/"));
		} catch (Exception e) {

		}
		return datapath;
	}

	public String getXmldata() {
		return xmldata;
	}

	public void setXmldata(String xmldata) {
		this.xmldata = xmldata;
	}

	public String getStringentryid() {
		return stringentryid;
	}

	public void setStringentryid(String stringentryid) {
		this.stringentryid = stringentryid;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getSplashimage() {
		return splashimage;
	}

	public void setSplashimage(String splashimage) {
		this.splashimage = splashimage;
	}

	public String getZipfile() {
		return zipfile;
	}

	public void setZipfile(String zipfile) {
		this.zipfile = zipfile;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTrama() {
		return trama;
	}

	public void setTrama(String trama) {
		this.trama = trama;
	}

	public String getBackgroundcolor() {
		return backgroundcolor;
	}

	public int getBackgroundcolor_correct() {
		// Accepts 0x-prefixed, #-prefixed or bare hex: 0xFF8800 and FF8800 both become #FF8800
		// before Color.parseColor. backgroundcolor must be set, because this call runs outside the
		// try.
		String correctbackgroundcolor = this.getBackgroundcolor().replace("0x", "#");
		if (!correctbackgroundcolor.startsWith("#")) {
			correctbackgroundcolor = "#" + correctbackgroundcolor;
		}

		// A value Color.parseColor rejects leaves 0, which Android treats as fully transparent.
		int correctcolor = 0;
		try {
			correctcolor = Color.parseColor(correctbackgroundcolor);
		} catch (Exception e) {
		}
		return correctcolor;
	}

	public void setBackgroundcolor(String backgroundcolor) {
		this.backgroundcolor = backgroundcolor;
	}

	public String getTextcolor() {
		return textcolor;
	}

	public int getTextcolor_correct() {
		// Same normalisation as getBackgroundcolor_correct, applied to textcolor; a failed parse
		// also gives 0.
		String correcttextcolor = this.getTextcolor().replace("0x", "#");
		if (!correcttextcolor.startsWith("#")) {
			correcttextcolor = "#" + correcttextcolor;
		}
		int correctcolor = 0;
		try {
			correctcolor = Color.parseColor(correcttextcolor);
		} catch (Exception e) {
		}

		return correctcolor;
	}

	public void setTextcolor(String textcolor) {
		this.textcolor = textcolor;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Date getVersiondate() {
		return versiondate;
	}

	public void setVersiondate(Date versiondate) {
		this.versiondate = versiondate;
	}

	/**
	 * Metodo che ottiene la Versione HTML del file Corretto
	 * 
	 * @param listahtml5
	 * @return
	 */
	public String ottieniHTML(ArrayList<Html5> listahtml5, String tipo_device) {

		String contenuto = "";
		boolean trovato = false;
		// idevice picks the search pass. Pass 0 wants the exact API level, e.g. android_tab_30 on
		// a tablet running SDK 30. Pass 1 wants android_tab_all, passes 2, 4 and 5 want tablet,
		// and pass 3 wants ipad. Phones use the matching android_phone_, smartphone and iphone
		// names.
		int idevice = 0;
		
		// ciclo che passa tutte le possibili configurazioni
		do 
		{
			String tipofind_phone;
			String tipofind_tablet;
			
			switch (idevice) 
			{
			case 0:
				tipofind_phone = "android_phone_" + Build.VERSION.SDK_INT;
				tipofind_tablet = "android_tab_" + Build.VERSION.SDK_INT;
				break;

			case 1:
				tipofind_phone = "android_phone_all";
				tipofind_tablet = "android_tab_all";
				break;

			case 2:
				tipofind_phone = "smartphone";
				tipofind_tablet = "tablet";
				break;

			case 3:
				tipofind_phone = "iphone";
				tipofind_tablet = "ipad";
				break;
			
			default:
				tipofind_phone = "smartphone";
				tipofind_tablet = "tablet";
				break;			
			}
			
			String tipofind;
			// Any tipo_device other than "tablet" is searched as a phone; tipo_device must not be
			// null.
			if (tipo_device.equals("tablet"))
				tipofind = tipofind_tablet;
			else
				tipofind = tipofind_phone;
			
			// ciclo per l'html 
			for (int i = 0; i < listahtml5.size(); i++) {
				Html5 html5 = listahtml5.get(i);

				// Matching is by substring, so one target can list several devices. The loop does
				// not stop on a hit, so when several entries match in the same pass the last one
				// in the list wins.
				if (html5.getTarget().contains(tipofind)) {
					contenuto = html5.getContenuto();
					trovato = true;
				}
			}
			idevice++;
			// After pass 5 the loop ends even without a match, returning the empty string.
			if (idevice>5)
			{
				trovato = true;
			}
		}  
		while (!trovato);	
			
	
		return contenuto;
	}
	
	
	
	
	
	
	
	/**
	 * Metodo che ottiene le user interface corrette
	 * 
	 * @param listaui
	 * @return
	 */
	public UserInterface ottieniUI(ArrayList<UserInterface> listaui, String tipo_device) {

		// Uses the same pass order and substring matching as ottieniHTML, over user interfaces,
		// and returns null if no target matches in any pass.
		UserInterface uireturn = null;
		boolean trovato = false;
		int idevice = 0;
		
		// ciclo che passa tutte le possibili configurazioni
		do 
		{
			String tipofind_phone;
			String tipofind_tablet;
			
			switch (idevice) 
			{
			case 0:
				tipofind_phone = "android_phone_" + Build.VERSION.SDK_INT;
				tipofind_tablet = "android_tab_" + Build.VERSION.SDK_INT;
				break;

			case 1:
				tipofind_phone = "android_phone_all";
				tipofind_tablet = "android_tab_all";
				break;

			case 2:
				tipofind_phone = "smartphone";
				tipofind_tablet = "tablet";
				break;

			case 3:
				tipofind_phone = "iphone";
				tipofind_tablet = "ipad";
				break;
			
			default:
				tipofind_phone = "smartphone";
				tipofind_tablet = "tablet";
				break;			
			}
			
			String tipofind;
			if (tipo_device.equals("tablet"))
				tipofind = tipofind_tablet;
			else
				tipofind = tipofind_phone;
			
			// ciclo per trovare l'ui
			for (int i = 0; i < listaui.size(); i++) {
				UserInterface ui = listaui.get(i);
				if (ui.getTarget().contains(tipofind)) {
					uireturn = ui;
					trovato = true;
				}
			}
			idevice++;
			if (idevice>5)
			{
				trovato = true;
			}
		}  
		while (!trovato);	
		
		
		
		return uireturn;
	}
}
