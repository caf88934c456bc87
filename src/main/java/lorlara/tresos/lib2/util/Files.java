package lorlara.tresos.lib2.util;

import java.io.Closeable;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Static helpers for files and streams. Nothing here logs through the ErrorLog, since the ErrorLog
 * itself uses these helpers.
 */
public class Files {

	/**
	 * Accepts every name except the metadata files and folders of version control systems (CVS,
	 * Subversion, Git, Mercurial, Bazaar).
	 */
	public static final FilenameFilter VERSION_CONTROL_FILTER = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			return !(name.equals("CVS") || name.equals(".cvsignore") //$NON-NLS-1$ //$NON-NLS-2$
					|| name.equals(".svn") || name.equals("_svn") //$NON-NLS-1$ //$NON-NLS-2$
					|| name.equals(".git") || name.equals(".gitignore") //$NON-NLS-1$ //$NON-NLS-2$
					|| name.equals(".hg") || name.equals(".hgignore") //$NON-NLS-1$ //$NON-NLS-2$
					|| name.equals(".bzr") || name.equals(".bzrignore")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	};

	private Files() {
	}

	/**
	 * Closes c if it is not null and ignores a failure to close it.
	 */
	public static void close(Closeable c) {
		close(c, null);
	}

	/**
	 * Closes c if it is not null. A failure to close it is only reported on System.err, naming
	 * the resource by name if that is not null.
	 */
	public static void close(Closeable c, String name) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException ex) {
			if (name != null) {
				System.err.println("Could not close " + name + ": " + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Closes every non-null element of cs, see {@link #close(Closeable)}. A null array is
	 * ignored.
	 */
	public static void close(Closeable[] cs) {
		close(cs, null);
	}

	/**
	 * Closes every non-null element of cs, see {@link #close(Closeable, String)}. A null array is
	 * ignored.
	 */
	public static void close(Closeable[] cs, String name) {
		if (cs == null) {
			return;
		}
		for (Closeable c : cs) {
			close(c, name);
		}
	}

	/**
	 * Copies everything from in to out and closes both streams, also when copying fails.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int read = in.read(buffer);
			while (read != -1) {
				out.write(buffer, 0, read);
				read = in.read(buffer);
			}
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Returns path relative to the folder base, e.g. "b/c.txt" for base "/a" and path
	 * "/a/b/c.txt", or "" for base itself. Both are made absolute and normalized first; the
	 * comparison is by whole path segments. If path does not lie within base, fallback is
	 * returned.
	 */
	public static String getRelativePath(String base, String path, String fallback) {
		Path basePath = Paths.get(base).toAbsolutePath().normalize();
		Path filePath = Paths.get(path).toAbsolutePath().normalize();
		if (!filePath.startsWith(basePath)) {
			return fallback;
		}
		return basePath.relativize(filePath).toString();
	}

	/**
	 * Returns the path of file relative to base, see
	 * {@link #getRelativePath(String, String, String)}.
	 */
	public static String getRelativePath(String base, File file, String fallback) {
		return getRelativePath(base, file.getPath(), fallback);
	}
}
