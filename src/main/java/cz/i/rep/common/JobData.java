/*
 * Serializable holder for a job's status, advice and access counts, last-advice and last-access
 * dates, and recipient name. It only stores and returns the values it is given, with no checks or
 * conversion.
 */
package cz.i.rep.common;

import java.io.Serializable;

public class JobData implements Serializable{

    private Integer id;
    private String jobStatus;
    private Integer numberOfAdvices;
    private Integer numberOfAccesses;
    /**
     * The dates are kept as Strings; nothing here parses them or checks their format.
     */
    private String dateOfLastAdvice;
    private String dateOfLastAccess;
    private String repName;

    public JobData(){
    }
    /**
     * The arguments pair each count with its date: advice count, last-advice date, access count,
     * last-access date. This differs from the field order, so positional callers must follow it.
     */
    public JobData(Integer id, String jobStatus, Integer numberOfAdvices, String dateOfLastAdvice,
    			   Integer numberOfAccesses, String dateOfLastAccess, String repName) {
    	setId(id);
    	setJobStatus(jobStatus);
    	setNumberOfAdvices(numberOfAdvices);
    	setDateOfLastAdvice(dateOfLastAdvice);
    	setNumberOfAccesses(numberOfAccesses);
    	setDateOfLastAccess(dateOfLastAccess);
    	setRepName(repName);
    }

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getJobStatus() {
		return jobStatus;
	}
	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}
	public Integer getNumberOfAdvices() {
		return numberOfAdvices;
	}
	public void setNumberOfAdvices(Integer numberOfAdvices) {
		this.numberOfAdvices = numberOfAdvices;
	}
	public Integer getNumberOfAccesses() {
		return numberOfAccesses;
	}
	public void setNumberOfAccesses(Integer numberOfAccesses) {
		this.numberOfAccesses = numberOfAccesses;
	}
	public String getDateOfLastAccess() {
		return dateOfLastAccess;
	}
	public void setDateOfLastAccess(String dateOfLastAccess) {
		this.dateOfLastAccess = dateOfLastAccess;
	}
	public String getDateOfLastAdvice() {
		return dateOfLastAdvice;
	}
	public void setDateOfLastAdvice(String dateOfLastAdvice) {
		this.dateOfLastAdvice = dateOfLastAdvice;
	}
	public String getRepName() {
		return repName;
	}
	public void setRepName(String repName) {
		this.repName = repName;
	}
}
