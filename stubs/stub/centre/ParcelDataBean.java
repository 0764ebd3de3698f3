/*
 * Holds one list row as plain get/set properties, with dates as strings and counts as ints, so
 * that Axis can serialize it as a bean.
 */
package stub.centre;

/**
 * Stand-in for the REP centre (not available here): the centre's side of the bean
 * {urn:RepService}ParcelData, one row of a parcel list. The client reads it into
 * cz.i.rep.common.ParcelData; that class is not used here because it reads the client's database.
 * Dates are java.sql.Timestamp text.
 */
public class ParcelDataBean {

	private String repId, rpFrom, subj, repType, dispatchDate, parcelStatus, expirationDate, archivationDate;
	private int recipientCount, accessCount, deliveryCount;
	private long fileLength;

	public String getRepId() { return repId; }
	public void setRepId(String repId) { this.repId = repId; }
	public String getRpFrom() { return rpFrom; }
	public void setRpFrom(String rpFrom) { this.rpFrom = rpFrom; }
	public String getSubj() { return subj; }
	public void setSubj(String subj) { this.subj = subj; }
	public String getRepType() { return repType; }
	public void setRepType(String repType) { this.repType = repType; }
	public String getDispatchDate() { return dispatchDate; }
	public void setDispatchDate(String dispatchDate) { this.dispatchDate = dispatchDate; }
	public String getParcelStatus() { return parcelStatus; }
	public void setParcelStatus(String parcelStatus) { this.parcelStatus = parcelStatus; }
	public String getExpirationDate() { return expirationDate; }
	public void setExpirationDate(String expirationDate) { this.expirationDate = expirationDate; }
	public String getArchivationDate() { return archivationDate; }
	public void setArchivationDate(String archivationDate) { this.archivationDate = archivationDate; }
	public int getRecipientCount() { return recipientCount; }
	public void setRecipientCount(int recipientCount) { this.recipientCount = recipientCount; }
	public int getAccessCount() { return accessCount; }
	public void setAccessCount(int accessCount) { this.accessCount = accessCount; }
	public int getDeliveryCount() { return deliveryCount; }
	public void setDeliveryCount(int deliveryCount) { this.deliveryCount = deliveryCount; }
	public long getFileLength() { return fileLength; }
	public void setFileLength(long fileLength) { this.fileLength = fileLength; }
}
