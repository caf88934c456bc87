package lorlara.tresos.lib2.cryptocontainer;

/**
 * Utilities for encryption / signing.
 */
public class CryptoUtils
	implements ICryptoConstants {
	private CryptoUtils() {
		// private constructor
	}

	/**
	 * @param description
	 *			description for exceptions
	 * @param algorithm
	 *			algorithm like "SHA1withRSA"
	 * @return String
	 *			strips the algorithm to "RSA", "DSA" or "AES"
	 */
	public static String stripAlgorithm(String description, String algorithm) {
		if (algorithm.contains(RSA_STRING))
			return RSA_STRING;
		else if (algorithm.contains(DSA_STRING))
			return DSA_STRING;
		else if (algorithm.contains(AES_STRING))
			return AES_STRING;
		throw new IllegalArgumentException("Invalid algorithm \"" + algorithm + "\" for " + description);
	}

	/**
	 * @param algorithmID
	 *			stripped algorithm like "RSA"
	 * @return int
	 *			nr of expected bytes, -1 if unknown
	 */
	public static int getSignatureLength(String algorithmID) {
		switch (algorithmID) {
		case RSA_STRING:
			return RSA_KEY_SIZE / 8;
		default:
			return -1;
		}
	}

}
