/*
 * Manages client mail folders stored as rows of rp_tFolderCln, each row pointing to its parent
 * through prn_foldercln_id. The insert, delete, rename and move operations each open their own
 * connection, run one statement inside a transaction and commit. On any failure they abort and
 * rethrow wrapped in DBException. Listing reads one level of children at a time and, as it goes,
 * fills the static cache of the six system folders (INBOX, SENT, TOSEND, TRASH, DRAFTS,
 * TEMPLATES). The static getters return a cached folder or load it once by type; all instances
 * share this cache, and nothing in the class resets it to null.
 */
package cz.i.rep.common;

import cz.i.rep.client.dbs.DBConnection;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.dbs.DBReader;
import cz.i.rep.client.dbs.DBStatement;
import cz.i.rep.client.dbs.DBStatementFactory;

import java.sql.Types;
import java.util.ArrayList;

/**
* MailBoxCln class.
* Methods for management of folders.
*/
public class MailBoxCln {

	// default folders
	private static FolderCln defaultFolderInbox = null;
	private static FolderCln defaultFolderSent = null;
	private static FolderCln defaultFolderToSend = null;
	private static FolderCln defaultFolderTrash = null;
	private static FolderCln defaultFolderTemplates = null;
	private static FolderCln defaultFolderDrafts = null;

	/**
	* Adds a new Folder under specified parent folder.
	*/
	public void addFolder(FolderCln parentFolderCln, FolderCln aFolderCln) throws DBException {
		// The connection and statement are created before the try so that the finally block can
		// close and release them on every path.
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		try {
			conn.grantConnection();
			conn.beginWork();
			// insert
			sm.setType(DBStatement.INSERT);
			// With a sequence, the id is fetched before the insert and written as a column.
			// Otherwise the id column is left out and the id is read back only after the row
			// exists.
			if(sm.bUseSequence()) {
				aFolderCln.id = (Integer)sm.getNewID();
			}
			sm.addTable("rp_tFolderCln");
			if(sm.bUseSequence())
				sm.addColumn("foldercln_id", "?");
			sm.addColumn("prn_foldercln_id", "?");
			sm.addColumn("name", "?");
			sm.addColumn("type", "?");
			sm.addColumn("bSystemDefined", "?");
			// Prepared values must be bound in the same order as the columns added above, so the
			// conditional id value comes first to match the conditional id column.
			if(sm.bUseSequence())
				sm.addPreparedValue(aFolderCln.id, Types.INTEGER);
			sm.addPreparedValue(parentFolderCln.id, Types.INTEGER);
			sm.addPreparedValue(aFolderCln.name, Types.CHAR);
			sm.addPreparedValue(aFolderCln.type, Types.CHAR);
			// The flag is stored as SMALLINT 1 or 0, which matches the check for 1 when
			// listFolders reads it back.
			sm.addPreparedValue(aFolderCln.bSystemDefined ? new Short((short)1) : new Short((short)0), Types.SMALLINT);
			sm.executeUpdate(conn);
			if(!sm.bUseSequence()) {
				// The caller's FolderCln object is updated in place, so after a successful call
				// aFolderCln.id holds the new row's key in both modes.
				aFolderCln.id = (Integer)sm.getNewID();
			}			
			conn.commit();
		}
		catch (Exception e) {
			// Errors from abort itself are discarded so that they do not replace the original
			// exception, which is wrapped in DBException.
			try {conn.abort();} catch (Exception ex){}
			throw new DBException(e);
		}
		finally {
			// Cleanup errors are swallowed so they cannot override the result or the exception of
			// the try block.
			try {
				if(sm != null) sm.close();
				conn.releaseConnection();
			}
			catch(Exception exx) {};
		}	
	}

	/**
	* Deletes specified folder.
	*/
	public void deleteFolder(FolderCln aFolderCln) throws DBException {
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		try {
			conn.grantConnection();
			conn.beginWork();
			// delete
			sm.setType(DBStatement.DELETE);
			sm.addTable("rp_tFolderCln");
			// The id is concatenated into the condition, so a null aFolderCln.id fails in toString
			// and is reported as DBException after abort.
			sm.setWhere("foldercln_id=" + aFolderCln.id.toString());
			sm.executeUpdate(conn);
			conn.commit();
		}
		catch (Exception e) {
			try {conn.abort();} catch (Exception ex){}
			throw new DBException(e);
		}
		finally {
			try {
				if(sm != null) sm.close();
				conn.releaseConnection();
			}
			catch(Exception exx) {};
		}	
	}	

	/**
	* Not implemented yet, always returns null.
	*/
	public FolderCln getFolder(Integer idFolder) throws DBException {
		// TODO implement getFolder
		return null;

	}		

	
	/**
	* Update folder.
	*/
	public void updateFolder(FolderCln aFolderCln) throws DBException {
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		try {
			conn.grantConnection();
			conn.beginWork();
			// update
			sm.setType(DBStatement.UPDATE);
			sm.addTable("rp_tFolderCln");
			// Only the name column is rewritten; the type, parent and system flag keep their
			// stored values.
			sm.addColumn("name", "?");
			sm.addPreparedValue(aFolderCln.name, Types.CHAR);
			sm.setWhere("foldercln_id=" + aFolderCln.id.toString());
			sm.executeUpdate(conn);
			conn.commit();
		}
		catch (Exception e) {
			try {conn.abort();} catch (Exception ex){}
			throw new DBException(e);
		}
		finally {
			try {
				if(sm != null) sm.close();
				conn.releaseConnection();
			}
			catch(Exception exx) {};
		}	
	}	

	/**
	* Moves folder to another folder
	*/
	public void moveFolder(FolderCln aFolderCln, FolderCln destFolderCln) throws DBException {
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		try {
			conn.grantConnection();
			conn.beginWork();
			// update
			sm.setType(DBStatement.UPDATE);
			sm.addTable("rp_tFolderCln");
			// Only the parent link changes, and descendants still point at this folder's id, so
			// they move with it.
			sm.addColumn("prn_foldercln_id", "?");
			sm.addPreparedValue(destFolderCln.id, Types.INTEGER);
			sm.setWhere("foldercln_id=" + aFolderCln.id.toString());
			sm.executeUpdate(conn);
			conn.commit();
		}
		catch (Exception e) {
			try {conn.abort();} catch (Exception ex){}
			throw new DBException(e);
		}
		finally {
			try {
				if(sm != null) sm.close();
				conn.releaseConnection();
			}
			catch(Exception exx) {};
		}			
	}	

	/**
	* Gets list of subdirectories of a folder
	*/
	public ArrayList listFolders(Integer idParentFolder) throws DBException {
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		ArrayList arr = new ArrayList();
		try {
			// A plain read needs no transaction, so beginWork is not called here.
			conn.grantConnection();
			// select
			sm.setType(DBStatement.SELECT);
			sm.addTable("rp_tFolderCln");
			sm.addColumn("foldercln_id");
			sm.addColumn("name");
			sm.addColumn("type");
			sm.addColumn("bSystemDefined");
			// A null parent selects top-level folders, because SQL needs IS NULL rather than
			// =NULL. For example, idParentFolder 7 yields prn_foldercln_id=7.
			if(idParentFolder == null) {
				sm.setWhere("prn_foldercln_id IS NULL");
			}
			else {
				sm.setWhere("prn_foldercln_id=" + idParentFolder.toString());
			}
			sm.executeQuery(conn);
			DBReader reader = sm.getReader();
			while(reader.nextRow()) {
				FolderCln aFolderCln = new FolderCln();
				// The folder is added to the list before its fields are filled; the list holds the
				// same reference, so the later assignments still show in it.
				arr.add(aFolderCln);
				aFolderCln.id = new Integer(reader.getInt(0));
				// Text columns are trimmed to drop fixed-width padding; a null name or type fails
				// here and ends the listing with DBException.
				aFolderCln.name = reader.getString(1).trim();
				aFolderCln.type = reader.getString(2).trim();
				aFolderCln.bSystemDefined = (reader.getInt(3) == 1);
				// Each listed system folder may fill an empty default-folder slot, sparing a later
				// query by the matching getter.
				testDefaultFolder(aFolderCln);
			}
		}
		catch (Exception e) {
			try {conn.abort();} catch (Exception ex){}
			throw new DBException(e);
		}
		finally {
			try {
				if(sm != null) sm.close();
				conn.releaseConnection();
			}
			catch(Exception exx) {};
		}
		return arr;
	}



	/**
	 * Constructs new instance of MailBoxCln.
	 */
	public static final MailBoxCln getInstance() {
		// Each call returns a fresh object; instances hold no state of their own, and only the
		// static caches are shared.
		return new MailBoxCln();
	}

	/**
	 * Returns default system folder of type 'INBOX' .
	 */
	public static final FolderCln getDefaultFolderInbox() throws DBException {
		// The first successful call queries the database and keeps the result; later calls return
		// that same object, or the one listFolders cached earlier.
		if (defaultFolderInbox != null) {
			return defaultFolderInbox;
		}
		defaultFolderInbox = loadDefaultFolder("INBOX");
		return defaultFolderInbox;
	}

	/**
	 * Returns default system folder of type 'SENT' .
	 */
	public static final FolderCln getDefaultFolderSent() throws DBException {
		if (defaultFolderSent != null) {
			return defaultFolderSent;
		}
		defaultFolderSent = loadDefaultFolder("SENT");
		return defaultFolderSent;
	}

	/**
	 * Returns default system folder of type 'TOSEND' .
	 */
	public static final FolderCln getDefaultFolderToSend() throws DBException {
		if (defaultFolderToSend != null) {
			return defaultFolderToSend;
		}
		defaultFolderToSend = loadDefaultFolder("TOSEND");
		return defaultFolderToSend;
	}

	/**
	 * Returns default system folder of type 'TRASH' .
	 */
	public static final FolderCln getDefaultFolderTrash() throws DBException {
		if (defaultFolderTrash != null) {
			return defaultFolderTrash;
		}
		defaultFolderTrash = loadDefaultFolder("TRASH");
		return defaultFolderTrash;
	}

	/**
	 * Returns default system folder of type 'DRAFTS' .
	 */
	public static final FolderCln getDefaultFolderDrafts() throws DBException {
		if (defaultFolderDrafts != null) {
			return defaultFolderDrafts;
		}
		defaultFolderDrafts = loadDefaultFolder("DRAFTS");
		return defaultFolderDrafts;
	}

	/**
	 * Returns default system folder of type 'TEMPLATES' .
	 */
	public static final FolderCln getDefaultFolderTemplates() throws DBException {
		if (defaultFolderTemplates != null) {
			return defaultFolderTemplates;
		}
		defaultFolderTemplates = loadDefaultFolder("TEMPLATES");
		return defaultFolderTemplates;
	}

	/**
	* Loads specified default folder from database
	*/
	private static final FolderCln loadDefaultFolder(String type) throws DBException {
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		FolderCln aFolderCln = null;
		try {
			conn.grantConnection();
			// select
			sm.setType(DBStatement.SELECT);
			sm.addTable("rp_tFolderCln");
			sm.addColumn("foldercln_id");
			sm.addColumn("name");
			// The type strings passed in contain no LIKE wildcards, so this matches that exact
			// type. If several system folders share a type, the first row the reader returns is
			// used.
			sm.setWhere("bSystemDefined=1 AND type LIKE '" + type + "'");
			sm.executeQuery(conn);
			DBReader reader = sm.getReader();
			if (reader.nextRow()) {
				aFolderCln = new FolderCln();
				aFolderCln.id = new Integer(reader.getInt(0));
				// Unlike listFolders, the name is not trimmed, and the type comes from the
				// argument rather than from the row.
				aFolderCln.name = reader.getString(1);
				aFolderCln.type = type;
				aFolderCln.bSystemDefined = true;
			}
			else {
				// This throw happens inside the try, so the catch aborts and wraps it again. The
				// cache slot stays null, and the next getter call queries again.
				throw new DBException("No folder of specified type found.");
			}
		}
		catch (Exception e) {
			try {
				conn.abort();
			}
			catch (Exception ex) {}
			throw new DBException(e);
		}
		finally {
			try {
				if(sm != null) sm.close();
				conn.releaseConnection();
			}
			catch(Exception exx) {};
		}
		return aFolderCln;
	}


	/**
	 * Caches the folder as a default folder if it is the first system folder of its type.
	 */
	private static void testDefaultFolder(FolderCln aFolderCln) {
		// Only the first system folder of each type is kept. For example, a second INBOX folder
		// finds defaultFolderInbox already set, fails every other type test and leaves all slots
		// unchanged.
		if (aFolderCln.bSystemDefined && aFolderCln.type != null) {
			if (defaultFolderInbox == null && aFolderCln.type.equals("INBOX")) {
				defaultFolderInbox = aFolderCln;
			}
			else if (defaultFolderSent == null && aFolderCln.type.equals("SENT")) {
				defaultFolderSent = aFolderCln;
			}
			else if (defaultFolderToSend == null && aFolderCln.type.equals("TOSEND")) {
				defaultFolderToSend = aFolderCln;
			}
			else if (defaultFolderTrash == null && aFolderCln.type.equals("TRASH")) {
				defaultFolderTrash = aFolderCln;
			}
			else if (defaultFolderDrafts == null && aFolderCln.type.equals("DRAFTS")) {
				defaultFolderDrafts = aFolderCln;
			}
			else if (defaultFolderTemplates == null && aFolderCln.type.equals("TEMPLATES")) {
				defaultFolderTemplates = aFolderCln;
			}
		}
	}
}
