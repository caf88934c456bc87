/*
 * Runs KeyFile's command line in a separate Java process to write key files, loads them back
 * through the KeyFile constructor and checks that the keys work with CryptoEngine. keyFile builds
 * the command from the running JVM's java binary and the class path entry holding KeyFile, then
 * returns the finished process so callers can check its exit value.
 */
package lorlara.tresos.lib2.cryptocontainer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Key files made by the command line (README: {@code java -cp ... KeyFile <targetfile> <algorithm>})
 * and read back into keys that sign, verify, encrypt and decrypt.
 */
class KeyFileTest {

    private static Process keyFile(String... args) throws Exception {
        String[] cmd = new String[4 + args.length];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = new File(KeyFile.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        cmd[3] = KeyFile.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        // Merging stderr into stdout and reading it to the end drains the child's output, so the
        // child cannot block on a full pipe before waitFor returns.
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        process.waitFor();
        return process;
    }

    private static KeyFile generated(Path dir, String algorithm) throws Exception {
        // The file name comes from the algorithm, e.g. "dsa.key", so each algorithm gets its own
        // file in the folder.
        File file = dir.resolve(algorithm.toLowerCase() + ".key").toFile();
        assertEquals(0, keyFile(file.getPath(), algorithm).exitValue());
        try (InputStream in = new FileInputStream(file)) {
            return new KeyFile(in, algorithm);
        }
    }

    private static InputStream data(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void generatesAndReadsBackWorkingKeys(@TempDir Path dir) throws Exception {
        for (String[] alg : new String[][] { { "DSA", "SHA1withDSA" }, { "RSA", "SHA1withRSA" } }) {
            KeyFile keys = generated(dir, alg[0]);
            assertTrue(keys.hasKeyPair(), alg[0]);
            String signature = CryptoEngine.computeSignature(keys.getPrivateKey(), "d", data("payload"), alg[1]);
            assertTrue(CryptoEngine.isSignatureValid(keys.getPublicKey(), data("payload"), signature, alg[1]), alg[0]);
            // The signature must fail for a payload that differs in one letter.
            assertFalse(CryptoEngine.isSignatureValid(keys.getPublicKey(), data("payloaD"), signature, alg[1]), alg[0]);
        }

        KeyFile aes = generated(dir, "AES");
        // The generated AES key holds 16 bytes, that is 128 bits.
        assertEquals(16, aes.getSecretKey().getEncoded().length);
        byte[] iv = new byte[32];
        String algorithm = "AES/CBC/PKCS5Padding";
        byte[] secret = CryptoEngine.encrypt(aes.getSecretKey(), "d", data("secret text"), algorithm, iv).readAllBytes();
        byte[] plain = CryptoEngine.decrypt(aes.getSecretKey(), "d", new ByteArrayInputStream(secret), algorithm, iv)
                .readAllBytes();
        // Decrypting with the same key, algorithm and iv must give back the original text byte for
        // byte.
        assertArrayEquals("secret text".getBytes(StandardCharsets.UTF_8), plain);

        assertEquals(255, keyFile().exitValue()); // usage
    }
}
