/*
 * Registers the services of the hdwrCCA provider. Five AES cipher transformations are added as
 * Service objects that build and configure their CipherSpi directly. The other engines are added
 * as class-name entries. Constructing any instance sets a static flag that checkInitialized reads,
 * so provider code can refuse to run before the provider exists. Each CipherService holds a
 * CipherFactory that creates the wrapper and sets its mode and padding; newInstance turns a
 * padding failure into NoSuchAlgorithmException.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Map;

import javax.crypto.CipherSpi;
import javax.crypto.NoSuchPaddingException;

/**
 * The provider <code>hdwrCCA</code> of the cryptographic coprocessor: AES ciphers, the DESede key
 * generator, the DSA key pair generator, the RSA and EC key factories, the X.509 certificate
 * factory and the PBM algorithm parameters.
 */
public final class IBMJCECCA extends Provider {

    static final long serialVersionUID = 1L;

    /**
     * Volatile, so a constructor that runs on one thread is seen by checkInitialized on another.
     * It is set once and never cleared.
     */
    private static volatile boolean initialized;

    public IBMJCECCA() {
        super("hdwrCCA", "1.0", "Provider of the cryptographic coprocessor: AES, DESede, DSA, RSA, EC, X.509, PBM");
        // The package prefix for the class names in the put entries below, such as the package
        // name followed by DESedeKeyGenerator.
        String pkg = getClass().getPackage().getName() + ".";
        putService(new CipherService(this, "AES/CBC/NoPadding", AESCBCNoPadding.class, null, () -> {
            AESCBCNoPadding spi = new AESCBCNoPadding();
            spi.engineSetMode("CBC");
            spi.engineSetPadding("NoPadding");
            return spi;
        }));
        putService(new CipherService(this, "AES/CBC/PKCS5Padding", AESCBCPKCS5Padding.class, null, () -> {
            AESCBCPKCS5Padding spi = new AESCBCPKCS5Padding();
            spi.engineSetMode("CBC");
            spi.engineSetPadding("PKCS5Padding");
            return spi;
        }));
        putService(new CipherService(this, "AES/ECB/NoPadding", AESECBNoPadding.class, null, () -> {
            AESECBNoPadding spi = new AESECBNoPadding();
            spi.engineSetMode("ECB");
            spi.engineSetPadding("NoPadding");
            return spi;
        }));
        // One factory serves both AES/ECB/PKCS5Padding and plain AES, so Cipher.getInstance("AES")
        // yields an ECB cipher with PKCS5Padding.
        CipherFactory ecbPkcs5 = () -> {
            AESECBPKCS5Padding spi = new AESECBPKCS5Padding();
            spi.engineSetMode("ECB");
            spi.engineSetPadding("PKCS5Padding");
            return spi;
        };
        putService(new CipherService(this, "AES/ECB/PKCS5Padding", AESECBPKCS5Padding.class, null, ecbPkcs5));
        // Cipher.getInstance may pick this service for a full transformation whose mode and
        // padding appear in these lists, and then sets that mode and padding on the instance it
        // returns.
        putService(new CipherService(this, "AES", AESECBPKCS5Padding.class,
                Map.of("SupportedModes", "ECB|CBC|PCBC|CFB|OFB", "SupportedPaddings", "NOPADDING|PKCS5PADDING"),
                ecbPkcs5));
        put("KeyGenerator.DESede", pkg + "DESedeKeyGenerator");
        put("KeyPairGenerator.DSA", pkg + "DSAKeyPairGenerator");
        put("KeyFactory.RSA", pkg + "RSAKeyFactory");
        put("KeyFactory.EC", pkg + "ECKeyFactory");
        put("CertificateFactory.X.509", pkg + "X509Factory");
        put("AlgorithmParameters.PBM", pkg + "PBMParameters");
        // Set last, after every service is in place.
        initialized = true;
    }

    /** Throws InvalidParameterException while no instance of this provider has been constructed. */
    static void checkInitialized() throws InvalidParameterException {
        if (!initialized) {
            throw new InvalidParameterException("The hdwrCCA provider has not been constructed");
        }
    }

    /** Creates an AES wrapper and hands it the mode and padding of its transformation. */
    private interface CipherFactory {
        CipherSpi create() throws NoSuchAlgorithmException, NoSuchPaddingException;
    }

    private static final class CipherService extends Service {

        private final CipherFactory factory;

        CipherService(Provider provider, String transformation, Class<?> implementation, Map<String, String> attributes,
                CipherFactory factory) {
            // The class name is only recorded here. newInstance is overridden, so instances come
            // from the factory rather than from reflection.
            super(provider, "Cipher", transformation, implementation.getName(), null, attributes);
            this.factory = factory;
        }

        @Override
        public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
            try {
                // Each call makes a new, separately configured instance; constructorParameter is
                // not used.
                return factory.create();
            } catch (NoSuchPaddingException e) {
                throw new NoSuchAlgorithmException(e.getMessage(), e);
            }
        }
    }
}
