/*
 * Checked exception for failures found by this package's own checks, carrying only a message.
 */
package cz.i.rep.cryptoII;

/**
 * Failure of the client's own crypto layer: no certificate for a strategy, no issuer for a chain,
 * a store that does not open.
 */
public class CryptoIIException extends Exception {

    public CryptoIIException(String message) {
        super(message);
    }
}
