/*
 * Plain holder for one certificate's details, filled in by CertUtils.getCertInfo and linked to the
 * certificates above it in its chain through a lazily created list.
 */
package cz.i.rep.client.cryptoutils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;

/** Class holds main information from certification. */
public class CertInfo {

    public String privateKeyFriendlyName = null;
	public String subjectDN;
	public String issuerDN;
	public BigInteger serialNumber;
	public int basicConstraints;
	public Date notBeforeDate;
	public Date notAfterDate;
	public String keyUsage;
	public boolean isSigned = false;
	public boolean isSelfSigned = false;
	public boolean isSelfSignedNotUserValid = false;
	public String criticalExtensions = null;
	public String nonCriticalExtensions = null;
    public boolean bUserCertificate = false;
    
    /** Use getParentCertsFromChainArr()*/ 
    ArrayList parentCertsFromChainArr = null; 
    
    /**
     * Creates the list on the first call, so callers never get null and can add to it directly;
     * CertUtils adds the parent CertInfo objects here.
     */
    public ArrayList getParentCertsFromChainArr() {
        if( parentCertsFromChainArr == null) {
            parentCertsFromChainArr = new ArrayList();
        }
        return parentCertsFromChainArr;
    }
    
    public CertInfo() {
	}
}
