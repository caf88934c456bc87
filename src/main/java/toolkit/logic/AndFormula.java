package toolkit.logic;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A representation of a logical AND. 
 * Models recursive structures in which a set of 
 * sub formulas has to fulfilled conjunctively.
 * <p>
 * <b>Invariant:</b> All the variables contained in the list 
 * <code>subFormulas</code> are also contained in 
 * the table <code>variables</code>.
 * 
 */
public class AndFormula extends Formula {
    
    /**
     * Constructs an AND formula with a list of sub formulas to be joined.
     * 
     * @param <code>subFormulas</code> A list of the sub formulas of this formula.
     */
    public AndFormula( LinkedList<Formula> subFormulas ) {
        // The given list is stored as the sub formula list itself, not copied, so later changes to
        // that list change this formula.
        setSubFormulas( subFormulas );
    }

    /**
     * Constructs an AND formula with two formulas to be joined.
     * 
     * @param <code>f1</code> The first sub formula.
     * @param <code>f2</code> The second sub formula.
     */
    public AndFormula( Formula f1, Formula f2 ) {
        setSubFormulas( f1, f2 );
    }

    /**
     * @see Formula#isTrue
     */
    public boolean isTrue( Hashtable<String, Object> values ) {
        // Stops at the first false sub formula, so later ones are not evaluated. An empty list
        // yields true.
        ListIterator<Formula> iter = subFormulas.listIterator( 0 );
        while( iter.hasNext() ) 
            if( ! iter.next().isTrue( values ) )
                return false;
        return true;
    }
}
