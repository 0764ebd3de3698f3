/*
 * Builds an Axis SOAP request carrying one RPC call and runs ClientSigningHandler on its
 * MessageContext with a fresh key pair and a certificate issued by TestPKI's CA. The resulting
 * message is taken as a string and reparsed with a namespace-aware DOM parser, then checked with
 * Apache XML Security. The KeyInfo certificate must equal the signer's and the signature must
 * verify with it. No mustUnderstand attribute may appear. Editing a body parameter in the parsed
 * DOM must make the same signature fail.
 */
package cz.i.rep.client.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.i.rep.TestPKI;

import java.io.StringReader;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.client.AxisClient;
import org.apache.axis.message.RPCElement;
import org.apache.axis.message.RPCParam;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.utils.Constants;
import org.bouncycastle.asn1.x500.X500Name;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The signing handler of the SOAP calls: the request it sends verifies on a fresh parse with the
 * certificate of its KeyInfo, the signature covers the body, and no header must be understood.
 */
public class ClientSigningHandlerTest {

    @Test
    public void aSignedRequestVerifiesOnAFreshParse() throws Exception {
        KeyPair keys = TestPKI.newKeys();
        // -1, 30 are the same validity arguments that RepAddressClnTest accepts as in date.
        X509Certificate cert = TestPKI.issue(new X500Name("C=CZ, O=Obec, CN=box SSL"), keys.getPublic(),
                TestPKI.CA_NAME, TestPKI.CA_KEYS.getPrivate(), false, -1, 30);
        SOAPEnvelope request = new SOAPEnvelope();
        // The first argument is the RPC element's namespace; nothing is sent, since the handler is
        // invoked directly on the context. Parameter p0 is the one altered at the end.
        request.addBodyElement(new RPCElement("http://127.0.0.1:55430/axis/services/Axis",
                SOAPDataProvider.METHOD_LIST_REPADDRESS,
                new Object[] { new RPCParam("p0", "boxb"), new RPCParam("p1", ""), new RPCParam("p2", "12345678") }));
        // The handler reads and signs the request set here; getCurrentMessage below returns it as
        // the handler left it.
        MessageContext context = new MessageContext(new AxisClient());
        context.setRequestMessage(new Message(request));

        new ClientSigningHandler(keys.getPrivate(), cert).invoke(context);
        // All later checks work on a reparse of this string, not on Axis's objects, so they see
        // the serialised form.
        String xml = context.getCurrentMessage().getSOAPPartAsString();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getElementsByTagNameNS would find no Signature element.
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        Element element = (Element)doc.getElementsByTagNameNS(Constants.SignatureSpecNS, "Signature").item(0);
        // The second argument is the base URI for resolving references; the Signature element is
        // taken from the parsed document as it stands.
        XMLSignature signature = new XMLSignature(element, "http://xml-security");
        // The certificate in KeyInfo must equal the signing certificate, so verifying with it
        // checks the handler's own key.
        assertEquals(cert, signature.getKeyInfo().getX509Certificate());
        assertTrue(signature.checkSignatureValue(cert));
        // The whole XML is the failure message; mustUnderstand must not occur anywhere in it.
        assertEquals(xml, -1, xml.indexOf("mustUnderstand"));

        // p0 sits in the SOAP body. A new XMLSignature over the same element must now fail, which
        // shows the signed references cover the body text.
        doc.getElementsByTagName("p0").item(0).setTextContent("boxc");
        assertFalse(new XMLSignature(element, "http://xml-security").checkSignatureValue(cert));
    }
}
