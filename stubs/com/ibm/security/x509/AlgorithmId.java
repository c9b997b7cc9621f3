package com.ibm.security.x509;

import java.io.IOException;
import java.security.Provider;
import java.security.Security;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * REPLACEMENT for the maker's runtime class: an X.509 AlgorithmIdentifier, read and written with
 * BouncyCastle. Its name is the standard one that the JDK's own providers (SUN, SunJCE) give the
 * OID, else the OID.
 */
public class AlgorithmId {

    private final AlgorithmIdentifier identifier;

    private AlgorithmId(AlgorithmIdentifier identifier) {
        this.identifier = identifier;
    }

    public static AlgorithmId parse(DerValue value) throws IOException {
        try {
            return new AlgorithmId(AlgorithmIdentifier.getInstance(value.toByteArray()));
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public String getName() {
        String oid = identifier.getAlgorithm().getId();
        String[][] lookups = { { "SUN", "MessageDigest" }, { "SunJCE", "Mac" } };
        for (String[] lookup : lookups) {
            Provider provider = Security.getProvider(lookup[0]);
            Provider.Service service = provider == null ? null : provider.getService(lookup[1], oid);
            if (service != null) {
                return service.getAlgorithm();
            }
        }
        return oid;
    }

    public void encode(DerOutputStream out) throws IOException {
        out.write(identifier.getEncoded("DER"));
    }

    @Override
    public String toString() {
        return getName();
    }
}
