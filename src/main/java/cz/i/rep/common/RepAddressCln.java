/*
 * Holds a client-side copy of a repository address, adding a free-text comment and a directory id,
 * plus database access for its certificate bytes. Instances come from the copying constructor or
 * from getCopy. loadCertificateFromDatabase fills the certificate lazily, and both saveCertificate
 * and hasCertificate rely on it. iHasCertificate records whether a lookup has settled the answer,
 * so hasCertificate queries at most while that state is unknown. isAlreadyUsed checks two link
 * tables, and certificateExpired reports any failure to parse or verify the chain as expired.
 */
package cz.i.rep.common;

import cz.i.rep.client.dbs.DBConnection;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.dbs.DBReader;
import cz.i.rep.client.dbs.DBStatement;
import cz.i.rep.client.dbs.DBStatementFactory;
import cz.i.rep.cryptoII.ChainVerifier;
import cz.i.rep.cryptoII.REPKeyStore;

import iaik.x509.X509Certificate;

import java.io.File;
import java.io.FileOutputStream;

/**
 * RepositoryPanel - contact info container. Extends RepAddress for a comment
 * field, to represent records in rp_tRepAddCln db table
 */
public class RepAddressCln extends RepAddress {
	
	public Integer idRepDir;
  // 0 = not known yet, 1 = no certificate, 2 = has certificate
  private int iHasCertificate = 0;
  
	public String comment;
	public RepAddressCln()
	{
		super();
	}

	/**
	 * Copies through the setters, so each field but ico also sets dirty to 1; comment and idRepDir
	 * stay null.
	 */
	public RepAddressCln(RepAddress aRepAddress)
	{
		super();
		this.setId(aRepAddress.getId());
		this.setDisplayedName(aRepAddress.getDisplayedName());
		this.setCategory(aRepAddress.getCategory());
		this.setCertificate(aRepAddress.getCertificate());
		this.setCompanyName(aRepAddress.getCompanyName());
		this.setContactEmail(aRepAddress.getContactEmail());
		this.setContactGSM(aRepAddress.getContactGSM());
		this.setContactName(aRepAddress.getContactName());
		this.setContactPhone(aRepAddress.getContactPhone());
		this.setRepName(aRepAddress.getRepName());
		this.setIco(aRepAddress.getIco());
// if there was no displayed name, use the Rep Name
    if(aRepAddress.getDisplayedName() == null || aRepAddress.getDisplayedName().trim().length() == 0)
      this.setDisplayedName(aRepAddress.getRepName());
    
    // A missing certificate leaves the state at 0 rather than 1, so hasCertificate will still look
    // in the database.
    if(getCertificate() != null ) iHasCertificate = 2;
    else iHasCertificate = 0;

	}
  /**
   * @return Returns the comment.
   */
  public String getComment() {
    return comment;
  }
  /**
   * @param comment The comment to set.
   */
  public void setComment(String comment) {
    this.comment = comment;
  }
  /**
   * Assigns fields directly instead of through setters, so the copy keeps dirty at 1 and
   * iHasCertificate at 0, and shares the same certificate array.
   */
  public RepAddressCln getCopy()
  {
  	RepAddressCln ra = new RepAddressCln();
  	ra.id = this.id;
 		ra.idRepDir = this.idRepDir;
 		ra.repName = this.repName;
 		ra.displayedName = this.displayedName;
 		ra.companyName = this.companyName;
 		ra.contactName = this.contactName;
 		ra.contactPhone = this.contactPhone;
 		ra.contactEmail = this.contactEmail;
 		ra.contactGSM = this.contactGSM;
 		ra.category = this.category;
 		ra.comment = this.comment;
 		ra.certificate = this.certificate;
 		ra.ico = this.ico;
 		// Only a null name falls back to repName here, whereas the copying constructor also
 		// replaces blank names.
 		if(ra.displayedName == null)
 			ra.displayedName = ra.repName;
 		return ra;
  }
  
  
  /**
   * Takes the certificate column of the first matching row and sets the field to null when no row
   * matches; any failure aborts the connection and is rethrown wrapped in a DBException.
   */
  public void loadCertificateFromDatabase() throws DBException
  {
    if(id == null) throw new DBException("No RepAddress ID specified.");
    
    DBConnection conn = new DBConnection();
    DBStatement sm = DBStatementFactory.makeInstance();
    
    try{
      conn.grantConnection();
      sm.setType(DBStatement.SELECT);
      sm.addTable("rp_tRepAddCln");
      sm.addColumn("certificate");
      sm.setWhere("repaddresscln_id=" + id.toString());
      sm.executeQuery(conn);
      DBReader reader = sm.getReader();
      if(reader.nextRow()){
        this.certificate = reader.getBLOBBytes(0);
      }else this.certificate = null;
    }catch(Exception e){
      try{conn.abort();}catch(Exception exx){};
      throw new DBException(e);
    }finally{
      // Runs on success and failure alike; errors while closing are swallowed so they cannot
      // replace the exception already thrown.
      try{
        if(sm != null) sm.close();
        conn.releaseConnection();
      }catch(Exception exx){}
    }
    
  }
  
  
  /**
   * Goes to the database only when no bytes are held in memory, and writes the raw bytes over any
   * existing file content.
   */
  public void saveCertificate(File certifFile) throws Exception
  {
    if(this.certificate == null) loadCertificateFromDatabase();
    if(this.certificate == null) throw new Exception("No REPAddress certificate.");  
    FileOutputStream outputStream = new FileOutputStream(certifFile);
    outputStream.write(certificate);
    outputStream.close();
  }  
  
  
  /**
   * True when the id appears in either rp_tJobRpAClnID or rp_tRepAGrClnID; one connection serves
   * both queries, and the statement is closed and reused for the second.
   */
  public boolean isAlreadyUsed() throws DBException
  {
    if(id == null) throw new DBException("No RepAddress ID specified.");
    
    
    DBConnection conn = new DBConnection();
    DBStatement sm = DBStatementFactory.makeInstance();
    
    try{
      conn.grantConnection();
      sm.setType(DBStatement.SELECT);
      sm.addTable("rp_tJobRpAClnID");
      sm.addColumn("repaddresscln_id");
      sm.setWhere("repaddresscln_id=" + id.toString());
      sm.executeQuery(conn);
      DBReader reader = sm.getReader();
      boolean bExists1 = reader.nextRow();
      sm.close();
      sm.addTable("rp_tRepAGrClnID");
      sm.addColumn("repaddresscln_id");
      sm.setWhere("repaddresscln_id=" + id.toString());
      sm.executeQuery(conn);
      reader = sm.getReader();
      boolean bExists2 = reader.nextRow();
      
      return bExists1 || bExists2;
    }catch(Exception e){
      try{conn.abort();}catch(Exception exx){};
      throw new DBException(e);
    }finally{
      try{
        if(sm != null) sm.close();
        conn.releaseConnection();
      }catch(Exception exx){}
    }    
  }  
  
  
  /**
   * After the first lookup the state follows the in-memory certificate, so a certificate set later
   * through setCertificate is still reported.
   */
  public boolean hasCertificate() throws DBException
  {
    if(iHasCertificate == 0) loadCertificateFromDatabase();  
    if(getCertificate() == null) iHasCertificate = 1;
    else iHasCertificate = 2;
    return certificate != null;
  }
    
  
  
  /**
   * Returns false only when the held bytes parse as an X.509 certificate whose chain builds and
   * verifies; a null certificate or any error yields true, and nothing is loaded from the database
   * first.
   */
  public boolean certificateExpired() throws DBException
  {
    try{
      X509Certificate cert = new X509Certificate(certificate);
      X509Certificate[] chain = REPKeyStore.createX509CertificateChain(cert);
      ChainVerifier chainVerifier = new ChainVerifier(chain);
      chainVerifier.verify(-1);
      return false;
    }catch(Exception e){
      return true;
    }
  }
  
  

}
