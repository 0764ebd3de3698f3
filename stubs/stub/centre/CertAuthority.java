/*
 * Keeps a root CA in CA_DIR/ca.p12, created with a self-signed 7300-day certificate on first
 * construction, and signs every other certificate with that key through one builder that backdates
 * validity by a day and adds basic constraints, key usage and key identifiers. A request file's
 * name suffix picks the key usage, a requested subject alternative name is carried over, and the
 * DER certificate is written beside the request. An encryption request with a centre folder is
 * also registered in CentreData under the full REP address of its CN, with companyName and ico
 * split out of the O value. The centre key comes from the client's PKCS12 code and receives this
 * CA's chain through a temporary PEM file.
 */
package stub.centre;

import cz.i.rep.cryptoII.PKCS12;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

/**
 * Stand-in for the certification authority that issues the REP box and user certificates (not
 * available here): its own root (made once in its folder), certificates for the PKCS#10 request
 * files the client's install wizard writes (NAME_auth.req: REP box auth, NAME_encrypt.req: REP box
 * encryption, NAME_sign.req: user signing; the certificate goes to NAME_*.cer, DER), its root for
 * a client's trusted folder REP_ROOT/PKI/ca, each box encryption certificate entered in the REP
 * centre's directory under the box's REP address (CN of the request), and the centre's signing
 * key (DATA_DIR/centre.p12). The work is BouncyCastle's.
 * <pre>
 *   java -cp CLASSPATH stub.centre.CertAuthority CA_DIR issue REQUEST_FILE [CENTRE_DATA_DIR]
 *   java -cp CLASSPATH stub.centre.CertAuthority CA_DIR certs REP_ROOT [CENTRE_DATA_DIR]
 *   java -cp CLASSPATH stub.centre.CertAuthority CA_DIR trust REP_ROOT
 *   java -cp CLASSPATH stub.centre.CertAuthority CA_DIR centre CENTRE_DATA_DIR
 * </pre>
 * certs issues for every request file in REP_ROOT/PKI and REP_ROOT/PKI/cert that has no certificate yet.
 */
public class CertAuthority {

	public static final String ROOT_FILE = "stub-ca.cer";
	static final String PASSWORD = "ca";
	static final long DAY = 24L * 3600 * 1000;

	private final PrivateKey key;
	private final X509Certificate cert;

	/** The CA of the folder; its root key and certificate are made on first use. */
	public CertAuthority(File dir) throws Exception {
		File p12 = new File(dir, "ca.p12");
		KeyStore store = KeyStore.getInstance("PKCS12");
		if (!p12.isFile()) {
			dir.mkdirs();
			KeyPair keys = newKeys();
			X500Name name = new X500Name("C=CZ, O=REP stand-in CA, CN=REP stand-in root CA");
			X509Certificate root = build(name, keys.getPublic(), name, keys.getPrivate(), keys.getPublic(), 7300,
					new BasicConstraints(true), KeyUsage.keyCertSign | KeyUsage.cRLSign, null);
			store.load(null, null);
			store.setKeyEntry("ca", keys.getPrivate(), PASSWORD.toCharArray(), new Certificate[] {root});
			FileOutputStream out = new FileOutputStream(p12);
			try {
				store.store(out, PASSWORD.toCharArray());
			} finally {
				out.close();
			}
			write(root.getEncoded(), new File(dir, ROOT_FILE));
		}
		InputStream in = new FileInputStream(p12);
		try {
			store.load(in, PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		key = (PrivateKey)store.getKey("ca", PASSWORD.toCharArray());
		cert = (X509Certificate)store.getCertificate("ca");
	}

	private static KeyPair newKeys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	private static void write(byte[] data, File file) throws IOException {
		file.getParentFile().mkdirs();
		CentreData.copy(new ByteArrayInputStream(data), file);
	}

	private static X509Certificate build(X500Name subject, PublicKey publicKey, X500Name issuer, PrivateKey issuerKey,
			PublicKey issuerPublicKey, int days, BasicConstraints constraints, int usage, Extension subjectAltName)
			throws Exception {
		long now = System.currentTimeMillis();
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, new BigInteger(63, new SecureRandom()).add(BigInteger.ONE),
				new Date(now - DAY), new Date(now + days * DAY), subject, publicKey);
		JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
		builder.addExtension(Extension.basicConstraints, true, constraints);
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(usage));
		builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(publicKey));
		builder.addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(issuerPublicKey));
		if (subjectAltName != null) {
			builder.addExtension(subjectAltName);
		}
		return new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}

	/**
	 * A certificate for the subject and key: auth (digitalSignature, keyEncipherment: envelope
	 * and SOAP signatures, TLS client), encrypt (keyEncipherment, dataEncipherment) or sign and
	 * centre (digitalSignature, nonRepudiation), valid two years.
	 */
	public X509Certificate issue(X500Name subject, PublicKey publicKey, String use, Extension subjectAltName) throws Exception {
		int usage = use.equals("auth") ? KeyUsage.digitalSignature | KeyUsage.keyEncipherment
				: use.equals("encrypt") ? KeyUsage.keyEncipherment | KeyUsage.dataEncipherment
				: KeyUsage.digitalSignature | KeyUsage.nonRepudiation;
		return build(subject, publicKey, X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()), key,
				cert.getPublicKey(), 730, new BasicConstraints(false), usage, subjectAltName);
	}

	private static String value(X500Name name, org.bouncycastle.asn1.ASN1ObjectIdentifier type) {
		RDN[] rdns = name.getRDNs(type);
		return (rdns.length == 0) ? null : ((ASN1String)rdns[0].getFirst().getValue()).getString();
	}

	/** Reads a PKCS#10 request file, PEM or DER. */
	public static JcaPKCS10CertificationRequest readRequest(File request) throws Exception {
		PEMParser parser = new PEMParser(new FileReader(request));
		Object pem;
		try {
			pem = parser.readObject();
		} finally {
			parser.close();
		}
		return new JcaPKCS10CertificationRequest((pem != null) ? (PKCS10CertificationRequest)pem
				: new PKCS10CertificationRequest(CentreData.readBytes(request)));
	}

	/**
	 * Issues the certificate for a request file (PEM or DER PKCS#10) whose name ends in
	 * _auth.req, _encrypt.req or _sign.req, writes it DER next to it (.req becomes .cer) and,
	 * when centreData is given, enters an encryption certificate in the centre's directory.
	 */
	public X509Certificate issue(File request, File centreData) throws Exception {
		String name = request.getName();
		String use = name.endsWith("_auth.req") ? "auth" : name.endsWith("_encrypt.req") ? "encrypt"
				: name.endsWith("_sign.req") ? "sign" : null;
		if (use == null) {
			throw new IllegalArgumentException("Not a request file of the client (*_auth.req, *_encrypt.req, *_sign.req): " + request);
		}
		JcaPKCS10CertificationRequest req = readRequest(request);
		Extension subjectAltName = null;
		Attribute[] attributes = req.getAttributes(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest);
		if (attributes.length > 0) {
			ASN1Encodable requested = attributes[0].getAttrValues().getObjectAt(0);
			subjectAltName = Extensions.getInstance(requested).getExtension(Extension.subjectAlternativeName);
		}
		X509Certificate issued = issue(req.getSubject(), req.getPublicKey(), use, subjectAltName);
		write(issued.getEncoded(), new File(request.getParentFile(), name.substring(0, name.length() - 4) + ".cer"));

		if (use.equals("encrypt") && centreData != null) {
			X500Name subject = req.getSubject();
			String repName = CentreData.fullAddress(value(subject, BCStyle.CN));
			String org = value(subject, BCStyle.O);
			Properties info = new Properties();
			info.setProperty("displayedName", repName.substring(0, repName.indexOf('@')));
			if (org != null) {
				int ic = org.indexOf(" [I\u010c ");
				info.setProperty("companyName", (ic < 0) ? org : org.substring(0, ic));
				if (ic >= 0 && org.endsWith("]")) {
					info.setProperty("ico", org.substring(ic + 5, org.length() - 1));
				}
			}
			new CentreData(centreData).register(repName, issued.getEncoded(), info);
		}
		return issued;
	}

	/** Writes the root certificate where the client's REPKeyStore reads trusted CAs. */
	public void trust(File repRoot) throws Exception {
		write(cert.getEncoded(), new File(repRoot, "PKI" + File.separator + "ca" + File.separator + ROOT_FILE));
	}

	/**
	 * The centre's signing key and certificate, in DATA_DIR/centre.p12 (password
	 * CentreData.CENTRE_PASSWORD), made by the client's own PKCS12 store code; the root goes to
	 * DATA_DIR/PKI/ca for a centre run with rep.root = DATA_DIR.
	 */
	public void issueCentre(File dataDir) throws Exception {
		Name dn = new Name();
		dn.addRDN(ObjectID.country, "CZ");
		dn.addRDN(ObjectID.organization, "REP stand-in centre");
		dn.addRDN(ObjectID.commonName, "REP centre");
		byte[] p12 = new PKCS12().createKey(dn, 2048, null, CentreData.CENTRE_PASSWORD);
		PKCS12 store = new PKCS12(p12, CentreData.CENTRE_PASSWORD);
		PublicKey publicKey = store.getCertificate(store.getLocalKeyIDs()[0]).getPublicKey();
		File pem = File.createTempFile("centre", ".pem");
		JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(pem));
		try {
			writer.writeObject(issue(dn.toX500Name(), publicKey, "centre", null));
			writer.writeObject(cert);
		} finally {
			writer.close();
		}
		p12 = PKCS12.addCertificatesToPCKS12(p12, CentreData.CENTRE_PASSWORD, pem.getPath());
		pem.delete();
		write(p12, new File(dataDir, CentreData.CENTRE_P12));
		trust(dataDir);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: java stub.centre.CertAuthority CA_DIR issue REQUEST_FILE [CENTRE_DATA_DIR]\n"
					+ "       java stub.centre.CertAuthority CA_DIR certs REP_ROOT [CENTRE_DATA_DIR]\n"
					+ "       java stub.centre.CertAuthority CA_DIR trust REP_ROOT\n"
					+ "       java stub.centre.CertAuthority CA_DIR centre CENTRE_DATA_DIR");
			System.exit(2);
		}
		CertAuthority ca = new CertAuthority(new File(args[0]));
		File centreData = (args.length > 3) ? new File(args[3]) : null;
		if (args[1].equals("issue")) {
			System.out.println(ca.issue(new File(args[2]), centreData).getSubjectX500Principal());
		} else if (args[1].equals("certs")) {
			// the wizard's default prefix REP_ROOT/PKI/cert writes REP_ROOT/PKI/cert_*.req; a folder prefix writes into it
			File pki = new File(args[2], "PKI");
			File[][] dirs = {pki.listFiles(), new File(pki, "cert").listFiles()};
			int issued = 0;
			for (int d = 0; d < dirs.length; d++) {
				for (int i = 0; dirs[d] != null && i < dirs[d].length; i++) {
					String name = dirs[d][i].getName();
					if (name.endsWith(".req") && !new File(dirs[d][i].getParentFile(), name.substring(0, name.length() - 4) + ".cer").exists()) {
						System.out.println(dirs[d][i] + ": " + ca.issue(dirs[d][i], centreData).getSubjectX500Principal());
						issued++;
					}
				}
			}
			if (issued == 0) {
				System.err.println("No request file without a certificate in " + pki + " or " + new File(pki, "cert"));
			}
		} else if (args[1].equals("trust")) {
			ca.trust(new File(args[2]));
		} else if (args[1].equals("centre")) {
			ca.issueCentre(new File(args[2]));
		} else {
			System.err.println("unknown command: " + args[1]);
			System.exit(2);
		}
	}
}
