package toolkit.logic;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A representation of a logical OR. 
 * Models recursive structures in which a set of 
 * sub formulas has to fulfilled disjunctively.
 * 
 * <p>
 * <b>Invariant:</b> All the variables contained in the list 
 * <code>subFormulas</code> are also contained in 
 * the table <code>variables</code>.
 * 
 */
public class OrFormula extends Formula {
    
    
    /**
     * @see AndFormula
     */
    public OrFormula( LinkedList<Formula> subFormulas ) {
        // As in AndFormula, the list is stored without copying.
        setSubFormulas( subFormulas );
    }

    /**
     * @see AndFormula
     */
    public OrFormula( Formula f1, Formula f2 ) {
        setSubFormulas( f1, f2 );
    }

    
    /**
     * @see Formula#isTrue
     */
    public boolean isTrue( Hashtable<String, Object> values ) {
        // Stops at the first true sub formula. An empty list yields false.
        ListIterator<Formula> iter = subFormulas.listIterator( 0 );
        while( iter.hasNext() ) 
            if( iter.next().isTrue( values ) )
                return true;
        return false;
    }

}
