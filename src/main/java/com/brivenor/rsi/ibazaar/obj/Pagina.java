/*
 * Holds one page's display settings as plain string fields with getters and setters, and defines
 * the page-kind codes that PaginaParser stores in its tipo field after reading a page.
 */
package com.brivenor.rsi.ibazaar.obj;

public class Pagina {
	
	/**
	 * Page-kind codes: PaginaParser keeps UNDEFINED unless the first mod element's type attribute
	 * is html5 or gallery, compared ignoring case, which give HTML5 and GALLERY.
	 */
	public static final int UNDEFINED = 0;
	public static final int HTML5 = 1;
	public static final int GALLERY = 2;
	
	//Configuration Elements
	String title;
	/**
	 * Flag-like settings such as topbarhidden and scrollenabled are stored as text, not booleans,
	 * and this class does no conversion on them.
	 */
	String topbarhidden;
	String backtransition;
	String forwardtransition;
	String indeximage;
	String splashimage;
	String orientation;
	String scrollenabled;
	String target;
	String type;
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTopbarhidden() {
		return topbarhidden;
	}
	public void setTopbarhidden(String topbarhidden) {
		this.topbarhidden = topbarhidden;
	}
	public String getBacktransition() {
		return backtransition;
	}
	public void setBacktransition(String backtransition) {
		this.backtransition = backtransition;
	}
	public String getForwardtransition() {
		return forwardtransition;
	}
	public void setForwardtransition(String forwardtransition) {
		this.forwardtransition = forwardtransition;
	}
	public String getIndeximage() {
		return indeximage;
	}
	public void setIndeximage(String indeximage) {
		this.indeximage = indeximage;
	}
	public String getSplashimage() {
		return splashimage;
	}
	public void setSplashimage(String splashimage) {
		this.splashimage = splashimage;
	}
	public String getOrientation() {
		return orientation;
	}
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}
	
	public String getScrollenabled() {
		return scrollenabled;
	}
	public void setScrollenabled(String scrollenabled) {
		this.scrollenabled = scrollenabled;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
}
