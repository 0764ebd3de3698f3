/*
 * Checks the receiving box's side of a parcel exchange inside the second box's JVM, on the main
 * window held in frm, which this class never assigns. Most tests select a folder and optionally a
 * subject with SecondBox.select, start a menu or toolbar command, answer the resulting message by
 * its key and then check folders, saved files, prefilled windows or the centre's job list. The
 * tests depend on the state earlier ones leave. After the fetch test, the parcel sits in the
 * inbox, where received, open and the reply, save and forward tests find it. The receipt that
 * stays in To-send when the centre is down is the one the last test resends.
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
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMultipart;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.junit.Test;

/**
 * Box B's side of ParcelJobsTest, run in the second box's JVM (SecondBox): the parcel box A sent
 * is listed, fetched (with the delivery receipt), opened, its attachments saved, answered and
 * forwarded by e-mail; a receipt the centre did not take is resent from the To-send folder.
 */
public class SecondBoxJobs {

    /**
     * The receiving box's main window, shared by every test and helper here.
     */
    static MainFrm frm;

    /**
     * Reads the whole file into an array sized by the file's length, used to compare saved
     * attachments byte for byte.
     */
    static byte[] read(File file) throws Exception {
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        in.read(data);
        in.close();
        return data;
    }

    /**
     * The first inbox parcel that parcels finds for the subject text. Valid only after the fetch
     * test has placed the parcel in the inbox.
     */
    static ParcelCln received() throws Exception {
        return (ParcelCln) parcels(MailBoxCln.getDefaultFolderInbox(), "Smlouva").get(0);
    }

    @Test
    public void centreListShowsTheParcel() throws Exception {
        // A first select with no subject shows the centre inbox, and the update-centre command
        // then refreshes it, so the second select can find the parcel by its subject.
        SecondBox.importAddress(frm, "boxa");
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
        // The centre reports the sender, the type R and the status P for the new parcel.
        assertEquals("P", row.getParcelStatus());
        // The parcel appears in the standard sub-folder of the centre inbox and not in the
        // delivery-receipt one.
        assertEquals(1, select(frm, FolderInfo.CENTER_INBOX_STANDARD, "Smlouva").size());
        assertTrue(select(frm, FolderInfo.CENTER_INBOX_DELIVERY_RECP, "Smlouva").isEmpty());
    }

    @Test
    public void fetchesTheParcelAndSendsTheDeliveryReceipt() throws Exception {
        select(frm, FolderInfo.CENTER_INBOX, "Smlouva");
        // the task shows the inbox afterwards; the tree is changed on the event thread only
        final boolean[] offEdt = new boolean[1];
        frm.mailFoldersTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // The OR keeps a single off-thread change recorded even if later changes happen on
                // the event thread.
                offEdt[0] |= !SwingUtilities.isEventDispatchThread();
            }
        });
        later(new Runnable() {
            public void run() {
                frm.frmMenu.fetchAllMenuItem.doClick();
            }
        });
        // Confirms the prompt to sign the delivery receipt, without which the fetch would wait.
        answer(0, "TX_FETCHTASK_CONFIRMDELIVERYRECEIPTSIGN");
        runTasks(frm, new Runnable() {
            public void run() {
            }
        });
        // After the fetch, the selected folder is the local inbox and every tree change happened
        // on the event thread.
        assertEquals(FolderInfo.INBOX, frm.getSelectedFolderInfo().getType());
        assertFalse(offEdt[0]);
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
        // The receipt has type D, points to the fetched parcel through parentRepID and goes back
        // to the sender. The centre then lists the parcel's first job with status D.
        assertEquals(parcel.envelope.repID, receipt.envelope.parentRepID);
        assertEquals("boxa@rep.delivery.example", receipt.envelope.rpTo);
        assertEquals("D", ((JobData) SOAPDataProvider.getParcelJobList(parcel.envelope.repID).get(0)).getJobStatus());
    }

    @Test
    public void opensTheParcel() throws Exception {
        final MailDocOpenFrm open = open();
        assertEquals(ParcelJobsTest.TEXT, open.mailTextTA.getText());
        // Each attachment is shown as its name followed by an opening parenthesis, with the
        // entries separated by a comma, and both names must appear.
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
        // The binary attachment includes 0, -1 and a CR LF pair, so any change to bytes or line
        // endings while saving would fail this compare.
        assertArrayEquals(new byte[] { 0, -1, 13, 10, 42 }, read(new File(dir, "data.bin")));
        // The letter text is saved once, with no duplicate named with a (1) suffix.
        assertTrue(new File(dir, "dopis.txt").length() > 0);
        assertFalse(new File(dir, "dopis.txt (1)").exists());
    }

    /** Opens the received parcel (Open in the menu); returns its window. */
    static MailDocOpenFrm open() throws Exception {
        select(frm, FolderInfo.INBOX, "Smlouva");
        later(new Runnable() {
            public void run() {
                frm.frmMenu.openMenuItem.doClick();
            }
        });
        return (MailDocOpenFrm) waitFor(MailDocOpenFrm.class);
    }

    /** Clicks the button; returns the document window it opens. */
    static MailDocFrm document(final javax.swing.JButton button) throws Exception {
        later(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
        return (MailDocFrm) waitFor(MailDocFrm.class);
    }

    /**
     * Closes a document window through cEndApp(true) on the event thread.
     */
    static void close(final MailDocFrm doc) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                doc.cEndApp(true);
            }
        });
    }

    @Test
    public void replyReplyAllAndForwardArePrefilled() throws Exception {
        // reply from the main window: to the sender, the text quoted
        select(frm, FolderInfo.INBOX, "Smlouva");
        MailDocFrm reply = document(frm.toolbarPanel.replyButton);
        // Reply addresses the sender by the short box name and quotes each line of the text with a
        // leading "> ".
        assertEquals("boxa", reply.toField.getText());
        assertEquals(GuiUtils.getString("TX_MAILDOC_RE2") + "Smlouva", reply.subField.getText());
        assertTrue(reply.mailTextTA.getText(), reply.mailTextTA.getText().indexOf("> Dobr\u00fd den,\n> v p\u0159\u00edloze") > 0);
        close(reply);

        // from the opened parcel: forward with its text and signed content, reply to all its recipients and its sender
        final MailDocOpenFrm open = open();
        MailDocFrm forward = document(open.toolbarPanel.forwardButton_MailDocOpen);
        // The forward subject is the forward prefix, a space, the parcel's repID, a space and the
        // original subject.
        assertEquals(GuiUtils.getString("TX_MAILDOC_FW") + " " + received().envelope.repID + " Smlouva", forward.subField.getText());
        assertEquals(ParcelJobsTest.TEXT, forward.mailTextTA.getText());
        // The forwarded text cannot be edited, both attachments are copied to readable files and
        // the signed content is kept for the forward. Adding attachments is disabled.
        assertFalse(forward.mailTextTA.isEditable());
        ArrayList attachments = forward.getMailMessageInfo().getAttachmentInfoArr();
        assertEquals(2, attachments.size());
        assertEquals("text smlouvy", new String(read(new File(((AttachmentInfo) attachments.get(0)).filePath)), "UTF-8"));
        assertTrue(forward.getMailMessageInfo().getParcelCln().signedContentFileForForward.isFile());
        assertFalse(forward.toolbarPanel.attachmentNewMailButton.isEnabled());
        close(forward);
        MailDocFrm replyAll = document(open.toolbarPanel.replyAllButton_MailDocOpen);
        // Reply-all lists the parcel's recipient box first and the sender last, separated by a
        // semicolon.
        assertEquals("boxb;boxa", replyAll.toField.getText());
        close(replyAll);
        onEdt(new Runnable() {
            public void run() {
                open.cEndApp();
            }
        });
    }

    @Test
    public void forwardsTheParcelByEmail() throws Exception {
        final MailDocOpenFrm open = open();
        later(new Runnable() {
            public void run() {
                open.toolbarPanel.emailButton_MailDocOpen.doClick();
            }
        });
        final EmailDocFrm email = (EmailDocFrm) waitFor(EmailDocFrm.class);
        // the parcel's text with the envelope's signers: the centre, the REP box, the user
        String text = email.mailTextTA.getText();
        assertTrue(text, text.indexOf(GuiUtils.getString("TX_PARCELPACK_CONNECTEDENVELOPESIGNS") + " CN=REP centre") > 0
            && text.indexOf("CN=boxa SSL") > 0 && text.indexOf("CN=Jan Novak boxa") > 0);
        runTasks(frm, new Runnable() {
            public void run() {
                // The recipient is set both in the message info and in the To field before
                // sending.
                email.getMailMessageInfo().setEmailRecipients(new String[] { "podatelna@obec.example" });
                email.toField.setText("podatelna@obec.example");
                email.toolbarPanel.sendNewMailButton.doClick();
            }
        });
        onEdt(new Runnable() {
            public void run() {
                open.cEndApp();
            }
        });
        // Reads the sent e-mail from the local POP3 server that SecondBox runs, logging in with
        // the recipient address.
        Store store = Session.getInstance(new Properties()).getStore("pop3");
        store.connect("127.0.0.1", SecondBox.POP3_PORT, "podatelna@obec.example", "x");
        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.READ_ONLY);
        Message message = inbox.getMessages()[0];
        assertEquals("boxa@rep.delivery.example: Smlouva", message.getSubject());
        // signed: the text, the envelope and the parcel
        MimeMultipart parts = (MimeMultipart) ((MimeMultipart) message.getContent()).getBodyPart(0).getContent();
        assertEquals("zasilka.zip", parts.getBodyPart(2).getFileName());
        store.close();
    }

    @Test
    public void sendsADeliveryReceiptWhileTheCentreIsDown() throws Exception {
        // With the centre down, the receipt cannot be sent. After the message is answered, it must
        // stay in To-send as the only parcel for the subject.
        select(frm, FolderInfo.INBOX, "Smlouva");
        later(new Runnable() {
            public void run() {
                frm.frmMenu.sendDeliveryReceiptMenuItem.doClick();
            }
        });
        answer(0, "TX_SENDTASK_CANTSENDPARCEL");
        waitUntil(new SwingDriver.Condition() {
            public boolean holds() throws Exception {
                return parcels(MailBoxCln.getDefaultFolderToSend(), "Smlouva").size() == 1;
            }
        });
    }

    @Test
    public void resendsTheReceiptFromTheToSendFolder() throws Exception {
        select(frm, FolderInfo.TOSEND, "Smlouva");
        later(new Runnable() {
            public void run() {
                // Opening a parcel in To-send gives an editable document addressed by the short
                // box name, ready to be sent again.
                frm.cOpen();
            }
        });
        final MailDocFrm resend = (MailDocFrm) waitFor(MailDocFrm.class);
        assertEquals("boxa", resend.toField.getText());
        later(new Runnable() {
            public void run() {
                resend.toolbarPanel.sendNewMailButton.doClick();
            }
        });
        // The receipt has no attachments, so sending first asks about that. After that message is
        // answered, the password dialog appears.
        answer(0, "MSG_MAILDOC_ATTACHMNOTENTERED");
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
        assertTrue(parcels(MailBoxCln.getDefaultFolderToSend(), "Smlouva").isEmpty());
        // To-send is empty and Sent holds two parcels for the subject, the first receipt and the
        // resent one. The centre counts 2 advices on the parcel's job.
        assertEquals(2, parcels(MailBoxCln.getDefaultFolderSent(), "Smlouva").size());
        JobData job = (JobData) SOAPDataProvider.getParcelJobList(received().envelope.repID).get(0);
        assertEquals(new Integer(2), job.getNumberOfAdvices());
    }
}
