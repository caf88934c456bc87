package lorlara.tresos.lib2.form.swt;

import lorlara.tresos.lib2.util.converters.ISeparatorHandler;

/**
 * Base class for all text re-formating
 */
public class AbstractTextConverter implements
        ISeparatorHandler
{
    
    /**
     * Filters out all whitespace and apostrophe separators from the string
     * to 
     * prepare it for later reformat
     * @param value the string
     * @return the string free of whitespace and separators
     */
    protected String filterSpacesTabsAndSeparators( String value )
    {
        // A null value becomes an empty string instead of failing.
        if( value == null ) return ""; //$NON-NLS-1$
        
        // Removes every whitespace character and apostrophe, so "1'000 000" becomes "1000000".
        return value.replaceAll( "[\\s\\t\']", "" );  //$NON-NLS-1$ //$NON-NLS-2$                
    }
    
}
