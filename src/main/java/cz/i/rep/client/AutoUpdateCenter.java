/*
 * Calls parent.cUpdateCenter(true) every sleepFor milliseconds until stop() is called.
 */
package cz.i.rep.client;

import cz.i.rep.client.gui.MainFrm;

public class AutoUpdateCenter implements Runnable {

    private volatile boolean stopThread = false;
    private MainFrm parent;
    private long sleepFor;

    public AutoUpdateCenter(MainFrm parent, long sleepFor) {
        this.parent = parent;
        this.sleepFor = sleepFor;
    }

    public void stop() {
        stopThread = true;
    }

    public void run() {
        while (!stopThread) {

            // spanek
            try {
                Thread.sleep(sleepFor);
            } catch (InterruptedException ex) {
                System.out.println("Vlakno pro update centra preruseno!");
            }

            // kontrola stop pred volanim operace
            if (!stopThread) {
                // Because the thread sleeps first, nothing runs at startup. The recheck skips the
                // call when stop() arrived during the sleep.
                parent.cUpdateCenter(true);
            }

        }

    }
}
