/*
 * Wraps a block cipher in cipher feedback mode so that data is processed in segments of
 * feedbackSize bytes instead of whole blocks. attachCipher must run first: it takes the block size
 * from the wrapped cipher, sizes the two working buffers and caps the segment size at one block.
 * An init call then keys the wrapped cipher and loads an IV, either random or from the parameters,
 * into the chain buffer. encrypt and decrypt both run the wrapped cipher only in its encrypt
 * direction over the chain buffer, XOR that output with the data, and shift the ciphertext back
 * into the chain buffer. The chaining state therefore carries across calls until reset or a new
 * init restores the IV.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;

class FeedbackModeCipher extends SymmetricCipher implements FeedbackCipher {
   /**
    * The wrapped block cipher, set only by attachCipher. It is driven in its encrypt direction for
    * decryption too.
    */
   private SymmetricCipher underlyingCipher;
   /**
    * IV as last set by an init call. reset copies it back into chainBuffer, and getIV hands out
    * this same array.
    */
   private byte[] iv = null;
   /**
    * Receives one block of the wrapped cipher's output per segment. Its leading bytes are XORed
    * with the data.
    */
   private byte[] feedbackRegister;
   /**
    * Shift register fed to the wrapped cipher. It starts as a copy of the IV and takes in each
    * ciphertext segment, so it carries state from one encrypt or decrypt call to the next.
    */
   private byte[] chainBuffer = null;
   /**
    * Stays -1 until attachCipher copies the wrapped cipher's block size.
    */
   private int blockSize = -1;
   /**
    * Segment length in bytes, not bits. The default is 8, and attachCipher lowers it to the block
    * size when it is larger.
    */
   private int feedbackSize = 8;
   private static Debug debug;
   private static String debugClassName;
   private static final String[] stringTable;

   private static final String transformName;

   static {
      transformName = decode("");
      // The methods below index entries 0 to 44 for debug labels, exception messages, the
      // SecureRandom algorithm name and the feedback name.
      stringTable = new String[] {
         decode(""), decode(""), decode(""), decode(""), decode(""),
         decode(""), decode(""), decode(""), decode(""), decode(""),
         decode(""), decode(""), decode(""), decode(""), decode(""),
         decode(""), decode(""), decode(""), decode(""), decode(""),
         decode(""), decode(""), decode(""), decode(""), decode(""),
         decode(""), decode(""), decode(""), decode(""), decode(""),
         decode(""), decode(""), decode(""), decode(""), decode(""),
         decode(""), decode(""), decode(""), decode(""), decode(""),
         decode(""), decode(""), decode(""), decode(""), decode("")
      };
      debug = Debug.getInstance(decode(""));
      debugClassName = decode("");
   }

   // Reverses the XOR scrambling applied to the class's string constants.
   private static String decode(String scrambled) {
      // Each char is XORed with a mask chosen by its position modulo 5, so index 0 and index 5
      // both use 17. XOR with the same mask twice restores a char, so the mapping is its own
      // inverse. The result is interned, so equal constants share one instance.
      char[] chars = scrambled.toCharArray();
      int index = 0;
      while (index < chars.length) {
         int mask;
         switch (index % 5) {
         case 0:
            mask = 17;
            break;
         case 1:
            mask = 56;
            break;
         case 2:
            mask = 25;
            break;
         case 3:
            mask = 30;
            break;
         default:
            mask = 22;
         }

         chars[index] = (char)(chars[index] ^ mask);
         ++index;
      }

      return (new String(chars)).intern();
   }

   FeedbackModeCipher() {
      if (debug != null) {
         debug.entry(Debug.TYPE_PUBLIC, debugClassName, stringTable[14]);
         debug.exit(Debug.TYPE_PUBLIC, debugClassName, stringTable[13]);
      }

   }

   /**
    * The size is in bytes and must be positive, because encrypt and decrypt divide by it. It is
    * not checked here; attachCipher only caps it at the block size.
    */
   FeedbackModeCipher(int feedbackSize) {
      if (debug != null) {
         debug.entry(Debug.TYPE_PUBLIC, debugClassName, stringTable[4], new Integer(feedbackSize));
      }

      this.feedbackSize = feedbackSize;
      if (debug != null) {
         debug.exit(Debug.TYPE_PUBLIC, debugClassName, stringTable[5]);
      }

   }

   @Override
   public String getFeedback() {
      if (debug != null) {
         debug.entry(Debug.TYPE_PUBLIC, debugClassName, stringTable[17]);
         debug.exit(Debug.TYPE_PUBLIC, debugClassName, stringTable[19], stringTable[20]);
      }

      // Returns a fixed table entry whatever feedbackSize is.
      return stringTable[18];
   }

   @Override
   public byte[] getIV() {
      if (debug != null) {
         debug.entry(Debug.TYPE_PUBLIC, debugClassName, stringTable[22]);
         debug.exit(Debug.TYPE_PUBLIC, debugClassName, stringTable[21], this.iv);
      }

      // Returns the field itself, not a copy. It is null before any init call.
      return this.iv;
   }

   /**
    * Must be called before init, encrypt, decrypt or reset, since those use the buffers and block
    * size set here.
    */
   void attachCipher(SymmetricCipher cipher) throws NoSuchAlgorithmException {
      if (debug != null) {
         debug.entry(Debug.TYPE_PUBLIC, debugClassName, stringTable[11], cipher);
      }

      // The assignment inside the test stores the block size even when it is zero or negative,
      // before the exception is thrown.
      if(cipher == null || (this.blockSize = cipher.getBlockSize()) <= 0) {
         if (debug != null) {
            debug.text(Debug.TYPE_PUBLIC, debugClassName, stringTable[10], stringTable[8]);
         }

         throw new NoSuchAlgorithmException(stringTable[9]);
      } else {
         this.underlyingCipher = cipher;
         this.feedbackRegister = new byte[this.blockSize];
         this.chainBuffer = new byte[this.blockSize];
         // For example, a requested segment of 16 bytes on an 8-byte block becomes 8, which is
         // full-block feedback.
         if (this.feedbackSize > this.blockSize) {
            this.feedbackSize = this.blockSize;
         }

         if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, stringTable[12]);
         }

      }
   }

   @Override
   int getBlockSize() {
      if (debug != null) {
         debug.entry(Debug.TYPE_PUBLIC, debugClassName, stringTable[23]);
         debug.exit(Debug.TYPE_PUBLIC, debugClassName, stringTable[24], new Integer(this.blockSize));
      }

      return this.blockSize;
   }

   /**
    * Converts the byte count to bits, so 1 byte gives 8 and 8 bytes give 64.
    */
   int getFeedbackBits() {
      if (debug != null) {
         debug.entry(Debug.TYPE_PUBLIC, debugClassName, stringTable[16]);
         debug.exit(Debug.TYPE_PUBLIC, debugClassName, stringTable[15], new Integer(8 * this.feedbackSize));
      }

      return this.feedbackSize * 8;
   }

   @Override
   void init(Key key) throws InvalidKeyException {
      if (debug != null) {
         debug.entry(Debug.TYPE_PUBLIC, debugClassName, stringTable[3], key);
      }

      // The wrapped cipher is keyed first, so a rejected key throws before any IV is generated.
      this.underlyingCipher.init(key);

      SecureRandom random;
      try {
         // Falls back to the default SecureRandom when the named algorithm is not available.
         random = SecureRandom.getInstance(stringTable[0]);
      } catch (NoSuchAlgorithmException e) {
         if (debug != null) {
            debug.exception(Debug.TYPE_PUBLIC, debugClassName, stringTable[1], e);
         }

         random = new SecureRandom();
      }

      // Each call makes a fresh one-block random IV, and copying it into chainBuffer discards any
      // earlier chaining state.
      this.iv = new byte[this.blockSize];
      random.nextBytes(this.iv);
      System.arraycopy(this.iv, 0, this.chainBuffer, 0, this.blockSize);
      if (debug != null) {
         debug.exit(Debug.TYPE_PUBLIC, debugClassName, stringTable[2]);
      }

   }

   @Override
   void init(Key key, AlgorithmParameterSpec spec) throws InvalidKeyException, InvalidAlgorithmParameterException {
      if (debug != null) {
         debug.entry(Debug.TYPE_PUBLIC, debugClassName, stringTable[29], key, spec);
      }

      // For an IvParameterSpec the IV length must equal the block size. The wrapped cipher
      // receives only the key, not the spec.
      if(spec != null && spec instanceof IvParameterSpec) {
         IvParameterSpec ivSpec = (IvParameterSpec)spec;
         this.iv = ivSpec.getIV();
         if(this.iv == null || this.iv.length != this.blockSize) {
            if (debug != null) {
               debug.text(Debug.TYPE_PUBLIC, debugClassName, stringTable[40], stringTable[32]);
            }

            throw new InvalidAlgorithmParameterException(stringTable[41]);
         }

         System.arraycopy(this.iv, 0, this.chainBuffer, 0, this.blockSize);
         this.underlyingCipher.init(key);
      } else {
         // RC5 specs take the outer else branch and RC2 specs the inner path. Any other spec,
         // including null, is rejected. Both RC2 and RC5 require an 8-byte IV and, unlike the
         // IvParameterSpec branch, pass the spec on to the wrapped cipher.
         if(spec == null || !(spec instanceof RC5ParameterSpec)) {
            if(spec == null || !(spec instanceof RC2ParameterSpec)) {
               if (debug != null) {
                  debug.text(Debug.TYPE_PUBLIC, debugClassName, stringTable[39], stringTable[35]);
               }

               throw new InvalidAlgorithmParameterException(stringTable[31]);
            }

            this.iv = ((RC2ParameterSpec)spec).getIV();
            if (this.iv == null || this.iv.length != 8) {
               if (debug != null) {
                  debug.text(Debug.TYPE_PUBLIC, debugClassName, stringTable[38], stringTable[30]);
               }

               throw new InvalidAlgorithmParameterException(stringTable[37]);
            }

            System.arraycopy(this.iv, 0, this.chainBuffer, 0, this.blockSize);
            this.underlyingCipher.init(key, spec);
         } else {
            this.iv = ((RC5ParameterSpec)spec).getIV();
            if (this.iv == null || this.iv.length != 8) {
               if (debug != null) {
                  debug.text(Debug.TYPE_PUBLIC, debugClassName, stringTable[34], stringTable[42]);
               }

               throw new InvalidAlgorithmParameterException(stringTable[36]);
            }

            System.arraycopy(this.iv, 0, this.chainBuffer, 0, this.blockSize);
            this.underlyingCipher.init(key, spec);
         }
      }

      if (debug != null) {
         debug.exit(Debug.TYPE_PUBLIC, debugClassName, stringTable[33]);
      }

   }

   @Override
   public void reset() {
      if (debug != null) {
         debug.entry(Debug.TYPE_PUBLIC, debugClassName, stringTable[44]);
      }

      // Restores the chain buffer so the next encrypt or decrypt starts again from the same IV.
      // The key is left unchanged.
      System.arraycopy(this.iv, 0, this.chainBuffer, 0, this.blockSize);
      if (debug != null) {
         debug.exit(Debug.TYPE_PUBLIC, debugClassName, stringTable[43]);
      }

   }

   @Override
   void encrypt(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws IllegalBlockSizeException {
      int shift;
      int remainder;
      if (debug != null) {
         Object[] args = new Object[]{input, new Integer(inputOffset), new Integer(inputLen), output, new Integer(outputOffset)};
         debug.entry(Debug.TYPE_PUBLIC, debugClassName, stringTable[7], args);
      }

      // shift is the number of old register bytes kept per segment. With an 8-byte block and a
      // 1-byte segment, shift is 7 and 20 input bytes give 20 segments. With an 8-byte segment,
      // shift is 0 and 20 bytes give 2 segments and a remainder of 4.
      shift = this.blockSize - this.feedbackSize;
      int segments = inputLen / this.feedbackSize;
      remainder = inputLen % this.feedbackSize;
      int index;
      if(shift == 0) {
         // This loop body runs once and the break ends it. It only groups the full-block path.
         while (true) {
            while(segments > 0) {
               // With no shift, the whole ciphertext block becomes the next register content
               // directly.
               this.underlyingCipher.encrypt(this.chainBuffer, 0, this.blockSize, this.feedbackRegister, 0);

               for(index = 0; index < this.blockSize; ++index) {
                  this.chainBuffer[index] = output[index + outputOffset] = (byte)(this.feedbackRegister[index] ^ input[index + inputOffset]);
               }

               inputOffset += this.feedbackSize;
               outputOffset += this.feedbackSize;
               --segments;
            }

            // For a trailing partial segment, only the first remainder bytes of chainBuffer are
            // replaced by ciphertext; the rest keep their earlier bytes.
            if (remainder > 0) {
               this.underlyingCipher.encrypt(this.chainBuffer, 0, this.blockSize, this.feedbackRegister, 0);

               for(index = 0; index < remainder; ++index) {
                  this.chainBuffer[index] = output[index + outputOffset] = (byte)(this.feedbackRegister[index] ^ input[index + inputOffset]);
               }
            }
            break;
         }
      } else {
         while(segments > 0) {
            this.underlyingCipher.encrypt(this.chainBuffer, 0, this.blockSize, this.feedbackRegister, 0);
            // Drops the leading feedbackSize bytes and moves the remaining shift bytes to the
            // front, which frees the tail for the new ciphertext.
            System.arraycopy(this.chainBuffer, this.feedbackSize, this.chainBuffer, 0, shift);

            for(index = 0; index < this.feedbackSize; ++index) {
               // Each ciphertext byte is also written into the tail of the register so it feeds
               // the next segment.
               output[index + outputOffset] = (byte)(this.feedbackRegister[index] ^ input[index + inputOffset]);
               this.chainBuffer[index + shift] = output[index + outputOffset];
            }

            inputOffset += this.feedbackSize;
            outputOffset += this.feedbackSize;
            --segments;
         }

         // The register is shifted by a full feedbackSize, but only remainder bytes of the tail
         // are written; the rest of the tail keeps its old bytes.
         if(remainder != 0) {
            this.underlyingCipher.encrypt(this.chainBuffer, 0, this.blockSize, this.feedbackRegister, 0);
            System.arraycopy(this.chainBuffer, this.feedbackSize, this.chainBuffer, 0, shift);

            for(index = 0; index < remainder; ++index) {
               output[index + outputOffset] = (byte)(this.feedbackRegister[index] ^ input[index + inputOffset]);
               this.chainBuffer[index + shift] = output[index + outputOffset];
            }
         }
      }

      if (debug != null) {
         debug.exit(Debug.TYPE_PUBLIC, debugClassName, stringTable[6]);
      }

   }

   @Override
   void decrypt(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws IllegalBlockSizeException {
      int remainder;
      if (debug != null) {
         Object[] args = new Object[]{input, new Integer(inputOffset), new Integer(inputLen), output, new Integer(outputOffset)};
         debug.entry(Debug.TYPE_PUBLIC, debugClassName, stringTable[25], args);
      }

      int shift = this.blockSize - this.feedbackSize;
      int segments = inputLen / this.feedbackSize;
      remainder = inputLen % this.feedbackSize;
      int index;
      if(shift == 0) {
         while (true) {
            while(segments > 0) {
               this.underlyingCipher.encrypt(this.chainBuffer, 0, this.blockSize, this.feedbackRegister, 0);

               for(index = 0; index < this.blockSize; ++index) {
                  // The ciphertext byte is saved into chainBuffer before the output byte is
                  // written. This keeps the result correct when output overwrites input at the
                  // same offset.
                  this.chainBuffer[index] = input[index + inputOffset];
                  output[index + outputOffset] = (byte)(input[index + inputOffset] ^ this.feedbackRegister[index]);
               }

               outputOffset += this.feedbackSize;
               inputOffset += this.feedbackSize;
               --segments;
            }

            if (remainder > 0) {
               this.underlyingCipher.encrypt(this.chainBuffer, 0, this.blockSize, this.feedbackRegister, 0);

               for(index = 0; index < remainder; ++index) {
                  this.chainBuffer[index] = input[index + inputOffset];
                  output[index + outputOffset] = (byte)(input[index + inputOffset] ^ this.feedbackRegister[index]);
               }
            }
            break;
         }
      } else {
         while(segments > 0) {
            // Same shift-register step as in encrypt, with the register fed from input rather than
            // output.
            this.underlyingCipher.encrypt(this.chainBuffer, 0, this.blockSize, this.feedbackRegister, 0);
            System.arraycopy(this.chainBuffer, this.feedbackSize, this.chainBuffer, 0, shift);

            for(index = 0; index < this.feedbackSize; ++index) {
               this.chainBuffer[index + shift] = input[index + inputOffset];
               output[index + outputOffset] = (byte)(input[index + inputOffset] ^ this.feedbackRegister[index]);
            }

            outputOffset += this.feedbackSize;
            inputOffset += this.feedbackSize;
            --segments;
         }

         if(remainder != 0) {
            this.underlyingCipher.encrypt(this.chainBuffer, 0, this.blockSize, this.feedbackRegister, 0);
            System.arraycopy(this.chainBuffer, this.feedbackSize, this.chainBuffer, 0, shift);

            for(index = 0; index < remainder; ++index) {
               this.chainBuffer[index + shift] = input[index + inputOffset];
               output[index + outputOffset] = (byte)(input[index + inputOffset] ^ this.feedbackRegister[index]);
            }
         }
      }

      if (debug != null) {
         // Logs the output array's default toString, which shows its identity rather than its
         // contents.
         debug.text(Debug.TYPE_PUBLIC, debugClassName, stringTable[28], stringTable[27] + output.toString());
         debug.exit(Debug.TYPE_PUBLIC, debugClassName, stringTable[26]);
      }

   }
}
