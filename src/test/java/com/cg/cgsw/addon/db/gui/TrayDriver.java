package com.cg.cgsw.addon.db.gui;

import static com.cg.cgsw.TestSupport.*;

import java.awt.MenuItem;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Test helper, run as a child process: starts the tray program, prints each dialog it opens and
 * answers it with Ok, and clicks the tray menu item whose label it reads from standard input.
 */
public class TrayDriver {

    public static void main(String[] args) throws Exception {
        Thread dialogCloser = new Thread(() -> {
            while (true) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog dialog && dialog.isShowing()) {
                        if (find(dialog, JOptionPane.class, p -> true) == null) {
                            System.out.println("Dialog: " + dialog.getTitle());
                            dialog.dispose();
                        } else {
                            System.out.println("Dialog: " + answer(dialog, JOptionPane.OK_OPTION));
                        }
                    }
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        dialogCloser.setDaemon(true);
        dialogCloser.start();
        DerbyListenerLauncher.main(args);
        System.out.println("Started");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String label = input.readLine(); label != null; label = input.readLine()) {
            MenuItem item = menuItem(label);
            click(item);
        }
    }
}
