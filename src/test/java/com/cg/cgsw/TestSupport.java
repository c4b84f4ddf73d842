package com.cg.cgsw;

import com.cg.cgsw.addon.db.gui.DerbyListenerLauncher;
import com.cg.cgsw.addon.db.listener.DBConnector;
import com.cg.cgsw.utilities.port.PortChecker;
import com.cg.cgsw.utilities.xml.StartupProperty;

import java.awt.Component;
import java.awt.Container;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.derby.tools.ij;

/** Test helpers: a sample practice folder, waiting, and finding windows, components and menu items. */
public final class TestSupport {

    private TestSupport() {
    }

    /** A free port whose successor (the admin port) is free too. */
    public static int freePort(int from) {
        int port = PortChecker.getAvailablePort(from, -1);
        return PortChecker.isPortAvailable(port + 1) ? port : freePort(port + 2);
    }

    /**
     * target/&lt;name&gt; with an addon folder, property.xml (server localhost, port, port + 1) and
     * the database db: the sample of stubs/sampledb.sql, or one without DOCUMENTATION_SHORT.
     */
    public static Path practice(String name, int port, boolean sample) throws Exception {
        Path dir = Path.of("target", name).toAbsolutePath();
        FileUtils.deleteDirectory(dir.toFile());
        Files.createDirectories(dir.resolve("addon"));
        String db = dir.resolve("db").toString();
        try (Connection connection = DriverManager.getConnection("jdbc:derby:" + db + ";create=true;" + DBConnector.DB_PW);
                InputStream script = new FileInputStream("stubs/sampledb.sql")) {
            if (sample) {
                ij.runScript(connection, script, "UTF-8", System.out, "UTF-8");
            } else {
                connection.createStatement().execute("CREATE TABLE ADDON_CORE.VERIFICATION (ID_VERIFICATION INT)");
            }
        }
        try {
            DriverManager.getConnection("jdbc:derby:" + db + ";shutdown=true");
        } catch (SQLException shutDown) {
            // Derby reports the shutdown this way.
        }
        new StartupProperty().generatePropertyXml("localhost", db, port, port + 1, dir.resolve("property.xml").toString());
        return dir;
    }

    /** Starts the tray program in this JVM, as its main does, on a new sample practice. */
    public static Path startTray(String name, int port) throws Exception {
        Path practice = practice(name, port, true);
        DerbyListenerLauncher.PROPERTY_PATH = practice.resolve("property.xml").toString();
        DerbyListenerLauncher.main(new String[0]);
        return practice;
    }

    /** A client connection through the network server. */
    public static Connection connect(int port, Path practice) throws SQLException {
        return DriverManager.getConnection("jdbc:derby://localhost:" + port + "/" + practice.resolve("db") + ";"
                + DBConnector.DB_PW, "addonuser", "DB_PASSWORD");
    }

    public static boolean answers(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 1000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> matches) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child) && matches.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container container) {
                T found = find(container, type, matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a showing window of that type whose title contains the text. */
    public static <T extends Window> T window(Class<T> type, String title) throws InterruptedException {
        Object[] found = new Object[1];
        waitFor("window " + title, () -> (found[0] = showing(type, title)) != null);
        return type.cast(found[0]);
    }

    /** A showing window of that type whose title contains the text, or null. */
    private static <T extends Window> T showing(Class<T> type, String title) {
        for (Window window : Window.getWindows()) {
            if (type.isInstance(window) && window.isShowing() && titleOf(window).contains(title)) {
                return type.cast(window);
            }
        }
        return null;
    }

    private static String titleOf(Window window) {
        return window instanceof JDialog dialog ? dialog.getTitle()
                : window instanceof java.awt.Frame frame ? frame.getTitle() : "";
    }

    /** Answers the option pane of the dialog with that title. */
    public static String answer(String title, Object value) throws InterruptedException {
        return answer(window(JDialog.class, title), value);
    }

    /**
     * Answers the dialog's option pane on the event thread, after the dialog's "shown" event, which
     * clears the pane's value: that event is queued while show() holds the tree lock.
     */
    public static String answer(JDialog dialog, Object value) {
        JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
        synchronized (dialog.getTreeLock()) {
            java.awt.EventQueue.invokeLater(() -> pane.setValue(value));
        }
        return String.valueOf(pane.getMessage());
    }

    /** Answers "Ok" when the program asks before it breaks open connections (a probe's may still count). */
    public static void confirmBreakingConnections() {
        JDialog asking = showing(JDialog.class, "Datenbankverbindungen unterbrechen");
        if (asking != null) {
            answer(asking, JOptionPane.OK_OPTION);
        }
    }

    /** The tray menu's item with that label, or null. */
    public static MenuItem menuItem(String label) {
        PopupMenu popup = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu();
        for (int i = 0; i < popup.getItemCount(); i++) {
            if (popup.getItem(i).getLabel().equals(label)) {
                return popup.getItem(i);
            }
        }
        return null;
    }

    public static boolean enabled(String label) {
        MenuItem item = menuItem(label);
        return item != null && item.isEnabled();
    }

    /** Clicks the menu item, on the event thread as a click does. */
    public static void click(MenuItem item) {
        ActionEvent event = new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand());
        java.awt.EventQueue.invokeLater(() -> item.getActionListeners()[0].actionPerformed(event));
    }
}
