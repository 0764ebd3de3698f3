package cz.i.rep.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cz.i.rep.client.dbs.DBConnection;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.dbs.TestDB;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Mail folders: the six system folders the mail jobs file parcels into, and the user's own
 * folders as the folder organizer adds, renames, moves and deletes them.
 */
public class MailBoxClnTest {

	@BeforeClass
	public static void database() throws Exception {
		TestDB.setUp(MailBoxClnTest.class);
	}

	static void sql(String sql) throws Exception {
		DBConnection conn = new DBConnection();
		conn.grantConnection();
		conn.getConnection().createStatement().executeUpdate(sql);
		conn.releaseConnection();
	}

	private static FolderCln folder(String name) {
		FolderCln f = new FolderCln();
		f.name = name;
		f.type = "LOCAL";
		f.bSystemDefined = false;
		return f;
	}

	private static String names(ArrayList folders) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < folders.size(); i++)
			sb.append(i > 0 ? "," : "").append(((FolderCln)folders.get(i)).name);
		return sb.toString();
	}

	@Test
	public void defaultFoldersAreTheSystemFoldersOfEachType() throws Exception {
		// without a system folder of the type the getter fails (only this test reads TEMPLATES)
		sql("UPDATE rp_tFolderCln SET bSystemDefined=0 WHERE type='TEMPLATES'");
		try {
			MailBoxCln.getDefaultFolderTemplates();
			fail("no TEMPLATES folder");
		} catch (DBException expected) {
		}
		sql("UPDATE rp_tFolderCln SET bSystemDefined=1 WHERE type='TEMPLATES'");

		FolderCln[] defaults = {MailBoxCln.getDefaultFolderInbox(), MailBoxCln.getDefaultFolderSent(),
				MailBoxCln.getDefaultFolderToSend(), MailBoxCln.getDefaultFolderTrash(),
				MailBoxCln.getDefaultFolderDrafts(), MailBoxCln.getDefaultFolderTemplates()};
		String[] types = {"INBOX", "SENT", "TOSEND", "TRASH", "DRAFTS", "TEMPLATES"};
		// the tree's top level: the six system folders, each the row its getter gave
		ArrayList top = MailBoxCln.getInstance().listFolders(null);
		assertEquals(6, top.size());
		for (int i = 0; i < types.length; i++) {
			FolderCln listed = null;
			for (int j = 0; j < top.size(); j++)
				if (((FolderCln)top.get(j)).id.equals(defaults[i].id))
					listed = (FolderCln)top.get(j);
			assertEquals(types[i], listed.type);
			assertEquals(listed.name, defaults[i].name);
			assertTrue(listed.bSystemDefined);
		}
	}

	@Test
	public void ownFoldersAreAddedRenamedMovedAndDeleted() throws Exception {
		MailBoxCln box = MailBoxCln.getInstance();
		FolderCln inbox = MailBoxCln.getDefaultFolderInbox();
		FolderCln invoices = folder("Faktury");
		FolderCln contracts = folder("Smlouvy");
		FolderCln year = folder("2024");
		box.addFolder(inbox, invoices);
		box.addFolder(inbox, contracts);
		box.addFolder(invoices, year);
		assertTrue(invoices.id.intValue() > 6);

		invoices.name = "Faktury p\u0159ijat\u00e9";
		box.updateFolder(invoices);
		box.moveFolder(year, contracts);
		ArrayList underInbox = box.listFolders(inbox.id);
		assertEquals(2, underInbox.size());
		assertTrue(names(underInbox), names(underInbox).indexOf("Faktury p\u0159ijat\u00e9") >= 0);
		assertFalse(((FolderCln)underInbox.get(0)).bSystemDefined);
		assertEquals(0, box.listFolders(invoices.id).size());
		assertEquals("2024", names(box.listFolders(contracts.id)));

		box.deleteFolder(year);
		assertEquals(0, box.listFolders(contracts.id).size());
	}
}
