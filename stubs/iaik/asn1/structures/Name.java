// Stand-in for the IAIK JCE type iaik.asn1.structures.Name, with only the members this client calls.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * A distinguished name built RDN by RDN, in the order added. Country is encoded as
 * PrintableString, the other attributes as UTF8String.
 */
public class Name {

  private final X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);

  public Name() {
  }

  public void addRDN(ObjectID type, String value) {
    builder.addRDN(new ASN1ObjectIdentifier(type.getID()), value);
  }

  /** The name as BouncyCastle's X500Name, for building requests and certificates. */
  public X500Name toX500Name() {
    return builder.build();
  }
}
