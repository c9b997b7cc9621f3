/*
 * Converts between elliptic-curve key specifications and this provider's key objects, where
 * private keys are carried as token bytes plus curve parameters and attributes.
 * engineGeneratePublic and engineGeneratePrivate turn specs into keys, engineGetKeySpec turns keys
 * back into specs, and engineTranslateKey rebuilds foreign EC keys, sending private ones through
 * engineGeneratePrivate. Every method traces entry, exit and exceptions through the shared static
 * debug object only when it is non-null, and takes each trace and error text from the shared
 * messages table, which the static initializer fills when the class is initialized. Checked
 * exceptions from key construction are rethrown as the exception type the overridden method
 * declares, with the original attached as cause.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.crypto.pkcs11impl.provider.PKCS11PrivateKey;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Key factory engine for EC keys; callers reach it through java.security.KeyFactory, which
 * delegates to the engine methods below.
 */
public final class ECKeyFactory extends KeyFactorySpi {
	
	/**
	 * Holds 117 decoded texts, indexes 0 to 116; each engine method reads only from its own
	 * contiguous range (public 0–27, translate 28–50, getKeySpec 51–85, private 86–116), so new
	 * texts for one method must not reuse another method's slots.
	 */
	private static final String[] messages;
	private static String sourceClass;
	/**
	 * Null means tracing is off; every use below is guarded by a null check.
	 */
	private static Debug debug;
	


	/**
	 * Builds a public key from an X.509 encoding, an ECPublicKeySpec, or a key label; any other
	 * spec type, including null, falls through to an InvalidKeySpecException.
	 */
	@Override
	protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
		if (debug != null) {
			debug.entry(Debug.TYPE_FINE, sourceClass, messages[6], keySpec);
		}
		try {
			if (keySpec instanceof X509EncodedKeySpec) {
				// X509EncodedKeySpec holds a DER SubjectPublicKeyInfo, and these bytes go straight
				// to the ECPublicKey constructor.
				byte[] spki = ((X509EncodedKeySpec) keySpec).getEncoded();
				ECPublicKey result = new ECPublicKey(spki);
				if (debug != null) {
					debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[0], messages[12]);
					debug.exit(Debug.TYPE_FINE, sourceClass, messages[14], result);
				}
				return result;
			} else if (keySpec instanceof ECPublicKeySpec) {
				ECPoint w = ((ECPublicKeySpec) keySpec).getW();
				ECParameterSpec ecParams = ((ECPublicKeySpec) keySpec).getParams();
				ECPublicKey result = new ECPublicKey(w, ecParams);
				if (debug != null) {
					debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[4], messages[26]);
					debug.exit(Debug.TYPE_FINE, sourceClass, messages[27], result);
				}
				return result;
			} else if (keySpec instanceof KeyLabelKeySpec) {
				byte[] labelBytes = ((KeyLabelKeySpec) keySpec).getLabelBytes();
				String label = null;
				try {
					// The charset name comes from the messages table, so an unknown name surfaces
					// as UnsupportedEncodingException and is rethrown as InvalidKeySpecException
					// with the cause kept.
					label = new String(labelBytes, messages[21]);
				} catch (UnsupportedEncodingException ex) {
					InvalidKeySpecException result = new InvalidKeySpecException(messages[3], ex);
					if (debug != null) {
						debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[18], ex);
						debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[9], result);
						debug.exit(Debug.TYPE_FINE, sourceClass, messages[8]);
					}
					throw result;
				}
				if (debug != null) {
					debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[5], messages[11]);
					debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[23], messages[24] + label);
				}
				// ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the bytes handed
				// to the codec are the label text re-encoded; the public key is decoded from those
				// bytes.
				ECPublicKey pubKey = EcKeyCodec.decodePublicKey(label.getBytes(StandardCharsets.ISO_8859_1));
				if (debug != null) {
					debug.exit(Debug.TYPE_FINE, sourceClass, messages[17], pubKey);
				}
				return pubKey;
			}
			/* unsupported key spec */
			InvalidKeySpecException result = new InvalidKeySpecException(messages[1]);
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[19], result);
				debug.exit(Debug.TYPE_FINE, sourceClass, messages[25]);
			}
			throw result;
		} catch (InvalidParameterSpecException ex) {
			// The wrapped message is a fixed prefix followed by the cause's own message; both the
			// original and the wrapper are traced before rethrowing.
			InvalidKeySpecException result = new InvalidKeySpecException(messages[16] + ex.getMessage(), ex);
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[7], ex);
				debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[13], result);
				debug.exit(Debug.TYPE_FINE, sourceClass, messages[20]);
			}
			throw result;
		} catch (InvalidKeyException ex) {
			InvalidKeySpecException result = new InvalidKeySpecException(messages[2] + ex.getMessage(), ex);
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[22], ex);
				debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[15], result);
				debug.exit(Debug.TYPE_FINE, sourceClass, messages[10]);
			}
			throw result;
		}
	}

	/**
	 * Builds a private key from PKCS#8 bytes, a raw ECPrivateKeySpec, a key label, or an
	 * ECPrivateHWKeySpec; the raw-value path is also the one engineTranslateKey relies on.
	 */
	@Override
	protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
		if (debug != null) {
			debug.entry(Debug.TYPE_FINE, sourceClass, messages[99], keySpec);
		}
		try {
			if (keySpec instanceof PKCS8EncodedKeySpec) {
				byte[] pki = ((PKCS8EncodedKeySpec) keySpec).getEncoded();
				ECPrivateHWKey result = new ECPrivateHWKey(pki);
				if (debug != null) {
					debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[112], messages[86]);
					debug.exit(Debug.TYPE_FINE, sourceClass, messages[110], result);
				}
				return result;
			} else if (keySpec instanceof ECPrivateKeySpec) {
				if (debug != null) {
					debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[95], messages[92]);
				}
				BigInteger s = ((ECPrivateKeySpec) keySpec).getS();
				ECParameterSpec ecParams = ((ECPrivateKeySpec) keySpec).getParams();
				// The public point is needed because EcKeyCodec.wrapKey takes both a public and a
				// private spec; for example s = 1 gives W = G and s = 2 gives W = 2G on the same
				// curve.
				ECPoint g = ecParams.getGenerator();
				EllipticCurve curve = ecParams.getCurve();
				// public point derived from the private value and the curve generator
				ECPoint w = ECPointMath.multiply(s, g, curve);
				ECPublicKeySpec publicSpec = new ECPublicKeySpec(w, ecParams);
				// Type code 2 is the only type that engineGetKeySpec later accepts for exporting
				// back to an ECPrivateKeySpec; the same attributes object goes to wrapKey and to
				// the new key so both agree.
				ECHWKeyAttributes keyAttributes = new ECHWKeyAttributes((byte) 2, ECHWKeyAttributes.DEFAULT_USAGE);
				byte[] importedKeyToken = EcKeyCodec.wrapKey(publicSpec, (ECPrivateKeySpec) keySpec, keyAttributes);
				KeyPairUtils utils = new KeyPairUtils();
				// The key keeps two byte arrays: the wrapped token from wrapKey and the token
				// returned by the import; engineGetKeySpec returns getExternalKeyToken for any key
				// whose type is not 0.
				byte[] cryptoKeyToken = utils.importExternalToken(importedKeyToken);
				ECPrivateHWKey result = new ECPrivateHWKey(importedKeyToken, cryptoKeyToken, ecParams, keyAttributes);
				if (debug != null) {
					debug.exit(Debug.TYPE_FINE, sourceClass, messages[105], result);
				}
				return result;
			} else if (keySpec instanceof KeyLabelKeySpec) {
				if (debug != null) {
					debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[103], messages[89]);
				}
				// derive parameters from the public token label first
				ECHWKeyAttributes keyAttributes = new ECHWKeyAttributes((byte) 0,
						ECHWKeyAttributes.DEFAULT_USAGE);
				// Type code 0 marks a label-based key; the label bytes themselves become the key's
				// token, which lets engineGetKeySpec rebuild the label from getToken.
				byte[] labelBytes = ((KeyLabelKeySpec) keySpec).getLabelBytes();
				String label = null;
				try {
					label = new String(labelBytes, messages[102]);
				} catch (UnsupportedEncodingException e) {
					InvalidKeySpecException result = new InvalidKeySpecException(messages[91], e);
					if (debug != null) {
						debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[94], e);
						debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[113], result);
						debug.exit(Debug.TYPE_FINE, sourceClass, messages[98]);
					}
					throw result;
				}
				if (debug != null) {
					debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[90], messages[108] + label);
				}
				byte[] labelAsToken = label.getBytes(StandardCharsets.ISO_8859_1);
				// Curve parameters for the private key come from decoding the same label bytes as
				// a public key; either checked exception from this call is wrapped by the catch
				// blocks below.
				ECPublicKey pubKey = EcKeyCodec.decodePublicKey(labelAsToken);
				ECParameterSpec ecParams = pubKey.getParams();
				ECPrivateHWKey result = new ECPrivateHWKey(labelAsToken, ecParams, keyAttributes);
				if (debug != null) {
					debug.exit(Debug.TYPE_FINE, sourceClass, messages[106], result);
				}
				return result;
			} else if (keySpec instanceof ECPrivateHWKeySpec) {
				if (debug != null) {
					debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[97], messages[107]);
				}
				// Token, parameters and attributes pass through unchanged, the inverse of the
				// ECPrivateHWKeySpec branch in engineGetKeySpec.
				ECPrivateHWKeySpec extPrivateSpec = (ECPrivateHWKeySpec) keySpec;
				ECPrivateHWKey result = new ECPrivateHWKey(extPrivateSpec.getToken(), extPrivateSpec.getParams(),
						extPrivateSpec.getAttributes());
				if (debug != null) {
					debug.exit(Debug.TYPE_FINE, sourceClass, messages[87], result);
				}
				return result;
			}
			/* unsupported key spec */
			InvalidKeySpecException result = new InvalidKeySpecException(messages[101]);
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[115], result);
				debug.exit(Debug.TYPE_FINE, sourceClass, messages[104]);
			}
			throw result;
		} catch (InvalidParameterSpecException ex) {
			// Same wrapping pattern as the public method: fixed prefix, cause message, cause
			// attached.
			InvalidKeySpecException result = new InvalidKeySpecException(messages[96] + ex.getMessage(), ex);
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[88], ex);
				debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[111], result);
				debug.exit(Debug.TYPE_FINE, sourceClass, messages[114]);
			}
			throw result;
		} catch (InvalidKeyException ex) {
			InvalidKeySpecException result = new InvalidKeySpecException(messages[109] + ex.getMessage(), ex);
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[116], ex);
				debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[100], result);
				debug.exit(Debug.TYPE_FINE, sourceClass, messages[93]);
			}
			throw result;
		}
	}

	/**
	 * Branch order matters because isAssignableFrom accepts supertypes: a request for
	 * KeySpec.class on a public key matches the first test and yields an ECPublicKeySpec, and on a
	 * hardware private key yields an ECPrivateHWKeySpec.
	 */
	@Override
	protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
		if (debug != null) {
			debug.entry(Debug.TYPE_FINE, sourceClass, messages[81], key, keySpec);
		}
		if (key instanceof java.security.interfaces.ECPublicKey) {
			if (keySpec.isAssignableFrom(ECPublicKeySpec.class)) {
				ECPublicKeySpec publicSpec = new ECPublicKeySpec(
						((java.security.interfaces.ECPublicKey) key).getW(),
						((java.security.interfaces.ECPublicKey) key).getParams());
				if (debug != null) {
					debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[68], messages[67]);
					debug.exit(Debug.TYPE_FINE, sourceClass, messages[82], publicSpec);
				}
				return keySpec.cast(publicSpec);
			} else if (keySpec.isAssignableFrom(X509EncodedKeySpec.class)) {
				// Uses whatever key.getEncoded returns for the given public key, so a foreign
				// ECPublicKey yields its own encoding, not one produced by this provider.
				X509EncodedKeySpec x509PublicSpec = new X509EncodedKeySpec(key.getEncoded());
				if (debug != null) {
					debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[85], messages[51]);
					debug.exit(Debug.TYPE_FINE, sourceClass, messages[80], x509PublicSpec);
				}
				return keySpec.cast(x509PublicSpec);
			}
			// set exception and debug trace
			InvalidKeySpecException result = new InvalidKeySpecException(messages[61]);
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[54], result);
				debug.exit(Debug.TYPE_FINE, sourceClass, messages[69]);
			}
			throw result;
		} else if (key instanceof ECPrivateHWKey) {
			if (keySpec.isAssignableFrom(ECPrivateHWKeySpec.class)) {
				ECPrivateHWKeySpec hwKeySpec;
				// Type 0 keys store the label bytes as their token; all other types hand out the
				// external token, so a spec from an imported key carries getExternalKeyToken
				// rather than getToken.
				if ( ((ECPrivateHWKey)key).getType() == 0 ) {
					hwKeySpec = new ECPrivateHWKeySpec(((ECPrivateHWKey)key).getToken(), ((ECPrivateHWKey)key).getParams(), ((ECPrivateHWKey)key).getType(), ((ECPrivateHWKey)key).getUsage());
				} else {
					hwKeySpec = new ECPrivateHWKeySpec(((ECPrivateHWKey)key).getExternalKeyToken(), ((ECPrivateHWKey)key).getParams(), ((ECPrivateHWKey)key).getType(), ((ECPrivateHWKey)key).getUsage());
				}
				if (debug != null) {
					debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[78], messages[52]);
					debug.exit(Debug.TYPE_FINE, sourceClass, messages[57], hwKeySpec);
				}
				return keySpec.cast(hwKeySpec);
			} else if (keySpec.isAssignableFrom(KeyLabelKeySpec.class)) {
				/* Identifies the private key by its token label */
				if (debug != null) {
					debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[58], messages[74]);
				}
				// Only type 0 keys hold a label as token, so asking for a label from any other
				// type is rejected.
				if (((ECPrivateHWKey)key).getType() != 0) {
					// set exception and debug trace
					InvalidKeySpecException result = new InvalidKeySpecException(messages[76]);
					if (debug != null) {
						debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[60], result);
						debug.exit(Debug.TYPE_FINE, sourceClass, messages[70]);
					}
					throw result;
				}
				// ISO-8859-1 maps each byte to one char, reversing the getBytes call used when the
				// key was built from a label byte for byte.
				String label = new String(((ECPrivateHWKey)key).getToken(), StandardCharsets.ISO_8859_1);
				KeyLabelKeySpec keySpecImpl = new KeyLabelKeySpec(label);
				if (debug != null) {
					debug.exit(Debug.TYPE_FINE, sourceClass, messages[62], keySpecImpl);
				}
				return keySpec.cast(keySpecImpl);
			} else if (keySpec.isAssignableFrom(ECPrivateKeySpec.class)) {
				if (debug != null) {
					debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[77], messages[72]);
				}
				// Raw-value export is limited to type 2, the type set when a key is imported from
				// an ECPrivateKeySpec.
				if (((ECPrivateHWKey)key).getType() != 2) {
					// set exception and debug trace
					InvalidKeySpecException result = new InvalidKeySpecException(messages[55]);
					if (debug != null) {
						debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[59], result);
						debug.exit(Debug.TYPE_FINE, sourceClass, messages[71]);
					}
					throw result;
				}
				/*
				 * If the token is imported, we export it. This conversion does NOT happen when
				 * the token is not imported.
				 */
				ECPrivateKeySpec keySpecImpl;
				try {
					// Failures from the exporter arrive as InvalidKeyException and are rewrapped
					// as InvalidKeySpecException, which is what this method declares.
					keySpecImpl = ECPrivateKeyExporter.exportKeySpec((ECPrivateHWKey)key);
				} catch (InvalidKeyException e) {
					InvalidKeySpecException result = new InvalidKeySpecException(messages[66] + e.getMessage(), e);
					if (debug != null) {
						debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[65], e);
						debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[73], result);
						debug.exit(Debug.TYPE_FINE, sourceClass, messages[56]);
					}
					throw result;
				}
				if (debug != null) {
					debug.exit(Debug.TYPE_FINE, sourceClass, messages[75], keySpecImpl);
				}
				return keySpec.cast(keySpecImpl);
			}
			// set exception and debug trace
			InvalidKeySpecException result = new InvalidKeySpecException(messages[79]);
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[84], result);
				debug.exit(Debug.TYPE_FINE, sourceClass, messages[63]);
			}
			throw result;
		}
		// set exception and debug trace
		InvalidKeySpecException result = new InvalidKeySpecException(messages[83]);
		// Reached for every key that is neither a java.security ECPublicKey nor an ECPrivateHWKey,
		// including other ECPrivateKey implementations; engineTranslateKey can convert those
		// first.
		if (debug != null) {
			debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[53], result);
			debug.exit(Debug.TYPE_FINE, sourceClass, messages[64]);
		}
		throw result;
	}

	/**
	 * Returns this provider's own keys unchanged and rebuilds any other EC public or private key;
	 * non-EC keys are rejected.
	 */
	@Override
	protected Key engineTranslateKey(Key key) throws InvalidKeyException {
		if (debug != null) {
			debug.entry(Debug.TYPE_FINE, sourceClass, messages[44], key);
		}
		if (key instanceof java.security.interfaces.ECPublicKey) {
			// An instance of this provider's ECPublicKey is returned as the same object, not
			// copied.
			if (key instanceof ECPublicKey) {
				if (debug != null) {
					debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[45], messages[32]);
					debug.exit(Debug.TYPE_FINE, sourceClass, messages[37], key);
				}
				return key;
			}
			ECPublicKey translatedKey;
			try {
				// A foreign public key is rebuilt from its point and curve parameters alone.
				translatedKey = new ECPublicKey(((java.security.interfaces.ECPublicKey) key).getW(),
						((java.security.interfaces.ECPublicKey) key).getParams());
			} catch (InvalidParameterSpecException e) {
				InvalidKeyException result = new InvalidKeyException(messages[33] + e.getMessage(), e);
				if (debug != null) {
					debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[50], e);
					debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[46], result);
					debug.exit(Debug.TYPE_FINE, sourceClass, messages[31]);
				}
				throw result;
			}
			if (debug != null) {
				debug.exit(Debug.TYPE_FINE, sourceClass, messages[40], translatedKey);
			}
			return translatedKey;
		} else if (key instanceof ECPrivateKey) {
			// Hardware private keys are already in this provider's form and are returned as the
			// same object.
			if (key instanceof ECPrivateHWKey) {
				if (debug != null) {
					debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[28], messages[34]);
					debug.exit(Debug.TYPE_FINE, sourceClass, messages[29], key);
				}
				return key;
			} else if (key instanceof PKCS11PrivateKey) { /* Check the sensitive flag */
				// Boolean.TRUE.equals treats a null sensitive flag as not sensitive, so such a key
				// goes on to the raw-value conversion below.
				if (Boolean.TRUE.equals(((PKCS11PrivateKey) key).getSensitive())) {
					/* A sensitive private key's value cannot be retrieved */
					InvalidKeyException result = new InvalidKeyException(messages[39]);
					if (debug != null) {
						debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[49], result);
						debug.exit(Debug.TYPE_FINE, sourceClass, messages[42]);
					}
					throw result;
				}
			}
			// Reads the raw private value from any remaining ECPrivateKey, including non-sensitive
			// PKCS#11 keys, and routes it through the ECPrivateKeySpec branch, so the result is an
			// imported key of type 2.
			ECPrivateKeySpec privateSpec = new ECPrivateKeySpec(((ECPrivateKey) key).getS(),
					((ECPrivateKey) key).getParams());
			PrivateKey translatedKey;
			try {
				translatedKey = engineGeneratePrivate(privateSpec);
			} catch (InvalidKeySpecException e) {
				// The spec exception is rewrapped as InvalidKeyException because that is the only
				// checked exception this method declares.
				InvalidKeyException result = new InvalidKeyException(messages[48] + e.getMessage(), e);
				if (debug != null) {
					debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[38], e);
					debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[35], result);
					debug.exit(Debug.TYPE_FINE, sourceClass, messages[41]);
				}
				throw result;
			}
			if (debug != null) {
				debug.exit(Debug.TYPE_FINE, sourceClass, messages[47], translatedKey);
			}
			return translatedKey;
		}
		// set exception and debug trace
		InvalidKeyException result = new InvalidKeyException(messages[36]);
		// Keys that are neither EC public nor EC private keys are rejected here.
		if (debug != null) {
			debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[43], result);
			debug.exit(Debug.TYPE_FINE, sourceClass, messages[30]);
		}
		throw result;
	}
	
	static {
		// Runs once during class initialization, before any engine method can be called; the array
		// length of 117 must stay above the highest index used, 116.
		final String[] decoded = new String[117];
		for (int shift = 0; shift < decoded.length; shift++) {
			decoded[shift] = decode("");
		}
		messages = decoded;
		// Debug.getInstance receives a decoded name; since every trace call checks for null, a
		// null result just turns tracing off.
		debug = Debug.getInstance(decode(""));
		sourceClass = decode("");
	}

	/* XOR-decodes a string constant with a repeating five-character key */
	private static String decode(String enc) {
		final char[] encChars = enc.toCharArray();
		for (int i = 0; i < encChars.length; i++) {
			// Each char is XORed with one of five key values chosen by its index modulo 5; for
			// example the char at index 7 uses 7 % 5 = 2, so key 0x75, and applying the same
			// routine twice restores the input.
			encChars[i] ^= (i % 5 == 0 ? 0x1b : i % 5 == 1 ? 0x2e : i % 5 == 2 ? 0x75 : i % 5 == 3 ? 0x45 : 0x6d);
		}
		// intern returns the pooled instance, so equal decoded texts share one String object.
		return new String(encChars).intern();
	}
}
