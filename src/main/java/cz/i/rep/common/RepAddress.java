package cz.i.rep.common;

import java.io.Serializable;

/**
 * Serializable holder for one address record; the certificate bytes are serialized along with the
 * other fields.
 */
public class RepAddress implements Serializable {

	protected Integer id = null;
	protected String repName = null;
	protected String displayedName = null;
	protected String companyName = null;
	protected String contactName = null;
	protected String contactPhone = null;
	protected String contactEmail = null;
	protected String contactGSM = null;
	protected Integer category = null;
	protected byte[] certificate = null;
	protected String ico = null;
	/**
	 * 1 marks the record as changed. It starts at 1, setters that change a field set it to 1
	 * again, and nothing in this class resets it to 0.
	 */
	public int dirty = 1;

	public RepAddress()
	{
		dirty = 1;
	}
	
	public RepAddress(
		Integer id,
		String repName,
		String displayedName,
		String companyName,
		String contactName,
		String contactPhone,
		String contactEmail,
		String contactGSM,
		Integer category,
		byte[] certificate,
		String ico)
	{
		// This constructor leaves dirty at its initial value of 1.
		this.id = id;
		this.repName = repName;
		this.displayedName = displayedName;
		this.companyName = companyName;
		this.contactName = contactName;
		this.contactPhone = contactPhone;
		this.contactEmail = contactEmail;
		this.contactGSM = contactGSM;
		this.category = category;
		this.certificate = certificate;
		this.ico = ico;
	}
	/**
	 * Returns the certificate.
	 * @return byte[]
	 */
	public byte[] getCertificate() {
		// Returns the stored array itself, so a caller changing its contents changes this record
		// without touching dirty.
		return certificate;
	}

	/**
	 * Returns the category.
	 * @return Integer
	 */
	public Integer getCategory() {
		return category;
	}

	/**
	 * Returns the companyName.
	 * @return String
	 */
	public String getCompanyName() {
		return companyName;
	}

	/**
	 * Returns the contactEmail.
	 * @return String
	 */
	public String getContactEmail() {
		return contactEmail;
	}

	/**
	 * Returns the contactGSM.
	 * @return String
	 */
	public String getContactGSM() {
		return contactGSM;
	}

	/**
	 * Returns the contactName.
	 * @return String
	 */
	public String getContactName() {
		return contactName;
	}

	/**
	 * Returns the contactPhone.
	 * @return String
	 */
	public String getContactPhone() {
		return contactPhone;
	}

	/**
	 * Returns the displayedName.
	 * @return String
	 */
	public String getDisplayedName() {
		return displayedName;
	}

	/**
	 * Returns the id.
	 * @return Integer
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * Returns the iCO.
	 * @return String
	 */
	public String getIco() {
		return ico;
	}

	/**
	 * Returns the repName.
	 * @return String
	 */
	public String getRepName() {
		return repName;
	}

	/**
	 * Sets the certificate.
	 * @param certificate The certificate to set
	 */
	public void setCertificate(byte[] certificate) {
		// Keeps the caller's array by reference, so later changes to that array show up here.
		this.certificate = certificate;
		dirty = 1;
	}

	/**
	 * Sets the category.
	 * @param category The category to set
	 */
	public void setCategory(Integer category) {
		this.category = category;
		dirty = 1;
	}

	/**
	 * Sets the companyName.
	 * @param companyName The companyName to set
	 */
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
		dirty = 1;
	}

	/**
	 * Sets the contactEmail.
	 * @param contactEmail The contactEmail to set
	 */
	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
		dirty = 1;
	}

	/**
	 * Sets the contactGSM.
	 * @param contactGSM The contactGSM to set
	 */
	public void setContactGSM(String contactGSM) {
		this.contactGSM = contactGSM;
		dirty = 1;
	}

	/**
	 * Sets the contactName.
	 * @param contactName The contactName to set
	 */
	public void setContactName(String contactName) {
		this.contactName = contactName;
		dirty = 1;
	}

	/**
	 * Sets the contactPhone.
	 * @param contactPhone The contactPhone to set
	 */
	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
		dirty = 1;
	}

	/**
	 * Sets the displayedName.
	 * @param displayedName The displayedName to set
	 */
	public void setDisplayedName(String displayedName) {
		this.displayedName = displayedName;
		dirty = 1;
	}

	/**
	 * Sets the id.
	 * @param id The id to set
	 */
	public void setId(Integer id) {
		this.id = id;
		dirty = 1;
	}

	/**
	 * Sets the iCO.
	 * @param iCO The iCO to set
	 */
	public void setIco(String iCO) {
		ico = iCO;
	}

	/**
	 * Sets the repName.
	 * @param repName The repName to set
	 */
	public void setRepName(String repName) {
		this.repName = repName;
		dirty = 1;
	}

}
