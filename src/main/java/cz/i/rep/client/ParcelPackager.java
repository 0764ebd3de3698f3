package cz.i.rep.client;

import cz.i.rep.client.cryptoutils.CertInfo;
import cz.i.rep.client.cryptoutils.CertUtils;
import cz.i.rep.client.gui.GuiUtils;
import cz.i.rep.client.gui.MailMessageInfo;
import cz.i.rep.client.gui.ProgressDoneIF;
import cz.i.rep.client.gui.TimeFormat;
import cz.i.rep.client.gui.xml.AdapterNode;
import cz.i.rep.client.gui.xml.XMLParserUtils;
import cz.i.rep.client.zip.ZipUtils;
import cz.i.rep.common.Envelope;
import cz.i.rep.common.FolderCln;
import cz.i.rep.common.ParcelCln;
import cz.i.rep.common.ParcelData;
import cz.i.rep.common.RepAddressCln;
import cz.i.rep.common.UsrCln;
import cz.i.rep.cryptoII.Parcel;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.mail.Message;
import javax.mail.Transport;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * Package an envelope with the attachment.
 */
public class ParcelPackager{
    /**
     * Singleton instance of this class.
     */
    private static ParcelPackager parcelPackager = null;
    
    /** Progress bar tesxt: envelope processing. */
    private static final String PROGRESS_DONE_TEXT = GuiUtils.getString("TX_PARCELPACK_CREATINGPARCEL"); 

    /** Progress bar text: preparing to create ParcelCln. */
    private static final String PROGRESS_DONE_TEXT_INIT = GuiUtils.getString("TX_PARCELPACK_PREPARECREATEPARCEL"); 

    /** Progress bar tesxt: ParcelCln processing. */
    private static final String PROGRESS_DONE_TEXT_DECRYPT = GuiUtils.getString("TX_PARCELPACK_OPENINGPARCEL"); 

    /** Progress bar text: ParcelCln bulk content processing. */
    private static final String PROGRESS_DONE_TEXT_DECRYPT_PROCESS = GuiUtils.getString("TX_PARCELPACK_PROCESSINGPARCEL"); 
   
    /** Progress bar text: preparing to decrypt ParcelCln. */
    private static final String PROGRESS_DONE_TEXT_INIT_DECRYPT = GuiUtils.getString("TX_PARCELPACK_PREPARETOOPEN"); 
   
    
    /**
     * Start value for the rpTo list built in createParcel, and the value a params element with no
     * text is read back as.
     */
    private static final String EMPTY_STR = "";
    
    private static final String CRYPTO_STOPPED = "CRYPTO STOPPED";
    
    /*
     * Certificate selection strategies passed to Parcel:
     * choose the certificate by its serial number, or use the longest certificate chain.
     */
    int USE_CERT_SERIALNUM = 3;
    /**
     * These are plain int instance fields passed as the strategy argument to Parcel. Every call
     * site pairs them the same way: with no serial number it passes USE_CERT_LONGEST and a null
     * serial, otherwise USE_CERT_SERIALNUM and the serial parsed as a decimal BigInteger.
     */
    int USE_CERT_LONGEST = 2;
    

    /**
     * Send the parcel by e-mail to the recipients of the message.
     * The XML envelope is sent with the message, the parcel data as an attachment,
     * the whole message is signed with the user's certificate.
     *
     */
    public boolean sendEmail(MailMessageInfo mailMessageInfo, Component parentFrm,  
            ProgressDoneIF progressDoneIF){
        // Inverted flag: sendEmail returns true when sending failed and false only after
        // Transport.send has returned, so callers must treat true as the error case.
        boolean bHasError=true;
        
        // Supplies the SMTP server address used when the message is sent.
        REPClient aREPClient = REPClient.getInstance();
        ParcelCln aParcelCln = mailMessageInfo.getParcelCln();

        File txtMailMsgFile = null,
             attMailMsgFile = null;
        
        // Attachment name handed to Parcel.sendMultipart. It stays zasilka.xml for a parcel that
        // is not regular and becomes zasilka.zip below, matching the extension the zipped file is
        // renamed to later.
        String nameParcel = "zasilka.xml";
        
        // Only a regular parcel carries a message text. The text is merged into a copy of the
        // zipped attachment, and the caller's original file is parked as the backup so the finally
        // block can put it back.
        if(aParcelCln.isRegular()){
            
            nameParcel = "zasilka.zip";
            
            // add a message 
            try{
                // Progress is reported in three steps: 33 while preparing, 66 before sending, and
                // 100 in the finally block whatever the outcome.
                progressDoneIF.progressDone( GuiUtils.getString("TX_PARCELPACK_EMAILPREPARE"), 33);
                txtMailMsgFile =  mailMessageInfo.getParcelCln().getMailText();
            }catch(Exception ex){
                // A failure to get the text is only reported. The method goes on with
                // txtMailMsgFile still null.
                ex.printStackTrace();
                GuiUtils.error( parentFrm, ex,  GuiUtils.getString("TX_SENDTASK_CANTSENDPARCEL"));
            }
            
            // The caller's original attachment, which later becomes the backup.
            File attachmentFile = mailMessageInfo.getZippedFile();
            // The merged zip goes to a fresh temporary file, so the caller's zipped file itself is
            // not written to.
            attMailMsgFile = FileUtils.createTempFile();
            
            // add message into zip file 
            try{
                ZipUtils.addMailMessageIntoZipFile( attachmentFile, attMailMsgFile, txtMailMsgFile, 
                   null //Header info
                );
            }catch(Exception ex){
                ex.printStackTrace();
                GuiUtils.error( parentFrm, ex,  GuiUtils.getString("TX_SENDTASK_CANTSENDPARCEL"));
                // This return comes before the zipped file is swapped and outside the try/finally
                // below. The two temporary files are therefore deleted here by hand, and there is
                // nothing to restore.
                FileUtils.deleteFile( txtMailMsgFile);
                FileUtils.deleteFile( attMailMsgFile);
                return bHasError;
            }
            
            // the original zipped file is kept as a backup and restored after sending
            mailMessageInfo.setZippedBackupFile( attachmentFile );
            // From here on getZippedFile points to the merged temporary zip. The finally block
            // deletes it and restores the backup.
            mailMessageInfo.setZippedFile( attMailMsgFile );
        }
        
        // The envelope is written to disk only to be read back as a string for the message body.
        File envelopeFile = FileUtils.createTempFile();
        // Records whether saveXMLEnvelope succeeded. A failure is reported at once, but the method
        // stops only inside the try below, so the finally cleanup still runs.
        boolean bEnvelopeSaved = false;
        
        try{
            // envelope has to be saved as XML    
            saveXMLEnvelope( aParcelCln, envelopeFile);
            bEnvelopeSaved = true;
        }catch(Exception ex){
            ex.printStackTrace();
            GuiUtils.error( parentFrm, ex,  GuiUtils.getString("TX_SENDTASK_CANTSENDPARCEL"));
        }    
    
        // Read even when saving failed. The value then goes nowhere, because the method returns at
        // the bEnvelopeSaved check before sending.
        String envelope  = FileUtils.getFileContent( envelopeFile    );        
        
        try {
            
            AccessManager anAccessManager = AccessManager.getInstance();
            // The logged-in user supplies the signing certificates, the decrypted password and the
            // certificate strategy used below.
            UsrCln aUsrCln = anAccessManager.getLoggedUser();
            
            // certifStrategy must not be null on this path, or equals throws and the send is
            // reported as failed.
            String userCertSerialNumber =  null;

            // choose a certificate to use for signing:
            // 1. based on the time
            if( mailMessageInfo.userSignCertSerialNumber == null ){
                if( aUsrCln.certifStrategy.equals("DATE")){
                    // use time     
                    userCertSerialNumber =  null;
                // 2. default certificate of the user
                }else{
                    // If defaultCertifID is null, the serial stays null and the longest chain is
                    // used, just as for DATE. A non-null value must be a decimal number, because
                    // it is later parsed with new BigInteger(String).
                    userCertSerialNumber =  aUsrCln.defaultCertifID;
                }
            // if serial number of certificate passed to the function, use it
            }else{
                userCertSerialNumber = mailMessageInfo.userSignCertSerialNumber;
            }

            // Returning here still runs the finally block, which deletes the temporary files,
            // restores any backup attachment and reports 100 percent.
            if( !bEnvelopeSaved) return bHasError;

            progressDoneIF.progressDone( GuiUtils.getString("TX_PARCELPACK_EMAILSEND"), 66);
                
            //***************************************************************
            //Changing the extension of the zipped file
            String zipFileName = mailMessageInfo.getZippedFile().getAbsolutePath();
            
            //Cut off the three-letter file extension
            zipFileName = zipFileName.substring(0, zipFileName.length()-3);
            
            //Append file extension according to parcel type
            zipFileName = zipFileName + (aParcelCln.isRegular() ? "zip" : "xml"); 
            
            //Renaming the file having new extension
            File zipFile = new File(zipFileName);
            // Worked case: a zipped file /tmp/f123.tmp loses its last three characters and becomes
            // /tmp/f123.zip for a regular parcel, or /tmp/f123.xml otherwise.
            mailMessageInfo.getZippedFile().renameTo(zipFile);
            // The MailMessageInfo is pointed at the new path, so the send call and the cleanup
            // below both use the renamed file. For a parcel that is not regular, no backup exists,
            // so the caller's own file keeps its new .xml name after the call.
            mailMessageInfo.setZippedFile(zipFile);
            //***************************************************************
            Parcel parcel = new Parcel();

            // A subject set on the MailMessageInfo overrides the envelope subject. The envelope's
            // subj is used only when the subject is null.
            String subject = mailMessageInfo.subject; 
            if(subject==null) subject = aParcelCln.envelope.subj;
            
            // Send the message.
            Message msg = parcel.sendMultipart( 
            		aREPClient.getSMTPServerAddress(), 
            		mailMessageInfo.getEmailRecipients(), 
                    subject, 
                    aParcelCln.txtMessage,
                    envelope, 
	                mailMessageInfo.getZippedFile(), 
	                nameParcel,
	                aUsrCln.certificates,
	                aUsrCln.decryptedPassword, 
	                userCertSerialNumber == null? USE_CERT_LONGEST:USE_CERT_SERIALNUM ,
	                userCertSerialNumber == null ? null: new BigInteger( userCertSerialNumber),
	                -1
            );

            // The Message built by sendMultipart goes out through JavaMail's Transport.send.
            // bHasError is cleared only if that call returns without an exception.
            Transport.send( msg);

            bHasError = false;            
        } catch (Exception ex) {
            // Any failure in choosing the certificate, renaming, building or sending is shown with
            // the same cannot-send text and becomes a true return value instead of an exception.
            ex.printStackTrace();
            GuiUtils.error( parentFrm, ex,  GuiUtils.getString("TX_SENDTASK_CANTSENDPARCEL"));
        }finally{
            // clean up, we do not need the file
            FileUtils.deleteFile( envelopeFile);
            FileUtils.deleteFile( txtMailMsgFile);
            FileUtils.deleteFile( attMailMsgFile);
            
            // return original attachment back to the "zippedFile".
            if( mailMessageInfo.getZippedBackupFile() != null){
                // Runs only when a backup was recorded. The merged zip now held in zippedFile is
                // deleted and the caller's original attachment is put back in its place.
                FileUtils.deleteFile( mailMessageInfo.getZippedFile());
                mailMessageInfo.setZippedFile( mailMessageInfo.getZippedBackupFile());
            }
            
            // Progress errors here are swallowed, so they cannot replace the result or an
            // exception already in flight.
            try{
                progressDoneIF.progressDone( GuiUtils.getString("TX_PARCELPACK_EMAILSENT"), 100);
            }catch(Exception ex){
                
            }
        }
        
        
        // true means failure, false means the message was handed to Transport.send.
        return bHasError;
    }    
    
    
    
    /**
     * Pack <code>ParcelCln</code> into zip file ready to be sent to REP Server.
     * 
     * @return  Temporary file
     * @exception Exception of any type
     *
     * 1. sign the content
     * 2. check consistency
     * 3. encrypt
     * 4. sign the envelope and connect files
     */
    public File createParcel( ParcelCln aParcelCln, File zippedDataFile, 
    		RepAddressCln[] rpToRepAddressCln, String userSelectedCertSerialNumber,
            ProgressDoneIF progressDoneIF, Component parentFrm ) throws Exception {
    	
    	// One encoded certificate per recipient, in the same order as rpToRepAddressCln, handed to
    	// Parcel.encrypt.
    	byte[][] recipientEncrypt = null;
    	
        // The data moves through these files in order. The caller's zip is signed into
        // mailTextMimeSignedFile and encrypted into mailTextMimeSignedEncryptedFile. The envelope
        // goes from xmlEnvFile to xmlEnvMimeSignedFile (authentication signature) to
        // xmlEnvMimeSignedFile2 (user signature). Both results are then joined into
        // mailTextMimeXMLMultipartFile.
        File xmlEnvFile = null, // XML envelopes
             xmlEnvMimeSignedFile = null,
             xmlEnvMimeSignedFile2 = null,
             mailTextFile = null, //text ParcelCln                
             mailTextMimeFile = null,
             mailTextMimeSignedFile = null, //signed ParcelCln
             mailTextMimeSignedEncryptedFile = null, // signed and encrypted ParcelCln
             mailTextMimeXMLMultipartFile = null; // zasilka
    	
        // Each stream has its own variable so the finally block can close whichever ones were
        // opened before a failure.
        FileInputStream is = null; FileOutputStream os = null;
        FileInputStream isSign = null;
        FileInputStream ise = null; FileOutputStream ose = null;
        FileInputStream isb = null; FileOutputStream osb = null;
        FileInputStream isu = null; FileOutputStream osu = null;
        FileInputStream isSign2 = null;
        
        REPClient.getInstance();
        // Cleared only after Parcel.createParcel succeeds. While it is true, the finally block
        // also deletes the result file, so a failed call leaves no parcel behind and the exception
        // propagates.
        boolean bHasError=true;
        
        // progressText is the localized creating-parcel text with repID appended directly, with no
        // separator. A null repID makes concat throw before the try block is entered.
        String digestFromFile = null, 
               progressText = PROGRESS_DONE_TEXT.concat( aParcelCln.envelope.repID);
        
        // create list of all recipients
        aParcelCln.envelope.rpTo = EMPTY_STR;

        // Builds rpTo as the recipients' REP names joined by semicolons: recipients A, B and C
        // give A;B;C. With an empty array, rpTo stays empty and recipientEncrypt gets no entries.
        // This runs before the try block, so the envelope is changed even if packaging later
        // fails.
        for(int i=0;i<rpToRepAddressCln.length;i++){
	        aParcelCln.envelope.rpTo = aParcelCln.envelope.rpTo.concat( rpToRepAddressCln[i].getRepName());
	        // add separator
	        if(i!=rpToRepAddressCln.length-1){
	            aParcelCln.envelope.rpTo = aParcelCln.envelope.rpTo.concat( ";");
	        }
        }
        
        try {
            progressDoneIF.progressDone( PROGRESS_DONE_TEXT_INIT, 0);

            Parcel parcel = new Parcel();

        	// certificates of the recipients for encryption
        	recipientEncrypt = new byte[rpToRepAddressCln.length][];
        	
        	// The index keeps recipientEncrypt aligned with rpToRepAddressCln; getCertificate
        	// supplies each recipient's encoded certificate.
        	for(int i=0;i<recipientEncrypt.length;i++){
	        	rpToRepAddressCln[i].hasCertificate();
	        	recipientEncrypt[i] = rpToRepAddressCln[i].getCertificate();
        	}
            
            // find authentication certificate
            ClientCertif authClientCertif = CrtManager.getInstance().getClientCertif( 1);
            
            // find encryption certificate
            ClientCertif encryptClientCertif = CrtManager.getInstance().getClientCertif( 2);
                     
            AccessManager anAccessManager = AccessManager.getInstance();
            
            UsrCln aUsrCln = anAccessManager.getLoggedUser();

            // All intermediate files are created here, before any signing, so the finally block
            // finds each one either created or still null.
            xmlEnvFile = FileUtils.createTempFile();
            xmlEnvMimeSignedFile = FileUtils.createTempFile();
            xmlEnvMimeSignedFile2 = FileUtils.createTempFile();
            
            mailTextFile = FileUtils.createTempFile();
            mailTextMimeFile = FileUtils.createTempFile();
            
            mailTextMimeSignedFile = FileUtils.createTempFile();
            mailTextMimeSignedEncryptedFile = FileUtils.createTempFile();
            
            mailTextMimeXMLMultipartFile = FileUtils.createTempFile();

            // save the ParcelCln content
            aParcelCln.saveMailText( mailTextFile);
            
            // From here on mailTextMimeFile is the caller's zippedDataFile. The finally block
            // deletes it, so the caller's zipped data is gone after this call, whether it succeeds
            // or fails.
            mailTextMimeFile = zippedDataFile;                    
            
            progressDoneIF.progressDone( progressText, 5);

            // Same choice as in sendEmail: a serial chosen by the user wins, DATE leaves the
            // serial null so the longest chain is used, and any other strategy takes
            // defaultCertifID. The result is reused for both user signatures, on the content and
            // on the envelope.
            String userCertSerialNumber =  null;

            // choose a certificate to use for signing:
            // 1. based on the time, 2. default certificate of the user,
            // or the certificate selected by the user
            if( userSelectedCertSerialNumber == null){
                if( aUsrCln.certifStrategy.equals("DATE")){
                    userCertSerialNumber =  null;
                }else{
                    userCertSerialNumber =  aUsrCln.defaultCertifID;
                }
            }else{
                userCertSerialNumber = userSelectedCertSerialNumber;
            }

            // if already signed content is available (forwarding), use it, else sign the contents
            if( aParcelCln.signedContentFileForForward != null){
            	// A forwarded parcel reuses the signed content that unpackParcel saved in
            	// signedContentFileForForward, so the original content signature is kept and no
            	// new one is made. That file is deleted in the finally block as
            	// mailTextMimeSignedFile, so the file the field names no longer exists after this
            	// call.
            	mailTextMimeSignedFile = aParcelCln.signedContentFileForForward;
            }else{
            	
            	// Opening the file as a ZipFile is only a format check. The file is closed again
            	// at once, and any failure is replaced by the localized not-a-zip message,
            	// dropping the original exception.
            	ZipFile zf = null; try{
            	zf = new ZipFile( mailTextMimeFile );
            	}catch(Exception ex ){
            		throw new Exception( GuiUtils.getString("TX_PARCELPACK_NOTZIPFILE"));
            	}finally{
            		if( zf != null) zf.close();
            	}
                
                is = new FileInputStream( mailTextMimeFile);
                os = new FileOutputStream( mailTextMimeSignedFile);
                
                // The result of each Parcel operation goes to CertUtils.checkCertSoonToExprire
                // together with a tag naming the operation, here sign. The same pattern repeats
                // for encrypt and auth below.
                CertUtils.checkCertSoonToExprire( parentFrm, 
	                parcel.sign( 
	                       is, 
	                       os, 
	                       aUsrCln.certificates, 
	                       aUsrCln.decryptedPassword, 
	                       userCertSerialNumber == null? USE_CERT_LONGEST:USE_CERT_SERIALNUM ,
	                       userCertSerialNumber == null ? null: new BigInteger( userCertSerialNumber),
	                       -1
	                ),
	             "sign");
            }

            // The content is signed, or taken from the forward, at this point.
            progressDoneIF.progressDone( progressText, 10);
            
            isSign = new FileInputStream( mailTextMimeSignedFile);
            // Whether the content was signed here or taken from a forward, it must be signed data
            // before it is encrypted. Otherwise the method fails with the localized not-signed
            // message.
            if( !Parcel.isSignedData(isSign)){
                throw new Exception( GuiUtils.getString("TX_PARCELPACK_NOTSIGNEDDATAFILE"));
            }
           
            // now we have a multipart signed data file in mailTextMimeSignedFile               

            // encrypt the signed data
            ise = new FileInputStream( mailTextMimeSignedFile);
            ose = new FileOutputStream( mailTextMimeSignedEncryptedFile);
            
            // Encrypts for all recipient certificates with the encryption client certificate and
            // the user's passphrase. That certificate's defaultCertifID chooses between the serial
            // mode and the longest-chain mode, as in signing.
            try { 
	            CertUtils.checkCertSoonToExprire( parentFrm, 
		                    		Parcel.encrypt( 
			                        ise, 
			                        ose, 
			                        recipientEncrypt, 
			                        encryptClientCertif.body,
			                        aUsrCln.decryptedPassphrase,
			                        encryptClientCertif.defaultCertifID == null ? USE_CERT_LONGEST:USE_CERT_SERIALNUM ,
			                        encryptClientCertif.defaultCertifID == null ? null: new BigInteger( encryptClientCertif.defaultCertifID),
			                        -1
			                    ),
			                  "encrypt");
		                        
	       } finally {
	             // These streams are closed in their own finally block so the encrypted file is
	             // complete on disk before its hash and length are read just below.
	             if( ise != null) ise.close();
	             if( ose != null) ose.close();   
	       }
           
            progressDoneIF.progressDone( progressText, 50);

            // Store hash and size of the encrypted body into the envelope.
            digestFromFile = AccessManager.getHashBase64Encoded( mailTextMimeSignedEncryptedFile);
            // The hash and size must be taken after encryption and before saveXMLEnvelope. The
            // envelope written next carries them, and unpackParcel compares bodyHash with the hash
            // of the encrypted body it receives.
            aParcelCln.envelope.bodyHash = digestFromFile;
            aParcelCln.envelope.bodySize = mailTextMimeSignedEncryptedFile.length();

            progressDoneIF.progressDone( progressText, 60);

            // envelope has to be saved as XML    
            saveXMLEnvelope( aParcelCln, xmlEnvFile);
 
            // Sign envelope with the authentication certificate
            isb = new FileInputStream( xmlEnvFile);
            // The envelope is first signed with the authentication certificate and the passphrase.
            // That result is then signed again by the user with the password, giving the two
            // layers that unpackParcel peels from the outside in.
            osb = new FileOutputStream( xmlEnvMimeSignedFile);
    
            CertUtils.checkCertSoonToExprire( parentFrm, 
		            parcel.sign( 
	                	isb, 
	                	osb, 
	                	authClientCertif.body,
	                	aUsrCln.decryptedPassphrase, 
	                	authClientCertif.defaultCertifID == null ? USE_CERT_LONGEST:USE_CERT_SERIALNUM ,
				        authClientCertif.defaultCertifID == null ? null: new BigInteger( authClientCertif.defaultCertifID),
			            -1
	            	), 
	            "auth");

            //xmlEnvMimeSignedFile -> xmlEnvMimeSignedFile2, signed by the user
            isu = new FileInputStream( xmlEnvMimeSignedFile);
            // Receives the envelope as signed by both the authentication certificate and the user,
            // the form that is joined with the body.
            osu = new FileOutputStream( xmlEnvMimeSignedFile2);

            
            CertUtils.checkCertSoonToExprire( parentFrm, 
            		Parcel.sign( 
                        isu, 
                        osu, 
                        aUsrCln.certificates, 
                        aUsrCln.decryptedPassword, 
                        userCertSerialNumber == null? USE_CERT_LONGEST:USE_CERT_SERIALNUM ,
                        userCertSerialNumber == null ? null: new BigInteger( userCertSerialNumber),
                        0 
            		),
                    "sign");

            progressDoneIF.progressDone( progressText, 80);

            //
            // xmlEnvMimeSignedFile2  + mailTextMimeSignedEncryptedFile -> mailTextMimeXMLMultipartFile
            //
            isSign2 = new FileInputStream( xmlEnvMimeSignedFile2);
            // The doubly signed envelope gets the same signed-data check as the content before the
            // two files are joined.
            if( !Parcel.isSignedData(isSign2)){
                throw new Exception( GuiUtils.getString("TX_PARCELPACK_NOTSIGNEDDATAFILE"));
            }

            // Envelope and parcel are stored in the same file mailTextMimeXMLMultipartFile.    
            Parcel.createParcel( 
                    xmlEnvMimeSignedFile2, 
                    mailTextMimeSignedEncryptedFile,
                    mailTextMimeXMLMultipartFile);
                                     
            progressDoneIF.progressDone( progressText, 100);    
             
            bHasError = false;
        }finally{      
            // Delete temporary files.
            if( is != null) is.close();  if( os != null) os.close(); 
            if( isSign != null) isSign.close();            
            if( isb != null) isb.close(); if( osb != null) osb.close();            
            if( isu != null) isu.close();  if( osu != null) osu.close(); 
            if( isSign2 != null) isSign2.close();
                        
            // Every intermediate file is deleted whether or not packaging succeeded. The streams
            // are closed first so no file is still held open.
            FileUtils.deleteFile( xmlEnvFile);
            FileUtils.deleteFile( xmlEnvMimeSignedFile);
            FileUtils.deleteFile( xmlEnvMimeSignedFile2);
            
            FileUtils.deleteFile( mailTextFile);
            FileUtils.deleteFile( mailTextMimeFile);

            // mailTextMimeSignedFile may be the forwarded signed content, and it is deleted here
            // too.
            FileUtils.deleteFile( mailTextMimeSignedFile);
            FileUtils.deleteFile( mailTextMimeSignedEncryptedFile);
            
            if(bHasError) FileUtils.deleteFile( mailTextMimeXMLMultipartFile);                
        }
        
        // On success the joined parcel file is the only file kept; the caller owns it and must
        // delete it.
        return mailTextMimeXMLMultipartFile;
    }
    
    

    
    
    /**
     * Create a system parcel (delivery receipt) for the given parcel.
     * @return File with the created parcel.
     */
    public File createSystemParcel( ParcelCln standardParcelCln, ParcelCln systemParcelCln, 
            ProgressDoneIF progressDoneIF, Component parentFrm ) throws Exception{
       // Same layering as createParcel but without encryption. The generated XML in mailTextFile
       // is stamped into mailTextMimeSignedFile, the envelope of standardParcelCln is signed by
       // the authentication certificate and then by the user, and both parts are joined into
       // mailTextMimeXMLMultipartFile.
       File xmlEnvFile = null, xmlEnvMimeSignedFile = null,
             xmlEnvMimeSignedFile2 = null,
             mailTextFile = null,
             mailTextMimeSignedFile = null,
             mailTextMimeXMLMultipartFile = null;
        
        FileInputStream is = null; FileOutputStream os = null;
        FileInputStream isa = null; FileOutputStream osa = null;
        FileInputStream ist = null; FileOutputStream ost = null;

        String digestFromFile = null;
        
        REPClient.getInstance();
        
        // The progress text names the standard parcel the system parcel is made for.
        String progressText = PROGRESS_DONE_TEXT.concat( standardParcelCln.envelope.repID);
        
        try{
            Parcel parcel = new Parcel();
            
            progressDoneIF.progressDone( PROGRESS_DONE_TEXT_INIT, 0);
                                      
            AccessManager anAccessManager = AccessManager.getInstance();
            UsrCln aUsrCln = anAccessManager.getLoggedUser();

            AccessManager.getUTF8Bytes( aUsrCln.decryptedPassphrase);
            AccessManager.getUTF8Bytes( aUsrCln.decryptedPassword);
            
            // Find authentication certificate.
            ClientCertif authClientCertif = CrtManager.getInstance().getClientCertif( 1);

            // Create temporary files.
            xmlEnvFile = FileUtils.createTempFile();
            xmlEnvMimeSignedFile = FileUtils.createTempFile();
            xmlEnvMimeSignedFile2 = FileUtils.createTempFile();
            mailTextFile = FileUtils.createTempFile();
            mailTextMimeSignedFile = FileUtils.createTempFile();
            mailTextMimeXMLMultipartFile = FileUtils.createTempFile();
                
            // System ParcelCln has to be saved as XML
            if( standardParcelCln.envelope.repType.equals( "D"))                
                    saveXMLSystemParcel_DORUCENKA(systemParcelCln, mailTextFile);
            else
                throw (new Exception( "No parcel type defined."));                

            // Reached only for a standard parcel of repType D. Any other repType throws before
            // anything is stamped, and a null repType throws from equals.
            progressDoneIF.progressDone( progressText, 5);
            

        	// useLongest covers both the DATE strategy and a missing defaultCertifID, so new
        	// BigInteger only ever receives a non-null serial. The same rule drives the stamp and
        	// the user's envelope signature.
        	boolean useLongest = aUsrCln.certifStrategy.equals("DATE") ||
                        aUsrCln.defaultCertifID == null;
        	
        	///Stamping mailTextFile into mailTextMimeSignedFile
            ist = new FileInputStream( mailTextFile);
            ost = new FileOutputStream( mailTextMimeSignedFile);
    
            try { 
            	// The system content is stamped through parcel.stamp, not signed. Its streams are
            	// closed in the inner finally so the stamped file is complete before it is hashed.
            	CertUtils.checkCertSoonToExprire( parentFrm, 
    	            parcel.stamp( 
    	                	ist, 
    	                	ost, 
    	                	aUsrCln.certificates, 
    	                	aUsrCln.decryptedPassword, 
    	                	useLongest ? USE_CERT_LONGEST:USE_CERT_SERIALNUM ,
    				        useLongest ? null: new BigInteger( aUsrCln.defaultCertifID),
    			            -1
    	            	), 
    	            "sign");
            } finally {
            	if( ist != null) ist.close(); if( ost != null) ost.close();
            }

            // Obtain hash of signed data
            digestFromFile = AccessManager.getHashBase64Encoded( mailTextMimeSignedFile);
            // The standard parcel's envelope takes the hash and size of the stamped system
            // content, overwriting its earlier values. That envelope is what gets signed and
            // joined.
            standardParcelCln.envelope.bodyHash = digestFromFile;
            standardParcelCln.envelope.bodySize = mailTextMimeSignedFile.length();
            
            // envelope has to be saved as XML    
            saveXMLEnvelope( standardParcelCln, xmlEnvFile);
            
            is = new FileInputStream( xmlEnvFile);
            os = new FileOutputStream( xmlEnvMimeSignedFile);

            // Authentication signature first, then the user's signature on its output, in the same
            // order as in createParcel.
            CertUtils.checkCertSoonToExprire( parentFrm, 
            		   Parcel.sign( 
	                        is, 
	                        os, 
	                        authClientCertif.body,
	                        aUsrCln.decryptedPassphrase, 
	                        authClientCertif.defaultCertifID == null ? USE_CERT_LONGEST:USE_CERT_SERIALNUM ,
                            authClientCertif.defaultCertifID == null ? null: new BigInteger( authClientCertif.defaultCertifID),
	                        -1
                	),
                    "auth");
            
            progressDoneIF.progressDone( progressText, 50);

            isa = new FileInputStream( xmlEnvMimeSignedFile);
            osa = new FileOutputStream( xmlEnvMimeSignedFile2);
            CertUtils.checkCertSoonToExprire( parentFrm, 
                    Parcel.sign( 
                        isa, osa, aUsrCln.certificates, aUsrCln.decryptedPassword, 
                        useLongest ? USE_CERT_LONGEST:USE_CERT_SERIALNUM ,
								useLongest ? null: new BigInteger( aUsrCln.defaultCertifID),
                        -1
                ), 
                "sign");
            
	        progressDoneIF.progressDone( progressText, 70);            

            // Create parcel and store it in parcel file.
            Parcel.createParcel( xmlEnvMimeSignedFile2, 
                    mailTextMimeSignedFile,
                    mailTextMimeXMLMultipartFile);

            progressDoneIF.progressDone( progressText, 100);            
        }catch(Exception ex){
			// The exception is printed and rethrown unchanged, so the caller still sees the
			// original failure.
			ex.printStackTrace();
			throw ex;
        }finally{      
            // Delete temporary files.
            if( is != null) is.close();
            if( os != null) os.close();
            
            if( isa != null) isa.close();
            if( osa != null) osa.close();
                        
            // The joined parcel file is not deleted here; it is returned to the caller.
            FileUtils.deleteFile( xmlEnvFile);
            FileUtils.deleteFile( xmlEnvMimeSignedFile);
            FileUtils.deleteFile( xmlEnvMimeSignedFile2);
            FileUtils.deleteFile( mailTextFile);
            FileUtils.deleteFile( mailTextMimeSignedFile);
        }
        
        return mailTextMimeXMLMultipartFile;
    }
    
    
    ///////////////// DOWNLOAD / CANCEL INSTRUCTION PARCEL
    
    /**
     * A download or cancel download instruction has to be prepared in the form of an REP parcel and sent to the server.
     *
     */
    public File createDownloadInstructionParcel( ParcelData aParcelData, boolean bDownload_orRemove, Component parentFrm) throws Exception{
    	// No parcel body is made here. The instruction XML itself is signed with the
    	// authentication certificate and then by the user, and the twice-signed XML file is
    	// returned as it is.
    	File xmlEnvFile = null, xmlEnvMimeSignedFile = null,
	         xmlEnvMimeSignedFile2 = null;
	    
	    FileInputStream is = null; FileOutputStream os = null;
	    FileInputStream isa = null; FileOutputStream osa = null;
	
	    REPClient.getInstance();
	
	    try{
	        Parcel parcel = new Parcel();
	        
	        AccessManager anAccessManager = AccessManager.getInstance();
	        UsrCln aUsrCln = anAccessManager.getLoggedUser();
	
	        AccessManager.getUTF8Bytes( aUsrCln.decryptedPassphrase);
	        AccessManager.getUTF8Bytes( aUsrCln.decryptedPassword);
	
	        // Find authentication certificate.
	        ClientCertif authClientCertif = CrtManager.getInstance().getClientCertif( 1);
	
	        // Create temporary files.
	        xmlEnvFile = FileUtils.createTempFile();
	        
	        xmlEnvMimeSignedFile = FileUtils.createTempFile();
	        xmlEnvMimeSignedFile2 = FileUtils.createTempFile();
	            
	        // Store the instruction as XML
	        if( bDownload_orRemove)
	        	saveXMLSystemParcel_POKYNSTAZENI(aParcelData, xmlEnvFile);
	        else
	        	saveXMLSystemParcel_POKYNZRUSENI(aParcelData, xmlEnvFile);

	        is = new FileInputStream( xmlEnvFile);
	        // xmlEnvFile holds pokynStazeni when bDownload_orRemove is true and pokynZruseni when
	        // it is false.
	        os = new FileOutputStream( xmlEnvMimeSignedFile);
	
	        CertUtils.checkCertSoonToExprire( parentFrm, 
	            Parcel.sign( 
	                        is, 
	                        os, 
	                        authClientCertif.body,
	                         aUsrCln.decryptedPassphrase, 
	                         authClientCertif.defaultCertifID == null ? USE_CERT_LONGEST:USE_CERT_SERIALNUM ,
	                         authClientCertif.defaultCertifID == null ? null: new BigInteger( authClientCertif.defaultCertifID),
	                         -1
	                ), 
	                "auth");
	        
	    	// Same rule as in createSystemParcel: DATE or a missing defaultCertifID selects the
	    	// longest chain and a null serial.
	    	boolean useLongest = aUsrCln.certifStrategy.equals("DATE") ||
	                                aUsrCln.defaultCertifID == null;
	        isa = new FileInputStream( xmlEnvMimeSignedFile);
	        osa = new FileOutputStream( xmlEnvMimeSignedFile2);
	        CertUtils.checkCertSoonToExprire( parentFrm, 
	             Parcel.sign( 
	                isa, osa, aUsrCln.certificates, aUsrCln.decryptedPassword, 
	                useLongest ? USE_CERT_LONGEST:USE_CERT_SERIALNUM ,
				              useLongest ? null: new BigInteger( aUsrCln.defaultCertifID),
                              -1
	             ), 
	         "sign");
	    }catch(Exception ex){
			ex.printStackTrace();
			throw ex;
	    }finally{      
	        // Delete temporary files.
	        if( is != null) is.close();
	        if( os != null) os.close();
	        
	        if( isa != null) isa.close();
	        if( osa != null) osa.close();
	                    
	        FileUtils.deleteFile( xmlEnvFile);
	        FileUtils.deleteFile( xmlEnvMimeSignedFile);
	    }
	    
	    // Only xmlEnvFile and the first signed file are deleted. xmlEnvMimeSignedFile2 is the
	    // result and belongs to the caller.
	    return xmlEnvMimeSignedFile2;
    }

    
/////////////////////////////////////////////////////////////////
    /**
     * Unpack a ParcelCln with an <code>ParcelCln</code> attachment.    
     * @return Zip file
     * @exception Exception --
     * 
     * 1. check signatures of the envelope
     * 2. decrypt
     * 3. check signature of the content
     * 4. unwrap
     */
    public File unpackParcel( ParcelCln aParcelCln, File mailTextMimeXMLMultipartFile,
    		boolean bEnvelopeOnly, boolean bXML3_Or2Signatures, ProgressDoneIF progressDoneIF, Component parentFrm) throws Exception
    {	
		// Roles in order: the received file splits into xmlEnvMimeSignedFile and
		// mailTextMimeSignedEncryptedFile. The envelope loses one signature per verify, through
		// xmlEnvMimeSignedFile2 and optionally xmlEnvMimeSignedFile3, ending as plain XML in
		// xmlEnvMimeFile. The body is decrypted into mailTextMimeSignedFile, verified into
		// mailTextMimeFile, and split into mailTextFile and zippedDataFile.
		File repBoxDecryptCertifFile = null, 		    
		 xmlEnvMimeFile = null,
         xmlEnvMimeSignedFile = null,
         xmlEnvMimeSignedFile2 = null,
         xmlEnvMimeSignedFile3 = null,  
         mailTextFile = null,
         mailTextMimeFile = null,
         
         mailTextMimeSignedFile = null,  // decrypted signed content
         mailTextMimeSignedEncryptedFile = null, // encrypted content
          
		 zippedDataFile = null; //zip
    
	    // Each verify step gets its own stream pair so the finally block can close whatever was
	    // opened.
	    InputStream is = null, isa = null, isb = null, isc = null, isd = null, ise = null; 
	    OutputStream os = null, osa = null, osb = null, osc = null, osd = null, ose = null;
	    
	    boolean bHasError = true;
	    String progressText = null;
	    String digestFromReceivedFile = null;
	    
	    REPClient.getInstance();
	    
		try{                
            // A parcel whose repID is not known yet gets the generic processing text; otherwise
            // the opening text with the repID appended.
            if( aParcelCln.envelope.repID == null){
                progressText = PROGRESS_DONE_TEXT_DECRYPT_PROCESS;
            }else{
                progressText = PROGRESS_DONE_TEXT_DECRYPT.concat( aParcelCln.envelope.repID);
            }

            progressDoneIF.progressDone( PROGRESS_DONE_TEXT_INIT_DECRYPT, 0);
            
            // Verify and decrypt received REP envelope/parcel.
            Parcel parcel = new Parcel();

            xmlEnvMimeFile = FileUtils.createTempFile();
            xmlEnvMimeSignedFile = FileUtils.createTempFile();
            xmlEnvMimeSignedFile2 = FileUtils.createTempFile();
            
            if(bXML3_Or2Signatures){
                // The third envelope file exists only when three envelope signatures are expected.
                xmlEnvMimeSignedFile3 = FileUtils.createTempFile();
            }
                        
            mailTextMimeSignedEncryptedFile = FileUtils.createTempFile();
            
            // With bEnvelopeOnly, the content files are never created and stay null. That includes
            // zippedDataFile, so the method then returns null.
            if( !bEnvelopeOnly){
                repBoxDecryptCertifFile = FileUtils.createTempFile();
                mailTextFile = FileUtils.createTempFile();
                mailTextMimeFile = FileUtils.createTempFile();
                mailTextMimeSignedFile = FileUtils.createTempFile();
                zippedDataFile = FileUtils.createTempFile();            
            }
           
            AccessManager anAccessManager = AccessManager.getInstance();
            UsrCln aUsrCln = anAccessManager.getLoggedUser();
            
            CrtManager.getInstance().getClientCertif( 1);            
            
            // Find decryption certificate.
            ClientCertif encryptClientCertif = CrtManager.getInstance().getClientCertif( 2);
                        
            progressDoneIF.progressDone( progressText, 5);    
            
            // Splits the received file, as built by Parcel.createParcel on the sending side, back
            // into the signed envelope and the encrypted body.
            Parcel.unwrapParcel(mailTextMimeXMLMultipartFile, 
                    xmlEnvMimeSignedFile, mailTextMimeSignedEncryptedFile); 
            
            progressDoneIF.progressDone( progressText, 10);
            
            // Sign info is appended only if the parcel had no message text when the call started.
            // The flag is taken once, because the first append sets txtMessage and the later
            // appends in this call must still run.
            boolean bAppendTxtMsg = aParcelCln.txtMessage == null;

            isa = new FileInputStream(xmlEnvMimeSignedFile);
            osa = new FileOutputStream(xmlEnvMimeSignedFile2);
            
            // Each verify removes one signature layer from its input into its output and leaves
            // that layer's signer in parcel.signDate[0] and parcel.signCert[0]. A true result
            // leads to the certificate message through checkCertValidity.
            if( parcel.verify(isa, osa)){
                checkCertValidity(parentFrm, new Boolean(false));
            }
            
            if(bAppendTxtMsg){
                appendSignInfo( parcel, aParcelCln);        
            }
            // The sign date of the outermost envelope signature becomes the dispatch date. If
            // Parcel reports none, dispatchDate keeps its previous value.
            Date centerSignDate = parcel.signDate[0];
            
            if( centerSignDate != null)
                    aParcelCln.envelope.dispatchDate = new Timestamp(centerSignDate.getTime()); 
            
            progressDoneIF.progressDone( progressText, 15);
               
            // verify the remaining envelope signatures
            if( bXML3_Or2Signatures){
                // Three layers: file 2 to file 3 to xmlEnvMimeFile, with sign info appended after
                // each step. With two layers, file 2 goes straight to xmlEnvMimeFile and no more
                // sign info is added.
                isb = new FileInputStream(xmlEnvMimeSignedFile2);
                osb = new FileOutputStream(xmlEnvMimeSignedFile3);
                
                if( parcel.verify( isb, osb)) {
                    checkCertValidity(parentFrm, new Boolean(false) );
                }
                
                if(bAppendTxtMsg){
                    appendSignInfo( parcel, aParcelCln);
                }
                
                isc = new FileInputStream(xmlEnvMimeSignedFile3);
                osc = new FileOutputStream(xmlEnvMimeFile);
                
                if( parcel.verify(isc, osc)) {
                    checkCertValidity(parentFrm, new Boolean(false) );
                }
                
                if(bAppendTxtMsg){
                    appendSignInfo( parcel, aParcelCln);
                }
            }else{
                isd = new FileInputStream(xmlEnvMimeSignedFile2);
                osd = new FileOutputStream(xmlEnvMimeFile);

                if( parcel.verify(isd, osd)){
                    checkCertValidity(parentFrm, new Boolean(false) );
                }
            }
            
            progressDoneIF.progressDone( progressText, 20);

            // Only the fully unwrapped envelope XML is parsed. This fills aParcelCln.envelope,
            // including the bodyHash checked next.
            parseXMLParcel( aParcelCln, xmlEnvMimeFile);
            
            // the hash of the received body has to match the one in the envelope
            digestFromReceivedFile = AccessManager.getHashBase64Encoded( mailTextMimeSignedEncryptedFile);
            // The received encrypted body must hash to the bodyHash the sender stored before
            // signing the envelope. A mismatch aborts the unpacking with an exception before
            // anything is decrypted.
            if( !aParcelCln.envelope.bodyHash.equals( digestFromReceivedFile)){
                throw(new Exception("Digests don't match"));
            }
            
            progressDoneIF.progressDone( progressText, 35);

            // Envelope-only calls skip this block, so progress ends at 35 and null is returned.
            if( !bEnvelopeOnly){
                is = new FileInputStream( mailTextMimeSignedEncryptedFile);
                os = new FileOutputStream( mailTextMimeSignedFile);
                
                // Decrypts with the encryption client certificate's body and the user's
                // passphrase.
                Parcel.decrypt(is, os, encryptClientCertif.body, aUsrCln.decryptedPassphrase);

                {
                    // store signed contents for forwarding
                    aParcelCln.signedContentFileForForward = FileUtils.createTempFile();
                    // This copy is not among the files deleted in the finally block, so it
                    // outlives the call. createParcel uses it when the parcel is forwarded.
                    FileUtils.copy( mailTextMimeSignedFile, aParcelCln.signedContentFileForForward);
                }
                
                progressDoneIF.progressDone( progressText, 70);
                
                // verify signature of the decrypted content
                ise = new FileInputStream( mailTextMimeSignedFile);
                ose = new FileOutputStream( mailTextMimeFile);

                // The decrypted content carries its own signature, which is verified and stripped
                // into mailTextMimeFile.
                if( parcel.verify(ise, ose)){
                    checkCertValidity(parentFrm, new Boolean(false) );
                }

                //Add meta-data about the signature
      			aParcelCln.contentSignDate = new Timestamp(parcel.signDate[0].getTime());
    			aParcelCln.contentSigner = parcel.signCert[0][0].getSubjectDN().toString();
    			
    			aParcelCln.crt = (new CertUtils()).getCertInfo(parcel.signCert[0][0]);
    			
    			// add the rest of the signer's chain: each certificate gets all certificates above it
    			List other = aParcelCln.crt.getParentCertsFromChainArr();
    			for(int i=1; i<parcel.signCert[0].length; i++){
    				other.add( (new CertUtils()).getCertInfo(parcel.signCert[0][i]));
    			}
                // Gives each certificate in the chain the certificates above it by adding to the
                // list its CertInfo returns. Continuing the example, I's list gets R and R's list
                // stays empty.
                for(int i=1; i<parcel.signCert[0].length; i++){
                	List sub = ((CertInfo)other.get(i-1)).getParentCertsFromChainArr();
                	
                	for(int j=i+1; j<parcel.signCert[0].length; j++){
                		sub.add( other.get(j-1));
                	}
                }
                
                progressDoneIF.progressDone( progressText, 80);
                
                //
                // check type of data - zip file or single file
                //
        		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(
        				new FileInputStream( mailTextMimeFile )));

        					// A first entry means mailTextMimeFile is read as a zip archive and
        					// parcelType becomes 2. No entry selects parcelType 1 and the
        					// single-file split below.
        					ZipEntry ze = zis.getNextEntry();
        		        	if(ze != null){
        						aParcelCln.parcelType = 2;
        		
        	                    int BUFFER = 2048;
        	                    byte data[] = new byte[BUFFER];
        	                    int count;
        	                    
        	                    // the first zip entry is the message text
        	                    try {                    
        			                // zis is positioned on the first entry, so this loop copies
        			                // exactly that entry's bytes into the message text file.
        			                BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream( mailTextFile), BUFFER );
        			                
        			                while ((count = zis.read(data, 0, BUFFER)) != -1) {
        			                    bos.write(data, 0, count);
        			                }
        			                
        			                // Both streams are closed before the archive is opened again
        			                // as a ZipFile to walk the remaining entries.
        			                zis.close();
        			                bos.close();
        			                
        			                // parcel with attachments
        			                ZipFile zf = new ZipFile( mailTextMimeFile);
        		
        			              Enumeration entries = zf.entries();
        			              // Skips the first entry, which was already extracted as the
        			              // text; only the entries after it make up the attachment zip.
        			              ze = (ZipEntry)entries.nextElement();
        			              
        			              // If the archive has only one entry, zippedDataFile stays the
        			              // empty temporary file created above and is still returned.
        			              if( entries.hasMoreElements()){                     
        			                    // copy the remaining entries into the data zip file
        			                    ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(              
        		                                   new FileOutputStream(zippedDataFile), BUFFER ));   
        			
        			                    while (entries.hasMoreElements()) {
        			                        ze = (ZipEntry)entries.nextElement();              
        			
        			                        BufferedInputStream zes = new BufferedInputStream(zf.getInputStream(ze));
        			
        			                        // The entry object carries its old compressed size.
        			                        // ZipOutputStream recompresses the data and rejects a
        			                        // deflated entry whose set compressed size differs
        			                        // from what it writes, so the size is cleared to -1.
        			                        ze.setCompressedSize( -1);
        			                        zos.putNextEntry( ze);
        			                        
        			                        while((count = zes.read(data, 0, BUFFER ) ) != -1){
        			                                zos.write(data, 0, count);
        			                        }
        			                        zes.close();                                                
        			                    }
        
        			                    zos.close();
        			                    zf.close();
        			              }
        	                    }catch(Exception ex){ // unable to parse
        	                    	ex.printStackTrace();
                                    throw ex;
        	                    }
                        }else{ //separate mail file
    						aParcelCln.parcelType = 1;
    		                // Single-file content is split by the same Parcel.unwrapParcel call
    		                // used for the envelope, into the message text and the data file.
    		                Parcel.unwrapParcel(mailTextMimeFile, mailTextFile, zippedDataFile );                    
        		        } // if multifile/singlefile
        		        
        		        // Loads the extracted text into aParcelCln before mailTextFile is deleted
        		        // in the finally block.
        		        aParcelCln.loadMailText(mailTextFile);
                
        		        progressDoneIF.progressDone( progressText, 100);
            }
            
            bHasError = false;                            
        }catch(Exception ex){
            ex.printStackTrace();
            throw ex;
        }finally{      
            // Delete temporary files.
            if( is != null) is.close(); if( os != null) os.close(); 
            if( isa != null) isa.close(); if( osa != null) osa.close();
            if( isb != null) isb.close(); if( osb != null) osb.close();                        
            if( isc != null) isc.close(); if( osc != null) osc.close();                        
            if( isd != null) isd.close(); if( osd != null) osd.close();
            if( ise != null) ise.close(); if( ose != null) ose.close();       
            
            FileUtils.deleteFile( repBoxDecryptCertifFile);
            FileUtils.deleteFile( xmlEnvMimeFile);
            FileUtils.deleteFile( xmlEnvMimeSignedFile);
            FileUtils.deleteFile( xmlEnvMimeSignedFile2);
            FileUtils.deleteFile( xmlEnvMimeSignedFile3);
            
            FileUtils.deleteFile( mailTextFile);
            FileUtils.deleteFile( mailTextMimeFile);
            
            FileUtils.deleteFile( mailTextMimeSignedFile);
            FileUtils.deleteFile( mailTextMimeSignedEncryptedFile);
            
            // zippedDataFile is kept on success because it is the result. The null check covers
            // envelope-only calls, which never create it.
            if(bHasError && zippedDataFile!=null) FileUtils.deleteFile( zippedDataFile);
        }
        
        return zippedDataFile;
    }

	

	
/////////////////////////////////////////////////////////////////
    /**
     * Unpack a system ParcelCln.    
     * @return File with the XML content of the system parcel.
     * @exception Exception any
     * 
     * 1. unwrap the parcel
     * 2. check signatures of the envelope
     * 3. check signature of the content
     */
    public File unpackSystemParcel( Component parentFrm, 
    		ParcelCln aParcelCln, 
            boolean bXML3_Or2Signatures
            ) throws Exception
    {    
		// Roles: the stored parcel splits into xmlEnvMimeSignedFile and mailTextMimeSignedFile.
		// The envelope loses its signatures through file 2 and optionally file 3 into xmlEnvFile,
		// and the content is verified into mailTextFile, which is returned.
		File xmlEnvFile = null,
         xmlEnvMimeSignedFile = null,
         xmlEnvMimeSignedFile2 = null,
         xmlEnvMimeSignedFile3 = null,  
         mailTextFile = null,
         mailTextMimeSignedFile = null,
         mailTextMimeXMLMultipartFile = null;
    
	    InputStream is = null; OutputStream os = null; 
	    InputStream isa = null; OutputStream osa = null;
	    InputStream isb = null; OutputStream osb = null;
	    InputStream isc = null; OutputStream osc = null;    
	    
	    REPClient.getInstance();
	    
	    boolean bHasError = true;
	        
		try{                
            Parcel parcel = new Parcel();

            xmlEnvFile = FileUtils.createTempFile(); //envelope contents
            xmlEnvMimeSignedFile = FileUtils.createTempFile(); //unwrapped
            xmlEnvMimeSignedFile2 = FileUtils.createTempFile(); //verification1
            
            if( bXML3_Or2Signatures)
                xmlEnvMimeSignedFile3 = FileUtils.createTempFile(); //verification2
            
            mailTextFile = FileUtils.createTempFile(); //extracted system ParcelCln
            mailTextMimeSignedFile = FileUtils.createTempFile(); //signed payload
            
            // The input is the stored content file of the parcel with this id. It is deleted in
            // the finally block even on success, so the stored copy is gone after this call.
            mailTextMimeXMLMultipartFile = FolderCln.getContentFile( aParcelCln.id);            
            Parcel.unwrapParcel(mailTextMimeXMLMultipartFile, 
                    xmlEnvMimeSignedFile,
                    mailTextMimeSignedFile);
            
            Object[] dateDnArr = null;
            
            // Verify signatures of the envelope
            is = new FileInputStream( xmlEnvMimeSignedFile);
            os = new FileOutputStream( xmlEnvMimeSignedFile2);
            
            // The outer envelope signature is verified first, the one the sender applied last.
            if( parcel.verify(is, os)){
                checkCertValidity(parentFrm, new Boolean(false) );
            }

            if( bXML3_Or2Signatures){
                isa = new FileInputStream( xmlEnvMimeSignedFile2);
                osa = new FileOutputStream( xmlEnvMimeSignedFile3);
                
                if( parcel.verify( isa, osa)){
                    // In the three-layer case, the middle signature uses the center-certificate
                    // message; the outer and inner ones use the general text.
                    checkCertValidity(parentFrm, new Boolean(false),
                            GuiUtils.getString("TX_PARCELPACK_CENTERCERTNOTVALID"));
                }

                isb = new FileInputStream( xmlEnvMimeSignedFile3);
                osb = new FileOutputStream( xmlEnvFile);
                
                if( parcel.verify(isb, osb)){
                    checkCertValidity(parentFrm, new Boolean(false) );
                }
                
                // Here the dispatch date comes from the innermost envelope signature, the last one
                // verified, and only in the three-layer case. With two layers, dispatchDate is not
                // changed.
                Date centerSignDate = parcel.signDate[0];
                if( centerSignDate != null)
                    aParcelCln.envelope.dispatchDate = new Timestamp(centerSignDate.getTime());
            }else{
            	isa = new FileInputStream( xmlEnvMimeSignedFile2);
                osa = new FileOutputStream( xmlEnvFile);
                
                if( parcel.verify(isa, osa)){
                    checkCertValidity(parentFrm, new Boolean(false) );
                }
            }

            // parse xml envelope, store values into aParcelCln.envelope
            parseXMLParcel( aParcelCln, xmlEnvFile);
            
            // verify signature of the content
            isc = new FileInputStream( mailTextMimeSignedFile);
            osc = new FileOutputStream( mailTextFile);
            if( parcel.verify( isc,osc)){
                // repType, just parsed from the envelope, chooses the message: D uses the general
                // certificate text, every other type the center text.
                if( aParcelCln.envelope.repType.equals( "D"))                
                    checkCertValidity(parentFrm, new Boolean(false) );
                else
                    checkCertValidity(parentFrm, new Boolean(false),
                            GuiUtils.getString("TX_PARCELPACK_CENTERCERTNOTVALID"));                
            }
            
            //add meta-data about the signature
            aParcelCln.contentSignDate = new Timestamp(parcel.signDate[0].getTime());
            aParcelCln.contentSigner = parcel.signCert[0][0].getSubjectDN().toString();
            // Stamp data is copied only when the verified content carried a time stamp; otherwise
            // stampDate and stampCn keep their values.
            if( parcel.timeStampDate != null){
               aParcelCln.stampDate = new Timestamp(parcel.timeStampDate.getTime());
               aParcelCln.stampCn = parcel.signerCN;
            }
            
            // Builds the signer's chain the same way as unpackParcel: each certificate's CertInfo
            // lists every certificate above it.
            aParcelCln.crt = (new CertUtils()).getCertInfo( parcel.signCert[0][0]);
            
            // add the rest of the signer's chain: each certificate gets all certificates above it
            List other = aParcelCln.crt.getParentCertsFromChainArr();
            for(int i=1; i<parcel.signCert[0].length; i++){
            		other.add( (new CertUtils()).getCertInfo( parcel.signCert[0][i]));
            }
            for(int i=1; i<parcel.signCert[0].length; i++){
            	List sub = ((CertInfo)other.get(i-1)).getParentCertsFromChainArr();
            	
            	for(int j=i+1; j<parcel.signCert[0].length; j++){
            		sub.add( other.get(j-1));
            	}
            }
            
            // older parcels have no namespace on the root element
            AdapterNode root = (new XMLParserUtils( mailTextFile)).getRoot();
            // child(0) of the parsed root is taken as the document element whose attributes are
            // checked.
            AdapterNode rootNode = root.child(0);
            
            boolean bInsertNS = true;
            
			int attrCount = rootNode.getAttributes().getLength();

			for(int i=0; i<attrCount; i++){
				String nodeName = rootNode.getAttributes().item(i).getNodeName();
				String nodeValue = rootNode.getAttributes().item(i).getNodeValue();
				// && binds tighter than ||. Any plain xmlns attribute stops the insertion whatever
				// its value, while a prefixed xmlns:x attribute counts only if its value is the
				// rep namespace URI.
				if( nodeName.equals("xmlns") ||  nodeName.startsWith("xmlns:") && nodeValue.equals( "http://schemas.cpost.cz/rep")){
					// namespace already present
					bInsertNS = false;
					break;
				}
			}
			
			// Without a namespace, the rep namespace is set as the default xmlns, and the whole
			// document is written back over mailTextFile with an identity Transformer.
			if( bInsertNS){
				System.out.println("stara zasilka, vklada se xmlns atribut");
				((Element)rootNode.domNode).setAttribute( "xmlns", "http://schemas.cpost.cz/rep");
 
				// write the changed document back to the file
	        	TransformerFactory tFactory = TransformerFactory.newInstance();
	        	Transformer transformer = tFactory.newTransformer();

	       		transformer.transform((new DOMSource(root.domNode)), new StreamResult( mailTextFile));
			}
            bHasError = false;

        }catch(Exception ex){
			// Rethrown without printing, unlike the other unpack and create methods.
			throw ex;
        }finally{      
            // Delete temporary files.
            if( is != null) is.close(); if( os != null) os.close();
            if( isa != null) isa.close(); if( osa != null) osa.close(); 
            if( isb != null) isb.close(); if( osb != null) osb.close();
            if( isc != null) isc.close(); if( osc != null) osc.close(); 
                                    
            FileUtils.deleteFile( xmlEnvFile);
            FileUtils.deleteFile( xmlEnvMimeSignedFile);
            FileUtils.deleteFile( xmlEnvMimeSignedFile2);
            FileUtils.deleteFile( xmlEnvMimeSignedFile3);
                        
            FileUtils.deleteFile( mailTextMimeSignedFile);
            
            // Removes the stored parcel content read at the start of the call.
            FileUtils.deleteFile( mailTextMimeXMLMultipartFile);
            
            // mailTextFile is the result, so it is removed only when the call failed.
            if( bHasError) FileUtils.deleteFile( mailTextFile);
        }
        
        return mailTextFile;
    }

	
		
    /**
     * Save the envelope of the <code>ParcelCln</code> as XML.    
     */
    public static void saveXMLEnvelope( ParcelCln aParcelCln, File xmlEnvFile)
    throws Exception{
        // Writes the envelope by hand, element by element, in UTF-8 to match the declared
        // encoding. The element names must stay in step with parseXMLEnvNode_Envelope, which reads
        // them back.
        PrintWriter writer = new PrintWriter( new OutputStreamWriter(
                new FileOutputStream( xmlEnvFile), "UTF-8"));

        Envelope env = aParcelCln.envelope;
        
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        
        writer.write("<envelope xmlns=\"http://schemas.cpost.cz/rep\">\n");
        
        // The defaults are written back into the envelope itself, so after saving, a null
        // parentRepID reads 0 and a null params reads empty.
        if( env.parentRepID == null)
            env.parentRepID = "0";
        
        if( env.params == null)
            env.params = "";
        
        // The id element is always written as 0; on reading, it sets env.id.
        writer.write("<id>0</id>\n");
        
        writer.write("<repID>");
        // repID, parentRepID, params, bodyHash and repType are written without escapeXml; rpFrom,
        // rpTo and subj go through it. Every written value must be non-null, because
        // PrintWriter.write(String) throws on null and escapeXml returns null unchanged.
        writer.write(env.repID);
        writer.write("</repID>\n");
        
        writer.write("<parentID>");
        writer.write(env.parentRepID);
        writer.write("</parentID>\n");
        
        writer.write("<rpFrom>");
        writer.write(escapeXml( env.rpFrom));
        writer.write("</rpFrom>\n");
        
        writer.write("<rpTo>");
        writer.write(escapeXml( env.rpTo));
        writer.write("</rpTo>\n");
        
        writer.write("<params>");
        writer.write(env.params);
        writer.write("</params>\n");
        
        writer.write("<subj>");
        writer.write(escapeXml( env.subj));
        writer.write("</subj>\n");
        
        writer.write("<bodyHash>");
        writer.write(env.bodyHash);
        writer.write("</bodyHash>\n");
        
        writer.write("<bodySize>");
        // bodySize is written as a decimal long, which parseXMLEnvNode_Envelope reads back with
        // Long.parseLong.
        writer.write(Long.toString( env.bodySize));
        writer.write("</bodySize>\n");
        
        writer.write("<repType>");
        writer.write(env.repType);
        writer.write("</repType>\n");

        writer.write("</envelope>\n");

        // close flushes the buffered writer; the file is complete only after this call.
        writer.close();
    }

    /**
     * Save a delivery receipt system parcel as XML.    
     */
    public void saveXMLSystemParcel_DORUCENKA(ParcelCln systemParcelCln, File xmlEnvFile)
    throws Exception{
        // Writes the dorucenka document from the system parcel's envelope and the logged-in user's
        // fullName. createSystemParcel stamps this document as the parcel content.
        PrintWriter writer = new PrintWriter( new OutputStreamWriter(
                new FileOutputStream( xmlEnvFile), "UTF-8"));

        AccessManager anAccessManager = AccessManager.getInstance();
        UsrCln aUsrCln = anAccessManager.getLoggedUser();
        
        Envelope env = systemParcelCln.envelope;
        
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        writer.write("<dorucenka xmlns=\"http://schemas.cpost.cz/rep\">\n");
        
        writer.write(" <sdeleni>Doručenka - potvrzení o převzetí zásilky příjemcem</sdeleni>\n");                
        writer.write(" <zasilka repId=\"");
        writer.write(env.repID);
        writer.write("\">\n");
        writer.write("  <predmet>");
        // A null subject is written as a single space; rpFrom and rpTo go through escapeXml.
        writer.write( escapeXml( env.subj == null ? " " : env.subj));
        writer.write("</predmet>\n");
        writer.write("  <odesilatel>");
        writer.write(escapeXml( env.rpFrom));
        writer.write("</odesilatel>\n");
        writer.write("  <hash>");
        writer.write(env.bodyHash);
        writer.write("</hash>\n");
        writer.write(" </zasilka>\n");
        writer.write(" <casVystaveni>");
        // casVystaveni is the current time formatted by TimeFormat when the file is written.
        writer.write(getCurrentTimeString());
        writer.write("</casVystaveni>\n");
        writer.write(" <prijemce>");
        writer.write(escapeXml( env.rpTo));
        writer.write("</prijemce>\n");
        writer.write(" <uzivatel>");
        // fullName is written without escapeXml.
        writer.write(aUsrCln.fullName);
        writer.write("</uzivatel>\n");

        writer.write("</dorucenka>\n");

        writer.close();
    }

    /**
     * Save a download instruction as XML.    
     */
    public void saveXMLSystemParcel_POKYNSTAZENI(ParcelData aParcelData, File xmlEnvFile)
    throws Exception{
        // The pokynStazeni document names the parcel by its repId, this client's REP address from
        // REPClient as prijemce, and the logged-in user's fullName as prikazce.
        PrintWriter writer = new PrintWriter( new OutputStreamWriter(
                new FileOutputStream( xmlEnvFile), "UTF-8"));

        AccessManager anAccessManager = AccessManager.getInstance();
        UsrCln aUsrCln = anAccessManager.getLoggedUser();
        
        String repAddress = REPClient.getInstance().getREPAddress();
        
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        writer.write("<pokynStazeni xmlns=\"http://schemas.cpost.cz/rep\">\n");
        
        writer.write(" <sdeleni>Pokyn ke stažení</sdeleni>\n");                
        writer.write(" <zasilka repId=\"");
        writer.write(aParcelData.getRepId());
        writer.write("\">\n");
        writer.write("  <prijemce>");
        writer.write(escapeXml( repAddress));
        writer.write("</prijemce>\n");
        writer.write(" </zasilka>\n");
        
        writer.write(" <prikazce>");
        writer.write(aUsrCln.fullName);
        writer.write("</prikazce>\n");

        writer.write("</pokynStazeni>\n");

        writer.close();
    }

    /**
     * Save a cancel instruction as XML.    
     */
    public void saveXMLSystemParcel_POKYNZRUSENI(ParcelData aParcelData, File xmlEnvFile)
    throws Exception{
        // The pokynZruseni document is built from the ParcelData's repId, subject and sender plus
        // the logged-in user's fullName.
        PrintWriter writer = new PrintWriter( new OutputStreamWriter(
                new FileOutputStream( xmlEnvFile), "UTF-8"));

        AccessManager anAccessManager = AccessManager.getInstance();
        UsrCln aUsrCln = anAccessManager.getLoggedUser();

        REPClient.getInstance().getREPAddress();
        
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        writer.write("<pokynZruseni xmlns=\"http://schemas.cpost.cz\">\n");
        
        writer.write(" <sdeleni>Pokyn ke zrušení zásilky</sdeleni>\n");                
        writer.write(" <zasilka repId=\"");
        writer.write(aParcelData.getRepId());
        writer.write("\">\n");
        writer.write("  <predmet>");
        writer.write(escapeXml( aParcelData.getSubj()));
        writer.write("</predmet>\n");
        writer.write("  <odesilatel>");
        writer.write(escapeXml( aParcelData.getRpFrom()));
        writer.write("</odesilatel>\n");
        writer.write("  <hash>");
        writer.write("??");
        writer.write("</hash>\n");
        writer.write(" </zasilka>\n");
        writer.write(" <prikazce>");
        writer.write(aUsrCln.fullName);
        writer.write("</prikazce>\n");

        writer.write("</pokynZruseni>\n");

        writer.close();
    }
    
    /**
     * Save an access confirmation system parcel as XML.    
     */
    public void saveXMLSystemParcel_PRISTUPKA(ParcelCln aParcelCln, File xmlEnvFile)
    throws Exception{
        // Writes the potvrzeniPristupu document from the envelope fields, none of them passed
        // through escapeXml, with casVystaveni set to the current time.
        PrintWriter writer = new PrintWriter( new OutputStreamWriter(
                new FileOutputStream( xmlEnvFile), "UTF-8"));

        Envelope env = aParcelCln.envelope;

        AccessManager anAccessManager = AccessManager.getInstance();
        anAccessManager.getLoggedUser();
        
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        writer.write("<potvrzeniPristupu xmlns=\"http://schemas.cpost.cz\">\n");
        
        writer.write(" <sdeleni>Potvrzení o přístupu adresáta k zásilce</sdeleni>\n");
        writer.write(" <zasilka repId=\"");
        writer.write(env.repID);
        writer.write("\">\n");
        
        writer.write("  <predmet>");
        writer.write(env.subj);
        writer.write("</predmet>\n");

        writer.write("  <odesilatel>");
        writer.write(env.rpFrom);
        writer.write("</odesilatel>\n");

        writer.write("  <casPodani>");
        writer.write(getCurrentTimeString(5555L));
        writer.write("</casPodani>\n");

        writer.write("  <adresat>");
        writer.write( env.rpTo);
        writer.write("</adresat>\n");

        writer.write("  <hash>");
        writer.write(env.bodyHash);
        writer.write("</hash>\n");

        writer.write(" </zasilka>\n");
        
        writer.write(" <casVystaveni>");
        writer.write(getCurrentTimeString());
        writer.write("</casVystaveni>\n");
        
        writer.write("</potvrzeniPristupu>\n");

        writer.close();
    }
    
    
    
    
    /**
     * Save a posting receipt system parcel as XML.    
     */
    public void saveXMLSystemParcel_PODACILISTEK(ParcelCln aParcelCln, File xmlEnvFile)
    throws Exception{
        // Writes the podaciListek document. Apart from the envelope fields and the user's name,
        // the parametr values are fixed literals in the code.
        PrintWriter writer = new PrintWriter( new OutputStreamWriter(
                new FileOutputStream( xmlEnvFile), "UTF-8"));
        
        Envelope env = aParcelCln.envelope;
        
        AccessManager anAccessManager = AccessManager.getInstance();
        UsrCln aUsrCln = anAccessManager.getLoggedUser();
        
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        writer.write("<podaciListek xmlns=\"http://schemas.cpost.cz\">\n");
        
        writer.write(" <sdeleni>Podací lístek</sdeleni>\n");                
        writer.write(" <zasilka repId=\"");
        writer.write(env.repID);
        writer.write("\">\n");
        writer.write("  <predmet>");
        writer.write(env.subj);
        writer.write("</predmet>\n");
        writer.write("  <odesilatel>");
        writer.write(env.rpFrom);
        writer.write("</odesilatel>\n");
        writer.write("  <hash>");
        writer.write(env.bodyHash);
        writer.write("</hash>\n");
        writer.write("  <adresati>\n");
        
        // adresati
        writer.write("   <adresat status=\">");
        writer.write("</adresat>\n");
        
        writer.write("  </adresati>\n");
        
        writer.write("  <parametry>\n");
        
        writer.write("   <parametr nazev=\"potvrzeni pristupu\">");
        writer.write("true");
        writer.write("</parametr>\n");
        
        writer.write("   <parametr nazev=\"dorucenka\">");
        writer.write("true");
        writer.write("</parametr>\n");
        
        writer.write("   <parametr nazev=\"vynutitelna dorucenka\">");
        writer.write("21");
        writer.write("</parametr>\n");
        
        writer.write("   <parametr nazev=\"expirace\">");
        writer.write("21");
        writer.write("</parametr>\n");
        
        writer.write("   <parametr nazev=\"odlozene doruceni\">");
        writer.write("2002.02.28");
        writer.write("</parametr>\n");
        
        writer.write("  </parametry>\n");
        writer.write(" </zasilka>\n");
        writer.write(" <casVystaveni>");
        writer.write(getCurrentTimeString());
        writer.write("</casVystaveni>\n");
        writer.write(" <prijemce>");
        writer.write(env.rpTo);
        writer.write("</prijemce>\n");
        writer.write(" <uzivatel>");
        writer.write(aUsrCln.fullName);
        writer.write("</uzivatel>\n");

        writer.write("</podaciListek>\n");

        writer.close();
    }

    
    
    /**
     * Read from xmlEnvfile and initialize members of the aParcelCln.    
     * @param aParcelCln Envelope data should be stored in <code>ParcelCln</code>.
     */
    public final static void parseXMLParcel(ParcelCln aParcelCln, File xmlEnvFile) 
    	throws Exception {
        // XMLParserUtils parses the file. Only a successful parse reaches parseXMLEnvNode;
        // otherwise an exception is thrown, so an envelope that fails to parse leaves aParcelCln
        // unchanged.
        XMLParserUtils xmlUtils= new XMLParserUtils( xmlEnvFile);
        
        if( xmlUtils.isParsingOK())
            parseXMLEnvNode( aParcelCln, xmlUtils.getRoot());     
        else
        	throw (new Exception( "Envelope XML format incorrect."));
    }

    /**
     * Read the envelope and initialize the aParcelCln values.
     * @param aParcelCln Envelope data should be stored in <code>ParcelCln</code>.
     * @param adapterNode Envelope content from the XML file (see saveXMLEnvelope()).
     */
    private final static void parseXMLEnvNode(ParcelCln aParcelCln, AdapterNode adapterNode)
            throws Exception {
        AdapterNode node = null;
        
		// Looks at the root's direct children and dispatches on the element name. Node type 1 is
		// the DOM element node, so text and comment nodes are skipped. An unknown element name
		// changes nothing, and each known name sets its own repType.
		for( int i=0; i < adapterNode.getChildCount(); i++) {
			node = adapterNode.getChildNodesItem(i);           
            int type = node.getNodeType();
            if(type == 1){
            	
            // regular parcel envelope
                if( node.getNodeName().equals( "envelope")){
                	parseXMLEnvNode_Envelope(aParcelCln, node);
                	                    
                // system parcel DORUCENKA type D
                }else if( node.getNodeName().equals( "dorucenka")){
                    parseXMLEnvNode_DORUCENKA( aParcelCln, node);

                // system parcel NEDORUCENKA type N
                }else if(node.getNodeName().equals("nedorucenka")){
                    parseXMLEnvNode_NEDORUCENKA( aParcelCln, node);

                // system parcel PODACILISTEK type L
                }else if(node.getNodeName().equals("podaciListek")){
                    parseXMLEnvNode_PODACILISTEK( aParcelCln, node);
                    
                // system parcel POKYNSTAZENI type
                }else if(node.getNodeName().equals("pokynStazeni")){
                    parseXMLEnvNode_POKYNSTAZENI( aParcelCln, node);

                // system parcel POKYNZRUSENI type
                }else if(node.getNodeName().equals("pokynZruseni")){
                    parseXMLEnvNode_POKYNZRUSENI( aParcelCln, node);
                    
                // system parcel PRISTUPKA type P
                }else if(node.getNodeName().equals("potvrzeniPristupu")){   
                    parseXMLEnvNode_PRISTUPKA( aParcelCln, node);
                }
            }           
        }
    }

    /**
     * Read the delivery receipt and initialize the aParcelCln values.
     * @param aParcelCln Envelope data should be stored in <code>ParcelCln</code>.
     * @param adapterNode Delivery receipt content.
     */
    private final static void parseXMLEnvNode_DORUCENKA(ParcelCln aParcelCln, 
    		AdapterNode adapterNode) throws Exception
    {
        AdapterNode node = null; 
        String att = null, val = null;
        
        Envelope env =  aParcelCln.envelope;
        
        env.repType = "D";
        
        // The loop starts at index 1, so child 0 is never examined. Each child's value is the node
        // value of its own first child.
        for(int i=1; i < adapterNode.getChildCount(); i++){

            node = adapterNode.getChildNodesItem(i);
            
            att = node.getNodeName();
            val = node.child(0).getNodeValue();

            // child tagged by "zasilka"
            if(att.equals( "zasilka")){
            	
            	//get the zasilka repID
            	// <zasilka repId="70001">
            	for(int j=0; j<node.getAttributes().getLength(); j++){
            		// If repId is absent, repID keeps its previous value; if it appears more than
            		// once, the last one wins.
            		if(node.getAttributes().item(j).getNodeName().equals("repId")){
                        env.repID = node.getAttributes().item(j).getNodeValue();                                
            		}
            	}
            	
            	parseXMLEnvNode_DORUCENKA_zasilka( aParcelCln, node);
            	
            // child tagged "casVystaveni"
            }else if(att.equals( "casVystaveni")){
            	env.dispatchDate = parseTimeString(val);
            }
        }      
    }
    
    /**
     * Read "zasilka" and initialize the aParcelCln values.
     * @param aParcelCln Envelope data should be stored in <code>ParcelCln</code>.
     * @param adapterNode The "zasilka" node.
     */
    private final static void parseXMLEnvNode_DORUCENKA_zasilka(ParcelCln aParcelCln, 
    		AdapterNode adapterNode) throws Exception
    {
        AdapterNode node = null; 
        String att = null, val = null;
        
        Envelope env =  aParcelCln.envelope;
        
        // parse all internal zasilka tags
        for(int i=1; i < adapterNode.getChildCount(); i++){

            node = adapterNode.getChildNodesItem(i);
            
            att = node.getNodeName();
            val = node.child(0).getNodeValue();
            
            // Fills subj, rpFrom and bodyHash from the predmet, odesilatel and hash children, the
            // ones saveXMLSystemParcel_DORUCENKA writes.
            if(att.equals("predmet")){
            	env.subj = val;
         
            }else if(att.equals("odesilatel")){
            	env.rpFrom = val;
            
            }else if(att.equals("hash")){
            	env.bodyHash = val;
            }
        }
    }

    
    
    /**
     * Read the non-delivery notice and initialize the aParcelCln values.
     * @param aParcelCln Envelope data should be stored in <code>ParcelCln</code>.
     * @param adapterNode Non-delivery notice content.
     */
    private final static void parseXMLEnvNode_NEDORUCENKA(ParcelCln aParcelCln, 
    		AdapterNode adapterNode) throws Exception
    {
        AdapterNode node = null; 
        String att = null, val = null;
        
        Envelope env =  aParcelCln.envelope;
        
        // N marks this document type; the other parsers set D, L, P and R.
        env.repType = "N";
        
        for(int i=1; i < adapterNode.getChildCount(); i++){

            node = adapterNode.getChildNodesItem(i);
            
            att = node.getNodeName();
            val = node.child(0).getNodeValue();
            
        	// child tagged by "zasilka"
            if(att.equals( "zasilka")){
            	
            	//get the zasilka repID
            	// <zasilka repId="70001">
            	for(int j=0; j<node.getAttributes().getLength(); j++){
            		if(node.getAttributes().item(j).getNodeName().equals("repId")){
                        env.repID = node.getAttributes().item(j).getNodeValue();                                
            		}
            	}
                
            	parseXMLEnvNode_NEDORUCENKA_zasilka( aParcelCln, node);

            // child tagged "casVystaveni"
            }else if(att.equals( "casVystaveni")){
            	env.dispatchDate = parseTimeString(val);
            }
        }
    }

    /**
     * Read "zasilka" of the non-delivery notice and initialize the aParcelCln values.
     * @param aParcelCln Envelope data should be stored in <code>ParcelCln</code>.
     * @param adapterNode The "zasilka" node.
     */
    private final static void parseXMLEnvNode_NEDORUCENKA_zasilka(ParcelCln aParcelCln, 
    		AdapterNode adapterNode) throws Exception
    {
        AdapterNode node = null; 
        String att = null, val = null;
        
        Envelope env =  aParcelCln.envelope;
        
        // parse all internal zasilka tags
        for(int i=1; i < adapterNode.getChildCount(); i++){

            node = adapterNode.getChildNodesItem(i);
            
            att = node.getNodeName();
            val = node.child(0).getNodeValue();

            // Besides subject, sender and hash, this variant also reads casPodani into
            // dispatchDate and adresat into rpTo.
            if(att.equals("predmet")){
                env.subj = val;
                
            }else if(att.equals("odesilatel")){
                env.rpFrom = val;

            }else if(att.equals("casPodani")){
            	env.dispatchDate = parseTimeString(val);
            	
            }else if(att.equals("adresat")){
                env.rpTo = val;
            }else if(att.equals("hash")){
                env.bodyHash = val;
            }
        }
    }
    
    /**
     * Read the posting receipt and initialize the aParcelCln values.
     * @param aParcelCln Envelope data should be stored in <code>ParcelCln</code>.
     * @param adapterNode Posting receipt content.
     */
    private final static void parseXMLEnvNode_PODACILISTEK(ParcelCln aParcelCln, 
    		AdapterNode adapterNode) throws Exception
    {
        AdapterNode node = null; 
        String att = null, val = null;
        
        Envelope env =  aParcelCln.envelope;
        
        // L marks this document type.
        env.repType = "L";
        
        for(int i=1; i < adapterNode.getChildCount(); i++){
                
            node = adapterNode.getChildNodesItem(i);
            
            att = node.getNodeName();
            val = node.child(0).getNodeValue();
        	
            // child tagged by "zasilka"
            if(att.equals( "zasilka")){
            	
            	//get the zasilka repID
            	// <zasilka repId="70001">
            	for(int j=0; j<node.getAttributes().getLength(); j++){
            		if(node.getAttributes().item(j).getNodeName().equals("repId")){
                        env.repID = node.getAttributes().item(j).getNodeValue();                                
            		}
            	}
                
            	parseXMLEnvNode_PODACILISTEK_zasilka( aParcelCln, node);
                
            // child tagged "casPodani"
            }else if(att.equals( "casPodani")){
            	env.dispatchDate = parseTimeString(val);
            }
        }            	
    }

    /**
     * Read <zasilka> and initialize the aParcelCln values.
     * @param aParcelCln Envelope data should be stored in <code>ParcelCln</code>.
     * @param adapterNode The "zasilka" node.
     */
    private final static void parseXMLEnvNode_PODACILISTEK_zasilka(ParcelCln aParcelCln, 
    		AdapterNode adapterNode) throws Exception
    {
        AdapterNode node = null; 
        String att = null, val = null;
        
        Envelope env =  aParcelCln.envelope;
        
        // parse all internal zasilka tags
        for(int i=1; i < adapterNode.getChildCount(); i++){

            node = adapterNode.getChildNodesItem(i);
            
            att = node.getNodeName();
            val = node.child(0).getNodeValue();

            if(att.equals("predmet")){
                env.subj = val;
                
            }else if(att.equals("odesilatel")){
                env.rpFrom = val;

            }else if(att.equals("prikazce")){
            	env.dispatchDate = parseTimeString(val);
            	
            // adresati tag
            }else if(att.equals("adresati")){
            	parseXMLEnvNode_PODACILISTEK_adresati( aParcelCln, adapterNode);
            	               	
            // parametry tag
            }else if(att.equals("parametry")){
            	parseXMLEnvNode_PODACILISTEK_parametry( aParcelCln, adapterNode);
            }
        }
    }
    
    /**
     * Read <adresati> tag: the status attribute of each <adresat>.
     * @param aParcelCln Envelope data should be stored in <code>ParcelCln</code>.
     * @param adapterNode Node with the addressees.
     */
    private final static void parseXMLEnvNode_PODACILISTEK_adresati(ParcelCln aParcelCln, 
    		AdapterNode adapterNode) throws Exception
    {
        AdapterNode node = null; 
        String att = null, val = null;
        
        Envelope env =  aParcelCln.envelope;
        
        for(int i=1; i < adapterNode.getChildCount(); i++){

            node = adapterNode.getChildNodesItem(i);
            
            att = node.getNodeName();
            val = node.child(0).getNodeValue();

            if(att.equals( "adresat")){
            	for(int j=0; j<node.getAttributes().getLength(); j++){
            		String attName = node.getAttributes().item(j).getNodeName();
            		if(attName.equals( "status")){
            			// the status is read but not stored
            			node.getAttributes().item(j).getNodeValue();
            		}
            	}
            }
        }
    }
    
    
    /**
     * Read <parametry> tag: the name attribute of each <parametr>.
     * @param aParcelCln Envelope data should be stored in <code>ParcelCln</code>.
     * @param adapterNode Node with the parameters.
     */
    private final static void parseXMLEnvNode_PODACILISTEK_parametry(ParcelCln aParcelCln, 
    		AdapterNode adapterNode) throws Exception
    {
        AdapterNode node = null; 
        String att = null, val = null;
        
        Envelope env =  aParcelCln.envelope;
        
        for(int i=1; i < adapterNode.getChildCount(); i++){

            node = adapterNode.getChildNodesItem(i);
            
            att = node.getNodeName();
            val = node.child(0).getNodeValue();
            
            // <parametr nazev="potvrzeni pristupu">true</parametr>
            if(att.equals( "parametr")){
            	for(int j=0; j<node.getAttributes().getLength(); j++){
            		String attName = node.getAttributes().item(j).getNodeName();
            		if(attName.equals( "nazev")){
            			// the name is read but not stored
            			node.getAttributes().item(j).getNodeValue();
            		}
            	}
            }
        }
    }
    
    
    /**
     * Download instruction: nothing is read.
     */
    private final static void parseXMLEnvNode_POKYNSTAZENI(ParcelCln aParcelCln, 
    		AdapterNode adapterNode) throws Exception
    {
    }

    /**
     * Cancel instruction: nothing is read.
     */
    private final static void parseXMLEnvNode_POKYNZRUSENI(ParcelCln aParcelCln, 
    		AdapterNode adapterNode) throws Exception
    {
    }
    
    /**
     * Read the access confirmation and initialize the aParcelCln values.
     * @param aParcelCln Envelope data should be stored in <code>ParcelCln</code>.
     * @param adapterNode Access confirmation content.
     */
    private final static void parseXMLEnvNode_PRISTUPKA(ParcelCln aParcelCln, 
    		AdapterNode adapterNode) throws Exception
    {
        AdapterNode node = null; 
        String att = null, val = null;
        
        Envelope env =  aParcelCln.envelope;
        
        // P marks this document type.
        env.repType = "P";
        
        for(int i=1; i < adapterNode.getChildCount(); i++){

            node = adapterNode.getChildNodesItem(i);
            
            att = node.getNodeName();
            val = node.child(0).getNodeValue();
            
            // child tagged by "zasilka"
            if(att.equals( "zasilka")){
            	
            	//get the zasilka repID
            	// <zasilka repId="70001">
            	for(int j=0; j<node.getAttributes().getLength(); j++){
            		if(node.getAttributes().item(j).getNodeName().equals("repId")){
                        env.repID = node.getAttributes().item(j).getNodeValue();                                
            		}
            	}
            	
            	parseXMLEnvNode_PRISTUPKA_zasilka( aParcelCln, node);
            	
            // child tagged "casVystaveni"
            }else if(att.equals( "casVystaveni")){
            	env.dispatchDate = parseTimeString(val);
            }
        }
    }

    
    /**
     * Read "zasilka" and initialize the aParcelCln values.
     * @param aParcelCln Envelope data should be stored in <code>ParcelCln</code>.
     * @param adapterNode The "zasilka" node.
     */
    private final static void parseXMLEnvNode_PRISTUPKA_zasilka(ParcelCln aParcelCln, 
    		AdapterNode adapterNode) throws Exception
    {
        AdapterNode node = null; 
        String att = null, val = null;
        
        Envelope env =  aParcelCln.envelope;
        
        // parse all internal zasilka tags
        for(int i=1; i < adapterNode.getChildCount(); i++){

            node = adapterNode.getChildNodesItem(i);
            
            att = node.getNodeName();
            val = node.child(0).getNodeValue();
            
            // Same mapping as the NEDORUCENKA zasilka parser: subject, sender, casPodani, adresat
            // and hash.
            if(att.equals("predmet")){
                env.subj = val;
                
            }else if(att.equals("odesilatel")){
                env.rpFrom = val;

            }else if(att.equals("casPodani")){
            	env.dispatchDate = parseTimeString(val);

            } else if(att.equals("adresat")){
                env.rpTo = val;
            }else if(att.equals("hash")){
                env.bodyHash = val;
            }
        }
    }

    
    /**
     * Read parcel Envelope and initialize the aParcelCln values.
     * @param aParcelCln Envelope data should be stored in <code>ParcelCln</code>.
     * @param adapterNode Envelope content from the XML file (see saveXMLEnvelope()).
     */
    private final static void parseXMLEnvNode_Envelope(ParcelCln aParcelCln, AdapterNode adapterNode) 
    	throws Exception
    {
        AdapterNode node = null;
        String att = null, val = null;
        Envelope env = aParcelCln.envelope;
        
        // repType defaults to R and is replaced if the file has a repType element, as
        // saveXMLEnvelope always writes one.
        env.repType = "R";
        
        // tags must be in synchronization with saveXMLEnvelope()
        for(int i=0; i < adapterNode.getChildCount(); i++){ 
            node = adapterNode.getChildNodesItem(i);
            // The name is trimmed before matching. Unlike the receipt parsers, this loop starts at
            // index 0.
            att = node.getNodeName().trim();
            val = node.child(0).getNodeValue();
            
            if(att.equals( "id")){
                // An empty or missing id becomes 0. A non-numeric value makes new Integer throw
                // NumberFormatException, which ends the parse.
                if( val == null || val.length()==0)
                    env.id = new Integer(0);
                else
                    env.id = new Integer(val);
                
            }else if(att.equals( "repID")){
                env.repID = val;
                
            }else if(att.equals( "parentID")){
                env.parentRepID = val;
                
            }else if(att.equals( "rpFrom")){
                env.rpFrom = val;
                
            }else if(att.equals( "rpTo")){
                env.rpTo = val;
                
            }else if(att.equals( "params")){
                env.params = (val == null) ? EMPTY_STR : val; // an empty element (a receipt's) has no text node
                
            }else if(att.equals( "bodyHash")){
            	env.bodyHash = val;
            	
            }else if(att.equals( "bodySize")){
            	// Long.parseLong throws on a missing or non-numeric value, so an envelope without
            	// a valid bodySize cannot be parsed.
            	env.bodySize = ( Long.parseLong( val ) );
                
            }else if(att.equals( "repType")){
                env.repType = val;
                
            }else if(att.equals( "subj")){
                env.subj = val;
           	}
        }
    }
    

    
    /**
     * The time string is not parsed, the current time is returned.
     */
    public final static Timestamp parseTimeString( String time){
        return new Timestamp(System.currentTimeMillis());
    }
    
    public final static String getCurrentTimeString(){
        // Both variants format through TimeFormat.getLongDateTimeString. This one uses the current
        // time and is what the receipt writers put into casVystaveni.
        return TimeFormat.getLongDateTimeString( new Date());
    }

    public final static String getCurrentTimeString( long time){
        // Formats the given milliseconds since the epoch, wrapped in a Timestamp.
        return TimeFormat.getLongDateTimeString( new Timestamp( time));
    }

    private static String escapeXml( String s){
        if( s == null) return s;
        // & is replaced first so the entities added after it are not escaped again. For example,
        // a<b&c becomes a&lt;b&amp;c. Quotes are left as they are.
        return s.replaceAll( "&", "&amp;").replaceAll( "<", "&lt;").replaceAll( ">", "&gt;");
    }


    
    /**
     * Get instance of the this class.
     * @return  Instance of <code>ParcelPackager</code>.
     */
    public final static ParcelPackager getInstance(){
        // Lazily creates the single instance on the first call and returns the same object on
        // every later call.
        if( parcelPackager == null){
            parcelPackager = new ParcelPackager();
        }
        return parcelPackager;
    }
    
    /**
     * Append the envelope signer and sign date to the end of the message text.
     */
    private final static void appendSignInfo( Object[] dateDnArr, ParcelCln aParcelCln){
        // Expects dateDnArr[0] to be a Date and dateDnArr[1] a String. A null signer is written as
        // ?, and a null date throws when it is formatted.
        String tx = aParcelCln.txtMessage;
        
        if( tx == null)
            tx = GuiUtils.getString("TX_PARCELPACK_CONNECTEDENVELOPESIGNS");
        
        Date centerSignDate = (Date)dateDnArr[0];
        String envelopeSigner = (String)dateDnArr[1];  
        
        if( envelopeSigner == null)
            envelopeSigner = "?";

        tx = tx.concat(" ").concat(envelopeSigner).concat("\n");
        tx = tx.concat(" ").concat( "dne: ").concat(TimeFormat.getTSStringLong
                (new Timestamp(centerSignDate.getTime())));
        tx = tx.concat("\n\n");

        aParcelCln.txtMessage = tx;
      }
   
    /**
     * Append the signer and sign date of the last verified signature to the end of the message text.
     */
    private final static void appendSignInfo( Parcel parcel, ParcelCln aParcelCln){
        // Each call appends one block to txtMessage, starting from the localized header when the
        // text is null. With signer S and date T the block is a space, S and a newline, then a
        // space, dne: , T and two newlines.
        String tx = aParcelCln.txtMessage;
        
        if( tx == null)
            tx = GuiUtils.getString("TX_PARCELPACK_CONNECTEDENVELOPESIGNS");
        
        // signDate[0] and signCert[0][0] describe the signature removed by the most recent verify,
        // so this must be called right after that verify.
        Date centerSignDate = parcel.signDate[0];
        String envelopeSigner = parcel.signCert[0][0].getSubjectDN().toString();
  
        if( envelopeSigner == null)
            envelopeSigner = "?";

        tx = tx.concat(" ").concat(envelopeSigner).concat("\n");
        tx = tx.concat(" ").concat( "dne: ").concat(TimeFormat.getTSStringLong
                (new Timestamp(centerSignDate.getTime())));
        tx = tx.concat("\n\n");

        aParcelCln.txtMessage = tx;
      }

    private void checkCertValidity(Component parentFrm, Boolean isValid){
        // Uses the general certificate-not-valid text; callers that need the center message use
        // the three-argument form.
        checkCertValidity(parentFrm, isValid, GuiUtils.getString("TX_PARCELPACK_CERTNOTVALID"));
    }

    private void checkCertValidity(Component parentFrm, Boolean isValid, String message){
        // Without a parent component, the message goes to standard error with everything between <
        // and > removed, so <b>text</b> prints text, and isValid is not looked at. With a
        // component, the message is shown only when the unboxed isValid is false.
        if( parentFrm == null){  // no GUI: print the message without markup
            System.err.println( message.replaceAll( "<[^>]*>", ""));
            return;
        }
        
        if( !isValid) GuiUtils.message( parentFrm, message);
    }
    
	/**
	 * Prints a marker, then copies file byte for byte to path in 4096-byte chunks. Any exception
	 * is caught and ignored.
	 */
	void debug_write( File file, String path){
    	try{
    		System.out.println( "\n\n*** DEBUG ***\n");
			InputStream in = new FileInputStream(file);
			OutputStream out = new FileOutputStream(path);
			// Transfer bytes from in to out
			byte[] buf = new byte[4096];
			int len; while ((len = in.read(buf)) != -1) { out.write(buf, 0, len); }
			out.close(); in.close();
		}catch( Exception ex){}
    }
  
}
