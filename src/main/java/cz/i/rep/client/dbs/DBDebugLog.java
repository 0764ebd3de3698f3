/*
 * Lazily creates one shared logger that appends timestamped lines to log/repsql.log and
 * log/reperr.log under the directory in the rep.root system property, or the working directory
 * when it is unset. getInstance opens both files on first use; log writes only when isShowCommand
 * is set, which it is not by default, while logErr writes by default.
 */
package cz.i.rep.client.dbs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class DBDebugLog {
	static DBDebugLog instance = null;
	PrintWriter log = null;
	PrintWriter logErr = null;
	File logFile = null;
	File logErrFile = null;
	
	boolean isShowCommand = false;
	boolean isShowError = true;
	
	private DBDebugLog() {
		
	}
	
	public synchronized static DBDebugLog getInstance() {
		if (instance == null){
			instance = new DBDebugLog();
			instance.logFile = new File( System.getProperty("rep.root", ".").concat("/log/repsql.log"));
			instance.logErrFile = new File( System.getProperty("rep.root", ".").concat("/log/reperr.log"));
			instance.openOutputStream();
		}
		return instance;
	}
	
	public void log( String message ){
		if ( !isShowCommand ) return;
		if ( logFile == null ) return;
		PrintWriter out = this.log;
		
		// Each line is the Date's toString, a colon and the message, flushed at once by the
		// auto-flushing writer.
		out.print(new Date(System.currentTimeMillis()));
		out.print(": ");
		out.println(message);
	}
	public void logErr( String message ){
		if ( !isShowError ) return;
		if ( logErrFile == null ) return;
		PrintWriter err = this.logErr;

		err.print(new Date(System.currentTimeMillis()));
		err.print(": ");
		err.println(message);
	}
	private void openOutputStream(){
		if ( logFile == null ) return;
		try {
			 // Opened in append mode with auto-flush; if it cannot be opened, output falls back to
			 // standard error.
			 log = new PrintWriter(new FileWriter(logFile.getAbsolutePath(), true),true);
		} catch (IOException e) {
			System.err.println("Can't open the log file: " + logFile.getAbsolutePath() );
			log = new PrintWriter( System.err, true );
		}
		if ( logErrFile == null ) return;
		try {
			 logErr = new PrintWriter(new FileWriter(logErrFile.getAbsolutePath(), true),true);
		} catch (IOException e) {
			System.err.println("Can't open the err log file: " + logErrFile.getAbsolutePath() );
			logErr = new PrintWriter( System.err, true );
		}
		
	}
	
	
}
