/*
 * Tests REPClient's database start-up and its settings table against a PostgreSQL test database
 * prepared by TestDB. Each test may re-point REPClient's static properties file, properties object
 * or connection parameters. The @After method restores all of these, so a test's result does not
 * depend on which tests ran before it.
 */
package cz.i.rep.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cz.i.rep.client.dbs.DBConnection;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.dbs.DBStatementFactory;
import cz.i.rep.client.dbs.TestDB;

import java.io.File;
import java.util.Properties;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client's start on its database and its settings: initDatabase on the database that
 * scripts/localdb.sh made, the settings table with its defaults.
 */
public class ClientSettingsTest {

	private static Properties db;

	@BeforeClass
	public static void database() throws Exception {
		// TestDB supplies the connection properties url, user and password that restore() later
		// uses to re-open the database.
		db = TestDB.setUp(ClientSettingsTest.class);
	}

	/** initDatabase re-points the connection: back to this class's database. */
	@After
	public void restore() throws Exception {
		// Clearing repPropsDB undoes initDatabaseOnAMissingDatabaseThrows, which puts a Properties
		// object with a wrong URL there.
		REPClient.repPropsDB = null;
		REPClient.repPropsFile = new File(System.getProperty("rep.root"), "rep.properties");
		DBStatementFactory.setDBType(DBStatementFactory.PG_SQL);
		DBConnection.setParameters(db.getProperty("url"), DBConnection.pgClassStr, db.getProperty("user"),
				db.getProperty("password"));
	}

	@Test
	public void initDatabaseAcceptsTheDatabaseTheScriptMade() throws Exception {
		// The server root comes from the REP_ROOT environment variable, or else target/localdb
		// under the working directory.
		String serverRoot = System.getenv("REP_ROOT");
		if (serverRoot == null)
			serverRoot = new File("target/localdb").getAbsolutePath();
		// the rep.properties that scripts/localdb.sh wrote; missing tables would end the JVM here
		REPClient.repPropsFile = new File(serverRoot, "rep.properties");
		REPClient.getInstance().initDatabase();
		REPClient.getInstance().loadDBProperties();
	}

	@Test
	public void initDatabaseOnAMissingDatabaseThrows() throws Exception {
		Properties wrong = new Properties();
		wrong.putAll(db);
		// Appending to the URL names a database that does not exist, e.g. .../rep becomes
		// .../rep_missing, while user and password stay valid.
		wrong.put("url", db.getProperty("url") + "_missing");
		REPClient.repPropsDB = wrong;
		try {
			REPClient.getInstance().initDatabase();
			fail("connected to a missing database");
		} catch (DBException expected) {
		}
	}

	@Test
	public void settingsAreStoredAndReadBackOverTheDefaults() throws Exception {
		REPClient client = REPClient.getInstance();
		client.loadDBProperties();
		// These three values come from defaults, not the table; CERT_REQ_AUTH_PATH defaults to
		// PKI/cert under rep.root.
		assertEquals("443", client.getDBProperty("CENTER_PORT"));
		assertEquals("1", client.getDBProperty("REMOVE_LOCK_TIME"));
		assertEquals(new File(System.getProperty("rep.root"), "PKI/cert").getPath(),
				client.getDBProperty("CERT_REQ_AUTH_PATH"));

		client.setDBProperty("ORG_NAME", "Obec Doln\u00ed Lhota");
		client.setDBProperty("CENTER_PORT", "8443");
		client.saveDBProperties();
		// This in-memory value is never saved, so the next load must replace it with the stored
		// one; that proves loadDBProperties reads the table.
		client.setDBProperty("ORG_NAME", "neulo\u017eeno");
		client.loadDBProperties();
		assertEquals("Obec Doln\u00ed Lhota", client.getDBProperty("ORG_NAME"));
		assertEquals("8443", client.getDBProperty("CENTER_PORT"));
		// A setting that was never saved still holds its default after a load.
		assertEquals("RLPDNZ", client.getDBProperty("SHOWN_PARCELS_FILTER"));
	}
}
