/*
 * Drives the tray program inside this JVM through its tray icon, popup menu and dialogs, checking
 * what a user would see. start() picks a port and calls startTray once; the resulting port and
 * practice folder are shared by every test. @Order fixes the run order because each test relies on
 * the state the one before left: the server is up and loading, then a database is connected, then
 * the views exist, then the server is stopped and restarted, and finally the console is toggled.
 * Dialogs are found and answered through the TestSupport helpers.
 */
package com.cg.cgsw.addon.db.gui;

import static com.cg.cgsw.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cg.cgsw.addon.db.listener.DBCommandHandler.MBeanServerRegistrator;
import com.cg.cgsw.utilities.date.SystemDate;

import java.awt.Image;
import java.awt.Menu;
import java.awt.SystemTray;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The tray program, started as its main does, in this JVM. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TrayListenerTest {

    /**
     * Database port of the tray's server; test 1 reaches the JMX connector one above it, at port +
     * 1.
     */
    static int port;
    /**
     * Folder returned by startTray; its "db" subfolder is the database that the
     * connected-databases menu lists.
     */
    static Path practice;

    @BeforeAll
    static void start() throws Exception {
        // Each test class passes its own base to freePort (21000 here, 22000 and up in the
        // others).
        port = freePort(21000);
        practice = startTray("it-tray", port);
    }

    /**
     * Index 0 takes the first tray icon of this JVM, which the tests treat as the tray program's;
     * the image is compared with equals against the TrayStatus icon images.
     */
    static Image icon() {
        return SystemTray.getSystemTray().getTrayIcons()[0].getImage();
    }

    @Test
    @Order(1)
    void startServesThePortShowsLoadingAndRegistersTheCommandMBean() throws Exception {
        // Right after start no client has booted a database yet, so the icon is still LOADING.
        assertTrue(answers(port));
        assertEquals(TrayStatus.LOADING.getIcon().getImage(), icon());
        assertEquals("Datenbank beenden", menuItem("Datenbank beenden").getLabel());
        // Standard RMI form of a JMX URL: the registry on port + 1 with the default "jmxrmi"
        // binding.
        try (JMXConnector jmx = JMXConnectorFactory.connect(
                new JMXServiceURL("service:jmx:rmi:///jndi/rmi://:" + (port + 1) + "/jmxrmi"))) {
            assertTrue(jmx.getMBeanServerConnection().isRegistered(
                    new ObjectName(MBeanServerRegistrator.derbyServiceObjectName)));
        }
    }

    @Test
    @Order(2)
    void aBootedDatabaseIsListedAndTheIconTurnsStarted() throws Exception {
        try (Connection connection = connect(port, practice)) {
            // Item 3 of the popup is taken to be the connected-databases submenu, which the label
            // assertion below confirms; it fills asynchronously, hence the waitFor.
            Menu connected = (Menu) SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu().getItem(3);
            waitFor("the connected database", () -> connected.getItemCount() == 1);
            assertEquals(TrayIconView.CONNECTED_DBS, connected.getLabel());
            // The entry is the database path joined to the port, e.g. practice target/it-tray and
            // port 21000 give "target/it-tray/db:21000".
            assertEquals(practice.resolve("db") + ":" + port, connected.getItem(0).getLabel());
            assertEquals(TrayStatus.STARTED.getIcon().getImage(), icon());
        }
    }

    @Test
    @Order(3)
    void theStatisticViewsOfThisAndLastYearCountTheirQuarters() throws Exception {
        int year = SystemDate.getYear();
        // Row 0 is this year and row 1 last year, indexed by quarter - 1; for example
        // expected[0][2] = 2 means this year's Q3 view holds two rows.
        int[][] expected = { { 1, 0, 2, 0 }, { 0, 0, 0, 1 } };
        try (Connection connection = connect(port, practice)) {
            // count returns -1 while a view cannot yet be queried, so this polls until last year's
            // Q4 view exists before any exact count is checked.
            waitFor("the views", () -> count(connection, year - 1, 4) >= 0);
            for (int y = 0; y <= 1; y++) {
                for (int quarter = 1; quarter <= 4; quarter++) {
                    // The message names the failing view as year_Qn.
                    assertEquals(expected[y][quarter - 1], count(connection, year - y, quarter), (year - y) + "_Q" + quarter);
                }
            }
        }
    }

    /**
     * The view name starts with a digit, so it must be a quoted identifier; every failure,
     * including a missing view, becomes -1 so callers can use this as a readiness probe.
     */
    static int count(Connection connection, int year, int quarter) {
        try (ResultSet result = connection.createStatement()
                .executeQuery("SELECT COUNT(*) FROM ADDON_CORE.\"" + year + "_Q" + quarter + "\"")) {
            // COUNT(*) always yields exactly one row, so the result of next() is not checked.
            result.next();
            return result.getInt(1);
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    @Order(4)
    void stopAsksWhileAClientIsConnectedAndStartServesAgain() throws Exception {
        try (Connection connection = connect(port, practice)) {
            click(menuItem("Datenbank beenden"));
            // Cancel must leave the server running; answer returns the dialog's text for the check
            // below.
            String question = answer("Datenbankverbindungen unterbrechen", JOptionPane.CANCEL_OPTION);
            assertTrue(question.contains("Verbindungen werden unterbrochen"), question);
            waitFor("the menu after cancel", () -> enabled("Datenbank beenden"));
            assertTrue(answers(port));
        }
        // The connection is closed now, but a confirmation may still appear, so
        // confirmBreakingConnections runs on every poll before the stop is checked.
        click(menuItem("Datenbank beenden"));
        waitFor("the stop", () -> {
            confirmBreakingConnections();
            return !answers(port) && enabled("Datenbank starten");
        });
        assertEquals(TrayStatus.STOPPED.getIcon().getImage(), icon());

        // Starting again must serve the same port; isValid waits up to 5 seconds.
        click(menuItem("Datenbank starten"));
        waitFor("the start", () -> answers(port) && enabled("Datenbank beenden"));
        try (Connection connection = connect(port, practice)) {
            assertTrue(connection.isValid(5));
        }
    }

    @Test
    @Order(5)
    void theConsoleShowsWhatWasPrintedAndScrollLockKeepsItsPlace() throws Exception {
        // The first click shows the console, the second at the end hides it.
        click(menuItem("Konsole ein/ausblenden"));
        JFrame console = window(JFrame.class, "Derby-Listener Konsole");
        JTextArea text = find(console, JTextArea.class, area -> true);
        // Printing goes straight to the console's text area; a caret at the text's end shows it
        // follows new output.
        System.out.println("console line one");
        assertTrue(text.getText().contains("console line one"));
        assertEquals(text.getText().length(), text.getCaretPosition());

        // With Scroll Lock on, new output must leave the caret where it was.
        find(console, JCheckBox.class, box -> box.getText().equals("Scroll Lock")).doClick();
        int caret = text.getCaretPosition();
        System.out.println("console line two");
        assertTrue(text.getText().contains("console line two"));
        assertEquals(caret, text.getCaretPosition());

        click(menuItem("Konsole ein/ausblenden"));
        waitFor("the console to hide", () -> !console.isVisible());
    }
}
