/*
 * Holds the user-facing message texts, mostly German, each returned by getMessage. Some texts
 * carry HTML markup.
 */
package com.cg.cgsw.addon.db.gui;

/**
 * Hold error messages, that handled in exception or class<br> 
 * Used for localisation 
 */
public enum ErrorMessages {
	DB_STILL_ACTIV("Datenbank noch aktiv.\n"),
	PROPERTY_NOT_FOUND("Could not find property file: "),
	RESTART_LISTENER("Property-Datei neu geschrieben.\n Listener wird neugestartet"),
	DB_COULD_NOT_START("Die Datenbank konnte nicht gestartet werden.\n"),
	/**
	 * Built from DB_COULD_NOT_START, so that constant must stay declared above this one, because
	 * enum constants are initialised in order. Its text ends in a newline, which puts the added
	 * sentence on its own line.
	 */
	DB_ERROR_CHECK_SETTINGS(DB_COULD_NOT_START.getMessage() + "Bitte \u00fcberpr\u00fcfen sie ihre Einstellungen."),
	GENERATED_SETTINGS_WARING("<html><i>Daten automatisch ausgelesen.<br>Bitte pr\u00fcfen und speichern.</i></html>"),
	RESTART_NESSECCARY("<html>Diese Einstellungen k\u00f6nnen erst nach einem Neustart der Datenbank \u00fcbernommen werden.<br><b>Die Datenbank wird nun neugestartet.</b><br><br>Dieser Prozess kann einige Zeit in Anspruch nehmen. \nSobald das Datenbank Icon erneut gr\u00fcn erscheint, ist der DMP einsatzbereit.");
	
	private ErrorMessages(String message) {
		this.message = message;
	}
	
	private String message;
	
	public String getMessage() {
		return message;
	}
}
