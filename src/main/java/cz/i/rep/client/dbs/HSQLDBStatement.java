/*
 * After every update, reads the last generated identity on the same connection with CALL
 * IDENTITY() and stores it for getNewID. Binary values are bound as byte streams and text LOBs as
 * character streams.
 */
package cz.i.rep.client.dbs;

import java.io.InputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class HSQLDBStatement extends DBStatement
{
	static final String DATABASE_ENC = "UTF-8";
	Statement identityStatement = null;
	int new_id = -1;

	public void executeUpdate(DBConnection conn)
            throws DBException
	{
		Connection sqlConn = null;
		sqlConn = conn.getConnection();

		// The base update runs first so that the identity read afterwards belongs to this
		// statement; it is read for every statement type, not only INSERT.
		super.executeUpdate( conn );
		try
		{
			this.identityStatement = sqlConn.createStatement();
			this.identityStatement.executeQuery( "CALL IDENTITY()" );
			ResultSet rs = this.identityStatement.getResultSet();
			if( rs.next() )
			{
				this.new_id = rs.getInt(1);
			}
			else
			{
				// With no row, getNewID reports -1.
				this.new_id = -1;
			}
			rs.close();
		}
		catch(SQLException e)
		{
			throw new DBException(e);
		}
		finally
		{
			// A failure while closing is ignored so it cannot replace the result or the exception
			// from the try block.
			try
			{
				if(this.identityStatement != null )
					this.identityStatement.close();
			}
			catch(SQLException ex){}
			this.identityStatement = null;
		}
	}

    public Object getNewID()
            throws SQLException
    {
        return new Integer( this.new_id );
    }

    public void saveBlob(int colNumber, InputStream aStream)
            throws SQLException
    {
        try
		{
			// A null stream is bound as SQL NULL of type Types.NULL.
			if(aStream == null)
				this.statement.setNull(colNumber,Types.NULL);
			else
					this.statement.setBinaryStream(colNumber,aStream,aStream.available());
		}
		catch(Exception ex)
		{
			throw new SQLException(ex.getMessage());
		}
    }

    public void saveClob(int colNumber, String aText)
            throws SQLException
    {
        // A null text is bound as a null ASCII stream of length 0.
        if(aText == null)
            this.statement.setAsciiStream( colNumber, null, 0 );
        else
        {
            // The length passed is the number of chars in the string.
            this.statement.setCharacterStream( colNumber, new StringReader(aText), aText.length() );
        }
    }

    public boolean bUseSequence()
    {
        return false;
    }
}
