/*
 * Starts the tray program in this JVM on a sample practice and opens the settings dialog from the
 * tray menu. Ordered tests then drive it, sharing the static port, practice and dialog. Order
 * matters: test 4 closes the dialog, test 5 reopens it and saves a new port, which restarts the
 * listener, and test 6 reads the saved file. The helpers wait for the connection test, which
 * counts as done when every field shows its check or error icon and the test button is enabled.
 */
package com.cg.cgsw.addon.db.gui;

import static com.cg.cgsw.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cg.cgsw.addon.db.listener.DBCommandHandler.DBCommandProducerMBean;
import com.cg.cgsw.addon.db.listener.DBCommandHandler.MBeanServerRegistrator;
import com.cg.cgsw.addon.db.listener.entities.Property;
import com.cg.cgsw.addon.db.property.PropertyParser;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.management.JMX;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The settings dialog, opened from the tray program's menu in this JVM. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettingsDialogTest {

    /**
     * The listener's port; its successor is the admin port, which test 5 uses for its JMX check.
     */
    static int port;
    static Path practice;
    /**
     * Reassigned by openSettings, so from test 5 on it refers to the reopened dialog.
     */
    static SettingsDialog dialog;

    @BeforeAll
    static void startAndOpenSettings() throws Exception {
        // freePort also makes sure port + 1 is free for the admin port.
        port = freePort(23000);
        practice = startTray("it-settings", port);
        // The icon labels are made on first use; made here, the test reads the ones the dialog shows.
        for (SettingsTestIcons field : SettingsTestIcons.values()) {
            field.getCheckIconAsLabel();
            field.getErrorIconAsLabel();
        }
        openSettings();
    }

    static void openSettings() throws Exception {
        // click runs the menu action on the event thread; window then polls for up to 30 seconds
        // until the dialog shows.
        click(menuItem("Einstellungen"));
        dialog = window(SettingsDialog.class, "Datenbank Einstellungen");
        // The dialog tests its fields when it opens, so the assertions must wait for that result.
        waitFor("the connection test", SettingsDialogTest::testDone);
    }

    static boolean testDone() {
        for (SettingsTestIcons field : SettingsTestIcons.values()) {
            // A field with neither icon showing has no result yet, so the test is still running.
            if (!field.getCheckIconAsLabel().isShowing() && !field.getErrorIconAsLabel().isShowing()) {
                return false;
            }
        }
        // Icons on every field are not enough; the test button must be enabled again as well.
        return dialog.getBtnTestSettings().isEnabled();
    }

    static boolean passed(SettingsTestIcons field) {
        // Both icons could show at once; only a check without an error counts as passed.
        return field.getCheckIconAsLabel().isShowing() && !field.getErrorIconAsLabel().isShowing();
    }

    static String details() throws Exception {
        return details(dialog);
    }

    /** The plain text of the dialog's Details box. */
    static String details(SettingsDialog settings) throws Exception {
        // Finds the first JTextPane inside the first SettingsInfoPanel, both searched depth first.
        JTextPane pane = find(find(settings, SettingsInfoPanel.class, p -> true), JTextPane.class, p -> true);
        return pane.getDocument().getText(0, pane.getDocument().getLength());
    }

    static void onEventThread(Runnable action) throws Exception {
        // Blocks until the action has run on the event thread, so the next step sees its effects.
        EventQueue.invokeAndWait(action);
    }

    static JButton button(String text) {
        // Matches the exact label text and returns null when no button has it.
        return find(dialog, JButton.class, b -> b.getText().equals(text));
    }

    /** The text the labels show: an HTML label's rendered text, without its tags. */
    static String shownText(Container root) throws Exception {
        StringBuilder shown = new StringBuilder();
        for (Component child : root.getComponents()) {
            if (child instanceof JLabel label && label.getText() != null) {
                // For HTML text, Swing keeps a rendered View under this client property. Its
                // document holds the text without tags, which test 4 checks.
                View html = (View) label.getClientProperty(BasicHTML.propertyKey);
                shown.append(html == null ? label.getText() : html.getDocument().getText(0, html.getDocument().getLength()));
            } else if (child instanceof Container container) {
                // Labels are not descended into; every other container is walked depth first.
                shown.append(shownText(container));
            }
        }
        return shown.toString();
    }

    /** Enters the values and runs "Verbindungsdaten testen...". */
    static void test(String server, String path, int testedPort) throws Exception {
        onEventThread(() -> {
            dialog.getTxtServer().setText(server);
            dialog.getTxtPath().setText(path);
            dialog.getIntPort().setValue(testedPort);
            // Clearing the icons first makes testDone wait for this run's results and not the
            // previous run's.
            dialog.removeAllTestIcons();
            dialog.getBtnTestSettings().doClick();
        });
        waitFor("the connection test", SettingsDialogTest::testDone);
    }

    @Test
    @Order(1)
    void showsTheSettingsInUseAndTestsThemOnOpening() throws Exception {
        assertEquals("localhost", dialog.getTxtServer().getText());
        assertEquals(practice.resolve("db").toString(), dialog.getTxtPath().getText());
        assertEquals(port, dialog.getIntPort().getValue());
        // The port is already bound by this very listener, yet the check is expected to pass it.
        assertTrue(passed(SettingsTestIcons.PORT), "the listener's own port");
        assertTrue(passed(SettingsTestIcons.PATH));
        // The stored server is localhost, which the Details text rejects as a computer name.
        assertFalse(passed(SettingsTestIcons.SERVER));
        assertTrue(details().contains("\"localhost\" darf nicht als Computername"), details());
    }

    @Test
    @Order(2)
    void theConnectionTestMarksEachWrongFieldOnTheEventThread() throws Exception {
        boolean[] offEventThread = new boolean[1];
        // The listener sits on the server field's parent, where result icons are added. Any
        // addition off the event thread sets the flag that is checked at the end.
        dialog.getTxtServer().getParent().addContainerListener(new ContainerAdapter() {
            @Override
            public void componentAdded(ContainerEvent e) {
                offEventThread[0] |= !EventQueue.isDispatchThread();
            }
        });
        String db = practice.resolve("db").toString();
        // The host name with its dots removed, the same form GeneratedSettingsTest expects the
        // dialog to generate.
        String computer = InetAddress.getLocalHost().getHostName().replace(".", "");
        test(computer, db, port);
        assertTrue(passed(SettingsTestIcons.SERVER) && passed(SettingsTestIcons.PATH) && passed(SettingsTestIcons.PORT));
        // With every field passing, the Details box is expected to be empty.
        assertEquals("", details().trim());

        // Port 0 lets the OS pick a free port. Keeping the socket open holds that port taken
        // during the check.
        try (ServerSocket other = new ServerSocket(0)) {
            test(computer, db, other.getLocalPort());
            assertFalse(passed(SettingsTestIcons.PORT));
            assertTrue(details().contains("Port ist bereits belegt"), details());
        }
        // The Java literal is two backslashes followed by a name, which the dialog rejects because
        // of the leading slash.
        test("\\\\srv", db, port);
        assertFalse(passed(SettingsTestIcons.SERVER));
        assertTrue(details().contains("darf nicht mit Slash beginnen"), details());
        test("no-such-computer", db, port);
        assertFalse(passed(SettingsTestIcons.SERVER));
        assertTrue(details().contains("nicht korrekt oder nicht erreichbar"), details());

        // The practice folder contains db and is not itself a database folder, so the path check
        // fails.
        test(computer, practice.toString(), port);
        assertFalse(passed(SettingsTestIcons.PATH));
        assertTrue(details().contains("keine DMP5 Installation"), details());
        // A UNC path that names no reachable share is expected to fail the share check.
        test(computer, "\\\\share\\db", port);
        assertFalse(passed(SettingsTestIcons.PATH));
        assertTrue(details().contains("keine Netzwerkfreigabe"), details());
        assertFalse(offEventThread[0], "a result icon was added off the event dispatch thread");
    }

    @Test
    @Order(3)
    void choosingAFolderWithAnAddonFolderTakesTheAddonFolder() throws Exception {
        // Creates root/addon, and getParent turns it back into root.
        Path root = Files.createDirectories(practice.resolve("root/addon")).getParent();
        // invokeLater is used here, not invokeAndWait, because the click opens a modal chooser
        // that would block until it closes.
        EventQueue.invokeLater(() -> button("...").doClick());
        JFileChooser chooser = find(window(JDialog.class, "DMP-Ordner"), JFileChooser.class, c -> true);
        onEventThread(() -> {
            chooser.setSelectedFile(root.toFile());
            chooser.approveSelection();
        });
        // Choosing root is expected to put root/addon into the path field.
        waitFor("the chosen folder", () -> dialog.getTxtPath().getText().equals(root.resolve("addon").toString()));
    }

    @Test
    @Order(4)
    void helpShowsTheDatabaseSettingsHelpAndCloseClosesTheDialog() throws Exception {
        EventQueue.invokeLater(() -> button("Hilfe").doClick());
        JDialog help = window(JDialog.class, "Hilfe");
        String shown = shownText(help);
        // The shown text must contain both phrases and no leftover tag or entity characters, which
        // shows the help file was rendered as HTML.
        assertTrue(shown.contains("Datenbank Einstellungen") && shown.contains("l\u00e4uft")
                && !shown.contains("<") && !shown.contains("&"), shown);
        answer(help, JOptionPane.OK_OPTION);

        // While the dialog is open, the tray's settings item is disabled; closing the dialog must
        // enable it again.
        assertFalse(enabled("Einstellungen"));
        EventQueue.invokeLater(() -> button("Schlie\u00dfen").doClick());
        waitFor("the closed dialog", () -> !dialog.isShowing() && enabled("Einstellungen"));
    }

    @Test
    @Order(5)
    void saveNeedsServerAndPathThenWritesTheSettingsAndRestartsOnTheNewPort() throws Exception {
        openSettings();
        // An empty server must stop the save with the mandatory-fields message.
        onEventThread(() -> dialog.getTxtServer().setText(""));
        EventQueue.invokeLater(() -> button("Speichern").doClick());
        assertTrue(answer("Pflichtfelder", JOptionPane.OK_OPTION).contains("Pflichtfelder"));

        // Searching from port + 10 keeps the new port clear of port and its admin port, port + 1.
        int newPort = freePort(port + 10);
        onEventThread(() -> {
            dialog.getTxtServer().setText("localhost");
            dialog.getTxtPath().setText(practice.resolve("db").toString());
            dialog.getIntPort().setValue(newPort);
        });
        EventQueue.invokeLater(() -> button("Speichern").doClick());
        // Saving announces the restart, and answering that dialog lets the save continue.
        answer("Datenbank wird neugestartet", "Ok");
        waitFor("the restart on the new port", () -> {
            // A probe's connection may make the listener ask before breaking connections, so each
            // poll answers that dialog if it shows.
            confirmBreakingConnections();
            // The restart counts as done when the new port answers, the old one no longer does,
            // and the menu offers to stop the database again.
            return answers(newPort) && !answers(port) && enabled("Datenbank beenden");
        });
        assertEquals(newPort, new PropertyParser().getDatabaseProperty(DerbyListenerLauncher.PROPERTY_PATH).getPort());

        // Connects to JMX on the original port + 1.
        try (JMXConnector jmx = JMXConnectorFactory.connect(
                new JMXServiceURL("service:jmx:rmi:///jndi/rmi://:" + (port + 1) + "/jmxrmi"))) {
            DBCommandProducerMBean commands = JMX.newMBeanProxy(jmx.getMBeanServerConnection(),
                    new ObjectName(MBeanServerRegistrator.derbyServiceObjectName), DBCommandProducerMBean.class);
            // contents prints the queue as a list, so "[]" means no command is left waiting.
            assertEquals("[]", commands.contents());
        }
        waitFor("the menu", () -> enabled("Einstellungen"));
    }

    @Test
    @Order(6)
    void aStoredPortOutsideTheSpinnersRangeShowsTheError() throws Exception {
        Property stored = new PropertyParser().getDatabaseProperty(DerbyListenerLauncher.PROPERTY_PATH);
        // 100000 is above 65535, the largest TCP port, so building the view is expected to fail.
        stored.setPort(100000);
        // The view is built on the event thread; answer then waits for the Fehler dialog and
        // returns its message.
        EventQueue.invokeLater(() -> new SettingsDialogController(stored).createView());
        String shown = answer("Fehler", JOptionPane.OK_OPTION);
        assertTrue(shown.contains("IllegalArgumentException"), shown);
    }
}
