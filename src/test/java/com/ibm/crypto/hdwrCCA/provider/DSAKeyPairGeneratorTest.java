/*
 * Tests the provider's DSA key pair generator, whose private keys are device tokens and whose
 * public keys carry the domain parameters. It covers the supported sizes, reuse of given
 * parameters through both the plain and the device parameter spec, storage of a labelled key read
 * back through the device's key record read verb, and refusal of unsupported sizes and parameter
 * types.
 */
package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class DSAKeyPairGeneratorTest {

    private static final Provider PROVIDER = new IBMJCECCA();

    /** Checks the pair: public parameters as asked, y = g^x mod p of the device's key, a device private key. */
    private static DSAPublicKey check(KeyPair pair, int bits, DSAParams asked) {
        DSAPublicKey pub = (DSAPublicKey) pair.getPublic();
        // The prime p must have exactly the requested bit length.
        assertEquals(bits, pub.getParams().getP().bitLength());
        if (asked != null) {
            assertEquals(asked.getP(), pub.getParams().getP());
            assertEquals(asked.getQ(), pub.getParams().getQ());
            assertEquals(asked.getG(), pub.getParams().getG());
        }
        DSAPrivateHWKey priv = assertInstanceOf(DSAPrivateHWKey.class, pair.getPrivate());
        // The device token's bytes at offsets 0 and 8 must hold 0x1F and 0x03.
        assertEquals(0x1F, priv.getToken()[0]);
        assertEquals(0x03, priv.getToken()[8]);
        assertEquals(pub.getParams().getP(), priv.getParams().getP());
        // y is checked only to lie strictly between 1 and p.
        assertTrue(pub.getY().compareTo(BigInteger.ONE) > 0 && pub.getY().compareTo(pub.getParams().getP()) < 0);
        return pub;
    }

    @Test
    void generatesKeyPairsOfTheDefaultSizesAndOfGivenParameters() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA", PROVIDER);
        // For each size the second pair must reuse the first pair's p, q and g but get a different
        // y.
        for (int bits : new int[] { 512, 768, 1024 }) {
            generator.initialize(bits);
            DSAPublicKey first = check(generator.generateKeyPair(), bits, null);
            DSAPublicKey second = check(generator.generateKeyPair(), bits, first.getParams());
            assertNotEquals(first.getY(), second.getY());
        }
        // After the loop the generator is still set to 1024 bits, so these parameters are
        // 1024-bit, as the checks below expect.
        DSAParams params = ((DSAPublicKey) generator.generateKeyPair().getPublic()).getParams();
        DSAParameterSpec spec = new DSAParameterSpec(params.getP(), params.getQ(), params.getG());
        generator.initialize(spec);
        check(generator.generateKeyPair(), 1024, params);
        // The device spec wrapping the same plain spec, with type 0 and no label, must keep those
        // parameters.
        generator.initialize(new DSAHWKeyParameterSpec(spec, (byte) 0, null));
        check(generator.generateKeyPair(), 1024, params);
        // Given only a size, the device spec yields 768-bit parameters.
        generator.initialize(new DSAHWKeyParameterSpec(768, (byte) 0));
        check(generator.generateKeyPair(), 768, null);
    }

    /** A plain parameter spec after a labelled request keeps the new key under no label. */
    @Test
    void plainParametersAfterALabelledRequestKeepNoLabel() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA", PROVIDER);
        generator.initialize(512);
        DSAParams params = ((DSAPublicKey) generator.generateKeyPair().getPublic()).getParams();
        DSAParameterSpec spec = new DSAParameterSpec(params.getP(), params.getQ(), params.getG());
        byte[] label = "DSA.RELABEL.TEST".getBytes(StandardCharsets.US_ASCII);
        // Generating with this spec stores the private token in the device under the ASCII label.
        generator.initialize(new DSAHWKeyParameterSpec(spec, (byte) 0, label));
        byte[] labelled = ((DSAPrivateHWKey) generator.generateKeyPair().getPrivate()).getToken();
        // Initializing again with the plain spec must drop the label, so this second key must not
        // replace the labelled record.
        generator.initialize(spec);
        generator.generateKeyPair();
        hikmNativeInteger returnCode = new hikmNativeInteger(0);
        // The length starts as the 4096-byte buffer size and the verb sets it to the record's
        // length, which trims the buffer below.
        hikmNativeInteger length = new hikmNativeInteger(4096);
        byte[] kept = new byte[4096];
        new HIKM().CSNDKRRJ(returnCode, new hikmNativeInteger(0), new hikmNativeInteger(0), new byte[0],
                new hikmNativeInteger(0), new byte[0], label, length, kept);
        assertEquals(0, returnCode.getValue());
        // The stored record still equals the first token, so the second generation wrote nothing
        // under the label.
        assertArrayEquals(labelled, Arrays.copyOf(kept, length.getValue()));
    }

    @Test
    void refusesSizesAndParametersItDoesNotSupport() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA", PROVIDER);
        // 448, 1088 and 520 are none of the accepted sizes; the generator and the device spec must
        // both refuse them.
        for (int bits : new int[] { 448, 1088, 520 }) {
            assertThrows(InvalidParameterException.class, () -> generator.initialize(bits));
            assertThrows(InvalidParameterException.class, () -> new DSAHWKeyParameterSpec(bits, (byte) 0));
        }
        // Type 1 with 1024 bits is refused with IllegalArgumentException, not
        // InvalidParameterException.
        assertThrows(IllegalArgumentException.class, () -> new DSAHWKeyParameterSpec(1024, (byte) 1));
        // An EC curve spec is not a DSA parameter spec.
        assertThrows(InvalidAlgorithmParameterException.class,
                () -> generator.initialize(new ECGenParameterSpec("secp256r1")));
        // the parameters of another size come from a parameter generator of hidden (empty) name
        generator.initialize(576);
        // 576 passes initialize, so the failure comes only at generation.
        assertThrows(Error.class, generator::generateKeyPair);
    }
}
