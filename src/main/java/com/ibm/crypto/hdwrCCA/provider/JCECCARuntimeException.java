package com.ibm.crypto.hdwrCCA.provider;

/**
 * A device verb ended with a return code other than 0.
 */
public class JCECCARuntimeException extends RuntimeException {

    static final long serialVersionUID = 1L;

    /**
     * @param type       the kind of failure (1: a device verb failed)
     * @param verb       the verb that failed
     * @param message    the message
     * @param returnCode the verb's return code
     * @param reasonCode the verb's reason code
     */
    public JCECCARuntimeException(int type, String verb, String message, int returnCode, int reasonCode) {
        super(message + " [type " + type + " " + verb + ": return code " + returnCode + ", reason code "
                + reasonCode + "]");
    }
}
