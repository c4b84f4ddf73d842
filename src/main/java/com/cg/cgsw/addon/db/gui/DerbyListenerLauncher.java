/*
 * Starts the listener: main stores the arguments, shows the tray icon and reads the property file.
 * It then checks for and starts the Derby service, and finally registers the MBean server with the
 * tray controller. The property path defaults to property.xml in the parent of the working
 * directory. A PROPERTY_DIRECTORY option replaces that path, and readProperty re-evaluates the
 * option on each call.
 */
package com.cg.cgsw.addon.db.gui;

import com.cg.cgsw.addon.db.CommandLineParser.CommandLinePaser;
import com.cg.cgsw.addon.db.CommandLineParser.ListenerParameter;
import com.cg.cgsw.addon.db.listener.DBCommandHandler.MBeanServerRegistrator;
import com.cg.cgsw.addon.db.listener.entities.Property;
import com.cg.cgsw.addon.db.property.PropertyParser;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class DerbyListenerLauncher {

    /**
     * Mutable so processParameters can replace it; readProperty always reads from its current
     * value.
     */
    public static String PROPERTY_PATH = System.getProperty("user.dir") + File.separator + ".." + File.separator
            + "property.xml";

    private static String[] parameters;

    /** main method: for loading and starting the DMP-Derby-Listener System Tray Icon. */
    public static void main(String[] args) {
        parameters = args;
        TrayIconController trayIconController = new TrayIconController();
        trayIconController.loadTrayIcon();
        Property property = readProperty();
        trayIconController.checkServiceAlreadyRunning(property);
        trayIconController.startDerbyService(property);
        MBeanServerRegistrator.registerMBeanServer(trayIconController);
    }

    /** read database properties */
    public static Property readProperty() {
        processParameters();
        PropertyParser propertyParser = new PropertyParser();
        try {
            return propertyParser.getDatabaseProperty(PROPERTY_PATH);
        } catch (IOException exception) {
            Logger.getInstance().error(
                    DerbyListenerLauncher.class.getName(),
                    exception.getMessage() + "\n\n");
        }
        // Returns null when the file cannot be read, and main passes that null on to the tray
        // controller.
        return null;
    }

    private static void processParameters() {
        // Needs parameters to be set first by main or setParameters.
        if (parameters.length > 0) {
            HashMap<ListenerParameter, String> parameterMap = CommandLinePaser.parseArguments(parameters);
            String propertyDirectory = parameterMap.get(ListenerParameter.PROPERTY_DIRECTORY);
            if (propertyDirectory != null && !propertyDirectory.isEmpty()) {
                PROPERTY_PATH = propertyDirectory;
                // Example with File.separator as "\": "C:\conf" becomes "C:\conf\property.xml",
                // while "C:\conf\" only gets the file name appended.
                String lastChar = String.valueOf(propertyDirectory.charAt(propertyDirectory.length() - 1));
                if (!lastChar.equals(File.separator)) {
                    PROPERTY_PATH = PROPERTY_PATH + File.separator;
                }
                PROPERTY_PATH = PROPERTY_PATH + "property.xml";
            }

        }
    }

    public static void setParameters(final String[] parameters) {
        // Null becomes an empty array, so processParameters sees no options.
        if (parameters == null) {
            DerbyListenerLauncher.parameters = new String[0];
        } else {
            DerbyListenerLauncher.parameters = parameters;
        }
    }
}
