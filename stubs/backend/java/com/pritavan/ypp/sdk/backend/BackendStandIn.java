// Stand-in for the SDK's backend (base URL R.string.dbsdk_base_urls, paths in ApiServices), a
// sign-in server that can't be had. It serves HTTPS on localhost:8443 with the certificate in
// stubs/backend/localhost.p12, decrypts each AES-GCM "body" with the partner's encryption key, and
// keeps the registrations of SIMs (device id + subscription id) to mobile numbers. A SIM is
// registered once the SMS text that the stand-in gave for it reaches the stand-in's virtual number
// from that mobile number (receiveSms, called by whoever plays the mobile network). For inward SMS
// it sends an OTP by SMS to the mobile number (Session.sentSms, delivered by whoever plays the
// network) and completes the session when inward-sms-validation brings that OTP back; a silent
// session completes once the one-tap service has verified its correlation id.
package com.pritavan.ypp.sdk.backend;

import com.bureau.onetaplogin.BureauAuth;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class BackendStandIn extends Dispatcher {
    public static final int PORT = 8443;
    public static final String VIRTUAL_NUMBER = "9000000001";
    /** Sender of the OTP SMS */
    public static final String SENDER_ID = "AD-YESBNK";

    /** A registration in progress, from outward-sms-initiation on */
    public static class Session {
        public final String simId;
        public final String mobileNumber;
        public final String smsContent = "YPP " + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        public final String correlationId = UUID.randomUUID().toString();
        /** For inward SMS: the OTP, its id and the SMS text sent to the mobile number */
        public String otp, otpId, sentSms;
        /** The one-tap status that update-token-status reported */
        public volatile String tokenStatus;
        public volatile boolean received;

        Session(String simId, String mobileNumber) {
            this.simId = simId;
            this.mobileNumber = mobileNumber;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final String partnerKey;
    private final SecretKeySpec encryptionKey;
    /** SIM id to the mobile number registered on it */
    public final Map<String, String> registrations = new ConcurrentHashMap<>();
    /** Registrations in progress by partner reference number */
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private int references;
    /** Seconds between status checks, and seconds that the SDK waits in all */
    public int checkFrequency = 2, waitTime = 60;
    /** The virtual numbers listed in outward-sms-initiation, if more than VIRTUAL_NUMBER */
    public String[] virtualNumbers;

    public BackendStandIn(String partnerKey, String encryptionKey) {
        this.partnerKey = partnerKey;
        this.encryptionKey = new SecretKeySpec(Base64.getDecoder().decode(encryptionKey), "AES");
    }

    public void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/backend/localhost.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server.useHttps(tls.getSocketFactory(), false);
        server.setDispatcher(this);
        server.start(InetAddress.getByName("localhost"), PORT);
    }

    public void stop() throws Exception {
        server.shutdown();
    }

    public void register(String simId, String mobileNumber) {
        registrations.put(simId, mobileNumber);
    }

    /**
     * The mobile network hands over an SMS sent to the virtual number. It completes the session
     * whose text it carries when it comes from that session's mobile number.
     */
    public boolean receiveSms(String from, String to, String text) {
        for (Session session : sessions.values()) {
            if (VIRTUAL_NUMBER.equals(to) && session.smsContent.equals(text) && from.endsWith(session.mobileNumber)) {
                session.received = true;
                return true;
            }
        }
        return false;
    }

    /** A wrong partner key or a body that the encryption key does not open is refused with 401. */
    @Override
    public MockResponse dispatch(RecordedRequest request) {
        JsonObject body;
        try {
            JsonObject envelope = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
            if (!partnerKey.equals(envelope.get("key").getAsString())) {
                return new MockResponse().setResponseCode(401);
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, encryptionKey,
                    new GCMParameterSpec(128, Base64.getDecoder().decode(envelope.get("iv").getAsString())));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(envelope.get("body").getAsString()));
            body = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return new MockResponse().setResponseCode(401);
        }
        String path = request.getPath();
        JsonObject result;
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "get-token":
                result = getToken(body);
                break;
            case "de-register":
                result = deRegister(body);
                break;
            case "outward-sms-initiation":
                result = initiate(body);
                break;
            case "check-sms-status":
                result = checkSmsStatus(body);
                break;
            case "inward-sms-validation":
                result = validateOtp(body);
                break;
            case "update-token-status":
                result = updateTokenStatus(body);
                break;
            default:
                return new MockResponse().setResponseCode(404);
        }
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(reply.toString());
    }

    private JsonObject getToken(JsonObject body) {
        String mobileNumber = body.get("mobileNumber").getAsString();
        for (String simId : body.get("simId").getAsString().split(",")) {
            if (mobileNumber.equals(registrations.get(simId))) {
                JsonObject result = status("00", "Token generated");
                result.addProperty("deviceToken", UUID.randomUUID().toString());
                result.addProperty("yppReferenceNumber", "YPP" + (++references));
                result.addProperty("tokenValidTill", LocalDateTime.now().plusDays(1).toString());
                return result;
            }
        }
        return status("DB109", "Device not registered");
    }

    private JsonObject deRegister(JsonObject body) {
        String mobileNumber = body.get("mobileNumber").getAsString();
        boolean removed = false;
        for (String simId : body.get("simId").getAsString().split(",")) {
            removed |= registrations.remove(simId, mobileNumber);
            removed |= sessions.values().removeIf(session -> session.simId.equals(simId));
        }
        return removed ? status("00", "De-registered") : status("DB109", "Device not registered");
    }

    private JsonObject initiate(JsonObject body) {
        Session session = new Session(body.get("simId").getAsString(), body.get("requestedMobileNumber").getAsString());
        if ("INWARD_SMS".equals(body.get("validationMode").getAsString())) {
            return sendOtp(body, session);
        }
        sessions.put(body.get("partnerReferenceNumber").getAsString(), session);
        JsonObject result = status("00", "SMS initiated");
        result.addProperty("correlationId", session.correlationId);
        result.addProperty("smsContent", session.smsContent);
        result.addProperty("virtualMobileNumber", VIRTUAL_NUMBER);
        if (virtualNumbers != null) result.add("virtualMobileNumberList", new Gson().toJsonTree(virtualNumbers));
        result.addProperty("smsStatusCheckFreq", String.valueOf(checkFrequency));
        result.addProperty("outwardSmsWaitTime", String.valueOf(waitTime));
        return result;
    }

    /** Sends an OTP SMS in the SMS Retriever's format, ending in the app's hash. */
    private JsonObject sendOtp(JsonObject body, Session session) {
        session.otp = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        session.otpId = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        session.sentSms = "<#> " + session.otp + " is your OTP. OTP ID " + session.otpId + "\n"
                + body.get("appSignatureHash").getAsString();
        sessions.put(body.get("partnerReferenceNumber").getAsString(), session);
        JsonObject result = status("00", "OTP sent");
        result.addProperty("otpCode", session.otpId);
        result.addProperty("senderId", SENDER_ID);
        result.addProperty("smsStatusCheckFreq", String.valueOf(checkFrequency));
        result.addProperty("inwardSmsMaxValidity", String.valueOf(waitTime));
        return result;
    }

    /** The OTP (as "otp") and its id (as "otpCode") must be the ones sent. */
    private JsonObject validateOtp(JsonObject body) {
        Session session = sessions.get(body.get("partnerReferenceNumber").getAsString());
        if (session == null || session.otp == null) {
            return status("DB109", "No registration in progress");
        }
        if (!session.otpId.equals(body.get("otpCode").getAsString()) || !session.otp.equals(body.get("otp").getAsString())) {
            return status("DB102", "Invalid OTP");
        }
        session.received = true;
        return checkSmsStatus(body);
    }

    private JsonObject updateTokenStatus(JsonObject body) {
        for (Session session : sessions.values()) {
            if (session.correlationId.equals(body.get("correlationId").getAsString())) {
                session.tokenStatus = body.get("status").getAsString();
                return status("00", "Token status updated");
            }
        }
        return status("DB109", "No registration in progress");
    }

    private JsonObject checkSmsStatus(JsonObject body) {
        Session session = sessions.get(body.get("partnerReferenceNumber").getAsString());
        if (session == null) {
            return status("DB109", "No registration in progress");
        }
        if (!session.received && !"Completed".equals(BureauAuth.verdicts.get(session.correlationId))) {
            return status("P006", "SMS not received yet");
        }
        sessions.values().remove(session);
        register(session.simId, session.mobileNumber);
        JsonObject result = status("00", "Mobile registered");
        result.addProperty("registration_reference_number", "REG" + (++references));
        return result;
    }

    private static JsonObject status(String code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("api_status", code);
        result.addProperty("api_status_message", message);
        return result;
    }
}
