/*
 * Calls GenerateTokenLite directly, with no activity, for a registered SIM and expects one success
 * JSONObject carrying a device token through the callback.
 */
package com.pritavan.ypp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class GenerateTokenLiteTest extends SdkTest {

    @Test
    public void registeredDeviceGetsToken() throws Exception {
        backend.register(SIM_ID, MOBILE);
        JSONObject partner = new JSONObject()
                .put("key", "PARTNERKEY")
                .put("PartnerReferenceNumber", "PRN-1")
                .put("mobileNumber", MOBILE)
                .put("encryptionkey", ENCRYPTION_KEY)
                .put("servicename", "CREATE_YPP_CUSTOMER");
        // Capacity 1 fits the single expected result; results::add serves as the GetTokenCallback,
        // and a second callback would make add throw on the full queue.
        BlockingQueue<JSONObject> results = new ArrayBlockingQueue<>(1);
        new GenerateTokenLite(partner, app, results::add).generateToken();
        // The result may arrive after generateToken returns, so the test waits for the queue to
        // fill.
        await(() -> !results.isEmpty(), 20000);
        JSONObject result = results.poll();
        assertEquals("success", result.getString("type"));
        assertNotNull(result.getString("device_token"));
    }
}
