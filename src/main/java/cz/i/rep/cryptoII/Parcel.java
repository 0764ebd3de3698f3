/*
 * Builds and opens the cryptographic layers of a parcel with Bouncy Castle CMS. sign wraps a
 * stream in SignedData, encrypt wraps it in EnvelopedData, and verify and decrypt take those
 * layers off again, all streaming from input to output through the shared copy helper.
 * createParcel packs two finished CMS files into one two-part MIME file, and unwrapParcel splits
 * such a file back into its parts by position. verify is the only stateful step: each call
 * overwrites the public result fields, and readTimeStamp relies on stampedSignature being set for
 * the current signer just before it runs. sendMultipart builds an S/MIME signed e-mail from text,
 * XML and a file.
 */
package cz.i.rep.cryptoII;

import iaik.pkcs.pkcs12.CertificateBag;
import iaik.pkcs.pkcs12.KeyBag;
import iaik.x509.X509Certificate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.SharedFileInputStream;

import org.bouncycastle.asn1.ASN1SequenceParser;
import org.bouncycastle.asn1.ASN1StreamParser;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.CMSSignedDataParser;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.Store;

/**
 * Parcel cryptography: CMS layers (one file = one ContentInfo, BER/DER) and the parcel container.
 * <ul>
 * <li>sign / stamp: SignedData with the content encapsulated, SHA256withRSA, signed attributes
 * contentType, messageDigest and signingTime, certificates = the signer's chain;</li>
 * <li>encrypt: EnvelopedData, AES-256-CBC, one RSA key transport recipient (issuer and serial) for
 * every recipient certificate and one for the sender's own encryption certificate;</li>
 * <li>createParcel: a MIME multipart/mixed entity of two base64 parts, the signed envelope
 * ("envelope.p7m") and the body ("body.p7m"); unwrapParcel gives back their bytes unchanged.</li>
 * </ul>
 * The store arguments are PKCS#12 bodies; strategy and serial choose the key as in PKCS12. The last
 * int argument of sign, stamp, encrypt and sendMultipart is reserved. Every method writes and
 * flushes its output before it returns; the streams are closed by the caller.
 */
public class Parcel {

    /** signingTime of each signer of the last verified layer (now when the attribute is missing). */
    public Date[] signDate = null;

    /** Chain (signer first, root last) of each signer of the last verified layer. */
    public X509Certificate[][] signCert = null;

    /** Time of the time-stamp token of the last verified layer, or null. */
    public Date timeStampDate = null;

    /** Common name of the time-stamp authority of the last verified layer, or null. */
    public String signerCN = null;

    /** Signature value of the signer whose time-stamp token is being read. */
    private byte[] stampedSignature = null;

    static {
        // Registers the Bouncy Castle provider once per JVM when it is missing; every builder
        // below asks for provider "BC" by name and would fail without it.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Instances exist to carry the results of verify; only verify and readTimeStamp use the
     * fields.
     */
    public Parcel() {
    }

    /**
     * Signs the content of in into a SignedData written to out. Returns the signer's certificate
     * (for the expiry warning).
     */
    public static X509Certificate sign(InputStream in, OutputStream out, byte[] p12, String password,
            int strategy, BigInteger serial, int reserved) throws Exception {
        // The private key is found through the local key ID of the chosen certificate bag, so the
        // key used for signing is paired with the certificate that strategy and serial selected.
        PKCS12 store = new PKCS12(p12, password);
        CertificateBag bag = store.getByStrategy(strategy, serial);
        X509Certificate cert = bag.getCertificate();
        PrivateKey key = store.findKeyBagByLocalKeyID(bag.getLocalKeyID()).getPrivateKey();

        CMSSignedDataStreamGenerator generator = new CMSSignedDataStreamGenerator();
        generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider("BC")
                .build("SHA256withRSA", key, cert));
        // The whole chain from the store goes into the certificates set, so verify can build the
        // signer's chain from the signature alone without access to this store.
        generator.addCertificates(new JcaCertStore(Arrays.asList(store.getCertificateChain(cert))));
        // true encapsulates the content, so the output carries the data itself and verify can
        // stream it back out; the structure is written as the content is copied in.
        OutputStream signed = generator.open(out, true);
        copy(in, signed);
        // Closing the generator stream writes the signer info, which depends on the digest of all
        // content, and the end of the BER structure; the output is incomplete without it.
        signed.close();
        out.flush();
        return cert;
    }

    /**
     * Signs like sign. A time-stamp token would be added here, but the client knows no time-stamp
     * authority.
     */
    public static X509Certificate stamp(InputStream in, OutputStream out, byte[] p12, String password,
            int strategy, BigInteger serial, int reserved) throws Exception {
        // The output is the same as sign's, so verify finds no time-stamp attribute in it and
        // leaves timeStampDate and signerCN null.
        return sign(in, out, p12, password, strategy, serial, reserved);
    }

    /**
     * Encrypts in into an EnvelopedData written to out, for the recipients' certificates (DER) and
     * the own encryption certificate chosen from ownP12. Returns the own certificate.
     */
    public static X509Certificate encrypt(InputStream in, OutputStream out, byte[][] recipients, byte[] ownP12,
            String passphrase, int strategy, BigInteger serial, int reserved) throws Exception {
        CMSEnvelopedDataStreamGenerator generator = new CMSEnvelopedDataStreamGenerator();
        // Each recipient gets its own key transport entry for the same content key; a null slot
        // fails with a 1-based number, so a missing second certificate reports recipient 2.
        for (int i = 0; i < recipients.length; i++) {
            if (recipients[i] == null) {
                throw new CryptoIIException("No encryption certificate of recipient " + (i + 1) + ".");
            }
            generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(
                    new X509Certificate(recipients[i])).setProvider("BC"));
        }
        // The sender's own certificate is always added as one more recipient so that decrypt can
        // open the parcel with the sender's store; two recipients give three recipient infos.
        X509Certificate own = new PKCS12(ownP12, passphrase).getByStrategy(strategy, serial).getCertificate();
        generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(own).setProvider("BC"));

        // A fresh AES-256 content key is made for this message and wrapped for each recipient
        // added above; every recipient must be added before open.
        OutputStream encrypted = generator.open(out,
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).setProvider("BC").build());
        copy(in, encrypted);
        // Closing writes the last padded cipher block and the end of the structure.
        encrypted.close();
        out.flush();
        return own;
    }

    /**
     * Decrypts the EnvelopedData of in with the first key of the store it is encrypted for.
     */
    public static void decrypt(InputStream in, OutputStream out, byte[] ownP12, String passphrase) throws Exception {
        PKCS12 store = new PKCS12(ownP12, passphrase);
        // The parser reads the recipient infos first and leaves the encrypted content as a stream,
        // so decryption happens while copying to out.
        CMSEnvelopedDataParser parser = new CMSEnvelopedDataParser(new BufferedInputStream(in));
        KeyBag[] keys = store.getKeyBags();
        // Keys are tried in store order and the first whose certificate is named among the
        // recipient infos wins; a key bag without a certificate is skipped. The match is by the
        // certificate's issuer and serial, as encrypt writes them.
        for (int i = 0; i < keys.length; i++) {
            X509Certificate cert = store.getCertificate(keys[i].getLocalKeyID());
            RecipientInformation recipient = (cert == null) ? null
                    : parser.getRecipientInfos().get(new JceKeyTransRecipientId(cert));
            if (recipient != null) {
                copy(recipient.getContentStream(new JceKeyTransEnvelopedRecipient(keys[i].getPrivateKey())
                        .setProvider("BC")).getContentStream(), out);
                out.flush();
                return;
            }
        }
        // Also reached when the store holds no key bags at all.
        throw new CryptoIIException("The parcel is not encrypted for a key of this REP box.");
    }

    /** True when in starts a CMS ContentInfo of type signedData. */
    public static boolean isSignedData(InputStream in) {
        try {
            // Reads only the outer SEQUENCE and its first element, the content type OID, so just a
            // few bytes are consumed; the stream is not rewound, which is why cmsPart opens the
            // file separately for this check.
            ASN1SequenceParser contentInfo = (ASN1SequenceParser)new ASN1StreamParser(in).readObject();
            return CMSObjectIdentifiers.signedData.equals(contentInfo.readObject());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Verifies one SignedData layer and writes its content to out. Throws when a signature does
     * not verify or its certificate is missing; fills signDate, signCert, timeStampDate and
     * signerCN. Returns true when a signer's certificate chain is not valid at the signing time
     * or does not lead to a trusted root.
     */
    public boolean verify(InputStream in, OutputStream out) throws Exception {
        // The content must be copied out first: the streaming parser computes the digests while it
        // passes, and the certificates and signer infos follow it in the stream.
        CMSSignedDataParser parser = new CMSSignedDataParser(
                new JcaDigestCalculatorProviderBuilder().setProvider("BC").build(), new BufferedInputStream(in));
        copy(parser.getSignedContent().getContentStream(), out);
        out.flush();

        Store certs = parser.getCertificates();
        List candidates = new ArrayList();
        // Every certificate carried in the SignedData becomes a candidate issuer, so the chain
        // that sign embeds is enough to rebuild the signer's chain.
        Iterator iter = certs.getMatches(null).iterator();
        while (iter.hasNext()) {
            candidates.add(new X509Certificate(((X509CertificateHolder)iter.next()).getEncoded()));
        }
        Collection signers = parser.getSignerInfos().getSigners();
        // Arrays are resized and the time-stamp fields cleared on each call, so results of an
        // earlier layer never mix with this one; slot i belongs to the i-th signer in parser
        // order.
        signDate = new Date[signers.size()];
        signCert = new X509Certificate[signers.size()][];
        timeStampDate = null;
        signerCN = null;
        boolean certInvalid = false;
        iter = signers.iterator();
        for (int i = 0; iter.hasNext(); i++) {
            SignerInformation signer = (SignerInformation)iter.next();
            Collection matches = certs.getMatches(signer.getSID());
            // A signer whose certificate is not included fails the whole layer at once instead of
            // being marked invalid.
            if (matches.isEmpty()) {
                throw new CryptoIIException("The certificate of the signer is missing.");
            }
            // When the signer ID matches several certificates, only the first is used.
            X509CertificateHolder holder = (X509CertificateHolder)matches.iterator().next();
            // This checks the signature over the signed attributes and that their messageDigest
            // equals the digest computed while the content was copied.
            if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(holder))) {
                throw new CryptoIIException("The signature does not verify.");
            }
            Attribute time = (signer.getSignedAttributes() == null) ? null
                    : signer.getSignedAttributes().get(CMSAttributes.signingTime);
            // Without signed attributes or a signingTime attribute the current time is used, so
            // the chain is then checked as of now.
            signDate[i] = (time == null) ? new Date() : Time.getInstance(time.getAttrValues().getObjectAt(0)).getDate();

            X509Certificate cert = new X509Certificate(holder.getEncoded());
            try {
                List chain = REPKeyStore.createCertificateChain(cert, candidates);
                signCert[i] = (X509Certificate[])chain.toArray(new X509Certificate[chain.size()]);
            } catch (CryptoIIException e) {
                // When no chain to a self-signed certificate can be built, the signer's
                // certificate alone is kept so callers still see who signed; ChainVerifier then
                // gets this one-element array.
                signCert[i] = new X509Certificate[] { cert };
            }
            try {
                new ChainVerifier(signCert[i]).verify(-1, signDate[i]);
            } catch (Exception e) {
                // A chain failure only sets the flag: the content has already been written and the
                // signature itself is accepted.
                certInvalid = true;
            }
            // Must be set before readTimeStamp, which hashes this signature value to compare it
            // with the token's message imprint.
            stampedSignature = signer.getSignature();
            // With several signers the fields keep the time and CN of the last signer whose token
            // passed every check.
            readTimeStamp(signer.getUnsignedAttributes());
        }
        return certInvalid;
    }

    /** Sets timeStampDate and signerCN from a signature time-stamp token among the attributes. */
    private void readTimeStamp(AttributeTable attributes) throws Exception {
        Attribute attribute = (attributes == null) ? null
                : attributes.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
        if (attribute == null) {
            return;
        }
        TimeStampToken token = new TimeStampToken(ContentInfo.getInstance(attribute.getAttrValues().getObjectAt(0)));
        // The digest algorithm is taken by OID from the token, so the imprint is recomputed with
        // whatever algorithm the authority used.
        MessageDigest digest = MessageDigest.getInstance(token.getTimeStampInfo().getMessageImprintAlgOID().getId(), "BC");
        if (!MessageDigest.isEqual(digest.digest(stampedSignature), token.getTimeStampInfo().getMessageImprintDigest())) {
            // A token that stamps something other than this signature is ignored without error and
            // the fields are left as they are.
            return;
        }
        Collection tsa = token.getCertificates().getMatches(token.getSID());
        if (tsa.isEmpty()) {
            // A token without its authority's certificate throws and fails the whole verify call,
            // unlike a mismatched or untrusted token.
            throw new CryptoIIException("The certificate of the time-stamp authority is missing.");
        }
        X509CertificateHolder holder = (X509CertificateHolder)tsa.iterator().next();
        // validate checks the token's signature against the authority certificate and throws on
        // failure, which also ends verify.
        token.validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(holder));
        List candidates = new ArrayList();
        Iterator iter = token.getCertificates().getMatches(null).iterator();
        while (iter.hasNext()) {
            candidates.add(new X509Certificate(((X509CertificateHolder)iter.next()).getEncoded()));
        }
        try {
            List chain = REPKeyStore.createCertificateChain(new X509Certificate(holder.getEncoded()), candidates);
            new ChainVerifier((X509Certificate[])chain.toArray(new X509Certificate[chain.size()]))
                    .verify(-1, token.getTimeStampInfo().getGenTime());
        } catch (Exception e) {
            // A chain that cannot be built or verified at the stamp time only drops the token; the
            // fields stay unset.
            return;
        }
        timeStampDate = token.getTimeStampInfo().getGenTime();
        RDN[] cn = holder.getSubject().getRDNs(BCStyle.CN);
        // The first CN of the subject is used; a subject without CN falls back to the full
        // distinguished name string, e.g. "O=Example,C=CZ".
        signerCN = (cn.length == 0) ? holder.getSubject().toString() : IETFUtils.valueToString(cn[0].getFirst().getValue());
    }

    /**
     * Writes the parcel: a MIME multipart/mixed entity with the signed envelope as the first part
     * and the body as the second, both base64.
     */
    public static void createParcel(File envelope, File body, File parcel) throws Exception {
        // Order is fixed because unwrapParcel tells the parts apart by position only: envelope to
        // part1, body to part2.
        MimeMultipart multipart = new MimeMultipart();
        multipart.addBodyPart(cmsPart(envelope, "envelope.p7m"));
        multipart.addBodyPart(cmsPart(body, "body.p7m"));
        OutputStream out = new BufferedOutputStream(new FileOutputStream(parcel));
        try {
            // A multipart has no headers of its own, so MIME-Version and the Content-Type carrying
            // the boundary are written by hand, making the file a complete MIME entity that
            // unwrapParcel can parse with MimeMessage.
            out.write(("MIME-Version: 1.0\r\nContent-Type: " + multipart.getContentType() + "\r\n\r\n")
                    .getBytes("US-ASCII"));
            // Each part is written base64 encoded as set in cmsPart.
            multipart.writeTo(out);
            out.flush();
        } finally {
            out.close();
        }
    }

    private static MimeBodyPart cmsPart(File file, String name) throws Exception {
        InputStream in = new FileInputStream(file);
        String type;
        try {
            // The file is opened only to look at its content type and closed at once; a file that
            // is not SignedData, even an unreadable one, is labelled enveloped-data.
            type = isSignedData(in) ? "signed-data" : "enveloped-data";
        } finally {
            in.close();
        }
        MimeBodyPart part = new MimeBodyPart();
        // FileDataSource reads the file only when the multipart is written, so the file must still
        // exist then.
        part.setDataHandler(new DataHandler(new FileDataSource(file)));
        part.setHeader("Content-Type", "application/pkcs7-mime; smime-type=" + type + "; name=\"" + name + "\"");
        // With this header set the raw CMS bytes are base64 encoded on output.
        part.setHeader("Content-Transfer-Encoding", "base64");
        part.setHeader("Content-Disposition", "attachment; filename=\"" + name + "\"");
        return part;
    }

    /**
     * Writes the decoded first part of a two-part MIME entity (a parcel, or the older form of a
     * content: text and zip) to part1 and the second to part2 (left empty when missing).
     */
    public static void unwrapParcel(File parcel, File part1, File part2) throws Exception {
        // Lets JavaMail read each part from the file by offset instead of loading the whole entity
        // into memory.
        SharedFileInputStream in = new SharedFileInputStream(parcel);
        try {
            MimeMessage entity = new MimeMessage(Session.getInstance(new Properties()), in);
            // An entity whose top level is not multipart fails here with ClassCastException.
            MimeMultipart multipart = (MimeMultipart)entity.getContent();
            // Both output files are always created: with one part, part2 stays empty, and parts
            // after the second are ignored.
            for (int i = 0; i < 2; i++) {
                OutputStream out = new FileOutputStream((i == 0) ? part1 : part2);
                try {
                    if (i < multipart.getCount()) {
                        // getInputStream removes the transfer encoding, so the files receive the
                        // raw CMS bytes.
                        copy(multipart.getBodyPart(i).getInputStream(), out);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * The e-mail form of a parcel: text, envelope XML and the parcel file as attachment name, the
     * whole S/MIME signed (multipart/signed) with the user's key; for sending through smtpHost. The
     * sender is the session's default address (mail.from, else user@host).
     */
    public Message sendMultipart(String smtpHost, String[] to, String subject, String text, String envelopeXml,
            File attachment, String attachmentName, byte[] p12, String password, int strategy, BigInteger serial,
            int reserved) throws Exception {
        // other mail settings (mail.from, mail.smtp.port, ...) from the system properties
        Properties props = new Properties(System.getProperties());
        // put changes only this local table; the system properties themselves stay unchanged.
        props.put("mail.smtp.host", smtpHost);
        Session session = Session.getInstance(props);

        MimeMultipart mixed = new MimeMultipart();
        MimeBodyPart part = new MimeBodyPart();
        // A null text becomes an empty part, so the three parts keep their positions: text,
        // envelope.xml, attachment.
        part.setText((text == null) ? "" : text, "UTF-8");
        mixed.addBodyPart(part);
        part = new MimeBodyPart();
        part.setText(envelopeXml, "UTF-8", "xml");
        part.setFileName("envelope.xml");
        mixed.addBodyPart(part);
        part = new MimeBodyPart();
        part.setDataHandler(new DataHandler(new FileDataSource(attachment)));
        part.setFileName(attachmentName);
        mixed.addBodyPart(part);
        // The mixed multipart is wrapped in one body part because the S/MIME generator signs a
        // single MIME body part.
        MimeBodyPart content = new MimeBodyPart();
        content.setContent(mixed);

        PKCS12 store = new PKCS12(p12, password);
        // Key and chain are chosen as in sign, so the same strategy and serial pick the same
        // signing key.
        CertificateBag bag = store.getByStrategy(strategy, serial);
        SMIMESignedGenerator generator = new SMIMESignedGenerator();
        generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider("BC").build(
                "SHA256withRSA", store.findKeyBagByLocalKeyID(bag.getLocalKeyID()).getPrivateKey(), bag.getCertificate()));
        generator.addCertificates(new JcaCertStore(Arrays.asList(store.getCertificateChain(bag.getCertificate()))));
        // The result is multipart/signed with the content as the first part and a detached
        // signature as the second; the content must not change afterwards or the signature no
        // longer matches.
        MimeMultipart signed = generator.generate(content);

        MimeMessage message = new MimeMessage(session);
        InternetAddress from = InternetAddress.getLocalAddress(session);
        // When no local address can be found, the message has no From header.
        if (from != null) {
            message.setFrom(from);
        }
        InternetAddress[] recipients = new InternetAddress[to.length];
        for (int i = 0; i < to.length; i++) {
            // An invalid address throws AddressException before the message is built.
            recipients[i] = new InternetAddress(to[i]);
        }
        message.setRecipients(Message.RecipientType.TO, recipients);
        message.setSubject(subject, "UTF-8");
        message.setSentDate(new Date());
        // The signed multipart's content type carries the boundary and the protocol and micalg
        // parameters, so it must be passed on as it is.
        message.setContent(signed, signed.getContentType());
        // saveChanges fixes the headers so the returned message is ready for sending; nothing is
        // sent here.
        message.saveChanges();
        return message;
    }

    /**
     * Copies to end of stream in 64 KiB steps and closes neither stream, so the calling method
     * keeps control of when CMS generator and parser streams are closed.
     */
    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buf = new byte[65536];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
