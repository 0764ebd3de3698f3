// Stand-in for the IAIK JCE type iaik.pkcs.pkcs12.CertificateBag, with only the members this client calls.
package iaik.pkcs.pkcs12;

import iaik.x509.X509Certificate;

/**
 * A certificate of a PKCS#12 store with its localKeyID and friendlyName attributes (both null
 * for a CA certificate that belongs to no key of the store).
 */
public class CertificateBag {

  private final X509Certificate certificate;
  private final byte[] localKeyID;
  private final String friendlyName;

  public CertificateBag(X509Certificate certificate, byte[] localKeyID, String friendlyName) {
    this.certificate = certificate;
    this.localKeyID = localKeyID;
    this.friendlyName = friendlyName;
  }

  public X509Certificate getCertificate() {
    return certificate;
  }

  public byte[] getLocalKeyID() {
    return localKeyID;
  }

  public String getFriendlyName() {
    return friendlyName;
  }
}
