package com.cg.cgsw.addon.db.gui;

/**
 * This interface serves to notify the class implementing an instance of
 * #IDatabaseConnectionNotification, that there is a new database connection
 * available.
 * 
 */
public interface IDatabaseConnectionNotification {
	/**
	 * This methode is called if a new instance of
	 * #IDatabaseConnectionNotification wants to use
	 * this.databaseConnectionHandler. If this happens all the instances that has
	 * this object but are not the one that called it will be notified. If
	 * someone makes a new connection to a database only one can use it to
	 * prevent problems.
	 * 
	 * @param ID
	 *            used to identify the instance that wants to connect to the
	 *            databaseConnectionHandler #Address1;Adress2
	 */
	void notifiyForNewDatabaseConnection(String ID);

	/**
	 * This methode is called if the instance wants to close its open connection
	 * with the databaseConnectionHandler.
	 */
	void notifiyForDatabaseConnectionRemoval();
}
