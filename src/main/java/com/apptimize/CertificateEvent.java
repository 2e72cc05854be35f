/*
 * Carries one X.509 certificate in a final field.
 */
package com.apptimize;

import java.security.cert.X509Certificate;

final class CertificateEvent {
    final X509Certificate certificate;

    CertificateEvent(X509Certificate certificate) {
        this.certificate = certificate;
    }
}
