/*
 * Works against a test database through UsrDirCln and AccessManager. A first privileged user and a
 * regular user are stored, logged in through a helper that fills what the login dialog would,
 * listed, updated and deleted. Login must return the stored user only for the right password and a
 * valid user, and null otherwise. The passphrase opened at login must match the one the first user
 * was created with.
 */
package cz.i.rep.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import cz.i.rep.client.AccessManager;
import cz.i.rep.client.dbs.TestDB;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Users: the first privileged user as the install wizard stores it, login with its password,
 * and the user manager's add, list, update and delete.
 */
public class UsrDirClnTest {

	@BeforeClass
	public static void database() throws Exception {
		TestDB.setUp(UsrDirClnTest.class);
	}

	/** The user the login dialog's name and password stand for. */
	private static UsrCln login(String userName, String password) throws Exception {
		// The helper fills the Base64 password hash and also the clear password as
		// decryptedPassword.
		UsrCln typed = new UsrCln();
		typed.userName = userName;
		typed.passwordHash = AccessManager.getHashBase64Encoded(password);
		typed.decryptedPassword = password;
		// Returns the stored user, or null when the password or the user's validity does not
		// match.
		return AccessManager.getInstance().login(typed);
	}

	/**
	 * Linear search of listUsers by id; null once the user is gone.
	 */
	private static UsrCln listed(int id) throws Exception {
		ArrayList users = UsrDirCln.getInstance().listUsers();
		for (int i = 0; i < users.size(); i++)
			if (((UsrCln)users.get(i)).id.intValue() == id)
				return (UsrCln)users.get(i);
		return null;
	}

	@Test
	public void firstUserLogsInWithItsPasswordOnly() throws Exception {
		// The created user carries its decryptedPassphrase, which the login below must reproduce.
		UsrCln admin = UsrDirCln.getInstance().createFirstPrivilegedUser("Ji\u0159\u00ed \u010cern\u00fd", "jiri", "tajn\u00e9 heslo");
		UsrDirCln.getInstance().addUser(admin);

		UsrCln logged = login("jiri", "tajn\u00e9 heslo");
		assertEquals(admin.id, logged.id);
		assertEquals("Ji\u0159\u00ed \u010cern\u00fd", logged.fullName);
		assertEquals(UsrCln.ROLE_PRIVILEGED, logged.usrRole);
		// the REP box passphrase opens with the password
		assertEquals(admin.decryptedPassphrase, logged.decryptedPassphrase);
		// A wrong password gives null, not an exception.
		assertNull(login("jiri", "jin\u00e9 heslo"));
	}

	@Test
	public void usersAreAddedListedUpdatedAndDeleted() throws Exception {
		UsrCln clerk = new UsrCln();
		clerk.fullName = "Eva Mal\u00e1";
		clerk.userName = "eva";
		clerk.passwordHash = AccessManager.getHashBase64Encoded("eva1");
		// A random passphrase encrypted with the password "eva1", so a login with that password
		// can open it.
		clerk.encryptedPassphrase = AccessManager.getEncryptedPassPhrase("eva1", AccessManager.getRandomPassPhrase());
		// Arbitrary bytes; storage must give them back unchanged.
		clerk.certificates = new byte[] {48, 1, 2};
		UsrDirCln.getInstance().addUser(clerk);
		UsrCln stored = listed(clerk.id.intValue());
		assertEquals("eva", stored.userName);
		// Role and certificate strategy were never set here, yet the stored user has ROLE_USER and
		// CERT_STATEGY_DATE.
		assertEquals(UsrCln.ROLE_USER, stored.usrRole);
		assertEquals(UsrCln.CERT_STATEGY_DATE, stored.certifStrategy);
		assertArrayEquals(clerk.certificates, stored.certificates);
		assertEquals(clerk.id, login("eva", "eva1").id);

		stored.fullName = "Eva Velk\u00e1";
		stored.defaultCertifID = "12345";
		stored.isValid = false;
		// updateUser writes the changed name, certificate id and validity flag, which are read
		// back through listUsers.
		UsrDirCln.getInstance().updateUser(stored);
		UsrCln updated = listed(clerk.id.intValue());
		assertEquals("Eva Velk\u00e1", updated.fullName);
		assertEquals("12345", updated.defaultCertifID);
		assertFalse(updated.isValid);
		// a user made invalid cannot log in
		assertNull(login("eva", "eva1"));

		// The listed object is passed to deleteUser; afterwards its id is no longer listed.
		UsrDirCln.getInstance().deleteUser(updated);
		assertNull(listed(clerk.id.intValue()));
	}
}
