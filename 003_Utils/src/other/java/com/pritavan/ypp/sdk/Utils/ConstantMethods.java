/*
 * Provides static helpers for network checks, AES-GCM encryption, device naming, string checks,
 * resource lookup, SHA-256 hashing and scanning the app's own dex, along with two instance methods
 * for manifest permissions and the device id. Shared static state links them: checkPermission sets
 * the permission flags, and isPackagePresent compares hashes against packageList. The permission
 * flags stay false until checkPermission has run on some instance.
 */
package com.pritavan.ypp.sdk.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.pritavan.ypp.sdk.R;

import dalvik.system.DexFile;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ConstantMethods {

    /**
     * On API 23 and above, the result is true only when the active network has both the internet
     * and the validated capability. Below 23 it relies on NetworkInfo.isConnected. A missing
     * manager, network or capabilities object gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false; // Connectivity service unavailable
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // For API level 23 and above, check the default network capabilities
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false; // No active network
            }

            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities == null) {
                return false; // No network capabilities available
            }

            // Check if the network has internet capability
            boolean hasInternetCapability = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            // Check if the network is validated (actually has internet access)
            boolean isValidated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

            // Internet capability alone only says the network claims a route out, while validated
            // means the system has confirmed real connectivity, so both are needed.
            return hasInternetCapability && isValidated;
        } else {
            // For API level below 23, use the deprecated method
            @SuppressLint("MissingPermission") NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (activeNetwork != null) {
                return activeNetwork.isConnected();
            } else {
                return false; // No active network info available
            }
        }
    }

    /**
     * NO_WRAP keeps the Base64 output on one line.
     */
    public static String encoderfun(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Encrypts the default-charset bytes of message with AES-GCM and a 128-bit tag. The output is
     * the ciphertext with its tag appended, in Base64. enc_key must be the Base64 form of raw key
     * bytes of an AES length (16, 24 or 32). Reusing an iv with the same key breaks GCM secrecy.
     * Exceptions other than BadPaddingException pass to the caller unchanged.
     */
    @SuppressLint("GetInstance")
    public static String aesNewEncrypt(String message, String enc_key, byte[] iv) throws Exception {
        Cipher cipher = null;
        String encodedEncryptedData;
        try {
            byte[] actualKey = Base64.decode(enc_key, Base64.NO_WRAP);
            SecretKeySpec keySpec = new SecretKeySpec(actualKey, 0, actualKey.length, "AES");
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec,
                    new GCMParameterSpec(128, iv));
            byte[] encryptedData = cipher.doFinal(message.getBytes());
            encodedEncryptedData = encoderfun(encryptedData).replaceAll("\n", "");

        } catch (final BadPaddingException e) {
            throw new Exception("Invalid input String");

        }

        return encodedEncryptedData;
    }

    /**
     * Avoids repeating the brand when the model already begins with it, ignoring case. For
     * example, MANUFACTURER "HTC" with MODEL "HTC One" gives "HTC One", and "samsung" with
     * "SM-G991B" gives "Samsung SM-G991B".
     */
    public static String getDeviceName() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Strings shorter than two characters, including the empty string, come back unchanged.
     */
    public static String firstTwo(String str) {
        return str.length() < 2 ? str : str.substring(0, 2);
    }

    /**
     * Allows only ASCII letters, digits and spaces. The * makes the empty string match as well.
     */
    public static boolean isAlphaNumeric(String s) {
        String pattern = "^[a-zA-Z0-9 ]*$";
        return s.matches(pattern);
    }

    /**
     * Changes only the first character, leaving the rest as given. A null or empty input gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * True when resId resolves to a resource name in the context's resources. A null context or an
     * unknown id gives false.
     */
    public static boolean isResource(Context mContext, int resId) {
        try {
            if (null != mContext) {
                return mContext.getResources().getResourceName(resId) != null;
            }
        } catch (Resources.NotFoundException ignore) {
        }
        return false;
    }

    /**
     * Produces 64 lowercase hex characters from the default-charset bytes. Masking with 0xff makes
     * a byte of -1 print as "ff" rather than a sign-extended value. Returns null only if SHA-256
     * is unavailable.
     */
    public static String convertToSha256Hash(String strToHashedValue) {
        String hashedValue = null;
        try {
            byte[] encodedhash;
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(strToHashedValue.getBytes());
            encodedhash = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aHash : encodedhash) {
                hexString.append(String.format("%02x", aHash & 0xff));
            }

            hashedValue = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
        }
        return hashedValue;
    }

    /**
     * The name is hashed first, so the match is an exact comparison of lowercase hex digests
     * against packageList.
     */
    public static boolean isPackagePresent(String generateHashPackage) {
        String hashedValue = convertToSha256Hash(generateHashPackage);
        return packageList.contains(hashedValue);
    }

    /**
     * Walks every class name in this app's own dex and returns true on the first one starting with
     * libraryName, so a prefix such as "com.example." matches any class in that package. Read
     * errors give false, and the finally block closes the DexFile on every path.
     */
    public static boolean isLibraryPresent(Context context, String libraryName) {
        DexFile dexFile = null;
        try {
            String packageCodePath = context.getPackageCodePath();
            dexFile = new DexFile(packageCodePath);
            Enumeration<String> entries = dexFile.entries();

            while (entries.hasMoreElements()) {
                String entry = entries.nextElement();
                if (entry.startsWith(libraryName)) {
                    Log.d("ContentValues", "Library class found: " + entry);
                    return true;
                }
            }
        } catch (IOException e) {
            Log.e("ContentValues", "Error reading dex file", e);
        } finally {
            if (dexFile != null) {
                try {
                    dexFile.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
        }

        Log.d("ContentValues", "Library not found: " + libraryName);
        return false;
    }

    public static int retryCounter = 0;
    /**
     * Each of these flags only ever moves from false to true in the code here, and nothing resets
     * it.
     */
    public static boolean isReadSmsPermissionDeclaredInManifest = false;
    public static boolean isReceiveSmsPermissionDeclaredInManifest = false;
    public static boolean isLocationPermissionDeclaredInManifest = false;
    /**
     * The single literal is split on commas, allowing whitespace around them, into separate
     * SHA-256 hex digests for isPackagePresent. The list is public and mutable.
     */
    public static ArrayList<String> packageList = new ArrayList<>(Arrays.asList("7d6ae6e1dbbe78de693e3ae6aa451c634d2f1b2ff9911b8073d87e002ac704e7,95d5595825c42f15985bc505300c47f8a5efcfad593d9116662af96b160a9766,797054f7ae1c591a346cb70ec81d7148a93ebd20373ad77bfbaa0213d99bc92a,9d7f88d5391175507147c65fbd3308ad2c4b04c4d2317e08dda9837065138352".split("\\s*,\\s*")));


    /**
     * Reads the permissions this app requests and sets a flag when any requested name contains the
     * matching resource string, a substring rather than exact match. Any failure leaves the flags
     * as they were.
     */
    public void checkPermission(Context context) {
        String[] declaredPermissions = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            declaredPermissions = packageInfo.requestedPermissions;
            if (declaredPermissions != null) {
                for (String p : declaredPermissions) {
                    if (p.contains(context.getResources().getString(R.string.location_permission_db_sdk))) {
                        isLocationPermissionDeclaredInManifest = true;
                    }
                    if (p.contains(context.getResources().getString(R.string.read_sms_permission_db_sdk))) {
                        isReadSmsPermissionDeclaredInManifest = true;
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Returns the ANDROID_ID setting, or "" if the lookup throws.
     */
    public String getDeviceUniqueId(Context context) {
        String android_id = "";
        try {
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.getMessage();
        }
        return android_id;
    }
}
