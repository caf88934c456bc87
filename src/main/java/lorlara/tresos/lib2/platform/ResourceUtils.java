package lorlara.tresos.lib2.platform;

import lorlara.tresos.lib2.util.Files;
import lorlara.tresos.lib2.util.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.Bundle;

/**
 * This utility supports resource related functionality inside the workspace. It
 * provides functions to retrieve resources, files and properties of all kinds.
 * 
 */
public class ResourceUtils {
	
	/**
	 * Qualifier for the persistent flag properties; testType, knowsProperty, setFlag and unsetFlag
	 * all use this same literal, so flags set by one are read by the others.
	 */
	private static final String TRESOS_QUALIFIER = "TresosEclipse";
	
	/**
	 * Workspace job that refreshes one resource to a given depth. It is scheduled by
	 * refreshResource and cancelled or awaited as a family by cancelPendingResourceRefresh.
	 */
	private static final class RefreshResourceJob extends WorkspaceJob {
		/**
		 * Private family token compared by identity, so cancel and join on it only ever reach
		 * refresh jobs created here.
		 */
		private static final Object JOBFAMILY = new Object();

		private final int depth;
		private final IResource resource;
		
		/**
		 * Creates a job to refresh the workspace.
		 * 
		 * @param name
		 *            the name of the job.
		 */
		private RefreshResourceJob(String name, int depth, IResource resource) {
			super(name);
			this.depth = depth;
			this.resource = resource;
		}

		/**
		 * Enable the interruption of the job.
		 */
		public boolean belongsTo(Object family) {
			return family == JOBFAMILY;
		}

		/**
		 * Runs the workspace refresh job. There is an inconsistency between
		 * WorkspaceJob#runInWorkspace() and
		 * IWorkspaceRunnable#run(IProgressMonitor). The former has a not null
		 * contract because JOB (the super interface) provides not null
		 * monitors. The later can provide a null monitor and some
		 * implementations accept this. So we support null monitors as
		 * IWorkspaceRunnable does.
		 * 
		 * @see org.eclipse.core.resources.WorkspaceJob#runInWorkspace(org.eclipse.core.runtime.IProgressMonitor)
		 */
		public IStatus runInWorkspace(IProgressMonitor mon)
				throws CoreException {
			// A job cancelled before it starts throws here instead of refreshing.
			if (mon != null && mon.isCanceled()) {
				throw new OperationCanceledException();
			}
			resource.refreshLocal(depth, mon);
			return Status.OK_STATUS;
		}
	}
	/**
	 * Finds the IResource for an absolute path in the workspace. See also
	 * {@link #findResourceInProjects(String)}.
	 * 
	 * @param absolutePath
	 *            an absolute path pointing to the IResource
	 * @return the resource found, null otherwise
	 */
	public static IResource findResourceInWorkspace(String absolutePath) {
		// Relative paths are rejected up front, so the prefix test below only compares absolute
		// paths.
		File f = new File(absolutePath);
		if (!f.isAbsolute())
			return null;

		IPath arp = new Path(f.getAbsolutePath());

		IPath wl;
		wl = ResourcesPlugin.getWorkspace().getRoot().getLocation();

		// Only paths below the workspace root location are looked up; anything else gives null.
		if (wl.isPrefixOf(arp)) {
			int matching = wl.matchingFirstSegments(arp);
			// Leaves the workspace-relative part, e.g. root C:/ws and C:/ws/proj/a.txt give
			// proj/a.txt.
			arp = arp.removeFirstSegments(matching);
			// The device is dropped because findMember expects a workspace-relative path without a
			// drive.
			arp = arp.setDevice(null);

			IResource ret;
			ret = ResourcesPlugin.getWorkspace().getRoot().findMember(arp);
			if (ret != null) {
				return ret;
			}
		}

		return null;
	}

	/**
	 * Uses the rules from findResourceInWorkspace to find the corresponding
	 * resource inside a single project. Can find folders and projects too.
	 * 
	 * @param absolutePath
	 *            the path to look for
	 * @return the matching IResource or null
	 */
	public static IResource findResourceInProjects(String absolutePath) {
		File f = new File(absolutePath);
		if (!f.isAbsolute())
			return null;

		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
				.getProjects();
		// The first project whose location is a prefix of the path decides the result; later
		// projects are not tried.
		for (IProject p : projects) {
			IPath location = p.getLocation();
			IPath arp = new Path(f.getAbsolutePath());

			if (location.isPrefixOf(arp)) {
				int matching = location.matchingFirstSegments(arp);
				arp = arp.removeFirstSegments(matching);
				arp = arp.setDevice(null);

				// This may be null when the project has no such member; that null is returned
				// without checking other projects.
				IResource ret = p.findMember(arp);
				return ret;
			}
		}

		return null;
	}

	/**
	 * This utility replaces any windows backslashes through normal slashes and
	 * lower-cases Windows drive IDs.
	 * 
	 * @param path
	 *            the original path
	 * @return the uniformed path
	 */
	public static String getUniformPath(String path) {
		// Example: C:\Work\a.txt becomes c:/Work/a.txt.
		path = replaceEveryOccurrence(path, "\\", "/");
		// A colon at index 1 is taken as a drive letter, which is then lower-cased.
		if (path.indexOf(':') == 1) {
			String ins = path.substring(0, 1).toLowerCase();
			return ins + path.substring(1);
		}
		return path;
	}

	/**
	 * This method returns the platform dependent file representation of a
	 * resource. If something goes wrong with locating the file system location
	 * of the resource, then null will be returned.
	 * 
	 * @param r
	 *            the resource
	 * @return the platform dependent file representation or null
	 */
	public static File getAbsoluteFile(IResource r) {
		if (r == null) {
			return null;
		}

		// The raw location comes first, with path variables resolved; the resolved location is only
		// used when no raw location is known.
		IPath p = r.getRawLocation();
		if (p != null) {
			p = r.getPathVariableManager().resolvePath(p);
		}
		if (p == null) {
			/* Try again if the resource exists currently */
			p = r.getLocation();
		}

		if (p == null) {
			/* Still null, give up. */
			return null;
		}

		return p.toFile();
	}

	/**
	 * @param r
	 *            the resource for this file
	 * @return the file corresponding to this resource
	 */
	public static File getFile(IResource r) {
		// This is the workspace-relative full path such as /proj/a.txt, not a file system
		// location. r must not be null.
		IPath fullPath = r.getFullPath();
		return fullPath.toFile();
	}

	/**
	 * Attempts to create a directory below the given resource. For plain IFiles
	 * this is impossible. See the code of this method to see, what subclasses
	 * of IResource are handled.
	 * 
	 * @param r
	 *            the resource, to place the folder below
	 * @param name
	 * @return always false
	 * @throws CoreException
	 */
	public static boolean makeDirectory(IResource r, String name)
			throws CoreException {
		IFolder container = null;

		if (r instanceof IProject)
			container = ((IProject) r).getFolder(name);

		if (r instanceof IFolder)
			container = ((IFolder) r).getFolder(name);

		if (container != null && !container.exists()) {
			container.create(false, true, new NullProgressMonitor());
		}
		return false;
	}

	/**
	 * @param r
	 *            the resource to test for a specific type flag
	 * @param key
	 *            the name of the type flag
	 * @return true if the resource is of the given type
	 * @throws CoreException
	 */
	public static boolean testType(IResource r, String key)
			throws CoreException {
		// Only the exact value "true" counts. A missing flag and one cleared by unsetFlag both
		// give false.
		String p = r.getPersistentProperty(new QualifiedName("TresosEclipse",
				key));
		if (p != null) {
			return "true".equals(p);
		}
		return false;
	}

	/**
	 * Returns true, if the type information/flag of the given resource is
	 * recorded.
	 * 
	 * @param r
	 *            the resource to test for a specific type flag
	 * @param key
	 *            the name of the type flag
	 * @return true if the flag is recorded for the resource
	 * @throws CoreException
	 */
	public static boolean knowsProperty(IResource r, String key)
			throws CoreException {
		// After unsetFlag this still returns true, because the flag is stored as "false" instead
		// of being removed.
		String p = r.getPersistentProperty(new QualifiedName("TresosEclipse",
				key));
		return p != null;
	}

	/**
	 * Sets a flag for a resource.
	 * 
	 * @param r
	 *            the resource to mark with a flag
	 * @param key
	 *            the flag key to be set
	 * @throws CoreException
	 */
	public static void setFlag(IResource r, String key) throws CoreException {
		r.setPersistentProperty(new QualifiedName("TresosEclipse", key), "true");
	}

	/**
	 * Un-sets a flag for a resource.
	 * 
	 * @param r
	 *            the resource to un-set a flag
	 * @param key
	 *            the flag key to be un-set
	 * @throws CoreException
	 */
	public static void unsetFlag(IResource r, String key) throws CoreException {
		// Stores "false" rather than removing the property, so knowsProperty keeps reporting the
		// flag as recorded.
		r.setPersistentProperty(new QualifiedName("TresosEclipse", key),
				"false");
	}

	/**
	 * @return the root directory of the workspace the application is currently
	 *         running on
	 * @throws FrameworkException
	 */
	public static String getRootDir() throws FrameworkException {
		IResource root = getRootResource();
		File f = getAbsoluteFile(root);
		return f.toString();
	}

	/**
	 * @return the workspace resource of the current application's workspace.
	 * @throws FrameworkException
	 */
	public static IWorkspaceRoot getRootResource() throws FrameworkException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		if (workspace != null) {
			return workspace.getRoot();
		}

		throw new FrameworkException("Got a null workspace.");
	}

	/**
	 * Returns the IProject for a given project name.
	 * 
	 * @param name
	 *            the name of the project as returned by
	 *            org.eclipse.core.resources.IProject
	 * @return the IProject with the given name, null if it was not found
	 */
	public static IProject getProjectForName(String name) throws FrameworkException {
		IWorkspaceRoot root = getRootResource();
		IProject[] projects = root.getProjects();
		for (IProject p : projects) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	public static void addResourceChangeListener(IResourceChangeListener listener) throws FrameworkException {
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		if (ws != null) {
			ws.addResourceChangeListener(listener);
		} else {
			throw new FrameworkException("Got a null workspace.");
		}
	}

	/**
	 * Returns the IProjects in the workspace.
	 * 
	 * @return the projects of the workspace
	 * @throws FrameworkException
	 */
	public static IProject[] getProjectsInWorkspace() throws FrameworkException {
		IWorkspaceRoot r = getRootResource();

		if (r != null) {
			return r.getProjects();
		}

		/*
		 * This should never occur and if it may it is more of an indicator of a
		 * broken workspace then of an application failure.
		 */
		throw new FrameworkException(
				"Root resource of the current workspace is null.");
	}

	/**
	 * Removes the given resource change listener from the workspace, if not
	 * attached before, nothing happens.
	 * 
	 * @param listener
	 */
	public static void removeResourceChangeListener(
			IResourceChangeListener listener) throws FrameworkException {
		IWorkspace ws = ResourcesPlugin.getWorkspace();

		if (ws != null) {
			ws.removeResourceChangeListener(listener);
		} else {
			throw new FrameworkException("Workspace is null.");
		}
	}

	/**
	 * Returns the file specified by a given URL as a file system file. If the
	 * URL can not identify a file path, null is returned. Different environment
	 * access methodologies are currently supported.
	 * 
	 * @param url
	 *            The URL identifying the resource to retrieve
	 * @return The file retrieved from the URL, null otherwise.
	 */
	public static File urlToFile(URL url) {
		// Null is rejected with an exception, while a URL of an unknown scheme gives null.
		if (url == null) {
			throw new IllegalArgumentException("url cannot be null");
		}
		URI uri;
		// Unescaped spaces would make the URI constructor fail, so they are encoded first.
		try {
			// Cope with spaces not escaped
			uri = new URI(url.toString().replaceAll(" ", "%20"));
		} catch (Exception e) {
			throw new IllegalStateException("Cannot parse url: " + url.toString(), e);
		}
		String scheme = uri.getScheme();
		File f = null;
		// Only file: and jar: URLs are mapped; any other scheme returns null.
		if ("file".equals(scheme)) {
			f = new File(uri.getPath());
		} else if ("jar".equals(scheme)) {
			// For jar:file:/x/y.jar!/a/b this is file:/x/y.jar!/a/b. The five characters of
			// "file:" and everything from the last '!' are cut off, leaving /x/y.jar. The jar
			// itself is returned, not the entry.
			String s = uri.getSchemeSpecificPart();
			int pos = s.lastIndexOf('!');
			// url starts with "file:", strip that part
			s = s.substring(5, pos);
			f = new File(s);
		}
		return f;
	}

	/**
	 * Return the IPath of a {@link Location}.
	 * <p>
	 * Note: the returned IPath is for the host operating system and is suitable
	 * for performing local file system operations.
	 * 
	 * @param location
	 *            The location to convert.
	 * @return The IPath
	 */
	public static IPath locationToPath(Location location) {
		if (location == null) {
			return null;
		}
		File file = new File(location.getURL().getFile());
		return new Path(file.toString());
	}

	/**
	 * The install location of the currently running platform skeleton.
	 * 
	 * @return The absolute file system path of the install location, null if
	 *         the install location cannot be derived
	 */
	public static String getInstallationLocation() {
		IPath loc = locationToPath(Platform.getInstallLocation());
		return (loc != null) ? loc.toOSString() : null;
	}

	/**
	 * @param pluginId
	 *                            the name of the plugin to access
	 * @param pathFragment
	 *                            the internal path fragment from the root of the
	 *                            plugin to the file of interest (i.e.
	 *                            /test/abc.def)
	 * @return the file to be represented by the given plugin and internal path
	 *         fragment
	 */
	public static File pluginPathFragmentToFile(String pluginId, String pathFragment) {
		return pluginPathToFile(pluginId, pathFragment);
	}
	
	/** @deprecated must be replaced with getFileInBundle */
	@Deprecated
	public static File pluginPathToFile(String pluginId, String internalPath) {
		// The system property useClassPath picks between class loader lookup and direct bundle
		// entries. It defaults to entries.
		boolean useClassPath = SystemProperties.getBoolean("useClassPath",
                false);
		return pluginPathToFile(pluginId, internalPath, useClassPath);
	}

	/**
	 * @param pluginId
	 *            the name of the plugin to access
	 * @param internalPath
	 *            the internal path from the root of the plugin to the file of
	 *            interest (i.e. xml/abc.def)
	 * @param getFromClasspath
	 *            true, if we want this file on the classpath, false if we want
	 *            it relative to the plugins location.
	 * @return the file to be represented by the given plugin and internal path
	 */
	@Deprecated
	public static File pluginPathToFile(String pluginId, String internalPath,
			boolean getFromClasspath) {
		// A null path stands for the bundle root.
		if (internalPath == null)
			internalPath = "";

		/* Get the plugin for our plugin id */
		Bundle bundle = Platform.getBundle(pluginId);
		if (bundle == null) {
			return null;
		}

		return pluginPathToFile(bundle, internalPath, getFromClasspath);
	}

	/**
	 * Does exactly the same as
	 * {@link #pluginPathToFile(String, String, boolean)} but with a Bundle as
	 * the input parameter.
	 * 
	 * @param bundle
	 *            the bundle this path is in
	 * @param internalPath
	 *            the path inside the bundle
	 * @param getFromClasspath
	 *            true, if we want this file on the classpath, false if we want
	 *            it relative to the plugins location.
	 * @return the file to be represented by the given plugin and internal path
	 */
	@Deprecated
	public static File pluginPathToFile(Bundle bundle, String internalPath,
			boolean getFromClasspath) {
		/*
		 * internalPath is a pathname in the plug-in. We must make sure that it
		 * starts with a preceeding slash.
		 */
		if (!internalPath.startsWith("/")) {
			// After this the path is never empty; the root is always "/".
			internalPath = "/" + internalPath;
		}

		/*
		 * Get an URL to the file/directory identified by internalPath from
		 * different providers.
		 */
		URL url;

		// getResource goes through the bundle class loader, while getEntry looks only inside the
		// bundle itself.
		if (getFromClasspath) {
			/*
			 * Do not use getClass().getResource(...) as it does not consider
			 * the right classloader in the OSGi environment.
			 */
			url = bundle.getResource(internalPath);
		} else {
			/*
			 * Obtain the entry URL directly from the bundle.
			 */
			url = bundle.getEntry(internalPath);
		}

		if (url == null) {
			return null;
		}

		try {
			/* Still we need to further resolve the local location. */
			url = FileLocator.resolve(url);

			/*
			 * Try to resolve the host internal URL to the
			 * locally/network-accessory URL.
			 */
			if ("jar".equalsIgnoreCase(url.getProtocol())) {
				/*
				 * The content of a jar: URL is a ZipFile, which gives the
				 * name of the jar file.
				 */
				if ("".equals(internalPath) || "/".equals(internalPath)) {
					// Only the bundle root can be mapped to a file for a jarred bundle, and that
					// file is the jar itself. Entries inside a jar give null.
					if (url.getContent() instanceof ZipFile) {
						ZipFile urlJar = (ZipFile) url.getContent();
						File jarFile = new File(urlJar.getName());
						if (jarFile.exists()) {
							return jarFile;
						}
					}
					return null;
				} else {
					/*
					 * Cannot reference a file in a JAR (no virtual file
					 * system)
					 */
					return null;
				}

			} else {
				// For unpacked bundles this gives a file: URL on disk.
				url = FileLocator.toFileURL(url);
			}
		} catch (IOException e) {
			return null;
		}

		if (url == null) {
			return null;
		}

		/*
		 * We have our file URL. So let's get the file from this URL to take the
		 * last step in removing any dependencies from the ClassLoader.
		 */
		URI uri;
		try {
			// Cope with spaces not escaped
			uri = new URI(url.toString().replaceAll(" ", "%20"));
		} catch (URISyntaxException e) {
			return null;
		}

		// File(URI) rejects opaque URIs with an exception, so they are turned into null here
		// instead.
		if (uri.isOpaque()) {
			/*
			 * If the URL is opaque, then we cannot create a File from this
			 * URI, as the File constructor only accepts hierarchical "file:"
			 * URIs.
			 */
			return null;
		}
		// Any other URI that File cannot accept is reported as IllegalArgumentException rather
		// than null.
		try {
			return new File(uri);
		} catch (Exception e) {
			throw new IllegalArgumentException("URL " + uri.toASCIIString()
					+ " cannot be converted to file", e);
		}
	}

	/**
	 * Cancels every scheduled or running refresh job and blocks until the running ones end.
	 * Cancellation and interruption are swallowed, so the caller always continues.
	 */
	public static void cancelPendingResourceRefresh() {
		IJobManager jobMan = Job.getJobManager();

		jobMan.cancel(RefreshResourceJob.JOBFAMILY);

		try {
			jobMan.join(RefreshResourceJob.JOBFAMILY, null);
		} catch (OperationCanceledException ex) {
			/* job cancelled */
		} catch (InterruptedException ex) {
			/* waiting interrupted */
		}
	}

	/**
	 * Refreshes the whole subtree below res.
	 */
	public static void refreshResource(IResource res) {
		refreshResource(res, IResource.DEPTH_INFINITE);
	}

	/**
	 * Runs asynchronously: the call returns before the refresh is done. A null resource is
	 * ignored.
	 */
	public static void refreshResource(IResource res, int depth) {
		if (res == null)
			return;

		WorkspaceJob workspaceJob = new RefreshResourceJob(
				"Refreshing workspace resources.", depth, res);

		workspaceJob.schedule();
	}

	/**
	 * Scanning resumes after the inserted replacement, so a replacement that contains the removed
	 * text is not processed again. Example: a\b\c with "\" to "/" gives a/b/c.
	 */
	private static String replaceEveryOccurrence(String source, String remove,
			String replacement) {
		int loc = source.indexOf(remove);
		int rpl = replacement.length();
		int rml = remove.length();
		while (loc != -1) {
			source = source.substring(0, loc) + replacement
					+ source.substring(loc + rml, source.length());
			loc = source.indexOf(remove, loc + rpl);
		}
		return source;
	}
	
    /**
     * Generate a Java class name from the complete file name as returned by 
     * <code>File.getName()</code>.
     * 
     * @param filename filename
     * @return Java class name
     */
    public static String classFileToClassName(String filename) {
        // Example: /com//foo/Bar.class becomes com/foo/Bar after the suffix, the leading slash and
        // the doubled separators are removed. The result is com.foo.Bar.
        if (filename.endsWith(".class"))
            filename = filename.substring(0, filename.length() - 6);
        if (filename.startsWith("/"))
            filename = filename.substring(1, filename.length());
        if (filename.startsWith("\\"))
            filename = filename.substring(1, filename.length());
        // The loop repeats because one pass can leave new doubled separators, e.g. a run of three
        // slashes.
        while (filename.contains("\\\\") || filename.contains("//")) {
            filename = filename.replace("\\\\", "/");
            filename = filename.replace("//", "/");
        }
        // Removes "/." and "\." pieces such as the ./ in a/./b, before the separators are turned
        // into dots.
        filename = filename.replace("/.", "");
        filename = filename.replace("\\.", "");
        filename = filename.replace("/", ".");
        filename = filename.replace("\\", ".");
        return filename;
    }
	
    /**
     * Get File object for a file in bundle plugin.
     * @return File or null if not found or Eclipse file
     */
    public static File getFileInBundle(String plugin, String internalPath) {
        Bundle bundle = Platform.getBundle(plugin);
        if (bundle == null) {
            return null;
        }

        return getFileInBundle(bundle, internalPath);
    }

    /**
     * Get File object for a file in bundle plugin.
     * @return File or null if not found or Eclipse file
     */
    public static File getFileInBundle(Bundle bundle, String internalPath) {
        if (internalPath == null)
            internalPath = "";

        URL url = FileLocator.find(bundle, new Path(internalPath), null);
        if (url == null)
            return null;

        File f;
        try {
            // For a packed bundle this may be a copy extracted to a cache, not a file of the
            // bundle itself.
            URL fileURL = FileLocator.toFileURL(url);
            if (fileURL == null) {
                return null;
            }
            f = new File(fileURL.getFile());
        } catch (IOException ex) {
            return null;
        }

        // A file that does not exist on disk gives null.
        if (!f.exists()) {
            // empty path or application closed
            return null;
        }
        
        File originalBundlePath = getBundlePath(bundle);
        if (originalBundlePath == null) {
            return null;
        }

        if (originalBundlePath.equals(f)) {
            return f;
        }
        // A file that lies inside the bundle's own directory is returned as is; only files outside
        // it are treated as cached copies.
        String s = Files.getRelativePath(originalBundlePath.getAbsolutePath(), f, null);
        if (s != null) {
            return f;
        }

        // if file is older than bundle then it may have changed, delete it
        // and try again
        if (f.lastModified() < getBundleLastModified(bundle)) {
            // A cached copy older than the bundle is deleted and extracted again through the
            // recursive call. When getBundleLastModified fails it gives -1, so the time test is
            // false and nothing is deleted. If the delete fails, the old copy is returned.
            if (f.delete()) {
                return getFileInBundle(bundle, internalPath);
            }
        }
        return f;
    }

    /**
     * Get the path of the root of the local copy of a bundle.
     * 
     * @param bundle The bundle
     * @return The absolute path of the root of the bundle or null if failed
     */
    public static File getBundlePath(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        // This gives the jar file for a packed bundle or the directory for an unpacked one. Only
        // when that fails is the root entry converted through FileLocator.
        File path = pluginPathToFile(bundle, "", false);
        if (path == null) {
            URL url;
            try {
                url = FileLocator.toFileURL(bundle.getEntry(""));
            } catch (IOException ex) {
                return null;
            }
            path = new File(url.getFile());
        }
        return path;
    }

    /**
     * Get the last modification of the bundle.
     * 
     * @param bundle The bundle
     * @return The last modification or -1 if failed
     */
    public static long getBundleLastModified(Bundle bundle) {
        File path = ResourceUtils.getBundlePath(bundle);
        // -1 tells callers the time is unknown; getFileInBundle relies on this never being newer
        // than any file.
        if (path == null) {
            return -1;
        }
        return path.lastModified();
    }

}
