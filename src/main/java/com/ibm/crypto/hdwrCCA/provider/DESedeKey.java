package com.ibm.crypto.hdwrCCA.provider;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * DES-EDE key.
 */
public class DESedeKey implements SecretKey
{
    private static Debug            debug;
    private static final String     className;
    private byte[] 	key			= null;
	private String  keyType 	= null;
	private byte[] 	icsfToken 	= null;
	private byte[] 	ckdsLabel 	= null;
	private byte[]  pairedExportedICSFToken = null;
	
    // Required for Java serialization
	static final long serialVersionUID = -7197786037005065777L;
	
    /**
     * Construct a DES-EDE key from the given bytes.
     */
    DESedeKey(byte[] data) throws InvalidKeyException {
    	this(data,0);
    }//end DESedeKey
    

	/**
	 * The <code>data</code> is alternately the actual key data or a 
	 * label/name used to identify a stored key.
	 * 
	 * @param keyType the key type
	 * @param data    the key data, token or label
	 */
    DESedeKey(String keyType, byte[] data) throws InvalidKeyException {
    	this(keyType, data, null);    	
    }//end DESedeKey


	/**
	 * The <code>data</code> is alternately the actual key data or a 
	 * label/name used to identify a stored key.
	 * 
	 * @param keyType             the key type
	 * @param data                the key data, token or label
	 * @param pairedExternalToken the paired external token associated with the token in data
	 */
	DESedeKey(String keyType, byte[] data, byte[] pairedExternalToken) throws InvalidKeyException {
		if (debug != null) {
			debug.entry(Debug.TYPE_PUBLIC,className,lookupStrings[19],new Object[]{keyType,data,pairedExternalToken});
		}//end if
		/*
		 * Check the keyType parameter
		 */
		if (lookupStrings[9].equals(keyType)) {
			/*
			 * A paired external token is not accepted for this key type
			 */
			if(pairedExternalToken != null){
				IllegalArgumentException iae = new IllegalArgumentException(lookupStrings[8]);
				if (debug != null) {
					debug.exception(Debug.TYPE_PUBLIC,className,lookupStrings[11],iae);
					debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[12]);
				}//end if
				throw iae;			
			}//end if
			int dataLen = 0;
			if(data != null){
				dataLen = data.length;
			}//end if
			/*
			 * DES 2 & 3 keys are 16 & 24 bytes.
			 */
			if( data != null & (dataLen == 16 | dataLen == 24)){
				this.keyType    	= lookupStrings[28];
				icsfToken 			= null;
				ckdsLabel 			= null;
				pairedExportedICSFToken = null;
				this.key = new byte[24];
				/*
				 * Adjust the parity bits in the key
				 */
				if( dataLen == 24){
					//DES 3 key
					DESKeyGenerator.setParityBit(data,0);
					DESKeyGenerator.setParityBit(data,8);
					DESKeyGenerator.setParityBit(data,16);
					System.arraycopy(data,0,this.key,0,dataLen);
				}else{
					DESKeyGenerator.setParityBit(data,0);
					DESKeyGenerator.setParityBit(data,8);
					System.arraycopy(data,0,this.key,0,dataLen);
					System.arraycopy(this.key,0,this.key,16,8);
				}//end if

			}else{
				//Did not have the correct number of bytes
				InvalidKeyException ike = new InvalidKeyException(lookupStrings[27]);
				if (debug != null) {
					debug.exception(Debug.TYPE_PUBLIC,className,lookupStrings[22],ike);
					debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[13]);
				}//end if
				throw ike;						
			}//end if
		}else if((lookupStrings[26].equals(keyType))) {
			/*
			 * Verify that data is present
			 */
			if(null != data && 0 != data.length){
				this.keyType 			= lookupStrings[24];
				this.key				= null;
				this.icsfToken 			= data.clone();
				this.ckdsLabel 			= null;
				this.pairedExportedICSFToken = null;
				if(pairedExternalToken != null){
					this.pairedExportedICSFToken = pairedExternalToken.clone();
				}//end if	
					
			}else{
				InvalidKeyException ike = new InvalidKeyException(lookupStrings[30]);
				if (debug != null) {
					debug.exception(Debug.TYPE_PUBLIC,className,lookupStrings[16],ike);
					debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[25]);
				}//end if
				throw ike;						
			}/*end else -> data was null or data.length = 0*/

		}else if(lookupStrings[14].equals(keyType)){
			
			if(null != data && 0 != data.length){
				this.keyType 			= lookupStrings[18];
				this.key				= null;
				this.icsfToken 			= null;
				this.ckdsLabel 			= data.clone();
				this.pairedExportedICSFToken = null;
				if(pairedExternalToken != null){
					pairedExportedICSFToken = pairedExternalToken.clone();
				}//end if	
					
			}else{
				InvalidKeyException ike = new InvalidKeyException(lookupStrings[10]);
				if (debug != null) {
					debug.exception(Debug.TYPE_PUBLIC,className,lookupStrings[17],ike);
					debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[20]);
				}//end if
				throw ike;						
			}/*end else -> data was null or data.length = 0*/
			
				
		}else {
			InvalidKeyException ike = new InvalidKeyException(lookupStrings[29]);
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC,className,lookupStrings[21],ike);
				debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[15]);
			}//end if
			throw ike;				
		}//end if

		if (debug != null) {
			debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[23]);
		}//end if
    }//end DESedeKey

    /**
     * Construct a DES-EDE key from data at a specified offset.
     */
    DESedeKey(byte[] data, int ofs) throws InvalidKeyException
    {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC,className,lookupStrings[6],data,ofs);
        }
        int n = 0;
        if (data != null)
        {
            n = data.length - ofs;
            if (n >= 24) n = 24;
            else if (n >= 16) n = 16;
        }
        if ((data == null) || ! (n == 16 || n == 24)) {
            InvalidKeyException ike = new InvalidKeyException(lookupStrings[7]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC,className,lookupStrings[5],ike);
                debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[2]);
            }
            throw ike;
        }

        this.keyType    			= lookupStrings[3];
		this.icsfToken 				= null;
		this.ckdsLabel 				= null;
		this.pairedExportedICSFToken = null;
        this.key = new byte[24];


        if (n == 24) {
                DESKeyGenerator.setParityBit(data,ofs);
                DESKeyGenerator.setParityBit(data,ofs + 8);
                DESKeyGenerator.setParityBit(data,ofs + 16);
                System.arraycopy(data,ofs,key,0,n);
        } else {
                DESKeyGenerator.setParityBit(data,ofs);
                DESKeyGenerator.setParityBit(data,ofs + 8);
                System.arraycopy(data,ofs,key,0,n);
				System.arraycopy(key,0,key,16,8);
         }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[4]);
        }
    }

    /**
     * Get the raw data of this key. Due to security considerations,
     * this method returns a clone of the internal key data.
     * Depending on the key type, the key bytes, the ICSF token or the
     * CKDS label are returned. Otherwise, null is returned.
     */
    public byte[] getEncoded()
    {
    	byte[] subRetObj = null;
		if(lookupStrings[45].equals(this.keyType)){
			subRetObj = key.clone();
        }else if(lookupStrings[47].equals(this.keyType)){
        	try{
	        	subRetObj = getToken();
        	}catch(Exception e){
        		subRetObj = null;
        	}//end try
        }else if(lookupStrings[48].equals(this.keyType)){
        	try{
	        	subRetObj = getLabel();
        	}catch(Exception e){
        		subRetObj = null;
        	}//end try
        }//end if
        try{
	        if (debug != null) {
	            debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[46],subRetObj);
	        }
    	}catch(Exception e){
    		throw e;
    	}//end try
        return subRetObj;
    }
    
    /**
     * Returns the ICSF HW token for this key.
     * This method returns a clone of the internal HW token data.
     * 
     * @return <code>byte[]</code> The token held by this key
     * @throws <code>InvalidKeyException</code> if the key does not hold an ICSF token
     */
    public byte[] getToken() throws InvalidKeyException
    {
    	if(lookupStrings[41].equals(this.keyType)){
			byte[] subRetObj = this.icsfToken.clone();
	        if (debug != null) {
	            debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[43],subRetObj);
	        }//end if
	        return subRetObj;			
        }else{
			InvalidKeyException ike = new InvalidKeyException(lookupStrings[44]);
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC,className,lookupStrings[40],ike);
				debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[42]);
			}//end if
			throw ike;
        }//end if
	}//end getToken
    
    
    
    /**
     * Returns the ICSF HW label for this key.
     * This method returns a clone of the internal HW label. (A CCA label)
     * 
     * @return <code>byte[]</code> The label for a CCA CKDS key
     * @throws <code>InvalidKeyException</code> if the key does not hold a CKDS label
     */
    public byte[] getLabel() throws InvalidKeyException
    {
    	if(lookupStrings[51].equals(this.keyType)){
			byte[] subRetObj = this.ckdsLabel.clone();
	        if (debug != null) {
	            debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[52],subRetObj);
	        }//end if
	        return subRetObj;			
        }else{
			InvalidKeyException ike = new InvalidKeyException(lookupStrings[53]);
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC,className,lookupStrings[49],ike);
				debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[50]);
			}//end if
			throw ike;
        }//end if
	}//end getLabel
    
    
    
    /*
     * <code>getPairedExternalToken</code> returns a copy of
     * the exportable token associated with the current key.
     * <b>NOTE: Check for null return</b>
     */
    public byte[] getPairedExternalToken()
    {
    	byte[] subRetObj = null;
    	if(pairedExportedICSFToken != null){
    		subRetObj = pairedExportedICSFToken.clone(); 
    	}//end if
        if (debug != null)
        {
            debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[36],subRetObj);
        }
        return subRetObj;
    }
    

    /**
     * Return the name of this algorithm.
     */
    public String getAlgorithm() {
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[39],lookupStrings[38]);
        }
        return lookupStrings[37];
    }
    
    /**
     * Returns the keyType of this object.
     */
    public String getFormat() {
    	if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[54],this.keyType);
        }
        return this.keyType;
    }
    
    /**
     * Deletes the CKDS entry associated with this key object.
     * @throws <code>InvalidKeyException</code> if this key holds no CKDS label
     */
    public void deleteCKDSEntry() throws InvalidKeyException{
    	if (debug != null) {
    		debug.entry(Debug.TYPE_PUBLIC,className, lookupStrings[34]);
    	}
    	byte[] label = this.getLabel();
    	SymmetricKeyUtils skUtils = new SymmetricKeyUtils();
    	skUtils.deleteCKDSEntry( label );
    	if (debug != null) {
    		debug.exit(Debug.TYPE_PUBLIC,className, lookupStrings[35]);
    	}
    }//end deleteCKDSEntry

    /**
     * Returns a hashcode for this DES-EDE key.
     *
     * @return a hashcode for this DES-EDE key.
     */
    public int hashCode()
    {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC,className,lookupStrings[32]);
        }
        int retval = 0;

        byte[] encoded = getEncoded();

        for(int i = 1; i < encoded.length; i++) {
                retval += encoded[i] * i;
        }

        retval ^= lookupStrings[31].hashCode();
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[33],retval);
        }
        return(retval);
    }

    /**
     * Compares this key with the specified object for equality.
     *
     * @param obj the object to be compared for equality with this key.
     * @return <code>true</code> if the given object is also a
     * <code>DES-EDE</code> key and is equivalent to this key.
     */
    public boolean equals(Object obj)
    {
		try{
	        if (debug != null) {
	            debug.entry(Debug.TYPE_PUBLIC,className,lookupStrings[61],obj);
	        }
			/*
			 * Same targets?
			 */
			if(this==obj){
				if (debug != null) {
	            	debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[63],true);
	        	}//end if
				return(true);
			}else{
				/*
				 * Same classtypes?
				 */
				if (!(obj instanceof DESedeKey)) {
					if (debug != null) {
		            	debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[60],false);
		        	}//end if
					return(false);
				}//end if
			}//end if(this==obj)
			/*
			 * OK. Let's do the real compare.
			 * Set up local variables
			 */
			String desedealg = ((DESedeKey)obj).getAlgorithm();
			boolean match = false;
			/*
			 * First, check that the other key's algorithm is
			 * one of the accepted ones.
			 */
			if(!(desedealg.equalsIgnoreCase(lookupStrings[58])
				 |
			 	desedealg.equalsIgnoreCase(lookupStrings[62]))){
				if (debug != null) {
					debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[59],false);
				}//end if
				return(false);				
			}//end if
			/*
			 * Second, check keyTypes.
			 * Compare if this and obj keyTypes match.
			 */
			String keyTypeToCompare = ((DESedeKey)obj).getFormat();
			if(!keyTypeToCompare.equals(this.keyType)){
				if (debug != null) {
					debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[57],false);
				}//end if
				return(false);
			}//end if

			/*
			 * Compare the encoded values of the two objects.
			 */
			byte[] enc1 = null;
			byte[] enc2	= null;
			try{
				enc1 = getEncoded();
			}catch(Exception ie){
				if (debug != null) {
					debug.exception(Debug.TYPE_PUBLIC,className,lookupStrings[65],ie);
					debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[56],false);
				}//end if
				return(false);
			}//end try
			try{
				enc2 = ((DESedeKey)obj).getEncoded();
			}catch(Exception ie){
				if (debug != null) {
					debug.exception(Debug.TYPE_PUBLIC,className,lookupStrings[64],ie);
					debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[66],false);
				}//end if
				return(false);
			}//end try

	    	match = java.util.Arrays.equals(enc1,enc2);
			java.util.Arrays.fill(enc1,(byte)0x00);
			java.util.Arrays.fill(enc2,(byte)0x00);
			if (debug != null) {
				debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[55],match);
			}//end if
			return(match);
		}catch(Exception e){
			throw e;
		}//end try
	
    }//end equals


    /**
     * readObject is called to restore the state of the key from
     * a stream.
     */
    private void readObject(ObjectInputStream s)
			throws IOException, ClassNotFoundException {
        if (debug != null)
        {
            debug.entry(8192L,className,lookupStrings[67],s);
        }
		s.defaultReadObject();
		if(lookupStrings[70].equals(this.keyType)){
			/*
			 * Keys of this type must not carry a paired exported token.
			 */
			if(pairedExportedICSFToken != null){
				InvalidObjectException ioe = new InvalidObjectException(lookupStrings[68]);
				if (debug != null)
				{
					debug.exception(8192L,className,lookupStrings[72],ioe);
					debug.exit(8192L,className,lookupStrings[73]);
				}//end if

				throw(ioe);							
			}//end if
			this.key = this.key.clone();	
			this.icsfToken = null;	
			this.ckdsLabel = null;
			this.pairedExportedICSFToken = null;				
		}else if(lookupStrings[76].equals(this.keyType)){
			this.key = null;
			this.icsfToken = this.icsfToken.clone();
			this.ckdsLabel = null;	
			if(pairedExportedICSFToken != null){
				pairedExportedICSFToken = pairedExportedICSFToken.clone();					
			}//end if		
		}else if(lookupStrings[69].equals(this.keyType)){
			this.key = null;
			this.icsfToken = null;
			this.ckdsLabel = this.ckdsLabel.clone();
			if(pairedExportedICSFToken != null){
				pairedExportedICSFToken = pairedExportedICSFToken.clone();					
			}//end if
		}else{
			InvalidObjectException ioe = new InvalidObjectException(lookupStrings[75]);
			if (debug != null)
			{
				debug.exception(8192L,className,lookupStrings[74],ioe);
				debug.exit(8192L,className,lookupStrings[71]);
			}//end if

			throw(ioe);				
		}//end if
        if (debug != null)
        {
            debug.exit(8192L,className,lookupStrings[77]);
        }
    }//end readObject


    /**
     * Called when this key is no longer useful,
     * so that the key data can be wiped out.
     */
    protected void finalize()
    {
        if (debug != null)
        {
            debug.entry(Debug.TYPE_PUBLIC,className,lookupStrings[1]);
        }
		if(	key!=null){
			java.util.Arrays.fill(key, (byte)0);
			key = null;
		}else if(null != icsfToken){
			java.util.Arrays.fill(icsfToken, (byte)0);
			icsfToken = null;
		}else if(null != ckdsLabel){
			java.util.Arrays.fill(ckdsLabel, (byte)0);
			ckdsLabel = null;
		}//end if
		if(pairedExportedICSFToken != null){
			java.util.Arrays.fill(pairedExportedICSFToken, (byte)0);
			pairedExportedICSFToken = null;
		}//end if
        if (debug != null)
        {
            debug.exit(Debug.TYPE_PUBLIC,className,lookupStrings[0]);
        }
    }

	private static final String[] lookupStrings;
	static{
		// Decode the obfuscated string table, then the debug name and the class name
		String[] encoded = {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", ""
		};
		lookupStrings = new String[encoded.length];
		for(int i = 0; i < encoded.length; i++){
			lookupStrings[i] = decode(encoded[i]);
		}//end for
		debug = Debug.getInstance(decode(""));
		className = decode("");
	}//end static init block

	/**
	 * XORs each character with a five-value repeating mask and interns the result.
	 */
	private static String decode(String s){
		char[] chars = s.toCharArray();
		int i = 0;
		while(i < chars.length){
			int mask;
			switch(i % 5){
				case 0:
					mask = 97;
					break;
				case 1:
					mask = 14;
					break;
				case 2:
					mask = 72;
					break;
				case 3:
					mask = 87;
					break;
				default:
					mask = 47;
					break;
			}//end switch
			chars[i] = (char)(chars[i] ^ mask);
			i++;
		}
		return new String(chars).intern();
	}//end decode


}//end DESedeKey
