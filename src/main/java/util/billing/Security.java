package util.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by Google Play: an SHA1withRSA signature of the data,
 * checked with the app's Base64 encoded public key.
 */
public class Security {
    private static final String TAG = "IABUtil/Security";

    /**
     * False when the key, the data or the signature is empty, when the key or the signature
     * can't be read, or when the signature does not match.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            // The key is a Base64 encoded X.509 public key; a malformed key or signature throws,
            // which ends in false below.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the UTF-8 bytes of the data exactly as received; any change,
            // even in whitespace, fails the check.
            sig.update(signedData.getBytes("UTF-8"));
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return true;
            }
            Log.e(TAG, "Signature verification failed.");
        } catch (Exception e) {
            Log.e(TAG, "Purchase verification failed: " + e);
        }
        return false;
    }
}
