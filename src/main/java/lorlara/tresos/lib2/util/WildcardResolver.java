/*
 * Expands a path whose file-name part may contain * wildcards into the regular files of one folder
 * that match it. The constructor splits the string into a folder, a file-name pattern and an
 * optional content type after the rightmost "@". resolveWildCardPath then matches each folder
 * entry against a regex built from the pattern and appends the suffix to each hit.
 */
package lorlara.tresos.lib2.util;

import lorlara.tresos.lib2.generated.operationstatus.PlatformOperationStatus;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WildcardResolver
{
	private static class PathInfo
	{
		public final String folderName;
		public final String fileName;
		public final String contentType;

		public PathInfo(String folderName, String fileName, String contentType)
		{
			this.folderName = folderName;
			this.fileName = fileName;
			// Keeps the "@" with a non-empty type so it can be appended verbatim to every result;
			// an empty type appends nothing.
			this.contentType = (contentType.length() > 0 ? CONTENT_TYPE_INDICATOR : "") + contentType;
		}

		@Override
		public String toString()
		{
			return folderName + "/" + fileName + contentType;
		}
	}

	// the part of the path after the rightmost "@" indicates the content type (if any)
	private static final String CONTENT_TYPE_INDICATOR = "@";
	private final PathInfo pathInfo;
	private final Path basePath;

	/**
	 * @param path the path that may contain wildcard(s) (*).
	 * @param basePath (optional) relative paths will be resolved relative to this base path.
	 */
	public WildcardResolver(String path, Path basePath)
	{
		this.pathInfo = getPathInfo(path);
		this.basePath = basePath;
	}

	public List<String> resolveWildCardPath(OperationStatus status)
	{
		List<String> ret = new LinkedList<String>();
		boolean isRelativePath = false;
		Path folderPath = Paths.get(pathInfo.folderName);
		// Without a base path, a relative folder is listed against the working directory and its
		// hits stay unrelativized.
		if (!folderPath.isAbsolute() && basePath != null)
		{
			folderPath = Paths.get(basePath.toString(), folderPath.toString());
			isRelativePath = true;
		}
		String fileNameRegEx = getFileNameRegEx(pathInfo.fileName);
		Pattern filePattern = Pattern.compile(fileNameRegEx);
		File folder = folderPath.toFile();
		// list() yields null when the folder is missing or not a directory, which leaves the
		// result empty.
		String[] files = folder.list();
		if (files != null)
		{
			for (String fileName : files)
			{
				Matcher matcher = filePattern.matcher(fileName);

				// matches() needs the whole name to fit, so "*.c" rejects "a.cpp".
				if (matcher.matches())
				{
					Path filePath = folderPath.resolve(fileName);

					if (filePath.toFile().isFile())
					{
						if (isRelativePath)
						{
							if (basePath == null)
							{
								status.addStatus(PlatformOperationStatus.CANNOT_RESOLVE_RELATIVE_PATH(pathInfo.fileName));
								return ret;
							}
							// Turns base/sub/a.c back into sub/a.c.
							ret.add(basePath.relativize(filePath).toString() + pathInfo.contentType);
						}
						else
						{
							ret.add(filePath.toString() + pathInfo.contentType);
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Turns each * into .* and every other character into a Unicode regex escape, so dots and
	 * other metacharacters match literally.
	 */
	private String getFileNameRegEx(String fileName)
	{
		StringBuilder b = new StringBuilder();

		for (int i = 0; i < fileName.length(); i++)
		{
			char ch = fileName.charAt(i);

			if ('*' == ch)
			{
				b.append(".*");
			}
			else
			{
				b.append(String.format("\\u%04x", (int) ch));
			}
		}
		return b.toString();
	}

	/**
	 * Only the file-name part is searched for *, so a * in a folder name does not make this true.
	 */
	public boolean isWildcardPath()
	{
		boolean ret = false;
		// first: check for wildcards (*) without checking the content type
		if (pathInfo.fileName.contains("*"))
		{
			// second: check if there is a valid path
			try
			{
				Paths.get(pathInfo.folderName);
				ret = true;
			}
			catch (InvalidPathException e)
			{
				ret = false;
			}
		}
		return ret;
	}

	private PathInfo getPathInfo(String path)
	{
		Pair<String, String> pathAndContentType = splitByRightmostToken(path, CONTENT_TYPE_INDICATOR);
		String contentType = pathAndContentType.getLast();
		File file = new File(pathAndContentType.getFirst());
		// A bare name such as "x*.c" has no parent and is looked up in ".".
		String folderName = file.getParent() != null ? file.getParent() : ".";
		String fileName = file.getName();
		return new PathInfo(folderName, fileName, contentType);
	}

	private Pair<String, String> splitByRightmostToken(String inputString, String token)
	{
		String left = inputString;
		String right = "";
		int idx = inputString.lastIndexOf(token);

		// idx > 0 keeps a leading "@" in the path, so "@x" has no content type; a trailing "@"
		// gives an empty one.
		if (idx > 0 && idx < inputString.length())
		{
			left = inputString.substring(0, idx);
			right = inputString.substring(idx + 1, inputString.length());
		}
		return new Pair<String, String>(left, right);
	}
}
