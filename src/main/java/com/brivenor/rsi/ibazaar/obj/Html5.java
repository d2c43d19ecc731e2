/*
 * Mutable holder of two strings, both null until their setters run; target labels which device the
 * markup in contenuto is meant for.
 */
package com.brivenor.rsi.ibazaar.obj;

/**
 * HTML content of a page for one device target. Rivista.ottieniHTML chooses among these by
 * substring match on target.
 */
public class Html5 {

	String target;
	String contenuto;

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getContenuto() {
		return contenuto;
	}

	public void setContenuto(String contenuto) {
		this.contenuto = contenuto;
	}
}
