/*
 * Tests the main window's commands against a running client that startLoggedIn builds once for the
 * whole class and keeps in the shared field frm. The tests run in name order and share one
 * database and one window, so folders, parcels, the parcel filter and the theme left by one test
 * are still there for the next. zEndApp... runs last because it closes the window. Commands that
 * open a modal dialog are started with later, and the helpers then find that dialog with waitFor
 * or answer its message box. Results are checked both in the Swing models and directly in the
 * database through MailBoxCln.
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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cz.i.rep.client.REPClient;
import cz.i.rep.client.dbs.TestDB;
import cz.i.rep.client.gui.theme.GreenTheme;
import cz.i.rep.common.Envelope;
import cz.i.rep.common.FolderCln;
import cz.i.rep.common.MailBoxCln;
import cz.i.rep.common.ParcelCln;
import cz.i.rep.common.UsrCln;
import cz.i.rep.common.UsrDirCln;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The commands of the main window as main() builds it, with a user logged in: folders, moving and
 * deleting parcels, the shown-parcel filter, online/offline, themes and the end (last, it closes
 * the window).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainFrmTest {

    /**
     * This window is shared by every test and stays open until
     * zEndAppStopsThreadsEmptiesTempAndExits closes it.
     */
    static MainFrm frm;

    @BeforeClass
    public static void startAndLogIn() throws Exception {
        TestDB.setUp(MainFrmTest.class);
        frm = startLoggedIn();
    }

    /** The program started through main() on the database of TestDB, the user jan (heslo1) logged in. */
    static MainFrm startLoggedIn() throws Exception {
        // Because a user is stored before main() runs, the client goes straight to the login
        // dialog instead of the install wizard that MainFrmStartTest goes through.
        UsrCln user = UsrDirCln.getInstance().createFirstPrivilegedUser("Jan Novak", "jan", "heslo1");
        UsrDirCln.getInstance().addUser(user);
        MainFrm.main(new String[0]);
        MainFrmStartTest.logIn("jan", "heslo1");
        final MainFrm mainFrm = (MainFrm) waitFor(MainFrm.class);
        // Login is complete once a folder is selected, which is the inbox, as MainFrmStartTest
        // checks.
        waitUntil(new SwingDriver.Condition() {
            public boolean holds() {
                return mainFrm.getSelectedFolderInfo() != null;
            }
        });
        return mainFrm;
    }

    @Test(timeout = 300000)
    public void foldersAreCreatedRenamedMovedAndDeleted() throws Exception {
        // The inbox is the first child of the third top node, which holds the local folders. Its
        // id is the parent id that the database checks below use.
        final FolderNode inbox = (FolderNode) frm.folderRootNode.getChildAt(2).getChildAt(0);
        final Integer inboxId = ((FolderInfo) inbox.getUserObject()).id;
        select(inbox);
        newFolder("Projekty");
        select(inbox);
        newFolder("Archiv");
        // Projekty, created inside the inbox, carries the INBOX type and is not system defined.
        FolderCln projekty = dbFolder(inboxId, "Projekty");
        assertEquals("INBOX", projekty.type);
        assertFalse(projekty.bSystemDefined);

        select(node("Projekty"));
        // cRenameFolder opens the same ContactFolderDlg as cNewFolder, so nameFolder fills it in.
        later(new Runnable() {
            public void run() {
                frm.cRenameFolder();
            }
        });
        nameFolder("Akce");
        // Renaming keeps the folder's id.
        assertEquals(projekty.id, dbFolder(inboxId, "Akce").id);
        assertNull(node("Projekty"));

        final FolderNode archiv = node("Archiv");
        moveFolder(node("Akce"), archiv);
        // The move is checked both in the database, where Akce is under Archiv's id, and in the
        // tree, where Akce hangs from the same Archiv node object.
        assertEquals(projekty.id, dbFolder(((FolderInfo) archiv.getUserObject()).id, "Akce").id);
        assertSame(archiv, node("Akce").getParent());
        // not into its own subfolder
        moveFolder(archiv, node("Akce"));
        // Moving Archiv into its own child is refused: both the tree parent and the database
        // parent stay the inbox.
        assertEquals(inbox, archiv.getParent());
        assertTrue(dbFolder(inboxId, "Archiv") != null);

        // only an empty folder is deleted
        select(archiv);
        later(new Runnable() {
            public void run() {
                frm.cDeleteFolder();
            }
        });
        // Archiv still holds Akce, so deleting it brings up the not-empty message, and the folder
        // stays in the database.
        answer(0, "MSG_CONTACTORGFRM_NOTEMPTY");
        assertTrue(dbFolder(inboxId, "Archiv") != null);
        select(node("Akce"));
        later(new Runnable() {
            public void run() {
                frm.cDeleteFolder();
            }
        });
        // Akce is empty, so the confirmation appears, and answering it with option 0 removes the
        // folder from both the tree and the database.
        answer(0, "MSG_CONTACTORGFRM_DELETEFOLDER");
        assertNull(node("Akce"));
        assertNull(dbFolder(((FolderInfo) archiv.getUserObject()).id, "Akce"));
    }

    @Test(timeout = 300000)
    public void parcelsAreMovedAndDeleted() throws Exception {
        // Both parcels have type R and go straight into the default inbox.
        addParcel("A", "R");
        addParcel("B", "R");
        final FolderNode local = (FolderNode) frm.folderRootNode.getChildAt(2);
        select((FolderNode) local.getChildAt(0));
        assertTrue(shown().contains("A") && shown().contains("B"));

        selectRow("A");
        later(new Runnable() {
            public void run() {
                frm.cMoveMessage();
            }
        });
        // node compares names with equals, so the drafts folder's name is trimmed first.
        chooseFolder(node(MailBoxCln.getDefaultFolderDrafts().name.trim()));
        assertFalse(shown().contains("A"));
        // The moved parcel is now in the drafts folder in the database, not only missing from the
        // list.
        assertTrue(subjects(MailBoxCln.getDefaultFolderDrafts()).contains("A"));

        selectRow("B");
        later(new Runnable() {
            public void run() {
                frm.cDeleteMessage();
            }
        });
        // Deleting from an ordinary folder asks whether to move the parcel to the trash.
        answer(0, "MSG_MAINFRM_MOVEMSGSTOTRASH");
        assertFalse(shown().contains("B"));
        assertTrue(subjects(MailBoxCln.getDefaultFolderTrash()).contains("B"));

        // in the trash for good
        select(node(MailBoxCln.getDefaultFolderTrash().name.trim()));
        onEdt(new Runnable() {
            public void run() {
                frm.cSelectAll();
            }
        });
        later(new Runnable() {
            public void run() {
                frm.cDeleteMessage();
            }
        });
        // In the trash a second question appears, and confirming it removes every selected parcel
        // from the database.
        answer(0, "MSG_MAINFRM_REMOVEMSGS");
        assertTrue(shown().isEmpty());
        assertTrue(subjects(MailBoxCln.getDefaultFolderTrash()).isEmpty());
    }

    @Test(timeout = 300000)
    public void shownParcelFilterHidesParcelTypes() throws Exception {
        addParcel("parcel", "R");
        // The receipt has type D and is shown until the filter leaves it out.
        addParcel("receipt", "D");
        select((FolderNode) frm.folderRootNode.getChildAt(2).getChildAt(0));
        assertTrue(shown().contains("receipt"));
        later(new Runnable() {
            public void run() {
                frm.cSetupParcelsShown();
            }
        });
        final SetupParcelsShownDlg dlg = (SetupParcelsShownDlg) waitFor(SetupParcelsShownDlg.class);
        onEdt(new Runnable() {
            public void run() {
                // Unchecking delivery receipts is the only change made to the dialog's defaults.
                dlg.deliveryReceiptCheck.setSelected(false);
                dlg.okButt.doClick();
            }
        });
        sync();
        assertFalse(shown().contains("receipt"));
        assertTrue(shown().contains("parcel"));
        // The filter remains set for the tests that run after this one.
        assertEquals("RLPNZ", REPClient.getInstance().getShownParcelsFilter());
        // Reloading the database properties proves that the filter string was stored, not just
        // kept in memory.
        REPClient.getInstance().loadDBProperties();
        assertEquals("RLPNZ", REPClient.getInstance().getShownParcelsFilter());
    }

    /**
     * This test has no timeout because both clicks are made with onEdt and no dialog follows.
     */
    @Test
    public void toggleGoesOfflineAndOnline() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                frm.toolbarPanel.onOffLineButton.doClick();
            }
        });
        // The toolbar button and the menu item share one online state: going offline disables both
        // update actions and changes the status bar label.
        assertFalse(frm.isOnline());
        assertFalse(frm.frmMenu.onOffLineMenuItem.isSelected());
        assertFalse(frm.frmMenu.updateCenterMenuItem.isEnabled());
        assertFalse(frm.toolbarPanel.updateServerButton.isEnabled());
        assertEquals(GuiUtils.getString("TX_MAILSTATUS_OFFLINE"), frm.statusBarPanel.onOffLineLabel.getText());
        onEdt(new Runnable() {
            public void run() {
                frm.frmMenu.onOffLineMenuItem.doClick();
            }
        });
        assertTrue(frm.isOnline());
        assertTrue(frm.frmMenu.onOffLineMenuItem.isSelected());
        assertTrue(frm.frmMenu.updateCenterMenuItem.isEnabled());
        assertEquals(GuiUtils.getString("TX_MAILSTATUS_ONLINE"), frm.statusBarPanel.onOffLineLabel.getText());
    }

    @Test(timeout = 300000)
    public void themeIsAppliedAndStoredAndAMissingLookAndFeelRefused() throws Exception {
        // Selecting the green Metal item switches the look and feel and writes theme 7 to the
        // properties file.
        onEdt(new Runnable() {
            public void run() {
                frm.frmMenu.lAF_Metal_Green_MenuItem.doClick();
            }
        });
        assertTrue(UIManager.getLookAndFeel() instanceof MetalLookAndFeel);
        assertTrue(MetalLookAndFeel.getCurrentTheme() instanceof GreenTheme);
        assertEquals("7", storedTheme());

        later(new Runnable() {
            public void run() {
                // The index is passed straight to cChangeLookAndFeel because no menu item is
                // clicked here.
                frm.cChangeLookAndFeel(9); // Mac: not on this system
            }
        });
        answer(0, "MSG_MAINFRM_LAFNOTSUPPORTED");
        // After the refusal, the previous selection, theme and stored value are all unchanged.
        assertTrue(frm.frmMenu.lAF_Metal_Green_MenuItem.isSelected());
        assertTrue(MetalLookAndFeel.getCurrentTheme() instanceof GreenTheme);
        assertEquals("7", storedTheme());
    }

    // the last test: the window is gone afterwards
    @Test(timeout = 300000)
    public void zEndAppStopsThreadsEmptiesTempAndExits() throws Exception {
        // A file placed in the temporary folder has to be removed when the program ends.
        File tmpFile = new File(REPClient.getInstance().getTemporaryFolder(), "parcel.tmp");
        assertTrue(tmpFile.createNewFile());
        // The thread is taken before the end so that the test can check afterwards that it
        // stopped.
        Thread lockThread = frm.autoRemoveLockThread;
        assertTrue(lockThread.isAlive());
        int[] exitStatus = SwingDriver.refuseExit();
        // The refused exit fails the runnable, and onEdt reports this as an
        // InvocationTargetException, so a normal return means the program never tried to exit.
        try {
            onEdt(new Runnable() {
                public void run() {
                    frm.frmMenu.endMenuItem.doClick();
                }
            });
            fail("no exit");
        } catch (InvocationTargetException expected) {
        } finally {
            // The security manager is removed even when the expected exception does not come.
            System.setSecurityManager(null);
        }
        assertEquals(0, exitStatus[0]);
        // The join waits at most ten seconds, and isAlive then tells whether the thread really
        // ended.
        lockThread.join(10000);
        assertFalse(lockThread.isAlive());
        assertFalse(tmpFile.exists());
        assertFalse(frm.isDisplayable());
    }

    /**
     * The subject also serves as the repID, so shown, subjects and selectRow can identify a parcel
     * by its subject.
     */
    static void addParcel(String subject, String repType) throws Exception {
        ParcelCln parcel = new ParcelCln();
        parcel.envelope = new Envelope();
        parcel.envelope.repID = subject;
        parcel.envelope.subj = subject;
        parcel.envelope.repType = repType;
        parcel.envelope.rpFrom = "odesilatel@rep.delivery.example";
        MailBoxCln.getDefaultFolderInbox().addParcel(parcel, null);
        // as FetchMailTask does after storing a parcel
        frm.updateMailMessageList();
        sync();
    }

    static FolderNode node(String name) {
        return node(frm.folderRootNode, name);
    }

    /** The folder of that name below root (a folder tree of the main window or the address book). */
    static FolderNode node(FolderNode root, String name) {
        // depthFirstEnumeration visits children before their parent, so with duplicate names the
        // deeper folder is found first and the root is checked last. It returns null when no
        // folder matches.
        Enumeration e = root.depthFirstEnumeration();
        while (e.hasMoreElements()) {
            FolderNode node = (FolderNode) e.nextElement();
            if (name.equals(((FolderInfo) node.getUserObject()).getName()))
                return node;
        }
        return null;
    }

    static void select(final FolderNode node) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                frm.mailFoldersTree.setSelectionPath(new TreePath(node.getPath()));
            }
        });
    }

    /**
     * cNewFolder is started with later because it waits in ContactFolderDlg until nameFolder fills
     * it in.
     */
    static void newFolder(String name) throws Exception {
        later(new Runnable() {
            public void run() {
                frm.cNewFolder();
            }
        });
        nameFolder(name);
    }

    static void nameFolder(final String name) throws Exception {
        final ContactFolderDlg dlg = (ContactFolderDlg) waitFor(ContactFolderDlg.class);
        onEdt(new Runnable() {
            public void run() {
                dlg.folderNameTF.setText(name);
                dlg.okButt.doClick();
            }
        });
        // sync lets the tree and database changes made by OK finish before the caller asserts.
        sync();
    }

    /**
     * The folder being moved must be selected first, because cMoveFolder acts on the selected
     * folder.
     */
    static void moveFolder(FolderNode folder, FolderNode dest) throws Exception {
        select(folder);
        later(new Runnable() {
            public void run() {
                frm.cMoveFolder();
            }
        });
        chooseFolder(dest);
    }

    static void chooseFolder(final FolderNode dest) throws Exception {
        final FolderOrganizerDlg dlg = (FolderOrganizerDlg) waitFor(FolderOrganizerDlg.class);
        onEdt(new Runnable() {
            public void run() {
                // The destination path is built from nodes of the main window's tree and set on
                // the dialog's tree.
                dlg.folderTree.setSelectionPath(new TreePath(dest.getPath()));
                dlg.okButt.doClick();
            }
        });
        sync();
    }

    /**
     * The direct children of parentId are read from the database, and the first one with exactly
     * that name is returned, or null if there is none.
     */
    static FolderCln dbFolder(Integer parentId, String name) throws Exception {
        ArrayList folders = MailBoxCln.getInstance().listFolders(parentId);
        for (int i = 0; i < folders.size(); i++) {
            if (((FolderCln) folders.get(i)).name.equals(name))
                return (FolderCln) folders.get(i);
        }
        return null;
    }

    /**
     * Reads the subjects from the database, whereas shown reads them from the window's table
     * model.
     */
    static ArrayList subjects(FolderCln folder) throws Exception {
        ArrayList parcels = folder.listParcels();
        ArrayList subjects = new ArrayList();
        for (int i = 0; i < parcels.size(); i++)
            subjects.add(((ParcelCln) parcels.get(i)).envelope.subj);
        return subjects;
    }

    /** The subjects in the parcel list of the selected folder. */
    static ArrayList shown() {
        // getSelectedFolderInfo is not null here because the window always has a folder selected
        // after startLoggedIn.
        ArrayList rows = frm.getSelectedFolderInfo().getMailListTableModel().getData();
        ArrayList subjects = new ArrayList();
        for (int i = 0; i < rows.size(); i++)
            subjects.add(((MailMessageInfo) rows.get(i)).getParcelCln().envelope.subj);
        return subjects;
    }

    static void selectRow(final String subject) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                JTable table = frm.getSelectedFolderInfo().getMailTable();
                // Every row is scanned, and each match replaces the selection, so the last
                // matching row ends up selected. With no match the selection is left as it was.
                for (int i = 0; i < table.getRowCount(); i++) {
                    MailMessageInfo mmi = (MailMessageInfo) frm.getSelectedFolderInfo().getMailListTableModel().get(i);
                    if (subject.equals(mmi.getParcelCln().envelope.subj))
                        table.setRowSelectionInterval(i, i);
                }
            }
        });
    }

    /**
     * The file is read again each time, so the value checked is what was written to disk.
     */
    static String storedTheme() throws Exception {
        Properties props = new Properties();
        FileInputStream in = new FileInputStream(REPClient.repPropsFile);
        props.load(in);
        in.close();
        return props.getProperty("theme");
    }
}
