/*
 * Creates a privileged user and REP boxes with issued certificates, as the install wizard does,
 * for tests that send parcels. user() stores the user and has CrtManager write a signing-key
 * request. It passes that request to the Issuer, adds the returned certificate to the user's
 * store, saves the user and logs them in. box() writes the auth and encryption requests under the
 * user's passphrase and has both issued. It also records the box address with its encryption
 * certificate. Callers then add the returned stores to rp_tClientCertif themselves.
 */
package cz.i.rep.client;

import cz.i.rep.client.gui.ProgressDoneIF;
import cz.i.rep.common.RepAddressCln;
import cz.i.rep.common.RepDir;
import cz.i.rep.common.UsrCln;
import cz.i.rep.common.UsrDirCln;
import cz.i.rep.cryptoII.PKCS12;

import java.io.File;

/**
 * A REP box of the tests, made as the install wizard makes it: the privileged user with a
 * certificate for its signing key, the box's auth and encryption stores with certificates for
 * their keys (CrtManager, request files in rep.root/PKI/cert), the box in its own address book.
 * The certificates come from an Issuer: the test CA (TestPKI) or the CA stand-in.
 */
public class TestBox {

    /**
     * An Issuer turns a request file path into the path of a certificate file that
     * CrtManager.addCertificatesToPCKS12 can read.
     */
    public interface Issuer {
        /** Issues a certificate for the request file; returns the certificate file. */
        String issue(String requestFile) throws Exception;
    }

    /**
     * A no-op progress callback, also used by ParcelPackagerTest.
     */
    public static final ProgressDoneIF PROGRESS = new ProgressDoneIF() {
        public void progressDone(String message, int taskNum) {
        }
    };

    /** The privileged user, stored with its signing certificate, logged in. */
    public static UsrCln user(String fullName, String login, String password, Issuer issuer) throws Exception {
        UsrCln user = UsrDirCln.getInstance().createFirstPrivilegedUser(fullName, login, password);
        // The user is stored once with its keys only, and updated below once its store holds the
        // certificate.
        UsrDirCln.getInstance().addUser(user);
        // The request file name comes from the login, e.g. jan gives
        // rep.root/PKI/cert/jan_sign.req, so users with different logins do not overwrite each
        // other's requests.
        String req = new File(System.getProperty("rep.root"), "PKI/cert/" + login + "_sign.req").getPath();
        CrtManager.exportCertRequests_User(user, "CZ", "Obec", "12345678", "1", "Podatelna", fullName, "42",
                "Referent", login + "@obec.example", req, 1024, PROGRESS);
        CrtManager.addCertificatesToPCKS12(user, new String[] { issuer.issue(req) });
        UsrDirCln.getInstance().updateUser(user);
        // Logging the user in here makes it the current user for the tests that follow.
        AccessManager.getInstance().setLoggedUser(user);
        return user;
    }

    /** The box's auth and encryption stores (not yet in rp_tClientCertif); its address in the address book. */
    public static ClientCertif[] box(UsrCln user, String name, Issuer issuer) throws Exception {
        ClientCertif auth = new ClientCertif("A");
        ClientCertif encrypt = new ClientCertif("E");
        // File names come from the box name, e.g. boxa gives boxa_auth.req and boxa_encrypt.req,
        // so two boxes made in one run keep separate requests.
        String dir = System.getProperty("rep.root") + "/PKI/cert/" + name;
        CrtManager.exportCertRequests_REPBOX(user, auth, encrypt, "CZ", "Obec " + name, "12345678", "", "Podatelna",
                name, dir + "_auth.req", 1024, dir + "_encrypt.req", 1024, PROGRESS, true, true);
        // Both stores are opened with the user's decrypted passphrase, the same one the export
        // used to encrypt them.
        CrtManager.addCertificatesToPCKS12(auth, new String[] { issuer.issue(dir + "_auth.req") }, user.decryptedPassphrase);
        CrtManager.addCertificatesToPCKS12(encrypt, new String[] { issuer.issue(dir + "_encrypt.req") }, user.decryptedPassphrase);

        RepAddressCln address = new RepAddressCln();
        address.setRepName(name + "@rep.delivery.example");
        address.setDisplayedName(name);
        // The address carries the encryption store's certificate, found by strategy 2 with no
        // argument, so other boxes can encrypt parcels to this box.
        address.setCertificate(new PKCS12(encrypt.body, user.decryptedPassphrase).getByStrategy(2, null)
                .getCertificate().getEncoded());
        RepDir.getInstance().addAddress(address);
        // Index 0 is the auth store and index 1 the encryption store.
        return new ClientCertif[] { auth, encrypt };
    }
}
