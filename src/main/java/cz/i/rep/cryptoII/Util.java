/*
 * Encrypts and decrypts short strings under a password: each call derives a fresh AES-256 key from
 * the password and a random salt, and the output carries salt and IV, so decryptPassword needs
 * only these bytes and the password.
 */
package cz.i.rep.cryptoII;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based encryption of short texts such as the REP box passphrase: PBKDF2 with
 * HMAC-SHA256 over a random salt gives an AES key, AES-GCM encrypts the UTF-8 text. The result
 * is salt, IV and ciphertext; GCM's tag makes a wrong password fail.
 */
public class Util {

    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 12;
    /**
     * Every key derivation runs this many PBKDF2 rounds, so each encrypt or decrypt call costs
     * noticeable time.
     */
    private static final int ITERATIONS = 100000;

    public static byte[] encryptPassword(String plaintext, String password) throws Exception {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(salt);
        random.nextBytes(iv);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // GCM needs a new IV for every encryption under a key, hence the random IV per call; the
        // 128-bit tag is appended to the ciphertext by doFinal.
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(password, salt), new GCMParameterSpec(128, iv));
        byte[] ct = cipher.doFinal(plaintext.getBytes("UTF-8"));

        // Layout: salt at bytes 0 to 15, IV at 16 to 27, then ciphertext and tag; a 10-byte text
        // gives 16 + 12 + 10 + 16 = 54 bytes.
        byte[] result = new byte[SALT_LENGTH + IV_LENGTH + ct.length];
        System.arraycopy(salt, 0, result, 0, SALT_LENGTH);
        System.arraycopy(iv, 0, result, SALT_LENGTH, IV_LENGTH);
        System.arraycopy(ct, 0, result, SALT_LENGTH + IV_LENGTH, ct.length);
        return result;
    }

    /**
     * Throws when the password is wrong or the data was not made by encryptPassword.
     */
    public static String decryptPassword(byte[] ciphertext, String password) throws Exception {
        byte[] salt = new byte[SALT_LENGTH];
        System.arraycopy(ciphertext, 0, salt, 0, SALT_LENGTH);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is read in place from bytes 16 to 27; input shorter than the salt already fails
        // at the copy above.
        cipher.init(Cipher.DECRYPT_MODE, deriveKey(password, salt),
                new GCMParameterSpec(128, ciphertext, SALT_LENGTH, IV_LENGTH));
        int offset = SALT_LENGTH + IV_LENGTH;
        // doFinal checks the tag before returning, so a wrong password or altered bytes throw and
        // no partial text comes back.
        return new String(cipher.doFinal(ciphertext, offset, ciphertext.length - offset), "UTF-8");
    }

    private static SecretKeySpec deriveKey(String password, byte[] salt) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        // 256 is the key length in bits, giving an AES-256 key.
        byte[] key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256)).getEncoded();
        return new SecretKeySpec(key, "AES");
    }
}
