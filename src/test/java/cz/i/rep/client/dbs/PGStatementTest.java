package cz.i.rep.client.dbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.sql.Types;

import org.junit.BeforeClass;
import org.junit.Test;

import cz.i.rep.common.JobCln;

/**
 * The PostgreSQL dialect on the shipped schema, as the data classes use it: new ids read back from
 * the tables' sequences, the system folders, commit without beginWork, and JobCln's update.
 */
public class PGStatementTest {

	@BeforeClass
	public static void database() throws Exception {
		TestDB.setUp(PGStatementTest.class);
	}

	@Test
	public void insertReadsBackTheNewIdOfEachTableWithASequence() throws Exception {
		DBConnection conn = new DBConnection();
		conn.grantConnection();
		// a folder as MailBoxCln.addFolder inserts it: after the six system folders it is the 7th
		conn.beginWork();
		DBStatement sm = DBStatementFactory.makeInstance();
		sm.setType(DBStatement.INSERT);
		sm.addTable("rp_tFolderCln");
		sm.addColumn("prn_foldercln_id", "?");
		sm.addColumn("name", "?");
		sm.addColumn("type", "?");
		sm.addColumn("bSystemDefined", "?");
		sm.addPreparedValue(new Integer(1), Types.INTEGER);
		sm.addPreparedValue("Faktury", Types.CHAR);
		sm.addPreparedValue("INBOX", Types.CHAR);
		sm.addPreparedValue(new Short((short)0), Types.SMALLINT);
		sm.executeUpdate(conn);
		assertEquals(new Integer(7), sm.getNewID());
		conn.commit();
		sm.close();

		String[][] rows = {{"rp_tUsrCln", "DEFAULT VALUES"}, {"rp_tClientCertif", "DEFAULT VALUES"},
				{"rp_tParcelCln", "DEFAULT VALUES"}, {"rp_tEnvelope", "(parcelcln_id) VALUES (1)"},
				{"rp_tRepAddCln", "DEFAULT VALUES"}, {"rp_tRepDir", "DEFAULT VALUES"},
				{"rp_tGroupCln", "DEFAULT VALUES"}, {"rp_tScheduler", "DEFAULT VALUES"}};
		for (int i = 0; i < rows.length; i++) {
			sm = DBStatementFactory.makeInstance();
			sm.setType(DBStatement.INSERT);
			sm.addTable(rows[i][0]);
			sm.setSQL("INSERT INTO " + rows[i][0] + " " + rows[i][1]);
			sm.executeUpdate(conn);
			assertEquals(rows[i][0], new Integer(1), sm.getNewID());
			sm.close();
		}
		conn.releaseConnection();
	}

	@Test
	public void systemFoldersAreFoundByType() throws Exception {
		String[] types = {"INBOX", "SENT", "TOSEND", "TRASH", "DRAFTS", "TEMPLATES"};
		DBConnection conn = new DBConnection();
		conn.grantConnection();
		for (int i = 0; i < types.length; i++) {
			// the query of MailBoxCln.loadDefaultFolder
			DBStatement sm = DBStatementFactory.makeInstance();
			sm.setType(DBStatement.SELECT);
			sm.addTable("rp_tFolderCln");
			sm.addColumn("foldercln_id");
			sm.addColumn("name");
			sm.setWhere("bSystemDefined=1 AND type LIKE '" + types[i] + "'");
			sm.executeQuery(conn);
			DBReader reader = sm.getReader();
			assertTrue(types[i], reader.nextRow());
			assertEquals(types[i], i + 1, reader.getInt(0));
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
		assertTrue(conn.commit());
		assertTrue(conn.abort());
		sm.close();
		conn.releaseConnection();
		assertEquals(1, count("rp_tParcelDataLock", "repID = 'R1'"));
	}

	@Test
	public void updateJobWritesBothReceiptDates() throws Exception {
		DBConnection conn = new DBConnection();
		conn.grantConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		sm.setSQL("INSERT INTO rp_tJobRpAClnID (parcelcln_id, repaddresscln_id) VALUES (4, 5)");
		sm.executeUpdate(conn);
		sm.close();
		conn.releaseConnection();
		JobCln job = new JobCln(new Integer(5));
		job.parcelClnId = new Integer(4);
		job.accessRcptDate = Timestamp.valueOf("2024-03-01 10:00:00");
		job.deliveryRcptDate = Timestamp.valueOf("2024-03-02 11:00:00");
		job.updateJob();
		assertEquals(1, count("rp_tJobRpAClnID", "accessRcptDate = '2024-03-01 10:00:00'"
				+ " AND deliveryRcptDate = '2024-03-02 11:00:00'"));
	}

	private static int count(String table, String where) throws Exception {
		DBConnection conn = new DBConnection();
		conn.grantConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		sm.setSQL("SELECT count(*) FROM " + table + " WHERE " + where);
		sm.executeQuery(conn);
		DBReader reader = sm.getReader();
		reader.nextRow();
		int n = reader.getInt(0);
		sm.close();
		conn.releaseConnection();
		return n;
	}
}
