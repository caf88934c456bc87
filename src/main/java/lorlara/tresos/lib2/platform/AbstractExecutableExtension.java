package lorlara.tresos.lib2.platform;

import java.util.Hashtable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

/**
 * Abstract base class for classes which can be loaded from the extension registry.
 */
public abstract class AbstractExecutableExtension implements IExecutableExtension
{
	private IConfigurationElement m_configElement = null;
	private Hashtable<String, String> m_parameters = null;
	
	
	/**
	 * Loads data to initialize the extension.
	 * Implements method {IExecutableExtension#setInitializationData(IConfigurationElement, String, Object)}. 
	 * 
	 * @param configElement The configuration element providing data.
	 * @param propertyName The contributor's name for the property providing data.
	 * @param data Specific extension data provided by the contributor.
	 * @throws CoreException
	 */
	public void setInitializationData(IConfigurationElement configElement, String propertyName, Object data) throws CoreException
	{
		// The element is kept as given; until this method runs, getContributor and
		// getConfigElement return null.
		m_configElement = configElement;

		// Any other data, including null or a plain string, leaves the parameters unchanged. Keys
		// and values are read back as strings, so a contributor must supply string entries only.
		if(data instanceof Hashtable)
			m_parameters = (Hashtable)data;
	}
	
	/**
	 * Gets the name of the contributing plugin.
	 * Note that bundle name and plugin name are not necessarily the same.
	 * 
	 * @return Name of the contributor which provided the extension.
	 */
	public String getContributor()
	{
		if(m_configElement != null)
			return m_configElement.getContributor().getName();
		else
			return null;
	}		
	
	/**
	 * Gets the configuration element which was provided for the extension.
	 * @return The configuration element.
	 */
	public IConfigurationElement getConfigElement()
	{
		return m_configElement;
	}
	
	
	/**
	 * Gets the parameter names contributed by the plugin.
	 * @return Array of parameter names.
	 */
	public String[] getParameterNames()
	{
		// No parameter table yields an empty array, never null.
		if(m_parameters == null)
			return new String[0];
		else
		  	  return m_parameters.keySet().toArray(new String[0]);
	}

	/**
	 * Gets the parameter value for the given parameter name.
	 * @param name The name of the parameter to get the value for.
	 * @return The value or null, if not found.
	 */
	public String getParameterValue(String name)
	{
		if(m_parameters == null)
			return null;
		else
			return m_parameters.get(name);
	}
}
