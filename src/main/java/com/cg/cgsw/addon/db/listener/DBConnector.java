/*
 * Opens client connections to a Derby network server described by a Property and shuts a Derby
 * database down by its path. connectToDatabase builds a ClientDataSource from the property's
 * server, port and path plus fixed credentials and attributes, and rethrows a failed connection
 * with the attribute text removed from its message. removeDatabaseConnection sends an embedded
 * shutdown URL for the same path.
 */
package com.cg.cgsw.addon.db.listener;

import com.cg.cgsw.addon.db.listener.entities.Property;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.derby.jdbc.ClientDataSource;

public class DBConnector {
	/**
	 * Applied to every data source. cutDBPasswordFromErrorMessage also uses this text as a regular
	 * expression, so it only matches literally while it holds no regex metacharacters.
	 */
	public static final String DB_PW = "dataEncryption=true;bootPassword=BOOT_PASSWORD;upgrade=true";
	private Property property;

	public DBConnector(Property property) {
		this.property = property;
	}

	public Connection connectToDatabase() throws SQLException, IOException {
		Connection connection = null;
		// A missing property is reported as an IOException before any connection is attempted.
		if (property == null) {
			throw new IOException("Property File not found.");
		}
		Logger.getInstance().info(this,
				"Connecting with databaselistener to: " + property.getServer() + ":" + property.getPort() + "/" + property.getPath());
		ClientDataSource derby = new ClientDataSource();
		derby.setPortNumber(property.getPort());
		derby.setDatabaseName(property.getPath());
		derby.setUser("addonuser");
		derby.setPassword("DB_PASSWORD");
		derby.setServerName(property.getServer());
		derby.setConnectionAttributes(DB_PW);
		try {
			connection = derby.getConnection();
		} catch (SQLException e) {
			String cleanMessage = cutDBPasswordFromErrorMessage(e.getMessage());
			// The new exception carries only the cleaned text and the SQL state, not the original
			// cause or vendor code.
			throw new SQLException(cleanMessage, e.getSQLState());
		}

		return connection;
	}

	public String cutDBPasswordFromErrorMessage(String message) {
		return message.replaceAll(DBConnector.DB_PW, "");
	}

	public void removeDatabaseConnection() {
		if (property == null) {
			Logger.getInstance().debug(this, "removeDatabaseConnection(): No Property");
			return;
		}
		String db = property.getPath();
		try {
			// Derby reports a completed shutdown by throwing an SQLException, so reaching the
			// catch is the normal outcome and is logged as the shutdown.
			DriverManager.getConnection("jdbc:derby:" + db + ";shutdown=true");
		} catch (SQLException e) {
			Logger.getInstance().info(this, "Shutdown database: " + db);
		}
	}
}
