/*
 * Runs a de-registration request for the device's SIMs and reports the outcome back to the calling
 * activity as its result. onCreate shows a loader and then either requests phone-state and SMS
 * permissions or goes straight to checkRootAndValidate. The permission callback rejoins that path
 * once both permissions are granted. The root check runs on a background executor and posts
 * Validation to the main thread. Validation checks the intent extras, records the device id, OS
 * and package name, and calls getSimDetails, which joins the SIM ids and hands them to
 * deRegisterUser to encrypt and send. Outcomes are reported through finishActivity, which hides
 * the loader and sets the result.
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

import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class DeRegisterUserActivity extends AppCompatActivity{
    public String packageName;
    public List<SubscriptionInfo> subscriptions;
    public String deviceId;
    public String deviceOs;
    /**
     * Accumulates the joined SIM ids across the loop in getSimDetails; starting empty is what lets
     * the loop tell the first entry, which gets no leading comma, from the rest.
     */
    public String subscriptionIds = "";
    /**
     * The activity itself, kept as a field so the anonymous callback and lambdas can pass it where
     * a Context or Activity is needed.
     */
    public DeRegisterUserActivity activity = this;
    /**
     * Must match the value tested in onRequestPermissionsResult, which checks for 1 directly.
     */
    public int permissionRequestCode=1;
    public SDKCustomLoader loader = SDKCustomLoader.getInstance();
    public boolean talsecImported = false;
    /**
     * A single background thread, used only for the root check, so that check never blocks the
     * main thread.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posts work back to the main thread, so Validation and the UI calls it leads to run there
     * rather than on the executor thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait on every API level except 26, which keeps the default
        // orientation.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // FLAG_SECURE blocks screenshots and hides the window content on non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_de_register_user);


        // The loader appears unless showProgressDialog is "false", ignoring case: null, "TRUE" or
        // any other text such as "maybe" all show it.
        if (getIntent().getStringExtra("showProgressDialog") != null){
            if(getIntent().getStringExtra("showProgressDialog").equalsIgnoreCase("true"))
                loader.showProgress(activity,"", false, R.raw.clockwithborders_db_sdk);
            else if(getIntent().getStringExtra("showProgressDialog").equalsIgnoreCase("false")) {
                //Do Nothing
            }
            else{
                loader.showProgress(activity, "", false, R.raw.clockwithborders_db_sdk);
            }
        } else {
            loader.showProgress(activity, "", false, R.raw.clockwithborders_db_sdk);
        }
        // The flag becomes true only when the extra equals "true" exactly and the named library is
        // found; it is then passed on to the root check.
        if(getIntent().hasExtra("isTalsecImported") &&
            !getIntent().getStringExtra("isTalsecImported").equals("") &&
            getIntent().getStringExtra("isTalsecImported").equals("true") &&
            ConstantMethods.isLibraryPresent(activity, "com.aheaditec.talsec")){
            talsecImported = true;
        }

        int permission1 = ContextCompat.checkSelfPermission(activity,
            Manifest.permission.READ_PHONE_STATE);
        int permission2 = ContextCompat.checkSelfPermission(activity,
            Manifest.permission.SEND_SMS);

        // If either permission is missing, both are requested together, and the flow resumes in
        // onRequestPermissionsResult rather than here.
        if (permission1 != PackageManager.PERMISSION_GRANTED ||
            permission2 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.SEND_SMS}, permissionRequestCode);
        } else {
            checkRootAndValidate();
        }
    }

    /**
     * Builds a JSON request from the fields set in Validation and from the intent extras, encrypts
     * it with AES under a fresh IV, and sends it through ApiClient; the reply is turned into a
     * result by finishActivity.
     */
    public void deRegisterUser(String id){
        JsonObject requestJson = new JsonObject();
        JsonObject params = new JsonObject();
        String newEncryptedData="";
        requestJson.addProperty("deviceId", deviceId);
        requestJson.addProperty("simId", id);
        requestJson.addProperty("applicationPackageName", packageName);
        requestJson.addProperty("deviceOS", deviceOs);
        requestJson.addProperty("mobileNumber", getIntent().getStringExtra("mobileNumber"));
        requestJson.addProperty("serviceName", getIntent().getStringExtra("servicename"));
        requestJson.addProperty("deactivationReason", "PARTNER_INITIATED");

        // The four user-defined fields are always sent as empty strings.
        requestJson.addProperty("udf1", "");
        requestJson.addProperty("udf2", "");
        requestJson.addProperty("udf3", "");
        requestJson.addProperty("udf4", "");

        try {

            ConstantMethods constantMethods = new ConstantMethods();
            // A new random 16-byte IV is drawn for each request and sent with the ciphertext so
            // the server can decrypt it.
            byte[] iv = new byte[16]; // AES block size
            SecureRandom.getInstance("SHA1PRNG").nextBytes(iv);
            newEncryptedData = ConstantMethods.aesNewEncrypt(requestJson.toString(), getIntent().getStringExtra("encryptionkey"), iv);
            // An empty return from aesNewEncrypt is taken to mean the supplied encryption key was
            // not usable, so the request is never sent.
            if(newEncryptedData.equals("")){
                finishActivity("error", "Invalid encryption key passed", "DB117");
                return;
            }

            // NO_WRAP keeps the Base64 text on a single line; 16 IV bytes encode to 24 characters.
            params.addProperty("iv", Base64.encodeToString(iv,Base64.NO_WRAP));
            params.addProperty("key", getIntent().getStringExtra("key"));
            params.addProperty("serviceName", getIntent().getStringExtra("servicename"));
            params.addProperty("body", newEncryptedData);
            // The build version from BuildConfig, currently 7.02, is sent alongside the params.
            Call<GetTokenModule> call = ApiClient.getClient(activity).create(ApiServices.class).deRegister(params, BuildConfig.YB_DB_BUILD_VERSION);
            StringBuilder logMessage = new StringBuilder();
            logMessage.append("deRegisterUser: ");
            logMessage.append("YB_DB_VERSION ");
            logMessage.append(BuildConfig.YB_DB_BUILD_VERSION);
            Log.d("TEST!", logMessage.toString());
            ApiClient.hitServer(activity, call, new ServiceCallBack<GetTokenModule>() {
                @Override
                public void ontokenexpired(Response<GetTokenModule> response, String message) {
                    // Only a 401 whose message is "Token expired" resends the request, as a clone
                    // of the same call with this same callback; any other message leaves the
                    // activity waiting.
                    if (response.code() == 401 && message.equalsIgnoreCase("Token expired")) {
                        //Token Expired
                        call.clone().enqueue(this);
                    }
                }

                @Override
                public void onError(String errorType, String errorMessage, String errorCode) {
                    finishActivity("error", "Server not reachable","DB118");
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
                @Override
                public void onResponse(Call<GetTokenModule> call, Response<GetTokenModule> response) {
                    try{
                        loader.hideProgress();
                        String jsonResponse = new Gson().toJson(response.body());
                        JSONObject responseJson = new JSONObject(jsonResponse);
                        GetTokenModule tokenModule = response.body();
                        // Status "00" counts as success; any other status is returned as an error
                        // carrying the server's own message and code.
                        if(tokenModule.getResult().getApi_status().equals("00")){
                            finishActivity("result", "De Registration Successful",  tokenModule.getResult().getApi_status() +"");
                        }else{
                            finishActivity("error", tokenModule.getResult().getApi_status_message(),  tokenModule.getResult().getApi_status());
                        }

                    }catch (Exception e){
                        e.getMessage();
                        // A missing body makes getResult fail with an exception, and that case
                        // ends here as DB011.
                        finishActivity("error", "Unknown Error - " + e.getMessage(), "DB011");
                    }
                }

                @Override
                public void onFailure(Call<GetTokenModule> call, Throwable t) {
                    finishActivity("error", "Server not reachable", "DB118");
                }
            });

        }catch (Exception e){
            e.getMessage();
            finishActivity("error", "Unknown Error - " + e.getMessage(), "DB011");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public void getSimDetails(Context context){

        try {
            subscriptions = SubscriptionUtils.getActiveSubscriptions(context);
            if (subscriptions!=null ) {
                if (subscriptions.size() > 0) {
                    ConstantMethods constantMethods = new ConstantMethods();
                    for (SubscriptionInfo subscriptionInfo : subscriptions) {
                        if (subscriptionIds.equals(""))
                            subscriptionIds = constantMethods.getDeviceUniqueId(context) + String.valueOf(subscriptionInfo.getSubscriptionId());
                        else
                            subscriptionIds = subscriptionIds +","+constantMethods.getDeviceUniqueId(context) + String.valueOf(subscriptionInfo.getSubscriptionId());

                        Log.d("subscriptionId"," Number is " + subscriptionIds);
                    }

                    // This service name is refused only after the SIM ids have been gathered, so a
                    // device with no SIM gets a SIM error instead.
                    if(getIntent().getStringExtra("servicename").equals("TPT_BANKING_SERVICES_CONSENT")){
                        finishActivity("error", "Unknown Error - Service Not Allowed", "DB011");
                        return;
                    }
                    if(!subscriptionIds.equals(""))
                        deRegisterUser(subscriptionIds);
                    else
                        finishActivity("error", "Unable to send SMS due to issue detected with selected sim", "DB116");
                } else {
                    // An empty subscription list and a null list are reported differently: the
                    // empty list gives DB008, and null gives DB116.
                    finishActivity("error", "SIM not present","DB008");
                }
            } else {
                finishActivity("error", "Unable to send SMS due to issue detected with selected sim", "DB116");
            }

        }catch (Exception e){
            e.getMessage();
            finishActivity("error", "Unknown Error - " + e.getMessage(), "DB011");
        }

    }
    /**
     * Left empty so the back button cannot close the activity; it closes only through
     * finishActivity.
     */
    @Override
    public void onBackPressed() {
    }
    /**
     * Type "result" returns RESULT_OK with a "result" extra. Type "error" returns
     * RESULT_CANCELED with "status_code" and "error_msg" extras. Any other type only hides the
     * loader and leaves the activity open.
     */
    public void finishActivity(String type, String msg, String statusCode){
        // The loader is hidden before the type is checked, so it closes for every type, including
        // unknown ones.
        loader.hideProgress();

        if(type.equals("result")){
            Intent intent = new Intent();
            intent.putExtra("result", msg);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }else if(type.equals("error")){
            Intent intent = new Intent();
            intent.putExtra("status_code", statusCode);
            intent.putExtra("error_msg", msg);
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown stops new tasks but does not interrupt a root check that is already running,
        // which can still post Validation.
        executor.shutdown();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("DialogPermission", "Ho! Ho! Ho!");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both results are read by index in the order they were requested in onCreate: phone state
        // first, then SMS.
        if(requestCode == 1){
            // A cancelled request delivers empty arrays, which count as denied.
            int phonePermissionResult = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
            int smsPermissionResult = grantResults.length > 1 ? grantResults[1] : PackageManager.PERMISSION_DENIED;

            if (phonePermissionResult == PackageManager.PERMISSION_DENIED) {
                finishActivity("error", "READ_PHONE_STATE access denied","DB017");
            }
            if (smsPermissionResult == PackageManager.PERMISSION_DENIED) {
                finishActivity("error", "SEND_SMS access denied","DB018");
            }
            // The flow continues only when both permissions are granted; any denial has already
            // been reported above.
            if(phonePermissionResult== PackageManager.PERMISSION_GRANTED &&
                smsPermissionResult== PackageManager.PERMISSION_GRANTED)
                checkRootAndValidate();
        }
    }

    /**
     * Checks, in order, the partner key, mobile number, encryption key and service name, and stops
     * at the first failure; a rooted device is rejected before any of these checks run.
     */
    public void Validation(boolean isRooted){
        if(isRooted==true){
            try{
                finishActivity("error", "Device not supported","DB010");
            }catch (Exception e){
                finishActivity("error", e.getMessage(), "");
            }
        }else{
            try {
                ConstantMethods constantMethods = new ConstantMethods();
                if(getIntent().getStringExtra("key")!= null){
                    // Blank text is rejected after trimming, but the length check runs on the
                    // untrimmed value, so a 10-character key with spaces inside it still passes.
                    if(!getIntent().getStringExtra("key").trim().equals("")){

                        if(getIntent().getStringExtra("key").length() != 10){
                            finishActivity("error", "Please Provide correct partner key", "P001");
                            return;
                        }
                    }else{
                        finishActivity("error", "Please Provide partner key", "P006");
                        return;
                    }
                }else{
                    finishActivity("error", "Please Provide partner key", "P006");
                    return;
                }

                if(getIntent().getStringExtra("mobileNumber")!= null){
                    if(!getIntent().getStringExtra("mobileNumber").equals("")){
                        // Accepts 8 to 10 characters: "9876543210" passes, while a 7-character
                        // value gives DB005.
                        if(getIntent().getStringExtra("mobileNumber").length() < 8 || getIntent().getStringExtra("mobileNumber").length() > 10){
                            finishActivity("error", "Please Provide correct mobile number", "DB005");
                            return;
                        }
                    }else{
                        finishActivity("error", "Please Provide mobile number", "P006");
                        return;
                    }
                }else{
                    finishActivity("error", "Please Provide mobile number", "P006");
                    return;
                }

                if(getIntent().getStringExtra("encryptionkey")!= null){
                    if(!getIntent().getStringExtra("encryptionkey").equals("")){
                    }else{
                        finishActivity("error", "Please Provide encryption key", "P006");
                        return;
                    }
                }else{
                    finishActivity("error", "Please Provide encryption key", "P006");
                    return;
                }

                if(getIntent().getStringExtra("servicename") != null){
                    if(getIntent().getStringExtra("servicename").equals("")) {
                        finishActivity("error", "Please Provide service name", "P006");
                        return;
                    }
                }else{
                    finishActivity("error", "Please Provide service name", "P006");
                    return;
                }


                // These three values are read by deRegisterUser, so they must be set before
                // getSimDetails runs.
                this.deviceId = constantMethods.getDeviceUniqueId(DeRegisterUserActivity.this);
                this.deviceOs = "Android " + Build.VERSION.RELEASE;
                this.packageName = getApplicationContext().getPackageName();
                ConstantMethods.getDeviceName();
                if(deviceId.equals("")) {
                    finishActivity("error", "Unknown Error", "DB011");
                    return;
                }
                if(packageName.equals("")) {
                    finishActivity("error", "Unknown Error", "DB011");
                    return;
                }

                getSimDetails(activity);
            }catch (Exception e){
                // Any exception thrown here is reported with its message and an empty status code.
                finishActivity("error", e.getMessage(), "");
            }
        }
    }

    public final void checkRootAndValidate() {
        // The root check runs off the main thread, and its result is posted back so Validation
        // runs on the main thread.
        executor.execute(() -> {
            boolean isRooted = RootUtils.isRooted(activity, talsecImported);
            mainHandler.post(() -> Validation(isRooted));
        });
    }
}
