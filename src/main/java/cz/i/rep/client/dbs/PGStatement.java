/*
 * Reads the id of the row just inserted from the current value of the sequence named after the
 * first table plus "_id_seq". It first confirms that the sequence exists in
 * pg_statio_user_sequences, so a missing sequence yields -1. Every non-INSERT statement also
 * reports -1 through getNewID. Null LOBs are bound as typed SQL NULLs and text as character
 * streams.
 */
package cz.i.rep.client.dbs;

import java.io.InputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class PGStatement extends DBStatement
{
    static final String DATABASE_ENC = "UTF-8";
    Statement identityStatement = null;
    int new_id = -1;

    public void executeUpdate(DBConnection conn)
            throws DBException
    {
        Connection sqlConn = conn.getConnection();

        super.executeUpdate( conn );
        try
        {
        	// Only INSERT can produce an id; the finally block still runs after this return.
        	if (statementType != INSERT) // not insert
        	{
        		new_id = -1;
				return;
			}

			identityStatement = sqlConn.createStatement();
			// Requires at least one added table. The existence check lowercases the name, e.g.
			// "Orders" matches relname "orders_id_seq", while the currval query passes the name as
			// given.
			String seqName = (String)tables.get(0)+"_id_seq";

            try
            {
                // defaultne Postgres vrati chybu ak seqName neexistuje
                identityStatement.executeQuery(
                "SELECT 1 FROM pg_statio_user_sequences WHERE relname = lower('"+seqName+"')");
                ResultSet rs = identityStatement.getResultSet();
                // No matching sequence means no id, reported as -1.
                if(!rs.next())
                {
					// sequence neexistuje
					new_id = -1;
					return;
                }
				identityStatement.executeQuery("SELECT currval('"+seqName+"')");
            }
            catch(SQLException ex)
            {
            	// Any failure in the lookup is printed and reported as -1 rather than rethrown.
            	System.out.println(ex.getMessage());
            	new_id = -1;
				return;
            }

			ResultSet rs = identityStatement.getResultSet();
            if( rs.next() )
            {
				// Under PostgreSQL, currval is the value this session last obtained from the
				// sequence, so it reflects this session's insert.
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
            catch(SQLException ex)
            {
            	System.out.println(ex.getMessage());
            }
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
				statement.setNull(colNumber,Types.LONGVARBINARY);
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
		if(aText == null)
			statement.setNull(colNumber,Types.LONGVARCHAR);
		else
			statement.setCharacterStream(colNumber, new StringReader(aText), aText.length());
    }

    public boolean bUseSequence()
    {
        return false;
    }
}
