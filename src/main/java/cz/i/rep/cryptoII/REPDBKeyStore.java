/*
 * Installs a JVM-wide TLS setup. A fixed key manager always offers the one client key found by
 * friendly name in a PKCS#12 store, and a trust store built in memory from REPKeyStore's
 * self-signed roots decides which servers are accepted. The resulting SSLContext becomes both the
 * default context and the default HTTPS socket factory, so it applies to every connection opened
 * afterwards in this JVM.
 */
package cz.i.rep.cryptoII;

import iaik.pkcs.pkcs12.KeyBag;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

/**
 * TLS set-up for the connection to the REP centre: the REP box auth key is the client key and
 * the trusted roots of REPKeyStore are the only trusted servers' roots.
 */
public class REPDBKeyStore {

    /**
     * Makes the key with that alias (friendly name) of the PKCS#12 store the TLS client key of
     * every later HTTPS connection. Must run before the first HTTPS call.
     */
    public static void setKeystore(byte[] p12, String password, String alias) throws Exception {
        PKCS12 store = new PKCS12(p12, password);
        KeyBag key = store.findKeyBagByFriendlyName(alias);
        if (key == null) {
            throw new CryptoIIException("No key " + alias + " in the store.");
        }
        // Alias, key and chain are captured once here; later changes to the store bytes do not
        // reach the installed key manager.
        final String keyAlias = alias;
        final PrivateKey privateKey = key.getPrivateKey();
        final X509Certificate[] chain = store.getCertificateChain(store.getCertificate(key.getLocalKeyID()));

        KeyManager keyManager = new X509KeyManager() {
            // The same alias is offered whatever key type or issuers the server asks for, so the
            // server alone decides whether it accepts this key.
            public String[] getClientAliases(String keyType, Principal[] issuers) {
                return new String[] { keyAlias };
            }

            public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
                return keyAlias;
            }

            // Returning no server aliases means this key manager can only act on the client side.
            public String[] getServerAliases(String keyType, Principal[] issuers) {
                return null;
            }

            public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
                return null;
            }

            // The alias argument is ignored; the one chain and key are returned for any alias.
            public X509Certificate[] getCertificateChain(String alias) {
                return chain;
            }

            public PrivateKey getPrivateKey(String alias) {
                return privateKey;
            }
        };

        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null makes an empty key store; without it setCertificateEntry throws
        // because the store is not initialized.
        trusted.load(null, null);
        List roots = REPKeyStore.getTrustedRoots();
        for (int i = 0; i < roots.size(); i++) {
            // The aliases root0, root1 and so on only need to be distinct within this in-memory
            // store.
            trusted.setCertificateEntry("root" + i, (X509Certificate)roots.get(i));
        }
        TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustFactory.init(trusted);

        SSLContext context = SSLContext.getInstance("TLS");
        context.init(new KeyManager[] { keyManager }, trustFactory.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }
}
