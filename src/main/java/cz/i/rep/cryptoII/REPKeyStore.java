/*
 * Holds a process-wide map of CA certificates by subject name, filled once from a folder when the
 * class loads, and builds certificate chains from a certificate up to a self-signed root. Chain
 * building tries caller-supplied candidates first and the map second, and accepts an issuer only
 * when its public key verifies the child's signature, so CAs sharing a name are told apart. The
 * self-signed entries also serve as the trusted roots for TLS and for root checks.
 */
package cz.i.rep.cryptoII;

import iaik.x509.X509Certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * The trusted CA certificates. They are read when the class loads from the files (DER, PEM or
 * PKCS#7) in the folder &lt;rep.root&gt;/PKI/ca; the self-signed ones are the trusted roots.
 */
public class REPKeyStore {

    /**
     * A chain that reaches this length without a self-signed certificate throws, which also ends
     * loops between certificates that sign each other.
     */
    private static final int MAX_CHAIN_LENGTH = 10;

    /**
     * CA certificates by subject: X500Principal to a List of X509Certificate (a renewed CA may
     * have several).
     */
    public static Hashtable certByDN = new Hashtable();

    static {
        // Without the rep.root property or the folder, listFiles gives null and the map stays
        // empty, so every chain that the candidates do not complete fails.
        String root = System.getProperty("rep.root");
        File[] files = (root == null) ? null : new File(root, "PKI" + File.separator + "ca").listFiles();
        if (files != null) {
            // Sorting by path makes the load order, and so the order within each list, the same on
            // every run.
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    load(files[i]);
                }
            }
        }
    }

    private static void load(File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                // One file may hold one certificate or many, in DER, PEM or a PKCS#7 bundle.
                Collection certs = CertificateFactory.getInstance("X.509").generateCertificates(in);
                Iterator iter = certs.iterator();
                while (iter.hasNext()) {
                    X509Certificate cert = new X509Certificate((java.security.cert.X509Certificate)iter.next());
                    List list = (List)certByDN.get(cert.getSubjectX500Principal());
                    if (list == null) {
                        list = new ArrayList();
                        certByDN.put(cert.getSubjectX500Principal(), list);
                    }
                    // A certificate found in several files is kept once, compared by certificate
                    // equality.
                    if (!list.contains(cert)) {
                        list.add(cert);
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // An unreadable file is reported and skipped, so one broken file does not stop the
            // others from loading.
            System.err.println("CA certificate file not read: " + file + ": " + e);
        }
    }

    /** True when the certificate is a self-signed certificate of this store. */
    static boolean isTrustedRoot(java.security.cert.X509Certificate cert) {
        // The name lookup finds certificates with the same subject, contains confirms this exact
        // certificate is stored, and isSelfSigned excludes stored intermediates.
        List list = (List)certByDN.get(cert.getSubjectX500Principal());
        return PKCS12.isSelfSigned(cert) && list != null && list.contains(cert);
    }

    /** The self-signed certificates of this store. */
    static List getTrustedRoots() {
        // Built anew on each call, so certificates added to certByDN later are included.
        ArrayList roots = new ArrayList();
        Iterator iter = certByDN.values().iterator();
        while (iter.hasNext()) {
            List list = (List)iter.next();
            for (int i = 0; i < list.size(); i++) {
                if (PKCS12.isSelfSigned((X509Certificate)list.get(i))) {
                    roots.add(list.get(i));
                }
            }
        }
        return roots;
    }

    /**
     * The chain [cert, issuer, ..., self-signed root] of X509Certificate. Throws when an issuer
     * is not known.
     */
    public static List createCertificateChain(X509Certificate cert) throws CryptoIIException {
        return createCertificateChain(cert, null);
    }

    public static X509Certificate[] createX509CertificateChain(X509Certificate cert) throws CryptoIIException {
        List chain = createCertificateChain(cert, null);
        return (X509Certificate[])chain.toArray(new X509Certificate[chain.size()]);
    }

    /**
     * As createCertificateChain(cert), looking for issuers first among the given certificates
     * (java.security.cert.X509Certificate items, e.g. those of a PKCS#12 store or of a
     * signature), then in this store.
     */
    static List createCertificateChain(X509Certificate cert, List candidates) throws CryptoIIException {
        ArrayList chain = new ArrayList();
        chain.add(cert);
        X509Certificate current = cert;
        // The loop ends only at a self-signed certificate; a self-signed input gives a one-element
        // chain.
        while (!PKCS12.isSelfSigned(current)) {
            if (chain.size() >= MAX_CHAIN_LENGTH) {
                throw new CryptoIIException("Certificate chain too long: " + cert.getSubjectDN());
            }
            // Candidates come before the store, so a signature's own copy of an intermediate is
            // used even when the store also has one.
            X509Certificate issuer = findIssuer(current, candidates);
            if (issuer == null) {
                // The store lookup uses only certificates whose subject equals the current issuer
                // name; a null list finds nothing.
                issuer = findIssuer(current, (List)certByDN.get(current.getIssuerX500Principal()));
            }
            if (issuer == null) {
                throw new CryptoIIException("No issuer certificate known for " + current.getSubjectDN());
            }
            chain.add(issuer);
            current = issuer;
        }
        return chain;
    }

    /** The certificate of the list whose key verifies the signature of cert, or null. */
    private static X509Certificate findIssuer(X509Certificate cert, List candidates) {
        for (int i = 0; candidates != null && i < candidates.size(); i++) {
            java.security.cert.X509Certificate candidate = (java.security.cert.X509Certificate)candidates.get(i);
            if (candidate.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
                try {
                    // A matching name is not enough: verify proves this candidate's key signed
                    // cert, and a failure moves on to the next candidate with the same name.
                    cert.verify(candidate.getPublicKey());
                    // JDK certificates are wrapped so the chain holds only the iaik type.
                    return (candidate instanceof X509Certificate) ? (X509Certificate)candidate : new X509Certificate(candidate);
                } catch (Exception e) {
                    // another key of the same name
                }
            }
        }
        return null;
    }
}
