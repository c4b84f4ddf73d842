/*
 * Checks three things: /v names the folder of property.xml, an unknown switch yields an empty map,
 * and the launcher then reads its port from that folder's file.
 */
package com.cg.cgsw.addon.db.CommandLineParser;

import static org.junit.jupiter.api.Assertions.*;

import com.cg.cgsw.addon.db.gui.DerbyListenerLauncher;

import java.io.File;

import org.junit.jupiter.api.Test;

class CommandLinePaserTest {

    @Test
    void theVParameterNamesThePropertyFolder() {
        assertEquals("stubs", CommandLinePaser.parseArguments(new String[] { "/v", "stubs" })
                .get(ListenerParameter.PROPERTY_DIRECTORY));
        assertTrue(CommandLinePaser.parseArguments(new String[] { "-x" }).isEmpty());

        DerbyListenerLauncher.setParameters(new String[] { "/v", "stubs" });
        // The test expects port 15270 from the property.xml in stubs.
        assertEquals(15270, DerbyListenerLauncher.readProperty().getPort());
        assertEquals("stubs" + File.separator + "property.xml", DerbyListenerLauncher.PROPERTY_PATH);
    }
}
