/*
 * Constant names shared by the crypto container classes: manifest attribute keys CryptoFile reads
 * per entry, algorithm names CryptoUtils matches, and signature and buffer sizes.
 */
package lorlara.tresos.lib2.cryptocontainer;

public interface ICryptoConstants {
	String CRYPTO_MANIFEST_DIR = "META-INF";
	String CRYPTO_MANIFEST_NAME = "CRYPTOMANIFEST.MF";
	String CRYPTO_MANIFEST_SIG_NAME = "CRYPTOMANIFESTSIG.MF";
	String MANIFEST_SIG_ALGORITHM = "SHA1withRSA";
	String SIG_KEY_PROVIDER_ID = "SignatureKeyProviderID";
	String DEC_KEY_PROVIDER_ID = "DecryptionKeyProviderID";
	String SIG_KEY_ID = "SignatureKeyID";
	String DEC_KEY_ID = "DecryptionKeyID";
	String SIG_ALGORITHM_ID = "SignatureAlgorithmID";
	String DEC_ALGORITHM_ID = "DecryptionAlgorithmID";
	String SIGNATURE = "Signature";
	String DEC_IV = "IV";
	/**
	 * Matched by substring in the order RSA, DSA, AES, so "SHA1withRSA" yields "RSA".
	 */
	String RSA_STRING = "RSA";
	/**
	 * Divided by 8 gives 128 bytes, to which CryptoEngine left-pads shorter decoded RSA
	 * signatures.
	 */
	int 	RSA_KEY_SIZE = 1024;
	String DSA_STRING = "DSA";
	String AES_STRING = "AES";
	int		AES_KEY_SIZE = 128;
	// max block size
	int		ENC_MAX_BLOCK_SIZE = 32;

	/**
	 * Bytes read per chunk in the signing, verification and cipher loops.
	 */
	int BUFFER_LENGTH = 1024;

	String OPTION_ENCRYPT = "encrypt";
	String OPTION_SIGN = "sign";
	String OPTION_BOTH = "both";
	String OPTION_NONE = "none";
	String OPTION_ENCRYPT_KEYPROVIDER = "-ekp";
	String OPTION_ENCRYPT_KEYID = "-eki";
	String OPTION_ENCRYPT_ALGORITHM = "-eai";
	String OPTION_SIGN_KEYPROVIDER = "-skp";
	String OPTION_SIGN_KEYID = "-ski";
	String OPTION_SIGN_ALGORITHM = "-sai";
	String OPTION_KEYID = "-ki";
	String OPTION_FILES = "-files";
	String OPTION_JARFILE = "-j";
	String OPTION_VERBOSE = "-v";
	String OPTION_ALL_FILES = "-a";
}
