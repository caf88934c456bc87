package lorlara.tresos.lib2.util;

import com.thaiopensource.datatype.xsd.regex.java.Translator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Restriction on string values. A value is valid only if every pattern matches the whole value,
 * the length limit holds, and, if any enumerations exist, the value equals one of them.
 */
public class Restriction 
{
  private TYPE m_type = TYPE.STRING;
  public enum TYPE {STRING};

  //------Private-------------------
  private static final String WHITESPACE_VALUE_PRESERVE = "preserve" ;
  
  //------Private- helper for string list representation-------------------
  private static final String OPEN_BRACKET = "[";
  private static final String CLOSE_BRACKET = "]" ;
  /**
   * Separates list entries in toString and in the list constructor. An entry that itself contains
   * this sequence is split when read back.
   */
  private static final String DELIMITER = "   ";

  /**
   * Insertion-ordered sets; adding a duplicate has no effect.
   */
  private Set<String> m_enumerations = new LinkedHashSet<String>();
  private Set<Pattern> m_patterns = new LinkedHashSet<Pattern>();
  private int m_maxLength = -1;
  private boolean m_unsignedInt ;
  
  public Restriction() 
  {
  }
  
  /**
   * Konstruktor fuer Code-generierte Instanzen (Gegenstueck zu toString()).
   * 
   * @param enums_ Ein einzelner Wert oder eine mit eckigen Klammern beginnende und endende Liste von Enumerations
   * @param patterns_ Ein einzelner Wert oder eine mit eckigen Klammern beginnende und endende Liste von Patterns
   * @param maxLength_ MaxLength, -1 fuer unbeschraenkte Laenge
   */
  public Restriction( String enums_, String patterns_, int maxLength_ ) 
  {
    if( enums_ != null && enums_.length() > 0 )
    {
      // Only input that both starts and ends with a bracket is read as a list. For example, "[a
      // b   ]" yields a and b. The empty piece after the last delimiter is dropped by the length
      // check.
      if( enums_.startsWith(OPEN_BRACKET) && enums_.endsWith(CLOSE_BRACKET) )
      {
        for( String en_ : enums_.substring( 1, enums_.length() - 1 ).split(DELIMITER) )
        {
          en_ = en_.trim();
          if( en_.length() != 0 )
          {
            addEnumeration( en_ );
          }
        }
      }
      else
      {
        addEnumeration( enums_ );
      }
    }
    if( patterns_ != null && patterns_.length() > 0 )
    {
      if( patterns_.startsWith(OPEN_BRACKET) && patterns_.endsWith(CLOSE_BRACKET) )
      {
        for( String pi_ : patterns_.substring( 1, patterns_.length() - 1 ).split(DELIMITER) )
        {
          pi_ = pi_.trim();
          if( pi_.length() != 0 )
          {
            addPattern( pi_ );
          }
        }
      }
      else
      {
        addPattern( patterns_ );
      }
    }
    
    // -1 means no length limit.
    m_maxLength = maxLength_ ;
  }

  public TYPE getType() 
  {
    return m_type;
  }

  final public void addEnumeration(String enumeration) 
  {
    m_enumerations.add(enumeration);
  }

  public Set<String> getEnumerations() {
    return m_enumerations;
  }

  public void addXSDPattern(String pattern) {
    try 
    {
      // The pattern is first read as an XSD regex and translated to Java syntax. If translation
      // fails, it is kept as a Java regex when it compiles. Otherwise the translator's exception
      // is wrapped and rethrown.
      this.addPattern( Translator.translate(pattern) );
    } 
    catch( Exception ex )
    {
      try
      {
        Pattern.compile(pattern);
        this.addPattern( pattern );
      }
      catch( PatternSyntaxException ex1 )
      {
        throw new RuntimeException( "Invalid syntax in regex:" + ex.getMessage() , ex);
      }
    }
  }  
  
  final public void addPattern(String pattern) 
  {
    m_patterns.add(Pattern.compile(pattern));
  }

  public Set<String> getPatterns() 
  {
    // Hash order is lost here; toString sorts, so its output does not depend on it.
    Set<String> result = new HashSet<String>();
    for (Pattern pattern : m_patterns) 
    {
      result.add( pattern.pattern() );
    }
    return result;
  }

  public int getMaxLength() 
  {
    return m_maxLength;
  }

  public boolean isValid(String value) 
  {
    if( value == null )
    {
      return false;
    }
    else
    {
      //Pruefe auf Pattern
      for (Pattern pattern : m_patterns) 
      {
        if (pattern.matcher(value).matches() == false) 
        {
          return false;
        }
      }
          
      //Pruefe auf Laenge
      if( m_maxLength != -1 && value.length() > m_maxLength )
      {
        return false;
      }
              
      //Pruefe, ob value in den Enumerationen enthalten ist
      for (String enumeration : m_enumerations)
      {
        if( value.equals(enumeration) ) 
        {
          return true;
        }
      }

      //Ergebnis: ohne Enumerationen ist jeder Wert gueltig
      return m_enumerations.size() == 0 ;
    }
  }
  
  private String getStringRepresentation( Collection<String> values_ )
  {
    if( values_ == null || values_.size() == 0 )
    {
      return "";
    }
    // A lone value in brackets, such as the pattern "[a-z]", is written as a list too, since the
    // constructor reads any bracketed string as one.
    else if( values_.size() == 1
        && !( values_.iterator().next().startsWith(OPEN_BRACKET) && values_.iterator().next().endsWith(CLOSE_BRACKET) ) )
    {
      return values_.iterator().next();
    }
    else
    {
      // Example: {b, a} gives "[a   b   ]". A delimiter follows every entry, including the last.
      String ret = OPEN_BRACKET;
      List<String> valueList = new ArrayList<String>( values_ );
      Collections.sort(valueList);
      for( String value_ : valueList )
      {
        ret += value_ + DELIMITER;
      }
      ret += CLOSE_BRACKET;
      return ret ;
    }
  }
  
  @Override
  public String toString()
  {
    String enums = getStringRepresentation( m_enumerations );
    String patterns = getStringRepresentation( getPatterns() );
    // Produces Java source that calls the three-argument constructor, with both strings escaped.
    return 
         "new " + this.getClass().getSimpleName() + 
         "(\"" + StringUtils.escapeJava(enums) + "\"" + 
         ", \"" + StringUtils.escapeJava(patterns) + "\"" +
         ", " + m_maxLength +
         " )";
  }

  public void addMaxLength( String value )
  {
    //Laengengrenze wird auf die kleinere - wenn schon vorhanden - gesetzt
    int maxLength = Integer.parseInt(value) ;
    // Negative limits are rejected. A non-numeric value throws NumberFormatException from
    // parseInt.
    if( maxLength < 0 )
    {
      throw new IllegalArgumentException("maxLength must be >= 0");
    }
    else
    {
      if( m_maxLength == -1 )
      {
        m_maxLength = maxLength ;
      }
      else
      {
        m_maxLength = Math.min( m_maxLength, maxLength );
      }
    }
  }
  
  /**
   * Only "preserve" is accepted. It needs no action because values are checked unchanged.
   */
  public void addWhiteSpace( String value )
  {
    if( WHITESPACE_VALUE_PRESERVE.equals(value) )
    {
      //Keine Normalisierung noetig
    }
    else
    {
      //Andere Werte werden nicht unterstuetzt
      throw new UnsupportedOperationException( "Handling of whiteSpace restrictions other that \"preserve\" not yet implemented." );
    }
  }
  
  public boolean isUnsignedInt()
  {
    return m_unsignedInt  ;
  }
  
  public void setUnsignedInt(boolean enable)
  {
    m_unsignedInt = enable ;
  }
}
