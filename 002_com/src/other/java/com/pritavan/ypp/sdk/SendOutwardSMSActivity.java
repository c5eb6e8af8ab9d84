/*
 * Runs a SIM-binding flow. It checks permissions and intent extras, picks an active SIM
 * subscription, and asks the server over an AES-encrypted envelope for an SMS body and destination
 * numbers. It then sends that SMS from the chosen subscription and checks the sent-message store
 * and the server for the outcome. State passes through public fields: validation fills device
 * data, selectSimAndSend sets simId and subscriptionId, the server reply sets smsBody and
 * virtualMobileNumbers, and verifySentSms and checkSmsStatus read them back. Exits go through
 * finishActivity, which clears deregisterOnStop so that a later onStop no longer deregisters the
 * user.
 */
package com.pritavan.ypp.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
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

import com.sms.helper.LocationTracker;
import com.sms.helper.RegistrationCallback;
import com.sms.helper.SmsSentReceiver;
import com.sms.helper.ValidationPoller;
import com.sms.helper.SimSubscriptions;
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

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.SEND_SMS;

public class SendOutwardSMSActivity extends AppCompatActivity {

    /**
     * Active subscriptions returned by SimSubscriptions in selectSimAndSend. When more than one is
     * present, entry 0 or entry 1 of this list is chosen by the "simslot" extra.
     */
    public List<SubscriptionInfo> subscriptionInfos;
    /**
     * Diagnostic key/value pairs written by putAdditionalInfo during verifySentSms. checkSmsStatus
     * sends them as a single JSON string.
     */
    public JSONObject additionalInfo;
    /**
     * Set to this in onCreate and used as the Context for permission checks, API clients and the
     * content resolver.
     */
    public SendOutwardSMSActivity activityRef;
    public String packageName = "";
    public String deviceId = "";
    public String deviceOs = "";
    /**
     * Subscription the SMS is sent from. sendSmsToNumbers obtains its SmsManager for this id.
     */
    public int subscriptionId;
    /**
     * Device unique id followed by the subscription id; for example, id "abc" with subscription 3
     * gives "abc3". An empty value means no SIM was chosen, and selectSimAndSend treats that as an
     * error.
     */
    public String simId = "";
    /**
     * Both stay 0 when fine location is not granted or the tracker has no fix. They are sent as
     * strings in the outward request.
     */
    public double longitude = 0, latitude = 0;
    public String deviceMake = "";
    public int retryCount=1;
    /**
     * Action shared by the sent PendingIntent and the receiver's IntentFilter. Both must use the
     * same string for the receiver to get the send results.
     */
    public String sentAction = "SMS_SENT_ACTION";
    public PendingIntent sentPendingIntent;
    public SmsSentReceiver sentReceiver;
    /**
     * Request code 1, handled by case 1 in onRequestPermissionsResult.
     */
    public int permissionRequestCode = 1;
    /**
     * SMS content issued by the server. verifySentSms compares sent-message bodies to it by exact
     * equality, and checkUserToggling uses its emptiness to decide whether deregistration waits.
     */
    public String smsBody = "";
    public String virtualMobileNumber = "";
    /**
     * Destinations the SMS is sent to. It is also the list a sent message's trimmed address must
     * appear in for verifySentSms to accept the row.
     */
    public String[] virtualMobileNumbers = {};
    /**
     * Used only to build a one-element array when the server returns no number list.
     */
    public ArrayList virtualNumberList = new ArrayList();
    /**
     * Posted on the handler in sendSmsToNumbers to run after timeInterval. If sending throws, it
     * is removed from the handler again.
     */
    public ValidationPoller timeoutTask;
    /**
     * True until finishActivity or disableDeregisterOnStop clears it. While it is true, onStop
     * calls checkUserToggling.
     */
    public boolean deregisterOnStop = true;
    /**
     * Shared loader instance. onCreate shows it and finishActivity hides it.
     */
    public SDKCustomLoader progressLoader = SDKCustomLoader.getInstance();
    /**
     * Result flags reported by checkSmsStatus: smsSent as isSmsSent, smsMatched as isRead and
     * messageSent as isMsgSent; sentResultCode goes out as smsSentResultCode.
     */
    public boolean smsSent = false;
    public boolean smsMatched = false;
    public boolean messageSent = false;
    public String sentResultCode = "";
    /**
     * Passed to RootUtils.isRooted. It becomes true only in validateIntentAndStart, when the extra
     * says "true" and the library check succeeds.
     */
    public boolean talsecImported = false;
    /**
     * Text describing the last body match built in verifySentSms. It is sent as sText and stored
     * in additionalInfo.
     */
    public String matchedText = "";
    public String exceptionText = "";
    /**
     * Running suffix for additionalInfo keys; for example, the first matching row writes
     * "sVMobile1" or "fVMobile1", together with "sText1".
     */
    public int sentIndex = 0;
    /**
     * Starts at 1 and only grows through incrementAttemptCount. Other classes read it through
     * getAttemptCount.
     */
    public int attemptCount = 1;
    /**
     * Sent-SMS folder of the system message provider, queried by verifySentSms.
     */
    public final static Uri SENT_SMS_URI = Telephony.Sms.Sent.CONTENT_URI;

    /**
     * Secures the window and shows the loader. If a permission is missing, it requests the
     * permissions and onRequestPermissionsResult continues the flow; otherwise it goes straight to
     * validateIntentAndStart.
     */
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The portrait lock is applied on every API level except Android O.
        if(Build.VERSION.SDK_INT!=Build.VERSION_CODES.O)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // FLAG_SECURE blocks screenshots and blanks this screen in the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_s_m_s_send);

        activityRef = SendOutwardSMSActivity.this;
        additionalInfo = new JSONObject();
        packageName = getApplicationContext().getPackageName();
        ConstantMethods constantMethods = new ConstantMethods();
        // The static isReadSmsPermissionDeclaredInManifest flag is read right after this call,
        // both here and in the permission logic below.
        constantMethods.checkPermission(activityRef);

        // When isPackagePresent holds for the host package, READ_SMS must be declared in the
        // manifest. Otherwise the flow ends at once with DB119, before any permission prompt.
        if (ConstantMethods.isPackagePresent(packageName)) {
            if(!ConstantMethods.isReadSmsPermissionDeclaredInManifest) {
                finishActivity("error", "READ_SMS permission not added in application", "DB119");
                return;
            }
        }

        // The loader is hidden only when the extra is exactly "false" (in any case). A missing
        // extra, "true" or any other value all show it.
        if (getIntent().getStringExtra("showProgressDialog") != null) {
            if (getIntent().getStringExtra("showProgressDialog").equalsIgnoreCase("true")) {
                progressLoader.showProgress(activityRef, "", false, R.raw.clockwithborders_db_sdk);
            } else if (!getIntent().getStringExtra("showProgressDialog").equalsIgnoreCase("false")) {
                progressLoader.showProgress(activityRef, "", false, R.raw.clockwithborders_db_sdk);
            }
        } else
            progressLoader.showProgress(activityRef, "", false, R.raw.clockwithborders_db_sdk);

        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        int resultReadPhoneState = ContextCompat.checkSelfPermission(activityRef, READ_PHONE_STATE);
        int resultSendSms = ContextCompat.checkSelfPermission(activityRef, SEND_SMS);
        int resultReadSms = ContextCompat.checkSelfPermission(activityRef, Manifest.permission.READ_SMS);

        // Permissions are requested when READ_PHONE_STATE or SEND_SMS is missing, or when READ_SMS
        // is declared but not granted. The array is built in a fixed order (phone state, send,
        // then read if declared), and onRequestPermissionsResult reads the results by these
        // positions.
        if (resultReadPhoneState != PackageManager.PERMISSION_GRANTED || resultSendSms != PackageManager.PERMISSION_GRANTED||(ConstantMethods.isReadSmsPermissionDeclaredInManifest && resultReadSms != PackageManager.PERMISSION_GRANTED)) {

            String[] permissionList;
            if(ConstantMethods.isReadSmsPermissionDeclaredInManifest) {
                permissionList=new String[3];
                permissionList[0]=READ_PHONE_STATE;
                permissionList[1]=SEND_SMS;
                permissionList[2]=Manifest.permission.READ_SMS;
            }
            else
            {
                permissionList=new String[2];
                permissionList[0]=READ_PHONE_STATE;
                permissionList[1]=SEND_SMS;
            }
            ActivityCompat.requestPermissions(this,permissionList,permissionRequestCode);
        } else {
            ConstantMethods.isLibraryPresent(activityRef, "com.aheaditec.talsec");
            validateIntentAndStart();
        }
    }

    /**
     * Checks the required string extras in a fixed order, stopping at the first failure with
     * finishActivity. It then rejects rooted devices, fills the device fields and calls
     * selectSimAndSend, either at once or, when fine location is granted, two seconds later after
     * reading a location.
     */
    public final void validateIntentAndStart() {
       try {

            // The nested checks mean talsecImported becomes true only for exactly "true" and only
            // if the library is also found. An empty or any other value leaves it false.
            if (getIntent().hasExtra("isTalsecImported")) {
                if (!getIntent().getStringExtra("isTalsecImported").equals("")) {
                    if (getIntent().getStringExtra("isTalsecImported").equals("true")) {
                        if (ConstantMethods.isLibraryPresent(activityRef, "com.aheaditec.talsec")) {
                            talsecImported=true;
                        }
                    }
                }
            }

            ConstantMethods constantMethods = new ConstantMethods();

            // The key must be non-null and not blank after trimming, and its untrimmed length must
            // be exactly 10. For example, "12345" fails with "Please Provide correct partner key",
            // as does a 10-digit key with a trailing space (11 characters).
            if (getIntent().getStringExtra("key") == null) {
                finishActivity("error","Please Provide partner key","P006");
                return;
            } else if (getIntent().getStringExtra("key").trim().equals("")) {
                finishActivity("error","Please Provide partner key","P006");
                return;
            } else {
                if (getIntent().getStringExtra("key").length() != 10) {
                    finishActivity("error","Please Provide correct partner key","P006");
                    return;

                }
            }
           // Only presence is checked here. The slot value itself is checked later in
           // selectSimAndSend, and only when more than one subscription is active.
           if (getIntent().getStringExtra("simslot") == null) {
               finishActivity("error","Please Provide sim slot","P006");
               return;
           } else if (getIntent().getStringExtra("simslot").equals("")) {
               finishActivity("error","Please Provide sim slot","DB008");
               return;

           }
            if (getIntent().getStringExtra("PartnerReferenceNumber") == null) {
               finishActivity("error","Please Provide partner reference number","P006");
               return;

            } else if (getIntent().getStringExtra("PartnerReferenceNumber").equals("")) {
               finishActivity("error","Please Provide partner reference number","P006");
               return;
            }
            if (getIntent().getStringExtra("mobileNumber") == null) {
               finishActivity("error","Please Provide mobile number","P006");
               return;
            } else if (getIntent().getStringExtra("mobileNumber").equals("")) {
               finishActivity("error","Please Provide mobile number","P006");
               return;
            } else {
                // Lengths 8 to 10 inclusive pass. For example, "9876543" (7 characters) is
                // rejected and "9876543210" (10 characters) is accepted.
                if ((getIntent().getStringExtra("mobileNumber").length() < 8 ||
                        getIntent().getStringExtra("mobileNumber").length() > 10)) {
                    finishActivity("error","Please Provide correct mobile number","P006");
                    return;

                }
            }
            if (getIntent().getStringExtra("encryptionkey") == null) {
               finishActivity("error","Please Provide encryption key","P006");
               return;
            } else if (getIntent().getStringExtra("encryptionkey").equals("")) {
               finishActivity("error","Please Provide encryption key","P006");
               return;
            }
            if (getIntent().getStringExtra("servicename") == null) {
               finishActivity("error","Please Provide service name","P006");
               return;
            } else if (getIntent().getStringExtra("servicename").equals("")) {
               finishActivity("error","Please Provide service name","P006");
               return;
            }

           // The root check runs only after every extra has passed. It receives talsecImported so
           // that the library-based check can be used when available.
           if(RootUtils.isRooted(activityRef,talsecImported))
           {
               finishActivity("error", "Device not supported","DB010");
               return;
           }

            // Without fine location, latitude and longitude stay 0 and SIM selection runs
            // immediately on this thread.
            if (ContextCompat.checkSelfPermission(
                    getApplicationContext(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                deviceId = constantMethods.getDeviceUniqueId(activityRef);
                deviceOs = "Android " + android.os.Build.VERSION.RELEASE;
                deviceMake = ConstantMethods.getDeviceName();
                // An empty deviceId or packageName ends the flow with DB011 instead of sending;
                // the delayed branch below applies the same rule.
                if (!deviceId.equals("")) {
                    if (!packageName.equals("")) {
                        selectSimAndSend(SendOutwardSMSActivity.this);
                    } else {
                       finishActivity("error","Unknown Error","DB011");
                    }
                } else {
                    finishActivity("error","Unknown Error","DB011");
                }
            } else {
                deviceId = constantMethods.getDeviceUniqueId(activityRef);
                deviceOs = "Android " + android.os.Build.VERSION.RELEASE;
                deviceMake = ConstantMethods.getDeviceName();

                // SIM selection and the outward request happen inside this runnable on the main
                // looper, 2000 ms after validation.
                Handler myHandler = new Handler(Looper.getMainLooper());
                myHandler.postDelayed(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
                    @Override
                    public void run() {
                        if (!deviceId.equals("")) {
                            if (!packageName.equals("")) {
                                //Location starts here
                                final LocationTracker locationTracker = new LocationTracker(SendOutwardSMSActivity.this);
                                // With a fix, the tracker's coordinates are refreshed from its
                                // Location object before being copied here. When location is
                                // unavailable, the request still goes out with the fields left at
                                // 0.
                                if (locationTracker.locationAvailable) {
                                    if (locationTracker.location != null) {
                                        locationTracker.latitude = locationTracker.location.getLatitude();
                                    }
                                    latitude = locationTracker.latitude;
                                    if (locationTracker.location != null) {
                                        locationTracker.longitude = locationTracker.location.getLongitude();
                                    }
                                    longitude = locationTracker.longitude;
                                    selectSimAndSend(SendOutwardSMSActivity.this);
                                } else {
                                    selectSimAndSend(SendOutwardSMSActivity.this);
                                    Log.i("LocationStatus", "OFF ");
                                }
                                //Location Ends here
                            } else {
                                finishActivity("error","Unknown Error","DB011");
                            }
                        } else {
                            finishActivity("error","Unknown Error","DB011");

                        }
                    }
                }, 2000);

            }

        } catch (Exception e) {
            // Any exception during validation ends the flow with DB011, with the exception message
            // appended.
            e.getMessage();
            finishActivity("error","Unknown Error - " + e.getMessage(),"DB011");

        }
    }

    /**
     * Chooses a subscription and derives simId, the carrier name and the operator code, which is
     * MCC followed by MNC as decimal text (MCC 404 and MNC 45 give "40445"). It then calls
     * requestOutwardSms. Airplane mode ends the flow with DB105 and no active subscription with
     * DB008.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public final void selectSimAndSend(Context context) {

        try {
            if(!isAirplaneModeOn()) {
                subscriptionInfos = SimSubscriptions.getActiveSubscriptions(context);
                String carrierName = "";
                String operatorCode = "";
                if (subscriptionInfos != null) {
                    if (subscriptionInfos.size() > 0) {
                        ConstantMethods constantMethods = new ConstantMethods();
                        SubscriptionManager localSubscriptionManager = (SubscriptionManager) context.
                                getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                        // With exactly one subscription the simslot extra is ignored. The code
                        // uses the only entry after confirming the manager still reports a
                        // subscription for its slot index.
                        if (subscriptionInfos.size() == 1) {
                            SubscriptionInfo infoSim = localSubscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(subscriptionInfos.get(0).getSimSlotIndex());
                            if (infoSim != null) {
                                simId = constantMethods.getDeviceUniqueId(context) + String.valueOf(subscriptionInfos.get(0).getSubscriptionId());
                                subscriptionId = subscriptionInfos.get(0).getSubscriptionId();
                                carrierName = String.valueOf(subscriptionInfos.get(0).getCarrierName());
                                operatorCode = String.valueOf(subscriptionInfos.get(0).getMcc()) + String.valueOf(subscriptionInfos.get(0).getMnc());
                            } else {
                               finishActivity("error","Unable to send SMS due to issue detected with selected sim - infoSim empty","DB116");

                            }

                            if (!simId.equals("")) {
                                requestOutwardSms(simId, carrierName, operatorCode);
                            } else {
                               finishActivity("error","Unable to send SMS due to issue detected with selected sim - subscriptionId empty (single sim)","DB116");

                            }
                        } else {
                            // With two or more subscriptions, "0" picks list entry 0 and "1" picks
                            // list entry 1 (list position, not the physical slot index). Any other
                            // value ends the flow with DB013.
                            if (getIntent().getStringExtra("simslot").equalsIgnoreCase("0")) {
                                simId = constantMethods.getDeviceUniqueId(context) + String.valueOf(subscriptionInfos.get(0).getSubscriptionId());
                                subscriptionId = subscriptionInfos.get(0).getSubscriptionId();

                                carrierName = String.valueOf(subscriptionInfos.get(0).getCarrierName());
                                operatorCode = String.valueOf(subscriptionInfos.get(0).getMcc()) + String.valueOf(subscriptionInfos.get(0).getMnc());
                            } else if (getIntent().getStringExtra("simslot").equalsIgnoreCase("1")) {
                                simId = constantMethods.getDeviceUniqueId(context) + String.valueOf(subscriptionInfos.get(1).getSubscriptionId());
                                subscriptionId = subscriptionInfos.get(1).getSubscriptionId();

                                carrierName = String.valueOf(subscriptionInfos.get(1).getCarrierName());
                                operatorCode = String.valueOf(subscriptionInfos.get(1).getMcc()) + String.valueOf(subscriptionInfos.get(1).getMnc());
                            } else {
                                finishActivity("error","Pass correct sim slot","DB013");

                            }

                            if (!simId.equals("")) {
                                requestOutwardSms(simId, carrierName, operatorCode);
                            } else {
                                finishActivity("error", "Unable to send SMS due to issue detected with selected sim - subscriptionId empty (dual sim)", "DB116");

                            }
                        }

                    } else {
                      finishActivity("error","SIM not present / SIM Disabled","DB008");

                    }
                } else {
                    finishActivity("error","Unable to send SMS due to issue detected with selected sim - send sim details empty","DB116");
                }
            }
            else
            {
                finishActivity("error","Phone is on flight mode","DB105");
            }
        } catch (Exception e) {
            e.getMessage();
            finishActivity("error","Unknown Sim Error - " + e.getMessage(),"DB011");

        }
    }

    /**
     * Reads AIRPLANE_MODE_ON with a default of 0, so a missing setting counts as off and only the
     * value 1 counts as on.
     */
    public final boolean isAirplaneModeOn() {
        boolean isAirPlaneModeOn=false;
        if( Settings.System.getInt(getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1)
            isAirPlaneModeOn=true;
        Log.e("Isflightmode",""+isAirPlaneModeOn);

        return  isAirPlaneModeOn;
    }

    /**
     * Builds the plain request JSON and encrypts it with the caller's encryption key and a fresh
     * IV. It posts an envelope of iv, partner key, service name and the encrypted body, and the
     * server reply drives the sending step.
     */
    public final void requestOutwardSms(String simId, String operatorName, String operatorCode) {

        JsonObject body = new JsonObject();
        JsonObject data = new JsonObject();

        body.addProperty("partnerReferenceNumber",getIntent().getStringExtra("PartnerReferenceNumber"));
        body.addProperty("deviceId", deviceId);
        body.addProperty("simId", simId);
        body.addProperty("applicationPackageName", packageName);
        body.addProperty("deviceOS", deviceOs);
        body.addProperty("requestedMobileNumber", getIntent().getStringExtra("mobileNumber"));
        body.addProperty("lat", latitude + "");
        body.addProperty("lon", longitude + "");
        body.addProperty("serviceName", getIntent().getStringExtra("servicename"));
        // The four user-defined fields are always sent empty by this request.
        body.addProperty("udf1", "");
        body.addProperty("udf2", "");
        body.addProperty("udf3", "");
        body.addProperty("udf4", "");
        body.addProperty("deviceMake", deviceMake);
        body.addProperty("operatorCode", operatorCode);
        body.addProperty("operatorName", operatorName);

        try {

            ConstantMethods constantMethods= new ConstantMethods();
            // A new 16-byte random IV is made for each request and sent Base64-encoded without
            // line breaks, so the body can only be read together with it.
            byte[] baCodeIV = new byte[16];
            SecureRandom.getInstance("SHA1PRNG").nextBytes(baCodeIV);
            String encKey=getIntent().getStringExtra("encryptionkey");

            String encBody = constantMethods.aesNewEncrypt(body.toString(), encKey, baCodeIV);

            // An empty result from aesNewEncrypt is treated as a bad key: the flow ends with DB117
            // and nothing is sent.
            if (encBody.equals(""))
                finishActivity("error","Invalid encryption key passed","DB117");
            else {
                data.addProperty("iv", Base64.encodeToString(baCodeIV, Base64.NO_WRAP));
                data.addProperty("key", getIntent().getStringExtra("key"));
                data.addProperty("serviceName", getIntent().getStringExtra("servicename"));
                data.addProperty("body", encBody);

                ApiServices uploadAPIs = ApiClient.getClient(activityRef).create(ApiServices.class);
                Call<SMSOutwardModules> call = uploadAPIs.smsoutward(data, "6.00");
                Log.d("TEST!", "sendoutwardsms: YB_DB_VERSION 6.00");

                final Call<SMSOutwardModules> finalCall = call;
                ApiClient.hitServer(activityRef, call, new ServiceCallBack<SMSOutwardModules>() {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
                    @Override
                    public void onResponse(Call<SMSOutwardModules> call, Response<SMSOutwardModules> response) {

                        try {
                            String json = new Gson().toJson(response.body());
                            Log.e("json", json.toString() + "");
                            SMSOutwardModules responseData = response.body();
                            // Status "00" means SMS content was issued. Any other status finishes
                            // the flow with the server's message, using that status as the code.
                            if (responseData.getResult().getApi_status().equals("00")) {
                                //start sms send logic
                                setSmsBody(responseData.getResult().getSmsContent());
                                // Both timing values are parsed as integers. A non-numeric value
                                // throws and ends in the catch below with DB011.
                                int smsStatusCheckFreq = Integer.parseInt(responseData.getResult().getSmsStatusCheckFreq());
                                int outwardSmsWaitTime = Integer.parseInt(responseData.getResult().getOutwardSmsWaitTime());
                                setVirtualMobileNumber(responseData.getResult().getVirtualMobileNumber());

                                // A null or empty list falls back to a one-element array holding
                                // virtualMobileNumber. Otherwise the server list replaces the
                                // default empty array.
                                if (responseData.getResult().getVirtualMobileNumberList() == null ||
                                        responseData.getResult().getVirtualMobileNumberList().equals("")) {
                                    virtualNumberList.add(virtualMobileNumber);
                                    setVirtualMobileNumbers((String[]) virtualNumberList.toArray(new String[0]));
                                } else {
                                    setVirtualMobileNumbers(responseData.getResult().getVirtualMobileNumberList());
                                }

                                // Integer division gives the poll count, and the interval is
                                // converted to milliseconds. For example, wait 30 and frequency 5
                                // give 6 polls every 5000 ms, while wait 12 and frequency 5 give
                                // 2. A frequency of 0 throws ArithmeticException and ends with
                                // DB011.
                                int attempts = (outwardSmsWaitTime / smsStatusCheckFreq);
                                int timeInterval = smsStatusCheckFreq * 1000;

                                sendSmsToNumbers(getSmsBody(),getActivityRef(),timeInterval,attempts);

                            } else {
                                finishActivity("error",responseData.getResult().getApi_status_message(),responseData.getResult().getApi_status()+"");
                            }
                        } catch (Exception e) {
                            e.getMessage();
                           finishActivity("error","Unknown Error - " + e.getMessage(),"DB011");

                        }
                    }

                    @Override
                    public void onFailure(Call<SMSOutwardModules> call, Throwable t) {
                        // A transport failure ends the flow with DB118, the same code used by
                        // onError.
                        finishActivity("error","Server not reachable","DB118");
                    }

                    @Override
                    public void ontokenexpired(Response<SMSOutwardModules> response, String message) {
                        if (response.code() == 401&&message.equalsIgnoreCase("Token expired")) {
                            // The request is re-sent with this same callback, whose outcome
                            // finishes the activity.
                            finalCall.clone().enqueue(this);

                        }
                    }

                    @Override
                    public void onError(String errorType, String errorMessage, String errorCode) {
                        finishActivity("error","Server not reachable","DB118");
                    }
                });
            }
        } catch (Exception e) {
            e.getMessage();
            finishActivity("error","Unknown Error - " + e.getMessage(),"DB011");

        }
    }

    /**
     * Sends smsBody to every destination from the chosen subscription and schedules the
     * ValidationPoller. Without SEND_SMS it only logs: nothing is sent, no poller is scheduled and
     * the activity stays open.
     */
    public void sendSmsToNumbers(final String smsBody, final SendOutwardSMSActivity context, final int timeInterval, final int attempts) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            Log.d("Permission", "Allow send sms permission");
        } else {
            final Handler handler = new Handler();
            try {
                // Any receiver left from an earlier call is unregistered first, so only one
                // receiver listens for sentAction.
                if (sentReceiver != null) {
                    context.unregisterReceiver(sentReceiver);
                    sentReceiver = null;
                }
                // setPackage limits the broadcast to this app. With request code 100, the same
                // PendingIntent serves every number in the loop below.
                Intent sentIntent = new Intent(sentAction);
                sentIntent.setPackage(context.getPackageName());
                sentPendingIntent = PendingIntent.getBroadcast(context, 100, sentIntent,
                        PendingIntent.FLAG_IMMUTABLE);

                sentReceiver = new SmsSentReceiver(SendOutwardSMSActivity.this);

                // Register receiver
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {// RECEIVER_NOT_EXPORTED
                    context.registerReceiver(sentReceiver, new IntentFilter(sentAction), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(sentReceiver, new IntentFilter(sentAction));
                }

                SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(subscriptionId);

                // Each number gets the same body as a single-part message. An empty array sends
                // nothing, but the poller below is still scheduled.
                for (String number : virtualMobileNumbers) {
                    smsManager.sendTextMessage(number, null, smsBody, sentPendingIntent, null);
                }
                // The first poll runs timeInterval ms after the sends are queued. The poller
                // receives the handler, interval and attempt count computed from the server reply.
                timeoutTask = new ValidationPoller(SendOutwardSMSActivity.this,context, handler, timeInterval, attempts);
                // Schedule timeout after specified time
                handler.postDelayed(timeoutTask, timeInterval);
            } catch (Exception e) {
                e.getMessage();
                // The pending poll is removed before finishing, so no status check runs after a
                // failed send.
                handler.removeCallbacks(timeoutTask);
              finishActivity("error","Unknown Error - " + e.getMessage(),"DB011");

            }
        }
    }

    /**
     * Reads the five most recent sent messages, newest first, and looks for bodies equal to
     * smsBody. Each matching row is accepted or rejected by destination and creator and recorded
     * in additionalInfo. The method returns smsMatched, so if no row matches it keeps its previous
     * value (initially false).
     */
    public boolean verifySentSms() {
        Cursor cursor = null;
        try {
            // The row cap comes from appending LIMIT to the sort-order string passed to the
            // provider.
            String strOrder = Telephony.Sms.DATE + " DESC LIMIT 5";
            cursor = activityRef.getContentResolver().query(SENT_SMS_URI, null, null, null, strOrder);
            Log.d("Message count", cursor.getCount() + "");
            int checker = 0;
            int position = 0;
            if (cursor.moveToFirst()) {
                do {
                    cursor.getString(cursor.getColumnIndex(android.provider.BaseColumns._ID));
                    String address = cursor.getString(cursor.getColumnIndex(Telephony.Sms.ADDRESS));
                    String addressOrg = cursor.getString(cursor.getColumnIndex(Telephony.Sms.ADDRESS));
                    String body = cursor.getString(cursor.getColumnIndex(Telephony.Sms.BODY));

                    String date = cursor.getString(cursor.getColumnIndex(Telephony.Sms.DATE));
                    String readState = cursor.getString(cursor.getColumnIndex(Telephony.Sms.READ)); //"0" for have not read sms and "1" for have read sms
                    String creator = cursor.getString(cursor.getColumnIndex(Telephony.Sms.CREATOR));
                    // Addresses are cut to their last 10 characters so a country prefix does not
                    // block the comparison; for example, "+919876543210" becomes "9876543210".
                    // Shorter addresses stay unchanged.
                    if(address!=null) {
                        if (address.length() >= 10) {
                            address = address.substring(address.length() - 10);
                        }
                    }

                    // Rows with a different body are only logged. A row without a body throws here
                    // and is handled by the catch below.
                    if (body.equals(smsBody)) {
                        matchedText = "" + "Body match with SMS" + "\n";
                        matchedText += "address :" + "*" + address + "*" + "\n";
                        matchedText +="addressOg :"+"*"+addressOrg+"*"+"\n";
                        matchedText += "virtualMobilenumber :" + "*" + virtualMobileNumber + "*" + "\n";
                        matchedText += "Creator :" + "*" + creator + "*" + "\n";
                        matchedText += "body :" + "*" + body + "*" + "\n";
                        matchedText += "packageName :" + "*" + packageName + "*";
                        checker = 0;
                        for (String virtualNumber : virtualMobileNumbers) {
                            if (virtualNumber.equals(address)) {
                                checker = 1;
                                break;
                            }
                        }

                        // The row passes only if both hold: its trimmed address is one of
                        // virtualMobileNumbers, and this package wrote it. Anything else
                        // deregisters the SIM and ends with DB130.
                        if (checker == 0|| !creator.equals(packageName)) {
                            // A rejected row deregisters the SIM, stores the address under
                            // fVMobileN and ends the scan, so older rows are not examined.
                            sentIndex += 1;
                            smsMatched = false;
                            deRegisterUser(simId, "DUPLICATE_SMS_SENT");
                            putAdditionalInfo("fVMobile" + sentIndex, address);
                            putAdditionalInfo("sText" + sentIndex, matchedText);
                            Log.e("Address and creator matching", messageSent + "");
                            finishActivity("error", "Unable to validate destination", "DB130");
                            break;
                        } else {
                            // An accepted row is stored under sVMobileN and the scan continues, so
                            // a later matching row can still reject the result.
                            sentIndex += 1;
                            Log.e("postion", position + "");
                            smsMatched = true;
                            Log.e("Address and creator matching", messageSent + "");
                            putAdditionalInfo("sVMobile" + sentIndex, address);
                            putAdditionalInfo("sText" + sentIndex, matchedText);
                        }
                    }
                    Log.d("Message inbox", address + " -- " + body + " -- " + " -- " + " -- " + " -- " + date + " -- " + " -- " + readState + " -- ");
                    position++;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.getMessage();
            // Any exception clears smsMatched and records the message under the sExecption key,
            // along with the current match text.
            exceptionText = "Exception :" + e.getMessage();
            putAdditionalInfo("sExecption", exceptionText);
            putAdditionalInfo("sText" + sentIndex, matchedText);
            smsMatched = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d("MessageTest", matchedText);
        Log.d("Exception", exceptionText);
       return smsMatched;
    }

    /**
     * Reports the collected flags and diagnostics inside the same encrypted envelope used by the
     * other calls. RegistrationCallback handles the reply, given this activity and the poller's
     * handler. An exception here is caught without finishing the activity.
     */
    public void checkSmsStatus(Context context, Handler handler) {
        JsonObject body = new JsonObject();
        JsonObject data = new JsonObject();
        body.addProperty("partnerReferenceNumber", getIntent().getStringExtra("PartnerReferenceNumber"));
        body.addProperty("smsSentResultCode", sentResultCode);
        body.addProperty("isSmsSent", smsSent + "");
        body.addProperty("isRead", smsMatched + "");
        body.addProperty("isMsgSent", messageSent + "");
        body.addProperty("sText", matchedText);
        body.addProperty("sException", exceptionText);
        body.addProperty("additionalInfo", additionalInfo.toString());

        try {

            ConstantMethods constantMethods= new ConstantMethods();
            byte[] baCodeIV = new byte[16];
            SecureRandom.getInstance("SHA1PRNG").nextBytes(baCodeIV);
            String encKey=getIntent().getStringExtra("encryptionkey");

            String encBody = constantMethods.aesNewEncrypt(body.toString(), encKey, baCodeIV);

            if (encBody.equals(""))
                finishActivity("error","Invalid encryption key passed","DB117");
            else {
                data.addProperty("iv", Base64.encodeToString(baCodeIV, Base64.NO_WRAP));
                data.addProperty("key", getIntent().getStringExtra("key"));
                data.addProperty("serviceName", getIntent().getStringExtra("servicename"));
                data.addProperty("body", encBody);

                ApiServices uploadAPIs = ApiClient.getClient(context).create(ApiServices.class);
                Call call = uploadAPIs.checkhsms(data, "6.00");
                Log.d("TEST!", "checksmsstatus: YB_DB_VERSION 6.00");
                ApiClient.hitServer(context, call, new RegistrationCallback(this, handler));
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Called from onStop while the flow is still active. If smsBody is already set, deregistration
     * and DB104 happen at once; otherwise both run 4000 ms later on the main thread.
     */
    public final void checkUserToggling() {
        if (!smsBody.equals("")) {
            deRegisterUser(simId, "TOGGLING_DETECTED");
            finishActivity("error", "Unexpected user action detected, device registration terminated", "DB104");
        } else {
            Handler myHandler1 = new Handler(Looper.getMainLooper());
            myHandler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    deRegisterUser(simId, "TOGGLING_DETECTED");
                    finishActivity("error", "Unexpected user action detected, device registration terminated", "DB104");
                }
            }, 4000);
        }
    }

    /**
     * Sends a deactivation with the given reason and simId, and carries smsBody as udf1. The
     * callback ignores the reply, failures and errors, so nothing in this activity waits on the
     * outcome.
     */
    public void deRegisterUser(String simId, String deactivationReason) {
        JsonObject body = new JsonObject();
        JsonObject data = new JsonObject();
        body.addProperty("deviceId", deviceId);
        body.addProperty("simId", simId);
        body.addProperty("applicationPackageName", packageName);
        body.addProperty("deviceOS", deviceOs);
        body.addProperty("mobileNumber", getIntent().getStringExtra("mobileNumber"));
        body.addProperty("serviceName", getIntent().getStringExtra("servicename"));
        body.addProperty("deactivationReason", deactivationReason);

        body.addProperty("udf1",smsBody);
        body.addProperty("udf2","");
        body.addProperty("udf3","");
        body.addProperty("udf4","");

        try {

            ConstantMethods constantMethods= new ConstantMethods();
            byte[] baCodeIV = new byte[16];
            SecureRandom.getInstance("SHA1PRNG").nextBytes(baCodeIV);
            String encKey=getIntent().getStringExtra("encryptionkey");

            String encBody = constantMethods.aesNewEncrypt(body.toString(), encKey, baCodeIV);

            if (encBody.equals(""))
                finishActivity("error","Invalid encryption key passed","DB117");
            else {
                data.addProperty("iv", Base64.encodeToString(baCodeIV, Base64.NO_WRAP));
                data.addProperty("key", getIntent().getStringExtra("key"));
                data.addProperty("serviceName", getIntent().getStringExtra("servicename"));
                data.addProperty("body", encBody);

                ApiServices uploadAPIs = ApiClient.getClient(activityRef).create(ApiServices.class);
                Call<GetTokenModule> call = uploadAPIs.deRegister(data,"6.00");
                Log.d("TEST!", "deRegisterUser: YB_DB_VERSION 6.00");

                final Call<GetTokenModule> finalCall = call;
                ApiClient.hitServer(activityRef, call, new ServiceCallBack<GetTokenModule>() {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
                    @Override
                    public void onResponse(Call<GetTokenModule> call, Response<GetTokenModule> response) {
                        try {
                            String json = new Gson().toJson(response.body());
                            JSONObject jsonObject = new JSONObject(json);
                            GetTokenModule responseData = response.body();
                        } catch (Exception e) {
                            e.getMessage();
                        }

                    }

                    @Override
                    public void onFailure(Call<GetTokenModule> call, Throwable t) {
                    }

                    @Override
                    public void ontokenexpired(Response<GetTokenModule> response, String message) {
                        // Only a 401 whose message is exactly "Token expired" (in any case)
                        // triggers the resend.
                        if (response.code() == 401&&message.equalsIgnoreCase("Token expired")) {
                            // Same token-expiry handling as the outward request: the call is
                            // re-sent with this same callback.
                            finalCall.clone().enqueue(this);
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

    /**
     * Stores a diagnostic pair in additionalInfo. If the put throws, the flow ends with DB011.
     */
    public final void putAdditionalInfo(String key, String value) {
        try {
            additionalInfo.put(key, value);
        } catch (Exception e) {
            e.getMessage();
          finishActivity("error","Unknown Error - " + e.getMessage(),"DB011");

        }
    }

    /**
     * Clears deregisterOnStop first so the onStop that follows finish() does not start
     * checkUserToggling. "result" returns RESULT_OK with result and status_code, and "error"
     * returns RESULT_CANCELED with status_code and error_msg. Any other type only hides the loader
     * and leaves the activity open.
     */
    public void finishActivity(String type,String message,String status_code)
    {
        deregisterOnStop=false;
        progressLoader.hideProgress();

        if(type.equals("result"))
        {
            Intent returnIntent =new Intent();
            returnIntent.putExtra("result",message);
            returnIntent.putExtra("status_code",status_code);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
        else {
            //for error result
            if(type.equals("error"))
            {
                Intent returnIntent =new Intent();
                returnIntent.putExtra("status_code",status_code);
                returnIntent.putExtra("error_msg",message);
                setResult(RESULT_CANCELED,returnIntent );
                finish();
            }
        }
    }

    /**
     * Results are read by position in the order the permissions were requested in onCreate. A
     * missing entry counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.e("DialogPermission", "Ho! Ho! Ho!");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                int permissionReadPhoneState = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
                int permissionSendSms = grantResults.length > 1 ? grantResults[1] : PackageManager.PERMISSION_DENIED;
                // 101 equals neither PERMISSION_GRANTED (0) nor PERMISSION_DENIED (-1). When
                // READ_SMS was not requested, neither check on it fires.
                int permissionReadSms = 101;
                if (ConstantMethods.isReadSmsPermissionDeclaredInManifest){
                   permissionReadSms = grantResults.length > 2 ? grantResults[2] : PackageManager.PERMISSION_DENIED;
                }
                // Each denied permission calls finishActivity separately, so with several denials
                // the last call sets the result the caller receives.
                if (permissionReadPhoneState == PackageManager.PERMISSION_DENIED) {
                   finishActivity("error","READ_PHONE_STATE access denied","DB017");
                }
                if (permissionSendSms == PackageManager.PERMISSION_DENIED) {
                     finishActivity("error","SEND_SMS access denied","DB018");
                }
                if (permissionReadSms == PackageManager.PERMISSION_DENIED) {
                    finishActivity("error","READ_SMS access denied","DB018");
                }

                // Validation restarts only when every requested permission was granted. Two
                // entries are required, or three when READ_SMS is declared.
                if(ConstantMethods.isReadSmsPermissionDeclaredInManifest){
                    if (permissionReadPhoneState == PackageManager.PERMISSION_GRANTED &&
                            permissionSendSms == PackageManager.PERMISSION_GRANTED &&
                            permissionReadSms == PackageManager.PERMISSION_GRANTED) {
                        validateIntentAndStart();
                    }
                }
                else
                {
                    if (permissionReadPhoneState == PackageManager.PERMISSION_GRANTED &&
                            permissionSendSms == PackageManager.PERMISSION_GRANTED) {
                        validateIntentAndStart();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("Activity event", "onpause");

    }

    /**
     * Leaving the screen while deregisterOnStop is still true is handled as an unexpected user
     * action through checkUserToggling.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.e("Activity event", "onstop");
        if(deregisterOnStop) {
            Log.e("onstopapicall", "true");
            checkUserToggling();
        }
    }

    /**
     * Releases the receiver registered in sendSmsToNumbers if it is still held.
     */
    @Override
    public void onDestroy() {
        // Unregister receiver
        if (sentReceiver != null) {
            activityRef.unregisterReceiver(sentReceiver);
            sentReceiver = null;
        }
        super.onDestroy();
    }

    public SDKCustomLoader getProgressLoader() {
        return progressLoader;
    }

    public SendOutwardSMSActivity getActivityRef() {
        return activityRef;
    }

    public String getSmsBody() {
        return smsBody;
    }

    public void setSmsBody(String smsBody) {
        this.smsBody = smsBody;
    }

    public String getVirtualMobileNumber() {
        return virtualMobileNumber;
    }

    public void setVirtualMobileNumber(String virtualMobileNumber) {
        this.virtualMobileNumber = virtualMobileNumber;
    }

    public String[] getVirtualMobileNumbers() {
        return virtualMobileNumbers;
    }

    public void setVirtualMobileNumbers(String[] virtualMobileNumbers) {
        this.virtualMobileNumbers = virtualMobileNumbers;
    }

    public boolean isSmsSent() {
        return smsSent;
    }

    /**
     * smsSent, messageSent and sentResultCode change only through these setters. checkSmsStatus
     * reads them when it reports the send outcome.
     */
    public void setSmsSent(boolean smsSent) {
        this.smsSent = smsSent;
    }

    public void setMessageSent(boolean messageSent) {
        this.messageSent = messageSent;
    }

    public String getSentResultCode() {
        return sentResultCode;
    }

    public void setSentResultCode(String sentResultCode) {
        this.sentResultCode = sentResultCode;
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    public void incrementAttemptCount() {
        attemptCount++;
    }

    /**
     * Lets other classes stop onStop from deregistering without finishing the activity.
     */
    public void disableDeregisterOnStop() {
        deregisterOnStop = false;
    }
}
