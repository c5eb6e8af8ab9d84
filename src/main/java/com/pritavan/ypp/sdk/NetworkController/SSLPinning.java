package com.pritavan.ypp.sdk.NetworkController;

import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLPeerUnverifiedException;

import android.util.Base64;

import okhttp3.Handshake;
import okhttp3.Response;
import okhttp3.internal.tls.CertificateChainCleaner;

/**
 * Checks a response's peer certificates against the "sha256/..." public key pins kept for its
 * host, after the chain cleaner, when one is given, has cleaned them. A host with no pin is not
 * checked.
 */
public class SSLPinning {

    public final Set<Pin> pins;
    public final CertificateChainCleaner chainCleaner;

    public SSLPinning(Set<Pin> pins, CertificateChainCleaner chainCleaner) {
        this.pins = pins;
        this.chainCleaner = chainCleaner;
    }

    /**
     * Throws when the response came without a handshake, or when no peer certificate of it
     * matches a pin for the host.
     */
    public void check(String host, Response response) throws Exception {
        boolean hostPinned = false;
        for (Pin pin : pins) {
            hostPinned |= pin.host.equalsIgnoreCase(host);
        }
        if (!hostPinned) {
            return;
        }
        Handshake handshake = response.handshake();
        if (handshake == null) {
            throw new SSLPeerUnverifiedException("No handshake for " + host);
        }
        List<Certificate> certificates = handshake.peerCertificates();
        if (chainCleaner != null) {
            certificates = chainCleaner.clean(certificates, host);
        }
        for (Certificate certificate : certificates) {
            String hash = "sha256/" + Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(certificate.getPublicKey().getEncoded()), Base64.NO_WRAP);
            for (Pin pin : pins) {
                if (pin.host.equalsIgnoreCase(host) && pin.pin.equals(hash)) {
                    return;
                }
            }
        }
        throw new SSLPeerUnverifiedException("Certificate pinning failure for " + host);
    }

    public static class Pin {
        public final String host;
        public final String pin;

        public Pin(String host, String pin) {
            this.host = host;
            this.pin = pin;
        }
    }
}
