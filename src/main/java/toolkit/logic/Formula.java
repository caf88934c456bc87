package toolkit.logic;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A representation of a logical predicate.  Models recursive structures
 * in which the variables of a predicate are substituted by specified values
 * an all containing predicates are checked.
 * <p>
 * Predicates are considered as only those objects, the application notion
 * of a variable-free predicate.
 * Conjunction, disjunction, universal- and existential quantification are
 * also considered as predicates.
 * 
 * <p>
 * <b>Invariant:</b> All the variables contained in the list 
 * <code>subFormulas</code> are also contained in 
 * the table <code>variables</code>.
 * 
 */
public abstract class Formula {

    /** A list of the sub formulas of this formula. */
    protected LinkedList<Formula> subFormulas;
    
    /** 
     * The variables <b>not</b> bound by quantors of this formula and its sub formulas.<br>
     * The key of the table are the names of the variables. 
     * The values have to be set while quantifying the variables that is within
     * the calculating process. So the values of this table represent
     * the state of a running calculation...
     */
    protected Hashtable<String, Object> variables;

    
    /**
     * Every formula starts with an empty sub formula list and an empty variable table. Subclasses
     * replace or fill them.
     */
    public Formula() {
        subFormulas = new LinkedList<Formula>();
        variables = new Hashtable<String, Object>();
    }
    
    /**
     * Returns the truth of this formula under the value assignments in the
     * hashtable <code>values</code>.
     */
    public abstract boolean isTrue( Hashtable<String, Object> values );

    /**
     * Returns the variables of the formula.
     */
    public Hashtable<String, Object> getVariables() {
        // Returns the live table, not a copy. Callers that modify it change this formula's state.
        return variables;
    }

    /**
     * Define the table of the variables of this node.
     * Call it with the list of the sub formulas.
     */
    protected void assembleVariables( LinkedList<Formula> subFormulas ) {
        // Visits the sub formulas in list order. An empty list leaves the table unchanged.
        ListIterator<Formula> iter = subFormulas.listIterator(0);
        while( iter.hasNext() )
            mergeVariables( iter.next() );
    }

    /**
     * Collects all the variables of the given formula and adds them to 
     * this formula's table. <br>
     * Can be called for expanding the individual Predicates and quantifiers.
     */
    protected void mergeVariables( Formula f ) {
        Hashtable newArgs = f.getVariables();
        Iterator iter = newArgs.keySet().iterator();
        while( iter.hasNext() )
            variables.put( (String)iter.next(), "" ); // a Hashtable takes no null: "" marks an unbound variable
    }

    /**
     * Hands the table of values being evaluated down to the predicates of this formula, which
     * read their parameters from it. The quantifiers call it while quantifying.
     */
    protected void setValues( Hashtable<String, Object> values ) {
        for( Formula f : subFormulas ) {
            f.setValues( values );
        }
    }

    protected void setSubFormulas( LinkedList<Formula> subFormulas ) {
        // The list is stored as given, without copying, and then assembleVariables runs over it.
        this.subFormulas = subFormulas;
        assembleVariables( subFormulas );
    }

    protected void setSubFormulas( Formula f1, Formula f2 ) {
        // The order f1, f2 is the order in which AndFormula and OrFormula evaluate them.
        LinkedList<Formula> l = new LinkedList<Formula>();
        l.add( f1 );
        l.add( f2 );
        subFormulas = l;
        assembleVariables( l );
    }

}
