/*
 * Word-wraps text: each newline-separated line longer than maxLength_ is broken at a space and its
 * remainder is re-indented and wrapped recursively. Every output line, including the last, ends
 * with "\n".
 */
package lorlara.tresos.lib2.util;

public class Text
{
  private Text()
  {
  }
  
  public static String wrap( String string_, int maxLength_, int indent_ )
  {
    if( string_ == null )
    {
      return null;
    }
    
    String[] lines = string_.split( "\n" );
    String ret = "";
    for( int i=0; i<lines.length; i++ )
    {
      String line = lines[i];
      if( line.length() > maxLength_ )
      {
        // finde naechste Worttrennung starting bei maxlaenge
        int wrapPos = getNextWrapPos( line, maxLength_ );
        String shortLine = line.substring( 0, wrapPos ) + "\n";
        ret += shortLine;
        // An indent_ of zero or less means the continuation column is inferred from the part just
        // emitted.
        int nextIndent = indent_ > 0 ? indent_ : getIndent( shortLine );
        // The space at the break is dropped; a forced break at maxLength keeps the character
        // there.
        String nextLine = line.substring( line.charAt( wrapPos ) == ' ' ? wrapPos + 1 : wrapPos );
        nextLine = indent( nextLine, nextIndent );
        // Nur weiter umbrechen, wenn nach der Einrueckung noch ein Leerzeichen folgt
        if( nextLine.indexOf( ' ', nextIndent+1 ) > 0 )
        {
          ret += wrap( nextLine, maxLength_, nextIndent );
        }
        else
        {
          // Without a further space the remainder is emitted whole, even if still longer than
          // maxLength_.
          ret += nextLine + "\n";
        }
      }
      else
      {
        ret += line + "\n";
      }
    }
    return ret;
  }
  
  private static int getNextWrapPos( String line, int maxLength )
  {
    int lastSpace = -1;
    boolean firstSignReached = false;
    for( int i=0; i<line.length(); i++ )
    {
      if( ! firstSignReached )
      {
        if (line.charAt(i) != ' ' )
        {
          firstSignReached=true;
        }
      }
      if( firstSignReached )
      {
        if (line.charAt(i) == ' ' )
        {
          lastSpace = i ;
        }
        // A first word longer than maxLength breaks after itself: "abcdefgh ij" with maxLength 5
        // finds the space at 8 and returns 8.
        if( i >= maxLength && lastSpace >= 0 )
        {
          return lastSpace; // letztes Leerzeichen bis maxlength
        }
      }
    }
    
    // With no usable space the line is cut hard at maxLength.
    if( lastSpace <= 0 )
    {
      lastSpace = maxLength ;
    }
    
    return lastSpace;
  }
  
  /**
   * The column is taken after the last double space past the leading spaces or after the last ":
   * ", e.g. "name: text\n" gives 6. The loop stops one short since each pair needs a next
   * character.
   */
  private static int getIndent( String line )
  {
    int pos=0;
    int afterTrailingSpaces = 0; 
    for( int i=0; i<line.length()-1; i++ )
    {
      if( afterTrailingSpaces == i && line.charAt(i) == ' ' )
      {
        afterTrailingSpaces = i+1;
      }
      if( afterTrailingSpaces <= i && line.charAt(i) == ' ' && line.charAt(i+1)==' ')
      {
        pos = i + 2;
      }
      if( line.charAt( i ) == ':' && line.charAt( i + 1 ) == ' ' )
      {
        pos = i + 2;
      }
    }
    
    if( pos == 0 )
    {
      // steht am Zeilenanfang ein Wert? ==> die Position hinter diesem Wert
      // wird als Einrueckung bestimmt
      // (Fall trennender blanks oder ':' wurde vorher getestet)
      pos = line.indexOf(' ',line.indexOf(' ', afterTrailingSpaces)) + 1;
    }
        
    return pos;
  }
  
  private static String indent( String line, int indent_ )
  {
    // Only the shortfall is prepended, so a line already indented at least indent_ stays
    // unchanged.
    int existingSpaces = 0;
    for( int i=0; i< line.length() && line.charAt(i)==' '; i++ )
    {
      existingSpaces++;
    }
    for( int i=existingSpaces; i<indent_; i++ )
    {
      line = " " + line;
    }
    return line;
  }
}
