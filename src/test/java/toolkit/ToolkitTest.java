/*
 * Exercises the general toolkit. It covers a tree of named nodes with a cursor, built by slash
 * paths and navigated by name or child number, with subtree sizes, hidden nodes, children ordered
 * by a relation and numbered copies of duplicate names. It also covers sorting and set operations
 * on lists over a binary relation, class-hierarchy queries, and small containers.
 */
package toolkit;

import static org.junit.jupiter.api.Assertions.*;

import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * Trees, list algorithms over a relation, class queries and small containers.
 */
class ToolkitTest {

    /**
     * Less-than-or-equal on Comparable values; it keeps children and lists in ascending order in
     * the tests below.
     */
    private static final BinaryRelation LE = BinaryRelation.getLTOERelationForComparables();

    /**
     * Builds a mutable list of the arguments. A LinkedList equals any List with the same elements
     * in the same order, so it serves as an expected value.
     */
    private static LinkedList list(Object... o) {
        return new LinkedList(Arrays.asList(o));
    }

    /**
     * Collects node names so that child order can be compared as strings.
     */
    private static List<String> names(List nodes) {
        List<String> l = new ArrayList<String>();
        for (Object n : nodes) {
            l.add(((TreeNode) n).getName());
        }
        return l;
    }

    /** Build by paths, navigate by name and number, replace, remove, merge and visit. */
    @Test
    void treeBuildNavigateMergeVisit() {
        Tree t = new Tree();
        // On an empty tree the first path step names the root, so this creates top with a and b
        // below it, and the cursor ends on b.
        t.insertNodesOnPathMerging("/top/a/b");
        t.setCurrentValue("B");
        t.moveCurrentToRoot();
        // From the root, /a/c reuses the existing a and adds only c, which gives 4 nodes: top, a,
        // b and c.
        t.insertNodesOnPathMerging("/a/c");
        t.setCurrentValue("C");
        assertEquals(4, t.getSize());
        assertEquals("B", t.getValueAt("/a/b"));
        // Number paths count children from 0: a is child 0 of the root, and c is child 1 of a
        // because it comes after b.
        assertEquals("C", t.getValueAtNumberIndex("/0/1"));
        assertEquals(list(0, 1), t.namePathToNumberPath("/a/c"));
        // A subtree counts its own root, so a, b and c give 3.
        assertEquals(3, t.getSubTree("/a").getSize());

        // The cursor is on c after the last insert. Moving it to a makes the new c clash with the
        // old one by name, so the old c is replaced and the size stays 4.
        t.moveCurrentToParent();
        t.insertNodeReplace(new TreeNode("c", "C2"));
        assertEquals("C2", t.getValueAt("/a/c"));
        assertEquals(4, t.getSize());

        // Removing b drops one node, and reading its path then gives null.
        t.removeSubTree("/a/b");
        assertEquals(3, t.getSize());
        assertNull(t.getValueAt("/a/b"));

        // The first argument is the root's value, as R2 read back at the root after the merge
        // shows.
        Tree o = new Tree("R2", "r");
        o.insertNodesOnPath("/a/d");
        o.setCurrentValue("D");
        o.moveCurrentToRoot();
        o.insertNodesOnPath("/e/f");
        // Merging adds d under the existing a and the new branch e/f, giving 6 nodes. The root
        // takes o's value R2 but keeps its name top, as the visitor output shows.
        t.merge(o);
        assertEquals(6, t.getSize());
        assertEquals("R2", t.getValueAt("/"));
        assertEquals("D", t.getValueAt("/a/d"));

        // Merging into an empty tree takes p over whole: the root plus x gives 2, and the cursor
        // ends on the node holding P.
        Tree empty = new Tree();
        Tree p = new Tree("P", "p");
        p.insertNodesOnPath("/x");
        empty.merge(p);
        assertEquals(2, empty.getSize());
        assertEquals("P", empty.getCurrentValue());

        // The visitor writes ( and the node name before a node's children and ) after them, so the
        // output mirrors the nesting. Visiting the empty tree adds nothing, and c comes before d
        // because it was there first.
        final StringBuilder sb = new StringBuilder();
        TreeMutator brackets = new TreeMutator() {
            @Override
            public Object preRecursion(TreeNode node, Object arg) {
                return sb.append("(").append(node.getName());
            }

            @Override
            public Object postRecursion(TreeNode node, Object arg) {
                return sb.append(")");
            }
        };
        t.doForAllNodes(brackets, null);
        new Tree().doForAllNodes(brackets, null);
        assertEquals("(top(a(c)(d))(e(f)))", sb.toString());
    }

    /** Sizes and visible counts of ancestors follow changes made below them. */
    @Test
    void countsReachAncestors() {
        Tree z = new Tree();
        // On an empty tree zoo becomes the root. The subtree at mammals holds mammals, cat and
        // lion.
        z.insertNodesOnPath("/zoo/mammals/cat/lion");
        assertEquals(3, z.getSubTree("/mammals").getSize());
        // Removing mammals takes cat and lion with it, leaving only zoo.
        z.removeSubTree("/mammals");
        assertEquals(1, z.getSize());

        TreeNode p = new TreeNode("p", null);
        TreeNode b = new TreeNode("b", 2);
        b.addChild(new TreeNode("c", 3));
        // b brings c and d brings e, so p has four nodes below it. The count leaves out p itself.
        p.addChild(b, LE);
        TreeNode d = new TreeNode("d", 4);
        d.addChild(new TreeNode("e", 5));
        p.addChildForced(d, LE);
        assertEquals(4, p.getNumberOfSubNodes());

        // q counts p and its four nodes, 5 in all. Hiding b removes only b from the visible count,
        // because c still counts, and making b visible again brings the count back to 5.
        TreeNode q = new TreeNode("q", null);
        q.addChild(p);
        b.hide();
        assertEquals(4, q.getNumberOfSubNodesExcludeHidden());
        b.makeVisible();
        assertEquals(5, q.getNumberOfSubNodesExcludeHidden());
    }

    /** The cursor stays in the tree when its node is removed or a node is refused. */
    @Test
    void cursorStaysInTree() {
        Tree t = new Tree("R", "r");
        t.insertNode(new TreeNode("a", "A"));
        // Removing the subtree that holds the cursor leaves the cursor on the root.
        t.removeSubTree("/a");
        assertTrue(t.isCurrentOnRoot());
        t.insertNode(new TreeNode("b", "B"));
        t.moveCurrentToRoot();
        // A second b under the root is refused and the cursor stays on the root, so c goes in
        // beside b at /c.
        t.insertNode(new TreeNode("b", "B2"));
        t.insertNode(new TreeNode("c", "C"));
        assertEquals("C", t.getValueAt("/c"));
    }

    /** Hidden nodes are replaced by their children in positions and virtual names. */
    @Test
    void hiddenNodes() {
        TreeNode r = new TreeNode("r", null);
        TreeNode h = new TreeNode("h", null);
        r.addChild(new TreeNode("a", "A"));
        r.addChild(h);
        TreeNode x = new TreeNode("x", "X");
        x.addChild(new TreeNode("x1", null));
        h.addChild(x);
        h.addChild(new TreeNode("y", "Y"));
        r.addChild(new TreeNode("b", "B"));
        // With h hidden, its children x and y take its place between a and b in the visible order.
        h.hide();
        LinkedList visible = r.getChildrenExcludeHidden();
        assertEquals(List.of("a", "x", "y", "b"), names(visible));
        // Positions count only visible children: index i gives the i-th of them, and 4 is past the
        // end, so the result is null.
        for (int i = 0; i < 4; i++) {
            assertSame(visible.get(i), r.getChildAtPositionExcludeHidden(i));
        }
        assertNull(r.getChildAtPositionExcludeHidden(4));
        // Visible names pass through a hidden node with a slash, as in h/y. y sits at index 2,
        // after a and x.
        assertEquals(2, r.getPositionOfChildExcludeHidden("h/y"));
        assertEquals(3, r.getPositionOfChildExcludeHidden("b"));
        TreeNode y = r.getChildWithNameExcludeHidden("h/y");
        assertEquals("Y", y.getValue());
        // The visible parent of y skips h and is r.
        assertSame(r, y.getParentExcludeHidden());
        // Inserting n at index 0 shifts the positions, yet lookup by value still finds y through
        // h.
        r.addChild(new TreeNode("n", null), 0);
        assertSame(y, r.getChildWithValueExcludeHidden("Y"));
        x.hide(); // a hidden node inside a hidden node: x1 takes x's place
        visible = r.getChildrenExcludeHidden();
        // x1 now sits between a and y, and n from the insert at index 0 leads the list.
        assertEquals(List.of("n", "a", "x1", "y", "b"), names(visible));
        for (int i = 0; i < 5; i++) {
            assertSame(visible.get(i), r.getChildAtPositionExcludeHidden(i));
        }
    }

    /** Children kept in the order of a relation; a forced duplicate becomes a numbered copy. */
    @Test
    void orderedChildrenAndCopies() {
        TreeNode p = new TreeNode("p", null);
        // Each add keeps the children sorted by value under LE, so they read 1, 3, 5, 9 whatever
        // the order of insertion.
        for (int v : new int[] {5, 1, 9, 3}) {
            p.addChild(new TreeNode("n" + v, v), LE);
        }
        assertEquals(list(1, 3, 5, 9), p.getChildrenValues());
        // addChildForced accepts a name that is already present by renaming the new node
        // n5-nameCopy-[1]. Its value 12 still sorts last.
        p.addChildForced(new TreeNode("n5", 12), LE);
        assertEquals(list(1, 3, 5, 9, 12), p.getChildrenValues());
        assertEquals("n5-nameCopy-[1]", p.getChildWithValue(12).getName());
        // Basic names ignore the copy suffix, so both n5 and its copy are found, directly on p and
        // through a tree built on p.
        assertEquals(2, p.getChildrenWithBasicName("n5").size());
        assertEquals(2, new Tree(p, "/").getSubTreesBasicNames("/n5").size());
        TreeNode w = new TreeNode("w", null);
        // Copies are numbered from 1 in order of insertion: day, day-nameCopy-[1],
        // day-nameCopy-[2].
        for (int i = 0; i < 3; i++) {
            w.addChildForced(new TreeNode("day", i));
        }
        assertEquals(List.of("day", "day-nameCopy-[1]", "day-nameCopy-[2]"), names(w.getChildren()));
        // After copy 1 is removed, the next copy gets 3; the freed number 1 is not reused.
        w.removeChild("day-nameCopy-[1]");
        w.addChildForced(new TreeNode("day", 3));
        assertEquals(List.of("day", "day-nameCopy-[2]", "day-nameCopy-[3]"), names(w.getChildren()));
        // Once the original n5 is removed, its copy [1] remains. The next forced n5 is still
        // numbered, as copy [2], even though the plain name n5 is free again.
        p.removeChild("n5");
        p.addChildForced(new TreeNode("n5", 13), LE);
        assertEquals("n5-nameCopy-[2]", p.getChildWithValue(13).getName());
    }

    /** Sorting, inserting and combining lists over a relation. */
    @Test
    void listsOverRelation() {
        LinkedList l = list(5, 1, 4, 1, 3);
        // mergeSort sorts the list in place, and both equal 1s stay.
        ListUtils.mergeSort(l, LE);
        assertEquals(list(1, 1, 3, 4, 5), l);
        // Each insert puts the value into the sorted list at its place: 2 goes between 1 and 3,
        // and 9 goes at the end.
        ListUtils.insertAtRightPosition(l, LE, 2);
        ListUtils.insertAtRightPosition(l, LE, 9);
        assertEquals(list(1, 1, 2, 3, 4, 5, 9), l);

        // Orders strings by length only. Ties keep their input order in the sort, so a comes
        // before b and bb before cc.
        BinaryRelation byLength = new BinaryRelation() {
            @Override
            public boolean inRelation(Object a, Object b) {
                return ((String) a).length() <= ((String) b).length();
            }
        };
        LinkedList s = list("bb", "a", "cc", "b");
        ListUtils.mergeSort(s, byLength);
        assertEquals(list("a", "b", "bb", "cc"), s);
        // Of a and b, which have equal length, the smallest found is b, the later one in the list.
        assertEquals("b", ListUtils.getSmallestElement(list("bb", "a", "b"), byLength));
        // union keeps each value once. intersection keeps the values of the first list that are
        // also in the second, in first-list order, without the duplicate 2. extractSubList from
        // index 1 cuts an end of 7 down to the list's end.
        assertEquals(list(1, 2, 3), ListUtils.union(list(1, 2), list(2, 3)));
        assertEquals(list(2, 3), ListUtils.intersection(list(1, 2, 2, 3), list(3, 2)));
        assertEquals(list(2, 3), ListUtils.extractSubList(list(1, 2, 3), 1, 7));
    }

    /**
     * B extends A and adds Cloneable, and it gets Runnable through A; these classes feed the
     * interface and superclass listing.
     */
    static class A implements Runnable {
        public void run() {
        }
    }

    static class B extends A implements Cloneable {
    }

    /** Class-hierarchy queries. */
    @Test
    void classHierarchy() {
        LinkedList<Class> l = list(AbstractCollection.class, ArrayList.class, AbstractList.class);
        // ArrayList is below both abstract classes, so it is the lowest class in the list.
        assertEquals(ArrayList.class, ClassUtils.getLowestClass(l));
        // isAncestor takes the ancestor first, while isSuccessor takes the lower class first.
        assertTrue(ClassUtils.isAncestor(AbstractList.class, ArrayList.class));
        assertFalse(ClassUtils.isAncestor(ArrayList.class, AbstractList.class));
        assertTrue(ClassUtils.isSuccessor(ArrayList.class, AbstractCollection.class));
        assertTrue(ClassUtils.isSuperClass(AbstractList.class, ArrayList.class));
        assertTrue(ClassUtils.hasPredecessorClassInList(AbstractList.class, list(String.class, ArrayList.class)));
        // RandomAccess, declared on ArrayList itself, gives true. Collection, reached only through
        // List and the superclasses, gives false.
        assertTrue(ClassUtils.classHasInterface(ArrayList.class, "RandomAccess"));
        assertFalse(ClassUtils.classHasInterface(ArrayList.class, "Collection"));
        assertEquals(ArrayList.class, ClassUtils.getLowestClass(list(Object.class, ArrayList.class)));
        // The order is a class's own interfaces, then the class, then its superclass's interfaces,
        // and so on up to Object: Cloneable, B, Runnable, A, Object.
        assertEquals(list(Cloneable.class, B.class, Runnable.class, A.class, Object.class),
            ClassUtils.getAllInterfacesAndSuperClasses(B.class));
    }

    /** Association map and matrix give back what was stored; small helpers. */
    @Test
    void smallContainers() {
        // Keys are sequences. A value stored under x and 1 is found by separate arguments or by a
        // list. The longer key x, 1, 2 is a separate entry, and order matters, so 1, x finds
        // nothing.
        AssociationMap map = new AssociationMap();
        map.put("x", 1, "v");
        map.put(list("x", 1, 2), "w");
        assertEquals("v", map.get("x", 1));
        assertEquals("v", map.get(list("x", 1)));
        assertEquals("w", map.get("x", 1, 2));
        assertNull(map.get(1, "x"));
        // "Aa" and "BB" have the same String hash code, so this checks that keys with equal hashes
        // are kept apart.
        map.put("Aa", "x", "a");
        map.put("BB", "x", "b");
        assertEquals("a", map.get("Aa", "x"));

        Matrix m = new Matrix();
        m.put(0, 0, "a");
        m.put(2, 3, "b");
        m.put(1, 1, "c");
        m.put(3, 0, "d");
        assertEquals(4, m.getLineCount());
        assertEquals(4, m.getColumnCount());
        assertEquals("a", m.get(0, 0));
        assertEquals("b", m.get(2, 3));
        assertEquals("c", m.get(1, 1));
        assertEquals("d", m.get(3, 0));
        // Inside the grown bounds an unset cell reads as null, but a line index beyond the count
        // throws.
        assertNull(m.get(3, 3));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> m.get(4, 0));

        // 8 matches the Cantor pairing (1 + 2)(1 + 2 + 1)/2 + 2 = 6 + 2.
        assertEquals(8, MathUtils.cantor(1, 2));
        // The comparator orders values from high to low, and the set drops the second 3, giving 3,
        // 2, 1.
        TreeSet set = new TreeSet(new ObjectComparator());
        set.addAll(list(1, 3, 2, 3));
        assertEquals(list(3, 2, 1), new LinkedList(set));
    }
}
