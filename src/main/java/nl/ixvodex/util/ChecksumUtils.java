package nl.ixvodex.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 checksums as lower case hex strings, e.g. to identify file contents or to make a file
 * name from a path.
 */
public final class ChecksumUtils {
    private ChecksumUtils() {
    }

    private static MessageDigest sha256() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The checksum of the chunks read one after the other, as one byte sequence. */
    public static String toSha256(byte[][] chunks) {
        final MessageDigest digest = sha256();
        for (byte[] chunk : chunks) digest.update(chunk);
        return toHex(digest.digest());
    }

    public static String toSha256(byte[] bytes) {
        return toHex(sha256().digest(bytes));
    }

    /** The checksum of the file's contents. */
    public static String toSha256(java.io.File file) throws java.io.IOException {
        try (java.io.InputStream in = FileUtils.newBufferedInputStream(file)) {
            return toSha256(in);
        }
    }

    /** The checksum of the bytes left in the stream (read to its end, not closed). */
    public static String toSha256(java.io.InputStream in) throws java.io.IOException {
        final MessageDigest digest = sha256();
        final byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) digest.update(buffer, 0, n);
        return toHex(digest.digest());
    }

    /** The checksum of the UTF-8 bytes of the text. */
    public static String toSha256BinHex(String text) {
        return toSha256(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String toHex(byte[] bytes) {
        final char[] digits = "0123456789abcdef".toCharArray();
        final char[] res = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            res[2 * i] = digits[(bytes[i] >> 4) & 0xF];
            res[2 * i + 1] = digits[bytes[i] & 0xF];
        }
        return new String(res);
    }
}
