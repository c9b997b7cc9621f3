package com.ibm.crypto.hdwrCCA.provider;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * Instance class used to store a AES hardwired key in one of several forms:<br>
 * <ul><li> a raw byte array
 *     <li> an ICSF token
 *     <li> a CKDS label that refers to an entry in the ICSF CKDS
 * </ul>
 * <p>
 * The stored form can be queried by invoking AESKey.getFormat(), and the
 * key material can be obtained using the appropriate get methods.
 * <p>
 * AESKey implements the SecretKey interface. However, even though it
 * implements the SecretKey interface, an AESKey object will not always
 * store the specified key in its raw form.
 */
public class AESKey implements SecretKey
{
    // generated serial version ID for this class
    static final long serialVersionUID = -3809229116514182961L;

    /**
     * format of the stored key (raw bytes, ICSF token or CKDS label)
     */
    private String keyType; 
    /**
     * raw key bytes
     */
    private byte[] key;
    /**
     * ICSF key token (internal or external)
     */

    private byte[] icsfToken;
    /**
     * ICSF CKDS label
     */
    private byte[] ckdsLabel;
    /**
     * paired exported ICSF token
     */
    private byte[] pairedExportedICSFToken;
    /**
     * flag indicating whether this key can be stored
     */
    private boolean canBeStored = true;

    private static Debug debug;

    private static String className;

    private static final String[] stringTable;

    // decodes the string table, then the debug name and the class name
    static
    {
        int tableSize = 74;
        String[] stringTable1 = new String[tableSize];
        int tableIndex = 0;
        String strings = "";
    decode:
        for (int i = -1;;)
        {
            char[] strArray = strings.toCharArray();
            int pos = 0;
            for (int strArrayLength = strArray.length ; pos < strArrayLength; pos++)
            {
                char c = strArray[pos];
                char[] chars;
                int mask;
                int index;
                switch(pos % 5)
                {
                default:
                    mask = 88;
                    index = pos;
                    chars = strArray;
                    chars[index] = (char)(c ^ mask);
                    break;

                case 0:
                    mask = 78;
                    index = pos;
                    chars = strArray;
                    chars[index] = (char)(c ^ mask);
                    continue;

                case 1:
                    mask = 117;
                    index = pos;
                    chars = strArray;
                    chars[index] = (char)(c ^ mask);
                    break;

                case 2:
                    mask = 83;
                    index = pos;
                    chars = strArray;
                    chars[index] = (char)(c ^ mask);
                    break;

                case 3:
                    mask = 69;
                    index = pos;
                    chars = strArray;
                    chars[index] = (char)(c ^ mask);
                    break;
                }
            }

            String decoded = (new String(strArray)).intern();
            switch(i)
            {
            default:
                stringTable1[tableIndex] = decoded;
                tableIndex = 1;
                strings = "";
                i = 0;
                break;

            case 0:
                stringTable1[tableIndex] = decoded;
                tableIndex = 2;
                strings = "";
                i = 1;
                break;

            case 1:
                stringTable1[tableIndex] = decoded;
                tableIndex = 3;
                strings = "";
                i = 2;
                break;

            case 2:
                stringTable1[tableIndex] = decoded;
                tableIndex = 4;
                strings = "";
                i = 3;
                break;

            case 3:
                stringTable1[tableIndex] = decoded;
                tableIndex = 5;
                strings = "";
                i = 4;
                break;

            case 4:
                stringTable1[tableIndex] = decoded;
                tableIndex = 6;
                strings = "";
                i = 5;
                break;

            case 5:
                stringTable1[tableIndex] = decoded;
                tableIndex = 7;
                strings = "";
                i = 6;
                break;

            case 6:
                stringTable1[tableIndex] = decoded;
                tableIndex = 8;
                strings = "";
                i = 7;
                break;

            case 7:
                stringTable1[tableIndex] = decoded;
                tableIndex = 9;
                strings = "";
                i = 8;
                break;

            case 8:
                stringTable1[tableIndex] = decoded;
                tableIndex = 10;
                strings = "";
                i = 9;
                break;

            case 9:
                stringTable1[tableIndex] = decoded;
                tableIndex = 11;
                strings = "";
                i = 10;
                break;

            case 10:
                stringTable1[tableIndex] = decoded;
                tableIndex = 12;
                strings = "";
                i = 11;
                break;

            case 11:
                stringTable1[tableIndex] = decoded;
                tableIndex = 13;
                strings = "";
                i = 12;
                break;

            case 12:
                stringTable1[tableIndex] = decoded;
                tableIndex = 14;
                strings = "";
                i = 13;
                break;

            case 13:
                stringTable1[tableIndex] = decoded;
                tableIndex = 15;
                strings = "";
                i = 14;
                break;

            case 14:
                stringTable1[tableIndex] = decoded;
                tableIndex = 16;
                strings = "";
                i = 15;
                break;

            case 15:
                stringTable1[tableIndex] = decoded;
                tableIndex = 17;
                strings = "";
                i = 16;
                break;

            case 16:
                stringTable1[tableIndex] = decoded;
                tableIndex = 18;
                strings = "";
                i = 17;
                break;

            case 17:
                stringTable1[tableIndex] = decoded;
                tableIndex = 19;
                strings = "";
                i = 18;
                break;

            case 18:
                stringTable1[tableIndex] = decoded;
                tableIndex = 20;
                strings = "";
                i = 19;
                break;

            case 19:
                stringTable1[tableIndex] = decoded;
                tableIndex = 21;
                strings = "";
                i = 20;
                break;

            case 20:
                stringTable1[tableIndex] = decoded;
                tableIndex = 22;
                strings = "";
                i = 21;
                break;

            case 21:
                stringTable1[tableIndex] = decoded;
                tableIndex = 23;
                strings = "";
                i = 22;
                break;

            case 22:
                stringTable1[tableIndex] = decoded;
                tableIndex = 24;
                strings = "";
                i = 23;
                break;

            case 23:
                stringTable1[tableIndex] = decoded;
                tableIndex = 25;
                strings = "";
                i = 24;
                break;

            case 24:
                stringTable1[tableIndex] = decoded;
                tableIndex = 26;
                strings = "";
                i = 25;
                break;

            case 25:
                stringTable1[tableIndex] = decoded;
                tableIndex = 27;
                strings = "";
                i = 26;
                break;

            case 26:
                stringTable1[tableIndex] = decoded;
                tableIndex = 28;
                strings = "";
                i = 27;
                break;

            case 27:
                stringTable1[tableIndex] = decoded;
                tableIndex = 29;
                strings = "";
                i = 28;
                break;

            case 28:
                stringTable1[tableIndex] = decoded;
                tableIndex = 30;
                strings = "";
                i = 29;
                break;

            case 29:
                stringTable1[tableIndex] = decoded;
                tableIndex = 31;
                strings = "";
                i = 30;
                break;

            case 30:
                stringTable1[tableIndex] = decoded;
                tableIndex = 32;
                strings = "";
                i = 31;
                break;

            case 31:
                stringTable1[tableIndex] = decoded;
                tableIndex = 33;
                strings = "";
                i = 32;
                break;

            case 32:
                stringTable1[tableIndex] = decoded;
                tableIndex = 34;
                strings = "";
                i = 33;
                break;

            case 33:
                stringTable1[tableIndex] = decoded;
                tableIndex = 35;
                strings = "";
                i = 34;
                break;

            case 34:
                stringTable1[tableIndex] = decoded;
                tableIndex = 36;
                strings = "";
                i = 35;
                break;

            case 35:
                stringTable1[tableIndex] = decoded;
                tableIndex = 37;
                strings = "";
                i = 36;
                break;

            case 36:
                stringTable1[tableIndex] = decoded;
                tableIndex = 38;
                strings = "";
                i = 37;
                break;

            case 37:
                stringTable1[tableIndex] = decoded;
                tableIndex = 39;
                strings = "";
                i = 38;
                break;

            case 38:
                stringTable1[tableIndex] = decoded;
                tableIndex = 40;
                strings = "";
                i = 39;
                break;

            case 39:
                stringTable1[tableIndex] = decoded;
                tableIndex = 41;
                strings = "";
                i = 40;
                break;

            case 40:
                stringTable1[tableIndex] = decoded;
                tableIndex = 42;
                strings = "";
                i = 41;
                break;

            case 41:
                stringTable1[tableIndex] = decoded;
                tableIndex = 43;
                strings = "";
                i = 42;
                break;

            case 42:
                stringTable1[tableIndex] = decoded;
                tableIndex = 44;
                strings = "";
                i = 43;
                break;

            case 43:
                stringTable1[tableIndex] = decoded;
                tableIndex = 45;
                strings = "";
                i = 44;
                break;

            case 44:
                stringTable1[tableIndex] = decoded;
                tableIndex = 46;
                strings = "";
                i = 45;
                break;

            case 45:
                stringTable1[tableIndex] = decoded;
                tableIndex = 47;
                strings = "";
                i = 46;
                break;

            case 46:
                stringTable1[tableIndex] = decoded;
                tableIndex = 48;
                strings = "";
                i = 47;
                break;

            case 47:
                stringTable1[tableIndex] = decoded;
                tableIndex = 49;
                strings = "";
                i = 48;
                break;

            case 48:
                stringTable1[tableIndex] = decoded;
                tableIndex = 50;
                strings = "";
                i = 49;
                break;

            case 49:
                stringTable1[tableIndex] = decoded;
                tableIndex = 51;
                strings = "";
                i = 50;
                break;

            case 50:
                stringTable1[tableIndex] = decoded;
                tableIndex = 52;
                strings = "";
                i = 51;
                break;

            case 51:
                stringTable1[tableIndex] = decoded;
                tableIndex = 53;
                strings = "";
                i = 52;
                break;

            case 52:
                stringTable1[tableIndex] = decoded;
                tableIndex = 54;
                strings = "";
                i = 53;
                break;

            case 53:
                stringTable1[tableIndex] = decoded;
                tableIndex = 55;
                strings = "";
                i = 54;
                break;

            case 54:
                stringTable1[tableIndex] = decoded;
                tableIndex = 56;
                strings = "";
                i = 55;
                break;

            case 55:
                stringTable1[tableIndex] = decoded;
                tableIndex = 57;
                strings = "";
                i = 56;
                break;

            case 56:
                stringTable1[tableIndex] = decoded;
                tableIndex = 58;
                strings = "";
                i = 57;
                break;

            case 57:
                stringTable1[tableIndex] = decoded;
                tableIndex = 59;
                strings = "";
                i = 58;
                break;

            case 58:
                stringTable1[tableIndex] = decoded;
                tableIndex = 60;
                strings = "";
                i = 59;
                break;

            case 59:
                stringTable1[tableIndex] = decoded;
                tableIndex = 61;
                strings = "";
                i = 60;
                break;

            case 60:
                stringTable1[tableIndex] = decoded;
                tableIndex = 62;
                strings = "";
                i = 61;
                break;

            case 61:
                stringTable1[tableIndex] = decoded;
                tableIndex = 63;
                strings = "";
                i = 62;
                break;

            case 62:
                stringTable1[tableIndex] = decoded;
                tableIndex = 64;
                strings = "";
                i = 63;
                break;

            case 63:
                stringTable1[tableIndex] = decoded;
                tableIndex = 65;
                strings = "";
                i = 64;
                break;

            case 64:
                stringTable1[tableIndex] = decoded;
                tableIndex = 66;
                strings = "";
                i = 65;
                break;

            case 65:
                stringTable1[tableIndex] = decoded;
                tableIndex = 67;
                strings = "";
                i = 66;
                break;

            case 66:
                stringTable1[tableIndex] = decoded;
                tableIndex = 68;
                strings = "";
                i = 67;
                break;

            case 67:
                stringTable1[tableIndex] = decoded;
                tableIndex = 69;
                strings = "";
                i = 68;
                break;

            case 68:
                stringTable1[tableIndex] = decoded;
                tableIndex = 70;
                strings = "";
                i = 69;
                break;

            case 69:
                stringTable1[tableIndex] = decoded;
                tableIndex = 71;
                strings = "";
                i = 70;
                break;

            case 70:
                stringTable1[tableIndex] = decoded;
                tableIndex = 72;
                strings = "";
                i = 71;
                break;

            case 71:
                stringTable1[tableIndex] = decoded;
                tableIndex = 73;
                strings = "";
                i = 72;
                break;

            case 72:
                stringTable1[tableIndex] = decoded;
                String theString = "";
            loadNames:
                for (int j = -1;;)
                {
                    char[] nameChars = theString.toCharArray();
                    int namePos = 0;
                    for (int nameLength = nameChars.length ; namePos < nameLength; namePos++)
                    {
                        char nameChar = nameChars[namePos];
                        char[] nameArray;
                        int nameMask;
                        int nameIndex;
                        switch(namePos % 5)
                        {
                        default:
                            nameMask = 88;
                            nameIndex = namePos;
                            nameArray = nameChars;
                            nameArray[nameIndex] = (char)(nameChar ^ nameMask);
                            break;

                        case 0:
                            nameMask = 78;
                            nameIndex = namePos;
                            nameArray = nameChars;
                            nameArray[nameIndex] = (char)(nameChar ^ nameMask);
                            break;

                        case 1:
                            nameMask = 117;
                            nameIndex = namePos;
                            nameArray = nameChars;
                            nameArray[nameIndex] = (char)(nameChar ^ nameMask);
                            break;

                        case 2:
                            nameMask = 83;
                            nameIndex = namePos;
                            nameArray = nameChars;
                            nameArray[nameIndex] = (char)(nameChar ^ nameMask);
                            break;

                        case 3:
                            nameMask = 69;
                            nameIndex = namePos;
                            nameArray = nameChars;
                            nameArray[nameIndex] = (char)(nameChar ^ nameMask);
                            break;
                        }
                    }

                    String name = (new String(nameChars)).intern();
                    switch(j)
                    {
                    case 0:
                        className = name;
                        break loadNames;

                    default:
                        debug = Debug.getInstance(name);
                        theString = "";
                        j = 0;
                        break;
                    }
                }

                break decode;
            }
        }
        stringTable = stringTable1;
    }

    /**
     * constructor for creating a hardwired raw key
     * 
     * @param newKeyMaterial
     *            bytes of specified raw key
     * @throws InvalidKeyException
     *             if the internal raw key is invalid
     */
    AESKey(final byte[] newKeyMaterial) throws InvalidKeyException
    {
        // delegate call to more general constructor
        this(stringTable[23], newKeyMaterial);
    }

    /**
     * constructor for a hardwired raw key, ICSF token or label
     * 
     * @param newAlgorithm
     *            name selecting the kind of key material
     * @param newKeyMaterial
     *            for raw format, bytes of key; for ICSF token,
     *            the actual ICSF token; for CKDS label, the label
     *            (pass as array of bytes)
     * @throws InvalidKeyException
     *             if the internal key material is not valid
     */
    AESKey(final String newAlgorithm, final byte[] newKeyMaterial)
            throws InvalidKeyException
    {
        // delegate call to more general constructor
        this(newAlgorithm, newKeyMaterial, null);
    }

    /**
     * primary constructor for any format hardwired key
     * 
     * @param newAlgorithm
     *            name selecting the kind of key material
     * @param newKeyMaterial
     *            for raw format, bytes of key; for ICSF token,
     *            the actual ICSF token; for CKDS label, the label
     *            (pass as array of bytes)
     * @param newPairedExportedICSFToken
     *            paired exported ICSF token
     * @throws InvalidKeyException
     *             if the internal key material is not valid
     */
    AESKey(final String newAlgorithm, final byte[] newKeyMaterial,
            final byte[] newPairedExportedICSFToken) throws InvalidKeyException
    {
        // local variables
        int keyMaterialLength; // number of elements in key material array

        if (debug != null) // trace method entry if tracing is on
        {
            // package arguments to send to tracer
            Object args[] = { newAlgorithm, newKeyMaterial,
                    newPairedExportedICSFToken };

            // trace event entry
            debug.entry(Debug.TYPE_PUBLIC, className, stringTable[46], args);
        }
        
        // test for an unsupported algorithm or invalid key material and
        // throw an exception
        try
        {
            // process raw format keys
            if (stringTable[49].equals(newAlgorithm))
            {
                // a paired token is not valid for a raw key
                if (newPairedExportedICSFToken != null)
                {
                    final IllegalArgumentException iae = new IllegalArgumentException(
                            stringTable[51]
                        );
                    if (debug != null) // trace exception if tracing is on
                    {
                        // dispatch to tracer
                        debug.exception(
                                Debug.TYPE_PUBLIC, className, stringTable[45], iae
                            );
                        debug.exit(Debug.TYPE_PUBLIC, className, stringTable[43]);
                    }
                    throw iae; // throw bad key exception
                }
                // test if key material has a null value, which
                // for a raw key is invalid
                if (null == newKeyMaterial)
                {
                    keyMaterialLength = 0;
                }
                else
                {
                    // fetch length of raw key from array
                    keyMaterialLength = newKeyMaterial.length;
                }
                // test to make sure raw key is of a supported key size
                if (keyMaterialLength == 16 || 
                	keyMaterialLength == 24 ||	
                	keyMaterialLength == 32) {
                    // save the type of this key
                    keyType = stringTable[56];
                    // create locally managed copies to protect against
                    // mutation
                    // the "key" reference will be cleared upon finalization
                    key = newKeyMaterial.clone();
                    icsfToken = null; // init internal token
                    ckdsLabel = null; // init internal CKDS label
                    canBeStored = true; // this key can be stored
                    pairedExportedICSFToken = null; // init paired token
                }
                else
                {
                    final InvalidKeyException ike = new InvalidKeyException(
                            stringTable[55]
                        );
                    if (debug != null) // trace exception if tracing is on
                    {
                        // dispatch to tracer
                        debug.exception(
                                Debug.TYPE_PUBLIC, className, stringTable[58], ike
                            );
                        debug.exit(Debug.TYPE_PUBLIC, className, stringTable[59]);
                    }
                    throw ike; // throw bad key exception
                }
            }
            // process ICSF token format keys
            else if (stringTable[39].equals(newAlgorithm))
            {
                // test if key material has a null value, which
                // for an icsf token is not valid
                if ((null == newKeyMaterial) || (0 == newKeyMaterial.length))
                {
                    final InvalidKeyException ike = new InvalidKeyException(
                            stringTable[40]
                        );
                    if (debug != null) // trace exception if tracing is on
                    {
                        // dispatch to tracer
                        debug
                                .exception(
                                        Debug.TYPE_PUBLIC, className, stringTable[50], ike
                                    );
                        debug.exit(Debug.TYPE_PUBLIC, className, stringTable[47]);
                    }
                    throw ike; // throw bad key exception
                }
                // save the type of this key
                keyType = stringTable[38];
                // create locally managed copy to protect against
                // mutation. the icsfToken reference will be set to
                // null upon finalization
                key = null; // init internal raw key
                icsfToken = newKeyMaterial.clone();
                ckdsLabel = null; // init internal CKDS label
                canBeStored = true; // this key can be stored
                pairedExportedICSFToken = null; // init paired token
                // test for a non-null paired ICSF token
                if (newPairedExportedICSFToken != null)
                {
                    // create locally managed copy for internal storage
                    pairedExportedICSFToken = newPairedExportedICSFToken
                            .clone();
                }
            }
            // process CKDS label format keys
            else if (stringTable[57].equals(newAlgorithm))
            {
                // test if key material has a null value, which
                // for an icsf label is not valid
                if ((null == newKeyMaterial) || (0 == newKeyMaterial.length))
                {
                    final InvalidKeyException ike = new InvalidKeyException(
                            stringTable[41]
                        );
                    if (debug != null) // trace exception if tracing is on
                    {
                        // dispatch to tracer
                        debug
                                .exception(
                                        Debug.TYPE_PUBLIC, className, stringTable[37], ike
                                    );
                        debug.exit(Debug.TYPE_PUBLIC, className, stringTable[44]);
                    }
                    throw ike; // throw bad key exception
                }
                // save the type of this key
                keyType = stringTable[53];
                // create locally managed copy to protect against
                // mutation. the ckdsLabel reference will be set to
                // null upon finalization
                key = null; // init internal raw key
                icsfToken = null; // init internal ICSF token
                ckdsLabel = newKeyMaterial.clone();
                canBeStored = true; // this key can be stored
                pairedExportedICSFToken = null; // init paired token
                // test for a non-null paired ICSF token
                if (newPairedExportedICSFToken != null)
                {
                    // create locally managed copy for internal storage
                    pairedExportedICSFToken = newPairedExportedICSFToken
                            .clone();
                }
            }
            // the requested algorithm is not supported - throw exception
            else
            {
                final InvalidKeyException ike = new InvalidKeyException(stringTable[42]);
                if (debug != null) // trace exception if tracing is on
                {
                    // dispatch to tracer
                    debug.exception(Debug.TYPE_PUBLIC, className, stringTable[52], ike);
                    debug.exit(Debug.TYPE_PUBLIC, className, stringTable[48]);
                }
                throw ike; // throw bad key exception
            }
        }
        // pass invalid key exceptions on unchanged
        catch (final InvalidKeyException ike)
        {
            // re-throw the caught exception
            throw ike;
        }
        if (debug != null) // trace method exit if tracing is on
        {
            // trace event exit
            debug.exit(Debug.TYPE_PUBLIC, className, stringTable[54]);
        }
    } 

    /**
     * This method returns the key material depending on what the key type is.
     * 
     * @return a copy of the raw key bytes, the ICSF token or the CKDS label,
     * 		depending on the key type. Implements the java.security.Key interface.
     */
    @Override
    public byte[] getEncoded()
    {
        // local data
        byte[] encoded = null; // encoded form of the key

        // check if this is a raw format key
        if (stringTable[60].equals(keyType))
        {
            // extract out raw internal format
            encoded = key.clone();
        }
        // check if this is a ICSF token format key
        else if (stringTable[61].equals(keyType))
        {
            // extract out token's internal format
            try
            {
                encoded = getToken();
            }
            catch (final Exception iae)
            {
            	encoded = null;
            }
        }
        // check if this is a CKDS label format key
        else if (stringTable[62].equals(keyType))
        {
            // extract out label's internal format
            try
            {
                encoded = getLabel();
            }
            catch (final Exception iae)
            {
            	encoded = null;
            }
        }
        // test to determine if the key type is supported
        else
        {
            // return a null
            encoded = null;
        }
        if (debug != null) // trace method exit if tracing is on
        {
            // trace event exit
            debug.exit(Debug.TYPE_PUBLIC, className, stringTable[63], encoded);
        }
        // return encoded form of hardwired key
        return (encoded);
    }

    /**
     * This method retrieves the ICSF token from the hardwired key container.
     * 
     * @return a copy of the hardwired key's ICSF token
     * @throws InvalidKeyException
     *             if the key does not hold an ICSF token
     */
    public byte[] getToken() throws InvalidKeyException
    {
        // local variables
        byte[] returnToken = null; // clone ICSF token

        // check if key type is ICSF token
        if (stringTable[72].equals(keyType))
        {
            // copy out the ICSF token to a local variable (return immutable
            // copy only!)
            returnToken = icsfToken.clone();
        }
        else
        {
        	// trace error's invocation if tracing is on and then throw
            // an exception
            final InvalidKeyException ike = new InvalidKeyException(
                    stringTable[69]
                );
            if (debug != null) // trace exception if tracing is on
            {
                // dispatch to tracer
                debug.exception(Debug.TYPE_PUBLIC, className, stringTable[71], ike);
                debug.exit(Debug.TYPE_PUBLIC, className, stringTable[70]);
            }
            throw ike; // throw exception
        }
        if (debug != null) // trace method exit if tracing is on
        {
            // trace event exit
            debug.exit(Debug.TYPE_PUBLIC, className, stringTable[73], returnToken);
        }
        return (returnToken); // return cloned ICSF token
    }

    /**
     * This method retrieves the CKDS label from the hardwired key container.
     * 
     * @return a copy of the hardwired CKDS label
     * @throws InvalidKeyException
     *             if the key does not hold a CKDS label
     */
    public byte[] getLabel() throws InvalidKeyException
    {
        // local variables
        byte[] returnLabel = null; // clone ICSF CKDS label

        // check if key type is CKDS label
        if (stringTable[18].equals(keyType))
        {
            // copy out the ICSF label to a local variable (return immutable
            // copy only!)
            returnLabel = ckdsLabel.clone();
            if (debug != null) // trace method exit if tracing is on
            {
                // trace event exit
                debug.exit(Debug.TYPE_PUBLIC, className, stringTable[20], returnLabel);
            }
        }
        else
        {
           	// trace error's invocation if tracing is on and then throw
            // an exception
            final InvalidKeyException ike = new InvalidKeyException(
                    stringTable[19]
                );
            if (debug != null) // trace exception if tracing is on
            {
                // dispatch to tracer
                debug
                        .exception(
                                Debug.TYPE_PUBLIC, className, stringTable[17], ike
                            );
                debug.exit(Debug.TYPE_PUBLIC, className, stringTable[21]);
            }
            throw ike; // throw exception
        }
        return (returnLabel);  // return cloned ICSF CKDS label
    }

    /**
     * This method returns the paired external token, if provided,
     * otherwise null.
     * 
     * @return a copy of the paired external token or null
     */
    public byte[] getPairedExternalToken()
    {
        // local variable
        byte[] returnPairedToken = null; // clone of paired exported token

        // test for a valid exported token
        if (pairedExportedICSFToken != null)
        {
            // copy out the paired ICSF token to a local variable (return
            // immutable copy only!)
            returnPairedToken = pairedExportedICSFToken.clone();
        }
        if (debug != null) // trace method exit if tracing is on
        {
            // trace event exit
            debug.exit(
                    Debug.TYPE_PUBLIC, className, stringTable[22], returnPairedToken
                );
        }
        return (returnPairedToken); // return cloned ICSF paired token
    }
    
    @Override
    public String getAlgorithm()
    {
        if (debug != null) // trace method exit if tracing is on
        {
            // trace event exit
            debug.exit(Debug.TYPE_PUBLIC, className, stringTable[13],
                    stringTable[11]);
        }
        return (stringTable[12]);
    }

    @Override
    public String getFormat()
    {
        if (debug != null) // trace method exit if tracing is on
        {
            // trace event exit
            debug.exit(Debug.TYPE_PUBLIC, className, stringTable[36], keyType);
        }
        return (keyType);
    }

    /**
     * This method sets the canBeStored flag that is used to indicate whether
     * this key can be stored.
     */
    protected void setCanBeStored(boolean canThisBeStored)
    {
        if (debug != null) // trace method entry if tracing is on
        {
            debug.entry(Debug.TYPE_PUBLIC, className, stringTable[64], Boolean.valueOf(canThisBeStored));
        }
        canBeStored = canThisBeStored;
    }
    
    /**
     * This method gets the canBeStored flag that is used to indicate whether
     * this key can be stored.
     * 
     * @return true if this key can be stored; false otherwise
     */
    protected boolean isCanBeStored()
    {
        if (debug != null) // trace method exit if tracing is on
        {
            // trace event exit
            debug.exit(Debug.TYPE_PUBLIC, className, stringTable[24], canBeStored);
        }
        return canBeStored;
    }
    
    /**
     * This method is invoked to delete the underlying CKDS entry only.
     * 
     * @throws InvalidKeyException
     *             if the key does not hold a CKDS label or the entry
     *             cannot be deleted
     */
    public void deleteCKDSEntry() throws InvalidKeyException
    {
        if (debug != null) // trace method entry if tracing is on
        {
            debug.entry(Debug.TYPE_PUBLIC, className, stringTable[67]);
        }
        final byte[] label = getLabel(); // pick up label of hardwired key
        final SymmetricKeyUtils symUtils = new SymmetricKeyUtils();
        symUtils.deleteCKDSEntry(label); // delete CKDS entry
        if (debug != null) // trace method exit if tracing is on
        {
            // trace event exit
            debug.exit(Debug.TYPE_PUBLIC, className, stringTable[68]);
        }
    }
    
    /**
     * Calculates a hash from the encoded form of the key and a fixed
     * string.
     */
    @Override
    public int hashCode() {
        if (debug != null) // trace method entry if tracing is on
        {
            // trace event entry
            debug.entry(Debug.TYPE_PUBLIC, className, stringTable[14]);
        }
        // local variables
        int hash = 0; // generated hash for the key
        final byte[] rawKey = this.getEncoded(); // key encoding
        // sum the values for the key to produce a hash
        for (int i = 1; i < rawKey.length; ++i) {
            hash += rawKey[i] * i;
        }
        // mix in a fixed string hash
        hash ^= stringTable[16].hashCode();
        if (debug != null) // trace method exit if tracing is on
        {
            // trace event exit
            debug.exit(Debug.TYPE_PUBLIC, className, stringTable[15], hash);
        }
        return (hash); // return a hash value for the instance
    }

    @Override
    public boolean equals(final Object newObj)
    {
    	boolean equivalency = false;
    	
        if (debug != null) // trace method entry if tracing is on
        {
            // trace event entry
            debug.entry(Debug.TYPE_PUBLIC, className, stringTable[31], newObj);
        }
        // bypass other checking if the object reference
        // parameters are equal
        if (this == newObj)
        {
            if (debug != null) // trace method exit if tracing is on
            {
                // trace event exit
                debug.exit(Debug.TYPE_PUBLIC, className, stringTable[25], true);
            }
            return (true); // return equivalence of key objects
        }
        // verify that the new object is an AES Key
        if (!(newObj instanceof AESKey))
        {
            if (debug != null) // trace method exit if tracing is on
            {
                // trace event exit
                debug.exit(Debug.TYPE_PUBLIC, className, stringTable[30], false);
            }
            return (false); // return inequality of key objects
        }
        // if the algorithm or format differ, the objects are not equivalent
        final AESKey e = (AESKey) newObj;

        // verify that the algorithms match
        if (!e.getAlgorithm().equalsIgnoreCase(stringTable[26]))
        {
            if (debug != null) // trace method exit if tracing is on
            {
                // trace event exit
                debug.exit(Debug.TYPE_PUBLIC, className, stringTable[35], false);
            }
            return (false); // return inequality of key objects
        }

        // verify that the formats match
        if (!e.getFormat().equals(keyType))
        {
            if (debug != null) // trace method exit if tracing is on
            {
                // trace event exit
                debug.exit(Debug.TYPE_PUBLIC, className, stringTable[33], false);
            }
            return (false); // return inequality of key objects
        }

        byte[] thisKeyValue = null; // encoding of this key
        byte[] eKeyValue = null; // encoding of e key
        // pick up the encoded values for this and the e key
        try
        {
            // copy encoded format
            thisKeyValue = this.getEncoded();
        }
        catch (final Exception iae)
        // failed to encode current object properly
        {
            // trace error's invocation if tracing is on and then return
            // false
            if (debug != null) // trace exception if tracing is on
            {
                // dispatch to tracer
                debug.exception(
                        Debug.TYPE_PUBLIC, className, stringTable[34], iae
                    );
                debug.exit(Debug.TYPE_PUBLIC, className, stringTable[29], false);
            }
            return (false); // return inequality of key objects
        }
        try
        {
            // copy encoded format
            eKeyValue = e.getEncoded();
        }
        catch (final Exception iae)
        // failed to encode e properly
        {
            // trace error's invocation if tracing is on and then return
            // false
            if (debug != null) // trace exception if tracing is on
            {
                // dispatch to tracer
                debug.exception(
                        Debug.TYPE_PUBLIC, className, stringTable[27], iae
                    );
                debug.exit(Debug.TYPE_PUBLIC, className, stringTable[32], false);
            }
            return (false); // return inequality of key objects
        }
        // compare the encoded forms of both keys
        equivalency = Arrays.equals(thisKeyValue, eKeyValue);
        // clear the copies
        Arrays.fill(thisKeyValue, (byte)0);
        Arrays.fill(eKeyValue, (byte)0);
        if (debug != null) // trace method exit if tracing is on
        {
            // trace event exit
            debug.exit(Debug.TYPE_PUBLIC, className, stringTable[28], equivalency);
        }
        return (equivalency); // return equivalence of key objects
    }

    private void readObject(final ObjectInputStream s) throws IOException,
            ClassNotFoundException
    {
        // check the debug mechanism
        if (debug != null)
        {
            // trace method entry
            debug.entry(8192L, className, stringTable[7], s);
        }
        // extract the hidden fields
        s.defaultReadObject();
        // test the secret key's format to ensure it is valid (it should be)
        // check if this is a raw format hardwired key
        if (stringTable[6].equals(keyType)) {
            // a paired token is not valid for this format
            if (pairedExportedICSFToken != null)
            {
                final InvalidObjectException ioe = new InvalidObjectException(
                        stringTable[3]
                    );
                if (debug != null) {// trace exception if tracing is on
                    // dispatch to tracer
                    debug.exception(8192L, className,
                            stringTable[2], ioe);
                    debug.exit(8192L, className, stringTable[0]);
                }
                throw ioe; // throw invalid object exception
            }
            // create local storage for internal copy
            key = key.clone(); // create fresh isolated copy
            icsfToken = null; // initialize unused token
            ckdsLabel = null; // initialize unused label
            pairedExportedICSFToken = null; // initialize unused token
        }
        // check to determine if this is an ICSF token
        // format hardwired key
        else if (stringTable[9].equals(keyType))
        {
            // create local storage for internal copy
            key = null; // initialize unused raw key
            icsfToken = icsfToken.clone(); // create fresh isolated
            // copy
            ckdsLabel = null; // initialize unused label
            // create storage for exported paired token
            if (pairedExportedICSFToken != null)
            {
                // create fresh isolated copy
                pairedExportedICSFToken = pairedExportedICSFToken
                        .clone();
            }
        }
        // check to determine if this is a CKDS label
        // format hardwired key
        else if (stringTable[10].equals(keyType))
        {
            // create local storage for internal copy
            key = null; // initialize unused raw key
            icsfToken = null; // initialize unused token
            // create fresh isolated copy
            ckdsLabel = ckdsLabel.clone();
            // create storage for exported paired token
            if (pairedExportedICSFToken != null)
            {
                // create fresh isolated copy
                pairedExportedICSFToken = pairedExportedICSFToken
                        .clone();
            }
        }
        // throw exception indicating that the key format is not valid
        else
        {
            final InvalidObjectException ioe = new InvalidObjectException(
                    stringTable[1]
                );
            if (debug != null) // trace exception if tracing is on
            {
                // dispatch to tracer
                debug.exception(8192L, className, stringTable[4], ioe);
                debug.exit(8192L, className, stringTable[5]);
            }
            throw ioe; // throw invalid object exception
        }
        if (debug != null) {
            // trace method exit
            debug.exit(8192L, className, stringTable[8]);
        }
    }

    /**
     * This method clears all underlying key bytes of this object.
     */
    @Override
    protected void finalize()
    {
        if (debug != null) { // trace method entry if tracing is on
            // trace event entry
            debug.entry(Debug.TYPE_PUBLIC, className, stringTable[65]);
        }
        // remove any alias reference to the memory location
        if (key != null) {
            Arrays.fill(key, (byte)0);
            key = null;
        }
        else if (null != icsfToken) {
            Arrays.fill(icsfToken, (byte)0);
            icsfToken = null;
        }
        else if (null != ckdsLabel) {
            Arrays.fill(ckdsLabel, (byte)0);
            ckdsLabel = null;
        }
        // check to see if there is an exported paired token
        if (pairedExportedICSFToken != null) {
            Arrays.fill(pairedExportedICSFToken, (byte)0);
            pairedExportedICSFToken = null;
        }
        if (debug != null) // trace method exit if tracing is on
        {
            // trace event exit
            debug.exit(Debug.TYPE_PUBLIC, className, stringTable[66]);
        }
    }
}
