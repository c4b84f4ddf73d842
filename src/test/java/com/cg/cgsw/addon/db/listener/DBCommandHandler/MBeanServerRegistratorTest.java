/*
 * Checks how MBeanServerRegistrator.getAdminPort picks and saves the admin port, using a
 * property.xml written to target/it-adminport with the database and admin ports equal. The first
 * call must move the admin port to port + 1 and write it back to the file; with port + 1 then held
 * by a ServerSocket, a higher port must be chosen and saved as well.
 */
package com.cg.cgsw.addon.db.listener.DBCommandHandler;

import static com.cg.cgsw.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cg.cgsw.addon.db.gui.DerbyListenerLauncher;
import com.cg.cgsw.addon.db.property.PropertyParser;
import com.cg.cgsw.utilities.xml.StartupProperty;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class MBeanServerRegistratorTest {

    @Test
    void anAdminPortEqualToTheDatabasePortMovesUpABusyOneIsReplacedAndBothAreSaved() throws Exception {
        Path dir = Files.createDirectories(Path.of("target", "it-adminport"));
        // PROPERTY_PATH is static, so this stays set for any later test in the same JVM.
        DerbyListenerLauncher.PROPERTY_PATH = dir.resolve("property.xml").toString();
        int port = freePort(26000);
        new StartupProperty().generatePropertyXml("localhost", "db", port, port, DerbyListenerLauncher.PROPERTY_PATH);
        assertEquals(port + 1, MBeanServerRegistrator.getAdminPort());
        assertEquals(port + 1, new PropertyParser().getDatabaseProperty(DerbyListenerLauncher.PROPERTY_PATH).getAdminPort());

        // The socket holds port + 1 busy only for the check inside the try block.
        try (ServerSocket busy = new ServerSocket(port + 1)) {
            int adminPort = MBeanServerRegistrator.getAdminPort();
            assertTrue(adminPort > port + 1);
            assertEquals(adminPort, new PropertyParser().getDatabaseProperty(DerbyListenerLauncher.PROPERTY_PATH).getAdminPort());
        }
    }
}
