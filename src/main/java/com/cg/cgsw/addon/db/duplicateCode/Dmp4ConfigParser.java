package com.cg.cgsw.addon.db.duplicateCode;

import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * This class is a parser for the Configdmp.txt that holds the practice names<br>
 *
 */
public class Dmp4ConfigParser {
	
	/**
	 * Names accumulate across calls, so parsing twice adds duplicates. Dmp4Locator reads this
	 * field directly.
	 */
	Collection<String> practiceDirectoryCollection = new ArrayList<String>();
	
	/**
	 * Parse the config file line by line<br>
	 * The file should have the format:<br>
	 * <code>practiceName=helper</code><br>
	 * @param configFile The configdmp.txt file
	 * @return <code>true</code> on success, <code>false</code> otherwise
	 */
	public boolean parseConfigFile(File configFile) {
		try {
			List<String> lines = FileUtils.readLines(configFile);
			//index for the end of the practiceName
			int index = -1;
			for (String line : lines) {
				//get the position of the separator
				index = line.indexOf("=");
				if(index != -1) {
					// Only the text before the first "=" is kept. "Practice=helper" gives
					// "Practice", and "=x" gives an empty name.
					practiceDirectoryCollection.add(line.substring(0, index ));
				}
				else {
					Logger.getInstance().warn(this, "Could not parse line: " + line);
				}
			}
		} catch (IOException e) {
			Logger.getInstance().error(this, "Could not read the file: " + configFile.getAbsolutePath());
			return false;
		}
		// Success needs at least one name, so a readable file with no "=" lines returns false.
		if(practiceDirectoryCollection.isEmpty()) {
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * Get the parsed practice names<br>
	 * This should be called <b>after</b> {@link Dmp4ConfigParser#parseConfigFile(File)} has been called
	 * @return Collection of practice names found in the config file
	 */
	public Collection<String> getPracticeNames() {
		return practiceDirectoryCollection;
	}
}
