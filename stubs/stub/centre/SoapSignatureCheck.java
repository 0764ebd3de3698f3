/*
 * This Axis request handler re-parses the raw SOAP text into a fresh DOM. It verifies the first
 * ds:Signature element with the certificate embedded in its KeyInfo, and turns any other exception
 * into an AxisFault.
 */
package stub.centre;

import java.io.StringReader;
import java.security.cert.X509Certificate;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.utils.XMLUtils;
import org.apache.xml.security.Init;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.utils.Constants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Stand-in for the REP centre (not available here): checks the XML signature that the client's
 * ClientSigningHandler / SignedSOAPEnvelope put in the header SOAP-SEC:Signature of its list and
 * directory requests (xml-security; key from the certificate in KeyInfo). A request without the
 * header passes (the parcel transfers are not signed); one whose signature does not verify is
 * refused. The header counts as understood, whatever its mustUnderstand.
 */
public class SoapSignatureCheck extends BasicHandler {

	static final String SOAPSEC_NS = "http://schemas.xmlsoap.org/soap/security/2000-12";

	static {
		Init.init();
	}

	public void invoke(MessageContext msgContext) throws AxisFault {
		try {
			// the request as it came, before Axis parses it
			String request = msgContext.getRequestMessage().getSOAPPartAsString();
			SOAPEnvelope env = msgContext.getRequestMessage().getSOAPEnvelope();
			SOAPHeaderElement header = env.getHeaderByName(SOAPSEC_NS, "Signature");
			if (header == null) {
				return;
			}
			header.setProcessed(true);
			Document doc = XMLUtils.newDocument(new InputSource(new StringReader(request)));
			Element sigElement = (Element)doc.getElementsByTagNameNS(Constants.SignatureSpecNS, "Signature").item(0);
			XMLSignature signature = new XMLSignature(sigElement, "http://xml-security");
			X509Certificate cert = signature.getKeyInfo().getX509Certificate();
			if (cert == null || !signature.checkSignatureValue(cert)) {
				throw new AxisFault("The signature of the SOAP request does not verify.");
			}
		} catch (AxisFault e) {
			throw e;
		} catch (Exception e) {
			throw AxisFault.makeFault(e);
		}
	}
}
