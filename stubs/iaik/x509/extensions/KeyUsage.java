// Stand-in for the IAIK JCE type iaik.x509.extensions.KeyUsage, with only the members this client calls.
package iaik.x509.extensions;

/**
 * Key usage flags packed with flag n in bit n (digitalSignature = 1, nonRepudiation = 2,
 * keyEncipherment = 4, ...), the order of X509Certificate.getKeyUsage(). This is the reverse of
 * the DER BIT STRING order that BouncyCastle's KeyUsage uses.
 */
public class KeyUsage {

  private static final String[] NAMES = { "digitalSignature", "nonRepudiation", "keyEncipherment",
      "dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };

  private final int usage;

  public KeyUsage(int usage) {
    this.usage = usage;
  }

  /** The names of the set flags, e.g. "digitalSignature, keyEncipherment". */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < NAMES.length; i++) {
      if ((usage & (1 << i)) != 0) {
        if (sb.length() > 0) {
          sb.append(", ");
        }
        sb.append(NAMES[i]);
      }
    }
    return sb.toString();
  }
}
