/*
 * Generates, writes and parses DSA, RSA or AES keys in a line-based text format. A KeyFile is
 * filled either by genKeys (through the algorithm constructor) or by parseKeyFile (through the
 * stream constructors). Both set the algoritm field and the key fields that the has/get accessors
 * and the write methods then read. A file starts with an "ALG-<name>" header. For DSA and RSA a
 * "PRIV:" and/or "PUB:" block of hex numbers follows; for AES a "SEC:" block holds a character
 * count and Base64 text.
 */
package lorlara.tresos.lib2.cryptocontainer;

import lorlara.tresos.lib2.util.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import java.util.Base64;

public class KeyFile {
    /**
     * Marker lines that open the private and public key blocks; when both are present, parsing
     * expects the private block first.
     */
    private static final String PUB_LINE = "PUB:";

    private static final String PRIV_LINE = "PRIV:";

    /**
     * Message used when a key block is truncated or holds an unexpected line.
     */
    private static final String INVALID_KEYDATA = "Invalid keydata";

    /**
     * Algorithm names have three roles: the name requested from KeyPairGenerator, KeyGenerator and
     * KeyFactory, the suffix of the "ALG-" header line, and the value kept in algoritm.
     */
    public final static String DSA = "DSA";

    /**
     * Key sizes in bits are passed only to the generators; parsed keys take their size from the
     * stored numbers.
     */
    public final static int DSA_KEYSIZE = 1024;

    public final static String RSA = "RSA";

    public final static int RSA_KEYSIZE = 1024;

    public final static String AES = "AES";

    public final static int AES_KEYSIZE = 128;

    /**
     * Set by genKeys or by the parse methods; the write methods use it to pick the output format.
     */
    private String algoritm = null;

    /**
     * Filled for DSA and RSA, either by generation or when a PRIV: block is parsed.
     */
    private PrivateKey privKey = null;

    /**
     * Filled for DSA and RSA, either by generation or when a PUB: block is parsed.
     */
    private PublicKey pubKey = null;

    /**
     * Filled only for AES.
     */
    private SecretKey secretKey = null;

    /**
     * Generates fresh keys for DSA, RSA or AES. Any other name, or a missing algorithm or
     * provider, surfaces as InvalidKeyException with the original exception as cause.
     */
    public KeyFile(String algorithm) throws InvalidKeyException {
        try {
            genKeys(algorithm);
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException("Cannot generate key: " //$NON-NLS-1$
                    + e.getMessage(), e);
        }
    }

    /**
     * Reads keys in the format produced by the write methods, and passes the reader wrapping the
     * stream to Files.close when parsing ends. Security failures while rebuilding keys become
     * InvalidKeyException; format errors stay IOException.
     */
    public KeyFile(InputStream is) throws IOException, InvalidKeyException {
        try {
            parseKeyFile(is);
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException("Cannot parse keydata: " //$NON-NLS-1$
                    + e.getMessage(), e);
        }
    }

    /**
     * Works like the stream constructor but also rejects a file whose header names a different
     * algorithm, e.g. an ALG-RSA file read with requestedAlgorithm "DSA".
     */
    public KeyFile(InputStream is, String requestedAlgorithm)
            throws IOException, InvalidKeyException {
        try {
            parseKeyFile(is);
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException("Cannot parse keydata: " //$NON-NLS-1$
                    + e.getMessage(), e);
        }
        if (algoritm == null || !algoritm.equals(requestedAlgorithm)) {
            throw new InvalidKeyException("File stores wrong keyformat. " //$NON-NLS-1$
                    + "Requested " + requestedAlgorithm + " found " + algoritm); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Command-line entry. args[0] is the target file and args[1] the algorithm name. It writes a
     * complete key file, with both blocks for DSA and RSA, and exits with status 0, or -1 on a
     * wrong argument count.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: <targetfile> <algorithm>"); //$NON-NLS-1$
            System.exit(-1);
        }
        KeyFile kf = new KeyFile(args[1]);
        FileOutputStream os = new FileOutputStream(new File(args[0]));
        kf.writeKeyFile(os);
        System.exit(0);
    }

    /**
     * Writes the header and every key the algorithm holds: PRIV then PUB for DSA and RSA, SEC for
     * AES. The writer wraps os with the platform default charset. The helper methods close the
     * writer, and with it os, so nothing can be appended afterwards.
     */
    public void writeKeyFile(OutputStream os) {
        if (algoritm == null) {
            throw new IllegalStateException("No algorithm set");
        }
        PrintWriter bos = null;
        try {
            bos = new PrintWriter(new OutputStreamWriter(os));
            // Header line, e.g. "ALG-RSA"; parseKeyFile uses it to choose the parser.
            bos.println("ALG-" + algoritm);
            if (DSA.equals(algoritm)) {
                writeDSAKeys(bos);
            } else if (RSA.equals(algoritm)) {
                writeRSAKeys(bos);
            } else if (AES.equals(algoritm)) {
                writeAESKeys(bos);
            } else {
                throw new IllegalStateException("Unknown algorithm " //$NON-NLS-1$
                        + algoritm);
            }
        } finally {
            Files.close(bos);
        }
    }

    /**
     * Writes the header and only the PRIV block. Parsing the result fills privKey alone, so
     * hasKeyPair is false. AES is rejected here because it has no key pair.
     */
    public void writePrivateKeyFile(OutputStream os) {
        if (algoritm == null) {
            throw new IllegalStateException("No algorithm set");
        }
        PrintWriter bos = null;
        try {
            bos = new PrintWriter(new OutputStreamWriter(os));
            bos.println("ALG-" + algoritm);
            if (DSA.equals(algoritm)) {
                writeDSAPrivateKey(bos);
            } else if (RSA.equals(algoritm)) {
                writeRSAPrivateKey(bos);
            } else if (AES.equals(algoritm)) {
                throw new IllegalStateException(
                        "Algorithm does not have private keys:" + algoritm);
            } else {
                throw new IllegalStateException("Unknown algorithm " //$NON-NLS-1$
                        + algoritm);
            }
        } finally {
            Files.close(bos);
        }
    }

    /**
     * Writes the header and only the PUB block; parsing the result fills only pubKey. AES is
     * rejected here.
     */
    public void writePublicKeyFile(OutputStream os) {
        if (algoritm == null) {
            throw new IllegalStateException("No algorithm set");
        }
        PrintWriter bos = null;
        try {
            bos = new PrintWriter(new OutputStreamWriter(os));
            bos.println("ALG-" + algoritm);
            if (DSA.equals(algoritm)) {
                writeDSAPublicKey(bos);
            } else if (RSA.equals(algoritm)) {
                writeRSAPublicKey(bos);
            } else if (AES.equals(algoritm)) {
                throw new IllegalStateException(
                        "Algorithm does not have public keys:" + algoritm);
            } else {
                throw new IllegalStateException("Unknown algorithm " //$NON-NLS-1$
                        + algoritm);
            }
        } finally {
            Files.close(bos);
        }
    }

    public String getAlgorithm() {
        return this.algoritm;
    }

    /**
     * Both halves must be present, which a file written by writePrivateKeyFile or
     * writePublicKeyFile alone does not give.
     */
    public boolean hasKeyPair() {
        return (pubKey != null && privKey != null);
    }

    public boolean hasPublicKey() {
        return pubKey != null;
    }

    public boolean hasPrivateKey() {
        return privKey != null;
    }

    public boolean hasSecretKey() {
        return secretKey != null;
    }

    public PrivateKey getPrivateKey() {
        return privKey;
    }

    public PublicKey getPublicKey() {
        return pubKey;
    }

    public SecretKey getSecretKey() {
        return secretKey;
    }

    /**
     * parses a private and/or public key file
     *
     * @param is
     * @throws IOException
     * @throws GeneralSecurityException
     */
    private void parseKeyFile(InputStream is) throws IOException,
            GeneralSecurityException {
        LineNumberReader bis = null;
        try {
            bis = new LineNumberReader(new InputStreamReader(is));
            // Marks the start so that a first line equal to PRIV: can be pushed back; that line is
            // far shorter than the 256-character limit, so the reset stays valid.
            bis.mark(256); /* max length of keyword */
            String line = bis.readLine();
            // A file with no ALG- header that starts directly with PRIV: is read as DSA, and the
            // reset lets parseDSAKeys see the marker itself. This first line is compared
            // untrimmed, so a header with trailing spaces ends in "Cannot parse algorithm".
            if (PRIV_LINE.equals(line)) {
                bis.reset();
                parseDSAKeys(bis); /* default */
            } else if (("ALG-" + KeyFile.DSA).equals(line)) { //$NON-NLS-1$
                parseDSAKeys(bis);
            } else if (("ALG-" + KeyFile.RSA).equals(line)) { //$NON-NLS-1$
                parseRSAKeys(bis);
            } else if (("ALG-" + KeyFile.AES).equals(line)) { //$NON-NLS-1$
                parseAESKeys(bis);
            } else {
                throw new IOException("Cannot parse algorithm"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } finally {
            Files.close(bis);
        }
    }

    /**
     * Reads an optional PRIV block and then an optional PUB block. End of input right after the
     * header is an error, but a blank line there is accepted and leaves both keys null. After the
     * private block, end of input or an empty line ends parsing, and any other line besides PUB:
     * is an error.
     */
    private void parseDSAKeys(LineNumberReader bis) throws IOException,
            GeneralSecurityException {
        algoritm = DSA;
        String line = bis.readLine();
        if (line == null) {
            throw new IOException(INVALID_KEYDATA);
        }
        line = line.trim();
        if (PRIV_LINE.equals(line)) {
            parseDSAPrivateKey(bis);
            line = bis.readLine();
            if (PUB_LINE.equals(line)) {
                parseDSAPublicKey(bis);
            } else if (line != null && !"".equals(line)) {
                throw new IOException(INVALID_KEYDATA); //$NON-NLS-1$ 
            }

        } else if (PUB_LINE.equals(line)) {
            parseDSAPublicKey(bis);
        } else {
            if (line != null && !"".equals(line)) {
                throw new IOException(INVALID_KEYDATA); //$NON-NLS-1$ 
            }
        }
    }

    /**
     * Reads four hex lines in the order writeDSAPrivateKey prints them: X, G, P, Q.
     * DSAPrivateKeySpec takes X, P, Q, G, hence the reordering in the constructor call. A non-hex
     * line makes BigInteger throw NumberFormatException, which is not caught here.
     */
    private void parseDSAPrivateKey(LineNumberReader bis) throws IOException,
            GeneralSecurityException {
        algoritm = DSA;
        KeyFactory keyFactory = KeyFactory.getInstance(KeyFile.DSA);
        String line = bis.readLine();
        if (line == null) {
            throw new IOException(INVALID_KEYDATA); //$NON-NLS-1$ 
        }
        line = line.trim();
        BigInteger X = new BigInteger(line, 16);
        line = bis.readLine();
        if (line == null) {
            throw new IOException(INVALID_KEYDATA); //$NON-NLS-1$ 
        }
        line = line.trim();
        BigInteger G = new BigInteger(line, 16);
        line = bis.readLine();
        if (line == null) {
            throw new IOException(INVALID_KEYDATA); //$NON-NLS-1$ 
        }
        line = line.trim();
        BigInteger P = new BigInteger(line, 16);
        line = bis.readLine();
        if (line == null) {
            throw new IOException(INVALID_KEYDATA); //$NON-NLS-1$ 
        }
        line = line.trim();
        BigInteger Q = new BigInteger(line, 16);
        DSAPrivateKeySpec privSpec = new DSAPrivateKeySpec(X, P, Q, G);
        privKey = keyFactory.generatePrivate(privSpec);
    }

    /**
     * Same layout as the private block, with Y in place of X: Y, G, P, Q.
     */
    private void parseDSAPublicKey(LineNumberReader bis) throws IOException,
            GeneralSecurityException {
        algoritm = DSA;
        KeyFactory keyFactory = KeyFactory.getInstance(KeyFile.DSA);
        String line = bis.readLine();
        if (line == null) {
            throw new IOException(INVALID_KEYDATA); //$NON-NLS-1$ 
        }
        line = line.trim();
        BigInteger Y = new BigInteger(line, 16);
        line = bis.readLine();
        if (line == null) {
            throw new IOException(INVALID_KEYDATA); //$NON-NLS-1$ 
        }
        line = line.trim();
        BigInteger G = new BigInteger(line, 16);
        line = bis.readLine();
        if (line == null) {
            throw new IOException(INVALID_KEYDATA); //$NON-NLS-1$ 
        }
        line = line.trim();
        BigInteger P = new BigInteger(line, 16);
        line = bis.readLine();
        if (line == null) {
            throw new IOException(INVALID_KEYDATA); //$NON-NLS-1$ 
        }
        line = line.trim();
        BigInteger Q = new BigInteger(line, 16);
        DSAPublicKeySpec pubSpec = new DSAPublicKeySpec(Y, P, Q, G);
        pubKey = keyFactory.generatePublic(pubSpec);
    }

    /**
     * Same structure as parseDSAKeys: an optional PRIV block followed by an optional PUB block.
     * After the header, a blank line is accepted but end of input is not.
     */
    private void parseRSAKeys(LineNumberReader bis) throws IOException,
            GeneralSecurityException {
        algoritm = RSA;
        String line = bis.readLine();
        if (line == null) {
            throw new IOException(INVALID_KEYDATA); //$NON-NLS-1$ 
        }
        line = line.trim();
        if (PRIV_LINE.equals(line)) {
            parseRSAPrivateKey(bis);
            line = bis.readLine();
            if (PUB_LINE.equals(line)) {
                parseRSAPublicKey(bis);
            } else if (line != null && !"".equals(line)) {
                throw new IOException(INVALID_KEYDATA); //$NON-NLS-1$ 
            }
        } else if (PUB_LINE.equals(line)) {
            parseRSAPublicKey(bis);
        } else {
            if (line != null && !"".equals(line)) {
                throw new IOException(INVALID_KEYDATA); //$NON-NLS-1$ 
            }
        }
    }

    /**
     * Reads two hex lines, the modulus and then the private exponent, and rebuilds the key through
     * an RSAPrivateKeySpec. No CRT values are read, so the key carries only the modulus and the
     * exponent.
     */
    private void parseRSAPrivateKey(LineNumberReader bis)
            throws NoSuchAlgorithmException, IOException,
            InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        String line = bis.readLine();
        if (line == null) {
            throw new IOException(INVALID_KEYDATA); //$NON-NLS-1$ 
        }
        line = line.trim();
        BigInteger privModulus = new BigInteger(line, 16);
        line = bis.readLine();
        if (line == null) {
            throw new IOException(INVALID_KEYDATA); //$NON-NLS-1$ 
        }
        line = line.trim();
        BigInteger privExponent = new BigInteger(line, 16);
        RSAPrivateKeySpec privSpec = new RSAPrivateKeySpec(privModulus,
                privExponent);
        privKey = keyFactory.generatePrivate(privSpec);
    }

    /**
     * Reads two hex lines, the modulus and then the public exponent; e.g. the usual exponent 65537
     * is stored as "10001".
     */
    private void parseRSAPublicKey(LineNumberReader bis)
            throws NoSuchAlgorithmException, IOException,
            InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        String line = bis.readLine();
        if (line == null) {
            throw new IOException(INVALID_KEYDATA); //$NON-NLS-1$ 
        }
        line = line.trim();
        BigInteger pubModulus = new BigInteger(line, 16);
        line = bis.readLine();
        if (line == null) {
            throw new IOException(INVALID_KEYDATA); //$NON-NLS-1$ 
        }
        line = line.trim();
        BigInteger pubExponent = new BigInteger(line, 16);
        RSAPublicKeySpec pubSpec = new RSAPublicKeySpec(pubModulus,
                pubExponent);
        pubKey = keyFactory.generatePublic(pubSpec);
    }

    /**
     * Expects a SEC: line, a decimal character count, then that many characters of MIME Base64
     * text. For a 128-bit key the 16 bytes encode to 24 characters (ceil(16/3) = 6 groups of 4,
     * ending in "=="), so the count line reads 24.
     */
    private void parseAESKeys(LineNumberReader bis) throws IOException {
        algoritm = KeyFile.AES;
        String line = bis.readLine();
        if (line == null) {
            throw new IOException(INVALID_KEYDATA); //$NON-NLS-1$ 
        }
        line = line.trim();
        if (!"SEC:".equals(line)) {
            throw new IOException(INVALID_KEYDATA); //$NON-NLS-1$ 
        }
        line = bis.readLine();
        if (line == null) {
            throw new IOException(INVALID_KEYDATA); //$NON-NLS-1$ 
        }
        line = line.trim();
        // A non-numeric count throws NumberFormatException, and a negative one makes the array
        // allocation throw.
        int len = Integer.parseInt(line);
        char[] b = new char[len];
        // The characters are read straight after the count line; the MIME decoder skips any line
        // separators among them.
        bis.read(b);
        byte[] data = Base64.getMimeDecoder().decode(String.valueOf(b));
        // The decoded bytes are used as the raw AES key, with no length check here.
        secretKey = new SecretKeySpec(data, AES);
    }

    /**
     * Writes the private block first, the order parseDSAKeys expects, and then closes the writer.
     */
    private void writeDSAKeys(PrintWriter bos) {
        writeDSAPrivateKey(bos);
        writeDSAPublicKey(bos);
        bos.close();
    }

    /**
     * Prints X, G, P and Q one per line as lowercase hex without leading zeros; the casts require
     * privKey to hold a DSA key.
     */
    private void writeDSAPrivateKey(PrintWriter bos) {
        bos.println(PRIV_LINE);
        bos.println(((DSAPrivateKey) privKey).getX().toString(16));
        bos.println(((DSAPrivateKey) privKey).getParams().getG()
                .toString(16));
        bos.println(((DSAPrivateKey) privKey).getParams().getP()
                .toString(16));
        bos.println(((DSAPrivateKey) privKey).getParams().getQ()
                .toString(16));
    }

    private void writeDSAPublicKey(PrintWriter bos) {
        bos.println(PUB_LINE);
        bos.println(((DSAPublicKey) pubKey).getY().toString(16));
        bos.println(((DSAPublicKey) pubKey).getParams().getG().toString(16));
        bos.println(((DSAPublicKey) pubKey).getParams().getP().toString(16));
        bos.println(((DSAPublicKey) pubKey).getParams().getQ().toString(16));
    }

    private void writeRSAKeys(PrintWriter bos) {
        writeRSAPrivateKey(bos);
        writeRSAPublicKey(bos);
        bos.close();
    }

    /**
     * Prints the modulus and then the private exponent in hex, matching what parseRSAPrivateKey
     * reads.
     */
    private void writeRSAPrivateKey(PrintWriter bos) {
        bos.println(PRIV_LINE);
        bos.println(((RSAPrivateKey) privKey).getModulus().toString(16));
        bos.println(((RSAPrivateKey) privKey).getPrivateExponent().toString(
                16));
    }

    private void writeRSAPublicKey(PrintWriter bos) {
        bos.println(PUB_LINE);
        bos.println(((RSAPublicKey) pubKey).getModulus().toString(16));
        bos.println(((RSAPublicKey) pubKey).getPublicExponent().toString(16));
    }

    /**
     * Writes the SEC: marker, the character count of the Base64 text, then the text itself with no
     * trailing line break. The count lets parseAESKeys size its read buffer.
     */
    private void writeAESKeys(PrintWriter bos) {
        bos.println("SEC:");
        // MIME encoding breaks lines every 76 characters. Those separators are included in the
        // count, so the count still matches what parseAESKeys reads.
        String data = Base64.getMimeEncoder().encodeToString(secretKey.getEncoded());
        char[] b = data.toCharArray();
        bos.println(b.length);
        bos.write(b);
        bos.close();
    }

    /**
     * sets the key algorithm, generate new keys at the end
     *
     * @param algorithm
     * @throws GeneralSecurityException
     */
    public final void genKeys(String algorithm) throws GeneralSecurityException {
        // The name is stored before dispatching, so an unknown name stays in algoritm when the
        // exception is thrown. Only the key kind being generated is overwritten: going from RSA to
        // AES keeps the old pair next to the new secret key.
        this.algoritm = algorithm;
        if (DSA.equals(algorithm)) {
            genDSAKeys();
        } else if (RSA.equals(algorithm)) {
            genRSAKeys();
        } else if (AES.equals(algorithm)) {
            genAESKeys();
        } else {
            throw new GeneralSecurityException("Unknown algorithm " //$NON-NLS-1$
                    + algorithm);
        }
    }

    /**
     * Generates a 1024-bit DSA pair with the SHA1PRNG source and stores both halves, so hasKeyPair
     * is true afterwards.
     */
    private void genDSAKeys() throws GeneralSecurityException {
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance(KeyFile.DSA);
        keyGen.initialize(KeyFile.DSA_KEYSIZE, getRandom());
        KeyPair pair = keyGen.generateKeyPair();
        privKey = pair.getPrivate();
        pubKey = pair.getPublic();
    }

    /**
     * Generates a 1024-bit RSA pair in the same way as the DSA case and stores both halves.
     */
    private void genRSAKeys() throws GeneralSecurityException {
        KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance(KeyFile.RSA);
        keyGenerator.initialize(KeyFile.RSA_KEYSIZE, getRandom());
        KeyPair pair = keyGenerator.generateKeyPair();
        privKey = pair.getPrivate();
        pubKey = pair.getPublic();
    }

    /**
     * Generates a 128-bit AES key; only secretKey is set.
     */
    private void genAESKeys() throws GeneralSecurityException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyFile.AES);
        keyGenerator.init(KeyFile.AES_KEYSIZE, getRandom());
        secretKey = keyGenerator.generateKey();
    }

    /**
     * Requests SHA1PRNG from the SUN provider. If either is unavailable, the
     * NoSuchAlgorithmException or NoSuchProviderException propagates as a
     * GeneralSecurityException.
     */
    private SecureRandom getRandom() throws GeneralSecurityException {
        // left unseeded so the generator seeds itself from the system entropy source
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");
        return random;
    }

}
