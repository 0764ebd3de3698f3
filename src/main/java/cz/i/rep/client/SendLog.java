/*
 * Keeps one writer, opened on the first getInstance call, and writes one tab-separated line per
 * send under a lock.
 */
package cz.i.rep.client;

import cz.i.rep.client.gui.TimeFormat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;

/**
 * Send-side twin of ReceiveLog: appends one tab-separated line per call (timestamp, repId,
 * size, status) to rep.root/log/rep_send.log.
 */
public class SendLog {
    static SendLog instance = null;
    PrintWriter log = null;

    private SendLog() {

    }

    public synchronized static SendLog getInstance() {
        if (instance == null) {
            instance = new SendLog();
            File logFile =
                new File(System.getProperty("rep.root", ".")
                    .concat("/log/rep_send.log"));
            try {
                // Append mode keeps the lines of earlier runs, and autoflush true sends each
                // println to the file at once. The log folder must already exist, as MainFrm.main
                // creates it. If the file cannot be opened, lines go to System.err instead.
                instance.log = new PrintWriter(new FileWriter(logFile.getAbsolutePath(), true),
                    true);
            } catch (IOException e) {
                System.err.println("Can't open the log file: "
                                   + logFile.getAbsolutePath());
                instance.log = new PrintWriter(System.err, true);
            }
        }

        return instance;
    }

    /**
     * The method is synchronized so lines from parallel send tasks never interleave.
     */
    public synchronized void log(String repId, long fileSize, String status) {
        log.print(TimeFormat.getTSStringLong(new Timestamp(System
            .currentTimeMillis())));
        log.print("\t");
        log.print(repId);
        log.print("\t");
        log.print(fileSize);
        log.print("\t");
        log.println(status);
    }
}
