package toolkit.logic;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A representation of a formula to check the existence of a special element.
 * The range of the quantification has to be defined as a finite list of objects.
 *
 */
public class ExistsFormula extends Formula {

    /** The range of the quantification */
    private LinkedList range;
    
    /** The quantified variable */
    private String quantifiedVariable;
    
    /** Constructs with a quantified variable, the formula in which it is quantified. */
    public ExistsFormula( String existsVariable, Formula f ) {
        subFormulas.add( f );
        // getVariables returns f's own table, so the removal below also drops the quantified
        // variable from f's table.
        variables = f.getVariables();
        variables.remove( existsVariable );
        quantifiedVariable = existsVariable;
        // Without a range nothing is ever tried, so isTrue always returns false.
        range = new LinkedList();
    }
    
    /** Constructs with a quantified variable, the formula in which it is quantified and the range of the quantification. */
    public ExistsFormula( String existsVariable, Formula f, LinkedList range ) {
        subFormulas.add( f );
        variables = f.getVariables();
        variables.remove( existsVariable );
        quantifiedVariable = existsVariable;
        this.range = range;
    }

    /**
     * @see Formula#isTrue
     */
    public boolean isTrue( Hashtable<String, Object> values ) {
        ListIterator iter = range.listIterator( 0 );
        subFormulas.getFirst().setValues( values );
        while( iter.hasNext() ) {
            // Binds the variable in the caller's table. The binding stays after return and holds
            // the witness found or the last range element.
            values.put( quantifiedVariable, iter.next() );
            if( subFormulas.getFirst().isTrue( values ) )
                return true;
        }
        return false;
    }

}
