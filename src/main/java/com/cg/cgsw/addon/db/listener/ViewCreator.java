/*
 * Drops and recreates the statistic views for every quarter of the current and the previous year.
 * createOrUpdateViews opens a connection through DBConnector and runs each quarter through
 * createStatisticView with one shared Statement. createStatisticView drops an existing view, and
 * createView builds a view filtered to the quarter's date range. View names and dates are checked
 * against patterns before they are put into SQL text.
 */
package com.cg.cgsw.addon.db.listener;

import com.cg.cgsw.addon.db.listener.entities.Property;
import com.cg.cgsw.utilities.date.SystemDate;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ViewCreator {
	private Property property;

	public ViewCreator(Property property) {
		this.property = property;
	}

	/**
	 * The connection is closed in finally, whether the views were built or an exception was
	 * raised.
	 */
	public void createOrUpdateViews() throws SQLException, IOException {
		Connection connection = null;
		Statement statement;
		try {
			DBConnector dbConnector = new DBConnector(this.property);
			connection = dbConnector.connectToDatabase();
			if (connection != null) {
				statement = connection.createStatement();
				int currentYear = SystemDate.getYear();
				for (int i = 0; i <= 1; i++) {
					// i is 0 and then 1, so for a current year Y this visits Y and then Y-1.
					currentYear = currentYear - i;
					for (EQuarter quarter : EQuarter.values()) {
						createStatisticView(statement, currentYear, quarter);
						System.out.println("-----");
					}
				}
			} else {
				Logger.getInstance().error(this, "Could not connect to database");
			}
		} catch (SQLException e1) {
			// SQLException(cause) takes cause.toString() as its message, so the original text,
			// including any table name, stays visible to ViewCreationTimer's message check.
			throw new SQLException(e1);
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				Logger.getInstance().error(this, "Could not close database connection", e);
			}
		}
	}

	enum EQuarter {
		QUARTER_1(1, "01-01", "03-31"), 
		QUARTER_2(2, "04-01", "06-30"), 
		QUARTER_3(3, "07-01", "09-30"),
		QUARTER_4(4, "10-01", "12-31");

		private final int quarter;
		private final String from;
		private final String to;

		private EQuarter(int quarter, String from, String to) {
			this.quarter = quarter;
			this.from = from;
			this.to = to;
		}

		public String getFrom() {
			// The leading dash lets createView append the result to a year: year Y with QUARTER_2
			// gives Y-04-01 to Y-06-30.
			return "-" + from;
		}

		public String getTo() {
			return "-" + to;
		}

		public int getQuarter() {
			return quarter;
		}
	}

	protected boolean isValidViewName(String viewName) {
        // Dots and double quotes are allowed, so the quoted schema-qualified names from
        // getStatisticViewName pass. Names with spaces or other symbols are rejected.
        return viewName.matches("^[a-zA-Z0-9._\"]+$");
	}
	
	protected boolean isValidDate(String dateString) {
		if (dateString == null || dateString.isEmpty()) {
			return false;
		}
		// Checks only the shape: a four-digit year with a two-digit month and day, with no
		// calendar check.
		return dateString.matches("\\d{4}-\\d{2}-\\d{2}"); // Format yyyy-MM-dd
	}

	/**
	 * An existing view is counted, dropped and recreated. If any of these steps throws, for
	 * example because the view does not exist yet, createView is tried directly. A name that fails
	 * validation creates nothing.
	 */
	private void createStatisticView(Statement statement, int currentYear, EQuarter quarter) throws SQLException {
		int currentQuarter = quarter.getQuarter();
		try {
			String viewName = getStatisticViewName(currentQuarter, currentYear);
			System.out.println(viewName);
			if(isValidViewName(viewName)) {
				String query = "SELECT COUNT(*) AS COU FROM " + viewName;
				ResultSet resultSet = statement.executeQuery(query);
				while (resultSet.next()) {
					System.out.println("COUNT: " + resultSet.getString("COU").trim());
				}
				statement.execute("DROP VIEW " + viewName);
				System.out.println("DROPPED");
				createView(statement, currentYear, quarter, currentQuarter);
			}
		} catch (SQLException e) {
			createView(statement, currentYear, quarter, currentQuarter);
		}
	}

	protected String getStatisticViewName(int quarter, int year) {
		// Year Y and quarter 3 give ADDON_CORE."Y_Q3". The name is quoted because it starts with a
		// digit.
		return "ADDON_CORE.\"" + year + "_Q" + quarter + "\"";
	}

	private void createView(Statement statement, int currentYear, EQuarter quarter, int currentQuarter)
			throws SQLException {
		String viewName = getStatisticViewName(currentQuarter, currentYear);
		String startDate = currentYear + quarter.getFrom();
		String endDate = currentYear + quarter.getTo();
		if(isValidViewName(viewName) && isValidDate(startDate) && isValidDate(endDate)) {
			// Keeps rows of DOCUMENTATION_SHORT whose verification row has DELETEFLAG '0', whose
			// INVISIBLE is 0 or 1, and whose CREATED lies between the quarter's bounds, both
			// bounds included.
			String query = "CREATE VIEW " + viewName +
					" AS SELECT DOC.* FROM ADDON_CORE.DOCUMENTATION_SHORT AS DOC " +
					"INNER JOIN ADDON_CORE.VERIFICATION AS VER ON VER.ID_VERIFICATION = DOC.ID_VERIFICATION AND VER.DELETEFLAG = '0' " +
					"AND (DOC.INVISIBLE = 0 OR DOC.INVISIBLE = 1) " +
					"AND DOC.CREATED BETWEEN '" + startDate + "' AND '" + endDate + "'";

			statement.execute(query);
			System.out.println("created view " + viewName);
		}
	}	
}
