package com.cg.cgsw.communication.help;

import com.cg.cgsw.utilities.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Shows the help text of a topic. Each topic's text lies beside this class as
 * {@code <topic>.html}.
 */
public final class Help {

    private static final Help INSTANCE = new Help();

    private Help() {
    }

    public static Help getInstance() {
        return INSTANCE;
    }

    /** A click on the button shows the help for the topic. */
    public void enableHelp(JButton button, String topic) {
        button.addActionListener(e -> JOptionPane.showMessageDialog(button, readHelpText(topic), "Hilfe",
                JOptionPane.INFORMATION_MESSAGE));
    }

    private String readHelpText(String topic) {
        try (InputStream in = Help.class.getResourceAsStream(topic + ".html")) {
            if (in != null) {
                // One line: JOptionPane shows each line of a String as a label of its own.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("\\R", " ");
            }
        } catch (IOException e) {
            Logger.getInstance().error(this, "Could not read the help for " + topic, e);
        }
        return "Keine Hilfe zu " + topic + " vorhanden.";
    }
}
