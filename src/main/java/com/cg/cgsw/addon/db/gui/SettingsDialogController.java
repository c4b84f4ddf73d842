/*
 * Handles every button of SettingsDialog, picking the action by command string, and owns the
 * Property the dialog edits. The constructor prepares that property, either as given or as
 * defaults from LocalSettingsReader with a warning flag. createView then builds the dialog, which
 * reads the property. Testing runs port, host and path checks that update icons and messages.
 * Saving copies the UI values into the property, asks for confirmation, writes the property XML
 * and calls the optional callback to restart the database service.
 */
package com.cg.cgsw.addon.db.gui;

import com.cg.cgsw.addon.db.listener.DerbyListener;
import com.cg.cgsw.addon.db.listener.entities.Property;
import com.cg.cgsw.addon.db.property.LocalSettingsReader;
import com.cg.cgsw.addon.db.property.PropertyParser;
import com.cg.cgsw.addon.db.property.PropertyWriter;
import com.cg.cgsw.utilities.file.FileUtilities;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.xml.StartupProperty;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class SettingsDialogController implements ActionListener {
	private Property property;
	private SettingsDialog view;
	private StartupProperty startupProperty = new StartupProperty();
	private IServerDialogCallback callback;
	/**
	 * True only when the property was generated from local defaults; it controls the general
	 * warning shown in the view.
	 */
	private boolean additionalInformationIsSet = false;
	
	/**
	 * Loaded once per controller from the class path and shown in the restart confirmation.
	 */
	ImageIcon imageIcon = new ImageIcon(getClass().getClassLoader().getResource(
			"images/sign_warning_32.png"));

	public SettingsDialogController(Property property) {
		this.property = property;
		prepareProprty();

	}

	/**
	 * The view must be created after the property is prepared, because the dialog's getters read
	 * it. Each call replaces the view the controller works with.
	 */
	public SettingsDialog createView() {
		view = new SettingsDialog(this);
		if(additionalInformationIsSet){
			view.addInfoMessage(null, ErrorMessages.GENERATED_SETTINGS_WARING.getMessage());
		}
		return view;
	}

	private void prepareProprty() {
		if (property != null)
			additionalInformationIsSet = false;
		else {
			LocalSettingsReader settingsReader = new LocalSettingsReader();
			property = new Property();
			property.setPath(settingsReader.getInstallFolder());
			property.setServer(settingsReader.readComputername());
			property.setPort(settingsReader.getPort());
			// The admin port is filled from the same getPort value as the main port.
			property.setAdminPort(settingsReader.getPort());
			property.setPropertyFile(new File(DerbyListenerLauncher.PROPERTY_PATH));
			additionalInformationIsSet = true;  
		}
	}

	public Property getProperty() {
		return property;
	}

	/**
	 * The general warning is keyed by null, matching how createView added it.
	 */
	private void saveAction() {
		if(additionalInformationIsSet)view.removeInfoMessage(null);
		readFromUiToProperty();
		// Only path and server are checked for emptiness, because the spinners always hold a
		// number.
		if (!property.getPath().isEmpty() && !property.getServer().isEmpty()) {
			showWarningAndRestartListener();
		} else {
			JOptionPane.showMessageDialog(view, "Es m\u00fcssen alle Pflichtfelder ausgef\u00fcllt werden!",
					"Pflichtfelder f\u00fcllen", JOptionPane.WARNING_MESSAGE);
		}
	}

	public void showWarningAndRestartListener() {

		String[] options = new String[2];
		options[0] = "Ok";
		options[1] = "Abbrechen";

		int selection = JOptionPane
				.showOptionDialog(view, ErrorMessages.RESTART_NESSECCARY.getMessage(),
						"Datenbank wird neugestartet", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE,
						imageIcon, options, 0);
		// Only "Ok" at index 0 saves. "Abbrechen" gives 1 and closing the dialog gives -1, and
		// both leave the settings unsaved. Among these steps, the XML is written before the
		// restart callback runs, so the restart sees the new settings.
		if (selection == 0) {
			view.close();
			PropertyWriter.writePropertyXML(property);
			Logger.getInstance().info(this, ErrorMessages.RESTART_LISTENER.getMessage());
			view.dispose();
			if (callback != null) {
				callback.restartDBService();
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Each command string matches exactly one of these checks, so at most one action runs per
		// event.
		if (e.getActionCommand().equals("btnClose")) {
			view.close();
		}
		if (e.getActionCommand().equals("btnChooseDirectory")) {
			chooseDirectory();
		}
		if (e.getActionCommand().equals("btnSave")) {
			saveAction();
		}
		if (e.getActionCommand().equals("btnTestSettings")) {
			testSettings();
		}

	}

	public void chooseDirectory() {
		JFileChooser fileChooser = new JFileChooser();

		String path = view.getTxtPath().getText();
		// The chooser opens at the folder currently typed in the path field.
		if (path != null) {
			fileChooser.setCurrentDirectory(new File(path));
		} else {
			fileChooser.setCurrentDirectory(new File("."));
		}
		fileChooser.setDialogTitle("Bitte den DMP-Ordner ausw\u00e4hlen.");
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = fileChooser.showOpenDialog(view);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			path = fileChooser.getSelectedFile().getAbsolutePath();
			view.getTxtPath().setText(path);
			// The chosen folder is checked right away, and the check may rewrite it to its addon
			// subfolder.
			checkForAddonFolder();
		}
	}

	public void testSettings() {
		// The ping runs in a background thread because it can block for up to 10 seconds. The
		// view is changed only on the event dispatch thread, as Swing requires.
		// Swing calls done() after doInBackground ends, even if it throws, so the inputs are
		// always enabled again.
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

			@Override
			protected Void doInBackground() throws Exception {
				SwingUtilities.invokeAndWait(() -> {
					view.removeAllTestIcons();
					view.setEnableableFields(false);
					view.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					checkPortAndDisplayIcon();
				});
				checkHostnameAndDisplayIcon();
				SwingUtilities.invokeAndWait(() -> checkForAddonFolder());
				return null;
			}

			@Override
			protected void done() {
				view.setEnableableFields(true);
				view.setCursor(Cursor.getDefaultCursor());
			}
		};
		worker.execute();
	}

	private void checkForAddonFolder() {
		view.removePreviousIcon(SettingsTestIcons.PATH);
		view.removeInfoMessage(SettingsTestIcons.PATH);

		String path = view.getTxtPath().getText();
		// The trimmed value is only written back to the field when it is rewritten to the addon
		// folder.
		path = path.trim();
		path = editPathIfDmpRootFolder(path);

		boolean startsWithSlash = SettingsValdiation.beginnsWithBackslash(path);
		boolean derbyInstalled = LocalSettingsReader.isDerbyInstalled(path);

		if (startsWithSlash) {
			view.addInfoMessage(SettingsTestIcons.PATH, "Der Pfad darf keine Netzwerkfreigabe sein.");
		} else if (!derbyInstalled) {
			view.addInfoMessage(SettingsTestIcons.PATH, "Unter dem Pfad wurde keine DMP5 Installation gefunden.");
		}

		// The non-short-circuit & is used here, but both values are already computed above, so the
		// result is true only for an installed folder that does not start with a backslash.
		view.displaySettingsIcon(SettingsTestIcons.PATH, derbyInstalled & !startsWithSlash);
	}

	private String editPathIfDmpRootFolder(String path) {
		// For a root folder that contains an addon folder, the text after
		// FileUtilities.cutTrailingFileseperator gets the separator and "addon" appended. On
		// Windows, "C:\\DMP" becomes "C:\\DMP\\addon", and the field is updated to match.
		if (LocalSettingsReader.containsAddonFolder(path)) {
			path = FileUtilities.cutTrailingFileseperator(path);
			path = path + File.separator + "addon";
			view.getTxtPath().setText(path);
		}
		return path;
	}

	private void checkHostnameAndDisplayIcon() throws Exception {

		SwingUtilities.invokeAndWait(() -> {
			view.removePreviousIcon(SettingsTestIcons.SERVER);
			view.removeInfoMessage(SettingsTestIcons.SERVER);
		});

		// The text is read on the worker thread, between the two event-thread blocks, and is then
		// used for the blocking ping.
		String hostname = view.getTxtServer().getText();

		boolean isLocalhost = SettingsValdiation.isLocalhost(hostname);
		boolean startsWithSlash = SettingsValdiation.beginnsWithBackslash(hostname);
		boolean pingable = LocalSettingsReader.pingHostname(hostname);

		SwingUtilities.invokeAndWait(() -> {
			// Only one message is shown, in this order of priority: localhost, then leading slash,
			// then unreachable. The icon is a check only when all three tests pass.
			if (isLocalhost) {
				view.addInfoMessage(SettingsTestIcons.SERVER, "\"localhost\" darf nicht als Computername gew\u00e4hlt werden.");
			} else if (startsWithSlash) {
				view.addInfoMessage(SettingsTestIcons.SERVER, "Der Computername darf nicht mit Slash beginnen.");
			} else if (!pingable) {
				view.addInfoMessage(SettingsTestIcons.SERVER, "Der Computername ist nicht korrekt oder nicht erreichbar.");
			}

			boolean addedResults = pingable & !isLocalhost & !startsWithSlash;
			view.displaySettingsIcon(SettingsTestIcons.SERVER, addedResults);
		});
	}

	private void checkPortAndDisplayIcon() {

		view.removePreviousIcon(SettingsTestIcons.PORT);
		view.removeInfoMessage(SettingsTestIcons.PORT);
		// If the property file cannot be read, currentPortInUse stays 0, and the condition below
		// then always checks the chosen port.
		int currentPortInUse = 0;
		
		try {
			// The launcher's path, so a "/v" folder is read as well as the default property.xml.
			Property property = (new PropertyParser()).getDatabaseProperty(DerbyListenerLauncher.PROPERTY_PATH);
			currentPortInUse = property.getPort();
		} catch (IOException e) {
			Logger.getInstance().error(DerbyListenerLauncher.class.getName(),
					"Error reading database path: " + e.getMessage());
		}
		
		int port = (int) view.getIntPort().getModel().getValue();

		// The port is only skipped when it is the one the connected listener already uses.
		boolean portAvailable = true;
		// Example: the listener is connected on 1527. If the spinner shows 1527, no check is run
		// and the port counts as free. If it shows 1528, isPortAvailable(1528) decides.
		if(!DerbyListener.connected && currentPortInUse == port || currentPortInUse == 0 || currentPortInUse != port){
			portAvailable = LocalSettingsReader.isPortAvailable(port);
		}

		if (!portAvailable) {

			view.addInfoMessage(SettingsTestIcons.PORT, "Der gew\u00e4hlte Port ist bereits belegt.");
		}
		view.displaySettingsIcon(SettingsTestIcons.PORT, portAvailable);
	}

	public void readFromUiToProperty() {

		property.setPath(view.getTxtPath().getText());
		property.setServer(view.getTxtServer().getText());
		// The spinner models hold Integer values, so the casts unbox them.
		property.setPort((int) view.getIntPort().getModel().getValue());
		property.setAdminPort((int) view.getIntAdminPort().getModel().getValue());
	}

	public void writeFromPropertyToUi() {
		view.getTxtPath().setText(property.getPath());
		// Unlike getTxtServer, this does not strip dots; a server name like "db.local" passes the
		// no-dot document because it is not all dots.
		view.getTxtServer().setText(property.getServer());
		view.getIntPort().getModel().setValue(property.getPort());
		view.getIntAdminPort().getModel().setValue(property.getAdminPort());
	}

	public void setCallback(IServerDialogCallback callback) {
		// The callback is optional; when it is null, saving writes the XML but restarts nothing.
		this.callback = callback;
	}

	public static void main(String args[]) {
		// A null property makes the controller generate default settings and show the general
		// warning.
		SettingsDialogController controller = new SettingsDialogController(null);
		SettingsDialog serverDialog = controller.createView();
		serverDialog.pack();
		serverDialog.setLocationRelativeTo(null);
		// The dialog is made modal before it is shown, so setVisible blocks until the dialog is
		// closed.
		serverDialog.setModal(true);
		serverDialog.setVisible(true);
	}

}
