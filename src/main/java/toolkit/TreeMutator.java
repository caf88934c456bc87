/*
 * Callback base whose pre- and post-recursion hooks return null unless overridden.
 */
package toolkit;

public class TreeMutator {
    public Object preRecursion(TreeNode node, Object arg) {
        return null;
    }

    public Object postRecursion(TreeNode node, Object arg) {
        return null;
    }


}
