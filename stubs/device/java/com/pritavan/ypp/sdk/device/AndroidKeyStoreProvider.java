// Stand-in for the device's AndroidKeyStore provider, which the JVM under Robolectric lacks: it
// makes the EC key pairs that a KeyGenParameterSpec asks for in software, as a phone without
// StrongBox does, and refuses a StrongBox-backed one.
package com.pritavan.ypp.sdk.device;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.StrongBoxUnavailableException;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class AndroidKeyStoreProvider extends Provider {

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "Software stand-in for the device key store");
        put("KeyPairGenerator.EC", EcGenerator.class.getName());
    }

    public static class EcGenerator extends KeyPairGeneratorSpi {
        private KeyPairGenerator generator;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalArgumentException("A KeyGenParameterSpec is required");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is required");
            }
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            if (spec.isStrongBoxBacked()) {
                throw new StrongBoxUnavailableException("No StrongBox on this device");
            }
            try {
                // Only the spec's curve is used: the pair comes from the JVM's software EC
                // generator and is stored nowhere, whereas AndroidKeyStore keeps it under the
                // spec's alias with its purposes and digests.
                generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(spec.getAlgorithmParameterSpec(), random);
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new InvalidAlgorithmParameterException(e);
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            return generator.generateKeyPair();
        }
    }
}
