/*
 * Sets up a test database once with one privileged user and one recipient address, logs that user
 * in before each test, and builds parcels whose content sits in a temporary file. The tests store
 * parcels in the default folders and read them back through listParcels. They move, delete, lock
 * and unlock parcels, and file delivery and access receipts against a sent parcel. They also check
 * that an add failing for lack of a logged user leaves no rows. The logged user is shared state:
 * addParcel needs it, locks record it, and setting it again clears that user's earlier locks.
 */
package cz.i.rep.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cz.i.rep.client.AccessManager;
import cz.i.rep.client.FileUtils;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.dbs.TestDB;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Parcels in folders as the send and fetch tasks file them: stored with envelope, content and
 * recipients, listed, moved, deleted; the parcel locks; receipts filling the sent parcel's jobs.
 */
public class FolderClnTest {

	/**
	 * Created and stored once for the class; login() makes it the logged user before each test,
	 * and it owns the locks that the locking test sets.
	 */
	private static UsrCln user;
	private static RepAddressCln recipient;

	@BeforeClass
	public static void database() throws Exception {
		TestDB.setUp(FolderClnTest.class);
		user = UsrDirCln.getInstance().createFirstPrivilegedUser("Jan Nov\u00e1k", "jan", "heslo");
		UsrDirCln.getInstance().addUser(user);
		recipient = new RepAddressCln();
		recipient.repName = "urad";
		recipient.displayedName = "M\u011bstsk\u00fd \u00fa\u0159ad";
		// addAddress gives recipient the id that every parcel's job refers to.
		RepDir.getInstance().addAddress(recipient);
	}

	@Before
	public void login() throws Exception {
		AccessManager.getInstance().setLoggedUser(user);
	}

	/** A regular parcel to the recipient, with its content file in rep.root/tmp. */
	private static ParcelCln parcel(String repID, byte[] content) throws Exception {
		ParcelCln p = new ParcelCln();
		p.parcelStatus = "P";
		p.txtMessage = "Dobr\u00fd den";
		p.envelope.repID = repID;
		p.envelope.rpFrom = "obec";
		p.envelope.rpTo = "urad";
		p.envelope.params = "deliveryReceipt=true";
		p.envelope.subj = "\u017d\u00e1dost";
		p.envelope.repType = "R";
		// bodySize matches the content written below, and listParcels must give the same size
		// back.
		p.envelope.bodySize = content.length;
		p.envelope.bodyHash = "hash";
		p.envelope.dispatchDate = new Timestamp(System.currentTimeMillis());
		ArrayList jobs = new ArrayList();
		// One job, for the recipient; listJobCln later shows it with the recipient's repName.
		jobs.add(new JobCln(recipient.id));
		p.setJobClnArr(jobs);
		File f = FileUtils.createTempFile();
		FileOutputStream out = new FileOutputStream(f);
		out.write(content);
		out.close();
		// Only the file name is kept; tmp() rebuilds the full path from it and rep.root.
		p.signedContentFile = f.getName();
		return p;
	}

	private static File tmp(ParcelCln p) {
		return new File(System.getProperty("rep.root"), "tmp/" + p.signedContentFile);
	}

	/** The stored lock status (a ParcelCln caches its own). */
	private static int lockStatus(ParcelCln p) throws Exception {
		// A new ParcelCln holding only the id has no cached lock status, so getLockStatus has to
		// read the stored one.
		ParcelCln fresh = new ParcelCln();
		fresh.id = p.id;
		return fresh.getLockStatus();
	}

	@Test
	public void sentParcelGoesFromToSendToSentAndIsDeleted() throws Exception {
		FolderCln toSend = MailBoxCln.getDefaultFolderToSend();
		FolderCln sent = MailBoxCln.getDefaultFolderSent();
		byte[] content = "podepsan\u00fd obsah".getBytes("UTF-8");
		ParcelCln p = parcel("S1", content);
		// addParcel stores the parcel, envelope and job rows and copies the content file; this
		// gives p and p.envelope the ids compared below.
		toSend.addParcel(p, tmp(p));

		ArrayList listed = toSend.listParcels();
		assertEquals(1, listed.size());
		ParcelCln l = (ParcelCln)listed.get(0);
		assertEquals(p.id, l.id);
		assertEquals(p.envelope.id, l.envelope.id);
		assertEquals("\u017d\u00e1dost", l.envelope.subj);
		assertEquals(p.envelope.dispatchDate, l.envelope.dispatchDate);
		assertEquals(content.length, l.envelope.bodySize);
		assertEquals("Dobr\u00fd den", l.txtMessage);
		// A parcel stored in ToSend is unlocked, unlike one added to the inbox, which starts as
		// DOWNLOADED.
		assertEquals(ParcelCln.LOCKSTATUS_UNLOCKED, l.getLockStatus());
		// The content is copied byte for byte into the folder's own content file for the parcel
		// id.
		assertArrayEquals(content, Files.readAllBytes(FolderCln.getContentFile(p.id).toPath()));
		assertEquals("urad", ((JobCln)l.listJobCln().get(0)).repName);

		// The status is written on the listed copy before the move. moveTo takes a list, here the
		// whole ToSend listing with its one parcel.
		l.updateStatus("S");
		sent.moveTo(listed);
		assertEquals(0, toSend.listParcels().size());
		l = (ParcelCln)sent.listParcels().get(0);
		assertEquals("S", l.parcelStatus);

		// deleteParcel removes the file named by signedContentFile, so the listed copy is given
		// that name first; the file in rep.root/tmp must be gone afterwards.
		l.signedContentFile = p.signedContentFile;
		FolderCln.deleteParcel(l);
		assertEquals(0, sent.listParcels().size());
		// The job rows are deleted with the parcel.
		assertEquals(0, l.listJobCln().size());
		assertFalse(tmp(p).exists());
	}

	@Test
	public void lockedParcelIsLeftOutUntilItsUserLogsInAgain() throws Exception {
		FolderCln inbox = MailBoxCln.getDefaultFolderInbox();
		ParcelCln p = parcel("L1", new byte[] {1, 2, 3});
		inbox.addParcel(p, tmp(p));
		assertEquals(ParcelCln.LOCKSTATUS_DOWNLOADED, p.getLockStatus());

		// lock() writes the stored status; lockStatus reads it past p's own cache.
		p.lock();
		assertEquals(ParcelCln.LOCKSTATUS_LOCKED, lockStatus(p));
		// listNotLockedParcels leaves the locked parcel out, while listParcels still shows it with
		// processes holding the locking user's full name.
		assertEquals(0, inbox.listNotLockedParcels().size());
		assertEquals("Jan Nov\u00e1k", ((ParcelCln)inbox.listParcels().get(0)).processes);
		// A ParcelData for the same repID is locked separately; the new login below must release
		// it too.
		ParcelData onServer = new ParcelData();
		onServer.setRepId("L1");
		onServer.lock();
		assertTrue(onServer.isLocked());

		// a new login clears the user's locks left from an earlier session
		AccessManager.getInstance().setLoggedUser(user);
		assertEquals(ParcelCln.LOCKSTATUS_UNLOCKED, lockStatus(p));
		assertEquals(1, inbox.listNotLockedParcels().size());
		assertFalse(onServer.isLocked());
	}

	@Test
	public void receiptsFillTheDatesOfTheSentParcelsJob() throws Exception {
		FolderCln inbox = MailBoxCln.getDefaultFolderInbox();
		ParcelCln sentParcel = parcel("R1", new byte[] {1});
		// The sent parcel R1 with one job for the recipient, whose dates the receipts fill.
		MailBoxCln.getDefaultFolderSent().addParcel(sentParcel, tmp(sentParcel));

		// a delivery receipt names the recipient in rpFrom, an access receipt in its parameters
		ParcelCln delivery = parcel("D1", new byte[] {2});
		delivery.envelope.repType = "D";
		delivery.envelope.parentRepID = "R1";
		// The recipient's repName, which checkParcelJobs matches to the job.
		delivery.envelope.rpFrom = "urad";
		ParcelCln access = parcel("P1", new byte[] {3});
		access.envelope.repType = "P";
		access.envelope.parentRepID = "R1";
		// Here the recipient is named as sentFrom in the params instead of in rpFrom.
		access.envelope.params = "type=P;sentFrom=urad";
		inbox.addParcel(delivery, tmp(delivery));
		// checkParcelJobs finds R1 through parentRepID and returns true; so far only the delivery
		// date of its job is set.
		assertTrue(delivery.checkParcelJobs());
		// listJobCln is called again after each receipt, so the job is read as stored.
		JobCln job = (JobCln)sentParcel.listJobCln().get(0);
		assertNotNull(job.deliveryRcptDate);
		assertNull(job.accessRcptDate);
		inbox.addParcel(access, tmp(access));
		assertTrue(access.checkParcelJobs());
		job = (JobCln)sentParcel.listJobCln().get(0);
		assertNotNull(job.accessRcptDate);
	}

	@Test
	public void failedAddLeavesNoRows() throws Exception {
		// the parcel, envelope and job rows are written before the lock row, which needs the user
		AccessManager.getInstance().setLoggedUser(null);
		FolderCln drafts = MailBoxCln.getDefaultFolderDrafts();
		ParcelCln p = parcel("F1", new byte[] {4});
		try {
			drafts.addParcel(p, tmp(p));
			fail("added without a logged user");
		} catch (DBException expected) {
		}
		// getParcels for repID F1 gives null and the folder lists nothing, so the rows written
		// before the failure were undone.
		assertNull(FolderCln.getParcels("F1", null, null));
		assertEquals(0, drafts.listParcels().size());
	}
}
