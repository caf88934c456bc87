package lorlara.tresos.lib2.util.eclipse;

import lorlara.tresos.lib2.generated.operationstatus.PlatformOperationStatus;
import lorlara.tresos.lib2.platform.ResourceUtils;
import lorlara.tresos.lib2.plugin.PlugInLib2;
import lorlara.tresos.lib2.util.OperationStatus;

import java.io.File;
import java.util.Dictionary;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.osgi.util.ManifestElement;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.Version;

/**
 * Static helpers for querying OSGi bundles, starting installed ones and collecting a bundle's
 * classpath as files.
 */
public class BundleUtils
{

	/**
	 * Get all bundles currently installed
	 * @return all bundles currently installed, in any state
	 */
	public static Bundle[] getAllBundles()
	{
		BundleContext context = PlugInLib2.getDefault().getBundleContext();
		if (context == null)
		{
			// Null when the lib2 plug-in's bundle context is not available.
			return null;
		}
		return context.getBundles();
	}

	/**
	 * Get all bundles installed in specified state
	 * @param state either ACTIVE, INSTALLED, RESOLVED, UNINSTALLED
	 * @return all bundles installed in specified state
	 */
	public static Bundle[] getAllBundles(int state)
	{
		Vector<Bundle> result = new Vector<>();
		Bundle[] bundles = BundleUtils.getAllBundles();
		if (bundles == null)
		{
			return new Bundle[] {};
		}
		for (Bundle bundle : bundles)
		{
			// collect all bundles in the given state that are not fragments
			boolean isFragment = bundle.getHeaders().get("Fragment-Host") != null;
			if (!isFragment && bundle.getState() == state)
			{
				result.add(bundle);
			}
		}
		return result.toArray(new Bundle[] {});
	}

	/**
	 * Start all non-fragment bundles currently in INSTALLED state.
	 *
	 * @param status receives a status for each bundle that could not be started
	 */
	public static void checkBundles(OperationStatus status)
	{
		Bundle[] bundles = BundleUtils.getAllBundles(Bundle.INSTALLED);
		for (Bundle bundle : bundles)
		{
			try
			{
				// A failing bundle is recorded in status and does not stop the remaining bundles
				// from being started.
				bundle.start();
			}
			catch (BundleException e)
			{
				status.addStatus(PlatformOperationStatus.MSG_FAILED_STARTING_BUNDLE(bundle.getSymbolicName(), e.getMessage()), e);
			}
		}
	}

	/**
	 * Get the full classpath of a plugin.
	 *
	 * @param p the {@link Plugin} for which to retrieve the classpath
	 * @return {@link Set} of all {@link File}s that are contained in the classpath
	 * @throws BundleException if the OSGi bundle of the plugin fails
	 */
	public static Set<File> getPluginClasspath(Plugin p) throws BundleException
	{
		return getBundleClasspath(p.getBundle());
	}

	/**
	 * Get the full classpath of a bundle.
	 *
	 * @param bundle the OSGi {@link Bundle} for which to retrieve the classpath
	 * @return {@link Set} of all {@link File}s that are contained in the classpath
	 * @throws BundleException if there is any problem with the OSGi bundle
	 */
	public static Set<File> getBundleClasspath(Bundle bundle) throws BundleException
	{
		// LinkedHashSet drops duplicate locations while keeping the order in which they are added.
		LinkedHashSet<File> classPath = new LinkedHashSet<File>();
		addBundleClasspath(bundle, classPath, false);
		return classPath;
	}

	/**
	 * Add the classpath parts of the bundle to the classPath Set.
	 *
	 * For resolving of an imported package or required bundle the following is done:
	 * <ul>
	 * <li>Get the versions/version-range expected for the package or bundle-name from bundle headers</li>
	 * <li>Look for the available bundles exporting the package</li>
	 * <li>Add the first of them that provides the expected exported version of the package</li>
	 * </ul>
	 * @param bundle the {@link Bundle} whose classpath to add
	 * @param classPath the {@link Set} of {@link File}s to which to add the classpath parts
	 * @param inRecursion whether to process dependencies via package import and bundle requirements or not
	 * @throws BundleException if there is an error with the OSGi bundle
	 */
	private static void addBundleClasspath(Bundle bundle, Set<File> classPath, boolean inRecursion) throws BundleException
	{
		// The order of these three calls sets the classpath order: own entries, then imported
		// packages, then required bundles.
		Dictionary<?, ?> bundleHeaders = bundle.getHeaders();

		// add bundles classpath
		addBundleClasspath(bundle, bundleHeaders, classPath);

		// add imported packages from bundle headers
		addImportedPackages(bundle, bundleHeaders, classPath, inRecursion);

		// add required bundles from bundle headers
		addRequiredBundles(bundle, bundleHeaders, classPath, inRecursion);
	}

	/**
	 * Add Bundle-ClassPath entries to the classPath Set.
	 *
	 * @param bundle the Bundle whose classpath to add
	 * @param bundleHeaders the Bundle's headers
	 * @param classPath the Set of File to which classpath parts are added
	 */
	private static void addBundleClasspath(Bundle bundle, Dictionary<?, ?> bundleHeaders, Set<File> classPath)
	{
		// A bundle installed from a .jar contributes only its root. Otherwise each
		// Bundle-ClassPath entry is added, or the root when that header is missing or not a
		// String.
		if (bundle.getLocation().endsWith(".jar"))
		{
			addToClasspath("", bundle, classPath);
		}
		else
		{
			Object bClasspath = bundleHeaders.get("Bundle-ClassPath");
			if (bClasspath instanceof String)
			{
				StringTokenizer tokenizer = new StringTokenizer((String) bClasspath, ",");
				while (tokenizer.hasMoreTokens())
				{
					addToClasspath(tokenizer.nextToken(), bundle, classPath);
				}
			}
			else
			{
				addToClasspath("", bundle, classPath);
			}
		}
	}

	/**
	 * Add the classpath of imported Packages to the classPath Set.
	 *
	 * @param bundle the Bundle whose Import-Package classpaths parts to add
	 * @param bundleHeaders the Bundle's headers
	 * @param classPath the Set of File to which classpath parts are added
	 * @param inRecursion whether to process dependencies via package import and bundle requirements or not
	 * @throws BundleException if there is an error with the OSGi bundle
	 */
	private static void addImportedPackages(Bundle bundle, Dictionary<?, ?> bundleHeaders, Set<File> classPath, boolean inRecursion) throws BundleException
	{
		// Imports are followed only for the bundle passed to getBundleClasspath, never for bundles
		// reached through Require-Bundle.
		if (inRecursion || bundleHeaders.get(Constants.IMPORT_PACKAGE) == null)
		{
			return;
		}
		// A bundle that is not started has no context of its own.
		Bundle[] allBundles = getAllBundles();
		ManifestElement[] elements = ManifestElement.parseHeader(Constants.IMPORT_PACKAGE, (String) bundleHeaders.get(Constants.IMPORT_PACKAGE));
		imports: for (ManifestElement element : elements)
		{
			// attempt to resolve each imported package's version range by adding
			// a bundle which exports the imported package with a fitting version
			String importPkgName = element.getValueComponents()[0];
			String versionRangeAttribute = element.getAttribute(Constants.VERSION_ATTRIBUTE);
			VersionRange importPkgVersion;
			if (versionRangeAttribute != null)
			{
				importPkgVersion = new VersionRange(versionRangeAttribute);
			}
			else
			{
				// Without a version attribute, any exporter of the package is accepted, including
				// one that declares no version.
				importPkgVersion = VersionRange.emptyRange;
			}
			for (Bundle b : allBundles)
			{
				Dictionary<String, String> bdict = b.getHeaders();
				if (bdict.get(Constants.EXPORT_PACKAGE) != null)
				{
					ManifestElement[] expPkgs = ManifestElement.parseHeader(Constants.EXPORT_PACKAGE, bdict.get(Constants.EXPORT_PACKAGE));
					for (ManifestElement expPkg : expPkgs)
					{
						String exportPkgName = expPkg.getValueComponents()[0];
						if (importPkgName.equals(exportPkgName))
						{
							String version = expPkg.getAttribute(Constants.VERSION_ATTRIBUTE);
							Version exportPkgVersion;
							if (version != null)
							{
								exportPkgVersion = new Version(version);
							}
							else
							{
								exportPkgVersion = null;
							}
							if (importPkgVersion == VersionRange.emptyRange || importPkgVersion.isIncluded(exportPkgVersion))
							{
								// The first bundle in getBundles order whose export fits wins; the
								// next Import-Package element is examined then.
								addBundleClasspath(b, bdict, classPath);

								// add only one bundle to the class path.
								continue imports;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Add the classpath of required bundles from the bundle headers to the given Set of File.
	 *
	 * @param bundle the Bundle whose Require-Bundle classpaths parts to add
	 * @param bundleHeaders the Bundle's headers
	 * @param classPath the Set of File to which classpath parts are added
	 * @param inRecursion whether to process dependencies via package import and bundle requirements or not
	 * @throws BundleException if there is an error with the OSGi bundle
	 */
	private static void addRequiredBundles(Bundle bundle, Dictionary<?, ?> bundleHeaders, Set<File> classPath, boolean inRecursion) throws BundleException
	{
		if (bundleHeaders.get(Constants.REQUIRE_BUNDLE) == null)
		{
			return;
		}
		ManifestElement[] elements = ManifestElement.parseHeader(Constants.REQUIRE_BUNDLE, (String) bundleHeaders.get(Constants.REQUIRE_BUNDLE));
		for (ManifestElement element : elements)
		{
			// attempt to resolve each required bundle's version range by adding
			// the bundle itself
			String symbolicName = element.getValueComponents()[0];
			String versionRangeAttribute = element.getAttribute(Constants.BUNDLE_VERSION_ATTRIBUTE);
			VersionRange versionRange;
			if (versionRangeAttribute != null)
			{
				versionRange = new VersionRange(versionRangeAttribute);
			}
			else
			{
				versionRange = VersionRange.emptyRange;
			}
			boolean reexport = false;
			String visibilityDirective = element.getDirective(Constants.VISIBILITY_DIRECTIVE);
			if (visibilityDirective != null)
			{
				reexport = Constants.VISIBILITY_REEXPORT.equals(visibilityDirective);
			}
			boolean optional = false;
			String resolutionDirective = element.getDirective(Constants.RESOLUTION_DIRECTIVE);
			if (resolutionDirective != null)
			{
				optional = Constants.RESOLUTION_OPTIONAL.equals(resolutionDirective);
			}

			/*
			 * check whether bundle matching symbolic name and version range can be found and ignore it if absent and matching bundle has been marked optional
			 */
			Bundle reqBundle = null;
			// At the top level every Require-Bundle entry is followed. Inside recursion only
			// entries with visibility:=reexport are followed.
			if (!inRecursion || reexport)
			{
				// Platform.getBundles narrows by name and minimum version only; the loop below
				// applies the full range, including its upper bound.
				Bundle[] bundles = Platform.getBundles(symbolicName, versionRange.getMinimum().toString());
				// An optional requirement with no installed candidate is skipped.
				if (bundles == null && optional)
				{
					continue;
				}
				// A required bundle that is not installed adds nothing, like one outside the range.
				if (bundles == null)
				{
					bundles = new Bundle[0];
				}

				for (Bundle b : bundles)
				{
					Version bundleVersion = getBundleVersion(b);
					if (bundleVersion != null)
					{
						if (versionRange.isIncluded(bundleVersion))
						{
							reqBundle = b;
							break;
						}
					}
				}
			}
			// When no candidate fits the range, the requirement adds nothing. Recursion passes
			// true, so the required bundle's own imports are not followed.
			if (reqBundle != null)
			{
				addBundleClasspath(reqBundle, classPath, true);
			}
		}
	}

	/**
	 * Add a path of code consisting either of a jar file or folder to the classpath.
	 *
	 * @param filename the path of a location to add to the classpath
	 * @param bundle the {@link Bundle} from which to add the location
	 * @param classPath the {@link Set} of {@link File}s to which the location is added
	 */
	private static void addToClasspath(String filename, Bundle bundle, Set<File> classPath)
	{
		// Each entry is probed at the bundle root, under /build/classes/ and under /bin/. Every
		// non-null result is added, so one entry can contribute up to three locations.
		File file = ResourceUtils.pluginPathToFile(bundle, "/" + filename, false);
		if (file != null)
		{
			classPath.add(file);
		}
		file = ResourceUtils.pluginPathToFile(bundle, "/build/classes/" + filename, false);
		if (file != null)
		{
			classPath.add(file);
		}
		file = ResourceUtils.pluginPathToFile(bundle, "/bin/" + filename, false);
		if (file != null)
		{
			classPath.add(file);
		}
	}

	/**
	 * @param bundle {@link Bundle} to get version for
	 * @return the {@link Version} of the bundle from its manifest
	 */
	public static Version getBundleVersion(Bundle bundle)
	{
		if (bundle == null)
		{
			return null;
		}

		Object o = bundle.getHeaders().get(Constants.BUNDLE_VERSION);
		if (o instanceof String)
		{
			// Trimmed because manifest values can carry surrounding whitespace. Version rejects a
			// malformed string with IllegalArgumentException.
			return new Version(((String) o).trim());
		}
		// Null is returned only for a null bundle; a missing or non-String Bundle-Version header
		// throws instead.
		throw new RuntimeException("Unable to read bundle version.");
	}

	/**
	 * Determines if the plugIn is optionally required by a requireBundle.
	 *
	 * @param bundle
	 *            the requesting bundle
	 * @param plugIn
	 *            the symbolicName of the plugin, which is tested for beeing
	 *            required on the requireBundle
	 * @return true if the plugin is required with optional resolution. In every other
	 *         case false.
	 */
	public static boolean isRequiredOptional(Bundle bundle, String plugIn)
	{
		if (bundle == null || plugIn == null)
		{
			return false;
		}
		Dictionary<String, String> headers = bundle.getHeaders();
		String requireBundle = headers.get(Constants.REQUIRE_BUNDLE);
		if (requireBundle == null)
		{
			return false;
		}
		try
		{
			ManifestElement[] elements = ManifestElement.parseHeader(Constants.REQUIRE_BUNDLE, requireBundle);
			for (ManifestElement manifestElement : elements)
			{
				String value = manifestElement.getValue();
				// The whole element value must equal plugIn exactly, and the first optional match
				// returns true.
				if (value.equals(plugIn))
				{
					if (Constants.RESOLUTION_OPTIONAL.equals(manifestElement.getDirective(Constants.RESOLUTION_DIRECTIVE)))
					{
						return true;
					}
				}
			}
		}
		catch (BundleException e)
		{
			// An unparsable Require-Bundle header counts as not optional.
			return false;
		}
		return false;
	}

	/**
	 * @param bundle
	 *            the bundle to get the state for
	 * @return a string representation of the bundle state (UNINSTALLED,
	 *         INSTALLED, ACTIVE, RESOLVED, STARTING, STOPPING, UNKNOWN)
	 */
	public static String stateString(Bundle bundle) {
		// Any state outside the six listed constants maps to "UNKNOWN".
		switch (bundle.getState()) {
		case Bundle.UNINSTALLED:
			return "UNINSTALLED";
		case Bundle.INSTALLED:
			return "INSTALLED";
		case Bundle.ACTIVE:
			return "ACTIVE";
		case Bundle.RESOLVED:
			return "RESOLVED";
		case Bundle.STARTING:
			return "STARTING";
		case Bundle.STOPPING:
			return "STOPPING";
		default:
			return "UNKNOWN";
		}
	}
}
