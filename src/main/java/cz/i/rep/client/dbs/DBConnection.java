/*
 * Holds the JDBC settings in static fields shared by every instance, while each instance owns one
 * java.sql.Connection. setParameters stores the URL, driver class and credentials and loads the
 * driver, so it must run before the no-argument grantConnection, which connects with those
 * settings; the three-argument overload connects with values passed in instead. Once connected,
 * beginWork, commit and abort drive a transaction and releaseConnection closes it. Static helpers
 * map a database type code to a driver class or URL, and split a URL back into its parts.
 */
package cz.i.rep.client.dbs;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class DBConnection {
	/**
	 * Shared by all instances and set through setParameters; a null user name makes
	 * grantConnection connect with the URL alone.
	 */
	static String userName = null;
	static String passwordName = null;
	static String connUrl = null;
	static String driverClass = null;
	
	Connection conn = null;
	/**
	 * True when the open connection reports an isolation level other than TRANSACTION_NONE;
	 * beginWork, commit and abort skip their JDBC calls when it is false.
	 */
	boolean hasTransactions = false;

	public static void close(){
		
	}

	
	
	// DB type string constants
	public static final String pgClassStr = "org.postgresql.Driver";
	public static final String mssqlClassStr = "net.sourceforge.jtds.jdbc.Driver";
	public static final String sybaseClassStr = "com.sybase.jdbc2.jdbc.SybDriver";
	public static final String mckoiClassStr = "com.mckoi.JDBCDriver";
	public static String getDriverClassName(int dbType) {
		switch(dbType) {
		case DBStatementFactory.PG_SQL:
			return pgClassStr;
		case DBStatementFactory.SYBASE:
			return sybaseClassStr;
		case DBStatementFactory.MS_SQL:
			return mssqlClassStr;
		case DBStatementFactory.MCKOI:
			return mckoiClassStr;
		default:
			return null;
		}
	}
	public static String getConnUrl(int dbType, String server, String port, String database) {
		String connURL = "";
		switch(dbType) {
		case DBStatementFactory.PG_SQL:
			connURL = "jdbc:postgresql://"; break;
		case DBStatementFactory.SYBASE:
			connURL = "jdbc:sybase:Tds:"; break;
		case DBStatementFactory.MS_SQL:
			connURL = "jdbc:jtds:sqlserver://"; break;
		case DBStatementFactory.MCKOI:
			connURL = "jdbc:mckoi://"; break;
		}
		connURL += server + ":" + port + "/" + database;
		return connURL;
	}
	public static int getDBType(String connURL) {
		if (connURL.startsWith("jdbc:postgresql:"))  return DBStatementFactory.PG_SQL;
		if (connURL.startsWith("jdbc:sybase:"))      return DBStatementFactory.SYBASE;
        if (connURL.startsWith("jdbc:jtds:sqlserver:")) return DBStatementFactory.MS_SQL;
        if (connURL.startsWith("jdbc:mckoi:"))          return DBStatementFactory.MCKOI;

		return -1;
	}
	public static String[] getParsedDBProperties(Properties props ) {
		String[] dbProps = new String[4];
		String connURL = (String)props.get("url");
		dbProps[0] = String.valueOf(getDBType(connURL));
		if (getDBType(connURL) == DBStatementFactory.SYBASE) {
		    dbProps[1] = connURL.substring(connURL.indexOf("jdbc:sybase:Tds:")+16, connURL.lastIndexOf(":"));
		} else {
		    dbProps[1] = connURL.substring(connURL.indexOf("://") + 3, connURL.indexOf(":", connURL.indexOf("://")+4) );
		}
		dbProps[2] = connURL.substring(connURL.lastIndexOf(":")+1, connURL.lastIndexOf("/"));
		dbProps[3] = connURL.substring(connURL.lastIndexOf("/")+1);
		
		return dbProps;
	}
	
	private static void initDriver()
		throws DBException
	{
		try {
			Class.forName(driverClass);
			return;
		} catch(Exception e) {
			throw new DBException(e);
		}
	}

	/* --- Public methods ------------------------------------------------------- */
	public final Connection getConnection() {
		return conn;
	}
	
	public final boolean grantConnection()
		throws DBException
	{
		hasTransactions = false;
		try {
			if ( userName == null ) conn = DriverManager.getConnection(connUrl);
			else                    conn = DriverManager.getConnection(connUrl,userName,passwordName);
			// A driver reporting TRANSACTION_NONE leaves auto-commit untouched by later
			// transaction calls.
			hasTransactions = (conn.getTransactionIsolation() != Connection.TRANSACTION_NONE);
		} catch(SQLException e) {
			conn = null;
			throw new DBException(e);
		}
		return (conn != null);
	}

	public final boolean grantConnection(String customConnUrl, String customUserName, String customPassword)
			throws DBException
	{
		hasTransactions = false;
		System.out.println("grantConnection: ");
		System.out.println("  customConnUrl: " + customConnUrl);
		System.out.println("  customUserName: " + customUserName);
		// Only a fixed mask is printed, never the password value.
		System.out.println("  customPassword: ****");
		try {
			if ( customUserName == null ) conn = DriverManager.getConnection(customConnUrl);
			else                          conn = DriverManager.getConnection(customConnUrl,customUserName,customPassword);
			hasTransactions = (conn.getTransactionIsolation() != Connection.TRANSACTION_NONE);
		} catch(SQLException e) {
			conn = null;
			throw new DBException(e);
		}
		return (conn != null);
	}

	public final void releaseConnection()
		throws DBException
	{
		if (conn == null)  return;
		try {
			conn.close();
		} catch(SQLException e) {
			throw new DBException(e);
		}
		// Cleared only after a successful close, so a failed close leaves conn set.
		conn = null;
	}

	public final boolean beginWork()
		throws DBException
	{
		if (conn == null)  return false;
		try {
			if ( ! hasTransactions)  return true;
			// Auto-commit stays off afterwards; commit and abort do not turn it back on.
			conn.setAutoCommit(false);
		} catch(SQLException e) {
			throw new DBException(e);
		}
		return true;
	}

	public final boolean commit()
		throws DBException
	{
		if (conn == null)  return false;
		try {
			// Commits only if beginWork switched auto-commit off; otherwise statements were
			// already committed and this just returns true.
			if (hasTransactions && !conn.getAutoCommit())  conn.commit();
		} catch(SQLException e) {
			throw new DBException(e);
		}
		return true;
	}
	
	public final boolean abort()
		throws DBException
	{
		if (conn == null)  return false;
		try {
			if (hasTransactions && !conn.getAutoCommit())  conn.rollback();
		} catch(SQLException e) {
			throw new DBException(e);
		}
		return true;
	}

	public static String getNoConnErrorString() {
		return "NO CONNECTION!";
	}
	
	public static final void  setParameters(String connUrlStr, String driverClassStr, String userNameStr, String passwordNameStr)
		throws DBException
	{
		connUrl = connUrlStr;
		driverClass = driverClassStr;
		userName = userNameStr;
		passwordName = passwordNameStr;
		// Loads the driver class by name so DriverManager can find it; a missing class becomes a
		// DBException after the fields are already updated.
		initDriver();
	}
}
