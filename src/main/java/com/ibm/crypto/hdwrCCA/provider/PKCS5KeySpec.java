package com.ibm.crypto.hdwrCCA.provider;

import java.security.spec.KeySpec;

/**
 * A key spec that carries a password.
 */
public interface PKCS5KeySpec extends KeySpec {

    char[] getPassword();
}
