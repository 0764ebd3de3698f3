// Stand-in for the IAIK JCE type iaik.x509.V3Extension, with only the members this client calls.
package iaik.x509;

import iaik.x509.extensions.KeyUsage;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.util.ASN1Dump;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.GeneralNames;

/** One certificate extension: its OID and DER value; toString() shows the value. */
public class V3Extension {

  private final String oid;
  private final byte[] value;

  public V3Extension(String oid, byte[] value) {
    this.oid = oid;
    this.value = value;
  }

  public String toString() {
    try {
      ASN1Primitive obj = ASN1Primitive.fromByteArray(value);
      if (oid.equals("2.5.29.15")) {
        // DER bit string: flag n is bit (7 - n % 8) of byte n / 8
        byte[] bits = DERBitString.getInstance(obj).getBytes();
        int usage = 0;
        for (int n = 0; n < bits.length * 8 && n < 9; n++) {
          if ((bits[n / 8] & (0x80 >> (n % 8))) != 0) {
            usage |= 1 << n;
          }
        }
        return new KeyUsage(usage).toString();
      }
      if (oid.equals("2.5.29.19")) {
        return BasicConstraints.getInstance(obj).toString();
      }
      if (oid.equals("2.5.29.17") || oid.equals("2.5.29.18")) {
        return GeneralNames.getInstance(obj).toString();
      }
      return ASN1Dump.dumpAsString(obj, true);
    } catch (Exception e) {
      return oid;
    }
  }
}
