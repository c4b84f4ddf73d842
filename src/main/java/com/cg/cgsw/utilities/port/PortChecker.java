package com.cg.cgsw.utilities.port;

import java.io.IOException;
import java.net.ServerSocket;

import org.apache.derby.drda.NetworkServerControl;

/**
 * Finds ports that a server socket can bind.
 */
public final class PortChecker {

    private PortChecker() {
    }

    public static boolean isPortAvailable(int port) {
        try (ServerSocket socket = new ServerSocket(port)) {
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    /** Derby's 1527 when it is free, else the next free port above it. */
    public static int getAvailablePort() {
        return getAvailablePort(NetworkServerControl.DEFAULT_PORTNUMBER, -1);
    }

    /** The first free port from {@code from} upward that is not {@code excluded}. */
    public static int getAvailablePort(int from, int excluded) {
        int port = from;
        while (port == excluded || !isPortAvailable(port)) {
            port++;
        }
        return port;
    }
}
