/*
 * Runs one outward-SMS device verification as a screen that returns its outcome to the caller
 * through setResult. onCreate checks permissions. checkRootStatus then tests the device off the
 * main thread, and checkRootResult validates the intent extras. loadSimDetails picks a
 * subscription, requestOutwardSms fetches the SMS text and target numbers from the server, and
 * sendSms sends the text and schedules the polling task. verifySentSms and checkSmsStatus are
 * static helpers that read and report the activity's shared status fields (isSmsSent, isRead,
 * isMsgSent, smsTextLog, additionalInfo). Each failure path shown ends in finishActivity, which
 * also clears isActive so onStop stops treating leaving the screen as a toggle.
 */
package com.pritavan.ypp.sdk;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorsatix.SendOutwardCallback;
import com.lorsatix.SmsSentReceiver;
import com.lorsatix.SendOutwardPollTask;
import com.lorsatix.SendOutwardLocationTask;
import com.lorsatix.SubscriptionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pritavan.ypp.sdk.Modules.GetTokenModule;
import com.pritavan.ypp.sdk.Modules.SMSOutwardModules;
import com.pritavan.ypp.sdk.NetworkController.ApiClient;
import com.pritavan.ypp.sdk.NetworkController.ApiServices;
import com.pritavan.ypp.sdk.Utils.ConstantMethods;
import com.pritavan.ypp.sdk.Utils.RootUtils;
import com.pritavan.ypp.sdk.Utils.SDKCustomLoader;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The static helpers below take the activity as an explicit parameter and read or write its public
 * fields directly, so all stages of one run share state through this instance rather than through
 * return values.
 */
public class SendOutwardSMSActivity extends AppCompatActivity {

    /**
     * These device details are filled in by checkRootResult and loadSimDetails and are sent in
     * request bodies. simId stays empty until a subscription is chosen, and loadSimDetails tests
     * that emptiness before calling requestOutwardSms.
     */
    public String deviceOs = "", packageName = "", deviceMake = "", deviceId = "", simId = "";
    public List<SubscriptionInfo> subscriptionInfos;
    /**
     * Subscription id of the chosen SIM. sendSms asks SmsManager for this subscription, so
     * loadSimDetails must set it before sendSms runs.
     */
    public int subscriptionId;
    /**
     * Sent as text, so unless something sets them they reach the server as "0.0".
     */
    public double latitude = 0.0, longitude = 0.0;
    public SendOutwardSMSActivity activityContext;
    public int retryCount = 1;
    /**
     * Broadcast action shared by the PendingIntent in sendSms and the IntentFilter of
     * smsSentReceiver; both must use the same string for sent results to reach the receiver.
     */
    public String SENT = "SMS_SENT_ACTION";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public int MULTIPLE_PERMISSIONS = 1;
    public String smsContent = "";
    public String virtualMobileNumber = "";
    public String[] virtualNumbers = {};
    /**
     * Raw list used only to wrap the single virtual number when the server returns no list. It is
     * never cleared, so a second response would append another entry.
     */
    public ArrayList numberList=new ArrayList<>();
    /**
     * Polling task scheduled by sendSms; it is kept so the catch block there can remove it from
     * its handler.
     */
    public SendOutwardPollTask timeoutRunnable;
    /**
     * True while the flow is running. finishActivity and stopWaiting clear it, and onStop treats
     * leaving the screen as a toggle only while it is true.
     */
    public boolean isActive = true;
    public SDKCustomLoader progressLoader = SDKCustomLoader.getInstance();
    public PendingIntent sentPendingIntent;
    /**
     * The status flags and texts below are copied into the checkSmsStatus report. isRead is the
     * result of verifySentSms and keeps its value between calls.
     */
    public boolean isSmsSent = false;
    public boolean isRead = false;
    public boolean isMsgSent = false;
    public String smsSentResultCode = "";
    public SmsSentReceiver smsSentReceiver;
    public boolean talsecEnabled = false;
    public String smsTextLog = "";
    public String exceptionMessage = "";
    /**
     * Collects per-row evidence under keys such as fVMobileN, sVMobileN, sTextN and sExecption. It
     * is created in onCreate, so putAdditionalInfo must not run before that.
     */
    public JSONObject additionalInfo;
    /**
     * Running count of body-matching sent rows across all verifySentSms calls. It forms the N
     * suffix of the additionalInfo keys; for example, the first match writes sVMobile1 and sText1.
     */
    public int sentCount = 0;
    /**
     * Sent-box content URI of the SMS provider; querying it needs READ_SMS.
     */
    public static final Uri SENT_URI = Telephony.Sms.Sent.CONTENT_URI;
    /**
     * Starts at 1 and only grows through incrementAttemptCount.
     */
    public int attemptCount = 1;

    /**
     * Single background thread for the root check. It is shut down in onDestroy, after which
     * checkRootStatus would be rejected with RejectedExecutionException.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posts results from the executor back to the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked on every release except API 26 (O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //To prevent screenshots
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(com.pritavan.ypp.sdk.R.layout.activity_s_m_s_send);

        // Stored so that static helpers and callbacks can reach this instance through
        // getActivityContext.
        activityContext = SendOutwardSMSActivity.this;
        // Created here, before any stage can write evidence into it through putAdditionalInfo.
        additionalInfo = new JSONObject();

        packageName = getApplicationContext().getPackageName();

        //check permission for read sms is added or not
        ConstantMethods constantMethods = new ConstantMethods();
        // Runs before the static isReadSmsPermissionDeclaredInManifest flag is first read. That
        // flag decides, here, in the permission request and in onRequestPermissionsResult, whether
        // READ_SMS is part of the flow.
        constantMethods.checkPermission(activityContext);
        // Fails early with DB119 when isPackagePresent is true for this package and READ_SMS is
        // not declared. The return keeps the rest of onCreate from running after finish.
        if (ConstantMethods.isPackagePresent(packageName) && !ConstantMethods.isReadSmsPermissionDeclaredInManifest) {
            //give error
            finishActivity("error", "READ_SMS permission not added in application", "DB119");
            return;
        }

        // The loader is hidden only when the extra equals "false", ignoring case. A missing extra
        // or any other value, such as "yes", shows it.
        if (getIntent().getStringExtra("showProgressDialog") != null) {
            if (getIntent().getStringExtra("showProgressDialog").equalsIgnoreCase("true")) {
                progressLoader.showProgress(activityContext, "", false, R.raw.clockwithborders_db_sdk);

            } else if (getIntent().getStringExtra("showProgressDialog").equalsIgnoreCase("false")) {

            } else {
                progressLoader.showProgress(activityContext, "", false, R.raw.clockwithborders_db_sdk);

            }
        } else {
            progressLoader.showProgress(activityContext, "", false, R.raw.clockwithborders_db_sdk);

        }

        // talsecEnabled becomes true only when the extra is exactly "true" (case-sensitive, unlike
        // showProgressDialog) and isLibraryPresent finds the package. The flag is then passed to
        // RootUtils.isRooted.
        if (getIntent().hasExtra("isTalsecImported")) {
            if (!getIntent().getStringExtra("isTalsecImported").equals("")) {
                if (getIntent().getStringExtra("isTalsecImported").equals("true")) {
                    //checking for jar imported in app
                    if (ConstantMethods.isLibraryPresent(activityContext, "com.aheaditec.talsec")) {
                        talsecEnabled = true;
                    }
                }
            }
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // READ_SMS counts toward the permission check only when the manifest flag is set, so an
        // app that does not declare it is asked only for READ_PHONE_STATE and SEND_SMS.
        int readPhoneStatePermission = ContextCompat.checkSelfPermission(activityContext, Manifest.permission.READ_PHONE_STATE);
        int sendSmsPermission = ContextCompat.checkSelfPermission(activityContext, Manifest.permission.SEND_SMS);
        int readSmsPermission = ContextCompat.checkSelfPermission(activityContext, Manifest.permission.READ_SMS);

        //Check if the permission is already granted
        if (readPhoneStatePermission != PackageManager.PERMISSION_GRANTED || sendSmsPermission != PackageManager.PERMISSION_GRANTED
                || (ConstantMethods.isReadSmsPermissionDeclaredInManifest && readSmsPermission != PackageManager.PERMISSION_GRANTED)) {

            // The array order fixes the grantResults indices read in onRequestPermissionsResult: 0
            // is phone state, 1 is send SMS and 2 is read SMS. After the dialog, the flow resumes
            // in onRequestPermissionsResult, which calls checkRootStatus only when every requested
            // permission was granted.
            String[] PERMISSIONS;
            if (ConstantMethods.isReadSmsPermissionDeclaredInManifest) {
                PERMISSIONS = new String[]{
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS
                };
            } else {
                PERMISSIONS = new String[]{
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS
                };
            }
            //Permissions not granted, request it
            ActivityCompat.requestPermissions(this, PERMISSIONS, MULTIPLE_PERMISSIONS);
        } else {
            if (ConstantMethods.isLibraryPresent(activityContext, "com.aheaditec.talsec")) {

            }

            // All permissions are already granted, so the flow goes straight to the root check
            // without showing a dialog.
            checkRootStatus();


        }

    }

    /**
     * Runs RootUtils.isRooted on the background executor and posts its boolean back through
     * mainHandler. As a result, checkRootResult and any finishActivity call it makes run on the
     * main thread.
     */
    public final void checkRootStatus() {
        executor.execute(() -> {
            boolean isRootedDevice = RootUtils.isRooted(activityContext, talsecEnabled);
            mainHandler.post(() -> checkRootResult(isRootedDevice));
        });
    }

    /**
     * Continues the flow on the main thread. A rooted device ends with DB010; otherwise the intent
     * extras are validated and the device details are gathered.
     */
    private void checkRootResult(boolean isRootedDevice) {

        try {
            if (isRootedDevice) {
                //finish with error
                finishActivity("error", "Device not supported", "DB010");
            } else {

                // The checks run top to bottom and stop at the first failure, so an intent missing
                // both key and mobileNumber reports only the key error.
                try {
                    ConstantMethods constantMethods = new ConstantMethods();

                    // The key length test uses the untrimmed value, so a key must be exactly 10
                    // characters, spaces included. An empty simslot gives DB008 while a missing
                    // one gives P006. mobileNumber must be 8 to 10 characters inclusive:
                    // "12345678" passes, while 7 or 11 characters fail, and the content is not
                    // checked for digits.
                    if (getIntent().getStringExtra("key") == null) {
                        //give error of no partner key
                        finishActivity("error", "Please Provide partner key", "P006");
                    } else if (getIntent().getStringExtra("key").trim().equals("")) {
                        //give error of invalid partner key
                        finishActivity("error", "Please Provide partner key", "P006");
                    } else if (getIntent().getStringExtra("key").length() != 10) {
                        //give error of invalid partner key
                        finishActivity("error", "Please Provide correct partner key", "P006");
                    } else if (getIntent().getStringExtra("simslot") == null) {
                        //give error of no sim slot
                        finishActivity("error", "Please Provide sim slot", "P006");
                    } else if (getIntent().getStringExtra("simslot").equals("")) {
                        //give error no sim slot provided
                        finishActivity("error", "Please Provide sim slot", "DB008");
                    } else if (getIntent().getStringExtra("PartnerReferenceNumber") == null) {
                        //give error no partner reference number
                        finishActivity("error", "Please Provide partner reference number", "P006");
                    } else if (getIntent().getStringExtra("PartnerReferenceNumber").equals("")) {
                        //give error invalid partner reference number
                        finishActivity("error", "Please Provide partner reference number", "P006");
                    } else if (getIntent().getStringExtra("mobileNumber") == null) {
                        //give error no mobile number
                        finishActivity("error", "Please Provide mobile number", "P006");
                    } else if (getIntent().getStringExtra("mobileNumber").equals("")) {
                        //give error invalid mobile number
                        finishActivity("error", "Please Provide mobile number", "P006");
                    } else if (getIntent().getStringExtra("mobileNumber").length() < 8 || getIntent().getStringExtra("mobileNumber").length() > 10) {
                        //give error invalid mobile number
                        finishActivity("error", "Please Provide correct mobile number", "P006");
                    } else if (getIntent().getStringExtra("encryptionkey") == null) {
                        //give error no encryption key
                        finishActivity("error", "Please Provide encryption key", "P006");
                    } else if (getIntent().getStringExtra("encryptionkey").equals("")) {
                        //give error invalid encryption key
                        finishActivity("error", "Please Provide encryption key", "P006");
                    } else if (getIntent().getStringExtra("servicename") == null) {
                        //give error no service key
                        finishActivity("error", "Please Provide service name", "P006");
                    } else if (getIntent().getStringExtra("servicename").equals("")) {
                        //give error invalid service key
                        finishActivity("error", "Please Provide service name", "P006");
                    } else {
                        // isLocationPermissionGranted is false only for CREATE_YPP_CUSTOMER_LITE
                        // without fine location, which ends with DB136. Other services pass
                        // whatever the location permission.
                        if (isLocationPermissionGranted()) {
                            //location permission not granted, continue without location
                            if (ContextCompat.checkSelfPermission(
                                    getApplicationContext(),
                                    ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                // This branch is reached only by services other than
                                // CREATE_YPP_CUSTOMER_LITE that lack fine location. It continues
                                // at once, so latitude and longitude are sent as 0.0.
                                deviceId = constantMethods.getDeviceUniqueId(activityContext);
                                deviceOs = "Android " + android.os.Build.VERSION.RELEASE;
                                deviceMake = ConstantMethods.getDeviceName();
                                // An empty device id or package name stops the flow with DB011
                                // before any SIM is read.
                                if (!deviceId.equals("")) {
                                    if (!packageName.equals("")) {

                                        loadSimDetails(SendOutwardSMSActivity.this);
                                    } else {
                                        //give error of issue faced while fetching device details
                                        finishActivity("error", "Unknown Error", "DB011");
                                    }
                                } else {
                                    //give error of issue faced while fetching device details
                                    finishActivity("error", "Unknown Error", "DB011");
                                }

                            } else {
                                //location permission granted, continue after a delay
                                deviceId = constantMethods.getDeviceUniqueId(activityContext);
                                // With fine location granted, the device details are set here and
                                // control passes to SendOutwardLocationTask after 2000 ms on the
                                // main looper. The empty-deviceId and empty-packageName checks of
                                // the other branch are not made on this path.
                                deviceOs = "Android " + android.os.Build.VERSION.RELEASE;
                                deviceMake = ConstantMethods.getDeviceName();
                                final Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new SendOutwardLocationTask(SendOutwardSMSActivity.this), 2000);
                            }
                        } else {
                            //call finish activity with permission not given error
                            finishActivity("error", "Permission not given for LOCATION.", "DB136");
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                    // Any exception from the checks, the device lookup or the scheduling ends the
                    // flow with DB011 and the exception message appended.
                    finishActivity("error", "Unknown Error - " + e.getMessage(), "DB011");
                }
            }
        } catch (Exception e) {
            finishActivity("error", "Unknown Error - " + e.getMessage(), "DB011");
        }

    }

    public final boolean isLocationPermissionGranted() {
        // Returns true for every service except CREATE_YPP_CUSTOMER_LITE, where it reflects
        // ACCESS_FINE_LOCATION. It reads servicename without a null check, which holds here
        // because checkRootResult calls it only after rejecting a missing servicename.
        if (getIntent().getStringExtra("servicename").equals("CREATE_YPP_CUSTOMER_LITE")) {
            return ContextCompat.checkSelfPermission(
                    getApplicationContext(),
                    ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        return true;

    }

    public final boolean isAirplaneModeOn() {
        // Reads the airplane-mode setting with 0 as the default, so a missing value counts as off.
        boolean isInAirplaneMode = Settings.System.getInt(getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        Log.e("Isflightmode", isInAirplaneMode + "");
        return isInAirplaneMode;
    }

    /**
     * Picks the SIM to send from and builds simId as the device unique id followed by the
     * subscription id; for example, id "abc" with subscription 3 gives "abc3". A non-empty simId
     * is the condition for calling requestOutwardSms.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public final void loadSimDetails(Context context) {
        if (!isAirplaneModeOn()) {
            String simName = "";
            String simOperatorCode = "";
            try {
                subscriptionInfos = SubscriptionUtils.getActiveSubscriptions(context);
                // A null list ends with DB116 and an empty one with DB008.
                if (subscriptionInfos != null) {
                    if (subscriptionInfos.size() > 0) {
                        ConstantMethods constantMethods = new ConstantMethods();
                        SubscriptionManager sm = (SubscriptionManager) context.getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE);
                        // With one active subscription the simslot extra is ignored and entry 0 is
                        // used, after confirming that its slot index still maps to an active
                        // subscription.
                        if (subscriptionInfos.size() == 1) {
                            if (sm.getActiveSubscriptionInfoForSimSlotIndex(subscriptionInfos.get(0).getSimSlotIndex()) != null) {
                                simId = constantMethods.getDeviceUniqueId(context)
                                        + String.valueOf(subscriptionInfos.get(0).getSubscriptionId());
                                subscriptionId = subscriptionInfos.get(0).getSubscriptionId();
                                simName = String.valueOf(subscriptionInfos.get(0).getCarrierName());
                                // The operator code is MCC followed by MNC as decimal text; for
                                // example, MCC 310 and MNC 260 give "310260".
                                simOperatorCode = String.valueOf(subscriptionInfos.get(0).getMcc()) + subscriptionInfos.get(0).getMnc();
                            } else {
                                finishActivity("error", "Unable to send SMS due to issue detected with selected sim - infoSim empty", "DB116");

                            }
                            if (!simId.equals("")) {
                                // To proceed further
                                requestOutwardSms(simId, simName, simOperatorCode);
                            } else {
                                finishActivity("error", "Unable to send SMS due to issue detected with selected sim - subscriptionId empty (single sim)", "DB116");
                            }
                        } else {
                            // With two or more subscriptions, "0" and "1" choose list positions 0
                            // and 1, not physical slot numbers. Any other value ends with DB013,
                            // and a third subscription can never be chosen.
                            if (getIntent().getStringExtra("simslot").equalsIgnoreCase("0")) {
                                simId = constantMethods.getDeviceUniqueId(context) +
                                        String.valueOf(subscriptionInfos.get(0).getSubscriptionId());
                                subscriptionId = subscriptionInfos.get(0).getSubscriptionId();
                                simName = String.valueOf(subscriptionInfos.get(0).getCarrierName());
                                simOperatorCode = String.valueOf(subscriptionInfos.get(0).getMcc()) + subscriptionInfos.get(0).getMnc();
                            } else if (getIntent().getStringExtra("simslot").equalsIgnoreCase("1")) {
                                simId = constantMethods.getDeviceUniqueId(context) +
                                        String.valueOf(subscriptionInfos.get(1).getSubscriptionId());
                                subscriptionId = subscriptionInfos.get(1).getSubscriptionId();
                                simName = String.valueOf(subscriptionInfos.get(1).getCarrierName());
                                simOperatorCode = String.valueOf(subscriptionInfos.get(1).getMcc()) + subscriptionInfos.get(1).getMnc();
                            } else {
                                //error invalid sim slot
                                finishActivity("error", "Pass correct sim slot", "DB013");
                            }
                            if (!simId.equals("")) {
                                // To proceed further
                                requestOutwardSms(simId, simName, simOperatorCode);
                            } else {
                                finishActivity("error", "Unable to send SMS due to issue detected with selected sim - subscriptionId empty (dual sim)", "DB116");
                            }
                        }
                    } else {
                        finishActivity("error", "SIM not present / SIM Disabled", "DB008");
                    }
                } else {
                    finishActivity("error", "Unable to send SMS due to issue detected with selected sim - send sim details empty", "DB116");
                }

            } catch (Exception e) {
                e.getMessage();
                finishActivity("error", "Unknown Sim Error - " + e.getMessage(), "DB011");
            }
        } else {
            //error for flight mode phone
            finishActivity("error", "Phone is on flight mode", "DB105");
        }
    }

    //call api to get the outward sms details
    public final void requestOutwardSms(String mSimId, String simName, String simOperatorCode) {

        // The inner body holds the device, SIM and request details as plain JSON. It is encrypted
        // and wrapped in an outer envelope of iv, key, serviceName and body, and only the envelope
        // is sent.
        JsonObject jsonObjectGetSDKREQUEST = new JsonObject();
        JsonObject jsonObjectGetSDKREQUESTFINAL = new JsonObject();
        jsonObjectGetSDKREQUEST.addProperty("partnerReferenceNumber", getIntent().getStringExtra("PartnerReferenceNumber"));
        jsonObjectGetSDKREQUEST.addProperty("deviceId", deviceId);
        jsonObjectGetSDKREQUEST.addProperty("simId", mSimId);
        jsonObjectGetSDKREQUEST.addProperty("applicationPackageName", packageName);
        jsonObjectGetSDKREQUEST.addProperty("deviceOS", deviceOs);
        jsonObjectGetSDKREQUEST.addProperty("requestedMobileNumber", getIntent().getStringExtra("mobileNumber"));
        // The coordinates go as strings built from the doubles; for example, 0.0 becomes "0.0".
        jsonObjectGetSDKREQUEST.addProperty("lat", latitude + "");
        jsonObjectGetSDKREQUEST.addProperty("lon", longitude + "");
        jsonObjectGetSDKREQUEST.addProperty("serviceName", getIntent().getStringExtra("servicename"));
        jsonObjectGetSDKREQUEST.addProperty("udf1", "");
        jsonObjectGetSDKREQUEST.addProperty("udf2", "");
        jsonObjectGetSDKREQUEST.addProperty("udf3", "");
        jsonObjectGetSDKREQUEST.addProperty("udf4", "");
        jsonObjectGetSDKREQUEST.addProperty("deviceMake", deviceMake);
        jsonObjectGetSDKREQUEST.addProperty("operatorCode", simOperatorCode);
        jsonObjectGetSDKREQUEST.addProperty("operatorName", simName);
        jsonObjectGetSDKREQUEST.addProperty("validationMode", "OUTWARD_SMS");
        try {
            ConstantMethods db = new ConstantMethods();
            // A fresh random 16-byte IV per request. It travels Base64-encoded in the envelope
            // next to the body it was used to encrypt.
            byte[] iv = new byte[16];
            SecureRandom.getInstance("SHA1PRNG").nextBytes(iv);

            //method to aes encrypt request body
            String aesEncryptedBody = ConstantMethods.aesNewEncrypt(jsonObjectGetSDKREQUEST.toString(), getIntent().getStringExtra("encryptionkey"), iv);
            // An empty encryption result is treated as a bad encryptionkey and ends with DB117
            // without calling the server.
            if (aesEncryptedBody.equals("")) {
                finishActivity("error", "Invalid encryption key passed", "DB117");
            } else {

                // NO_WRAP keeps the Base64 IV on one line, with no trailing newline inside the
                // JSON string.
                jsonObjectGetSDKREQUESTFINAL.addProperty("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
                jsonObjectGetSDKREQUESTFINAL.addProperty("key", getIntent().getStringExtra("key"));
                jsonObjectGetSDKREQUESTFINAL.addProperty("serviceName", getIntent().getStringExtra("servicename"));
                jsonObjectGetSDKREQUESTFINAL.addProperty("body", aesEncryptedBody);

                ApiServices apiServices = ApiClient.getClient(activityContext).create(ApiServices.class);
                // BuildConfig.YB_DB_BUILD_VERSION is passed with the envelope on each server call
                // in this class (smsoutward, checkhsms and deRegister).
                Call<SMSOutwardModules> callCall = apiServices.smsoutward(jsonObjectGetSDKREQUESTFINAL, BuildConfig.YB_DB_BUILD_VERSION);

                Log.d("TEST!", "sendoutwardsms: YB_DB_VERSION " + BuildConfig.YB_DB_BUILD_VERSION);
                ApiClient.hitServer(activityContext, callCall, new ServiceCallBack<SMSOutwardModules>() {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
                    @Override
                    public void onResponse(Call<SMSOutwardModules> call, Response<SMSOutwardModules> response) {

                        try {
                            Gson gson = new Gson();
                            String json = gson.toJson(response.body());
                            Log.e("json", json.toString() + "");


                            SMSOutwardModules responseData = response.body();
                            // api_status "00" is the only success. Any other status ends the flow
                            // with the server's own message, using the status as the error code. A
                            // null body or result throws here and is caught as DB011.
                            if (responseData.getResult().getApi_status().equals("00")) {
                                // The smsContent set here is both the text that sendSms sends and
                                // the body that verifySentSms looks for. Once it is non-empty,
                                // terminateOnToggle acts at once instead of waiting.
                                SendOutwardSMSActivity.setSmsContent(SendOutwardSMSActivity.this, responseData.getResult().getSmsContent());
                                // Both timing fields are parsed as integers; non-numeric text
                                // throws NumberFormatException, which ends the flow with DB011.
                                int smsStatusCheckFreq = Integer.parseInt(responseData.getResult().getSmsStatusCheckFreq());
                                int outwardSmsWaitTime = Integer.parseInt(responseData.getResult().getOutwardSmsWaitTime());
                                // When the server does return a list, that list replaces
                                // virtualNumbers as given and the primary number is not added to
                                // it.
                                SendOutwardSMSActivity.setVirtualMobileNumber(SendOutwardSMSActivity.this, responseData.getResult().getVirtualMobileNumber());
                                // When the server gives no list, the single primary number is
                                // wrapped into an array, so sendSms and verifySentSms always
                                // iterate over virtualNumbers.
                                if (responseData.getResult().getVirtualMobileNumberList() == null || responseData.getResult().getVirtualMobileNumberList().equals("")){
                                    numberList.add(SendOutwardSMSActivity.getVirtualMobileNumber(SendOutwardSMSActivity.this));
                                    // toArray with a zero-length String array returns a String[]
                                    // sized to the list, here one entry, so the cast succeeds.
                                    SendOutwardSMSActivity.setVirtualNumbers(SendOutwardSMSActivity.this, (String[]) numberList.toArray(new String[0]));
                                }else
                                SendOutwardSMSActivity.setVirtualNumbers(SendOutwardSMSActivity.this, responseData.getResult().getVirtualMobileNumberList());
                                // Multiplies the check frequency by 1000 for the handler delay in
                                // milliseconds and uses integer division for the number of polls.
                                // For example, frequency 5 and wait 62 give a 5000 ms interval and
                                // 12 attempts. A wait shorter than the frequency gives 0 attempts,
                                // and a frequency of 0 throws ArithmeticException, caught as
                                // DB011.
                                int pollInterval = smsStatusCheckFreq * 1000;
                                int maxAttempts = outwardSmsWaitTime / smsStatusCheckFreq;

                                // Passes this activity twice: once as the state holder, and once
                                // as the context for permission checks, receivers and the SMS
                                // manager.
                                SendOutwardSMSActivity.sendSms(SendOutwardSMSActivity.this, SendOutwardSMSActivity.getSmsContent(SendOutwardSMSActivity.this), SendOutwardSMSActivity.getActivityContext(SendOutwardSMSActivity.this), pollInterval, maxAttempts);

                            } else {
                                finishActivity("error", responseData.getResult().getApi_status_message(), responseData.getResult().getApi_status() + "");
                            }
                        } catch (Exception e) {
                            e.getMessage();
                            finishActivity("error", "Unknown Error - " + e.getMessage(), "DB011");
                        }
                    }

                    @Override
                    public void onFailure(Call<SMSOutwardModules> call, Throwable t) {
                        // Transport failures and onError both end the flow with DB118.
                        finishActivity("error", "Server not reachable", "DB118");
                    }

                    @Override
                    public void ontokenexpired(Response<SMSOutwardModules> response, String errorMessage) {
                        // On a 401 with the message "Token expired" (case ignored), the call is
                        // cloned, because a Retrofit Call can be executed only once, and
                        // re-enqueued with this same callback. The retry goes straight through
                        // enqueue rather than hitServer, and other codes or messages do nothing.
                        if (response.code() == 401 && errorMessage.equalsIgnoreCase("Token expired")) {
                            Call<SMSOutwardModules> c = callCall.clone();
                            c.enqueue(this);
                        }
                    }

                    @Override
                    public void onError(String errorType, String errorMessage, String errorCode) {
                        finishActivity("error", "Server not reachable", "DB118");
                    }
                });

            }

        } catch (Exception e) {
            e.getMessage();
            finishActivity("error", "Unknown Error - " + e.getMessage(), "DB011");
        }

    }

    /**
     * Sends the SMS text to every virtual number from the chosen subscription and schedules the
     * first SendOutwardPollTask run after pollInterval ms. Without SEND_SMS it only logs; it
     * neither finishes nor schedules anything.
     */
    public static void sendSms(SendOutwardSMSActivity context, String smsContent, SendOutwardSMSActivity activityContext, int pollInterval, int maxAttempts) {
        if (ActivityCompat.checkSelfPermission(activityContext, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            Log.d("Permission", "Allow send sms permission");
        } else {
            // new Handler() binds to the looper of the calling thread, so this must run on a
            // thread that has one.
            final Handler timeoutHandler = new Handler();
            try {
                // Unregister any previously registered receiver
                if (context.smsSentReceiver != null) {
                    // Clearing the old receiver first keeps repeated calls from leaving two
                    // receivers registered for the same action.
                    activityContext.unregisterReceiver(context.smsSentReceiver);
                    context.smsSentReceiver = null;
                }

                // Limiting the intent to this package makes it an in-app broadcast.
                Intent intent = new Intent(context.SENT);
                intent.setPackage(activityContext.getPackageName());
                //any fixed int as request code
                int requestCode = 100;
                // FLAG_IMMUTABLE states the PendingIntent's mutability, which Android requires
                // from API 31. The same action, package and request code make every send share one
                // PendingIntent.
                int flags = PendingIntent.FLAG_IMMUTABLE;

                context.sentPendingIntent = PendingIntent.getBroadcast(activityContext, requestCode, intent, flags);

                // Register the receiver
                context.smsSentReceiver = new SmsSentReceiver(context);
                // From API 33 the receiver is registered as not exported, so only broadcasts from
                // this app reach it. Older releases use the two-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activityContext.registerReceiver(context.smsSentReceiver, new IntentFilter(context.SENT), Context.RECEIVER_NOT_EXPORTED);
                }else {
                    activityContext.registerReceiver(context.smsSentReceiver, new IntentFilter(context.SENT));

                }

                // The SmsManager is bound to subscriptionId, so the message leaves from the SIM
                // chosen in loadSimDetails. Every number gets the same text and the same sent
                // PendingIntent, with no delivery-report intent.
                SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(context.subscriptionId);
                for (String virtualNumber : context.virtualNumbers) {
                    smsManager.sendTextMessage(
                            virtualNumber,
                            null,
                            smsContent,
                            context.sentPendingIntent,
                            null
                    );
                }

                // The poll task receives the handler along with the interval and attempt limit. It
                // is stored on the activity so the catch below can remove it.
                context.timeoutRunnable = new SendOutwardPollTask(context,activityContext, timeoutHandler, pollInterval, maxAttempts);
                timeoutHandler.postDelayed(context.timeoutRunnable, pollInterval);

            } catch (Exception e) {
                e.getMessage();
                // On any failure, the pending poll is removed before the flow finishes with DB011.
                timeoutHandler.removeCallbacks(context.timeoutRunnable);
                context.finishActivity("error", "Unknown Error - " + e.getMessage(), "DB011");
            }
        }
    }

    /**
     * Scans the newest sent-box rows for messages whose body equals smsContent. Each such row must
     * have an address, cut to its last 10 characters, that is found in virtualNumbers, and a
     * creator equal to this package. A failing row deregisters the SIM with DUPLICATE_SMS_SENT,
     * sets isRead false and finishes with DB130. Passing rows set isRead true. Returns isRead.
     */
    public static boolean verifySentSms(SendOutwardSMSActivity context) {
        Cursor cursor = null;
        try {
            // Sorted newest first and capped at five rows, so a matching message older than the
            // five latest sent messages is not seen.
            cursor = context.activityContext.getContentResolver()
                    .query(SENT_URI, null, null, null, "date DESC LIMIT 5");

            // A null cursor throws here and is handled by the catch, which sets isRead false.
            Log.d("Message count", cursor.getCount() + "");

            boolean matchFound = false;
            if (cursor.moveToFirst()) { // must check the result to prevent exception
                int i = 0;
                do {
                    // Two copies of the address: address is trimmed below for comparison,
                    // while addressOrg keeps the raw value for the log.
                    String address = cursor.getString(cursor.getColumnIndex(Telephony.Sms.ADDRESS));
                    String addressOrg = cursor.getString(cursor.getColumnIndex(Telephony.Sms.ADDRESS));
                    String body = cursor.getString(cursor.getColumnIndex(Telephony.Sms.BODY));
                    String id = cursor.getString(cursor.getColumnIndex(Telephony.Sms._ID));
                    String date = cursor.getString(cursor.getColumnIndex(Telephony.Sms.DATE));
                    String creator = cursor.getString(cursor.getColumnIndex(Telephony.Sms.CREATOR));
                    if (address != null) {
                        // Keeps the last 10 characters so a number stored with a prefix compares
                        // against the bare one; for example, "0012345678901" becomes "2345678901".
                        // Shorter addresses stay as they are.
                        if (address.length() >= 10) {
                            address = address.substring(address.length() - 10);
                        }
                    }
                    // Rows whose body differs are only logged. A null body throws and lands in the
                    // catch, which sets isRead false.
                    if (body.equals(context.smsContent)) {

                        context.smsTextLog = "Body match with SMS\n";

                        // smsTextLog is rebuilt for each matching row, so after the loop it
                        // describes the last match seen.
                        context.smsTextLog = context.smsTextLog + "address :*" + address + "*\n" +
                                "addressOg :*" + addressOrg + "*\n" +
                                "virtualMobilenumber :*" + context.virtualMobileNumber + "*\n" +
                                "Creator :*" + creator + "*\n" +
                                "body :*" + body + "*\n" +
                                "packageName :*" + context.packageName + "*";

                        // matchFound is reset for each row before the search over virtualNumbers;
                        // an exact string match is required.
                        matchFound = false;
                        for (String num : context.virtualNumbers) {
                            if ((num.equals(address))) {
                                matchFound = true;
                                break;
                            }
                        }

                        // A row fails if its address is in none of virtualNumbers or if its creator
                        // is not this package. A null address leaves matchFound false and so
                        // fails. A null creator throws and is caught below.
                        if ((!matchFound) || (!creator.equals(context.packageName))) {
                            // sentCount is increased before the keys are written, so the first bad
                            // row writes fVMobile1 and sText1. A null address given to
                            // putAdditionalInfo removes the key rather than storing it, as
                            // org.json put does for null values.
                            context.sentCount++;
                            context.isRead = false;
                            //when sent to a wrong number
                            //no sms should be considered valid
                            context.deRegisterUser(context.simId, "DUPLICATE_SMS_SENT");
                            context.putAdditionalInfo("fVMobile" + context.sentCount, address);
                            context.putAdditionalInfo("sText" + context.sentCount, context.smsTextLog);
                            Log.e("Address and creator matching", context.isMsgSent + "");
                            context.finishActivity("error", "Unable to validate destination", "DB130");
                            // break stops the scan at the first bad row, so later rows are not
                            // examined.
                            break;
                        } else {
                            // A good row does not stop the loop, so every matching row among the
                            // five is checked and a later bad one can still fail the run.
                            context.sentCount++;
                            Log.e("postion", i + "");
                            context.isRead = true;
                            Log.e("Address and creator matching", context.isMsgSent + "");
                            context.putAdditionalInfo("sVMobile" + context.sentCount, address);
                            context.putAdditionalInfo("sText" + context.sentCount, context.smsTextLog);
                            //don't return true or break as maybe more sms from same destination numbers
                        }
                    }

                    // Every row, matching or not, is logged with its address, body, date and read
                    // flag.
                    Log.d("Message inbox", address + " -- " + body
                            + " -- " + " -- " + " -- " + " -- " + date + " -- " + " -- " + cursor.getString(cursor.getColumnIndex(Telephony.Sms.READ)) + " -- "
                    );
                    i++;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.getMessage();
            // Exceptions are recorded as sExecption in additionalInfo and force isRead to false.
            // The cursor is still closed in finally.
            context.exceptionMessage = "Exception :" + e.getMessage();
            context.putAdditionalInfo("sExecption", context.exceptionMessage);
            context.putAdditionalInfo("sText" + context.sentCount, context.smsTextLog);
            context.isRead = false;
        } finally {
            if (cursor != null)
                cursor.close();
        }


        Log.d("MessageTest", context.smsTextLog);
        Log.d("Exception", context.exceptionMessage);
        // When no row's body matches, isRead is not touched, so the value left by an earlier call,
        // or the initial false, is returned.
        return context.isRead;
    }


    //call api to send message sending status
    public static void checkSmsStatus(SendOutwardSMSActivity context, Context activityContext, Handler timeoutHandler) {
        // Reports the collected state: the result code, the three flags as "true" or "false" text,
        // the last smsTextLog, the exception text and additionalInfo.
        JsonObject jsonObjectGetSDKREQUEST = new JsonObject();
        JsonObject jsonObjectGetSDKREQUESTFINAL = new JsonObject();

        jsonObjectGetSDKREQUEST.addProperty("partnerReferenceNumber", context.getIntent().getStringExtra("PartnerReferenceNumber"));
        jsonObjectGetSDKREQUEST.addProperty("smsSentResultCode", context.smsSentResultCode);
        jsonObjectGetSDKREQUEST.addProperty("isSmsSent", context.isSmsSent + "");
        jsonObjectGetSDKREQUEST.addProperty("isRead", context.isRead + "");
        jsonObjectGetSDKREQUEST.addProperty("isMsgSent", context.isMsgSent + "");
        jsonObjectGetSDKREQUEST.addProperty("sText", context.smsTextLog);
        jsonObjectGetSDKREQUEST.addProperty("sException", context.exceptionMessage);
        // additionalInfo is embedded as a string, so it appears as escaped JSON text inside the
        // body rather than as a nested object.
        jsonObjectGetSDKREQUEST.addProperty("additionalInfo", context.additionalInfo.toString());
        try {
            ConstantMethods db = new ConstantMethods();
            byte[] iv = new byte[16];
            SecureRandom.getInstance("SHA1PRNG").nextBytes(iv);

            //method to aes encrypt request body
            String aesEncryptedBody = ConstantMethods.aesNewEncrypt(jsonObjectGetSDKREQUEST.toString(), context.getIntent().getStringExtra("encryptionkey"), iv);
            // An empty encryption result finishes with DB117 and no report is sent.
            if (aesEncryptedBody.equals("")) {
                context.finishActivity("error", "Invalid encryption key passed", "DB117");
            } else {
                jsonObjectGetSDKREQUESTFINAL.addProperty("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
                jsonObjectGetSDKREQUESTFINAL.addProperty("key", context.getIntent().getStringExtra("key"));
                jsonObjectGetSDKREQUESTFINAL.addProperty("serviceName", context.getIntent().getStringExtra("servicename"));
                jsonObjectGetSDKREQUESTFINAL.addProperty("body", aesEncryptedBody);

                ApiServices apiServices = ApiClient.getClient(activityContext).create(ApiServices.class);
                Call callCall = apiServices.checkhsms(jsonObjectGetSDKREQUESTFINAL, BuildConfig.YB_DB_BUILD_VERSION);

                Log.d("TEST!", "checksmsstatus: YB_DB_VERSION " + BuildConfig.YB_DB_BUILD_VERSION);
                // The reply goes to SendOutwardCallback together with timeoutHandler, the handler
                // that runs the polling task.
                ApiClient.hitServer(activityContext, callCall, new SendOutwardCallback(context, timeoutHandler));
            }

        } catch (Exception e) {
            // Other exceptions here are swallowed: no error is reported and the activity is not
            // finished.
            e.getMessage();
        }

    }

    /**
     * Runs after the dialog requested in onCreate. Missing entries in grantResults, such as an
     * empty array from a cancelled request, count as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("DialogPermission", "Ho! Ho! Ho!");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Check if the permission request was accepted
        if (requestCode == MULTIPLE_PERMISSIONS) {
            int readPhoneState = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
            int sendSMS = grantResults.length > 1 ? grantResults[1] : PackageManager.PERMISSION_DENIED;
            // 101 matches neither PERMISSION_GRANTED nor PERMISSION_DENIED, so when READ_SMS was
            // not requested neither READ_SMS branch below runs.
            int readSMS = 101;
            if (ConstantMethods.isReadSmsPermissionDeclaredInManifest) {
                readSMS = grantResults.length > 2 ? grantResults[2] : PackageManager.PERMISSION_DENIED;
            }

            boolean phoneStateOk = false;
            boolean sendSMSOk = false;
            boolean readSmsOk = false;
            if (readPhoneState == PackageManager.PERMISSION_GRANTED) {
                phoneStateOk = true;
            } else if (readPhoneState == PackageManager.PERMISSION_DENIED) {
                // Each denial calls finishActivity on its own, so two denials call it twice with
                // different codes.
                finishActivity("error", "READ_PHONE_STATE access denied", "DB017");
            }

            if (sendSMS == PackageManager.PERMISSION_GRANTED) {
                sendSMSOk = true;
            } else if (sendSMS == PackageManager.PERMISSION_DENIED) {
                finishActivity("error", "SEND_SMS access denied", "DB018");
            }

            if (readSMS == PackageManager.PERMISSION_GRANTED) {
                readSmsOk = true;
            } else if (readSMS == PackageManager.PERMISSION_DENIED) {
                // A READ_SMS denial reuses DB018, the same code as a SEND_SMS denial.
                finishActivity("error", "READ_SMS access denied", "DB018");
            }

            // The root check starts only when every requested permission is granted. The required
            // set depends on the same manifest flag used when the request was built.
            if (ConstantMethods.isReadSmsPermissionDeclaredInManifest) {
                if (phoneStateOk && sendSMSOk && readSmsOk) {
                    checkRootStatus();
                }
            } else {
                if (phoneStateOk && sendSMSOk) {
                    checkRootStatus();
                }
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("Activity event", "onpause");
    }

    /**
     * Deregisters the SIM with TOGGLING_DETECTED and finishes with DB104. Once smsContent is set,
     * this happens at once. Before that it waits 4000 ms, and deRegisterUser reads smsContent only
     * then, so udf1 carries the text if the server reply arrived in the meantime. The delayed
     * runnable does not recheck isActive.
     */
    public final void terminateOnToggle() {
        if (!smsContent.equals("")) {
            deRegisterUser(simId, "TOGGLING_DETECTED");
            finishActivity("error", "Unexpected user action detected, device registration terminated", "DB104");
        } else {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    deRegisterUser(simId, "TOGGLING_DETECTED");
                    finishActivity("error", "Unexpected user action detected, device registration terminated", "DB104");

                }
            }, 4000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("Activity event", "onstop");
        // Leaving the screen while isActive is true is treated as toggling. finishActivity clears
        // isActive first, so the activity's own finish does not trigger a deregistration.
        if (isActive) {
            Log.e("onstopapicall", "true");
            terminateOnToggle();
        }
    }

    /**
     * Unregisters the receiver registered in sendSms and stops the root-check executor before the
     * platform teardown.
     */
    @Override
    public void onDestroy() {
        // Unregister the receiver when the activity is destroyed
        if (smsSentReceiver != null) {
            activityContext.unregisterReceiver(smsSentReceiver);
            smsSentReceiver = null;
        }
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Clears isActive so a later onStop no longer deregisters. Unlike finishActivity, it does not
     * hide the loader or finish.
     */
    public static void stopWaiting(SendOutwardSMSActivity activityContext) {
        activityContext.isActive = false;
    }

    /**
     * The static accessors and setters below expose the activity's fields to code that holds only
     * the instance; they read and write the fields directly.
     */
    public static String getVirtualMobileNumber(SendOutwardSMSActivity activity) {
        return activity.virtualMobileNumber;
    }

    public static String getSmsContent(SendOutwardSMSActivity activity) {
        return activity.smsContent;
    }

    public static SDKCustomLoader getProgressLoader(SendOutwardSMSActivity activity) {
        return activity.progressLoader;
    }

    public static boolean getSmsSentStatus(SendOutwardSMSActivity activity) {
        return activity.isSmsSent;
    }

    /**
     * Routes to terminateOnToggle, with its immediate or 4000 ms delayed deregistration.
     */
    public static void notifyToggleDetected(SendOutwardSMSActivity activity) {
        activity.terminateOnToggle();
    }

    public static int getAttemptCount(SendOutwardSMSActivity activity) {
        return activity.attemptCount;
    }

    public static String[] getVirtualNumbers(SendOutwardSMSActivity activity) {
        return activity.virtualNumbers;
    }

    public static void recordAdditionalInfo(SendOutwardSMSActivity activity, String key, String value) {
        activity.putAdditionalInfo(key, value);
    }

    public static String getSmsSentResultCode(SendOutwardSMSActivity activity) {
        return activity.smsSentResultCode;
    }

    public static void setSmsContent(SendOutwardSMSActivity activity, String smsContent) {
        activity.smsContent = smsContent;
    }

    public static void setVirtualMobileNumber(SendOutwardSMSActivity activity, String virtualMobileNumber) {
        activity.virtualMobileNumber = virtualMobileNumber;
    }

    public static void setVirtualNumbers(SendOutwardSMSActivity activity, String[] virtualNumbers) {
        activity.virtualNumbers = virtualNumbers;
    }

    public static SendOutwardSMSActivity getActivityContext(SendOutwardSMSActivity activity) {
        return activity.activityContext;
    }

    /**
     * attemptCount begins at 1, so after the first increment it reads 2.
     */
    public static void incrementAttemptCount(SendOutwardSMSActivity activity) {
        activity.attemptCount++;
    }

    public static void setMsgSent(SendOutwardSMSActivity activity, boolean isMsgSent) {
        activity.isMsgSent = isMsgSent;
    }

    public static void setSmsSent(SendOutwardSMSActivity activity, boolean isSmsSent) {
        activity.isSmsSent = isSmsSent;
    }

    public static void setSmsSentResultCode(SendOutwardSMSActivity activity, String smsSentResultCode) {
        activity.smsSentResultCode = smsSentResultCode;
    }

    /**
     * The simId parameter receives the simId field from every caller here and is sent as "simId".
     * The server reply is not used.
     */
    public void deRegisterUser(String simId, String deactiveReason) {
        // The body fields mirror requestOutwardSms but use mobileNumber and deactivationReason.
        // udf1 carries the current smsContent, which is empty if no server reply has set it yet.
        JsonObject jsonObjectGetSDKREQUEST = new JsonObject();
        JsonObject jsonObjectGetSDKREQUESTFINAL = new JsonObject();
        jsonObjectGetSDKREQUEST.addProperty("deviceId", deviceId);
        jsonObjectGetSDKREQUEST.addProperty("simId", simId);
        jsonObjectGetSDKREQUEST.addProperty("applicationPackageName", packageName);
        jsonObjectGetSDKREQUEST.addProperty("deviceOS", deviceOs);
        jsonObjectGetSDKREQUEST.addProperty("mobileNumber", getIntent().getStringExtra("mobileNumber"));
        jsonObjectGetSDKREQUEST.addProperty("serviceName", getIntent().getStringExtra("servicename"));
        jsonObjectGetSDKREQUEST.addProperty("deactivationReason", deactiveReason);
        jsonObjectGetSDKREQUEST.addProperty("udf1", smsContent);
        jsonObjectGetSDKREQUEST.addProperty("udf2", "");
        jsonObjectGetSDKREQUEST.addProperty("udf3", "");
        jsonObjectGetSDKREQUEST.addProperty("udf4", "");

        try {
            ConstantMethods db = new ConstantMethods();
            byte[] iv = new byte[16];
            SecureRandom.getInstance("SHA1PRNG").nextBytes(iv);

            //method to aes encrypt request body
            String aesEncryptedBody = ConstantMethods.aesNewEncrypt(jsonObjectGetSDKREQUEST.toString(), getIntent().getStringExtra("encryptionkey"), iv);
            // An empty encryption result finishes with DB117 and nothing is sent.
            if (aesEncryptedBody.equals("")) {
                finishActivity("error", "Invalid encryption key passed", "DB117");
            } else {
                jsonObjectGetSDKREQUESTFINAL.addProperty("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
                jsonObjectGetSDKREQUESTFINAL.addProperty("key", getIntent().getStringExtra("key"));
                jsonObjectGetSDKREQUESTFINAL.addProperty("serviceName", getIntent().getStringExtra("servicename"));
                jsonObjectGetSDKREQUESTFINAL.addProperty("body", aesEncryptedBody);

                ApiServices apiServices = ApiClient.getClient(activityContext).create(ApiServices.class);

                Call<GetTokenModule> callCall = apiServices.deRegister(jsonObjectGetSDKREQUESTFINAL, BuildConfig.YB_DB_BUILD_VERSION);
                Log.d("TEST!", "deRegisterUser: YB_DB_VERSION " + BuildConfig.YB_DB_BUILD_VERSION);
                ApiClient.hitServer(activityContext, callCall, new ServiceCallBack<GetTokenModule>() {

                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
                    @Override
                    public void onResponse(Call<GetTokenModule> call, Response<GetTokenModule> response) {


                        // A null body or a conversion error is swallowed here.
                        try {
                            Gson gson = new Gson();
                            String json = gson.toJson(response.body());
                            JSONObject jsonObj = new JSONObject(json);

                            GetTokenModule responseData = response.body();
                        } catch (Exception e) {
                            e.getMessage();
                        }


                    }

                    // Failures and errors are ignored, so a deregistration that never reaches the
                    // server leaves no trace in the activity result.
                    @Override
                    public void onFailure(Call<GetTokenModule> call, Throwable t) {

                    }

                    @Override
                    public void ontokenexpired(Response<GetTokenModule> response, String errorMessage) {
                        // Same clone-and-enqueue retry as in requestOutwardSms, on a 401 with
                        // "Token expired".
                        if (response.code() == 401 && errorMessage.equalsIgnoreCase("Token expired")) {
                            Call<GetTokenModule> c = callCall.clone();
                            c.enqueue(this);
                        }
                    }

                    @Override
                    public void onError(String errorType, String errorMessage, String errorCode) {

                    }
                });
            }

        } catch (Exception e) {
            e.getMessage();
        }
    }

    //method to store an outward sms status entry in additionalInfo
    public final void putAdditionalInfo(String key, String value) {
        // org.json put replaces any existing value for the same key and removes the key when the
        // value is null. A null key throws and ends the flow with DB011.
        try {
            additionalInfo.put(key, value);
        } catch (Exception ex) {
            ex.getMessage();
            finishActivity("error", "Unknown Error - " + ex.getMessage(), "DB011");
        }
    }


    //method to finish activity
    public void finishActivity(String type, String message, String status_code) {
        // isActive is cleared before finish, so the onStop that follows finish does not run
        // terminateOnToggle.
        isActive = false;
        progressLoader.hideProgress();
        // "result" returns RESULT_OK with the result and status_code extras. "error" returns
        // RESULT_CANCELED with status_code and error_msg. Any other type only hides the loader and
        // clears isActive, without finishing.
        if (type.equals("result")) {
            //success logic here
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result", message);
            resultIntent.putExtra("status_code", status_code);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        } else if (type.equals("error")) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("status_code", status_code);
            resultIntent.putExtra("error_msg", message);
            setResult(Activity.RESULT_CANCELED, resultIntent);
            finish();

        }
    }

}
