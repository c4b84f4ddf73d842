/*
 * Runs the tray program in child JVMs through TrayDriver, with this JVM's java executable and
 * class path, the practice's addon folder as working directory and each process's output in a log
 * file inside the practice. Readiness and results are read from those logs and from whether the
 * port answers. The static listener field carries the process started in test 1 into test 2, which
 * ends it with DBShutdown, so @Order is needed; test 3 then starts a fresh listener and quits it
 * by writing a menu label to its standard input.
 */
package com.cg.cgsw.addon.db.gui;

import static com.cg.cgsw.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cg.cgsw.addon.db.databaseShutdown.DBShutdown;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The jobs that end the tray program, each run as a child process in the practice's addon folder,
 * so that the program reads the default ../property.xml.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TrayProcessTest {

    static int port;
    static Path practice;
    static Process listener;

    @BeforeAll
    static void createPractice() throws Exception {
        port = freePort(22000);
        practice = practice("it-process", port, true);
    }

    /**
     * redirectErrorStream sends stderr into the same log, so output() sees both streams.
     */
    static Process run(Class<?> mainClass, String log) throws IOException {
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), mainClass.getName())
                .directory(practice.resolve("addon").toFile()).redirectErrorStream(true)
                .redirectOutput(practice.resolve(log).toFile()).start();
    }

    static Process startListener(String log) throws Exception {
        Process process = run(TrayDriver.class, log);
        // TrayDriver prints "Started" only after the launcher's main has returned.
        waitFor("the listener", () -> output(log).contains("Started"));
        assertTrue(answers(port));
        return process;
    }

    /**
     * Returns "" while the log does not exist yet, so the waitFor keeps polling instead of
     * failing.
     */
    static String output(String log) {
        try {
            return Files.readString(practice.resolve(log));
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    @Order(1)
    void aSecondInstanceSaysItIsRunningAndEnds() throws Exception {
        listener = startListener("first.log");
        Process second = run(TrayDriver.class, "second.log");
        // A second instance must end by itself with exit code 0 while the first keeps running.
        assertTrue(second.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, second.exitValue());
        assertTrue(output("second.log").contains("l\u00e4uft bereits"), output("second.log"));
        assertTrue(listener.isAlive());
    }

    @Test
    @Order(2)
    void dbShutdownStopsTheRunningListener() throws Exception {
        Process shutdown = run(DBShutdown.class, "shutdown.log");
        assertTrue(shutdown.waitFor(60, TimeUnit.SECONDS));
        // The first listener's log becomes the failure message if it does not end within 60
        // seconds.
        assertTrue(listener.waitFor(60, TimeUnit.SECONDS), output("first.log"));
        assertEquals(0, listener.exitValue());
        assertFalse(answers(port));
    }

    @Test
    @Order(3)
    void quitStopsTheServerAndEndsWithZero() throws Exception {
        Process process = startListener("quit.log");
        // Closing the writer flushes the label and closes the child's stdin; TrayDriver clicks the
        // item, and its read loop then sees end of input.
        try (Writer menu = new OutputStreamWriter(process.getOutputStream())) {
            menu.write("Programm beenden\n");
        }
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), output("quit.log"));
        assertEquals(0, process.exitValue());
        assertFalse(answers(port));
        assertTrue(output("quit.log").contains("Database listener shutdown complete"));
    }
}
