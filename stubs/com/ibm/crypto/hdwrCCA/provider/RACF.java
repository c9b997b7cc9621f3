package com.ibm.crypto.hdwrCCA.provider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Hashtable;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * STAND-IN for the host's key ring service, which these machines lack. It reads a key ring from
 * a local directory named as the dataset: each <code>ALIAS.der</code> is a DER certificate, and an
 * <code>ALIAS.key</code> beside it the certificate's private key in PKCS#8 (RSA: key type 1,
 * EC: key type 7). A certificate alone is a record of usage 2, one with its key of usage 8.
 */
final class RACF {

    private final Hashtable<String, RACFObject> records = new Hashtable<>();
    private boolean debug;

    void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Reads the key ring; returns 0, or 12 when the dataset names no directory. */
    int getRecords(String user, String ring, String dataset) throws IOException {
        File[] files = new File(dataset).listFiles((dir, name) -> name.endsWith(".der"));
        if (files == null) {
            return 12;
        }
        for (File certFile : files) {
            String alias = certFile.getName().substring(0, certFile.getName().length() - 4);
            File keyFile = new File(certFile.getParentFile(), alias + ".key");
            byte[] key = keyFile.exists() ? Files.readAllBytes(keyFile.toPath()) : null;
            int keyType = 0;
            if (key != null) {
                PrivateKeyInfo info = PrivateKeyInfo.getInstance(key);
                keyType = info.getPrivateKeyAlgorithm().getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey) ? 7
                        : info.getPrivateKeyAlgorithm().getAlgorithm().equals(PKCSObjectIdentifiers.rsaEncryption) ? 1
                        : 0;
            }
            records.put(alias, new RACFObject(Files.readAllBytes(certFile.toPath()), key == null ? 2 : 8, user,
                    keyType, key));
            if (debug) {
                System.err.println("RACF stand-in: record " + alias + " of ring " + ring + " in " + dataset);
            }
        }
        return 0;
    }

    Hashtable<String, RACFObject> getRACFHashtable() {
        return records;
    }
}
