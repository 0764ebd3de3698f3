/*
 * Reads, stores, moves and deletes parcels of a folder in the database. Each parcel is a
 * rp_tParcelCln row with one rp_tEnvelope row, optional rp_tJobRpAClnID recipient links and a
 * rp_tParcelLock row. The listing methods all funnel into one private query builder that adds
 * filters and maps each row onto a ParcelCln and its envelope. Writes borrow a DBConnection, open
 * a transaction, run their statements through one reused DBStatement and commit; on any exception
 * they abort and rethrow as DBException, and the connection is released in finally either way.
 * Instance methods act on the folder named by id, while static ones take the folder or parcel as
 * arguments.
 */
package cz.i.rep.common;

import cz.i.rep.client.AccessManager;
import cz.i.rep.client.FileUtils;
import cz.i.rep.client.REPClient;
import cz.i.rep.client.dbs.DBConnection;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.dbs.DBStatement;
import cz.i.rep.client.dbs.DBStatementFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;

public class FolderCln{
	public Integer id;
	public String name;
	public String type;
    public boolean bSystemDefined = true;

	/**
	 * Lists every parcel in this folder, locked or not, most recent dispatchDate first.
	 */
	public ArrayList listParcels() throws DBException{
		return listParcels(id, null, null, null, false, false);
	}
	/**
	 * Same as listParcels, but drops parcels that have any rp_tParcelLock row whose status is 1.
	 */
	public ArrayList listNotLockedParcels() throws DBException{
		return listParcels(id, null, null, null, false, true);
	}

	/**
	 * Public form without lock filtering; each null argument leaves its filter out of the WHERE
	 * clause.
	 */
	public final static ArrayList listParcels(Integer idFolderCln, String repID, String parentRepID,
								 String repType, boolean bMustHave2Sign) throws DBException{
		return listParcels(idFolderCln, repID, parentRepID, repType, bMustHave2Sign, false);
	}

	/**
	 * Builds one SELECT joining envelope and parcel, with left joins to the lock and user tables
	 * so that parcels without a lock row still appear and their fullName comes back null. Each
	 * non-null string filter appends a LIKE with a ? placeholder, so callers may pass SQL
	 * wildcards; for example, repID "AB%" matches every repID that starts with AB.
	 */
	private final static ArrayList listParcels(Integer idFolderCln, String repID, String parentRepID,
								 String repType, boolean bMustHave2Sign, boolean bSkipLocked) throws DBException{
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		ArrayList arr = new ArrayList();
		try{
			conn.grantConnection();
			Connection dbConn = conn.getConnection();
			String query = 
				"SELECT rp_tParcelCln.parcelcln_id, foldercln_id, "+
				"\t    parcelStatus, txtMessage, templFilePaths, "+
				"\t    bHas3_Or2Sign, rp_tEnvelope.envelope_id, "+
				"\t    rp_tEnvelope.repID, parentRepID, rpFrom, rpTo, "+
				"\t    params, subj, repType, dispatchDate, "+
				"\t    signedContentFile, bodySize, bodyHash, fullName FROM rp_tEnvelope, rp_tParcelCln LEFT JOIN rp_tParcelLock ON rp_tParcelCln.parcelcln_id="+
				"\t\t\t\t rp_tParcelLock.parcelcln_id LEFT JOIN rp_tUsrCln ON rp_tParcelLock.usercln_id="+
				"\t\t\t     rp_tUsrCln.usercln_id ";
			// The join condition always comes first, so every later filter can start with AND.
			String where = "WHERE rp_tEnvelope.parcelcln_id=rp_tParcelCln.parcelcln_id";
			// LIKE patterns bound as statement parameters
			ArrayList likeParams = new ArrayList();
			
			// The folder id is an Integer, so its decimal text goes straight into the clause
			// instead of being bound as a parameter.
			if (idFolderCln != null)
				where = where.concat(" AND foldercln_id="+idFolderCln.toString());
			if (repID != null){
				where = where.concat(" AND repID LIKE ?");
				likeParams.add(repID);
			}
			if (parentRepID != null){
				where = where.concat(" AND parentRepID LIKE ?");
				likeParams.add(parentRepID);
			}
			if (repType != null){
				where = where.concat(" AND repType LIKE ?");
				likeParams.add(repType);
			}
			// With bMustHave2Sign set, only rows whose bHas3_Or2Sign column is 0 are kept.
			if (bMustHave2Sign)
				where = where.concat(" AND bHas3_Or2Sign=0");
			if (bSkipLocked)
		    	where = where.concat(" AND rp_tEnvelope.parcelcln_id NOT IN "+
		    						"\t(SELECT parcelcln_id FROM rp_tParcelLock     WHERE status = 1)");
			query = new StringBuffer().append(query).append(" ").append(where).append(" ORDER BY dispatchDate DESC").toString();
			PreparedStatement ps = dbConn.prepareStatement(query);
			// Placeholders are numbered from 1 in the order the filters were appended, which is
			// the order of likeParams. For example, with repID and repType given and parentRepID
			// null, repID binds to 1 and repType to 2.
			for(int i=0; i<likeParams.size(); i++)
				ps.setString(i+1, (String)likeParams.get(i));
			ResultSet reader = ps.executeQuery();
			while(reader.next()){
				ParcelCln aParcelCln = new ParcelCln();
				arr.add(aParcelCln);
				
				aParcelCln.id = new Integer(reader.getInt(1));
				aParcelCln.folderID = new Integer(reader.getInt(2));
				aParcelCln.parcelStatus = reader.getString(3);
				aParcelCln.txtMessage = reader.getString(4);
				aParcelCln.templFilePaths = reader.getString(5);
				// A column 6 value of 1 is passed as true; any other value is passed as false.
				aParcelCln.setSignaturesNumber((reader.getInt(6) == 1));
				aParcelCln.envelope.id = new Integer(reader.getInt(7));
				aParcelCln.envelope.repID = reader.getString(8);
				aParcelCln.envelope.parentRepID = reader.getString(9);
				// Keeps an SQL NULL parentRepID as a Java null.
				if(reader.wasNull())
					aParcelCln.envelope.parentRepID = null;
				aParcelCln.envelope.rpFrom = reader.getString(10);
				aParcelCln.envelope.rpTo = reader.getString(11);
				aParcelCln.envelope.params = reader.getString(12);
				aParcelCln.envelope.subj = reader.getString(13);
				aParcelCln.envelope.repType = reader.getString(14);
				aParcelCln.envelope.dispatchDate = reader.getTimestamp(15);
				// getLong yields 0 when bodySize is SQL NULL.
				aParcelCln.envelope.bodySize = reader.getLong(17);
				aParcelCln.envelope.bodyHash = reader.getString(18);
				// fullName of the locking user comes through the left joins and is null when there
				// is no lock or user row; it is replaced with "" so processes is never null.
				aParcelCln.processes = reader.getString(19);
				if(aParcelCln.processes == null)
					aParcelCln.processes = "";
			}
		}
		catch(Exception e){
			// Errors from abort are swallowed, so the exception that gets wrapped is the original
			// one.
			try { conn.abort(); } catch(Exception ex){}
			throw new DBException(e);
		}
		finally{
			try{
				if(sm != null)
					sm.close();
				// Runs on success and on failure, so the connection is always handed back.
				conn.releaseConnection();
			}
			catch(Exception exx){}
		}
		return arr;
	}

	/**
	 * Because listParcels sorts by dispatchDate descending, the first element is the most recently
	 * dispatched match; returns null when nothing matches.
	 */
	public static final ParcelCln getParcel(String repID, String parentRepID,
			   String repType, boolean bMustHave2Sign) throws DBException{
		ArrayList parcelClnArr = FolderCln.listParcels(null, repID, parentRepID, repType, bMustHave2Sign);
		if(!parcelClnArr.isEmpty())
			return (ParcelCln)parcelClnArr.get(0);
		return null;
	}
	public static final ParcelCln getParcel(String repID, String parentRepID,
			   String repType) throws DBException{
		return getParcel(repID, parentRepID, repType, false);
	}
	/**
	 * Returns null rather than an empty list when nothing matches, so callers must test for null.
	 */
	public static final ArrayList getParcels(String repID, String parentRepID,
											 String repType) throws DBException{
		ArrayList parcelClnArr = FolderCln.listParcels(null, repID, parentRepID, repType, false);
		if(!parcelClnArr.isEmpty())
			return parcelClnArr;
		return null;
	}

	/**
	 * Copies the signedContentFile of the envelope with the given parcel id into a new temp file.
	 * Returns null when no row matches. Each matching row creates a fresh temp file that replaces
	 * contentFile, so with two rows the second row's file is returned. An SQL NULL content gives a
	 * temp file with nothing written to it, not null.
	 */
	public final static File getContentFile(Integer id) throws DBException{
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		File contentFile = null;
		try{
			conn.grantConnection();
			Connection dbConn = conn.getConnection();
			String query = 
				"SELECT signedContentFile FROM rp_tEnvelope WHERE rp_tEnvelope.parcelcln_id=?";
			PreparedStatement ps = dbConn.prepareStatement(query);
			ps.setObject(1, id);
			ResultSet reader = ps.executeQuery();
			while(reader.next()){
				byte[] fileContent = reader.getBytes(1);
				contentFile = FileUtils.createTempFile();
				if(fileContent != null){
					FileOutputStream fos = new FileOutputStream(contentFile);
					fos.write(fileContent);
					fos.close();
				}
			}
		}
		catch(Exception e){
			try { conn.abort(); } catch(Exception ex){}
			throw new DBException(e);
		}
		finally{
			try{
				if(sm != null)
					sm.close();
				conn.releaseConnection();
			}
			catch(Exception exx){}
		}
		return contentFile;
	}

	/**
	 * Inserts the parcel, its envelope, its recipient links and a lock row for the logged user,
	 * all in one transaction. It fills in aParcelCln.id, envelope.id and each job's parcelClnId.
	 * It throws before touching the database when the envelope is null.
	 */
	public void addParcel(ParcelCln aParcelCln, File signedContentFile) throws DBException{
		if(aParcelCln.envelope == null)
			throw new DBException("No envelope or body defined.");
		
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		BufferedInputStream fis = null;
		try{
			conn.grantConnection();
			conn.beginWork();
			
			sm.setType(DBStatement.INSERT);
			sm.addTable("rp_tParcelCln");
			// With a sequence, the key is fetched before the insert and bound as the first column;
			// otherwise the database generates it and getNewID is read after executeUpdate.
			// Prepared values must be added in exactly the same order as the columns.
			if(sm.bUseSequence())
				sm.addColumn("parcelcln_id", "?");
			sm.addColumn("foldercln_id", "?");
	        sm.addColumn("parcelStatus", "?");
	        sm.addColumn("txtMessage", "?");
	        // templFilePaths is added as a column only when it is non-null, and its value below is
	        // guarded the same way, so columns and values stay aligned.
	        if(aParcelCln.templFilePaths != null)
	        	sm.addColumn("templFilePaths", "?");
	        sm.addColumn("bHas3_Or2Sign", "?");
	        if(sm.bUseSequence())
	        	aParcelCln.id = (Integer)sm.getNewID();
	        if(sm.bUseSequence())
	        	sm.addPreparedValue(aParcelCln.id, Types.INTEGER);
	        sm.addPreparedValue(id, Types.INTEGER);
	        sm.addPreparedValue(aParcelCln.parcelStatus, Types.CHAR);
	        sm.addPreparedValue(aParcelCln.txtMessage, Types.LONGVARCHAR);
	        if(aParcelCln.templFilePaths != null)
	        	sm.addPreparedValue(aParcelCln.templFilePaths, Types.LONGVARCHAR);
	        // The signature flag is stored as 1 for true and 0 for false, which listParcels reads
	        // back.
	        sm.addPreparedValue(aParcelCln.getHas3Signatures() ? new Integer(1) : new Integer(0), Types.INTEGER);
	        sm.executeUpdate(conn);
	        if(!sm.bUseSequence())
	        	aParcelCln.id = (Integer)sm.getNewID();
	        sm.close();
	        
            sm.addTable("rp_tEnvelope");
            if(sm.bUseSequence())
			    sm.addColumn("envelope_id", "?");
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
            if(sm.bUseSequence())
            	aParcelCln.envelope.id = (Integer)sm.getNewID();
            if(sm.bUseSequence())
            	sm.addPreparedValue(aParcelCln.envelope.id, Types.INTEGER);
            // The envelope refers to the parcel id obtained above, so the parcel insert has to run
            // first.
            sm.addPreparedValue(aParcelCln.id, Types.INTEGER);
            sm.addPreparedValue(aParcelCln.envelope.repID, Types.CHAR);
            sm.addPreparedValue(aParcelCln.envelope.parentRepID, Types.CHAR);
            sm.addPreparedValue(aParcelCln.envelope.rpFrom, Types.CHAR);
            sm.addPreparedValue(aParcelCln.envelope.rpTo, Types.CHAR);
            sm.addPreparedValue(aParcelCln.envelope.params, Types.CHAR);
            sm.addPreparedValue(aParcelCln.envelope.subj, Types.CHAR);
            sm.addPreparedValue(aParcelCln.envelope.bodyHash, Types.CHAR);
            sm.addPreparedValue(new Long(aParcelCln.envelope.bodySize), Types.BIGINT);
            sm.addPreparedValue(aParcelCln.envelope.repType, Types.CHAR);
		    // A null file binds SQL NULL. Otherwise the open stream is bound and read during
		    // executeUpdate, so it is closed only in finally.
		    if(signedContentFile == null)
		    	sm.addPreparedValue(null, Types.LONGVARBINARY);
		    else{
		    	fis = new BufferedInputStream(new FileInputStream(signedContentFile));
		    	sm.addPreparedValue(fis, Types.LONGVARBINARY);
		    }
            sm.addPreparedValue(aParcelCln.envelope.dispatchDate, Types.TIMESTAMP);
            sm.executeUpdate(conn);
            if(!sm.bUseSequence())
            	aParcelCln.envelope.id = (Integer)sm.getNewID();
            sm.close();
            
            // Writes one link row per JobCln and stamps the job with the new parcel id.
            // clearPreparedValues after each execute makes the next pair bind from the first
            // position again.
            if(aParcelCln.getJobClnArr() != null && !aParcelCln.getJobClnArr().isEmpty()){
	            sm.addTable("rp_tJobRpAClnID");
	            sm.addColumn("parcelcln_id", "?");
	            sm.addColumn("repaddresscln_id", "?");
	            for(int i=0; i<aParcelCln.getJobClnArr().size(); i++){
	            	JobCln aJobCln = (JobCln)aParcelCln.getJobClnArr().get(i);
	            	aJobCln.parcelClnId = aParcelCln.id;
		            sm.addPreparedValue(aParcelCln.id, Types.INTEGER);
		            sm.addPreparedValue(aJobCln.repAddressClnId, Types.INTEGER);
		            sm.executeUpdate(conn);
		            sm.clearPreparedValues();
	            }
            }

            int lockStatus;
            // Compares this folder's id with the default inbox id, so this.id must be set here.
            if(this.id.equals(MailBoxCln.getDefaultFolderInbox().id)){
                // parcels in the inbox get lock status 2
            	lockStatus = ParcelCln.LOCKSTATUS_DOWNLOADED;
            }
            else{
            	lockStatus = ParcelCln.LOCKSTATUS_UNLOCKED;
            }
            sm.close();

            sm.setType(DBStatement.INSERT);
            sm.addTable("rp_tParcelLock");
            sm.addColumn("parcelcln_id", "?");
            sm.addPreparedValue(aParcelCln.id, Types.INTEGER);
            sm.addColumn("usercln_id", "?");
            // The lock row ties the new parcel to the currently logged-in user.
            sm.addPreparedValue(AccessManager.getInstance().getLoggedUser().id, Types.INTEGER);
            sm.addColumn("status", "?");
            sm.addPreparedValue(new Integer(lockStatus), Types.INTEGER);
            sm.executeUpdate(conn);
            
			// All the inserts become visible together; a failure before this point rolls every one
			// of them back.
			conn.commit();
		}
		catch(Exception e){
			try { conn.abort(); } catch(Exception ex){}
			throw new DBException(e);
		}
		finally{
			try{
				// The content stream is closed only after the transaction has ended, because the
				// insert reads it.
				if(fis != null) fis.close();
				if(sm != null) sm.close();
				conn.releaseConnection();
			}
			catch(Exception exx){}
		}
		
	}

	/**
	 * Deletes the envelope, the parcel, its link rows and only the logged user's lock row, in one
	 * transaction; both aParcelCln.id and envelope.id must be set. After the commit it deletes the
	 * file named by signedContentFile in the client's temporary folder.
	 */
	public final static void deleteParcel(ParcelCln aParcelCln) throws DBException{
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		try{
			conn.grantConnection();
			conn.beginWork();
			
			sm.setType(DBStatement.DELETE);
			sm.addTable("rp_tEnvelope");
			sm.setWhere("envelope_id="+aParcelCln.envelope.id.toString());
            sm.executeUpdate(conn);
	        sm.close();

			sm.addTable("rp_tParcelCln");
			sm.setWhere("parcelcln_id="+aParcelCln.id.toString());
            sm.executeUpdate(conn);
	        sm.close();
	        
            sm.addTable("rp_tJobRpAClnID");
            sm.setWhere("parcelcln_id="+aParcelCln.id.toString());
            sm.executeUpdate(conn);
	        sm.close();
	        
        	sm.addTable("rp_tParcelLock");
        	sm.setWhere("parcelcln_id="+aParcelCln.id.toString()+" AND "+
        			   "usercln_id="+AccessManager.getInstance().getLoggedUser().id);
        	sm.executeUpdate(conn);
	        
			conn.commit();
			
	        // Done only after the commit, so a rolled-back delete leaves the file in place.
	        // File.delete just returns false if the file is absent.
	        if(aParcelCln.signedContentFile != null){
				File aContentFile = new File(REPClient.getInstance().getTemporaryFolder(), aParcelCln.signedContentFile);
				aContentFile.delete();
	        }
		}
		catch(Exception e){
			try { conn.abort(); } catch(Exception ex){}
			throw new DBException(e);
		}
		finally{
			try{
				if(sm != null)
					sm.close();
				conn.releaseConnection();
			}
			catch(Exception exx){}
		}
		
	}
	
	/**
	 * Reassigns each given parcel to this folder with one UPDATE per parcel inside a single
	 * transaction, so either all of them move or none do. An empty list commits without changing
	 * anything.
	 */
	public final void moveTo(ArrayList parcelClnArr) throws DBException{
		if(id == null)
			throw new DBException("No folder primary key defined.");
        
	    DBConnection conn = new DBConnection();
	    DBStatement sm = DBStatementFactory.makeInstance();
	    try{
	    	conn.grantConnection();
	    	conn.beginWork();

	    	sm.setType(DBStatement.UPDATE);
	    	sm.addTable("rp_tParcelCln");
	    	sm.addColumn("foldercln_id", "?");
	    	sm.setWhere("parcelcln_id=?");
	    	for(int i=0; i<parcelClnArr.size(); i++){
	    		ParcelCln aParcelCln = (ParcelCln)parcelClnArr.get(i);
	    		sm.addPreparedValue(id, Types.INTEGER);
	    		sm.addPreparedValue(aParcelCln.id, Types.INTEGER);
	    		sm.executeUpdate(conn);
	    		// Clearing the values makes each pass bind the folder id at position 1 and the
	    		// parcel id at position 2.
	    		sm.clearPreparedValues();
	    	}

	    	conn.commit();
	    }
	    catch(Exception e){
	    	try { conn.abort(); } catch(Exception ex){}
	    	throw new DBException(e);
	    }
	    finally{
	    	try{
				if(sm != null)
					sm.close();
	    		conn.releaseConnection();
	    	}
	    	catch(Exception exx){}
	    }
	}

	public final void copyTo(ArrayList parcelClnArr) throws DBException{
		
	}
}
