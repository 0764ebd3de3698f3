/*
 * Stores certificate containers in the rp_tClientCertif table, and builds certificate requests and
 * PKCS12 stores for a representation box and for users. Each database method takes a connection
 * and runs one statement from DBStatementFactory. On failure it calls abort and rethrows as
 * DBException, and in finally it closes the statement and releases the connection. The request and
 * PKCS12 helpers are static. They build a distinguished name or pass container bytes to PKCS12
 * under the owner's passphrase, write request or export files, and put the returned bytes back
 * into the ClientCertif body or the UsrCln certificates field. None of these helpers writes to the
 * database, so storing the result is left to the caller.
 */
package cz.i.rep.client;

import cz.i.rep.client.cryptoutils.CertInfo;
import cz.i.rep.client.cryptoutils.CertUtils;
import cz.i.rep.client.dbs.DBConnection;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.dbs.DBReader;
import cz.i.rep.client.dbs.DBStatement;
import cz.i.rep.client.dbs.DBStatementFactory;
import cz.i.rep.client.gui.GuiUtils;
import cz.i.rep.client.gui.ProgressDoneIF;
import cz.i.rep.common.UsrCln;
import cz.i.rep.cryptoII.PKCS12;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CrtManager {
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	static CrtManager crtManager = null;

	/**
	 * getClientCertif maps policy 1 to type 'A' and policy 2 to type 'E'. The user export path
	 * passes policy 3.
	 */
	public final static int POLICY_AUTH = 1;

	public final static int POLICY_ENCRYPT = 2;

	public final static int POLICY_SIGN = 3;

	/**
	 * Key lengths in bits, offered as strings. getCertKeyLengths returns a fixed-size list view
	 * backed by this array.
	 */
	private final static String[] keyLengths = { "1024", "2048" };

	public static List getCertKeyLengths() {
		return java.util.Arrays.asList(CrtManager.keyLengths);
	}

	/**
	 * Add a client certificate to database
	 * 
	 * @param aClientCertif
	 *            Certificate to add
	 */
	public void addClientCertif(ClientCertif aClientCertif) throws DBException {
		// Replaces the stored certificate of the same type. The delete and the optional insert are
		// committed together, and only after both succeed.
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();

		try {
			conn.grantConnection();
			conn.beginWork();

			// Delete previous certificate of this type
			sm.setType(DBStatement.DELETE);

			sm.addTable("rp_tClientCertif");

			// Single quotes in the type are doubled so the value stays inside the SQL string
			// literal.
			sm.setWhere("type LIKE '".concat(aClientCertif.type.replace("'", "''")).concat("'"));

			sm.executeUpdate(conn);

			// A null body turns the call into a plain delete of that type, which is still
			// committed.
			if (aClientCertif.body != null) {
				// The same statement object is closed and then reconfigured for the insert.
				sm.close();
				sm.setType(DBStatement.INSERT);

				sm.addTable("rp_tClientCertif");

				// With a sequence, the key column is bound explicitly using an ID drawn before the
				// insert. Without one, the ID is read back after executeUpdate.
				if (sm.bUseSequence()) {
					sm.addColumn("certificate_id", "?");
				}

				sm.addColumn("body", "?");

				sm.addColumn("type", "?");

				sm.addColumn("defaultCertifID", "?");

				if (sm.bUseSequence()) {
					aClientCertif.id = (Integer) sm.getNewID();
				}

				if (sm.bUseSequence()) {
					// Prepared values are added in column order: id (only with a sequence), body,
					// type, defaultCertifID.
					sm.addPreparedValue(aClientCertif.id, Types.INTEGER);
				}

				sm.addPreparedValue(new ByteArrayInputStream(aClientCertif.body), Types.LONGVARBINARY);

				sm.addPreparedValue(aClientCertif.type, Types.CHAR);
				sm.addPreparedValue(aClientCertif.defaultCertifID, Types.CHAR);

				sm.executeUpdate(conn);

				if (!sm.bUseSequence()) {
					aClientCertif.id = (Integer) sm.getNewID();
				}
			}
			conn.commit();

		} catch (Exception e) {
			try {
				// Any failure of abort is swallowed, so the exception that gets wrapped is the
				// original one.
				conn.abort();
			} catch (Exception ex) {
				// dont care if it is possible to abort or not;
			}
			throw new DBException(e);
		} finally {
			try {
				if (sm != null) {
					// Cleanup errors are ignored so they cannot replace the result or the
					// exception already thrown.
					sm.close();
				}
				conn.releaseConnection();
			} catch (Exception exx) {
				// dont care on it;
			}
		}
	}

	/**
	 * Deletes every row whose type matches this certificate's type and commits. No other field of
	 * the object is used.
	 */
	public void deleteClientCertif(ClientCertif aClientCertif) throws DBException {
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();

		try {
			conn.grantConnection();
			conn.beginWork();

			sm.setType(DBStatement.DELETE);

			sm.addTable("rp_tClientCertif");

			sm.setWhere("type LIKE '".concat(aClientCertif.type.replace("'", "''")).concat("'"));

			sm.executeUpdate(conn);

			conn.commit();

		} catch (Exception e) {
			try {
				conn.abort();
			} catch (Exception ex) {
				// dont care if it is possible to abort or not;
			}
			throw new DBException(e);
		} finally {
			try {
				if (sm != null) {
					sm.close();
				}
				conn.releaseConnection();
			} catch (Exception exx) {
				// dont care on it;
			}
		}

	}

	/**
	 * Writes the stored type 'E' container to the file. If no such row exists, getClientCertif
	 * returns null and this call fails with a NullPointerException.
	 */
	public void saveClientCertif_Encrypt(File certifFile) throws Exception {
		ClientCertif aClientCertif = this.getClientCertif(CrtManager.POLICY_ENCRYPT);

		aClientCertif.saveCertificates(certifFile);
	}

	public void saveClientCertif_Decrypt(File certifFile) throws Exception {
		ClientCertif aClientCertif = this.getClientCertif(CrtManager.POLICY_ENCRYPT);

		aClientCertif.saveCertificates(certifFile);
	}

	/**
	 * Writes the stored type 'A' container to the file.
	 */
	public void saveClientCertif_Auth(File certifFile) throws Exception {
		ClientCertif aClientCertif = this.getClientCertif(CrtManager.POLICY_AUTH);

		aClientCertif.saveCertificates(certifFile);
	}

	/**
	 * Gets a certificate from database.
	 * 
	 * @param certifType
	 *            Certificate type to get
	 */
	public ClientCertif getClientCertif(int certifType) throws DBException {
		// Reads without beginWork or commit, but abort is still called on failure.
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		ClientCertif aClientCertif = null;

		try {
			conn.grantConnection();

			sm.setType(DBStatement.SELECT);

			sm.addTable("rp_tClientCertif");

			sm.addColumn("certificate_id");
			sm.addColumn("body");
			sm.addColumn("type");
			sm.addColumn("defaultCertifID");

			// Only POLICY_AUTH and POLICY_ENCRYPT add a filter on the type column.
			if (certifType == CrtManager.POLICY_AUTH) {
				sm.setWhere("type = '".concat("A").concat("'"));
			} else if (certifType == CrtManager.POLICY_ENCRYPT) {
				sm.setWhere("type = '".concat("E").concat("'"));
			}

			sm.executeQuery(conn);

			DBReader reader = sm.getReader();
			// Only the first returned row is read. The method returns null when the query yields
			// no row.
			if (reader.nextRow()) {
				aClientCertif = new ClientCertif();

				// Columns are read by zero-based position, in the order they were added above.
				aClientCertif.id = new Integer(reader.getInt(0));
				aClientCertif.body = reader.getBLOBBytes(1);
				aClientCertif.type = reader.getString(2);
				aClientCertif.defaultCertifID = reader.getString(3);
			}
		} catch (Exception e) {
			try {
				conn.abort();
			} catch (Exception ex) {
				// dont care if it is possible to abort or not;
			}
			throw new DBException(e);
		} finally {
			try {
				if (sm != null) {
					sm.close();
				}
				conn.releaseConnection();
			} catch (Exception exx) {
				// dont care on it;
			}
		}
		return aClientCertif;
	}

	/**
	 * Builds two names: DN for the encryption key, and DN2 for the authentication key, whose
	 * common name ends in " SSL". For each enabled flag it creates a key in the existing
	 * container, writes a request file, and stores the formatted issueRequest result at index 0
	 * (encryption) or index 1 (authentication). A slot whose flag is off stays null. Progress
	 * reports 2, 20, 50, 70 and 100.
	 */
	public static final String[] exportCertRequests_REPBOX(UsrCln loggedCln, ClientCertif authClientCertif,
			ClientCertif encryptClientCertif, String state, String orgName, String orgIDNum, String orgIDExtNum,
			String orgUnit, String repName, String authCertFile, int authKeyLength, String encryptCertFile,
			int encryptKeyLength, ProgressDoneIF progressDoneIF, boolean bGenerateReqBoxAuth,
			boolean bGenerateReqBoxEncrypt) throws Exception {
		String[] fingerprints = new String[2];
		String msg = GuiUtils.getString("MSG_CRTMANAG_CREATINGREQ_BOX");
		progressDoneIF.progressDone(msg, 2);

		if (orgUnit == null) {
			orgUnit = "";
		}

		// A non-empty extension is wrapped in parentheses. For example, orgIDNum 12345678 with
		// extension 01 gives "[IČ 12345678(01)]" in the organization RDN.
		if ((orgIDExtNum == null) || (orgIDExtNum.equals(""))) {
			orgIDExtNum = "";
		} else {
			orgIDExtNum = "(" + orgIDExtNum + ")";
		}

		String dn = "c=" + state + " , o=" + orgName + " [I\u010c " + orgIDNum + orgIDExtNum + "] " + " ,ou="
				+ orgUnit + " ,cn=" + repName;
		String dn2 = dn + " SSL";

		Name DN = new Name();
		DN.addRDN(ObjectID.country, state);
		DN.addRDN(ObjectID.organization, orgName + " [I\u010c " + orgIDNum + orgIDExtNum + "]");
		// A null unit was turned into an empty string above, so an absent unit is left out of the
		// name.
		if ((orgUnit != null) && (!orgUnit.equals(""))) {
			DN.addRDN(ObjectID.organizationalUnit, orgUnit);
		}
		DN.addRDN(ObjectID.commonName, repName);

		Name DN2 = new Name();
		DN2.addRDN(ObjectID.country, state);
		DN2.addRDN(ObjectID.organization, orgName + " [I\u010c " + orgIDNum + orgIDExtNum + "]");
		if ((orgUnit != null) && (!orgUnit.equals(""))) {
			DN2.addRDN(ObjectID.organizationalUnit, orgUnit);
		}
		DN2.addRDN(ObjectID.commonName, repName + " SSL");

		REPClient client = REPClient.getInstance();
		final String decryptedPassphrase = loggedCln.decryptedPassphrase;
		final String friendlyName = null;

		if (bGenerateReqBoxEncrypt) {
			// Parent directories of the output files are created before any key is generated.
			new File(encryptCertFile).getParentFile().mkdirs();
		}
		if (bGenerateReqBoxAuth) {
			new File(authCertFile).getParentFile().mkdirs();
		}

		if (bGenerateReqBoxEncrypt) {
			PKCS12 pkcs12 = new PKCS12();
			byte[] certBytes = null;
			// The container bytes returned here are stored into the body only after the request
			// file is closed, so an exception while issuing leaves the body unchanged.
			certBytes = pkcs12.createKey(DN, encryptKeyLength, encryptClientCertif.body, decryptedPassphrase);
			progressDoneIF.progressDone(msg, 20);
			// issue certificate request
			//save to file
			FileOutputStream fos = null;
			try {
				// The request is streamed into the file, and the finally block closes the stream
				// even if issuing fails.
				fos = new FileOutputStream(encryptCertFile);
				fingerprints[0] = CertUtils.format(PKCS12.issueRequest(DN, certBytes, decryptedPassphrase,
						pkcs12.friendlyName, fos, null, null));
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
			progressDoneIF.progressDone(msg, 50);
			encryptClientCertif.body = certBytes;
		}

		if (bGenerateReqBoxAuth) {
			PKCS12 pkcs12 = new PKCS12();
			byte[] certBytes = null;
			// The authentication key is created under DN2, the name with the " SSL" suffix.
			certBytes = pkcs12.createKey(DN2, authKeyLength, authClientCertif.body, decryptedPassphrase);
			progressDoneIF.progressDone(msg, 70);
			//			 issue certificate request
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(authCertFile);
				fingerprints[1] = CertUtils.format(PKCS12.issueRequest(DN2, certBytes, decryptedPassphrase,
						pkcs12.friendlyName, fos, null, null));
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
			authClientCertif.body = certBytes;
		}
		progressDoneIF.progressDone(msg, 100);
		return fingerprints;

	}

	/**
	 * Builds a user name from country, organization, optional department unit, a second
	 * organizationalUnit holding the employee number, and the employee name as the common name.
	 * issueRequest also receives the function and e-mail. The key is created in the user's own
	 * container under decryptedPassword, not decryptedPassphrase as in the box path.
	 * usrCln.certificates is replaced only after the request file is closed.
	 */
	public static final String exportCertRequests_User(UsrCln usrCln, String stateUser, String orgNameUser,
			String orgIDNumUser, String orgIDExtNumUser, String orgUnitUser, String empName, String empNum,
			String empFunction, String empEmail, String userCertFile, int signKeyLength,
			ProgressDoneIF progressDoneIF) throws Exception {
		String shaFingerprint = null;
		String msg = GuiUtils.getString("MSG_CRTMANAG_CREATINGREQ_USER");
		progressDoneIF.progressDone(msg, 2);
		if (orgUnitUser == null) {
			orgUnitUser = "";
		}

		if ((orgIDExtNumUser == null) || (orgIDExtNumUser.equals(""))) {
			orgIDExtNumUser = "";
		} else {
			orgIDExtNumUser = "(" + orgIDExtNumUser + ")";
		}

		String dn = "c=" + stateUser + " , o=" + orgNameUser + " [I\u010c " + orgIDNumUser + orgIDExtNumUser + "] ";
		Name DN = new Name();
		DN.addRDN(ObjectID.country, stateUser);
		DN.addRDN(ObjectID.organization, orgNameUser + " [I\u010c " + orgIDNumUser + orgIDExtNumUser + "]");
		if ((orgUnitUser != null) && (!orgUnitUser.equals(""))) {
			dn += " ,ou=" + orgUnitUser;
			DN.addRDN(ObjectID.organizationalUnit, orgUnitUser);
		}
		dn += " ,ou=" + empNum + " ,cn=" + empName;
		// The employee number always follows the optional department unit as its own
		// organizationalUnit.
		DN.addRDN(ObjectID.organizationalUnit, empNum);
		DN.addRDN(ObjectID.commonName, empName);

		REPClient client = REPClient.getInstance();

		final String decryptedPassphrase = usrCln.decryptedPassword;
		final String friendlyName = null;

		new File(userCertFile).getParentFile().mkdirs();
		PKCS12 pkcs12 = new PKCS12();
		byte[] certBytes = null;
		certBytes = pkcs12.createKey(DN, signKeyLength, usrCln.certificates, decryptedPassphrase);
		progressDoneIF.progressDone(msg, 40);
		//		 issue certificate request
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(userCertFile);

			shaFingerprint = CertUtils.format(PKCS12.issueRequest(DN, certBytes, decryptedPassphrase,
					pkcs12.friendlyName, fos, empFunction, empEmail));
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
		progressDoneIF.progressDone(msg, 90);

		usrCln.certificates = certBytes;
		progressDoneIF.progressDone(msg, 100);
		return shaFingerprint;
	}

	public boolean verifyClientCertif(ClientCertif aClientCertif) {
		// TODO Verify a client certificate

		return false;
	}

	public void requestRenewal() {
		// TODO Request a certificate renewal
	}

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static CrtManager getInstance() {
		if (crtManager == null) {
			crtManager = new CrtManager();
		}
		return crtManager;
	}

	/**
	 * Only certFiles[0] is passed on. The user's container is processed under the decrypted
	 * password and replaced in memory. A null container throws before PKCS12 is called.
	 */
	public static void addCertificatesToPCKS12(UsrCln usrCln, String[] certFiles) throws Exception {
		if (usrCln.certificates == null) {
			throw new Exception("No user certificates in database.");
		}
		usrCln.certificates = PKCS12.addCertificatesToPCKS12(usrCln.certificates, usrCln.decryptedPassword,
				certFiles[0]);
	}

	/**
	 * Box variant of the method above. The passphrase comes from the caller.
	 */
	public static void addCertificatesToPCKS12(ClientCertif clientCertif, String[] certFiles, String passphrase)
			throws Exception {
		if (clientCertif.body == null) {
			throw new Exception("No rep box certificates in database.");
		}
		clientCertif.body = PKCS12.addCertificatesToPCKS12(clientCertif.body, passphrase, certFiles[0]);
	}

	/**
	 * Maps type 'A' to POLICY_AUTH and 'E' to POLICY_ENCRYPT, and leaves 0 for any other type. The
	 * box container is opened with the logged user's decrypted passphrase.
	 */
	public static void exportCertificatesFromPCKS12ToNewStore(ClientCertif clientCertif, String pkcs12FileTarget,
			String passphraseTarget, BigInteger certSerialNumber, boolean bExportCertChain) throws Exception {
		if (clientCertif.body == null) {
			throw new Exception("No rep box certificates in database.");
		}

		String passphrase = AccessManager.getInstance().getLoggedUser().decryptedPassphrase;

		int policy = 0;
		if (clientCertif.type.equals("A")) {
			policy = CrtManager.POLICY_AUTH;
		} else if (clientCertif.type.equals("E")) {
			policy = CrtManager.POLICY_ENCRYPT;
		}
		exportCertificatesFromPCKS12ToNewStore(clientCertif.body, passphrase, pkcs12FileTarget, passphraseTarget, policy,
				certSerialNumber, bExportCertChain);
	}

	/**
	 * User containers are opened with the user's decrypted password and exported with POLICY_SIGN.
	 */
	public static void exportCertificatesFromPCKS12ToNewStore(UsrCln usrCln, String pkcs12FileTarget,
			String passphraseTarget, BigInteger certSerialNumber, boolean bExportCertChain) throws Exception {
		if (usrCln.certificates == null) {
			throw new Exception("No user certificates in database.");
		}
		String passphrase = usrCln.decryptedPassword;

		CrtManager.exportCertificatesFromPCKS12ToNewStore(usrCln.certificates, passphrase, pkcs12FileTarget,
				passphraseTarget, CrtManager.POLICY_SIGN, certSerialNumber, bExportCertChain);
	}

	/**
	 * Any existing target file is deleted first, and the result of delete is not checked. The
	 * source bytes, serial number, target file and target passphrase then go to
	 * PKCS12.exportPKSC12ToFile.
	 */
	public static void exportCertificatesFromPCKS12ToNewStore(byte[] sourceFile, String passphraseSource,
			String pkcs12FileTarget, String passphraseTarget, int policy, BigInteger certSerialNumber,
			boolean bExportCertChain) throws Exception {
		File pkcs12FileTargetFile = new File(pkcs12FileTarget);

		if (pkcs12FileTargetFile.exists()) {
			pkcs12FileTargetFile.delete();
		}

		PKCS12.exportPKSC12ToFile(sourceFile, passphraseSource, certSerialNumber, pkcs12FileTargetFile,
				passphraseTarget);
	}

	/**
	 * The user's container is replaced by the bytes returned after importing the file, which is
	 * opened with passphraseSource.
	 */
	public static void importCertificatesFromPCKS12ToStore(UsrCln usrCln, String pkcs12FileSource,
			String passphraseSource) throws Exception {
		String passphrase = usrCln.decryptedPassword;
		usrCln.certificates = PKCS12.importPKSC12FromFile(usrCln.certificates, passphrase, new File(pkcs12FileSource),
				passphraseSource);
	}

	/**
	 * Box variant of the import. The box container is opened with the logged user's decrypted
	 * passphrase.
	 */
	public static void importCertificatesFromPCKS12ToStore(ClientCertif clientCertif, String pkcs12FileSource,
			String passphraseSource) throws Exception {
		String passphrase = AccessManager.getInstance().getLoggedUser().decryptedPassphrase;
		clientCertif.body = PKCS12.importPKSC12FromFile(clientCertif.body, passphrase, new File(pkcs12FileSource),
				passphraseSource);
	}

	/**
	 * A user without a container is left unchanged. Otherwise the container is replaced by the
	 * bytes PKCS12 returns for the new passphrase.
	 */
	public static void changePCKS12Passphrase(UsrCln aUsrCln, String passphraseOld, String passphraseNew)
			throws Exception {
		if (aUsrCln.certificates == null) {
			return;
		}

		aUsrCln.certificates = PKCS12.changePCKS12Passphrase(aUsrCln.certificates, passphraseOld, passphraseNew);

	}

	/**
	 * Returns silently when the user has no container. The user's decrypted password opens it.
	 */
	public static void removeCertificatesFromPCKS12(UsrCln aUsrCln, String friendlyName) throws Exception {
		if (aUsrCln.certificates == null) {
			return;
		}
		aUsrCln.certificates = PKCS12.removeCertificatesFromPCKS12(aUsrCln.certificates, aUsrCln.decryptedPassword,
				friendlyName);
	}

	/**
	 * Returns silently when the box has no container. The passphrase comes from the caller.
	 */
	public static void removeCertificatesFromPCKS12(ClientCertif aClientCertif, String passphrase, String friendlyName)
			throws Exception {
		if (aClientCertif.body == null) {
			return;
		}
		aClientCertif.body = PKCS12.removeCertificatesFromPCKS12(aClientCertif.body, passphrase, friendlyName);
	}

	/**
	 * Wraps the single CertInfo parsed from the DER bytes in a one-element list.
	 */
	public static ArrayList getCertificateInfoFromCertDERBytes(byte[] certBytes) throws Exception {
		ArrayList certArr = new ArrayList();
		CertInfo aCertInfo = new CertUtils().getCertInfo(certBytes);
		certArr.add(aCertInfo);
		return certArr;
	}

	/**
	 * Allows ASCII letters, digits, space and the characters @ # ! % * ( ) [ ] < > : ? . + - _.
	 * Any other character, including accented letters, gives false. For example, "Novak 1" passes
	 * and "a/b" fails on '/'. An empty string gives true.
	 */
	public final static boolean checkChars4CertReq(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char ch = chars[i];
			// Digits are checked as '1' to '9' plus a separate test for '0'.
			if (((ch < 'A') || (ch > 'Z')) && ((ch < 'a') || (ch > 'z')) && ((ch < '1') || (ch > '9'))
					&& (ch != '0') && (ch != '@') && (ch != '#') && (ch != '!') && (ch != '%') && (ch != '*')
					&& (ch != '(') && (ch != ')') && (ch != '[') && (ch != ']') && (ch != '<') && (ch != '>')
					&& (ch != ':') && (ch != '?') && (ch != ' ') && (ch != '.') && (ch != '+') && (ch != '-')
					&& (ch != '_')
			) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes the raw bytes, overwriting the file. A null body throws before the file is opened.
	 */
	public final static void saveCertificates(byte[] body, File certifFile) throws Exception {
		if (body == null) {
			throw new Exception("No certificate to save.");
		}
		FileOutputStream outputStream = new FileOutputStream(certifFile);
		outputStream.write(body);
		outputStream.close();
	}
}
