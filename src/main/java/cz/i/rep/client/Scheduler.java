/*
 * Plain data for a schedule. By default it is active, sends and receives, and repeats every hour.
 */
package cz.i.rep.client;

import java.sql.Timestamp;

public class Scheduler {
	public Integer id;
	
	
	public Timestamp sendReceiveTime;
	
	public boolean isActive = true;
	
	public boolean isSend = true;
	
	public boolean isReceive = true;
	
	public int repeatHours = 1;
}
