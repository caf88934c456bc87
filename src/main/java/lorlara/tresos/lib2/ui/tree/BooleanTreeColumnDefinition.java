package lorlara.tresos.lib2.ui.tree;

import org.eclipse.swt.graphics.Point;

/**
 * Column with check box cells. The title-only constructor leaves the column object null.
 */
public class BooleanTreeColumnDefinition extends AbstractTreeColumnDefinition
{
	/**
	 * x location of check box in tree (e.g, in TreeItem) when column is mapped to a Tree widget.
	 */
	private Point m_checkBoxX = null;

	public BooleanTreeColumnDefinition(String title)
	{
		super(null, title);
	}
	
	public BooleanTreeColumnDefinition(Object columnObject, String title)
	{
		super(columnObject, title);
	}

	/**
	 * x location of check box in tree (e.g, in TreeItem) when column is mapped to a Tree widget.
	 */
	Point getCheckBoxX()
	{
		return m_checkBoxX;
	}
	
	/**
	 * x location of check box in tree (e.g, in TreeItem) when column is mapped to a Tree widget.
	 */
	void setCheckBoxX(Point checkBoxX)
	{
		m_checkBoxX = checkBoxX;
	}
}
