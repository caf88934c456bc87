package lorlara.tresos.lib2.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Special Version of Collection an Set Classes.
 * Optimized for storing WeakReferences e.g. in Observer Patterns.
 * Needed functions where implemented.
 * 
 * @param <E> element type
 */
public class WeakLinkedSet<E> 
{  
  /**
   * Holds elements only weakly; an element disappears once it is no longer strongly reachable
   * elsewhere. Cleared references stay in the list and are skipped on every scan.
   */
  private List<WeakReference<E>> list = new ArrayList<WeakReference<E>>();

  /**
   * Constructor
   */
  public WeakLinkedSet() 
  {
  }

  /**
   * Constructor
   */
  public WeakLinkedSet( Collection<E> elements ) 
  {
    addAll( elements );
  }

  /**
   * Delete content of this list.
   */
  public void clear()
  {
    list.clear(); 
  }
  
  /**
   * Adds an element to this list, if it is not allready contained 
   * and returns if a new item was added.
   * 
   * @param object object with a WeakReference to add.
   * @return returns true if the object was added. False if the object was null or already
   * contained in this list.
   */
  public boolean add( E object )
  {
    if( object == null ) return false;
    // Linear scan using equals. Elements already collected do not count, so an equal object can be
    // added again.
    if( this.contains( object ) ) return false;
    list.add( new WeakReference<E>( object ) );
    return true;
  }
  
  /**
   * Adds a collection of elements to this list. 
   * @param elements Collection with elements to add. Can be null.
   */
  public void addAll( Collection<? extends E> elements )
  {
    if( elements == null ) return;
    for( E element: elements )
    {
      add( element );
    }
  }
  
  /**
   * Return true if the given element is contained in this list and is still alive.
   * @param object Element to search.
   * @return If this object is contained returns true.
   */
  public boolean contains( E object )
  {
    for( WeakReference<E> weak: list )
    {
      E element = weak.get();
      if( element != null && element.equals( object ) ) 
      {
        return true;
      }
    }
    return false;
  }
   
  /**
   * Returns a set with elements managed by this list.
   * @return Set with valid references.
   */
  public LinkedHashSet<E> get()
  {
    // Snapshot in insertion order. It holds strong references, so its elements stay alive while
    // the caller keeps it.
    LinkedHashSet<E> result = new LinkedHashSet<E>() ;
    for( WeakReference<E> weak: list )
    {
      E element = weak.get();
      if( element != null )
      {
        result.add( element );
      }
    }
    return result;
  }
}
