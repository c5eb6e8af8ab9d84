/*
 * Builds short hashes that tie this app's package name to each certificate signing its APK. Each
 * signer goes through computeHash, which hashes "package signature" with SHA-256 and keeps an
 * 11-character Base64 prefix. Failures give an empty list or skip the signer rather than throwing.
 */
package com.pritavan.ypp.sdk.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

// Helper class for app signature hash
public class AppSignatureHelper {
    public final Context context;

    public AppSignatureHelper(Context context) {
        this.context = context;
    }

    /**
     * Get all the app signatures for the current package
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();
        try {
            // Get all package signatures for the current package
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            // Uses the current APK content signers from signingInfo, one hash per signer. Any
            // exception here leaves the list empty.
            Signature[] signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
            // For each signature create a compatible hash
            for (Signature signature : signatures) {
                String hash = computeHash(packageName, signature.toCharsString());
                if (hash != null) {
                    appCodes.add(hash);
                }
            }
        } catch (Exception e) {
            Log.e("AppSignatureHelper", "Unable to get app signatures", e);
        }
        return appCodes;
    }

    /**
     * The input is the package name and signature string joined by a single space.
     */
    public static String computeHash(String packageName, String signature) {
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(appInfo.getBytes());
            byte[] hashSignature = messageDigest.digest();
            // Truncated to 9 bytes
            hashSignature = Arrays.copyOfRange(hashSignature, 0, 9);
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            // Of those 12 characters, the first 11 are kept, giving the fixed hash length.
            return base64Hash.substring(0, 11); // Extract first 11 characters
        } catch (NoSuchAlgorithmException e) {
            Log.e("AppSignatureHelper", "NoSuchAlgorithmException", e);
            return null;
        }
    }
}
