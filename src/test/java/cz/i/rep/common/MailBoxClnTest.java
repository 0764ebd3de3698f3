/*
 * Sets up a test database and checks the six system folders. Each default-folder getter must
 * return the folder of its type that is flagged bSystemDefined, and must throw DBException when
 * none is flagged. The sql helper edits the folder table directly to clear and restore that flag.
 * listFolders(null) must then give exactly these six folders.
 */
package cz.i.rep.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cz.i.rep.client.dbs.DBConnection;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.dbs.TestDB;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Mail folders: the six system folders the mail jobs file parcels into (the user's own folders:
 * MainFrmTest).
 */
public class MailBoxClnTest {

	@BeforeClass
	public static void database() throws Exception {
		TestDB.setUp(MailBoxClnTest.class);
	}

	/**
	 * Runs one update statement on a connection granted from DBConnection and releases the
	 * connection afterwards; it changes the folder table without going through MailBoxCln.
	 */
	static void sql(String sql) throws Exception {
		DBConnection conn = new DBConnection();
		conn.grantConnection();
		conn.getConnection().createStatement().executeUpdate(sql);
		conn.releaseConnection();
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
		// The flag is restored before the other getters and listFolders, which need the TEMPLATES
		// folder back.
		sql("UPDATE rp_tFolderCln SET bSystemDefined=1 WHERE type='TEMPLATES'");

		FolderCln[] defaults = {MailBoxCln.getDefaultFolderInbox(), MailBoxCln.getDefaultFolderSent(),
				MailBoxCln.getDefaultFolderToSend(), MailBoxCln.getDefaultFolderTrash(),
				MailBoxCln.getDefaultFolderDrafts(), MailBoxCln.getDefaultFolderTemplates()};
		String[] types = {"INBOX", "SENT", "TOSEND", "TRASH", "DRAFTS", "TEMPLATES"};
		// the tree's top level: the six system folders, each the row its getter gave
		ArrayList top = MailBoxCln.getInstance().listFolders(null);
		assertEquals(6, top.size());
		// Folders are matched by id, since the order of listFolders is not asserted.
		for (int i = 0; i < types.length; i++) {
			FolderCln listed = null;
			for (int j = 0; j < top.size(); j++)
				if (((FolderCln)top.get(j)).id.equals(defaults[i].id))
					listed = (FolderCln)top.get(j);
			// If no top-level folder has the getter's id, listed stays null and this line throws
			// NullPointerException, failing the test.
			assertEquals(types[i], listed.type);
			assertEquals(listed.name, defaults[i].name);
			assertTrue(listed.bSystemDefined);
		}
	}
}
