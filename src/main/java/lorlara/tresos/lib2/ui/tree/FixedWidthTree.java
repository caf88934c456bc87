package lorlara.tresos.lib2.ui.tree;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * This Tree implementation has a cached preferred width for a tree.
 */
public class FixedWidthTree extends Tree
{
	private Point m_lastSize = null;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 * @param style
	 */
	public FixedWidthTree(Composite parent, int style)
	{
		super(parent, style);
	}

	/**
	 * Left empty so SWT allows this subclass of Tree instead of rejecting it as an invalid
	 * subclass.
	 */
	@Override
	protected void checkSubclass()
	{
	}
	
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		// After the first call the cached size is returned whatever the hints or the changed flag;
		// only recomputeSize updates it.
		if (m_lastSize == null)
			this.recomputeSize(wHint, hHint);
		return m_lastSize;
	}

	/**
	 * Recomputes the cached size. Once a width has been cached, it is kept unless wHint is larger.
	 * @param wHint
	 * @param hHint
	 */
	public void recomputeSize(int wHint, int hHint)
	{
		int lastWidth = m_lastSize != null ? m_lastSize.x : -1;
		m_lastSize = super.computeSize(wHint, hHint, true);
		// Once cached, the width never shrinks: cached 300 with wHint SWT.DEFAULT stays 300, wHint
		// 450 gives 450. Height is always recomputed.
		if (lastWidth > 0)
		{
			if (wHint > lastWidth)
				lastWidth = wHint;
			m_lastSize.x = lastWidth;
		}
	}
}
