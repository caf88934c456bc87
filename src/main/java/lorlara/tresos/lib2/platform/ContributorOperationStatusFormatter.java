/*
 * Formats parameters: an IContributor becomes its contributor name, any other object its
 * toString(), and null a dash.
 */
package lorlara.tresos.lib2.platform;

import lorlara.tresos.lib2.util.DefaultOperationStatusEnrichFormatter;

import org.eclipse.core.runtime.IContributor;

/**
 * Formatter for IContributor
 */
public class ContributorOperationStatusFormatter extends DefaultOperationStatusEnrichFormatter
{
	@Override
	public boolean canFormatParameter(Object obj)
	{
		return obj instanceof IContributor;
	}
	
	@Override
	public String formatParameter(Object obj, boolean localized, boolean brief)
  {
		// This guard lets callers pass any object, so the cast below is reached only for
		// contributors.
		if(!canFormatParameter(obj))
			return obj != null ? obj.toString() : "-";
			
		IContributor contributor = (IContributor)obj;

		return contributor.getName();
	}
}
