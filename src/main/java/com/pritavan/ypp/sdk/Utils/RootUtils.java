package com.pritavan.ypp.sdk.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.KeyStoreException;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.StrongBoxUnavailableException;
import android.util.Log;

import com.scottyab.rootbeer.RootBeer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * RootBeer runs first. The su lookup and the keystore attestation probe are added only when
 * isTalsecImported is false.
 */
public class RootUtils {

    public static boolean isRooted(Context context, boolean isTalsecImported) {

        RootBeer rootBeer = new RootBeer(context);
        if (rootBeer.isRooted()) {
            // we found indication of root
            return true;
        } else {
            // we didn't find indication of root
            if (!isTalsecImported) {
                // Non-short-circuit | so both checks always run, even when su is found.
                return checkSuExists(context) |
                        db_CheckKeyPair(context);
            }
        }
        return false;
    }


    /**
     * Any output line from "which su" counts as rooted. An exception from running "which" (for
     * example, no "which" on the device) is no sign of su and counts as not rooted.
     */
    public static boolean checkSuExists(Context context) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Returns true when generating an attested key fails unexpectedly. Missing StrongBox, a
     * KeyStoreException cause on API 33+, or unavailable device ids count as not rooted.
     */
    public static boolean db_CheckKeyPair(Context context) {
        boolean checkResult = false;

        // Check whether device has StrongBox keystore support
        boolean strongBoxAvailable =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                        context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE);
        // Check whether device has support for attest keys
        boolean KeyAttestationAvailable =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_KEYSTORE_APP_ATTEST_KEY);
        // Check whether the device supports key attestation with attested device ids
        boolean KeyAttestationPropertiesAvailable =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_DEVICE_ID_ATTESTATION);
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Each preference defaults to true when never stored, so capable devices request StrongBox
        // and device properties.
        boolean preferStrongBox = preferences.getBoolean("prefer_strongbox",
                true);
        Log.e("StrongBoxValue", strongBoxAvailable + "");
        boolean preferIncludeProps = preferences.getBoolean("prefer_including_props",
                true);
        boolean preferAttestKey = preferences.getBoolean("prefer_attest_key",
                true);
        // Apply key store and key attestation availability restrictions
        boolean strongBoxCheck = strongBoxAvailable && preferStrongBox;
        boolean KeyAttestationPropertiesCheck = KeyAttestationPropertiesAvailable && preferIncludeProps;
        boolean KeyAttestationCheck = KeyAttestationAvailable && preferAttestKey;
        // Alias and attestKeyAlias are the same string only when KeyAttestationCheck holds, so only
        // then does generateKey request an attest-key purpose on API 31+.
        try {
            // Try to generate a new key pair with attestation
            generateKey("KeyAttestation", strongBoxCheck,
                    KeyAttestationPropertiesCheck, KeyAttestationCheck ? "KeyAttestation" : "");
            checkResult = false;
        } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException |
                NoSuchProviderException e) {
            // Weird error appeared, consider device unsafe
            checkResult = true;
        } catch (ProviderException e) {
            Throwable cause = e.getCause();
            // StrongBoxUnavailableException extends ProviderException, which is why it is caught
            // in this branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && e instanceof
                    StrongBoxUnavailableException)
            // The key could not be generated in strongbox, so the device doesn't have
            // strongbox support, which is OK
            {
                checkResult =
                        false;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    cause instanceof KeyStoreException) {
                checkResult =
                        false;
            } else if (cause != null && cause.getMessage() != null && cause.getMessage().contains("device ids")) {
                // The device ids were unavailable, which is OK, consider as intended
                checkResult =
                        false;
            } else {
                // Weird error appeared, consider device unsafe
                checkResult =
                        true;
            }
        }
        return checkResult;
    }

    /**
     * Builds a secp256r1 EC spec with an attestation challenge and generates the pair in
     * AndroidKeyStore. It throws when the keystore rejects the requested options.
     */
    private static void generateKey(String alias, boolean preferStrongBox,
                                    boolean includeProps, String attestKeyAlias) throws
            InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException,
            ProviderException {
        // The same instant is the certificate's not-before and, as toString bytes, the attestation
        // challenge.
        final Date now = new Date();
        // True only when alias equals attestKeyAlias.
        boolean attestKey = alias.equals(attestKeyAlias);
        int purposes = KeyProperties.PURPOSE_SIGN;
        // Configure key generation to respect our preferences
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && attestKey) {
            purposes = KeyProperties.PURPOSE_ATTEST_KEY;
        }
        // Core configuration
        KeyGenParameterSpec.Builder spec = new KeyGenParameterSpec.Builder(alias,
                purposes).setAlgorithmParameterSpec(new
                ECGenParameterSpec("secp256r1")).setDigests(KeyProperties.DIGEST_SHA256).setCertificateNotBefore(now).setAttestationChallenge(now.toString().getBytes());
        // Support key storage in strongbox if it was available and we intended to
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && preferStrongBox) {
            // On a device without StrongBox, generation throws StrongBoxUnavailableException,
            // which db_CheckKeyPair treats as not rooted.
            spec.setIsStrongBoxBacked(true);
        }
        // Support providing device properties in attestation certificate if available
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (includeProps) {
                spec.setDevicePropertiesAttestationIncluded(true);
            }
            spec.setCertificateSubject(new X500Principal("CN=App Attest Key"));
        }
        // Generate the pair
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        generator.initialize(spec.build());
        generator.generateKeyPair();
    }

}
