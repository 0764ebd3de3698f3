/*
 * Checks an ordered certificate chain by walking it from the end entity to the root. At each
 * position it checks validity at the given time, issuer naming, the signature, and for every
 * certificate after the first whether it is a CA that may sign certificates. At the end it asks
 * REPKeyStore whether the last certificate is a trusted root. Any failure ends the check with an
 * exception, and a normal return means the chain passed.
 */
package cz.i.rep.cryptoII;

import iaik.x509.X509Certificate;

import java.util.Date;

/**
 * Checks a certificate chain [end entity, ..., root]: every certificate within its validity,
 * every signature made by the next certificate, every issuer a CA allowed to sign certificates,
 * and the root a trusted root of REPKeyStore.
 */
public class ChainVerifier {

    private X509Certificate[] chain;

    public ChainVerifier(X509Certificate[] chain) {
        this.chain = chain;
    }

    /**
     * Verifies the chain now. The argument is reserved (-1: no further constraint).
     */
    public void verify(int constraint) throws Exception {
        // The public entry point checks at the current time, while the package-private overload
        // allows a past moment.
        verify(constraint, new Date());
    }

    /**
     * Verifies the chain at the given time, e.g. the signing time of a parcel.
     */
    void verify(int constraint, Date date) throws Exception {
        // A null or empty chain fails at once and never reaches the trust check.
        if (chain == null || chain.length == 0) {
            throw new CryptoIIException("No certificate to verify.");
        }
        for (int i = 0; i < chain.length; i++) {
            chain[i].checkValidity(date);
            // The last certificate is checked against itself, so the root must be self-issued and
            // self-signed. For a chain of three, chain[0] is checked against chain[1], chain[1]
            // against chain[2], and chain[2] against chain[2].
            X509Certificate issuer = chain[(i + 1 < chain.length) ? i + 1 : i];
            if (!chain[i].getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
                throw new CryptoIIException("Certificate not issued by the next one in the chain: " + chain[i].getSubjectDN());
            }
            // Throws when the signature was not made with the issuer's key, after the name check
            // has already passed.
            chain[i].verify(issuer.getPublicKey());
            // The end entity at index 0 is exempt from the CA test. A one-certificate chain
            // therefore only needs to be self-signed, valid and a trusted root.
            if (i > 0) {
                boolean[] usage = chain[i].getKeyUsage();
                // getBasicConstraints is negative for a non-CA certificate, and index 5 of the
                // KeyUsage array is keyCertSign; a missing KeyUsage extension (null) does not fail
                // the test.
                if (chain[i].getBasicConstraints() < 0 || (usage != null && !usage[5])) {
                    throw new CryptoIIException("Issuer is not a certification authority: " + chain[i].getSubjectDN());
                }
            }
        }
        if (!REPKeyStore.isTrustedRoot(chain[chain.length - 1])) {
            throw new CryptoIIException("Root certificate not trusted: " + chain[chain.length - 1].getSubjectDN());
        }
    }
}
