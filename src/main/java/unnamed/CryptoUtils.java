/*
 * Offers one static decrypt call that ignores both of its arguments and always throws
 * UnsupportedOperationException, so callers must handle that exception.
 */
package unnamed;

/**
 * Decryption of the encrypted asset database. The key and cipher are hidden by the app and are
 * not decoded here: decrypt always fails, and the caller's own error path runs.
 */
public class CryptoUtils {

    public static String decrypt(String key, String cipherText) throws Exception {
        throw new UnsupportedOperationException("Encrypted asset database is not supported");
    }
}
