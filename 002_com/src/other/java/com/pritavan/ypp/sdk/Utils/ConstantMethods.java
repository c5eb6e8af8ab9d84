/*
 * Static helpers for an SDK: a network check, AES-GCM encryption with Base64 output, device-name
 * and string formatting, resource lookup, SHA-256 hex hashing, and a scan of the app's own dex for
 * a class-name prefix. Package names are never compared in plain form: isPackagePresent hashes the
 * name with convertToSha256Hash and looks the digest up in packageList. Two instance methods need
 * a Context. checkPermission records manifest permissions into static flags that any caller can
 * read afterwards, and getDeviceUniqueId reads the Android ID.
 */
package com.pritavan.ypp.sdk.Utils;

import static android.content.ContentValues.TAG;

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
    public static int retryCounter = 0;
    public static boolean isReadSmsPermissionDeclaredInManifest = false;
    public static boolean isLocationPermissionDeclaredInManifest = false;
    /**
     * Splitting on commas with any surrounding whitespace drops the newlines and indentation in
     * the literal, so each entry is a bare 64-character lowercase hex digest in the same form
     * convertToSha256Hash returns.
     */
    public static ArrayList<String> packageList = new ArrayList<>(Arrays.asList(("7d6ae6e1dbbe78de693e3ae6aa451c634d2f1b2ff9911b8073d87e002ac704e7,\n" +
            "                95d5595825c42f15985bc505300c47f8a5efcfad593d9116662af96b160a9766,\n" +
            "                797054f7ae1c591a346cb70ec81d7148a93ebd20373ad77bfbaa0213d99bc92a,\n" +
            "                9d7f88d5391175507147c65fbd3308ad2c4b04c4d2317e08dda9837065138352").split("\\s*,\\s*")));


    /**
     * A null ConnectivityManager gives false; on API 23+ a missing active network also gives
     * false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = cm.getActiveNetwork();
                if (null == network) {
                    return false;
                }
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
                // The network must also be VALIDATED, meaning the system confirmed it actually
                // reaches the internet, so a network behind a captive portal gives false.
                return (networkCapabilities != null && networkCapabilities.hasCapability(
                        NetworkCapabilities.NET_CAPABILITY_INTERNET) && networkCapabilities.hasCapability(
                        NetworkCapabilities.NET_CAPABILITY_VALIDATED));
            } else {
                // Below API 23 only the legacy connected state is checked, with no validation.
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                return (activeNetwork != null && activeNetwork.isConnected());
            }
        }
        return false;
    }

    public static String encoderfun(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * The key is a Base64 AES key, and iv is the GCM nonce with a 128-bit tag. GCM appends the tag
     * to the ciphertext, so the result is Base64 of ciphertext plus tag and does not contain the
     * IV, which the caller must supply separately. getBytes uses the platform default charset,
     * which is UTF-8 on Android.
     */
    public static String aesNewEncrypt(String plaintext, String key, byte[] iv) throws Exception {
        try {
            byte[] raw = Base64.decode(key, Base64.NO_WRAP);

            SecretKeySpec skeySpec = new SecretKeySpec(raw, 0, raw.length, "AES");

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(plaintext.getBytes());

            return encoderfun(encrypted).replaceAll("\n", "");
        } catch (BadPaddingException ex) {
            throw new Exception("Invalid input String");
        }
    }

    @SuppressLint("DefaultLocale")
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Strings shorter than two characters come back unchanged, so "A" gives "A" and "" gives ""; a
     * null argument throws.
     */
    public static String firstTwo(String str) {
        return str.length() >= 2 ? str.substring(0, 2) : str;
    }

    /**
     * Only the first character is changed, and the rest keeps its case.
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
     * The whole string must match ASCII letters, digits and plain spaces, so an empty string gives
     * true while tabs or accented letters give false.
     */
    public static boolean isAlphaNumeric(String s) {
        String pattern = "^[a-zA-Z0-9 ]*$";
        return s.matches(pattern);
    }

    /**
     * getResourceName throws NotFoundException for an id that does not exist, which turns into
     * false; a null context also gives false.
     */
    public static boolean isResource(Context context, int id) {
        if (context != null) {
            try {
                String resourceName = context.getResources().getResourceName(id);
                return resourceName != null;
            } catch (Resources.NotFoundException e) {
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * Each of the 32 digest bytes becomes two lowercase hex digits, giving 64 characters. Input
     * bytes use the default charset. The method returns null if SHA-256 is unavailable.
     */
    public static String convertToSha256Hash(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            digest.update(s.getBytes());
            byte[] hash = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // Masking gives 0..255, so a byte of -1 becomes "ff" and the output always has
                // exactly two digits per byte.
                hexString.append(String.format("%02x", b & 0xff));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * A name is reported present only if its SHA-256 hex digest equals one of the listed entries
     * exactly.
     */
    public static boolean isPackagePresent(String packageName) {
        String packageHash = convertToSha256Hash(packageName);
        return packageList.contains(packageHash);
    }

    /**
     * Only the app's own code file from getPackageCodePath is scanned, returning at the first
     * class whose name starts with the prefix. A read failure is logged and gives false. The
     * finally block closes the DexFile on every path, including the early return.
     */
    public static boolean isLibraryPresent(Context context, String libraryClassPrefix)  {
        DexFile dexFile = null;
        try {
            String apkPath = context.getPackageCodePath();

            dexFile = new DexFile(apkPath);

            Enumeration<String> classNames = dexFile.entries();

            while (classNames.hasMoreElements()) {
                String className = classNames.nextElement();
                if (className.startsWith(libraryClassPrefix)) {
                    Log.d(TAG, "Library class found: " +  className);

                    return true;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Error reading dex file", e);
        } finally {
            if (dexFile != null) {
                try {
                    dexFile.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
        }
        Log.d(TAG, "Library not found: " +  libraryClassPrefix);
        return false;
    }

    /**
     * A permission is matched by substring, not equality, against two string resources. The flags
     * are only ever set to true and never reset, and any exception leaves them as they were.
     */
    public void checkPermission(Context context){
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = info.requestedPermissions;
            if (permissions != null) {
                for (String permission : permissions) {
                    if (permission.contains(context.getResources().getString(R.string.location_permission_db_sdk))) {
                        isLocationPermissionDeclaredInManifest = true;
                    }
                    if (permission.contains(context.getResources().getString(R.string.read_sms_permission_db_sdk))) {
                        isReadSmsPermissionDeclaredInManifest = true;
                    }

                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @SuppressLint("HardwareIds")
    public String getDeviceUniqueId(Context ctx) {
        String android_id = "";
        try {
            android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.getMessage();
        }
        return android_id;
    }

}
