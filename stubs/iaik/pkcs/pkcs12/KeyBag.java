// Stand-in for the IAIK JCE type iaik.pkcs.pkcs12.KeyBag, with only the members this client calls.
package iaik.pkcs.pkcs12;

import java.security.PrivateKey;

/** A private key of a PKCS#12 store with its localKeyID and friendlyName attributes. */
public class KeyBag {

  private final PrivateKey privateKey;
  private final byte[] localKeyID;
  private final String friendlyName;

  public KeyBag(PrivateKey privateKey, byte[] localKeyID, String friendlyName) {
    this.privateKey = privateKey;
    this.localKeyID = localKeyID;
    this.friendlyName = friendlyName;
  }

  public PrivateKey getPrivateKey() {
    return privateKey;
  }

  public byte[] getLocalKeyID() {
    return localKeyID;
  }

  public String getFriendlyName() {
    return friendlyName;
  }
}
