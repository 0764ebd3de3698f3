/*
 * Drives the client's whole first start through its real Swing windows, using the static
 * SwingDriver helpers to find dialogs, click on the event thread and wait for results. A single
 * test runs in a fixed order, because each step needs the window the previous step leaves open. It
 * writes rep.properties by hand, starts main() twice, fills the setup dialog from TestDB and steps
 * through the install wizard. It then logs in and out through the menu and checks the user
 * directory, the PKI files and the stored properties. logIn is shared with MainFrmTest.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.i.rep.client.AccessManager;
import cz.i.rep.client.dbs.TestDB;
import cz.i.rep.common.UsrCln;
import cz.i.rep.common.UsrDirCln;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.tree.TreeNode;

import org.junit.Test;

/**
 * The first start as main() runs it: rep.properties names a database that cannot be reached (the
 * DB-only setup dialog ends the program when cancelled, or its values go to rep.properties,
 * keeping the theme), no users (the install wizard makes the privileged user, the REP box and the
 * certificate requests), a wrong password refused, login and logout through the menu item.
 */
public class MainFrmStartTest {

    /**
     * The whole start, including generating the three certificate requests, must finish within ten
     * minutes.
     */
    @Test(timeout = 600000)
    public void firstStartSetsUpDatabaseRunsWizardAndLogsIn() throws Exception {
        // db holds the url, user and password of the test database, which are typed into the setup
        // dialog later.
        final Properties db = TestDB.setUp(MainFrmStartTest.class);
        final File root = new File(System.getProperty("rep.root"));
        File repProps = new File(root, "rep.properties");
        Properties props = new Properties();
        // Port 1 on localhost gives main() a URL it cannot connect to, so it opens the setup
        // dialog.
        props.put("url", "jdbc:postgresql://localhost:1/none");
        // The theme is written now so that the end of the test can check that saving the setup
        // values keeps it.
        props.put("theme", "7");
        FileOutputStream out = new FileOutputStream(repProps);
        props.store(out, null);
        out.close();

        // no connection: the DB-only setup; cancelled, the program ends before anything started
        MainFrm.main(new String[0]);
        final SetupClientDlg cancelled = (SetupClientDlg) waitFor(SetupClientDlg.class);
        // exitStatus[0] is read after the cancel to see the status the program tried to end with.
        int[] exitStatus = SwingDriver.refuseExit();
        onEdt(new Runnable() {
            public void run() {
                cancelled.cancelButt.doClick();
            }
        });
        // sync lets the cancel and the exit attempt finish before the security manager is removed
        // and the status checked.
        sync();
        System.setSecurityManager(null);
        // Status 0 means that cancelling counts as a normal end.
        assertEquals(0, exitStatus[0]);

        // rep.properties still holds the unreachable URL, so the setup dialog opens again.
        MainFrm.main(new String[0]);
        final SetupClientDlg setup = (SetupClientDlg) waitFor(SetupClientDlg.class);
        final URI url = new URI(db.getProperty("url").substring("jdbc:".length()));
        onEdt(new Runnable() {
            public void run() {
                setup.serverAddressTF.setText(url.getHost());
                setup.serverPortTF.setText(String.valueOf(url.getPort()));
                setup.dbNameTF.setText(url.getPath().substring(1));
                setup.dbUserTF.setText(db.getProperty("user"));
                setup.dbPasswordTF.setText(db.getProperty("password"));
                // setText fires no key events, so the field listener is called by hand to let the
                // dialog react as if the values were typed.
                setup.aDBStoreCardFieldListener.keyTyped(null);
                setup.okButt.doClick();
            }
        });

        final InstallWizardDlg wizard = (InstallWizardDlg) waitFor(InstallWizardDlg.class);
        onEdt(new Runnable() {
            public void run() {
                wizard.userNameTF.setText("Jan Novak");
                wizard.loginNameTF.setText("jan");
                wizard.passwordTF.setText("heslo1");
                wizard.password2TF.setText("heslo1");
                wizard.nextButt.doClick();
                wizard.repNameTF.setText("urad");
                wizard.nextButt.doClick();
                wizard.nextButt.doClick(); // no certificates of one's own: all three requests
                wizard.orgNameTF.setText("Obec");
                wizard.orgIDNumTF.setText("12345678");
                wizard.nextButt.doClick();
                wizard.nextButt.doClick(); // the box requests as filled in
                wizard.empNumTF.setText("7");
                wizard.nextButt.doClick(); // the requests are made
            }
        });
        // The last click starts generating the requests, so the test waits until the wizard
        // reaches LEVEL_REQ_INFO and enables Next again.
        waitUntil(new SwingDriver.Condition() {
            public boolean holds() {
                return wizard.levelIndex == InstallWizardDlg.LEVEL_REQ_INFO && wizard.nextButt.isEnabled();
            }
        });
        onEdt(new Runnable() {
            public void run() {
                wizard.nextButt.doClick();
            }
        });

        // The wizard is followed by the login dialog, and the first attempt uses a wrong password.
        logIn("jan", "spatne");
        answer(0, "MSG_MAINFRM_WRONGLOGIN");
        // The refusal leaves nobody logged in.
        assertNull(AccessManager.getInstance().getLoggedUser());

        final MainFrm frm = (MainFrm) waitFor(MainFrm.class);
        // The click is made with later because it opens the modal login dialog, which logIn then
        // has to find.
        later(new Runnable() {
            public void run() {
                frm.frmMenu.loginMenuItem.doClick();
            }
        });
        logIn("jan", "heslo1");
        // The menu item changing its text to the logout label marks the end of the login.
        waitUntil(new SwingDriver.Condition() {
            public boolean holds() {
                return frm.frmMenu.loginMenuItem.getText().equals(GuiUtils.getString("MI_LOGOUT"));
            }
        });

        // The wizard created exactly one user, and that user is privileged.
        ArrayList users = UsrDirCln.getInstance().listUsers();
        assertEquals(1, users.size());
        assertTrue(((UsrCln) users.get(0)).isPrivileged());
        assertEquals("jan", AccessManager.getInstance().getLoggedUser().userName);
        String[] requests = { "cert_auth.req", "cert_encrypt.req", "cert_sign.req" };
        // File.length() is 0 for a missing file, so this checks both that each request exists and
        // that it has content.
        for (int i = 0; i < requests.length; i++)
            assertTrue(requests[i], new File(root, "PKI/" + requests[i]).length() > 0);
        props = new Properties();
        FileInputStream in = new FileInputStream(repProps);
        props.load(in);
        in.close();
        // The setup dialog replaced the unreachable URL with the working one.
        assertEquals(db.getProperty("url"), props.getProperty("url"));
        assertEquals("7", props.getProperty("theme"));
        // the inbox: first child of the local folders, the third top node (FetchMailTask)
        TreeNode local = frm.folderRootNode.getChildAt(2);
        assertEquals(FolderInfo.LOCAL, ((FolderInfo) ((FolderNode) local).getUserObject()).getType());
        assertEquals(FolderInfo.INBOX, frm.getSelectedFolderInfo().getType());
        assertTrue(frm.frmMenu.newMenuItem.isEnabled());

        // The same menu item now logs out. It runs with onEdt because no dialog follows.
        onEdt(new Runnable() {
            public void run() {
                frm.frmMenu.loginMenuItem.doClick();
            }
        });
        assertNull(AccessManager.getInstance().getLoggedUser());
        // Logging out empties the folder tree and disables New.
        assertEquals(0, frm.folderRootNode.getChildCount());
        assertFalse(frm.frmMenu.newMenuItem.isEnabled());
        assertEquals(GuiUtils.getString("MI_LOGIN"), frm.frmMenu.loginMenuItem.getText());
    }

    /**
     * Fills and confirms the login dialog once it appears, without waiting for the result, so each
     * caller waits for the outcome it expects.
     */
    static void logIn(final String user, final String password) throws Exception {
        final LoginDlg login = (LoginDlg) waitFor(LoginDlg.class);
        onEdt(new Runnable() {
            public void run() {
                login.userNameTF.setText(user);
                login.userPasswordTF.setText(password);
                login.okButt.doClick();
            }
        });
    }
}
