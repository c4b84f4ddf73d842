/*
 * Reads the database property XML file into a Property object. Before parsing, the builder is set
 * up for secure processing with no external DTD or schema access. Each property element fills
 * server, path, port and admin port, so with several such elements the last one wins. A missing
 * file raises IOException, while XML parse errors are only logged and the Property is returned
 * unfilled.
 */
package com.cg.cgsw.addon.db.property;

import com.cg.cgsw.addon.db.gui.ErrorMessages;
import com.cg.cgsw.addon.db.listener.entities.Property;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.derby.drda.NetworkServerControl;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PropertyParser {

	/**
	 * Reads the property file from the given Path.
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public Property getDatabaseProperty(String path) throws IOException {
		File propertyFile = new File(path);
		return getDatabaseProperty(propertyFile);
	}

	/**
	 * Reads the property file.
	 * 
	 * @param propertyFile
	 * @return A Property Object
	 * @throws IOException
	 */
	public Property getDatabaseProperty(File propertyFile) throws IOException {
		// Created before parsing, so a file without any property element, or one that fails to
		// parse, still returns a fresh Property.
		Property property = new Property();
		if (propertyFile.exists()) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// restrict access to external DTDs and schemas to prevent XXE attacks
			dbf.setExpandEntityReferences(false);
			dbf.setNamespaceAware(false);
			try {
				// If this feature is unsupported, the error is logged and parsing goes ahead
				// anyway.
				dbf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
			} catch (ParserConfigurationException e) {
				Logger.getInstance().error(this, "Error while hardening DocumentBuilder", e);
			}
			// An empty value allows no protocol, so any reference to an external DTD or schema
			// makes the parse fail.
			dbf.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
			dbf.setAttribute("http://javax.xml.XMLConstants/property/accessExternalSchema", "");

			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document d = db.parse(propertyFile);

				NodeList nodeList = d.getElementsByTagName("property");
				for (int i = 0; i < nodeList.getLength(); i++) {
					Element element = (Element) nodeList.item(i);

					NodeList serverNode = element.getElementsByTagName("server");
					// Unlike port and adminPort, server and path are required: a missing tag
					// leaves item(0) null, and the resulting NullPointerException is not caught
					// here.
					Element line = (Element) serverNode.item(0);
					property.setServer(getCharacterDataFromElement(line));

					NodeList pathNode = element.getElementsByTagName("path");
					line = (Element) pathNode.item(0);
					property.setPath(getCharacterDataFromElement(line));
					setPortFromProperty(element, property);
					setAdminPortFromProperty(element, property);

					// Records the source file so PropertyWriter can later write back to the same
					// path.
					property.setPropertyFile(propertyFile);
				}
			} catch (ParserConfigurationException | SAXException e) {
				Logger.getInstance().error(this, e.getMessage(), e);
			}
			return property;
		}

		throw new IOException(ErrorMessages.PROPERTY_NOT_FOUND.getMessage() + propertyFile.getAbsolutePath());
	}

	private void setPortFromProperty(Element element, Property property) {
		try {
			NodeList portNode = element.getElementsByTagName("port");
			Element line = (Element) portNode.item(0);
			property.setPort(getPortNumber(getCharacterDataFromElement(line)));
		} catch (NullPointerException e) {
			Logger.getInstance().debug(this, "Could not find the port in the property.xml so take: " + property.getPort());
		}
	}

	private void setAdminPortFromProperty(Element element, Property property) {
		try {
			NodeList portNode = element.getElementsByTagName("adminPort");
			Element line = (Element) portNode.item(0);
			property.setAdminPort(getPortNumber(getCharacterDataFromElement(line)));
		} catch (NullPointerException e) {
			Logger.getInstance().debug(this, "Could not find the port in the property.xml so take: " + property.getAdminPort());
		}
	}

	/**
	 * Returns the first child's text, or "?" when the element is empty or starts with a nested
	 * element. For a port, "?" then fails to parse and becomes the default port.
	 */
	private String getCharacterDataFromElement(Element e) {
		Node child = e.getFirstChild();
		if (child instanceof CharacterData cd) {
			return cd.getData();
		}
		return "?";
	}

	private int getPortNumber(String portString) {
		// Seeded with Derby's network server default, so text such as "15x7" logs the
		// NumberFormatException and returns 1527.
		int port = NetworkServerControl.DEFAULT_PORTNUMBER;
		try {
			port = Integer.parseInt(portString);
		} catch (NumberFormatException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		}
		return port;
	}
}
