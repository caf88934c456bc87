package lorlara.tresos.lib2.cryptocontainer;

/**
 * filename is the part inside the jar
 */
public interface IFilenameFilter {

	/**
	 * @param file
	 *			entry in JAR
	 * @return 
	 *			true if file is considered
	 */
	boolean accept(CryptoFile file);
}
