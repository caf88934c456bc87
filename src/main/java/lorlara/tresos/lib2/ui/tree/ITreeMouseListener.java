package lorlara.tresos.lib2.ui.tree;

import org.eclipse.swt.widgets.Event;

/*****************************************************************************
 * This interface handles mouse actions for trees.
 * 
 *****************************************************************************/

public interface ITreeMouseListener<T> {
	/**
	 * The constants are distinct bits, so getEventMask can combine them with OR; for example
	 * MOUSE_DOWN | MOUSE_DOUBLECLICK gives 0x05.
	 */
	public static final int MOUSE_DOWN = 0x01;
	public static final int MOUSE_UP = 0x02;
	public static final int MOUSE_DOUBLECLICK = 0x04;
	public static final int MOUSE_MOVE=0x8;

	/**
	 * Returns an eventMask that determines the events being captured 
	 */
	public abstract int getEventMask();
/**
 * Handle a mouse event for a certain column 
 * @param element the element 
 * @param column the column within the element  
 * @param index the index of the selected element
 * @param e the event object holding data on what happened
 */
	public abstract void handleEvent(T element, AbstractTreeColumnDefinition column, int index, Event e) ;

}
