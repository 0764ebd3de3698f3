/*
 * Builds lists of CertifInfo records for a CA directory. Certificates come from the map
 * REPKeyStore.certByDN, and policies from a UTF-8 text resource bundled with the classes. Failures
 * in either list are wrapped in DBException. ownClass caches the class used to find the resource.
 */
package cz.i.rep.common;

import cz.i.rep.client.cryptoutils.CertInfo;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.gui.CertifInfo;
import cz.i.rep.cryptoII.REPKeyStore;

import iaik.x509.X509Certificate;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CADirCln {
// ___________________________________________________ Methods

	public static final ArrayList listCA_Cert() throws DBException {
		ArrayList certifList = new ArrayList();			
		try {
		// certByDN is read as a map from Principal to a List of X509Certificate; each certificate
		// under each DN yields one entry, and a failed cast ends in DBException.
		Iterator i = REPKeyStore.certByDN.keySet().iterator();
		while (i.hasNext()) {
			Principal dn = (Principal)i.next();
			List list = (List)REPKeyStore.certByDN.get(dn);
			Iterator j = list.iterator();
			while (j.hasNext()) {
				X509Certificate cert = (X509Certificate)j.next();
	
						CertifInfo info = new CertifInfo(new CertInfo());
						info.getCertInfo().serialNumber = cert.getSerialNumber();
						info.getCertInfo().issuerDN = cert.getSubjectDN().toString();
						// Equal subject and issuer DNs, as in a self-signed certificate, mark a
						// root CA.
						info.isRootCA = cert.getSubjectDN().equals(cert.getIssuerDN())?true:false;
						info.certBytes = cert.getEncoded();
							certifList.add(info);
						}
					}
				} catch (Exception cE) {
					throw new DBException(cE);
				}
				return certifList;
			}

	


	/**
	 * Set on first use; concurrent first calls would all assign the same Class.
	 */
	static Class ownClass;

	public static final ArrayList listCA_Policy() throws DBException {
		ArrayList certifList = new ArrayList();			
		String charset = "UTF-8";
		try {
			if (ownClass == null) {
				ownClass = classForName("cz.i.rep.common.CADirCln");
			}
			BufferedReader
				isr =
					new BufferedReader(new InputStreamReader(ownClass.getResourceAsStream("/cz/i/rep/common/CAPolicies.txt"), charset));
			try {
				String line = null;
				int index=0;
				while((line = isr.readLine()) != null) {
					CertifInfo certifInfo = new CertifInfo(new CertInfo());
					// Each line must read "OID : number : DN": for "1.2.3 : 5 : CN=X" this gives
					// policyOID "1.2.3", approvedUse 5 and caDN "CN=X". A blank or malformed line
					// throws and fails the whole list.
					certifInfo.policyOID = line.substring(0, index = line.indexOf(" : "));
					// index is reused: the second search starts after the first separator, and
					// index then points at the second one.
					certifInfo.approvedUse = Integer.parseInt(line.substring(index+3, index = line.indexOf(" : ", index+3)));
					certifInfo.caDN = line.substring(index+3);
					certifList.add(certifInfo);
				}
			} finally {
				// The reader is closed even when parsing fails part way.
				isr.close();
			}
			return certifList;
		} catch (Exception e) {
			throw new DBException(e);
		}
	} 

	// ___________________________________________________ Methods

	// internal utility methods
	static Class classForName(String className) {
		// ClassNotFoundException becomes an Error, which escapes the catch of Exception in
		// listCA_Policy instead of becoming a DBException.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
