/*
 * Logs a client user in against the rp_tUsrCln table and keeps the logged-in user in one shared
 * instance that the static certificate helpers read. login looks up the row by user name and
 * password hash, then derives the decrypted key passphrase from the plain password the caller
 * supplies. The caller passes the result to setLoggedUser, which also clears that user's parcel
 * locks. The static helpers hash, Base64-encode and encrypt strings, and parse or export PKCS#12
 * bundles. parseRepBoxPCKS12 and the ClientCertif export need setLoggedUser to have run first,
 * because they take the passphrase from the logged user.
 */
package cz.i.rep.client;

import cz.i.rep.client.cryptoutils.Base64;
import cz.i.rep.client.cryptoutils.CertUtils;
import cz.i.rep.client.dbs.DBConnection;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.dbs.DBReader;
import cz.i.rep.client.dbs.DBStatement;
import cz.i.rep.client.dbs.DBStatementFactory;
import cz.i.rep.common.UsrCln;
import cz.i.rep.cryptoII.PKCS12;
import cz.i.rep.cryptoII.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Types;
import java.util.ArrayList;

/**
 * AccessManager je bezpecnostni modul REP klienta - umoznuje prihlaseni uzivatele
 * do klienta.
 */
public class AccessManager {

    /**
     * Created by the first getInstance call and reused for the rest of the JVM's life.
     */
    private static AccessManager securityManager = null;

    /**
     * Changed only through setLoggedUser and null until then; helpers that read its passphrase
     * fail with NullPointerException while it is null.
     */
    private UsrCln loggedUser = null;

    /**
     * Vraci jedinou instanci AccessManageru (singleton).
     * @return AccessManager Instance AccessManageru.
     */
    public static AccessManager getInstance() {
        // The first call creates the instance; every later call returns that same object.
        if (securityManager == null) {
            securityManager = new AccessManager();
        }
        return securityManager;
    }

    /**
     * Metoda pro prihlaseni zamestnance do klienta - nastaveni statu a kontroly.
     * @param loggedUser UsrCln Prihlasovany uzivatel.
     * @return UsrCln Overeny uzivatele v pripade, ze je zadane sprane heslo a login,
     * jinak null.
     * @throws DBException Chyba pri praci s databazi.
     */
    public UsrCln login(UsrCln loggedUser) throws DBException {

        // A missing credential is reported as DBException, while a wrong one leads to a null
        // return.
        if ((loggedUser.userName == null) ||
              (loggedUser.passwordHash == null)) {
            throw new DBException("No user name or password set.");
        } else {

            DBConnection conn = new DBConnection();
            DBStatement sm = DBStatementFactory.makeInstance();
            UsrCln aUsrCln = null;
            try {
                conn.grantConnection();
                sm.setType(DBStatement.SELECT);
                sm.addTable("rp_tUsrCln");
                // Columns are read back by position, so the order of these addColumn calls fixes
                // the indexes 0 to 9 used below; inserting a column shifts every later getter
                // index.
                sm.addColumn("usercln_id");
                sm.addColumn("fullName");
                sm.addColumn("userName");
                sm.addColumn("passwordHash");
                sm.addColumn("certificates");
                sm.addColumn("usrRole");
                sm.addColumn("isValid");
                sm.addColumn("rpbxKeysPassp");
                sm.addColumn("defaultCertifID");
                sm.addColumn("certifStrategy");

                // WHERE klauzule
                sm.setWhere("passwordHash = ? AND userName = ? AND isValid=1");
                // Bind values must follow the placeholder order: hash first, then user name.
                // Because the filter also requires isValid=1, a disabled account returns null just
                // like a wrong password.
                sm.addPreparedValue(loggedUser.passwordHash, Types.CHAR);
                sm.addPreparedValue(loggedUser.userName, Types.CHAR);

                sm.executeQuery(conn);
                DBReader reader = sm.getReader();
                // Only the first matching row is read; with no match aUsrCln stays null and null
                // is returned.
                if (reader.nextRow()) {
                    aUsrCln = new UsrCln();
                    aUsrCln.id = new Integer(reader.getInt(0));
                    aUsrCln.fullName = reader.getString(1);
                    aUsrCln.userName = reader.getString(2);
                    aUsrCln.passwordHash = reader.getString(3);
                    aUsrCln.certificates = reader.getBLOBBytes(4);
                    aUsrCln.usrRole = reader.getString(5);
                    aUsrCln.isValid = reader.getInt(6) != 0;
                    aUsrCln.encryptedPassphrase = reader.getString(7);
                    aUsrCln.defaultCertifID = reader.getString(8);
                    aUsrCln.certifStrategy = reader.getString(9);

                    // + naplnit desifrovane pro certifikacni heslo a heslo certifikaotu
                    aUsrCln.decryptedPassword = loggedUser.decryptedPassword;
                    // The table holds only the hash and the encrypted passphrase, so the caller's
                    // plain password is copied over and used to decrypt rpbxKeysPassp. Any
                    // exception from that step is wrapped by the catch below.
                    aUsrCln.decryptedPassphrase = getDecryptedPassPhrase(
                          aUsrCln.decryptedPassword, aUsrCln.encryptedPassphrase);
                }
            } catch (Exception e) {
                // Every failure, decryption included, reaches the caller as DBException.
                throw new DBException(e);
            } finally {
                // Errors while closing are swallowed so they never replace the returned user or an
                // exception already on its way out.
                try {
                    if (sm != null) {
                        sm.close();
                    }
                    conn.releaseConnection();
                } catch (Exception ex) {
                }
            }
            return aUsrCln;
        }
    }

    /**
     * Metoda vraci prihlaseneho uzivatele.
     * @return UsrCln Prihlaseny uzivatel.
     */
    public UsrCln getLoggedUser() {
        if (loggedUser == null) {
            return null;
        } else {
            return loggedUser;
        }
    }

    /**
     * Metoda nastavuje prihlaseneho uzivatele do klienta. Dale pak pri nastaveni
     * prihlaseneho uzivatele odebere v databazi dane z neplatnych zamku.
     * @param loggedUser UsrCln Prihlaseny uzivatel.
     * @throws DBException Chyba pri zapisu do databaze.
     */
    public void setLoggedUser(UsrCln loggedUser) throws DBException {
        // The field is stored before removeOldLocks runs because that method reads
        // this.loggedUser.id. Null logs out without touching the database, and a user without an
        // id is stored but no locks are cleared.
        this.loggedUser = loggedUser;
        if (loggedUser != null && loggedUser.id != null) {
            removeOldLocks();
        }
    }

    //
    // Bezpecnost pro strong casi
    //

    /**
     * Vygeneruje SHA1 hash zadaneho Stringu a jeho vysledek zakoduje pomoci Base64.
     * Slouzi pro simualci one way funkce.
     * @param passw String String, ktery chcem pomoci SHA1 zasifrovat.
     * @return String Vysledek SHA1 zasifrovany pomoci Base64.
     * @throws Exception Chyba pri prevadeni na bajty nebo pri vytvareni hashe SHA1.
     */
    public static final String getHashBase64Encoded(String passw) throws Exception {
        // The UTF-8 bytes are hashed, so the same text gives the same 20-byte SHA1 digest whatever
        // the platform encoding is.
        MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        sha1.update(passw.getBytes("UTF-8"));
        return Base64.encode(sha1.digest());
    }

    public static final byte[] getUTF8Bytes(String text) throws Exception {
        return text.getBytes("UTF-8");
    }

    public static final String getBase64Bytes(String text) throws Exception {
        // ISO-8859-1 maps each char from U+0000 to U+00FF to one byte of the same value, so a
        // 3-char string gives 3 bytes. Chars outside that range become the charset's replacement
        // byte.
        byte[] bytes = text.getBytes("8859_1");
        return Base64.encode(bytes);
    }

    /**
     * Vygeneruje SHA1 zadaneho souboru a jeho vysledek zakoduje pomoci Base64.
     * Slouzi pro simualci one way funkce.
     * @param aFile aFile File Soubor, ktery chcem pomoci SHA1 zasifrovat.
     * @return String Vysledek SHA1 zasifrovany pomoci Base64.
     * @throws Exception Chyba pri vytvareni hashe SHA1 nebo pri cteni souboru.
     */
    public static final String getHashBase64Encoded(File aFile) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        BufferedInputStream fIS = new BufferedInputStream(new FileInputStream(aFile));
        DigestInputStream dIS = new DigestInputStream(fIS, sha1);
        int x;

        // DigestInputStream feeds every byte it reads into sha1, so this empty loop only drains
        // the file to its end. An empty file yields the digest of zero bytes.
        while ((x = dIS.read()) != -1) {
        }
        dIS.close();
        return Base64.encode(sha1.digest());
    }

    public static final String getRandomPassPhrase() throws Exception {
        // Produces 20 random bytes, Base64-encoded so the passphrase can be stored and passed
        // around as text.
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        byte[] randomPassPhrase = new byte[20];
        random.nextBytes(randomPassPhrase);
        return Base64.encode(randomPassPhrase);
    }

    public static final String getEncryptedPassPhrase(String password, String decryptedPassphrase) throws Exception {
        // Inverse of getDecryptedPassPhrase: the passphrase is encrypted with the password and
        // then Base64-encoded, giving text of the same form that login decodes from rpbxKeysPassp.
        return Base64.encode(Util.encryptPassword(decryptedPassphrase, password));
    }

    public static final String getDecryptedPassPhrase(String password, String encryptedPassphrase) throws Exception {
        // Base64-decodes the stored text, then decrypts it with the user's plain password; login
        // relies on this.
        return Util.decryptPassword(Base64.decode(encryptedPassphrase), password);
    }

    /**
     * Metoda rozkoduje zadany Base64 retezec na bajty.
     * @param strBase64Encoded Base64 zakodovany retezec.
     * @return Rozkodovane bajty.
     * @throws Exception Chyba pri dekodovani.
     */
    public static final byte[] getBase64Decoded(String strBase64Encoded) throws Exception {
        return Base64.decode(strBase64Encoded);
    }

    /**
     * Parsuje ulozeny PCKS#12 certifikat v bytove posloupnoti
     * pro zadaneho uzivatele (pro soukromy klic + hierarchie ceriufkatu) a vraci
     * jeho strukturu (interni certifikatovou strukturu).
     * @param usrCln Zaznam usrCln daneho prihlaseneho uzivatele.
     * @param bLoadAll_OrEndCert Nacist vsechny certifikaty nebo jen 1 - konec. certifikat
     * @return Pole polozek CertInfo obsahujici jednotlive soukromy klice s certifikaty.
     * @throws Exception Pokud nastala chyba pri ParsovaniPCKS12 certifikatu.
     */
    public static final ArrayList parseUserPCKS12(UsrCln usrCln, boolean bLoadAll_OrEndCert) throws Exception {
        ArrayList certInfoArr = null;
        // The user's own bundle is opened with the plain login password, not with
        // decryptedPassphrase.
        String passPhrase = usrCln.decryptedPassword;

        CertUtils certUtils = new CertUtils();
        certInfoArr = certUtils.getCertInfoFromPKCS12(usrCln.certificates, passPhrase, bLoadAll_OrEndCert);
        return certInfoArr;
    }

    /**
     * Parsuje ulozeny PCKS#12 certifikat objektu ClientCertif
     * (soukromy klic + hierarchie ceriufkatu) pomoci passphrase prihlaseneho uzivatele a vraci
     * jeho strukturu (interni certifikatovou strukturu).
     * @param clientCertif Zaznam certifikatu klienta.
     * @param bLoadAll_OrEndCert Nacist vsechny certifikaty nebo jen 1 - konec. certifikat
     * @return Pole polozek CertInfo obsahujici jednotlive soukromy klice s certifikaty.
     * @throws Exception Pokud nastala chyba pri ParsovaniPCKS12 certifikatu.
     */
    public static final ArrayList parseRepBoxPCKS12(ClientCertif clientCertif, boolean bLoadAll_OrEndCert) throws Exception {
        ArrayList certInfoArr = null;
        // A logged user is required here, since a null from getLoggedUser() throws
        // NullPointerException. Bundles from ClientCertif are opened with the decrypted
        // passphrase.
        String passPhrase = getInstance().getLoggedUser().decryptedPassphrase;

        CertUtils certUtils = new CertUtils();
        certInfoArr = certUtils.getCertInfoFromPKCS12(clientCertif.body, passPhrase, bLoadAll_OrEndCert);
        return certInfoArr;
    }

    /**
     * Smaze dany soubor; pokud jeste existuje, smaze se pri ukonceni JVM.
     * @param aFile File
     */
    private static final void deleteFile(File aFile) {
        if (aFile == null) {
            return;
        }
        // File.delete can fail, for example while the file is still open; the file is then
        // scheduled for removal at JVM exit instead.
        aFile.delete();
        if (aFile.exists()) {
            aFile.deleteOnExit();
        }
    }

    public static void saveCertBytes(byte[] certBytes, File outputFile) throws Exception {
        // Null bytes write nothing and leave any existing outputFile untouched; otherwise the file
        // is created or overwritten.
        if (certBytes == null) {
            return;
        }
        FileOutputStream fos = new FileOutputStream(outputFile);
        fos.write(certBytes);
        fos.close();
    }

    /**
     * Z PCKS#12 certifikatu objektu ClientCertif exportuje certifikat
     * se zadanym seriovym cislem do souboru na disku.
     * @param clientCertif Zaznam certifikatu klienta.
     * @param certSerialNumber Seriove cislo exportovaneho certifikatu.
     * @param exportOutputFile Cilovy soubor.
     * @throws Exception Pokud nastala chyba pri ParsovaniPCKS12 certifikatu.
     */
    public static final void saveCertFromPCKS12ToFile(ClientCertif clientCertif, BigInteger certSerialNumber, File exportOutputFile) throws Exception {
        // Same passphrase rule as parseRepBoxPCKS12, so the logged user must already be set.
        String passPhrase = getInstance().getLoggedUser().decryptedPassphrase;
        PKCS12.exportCertToFile(clientCertif.body, passPhrase, certSerialNumber, exportOutputFile.getAbsolutePath());
    }

    /**
     * Z PCKS#12 certifikatu objektu UsrCln exportuje certifikat
     * se zadanym seriovym cislem do souboru na disku.
     * @param anUsrCln Zaznam usrCln daneho prihlaseneho uzivatele.
     * @param certSerialNumber Seriove cislo exportovaneho certifikatu.
     * @param exportOutputFile Cilovy soubor.
     * @throws Exception Pokud nastala chyba pri ParsovaniPCKS12 certifikatu.
     */
    public static final void saveCertFromPCKS12ToFile(UsrCln anUsrCln, BigInteger certSerialNumber, File exportOutputFile) throws Exception {
        // A user's own bundle uses the plain password, matching parseUserPCKS12.
        String passPhrase = anUsrCln.decryptedPassword;
        PKCS12.exportCertToFile(anUsrCln.certificates, passPhrase, certSerialNumber, exportOutputFile.getAbsolutePath());
    }

    /**
     * Resets the logged user's locks in one transaction. Active rp_tParcelLock rows (status 1) get
     * status 0, and all of the user's rp_tParcelDataLock rows are deleted. Both changes commit
     * together, and on DBException abort undoes both before the error is rethrown.
     */
    private void removeOldLocks() throws DBException {
        // zrusi neplatne zamky
        DBConnection conn = new DBConnection();
        DBStatement sm = DBStatementFactory.makeInstance();

        try {
            conn.grantConnection();

            // deaktivuje aktivni zamky prihlaseneho uzivatele (rp_tParcelLock)
            sm.setType(DBStatement.UPDATE);
            sm.addTable("rp_tParcelLock");
            sm.addColumn("status", "?");
            sm.addPreparedValue(new Integer(0), Types.INTEGER);
            sm.setWhere("usercln_id=" + loggedUser.id + " AND status=" + 1);
            sm.executeUpdate(conn);
            // The statement is closed and reused for the DELETE, so both changes run on the same
            // connection and transaction.
            sm.close();

            // smaze vsechny zaznamy lockovani prihlaseneho uzivatele - zaznam rp_tParcelDataLock
            sm.setType(DBStatement.DELETE);
            sm.addTable("rp_tParcelDataLock");
            sm.setWhere("usercln_id=" + loggedUser.id);
            sm.executeUpdate(conn);
            conn.commit();
        } catch (DBException ex) {
            try {
                conn.abort();
            } catch (DBException exx) {
            }
            throw new DBException(ex);
        } finally {
            try {
                if (sm != null) {
                    sm.close();
                }
                conn.releaseConnection();
            } catch (Exception excx) {
            }
        }
    }
}
