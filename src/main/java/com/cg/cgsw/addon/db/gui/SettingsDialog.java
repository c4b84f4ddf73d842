/*
 * Builds the Swing dialog for editing database server settings: server name, database folder, port
 * and a hidden admin port. Every button except Help sends its action command to the
 * SettingsDialogController. The controller reads the fields through the package-level getters.
 * After a test it places check or error icon labels on the data panel and adds messages to the
 * info panel. Components are created lazily by their getters, so initGUI, the enableable-field
 * array and the controller all share the same instances. Initial field values come from
 * controller.getProperty(), so the controller must have its property ready before this dialog is
 * constructed.
 */
package com.cg.cgsw.addon.db.gui;

import com.cg.cgsw.communication.help.Help;
import com.cg.cgsw.utilities.exception.ClientException;
import com.cg.cgsw.utilities.image.IconFactory;
import com.cg.cgsw.utilities.logger.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class SettingsDialog extends JDialog {

	private static final long serialVersionUID = -7158640851171532646L;
	private JButton btnSave;
	private JLabel lblServerName;
	private JTextField txtDatabasePath;
	private JSpinner intPort;
	private JSpinner intAdminPort;
	private JTextField txtServerName;
	private JLabel lblPath;
	private JLabel lblPort;
	private JLabel lblAdminPort;
	private JButton btnHelp;
	private JButton btnClose;
	private SettingsDialogController controller;
	private JLabel lblDetailedInformation;
	private JPanel pnlDataPanel;
	private JButton btnTestSettings;
	private JButton btnChooseDirectory;
	/**
	 * Holds at most one result icon label per test field, so that removePreviousIcon can find and
	 * take off the label from the last test of that field.
	 */
	private Map<SettingsTestIcons, JLabel> settingsTestIcons = new HashMap<SettingsTestIcons, JLabel>();
	/**
	 * Cached on first use by getEnableableFields.
	 */
	private Component[] enableableFields;
	private SettingsInfoPanel infoPnl;

	/**
	 * The controller must be stored before initGUI runs, because the getters read
	 * controller.getProperty() and register the controller as listener; otherwise they would fail
	 * on a null controller.
	 */
	public SettingsDialog(SettingsDialogController controller) {
		this.controller = controller;
		initGUI();
	}

	/**
	 * Sets the look-and-feel and builds the dialog's components.
	 */
	private void initGUI() {
		// If the look-and-feel cannot be set, the failure is only logged and the dialog is built
		// with the current look-and-feel.
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (final Exception e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		}
		// Any exception while building the components is shown in an error dialog, and the dialog
		// keeps whatever was built up to that point.
		try {
			this.setTitle("Datenbank Einstellungen \u00e4ndern...");
			this.setResizable(false);
			this.setPreferredSize(new Dimension(451, 414));
			this.setIconImage(IconFactory.getInstance().getIcon().getImage());

			JPanel pnlTopPanel = new JPanel();
			final GroupLayout pnlTopPanelLayout = new GroupLayout(pnlTopPanel);
			pnlTopPanel.setLayout(pnlTopPanelLayout);
			getContentPane().add(pnlTopPanel, BorderLayout.CENTER);
			pnlTopPanel.setBackground(IconFactory.DEFAULT_BACKGROUND_COLOR);
			pnlTopPanel.setName("pnlTopPanel");
			pnlTopPanel.setPreferredSize(new Dimension(435, 352));

			pnlDataPanel = new JPanel();
			pnlDataPanel.setName("pnlDataPanel");
			pnlDataPanel.setBackground(IconFactory.DEFAULT_FOREGROUND_COLOR);
			// With no layout manager, each child is placed only by its setBounds call, and the
			// icon labels added later must carry their own bounds too.
			pnlDataPanel.setLayout(null);
			pnlDataPanel.setBorder(BorderFactory.createTitledBorder(null, "Serverdaten eingeben",
					TitledBorder.LEADING, TitledBorder.TOP, null,
					IconFactory.DEFAULT_FONT_COLOR));
			pnlDataPanel.add(getLblServerName());
			pnlDataPanel.add(getLblPath());
			pnlDataPanel.add(getLblPort());
			pnlDataPanel.add(getTxtServer());
			pnlDataPanel.add(getTxtPath());
			pnlDataPanel.add(getIntPort());
			pnlDataPanel.add(getLblAdminPort());
			pnlDataPanel.add(getIntAdminPort());
			pnlDataPanel.add(getBtnTestSettings());
			pnlDataPanel.add(getBtnChooseDirectory());
			// getInfoPnl must run here, because addInfoMessage and removeInfoMessage use the
			// infoPnl field directly.
			pnlDataPanel.add(getInfoPnl());

			btnClose = new JButton();
			btnClose.setText("Schlie\u00dfen");
			btnClose.setActionCommand("btnClose");
			btnClose.addActionListener(controller);
			btnClose.setMnemonic(KeyEvent.VK_E);
			// Horizontally, the data panel is fixed at 415 wide. Below it the button row has Help
			// at 75, a gap that can stretch from 0 to 124 or more, then Save and Close at 100
			// each, and a 15-pixel right margin.
			pnlTopPanelLayout
					.setHorizontalGroup(pnlTopPanelLayout
							.createSequentialGroup()
							.addContainerGap()
							.addGroup(
									pnlTopPanelLayout
											.createParallelGroup()
											.addGroup(
													GroupLayout.Alignment.LEADING,
													pnlTopPanelLayout
															.createSequentialGroup()
															.addComponent(pnlDataPanel, GroupLayout.PREFERRED_SIZE,
																	415, GroupLayout.PREFERRED_SIZE)
															.addPreferredGap(
																	LayoutStyle.ComponentPlacement.RELATED))
											.addGroup(
													GroupLayout.Alignment.LEADING,
													pnlTopPanelLayout
															.createSequentialGroup()
															.addComponent(getBtnHelp(), GroupLayout.PREFERRED_SIZE,
																	75, GroupLayout.PREFERRED_SIZE)
															.addGap(0, 124, Short.MAX_VALUE)
															.addComponent(getBtnSave(), GroupLayout.PREFERRED_SIZE,
																	100, GroupLayout.PREFERRED_SIZE)
															.addGap(0, 0, GroupLayout.PREFERRED_SIZE)
															.addComponent(btnClose, GroupLayout.PREFERRED_SIZE, 100,
																	GroupLayout.PREFERRED_SIZE))).addGap(15));
			// Vertically, the data panel is fixed at 322 high, followed by the three buttons at 23
			// high on a shared baseline. getBtnHelp and getBtnSave are called again here and
			// return the same instances as above because of their lazy creation.
			pnlTopPanelLayout
					.setVerticalGroup(pnlTopPanelLayout
							.createSequentialGroup()
							.addContainerGap()
							.addComponent(pnlDataPanel, GroupLayout.PREFERRED_SIZE, 322, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
							.addGroup(
									pnlTopPanelLayout
											.createParallelGroup(GroupLayout.Alignment.BASELINE)
											.addComponent(btnClose, GroupLayout.Alignment.BASELINE,
													GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
											.addComponent(getBtnHelp(), GroupLayout.Alignment.BASELINE,
													GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
											.addComponent(getBtnSave(), GroupLayout.Alignment.BASELINE,
													GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)));
		} catch (final Exception e) {
			JOptionPane.showMessageDialog(this, ClientException.ExceptionNotification(e), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	private SettingsInfoPanel getInfoPnl() {
		if (infoPnl == null) {
			infoPnl = new SettingsInfoPanel();
		}
		return infoPnl;
	}

	/**
	 * A null field key is used by the controller for its general warning about generated settings;
	 * saveAction removes that warning with the same null key.
	 */
	public void addInfoMessage(SettingsTestIcons field, String message) {
		infoPnl.addText(field, message);
	}
	
	public void removeInfoMessage(SettingsTestIcons field) {
		infoPnl.removeMessage(field);
	}

	private JButton getBtnHelp() {
		if (btnHelp == null) {
			// The icon is loaded from the class path; Help.enableHelp then ties the button to the
			// help topic for database preferences.
			Icon helpIcon = new ImageIcon(getClass().getClassLoader().getResource("com/cg/cgsw/image/small/help.png"));

			btnHelp = new JButton();
			btnHelp.setIcon(helpIcon);
			btnHelp.setText("Hilfe");
			btnHelp.setMnemonic(KeyEvent.VK_H);
			Help.getInstance().enableHelp(btnHelp, "PREFERENCES_DATABASE");
		}
		return btnHelp;
	}

	private JButton getBtnSave() {
		if (btnSave == null) {
			btnSave = new JButton();
			btnSave.setText("Speichern");
			btnSave.setActionCommand("btnSave");
			btnSave.addActionListener(controller);
			btnSave.setMnemonic(KeyEvent.VK_S);
		}
		return btnSave;
	}

	public JButton getBtnTestSettings() {
		if (btnTestSettings == null) {
			btnTestSettings = new JButton();
			btnTestSettings.setText("Verbindungsdaten testen...");
			btnTestSettings.setBounds(183, 171, 200, 23);
			btnTestSettings.setActionCommand("btnTestSettings");
			btnTestSettings.addActionListener(controller);
			btnTestSettings.setMnemonic(KeyEvent.VK_T);
		}
		return btnTestSettings;
	}

	/**
	 * Creates a new button on every call, with its position given in data-panel coordinates.
	 */
	public JButton getBtnChooseDirectory() {
		btnChooseDirectory = new JButton();
		btnChooseDirectory.setText("...");
		btnChooseDirectory.setBounds(341, 81, 42, 20);
		btnChooseDirectory.setActionCommand("btnChooseDirectory");
		btnChooseDirectory.addActionListener(controller);
		return btnChooseDirectory;
	}

	private JLabel getLblServerName() {
		if (lblServerName == null) {
			lblServerName = new JLabel();
			lblServerName.setBounds(0, 50, 108, 20);
			lblServerName.setText("Server* ");
			lblServerName.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return lblServerName;
	}

	private JLabel getLblPath() {
		if (lblPath == null) {
			lblPath = new JLabel();
			lblPath.setBounds(0, 81, 108, 21);
			lblPath.setText("Datenbank Pfad *");
			lblPath.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return lblPath;
	}

	private JLabel getLblPort() {
		if (lblPort == null) {
			lblPort = new JLabel();
			lblPort.setBounds(0, 111, 108, 20);
			lblPort.setText("Port *");
			lblPort.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return lblPort;
	}

	JTextField getTxtServer() {
		if (txtServerName == null) {
			txtServerName = new JTextField();
			txtServerName.setBounds(118, 50, 265, 20);
			// The no-dot document is installed before setText, so the initial value also passes
			// through it.
			txtServerName.setDocument(createDocumentNoDot());
			// Dots are stripped from the stored server name, so "db.local" is shown as "dblocal".
			txtServerName.setText(controller.getProperty().getServer().replace(".", ""));
		}
		return txtServerName;
	}

	JTextField getTxtPath() {
		if (txtDatabasePath == null) {
			txtDatabasePath = new JTextField();
			txtDatabasePath.setBounds(118, 81, 223, 20);
			txtDatabasePath.setText(controller.getProperty().getPath());
		}
		return txtDatabasePath;
	}

	JSpinner getIntPort() {
		if (intPort == null) {
			// SpinnerNumberModel allows 0 to 99999 in steps of 1. A stored port outside that range
			// makes the constructor throw, and initGUI's catch then reports it. The int start
			// value makes the model hold Integer values, which the controller casts back to int.
			SpinnerModel model = new SpinnerNumberModel(controller.getProperty().getPort(), 0, 99999, 1);
			intPort = new JSpinner(model);

			// The "#" pattern shows the port without grouping separators, so 1527 is not shown as
			// "1,527" or "1.527".
			JSpinner.NumberEditor editor = new JSpinner.NumberEditor(intPort, "#");
			intPort.setEditor(editor);
			((JSpinner.DefaultEditor) intPort.getEditor()).getTextField().setHorizontalAlignment(JTextField.LEFT);
			intPort.setBounds(118, 111, 265, 20);
		}
		return intPort;
	}

	private JLabel getLblAdminPort() {
		if (lblAdminPort == null) {
			lblAdminPort = new JLabel();
			lblAdminPort.setBounds(0, 141, 108, 20);
			lblAdminPort.setText("Admin-Port *");
			lblAdminPort.setHorizontalAlignment(SwingConstants.RIGHT);
			// The admin-port label and spinner are created but hidden. The spinner still takes
			// part in enabling and disabling and is still read into the property by the
			// controller.
			lblAdminPort.setVisible(false);
		}
		return lblAdminPort;
	}

	JSpinner getIntAdminPort() {
		if (intAdminPort == null) {
			// Same range and display rules as the port spinner, starting from the stored admin
			// port.
			SpinnerModel model = new SpinnerNumberModel(controller.getProperty().getAdminPort(), 0, 99999, 1);
			intAdminPort = new JSpinner(model);

			JSpinner.NumberEditor editor = new JSpinner.NumberEditor(intAdminPort, "#");
			intAdminPort.setEditor(editor);
			((JSpinner.DefaultEditor) intAdminPort.getEditor()).getTextField().setHorizontalAlignment(JTextField.LEFT);
			intAdminPort.setBounds(118, 141, 265, 20);
			intAdminPort.setVisible(false);
		}
		return intAdminPort;
	}

	void close() {
		dispose();
	}

	/**
	 * Putting a new label replaces the map entry but does not remove an older label from the
	 * panel, so callers run removePreviousIcon for the field first.
	 */
	public void addSettingsTestIcon(SettingsTestIcons field, JLabel settingsTestIcon) {
		settingsTestIcons.put(field, settingsTestIcon);
		pnlDataPanel.add(settingsTestIcon);
		pnlDataPanel.repaint();
	}

	public void removePreviousIcon(SettingsTestIcons field) {
		JLabel previousIcon = settingsTestIcons.get(field);
		if (previousIcon != null) {
			pnlDataPanel.remove(previousIcon);
			settingsTestIcons.remove(field);
			pnlDataPanel.repaint();
		}
	}

	/**
	 * Takes every tracked label off the panel but leaves the map entries. A later
	 * removePreviousIcon then removes an already detached label, which Container.remove ignores.
	 */
	public void removeAllTestIcons() {
		for (JLabel settingsTestIcon : settingsTestIcons.values()) {
			pnlDataPanel.remove(settingsTestIcon);
		}
		pnlDataPanel.repaint();
	}

	/**
	 * The icon label comes from the enum constant of the field, so its position is whatever that
	 * constant gives it.
	 */
	public void displaySettingsIcon(SettingsTestIcons field, boolean isValid) {
		if (isValid) {
			addSettingsTestIcon(field, field.getCheckIconAsLabel());
		} else {
			addSettingsTestIcon(field, field.getErrorIconAsLabel());
		}
	}

	public Component[] getEnableableFields() {
		if (enableableFields == null) {
			// Help and Close are left out, so they stay usable while a test runs.
			enableableFields = new Component[] { getBtnSave(), getBtnTestSettings(), getTxtPath(), getTxtServer(),
					getIntPort(), getIntAdminPort() };
		}
		return enableableFields;
	}

	/**
	 * Used by the controller to lock the inputs during a settings test and unlock them afterwards.
	 */
	public void setEnableableFields(boolean isEnabled) {
		for (Component enableableField : getEnableableFields()) {
			enableableField.setEnabled(isEnabled);
		}
	}

	// Rejects (with a beep) any insertion consisting only of dots.
	private Document createDocumentNoDot() {
		return new PlainDocument() {
			@Override
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				// A typed "." is inserted alone and is rejected; a pasted "a.b" is not all dots
				// and is accepted with its dot.
				if (str.matches("^[.]*$")) {
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				super.insertString(offs, str, a);
			}
		};
	}
}
