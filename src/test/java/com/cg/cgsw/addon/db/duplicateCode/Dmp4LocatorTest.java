/*
 * Exercises the install locator against registry values written with RegistryReader. Before each
 * test, the file named by the REG_FILE environment variable is deleted, and an install folder with
 * two practices and a Configdmp.txt is created. The tests cover the main key, the Wow6432Node
 * fallback, and the exception when neither key holds InstallDir.
 */
package com.cg.cgsw.addon.db.duplicateCode;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The install locator against the registry stand-in stubs/reg (PATH and REG_FILE come from the build). */
class Dmp4LocatorTest {

    /**
     * Same value as RegistryReader's constant, which selects HKLM there.
     */
    static final int HKEY_LOCAL_MACHINE = 0x80000002;
    static final String KEY = "SOFTWARE\\CGAPSW\\DMP-Assist30\\Paths";
    static final String WOW_KEY = "SOFTWARE\\Wow6432Node\\CGAPSW\\DMP-Assist30\\Paths";

    Path install = Path.of("target", "it-install").toAbsolutePath();

    @BeforeEach
    void emptyRegistryAndInstallFolder() throws Exception {
        // Deleting this file before each test is what starts every test with no InstallDir value.
        Files.deleteIfExists(Path.of(System.getenv("REG_FILE")));
        Files.createDirectories(install.resolve("PraxisA/DMPConvert"));
        Files.createDirectories(install.resolve("PraxisB"));
        // The third line has no "=", and the test expects only PraxisA and PraxisB as practice
        // names.
        Files.writeString(install.resolve("Configdmp.txt"), "PraxisA=a\nPraxisB=b\nno separator\n");
    }

    @Test
    void findsTheInstallFolderItsPracticesAndPaths() {
        new RegistryReader().writeStringValue(HKEY_LOCAL_MACHINE, KEY, "InstallDir", install.toString());
        Dmp4Locator locator = new Dmp4Locator();
        assertEquals(install.toFile(), locator.getInstallDir());
        assertEquals(List.of("PraxisA", "PraxisB"), List.copyOf(locator.getPracticeNames()));
        // The expected list holds only PraxisA, the practice whose folder has a DMPConvert
        // subfolder.
        assertEquals(List.of(install.resolve("PraxisA").toFile()), List.copyOf(locator.getPracticeDirectories()));
        assertTrue(locator.isDmp4Installed());
        assertEquals(install + File.separator + "addon", locator.getAddonDir());
        assertEquals(install + File.separator + "property.xml", locator.getPropertyXML());
    }

    @Test
    void fallsBackToTheWow6432NodeKey() {
        new RegistryReader().writeStringValue(HKEY_LOCAL_MACHINE, WOW_KEY, "InstallDir", install.toString());
        // Confirms the value exists only under the Wow6432Node key, so the locator must have
        // fallen back to it.
        assertNull(new RegistryReader().getKeyValue(KEY, "InstallDir"));
        assertEquals(install.toFile(), new Dmp4Locator().getInstallDir());
    }

    @Test
    void withoutTheRegistryValueItThrows() {
        // No InstallDir is written here, so the constructor itself is expected to throw.
        assertThrows(IllegalStateException.class, Dmp4Locator::new);
    }
}
