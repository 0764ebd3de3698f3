/*
 * Creates the first privileged user and checks that AccessManager.getDecryptedPassPhrase recovers
 * its stored passphrase only with the password it was created with.
 */
package cz.i.rep.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cz.i.rep.common.UsrCln;
import cz.i.rep.common.UsrDirCln;

import org.junit.Test;

/**
 * The REP box passphrase that the install wizard gives the first user is stored encrypted under
 * the user's password: login decrypts it with the right password and fails with a wrong one.
 */
public class AccessManagerTest {

    @Test
    public void passphraseOpensOnlyWithTheUsersPassword() throws Exception {
        // createFirstPrivilegedUser fills in both the plain and the encrypted passphrase, so the
        // plain one serves as the expected value.
        UsrCln user = UsrDirCln.getInstance().createFirstPrivilegedUser("Jan Novak", "jan", "heslo");
        assertEquals(user.decryptedPassphrase, AccessManager.getDecryptedPassPhrase("heslo", user.encryptedPassphrase));
        // fail() throws an AssertionError, which is not an Exception, so a wrongly accepted
        // password is not swallowed by the catch below.
        try {
            AccessManager.getDecryptedPassPhrase("spatne", user.encryptedPassphrase);
            fail("wrong password accepted");
        } catch (Exception expected) {
        }
    }
}
