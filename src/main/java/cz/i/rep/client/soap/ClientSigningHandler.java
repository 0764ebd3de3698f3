/*
 * Signs each outgoing SOAP request in an Axis handler chain. invoke wraps the request envelope in
 * a SignedSOAPEnvelope built from the stored private key and certificate. It then installs the
 * result as the context's current message. The static block initializes the XML Security library
 * once, before any signing can run.
 */
package cz.i.rep.client.soap;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.xml.security.Init;

/**
 * AXIS handler to sign SOAP messages.
 */
public class ClientSigningHandler extends BasicHandler {

    /**
     * The no-argument constructor leaves both fields null, and they are passed unchanged to
     * SignedSOAPEnvelope.
     */
    private X509Certificate cert = null;
    private PrivateKey privateKey = null;

    static {
        Init.init();
    }

    public ClientSigningHandler() {
    }

    public ClientSigningHandler(PrivateKey privateKey, X509Certificate cert) {
        super();
        this.cert = cert;
        this.privateKey = privateKey;
    }

    /**
     * invoked when a message is in the request flow.
     */
    public void invoke(MessageContext msgContext)
    throws AxisFault {
    	try {
	        msgContext.getService();
	        Message requestMessage = msgContext.getRequestMessage();
	
	        SOAPEnvelope unsignedEnvelope = (SOAPEnvelope) requestMessage.getSOAPEnvelope();
	        SignedSOAPEnvelope signedEnvelope = new SignedSOAPEnvelope(msgContext, unsignedEnvelope, "http://xml-security", this.privateKey, this.cert);
	        requestMessage = new Message(signedEnvelope);
	        // Replacing the current message makes later handlers and the transport work on the
	        // signed envelope instead of the original.
	        msgContext.setCurrentMessage(requestMessage);
    	} catch (Exception e) {
    		// Any failure while reading or signing the envelope is rethrown as an AxisFault, which
    		// stops the request.
    		throw AxisFault.makeFault(e);
    	}
    }

    /**
     * invoked when a message processing fails because a subsequent handler
     * threw a fault.
     */
    public void onFault(MessageContext context) {
        // Only logs; nothing done by invoke is undone.
        System.out.println(".. SigningHandler.onFault : processing failed, a subsequent handler threw a fault..");
    }
}
