/*
 * Builds the system tray icon and its popup menu, and implements the status and message display
 * that the controller calls. Each menu item reaches the controller through its action command. In
 * a headless environment, or where the system tray is unsupported, no icon or items are created,
 * so the getters return null. setStatus, reportError, showInfo and the connected-database methods
 * require an installed icon. The connected-databases submenu shows a placeholder label and is
 * disabled while empty.
 */
package com.cg.cgsw.addon.db.gui;

import com.cg.cgsw.utilities.logger.Logger;

import java.awt.AWTException;
import java.awt.GraphicsEnvironment;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;

public class TrayIconView implements ITrayIconStatusController {

    public static final String DMP_ASSIST_DB = "CGM DMP-ASSIST Datenbank";
    public static final String CONNECTED_DBS = "Verbundene Datenbanken";
    public static final String NOT_CONNECTED_TO_DB = "Mit keiner Datenbank verbunden";
    
    private MenuItem startStopItem = null;
    private MenuItem quitItem = null;
    private TrayIcon trayIcon = null;
    /**
     * Package-visible. Its label switches between NOT_CONNECTED_TO_DB and CONNECTED_DBS depending
     * on whether it has entries.
     */
    Menu connectedDatabasesMenu = null;
    private TrayIconController controller;
    private MenuItem settings_menueItem;

    
    public TrayIconView(TrayIconController controller) {
        this.controller = controller;
        if (canInstallTrayIcon()) {
            trayIcon = createTrayIcon();
        }
    }
    private boolean canInstallTrayIcon(){
        if (GraphicsEnvironment.isHeadless()) {
            return false;
        }
        if (!SystemTray.isSupported()) {
            return false;
        }
        return true;
    }
    private TrayIcon createTrayIcon() {
        TrayIcon icon;
        // The tray starts with the STOPPED image until the controller reports another state.
        icon = new TrayIcon(TrayStatus.STOPPED.getIcon().getImage());
        icon.setImageAutoSize(true);

        final PopupMenu popup = new PopupMenu();
        startStopItem = new MenuItem("DMP-Datenbank");
        startStopItem.setActionCommand(TrayIconController.START_STOP);
        startStopItem.addActionListener(controller);
        popup.add(startStopItem);
        // Stays disabled until the controller's updateStatus enables it after a start attempt.
        startStopItem.setEnabled(false);

        final MenuItem backup = new MenuItem("Backup...");
        backup.setActionCommand(TrayIconController.BACKUP);
        backup.addActionListener(controller);

        settings_menueItem = new MenuItem("Einstellungen");
        settings_menueItem.setActionCommand(TrayIconController.SETTINGS);
        settings_menueItem.addActionListener(controller);
        popup.add(settings_menueItem);

        final MenuItem console = new MenuItem("Konsole ein/ausblenden");
        console.setActionCommand(TrayIconController.CONSOLE);
        console.addActionListener(controller);
        popup.add(console);

        connectedDatabasesMenu = new Menu(NOT_CONNECTED_TO_DB);
        connectedDatabasesMenu.setEnabled(false);
        popup.add(connectedDatabasesMenu);

        popup.addSeparator();
        quitItem = new MenuItem("Programm beenden");
        quitItem.setActionCommand(TrayIconController.QUIT);
        quitItem.addActionListener(controller);
        popup.add(quitItem);

        icon.setPopupMenu(popup);
        
        icon.setToolTip(DMP_ASSIST_DB);

        // If adding to the tray fails, the error is logged and the icon is still returned. Later
        // updates then change an icon that is not shown.
        try {
            SystemTray.getSystemTray().add(icon);
        } catch (AWTException e) {
            Logger.getInstance().error(this, "Failed to install tray icon", e);
        }
        return icon;
    }

    /**
     * Each call appends an item without checking for duplicates, so the same name reported twice
     * appears twice.
     */
    public void addConnectedDatabase(String database) {
        MenuItem connectedDbItem = new MenuItem(database);
        this.connectedDatabasesMenu.add(connectedDbItem);
        this.connectedDatabasesMenu.setLabel(CONNECTED_DBS);
        this.connectedDatabasesMenu.setEnabled(true);
    }

    /**
     * Removes every entry and restores the disabled placeholder state.
     */
    public void clearConnectedDatabaseMenu() {
        this.connectedDatabasesMenu.removeAll();
        this.connectedDatabasesMenu.setLabel(NOT_CONNECTED_TO_DB);
        this.connectedDatabasesMenu.setEnabled(false);
    }

    @Override
    public void setStatus(TrayStatus status) {
        trayIcon.setImage(status.getIcon().getImage());
    }

    @Override
    public void reportError(String message) {
        setStatus(TrayStatus.ERROR);
        trayIcon.displayMessage("DMP-Datenbank Fehler", message, TrayIcon.MessageType.ERROR);
    }
    @Override
    public void showInfo(String message) {
        trayIcon.displayMessage("Information", message, TrayIcon.MessageType.INFO);
    }
    @Override
    public void reportError(ErrorMessages error) {
        reportError(error.getMessage());
    }

    public TrayIcon getTrayIcon() {
        return trayIcon;
    }

    public MenuItem getStartStopItem() {
        return startStopItem;
    }

    public MenuItem getQuitItem() {
        return quitItem;
    }
    
    public MenuItem getSettings_menueItem() {
        return settings_menueItem;
    }


}
