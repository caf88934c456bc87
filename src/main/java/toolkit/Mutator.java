/*
 * Single-method interface mapping one object to a result object.
 */
package toolkit;

public interface Mutator {
    Object mutate(Object o);
}
