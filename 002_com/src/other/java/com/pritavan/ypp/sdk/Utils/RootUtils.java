/*
 * Decides whether the device appears rooted. The RootBeer library runs first; unless the caller
 * flags that Talsec is imported, two further checks follow: a "which su" lookup and a hardware
 * key-generation probe. The probe generates an attested EC key in AndroidKeyStore, choosing
 * StrongBox, device-ID attestation and attest-key purpose from device features combined with
 * SharedPreferences. It reports root only for particular ProviderException failures.
 */
package com.pritavan.ypp.sdk.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.KeyStoreException;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.StrongBoxUnavailableException;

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
     * A RootBeer hit returns true whatever the flag says; when isTalsecImported is true, RootBeer
     * alone decides.
     */
    public static boolean isRooted(Context context, boolean isTalsecImported) {

        RootBeer rootBeer = new RootBeer(context);
        if (rootBeer.isRooted()) {
            return true;
        } else if (isTalsecImported) {
            return false;
        } else {
            // The non-short-circuit | runs both the su lookup and the key probe even when the
            // first already returns true.
            return checkSuExists(context) | db_CheckKeyPair(context);
        }
    }


    /**
     * True if "which su" prints any line. A failure to run which is no sign of su and gives
     * false. The process is destroyed in every case.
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
            if (null != process) {
                process.destroy();
            }
        }
    }

    /**
     * True only when key generation throws a ProviderException that is not
     * StrongBoxUnavailableException on API 28+ and does not wrap a KeyStoreException on API 33+.
     * Its cause must also be null, have no message, or have a message without "device ids". A
     * successful generation and the three checked exceptions all give false.
     */
    public static boolean db_CheckKeyPair(Context context) {
        boolean isStrongBoxKeymasterSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE);
        boolean isAttestKeyCapable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_KEYSTORE_APP_ATTEST_KEY);
        boolean isIdAttestationCapable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_DEVICE_ID_ATTESTATION);

        // Missing preference keys default to true, so on a device with all three features every
        // option is requested.
        SharedPreferences sharedPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean userPrefersStrongBox = sharedPrefs.getBoolean("prefer_strongbox", true);
        boolean userPrefersIdAttestation = sharedPrefs.getBoolean("prefer_including_props", true);
        boolean userPrefersAttestKey = sharedPrefs.getBoolean("prefer_attest_key", true);

        boolean isStrongBoxBacked = isStrongBoxKeymasterSupported && userPrefersStrongBox;
        boolean includeIdAttestation = isIdAttestationCapable && userPrefersIdAttestation;
        boolean useAttestKey = isAttestKeyCapable && userPrefersAttestKey;
        try {
            db_generateKey(isStrongBoxBacked, includeIdAttestation, useAttestKey);
            return false;
        } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchProviderException e) {
            return false;
        } catch (ProviderException e) {
            Throwable cause = e.getCause();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && e instanceof StrongBoxUnavailableException) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && cause instanceof KeyStoreException) {
                return false;
            }
            // For example, a null cause gives true, while a cause message containing "device ids"
            // gives false.
            return (cause == null || cause.getMessage() == null || !cause.getMessage().contains("device ids")) ? true : false;
        }
    }

    /**
     * The generated pair is not returned; callers learn only whether generation throws. The
     * attestation challenge is the bytes of the current date's toString, and the alias is the
     * fixed string "KeyAttestation" on every call.
     */
    public static void db_generateKey(boolean isStrongBoxBacked, boolean includeIdAttestation, boolean useAttestKey) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException, ProviderException {
        String defaultAttestKeyAlias = "KeyAttestation";
        Date now = new Date();

        // attest-key purpose where the device has the attest-key feature and it is preferred,
        // signing otherwise
        int purposes = useAttestKey ? KeyProperties.PURPOSE_ATTEST_KEY : KeyProperties.PURPOSE_SIGN;
        KeyGenParameterSpec.Builder b = new KeyGenParameterSpec.Builder(
                defaultAttestKeyAlias,
                purposes)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setCertificateNotBefore(now)
                .setAttestationChallenge(now.toString().getBytes());

        // setIsStrongBoxBacked exists only from API 28, so the version guard stops it from being
        // called on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (isStrongBoxBacked) {
                b.setIsStrongBoxBacked(true);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // setDevicePropertiesAttestationIncluded exists only from API 31.
            if (includeIdAttestation) {
                b.setDevicePropertiesAttestationIncluded(true);
            }

            b.setCertificateSubject(new X500Principal("CN=App Attest Key"));
        }

        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        keyPairGenerator.initialize(b.build());
        keyPairGenerator.generateKeyPair();
    }
}
