/*
 * Bundles the data the GUI keeps about one certificate; each constructor fills just one source
 * object, a ClientCertif or a CertInfo, and callers set the public fields.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.ClientCertif;
import cz.i.rep.client.cryptoutils.CertInfo;

/**
 * This class is a wrapper for ClientCertif and CertInfo instances.
 */
public class CertifInfo {

  public boolean isDefault = false;
  public boolean isRootCA = false;
  public ClientCertif clientCertif = null;
  public String policyOID = null;
  public String caDN = null;
  public int approvedUse = 0;
  public byte[] certBytes = null;

  /**
   * Only the CertInfo constructor sets this, and there is no setter, so it is null for the other
   * constructors.
   */
  private CertInfo certInfo = null;

  public CertifInfo(){}

  public CertifInfo(CertInfo certInfo) {
    this.certInfo = certInfo;
  }

  public CertifInfo(ClientCertif clientCertif) {
    this.clientCertif = clientCertif;
  }

  public CertInfo getCertInfo() {
    return certInfo;
  }
}
