/*
 * Mutable holder of three strings, null until set. The SlideShow tests pass percorso together with
 * a separate basepath, so percorso is joined to the page's folder to find the images.
 */
package com.brivenor.rsi.ibazaar.obj;

/**
 * Gallery of a page for one device target: percorso is the image folder, relative to the page.
 */
public class PhotoGallery {

	String target;
	String percorso;
	String transition;

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getPercorso() {
		return percorso;
	}

	public void setPercorso(String percorso) {
		this.percorso = percorso;
	}

	public String getTransition() {
		return transition;
	}

	public void setTransition(String transition) {
		this.transition = transition;
	}
}
