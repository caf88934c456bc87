package lorlara.tresos.lib2.cryptocontainer;

import lorlara.tresos.lib2.generated.operationstatus.CryptoOperationStatus;
import lorlara.tresos.lib2.util.Files;
import lorlara.tresos.lib2.util.InvalidOperationException;
import lorlara.tresos.lib2.util.OperationStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.PublicKey;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.crypto.SecretKey;

/**
 * Returned by @link CryptoContainer from iteration or call of getCryptoFile().
 * Provides access to the decrypted file
 * information about file
 */
public class CryptoFile implements ICryptoConstants {
	private CryptoContainer		m_container;				// container the file is in
	private String				m_file;						// file in .jar referenced by the CryptoFile
	private String				m_outputRelativePath = null;// relative output path, default is m_file
	private boolean				m_isDir;					// property of m_file
	private boolean				m_isEncrypted = false;		// property of m_file
	private String				m_decryptionKeyProviderID = null;	// property of m_file
	private String				m_decryptionKeyID = null;			// property of m_file
	private String				m_decryptionAlgorithmID = null;	// property of m_file
	private byte[]				m_decryptionIV = null;				// property of m_file
	private boolean				m_isSigned = false;					// property of m_file
	private String				m_signatureKeyProviderID = null;	// property of m_file
	private String				m_signatureKeyID = null;			// property of m_file
	private String				m_signatureAlgorithmID = null;		// property of m_file
	private String				m_signature = null;					// property of m_file

	/**
	 * Gather file properties from the container's manifest.
	 * @param container
	 *			container the file is part of
	 * @param file
	 *			file in .jar, relative to base-dir
	 * @throws InvalidOperationException
	 *			unable to access
	 */
	public CryptoFile(CryptoContainer container, String file)
		throws InvalidOperationException {
		if (container == null)
			throw new InvalidOperationException(CryptoOperationStatus.PATH_NOT_FOUND(file));
		m_container = container;
		Manifest manifest = m_container.getManifest();
		m_file = file;
		final String filePath = container.getBasePath() + "/" + file;
		Attributes attributes = manifest.getAttributes(m_file);
		{
			boolean foundEntry = false;
			for (String key : manifest.getEntries().keySet()) {
				// the container strips leading slashes from the names, so keys are compared without them
				if (key.replaceFirst("^/*", "").equals(m_file)) {
					attributes = manifest.getAttributes(key);
					m_isDir = false;
					foundEntry = true;
					break;
				}
				else if (key.replaceFirst("^/*", "").startsWith(m_file + "/")) {
					m_isDir = true;
					foundEntry = true;
					break;
				}
			}
			if (!foundEntry)
				throw new InvalidOperationException(CryptoOperationStatus.PATH_NOT_FOUND(filePath));
		}
		if (attributes == null)
			return;

		// examine encryption attributes
		{
			m_isEncrypted = attributes.containsKey(new Attributes.Name(DEC_KEY_ID));
			if (m_isEncrypted) {
				m_decryptionKeyProviderID = attributes.getValue(DEC_KEY_PROVIDER_ID);
				if (m_decryptionKeyProviderID == null)
					throw new InvalidOperationException(CryptoOperationStatus.NO_DECRYPTION_KEY_PROVIDER(DEC_KEY_PROVIDER_ID, filePath));
				m_decryptionKeyID = attributes.getValue(DEC_KEY_ID);
				if (m_decryptionKeyID == null)
					throw new InvalidOperationException(CryptoOperationStatus.NO_DECRYPTION_KEY_ID(filePath));
				m_decryptionAlgorithmID = attributes.getValue(DEC_ALGORITHM_ID);
				if (m_decryptionAlgorithmID == null)
					throw new InvalidOperationException(CryptoOperationStatus.NO_DECRYPTION_ALGORITHM_ID(filePath));
				String value = attributes.getValue(DEC_IV);
				if (value == null)
					throw new InvalidOperationException(CryptoOperationStatus.NO_DECRYPTION_ALGORITHM_VECTOR_IV(filePath));
				ByteArrayOutputStream ivStream = new ByteArrayOutputStream();
				String[] ivByteEncodings = value.split(":");
				if (ivByteEncodings.length != ENC_MAX_BLOCK_SIZE)
					throw new InvalidOperationException(CryptoOperationStatus.INVALID_ALGORITHM_VECTOR_IV(filePath));
				for (String ivByteString : ivByteEncodings)
					ivStream.write(Byte.parseByte(ivByteString));
				m_decryptionIV = ivStream.toByteArray();
			}
		}

		// examine signature attributes
		{
			m_isSigned = attributes.containsKey(new Attributes.Name(SIGNATURE));
			if (m_isSigned) {
				m_signatureKeyProviderID = attributes.getValue(SIG_KEY_PROVIDER_ID);
				if (m_signatureKeyProviderID == null)
					throw new InvalidOperationException(CryptoOperationStatus.NO_SIGNATURE_KEY_PROVIDER(SIG_KEY_PROVIDER_ID, filePath));
				m_signatureKeyID = attributes.getValue(SIG_KEY_ID);
				if (m_signatureKeyID == null)
					throw new InvalidOperationException(CryptoOperationStatus.NO_SIGNATURE_KEY_ID(filePath));
				m_signatureAlgorithmID = attributes.getValue(SIG_ALGORITHM_ID);
				if (m_signatureAlgorithmID == null)
					throw new InvalidOperationException(CryptoOperationStatus.NO_SIGNATURE_ALGORITHM_ID(filePath));
				m_signature = attributes.getValue(SIGNATURE);
				if (m_signature == null)
					throw new InvalidOperationException(CryptoOperationStatus.NO_SIGNATURE_ALGORITHM(filePath));
			}
		}
	}

	/**
	 * @return
	 *			the container the file is in
	 */
	public CryptoContainer getContainer() {
		return m_container;
	}

	/**
	 * @return <code>String</code>
	 *			description of the file within its container
	 */
	public String getFileDescription() {
		return m_container.getFileDescription(m_file);
	}

	/**
	 * isDir
	 * @return <code>boolean</code>
	 *			true if file is directory
	 */
	public boolean isDir() {
		return m_isDir;
	}

	/**
	 * opens inputstream to file. decrypts if the file is encrypted.
	 * @return
	 *			decrypted inputstream to file
	 * @throws InvalidOperationException
	 *			unable to access
	 */
	public InputStream openInputStream()
		throws InvalidOperationException {
		// the container may enforce encryption
		if (m_container.isEncryptionEnforced()) {
			if (!isEncrypted())
				throw new InvalidOperationException(CryptoOperationStatus.FILE_NEEDS_ENCRYPTION(toString()));
		}
		OperationStatus status = OperationStatus.getOkStatus();
		boolean signatureValid = isSignatureValid(status);
		if (!signatureValid || !status.isOk())
			throw new InvalidOperationException(status);
		InputStream stream = m_container.openFile(m_file);
		if (!isEncrypted())
			return stream;

		try {
			String keyID = m_decryptionKeyID;
			IKeyProvider keyProvider = KeyProviderRegistry.getKeyProvider(m_decryptionKeyProviderID);
			if (keyProvider == null)
				throw new InvalidOperationException(CryptoOperationStatus.NO_DECRYPTION_KEY_PROVIDER(m_decryptionKeyProviderID, toString()));
			SecretKey key = keyProvider.getDecryptionKey(keyID, CryptoUtils.stripAlgorithm(toString(), m_decryptionAlgorithmID), status);
			if (!status.isOk())
				throw new InvalidOperationException(status);
			if (key == null)
				throw new InvalidOperationException(CryptoOperationStatus.NO_DECRYPTION_KEY(toString()));

			return CryptoEngine.decrypt(key, toString(), stream, m_decryptionAlgorithmID, m_decryptionIV);
		} finally {
			Files.close(stream);
		}
	}

	/**
	 * Checks the signature of the file, if required by the container.
	 * @param status
	 *			status of call
	 * @return <code>boolean</code>
	 *			true if signature is valid
	 */
	public boolean isSignatureValid(OperationStatus status) {
		if (!isSigned()) {
			if (m_container.isSignatureEnforced()) {
				status.addStatus(CryptoOperationStatus.FILE_NEEDS_SIGNATURE(toString()));
				return false;
			}
			return true;
		}
		if (m_container.isIgnoreSignature())
			return true;
		InputStream stream = null;
		try {
			try {
				stream = m_container.openFile(m_file);
			} catch (InvalidOperationException e) {
				status.addStatus(CryptoOperationStatus.PATH_NOT_FOUND(toString()));
				return false;
			}
			IKeyProvider keyProvider = KeyProviderRegistry.getKeyProvider(m_signatureKeyProviderID);
			if (keyProvider == null) {
				status.addStatus(CryptoOperationStatus.NO_SIGNATURE_KEY_PROVIDER(m_signatureKeyProviderID, toString()));
				return false;
			}
			PublicKey key = keyProvider.getSignaturePublicKey(m_signatureKeyID, CryptoUtils.stripAlgorithm(toString(), m_signatureAlgorithmID), status);
			if (null != key && status.isOk()) {
				boolean signatureValid = CryptoEngine.isSignatureValid(key, stream, m_signature, m_signatureAlgorithmID);
				if (!signatureValid)
					status.addStatus(CryptoOperationStatus.SIGNATURE_INVALID(toString()));
				return signatureValid;
			}
			return false;
		} finally {
			Files.close(stream);
		}
	}

	/**
	 * @return
	 *			the relative path of the file in the container
	 */
	public String getRelativePath() {
		return m_file;
	}

	/**
	 * @return
	 *			the relative output path, defaults to the relative path
	 */
	public String getOutputRelativePath() {
		return m_outputRelativePath != null ? m_outputRelativePath : getRelativePath();
	}

	/**
	 * @param output
	 *			the relative output path
	 */
	public void setOutputRelativePath(String output) {
		m_outputRelativePath = output;
	}

	/**
	 * @return
	 *			the name of the file
	 */
	public String getFileName() {
		return new File(m_file).getName();
	}

	/**
	 * @return <code>boolean</code>
	 *			true if file is encrypted
	 */
	public boolean isEncrypted() {
		return m_isEncrypted;
	}

	/**
	 * @return <code>boolean</code>
	 *			true if signed
	 */
	public boolean isSigned() {
		return m_isSigned;
	}

	@Override
	public String toString() {
		String ret = getFileDescription();
		if (m_isEncrypted && m_isSigned)
			ret += " (encrypted & signed)";
		else if (m_isEncrypted)
			ret += " (encrypted)";
		else if (m_isSigned)
			ret += " (signed)";
		return ret;
	}

}
