/*
 * Sends a local file to a SOAP endpoint through Apache Axis as a DataHandler attachment and saves
 * the server's reply to a new temporary file. postFile picks the direction. The download path
 * calls "loadParcel", expects a DataHandler attachment back and copies its bytes to the temp file.
 * The upload path calls "storeParcel" and writes the returned string to the temp file. Both paths
 * first report a zero progress step with a localized label, and both qualify the operation name
 * with the SOAP URL read once when the class loads.
 */
package cz.i.rep.client.http;

import cz.i.rep.client.FileUtils;
import cz.i.rep.client.gui.GuiUtils;
import cz.i.rep.client.gui.MainFrm;
import cz.i.rep.client.gui.ProgressDoneIF;
import cz.i.rep.client.soap.SOAPDataProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.JAFDataHandlerDeserializerFactory;
import org.apache.axis.encoding.ser.JAFDataHandlerSerializerFactory;

public class UploadFile {		
	
	static final String SEP="-----------------------------7d0d117230764";

	/**
	 * Labels are resolved once at class load; the download path reports the first one and the
	 * upload path the second.
	 */
	static final String POST_PROGRESS_DONE = GuiUtils.getString("TX_UPLOADFILE_DATATRANSFERFROMSERVER");
	static final String POST_PROGRESS_DONE_2 = GuiUtils.getString("TX_UPLOADFILE_DATATRANSFERTOSERVER");
	
	private static URL soapURL = null;
	static {
		// Its string form is the namespace of the operation QName in both calls, so it must be
		// available before any transfer.
		soapURL = SOAPDataProvider.getSoapURL();
	}
	
	/**
	 * All behaviour is static, so no instances are created.
	 */
	private UploadFile() {
	}
	
	/**
	 * Whichever branch runs, fileToPost is sent as the "source" argument and the result is a newly
	 * created temp file, not fileToPost itself.
	 */
	public final static File postFile(String postUrl, File fileToPost, MainFrm parentFrm, ProgressDoneIF progressDoneIF, boolean isUpload) throws Exception {
		if (isUpload) {
			return uploadFile(postUrl, fileToPost, parentFrm, progressDoneIF);
		} else {
			return downloadFile(postUrl, fileToPost, parentFrm, progressDoneIF);
		}
	}
	
	private final static File downloadFile(String postUrl, File fileToPost, MainFrm parentFrm, ProgressDoneIF progressDoneIF) throws Exception {
		// Progress is reported as 0 before any network work; a null callback is simply skipped.
		if (progressDoneIF != null) {progressDoneIF.progressDone(POST_PROGRESS_DONE, 0);}
		
		// Even a download sends the local file as the request payload.
		DataHandler dhSource = new DataHandler(new FileDataSource(fileToPost.getAbsolutePath()));
		
		Service service = new Service();
		Call call = (Call)service.createCall();
		call.setTargetEndpointAddress( new java.net.URL(postUrl) );
        call.setOperationName(new QName(soapURL.toString(), "loadParcel"));
        QName qnameAttachment = new QName( "urn:RepService", "DataHandler" );
        
        call.setReturnType(qnameAttachment);
        
        // Mapping DataHandler to the JAF serializer factories lets Axis send the argument as an
        // attachment and turn the returned attachment back into a DataHandler.
        call.registerTypeMapping(dhSource.getClass(), qnameAttachment,
        		new JAFDataHandlerSerializerFactory(dhSource.getClass(),qnameAttachment),
        		new JAFDataHandlerDeserializerFactory(dhSource.getClass(), qnameAttachment));

        call.addParameter( "source", qnameAttachment, ParameterMode.IN );
        
        Object ret = call.invoke(new Object[] {dhSource} );
        
        // A null reply becomes an AxisFault, so callers never get a file for an empty answer.
        if (null == ret) {
        	System.out.println("Received null ");
        	throw new AxisFault("","Received null", null, null);
        }
        
        if (ret instanceof String) {
        	System.out.println("Received response from server: "+ret);
        }
        // A String reply is logged above and then rejected here as well, because only a
        // DataHandler can be copied into the result file.
        if (!(ret instanceof DataHandler)) {
        	System.out.println("Received problem response from server:" +ret.getClass().getName());
        	throw new AxisFault("","Received problem response from server:" +ret.getClass().getName(), null, null);
        }
        // Get the DataHandler object returned as return value
        DataHandler rdh = (DataHandler) ret;
        
        File responseParcelFile2 = FileUtils.createTempFile();
        
        InputStream fis = rdh.getInputStream();
		
		FileOutputStream fos = new FileOutputStream(responseParcelFile2);
		
		// Bytes are copied in chunks of up to 1024 until read returns -1.
		byte[] buf = new byte[1024];

		int i=0;
		while((i=fis.read(buf))!=-1) {
			fos.write(buf, 0, i);
		}

		fis.close();
		fos.close();
        
		//delete the temporary attachment file
		try {
			// The handler's name is treated as the path of the attachment file Axis stored
			// locally; any failure while deleting it is swallowed, so the copied file is still
			// returned.
			File attachment = new File(rdh.getName());
			attachment.delete();
		} catch (Exception e) {}
		return responseParcelFile2;
	}
		
	private final static File uploadFile(String postUrl, File fileToPost, MainFrm parentFrm, ProgressDoneIF progressDoneIF) throws Exception {
		if (progressDoneIF != null) {progressDoneIF.progressDone(POST_PROGRESS_DONE_2, 0);}
		
		DataHandler dhSource = new DataHandler(new FileDataSource(fileToPost.getAbsolutePath()));
		

		Service service = new Service();
		Call call = (Call)service.createCall();
		call.setTargetEndpointAddress( new java.net.URL(postUrl) );
        call.setOperationName(new QName(soapURL.toString(), "storeParcel"));
        QName qnameAttachment = new QName( "urn:RepService", "DataHandler" );
        
        call.registerTypeMapping(dhSource.getClass(), qnameAttachment,
        		new JAFDataHandlerSerializerFactory(dhSource.getClass(),qnameAttachment),
        		new JAFDataHandlerDeserializerFactory(dhSource.getClass(),qnameAttachment));
        
        call.addParameter( "source", qnameAttachment, ParameterMode.IN );
        // Unlike the download, the reply here is declared as a plain XML string.
        call.setReturnType(XMLType.XSD_STRING);
        Object ret = call.invoke(new Object[] {dhSource} );
        if (null == ret) {
        	System.out.println("Received null ");
        	throw new AxisFault("","Received null", null, null);
        }
        
        if (ret instanceof String) {
        	System.out.println("Received response from server: "+ret);
        }
        File responseFile = FileUtils.createTempFile();
        FileWriter responseFileWriter = new FileWriter(responseFile);
        // The cast works only for a String reply; any other non-null type throws
        // ClassCastException.
        responseFileWriter.write((String) ret);
        responseFileWriter.close();
        return responseFile;
	}
	
}
