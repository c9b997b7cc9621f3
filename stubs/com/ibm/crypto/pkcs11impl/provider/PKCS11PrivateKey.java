package com.ibm.crypto.pkcs11impl.provider;

import java.security.PrivateKey;

/**
 * STAND-IN for the private key type of a PKCS#11 provider, which is not to be had here: the key
 * factories refuse to translate such a key when it is marked sensitive.
 */
public interface PKCS11PrivateKey extends PrivateKey {

    /** Whether the key's value may not leave its token. */
    Boolean getSensitive();
}
