/*
 * Validates the caller's intent extras, checks the device for root, collects device and SIM
 * identifiers, and requests a device token from the server, handing the outcome back to the
 * calling activity as a result intent. onCreate shows the loader, then either starts
 * checkRootAndValidate at once or waits for onRequestPermissionsResult to grant READ_PHONE_STATE
 * and SEND_SMS. The root check runs on a single background thread and posts Validation back to the
 * main thread. Validation fills the device fields and calls getSimDetails, which builds the SIM id
 * list and calls gettoken; gettoken encrypts the request and maps each server callback to a status
 * code. Outcomes reach the caller through finishActivity or, on success, a direct setResult, both
 * carrying retryCounter and the SDK build version.
 */
package com.pritavan.ypp.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SubscriptionInfo;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorsatix.SubscriptionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pritavan.ypp.sdk.Modules.GetTokenModule;
import com.pritavan.ypp.sdk.NetworkController.ApiClient;
import com.pritavan.ypp.sdk.NetworkController.ApiServices;
import com.pritavan.ypp.sdk.Utils.ConstantMethods;
import com.pritavan.ypp.sdk.Utils.RootUtils;
import com.pritavan.ypp.sdk.Utils.SDKCustomLoader;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class GetTokenActivity extends AppCompatActivity {
    /**
     * Active subscriptions from the last getSimDetails call; null until that call runs.
     */
    public List<SubscriptionInfo> subscriptionInfoList;
    /**
     * deviceId, deviceOS and applicationPackageName are set in Validation before getSimDetails
     * runs. simIds starts empty and is appended to, so its empty check in getSimDetails marks the
     * first entry.
     */
    public String deviceOS, applicationPackageName, deviceId, simIds = "";
    /**
     * Self-reference passed wherever the anonymous callback or the lambdas need the activity as a
     * Context.
     */
    public GetTokenActivity activity = this;
    /**
     * Request code 1 matches the only case handled in onRequestPermissionsResult.
     */
    public int permissionRequestCode = 1;
    /**
     * Shared loader from getInstance; it is hidden through getLoader both on success and in
     * finishActivity.
     */
    public SDKCustomLoader loader = SDKCustomLoader.getInstance();
    /**
     * Set in onCreate and passed to RootUtils.isRooted on the worker thread.
     */
    public boolean talsecImported = false;

    /**
     * Filled by onFailure and sent as exception_msg with every error result; Validation resets it
     * to empty.
     */
    public String exceptionMessage = "";

    /**
     * A single worker thread, so queued root checks run one at a time off the main thread; it is
     * shut down in onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posts work back to the main thread, where Validation reads the intent and ends the activity.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked on every API level except 26, where the requested orientation is left
        // unchanged.
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // retryCounter is static on ConstantMethods, so it is reset on each launch; its value is
        // returned as a string in every result intent built here.
        ConstantMethods.retryCounter = 0;
        Log.d("BuildConfig.YB_DB_BUILD_VERSION", BuildConfig.YB_DB_BUILD_VERSION);
        // FLAG_SECURE keeps the window out of screenshots, screen recordings and the recents
        // thumbnail.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_get_token);
        // The loader is skipped only when showProgressDialog equals "false" ignoring case; a
        // missing extra or any other value, such as "yes", still shows it.
        if (getIntent().getStringExtra("showProgressDialog") != null) {

            if (getIntent().getStringExtra("showProgressDialog").equalsIgnoreCase("true")) {

                loader.showProgress(activity, "", false, R.raw.clockwithborders_db_sdk);

            } else if (getIntent().getStringExtra("showProgressDialog").equalsIgnoreCase("false")) {

                // no loader when the progress dialog is disabled

            } else {

                loader.showProgress(activity, "", false, R.raw.clockwithborders_db_sdk);
            }
        } else {

            loader.showProgress(activity, "", false, R.raw.clockwithborders_db_sdk);

        }

        // talsecImported becomes true only when the extra equals "true" and isLibraryPresent finds
        // the named package; an empty value is skipped before that comparison.
        if(getIntent().hasExtra("isTalsecImported")) {
            if(!getIntent().getStringExtra("isTalsecImported").equals(""))
                if(getIntent().getStringExtra("isTalsecImported").equals("true")){
                    if(ConstantMethods.isLibraryPresent(activity, "com.aheaditec.talsec")){
                        talsecImported = true;

                    }
                }
        }


        // Both permissions must already be granted to go straight to the root check; otherwise
        // both are requested together and the flow resumes in onRequestPermissionsResult.
        int permissionCheck1 = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        int permissionCheck2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS);
        if (permissionCheck1 == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED) {
            checkRootAndValidate();
        } else {
            String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS};
            ActivityCompat.requestPermissions(this, PERMISSIONS, permissionRequestCode);
        }
    }

    /**
     * Receives the comma-joined simIds list from getSimDetails and sends the whole list as simId.
     */
    public void gettoken(String subscriptionId) {
        JsonObject jsonObject = new JsonObject();
        JsonObject finalRequest = new JsonObject();

        // Fields come from intent extras and from the fields set in Validation; Gson's addProperty
        // writes a JSON null for any extra that is missing.
        jsonObject.addProperty("partnerReferenceNumber", getIntent().getStringExtra("PartnerReferenceNumber"));
        jsonObject.addProperty("deviceId", deviceId);
        jsonObject.addProperty("simId", subscriptionId);
        jsonObject.addProperty("applicationPackageName", applicationPackageName);
        jsonObject.addProperty("deviceOS", deviceOS);
        jsonObject.addProperty("mobileNumber", getIntent().getStringExtra("mobileNumber"));
        jsonObject.addProperty("serviceName", getIntent().getStringExtra("servicename"));
        jsonObject.addProperty("sdkValidationCheck", "true");
        // reserved user-defined fields, sent empty
        jsonObject.addProperty("udf1", "");
        jsonObject.addProperty("udf2", "");
        jsonObject.addProperty("udf3", "");
        jsonObject.addProperty("udf4", "");
        // registrationReferenceNumber is sent only when the extra is present and non-empty.
        if (getIntent().hasExtra("registrationReferenceNumber")) {
            if (!getIntent().getStringExtra("registrationReferenceNumber").equals("")) {
                jsonObject.addProperty("registrationReferenceNumber",
                        getIntent().getStringExtra("registrationReferenceNumber"));
            }
        }

        String json = jsonObject.toString();
        try {
            // A fresh 16-byte IV, one AES block, is drawn for each request and later sent in clear
            // beside the ciphertext as Base64 without line wraps.
            byte[] iv = new byte[16];
            new ConstantMethods();
            SecureRandom.getInstance("SHA1PRNG").nextBytes(iv);

            // aesNewEncrypt reports failure as an empty string, which ends the flow as DB117
            // without contacting the server.
            String aesencrypt = ConstantMethods.aesNewEncrypt(json, getIntent().getStringExtra("encryptionkey"), iv);
            if (aesencrypt.equals("")) {
                finishActivity("error", "Invalid encryption key passed", "DB117");
            } else {
                // The outer envelope keeps iv, partner key and service name readable, while the
                // full inner JSON travels only as the encrypted body.
                finalRequest.addProperty("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
                finalRequest.addProperty("key", getIntent().getStringExtra("key"));
                finalRequest.addProperty("serviceName", getIntent().getStringExtra("servicename"));
                finalRequest.addProperty("body", aesencrypt);
                // The SDK build version is passed to the service call as a second argument
                // alongside the envelope.
                Call<GetTokenModule> gettokencall = ApiClient.getClient(activity).create(ApiServices.class).gettoken(finalRequest, BuildConfig.YB_DB_BUILD_VERSION);
                Log.d("TEST!", "gettoken:YB_DB_VERSION " + BuildConfig.YB_DB_BUILD_VERSION);
                // hitServer runs the call and dispatches to one of the four callbacks below.
                ApiClient.hitServer(activity, gettokencall, new ServiceCallBack<GetTokenModule>() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
                    public void onResponse(Call<GetTokenModule> call, Response<GetTokenModule> response) {
                        try {

                            String json = new Gson().toJson(response.body());
                            JSONObject outputJSON = new JSONObject(json);

                            GetTokenModule getTokenModule = response.body();

                            // Status "00" is the success branch: the server message, status,
                            // device_token and ypp_reference_number go back with RESULT_OK. A null
                            // body or result throws here and is caught below as DB011.
                            if (getTokenModule.getResult().getApi_status().equals("00")) {


                                getLoader(GetTokenActivity.this).hideProgress();
                                Intent intent = new Intent();
                                intent.putExtra("result", getTokenModule.getResult().getApi_status_message());
                                intent.putExtra("status_code", getTokenModule.getResult().getApi_status());
                                intent.putExtra("device_token", getTokenModule.getResult().getDeviceToken());
                                intent.putExtra("ypp_reference_number", getTokenModule.getResult().getYppReferenceNumber());
                                intent.putExtra("retryCounter", ConstantMethods.retryCounter + "");
                                intent.putExtra("db_sdk_version", BuildConfig.YB_DB_BUILD_VERSION);

                                // tokenValidTill is added only when non-null and non-empty, so
                                // callers must treat it as optional.
                                if (getTokenModule.getResult().getTokenValidTill() != null) {
                                    if (!getTokenModule.getResult().getTokenValidTill().equals("")) {
                                        intent.putExtra("tokenValidTill",
                                                getTokenModule.getResult().getTokenValidTill());
                                    }
                                }

                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else if (getTokenModule.getResult().getApi_status().equals("DB109")) {

                                // DB109 is returned with a fixed message instead of the server's
                                // own text.
                                finishActivity("error", "Send SMS Outward", "DB109");


                            } else if (getTokenModule.getResult().getApi_status().equals("DB113")) {


                                finishActivity("error", "Send SMS Outward", "DB009");

                            } else {

                                // Any other status is passed through with the server's own message
                                // and code.
                                finishActivity("error", getTokenModule.getResult().getApi_status_message(), getTokenModule.getResult().getApi_status());

                            }

                        } catch (Exception ex) {
                            ex.getMessage();
                            // Any exception while reading the response, including a missing body,
                            // ends as DB011 with the exception message appended.
                            finishActivity("error", "Unknown Error - " + ex.getMessage(), "DB011");
                        }
                    }

                    @Override
                    public void onFailure(Call<GetTokenModule> call, Throwable t) {
                        // There was an error in getting response from server
                        String errorMessage;
                        String errorCode;

                        // Throwables are matched in this order. SSLPeerUnverifiedException,
                        // UnknownHostException and SocketTimeoutException are all IOException
                        // subclasses, so they must be tested before the IOException branch, or
                        // they would all be reported as DB134.
                        if (t instanceof SSLPeerUnverifiedException) {

                            errorCode = "DB128";
                            errorMessage = "Old Resource Found";

                            Log.e("SSL Pinning", "SSL Pinning failed: " + t.getMessage());
                        } else if (t instanceof java.net.UnknownHostException) {
                            Log.e("DEBUG", "DNS Error", t);
                            try {
                                // On a DNS error the base host from resources is resolved again,
                                // and the addresses found, space-separated, or the lookup's own
                                // error message are put into the DB133 message.
                                java.net.InetAddress[] addresses = java.net.InetAddress.getAllByName(activity.getResources().getString(R.string.dbsdk_base_urls));
                                StringBuilder sb = new StringBuilder();
                                for (java.net.InetAddress address : addresses) {
                                    sb.append(address.getHostAddress()).append(" ");
                                }
                                Log.e("DEBUG", "Resolved IPs: " + sb.toString().trim());
                                errorMessage = "DNS lookup failed " + sb.toString().trim();
                            } catch (Exception dnsException) {
                                Log.e("DEBUG", "Failed to resolve DNS manually", dnsException);
                                errorMessage = "DNS lookup failed " + dnsException.getMessage();
                            }
                            errorCode = "DB133";


                        } else if (t instanceof java.net.SocketTimeoutException) {


                            errorCode = "DB121";
                            errorMessage = "Request timed out";

                        } else if (t instanceof IOException) {


                            errorCode = "DB134";
                            errorMessage = "Network I/O error";

                        } else {


                            errorCode = "DB118";
                            errorMessage = "Network failure";

                            Log.e("Retrofit", "Other network error: " + t.getMessage());
                        }
                        // Written before finishActivity reads it, for example
                        // "SocketTimeoutException timeout".
                        exceptionMessage = t.getClass().getSimpleName() + " " + t.getMessage();
                        finishActivity("error", errorMessage, errorCode);

                    }


                    @Override
                    public void ontokenexpired(Response<GetTokenModule> response, String message) {
                        // Only a 401 with the message "Token expired", in any case, resends the
                        // request; a Retrofit call runs once, so a clone is enqueued with this
                        // same callback, and other cases do nothing here.
                        if (response.code() == 401) {
                            if (message.equalsIgnoreCase("Token expired")) {
                                gettokencall.clone().enqueue(this);
                            }
                        }

                    }

                    @Override
                    public void onError(String errorType, String errorMessage, String errorCode) {
                        // Errors raised inside hitServer pass their own message and code straight
                        // to the caller.
                        finishActivity("error", errorMessage, errorCode);
                    }
                });

            }

        } catch (Exception ex) {
            ex.getMessage();
            // Failures before the request is sent, such as the SHA1PRNG lookup throwing, end as
            // DB011.
            finishActivity("error", "Unknown Error - " + ex.getMessage(), "DB011");
        }

    }

    /**
     * Static accessor that the anonymous callback and finishActivity use to reach this instance's
     * loader.
     */
    public static SDKCustomLoader getLoader(GetTokenActivity getTokenActivity) {
        return getTokenActivity.loader;
    }


    /**
     * Needs API 22, the level that introduced SubscriptionInfo.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public void getSimDetails(Context context) {
        try {

            // A null list ends as DB116, an empty list as DB008, and any other list builds simIds.
            subscriptionInfoList = SubscriptionUtils.getActiveSubscriptions(context);

            if (subscriptionInfoList != null) {
                if (subscriptionInfoList.size() > 0) {
                    ConstantMethods c = new ConstantMethods();
                    for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {

                        // Each entry is the device unique id followed by the subscription id,
                        // joined by commas; with device id "abc" and subscriptions 1 and 2, simIds
                        // becomes "abc1,abc2".
                        if (simIds.equals("")) {
                            simIds = c.getDeviceUniqueId(context) + String.valueOf(subscriptionInfo.getSubscriptionId());
                        } else {
                            simIds = simIds + "," + c.getDeviceUniqueId(context) + String.valueOf(subscriptionInfo.getSubscriptionId());
                        }
                        Log.d("subscriptionId", " Number is " + simIds);
                    }

                    // The service name TPT_BANKING_SERVICES_CONSENT is refused with DB011; any
                    // other name goes on to gettoken. Validation has already checked that the
                    // extra is non-null.
                    if (!getIntent().getStringExtra("servicename").equals("TPT_BANKING_SERVICES_CONSENT")) {
                        if (!simIds.equals("")) {
                            gettoken(simIds);
                        } else {
                            finishActivity("error", "Unable to send SMS due to issue detected with selected sim - subscriptionId empty", "DB116");
                        }
                    } else {
                        finishActivity("error", "Unknown Error - Service Not Allowed", "DB011");
                    }
                } else {
                    finishActivity("error", "SIM not present", "DB008");

                }
            } else {
                finishActivity("error", "Unable to send SMS due to issue detected with selected sim - send sim details empty", "DB116");

            }
        } catch (Exception ex) {
            ex.getMessage();
            // Any exception while reading subscriptions or building the list ends as DB116 with
            // its message appended.
            finishActivity("error", "Unable to send SMS due to issue detected with selected sim - " + ex.getMessage(), "DB116");

        }

    }


    /**
     * "result" returns RESULT_OK with the message; "error" returns RESULT_CANCELED with
     * status_code, error_msg and exceptionMessage. Any other type only hides the loader and leaves
     * the activity open.
     */
    public void finishActivity(String type, String msg, String status_code) {
        getLoader(GetTokenActivity.this).hideProgress();
        if (type.equals("result")) {
            Intent intent = new Intent();
            intent.putExtra("result", msg);
            intent.putExtra("retryCounter", ConstantMethods.retryCounter + "");
            intent.putExtra("db_sdk_version", BuildConfig.YB_DB_BUILD_VERSION);


            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (type.equals("error")) {
            Intent intent = new Intent();
            intent.putExtra("status_code", status_code);
            intent.putExtra("error_msg", msg);
            intent.putExtra("exception_msg", exceptionMessage);
            intent.putExtra("retryCounter", ConstantMethods.retryCounter + "");
            intent.putExtra("db_sdk_version", BuildConfig.YB_DB_BUILD_VERSION);

            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * The back press is swallowed, so the user cannot leave without a result being set.
     */
    @Override
    public void onBackPressed() {
        // Do anything but, don't call super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets a running root check finish but accepts no new tasks.
        executor.shutdown();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("DialogPermission","Ho! Ho! Ho!");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1, the one sent from onCreate, is handled.
        switch (requestCode) {
            case 1:
                // grantResults follows the order of the PERMISSIONS array in onCreate:
                // READ_PHONE_STATE first, then SEND_SMS.
                // A cancelled request delivers empty arrays, which count as denied.
                int phoneStateResult = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
                int sendSmsResult = grantResults.length > 1 ? grantResults[1] : PackageManager.PERMISSION_DENIED;

                // Each denied permission ends the activity with its own code: DB017 for
                // READ_PHONE_STATE, DB018 for SEND_SMS.
                if (phoneStateResult == PackageManager.PERMISSION_DENIED) {
                    finishActivity("error", "READ_PHONE_STATE access denied", "DB017");
                }
                if (sendSmsResult == PackageManager.PERMISSION_DENIED) {
                    finishActivity("error", "SEND_SMS access denied", "DB018");
                }

                // The root check and validation continue only when both permissions are granted.
                if (phoneStateResult == PackageManager.PERMISSION_GRANTED && sendSmsResult == PackageManager.PERMISSION_GRANTED) {
                    checkRootAndValidate();
                }
                break;
        }
    }


    /**
     * Called on the main thread through mainHandler; a rooted device stops at once with DB010.
     */
    public void Validation(boolean isRooted) {


        try {
            // Cleared so text from an earlier failure is not attached to a validation error.
            exceptionMessage = "";
            if(isRooted) {
                finishActivity("error", "Device not supported", "DB010");
            } else {
                ConstantMethods util = new ConstantMethods();


                // Checks run in a fixed order and the first failure sets the code. The key must be
                // non-blank and exactly 10 characters long, or else P001. The mobile number must
                // be 8 to 10 characters, so 9 passes and 11 gives DB005. Any missing or empty
                // value gives P006.
                if (getIntent().getStringExtra("key") != null) {
                    if (!getIntent().getStringExtra("key").trim().equals("")) {
                        if (getIntent().getStringExtra("key").length() == 10) {

                        if (getIntent().getStringExtra("PartnerReferenceNumber") != null) {
                            if (!getIntent().getStringExtra("PartnerReferenceNumber").equals("")) {
                                if (getIntent().getStringExtra("mobileNumber") != null) {
                                    if (!getIntent().getStringExtra("mobileNumber").equals("")) {
                                        if (getIntent().getStringExtra("mobileNumber").length() >= 8 && getIntent().getStringExtra("mobileNumber").length() <= 10) {



                                            if (getIntent().getStringExtra("encryptionkey") != null) {

                                                if (!getIntent().getStringExtra("encryptionkey").equals("")) {
                                                    if (getIntent().getStringExtra("servicename") != null) {

                                                        if (!getIntent().getStringExtra("servicename").equals("")) {

                                                            // These fields must be set before getSimDetails,
                                                            // because gettoken reads them when building the
                                                            // request.
                                                            deviceId = util.getDeviceUniqueId(this);
                                                            deviceOS = "Android " + android.os.Build.VERSION.RELEASE;
                                                            applicationPackageName = getApplicationContext().getPackageName();
                                                            ConstantMethods.getDeviceName();
                                                            // An empty device id or package name ends as DB011.
                                                            if (!deviceId.equals("")) {
                                                                if (!applicationPackageName.equals("")) {
                                                                    getSimDetails(activity);
                                                                } else {

                                                                    finishActivity("error", "Unknown Error", "DB011");

                                                                }
                                                            } else {

                                                                finishActivity("error", "Unknown Error", "DB011");

                                                            }

                                                        } else {
                                                            finishActivity("error", "Please Provide service name", "P006");


                                                        }
                                                    } else {
                                                        finishActivity("error", "Please Provide service name", "P006");


                                                    }
                                                } else {
                                                    finishActivity("error", "Please Provide encryption key", "P006");


                                                }
                                            } else {
                                                finishActivity("error", "Please Provide encryption key", "P006");


                                            }
                                        } else {
                                            finishActivity("error", "Please Provide correct mobile number", "DB005");


                                        }
                                    } else {
                                        finishActivity("error", "Please Provide mobile number", "P006");


                                    }
                                } else {
                                    finishActivity("error", "Please Provide mobile number", "P006");


                                }


                            } else {
                                finishActivity("error", "Please Provide partner reference number", "P006");

                            }

                        } else {
                            finishActivity("error", "Please Provide partner reference number", "P006");

                        }
                         } else {
                             finishActivity("error", "Please Provide correct partner key", "P001");

                        }
                    } else {
                        finishActivity("error", "Please Provide partner key", "P006");

                    }
                } else {
                    finishActivity("error", "Please Provide partner key", "P006");

                }
            }
        } catch (Exception ex) {

            // Any exception during the checks ends as DB011 with its message appended.
            finishActivity("error", "Unknown Error - " + ex.getMessage(), "DB011");
        }

    }


    public final void checkRootAndValidate() {
        // root check runs off the main thread, validation back on it
        executor.execute(() -> {
            // talsecImported is written only in onCreate, before this task is first queued, so the
            // worker thread reads its final value.
            boolean isRooted = RootUtils.isRooted(activity, talsecImported);
            mainHandler.post(() -> {
                Validation(isRooted);
            });
        });
    }
}
