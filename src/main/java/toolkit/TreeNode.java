package toolkit;

import lorlara.tresos.lib2.util.StringUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * The class <code>TreeNode</code> describes an n-ary tree which we
 * use to store values represented in a tree structure. A TreeNode
 * contains a name and a value (which is an arbitrary object). 
 */
public class TreeNode {
	private String name;
	private LinkedList<TreeNode> children;
	private Object value;
	private TreeNode parent;
	private int numberOfSubNodes;
	private int numberOfVisibleSubNodes;
	private boolean hidden;
	private static final String nameCopyPrefix = "-nameCopy-[";
	private static final char nameCopyPostfix = ']';
	
	public TreeNode(String name, Object value) {
		// "/" separates path components and the parts of virtual names of hidden children, so a
		// slash inside a name would split it. A null name throws NullPointerException here.
		if(name.indexOf((int) '/') >= 0)
			throw new RuntimeException("The name of a TreeNode may not contain \"/\".");
		children = new LinkedList<TreeNode>();
		numberOfSubNodes = 0;
		numberOfVisibleSubNodes = 0;
		this.name = name;
		this.value = value;
		parent = null;
		hidden = false;
	}
	
	/**
	 * Gets the node's name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Gets the value of this {@code TreeNode} as an {@code Object}
	 */
	public Object getValue() {
		return value;
	}
	
	/**
	 * Gets the depth of the node in the tree, that is, the number of ancestors,
	 * reduced by one if this node is hidden (compare to {@link #getDepth})
	 */
	public int getDepthExcludeHidden() {
		if(parent == null) {
			return 0;
		} else if(this.hidden) {
			// Only this node's own flag is subtracted; hidden ancestors are still counted through
			// getDepth. A hidden node with three ancestors gives 2.
			return parent.getDepth();
		} else {
			return 1 + parent.getDepth();
		}
	}

	/**
	 * Gets the depth of the node in the tree, that is, the number of ancestors,
	 * where hidden ancestors are counted (compare to {@link #getDepthExcludeHidden})
	 */
	public int getDepth() {
		if(parent == null) {
			return 0;
		} else {
			return 1 + parent.getDepth();
		}
	}
	
	/**
	 * Gets first direct child with name <code>name</code>.
	 * For hidden children, an auxiliary entry ("virtual name") is sought
	 * of the form "first-level-child/second-level-child/" etc.
	 * Auxiliary names may in particular not contain slashes.
	 * Returns <code>null</code> if there is none.
	 * There should be no children of the same name but if there is, you get the
	 * one coming first.
	 */
	public TreeNode getChildWithNameExcludeHidden(String name) {
		TreeNode tn;
		String start;	   
		TreeNode result = null;
		boolean success = false;
		
		for(Iterator iter = children.listIterator(0); iter.hasNext(); ) {
			tn = (TreeNode) iter.next();
			if(tn.hidden) {
				start = StringUtils.getNextField(name, "/");
				if(start != null) {
					if(start.equals(tn.getName()) == true) {
						// A hidden child matching the leading field ends the search with whatever
						// is found below it, even null; later siblings are not examined. "h/x"
						// with hidden child "h" looks up "x" among h's children.
						return tn.getChildWithNameExcludeHidden(StringUtils.eatNextField(name, "/"));
					}
				}
				
			} else if(tn.nameEquals(name) == true) {
				success = true;
				result = tn;
			}
			if(success) {
				break;
			}
		}		
		return result;
	}

	/**
	 * Gets first direct child with name <code>name</code>.
	 * Returns <code>null</code> if there is none.
	 * There should be no children of the same name but if there is, you get the
	 * one coming first.
	 */
	public TreeNode getChildWithName(String name) {
		Iterator it = children.iterator();
		while(it.hasNext()) {
			TreeNode child = (TreeNode) it.next();
			// A child named "*" matches every query, and the first match in list order wins.
			if(child.getName().equals(name) || child.getName().equals("*")) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Gets first direct child of this node having value <code>o</code>.
	 * Returns <code>null</code> if there is none.
	 * There should be no children of the same name but if there is, you get the
	 * one coming first.
	 */
	public TreeNode getChildWithValueExcludeHidden(Object o) {
		TreeNode child;
		TreeNode n;

		for(Iterator iter = children.listIterator(0); iter.hasNext(); ) {
			child = (TreeNode) iter.next();
			if(child.hidden) {
				n = child.getChildWithValueExcludeHidden(o);
				if(n != null) {
					return n;
				}
			} else if((child.getValue() != null) && child.getValue().equals(o)) {
				return child;
			}
		}
		return null;
	}
	
	/**
	 * Gets first direct child of this node having value <code>o</code>.
	 * Returns <code>null</code> if there is none.
	 * There should be no children of the same name but if there is, you get the
	 * one coming first.
	 */
	public TreeNode getChildWithValue(Object o) {
		for(TreeNode child: children) {
			Object childVal = child.getValue();
			// Children with a null value are skipped, and a null o never matches.
			if(childVal != null && childVal.equals(o)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Gets first direct successor of this node with name <code>name</code>.
	 * Returns <code>null</code> if there is none.
	 * There should be no successors of the same name but if there is, you get
	 * the one coming first.
	 */
	public TreeNode getSuccessorWithNameExcludeHidden(String name) {
		TreeNode tn, s;
		String start;
		
		Iterator iter = children.listIterator(0);
		for(;;) {
			// This node itself can be the result, compared by exact name, whereas children are
			// compared through the "*" wildcard of nameEquals. The search is depth-first in
			// child-list order.
			if(this.name.equals(name) == true) {
				return this;
			}
			if(iter.hasNext() == false) {
				return null;
			}
			tn = (TreeNode) iter.next();
			
			if(tn.hidden) {
				start = StringUtils.getNextField(name, "/");
				if(start != null) {
					if(start.equals(tn.getName())) {
						s = tn.getSuccessorWithNameExcludeHidden(
								StringUtils.eatNextField(name, "/"));
						if(s != null) {
							return s;
						}
					}
				}
			} else if(tn.nameEquals(name) == true) {
				return tn;
			} else { // only continue search below if this name doesn't apply to this child
				s = tn.getSuccessorWithNameExcludeHidden(name);
				if(s != null) {
					return s;
				}
			}
		}

	}
	
	/**
	 * Gets first direct successor of this node with name <code>name</code>.
	 * Returns <code>null</code> if there is none.
	 * There should be no successors of the same name but if there is, you get
	 * the one coming first.
	 */
	public TreeNode getSuccessorWithName(String name) {
		TreeNode tn;
		TreeNode s;
		
		Iterator iter = children.listIterator(0);
		for(;;) {
			if(this.name.equals(name) == true) {
				return this;
			}
			if(iter.hasNext() == false) {
				return null;
			}
			tn = (TreeNode) iter.next();
			if(tn.nameEquals(name) == true) {
				return tn;
			} else { // only continue search below if this name doesn't apply to this child
				// Below the direct children the hidden-aware search is used, so deeper hidden
				// nodes are matched through their virtual names.
				s = tn.getSuccessorWithNameExcludeHidden(name);
				if(s != null) {
					return s;
				}
			}
		}	
	}
	
	/**
	 * Gets all successors of this node whose base name is <code>name</code>.
	 * In contrast to getSuccessorWithName, children may have the same name but they
	 * have to differ in their copy number.
	 *
	 * @param name	the base name
	 *
	 * @return	a list of the nodes of this subtree having <code>name</code> as
	 * base name
	 */
	public LinkedList getSuccessorsWithBasicName(String name) {
		TreeNode tn;
		LinkedList l = new LinkedList();
		Iterator iter;
		
		// Pre-order: this node precedes its descendants, which follow in child order.
		if(this.getCopyNumber(name) >= 0) {
			l.add(this);
		}
		iter = children.listIterator(0);
		while(iter.hasNext()) {
			tn = (TreeNode) iter.next();
			l.addAll(tn.getSuccessorsWithBasicName(name));
		}
		return l;
	}
	
	/**
	 * Gets position of first direct child with name <code>name</code>.
	 * Returns <code>-1</code> if there is none.
	 * There should be no children of the same name but if there is, you get the
	 * one coming first.
	 */
	public int getPositionOfChildExcludeHidden(String name) {
		TreeNode tn;
		String start;
		int subPos;
		
		Iterator iter = children.listIterator(0);
		int count = 0;
		for(;;) {
			if(iter.hasNext() == false) {
				return -1;
			}
			tn = (TreeNode) iter.next();
			
			if(tn.hidden) {
				start = StringUtils.getNextField(name, "/");
				if(start != null) {
					if(start.equals(tn.getName())) {
						subPos = tn.getPositionOfChildExcludeHidden(
								StringUtils.eatNextField(name, "/"));
						if(subPos >= 0) {
							return count + subPos;
						}
					}
				}
				count += tn.getChildrenExcludeHidden().size();
			} else {
				if(tn.nameEquals(name) == true) {
					return count;
				}
				count++;
			}
		}
	}
	
	/**
	 * Gets position of first direct child with name <code>name</code>.
	 * Returns <code>-1</code> if there is none.
	 * There should be no children of the same name but if there is, you get
	 * the one coming first.
	 */
	public int getPositionOfChild(String name) {
		TreeNode tn;
		int count;	   
		
		Iterator iter = children.listIterator(0);
		count = 0;
		for(;;) {
			if(iter.hasNext() == false) {
				return -1;
			}
			tn = (TreeNode) iter.next();
			
			if(tn.nameEquals(name) == true) {
				return count;
			}
			count++;
		}
	}
	
	/**
	 * Tells whether this node has a direct child with name <code>name</code> or
	 * not.
	 */
	public boolean hasChildWithName(String name) {
		return getPositionOfChild(name) != -1;
	}

	public boolean hasChildWithNameExcludeHidden(String name) {
		return getPositionOfChildExcludeHidden(name) != -1;
	}

	public boolean hasChildWithValue(Object o) {
		return getChildWithValue(o) != null;
	}

	public boolean hasChildWithValueExcludeHidden(Object o) {
		return getChildWithValueExcludeHidden(o) != null;
	}

	public TreeNode getChildAtPositionExcludeHidden(int position) {
		TreeNode tn;
		TreeNode n;
		
		Iterator iter = children.listIterator(0);
		for(int count = 0; iter.hasNext(); ) {
			if(count > position) {
				return null;
			}
			tn = (TreeNode) iter.next();
			if(tn.hidden) {
				n = tn.getChildAtPositionExcludeHidden(position - count);
				if(n != null) {
					return n;
				} else {
					count += tn.getChildrenExcludeHidden().size();
				}
			} else {
				if(count == position) {
					return tn;
				}
				count++;
			}
				
		}
		return null;
	}

	public TreeNode getChildAtPosition(int position) {
		// Out-of-range positions return null instead of letting LinkedList.get throw.
		if((position < 0) || (position >= children.size())) {
			return null;
		} else {
			return children.get(position);
		}
	}

	public TreeNode getParentExcludeHidden() {
		if(parent != null) {
			// Climbs past any chain of hidden ancestors; null when every ancestor is hidden.
			if(parent.hidden) {
				return parent.getParentExcludeHidden();
			} else {
				return parent;
			}
		} else {
			return null;
		}
	}

	public TreeNode getParent() {
		return parent;
	}

	public TreeNode getRoot() {
		if(getParent() == null) {
			return this;
		} else {
			return getParent().getRoot();
		}
	}

	/**
	 * Gets the number of nodes in the subtree below <code>node</code>
	 * (<code>node.getParent()</code> is automatically excluded)
	 */
	public int getNumberOfSubNodes() {
		return numberOfSubNodes;
	}

	/**
	 * Gets the number of nodes in the subtree below <code>node</code> that
	 * are not hidden
	 * (<code>node.getParent()</code> is automatically excluded)
	 */
	public int getNumberOfSubNodesExcludeHidden() {
		return numberOfVisibleSubNodes;
	}
	
	public TreeNode getNodeFromStringPath(String path, String seperator) {
		TreeNode tn;
		String next;
		
		if(path != null) {
			// The path must start with the separator, and a lone separator (ignoring surrounding
			// spaces) denotes this node. For "/a/b" the leading empty field is dropped, child "a"
			// is chosen, and it resolves "/b".
			if(path.trim().equals(seperator)) { // path == "/"
				return this;
			} else {
				next = StringUtils.getNextField(path, seperator);
				// A non-empty leading field means the path does not start with the separator,
				// which yields null.
				if(next.equals("") != true) {
					return null; // error message needed here
				} else {
					path = StringUtils.eatNextField(path, seperator);
					next = StringUtils.getNextField(path, seperator);
					if((tn = getChildWithName(next)) != null) {
						return tn.getNodeFromStringPath(seperator + 
							StringUtils.eatNextField(path, seperator), seperator);
					} else {
						return null; // error message needed here
					}
				}
			}
		}
		return null; // path == null
	}

	/**
	 * Gets a list of nodes existing at the end of the path described by String
	 * path beginning at this node. For every node description, whatever comes first in this
	 * node's children list and fulfils the node description is taken into
	 * account, that is, at every level there is only <em>one</em> choice
	 * among siblings, unless the node description is "*".
	 *
	 * @param path		the path to be considered. It has components 
	 * 					seperated by the seperator.
	 * @param seperator
	 *
	 * @return a <code>LinkedList</code>, empty if path extraction on this
	 * recursion level is not successful.
	 */
	public LinkedList getNodesFromStringPath(String path, String seperator) {
		LinkedList l = new LinkedList();
		TreeNode tn;
		Iterator iter;
		String next;

		if(path != null) {
			if(path.trim().equals(seperator)) { // path == "/"
				l.add(this);
			} else {
				next = StringUtils.getNextField(path, seperator);
				if(next.equals("") == false) {
					return l;
				} else {
					path = StringUtils.eatNextField(path, seperator);
					next = StringUtils.getNextField(path, seperator);
					// "*" fans out to every child and collects all their results; any other
					// component follows only the first matching child.
					if(next.equals("*")) {
						for(iter = children.listIterator(0); iter.hasNext(); ) {
							tn = (TreeNode) iter.next();
							l.addAll(tn.getNodesFromStringPath(seperator + 
							   StringUtils.eatNextField(path, seperator), seperator));
						}
					} else if((tn = getChildWithName(next)) != null) {
						return tn.getNodesFromStringPath(seperator + 
							StringUtils.eatNextField(path, seperator), seperator);
					}
				}
			}
		}
		return l;
	}

	/**
	 * Gets a list of nodes existing at the end of the path described by String
	 * path beginning at this node. At every level, all children whose basic name
	 * matches the path component are followed. The parameter <code>path</code> is thus a
	 * <em>basic</em> path in the sense of <code>basicNameEquals</code>.
	 *
	 * @param path		the path to be considered. It has components 
	 * 					seperated by the seperator.
	 * @param seperator
	 *
	 * @return a <code>LinkedList</code>, empty if path extraction on this
	 * recursion level is not successful.
	 */
	public LinkedList getNodesFromStringPathBasicNames(String path, String seperator) {
		LinkedList l = new LinkedList();
		LinkedList properChildren;
		TreeNode tn;
		String next;
		Iterator iter;

		if(path != null) {
			if(path.trim().equals(seperator)) { // path == "/"
				l.add(this);
			} else {
				next = StringUtils.getNextField(path, seperator);
				if(next.equals("") == false) {
					return l;
				} else {
					path = StringUtils.eatNextField(path, seperator);
					next = StringUtils.getNextField(path, seperator);
					if(next.equals("*")) {
						iter = children.listIterator(0);
						while(iter.hasNext()) {
							tn = (TreeNode) iter.next();
							l.addAll(tn.getNodesFromStringPathBasicNames(seperator + 
								  StringUtils.eatNextField(path, seperator), seperator));
						}
					} else {
						// All children with this base name are followed: component "a" matches
						// both "a" and "a-nameCopy-[2]".
						properChildren = getChildrenWithBasicName(next);
						iter = properChildren.iterator();
						while(iter.hasNext()) {
							tn = (TreeNode) iter.next();
							l.addAll(tn.getNodesFromStringPathBasicNames(seperator + 
									StringUtils.eatNextField(path, seperator),
									seperator));
						}
					}
				}
			}
		}
		return l;
	}

	public TreeNode getNodeFromNumberPath(LinkedList path) {
		int position;
		
		if(path == null) {
			return null; // error message needed here
		} else if(path.size() == 0) {
			return this;
		} else if(path.getFirst() instanceof Integer) {
			position = ((Integer) path.getFirst()).intValue();
			if((children.size() <= position) || (position < 0)) {
				return null; // error message needed here
			} else {
				// Consumes the caller's list: each level removes its index, so after a successful
				// lookup the list is empty. On failure the rejected index stays at the head.
				path.removeFirst();
				return getChildAtPosition(position).
					getNodeFromNumberPath(path);
			}
		} else {
			return null; // exception needed here
		}
	}
	
	public String getPathString(String seperator) {
		if(seperator == null) {
			return null;
		} else if(parent == null) {
			// The root's own name never appears; for root -> a -> b the result is "/a/b".
			return seperator; // no recursion!
		} else {
			return parent.buildPathString(seperator, seperator + name);
		}
	}
		
	private String buildPathString(String seperator, String path) {
		if(parent == null) {
			return path;
		} else {
			// Prepends this node's name and keeps climbing; the root contributes nothing.
			return parent.buildPathString(seperator, seperator + name + path);
		}
	}

	public LinkedList getNumberPath() {
		LinkedList l = new LinkedList();
		
		if(parent == null) {
			return l; // no recursion!
		} else {
			// Each entry is a child index looked up by name, root side first. [0, 2] means the
			// third child of the root's first child.
			l.add(new Integer(parent.getPositionOfChild(name)));
			return parent.buildPathList(l);
		}
	}

	private LinkedList buildPathList(LinkedList l) {
		if(parent == null) {
			return l;
		} else {
			l.addFirst(new Integer(parent.getPositionOfChild(name)));
			return parent.buildPathList(l);
		}
	}

	/**
	 * Gets all first-level-nodes but does not return separate entries for
	 * hidden nodes, but their first-level-children, or their
	 * first-level-children's first-level-children etc.
	 */
	public LinkedList getChildrenExcludeHidden() {
		LinkedList l = new LinkedList();
		
		for(TreeNode tn: children) {
			if(tn.hidden) {
				// A hidden child is replaced by its own expanded children, recursively, keeping
				// list order.
				l.addAll(tn.getChildrenExcludeHidden());
			} else {
				l.add(tn);
			}
		}
		return l;
	}

	public LinkedList getChildren() {
		// Shallow copy: editing the returned list does not change this node, but the nodes are the
		// same objects.
		return (LinkedList) children.clone();
	}

	public LinkedList getChildrenValues() {
		LinkedList l = new LinkedList();
		
		Iterator iter = children.iterator();
		while(iter.hasNext()) {
			TreeNode child = (TreeNode) iter.next();
			// Null values are skipped, so the list can be shorter than the child list and
			// positions need not line up.
			if(child.value != null) {
				l.add(child.value);
			}
		}
		return l;
	}

	public boolean isLeaf() {
		return children.size() == 0;
	}
		
	public int getNumberOfChildren() {
		return children.size();
	}

	public int getNumberOfChildrenExcludeHidden() {
		int count = 0;
		
		for(TreeNode node: children) {
			// Counts only direct children and does not descend into hidden ones, unlike
			// getChildrenExcludeHidden.
			if(node.hidden != true) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Compare node names. We need this for the substitution of * for arbitrary
	 name and take a few additional things into account given below.
	 
	 * @param other	    the other TreeNode to compare its name to the name of
	 			*this*
	 * @return if names are the same, "*" as "this" name or as "other" name
	 */
	public boolean nameEquals(TreeNode other) {
		// "*" on either side acts as a wildcard.
		return ((other.getName().equals(name)) || (name.equals("*")) || 
						(other.getName().equals("*")));
	}

	/**
	 * Compare node name with some other name.
	 
	 * @param name		other name to compare.
	 
	 * @return if names are the same, "*" as *this* name or as "other" name
	 */
	public boolean nameEquals(String name) {
		return (name.equals(this.name) || this.name.equals("*") || name.equals("*"));
	}

	/**
	 * Tells whether equality up to name suffix for this node applies or not
	 *
	 * @param name  two nodes are <em>more or less</em> the same when they have
	 * the same base name
	 *
	 * @return	whether 'more or less' applies or not
	 */
	public boolean basicNameEquals(String name) {
		return getCopyNumber(name) >= 0;
	}

	public boolean isVisible() {
		return !hidden;
	}

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Get all children whose base name is <code>name</code>.
	 * In contrast to getChildWithName, children may have the same name but they
	 * have to differ in their copy number.
	 *
	 * @param name	the base name
	 *
	 * @return	a list of the children of this node having <code>name</code> as
	 * base name
	 */
	public LinkedList getChildrenWithBasicName(String name) {
		LinkedList l = new LinkedList();
		
		for(TreeNode child: children) {
			if(child.getCopyNumber(name) >= 0) {
				l.add(child);
			}
		}
		return l;
	}

	/**
	 * Get the number of all children whose base name is <code>name</code>.
	 * In contrast to getChildrenWithBasicName, this method deals with efficiency
	 * issues more properly.
	 *
	 * @param name	the base name
	 *
	 * @return	the number of children of this node having <code>name</code> as
	 * base name
	 *
	 * @see getChildrenWithBasicName
	 */
	public int getNumberOfChildrenWithBasicName(String name) {
		int count = 0;
		
		for(TreeNode child: children) {
			if(child.getCopyNumber(name) >= 0) {
				count++;
			}
		}
		return count;
	}
			
	/**
	 * Gets the maximum name extension of nodes whose base name is <code>name</code>,
	 * that is, the maximum number present in children whose basic name is "name"
	 *
	 * @param name	the basic name
	 * @return	the maximum of all copy numbers of the children with base name
	 *			<code>name</code>
	 *
	 * @see getChildrenWithBasicName
	 */
	public int getLargestNameExtensionForBasicName(String name) {
		// Starting at 0 makes the result 0 when no child has a copy number, including when only
		// the plain base name exists. Suffixes 4 and 2 give 4.
		int largest = 0;
		
		for(TreeNode child: children) {
			int candidate = child.getCopyNumber(name);
			if(candidate > largest) {
				largest = candidate;
			}
		}
		return largest;
	}

	/**
	 * Gets the copy number of this node with respect to another name
	 *
	 * @param name	the name to which this TreeNode is referred to
	 * @return	0 if <code>name</code> equals this node's name
	 *		n if the node has name "name-nameCopy-[n]"
	 *		-1 if none of the above applies
	 *
	 */
	public int getCopyNumber(String name) {
		int i;
		String s;
		
		// Worked values for name "a": "a" gives 0 and "a-nameCopy-[3]" gives 3, while
		// "a-nameCopy-[0]", "a-nameCopy-[x]" and "ab" give -1.
		if(name == null || !this.name.startsWith(name)) {
			return -1;
		} else {
			s = this.name.substring(name.length());
			if(s.equals("")) {
				return 0;
			} else if(s.startsWith(nameCopyPrefix)) {
				s = s.substring(nameCopyPrefix.length());
				if(s.charAt(s.length() - 1) != nameCopyPostfix) {
					return -1;
				} else {
					s = s.substring(0, s.length() - 1);
					try {
						i = Integer.parseInt(s);
					} catch(NumberFormatException e) {
						return -1;
					}
					// Zero and negative numbers are rejected, so 0 stays reserved for the plain
					// base name.
					if(i <= 0) {
						return -1;
					} else {
						return i;
					}
				}
			} else {
				return -1;
			}
		}
	}

	/**
	 * Hides the entry (that is, if exists a parent, somewhere inside his list
	 children you will now find children of this node <em>instead</em> of this
	 node.
	 */
	public void hide() {
		// The parent and its ancestors no longer count this node among the visible ones.
		if((parent != null) && !hidden) {
			parent.addToCounts(0, -1);
		}
		hidden = true;
	}

	/**
	 * Makes the entry that is hidden visible again (cf.{@link #hide}).
	 */
	public void makeVisible() {
		if((parent != null) && hidden) {
			parent.addToCounts(0, 1);
		}
		hidden = false;
	}

	/**
	 * Sets the value of this node.
	 */
	public void setValue(Object o) {
		value = o;
	}

	/**
	 * Adds subnode to the node list if the name is not already occupied . If
	 * the name is not unique, <code>node</code> is not added to the list and will
	 * thus be garbage collected !
	 */
	public void addChild(TreeNode node) {
		// A name clash drops the node silently. Since getChildWithName lets a child named "*"
		// match any name, once such a child exists this method adds nothing.
		if((node == null) || (getChildWithName(node.getName()) != null)) {
			return;
		} else {
			node.parent = this;
			children.add(node);
			// The counters here and in all ancestors grow by the node and its descendants.
			// Attaching a node with 2 descendants adds 3.
			countChild(node, 1);
		}
	}

	/**
	 * Adds subnode to the node list. If children with the same base name
	 * exist, the name is extended by their largest copy number plus one first.
	 */
	public void addChildForced(TreeNode node) {
		int count;
		
		if(node == null) {
			return;
		} else {
			// Counts children with this base name, including the plain one. With "a" and
			// "a-nameCopy-[2]" present, a new "a" is renamed "a-nameCopy-[3]", even after
			// "a-nameCopy-[1]" was removed; with none, the name is left as given.
			count = getNumberOfChildrenWithBasicName(node.getName());
			if(count > 0) {
				node.changeName(getNameFromBasicName(node.getName(), getLargestNameExtensionForBasicName(node.getName()) + 1));
			}
			node.parent = this;
			children.add(node);
			countChild(node, 1);
		}
	}

	public void addChildOrReplace(TreeNode node) {
		int position;
		TreeNode old;
		
		if(node != null) {
			position = getPositionOfChild(node.getName());
			if(position == -1) {
				children.add(node);
				countChild(node, 1);
			} else {
				old = children.get(position);
				children.set(position, node);
				countChild(old, -1);
				countChild(node, 1);
			}
			node.parent = this;
		}
	}

	/**
	 * Adds <code>node</code> to node list at <code>position</code>,
	 * if the node list is large enough, otherwise at end.
	 * If the name is not unique, <code>node</code> is not added to the list and will
	 * thus be garbage collected !
	 */
	public void addChild(TreeNode node, int position) {
		if((node == null) || (getChildWithName(node.getName()) != null)) {
			return;
		} else {
			node.parent = this;
			countChild(node, 1);
			try {
				// Counters were already updated above. An index below zero or beyond size() makes
				// LinkedList throw, and the node is appended instead.
				children.add(position, node);
			} catch(IndexOutOfBoundsException e) {
				children.add(node);
			}
		}
	}

	/**
	 * Adds <code>node</code> to node list according to the binary relation
	 * <code>r</code>.
	 * If the name is not unique, <code>node</code> is not added to the list and will
	 * thus be garbage collected !
	 */
	public void addChild(TreeNode node, BinaryRelation r) {
		ListIterator<TreeNode> iter;

		if(hasChildWithName(node.getName()) == true) {
			return;
		} else {
			iter = children.listIterator(0);
			while(iter.hasNext() && (r.inRelation(node.value, iter.next().value) == false));
			// The loop stops just after the first element that satisfies r; stepping back over it
			// makes add() insert before it (giving 1, 3, 5, 9). When no element satisfies r, the
			// iterator stays at the end and the node is appended; on an empty list it becomes the
			// only child.
			if(iter.hasPrevious() && r.inRelation(node.value, children.get(iter.previousIndex()).value)) {
				iter.previous();
			}
			iter.add(node);
			node.parent = this;
			countChild(node, 1);
		}
	}

	/**
	 * Adds <code>node</code> to node list according to the binary relation
	 * <code>r</code>. If the name is not unique, it changes it first to avoid
	 * two children of the same name.
	 */
	public void addChildForced(TreeNode node, BinaryRelation r) {
		ListIterator<TreeNode> iter;
		// Counts children with this base name, including the plain one. With "a" and
		// "a-nameCopy-[2]" present, a new "a" is renamed "a-nameCopy-[3]".
		int count = getNumberOfChildrenWithBasicName(node.getName());

		if(count > 0) {
			node.changeName(getNameFromBasicName(node.getName(), getLargestNameExtensionForBasicName(node.getName()) + 1));
		}
		iter = children.listIterator(0);
		while(iter.hasNext() && (r.inRelation(node.value, ((TreeNode) iter.next()).value) == false));
		if(iter.hasPrevious() && r.inRelation(node.value, children.get(iter.previousIndex()).value)) {
			iter.previous();
		}
		iter.add(node);
		node.parent = this;
		countChild(node, 1);
	}
	
	
	/** 
	 * Replaces child at position <code>position</code>.
	 * The replacement child must bear the same name as the child to be
	 * replaced or a name no child bears yet ! If this condition is not satisfied,
	 * nothing happens at all.
	 */
	public void replaceChild(TreeNode node, int position) {
		TreeNode tn;
		TreeNode tp;
		
		if((node == null) || (position < 0) || (position >= children.size())) {
			return;
		} else {
			tn = getChildWithName(node.getName());
			tp = getChildAtPosition(position);
			// The new node must share the replaced child's name (wildcards included) or carry a
			// name no child has yet.
			if(((tn == null) || (tp.nameEquals(tn))) && 
			   (children.size() > position)) {
				node.parent = this;
				children.set(position, node);
				countChild(tp, -1);
				countChild(node, 1);
			}
		}
	}
	
	/**
	 * Tests if this node is a subnode of <code>other</code>
	 */
	public boolean isSubNodeOf(TreeNode other) {
		if(parent != null) {
			// TreeNode does not override equals, so this is an identity test; a node is not a
			// subnode of itself.
			if(parent.equals(other))
				return true;
			else
				return parent.isSubNodeOf(other);
		} else {
			return false;
		}
	}

	/**
	 * Replaces the subnode named <code>name</code> by <code>node</code>. If no
	 * such subnode is found, nothing happens.
	 */
	public void replaceChild(TreeNode node, String name) {
		// An unknown name gives -1, which the position check rejects.
		replaceChild(node, getPositionOfChild(name));
	}

	/**
	 * Removes child without leaving children list gap (property of linked list) !
	 * The first child in children list bearing name <code>name</code> is removed,
	 * all others of the same name stay.
	 */
	public void removeChild(String name) {
		int position;
		TreeNode child;
		
		if(name == null) {
			return;
		} else {			
			position = getPositionOfChild(name);
			child = getChildWithName(name);
			if(child == null) {
				return;
			} else {
				// Removes the child's descendants plus the child itself from the totals.
				countChild(child, -1);
				children.remove(position);
			}
		}
	}

	/**
	 * Removes all children whose base name is <code>name</code>.
	 */
	public void removeChildrenWithBasicName(String name) {
		if(name != null) {
			// Iterates over a copy because removeChild(TreeNode) edits children; walking the live
			// list would throw ConcurrentModificationException on the next step.
			for(TreeNode child: new LinkedList<TreeNode>(children)) {
				if(child.getCopyNumber(name) >= 0) {
					removeChild(child);
				}
			}
		}
	}

	/**
	 * Removes child at position <code>position</code> without leaving children list gap.
	 * Nothing happens in case of false input parameters.
	 */
	public void removeChild(int position) {
		TreeNode node;
		
		if((name == null) || (position < 0) || (position >= children.size())) {
			return;
		} else {			
			node = children.get(position);
			if(node == null) {
				return;
			} else {
				countChild(node, -1);
				children.remove(position);
			}
		}
	}

	public void removeChild(TreeNode child) {
		if(child != null) {			
			countChild(child, -1);
			children.remove(child);
		}
	}

	public void removeLinearPath() {
		TreeNode parent;
		
		// A node with children is left alone.
		if(getNumberOfChildren() == 0) {
			parent = getParent();
			if(parent != null) {
				parent.removeChild(this);
				// Climbs as long as each parent becomes childless. In root -> a -> b, removing
				// leaf b also removes a if b was its only child. The root has no parent and always
				// stays.
				parent.removeLinearPath();
			}
		}
	}
	
	/**
	 * Method to execute TreeMutator <code>mut</code> on every node of this
	 * subtree (the pre-action on this node, then recursively on its children,
	 * then the post-action on this node).
	 *
	 * @param mut   The action to be executed on each node of the subtree (rooted
	 				at this TreeNode).
	 * @param arg   The action may need some <em>state-dependent</em> argument
	 				which may in particular store the result of the action.
	 */
	public void doForNodesOnSubtree(TreeMutator mut, Object arg) {
		if(mut != null) {
			mut.preRecursion(this, arg);
			// Walks a copy of the child list taken after preRecursion, so children the mutator
			// adds there are visited, while later edits to this node's children do not disturb the
			// loop.
			Iterator iter = getChildren().listIterator();
			while(iter.hasNext()) {
				((TreeNode) iter.next()).doForNodesOnSubtree(mut, arg);
			}
			mut.postRecursion(this, arg);
		}
	}

	/**
	 * Adds (sign 1) or takes out (sign -1) node and its descendants in the counters of this node
	 * and of all its ancestors. A hidden node still counts its visible descendants; only the node
	 * itself goes uncounted among the visible ones.
	 */
	private void countChild(TreeNode node, int sign) {
		int visible = node.getNumberOfSubNodesExcludeHidden();

		if(node.isVisible()) {
			visible++;
		}
		addToCounts(sign * (node.getNumberOfSubNodes() + 1), sign * visible);
	}

	private void addToCounts(int subNodes, int visibleSubNodes) {
		numberOfSubNodes += subNodes;
		numberOfVisibleSubNodes += visibleSubNodes;
		if(parent != null) {
			parent.addToCounts(subNodes, visibleSubNodes);
		}
	}

	private void changeName(String newName) {
		// Bypasses the constructor's "/" check; the only callers append the copy suffix to an
		// existing name, which adds no slash.
		name = newName;
	}
		   
	private String getNameFromBasicName(String basicName, int number) {
		// ("a", 2) gives "a-nameCopy-[2]", which getCopyNumber("a") reads back as 2.
		return basicName + nameCopyPrefix + number + nameCopyPostfix;
	}

}
