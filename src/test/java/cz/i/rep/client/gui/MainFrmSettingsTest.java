/*
 * Drives the settings commands of a logged-in main window through its real dialogs and then checks
 * what each command stored in the user directory, the client's DB properties, the properties file,
 * the scheduler list and the certificate manager. startAndLogIn runs once for the class. It
 * prepares the test database and the trusted-CA folder, then obtains the logged-in frame that
 * every test shares through frm. A button that opens a dialog or a message box is clicked through
 * later or clickLater, and the test then fetches the new window with waitFor or confirms the
 * message by its key with answer. Field edits and clicks that open nothing further go through
 * onEdt. Several tests add certificates, users, tasks or properties to the same client, so they
 * work on state that earlier tests may have left.
 */
package cz.i.rep.client.gui;

import static cz.i.rep.client.gui.SwingDriver.answer;
import static cz.i.rep.client.gui.SwingDriver.later;
import static cz.i.rep.client.gui.SwingDriver.onEdt;
import static cz.i.rep.client.gui.SwingDriver.sync;
import static cz.i.rep.client.gui.SwingDriver.waitFor;
import static cz.i.rep.client.gui.SwingDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.i.rep.TestPKI;
import cz.i.rep.client.AccessManager;
import cz.i.rep.client.ClientCertif;
import cz.i.rep.client.CrtManager;
import cz.i.rep.client.REPClient;
import cz.i.rep.client.Scheduler;
import cz.i.rep.client.SchedulerManager;
import cz.i.rep.client.TestBox;
import cz.i.rep.client.dbs.TestDB;
import cz.i.rep.common.MailBoxCln;
import cz.i.rep.common.ParcelCln;
import cz.i.rep.common.UsrCln;
import cz.i.rep.common.UsrDirCln;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The settings commands of the main window as main() builds it: users, client setup, scheduled
 * tasks, the CA manager and billing.
 */
public class MainFrmSettingsTest {

    /**
     * The logged-in main window shared by all tests; it is assigned once in startAndLogIn and is
     * never replaced.
     */
    static MainFrm frm;

    @BeforeClass
    public static void startAndLogIn() throws Exception {
        // The test root CA in DER form. It is written as a file so the CA manager and the login
        // find exactly one trusted root.
        byte[] root = TestPKI.CA_CERT.getEncoded();
        TestDB.setUp(MainFrmSettingsTest.class);
        // the trusted CA folder, read at the first use (the login)
        write(new File(System.getProperty("rep.root"), "PKI/ca/root.der"), root);
        // A file in the CA folder that is not a certificate. caListIsShownFromTheTrustedFolder
        // still expects exactly one row, so files like this must not become CA entries.
        write(new File(System.getProperty("rep.root"), "PKI/ca/readme.txt"), "no certificate".getBytes());
        // Returns the frame only after the login has finished, so every test starts with a
        // logged-in user.
        frm = MainFrmTest.startLoggedIn();
    }

    @Test(timeout = 300000)
    public void usersAreAddedDisabledAndThePasswordChanged() throws Exception {
        // The user manager is opened through later, and the test then waits for the dialog with
        // waitFor instead of blocking on the click.
        later(new Runnable() {
            public void run() {
                frm.frmMenu.userManagerMenuItem.doClick();
            }
        });
        final UserManagerDlg manager = (UserManagerDlg) waitFor(UserManagerDlg.class);
        later(new Runnable() {
            public void run() {
                manager.newUserButt.doClick();
            }
        });
        final UserInfoDlg newUser = (UserInfoDlg) waitFor(UserInfoDlg.class);
        onEdt(new Runnable() {
            public void run() {
                newUser.fullNameTF.setText("Eva Svobodov\u00e1");
                newUser.userNameTF.setText("eva");
                newUser.passwordTF.setText("heslo22");
                // The second password differs from the first, so the first OK is refused with the
                // mismatch message and the dialog stays open for the correction below.
                newUser.password2TF.setText("heslo23");
                // The new user is created as not valid, and the asserts below expect such a user
                // to be unable to log in.
                newUser.validCheck.setSelected(false);
            }
        });
        clickLater(newUser.okButt);
        // Confirms the mismatch message by its key (button index 0). Without this step the dialog
        // would wait for an answer and the next onEdt step could not reach it.
        answer(0, "MSG_CHANGEPASSW_PASSWSDONTMATCH");
        onEdt(new Runnable() {
            public void run() {
                newUser.password2TF.setText("heslo22");
                newUser.okButt.doClick();
            }
        });
        sync();
        // Reads the saved user back from the user directory, not from the dialog, so the check
        // covers what was stored.
        UsrCln eva = user("eva");
        assertFalse(eva.isValid);
        // An invalid user with the correct password still gets null from login.
        assertNull(login("eva", "heslo22"));

        // own account: the password changed; the last privileged user stays privileged
        final String passphrase = AccessManager.getInstance().getLoggedUser().decryptedPassphrase;
        onEdt(new Runnable() {
            public void run() {
                JTable table = manager.userManagerTable;
                // Finds the logged-in account by its user name in column 1 of the table and
                // selects that row, so Edit opens that account.
                for (int i = 0; i < table.getRowCount(); i++) {
                    if ("jan".equals(table.getValueAt(i, 1)))
                        table.setRowSelectionInterval(i, i);
                }
            }
        });
        clickLater(manager.editUserButt);
        final UserInfoDlg own = (UserInfoDlg) waitFor(UserInfoDlg.class);
        clickLater(own.changePasswButt);
        // Changing the password first asks for the current one in a PasswordOnlyDlg. Only after a
        // correct entry does the ChangePasswordDlg appear.
        final PasswordOnlyDlg oldPassword = (PasswordOnlyDlg) waitFor(PasswordOnlyDlg.class);
        onEdt(new Runnable() {
            public void run() {
                oldPassword.userPasswordTF.setText("heslo1");
                oldPassword.okButt.doClick();
            }
        });
        final ChangePasswordDlg change = (ChangePasswordDlg) waitFor(ChangePasswordDlg.class);
        onEdt(new Runnable() {
            public void run() {
                change.passwordTF.setText("noveheslo");
                change.passwordTF2.setText("noveheslo");
                change.okButt.doClick();
                // Clearing the privileged flag on the only privileged account makes the next OK
                // fail with the last-privileged message. The flag is then set again before the OK
                // that succeeds.
                own.privilegedCheck.setSelected(false);
            }
        });
        clickLater(own.okButt);
        answer(0, "MSG_USERINFODLG_LASTPRIVILEGED");
        onEdt(new Runnable() {
            public void run() {
                own.privilegedCheck.setSelected(true);
            }
        });
        clickLater(own.okButt);
        // This message confirms that the new password was set. After it, the user manager can be
        // closed with OK.
        answer(0, "MSG_USERMANAGDLG_PASS_SET");
        onEdt(new Runnable() {
            public void run() {
                manager.okButt.doClick();
            }
        });
        // After the change, the old password gives null from login and the new one succeeds with
        // the privilege and passphrase unchanged.
        assertNull(login("jan", "heslo1"));
        UsrCln jan = login("jan", "noveheslo");
        assertTrue(jan.isPrivileged());
        assertEquals(passphrase, jan.decryptedPassphrase);
    }

    @Test(timeout = 300000)
    public void newUsersCertRequestIsMadeBeforeTheUserIsSaved() throws Exception {
        later(new Runnable() {
            public void run() {
                frm.frmMenu.userManagerMenuItem.doClick();
            }
        });
        final UserManagerDlg manager = (UserManagerDlg) waitFor(UserManagerDlg.class);
        // clickLater is needed here because the new-user dialog opens modally from this click.
        clickLater(manager.newUserButt);
        final UserInfoDlg newUser = (UserInfoDlg) waitFor(UserInfoDlg.class);
        onEdt(new Runnable() {
            public void run() {
                newUser.fullNameTF.setText("Petr Dvo\u0159\u00e1k");
                newUser.userNameTF.setText("petr");
                newUser.passwordTF.setText("heslo33");
                newUser.password2TF.setText("heslo33");
            }
        });
        // The certificate request is started from the unsaved new-user dialog. The request file
        // and the stored employee number are checked after that dialog is cancelled.
        clickLater(newUser.requestCertButt);
        final InstallWizardDlg wizard = (InstallWizardDlg) waitFor(InstallWizardDlg.class);
        // Base path of the request. The wizard writes the signing request next to it, with
        // _sign.req appended, which is the file checked at the end.
        final File request = new File(System.getProperty("rep.root"), "PKI/petr");
        onEdt(new Runnable() {
            public void run() {
                wizard.orgNameUserTF.setText("Obec");
                wizard.orgIDNumUserTF.setText("12345678");
                wizard.empNumTF.setText("8");
                wizard.userCertFileTF.setText(request.getPath());
                wizard.nextButt.doClick();
            }
        });
        // The next step is clicked only once the wizard has reached the request-info level and
        // re-enabled Next. Clicking earlier would act on the previous step.
        waitUntil(new SwingDriver.Condition() {
            public boolean holds() {
                return wizard.levelIndex == InstallWizardDlg.LEVEL_REQ_INFO && wizard.nextButt.isEnabled();
            }
        });
        onEdt(new Runnable() {
            public void run() {
                wizard.nextButt.doClick();
                // The new user is cancelled, not saved, yet both the request file and the
                // CERT_REQ_EMP_NUM property keyed by the user name must remain.
                newUser.cancelButt.doClick();
                manager.okButt.doClick();
            }
        });
        assertTrue(new File(request.getPath() + "_sign.req").length() > 0);
        // The employee number typed into the wizard is stored as a DB property whose key ends with
        // the new user name.
        assertEquals("8", REPClient.getInstance().getDBProperty("CERT_REQ_EMP_NUM_petr"));
    }

    @Test(timeout = 300000)
    public void boxCertRequestTakesTheEditedNameMakesItsPDFsAndClosingItKeepsTheClientRunning() throws Exception {
        // Adds the two client certificates returned by TestBox.box, so the setup dialog has a box
        // whose certificate request can be made.
        ClientCertif[] box = TestBox.box(AccessManager.getInstance().getLoggedUser(), "urad", TestPKI.ISSUER);
        CrtManager.getInstance().addClientCertif(box[0]);
        CrtManager.getInstance().addClientCertif(box[1]);
        later(new Runnable() {
            public void run() {
                frm.frmMenu.preferencesMenuItem.doClick();
            }
        });
        final SetupClientDlg dlg = (SetupClientDlg) waitFor(SetupClientDlg.class);
        clickLater(dlg.requestCertButt);
        final InstallWizardDlg wizard = (InstallWizardDlg) waitFor(InstallWizardDlg.class);
        final File pki = new File(System.getProperty("rep.root"), "PKI");
        onEdt(new Runnable() {
            public void run() {
                // The organisation name contains an ampersand, so the PDFs printed below are made
                // from text with a character that needs escaping in markup.
                wizard.orgNameReqTF.setText("Obec A & B");
                wizard.orgIDNumReqTF.setText("12345678");
                wizard.repNameReqTF.setText("jina");
                wizard.authCertFileTF.setText(new File(pki, "jina_auth.req").getPath());
                wizard.encryptCertFileTF.setText(new File(pki, "jina_encrypt.req").getPath());
                wizard.nextButt.doClick();
            }
        });
        waitUntil(new SwingDriver.Condition() {
            public boolean holds() {
                return wizard.levelIndex == InstallWizardDlg.LEVEL_REQ_INFO && wizard.nextButt.isEnabled();
            }
        });
        // The request keeps the edited box name and appends the client's REP address tail to it.
        assertEquals("jina" + REPClient.getInstance().getREPAddressTail(), wizard.rqi.repNameReq);
        // A FOP configuration with an empty font list is written before printing, so PDF
        // generation has a configuration file to read.
        write(new File(System.getProperty("rep.root"), "config/fop-config.xml"), "<configuration><fonts/></configuration>".getBytes("UTF-8"));
        clickLater(wizard.printPDFButt);
        final JFileChooser chooser = (JFileChooser) waitFor(JFileChooser.class);
        onEdt(new Runnable() {
            public void run() {
                // Selecting the PKI folder makes the PDFs appear there, named after the two
                // request files with a .pdf extension.
                chooser.setSelectedFile(pki);
                chooser.approveSelection();
            }
        });
        sync();
        assertTrue(new File(pki, "jina_auth.pdf").length() > 0 && new File(pki, "jina_encrypt.pdf").length() > 0);
        // refuseExit returns a one-element status array that still holds -1 unless an exit was
        // attempted. The security manager it installs is removed in the finally block so later
        // tests can run normally.
        int[] exitStatus = SwingDriver.refuseExit();
        try {
            later(new Runnable() {
                public void run() {
                    // Closing the wizard with the window-close event, as the title-bar button
                    // would, must not end the client, which the -1 status below shows.
                    wizard.dispatchEvent(new WindowEvent(wizard, WindowEvent.WINDOW_CLOSING));
                }
            });
            sync();
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(-1, exitStatus[0]);
        clickLater(dlg.cancelButt);
        sync();
    }

    @Test(timeout = 300000)
    public void setupIsStoredAndReadAfterARestart() throws Exception {
        ClientCertif[] box = TestBox.box(AccessManager.getInstance().getLoggedUser(), "urad", TestPKI.ISSUER);
        CrtManager.getInstance().addClientCertif(box[0]);
        CrtManager.getInstance().addClientCertif(box[1]);
        // Keeps the current lock-removal thread. The first part checks that it is not replaced,
        // and the second part checks that it is.
        Thread lockThread = frm.autoRemoveLockThread;
        // an invalid lock time refused, then the dialog closed: nothing is applied
        later(new Runnable() {
            public void run() {
                frm.frmMenu.preferencesMenuItem.doClick();
            }
        });
        final SetupClientDlg closed = (SetupClientDlg) waitFor(SetupClientDlg.class);
        onEdt(new Runnable() {
            public void run() {
                // A lock time of 0 is refused with the must-be-number message, so 0 falls outside
                // the accepted range.
                closed.removeLockTF.setText("0");
            }
        });
        clickLater(closed.okButt);
        answer(0, "TX_SETUPDLG_MAXLOCKLENGTHMUSTBENUMBER");
        later(new Runnable() {
            public void run() {
                // Closing the refused dialog through the window event applies nothing. The lock
                // thread is the same instance afterwards and the server address is still set.
                closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING));
            }
        });
        sync();
        assertTrue(lockThread == frm.autoRemoveLockThread);
        assertNotNull(REPClient.getInstance().getREPServerAddress());

        later(new Runnable() {
            public void run() {
                frm.frmMenu.preferencesMenuItem.doClick();
            }
        });
        final SetupClientDlg dlg = (SetupClientDlg) waitFor(SetupClientDlg.class);
        onEdt(new Runnable() {
            public void run() {
                dlg.proxyCheck.setSelected(true);
                dlg.proxyAddressTF.setText("proxy.example");
                dlg.proxyPortTF.setText("3128");
                dlg.userNameHTTPSTF.setText("jan");
                dlg.userPasswHTTPSTF.setText("tajne");
                dlg.proxyExServerListTF.setText("localhost;127.0.0.1");
                dlg.repAddressTF.setText("http://127.0.0.1");
                dlg.repPortTF.setText("18069");
                dlg.smtpServerTF.setText("127.0.0.1");
                dlg.saveAttachFolderTF.setText("/tmp/prilohy");
                dlg.xmlButton.setSelected(true);
                dlg.autoUpdateCenterCB.setSelected(true);
                // Index 1 of the update-interval combo is stored as the value 2, as the reloaded
                // client reports below.
                dlg.updateIntervalCB.setSelectedIndex(1);
                dlg.approveDeliveryReceiptCB.setSelected(false);
                dlg.updateCenterAfterLoginCheck.setSelected(false);
                dlg.removeLockTF.setText("0");
                // the box's auth certificate becomes the default one
                dlg.certifTable.setRowSelectionInterval(0, 0);
                dlg.defaultCertButt.doClick();
                // The DB server address is set and the store-card listener is fired by hand. This
                // marks the DB settings as changed, which brings up the DB-settings-changed
                // message on OK.
                dlg.serverAddressTF.setText("127.0.0.1");
                dlg.aDBStoreCardFieldListener.keyTyped(null);
            }
        });
        // The serial number chosen as default is read from the table model before OK. It is
        // compared later with the defaultCertifID stored for the certificate returned by
        // getClientCertif(1).
        final String defaultCertifID = dlg.certifTableModel.defaultCertSerialNumber;
        assertNotNull(defaultCertifID);
        clickLater(dlg.okButt);
        // The lock time of 0 is refused again, and the dialog stays open for 5.
        answer(0, "TX_SETUPDLG_MAXLOCKLENGTHMUSTBENUMBER");
        onEdt(new Runnable() {
            public void run() {
                dlg.removeLockTF.setText("5");
            }
        });
        clickLater(dlg.okButt);
        answer(0, "TX_SETUPDLG_DBSETTINGSCHANGED");
        sync();

        // The proxy is applied at once through the JVM-wide https.proxyHost system property,
        // before anything is reloaded.
        assertEquals("proxy.example", System.getProperty("https.proxyHost"));
        // Applying the setup ends the old lock thread within ten seconds and starts new lock and
        // update-centre threads on the frame.
        lockThread.join(10000);
        assertFalse(lockThread.isAlive());
        assertTrue(frm.autoRemoveLockThread.isAlive());
        assertTrue(frm.autoUpdateCenterThread.isAlive());
        assertEquals(defaultCertifID, CrtManager.getInstance().getClientCertif(1).defaultCertifID);
        Properties props = new Properties();
        // The DB URL in the properties file starts with the PostgreSQL prefix and the server
        // address typed into the dialog.
        FileInputStream in = new FileInputStream(REPClient.repPropsFile);
        props.load(in);
        in.close();
        assertTrue(props.getProperty("url").startsWith("jdbc:postgresql://127.0.0.1:"));

        REPClient client = REPClient.getInstance();
        // loadDBProperties rereads the stored values as a restarted client would. Each getter must
        // then return what was typed, with combo and radio choices turned into their stored
        // strings.
        client.loadDBProperties();
        assertTrue(client.getUseProxyServer());
        assertEquals("proxy.example", client.getProxyServerAddress());
        assertEquals("3128", client.getProxyServerPort());
        assertEquals("jan", client.getProxyServerUser());
        assertEquals("tajne", client.getProxyServerPassword());
        assertEquals("localhost;127.0.0.1", client.getProxyExceptionServerList());
        assertEquals("http://127.0.0.1", client.getREPServerAddress());
        assertEquals("18069", client.getREPServerPort());
        assertEquals("127.0.0.1", client.getSMTPServerAddress());
        assertEquals("/tmp/prilohy", client.getSaveAttachFolder());
        assertEquals("xml", client.getSystemParcelViewType());
        assertEquals("2", client.getUpdateCenterInterval());
        assertEquals("5", client.getRemoveLockTime());
        assertFalse(client.getApproveDeliveryReceipt());
        assertFalse(client.getUpdateCenterAfterLogin());
    }

    @Test(timeout = 300000)
    public void emailAddressesAreAddedEditedAndRemovedInTheSetup() throws Exception {
        later(new Runnable() {
            public void run() {
                frm.frmMenu.preferencesMenuItem.doClick();
            }
        });
        final SetupClientDlg dlg = (SetupClientDlg) waitFor(SetupClientDlg.class);
        // Each add opens an EmailAddressInfoDlg that emailInfo fills and confirms. Row 1 is the
        // second address, which is then edited.
        clickLater(dlg.addEmailButt);
        emailInfo("Podatelna", "podatelna@example.org", true);
        clickLater(dlg.addEmailButt);
        emailInfo("Starosta", "starosta@example.org", false);
        onEdt(new Runnable() {
            public void run() {
                dlg.emailTable.setRowSelectionInterval(1, 1);
            }
        });
        clickLater(dlg.editEmailButt);
        emailInfo("Starostka", "starostka@example.org", true);
        onEdt(new Runnable() {
            public void run() {
                dlg.emailTable.setRowSelectionInterval(0, 0);
                // Deleting row 0 removes the first address, so only the edited one is left to be
                // stored on OK.
                dlg.deleteEmailButt.doClick();
            }
        });
        clickLater(dlg.okButt);
        sync();
        // The addresses are loaded from the store after OK, not taken from the dialog. The single
        // row left must be the edited one and must keep its default flag.
        ArrayList rows = EmailAddressInfo.loadEmailAddressData(null);
        assertEquals(1, rows.size());
        EmailAddressInfo row = (EmailAddressInfo) rows.get(0);
        assertEquals("Starostka", row.name);
        assertEquals("starostka@example.org", row.email);
        assertEquals(Boolean.TRUE, row.def);
    }

    @Test(timeout = 300000)
    public void tasksAreStoredChangedAndDeleted() throws Exception {
        // One hour ahead, so the tasks added here are not due while the test runs.
        final long time = System.currentTimeMillis() + 3600000;
        openTasks();
        final TasksDlg dlg = (TasksDlg) waitFor(TasksDlg.class);
        onEdt(new Runnable() {
            public void run() {
                dlg.sendReceiveTimeTF.setText(TimeFormat.getTimeString(new Time(time)));
                dlg.sendReceiveDateTF.setText(TimeFormat.getDateString(new Date(time)));
                // Two tasks are added from the same date and time, first with a repeat of 3 hours
                // and then, after the field changes, with a repeat of 5 hours.
                dlg.repeatHoursTF.setText("3");
                dlg.receiveParcelsCheck.setSelected(false);
                dlg.addTaskButt.doClick();
                dlg.repeatHoursTF.setText("5");
                dlg.addTaskButt.doClick();
                dlg.okButt.doClick();
            }
        });
        sync();
        ArrayList tasks = SchedulerManager.getInstance().listSchedulers();
        assertEquals(2, tasks.size());
        Scheduler task = (Scheduler) tasks.get(0);
        // The stored time keeps only whole minutes. For example, 10:37:42.500 becomes
        // 10:37:00.000, because the integer division by 60000 drops the seconds and milliseconds.
        assertEquals(time / 60000 * 60000, task.sendReceiveTime.getTime());
        // Send stays on, receive is off because its box was cleared, and a newly added task is
        // active.
        assertTrue(task.isSend && !task.isReceive && task.isActive);

        openTasks();
        final TasksDlg dlg2 = (TasksDlg) waitFor(TasksDlg.class);
        onEdt(new Runnable() {
            public void run() {
                // The first row is saved as inactive and the second row is deleted, so one
                // inactive task remains after OK.
                dlg2.schedulerTable.setRowSelectionInterval(0, 0);
                dlg2.sendReceiveActiveCheck.setSelected(false);
                dlg2.saveTaskButt.doClick();
                dlg2.schedulerTable.setRowSelectionInterval(1, 1);
                dlg2.deleteTaskButt.doClick();
                dlg2.okButt.doClick();
            }
        });
        sync();
        tasks = SchedulerManager.getInstance().listSchedulers();
        assertEquals(1, tasks.size());
        assertFalse(((Scheduler) tasks.get(0)).isActive);
        // a wrong time keeps the dialog open
        openTasks();
        final TasksDlg dlg3 = (TasksDlg) waitFor(TasksDlg.class);
        onEdt(new Runnable() {
            public void run() {
                // An hour value of 25 makes Add fail with the invalid date-time message, and
                // Cancel then leaves the stored list unchanged.
                dlg3.sendReceiveTimeTF.setText("25");
            }
        });
        clickLater(dlg3.addTaskButt);
        answer(0, "MSG_SETUPDLG_DATETIMENOTVALID");
        onEdt(new Runnable() {
            public void run() {
                dlg3.cancelButt.doClick();
            }
        });
        assertEquals(1, SchedulerManager.getInstance().listSchedulers().size());
    }

    @Test(timeout = 300000)
    public void dueTaskSendsTheToSendFolder() throws Exception {
        // nothing listens at the centre's address: the parcel stays, its send reported
        REPClient.getInstance().setDBProperty("CENTER_ADDRESS", "http://127.0.0.1");
        REPClient.getInstance().setDBProperty("CENTER_PORT", "18069");
        // A parcel with a temporary content file is placed in the default To-send folder. It is
        // the one the due task will try to send.
        ParcelCln parcel = new ParcelCln();
        parcel.envelope.repID = "naplanovana";
        parcel.envelope.subj = "Naplánovaná";
        parcel.envelope.repType = "R";
        File content = File.createTempFile("parcel", ".p7m");
        write(content, "parcel".getBytes());
        MailBoxCln.getDefaultFolderToSend().addParcel(parcel, content);

        // due at the next full minute, active, sending only; checked every 100 ms from now on
        Scheduler task = new Scheduler();
        // The next full minute. For example, at 125000 ms, 125000 / 60000 = 2, and (2 + 1) * 60000
        // = 180000.
        final long due = (System.currentTimeMillis() / 60000 + 1) * 60000;
        task.sendReceiveTime = new Timestamp(due);
        task.isReceive = false;
        ArrayList tasks = new ArrayList();
        tasks.add(new SchedulerInfo(task));
        // The task is saved before the timer is shortened, so the first quick tick already finds
        // it.
        SchedulerManager.getInstance().saveSchedulers(tasks, null);
        onEdt(new Runnable() {
            public void run() {
                // The scheduler timer is cut to 100 ms and restarted, so the due task is noticed
                // within about 100 ms of its time.
                frm.schedulerTimer.setInitialDelay(100);
                frm.schedulerTimer.setDelay(100);
                frm.schedulerTimer.restart();
            }
        });
        // Sleeps until the due time. Math.max keeps the argument from going negative, because
        // Thread.sleep rejects negative values.
        Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
        // The failed send is reported with the cant-send message, which must be answered before
        // the task can finish.
        answer(0, "TX_SENDTASK_CANTSENDPARCEL");
        // the task unlocks it when it ends
        waitUntil(new SwingDriver.Condition() {
            public boolean holds() throws Exception {
                return MailBoxCln.getDefaultFolderToSend().listNotLockedParcels().size() == 1;
            }
        });
        SchedulerManager.getInstance().saveSchedulers(null, tasks);
    }

    @Test(timeout = 300000)
    public void caListIsShownFromTheTrustedFolder() throws Exception {
        later(new Runnable() {
            public void run() {
                frm.frmMenu.caMenuItem.doClick();
            }
        });
        final CAManagerDlg dlg = (CAManagerDlg) waitFor(CAManagerDlg.class);
        // The CA folder holds the root certificate and a text file, and only the certificate is
        // listed.
        assertEquals(1, dlg.caCertListTableModel.getRowCount());
        CertifInfo ca = (CertifInfo) dlg.caCertListTableModel.get(0);
        assertTrue(ca.isRootCA);
        assertTrue(ca.getCertInfo().issuerDN.indexOf("Test Root") != -1);
        assertTrue(dlg.caPolicyTableModel.getRowCount() > 0);
        onEdt(new Runnable() {
            public void run() {
                dlg.caCertListTable.setRowSelectionInterval(0, 0);
            }
        });
        clickLater(dlg.editCertButt);
        final CertifInfoDlg info = (CertifInfoDlg) waitFor(CertifInfoDlg.class);
        onEdt(new Runnable() {
            public void run() {
                // The certificate window is hidden and the CA manager is closed in one step on the
                // event thread, so no window stays open for the next test.
                info.setVisible(false);
                dlg.okButt.doClick();
            }
        });
    }

    @Test(timeout = 300000)
    public void billingListsTheBills() throws Exception {
        later(new Runnable() {
            public void run() {
                // Billing is opened by calling the frame's command method directly, not through a
                // menu item.
                frm.cShowBilling();
            }
        });
        final BillingDlg dlg = (BillingDlg) waitFor(BillingDlg.class);
        onEdt(new Runnable() {
            public void run() {
                dlg.updateButt.doClick();
            }
        });
        // The bill list must have exactly 100 rows after the update.
        assertEquals(100, dlg.summaryTable.getRowCount());
        onEdt(new Runnable() {
            public void run() {
                dlg.cancelButt.doClick();
            }
        });
    }

    /**
     * Opens the task dialog through later, so the caller can then fetch it with waitFor.
     */
    static void openTasks() {
        later(new Runnable() {
            public void run() {
                frm.frmMenu.tasksMenuItem.doClick();
            }
        });
    }

    /**
     * Expects the e-mail address dialog opened by the caller's preceding clickLater. It waits for
     * that dialog, fills in the name, address and default flag, and confirms it.
     */
    static void emailInfo(final String name, final String email, final boolean def) throws Exception {
        final EmailAddressInfoDlg info = (EmailAddressInfoDlg) waitFor(EmailAddressInfoDlg.class);
        onEdt(new Runnable() {
            public void run() {
                info.nameTF.setText(name);
                info.addressTF.setText(email);
                info.defCB.setSelected(def);
                info.okButt.doClick();
            }
        });
    }

    /**
     * Clicks on the event thread through later, so the caller can go on to wait for a dialog or
     * answer a message that the click opens.
     */
    static void clickLater(final javax.swing.AbstractButton button) {
        later(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /**
     * Searches the user directory's list linearly by user name and returns the first match, or
     * null when there is none.
     */
    static UsrCln user(String name) throws Exception {
        ArrayList users = UsrDirCln.getInstance().listUsers();
        for (int i = 0; i < users.size(); i++) {
            if (name.equals(((UsrCln) users.get(i)).userName))
                return (UsrCln) users.get(i);
        }
        return null;
    }

    /**
     * Builds a login request with the plain password and its Base64 hash and returns the result of
     * AccessManager's login. The tests above get null for a wrong password or an invalid user.
     */
    static UsrCln login(String name, String password) throws Exception {
        UsrCln u = new UsrCln();
        u.userName = name;
        u.decryptedPassword = password;
        u.passwordHash = AccessManager.getHashBase64Encoded(password);
        return AccessManager.getInstance().login(u);
    }

    static void write(File file, byte[] data) throws Exception {
        // Creates the missing parent folders first, so paths such as PKI/ca and config can be
        // written into an empty root.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }
}
