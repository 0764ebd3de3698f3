/*
 * Reads and writes the rows of rp_tScheduler through DBConnection and DBStatement, and builds
 * delivery-receipt parcels. listSchedulers returns the Scheduler objects that MainFrm.runDueTasks
 * checks every minute, and saveSchedulers stores the SchedulerInfo rows that TasksDlg hands back.
 * Each method takes its own connection, grants it first, aborts it on any failure and releases it
 * in finally, so the caller sees failures only as DBException. The single instance keeps no state
 * between calls.
 */
package cz.i.rep.client;

import cz.i.rep.client.dbs.DBConnection;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.dbs.DBReader;
import cz.i.rep.client.dbs.DBStatement;
import cz.i.rep.client.dbs.DBStatementFactory;
import cz.i.rep.client.gui.MailMessageInfo;
import cz.i.rep.client.gui.SchedulerInfo;
import cz.i.rep.client.utils.SendMailTask;
import cz.i.rep.common.ParcelCln;

import java.awt.Component;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Scheduled send/receive tasks (table rp_tScheduler) and the delivery receipts sent for
 * fetched parcels.
 */
public class SchedulerManager {
	static SchedulerManager schedulerManager = null;

	/**
	 * The instance is created lazily, and the method is synchronized so two threads asking at once
	 * still share one instance.
	 */
	public static synchronized SchedulerManager getInstance() {
		if (schedulerManager == null) {
			schedulerManager = new SchedulerManager();
		}
		return schedulerManager;
	}

	/**
	 * All stored tasks as Scheduler objects, ordered by their time.
	 */
	public ArrayList listSchedulers() throws DBException {
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		ArrayList arr = new ArrayList();
		try {
			conn.grantConnection();
			sm.setType(DBStatement.SELECT);
			sm.addTable("rp_tScheduler");
			sm.addColumn("scheduler_id");
			sm.addColumn("sendReceiveTime");
			sm.addColumn("isActive");
			sm.addColumn("isSend");
			sm.addColumn("isReceive");
			sm.addColumn("repeatHours");
			sm.addColumnOrderBy("sendReceiveTime");
			sm.executeQuery(conn);
			DBReader reader = sm.getReader();
			// Reader columns are read by position, in the order of the addColumn calls above: 0
			// id, 1 time, 2 isActive, 3 isSend, 4 isReceive, 5 repeatHours. Adding or moving a
			// column shifts these indexes.
			while (reader.nextRow()) {
				Scheduler aScheduler = new Scheduler();
				aScheduler.id = new Integer(reader.getInt(0));
				aScheduler.sendReceiveTime = reader.getTimestamp(1);
				// A flag is true only when stored as 1, the value toShort writes for true; any
				// other number reads as false.
				aScheduler.isActive = (reader.getInt(2) == 1);
				aScheduler.isSend = (reader.getInt(3) == 1);
				aScheduler.isReceive = (reader.getInt(4) == 1);
				aScheduler.repeatHours = reader.getInt(5);
				arr.add(aScheduler);
			}
		}
		catch (Exception e) {
			// Any error from the abort is swallowed, so the first exception is the one that gets
			// wrapped and thrown.
			try {conn.abort();} catch (Exception ex) {}
			throw new DBException(e);
		}
		finally {
			try {
				if (sm != null) sm.close();
				conn.releaseConnection();
			}
			catch (Exception exx) {}
		}
		// An empty table gives an empty list, never null.
		return arr;
	}

	/**
	 * Stores what TasksDlg hands back, in one transaction: rows of updated (SchedulerInfo)
	 * without an id are inserted and get their id, rows marked isChanged are updated; the tasks
	 * of deleted (SchedulerInfo) that were stored are removed. Either list may be null.
	 */
	public void saveSchedulers(ArrayList updated, ArrayList deleted) throws DBException {
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		try {
			conn.grantConnection();
			// Deletes run before inserts and updates, all in this one unit of work, so an
			// exception on any row rolls back every row through abort.
			conn.beginWork();
			for (int i = 0; deleted != null && i < deleted.size(); i++) {
				Scheduler aScheduler = ((SchedulerInfo)deleted.get(i)).getScheduler();
				// a task added and removed in the same dialog was never stored
				if (aScheduler.id == null) continue;
				sm.setType(DBStatement.DELETE);
				sm.addTable("rp_tScheduler");
				sm.setWhere("scheduler_id=?");
				sm.addPreparedValue(aScheduler.id, Types.INTEGER);
				sm.executeUpdate(conn);
				sm.close();
			}
			for (int i = 0; updated != null && i < updated.size(); i++) {
				SchedulerInfo aSchedulerInfo = (SchedulerInfo)updated.get(i);
				Scheduler aScheduler = aSchedulerInfo.getScheduler();
				boolean bNew = (aScheduler.id == null);
				// Stored rows that the dialog did not mark as changed are skipped and cost no
				// statement.
				if (!bNew && !aSchedulerInfo.isChanged) continue;
				sm.setType(bNew ? DBStatement.INSERT : DBStatement.UPDATE);
				sm.addTable("rp_tScheduler");
				// With a sequence the id is fetched before the insert; otherwise the database
				// assigns it and it is read back after the update.
				if (bNew && sm.bUseSequence()) {
					aScheduler.id = (Integer)sm.getNewID();
					sm.addColumn("scheduler_id", "?");
					sm.addPreparedValue(aScheduler.id, Types.INTEGER);
				}
				// Prepared values must follow the order of the ? markers: the id first when a
				// sequence supplies it, then these five columns, and for an update the
				// scheduler_id of the where clause last.
				sm.addColumn("sendReceiveTime", "?");
				sm.addColumn("isActive", "?");
				sm.addColumn("isSend", "?");
				sm.addColumn("isReceive", "?");
				sm.addColumn("repeatHours", "?");
				sm.addPreparedValue(aScheduler.sendReceiveTime, Types.TIMESTAMP);
				sm.addPreparedValue(toShort(aScheduler.isActive), Types.SMALLINT);
				sm.addPreparedValue(toShort(aScheduler.isSend), Types.SMALLINT);
				sm.addPreparedValue(toShort(aScheduler.isReceive), Types.SMALLINT);
				sm.addPreparedValue(new Integer(aScheduler.repeatHours), Types.INTEGER);
				if (!bNew) {
					sm.setWhere("scheduler_id=?");
					sm.addPreparedValue(aScheduler.id, Types.INTEGER);
				}
				sm.executeUpdate(conn);
				if (bNew && !sm.bUseSequence()) {
					aScheduler.id = (Integer)sm.getNewID();
				}
				sm.close();
				// The flag is cleared once the row is written, so saving the same list again does
				// not update the row a second time.
				aSchedulerInfo.isChanged = false;
			}
			conn.commit();
		}
		catch (Exception e) {
			try {conn.abort();} catch (Exception ex) {}
			throw new DBException(e);
		}
		finally {
			try {
				if (sm != null) sm.close();
				conn.releaseConnection();
			}
			catch (Exception exx) {}
		}
	}

	/**
	 * Flags are stored as SMALLINT 1 or 0, which matches the == 1 test in listSchedulers.
	 */
	private static Short toShort(boolean b) {
		return b ? new Short((short)1) : new Short((short)0);
	}

	/**
	 * Sends the delivery receipt (repType "D") for the fetched parcel of mailMessageInfo: a new
	 * parcel from this REP box to the parcel's sender, with the parcel as its parent. The send
	 * runs as SendMailTask's delivery-receipt task on its own thread.
	 */
	public void addDeliveryReceiptMailTask(Component parentFrm, MailMessageInfo mailMessageInfo) throws Exception {
		ParcelCln aParcelCln = mailMessageInfo.getParcelCln();
		REPClient aREPClient = REPClient.getInstance();
		ParcelCln receiptParcelCln = new ParcelCln();
		// The receipt gets a new unique repID and points back to the fetched parcel through
		// parentRepID. Sender and recipient are swapped relative to the fetched parcel, and the
		// subject is kept.
		receiptParcelCln.envelope.repID = aREPClient.createParcelUniqueRepId();
		receiptParcelCln.envelope.parentRepID = aParcelCln.envelope.repID;
		receiptParcelCln.envelope.rpFrom = aREPClient.getREPAddress();
		receiptParcelCln.envelope.rpTo = aParcelCln.envelope.rpFrom;
		receiptParcelCln.envelope.subj = aParcelCln.envelope.subj;
		// Empty params, type "D" and the current time as dispatch date complete the envelope
		// before sending.
		receiptParcelCln.envelope.params = "";
		receiptParcelCln.envelope.repType = "D";
		receiptParcelCln.envelope.dispatchDate = new Timestamp(System.currentTimeMillis());

		MailMessageInfo receiptInfo = new MailMessageInfo(receiptParcelCln);
		// The fetched parcel goes along as the receipt's system parcel. The null last argument
		// ties the send to no ScheduledTaskFlag, so cStopSendFetchAll does not reach it.
		receiptInfo.setSystemParcelCln(aParcelCln);
		new SendMailTask(parentFrm, receiptInfo, SendMailTask.TASK_SEND_MAIL_DELIVERY_RECEIPT, null).send();
	}
}
