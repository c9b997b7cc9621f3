/*
 * Wraps one AESCipher per instance behind the JCE CipherSpi interface, forwarding each engine
 * method's arguments to it except for the block size query. The static initializer builds two
 * strings by XOR with a five-character cyclic key into algorithmNames, which the constructor hands
 * to AESCipher. Since this class keeps no other instance field, all operation state sits in the
 * delegate, and the normal init, update, doFinal order is expected.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public final class AESECBPKCS5Padding extends CipherSpi
{
	/**
	 * Target of every delegated call, set only by the constructor.
	 */
	private AESCipher cipher;
	/**
	 * Runs a single time per class load; two loop passes write slot 0 and then slot 1, and the
	 * second pass breaks because state has changed from -1 to 0.
	 */
	static
	{
		String[] strArr=new String[2];
		int counter=0;
		String s="";
		int state=-1;
		while(true)
		{
			char[] chars=s.toCharArray();
			int i=0;
			while(i<chars.length)
			{
				char c=chars[i];
				int key;
				// The key character is chosen by position modulo 5 and so repeats with period
				// five.
				switch(i%5)
				{
					case 0:
						key='\024';
						break;
					case 1:
						key='S';
						break;
					case 2:
						key='h';
						break;
					case 3:
						key='\f';
						break;
					default:
						key='/';
						break;
				}
				// Applying XOR twice with one key character yields the original.
				chars[i]=(char)(c^key);
				i++;
			}
			// Interning means equal strings share one object.
			strArr[counter]=(new String(chars)).intern();
			if(state==0)break;
			counter=1;
			s="";
			state=0;
		}
		// Assignment to a static final by simple name may textually precede its declaration; a
		// read here would be rejected.
		algorithmNames=strArr;
	}
	private static final String[] algorithmNames;
	/**
	 * On failure in AESCipher the exception is printed, the constructor completes, and cipher
	 * remains null.
	 */
	public AESECBPKCS5Padding()
	{
		try
		{
			// Argument order is slot 1 then slot 0.
			cipher = new AESCipher(algorithmNames[1],algorithmNames[0]);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * AESCipher decides whether the requested mode is accepted.
	 */
	@Override
	protected void engineSetMode(String mode) throws NoSuchAlgorithmException
	{
		cipher.engineSetMode(mode);
	}

	/**
	 * The delegate likewise accepts or rejects padding names.
	 */
	@Override
	protected void engineSetPadding(String padding) throws NoSuchPaddingException
	{
		cipher.engineSetPadding(padding);

	}

	/**
	 * Constant supplied here rather than by the delegate: 128 / 8 gives 16 bytes.
	 */
	@Override
	protected int engineGetBlockSize()
	{
		return 128/8;
	}

	/**
	 * Output buffers for update and doFinal are sized from this, so the delegate that writes the
	 * data answers it.
	 */
	@Override
	protected int engineGetOutputSize(int inputLen)
	{
		return cipher.engineGetOutputSize(inputLen);
	}

	@Override
	protected byte[] engineGetIV()
	{
		return cipher.engineGetIV();
	}

	@Override
	protected AlgorithmParameters engineGetParameters()
	{
		return cipher.engineGetParameters();
	}

	/**
	 * The three init variants forward their arguments as received and vary only in how parameters
	 * are given; one must run before processing data.
	 */
	@Override
	protected void engineInit(int opmode, Key key, SecureRandom secureRandom) throws InvalidKeyException
	{
		cipher.engineInit(opmode,key,secureRandom);
	}

	@Override
	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec algorithmParameterSpec, SecureRandom secureRandom) throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		cipher.engineInit(opmode,key,algorithmParameterSpec,secureRandom);
	}

	@Override
	protected void engineInit(int opmode, Key key, AlgorithmParameters algorithmParameters, SecureRandom secureRandom) throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		cipher.engineInit(opmode,key,algorithmParameters,secureRandom);
	}

	/**
	 * No bounds checks happen here; offsets and lengths go to the delegate as given.
	 */
	@Override
	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
	{
		return cipher.engineUpdate(input,inputOffset,inputLen);
	}

	@Override
	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException
	{
		return cipher.engineUpdate(input, inputOffset, inputLen, output, outputOffset);
	}

	/**
	 * Exceptions from finishing the operation propagate from the delegate unchanged.
	 */
	@Override
	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException
	{
		return cipher.engineDoFinal(input,inputOffset,inputLen);
	}

	@Override
	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws IllegalBlockSizeException, ShortBufferException, BadPaddingException
	{
		return cipher.engineDoFinal(input, inputOffset, inputLen, output, outputOffset);
	}

	@Override
	protected int engineGetKeySize(Key key)
	{
		return cipher.engineGetKeySize(key);
	}

	/**
	 * Wrapping and unwrapping use the delegate set up by init.
	 */
	@Override
	protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException
	{
		return cipher.engineWrap(key);
	}

	@Override
	protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType) throws InvalidKeyException, NoSuchAlgorithmException
	{
		return cipher.engineUnwrap(wrappedKey,wrappedKeyAlgorithm,wrappedKeyType);
	}
}
