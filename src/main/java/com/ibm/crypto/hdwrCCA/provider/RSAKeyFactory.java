package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.crypto.pkcs11impl.provider.PKCS11PrivateKey;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * An RSAKeyFactory object implements the RSA KeyFactory API which is used to
 * obtain KeySpecs of RSA public keys and RSAPrivateHWKeys and to convert
 * RSA private CRT keys into RSAPrivateHWKeys.
 */
public final class RSAKeyFactory extends KeyFactorySpi {

	/** Reference to the debug object */
	private static Debug debug;

	/** Debug class name */
	private static String debugClassName;

	/** Decoded string constants */
	private static final String[] stringTable;

	static {
		// The string constants are stored XOR-encoded and decoded on class load.
		String[] encoded = {
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "" };
		stringTable = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			stringTable[i] = decode(encoded[i]);
		}
		debug = Debug.getInstance(decode(""));
		debugClassName = decode("");
	}

	/**
	 * Decodes an XOR-encoded string constant.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 15;
				break;
			case 1:
				mask = 20;
				break;
			case 2:
				mask = 124;
				break;
			case 3:
				mask = 62;
				break;
			default:
				mask = 10;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	// ***********************************************************************
	// *
	// * Implementation of the JCA RSA KeyFactorySpi
	// *
	// ***********************************************************************

	/**
	 * Generates a public key object from the specified key spec object.
	 * 
	 * @param keySpec a key specification. It is an instance of RSAPublicKeySpec,
	 *                KeyLabelKeySpec or X509EncodedKeySpec
	 * 
	 * @return a new public key
	 * 
	 * @throws InvalidKeySpecException is thrown in one the following cases - the
	 *                                 caller passes KeySpec of an unsupported
	 *                                 type - the key specification could not be
	 *                                 handled.
	 */
	protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
		if (debug != null) {
			debug.entry (Debug.TYPE_FINE, debugClassName, stringTable[75], keySpec);
		}
		try {
			PublicKey pubKey;
			if (keySpec instanceof RSAPublicKeySpec) {
				// generate the key from the modulus and the exponent
				RSAPublicKeySpec rsaKeySpec = (RSAPublicKeySpec) keySpec;
				pubKey = new RSAPublicKey(rsaKeySpec.getModulus(),
						rsaKeySpec.getPublicExponent());
				if (debug != null) {
					debug.exit (Debug.TYPE_FINE, debugClassName, stringTable[78], pubKey);
				}
				return pubKey;
			} else if (keySpec instanceof KeyLabelKeySpec) {
				KeyPairUtils utils = new KeyPairUtils();
				RSAKeyHWAttributes hwAttributes = new RSAKeyHWAttributes((byte) 0, (byte) 4);
				// the spec contains the key label
				byte[] key = ((KeyLabelKeySpec) keySpec).getLabelBytes();
				byte[] keyLabel = null;
				try {
					keyLabel = new String(key, stringTable[73]).getBytes(stringTable[74]);
				} catch (UnsupportedEncodingException e) {
					// the label stays null
				}
				utils.initialize(0, null, hwAttributes, keyLabel);

				if (debug != null) {
					try {
						debug.text(Debug.TYPE_PUBLIC, debugClassName, stringTable[79], stringTable[76] + new String(keyLabel, stringTable[83]));
					} catch (UnsupportedEncodingException e) {
						// nothing is logged
					}
				}
				KeyPair kp = utils.getKeyPair(keyLabel);
				if (debug != null) {
					debug.exit (Debug.TYPE_FINE, debugClassName, stringTable[84], kp.getPublic());
				}
				return kp.getPublic();
			} else if (keySpec instanceof X509EncodedKeySpec) {
				X509EncodedKeySpec rsaKeySpec = (X509EncodedKeySpec) keySpec;
				pubKey = new RSAPublicKey(rsaKeySpec.getEncoded());	// X.509 format 
				if (debug != null) {
					debug.exit (Debug.TYPE_FINE, debugClassName, stringTable[81], pubKey);
				}
				return pubKey;
			} else {
				if (debug != null) {
					debug.text (Debug.TYPE_PUBLIC, debugClassName, stringTable[85], stringTable[70]);
					debug.exit (Debug.TYPE_FINE, debugClassName, stringTable[82]);
				}
				throw new InvalidKeySpecException(stringTable[77]);
			}
		} catch (InvalidKeyException e) {
			if (debug != null) {
				debug.exception (Debug.TYPE_PUBLIC, debugClassName, stringTable[80], e);
				debug.exit (Debug.TYPE_FINE, debugClassName, stringTable[72]);
			}
			throw new InvalidKeySpecException(stringTable[71] + e.getMessage());
		}
	}

	/**
	 * Generates a private key object from the specified key spec object.
	 * 
	 * @param keySpec a key specification. It is an instance of RSAPrivateKeySpec,
	 *                RSAPrivateCrtKeySpec, RSAPrivateHWKeySpec, KeyLabelKeySpec
	 *                or PKCS8EncodedKeySpec
	 * 
	 * @return a new private key
	 * 
	 * @throws InvalidKeySpecException is thrown in one the following cases - the
	 *                                 caller passes KeySpec of an unsupported
	 *                                 type - the key specification could not be
	 *                                 handled.
	 */
	protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
		if (debug != null) {
			debug.entry (Debug.TYPE_FINE, debugClassName, stringTable[26], keySpec);
		}
		PrivateKey privKey;
		PublicKey pubKey;
		KeyFactory keyFactory;
		BigInteger modulus;
		KeyPairUtils utils;

		if (keySpec instanceof RSAPrivateCrtKeySpec || keySpec instanceof RSAPrivateKeySpec) {
			try {
				if (keySpec instanceof RSAPrivateCrtKeySpec) {
					if (debug != null) {
						debug.text (Debug.TYPE_PUBLIC, debugClassName, stringTable[23], stringTable[29]);
					}
					modulus = ((RSAPrivateCrtKeySpec) keySpec).getModulus();
					keyFactory = KeyFactory.getInstance(stringTable[19], stringTable[14]);
					pubKey = keyFactory.generatePublic(new RSAPublicKeySpec(((RSAPrivateCrtKeySpec) keySpec).getModulus(),((RSAPrivateCrtKeySpec) keySpec).getPublicExponent()));
					privKey = keyFactory.generatePrivate(keySpec);
				} else {
					if (debug != null) {
						debug.text (Debug.TYPE_PUBLIC, debugClassName, stringTable[5], stringTable[10]);
					}
					modulus = ((RSAPrivateKeySpec) keySpec).getModulus();	
					BigInteger e = BigInteger.valueOf(65537);
					keyFactory = KeyFactory.getInstance(stringTable[12], stringTable[7]);
					pubKey = keyFactory.generatePublic(new RSAPublicKeySpec(((RSAPrivateKeySpec) keySpec).getModulus(),e));
					privKey = keyFactory.generatePrivate(keySpec);
				}
				utils = new KeyPairUtils();
				int keySize;
				
				byte [] keyBytes = modulus.toByteArray();
				
				if(keyBytes[0] > 127)
					keySize = keyBytes.length * 8;
				else
					keySize = modulus.bitLength();
				
				utils.initialize(keySize, null, new RSAKeyHWAttributes((byte) 2, (byte) 4), null);
				return (RSAPrivateHWKey) utils.generatePrivateHWKey(pubKey, privKey);
			} catch (NoSuchAlgorithmException e) {
				if (debug != null) {
					debug.exception (Debug.TYPE_PUBLIC, debugClassName, stringTable[0], e);
				}
				throw new InvalidKeySpecException(stringTable[35] + e.getMessage());
			} catch (NoSuchProviderException e) {
				if (debug != null) {
					debug.exception (Debug.TYPE_PUBLIC, debugClassName, stringTable[3], e);
				}
				throw new InvalidKeySpecException(stringTable[13] + e.getMessage());
			}

		} else if (keySpec instanceof RSAPrivateHWKeySpec) {
			try {
				if (debug != null) {
					debug.text (Debug.TYPE_PUBLIC, debugClassName, stringTable[2], stringTable[16]);
				}
				return new RSAPrivateHWKey(((RSAPrivateHWKeySpec) keySpec).getToken(), ((RSAPrivateHWKeySpec) keySpec).getAttributes());
			} catch (InvalidKeyException e) {
				if (debug != null) {
					debug.exception (Debug.TYPE_PUBLIC, debugClassName, stringTable[17], e);
				}
				throw new InvalidKeySpecException(stringTable[6] + e.getMessage());
			}
		} else if (keySpec instanceof KeyLabelKeySpec) {
			// the spec contains the key label
			KeyPair kp;
			if (debug != null) {
				debug.text (Debug.TYPE_PUBLIC, debugClassName, stringTable[36], stringTable[27]);
			}
			utils = new KeyPairUtils();
			RSAKeyHWAttributes hwAttributes = new RSAKeyHWAttributes((byte) 0, (byte) 4);
			byte[] key = ((KeyLabelKeySpec) keySpec).getLabelBytes();
			byte[] keyLabel = null;
			try {
				keyLabel = new String(key, stringTable[25]).getBytes(stringTable[37]);
			} catch (UnsupportedEncodingException e) {
				// the label stays null
			}
			utils.initialize(0, null, hwAttributes, keyLabel);
			if (debug != null) {
				try {
					debug.text(Debug.TYPE_PUBLIC, debugClassName, stringTable[32], stringTable[11] + new String(keyLabel, stringTable[1]));
				} catch (UnsupportedEncodingException e) {
					// nothing is logged
				}
			}
			kp = utils.getKeyPair(keyLabel);
			privKey = kp.getPrivate();
			if (debug != null) {
				debug.exit (Debug.TYPE_FINE, debugClassName, stringTable[4], privKey);
			}
			return privKey;
		} else if (keySpec instanceof PKCS8EncodedKeySpec) {
			PKCS8EncodedKeySpec pkcs8KeySpec = (PKCS8EncodedKeySpec) keySpec;
			try {
				keyFactory = KeyFactory.getInstance(stringTable[33], stringTable[18]);
				privKey = keyFactory.generatePrivate(pkcs8KeySpec);
				BigInteger e = privKey instanceof RSAPrivateCrtKey ? ((RSAPrivateCrtKey) privKey).getPublicExponent() : BigInteger.valueOf(0x10001);
				pubKey = keyFactory.generatePublic(new RSAPublicKeySpec(((RSAPrivateKey) privKey).getModulus(), e));
				utils = new KeyPairUtils();
				RSAKeyHWAttributes hwAttributes = new RSAKeyHWAttributes((byte) 2, (byte) 4);
				utils.initialize(((RSAPrivateKey) privKey).getModulus().bitLength(), null, hwAttributes, null);
				return (RSAPrivateHWKey) utils.generatePrivateHWKey(pubKey, privKey);
			} catch (NoSuchAlgorithmException e1) {
				if (debug != null) {
					debug.text (Debug.TYPE_PUBLIC, debugClassName, stringTable[21], stringTable[30]);
					debug.exit (Debug.TYPE_FINE, debugClassName, stringTable[15]);
				}
				throw new InvalidKeySpecException(stringTable[28]);
			} catch (NoSuchProviderException e1) {
				if (debug != null) {
					debug.text (Debug.TYPE_PUBLIC, debugClassName, stringTable[9], stringTable[38]);
					debug.exit (Debug.TYPE_FINE, debugClassName, stringTable[31]);
				}
				throw new InvalidKeySpecException(stringTable[20]);
			}
		} else {
			if (debug != null) {
				debug.text (Debug.TYPE_PUBLIC, debugClassName, stringTable[22], stringTable[24]);
				debug.exit (Debug.TYPE_FINE, debugClassName, stringTable[34]);
			}
			throw new InvalidKeySpecException(stringTable[8]);
		}
	}

	/**
	 * Returns a specification of the given key object.
	 * 
	 * @param key A key of type RSAPublicKey or RSAPrivateHWKey
	 * @param keySpecClass RSAPublicKeySpec or X509EncodedKeySpec for public keys,
	 *                     RSAPrivateHWKeySpec or RSAPrivateCrtKeySpec for
	 *                     RSAPrivateHWKeys
	 *
	 * @return an key specification
	 * 
	 * @throws InvalidKeySpecException If requested KeySpec is not supported or if
	 *                                 the key is not supported or the input
	 *                                 key is invalid
	 */
	protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpecClass) throws InvalidKeySpecException {
		if (debug != null) {
			Object[] debugArgs;
			debugArgs = new Object[]{key, keySpecClass};
			debug.entry (Debug.TYPE_FINE, debugClassName, stringTable[48], debugArgs);
		}
		RSAPrivateHWKey tempKey;
		if (key instanceof java.security.interfaces.RSAPublicKey) {
			if (keySpecClass.isAssignableFrom(RSAPublicKeySpec.class)) {
				java.security.interfaces.RSAPublicKey pubKey = (java.security.interfaces.RSAPublicKey) key;
				RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(pubKey.getModulus(), pubKey.getPublicExponent());
				if (debug != null) {
					debug.exit (Debug.TYPE_FINE, debugClassName, stringTable[50], pubKeySpec);
				}
				return keySpecClass.cast(pubKeySpec);
			} else if (keySpecClass.isAssignableFrom(X509EncodedKeySpec.class)) {
				X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(key.getEncoded());
				if (debug != null) {
					debug.exit (Debug.TYPE_FINE, debugClassName, stringTable[43], x509KeySpec);
				}
				return keySpecClass.cast(x509KeySpec);
			}
			if (debug != null) {
				debug.text (Debug.TYPE_PUBLIC, debugClassName, stringTable[49], stringTable[45]);
			}
			throw new InvalidKeySpecException(stringTable[47]);
		} else if (key instanceof RSAPrivateHWKey) {
			tempKey = (RSAPrivateHWKey) key;
			if (keySpecClass.isAssignableFrom(RSAPrivateHWKeySpec.class)) {
				RSAPrivateHWKeySpec hwKeySpec = new RSAPrivateHWKeySpec(tempKey.getToken(), tempKey.getType(), tempKey.getUsage());
				if (debug != null) {
					debug.exit (Debug.TYPE_FINE, debugClassName, stringTable[52], hwKeySpec);
				}
				return keySpecClass.cast(hwKeySpec);
			} else if (keySpecClass.isAssignableFrom(RSAPrivateCrtKeySpec.class)) {
				if (debug != null) {
					debug.text (Debug.TYPE_PUBLIC, debugClassName, stringTable[53], stringTable[44]);
				}
				RSAPrivateCrtKeySpec crtKeySpec = toCrtKeySpec((RSAPrivateHWKey) key);
				if (debug != null) {
					debug.exit (Debug.TYPE_FINE, debugClassName, stringTable[54], crtKeySpec);
				}
				return keySpecClass.cast(crtKeySpec);
			}
			if (debug != null) {
				debug.text (Debug.TYPE_PUBLIC, debugClassName, stringTable[40], stringTable[51]);
			}
			throw new InvalidKeySpecException(stringTable[46]);
		}
		if (debug != null) {
			debug.text (Debug.TYPE_PUBLIC, debugClassName, stringTable[39], stringTable[42]);
		}
		throw new InvalidKeySpecException(stringTable[41]);
	}

	/**
	 * Translates a key object, whose provider may be unknown or potentially
	 * untrusted, into a corresponding key object of this key factory.
	 * 
	 * @param key the key whose provider is unknown or untrusted.
	 * 
	 * @return the translated key
	 * 
	 * @throws InvalidKeyException If the key cannot be processed by this key
	 *                             factory.
	 */
	protected Key engineTranslateKey(Key key) throws InvalidKeyException {
		if (debug != null) {
			debug.entry (Debug.TYPE_FINE, debugClassName, stringTable[68], key);
		}

		try {
			// Public key classes that we know about and support
			if (key instanceof java.security.interfaces.RSAPublicKey) {
				if (key instanceof RSAPublicKey) {
					if (debug != null) {
						debug.exit (Debug.TYPE_FINE, debugClassName, stringTable[64], key);
					}
					return key;
				} else {
					key = engineGeneratePublic(engineGetKeySpec(key, RSAPublicKeySpec.class));
					if (debug != null) {
						debug.exit (Debug.TYPE_FINE, debugClassName, stringTable[62], key);
					}
					return key;
				}
			}

			// Private key classes that we know about and support
			else if (key instanceof RSAPrivateCrtKey) {
				if (key instanceof RSAPrivateHWKey) {
					if (debug != null) {
						debug.exit (Debug.TYPE_FINE, debugClassName, stringTable[65], key);
					}
					return key;
				} else {
					// Private key classes that are sensitive
					if ((key instanceof PKCS11PrivateKey) && Boolean.TRUE.equals(((PKCS11PrivateKey) key).getSensitive())) {
						InvalidKeyException newE = new InvalidKeyException(stringTable[67]);
						if (debug != null) {
							debug.exception (Debug.TYPE_PUBLIC, debugClassName, stringTable[63], newE);
							debug.exit (Debug.TYPE_FINE, debugClassName, stringTable[56]);
						}
						throw newE;
					}
	
					RSAPrivateCrtKey tempKey = (RSAPrivateCrtKey) key;
					key = engineGeneratePrivate(
							new RSAPrivateCrtKeySpec(
									tempKey.getModulus(),
									tempKey.getPublicExponent(),
									tempKey.getPrivateExponent(),
									tempKey.getPrimeP(),
									tempKey.getPrimeQ(),
									tempKey.getPrimeExponentP(),
									tempKey.getPrimeExponentQ(),
									tempKey.getCrtCoefficient()));
					if (debug != null) {
						debug.exit (Debug.TYPE_FINE, debugClassName, stringTable[59], key);
					}
					return key;
				}
			}
	
			if (debug != null) {
				debug.text (Debug.TYPE_PUBLIC, debugClassName, stringTable[58], stringTable[60]);
			}
			throw new InvalidKeySpecException(stringTable[66]);
		} catch (InvalidKeySpecException e) {
			InvalidKeyException newE = new InvalidKeyException(stringTable[69] + e.getMessage(), e);
			if (debug != null) {
				debug.exception (Debug.TYPE_PUBLIC, debugClassName, stringTable[61], e);
				debug.exception (Debug.TYPE_PUBLIC, debugClassName, stringTable[57], newE);
				debug.exit (Debug.TYPE_FINE, debugClassName, stringTable[55]);
			}
			throw newE;
		}
	}

	/**
	 * Converts an RSAPrivateHWKey into an RSAPrivateCrtKeySpec.
	 * 
	 * @param hwKey RSAPrivateHWKey
	 * 
	 * @return CRT key specification
	 * 
	 * @throws InvalidKeySpecException if the key cannot be converted.
	 */
	private RSAPrivateCrtKeySpec toCrtKeySpec(RSAPrivateHWKey hwKey) throws InvalidKeySpecException {
		if (debug != null) {
			debug.entry(Debug.TYPE_FINE, debugClassName, stringTable[97], hwKey);
		}

		// Only a CRT token key of type 2 can be converted; anything else throws an exception.
		if (hwKey.getType() == 2) {
			byte[] token = hwKey.getExternalKeyToken();
			if (token != null) {
				if (token[8] == 0x08) {
					RSAPrivateCrtKeySpec crtKeySpec;
					CrtToken crtToken = new CrtToken(token, null);
					try {
						crtKeySpec = crtToken.getCrtKeySpec();
					} catch (IOException e) {
						InvalidKeySpecException exToThrow = new InvalidKeySpecException(stringTable[93], e);
						if (debug != null) {
							debug.exception (8192L, debugClassName, stringTable[87], e);
							debug.exception (8192L, debugClassName, stringTable[89], exToThrow);
							debug.exit(Debug.TYPE_FINE, debugClassName, stringTable[88]);
						}
						throw exToThrow;
					}
					if (crtKeySpec != null) {
						if (debug != null) {
							debug.exit(Debug.TYPE_FINE, debugClassName, stringTable[91], crtKeySpec);
						}
						return crtKeySpec;
					}
					InvalidKeySpecException exToThrow = new InvalidKeySpecException(stringTable[94]);
					if (debug != null) {
						debug.exception (8192L, debugClassName, stringTable[103], exToThrow);
						debug.exit(Debug.TYPE_FINE, debugClassName, stringTable[102]);
					}
					throw exToThrow;
				} else {
					InvalidKeySpecException exToThrow = new InvalidKeySpecException(stringTable[101]);
					if (debug != null) {
						debug.exception (8192L, debugClassName, stringTable[98], exToThrow);
						debug.exit(Debug.TYPE_FINE, debugClassName, stringTable[99]);
					}
					throw exToThrow;
				}

			} else {
				InvalidKeySpecException exToThrow = new InvalidKeySpecException(stringTable[96]);
				if (debug != null) {
					debug.exception (8192L, debugClassName, stringTable[86], exToThrow);
					debug.exit(Debug.TYPE_FINE, debugClassName, stringTable[95]);
				}
				throw exToThrow;
			}
		} else {
			InvalidKeySpecException exToThrow = new InvalidKeySpecException(stringTable[100]);
			if (debug != null) {
				debug.exception (8192L, debugClassName, stringTable[92], exToThrow);
				debug.exit(Debug.TYPE_FINE, debugClassName, stringTable[90]);
			}
			throw exToThrow;
		}
	}

}
