/*
 * Reads and writes registry string values by running the reg command as a child process and
 * reading its output or exit code. getKeyValue scans the query's merged output for the REG_SZ type
 * marker and keeps the text after it. writeStringValue maps the root key constant to HKLM or HKCU
 * before running reg add. Both methods log I/O failures and restore the interrupt flag when the
 * wait is interrupted.
 */
package com.cg.cgsw.addon.db.duplicateCode;

import com.cg.cgsw.utilities.logger.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Reads and writes string values of the Windows registry through Windows' own "reg" command.
 */
public class RegistryReader {

    /** Windows registry root key HKEY_LOCAL_MACHINE */
    static final int HKEY_LOCAL_MACHINE = 0x80000002;

    /**
     * The string value under HKEY_LOCAL_MACHINE\keyPath, or null when the key or the value is
     * absent.
     */
    public String getKeyValue(String keyPath, String valueName) {
        try {
            // Merging stderr into stdout lets one loop drain everything the child prints. Error
            // text holds no REG_SZ, so it leaves value null.
            Process process = new ProcessBuilder("reg", "query", "HKLM\\" + keyPath, "/v", valueName)
                    .redirectErrorStream(true).start();
            String value = null;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                // The answer's line reads "    <valueName>    REG_SZ    <value>".
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    // If several lines carry REG_SZ, the last one wins, because each match
                    // overwrites value.
                    int typeIndex = line.indexOf("REG_SZ");
                    if (typeIndex >= 0) {
                        value = line.substring(typeIndex + "REG_SZ".length()).trim();
                    }
                }
            }
            // A nonzero exit, as when the key or value is absent, discards whatever was parsed.
            return process.waitFor() == 0 ? value : null;
        } catch (IOException e) {
            Logger.getInstance().error(this, "Could not query the registry: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    public void writeStringValue(int hkey, String keyPath, String valueName, String value) {
        // Any root other than HKEY_LOCAL_MACHINE is written under HKCU.
        String root = hkey == HKEY_LOCAL_MACHINE ? "HKLM" : "HKCU";
        // /f lets reg overwrite an existing value without asking for confirmation.
        List<String> command = List.of("reg", "add", root + "\\" + keyPath, "/v", valueName, "/t", "REG_SZ", "/d",
                value, "/f");
        try {
            // inheritIO sends reg's messages to this process's console. A nonzero exit is only
            // logged, never thrown.
            int exitCode = new ProcessBuilder(command).inheritIO().start().waitFor();
            if (exitCode != 0) {
                Logger.getInstance().error(this, "Could not write registry value " + valueName + ": " + exitCode);
            }
        } catch (IOException e) {
            Logger.getInstance().error(this, "Could not write the registry: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
