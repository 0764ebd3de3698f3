package cz.i.rep.common;

import cz.i.rep.client.FileUtils;
import cz.i.rep.client.REPClient;
import cz.i.rep.client.cryptoutils.CertInfo;
import cz.i.rep.client.dbs.DBConnection;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.dbs.DBReader;
import cz.i.rep.client.dbs.DBStatement;
import cz.i.rep.client.dbs.DBStatementFactory;
import cz.i.rep.client.gui.GuiUtils;
import cz.i.rep.client.gui.TimeFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * REP klient - journální záznam
 * 
 */
public class ParcelCln extends Parcel{
	
	// stavy zámku journálního záznamu
  public static final int LOCKSTATUS_UNLOCKED = 0; // není zamčen
	public static final int LOCKSTATUS_LOCKED = 1; // aktuálně se na něm pracuje
	public static final int LOCKSTATUS_DOWNLOADED = 2; // byl stažen do balíku maker
	public static final int LOCKSTATUS_SENT = 3; // byl odeslán balíkem maker
  /**
   * Returned by getLockStatus when the parcel has no row in rp_tParcelLock.
   */
  public static final int LOCKSTATUS_NOBODY_TO_PROCESS = 10;
	
	public Integer folderID = null;
	public Envelope envelope = null;
	public String signedContentFile = null;
	public File signedContentFileForForward = null; // soubor který se má připojit při forwardu
	public String txtMessage = null;
	public String mailMessage = null; // zpráva z emailu
	public String htmlMailMessage = null;
	
	public int parcelType;
	public static final int OLD_TYPE = 1; // zpráva přišla ve starém formátu
	public static final int NEW_TYPE = 2;
	
	/**
	 * 20 * 1024 * 1024 = 20,971,520 bytes. The long casts keep the product in long arithmetic.
	 */
	public static final long maxSize = (long)20 * (long)1024 * (long)1024; // = 20MB

	/** podepisovatel obálky */
	public String contentSigner = null;
	/** datum podepsání obálky */
	public Timestamp contentSignDate = null;
	public String stampCn = null;
	/** datum opatření doručenky časovým razítkem */
	public Timestamp stampDate = null;
	
	public String templFilePaths = null;
	public String errorStatusText = null;
	public ArrayList jobClnArr = null;
  public String processes = null;
  public Integer lockStatus = null;
  
  private boolean bHas3_Or2Signatures = false;
  
  public CertInfo crt = null;

	/**
	 * Konstruktor
	 */
	public ParcelCln() {
		this.envelope = new Envelope();
	}

	/**
	 * rika jestli je to klasicka zprava nebo doruceanka, zalozeno na prohledani obalky
	 * @return true, jde-li o klasickou zpravu
	 */
	public boolean isRegular(){
		// Only exactly "R" counts, and a null repType is not regular.
		return ((envelope.repType != null) && envelope.repType.equals("R"));
	}
	
	/**
	 * Načte obsah souboru do atributu mailMessage
	 *  
	 * @param mailTextFile soubor s textem mailu
	 * @throws Exception
	 */
	public void loadMailText(File mailTextFile)
		throws Exception {
		
		// The buffer is sized from the file length in bytes and filled by a single read call;
		// multi-byte characters give fewer chars than bytes, so only the chars read are kept.
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(mailTextFile)));
		int fLength = (int)mailTextFile.length();
		char[] txtChars = new char[fLength];
		int nRead = reader.read(txtChars, 0, fLength);
		reader.close();
		mailMessage = new String(txtChars, 0, Math.max(nRead, 0));
	}
	
	/**
	 * @return the jobClnArr
	 */
	public ArrayList getJobClnArr() {
		return jobClnArr;
	}

	/**
	 * @param jobClnArr the jobClnArr to set
	 */
	public void setJobClnArr(ArrayList jobClnArr) {
		this.jobClnArr = jobClnArr;
	}

	/**
	 * Uloží aktuální text e-mailové zprávy
	 * 
	 * @param mailTextFile soubor s textem mailu
	 * @throws Exception
	 */
	public void saveMailText(File mailTextFile)
		throws Exception {
		
		// A missing text is an error rather than an empty file.
		if (mailMessage == null) {
			throw new Exception("No mail text defined.");
		} else {
			// Uses the platform default charset, the same as loadMailText, so text saved and
			// loaded on one machine round-trips.
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(mailTextFile)));
			writer.print(mailMessage);
			writer.close();
		}
		
	}
	
	/**
	 * Vrátí dočasný soubor s textem zprávy z emailu
	 * @throws Exception
	 * @return File dočasný soubor s aktuální zprávou emailu
	 */
	public File getMailText()
		throws Exception {
		// Math.abs(Long.MIN_VALUE) stays negative, so the name can start with "-". An existing
		// file with the same name is overwritten by saveMailText, and the returned file is left to
		// the caller.
		long randLong = Math.abs((new Random()).nextLong());
		File txtMailMsgFile = new File(REPClient.getInstance().getTemporaryFolder(), randLong + ".txt"); 
		saveMailText(txtMailMsgFile);
		return txtMailMsgFile;
	}
	
	public String getEmailText() {
		
		// Null fields are concatenated as the text "null".
		String textMessage = GuiUtils.getString("TX_EMAILDOCFRM_FROM") + envelope.rpFrom + "\n" + 
			GuiUtils.getString("TX_EMAILDOCFRM_TO") + envelope.rpTo + "\n" +
			GuiUtils.getString("TX_EMAILDOCFRM_SUBJECT") + envelope.subj + "\n" + 
			txtMessage + "\n";
		
		// For regular messages contentSignDate is dereferenced, so it must be set.
		if ((envelope.repType != null) && envelope.repType.equals("R")) {
			textMessage += GuiUtils.getString("TX_EMAILDOCFRM_SIGN") + contentSigner + "\n" + 
				TimeFormat.getTSStringLong(new Timestamp(contentSignDate.getTime()))+"\n\n";
		}
		
		return textMessage;
	}

	/**
	 * Načte seznam příjemcovských úloh
	 */
	public ArrayList listJobCln()
		throws DBException {
		
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		ArrayList arr = new ArrayList();
		
		try {
			conn.grantConnection();
			sm.setType(DBStatement.SELECT);
			sm.addTable("rp_tJobRpAClnID");
			sm.addTable("rp_tRepAddCln");
			sm.addColumn("parcelcln_id");
			sm.addColumn("rp_tJobRpAClnID.repaddresscln_id");
			sm.addColumn("accessRcptDate");
			sm.addColumn("deliveryRcptDate");
			sm.addColumn("repName");
			
			String where = "rp_tJobRpAClnID.repaddresscln_id = rp_tRepAddCln.repaddresscln_id";
			where = where.concat(" AND parcelcln_id=".concat(id.toString()));
			sm.setWhere(where);
			sm.executeQuery(conn);
			
			DBReader reader = sm.getReader();
			
			while (reader.nextRow()) {
				JobCln aJobCln = new JobCln();
				arr.add(aJobCln);
				
				aJobCln.parcelClnId = new Integer(reader.getInt(0));
				aJobCln.repAddressClnId = new Integer(reader.getInt(1));
				
				aJobCln.accessRcptDate = reader.getTimestamp(2);
				// A SQL NULL timestamp is stored as null, not as whatever value the reader
				// returned.
				if(reader.wasNull()){
					aJobCln.accessRcptDate = null;
				}
				aJobCln.deliveryRcptDate = reader.getTimestamp(3);
				if(reader.wasNull()){
					aJobCln.deliveryRcptDate = null;
				}
				aJobCln.repName = reader.getString(4);
			}
			
		} catch (Exception e) {
			
			try {
				conn.abort();
				
			} catch (Exception ex) {
				
			}
			
			throw new DBException(e);
			
		} finally {
			
			try {
				
				if (sm != null) { sm.close(); }
				conn.releaseConnection();
				
			} catch (Exception exx) {
				
			}
			
		}
		
		return arr;
	}

  /**
   * @param bHas3_Or2Signatures The bHas3_Or2Signatures to set.
   */
  public void setSignaturesNumber(boolean bHas3_Or2Signatures) {
    this.bHas3_Or2Signatures = bHas3_Or2Signatures;
  }
  /**
   * @return Returns the bHas3_Or2Signatures.
   */
  public boolean getHas3Signatures() {
    return bHas3_Or2Signatures;
  }
  
  
	/**
	 * Zkontroluje, zda je parcelCln dorucenkou a pokud ano, pak naleznu parcelu ktere se tyka
	 * a vyplnim jeji datum ziskani
	 * @return true pro uspech
	 */
	public boolean checkParcelJobs() throws DBException{
		// "P" marks an access receipt and "D" a delivery receipt.
		boolean isAccessReceipt = ((this.envelope.repType != null) && this.envelope.repType.equals("P"));
		boolean isDeliveryReceipt = ((this.envelope.repType != null) && this.envelope.repType.equals("D"));
    // Any other repType, including null, is not a receipt. That counts as success with no database
    // work.
    if (!isAccessReceipt && !isDeliveryReceipt){ // nejsem vubec doruceneka
      return true;
      }
    // A receipt without a parent repID cannot be matched to a sent message. This is the only case
    // that returns false.
    if (this.envelope.parentRepID == null){ // adresat nebyl REP uzivatel
      return false;
      }
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();

		try{
			// nalezeni svazku
      RepAddressCln aRepAddress = null;
      // A delivery receipt finds the address by the envelope sender. An access receipt finds it by
      // the sentFrom parameter.
      if (isDeliveryReceipt){
        String s = envelope.rpFrom;
        aRepAddress = RepDir.getRepAddressCln(s);
        }
      else{ 
        String s = parseSentFrom(this.envelope.params);
        if (s == null){ // odesilatele nelze urcit
          return true;
          }
        aRepAddress = RepDir.getRepAddressCln(s);
        }
			// nalezeni parcely
			ParcelCln aParcelCln = FolderCln.getParcel(this.envelope.parentRepID, null, "R", true);
			// The finally block still runs on these early returns, closing sm and releasing conn
			// before any connection was granted. Any error there is swallowed.
			if ((aRepAddress == null) || (aParcelCln == null)){ // u jinych REP maker jsem zadne joby nemel
				return true;
				}
      // The parent's signed content files are deleted before the job row is updated, so they are
      // gone even when the update later fails.
      aParcelCln.deleteSignedContentFile();
			// vyplnim datum ziskani zpravy do tabulky jobu
			conn.grantConnection();
			sm.setType(DBStatement.UPDATE);
			sm.addTable("rp_tJobRpAClnID");
      if (isAccessReceipt){ // zadam informaci o ziskani
				sm.addColumn("accessRcptDate", "?");
			 	sm.addPreparedValue(new Timestamp(System.currentTimeMillis()), java.sql.Types.TIMESTAMP);
        }
      else if (isDeliveryReceipt){ // zadam informaci o dorucenani
        sm.addColumn("deliveryRcptDate", "?");
			 	sm.addPreparedValue(new Timestamp(System.currentTimeMillis()), java.sql.Types.TIMESTAMP);
        }
			// Only the job row for this parent parcel and this recipient address is touched.
			String where = "parcelcln_id=".concat(aParcelCln.id.toString());
			where = where.concat(" AND repaddresscln_id=".concat(aRepAddress.id.toString()));
      // The IS NULL condition keeps the first receipt time. A repeated receipt updates no row and
      // the method still returns true.
      if (isAccessReceipt){
			 where = where.concat(" AND accessRcptDate IS NULL"); // Nic by se nemelo menit 
        }
      if (isDeliveryReceipt){
        where = where.concat(" AND deliveryRcptDate IS NULL"); // Nic by se nemelo menit 
        }
			sm.setWhere(where);
			sm.executeUpdate(conn);
			conn.commit();
		}
		catch (Exception e){
			try{
				conn.abort();
			}
			catch (Exception ex){
			}			
			throw new DBException(e);
		}
		finally{
			try{
				if (sm != null){
					sm.close();
				}
				conn.releaseConnection();
		  	} 
			catch (Exception exx){
			}
		}
		return true;
	}
	
  
  /**
   * Vytahne hodnotu sentFrom z parametru obalky doruceneky
   * @param params parametry obalky oddelene strednikem
   * @return hodnota sentFrom nebo null, pokud chybi
   */
  private String parseSentFrom(String params) {
    // Null params mean the sender is unknown. checkParcelJobs then returns true without updating.
    if (params == null){
      return null;
      }
    // StringTokenizer skips empty tokens, so ";;" between entries is harmless.
    StringTokenizer st = new StringTokenizer(params, ";");
    while(st.hasMoreTokens()){
      String token = st.nextToken();
      // The first token that starts with the key wins, and later ones are ignored.
      if (token.startsWith("sentFrom")){
        // The key "sentFrom" has 8 characters, so substring(9) also drops the one separator after
        // it; "sentFrom=x" yields "x". The key must be followed by at least that one character.
        return token.substring(9);
        }
      }
    return null;      
    }


  /**
	 * Vrací jestli je zamčen
	 */
	public boolean isLocked()
	throws DBException {
		// Only LOCKSTATUS_LOCKED counts. DOWNLOADED, SENT and NOBODY_TO_PROCESS all read as not
		// locked.
		return this.getLockStatus() == LOCKSTATUS_LOCKED;
	}
	
	
	/**
	 * Zamkne parcelu
	 */
	public void lock()
		throws DBException {
		this.setLockStatus(LOCKSTATUS_LOCKED);
	}
	
	
	/**
	 * Odemkne parcelu
	 */
	public void unlock()
		throws DBException {
		this.setLockStatus(LOCKSTATUS_UNLOCKED);
	}
	
	
	/**
	 * Nastaví stav zámku parcely
	 * 
	 * @param lockStatus nový stav zámku parcely
	 */
	public void setLockStatus(int lockStatus)
		throws DBException {
		
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		
		try {
			conn.grantConnection();
			sm.setType(DBStatement.UPDATE);
			sm.addTable("rp_tParcelLock");
			
			sm.addColumn("status", "?");
			sm.addPreparedValue(new Integer(lockStatus), Types.INTEGER);
			
			sm.addColumn("lockdate", "?");
			sm.addPreparedValue(new Timestamp(Calendar.getInstance().getTimeInMillis()), java.sql.Types.TIMESTAMP);
			
			sm.setWhere("parcelcln_id="+this.id);

			sm.executeUpdate(conn);
			
			// The cache changes only after executeUpdate returns, so a failed update keeps the
			// previous cached value.
			this.lockStatus = new Integer(lockStatus);
			
		} catch (Exception e) {
			
			try {
				conn.abort();
				
			} catch (Exception ex) {
				
			}
			
			throw new DBException(e);
			
		} finally {
			
			try {
				
				if (sm != null) { sm.close(); }
				conn.releaseConnection();
				
			} catch (Exception exx) {
				
			}
			
		}
		
	}
	
	
	/**
	 * Vrací aktuální stav zámku parcely
	 * @return stav zámku parcely
	 */
	
	public int getLockStatus()
		throws DBException {
		
      // The value is cached per instance. Once it is loaded or set, the table is not read again,
      // so changes made elsewhere are not seen through this object.
      if (this.lockStatus != null) {
        return this.lockStatus.intValue();
      }
      
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		ArrayList arr = new ArrayList();
		
		try {
			conn.grantConnection();
			sm.setType(DBStatement.SELECT);
			sm.addTable("rp_tParcelLock");
			sm.addColumn("status");
			sm.setWhere("parcelcln_id="+this.id);
			sm.executeQuery(conn);
			DBReader reader = sm.getReader();

			if (reader.nextRow()) {
				this.lockStatus = new Integer(reader.getInt(0));
			} else {
				// A parcel with no row in rp_tParcelLock reports LOCKSTATUS_NOBODY_TO_PROCESS, not
				// LOCKSTATUS_UNLOCKED.
				this.lockStatus = new Integer(LOCKSTATUS_NOBODY_TO_PROCESS);
			}
			
		} catch (Exception e) {
			
			try {
				conn.abort();
				
			} catch (Exception ex) {
				
			}
			
			throw new DBException(e);
			
		} finally {
			
			try {
				
				if (sm != null) { sm.close(); }
				conn.releaseConnection();
				
			} catch (Exception exx) {
				
			}
			
		}
		
		return (this.lockStatus == null) ? -1 : this.lockStatus.intValue();
	}
	
	/**
		 * updates the parcelStatus in rp_tParcelCln
	 * @param status new parcel status
	 */
	public void updateStatus(String status) throws DBException {
    DBConnection conn = new DBConnection();
    DBStatement sm = DBStatementFactory.makeInstance();
    try {
    	conn.grantConnection();
    	sm.setType(DBStatement.UPDATE);
    	sm.addTable("rp_tParcelCln");

    	sm.addColumn("parcelStatus", "?");

    	sm.setWhere("parcelcln_id="+this.id);
    	sm.addPreparedValue(status, Types.CHAR);
    	sm.executeUpdate(conn);
    	conn.commit();
    } catch (Exception e) {
    	try {
    		conn.abort();
    	} catch (Exception ex) {
    	}
    	throw new DBException(e);
    } finally {
    	try {
    		if (sm != null) { sm.close(); }
    		conn.releaseConnection();
    	} catch (Exception exx) {
    	}
    }
	}
	
	
	/**
	 * Najde připravenou (neodeslanou) zprávu a vrátí potřebné identifikátory
	 * 
	 * @param repID identifikátor neodeslané zprávy
	 * @return temporary parcel
	 */
	public static ParcelCln getTmpParcel(String repID)
		throws DBException {
		
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		
		try {
			conn.grantConnection();
			sm.setType(DBStatement.SELECT);
			sm.addTable("rp_tParcelCln");
			sm.addTable("rp_tEnvelope");
			
			sm.addColumn("rp_tParcelCln.parcelcln_id");
			sm.addColumn("parcelStatus");
			sm.addColumn("envelope_id");
			
			// foldercln_id IS NULL limits the search to parcels not placed in any folder, which
			// are the rows storeAsTmpParcel creates. If several match, only the first row is used.
			sm.setWhere("rp_tParcelCln.parcelcln_id = rp_tEnvelope.parcelcln_id AND repID = '" + escapeSql(repID) + "' AND foldercln_id IS NULL");
			sm.executeQuery(conn);
			DBReader reader = sm.getReader();
			
			
			if (reader.nextRow()) {
				ParcelCln tmpParcel = new ParcelCln();
				tmpParcel.id = new Integer(reader.getInt(0));
				tmpParcel.parcelStatus = reader.getString(1);
				tmpParcel.envelope.id = new Integer(reader.getInt(2));
				return tmpParcel;
				
			} else {
				return null;
				
			}
			
			
		} finally {
			
			try {
				
				if (sm != null) { sm.close(); }
				conn.releaseConnection();
				
			} catch (Exception exx) {
				
			}
			
		}
		
	}

	
  /**
   * Najde zprávu podle repID a vrátí potřebné identifikátory
   * 
   * @param repID identifikátor zprávy
   * @return parcel
   */
  public static ParcelCln getParcel(String repID)
    throws DBException {
    
    DBConnection conn = new DBConnection();
    DBStatement sm = DBStatementFactory.makeInstance();
    
    try {
      conn.grantConnection();
      sm.setType(DBStatement.SELECT);
      sm.addTable("rp_tParcelCln");
      sm.addTable("rp_tEnvelope");
      
      sm.addColumn("rp_tParcelCln.parcelcln_id");
      sm.addColumn("parcelStatus");
      sm.addColumn("envelope_id");
      
      // Unlike getTmpParcel, there is no folder condition, so any parcel with this repID matches.
      // Only the first row is used.
      sm.setWhere("rp_tParcelCln.parcelcln_id = rp_tEnvelope.parcelcln_id AND repID = '" + escapeSql(repID) + "'");
      sm.executeQuery(conn);
      DBReader reader = sm.getReader();
      
      
      if (reader.nextRow()) {
        ParcelCln tmpParcel = new ParcelCln();
        tmpParcel.id = new Integer(reader.getInt(0));
        tmpParcel.parcelStatus = reader.getString(1);
        tmpParcel.envelope.id = new Integer(reader.getInt(2));
        return tmpParcel;
        
      } else {
        return null;
        
      }
      
      
    } finally {
      
      try {
        
        if (sm != null) { sm.close(); }
        conn.releaseConnection();
        
      } catch (Exception exx) {
        
      }
      
    }
    
  }

  /**
   * Zdvoji apostrofy, aby hodnota nemohla ukoncit retezcovy literal v SQL
   */
  private static String escapeSql(String value) {
    // Quotes are doubled: "a'b" becomes "a''b". Null stays null and turns into the text null when
    // concatenated.
    return (value == null) ? null : value.replace("'", "''");
  }
  
  
  /**
   * Pokusí se smazat soubor signedContentFile
   */
  public void deleteSignedContentFile() {
    // smažu obálku
		if(this.signedContentFile != null){
			// signedContentFile is a name inside the temporary folder. The forward variant is a
			// full File and is passed as it is, even when null.
			FileUtils.deleteFile(new File(REPClient.getInstance().getTemporaryFolder(), this.signedContentFile));
		}
		// mažu také variantu používanou pro forward
		FileUtils.deleteFile(this.signedContentFileForForward);
  }
    

	
}
