package lorlara.tresos.lib2.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class representing a product version. 
 * A product version has a prefix, major, minor and patch version number and a postfix.
 * Minor and patch version numbers are optional. If not given their value is set to -1.
 * 
 * Examples:
 * "1", "1.2", "1.2.3" and "1 PRE2" are valid version.
 * ".2" and "*.2" are invalid strings.
 */
public class Version implements Comparable<Object>
{
  public static final int VALUE_UNDEF = -1;

  /**
   * All parts are undefined; it prints as "*".
   */
  public static final Version UNDEF = new Version( null, -1, -1, -1, null );

  private String m_prefix = null; // optionaler String (wenn existent von Value getrennt durch ein " " )
  private int m_major = -1; // major version, -1 == undef
  private int m_minor = -1; // minor version, -1 == undef
  private int m_patch = -1; // patch version, -1 == undef
  private String m_suffix = null; // optionaler String (wenn existent von Value getrennt durch ein " " )

  private static final String WILDCARD = "*" ;
  private static final String DOT = "." ;
  private static final String SPACE = " " ;
  
  /**
   * One to three dot-separated parts, each a number or "*". Used only to decide which of two words
   * is the version.
   */
  private static Pattern s_versionPattern = Pattern.compile( "^(\\*|[0-9]+)(\\.(\\*|[0-9]+)){0,2}$" );

  /**
   * Konstruktor fuer Version.
   * <p>
   * Akzeptierte Form: [Praefix ]major[.minor[.patch]][ Suffix], wobei jede
   * Versionsnummer eine ganze Zahl oder "*" (undefiniert) ist.
   * Entspricht die Eingabe nicht dieser Form, wird eine NumberFormatException geworfen.
   * 
   * @param version - Versions-String
   * @throws NumberFormatException
   */
  public Version( String version ) throws NumberFormatException
  {
    //check und zerlege hier
    if( version == null || version.isEmpty() )
    {
      throw new NumberFormatException( "Version contains no information" );
    }
    
    //zerlege in Praefix, Version und Suffix
    version = version.trim();
    // The limit of 3 keeps any further spaces in the suffix, so "A 1.2 beta 3" gives the suffix
    // "beta 3".
    String[] parts = version.split( "[ ]+", 3 );
    String prefix = null;
    String suffix = null;

    if( parts.length == 3 && !s_versionPattern.matcher( parts[1] ).matches()
        && s_versionPattern.matcher( parts[0] ).matches() )
    {
      // no prefix: the first word is the version, the rest is the suffix
      suffix = version.substring( parts[0].length() ).trim();
      version = parts[0];
    }
    else if( parts.length == 3 )
    {
      prefix = parts[0];
      version = parts[1];
      suffix = parts[2];
    }
    else if( parts.length == 2 )
    {
      // two parts: could be prefix[space]version or version[space]suffix 
      boolean secondPartIsVersion = false; 
      boolean firstPartIsVersion = false; 
      Matcher firstPartMatcher = s_versionPattern.matcher( parts[0] );
      Matcher sndPartMatcher = s_versionPattern.matcher( parts[1] );
      secondPartIsVersion = sndPartMatcher.matches();
      
      if( secondPartIsVersion )
      {
        // When both words look like versions, the first is the version only if it has more dot
        // parts. So "1.2 3" gives version 1.2 with suffix 3, while "1 2.3" gives prefix 1 with
        // version 2.3.
        firstPartIsVersion = firstPartMatcher.matches();
        if( firstPartIsVersion )
        {
          // expect a suffix
          if( ( parts[0] ).split( "\\." ).length > ( parts[1] ).split( "\\." ). length )
          {
            // the first is the version, the second the suffix   
            version = parts[0];
            suffix = parts[1];
          }
          else
          {
            prefix = parts[0];
            version = parts[1];
          }
        }
        else
        {
          prefix = parts[0];
          version = parts[1];
        }
      }
      else
      {
        // the first is the version, the second the suffix   
        version = parts[0];
        suffix = parts[1];
      }
    }
    
    int major = -1;
    int minor = -1;
    int patch = -1;

    int idx = version.indexOf(DOT);
    String s;
    if( idx == -1 )
    {
      s = version.trim();
    }
    else
    {
      s = version.substring( 0, idx ).trim();
    }
    // "*" becomes -1. init then rejects "*.2", because minor is defined while major is not.
    major = WILDCARD.equals(s) ? VALUE_UNDEF: Integer.parseInt( s ); // wirft
                                                                       // NFE

    if( idx == -1 )
    {
      init( prefix, major, minor, patch, suffix);
      return;
    }

    version = version.substring( idx + 1 );
    idx = version.indexOf( DOT );
    if (idx == -1 )
    {
      s = version.trim();
    }
    else
    {
      s = version.substring( 0, idx ).trim();
    }
    minor = WILDCARD.equals(s) ? VALUE_UNDEF: Integer.parseInt( s ); // wirft NFE

    if( idx == -1 )
    {
      init( prefix, major, minor, patch, suffix);
      return;
    }
    
    version = version.substring( idx + 1 );
    s = version.trim();
    patch = WILDCARD.equals(s) ? VALUE_UNDEF: Integer.parseInt( s);    
    init( prefix, major, minor, patch, suffix );
  }
  
  /**
   * Konstruktor fuer Version.
   * <p>
   * Versionsnummern sind ganze Zahlen; null, "" oder "*" stehen fuer
   * undefiniert (-1). Andernfalls wird eine NumberFormatException geworfen.
   * 
   * @param prefix
   * @param major
   * @param minor
   * @param patch 
   * @param suffix 
   * @throws NumberFormatException
   */
  public Version( String prefix, String major, String minor, String patch, String suffix )
      throws NumberFormatException
  {
    int maj = -1;
    if( notUndefined(major) )
    {
      try
      {
        maj = Integer.parseInt( major.trim() );
      }
      catch( NumberFormatException nfx_ )
      {
        throw new NumberFormatException( "Major must not be " + major );
      }
    }
    int min = -1;
    if( notUndefined(minor) )
    {
      try
      {
        min = Integer.parseInt( minor.trim() );
      }
      catch( NumberFormatException nfx_ )
      {
        throw new NumberFormatException( "Minor must not be " + minor );
      }
    }
    int pat = -1;
    if( notUndefined(patch) )
    {
      try
      {
        pat = Integer.parseInt( patch.trim() );
      }
      catch( NumberFormatException nfx_ )
      {
        throw new NumberFormatException( "Patch must not be " + patch );
      }
    }

    init( prefix, maj, min, pat, suffix );
  }
  private boolean notUndefined( String versionPart )
  {
    // Null, empty, or "*" with surrounding blanks means undefined. A blank-only string is none of
    // these and throws when parsed.
    return versionPart != null && ! versionPart.isEmpty() && ! ( versionPart.trim().equals( WILDCARD ) );
  }
  /**
   * Konstruktor fuer Version.
   * <p>
   * Nicht gesetzte Versionsnummern werden als -1 uebergeben.
   * 
   * @param prefix
   * @param major
   * @param minor
   * @param patch 
   * @param suffix 
   */
  public Version( String prefix, int major, int minor, int patch, String suffix )
  {
    init( prefix, major, minor, patch, suffix );
  }

  /**
   * The order major, minor, patch matters. Each setter checks against the fields already set,
   * which start at -1, so setting patch before minor would fail.
   */
  private void init( String prefix_, //
      int major_, int minor_, int patch_, String sufixString_ ) throws NumberFormatException
  {
    setPrefix( prefix_ );
    setMajor( major_ );
    setMinor( minor_ );
    setPatch( patch_ );
    setSuffix( sufixString_ );
  }

  public boolean isRegularVersion()
  {
    return m_major >= 0 && m_minor >= 0 && m_patch >= 0 ;
  }

  /**
   * Returns the prefix string of this Version or null if none set.
   * 
   * @return The prefix string. Null if none set.
   */
  public String getPrefix() 
  {
    return m_prefix;
  }

  /**
   * Sets a prefix string for this version. null is interpreted and stored
   * accordingly.
   * 
   * @param prefix The prefix string to use with this version. Can be null, what
   *        will clear it.
   */
  public void setPrefix( String prefix ) 
  {
    m_prefix = prefix;
    if( m_prefix != null ) 
    {
      m_prefix = m_prefix.trim();
      if( m_prefix.isEmpty() ) 
      {
        m_prefix = null;
      }
    }
  }

  /**
   * Sets major version part.
   * 
   * @param major Value of major version part. -1 means undefined.
   * @throws NumberFormatException if major is less than -1 or inconsistent with minor.
   */
  public void setMajor( int major ) throws NumberFormatException 
  {
    // Checked against the current minor and patch. To undefine parts, clear patch, then minor,
    // then major.
    checkConsistency( major, getMinor(), getPatch() );
    m_major = major;
  }

  /**
   * Returns the major version part.
   */
  public int getMajor() 
  {
    return m_major;
  }

  /**
   * Sets minor version part.
   * 
   * @param minor value. If major < 0 minor must be -1.
   * @throws NumberFormatException if minor is given but major is undef ( == -1
   *         )
   */
  public void setMinor( int minor ) throws NumberFormatException 
  {
    checkConsistency( getMajor(), minor, getPatch() );
    m_minor = minor;
  }

  /**
   * @return the minor version part, -1 if undefined.
   */
  public int getMinor() 
  {
    return m_minor;
  }

  /**
   * @return the patch version part, -1 if undefined.
   */
  public int getPatch() 
  {
    return m_patch;
  }

  /**
   * Sets patch version part.
   * 
   * @param patch value. If minor < 0 patch must be -1.
   * @throws NumberFormatException if patch is given but minor is undef
   */
  public void setPatch( int patch ) throws NumberFormatException 
  {
    checkConsistency( getMajor(), getMinor(), patch );
    m_patch = patch;
  }

  /**
   * Checks the combination of major, minor and patch.
   * 
   * @throws NumberFormatException if an invalid value was setted.
   */
  private void checkConsistency( int major, int minor, int patch ) throws NumberFormatException 
  {
    if( major < VALUE_UNDEF ) 
    {
      throw new NumberFormatException( "Illegal major version given: " + major );
    }
    if( minor < VALUE_UNDEF ) 
    {
      throw new NumberFormatException( "Illegal minor version given: " + minor );
    }
    if( patch < VALUE_UNDEF ) 
    {
      throw new NumberFormatException( "Illegal patch version given: " + patch );
    }
    // A lower part may be defined only when every higher part is defined.
    if( ( major < 0 ) && ( minor >= 0 ) ) 
    {
      throw new NumberFormatException( "Minor must not be defined, if major is undefined." );
    }
    if( ( minor < 0 ) && ( patch >= 0 ) ) 
    {
      throw new NumberFormatException( "Patch must not be defined, if minor is undefined." );
    }
  }

  /**
   * Returns the suffix part.
   * 
   * @return suffix part or null if none set.
   */
  public String getSuffix() 
  {
    return m_suffix;
  }

  /**
   * Sets the suffix part for this version.
   * 
   * @param sufixString The suffix part or null to clear it.
   */
  public void setSuffix( String sufixString ) 
  {
    m_suffix = sufixString;
    if( m_suffix != null ) 
    {
      m_suffix = m_suffix.trim();
      if( m_suffix.isEmpty() ) 
      {
        m_suffix = null;
      }
    }
  }

  /**
   * Gibt Version mit nur der ersten beiden bestimmenden Zahlen zurueck.
   * Kein Minor vorhanden, ist der Minor des Result -1
   * 
   * @return Version mit nur der ersten beiden bestimmenden Zahlen
   */
  public Version getMajorMinor() 
  {
    return new Version( null, m_major, m_minor, -1, null );
  }

  /**
   * Returns the version numbers of this Version without prefix and suffix.
   * 
   * Resulting version string has the form "m", "m.s" or "m.s.p" depending on
   * which parts are defined, or "*" if major is undefined.
   * 
   * @return Returns the version string.
   */
  public String getVersionString() 
  {
    StringBuilder b = new StringBuilder();
    appendVersionString( b );
    return b.toString();
  }

  /**
   * Produces a version string created from prefix, version and suffix.
   * 
   * A resulting string can look like:
   * [prefix] m.s.p [suffix]
   * 
   * @return A version string.
   */
  @Override
  public String toString() 
  {
    StringBuilder b = new StringBuilder();

    if( m_prefix != null && !m_prefix.isEmpty() )
    {
      b.append( m_prefix );
      b.append( SPACE );
    }

    appendVersionString( b );

    if( m_suffix != null && !m_suffix.isEmpty() )
    {
      b.append( SPACE );
      b.append( m_suffix );
    }

    return b.toString();
  }

  /**
   * Used to create a version string.
   */
  private void appendVersionString( StringBuilder b ) 
  {
    // With major undefined, consistency forces minor and patch to be undefined as well, so "*"
    // alone is complete.
    if( m_major >= 0 ) 
    {
      b.append( Integer.toString( m_major ) );
      if( m_minor >= 0 ) 
      {
        b.append( DOT ).append( Integer.toString( m_minor ) );
        if( m_patch >= 0 ) 
        {
          b.append( DOT ).append( Integer.toString( m_patch ) );
        }
      }
    }
    else
    {
      b.append( WILDCARD );
    }
  }

  @Override
  public boolean equals( Object obj ) 
  {
    Version o;
    try
    {
      o = toVersion( obj );
    }
    catch( NumberFormatException nfx_ )
    {
      return false;
    }
    if( o == null ) 
    {
      return false;
    }

    // An undefined part on either side matches any value; prefix and suffix are ignored. Example:
    // "1" equals both "1.2" and "1.3".
    boolean singleEquals = ( ( m_major < 0 || o.m_major < 0 ) || m_major == o.m_major ) && ( ( m_minor < 0 || o.m_minor < 0 ) || m_minor == o.m_minor ) && ( ( m_patch < 0 || o.m_patch < 0 ) || m_patch == o.m_patch );
    return singleEquals;
  }
  
  /**
   * Compares two versions for ordering by major, minor and patch.
   * 
   * @return int Nach Java Standard ein negativer Wert wenn this < compare,
   * 0 wenn beides gleich, sonst ein positiver Wert wenn this > compare
   * @see Comparable#compareTo(java.lang.Object)
   */
  @Override
  public int compareTo( Object obj ) 
  {

    // Accepts Version, String, Float and Integer. Any other type, including null, sorts before. An
    // unparsable String throws NumberFormatException.
    Version o = toVersion( obj );
    if( o == null ) 
    {
      return -1;
    }

    //Vergleicht auf (Major, Minor, Patch)
    if( m_major != o.m_major )
    {
      return m_major - o.m_major;
    }
    else if( m_minor != o.m_minor )
    {
      return m_minor - o.m_minor;
    }
    else if( m_patch != o.m_patch )
    {
      return m_patch - o.m_patch;
    }
    else
    {
      return 0;
    }
  }

  /**
   * Converts obj to Version for utilitys
   * 
   * @return Version or null if not convertable
   */
  private Version toVersion( Object obj ) 
  {
    if( obj instanceof Version ) 
    {
      return( ( Version ) obj );
    }
    Version ret = null;
    if( obj instanceof String ) 
    {
      ret = new Version( ( String ) obj );
    }
    if( obj instanceof Float ) 
    {
      // The float's decimal text is parsed, so 1.25f becomes major 1, minor 25.
      ret = new Version( obj.toString() );
    }
    if( obj instanceof Integer ) 
    {
      ret = new Version( null, ( ( Integer ) obj ).intValue(), VALUE_UNDEF, VALUE_UNDEF, null );
    }
    return(ret);
  }
  
  @Override
  public int hashCode() {
    // Undefined parts match any value in equals, and UNDEF equals every version, so all versions
    // share one hash code.
    return 0;
  }
}
