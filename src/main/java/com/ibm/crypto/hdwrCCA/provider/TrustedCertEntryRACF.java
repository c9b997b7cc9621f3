package com.ibm.crypto.hdwrCCA.provider;

import java.io.Serializable;
import java.security.cert.Certificate;
import java.util.Date;

/**
 * A trusted certificate entry of a key ring stream.
 */
final class TrustedCertEntryRACF implements Serializable {

    static final long serialVersionUID = 1L;

    String alias;
    String certOwner;
    Date date;
    Certificate cert;
}
