package com.cg.cgsw.addon.db.gui;

/**
 * Interface to set the status of the tray icon 
 */
public interface ITrayIconStatusController {
	/**
	 * Set the status of the tray icon<br>
	 * This also sets the message
	 * @param status The TrayStatus
	 */
	void setStatus(TrayStatus status);
	
	/**
	 * Show some information to the user as a popup under the tray icon
	 * @param message The message to be shown
	 */
	void showInfo(String message);
	
	/**
	 * Report an error to the user<br>
	 * This also displays the error as a ballon popup
	 * @param message The error message
	 */
	void reportError(String message);
	
	/**
	 * This overload takes a predefined ErrorMessages entry instead of free text.
	 */
	void reportError(ErrorMessages errorMessage);
}
