/*
 * Checks KeyProviderRegistry: the Provider below is found under the id "hosttest", and an unknown
 * id gives null. A CryptoContainer built over a temporary directory whose manifest names that
 * provider must then fail with CODE_ILLEGAL_SIGNATURE_KEY. This must happen before any of the
 * provider's methods is called.
 */
package lorlara.tresos.lib2.cryptocontainer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.generated.operationstatus.CryptoOperationStatus;
import lorlara.tresos.lib2.util.InvalidOperationException;
import lorlara.tresos.lib2.util.OperationStatus;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The key provider contributed in fragment.xml is found by its id; a container whose manifest names
 * it is still refused while the manifest's signature does not check against the built-in key.
 */
class KeyProviderRegistryHostTest {

    /**
     * Counts calls to any Provider method; static because the registry, not the test, makes the
     * instance.
     */
    static int s_asked;

    /** The key provider of fragment.xml: has no keys. */
    public static class Provider implements IKeyProvider {

        @Override
        public PublicKey getSignaturePublicKey(String keyID, String algorithmID, OperationStatus status) {
            // Each method counts the call and gives no key.
            s_asked++;
            return null;
        }

        @Override
        public PrivateKey getSignaturePrivateKey(String keyID, String algorithmID, OperationStatus status) {
            s_asked++;
            return null;
        }

        @Override
        public SecretKey getDecryptionKey(String keyID, String algorithmID, OperationStatus status) {
            s_asked++;
            return null;
        }
    }

    @Test
    void findsTheContributedProviderBehindTheManifestSignature(@TempDir Path dir) throws Exception {
        // The instance comes from the registry, so only its class can be checked.
        assertTrue(KeyProviderRegistry.getKeyProvider("hosttest") instanceof Provider);
        assertNull(KeyProviderRegistry.getKeyProvider("unknown"));

        Files.createDirectories(dir.resolve("META-INF"));
        Files.writeString(dir.resolve("a.txt"), "data");
        // The manifest has one entry for a.txt that names provider "hosttest", key "k" and
        // algorithm SHA1withRSA, so a key lookup would go to Provider.
        Files.writeString(dir.resolve("META-INF/CRYPTOMANIFEST.MF"), "Manifest-Version: 1.0\n\nName: a.txt\n"
                + "SignatureKeyProviderID: hosttest\nSignatureKeyID: k\nSignatureAlgorithmID: SHA1withRSA\nSignature: 1\n");
        // The manifest's signature file holds bytes that must not verify against the built-in key.
        Files.writeString(dir.resolve("META-INF/CRYPTOMANIFESTSIG.MF"), "12345");
        InvalidOperationException refused = assertThrows(InvalidOperationException.class,
                () -> new CryptoContainer(dir.toFile(), true, false));
        assertEquals(CryptoOperationStatus.CODE_ILLEGAL_SIGNATURE_KEY, refused.getCode());
        // No call at all shows that the manifest signature is checked before the named provider is
        // asked for a key.
        assertEquals(0, s_asked);
    }
}
