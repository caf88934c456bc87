package lorlara.tresos.lib2.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * WeakTwinMap.
 * Map with two levels of keys.
 * X primary key. Stores all first keys. Weak Key for easy garbage collecting.
 * Y secondary key. Stores all secondary keys belonging to primary key X.
 * Z PayLoad to store in map. 
 */
public class WeakTwinMap<X,Y,Z>
{
  /**
   * Primary keys are held weakly. When one is no longer strongly reachable, its whole inner map is
   * dropped. Secondary keys and payloads in the inner maps are held strongly.
   */
  private WeakHashMap<X,Map<Y,Z>> m_cache;
  /**
   * A value below 1 means the default HashMap capacity.
   */
  private int m_initialCapacityY = -1;
  
  /**
   * Constructor
   */
  public WeakTwinMap()
  {
    super();
    m_cache = new WeakHashMap<X,Map<Y, Z>>();
  }
  
  /**
   * Constructor
   * 
   * @param initialCapacityX initial capacity of primary Key.
   */
  public WeakTwinMap( int initialCapacityX )
  {
    super();
    m_cache = new WeakHashMap<X,Map<Y, Z>>( initialCapacityX );
  }
  
  /**
   * Constructor
   * 
   * @param initialCapacityX initial capacity of primary Key.
   * @param initialCapacityY initial capacity of secondary Key(s).
   */
  public WeakTwinMap( int initialCapacityX, int initialCapacityY )
  {
    super();
    m_cache = new WeakHashMap<X,Map<Y, Z>>( initialCapacityX );
    m_initialCapacityY = initialCapacityY;
  }
  
  /**
   * Stores PayLoad separated in 2 levels of keys.
   * 
   * @param primary X primary key.
   * @param secondary Y secondary key.
   * @param value Z PayLoad to store.
   */
  public void put( X primary, Y secondary, Z value )
  {
    // The inner map is created on the first put for a primary key.
    Map<Y, Z> yz = m_cache.get( primary );
    if ( yz == null )
    {
      if ( m_initialCapacityY < 1 )
      {
        yz = new HashMap<Y, Z>();
      }
      else
      {
        yz = new HashMap<Y, Z>( m_initialCapacityY );
      }
      m_cache.put( primary, yz );
    }
    yz.put( secondary, value );
  } 
  
  /**
   * primary Key existing?
   * 
   * @param primary X primary key to test.
   * @return If primary key is exsisting in cache returns true.
   */
  public boolean containsKey( X primary )
  {
    return m_cache.containsKey( primary );
  }
  
  /**
   * primary and secondary Keys existing?
   * 
   * @param primary X primary key to test.
   * @param secondary Y secondary key to test.
   * @return If primary key and secondary key is exsisting in cache returns true.
   */
  public boolean containsKey( X primary, Y secondary )
  {
    Map<Y, Z> yz = m_cache.get( primary );
    if ( yz == null )
    {
      return false;
    }
    return yz.containsKey( secondary );
  }      
  
  /**
   * Returns map with payload to primary key.
   * @param primary
   * @return Map<Y,Z> of payload to primary key or null if primary key
   *         is unknown 
   */
  public Map<Y,Z> get( X primary )
  {
    // Returns the live inner map; changes through it change this map.
    return m_cache.get( primary );
  }
  
  /**
   * Returns payload
   * 
   * @param primary X primary key.
   * @param secondary Y secondary key.
   * @return Z PayLoad found for Keys
   */
  public Z get( X primary, Y secondary )
  {
    Map<Y, Z> yz = m_cache.get( primary );
    if ( yz == null )
    {
      return null;
    }
    return yz.get( secondary );
  }
  
  /**
   * Returns a Set of all stored primary Keys.
   * 
   * @return Set<X> of all primary keys.
   */
  public Set<X> getPrimaryKeys()
  {
    // Live key view of the weak map; entries can vanish between calls.
    return m_cache.keySet();
  }
  
  /**
   * Returns a Set of all stored secondary Keys that correspond to the
   * primary Key.
   * 
   * @return Set<Y> of all secondary keys.
   */
  public Set<Y> getSecondaryKeys( X primary )
  {
    Map<Y, Z> yz = m_cache.get( primary );
    if ( yz == null )
    {
      // The empty set is immutable. For a known primary key, the live key view is returned.
      return Collections.emptySet();
    }
    return yz.keySet();
  }
  
  /**
   * Returns a Collection with all stored Payloads.
   * 
   * @return Collection<Z> of all payloads.
   */
  public Collection<Z> getAllValues()
  {
    List<Z> values = new ArrayList<Z>();
    for ( X primary : getPrimaryKeys() )
    {
      // The loop variable holds the primary key strongly, so its entry cannot be collected before
      // this lookup.
      Map<Y, Z> yz = m_cache.get( primary );
      for ( Y secondary : new ArrayList<Y>( yz.keySet() ) )
      {
        values.add( yz.get( secondary ) );
      }
    }
    return values;
  }
  
  /**
   * Delete entire content.
   */
  public void clear()
  {
    m_cache.clear();
  }
  
  /**
   * Delete entry to keys.
   * 
   * @param primary no longer needed.
   */
  public void remove( X primary )
  {
    m_cache.remove( primary );
  }
  
  /**
   * Delete entry to keys
   * 
   * Delete Payload that corresponds to Keys.
   * 
   * @param primary no longer needed.
   * @param secondary no longer needed.
   */
  public void remove( X primary, Y secondary )
  {
    Map<Y, Z> yz = m_cache.get( primary );
    if ( yz == null )
    {
      return;
    }
    // The inner map stays even when it becomes empty, so containsKey(primary) still returns true.
    // Use the three-argument remove to drop it.
    yz.remove( secondary );
  }
  
  public void remove( X primary, Y secondary, boolean removePrimaryIfEmpty )
  {
    Map<Y, Z> yz = m_cache.get( primary );
    if ( yz == null )
    {
      return;
    }
    yz.remove( secondary );
    if ( removePrimaryIfEmpty && yz.isEmpty() )
    {
      m_cache.remove( primary );
    }
  }
}
