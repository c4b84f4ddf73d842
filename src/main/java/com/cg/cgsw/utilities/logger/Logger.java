package com.cg.cgsw.utilities.logger;

import java.io.PrintStream;

/**
 * Writes one line per call to System.out: level, source and text, followed by the stack trace of
 * a given Throwable. System.out is read on every call, so the tray's console shows the output.
 */
public final class Logger {

    private static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void error(Object source, String text) {
        log("ERROR", source, text, null);
    }

    public void error(Object source, String text, Throwable throwable) {
        log("ERROR", source, text, throwable);
    }

    public void warn(Object source, String text) {
        log("WARN", source, text, null);
    }

    public void info(Object source, String text) {
        log("INFO", source, text, null);
    }

    public void debug(Object source, String text) {
        log("DEBUG", source, text, null);
    }

    public void debug(Object source, String text, Throwable throwable) {
        log("DEBUG", source, text, throwable);
    }

    public void debug(Object source, Throwable throwable) {
        log("DEBUG", source, String.valueOf(throwable), throwable);
    }

    /** The source may be an object, a Class, a String or null. */
    private void log(String level, Object source, String text, Throwable throwable) {
        String name;
        if (source == null) {
            name = "-";
        } else if (source instanceof Class<?> sourceClass) {
            name = sourceClass.getName();
        } else if (source instanceof String sourceName) {
            name = sourceName;
        } else {
            name = source.getClass().getName();
        }
        PrintStream out = System.out;
        synchronized (out) {
            out.println(level + " [" + name + "] " + text);
            if (throwable != null) {
                throwable.printStackTrace(out);
            }
        }
    }
}
