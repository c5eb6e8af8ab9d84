package com.pritavan.ypp.sdk;

import android.content.Intent;

import org.junit.Test;

/**
 * Plays the partner app: with the backend stand-in running and this device registered on it, it
 * starts GetTokenActivity with good extras and prints the result intent's fields.
 * Run: mvn -q test -Dtest=PartnerAppExample
 */
public class PartnerAppExample extends SdkTest {

    @Test
    public void getToken() throws Exception {
        backend.register(SIM_ID, MOBILE);
        Intent intent = new Intent(app, GetTokenActivity.class)
                .putExtra("key", "PARTNERKEY")
                .putExtra("PartnerReferenceNumber", "PRN-1")
                .putExtra("mobileNumber", MOBILE)
                .putExtra("encryptionkey", ENCRYPTION_KEY)
                .putExtra("servicename", "CREATE_YPP_CUSTOMER");
        Intent result = result(launch(GetTokenActivity.class, intent));
        for (String name : result.getExtras().keySet()) {
            System.out.println(name + ": " + result.getStringExtra(name));
        }
    }
}
