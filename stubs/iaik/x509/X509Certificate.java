// Stand-in for the IAIK JCE type iaik.x509.X509Certificate, with only the members this client calls.
package iaik.x509;

import iaik.asn1.ObjectID;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1OctetString;

/**
 * An X.509 certificate that hands all work to the JDK certificate parsed from the same DER
 * bytes, so it can go wherever a java.security.cert.X509Certificate is expected.
 */
public class X509Certificate extends java.security.cert.X509Certificate {

  private final java.security.cert.X509Certificate cert;

  public X509Certificate(byte[] der) throws CertificateException {
    cert = (java.security.cert.X509Certificate)CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(der));
  }

  public X509Certificate(java.security.cert.X509Certificate cert) {
    this.cert = cert;
  }

  /** The extension with that OID, or null when the certificate has none. */
  public V3Extension getExtension(ObjectID oid) throws Exception {
    byte[] value = cert.getExtensionValue(oid.getID());
    if (value == null) {
      return null;
    }
    return new V3Extension(oid.getID(), ASN1OctetString.getInstance(value).getOctets());
  }

  public byte[] getEncoded() throws CertificateEncodingException {
    return cert.getEncoded();
  }

  public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    cert.verify(key);
  }

  public void verify(PublicKey key, String sigProvider) throws CertificateException,
      NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
    cert.verify(key, sigProvider);
  }

  public String toString() {
    return cert.toString();
  }

  public PublicKey getPublicKey() {
    return cert.getPublicKey();
  }

  public boolean hasUnsupportedCriticalExtension() {
    return cert.hasUnsupportedCriticalExtension();
  }

  /** An empty set (not null, as in the JDK) for a certificate without extensions. */
  public Set getCriticalExtensionOIDs() {
    Set oids = cert.getCriticalExtensionOIDs();
    return (oids == null) ? Collections.EMPTY_SET : oids;
  }

  /** An empty set (not null, as in the JDK) for a certificate without extensions. */
  public Set getNonCriticalExtensionOIDs() {
    Set oids = cert.getNonCriticalExtensionOIDs();
    return (oids == null) ? Collections.EMPTY_SET : oids;
  }

  public byte[] getExtensionValue(String oid) {
    return cert.getExtensionValue(oid);
  }

  public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
    cert.checkValidity();
  }

  public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
    cert.checkValidity(date);
  }

  public int getVersion() {
    return cert.getVersion();
  }

  public BigInteger getSerialNumber() {
    return cert.getSerialNumber();
  }

  public Principal getIssuerDN() {
    return cert.getIssuerDN();
  }

  public Principal getSubjectDN() {
    return cert.getSubjectDN();
  }

  public X500Principal getIssuerX500Principal() {
    return cert.getIssuerX500Principal();
  }

  public X500Principal getSubjectX500Principal() {
    return cert.getSubjectX500Principal();
  }

  public Date getNotBefore() {
    return cert.getNotBefore();
  }

  public Date getNotAfter() {
    return cert.getNotAfter();
  }

  public byte[] getTBSCertificate() throws CertificateEncodingException {
    return cert.getTBSCertificate();
  }

  public byte[] getSignature() {
    return cert.getSignature();
  }

  public String getSigAlgName() {
    return cert.getSigAlgName();
  }

  public String getSigAlgOID() {
    return cert.getSigAlgOID();
  }

  public byte[] getSigAlgParams() {
    return cert.getSigAlgParams();
  }

  public boolean[] getIssuerUniqueID() {
    return cert.getIssuerUniqueID();
  }

  public boolean[] getSubjectUniqueID() {
    return cert.getSubjectUniqueID();
  }

  /** As in the JDK: null when the certificate has no KeyUsage extension. */
  public boolean[] getKeyUsage() {
    return cert.getKeyUsage();
  }

  public int getBasicConstraints() {
    return cert.getBasicConstraints();
  }
}
