package base.file;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class DigestUtil {
    /**
     * Lowercase hex digest of the file, or "" when it cannot be read.
     */
    public static String fileDigest(String path, String algorithm) {
        try {
            // An unknown algorithm throws NoSuchAlgorithmException, also turned into "".
            MessageDigest md = MessageDigest.getInstance(algorithm);
            InputStream in = new FileInputStream(path);
            try {
                byte[] buf = new byte[8192];
                int len;
                // read returns -1 at end of file; 0 cannot occur with a non-empty buffer.
                while ((len = in.read(buf)) > 0) {
                    md.update(buf, 0, len);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Two hex digits per byte, 0x0a gives "0a", so the text is twice the digest size.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
