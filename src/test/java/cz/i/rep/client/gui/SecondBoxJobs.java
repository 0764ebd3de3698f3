package cz.i.rep.client.gui;

import static cz.i.rep.client.gui.SecondBox.parcels;
import static cz.i.rep.client.gui.SecondBox.runTasks;
import static cz.i.rep.client.gui.SecondBox.select;
import static cz.i.rep.client.gui.SwingDriver.answer;
import static cz.i.rep.client.gui.SwingDriver.later;
import static cz.i.rep.client.gui.SwingDriver.onEdt;
import static cz.i.rep.client.gui.SwingDriver.waitFor;
import static cz.i.rep.client.gui.SwingDriver.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.i.rep.client.REPClient;
import cz.i.rep.client.soap.SOAPDataProvider;
import cz.i.rep.common.JobData;
import cz.i.rep.common.MailBoxCln;
import cz.i.rep.common.ParcelCln;
import cz.i.rep.common.ParcelData;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.junit.Test;

/**
 * Box B's side of ParcelJobsTest, run in the second box's JVM (SecondBox): the parcel box A sent
 * is listed, fetched (with the delivery receipt), opened, its attachments saved, answered.
 */
public class SecondBoxJobs {

    static MainFrm frm;

    static byte[] read(File file) throws Exception {
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        in.read(data);
        in.close();
        return data;
    }

    static ParcelCln received() throws Exception {
        return (ParcelCln) parcels(MailBoxCln.getDefaultFolderInbox(), "Smlouva").get(0);
    }

    @Test
    public void centreListShowsTheParcel() throws Exception {
        select(frm, FolderInfo.CENTER_INBOX, null);
        onEdt(new Runnable() {
            public void run() {
                frm.frmMenu.updateCenterMenuItem.doClick();
            }
        });
        ArrayList rows = select(frm, FolderInfo.CENTER_INBOX, "Smlouva");
        assertEquals(1, rows.size());
        ParcelData row = ((MailMessageInfo) rows.get(0)).getParcelData();
        assertEquals("boxa@rep.delivery.example", row.getRpFrom());
        assertEquals("R", row.getRepType());
        assertEquals("P", row.getParcelStatus());
        assertEquals(1, select(frm, FolderInfo.CENTER_INBOX_STANDARD, "Smlouva").size());
        assertTrue(select(frm, FolderInfo.CENTER_INBOX_DELIVERY_RECP, "Smlouva").isEmpty());
    }

    @Test
    public void fetchesTheParcelAndSendsTheDeliveryReceipt() throws Exception {
        select(frm, FolderInfo.CENTER_INBOX, "Smlouva");
        later(new Runnable() {
            public void run() {
                frm.frmMenu.fetchAllMenuItem.doClick();
            }
        });
        answer(0, "TX_FETCHTASK_CONFIRMDELIVERYRECEIPTSIGN");
        runTasks(frm, new Runnable() {
            public void run() {
            }
        });
        final ParcelCln parcel = received();
        assertEquals("R", parcel.envelope.repType);
        assertEquals("boxa@rep.delivery.example", parcel.envelope.rpFrom);
        // the receipt, sent on its own thread, in the Sent folder
        waitUntil(new SwingDriver.Condition() {
            public boolean holds() throws Exception {
                return !parcels(MailBoxCln.getDefaultFolderSent(), "Smlouva").isEmpty();
            }
        });
        ParcelCln receipt = (ParcelCln) parcels(MailBoxCln.getDefaultFolderSent(), "Smlouva").get(0);
        assertEquals("D", receipt.envelope.repType);
        assertEquals(parcel.envelope.repID, receipt.envelope.parentRepID);
        assertEquals("boxa@rep.delivery.example", receipt.envelope.rpTo);
        assertEquals("D", ((JobData) SOAPDataProvider.getParcelJobList(parcel.envelope.repID).get(0)).getJobStatus());
    }

    @Test
    public void opensTheParcel() throws Exception {
        select(frm, FolderInfo.INBOX, "Smlouva");
        later(new Runnable() {
            public void run() {
                frm.frmMenu.openMenuItem.doClick();
            }
        });
        final MailDocOpenFrm open = (MailDocOpenFrm) waitFor(MailDocOpenFrm.class);
        assertEquals(ParcelJobsTest.TEXT, open.mailTextTA.getText());
        assertTrue(open.attachmentTF.getText(), open.attachmentTF.getText().startsWith("smlouva.txt (")
            && open.attachmentTF.getText().indexOf(", data.bin (") > 0);
        assertTrue(open.signedTF.getText(), open.signedTF.getText().startsWith("Jan Novak boxa, "));
        assertEquals("boxa@rep.delivery.example", open.fromTF.getText());
        onEdt(new Runnable() {
            public void run() {
                open.cEndApp();
            }
        });
    }

    @Test
    public void savesItsAttachments() throws Exception {
        select(frm, FolderInfo.INBOX, "Smlouva");
        runTasks(frm, new Runnable() {
            public void run() {
                frm.frmMenu.decryptSaveAttachmentsMenuItem.doClick();
            }
        });
        File dir = new File(REPClient.getInstance().getSaveAttachFolder(), "boxa@rep.delivery.example/" + received().envelope.repID);
        assertEquals("text smlouvy", new String(read(new File(dir, "smlouva.txt")), "UTF-8"));
        assertArrayEquals(new byte[] { 0, -1, 13, 10, 42 }, read(new File(dir, "data.bin")));
        assertTrue(new File(dir, "dopis.txt").length() > 0);
        assertFalse(new File(dir, "dopis.txt (1)").exists());
    }
}
