package stub.centre;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.apache.axis.configuration.XMLStringProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

/**
 * Stand-in for the REP centre (not available here): Axis 1.4's SimpleAxisServer on loopback
 * (127.0.0.1) serving the service "Axis" at /axis/services/Axis, the one URL the client posts to
 * (CENTER_ADDRESS:CENTER_PORT/axis/services/Axis). The operations are in CentreService, the state
 * in files under a data folder (CentreData).
 * <pre>
 *   java -cp CLASSPATH stub.centre.Centre PORT DATA_DIR
 * </pre>
 * runs until the process ends; tests start and stop it in-process with start(port, dir) / stop().
 */
public class Centre {

	static final String DATA_OPTION = "stub.centre.data";

	static final String WSDD =
		"<deployment xmlns=\"http://xml.apache.org/axis/wsdd/\""
		+ " xmlns:java=\"http://xml.apache.org/axis/wsdd/providers/java\" xmlns:ns=\"urn:RepService\">\n"
		+ " <globalConfiguration><parameter name=\"sendMultiRefs\" value=\"false\"/></globalConfiguration>\n"
		+ " <handler type=\"java:org.apache.axis.handlers.http.URLMapper\" name=\"URLMapper\"/>\n"
		+ " <service name=\"Axis\" provider=\"java:RPC\">\n"
		+ "  <requestFlow><handler type=\"java:stub.centre.SoapSignatureCheck\"/></requestFlow>\n"
		+ "  <parameter name=\"className\" value=\"stub.centre.CentreService\"/>\n"
		+ "  <parameter name=\"allowedMethods\" value=\"*\"/>\n"
		+ "  <parameter name=\"scope\" value=\"Application\"/>\n"
		+ "  <beanMapping qname=\"ns:RepAddress\" languageSpecificType=\"java:cz.i.rep.common.RepAddress\"/>\n"
		+ "  <beanMapping qname=\"ns:ParcelData\" languageSpecificType=\"java:stub.centre.ParcelDataBean\"/>\n"
		+ "  <beanMapping qname=\"ns:JobData\" languageSpecificType=\"java:cz.i.rep.common.JobData\"/>\n"
		+ "  <typeMapping qname=\"ns:DataHandler\" languageSpecificType=\"java:javax.activation.DataHandler\"\n"
		+ "   serializer=\"org.apache.axis.encoding.ser.JAFDataHandlerSerializerFactory\"\n"
		+ "   deserializer=\"org.apache.axis.encoding.ser.JAFDataHandlerDeserializerFactory\"\n"
		+ "   encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"/>\n"
		+ " </service>\n"
		+ " <transport name=\"http\"><requestFlow><handler type=\"URLMapper\"/></requestFlow></transport>\n"
		+ "</deployment>";

	private SimpleAxisServer server;

	/** Starts a centre on 127.0.0.1:port with its state in dataDir. */
	public static Centre start(int port, File dataDir) throws Exception {
		Centre centre = new Centre();
		centre.server = new SimpleAxisServer();
		centre.server.setMyConfig(new XMLStringProvider(WSDD));
		centre.server.setServerSocket(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
		centre.server.getAxisServer().setOption(DATA_OPTION, new CentreData(dataDir));
		centre.server.start(true);
		return centre;
	}

	public void stop() {
		server.stop();
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: java stub.centre.Centre PORT DATA_DIR");
			System.exit(2);
		}
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("REP centre stand-in at http://127.0.0.1:" + args[0] + "/axis/services/Axis, data in " + args[1]);
		// the accepting thread is a daemon: wait here until the process is ended
		Object forever = new Object();
		synchronized (forever) {
			forever.wait();
		}
	}
}
