/*
 * Appends one tab-separated line per received item to log/rep_receive.log, under the rep.root
 * system property or the current directory when that property is unset. The shared instance opens
 * the file in append mode with auto-flush on the first getInstance call. If the file cannot be
 * opened, logging falls back to standard error.
 */
package cz.i.rep.client;

import cz.i.rep.client.gui.TimeFormat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;

public class ReceiveLog {
    static ReceiveLog instance = null;
    PrintWriter log = null;
    File logFile = null;

    private ReceiveLog() {

    }

    public synchronized static ReceiveLog getInstance() {
        if (instance == null) {
            instance = new ReceiveLog();

            instance.logFile =
                new File(System.getProperty("rep.root", ".")
                    .concat("/log/rep_receive.log"));

            instance.openOutputStream();
        }

        return instance;
    }

    /**
     * Each line holds the timestamp, repId, file size and status. println triggers the auto-flush.
     */
    public void log(String repId, long fileSize, String status) {
        if (logFile == null) {
            return;
        }

        log.print(TimeFormat.getTSStringLong(new Timestamp(System
            .currentTimeMillis())));
        log.print("\t");
        log.print(repId);
        log.print("\t");
        log.print(fileSize);
        log.print("\t");
        log.println(status);
    }

    private void openOutputStream() {
        if (logFile == null) {
            return;
        }

        try {
            log = new PrintWriter(new FileWriter(logFile.getAbsolutePath(), true),
                true);
        } catch (IOException e) {
            System.err.println("Can't open the log file: "
                               + logFile.getAbsolutePath());
            log = new PrintWriter(System.err, true);
        }
    }
}
