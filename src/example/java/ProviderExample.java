/*
 * Registers the provider, then calls each of its services (AES ciphers, DESede key generator, DSA
 * key pair generator, RSA and EC key factories, X.509 certificate factory, PBM algorithm
 * parameters) and prints one line per result. Input that the provider does not make comes from the
 * JDK's SunRsaSign and SunEC providers and from Bouncy Castle's ASN.1 classes. The RSA pair made
 * for the key factory is reused by selfSigned, and the certificate factory then parses the DER
 * certificate that selfSigned builds.
 */
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Date;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

import com.ibm.crypto.hdwrCCA.provider.IBMJCECCA;

/**
 * Adds the provider and uses each of its services once, on input that it makes itself.
 */
public class ProviderExample {

    public static void main(String[] args) throws Exception {
        Provider provider = new IBMJCECCA();
        Security.addProvider(provider);
        HexFormat hex = HexFormat.of();
        // 32 ASCII bytes, exactly two AES blocks, so the NoPadding transformations accept it;
        // PKCS5Padding adds a whole 16-byte pad block, giving 48 bytes of ciphertext.
        byte[] data = "sixteen byte msg and some more..".getBytes("US-ASCII");
        SecretKeySpec aesKey = new SecretKeySpec(hex.parseHex("009e604a6e419cd6a010ed980eea3d8a"), "AES");
        // Sixteen bytes, the only IvParameterSpec length AESCipher accepts; the same IV goes to
        // both init calls so that decryption undoes the encryption.
        IvParameterSpec iv = new IvParameterSpec(new byte[16]);
        for (String transformation : new String[] { "AES/CBC/NoPadding", "AES/CBC/PKCS5Padding", "AES/ECB/NoPadding",
                "AES/ECB/PKCS5Padding" }) {
            Cipher cipher = Cipher.getInstance(transformation, provider);
            // ECB gets a null spec because AESCipher refuses any parameters in ECB, while CBC
            // needs the IV or its decrypting init fails.
            boolean ecb = transformation.contains("ECB");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, ecb ? null : iv);
            byte[] encrypted = cipher.doFinal(data);
            cipher.init(Cipher.DECRYPT_MODE, aesKey, ecb ? null : iv);
            System.out.println(transformation + ": " + hex.formatHex(encrypted) + ", round trip "
                    + Arrays.equals(data, cipher.doFinal(encrypted)));
        }

        KeyGenerator desede = KeyGenerator.getInstance("DESede", provider);
        desede.init(168);
        System.out.println("KeyGenerator DESede: key of " + desede.generateKey().getEncoded().length + " bytes");

        // The line shows p's bit length and the runtime class of the private key that the provider
        // returns.
        KeyPairGenerator dsa = KeyPairGenerator.getInstance("DSA", provider);
        dsa.initialize(1024);
        KeyPair dsaPair = dsa.generateKeyPair();
        System.out.println("KeyPairGenerator DSA: p of " + ((DSAPublicKey) dsaPair.getPublic()).getParams().getP().bitLength()
                + " bits, private key " + dsaPair.getPrivate().getClass().getSimpleName());

        // The RSA and EC pairs come from JDK providers, so the provider's key factories work on
        // keys they did not make; the RSA pair also signs the certificate in selfSigned.
        KeyPairGenerator rsaGenerator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        rsaGenerator.initialize(2048);
        KeyPair rsa = rsaGenerator.generateKeyPair();
        java.security.interfaces.RSAPublicKey rsaPublic = (java.security.interfaces.RSAPublicKey) rsa.getPublic();
        System.out.println("KeyFactory RSA: public key of " + KeyFactory.getInstance("RSA", provider)
                .generatePublic(new RSAPublicKeySpec(rsaPublic.getModulus(), rsaPublic.getPublicExponent())));

        KeyPairGenerator ecGenerator = KeyPairGenerator.getInstance("EC", "SunEC");
        ecGenerator.initialize(256);
        KeyPair ec = ecGenerator.generateKeyPair();
        KeyFactory ecFactory = KeyFactory.getInstance("EC", provider);
        // The EC private key enters the provider's factory as its PKCS#8 encoding and comes back
        // as an ECPrivateKeySpec, whose private value S is compared with the original key's.
        BigInteger s = ecFactory.getKeySpec(ecFactory.generatePrivate(new PKCS8EncodedKeySpec(ec.getPrivate().getEncoded())),
                ECPrivateKeySpec.class).getS();
        System.out.println("KeyFactory EC: device key imported, private value back unchanged "
                + s.equals(((java.security.interfaces.ECPrivateKey) ec.getPrivate()).getS()));

        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509", provider)
                .generateCertificate(new java.io.ByteArrayInputStream(selfSigned(rsa)));
        System.out.println("CertificateFactory X.509: subject " + certificate.getSubjectX500Principal());

        AlgorithmParameters pbm = AlgorithmParameters.getInstance("PBM", provider);
        // A DER SEQUENCE of four fields: an 8-byte octet string, an algorithm identifier given by
        // its OID alone, the integer 1000, and the HMAC-SHA1 identifier with NULL parameters.
        ASN1EncodableVector pbmParams = new ASN1EncodableVector();
        pbmParams.add(new DEROctetString(hex.parseHex("0102030405060708")));
        pbmParams.add(new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.14.3.2.26")));
        pbmParams.add(new ASN1Integer(1000));
        pbmParams.add(new AlgorithmIdentifier(PKCSObjectIdentifiers.id_hmacWithSHA1, DERNull.INSTANCE));
        // init(byte[]) reports a decoding or acceptance failure as IOException; catching it lets
        // the example print the reason and still end normally.
        try {
            pbm.init(new DERSequence(pbmParams).getEncoded("DER"));
            System.out.println("AlgorithmParameters PBM: " + pbm);
        } catch (java.io.IOException e) {
            System.out.println("AlgorithmParameters PBM: parameters read, then refused by the check of the"
                    + " algorithm names (" + e + ")");
        }
    }

    /** A self-signed certificate of the RSA key pair. */
    private static byte[] selfSigned(KeyPair pair) throws Exception {
        // One identifier fills both the signature field inside the TBS part and the outer
        // signature algorithm; X.509 requires the two to be equal.
        AlgorithmIdentifier sha256WithRsa = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption,
                DERNull.INSTANCE);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(1));
        tbs.setIssuer(new X500Name("CN=Provider Example"));
        tbs.setSubject(new X500Name("CN=Provider Example"));
        // Valid from now for 86,400,000 ms, that is 24 hours.
        tbs.setStartDate(new Time(new Date()));
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 86_400_000L)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
        tbs.setSignature(sha256WithRsa);
        TBSCertificate certificate = tbs.generateTBSCertificate();
        // The signature covers the DER encoding of the TBS part and is made with the pair's
        // private key by SunRsaSign, not by the provider under test.
        Signature signer = Signature.getInstance("SHA256withRSA", "SunRsaSign");
        signer.initSign(pair.getPrivate());
        signer.update(certificate.getEncoded("DER"));
        // A certificate is the SEQUENCE of TBS part, signature algorithm and signature as a BIT
        // STRING, in that order.
        ASN1EncodableVector parts = new ASN1EncodableVector();
        parts.add(certificate);
        parts.add(sha256WithRsa);
        parts.add(new DERBitString(signer.sign()));
        return new DERSequence(parts).getEncoded("DER");
    }
}
