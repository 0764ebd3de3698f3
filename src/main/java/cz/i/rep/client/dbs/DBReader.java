/*
 * Wraps a JDBC ResultSet and its metadata so callers step through rows with nextRow and read
 * columns by zero-based position, each getter adding one for JDBC's one-based indexing. Every
 * SQLException is rethrown as DBException. setResultSet must supply the rows first; until then
 * nextRow returns false and getColumnCount returns 0.
 */
package cz.i.rep.client.dbs;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * This class is used for reading query results
 * - basic functionality of read operations
 */
public class DBReader
{
	/* --- All data members ----------------------------------------------------- */
	ResultSet results = null;
	ResultSetMetaData resultsMetadata = null;
	DBStatement dbStatement = null;


	/* --- Protected (Application layer) -------------------------------------------------------- */

	protected DBReader() {}
	
	protected void setResultSet(ResultSet results, ResultSetMetaData resultsMetadata, DBStatement dbStatement) {
		this.results = results;
		this.resultsMetadata = resultsMetadata;
		this.dbStatement = dbStatement;
	}
	
	/* --- Public (Application layer) ----------------------------------------------- */


	public final boolean nextRow()
		throws DBException
	{
		// With no result set this returns false instead of failing, so a loop over nextRow runs
		// zero times.
		boolean bNext = false;
		if (results == null)  return false;
		try{
			bNext = results.next();
		} catch(SQLException e) {
			throw new DBException(e);
		}
		return bNext;
	}

	public final boolean wasNull()
		throws DBException
	{
		// Tells whether the column read last was SQL NULL, since numeric getters return 0 or false
		// for it.
		boolean bNull = false;
		try {
			bNull = results.wasNull();
		} catch(SQLException e) {
			throw new DBException(e);
		}
		return bNull;
	}

	public final int getBit(int columnPosition)
		throws DBException
	{
		// Reads the column as a short and widens it to int.
		return getShort(columnPosition);
	}

	public final boolean getBoolean(int columnPosition)
		throws DBException
	{
		boolean val = false;
		try {
			// Position 0 reads JDBC column 1; the same offset applies in every getter here.
			val = results.getBoolean(columnPosition+1);
		} catch(SQLException e) {
			throw new DBException(e);
		}
		return val;
	}

	public final char getChar(int columnPosition)
		throws DBException
	{
		String val = null;
		try {
			val = results.getString(columnPosition+1);
		}  catch(SQLException e) {
			throw new DBException(e);
		}
		// Returns only the first character of the column's string value.
		return val.charAt(0);
	}

	public final byte getByte(int columnPosition)
		throws DBException
	{
		byte val = 0;
		try {
			val = results.getByte(columnPosition+1);
		} catch(SQLException e) {
			throw new DBException(e);
		}
		return val;
	}

	public final byte[] getBytes(int columnPosition)
		throws DBException
	{
		byte[] val = null;
		try {
			val = results.getBytes(columnPosition+1);
		} catch(SQLException e) {
			throw new DBException(e);
		}
		return val;
	}
	
	public final byte[] getBLOBBytes(int columnPosition)
	throws DBException
	{
		byte[] val = null;
		try {
			// Reads the value the same way as getBytes.
			val = results.getBytes(columnPosition+1);
		} catch(SQLException e) {
			throw new DBException(e);
		}
		return val;
	}

	public final short getShort(int columnPosition)
		throws DBException
	{
		short val = 0;
		try {
			val = results.getShort(columnPosition+1);
		}  catch(SQLException e) {
			throw new DBException(e);
		}
		return val;
	}


	public final int getInt(int columnPosition)
		throws DBException
	{
		int val = 0;
			try {
				val = results.getInt(columnPosition+1);
			}  catch(SQLException e) {
				throw new DBException(e);
			}
		return val;
	}

	public final long getLong(int columnPosition)
		throws DBException
	{
		long val = 0;
		try {
			val = results.getLong(columnPosition+1);
		}  catch(SQLException e) {
			throw new DBException(e);
		}
		return val;
	}

	public final float getFloat(int columnPosition)
		throws DBException
	{
		float val = 0;
		try {
			val = results.getFloat(columnPosition+1);
		}  catch(SQLException e) {
			throw new DBException(e);
		}
		return val;
	}

	public final double getDouble(int columnPosition)
		throws DBException
	{
		double val = 0;
		try {
			val = results.getDouble(columnPosition+1);
		} catch(SQLException e) {
			throw new DBException(e);
		}
		return val;
	}

	public final String getString(int columnPosition)
		throws DBException
	{
		String val = null;
		// Catches Exception rather than only SQLException, so any failure while reading or
		// trimming comes back as DBException.
		try {
			val = results.getString(columnPosition+1);
			// Trailing spaces are removed by trimString; leading blanks stay.
			val = trimString(val);
		} catch(Exception ex) {
			throw new DBException(ex);
		}
		
		return val;
	}
	
	public final String getText(int columnPosition)
	throws DBException
	{
		String val = null;
		
		try {
			// Unlike getString, the value comes back as the driver gives it, trailing spaces
			// included.
			val = results.getString(columnPosition+1);
		} catch(Exception ex) {
			throw new DBException(ex);
		}
		return val;
	}

	public final java.io.InputStream getAsciiStream(int columnPosition)
		throws DBException
	{
		java.io.InputStream val = null;
		try {
			val = results.getAsciiStream(columnPosition+1);
		}  catch(SQLException e) {
			throw new DBException(e);
		}
		return val;
	}

	public final java.io.InputStream getBinaryStream(int columnPosition)
		throws DBException
	{
		java.io.InputStream val = null;
		try {
			val = results.getBinaryStream(columnPosition+1);
		}  catch(SQLException e) {
			throw new DBException(e);
		}
		return val;
	}

	public final java.sql.Date getDate(int columnPosition)
		throws DBException
	{
		java.sql.Date val = null;
		try {
			val = results.getDate(columnPosition+1);
		} catch(SQLException e) {
			throw new DBException(e);
		}
		return val;
	}

	public final java.sql.Time getTime(int columnPosition)
		throws DBException
	{
		java.sql.Time val = null;
		try {
			val = results.getTime(columnPosition+1);
		} catch(SQLException e) {
			throw new DBException(e);
		}
		return val;
	}

	public final java.sql.Timestamp getTimestamp(int columnPosition)
		throws DBException
	{
		java.sql.Timestamp val = null;
		try {
			val = results.getTimestamp(columnPosition+1);
		} catch(SQLException e) {
			throw new DBException(e);
		}
		return val;
	}

	/** Get bignumber */
	public final java.math.BigDecimal getBigDecimal(int columnPosition)
		throws DBException
	{
		java.math.BigDecimal val = null;
		try {
			val = results.getBigDecimal(columnPosition+1);
		} catch(SQLException e) {
			throw new DBException(e);
		}
		return val;
	}

	public final Object getObject(int columnPosition)
	throws DBException
	{
		Object val = null;
		try {
			// The Java type returned follows the driver's mapping of the column's SQL type.
			val = results.getObject(columnPosition+1);
		} catch(SQLException e) {
			throw new DBException(e);
		}
		return val;
	
	}
	
	
	public final int getColumnCount()
	{
		int nColumns = 0;
		if (resultsMetadata == null)  return nColumns;
		try {
			// A metadata failure is ignored and the count stays 0.
			nColumns = resultsMetadata.getColumnCount();
		}  catch(SQLException e) {}
		return nColumns;
	}


	/**
	 * Strips trailing space characters only; tabs and leading spaces stay. For "ab  " k2 moves
	 * from 3 down to 1, so the result is substring(0, 2) = "ab"; an all-space string ends with k2
	 * = -1 and yields "", and null comes back as null.
	 */
	public static String trimString( String s ){
		if (s == null )return null;
		int k1 = s.length() - 1;
		int k2 = k1;
		while(k2 >= 0) {
			if( s.charAt(k2) != ' ') {
				break;
			}
			k2--;
		}
		// No new string is built when the last character is not a space.
		if( k2 < k1 ) {
			s = s.substring( 0, k2+1 );
		}
		return s;
	} //end trimString()

}
