/*
 * Holds everything the client GUI keeps about one message: its client parcel, center parcel data
 * or both, a system parcel, recipients, job data, attachments and a zipped attachment archive.
 * MailListTableModel reads parcelCln for client folders and parcelData for center folders, so the
 * constructor that is used decides which folders can show the message. The zipped archive is
 * shared through a reference count: registerZippedFile and deleteZippedFile must be paired.
 * addUnzippedAttachments extracts the archive and points each attachment at its extracted copy.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.FileUtils;
import cz.i.rep.client.REPClient;
import cz.i.rep.client.zip.ZipUtils;
import cz.i.rep.common.ParcelCln;
import cz.i.rep.common.ParcelData;

import java.io.BufferedReader;
import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

public class MailMessageInfo {

	ParcelCln parcelCln = null;
	ParcelCln systemParcelCln = null;
	ParcelData parcelData = null;
	
	// List of recipient rep addresses
	final ArrayList recipientRepAddressClnArr = new ArrayList();
	
	// E-mail recipients 
	String[] emailRecipients = null;

	// Subject
	public String subject = null;
	
	// Source parcel of the message
	ParcelCln sourceParcel = null;

	// Some additional parcel info
	ArrayList jobDataArr = null;
	
	// List of attached files
	ArrayList attachmentInfoArr = null;

	// Zipped attachments and their backup copy
	java.io.File zippedFile = null;
	java.io.File zippedBackupFile = null;
	
	int zippedFileRefCount = 0;
	
	public String userSignCertSerialNumber = null;
	

	public MailMessageInfo(ParcelCln parcelCln) {
		this.parcelCln = parcelCln;
	}

	public MailMessageInfo(ParcelData parcelData) {
		this.parcelData = parcelData;
	}

	public MailMessageInfo(ParcelCln parcelCln, ParcelData parcelData) {
		this.parcelCln = parcelCln;
		this.parcelData = parcelData;
	}
	
	public ParcelCln getParcelCln() {
		return parcelCln;
	}
	public ParcelCln getSystemParcelCln() {
		return systemParcelCln;
	}
	
	public String[] getEmailRecipients() {
		return emailRecipients;
	}

	public void setEmailRecipients(String[] recipients) {
		this.emailRecipients = recipients;
	}
	
	public ParcelCln getSourceParcel() {
		return sourceParcel;
	}

	public void setSourceParcel(ParcelCln parcel) {
		this.sourceParcel = parcel;
	}

	public void setSystemParcelCln(ParcelCln systemParcelCln) {
		this.systemParcelCln = systemParcelCln;
	}

	
	/**
	 * Created lazily, so callers always get a list and never null. The same list object is
	 * returned on every call.
	 */
	public ArrayList getAttachmentInfoArr() {
		if (attachmentInfoArr == null) { attachmentInfoArr = new ArrayList(); }
		return attachmentInfoArr; 
	}
	
	public ArrayList getRecipientRepAddressClnArr() {
		return recipientRepAddressClnArr;
	}

	public ArrayList getJobDataArr() {
		return jobDataArr;
	}

	public void setJobDataArr(ArrayList jobDataArr) {
		this.jobDataArr = jobDataArr;
	}
	
	public ParcelData getParcelData() {
		return parcelData;
	}

	/**
	 * Refills the existing list in place instead of replacing it, so a list obtained earlier from
	 * getAttachmentInfoArr sees the new entries. A null argument just empties it.
	 */
	public void setAttachmentInfoArr(ArrayList arr) {
		getAttachmentInfoArr().clear();
		if (arr != null) { getAttachmentInfoArr().addAll(arr); }
	}
	
	public File getZippedFile() {
		return zippedFile;
	}

	public File getZippedBackupFile() {
		return zippedBackupFile;
	}
	
	// The zipped file is reference counted; it is deleted once the count drops to zero.
		
	public void setZippedFile(File zippedFile) {
		this.zippedFile = zippedFile;
	}

	public void registerZippedFile() {
		zippedFileRefCount++;
	}
	
	/**
	 * Deletion happens when the count reaches zero or less. A call with no matching register
	 * therefore deletes at once, since 0 - 1 = -1.
	 */
	public void deleteZippedFile() {
		zippedFileRefCount--;
		if (zippedFileRefCount <= 0) {
			FileUtils.deleteFile(zippedFile);
		}
	}

	public void setZippedBackupFile(File zippedBackupFile) {
		this.zippedBackupFile = zippedBackupFile; 
	}

	/**
	 * Returns "" when there is no client parcel. Otherwise it builds the quoted text for a reply:
	 * localized From, To and Subject lines with null fields left empty, then a blank line, then
	 * each body line prefixed with "> ". For example, a body of "Hi\nBye" becomes "> Hi\n> Bye\n".
	 */
	public String getReplayMailMessageText() {
		if (parcelCln == null) { return ""; }
		StringBuffer buff = new StringBuffer();
		buff.append("\n").append(GuiUtils.getString("TX_MAILMSGINFO_ORIGMSG")).append(GuiUtils.getString("TX_MAILMSGINFO_FROM"));
		if (parcelCln.envelope.rpFrom != null) { buff.append(parcelCln.envelope.rpFrom); }
		buff.append("\n").append(GuiUtils.getString("TX_MAILMSGINFO_TO"));
		if (parcelCln.envelope.rpTo != null) { buff.append(parcelCln.envelope.rpTo); }
		buff.append("\n").append(GuiUtils.getString("TX_MAILMSGINFO_SUBJECT"));
		if (parcelCln.envelope.subj != null) { buff.append(parcelCln.envelope.subj); }
		buff.append("\n\n");
		
		if (parcelCln.mailMessage != null) {
			try {
				BufferedReader r = new BufferedReader(new StringReader(parcelCln.mailMessage));					
				Reader rr = null;
				
				String line = null;				
				while ((line = r.readLine()) != null) {
					buff.append("> ").append(line).append("\n");
				}
				r.close();
			} catch (Exception ex) { ex.printStackTrace(); }
		}
		
		return buff.toString();
	}
	
	/**
	 * Does nothing when no archive is set. One index entry is passed per attachment, each set to
	 * 1, and the archive is extracted into the client's temporary folder.
	 */
	public void addUnzippedAttachments() throws Exception {
		if (zippedFile == null) { 
			return; 
		}
		int attCount = getAttachmentInfoArr().size();
		int[] fileIndex = new int[attCount];
		for (int i=0; i<attCount; i++) { fileIndex[i] = 1; }
		File tmpDir = REPClient.getInstance().getTemporaryFolder();
		ZipUtils.unzipFileAttachementInfoObjects(zippedFile.getAbsolutePath(), tmpDir.getAbsolutePath(), fileIndex, null);
				
		// ... and finally, modify attachment file paths from the original list
		ArrayList newAttachmentInfoArr = new ArrayList();
		for (int i=0; i<attCount; i++) {
			AttachmentInfo currentAttInfo = (AttachmentInfo) getAttachmentInfoArr().get(i);
			AttachmentInfo newAttInfo = currentAttInfo.getCopy();			
			newAttInfo.fileName = currentAttInfo.fileName;
			// Rebuilds the path from the temporary folder and the file name; for example, folder
			// /tmp/rep and file a.txt give /tmp/rep/a.txt. This assumes the extractor wrote each
			// attachment under its own file name.
			newAttInfo.filePath = new StringBuffer().append(tmpDir.getAbsolutePath()).append(File.separator).append(newAttInfo.fileName).toString();
			newAttachmentInfoArr.add(newAttInfo);
		}
		setAttachmentInfoArr(newAttachmentInfoArr);
	}

}
