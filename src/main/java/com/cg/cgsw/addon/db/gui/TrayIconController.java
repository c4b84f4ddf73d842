/*
 * Drives the tray application. It takes menu commands from TrayIconView, starts and stops the
 * database listener, and keeps the tray icon and menu labels in step with the listener's state.
 * loadTrayIcon must run before any start or stop, because those paths dereference view.
 * derbyService is created on the first start or restart and must exist before
 * isDerbyServerInitialized is called. A start hands a ViewCreationTimer to a new thread, and a
 * stop tells that timer to stop. The listener calls back for connected databases, the settings
 * dialog calls back to restart, and at launch a JMX lookup can end a second instance.
 */
package com.cg.cgsw.addon.db.gui;

import com.cg.cgsw.addon.db.listener.DBCommandHandler.MBeanServerRegistrator;
import com.cg.cgsw.addon.db.listener.DerbyListener;
import com.cg.cgsw.addon.db.listener.ViewCreationTimer;
import com.cg.cgsw.addon.db.listener.entities.Property;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.system.SystemExitHandler;

import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.BindException;
import java.net.ConnectException;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.swing.JOptionPane;

import org.apache.commons.io.IOUtils;

public class TrayIconController implements ActionListener, IDatabaseConnectionNotification,
        IServerDialogCallback {

    public static final String START_STOP = "START_STOP";
    public static final String BACKUP = "BACKUP";
    public static final String QUIT = "QUIT";
    public static final String CONSOLE = "CONSOLE";
    public static final String SETTINGS = "SETTINGS";

    /**
     * Set when a start fails, so that updateStatus keeps the ERROR icon instead of switching to
     * STOPPED. It is cleared once the settings dialog closes.
     */
    private boolean errorOccouredAtStartup = false;
    private TrayIconView view;
    private DerbyListener derbyService;
    private CustomConsole customConsole = new CustomConsole();

    private ViewCreationTimer viewCreationTimer;

    public void loadTrayIcon() {
        view = new TrayIconView(this);
    }

    /**
     * A null property is reported only when a view exists; otherwise the call returns silently.
     * The order is: create the listener, disable the menu with a progress label, start, then
     * launch the timer thread. The finally block re-enables the menu even after a failure, and
     * picks the label from the server state.
     */
    public void startDerbyService(Property property) {
        if (property == null) {
            if (view != null) {
                Logger.getInstance().error(this, "Property file could not be found");
                view.reportError(ErrorMessages.DB_ERROR_CHECK_SETTINGS);
            }
            return;
        }
        try {

            initializeListener(property);
            updateStatus(false, "Datenbank wird gestartet");
            derbyService.start();
            viewCreationTimer = new ViewCreationTimer(property, view);
            Thread t = new Thread(viewCreationTimer);
            t.start();
        } catch (BindException e) {
            // BindException is caught separately so the port can be logged. Both failure paths set
            // the startup-error flag before reporting.
            Logger.getInstance().error(this, "Port already in use: " + property.getPort(), e);
            errorOccouredAtStartup = true;
            view.reportError(ErrorMessages.DB_ERROR_CHECK_SETTINGS);
        } catch (Exception e) {
            errorOccouredAtStartup = true;
            showExceptionAndSetStatus(e);
        } finally {
            updateStatus(true, null);
        }
    }

    // Asks the JMX server on the admin port whether another instance has registered the service MBean.
    private boolean isServiceAlreadyRunning(Property property) {
        boolean serviceRunning = false;
        if (property != null) {
            JMXConnector jmxc = null;
            int adminPort = property.getAdminPort();
            try {
                // An admin port of 0 skips the lookup, so the method returns false.
                if (adminPort != 0) {
                    final JMXServiceURL url = new JMXServiceURL(
                            "service:jmx:rmi:///jndi/rmi://:" + adminPort + "/jmxrmi");
                    jmxc = JMXConnectorFactory.connect(url);
                    final MBeanServerConnection mbsc = jmxc.getMBeanServerConnection();
                    final boolean mbeanRegistered = mbsc.isRegistered(new ObjectName(
                            MBeanServerRegistrator.derbyServiceObjectName));
                    if (mbeanRegistered) {
                        serviceRunning = true;
                    }
                }
            } catch (Exception e) {
                serviceRunning = false;
            } finally {
                // jmxc is still null when the port is 0 or the connect fails; closeQuietly accepts
                // null.
                IOUtils.closeQuietly(jmxc);
            }
        }
        return serviceRunning;
    }

    private void initializeListener(Property property) {
        derbyService = new DerbyListener(property);
        derbyService.setCallBack(this);
    }

    private void doBackup() {

    }

    /**
     * The dialog is modal, so setVisible blocks until it closes. The settings item stays disabled
     * meanwhile, so the tray menu cannot open a second dialog. testSettings runs before the dialog
     * appears.
     */
    private void showSettings() {
        SettingsDialogController serverDialogController = new SettingsDialogController(
                DerbyListenerLauncher.readProperty());
        serverDialogController.setCallback(this);
        final SettingsDialog serverDialog = serverDialogController.createView();
        serverDialogController.testSettings();
        view.getSettings_menueItem().setEnabled(false);

        serverDialog.pack();
        serverDialog.setLocationRelativeTo(null);
        serverDialog.setModal(true);
        serverDialog.setVisible(true);

        // After the dialog closes, the error flag is reset so later status updates may show
        // STOPPED again.
        this.errorOccouredAtStartup = false;
        view.getSettings_menueItem().setEnabled(true);
    }

    @Override
    public void restartDBService() {
        if (derbyService == null) {
            initializeListener(DerbyListenerLauncher.readProperty());
        }
        if (isDerbyServerInitialized()) {
            startStopService(true);
        }
        startStopService(true);
        MBeanServerRegistrator.unregisterMBeanServer();
        MBeanServerRegistrator.registerMBeanServer(this);

    }

    private void toggleConsole() {
        if (customConsole.isVisible()) {
            customConsole.setVisible(false);
        } else {
            customConsole.setVisible(true);
        }
    }

    public void quitListener(boolean askForShutdownWhenConnectionsOpen) {
        if (derbyService == null) {
            SystemExitHandler.exit(0);
        }
        if (isDerbyServerInitialized()) {
            if (stopDerbyService(askForShutdownWhenConnectionsOpen)) {
                SystemExitHandler.exit(0);
            }
            view.reportError(ErrorMessages.DB_STILL_ACTIV);
        } else {
            SystemExitHandler.exit(0);
        }
    }

    /**
     * ThreadDeath is rethrown so that thread termination is not swallowed. Every other Throwable
     * is logged at debug level and shown as a tray error balloon.
     */
    private void startStopService(boolean askForShutdownWhenConnectionsOpen) {
        try {
            if (isDerbyServerInitialized()) {
                if (stopDerbyService(askForShutdownWhenConnectionsOpen)) {
                    view.setStatus(TrayStatus.STOPPED);
                }
            } else {
                startDerbyService(DerbyListenerLauncher.readProperty());
            }
        } catch (ThreadDeath d) {
            throw d;
        } catch (Throwable exn) {
            Logger.getInstance().debug(this, exn);
            view.reportError(exn.toString());
        }
    }

    /**
     * The start/stop item is null when no tray icon was installed, so nothing is updated in that
     * case. A non-null message is used as a progress label. A null message picks the label from
     * the server state. A running server shows LOADING; STARTED is set later, when the first
     * connection is notified.
     */
    private void updateStatus(boolean enabled, String message) {
        if (view.getStartStopItem() != null) {
            if (message != null) {
                view.getStartStopItem().setLabel(message);
            }
            view.getStartStopItem().setEnabled(enabled);
            view.getQuitItem().setEnabled(enabled);
            if (!isDerbyServerInitialized()) {
                if (message == null) {
                    view.getStartStopItem().setLabel("Datenbank starten");
                }
                if (!errorOccouredAtStartup) {
                    view.setStatus(TrayStatus.STOPPED);
                }
            } else {
                if (message == null) {
                    view.getStartStopItem().setLabel("Datenbank beenden");
                }
                view.setStatus(TrayStatus.LOADING);
            }
        }
    }

    /**
     * Requires derbyService to have been created by initializeListener.
     */
    public boolean isDerbyServerInitialized() {
        return derbyService.isServerInitialized();
    }

    /**
     * Returns false only when the user cancels the confirmation. The finally block restores the
     * menu even on that early return.
     */
    private boolean stopDerbyService(boolean askForShutdownWhenConnectionsOpen) {
        try {
            Logger.getInstance().debug(this, "Shutting down derby service");
            updateStatus(false, "Datenbank wird angehalten");
            try {
                int activeConnectionCount = this.derbyService.getActiveConnectionCount();
                // The user is asked only when connections are open and the caller allows it. If
                // reading the count fails, it is logged and shutdown continues without asking.
                if ((activeConnectionCount > 0) && askForShutdownWhenConnectionsOpen) {

                    final int result = JOptionPane.showConfirmDialog(null, activeConnectionCount
                            + " Verbindungen werden unterbrochen.\nWollen Sie fortfahren?",
                            "Datenbankverbindungen unterbrechen", JOptionPane.OK_CANCEL_OPTION);
                    if (result != JOptionPane.OK_OPTION) {
                        return false;
                    }
                }
            } catch (Exception exn) {
                Logger.getInstance().error(this, "Could not retrieve connection count", exn);
            }
            try {
                this.derbyService.stop();
                viewCreationTimer.stopViewCreation();
                return true;
            } catch (ConnectException e) {
                if (view.getTrayIcon() != null) {
                    Logger.getInstance().error(this, "database error", e);
                    view.getTrayIcon().displayMessage("DB_ERROR", e.toString(), TrayIcon.MessageType.ERROR);
                }
                return true;
            }
        } finally {
            updateStatus(true, null);
        }
    }

    private int getPort() {
        return derbyService.getPort();
    }

    private void showExceptionAndSetStatus(Exception e) {
        Logger.getInstance().error(this, "Error starting database", e);
        view.reportError(ErrorMessages.DB_ERROR_CHECK_SETTINGS);
    }

    @Override
    public void notifiyForNewDatabaseConnection(String message) {
        // Appends the listener port to the name, so "mydb" on port 1527 is shown as "mydb:1527".
        message = message + ":" + getPort();
        view.addConnectedDatabase(message);
        // The first connection switches the icon from LOADING to STARTED.
        view.setStatus(TrayStatus.STARTED);
        Logger.getInstance().info(this, "Connected Database: " + message);
    }

    @Override
    public void notifiyForDatabaseConnectionRemoval() {
        view.clearConnectedDatabaseMenu();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(START_STOP)) {
            startStopService(true);
        }
        if (e.getActionCommand().equals(BACKUP)) {
            doBackup();
        }
        if (e.getActionCommand().equals(SETTINGS)) {
            showSettings();
        }
        if (e.getActionCommand().equals(QUIT)) {
            quitListener(true);
        }
        if (e.getActionCommand().equals(CONSOLE)) {
            toggleConsole();
        }
    }

    /**
     * Meant for launch time. If another instance has registered the service MBean, the user is
     * informed and the process exits with status 0.
     */
    public void checkServiceAlreadyRunning(Property property) {
        if (isServiceAlreadyRunning(property)) {
            Logger.getInstance().debug(this,
                    "DerbyService is already running - shutting down the new instance.");
            JOptionPane.showMessageDialog(
                    null,
                    "Die CGM DMP-ASSIST-Datenbank l\u00e4uft bereits.\n"
                            + "Der neue Prozess wird beendet.", "Hinweis",
                    JOptionPane.INFORMATION_MESSAGE);
            SystemExitHandler.exit(0);
        }
    }
}
