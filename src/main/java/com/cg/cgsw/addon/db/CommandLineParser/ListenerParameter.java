/*
 * Lists the recognised listener options, each with the letter that follows the escape character.
 */
package com.cg.cgsw.addon.db.CommandLineParser;

public enum ListenerParameter {
	PROPERTY_DIRECTORY("v");
	
	private String parameter;
	
	ListenerParameter(String parameter) {
		this.parameter = parameter;
	}
	
	public String getParameter() {
		return this.parameter;
	}
	
	public static final String ESCAPE_CHAR = "/";
}
