package lorlara.tresos.lib2.platform;

import lorlara.tresos.lib2.util.swt.RIR;
import lorlara.tresos.lib2.util.swt.UI;

import java.util.HashMap;

import org.eclipse.swt.graphics.Cursor;

/**
 * Accessor class for cursors.
 */
public class Cursors
{
	private static HashMap<Integer, Cursor> s_cursors = null;
	
	
	/**
	 * Gets a predefined cursor from its style marker.
	 * Cursors are reused. They must not be disposed.
	 * 
	 * @param style The style marker. See {SWT} for possibilities.
	 * @return The cursor.
	 */
	public static Cursor getCursor(final int style)
	{
		Integer key = Integer.valueOf(style);
		Cursor cursor;
		synchronized(Cursors.class)
		{
			if(s_cursors == null)
			{
				// Without a display the map stays unset and null is returned, so a later call tries
				// again.
				if(UI.getDisplay() == null)
					return null;
				else
				  s_cursors = new HashMap<Integer, Cursor>();
			}
			
			cursor = s_cursors.get(key);
		}
		
		if((cursor == null) || cursor.isDisposed())
		{                                        
			cursor = UI.run(new RIR<Cursor>()
			{
				@Override
				public Cursor rr() throws Exception
				{
					try
					{
						Cursor cursor = UI.getDisplay().getSystemCursor(style);
						// The display's shared cursor is preferred; an invalid style makes the
						// Cursor constructor throw, which yields null.
						if(cursor == null)
							cursor = new Cursor(UI.getDisplay(), style);
						return cursor;
					}
					catch(IllegalArgumentException iae)
					{
						return null;
					}
				}
			}, null);
			
			// A null result is cached too, but the null check above retries it on the next call.
			synchronized(Cursors.class)
			{
				s_cursors.put(key, cursor);
			}
		}
		
		return cursor;
	}
}
