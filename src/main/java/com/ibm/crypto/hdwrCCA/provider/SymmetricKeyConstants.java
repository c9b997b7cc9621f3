package com.ibm.crypto.hdwrCCA.provider;

/**
 * Constants of the symmetric keys that the device generates.
 */
public interface SymmetricKeyConstants {

    /** What a generated key may be used for. */
    enum KeyUsage {
        /** a data key */
        OP_DATA,
        /** a key pair: exporter, and importer as its pair */
        OPEX_EXPORTER_IMPORTER,
        /** a key pair: importer, and exporter as its pair */
        OPEX_IMPORTER_EXPORTER
    }
}
