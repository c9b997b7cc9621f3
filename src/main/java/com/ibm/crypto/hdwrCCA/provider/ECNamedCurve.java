package com.ibm.crypto.hdwrCCA.provider;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.ProviderException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named prime curves that the JDK describes (SunEC), by OID, and the device's
 * curve type and p bit length for them.
 */
final class ECNamedCurve {

    /** The device's curve types. */
    enum CurveType {
        PRIME((byte) 0x00);

        private final byte value;

        CurveType(byte value) {
            this.value = value;
        }

        byte toByte() {
            return value;
        }

        /** Returns the curve type of the device's byte, or null for one the device does not name. */
        static CurveType fromByte(byte value) {
            for (CurveType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    private static final Map<String, ECParameterSpec> CURVES = new LinkedHashMap<>();

    static {
        try {
            for (String name : new String[] { "secp256r1", "secp384r1", "secp521r1" }) {
                AlgorithmParameters params = AlgorithmParameters.getInstance("EC", "SunEC");
                params.init(new ECGenParameterSpec(name));
                CURVES.put(params.getParameterSpec(ECGenParameterSpec.class).getName(),
                        params.getParameterSpec(ECParameterSpec.class));
            }
        } catch (GeneralSecurityException e) {
            throw new ProviderException(e);
        }
    }

    private ECNamedCurve() {
    }

    /** Returns the OID of the named curve that the parameters describe, or null. */
    static String getOid(ECParameterSpec params) {
        for (Map.Entry<String, ECParameterSpec> curve : CURVES.entrySet()) {
            ECParameterSpec named = curve.getValue();
            if (named.getCurve().equals(params.getCurve()) && named.getGenerator().equals(params.getGenerator())
                    && named.getOrder().equals(params.getOrder()) && named.getCofactor() == params.getCofactor()) {
                return curve.getKey();
            }
        }
        return null;
    }

    /** Returns the device's curve type of a named curve. */
    static CurveType getCurveType(String oid) {
        if (!CURVES.containsKey(oid)) {
            throw new IllegalArgumentException("Unsupported curve " + oid);
        }
        return CurveType.PRIME;
    }

    /** Returns the named curve of the curve type and p bit length, or null. */
    static ECParameterSpec getParameterSpec(CurveType type, short pBits) {
        if (type == CurveType.PRIME) {
            for (ECParameterSpec spec : CURVES.values()) {
                if (spec.getCurve().getField().getFieldSize() == pBits) {
                    return spec;
                }
            }
        }
        return null;
    }
}
