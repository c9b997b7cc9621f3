/*
 * Checks class loading and static initialization of the provider package in isolation. Each test
 * builds a new URLClassLoader over the compiled classes and the BouncyCastle classes, so that
 * static state set while a class initializes starts anew instead of reusing what other tests in
 * the same JVM set up. One test forces initialization of every class file in the package. One
 * checks that trace output on System.err follows the hdwrCCA.debug system property. One shows that
 * a key generator refuses construction until the provider class has been instantiated in the same
 * loader.
 */
package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidParameterException;
import java.security.Provider;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.KeyGenerator;

import org.junit.jupiter.api.Test;

class ProviderTest {

    /**
     * Joined with simple class names for Class.forName and loadClass.
     */
    private static final String PACKAGE = "com.ibm.crypto.hdwrCCA.provider.";

    /** A class loader of its own over the built classes, so that every class initializes anew. */
    private static ClassLoader freshLoader() throws Exception {
        URL classes = IBMJCECCA.class.getProtectionDomain().getCodeSource().getLocation();
        URL bouncyCastle = org.bouncycastle.asn1.ASN1Primitive.class.getProtectionDomain().getCodeSource().getLocation();
        // The parent is the platform loader, not the application loader, so provider classes
        // cannot be found through the parent and are defined again by this loader.
        return new URLClassLoader(new URL[] { classes, bouncyCastle }, ClassLoader.getPlatformClassLoader());
    }

    @Test
    void everyClassOfThePackageLoads() throws Exception {
        // Path.of on the code-source URI needs the classes to sit in a directory; a jar location
        // would not resolve to this package folder.
        Path dir = Path.of(IBMJCECCA.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolve("com/ibm/crypto/hdwrCCA/provider");
        List<String> names;
        try (Stream<Path> files = Files.list(dir)) {
            // Drops the six characters of ".class", so "IBMJCECCA.class" becomes "IBMJCECCA";
            // nested classes keep their "$" names, which Class.forName accepts.
            names = files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".class"))
                    .map(n -> n.substring(0, n.length() - 6)).collect(Collectors.toList());
        }
        // Guards against an empty or wrong directory making the loop below pass without loading
        // anything.
        assertTrue(names.size() > 60, names.toString());
        ClassLoader loader = freshLoader();
        // The preemptive timeout runs the loop in another thread and fails if any static
        // initializer blocks for more than 20 seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            for (String name : names) {
                // Passing true forces static initialization, not just loading.
                Class.forName(PACKAGE + name, true, loader);
            }
        });
    }

    @Test
    void tracingPrintsOnlyWhenSwitchedOn() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream on = new ByteArrayOutputStream();
        ByteArrayOutputStream off = new ByteArrayOutputStream();
        try {
            // The property is set before the class is loaded in a fresh loader, so it is in place
            // when the class initializes.
            System.setProperty("hdwrCCA.debug", "true");
            System.setErr(new PrintStream(on, true));
            freshLoader().loadClass(PACKAGE + "DSAKeyPairGenerator").getConstructor().newInstance();
            // The second construction uses another fresh loader, so the class initializes again
            // with the property absent.
            System.clearProperty("hdwrCCA.debug");
            System.setErr(new PrintStream(off, true));
            freshLoader().loadClass(PACKAGE + "DSAKeyPairGenerator").getConstructor().newInstance();
        } finally {
            // Cleared again here so that a failure part way through does not leave tracing on for
            // later tests.
            System.clearProperty("hdwrCCA.debug");
            System.setErr(err);
        }
        // With tracing on, one constructor call gives exactly two lines, holding the words entry
        // and exit.
        assertEquals(2, on.toString().lines().count(), on.toString());
        assertTrue(on.toString().contains("entry") && on.toString().contains("exit"), on.toString());
        assertEquals("", off.toString());
    }

    @Test
    void keyGeneratorNeedsTheProviderConstructed() throws Exception {
        ClassLoader loader = freshLoader();
        // The constructor is invoked reflectively, so its exception arrives wrapped in
        // InvocationTargetException.
        InvocationTargetException refused = assertThrows(InvocationTargetException.class,
                () -> loader.loadClass(PACKAGE + "DESedeKeyGenerator").getConstructor().newInstance());
        assertInstanceOf(InvalidParameterException.class, refused.getCause());

        // Built through the same fresh loader, so the generator below belongs to the same class
        // set as this provider.
        Provider provider = (Provider) loader.loadClass(PACKAGE + "IBMJCECCA").getConstructor().newInstance();
        assertEquals("hdwrCCA", provider.getName());
        KeyGenerator generator = KeyGenerator.getInstance("DESede", provider);
        generator.init(168);
        // A 168-bit DESede key encodes as 24 bytes: three 8-byte DES keys, parity bits included.
        assertEquals(24, generator.generateKey().getEncoded().length);
    }
}
