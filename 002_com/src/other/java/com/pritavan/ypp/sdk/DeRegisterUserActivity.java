/*
 * Runs a partner-initiated de-registration of this device's SIMs and hands the outcome back to the
 * calling activity through setResult. onCreate shows the loader and checks READ_PHONE_STATE and
 * SEND_SMS; when both are held it calls Validation at once, otherwise onRequestPermissionsResult
 * calls it after the user grants both. Validation checks the intent extras and the device, fills
 * deviceId, deviceOs and packageName, and calls getSimDetails. getSimDetails builds the SIM id
 * list and passes it to deRegisterUser, which encrypts the request and sends it. Results and
 * errors are reported through finishActivity, which hides the loader and sets RESULT_OK or
 * RESULT_CANCELED with a message and status code.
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
import android.telephony.SubscriptionInfo;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sms.helper.SimSubscriptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pritavan.ypp.sdk.Modules.GetTokenModule;
import com.pritavan.ypp.sdk.NetworkController.ApiClient;
import com.pritavan.ypp.sdk.NetworkController.ApiServices;
import com.pritavan.ypp.sdk.Utils.ConstantMethods;
import com.pritavan.ypp.sdk.Utils.RootUtils;
import com.pritavan.ypp.sdk.Utils.SDKCustomLoader;

import java.security.SecureRandom;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class DeRegisterUserActivity extends AppCompatActivity {

    /**
     * Comma-separated SIM ids built by getSimDetails; it starts empty and each active subscription
     * appends the device unique id followed by the subscription id.
     */
    public String simIds = "";

    /**
     * Self reference used where the inner callback and the helpers need this activity as a
     * Context.
     */
    public DeRegisterUserActivity activity = this;

    /**
     * Filled in getSimDetails; a null list there ends the flow with DB116 and an empty one with
     * DB008.
     */
    public List<SubscriptionInfo> subscriptions;

    /**
     * Request code for the permission request in onCreate; onRequestPermissionsResult compares
     * against the literal 1, so the two must change together.
     */
    public int permissionRequestCode = 1;

    /**
     * Shared loader shown in onCreate and hidden by finishActivity and by the response callback.
     */
    public SDKCustomLoader loader = SDKCustomLoader.getInstance();

    /**
     * Set by Validation just before getSimDetails runs and read by deRegisterUser when it builds
     * the payload; they stay null if validation stops earlier.
     */
    public String deviceId;
    public String deviceOs;
    public String packageName;
    /**
     * Becomes true in Validation only when the caller's flag extra is "true" and the named library
     * is present; it is then passed to RootUtils.isRooted.
     */
    public boolean talsecImported = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked on every API level except 26, where the requested orientation is left
        // unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays for the
        // whole flow.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_de_register_user);

        // The loader is shown unless showProgressDialog is "false" ignoring case; a missing extra
        // or any other value, such as "yes", still shows it.
        if (getIntent().getStringExtra("showProgressDialog") != null) {
            if (getIntent().getStringExtra("showProgressDialog").equalsIgnoreCase("true")) {

                loader.showProgress(activity, "", false, R.raw.clockwithborders_db_sdk);
            } else if (getIntent().getStringExtra("showProgressDialog").equalsIgnoreCase("false")) {

            } else {
                loader.showProgress(activity, "", false, R.raw.clockwithborders_db_sdk);
            }
        } else {
            loader.showProgress(activity, "", false, R.raw.clockwithborders_db_sdk);
        }
        // Both permissions must already be granted to go straight to Validation; if either is
        // missing, both are requested together and the flow resumes in onRequestPermissionsResult.
        int readPhoneStatePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        int sendSmsPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS);


        if (readPhoneStatePermission == PackageManager.PERMISSION_GRANTED && sendSmsPermission == PackageManager.PERMISSION_GRANTED) {
            Validation();
        } else {
            String[] permissionRequired = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS};
            ActivityCompat.requestPermissions(this, permissionRequired, permissionRequestCode);
        }

    }

    /**
     * Builds the de-registration payload for the given SIM id list, encrypts it with the caller's
     * encryptionkey extra and a fresh IV, and sends it. The plain payload carries device, package,
     * mobile number and service data, the fixed reason PARTNER_INITIATED and empty udf1 to udf4
     * fields. The request sent holds only iv, key, serviceName and the encrypted body. The outcome
     * arrives through the ServiceCallBack built below.
     */
    public void deRegisterUser(String simId) {
        JsonObject dataToEncrypt = new JsonObject();
        JsonObject requestData = new JsonObject();
        dataToEncrypt.addProperty("deviceId", deviceId);
        dataToEncrypt.addProperty("simId", simId);
        dataToEncrypt.addProperty("applicationPackageName", packageName);
        dataToEncrypt.addProperty("deviceOS", deviceOs);
        dataToEncrypt.addProperty("mobileNumber", getIntent().getStringExtra("mobileNumber"));
        dataToEncrypt.addProperty("serviceName", getIntent().getStringExtra("servicename"));
        dataToEncrypt.addProperty("deactivationReason", "PARTNER_INITIATED");
        dataToEncrypt.addProperty("udf1", "");
        dataToEncrypt.addProperty("udf2", "");
        dataToEncrypt.addProperty("udf3", "");
        dataToEncrypt.addProperty("udf4", "");
        try {
            ConstantMethods constantMethods = new ConstantMethods();
            // A new random 16-byte IV is drawn for every request and sent in clear next to the
            // encrypted body.
            byte[] iv = new byte[16];
            SecureRandom.getInstance("SHA1PRNG").nextBytes(iv);
            String encStringData = ConstantMethods.aesNewEncrypt(dataToEncrypt.toString(), (getIntent().getStringExtra("encryptionkey")), iv);
            // An empty result from aesNewEncrypt is taken to mean the key was unusable; it ends
            // with DB117 and no request is sent.
            if (encStringData.equals("")) {
                finishActivity("error", "Invalid encryption key passed", "DB117");
            } else {
                // NO_WRAP keeps the IV free of line breaks: 16 bytes become 24 characters.
                requestData.addProperty("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
                requestData.addProperty("key", getIntent().getStringExtra("key"));
                requestData.addProperty("serviceName", getIntent().getStringExtra("servicename"));
                requestData.addProperty("body", encStringData);

                // The Call is final so ontokenexpired can clone it for a retry; the build version
                // goes to deRegister as a second argument.
                final Call service = ApiClient.getClient(activity).create(ApiServices.class).deRegister(requestData, BuildConfig.YB_DB_BUILD_VERSION);

                Log.d("TEST!", "deRegisterUser: " + "YB_DB_"+ "VERSION " + BuildConfig.YB_DB_BUILD_VERSION);

                ServiceCallBack<GetTokenModule> callbackService = new ServiceCallBack<GetTokenModule>() {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
                    @Override
                    public void onResponse(Call<GetTokenModule> call, Response<GetTokenModule> response) {
                        try {
                            // A null body or result throws in this block and is reported as DB011
                            // by the catch. Status "00" returns the fixed success text; any other
                            // status is returned as status_code with the server's message as
                            // error_msg.
                            loader.hideProgress();
                            String json = new Gson().toJson(response.body());
                            JSONObject jsonObject = new JSONObject(json);
                            String apiStatus = response.body().getResult().getApi_status();
                            if (apiStatus.equals("00")) {
                                finishActivity("result", "De Registration Successful",
                                        response.body().getResult().getApi_status() + "");
                            } else {
                                finishActivity("error", response.body().getResult().getApi_status_message(), response.body().getResult().getApi_status());
                            }

                        } catch (Exception e) {
                            e.getMessage();
                            finishActivity("error", "Unknown Error - " + e.getMessage(), "DB011");
                        }
                    }

                    @Override
                    public void onFailure(Call<GetTokenModule> call, Throwable t) {
                        // Transport failures here and errors reported through onError are both
                        // mapped to DB118.
                        finishActivity("error", "Server not reachable", "DB118");
                    }


                    @Override
                    public void ontokenexpired(Response<GetTokenModule> response, String message) {
                        // Only a 401 with "Token expired" is retried. The call is cloned because a
                        // Retrofit Call can run only once. The retry's own callbacks finish the
                        // activity with its result.
                        if (response.code() == 401 && message.equalsIgnoreCase("Token expired")) {
                            service.clone().enqueue(this);
                        }
                    }

                    @Override
                    public void onError(String errorType, String errorMessage, String errorCode) {
                        finishActivity("error", "Server not reachable", "DB118");
                    }
                };

                ApiClient.hitServer(activity, service, callbackService);
            }
        } catch (Exception ex) {

            // Any exception while building, encrypting or sending, including an unknown SHA1PRNG
            // algorithm, ends with DB011 and its message.
            ex.getMessage();

            finishActivity("error", "Unknown Error - " + ex.getMessage(), "DB011");
        }
    }

    /**
     * Reads the active subscriptions, builds simIds and, when the service is allowed, starts
     * deRegisterUser. Example: with device unique id "abc" and subscription ids 1 and 2, simIds
     * becomes "abc1,abc2". Because simIds is a field, ids are appended to whatever it already
     * holds.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public void getSimDetails(Context context) {
        try {
            subscriptions = SimSubscriptions.getActiveSubscriptions(context);

            if (subscriptions != null) {
                if (subscriptions.size() > 0) {
                    ConstantMethods constantMethods = new ConstantMethods();

                    for (SubscriptionInfo subscription : subscriptions) {
                        int subscriptionId = subscription.getSubscriptionId();
                        if (simIds.equals("")) {
                            simIds = constantMethods.getDeviceUniqueId(context) + String.valueOf(subscriptionId);
                        } else {
                            simIds = simIds + "," + constantMethods.getDeviceUniqueId(context) + String.valueOf(subscriptionId);
                        }
                        Log.d("subscriptionId", " Number is " + simIds);
                    }

                    // TPT_BANKING_SERVICES_CONSENT may not be de-registered here and ends with
                    // DB011; a null servicename cannot reach this point because Validation rejects
                    // it first.
                    if (!getIntent().getStringExtra("servicename").equals("TPT_BANKING_SERVICES_CONSENT")) {
                        if (!simIds.equals("")) {

                            deRegisterUser(simIds);
                        } else {
                            finishActivity("error", "Unable to send SMS due to issue detected with selected sim", "DB116");
                        }

                    } else {
                        finishActivity("error", "Unknown Error - Service Not Allowed", "DB011");
                    }


                } else {
                    finishActivity("error", "SIM not present", "DB008");
                }
            } else {
                finishActivity("error", "Unable to send SMS due to issue detected with selected sim", "DB116");
            }
        } catch (Exception ex) {
            ex.getMessage();

            finishActivity("error", "Unknown Error - " + ex.getMessage(), "DB011");
        }
    }

    /**
     * Hides the loader and ends the activity. "result" returns RESULT_OK with the message under
     * "result"; "error" returns RESULT_CANCELED with "status_code" and "error_msg". Any other
     * operation string only hides the loader and leaves the activity open.
     */
    public void finishActivity(String operation, String message, String status_code) {
        loader.hideProgress();
        if (operation.equals("result")) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", message);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } else if (operation.equals("error")) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("status_code", status_code);
            returnIntent.putExtra("error_msg", message);
            setResult(Activity.RESULT_CANCELED, returnIntent);
            finish();
        }
    }

    /**
     * Back presses are ignored, so the user cannot leave before a result has been set through
     * finishActivity.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Handles the answer to the request from onCreate; grantResults follows the order of
     * permissionRequired, READ_PHONE_STATE first. A missing entry, as when the request is
     * cancelled, counts as denied. A denied READ_PHONE_STATE ends with DB017 and a denied SEND_SMS
     * with DB018; Validation runs only when both are granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("DialogPermission", "Ho! Ho! Ho!");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            int readPhonePermission = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
            int sendSmsPermission = grantResults.length > 1 ? grantResults[1] : PackageManager.PERMISSION_DENIED;

            if (readPhonePermission == PackageManager.PERMISSION_DENIED) {
                finishActivity("error", "READ_PHONE_STATE access denied", "DB017");

            }
            if (sendSmsPermission == PackageManager.PERMISSION_DENIED) {
                finishActivity("error", "SEND_SMS access denied", "DB018");

            }
            if (readPhonePermission == PackageManager.PERMISSION_GRANTED && sendSmsPermission == PackageManager.PERMISSION_GRANTED) {
                Validation();

            }
        }
    }

    /**
     * Checks the caller's extras in order and stops at the first failure: key non-blank and
     * exactly 10 characters, mobileNumber non-empty with 8 to 10 characters, then encryptionkey
     * and servicename non-empty. The blank check trims the key but the length check counts it
     * untrimmed. For example a 7-digit number fails with DB005 and a 9-character key with P001. It
     * then rejects rooted devices, fills the device fields and calls getSimDetails.
     */
    public void Validation() {
        try {
            if (getIntent().hasExtra("isTalsecImported") && !getIntent().getStringExtra("isTalsecImported").equals("")) {
                if (getIntent().getStringExtra("isTalsecImported").equals("true") && ConstantMethods.isLibraryPresent(activity, "com.aheaditec.talsec")) {
                    talsecImported = true;
                }
            }

            ConstantMethods constantMethods = new ConstantMethods();

            if (getIntent().getStringExtra("key") != null) {
                if (!getIntent().getStringExtra("key").trim().equals("")) {
                    if (getIntent().getStringExtra("key").length() == 10) {
                        if (getIntent().getStringExtra("mobileNumber") != null) {

                            String mobileNumber = getIntent().getStringExtra("mobileNumber");

                            if (!mobileNumber.equals("")) {
                                if (getIntent().getStringExtra("mobileNumber").length() >= 8 && getIntent().getStringExtra("mobileNumber").length() <= 10) {

                                    if (getIntent().getStringExtra("encryptionkey") != null) {
                                        if (!getIntent().getStringExtra("encryptionkey").equals("")) {

                                            if (getIntent().getStringExtra("servicename") != null) {

                                                String servicename = getIntent().getStringExtra("servicename");

                                                if (!servicename.equals("")) {

                                                    // Rooted devices end with DB010 before any device
                                                    // data is read.
                                                    if (RootUtils.isRooted(activity, talsecImported)) {

                                                        finishActivity("error", "Device not supported", "DB010");

                                                        return;

                                                    }
                                                    // An empty device id or package name ends with
                                                    // DB011; deviceOs takes a form such as "Android 13".
                                                    deviceId = constantMethods.getDeviceUniqueId(this);

                                                    deviceOs = "Android " + Build.VERSION.RELEASE;

                                                    packageName = getApplicationContext().getPackageName();

                                                    ConstantMethods.getDeviceName();

                                                    if (!deviceId.equals("")) {

                                                        if (!packageName.equals("")) {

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
                        finishActivity("error", "Please Provide correct partner key", "P001");
                    }
                } else {
                    finishActivity("error", "Please Provide partner key", "P006");
                }
            } else {
                finishActivity("error", "Please Provide partner key", "P006");
            }
        } catch (Exception ex) {
            // Any exception during validation is returned with its own message and an empty status
            // code.
            finishActivity("error", ex.getMessage(), "");
        }
    }
}
