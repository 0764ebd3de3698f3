/*
 * Decrypts the parcels of the given mail messages on a SwingWorker thread and writes each parcel's
 * message text and attachments into a per-sender, per-ID folder under the output directory.
 * decryptSave starts the worker, and its construct creates ActualTask, whose constructor does all
 * the work. Progress goes through progressDone into the shared current and statMessage fields,
 * which a polling UI reads with getCurrent, getMessage and done. A ScheduledTaskFlag, when given,
 * can halt the run: progressDone throws once the flag stops running, and errors are then not
 * reported. stop() runs in a finally block, so done() turns true after success, failure or a halt.
 */
package cz.i.rep.client.utils;

import cz.i.rep.client.ParcelPackager;
import cz.i.rep.client.ScheduledTaskFlag;
import cz.i.rep.client.gui.AttachmentInfo;
import cz.i.rep.client.gui.GuiUtils;
import cz.i.rep.client.gui.MailMessageInfo;
import cz.i.rep.client.gui.ProgressDoneIF;
import cz.i.rep.client.zip.ZipUtils;
import cz.i.rep.common.FolderCln;
import cz.i.rep.common.ParcelCln;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DecryptSaveAttachmentsTask {

	/**
	 * Fixed upper bound of the progress scale reported by getLengthOfTask; nothing here changes
	 * it.
	 */
	private int lengthOfTask = 100;

	/**
	 * Written by progressDone on the worker thread and read by pollers through getCurrent.
	 */
	private int current = 0;

	private String statMessage = null;

	private Component parentFrm = null;

	private File outputDir = null;

	/**
	 * Set by stop(), both from the worker's finally block and by outside callers.
	 */
	private boolean bFinished = false;

	private MailMessageInfo[] mailMessageInfoArr = null;

	/**
	 * Set only when an exception is caught while the scheduled flag is absent or still running.
	 */
	private boolean bError = false;

	private ScheduledTaskFlag scheduledTaskFlag = null;

	public DecryptSaveAttachmentsTask(Component parentFrm,
			MailMessageInfo[] mailMessageInfoArr, File outputDir,
			ScheduledTaskFlag scheduledTaskFlag) {
		this.mailMessageInfoArr = mailMessageInfoArr;
		this.parentFrm = parentFrm;
		this.outputDir = outputDir;
		this.scheduledTaskFlag = scheduledTaskFlag;
	}

	/**
	 * Returns at once; all the work happens while construct builds ActualTask on the worker
	 * thread.
	 */
	public void decryptSave() {
		this.current = 0;

		final SwingWorker worker = new SwingWorker() {
			public Object construct() {
				return new ActualTask();
			}
		};
		worker.start();
	}

	public int getLengthOfTask() {
		return lengthOfTask;
	}

	public int getCurrent() {
		return current;
	}

	public boolean getHasError() {
		return bError;
	}

	public void stop() {
		this.bFinished = true;
	}

	/**
	 * @return true if the task has finished - successfully or because of
	 *         error.
	 */
	public boolean done() {
		return bFinished;
	}

	/**
	 * Returns the most recent status message, or null if there is no current
	 * status message.
	 */
	public String getMessage() {
		return statMessage;
	}

	/***************************************************************************
	 * Deletes the file, or schedules its deletion on exit if that fails.
	 */
	private static final void deleteFile(File aFile) {

		if (aFile == null)
			return;

		aFile.delete();
		if (aFile.exists()) {
			aFile.deleteOnExit();
		}
	}

	/***************************************************************************
	 * Returns the given file if it lies inside the base directory.
	 */
	private static final File requireInside(File baseDir, File aFile)
			throws IOException {
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath = basePath.concat(File.separator);
		String filePath = aFile.getCanonicalPath();
		if (!filePath.startsWith(basePath))
			throw new IOException("Invalid output path: " + aFile.getPath());
		return aFile;
	}

	/***************************************************************************
	 * The actual long running task. This runs in a SwingWorker thread.
	 */
	class ActualTask implements ProgressDoneIF {
		/**
		 * Any exception ends the whole loop, so the remaining messages are skipped.
		 */
		ActualTask() {
			// Declared outside the try so the finally block can delete an unpacked archive left by
			// an interrupted parcel.
			File zippedFile = null;
			try {
				ParcelPackager aParcelPackager = ParcelPackager.getInstance();
				File aFileToDecrypt = null;
				ArrayList attachmentInfoArr = null;
				AttachmentInfo anAttachmentInfo = null;
				ParcelCln aParcelCln = null;

				if (mailMessageInfoArr == null
						|| mailMessageInfoArr.length == 0)
					throw new Exception("Nothing to decrypt.");

				for (int i = 0; i < mailMessageInfoArr.length; i++) {
					aParcelCln = mailMessageInfoArr[i].getParcelCln();

					aFileToDecrypt = FolderCln.getContentFile(aParcelCln.id);

					// Only parcels whose envelope repType equals "R" are unpacked; others produce
					// no output.
					if (aParcelCln.envelope.repType.equals("R")) {
						// Passing this as the progress callback lets a stopped flag interrupt
						// unpacking through progressDone.
						zippedFile = aParcelPackager.unpackParcel(aParcelCln,
								aFileToDecrypt, false, aParcelCln
										.getHas3Signatures(), this, parentFrm);

						attachmentInfoArr = ZipUtils
								.getZippedAttachementFileNames(zippedFile
										.getAbsolutePath());

						// The path is outputDir/rpFrom/repID, and requireInside rejects envelope
						// values that escape outputDir, such as an rpFrom of "..".
						File parcelOutputDir = new File(outputDir,
								aParcelCln.envelope.rpFrom);

						parcelOutputDir = new File(parcelOutputDir,
								aParcelCln.envelope.repID);

						DecryptSaveAttachmentsTask.requireInside(outputDir,
								parcelOutputDir);

						// create dir
						parcelOutputDir.mkdirs();

						// getBytes() uses the platform default charset, and an existing dopis.txt
						// is overwritten.
						if (aParcelCln.mailMessage != null) {
							FileOutputStream fos = null;
							try {
								fos = new FileOutputStream(new File(
										parcelOutputDir, "dopis.txt"));
								fos.write(aParcelCln.mailMessage.getBytes());
							} finally {
								if (fos != null)
									fos.close();
							}
						}

						if (attachmentInfoArr != null
								&& !attachmentInfoArr.isEmpty()) {
							// A one-hot mask rebuilt for each attachment and passed with
							// correctFile as the target; with three attachments and j = 1 it holds
							// {0,1,0}.
							int[] selectedObjsIndex = new int[attachmentInfoArr
									.size()];
							for (int j = 0; j < attachmentInfoArr.size(); j++) {
								anAttachmentInfo = (AttachmentInfo) attachmentInfoArr
										.get(j);
								// Prevents overwriting existing files, including earlier
								// attachments of the same parcel that have the same name.
								String fileName = getUniqueFileNameInDir(
										parcelOutputDir, anAttachmentInfo.fileName);

								// Attachment names come from the archive, so a name like "../x" is
								// rejected here.
								File correctFile = DecryptSaveAttachmentsTask
										.requireInside(parcelOutputDir,
												new File(parcelOutputDir,
														fileName));

								// Progress is reset to 0 for each file; only the message advances.
								progressDone(GuiUtils.getString("TX_DECRYPTSAVETASK_SAVINGFILE")
										.concat(correctFile.getAbsolutePath()), 0);

								for (int k = 0; k < selectedObjsIndex.length; k++)
									if (k == j)
										selectedObjsIndex[k] = 1;
									else
										selectedObjsIndex[k] = 0;

								ZipUtils.unzipFileAttachementInfoObjects(
										zippedFile.getAbsolutePath(), null,
										selectedObjsIndex, correctFile);

							}
						}

						// Cleared after deletion so the finally block doesn't delete it a second
						// time.
						DecryptSaveAttachmentsTask.deleteFile(zippedFile);
						zippedFile = null;
					}
				}

			} catch (Exception ex) {
				// When the flag has stopped, the exception, including "TASK STOPPED", is dropped
				// without a message.
				if (scheduledTaskFlag == null || scheduledTaskFlag.isRunning()) {
					bError = true;
					ex.printStackTrace();
					GuiUtils.error(parentFrm, ex, GuiUtils
							.getString("TX_DECRYPTSAVETASK_CANTSAVEATTACHMENTS"));
				}
			} finally {
				// delete the unpacked zip file
				DecryptSaveAttachmentsTask.deleteFile(zippedFile);

				stop();
			}
		}

		/**
		 * Stores the values first and then throws, so the exception reaches the catch from
		 * whichever call invoked it, unpackParcel or the save loop.
		 */
		public void progressDone(String msg, int currentProgress)
				throws Exception {
			current = currentProgress;
			statMessage = msg;

			if (scheduledTaskFlag != null && !scheduledTaskFlag.isRunning())
				throw new Exception("TASK STOPPED");
		}

		// Try to make the file-name unique
		private String getUniqueFileNameInDir(File parcelOutputDir,
				String fileName) {
			File parcelFile = null;
			boolean bCorrectName = false;
			String newFileName = null;
			String fileNameTail = null;
			int index = 0;
			
			while (true) {
				newFileName = fileName;

				if (index != 0)
					newFileName = newFileName.concat(" (" + index + ")");

				parcelFile = new File(parcelOutputDir, newFileName);

				if (!parcelFile.exists())
					return newFileName;

				index++;
			}
		}
	}
}
