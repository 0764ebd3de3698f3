/*
 * Repeatedly expires old parcel locks for all users. Each pass sets active rp_tParcelLock rows
 * older than the configured number of hours to status 0 and deletes older rp_tParcelDataLock rows,
 * commits both together, then sleeps sleepFor milliseconds. Database errors are shown through the
 * parent frame and the loop goes on. stop() ends the loop only after the current pass and sleep
 * finish.
 */
package cz.i.rep.client;

import cz.i.rep.client.dbs.DBConnection;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.dbs.DBStatement;
import cz.i.rep.client.dbs.DBStatementFactory;
import cz.i.rep.client.gui.GuiUtils;
import cz.i.rep.client.gui.MainFrm;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

public class AutoRemoveLock implements Runnable {

    /**
     * volatile so that a stop() call from another thread is seen by the loop, which checks it only
     * at the top of each pass.
     */
    private volatile boolean stopThread = false;
    private MainFrm parent;
    private long sleepFor;

    public AutoRemoveLock(MainFrm parent, long sleepFor) {
        this.parent = parent;
        this.sleepFor = sleepFor;
    }

    public void stop() {
        stopThread = true;
    }

    public void run() {
        while (!stopThread) {

            // otevrit spojeni a zrusit v nem prosle zamky
            DBConnection conn = new DBConnection();
            DBStatement sm = DBStatementFactory.makeInstance();

            try {
                conn.grantConnection();

                // deaktivuje aktivni zamky starsi nez zadany pocet hodin (rp_tParcelLock)
                sm.setType(DBStatement.UPDATE);
                sm.addTable("rp_tParcelLock");
                sm.addColumn("status", "?");
                sm.addPreparedValue(new Integer(0), Types.INTEGER);
                sm.setWhere("status = 1 AND lockDate < ?");
                Calendar cal = Calendar.getInstance();
                // The cutoff is now minus getRemoveLockTime() hours. For example, with 24 and a
                // run at 12:00, locks dated before 12:00 of the previous day are expired.
                cal.add(Calendar.HOUR, -Integer.valueOf(REPClient.getInstance().getRemoveLockTime()).intValue()); // zadane hodiny
                sm.addPreparedValue(new Timestamp(cal.getTimeInMillis()), Types.TIMESTAMP);
                sm.executeUpdate(conn);
                sm.close();

                // smaze vsechny prosle zaznamy lockovani - zaznam rp_tParcelDataLock
                sm.setType(DBStatement.DELETE);
                sm.addTable("rp_tParcelDataLock");
                sm.setWhere("lockDate < ?");
                // Reusing the same cal gives both statements an identical cutoff.
                sm.addPreparedValue(new Timestamp(cal.getTimeInMillis()), Types.TIMESTAMP);
                sm.executeUpdate(conn);
                conn.commit();

            } catch (DBException ex) {
                try {
                    conn.abort();
                } catch (Exception exx) {
                }
                // After the error is reported, the loop still sleeps and tries again on the next
                // pass.
                GuiUtils.error(parent, ex, GuiUtils.getString("TX_AUTOREMOVELOCK_CANTDELETELOCKS"));
            } finally {
                try {
                    if (sm != null) {
                        sm.close();
                    }
                    conn.releaseConnection();
                } catch (Exception ex) {
                }
            }

            // spanek
            try {
                // An interrupt only cuts this sleep short; the loop keeps running until stop() is
                // called.
                Thread.sleep(sleepFor);
            } catch (InterruptedException ex) {
                System.out.println("Vlakno pro ruseni neplatnych zamku preruseno!");
            }
        }
    }
}
