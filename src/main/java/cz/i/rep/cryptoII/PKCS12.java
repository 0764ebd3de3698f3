/*
 * Reads, changes and writes a PKCS#12 store that callers keep as a byte array. The constructor
 * decodes the bytes into two lists, key bags and certificate bags, which are linked only by equal
 * localKeyID arrays. Each public static operation opens the store with a password, changes the
 * lists through addKey, putCertificate or direct removal, and encodes it again with toByteArray.
 * Callers must keep the returned bytes, because nothing is written back in place. A certificate is
 * matched to a stored private key by RSA modulus, and choose picks a key for both getByStrategy
 * and getAliasByStrategy.
 */
package cz.i.rep.cryptoII;

import iaik.asn1.structures.Name;
import iaik.pkcs.pkcs12.CertificateBag;
import iaik.pkcs.pkcs12.KeyBag;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.PKCS12PfxPdu;
import org.bouncycastle.pkcs.PKCS12PfxPduBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBag;
import org.bouncycastle.pkcs.PKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBagFactory;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCS12MacCalculatorBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCS12MacCalculatorBuilderProvider;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

/**
 * A PKCS#12 store (private keys and certificates) kept by the client as a byte array: the user's
 * signing keys and the REP box auth and encryption keys. Each key bag and the certificate bag of
 * its key share a localKeyID (SHA-1 of the public key) and a friendlyName unique in the store.
 * A new key carries a self-signed placeholder certificate until the issued one is imported.
 * <p>
 * Strategies of choosing a key: 3 = the certificate with the given serial number, 2 = the newest
 * valid issued certificate, any other value = the first key.
 */
public class PKCS12 {

    /**
     * Codes of the strategies that choose understands; any other value picks the first candidate.
     */
    private static final int USE_CERT_LONGEST = 2;
    private static final int USE_CERT_SERIALNUM = 3;

    /** Friendly name of the key made by the last createKey. */
    public String friendlyName = null;

    /** KeyBag items in store order. */
    private ArrayList keyBags = new ArrayList();

    /** CertificateBag items in store order. */
    private ArrayList certBags = new ArrayList();

    static {
        // Runs once per class load, because every builder here asks for provider "BC" by name and
        // would otherwise throw NoSuchProviderException.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Empty store, used as the target for an import without an existing store and for an export.
     */
    public PKCS12() {
    }

    /**
     * Opens the store. A wrong password throws.
     */
    public PKCS12(byte[] p12, String password) throws Exception {
        // The MAC is checked before anything is decrypted, so a wrong password gives a
        // CryptoIIException instead of a later decryption error. A store with no MAC skips this
        // check.
        char[] pw = password.toCharArray();
        PKCS12PfxPdu pfx = new PKCS12PfxPdu(p12);
        if (pfx.hasMac() && !pfx.isMacValid(new JcePKCS12MacCalculatorBuilderProvider().setProvider("BC"), pw)) {
            throw new CryptoIIException("Wrong password of the PKCS#12 store.");
        }
        // One decryptor, built from the same password, serves both the encrypted content infos and
        // the shrouded keys.
        InputDecryptorProvider decryptor = new JcePKCSPBEInputDecryptorProviderBuilder().setProvider("BC").build(pw);
        JcaPEMKeyConverter keyConverter = new JcaPEMKeyConverter().setProvider("BC");
        ContentInfo[] infos = pfx.getContentInfos();
        for (int i = 0; i < infos.length; i++) {
            PKCS12SafeBagFactory factory;
            // Only encryptedData content needs the decryptor; plain data content is read as is.
            if (infos[i].getContentType().equals(PKCSObjectIdentifiers.encryptedData)) {
                factory = new PKCS12SafeBagFactory(infos[i], decryptor);
            } else {
                factory = new PKCS12SafeBagFactory(infos[i]);
            }
            PKCS12SafeBag[] bags = factory.getSafeBags();
            for (int j = 0; j < bags.length; j++) {
                byte[] id = null;
                String name = null;
                Attribute[] attrs = bags[j].getAttributes();
                // Missing attributes leave id and name null. Only the first value of each
                // attribute is read, and a repeated attribute overwrites the earlier one.
                for (int k = 0; attrs != null && k < attrs.length; k++) {
                    if (attrs[k].getAttrType().equals(PKCS12SafeBag.localKeyIdAttribute)) {
                        id = ASN1OctetString.getInstance(attrs[k].getAttributeValues()[0]).getOctets();
                    } else if (attrs[k].getAttrType().equals(PKCS12SafeBag.friendlyNameAttribute)) {
                        name = ((ASN1String)attrs[k].getAttributeValues()[0]).getString();
                    }
                }
                // Bags that are neither keys nor X.509 certificates are skipped, and toByteArray
                // does not write them again.
                Object value = bags[j].getBagValue();
                if (value instanceof PKCS8EncryptedPrivateKeyInfo) {
                    PrivateKeyInfo info = ((PKCS8EncryptedPrivateKeyInfo)value).decryptPrivateKeyInfo(decryptor);
                    keyBags.add(new KeyBag(keyConverter.getPrivateKey(info), id, name));
                } else if (value instanceof PrivateKeyInfo) {
                    keyBags.add(new KeyBag(keyConverter.getPrivateKey((PrivateKeyInfo)value), id, name));
                } else if (value instanceof X509CertificateHolder) {
                    // The BouncyCastle holder is re-encoded into the IAIK certificate type that
                    // the rest of the class works with.
                    X509Certificate cert = new X509Certificate(((X509CertificateHolder)value).getEncoded());
                    certBags.add(new CertificateBag(cert, id, name));
                }
            }
        }
    }

    /**
     * Writes the store: keys shrouded and certificates encrypted with PBES2/AES-256, MAC with
     * SHA-256.
     */
    byte[] toByteArray(String password) throws Exception {
        // The same password both encrypts and protects the MAC, and the output always uses AES-256
        // and SHA-256, whatever the input store used.
        char[] pw = password.toCharArray();
        OutputEncryptor encryptor = new JcePKCSPBEOutputEncryptorBuilder(NISTObjectIdentifiers.id_aes256_CBC)
                .setProvider("BC").build(pw);
        PKCS12PfxPduBuilder builder = new PKCS12PfxPduBuilder();
        PKCS12SafeBag[] certs = new PKCS12SafeBag[certBags.size()];
        for (int i = 0; i < certs.length; i++) {
            CertificateBag bag = (CertificateBag)certBags.get(i);
            certs[i] = withAttributes(new JcaPKCS12SafeBagBuilder(bag.getCertificate()), bag.getLocalKeyID(),
                    bag.getFriendlyName());
        }
        // A store without certificates gets no encrypted block at all, instead of an empty one.
        if (certs.length > 0) {
            builder.addEncryptedData(encryptor, certs);
        }
        // Each key goes into its own plain data block, but the key itself is shrouded with the
        // encryptor.
        for (int i = 0; i < keyBags.size(); i++) {
            KeyBag bag = (KeyBag)keyBags.get(i);
            builder.addData(withAttributes(new JcaPKCS12SafeBagBuilder(bag.getPrivateKey(), encryptor),
                    bag.getLocalKeyID(), bag.getFriendlyName()));
        }
        return builder.build(new JcePKCS12MacCalculatorBuilder(NISTObjectIdentifiers.id_sha256), pw)
                .getEncoded(ASN1Encoding.DER);
    }

    /**
     * A null id or name leaves that attribute out, so a CA certificate added with neither reads
     * back with both null.
     */
    private static PKCS12SafeBag withAttributes(PKCS12SafeBagBuilder builder, byte[] id, String name) {
        if (id != null) {
            builder.addBagAttribute(PKCS12SafeBag.localKeyIdAttribute, new DEROctetString(id));
        }
        if (name != null) {
            builder.addBagAttribute(PKCS12SafeBag.friendlyNameAttribute, new DERBMPString(name));
        }
        return builder.build();
    }

    //
    // reading the store
    //

    /** The localKeyIDs of the private keys, in store order. */
    public byte[][] getLocalKeyIDs() {
        // An entry is null for a key bag that had no localKeyID attribute.
        byte[][] ids = new byte[keyBags.size()][];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((KeyBag)keyBags.get(i)).getLocalKeyID();
        }
        return ids;
    }

    /** The private keys, in store order. */
    KeyBag[] getKeyBags() {
        return (KeyBag[])keyBags.toArray(new KeyBag[keyBags.size()]);
    }

    /** The certificate of the key with that localKeyID, or null. */
    public X509Certificate getCertificate(byte[] localKeyID) {
        CertificateBag bag = findCertificateBagByLocalKeyID(localKeyID);
        return (bag == null) ? null : bag.getCertificate();
    }

    /**
     * The key bag's name wins. The certificate bag's name is used only when the key has none, and
     * the result is null when neither exists.
     */
    public String getFriendlyName(byte[] localKeyID) {
        KeyBag key = findKeyBagByLocalKeyID(localKeyID);
        if (key != null && key.getFriendlyName() != null) {
            return key.getFriendlyName();
        }
        CertificateBag bag = findCertificateBagByLocalKeyID(localKeyID);
        return (bag == null) ? null : bag.getFriendlyName();
    }

    /**
     * Arrays.equals treats two nulls as equal, so a null argument matches a key bag that has no
     * localKeyID.
     */
    public KeyBag findKeyBagByLocalKeyID(byte[] localKeyID) {
        for (int i = 0; i < keyBags.size(); i++) {
            KeyBag bag = (KeyBag)keyBags.get(i);
            if (Arrays.equals(bag.getLocalKeyID(), localKeyID)) {
                return bag;
            }
        }
        return null;
    }

    /**
     * A null name never matches, so the search returns null.
     */
    KeyBag findKeyBagByFriendlyName(String name) {
        for (int i = 0; i < keyBags.size(); i++) {
            KeyBag bag = (KeyBag)keyBags.get(i);
            if (name != null && name.equals(bag.getFriendlyName())) {
                return bag;
            }
        }
        return null;
    }

    private CertificateBag findCertificateBagByLocalKeyID(byte[] localKeyID) {
        for (int i = 0; i < certBags.size(); i++) {
            CertificateBag bag = (CertificateBag)certBags.get(i);
            // Bags without a localKeyID, meaning CA certificates, are skipped, so they never count
            // as the certificate of a key.
            if (bag.getLocalKeyID() != null && Arrays.equals(bag.getLocalKeyID(), localKeyID)) {
                return bag;
            }
        }
        return null;
    }

    /**
     * The certificate bag of a private key chosen by the strategy (3 by serial number, 2 the
     * newest valid). Throws CryptoIIException when the store has no key or no certificate with
     * that serial number.
     */
    public CertificateBag getByStrategy(int strategy, BigInteger serial) throws CryptoIIException {
        // The two lists grow together, so the index that choose returns into certs also selects
        // the matching bag. Keys without a certificate are left out, and choose throws when none
        // remain.
        ArrayList bags = new ArrayList();
        ArrayList certs = new ArrayList();
        for (int i = 0; i < keyBags.size(); i++) {
            CertificateBag bag = findCertificateBagByLocalKeyID(((KeyBag)keyBags.get(i)).getLocalKeyID());
            if (bag != null) {
                bags.add(bag);
                certs.add(bag.getCertificate());
            }
        }
        return (CertificateBag)bags.get(choose(certs, strategy, serial));
    }

    /**
     * The chain of the certificate up to its root, from the CA certificates of this store and
     * REPKeyStore; only the certificate itself when no issuer is known.
     */
    X509Certificate[] getCertificateChain(X509Certificate cert) {
        // Every certificate in the store is offered as a possible issuer, including the
        // certificates of keys.
        List chain;
        try {
            ArrayList caCerts = new ArrayList();
            for (int i = 0; i < certBags.size(); i++) {
                caCerts.add(((CertificateBag)certBags.get(i)).getCertificate());
            }
            chain = REPKeyStore.createCertificateChain(cert, caCerts);
        } catch (CryptoIIException e) {
            // A chain that cannot be built is not an error here; the caller just gets an array of
            // length 1.
            chain = new ArrayList();
            chain.add(cert);
        }
        return (X509Certificate[])chain.toArray(new X509Certificate[chain.size()]);
    }

    /**
     * Index of the certificate (java.security.cert.X509Certificate items) that the strategy
     * chooses. Strategy 2 prefers issued certificates valid now and takes the latest end of
     * validity (then the latest start); when none is valid, the latest end of all.
     */
    private static int choose(List certs, int strategy, BigInteger serial) throws CryptoIIException {
        // The empty case is checked first, so every strategy throws on an empty list instead of
        // returning an index.
        if (certs.isEmpty()) {
            throw new CryptoIIException("No private key with a certificate in the store.");
        }
        if (strategy == USE_CERT_SERIALNUM) {
            for (int i = 0; i < certs.size(); i++) {
                if (((java.security.cert.X509Certificate)certs.get(i)).getSerialNumber().equals(serial)) {
                    return i;
                }
            }
            throw new CryptoIIException("No certificate with serial number " + serial + " in the store.");
        }
        if (strategy != USE_CERT_LONGEST) {
            return 0;
        }
        // Example: A is a self-signed placeholder ending in 12 months, B is issued and valid
        // ending in 6 months, and C is issued and valid with the same end as B but a later start.
        // A is taken first, B replaces it because B is valid, and C then beats B on its later
        // start. The result is C's index, 2.
        Date now = new Date();
        int best = -1;
        boolean bestValid = false;
        for (int i = 0; i < certs.size(); i++) {
            java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate)certs.get(i);
            boolean valid = !isSelfSigned(cert) && !now.before(cert.getNotBefore()) && !now.after(cert.getNotAfter());
            // The first certificate is always taken, and a valid one replaces an invalid best. An
            // invalid one never replaces a valid best, because it fails both branches.
            if (best == -1 || (valid && !bestValid)) {
                best = i;
                bestValid = valid;
            } else if (valid == bestValid) {
                java.security.cert.X509Certificate other = (java.security.cert.X509Certificate)certs.get(best);
                int cmp = cert.getNotAfter().compareTo(other.getNotAfter());
                if (cmp > 0 || (cmp == 0 && cert.getNotBefore().after(other.getNotBefore()))) {
                    best = i;
                }
            }
        }
        return best;
    }

    /**
     * Compares subject and issuer names only; the signature is not checked.
     */
    static boolean isSelfSigned(java.security.cert.X509Certificate cert) {
        return cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal());
    }

    //
    // changing the store
    //

    /**
     * Adds a key with its certificate under a fresh localKeyID and a friendly name unique in the
     * store. A key already in the store only gets the certificate.
     */
    private void addKey(PrivateKey key, X509Certificate cert, String name) throws Exception {
        // A key already in the store keeps its bag, name and id. Only its certificate is replaced,
        // and friendlyName is not updated.
        if (findKeyBag(cert.getPublicKey()) != null) {
            putCertificate(cert);
            return;
        }
        // Without a given name, the key is named after the subject's CN, or "key" when there is
        // none.
        if (name == null) {
            name = commonName(X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()));
        }
        String unique = name;
        // The suffix starts at 2. If "key" and "key (2)" are both taken, the name becomes "key
        // (3)". Only key bags are checked for clashes.
        for (int i = 2; findKeyBagByFriendlyName(unique) != null; i++) {
            unique = name + " (" + i + ")";
        }
        // The id is the SHA-1 of the DER SubjectPublicKeyInfo, the same value issueRequest returns
        // for this key.
        byte[] id = MessageDigest.getInstance("SHA-1").digest(cert.getPublicKey().getEncoded());
        keyBags.add(new KeyBag(key, id, unique));
        certBags.add(new CertificateBag(cert, id, unique));
        friendlyName = unique;
    }

    /**
     * A certificate of a key in the store takes the place of that key's certificate; any other
     * certificate is added as a CA certificate unless the store holds it already.
     */
    private void putCertificate(X509Certificate cert) {
        // A certificate whose modulus matches a stored key replaces every certificate bag with
        // that key's id. The new bag goes to the end of the list with the key's id and name.
        KeyBag key = findKeyBag(cert.getPublicKey());
        if (key != null) {
            for (int i = 0; i < certBags.size(); i++) {
                if (Arrays.equals(((CertificateBag)certBags.get(i)).getLocalKeyID(), key.getLocalKeyID())) {
                    // The index is moved back after each removal, so the element that moved into
                    // slot i is also checked.
                    certBags.remove(i--);
                }
            }
            certBags.add(new CertificateBag(cert, key.getLocalKeyID(), key.getFriendlyName()));
            return;
        }
        for (int i = 0; i < certBags.size(); i++) {
            // Certificate equality compares the encodings, so the same certificate imported twice
            // is stored once.
            if (((CertificateBag)certBags.get(i)).getCertificate().equals(cert)) {
                return;
            }
        }
        certBags.add(new CertificateBag(cert, null, null));
    }

    /** The key bag whose private key belongs to that public key, or null. */
    private KeyBag findKeyBag(PublicKey publicKey) {
        // Only RSA keys can match. A key of any other type is never found, so every certificate
        // for such a key is treated as a CA certificate.
        for (int i = 0; i < keyBags.size(); i++) {
            KeyBag bag = (KeyBag)keyBags.get(i);
            if (bag.getPrivateKey() instanceof RSAPrivateKey && publicKey instanceof RSAPublicKey
                    && ((RSAPrivateKey)bag.getPrivateKey()).getModulus().equals(((RSAPublicKey)publicKey).getModulus())) {
                return bag;
            }
        }
        return null;
    }

    private static String commonName(X500Name name) {
        RDN[] rdns = name.getRDNs(BCStyle.CN);
        if (rdns.length == 0) {
            return "key";
        }
        // When several CN values are present, the last one is used.
        return ((ASN1String)rdns[rdns.length - 1].getFirst().getValue()).getString();
    }

    /**
     * Makes an RSA key with a self-signed placeholder certificate for dn and adds it to the
     * store given (or to a new one); friendlyName then names the new key. Returns the new store.
     */
    public byte[] createKey(Name dn, int keyLength, byte[] p12, String password) throws Exception {
        // The given store is opened with the same password, and its lists replace this instance's
        // lists, so any bags held before are dropped.
        if (p12 != null) {
            PKCS12 old = new PKCS12(p12, password);
            keyBags = old.keyBags;
            certBags = old.certBags;
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(keyLength);
        KeyPair keyPair = generator.generateKeyPair();

        X500Name subject = dn.toX500Name();
        long now = System.currentTimeMillis();
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate());
        // The serial number is the creation time in milliseconds. Validity starts one minute
        // before now, so a check right afterwards, or on a clock slightly behind, does not reject
        // it as not yet valid, and it lasts 365 days.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now),
                new Date(now - 60000L), new Date(now + 365L * 24 * 3600 * 1000), subject, keyPair.getPublic());
        // The placeholder is self-signed, so choose with strategy 2 ranks it below any valid
        // issued certificate.
        X509Certificate placeholder = new X509Certificate(builder.build(signer).getEncoded());

        // The CN plus a timestamp, made unique by addKey, becomes friendlyName, which a caller
        // passes to issueRequest.
        addKey(keyPair.getPrivate(), placeholder,
                commonName(subject) + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
        return toByteArray(password);
    }

    /**
     * Writes a PEM PKCS#10 request for the key with that friendly name, subject dn. A user's
     * function goes in as the title attribute (2.5.4.12), the e-mail as a SubjectAltName in the
     * extension request. Returns the SHA-1 of the public key (DER SubjectPublicKeyInfo).
     */
    public static byte[] issueRequest(Name dn, byte[] p12, String password, String friendlyName,
            OutputStream out, String empFunction, String empEmail) throws Exception {
        PKCS12 store = new PKCS12(p12, password);
        KeyBag key = store.findKeyBagByFriendlyName(friendlyName);
        if (key == null) {
            throw new CryptoIIException("No key " + friendlyName + " in the store.");
        }
        // The public key is taken from the key's current certificate. This is the placeholder
        // until an issued certificate replaces it, and it has the same key either way.
        PublicKey publicKey = store.getCertificate(key.getLocalKeyID()).getPublicKey();

        PKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder(dn.toX500Name(), publicKey);
        if (empFunction != null && empFunction.length() > 0) {
            // BCStyle.T is the title attribute type, added only for a non-empty function.
            builder.addAttribute(BCStyle.T, new DERUTF8String(empFunction));
        }
        if (empEmail != null && empEmail.length() > 0) {
            ExtensionsGenerator extensions = new ExtensionsGenerator();
            extensions.addExtension(Extension.subjectAlternativeName, false,
                    new GeneralNames(new GeneralName(GeneralName.rfc822Name, empEmail)));
            builder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, extensions.generate());
        }
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivateKey());

        // PEM is pure ASCII; flushing without closing leaves the caller's stream open.
        JcaPEMWriter pem = new JcaPEMWriter(new OutputStreamWriter(out, "US-ASCII"));
        pem.writeObject(builder.build(signer));
        pem.flush();
        // Equals the localKeyID that addKey gives this key, so a caller can later find the key by
        // it.
        return MessageDigest.getInstance("SHA-1").digest(publicKey.getEncoded());
    }

    /**
     * Reads the certificates of a DER, PEM or PKCS#7 file into the store: the issued certificate
     * of a key replaces its placeholder, CA certificates are added.
     */
    public static byte[] addCertificatesToPCKS12(byte[] p12, String password, String certFile) throws Exception {
        PKCS12 store = new PKCS12(p12, password);
        Collection certs;
        InputStream in = new FileInputStream(certFile);
        try {
            // CertificateFactory.generateCertificates reads concatenated DER or PEM certificates
            // and PKCS#7 bundles, which gives the formats this method accepts.
            certs = CertificateFactory.getInstance("X.509").generateCertificates(in);
        } finally {
            in.close();
        }
        // An empty file throws before anything is written, so the caller's store bytes stay as
        // they were.
        if (certs.isEmpty()) {
            throw new CryptoIIException("No certificate in " + certFile);
        }
        Iterator iter = certs.iterator();
        while (iter.hasNext()) {
            store.putCertificate(new X509Certificate((java.security.cert.X509Certificate)iter.next()));
        }
        return store.toByteArray(password);
    }

    /**
     * Adds all keys and certificates of a .p12 file to the store (a new one when p12 is null).
     */
    public static byte[] importPKSC12FromFile(byte[] p12, String password, File source, String sourcePassword)
            throws Exception {
        // A null p12 starts from an empty store; otherwise the existing store is opened with its
        // own password.
        PKCS12 store = (p12 == null) ? new PKCS12() : new PKCS12(p12, password);
        PKCS12 imported = new PKCS12(readFile(source), sourcePassword);
        for (int i = 0; i < imported.keyBags.size(); i++) {
            KeyBag key = (KeyBag)imported.keyBags.get(i);
            X509Certificate cert = imported.getCertificate(key.getLocalKeyID());
            // One key without a certificate aborts the whole import, and no bytes are returned.
            if (cert == null) {
                throw new CryptoIIException("No certificate for key " + key.getFriendlyName() + " in " + source);
            }
            store.addKey(key.getPrivateKey(), cert, key.getFriendlyName());
        }
        // Key certificates from the file pass through putCertificate again, which swaps each one
        // for itself. The rest are added as CA certificates unless already present.
        for (int i = 0; i < imported.certBags.size(); i++) {
            store.putCertificate(((CertificateBag)imported.certBags.get(i)).getCertificate());
        }
        return store.toByteArray(password);
    }

    /**
     * Writes a new .p12 with the key of the certificate with that serial number, the certificate
     * and its CA chain.
     */
    public static void exportPKSC12ToFile(byte[] p12, String password, BigInteger serial, File target,
            String targetPassword) throws Exception {
        PKCS12 store = new PKCS12(p12, password);
        // Strategy 3 throws when no key's certificate has that serial number, so no file is
        // written.
        CertificateBag bag = store.getByStrategy(USE_CERT_SERIALNUM, serial);
        PKCS12 export = new PKCS12();
        export.keyBags.add(store.findKeyBagByLocalKeyID(bag.getLocalKeyID()));
        export.certBags.add(bag);
        X509Certificate[] chain = store.getCertificateChain(bag.getCertificate());
        // chain[0] is the certificate itself, which is already added with its key's id and name.
        // The CA certificates after it go in without id or name.
        for (int i = 1; i < chain.length; i++) {
            export.certBags.add(new CertificateBag(chain[i], null, null));
        }
        writeFile(target, export.toByteArray(targetPassword));
    }

    /** Writes the DER encoding of the certificate with that serial number. */
    public static void exportCertToFile(byte[] p12, String password, BigInteger serial, String path) throws Exception {
        PKCS12 store = new PKCS12(p12, password);
        // Every certificate is searched, including CA certificates, and the first with an equal
        // serial number wins, whatever its issuer.
        for (int i = 0; i < store.certBags.size(); i++) {
            X509Certificate cert = ((CertificateBag)store.certBags.get(i)).getCertificate();
            if (cert.getSerialNumber().equals(serial)) {
                writeFile(new File(path), cert.getEncoded());
                return;
            }
        }
        throw new CryptoIIException("No certificate with serial number " + serial + " in the store.");
    }

    public static byte[] changePCKS12Passphrase(byte[] p12, String oldPassword, String newPassword) throws Exception {
        // Decoding and encoding again also moves an older store to AES-256 and a SHA-256 MAC.
        return new PKCS12(p12, oldPassword).toByteArray(newPassword);
    }

    /** Removes the key with that friendly name and its certificate. */
    public static byte[] removeCertificatesFromPCKS12(byte[] p12, String password, String friendlyName)
            throws Exception {
        PKCS12 store = new PKCS12(p12, password);
        KeyBag key = store.findKeyBagByFriendlyName(friendlyName);
        // An unknown name rewrites the store without changes. CA certificates are never removed
        // here.
        if (key != null) {
            store.keyBags.remove(key);
            for (int i = 0; i < store.certBags.size(); i++) {
                if (Arrays.equals(((CertificateBag)store.certBags.get(i)).getLocalKeyID(), key.getLocalKeyID())) {
                    store.certBags.remove(i--);
                }
            }
        }
        return store.toByteArray(password);
    }

    /** The store as BouncyCastle's PKCS12 KeyStore; key aliases are the friendly names. */
    public static KeyStore openKeystoreByBC(byte[] p12, String password) throws Exception {
        // Works because the static initializer has registered the "BC" provider.
        KeyStore keystore = KeyStore.getInstance("PKCS12", "BC");
        keystore.load(new ByteArrayInputStream(p12), password.toCharArray());
        return keystore;
    }

    /** The alias of the key entry that the strategy chooses, as getByStrategy. */
    public static String getAliasByStrategy(KeyStore keystore, int strategy, BigInteger serial) throws Exception {
        ArrayList aliases = new ArrayList();
        ArrayList certs = new ArrayList();
        Enumeration e = keystore.aliases();
        while (e.hasMoreElements()) {
            String alias = (String)e.nextElement();
            // Only key entries with an X.509 certificate are candidates, in the keystore's alias
            // order, and choose is given the same index mapping as in getByStrategy.
            if (keystore.isKeyEntry(alias) && keystore.getCertificate(alias) instanceof java.security.cert.X509Certificate) {
                aliases.add(alias);
                certs.add(keystore.getCertificate(alias));
            }
        }
        return (String)aliases.get(choose(certs, strategy, serial));
    }

    private static byte[] readFile(File file) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            // Reads until read returns -1, in 8 KiB pieces, so a file of any length is read whole.
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }

    private static void writeFile(File file, byte[] data) throws Exception {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
