/*
 * Drives the contact features of a logged-in MainFrm from the test thread. onEdt runs a step on
 * the event thread and waits for it, later posts a click that opens a modal dialog, waitFor picks
 * up that dialog, and answer handles a message by its key. All tests share one window and one
 * database, so contacts made in one test stay for the next. Each test therefore uses its own REP
 * names and checks results both in the stored RepDir or GroupCln data and in the main contact
 * list. The import test also serves a directory from a centre started on loopback.
 */
package cz.i.rep.client.gui;

import static cz.i.rep.client.gui.SwingDriver.answer;
import static cz.i.rep.client.gui.SwingDriver.later;
import static cz.i.rep.client.gui.SwingDriver.onEdt;
import static cz.i.rep.client.gui.SwingDriver.sync;
import static cz.i.rep.client.gui.SwingDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cz.i.rep.TestPKI;
import cz.i.rep.client.AccessManager;
import cz.i.rep.client.ClientCertif;
import cz.i.rep.client.CrtManager;
import cz.i.rep.client.REPClient;
import cz.i.rep.client.TestBox;
import cz.i.rep.client.dbs.TestDB;
import cz.i.rep.common.GroupCln;
import cz.i.rep.common.RepAddressCln;
import cz.i.rep.common.RepDir;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JTable;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.centre.Centre;
import stub.centre.CentreData;

/**
 * The contacts of the main window as main() builds it: the address book window, a group edited
 * through it, a contact edited and contacts and groups removed through the popup of the main
 * contact list, REP boxes imported from the directory of the REP centre (the stand-in, started
 * here on loopback).
 */
public class MainFrmContactsTest {

    /**
     * The encoded test CA certificate serves as the trusted root, as the certificate registered
     * with the centre, and as the certificate of contacts.
     */
    static final byte[] CERT;
    static {
        // getEncoded throws a checked exception, which a static initializer cannot pass on, so it
        // is wrapped.
        try {
            CERT = TestPKI.CA_CERT.getEncoded();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The centre is started on this port, and the client's CENTER_PORT property points at the same
     * number.
     */
    static final int CENTRE_PORT = 18060;

    /**
     * Set once in startAndLogIn and used by every test and helper.
     */
    static MainFrm frm;

    @BeforeClass
    public static void startAndLogIn() throws Exception {
        // Must come first: it creates rep.root, which the CA file below is written into.
        TestDB.setUp(MainFrmContactsTest.class);
        // the test CA is trusted: a contact's certificate is checked against it
        MainFrmSettingsTest.write(new File(System.getProperty("rep.root"), "PKI/ca/root.der"), CERT);
        // The centre address is stored in the database properties before the window starts, so
        // directory queries go to the loopback centre.
        REPClient client = REPClient.getInstance();
        client.loadDBProperties();
        client.setDBProperty("CENTER_ADDRESS", "http://127.0.0.1");
        client.setDBProperty("CENTER_PORT", String.valueOf(CENTRE_PORT));
        client.saveDBProperties();
        frm = MainFrmTest.startLoggedIn();
    }

    @Test(timeout = 300000)
    public void repBoxIsImportedFromTheCentreDirectory() throws Exception {
        // this client's REP box signs the directory requests
        ClientCertif[] box = TestBox.box(AccessManager.getInstance().getLoggedUser(), "obec", TestPKI.ISSUER);
        // Only the first certificate of the box is added here.
        CrtManager.getInstance().addClientCertif(box[0]);
        File data = new File(System.getProperty("rep.root"), "centre");
        Properties info = new Properties();
        info.setProperty("displayedName", "Základní škola");
        info.setProperty("companyName", "ZŠ Lipová");
        info.setProperty("ico", "87654321");
        // The box "skola" is registered in the centre's data folder before the centre starts
        // serving it.
        new CentreData(data).register("skola", CERT, info);
        Centre centre = Centre.start(CENTRE_PORT, data);
        final ContactOrganizerFrm organizer;
        // The finally block stops the centre even when an assertion fails. The second half of the
        // test depends on the centre being down.
        try {
            organizer = showOrganizerAtTheTop();
            final ContactImportDlg dlg = openImport(organizer);
            onEdt(new Runnable() {
                public void run() {
                    dlg.repBoxNameTF.setText("skola");
                    dlg.queryButt.doClick();
                }
            });
            // The query runs inside the click on the event thread, so the table is already filled
            // when onEdt returns.
            assertEquals(1, dlg.recipientsTable.getRowCount());
            onEdt(new Runnable() {
                public void run() {
                    dlg.recipientsTable.setRowSelectionInterval(0, 0);
                    dlg.okButt.doClick();
                }
            });
            // Waits for the work the OK click queued before the stored contact is read.
            sync();
        } finally {
            centre.stop();
        }
        // The imported contact's REP name is the box name followed by @rep.delivery.example.
        RepAddressCln imported = RepDir.getRepAddressCln("skola@rep.delivery.example");
        assertEquals("Základní škola", imported.getDisplayedName());
        assertEquals("87654321", imported.getIco());
        // An imported contact is stored outside any folder.
        assertNull(imported.idRepDir);
        imported.loadCertificateFromDatabase();
        assertArrayEquals(CERT, imported.getCertificate());
        assertTrue(shownContacts().contains("Základní škola"));
        boolean inOrganizer = false;
        // Column 0 of the organizer's table holds the REP name, so the contact can be found
        // whatever its row.
        for (int i = 0; i < organizer.contactsTable.getRowCount(); i++)
            inOrganizer |= "skola@rep.delivery.example".equals(organizer.contactsTable.getValueAt(i, 0));
        assertTrue(inOrganizer);

        // without the centre the directory cannot be read
        final ContactImportDlg dlg = openImport(organizer);
        // Posted with later, so this thread stays free to answer the error message the failed
        // query shows.
        clickLater(dlg.queryButt);
        answer(0, "MSG_CONTACTIMPORTDLG_CANTLOADLIST");
        onEdt(new Runnable() {
            public void run() {
                dlg.cancelButt.doClick();
                organizer.cEndContacts();
            }
        });
    }

    @Test(timeout = 300000)
    public void addressBookIsShownAndAGroupMadeAndEditedThroughIt() throws Exception {
        // Gives the address book at least one contact to pick as a group member.
        address("knihovna", CERT);
        final ContactOrganizerFrm organizer = showOrganizerAtTheTop();
        assertTrue(organizer.isShowing());
        // Checks the organizer window's width, 760.
        assertEquals(760, organizer.getWidth());

        // a new group: its members chosen from all contacts (MainFrm.listAllContacts)
        clickLater(organizer.mainFrmMenu.newGroupContactOrgMenuItem);
        // The new group dialog is modal, so it was opened with clickLater and is picked up here.
        final ContactGroupDlg newGroup = (ContactGroupDlg) waitFor(ContactGroupDlg.class);
        clickLater(newGroup.addButt);
        final SelectContactsDlg select = (SelectContactsDlg) waitFor(SelectContactsDlg.class);
        onEdt(new Runnable() {
            public void run() {
                // Selects the row whose REP name in column 0 matches, whichever row it is on.
                for (int i = 0; i < select.contactsTable.getRowCount(); i++) {
                    if ("knihovna@rep.delivery.example".equals(select.contactsTable.getValueAt(i, 0)))
                        select.contactsTable.setRowSelectionInterval(i, i);
                }
                // addButt moves the selection into the group, and OK then closes the picker. Both
                // run in the same event-thread step.
                select.addButt.doClick();
                select.okButt.doClick();
            }
        });
        onEdt(new Runnable() {
            public void run() {
                newGroup.groupNameTF.setText("Rada");
                newGroup.okButt.doClick();
            }
        });
        sync();
        // The id is kept because the group is renamed below and must then be found by id, not by
        // name.
        final FolderNode node = MainFrmTest.node(organizer.rootFolderNode, "Rada");
        Integer id = ((FolderInfo) node.getUserObject()).id;

        // edited through MainFrm.cOpenContact
        onEdt(new Runnable() {
            public void run() {
                organizer.folderTree.setSelectionPath(new TreePath(node.getPath()));
            }
        });
        clickLater(organizer.mainFrmMenu.propertiesContactFolderOrgMenuItem);
        final ContactGroupDlg dlg = (ContactGroupDlg) waitFor(ContactGroupDlg.class);
        onEdt(new Runnable() {
            public void run() {
                dlg.groupNameTF.setText("Rada obce");
                dlg.okButt.doClick();
            }
        });
        sync();
        // Read back from the database, so the new name and the kept member are both shown to be
        // stored.
        GroupCln stored = storedGroup(id);
        assertEquals("Rada obce", stored.name);
        assertEquals("knihovna@rep.delivery.example", ((RepAddressCln) stored.listAddresses().get(0)).getRepName());
        assertNotNull(MainFrmTest.node(organizer.rootFolderNode, "Rada obce"));
        assertTrue(shownContacts().contains("Rada obce"));

        // closed, it is only hidden: the same window comes back
        onEdt(new Runnable() {
            public void run() {
                organizer.cEndContacts();
                frm.cShowContacts();
            }
        });
        // The menu action must reuse the window it made before rather than build a new one.
        assertSame(organizer, frm.contactOrganizerFrm);
        assertTrue(organizer.isShowing());
        onEdt(new Runnable() {
            public void run() {
                organizer.cEndContacts();
            }
        });
    }

    @Test(timeout = 300000)
    public void contactIsEditedThroughThePopupKeepingItsCertificate() throws Exception {
        // Stored with CERT, so the dialog should list exactly one certificate.
        address("urad", CERT);
        selectContacts(new String[] { "urad@rep.delivery.example" });
        // later, not onEdt, because the properties item opens a modal ContactDlg.
        later(new Runnable() {
            public void run() {
                frm.popupMenuSupport.propertiesItem_MFContactTable.doClick();
            }
        });
        final ContactDlg dlg = (ContactDlg) waitFor(ContactDlg.class);
        assertEquals(1, dlg.certifTableModel.getRowCount());
        onEdt(new Runnable() {
            public void run() {
                // The Czech name is written with escapes so the test does not depend on the source
                // encoding.
                dlg.displayedNameTF.setText("M\u011bstsk\u00fd \u00fa\u0159ad");
                dlg.okButt.doClick();
            }
        });
        sync();
        RepAddressCln stored = RepDir.getRepAddressCln("urad@rep.delivery.example");
        assertEquals("M\u011bstsk\u00fd \u00fa\u0159ad", stored.getDisplayedName());
        stored.loadCertificateFromDatabase();
        assertArrayEquals(CERT, stored.getCertificate());
        // The main window's map from REP name to displayed name must follow the edit.
        assertEquals("M\u011bstsk\u00fd \u00fa\u0159ad", frm.rpFromToMappingHashtable.get("urad@rep.delivery.example"));
        assertTrue(shownContacts().contains("M\u011bstsk\u00fd \u00fa\u0159ad"));
    }

    @Test(timeout = 300000)
    public void contactsAndGroupsAreRemovedThroughThePopupButNotAnAddressInUse() throws Exception {
        // posta is put in a group below, and banka is not.
        RepAddressCln member = address("posta", null);
        address("banka", null);
        GroupCln group = group("Klienti", new RepAddressCln[] { member });
        selectContacts(new String[] { "posta@rep.delivery.example" });
        // Removing a contact that is still a group member is refused with
        // MSG_CONTACTORGFRM_REPBOXISUSED, and the contact stays.
        removeContacts();
        answer(0, "MSG_CONTACTORGFRM_REPBOXISUSED");
        assertNotNull(RepDir.getRepAddressCln("posta@rep.delivery.example"));

        // One removal takes the group and an unrelated contact together.
        selectContacts(new String[] { "Klienti", "banka@rep.delivery.example" });
        removeContacts();
        sync();
        assertNull(storedGroup(group.id));
        assertNull(RepDir.getRepAddressCln("banka@rep.delivery.example"));
        // posta is still there: removing the group removes it only from the group.
        assertNotNull(RepDir.getRepAddressCln("posta@rep.delivery.example"));
        assertFalse(shownContacts().contains("Klienti"));
        assertFalse(shownContacts().contains("banka@rep.delivery.example"));
        // no longer in a group: it goes too
        selectContacts(new String[] { "posta@rep.delivery.example" });
        removeContacts();
        sync();
        assertNull(RepDir.getRepAddressCln("posta@rep.delivery.example"));
    }

    @Test(timeout = 300000)
    public void aContactIsMovedFromANestedFolderToAnotherLeavingTheAddressBookWhole() throws Exception {
        final ContactOrganizerFrm organizer = showOrganizerAtTheTop();
        // Builds Odbory and Skoly under the shared folder and Stavebni inside Odbory, so the
        // contact is moved out of a nested folder.
        newFolder(organizer, organizer.sharedFolderNode, "Odbory");
        newFolder(organizer, organizer.sharedFolderNode, "Skoly");
        newFolder(organizer, MainFrmTest.node(organizer.rootFolderNode, "Odbory"), "Stavebni");
        final FolderNode from = MainFrmTest.node(organizer.rootFolderNode, "Stavebni");
        final FolderNode to = MainFrmTest.node(organizer.rootFolderNode, "Skoly");
        RepAddressCln address = new RepAddressCln();
        address.setRepName("stavby@rep.delivery.example");
        address.setDisplayedName(address.getRepName());
        RepDir folder = RepDir.getInstance();
        // The contact is placed straight into Stavebni through the shared RepDir instance.
        // address() clears this id again for later tests.
        folder.id = ((FolderInfo) from.getUserObject()).id;
        folder.addAddress(address);
        onEdt(new Runnable() {
            public void run() {
                organizer.folderTree.setSelectionPath(new TreePath(from.getPath()));
                // Row 0 is the only contact in Stavebni.
                organizer.contactsTable.setRowSelectionInterval(0, 0);
            }
        });
        // cMoveGroupContact opens a modal ContactMoveDlg, so it is posted with later.
        later(new Runnable() {
            public void run() {
                organizer.cMoveGroupContact();
            }
        });
        final ContactOrganizerFrm.ContactMoveDlg dlg = (ContactOrganizerFrm.ContactMoveDlg) waitFor(ContactOrganizerFrm.ContactMoveDlg.class);
        // A one-element array carries the button state out of the anonymous Runnable, which can
        // only capture final variables.
        final boolean[] enabled = new boolean[1];
        onEdt(new Runnable() {
            public void run() {
                // the dialog's tree is collapsed, so Skoly stands on the row Stavebni has in the expanded address book
                dlg.tree.setSelectionPath(new TreePath(to.getPath()));
                enabled[0] = dlg.okButt.isEnabled();
                (enabled[0] ? dlg.okButt : dlg.cancelButt).doClick();
            }
        });
        sync();
        assertTrue(enabled[0]);
        // The stored folder id of the moved contact must be Skoly's.
        assertEquals(((FolderInfo) to.getUserObject()).id, RepDir.getRepAddressCln("stavby@rep.delivery.example").idRepDir);
        // After the move, the split pane and status label must still fill the centres of their
        // layouts.
        assertSame(organizer.jSplitPane1, organizer.borderLayout1.getLayoutComponent(BorderLayout.CENTER));
        assertSame(organizer.statusLabel, organizer.borderLayout2.getLayoutComponent(BorderLayout.CENTER));
        onEdt(new Runnable() {
            public void run() {
                organizer.cEndContacts();
            }
        });
    }

    /**
     * Selects the parent folder, opens the new folder dialog through the menu, names the folder
     * and confirms. sync then waits until the tree holds the new node.
     */
    static void newFolder(final ContactOrganizerFrm organizer, final FolderNode parent, final String name) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                organizer.folderTree.setSelectionPath(new TreePath(parent.getPath()));
            }
        });
        clickLater(organizer.mainFrmMenu.newContactFolderOrgMenuItem);
        final ContactFolderDlg dlg = (ContactFolderDlg) waitFor(ContactFolderDlg.class);
        onEdt(new Runnable() {
            public void run() {
                dlg.folderNameTF.setText(name);
                dlg.okButt.doClick();
            }
        });
        sync();
    }

    /** The address book shown with its top folder selected. */
    static ContactOrganizerFrm showOrganizerAtTheTop() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // The menu item builds the organizer or shows it again. Its field is read inside
                // the same event-thread step to select the top shared folder.
                frm.frmMenu.contactOrgMenuItem.doClick();
                ContactOrganizerFrm organizer = frm.contactOrganizerFrm;
                organizer.folderTree.setSelectionPath(new TreePath(organizer.sharedFolderNode.getPath()));
            }
        });
        return frm.contactOrganizerFrm;
    }

    /**
     * The new contact menu item opens the import dialog, which is modal, so the click is posted
     * and the dialog then waited for.
     */
    static ContactImportDlg openImport(final ContactOrganizerFrm organizer) throws Exception {
        clickLater(organizer.mainFrmMenu.newContactOrgMenuItem);
        return (ContactImportDlg) waitFor(ContactImportDlg.class);
    }

    /**
     * Posts the click without waiting for it, for buttons that open modal dialogs or messages.
     */
    static void clickLater(final javax.swing.AbstractButton button) {
        later(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    static RepAddressCln address(String name, byte[] cert) throws Exception {
        RepAddressCln address = new RepAddressCln();
        address.setRepName(name + "@rep.delivery.example");
        address.setDisplayedName(address.getRepName());
        address.setCertificate(cert);
        // The shared RepDir instance can still hold a folder id from the move test, so it is
        // cleared and the contact goes outside any folder.
        RepDir.getInstance().id = null;
        RepDir.getInstance().addAddress(address);
        return address;
    }

    /**
     * Builds a group with the given members and stores it through the shared RepDir instance. The
     * id the stored group gets is read later by storedGroup.
     */
    static GroupCln group(String name, RepAddressCln[] members) throws Exception {
        GroupCln group = new GroupCln();
        group.name = name;
        for (int i = 0; i < members.length; i++)
            group.addAddress(members[i]);
        RepDir.getInstance().addGroup(group);
        return group;
    }

    /**
     * Looks the group up among all stored groups by id and gives null when it is gone, which the
     * removal test relies on.
     */
    static GroupCln storedGroup(Integer id) throws Exception {
        ArrayList groups = RepDir.listGroups();
        for (int i = 0; i < groups.size(); i++) {
            if (((GroupCln) groups.get(i)).id.equals(id))
                return (GroupCln) groups.get(i);
        }
        return null;
    }

    /** The names in the contact list of the main window. */
    static ArrayList shownContacts() throws Exception {
        // Filled on the event thread and returned only after onEdt has waited for it.
        final ArrayList names = new ArrayList();
        onEdt(new Runnable() {
            public void run() {
                for (int i = 0; i < frm.contactTable.getRowCount(); i++)
                    names.add(frm.contactTable.getValueAt(i, 0));
            }
        });
        return names;
    }

    /** Selects the rows of the names in the main contact list (read again from the database). */
    static void selectContacts(final String[] names) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // The list is reloaded first, so contacts stored directly in the database are on
                // it.
                frm.updateContactList();
                JTable table = frm.contactTable;
                // Cleared so a selection left by an earlier call does not join the new one.
                table.clearSelection();
                for (int i = 0; i < table.getRowCount(); i++) {
                    for (int j = 0; j < names.length; j++) {
                        if (names[j].equals(table.getValueAt(i, 0)))
                            table.addRowSelectionInterval(i, i);
                    }
                }
            }
        });
    }

    /**
     * Posts the popup's remove item and confirms its question. A refusal that follows is answered
     * by the caller.
     */
    static void removeContacts() throws Exception {
        later(new Runnable() {
            public void run() {
                frm.popupMenuSupport.removeItem_MFContactTable.doClick();
            }
        });
        answer(0, "MSG_CONTACTORGFRM_DELETECONTACTS");
    }
}
