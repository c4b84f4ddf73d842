package com.cg.cgsw.addon.db.duplicateCode;

import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * This class can tell you were the dmp4 is installed<br>
 * It also provides some utilities for typical path traversal 
 *
 */
public class Dmp4Locator {
	private File installDir;
	private Collection<File> practiceDirectories = new ArrayList<File>();
	private Collection<String> practiceNames = new ArrayList<String>();
	private RegistryReader registryManipulator = new RegistryReader();
	/**
	 * This holds the registry path tried last. writeToDmpRegistryPath writes under it, so it is
	 * set only after readInstallDirFromRegistry has run.
	 */
	private String registryPath;
	
	/**
	 * Constructor reads the dmp4 related information automatically
	 * @throws IllegalStateException if the dmp4 installation was not found
	 */
	public Dmp4Locator() throws IllegalStateException {
		if(readInstallDirFromRegistry()) {
			if(!readPracticeDirectories()) {
				Logger.getInstance().error(this, "Could not find any practices in the dmp directory");
			}
		}
		else {
			Logger.getInstance().error(this, "Could not find registry value for DMP");
			throw new IllegalStateException("DMP registry value not found");
		}
	}
		
	/**
	 * Find the installation directory out of the registry<br>
	 * This uses the first value found under "SOFTWARE\\CGAPSW\\DMP-Assist30\\Paths" called "InstallDir"
	 * @return <code>true</code> if the registry value could be found, <code>false</code> otherwise
	 */
	private boolean readInstallDirFromRegistry() {
		String directory = "";
		registryPath = "SOFTWARE\\CGAPSW\\DMP-Assist30\\Paths";
		// The native path is tried first. The Wow6432Node path is where 64-bit Windows mirrors
		// keys of 32-bit installs.
		directory = registryManipulator.getKeyValue(registryPath, "InstallDir");
		if(directory == null) {
			Logger.getInstance().debug(this, "Could not find the registry node: " + registryPath);
			registryPath = "SOFTWARE\\Wow6432Node\\CGAPSW\\DMP-Assist30\\Paths";
			directory = registryManipulator.getKeyValue(registryPath, "InstallDir");
			Logger.getInstance().debug(this, "Found the registry node: " + registryPath);
		}
		if(directory == null) {
			Logger.getInstance().error(this, "Could not find any registry node");
		}
		if (directory == null) {
			return false;
		}
		installDir = new File(directory);
		return true;
	}
	
	/**
	 * This writes under HKEY_LOCAL_MACHINE at the registry path found during construction.
	 */
	void writeToDmpRegistryPath(String valueName, String value) {
		registryManipulator.writeStringValue(RegistryReader.HKEY_LOCAL_MACHINE, registryPath, valueName, value);
	}
	
	/**
	 * Read all directories with a valid dmp4 installation
	 */	
	private boolean readPracticeDirectories() {
		Dmp4ConfigParser parser = new Dmp4ConfigParser();
		File configFile = new File(installDir.getAbsolutePath() + File.separator + "Configdmp.txt");
		if(parser.parseConfigFile(configFile)) {
			// practiceNames keeps every parsed name, but only names with a DMPConvert folder reach
			// practiceDirectories. The two collections can therefore differ in size.
			practiceNames = parser.practiceDirectoryCollection;
			for(String name : parser.getPracticeNames()) {
				File dmpConvert = new File(installDir.getAbsolutePath() 
										   + File.separator + name 
										   + File.separator
										   + File.separator  + "DMPConvert");
				
				if(dmpConvert.exists()) {
					// The stored directory is the practice folder itself, not its DMPConvert
					// subfolder.
					File f = new File(installDir.getAbsolutePath() + File.separator + name + File.separator);
					practiceDirectories.add(f);
				}
				else {
					Logger.getInstance().warn(this, "Could not find a DMPConvert folder for: " + name);
				}
				
			}
		}
		else {
			// This returns false only if the config file is unreadable or yields no names.
			// Practices lacking DMPConvert only produce a warning.
			return false;
		}
		return true;
	}
	
	/**
	 * Get the installation directory of the dmp4<br>
	 * e.g. "C:\DMP-Assist30"
	 * @return The (probably) correct installation directory of the dmp4
	 */
	public File getInstallDir() {
		return installDir;
	}
	
	/**
	 * Get the addon dir<br>
	 * e.g. "C:\DMP-Assist30\addon"
	 * @return The addon dir of the dmp4 derived from {@link Dmp4Locator#getInstallDir()}
	 */
	public String getAddonDir() {
		String installPath = installDir.getAbsolutePath();
		// A drive root such as "C:\" already ends with a separator and gives "C:\addon".
		// "C:\DMP-Assist30" gives "C:\DMP-Assist30\addon".
		if(installPath.endsWith("\\")) {
			return installPath + "addon";
		}
		return installPath + File.separator + "addon";
	}
	
	/**
	 * Get the path of the property XML<br>
	 * e.g. <code>C:\\DMP-Assist30\\property.xml</code>
	 * @return The path to the property xml
	 */
	public String getPropertyXML() {
		return installDir.getAbsolutePath() + File.separator + "property.xml";
	}
	
	/**
	 * Get all directories with a valid dmp installation<br>
	 * <b>IMPORTANT:</b> This only returns "practice" directories<br>
	 * e.g. "C:\DMP-Assist30\Practice"
	 * @return Collection of found dmp directories
	 */
	public Collection<File> getPracticeDirectories() {
		return this.practiceDirectories;
	}
	
	/**
	 * Get the names of all found practices<br>
	 * e.g. Practice<br>
	 * <b>Note:</b> this is the same order as {@link #getPracticeDirectories()} therefore a simple loop can be used
	 * to iterate over both collections 
	 * @return Collection of practice names founds
	 */
	public Collection<String> getPracticeNames() {
		return practiceNames;
	}

	/**
	 * Check whether a (probably) valid dmp4 installation was found<br>
	 * For a better check use {@link Dmp4Locator#getPracticeDirectories()} or {@link Dmp4Locator#getPracticeNames()}
	 * @return <code>true</code> if a valid directory was found, <code>false</code> otherwise
	 */
	public boolean isDmp4Installed() {
		// Counting as installed requires at least one practice that has a DMPConvert folder.
		if(installDir == null || practiceDirectories.isEmpty()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Main for testing 
	 */
	public static void main(String[] args) {
		new Dmp4Locator();
	}
}
