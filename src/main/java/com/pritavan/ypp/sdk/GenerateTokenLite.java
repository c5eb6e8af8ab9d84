/*
 * Checks a partner's JSON request on Android, gathers device and SIM identifiers, encrypts a token
 * request and posts it to a server, then reports the outcome through a GetTokenCallback. Control
 * runs from generateToken to Validation, then getSimDetails, then gettoken. Each step either moves
 * on to the next or stops through finishActivity, which sends an error JSON. Validation and
 * getSimDetails fill the instance fields that gettoken reads, so gettoken depends on those steps
 * having run first. The server reply arrives asynchronously in a ServiceCallBack, which turns
 * success, server status codes and transport failures into callback payloads.
 */
package com.pritavan.ypp.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.lorsatix.SubscriptionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pritavan.ypp.sdk.Modules.GetTokenModule;
import com.pritavan.ypp.sdk.NetworkController.ApiClient;
import com.pritavan.ypp.sdk.NetworkController.ApiServices;
import com.pritavan.ypp.sdk.Utils.ConstantMethods;
import com.pritavan.ypp.sdk.Utils.RootUtils;
import com.pritavan.ypp.sdk.interfaces.GetTokenCallback;

import dalvik.system.DexFile;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * All request state lives in public instance fields, so calling generateToken again on the same
 * instance overwrites deviceId, version, packageName and subscriptionId, but keeps
 * isTalsecImported and exception from earlier calls.
 */
public class GenerateTokenLite {
    /**
     * Partner input. Validation requires key, PartnerReferenceNumber, mobileNumber, encryptionkey
     * and servicename. It reads isTalsecImported and registrationReferenceNumber only when they
     * are present.
     */
    public JSONObject partnerJson;
    public Context appContext;
    /**
     * Receives the final result: either a success object built in onResponse or an error object
     * built by finishActivity.
     */
    public GetTokenCallback dbSdkCallback;

    /**
     * Becomes true only when the partner sets isTalsecImported to "true" and the package prefix is
     * found in the APK. The value is then passed to RootUtils.isRooted.
     */
    public boolean isTalsecImported = false;

    public GenerateTokenLite(JSONObject partnerJson, Context appContext, GetTokenCallback dbSdkCallback) {
        this.partnerJson = partnerJson;
        this.appContext = appContext;
        this.dbSdkCallback = dbSdkCallback;
    }
    /**
     * Sent as exception_msg in every error payload. It is empty until onFailure stores the
     * throwable's class name and message there.
     */
    public String exception = "";
    /**
     * Opens the app's own APK as a DexFile and walks its class names, returning true at the first
     * one starting with the prefix. It returns false if nothing matches or if reading fails with
     * an IOException. The finally block closes the DexFile on every path that opened it.
     */
    public static boolean isTalsecLibraryPresent(Context context) {
        String packageToCheck = "com.aheaditec.talsec"; // Library package

        DexFile dexFile = null;
        try {
            // Check if the class exists at runtime
            String sourceDir = context.getPackageCodePath(); // APK file path
            dexFile = new DexFile(sourceDir);
            Enumeration<String> entries = dexFile.entries();
            while (entries.hasMoreElements()) {
                String className = entries.nextElement();
                // Because this is a prefix match, classes in subpackages of the prefix also count.
                if (className.startsWith(packageToCheck)) {
                    Log.d("ContentValues", "Library class found: " + className);
                    return true;
                }
            }
        } catch (IOException e) {
            Log.e("ContentValues", "Error reading dex file", e);
        } finally {
            try {
                if (dexFile != null) dexFile.close();
            } catch (IOException e) {
                e.getMessage();
            }
        }
        Log.d("ContentValues", "Library not found: " + packageToCheck);
        return false;
    }

    /**
     * Result of the last subscription lookup. A null list ends the flow with DB116 and an empty
     * list with DB008.
     */
    public List<SubscriptionInfo> sendSimDetails;

    public String subscriptionId = "";
    public String deviceId;
    public String version;
    public String packageName;
    public String deviceMake;

    public int REQUEST_PERMISSION = 1;

    /**
     * Without READ_PHONE_STATE granted, this reports DB017 and stops. Nothing here requests the
     * permission, so the host app must obtain it before calling.
     */
    public void generateToken() {
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            finishActivity("error", "Permission Denied", "DB017");
        }else {
            Validation();
        }
    }

    /**
     * Checks the fields in a fixed order and reports only the first failure. For example, a
     * request missing both key and mobileNumber gets P006 for the key. getString throws
     * JSONException for an absent field, so a missing required field usually ends in the catch
     * below as DB011.
     */
    public void Validation(){
        try{
            // The flag is honoured only when it is present, non-empty and exactly "true". Any
            // other value leaves isTalsecImported as it was.
            if (partnerJson.has("isTalsecImported") && !(partnerJson.getString("isTalsecImported").equals(""))) {
               if(partnerJson.getString("isTalsecImported").equals("true")){
                   //If Talsec is used By partner then we will include talsec import check
                    Log.d("isLibraryPresent",isTalsecLibraryPresent(appContext)+"");
                   if(isTalsecLibraryPresent(appContext)){
                       isTalsecImported = true;
                   }
               }
            }
            ConstantMethods cons = new ConstantMethods();

            // The blank check trims but the length check does not. So "   " gives P006, a
            // 9-character key gives P001, and a 10-character key with a leading space passes.
            if (partnerJson.getString("key") == null || partnerJson.getString("key").trim().equals("")) {
                finishActivity("error",
                        "Please Provide partner key", "P006");
            } else if (partnerJson.getString("key").length() != 10) {
                finishActivity("error",
                        "Please Provide correct partner key", "P001");
            } else if (partnerJson.getString("PartnerReferenceNumber") == null || partnerJson.getString("PartnerReferenceNumber").equals("")) {
                finishActivity("error",
                        "Please Provide partner reference number", "P006");
            } else if (partnerJson.getString("mobileNumber") == null || partnerJson.getString("mobileNumber").equals("")) {
                finishActivity("error",
                        "Please Provide mobile number", "P006");
            } else if (partnerJson.getString("mobileNumber").length() < 8 || partnerJson.getString("mobileNumber").length() > 10) {
                finishActivity("error",
                        "Please Provide correct mobile number", "DB005");
            } else if (partnerJson.getString("encryptionkey") == null || partnerJson.getString("encryptionkey").equals("")) {
                finishActivity("error",
                        "Please Provide encryption key", "P006");
            } else if (partnerJson.getString("servicename") == null || partnerJson.getString("servicename").equals("")) {
                finishActivity("error",
                        "Please Provide service name", "P006");
            } else if (RootUtils.isRooted(appContext, isTalsecImported)) {
                finishActivity("error",
                        "Device not supported", "DB010");
            }else {
                // These four values are read later by gettoken. If deviceId is null,
                // deviceId.equals throws and the catch reports DB011, the same code used for an
                // empty deviceId or packageName.
                deviceId = cons.getDeviceUniqueId(appContext);
                version = "Android " + android.os.Build.VERSION.RELEASE;
                packageName = appContext.getPackageName();
                deviceMake = ConstantMethods.getDeviceName();

                if (deviceId.equals("")) {
                    finishActivity("error", "Unknown Error", "DB011");
                } else if (packageName.equals("")) {
                    finishActivity("error", "Unknown Error", "DB011");
                } else {
                    getSimDetails(appContext);
                }
            }
        }catch (Exception e){
            finishActivity("error", "Unknown Error - " + e.getMessage(), "DB011");
        }
    }

    /**
     * Builds the error payload for the callback. The type is always "error", status_msg becomes
     * error_msg, and retryCounter is read from the static field in ConstantMethods and sent as a
     * string.
     */
    public void finishActivity(String result, String status_msg, String status_code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status_code", status_code);
            jsonObject.put("error_msg", status_msg);
            jsonObject.put("exception_msg", exception);
            jsonObject.put("retryCounter", ConstantMethods.retryCounter + "");
            jsonObject.put("db_sdk_version", BuildConfig.YB_DB_BUILD_VERSION);
            jsonObject.put("type", "error");
        } catch (Exception e) {
            e.getMessage();
        }

        dbSdkCallback.sdkCallBack(jsonObject);
    }

    /**
     * The annotation limits this to API 22 and above. Any exception here is reported as DB116.
     * That includes a JSONException thrown by gettoken while it builds the request, since gettoken
     * declares the exception and does not catch it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public void getSimDetails(Context context) {
        try {
            sendSimDetails = SubscriptionUtils.getActiveSubscriptions(context);
            if (sendSimDetails != null) {
                if (sendSimDetails.size() > 0) {
                    ConstantMethods cons = new ConstantMethods();
                    subscriptionId = "";
                    // Each SIM's entry calls getDeviceUniqueId again instead of reusing the
                    // deviceId field. In the shown flow both come from the same context.
                    for (SubscriptionInfo info : sendSimDetails) {
                        // Builds a comma-separated list of deviceId plus subscription id for each
                        // SIM. For example, deviceId "abc" with subscriptions 1 and 2 gives
                        // "abc1,abc2". The field is reset first, so a second generateToken call on
                        // the same instance sends only the current SIMs.
                        if (subscriptionId.equals("")) {
                            subscriptionId = cons.getDeviceUniqueId(context) + String.valueOf(info.getSubscriptionId());
                        } else {
                            subscriptionId = subscriptionId + "," + cons.getDeviceUniqueId(context) + String.valueOf(info.getSubscriptionId());
                        }
                        Log.d("subscriptionId", " Number is " + subscriptionId);
                    }
                    // This service-name check runs after the SIM loop. So the service is rejected
                    // with DB011 only when at least one active subscription exists; with no SIMs,
                    // DB008 wins.
                    if (partnerJson.getString("servicename").equals("TPT_BANKING_SERVICES_CONSENT")) {
                        finishActivity("error", "Unknown Error - Service Not Allowed", "DB011");
                    } else if (!subscriptionId.equals("")) {
                        gettoken(subscriptionId);
                    } else {
                        finishActivity("error", "Unable to send SMS due to issue detected with selected sim - subscriptionId empty", "DB116");
                    }
                } else {
                    finishActivity("error", "SIM not present", "DB008");
                }
            } else {
                finishActivity("error", "Unable to send SMS due to issue detected with selected sim - send sim details empty", "DB116");

            }
        }catch (Exception e){
            e.getMessage();
            finishActivity("error", "Unable to send SMS due to issue detected with selected sim - " + e.getMessage(), "DB116");
        }
    }

    /**
     * Builds the plain request from partnerJson and the shared fields, then encrypts it with
     * aesNewEncrypt, the partner's encryptionkey and a fresh 16-byte random IV. The outer request
     * sends the ciphertext together with the Base64 IV, the key and the serviceName.
     */
    public void gettoken(String subscriptionId) throws JSONException {
        JsonObject request = new JsonObject();
        JsonObject finalRequest = new JsonObject();

        request.addProperty("partnerReferenceNumber", partnerJson.getString("PartnerReferenceNumber"));
        request.addProperty("deviceId", deviceId);
        request.addProperty("simId", subscriptionId);
        request.addProperty("applicationPackageName", packageName);
        request.addProperty("deviceOS", version);
        request.addProperty("mobileNumber",partnerJson.getString("mobileNumber"));
        request.addProperty("serviceName",partnerJson.getString("servicename"));
        request.addProperty("sdkValidationCheck","true");
        request.addProperty("udf1","");
        request.addProperty("udf2","");
        request.addProperty("udf3","");
        request.addProperty("udf4","");

        // registrationReferenceNumber is optional and is added only when present and non-empty.
        if (partnerJson.has("registrationReferenceNumber") && !partnerJson.getString("registrationReferenceNumber").equals("")) {
            request.addProperty("registrationReferenceNumber", partnerJson.getString("registrationReferenceNumber"));
        }
        try {
            ConstantMethods constantMethods = new ConstantMethods();
            byte[] iv = new byte[16];
            // If SHA1PRNG is not available, getInstance throws NoSuchAlgorithmException, which the
            // catch below reports as DB011 before anything is sent.
            SecureRandom.getInstance("SHA1PRNG").nextBytes(iv);
            String body = constantMethods.aesNewEncrypt(request.toString(),partnerJson.getString("encryptionkey"),iv);
            // An empty string from aesNewEncrypt is treated as a bad encryption key, and the
            // request stops with DB117 before any network call.
            if(body.equals("")) {
                finishActivity("error", "Invalid encryption key passed", "DB117");
            }else {
                // The exact IV bytes used for encryption are sent so the receiver can decrypt.
                // NO_WRAP keeps the Base64 text free of line breaks.
                finalRequest.addProperty("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
                finalRequest.addProperty("key", partnerJson.getString("key"));
                finalRequest.addProperty("serviceName", partnerJson.getString("servicename"));
                finalRequest.addProperty("body", body);

                ApiServices apiServices = ApiClient.getClient(appContext).create(ApiServices.class);
                // The SDK build version is passed to the service call alongside the request body.
                Call<GetTokenModule> call = apiServices.gettoken(finalRequest, BuildConfig.YB_DB_BUILD_VERSION);
                Log.d("TEST!", "gettoken:YB_DB_VERSION " + BuildConfig.YB_DB_BUILD_VERSION);
                ApiClient.hitServer(appContext, call, new ServiceCallBack<GetTokenModule>() {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
                    @Override
                    public void onResponse(Call<GetTokenModule> call, Response<GetTokenModule> response) {
                        try {
                            // Gson turns a null body into the text "null", which the JSONObject
                            // constructor rejects. So a missing body becomes DB011 before
                            // getModule is read.
                            Gson gson = new Gson();
                            String response2 = gson.toJson(response.body());
                            // Throws when the body is missing or not a JSON object
                            JSONObject jsonObject1 = new JSONObject(response2);

                            GetTokenModule getModule = response.body();
                            // "00" means success. The payload then carries device_token and
                            // ypp_reference_number, and tokenValidTill is added only when it is
                            // non-null and non-empty.
                            if (getModule.getResult().getApi_status().equals("00")) {

                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("result", getModule.getResult().getApi_status_message());
                                jsonObject.put("status_code", getModule.getResult().getApi_status());
                                jsonObject.put("device_token", getModule.getResult().getDeviceToken());
                                jsonObject.put("ypp_reference_number", getModule.getResult().getYppReferenceNumber());
                                jsonObject.put("retryCounter",ConstantMethods.retryCounter+"");
                                jsonObject.put("db_sdk_version", BuildConfig.YB_DB_BUILD_VERSION);

                                if(getModule.getResult().getTokenValidTill()!=null && !getModule.getResult().getTokenValidTill().equals("")) {
                                    jsonObject.put("tokenValidTill", getModule.getResult().getTokenValidTill());
                                }

                                jsonObject.put("type", "success");
                                dbSdkCallback.sdkCallBack(jsonObject);

                            } else {
                                // Two server codes are remapped: DB109 keeps its code with a fixed
                                // message, and DB113 is reported as DB009. Any other status is
                                // forwarded with the server's own message and code.
                                if (getModule.getResult().getApi_status().equals("DB109")) {
                                    finishActivity("error", "Send SMS Outward", "DB109");
                                } else if (getModule.getResult().getApi_status().equals("DB113")) {
                                    finishActivity("error", "Send SMS Outward", "DB009");
                                } else {
                                    finishActivity("error", getModule.getResult().getApi_status_message(), getModule.getResult().getApi_status());
                                }

                            }
                        } catch (Exception e) {
                            e.getMessage();
                            finishActivity("error", "Unknown Error - " + e.getMessage(), "DB011");
                        }
                    }

                    @Override
                    public void onFailure(Call<GetTokenModule> call, Throwable t) {
                        // DB118 stays the code for any throwable that matches no branch below.
                        String errorCode = "DB118";
                        String errorMsg = "Network failure";

                        // Order matters here. SSLPeerUnverifiedException, UnknownHostException and
                        // SocketTimeoutException all extend IOException, so the general
                        // IOException branch has to come last or it would catch them first.
                        if (t instanceof SSLPeerUnverifiedException) {
                            errorCode = "DB128";
                            errorMsg = "Old Resource Found";
                            Log.e("SSL Pinning", "SSL Pinning failed: " + t.getMessage());
                        } else if (t instanceof UnknownHostException) {
                            errorCode = "DB133";
                            Log.e("DEBUG", "DNS Error", t);
                            try {

                                // Repeats the lookup by hand only to put the resolved addresses,
                                // or the lookup error, into the message. The request itself is not
                                // resent from this branch.
                                InetAddress[] addresses = InetAddress.getAllByName(appContext.getResources().getString(R.string.dbsdk_base_urls));
                                StringBuilder sb = new StringBuilder();
                                for (InetAddress addr : addresses) {
                                    sb.append(addr.getHostAddress()).append(" ");
                                }
                                Log.e("DEBUG", "Resolved IPs: " + sb.toString().trim());
                                errorMsg = "DNS lookup failed " + sb.toString().trim();
                            } catch (Exception e) {
                                Log.e("DEBUG", "Failed to resolve DNS manually", e);
                                errorMsg = "DNS lookup failed " + e.getMessage();
                            }

                        } else if (t instanceof SocketTimeoutException) {
                            errorCode = "DB121";
                            errorMsg = "Request timed out";

                        } else if (t instanceof IOException) {
                            errorCode = "DB134";
                            errorMsg = "Network I/O error";

                        } else {
                            // Unknown or other error
                            Log.e("Retrofit", "Other network error: " + t.getMessage());
                        }
                        // Set before finishActivity so that this payload carries the throwable as
                        // exception_msg.
                        exception = t.getClass().getSimpleName()+" "+t.getMessage();
                        finishActivity("error", errorMsg, errorCode);
                    }

                    @Override
                    public void ontokenexpired(Response<GetTokenModule> response, String status) {
                        if (response.code() == 401) {
                            if (status.equalsIgnoreCase("Token expired")) {
                                // call here is the local from gettoken, captured by the anonymous
                                // class. A clone is needed because an executed Retrofit Call
                                // cannot be enqueued again.
                                call.clone().enqueue(this); // Retry the original call
                            }
                        }
                    }

                    @Override
                    public void onError(String errorType, String errorMessage, String errorCode) {
                        finishActivity("error", errorMessage, errorCode);
                    }

                });
            }
        } catch (Exception e) {
            // Catches failures between building the IV and queuing the call, such as in encryption
            // or client setup, and reports them as DB011.
            e.getMessage();
            finishActivity("error", "Unknown Error - " + e.getMessage(), "DB011");
        }
    }
}
