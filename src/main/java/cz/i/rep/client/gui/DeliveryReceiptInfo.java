package cz.i.rep.client.gui;

import cz.i.rep.common.JobCln;
import cz.i.rep.common.RepAddressCln;

/**
 *  This class encapsulates data for info table about delivery receipt state
 */

public class DeliveryReceiptInfo {
	JobCln jobCln = null;
	RepAddressCln repAddressCln = null;
	
	
	/**
	 * Constructor 
	 * 
	 * @args repAddressCln RepAddressCln RepAddress from table
	 * @args jobCln JobCln Job from table
	 */
	public DeliveryReceiptInfo(RepAddressCln repAddressCln, JobCln jobCln) {
		// Both references are stored as given, with no null check, so either getter can return
		// null.
		this.repAddressCln = repAddressCln;
		this.jobCln = jobCln;
	}


	/** 
	 * Returns jobCln
	 * 
	 * @return JobCln
	 */
	public JobCln getJobCln() {
		return jobCln;
	}


	/** 
	 * Returns repAddress
	 * 
	 * @return RepAddressCln
	 */
	public RepAddressCln getRepAddressCln() {
		return repAddressCln;
	}


}
