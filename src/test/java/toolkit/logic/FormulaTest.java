/*
 * Checks formulas evaluated against a table of variable values. They are built from predicates
 * over named variables, negation, and, or, and for-all and exists quantifiers that bind a variable
 * to each value of a finite list. It also checks which variables a formula leaves free.
 */
package toolkit.logic;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Quantified formulas over finite ranges.
 */
class FormulaTest {

    /** less(x, y) holds when x &lt; y; both values come from the table being evaluated. */
    static class Less extends Predicate {
        /**
         * super(2) gives the predicate two parameters, and defineVariables names them in order;
         * isTrue reads the names back from parameters and looks them up in the table.
         */
        Less(String x, String y) {
            super(2);
            defineVariables(x, y);
        }

        @Override
        public boolean isTrue(Hashtable<String, Object> values) {
            // Both names must map to Integers in the table. A missing value would be null and
            // would fail on unboxing.
            return (Integer) values.get(parameters.get(0)) < (Integer) values.get(parameters.get(1));
        }
    }

    /** even(x), reading x through getParameter. */
    static class Even extends Predicate {
        Even(String x) {
            super(1);
            defineVariables(x);
        }

        @Override
        public boolean isTrue(Hashtable<String, Object> values) {
            // The quantifier test below only passes if getParameter(0) yields the bound value, 4.
            // Anything that is not an Integer counts as not even.
            return getParameter(0) instanceof Integer && (Integer) getParameter(0) % 2 == 0;
        }
    }

    private static LinkedList range(Integer... i) {
        return new LinkedList(Arrays.asList(i));
    }

    @Test
    void quantifiersOverRanges() {
        // for all x in r: exists y in {1, 2, 3}: x < y
        Formula f = new ForAllFormula("x", new ExistsFormula("y", new Less("x", "y"), range(1, 2, 3)), range(0, 2));
        assertTrue(f.isTrue(new Hashtable<String, Object>()));
        assertTrue(f.getVariables().isEmpty());
        assertFalse(new ForAllFormula("x", new ExistsFormula("y", new Less("x", "y"), range(1, 2, 3)),
            range(0, 3)).isTrue(new Hashtable<String, Object>()));

        // x free: exists y in {1, 2}: x < y and not (y < 2)
        Formula g = new ExistsFormula("y", new AndFormula(new Less("x", "y"), new NotFormula(new Less("y", "two"))),
            range(1, 2));
        // y is bound by the quantifier, while x and two stay free.
        assertEquals(Set.of("x", "two"), g.getVariables().keySet());
        Hashtable<String, Object> values = new Hashtable<String, Object>();
        values.put("two", 2);
        // With x = 1, y = 2 passes, since 1 < 2 and 2 < 2 is false. With x = 2 no y works: y = 1
        // and y = 2 both fail x < y.
        values.put("x", 1);
        assertTrue(g.isTrue(values));
        values.put("x", 2);
        assertFalse(g.isTrue(values));
        // The or is false too, because two < x is 2 < 2.
        assertFalse(new OrFormula(g, new Less("two", "x")).isTrue(values));

        // 4 is even, so the exists holds. For all over {4, 6} holds because each value is even and
        // greater than x = 2.
        assertTrue(new ExistsFormula("e", new Even("e"), range(1, 4, 5)).isTrue(values));
        assertTrue(new ForAllFormula("e", new AndFormula(new Even("e"), new Less("x", "e")), range(4, 6)).isTrue(values));
    }
}
