/*
 * Opens a mail parcel by unpacking its stored content and then showing it in the matching window.
 * decrypt hands the work to a SwingWorker whose construct creates ActualTask, and all steps run in
 * that constructor, reporting progress to current and statMessage through progressDone. A
 * ScheduledTaskFlag, when given, lets a scheduled run be cancelled: once the flag stops running,
 * the next progressDone throws and the task ends quietly. done becomes true on every path, and
 * getHasError reports a locked parcel or a failure that was shown.
 */
package cz.i.rep.client.utils;

import cz.i.rep.client.ParcelPackager;
import cz.i.rep.client.ScheduledTaskFlag;
import cz.i.rep.client.gui.AttachmentInfo;
import cz.i.rep.client.gui.FolderInfo;
import cz.i.rep.client.gui.GuiUtils;
import cz.i.rep.client.gui.MailDocFrm;
import cz.i.rep.client.gui.MailDocOpenFrm;
import cz.i.rep.client.gui.MailMessageInfo;
import cz.i.rep.client.gui.MainFrm;
import cz.i.rep.client.gui.ProgressDoneIF;
import cz.i.rep.client.zip.ZipUtils;
import cz.i.rep.common.FolderCln;
import cz.i.rep.common.ParcelCln;

import java.awt.Component;
import java.io.File;

public class DecryptMailTask {

  private int lengthOfTask = 100;
  private int current = 0;
  private String statMessage = null;
  private Component parentFrm = null;
  private FolderInfo folderInfo= null;
  private boolean bFinished = false;

  private MailMessageInfo mailMessageInfo=null;
  
  private boolean bError=false;  
  
  /**
   * May be null for an interactive open; then progressDone never aborts and every failure is
   * reported.
   */
  private ScheduledTaskFlag scheduledTaskFlag=null;
  

  public DecryptMailTask(Component parentFrm, MailMessageInfo mailMessageInfo, FolderInfo folderInfo, ScheduledTaskFlag scheduledTaskFlag) {
	this.mailMessageInfo = mailMessageInfo;
    this.parentFrm = parentFrm;
    this.folderInfo = folderInfo;
    this.scheduledTaskFlag = scheduledTaskFlag;
  }

  public void decrypt() {
    current = 0;
    SwingWorker worker = new SwingWorker() {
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
  
  public boolean getHasError() {return bError;}

  public void stop() {   
    bFinished = true;
  }

  public boolean done() {
    return bFinished;
  }

  public String getMessage() {   
    return statMessage;
  }

  class ActualTask implements ProgressDoneIF {

    ActualTask() {
      try {          
        // The content file is looked up by the parcel id, and a first progress of 5 is reported
        // before unpacking, so a stopped schedule aborts before any unpacking starts.
        ParcelPackager aParcelPackager = ParcelPackager.getInstance();
        //
        File aFileToDecrypt = FolderCln.getContentFile(mailMessageInfo.getParcelCln().id);
        //    
        ParcelCln aParcelCln = mailMessageInfo.getParcelCln();
        //
        progressDone(GuiUtils.getString("TX_DECRYPTTASK_OPENINGPARCEL").concat(aParcelCln.envelope.repID), 5);
        // Parcels of type "R" are unpacked with this task as progress callback, and their
        // attachment list is rebuilt from the resulting zip; every other type goes through
        // unpackSystemParcel, which gets no progress callback.
        if (aParcelCln.envelope.repType.equals("R")) {
        	mailMessageInfo.setZippedFile(aParcelPackager.unpackParcel(aParcelCln, aFileToDecrypt, false, aParcelCln.getHas3Signatures(), this, parentFrm));
        	//ziskat AttachmentInfo z Zipu
        	//nastavit zpet do Attach Info filepath s verzi ze ZIPu
        	mailMessageInfo.setAttachmentInfoArr(ZipUtils.getZippedAttachementFileNames(mailMessageInfo.getZippedFile().getAbsolutePath()));
        	if(mailMessageInfo.getAttachmentInfoArr() != null && !mailMessageInfo.getAttachmentInfoArr().isEmpty()){
        		for (int i = 0; i < mailMessageInfo.getAttachmentInfoArr().size(); i++) {
        			AttachmentInfo anAttachmentInfo = (AttachmentInfo) mailMessageInfo.getAttachmentInfoArr().get(i);
        			// Every attachment's filePath is set to the zip's absolute path, replacing
        			// whatever path it had.
        			anAttachmentInfo.filePath = mailMessageInfo.getZippedFile().getAbsolutePath();
        		}        		
        	}
          }
        else {
          mailMessageInfo.setZippedFile(aParcelPackager.unpackSystemParcel(parentFrm, aParcelCln, aParcelCln.getHas3Signatures()));
        }
        progressDone(GuiUtils.getString("TX_DECRYPTTASK_OPENPARCEL").concat(aParcelCln.envelope.repID), 100);
        //
  
        if (folderInfo.getType() == FolderInfo.TOSEND) {
        	// Parcels in the to-send folder reopen in the resend editor, but a locked one is
        	// refused and flagged as an error instead.
        	if(mailMessageInfo.getParcelCln().isLocked())
        	{
        		GuiUtils.message(parentFrm,GuiUtils.getString("TX_DECRYPTTASK_CANTOPENLOCKEDPARCEL"));	
        		bError=true;
        	}
        	else
        	{
        		// parentFrm must be a MainFrm here and below; any other component makes the cast
        		// throw, which the catch reports as a failed open.
        		MailDocFrm mailDocFrm = new MailDocFrm((MainFrm) parentFrm, mailMessageInfo.getRecipientRepAddressClnArr(), MailDocFrm.MAILDOC_RESEND, mailMessageInfo);
	            mailDocFrm.setVisible(true);
        	}
        }
        else {
          MailDocOpenFrm mailDocOpenFrm = new MailDocOpenFrm((MainFrm) parentFrm, mailMessageInfo, folderInfo);
          mailDocOpenFrm.setVisible(true);
        }
      }
      catch (Exception ex0) {
    	// A stopped scheduled task, including the "TASK STOPPED" abort, exits with no error flag
    	// and no dialog; interactive runs and still-running schedules report the failure.
    	if(scheduledTaskFlag == null || scheduledTaskFlag.isRunning())
    	{
    		bError=true;
    		ex0.printStackTrace();
    		GuiUtils.error(parentFrm, ex0, GuiUtils.getString("TX_DECRYPTTASK_CANTOPENPARCEL"));
    	}
      }
      finally {
        stop();
      }
    }

    public void progressDone(String msg, int currentProgress) throws Exception {
      current = currentProgress;
      statMessage = msg;
      if(scheduledTaskFlag != null){
    	  if(scheduledTaskFlag.isRunning() == false){
    		  // This exception is the cancellation signal; it unwinds through whatever is
    		  // unpacking the parcel up to the catch in the constructor.
    		  throw new Exception("TASK STOPPED");
    	  }
      }
    }
  }
}
