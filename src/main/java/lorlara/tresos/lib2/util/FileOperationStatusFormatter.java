/*
 * Formats File and URL parameters as an absolute path or external form. The result passes through
 * the inherited getShortenedString with the brief flag. Any other non-null object falls back to
 * toString.
 */
package lorlara.tresos.lib2.util;

import java.io.File;
import java.net.URL;

/**
 * Formats java.io.File and java.net.URL objects
 */
public class FileOperationStatusFormatter extends DefaultOperationStatusEnrichFormatter {

	public boolean canFormatParameter(Object parameter) {
		return (parameter instanceof File) || (parameter instanceof URL);
	}

	public String formatParameter(Object parameter, boolean localized, boolean brief) {
		if (parameter == null)
			return null;
		
		if (parameter instanceof File) {
			String path = ((File) parameter).getAbsolutePath();
			return getShortenedString(path, brief);
		} else if (parameter instanceof URL) {
			String url = ((URL) parameter).toExternalForm();
			return getShortenedString(url, brief);
		} else
			return parameter.toString(); 
	}
}
