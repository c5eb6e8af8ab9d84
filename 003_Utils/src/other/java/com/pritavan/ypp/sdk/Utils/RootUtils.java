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

public class RootUtils {
    /**
     * A positive RootBeer result is final. When isTalsecImported is true, only RootBeer decides.
     * Otherwise the su lookup and key-pair check also run.
     */
    public static boolean isRooted(Context context, boolean isTalsecImported) {
        boolean result = false;
        RootBeer rootBeer = new RootBeer(context);
        boolean isRootExist = rootBeer.isRooted();
        if (isRootExist) {
            result = true;
        } else {
            if (isTalsecImported) {
                result = false;
            } else {
                // Both checks always run
                result = checkSuExists(context) | db_CheckKeyPair(context);
            }
        }
        return result;
    }


    public static boolean checkSuExists(Context context) {
        Process process = null;
        try {
            // "which su" prints a path when su is on the PATH, so any output line means true. The
            // process is destroyed in every case.
            process = Runtime.getRuntime().exec(new String[]{"which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        } catch (Throwable t) {
            // A failure to run which is no sign of su.
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Returns true when the environment is treated as tampered. Generating an attestation key
     * successfully means false. Each stored preference defaults to true and is used only where the
     * hardware feature exists.
     */
    public static boolean db_CheckKeyPair(Context context) {
        // These feature constants exist only from P and S, so each lookup is gated by SDK level
        // first.
        boolean isSBAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE);
        boolean isAttestKeyAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_KEYSTORE_APP_ATTEST_KEY);
        boolean isIdAttestationAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_DEVICE_ID_ATTESTATION);
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        Log.e("StrongBoxValue", isSBAvailable + "");
        boolean prefer_strongbox = prefs.getBoolean("prefer_strongbox", true) && isSBAvailable;
        boolean prefer_including_props = prefs.getBoolean("prefer_including_props", true) && isIdAttestationAvailable;
        boolean prefer_attest_key = prefs.getBoolean("prefer_attest_key", true) && isAttestKeyAvailable;

        try {
            // If the attestation key pair can be generated, the device is treated as untampered
            generateAttestationKeyPair(prefer_strongbox, prefer_including_props, prefer_attest_key);
            return false;
        } catch(final InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchProviderException exception) {
            // Exception means System is doing tampering
            return true;
        } catch(final ProviderException providerException) {
            Throwable cause = providerException.getCause();
            /* StrongBox being unavailable is not treated as tampering */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && providerException instanceof StrongBoxUnavailableException) {
                return false;
            }
            /* A KeyStoreException cause is not treated as tampering */
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && cause instanceof KeyStoreException) {
                return false;
            }
            /* Otherwise tampering, unless the cause concerns device ids */
            else {
                // With no cause or no message this counts as tampering. It returns false only when
                // the message mentions device ids.
                return cause == null || cause.getMessage() == null || !cause.getMessage().contains("device ids");
            }
        }
    }

    public static void generateAttestationKeyPair(boolean isSBAvailable, boolean isIdAttestationAvailable, boolean isAttestKeyAvailable) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException, ProviderException {
        // Every call generates under this one alias, replacing the key previously stored there.
        final String alias = "KeyAttestation";
        Date now = new Date();

        KeyGenParameterSpec.Builder builder;
        if (isAttestKeyAvailable) {
            // Attest-key purpose only where the device has the attest-key feature (from S) and it
            // is preferred; otherwise a signing key. The challenge is the current date's string
            // form.
            builder = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ATTEST_KEY).setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                    .setDigests(KeyProperties.DIGEST_SHA256).setCertificateNotBefore(now).setAttestationChallenge(now.toString().getBytes());
        } else {
            builder = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN).setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                    .setDigests(KeyProperties.DIGEST_SHA256).setCertificateNotBefore(now).setAttestationChallenge(now.toString().getBytes());
        }
        /* StrongBox requires VERSION_CODES.P or later */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isSBAvailable)
            builder.setIsStrongBoxBacked(true);
        // Device-property attestation and a custom certificate subject are set only from S.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (isIdAttestationAvailable) {
                builder.setDevicePropertiesAttestationIncluded(true);
            }
            builder.setCertificateSubject(new X500Principal("CN=" + "App Attest Key"));
        }
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        /* Initialize the Key Pair Generator */
        kpg.initialize(builder.build());
        kpg.generateKeyPair();
    }
}
