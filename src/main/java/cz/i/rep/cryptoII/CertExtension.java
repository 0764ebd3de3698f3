/*
 * Maps dotted extension OIDs to readable names for display, with the OID itself as the fallback,
 * through a table filled once when the class loads.
 */
package cz.i.rep.cryptoII;

import java.util.Hashtable;

/**
 * Names of the certificate extensions shown in the certificate details.
 */
public class CertExtension {

    /**
     * Filled only by the static initializer and afterwards only read, so the lookups never change
     * it.
     */
    private static final Hashtable names = new Hashtable();

    static {
        names.put("2.5.29.14", "SubjectKeyIdentifier");
        names.put("2.5.29.15", "KeyUsage");
        names.put("2.5.29.16", "PrivateKeyUsagePeriod");
        names.put("2.5.29.17", "SubjectAltName");
        names.put("2.5.29.18", "IssuerAltName");
        names.put("2.5.29.19", "BasicConstraints");
        names.put("2.5.29.31", "CRLDistributionPoints");
        names.put("2.5.29.32", "CertificatePolicies");
        names.put("2.5.29.35", "AuthorityKeyIdentifier");
        names.put("2.5.29.37", "ExtendedKeyUsage");
        names.put("1.3.6.1.5.5.7.1.1", "AuthorityInfoAccess");
        names.put("1.3.6.1.5.5.7.1.3", "QCStatements");
        names.put("2.16.840.1.113730.1.1", "NetscapeCertType");
    }

    /**
     * Returns the name of the extension with that dotted OID, or the OID itself when unknown.
     */
    public static String getName(String oid) {
        // Hashtable.get throws NullPointerException for a null key, so getName(null) throws
        // instead of returning null.
        String name = (String)names.get(oid);
        // Unknown OIDs pass through unchanged, e.g. "1.2.3" comes back as "1.2.3", so callers
        // always get a non-null string for non-null input.
        return (name == null) ? oid : name;
    }
}
