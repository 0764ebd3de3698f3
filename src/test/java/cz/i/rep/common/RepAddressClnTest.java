/*
 * Issues certificates for one subject with TestPKI, varying the validity window and the issuing
 * name and key, and hands each DER encoding to a fresh RepAddressCln. certificateExpired must be
 * false only for the certificate that TestPKI's CA key signed under the CA's name and that is in
 * date. A past window, an unknown CA, or the CA's name with another key must all count as expired.
 */
package cz.i.rep.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.i.rep.TestPKI;

import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x500.X500Name;
import org.junit.Test;

/**
 * A recipient's certificate counts as valid (certificateExpired false) only when its chain
 * leads to a root in the trusted folder &lt;rep.root&gt;/PKI/ca and every certificate is in date.
 */
public class RepAddressClnTest {

    static {
        // Reading the static field forces TestPKI's class initialisation before any test runs; the
        // name itself is discarded.
        TestPKI.REP_ROOT.getName();
    }

    private static boolean expired(X509Certificate cert) throws Exception {
        RepAddressCln address = new RepAddressCln();
        // The address gets only the DER bytes; certificateExpired works from them.
        address.setCertificate(cert.getEncoded());
        return address.certificateExpired();
    }

    @Test
    public void onlyCertificatesOfTrustedCAInDateAreValid() throws Exception {
        X500Name box = new X500Name("C=CZ, O=Obec, CN=box");
        KeyPair keys = TestPKI.newKeys();
        assertFalse(expired(TestPKI.issue(box, keys.getPublic(), TestPKI.CA_NAME, TestPKI.CA_KEYS.getPrivate(), false, -1, 30)));
        // -30, -1 gives a window that has already ended, so the chain is trusted but out of date.
        assertTrue("expired", expired(TestPKI.issue(box, keys.getPublic(), TestPKI.CA_NAME, TestPKI.CA_KEYS.getPrivate(), false, -30, -1)));

        X500Name otherCA = new X500Name("C=CZ, O=Other CA, CN=Other Root");
        KeyPair otherKeys = TestPKI.newKeys();
        // Neither the issuer's name nor its key matches a root in the trusted folder.
        assertTrue("unknown CA", expired(TestPKI.issue(box, keys.getPublic(), otherCA, otherKeys.getPrivate(), false, -1, 30)));
        // same name as the trusted root, other key: the signature does not verify
        assertTrue("forged issuer", expired(TestPKI.issue(box, keys.getPublic(), TestPKI.CA_NAME, otherKeys.getPrivate(), false, -1, 30)));
    }
}
