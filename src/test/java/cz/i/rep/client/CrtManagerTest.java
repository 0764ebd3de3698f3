/*
 * Exercises CrtManager's certificate jobs against the directory and CA root set up by TestPKI.
 * Requests go into PKI/cert under TestPKI's rep.root and are answered by TestPKI. The resulting
 * PKCS#12 bytes, kept in ClientCertif.body or UsrCln.certificates, are then reopened with the
 * PKCS12 class and a KeyStore. assertRequestOfStoredKey ties each request file to the single new
 * key in its store and to the fingerprint CrtManager returned. The tests share only the files in
 * DIR, and each writes its own file names.
 */
package cz.i.rep.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.i.rep.TestPKI;
import cz.i.rep.client.cryptoutils.CertInfo;
import cz.i.rep.client.cryptoutils.CertUtils;
import cz.i.rep.client.gui.GuiUtils;
import cz.i.rep.client.gui.ProgressDoneIF;
import cz.i.rep.common.UsrCln;
import cz.i.rep.cryptoII.PKCS12;

import iaik.pkcs.pkcs12.CertificateBag;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.junit.Test;

import stub.centre.CertAuthority;

/**
 * Certificate jobs of the install wizard and the settings dialog: requests for the REP box and a
 * user, import of the issued certificate, export and import of a .p12, certificate details.
 */
public class CrtManagerTest {

    static {
        // Touching TestPKI here runs its static initialiser before any client class loads, so
        // rep.root and the CA root are in place first.
        TestPKI.REP_ROOT.getName();
    }

    private static final File DIR = new File(TestPKI.REP_ROOT, "PKI/cert");

    /**
     * A no-op progress callback; the tests do not check progress messages.
     */
    private static final ProgressDoneIF PROGRESS = new ProgressDoneIF() {
        public void progressDone(String message, int taskNum) {
        }
    };

    /** The request in the file is for the only key of the store; the fingerprint is its key's. */
    private static JcaPKCS10CertificationRequest assertRequestOfStoredKey(String requestFile, byte[] p12,
            String password, String fingerprint) throws Exception {
        JcaPKCS10CertificationRequest request = CertAuthority.readRequest(new File(requestFile));
        PKCS12 store = new PKCS12(p12, password);
        byte[][] ids = store.getLocalKeyIDs();
        // Exactly one key is expected, so the store must not already hold a key from an earlier
        // request.
        assertEquals(1, ids.length);
        // The request is for this key if the public modulus in the request equals the private
        // key's modulus.
        assertEquals(((RSAPrivateKey)store.findKeyBagByLocalKeyID(ids[0]).getPrivateKey()).getModulus(),
                ((RSAPublicKey)request.getPublicKey()).getModulus());
        // The fingerprint is the SHA-1 digest of the encoded public key, formatted by
        // CertUtils.format.
        assertEquals(CertUtils.format(MessageDigest.getInstance("SHA-1").digest(request.getPublicKey().getEncoded())),
                fingerprint);
        return request;
    }

    @Test
    public void repBoxRequestsAndTheIssuedCertificate() throws Exception {
        UsrCln admin = new UsrCln();
        // The box stores are encrypted under the admin's decrypted passphrase, so "box-pass" is
        // what opens them below.
        admin.decryptedPassphrase = "box-pass";
        ClientCertif auth = new ClientCertif("A");
        ClientCertif encrypt = new ClientCertif("E");
        String authReq = new File(DIR, "box_auth.req").getPath();
        String encryptReq = new File(DIR, "box_encrypt.req").getPath();

        String[] fingerprints = CrtManager.exportCertRequests_REPBOX(admin, auth, encrypt, "CZ", "Obec", "12345678",
                "", "Podatelna", "box", authReq, 1024, encryptReq, 1024, PROGRESS, true, true);
        // The returned array holds the encryption key's fingerprint at index 0 and the auth key's
        // at index 1; the auth subject ends with the box name plus " SSL".
        assertTrue(assertRequestOfStoredKey(authReq, auth.body, "box-pass", fingerprints[1])
                .getSubject().toString().endsWith("CN=box SSL"));
        assertRequestOfStoredKey(encryptReq, encrypt.body, "box-pass", fingerprints[0]);

        File authCrt = new File(DIR, "box_auth.der");
        // The certificate answers the first auth request, before the second export call rewrites
        // authReq.
        X509Certificate issued = TestPKI.issueForRequest(authReq, authCrt);
        // a newer request is pending in the same store when the certificate arrives
        CrtManager.exportCertRequests_REPBOX(admin, auth, encrypt, "CZ", "Obec", "12345678", "", "Podatelna", "box",
                authReq, 1024, encryptReq, 1024, PROGRESS, true, false);
        // The certificate must be matched to the first of the two keys now in the store, not to
        // the newest one.
        CrtManager.addCertificatesToPCKS12(auth, new String[] { authCrt.getPath() }, "box-pass");

        PKCS12 store = new PKCS12(auth.body, "box-pass");
        // Two key IDs prove that the second export added a key rather than replacing the first.
        assertEquals(2, store.getLocalKeyIDs().length);
        // Lookup strategy 2 with no argument and strategy 3 by serial number must both find the
        // issued certificate, as must the alias search over the Bouncy Castle KeyStore.
        assertEquals(issued, store.getByStrategy(2, null).getCertificate());
        assertEquals(issued, store.getByStrategy(3, issued.getSerialNumber()).getCertificate());
        KeyStore keystore = PKCS12.openKeystoreByBC(auth.body, "box-pass");
        assertEquals(issued, keystore.getCertificate(PKCS12.getAliasByStrategy(keystore, 2, null)));

        // the settings dialog: the issued certificate with its root from PKI/ca, the pending placeholder
        ArrayList infos = new CertUtils().getCertInfoFromPKCS12(auth.body, "box-pass", true);
        assertEquals(2, infos.size());
        for (int i = 0; i < infos.size(); i++) {
            CertInfo info = (CertInfo)infos.get(i);
            boolean isIssued = info.serialNumber.equals(issued.getSerialNumber());
            // Only the issued entry is CA-signed and has one parent, the root TestPKI wrote; the
            // pending key's entry counts as self-signed and has no chain.
            assertEquals(!isIssued, info.isSelfSigned);
            assertEquals(isIssued ? 1 : 0, info.getParentCertsFromChainArr().size());
        }
    }

    @Test
    public void userRequestAndExportImportOfTheKey() throws Exception {
        UsrCln user = new UsrCln();
        user.userName = "jan";
        // A user's store is protected by the user's decrypted password, not by the box passphrase.
        user.decryptedPassword = "jan-pw";
        String req = new File(DIR, "jan_sign.req").getPath();
        String fingerprint = CrtManager.exportCertRequests_User(user, "CZ", "Obec", "12345678", "1", "Podatelna",
                "Jan Novak", "42", "Referent", "jan@obec.example", req, 1024, PROGRESS);
        JcaPKCS10CertificationRequest request = assertRequestOfStoredKey(req, user.certificates, "jan-pw", fingerprint);
        // The user request carries exactly one PKCS#9 extensionRequest attribute.
        assertEquals(1, request.getAttributes(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest).length);

        File crt = new File(DIR, "jan_sign.der");
        X509Certificate issued = TestPKI.issueForRequest(req, crt);
        // Without a password argument, the certificate goes into user.certificates.
        CrtManager.addCertificatesToPCKS12(user, new String[] { crt.getPath() });

        File der = new File(TestPKI.REP_ROOT, "jan.der");
        // The certificate is picked from the store by serial number and written as DER; reading
        // the file back must give an equal certificate.
        AccessManager.saveCertFromPCKS12ToFile(user, issued.getSerialNumber(), der);
        FileInputStream in = new FileInputStream(der);
        assertEquals(issued, CertificateFactory.getInstance("X.509").generateCertificate(in));
        in.close();

        File p12 = new File(TestPKI.REP_ROOT, "jan.p12");
        // The key and certificate go into a new .p12 under a separate export password.
        CrtManager.exportCertificatesFromPCKS12ToNewStore(user, p12.getPath(), "export-pw", issued.getSerialNumber(), true);
        UsrCln other = new UsrCln();
        other.decryptedPassword = "other-pw";
        // The import re-encrypts the key under the other user's password, which is what opens
        // other.certificates below.
        CrtManager.importCertificatesFromPCKS12ToStore(other, p12.getPath(), "export-pw");

        PKCS12 source = new PKCS12(user.certificates, "jan-pw");
        PKCS12 imported = new PKCS12(other.certificates, "other-pw");
        // The certificate is found by serial number, and its bag's local key ID then leads to the
        // imported private key, which must equal the source key byte for byte.
        CertificateBag bag = imported.getByStrategy(3, issued.getSerialNumber());
        assertArrayEquals(source.findKeyBagByLocalKeyID(source.getLocalKeyIDs()[0]).getPrivateKey().getEncoded(),
                imported.findKeyBagByLocalKeyID(bag.getLocalKeyID()).getPrivateKey().getEncoded());
        assertEquals(issued, bag.getCertificate());
    }

    @Test
    public void certificateDetailsWithAndWithoutKeyUsage() throws Exception {
        // CA_CERT has no KeyUsage, so keyUsage is empty; its only extension, BasicConstraints, is
        // critical, and the non-critical field shows the localised "none" message.
        CertInfo root = (CertInfo)CrtManager.getCertificateInfoFromCertDERBytes(TestPKI.CA_CERT.getEncoded()).get(0);
        assertTrue(root.isSelfSigned);
        assertEquals("", root.keyUsage);
        assertTrue(root.criticalExtensions, root.criticalExtensions.startsWith("BasicConstraints: "));
        assertEquals(GuiUtils.getString("MSG_CRTMANAG_NOCRITICALEXTENT"), root.nonCriticalExtensions);

        X509Certificate cert = TestPKI.issue(new org.bouncycastle.asn1.x500.X500Name("CN=box"),
                TestPKI.newKeys().getPublic(), TestPKI.CA_NAME, TestPKI.CA_KEYS.getPrivate(), false, -1, 30);
        CertInfo info = (CertInfo)CrtManager.getCertificateInfoFromCertDERBytes(cert.getEncoded()).get(0);
        // Not self-signed, because its issuer is CA_NAME and its subject is CN=box.
        assertFalse(info.isSelfSigned);
        assertEquals("digitalSignature, keyEncipherment", info.keyUsage);
        // The critical-extension text has the form name, colon, usages joined by ", ", and a
        // closing semicolon.
        assertEquals("KeyUsage: digitalSignature, keyEncipherment;", info.criticalExtensions);
        assertEquals(cert.getSerialNumber(), info.serialNumber);
    }
}
