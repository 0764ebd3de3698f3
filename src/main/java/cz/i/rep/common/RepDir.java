/*
 * Reads and writes address book data through the DBConnection/DBStatement layer: folders in
 * rp_tRepDir, entries in rp_tRepAddCln, groups in rp_tGroupCln and group membership in the cross
 * table rp_tRepAGrClnID. Each database method opens its own connection and builds one statement in
 * a fixed order: type, table, columns, then prepared values, then the where clause and execution.
 * Write methods wrap their work in beginWork/commit, and any failure rolls back through abort and
 * is rethrown as DBException. The finally block closes the statement and releases the connection.
 * Several instance methods use the receiving folder's id as their context, so the same object
 * decides where entries and subfolders are placed and which entries are listed.
 */
package cz.i.rep.common;

import cz.i.rep.client.dbs.DBConnection;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.dbs.DBReader;
import cz.i.rep.client.dbs.DBStatement;
import cz.i.rep.client.dbs.DBStatementFactory;

import java.io.ByteArrayInputStream;
import java.sql.Types;
import java.util.ArrayList;

/**
 * <br>
 * RepDir is mapped to the rp_tRepDir database table.
 * It also contains methods for representation of structure of the Address Book.
 */

// COMMENTS ---------------------------------------------------------------------------------------

/*

  Properties          - no scope limitation
  PROPERTY DESCRIPTION 
  public   id         - represents a primary key - identifier of database record of this object
  public   idRepDir   - represents a foreign key - identifier of database record of parent object
  public   name       - name of virtual folder

 */

public class RepDir {
	private static RepDir repDir = null;
		
  // PROPERTIES ---------------------------------------------------------------------------------------

  public Integer                    id = null;                   // primary key
  /**
   * Holds null for a folder at the root level; listRepDir turns a SQL NULL parent into null here
   * through the wasNull check.
   */
  public Integer                    idRepDir = null;             // foreign key - it represents an identifier of parent RepDir
  public String                     name = null;                 // name of the directory or the address book (the name can be null)

  
  
  
  
  // METHODS (INSTANCE) -------------------------------------------------------------------------------

  public ArrayList requestList() {
  	return null;
  }



  public int requestStatus() {
  	return 0;
  }




  // METHODS (CLASS) ----------------------------------------------------------------------------------

  /**
   * used to get repAddressCln from database
   */
	public static final RepAddressCln getRepAddressCln(String repName) throws DBException {
		// The connection and statement exist only for this call, and grantConnection inside the
		// try opens the connection. No beginWork is called because the method only reads, but
		// abort is still called on failure.
		DBConnection conn     = new DBConnection();
		DBStatement sm        = DBStatementFactory.makeInstance();
		RepAddressCln aRepAddressCln = null; // the reference to the selected record
    DBReader reader = null;
		try { 
			conn.grantConnection();

      // request the data
    	sm.setType(DBStatement.SELECT);
			sm.addTable("rp_tRepAddCln");
    	sm.addColumn("repaddresscln_id");
    	sm.addColumn("repdir_id");
    	sm.addColumn("repName");
    	sm.addColumn("displayedName");
    	sm.addColumn("companyName");
    	sm.addColumn("contactName");
    	sm.addColumn("contactPhone");
    	sm.addColumn("contactEmail");
    	sm.addColumn("comment");
    	sm.addColumn("companyICO");
    	// single quotes are doubled so the name stays inside the SQL literal
    	sm.setWhere("repName LIKE '".concat(repName.replace("'", "''")).concat("'"));
			sm.executeQuery(conn);

			reader = sm.getReader();
			// Only the first matching row is read and any further matches are ignored; with no
			// match the method returns null rather than an empty object.
			if (reader.nextRow()) {
				aRepAddressCln = new RepAddressCln();
				// Reader indexes are zero-based and follow the order of the addColumn calls above,
				// so adding or removing a column shifts every later index.
				aRepAddressCln.id = new Integer(reader.getInt(0));
				aRepAddressCln.idRepDir = new Integer(reader.getInt(1));
				// wasNull reports on the most recently read column, so this check must directly
				// follow getInt(1); getInt yields 0 for a SQL NULL, which would otherwise look
				// like folder 0.
				if (reader.wasNull()) aRepAddressCln.idRepDir = null;
				// Only these ten columns are loaded; certificate and contactGSM are not selected,
				// so they are not set on the returned object.
				aRepAddressCln.repName          = reader.getString(2);
				aRepAddressCln.displayedName    = reader.getString(3);
				aRepAddressCln.companyName      = reader.getString(4);
				aRepAddressCln.contactName      = reader.getString(5);
				aRepAddressCln.contactPhone     = reader.getString(6);
				aRepAddressCln.contactEmail     = reader.getString(7);
				aRepAddressCln.comment          = reader.getString(8);
				aRepAddressCln.ico              = reader.getString(9);
			}
		} catch (Exception e) { 
			// A failure inside abort is swallowed so that the original exception is the one
			// wrapped and thrown.
			try {conn.abort();} catch (Exception ex) {}
			throw new DBException(e);
		} finally {
			// Exceptions from closing or releasing are ignored so they cannot replace the return
			// value or the exception already thrown from the catch block.
			try { if (sm != null) sm.close(); conn.releaseConnection(); } catch (Exception exx) {}
		}
		return aRepAddressCln;
	}

  /**
   * used to create new representative in the database
   */
	public void addAddress(RepAddressCln aRepAddressCln) throws DBException {
		// The insert runs inside a transaction opened by beginWork and is only made permanent by
		// the commit after the new id is known.
		DBConnection conn = new DBConnection();
		DBStatement sm    = DBStatementFactory.makeInstance();
		try { 
			conn.grantConnection();
			conn.beginWork();

      // insert the new object
	  	sm.setType(DBStatement.INSERT);
			sm.addTable("rp_tRepAddCln");

			// In sequence mode the primary key is written explicitly, so the column is added.
			// Otherwise the column is left out and the database assigns the key, which is read
			// back after execution.
			if (sm.bUseSequence()) sm.addColumn("repaddresscln_id", "?");
			sm.addColumn("repdir_id", "?");
    	sm.addColumn("repName", "?");
			sm.addColumn("displayedName", "?");
			sm.addColumn("companyName", "?");
			sm.addColumn("contactName", "?");
			sm.addColumn("contactPhone", "?");
			sm.addColumn("contactEmail", "?");
			sm.addColumn("certificate", "?");
			sm.addColumn("comment", "?");
			sm.addColumn("companyICO", "?");
			// In sequence mode the new key is fetched before the insert, so the caller's object
			// already carries its id when the row is written.
			if (sm.bUseSequence()) aRepAddressCln.id = (Integer) sm.getNewID();
			// The entry is always placed in the folder this RepDir represents. Any idRepDir set by
			// the caller is overwritten on the passed object; a RepDir with a null id puts the
			// entry at the root.
			aRepAddressCln.idRepDir = id;
			// Prepared values bind to the "?" placeholders by position, so they must follow the
			// addColumn order exactly. The conditional id value mirrors the conditional id column.
			if (sm.bUseSequence()) sm.addPreparedValue(aRepAddressCln.id,         Types.INTEGER);
			sm.addPreparedValue(aRepAddressCln.idRepDir,        Types.INTEGER);
    	sm.addPreparedValue(aRepAddressCln.repName,        Types.CHAR); 
    	sm.addPreparedValue(aRepAddressCln.displayedName,        Types.CHAR); 
    	sm.addPreparedValue(aRepAddressCln.companyName,        Types.CHAR); 
    	sm.addPreparedValue(aRepAddressCln.contactName,        Types.CHAR); 
    	sm.addPreparedValue(aRepAddressCln.contactPhone,        Types.CHAR); 
    	sm.addPreparedValue(aRepAddressCln.contactEmail,        Types.CHAR); 
			// The certificate bytes are streamed as LONGVARBINARY, and an absent certificate binds
			// null so the placeholder count still matches.
			if (aRepAddressCln.certificate != null) {
	    	sm.addPreparedValue(new ByteArrayInputStream(aRepAddressCln.certificate),        Types.LONGVARBINARY); 
			} else {
	    	sm.addPreparedValue(null,        Types.LONGVARBINARY); 			
			}
			sm.addPreparedValue(aRepAddressCln.comment,        Types.CHAR); 
    	sm.addPreparedValue(aRepAddressCln.ico,        Types.CHAR); 

    	sm.executeUpdate(conn);
    	// Without sequence mode the generated key is read only after executeUpdate, because it
    	// does not exist before the row is inserted.
    	if (! sm.bUseSequence()) aRepAddressCln.id = (Integer) sm.getNewID();

	  	conn.commit();
		} catch (Exception e) { 
			try {conn.abort();} catch (Exception ex) {}
			throw new DBException(e);
		} finally {
			try { if (sm != null) sm.close(); conn.releaseConnection(); } catch (Exception exx) {}
		}
	}
	
  /**
   * used to update the data of the representative
   */
	public void updateAddress(RepAddressCln aRepAddressCln) throws DBException {
		DBConnection conn = new DBConnection();
		DBStatement sm    = DBStatementFactory.makeInstance();
		try { 
			conn.grantConnection();
			conn.beginWork();

      // update the object
	  	sm.setType(DBStatement.UPDATE);
			sm.addTable("rp_tRepAddCln");
			// Unlike addAddress, the folder comes from the entry's own idRepDir, and contactGSM is
			// written as well. The value order below must match these eleven columns.
			sm.addColumn("repdir_id", "?");
    	sm.addColumn("repName", "?");
			sm.addColumn("displayedName", "?");
			sm.addColumn("companyName", "?");
			sm.addColumn("contactName", "?");
			sm.addColumn("contactPhone", "?");
			sm.addColumn("contactEmail", "?");
			sm.addColumn("certificate", "?");
			sm.addColumn("comment", "?");
			sm.addColumn("companyICO", "?");
			sm.addColumn("contactGSM", "?");

			sm.addPreparedValue(aRepAddressCln.idRepDir,        Types.INTEGER);
    	sm.addPreparedValue(aRepAddressCln.repName,        Types.CHAR); 
    	sm.addPreparedValue(aRepAddressCln.displayedName,        Types.CHAR); 
    	sm.addPreparedValue(aRepAddressCln.companyName,        Types.CHAR); 
    	sm.addPreparedValue(aRepAddressCln.contactName,        Types.CHAR); 
    	sm.addPreparedValue(aRepAddressCln.contactPhone,        Types.CHAR); 
    	sm.addPreparedValue(aRepAddressCln.contactEmail,        Types.CHAR); 
			if (aRepAddressCln.certificate != null) {
	    	sm.addPreparedValue(new ByteArrayInputStream(aRepAddressCln.certificate),        Types.LONGVARBINARY); 
			} else {
	    	sm.addPreparedValue(null,        Types.LONGVARBINARY); 			
			}
			sm.addPreparedValue(aRepAddressCln.comment,        Types.CHAR); 
    	sm.addPreparedValue(aRepAddressCln.ico,        Types.CHAR); 
    	sm.addPreparedValue(aRepAddressCln.contactGSM,        Types.CHAR);     	
      
    	// The row is chosen by the entry's id; a null id fails here with a NullPointerException,
    	// which ends up wrapped in a DBException after the rollback.
    	sm.setWhere("repaddresscln_id=".concat(aRepAddressCln.id.toString()));
    	sm.executeUpdate(conn);

	  	conn.commit();
		} catch (Exception e) { 
			try {conn.abort();} catch (Exception ex) {}
			throw new DBException(e);
		} finally {
			try { if (sm != null) sm.close(); conn.releaseConnection(); } catch (Exception exx) {}
		}
	}
	
	/**
	 * Changes only the repName column of the entry identified by its id and leaves all other
	 * fields in the database as they are.
	 */
	public void updateREPName(RepAddressCln aRepAddressCln) throws DBException {
		DBConnection conn = new DBConnection();
		DBStatement sm    = DBStatementFactory.makeInstance();
		try { 
			conn.grantConnection();
			conn.beginWork();

      // update the object
	  	sm.setType(DBStatement.UPDATE);
			sm.addTable("rp_tRepAddCln");
			sm.addColumn("repName", "?");
			sm.addPreparedValue(aRepAddressCln.repName,        Types.CHAR);     	
    	sm.setWhere("repaddresscln_id=".concat(aRepAddressCln.id.toString()));
    	sm.executeUpdate(conn);
	  	conn.commit();
		} catch (Exception e) { 
			try {conn.abort();} catch (Exception ex) {}
			throw new DBException(e);
		} finally {
			try { if (sm != null) sm.close(); conn.releaseConnection(); } catch (Exception exx) {}
		}
	}

  /**
   * deletes the representative from the database 
   */
	public void deleteAddress(RepAddressCln aRepAddressCln) throws DBException {
		// Deletes the entry row by id alone; the folder it belongs to plays no part.
		DBConnection conn = new DBConnection();
		DBStatement sm    = DBStatementFactory.makeInstance();
		try { 
			conn.grantConnection();
			conn.beginWork();

      // delete the object
	  	sm.setType(DBStatement.DELETE);
			sm.addTable("rp_tRepAddCln");
			sm.setWhere("repaddresscln_id = ".concat(aRepAddressCln.id.toString()));
			sm.executeUpdate(conn);

	  	conn.commit();
		} catch (Exception e) { 
			try {conn.abort();} catch (Exception ex) {}
			throw new DBException(e);
		} finally {
			try { if (sm != null) sm.close(); conn.releaseConnection(); } catch (Exception exx) {}
		}
	}

  /**
   * Method is used to obtain a list of all directories (folders) in the Address Book.
   * If method gets null as parameter, it returns root repDirs.
   */
	public static ArrayList listRepDir(Integer parentRepDirId) throws DBException {
		// Static, so it can be called without a folder object and returns a new list, empty when
		// no folder matches.
		DBConnection conn = new DBConnection();
		DBStatement sm    = DBStatementFactory.makeInstance();
		ArrayList arr = new ArrayList();
    DBReader reader = null;
		try { 
			conn.grantConnection();

      // request the data
    	sm.setType(DBStatement.SELECT);
			sm.addTable("rp_tRepDir");
    	sm.addColumn("repdir_id");
    	sm.addColumn("prn_repdir_id");
    	sm.addColumn("name");
    	// A null parent needs IS NULL because "prn_repdir_id = NULL" matches no rows in SQL. For
    	// parent 12 the clause becomes prn_repdir_id=12.
    	if (parentRepDirId == null) {
    		sm.setWhere("prn_repdir_id IS NULL");
    	} else {
      	sm.setWhere("prn_repdir_id=".concat(parentRepDirId.toString()));
    	}
			sm.executeQuery(conn);

			reader = sm.getReader();
			while (reader.nextRow()) {
				RepDir aRepDir = new RepDir();
				// The object is added before its fields are filled; the list holds the same
				// reference, so it sees the values set below.
				arr.add(aRepDir); // tell the structure about the found object
				aRepDir.id = new Integer(reader.getInt(0));
				aRepDir.idRepDir = new Integer(reader.getInt(1));
				// Must directly follow getInt(1) so that a SQL NULL parent is stored as null
				// instead of 0.
				if (reader.wasNull()) aRepDir.idRepDir = null;
				aRepDir.name = reader.getString(2);
			}
		} catch (Exception e) { 
			try {conn.abort();} catch (Exception ex) {}
			throw new DBException(e);
		} finally {
			try { if (sm != null) sm.close(); conn.releaseConnection(); } catch (Exception exx) {}
		}
		
		return arr;
	}

  /**
   * Method is used to obtain a list of all addresses in the selected directory (folder) in 
   * the Address Book.
   */
	public ArrayList listAddresses() throws DBException {
		// Lists entries of the folder given by this object's id, sorted by displayedName, and
		// returns an empty list when none match.
		DBConnection conn = new DBConnection();
		DBStatement sm    = DBStatementFactory.makeInstance();
		ArrayList arr = new ArrayList();
    DBReader reader = null;
		try { 
			conn.grantConnection();

      // request the data
    	sm.setType(DBStatement.SELECT);
			sm.addTable("rp_tRepAddCln");
    	sm.addColumn("repaddresscln_id");
    	sm.addColumn("repdir_id");
    	sm.addColumn("repName");
    	sm.addColumn("displayedName");
    	sm.addColumn("companyName");
    	sm.addColumn("contactName");
    	sm.addColumn("contactPhone");
    	sm.addColumn("contactEmail");
    	sm.addColumn("comment");
    	sm.addColumn("companyICO");
    	sm.addColumn("contactGSM");
    	sm.addColumnOrderBy("displayedName");
    	// The id chooses the filter: null selects root entries with IS NULL, -1 sets no where
    	// clause so every entry is listed, and any other value such as 5 gives repdir_id=5.
    	if (id == null) {
    		sm.setWhere("repdir_id IS NULL"); // requested only that which are in the root 
    	} else {
    		// Comparing an Integer with the int literal unboxes it, so this is a numeric test and
    		// not a reference comparison.
    		if(id==(-1)) {
    			// id -1: no filter, addresses of all directories are listed
    		} else {
      		sm.setWhere("repdir_id=".concat(id.toString()));
    		}
    	}
			sm.executeQuery(conn);

			reader = sm.getReader();
			while (reader.nextRow()) {
				RepAddressCln aRepAddressCln = new RepAddressCln();
				arr.add(aRepAddressCln); // tell the structure about the found object
				// Eleven columns are read here, contactGSM included at index 10, which is one more
				// than getRepAddressCln reads.
				aRepAddressCln.id = new Integer(reader.getInt(0));
				aRepAddressCln.idRepDir = new Integer(reader.getInt(1));
				if (reader.wasNull()) aRepAddressCln.idRepDir = null;
				aRepAddressCln.repName          = reader.getString(2);
				aRepAddressCln.displayedName    = reader.getString(3);
				aRepAddressCln.companyName      = reader.getString(4);
				aRepAddressCln.contactName      = reader.getString(5);
				aRepAddressCln.contactPhone     = reader.getString(6);
				aRepAddressCln.contactEmail     = reader.getString(7);
				aRepAddressCln.comment          = reader.getString(8);
				aRepAddressCln.ico              = reader.getString(9);
				aRepAddressCln.contactGSM       = reader.getString(10);
			}
		} catch (Exception e) { 
			try {conn.abort();} catch (Exception ex) {}
			throw new DBException(e);
		} finally {
			try { if (sm != null) sm.close(); conn.releaseConnection(); } catch (Exception exx) {}
		}
		
		return arr;
	}

  /**
   * Method is used to obtain a list of all groups of representatives
   */
	public static final ArrayList listGroups() throws DBException {
		// Static, and loads only each group's id and name in name order; the addresses of the
		// groups are not read.
		DBConnection conn = new DBConnection();
		DBStatement sm    = DBStatementFactory.makeInstance();
		ArrayList arr = new ArrayList();
    DBReader reader = null;
		try { 
			conn.grantConnection();

      // request the data
    	sm.setType(DBStatement.SELECT);
			sm.addTable("rp_tGroupCln");
			sm.addColumn("groupcln_id");
			sm.addColumn("name");
    	sm.addColumnOrderBy("name");
			sm.executeQuery(conn);

			reader = sm.getReader();
			while (reader.nextRow()) {
				GroupCln aGroupCln = new GroupCln();
				arr.add(aGroupCln);
				aGroupCln.id   = new Integer(reader.getInt(0));
				aGroupCln.name = reader.getString(1);
			}
		} catch (Exception e) { 
			try {conn.abort();} catch (Exception ex) {}
			throw new DBException(e);
		} finally {
			try { if (sm != null) sm.close(); conn.releaseConnection(); } catch (Exception exx) {}
		}
		
		return arr;
	}

	/**
	 * Each call returns a fresh object with every field null, so calling listAddresses on it lists
	 * root entries and addRepDir on it creates a root folder.
	 */
	public static RepDir getInstance(){
		return new RepDir();
	}
	

  /**
   * Method is used to map the selected group to the database tables rp_tGroupCln and rp_tRepAGrClnID.
   */
	public void addGroup(GroupCln aGroupCln) throws DBException {
		// The group row and its membership rows are written in one transaction, so a failed
		// membership insert rolls back the group row too.
		DBConnection conn = new DBConnection();
		DBStatement sm    = DBStatementFactory.makeInstance();
		try { 
			conn.grantConnection();
			conn.beginWork();

      // insert the new object
	  	sm.setType(DBStatement.INSERT);
			sm.addTable("rp_tGroupCln");
			// In sequence mode the id is fetched first, because the cross-table rows below need it
			// as their foreign key.
			if (sm.bUseSequence()) aGroupCln.id = (Integer) sm.getNewID();
			if (sm.bUseSequence()) sm.addColumn("groupcln_id", "?");
			sm.addColumn("name", "?");
			if (sm.bUseSequence()) sm.addPreparedValue(aGroupCln.id,         Types.INTEGER);
    	sm.addPreparedValue(aGroupCln.name,        Types.CHAR); 

    	sm.executeUpdate(conn);
    	
    	// The same statement object is reused for the cross-table insert that follows.
    	sm.close();
    	
    	// Without sequence mode the group id assigned by the database is read here; every
    	// membership row below uses it.
    	if (! sm.bUseSequence()) aGroupCln.id = (Integer) sm.getNewID();

      // insert the cross table entries
      sm.setType(DBStatement.INSERT);
			sm.addTable("rp_tRepAGrClnID");
			sm.addColumn("groupcln_id", "?");
			sm.addColumn("repaddresscln_id", "?");
      // One row is inserted per address, e.g. group 7 with addresses 3 and 9 gives rows (7,3) and
      // (7,9). An empty address list inserts the group alone.
      for (int i=0; i<aGroupCln.getAddresses().size(); i++) {
      	RepAddressCln aRepAddressCln = (RepAddressCln) aGroupCln.getAddresses().get(i);

  			sm.addPreparedValue(aGroupCln.id,         Types.INTEGER);
	    	sm.addPreparedValue(aRepAddressCln.id,        Types.INTEGER); 
	    	
	    	sm.executeUpdate(conn);
	    	// Clearing after each execution keeps each row at exactly two values; without it,
	    	// values from earlier iterations would pile up.
	    	sm.clearPreparedValues();
      }
      
	  	conn.commit();
		} catch (Exception e) { 
			// Unlike the other methods, failures while aborting or releasing are printed instead
			// of silently dropped.
			try {conn.abort();} catch (Exception ex) {ex.printStackTrace();}
			throw new DBException(e);
		} finally {
			try { if (sm != null) sm.close(); conn.releaseConnection(); } catch (Exception exx) {exx.printStackTrace();}
		}
	}
	
  /**
   * used by Address Book for modifying an existing group in both tables rp_tGroupCln and rp_tRepAGrClnID
   */
	public void updateGroup(GroupCln aGroupCln) throws DBException {
		// Renames the group and then replaces its whole membership: every existing cross row for
		// the group is deleted and the current address list is inserted again.
		DBConnection conn = new DBConnection();
		DBStatement sm    = DBStatementFactory.makeInstance();
		try { 
			conn.grantConnection();
			conn.beginWork();

      // modify the object
	  	sm.setType(DBStatement.UPDATE);
			sm.addTable("rp_tGroupCln");
			sm.addColumn("name", "?");
			sm.addPreparedValue(aGroupCln.name,        Types.CHAR);     	
    	sm.setWhere("groupcln_id=".concat(aGroupCln.id.toString()));
    	sm.executeUpdate(conn);
    	
    	sm.close();
    	
    	// delete the entries from rp_tRepAGrClnID
	  	sm.setType(DBStatement.DELETE);
			sm.addTable("rp_tRepAGrClnID");
			// Removing all rows for the group first means addresses dropped from the list lose
			// their membership, and kept ones are not duplicated by the reinsert.
			sm.setWhere("groupcln_id=".concat(aGroupCln.id.toString()));
			sm.executeUpdate(conn);
			
    	sm.close();
    	
      // insert the cross table entries
      sm.setType(DBStatement.INSERT);
			sm.addTable("rp_tRepAGrClnID");
			sm.addColumn("groupcln_id", "?");
			sm.addColumn("repaddresscln_id", "?");

	  	sm.setType(DBStatement.INSERT);
      // Each pass binds the group id and one address id, executes, then clears the values for the
      // next address; an empty list leaves the group with no members.
      for (int i=0; i<aGroupCln.getAddresses().size(); i++) {
      	RepAddressCln aRepAddressCln = (RepAddressCln) aGroupCln.getAddresses().get(i);
	    	
  			sm.addPreparedValue(aGroupCln.id,         Types.INTEGER);
	    	sm.addPreparedValue(aRepAddressCln.id,        Types.INTEGER); 

	    	sm.executeUpdate(conn);
	    	sm.clearPreparedValues();
      }
      
	  	conn.commit();
		} catch (Exception e) { 
			try {conn.abort();} catch (Exception ex) {}
			throw new DBException(e);
		} finally {
			try { if (sm != null) sm.close(); conn.releaseConnection(); } catch (Exception exx) {}
		}
	}
	
  /**
   * Method is used to delete the selected group from both tables rp_tGroupCln and rp_tRepAGrClnID.
   */
	public void deleteGroup(GroupCln aGroupCln) throws DBException {
		// The group row and its cross rows are handled in one transaction, so the commit happens
		// only if both statements succeed.
		DBConnection conn = new DBConnection();
		DBStatement sm    = DBStatementFactory.makeInstance();
		try { 
			conn.grantConnection();
			conn.beginWork();
      // delete the object
	  	sm.setType(DBStatement.DELETE);
			sm.addTable("rp_tGroupCln");
			sm.setWhere("groupcln_id = ".concat(aGroupCln.id.toString()));
			sm.executeUpdate(conn);

    	sm.close();
			// After close, the statement is pointed at rp_tRepAGrClnID with the same groupcln_id
			// filter as the group delete.
			sm.addTable("rp_tRepAGrClnID");
			sm.setWhere("groupcln_id = ".concat(aGroupCln.id.toString()));
			sm.executeUpdate(conn);

	  	conn.commit();
		} catch (Exception e) { 
			try {conn.abort();} catch (Exception ex) {}
			throw new DBException(e);
		} finally {
			try { if (sm != null) sm.close(); conn.releaseConnection(); } catch (Exception exx) {}
		}
	}

  /**
   * Method is used to move the selected address to the destination directory (folder) in the Address Book. 
   */
	public void moveAddress(RepAddressCln aRepAddressCln, RepDir destRepDir) throws DBException {
		// destRepDir.id is read before the other overload's try block, so a null destRepDir throws
		// a NullPointerException rather than a DBException.
		moveAddress(aRepAddressCln, destRepDir.id);
	}

  /**
   * Method is used to move the selected address to the destination directory (folder) in the Address Book. 
   */
	public void moveAddress(RepAddressCln aRepAddressCln, Integer destRepDirId) throws DBException {
		// Sets repdir_id of the entry to the given folder id; the value is bound as a prepared
		// INTEGER, so a null id is passed on as it is.
		DBConnection conn = new DBConnection();
		DBStatement sm    = DBStatementFactory.makeInstance();
		try { 
			conn.grantConnection();
			conn.beginWork();
      // update the object
	  	sm.setType(DBStatement.UPDATE);
			sm.addTable("rp_tRepAddCln");
			sm.addColumn("repdir_id", "?");
			sm.addPreparedValue(destRepDirId,        Types.INTEGER);     	
    	sm.setWhere("repaddresscln_id=".concat(aRepAddressCln.id.toString()));
    	sm.executeUpdate(conn);
	  	conn.commit();
		} catch (Exception e) { 
			try {conn.abort();} catch (Exception ex) {}
			throw new DBException(e);
		} finally {
			try { if (sm != null) sm.close(); conn.releaseConnection(); } catch (Exception exx) {}
		}
	}

  /**
   * Method is used to create a new directory (virtual folder) in the rp_tRepDir
   */
	public void addRepDir(RepDir aRepDir) throws DBException {
		// The new folder's parent is this object's id, not aRepDir.idRepDir, which is left
		// unchanged. Its own id is filled in on aRepDir in both sequence modes.
		DBConnection conn = new DBConnection();
		DBStatement sm    = DBStatementFactory.makeInstance();
		try { 
			conn.grantConnection();
			conn.beginWork();

      // insert the new object
	  	sm.setType(DBStatement.INSERT);
			sm.addTable("rp_tRepDir");
			if (sm.bUseSequence()) aRepDir.id = (Integer) sm.getNewID();
			if (sm.bUseSequence()) sm.addColumn("repdir_id", "?");
			sm.addColumn("prn_repdir_id", "?");
			sm.addColumn("name", "?");
			if (sm.bUseSequence()) sm.addPreparedValue(aRepDir.id,         Types.INTEGER);
			// Binding this.id makes the receiver the parent, so calling addRepDir on a folder with
			// a null id creates a root folder.
			sm.addPreparedValue(id,            Types.INTEGER);
			sm.addPreparedValue(aRepDir.name,  Types.CHAR);
			sm.executeUpdate(conn);
    	if (! sm.bUseSequence()) aRepDir.id = (Integer) sm.getNewID();

	  	conn.commit();
		} catch (Exception e) { 
			try {conn.abort();} catch (Exception ex) {}
			throw new DBException(e);
		} finally {
			try { if (sm != null) sm.close(); conn.releaseConnection(); } catch (Exception exx) {}
		}
	}

  /**
   * remove current repDir object from the database
   */
	public void remove() throws DBException {
		// Throws before any connection is opened when the folder has no id. Only the rp_tRepDir
		// row itself is deleted here.
		if (id == null) throw new DBException("No primary identifier defined.");
		DBConnection conn = new DBConnection();
		DBStatement sm    = DBStatementFactory.makeInstance();
		try { 
			conn.grantConnection();
			conn.beginWork();
  	
      // delete the object
	  	sm.setType(DBStatement.DELETE);
			sm.addTable("rp_tRepDir");
			sm.setWhere("repdir_id = ".concat(id.toString()));
			sm.executeUpdate(conn);

	  	conn.commit();
		} catch (Exception e) { 
			try {conn.abort();} catch (Exception ex) {}
			throw new DBException(e);
		} finally {
			try { if (sm != null) sm.close(); conn.releaseConnection(); } catch (Exception exx) {}
		}
	}

  /**
   * updates the data of current repDir object in the database
   */
	public void update() throws DBException {
		// Returns silently when id is null, unlike remove, which throws. Only the name column is
		// written.
		if (id == null) return;
		DBConnection conn = new DBConnection();
		DBStatement sm    = DBStatementFactory.makeInstance();
		try { 
			conn.grantConnection();
			conn.beginWork();
  	
      // update the object
	  	sm.setType(DBStatement.UPDATE);
			sm.addTable("rp_tRepDir");
			sm.addColumn("name", "?");
			sm.addPreparedValue(name,  Types.CHAR);
      
      sm.setWhere("repdir_id=".concat(id.toString()));
			sm.executeUpdate(conn);

	  	conn.commit();
		} catch (Exception e) { 
			try {conn.abort();} catch (Exception ex) {}
			throw new DBException(e);
		} finally {
			try { if (sm != null) sm.close(); conn.releaseConnection(); } catch (Exception exx) {}
		}
	}

  /**
   * moves current repDir into specified another destination repDir
   */
	public void move(RepDir destRepDir) throws DBException {
		// Returns without doing anything if either folder lacks an id. The in-memory idRepDir of
		// this object is not updated after the move.
		if ((id == null)||(destRepDir == null)||(destRepDir.id == null)) return;
		DBConnection conn = new DBConnection();
		DBStatement sm    = DBStatementFactory.makeInstance();
		try { 
			conn.grantConnection();
			conn.beginWork();
  	
      // update the object
	  	sm.setType(DBStatement.UPDATE);
			sm.addTable("rp_tRepDir");
			sm.addColumn("prn_repdir_id", "?");
			sm.addPreparedValue(destRepDir.id,            Types.INTEGER); 

      sm.setWhere("repdir_id=".concat(id.toString()));
			sm.executeUpdate(conn);

	  	conn.commit();
		} catch (Exception e) { 
			try {conn.abort();} catch (Exception ex) {}
			throw new DBException(e);
		} finally {
			try { if (sm != null) sm.close(); conn.releaseConnection(); } catch (Exception exx) {}
		}
	}

}
