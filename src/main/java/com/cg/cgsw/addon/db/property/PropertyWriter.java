/*
 * Writes a Property back to the XML file it was read from, through StartupProperty. A Property
 * with no recorded source file is skipped and nothing is written.
 */
package com.cg.cgsw.addon.db.property;

import com.cg.cgsw.addon.db.listener.entities.Property;
import com.cg.cgsw.utilities.xml.StartupProperty;

public class PropertyWriter {

	public static void writePropertyXML(Property property) {
		StartupProperty startupProperty = new StartupProperty();
		if (property.getPropertyFile() != null) {
			startupProperty.generatePropertyXml(property.getServer(), property.getPath(), property.getPort(), property.getAdminPort(),
					property.getPropertyFile().getAbsolutePath());
		}
	}

}
