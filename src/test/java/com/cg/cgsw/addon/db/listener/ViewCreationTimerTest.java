/*
 * Starts a DerbyListener for the practice's property, then runs a ViewCreationTimer on its own
 * thread with a Reports recorder as its tray controller. Once two reports have arrived the timer
 * is stopped and the order is checked: the update hint as info first, then the LOADING status. The
 * practice is created with false as its third argument, unlike the other service tests.
 */
package com.cg.cgsw.addon.db.listener;

import static com.cg.cgsw.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cg.cgsw.addon.db.gui.ErrorMessages;
import com.cg.cgsw.addon.db.gui.ITrayIconStatusController;
import com.cg.cgsw.addon.db.gui.TrayStatus;
import com.cg.cgsw.addon.db.listener.entities.Property;
import com.cg.cgsw.addon.db.property.PropertyParser;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/** The statistic views against a database that lacks ADDON_CORE.DOCUMENTATION_SHORT. */
class ViewCreationTimerTest {

    /** Records what the timer reports to the tray. */
    static class Reports implements ITrayIconStatusController {
        /**
         * The timer thread adds while the test thread reads, hence a concurrent list; each kind
         * gets a prefix so one list keeps the order across all kinds.
         */
        final List<String> reports = new CopyOnWriteArrayList<>();

        public void setStatus(TrayStatus status) {
            reports.add("status " + status);
        }

        public void showInfo(String message) {
            reports.add("info " + message);
        }

        public void reportError(String message) {
            reports.add("error " + message);
        }

        public void reportError(ErrorMessages errorMessage) {
            reports.add("error " + errorMessage);
        }
    }

    @Test
    void aDatabaseWithoutDocumentationShortGivesTheUpdateHintAndLoading() throws Exception {
        int port = freePort(25000);
        Path practice = practice("it-outdated", port, false);
        Property property = new PropertyParser().getDatabaseProperty(practice.resolve("property.xml").toString());
        new DerbyListener(property).start();
        Reports reports = new Reports();
        ViewCreationTimer timer = new ViewCreationTimer(property, reports);
        new Thread(timer).start();
        // The timer is stopped only after two reports, so later ones may still be added; only the
        // first two entries are checked.
        waitFor("the report", () -> reports.reports.size() >= 2);
        timer.stopViewCreation();
        assertTrue(reports.reports.get(0).startsWith("info Die Datenbank muss geupdated werden"), reports.reports.toString());
        // subList(1, 2) is the one-element list holding the second report.
        assertEquals(List.of("status LOADING"), reports.reports.subList(1, 2));
    }
}
