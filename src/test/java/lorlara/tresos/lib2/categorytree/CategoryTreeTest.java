/*
 * Checks a category tree that files elements under nodes per category class, taking classes and
 * values from providers in the shared CategoryRegistry. A provider is registered before each test
 * and removed after it, so the registry holds it only while a test runs. describe prints a subtree
 * as id=value, the node's element list and its children in parentheses, so one assertion checks
 * the shape, order and content of the whole tree. The tests cover adding, duplicates, removal with
 * pruning, elements no provider claims, rebuild after a value change, a refused element and
 * removing a foreign child.
 */
package lorlara.tresos.lib2.categorytree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.categorytree.categories.CategoryRegistry;
import lorlara.tresos.lib2.categorytree.categories.DefaultCategoryClass;
import lorlara.tresos.lib2.categorytree.categories.ICategoryClass;
import lorlara.tresos.lib2.categorytree.categories.ICategoryProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CategoryTreeTest {

    /** An element with its value per category class id. */
    static class Elem implements ICategorizableObject {
        /**
         * Keyed by category class id, so the provider can look a value up with category.getId();
         * the first test changes an entry later to move an element to another branch.
         */
        final Map<String, String> m_values = new HashMap<>();

        Elem(String kind, String color) {
            m_values.put("kind", kind);
            m_values.put("color", color);
        }
    }

    static final ICategoryClass KIND = new DefaultCategoryClass("kind", "Kind", new String[] { "a" }, null, null);
    static final ICategoryClass COLOR = new DefaultCategoryClass("color", "Color", new String[] { "b" }, null, null);

    /** Claims only Elem objects, naming the classes out of order. */
    final ICategoryProvider m_provider = new ICategoryProvider() {
        @Override
        public ICategoryClass[] getCategoryClass(ICategorizableObject element) {
            // Returning null for anything that is not an Elem leaves such elements unclaimed,
            // which the pathless element below relies on.
            return element instanceof Elem ? new ICategoryClass[] { COLOR, KIND } : null;
        }

        @Override
        public String getCategoryValue(ICategorizableObject element, ICategoryClass category) {
            return element instanceof Elem ? ((Elem) element).m_values.get(category.getId()) : null;
        }
    };

    @BeforeEach
    void register() {
        CategoryRegistry.INSTANCE.addCategoryClassProvider(m_provider);
    }

    @AfterEach
    void unregister() {
        // Without this the provider would stay in the singleton registry and keep claiming Elem
        // objects in later tests.
        CategoryRegistry.INSTANCE.removeCategoryClassProvider(m_provider);
    }

    private static String describe(CategoryTreeNode node) {
        StringBuilder result = new StringBuilder();
        for (CategoryTreeNode child : node.getChildren()) {
            // The attribute is the node's element list, printed by its toString, so a node holding
            // e2 and e3 shows as "[e2, e3]".
            result.append(child.getCategory().getId()).append('=').append(child.getValue())
                    .append(child.getAttribute(ICategorizableObject.class)).append('(').append(describe(child)).append(')');
        }
        return result.toString();
    }

    @Test
    void buildsAddsRemovesAndRebuilds() {
        Elem e1 = new Elem("fruit", "red");
        Elem e2 = new Elem("fruit", "red");
        Elem e3 = new Elem("fruit", "green");
        CategoryTree tree = new CategoryTree(e1);
        assertTrue(tree.addElement(e1));
        assertTrue(tree.addElement(e2));
        assertTrue(tree.addElement(e3));
        assertFalse(tree.addElement(e1));
        // sorted by path: kind (["a"]) above color (["b"]); e1 and e2 share one leaf
        CategoryTreeNode red = tree.getLeafNode(e1);
        assertSame(red, tree.getLeafNode(e2));
        assertEquals(KIND, red.getParent().getCategory());
        assertEquals(List.of(e1, e2), red.getAttribute(ICategorizableObject.class));

        assertTrue(tree.removeElement(e1));
        assertFalse(tree.containsElement(e1));
        // The kind node is the same object before and after the removal, so removing e1 updates
        // the existing nodes in place: the kind node's list drops e1 and the red leaf keeps only
        // e2.
        assertSame(red.getParent(), tree.getRootNode().getChildren()[0]);
        assertEquals("kind=fruit[" + e2 + ", " + e3 + "](color=red[" + e2 + "]()color=green[" + e3 + "]())",
                describe(tree.getRootNode()));

        // no provider claims it: it gets no path, is taken once and can be removed
        ICategorizableObject pathless = new ICategorizableObject() {
        };
        assertTrue(tree.addElement(pathless));
        assertFalse(tree.addElement(pathless));
        assertTrue(tree.removeElement(pathless));
        // After removal the element can be added again, so removing it clears whatever marked it
        // as taken.
        assertTrue(tree.addElement(pathless));

        e3.m_values.put("kind", "veg");
        // e3 now yields kind "veg", so the rebuild files it under a new kind node while e2 stays
        // under "fruit".
        tree.rebuild();
        assertEquals("kind=fruit[" + e2 + "](color=red[" + e2 + "]())kind=veg[" + e3 + "](color=green[" + e3 + "]())",
                describe(tree.getRootNode()));
        tree.removeElement(e2);
        tree.removeElement(e3);
        // No node is left although pathless is still in the tree, because it never had nodes and
        // emptied branches are dropped.
        assertEquals(0, tree.getRootNode().getChildren().length);
    }

    @Test
    void refusedElementLeavesNoNodes() {
        Elem noColor = new Elem("fruit", null);
        CategoryTree tree = new CategoryTree(noColor);
        assertThrows(IllegalStateException.class, () -> tree.addElement(noColor));
        // An empty description shows that the kind node was not left behind when the add failed.
        assertEquals("", describe(tree.getRootNode()));
    }

    @Test
    void removeChildKeepsTheParentOfAnotherNodesChild() {
        CategoryTreeNode parent = new CategoryTreeNode(null, KIND, "fruit");
        CategoryTreeNode child = new CategoryTreeNode(parent, COLOR, "red");
        parent.addChild(child);
        // child belongs to parent, so removing it from another node fails and must not clear its
        // parent link.
        assertFalse(new CategoryTreeNode(null, KIND, "veg").removeChild(child));
        assertSame(parent, child.getParent());
    }
}
