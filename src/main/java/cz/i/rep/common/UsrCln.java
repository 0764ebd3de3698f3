package cz.i.rep.common;

import cz.i.rep.client.CrtManager;

import java.io.File;

/**
 * <br>
 * UsrCln represents a user from the point of view of the client.
 */

// COMMENTS ---------------------------------------------------------------------------------------

/*

  Properties          - public scope is allowed in the following cases:
                          - in case that a placeholder is used (e.g. Organization, User)
                          - in case that the property is collected in more than one way depending on the client architecture
                        (it represents a class property in the DB conception)
                        in other cases all properties should have a protected scope and there should be access methods
                        such as get[PROPERTY NAME] and set[PROPERTY NAME]
                        
  PROPERTY DESCRIPTION 
  public   id                    - represents a primary key
  public   fullName              - represents the full user name
  public   userName              - represents the short user name
  public   passwordHash          - represents the user password hash
  public   decryptedPassword     - represents the decrypted password
  public   decryptedPasswordNew  - represents the new decrypted password
  public   encryptedPassphrase   - represents passphrase encrypted by user's own certificate
  public   decryptedPassphrase   - represents decrypted passphrase
  public   certificates          - represents a byte field with all certificates
  public   usrRole               - represents a role of a user in the system (for the defined roles see constants)
  public   isValid               - represents the information about user line validity
  public   defaultCertifID       - contains public certificate ID selected by user as default
  public   certifStrategy        - contains public certificate choosing strategy selected by user
  
 */

public class UsrCln {
	
  // CONSTANTS ----------------------------------------------------------------------------------------

  public static final String            ROLE_PRIVILEGED = "A";            // user has all privileges
  /**
   * isPrivileged accepts only ROLE_PRIVILEGED. Any other value, including null, counts as a normal
   * user, and ROLE_USER is the role a new UsrCln starts with.
   */
  public static final String            ROLE_USER = "U";                  // user has only default privileges
  /**
   * These values are meant for certifStrategy, and DATE is the one a new UsrCln starts with.
   */
  public static final String            CERT_STATEGY_DATE = "DATE";       // used for choosing newer cert in case user does not selected default manually
  public static final String            CERT_STATEGY_DEFAULT = "DEFAULT"; // used for choosing default cert in case user does not selected default manually
  public static final String            CERT_STATEGY_SHOW = "SHOW";       // used for choosing show dialog to choose cert in case user does not selected default manually
  
  
  // PROPERTIES ---------------------------------------------------------------------------------------

  /** represents a primary key*/            public Integer                    id = new Integer(-1);
  /** represents the full user name*/       public String                     fullName;
  /** represents the short user name*/      public String                     userName;
  /** password hash */                      public String                     passwordHash;
  /** represents the decrypted password */
  												public String                     decryptedPassword;
  /** represents the new decrypted password */
  												public String                     decryptedPasswordNew;
  /** represents passphrase encrypted by user's own certificate */
  										  public String                     encryptedPassphrase;
  /** represents decrypted passphrase */    public String                     decryptedPassphrase;
  /** represents a byte field with all user certificates */public byte[]        certificates = null;
  /** represents a role of a user in the system (for the defined roles see constants)*/
  												  public    String                     usrRole = ROLE_USER;
  /** represents the information about user line validity*/   public boolean  isValid = true;
  /** contains public certificate ID selected by user as default */public String defaultCertifID = null;
  /** contains public certificate choosing strategy selected by user */public String certifStrategy = CERT_STATEGY_DATE;

  

  
  
  // METHODS (INSTANCE) -------------------------------------------------------------------------------

  /**
   * Checks whether the user is privileged
   */
  public boolean isPrivileged() {
  	// Checking for null first keeps a user without a role from throwing here; such a user is
  	// simply not privileged.
  	if ((usrRole != null)&&(usrRole.equals(ROLE_PRIVILEGED))) return true;
  	return false;
  }

	/**
	 * Save all certificates of the user to selected file
	 */
	public void saveCertificates(File certifFile) throws Exception{
		// All certificates of the user are handed over as one byte array in a single call.
		CrtManager.saveCertificates(certificates, certifFile);
	}

	/**
	 * Returns copy of this Usr
	 */
	public UsrCln getCopy(){
		// The copy is shallow. The certificates array is the same object in both, so changing its
		// bytes affects both users.
		UsrCln aUsrCln = new UsrCln();
		aUsrCln.id 							=  id;
		
		aUsrCln.fullName 				=  fullName;
		aUsrCln.userName 				=  userName;
		aUsrCln.passwordHash 			=  passwordHash;
        // decryptedPasswordNew is not copied, so it is null on the copy.
        aUsrCln.decryptedPassword = decryptedPassword;
    	aUsrCln.encryptedPassphrase = encryptedPassphrase;
    	aUsrCln.decryptedPassphrase = decryptedPassphrase;
		aUsrCln.certificates 			=  certificates;
		aUsrCln.usrRole 				=  usrRole;
		aUsrCln.isValid 				=  isValid;
		
		aUsrCln.defaultCertifID	  	= 	defaultCertifID;
		aUsrCln.certifStrategy 		= 	certifStrategy;
		
		return aUsrCln;
	}

}
