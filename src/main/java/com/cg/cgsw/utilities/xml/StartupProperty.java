/*
 * Builds a DOM with a property root holding four text children and serialises it, indented, to the
 * given file path. Any failure is logged instead of thrown.
 */
package com.cg.cgsw.utilities.xml;

import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes property.xml in the form PropertyParser reads: one property element holding server,
 * path, port and adminPort.
 */
public class StartupProperty {

    /**
     * Ports are written as decimal text. For example, port 15270 and adminPort 15271 give
     * <port>15270</port> and <adminPort>15271</adminPort>.
     */
    public void generatePropertyXml(String server, String path, int port, int adminPort, String file) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element property = document.createElement("property");
            // The root has to be attached to the document first; the children then follow in the
            // order server, path, port, adminPort.
            document.appendChild(property);
            appendElement(document, property, "server", server);
            appendElement(document, property, "path", path);
            appendElement(document, property, "port", String.valueOf(port));
            appendElement(document, property, "adminPort", String.valueOf(adminPort));

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // An existing file at that path is replaced.
            transformer.transform(new DOMSource(document), new StreamResult(new File(file)));
        } catch (Exception e) {
            Logger.getInstance().error(this, "Could not write " + file, e);
        }
    }

    /**
     * Creates the element in the same document, sets its text and appends it as the parent's last
     * child.
     */
    private void appendElement(Document document, Element parent, String name, String value) {
        Element element = document.createElement(name);
        element.setTextContent(value);
        parent.appendChild(element);
    }
}
