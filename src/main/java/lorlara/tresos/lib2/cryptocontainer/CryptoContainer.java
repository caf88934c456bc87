/*
 * Opens a signed bundle of files, stored either as a plain directory or as a JAR/zip archive, and
 * exposes the entries listed in its crypto manifest as CryptoFile objects. The constructor picks
 * the storage kind and checks the manifest's detached signature against a built-in RSA key through
 * isManifestSignatureValid and openFile. It then parses the manifest, or builds a ProxyManifest
 * from the caller's path list when no manifest exists, and fills the file set from the manifest
 * entries. Callers can then look up files, open streams or extract everything to a directory.
 * After close() the fields are cleared and most accessors throw IllegalStateException.
 */
package lorlara.tresos.lib2.cryptocontainer;

import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.generated.operationstatus.CryptoOperationStatus;
import lorlara.tresos.lib2.util.Files;
import lorlara.tresos.lib2.util.InvalidOperationException;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

public final class CryptoContainer implements ICryptoConstants , Closeable {

	private Manifest m_cryptoManifest = null;
	private File m_cryptoContainerPath = null;	
	/**
	 * Stays null for directory containers; openFile and getFileDescription use this to choose
	 * between archive entries and files under the base path.
	 */
	private JarFile m_jar = null;
	/**
	 * Replaced as a whole by initAllContainedFiles, and set to null by close().
	 */
	private HashSet<CryptoFile> m_files = new HashSet<CryptoFile>();
	private boolean m_signatureEnforced = false;
	private boolean m_encryptionEnforced = false;
	private boolean m_ignoreSignature = false;

	private boolean m_closed = false;

	public CryptoContainer(File cryptoContainerPath, String[] files) throws InvalidOperationException
	{
		this(cryptoContainerPath, files, false, false);
	}

	public CryptoContainer(File cryptoContainerPath) throws InvalidOperationException
	{
		this(cryptoContainerPath, null, false, false);
	}

	public CryptoContainer(File cryptoContainerPath, boolean enforceSignature, boolean enforceEncryption) throws InvalidOperationException
	{
		this(cryptoContainerPath, null, enforceSignature, enforceEncryption);
	}

	public CryptoContainer(File cryptoContainerPath, 
			String[] files,  
			boolean enforceSignature, 
			boolean enforceEncryption) throws InvalidOperationException {
		this(cryptoContainerPath, files, enforceSignature, enforceEncryption, false);
	}

	public CryptoContainer(File cryptoContainerPath, 
			String[] files,  
			boolean enforceSignature, 
			boolean enforceEncryption,
			boolean ignoreSignature) throws InvalidOperationException {

		m_cryptoContainerPath = cryptoContainerPath;
		m_signatureEnforced = enforceSignature;
		m_encryptionEnforced = enforceEncryption;
		m_ignoreSignature = ignoreSignature;

		InputStream manifestInputStream = null;
		try {
			// canRead() is also false for a path that does not exist, so a missing container is
			// reported as FILE_NOT_FOUND.
			if(!m_cryptoContainerPath.canRead()) {
				throw new InvalidOperationException(CryptoOperationStatus.FILE_NOT_FOUND(m_cryptoContainerPath));
			}

			if(m_cryptoContainerPath.isDirectory()) {
				m_jar = null;

				// Is the manifest available?							
				File manifestPath = new File(m_cryptoContainerPath, getManifestPath());
				if(manifestPath.exists()) {
					// The check runs before the manifest is parsed, with m_jar already set,
					// because openFile uses it to decide where to read both the manifest and its
					// signature file; a missing signature file surfaces as PATH_NOT_FOUND from
					// openFile.
					if(!isManifestSignatureValid()) {
						throw new InvalidOperationException(
								CryptoOperationStatus.ILLEGAL_SIGNATURE_KEY(manifestPath));
					}
					try {
						manifestInputStream = new FileInputStream(manifestPath);
						m_cryptoManifest = new Manifest(manifestInputStream);
					} catch (IOException ex) {
						throw new InvalidOperationException(
								CryptoOperationStatus.ERROR_WHILE_READING_FILE(
										manifestPath, ex.getLocalizedMessage()), ex);
					} 
					finally {
						Files.close(manifestInputStream);
					}
				} else {
					m_cryptoManifest = new ProxyManifest(this, files);
				}
			} else {
				// its a jar file
				m_jar = new JarFile(m_cryptoContainerPath);
				String manifestFile = getManifestPath();
				if(m_jar.getEntry(manifestFile) != null) {
					if(!isManifestSignatureValid()) {
						throw new InvalidOperationException(
								CryptoOperationStatus.ILLEGAL_SIGNATURE_KEY2(manifestFile));
					}
					try {
						manifestInputStream = m_jar.getInputStream(m_jar.getEntry(manifestFile));
						m_cryptoManifest = new Manifest(manifestInputStream);
					} catch (IOException ex) {
						throw new InvalidOperationException(
								CryptoOperationStatus.ERROR_WHILE_READING_PATH(
										manifestFile,
										ex.getLocalizedMessage()), ex);
					} finally {
						Files.close(manifestInputStream);
					}
				} else {
					m_cryptoManifest = new ProxyManifest(this, files);
				}
			} 
		} catch (IOException ex) {
			close();
			throw new InvalidOperationException(
					CryptoOperationStatus.ERROR_WHILE_READING_FILE(cryptoContainerPath, 
							ex.getLocalizedMessage()), ex);
		} catch(RuntimeException | InvalidOperationException e) {
			close(); // clean up resources correctly on failure.
			throw e;
		} finally {
			Files.close(manifestInputStream);
		}
		// Runs only after m_cryptoManifest has been set by one of the branches above, since it
		// reads that manifest's entries.
		initAllContainedFiles(files);
	}



	public File getContainerPath() {
		if(m_closed) {
			throw new IllegalStateException("CryptoContainer is closed.");
		}
		return m_cryptoContainerPath;
	}


	public void extractAllFiles(File targetDir) throws InvalidOperationException {
		if(m_closed) {
			throw new IllegalStateException("CryptoContainer is closed.");
		}
		for(CryptoFile file : getFileList()) {
			// getOutputRelativePath may differ from the manifest path when a path filter stripped
			// a leading directory in initAllContainedFiles.
			File outFile = new File(targetDir, file.getOutputRelativePath());
			try {
				// Refuses entries whose names resolve outside targetDir, for example "../x"
				// extracted into /tmp/out canonicalizes to /tmp/x and is rejected.
				if(!isInsideDirectory(targetDir, outFile)) {
					throw new IOException("Path is outside of the target directory: " + file.getOutputRelativePath());
				}
				(outFile.getParentFile()).mkdirs();
				// The input is opened before the output file, so if creating the output fails the
				// input is closed here before rethrowing. The loop stops at the first failing
				// file, and files already written stay on disk.
				InputStream in = file.openInputStream();
				FileOutputStream out;
				try {
					out = new FileOutputStream(outFile);
				} catch (IOException ex) {
					Files.close(in);
					throw ex;
				}
				Files.copyStream(in, out);
			} catch (IOException ex) {
				throw new InvalidOperationException(
						CryptoOperationStatus.ERROR_WHILE_WRITING_FILE(outFile, ex.getLocalizedMessage()), ex);
			}
		}
	}

	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator keeps a sibling such as /tmp/outside from passing as a child of
		// /tmp/out.
		if(!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		// Canonical paths resolve "." and ".." segments and symbolic links before the prefix
		// comparison.
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Check whether the given path is the relative path of a file in the CryptoContainer.
	 * 
	 * @param path relative path of the file that should be checked
	 * @return true if its a file
	 */
	public boolean isFile(String path) {
		if(m_closed) {
			throw new IllegalStateException("CryptoContainer is closed.");
		}
		return getFile(path) != null;
	}


	/**
	 * Returns the CryptoFile matching the given relative path.
	 * @param path relative path from CryptoContainer root path to the file
	 * @return CryptoFile or null if not found
	 */
	public CryptoFile getFile(String path) {
		if(m_closed) {
			throw new IllegalStateException("CryptoContainer is closed.");
		}
		if (path == null) {
			return null;
		}
		// Linear search comparing against each file's relative path with its leading slashes
		// already stripped, so "/a.txt" does not match the entry "a.txt".
		for(CryptoFile file : m_files) {
			if(path.equals(file.getRelativePath())) {
				return file;
			}
		}
		return null;
	}

	public String getFileDescription(String file) {
		if(m_closed) {
			throw new IllegalStateException("CryptoContainer is closed.");
		}
		if(getJar() != null) {
			// Archive entries are described as "archive!entry", directory files as an absolute
			// path joined with "/"; the result feeds error messages in openFile and
			// isManifestSignatureValid.
			return getJar().getName() + "!" + file;
		}
		return getBasePath().getAbsolutePath() + "/" + file;
	}

	/**
	 * Returns all CryptoFiles in the CryptoContainer.
	 * @return set of CryptoFiles
	 */
	public Set<CryptoFile> getFileList() {
		if(m_closed) {
			throw new IllegalStateException("CryptoContainer is closed.");
		}
		// Returns a copy, so callers can change the set without touching the container's own set.
		return new HashSet<CryptoFile>(m_files);
	}

	/**
	 * Returns a set of files which are in the specified directory, from which the filter accepts the file.
	 * 
	 * @param directory directory in the CryptoContainer
	 * @param filter filter for the entries of the given directory
	 * @return set with matching CryptoFiles
	 */
	public Set<CryptoFile> getFileList(String directory, IFilenameFilter filter) {
		if(m_closed) {
			throw new IllegalStateException("CryptoContainer is closed.");
		}
		HashSet<CryptoFile> files = new HashSet<CryptoFile>();
		for(CryptoFile file : m_files) {
			boolean startsWith;
			// A null directory selects files at any depth, while a given directory selects only
			// its direct children.
			if (directory == null) {
				startsWith = true;
			} else {
				startsWith = file.getRelativePath().startsWith(directory);
				if (startsWith) {
					// A file counts as a direct child when its last '/' sits exactly where the
					// directory name ends. With directory "a/b", "a/b/c.txt" has its last '/' at 3
					// and is kept, while "a/b/d/e.txt" (last '/' at 5) and "a/bc/x" (at 4) are
					// dropped. An empty directory gives pos -1, which matches only files with no
					// '/'. A directory given with a trailing slash matches nothing.
					int pos = directory.length();
					if (pos == 0) {
						pos = -1;
					}
					startsWith = file.getRelativePath().lastIndexOf('/') == pos;
				}
			}
			/* Check whether the File is contained in the specified directory 
			 *  and if the given IFilenameFilter accepts it */
			if(startsWith) {
				if (filter == null || filter.accept(file)) {
					files.add(file);
				}
			}
		}
		return files;
	}

	public boolean isSignatureEnforced() {
		if(m_closed) {
			throw new IllegalStateException("CryptoContainer is closed.");
		}
		return m_signatureEnforced;
	}

	public boolean isEncryptionEnforced() {
		if(m_closed) {
			throw new IllegalStateException("CryptoContainer is closed.");
		}
		return m_encryptionEnforced;
	}

	public boolean isIgnoreSignature() {
		// Unlike the other accessors this one still answers after close().
		return m_ignoreSignature;
	}
	
	public Manifest getManifest() {
		if(m_closed) {
			throw new IllegalStateException("CryptoContainer is closed.");
		}
		return m_cryptoManifest;
	}

	public JarFile getJar() {
		if(m_closed) {
			throw new IllegalStateException("CryptoContainer is closed.");
		}
		return m_jar;
	}

	public File getBasePath() {
		if(m_closed) {
			throw new IllegalStateException("CryptoContainer is closed.");
		}
		return m_cryptoContainerPath;
	}



	public InputStream openFile(String file) throws InvalidOperationException {
		if(m_closed) {
			throw new IllegalStateException("CryptoContainer is closed.");
		}
		if(getJar() != null) {
			// Archive entries are looked up by the exact name given, so the name must use the
			// archive's '/' separators and no leading slash.
			ZipEntry zipEntry = getJar().getEntry(file);
			if (zipEntry == null) {
				throw new InvalidOperationException(
						CryptoOperationStatus.PATH_NOT_FOUND(getFileDescription(file)));
			}
			try {
				return getJar().getInputStream(zipEntry);
			} catch (IOException e) {
				throw new InvalidOperationException(
						CryptoOperationStatus.PATH_NOT_FOUND(getFileDescription(file)),
						e);
			}
		}
		// Not a jar container
		// => open the file relative to m_cryptoContainerPath
		File filePath = new File(getBasePath(), file);
		try {
			return new FileInputStream(filePath);
		} catch (FileNotFoundException ex) {
			throw new InvalidOperationException(
					CryptoOperationStatus.PATH_NOT_FOUND(getFileDescription(file)), ex);
		}
	}
	
	


	public boolean isClosed() {
		return m_closed;
	}

	@Override
	public void close() {
		// The flag is set first so every guarded accessor rejects calls from here on; calling
		// close() again only repeats the clearing, because m_jar is already null.
		m_closed = true;
		m_cryptoContainerPath = null;
		m_cryptoManifest = null;
		m_files = null;
		try {   
			if(m_jar != null) {
				m_jar.close();
			}
        } catch (IOException ex) {
            // Failures when closing the archive are logged rather than thrown, so callers and the
            // constructor's failure paths are not interrupted.
            ErrorLog.INSTANCE.log(ex);
        } finally {
            m_jar = null;            
        }
	}

	/**
	 * Puts all files listed in the manifest into the set of CryptoFiles,
	 * restricted to the given paths if any are given.
	 * 
	 * @param files allowed relative paths, or null to take all files
	 * @throws InvalidOperationException 
	 */
	private void initAllContainedFiles(String[] files) throws InvalidOperationException {

		// A null array keeps every entry, while an empty array keeps none. Backslashes are turned
		// into '/' and leading slashes dropped so that paths match the stripped manifest keys.
		HashSet<String> allowed = new HashSet<String>();
		if(files != null){
			for(String file : files) {
				file = file.replaceAll("\\\\", "/").replaceFirst("^/*", "");
				allowed.add(file);
			}
		}

		Map<String, Attributes> attributesMap = m_cryptoManifest.getEntries();
		Set<String> filePathSet = attributesMap.keySet();
		m_files = new HashSet<CryptoFile>();

		// Leading slashes are stripped before matching, so a manifest key "/docs/a.txt" and
		// "docs/a.txt" both become "docs/a.txt".
		for(String fileName : filePathSet) {
			// strip leading slashes from the path
			fileName = fileName.replaceFirst("^/*", "");
			CryptoFile cryptoFile = new CryptoFile(this, fileName);

			if(files == null){
				m_files.add(cryptoFile);
			} else {
				for(String allow : allowed) {
					// An allowed path matches the exact name or a directory prefix. With allowed
					// "docs", "docs/readme.txt" passes because the character at index 4 is '/',
					// and its output path becomes "readme.txt". "docsX/a" is skipped, and "docs"
					// itself is added with its default output path.
					if (fileName.startsWith(allow)) {
						if (fileName.length() != allow.length()) {
							if (fileName.charAt(allow.length()) != '/') {
								continue;
							}
							cryptoFile.setOutputRelativePath(fileName.substring(allow.length() + 1));
						}
						m_files.add(cryptoFile);
					}
				}
			}
		}
	}

	private PublicKey getManifestSignatureKey() {
		try {
			// Builds the RSA public key from a fixed modulus and public exponent, both written in
			// hexadecimal.
			RSAPublicKeySpec manifestSigKey = new RSAPublicKeySpec(
					new BigInteger("a1731261d11858019d4a86e4c64e81723d4bb02174decc6d5fb70f829ddd5faf69b97d13a269a3cd9fdbdb374a2e07c138edf43dab3d36b667451b3fa05c1dd514f26306442a4949d8162115fe1c0e4e723b453a92ad52c94074ac83e129d6748a6499295242cd70696315930525ac2d1960773d3d01aaa3c74951eed1739727", 16), 
					new BigInteger("10001", 16));
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(manifestSigKey);
		} catch (InvalidKeySpecException e) {
			/* If the signature key is broken the cryptocontainer is broken and cannot be used.
			 *  Hence an immediate abort is needed. */
			throw new RuntimeException(e);
		} catch (NoSuchAlgorithmException e) {
			/* If the signature key is broken the cryptocontainer is broken and cannot be used.
			 *  Hence an immediate abort is needed. */
			throw new RuntimeException(e);
		}
	}

	private String getManifestPath() {
		return "META-INF/CRYPTOMANIFEST.MF";
	}

	private String getManifestSignaturePath() {
		return "META-INF/CRYPTOMANIFESTSIG.MF";
	}

	private boolean isManifestSignatureValid() throws InvalidOperationException {
		InputStream manifestStream = null;
		InputStream signatureStream = null;
		InputStreamReader signatureStreamReader = null;
		PublicKey publicKey = getManifestSignatureKey();
		try {
			manifestStream = openFile(getManifestPath());
			signatureStream = openFile(getManifestSignaturePath());
			// No charset is given, so the signature text is decoded with the platform default
			// charset.
			signatureStreamReader = new InputStreamReader(signatureStream);
			StringBuffer signatureStringBuffer = new StringBuffer();
			char[] inputBuffer = new char[1024];
			int nrOfReadChars;
			// Reads the whole signature file as text in chunks of up to 1024 chars until read()
			// returns -1.
			do {
				nrOfReadChars = signatureStreamReader.read(inputBuffer);
				if(nrOfReadChars >= 0) {
					signatureStringBuffer.append(inputBuffer, 0, nrOfReadChars);
				}
			} while(nrOfReadChars >= 0);
			// The manifest bytes are streamed to CryptoEngine while the signature is passed as the
			// text read above, checked with SHA1withRSA.
			return CryptoEngine.isSignatureValid(publicKey, manifestStream, 
					signatureStringBuffer.toString(), "SHA1withRSA");
		} catch (IOException ex) {
			throw new InvalidOperationException(
					CryptoOperationStatus.ERROR_WHILE_READING_PATH(
							getFileDescription(getManifestPath()), ex.getLocalizedMessage()), ex);
		} finally {
			// All three streams are closed here on success and on failure, including the reader
			// that wraps signatureStream.
			Files.close(new Closeable[]{manifestStream, signatureStreamReader, signatureStream});
		}
	}

}
