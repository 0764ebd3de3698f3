package cz.i.rep.client.gui;

import static cz.i.rep.client.gui.SecondBox.parcels;
import static cz.i.rep.client.gui.SecondBox.runTasks;
import static cz.i.rep.client.gui.SecondBox.select;
import static cz.i.rep.client.gui.SwingDriver.later;
import static cz.i.rep.client.gui.SwingDriver.onEdt;
import static cz.i.rep.client.gui.SwingDriver.sync;
import static cz.i.rep.client.gui.SwingDriver.waitFor;
import static cz.i.rep.client.gui.SwingDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cz.i.rep.client.soap.SOAPDataProvider;
import cz.i.rep.common.JobCln;
import cz.i.rep.common.JobData;
import cz.i.rep.common.MailBoxCln;
import cz.i.rep.common.ParcelCln;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stub.centre.Centre;
import stub.centre.CertAuthority;
import stub.centre.MailServer;

/**
 * The parcel jobs between two REP boxes through their main windows, against the centre, CA and
 * SMTP stand-ins: box A here, box B in a JVM of its own (SecondBox, SecondBoxJobs). A sends a
 * parcel to B; B lists, fetches, opens and answers it; B's delivery receipt reaches A.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ParcelJobsTest {

    static final String TEXT = "Dobr\u00fd den,\nv p\u0159\u00edloze pos\u00edl\u00e1me smlouvu.\n";

    static Centre centre;
    static MailServer mailServer;
    static SecondBox boxB;
    static MainFrm frm;

    @BeforeClass
    public static void startBoxes() throws Exception {
        File dir = new File("target/jobs-" + System.currentTimeMillis()).getAbsoluteFile();
        System.setProperty("ca.dir", new File(dir, "ca").getPath());
        System.setProperty("centre.dir", new File(dir, "centre").getPath());
        SecondBox.prepare(ParcelJobsTest.class);
        new CertAuthority(new File(dir, "ca")).issueCentre(new File(dir, "centre"));
        centre = Centre.start(Integer.parseInt(SecondBox.CENTRE_PORT), new File(dir, "centre"));
        mailServer = MailServer.start(SecondBox.SMTP_PORT, SecondBox.POP3_PORT);
        boxB = SecondBox.start();
        frm = SecondBox.openBox("boxa");
        boxB.run(null);
        SecondBox.importAddress(frm, "boxb");
    }

    @AfterClass
    public static void stopAll() throws Exception {
        if (boxB != null)
            boxB.stop();
        if (mailServer != null)
            mailServer.stop();
        if (centre != null)
            centre.stop();
    }

    static AttachmentInfo attachment(String name, byte[] content) throws Exception {
        File dir = new File(System.getProperty("rep.root"), "files");
        dir.mkdirs();
        AttachmentInfo info = new AttachmentInfo();
        info.fileName = name;
        info.filePath = new File(dir, name).getPath();
        FileOutputStream out = new FileOutputStream(info.filePath);
        out.write(content);
        out.close();
        info.computeFileSize();
        return info;
    }

    /** A new document (toolbar New) with the recipients (REP addresses) chosen in the contacts dialog. */
    static MailDocFrm compose(final String subject, final String text, final String[] recipients, final ArrayList attachments)
            throws Exception {
        later(new Runnable() {
            public void run() {
                frm.toolbarPanel.newButton.doClick();
            }
        });
        final MailDocFrm doc = (MailDocFrm) waitFor(MailDocFrm.class);
        later(new Runnable() {
            public void run() {
                doc.subField.setText(subject);
                doc.mailTextTA.setText(text);
                doc.mailMessageInfo.setAttachmentInfoArr(attachments);
                doc.toButt.doClick();
            }
        });
        final SelectContactsDlg dlg = (SelectContactsDlg) waitFor(SelectContactsDlg.class);
        onEdt(new Runnable() {
            public void run() {
                for (int i = 0; i < dlg.contactsTable.getRowCount(); i++) {
                    for (int j = 0; j < recipients.length; j++) {
                        if (recipients[j].equals(dlg.contactsTable.getValueAt(i, 0)))
                            dlg.contactsTable.addRowSelectionInterval(i, i);
                    }
                }
                dlg.addButt.doClick();
                dlg.okButt.doClick();
            }
        });
        sync();
        return doc;
    }

    /** A button of the document that asks for the password (send, save to send). */
    static void confirm(final javax.swing.JButton button) throws Exception {
        later(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
        final PasswordOnlyDlg dlg = (PasswordOnlyDlg) waitFor(PasswordOnlyDlg.class);
        onEdt(new Runnable() {
            public void run() {
                dlg.userPasswordTF.setText("heslo");
                dlg.okButt.doClick();
            }
        });
        sync();
        runTasks(frm, new Runnable() {
            public void run() {
            }
        });
    }

    @Test(timeout = 300000)
    public void aComposedParcelWithTwoAttachmentsIsSent() throws Exception {
        ArrayList attachments = new ArrayList();
        attachments.add(attachment("smlouva.txt", "text smlouvy".getBytes("UTF-8")));
        attachments.add(attachment("data.bin", new byte[] { 0, -1, 13, 10, 42 }));
        MailDocFrm doc = compose("Smlouva", TEXT, new String[] { "boxb@rep.delivery.example" }, attachments);
        confirm(doc.toolbarPanel.sendNewMailButton);

        assertTrue(parcels(MailBoxCln.getDefaultFolderToSend(), "Smlouva").isEmpty());
        ParcelCln sent = (ParcelCln) parcels(MailBoxCln.getDefaultFolderSent(), "Smlouva").get(0);
        assertEquals("boxb@rep.delivery.example", sent.envelope.rpTo);
        assertEquals("boxa@rep.delivery.example", sent.envelope.rpFrom);
        assertTrue(sent.envelope.repID, sent.envelope.repID.endsWith(".boxa@rep.delivery.example"));
        ArrayList jobs = sent.listJobCln();
        assertEquals(1, jobs.size());
        assertEquals("boxb@rep.delivery.example", ((JobCln) jobs.get(0)).repName);
        ArrayList centreJobs = SOAPDataProvider.getParcelJobList(sent.envelope.repID);
        assertEquals("P", ((JobData) centreJobs.get(0)).getJobStatus());
    }

    @Test(timeout = 300000)
    public void bTheRecipientsCentreListShowsIt() throws Exception {
        boxB.run("centreListShowsTheParcel");
    }

    @Test(timeout = 300000)
    public void cTheRecipientFetchesItAndSendsTheDeliveryReceipt() throws Exception {
        boxB.run("fetchesTheParcelAndSendsTheDeliveryReceipt");
    }

    @Test(timeout = 300000)
    public void dTheRecipientOpensIt() throws Exception {
        boxB.run("opensTheParcel");
    }

    @Test(timeout = 300000)
    public void eTheRecipientSavesItsAttachments() throws Exception {
        boxB.run("savesItsAttachments");
    }

    @Test(timeout = 300000)
    public void eTheRecipientsReplyReplyAllAndForwardArePrefilled() throws Exception {
        boxB.run("replyReplyAllAndForwardArePrefilled");
    }

    @Test(timeout = 300000)
    public void eTheRecipientForwardsItByEmail() throws Exception {
        boxB.run("forwardsTheParcelByEmail");
    }

    @Test(timeout = 300000)
    public void fTheDeliveryReceiptShowsTheParcelDelivered() throws Exception {
        select(frm, FolderInfo.CENTER_SENT, null);
        onEdt(new Runnable() {
            public void run() {
                frm.toolbarPanel.updateServerButton.doClick();
            }
        });
        ArrayList rows = select(frm, FolderInfo.CENTER_SENT, "Smlouva");
        assertEquals(1, ((MailMessageInfo) rows.get(0)).getParcelData().getDeliveryCount());
        sync();
        JobData job = (JobData) frm.deliveryReceiptDataPanel.getDeliveryReceiptData().get(0);
        assertEquals("D", job.getJobStatus());
        assertEquals("boxb@rep.delivery.example", job.getRepName());

        // the receipt fetched: the recipient's delivery date at the sent parcel
        runTasks(frm, new Runnable() {
            public void run() {
                frm.frmMenu.fetchAllNewMenuItem.doClick();
            }
        });
        select(frm, FolderInfo.SENT, "Smlouva");
        sync();
        // recipient, access receipt date, delivery receipt date
        assertEquals("boxb@rep.delivery.example", frm.postalReceiptDataPanel.deliveryReceiptTable.getValueAt(0, 0));
        assertNotNull(frm.postalReceiptDataPanel.deliveryReceiptTable.getValueAt(0, 1));
        assertNotNull(frm.postalReceiptDataPanel.deliveryReceiptTable.getValueAt(0, 2));
    }
}
