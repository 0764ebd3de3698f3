/*
 * Gives each test class its own PostgreSQL database built from schema_pg.sql and points the client
 * at it. The server comes from REP_ROOT or, without it, from scripts/localdb.sh started here. Its
 * rep.properties gives the url and login used to drop and recreate the database test_<class>. A
 * new rep.root folder is then filled with rep.properties and the expected subfolders, and
 * DBStatementFactory and DBConnection are set to the PostgreSQL dialect and the new url. setUp
 * must run before any client code that reads rep.root or opens a connection.
 */
package cz.i.rep.client.dbs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * A fresh database made from schema_pg.sql for one test class (each class runs in its own JVM), on
 * the PostgreSQL that .ci/run starts through scripts/localdb.sh: the environment variable REP_ROOT
 * names that server's rep.root, whose rep.properties gives its url, user and password. Without
 * REP_ROOT (a plain "mvn test") the script is run here with rep.root target/localdb; that server
 * stays up until "scripts/localdb.sh stop target/localdb".
 */
public class TestDB {

	/**
	 * Makes the database test_<class name>, sets rep.root to a new folder under target holding
	 * rep.properties and the folders the client expects, points DBConnection and
	 * DBStatementFactory at the database and returns its url, user and password.
	 */
	public static Properties setUp(Class testClass) throws Exception {
		String serverRoot = System.getenv("REP_ROOT");
		if (serverRoot == null) {
			serverRoot = new File("target/localdb").getAbsolutePath();
			// bash runs the script with the output shared with the test, and any non-zero exit
			// stops setUp.
			ProcessBuilder pb = new ProcessBuilder(new String[] {"bash", "scripts/localdb.sh", "start", serverRoot});
			if (pb.inheritIO().start().waitFor() != 0)
				throw new IllegalStateException("scripts/localdb.sh start failed");
		}
		Properties server = load(new File(serverRoot, "rep.properties"));
		String url = server.getProperty("url");
		String user = server.getProperty("user");
		String password = server.getProperty("password");
		// Lower-cased because PostgreSQL folds unquoted names to lower case, so PGStatementTest
		// gives test_pgstatementtest.
		String db = "test_" + testClass.getSimpleName().toLowerCase();

		Connection c = DriverManager.getConnection(url, user, password);
		// FORCE lets the drop go through even when a connection from an earlier run is still open.
		c.createStatement().execute("DROP DATABASE IF EXISTS " + db + " WITH (FORCE)");
		// template0 is needed to pick an encoding that may differ from the one template1 carries.
		c.createStatement().execute("CREATE DATABASE " + db + " ENCODING 'UTF8' TEMPLATE template0");
		c.close();
		Properties props = new Properties();
		props.put("url", url.substring(0, url.lastIndexOf('/') + 1) + db);
		props.put("user", user);
		props.put("password", password);
		c = DriverManager.getConnection(props.getProperty("url"), user, password);
		// The whole schema file goes to the server as one multi-statement string.
		c.createStatement().execute(schema());
		c.close();

		// The millisecond stamp gives each run its own folder, so files from an older run are
		// never reused.
		File root = new File("target/rep-" + db + "-" + System.currentTimeMillis()).getAbsoluteFile();
		String[] dirs = {"tmp", "log", "config", "PKI/cert"};
		for (int i = 0; i < dirs.length; i++)
			new File(root, dirs[i]).mkdirs();
		OutputStream out = new FileOutputStream(new File(root, "rep.properties"));
		props.store(out, null);
		out.close();
		// Set only after rep.properties is written, because the client reads its database settings
		// from this folder.
		System.setProperty("rep.root", root.getPath());

		DBStatementFactory.setDBType(DBStatementFactory.PG_SQL);
		DBConnection.setParameters(props.getProperty("url"), DBConnection.pgClassStr, user, password);
		return props;
	}

	private static Properties load(File f) throws Exception {
		Properties p = new Properties();
		InputStream in = new FileInputStream(f);
		p.load(in);
		in.close();
		return p;
	}

	/**
	 * The resource is looked up next to this class, in the cz/i/rep/client/dbs package on the test
	 * classpath.
	 */
	private static String schema() throws Exception {
		Reader r = new InputStreamReader(TestDB.class.getResourceAsStream("schema_pg.sql"), "UTF-8");
		StringBuffer sb = new StringBuffer();
		char[] buf = new char[4096];
		// Reads 4096 characters at a time until read returns -1 at the end of the stream.
		for (int n; (n = r.read(buf)) > 0;)
			sb.append(buf, 0, n);
		r.close();
		return sb.toString();
	}
}
