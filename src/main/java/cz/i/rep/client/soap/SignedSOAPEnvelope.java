/*
 * Signs the body of a SOAP 1.1 request and turns the signed XML back into an Axis envelope. The
 * given envelope is serialized to text and parsed into a DOM. A SOAP-SEC:Signature header is added
 * that refers to the Body, and the document is signed with the private key. The result is
 * canonicalized, and the bytes are parsed into this object. All of this happens in the
 * constructor, so the envelope is complete and signed once it returns.
 */
package cz.i.rep.client.soap;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.XMLUtils;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.signature.XMLSignature;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * SOAP obalka s podepsanym telem: XML podpis (RSA-SHA1, KeyInfo s certifikatem) tela
 * "#Body" v hlavicce SOAP-SEC:Signature. Hlavicka nema mustUnderstand, server ji tedy
 * nemusi zpracovat.
 */
public class SignedSOAPEnvelope extends SOAPEnvelope {
	static final String SOAPSEC_NS = "http://schemas.xmlsoap.org/soap/security/2000-12";

	public SignedSOAPEnvelope(MessageContext msgContext, SOAPEnvelope env, String baseURI,
			PrivateKey privateKey, X509Certificate cert) throws Exception {
		// Starts as an empty SOAP 1.1 envelope; the parse at the end of the constructor fills it
		// from the signed bytes.
		super(false, SOAPConstants.SOAP11_CONSTANTS);

		StringWriter writer = new StringWriter();
		env.output(new SerializationContext(writer, msgContext));
		// The text round trip is needed because XMLSignature works on a DOM Document, not on Axis
		// message objects.
		Document doc = XMLUtils.newDocument(new InputSource(new StringReader(writer.toString())));

		Element envelope = doc.getDocumentElement();
		String soapNS = envelope.getNamespaceURI();
		Element header = (Element)doc.getElementsByTagNameNS(soapNS, "Header").item(0);
		Element body = (Element)doc.getElementsByTagNameNS(soapNS, "Body").item(0);
		// A request without a Header gets one with the envelope's own prefix, placed before the
		// Body as SOAP requires.
		if (header == null) {
			header = doc.createElementNS(soapNS, envelope.getPrefix() + ":Header");
			envelope.insertBefore(header, body);
		}
		Element sigHeader = doc.createElementNS(SOAPSEC_NS, "SOAP-SEC:Signature");
		sigHeader.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:SOAP-SEC", SOAPSEC_NS);
		header.appendChild(sigHeader);
		// xmlsec resolves "#Body" only through an attribute named id
		body.setAttributeNS(null, "id", "Body");

		// baseURI is what XMLSignature uses to resolve the "#Body" reference against.
		XMLSignature sig = new XMLSignature(doc, baseURI, XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA1);
		// The signature element must already be in the header when sign runs, so it is attached
		// before the reference is added and signed.
		sigHeader.appendChild(sig.getElement());
		sig.addDocument("#Body");
		sig.addKeyInfo(cert);
		sig.addKeyInfo(cert.getPublicKey());
		sig.sign(privateKey);

		// The signed DOM is serialized by canonicalizing the whole document, so the bytes parsed
		// back keep the signed Body content unchanged.
		byte[] signedBytes = Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_WITH_COMMENTS).canonicalizeSubtree(doc);
		new DeserializationContext(new InputSource(new ByteArrayInputStream(signedBytes)), msgContext,
				Message.REQUEST, this).parse();
	}
}
