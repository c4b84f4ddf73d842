package com.cg.cgsw.addon.db.gui;

import javax.swing.ImageIcon;

/**
 * Four tray states, each loading its icon from the images folder on the classpath once, when the
 * enum is initialised. The view swaps the tray image according to the state.
 */
public enum TrayStatus {

    STOPPED("dbStopped2_16.png"), STARTED("dbStarted2_16.png"), LOADING("dbPending2_16.png"), ERROR("dbError2_16.png");

    /**
     * Field initialisers run before the constructor body, so the folder is already set when the
     * path is built, e.g. "images/dbStopped2_16.png".
     */
    private final String imageFolder = "images";
    private ImageIcon icon;

    public ImageIcon getIcon() {
        return icon;
    }
    
    TrayStatus(final String iconPath) {
        icon = loadIcon(imageFolder + "/" + iconPath);
    }

    private ImageIcon loadIcon(final String path) {
        return new ImageIcon(getClass().getClassLoader().getResource(path));
    }

}
