/*
 * Keeps a tree of named TreeNode objects behind a root, a cursor (currentNode) and a node count,
 * with nodes addressed by separator-joined name paths or by lists of child numbers. Insert, move
 * and current-value methods act on the cursor, so callers position it first; path lookups start at
 * the root. Each structural change recomputes size from the affected parent's sub-node count taken
 * before and after the change, so size always counts every node including the root.
 */
package toolkit;

import lorlara.tresos.lib2.util.StringUtils;

import java.util.Iterator;
import java.util.LinkedList;


public class Tree {
    private TreeNode rootNode;
    /**
     * Cursor for the insert, move and current-value methods; it is null in an empty tree.
     */
    private TreeNode currentNode;
    /**
     * Node count, equal to the root's sub-node count plus one, zero when there is no root.
     */
    private int size;
    private String pathSeperator;

    public Tree() {
        rootNode = null;
        currentNode = null;
        size = 0;
        pathSeperator = "/";
    }

    public Tree(Object obj, String name) {
        rootNode = new TreeNode(name, obj);
        currentNode = rootNode;
        size = 1;
        pathSeperator = "/";
    }

    public Tree(Object obj, String name, String seperator) {
        rootNode = new TreeNode(name, obj);
        currentNode = rootNode;
        size = 1;
        // An empty separator would make path splitting meaningless, so it falls back to "/".
        if (seperator.equals("")) {
            pathSeperator = "/";
        } else {
            pathSeperator = seperator;
        }
    }

    public Tree(TreeNode node, String seperator) {
        rootNode = node;
        currentNode = rootNode;
        // The node's descendants plus the node itself.
        size = node.getNumberOfSubNodes() + 1;
        if (seperator.equals("")) {
            pathSeperator = "/";
        } else {
            pathSeperator = seperator;
        }
    }

    /**
     * The returned tree wraps the same node objects, so changes made through it act on nodes of
     * this tree.
     */
    public Tree getSubTree(String path) {
        TreeNode node = getNodeAt(path);
        if (node != null) {
            return new Tree(node, pathSeperator);
        } else {
            return null;
        }
    }

    public Tree getCurrentSubTree() {
        if (currentNode != null) {
            return new Tree(currentNode, pathSeperator);
        } else {
            return null;
        }
    }

    /**
     * Builds one Tree per node matched by getNodesAt; a null path gives an empty list.
     */
    public LinkedList getSubTrees(String path) {
        LinkedList treeList = new LinkedList();
        LinkedList l = getNodesAt(path);
        Iterator iter = l.listIterator(0);
        while (iter.hasNext()) {
            treeList.add(new Tree((TreeNode) iter.next(), pathSeperator));
        }
        return treeList;
    }

    public LinkedList getSubTreesBasicNames(String path) {
        LinkedList treeList = new LinkedList();
        LinkedList l = getNodesAtBasicNames(path);
        Iterator iter = l.listIterator(0);
        while (iter.hasNext()) {
            treeList.add(new Tree((TreeNode) iter.next(), pathSeperator));
        }
        return treeList;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Null for a null path or an empty tree; otherwise resolution is left to the root node.
     */
    private TreeNode getNodeAt(String path) {
        if (path != null && rootNode != null) {
            return rootNode.getNodeFromStringPath(path, pathSeperator);
        } else {
            return null;
        }
    }

    private LinkedList getNodesAt(String path) {
        if (path != null) {
            return rootNode.getNodesFromStringPath(path, pathSeperator);
        } else {
            return new LinkedList();
        }
    }

    private LinkedList getNodesAtBasicNames(String path) {
        if (path != null) {
            return rootNode.getNodesFromStringPathBasicNames(path, pathSeperator);
        } else {
            return new LinkedList();
        }
    }

    public Object getValueAt(String path) {

        TreeNode node = getNodeAt(path);
        if (node != null) {
            return node.getValue();
        } else {
            return null;
        }
    }

    /**
     * An unknown number path converts to null, which getValueAt(String) turns into a null result.
     */
    public Object getValueAt(LinkedList path) {
        return getValueAt(numberPathToNamePath(path));
    }

    /**
     * Reads only a path whose first field is empty; every further field must parse as an Integer,
     * and a field such as "x" makes the whole lookup return null.
     */
    public Object getValueAtNumberIndex(String path) {
        if (path != null) {
            String first = StringUtils.getNextField(path, pathSeperator);
            if (first.equals("")) {
                path = StringUtils.eatNextField(path, pathSeperator);
                LinkedList l = new LinkedList();

                while (!path.equals("")) {
                    String s = StringUtils.getNextField(path, pathSeperator);
                    try {
                        l.add(new Integer(s));
                    } catch (java.lang.NumberFormatException e) {
                        return null;
                    }
                    path = StringUtils.eatNextField(path, pathSeperator);
                }
                return getValueAt(l);
            }
        }
        return null;
    }

    public TreeNode getCurrentNode() {
        return currentNode;
    }

    public Object getCurrentValue() {
        if (currentNode != null) {
            return currentNode.getValue();
        } else {
            return null;
        }
    }

    /**
     * Returns -1 with no cursor, which separates that case from a leaf's 0.
     */
    public int getCurrentChildCount() {
        if (currentNode != null) {
            return currentNode.getNumberOfChildren();
        } else {
            return -1;
        }
    }

    public boolean isCurrentOnRoot() {
        if (currentNode != null) {
            return currentNode.equals(rootNode);
        } else {
            return false;
        }
    }

    /**
     * Null covers no cursor, no child at that position and a child holding null alike.
     */
    public Object getValueOfChildNr(int nr) {
        if (currentNode != null) {
            TreeNode node = currentNode.getChildAtPosition(nr);
            if (node != null) {
                return node.getValue();
            }
        }
        return null;
    }

    public String getSeperator() {
        return pathSeperator;
    }

    public int getSize() {
        return size;
    }

    public TreeNode getSuccessorWithName(String name) {
        return rootNode.getSuccessorWithName(name);
    }

    public LinkedList getSuccessorsWithBasicName(String name) {
        return rootNode.getSuccessorsWithBasicName(name);
    }

    public boolean hasSuccessorWithName(String name) {
        return (getSuccessorWithName(name) != null);
    }




    /**
     * With no current node, node replaces the whole tree as root. Otherwise the current node's
     * sub-node count is subtracted before addChild and added back after, so size follows whatever
     * addChild does to the children. The cursor then moves to node, unless addChild refused it.
     */
    public void insertNode(TreeNode node) {
        if (currentNode == null) {
            rootNode = node;
            size = node.getNumberOfSubNodes() + 1;
        } else {
            // Example: a current node with 3 sub-nodes gets a child that itself has 2; its count
            // goes from 3 to 6 if addChild accepts it, so size rises by 3, or by 0 if refused.
            size -= currentNode.getNumberOfSubNodes();
            currentNode.addChild(node);
            size += currentNode.getNumberOfSubNodes();
            if (node.getParent() != currentNode) {
                return;
            }
        }
        currentNode = node;
    }

    /**
     * Same size bookkeeping as insertNode, but through addChildOrReplace, and the cursor moves to
     * node unconditionally.
     */
    public void insertNodeReplace(TreeNode node) {
        if (currentNode == null) {
            rootNode = node;
            size = node.getNumberOfSubNodes() + 1;
        } else {
            size -= currentNode.getNumberOfSubNodes();
            currentNode.addChildOrReplace(node);
            size += currentNode.getNumberOfSubNodes();
        }
        currentNode = node;
    }

    // Walks the path from the current node, reusing existing children with the same name
    public void insertNodesOnPathMerging(String path) {
        if (path != null) {
            String first = StringUtils.getNextField(path, pathSeperator);
            if (first.equals("")) {
                path = StringUtils.eatNextField(path, pathSeperator);

                while (!path.equals("")) {
                    String name = StringUtils.getNextField(path, pathSeperator);
                    path = StringUtils.eatNextField(path, pathSeperator);
                    TreeNode node = new TreeNode(name, null);

                    // In an empty tree the first name becomes the root, and later names hang below
                    // it.
                    if (currentNode == null) {
                        rootNode = node;
                        currentNode = node;
                        size += 1;
                    } else {
                        // A same-named child is reused and the fresh node dropped, so size grows
                        // only for nodes actually added; the cursor ends on the last path node.
                        if (!currentNode.hasChildWithName(name)) {
                            currentNode.addChild(node);
                            size += 1;
                        }
                        currentNode = currentNode.getChildWithName(name);
                    }
                }
            }
        }
    }

    /**
     * Every name is added through addChildForced even if a same-named child exists, adding one to
     * size each time; the cursor ends on the last created node.
     */
    public void insertNodesOnPath(String path) {
        if (path != null) {
            String first = StringUtils.getNextField(path, pathSeperator);
            if (first.equals("")) {
                path = StringUtils.eatNextField(path, pathSeperator);

                while (!path.equals("")) {
                    String name = StringUtils.getNextField(path, pathSeperator);
                    path = StringUtils.eatNextField(path, pathSeperator);
                    TreeNode node = new TreeNode(name, null);
                    if (currentNode == null) {
                        rootNode = node;
                        currentNode = node;
                        size += 1;
                    } else {
                        currentNode.addChildForced(node);
                        size += 1;
                        currentNode = node;
                    }
                }
            }
        }
    }



    public void moveCurrentToRoot() {
        currentNode = rootNode;
    }

    /**
     * At the root, or with no cursor, the cursor stays where it is.
     */
    public void moveCurrentToParent() {
        if (currentNode != null) {
            if (currentNode.getParent() != null) {
                currentNode = currentNode.getParent();
            }
        }
    }

    /**
     * An unknown name leaves the cursor unchanged, with no signal to the caller.
     */
    public void moveCurrentToChild(String name) {
        if (currentNode != null) {
            TreeNode child = currentNode.getChildWithName(name);
            if (child != null) {
                currentNode = child;
            }
        }
    }

    public void moveCurrentToChild(int position) {
        if (currentNode != null) {
            TreeNode child = currentNode.getChildAtPosition(position);
            if (child != null) {
                currentNode = child;
            }
        }
    }

    public void setCurrentValue(Object o) {
        if (currentNode != null) {
            currentNode.setValue(o);
        }
    }


    public void removeSubTree(String path) {
        if (path != null && rootNode != null) {
            // A path equal to the separator alone, ignoring surrounding whitespace, clears the
            // whole tree.
            if (path.trim().equals(pathSeperator)) {
                size = 0;
                rootNode = null;
                currentNode = null;
                return;
            }

            TreeNode node = rootNode.getNodeFromStringPath(path, pathSeperator);
            if (node != null) {
                // A cursor on or inside the removed subtree is sent back to the root so it never
                // points into detached nodes.
                if (currentNode == node || currentNode.isSubNodeOf(node)) {
                    currentNode = rootNode;
                }
                size -= node.getParent().getNumberOfSubNodes();

                node.getParent().removeChild(node);
                size += node.getParent().getNumberOfSubNodes();
            }
        }
    }

    /**
     * An unknown number path converts to null, which the string version ignores.
     */
    public void removeSubTree(LinkedList path) {
        removeSubTree(numberPathToNamePath(path));
    }

    /**
     * Attaches node under the node found at path via addChildOrReplace and leaves the cursor as it
     * is; a null node or an unknown path does nothing.
     */
    public void addNodeAtPath(String path, TreeNode node) {
        if (node != null) {
            TreeNode parent = getNodeAt(path);
            if (parent != null) {
                size -= parent.getNumberOfSubNodes();
                parent.addChildOrReplace(node);
                size += parent.getNumberOfSubNodes();
            }
        }
    }

    /**
     * Traversal and hook calls are left to the root's doForNodesOnSubtree; an empty tree does
     * nothing.
     */
    public void doForAllNodes(TreeMutator mut, Object arg) {
        if (rootNode != null) {
            rootNode.doForNodesOnSubtree(mut, arg);
        }
    }

    /**
     * An empty tree adopts other's root and size, sharing its nodes; otherwise the root takes
     * other's root value and the children are merged recursively, leaving the cursor unchanged.
     */
    public void merge(Tree other) {
        if (other != null && other.rootNode != null) {
            if (rootNode == null) {
                rootNode = other.rootNode;
                currentNode = rootNode;
                size = other.size;
            } else {
                rootNode.setValue(other.rootNode.getValue());
                merge(other.rootNode);
            }
        }

    }

    /**
     * Each child of other is looked up here by its path string: a match takes the child's value
     * and is merged further down, while a missing one is attached here under the node matching its
     * parent, and size grows by its whole subtree.
     */
    private void merge(TreeNode other) {
        Iterator iter = other.getChildren().listIterator(0);
        while (iter.hasNext()) {
            TreeNode child = (TreeNode) iter.next();
            String otherPath = child.getPathString(pathSeperator);
            TreeNode equivChild = getNodeAt(otherPath);
            if (equivChild != null) {
                equivChild.setValue(child.getValue());
                merge(child);
            } else {
                TreeNode parent = getNodeAt(child.getParent().getPathString(pathSeperator));
                parent.addChild(child);
                size += child.getNumberOfSubNodes() + 1;
            }
        }
    }

    /**
     * Null when the name path does not resolve.
     */
    public LinkedList namePathToNumberPath(String namePath) {
        TreeNode node = rootNode.getNodeFromStringPath(namePath, pathSeperator);
        if (node != null) {
            return node.getNumberPath();
        } else {
            return null;
        }
    }

    public String numberPathToNamePath(LinkedList numberPath) {
        TreeNode node = rootNode.getNodeFromNumberPath(numberPath);
        if (node != null) {
            return node.getPathString(pathSeperator);
        } else {
            return null;
        }
    }

    /**
     * Plain substring search for the separator, with no pattern matching.
     */
    public boolean hasSeperators(String path) {
        if (path != null) {
            return (path.indexOf(pathSeperator) != -1);
        } else {
            return false;
        }
    }

    /**
     * Writes s to standard output.
     */
    static public void out(String s) {
        System.out.println(s);
    }
}
