// Stand-in for the IAIK JCE type iaik.asn1.ObjectID, with only the members this client calls.
package iaik.asn1;

/** An ASN.1 object identifier in dotted form. */
public class ObjectID {

  public static final ObjectID country = new ObjectID("2.5.4.6");
  public static final ObjectID organization = new ObjectID("2.5.4.10");
  public static final ObjectID organizationalUnit = new ObjectID("2.5.4.11");
  public static final ObjectID commonName = new ObjectID("2.5.4.3");

  private final String id;

  public ObjectID(String id) {
    this.id = id;
  }

  public String getID() {
    return id;
  }
}
