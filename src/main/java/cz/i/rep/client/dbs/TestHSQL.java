/*
 * Exercises the database layer against an embedded HSQL database: the constructor selects the HSQL
 * statement type, then each routine sets connection parameters, opens a connection, inserts rows
 * inside one unit of work, commits and counts the rows with a follow-up query. makeBlobData
 * streams one file into the bigblobs table twice, while makeClobData inserts 10000 generated
 * strings into bigclobs and then writes every id and text to a file. On an exception the work is
 * aborted and the message printed, and the connection release is attempted in a finally block.
 */
package cz.i.rep.client.dbs;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Testovaci trida pro seznameni se DB HSQL Database
 */
public class TestHSQL
{
   public TestHSQL()
   {
      // Set here so the HSQL type is already chosen when either routine calls
      // DBStatementFactory.makeInstance.
      DBStatementFactory.setDBType(DBStatementFactory.HYPERSONIC_SQL);
   }
   
   public void makeBlobData()
   {
      DBConnection conn = new DBConnection();
      DBStatement sm = DBStatementFactory.makeInstance();
      
      try {
      	message("init driver");
      	// The parameters are static, so they must be set before grantConnection opens the
      	// connection.
      	DBConnection.setParameters("jdbc:hsqldb:c:\\mojehdb","org.hsqldb.jdbcDriver", "sa", "");
         message("grant");
      	conn.grantConnection();
      	message("start");
      	conn.beginWork();
      	sm.setSQL("INSERT INTO bigblobs (bl) VALUES (?);");
      	for (int i=0; i<2; i++)
      	{
      		message("insert blob: "+i);
      		// A new stream is opened for each insert and closed after it, so each row reads the
      		// file from its start.
      		FileInputStream aFileInputStream = new FileInputStream( "c:/test.bin" );
      		sm.addPreparedValue(aFileInputStream, java.sql.Types.BLOB);
      		sm.executeUpdate(conn);
      		message("New id="+sm.getNewID());
      		// Clearing keeps exactly one bound value for the single placeholder on the next pass.
      		sm.clearPreparedValues();
      		aFileInputStream.close();
      	}
      	sm.close();
      	message("commit...");
      	// One commit covers all inserts, so an exception before this point lets abort discard
      	// every row of the run.
      	conn.commit();
      	message("done.");
      	sm.setSQL("SELECT COUNT(*) FROM bigblobs;");
      	sm.executeQuery(conn);
      	DBReader reader = sm.getReader();
      	// COUNT(*) returns a single row, and this reader's column indexes start at 0.
      	while (reader.nextRow())
      	{
      		message("found items: "+reader.getInt(0));
      	}
      	sm.close();
      }
      catch (Exception e)
      {
      	// Abort gets its own try so that a failure while aborting does not stop the original
      	// message from being printed.
      	try {
      		conn.abort();
      	}
      	catch (Exception e1) {};
         message("ex: " + e.getMessage());
      }
      finally
      {
      	try {
      		conn.releaseConnection();
      	}
      	catch (Exception e1) {};
      }
   }
   
   public void makeClobData()
   {
      DBConnection conn = new DBConnection();
      DBStatement sm = DBStatementFactory.makeInstance();
      
      try {
      	message("init driver");
      	DBConnection.setParameters("jdbc:hsqldb:c:\\mojehdb","org.hsqldb.jdbcDriver", "sa", "");
         message("grant");
      	conn.grantConnection();
      	message("start");
      	conn.beginWork();
      	sm.setSQL("INSERT INTO bigclobs (cl) VALUES (?);");
      	for (int i=0; i<10000; i++)
      	{
            // Appending i makes each row distinct, from ":0" to ":9999".
            sm.addPreparedValue("To je \u0161irok\u00fd, \u0159\u00eddk\u00fd, \u017e\u00ed\u017eala \u0159et\u011bzec:"+i, java.sql.Types.LONGVARCHAR);
      		sm.executeUpdate(conn);
      		sm.clearPreparedValues();
      	}
      	sm.close();
      	message("commit...");
      	conn.commit();
      	message("done.");
      	sm.setSQL("SELECT COUNT(*) FROM bigclobs;");
      	sm.executeQuery(conn);
      	DBReader reader = sm.getReader();
      	while (reader.nextRow())
      	{
      		message("found items: "+reader.getInt(0));
      	}
      	sm.close();
         
         sm.setSQL("SELECT id, cl FROM bigclobs;");
         sm.executeQuery(conn);
         // write to file
         BufferedWriter wr = new BufferedWriter( new OutputStreamWriter( 
            new FileOutputStream( "c:/stringy.txt") ) );
         reader = sm.getReader();
         while (reader.nextRow())
      	{
      		wr.write("id=" + reader.getInt(0));
               // Each row becomes one line of the form "id=<id>; <text>".
               wr.write("; " + reader.getText(1)+ "\n");
      	}
         wr.close();
         sm.close();
      }
      catch (Exception e)
      {
      	try {
      		conn.abort();
      	}
      	catch (Exception e1) {};
         message("ex: " + e.getMessage());
      }
      finally
      {
      	try {
      		conn.releaseConnection();
      	}
      	catch (Exception e1) {};
      }
   }
   
   
   
   /**
    * Only makeClobData runs. System.exit ends the JVM even if other non-daemon threads are still
    * alive.
    */
   public static void main(String[] args) {
      TestHSQL aTestHSQL = new TestHSQL();
      aTestHSQL.makeClobData();
      System.exit(0);
   }
   
   public static void message(String text)
   {
   	System.out.println(text);
   }
}
