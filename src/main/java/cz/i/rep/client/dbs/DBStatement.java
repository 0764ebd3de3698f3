/*
 * Builds and runs JDBC statements through a shared base that subclasses adapt to one database
 * each. Callers either pass raw SQL to setSQL or describe the statement through its type, tables,
 * columns, WHERE text and ORDER BY columns. When no SQL text is set, executeUpdate and
 * executeQuery assemble it from those parts. The PreparedStatement is cached and re-prepared only
 * when the SQL text differs from the text it was prepared from. Values added with addPreparedValue
 * are bound to the parameter markers on every execution. Subclasses supply LOB binding and
 * generated-key lookup, and getReader exposes the last result set.
 */
package cz.i.rep.client.dbs;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

/**
 *
 * This class handles the SQL statements.
 * Subclasses contain the methods for handling different databases.
 *
 * Purpose of this class is to make building SQL statement for any SQL type easier.
 */

public abstract class DBStatement
{
	/**
	 * Values for statementType; createSQL has no branch for any other value and then produces an
	 * empty SQL string.
	 */
	public static final int INSERT = 1;
	public static final int UPDATE = 2;
	public static final int DELETE = 3;
	public static final int SELECT = 4;

	/**
	 * Reused across executions while preparedSqlString equals sqlString; it is closed and replaced
	 * when the text changes.
	 */
	PreparedStatement 	statement = null;
	ResultSet 			results = null;
	ResultSetMetaData 	resultsMetadata = null;
	DBConnection 		connection = null;
	/**
	 * A null value means the text is generated on the next execute; once generated it stays until
	 * clearColumns resets it, so builder calls made in between have no effect on the SQL.
	 */
	String				sqlString = null;
	String				preparedSqlString = null;
	/**
	 * ColumnValue entries: the column list for SELECT and INSERT, and the name = value pairs for
	 * UPDATE.
	 */
	ArrayList			valueColumns = null;
	ArrayList			orderByColumns = null;
	String				whereCondition = null;
	ArrayList			tables = null;
	/**
	 * PreparedValue entries bound to parameter markers 1..n in the order they were added.
	 */
	ArrayList			preparedValues = null;
	int 				statementType = SELECT;

    public DBStatement()
    {
    }

	/**
	 * Every SQL text, including text generated by createSQL, is logged through DBDebugLog here.
	 */
	public void setSQL(String sqlString)
	{
		this.sqlString = sqlString;
		DBDebugLog.getInstance().log( sqlString );
	}

	/**
	 * Values are written into the text verbatim through toString with no quoting, so the caller
	 * supplies any quoting the SQL needs, and a null value becomes the literal null. Example:
	 * INSERT with table T and columns (a,"1"),(b,null) gives "INSERT INTO T (a,b ) VALUES (1,null
	 * )".
	 */
	private void createSQL()
	{
		StringBuffer buff = new StringBuffer();
		switch(this.statementType)
		{
			//INSERT INTO tablica ([nazov_stlpca,]) VALUES ([hodnota_stlpca,])
			case INSERT:
				buff.append("INSERT INTO ");
				appendSQLTables(buff);
				buff.append(" (");
				appendSQLColumns(buff);
				buff.append(" ) VALUES (");
				appendSQLColumnValues(buff);
				buff.append(" )");
				break;
			//UPDATE tablica SET [nazov_stlpca = hodnota_stlpca,] WHERE uslovie
			case UPDATE:
				buff.append("UPDATE ");
				appendSQLTables(buff);
				buff.append(" SET ");
				appendSQLColumnsForUpdate(buff);
				if(this.whereCondition != null)
				{
					buff.append(" WHERE ");
					buff.append(this.whereCondition);
				}
				break;
			//DELETE FROM tablica WHERE
			case DELETE:
				buff.append("DELETE FROM ");
				appendSQLTables(buff);
				if(this.whereCondition != null)
				{
					buff.append(" WHERE ");
					buff.append(this.whereCondition);
				}
				break;
			//SELECT [nazov_stlpca,] FROM tablica
			case SELECT:
				buff.append("SELECT ");
				// Without any added columns the SELECT lists all columns with *.
				if(this.valueColumns != null && !this.valueColumns.isEmpty())
					appendSQLColumns(buff);
				else
					buff.append(" * ");
				buff.append(" FROM ");
				appendSQLTables(buff);
				if(this.whereCondition != null)
				{
					buff.append(" WHERE ");
					buff.append(this.whereCondition);
				}
				if(this.orderByColumns != null && !this.orderByColumns.isEmpty())
				{
					buff.append(" ORDER BY ");
					appendSQLOrderByColumns(buff);
				}
				break;
		}
		// Also reached with an empty buffer when statementType matches no case.
		setSQL( buff.toString() );
	}

	/**
	 * Writes the column names only, comma-separated, with no separator after the last one.
	 */
	private void appendSQLColumns(StringBuffer buff)
	{
		if(this.valueColumns == null) return;

		ColumnValue cVal = null;
		for(int i = 0; i<this.valueColumns.size(); i++)
		{
			cVal = (ColumnValue) this.valueColumns.get(i);
			buff.append( cVal.columnName );
			if(i != this.valueColumns.size()-1)buff.append(",");
		}
	}

	/**
	 * Example: (a,"1"),(b,null) becomes "a = 1,b = null".
	 */
	private void appendSQLColumnsForUpdate(StringBuffer buff)
	{
		if(this.valueColumns == null) return;

		ColumnValue cVal = null;
		for(int i = 0; i<this.valueColumns.size(); i++)
		{
			cVal = (ColumnValue) this.valueColumns.get(i);
			buff.append( cVal.columnName );
			buff.append( " = " );
			if( cVal.columnValue == null )buff.append( "null" );
			else buff.append( cVal.columnValue.toString() );
			if( i != this.valueColumns.size()-1 ) buff.append( "," );
		}
	}

	private void appendSQLColumnValues(StringBuffer buff)
	{
		if(this.valueColumns == null) return;

		ColumnValue cVal = null;
		for(int i = 0; i<this.valueColumns.size(); i++)
		{
			cVal = (ColumnValue) this.valueColumns.get(i);
			if( cVal.columnValue == null )buff.append( "null" );
			else buff.append( cVal.columnValue.toString() );
			if( i != this.valueColumns.size()-1) buff.append( "," );
		}
	}

	/**
	 * Only descending columns get a suffix; for example x ascending and y descending gives "x,y
	 * DESC".
	 */
	private void appendSQLOrderByColumns(StringBuffer buff)
	{
		if(this.orderByColumns == null ) return;

		ColumnValue cVal = null;
		for(int i = 0; i < orderByColumns.size(); i++)
		{
			cVal = (ColumnValue)orderByColumns.get(i);
			buff.append(cVal.columnName);
			if( !cVal.bAscending ) buff.append(" DESC");
			if( i != this.orderByColumns.size()-1 ) buff.append(",");
		}
	}

	/**
	 * Several tables are written as a comma-separated list; with none, nothing is written.
	 */
	private void appendSQLTables(StringBuffer buff)
	{
		if(this.tables == null ) return;
		for(int i = 0; i < tables.size(); i++)
		{
			buff.append((String)this.tables.get(i));
			if(i != this.tables.size()-1) buff.append(",");
		}
	}

	/**
	 * @param statementType one of the possible values - SELECT,DELETE,UPDATE,INSERT
	 */
	public void setType(int statementType)
	{
		// The value is not checked against the four constants.
		this.statementType = statementType;
	}

	/**
	 * The value text is later inserted into INSERT or UPDATE SQL exactly as given.
	 */
	public void addColumn(String columnName, String columnValue)
	{
		if(this.valueColumns == null)
			this.valueColumns = new ArrayList();
		this.valueColumns.add( new ColumnValue(columnName,columnValue) );
	}

	/**
	 * The value stays null, so INSERT and UPDATE write the literal null for this column.
	 */
	public void addColumn(String columnName)
	{
		if(this.valueColumns == null)
			this.valueColumns = new ArrayList();
		this.valueColumns.add( new ColumnValue(columnName,null) );
	}

	/**
	 * Defaults to ascending order.
	 */
	public void addColumnOrderBy(String columnName)
	{
		if(this.orderByColumns == null)
			this.orderByColumns = new ArrayList();
		this.orderByColumns.add( new ColumnValue(columnName,null,true) );
	}

	public void addColumnOrderBy(String columnName,boolean bAscending)
	{
		if(this.orderByColumns == null)
			this.orderByColumns = new ArrayList();
		this.orderByColumns.add( new ColumnValue(columnName,null,bAscending) );
	}

	public void addTable(String tableName)
	{
		if(this.tables == null)
			this.tables = new ArrayList();
		this.tables.add(tableName);
	}

	/**
	 * Raw condition text written after WHERE; null leaves the clause out, which makes UPDATE and
	 * DELETE affect every row.
	 */
	public void setWhere(String whereCondition)
	{
		this.whereCondition = whereCondition;
	}

	/**
	 * @return one of the defined constants
	 */
	public int getDatabaseType()
	{
		// Always returns the HYPERSONIC_SQL constant, whatever the subclass.
		return DBStatementFactory.HYPERSONIC_SQL;
	}

    /**
     * Resetting sqlString makes the next execute regenerate the SQL. The statement type, prepared
     * values and cached PreparedStatement are kept, so an identical generated text reuses that
     * statement.
     */
    public void clearColumns()
    {
    	this.sqlString = null;
		this.whereCondition = null;

		if(this.valueColumns != null && !this.valueColumns.isEmpty())
			this.valueColumns.clear();

		if(this.orderByColumns != null && !this.orderByColumns.isEmpty())
			this.orderByColumns.clear();

		if(this.tables != null && !this.tables.isEmpty() )
			this.tables.clear();
	}

	/**
	 * The connection reference is dropped but the connection itself is not closed; it stays with
	 * the caller.
	 */
	public void	close()
            throws DBException
	{
        clearColumns();
        // Runs before the statement is closed because it calls clearParameters on that statement.
        clearPreparedValues();
    	try
    	{
            if( this.results != null )
                this.results.close();
            this.results = null;
            this.resultsMetadata = null;
            this.connection = null;

			if( this.statement != null)
				this.statement.close();
			this.statement = null;
    	}
    	catch(SQLException e)
    	{
			throw new DBException(e);
    	}
	}

	public void executeUpdate(DBConnection conn)
            throws DBException
	{
		// Remembered only for reference. The cache check below compares only the SQL text, so a
		// statement prepared on an earlier connection is reused when the text is unchanged.
		this.connection = conn;
		Connection sqlConn = this.connection.getConnection();

		if(this.sqlString == null )
			createSQL();

		try
		{
			// Re-prepares only when there is no statement yet or the SQL text changed since it was
			// prepared.
			if (this.statement == null || !this.sqlString.equals(this.preparedSqlString))
			{
				if (this.statement != null)
					this.statement.close();
				this.statement = sqlConn.prepareStatement( this.sqlString );
				this.preparedSqlString = this.sqlString;
			}
			// Parameters are rebound from preparedValues on every execution, after any re-prepare.
			setPreparedValues();
			this.statement.executeUpdate();
			// No result set follows an update, so getReader afterwards gets null results.
			this.results = null;
			this.resultsMetadata = null;
		}
		catch (SQLException e)
		{
			// Prints the failing SQL to standard output before wrapping the exception.
			System.out.println("\n"+this.sqlString+"\n");
			throw new DBException(e);
		}
	}

	public void executeQuery(DBConnection conn)
            throws DBException
	{
		this.connection = conn;
		Connection sqlConn = this.connection.getConnection();

		if(this.sqlString == null )
			createSQL();

		try
		{
			if (this.statement == null || !this.sqlString.equals(this.preparedSqlString))
			{
				if (this.statement != null)
					this.statement.close();
				this.statement = sqlConn.prepareStatement( this.sqlString );
				this.preparedSqlString = this.sqlString;
			}
			setPreparedValues();
			// The returned result set is not used; it is fetched again through getResultSet.
			statement.executeQuery();
			this.results = this.statement.getResultSet();
			// Metadata is kept alongside the results for getReader.
			this.resultsMetadata = this.results.getMetaData();
		}
		catch(SQLException e)
		{
			throw new DBException(e);
		}
	}

	/**
	 * JDBC parameter positions start at 1, hence i+1; nothing is bound when no values were added.
	 */
	private void setPreparedValues()
            throws SQLException
	{
		if(this.preparedValues == null || this.statement == null) return;
		PreparedValue pVal;

		for( int i = 0; i < this.preparedValues.size(); i++ )
		{
			pVal = (PreparedValue) this.preparedValues.get(i);
			setColumnValue( i+1, pVal.javaSqlType, pVal.value );
		}
	}

	/**
	 * The value is cast to the class matching sqlType, so a mismatch throws ClassCastException,
	 * which is not converted into DBException.
	 */
	private void setColumnValue( int pos, int sqlType, Object value )
            throws SQLException
	{
		// Is NULL PROCESSED SEPARATELY....
		if(value == null)
		{
			// Null LOBs are passed to the subclass so each database decides how to represent them;
			// other types get setNull with the given type.
			if(sqlType == Types.LONGVARBINARY || sqlType == Types.BLOB)
				this.saveBlob(pos,null);
			else
				if( sqlType == Types.CLOB || sqlType == Types.LONGVARCHAR)
				this.saveClob(pos,null);
			else
				this.statement.setNull(pos,sqlType);
			return;
		}

		switch(sqlType)
		{
			case Types.BIT :
				statement.setBoolean(pos, ((Boolean)value).booleanValue());
				break;

			case Types.BIGINT :
				statement.setLong(pos, ((Long)value).longValue());
				break;

			case Types.INTEGER :
				statement.setInt(pos, ((Integer)value).intValue());
				break;

			case Types.SMALLINT :
				statement.setShort(pos, ((Short)value).shortValue());
				break;

			case Types.DECIMAL :
			case Types.NUMERIC :
			{
				BigDecimal aBigDecimal = (BigDecimal)value;
				// Scales above 20 are cut to 20 rounding toward positive infinity; e.g.
				// 1.0000000000000000000001 (scale 22) becomes 1.00000000000000000001.
				if(aBigDecimal.scale() > 20)
				{
					aBigDecimal = aBigDecimal.setScale(20,BigDecimal.ROUND_CEILING);
				}
				statement.setBigDecimal(pos, aBigDecimal);
				break;
			}

			case Types.CHAR :
			case Types.VARCHAR :
				statement.setString(pos, (String)value);
				break;

			case Types.LONGVARCHAR :
			case Types.CLOB :
				this.saveClob(pos,(String)value);
				break;

			case Types.BINARY :
			case Types.VARBINARY :
			case Types.LONGVARBINARY :
			case Types.BLOB :
				// BINARY and VARBINARY also go through saveBlob and must be given an InputStream.
				this.saveBlob(pos,(InputStream)value);
				break;

			case Types.DATE :
				statement.setDate(pos, (Date)value);
				break;

			case Types.TIME :
				statement.setTime(pos, (Time)value);
				break;

			case Types.TIMESTAMP :
				statement.setTimestamp(pos, (Timestamp)value);
				break;

			case Types.FLOAT :
				statement.setFloat(pos, ((Float)value).floatValue());
				break;

			case Types.DOUBLE :
				statement.setDouble(pos, ((Double)value).doubleValue());
				break;

			default :
				// Unsupported types only print a message and leave the parameter unbound.
				System.out.println("setColumnValue: Type value not supported.");
			break;
		}
	}

	/**
	 * javaType is a java.sql.Types code that selects the setter in setColumnValue; the order of
	 * calls fixes the parameter position.
	 */
	public void addPreparedValue(Object obj, int javaType)
	{
		if(this.preparedValues == null)
			this.preparedValues = new ArrayList();
		this.preparedValues.add(new PreparedValue(obj, javaType));
	}

	/**
	 * Any exception, including SQLException from clearParameters, is wrapped in DBException.
	 */
	public void clearPreparedValues()
            throws DBException
	{
		try
		{
			if(this.preparedValues != null)
				this.preparedValues.clear();
			if(this.statement != null)
				this.statement.clearParameters();
		}
		catch(Exception ex)
		{
			throw new DBException(ex);
		}
	}

    /**
     * Binds a stream, or a database-specific null, at the given parameter position.
     */
    public abstract void saveBlob(int colNumber, InputStream aStream)
            throws SQLException;

    public abstract void saveClob(int colNumber, String aText)
            throws SQLException;

    /**
     * Key generated by the last executeUpdate, as worked out by the subclass.
     */
    public abstract Object getNewID()
            throws SQLException;

    /**
     * Each call creates a new DBReader over the current result set and metadata, which are null
     * after an update or close.
     */
    public DBReader getReader()
    {
        DBReader reader = new DBReader();
        reader.setResultSet(this.results,this.resultsMetadata,this);
        return reader;
    }

    public abstract boolean bUseSequence();

	/**
	 * One positional parameter: a java.sql.Types code and its value.
	 */
	class PreparedValue
	{
		public int javaSqlType = 0;
		public Object value = null;

		PreparedValue(Object value, int javaSqlType)
		{
			this.value = value;
			this.javaSqlType = javaSqlType;
		}
	}

	/**
	 * Shared by value columns and ORDER BY columns; bAscending is ignored for value columns and
	 * columnValue for ORDER BY.
	 */
	class ColumnValue
	{
		public String columnName = null;
		public String columnValue = null;
		public boolean bAscending;

		ColumnValue(String columnName, String columnValue, boolean bAscending )
		{
			this.columnName = columnName;
			this.columnValue = columnValue;
			this.bAscending = bAscending;
		}

        ColumnValue(String columnName, String columnValue )
		{
			this.columnName = columnName;
			this.columnValue = columnValue;
			this.bAscending = true;
		}
	}
}
