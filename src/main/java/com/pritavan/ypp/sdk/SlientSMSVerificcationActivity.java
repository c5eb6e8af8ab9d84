/*
 * Runs a silent mobile-number verification. It gathers permissions, checks the device for root,
 * validates the partner's intent extras, reads SIM details, sends an outward SMS request to a
 * backend and, on success, starts a BureauAuth one-tap authentication for the returned correlation
 * id. Control moves from onCreate to onRequestPermissionsResult or straight to startDeviceCheck,
 * then to onRootCheckResult, collectSimDetails (directly or after SilentLocationTask),
 * sendOutwardSms and authenticateWithBureau. Each of the four backend calls builds a JSON payload
 * and encrypts it with the encryptionkey extra and a fresh 16-byte IV, then wraps it with the
 * partner key and service name. Every outcome returns to the caller through finishActivity, which
 * clears active so that onStop no longer treats leaving the screen as an unexpected user action.
 */
package com.pritavan.ypp.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.RequiresPermission;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bureau.onetaplogin.BureauAuth;
import com.bureau.onetaplogin.Environment;
import com.lorsatix.OneTapAuthCallback;
import com.lorsatix.SilentDeregisterTask;
import com.lorsatix.SilentLocationTask;
import com.lorsatix.SilentToggleCheckTask;
import com.lorsatix.SilentVerificationCallback;
import com.lorsatix.SmsOutwardLogCallback;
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * State is kept in public fields that the steps of one verification share, and the static methods
 * take the activity explicitly so code holding only a reference to it can drive later steps;
 * finishActivity ends the flow.
 */
public class SlientSMSVerificcationActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate and null before that, so nothing that reads it may run before
     * onCreate.
     */
    public SlientSMSVerificcationActivity activityContext;

    /**
     * Shared instance from SDKCustomLoader.getInstance; onCreate shows it unless
     * showProgressDialog is "false", and finishActivity hides it.
     */
    public SDKCustomLoader progressLoader = SDKCustomLoader.getInstance();

    /**
     * True while the flow is running. finishActivity and setInactive clear it, and onStop only
     * deregisters or finishes while it is still true.
     */
    public boolean active = true;

    /**
     * Holds the latest SilentToggleCheckTask posted by scheduleStatusPoll, so it can be removed
     * from its handler if scheduling throws.
     */
    public SilentToggleCheckTask pollTask;


    /**
     * Sent by checkSmsStatus as the text "true" or "false" under isSmsSent.
     */
    public boolean smsSent = true;

    /**
     * These three strings are copied into the checkSmsStatus payload as sText, smsSentResultCode
     * and sException.
     */
    public String smsText = "";
    public String smsSentResultCode = "";
    public String smsException = "";
    public int retryCount = 1;
    /**
     * Passed to requestPermissions in onCreate, but onRequestPermissionsResult compares against
     * the literal 1, so the two must change together.
     */
    public int permissionRequestCode = 1;
    /**
     * When non-empty, onStop deregisters at once with reason TOGGLING_DETECTED instead of
     * deferring to SilentDeregisterTask; deRegisterUser also sends it as udf1.
     */
    public String extraInfo = "";

    /**
     * Filled by collectSimDetails from SubscriptionUtils. When more than one entry is present, the
     * simslot extra picks list position 0 or 1.
     */
    public List<SubscriptionInfo> subscriptionInfos;

    /**
     * packageName is set in onCreate; deviceOS, deviceMake and deviceId are set in
     * onRootCheckResult. sendOutwardSms and deRegisterUser reuse them. simIdentifier stays empty
     * until a subscription is chosen.
     */
    public String packageName = "";
    public String deviceOS = "";
    public String deviceMake = "";
    public String deviceId = "";
    public String simIdentifier = "";

    /**
     * Created empty in onCreate. checkSmsStatus sends it as a JSON string under additionalInfo,
     * and getAdditionalInfo returns this same instance.
     */
    public JSONObject additionalInfo;

    /**
     * Sent as strings such as "0.0" in the outward request, so they must hold their final values
     * before sendOutwardSms runs.
     */
    public double latitude = 0.0,longitude = 0.0;



    // BureauAuth builder

    public String clientId = "YOUR_BUREAU_CLIENT_ID";

    // Background root check

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The root check runs on executor, and mainHandler brings its result back to the main thread,
     * where finishActivity and the later steps run.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True only when the isTalsecImported extra is exactly "true" and
     * ConstantMethods.isLibraryPresent finds the package; RootUtils.isRooted receives it as a
     * parameter.
     */
    public boolean talsecPresent = false;

    /**
     * Sets up a secure window and the loader and reads the options from the intent. It then either
     * requests permissions, resuming in onRequestPermissionsResult, or goes straight to the root
     * check.
     */
    @SuppressLint("ObsoleteSdkInt")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The portrait lock is skipped only on API 26; every other level forces portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_slient_sms);

        activityContext = this;
        additionalInfo = new JSONObject();
        packageName = getApplicationContext().getPackageName();

        // The loader is shown when showProgressDialog is missing or holds any value other than
        // "false" (case ignored); only "false" leaves it hidden.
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

        // hasExtra is tested first, so a missing extra skips the library check instead of reaching
        // equals on null.
        if(getIntent().hasExtra("isTalsecImported") && !getIntent().getStringExtra("isTalsecImported").equals("")
                && getIntent().getStringExtra("isTalsecImported").equals("true")) {
            if(ConstantMethods.isLibraryPresent(activityContext,"com.aheaditec.talsec")){
                talsecPresent = true;
            }
        }

        // Check if permissions have to be requested
        int permissionCheck = ContextCompat.checkSelfPermission(activityContext, Manifest.permission.READ_PHONE_STATE);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1. The sum is therefore 0 only when
        // both permissions are granted: one denial gives -1, two give -2.
        permissionCheck = permissionCheck+ContextCompat.checkSelfPermission(activityContext, Manifest.permission.CHANGE_NETWORK_STATE);

        // WRITE_SETTINGS is judged by Settings.System.canWrite rather than checkSelfPermission. If
        // any of the three is missing, all three are requested together.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED || !Settings.System.canWrite(this)) {
            String neededPermissions[] = new String[3];
            neededPermissions[0] = Manifest.permission.READ_PHONE_STATE;
            neededPermissions[1] = Manifest.permission.CHANGE_NETWORK_STATE;
            neededPermissions[2] = Manifest.permission.WRITE_SETTINGS;
            ActivityCompat.requestPermissions(this, neededPermissions, permissionRequestCode);
        } else {
            startDeviceCheck();
        }
    }

    /**
     * Runs RootUtils.isRooted on the single-thread executor and posts the result to the main
     * looper. Repeated calls queue behind each other.
     */
    public final void startDeviceCheck() {
        executor.execute(() -> {
            boolean isRooted = RootUtils.isRooted(activityContext, talsecPresent);
            // The result is handed to the main thread because onRootCheckResult reads the intent
            // and may finish the activity.
            mainHandler.post(() -> onRootCheckResult(isRooted));
        });
    }

    /**
     * A rooted device ends with DB010. Otherwise the intent extras are validated in a fixed order,
     * and the first failing check sets the error; device details are gathered only when every
     * check passes.
     */
    private void onRootCheckResult(boolean isRooted) {

        if (isRooted){
            try {
                finishActivity("error","Device not supported","DB010");
            } catch (Exception e) {
                finishActivity("error","Unknown Error - "+e.getMessage(),"DB011");
            }
        }else{
            try {

                ConstantMethods constantMethods = new ConstantMethods();

                // key must be non-null, not blank after trimming and exactly 10 characters long.
                // The length test counts the untrimmed string.
                if(getIntent().getStringExtra("key")==null){
                    finishActivity("error","Please Provide partner key","P006");
                }else if(getIntent().getStringExtra("key").trim().equals("")){
                    finishActivity("error","Please Provide partner key","P006");
                }else if(getIntent().getStringExtra("key").length()!=10){
                    finishActivity("error","Please Provide correct partner key","P006");
                }else if(getIntent().getStringExtra("simslot")==null){
                    finishActivity("error","Please Provide sim slot","P006");
                }else if(getIntent().getStringExtra("simslot").equals("")){
                    finishActivity("error","Please Provide sim slot","DB008");
                }else if(getIntent().getStringExtra("PartnerReferenceNumber")==null){
                    finishActivity("error","Please Provide partner reference number","P006");
                }else if(getIntent().getStringExtra("PartnerReferenceNumber").equals("")){
                    finishActivity("error","Please Provide partner reference number","P006");
                } else if(getIntent().getStringExtra("mobileNumber")==null){
                    finishActivity("error","Please Provide mobile number","P006");
                }else if(getIntent().getStringExtra("mobileNumber").equals("")){
                    finishActivity("error","Please Provide mobile number","P006");
                }else if(getIntent().getStringExtra("mobileNumber").length()<8 || getIntent().getStringExtra("mobileNumber").length()>10){
                    finishActivity("error","Please Provide correct mobile number","P006");
                }else if(getIntent().getStringExtra("encryptionkey")==null){
                    finishActivity("error","Please Provide encryption key","P006");
                } else if(getIntent().getStringExtra("encryptionkey").equals("")){
                    finishActivity("error","Please Provide encryption key","P006");
                }else if(getIntent().getStringExtra("servicename")==null){
                    finishActivity("error","Please Provide service name","P006");
                }else if(getIntent().getStringExtra("servicename").equals("")){
                    finishActivity("error","Please Provide service name","P006");
                }else if (!hasLocationPermission()) {
                    finishActivity("error", "Permission not given for LOCATION.", "DB136");
                }else if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    try{
                        deviceId = constantMethods.getDeviceUniqueId(activityContext);
                        deviceOS = "Android "+ Build.VERSION.RELEASE;
                        deviceMake = ConstantMethods.getDeviceName();
                        // An empty device id or package name ends with DB011 before any SIM is
                        // read.
                        if(deviceId.equals("")){
                            finishActivity("error","Unknown Error","DB011");
                        }else if(packageName.equals("")){
                            finishActivity("error","Unknown Error","DB011");
                        }else{
                            collectSimDetails(this);
                        }
                    }catch (Exception e) {
                        e.getMessage();
                        finishActivity("error","Unknown Error - "+e.getMessage(),"DB011");
                    }

                }else{
                    // With fine location granted, collectSimDetails is not called here. Instead,
                    // SilentLocationTask is posted with this activity after 2000 ms on the main
                    // looper.
                    try{
                        deviceId = constantMethods.getDeviceUniqueId(activityContext);
                        deviceOS = "Android "+ Build.VERSION.RELEASE;
                        deviceMake = ConstantMethods.getDeviceName();
                        new Handler(Looper.getMainLooper()).postDelayed(new SilentLocationTask(SlientSMSVerificcationActivity.this), 2000);
                    }catch (Exception e) {
                        e.getMessage();
                        finishActivity("error","Unknown Error - "+e.getMessage(),"DB011");
                    }
                }

            } catch (Exception e) {
                finishActivity("error","Unknown Error - "+e.getMessage(),"DB011");
            }
        }

    }

    /**
     * Reads servicename without a null test, so it must run only after onRootCheckResult has
     * checked that extra. Any service other than CREATE_YPP_CUSTOMER_LITE returns true.
     */
    public final boolean hasLocationPermission() {
        if (getIntent().getStringExtra("servicename").equals("CREATE_YPP_CUSTOMER_LITE")) {
            return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Chooses the SIM to report and starts the outward request. Airplane mode ends with DB105, a
     * null list with DB116 and an empty list with DB008. simIdentifier is the device unique id
     * followed by the subscription id: id "abc" with subscription 3 gives "abc3". operatorID joins
     * MCC and MNC as decimal text: 404 and 45 give "40445".
     */
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    @RequiresApi(api = Build.VERSION_CODES.R)
    public final void collectSimDetails(Context context) {
        if (!isAirplaneModeOn()) {
            // Get Sim Information
            try{
                subscriptionInfos = SubscriptionUtils.getActiveSubscriptions(context);
                if(subscriptionInfos !=null){
                    if (subscriptionInfos.size() > 0) {
                        ConstantMethods constantMethods = new ConstantMethods();
                        String carrierName = "";
                        String operatorID = "";
                        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                        // With exactly one active SIM the simslot extra is ignored, and that
                        // subscription's slot index is looked up again to confirm it is still
                        // active.
                        if (subscriptionInfos.size()==1) {
                            @SuppressLint("MissingPermission") SubscriptionInfo infoSim = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(subscriptionInfos.get(0).getSimSlotIndex());
                            if(infoSim!=null){
                                simIdentifier = constantMethods.getDeviceUniqueId(context) + String.valueOf(subscriptionInfos.get(0).getSubscriptionId());
                                subscriptionInfos.get(0).getSubscriptionId();
                                carrierName = String.valueOf(subscriptionInfos.get(0).getCarrierName());
                                operatorID = String.valueOf(subscriptionInfos.get(0).getMcc())+String.valueOf(subscriptionInfos.get(0).getMnc());
                            }else{
                                finishActivity("error","Unable to send SMS due to issue detected with selected sim - infoSim empty","DB116");
                            }
                            // Sending is gated on simIdentifier, which stays empty when no
                            // subscription was chosen.
                            if (!simIdentifier.equals("")) {
                                sendOutwardSms(simIdentifier,carrierName,operatorID);
                            }else{
                                finishActivity("error","Unable to send SMS due to issue detected with selected sim - subscriptionId empty (single sim)","DB116");
                            }
                        }else {
                            // With two or more SIMs, simslot "0" or "1" picks that position in the
                            // list, and any other value ends with DB013. Entries beyond the second
                            // cannot be chosen.
                            if(getIntent().getStringExtra("simslot").equalsIgnoreCase("0")) {
                                simIdentifier = constantMethods.getDeviceUniqueId(context) + String.valueOf(subscriptionInfos.get(0).getSubscriptionId());
                                subscriptionInfos.get(0).getSubscriptionId();
                                carrierName = String.valueOf(subscriptionInfos.get(0).getCarrierName());
                                operatorID = String.valueOf(subscriptionInfos.get(0).getMcc())+String.valueOf(subscriptionInfos.get(0).getMnc());
                            }else if(getIntent().getStringExtra("simslot").equalsIgnoreCase("1")) {
                                simIdentifier = constantMethods.getDeviceUniqueId(context) + String.valueOf(subscriptionInfos.get(1).getSubscriptionId());
                                subscriptionInfos.get(1).getSubscriptionId();
                                carrierName = String.valueOf(subscriptionInfos.get(1).getCarrierName());
                                operatorID = String.valueOf(subscriptionInfos.get(1).getMcc())+String.valueOf(subscriptionInfos.get(1).getMnc());
                            }else{
                                finishActivity("error","Pass correct sim slot","DB013");
                            }
                            if (!simIdentifier.equals("")) {
                                sendOutwardSms(simIdentifier,carrierName,operatorID);
                            }else{
                                finishActivity("error","Unable to send SMS due to issue detected with selected sim - subscriptionId empty (dual sim)","DB116");
                            }
                        }
                    } else {
                        finishActivity("error","SIM not present / SIM Disabled","DB008");
                    }
                }else{
                    finishActivity("error","Unable to send SMS due to issue detected with selected sim - send sim details empty","DB116");
                }
            } catch (Exception e) {
                e.getMessage();
                finishActivity("error","Unknown Sim Error - "+e.getMessage(),"DB011");
            }
        }else{
            finishActivity("error","Phone is on flight mode","DB105");
        }
    }

    /**
     * Sends the outward SMS request and, on success, hands control to authenticateWithBureau. The
     * plain payload carries the reference number, device, SIM, operator and location fields, empty
     * udf1 to udf4 and the fixed validationMode silent_mobile_ver.
     */
    public final void sendOutwardSms(String simIdentifier, String carrierName, String operatorID) {

        JsonObject jsondata = new JsonObject();
        JsonObject body = new JsonObject();

        jsondata.addProperty("partnerReferenceNumber", getIntent().getStringExtra("PartnerReferenceNumber"));
        jsondata.addProperty("deviceId", deviceId);
        jsondata.addProperty("simId", simIdentifier);
        jsondata.addProperty("applicationPackageName", packageName);
        jsondata.addProperty("deviceOS", deviceOS);
        jsondata.addProperty("requestedMobileNumber", getIntent().getStringExtra("mobileNumber"));
        jsondata.addProperty("lat", latitude+"");
        jsondata.addProperty("lon", longitude+"");
        jsondata.addProperty("serviceName", getIntent().getStringExtra("servicename"));
        jsondata.addProperty("udf1", "");
        jsondata.addProperty("udf2", "");
        jsondata.addProperty("udf3", "");
        jsondata.addProperty("udf4", "");
        jsondata.addProperty("deviceMake", deviceMake);
        jsondata.addProperty("operatorCode", operatorID);
        jsondata.addProperty("operatorName", carrierName);
        jsondata.addProperty("validationMode", "silent_mobile_ver");

        try {

            ConstantMethods aesEncryption = new ConstantMethods();


            // A new random 16-byte IV is made for each request and sent next to the ciphertext,
            // Base64-encoded without line wrapping, under iv.
            byte[] iv = new byte[16];
            SecureRandom.getInstance("SHA1PRNG").nextBytes(iv);


            String encryption = ConstantMethods.aesNewEncrypt(jsondata.toString(), getIntent().getStringExtra("encryptionkey"), iv);
            // An empty string from aesNewEncrypt is treated as a bad key and ends with DB117
            // before any network call.
            if(encryption.equals("")){
                finishActivity("error","Invalid encryption key passed","DB117");
            }else{
                // Only the inner payload is encrypted. The outer body carries the IV, the
                // 10-character partner key and the service name in plain form.
                body.addProperty("iv",Base64.encodeToString(iv, Base64.NO_WRAP));
                body.addProperty("key",getIntent().getStringExtra("key"));
                body.addProperty("serviceName",getIntent().getStringExtra("servicename"));
                body.addProperty("body",encryption);

                ApiServices apiServices = ApiClient.getClient(activityContext).create(ApiServices.class);

                // BuildConfig.YB_DB_BUILD_VERSION is passed with every call alongside the body.
                Call<SMSOutwardModules> smsOutwardModulesCall = apiServices.smsoutward(body,BuildConfig.YB_DB_BUILD_VERSION);

                Log.d("TEST!", "sendoutwardsms: "+"YB_DB_VERSION "+ BuildConfig.YB_DB_BUILD_VERSION);

                ApiClient.hitServer(activityContext, smsOutwardModulesCall, new ServiceCallBack<SMSOutwardModules>() {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
                    @Override
                    public void onResponse(@NonNull Call<SMSOutwardModules> call, @NonNull Response<SMSOutwardModules> response) {
                        try {
                            Gson gson = new Gson();
                            String responseString = gson.toJson(response.body());
                            Log.e("json",responseString.toString()+"");
                            SMSOutwardModules smsOutwardModules = response.body();
                            // An api_status of "00" means success. Any other status ends the flow,
                            // with the server's message as error_msg and its status as
                            // status_code.
                            if(smsOutwardModules.getResult().getApi_status().equals("00")){
                                int smsStatusCheckFreq = Integer.parseInt(smsOutwardModules.getResult().getSmsStatusCheckFreq());
                                int outwardSmsWaitTime = Integer.parseInt(smsOutwardModules.getResult().getOutwardSmsWaitTime());
                                // Both values arrive from the server as strings. With
                                // smsStatusCheckFreq "5" and outwardSmsWaitTime "62", the retry
                                // count is 62 / 5 = 12 by integer division, and the interval
                                // passed on is 5 * 1000 = 5000 ms. A frequency of "0" or a
                                // non-numeric value throws and ends with DB011.
                                int recurringRetryCount = outwardSmsWaitTime / smsStatusCheckFreq;
                                String correlationId = smsOutwardModules.getResult().getCorrelationId();
                                Log.d("correlationId",correlationId);
                                // Exceptions thrown inside authenticateWithBureau, such as
                                // Long.parseLong rejecting the mobile number, are caught below and
                                // end with DB011.
                                authenticateWithBureau(smsStatusCheckFreq*1000 , recurringRetryCount,SlientSMSVerificcationActivity.this,correlationId);
                            }else{
                                finishActivity("error",smsOutwardModules.getResult().getApi_status_message(),smsOutwardModules.getResult().getApi_status()+"");
                            }
                        }catch (Exception e) {
                            e.getMessage();
                            finishActivity("error","Unknown Error - "+e.getMessage(),"DB011");
                        }
                    }
                    @Override
                    public void onFailure(@NonNull Call<SMSOutwardModules> call, @NonNull Throwable t) {
                        // Transport failures and errors reported by ApiClient both end with DB118.
                        finishActivity("error","Server not reachable","DB118");
                    }
                    @Override
                    public void onError(String errorType, String errorMessage, String errorCode) {
                        finishActivity("error","Server not reachable","DB118");
                    }
                    @Override
                    public void ontokenexpired(Response<SMSOutwardModules> response, String type) {
                        // Only a 401 with type "Token expired" is retried. Because a Retrofit Call
                        // can run only once, the call is cloned and re-enqueued with this same
                        // callback; every other case does nothing here.
                        if (response.code() == 401 && type.equalsIgnoreCase("Token expired")) {
                            smsOutwardModulesCall.clone().enqueue(this);
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.getMessage();
            finishActivity("error","Unknown Error - "+e.getMessage(),"DB011");
        }
    }

    /*
    Function for Activity Finish and it will return control to calling Activity
     */
    public void finishActivity(String type, String message, String status_code) {
        // active is cleared first so that the onStop which follows finish() neither deregisters
        // nor reports an unexpected user action.
        active = false;
        progressLoader.hideProgress();
        // Type "result" returns RESULT_OK with result and status_code extras, and "error" returns
        // RESULT_CANCELED with status_code and error_msg. Any other type only hides the loader and
        // clears active, leaving the activity open.
        if(type.equals("result")) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", message);
            returnIntent.putExtra("status_code", status_code);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } else if(type.equals("error")) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("status_code", status_code);
            returnIntent.putExtra("error_msg", message);
            setResult(Activity.RESULT_CANCELED, returnIntent);
            finish();
        }
    }

    /**
     * Reads the AIRPLANE_MODE_ON key through Settings.System.getInt with a default of 0, so a
     * missing value counts as off and only 1 counts as on.
     */
    public final boolean isAirplaneModeOn() {
        boolean isOn = Settings.System.getInt(getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        Log.e("Isflightmode", isOn+"");
        return isOn;
    }

    /**
     * Resumes after the permission dialog. Each missing permission calls finishActivity with its
     * own code (DB017, DB138 or DB139), so several may run in turn. The root check starts only
     * when all three are present.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        Log.e("DialogPermission", "Ho! Ho! Ho!");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 1 matches permissionRequestCode. grantResults follows the order of neededPermissions in
        // onCreate, so index 0 is READ_PHONE_STATE and index 1 is CHANGE_NETWORK_STATE. A missing
        // entry, as from a cancelled request, counts as denied.
        if (requestCode == 1) {
            int permissionPhoneState = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
            int permissionNetworkChangeState = grantResults.length > 1 ? grantResults[1] : PackageManager.PERMISSION_DENIED;
            // WRITE_SETTINGS is read again from Settings.System.canWrite rather than from
            // grantResults.
            boolean permissionWriteState = Settings.System.canWrite(activityContext);
            Log.e("WRITE_SETTINGS",String.valueOf(permissionWriteState));
            if (permissionPhoneState == PackageManager.PERMISSION_DENIED) {
                finishActivity("error","READ_PHONE_STATE access denied","DB017");
            }
            if (permissionNetworkChangeState == PackageManager.PERMISSION_DENIED) {
                finishActivity("error","Change network state permission is not added in application","DB138");
            }
            if (!permissionWriteState) {
                finishActivity("error","Write settings permission is not added in application","DB139");
            }
            if (permissionPhoneState == PackageManager.PERMISSION_GRANTED &&
                    permissionNetworkChangeState == PackageManager.PERMISSION_GRANTED &&
                    permissionWriteState) {
                startDeviceCheck();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("Activity event","onpause");
    }

    /**
     * Leaving the screen while the flow is still running counts as an interruption.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.e("Activity event","onstop");

        // active is true here only if no result has been returned yet. With extraInfo set, the
        // user is deregistered at once with TOGGLING_DETECTED and the flow ends with DB104.
        // Otherwise, SilentDeregisterTask is posted with this activity after 4000 ms.
        if (active) {
            Log.e("onstopapicall","true");
            if(!extraInfo.equals("")){
                deRegisterUser(simIdentifier,"TOGGLING_DETECTED");
                finishActivity("error","Unexpected user action detected, device registration terminated","DB104");
            }else{
                new Handler(Looper.getMainLooper()).postDelayed(new SilentDeregisterTask(SlientSMSVerificcationActivity.this), 4000);
            }
        }
    }

    /**
     * Creates a SilentToggleCheckTask with the handler, interval and retry limit, stores it in
     * pollTask and posts it after checkSecond, which postDelayed reads as milliseconds. If
     * construction or posting throws, any pending post is removed and the flow ends with DB011.
     */
    public static void scheduleStatusPoll(int checkSecond, int retryLimit, SlientSMSVerificcationActivity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            activity.pollTask = new SilentToggleCheckTask(activity, handler, checkSecond, retryLimit);
            handler.postDelayed(activity.pollTask, checkSecond);
        } catch (Exception ex) {
            ex.getMessage();
            handler.removeCallbacks(activity.pollTask);
            activity.finishActivity("error", "Unknown Error - " + ex.getMessage(), "DB011");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown stops the executor from accepting new root checks; a check already running is
        // allowed to finish.
        executor.shutdown();
    }

    // Check status of SMS
    public static void checkSmsStatus(final SlientSMSVerificcationActivity slientSMSVerificcationActivity, SlientSMSVerificcationActivity activityContext, Handler smsStatusHandler) {

        // Reports the SMS send state to the server. smsSent, smsText, smsSentResultCode,
        // smsException and additionalInfo are copied from the first parameter, with isRead fixed
        // to "false" and isMsgSent to "true".
        JsonObject jsondataForSMS = new JsonObject();
        JsonObject bodyForSMS = new JsonObject();
        // Add data for api call

        jsondataForSMS.addProperty("partnerReferenceNumber", slientSMSVerificcationActivity.getIntent().getStringExtra("PartnerReferenceNumber"));
        jsondataForSMS.addProperty("smsSentResultCode", slientSMSVerificcationActivity.smsSentResultCode);
        jsondataForSMS.addProperty("isSmsSent", slientSMSVerificcationActivity.smsSent + "");
        jsondataForSMS.addProperty("isRead", false + "");
        jsondataForSMS.addProperty("isMsgSent", "true");
        jsondataForSMS.addProperty("sText", slientSMSVerificcationActivity.smsText);
        jsondataForSMS.addProperty("sException", slientSMSVerificcationActivity.smsException);
        jsondataForSMS.addProperty("additionalInfo", slientSMSVerificcationActivity.additionalInfo.toString());
        jsondataForSMS.addProperty("validationMode", "silent_mobile_ver");
        Log.d("request", jsondataForSMS.toString());
        try {

            ConstantMethods aesEncryption = new ConstantMethods();


            byte[] iv = new byte[16];
            SecureRandom.getInstance("SHA1PRNG").nextBytes(iv);

            // Encrypted with the same encryptionkey extra and a new IV; an empty result ends with
            // DB117.
            String encryption = aesEncryption.aesNewEncrypt(jsondataForSMS.toString(), slientSMSVerificcationActivity.getIntent().getStringExtra("encryptionkey"), iv);
            if(encryption.equals("")){
                // invalid encryption key error
                slientSMSVerificcationActivity.finishActivity("error","Invalid encryption key passed","DB117");
            }else{
                bodyForSMS.addProperty("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
                bodyForSMS.addProperty("key", slientSMSVerificcationActivity.getIntent().getStringExtra("key"));
                bodyForSMS.addProperty("serviceName",slientSMSVerificcationActivity.getIntent().getStringExtra("servicename"));
                bodyForSMS.addProperty("body", encryption);


                // The activityContext parameter supplies the network client and the call context,
                // while the first parameter supplies the data. The response goes to
                // SilentVerificationCallback together with smsStatusHandler.
                ApiServices apiServices = ApiClient.getClient(activityContext).create(ApiServices.class);


                Call callOutWardSms = apiServices.checkhsms(bodyForSMS,BuildConfig.YB_DB_BUILD_VERSION);

                Log.d("TEST!", "checksmsstatus: "+"YB_DB_VERSION "+ BuildConfig.YB_DB_BUILD_VERSION);

                ApiClient.hitServer(activityContext, callOutWardSms, new SilentVerificationCallback(slientSMSVerificcationActivity, smsStatusHandler));
            }
        } catch (Exception e) {
            e.getMessage();
        }

    }

    // Authentication Based on Bureau SDK
    public static void authenticateWithBureau(int checkSecond, int retryLimit, SlientSMSVerificcationActivity slientSMSVerificcationActivity, String correlationId) {
        // Builds the number for BureauAuth. Input of 10 or more characters keeps its last 10,
        // shorter input is kept whole, and 91 is prepended: "9876543210" becomes 919876543210, and
        // "12345678" becomes 9112345678.
        String mobileNumber = slientSMSVerificcationActivity.getIntent().getStringExtra("mobileNumber");
        if (mobileNumber.length() >= 10) {
            mobileNumber = mobileNumber.substring(mobileNumber.length() - 10);
        }
        String completeNumber = "91" + mobileNumber;
        // Uses the production environment, the clientId field and a 5000 ms timeout.
        // OneTapAuthCallback receives the interval in milliseconds, the retry limit, the activity
        // and the correlation id from sendOutwardSms.
        new BureauAuth.Builder()
                .environment(Environment.ENV_PRODUCTION)
                .clientId(slientSMSVerificcationActivity.clientId)
                .timeOutInMs(5000)
                .build().authenticate(slientSMSVerificcationActivity.activityContext, correlationId, Long.parseLong(completeNumber), new OneTapAuthCallback(checkSecond, retryLimit, slientSMSVerificcationActivity, correlationId));
    }

    /**
     * Returns the shared loader itself, so hiding or showing it affects this activity's dialog.
     */
    public static SDKCustomLoader getProgressLoader(SlientSMSVerificcationActivity slientSMSVerificcationActivity) {
        return slientSMSVerificcationActivity.progressLoader;
    }

    /**
     * Returns the live additionalInfo object, so changes made through it appear in the next
     * checkSmsStatus payload.
     */
    public static JSONObject getAdditionalInfo(SlientSMSVerificcationActivity slientSMSVerificcationActivity) {
        return slientSMSVerificcationActivity.additionalInfo;
    }

    /**
     * Clears active without finishing the activity or hiding the loader, so a later onStop neither
     * deregisters nor finishes.
     */
    public static void setInactive(SlientSMSVerificcationActivity slientSMSVerificcationActivity) {
        slientSMSVerificcationActivity.active = false;
    }

    /**
     * Sends a status for a correlation id through updateToken, and SmsOutwardLogCallback handles
     * the response. An empty encryption result ends with DB117, and any exception ends with DB011.
     */
    public static void updateTokenStatus(SlientSMSVerificcationActivity slientSMSVerificcationActivity, String correlationId, String tokenStatus) {

        JsonObject jsonObj = new JsonObject();
        JsonObject body = new JsonObject();

        jsonObj.addProperty("correlationId", correlationId);
        jsonObj.addProperty("status", tokenStatus);

        try {
            ConstantMethods constantMethods = new ConstantMethods();
            byte[] iv = new byte[16];
            SecureRandom.getInstance("SHA1PRNG").nextBytes(iv);
            String encryption = ConstantMethods.aesNewEncrypt(jsonObj.toString(), slientSMSVerificcationActivity.getIntent().getStringExtra("encryptionkey"), iv);
            if(encryption.equals("")){
                slientSMSVerificcationActivity.finishActivity("error", "Invalid encryption key passed", "DB117");
            } else {
                body.addProperty("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
                body.addProperty("key", slientSMSVerificcationActivity.getIntent().getStringExtra("key"));
                body.addProperty("serviceName",slientSMSVerificcationActivity.getIntent().getStringExtra("servicename"));
                body.addProperty("body", encryption);

                ApiServices apiServices = ApiClient.getClient(slientSMSVerificcationActivity.activityContext).create(ApiServices.class);
                Call callUpdateToken = apiServices.updateToken(body, BuildConfig.YB_DB_BUILD_VERSION);

                Log.d("TEST!", "sendoutwardsms: "+"YB_DB_VERSION "+ BuildConfig.YB_DB_BUILD_VERSION);

                ApiClient.hitServer(slientSMSVerificcationActivity.activityContext, callUpdateToken, new SmsOutwardLogCallback());

            }
        } catch (Exception e) {
            e.getMessage();
            slientSMSVerificcationActivity.finishActivity("error", "Unknown Error - " + e.getMessage(), "DB011");

        }

    }

    /**
     * Asks the server to deregister this device and SIM, sending the reason and extraInfo as udf1.
     * The flow does not depend on the answer: the response is only converted to JSON, and the
     * failure and error handlers are empty.
     */
    public void deRegisterUser(String simId, String deactiveReason) {
        JsonObject jsondata = new JsonObject();
        JsonObject body = new JsonObject();

        jsondata.addProperty("deviceId", deviceId);
        jsondata.addProperty("simId", simId);
        jsondata.addProperty("applicationPackageName", packageName);
        jsondata.addProperty("deviceOS", deviceOS);
        jsondata.addProperty("mobileNumber", getIntent().getStringExtra("mobileNumber"));
        jsondata.addProperty("serviceName", getIntent().getStringExtra("servicename"));
        jsondata.addProperty("deactivationReason", deactiveReason);
        jsondata.addProperty("udf1", extraInfo);
        jsondata.addProperty("udf2", "");
        jsondata.addProperty("udf3", "");
        jsondata.addProperty("udf4", "");

        try {

            ConstantMethods aesEncryption = new ConstantMethods();


            byte[] iv = new byte[16];
            SecureRandom.getInstance("SHA1PRNG").nextBytes(iv);


            // As elsewhere, an empty encryption result ends the activity with DB117 and no request
            // is sent.
            String encryption = aesEncryption.aesNewEncrypt(jsondata.toString(), getIntent().getStringExtra("encryptionkey"), iv);
            if(encryption.equals("")) {
                finishActivity("error", "Invalid encryption key passed", "DB117");
            } else {
                body.addProperty("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
                body.addProperty("key", getIntent().getStringExtra("key"));
                body.addProperty("serviceName", getIntent().getStringExtra("servicename"));
                body.addProperty("body", encryption);

                ApiServices apiServices = ApiClient.getClient(activityContext).create(ApiServices.class);

                Call<GetTokenModule> getTokenModuleCall = apiServices.deRegister(body, BuildConfig.YB_DB_BUILD_VERSION);

                Log.d("TEST!", "deRegisterUser: " + "YB_DB_VERSION " + BuildConfig.YB_DB_BUILD_VERSION);

                ApiClient.hitServer(activityContext, getTokenModuleCall, new ServiceCallBack<GetTokenModule>() {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
                    @Override
                    public void onResponse(@NonNull Call<GetTokenModule> call, @NonNull Response<GetTokenModule> response) {
                        try {


                            Gson gson = new Gson();
                            String responseString = gson.toJson(response.body());
                            JSONObject j = new JSONObject(responseString);
                            GetTokenModule getTokenModule = response.body();
                        }catch (Exception e) {
                            e.getMessage();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<GetTokenModule> call, @NonNull Throwable t) {

                    }

                    @Override
                    public void onError(String errorType, String errorMessage, String errorCode) {

                    }

                    @Override
                    public void ontokenexpired(Response<GetTokenModule> response, String type) {
                        // Same retry rule as sendOutwardSms: a 401 with "Token expired"
                        // re-enqueues a clone with this callback.
                        if (response.code() == 401 && type.equalsIgnoreCase("Token expired")) {
                            getTokenModuleCall.clone().enqueue(this);
                        }
                    }
                });
            }
        }
        catch (Exception e) {
            e.getMessage();
        }
    }
}
