/*
 * Routes a MailDocFrm window's close request to cEndApp(), which can veto closing over unsaved
 * data.
 */
package cz.i.rep.client.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MailDocWindowListener extends WindowAdapter {
    private final MailDocFrm frame;

    MailDocWindowListener(MailDocFrm frame) {
        this.frame = frame;
    }

    public void windowClosing(WindowEvent e) {
        frame.cEndApp();
    }
}
