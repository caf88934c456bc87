package toolkit.logic;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * This formula models a negation of its sub formula.
 * 
 */
public class NotFormula extends Formula {

    public NotFormula( Formula subFormula ) {
        LinkedList<Formula> l = new LinkedList<Formula>();
        l.add( subFormula );
        // Wrapped in a one-element list so the common setSubFormulas path stores it and collects
        // its variables.
        setSubFormulas( l );
    }

    public boolean isTrue( Hashtable<String, Object> values ) {
        return ! subFormulas.getFirst().isTrue( values );
    }

}
