/*
 * A certificate record that holds a raw certificate body and its type; saveCertificates writes the
 * body to a file through CrtManager.
 */
package cz.i.rep.client;

import java.io.File;

public class ClientCertif {
    /**
     * Integer codes for the two kinds, next to the letter codes used for the type field.
     */
    public static final int CERTIF_AUTH = 1;
    public static final int CERTIF_ENCRYPT = 2;
    public final static String TYPE_AUTH = "A";
    public final static String TYPE_ENCRYPT = "E";

    public Integer id;
    public byte[] body;
    public String type;
    public String defaultCertifID = null;
    
    public ClientCertif() {
	
	}

    // DB-Verze type je definovana faktorem (A)certifikacni/(E)sifrovaci certifikat,
    // zatimco v klientovi je to definovano cislem CERTIF_AUTH/CERTIF_ENCRYPT
    public ClientCertif(String type) {
    	// The letter is stored unchanged; nothing here maps it to CERTIF_AUTH or CERTIF_ENCRYPT.
    	this.type = type;
    }

    ////////////////////////////////////////////////////////////////////////////// public methods

    public void saveCertificates(File certifFile) throws Exception {
    	// body is passed as it is, even if it was never set.
    	CrtManager.saveCertificates(body, certifFile);
    }

}
