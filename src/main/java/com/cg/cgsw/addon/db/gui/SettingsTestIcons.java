/*
 * Three fixed positions, each of which can hand out a check label or an error label placed at the
 * same x/y and sized to its icon. The labels are created lazily and cached per constant. Since
 * enum constants are singletons, each constant shares one label of each kind with all callers, who
 * add or remove it rather than create a new one.
 */
package com.cg.cgsw.addon.db.gui;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public enum SettingsTestIcons {
    SERVER(388,50), PATH(388,81), PORT(388,111);

    /**
     * Loaded from the classpath as each constant is constructed, so every constant holds its own
     * copy of both icons.
     */
    private ImageIcon checkIcon = new ImageIcon(getClass().getClassLoader().getResource("images/check.png"));
    private ImageIcon errorIcon = new ImageIcon(getClass().getClassLoader().getResource("images/delete.png"));

    private int x;
    private int y;

    JLabel checkLabel;
    JLabel errorLabel;

    SettingsTestIcons(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public JLabel getCheckIconAsLabel() {
        if (checkLabel == null) {
            checkLabel = new JLabel(checkIcon);
            checkLabel.setBounds(x, y, checkIcon.getIconWidth(), checkIcon.getIconHeight());
        }
        return checkLabel;
    }

    public JLabel getErrorIconAsLabel() {
        if (errorLabel == null) {
            errorLabel = new JLabel(errorIcon);
            errorLabel.setBounds(x, y, errorIcon.getIconWidth(), errorIcon.getIconHeight());
        }
        return errorLabel;
    }
}
