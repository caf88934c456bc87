package lorlara.tresos.lib2.cryptocontainer;

import lorlara.tresos.lib2.generated.operationstatus.CryptoOperationStatus;
import lorlara.tresos.lib2.util.InvalidOperationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Algorithm and Keystore selection is done outside.
 */
class CryptoEngine
	implements ICryptoConstants {

	protected CryptoEngine() {
		// static methods only
	}

	/**
	 * @param publicKey
	 *			the public key to use for verification
	 * @param toCheck 
	 *			the data to check
	 * @param signatureString
	 *			the signature as decimal number string
	 * @param algorithmID
	 *			the algorithm id to use
	 * @return
	 *			the evaluation of the signature
	 */
	public static boolean isSignatureValid(PublicKey publicKey, InputStream toCheck, String signatureString, String algorithmID) {
		Signature signatureAlgorithm;
		try {
			signatureAlgorithm = Signature.getInstance(algorithmID);
			signatureAlgorithm.initVerify(publicKey);
		} catch (InvalidKeyException ex) {
			return false;
		} catch (NoSuchAlgorithmException ex) {
			return false;
		}
		try {
			byte[] inputBuffer = new byte[BUFFER_LENGTH];
			int nrOfReadBytes;
			do {
				nrOfReadBytes = toCheck.read(inputBuffer);
				if (nrOfReadBytes >= 0)
					signatureAlgorithm.update(inputBuffer, 0, nrOfReadBytes);
			} while (nrOfReadBytes >= 0);
			BigInteger signatureNumber = new BigInteger(signatureString);
			byte[] signatureArray = signatureNumber.toByteArray();

			int expectedSignatureLength = CryptoUtils.getSignatureLength(CryptoUtils.stripAlgorithm("n/a", algorithmID));

			if (expectedSignatureLength > 0 && signatureArray.length < expectedSignatureLength) {
				byte[] tmp = new byte[expectedSignatureLength];
				if (signatureNumber.signum() < 0)
					Arrays.fill(tmp, (byte) 0xFF);
				System.arraycopy(signatureArray,						//	src
							0,											//	srcpos
							tmp,										//	dst
							expectedSignatureLength - (signatureArray.length),	//	dstpos
							signatureArray.length						//	length
				);
				signatureArray = tmp;
			}
			return signatureAlgorithm.verify(signatureArray);

		} catch (SignatureException | IOException | NumberFormatException ex) {
			return false;
		}
	}

	/**
	 * @param privateKey
	 *			the key to use for signature creation
	 * @param streamDescr
	 *			description of inputstream for error messages
	 * @param toSign
	 *			the data to sign
	 * @param algorithmID
	 *			the algorithm ID to use
	 * @return String
	 *			the signature
	 * @throws InvalidOperationException
	 *			operation has failed
	 */
	public static String computeSignature(PrivateKey privateKey, String streamDescr, InputStream toSign, String algorithmID)
		throws InvalidOperationException {
		try {
			Signature signatureAlgorithm = Signature.getInstance(algorithmID);
			signatureAlgorithm.initSign(privateKey);
			byte[] inputBuffer = new byte[BUFFER_LENGTH];
			int nrOfReadBytes;
			do {
				nrOfReadBytes = toSign.read(inputBuffer);
				if (nrOfReadBytes >= 0)
					signatureAlgorithm.update(inputBuffer, 0, nrOfReadBytes);
			} while (nrOfReadBytes >= 0);
			byte[] signature = signatureAlgorithm.sign();
			BigInteger signatureNumber = new BigInteger(signature);
			return signatureNumber.toString();
		} catch (SignatureException e) {
			throw new IllegalStateException("not initialized", e);
		} catch (NoSuchAlgorithmException ex) {
			throw new InvalidOperationException(CryptoOperationStatus.NO_SUCH_ALGORITHM(algorithmID, streamDescr), ex);
		} catch (InvalidKeyException ex) {
			throw new InvalidOperationException(CryptoOperationStatus.ILLEGAL_SIGNATURE_KEY2(streamDescr), ex);
		} catch (IOException ex) {
			throw new InvalidOperationException(CryptoOperationStatus.ERROR_WHILE_READING_PATH(streamDescr, ex.getLocalizedMessage()), ex);
		}
	}

	/**
	 * @param secretKey
	 *			the key for decryption
	 * @param streamDescr
	 *			description for error messages
	 * @param toDecrypt
	 *			the data to decrypt
	 * @param algorithmID
	 *			the algorithm
	 * @param iv
	 *			algorithm vector for decryption
	 * @return InputStream
	 *			the decrypted data
	 * @throws InvalidOperationException
	 *			operation has failed
	 */
	public static InputStream decrypt(SecretKey secretKey, String streamDescr, InputStream toDecrypt, String algorithmID, byte[] iv)
		throws InvalidOperationException {
		return transform(secretKey, streamDescr, toDecrypt, algorithmID, iv, Cipher.DECRYPT_MODE);
	}

	/**
	 * @param secretKey
	 *			the key for encryption
	 * @param streamDescr
	 *			description of inputstream for error messages
	 * @param toEncrypt
	 *			the data to encrypt
	 * @param algorithmID
	 *			algorithm id
	 * @param iv
	 *			the algorithm vector 
	 * @return InputStream
	 *			the encrypted data
	 * @throws InvalidOperationException
	 *			encryption has failed
	 */
	public static InputStream encrypt(SecretKey secretKey, String streamDescr, InputStream toEncrypt, String algorithmID, byte[] iv)
		throws InvalidOperationException {
		return transform(secretKey, streamDescr, toEncrypt, algorithmID, iv, Cipher.ENCRYPT_MODE);
	}

	/**
	 * @param secretKey
	 *			the key for encryption or decryption
	 * @param streamDescr
	 *			description of inputstream for error messages
	 * @param toTransform
	 *			the data to transform
	 * @param algorithmID
	 *			algorithm id
	 * @param iv
	 *			the algorithm vector
	 * @param transformationMode
	 *			transformation mode passed to Cipher
	 * @return InputStream
	 *			the transformed data
	 * @throws InvalidOperationException
	 *			transformation has failed
	 */
	private static InputStream transform(SecretKey secretKey, String streamDescr, InputStream toTransform, String algorithmID, byte[] iv,
		int transformationMode)
		throws InvalidOperationException {
		byte[] secretKeyEncoded = secretKey.getEncoded();
		SecretKeySpec secretKeySpec = new SecretKeySpec(secretKeyEncoded, CryptoUtils.stripAlgorithm(streamDescr, algorithmID));
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		Cipher cipher;
		try {
			cipher = Cipher.getInstance(algorithmID);
		} catch (GeneralSecurityException ex) {
			throw new InvalidOperationException(CryptoOperationStatus.NO_SUCH_ALGORITHM(algorithmID, streamDescr), ex);
		}
		IvParameterSpec ivSpec = new IvParameterSpec(iv, 0, cipher.getBlockSize());
		try {
			cipher.init(transformationMode, secretKeySpec, ivSpec);
		} catch (InvalidAlgorithmParameterException e) {
			throw new RuntimeException("ivSpec incorrect", e);
		} catch (InvalidKeyException ex) {
			throw new InvalidOperationException(CryptoOperationStatus.ILLEGAL_DECRYPTION_KEY2(streamDescr), ex);
		}
		byte[] inputBuffer = new byte[BUFFER_LENGTH];
		try {
			int nrOfReadBytes;
			do {
				nrOfReadBytes = toTransform.read(inputBuffer);
				if (nrOfReadBytes >= 0)
					outputStream.write(cipher.update(inputBuffer, 0, nrOfReadBytes));
			} while (nrOfReadBytes >= 0);
			outputStream.write(cipher.doFinal());
			outputStream.flush();
		} catch (BadPaddingException ex) {
			throw new InvalidOperationException(CryptoOperationStatus.ERROR_WHILE_READING_PATH(streamDescr, ex.getLocalizedMessage()), ex);
		} catch (IllegalBlockSizeException e) {
			throw new InvalidOperationException(CryptoOperationStatus.ILLEGAL_DECRYPTION_ALGORITHM_ID(streamDescr), e);
		} catch (IOException ex) {
			throw new InvalidOperationException(CryptoOperationStatus.ERROR_WHILE_READING_PATH(streamDescr, ex.getLocalizedMessage()), ex);
		}

		byte[] buffer = new byte[outputStream.size()];
		System.arraycopy(outputStream.toByteArray(), 0, buffer, 0, buffer.length);

		ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer);
		return inputStream;
	}
}
