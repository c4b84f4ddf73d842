/*
 * Holds the four settings of the property file and the File they came from in plain mutable
 * fields. Nothing is validated, so the ports start at 0 and the other fields at null until they
 * are set.
 */
package com.cg.cgsw.addon.db.listener.entities;

import java.io.File;

/**
 * The settings of property.xml: server, database path, port and admin port, and the file they
 * were read from.
 */
public class Property {
    private String server;
    private String path;
    private int port;
    /**
     * Stored apart from port; the generated property files in the tests set it to port + 1.
     */
    private int adminPort;
    private File propertyFile;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getAdminPort() {
        return adminPort;
    }

    public void setAdminPort(int adminPort) {
        this.adminPort = adminPort;
    }

    public File getPropertyFile() {
        return propertyFile;
    }

    public void setPropertyFile(File propertyFile) {
        this.propertyFile = propertyFile;
    }
}
