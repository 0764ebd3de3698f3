/*
 * Runs the sending of one mail message on a background worker and exposes its progress, status
 * text, finish flag and error flag for polling. send() starts a SwingWorker whose construct()
 * builds an ActualTask, and all the work happens inside that constructor as a state machine: pack
 * the parcel, store a copy in the ToSend folder, upload it to the server's send URL, move it to
 * the Sent folder and drop its draft. The task type picks which of these steps run, and plain
 * email bypasses the state machine entirely. ActualTask writes the shared fields current,
 * statMessage, bFinished and bError, and its progressDone callback lets a scheduled run be
 * cancelled by throwing.
 */
package cz.i.rep.client.utils;

import cz.i.rep.client.FileUtils;
import cz.i.rep.client.ParcelPackager;
import cz.i.rep.client.REPClient;
import cz.i.rep.client.ScheduledTaskFlag;
import cz.i.rep.client.SendLog;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.gui.GuiUtils;
import cz.i.rep.client.gui.MailMessageInfo;
import cz.i.rep.client.gui.MainFrm;
import cz.i.rep.client.gui.ProgressDoneIF;
import cz.i.rep.client.http.UploadFile;
import cz.i.rep.client.zip.ZipUtils;
import cz.i.rep.common.FolderCln;
import cz.i.rep.common.MailBoxCln;
import cz.i.rep.common.ParcelCln;
import cz.i.rep.common.RepAddressCln;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.ArrayList;

public class SendMailTask {
    /**
     * Task type codes chosen by the caller; ActualTask compares mailTaskType with them to decide
     * which steps run, and any other value packs, copies to ToSend and moves to Sent without
     * uploading.
     */
    public static final int TASK_SEND_MAIL = 1;
    public static final int TASK_SEND_MAIL_DELIVERY_RECEIPT = 2;
    /**
     * Packs the parcel and stores it in ToSend without uploading it or moving it to Sent.
     */
    public static final int TASK_SAVE_TOSEND = 4;
    /**
     * Sends a parcel already held in ToSend: it is locked instead of being packed, and its stored
     * content file is uploaded.
     */
    public static final int TASK_SEND_MAIL_FROM_TOSEND = 5;
    /**
     * Handled wholly by ParcelPackager.sendEmail, outside the state machine.
     */
    public static final int TASK_SEND_EMAIL = 6;
    
    /**
     * Fixed at 100; reported next to current, which progressDone sets to whatever progress value
     * the packing and upload code passes in.
     */
    private int lengthOfTask;
    private int current;
    private String statMessage;
    private Component parentFrm = null;
    private MailMessageInfo mailMessageInfo = null;
    /**
     * Loop guard for the state machine; set by stop(), by the final state, by the email path and
     * on any error, and read through done().
     */
    private boolean bFinished;
    private int mailTaskType = 0; 
    /**
     * True when the run failed; for TASK_SEND_EMAIL it holds the value returned by sendEmail,
     * which the code treats as an error flag.
     */
    private boolean bError = false; 
    /**
     * Null for runs without a scheduler; when present and no longer running, progressDone aborts
     * the task and errors are not reported.
     */
    private ScheduledTaskFlag scheduledTaskFlag = null;

    public SendMailTask(Component parentFrm, MailMessageInfo mailMessageInfo, int mailTaskType, ScheduledTaskFlag scheduledTaskFlag) {
        lengthOfTask = 100;
        current = 0;
        statMessage = null;
        this.mailMessageInfo = mailMessageInfo;
        this.mailTaskType = mailTaskType; 
        this.parentFrm = parentFrm; 
        this.scheduledTaskFlag = scheduledTaskFlag;
    }

    public int getMailTaskType() {
        return mailTaskType;
    }

    /**
     * Runs the sending task in a background worker.
     */
    public void send() {
        // Progress restarts at zero for each run; because the work runs in the ActualTask
        // constructor, construct() returns only after the whole send has finished.
        current = 0;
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

    /**
     * Only sets the flag; the state machine checks it before each step, so a step already under
     * way completes first.
     */
    public void stop() {
        bFinished = true;
    }

    /**
     * Returns true if need to be terminated.
     */
    public boolean done() {
        return bFinished;
    }

    /**
     * Returns the most recent progress update.
     */
    public String getMessage() {
        return statMessage;
    }
    
    /**
     * Reads the server's response file, echoes every line to standard output and judges only the
     * first line: an empty file fails, a first line starting with ERROR: fails and stores
     * everything after its first seven characters in errorStatusText, and anything else succeeds.
     * For example, ERROR: bad recipient leaves bad recipient as the status text. A read error also
     * returns false, and the reader is closed in every case.
     */
    boolean parseStatus_MailSent(ParcelCln aParcelCln, File responseParcelFile) {
        BufferedReader aReader = null;
        try {
            aReader = new BufferedReader(new InputStreamReader(new FileInputStream(responseParcelFile)));
            String line = null;
            String firstLine = null;
            System.out.println("Server response:");
            while ((line = aReader.readLine()) != null) {
                if (firstLine == null)
                    firstLine = line;
                System.out.println(line);
            }
            if (firstLine == null) {
                System.out.println("Response: Empty file returned!");
                return false;
            }
            if (!firstLine.startsWith("ERROR:"))
                return true;
            else {
                aParcelCln.errorStatusText = firstLine.substring(7);
                return false;
            }
        }
        catch (IOException ioEx) {
            ioEx.printStackTrace();
            return false;
        }
        finally {
            try {
                if (aReader != null)
                    aReader.close();
            }
            catch (IOException ioEx2) {
            }
        }
    }

    /**
     * Worker body and progress callback in one: the constructor runs the whole send on the worker
     * thread, and the instance is handed to the packing, zipping and upload calls as their
     * ProgressDoneIF.
     */
    class ActualTask implements ProgressDoneIF {
        ActualTask() {
            // state selects the next step: 0 delivery receipt, 1 prepare or lock, 2 pack, 3 copy
            // to ToSend, 4 upload, 5 move to Sent, any higher value finishes; 10 is set on abort
            // after the loop has already been told to stop.
            int state = 0;
            int parcelToSendIndex = 0;
            bFinished = false;
            File fileToSend = null;
            // Only set in state 2, so runs that skip packing log a size of zero.
            long fileSize=0;            
            // Collects one localized line per completed step; written to SendLog in the finally
            // block whether the run succeeds or fails.
            final StringBuffer logMsg = new StringBuffer();
            //Task steps:
            // - parcel packing
            // - save parcel to folder TOSEND
            // - sending parcel to server
            // - save parcel to folder SENT
            ParcelCln parcelClnToSend = mailMessageInfo.getParcelCln();

            // Plain email skips the parcel steps, the finally-block logging and cleanup, and the
            // stop checks; a false result from sendEmail is the only case that marks the parcel as
            // sent.
            if (mailTaskType == TASK_SEND_EMAIL) {
                // sends email to destination
                bError = ParcelPackager.getInstance().sendEmail(mailMessageInfo, parentFrm, this);
                bFinished = true;
                
                if (!bError) {
                    //change status of mail to sent
                    try {
                        parcelClnToSend.setLockStatus(ParcelCln.LOCKSTATUS_SENT);
                        
                        // The message list is refreshed only when the parcel sits in the default
                        // Inbox folder and the parent is the main window.
                        if (parcelClnToSend.folderID.equals(MailBoxCln.getDefaultFolderInbox().id) &&
                            parentFrm != null && parentFrm instanceof MainFrm) {
                            ((MainFrm)parentFrm).updateMailMessageList();
                        }
                    } catch (DBException e) {
                        e.printStackTrace();
                    }
                }
                
                return;
            }
            
            FolderCln aFolderCln = null;
            // Resolved once before the loop and reused by the upload in state 4.
            String postFileUrl = REPClient.getInstance().getSendMailUrl();
            File responseDataFile = null;

            try {
                // Each pass runs one step and advances state, so stop() or an error can end the
                // run between steps.
                while (!bFinished) {
                    switch (state) {
                        case 0:
                            //Delivery receipts create manually
                            if (mailTaskType == TASK_SEND_MAIL_DELIVERY_RECEIPT) {
                                statMessage = GuiUtils.getString("TX_SENDTASK_CREATINGDELIVREC");
                                fileToSend = ParcelPackager.getInstance()
                                                           .createSystemParcel(parcelClnToSend,
                                                                               mailMessageInfo.getSystemParcelCln(),
                                                                               this, parentFrm);
                                logMsg.append(GuiUtils.getString("TX_SENDTASK_LOG1"));
                                // Jumping to state 3 skips zipping and packing; the receipt is
                                // still copied to ToSend, uploaded and moved to Sent.
                                state = 3;
                            }
                            else
                                state++;

                            break;

                        case 1:
                            if (mailTaskType == TASK_SEND_MAIL_FROM_TOSEND) {
                                //check is parcel is locked
                                if (mailMessageInfo.getParcelCln().isLocked()) {
                                    // A locked parcel is already being processed, so this run
                                    // stops with an error; returning here still runs the finally
                                    // block below, including its log entry.
                                    GuiUtils.message(parentFrm, GuiUtils.getString("TX_SENDTASK_ALREADYPROCEEDING"));
                                    bFinished = bError = true;
                                    state = 10;
                                    return;
                                }
                                // The lock taken here is released in the finally block for this
                                // task type whatever the outcome.
                                mailMessageInfo.getParcelCln().lock();
                            }
                            else {
                                //prepare mail text message into attached file
                                parcelClnToSend.envelope.dispatchDate = new Timestamp(System.currentTimeMillis());
                                // If reading the mail text fails, the error is shown but the run
                                // continues with txtMailMsgFile left null.
                                File txtMailMsgFile = null;
                                try {
                                    //get mail text as file
                                    txtMailMsgFile = mailMessageInfo.getParcelCln().getMailText();
                                }
                                catch (IOException ex) {
                                    bError = true;
                                    ex.printStackTrace();
                                    GuiUtils.error(parentFrm, ex, GuiUtils.getString("TX_SENDTASK_CANTSENDPARCEL"));
                                }
                                // zip attached files together with mail message txt
                                File tempMailFile = FileUtils.createTempFile();
                                // The zip is recorded on mailMessageInfo so that state 2 packs it
                                // and the finally block deletes it.
                                mailMessageInfo.setZippedFile(tempMailFile);
                                ZipUtils.zipFileAttachementInfoObjects(tempMailFile,
                                                                       mailMessageInfo.getAttachmentInfoArr(),
                                                                       txtMailMsgFile, this);
                                //remove temp txt message file
                                if (txtMailMsgFile != null)
                                    txtMailMsgFile.delete();
                                // bodySize records the length of the zip file, not the summed size
                                // of the attachments.
                                parcelClnToSend.envelope.bodySize = tempMailFile.length();
                            }

                            Thread.currentThread();
                            // Yields the worker thread between steps; the preceding
                            // currentThread() result is discarded.
                            Thread.yield();
                            state++;
                            break;

                        case 2:
                            if (mailTaskType != TASK_SEND_MAIL_FROM_TOSEND) {
                                // The recipient list is copied into a typed array because
                                // createParcel takes RepAddressCln[]; each element is cast on the
                                // way.
                                RepAddressCln[] repAddressClnArr = new RepAddressCln[mailMessageInfo.getRecipientRepAddressClnArr()
                                                                                                    .size()];
                                for (int i = 0;
                                         i < mailMessageInfo.getRecipientRepAddressClnArr().size(); i++)
                                    repAddressClnArr[i] = (RepAddressCln) mailMessageInfo.getRecipientRepAddressClnArr()
                                                                                         .get(i);
                                //pack parcel in appropriate parcel data file
                                fileToSend = ParcelPackager.getInstance()
                                                           .createParcel(parcelClnToSend,
                                                                         mailMessageInfo.getZippedFile(),
                                                                         repAddressClnArr,
                                                                         mailMessageInfo.userSignCertSerialNumber,
                                                                         this, parentFrm);
                                
                                // fileSize is taken from the packed parcel file and ends up in the
                                // SendLog entry.
                                fileSize = fileToSend.length();
                                logMsg.append(GuiUtils.getString("TX_SENDTASK_LOG2"));
                            }

                            Thread.currentThread();
                            Thread.yield();
                            state++;

                            break;
                        case 3:
                            statMessage = GuiUtils.getString("TX_SENDTASK_SAVETOSEND");

                            // Delivery receipts and newly packed parcels get a ToSend copy; a
                            // parcel sent from ToSend is already stored there.
                            if (mailTaskType != TASK_SEND_MAIL_FROM_TOSEND) {

                                aFolderCln = MailBoxCln.getDefaultFolderToSend();
                                //save a copy of the parcel file into ToSend folder
                                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fileToSend));
                                File newOutputFile = FileUtils.createTempFile();
                                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newOutputFile));

                                int c;

                                // Copies one byte at a time; the buffered streams keep this from
                                // becoming one read and write call per byte on the files.
                                while ((c = bis.read()) != -1)
                                    bos.write(c);

                                bis.close();
                                bos.close();

                                // The folder receives the copy and the packed original is deleted,
                                // so from here fileToSend points at the stored copy that state 4
                                // uploads.
                                aFolderCln.addParcel(parcelClnToSend, newOutputFile);

                                if (fileToSend != null)
                                    fileToSend.delete();

                                fileToSend = newOutputFile;
                                logMsg.append(GuiUtils.getString("TX_SENDTASK_LOG3"));
                            }

                            state++;

                            break;
                        case 4:

                            //upload parcel to server
                            if (mailTaskType == TASK_SEND_MAIL || mailTaskType == TASK_SEND_MAIL_FROM_TOSEND
                                    || mailTaskType == TASK_SEND_MAIL_DELIVERY_RECEIPT) {
                                // Status text is a fixed prefix followed by the parcel's repID
                                // rather than a localized string.
                                statMessage = "Probíhá přenos zásilky ".concat(parcelClnToSend.envelope.repID);
                                // Only a parcel sent from ToSend reaches here without a file; its
                                // stored content is looked up by parcel id.
                                if (fileToSend == null)
                                    fileToSend = FolderCln.getContentFile(parcelClnToSend.id);
                                REPClient.getInstance().initProxyServer();
                                System.out.println("Try to upload: " + postFileUrl + ", file: " + fileToSend.getName());
                                // postFile returns the server's reply as a file, which
                                // parseStatus_MailSent reads and the finally block deletes; a
                                // rejected reply becomes an IOException carrying the server's
                                // error text, ending the run in the catch below.
                                responseDataFile = UploadFile.postFile(postFileUrl, fileToSend, (MainFrm)parentFrm, this, true);
                                logMsg.append(GuiUtils.getString("TX_SENDTASK_LOG4"));

                                //parse server response data
                                if (!parseStatus_MailSent(parcelClnToSend, responseDataFile))
                                    throw new IOException(parcelClnToSend.errorStatusText);
                            }

                            state++;

                            break;
                        case 5:

                            //move sent parcel to SENT folder
                            if (mailTaskType != TASK_SAVE_TOSEND) {
                                // Every type except TASK_SAVE_TOSEND moves the parcel into the
                                // default Sent folder through a one-element list.
                                statMessage = GuiUtils.getString("TX_SENDTASK_SAVETOSENTBOX");
                                aFolderCln = MailBoxCln.getDefaultFolderSent();
                                ArrayList arr = new ArrayList(1);
                                arr.add(parcelClnToSend);
                                aFolderCln.moveTo(arr);
                                logMsg.append(GuiUtils.getString("TX_SENDTASK_LOG5"));
                            }
                            
                            // The draft the message was written from is deleted for every task
                            // type that gets this far, including TASK_SAVE_TOSEND, but only when
                            // it lies in the default Drafts folder.
                            ParcelCln sourceParcel = mailMessageInfo.getSourceParcel();
                            if (sourceParcel != null && sourceParcel.folderID.equals(MailBoxCln.getDefaultFolderDrafts().id))
                                // remove mail from DRAFTS folder
                                FolderCln.deleteParcel(sourceParcel);

                            state++;

                            break;

                        default:
                            // Reached as state 6 after state 5; ends the loop and refreshes the
                            // message list when the parent is the main window.
                            bFinished = true;
                            state++;
                            
                            //update mail message list
                            if (parentFrm instanceof MainFrm) {
                                ((MainFrm)parentFrm).updateMailMessageList();
                            }

                            break;
                    }
                }
            }
            catch (Exception ex) {
                //report the error unless the task was stopped
                if (scheduledTaskFlag == null || scheduledTaskFlag.isRunning()) {
                    // Only manual runs or scheduled runs still active set the error flag and show
                    // a dialog; a stopped scheduled run skips both, though its message is still
                    // logged.
                    bError = true;
                    ex.printStackTrace();
                    GuiUtils.error(parentFrm, ex, GuiUtils.getString("TX_SENDTASK_CANTSENDPARCEL"));
                }
                bFinished = true;
                state = 10;
                // An exception without a message gets a generic localized entry instead of the
                // error text.
                if (ex.getMessage() == null)
                    logMsg.append(GuiUtils.getString("TX_SENDTASK_UNKNOWNERR"));
                else
                    logMsg.append(GuiUtils.getString("TX_SENDTASK_ERR")).append(ex.getMessage());
            }
            finally {
                // Runs for every outcome of the state machine, including the early return for a
                // locked parcel: logs the repID, size and step messages, then deletes the server
                // reply and the temporary zip.
                SendLog.getInstance().log(parcelClnToSend.envelope.repID, fileSize, logMsg.toString());
                if (responseDataFile != null)
                    responseDataFile.delete();
                if (mailMessageInfo.getZippedFile() != null)
                    mailMessageInfo.getZippedFile().delete();
                // The lock taken in state 1 is released for TASK_SEND_MAIL_FROM_TOSEND; unlock
                // failures are ignored so they cannot escape from the finally block.
                if (mailTaskType == TASK_SEND_MAIL_FROM_TOSEND) {
                    try {
                        mailMessageInfo.getParcelCln().unlock();
                    }
                    catch (Exception ex) {
                    }
                }
            }
        }

        /** Adjusts progress. */
        public void progressDone(String msg, int currentProgress) throws Exception {
            // Stores the message and progress value in the fields the getters expose. Throwing
            // when the scheduled flag is no longer running cancels a scheduled run mid-step, and
            // if the caller passes the exception on, the constructor's catch sees a stopped flag
            // and reports no error.
            current = currentProgress;
            statMessage = msg;
            
            // if scheduled IS NOT running
            if (scheduledTaskFlag != null && !scheduledTaskFlag.isRunning()) {
                // stop task
                throw new Exception("TASK STOPPED");
            }
        }
    }
}
