/*
 * Builds and checks an X.509 certificate chain for a leaf certificate and finds a trust anchor for
 * it, using a key store file read from disk. The constructor loads that key store once.
 * initCertPath then takes the leaf and a list of candidate CA certificates, indexes the candidates
 * by subject name, and walks issuer links recursively up to a certificate whose subject equals its
 * issuer. The chain is verified again link by link and its top is matched against the key store.
 * The results stay in certPath and trustAnchor until the next initCertPath call, and getCertPath
 * and getTrustAnchor return them.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

class KeyStoreCertPath {

    /**
     * Trace sink shared by all instances; every trace call checks it for null first, so tracing is
     * optional.
     */
    private static Debug debug;

    private static String className;

    /**
     * Filled once in the static initializer by passing each literal through decode; its entries
     * serve as trace labels and text, exception messages, the key store path parts and key store
     * type names.
     */
    private static final String[] stringTable;

    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        stringTable = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            stringTable[i] = decode(encoded[i]);
        }
        debug = Debug.getInstance(decode(""));
        className = decode("");
    }

    /**
     * Reverses the XOR obfuscation applied to the string literals.
     */
    private static String decode(String s) {
        // Each character is XORed with one of five masks chosen by its index modulo 5, so the mask
        // pattern repeats every five characters and applying it twice gives back the input. The
        // result is interned, so equal decoded strings share one instance.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 92;
                    break;
                case 1:
                    mask = 28;
                    break;
                case 2:
                    mask = 114;
                    break;
                case 3:
                    mask = 48;
                    break;
                default:
                    mask = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Gates every key store lookup in isInKeyStore and verifyAndStorePath; nothing shown sets it
     * to false.
     */
    private boolean enabled = true;

    /**
     * Stays null when the key store file does not exist, and then all key store steps are skipped.
     */
    private KeyStore keyStore = null;

    private String storeName = null;

    /**
     * Holds the verified chain starting at the leaf, minus its last element; initCertPath empties
     * it first, so after a failed call it stays empty.
     */
    private ArrayList certPath = null;

    /**
     * Set only when a chain is accepted and never cleared, so after a failed initCertPath it still
     * holds the anchor of an earlier call.
     */
    private Certificate trustAnchor;

    KeyStoreCertPath()
        throws IOException
    {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, stringTable[23]);
        }
        // Created before the key store is loaded, so getCertPath has a list even before
        // initCertPath runs.
        certPath = new ArrayList();

        try {
            keyStore = loadKeyStore();
        } catch (Exception e) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, stringTable[22], e);
            }
            // Any load failure, such as an unavailable key store type or an unreadable file,
            // becomes an IOException that carries only the message, without the cause attached.
            throw new IOException(e.getMessage());
        }

        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, stringTable[24]);
        }
    }

    /**
     * Builds the issuer chain of the given certificate from the table of
     * candidate issuers, appending the certificates from the self-signed root
     * down to the given certificate. Returns whether such a root was reached.
     */

    private boolean collectIssuerChain(final X509Certificate                 cert,
                                       final Vector                          outVector,
                                       final Hashtable                       rootCAsTable)
    {
        if (debug != null) {
            Object[] pa = { cert, outVector, rootCAsTable };
            debug.entry(Debug.TYPE_PUBLIC, className, stringTable[14], pa);
        }
        // Recursion ends at a certificate whose subject name equals its issuer name. That
        // certificate is added first, so outVector comes out ordered from the top certificate down
        // to the starting one. For this top certificate only the names are compared, not a
        // signature.
        Principal subjectName = cert.getSubjectDN();
        Principal issuerName = cert.getIssuerDN();
        try {
            if(subjectName.equals(issuerName)) {
                outVector.addElement(cert);
                if (debug != null) {
                    debug.exit(Debug.TYPE_PUBLIC, className, stringTable[15]);
                }
                return true;
            }
        } catch(Exception e) {
            throw e;
        }

        // taken out of the table while its issuers are walked, so that a cycle of CAs ends
        Vector list = (Vector) rootCAsTable.remove(issuerName);
        // No candidate has this issuer's name, so the chain cannot continue from here.
        if(list == null) {
            return false;
        }
        Enumeration candidates = list.elements();
        while(candidates.hasMoreElements()) {
            X509Certificate issuer = (X509Certificate) candidates.nextElement();
            // A candidate whose key does not verify this certificate's signature is skipped, so
            // same-named CAs with different keys are each tried.
            PublicKey keyIssuer = issuer.getPublicKey();

        try {
                cert.verify(keyIssuer);
            } catch(Exception e) {
                continue;
            }
            try {
                // Depth-first: if the chain from this issuer cannot reach a self-signed top, the
                // next candidate of the same name is tried.
                if(!collectIssuerChain(issuer, outVector, rootCAsTable)) continue;
            } catch(Exception e) {
                throw e;
            }
            // Appended after the recursive call has added all of its issuers, which gives the
            // top-down order.
            outVector.addElement(cert);
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, stringTable[16]);
            }
            return true;
        }
        // Put back on failure so other branches may still use these candidates; on success the
        // entry stays removed, which does not matter because the table is local to
        // verifyAndStorePath.
        rootCAsTable.put(issuerName, list);
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, stringTable[17]);
        }
        return false;
    }

    protected void initCertPath(final X509Certificate leaf,
                              final ArrayList list)
        throws Exception
    {
        if (debug != null) {
            Object[] pa = { leaf, list };
            debug.entry(Debug.TYPE_PUBLIC, className, stringTable[21], pa);
        }
        // Cleared before any checking, so a failed call leaves an empty path rather than the
        // previous one.
        certPath.clear();

        list.trimToSize();
        Certificate[] certs = new Certificate[list.size()];
        try {
            for (int i=0; i < list.size(); i++) {
                // A list element that is not a Certificate fails the cast here with a
                // ClassCastException.
                certs[i] = (Certificate) list.get(i);
            }
        } catch (Exception e) {
            throw e;
        }

        try {
            if (list.isEmpty()) {
                throw new InvalidAlgorithmParameterException(stringTable[18]);
            }

            // Only one case is refused here: a list holding just the leaf itself when the leaf is
            // not self-signed. A self-signed leaf alone is accepted, and any other list goes on to
            // full verification.
            if ( (list.size() != 1) || (!certs[0].equals(leaf)) || isSelfSigned(leaf) ) {
                verifyAndStorePath(leaf, certs);
            } else {
                throw new InvalidAlgorithmParameterException(stringTable[19]);
            }
        } catch (Exception e) {
            throw e;
        }

        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, stringTable[20]);
        }
    }

    private void verifyAndStorePath(X509Certificate leaf,
                                    Certificate[] intList)
        throws Exception
    {
        if (debug != null) {
            Object[] pa = { leaf, intList };
            debug.entry(Debug.TYPE_PUBLIC, className, stringTable[25], pa);
        }
        // Indexes candidates by subject name. Several certificates may share a name, and
        // duplicates by equals are stored once. The leaf does not have to be in the list, since
        // the walk starts from it directly.
        Hashtable rootCAsTable      = new Hashtable();
        for (int i = 0; i < intList.length; i++) {
             X509Certificate curCA  = (X509Certificate) intList[i];
             Principal caName    = curCA.getSubjectDN();
             Vector list              = (Vector) rootCAsTable.get(caName);
             if(list == null) {
                 list = new Vector();
                 list.addElement(intList[i]);
             } else {
                 try {
                      if(!list.contains(intList[i])) {
                          list.addElement(intList[i]);
                      }
                } catch (Exception e) {
                    throw e;
                }
            }
            rootCAsTable.put(caName, list);
        }

        Certificate[] resList   = null;
        Vector        outVector = new Vector(); // Vector containing certificates
                                                // issuer chain. Constructed in
                                                // collectIssuerChain utility

        if(collectIssuerChain(leaf, outVector, rootCAsTable)) {
            resList = new Certificate[outVector.size()];
            try {
                // Reverses the top-down outVector so resList runs from the leaf upward. Example:
                // leaf L issued by I, which is issued by self-signed R, gives outVector [R, I, L]
                // and resList [L, I, R].
                for(int jj = outVector.size()-1, ii = 0; jj >= 0; jj--, ii++) {
                    resList[ii] = (Certificate) outVector.elementAt(jj);
                    if (debug != null) {
                        debug.text(Debug.TYPE_PUBLIC, className, stringTable[32],
                                   stringTable[28]+ii+stringTable[33]+((X509Certificate)resList[ii]).getSubjectDN());
                    }
                }
            } catch (Exception e) {
                throw e;
            }

            int cnt = 0;
            // Each certificate must verify under the public key of the one after it; the last one
            // is not checked in this loop. A failure is reported as a CertificateException with
            // the verifier's message appended.
            for(cnt = 0; cnt < resList.length - 1; cnt++) {
                PublicKey keyIssuer = resList[cnt+1].getPublicKey();  //Get Public key of the next entity in the chain
                try {
                    resList[cnt].verify(keyIssuer); //Verify previous to next in Chain

                } catch(Exception e) {
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, className, stringTable[30], e);
                    }
                    throw new CertificateException(stringTable[29] +e.getMessage());
                }
            }
            Certificate lastChainCert = resList[resList.length - 1];//Retrieve last entity in the chain
            // If this exact top certificate is in the key store, it becomes the anchor directly;
            // otherwise the code looks for a key store certificate whose key verifies it.
            if (!isInKeyStore(lastChainCert)) {
                boolean certVerified = false;
                Certificate lastVerifyCert = null;
                if (enabled && keyStore != null) {
                    Enumeration aliases = keyStore.aliases();
                    // Aliases are tried in the key store's enumeration order, and the first
                    // certificate that verifies the top wins; entries without a certificate and
                    // keys that fail are skipped.
                    while (aliases.hasMoreElements()) {
                        String alias = (String) aliases.nextElement();
                        lastVerifyCert = keyStore.getCertificate(alias);
                        if (lastVerifyCert != null) {
                            try {
                                lastChainCert.verify(lastVerifyCert.getPublicKey());
                                certVerified = true;
                                break;
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                if (certVerified) {
                    // The key store certificate is appended as a new top and becomes the anchor.
                    // With [L, I, R] and key store certificate K this gives [L, I, R, K].
                    Certificate temp[] = new Certificate[resList.length + 1];
                    System.arraycopy(resList, 0, temp, 0, resList.length);
                    temp[temp.length - 1] = lastVerifyCert;
                    resList = temp;
                    trustAnchor = lastVerifyCert;
                }
                if (!certVerified) {
                    // With no key store match, a self-signed top serves as its own anchor.
                    if (isSelfSigned((X509Certificate)lastChainCert)) {
                        trustAnchor = lastChainCert;
                    }
                }
                if (!certVerified) {
                    if (!isSelfSigned((X509Certificate)lastChainCert)) {
                        throw new CertificateException(stringTable[26]);
                    }
                }
            } else {
                trustAnchor = lastChainCert;
            }

            certPath = new ArrayList();
            try {
                // The last element is left out of the stored path. In the examples, [L, I, R]
                // stores [L, I] with anchor R, [L, I, R, K] stores [L, I, R] with anchor K, and a
                // self-signed leaf alone gives an empty path.
                for (int ii=0; ii < resList.length - 1; ii++) {
                    certPath.add(resList[ii]);
                }
            } catch (Exception e) {
                throw e;
            }
        } else {
            // Reached when the candidates cannot form a chain from the leaf to a self-signed
            // certificate.
            throw new CertificateException(stringTable[31]);
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, stringTable[27]);
        }
    }

    protected List getCertPath() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, stringTable[36]);
        }
        if (certPath != null) {
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, stringTable[34]);
            }
            // Returns the internal list itself, so changes made by the caller alter this object's
            // state.
            return certPath;
        } else {
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, stringTable[35]);
            }
            return null;
        }
    }

    protected Certificate getTrustAnchor() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, stringTable[13]);
        }
        X509Certificate temp = (X509Certificate) trustAnchor;
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, stringTable[12]);
        }
        // Null until an initCertPath call succeeds.
        return trustAnchor;
    }

    private boolean isInKeyStore(final Certificate cert)
        throws Exception
    {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, stringTable[1], cert);
        }
        try {
            if (enabled && keyStore != null) {
                // Matches an entry holding this certificate. When the key store is absent or the
                // enabled flag is off, the method returns false.
                if (keyStore.getCertificateAlias(cert) != null) {
                    if (debug != null) {
                        debug.exit(Debug.TYPE_PUBLIC, className, stringTable[0]);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            throw e;
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, stringTable[2]);
        }
        return false;
    }

    private boolean isSelfSigned(final X509Certificate cert) {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, stringTable[38], cert);
            debug.exit(Debug.TYPE_PUBLIC, className, stringTable[37]);
        }
        // Compares subject and issuer names only; the certificate's signature is not checked.
        return cert.getSubjectDN().equals(cert.getIssuerDN());
    }

    private KeyStore loadKeyStore()
        throws Exception
    {
        try {
            if (debug != null) {
                debug.entry(Debug.TYPE_PUBLIC, className, stringTable[11]);
            }
            KeyStore tmpKeyStore = null;
            String sep = File.separator;
            // The file path joins the value of a system property with three fixed path parts using
            // the platform separator.
            File keyStoreFile = new File(System.getProperty(stringTable[10]) + sep + stringTable[4] + sep + stringTable[3] + sep + stringTable[9]);
            // A missing file is not an error: the method returns null, and the key store checks
            // are skipped later.
            if (keyStoreFile.exists()) {
                FileInputStream fileInput = new FileInputStream(keyStoreFile);
                try {
                    // If the first key store type is not available, a second type is tried; a
                    // failure there propagates to the constructor.
                    tmpKeyStore = KeyStore.getInstance(stringTable[6]);
                } catch (KeyStoreException e) {
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, className, stringTable[5], e);
                    }
                    tmpKeyStore = KeyStore.getInstance(stringTable[8]);
                }
                // Loaded with no password.
                tmpKeyStore.load(fileInput, null);
                fileInput.close();
                if (debug != null) {
                    debug.exit(Debug.TYPE_PUBLIC, className, stringTable[7]);
                }
                return tmpKeyStore;
            }
        } catch(Exception e) {
            throw e;
        }
        return null;
    }
}
