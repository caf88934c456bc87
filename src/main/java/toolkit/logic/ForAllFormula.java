package toolkit.logic;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A representation of a formula to check the allquantification.
 * The range of the quantification has to be defined as a finite list of objects.
 *
 */
public class ForAllFormula extends Formula {

    /** The range of the quantification */
    private LinkedList range;
    
    /** The quantified variable */
    private String quantifiedParameter;
    
    /** Constructs with a quantified variable, the formula in which it is quantified. */
    public ForAllFormula( String existsVariable, Formula f ) {
        subFormulas.add( f );
        // This is f's own table, not a copy, so the removal below also affects f.
        variables = f.getVariables();
        variables.remove( existsVariable );
        quantifiedParameter = existsVariable;
        // With an empty range the quantification holds vacuously, so isTrue always returns true.
        range = new LinkedList();
    }
    
    /** Constructs with a quantified variable, the formula in which it is quantified and the range of the quantification. */
    public ForAllFormula( String existsVariable, Formula f, LinkedList range ) {
        subFormulas.add( f );
        variables = f.getVariables();
        variables.remove( existsVariable );
        quantifiedParameter = existsVariable;
        this.range = range;
    }

    /**
     * @see Formula#isTrue
     */
    public boolean isTrue( Hashtable<String, Object> values ) {
        ListIterator iter = range.listIterator( 0 );
        subFormulas.getFirst().setValues( values );
        while( iter.hasNext() ) {
            // Overwrites the caller's binding. After return it holds the first counterexample or
            // the last element tried.
            values.put( quantifiedParameter, iter.next() );
            if( ! subFormulas.getFirst().isTrue( values ) )
                return false;
        }
        return true;
    }


 
}
