package com.cg.cgsw.addon.db.gui;

/**
 * Callback to restart the database service
 */
public interface IServerDialogCallback {
	void restartDBService();
}
