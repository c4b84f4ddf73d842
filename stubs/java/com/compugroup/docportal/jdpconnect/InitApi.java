/*
 * Stand-in for the host system's connector library (not served by any registry); see README.
 */
package com.compugroup.docportal.jdpconnect;

import java.io.File;

/** Connects a plug-in to the host and disconnects it. */
public class InitApi {
    private final Host host;
    private boolean initialized;

    InitApi(Host host) {
        this.host = host;
    }

    /** path: the connector's folder; null when the plug-in runs without one. */
    public int init(String path) throws ConnectorException {
        if (!host.isRunning()) {
            throw new ConnectorException("No host is running");
        }
        if (path == null) {
            return DpReturnCode.NO_PARAMETER;
        }
        if (!new File(path).isDirectory()) {
            return DpReturnCode.INVALID_PATH;
        }
        initialized = true;
        return DpReturnCode.OK;
    }

    public int hostShutdown() {
        if (!initialized) {
            return DpReturnCode.NOT_INITIALIZED;
        }
        initialized = false;
        return DpReturnCode.OK;
    }

    boolean isInitialized() {
        return initialized;
    }
}
