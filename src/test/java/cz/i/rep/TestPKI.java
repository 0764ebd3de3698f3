/*
 * Builds a throwaway test PKI at class load and issues certificates from it. Static fields
 * initialise in text order: CA_KEYS and then the self-signed CA_CERT come first. The static block
 * then makes a fresh directory, publishes it as the rep.root system property and writes CA_CERT
 * there as PKI/ca/root.der. issue() builds and signs any certificate. issueForRequest() and ISSUER
 * use it to answer the PKCS#10 request files that the client code writes.
 */
package cz.i.rep;

import cz.i.rep.client.TestBox;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

import stub.centre.CertAuthority;

/**
 * Test-only PKI: a temporary rep.root whose PKI/ca folder holds the root of a small test CA
 * (without KeyUsage, as many roots are), and issuing of certificates. Load this class before
 * any class of the client, so that rep.root is set when REPKeyStore reads its folder.
 */
public class TestPKI {

    /**
     * One day in milliseconds, 86,400,000, as a long so that fromDays * DAY is computed in long
     * arithmetic; 3650 days gives 315,360,000,000 ms, which would overflow an int.
     */
    public static final long DAY = 24L * 3600 * 1000;
    public static final X500Name CA_NAME = new X500Name("C=CZ, O=Test CA, CN=Test Root");
    public static final File REP_ROOT;
    /**
     * Must precede CA_CERT: static initialisers run top to bottom, and CA_CERT signs with these
     * keys.
     */
    public static final KeyPair CA_KEYS = newKeys();
    /**
     * Self-signed root: subject and issuer are both CA_NAME, signed with CA_KEYS' own private key,
     * valid from one day back to 3650 days ahead.
     */
    public static final X509Certificate CA_CERT =
            issue(CA_NAME, CA_KEYS.getPublic(), CA_NAME, CA_KEYS.getPrivate(), true, -1, 3650);

    static {
        try {
            // createTempFile reserves a unique name; deleting the file right after frees that name
            // so mkdirs can create it as a directory with PKI/ca inside.
            REP_ROOT = File.createTempFile("reproot", "");
            REP_ROOT.delete();
            new File(REP_ROOT, "PKI/ca").mkdirs();
            // The property is set here, in the class initialiser, so any client class loaded after
            // this class sees this directory as rep.root.
            System.setProperty("rep.root", REP_ROOT.getPath());
            // The root goes out DER-encoded; CrtManagerTest expects an issued certificate to show
            // this root as its one parent.
            FileOutputStream out = new FileOutputStream(new File(REP_ROOT, "PKI/ca/root.der"));
            out.write(CA_CERT.getEncoded());
            out.close();
        } catch (Exception e) {
            // A failure makes the whole class unusable: the first access to TestPKI fails with
            // ExceptionInInitializerError.
            throw new RuntimeException(e);
        }
    }

    public static KeyPair newKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // All test keys are 1024-bit RSA, matching the key size the tests pass to CrtManager.
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A certificate valid from fromDays to toDays (days from now); an end-entity certificate
     * gets KeyUsage digitalSignature and keyEncipherment, a CA certificate BasicConstraints only.
     */
    public static X509Certificate issue(X500Name subject, PublicKey key, X500Name issuer, PrivateKey issuerKey,
            boolean ca, int fromDays, int toDays) {
        try {
            long now = System.currentTimeMillis();
            // The serial is System.nanoTime(), so certificates issued one after another in a run
            // get distinct serials, which tests use to look certificates up.
            X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(System.nanoTime()),
                    new Date(now + fromDays * DAY), new Date(now + toDays * DAY), subject, key);
            if (ca) {
                // The CA extension is marked critical, and the CA certificate gets no KeyUsage.
                builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            } else {
                // End-entity KeyUsage is also critical, which is why certificate details list it
                // among the critical extensions.
                builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
            }
            return new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The test CA's certificate for the request file, valid for 30 days, written DER to certFile. */
    public static X509Certificate issueForRequest(String requestFile, File certFile) throws Exception {
        JcaPKCS10CertificationRequest request = CertAuthority.readRequest(new File(requestFile));
        // The subject and public key are taken unchanged from the request; the issuer is always
        // this CA's root.
        X509Certificate cert = issue(request.getSubject(), request.getPublicKey(), CA_NAME, CA_KEYS.getPrivate(), false, -1, 30);
        FileOutputStream out = new FileOutputStream(certFile);
        out.write(cert.getEncoded());
        out.close();
        return cert;
    }

    /** This CA as the issuer of TestBox: the certificate DER next to the request file. */
    public static final TestBox.Issuer ISSUER = new TestBox.Issuer() {
        public String issue(String requestFile) throws Exception {
            // The certificate file is the request path plus ".der", e.g. box_auth.req becomes
            // box_auth.req.der in the same folder.
            File cert = new File(requestFile + ".der");
            issueForRequest(requestFile, cert);
            return cert.getPath();
        }
    };
}
