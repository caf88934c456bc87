/*
 * Builds a category tree in which each object sits at the end of a path of category nodes, one
 * node for each category it has. Categories are ordered by identifier, and objects within a node
 * by rank. The test then removes objects and turns a category off and on again. It checks node
 * names, object order and the path of an object.
 */
package toolkit.categoryTree;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import toolkit.BinaryRelation;

/**
 * Objects placed on their category paths, ordered by each category's relation.
 */
class CategoryTreeTest {

    /**
     * A category's identifier is its id, its name is the id in upper case, and it orders objects
     * by ascending rank.
     */
    static class Cat implements ICategory {
        private final String m_id;

        Cat(String id) {
            m_id = id;
        }

        public String getIdentifier() {
            return m_id;
        }

        public String getName() {
            return m_id.toUpperCase();
        }

        public BinaryRelation objectRelation() {
            return new BinaryRelation() {
                @Override
                public boolean inRelation(Object a, Object b) {
                    return ((Obj) a).m_rank <= ((Obj) b).m_rank;
                }
            };
        }

        public int compareTo(Object o) {
            return m_id.compareTo(((Cat) o).m_id);
        }
    }

    /**
     * An object with a rank that always has a color and has a shape only when one is given.
     */
    static class Obj extends AbstractCategorizedObject {
        final int m_rank;

        Obj(int rank, String color, String shape) {
            m_rank = rank;
            addCategory(COLOR, color);
            if (shape != null) {
                addCategory(SHAPE, shape);
            }
        }

        @Override
        public String toString() {
            return "o" + m_rank;
        }
    }

    static final Cat COLOR = new Cat("color");
    static final Cat SHAPE = new Cat("shape");

    private static List<String> names(List<CategoryTreeNode> nodes) {
        List<String> l = new ArrayList<String>();
        for (CategoryTreeNode n : nodes) {
            l.add(n.getName());
        }
        return l;
    }

    @Test
    void objectsOnOrderedCategoryPaths() {
        // Categories are compared by identifier, so color comes before shape on each path here.
        // The successor test always answers false.
        CategoryTree t = new CategoryTree(new ICategoryOrder() {
            public int compare(ICategory first, ICategory second) {
                return first.getIdentifier().compareTo(second.getIdentifier());
            }

            public boolean IsSuccessor(ICategory predecessor, ICategory successor) {
                return false;
            }
        }, "info");
        Obj o5 = new Obj(5, "red", "round");
        Obj o1 = new Obj(1, "blue", "square");
        Obj o9 = new Obj(9, "green", null);
        Obj o7 = new Obj(7, "red", "square");
        for (Obj o : new Obj[] {o5, o1, o9, o7}) {
            t.add(o);
        }
        // Root children are named category|value and come in the order blue, red, green. That
        // follows the lowest rank under each (1, 5, 9), not the order of adding or of the
        // alphabet.
        assertEquals("[color|blue, color|red, color|green]", names(t.getRootNode().getChildren()).toString());
        // All objects come out in rank order, whatever order they were added in.
        assertEquals("[o1, o5, o7, o9]", t.getAllCategorizedObjects().toString());
        List<CategoryTreeNode> path = t.getCategoryNodesForObject(o7);
        // o7's path holds one node per category it has, color first.
        assertEquals("[color|red, shape|square]", names(path).toString());
        // The static helpers read a node's category name (upper case, from getName), its
        // categorization value and its category object.
        assertEquals("COLOR", CategoryTree.getCategoryName(path.get(0)));
        assertEquals("square", CategoryTree.getCategorization(path.get(1)));
        assertSame(SHAPE, CategoryTree.getCategory(path.get(1)));

        // Once removed, o7 is no longer found and drops out of the object list.
        t.remove(o7);
        assertFalse(t.isObjectInTree(o7));
        assertEquals("[o1, o5, o9]", t.getAllCategorizedObjects().toString());
        // Disabling shape removes the shape level, so o1's path ends at color|blue while the root
        // children stay the same.
        t.disableCategory("shape");
        assertEquals("[color|blue, color|red, color|green]", names(t.getRootNode().getChildren()).toString());
        assertEquals("[color|blue]", names(t.getCategoryNodesForObject(o1)).toString());
        // A second addCategory for the same category does not overwrite the value, so o1 keeps
        // square.
        o1.addCategory(SHAPE, "round");
        assertEquals("square", o1.getCategorization(SHAPE));
        // Enabling shape again brings back the shape node on o1's path.
        t.enableCategory("shape");
        assertEquals("[color|blue, shape|square]", names(t.getCategoryNodesForObject(o1)).toString());

        for (Obj o : new Obj[] {o1, o5, o9}) {
            t.remove(o);
        }
        // With every object removed, the info string given at construction is still there, and
        // adding o7 again works.
        assertEquals("info", t.getInfo());
        t.add(o7);
        assertEquals("[o7]", t.getAllCategorizedObjects().toString());
    }
}
