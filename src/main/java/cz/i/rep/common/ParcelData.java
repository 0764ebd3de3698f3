/*
 * Holds the header fields of one parcel that the GUI shows (sender, subject, type, recipient
 * counts, dates) as a serialisable object. isLocked, lock and unlock work on rows of
 * rp_tParcelDataLock keyed by this repId and the logged-in user's id: lock inserts such a row,
 * unlock deletes it, and isLocked checks whether one exists. storeAsTmpParcel writes a parcel row
 * and its envelope row in one transaction and returns a ParcelCln carrying only the new ids and
 * status. Each database method grants a connection, aborts and rethrows as DBException on failure,
 * and in a finally block closes the statement and releases the connection.
 */
package cz.i.rep.common;

import cz.i.rep.client.AccessManager;
import cz.i.rep.client.dbs.DBConnection;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.dbs.DBReader;
import cz.i.rep.client.dbs.DBStatement;
import cz.i.rep.client.dbs.DBStatementFactory;

import java.io.Serializable;
import java.sql.Types;

/**
 * Trida reprezentujici hlavicku parcely, tahle trida se pouziva v klientovi pro 
 * posilani dat jen urcitych dat o parcele do gui, protoze gui nepotrebuje znat
 * vsechny informace o parcele
 *
 */

public class ParcelData implements Serializable{
  
  /**
   * Serves as the key of lock rows and is stored as repID of the envelope written by
   * storeAsTmpParcel.
   */
  protected String repId = null;
  protected String rpFrom = null;	
	protected String subj = null;
	/**
	 * Must be non-null before storeAsTmpParcel, which calls equals on it; a null value ends in a
	 * DBException there.
	 */
	protected String repType = null;
	protected int recipientCount = 0;
	protected String dispatchDate = null;
	protected String parcelStatus = null;
	
	protected long fileLength = 0;
	protected int accessCount = 0;
	protected int deliveryCount = 0;
	protected String expirationDate = null;
	protected String archivationDate = null;
  
  public String processes = null;
	
	public ParcelData(){
		
	}
	public ParcelData(
		String repId,	
		String rpFrom,
		String subj,
		String repType,
		int recipientCount,
		String dispatchDate,
		String parcelStatus,
		long fileLength,
		int accessCount,
		int deliveryCount, 
		String expirationDate,
		String archivationDate){
		
		System.out.println("ParcelData:: konstruktor start");
		System.out.println("ParcelData:: repId" + repId);
		setRepId(repId);
		setRpFrom(rpFrom);
		setSubj(subj);
		setRepType(repType);
		setRecipientCount(recipientCount);
		setDispatchDate(dispatchDate);
		setParcelStatus(parcelStatus);
		setFileLength(fileLength);
		setAccessCount(accessCount);
		setDeliveryCount(deliveryCount);
		setExpirationDate(expirationDate);
		setArchivationDate(archivationDate);
		System.out.println("ParcelData:: archivatitonDate" + archivationDate);
		System.out.println("ParcelData:: konstruktor end");
		
	}
	
	
	/**
	 * @return Returns the archivationDate.
	 */
	public String getArchivationDate() {
		return archivationDate;
	}
	/**
	 * @return Returns the repType.
	 */
	public String getRepType() {
		return repType;
	}
	/**
	 * @return Returns the accessCount.
	 */
	public int getAccessCount() {
		return accessCount;
	}
	/**
	 * @return Returns the deliveryCount.
	 */
	public int getDeliveryCount() {
		return deliveryCount;
	}
	/**
	 * @return Returns the dispatchDate.
	 */
	public String getDispatchDate() {
		return dispatchDate;
	}
	/**
	 * @return Returns the expirationDate.
	 */
	public String getExpirationDate() {
		return expirationDate;
	}
	/**
	 * @return Returns the fileLength.
	 */
	public long getFileLength() {
		return fileLength;
	}
	/**
	 * @return Returns the parcelStatus.
	 */
	public String getParcelStatus() {
		return parcelStatus;
	}
	/**
	 * @return Returns the recipientCount.
	 */
	public int getRecipientCount() {
		return recipientCount;
	}
	/**
	 * @return Returns the repId.
	 */
	public String getRepId() {
		return repId;
	}
	/**
	 * @return Returns the rpFrom.
	 */
	public String getRpFrom() {
		return rpFrom;
	}

	/**
	 * @return Returns the subj.
	 */
	public String getSubj() {
		return subj;
	}
	/**
	 * @param archivationDate The archivationDate to set.
	 */
	public void setArchivationDate(String archivationDate) {
		this.archivationDate = archivationDate;
	}
	/**
	 * @param repType The repType to set.
	 */
	public void setRepType(String repType) {
		this.repType = repType;
	}
	/**
	 * @param accessCount The accessCount to set.
	 */
	public void setAccessCount(int accessCount) {
		this.accessCount = accessCount;
	}
	/**
	 * @param deliveryCount The deliveryCount to set.
	 */
	public void setDeliveryCount(int deliveryCount) {
		this.deliveryCount = deliveryCount;
	}
	/**
	 * @param dispatchDate The dispatchDate to set.
	 */
	public void setDispatchDate(String dispatchDate) {
		this.dispatchDate = dispatchDate;
	}
	/**
	 * @param expirationDate The expirationDate to set.
	 */
	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}
	/**
	 * @param fileLength The fileLength to set.
	 */
	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}
	/**
	 * @param parcelStatus The parcelStatus to set.
	 */
	public void setParcelStatus(String parcelStatus) {
		this.parcelStatus = parcelStatus;
	}
	/**
	 * @param recipientCount The recipientCount to set.
	 */
	public void setRecipientCount(int recipientCount) {
		this.recipientCount = recipientCount;
	}
	/**
	 * @param repId The repId to set.
	 */
	public void setRepId(String repId) {
		this.repId = repId;
	}
	/**
	 * @param rpFrom The rpFrom to set.
	 */
	public void setRpFrom(String rpFrom) {
		this.rpFrom = rpFrom;
	}
	/**
	 * @param subj The subj to set.
	 */
	public void setSubj(String subj) {
		this.subj = subj;
	}
	
	/**
	 * Vrací, jestli je zpráva zamčená či nikoliv
	 * 
	 * @return jestli je zpráva zamčená či nikoliv
	 */
	public boolean isLocked()
		throws DBException {
		
		// Stays false when the query finds no row.
		boolean ret = false;
		
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();

		try {
			conn.grantConnection();
			sm.setType(DBStatement.SELECT);
			
			sm.addTable("rp_tParcelDataLock");
			// Only the existence of a row matters, so a constant column is selected.
			sm.addColumn("1");
			// The lock is per user: a row left by another user does not make this method return
			// true. A null repId becomes the text null inside the quotes, through string
			// concatenation.
			sm.setWhere("repID='" + escapeSql(this.repId) + "' AND usercln_id=" + AccessManager.getInstance().getLoggedUser().id);
			
			sm.executeQuery(conn);
			
			DBReader reader = sm.getReader();
			// True when at least one matching row exists.
			ret = reader.nextRow();
			
			
		} catch (Exception e) {
			
			try {
				// A failure of abort itself is swallowed so that the original exception is the one
				// wrapped and rethrown.
				conn.abort();
				
			} catch (Exception ex) {
				
			}
			
			throw new DBException(e);
			
		} finally {
			
			try {
				
				// Errors while closing or releasing are ignored so they cannot hide the result or
				// the exception of the try block.
				if (sm != null) { sm.close(); }
				conn.releaseConnection();
				
			} catch (Exception exx) {
				
			}
			
		}
		
		return ret;
	}
	
	
	/**
	 * Zamkne zprávu
	 */
	public void lock()
		throws DBException {
		
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		
		try {
			conn.grantConnection();
			// lock does not check isLocked first, so calling it twice tries to insert the same
			// repID and user pair again.
			sm.setType(DBStatement.INSERT);
			sm.addTable("rp_tParcelDataLock");
			
			sm.addColumn("repID", "?");
			sm.addPreparedValue(this.repId, Types.CHAR);
			sm.addColumn("usercln_id", "?");
			sm.addPreparedValue(AccessManager.getInstance().getLoggedUser().id, Types.INTEGER);
			
			sm.executeUpdate(conn);
			
			// The lock row is committed here so that other connections can see it.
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
	 * Odemkne zprávu
	 */
	public void unlock()
		throws DBException {
		
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		
		try {
			conn.grantConnection();
			sm.setType(DBStatement.DELETE);
			
			sm.addTable("rp_tParcelDataLock");
			
			// Removes every lock row of this repId for the logged-in user, the same condition
			// isLocked tests.
			sm.setWhere("repID='" + escapeSql(this.repId) + "' AND usercln_id=" + AccessManager.getInstance().getLoggedUser().id);
			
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
	 * Zdvojí apostrofy, aby hodnota nemohla ukončit řetězcový literál v SQL
	 */
	private static String escapeSql(String value) {
		// Example: O'Neil becomes O''Neil, which SQL reads back as O'Neil; null stays null.
		return (value == null) ? null : value.replace("'", "''");
	}


	/**
	 * Uloží zprávu jako dočasnou parcelu
	 * 
	 * @throws DBException
   * @return ParcelCln hlavička nově uložené parcely
	 */
  public ParcelCln storeAsTmpParcel() throws DBException {
    ParcelCln retParcelCln = new ParcelCln();
    DBConnection conn = new DBConnection();
    DBStatement sm = DBStatementFactory.makeInstance();
    try {
      conn.grantConnection();
      // Both inserts run in one unit of work, so either the parcel and its envelope are both
      // stored or neither is.
      conn.beginWork();
      
      /** zapíšu parcelu do DB */
      sm.setType(DBStatement.INSERT);
      sm.addTable("rp_tParcelCln");
      
      // With a sequence the id is fetched before the insert and bound as the first value;
      // otherwise the database generates it and getNewID is read after executeUpdate.
      if (sm.bUseSequence()) {
      	sm.addColumn("parcelcln_id", "?");
      }
      sm.addColumn("foldercln_id", "?");
      sm.addColumn("parcelStatus", "?");
      sm.addColumn("txtMessage", "?");
      sm.addColumn("templFilePaths", "?");
      sm.addColumn("bHas3_Or2Sign", "?");
      
      
      Integer parcelId = null;
      
      if (sm.bUseSequence()) {
      	parcelId = (Integer)sm.getNewID();
      }

      // Prepared values are bound in the order the columns were added, so this id must come first
      // when a sequence is used.
      if (sm.bUseSequence()) {
      	sm.addPreparedValue(parcelId, Types.INTEGER);
      }

      // A null folder and status P mark a temporary parcel, the same condition
      // ParcelCln.getTmpParcel searches with foldercln_id IS NULL.
      sm.addPreparedValue(null, Types.INTEGER);
      sm.addPreparedValue("P", Types.CHAR);
      sm.addPreparedValue(null, Types.LONGVARCHAR);
      sm.addPreparedValue(null, Types.LONGVARCHAR);
		  // Stores 1 for a regular message (repType R) and 0 for any other type.
		  sm.addPreparedValue((this.getRepType().equals("R")) ? new Integer(1) : new Integer(0), Types.INTEGER);

      sm.executeUpdate(conn);
      
      if (!sm.bUseSequence()) {
      	parcelId = (Integer)sm.getNewID();
      }
      // The same statement object is closed and then reused for the envelope insert without its
      // type being set again.
      sm.close();
      
      /** zapíšu envelope parcely do DB */
      sm.addTable("rp_tEnvelope");
      
      if (sm.bUseSequence()) {
      	sm.addColumn("envelope_id", "?");
      }
      sm.addColumn("parcelcln_id", "?");
      sm.addColumn("repID", "?");
      sm.addColumn("parentRepID", "?");
      sm.addColumn("rpFrom", "?");
      sm.addColumn("rpTo", "?");
      sm.addColumn("params", "?");
      sm.addColumn("subj", "?");
      sm.addColumn("bodyHash", "?");
      sm.addColumn("bodySize", "?");
      sm.addColumn("repType", "?");
      sm.addColumn("signedContentFile", "?");
      sm.addColumn("dispatchDate", "?");

      
      Integer envId = null;
      
      if (sm.bUseSequence()) {
      	envId = (Integer)sm.getNewID();
      }

      if (sm.bUseSequence()) {
      	sm.addPreparedValue(envId, Types.INTEGER);
      }

      // Links the envelope to the parcel id obtained above, so this insert has to follow the
      // parcel insert.
      sm.addPreparedValue(parcelId, Types.INTEGER);
      sm.addPreparedValue(this.repId, Types.CHAR);
      sm.addPreparedValue(null, Types.CHAR);
      sm.addPreparedValue(this.rpFrom, Types.CHAR);
      sm.addPreparedValue(null, Types.CHAR);
      sm.addPreparedValue(null, Types.CHAR);
      sm.addPreparedValue(this.subj, Types.CHAR);
      sm.addPreparedValue(null, Types.CHAR);
      // Only repId, rpFrom, subj and repType come from this header; body size is 0 and the other
      // envelope fields are null.
      sm.addPreparedValue(new Long(0), Types.BIGINT);
      sm.addPreparedValue(this.repType, Types.CHAR);
      sm.addPreparedValue(null, Types.LONGVARBINARY);
      sm.addPreparedValue(null, java.sql.Types.TIMESTAMP);

      sm.executeUpdate(conn);
      
      if (!sm.bUseSequence()) {
        envId = (Integer)sm.getNewID();
      }
      sm.close();
      
      // Commits the parcel and envelope rows together.
      conn.commit();

      // The returned object has only its id, status and envelope id set; its other fields keep the
      // defaults of the ParcelCln constructor.
      retParcelCln.id = parcelId;
      retParcelCln.parcelStatus = "P";
      retParcelCln.envelope.id = envId;
      
    } catch (Exception e) {
      try {
        conn.abort();
      } catch (Exception ex) {
      }
      
      // Reached also when the envelope insert fails, in which case abort discards the parcel row
      // inserted earlier.
      throw new DBException(e);
      
    } finally {
      try {
        if (sm != null) { sm.close(); }
        conn.releaseConnection();
      } catch (Exception exx) {
      }
    }
    return retParcelCln;
  }

  
}
