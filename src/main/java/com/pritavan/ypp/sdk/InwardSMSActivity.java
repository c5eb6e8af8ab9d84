/*
 * Runs an inward-SMS mobile number check as an activity that hands its outcome back to the caller
 * through setResult. onCreate shows a loader and gets phone-state and SMS-receive permissions,
 * then validateAndProceed checks the intent extras and the device, may read location, and calls
 * loadSimDetails, which picks a SIM and calls sendInwardRequest. That request is encrypted and
 * posted; on a success reply the activity stores the expected sender and OTP id, registers an SMS
 * receiver, starts the SMS Retriever and schedules a poll task. readInboxOtp looks for the
 * matching inbox message and calls checkSmsStatus, whose server reply ends the activity. Most
 * failures finish the activity with an error message and status code, while failures during the
 * status check only clear requestPending.
 */
package com.pritavan.ypp.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;
import androidx.annotation.RequiresPermission;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorsatix.InwardOtpPollTask;
import com.lorsatix.LocationTracker;
import com.lorsatix.OtpSmsListener;
import com.lorsatix.SubscriptionUtils;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pritavan.ypp.sdk.Modules.SMSOutwardModules;
import com.pritavan.ypp.sdk.Modules.StatusModule;
import com.pritavan.ypp.sdk.NetworkController.ApiClient;
import com.pritavan.ypp.sdk.NetworkController.ApiServices;
import com.pritavan.ypp.sdk.Utils.AppSignatureHelper;
import com.pritavan.ypp.sdk.Utils.ConstantMethods;
import com.pritavan.ypp.sdk.Utils.RootUtils;
import com.pritavan.ypp.sdk.Utils.SDKCustomLoader;
import com.pritavan.ypp.sdk.Utils.SmsBroadcastReceiver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Flow state lives in public fields on one instance. The public static helpers lower down read and
 * write those fields and reach the private startTimeout, so code outside this class can take part
 * in the flow.
 */
public class InwardSMSActivity extends AppCompatActivity {
    public static int counter = 0;
    public SmsBroadcastReceiver smsReceiver;
    /**
     * Filled by validateAndProceed before loadSimDetails runs, then sent in the inward request;
     * simId is the device id with the chosen subscription id appended.
     */
    public String deviceOs = "", packageName = "", deviceMake = "", deviceId = "", simId = "";
    /**
     * Assigned only by startTimeout, so it stays null until the inward request succeeds; onDestroy
     * and checkSmsStatus test for null before removing the poll task.
     */
    public Handler handler;
    /**
     * Stay 0 unless fine location is granted and the tracker reports it can get a location; they
     * are sent as strings, so a missing location goes out as "0.0".
     */
    public double latitude = 0, longitude = 0;
    /**
     * Set to this in onCreate; getSelf returns it, so it is the same instance the static helpers
     * receive.
     */
    public InwardSMSActivity activity;
    public int retryCount = 1;
    public int permissionRequestCode = 1;
    /**
     * The poll task posted by startTimeout; kept so onDestroy and both status outcomes can remove
     * it from handler.
     */
    public InwardOtpPollTask timeoutRunnable;
    public List<SubscriptionInfo> subscriptionInfos;
    /**
     * Shared loader instance; finishActivity always hides it before closing.
     */
    public SDKCustomLoader loader = SDKCustomLoader.getInstance();
    /**
     * True while a status check request is in flight. readInboxOtp skips checkSmsStatus while it
     * is set, and every failing path of that check clears it again.
     */
    public boolean requestPending = false;
    public boolean isTalsecImported = false;
    /**
     * smsText and smsException are sent as sText and sException by checkSmsStatus; appSignature
     * holds the last hash from AppSignatureHelper and goes into the inward request.
     */
    public String smsText = "", smsException = "",appSignature = "";
    /**
     * otpId and senderId come from the inward response; readInboxOtp overwrites senderId with the
     * inbox sender and sets otpCode from the message body.
     */
    public String otpId = "",senderId = "",otpCode="";
    /**
     * Created empty in onCreate and sent as a string in the status check.
     */
    public JSONObject additionalInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The portrait lock is skipped on API 26 only; every other level is locked to portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // FLAG_SECURE keeps this window out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_inward);
        activity = this;
        additionalInfo = new JSONObject();

        packageName = getApplicationContext().getPackageName();
        // The loader is skipped only when showProgressDialog equals "false" ignoring case; a
        // missing extra or any other value shows it.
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

        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        int hasPhoneStatePermission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE);
        int hasReceiveSMSPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS);

        // Both permissions must already be granted to go straight on; otherwise the result arrives
        // in onRequestPermissionsResult under permissionRequestCode, which is 1.
        if (hasPhoneStatePermission == PackageManager.PERMISSION_GRANTED && hasReceiveSMSPermission == PackageManager.PERMISSION_GRANTED) {
            validateAndProceed();
        } else {
            String[] permissionsToRequest = {
                    android.Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECEIVE_SMS
            };
            ActivityCompat.requestPermissions(this, permissionsToRequest, permissionRequestCode);

        }

    }

    /**
     * Closes the activity with a result for the caller. "result" gives RESULT_OK with result and
     * status_code extras, and "error" gives RESULT_CANCELED with status_code and error_msg. Any
     * other flag only hides the loader and leaves the activity open.
     */
    public void finishActivity(String flag, String message, String status_code) {
        loader.hideProgress();
        {
            if (flag.equals("result")) {
                Intent intent = new Intent();
                intent.putExtra("result", message);
                intent.putExtra("status_code", status_code);
                setResult(Activity.RESULT_OK, intent);
                finish();

            } else if (flag.equals("error")) {
                Intent intent = new Intent();
                intent.putExtra("status_code", status_code);
                intent.putExtra("error_msg", message);
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the pending poll so it does not run on a destroyed activity.
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }

        // The receiver is registered only after a successful inward response, so it is
        // unregistered only when set, and then cleared so it is not unregistered twice.
        if (smsReceiver != null) {
            this.unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("DialogPermission", "Ho! Ho! Ho!");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Case 1 matches permissionRequestCode; grant results follow the order of the requested
        // array, phone state first and SMS receive second.
        switch (requestCode) {
            case 1: {
                // A cancelled request delivers empty arrays, which count as denied.
                boolean grantedPhone = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED,
                        grantedReceiveSms = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (!grantedPhone) {
                    finishActivity("error", "READ_PHONE_STATE access denied", "DB017");

                }
                if (!grantedReceiveSms) {
                    finishActivity("error", "RECEIVE_SMS access denied", "DB018");

                }

                // Validation goes on only when both permissions were granted; each denial finishes
                // with its own status code, DB017 or DB018.
                if (grantedPhone && grantedReceiveSms) {
                    validateAndProceed();
                }
            }
            break;
        }
    }

    /**
     * Checks the intent extras one by one and stops at the first failure, so the caller gets one
     * message and code. The key must be exactly 10 characters and the mobile number 8 to 10
     * characters, so "98765432" passes and an 11-digit number fails. simslot is only checked for
     * being present here, and its value is checked in loadSimDetails. The root check runs only
     * after all extras pass. Device details are filled in on both branches, and the location
     * branch waits two seconds before reading the location.
     */
    public final void validateAndProceed() {
        ConstantMethods constantMethods;
        try {
            // isTalsecImported becomes true only when the extra is exactly "true" and the named
            // library is present; the flag is then passed to the root check.
            if (getIntent().hasExtra("isTalsecImported")) {
                if (!getIntent().getStringExtra("isTalsecImported").equals("")) {
                    if (getIntent().getStringExtra("isTalsecImported").equals("true")) {
                        if (ConstantMethods.isLibraryPresent(activity, "com.aheaditec.talsec")) {
                            isTalsecImported = true;
                        }
                    }
                }
            }

            AppSignatureHelper appSignatureHelper = new AppSignatureHelper(this);
            ArrayList<String> appSignatures = appSignatureHelper.getAppSignatures();
            // Each hash is logged, but only the last one stays in appSignature; an empty list
            // leaves it as "".
            for (String signature : appSignatures) {
                Log.d("AppSignature", "Signature Hash: " + signature);
                this.appSignature  = signature;
            }

             constantMethods = new ConstantMethods();
            if (getIntent().getStringExtra("key") == null) {

                finishActivity("error", "Please Provide partner key", "P006");
            } else if (getIntent().getStringExtra("key").trim().equals("")) {
                finishActivity("error", "Please Provide partner key", "P006");
            } else if (getIntent().getStringExtra("key").length() != 10) {
                finishActivity("error", "Please Provide correct partner key", "P006");
            } else if (getIntent().getStringExtra("simslot") == null) {
                finishActivity("error", "Please Provide sim slot", "P006");
            } else if (getIntent().getStringExtra("simslot").equals("")) {
                finishActivity("error", "Please Provide sim slot", "DB008");
            } else if (getIntent().getStringExtra("PartnerReferenceNumber") == null) {
                finishActivity("error", "Please Provide partner reference number", "P006");
            } else if (getIntent().getStringExtra("PartnerReferenceNumber").equals("")) {
                finishActivity("error", "Please Provide partner reference number", "P006");
            } else if (getIntent().getStringExtra("mobileNumber") == null) {
                finishActivity("error", "Please Provide mobile number", "P006");
            } else if (getIntent().getStringExtra("mobileNumber").equals("")) {
                finishActivity("error", "Please Provide mobile number", "P006");

            } else if (getIntent().getStringExtra("mobileNumber").length() < 8 || getIntent().getStringExtra("mobileNumber").length() > 10) {
                finishActivity("error", "Please Provide correct mobile number", "P006");
            } else if (getIntent().getStringExtra("encryptionkey") == null) {
                finishActivity("error", "Please Provide encryption key", "P006");
            } else if (getIntent().getStringExtra("encryptionkey").equals("")) {
                finishActivity("error", "Please Provide encryption key", "P006");

            } else if (getIntent().getStringExtra("servicename") == null) {
                finishActivity("error", "Please Provide service name", "P006");
            } else if (getIntent().getStringExtra("servicename").equals("")) {
                finishActivity("error", "Please Provide service name", "P006");
            } else if (RootUtils.isRooted(activity,isTalsecImported)) {
                finishActivity("error", "Device not supported", "DB010");
            } else {
                // Without fine location the flow goes straight to the SIM step, and latitude and
                // longitude stay at 0.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

                    deviceId = constantMethods.getDeviceUniqueId(activity);
                    deviceOs = "Android " + Build.VERSION.RELEASE;
                    deviceMake = ConstantMethods.getDeviceName();

                    // An empty device id or package name cannot identify the install, so both end
                    // with DB011 before any SIM or network work.
                    if (!deviceId.equals("")) {
                        if (!packageName.equals("")) {
                            loadSimDetails(this);
                        } else {
                            finishActivity("error", "Unknown Error", "DB011");
                        }
                    } else {
                        finishActivity("error", "Unknown Error", "DB011");
                    }
                } else {
                    deviceId = constantMethods.getDeviceUniqueId(activity);
                    deviceOs = "Android " + Build.VERSION.RELEASE;
                    deviceMake = ConstantMethods.getDeviceName();

                    // This local Handler shadows the field, so onDestroy does not remove this
                    // delayed callback; it does nothing once the activity is destroyed.
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The two-second delay gives the location tracker time before its values are
                    // read, and the flow then goes to loadSimDetails whether or not a location was
                    // obtained.
                    handler.postDelayed(new Runnable() {
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
                        public void run() {
                            // Guards against the activity closing during the delay, for example
                            // after a back press.
                            if (isDestroyed()) return;
                            if (!deviceId.equals("")) {
                                if (!packageName.equals("")) {
                                    LocationTracker locationTracker = new LocationTracker(InwardSMSActivity.this.activity);
                                    // When the tracker's location is null, the tracker's own
                                    // latitude and longitude fields are copied as they are.
                                    if (locationTracker.canGetLocation) {
                                        if (locationTracker.location != null) {
                                            locationTracker.latitude = locationTracker.location.getLatitude();
                                        }
                                        InwardSMSActivity.this.latitude = locationTracker.latitude;
                                        if (locationTracker.location != null) {
                                            locationTracker.longitude = locationTracker.location.getLongitude();
                                        }
                                        InwardSMSActivity.this.longitude = locationTracker.longitude;
                                        InwardSMSActivity.this.loadSimDetails(InwardSMSActivity.this);
                                    } else {
                                        InwardSMSActivity.this.loadSimDetails(InwardSMSActivity.this);
                                        Log.i("LocationStatus", "OFF ");
                                    }
                                } else {
                                    finishActivity("error", "Unknown Error", "DB011");
                                }
                            } else {
                                finishActivity("error", "Unknown Error", "DB011");
                            }
                        }
                    }, 2000);



                }
            }
        } catch (Exception e) {
            // Any exception during validation, including a null extra reached inside the chain,
            // ends with DB011 and the exception message.
            e.getMessage();
            finishActivity("error", "Unknown Error - " + e.getMessage(), "DB011");
        }
    }
    /**
     * Needs READ_PHONE_STATE and API 22 for the subscription calls. Airplane mode fails with DB105
     * before any SIM lookup. With exactly one active subscription it uses that SIM whatever
     * simslot says; with more it takes list entry 0 or 1 from simslot. A null list, an empty list
     * and an unknown simslot each end with their own code.
     */
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public final void loadSimDetails(Context context) {
        if (isAirplaneModeOn() == false) {
            String carrierName = "", operatorCode = "";
            try {
                subscriptionInfos = SubscriptionUtils.getActiveSubscriptions(context);
                if (subscriptionInfos != null) {
                    if (subscriptionInfos.size() > 0) {
                        ConstantMethods constantMethods = new ConstantMethods();
                        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE);
                        if (subscriptionInfos.size() == 1) {
                            // Looks the subscription up again by its slot index to confirm that
                            // slot still has an active SIM.
                            SubscriptionInfo infoSim = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(subscriptionInfos.get(0).getSimSlotIndex());
                            if (infoSim != null) {
                                // The SIM id is the device id with the subscription id appended,
                                // so device id "abc" with subscription 3 gives "abc3".
                                simId = constantMethods.getDeviceUniqueId(context) + String.valueOf(subscriptionInfos.get(0).getSubscriptionId());
                                subscriptionInfos.get(0).getSubscriptionId();
                                carrierName = String.valueOf(subscriptionInfos.get(0).getCarrierName());
                                // MCC and MNC are joined as decimal strings, so 404 and 49 give
                                // "40449".
                                operatorCode = String.valueOf(subscriptionInfos.get(0).getMcc()) + String.valueOf(subscriptionInfos.get(0).getMnc());
                            } else {
                                finishActivity("error", "Unable to send SMS due to issue detected with selected sim - infoSim empty", "DB116");
                            }

                            if (!simId.equals("")) {
                                sendInwardRequest(simId, carrierName, operatorCode);
                            } else {
                                finishActivity("error", "Unable to send SMS due to issue detected with selected sim - subscriptionId empty (single sim)", "DB116");

                            }
                        } else {
                            // simslot indexes the list from SubscriptionUtils: "0" takes entry 0
                            // and "1" takes entry 1. Any other value, such as "2", finishes with
                            // DB013 and returns before any request.
                            if (getIntent().getStringExtra("simslot").equalsIgnoreCase("0")) {
                                simId = constantMethods.getDeviceUniqueId(context) + String.valueOf(subscriptionInfos.get(0).getSubscriptionId());
                                subscriptionInfos.get(0).getSubscriptionId();
                                carrierName = String.valueOf(subscriptionInfos.get(0).getCarrierName());
                                operatorCode = String.valueOf(subscriptionInfos.get(0).getMcc()) + String.valueOf(subscriptionInfos.get(0).getMnc());
                            } else if (getIntent().getStringExtra("simslot").equalsIgnoreCase("1")) {
                                simId = constantMethods.getDeviceUniqueId(context) + String.valueOf(subscriptionInfos.get(1).getSubscriptionId());
                                subscriptionInfos.get(1).getSubscriptionId();
                                carrierName = String.valueOf(subscriptionInfos.get(1).getCarrierName());
                                operatorCode = String.valueOf(subscriptionInfos.get(1).getMcc()) + String.valueOf(subscriptionInfos.get(1).getMnc());
                            } else {
                                finishActivity("error", "Pass correct sim slot", "DB013");
                                return;
                            }

                            if (!simId.equals("")) {
                                sendInwardRequest(simId, carrierName, operatorCode);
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
            finishActivity("error", "Phone is on flight mode", "DB105");
        }
    }

    /**
     * Reads the airplane-mode flag; a missing setting defaults to 0, which counts as off.
     */
    public final boolean isAirplaneModeOn() {

        boolean isflightmode = Settings.System.getInt(InwardSMSActivity.this.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        Log.e("Isflightmode", isflightmode + "");
        return isflightmode;
    }

    /**
     * Builds the device and SIM details as JSON, encrypts them with the partner's encryption key
     * and a fresh random 16-byte IV, and posts an envelope holding the Base64 IV, the partner key,
     * the service name and the ciphertext. A "00" reply starts the wait for the SMS, and any other
     * reply finishes with the server's message and code.
     */
    public final void sendInwardRequest(String simId, String carrierName, String operatorCode) {
        JsonObject request = new JsonObject();
        JsonObject jsonObjectBody = new JsonObject();
        request.addProperty("partnerReferenceNumber", getIntent().getStringExtra("PartnerReferenceNumber"));
        request.addProperty("deviceId", deviceId);
        request.addProperty("simId", simId);
        request.addProperty("applicationPackageName", packageName);
        request.addProperty("deviceOS", deviceOs);
        request.addProperty("requestedMobileNumber", getIntent().getStringExtra("mobileNumber"));
        request.addProperty("lat", latitude + "");
        request.addProperty("lon", longitude + "");
        request.addProperty("serviceName", getIntent().getStringExtra("servicename"));
        request.addProperty("udf1", "");
        request.addProperty("udf2", "");
        request.addProperty("udf3", "");
        request.addProperty("udf4", "");
        request.addProperty("deviceMake", deviceMake);
        request.addProperty("operatorCode", operatorCode);
        request.addProperty("operatorName", carrierName);
        request.addProperty("validationMode", "INWARD_SMS");
        request.addProperty("appSignatureHash", this.appSignature);

        Log.d("request", request.toString());
        String encryptedRequest = null;
        try {
            ConstantMethods constantMethods = new ConstantMethods();
            byte[] iv = new byte[16];
            // A new IV per request means the same JSON never encrypts to the same body twice; the
            // server needs the IV, which is sent in the clear beside the ciphertext.
            SecureRandom.getInstance("SHA1PRNG").nextBytes(iv);
            encryptedRequest = ConstantMethods.aesNewEncrypt(request.toString(), getIntent().getStringExtra("encryptionkey"), iv);
            // An empty string from the encryption helper is read as an unusable key and ends with
            // DB117 before any network call.
            if (encryptedRequest.equals("")) {
                finishActivity("error", "Invalid encryption key passed", "DB117");
            } else {
                jsonObjectBody.addProperty("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
                jsonObjectBody.addProperty("key", getIntent().getStringExtra("key"));
                jsonObjectBody.addProperty("serviceName", getIntent().getStringExtra("servicename"));
                jsonObjectBody.addProperty("body", encryptedRequest);
                ApiServices apiService =
                        ApiClient.getClient(activity).create(ApiServices.class);
                Call<SMSOutwardModules> call = apiService.smsoutward(jsonObjectBody, BuildConfig.YB_DB_BUILD_VERSION);

                Log.d("TEST!","sendoutwardsms: YB_DB_VERSION " + BuildConfig.YB_DB_BUILD_VERSION);

                ApiClient.hitServer(InwardSMSActivity.this, call, new ServiceCallBack<SMSOutwardModules>() {

                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
                    @Override
                    public void onResponse(Call<SMSOutwardModules> call, Response<SMSOutwardModules> response) {
                        try {
                            Gson gson = new Gson();
                            String json = gson.toJson(response.body());
                            Log.e("json", json.toString() + "");
                            // A null body throws inside this try and ends with DB011, as does a
                            // non-numeric frequency or validity value.
                            SMSOutwardModules smsOutwardModules = response.body();
                            int smsStatusCheckFreq = 0;

                            if (smsOutwardModules.getResult().getApi_status().equals("00")) {

                                setSenderId(InwardSMSActivity.this, smsOutwardModules.getResult().getSenderId());
                                // The server's otp code value is stored as otpId; readInboxOtp
                                // compares it with the token after "OTP ID" in the message.
                                setOtpId(InwardSMSActivity.this, smsOutwardModules.getResult().getOtpCode());

                                smsStatusCheckFreq = Integer.parseInt(smsOutwardModules.getResult().getSmsStatusCheckFreq());
                                // Number of polls that fit in the validity window, using integer
                                // division: a validity of 120 with a frequency of 5 gives 24
                                // polls, and 125 also gives 25. A frequency of 0 throws
                                // ArithmeticException and ends with DB011.
                                int totalNoOfCalls = Integer.parseInt(smsOutwardModules.getResult().getInwardSmsMaxValidity()) / smsStatusCheckFreq;
                                // The receiver must be stored before registerSmsListener runs,
                                // because that method reads the smsReceiver field and would fail
                                // on null.
                                setSmsReceiver(InwardSMSActivity.this, new SmsBroadcastReceiver());
                                registerSmsListener(InwardSMSActivity.this);
                                IntentFilter smsIntentFilter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);

                                // Stays 0 below API 33, where the flags argument is not needed.
                                int flags = 0;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    flags = Context.RECEIVER_EXPORTED;
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // The five-argument overload exists only from API 26. From API
                                    // 33 the flags argument carries RECEIVER_EXPORTED.
                                    // BROADCAST_SMS limits senders to apps holding that
                                    // permission.
                                    registerReceiver(getSmsReceiver(InwardSMSActivity.this),smsIntentFilter,Manifest.permission.BROADCAST_SMS,null,flags);
                                }else registerReceiver(getSmsReceiver(InwardSMSActivity.this),smsIntentFilter,Manifest.permission.BROADCAST_SMS,null);
                                // Started alongside the broadcast receiver; only its start outcome
                                // is logged, so a failure does not stop the flow.
                                startSmsRetriever(InwardSMSActivity.this);
                                // The frequency is in seconds, so 5 gives a 5000 ms poll interval.
                                int  timerInterval =1000 * smsStatusCheckFreq;
                                startTimeout(InwardSMSActivity.this,getSelf(InwardSMSActivity.this),timerInterval,totalNoOfCalls);
                            } else {
                                finishActivity("error", smsOutwardModules.getResult().getApi_status_message(), smsOutwardModules.getResult().getApi_status() + "");
                            }

                        } catch (Exception e) {
                            e.getMessage();
                            finishActivity("error", "Unknown Error - " + e.getMessage(), "DB011");
                        }
                    }

                    @Override
                    public void onFailure(Call<SMSOutwardModules> call, Throwable t) {


                        // A transport failure ends with DB118; the status check, by contrast,
                        // keeps the activity open on failure.
                        finishActivity("error", "Server not reachable", "DB118");
                    }

                    @Override
                    public void ontokenexpired(Response<SMSOutwardModules> response, String message) {
                        // Only a 401 whose message is "Token expired", ignoring case, is retried,
                        // with a clone of the same call and this same callback. Any other case
                        // does nothing, and the activity stays open.
                        if (response.code() == 401) {
                            if (message.equalsIgnoreCase("Token expired")) {
                                call.clone().enqueue(this);
                            }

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
     * Hands the listener a reference to this activity; smsReceiver must already be set, or this
     * throws NullPointerException.
     */
    public static void registerSmsListener(InwardSMSActivity inwardSMSActivity) {
        inwardSMSActivity.smsReceiver.setSmsListener(new OtpSmsListener(inwardSMSActivity));
    }

    public static SmsBroadcastReceiver getSmsReceiver(InwardSMSActivity inwardSMSActivity) {
        return inwardSMSActivity.smsReceiver;
    }

    public static void startSmsRetriever(InwardSMSActivity inwardSMSActivity) {
        inwardSMSActivity.startSmsRetriever();
    }
    /**
     * Asks Google Play services to start the SMS Retriever for this app. The task is asynchronous,
     * and both of its outcomes are only logged.
     */
    public final void startSmsRetriever(){
        // Get an instance of SmsRetrieverClient
        SmsRetrieverClient client = SmsRetriever.getClient(this);

        // Start listening for SMS
        Task<Void> task = client.startSmsRetriever();

        // Handle success

        task.addOnSuccessListener(aVoid -> {
            Log.d("SMS", "SMS Retriever started");

        });

        task.addOnFailureListener(e -> {
            Log.e("SMS", "Error starting SMS Retriever", e);

        });
    }
    public static SDKCustomLoader getLoader(InwardSMSActivity inwardSMSActivity) { return inwardSMSActivity.loader; }

    /**
     * Returns null before startTimeout has run.
     */
    public static Handler getHandler(InwardSMSActivity inwardSMSActivity) {
        return inwardSMSActivity.handler;
    }
    /**
     * Exposes the private startTimeout; the first activity argument is the one whose method runs,
     * and the second is passed on as the permission-check context.
     */
    public static void startTimeout(InwardSMSActivity inwardSMSActivity,InwardSMSActivity activity, int timerInterval, int totalNoOfCalls) {
        inwardSMSActivity.startTimeout(activity,timerInterval,totalNoOfCalls);
    }
    /**
     * Lets code outside the class allow another status check after one fails.
     */
    public static void clearRequestPending(InwardSMSActivity inwardSMSActivity) {inwardSMSActivity.requestPending = false;}
    /**
     * Scans the three newest inbox messages, newest first, by putting LIMIT 3 in the sort order. A
     * message counts when its sender contains the fixed marker, its token after "OTP ID" equals
     * otpId, and it has a standalone six-digit number. For the body "OTP ID A1B2 code 123456",
     * otpCode is "123456" and the id is "A1B2". The first match calls checkSmsStatus unless a
     * check is in flight, and stops the scan. Errors, such as a null cursor, are only logged.
     */
    public static void readInboxOtp(InwardSMSActivity inwardSMSActivity) {
        // Read OTP from SMS inbox using ContentResolver
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = inwardSMSActivity.getContentResolver();
            Uri smsUri = Telephony.Sms.Inbox.CONTENT_URI;
            cursor = contentResolver.query(smsUri, null, null, null, "date DESC LIMIT 3");
            Log.d("YPN-Message count", cursor.getCount()+"");

            if (cursor.moveToFirst()) {
                do {
                    String sender = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.ADDRESS));
                    String message = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.BODY));
                    long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Sms.DATE));

                    if(sender.contains("-YESBNK")){
                        // The sender is recorded for every message from the marked sender, even
                        // when its id later fails to match.
                        inwardSMSActivity.senderId = sender;
                        Log.d("YPN-Message", "addres matched");
                        // Extract the OTP from the message
                        Pattern otpIdPattern = Pattern.compile("OTP ID\\s+([a-zA-Z0-9]+)");
                        // Word boundaries keep a longer digit run from matching, so "1234567"
                        // gives no code while "123456." does. Only the first six-digit group in
                        // the body is used.
                        Pattern otpPattern = Pattern.compile("\\b\\d{6}\\b");
                        Matcher otpMatcher = otpPattern.matcher(message);
                        if (otpMatcher.find()) {
                            inwardSMSActivity.otpCode = otpMatcher.group();
                        } else {
                            // Cleared on a miss so a code from an earlier message cannot pair with
                            // this message's id.
                            inwardSMSActivity.otpCode = null;
                        }


                        String extractedOtpId = null;
                        Matcher matcher = otpIdPattern.matcher(message);
                        if (matcher.find()) {
                            extractedOtpId = matcher.group(1); // Extract the OTP ID
                        }
                        // All three conditions must hold; a matching id with no six-digit code is
                        // not a match.
                        boolean isOtpMatched = extractedOtpId!=null && extractedOtpId.equals(inwardSMSActivity.otpId) && inwardSMSActivity.otpCode!=null?true:false;

                        if (isOtpMatched) {
                            Log.d("YPN-Message", "sms matched");
                            // requestPending blocks a second check while one is in flight; the
                            // scan still stops at this message either way.
                            if(!inwardSMSActivity.requestPending) inwardSMSActivity.checkSmsStatus();

                            break;
                        }
                    }

                    Log.d("YPN-Message inbox", "" + sender + " " + timestamp);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("YPN-Exception", e.getMessage());
        } finally {
            // Closed in finally so the cursor is released even when a column lookup throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    public static void setSenderId(InwardSMSActivity inwardSMSActivity, String senderId) {inwardSMSActivity.senderId = senderId;}
    public static void setOtpId(InwardSMSActivity inwardSMSActivity, String otpId) {inwardSMSActivity.otpId = otpId;}
    public static void setSmsReceiver(InwardSMSActivity inwardSMSActivity, SmsBroadcastReceiver smsBroadcastReceiver) {inwardSMSActivity.smsReceiver=smsBroadcastReceiver;}
    public static InwardSMSActivity getSelf(InwardSMSActivity inwardSMSActivity) { return inwardSMSActivity.activity;}
    /**
     * Creates a fresh Handler on the calling thread's Looper and stores it in the field that
     * onDestroy and checkSmsStatus use to cancel. The poll task gets the interval and call count,
     * and its first run comes one interval later. If creating or posting it throws, the callback
     * is removed and the activity ends with DB011.
     */
    private void startTimeout(InwardSMSActivity activity, int timerInterval, int totalNoOfCalls) {
        // Without SEND_SMS this only logs: no SMS is sent here, so the poll is scheduled anyway.
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            Log.d("Permission", "Allow send sms permission");
        }

        handler = new Handler();
        try {
            timeoutRunnable = new InwardOtpPollTask(this, timerInterval, totalNoOfCalls);
            handler.postDelayed(timeoutRunnable, timerInterval);
        } catch (Exception e) {
            e.getMessage();
            handler.removeCallbacks(timeoutRunnable);
            finishActivity("error", "Unknown Error - " + e.getMessage(), "DB011");
        }
    }


    /**
     * Sends the status check. requestPending is set first so inbox scans do not start another
     * while this one is in flight. The request carries the server's OTP id as otpCode and the code
     * read from the SMS as otp. A "00" reply cancels polling and returns RESULT_OK. Any other
     * reply cancels polling and finishes with the server's message and code. Failures only clear
     * requestPending.
     */
    public final void checkSmsStatus() {
        requestPending = true;
        JsonObject request = new JsonObject();
        JsonObject jsonObjectBody = new JsonObject();
        request.addProperty("partnerReferenceNumber", this.getIntent().getStringExtra("PartnerReferenceNumber"));
        request.addProperty("isSmsSent",String.valueOf(false));
        request.addProperty("isRead",String.valueOf(false));
        request.addProperty("isMsgSent", String.valueOf(false));
        request.addProperty("sText", smsText);
        request.addProperty("sException", smsException);
        request.addProperty("additionalInfo", additionalInfo.toString());
        request.addProperty("otpCode", this.otpId);
        request.addProperty("senderId", this.senderId);
        request.addProperty("otp", this.otpCode);

        String encryptedRequest;

        try {
            ConstantMethods constantMethods = new ConstantMethods();
            byte[] iv = new byte[16];
            SecureRandom.getInstance("SHA1PRNG").nextBytes(iv);
            // Uses a new random IV as in sendInwardRequest; an empty result ends with DB117.
            encryptedRequest = ConstantMethods.aesNewEncrypt(request.toString(), this.getIntent().getStringExtra("encryptionkey"), iv);
            if (encryptedRequest.equals("")) {
                finishActivity("error", "Invalid encryption key passed", "DB117");
            } else {
                jsonObjectBody.addProperty("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
                jsonObjectBody.addProperty("key", this.getIntent().getStringExtra("key"));
                jsonObjectBody.addProperty("serviceName", this.getIntent().getStringExtra("servicename"));
                jsonObjectBody.addProperty("body", encryptedRequest);

                ApiServices apiService = ApiClient.getClient(activity).create(ApiServices.class);
                Call<StatusModule> call = apiService.inwardValidation(jsonObjectBody, BuildConfig.YB_DB_BUILD_VERSION);
                Log.d("TEST!","checksmsstatus: YB_DB_VERSION " + BuildConfig.YB_DB_BUILD_VERSION);
                ApiClient.hitServer(activity, call, new ServiceCallBack<StatusModule>() {

                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
                    @Override
                    public void onResponse(Call<StatusModule> call, Response<StatusModule> response) {
                        try {
                            Gson gson = new Gson();

                            String json = gson.toJson(response.body());
                            JSONObject jsonObject = new JSONObject(json);
                            StatusModule statusModule = response.body();
                            if (statusModule.getResult().getApiStatus().equals("00")) {

                                // The poll is removed before finishing, so it cannot start another
                                // check while the activity closes.
                                if(getHandler(activity)!=null){
                                    getHandler(activity).removeCallbacks(timeoutRunnable);
                                }

                                Intent intent = new Intent();
                                intent.putExtra("result", "Mobile Registration Successful");
                                intent.putExtra("status_code", statusModule.getResult().getApiStatus());
                                // The registration reference number is added only when it is
                                // present and not empty; otherwise the result carries just the
                                // message and status code.
                                if (statusModule.getResult().getRegistrationReferenceNumber() != null) {
                                    if (!statusModule.getResult().getRegistrationReferenceNumber().equals("")) {

                                        intent.putExtra("registrationReferenceNumber", statusModule.getResult().getRegistrationReferenceNumber());

                                    }
                                }
                                setResult(Activity.RESULT_OK, intent);
                                finish();

                            } else {
                                if(getHandler(activity)!=null){
                                    getHandler(activity).removeCallbacks(timeoutRunnable);
                                }
                                finishActivity("error", statusModule.getResult().getApiStatusMessage(), statusModule.getResult().getApiStatus() + "");
                            }

                        } catch (Exception e) {
                            // A bad or empty body leaves the activity open and allows another
                            // check once the next matching message is found.
                            clearRequestPending(InwardSMSActivity.this);
                            e.getMessage();

                        }
                    }

                    @Override
                    public void onFailure(Call<StatusModule> call, Throwable t) {
                        // Transport failures keep the activity open and only clear the flag, so a
                        // later inbox scan can try again.
                        requestPending = false;
                    }

                    @Override
                    public void ontokenexpired(Response<StatusModule> response, String message) {
                        // Unlike sendInwardRequest, an expired token here is not retried; the flag
                        // is cleared so the next match can send a new request.
                        requestPending = false;
                    }

                    @Override
                    public void onError(String errorType, String errorMessage, String errorCode) {
                        requestPending = false;

                    }
                });

            }
        } catch (Exception e) {
            // Also covers errors before the call is made, such as the random source being
            // unavailable, so the flag never stays set.
            requestPending = false;
            e.getMessage();

        }


    }


}
