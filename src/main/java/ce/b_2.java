/*
 * Describes one installed package for browser selection: its package name, the set of its
 * signing-certificate hashes, its version name and whether it is flagged as supporting custom
 * tabs. Two instances are equal when all four values match, and hashCode combines the same four so
 * instances can key hash sets and maps.
 */
package ce;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

/**
 * Contains information about a package and its signatures.
 */
public class b_2 {

    public final String a;
    public final Set<String> b;
    public final String c;
    public final Boolean d;

    public b_2(PackageInfo info, boolean customTabsSupported) {
        this(
            info.packageName,
            b(info.signatures),
            info.versionName,
            customTabsSupported
        );
    }

    /**
     * Hashes the certificate bytes with SHA-512 and encodes the 64-byte digest as URL-safe Base64
     * without line breaks, giving one 88-character string with padding.
     */
    public static String a(Signature signature) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");

            byte[] rawCertificate = signature.toByteArray();
            byte[] digestBytes = digest.digest(rawCertificate);
            int flags = Base64.NO_WRAP | Base64.URL_SAFE;

            return Base64.encodeToString(digestBytes, flags);

        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("Platform does not support" +
                "SHA-512 hashing");
        }
    }

    /**
     * Identical signatures produce identical hashes and collapse into one entry; a null array
     * throws NullPointerException in the loop.
     */
    public static Set<String> b(Signature[] signatures) {
        Set<String> hashes = new HashSet<>();
        for (Signature signature : signatures) {
            hashes.add(a(signature));
        }
        return hashes;
    }

    public b_2(String packageName, Set<String> signatureHashes, String versionName, boolean customTabsSupported) {
        this.a = packageName;
        this.b = signatureHashes;
        this.c = versionName;
        this.d = customTabsSupported;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof b_2)) {
            return false;
        }

        b_2 that = (b_2) obj;

        return a.equals(that.a)
            && c.equals(that.c)
            && d == that.d
            && b.equals(that.b);
    }

    @Override
    public int hashCode() {
        // Each field folds into the running result by multiplying by 92821 and adding its hash;
        // the flag contributes 1 or 0.
        int factor = 92821;

        int result = a.hashCode();
        result = result * factor + c.hashCode();
        result = result * factor + (d ? 1 : 0);

        for (String signatureHash : b) {
            result = result * factor + signatureHash.hashCode();
        }
        return result;
    }
}
