/*
 * Stand-in for the host system's connector library (not served by any registry); see README.
 */
package com.compugroup.docportal.jdpconnect;

/** The return codes of the host's calls. */
public class DpReturnCode {
    public static final int OK = 0;
    public static final int NOT_INITIALIZED = -1;
    public static final int UNKNOWN_TARGET = -2;
    public static final int UNKNOWN_CALL = -3;
    public static final int NO_PARAMETER = -4;
    public static final int INVALID_PATH = -5;
}
