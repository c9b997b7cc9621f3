/*
 * Builds a serialized keystore image from a RACF key ring in memory and serves it as a read-only
 * InputStream. The constructor fetches the ring's records. loadEntries turns each record into a
 * trusted-certificate or hardware key entry through getEntry and then rebuilds each key entry's
 * certificate chain from the ring's certificates. The constructor writes a header, the entries and
 * a password-seeded digest into the byte array ba. The read methods then walk ba through the
 * shared cursor current, which never moves back. Every trace call is guarded by the static debug
 * handle, and method names, messages, algorithm and provider names come from the STRINGS table
 * built in the static initializer.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.DigestOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Loads the entries of a RACF key ring, serializes them with an object stream
 * and serves the resulting bytes as the contents of this input stream.
 */
public class RACFInputStream extends InputStream
{

    /**
     * Written as the second header item, straight after the eye-catcher object.
     */
    private static final int JCERACFKS_MAGIC = 306006735;
    private static final String EYE_CATCHER;
    /**
     * Written as the third header item, before the entry count.
     */
    private static final int VERSION_1 = 0x01;
    /**
     * Entries returned by loadEntries, in the order they are serialized; the header's count is
     * taken from its size.
     */
    Vector entries = null;

    /**
     * Buffer that the object stream writes into; once the image is complete its contents are
     * copied into ba.
     */
    ByteArrayOutputStream baos = null;
    ObjectOutputStream oos = null;
    /**
     * The complete image that every read method serves. It stays null when no dataset is given,
     * and in that case the constructor throws instead of returning.
     */
    byte[] ba = null;

    /**
     * Read cursor into ba. Reads advance it and clip it to ba.length, and reset never moves it
     * back.
     */
    int current = 0;
    /**
     * Created by the constructor before loadEntries runs; getEntry parses every ring certificate
     * with it, so getEntry relies on it already being set.
     */
    CertificateFactory cf = null;

    /**
     * Null means tracing is off; each trace call in the class checks it first.
     */
    private static Debug debug;
    private static String className;
    /**
     * Constants decoded once and looked up by index; each index used in the class must match the
     * position of its element in the encoded table.
     */
    private static final String[] STRINGS;

    static {
        EYE_CATCHER = decode("");
        // Decoded element by element in order, so element i here becomes STRINGS[i]; inserting or
        // removing an element shifts every later index the class uses.
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            ""
        };
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        STRINGS = decoded;
        // The debug handle is looked up only after the table is decoded, because its name and
        // className come from the same decoder.
        debug = Debug.getInstance(decode(""));
        className = decode("");
    }

    /**
     * Removes the XOR mask (a repeating five value cycle) from a stored string constant.
     */
    private static String decode(String masked) {
        // Each character is XORed with one of five values chosen by its position modulo 5; for
        // example, index 7 gives 7 % 5 = 2 and uses 95. XOR undoes itself, so applying the same
        // cycle again gives back the masked form.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 126;
                    break;
                case 1:
                    mask = 8;
                    break;
                case 2:
                    mask = 95;
                    break;
                case 3:
                    mask = 85;
                    break;
                default:
                    mask = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interned so that equal constants share one String instance.
        return new String(chars).intern();
    }

    /**
     * Builds the whole image eagerly, so any failure in fetching, converting or serializing comes
     * out of the constructor as an exception and no partial stream exists.
     */
    public RACFInputStream(String userID, String dataset, char[] password) throws IOException {

        if (debug != null) {
            Object params[] = {userID, dataset, password};
            debug.entry(Debug.TYPE_PUBLIC, className, STRINGS[113], params);
        }

        MessageDigest md = null;
        char[] dummy = null;
        String UID = null;
        char[] pass = null;
        // With no password a default from the table is used, so pass is non-null on every path and
        // the digest is always created and appended.
        if (password == null) {
            try {
                dummy = STRINGS[112].toCharArray(); // default password
            } catch (Exception e) {
                throw e;
            }
            pass = dummy;

        } else {
            // Copied, so later changes to the caller's array do not affect what is digested or
            // handed to getEntry.
            pass = password.clone();
        } // end else
        // A null userID stays null and is passed to getRecords unchanged.
        if (userID != null)
            UID = userID.toUpperCase(); // normalize case
        try {
            // Without a dataset nothing is built, ba stays null and the check further down throws.
            if (dataset != null) {
                baos = new ByteArrayOutputStream();

                try {
                    // The digest is seeded with the password before any stream data passes through
                    // it.
                    if (pass != null)
                        md = createDigest(pass);
                } catch (Exception e) {
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, className, STRINGS[104], e);
                    }
                    throw new IOException(e.getMessage(), e);
                } // end digest initialization

                try {
                    // Must succeed before loadEntries runs, because getEntry parses each record's
                    // certificate with cf.
                    cf = CertificateFactory.getInstance(STRINGS[108]);
                } catch (Exception e) {
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, className, STRINGS[110], e);
                    }
                    throw new IOException(e.getMessage(), e);
                } // end CertificateFactory acquisition
                try {
                    // Bytes that the object stream pushes through to baos also update md on the
                    // way.
                    if (pass != null)
                        oos = new ObjectOutputStream(new DigestOutputStream(baos, md)); // digest everything written
                    else
                        oos = new ObjectOutputStream(baos);
                } catch (Exception e) {
                    throw e;
                } // objectOutputStream
                // Runs after the stream is ready but before any header is written; if it throws,
                // nothing has been serialized.
                entries = loadEntries(UID, dataset, pass);
                // header: eye catcher, magic, version and entry count, then the entries
                oos.writeObject(STRINGS[111]);
                oos.writeInt(JCERACFKS_MAGIC);
                oos.writeInt(VERSION_1);
                // The count equals the number of writeObject calls in the loop below, because both
                // use the same Vector.
                oos.writeInt(entries.size());
                int i = 0;
                try {
                    while (i < entries.size()) {
                        oos.writeObject(entries.elementAt(i));
                        i++;
                    } // end while
                } catch (Exception e) {
                    throw e;
                }
                if (pass != null) { // append the digest over the written data
                    // digest() finishes the hash, and its bytes then go out through the same
                    // object stream after the last entry.
                    oos.write(md.digest());
                } // end if pass
                // Flushing before toByteArray pushes the object stream's buffered data into baos;
                // without it the tail of the image would be missing from ba.
                oos.flush();
                ba = baos.toByteArray();
                // Closing after ba has been taken leaves ba intact.
                oos.close();
            } // end keyring handling
            // Only reached with ba null when dataset was null, because every other failure has
            // already thrown.
            if (ba == null) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, STRINGS[106], STRINGS[107]);
                }
                throw new IOException(STRINGS[109]);
            } // end ba test
        } catch (Exception e) {
            throw e;
        }

        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, STRINGS[105]);
        }
    } // end RACFInputStream instantiation


    /**
     * Reads up to <code>b.length</code> bytes from the stream into b.
     *
     * @exception IOException if an I/O error occurs.
     * @return the number of bytes read, or <code>-1</code> if b is too small.
     */
    @Override
    public int read(byte b[]) throws IOException {
        if (debug != null) {
            Object params[] = {b};
            debug.entry(Debug.TYPE_PUBLIC, className, STRINGS[2], params);
        }
        // Passes len = b.length, so the short-buffer test in the three-argument read never fires
        // here. An empty array returns 0 unless the stream is already at its end.
        return read(b, 0, b.length);
    } // end byte[] reading operation

    /**
     * Copies len bytes from the current position of the stream into the
     * buffer b beginning at offset off.
     *
     * @exception IOException if an I/O error occurs.
     * @return    the number of bytes copied, at most len, or -1 if b is
     *            shorter than len or the end of the stream is reached.
     */
    @Override
    public int read(byte b[], int off, int len) throws IOException {
        if (debug != null) {
            Object params[] = {b, new Integer(off), new Integer(len)};
            debug.entry(Debug.TYPE_PUBLIC, className, STRINGS[103], params);
        }
        // Returns -1 when b is shorter than len, whatever off is; otherwise -1 only at the end.
        // Callers must keep off + len within b, because System.arraycopy throws
        // IndexOutOfBoundsException otherwise.
        if (b.length < len || current >= ba.length)
            return -1;

        // Clips to what remains. Example: with ba of 100 bytes, current 90 and len 32, it copies
        // 10 bytes, current becomes 100 and the next call returns -1.
        len = Math.min(len, ba.length - current);
        System.arraycopy(ba, current, b, off, len); // read at "current" location
        current += len;

        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, STRINGS[102], len);
        }
        return len;
    } // end byte read

    /**
     * Read the next byte of data from the input stream.
     *
     * @exception IOException if an I/O error occurs.
     * @return the next byte of data, or <code>-1</code> if the end of the
     *	       stream is reached.
     */
    @Override
    public int read() throws IOException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, STRINGS[0]);
        }

        if (current >= ba.length)
            return -1;
        // Masking with 0xFF maps a byte of -1 to 255, so -1 is returned only at the end of the
        // stream.
        int temp = ba[current] & 0xFF;

        current++;

        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, STRINGS[1], temp);
        }
        return temp;
    } // end InputStream read

    /**
     * Returns the number of bytes that can still be read from this stream.
     */
    @Override
    public int available() {
        // Never negative, because the reads clip current to ba.length; it is 0 at the end.
        return ba.length - current;
    } // end InputStream available

    @Override
    public boolean markSupported() {
        // Matches the no-op mark and the reset that always throws: the cursor can only move
        // forward.
        return false;
    } // end InputStream markSupported

    /**
     * Closes the buffer the stream contents were written to.
     * @exception  IOException  if an I/O error occurs.
     */
    @Override
    public void close() throws IOException {
        // Only baos is closed; ba and current are left as they are.
        baos.close();
    } // end InputStream close

    @Override
    public synchronized void mark(int readlimit) {}

    @Override
    public synchronized void reset() throws IOException {
        // Always throws, because the cursor cannot be moved back.
        throw new IOException(STRINGS[3]);
    } // end InputStream reset

    /**
     * Fetches the ring records and converts each alias with getEntry. A second pass then replaces
     * each key entry's one-certificate chain with a chain built from the ring's certificates, and
     * the surviving entries are returned.
     */
    private Vector loadEntries(String UID, String dataset, char[] password) throws IOException {
        Vector temp = new Vector();
        Vector results = new Vector();
        String alias = null;

        if (debug != null) {
            Object[] params = new Object[2];
            params[0] = UID;
            params[1] = dataset;
            debug.entry(Debug.TYPE_PUBLIC, className, STRINGS[118], params);
        }

        // A fresh RACF object is used on each call, and its tracing follows whether this class
        // traces.
        RACF racf = new RACF();
        if (debug != null)
            racf.setDebug(true);

        int returnCode = 0;
        try {
            // Any failure in fetching the records comes back as an IOException that carries the
            // cause.
            returnCode = racf.getRecords(UID, STRINGS[120], dataset);
        } catch (Exception e) {
            if (debug != null)
                debug.exception(Debug.TYPE_PUBLIC, className, STRINGS[139], e);
            throw new IOException(e.getMessage(), e);
        }

        // entries are only collected for return codes up to 8
        if (returnCode <= 8) {
            // Hashtable enumeration order is unspecified, so the entry order in the serialized
            // image follows it rather than the ring's order.
            Hashtable entries = racf.getRACFHashtable();

            Enumeration hen = entries.keys();
            while (hen.hasMoreElements()) {
                alias = (String)hen.nextElement();

                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, STRINGS[138], STRINGS[117] + alias);
                }

                // A null result (unknown alias or no certificate) is skipped with a trace. An
                // IOException is not caught here, so one unsupported record aborts the whole load.
                Object ee = getEntry(entries, alias, password);

                if (ee != null)
                    temp.addElement(ee);
                else if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, STRINGS[134],
                           STRINGS[125] + alias + STRINGS[121]);
                }
            } // end while hen
        }

        // collect all certificates, then rebuild the certificate chain of every key entry
        try {
            // Pool of candidate chain certificates: each key entry's own certificate plus every
            // trusted certificate in the ring.
            ArrayList chain = new ArrayList();
            HashSet trustAnchors = new HashSet();
            Enumeration en = temp.elements();
            while (en.hasMoreElements()) {
                Object element = en.nextElement();
                if (element instanceof HWKeyEntryRACF) {
                    if (debug != null) {
                        debug.text(Debug.TYPE_PUBLIC, className, STRINGS[131],
                               STRINGS[132] + ((HWKeyEntryRACF)element).chain[0].getClass().getName());
                        debug.text(Debug.TYPE_PUBLIC, className, STRINGS[146],
                               STRINGS[149] + ((HWKeyEntryRACF)element).alias);
                    }
                    // getEntry always creates key entries with a one-element chain, so chain[0] is
                    // the entry's own certificate at this point.
                    chain.add(((HWKeyEntryRACF)element).chain[0]);  // prepare for building a cert chain
                } else if (element instanceof TrustedCertEntryRACF) {
                    if (debug != null) {
                        debug.text(Debug.TYPE_PUBLIC, className, STRINGS[141],
                               STRINGS[144] + ((TrustedCertEntryRACF)element).cert.getClass().getName());
                        debug.text(Debug.TYPE_PUBLIC, className, STRINGS[140],
                               STRINGS[136] + ((TrustedCertEntryRACF)element).alias);
                    }
                    trustAnchors.add(new TrustAnchor(((X509Certificate)((TrustedCertEntryRACF)element).cert), null));
                    chain.add(((TrustedCertEntryRACF)element).cert);  // prepare for building a cert chain
                } // end of trusted certEntry handling
            } // end consolidation for cert chain

            // The second pass visits temp in the same order, so results keeps the order of the
            // first pass.
            en = temp.elements();
            while (en.hasMoreElements()) {
                Object element = en.nextElement();
                if (element instanceof HWKeyEntryRACF) {
                    if (debug != null) {
                        debug.text(Debug.TYPE_PUBLIC, className, STRINGS[123], STRINGS[137] + ((HWKeyEntryRACF)element).alias);
                    }
                    try {
                        X509Certificate cert = (X509Certificate)((HWKeyEntryRACF)element).chain[0];

                        KeyStoreCertPath myCertPath = new KeyStoreCertPath();
                        // Each key certificate is chained against the full pool, so issuers come
                        // from any ring entry, including other key entries' certificates.
                        myCertPath.initCertPath(cert, chain);  // build the chain at keyring load time

                        if (myCertPath != null) {
                            if (element instanceof HWKeyEntryRACF) {
                                List certificates = myCertPath.getCertPath();
                                int count = 0;
                                ((HWKeyEntryRACF)element).chain = new X509Certificate[certificates.size()+1];
                                Iterator certIter = certificates.iterator();
                                while (certIter.hasNext())
                                    ((HWKeyEntryRACF)element).chain[count++] = (X509Certificate)certIter.next();
                                ((HWKeyEntryRACF)element).chain[count] = myCertPath.getTrustAnchor();
                            }
                            if (debug != null) {
                                debug.text(Debug.TYPE_PUBLIC, className, STRINGS[145], STRINGS[143] + ((HWKeyEntryRACF)element).alias); // chain built
                            }
                        } else {
                            if (debug != null) {
                                debug.text(Debug.TYPE_PUBLIC, className, STRINGS[116],
                                       STRINGS[122] + ((HWKeyEntryRACF)element).alias);
                            }
                        }
                        results.addElement(element);

                    } catch (CertificateException ce) { // unable to establish the chain
                        if (debug != null) {
                            debug.exception(Debug.TYPE_PUBLIC, className, STRINGS[135], ce);
                            debug.text(Debug.TYPE_PUBLIC, className, STRINGS[126], STRINGS[133] + ce.getMessage());
                        }
                        if (debug != null) {
                            debug.text(Debug.TYPE_PUBLIC, className, STRINGS[119], STRINGS[147] + ((HWKeyEntryRACF)element).alias);
                        }
                        // On a CertificateException the entry is kept with the one-certificate
                        // chain that getEntry gave it.
                        results.addElement(element); // keep the entry with its original chain
                    } // end of catch of certificate chaining errors
                } else if (element instanceof TrustedCertEntryRACF) {
                    if (debug != null) {
                        debug.text(Debug.TYPE_PUBLIC, className, STRINGS[115],
                               STRINGS[114] + ((TrustedCertEntryRACF)element).alias);
                    }
                    results.addElement(element);
                } // end of trusted certEntry handling
            } // end processing of entries
        } catch (InvalidAlgorithmParameterException iape) { // chaining errors: invalid path or validation error
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, STRINGS[129], iape);
                debug.text(Debug.TYPE_PUBLIC, className, STRINGS[124], STRINGS[142]);
            }
            throw new IOException(STRINGS[128], iape);
        } catch (Exception ex2) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, STRINGS[148], ex2);
                debug.text(Debug.TYPE_PUBLIC, className, STRINGS[130], ex2.getMessage());
            }

            throw new IOException(ex2.getMessage(), ex2);
        } // end of catch building chain

        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, STRINGS[127], results);
        }

        return results;
    } // end loadEntries


    /**
     * Formats 16 bytes per line in hex, with a space after every fourth byte. Each full line is
     * followed by a text rendering of its 16 bytes decoded with the charset from STRINGS[158].
     */
    String dump(byte[] low) {
        StringBuffer rep = new StringBuffer(low.length + 100);

        String spaceArray = STRINGS[152];
        rep.append(STRINGS[156] + low.length + STRINGS[155] + STRINGS[159]);
        for (int i = 0; i < low.length; i++) {
            int j1 = low[i] & 255;
            if (j1 < 16)
                rep.append("");
            rep.append(Integer.toHexString(j1));
            try {
                if (i % 16 == 15) {
                    rep.append(STRINGS[151]
                          + (new String(low, i-15, 16, STRINGS[158])) + STRINGS[150]);
                }
                else {
                    if (i+1 == low.length) {
                        // Pads a short last line. The padding skips i % 16 * 2 + i % 16 / 4
                        // characters of spaceArray; for example, a final byte at column 5 skips 5
                        // * 2 + 1 = 11 characters.
                        rep.append(spaceArray.substring( i % 16 * 2 +  i % 16 / 4));
                        // Renders the (i % 16) + 1 bytes of the short last line, starting at i -
                        // (i % 16), and continue skips the grouping space.
                        rep.append(new String(low, i-(i % 16), (i % 16) +1, STRINGS[153]) + STRINGS[154]);
                        continue;
                    }
                    if (i % 4 == 3) {
                        rep.append(" ");
                    }
                }
            } catch (Exception e) {
                if (debug != null)
                    debug.exception(Debug.TYPE_PUBLIC, className, STRINGS[157], e);
            }
        }  // end for
        return rep.toString();
    }


    /**
     * Converts one ring record into a keystore entry. It returns null for an unknown alias or a
     * record without a certificate. It throws IOException for an unparsable certificate, a key
     * usage with zero key length, a key type that is rejected or unknown, and an unknown usage.
     */
    public Object getEntry(Hashtable entryTable, String alias, char[] password) throws IOException {

        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, STRINGS[87], entryTable, alias);
        }
        char[] defaultPW = null;

        // With no password a default from the table is used; a given password is used directly and
        // is not copied.
        if (password == null) {
            try {
                defaultPW = STRINGS[101].toCharArray(); // default password
            } catch (Exception e) {
                throw e;
            }
        } else {
            defaultPW = password;
        }

        // The cast assumes the table holds RACFObject values; any other type raises
        // ClassCastException.
        RACFObject ro = (RACFObject)entryTable.get(alias);

        if (ro == null) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, className, STRINGS[51], STRINGS[32] + alias); // entry does not exist
                debug.exit(Debug.TYPE_PUBLIC, className, STRINGS[64], null);
            }
            return null;
        }

        if (ro.getCert() == null) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, className, STRINGS[40], STRINGS[55] + alias); // no cert
                debug.exit(Debug.TYPE_PUBLIC, className, STRINGS[20], null);
            }
            return null;
        }

        X509Certificate fCert = null;

        try {
            // Relies on cf having been set by the constructor; parse failures are wrapped in an
            // IOException.
            fCert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(ro.getCert()));
        } catch (Exception e) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, className, STRINGS[14], STRINGS[99] + e.toString()+ STRINGS[80]);
                debug.exception(Debug.TYPE_PUBLIC, className, STRINGS[91], e);
            }
            throw new IOException(e.getMessage(), e);
        }

        if (debug != null) {
            debug.text(Debug.TYPE_PUBLIC, className, STRINGS[70], STRINGS[100] + alias + STRINGS[68]);
            debug.text(Debug.TYPE_PUBLIC, className, STRINGS[94], STRINGS[98] + alias + STRINGS[78] + ro.getUsage());
        }
        if (ro.getUsage() == 2) { // certificate only: trusted certificate entry
            if (debug != null)
                debug.text(Debug.TYPE_PUBLIC, className, STRINGS[36], STRINGS[60] + alias + STRINGS[92]);
            TrustedCertEntryRACF certEntry = new TrustedCertEntryRACF();

            try {
                certEntry.alias = new String(alias);
                certEntry.certOwner = ro.getCertOwner();
                // The entry's date is the load time, not a value taken from the ring.
                certEntry.date = new Date();
                certEntry.cert = fCert;
                if (debug != null) {
                    debug.exit(Debug.TYPE_PUBLIC, className, STRINGS[18], certEntry);
                }
                return certEntry;
            } catch (Exception e) {
                throw e;
            }

        } else if (ro.getUsage() == 8) { // certificate with private key: key entry
            // A key entry with no key bytes is rejected before the key type is looked at.
            if (ro.getKeyLength() == 0) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, STRINGS[10], STRINGS[54] + alias + STRINGS[85]);
                }
                throw new IOException(STRINGS[44] + alias + STRINGS[42]);
            } else {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, STRINGS[86], STRINGS[82] + alias + STRINGS[97]);
                }
            }

            HWKeyEntryRACF keyEntry;
            if (ro.getKeyType() == 9) { // EC hardware key token
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, STRINGS[81],
                           STRINGS[33] + alias + STRINGS[39] + ro.getKeyType() + STRINGS[21]);
                }
                keyEntry = new HWKeyEntryRACF();
                keyEntry.date = new Date();
                keyEntry.alias = new String(alias);
                keyEntry.certOwner = ro.getCertOwner();
                keyEntry.chain = new X509Certificate[1];
                keyEntry.chain[0] = fCert;
                keyEntry.keyType = ro.getKeyType();
                try {
                    // The curve parameters come from the certificate's public key, so a
                    // certificate whose key is not an EC key fails this cast and is rethrown as an
                    // IOException.
                    java.security.interfaces.ECPublicKey pcKey = (java.security.interfaces.ECPublicKey)fCert.getPublicKey();
                    ECParameterSpec pcSpec = pcKey.getParams();
                    ECPrivateHWKeySpec hwSpec = new ECPrivateHWKeySpec(ro.getKey(), pcSpec, (byte) 0);
                    ECPrivateHWKey pvKey = (ECPrivateHWKey)KeyFactory.getInstance(STRINGS[45], STRINGS[27]).generatePrivate(hwSpec);
                    // Only the protected token is kept for this type, so the external token and
                    // the encoded key are stored as null.
                    keyEntry.encToken = new KeyProtector(defaultPW).protect(pvKey.getToken());
                    keyEntry.keyAttribs = new ECHWKeyAttributes(pvKey.getType(), pvKey.getUsage());
                    keyEntry.externalKeyToken = null;
                    keyEntry.encodedPrivateKey = null;
                } catch (Exception e) {
                    IOException ioe = new IOException(e.getMessage(), e);
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, className, STRINGS[41], e);
                        debug.exception(Debug.TYPE_PUBLIC, className, STRINGS[57], ioe);
                        debug.exit(Debug.TYPE_PUBLIC, className, STRINGS[49]);
                    }
                    throw ioe;
                }
            } else if (ro.getKeyType() == 1) { // PKCS#8 RSA key, converted to a hardware key
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, STRINGS[17], STRINGS[71] + alias + STRINGS[65]);
                }
                try {
                    keyEntry = new HWKeyEntryRACF();
                    keyEntry.date = new Date();
                    keyEntry.alias = new String(alias);
                    keyEntry.certOwner = ro.getCertOwner();
                    keyEntry.chain = new X509Certificate[1];
                    keyEntry.chain[0] = fCert;
                    keyEntry.keyType = ro.getKeyType();
                    // The software key is parsed from PKCS#8, and KeyPairUtils is sized to its
                    // modulus (a 2048-bit modulus gives 2048) to create a matching hardware key.
                    PKCS8EncodedKeySpec pkcs8 = new PKCS8EncodedKeySpec(ro.getKey());
                    PrivateKey pvKey = KeyFactory.getInstance(STRINGS[5], STRINGS[28]).generatePrivate(pkcs8);
                    RSAPrivateKey cKey = (RSAPrivateKey)pvKey;
                    KeyPairUtils utils = new KeyPairUtils();
                    utils.initialize(cKey.getModulus().bitLength(), null,
                        new RSAKeyHWAttributes((byte) 2, (byte) 4), null);
                    RSAPrivateHWKey hwKey = (RSAPrivateHWKey)utils.generatePrivateHWKey(fCert.getPublicKey(), pvKey);
                    keyEntry.keyAttribs = new RSAKeyHWAttributes(hwKey.getType(), hwKey.getUsage());

                    KeyProtector protector = new KeyProtector(defaultPW);
                    // One protector, keyed by the password, protects the token, the external token
                    // when one exists and the original PKCS#8 bytes.
                    keyEntry.encToken = protector.protect(hwKey.getToken());
                    byte[] externalKeyToken = hwKey.getExternalKeyToken();
                    if (externalKeyToken == null) {
                        if (debug != null) {
                            debug.text(Debug.TYPE_PUBLIC, className, STRINGS[9], STRINGS[89]);
                        }
                        keyEntry.externalKeyToken = null;
                    } else {
                        if (debug != null) {
                            debug.text(Debug.TYPE_PUBLIC, className, STRINGS[95], STRINGS[11]);
                        }
                        keyEntry.externalKeyToken = protector.protect(externalKeyToken);
                    }
                    keyEntry.encodedPrivateKey = protector.protect(ro.getKey());
                } catch (Exception e) {
                    if (debug != null) {
                        debug.text(Debug.TYPE_PUBLIC, className, STRINGS[53], STRINGS[96] + e.toString() + STRINGS[15]);
                        debug.exception(Debug.TYPE_PUBLIC, className, STRINGS[84], e);
                    }
                    throw new IOException(e.getMessage(), e);
                }
            } // end RSA type
            else if (ro.getKeyType() == 2 || ro.getKeyType() == 3) // RSA hardware key token
                {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, STRINGS[75],
                           STRINGS[24] + alias + STRINGS[19] + ro.getKeyType() + STRINGS[25]);
                }
                keyEntry = new HWKeyEntryRACF();
                keyEntry.date = new Date();
                keyEntry.alias = new String(alias);
                keyEntry.certOwner = ro.getCertOwner();
                keyEntry.chain = new X509Certificate[1];
                keyEntry.chain[0] = fCert;
                keyEntry.keyType = ro.getKeyType();
                try {
                    RSAPrivateHWKeySpec hwPriKeySpec = new RSAPrivateHWKeySpec(ro.getKey(), (byte) 0);
                    KeyFactory keyFactory;
                    // The factory and provider pair depends on whether the provider named by
                    // STRINGS[22] is installed.
                    if (Security.getProvider(STRINGS[22]) == null) {
                        keyFactory = KeyFactory.getInstance(STRINGS[77], STRINGS[12]);
                    } else {
                        keyFactory = KeyFactory.getInstance(STRINGS[13], STRINGS[90]);
                    }
                    PrivateKey pvKey = keyFactory.generatePrivate(hwPriKeySpec);

                    KeyProtector protector = new KeyProtector(defaultPW);
                    keyEntry.encToken = protector.protect(((RSAPrivateHWKey)pvKey).getToken());
                    keyEntry.keyAttribs = new RSAKeyHWAttributes(((RSAPrivateHWKey)pvKey).getType(),((RSAPrivateHWKey)pvKey).getUsage());

                    keyEntry.externalKeyToken = null;
                    keyEntry.encodedPrivateKey = null;
                } catch (Exception e) {
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, className, STRINGS[56], e);
                    }
                    throw new IOException(e.getMessage(), e);
                }
            } else if (ro.getKeyType() == 7) { // PKCS#8 EC key
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, STRINGS[16], STRINGS[74] + alias + STRINGS[66]);
                }
                try {
                    keyEntry = new HWKeyEntryRACF();
                    keyEntry.date = new Date();
                    keyEntry.alias = new String(alias);
                    keyEntry.certOwner = ro.getCertOwner();
                    keyEntry.chain = new X509Certificate[1];
                    keyEntry.chain[0] = fCert;
                    keyEntry.keyType = ro.getKeyType();
                    PKCS8EncodedKeySpec pkcs8 = new PKCS8EncodedKeySpec(ro.getKey());
                    // The factory is expected to return a hardware key directly from PKCS#8; a
                    // different key class fails the cast and becomes an IOException.
                    ECPrivateHWKey ecKey = (ECPrivateHWKey)KeyFactory.getInstance(STRINGS[4], STRINGS[47]).generatePrivate(pkcs8);
                    keyEntry.keyAttribs = new ECHWKeyAttributes(ecKey.getType(), ecKey.getUsage());

                    KeyProtector ecProtector = new KeyProtector(defaultPW);
                    keyEntry.encToken = ecProtector.protect(ecKey.getToken());
                    byte[] externalKeyToken = ecKey.getExternalKeyToken();
                    if (externalKeyToken == null) {
                        if (debug != null) {
                            debug.text(Debug.TYPE_PUBLIC, className, STRINGS[8], STRINGS[59]);
                        }
                        keyEntry.externalKeyToken = null;
                    } else {
                        if (debug != null) {
                            debug.text(Debug.TYPE_PUBLIC, className, STRINGS[58], STRINGS[72]);
                        }
                        keyEntry.externalKeyToken = ecProtector.protect(externalKeyToken);
                    }
                    // As with the PKCS#8 RSA case, the original encoded key is stored protected
                    // alongside the token.
                    keyEntry.encodedPrivateKey = ecProtector.protect(ro.getKey());
                } catch (Exception e) {
                    IOException ioe = new IOException(e.getMessage(), e);
                    if (debug != null) {
                        debug.text(Debug.TYPE_PUBLIC, className, STRINGS[69], STRINGS[63] + e.toString() + STRINGS[76]);
                        debug.exception(Debug.TYPE_PUBLIC, className, STRINGS[48], e);
                        debug.exception(Debug.TYPE_PUBLIC, className, STRINGS[52], ioe);
                        debug.exit(Debug.TYPE_PUBLIC, className, STRINGS[34]);
                    }
                    throw ioe;
                }
            } else if (ro.getKeyType() == 4 || ro.getKeyType() == 6) {
                IOException ioe = new IOException(STRINGS[88] + alias + STRINGS[62] + STRINGS[35]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, STRINGS[37], ioe);
                    debug.exit(Debug.TYPE_PUBLIC, className, STRINGS[31]);
                }
                throw ioe;
            } else if (ro.getKeyType() == 14 || ro.getKeyType() == 11 || ro.getKeyType() == 13) {
                IOException ioe = new IOException(STRINGS[83] + alias + STRINGS[67] + STRINGS[6]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, STRINGS[7], ioe);
                    debug.exit(Debug.TYPE_PUBLIC, className, STRINGS[73]);
                }
                throw ioe;
            } else {
                IOException ioe = new IOException(STRINGS[79] + alias + STRINGS[23] + STRINGS[26]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, STRINGS[43], ioe);
                    debug.exit(Debug.TYPE_PUBLIC, className, STRINGS[50]);
                }
                throw ioe;
            }

            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, STRINGS[29], keyEntry);
            }
            return keyEntry;

        } else { // unknown usage
            IOException ioe = new IOException(STRINGS[93] + alias + STRINGS[46] + STRINGS[61]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, STRINGS[38], ioe);
                debug.exit(Debug.TYPE_PUBLIC, className, STRINGS[30]);
            }
            throw ioe;
        }
    } // end getEntry



    /**
     * Picks the digest provider by whether the provider named by STRINGS[166] is installed. A
     * NoSuchProviderException falls back to a provider-independent lookup, whose
     * NoSuchAlgorithmException propagates and is wrapped by the constructor.
     */
    private MessageDigest createDigest(char[] pass) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = null;
        byte[] passB = null;
        try {
            try {
                if (Security.getProvider(STRINGS[166]) == null){
                    md = MessageDigest.getInstance(STRINGS[167], STRINGS[164]);
                }else {
                   md = MessageDigest.getInstance(STRINGS[163], STRINGS[162]);
                }
            } catch (NoSuchProviderException nspe) {
                md = MessageDigest.getInstance(STRINGS[161]);
            }
        } catch (Exception e) {
            throw e;
        }
        // two bytes per char, high byte first
        passB = new byte[2 * pass.length];
        int i = 0, j = 0;
        while (i < pass.length) {
            // Big-endian encoding of each char: 'A' (0x0041) becomes bytes 0x00 and 0x41.
            passB[j++] = (byte)(pass[i] >> 8);
            passB[j++] = (byte)pass[i];
            i++;
        } // end while

        md.update(passB);

        // The temporary byte copy of the password is zeroed right after it has been hashed.
        for (i = 0; i < passB.length; i++)
            passB[i] = 0;
        // A fixed constant follows the password, encoded with the charset from STRINGS[160]. The
        // digest is returned unfinished, so the constructor's DigestOutputStream keeps adding to
        // it.
        md.update(STRINGS[165].getBytes(STRINGS[160]));
        return md;
    }

    /**
     * Formats bytes in rows of dataItems. Unless bytesOnly is set, each row gets a 4-digit hex
     * offset and a printable-character column. dataItems must be positive, since i % dataItems
     * throws ArithmeticException at zero. An empty array gives just a newline.
     */
    static String hexDump(byte[] keyOut, int dataItems, boolean bytesOnly) {
        String retVal = new String();

        for (int i = 0; i < keyOut.length; i++) {
            if (i % dataItems == 0 && !bytesOnly) {
                // OR-ing in 0x10000 forces five hex digits so that substring(1, 5) keeps four with
                // leading zeros: offset 32 gives 10020, which becomes 0020.
                retVal = retVal.concat(Integer.toHexString(i & 0xffff | 0x10000).substring(1, 5) + STRINGS[170]);
            } // start a line

            // The same trick for bytes: 0x0A | 0x100 is 10a, and substring(1, 3) gives 0a.
            retVal = retVal.concat(Integer.toHexString(keyOut[i] & 0xff | 0x100).substring(1, 3));

            if (i > 1 & ((i + 1) % 4 == 0))  // group bytes by four
                retVal = retVal.concat(" ");

            if (i % dataItems == dataItems - 1 || i == keyOut.length - 1) { //end dataline or last

                // Pads the missing columns of a short last row. With dataItems 16 and a last byte
                // at i = 20, j runs from 12 down to 2, giving 11 pads for the absent bytes 21 to
                // 31.
                for (int j = dataItems - i % dataItems; j > 1; j--) {
                    retVal = retVal.concat(STRINGS[168]);
                    if (j % 4 == 0)
                        retVal = retVal.concat(" ");
                } // end of 2nd for loop

                if (!bytesOnly)
                    retVal = retVal.concat(STRINGS[169]);
                // Covers the current row from its first index up to i inclusive. The bytesOnly
                // term in the condition skips the text column entirely.
                for (int j = i / dataItems * dataItems; j < (i + 1 < keyOut.length ? i + 1 : keyOut.length) & !bytesOnly; j++) {
                    // Only bytes from 32 to 126 are printed as characters.
                    if (keyOut[j] >= 32 && keyOut[j] <= 126)
                        retVal = retVal.concat(String.valueOf((char)keyOut[j]));
                    else
                        retVal = retVal.concat("");
                }
                retVal = retVal.concat("\n");
            } // end if
        } // end for

        retVal = retVal.concat("\n");
        return retVal;
    } // end hexDump


}
