/*
 * Stand-in for the host system's connector library (not served by any registry); see README.
 */
package com.compugroup.docportal.jdpconnect;

/** The connector could not reach the host. */
public class ConnectorException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConnectorException(String message) {
        super(message);
    }
}
