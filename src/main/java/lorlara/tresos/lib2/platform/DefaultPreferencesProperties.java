package lorlara.tresos.lib2.platform;

import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.util.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;

/**
 * Reader for default preferences files.
 * Reads the properties from the default preferences file,
 * and returns corresponding values.
 */
public class DefaultPreferencesProperties
{
	public final static String DEFAULT_PREFERENCES_FILE = "defaultPreferences.properties";

	/** Singleton instance */
	public static final DefaultPreferencesProperties INSTANCE = new DefaultPreferencesProperties();
	

	/** the java properties read from the file */
	private volatile Properties m_properties = null;


	/**
	 * Hidden constructor, singleton pattern.
	 */
	private DefaultPreferencesProperties()
	{
	}
	
	/**
	 * Resets the preferences.
	 */
	public void reset()
	{
		// The next access reads the file again, discarding values set through put.
		m_properties = null;
	}

	/**
	 * Tries to get value.
	 * 
	 * @param key Name of the property.
	 * @param defaultValue Default value to return, if value was not given.
	 * @return Value read from the default preferences file.
	 */
	public String get(String key, String defaultValue)
	{
		loadProperties();

		return m_properties.getProperty(key, defaultValue);
	}

	/**
	 * Tries to get value.
	 * 
	 * @param key Name of the property.
	 * @param defaultValue Default value to return, if value was not given.
	 * @return Value read from the default preferences file.
	 */
	public boolean get(String key, boolean defaultValue)
	{
		String s;
		boolean b;
		
		loadProperties();

		// The default is passed as fallback, so s is not null here; a missing key parses the
		// default's own text back.
		s = m_properties.getProperty(key, Boolean.toString(defaultValue));
		if(s == null)
			return defaultValue;

		try
		{
			// parseBoolean never throws: only "true" in any letter case gives true, so "yes" or
			// "1" yields false rather than the default.
			b = Boolean.parseBoolean(s);
		}
		catch(NumberFormatException e)
		{
			// illegal number, ignore the value
			return defaultValue;
		}

		return b;
	}

	/**
	 * Tries to get value.
	 * 
	 * @param key Name of the property.
	 * @param defaultValue Default value to return, if value was not given.
	 * @return Value read from the default preferences file.
	 */
	public byte get(String key, byte defaultValue)
	{
		String s;
		byte b;
		
		loadProperties();

		s = m_properties.getProperty(key, Byte.toString(defaultValue));
		if(s == null)
			return defaultValue;

		try
		{
			// Text outside the byte range, such as "300", throws NumberFormatException and returns
			// the default.
			b = Byte.parseByte(s);
		}
		catch(NumberFormatException e)
		{
			// illegal number, ignore the value
			return defaultValue;
		}

		return b;
	}

	/**
	 * Tries to get value.
	 * 
	 * @param key Name of the property.
	 * @param defaultValue Default value to return, if value was not given.
	 * @return Value read from the default preferences file.
	 */
	public short get(String key, short defaultValue)
	{
		String s;
		short n;
		
		loadProperties();

		s = m_properties.getProperty(key, Short.toString(defaultValue));
		if(s == null)
			return defaultValue;

		try
		{
			n = Short.parseShort(s);
		}
		catch(NumberFormatException e)
		{
			// illegal number, ignore the value
			return defaultValue;
		}

		return n;
	}

	/**
	 * Tries to get value.
	 * 
	 * @param key Name of the property.
	 * @param defaultValue Default value to return, if value was not given.
	 * @return Value read from the default preferences file.
	 */
	public int get(String key, int defaultValue)
	{
		String s;
		int n;
		
		loadProperties();

		s = m_properties.getProperty(key, Integer.toString(defaultValue));
		if(s == null)
			return defaultValue;

		try
		{
			// Properties.load keeps trailing spaces in values, so "42 " fails here and yields the
			// default.
			n = Integer.parseInt(s);
		}
		catch(NumberFormatException e)
		{
			// illegal number, ignore the value
			return defaultValue;
		}

		return n;
	}

	/**
	 * Tries to get value.
	 * 
	 * @param key Name of the property.
	 * @param defaultValue Default value to return, if value was not given.
	 * @return Value read from the default preferences file.
	 */
	public long get(String key, long defaultValue)
	{
		String s;
		long n;
		
		loadProperties();

		s = m_properties.getProperty(key, Long.toString(defaultValue));
		if(s == null)
			return defaultValue;

		try
		{
			n = Long.parseLong(s);
		}
		catch(NumberFormatException e)
		{
			// illegal number, ignore the value
			return defaultValue;
		}

		return n;
	}

	/**
	 * Tries to get value.
	 * 
	 * @param key Name of the property.
	 * @param defaultValue Default value to return, if value was not given.
	 * @return Value read from the default preferences file.
	 */
	public float get(String key, float defaultValue)
	{
		String s;
		float n;
		
		loadProperties();

		s = m_properties.getProperty(key, Float.toString(defaultValue));
		if(s == null)
			return defaultValue;

		try
		{
			// Unlike the integer parsers, parseFloat trims whitespace, so "1.5 " is accepted.
			n = Float.parseFloat(s);
		}
		catch(NumberFormatException e)
		{
			// illegal number, ignore the value
			return defaultValue;
		}

		return n;
	}

	/**
	 * Tries to get value.
	 * 
	 * @param key Name of the property.
	 * @param defaultValue Default value to return, if value was not given.
	 * @return Value read from the default preferences file.
	 */
	public double get(String key, double defaultValue)
	{
		String s;
		double n;
		
		loadProperties();

		s = m_properties.getProperty(key, Double.toString(defaultValue));
		if(s == null)
			return defaultValue;

		try
		{
			n = Double.parseDouble(s);
		}
		catch(NumberFormatException e)
		{
			// illegal number, ignore the value
			return defaultValue;
		}

		return n;
	}
	

	/**
	 * Changes an entry.
	 * For testing only!
	 * 
	 * @param key The key of the entry to change.
	 * @param value The new value.
	 * 
	 * @deprecated Do not use! For testing purposes only!
	 */
	@Deprecated
	public void put(String key, String value)
	{
		loadProperties();
		
		m_properties.setProperty(key, value);
	}
	
	/**
	 * Loads properties if not loaded yet.
	 */
	private void loadProperties()
	{
		File defaultPreferencesFile;

		// already loaded?
		if(m_properties != null)
			return;

		// The null check is repeated inside the lock, so a thread that waited here keeps the set
		// another thread loaded (and its put() values); the volatile field publishes a fully
		// loaded set.
		synchronized(this)
		{
			Properties properties;
			File configurationDir;
			FileInputStream is = null;

			if(m_properties != null)
			{
				return;
			}

			// we take the properties into a local variable to prevent other threads from using a partially loaded property set
			properties = new Properties();
			
			// Every exit from this block, including the early returns and a read error, runs the
			// finally clause and stores the set, so m_properties is never null afterwards. A
			// missing directory or file or an IOException leaves an empty set, and lookups fall
			// back to their defaults until reset().
			try
			{
				// find the configuration directory
				configurationDir = new File(Platform.getConfigurationLocation().getURL().getFile());
				if(!configurationDir.isDirectory())
					// no executing directory? forget it!
					return;
				
				// find the properties file
				defaultPreferencesFile = new File(configurationDir, DEFAULT_PREFERENCES_FILE);
				if(!defaultPreferencesFile.canRead())
				{
					File configurationParentDir;
					
					// Fallback beside the install directory: an install location of /tools/app gives
					// /tools/installFiles/configuration/defaultPreferences.properties.
					configurationParentDir = new File(Platform.getInstallLocation().getURL().getFile()).getParentFile();
					// try another one in the "installFiles" directory
					defaultPreferencesFile = new File(new File(new File(configurationParentDir, "installFiles"), "configuration"), DEFAULT_PREFERENCES_FILE);
					if(!defaultPreferencesFile.canRead())
						// no file there, too? forget it!
						return;
				}
				
				// read the properties from the file
				is = new FileInputStream(defaultPreferencesFile);
				properties.load(is);
			}
			catch(IOException e)
			{
				// tell about the error
				ErrorLog.INSTANCE.log(e);
				
				return;
			}
			finally
			{
				// close the file again
				Files.close(is);
				
				// set/store the properties
				m_properties = properties;
			}
		}
	}
	
	/**
	 * Flags if a preference is set, i.e. containd in property set.
	 * 
	 * @param key Name of the preference.
	 * @return True, if the preference is set.
	 */
	public boolean containsKey(String key)
	{
		loadProperties();
		
		// True only for keys in the file or added by put, never for a value that would come from a
		// caller's default.
		return m_properties.containsKey(key);
	}
}
