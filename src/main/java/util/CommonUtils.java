/*
 * Passes debug and error messages to a given Logger and turns text into a hex digest with
 * MessageDigest; digest uses SHA-1.
 */
package util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import logging.Logger;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static void logDebug(Logger logger, String tag, String message) {
        logger.debug(tag, message);
    }

    public static void logError(Logger logger, String tag, Throwable throwable) {
        logger.error(tag, throwable);
    }

    /** The hex digest of the text, e.g. an MD5 of 32 hex digits. */
    public static String hashWithAlgorithm(String text, String algorithm) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            // A width of two digits per byte keeps the leading zeros that BigInteger drops: a
            // 20-byte SHA-1 gives %040x, so always 40 digits.
            return String.format("%0" + (hash.length * 2) + "x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name surfaces as an IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    public static String digest(String text) {
        return hashWithAlgorithm(text, "SHA-1");
    }
}
