/*
 * Ends the JVM with the given status code through System.exit.
 */
package com.cg.cgsw.utilities.system;

/**
 * Ends the process.
 */
public final class SystemExitHandler {

    private SystemExitHandler() {
    }

    public static void exit(int code) {
        System.exit(code);
    }
}
