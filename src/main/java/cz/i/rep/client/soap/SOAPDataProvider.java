/*
 * Queries a remote SOAP service through Apache Axis for address records, parcel lists and counts,
 * job lists and a client version check. The static initializer builds one shared Service whose
 * HTTP transport chain signs every outgoing request with the logged-in user's client certificate.
 * So CrtManager and AccessManager must already hold a certificate and a logged-in user when this
 * class is first loaded. Each public query packs its arguments into a Vector of Parameter objects
 * named p0, p1 and so on, then delegates to makeSOAPCall. makeSOAPCall resolves the cached
 * endpoint URL, registers bean mappings and invokes the operation.
 */
package cz.i.rep.client.soap;

import cz.i.rep.client.AccessManager;
import cz.i.rep.client.ClientCertif;
import cz.i.rep.client.CrtManager;
import cz.i.rep.client.FileUtils;
import cz.i.rep.client.REPClient;
import cz.i.rep.common.RepAddress;
import cz.i.rep.common.UsrCln;
import cz.i.rep.cryptoII.PKCS12;

import iaik.pkcs.pkcs12.CertificateBag;
import iaik.pkcs.pkcs12.KeyBag;

import java.io.File;
import java.math.BigInteger;
import java.net.URL;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.Handler;
import org.apache.axis.SimpleChain;
import org.apache.axis.SimpleTargetedChain;
import org.apache.axis.client.AxisClient;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.transport.http.HTTPSender;

public class SOAPDataProvider {	
	/**
	 * Operation names sent as the local part of the operation QName; a single name can serve
	 * several overloads that differ only in parameter types or count.
	 */
	public final static String METHOD_REPADDRESS = "getRepAddress";
	public final static String METHOD_LIST_REPADDRESS = "getListRepAddress";
	public final static String METHOD_LIST_PARCELDATA_INBOX = "getListRpTo";
	public final static String METHOD_LIST_PARCELDATA_INBOX_EXPIRED = "getListRpToExpired";
	public final static String METHOD_LIST_PARCELDATA_SENT = "getListRpFrom";
	public final static String METHOD_LIST_PARCELDATA_SENT_COUNT = "getListRpFromCount";
	public final static String METHOD_LIST_PARCELDATA_INBOX_COUNT = "getListRpToCount";
	public final static String METHOD_LIST_PARCELDATA_INBOX_EXPIRED_COUNT = "getListRpToExpiredCount";
	public final static String METHOD_LIST_JOBDATA = "getListJob";
	public final static String METHOD_CHECK_VERSION = "checkVersion";
	
	private final static int SC_TIMEOUT = 40000;
	private final static String ENCODING_STYLE_URI = "http://schemas.xmlsoap.org/soap/encoding/";
	private final static String TARGET_OBJECT_URI = "urn:RepSoapSvc";
	
	/**
	 * Cached endpoint shared by every call; it is built on the first successful getSoapURL and
	 * never rebuilt afterwards.
	 */
	private static URL defaultSoapURL = null;
	/**
	 * Builds the endpoint by joining the server address, a colon, the port and the fixed service
	 * path: address A and port P give A:P/axis/services/Axis. The address therefore has to carry
	 * its own scheme, or the URL constructor rejects it.
	 */
	public static URL getSoapURL() {
		if(defaultSoapURL != null) {
			return defaultSoapURL;
		}
		
		String defSOAPURL = null;
		defSOAPURL = REPClient.getInstance().getREPServerAddress();
		defSOAPURL = defSOAPURL.concat(":");
		defSOAPURL = defSOAPURL.concat(REPClient.getInstance().getREPServerPort());
		defSOAPURL = defSOAPURL.concat("/axis/services/Axis");
		
		try {
			// If the string is not a valid URL, the exception is only printed, null is returned
			// and the cache stays empty, so the next call tries again.
			defaultSoapURL = new URL(defSOAPURL);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return defaultSoapURL;
	}	
	
	private static Service service = null;
	static {
		try {
			service = new Service();
			EngineConfiguration engineCfg = getSigningConfiguration();
			service.setEngineConfiguration(engineCfg);
	        service.setEngine(new AxisClient(engineCfg));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the three filters as p0 to p2 in this fixed order, and keeps only the returned records
	 * whose certificate is non-null. A null reply yields an empty list rather than null.
	 */
	public static final ArrayList getRepAddressList(String repNameFilter, String companyNameFilter, String companyIcoFilter) throws Exception {
		try {
			Vector params = new Vector();
			params.addElement(new Parameter("p0", XMLType.XSD_STRING, repNameFilter));
			params.addElement(new Parameter("p1", XMLType.XSD_STRING, companyNameFilter));
			params.addElement(new Parameter("p2", XMLType.XSD_STRING, companyIcoFilter));
			
			// The record class is loaded on first use and stored in the shared field, so later
			// calls reuse it.
			Object rtn = makeSOAPCall(METHOD_LIST_REPADDRESS, params, (repAddressClass == null)?(repAddressClass = loadClass("cz.i.rep.common.RepAddress")):(repAddressClass), "RepAddress");
			
			if(rtn == null) {
				return new ArrayList(1);
			}
			// skip RepAddresses without a certificate
			Vector rtnVec = (Vector) rtn;
			// Capacity is the reply size plus one; with 5 records returned and 2 of them lacking a
			// certificate, the list ends up holding 3.
			ArrayList arr = new ArrayList(rtnVec.size() + 1);
			
			for (int i = 0; i < rtnVec.size(); i++)
			{
				RepAddress aRepAddress = (RepAddress)rtnVec.get(i);
				if (aRepAddress.getCertificate() != null) {
					arr.add(aRepAddress);
				}
			}
			
			return arr;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
	 * Looks up one record by numeric id and returns the first element of the reply. A null reply
	 * gives a NullPointerException and an empty one an index error; both are printed and rethrown.
	 */
	public static final RepAddress getRepAddress(Integer id) throws Exception {
		try {
			Vector params = new Vector();
			params.addElement(new Parameter("p0", XMLType.XSD_INTEGER, id));
			
			Object rtn = makeSOAPCall(METHOD_REPADDRESS, params, (repAddressClass == null)?(repAddressClass = loadClass("cz.i.rep.common.RepAddress")):(repAddressClass), "RepAddress");
			return (RepAddress) ((Vector) rtn).get(0);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
	 * Uses the same operation as the numeric overload but declares p0 as a string; it takes the
	 * first element of the reply with the same failure cases.
	 */
	public static final RepAddress getRepAddress(String repID) throws Exception {
		try {
			Vector params = new Vector();
			params.addElement(new Parameter("p0", XMLType.XSD_STRING, repID));
			
			Object rtn = makeSOAPCall(METHOD_REPADDRESS, params, (repAddressClass == null)?(repAddressClass = loadClass("cz.i.rep.common.RepAddress")):(repAddressClass), "RepAddress");

			return (RepAddress) ((Vector) rtn).get(0);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
	 * Passing a null type means no p3 is sent at all.
	 */
	public static final ArrayList getParcelDataListInbox(String repClientID, int indexFrom, int indexTo) throws Exception {
		return getParcelDataListInbox(repClientID, indexFrom, indexTo, null);
	}
	
	/**
	 * indexFrom and indexTo go as p1 and p2 to select a page. p3 is added only for a non-null
	 * type, so the server receives three or four parameters. A null reply becomes an empty list;
	 * otherwise the reply is copied into a new ArrayList.
	 */
	public static final ArrayList getParcelDataListInbox(String repClientID, int indexFrom, int indexTo, String rpType) throws Exception {
		try {
			Vector params = new Vector();
			params.addElement(new Parameter("p0", XMLType.XSD_STRING, repClientID));
			params.addElement(new Parameter("p1", XMLType.XSD_INTEGER, new Integer(indexFrom)));
			params.addElement(new Parameter("p2", XMLType.XSD_INTEGER, new Integer(indexTo)));
			if(rpType != null) {
				params.addElement(new Parameter("p3", XMLType.XSD_STRING, rpType));
			}
			
			
			
			Object rtn = makeSOAPCall(METHOD_LIST_PARCELDATA_INBOX, params, (parcelDataClass == null)?(parcelDataClass = loadClass("cz.i.rep.common.ParcelData")):(parcelDataClass), "ParcelData");

			if(rtn == null) {
				return new ArrayList(1);	
			} else {
				return new ArrayList((Vector) rtn);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	    
    /**
     * Unlike the four-argument overload, p3 is always sent, as an empty string when the type is
     * null, so a status given in p4 always has a p3 in front of it.
     */
    public static final ArrayList getParcelDataListInbox(String repClientID, int indexFrom, int indexTo, String rpType, String rpStatut) throws Exception {
		try {
			Vector params = new Vector();
			params.addElement(new Parameter("p0", XMLType.XSD_STRING, repClientID));
			params.addElement(new Parameter("p1", XMLType.XSD_INTEGER, new Integer(indexFrom)));
			params.addElement(new Parameter("p2", XMLType.XSD_INTEGER, new Integer(indexTo)));
			if(rpType != null) {
				params.addElement(new Parameter("p3", XMLType.XSD_STRING, rpType));
			}
			else {
				params.addElement(new Parameter("p3", XMLType.XSD_STRING, ""));
			}
			if(rpStatut != null) {
				params.addElement(new Parameter("p4", XMLType.XSD_STRING, rpStatut));
			}
			
			Object rtn = makeSOAPCall(METHOD_LIST_PARCELDATA_INBOX, params, (parcelDataClass == null)?(parcelDataClass = loadClass("cz.i.rep.common.ParcelData")):(parcelDataClass), "ParcelData");

			if(rtn == null) {
				return new ArrayList(1);	
			} else {
				return new ArrayList((Vector) rtn);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}	
	
	/**
	 * Same paging scheme as the inbox list but against the expired-inbox operation, with no type
	 * filter.
	 */
	public static final ArrayList getParcelDataListInboxExpired(String repClientID, int indexFrom, int indexTo) throws Exception {
		try {
			Vector params = new Vector();
			params.addElement(new Parameter("p0", XMLType.XSD_STRING, repClientID));
			params.addElement(new Parameter("p1", XMLType.XSD_INTEGER, new Integer(indexFrom)));
			params.addElement(new Parameter("p2", XMLType.XSD_INTEGER, new Integer(indexTo)));
			
			Object rtn = makeSOAPCall(METHOD_LIST_PARCELDATA_INBOX_EXPIRED, params, (parcelDataClass == null)?(parcelDataClass = loadClass("cz.i.rep.common.ParcelData")):(parcelDataClass), "ParcelData");
			
			if(rtn == null) {
				return new ArrayList(1);	
			} else {
				return new ArrayList((Vector) rtn);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
	 * Delegates with a null type, which omits p1.
	 */
	public static final int getParcelDataListInboxTotalCount(String repClientID) throws Exception {
		return getParcelDataListInboxTotalCount(repClientID, null);
	}	
	
	/**
	 * The true flag makes makeSOAPCall declare an xsd:int return, so the reply is cast to Integer;
	 * a null reply would fail on intValue.
	 */
	public static final int getParcelDataListInboxTotalCount(String repClientID, String rpType) throws Exception {
		try {
			Vector params = new Vector();
			params.addElement(new Parameter("p0", XMLType.XSD_STRING, repClientID));
			if(rpType != null) {
				params.addElement(new Parameter("p1", XMLType.XSD_STRING, rpType));
			}
			
			Object rtn = makeSOAPCall(METHOD_LIST_PARCELDATA_INBOX_COUNT, params, true);
			return ((Integer) rtn).intValue();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	/**
	 * Pads p1 with an empty string when the type is null, for the same reason as the five-argument
	 * inbox list, before the optional status goes in p2.
	 */
	public static final int getParcelDataListInboxTotalCount(String repClientID, String rpType, String rpStatut) throws Exception {
		try {
			Vector params = new Vector();
			params.addElement(new Parameter("p0", XMLType.XSD_STRING, repClientID));
			if(rpType != null) {
				params.addElement(new Parameter("p1", XMLType.XSD_STRING, rpType));
			}
			else {
				params.addElement(new Parameter("p1", XMLType.XSD_STRING, ""));
			}
			if(rpStatut != null) {
				params.addElement(new Parameter("p2", XMLType.XSD_STRING, rpStatut));
			}
			
			Object rtn = makeSOAPCall(METHOD_LIST_PARCELDATA_INBOX_COUNT, params, true);
			return ((Integer) rtn).intValue();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}	
	
	/**
	 * Counts expired inbox items for one client; only p0 is sent.
	 */
	public static final int getParcelDataListInboxExpiredTotalCount(String repClientID) throws Exception {
		try {
			Vector params = new Vector();
			params.addElement(new Parameter("p0", XMLType.XSD_STRING, repClientID));			
			
			Object rtn = makeSOAPCall(METHOD_LIST_PARCELDATA_INBOX_EXPIRED_COUNT, params, true);
			return ((Integer) rtn).intValue();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
	 * Delegates with a null type, so no p3 is sent.
	 */
	public static final ArrayList getParcelDataListSent(String repClientID, int indexFrom, int indexTo) throws Exception {
		return getParcelDataListSent(repClientID, indexFrom, indexTo, null);
	}
	
	/**
	 * Mirrors the four-argument inbox list against the sent-items operation: p3 is optional and a
	 * null reply gives an empty list.
	 */
	public static final ArrayList getParcelDataListSent(String repClientID, int indexFrom, int indexTo, String rpType) throws Exception {
		try {
			Vector params = new Vector();
			params.addElement(new Parameter("p0", XMLType.XSD_STRING, repClientID));
			params.addElement(new Parameter("p1", XMLType.XSD_INTEGER, new Integer(indexFrom)));
			params.addElement(new Parameter("p2", XMLType.XSD_INTEGER, new Integer(indexTo)));			
			if(rpType != null) {
				params.addElement(new Parameter("p3", XMLType.XSD_STRING, rpType));
			}
			
			Object rtn = makeSOAPCall(METHOD_LIST_PARCELDATA_SENT, params, (parcelDataClass == null)?(parcelDataClass = loadClass("cz.i.rep.common.ParcelData")):(parcelDataClass), "ParcelData");
			
			if(rtn == null) {
				return new ArrayList(1);	
			} else {
				return new ArrayList((Vector) rtn);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
	 * Delegates with a null type, omitting p1.
	 */
	public static final int getParcelDataListSentTotalCount(String repClientID) throws Exception {
		return getParcelDataListSentTotalCount(repClientID, null);
	}	
	
	/**
	 * Count of sent items with an optional type in p1; the reply is read as an Integer.
	 */
	public static final int getParcelDataListSentTotalCount(String repClientID, String rpType) throws Exception {
		try {
			Vector params = new Vector();
			params.addElement(new Parameter("p0", XMLType.XSD_STRING, repClientID));
			if(rpType != null) {
				params.addElement(new Parameter("p1", XMLType.XSD_STRING, rpType));
			}
			
			Object rtn = makeSOAPCall(METHOD_LIST_PARCELDATA_SENT_COUNT, params, true);
			return ((Integer) rtn).intValue();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Requests the jobs for one id; a null reply gives an empty list, otherwise a copy of the
	 * reply.
	 */
	public static final ArrayList getParcelJobList(String repID) throws Exception {
		try {
			Vector params = new Vector();
			params.addElement(new Parameter("p0", XMLType.XSD_STRING, repID));
					
			Object rtn = makeSOAPCall(METHOD_LIST_JOBDATA, params, (jobDataClass == null)?(jobDataClass = loadClass("cz.i.rep.common.JobData")):(jobDataClass), "JobData");

			if(rtn == null) {
				return new ArrayList(1);
			}
			return new ArrayList((Vector) rtn);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
	 * Sends the version as the only parameter and expects a vector, which is copied element by
	 * element into a new Object array. A null reply fails on vec.size().
	 */
	public static final Object[] checkClientVersion(Integer version) throws Exception {
		try {
			Vector params = new Vector();
			params.addElement(new Parameter("p0", XMLType.XSD_INTEGER, version));
			
			Object rtn = makeSOAPCall(METHOD_CHECK_VERSION, params, null, null);
			Vector vec = (Vector) rtn;
			Object[] objs = new Object[vec.size()];
			vec.copyInto(objs);
			return objs;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	public static final ArrayList getBillList(Date date, Date dateTo, String service, boolean isInvoiced) throws Exception {
		return null;
	}
		
	private static final void message(String msg) {
        System.out.println(msg);
	}
			
	/**
	 * Lazily loaded bean classes shared by every query and by the mapping registration in
	 * makeSOAPCall.
	 */
	static Class repAddressClass, parcelDataClass, jobDataClass;
	
	/**
	 * Convenience overloads that fill in null mapping arguments and a vector return type unless
	 * the int flag is given.
	 */
	public static final Object makeSOAPCall(String soapMethodName, Vector params) throws Exception {
		return makeSOAPCall(soapMethodName, params, null, null, false);
	}
	public static final Object makeSOAPCall(String soapMethodName, Vector params, boolean bReturnInt) throws Exception {
		return makeSOAPCall(soapMethodName, params, null, null, bReturnInt);
	}
	public static final Object makeSOAPCall(String soapMethodName, Vector params, Class mapTypeClass, String mapTypeName) throws Exception {
		return makeSOAPCall(soapMethodName, params, mapTypeClass, mapTypeName, false);
	}
	
	/**
	 * Creates a fresh Call per invocation, so parameters from earlier calls never accumulate. The
	 * declared return type is xsd:int when bReturnInt is set and a SOAP vector otherwise.
	 */
	public static final Object makeSOAPCall(String soapMethodName, Vector params, Class mapTypeClass, String mapTypeName, boolean bReturnInt) throws Exception {
		try {
			Call call = (Call) service.createCall();
			URL soapURL = getSoapURL();
			call.setTargetEndpointAddress(soapURL);
			// The operation namespace is the endpoint URL string itself, with the method name as
			// the local part.
			call.setOperationName(new QName(soapURL.toString(), soapMethodName));
			if(bReturnInt) {
				call.setReturnType(XMLType.XSD_INT);
			} else {
				call.setReturnType(XMLType.SOAP_VECTOR);
			}
			
			// The three bean types are mapped under the urn:RepService namespace with these local
			// names, which must match the names the server uses for serialization.
			QName qn1 = new QName( "urn:RepService", "RepAddress" );
			QName qn2 = new QName( "urn:RepService", "ParcelData" );
			QName qn3 = new QName( "urn:RepService", "JobData" );
			
			// register bean mappings for all transferred types
			call.registerTypeMapping((repAddressClass == null)?(repAddressClass = loadClass("cz.i.rep.common.RepAddress")):(repAddressClass), qn1,
                    new BeanSerializerFactory((repAddressClass == null)?(repAddressClass = loadClass("cz.i.rep.common.RepAddress")):(repAddressClass), qn1),
                    new BeanDeserializerFactory((repAddressClass == null)?(repAddressClass = loadClass("cz.i.rep.common.RepAddress")):(repAddressClass), qn1));
			// Every mapping is registered on every call regardless of which operation runs, so any
			// of the three bean types can be deserialized from any reply.
			call.registerTypeMapping((parcelDataClass == null)?(parcelDataClass = loadClass("cz.i.rep.common.ParcelData")):(parcelDataClass), qn2,
					new BeanSerializerFactory((parcelDataClass == null)?(parcelDataClass = loadClass("cz.i.rep.common.ParcelData")):(parcelDataClass), qn2),
					new BeanDeserializerFactory((parcelDataClass == null)?(parcelDataClass = loadClass("cz.i.rep.common.ParcelData")):(parcelDataClass), qn2));
			// The job type is registered the same way, so job replies deserialize into its class.
			call.registerTypeMapping((jobDataClass == null)?(jobDataClass = loadClass("cz.i.rep.common.JobData")):(jobDataClass), qn3,
		            new BeanSerializerFactory((jobDataClass == null)?(jobDataClass = loadClass("cz.i.rep.common.JobData")):(jobDataClass), qn3),
		            new BeanDeserializerFactory((jobDataClass == null)?(jobDataClass = loadClass("cz.i.rep.common.JobData")):(jobDataClass), qn3));
			
			// Declares each parameter name and type on the call and collects its value in the same
			// loop, which keeps declaration i and value i aligned.
			List values = new ArrayList();
			for (int i = 0; i < params.size(); i++) {
				Parameter par = (Parameter) params.get(i);
				call.addParameter(par.name, par.type, ParameterMode.IN);
				values.add(par.value);
			}
			
			// Returns the deserialized reply; any failure is printed and rethrown unchanged to the
			// caller.
			return call.invoke(values.toArray());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
	 * Builds the client engine configuration. Its outgoing HTTP chain signs requests with the
	 * private key and certificate taken from the user's PKCS#12 store.
	 */
	public static EngineConfiguration getSigningConfiguration() throws Exception
	{
		// The client certificate is requested from CrtManager under index 1.
		ClientCertif authClientCertif = CrtManager.getInstance().getClientCertif(1);
		
		// create a temporary file for the certificates
		File repBoxSignCertifFile = FileUtils.createTempFile();

		// save the client certificates into it
		authClientCertif.saveCertificates(repBoxSignCertifFile);

		// create signing handler
		UsrCln aUsrCln = AccessManager.getInstance().getLoggedUser();
		// The store is opened from the certificate body using the logged-in user's decrypted
		// passphrase.
		PKCS12 store = new PKCS12(authClientCertif.body, aUsrCln.decryptedPassphrase);
		// Without a default certificate id, strategy 2 is used with a null argument; otherwise
		// strategy 3 is used with the id parsed as a BigInteger. The parse throws
		// NumberFormatException if the id is not a decimal number.
		CertificateBag authCert = store.getByStrategy(authClientCertif.defaultCertifID == null?2 : 3, authClientCertif.defaultCertifID == null?null:new BigInteger(authClientCertif.defaultCertifID));
		// The key is found through the chosen certificate's local key ID, so the signing key
		// matches that certificate.
		KeyBag keyBag = store.findKeyBagByLocalKeyID(authCert.getLocalKeyID());
		Handler signingHandler = new ClientSigningHandler(keyBag.getPrivateKey(), authCert.getCertificate());

		// create Axis configuration
		SimpleProvider sp = new SimpleProvider();
		// The request chain runs the signing handler before the HTTP sender; the response chain is
		// left empty.
		SimpleChain requestChain = new SimpleChain();
		requestChain.addHandler(signingHandler);
		SimpleChain responseChain = new SimpleChain();
		Handler pivot = new HTTPSender();
		// The targeted chain runs request handlers, then the pivot that sends over HTTP, then
		// response handlers. It is deployed under the transport name "http".
		Handler transport = new SimpleTargetedChain(requestChain, pivot, responseChain);
		sp.deployTransport("http", transport);   
		
		return sp;
	}
	
	/**
	 * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError, so the lookup
	 * can sit inside the conditional expressions above without a try block.
	 */
	static Class loadClass(String className)
	{
	    try {
	      return Class.forName(className);
	    } catch (ClassNotFoundException e) {
	      throw new NoClassDefFoundError(e.getMessage());
	    }
	}			
}
