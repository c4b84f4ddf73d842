/*
 * Runs the settings dialog's own main with no property.xml, next to an install folder registered
 * under InstallDir, and checks the values it generates. Expected are the addon folder under the
 * install folder, this machine's host name without dots, and the first free port from Derby's
 * default. The Details box must also say that the data were read automatically.
 */
package com.cg.cgsw.addon.db.gui;

import static com.cg.cgsw.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cg.cgsw.addon.db.duplicateCode.RegistryReader;
import com.cg.cgsw.utilities.port.PortChecker;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The settings dialog's own main, with no property.xml: settings generated from this machine. */
class GeneratedSettingsTest {

    @Test
    void generatesPathServerAndPortAndSaysSo() throws Exception {
        Path install = Files.createDirectories(Path.of("target", "it-generated").toAbsolutePath());
        Files.writeString(install.resolve("Configdmp.txt"), "Praxis=x\n");
        new RegistryReader().writeStringValue(0x80000002, "SOFTWARE\\CGAPSW\\DMP-Assist30\\Paths", "InstallDir",
                install.toString());
        DerbyListenerLauncher.PROPERTY_PATH = install.resolve("property.xml").toString();
        // Taken before the dialog opens, so the dialog's own port search should arrive at the same
        // free port.
        int expectedPort = PortChecker.getAvailablePort();

        // Started on another thread so that this one stays free to poll with window until the
        // dialog shows.
        new Thread(() -> SettingsDialogController.main(new String[0])).start();
        SettingsDialog dialog = window(SettingsDialog.class, "Datenbank Einstellungen");
        assertEquals(install + File.separator + "addon", dialog.getTxtPath().getText());
        assertEquals(InetAddress.getLocalHost().getHostName().replace(".", ""), dialog.getTxtServer().getText());
        assertEquals(expectedPort, dialog.getIntPort().getValue());
        String details = SettingsDialogTest.details(dialog);
        assertTrue(details.contains("Daten automatisch ausgelesen"), details);
        dialog.dispose();
    }
}
