package cz.i.rep.client.dbs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;

/**
 * The URL that the DB page of SetupClientDlg builds must parse back to the same type, server,
 * port and database, since the dialog fills its fields from it. The statement factory makes the
 * statement of the type set.
 */
public class DBConnectionUrlTest {

	@Test
	public void urlOfEveryDatabaseTypeParsesBack() {
		for (int type = 0; type <= 3; type++) {
			String url = DBConnection.getConnUrl(type, "db.example", "5433", "repdb");
			assertEquals(url, type, DBConnection.getDBType(url));
			Properties props = new Properties();
			props.put("url", url);
			assertArrayEquals(url, new String[] {String.valueOf(type), "db.example", "5433", "repdb"},
					DBConnection.getParsedDBProperties(props));
		}
		assertEquals("jdbc:sybase:Tds:db.example:5433/repdb", DBConnection.getConnUrl(1, "db.example", "5433", "repdb"));
	}

	@Test
	public void unknownUrlHasNoTypeAndNoDriver() {
		assertEquals(-1, DBConnection.getDBType("jdbc:hsqldb:file:/tmp/x"));
		assertEquals(null, DBConnection.getDriverClassName(-1));
		assertEquals("org.postgresql.Driver", DBConnection.getDriverClassName(DBConnection.getDBType("jdbc:postgresql://h:1/d")));
	}

	@Test
	public void hypersonicTypeMakesItsStatement() {
		DBStatementFactory.setDBType(DBStatementFactory.HYPERSONIC_SQL);
		assertTrue(DBStatementFactory.makeInstance() instanceof HSQLDBStatement);
		DBStatementFactory.setDBType(DBStatementFactory.PG_SQL);
	}
}
