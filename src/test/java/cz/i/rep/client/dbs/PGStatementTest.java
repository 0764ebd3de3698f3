/*
 * Runs DBStatement and DBConnection against a fresh PostgreSQL database from TestDB. One test
 * inserts a row into each table that gets generated ids and reads the new id back through
 * getNewID. The other checks that commit and abort both succeed on a connection where beginWork
 * was never called, and that the row stays. A separate connection then counts the rows.
 */
package cz.i.rep.client.dbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Types;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The PostgreSQL dialect on the shipped schema, as the data classes use it: new ids read back from
 * the tables' sequences, commit without beginWork.
 */
public class PGStatementTest {

	@BeforeClass
	public static void database() throws Exception {
		// Once per class, so both tests share one schema, and the rows inserted by one test are
		// still there for the other.
		TestDB.setUp(PGStatementTest.class);
	}

	@Test
	public void insertReadsBackTheNewIdOfEachTableWithASequence() throws Exception {
		DBConnection conn = new DBConnection();
		conn.grantConnection();
		// a folder as MailBoxCln.addFolder inserts it: after the six system folders it is the 7th
		conn.beginWork();
		// A new statement object is made for every insert, since each is closed after use.
		DBStatement sm = DBStatementFactory.makeInstance();
		sm.setType(DBStatement.INSERT);
		sm.addTable("rp_tFolderCln");
		sm.addColumn("prn_foldercln_id", "?");
		sm.addColumn("name", "?");
		sm.addColumn("type", "?");
		sm.addColumn("bSystemDefined", "?");
		// Prepared values bind to the "?" columns in the order the columns were added: parent
		// folder 1, name, type, system flag.
		sm.addPreparedValue(new Integer(1), Types.INTEGER);
		sm.addPreparedValue("Faktury", Types.CHAR);
		sm.addPreparedValue("INBOX", Types.CHAR);
		sm.addPreparedValue(new Short((short)0), Types.SMALLINT);
		sm.executeUpdate(conn);
		assertEquals(new Integer(7), sm.getNewID());
		conn.commit();
		sm.close();

		// Each table is empty, so its first row must come back as id 1. The envelope row names
		// parcel 1, the row the parcel insert just before it made.
		String[][] rows = {{"rp_tUsrCln", "DEFAULT VALUES"}, {"rp_tClientCertif", "DEFAULT VALUES"},
				{"rp_tParcelCln", "DEFAULT VALUES"}, {"rp_tEnvelope", "(parcelcln_id) VALUES (1)"},
				{"rp_tRepAddCln", "DEFAULT VALUES"}, {"rp_tRepDir", "DEFAULT VALUES"},
				{"rp_tGroupCln", "DEFAULT VALUES"}, {"rp_tScheduler", "DEFAULT VALUES"}};
		for (int i = 0; i < rows.length; i++) {
			sm = DBStatementFactory.makeInstance();
			sm.setType(DBStatement.INSERT);
			sm.addTable(rows[i][0]);
			// The full text is given by hand so that DEFAULT VALUES can be used. The table is
			// still added, as in the folder insert above.
			sm.setSQL("INSERT INTO " + rows[i][0] + " " + rows[i][1]);
			sm.executeUpdate(conn);
			assertEquals(rows[i][0], new Integer(1), sm.getNewID());
			sm.close();
		}
		conn.releaseConnection();
	}

	@Test
	public void commitWithoutBeginWorkKeepsTheRow() throws Exception {
		// ParcelData.lock: insert in auto-commit mode, then commit
		DBConnection conn = new DBConnection();
		conn.grantConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		sm.setType(DBStatement.INSERT);
		sm.addTable("rp_tParcelDataLock");
		sm.addColumn("repID", "?");
		sm.addColumn("usercln_id", "?");
		sm.addPreparedValue("R1", Types.CHAR);
		sm.addPreparedValue(new Integer(1), Types.INTEGER);
		sm.executeUpdate(conn);
		// No beginWork was called, so the insert ran in auto-commit mode. commit and the abort
		// after it must both report success, and the abort must not remove the row.
		assertTrue(conn.commit());
		assertTrue(conn.abort());
		sm.close();
		conn.releaseConnection();
		// Counted on a new connection after the first one is released, so only a row that was
		// really stored is seen.
		assertEquals(1, count("rp_tParcelDataLock", "repID = 'R1'"));
	}

	/**
	 * Opens and releases its own connection and reads the single row of a count query, column 0.
	 */
	private static int count(String table, String where) throws Exception {
		DBConnection conn = new DBConnection();
		conn.grantConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		sm.setSQL("SELECT count(*) FROM " + table + " WHERE " + where);
		sm.executeQuery(conn);
		DBReader reader = sm.getReader();
		// The reader has to be moved onto the first row before a value can be read.
		reader.nextRow();
		int n = reader.getInt(0);
		sm.close();
		conn.releaseConnection();
		return n;
	}
}
