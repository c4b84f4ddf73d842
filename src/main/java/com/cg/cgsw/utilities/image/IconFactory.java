/*
 * Holds shared dialog colours as constants and one eagerly created instance, which loads the
 * window icon from the class path once.
 */
package com.cg.cgsw.utilities.image;

import java.awt.Color;

import javax.swing.ImageIcon;

/**
 * The application's window icon and the colours of its dialogs.
 */
public final class IconFactory {

    public static final Color DEFAULT_BACKGROUND_COLOR = new Color(230, 233, 240);
    public static final Color DEFAULT_FOREGROUND_COLOR = Color.WHITE;
    public static final Color DEFAULT_FONT_COLOR = new Color(0, 20, 82);

    private static final IconFactory INSTANCE = new IconFactory();

    /**
     * Resolved through the class loader, so the path is relative to the class-path root and not to
     * this package.
     */
    private final ImageIcon icon = new ImageIcon(getClass().getClassLoader().getResource("images/window_black.png"));

    private IconFactory() {
    }

    public static IconFactory getInstance() {
        return INSTANCE;
    }

    public ImageIcon getIcon() {
        return icon;
    }
}
