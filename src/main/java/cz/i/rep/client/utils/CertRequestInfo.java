package cz.i.rep.client.utils;

import cz.i.rep.client.AccessManager;
import cz.i.rep.client.ClientCertif;
import cz.i.rep.client.REPClient;
import cz.i.rep.common.UsrCln;

import java.io.File;

/**
 * Mutable holder filled by the form and read by CertRequestTask. The constructor reads defaults
 * from REPClient DB properties, so REPClient must already be initialized.
 */
public class CertRequestInfo { //data a kterych se vytvareji certifikacni zadosti
    public boolean bGenerateNewUser = false;
    public boolean bGenerateReqUser = false;
    public boolean bGenerateReqBoxAuth = false;
    public boolean bGenerateReqBoxEncrypt = false;
    //
    public ClientCertif clientCertifAuth = null;
    public ClientCertif clientCertifEncrypt = null;      
    public UsrCln userCln = null;
    //
    public String password = null;
    public String userName = null;//kompletni jmeno uzivatele   
    public String loginName = null;
    //      
    public String stateUser = null;
    public String orgNameUser = null;
    public String orgIDNumUser = null;
    public String orgIDExtNumUser = null;
    public String orgUnitUser = null;
    /** jmeno zamestnance, ktery bude uveden v certifikatu uzivatele*/    
    public String empName = null;
    /** osobni cislo zamestnance, ktery bude uveden v certifikatu uzivatele*/
    public String empNum = null;
    /** funkce zamestnance, ktery bude uveden v certifikatu uzivatele*/    
    public String empFunction = null;
    /** adresa zamestnance pro korespondenci spojenou s dodanim certifikatu, ktery bude uveden v certifikatu uzivatele*/    
    public String empEmail = null;
    //
    public String orgName = null; //nazev obce
    public String orgIDNum = null; //identifikator obce - jeji IC
    public String orgIDExtNum = null; //IDM
    public String orgUnit = null; //adresar
    public String repName = null; //krestni jmeno repbox - REP_ADDRESS (nastavovane vseobecne)
    //
    public String state = null; //stat do REPBOX certifikatu    
    public String orgNameReq = null; //nazev obce - do REPBOX cert. zadosti
    public String orgIDNumReq = null;  //!>identifikator obce - jeji IC
    public String orgIDExtNumReq = null; //IDM
    public String orgUnitReq = null;  //!>adresar
    public String repNameReq = null;  //!>name repbox - REP_ADDRESS (nastavovane vseobecne)
    //
    public String userCertFile =null;
    public String authCertFile =null;
    public String encryptCertFile =null; 
    //
    public int signKeyLength = -1;
    public int authKeyLength = -1;    
    public int encryptKeyLength = -1;
    /**
     * "?" stays until CertRequestTask stores the hash returned for that request.
     */
    public String publicKeySHAHash_Sign = "?";
    public String publicKeySHAHash_Auth = "?";
    public String publicKeySHAHash_Encrypt = "?";
    //    
    public CertRequestInfo() {      
      // These two objects go into the box requests and are registered with CrtManager only when
      // the matching flag is set.
      clientCertifAuth = new ClientCertif("A");
      clientCertifEncrypt = new ClientCertif("E");
      //
      userCln = new UsrCln();
      //default data pro ceritfikacni zadosti
      REPClient aREPClient = REPClient.getInstance();
      //
      orgNameReq = aREPClient.getDBProperty("ORG_NAME"); //nazev obce
      orgIDNumReq = aREPClient.getDBProperty("ORG_IDNUM"); //identifikator obce - jeji IC
      orgIDExtNumReq = aREPClient.getDBProperty("ORG_IDEXTNUM"); //IDM
      orgUnitReq = aREPClient.getDBProperty("ORG_UNIT"); //adresar
      repNameReq = aREPClient.getDBProperty("REP_ADDRESS"); //name repbox - REP_ADDRESS (nastavovane vseobecne)      
      //
      orgName = orgNameReq; //nazev obce
      orgIDNum = orgIDNumReq; //identifikator obce - jeji IC
      orgIDExtNum = orgIDExtNumReq; //IDM
      orgUnit = orgUnitReq; //adresar
      repName = repNameReq; //name repbox - REP_ADDRESS (nastavovane vseobecne)
      //
      orgNameUser = orgNameReq; //nazev obce
      orgIDNumUser = orgIDNumReq; //identifikator obce - jeji IC
      orgIDExtNumUser = orgIDExtNumReq; //IDM
      orgUnitUser = orgUnitReq; //adresar      
      //
      UsrCln loggedUser = AccessManager.getInstance().getLoggedUser();
      // With no logged user, empNum and empFunction become empty, but empEmail stays null.
      if(loggedUser!=null)
      {
        empNum = aREPClient.getDBProperty("CERT_REQ_EMP_NUM_".concat(loggedUser.userName)); //osobni cislo zamestnance, ktery bude uveden v certifikatu uzivatele
        empFunction = aREPClient.getDBProperty("CERT_REQ_EMP_FUNC_".concat(loggedUser.userName)); //funkce zamestnance, ktery bude uveden v certifikatu uzivatele
        empEmail = aREPClient.getDBProperty("CERT_REQ_EMP_EMAIL_".concat(loggedUser.userName)); //emailova adresa zamestnance, ktery bude uveden v certifikatu uzivatele      
      }
      else
      {
        empNum = "";
        empFunction = "";
      }
      //
      stateUser = "CZ";
      state = stateUser;
      //
      authCertFile = aREPClient.getDBProperty("CERT_REQ_AUTH_PATH");
      encryptCertFile = aREPClient.getDBProperty("CERT_REQ_ENCRYPT_PATH");
      userCertFile = aREPClient.getDBProperty("CERT_REQ_SIGN_PATH");
    }
    /**
     * userCertFile must not be null here. The suffix is added only once: "C:/req/jan" gives
     * "C:/req/jan_sign.req", and "C:/req/jan_sign.req" is returned unchanged.
     */
    public String getUserCertFile(){   
        if(userCertFile.endsWith("_sign.req"))
            return userCertFile;
        else
            return userCertFile.concat("_sign.req");
    }
    /**
     * Returns only the last path element, for example "jan_sign.req". Returns null when no path is
     * set.
     */
    public String getUserCertFileName(){   
        if(userCertFile == null)
            return null;
        
        return new File(getUserCertFile()).getName();
    }
    /**
     * Same rule with "_auth.req". authCertFile must not be null.
     */
    public String getAuthCertFile(){   
        if(authCertFile.endsWith("_auth.req"))
            return authCertFile;
        else
            return authCertFile.concat("_auth.req");
    }
    public String getAuthCertFileName(){
        if(authCertFile == null)
            return null;
        
        return new File(getAuthCertFile()).getName();
    }
     /**
      * Same rule with "_encrypt.req". encryptCertFile must not be null.
      */
     public String getEncryptCertFile(){
        if(encryptCertFile.endsWith("_encrypt.req"))
            return encryptCertFile;
        else
            return encryptCertFile.concat("_encrypt.req");
    }
    public String getEncryptCertFileName(){
        if(encryptCertFile == null)
            return null;
        
        return new File(getEncryptCertFile()).getName();
    }



}
