/*
 * Generates certificate requests, and optionally a first privileged user, from the values gathered
 * in a CertRequestInfo, then stores the chosen settings as DB properties. makeRequests hands the
 * work to a SwingWorker whose construct creates ActualTask, and every step runs inside that
 * constructor. While it runs, CrtManager reports progress through progressDone, which updates
 * current and statMessage for callers that poll getCurrent, getMessage and done. done turns true
 * after success and after failure alike, so getErrorExists is what tells the two apart.
 */
package cz.i.rep.client.utils;

import cz.i.rep.client.CrtManager;
import cz.i.rep.client.REPClient;
import cz.i.rep.client.gui.GuiUtils;
import cz.i.rep.client.gui.ProgressDoneIF;
import cz.i.rep.common.UsrDirCln;

import java.awt.Component;

public class CertRequestTask {

  private int lengthOfTask = 100;
  private int current = 0;
  private String statMessage = null;
  private Component parentFrm = null;
  private boolean bFinished = false;
 
  /**
   * Starts true and is cleared only after every step, including saving the properties, has
   * finished without an exception.
   */
  boolean bErrorExists = true; //condition, je-li chyba
  
  CertRequestInfo cri = null; //data, na kterych je zalozena certifikacni zadost    

  public CertRequestTask(Component parentFrm, CertRequestInfo certRequestInfo) {
    this.parentFrm = parentFrm;
    cri = certRequestInfo;
  }
  //--------VCETNE GENEROVANI KLICU A ZAPSANI DODATKU U CERTIFIKACNICH ZADOSTI  
  public void makeRequests() {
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

  public void stop() {   
    bFinished = true;
  }

  public boolean done() {
    return bFinished;
  }

  public String getMessage() {   
    return statMessage;
  }
  
  public boolean getErrorExists() {return bErrorExists;}


  class ActualTask implements ProgressDoneIF {
    
    ActualTask() {
      try {  
        REPClient aREPClient = REPClient.getInstance(); 
        //
        if(cri.bGenerateNewUser)
        {
          // The user is created first because its UsrCln is what the request exports and the later
          // property keys use.
          cri.userCln = UsrDirCln.getInstance().createFirstPrivilegedUser(cri.userName, cri.loginName, cri.password);
        }
        if(cri.bGenerateReqUser)
        {
          cri.publicKeySHAHash_Sign = CrtManager.exportCertRequests_User(cri.userCln, cri.stateUser, cri.orgNameUser, cri.orgIDNumUser, 
                                                    cri.orgIDExtNumUser, cri.orgUnitUser, cri.empName,cri.empNum,cri.empFunction, cri.empEmail, cri.getUserCertFile(), cri.signKeyLength, this);
            
            // Stores the path as entered, not the one with the "_sign.req" suffix added by
            // getUserCertFile, so the next CertRequestInfo starts from the same value.
            aREPClient.setDBProperty("CERT_REQ_SIGN_PATH", cri.userCertFile);
            // Keys are suffixed with the user name, matching the per-user keys CertRequestInfo
            // reads when it is built for the logged user.
            aREPClient.setDBProperty("CERT_REQ_EMP_FUNC_".concat(cri.userCln.userName),cri.empFunction);
            aREPClient.setDBProperty("CERT_REQ_EMP_NUM_".concat(cri.userCln.userName),cri.empNum);
            aREPClient.setDBProperty("CERT_REQ_EMP_EMAIL_".concat(cri.userCln.userName),cri.empEmail);
        }
        if(cri.bGenerateReqBoxAuth || cri.bGenerateReqBoxEncrypt)
        {
          String []certificateFingerprints = CrtManager.exportCertRequests_REPBOX(cri.userCln, cri.clientCertifAuth, cri.clientCertifEncrypt,
                                                    cri.state,cri.orgNameReq, cri.orgIDNumReq, cri.orgIDExtNumReq,
                                                    cri.orgUnitReq, cri.repNameReq, cri.getAuthCertFile(), cri.authKeyLength,
                                                    cri.getEncryptCertFile(), cri.encryptKeyLength, this, cri.bGenerateReqBoxAuth, cri.bGenerateReqBoxEncrypt);
          //
          cri.publicKeySHAHash_Encrypt = certificateFingerprints[0];
          // The fingerprint array holds the encryption hash at index 0 and the authentication hash
          // at index 1; both are copied even when only one request was generated.
          cri.publicKeySHAHash_Auth = certificateFingerprints[1];
            
          //
          if(cri.bGenerateReqBoxAuth)
          {
             // Only the certificates whose requests were generated are registered with CrtManager.
             CrtManager.getInstance().addClientCertif(cri.clientCertifAuth);
          }
          if(cri.bGenerateReqBoxEncrypt)
          {
             CrtManager.getInstance().addClientCertif(cri.clientCertifEncrypt);
          }
          //
          aREPClient.setDBProperty("CERT_REQ_AUTH_PATH", cri.authCertFile);
          aREPClient.setDBProperty("CERT_REQ_ENCRYPT_PATH", cri.encryptCertFile); 
        }
        if(cri.bGenerateNewUser)
        {
          //ulozeni do nastaveni
          aREPClient.setDBProperty("ORG_NAME", cri.orgName); //nazev obce
          aREPClient.setDBProperty("ORG_IDNUM", cri.orgIDNum); //identifikator obce - jeji IC
          aREPClient.setDBProperty("ORG_IDEXTNUM", cri.orgIDExtNum); //IDM
          aREPClient.setDBProperty("ORG_UNIT", cri.orgUnit); //adresar
          // Only the part before '@' is stored, so "box@host" is saved as "box"; a repName with no
          // '@' makes substring throw, and control goes to the catch below.
          aREPClient.setDBProperty("REP_ADDRESS", cri.repName.substring(0,cri.repName.indexOf("@"))); //krestni jmeno repbox - REP_ADDRESS (nastavovane vseobecne)
          //ulozeni do DB    
          UsrDirCln.getInstance().addUser(cri.userCln);
        }
        //
        aREPClient.saveDBProperties();   
        // Reached only after saveDBProperties, which runs whatever the flags were.
        bErrorExists = false;
      }
      catch (Exception ex0) {
          ex0.printStackTrace();
          // Any failure is printed and shown to the user against the parent component.
          GuiUtils.error(parentFrm, ex0, GuiUtils.getString("TX_CERTREQTASK_REQERR"));
      }
      finally {
          // Marks the task done in both outcomes so a polling caller stops waiting.
          stop();
      }
    }
    
    /**
     * Stores the values that getCurrent and getMessage hand to the poller; this version never
     * throws.
     */
    public void progressDone(String msg, int currentProgress) throws Exception {
      current = currentProgress;
      statMessage = msg;     
    }
    
  }
}
