/*
 * Gathers static helpers shared across an SDK: AES encryption and decryption, Base64 and SHA-256
 * helpers, device and network queries, partner-intent validation, and error reporting. Error
 * reporting starts in getFinalJsonModelForError, which packs device details and the static SIM and
 * phone fields into a "fields" object. handleErrorLogging then obtains a token through getToken
 * and passes that object to logErrorEvent. getToken calls initializeFirebase on demand, and its
 * decrypted, comma-split list feeds getTokenJson and getFirebaseProjectId. Most state lives in
 * public static fields, so values set by one call, such as idToken or tokenRetryCount, are seen by
 * every later call.
 */
package com.pritavan.ypp.sdk.Utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pritavan.ypp.sdk.Modules.Quadruples;
import com.pritavan.ypp.sdk.NetworkController.FireBaseApiClient;
import com.pritavan.ypp.sdk.R;
import com.pritavan.ypp.sdk.interfaces.TokenCallBack;

import dalvik.system.DexFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("Since15")
public class ConstantMethods {
    public static int retryCounter = 0;
    public static String partnerRefNumber = "NA";
    public static String partnerRefId = "NA";
    /**
     * Device and SIM details are filled in elsewhere. getFinalJsonModelForError reads
     * selectedSimSlot, numberOfSlots, isSelectedSimEmbedded and mobileNumber as they stand, so an
     * unset field is reported as "NA".
     */
    public static String selectedSimSlot = "NA";
    public static String isSelectedSimEmbedded = "NA";
    public static String numberOfSlots = "NA";
    public static String simCardName = "NA";
    public static String mobileNumber = "NA";

    /**
     * Sent as the bearer value by getAuthTokenForHeader. handleErrorLogging resets it to "NA" when
     * a logging call reports a token failure.
     */
    public static String idToken = "NA";
    public static String refreshToken = "NA";
    /**
     * Overwritten by getFirebaseProjectId on each successful lookup.
     */
    public static String projectId = "";
    public static boolean isTokenReceived = true;
    /**
     * Counts token failures seen by handleErrorLogging. Once it passes 1, getToken answers false
     * at once without building a request, and nothing here resets it.
     */
    public static int tokenRetryCount = 0;
    /**
     * getFinalJsonModelForError looks for this text as a case-insensitive substring and collapses
     * any matching code into this single value.
     */
    public static final String UN_CAUGHT_EXCEPTION = "UN_CAUGHT_EXCEPTION";

    /**
     * Error codes known to getErrorCodeEnum. NONE carries an empty code and is the fallback for
     * anything unmatched.
     */
    public enum CustomErrorCodeEnum {
        ERROR_DB018("DB018"),ERROR_DB116("DB116"),ERROR_DB011("DB011"),UN_CAUGHT_EXCEPTION("UN_CAUGHT_EXCEPTION"),NONE("");

        public String errorCode = "";

        private CustomErrorCodeEnum(String errorCode){
            this.errorCode = errorCode;
        }

        public String getErrorCode(){
            return errorCode;
        }
    }

    /**
     * Filled by initializeFirebase with the decrypted text and its comma-split parts. Indices 0
     * and 1 are Base64 keys and 2 and 3 their Base64 values for getTokenJson, while index 4 is
     * read without decoding by getFirebaseProjectId.
     */
    public static String decryptedFirebaseData = "";
    public static String[] decryptedFirebaseDataList = null;
    /**
     * Set only by initializeFirebase; getToken checks it so the decryption runs again only while
     * it is false.
     */
    public static boolean isFirebaseReady = false;
    public static String TAG = "TEST!";
    /**
     * Set to true by checkPermission when the manifest requests the matching permission; nothing
     * here sets it back to false.
     */
    public static boolean isReadSmsPermissionDeclaredInManifest = false;
    public static boolean isReceiveSmsPermissionDeclaredInManifest = false;
    public static boolean isLocationPermissionDeclaredInManifest = false;

    /**
     * Decrypts the embedded payload with AES/CBC, Base64-decodes the plaintext, then splits it on
     * commas into decryptedFirebaseDataList. Any exception that reaches the catch leaves
     * isFirebaseReady false, so the next getToken tries again. That includes the RuntimeException
     * from base64ToSecretKey.
     */
    public static void initializeFirebase(){
        try {
            String data = decryptData("oRdKcRZrAeQPWdNiSzZ1bUR6b1oKi5DWeshLrBYJkAmi6L3LPRmlHjxoZO12BLtQIZZMHYVclutpZwS2dpA1X5/bm1u52aM6AEeTOqjGX1ryRiPd77WvzkXj0zaDVPpYUdV+C5pA8PcTH3LHIC6ABuhGYLYWRZZ2t8eDmASMBIPvW6OjGbmH93ylUvXMWmcvMbWH3IK6kSA090ckiK6AZf==", base64ToSecretKey("ekKA7UKefa0uzCfaC5WehrgwL30QwnoQpbyWKFljXjR="), "x+FmjQTw5jQfDmMCNTru3l==");
            decryptedFirebaseData = ConstantMethods.decodeBaseString(data);
            decryptedFirebaseDataList = splitStringSeparator(decryptedFirebaseData, ",");
            isFirebaseReady = true;
        }catch (Exception ex){
            ex.printStackTrace();
            isFirebaseReady = false;
        }
    }

    /**
     * String.split treats the separator as a regular expression, so "," splits literally but "."
     * or "|" would need escaping. Trailing empty parts are dropped, so "a,b," gives two entries. A
     * null input throws inside the try and gives an empty array.
     */
    public static String[] splitStringSeparator(String firebaseData, String separator){
        try {
            return firebaseData.split(separator);
        }catch(Exception ex){
            return new String[]{};
        }
    }

    //Encrypt content
    public static SecretKey generateSecretKey() {
        // Returns null when the platform has no AES KeyGenerator, so callers must check the result
        // before using it.
        SecretKey secretKey= null;
        try{
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256); // 256-bit key
            secretKey  = generator.generateKey();
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }

        return secretKey;
    }

    public static SecretKey base64ToSecretKey(String base64Key) {
        try {
            byte[] keyBytes = android.util.Base64.decode(base64Key,android.util.Base64.DEFAULT);
            // The key size follows the decoded byte count. Only 16, 24 or 32 bytes make a usable
            // AES key; other lengths are accepted here and fail later at Cipher.init.
            return new SecretKeySpec(keyBytes, 0, keyBytes.length, "AES");
        } catch (Exception exception) {
            // Any decoding failure becomes a RuntimeException with no message and no cause
            // attached.
            throw new RuntimeException();
        }
    }

    /**
     * Encrypts the UTF-8 bytes of data with AES/CBC/PKCS5Padding. It returns the Base64 ciphertext
     * as the first element and the Base64 IV as the second. Both must be kept, because decryptData
     * needs the same IV. Every checked crypto failure is rethrown unchecked.
     */
    public static Pair<String, String> encryptData(String data, SecretKey secretKey) {
        String iv = "";
        String finalBase64String = "";
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] ivBytes = new byte[16];
            SecureRandom secureRandom = new SecureRandom();
            // A fresh random IV is drawn on each call; it is 16 bytes because that is the AES
            // block size CBC requires.
            secureRandom.nextBytes(ivBytes);

            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            iv = android.util.Base64.encodeToString(ivBytes, android.util.Base64.DEFAULT); // Use Android's Base64 class


            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            byte[] encryptedBytes = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // Base64.DEFAULT inserts line breaks into long output; decryptData decodes with the
            // same flag, which accepts them.
            finalBase64String = android.util.Base64.encodeToString(encryptedBytes, android.util.Base64.DEFAULT);


        } catch ( NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                  IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }

        return new Pair<>(finalBase64String, iv);
    }

    /**
     * Reverses encryptData: the IV and ciphertext are Base64-decoded, decrypted with
     * AES/CBC/PKCS5Padding and turned into a String. Every listed failure is swallowed and the
     * method returns "", such as a wrong key, a wrong IV length or bad padding. Callers therefore
     * cannot tell a failure from an empty plaintext.
     */
    public static String decryptData(String encryptedData, SecretKey secretKey, String iv) {
        String finalJSON = "";
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] ivBytes = android.util.Base64.decode(iv, android.util.Base64.DEFAULT);
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            byte[] decodedBytes = android.util.Base64.decode(encryptedData, android.util.Base64.DEFAULT);
            byte[] jsonBytes = cipher.doFinal(decodedBytes);


            // Uses the platform default charset, which on Android is UTF-8, matching the encoding
            // used by encryptData.
            finalJSON = new String(jsonBytes);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException |
                 BadPaddingException | IllegalBlockSizeException | InvalidAlgorithmParameterException |RuntimeException e) {
             e.getMessage();
        }

        return finalJSON;
    }
    //Encrypt content

    public static String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        // For example, SDK level 33 with release "13" gives "Android SDK: 33 (13)".
        return "Android SDK: " + sdkVersion + " (" + release +")";
    }

    //utility method to append bearer and id token
    public static String getAuthTokenForHeader() {
        // Before any token has been obtained, idToken is "NA" and the header reads "Bearer NA".
        return "Bearer " + idToken;
    }

    public static String getPhoneNumber(Context context){
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns null when READ_PHONE_STATE is not granted. getLine1Number itself may still give
        // null or an empty string when the SIM does not expose the number.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return telephonyManager.getLine1Number();
    }

    /**
     * NameNotFoundException reaches the caller; getFinalJsonModelForError catches it and reports
     * an empty app version.
     */
    public static String getApplicationVersionName(Context context) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),PackageManager.GET_ACTIVITIES);
        return packageInfo.versionName;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // From API 23 the active network must report both INTERNET and VALIDATED capabilities,
            // so a network with no working internet counts as disconnected. Older releases fall
            // back to NetworkInfo.isConnected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network activeNetwork = cm.getActiveNetwork();
                if (activeNetwork == null) {
                    return false;
                }
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
                return capabilities != null &&
                        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            } else {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                return activeNetwork != null && activeNetwork.isConnected();
            }
        } else {
            return false;
        }
    }

    //Base64 encoding without line wrapping
    public static String encoderfun(byte[] decval){
        return Base64.encodeToString(decval, Base64.NO_WRAP);
    }
    //Encrypts the message with AES/GCM using the given base64 key and IV
    public static String aesNewEncrypt(final String message, String enc_key, byte[] ivbytes) throws Exception {
        try {
            byte[] decodedKey = Base64.decode(enc_key, Base64.NO_WRAP);
            SecretKey originalKey =
                    new SecretKeySpec(decodedKey, 0, decodedKey.length, "AES");

            final Cipher cipherNew = Cipher.getInstance("AES/GCM/NoPadding");

            GCMParameterSpec params = new GCMParameterSpec(128, ivbytes); // Use the generated IV
            cipherNew.init(Cipher.ENCRYPT_MODE, originalKey, params);

            return encoderfun(cipherNew.doFinal(message.getBytes())).replaceAll("\n","");

        }
        catch (javax.crypto.BadPaddingException nse){
            throw new Exception("Invalid input String");
        }
        catch (java.security.InvalidKeyException | IllegalArgumentException e){
            // A key that is not Base64 or not an AES key length gives "", which callers report as
            // DB117.
            return "";
        }
    }

    /**
     * When the model already starts with the manufacturer name, ignoring case, only the model is
     * returned. For example, manufacturer "acme" with model "Acme X1" gives "Acme X1", and with
     * model "X1" also gives "Acme X1".
     */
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
     * Only the first character is upper-cased, so "abc def" becomes "Abc def". Both null and empty
     * input give "".
     */
    public static String capitalize(String s) {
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
     * Logs only after getToken succeeds. If logErrorEvent then reports a token failure, the count
     * rises, idToken is cleared, and one more getToken and logErrorEvent follow. That second log
     * runs whatever the new token result is, and its own failure is ignored. Starting at 0, the
     * first failure makes the count 1 and the retry proceeds. A second failure makes it 2, after
     * which every getToken, including the first one here, answers false and nothing is logged.
     */
    public static void handleErrorLogging(@NonNull Context activity,@NonNull JsonObject finalJson){
        getToken(isTokenGenerated -> {
            if(isTokenGenerated){
                FireBaseApiClient fireBaseApiClient = new FireBaseApiClient(activity);
                logErrorEvent(finalJson,isTokenFailure -> {
                    if(isTokenFailure){
                        tokenRetryCount++;
                        // The refused token is dropped, so getToken asks for a new one
                        idToken = "NA";
                        getToken(tokenGenerated -> logErrorEvent(finalJson,callBack -> {}));
                    }
                });
            }
        });
    }

    //start - function to get token using firebase
    public static void getToken(TokenCallBack tokenCallBack) {
        // Counts above 1 short-circuit to false, so after two recorded token failures no further
        // token requests are made.
        if(tokenRetryCount >1){
            tokenCallBack.getCallBack(false);
        }else {
            // Decrypts the shared credential list only while it is not ready; getTokenJson reads
            // that list on the next lines.
            if (!isFirebaseReady) initializeFirebase();
            FireBaseApiClient fireBaseApiClient = new FireBaseApiClient();

            JsonObject json = ConstantMethods.getTokenJson();

            // getTokenForUser receives an empty data array and false here, whereas
            // createFirebaseToken passes its own array and true.
            fireBaseApiClient.getTokenForUser(new String[]{}, false, json, tokenCallBack);
        }
    }
    //end - function to get token using firebase

    public static String firstTwo(String str) {
        // Input shorter than two characters is returned unchanged, so "a" gives "a" and "abc"
        // gives "ab". A null input throws.
        return (str.length() < 2) ? str : str.substring(0, 2);
    }

    public static boolean isAlphaNumeric(String str) {
        // Accepts only letters, digits and spaces; the empty string also matches because of the
        // trailing *.
        String pattern= "^[a-zA-Z0-9 ]*$";
        return str.matches(pattern);
    }

    /**
     * Returns true when the id resolves to a resource name in this context. An unknown id throws
     * NotFoundException, which becomes false, and a null context also gives false.
     */
    public static boolean isResource(Context context, int resid) {
        if (context != null) {
            String resname;
            try {
                resname = context.getResources().getResourceName(resid);
            } catch (Resources.NotFoundException ex) {
                return false;
            }

            if (resname != null) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    //start of method to get converted sha-256 hash
    public static String convertToSha256Hash(String toEncrypt) {
        // Hex-encodes the SHA-256 digest of the input's default-charset bytes as 64 lowercase
        // characters. It returns null only when SHA-256 is unavailable.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(toEncrypt.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF maps a negative byte into 0..255, so -1 gives "ff" rather than
                // "ffffffff".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single-digit values, so byte 10 gives "a", which becomes "0a"; every byte
                // therefore takes exactly two characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
        }
        return null;
    }
    //end of method to get converted sha-256 hash

    //start of method to check if package is present in sdk
    public static boolean isPackagePresent(String currentCallingPackage) {
        //gethashed of current package - check if this is present in arraylist or not
        //if yes - return true, otherwise return false
        String currentPackageHash = convertToSha256Hash(currentCallingPackage);
        // Compares the lowercase hex digest with packageList, so a package name matches only if
        // its exact hash is listed.
        return packageList.contains(currentPackageHash);
    }

    /**
     * Built from one comma-separated string. The regex also drops whitespace around the commas,
     * leaving one hash per entry.
     */
    public static ArrayList<String> packageList =
            new ArrayList<>(Arrays.asList("7d6ae6e1dbbe78de693e3ae6aa451c634d2f1b2ff9911b8073d87e002ac704e7,95d5595825c42f15985bc505300c47f8a5efcfad593d9116662af96b160a9766,797054f7ae1c591a346cb70ec81d7148a93ebd20373ad77bfbaa0213d99bc92a,9d7f88d5391175507147c65fbd3308ad2c4b04c4d2317e08dda9837065138352".split("\\s*,\\s*")));
    //end of method to check if package is present in sdk

    //start of method to tell if particular library is added or not
    public static boolean isLibraryPresent(@NonNull Context applicationContext, String classNameToContain) {
        // Scans every class name in the app's own dex at getPackageCodePath and returns true on
        // the first name that starts with the given prefix. For example, "com.example." matches
        // any class in that package. An IOException gives false, and the finally block closes the
        // file on every path, including the early return.
        DexFile dexFile = null;
        try {
            String sourceDir = applicationContext.getPackageCodePath();
            dexFile = new DexFile(sourceDir);
            for (Enumeration<String> iterator = dexFile.entries(); iterator.hasMoreElements(); ) {
                String className = iterator.nextElement();
                if (className.startsWith(classNameToContain)) {
                    return true;
                }
            }
            return false;
        } catch (IOException ioException) {
            return false;
        } finally {
            try {
                if (dexFile != null) dexFile.close();
            } catch (IOException ioException) {
                ioException.getMessage();
            }
        }
    }
    //end of method to tell if particular library is added or not

    //start of method to create new token in case of uncaught exception
    public static void createFirebaseToken(String[] firebaseData,TokenCallBack tokenCallBack) {
        // Reads the caller's array instead of decryptedFirebaseDataList, so it does not depend on
        // initializeFirebase having run.
        FireBaseApiClient fireBaseApiClient = new FireBaseApiClient();

        JsonObject finalJson = ConstantMethods.getTokenJsonForUnCaught(firebaseData);
        fireBaseApiClient.getTokenForUser(firebaseData, true, finalJson, tokenCallBack);
    }
    //end of method to create new token in case of uncaught exception

    //start of method to log error
    public static void logErrorEvent(JsonObject finalJson,TokenCallBack tokenCallBack){
        // The code is read back from fields.error_code.stringValue, the layout that
        // getFinalJsonModelForError writes; a missing path gives "".
        String errorCode = getErrorCode(finalJson);
        FireBaseApiClient.logDynamicErrorCode(errorCode,finalJson,tokenCallBack);
    }
    //end of method to log error

    //set error code enum
    public static CustomErrorCodeEnum getErrorCodeEnum(String codeToFetch){
        // Returns the constant whose code equals codeToFetch ignoring case, so "db018" gives
        // ERROR_DB018. A null or unknown code gives NONE, and "" also gives NONE because that is
        // NONE's own code.
        CustomErrorCodeEnum errorCodeEnum = ConstantMethods.CustomErrorCodeEnum.NONE;
        CustomErrorCodeEnum[] allEnums = ConstantMethods.CustomErrorCodeEnum.values();
        for(CustomErrorCodeEnum loopEnum : allEnums){
            if(loopEnum.getErrorCode().equalsIgnoreCase(codeToFetch)){
                errorCodeEnum = loopEnum;
                break;
            }
        }
        return errorCodeEnum!=null ? errorCodeEnum : ConstantMethods.CustomErrorCodeEnum.NONE;
    }

    //start of method to fetch error code from final json data
    public static String getErrorCode(JsonObject jsondata) {
        String str_errorcode = "";
        try {
            Gson gson = new Gson();
            // Reads the tree as a JsonObject. A missing "fields", "error_code" or "stringValue"
            // throws inside the try and leaves the result "".
            JsonObject mainjson = gson.fromJson(jsondata, JsonObject.class);
            JsonObject interjson = mainjson.getAsJsonObject("fields");
            JsonObject errorcode = interjson.getAsJsonObject("error_code");
            str_errorcode = errorcode.get("stringValue").getAsString();
        } catch (Exception cd) {
            cd.printStackTrace();
        }
        return str_errorcode;
    }
    //end of method to fetch error code from final json data

    public static String getCurrentDateTime(){
        // Formats with the device default locale and time zone, on a 24-hour clock, to the second.
        // Creating the formatter per call means no SimpleDateFormat, which is not thread-safe, is
        // shared.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return simpleDateFormat.format(date);
    }
    //start method to fetch token json
    public static JsonObject getTokenJson() {
        // Builds the sign-in body: decoded entry 0 maps to decoded entry 2, entry 1 to entry 3,
        // plus returnSecureToken. A null list or one with fewer than four entries throws and
        // yields an empty JsonObject.
        try {
            JsonObject json = new JsonObject();

            json.addProperty(decodeBaseString(ConstantMethods.decryptedFirebaseDataList[0]), decodeBaseString(ConstantMethods.decryptedFirebaseDataList[2]));
            json.addProperty(decodeBaseString(ConstantMethods.decryptedFirebaseDataList[1]), decodeBaseString(ConstantMethods.decryptedFirebaseDataList[3]));
            json.addProperty("returnSecureToken", true);

            return json;
        }catch (Exception ex){
            ex.getMessage();
        }
        return new JsonObject();
    }
    //end method to fetch token json

    public static JsonObject getTokenJsonForUnCaught(String[] data){
        // Uses the same layout as getTokenJson but reads the given array. A null array or one with
        // fewer than four entries gives an empty JsonObject.
        try {
            JsonObject json = new JsonObject();

            json.addProperty(decodeBaseString(data[0]), decodeBaseString(data[2]));
            json.addProperty(decodeBaseString(data[1]), decodeBaseString(data[3]));
            json.addProperty("returnSecureToken", true);

            return json;
        }catch (Exception ex){
            ex.getMessage();
        }
        return new JsonObject();
    }

    //start - method to get final json model
    public static JsonObject getFinalJsonModelForError(String errorCode, String errorMessageDB ,Context activity,String partnerReferenceNumber,String partnerReferenceId) {
        //error codes containing UN_CAUGHT_EXCEPTION are reported as UN_CAUGHT_EXCEPTION

        JsonObject mainjson = new JsonObject();
        // Each value is wrapped as {"stringValue": ...} under a named key inside "fields", for
        // example {"fields":{"error_code":{"stringValue":"DB018"}}}. "fields" is added last, so an
        // exception anywhere returns an empty object. Examples are a null activity at
        // getPackageName or a null mobileNumber.
        try {
            JsonObject json = new JsonObject();
            JsonObject msgjson = new JsonObject();
            JsonObject errorcodejson = new JsonObject();
            JsonObject devicejson = new JsonObject();
            JsonObject linejson = new JsonObject();
            JsonObject timejson = new JsonObject();
            JsonObject versionjson = new JsonObject();
            JsonObject sdkversionJSON = new JsonObject();
            JsonObject selectedslotjson = new JsonObject();
            JsonObject totalslotjson = new JsonObject();
            JsonObject isslotEmbeddedjson = new JsonObject();
            JsonObject phonenumberJSON = new JsonObject();
            JsonObject osVersionJson = new JsonObject();
            JsonObject partner_ref_idJSON = new JsonObject();
            JsonObject partner_ref_numJSON = new JsonObject();
            JsonObject parentPackageNameJSON  = new JsonObject();
            JsonObject activityNameJSON  = new JsonObject();

            String linenumber = "";
            //fetch line number from error
            try {
                // Records the whole current stack as one array string rather than a single line
                // number, including the frames of this method's callers.
                String currentLine = Arrays.toString((Thread.currentThread().getStackTrace()));
                if(currentLine!=null){
                    linenumber = currentLine;
                }
            }catch (Exception ex){
                linenumber = "";
            }
            //fetch line number from error

            //fetch app version name
            String appversionname = "";

            try{
                appversionname = getApplicationVersionName(activity);
            }catch (Exception ex){
                appversionname = "";
            }
            //fetch app version name

            String updatedErrorCode = "";
            try {
                // Case-insensitive substring test: "Un_Caught_Exception: timeout" becomes
                // "UN_CAUGHT_EXCEPTION", while "DB018" passes through unchanged. A null errorCode
                // throws here and is reported as "".
                if(errorCode.toLowerCase(Locale.ROOT).contains(UN_CAUGHT_EXCEPTION.toLowerCase(Locale.ROOT))){
                    updatedErrorCode = UN_CAUGHT_EXCEPTION;
                }else {
                    updatedErrorCode = errorCode;
                }
            }catch (Exception ex){
                updatedErrorCode = "";
            }

            msgjson.addProperty("stringValue", errorMessageDB);
            errorcodejson.addProperty("stringValue", updatedErrorCode);
            devicejson.addProperty("stringValue", getDeviceName());
            linejson.addProperty("stringValue", linenumber);
            timejson.addProperty("stringValue", getCurrentDateTime());
            versionjson.addProperty("stringValue", appversionname);
            sdkversionJSON.addProperty("stringValue", "5.03");//todo need to change this manually in case of new update
            // These shared static fields still hold "NA" unless set elsewhere before this call.
            selectedslotjson.addProperty("stringValue", selectedSimSlot);
            totalslotjson.addProperty("stringValue", numberOfSlots);
            isslotEmbeddedjson.addProperty("stringValue", isSelectedSimEmbedded);
            // A mobileNumber of "9876543210" is sent as "******3210".
            phonenumberJSON.addProperty("stringValue", getMaskedPhoneNumber(mobileNumber));
            osVersionJson.addProperty("stringValue", getAndroidVersion());
            parentPackageNameJSON.addProperty("stringValue",activity.getPackageName());
            // Uses the simple class name of the passed Context, so an application context reports
            // its own class name rather than a screen.
            activityNameJSON.addProperty("stringValue",activity.getClass().getSimpleName());

            // Partner references are added only when non-null and non-blank; a value of "   "
            // leaves out both the value and its key.
            if(partnerReferenceNumber!=null && !partnerReferenceNumber.trim().isEmpty()){
                partner_ref_numJSON.addProperty("stringValue", partnerReferenceNumber);
            }

            if(partnerReferenceId!=null && !partnerReferenceId.trim().isEmpty()){
                partner_ref_idJSON.addProperty("stringValue", partnerReferenceId);
            }

            json.add("error_msg", msgjson);
            json.add("error_code", errorcodejson);
            json.add("device_info", devicejson);
            json.add("line_number", linejson);
            json.add("date_time", timejson);

            json.add("selected_sim_slot", selectedslotjson);
            json.add("total_sim_slot", totalslotjson);
            json.add("is_simCard_embedded", isslotEmbeddedjson);
            json.add("sdk_version", sdkversionJSON);
            json.add("app_version", versionjson);
            json.add("phone_number", phonenumberJSON);
            json.add("os_version", osVersionJson);
            json.add("package_name",parentPackageNameJSON);
            json.add("activity_name",activityNameJSON);

            if(partnerReferenceNumber!=null && !partnerReferenceNumber.trim().isEmpty()){
                json.add("partner_ref_number",partner_ref_numJSON);
            }

            if(partnerReferenceId!=null && !partnerReferenceId.trim().isEmpty()){
                json.add("partner_ref_id",partner_ref_idJSON);
            }

            mainjson.add("fields", json);
        } catch (Exception cd) {
            cd.printStackTrace();
        }
        return mainjson;
    }
    //end - method to get final json model

    //start method to mask phone number
    public static String getMaskedPhoneNumber(String mobileNumber) {
        // Turns each digit that has at least four more digits after it into "*", with non-digits
        // in between allowed, so the last four digits stay visible. For example, "98765-43210"
        // gives "*****-*3210". Text without digits, such as "NA", passes through unchanged, and
        // null throws.
        return mobileNumber.replaceAll("\\d(?=(?:\\D*\\d){4})", "*");
    }
    //end method to mask phone number

    public static String decodeBaseString(String strVal){
        try {
            // Decodes the Base64 input and builds the text with the default charset; input that is
            // not valid Base64 makes the method return "".
            byte[] decodedBytes = Base64.decode(strVal, Base64.DEFAULT);
            return new String(decodedBytes);
        }catch (Exception ex){
            ex.getMessage();
        }
        return "";
    }

    //start - method to get firebase project id
    public static String getFirebaseProjectId(boolean isUnCaughtException, String[] listDecryptedFirebaseData) {
        // Index 4 is returned as stored, without Base64 decoding. On success the static projectId
        // is overwritten. A null array or a missing index returns "" and leaves projectId as it
        // was.
        try {
            if (isUnCaughtException) {
                projectId = listDecryptedFirebaseData[4];
            }else {
                projectId = decryptedFirebaseDataList[4];
            }
        }catch (Exception ex){
            ex.getMessage();
            return "";
        }
        return projectId;
    }
    //end - method to get firebase project id

    //start - method to check which permissions are declared in the manifest
    public void checkPermission(Context context) {
        // Requests GET_PERMISSIONS and scans each requested permission. A permission string
        // containing the text of the matching string resource sets the flag. Failures, such as an
        // unknown package, leave the flags unchanged.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String permission : packageInfo.requestedPermissions) {
                    if (permission.contains(context.getResources().getString(R.string.location_permission_db_sdk))) {
                        isLocationPermissionDeclaredInManifest = true;
                    }
                    if (permission.contains(context.getResources().getString(R.string.read_sms_permission_db_sdk))) {
                        isReadSmsPermissionDeclaredInManifest = true;
                    }
                }
            }
        }catch (Exception ex){
            ex.getMessage();
        }
    }
    //end - method to check which permissions are declared in the manifest

    public String getDeviceUniqueId(Context context) {
        String deviceId = "";
        try {
            // Returns whatever Settings.Secure.ANDROID_ID holds, or "" when the lookup throws.
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception ex){
            ex.getMessage();
        }
        return deviceId;
    }

    //start - method to validate the intent data passed by the partner app
    public Quadruples<Boolean, String, String, String> checkForValidation(Intent intentData, Context context, boolean isSendOutwardValidation, boolean isTalsecImported) {
        // Returns (valid, status, message, code) from the first failed check. The checks run in
        // fixed order: null intent, rooted device, partner key, reference number, mobile number,
        // encryption key, service name, then the SIM slot in outward mode. When all checks pass
        // the result is (true, "", "", "").
        if (intentData == null) {
            return new Quadruples<>(false, "error", "Parameter missing", "P006");
        }
        // Rooting is checked before any extra is read, so a rooted device reports DB010 even when
        // extras are missing.
        if (RootUtils.isRooted(context, isTalsecImported)) {
            return new Quadruples<>(false, "error", "Device not supported", "DB010");
        }

        String partnerKey = intentData.getStringExtra("key");
        if (partnerKey == null || partnerKey.trim().equals("")) {
            return new Quadruples<>(false, "error", "Please Provide partner key", "P006");
        }
        // The blank check trims but the length check does not, so a 10-character key with
        // surrounding spaces passes. Outward mode reports P006 where the other mode reports P001;
        // for example, "abc" gives P001 when isSendOutwardValidation is false.
        if (partnerKey.length() != 10) {
            if (isSendOutwardValidation) {
                return new Quadruples<>(false, "error", "Please Provide correct partner key", "P006");
            }
            return new Quadruples<>(false, "error", "Please Provide correct partner key", "P001");
        }

        String referenceNumber = intentData.getStringExtra("PartnerReferenceNumber");
        // Unlike the partner key, this and the following emptiness checks do not trim, so
        // whitespace-only values pass.
        if (referenceNumber == null || referenceNumber.equals("")) {
            return new Quadruples<>(false, "error", "Please Provide partner reference number", "P006");
        }

        String mobile = intentData.getStringExtra("mobileNumber");
        if (mobile == null || mobile.equals("")) {
            return new Quadruples<>(false, "error", "Please Provide mobile number", "P006");
        }
        // Accepts 8 to 10 characters of any kind. For example, "1234567" (7 characters) fails with
        // DB005, or with P006 in outward mode.
        if (mobile.length() < 8 || mobile.length() > 10) {
            if (isSendOutwardValidation) {
                return new Quadruples<>(false, "error", "Please Provide correct mobile number", "P006");
            }
            return new Quadruples<>(false, "error", "Please Provide correct mobile number", "DB005");
        }

        String encryptionKey = intentData.getStringExtra("encryptionkey");
        if (encryptionKey == null || encryptionKey.equals("")) {
            return new Quadruples<>(false, "error", "Please Provide encryption key", "P006");
        }

        String serviceName = intentData.getStringExtra("servicename");
        if (serviceName == null || serviceName.equals("")) {
            return new Quadruples<>(false, "error", "Please Provide service name", "P006");
        }

        // The SIM slot is required only in outward mode; a missing extra gives P006 and an empty
        // one gives DB008.
        if (isSendOutwardValidation) {
            String simSlot = intentData.getStringExtra("simslot");
            if (simSlot == null) {
                return new Quadruples<>(false, "error", "Please Provide sim slot", "P006");
            }
            if (simSlot.equals("")) {
                return new Quadruples<>(false, "error", "Please Provide sim slot", "DB008");
            }
        }
        return new Quadruples<>(true, "", "", "");
    }
    //end - method to validate the intent data passed by the partner app

}
