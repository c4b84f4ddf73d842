/*
 * DerbyService.main runs on its own thread while the test polls until the port answers and last
 * year's Q4 view returns a row. stop() is then called from the test thread; the service thread
 * must end within 10 seconds and the port must stop answering.
 */
package com.cg.cgsw.addon.db.listener;

import static com.cg.cgsw.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cg.cgsw.addon.db.gui.DerbyListenerLauncher;
import com.cg.cgsw.utilities.date.SystemDate;

import java.nio.file.Path;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

/** The standalone service: main as a service wrapper starts it, stop() from another thread. */
class DerbyServiceTest {

    @Test
    void mainServesAndCreatesTheViewsAndStopEndsIt() throws Exception {
        int port = freePort(24000);
        Path practice = practice("it-service", port, true);
        // Set before the service thread starts, so the service reads this practice's property
        // file.
        DerbyListenerLauncher.PROPERTY_PATH = practice.resolve("property.xml").toString();
        Thread service = new Thread(() -> DerbyService.main(new String[0]));
        service.start();

        waitFor("the server", () -> answers(port));
        try (Connection connection = connect(port, practice)) {
            String lastView = "ADDON_CORE.\"" + (SystemDate.getYear() - 1) + "_Q4\"";
            waitFor("the views", () -> {
                try {
                    // next() is true only when the view has at least one row; an exception while
                    // it is missing counts as not ready.
                    return connection.createStatement().executeQuery("SELECT * FROM " + lastView).next();
                } catch (Exception e) {
                    return false;
                }
            });
        }

        DerbyService.stop();
        service.join(10000);
        assertFalse(service.isAlive());
        assertFalse(answers(port));
    }
}
