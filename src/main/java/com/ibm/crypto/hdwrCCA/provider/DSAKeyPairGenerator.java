/*
 * Generates DSA key pairs through KeyPairUtils, which builds, fills and converts a key token.
 * Either initialize overload stores the key size, random source, domain parameters, hardware
 * attributes and label in instance fields, and generateKeyPair later reads them, filling in any
 * missing parameters, attributes or random source with defaults. When no parameters were supplied,
 * initDefaultParams uses built-in parameter sets for 512, 768 and 1024 bits and generates new
 * parameters for any other size. Tracing goes through a shared Debug instance, used only when it
 * is non-null, and a static message table decoded once when the class loads.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class DSAKeyPairGenerator extends KeyPairGeneratorSpi {
	
	/**
	 * Read by initDefaultParams, so the 512 default applies when no initialize call has changed
	 * it.
	 */
	private int keySize = 512;
	java.security.SecureRandom random = null;
	private DSAParameterSpec paramSpec;
	/**
	 * Stays null until an initialize call sets it; generateKeyPair substitutes the same default
	 * attributes used by the initialize overloads.
	 */
	private DSAKeyHWAttributes attributes = null;
	private byte[] label;
	
	private static Debug debug;
	private static String debugName;
	private static final String[] messages;
	
	static {
		// Entries are referenced by their position throughout the class, so reordering them
		// changes which text each trace or exception carries.
		messages = new String[] {
				decode(""),//0
				decode(""),//1
				decode(""),//2
				decode(""),//3
				decode(""),//4
				decode(""),//5
				decode(""),//6
				decode(""),//7
				decode(""),//8
				decode(""),//9
				decode(""),//10
				decode(""),//11
				decode(""),//12
				decode(""),//13
				decode(""),//14
				decode(""),//15
				decode(""),//16
				decode(""),//17
				decode(""),//18
				decode(""),//19
				decode(""),//20
				decode(""),//21
				decode(""),//22
				decode(""),//23
				decode("")//24
			};
		debug = Debug.getInstance(decode(""));
		debugName = decode("");
	}
	
	// Strings are stored XOR-masked with a repeating five-character key
	private static String decode(String encoded) {
		// The position modulo 5 selects the mask, so the same character encodes differently at
		// different offsets.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 68;
				break;
			case 1:
				mask = 58;
				break;
			case 2:
				mask = 86;
				break;
			case 3:
				mask = 82;
				break;
			default:
				mask = 49;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		// Interning returns the canonical instance, so equal decoded strings share one object.
		return new String(chars).intern();
	}
	
	public DSAKeyPairGenerator() {
		
		if (debug != null) {
			debug.entry(Debug.TYPE_FINE, debugName, messages[8]);
			debug.exit(Debug.TYPE_FINE, debugName, messages[7]);
		}
	}
	
	@Override
	public void initialize(AlgorithmParameterSpec params, java.security.SecureRandom random) 
			throws InvalidAlgorithmParameterException, InvalidParameterException {
		
		if (debug != null) {
			Object[] objs = {params, random};
			debug.entry(Debug.TYPE_FINE, debugName, messages[1], objs);
		}

		// Make sure we were either passed a DSAHWKeyParameterSpec or DSAParameterSpec
			if (params instanceof DSAHWKeyParameterSpec) {
				paramSpec = ((DSAHWKeyParameterSpec)params).getDSAParamSpec();
				attributes = ((DSAHWKeyParameterSpec)params).getAttributes();
				label = ((DSAHWKeyParameterSpec)params).getLabel();
				keySize = ((DSAHWKeyParameterSpec)params).getKeySize();
				
				// The size must be a multiple of 64 from 512 to 1024: 576 (9 × 64) passes, while
				// 600 fails because 600 % 64 = 24.
				if ((keySize < 512 ) || (keySize > 1024) || (keySize % 64 != 0)) {
					if (debug != null)
						debug.text(Debug.TYPE_PUBLIC, debugName, messages[3], messages[4]);
					throw new InvalidParameterException(messages[0]);
				}
			
			} else {
		
				if (params instanceof DSAParameterSpec) {
					paramSpec = (DSAParameterSpec)params;
					// A plain DSAParameterSpec gets default attributes and no label; keySize keeps
					// its earlier value, because generateKeyPair takes the size from the bit
					// length of p.
					attributes = new DSAKeyHWAttributes((byte)0x00, (byte)0x03);
					label = null;
				
				} else {
					if (debug != null)
						debug.text(Debug.TYPE_PUBLIC, debugName, messages[6], messages[2]);
					throw new InvalidAlgorithmParameterException(messages[5]);	
				}
			}
		
		this.random = random;
	}
	
	@Override
	public void initialize(int keysize, java.security.SecureRandom random) 
				throws InvalidParameterException {
		
		if (debug != null) {
			Object[] objs = {new Integer(keysize), random};
			debug.entry(Debug.TYPE_FINE, debugName, messages[16], objs);
		}
		
		if (keysize < 512 || keysize > 1024 || (keysize % 64 != 0)) {
			if (debug != null)
				debug.text(Debug.TYPE_PUBLIC, debugName, messages[13], messages[14]);
			throw new InvalidParameterException(messages[15]);
		}
		
		this.keySize = keysize;		
		this.random = random;
		// Clearing the parameters makes generateKeyPair derive them from keySize through
		// initDefaultParams.
		paramSpec = null;
		attributes = new DSAKeyHWAttributes((byte)0x00, (byte)0x03);
		label = null;
	}
	
	@Override
	public KeyPair generateKeyPair() throws InternalError {
		
		KeyPair kp = null;
		
		KeyPairUtils utils = new KeyPairUtils();
		
		if (debug != null)
			debug.entry(Debug.TYPE_FINE, debugName, messages[9]);
		
		// Parameters, attributes and the random source are each defaulted only when still unset,
		// so values from initialize are kept.
		if (paramSpec == null) {
			initDefaultParams();
		}
		
		if (attributes == null)
			attributes = new DSAKeyHWAttributes((byte)0x00, (byte)0x03);
		
		if (random == null)
			random = new java.security.SecureRandom();
		
		try {
			// The size passed on is the bit length of p, not keySize, so supplied parameters
			// determine the key size.
			utils.initialize(paramSpec.getP().bitLength(), random, 
					attributes, label, paramSpec);
		
		} catch (InvalidParameterException badParm) {
		
			if (debug != null)
				debug.exception(Debug.TYPE_PUBLIC, debugName, messages[10], badParm);
			
			// generateKeyPair cannot throw checked exceptions, so a rejected parameter is reported
			// as an unchecked InternalError after it is traced.
			throw new InternalError(messages[12]);
		}
		
		// The token goes through three steps: a skeleton is built with a null argument,
		// generateToken fills it, and toKeyPair converts the result into the returned pair.
		kp = utils.toKeyPair(utils.generateToken(utils.buildSkeletonToken(null)));
		
		if (debug != null)
			debug.exit(Debug.TYPE_FINE, debugName, messages[11], kp);
		
		return kp;
	}
	
	private void initDefaultParams() throws Error {
		
		if (debug != null)
			debug.entry(Debug.TYPE_FINE, debugName, messages[20]);
		
		// Only these three sizes have built-in sets; any other accepted multiple of 64, such as
		// 832, takes the default branch and generates parameters.
		switch (keySize) {
		case 512:
			paramSpec = new DSAParameterSpec(DSAParameterGenerator.P_512,DSAParameterGenerator.Q_512,DSAParameterGenerator.G_512);
			if (debug != null)
				debug.exit(Debug.TYPE_FINE, debugName, messages[19]);
			break;
		case 768:
			paramSpec = new DSAParameterSpec(DSAParameterGenerator.P_768,DSAParameterGenerator.Q_768,DSAParameterGenerator.G_768);
			if (debug != null)
				debug.exit(Debug.TYPE_FINE, debugName, messages[23]);
			break;
		case 1024:
			paramSpec = new DSAParameterSpec(DSAParameterGenerator.P_1024,DSAParameterGenerator.Q_1024,DSAParameterGenerator.G_1024);
			if (debug != null)
				debug.exit(Debug.TYPE_FINE, debugName, messages[21]);
			break;
		default:
			//This will only be hit if keysize is something other than 512, 768, or 1024
			AlgorithmParameterGenerator gen = null;
			try {
				// The algorithm name comes from the message table.
				gen = AlgorithmParameterGenerator.getInstance(messages[18]);
				
			} catch (NoSuchAlgorithmException bad) {
				if (debug != null)
					debug.exception(8192L, debugName, messages[24], bad);
				// A missing algorithm becomes a bare Error with no message, after it has been
				// traced.
				throw new Error();
			}
			
			gen.init(keySize, random);
			
			AlgorithmParameters dsaParameters = gen.generateParameters();
			try {
				paramSpec = dsaParameters.getParameterSpec(DSAParameterSpec.class);
				
			} catch (InvalidParameterSpecException bad) {
				if (debug != null)
					debug.exception(8192L, debugName, messages[17], bad);
				
				// Failing to extract a DSAParameterSpec is also reported as a bare Error, so
				// callers see no checked exception.
				throw new Error();
			}
			if (debug != null)
				debug.exit(Debug.TYPE_FINE, debugName, messages[22]);
		}
	}
}
