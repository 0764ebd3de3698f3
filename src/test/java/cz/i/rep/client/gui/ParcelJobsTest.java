/*
 * Drives box A's Swing windows as a user would, and hands box B's steps to SecondBox's other JVM
 * by job name, so one parcel's whole life is checked from both ends. JUnit runs the tests in name
 * order, and later tests depend on what earlier ones left behind: the parcel "Smlouva" sent in the
 * a-test, the two to-send parcels from the h-test that the i-test sends, and the five sent parcels
 * the o-test pages through. Every GUI action goes through SwingDriver. A click that opens a window
 * is queued with later and followed by waitFor; other actions use onEdt and sync. Shared state is
 * the static frame, the work directory and the running centre, which some tests stop and always
 * start again in a finally block.
 */
package cz.i.rep.client.gui;

import static cz.i.rep.client.gui.SecondBox.parcels;
import static cz.i.rep.client.gui.SecondBox.runTasks;
import static cz.i.rep.client.gui.SecondBox.select;
import static cz.i.rep.client.gui.SwingDriver.answer;
import static cz.i.rep.client.gui.SwingDriver.later;
import static cz.i.rep.client.gui.SwingDriver.onEdt;
import static cz.i.rep.client.gui.SwingDriver.sync;
import static cz.i.rep.client.gui.SwingDriver.waitFor;
import static cz.i.rep.client.gui.SwingDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cz.i.rep.client.FileUtils;
import cz.i.rep.client.REPClient;
import cz.i.rep.client.dbs.DBConnection;
import cz.i.rep.client.soap.SOAPDataProvider;
import cz.i.rep.client.utils.DynamicArrayBuffered;
import cz.i.rep.common.FolderCln;
import cz.i.rep.common.JobCln;
import cz.i.rep.common.JobData;
import cz.i.rep.common.MailBoxCln;
import cz.i.rep.common.ParcelCln;
import cz.i.rep.common.ParcelData;
import cz.i.rep.common.RepAddressCln;
import cz.i.rep.common.RepDir;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.security.KeyPairGenerator;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.bouncycastle.asn1.x500.X500Name;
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

    /**
     * REP addresses of the two boxes, compared against envelope and job fields that the centre and
     * client fill in.
     */
    static final String BOXA = "boxa@rep.delivery.example", BOXB = "boxb@rep.delivery.example";
    /**
     * Exact message text of the first parcel; the f-test and k-test compare fetched or printed
     * parcel text with it character for character.
     */
    static final String TEXT = "Dobr\u00fd den,\nv p\u0159\u00edloze pos\u00edl\u00e1me smlouvu.\n";

    static File dir;
    static Centre centre;
    static MailServer mailServer;
    static SecondBox boxB;
    static MainFrm frm;

    @BeforeClass
    public static void startBoxes() throws Exception {
        // A timestamped directory gives every run fresh CA, centre and box data, so stored parcels
        // from an earlier run cannot satisfy the assertions.
        dir = new File("target/jobs-" + System.currentTimeMillis()).getAbsoluteFile();
        // These properties are set before SecondBox.prepare, so they are already in place when
        // prepare runs.
        System.setProperty("ca.dir", new File(dir, "ca").getPath());
        System.setProperty("centre.dir", new File(dir, "centre").getPath());
        SecondBox.prepare(ParcelJobsTest.class);
        // The CA issues the centre's certificate into the centre directory before Centre.start
        // reads that directory.
        new CertAuthority(new File(dir, "ca")).issueCentre(new File(dir, "centre"));
        centre = Centre.start(Integer.parseInt(SecondBox.CENTRE_PORT), new File(dir, "centre"));
        mailServer = MailServer.start(SecondBox.SMTP_PORT, SecondBox.POP3_PORT);
        boxB = SecondBox.start();
        // Box A's main window; every test of this class works through this frame.
        frm = SecondBox.openBox("boxa");
        boxB.run(null);
        // Box B's address is imported into A's directory so that B appears among A's contacts.
        SecondBox.importAddress(frm, "boxb");
    }

    @AfterClass
    public static void stopAll() throws Exception {
        // Each resource is checked for null because startBoxes may have failed before creating it.
        if (boxB != null)
            boxB.stop();
        if (mailServer != null)
            mailServer.stop();
        if (centre != null)
            centre.stop();
    }

    static AttachmentInfo attachment(String name, byte[] content) throws Exception {
        // Attachments are written under the box's rep.root/files; the g-test expects a reopened
        // template to keep exactly this path.
        File dir = new File(System.getProperty("rep.root"), "files");
        dir.mkdirs();
        AttachmentInfo info = new AttachmentInfo();
        info.fileName = name;
        info.filePath = new File(dir, name).getPath();
        FileOutputStream out = new FileOutputStream(info.filePath);
        out.write(content);
        out.close();
        // The size is computed only after the stream is closed, so it counts every byte just
        // written: 5 for the data.bin content of the a-test.
        info.computeFileSize();
        return info;
    }

    /**
     * A new document (toolbar New) with the recipients (REP addresses) chosen in the contacts
     * dialog; refusedKey: the message that refuses them.
     */
    static MailDocFrm compose(final String subject, final String text, final String[] recipients, final ArrayList attachments,
            String refusedKey) throws Exception {
        // The New click is queued with later because it opens a window; waitFor then blocks until
        // MailDocFrm shows.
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
                // The attachment list is handed over as given, so an empty list yields a parcel
                // with no attachments.
                doc.mailMessageInfo.setAttachmentInfoArr(attachments);
                doc.toButt.doClick();
            }
        });
        final SelectContactsDlg dlg = (SelectContactsDlg) waitFor(SelectContactsDlg.class);
        later(new Runnable() {
            public void run() {
                // Every table row whose first column equals one of the recipients is added to the
                // selection, so several recipients can be chosen in one pass. A recipient with no
                // row is simply left out.
                for (int i = 0; i < dlg.contactsTable.getRowCount(); i++) {
                    for (int j = 0; j < recipients.length; j++) {
                        if (recipients[j].equals(dlg.contactsTable.getValueAt(i, 0)))
                            dlg.contactsTable.addRowSelectionInterval(i, i);
                    }
                }
                // Add moves the selected rows into the chosen list and OK closes the dialog; both
                // run in one queued task, so nothing else reaches the dialog between the two
                // clicks.
                dlg.addButt.doClick();
                dlg.okButt.doClick();
            }
        });
        // When a refusal is expected, the message with that key must be answered first, or the
        // dialog would never close and the wait below would time out.
        if (refusedKey != null)
            answer(0, refusedKey);
        // The dialog has to disappear before the document's recipients are in place; sync then
        // flushes the events it queued.
        waitUntil(new SwingDriver.Condition() {
            public boolean holds() {
                return !dlg.isShowing();
            }
        });
        sync();
        return doc;
    }

    /**
     * Shortcut for a document whose text is "text: " plus the subject and which carries one
     * attachment, priloha.txt; the g-test and j-test assert exactly these values.
     */
    static MailDocFrm compose(String subject, String[] recipients) throws Exception {
        ArrayList attachments = new ArrayList();
        attachments.add(attachment("priloha.txt", "p\u0159\u00edloha".getBytes("UTF-8")));
        return compose(subject, "text: " + subject, recipients, attachments, null);
    }

    static void click(final javax.swing.AbstractButton button) throws Exception {
        // onEdt is used here, as opposed to later, because these buttons do not open a window the
        // test must wait for.
        onEdt(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** Opens the parcel of the folder as a double click does; returns the document it opens in. */
    static MailDocFrm reopen(int folderType, String subject) throws Exception {
        // The row must be selected first, since cOpen opens whatever row is selected in the
        // folder's list.
        select(frm, folderType, subject);
        later(new Runnable() {
            public void run() {
                frm.cOpen();
            }
        });
        return (MailDocFrm) waitFor(MailDocFrm.class);
    }

    /** A button of the document that asks for the password (send, save to send). */
    static void confirm(final javax.swing.JButton button) throws Exception {
        // The click is queued because it brings up the password dialog, which waitFor then
        // catches.
        later(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
        final PasswordOnlyDlg dlg = (PasswordOnlyDlg) waitFor(PasswordOnlyDlg.class);
        onEdt(new Runnable() {
            public void run() {
                // The fixed password the test boxes are set up with; the dialog's OK goes through
                // the send or save.
                dlg.userPasswordTF.setText("heslo");
                dlg.okButt.doClick();
            }
        });
        sync();
        // runTasks runs an empty action here, so the call only waits for the tasks that the
        // confirmed button started, before the caller inspects folders.
        runTasks(frm, new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * After a direct send the to-send folder holds nothing with this subject. The sent copy's REP
     * ID ends with "." and the sender's address, the parcel has one job for box B, and the centre
     * reports that job with status "P".
     */
    @Test(timeout = 300000)
    public void aComposedParcelWithTwoAttachmentsIsSent() throws Exception {
        ArrayList attachments = new ArrayList();
        attachments.add(attachment("smlouva.txt", "text smlouvy".getBytes("UTF-8")));
        // Binary content including 0, -1 and CR LF bytes checks that an attachment travels byte
        // for byte, not as text.
        attachments.add(attachment("data.bin", new byte[] { 0, -1, 13, 10, 42 }));
        MailDocFrm doc = compose("Smlouva", TEXT, new String[] { BOXB }, attachments, null);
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

    /**
     * The b-test through the e-tests run in box B's JVM under the job names given; they depend on
     * the parcel that the a-test sent.
     */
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

    /**
     * Box A sees the delivery in three places: the centre's sent list with a delivery count of 1
     * and job status "D", the postal receipt table of the local sent parcel, and the receipt
     * parcel fetched into the inbox.
     */
    @Test(timeout = 300000)
    public void fTheDeliveryReceiptShowsTheParcelDeliveredAndOpens() throws Exception {
        // The folder is selected before the update, so the update refreshes this folder's centre
        // list.
        select(frm, FolderInfo.CENTER_SENT, null);
        onEdt(new Runnable() {
            public void run() {
                frm.toolbarPanel.updateServerButton.doClick();
            }
        });
        ArrayList rows = select(frm, FolderInfo.CENTER_SENT, "Smlouva");
        assertEquals(1, ((MailMessageInfo) rows.get(0)).getParcelData().getDeliveryCount());
        sync();
        // sync above lets the receipt panel fill from the selected row before its first job is
        // read.
        JobData job = (JobData) frm.deliveryReceiptDataPanel.getDeliveryReceiptData().get(0);
        assertEquals("D", job.getJobStatus());
        assertEquals("boxb@rep.delivery.example", job.getRepName());

        // the receipt fetched: the recipient's delivery date at the sent parcel
        runTasks(frm, new Runnable() {
            public void run() {
                // Fetching all new items brings the receipts into box A; runTasks waits for that
                // fetch to finish.
                frm.frmMenu.fetchAllNewMenuItem.doClick();
            }
        });
        final ParcelCln sent = (ParcelCln) parcels(MailBoxCln.getDefaultFolderSent(), "Smlouva").get(0);
        select(frm, FolderInfo.SENT, "Smlouva");
        sync();
        // recipient, access receipt date, delivery receipt date
        assertEquals("boxb@rep.delivery.example", frm.postalReceiptDataPanel.deliveryReceiptTable.getValueAt(0, 0));
        assertNotNull(frm.postalReceiptDataPanel.deliveryReceiptTable.getValueAt(0, 1));
        assertNotNull(frm.postalReceiptDataPanel.deliveryReceiptTable.getValueAt(0, 2));

        // the receipt opened: the centre's time, the receipt of the parcel
        select(frm, FolderInfo.INBOX, "Smlouva");
        later(new Runnable() {
            public void run() {
                frm.cOpen();
            }
        });
        final MailDocOpenFrm receipt = (MailDocOpenFrm) waitFor(MailDocOpenFrm.class);
        // The time field shows the envelope's dispatchDate in TimeFormat's long form. The next
        // assertion keeps that date within 600000 ms, ten minutes, of the test's own clock.
        assertEquals(TimeFormat.getTSStringLong(receipt.mailMessageInfo.getParcelCln().envelope.dispatchDate), receipt.timeTF.getText());
        assertTrue(Math.abs(receipt.mailMessageInfo.getParcelCln().envelope.dispatchDate.getTime() - System.currentTimeMillis()) < 600000);
        String text = receipt.mailMessageInfo.getParcelCln().mailMessage;
        // indexOf must be above 0, not merely 0 or more, so both pieces must lie inside the text
        // rather than at its very start.
        assertTrue(text, text.indexOf("repId=\"" + sent.envelope.repID + "\"") > 0 && text.indexOf("[boxb@rep.delivery.example]") > 0);
        onEdt(new Runnable() {
            public void run() {
                // the parcels of the subject opened: the receipts and the centre's system parcels
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++)
                    if (windows[i] instanceof MailDocOpenFrm && windows[i].isShowing())
                        ((MailDocOpenFrm) windows[i]).cEndApp();
            }
        });
    }

    /** The sent parcel's postal receipt (fetched with the delivery receipt) opens the parcel and itself. */
    @Test(timeout = 300000)
    public void fThePostalReceiptOpensTheSentParcelAndItself() throws Exception {
        // The sent parcel's REP ID is what both opened parcels must point back to.
        final ParcelCln sent = (ParcelCln) parcels(MailBoxCln.getDefaultFolderSent(), "Smlouva").get(0);
        select(frm, FolderInfo.SENT, "Smlouva");
        sync();
        assertTrue(frm.postalReceiptDataPanel.openSystemParcelButt.isEnabled());
        // Button 0 opens the parent parcel and button 1 the system parcel; types and the checks
        // below use the same index.
        javax.swing.AbstractButton[] buttons = { frm.postalReceiptDataPanel.openParentParcelButt, frm.postalReceiptDataPanel.openSystemParcelButt };
        String[] types = { "R", "L" };
        for (int i = 0; i < buttons.length; i++) {
            final javax.swing.AbstractButton button = buttons[i];
            // Windows open before the click are recorded so the search below can ignore them, even
            // when an earlier open left a window of the same class.
            final java.util.List before = java.util.Arrays.asList(Window.getWindows());
            later(new Runnable() {
                public void run() {
                    button.doClick();
                }
            });
            // the window the button opened, not one an earlier open left
            final MailDocOpenFrm[] found = new MailDocOpenFrm[1];
            waitUntil(new SwingDriver.Condition() {
                public boolean holds() {
                    Window[] windows = Window.getWindows();
                    for (int j = 0; j < windows.length; j++)
                        if (windows[j] instanceof MailDocOpenFrm && windows[j].isShowing() && !before.contains(windows[j]))
                            found[0] = (MailDocOpenFrm) windows[j];
                    return found[0] != null;
                }
            });
            final MailDocOpenFrm opened = found[0];
            ParcelCln parcel = opened.mailMessageInfo.getParcelCln();
            assertEquals(types[i], parcel.envelope.repType);
            // The parent parcel is the sent parcel itself, so its own REP ID must match; the
            // postal receipt refers to it through parentRepID.
            assertEquals(sent.envelope.repID, (i == 0) ? parcel.envelope.repID : parcel.envelope.parentRepID);
            // The parent parcel must carry TEXT unchanged; the receipt's text must start with the
            // given marker and name box B in brackets.
            assertTrue(parcel.mailMessage, (i == 0) ? parcel.mailMessage.equals(TEXT)
                : parcel.mailMessage.startsWith("podaciListek") && parcel.mailMessage.indexOf("[boxb@rep.delivery.example]") > 0);
            onEdt(new Runnable() {
                public void run() {
                    opened.cEndApp();
                }
            });
        }
    }

    /**
     * The template stores subject, text, attachment and recipient, and its to field shows the
     * displayed name "boxb", not the full address. Saving the reopened draft again must leave one
     * draft and one template of the subject, not two.
     */
    @Test(timeout = 300000)
    public void gTemplatesAndDraftsReopenWithTextAttachmentsAndRecipients() throws Exception {
        click(compose("Vzor", new String[] { BOXB }).frmMenu.saveAsTemplateMenuItem_MailDoc);
        MailDocFrm template = reopen(FolderInfo.TEMPLATES, "Vzor");
        assertEquals("Vzor", template.subField.getText());
        assertEquals("text: Vzor", template.mailTextTA.getText());
        assertEquals("boxb", template.toField.getText());
        AttachmentInfo attachment = (AttachmentInfo) template.getMailMessageInfo().getAttachmentInfoArr().get(0);
        assertEquals("priloha.txt", attachment.fileName);
        // The reopened attachment still points at the file that attachment() wrote, not at a copy.
        assertEquals(new File(System.getProperty("rep.root"), "files/priloha.txt").getPath(), attachment.filePath);

        // saved as a draft; the draft saved again replaces it, the template stays
        click(template.frmMenu.saveAsDraftsMenuItem_MailDoc);
        MailDocFrm draft = reopen(FolderInfo.DRAFTS, "Vzor");
        assertEquals("boxb", draft.toField.getText());
        assertEquals(1, draft.getMailMessageInfo().getAttachmentInfoArr().size());
        click(draft.frmMenu.saveAsDraftsMenuItem_MailDoc);
        assertEquals(1, parcels(MailBoxCln.getDefaultFolderDrafts(), "Vzor").size());
        assertEquals(1, parcels(MailBoxCln.getDefaultFolderTemplates(), "Vzor").size());
    }

    /**
     * Keeps the folder's order, so two lists compared with assertEquals must match in order as
     * well as content.
     */
    static ArrayList repIds(ArrayList parcels) {
        ArrayList ids = new ArrayList();
        for (int i = 0; i < parcels.size(); i++)
            ids.add(((ParcelCln) parcels.get(i)).envelope.repID);
        return ids;
    }

    /**
     * Two parcels saved with the password go to the to-send folder. While their lock rows are
     * held, Send All is started and at once stopped, and both parcels must stay there with no job
     * at the centre.
     */
    @Test(timeout = 300000)
    public void hStopStopsTheSendingOfTheToSendFolder() throws Exception {
        confirm(compose("K odesl\u00e1n\u00ed", new String[] { BOXB }).toolbarPanel.saveMailButton);
        confirm(compose("K odesl\u00e1n\u00ed", new String[] { BOXB }).toolbarPanel.saveMailButton);
        ArrayList ids = repIds(parcels(MailBoxCln.getDefaultFolderToSend(), "K odesl\u00e1n\u00ed"));
        assertEquals(2, ids.size());
        // the tasks wait for the lock rows of their parcels until stopped
        DBConnection hold = new DBConnection();
        hold.grantConnection();
        hold.beginWork();
        hold.getConnection().createStatement().execute("SELECT * FROM rp_tParcelLock FOR UPDATE");
        try {
            click(frm.frmMenu.sendAllMenuItem);
            click(frm.toolbarPanel.stopSendFetchAllButton);
        } finally {
            hold.abort();
            hold.releaseConnection();
        }
        runTasks(frm, new Runnable() {
            public void run() {
            }
        });
        assertEquals(ids, repIds(parcels(MailBoxCln.getDefaultFolderToSend(), "K odesl\u00e1n\u00ed")));
        for (int i = 0; i < ids.size(); i++)
            assertTrue(SOAPDataProvider.getParcelJobList((String) ids.get(i)).isEmpty());
    }

    /**
     * Relies on the h-test leaving exactly two parcels in to-send. Send All must move both to sent
     * and give each one centre job.
     */
    @Test(timeout = 300000)
    public void iSendAllSendsTheToSendFolder() throws Exception {
        ArrayList ids = repIds(parcels(MailBoxCln.getDefaultFolderToSend(), "K odesl\u00e1n\u00ed"));
        runTasks(frm, new Runnable() {
            public void run() {
                frm.frmMenu.sendAllMenuItem.doClick();
            }
        });
        assertTrue(parcels(MailBoxCln.getDefaultFolderToSend(), "K odesl\u00e1n\u00ed").isEmpty());
        assertEquals(2, parcels(MailBoxCln.getDefaultFolderSent(), "K odesl\u00e1n\u00ed").size());
        for (int i = 0; i < ids.size(); i++)
            assertEquals(1, SOAPDataProvider.getParcelJobList((String) ids.get(i)).size());
    }

    @Test(timeout = 300000)
    public void jAParcelOfTheToSendFolderIsResent() throws Exception {
        confirm(compose("Znovu", new String[] { BOXB }).toolbarPanel.saveMailButton);
        MailDocFrm resend = reopen(FolderInfo.TOSEND, "Znovu");
        assertEquals("boxb", resend.toField.getText());
        assertEquals("text: Znovu", resend.mailTextTA.getText());
        // A parcel reopened from to-send can only be sent, not edited, so the subject and text
        // fields are read-only.
        assertTrue(!resend.subField.isEditable() && !resend.mailTextTA.isEditable());
        confirm(resend.toolbarPanel.sendNewMailButton);
        assertTrue(parcels(MailBoxCln.getDefaultFolderToSend(), "Znovu").isEmpty());
        ParcelCln sent = (ParcelCln) parcels(MailBoxCln.getDefaultFolderSent(), "Znovu").get(0);
        assertEquals(1, SOAPDataProvider.getParcelJobList(sent.envelope.repID).size());
    }

    /**
     * Waits for the print dialog (or, where the system has no printer, the message telling so)
     * and closes it.
     */
    static void cancelPrintDialog() throws Exception {
        // Class.forName throws if the running JDK has no such class, and then this method fails
        // before waiting.
        final Class printDialog = Class.forName("sun.print.ServiceDialog");
        final Window[] found = new Window[1];
        waitUntil(new SwingDriver.Condition() {
            public boolean holds() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    // A window also counts as found when it contains a JOptionPane, which is the
                    // message shown when no printer exists; either way it is closed the same way.
                    if (windows[i].isShowing() && (printDialog.isInstance(windows[i]) || SwingDriver.find(windows[i], JOptionPane.class) != null))
                        found[0] = windows[i];
                }
                return found[0] != null;
            }
        });
        onEdt(new Runnable() {
            public void run() {
                // A WINDOW_CLOSING event closes the dialog as the title bar's close button would,
                // without choosing any option.
                found[0].dispatchEvent(new WindowEvent(found[0], WindowEvent.WINDOW_CLOSING));
            }
        });
        sync();
    }

    /**
     * Printing a list row loads that parcel's text into the row, so afterwards the row must hold
     * TEXT. Printing an open document reaches the same dialog, and the document is then closed
     * with cEndApp(true).
     */
    @Test(timeout = 300000)
    public void kParcelsOfTheListAndAnOpenDocumentGoToThePrintDialog() throws Exception {
        // the chosen parcel is opened for its text
        MailMessageInfo row = (MailMessageInfo) select(frm, FolderInfo.SENT, "Smlouva").get(0);
        later(new Runnable() {
            public void run() {
                frm.toolbarPanel.printButton.doClick();
            }
        });
        cancelPrintDialog();
        assertEquals(TEXT, row.getParcelCln().mailMessage);

        final MailDocFrm doc = compose("Tisk", new String[] { BOXB });
        later(new Runnable() {
            public void run() {
                doc.frmMenu.printMenuItem_MailDoc.doClick();
            }
        });
        cancelPrintDialog();
        doc.cEndApp(true);
    }

    @Test(timeout = 300000)
    public void lARecipientWithoutAValidCertificateCannotBeChosen() throws Exception {
        // A fresh 1024-bit RSA key pair gets a certificate from a second CA in "ca2", which box
        // A's trust never included.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        RepAddressCln stranger = new RepAddressCln();
        stranger.setRepName("cizi@rep.delivery.example");
        stranger.setDisplayedName("cizi");
        // from a CA the client does not trust
        stranger.setCertificate(new CertAuthority(new File(dir, "ca2")).issue(new X500Name("CN=cizi"),
            generator.generateKeyPair().getPublic(), "encrypt", null).getEncoded());
        RepDir.getInstance().id = null;
        RepDir.getInstance().addAddress(stranger);
        // The contacts dialog must show the TX_SELECTCONTACTSDLG_EXPCRT message and add nothing,
        // leaving the document with no contacts.
        MailDocFrm doc = compose("Nikomu", "text", new String[] { "cizi@rep.delivery.example" }, new ArrayList(),
            "TX_SELECTCONTACTSDLG_EXPCRT");
        assertTrue(doc.contactInfoArr.isEmpty());
        doc.cEndApp(true);
    }

    /**
     * A parcel the centre never stored is placed straight into the centre inbox table and fetched.
     * Nothing with its subject may reach the inbox, and the fetch must leave it unlocked.
     */
    @Test(timeout = 300000)
    public void mFetchingAParcelTheCentreDoesNotHaveStoresNothing() throws Exception {
        final ParcelData unknown = new ParcelData();
        unknown.setRepId("240101.1704067200000." + BOXB);
        unknown.setSubj("Nezn\u00e1m\u00e1");
        unknown.setRepType("R");
        select(frm, FolderInfo.CENTER_INBOX, null);
        onEdt(new Runnable() {
            public void run() {
                ArrayList rows = new ArrayList();
                // The table model's data is replaced by hand, so the fetch works on this
                // fabricated row rather than on anything the centre listed.
                rows.add(new MailMessageInfo(unknown));
                frm.getSelectedFolderInfo().getMailListTableModel().setData(rows);
                frm.getSelectedFolderInfo().getMailTable().setRowSelectionInterval(0, 0);
            }
        });
        runTasks(frm, new Runnable() {
            public void run() {
                frm.frmMenu.fetchAllMenuItem.doClick();
            }
        });
        assertTrue(parcels(MailBoxCln.getDefaultFolderInbox(), "Nezn\u00e1m\u00e1").isEmpty());
        assertTrue(!unknown.isLocked());
    }

    /** The centre stand-in's folder of the parcel (not of its receipts). */
    static File stored(String repId) {
        // Each stored parcel has its own directory under centre/parcels, holding parcel.properties
        // and the signed body.
        File[] stored = new File(dir, "centre/parcels").listFiles();
        for (int i = 0; i < stored.length; i++) {
            // The key must follow a newline, so a key ending in repId on a longer name, such as a
            // receipt's parent reference, does not match; it also cannot be the first line.
            // Returns null when no directory matches.
            if (FileUtils.getFileContent(new File(stored[i], "parcel.properties")).indexOf("\nrepId=" + repId) > 0)
                return stored[i];
        }
        return null;
    }

    /**
     * The parcel is sent to box A itself so that A can fetch it back. After one stored byte is
     * changed, the fetch must report TX_FETCHTASK_CANTSAVEPARCEL and the inbox may hold only type
     * "L" parcels of that subject.
     */
    @Test(timeout = 300000)
    public void nATamperedParcelIsRefused() throws Exception {
        confirm(compose("Pozm\u011bn\u011bn\u00e1", new String[] { BOXA }).toolbarPanel.sendNewMailButton);
        String repId = ((ParcelCln) parcels(MailBoxCln.getDefaultFolderSent(), "Pozm\u011bn\u011bn\u00e1").get(0)).envelope.repID;
        RandomAccessFile body = new RandomAccessFile(new File(stored(repId), "body.p7m"), "rw");
        // The byte 20 from the end is read and written back with its lowest bit flipped, so 0x41
        // becomes 0x40; the file keeps its length and only its content differs.
        body.seek(body.length() - 20);
        int b = body.read();
        body.seek(body.length() - 20);
        body.write(b ^ 1);
        body.close();
        select(frm, FolderInfo.CENTER_INBOX, null);
        click(frm.toolbarPanel.updateServerButton);
        select(frm, FolderInfo.CENTER_INBOX, "Pozm\u011bn\u011bn\u00e1");
        later(new Runnable() {
            public void run() {
                frm.frmMenu.fetchAllMenuItem.doClick();
            }
        });
        answer(0, "TX_FETCHTASK_CANTSAVEPARCEL");
        runTasks(frm, new Runnable() {
            public void run() {
            }
        });
        ArrayList fetched = parcels(MailBoxCln.getDefaultFolderInbox(), "Pozm\u011bn\u011bn\u00e1");
        for (int i = 0; i < fetched.size(); i++)
            assertEquals("L", ((ParcelCln) fetched.get(i)).envelope.repType);
    }

    /**
     * By this point the centre's sent list holds five parcels: Smlouva, the two to-send parcels,
     * Znovu and the tampered one. With 2 per page that gives 3 pages, 2, 2 and 1, so the label
     * reads "2/3" on page two and the last page holds one row.
     */
    @Test(timeout = 300000)
    public void oTheCentreListsArePaged() throws Exception {
        select(frm, FolderInfo.CENTER_SENT, null);
        click(frm.toolbarPanel.updateServerButton);
        onEdt(new Runnable() {
            public void run() {
                ((DynamicArrayBuffered) frm.centerArrays.get(frm.getSelectedFolderInfo())).setItemsPerPage(2);
                frm.cSetFirstPage_Center();
            }
        });
        // Smlouva, 2 x K odeslani, Znovu, Pozmenena: three pages
        ArrayList first = frm.getSelectedFolderInfo().getMailListTableModel().getData();
        assertEquals(2, first.size());
        assertTrue(frm.getHasNextPage_Center() && !frm.getHasPreviousPage_Center());
        click(frm.statusBarPanel.nextPageButt);
        assertEquals("2/3", frm.statusBarPanel.otherInfoLabel.getText());
        assertTrue(frm.getHasPreviousPage_Center());
        click(frm.statusBarPanel.lastPageButt);
        assertEquals(1, frm.getSelectedFolderInfo().getMailListTableModel().getData().size());
        assertTrue(!frm.getHasNextPage_Center());
        click(frm.statusBarPanel.firstPageButt);
        // Going back to the first page must show the same first parcel, so paging keeps the list's
        // order.
        assertEquals(((MailMessageInfo) first.get(0)).getParcelData().getRepId(),
            ((MailMessageInfo) frm.getSelectedFolderInfo().getMailListTableModel().get(0)).getParcelData().getRepId());
    }

    /**
     * With the centre stopped, the automatic update must fail without showing any message, and the
     * manual update must show MSG_MAINFRM_CANTUPDATECENTER. The centre restarts on the same port
     * and directory so later tests find it.
     */
    @Test(timeout = 300000)
    public void pTheAutomaticUpdateReportsNoErrorTheManualOneDoes() throws Exception {
        centre.stop();
        try {
            // The automatic update runs on its own thread and is joined, so it has ended before
            // the windows are searched for a message.
            Thread auto = new Thread() {
                public void run() {
                    frm.cUpdateCenter(true);
                }
            };
            auto.start();
            auto.join();
            sync();
            java.awt.Window[] windows = java.awt.Window.getWindows();
            for (int i = 0; i < windows.length; i++)
                assertTrue(!windows[i].isShowing() || SwingDriver.find(windows[i], JOptionPane.class) == null);
            // The manual update is queued because it shows a message, which answer then dismisses.
            later(new Runnable() {
                public void run() {
                    frm.cUpdateCenter();
                }
            });
            answer(0, "MSG_MAINFRM_CANTUPDATECENTER");
        } finally {
            centre = Centre.start(Integer.parseInt(SecondBox.CENTRE_PORT), new File(dir, "centre"));
        }
    }

    /**
     * Box B sends a receipt while the centre is down, which leaves it in B's to-send folder; after
     * the restart B resends it from there.
     */
    @Test(timeout = 300000)
    public void qADeliveryReceiptTheCentreDidNotTakeIsResentFromTheToSendFolder() throws Exception {
        centre.stop();
        try {
            boxB.run("sendsADeliveryReceiptWhileTheCentreIsDown");
        } finally {
            centre = Centre.start(Integer.parseInt(SecondBox.CENTRE_PORT), new File(dir, "centre"));
        }
        boxB.run("resendsTheReceiptFromTheToSendFolder");
    }

    /**
     * The font size chosen in a document is saved when the document closes; reloading the database
     * properties proves it is read back from storage, not from memory.
     */
    @Test(timeout = 300000)
    public void rTheMailFontIsStored() throws Exception {
        final MailDocFrm doc = compose("P\u00edsmo", new String[] { BOXB });
        onEdt(new Runnable() {
            public void run() {
                doc.fontSizeCB.setSelectedItem("14");
                doc.cEndApp(true);
            }
        });
        REPClient.getInstance().loadDBProperties();
        assertEquals(14, frm.getMailTextFontSize());
    }

    /** A parcel the recipient has not fetched by its expiry brings the sender a non-delivery notice. */
    @Test(timeout = 300000)
    public void sAParcelNotFetchedByItsExpiryBringsANonDeliveryNotice() throws Exception {
        confirm(compose("Propadl\u00e1", new String[] { BOXB }).toolbarPanel.sendNewMailButton);
        String repId = ((ParcelCln) parcels(MailBoxCln.getDefaultFolderSent(), "Propadl\u00e1").get(0)).envelope.repID;
        File file = new File(stored(repId), "parcel.properties");
        String content = FileUtils.getFileContent(file);
        FileOutputStream out = new FileOutputStream(file);
        // Properties files escape a colon as a backslash plus colon; in a replacement string a
        // backslash needs escaping, so the source's four backslashes become two in the string and
        // one in the file. The ".*" stops at the line end, so only the expiry value changes, and
        // ISO-8859-1 keeps the file's other bytes as they were.
        out.write(content.replaceFirst("expirationDate=.*", "expirationDate=2000-01-01 00\\\\:00\\\\:00.0").getBytes("ISO-8859-1"));
        out.close();
        select(frm, FolderInfo.CENTER_INBOX_NOT_DELIV_RECP, null);
        click(frm.toolbarPanel.updateServerButton);
        assertEquals(1, select(frm, FolderInfo.CENTER_INBOX_NOT_DELIV_RECP, "Propadl\u00e1").size());
        assertEquals("X", ((JobData) SOAPDataProvider.getParcelJobList(repId).get(0)).getJobStatus());
        runTasks(frm, new Runnable() {
            public void run() {
                frm.frmMenu.fetchAllNewMenuItem.doClick();
            }
        });
        // getParcel is called with the parcel's own REP ID and type "N"; the notice must be found
        // this way.
        assertNotNull(FolderCln.getParcel(null, repId, "N"));
    }
}
