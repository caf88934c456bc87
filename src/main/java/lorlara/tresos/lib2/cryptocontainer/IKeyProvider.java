/*
 * Looks up keys by key ID and stripped algorithm name; CryptoFile treats a null key or a status no
 * longer ok as failure.
 */
package lorlara.tresos.lib2.cryptocontainer;

import lorlara.tresos.lib2.util.OperationStatus;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKey;

public interface IKeyProvider {

	PublicKey getSignaturePublicKey(String keyID, String algorithmID, OperationStatus status);

	PrivateKey getSignaturePrivateKey(String keyID, String algorithmID, OperationStatus status);

	SecretKey getDecryptionKey(String keyID, String algorithmID, OperationStatus status);

}
