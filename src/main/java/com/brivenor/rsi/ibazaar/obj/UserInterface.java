/*
 * Holds one user-interface element read by PaginaParser: the target string that Rivista.ottieniUI
 * matches against device names, plus title, transitions, orientation and whether the status bar is
 * hidden.
 */
package com.brivenor.rsi.ibazaar.obj;

public class UserInterface {

	String target;
	String title;
	String backtransition;
	String forwardtransition;
	String orientation;
	/**
	 * Defaults to false; the parser sets it true only for the text "true" in any case.
	 */
	boolean statusbarhidden;

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public boolean isStatusbarhidden() {
		return statusbarhidden;
	}

	public void setStatusbarhidden(boolean statusbarhidden) {
		this.statusbarhidden = statusbarhidden;
	}
}
