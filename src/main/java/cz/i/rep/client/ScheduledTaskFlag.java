/*
 * A flag that starts true and stays false once stopRunning is called.
 */
package cz.i.rep.client;

public class ScheduledTaskFlag {
	private boolean isRunning = true;
	
	
	public boolean isRunning() {
	    return isRunning;
	}
	
	public void stopRunning() {
	    this.isRunning = false;
	}
}
