/*
 * A fixed-size Swing panel that lists the current settings-check messages as an HTML table, with
 * at most one row for each SettingsTestIcons key. Callers add, remove or clear messages. Each
 * change rebuilds the whole table from the map and replaces the text pane's content, so the map
 * alone decides what is shown. The panel uses a null layout, so its own bounds and the scroll
 * pane's bounds are set by hand.
 */
package com.cg.cgsw.addon.db.gui;

import com.cg.cgsw.utilities.image.IconFactory;

import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class SettingsInfoPanel extends JPanel {

    private JTextPane infoArea;

    /**
     * Keyed by field, so a second addText for the same field replaces its earlier message instead
     * of adding a row. Because this is a HashMap, rows do not follow insertion order.
     */
    private HashMap<SettingsTestIcons,String> infoMessages = new HashMap<SettingsTestIcons,String>();

    public SettingsInfoPanel() {
        setName("infoPnl");
        setBackground(IconFactory.DEFAULT_FOREGROUND_COLOR);

        // With a null layout, child bounds must be set explicitly. The 355x80 scroll pane at
        // (5,15) fits inside the 365x100 panel, below the titled border.
        setLayout(null);
        final Border loweredetched = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);

        this.setBorder(BorderFactory.createTitledBorder(loweredetched, "Details:",
                TitledBorder.TRAILING, TitledBorder.TOP, null, IconFactory.DEFAULT_FONT_COLOR));
        this.setBounds(20, 200, 365, 100);

        final JScrollPane scrollPane = new JScrollPane(getInfoArea());
        scrollPane.setBorder(null);
        scrollPane.setBounds(5, 15, 355, 80);
        add(scrollPane);
    }

    /**
     * Created lazily but first called from the constructor, so infoArea is non-null before any
     * addText, removeMessage or removeAllText call reaches showText.
     */
    private JTextPane getInfoArea() {
        if (infoArea == null) {
            infoArea = new JTextPane();
            infoArea.setContentType("text/html");
            infoArea.setBackground(IconFactory.DEFAULT_FOREGROUND_COLOR);
            infoArea.setEditable(false);
            infoArea.setFocusable(false);
            formatWithCssStyling();
        }
        return infoArea;
    }

    private void formatWithCssStyling() {
        // The cast holds because setting the content type to text/html just before installs an
        // HTMLEditorKit. The new document is built from the kit's style sheet, so the rule must be
        // added before createDefaultDocument.
        final HTMLEditorKit kit = (HTMLEditorKit) infoArea.getEditorKit();
        final StyleSheet styleSheet = kit.getStyleSheet();
        styleSheet.addRule("body {color:#000000; font-family:Arial,sans-serif; font-size:9px;}");
        final Document doc = kit.createDefaultDocument();
        infoArea.setDocument(doc);
    }

    private String styleText(final String text) {
        return "<html>" + text + "</html>";
    }

    public void addText(SettingsTestIcons field, String text) {
        infoMessages.put(field, text);
        showText();
    }

    public void removeAllText(){
        infoMessages = new HashMap<SettingsTestIcons,String>();
        showText();
    }

    public void removeMessage(SettingsTestIcons field) {
        infoMessages.remove(field);
        showText();
    }

    /**
     * Rebuilds the full markup on every change. An empty map produces an empty table. Each message
     * is inserted unescaped, so it may carry its own HTML markup.
     */
    private void showText(){
        final StringBuilder result = new StringBuilder("");
        result.append("<table width=100% border=0 cellpadding=1 align=left valign=top>");

        for (String infoMessage : infoMessages.values()) {
            result.append("<tr>");
            // The narrow first column holds a marker character in front of each message.
            result.append("<td width=3% align=left valign=top>&#0149;</td>");
            result.append("<td width=97% align=left valign=top>");
            result.append(infoMessage);
            result.append("</td>");
            result.append("</tr>");
        }
        result.append("</table>");
        // setText replaces the previous content entirely, which is how removed messages disappear.
        infoArea.setText(styleText(result.toString()));
    }
}
