/*
 * After every update, reads SELECT @@IDENTITY on the same connection and keeps it for getNewID,
 * with -1 when no row comes back. A null binary value is bound as an empty byte array, and text
 * LOBs as plain strings.
 */
package cz.i.rep.client.dbs;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SybaseStatement extends DBStatement
{
	static final String DATABASE_ENC = "UTF-8";
	Statement identityStatement = null;
	int new_id = -1;

	public void executeUpdate(DBConnection conn)
            throws DBException
	{
		Connection sqlConn = conn.getConnection();

		// The identity query runs after the base update for every statement type, not only INSERT.
		super.executeUpdate( conn );
		try
		{
			identityStatement = sqlConn.createStatement();
			identityStatement.executeQuery( "SELECT @@IDENTITY" );
			ResultSet rs = identityStatement.getResultSet();
			if( rs.next() )
			{
				new_id = rs.getInt(1);
			}
			else
			{
				new_id = -1;
			}
			rs.close();
		}
		catch(SQLException e)
		{
			throw new DBException(e);
		}
		finally
		{
			try
			{
				if(identityStatement != null )
					identityStatement.close();
			}
			catch(SQLException ex){}
			identityStatement = null;
		}
	}

	public Object getNewID()
            throws SQLException
	{
		return new Integer( new_id );
	}

    public void saveBlob(int colNumber, InputStream aStream)
            throws SQLException
    {
        try
		{
			if(aStream == null)
			{
				byte[] emptyBytes = new byte[0];
				// A null stream is stored as an empty byte array, not SQL NULL.
				statement.setBytes(colNumber,emptyBytes);
			}
			else
				statement.setBinaryStream(colNumber,aStream,aStream.available());
		}
		catch(Exception ex)
		{
			throw new SQLException(ex.getMessage());
		}
    }

    public void saveClob(int colNumber, String aText)
            throws SQLException
    {
        // Text LOBs, null included, are bound with setString.
        statement.setString( colNumber, aText );
    }

    public boolean bUseSequence()
    {
        return false;
    }
}
