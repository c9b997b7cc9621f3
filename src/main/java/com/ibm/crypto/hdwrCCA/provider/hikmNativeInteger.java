package com.ibm.crypto.hdwrCCA.provider;

/**
 * An integer argument of a device verb that the verb may update, such as a
 * return code, a reason code or a length.
 */
final class hikmNativeInteger {

    private int value;

    hikmNativeInteger(int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }

    void setValue(int value) {
        this.value = value;
    }
}
