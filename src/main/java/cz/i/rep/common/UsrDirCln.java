/*
 * Reads and writes user rows of table rp_tUsrCln, one connection and one DBStatement per call.
 * Each write method grants a connection, begins work, builds and runs the statement, then commits.
 * On any exception it aborts and rethrows the error wrapped in DBException. The finally block
 * closes the statement and releases the connection, ignoring errors there.
 * createFirstPrivilegedUser only builds a UsrCln in memory, so the caller must pass it to addUser
 * to store it.
 */
package cz.i.rep.common;

import cz.i.rep.client.AccessManager;
import cz.i.rep.client.dbs.DBConnection;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.dbs.DBReader;
import cz.i.rep.client.dbs.DBStatement;
import cz.i.rep.client.dbs.DBStatementFactory;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * Manages users of the repository
 */
public class UsrDirCln {
	/**
	 * Shared instance, created by the first getInstance call and returned unchanged by later
	 * calls.
	 */
	static UsrDirCln usrDirCln=null;
	
	/**
	 * Adds user to the repository
	 * @param aUsrCln
	 * @throws DBException
	 */
	public void addUser(UsrCln aUsrCln) throws DBException
	{
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();  		
		try {
			conn.grantConnection();
			conn.beginWork();
			// insert
			sm.setType(DBStatement.INSERT);
			sm.addTable("rp_tUsrCln");

			if (sm.bUseSequence()) aUsrCln.id = (Integer)sm.getNewID();
			// add cols
			if (sm.bUseSequence()) sm.addColumn("usercln_id", "?");
			sm.addColumn("fullName", "?");
			sm.addColumn("userName", "?");
			sm.addColumn("passwordHash", "?");
			sm.addColumn("certificates", "?");
			sm.addColumn("usrRole", "?");
			sm.addColumn("isValid", "?");
			sm.addColumn("rpbxKeysPassp", "?");
			sm.addColumn("defaultCertifID", "?");
			sm.addColumn("certifStrategy", "?");
			// add values
			if (sm.bUseSequence()) sm.addPreparedValue(aUsrCln.id,java.sql.Types.INTEGER);
			sm.addPreparedValue(aUsrCln.fullName,java.sql.Types.CHAR);
			sm.addPreparedValue(aUsrCln.userName,java.sql.Types.CHAR);
			sm.addPreparedValue(aUsrCln.passwordHash,java.sql.Types.CHAR);
			// A missing certificate blob is still bound, as an SQL NULL, so the number of values
			// keeps matching the ten or nine placeholders.
			if (aUsrCln.certificates!=null)
				sm.addPreparedValue(new ByteArrayInputStream(aUsrCln.certificates),java.sql.Types.LONGVARBINARY);
			else
				sm.addPreparedValue(null,java.sql.Types.LONGVARBINARY);
			sm.addPreparedValue(aUsrCln.usrRole,java.sql.Types.CHAR);
			// The boolean is stored as 1 or 0; listUsers turns any nonzero value back into true.
			sm.addPreparedValue(aUsrCln.isValid?new Integer(1):new Integer(0),java.sql.Types.INTEGER);
			sm.addPreparedValue(aUsrCln.encryptedPassphrase,java.sql.Types.CHAR);
			sm.addPreparedValue(aUsrCln.defaultCertifID,java.sql.Types.CHAR);
			sm.addPreparedValue(aUsrCln.certifStrategy,java.sql.Types.CHAR);

			sm.executeUpdate(conn);
			// Without a sequence the database assigns the key, so the id is only known after the
			// row exists and before commit.
			if (!sm.bUseSequence()) aUsrCln.id= (Integer)sm.getNewID();
			conn.commit();
		} catch (Exception e) {
			// Abort errors are discarded so the caller receives the exception that caused the
			// failure.
			try { conn.abort(); } catch (Exception ee) {}
			throw new DBException(e);
		}  finally {
			try {
				if (sm!=null) sm.close() ;
				conn.releaseConnection();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Deletes user from the directory
	 * @param aUsrCln
	 * @throws DBException
	 */
	public void deleteUser(UsrCln aUsrCln) throws DBException
	{
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();  		
		try {
			conn.grantConnection();
			conn.beginWork();
			// delete
			sm.setType(DBStatement.DELETE);
			sm.addTable("rp_tUsrCln");
			// The id is concatenated into the condition; a null id throws NullPointerException
			// here, which is wrapped in DBException after abort.
			sm.setWhere("usercln_id = " + aUsrCln.id.toString());
			sm.executeUpdate(conn);
			conn.commit();
		} catch (Exception e) {
			try { conn.abort(); } catch (Exception ee) {}
			throw new DBException(e);
		}  finally {
			try {
				if (sm!=null) sm.close() ;
				conn.releaseConnection();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Lists all known users;
	 * @throws DBException
	 */
	public ArrayList listUsers() throws DBException
	{
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();  
		UsrCln aUsrCln;
		ArrayList arr = new ArrayList();
		try {
			conn.grantConnection();
			// select
			sm.setType(DBStatement.SELECT);
			sm.addTable("rp_tUsrCln");
			sm.addColumn("usercln_id");
			sm.addColumn("fullName");
			sm.addColumn("userName");
			sm.addColumn("passwordHash");
			sm.addColumn("certificates");
			sm.addColumn("usrRole");
			sm.addColumn("isValid");
			sm.addColumn("rpbxKeysPassp");
			sm.addColumn("defaultCertifID");
			sm.addColumn("certifStrategy");
			sm.executeQuery(conn);
			DBReader reader = sm.getReader();
			while (reader.nextRow())
			{
				aUsrCln = new UsrCln();
				arr.add(aUsrCln);
				int col=0;
				// Reader indexes start at 0 and follow the addColumn order above, e.g. index 7
				// reads rpbxKeysPassp into encryptedPassphrase.
				col = 0; aUsrCln.id = new Integer(reader.getInt(col));
				col = 1; aUsrCln.fullName = reader.getString(col);
				col = 2; aUsrCln.userName = reader.getString(col);
				col = 3; aUsrCln.passwordHash = reader.getString(col);
				col = 4; aUsrCln.certificates = reader.getBLOBBytes(col);
				col = 5; aUsrCln.usrRole = reader.getString(col);
				col = 6; aUsrCln.isValid = reader.getInt(col) != 0;
				col = 7; aUsrCln.encryptedPassphrase = reader.getString(col);
				col = 8; aUsrCln.defaultCertifID = reader.getString(col);
				col = 9; aUsrCln.certifStrategy = reader.getString(col);
			}
		} catch (Exception e) {
			try { conn.abort(); } catch (Exception ee) {}
			throw new DBException(e);
		}  finally {
			try {
				if (sm!=null) sm.close() ;
				conn.releaseConnection();
			} catch (Exception e) {}
		}

		// Holds one UsrCln per row, in reader order, and is empty when the table has no rows.
		return arr;
	}
	
	/**
	 * Updates properties of particular user
	 * @param aUsrCln
	 * @throws DBException
	 */
	public void updateUser(UsrCln aUsrCln) throws DBException
	{
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();   		
		try {
			conn.grantConnection();
			conn.beginWork();
			// update
			sm.setType(DBStatement.UPDATE);
			sm.addTable("rp_tUsrCln");
			// The key column is not listed, so an update never changes usercln_id; all other nine
			// columns are overwritten, including nulls.
			sm.addColumn("fullName", "?");
			sm.addColumn("userName", "?");
			sm.addColumn("passwordHash", "?");
			sm.addColumn("certificates", "?");
			sm.addColumn("usrRole", "?");
			sm.addColumn("isValid", "?");
			sm.addColumn("rpbxKeysPassp", "?");
			sm.addColumn("defaultCertifID", "?");
			sm.addColumn("certifStrategy", "?");
			
			sm.addPreparedValue(aUsrCln.fullName,java.sql.Types.CHAR);
			sm.addPreparedValue(aUsrCln.userName,java.sql.Types.CHAR);
			sm.addPreparedValue(aUsrCln.passwordHash,java.sql.Types.CHAR);
			if (aUsrCln.certificates!=null) {
				sm.addPreparedValue(new 
					ByteArrayInputStream(aUsrCln.certificates),java.sql.Types.LONGVARBINARY);
			} else {
				sm.addPreparedValue(null,java.sql.Types.LONGVARBINARY);
			}
			sm.addPreparedValue(aUsrCln.usrRole,java.sql.Types.CHAR);
			sm.addPreparedValue(aUsrCln.isValid?new Integer(1):new Integer(0),java.sql.Types.INTEGER);
			sm.addPreparedValue(aUsrCln.encryptedPassphrase,java.sql.Types.CHAR);
			sm.addPreparedValue(aUsrCln.defaultCertifID,java.sql.Types.CHAR);
			sm.addPreparedValue(aUsrCln.certifStrategy,java.sql.Types.CHAR);
			// Limits the update to the row with this id; if no row matches, nothing changes and no
			// error is raised by this code.
			sm.setWhere("usercln_id = " + aUsrCln.id.toString());
			sm.executeUpdate(conn);
			conn.commit();
		} catch (Exception e) {
			try { conn.abort(); } catch (Exception ee) {}
			throw new DBException(e);
		}  finally {
			try {
				if (sm!=null) sm.close() ;
				conn.releaseConnection();
			} catch (Exception e) {}
		}		
	}
	
	/**
	 * Returns instance of the class
	 */
	static final public UsrDirCln getInstance()
	{
		if (usrDirCln==null) usrDirCln = new UsrDirCln();
		return usrDirCln;
	}	

	/**
	 * Creates first user with high privileges
	 * @param fullName
	 * @param userName
	 * @param userPassword
	 * @throws Exception
	 */
	public UsrCln createFirstPrivilegedUser(String fullName, String userName, String userPassword) throws Exception
	{
		UsrCln aUsrCln = new UsrCln();
		aUsrCln.fullName = fullName;
		aUsrCln.userName = userName;
		aUsrCln.usrRole = "A";
		aUsrCln.isValid = true;
		aUsrCln.decryptedPassword = userPassword;
		// Only the Base64 hash is kept for the passwordHash column, while the plain password stays
		// on the object for the next steps.
		aUsrCln.passwordHash = AccessManager.getHashBase64Encoded(userPassword);
		// A random passphrase is generated and then encrypted with the user's password; addUser
		// stores only the encrypted form, in rpbxKeysPassp.
		aUsrCln.decryptedPassphrase = AccessManager.getRandomPassPhrase();
		aUsrCln.encryptedPassphrase = 
			AccessManager.getEncryptedPassPhrase(aUsrCln.decryptedPassword,
					aUsrCln.decryptedPassphrase);
		// The returned user has no id yet and is not stored; addUser assigns the id when it
		// inserts the row.
		return aUsrCln;
	}
}
