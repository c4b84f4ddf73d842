/*
 * Gathers local machine facts for the database setup: host name, a free port, port availability,
 * host reachability and whether a Derby database folder is present. Port checks go to PortChecker,
 * and the install folder comes from Dmp4Locator. Failed host lookups are logged and turned into a
 * fallback value instead of being thrown.
 */
package com.cg.cgsw.addon.db.property;

import com.cg.cgsw.addon.db.duplicateCode.Dmp4Locator;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.port.PortChecker;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class LocalSettingsReader {

	public String readComputername() {
		String computerName = "";
		try {
			computerName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			Logger.getInstance().error(this,"Could not resolve computerName so it is set to localhost", e);
			computerName = "localhost";
		}
		return computerName;
	}

	public int getPort() {
		return PortChecker.getAvailablePort();
	}

	public static boolean isPortAvailable(int port) {
		return PortChecker.isPortAvailable(port);
	}

	/**
	 * Checks whether a hostname or an IP address is reachable within 10 seconds.
	 */
	public static boolean pingHostname(String hostname){
		boolean result;
		// Surrounding spaces are stripped, so " server " is looked up as "server". This line runs
		// outside the try block.
		hostname = hostname.trim();
		try {
			InetAddress address = InetAddress.getByName(hostname);
			// The timeout is in milliseconds, so 10000 is ten seconds. An unresolvable name throws
			// UnknownHostException in getByName, and the method returns false.
			result = address.isReachable( 10000);
			
		} catch (Exception e) {
			result = false;
			Logger.getInstance().debug(LocalSettingsReader.class.getName(),"Host not reachable: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Checks if Derby is installed, by checking if some files and folder exist.
	 */
	public static boolean isDerbyInstalled(String derbyInstallPath) {
		// Starts true and combines the checks with the non-short-circuit &=, so every path is
		// checked and each missing one is logged, not just the first.
		boolean result = true;
		result &= checkFolderOrFile(derbyInstallPath);
		// log, seg0 and service.properties are the entries a Derby database directory holds, so
		// all four must exist for true.
		result &= checkFolderOrFile(derbyInstallPath + File.separator + "log");
		result &= checkFolderOrFile(derbyInstallPath + File.separator + "seg0");
		result &= checkFolderOrFile(derbyInstallPath + File.separator + "service.properties");
		return result;
	}

	public static boolean containsAddonFolder(String derbyInstallPath) {
		return checkFolderOrFile(derbyInstallPath + File.separator + "addon");
	}

	private static boolean checkFolderOrFile(String path) {
		File file = new File(path);
		boolean doesFileExist = file.exists();
		if (!doesFileExist)
			Logger.getInstance().debug(LocalSettingsReader.class.getName(),
					"Checking for Derby Installation. File or Folder does not exist: " + path);
		return doesFileExist;
	}

	public String getInstallFolder() {
		Dmp4Locator locator = new Dmp4Locator();
		return locator.getAddonDir();
	}

}
