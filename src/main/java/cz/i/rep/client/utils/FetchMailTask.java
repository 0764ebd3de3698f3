/*
 * Downloads one parcel from the server on a background worker, files it in the inbox and reports
 * progress to callers that poll this object. fetch starts a SwingWorker whose ActualTask
 * constructor runs the whole job as a state loop. The loop builds a signed download instruction,
 * posts it to the fetch URL, checks the response and unpacks and stores it, may schedule a
 * delivery receipt, then refreshes the main window. The fields current, statMessage, bFinished,
 * bError and bDeleted are written by the worker thread and read through the getters, done,
 * getHasError and wasDeleted.
 */
package cz.i.rep.client.utils;

import cz.i.rep.client.FileUtils;
import cz.i.rep.client.ParcelPackager;
import cz.i.rep.client.REPClient;
import cz.i.rep.client.ReceiveLog;
import cz.i.rep.client.ScheduledTaskFlag;
import cz.i.rep.client.SchedulerManager;
import cz.i.rep.client.gui.FolderInfo;
import cz.i.rep.client.gui.GuiUtils;
import cz.i.rep.client.gui.MailMessageInfo;
import cz.i.rep.client.gui.MainFrm;
import cz.i.rep.client.gui.ProgressDoneIF;
import cz.i.rep.client.http.UploadFile;
import cz.i.rep.common.FolderCln;
import cz.i.rep.common.MailBoxCln;
import cz.i.rep.common.ParcelCln;
import cz.i.rep.common.ParcelData;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class FetchMailTask {

    /**
     * Fixed scale of 100 against which current is read; nothing shown here changes it.
     */
    private int lengthOfTask = 100;
    /**
     * Last progress value passed to progressDone by the upload or unpack code; fetch resets it to
     * 0.
     */
    private int current = 0;
    private String statMessage = null;
    private Component parentFrm = null;
    /**
     * When true, the delivery receipt question is skipped, so a requested receipt is scheduled
     * without asking.
     */
    private boolean bFromScheduler = false;
    /**
     * Loop guard and result of done(); set by stop, by the final state, on a failed job check, on
     * a refused receipt and on any exception.
     */
    private boolean bFinished = false;
    private ParcelData aParcelDataToFetch = null;
    private boolean bError = false;
    /**
     * True only when the user declined the delivery receipt and the parcel was removed from the
     * inbox again.
     */
    private boolean bDeleted = false;
    /**
     * Polled by progressDone to abort the running step, and read in the catch block to decide
     * whether the error is reported.
     */
    private ScheduledTaskFlag scheduledTaskFlag = null;

    public FetchMailTask(Component parentFrm, ParcelData aParcelDataToFetch, ScheduledTaskFlag scheduledTaskFlag, boolean bFromScheduler ) {
          this.aParcelDataToFetch = aParcelDataToFetch;
          this.parentFrm = parentFrm;
          this.scheduledTaskFlag = scheduledTaskFlag;
          this.bFromScheduler = bFromScheduler;
    }

    /**
     * Starts the task.
     */
    public void fetch() {
        // Reset before the worker starts so pollers do not see progress left from an earlier run.
        current = 0;
        SwingWorker worker = new SwingWorker() {
            public Object construct() {
                // All work happens in the ActualTask constructor, so construct returns only after
                // the whole fetch has ended.
                return new ActualTask();
            }
        };
        worker.start();
    }

    /**
     * Returns the task's length.
     */
    public int getLengthOfTask() {
        return lengthOfTask;
    }

    /**
     * Returns how much has been done.
     */
    public int getCurrent() {
        return current;
    }

    public boolean getHasError() { return bError; }

    public boolean wasDeleted() { return bDeleted; }

    /**
     * The flag is read only at the top of each loop pass, so the step already running completes
     * before the loop exits.
     */
    public void stop() {
        bFinished = true;
    }

    /**
     * Returns whether the task has completed.
     */
    public boolean done() {
        return bFinished;
    }

    /**
     * Returns the current status message.
     */
    public String getMessage() {
        return statMessage;
    }

    //The actual long running task.  This runs in a SwingWorker thread.
    class ActualTask implements ProgressDoneIF {

        ActualTask() {
          // States: 1 builds the instruction, 2 sends it, 3 checks and stores the response; any
          // other value does the final window refresh.
          int state = 1;
          bFinished = false;

          // Stays 0 unless a usable response arrives; the receive log records this size.
          long fileSize = 0;
          // Collects a message per completed step; it is written to the receive log in finally, on
          // success and failure alike.
          StringBuffer logMsg = new StringBuffer();

          REPClient aREPClient = REPClient.getInstance();
          String postFileUrl = aREPClient.getFetchMailUrl();

          File responseParcelFile = null;
          File signedMsgDataFile = null;
          File parcelReceivedMsgFile = null;
          File parcelReceivedResponseMsgFile = null;

          ParcelCln aParcelCln = new ParcelCln();
          aParcelCln.setSignaturesNumber(true);

          try {
              // The variable is replaced in state 1 by the file from
              // createDownloadInstructionParcel; finally deletes whichever file it holds at the
              // end.
              signedMsgDataFile = FileUtils.createTempFile();
              parcelReceivedMsgFile  = FileUtils.createTempFile();

              while ( !bFinished ) {
                  switch ( state )
                  {
                  case 1:
                      // create parcel
                      {
                      Object[] certsDaysLeft = new Object[2];
                      statMessage = GuiUtils.getString("TX_FETCHTASK_CREATINGDOWNLOADINSTRUCT");
                      // create download parcel
                      signedMsgDataFile = ParcelPackager.getInstance().createDownloadInstructionParcel(aParcelDataToFetch, true, parentFrm);
                      state++;
                      logMsg.append(GuiUtils.getString("TX_FETCHTASK_LOG1"));
                      // Status V is set once the instruction exists; it becomes D later only for a
                      // regular parcel.
                      aParcelDataToFetch.setParcelStatus("V");
                      }
                      break;
                  case 2:
                      // send request
                      {
                      statMessage = GuiUtils.getString("TX_FETCHTASK_LOG2");
                      // Proxy settings are initialised right before posting the request.
                      REPClient.getInstance().initProxyServer();
                      // This task is passed as the ProgressDoneIF, so upload progress updates
                      // current and statMessage and can abort the post through progressDone.
                      responseParcelFile = UploadFile.postFile( postFileUrl, signedMsgDataFile, (MainFrm)parentFrm, this , false);

                      logMsg.append(GuiUtils.getString("TX_FETCHTASK_LOG3"));
                      state++;
                      }
                      break;
                  // Nothing is unpacked or stored when the response is empty, starts with ERROR:
                  // or cannot be read; the state then just moves on to the window refresh.
                  case 3:
                      // parse prijatych dat - status a multipart
                      if (parseStatus_MultipartReturned(aParcelCln, responseParcelFile) )
                      {
                        statMessage = GuiUtils.getString("TX_FETCHTASK_LOG4");
                        // The size is taken from the downloaded response file as received, before
                        // unpacking.
                        fileSize = responseParcelFile.length();
                        ParcelPackager.getInstance().unpackParcel(aParcelCln, responseParcelFile, true, true, this, parentFrm);

                        // save parcel to the inbox
                        File newOutputFile = FileUtils.createTempFile();
                        // The inbox gets a copy because responseParcelFile is deleted in finally.
                        FileUtils.copy(responseParcelFile, newOutputFile);
                        FolderCln aFolderCln = MailBoxCln.getDefaultFolderInbox();
                        aFolderCln.addParcel(aParcelCln, newOutputFile);
                        // On a failed job check the parcel stays in the inbox; return still runs
                        // finally, but the window refresh is skipped.
                        if ( !aParcelCln.checkParcelJobs() ) {
                            bFinished = true;
                            state = 10;
                            return;
                        }

                        logMsg.append(GuiUtils.getString("TX_FETCHTASK_LOG5"));

                        // Only an envelope repType of exactly R counts as regular, and only then
                        // can a receipt be created or status D set.
                        boolean bRegularParcel = (aParcelCln.envelope.repType != null) && aParcelCln.envelope.repType.equals("R");

                        // A plain substring test: params such as a=1;deliveryReceipt=true match,
                        // while deliveryReceipt=TRUE does not.
                        boolean bCreateDeliveryReceipt = bRegularParcel &&
                                                         (aParcelCln.envelope.params.indexOf("deliveryReceipt=true") >= 0);
                        if (bRegularParcel) {
                          aParcelDataToFetch.setParcelStatus("D");
                        }

                        // The user is asked only when a receipt is requested, the client setting
                        // demands approval and the run is not from the scheduler.
                        if (bCreateDeliveryReceipt &&
                                aREPClient.getApproveDeliveryReceipt() && !bFromScheduler) {
                            final Object[] options = {GuiUtils.getString("BT_YES"), GuiUtils.getString("BT_NO")};
                            final int[] iConfirm = new int[1];
                            // The question is shown on the event thread; this thread waits for the answer.
                            SwingUtilities.invokeAndWait(new Runnable() {
                                public void run() {
                                    iConfirm[0] = JOptionPane.showOptionDialog(parentFrm,
                                            GuiUtils.getString("TX_FETCHTASK_CONFIRMDELIVERYRECEIPTSIGN"),
                                            GuiUtils.getString("WT_FETCHTASK_DELIVERYRECEIPTSIGN"),
                                            JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
                                            null, options, options[0]);
                                }
                            });

                            // Closing the dialog returns CLOSED_OPTION, which is treated like No.
                            if (iConfirm[0] != JOptionPane.YES_OPTION) {
                               FolderCln.deleteParcel(aParcelCln); // remove from inbox as the user wants
                               if (newOutputFile != null) newOutputFile.delete();
                               if (responseParcelFile != null) responseParcelFile.delete();
                               bFinished = true;
                               bDeleted = true;
                               // With bFinished set, continue leaves the loop, skipping receipt
                               // scheduling and the window refresh.
                               continue;
                            }
                        }
                        //add delivery receipt task to scheduler
                        if (bCreateDeliveryReceipt) {
                            // Reached when a receipt is requested and either no question was asked
                            // or the user answered Yes.
                            System.out.println("Creating delivery receipt task for fetched parcel...");
                            SchedulerManager aSchedulerManager = SchedulerManager.getInstance();
                            aSchedulerManager.addDeliveryReceiptMailTask(parentFrm, new MailMessageInfo(aParcelCln));
                            logMsg.append(GuiUtils.getString("TX_FETCHTASK_LOG6"));
                        }
                        else System.out.println("Delivery receipt task skipped.");
                      } // if
                      state++;
                      break;
                  default: // po dokonceni
                      // The increment has no effect on flow, since bFinished is set below and the
                      // loop ends after this pass.
                      state++;

                      // update parcel list
                      if (parentFrm != null && parentFrm instanceof MainFrm) {
                       // The list and the tree are changed on the event thread; the task ends after them.
                       SwingUtilities.invokeAndWait(new Runnable() {
                         public void run() {
                             ((MainFrm)parentFrm).updateMailMessageList();
                             FolderInfo folderInfo = ((MainFrm)parentFrm).getSelectedFolderInfo();

                             // The inbox node is selected when no folder is selected or the
                             // central inbox is the selected folder.
                             if (folderInfo == null || folderInfo.getType() == FolderInfo.CENTER_INBOX) {
                                TreeModel model = ((MainFrm)parentFrm).mailFoldersTree.getModel();
                                TreePath         path;
                                DefaultMutableTreeNode node;

                                // The inbox is found by position, the first child of the root's
                                // third child, so this depends on the tree's node order.
                                node = (DefaultMutableTreeNode)model.getChild(model.getChild(model.getRoot(),2),0); // inbox
                                path = new TreePath( node.getPath() );
                                ((MainFrm)parentFrm).mailFoldersTree.setSelectionPath( path );
                                ((MainFrm)parentFrm).mailFoldersTree.scrollPathToVisible( path );
                             }
                         }
                       });
                      }
                      bFinished = true;
                      break;
                  }
              } // while
          } catch( Exception ex ) {
              // Only while the scheduled flag is still running is the error flagged and shown; a
              // stop raised by progressDone therefore ends quietly and is only logged.
              if (scheduledTaskFlag.isRunning()) {
                  bError = true;
                  ex.printStackTrace();
                  GuiUtils.error(parentFrm, ex, GuiUtils.getString("TX_FETCHTASK_CANTSAVEPARCEL"));
              }
              // An exception without a message gets the generic unknown-error text in the log.
              if (ex.getMessage() == null) logMsg.append(GuiUtils.getString("TX_FETCHTASK_UNKNOWNERR"));
              else  logMsg.append(GuiUtils.getString("TX_FETCHTASK_ERR")).append(ex.getMessage());
              bFinished = true;
              state = 10;
          } finally {
              FileUtils.deleteFile(signedMsgDataFile);
              FileUtils.deleteFile(responseParcelFile);
              FileUtils.deleteFile(parcelReceivedMsgFile);
              FileUtils.deleteFile(parcelReceivedResponseMsgFile);

              // The log entry uses whatever repID the envelope holds, which depends on how far
              // unpacking got.
              ReceiveLog.getInstance().log(aParcelCln.envelope.repID, fileSize, logMsg.toString());
              // Unlock failures are ignored so nothing escapes finally and the constructor.
              try {aParcelDataToFetch.unlock();} catch(Exception ex) {}
          }
          }

        /**
         * Callback from upload and unpack code: records progress and message, then throws when the
         * scheduled flag reports it is no longer running, which lands in the constructor's catch.
         */
        public void progressDone(String msg, int currentProgress) throws Exception {
            current = currentProgress;
            statMessage = msg;
            if (scheduledTaskFlag != null && !scheduledTaskFlag.isRunning())
                throw new Exception("TASK STOPPED");
        } // done()

        /**
         * Returns true when the first line exists and does not start with ERROR:; for ERROR: no
         * parcel it prints the whole response, stores no parcel (text after the first 7
         * characters) and returns false.
         */
        boolean parseStatus_MultipartReturned(ParcelCln aParcelCln, File responseParcelFile) {
           BufferedReader aReader = null;
           try {
                aReader = new BufferedReader(new InputStreamReader(new FileInputStream(responseParcelFile)));
                String line = aReader.readLine();
                String line2 = null;
                if (line != null && line.startsWith("ERROR:")) {
                    System.out.println(line);
                    while ((line2 = aReader.readLine()) != null) {
                        System.out.println(line2);
                    }
                }

                if (line == null) { System.out.println("Response: Empty file returned!"); return false; }
                else if (line.startsWith("ERROR:")) { aParcelCln.errorStatusText = line.substring(7); return false; }
                else System.out.println("Response 1st line: " + line);
           }  catch (IOException ioEx) {
               ioEx.printStackTrace();
               return false;
           }
           finally
           {
               try {
                   // Closed in finally so the file handle is released on every return path,
                   // including the early false returns.
                   if (aReader != null) aReader.close();
               } catch( IOException ioEx2 ) {}
           }

           return true;
        } // parseStatus_MultipartReturned
    } // class ActualTask
}
