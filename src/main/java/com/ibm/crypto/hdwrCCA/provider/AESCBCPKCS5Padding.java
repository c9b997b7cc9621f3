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

public final class AESCBCPKCS5Padding extends CipherSpi
{
	private AESCipher cipher;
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
				switch(i%5)
				{
					case 0:
						key='\016';
						break;
					case 1:
						key='g';
						break;
					case 2:
						key='%';
						break;
					case 3:
						key='K';
						break;
					default:
						key='r';
						break;
				}
				chars[i]=(char)(c^key);
				i++;
			}
			strArr[counter]=(new String(chars)).intern();
			if(state==0)break;
			counter=1;
			s="";
			state=0;
		}
		algorithmNames=strArr;
	}
	private static final String[] algorithmNames;
	public AESCBCPKCS5Padding()
	{
		try
		{
			cipher = new AESCipher(algorithmNames[1],algorithmNames[0]);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void engineSetMode(String s) throws NoSuchAlgorithmException
	{
		cipher.engineSetMode(s);
	}

	@Override
	protected void engineSetPadding(String s) throws NoSuchPaddingException
	{
		cipher.engineSetPadding(s);

	}

	@Override
	protected int engineGetBlockSize()
	{
		return 128/8;
	}

	@Override
	protected int engineGetOutputSize(int i)
	{
		return cipher.engineGetOutputSize(i);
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

	@Override
	protected void engineInit(int i, Key key, SecureRandom secureRandom) throws InvalidKeyException
	{
		cipher.engineInit(i,key,secureRandom);
	}

	@Override
	protected void engineInit(int i, Key key, AlgorithmParameterSpec algorithmParameterSpec, SecureRandom secureRandom) throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		cipher.engineInit(i,key,algorithmParameterSpec,secureRandom);
	}

	@Override
	protected void engineInit(int i, Key key, AlgorithmParameters algorithmParameters, SecureRandom secureRandom) throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		cipher.engineInit(i,key,algorithmParameters,secureRandom);
	}

	@Override
	protected byte[] engineUpdate(byte[] bytes, int i, int i1)
	{
		return cipher.engineUpdate(bytes,i,i1);
	}

	@Override
	protected int engineUpdate(byte[] bytes, int i, int i1, byte[] bytes1, int i2) throws ShortBufferException
	{
		return cipher.engineUpdate(bytes, i, i1, bytes1, i2);
	}

	@Override
	protected byte[] engineDoFinal(byte[] bytes, int i, int i1) throws IllegalBlockSizeException, BadPaddingException
	{
		return cipher.engineDoFinal(bytes,i,i1);
	}

	@Override
	protected int engineDoFinal(byte[] bytes, int i, int i1, byte[] bytes1, int i2) throws IllegalBlockSizeException, ShortBufferException, BadPaddingException
	{
		return cipher.engineDoFinal(bytes, i, i1, bytes1, i2);
	}

	@Override
	protected int engineGetKeySize(Key key)
	{
		return cipher.engineGetKeySize(key);
	}

	@Override
	protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException
	{
		return cipher.engineWrap(key);
	}

	@Override
	protected Key engineUnwrap(byte[] bytes, String s, int i) throws InvalidKeyException, NoSuchAlgorithmException
	{
		return cipher.engineUnwrap(bytes,s,i);
	}
}
