/*
 * Reads typed option values by name from a wrapped map, which callers may also fetch whole. Each
 * getter returns the caller's default when the map is null, the key is missing, the value is not a
 * String, or the String cannot be converted. Only String values are ever converted.
 */
package lorlara.tresos.lib2.util;

import lorlara.tresos.lib2.util.converters.BooleanValues;
import lorlara.tresos.lib2.util.converters.IntegerValues;

import java.util.Map;

public class Options<X,Y>
{
  private Map<X,Y> m_options = null;

  public Options( Map<X,Y> options_ )
  {
    m_options = options_;
  }
  
  public Map<X,Y> getOptions()
  {
    return m_options;
  }
  
  public boolean isOption( String name_ )
  {
    return m_options != null && m_options.containsKey( name_ );
  }
  
  public boolean getBooleanOption( String name_, boolean defaultValue_ )
  {
    if (m_options == null )
    {
      return defaultValue_;
    }
    Object o = m_options.get( name_ );
    if( o != null )
    {
      if( o instanceof String )
      {
        return BooleanValues.toBoolean((String)o, false, defaultValue_ );
      }
    }
    
    return defaultValue_;
  }
  
  public String getStringValue( String name_, String defaultValue_ )
  {
    if (m_options == null )
    {
      return defaultValue_;
    }
    Object o = m_options.get( name_ );
    if( o != null )
    {
      if( o instanceof String )
      {
        return (String)o;
      }
    }
    return defaultValue_;
  }
  
  public long getIntegerValue( String name_, long defaultValue_ )
  {
    if (m_options == null )
    {
      return defaultValue_;
    }
    Object o = m_options.get( name_ );
    if( o != null )
    {
      if( o instanceof String )
      {
        try
        {
          return IntegerValues.toInteger( (String)o );
        }
        catch( NumberFormatException nfx_ )
        {
          // A NumberFormatException from the conversion yields the default instead of propagating.
          return defaultValue_;
        }
      }
    }
    return defaultValue_;
  }
  
  public double getFloatValue( String name_, double defaultValue_ )
  {
    if (m_options == null )
    {
      return defaultValue_;
    }
    Object o = m_options.get( name_ );
    if( o != null )
    {
      if( o instanceof String )
      {
        try
        {
          return Double.parseDouble( (String)o );
        }
        catch( Exception x_ )
        {
          return defaultValue_;
        }
      }
    }
    return defaultValue_;
  }
}
