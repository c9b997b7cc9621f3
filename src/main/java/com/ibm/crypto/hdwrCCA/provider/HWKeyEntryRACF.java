package com.ibm.crypto.hdwrCCA.provider;

import java.io.Serializable;
import java.security.cert.Certificate;
import java.util.Date;

/**
 * A key entry of a key ring stream: the certificate chain and the device key, protected with the password.
 */
final class HWKeyEntryRACF implements Serializable {

    static final long serialVersionUID = 1L;

    String alias;
    String certOwner;
    Date date;
    Certificate[] chain;
    int keyType;
    byte[] encToken;
    Object keyAttribs;
    byte[] externalKeyToken;
    byte[] encodedPrivateKey;
}
