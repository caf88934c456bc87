package toolkit.logic;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A Predicate with a definite arity.
 * Like <code>P ( x, y )</code>, where <code>P ( x, y ) </code>
 * is itself a formula.
 *  
 */
public abstract class Predicate extends Formula {
    
    /** The number of parameters that this predicate has. */
    protected int arity;

    /** 
     * The list of the parameters of this predicate.
     * The list has to be redefined by <code>defineVariables( LinkedList vars )</code>
     */
    protected LinkedList<String> parameters;

    /** The table of values being evaluated, handed down by the quantifiers above this predicate. */
    private Hashtable<String, Object> values;

    public Predicate( int arity ) {
        super();
        // Stays empty until defineVariables is called, and getParameter fails before that.
        parameters = new LinkedList<String>();
        this.arity = arity;
    }

    public int getArity() {
        return arity;
    }

    /** 
     * Returns the value of the variable assigned to the parameter <code>nr</code> 
     * from the table of quantified variables <code>variables</code>.
     */
    public Object getParameter( int nr ) {
        try {
            // An index past the end of the list and a null entry both end in the same
            // RuntimeException.
            String variable = parameters.get( nr );
            if( variable == null )
                throw new RuntimeException( "No variable has been assigned to the parameter with number " + nr + ", yet." );
            // The value comes from the table the quantifiers above hand down, which is the table
            // passed to isTrue, or from this predicate's own table outside any quantifier.
            return ( values != null ? values : variables ).get( variable );
        } catch( IndexOutOfBoundsException e ) {
            throw new RuntimeException( "No variable has been assigned to the parameter with number " + nr + ", yet.", e );
        }
    }
    
    protected void setValues( Hashtable<String, Object> values ) {
        this.values = values;
    }

    /**
     * Defines the parameters of this predicate.
     */
    public void defineVariables( LinkedList<String> vars ) {
        // The list itself is kept, not copied. A size mismatch throws and leaves the previous
        // parameters in place.
        if( vars.size() == arity ) {
            parameters = vars;
            ListIterator<String> iter = vars.listIterator(0);
            while( iter.hasNext() )
                variables.put( iter.next(), "" ); // a Hashtable takes no null: "" marks an unbound variable
        } else 
            throw new RuntimeException( "The number of variables has to coincide with the arity of the predicate." );
    }

    /**
     * Defines all parameters of this predicate as the single given variable.
     */
    public void defineVariables( String first ) {
        LinkedList<String> l = new LinkedList<String>();
        // For arity 3 this gives [x, x, x]. For arity 0 it gives an empty list.
        for( int i=0; i<arity; i++ )
            l.add( first );
        defineVariables( l );
    }

    /**
     * Defines the parameters of a binary predicate.
     */
    public void defineVariables( String first, String second ) {
        LinkedList<String> l = new LinkedList<String>();
        // The second name fills every slot after the first. Arity 3 gives [first, second, second],
        // and arity 1 gives just [first].
        if( arity > 0 )
            l.add( first );
        for( int i=1; i<arity; i++ )
            l.add( second );
        defineVariables( l );
    }

    /**
     * Defines the parameters of a ternary predicate.
     */
    public void defineVariables( String first, String second, String third ) {
        LinkedList<String> l = new LinkedList<String>();
        // Arity 4 gives [first, second, third, third]. Arity 1 ignores second and third.
        if( arity > 0 )
            l.add( first );
        if( arity > 1 )
            l.add( second );
        for( int i=2; i<arity; i++ )
            l.add( third );
        defineVariables( l );
    }

}
