package cz.i.rep.client.cryptoutils;

import cz.i.rep.client.REPClient;
import cz.i.rep.client.gui.GuiUtils;
import cz.i.rep.cryptoII.CertExtension;
import cz.i.rep.cryptoII.CryptoIIException;
import cz.i.rep.cryptoII.PKCS12;
import cz.i.rep.cryptoII.REPKeyStore;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.KeyUsage;

import java.awt.Component;
import java.awt.GridLayout;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Class with utility methods for certifications.
 *
 */
public class CertUtils {

	/**
	 * Holds IDs the user chose not to be warned about again, for the life of the JVM. One overload
	 * stores Long, the other BigInteger; equals never matches across the two types.
	 */
	private static List certsToExpireWarned = new ArrayList();

    /**
     * Besides parsing DER encoded, retrieved certificate is created and
     * initialized from it.
     * 
     * @return created certInfo object holds main information about certification
     */
    public CertInfo getCertInfo(byte[] certBytes) throws Exception {
        X509Certificate aCert = null;
        aCert = new X509Certificate(certBytes);
        return getCertInfo(aCert);
    }

    /**
     * Initializes certInfo object with senseful information from X509Certificate
     * 
     * @return created certInfo object holds main information about certification
     */
	public CertInfo getCertInfo(X509Certificate cert)  throws Exception {

		// All nine key-usage flags (indexes 0 to 8) are packed; flags 0 and 2 set give 1 | 4 = 5.
		CertInfo aCertInfo = new CertInfo();

        //Certification KyeUsage
        boolean[] usages = (cert.getKeyUsage() != null) ? cert.getKeyUsage() : new boolean[9];
        //usage flag at index n goes to bit n
        KeyUsage keyUsage = new KeyUsage( (usages[0]?1:0) | (usages[1]?1:0)<<1 | (usages[2]?1:0)<<2 | (usages[3]?1:0)<<3 | (usages[4]?1:0)<<4 | (usages[5]?1:0)<<5 | (usages[6]?1:0)<<6 | (usages[7]?1:0)<<7 | (usages[8]?1:0)<<8);

		aCertInfo.subjectDN = cert.getSubjectDN().toString();
		aCertInfo.issuerDN = cert.getIssuerDN().toString();
		aCertInfo.serialNumber = cert.getSerialNumber();
		aCertInfo.basicConstraints = cert.getBasicConstraints();
		aCertInfo.notBeforeDate = cert.getNotBefore();
		aCertInfo.notAfterDate = cert.getNotAfter();
		aCertInfo.keyUsage = keyUsage.toString();


		//check wheter it is selfSigned
		aCertInfo.isSelfSigned = (aCertInfo.subjectDN.equals(aCertInfo.issuerDN));

        //--- Critical Extensions
		StringBuffer buff = new StringBuffer();
		// Each entry is written as "name: extension;". An extension that fails to parse here
		// aborts the whole call, unlike the non-critical loop below.
		Set criticalExtensions = cert.getCriticalExtensionOIDs();
        int i=0;
        String oid = null;
        Iterator iter = criticalExtensions.iterator();
        while( iter.hasNext() ) {
            oid = (String)iter.next();
            buff.append(CertExtension.getName(oid)+": ");
            V3Extension ext = cert.getExtension( new ObjectID( oid) );
            buff.append( ext +";");
            i++;
        }

        // i counts appended extensions, so an empty set gets the placeholder text instead of an
        // empty string.
        if( i == 0 ) {
            buff.append(GuiUtils.getString("MSG_CRTMANAG_NOCRITICALEXTENT"));
        }
        // Multi-line extension text is flattened so the field stays on one line.
        aCertInfo.criticalExtensions = buff.toString().replaceAll("\n","  ;");
        buff.setLength(0);


        //----- Nonc critical Extensions
		Set nonCriticalExtensions = cert.getNonCriticalExtensionOIDs();
        i=0;
        oid = null;
        iter = nonCriticalExtensions.iterator();
        while( iter.hasNext() ) {
            // A failing non-critical extension is skipped and not counted. Its name, already
            // appended, stays in the text without a value.
            try {
                oid = (String)iter.next();
                buff.append(CertExtension.getName(oid)+": ");
                V3Extension ext = cert.getExtension( new ObjectID( oid) );
                buff.append( ext +";");
                i++;
            }
            catch( Exception e ) {
            }
        }

        if( i == 0 ) {
            buff.append(GuiUtils.getString("MSG_CRTMANAG_NOCRITICALEXTENT"));
        }
        aCertInfo.nonCriticalExtensions = buff.toString().replaceAll("\n","  ;");               
        buff.setLength(0);
        return aCertInfo;
	}

    /**
     * Reads certificates of the private keys in a PKCS#12 file and returns
     * their information, optionally together with their parent certificates.
     */
    public ArrayList getCertInfoFromPKCS12(byte[] sourceFile, String passPhrase, boolean bLoadAll_OrEndCert) throws Exception {
        // One entry per private key, in local key ID order. Parent certificates are never in this
        // list; they are reachable only through getParentCertsFromChainArr().
        ArrayList certInfoArr  = new ArrayList();  //will return these
        ArrayList parentCertInfoArr  = new ArrayList(); 
        
        PKCS12 pkcs12 = new PKCS12(sourceFile, passPhrase );
        
        byte[][] localKyeIDs = pkcs12.getLocalKeyIDs();

        //pro kazdej nalezenej private key, hledej jeho certifikaty. 
        for (int i = 0; i < localKyeIDs.length; i++) {
            X509Certificate cert = pkcs12.getCertificate( localKyeIDs[i] );
            String friendlyName = pkcs12.getFriendlyName(localKyeIDs[i]);
            CertInfo certInfo = getCertInfo(cert);
            certInfoArr.add( certInfo );
            certInfo.isSelfSignedNotUserValid = false;
            certInfo.bUserCertificate = true;
            certInfo.privateKeyFriendlyName = friendlyName;
            
            
            if( bLoadAll_OrEndCert ) {            
                // Reused for every key, so it must be cleared. Index 0 is the key's own
                // certificate.
                parentCertInfoArr.clear();
                parentCertInfoArr.add(certInfo); //certifikat uzivatele (volany metodou) je vzdycky na nultem miste v arraylistu.
                List chain = null;

                try {
                    chain = REPKeyStore.createCertificateChain(cert);    //vyhledat si cestu k rootu
                } catch (CryptoIIException e) {
                    //cesta k rootu nebyla nalezena
                    chain = new ArrayList();
                    // With only the original certificate, the loop below adds no parents.
                    chain.add(cert); //pridej aspon puvodni certifikat
                }
                
                // For a chain [user, CA, root], the user gets [CA, root], CA gets [root] and root
                // gets nothing.
                for( int ii = 1; ii < chain.size(); ii++ ) {  //uzivatelskej certifikat je na nultem miste, hleda parents
                    // Reassigns certInfo, which was already stored in certInfoArr above.
                    certInfo = getCertInfo( (X509Certificate)chain.get(ii) );     
                    parentCertInfoArr.add( certInfo );
                    
                    // Every earlier entry, but not the one just added, receives the new parent.
                    for( int iii=0; iii< parentCertInfoArr.size()-1; iii++ ) {
                        CertInfo ci = (CertInfo)parentCertInfoArr.get(iii); 
                        ci.getParentCertsFromChainArr().add(certInfo);        
                    }
                }
                
            }

        }

        return certInfoArr;
    }
    
    
    
    /**
	 * Warns the user when a certification expires soon.<p>
	 * Certification validity info: <p>
	 * 0 - Certifications ID<p>
	 * 1 - Days left till certification expires<p>
	 * crtType selects the warning messages.
	 */
	public static void checkCertSoonToExprire(Component frm, long[] certValidityInfo, String crtType) {

        // The test is strict: 13 days left warns, 14 does not. Negative values (already expired)
        // also warn.
        final long expireLimit = 14;             //warn about certification if it expires in this period (number of days left)
		// certValidityInfo must hold at least two entries.
		final long certID = certValidityInfo[0];
        final long daysLeft = certValidityInfo[1];

        REPClient.getInstance();
        //Certificate was not warned yet about its expiration.
        if( certsToExpireWarned.contains(new Long(certID)) ) {
			return;
		}

        // crtType selects the resource keys MSG_CRTMANAG_WARN_<TYPE> and
        // MSG_CRTMANAG_WARN_<TYPE>2.
        String crtTypeUC = crtType.toUpperCase();

		//main check
 		if ( daysLeft < expireLimit ) {
		 	//Notification
			Object[] options = { GuiUtils.getString("BT_OK") };

			JPanel messagePanel = new JPanel(new GridLayout(2,1,0,0));
			JCheckBox dontWarnButt =
				new JCheckBox(GuiUtils.getString("TX_CRTMANAG_DONT_WARN"), false);

            //plural form of the word "days" depends on the number
            long daysLeftMod10 = daysLeft % 10;
            long daysLeftMod100 = daysLeft % 100;            
            String daysStr = null;
            if( daysLeft == 0 ) {
                daysStr = GuiUtils.getString("MSG_CRTMANAG_DAYS_0");
            }
            else if( daysLeftMod10 == 1 && daysLeftMod100 == 1 ) {                          //cislo konci jedninou, ale nema cislo 11, ktere konci na 1
                  // True for 1, 101 and 201, but not for 21 or 31, whose remainder mod 100 is not
                  // 1; those fall to DAYS_3.
                  daysStr = GuiUtils.getString("MSG_CRTMANAG_DAYS_1");
            }
            else if( daysLeftMod10 >= 2 && daysLeftMod10 <= 4  &&                    //cislo konci dvojkou az ctyrkou
                (daysLeftMod100  < 12 || daysLeftMod100 > 14)  ) {               //ale nema cislo 12-14 (proto mod100)
                // For example 2, 3, 4, 22 or 104. Values 12 to 14 and 112 to 114 go to DAYS_3.
                daysStr = GuiUtils.getString("MSG_CRTMANAG_DAYS_2");
            }
            else {
                // Also reached for negative counts, since Java's % keeps the sign (-1 % 10 is -1).
                daysStr = GuiUtils.getString("MSG_CRTMANAG_DAYS_3");
            }
              

          //if there is no component available, warn user on standart error stream
			if( frm == null ) {
				  // Tags are stripped for the console. No checkbox is offered here, so the
				  // certificate keeps being reported on every call.
				  System.err.println( ( GuiUtils.getString("MSG_CRTMANAG_WARN_"+crtTypeUC) +
					     certID +
					     GuiUtils.getString("MSG_CRTMANAG_ENDS_IN") +
					     ( (daysLeft != 0 ? (String.valueOf(daysLeft)+" ") : "") + daysStr ) +
					     GuiUtils.getString("MSG_CRTMANAG_WARN_"+crtTypeUC+"2")
				  ).replaceAll("<[^>]*>", "") ); //remove HTML struct
				  return;
	         }


			messagePanel.add( new JLabel("<html>"+GuiUtils.getString("MSG_CRTMANAG_WARN_"+crtTypeUC)+
			                             certID +
			                             GuiUtils.getString("MSG_CRTMANAG_ENDS_IN") +
			                             ( (daysLeft != 0 ? (String.valueOf(daysLeft)+" ") : "") + daysStr ) +
					                 	 GuiUtils.getString("MSG_CRTMANAG_WARN_"+crtTypeUC+"2") +"</html>") );
			messagePanel.add( dontWarnButt );

			// The dialog is modal, so the checkbox state is read only after the user closes it.
			JOptionPane.showOptionDialog (frm, messagePanel,
			                             GuiUtils.getString("WT_NOTICE"),
			                             JOptionPane.YES_NO_OPTION,
			                             JOptionPane.INFORMATION_MESSAGE, null,
			                             options, options[0]);

			if(dontWarnButt.isSelected()) {
				certsToExpireWarned.add(new Long(certID));
			}


		} //given message

	}




    /**
     * Method for displaying alerts when certification expires soon.
     */
    public static void checkCertSoonToExprire(Component frm, X509Certificate cert, String crtType) {

        final int expireLimit = 14;             //warn if cert expires in 14 or less days .
        // The serial number acts as the ID, stored as BigInteger in the shared list.
        final BigInteger certID = cert.getSerialNumber();
        final Date expired = cert.getNotAfter();

        REPClient.getInstance();
        //Certificate was not warned yet about its expiration.
        if( certsToExpireWarned.contains(certID) ) {
            return;
        }

        String crtTypeUC = crtType.toUpperCase();

        //main check
        Calendar fourteenDaysFromNow = new GregorianCalendar();
        // Compares exact instants: warns when expiry falls within the next 14 days or is already
        // past.
        fourteenDaysFromNow.add(Calendar.DAY_OF_MONTH, 14);
        if ( fourteenDaysFromNow.getTime().after( expired ) ) {
            //Notification
            Object[] options = { GuiUtils.getString("BT_OK") };

            JPanel messagePanel = new JPanel(new GridLayout(2,1,0,0));
            JCheckBox dontWarnButt = new JCheckBox(GuiUtils.getString("TX_CRTMANAG_DONT_WARN"), false);

            // daysStr carries the expiry date as day.month.year without leading zeros, not a day
            // count.
            SimpleDateFormat df = new SimpleDateFormat("d.M.yyyy");

          //if there is no component available, warn user on standart error stream
            String daysStr = df.format(expired);
             if( frm == null ) {
                  System.err.println( ( GuiUtils.getString("MSG_CRTMANAG_WARN_"+crtTypeUC) +
                         certID +
                         GuiUtils.getString("MSG_CRTMANAG_ENDS_IN") +
                         daysStr +
                         GuiUtils.getString("MSG_CRTMANAG_WARN_"+crtTypeUC+"2")
                 ).replaceAll("<[^>]*>", "") ); //remove HTML struct
                 return;
             }

            messagePanel.add( new JLabel("<html>"+GuiUtils.getString("MSG_CRTMANAG_WARN_"+crtTypeUC)+
                    certID +
                    GuiUtils.getString("MSG_CRTMANAG_ENDS_IN") +
                    daysStr +
                 GuiUtils.getString("MSG_CRTMANAG_WARN_"+crtTypeUC+"2")+"</html>") );
            messagePanel.add( dontWarnButt );

            JOptionPane.showOptionDialog (frm, messagePanel,
                                         GuiUtils.getString("WT_NOTICE"),
                                         JOptionPane.YES_NO_OPTION,
                                         JOptionPane.INFORMATION_MESSAGE, null,
                                         options, options[0]);

            if(dontWarnButt.isSelected()) {
                certsToExpireWarned.add(certID);
            }


        } //given message

    }



    /**
     * Returns the hexadecimal digit for the lower four bits of the value.
     */
    public static final char toHexa(int nibble) {
        // The mask keeps the index within 0 to 15 for any int, including sign-extended bytes; -1
        // gives 'F'.
        return "0123456789ABCDEF".charAt(nibble & 0xF);
    }



    static public String format(byte[] bytes) {
            // Null or empty input returns null, not an empty string.
            if (bytes == null || bytes.length <= 0) {
                return null;
            }

            // The capacity is only a size hint: two characters per byte plus separators.
            StringBuffer sb = new StringBuffer(bytes.length * 2 + bytes.length / 4);

            for (int i = 0; i <  bytes.length; ) {
                // The shift sign-extends negative bytes; 0xC3 (-61) >> 4 is -4, which toHexa masks
                // to 'C'.
                sb.append(toHexa(bytes[i] >> 4)).append(toHexa(bytes[i]));
                i++;
                // A space follows every second byte but never the last one; {0x1A, 0x2B, 0xC3}
                // gives "1A2B C3".
                if ((i % 2) == 0 && i <  bytes.length) {
                    sb.append(' ');
                }
            }

            return sb.toString().toUpperCase();
    }



}
