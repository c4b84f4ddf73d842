package com.cg.cgsw.utilities.exception;

import com.cg.cgsw.utilities.logger.Logger;

/**
 * Turns an exception into the message shown to the user.
 */
public final class ClientException {

    private ClientException() {
    }

    public static String ExceptionNotification(Exception e) {
        Logger.getInstance().error(ClientException.class, e.getMessage(), e);
        return "Ein Fehler ist aufgetreten:\n" + e;
    }
}
