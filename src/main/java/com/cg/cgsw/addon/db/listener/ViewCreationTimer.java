/*
 * Runnable that rebuilds the quarterly views through ViewCreator every 5-second cycle on its first
 * pass and then at most once a day, reporting problems to a tray status controller.
 * stopViewCreation ends the loop after the current sleep and check.
 */
package com.cg.cgsw.addon.db.listener;

import com.cg.cgsw.addon.db.gui.ErrorMessages;
import com.cg.cgsw.addon.db.gui.ITrayIconStatusController;
import com.cg.cgsw.addon.db.gui.TrayStatus;
import com.cg.cgsw.addon.db.listener.entities.Property;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Calendar;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ViewCreationTimer implements Runnable {
	private volatile boolean running = true;
	private final int SLEEP_TIME = 5000;
	private Calendar lastViewCreateDate = null;
	private boolean isViewCreated = false;
	private Property property;
	private ITrayIconStatusController statusController;

	public ViewCreationTimer(Property property, ITrayIconStatusController statusController) {
		this.property = property;
		this.statusController = statusController;
	}

	public void stopViewCreation() {
		this.running = false;
	}

	@Override
	public void run() {
		ViewCreator viewCreator = new ViewCreator(property);
		while (running == true) {
			try {
				Thread.sleep(SLEEP_TIME);
			} catch (InterruptedException e) {
				// An interrupted sleep reports an empty error and shows a dialog; the loop then
				// still goes on to the view check.
				statusController.reportError("");
				Logger.getInstance().error(this, "Fehler beim Laufen der Datenbank", e);
				JOptionPane.showMessageDialog(new JFrame(), e.getMessage(), "Fehler beim Laufen der Datenbank!",
						JOptionPane.ERROR_MESSAGE);
			}
			// Views are built on the first pass and then once 86,400,000 ms (24 h) have passed.
			// The timestamp below is set after failures too.
			if (!isViewCreated || lastViewCreateDate.getTimeInMillis() + (1000 * 60 * 60 * 24) < Calendar
					.getInstance().getTimeInMillis()) {
				try {
					viewCreator.createOrUpdateViews();
				} catch (SQLException e) {
					Logger.getInstance().error(this,"Could not connect to database:", e);
					String message = e.getMessage();
					// An error that names ADDON_CORE.DOCUMENTATION_SHORT, the table every view
					// selects from, is shown as a database update hint with LOADING status. Any
					// other SQL error points the user to the settings.
					if(message.contains("ADDON_CORE.DOCUMENTATION_SHORT")) {
						statusController.showInfo("Die Datenbank muss geupdated werden. \nBitte einmal den DMP-Assist starten.");
						statusController.setStatus(TrayStatus.LOADING);
					} else {
						statusController.reportError(ErrorMessages.DB_ERROR_CHECK_SETTINGS);
					}
				} catch (IOException e) {
					Logger.getInstance().error(this, e.getMessage(), e);
					statusController.reportError(ErrorMessages.DB_ERROR_CHECK_SETTINGS);
				}
				lastViewCreateDate = Calendar.getInstance();
				isViewCreated = true;
			}
		}
	}
}
