/*
 * Builds a small certificate set once with the JDK keytool: two self-signed CAs that share one
 * subject name, and a leaf signed by the first. The tests check that TrustedIssuerStore matches an
 * issuer by both name and signature, so a same-named CA whose key did not sign the leaf is passed
 * over. They also check that an unknown issuer gives null.
 */
package certs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.BeforeClass;
import org.junit.Test;

public class TrustedIssuerStoreTest {
    private static File dir;

    private static void keytool(String... args) throws Exception {
        // Five extra slots hold the keytool path plus the keystore and password options, which are
        // appended after the caller's arguments.
        String[] cmd = new String[args.length + 5];
        cmd[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        cmd[args.length + 1] = "-keystore";
        cmd[args.length + 2] = new File(dir, "ks.p12").getPath();
        cmd[args.length + 3] = "-storepass";
        cmd[args.length + 4] = "secret";
        // Output is merged and drained before waitFor so that a full pipe cannot block the
        // process; a non-zero exit fails the setup.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
    }

    private static void keyPair(String alias, String dname) throws Exception {
        // -ext bc:c marks each generated certificate as a CA through the basic-constraints
        // extension.
        keytool("-genkeypair", "-alias", alias, "-dname", dname, "-keyalg", "RSA", "-keysize", "2048", "-ext", "bc:c");
    }

    private static X509Certificate cert(String alias) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(dir, "ks.p12"))) {
            ks.load(in, "secret".toCharArray());
        }
        return (X509Certificate) ks.getCertificate(alias);
    }

    @BeforeClass
    public static void makeCertificates() throws Exception {
        dir = Files.createTempDirectory("certs").toFile();
        keyPair("ca", "CN=Test CA");
        // Same subject as "ca" but a different key pair, so only a signature check can tell the
        // two apart.
        keyPair("renewed", "CN=Test CA");
        keyPair("leaf", "CN=leaf");
        keytool("-certreq", "-alias", "leaf", "-file", "leaf.csr");
        keytool("-gencert", "-alias", "ca", "-infile", "leaf.csr", "-outfile", "leaf.cer");
        keytool("-importcert", "-noprompt", "-alias", "leaf", "-file", "leaf.cer");
    }

    @Test
    public void findsTheCaWhoseKeySignedAmongSameNamedCas() throws Exception {
        X509Certificate leaf = cert("leaf");
        X509Certificate ca = cert("ca");
        TrustedIssuerStore store = new TrustedIssuerStore(cert("renewed"), ca);
        assertEquals(ca, store.findByIssuerAndSignature(leaf));
        assertNull(new TrustedIssuerStore(cert("renewed")).findByIssuerAndSignature(leaf));
    }

    @Test
    public void unknownIssuerGivesNull() throws Exception {
        assertNull(new TrustedIssuerStore(cert("leaf")).findByIssuerAndSignature(cert("ca")));
    }
}
