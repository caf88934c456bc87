package lorlara.tresos.lib2.ui.tree;

/*****************************************************************************
 * Generalises the ITableContentProvider such that elements need not be enumerated
 * as children of the root but can be defined in an arbitrary hierarchical order.
 *          
 * 
 *****************************************************************************/

public interface ITreeTableContentProvider<T> extends ITableContentProvider<T> {

	/**
	 * These three methods describe the hierarchy, so elements need not all be listed as children
	 * of the root.
	 */
	public abstract T getParent(T child);
	public abstract int getChildCount(T parent);
	public abstract  T getChild (T parent,int index);
	
}
